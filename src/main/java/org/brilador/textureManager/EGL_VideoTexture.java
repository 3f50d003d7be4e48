/*
 * Wraps a video file or a camera as a 2D OpenGL texture that is refreshed in the background. The
 * constructor copies the video config files, creates the GL texture, opens the capture source and
 * starts a low-priority frame thread. That thread draws each captured frame into LastImage, scaled
 * to vW by vH, and sets updated. bind calls update on the GL side, which uploads LastImage and
 * clears updated. The updated and closed flags are shared between the two threads, and free stops
 * the loop.
 */
package org.brilador.textureManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.libs.EGL_Display;
import org.brilador.libs.EGL_Utils;
import org.brilador.video.RGBVideoCapture;
import org.brilador.video.SourceVideoCapture;
import org.brilador.video.VideoCapture;
import org.lwjgl.opengl.GL11;

public class EGL_VideoTexture extends EGL_Texture implements EGL_UpdatingTexture {

	VideoCapture vc;
	int vW,vH;
	/**
	 * Frame period in milliseconds, computed as 1000/Rate with integer division: 25 gives 40 and
	 * 30 gives 33. A Rate of 0 throws ArithmeticException.
	 */
	int FrLt;

	   public EGL_VideoTexture(EGL_Display canvas,File videoSource, int W, int H, int Rate){
		   this(canvas,videoSource.getAbsolutePath(),W,H,Rate,0,true);
	   }
	   public EGL_VideoTexture(EGL_Display canvas,String cameraName, int W, int H,float smooth){
		   this(canvas,cameraName,W,H,25,smooth,false);
	   }
	   protected EGL_VideoTexture( EGL_Display canvas,String videoSourceName, int W, int H, int Rate,float smooth,boolean isFile){
		   
		   String[] possibleFolders={
				   "c:/program files/",
				   "c:/program files/java/",
				   "c:/program files (x86)/",
				   "c:/program files (x86)/java/",
		   };
		   
		   display = canvas;
		   // Every captured frame is scaled to this vW by vH size, which is also the size of the
		   // uploaded texture.
		   vW = EGL_Utils.upperTwoFold(W); vH = EGL_Utils.upperTwoFold(H);
		   FrLt=1000/Rate;
		   boolean copied=false;
		   // Folders are tried in order, and once one copy succeeds the remaining folders are
		   // skipped.
		   for(String folder:possibleFolders){
			   if(!copied){
				   copied=tryCopyFiles(folder);
			   }
		   }
		   
		   IntBuffer tmp = EGL_BufferManager.allocateIntBuffer( 1);
			GL11.glGenTextures( tmp);
			textureID = tmp.get( 0);
			target = GL11.GL_TEXTURE_2D;
			dataFormat = GL11.GL_RGBA;				   
		   try{
			   if(isFile){
				   System.out.println("Creating video playback from : "+videoSourceName);
			       vc = new SourceVideoCapture(videoSourceName);
			       System.out.println("Done");
			   }else{
				   try{
					   System.out.println("No YUV device found, switching to RGB...");
					   vc = new RGBVideoCapture(videoSourceName,W,H,smooth);
				   }catch(Exception exc){
					   System.err.println("No camera found !");
					   // If no camera can be opened, the whole process exits, from another thread: this one
					   // may be painting, holding the AWT lock that the shutdown waits for.
					   new Thread(){public void run(){System.exit(0);}}.start();
				   }
			   }
				LastImage = new BufferedImage( vW, vH, BufferedImage.TYPE_INT_ARGB);
				Graphics g = LastImage.getGraphics();
				g.setColor(Color.BLUE);
				g.fillRect(0, 0, W, H);
				EGL_TextureLoader.loadImageInTexture( LastImage, this, false, vW, vH);
				
				// Each pass waits until update has uploaded the previous frame (updated false)
				// before drawing the next one into LastImage.
				Thread t=new Thread(){
					public void run(){
					
						try {
							while(!closed){
								long t = System.currentTimeMillis();
								if(!updated){
									t = System.currentTimeMillis();
									Graphics2D gr = (Graphics2D)LastImage.getGraphics();
									gr.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
									gr.drawImage(vc.getBufferedImage(), 0, 0,vW,vH, null);
									updated =true;
								}
								// Sleeps for the rest of the frame period: if a frame took 15 ms
								// with FrLt at 40, the thread sleeps 25 ms; if it took over 40 ms,
								// there is no sleep.
								int w = FrLt-(int)(System.currentTimeMillis() - t);
								if(w>0)
									Thread.sleep(w);
								System.out.println("UPDATED CAMERA CAPTURE");
							}
						} catch (Exception e) {
							System.err.println("CAMERA ERROR : "+e.getMessage());
						}
					}
				};
				t.setPriority(Thread.MIN_PRIORITY);
				t.start();
				
		   }catch(Exception e){
			   System.out.println(e.getMessage());
		   }
	   }
		/**
		 * Looks in root for a directory whose name starts with JMF and copies its lib files into
		 * ./lib. The result is true as soon as both properties files are copied, whatever happens
		 * with soundbank.gm.
		 */
		private static boolean tryCopyFiles(String root) {
			File dir = new File(root);
			if(!dir.exists())
				return false;
			for(File file:dir.listFiles()){
				if(file.isDirectory() && file.getName().startsWith("JMF")){
					File prop = new File(file.getAbsolutePath()+"/lib/jmf.properties");
					if(prop.exists() && copyFile(prop,new File("./lib/jmf.properties"))){
						prop = new File(file.getAbsolutePath()+"/lib/jmf.properties.orig");
						if(prop.exists() && copyFile(prop,new File("./lib/jmf.properties.orig"))){
							prop = new File(file.getAbsolutePath()+"/lib/soundbank.gm");
							if(prop.exists() && copyFile(prop,new File("./lib/soundbank.gm")))
								System.out.println("Video config files copied from : "+file.getAbsolutePath());
							return true;
						}
					}
				}
			}
			return false;
		}
		public static boolean copyFile(File in,File out){
			try{
				FileInputStream fis = new FileInputStream(in);
				FileOutputStream fos = new FileOutputStream(out);
				byte[] buf = new byte [1024];
				int i = 0;
				// Copies in chunks of up to 1024 bytes until read returns -1.
				while((i=fis.read(buf))!=-1) {
					fos.write(buf, 0, i);
				}
				if(fis!=null) fis.close();
				if(fos!=null) fos.close();
				return true;
			}catch(Exception e){
				System.err.println("COULD NOT COPY FILE "+in.getAbsolutePath()+" TO "+out.getAbsolutePath());
				return false;
			}
		}
		BufferedImage LastImage = null;
		@Override
		public void bind() {
			GL11.glEnable( target);
			GL11.glBindTexture(target, textureID);
			update();
		}
		 
		/**
		 * Volatile because the frame thread and the rendering thread both read and write it.
		 */
		volatile boolean updated = true;
		@Override
		public void update() {
			
			// Uploads only when a new frame is waiting and the display's rendering state is 0.
			// LastImage stays null if the constructor failed before creating it.
			if(updated && display.getRenderingState()==0 && LastImage != null)
			{
				EGL_TextureLoader.loadImageInTexture( LastImage, this, true, vW, vH);
				updated=false;
			}
		}
		
		@Override
		public void free() {
			System.out.println("FREE VIDEO SOURCE");
			// Set before closeSource so the frame loop exits at its next check.
			closed = true;
			vc.closeSource();
		}
		/** Set by free: the frame thread ends after the frame it is on. */
		volatile boolean closed = false;
		/**
		 * Returns a plain EGL_Texture sharing this ID and target, so binding the clone never
		 * triggers an upload.
		 */
		public EGL_Texture staticClone() {
			return new EGL_Texture(display,target,textureID);
		}
}
