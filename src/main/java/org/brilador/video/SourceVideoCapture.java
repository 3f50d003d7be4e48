package org.brilador.video;

import com.xuggle.mediatool.IMediaReader;
import com.xuggle.mediatool.MediaListenerAdapter;
import com.xuggle.mediatool.ToolFactory;
import com.xuggle.mediatool.event.IVideoPictureEvent;
import com.xuggle.xuggler.Global;

import java.awt.image.BufferedImage;

import org.brilador.libs.EGL_Utils;

/**
* A class which uses Xuggler to return BufferedImages read from a video file
*
*/
public class SourceVideoCapture extends MediaListenerAdapter implements VideoCapture
{

	/**
	 * Returns the latest decoded frame, or null until the first one arrives; no decoding happens
	 * in this call.
	 */
	public BufferedImage getBufferedImage() throws CamException {return ima;}

	public void closeSource() {closed = true;}

	/** Set by closeSource: the decoding thread ends after the picture it is on. */
	volatile boolean closed = false;
    
    protected static long mLastPtsWrite = Global.NO_PTS;
    /**
     * This stays -1 until the first picture decides which stream is followed.
     */
    private int mVideoStreamIndex = -1;
    String fileName;
    BufferedImage ima;
    
   public static void  main(String[] args) {
	   new SourceVideoCapture(args.length > 0 ? args[0] : "c:/Fraps/test.avi");
   }
   
    /**
     * Starts a thread that keeps decoding the given file, looping over it until closeSource.
     */
    public SourceVideoCapture(String filename)
    {
    	 fileName = filename;
    	    // This is a thread that will constantly decode the video
    	    Thread viddecoder =new Thread()
    	    {
    	    	public void run() 
    	    	{
    	    		// A fresh reader is made on every pass, restarting the file from the
    	    		// beginning, so playback loops until closeSource.
    	    		while (!closed)
    	    		{
    	    		// Create a reader
    		        IMediaReader reader = ToolFactory.makeReader(fileName);

    		        reader.setBufferedImageTypeToGenerate(BufferedImage.TYPE_3BYTE_BGR);
    		         
    		        // Add self as a listener
    		        reader.addListener(SourceVideoCapture.this);
    		        
    		        while (!closed && reader.readPacket() == null);// Just loop
    		        reader.close();
    	    		}
    	    		
    	    	}
    	    };viddecoder.start();
    }

    
    int index = 100000;
    
    /**
     * Runs on the decoder thread; it passes 30 minus the elapsed ms to EGL_Utils.delay, so 12 ms
     * of work gives 18.
     */
    public void onVideoPicture(IVideoPictureEvent event)
    {

    	// Do some checks
        try 
        {
        	// Set start time
        	long t0 = System.currentTimeMillis();

        	// Make sure we're getting the right stream
    		if (event.getStreamIndex() != mVideoStreamIndex)
    		{
    			// The first stream to deliver a picture is kept, and pictures from any other
    			// stream are ignored.
    			if (-1 == mVideoStreamIndex)mVideoStreamIndex = event.getStreamIndex() ;
    			else return;
    		}
    		
    		// Get the image
    		ima = event.getImage();
    		
    		// The shorter wait possible (with antiflickering)
    		EGL_Utils.delay(30-(int) (System.currentTimeMillis()-t0));

        }
		catch (Exception e){e.printStackTrace();}
    }
}
