package org.brilador.video;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NotRealizedError;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.control.FormatControl;
import javax.media.format.RGBFormat;
import javax.media.format.YUVFormat;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.media.util.BufferToImage;

  /**
   * Class to capture video from the first YUV compatible device it finds.
   */
  public class YUVVideoCapture implements VideoCapture, ControllerListener {
    /**
     * The constructor waits on this monitor until controllerUpdate reports RealizeCompleteEvent,
     * or a ControllerErrorEvent, which sets realizeFailed.
     */
    private Object stateLock = new Object();
    private boolean realizeFailed;
    private DataSource formattedSource;
    private Processor deviceProc;
    private PushBufferStream camStream;
    private BufferToImage converter;
    
    public YUVVideoCapture(int W, int H) throws CamException {
		// An empty name, not null, is passed, so a lookup by name is tried before the lookup by
		// format.
		this("",W,H,0);
	}
    

    int w,h;
    float Smooth;
    
    /**
     * Create a new YUVVideoCapture object using the YUV format of the given size.
     */
    public YUVVideoCapture(String camName,int W,int H, float smooth) throws CamException {

        // Smooth is the opacity given to each new frame: smooth 0 gives 1 (full replacement), and
        // smooth 0.25 gives 0.75.
        w=W;h=H;Smooth=1-smooth;
      CaptureDeviceInfo device = null;
        
      // Check if we want it by name (WDM and some derivatives can use this)
      if (camName != null) {
        device = CaptureDeviceManager.getDevice(camName); 
      }
        
      // If no name provided or not by name try by format 
      if (device == null) { 
        // Only the first device listed for YUV is used.
        Vector<?> devices = CaptureDeviceManager.getDeviceList(new Format("YUV"));
        if (devices.size() == 0) {
        	System.out.println("No YUV device");
        	throw new CamException("No YUV device found...");
        }
        device = (CaptureDeviceInfo)devices.get(0);
      }

      // If no device found we throw and exception
      if (device == null) {
        throw new CamException("Device not found");
      }

// Look for which format we want
      YUVFormat userFormat = null;
      // RGB formats are only printed; just YUV formats can be chosen here.
      Format[] fs = device.getFormats();
      for (Format f : fs)
	  {
		  // RGB
		  if (f instanceof RGBFormat)
		  {
			  RGBFormat format = (RGBFormat) f;
			  
			  // Display it
			  System.out.println(format);
			  
			System.out.println("RGB Format available :\n" +
		"\tB/p : " + format.getBitsPerPixel() + "\n" +
		"\tSize : " + format.getSize().width + "x" + format.getSize().getHeight() + "\n" +
		"\tFrameRate : " + format.getFrameRate());
		  }
		  
		  // YUV
		  if (f instanceof YUVFormat)
		  {
			  YUVFormat format = (YUVFormat) f;

			  // The first YUV format of exactly W x H is kept, and the loop stops right after
			  // printing it; if none matches, userFormat stays null.
			  if (format.getSize().width == W && format.getSize().height == H)userFormat = format;
			  
			  
			  System.out.println("YUV Format available :\n" +
						"\tSize : " + format.getSize().width + "x" + format.getSize().getHeight() + "\n" +
						"\tFrameRate : " + format.getFrameRate()  +
						(userFormat == format?"\n\tIN USE !":""));
			  
			  if (userFormat == format)break;
		  }

	  }
		  
      // Create the MediaLocator for the device
      MediaLocator loc = device.getLocator();
      if (loc == null) {
        throw new CamException("Unable to get MediaLocator for device");
      }
      
      // Create the DataSource from the MediaLocator
      try {
        formattedSource = Manager.createDataSource(loc);
      }
      catch (Exception ex) {
        throw new CamException("Unable to get DataSource");
      }
      
      // Now try and set the correct format
      FormatControl[] fmtControls = ((CaptureDevice)formattedSource).getFormatControls();
      if (fmtControls == null || fmtControls.length == 0) {
        throw new CamException("No available format");
      }
      Format setFormat = null;
      for (FormatControl element : fmtControls) {
        // The first control that accepts the format ends the search; a null result means it was
        // rejected, and the next control is tried.
        if (element != null && (setFormat = element.setFormat(userFormat)) != null) break;
      }
      if (setFormat == null) {
        throw new CamException("Choosen format not available");
      }
      
      // Connect to the device
      try {
        formattedSource.connect();
      }
      catch (Exception ioe) {
        throw new CamException("Unable to connect the DataSource");
      }
      
      // Create the device Processor
      try  {
        deviceProc = Manager.createProcessor(formattedSource);
      }
      catch (Exception ex) {
        throw new CamException("Unable to get Processor for device");
      }

      // The listener is registered before realize() so the RealizeCompleteEvent reaches
      // controllerUpdate.
      deviceProc.addControllerListener(this);

      // Realize the device processor
      deviceProc.realize();

      // Wait for processor to realize.
      synchronized(stateLock) {
        // The state is checked under the lock that controllerUpdate notifies with, so a realize
        // completed before the wait is seen; a failed realize or an interrupt aborts construction
        // with a CamException.
        while (deviceProc.getState() != deviceProc.Realized) {    
          if (realizeFailed) throw new CamException("Unable to realize the Processor");
          try {
            stateLock.wait();
          } 
          catch (InterruptedException ie) {
            throw new CamException("Interruption");
          }
        }
      }
      
      // Now we can start the device image capture.
      deviceProc.start();
      
      // Now we get the data from the device
      //    in this case it is PushBuffer video data
      PushBufferDataSource source = null;
      try {
        // getDataOutput is only valid on a realized processor, which the wait above provides.
        source = (PushBufferDataSource)deviceProc.getDataOutput();
      }
      catch (NotRealizedError nre) {
        throw new CamException("Cannot getData from device");
      }

      // We want the processor to generate YUVFormat images, so we use
      // the YUVFormat class and search for the correct Processor stream
      PushBufferStream[] streams = source.getStreams();
      // If no stream carries YUVFormat, camStream and converter both stay null.
      camStream = null;
      for (PushBufferStream element : streams) {
        if (element.getFormat() instanceof YUVFormat) {
          camStream = element;
          YUVFormat yuvf = (YUVFormat)element.getFormat();
			// BufferToImage converts the YUV frames to RGB through a JMF codec (BufferToBufferedImage
			// takes RGB frames only).
			converter = new BufferToImage(yuvf);
          break;
        }
      }   
    }
    
    /* (non-Javadoc)
	 * @see org.brilador.video.VideoCapture#closeSource()
	 */
    public void closeSource() {
      // The processor is closed before the source it reads from is disconnected.
      deviceProc.close();
      formattedSource.disconnect();
    }
    
    /**
     * Each call consumes one frame from the stream, and any read failure becomes a CamException.
     */
    public Image getImage() throws CamException {
      Buffer b = new Buffer();
      try {
        camStream.read(b);
      }
      catch (Exception ioe) {
        throw new CamException("Unable to capture frame from camera");
      }
      return converter.createImage(b);
    }
    
    public ByteBuffer getBuffer() throws CamException {
        Buffer b = new Buffer();
        try {
          camStream.read(b);
          // The frame's array is wrapped without copying; data that is not a byte[] fails the cast
          // and is reported as a CamException.
          return ByteBuffer.wrap((byte[])b.getData());
        }
        catch (Exception ioe) {
        	ioe.printStackTrace();
          throw new CamException("Unable to capture frame from camera");
        }
      }
    
    /**
     * This field is static, so every instance and every call reads into this one Buffer, reused
     * frame after frame.
     */
    static Buffer b = new Buffer();
    
    /* (non-Javadoc)
	 * @see org.brilador.video.VideoCapture#getBufferedImage()
	 */
    public BufferedImage getBufferedImage() throws CamException {
        try {
          camStream.read(b);
          // Any failure, including in the conversion, is printed and rethrown as a CamException.
          return toBufferedImage(converter.createImage(b));
        }
        catch (Exception ioe) {
        	ioe.printStackTrace();
          throw new CamException("Unable to capture frame from camera");
        }
       
      }
    
    /**
     * The image each frame of this capture blends into, made at the capture's size.
     */
    BufferedImage lastBufImage;
    
    /** Converts an image into a buffered image (needed for smooth transition of images) */
    public BufferedImage toBufferedImage(Image image) {
    
    	// Here the shortcut applies when Smooth is 1 (smooth 0): a BufferedImage frame is returned
    	// unblended.
    	if (image instanceof BufferedImage && Smooth == 1)return (BufferedImage) image;
        if (lastBufImage == null)lastBufImage = new BufferedImage(w,h, BufferedImage.TYPE_INT_RGB);
      	      Graphics2D g2 = (Graphics2D) lastBufImage.getGraphics();
      	      // Visual drawing part
      	      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,Smooth));
      	      // SRC_OVER at alpha Smooth blends over the previous result: at 0.75 each pixel
      	      // becomes 0.75 new plus 0.25 old.
      	      g2.drawImage(image, 0,0,null);
            	g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1));//setComposite sets the drawing mode+alpha for the Graphics

          // The same object is returned on every call, so it changes under the caller on the next
          // frame.
          return lastBufImage;
      }
    
    
    
    /**
     * This controllerUpdate will handle all the ControllerEvents send by our
     * Processor.
     */
    public void controllerUpdate(ControllerEvent e) {

      // Wake up the constructor once the processor is realized, or has failed.
      if (e instanceof RealizeCompleteEvent || e instanceof ControllerErrorEvent) {
        synchronized(stateLock) {
          if (e instanceof ControllerErrorEvent) realizeFailed = true;
          // notifyAll wakes the waiting constructor, which then rechecks the processor state.
          stateLock.notifyAll();
        }
      }
    }
  }
