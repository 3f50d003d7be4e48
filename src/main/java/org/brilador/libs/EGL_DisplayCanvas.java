/*
 * Turns an AWT canvas into the owner of an OpenGL context and runs every frame through it. initGL
 * reads the GL and GLSL versions, builds the info overlay, the scene through the overridable
 * initScene, the picking FBO and the picking shader, then starts launch's render thread (or only
 * postInitialisation). Each paintGL drains the queued methods, calls updateScene, runs the
 * optional light-depth and picking passes, then the main render, postEffects and the overlay, and
 * swaps buffers. The passes share RENDER_MODE, RENDERING_STATE, forcedShader and camera, which
 * they switch and restore so that isPickingMode and the like answer correctly during a pass.
 * Subclasses react through empty hooks: initScene, updateScene, postInitialisation, mouseRelative,
 * the sn* methods and the processPost*Selection callbacks.
 */
package org.brilador.libs;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

import org.brilador.EGL_Log;
import org.brilador.fbo.EGL_FBO;
import org.brilador.fbo.EGL_FBRendering;
import org.brilador.input.space_controler.SN_AxisEvent;
import org.brilador.input.space_controler.SN_KeyEvent;
import org.brilador.input.space_controler.SpaceControlerListener;
import org.brilador.input.space_controler.SpaceControlerManager;
import org.brilador.matrix.EGL_StaticMatrix;
import org.brilador.scene.EGL_Camera;
import org.brilador.scene.EGL_Scene;
import org.brilador.shaders.EGL_Shader;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Float;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Integer;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Mat4;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Texture2D;
import org.brilador.textureManager.EGL_Texture;
import org.brilador.textureManager.EGL_TextureLoader;
import org.brilador.vbo.EGL_VBO;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.AWTGLCanvas;
import org.lwjgl.opengl.ContextAttribs;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.PixelFormat;
import org.lwjgl.util.Rectangle;
import org.lwjgl.util.vector.Quaternion;

/**
 * This is a basic OpenGL display canvas which 
 * emplements EGL_Display interface.
 * 
 *
 */
public class  EGL_DisplayCanvas extends AWTGLCanvas implements EGL_Display, MouseListener, MouseWheelListener, MouseMotionListener, KeyListener, SpaceControlerListener
{
  /**
   * Set to SECONDARY_RENDERING only while renderLightPrecompute or renderPicking runs, and set
   * back to PRIMARY_RENDERING at the end of each.
   */
  public int RENDERING_STATE = PRIMARY_RENDERING;
  
  // Computed Method unstack
  public Vector<EGL_RenderTimeMethod> methods = new Vector<EGL_RenderTimeMethod>();
  
  // Mandatory scene :
  public EGL_Scene scene;  
  float angle = 0;
  /**
   * Sized to SCREEN_W x SCREEN_H by createPickingFBO; float and texture-coordinate picking read
   * from it, integer picking does not.
   */
  EGL_FBO pickingFBO;
  
  // Graphical properties
  public int FrameRate = 25;
  /**
   * Milliseconds slept between frames, by integer division: 25 gives 40, 60 gives 16. initAll
   * divides by FR the same way, so FR must be above zero.
   */
  public int FrameLatency = 1000 / FrameRate;
  /**
   * SCREEN_W and SCREEN_H are set by initAll and updated on every resize; getWidth, getHeight, the
   * viewport and the picking FBO all take their size from them.
   */
  public int SCREEN_W;
  public int SCREEN_H;
  /**
   * Both stay -1 until initGL parses them: the dots are dropped and the text after the first space
   * cut, so "3.3.0 text" becomes 330 and a GLSL "1.30" becomes 130.
   */
  public static int GLVersion = -1;
  public static int GLSLVersion = -1;
  /**
   * Values of RENDER_MODE: the picking and light-precompute queries compare against them, and
   * defineRenderContext clears to white under RM_SELECTION.
   */
  public static final int RM_RENDERING = 124;
  public static final int RM_SELECTION = 123;
  public static final int RM_PRE_LIGHT = 122;
  int RENDER_MODE = RM_RENDERING;
  
 @Override
public int getRenderingState(){return RENDERING_STATE;}
  
 /**
  * Set by the resize listener and consumed by renderPicking, which then rebuilds pickingFBO at the
  * new size before picking.
  */
 boolean RESIZED = false;
  
  protected static final long serialVersionUID = 1L;
  
  public int getREVERSE_H() { return REVERSE_H; }
public int getREVERSE_V() { return REVERSE_V; }
/**
 * Both start at 1 and are only read through their getters here.
 */
protected int REVERSE_H = 1;
  protected int REVERSE_V = 1;
  /**
   * Mirrors the stereo flag passed to the constructors, which also chose a stereo pixel format.
   */
  boolean STEREO = false;

  /**
   * A transparent ARGB image the size of the platform's best cursor, so the pointer vanishes;
   * stays null when the toolkit reports a zero size, and the catch thread then calls
   * setCursor(null).
   */
  public static Cursor NO_CURSOR;
  static
  {
    Toolkit t = Toolkit.getDefaultToolkit();			
    Dimension d = t.getBestCursorSize(1, 1);
    if (d.width == 0 || d.height == 0) {NO_CURSOR = null;}
    else {
	    NO_CURSOR = t.createCustomCursor(				
	       new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB), 
	       new Point(0,0), 
	      "NO_CURSOR");
    }
  }
  public static final Cursor DEFAULT_CURSOR  = new Cursor(Cursor.DEFAULT_CURSOR);
  public static final Cursor HAND_CURSOR  = new Cursor(Cursor.HAND_CURSOR);
  /**
   * Used by renderScene, by defineRenderContext's no-camera overloads and by moveCamera; setCamera
   * swaps it for every later frame.
   */
  protected EGL_Camera camera = new EGL_Camera("DefaultCamera--Root");
  @Override
public EGL_Camera getCamera(){return camera;}
  @Override
public void setCamera(EGL_Camera cam){this.camera = cam;}
  
  /**
   * State of the light-depth pass, all filled by enableLightMapPrecomputation.
   */
  EGL_FBO depth_fbo_precompute = null;
  EGL_Shader depth_shader_precompute = null;
  Vector<EGL_Shader_Uniform_Mat4> depth_lightProjMatrix = new Vector<EGL_Shader_Uniform_Mat4>();
  EGL_Camera camera_light;
  
  @Override
	public EGL_Shader_Uniform_Mat4 getLightView_LightProjMatrixAttribute(String name)
  {
	  // Starts as the identity and gets the light camera's matrix after each light pass. Each call
	  // adds one more uniform to the list, so two calls with the same name give two objects, both
	  // updated.
	  EGL_Shader_Uniform_Mat4 res = new EGL_Shader_Uniform_Mat4(name, new float[]{1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1}, false);
	  depth_lightProjMatrix.add(res);
	  return res;
  }
  /**
   * Turned on only by enableLightMapPrecomputation; paintGL checks it each frame.
   */
  boolean USE_LIGTH_MAP_PRECOMPUTE = false;
  
  @Override
  public boolean isLightMapPrecomputationEnabled(){return USE_LIGTH_MAP_PRECOMPUTE;}
  public void setLightView_Camera(EGL_Camera cam) {this.camera_light = cam;}
  public EGL_Camera getLightView_Camera() {return camera_light;}
  @Override
  public EGL_FBO getLightView_FBO(){return depth_fbo_precompute;}
  
  /**
   * camera_light is null until enableLightMapPrecomputation or setLightView_Camera runs, so this
   * needs one of them first.
   */
  public float[] getLightView_worldLightMatrix()
  {
	  return camera_light.getCurrentMatrix();
  }

  public void enableLightMapPrecomputation(int width, int height)
  {
	  enableLightMapPrecomputation(width, height, new EGL_Shader("./egl/shaders/Depth_Shader_VP.glsl", "./egl/shaders/Depth_Shader_FS.glsl"));
  }
  public void enableLightMapPrecomputation(int width, int height, EGL_Shader depthShader)
  {
	  USE_LIGTH_MAP_PRECOMPUTE = true;
	  // Colour is a single 32-bit float channel and depth 24 bits, sized by the width and height
	  // given, not the screen.
	  depth_fbo_precompute = EGL_FBO.newFBO(this, "", width, height, GL30.GL_R32F, GL14.GL_DEPTH_COMPONENT24 ,true,true,true,true);
	  depth_fbo_precompute.setClearColor(0,1000f,1000f,1000f,1f); // Far as hell
	  depth_fbo_precompute.isHighPriorityFBO = true;
	  // A fresh light camera replaces any set before, so setLightView_Camera has to come after
	  // this call to take effect.
	  camera_light = new EGL_Camera("");
	  depth_shader_precompute = depthShader;
  }
  /**
   * Overrides Component sizes with the tracked SCREEN_W and SCREEN_H; retrievePickingInfo flips Y
   * with getHeight and real_setSubTitleText scales text by their ratio.
   */
  @Override
public int getWidth() {return SCREEN_W;}
@Override
public int getHeight() {return SCREEN_H;}
/**
 * Bounds that defineRenderContext hands to glViewport; kept in step with EGL_FBRendering's default
 * bounds by setViewport.
 */
public Rectangle VIEWPORT = new Rectangle();


/**
 * Safe to call from any thread, since Vector methods are synchronized; the method runs on the GL
 * thread at the start of the next paintGL, after those added earlier.
 */
public void addWaitingMethod(EGL_RenderTimeMethod m)
{
	methods.add(m);
}

  /**
   * Creates a basic 25 FrameRate display
   * @param Screen_W : Screen width
   * @param Screen_H : Screen height
   * @param catchCursor : enable/disable auto mouse catch
   * @throws LWJGLException
   */
  public EGL_DisplayCanvas(int Screen_W, int Screen_H, boolean catchCursor) throws LWJGLException
  {
    // The shorter constructors fill in 25 Hz, auto-repaint on and stereo off where not given.
    this(Screen_W, Screen_H, 25, catchCursor, true,false);
  }
  public EGL_DisplayCanvas(int Screen_W, int Screen_H, boolean catchCursor,boolean nVidiaStereo) throws LWJGLException
  {
    this(Screen_W, Screen_H, 25, catchCursor, true,nVidiaStereo);
  }
  public EGL_DisplayCanvas(int Screen_W, int Screen_H, boolean catchCursor,boolean AutoRepaint,boolean nVidiaStereo) throws LWJGLException
  {
    this(Screen_W, Screen_H, 25, catchCursor,AutoRepaint,nVidiaStereo);
  }
  /**
   * Creates a basic display
   * @param Screen_W : Screen width
   * @param Screen_H : Screen height
   * @param FR : Frame rate in Hz
   * @param catchCursor : enable/disable auto mouse catch
   * @throws LWJGLException
   */
  public EGL_DisplayCanvas(int Screen_W, int Screen_H, int FR, boolean catchCursor, boolean AutoRepaint) throws LWJGLException
  {
    this(Screen_W, Screen_H, FR, catchCursor,AutoRepaint,false);
  }
  
  public EGL_DisplayCanvas(int Screen_W, int Screen_H, int FR, boolean catchCursor, boolean AutoRepaint,boolean nVidiaStereo) throws LWJGLException
  {
    // With the stereo flag the pixel format asks for 32-bit colour, 8 alpha, 24 depth, no stencil,
    // 1 sample, 4 aux buffers and stereo; otherwise LWJGL's default format.
    super(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice (),	(nVidiaStereo?new PixelFormat(32,8,24,0,1,4,0,0,true):new PixelFormat()), null);
    STEREO = nVidiaStereo;
    System.out.println("canvas created");
    initAll(Screen_W, Screen_H, FR, catchCursor,AutoRepaint);
    System.out.println("canvas inited");
  }
  
  public EGL_DisplayCanvas(int Screen_W, int Screen_H, int FR, boolean catchCursor, boolean AutoRepaint,boolean nVidiaStereo,String openGL_version) throws LWJGLException
  {
    // openGL_version must read "major.minor", e.g. "3.2" gives ContextAttribs(3, 2); a string
    // without a dot throws before the canvas exists.
    super(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice (),	(nVidiaStereo?new PixelFormat(32,8,24,0,1,4,0,0,true):new PixelFormat()), null,
    		new ContextAttribs(Integer.valueOf(openGL_version.split("\\.")[0]),Integer.valueOf(openGL_version.split("\\.")[1])));
    STEREO = nVidiaStereo;
    System.out.println("canvas created");
    initAll(Screen_W, Screen_H, FR, catchCursor,AutoRepaint);
    System.out.println("canvas inited");
  }
  
  public EGL_DisplayCanvas(int Screen_W, int Screen_H, int FR, boolean catchCursor, boolean AutoRepaint,String openGL_version) throws LWJGLException
  {
    // Unlike the others, this one asks for a non-stereo format explicitly and leaves STEREO false.
    super(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice (),	
    	new PixelFormat().withStereo(false), null,
		new ContextAttribs(Integer.valueOf(openGL_version.split("\\.")[0]),Integer.valueOf(openGL_version.split("\\.")[1])));

    initAll(Screen_W, Screen_H, FR, catchCursor, AutoRepaint);	
  }
  int frames = 0;
  boolean frd = false;
  /**
   * frames is counted by paintGL; this thread prints and zeroes it each second, so the printed
   * number is frames per second. The loop has no exit.
   */
  public void setFrameRateSysout(){frd = true;new Thread(){public void run(){while(true){try {Thread.sleep(1000);} catch (InterruptedException e) {}System.out.println("FRAME_RATE : "+frames);frames = 0;}}}.start();;}
  
  // INFO PART
  public EGL_Shader_Uniform_Float infoAlpha;
  /**
   * Time the current text was set; renderInfo never counts time before it when fading.
   */
  long subText_startTime;
  long subText_duration;
  EGL_Shader_Uniform_Texture2D infoSubTexAttribute;
  EGL_Shader_Uniform_Float infoSubTypeAttribute;
  public EGL_Texture infoTexture;
  public EGL_Texture subTexture;
  /**
   * One quad over the screen, drawn with the info shader (egl/shaders/Info_*.glsl) while infoAlpha,
   * the seconds left, is above 0.
   */
  EGL_VBO infoVBO;
  
  /**
   * Made by initGL before initScene, so setInfoText and setSubTitleText work from there on.
   */
  void createInfoOverlay()
  {
	  // Empty textures, filled on the GL thread by renderInfo once a text has been drawn into the
	  // matching image.
	  infoTexture = EGL_TextureLoader.createEmptyTexture2D(this);
	  subTexture = EGL_TextureLoader.createEmptyTexture2D(this);
	  EGL_Shader shader = new EGL_Shader("./egl/shaders/Info_VP.glsl", "./egl/shaders/Info_FS.glsl");
	  shader.addUniform(infoAlpha = new EGL_Shader_Uniform_Float("InfoAlpha", 0));
	  shader.addUniform(infoSubTypeAttribute = new EGL_Shader_Uniform_Float("InfoType", 0));
	  shader.addUniform(infoSubTexAttribute = new EGL_Shader_Uniform_Texture2D("InfoTex", infoTexture));
	  infoVBO = new EGL_VBO("Info", shader, GL11.GL_TRIANGLES, 6);
	  // Four corners in clip space with w = 1, so the quad spans the whole viewport whatever the
	  // camera.
	  infoVBO.addVertexAttribute4f(EGL_BufferManager.allocateFloatBuffer(new float[]{-1,-1,0,1, 1,-1,0,1, 1,1,0,1, -1,1,0,1}));
	  infoVBO.addTexCoordsAttribute(EGL_BufferManager.allocateFloatBuffer(new float[]{0,0, 1,0, 1,1, 0,1}));
	  IntBuffer faces = EGL_BufferManager.allocateIntBuffer(6);
	  // Two triangles, 0-1-2 and 0-2-3, matching the 6 given to the VBO; the rewind leaves the
	  // buffer at position 0 for reading.
	  faces.put(new int[]{0,1,2, 0,2,3}).rewind();
	  infoVBO.setFaces(faces);
  }
  
  /**
   * Uploads the images when a text was set, counts infoAlpha down by the time since the last
   * frame (or since the text was set) and draws the overlay over the frame.
   */
  void renderInfo()
  {
	  if(reloadInfoTexture)
	  {
		  // Both images: reloadInfoTexture may be seen before the type and texture of the new text.
		  reloadInfoTexture = false;
		  EGL_TextureLoader.loadImageInTexture(imageInfo, infoTexture, false, imageInfo.getWidth(), imageInfo.getHeight());
		  EGL_TextureLoader.loadImageInTexture(imageSub, subTexture, false, imageSub.getWidth(), imageSub.getHeight());
	  }
	  // Worked case: a 2000 ms info text sets infoAlpha to 3.0 at t = 1000; if the previous frame
	  // was at 990 and this one at 1040, Math.max picks 1000 and 0.04 is taken off, so the overlay
	  // lasts about 3 s.
	  current = System.currentTimeMillis();
	  if(infoAlpha.Value > 0 && scene != null)
	  {
		  infoAlpha.Value -= (current - Math.max(last, subText_startTime))/1000f;
		  // The overlay would otherwise fail the depth test against the scene; defineRenderContext
		  // turns the test back on next frame.
		  GL11.glDisable(GL11.GL_DEPTH_TEST);
		  infoVBO.draw(scene);
	  }
	  // Updated each frame, even with no overlay, so the next fade step counts only one frame's
	  // time.
	  last = current;
  }
  
  /**
   * Raised by the text threads and cleared by renderInfo, which does the texture upload on the GL
   * thread.
   */
  boolean reloadInfoTexture = false;
  /**
   * An ARGB image, so the cleared areas stay transparent.
   */
  BufferedImage imageInfo = new BufferedImage(512, 64, BufferedImage.TYPE_INT_ARGB);
  /**
   * Subtitles are drawn at twice the 24-point size, 48, into the 1024 x 1024 image imageSub.
   */
  public static final int SUBTITLE_QUALITY = 2;
    BufferedImage imageSub = new BufferedImage(1024, 1024, BufferedImage.TYPE_INT_ARGB);
  /**
   * Static and built lazily by the first info text, then shared by every canvas.
   */
  static BufferedImage imageInfoBackground;
  static final Font infoFont = new Font("helvetica", Font.BOLD , 12);
  static final Font subFont = new Font("helvetica", Font.BOLD , 24*SUBTITLE_QUALITY);
  /**
   * Vertical gradient from row 50 to row 114, exactly the 64 rows later cut out of the 612 x 164
   * background.
   */
  static final GradientPaint infoBackground = new GradientPaint(0,50,Color.white,0,114,Color.darkGray);
  public void setInfoText(String text){setInfoText(text, 2000);}
  /**
   * Drawing runs on a new thread per call so the caller does not wait; the texture is uploaded at
   * the next frame.
   */
  public void setInfoText(final String text,final int MSDuration)
  {
	  new Thread()
	  {
		  public void run(){real_setInfoText(text, MSDuration);}
	  }.start();
  }
  private void real_setInfoText(String text,int MSDuration)
  {
    if(imageInfoBackground == null)
    {
      imageInfoBackground = new BufferedImage(612, 164, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = (Graphics2D)imageInfoBackground.getGraphics();
      g.setPaint(infoBackground);
          // 100 strips 5 px wide fill 500 px with alpha going from 1 down to 0.01, so the band
          // fades from left to right.
          for(int i = 0;i<100;i++)
          {
        	  g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f - (float)i/100));
        	  g.fillRect(5*i, 0, 5, imageInfoBackground.getHeight());
          }
          // Nine weights of 1/9 sum to 1, so the box blur keeps overall brightness.
          float ninth = 1.0f/9.0f;
        float[] blurKernel = 
        { 
        
                ninth, ninth, ninth, 
                ninth, ninth, ninth, 
                ninth, ninth, ninth 
        }; 
        BufferedImageOp op = new ConvolveOp(new Kernel(3, 3, blurKernel)); 
        // Eight passes spread each pixel up to 8 px; ConvolveOp by default zero-fills its border,
        // and the crop at 348 starts 50 px in, past what those passes reach.
        imageInfoBackground = op.filter(imageInfoBackground, null);
        imageInfoBackground = op.filter(imageInfoBackground, null);
        imageInfoBackground = op.filter(imageInfoBackground, null);
         imageInfoBackground = op.filter(imageInfoBackground, null);
        imageInfoBackground = op.filter(imageInfoBackground, null);
        imageInfoBackground = op.filter(imageInfoBackground, null);
        imageInfoBackground = op.filter(imageInfoBackground, null);
        imageInfoBackground = op.filter(imageInfoBackground, null);
        imageInfoBackground = imageInfoBackground.getSubimage(50, 50, 512, 64);
    }
    Graphics2D g = (Graphics2D)imageInfo.getGraphics();
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setColor(Color.white);
    // CLEAR wipes the previous text to fully transparent before the new one is drawn.
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
    g.fillRect(0, 0, imageInfo.getWidth(), imageInfo.getHeight());
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
    g.setColor(Color.black);
    g.setFont(infoFont);
    // lc counts a line's distance from the last line, floored at 2, and only lc < 3 is drawn at y
    // = 56 - lc*19. Five lines show only the last three, at 18, 37 and 56; one line gets lc 2 and
    // sits at 18.
    int lc = text.split("\n").length - 1;
    if(lc < 2)lc = 2;
    for(String line : text.split("\n"))
    {
        // The eight black copies surround the white text drawn later at (11, y - 1), one pixel off
        // in each direction, giving an outline.
        if(lc < 3)
        {
        	  line = line.replace("\t", "   ");
              g.drawString(line, 10, 64-8-lc*19);
              g.drawString(line, 12, 64-8-lc*19);
              g.drawString(line, 12, 64-8 -2 -lc*19);
              g.drawString(line, 10, 64-8 -2 -lc*19);
              g.drawString(line, 11, 64-8 -2 -lc*19);
              g.drawString(line, 11, 64-8 -lc*19);
              g.drawString(line, 10, 64-8 -1-lc*19);
              g.drawString(line, 12, 64-8 -1-lc*19);
        }
        lc--;
    }
    g.setColor(Color.white);
    g.setFont(infoFont);
    // Same line selection as the first loop, so each white line lands on its outline.
    lc = text.split("\n").length - 1;
    if(lc < 2)lc = 2;
    for(String line : text.split("\n"))
    {
        if(lc < 3)
        {
        	  line = line.replace("\t", "   ");
              g.drawString(line, 11, 64-8 -1-lc*19);
        }
        lc--;
    }
    // DST_OVER at half strength puts the blurred band behind the text only where the image is
    // still transparent.
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, 0.5f));
    g.drawImage(imageInfoBackground, 0, 0, null);
    reloadInfoTexture = true;
    // One second over the duration: 2000 ms gives 3.0, and renderInfo draws while it stays above
    // 0, so about 3 s in all.
    infoAlpha.Value = 1.0f + (float)MSDuration/1000;
    subText_startTime = System.currentTimeMillis();
    subText_duration = MSDuration;
    // InfoType 0 and InfoTex on infoTexture mark an info text; the subtitle path sets 1 and
    // subTexture.
    infoSubTypeAttribute.Value = 0f;
    infoSubTexAttribute.setTexture(infoTexture);
  }
  
  public void setSubTitleText(String text, int duration){setSubTitleText(text, false, duration);}
  public void setSubTitleText(String text, boolean alignUp){setSubTitleText(text, alignUp, 2000);}
  public void setSubTitleText(final String text, final boolean alignUp, final int MSDuration)
  {
	  new Thread()
	  {
		  public void run(){real_setSubTitleText(text, alignUp, MSDuration);}
	  }.start();
  }
  private void real_setSubTitleText(String text, boolean alignUp,int MSDuration)
  {
	    // Like the info path, all drawing goes into imageSub; only the flag tells renderInfo to
	    // upload it.
	    Graphics2D g = (Graphics2D)imageSub.getGraphics();
	    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	    g.setColor(Color.white);
	    g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
	    g.fillRect(0, 0, imageSub.getWidth(), imageSub.getHeight());
	    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
	    g.setColor(Color.black);
	    g.setFont(subFont);
	    // The origin moves to the image's horizontal centre so lines can be centred at -width/2.
	    g.translate(imageSub.getWidth()/2, 0);
	    // x is scaled by height/width: an 800 x 600 canvas gives 0.75, narrowing the text drawn
	    // into the square image.
	    g.scale((float)getHeight()/getWidth(), 1.0);
	    double width = subFont.getStringBounds(text, g.getFontRenderContext()).getWidth();
	    System.out.println("Original text Width : "+width);
	    Vector<String> lines = new Vector<String>();
	    // Line breaks are removed with no space added, so the text is rewrapped as one line; words
	    // on each side of a break are joined.
	    lines.add(text.replace ("\n", ""));
	    // Each pass splits every line of two words or more in two at word boundaries until the widest
	    // of them fits within 1024 px. A single word is left whole, however wide.
	    while(width > imageSub.getWidth())
	    {
		      // Only lines split in this pass set width; if none has two words, width stays 0 and
		      // the loop ends.
		      width = 0;
		      for(int i = 0;i<lines.size();i++)
		      {
		    		String line =lines.get(i);
		    		String[] words = line.split(" ");
		    		if(words.length < 2)continue;
		    		String semi1 = "";
		    		String semi2 = "";
		    		for(int w = 0; w<words.length;w++)
		    		{
		    			// The first half gets ceil(n/2) words, so 5 words split 3 and 2. Each
		    			// word keeps a trailing space.
		    			if(w < (words.length+1)/2)semi1+=words[w]+" ";
		    			else semi2+= words[w]+" ";
		    		}
		    		lines.setElementAt(semi1, i);
		    		lines.insertElementAt(semi2, i+1);
		    		// Skips the half just inserted, so it is split again only in the next pass, if
		    		// still needed.
		    		i++;
		    		width = Math.max(width, (subFont.getStringBounds(semi1, g.getFontRenderContext()).getWidth()));
		    		width = Math.max(width, (subFont.getStringBounds(semi2, g.getFontRenderContext()).getWidth()));
		      }
	    }
	    // generate sub text again
	    text = "";
	    // Each line ends with the trailing space left by the split, then a newline for the drawing
	    // loops.
	    for(String s : lines)text += s + "\n";
	    int lc = 48;
	    if(!alignUp)lc  = imageSub.getHeight() - (subFont.getSize() + 20)*text.split("\n").length;
	    for(String line : text.split("\n"))
	    {
	    	  line = line.replace("\t", "   ");
	    	  int tw = (int) subFont.getStringBounds(line, g.getFontRenderContext()).getWidth();
	          // Eight black copies 2 px off in every direction outline the white text drawn next.
	          g.drawString(line, -tw/2 +2, lc +2);
	          g.drawString(line, -tw/2 -2, lc +2);
	          g.drawString(line, -tw/2 +2, lc -2);
	          g.drawString(line, -tw/2 -2, lc -2);
	          
	          g.drawString(line, -tw/2, lc -2);
	          g.drawString(line, -tw/2, lc +2);
	          g.drawString(line, -tw/2 +2, lc);
	          g.drawString(line, -tw/2 -2, lc);
	          
	          lc += subFont.getSize()+20;
	    }
	      g.setColor(Color.white);
	      g.setFont(subFont);
	      lc = 48;
		    if(!alignUp)lc  = imageSub.getHeight() - (subFont.getSize() + 20)*text.split("\n").length;
	      for(String line : text.split("\n"))
	      {
	    	  line = line.replace("\t", "   ");
	    	  int tw = (int) subFont.getStringBounds(line, g.getFontRenderContext()).getWidth();
	          g.drawString(line, -tw/2, lc);
	          lc += subFont.getSize() + 20;
	      }
	    // No extra second here, so a subtitle is drawn for MSDuration only.
	    infoAlpha.Value = (float)MSDuration/1000;
	    subText_startTime = System.currentTimeMillis();
	    subText_duration = MSDuration;
	    infoSubTypeAttribute.Value = 1f;
	    infoSubTexAttribute.setTexture(subTexture);
  	// Raised after the type and texture are set for the new subtitle.
  	reloadInfoTexture = true;
  }
  public void initAll(int Screen_W,int Screen_H,int FR,boolean catchCursor, boolean AutoRepaint)
  {
    SCREEN_H = Screen_H;
    SCREEN_W = Screen_W;
    // Before any GL context exists this only stores the bounds; defineRenderContext applies them.
    setViewport(0, 0,SCREEN_W, SCREEN_H);
    FrameRate = FR;
    FrameLatency = 1000/FrameRate;
    // The hand cursor shows until the catch thread, if enabled, hides it.
    setCursor(HAND_CURSOR);
    addMouseListener(this);
    addMouseMotionListener(this);
    addMouseWheelListener(this);
    addKeyListener(this);
    this.Autorepaint = AutoRepaint;
    this.catchCursor = catchCursor;
    
    this.setSize(SCREEN_W, SCREEN_H);
    // Runs on the AWT event thread: updates the size and viewport at once, while the picking FBO
    // is rebuilt only at the next pick.
    addComponentListener(new ComponentListener(){

		@Override
		public void componentShown(ComponentEvent e) {}
		@Override
		public void componentResized(ComponentEvent e) {
			// RESIZED is raised first so the next renderPicking rebuilds pickingFBO at the new
			// size.
			RESIZED = true;
			SCREEN_H = e.getComponent().getSize().height;
			SCREEN_W = e.getComponent().getSize().width;
			setViewport(0, 0,SCREEN_W, SCREEN_H);
		}
		@Override
		public void componentMoved(ComponentEvent e) {}
		@Override
		public void componentHidden(ComponentEvent e) {}
    });
  }
  /**
   * Not passed to AWT: defineRenderContext reads it as the GL clear colour, each channel divided
   * by 255.
   */
  Color Background_color = Color.black;
  @Override
public void setBackground(Color background){Background_color = background;}
  public Color getBackground(){return Background_color;}
  
  @Override
public EGL_Scene getScene(){return scene;}
  
  public void setViewport(int x, int y, int w, int h)
  {
	  VIEWPORT.setBounds(x, y, w, h);
	  // EGL_FBRendering gets the same bounds, so setViewport is the place that changes both.
	  EGL_FBRendering.setDefaultScreenBounds(x, y, w, h);
  }
  /**
   * Resets VIEWPORT and the EGL_FBRendering default bounds to the whole canvas.
   */
  public void setDefaultViewPort()
  {
	  // Restores the full-canvas viewport, for example after rendering into a smaller area.
	  setViewport(0, 0,SCREEN_W, SCREEN_H);
  }
  // Fields
  protected boolean drawing = false;
  /**
   * Locked is set by lockDrawing; while it or drawing is true the render loop skips its paint but
   * still sleeps.
   */
  protected boolean Locked = false;
  protected boolean catchCursor = false;
  protected boolean Autorepaint = false;
  /**
   * Canvas coordinates the catch thread warps the pointer back to; launch centres them when
   * catching is on.
   */
  protected int MouseCatchTargetX;
  protected int MouseCatchTargetY;
  
  /**
   * Tells the Canvas if you are not ready to draw the next frame, typically, this mustTake place in the postInit() method, once initGL is finished.
   * @param lck : don't forget to pass to false to unlock the Canvas
   */
  public void lockDrawing(boolean lck){this.Locked = lck;}

  /**
   * Toggled by toggleMouseCatching; while true the catch thread shows the default cursor and stops
   * warping.
   */
  boolean CATCH_PAUSE = false;
  /**
   * LastMouse is set too, so the next catch tick reports a zero movement.
   */
  public void setMouseCatchTarget(int x, int y)
  {
    MouseCatchTargetX = x;
    LastMouseX = x;
    MouseCatchTargetY = y;
    LastMouseY = y;
  }
  /**
   * Cleared only by stop; the render loop checks it before each frame.
   */
  private boolean running = true;
  protected int LastMouseX;
  protected int LastMouseY;
  /**
   * Render loop. A frame is skipped while drawing is true or drawing is locked. It sleeps FrameLatency after each frame
   * regardless of render time, so the real rate stays below FrameRate. It ends on stop(), a freed
   * scene, TERMINATED or nextFrameExit().
   */
  public void launch()
  {
    // Daemon render thread: each tick paints if allowed, sleeps FrameLatency, then checks its exit
    // conditions.
    Thread t = new Thread(){public void run(){
    	while(true){
    	if(!running)return;
    	{
    	if(drawing == false && Locked == false)
    	{
    		// Without a BufferStrategy the frame is only requested through repaint; with one it is
    		// painted and shown here on this thread.
    		if(BufferStrategy == null)
    		{
    				repaint();
    		}
    		else
    		{
    	   	 Graphics g = BufferStrategy.getDrawGraphics();
    	   	 paintAll(g);
    	   	 BufferStrategy.show();
    	   	 g.dispose();
    		}
    		
    	}
    	}
      try{Thread.sleep(FrameLatency);}catch(InterruptedException ex){}
      // The exit checks come after the sleep, so a stop request waits up to one FrameLatency.
      if(scene != null && scene.FREED)return;
      if(TERMINATED || NEXT_FRAME_EXIT)return;
    }}};
    t.setDaemon(true);
    t.start();
    if(catchCursor)
    {
      // Catching starts with the target at the canvas centre and no pending movement.
      MouseCatchTargetX = SCREEN_W/2;
      MouseCatchTargetY = SCREEN_H/2;
      LastMouseX = MouseCatchTargetX;
      LastMouseY = MouseCatchTargetY;
      try
      {
        Thread tMouse = new Thread()
        {
          // The Robot warps the real pointer; if it cannot be made, the AWTException is caught
          // below and no catch thread starts.
          Robot mouseGesture = new Robot();
          boolean paused = false;
          public void run()
          {
            while(true)
            {
              // Every 50 ms while focused and not paused: hide the cursor, report the movement
              // since the last recentre (none on the first tick after a pause: the pointer is taken
              // where it is), then warp the pointer back to the target.
              if(hasFocus() && isShowing() && CATCH_PAUSE == false)
              {
                setCursor(NO_CURSOR);	
                // Movement since the last warp: target (400, 300) and pointer at (410, 295) give
                // dx = 10, dy = -5.
                int dx = LastMouseX - MouseCatchTargetX ;
                int dy = LastMouseY - MouseCatchTargetY ;
                LastMouseX = MouseCatchTargetX;
                LastMouseY = MouseCatchTargetY;
                if(!paused)mouseRelative(dx, dy);
                paused = false;
                // The target is in canvas coordinates, so the canvas's screen position is added
                // for the warp.
                Point screen = getLocationOnScreen();
                mouseGesture.mouseMove(screen.x + MouseCatchTargetX, screen.y + MouseCatchTargetY);
              }
              else
              {
                setCursor(DEFAULT_CURSOR);
                paused = true;
              }
              try{Thread.sleep(50);}catch(InterruptedException ex){}
              // Unlike the render loop, this thread ends only when the scene is freed.
              if(scene != null && scene.FREED)return;
            }
          }
        };
        tMouse.setDaemon(true);
        tMouse.start();
      }catch(AWTException awte){}
    }
    // Launch a thread which will postInit the DisplayCanvas
      new Thread()
      {
        public void run()
        {
          // Runs on its own thread, so postInitialisation may block without stopping rendering.
          postInitialisation();
        }
      }.start();
  }
  
  /**
   * Called once, off the GL thread; GL work from here can be queued with addWaitingMethod.
   */
  public void postInitialisation()
  {
    // OVERRIDE ME !
  }
  
  public void defineRenderContext(){defineRenderContext(camera,true);}
  public void defineRenderContext(boolean clearColor){defineRenderContext(camera,clearColor);}
  public void defineRenderContext(EGL_Camera camera, boolean clearColor)
  {
    // Define viewport
	GL11.glViewport(VIEWPORT.getX(), VIEWPORT.getY(), VIEWPORT.getWidth(), VIEWPORT.getHeight());
    // update projection Matrix
	EGL_StaticMatrix.loadIdentity();
    // 63 : perspective camera, 64 : orthographic camera
    if(camera.mode == EGL_Camera.PROJECTION)EGL_StaticMatrix.setFrustumMatrix(camera.getXmin(), camera.getXmax(), camera.getYmin(), camera.getYmax(), camera.getNearPlanDistance(), camera.getDepthOfView());
    // Other camera modes keep the identity matrix loaded above.
    if(camera.mode == EGL_Camera.ORTHOGRAPHIC)EGL_StaticMatrix.setOrthographicMatrix(camera.getXmin(), camera.getXmax(), camera.getYmin(), camera.getYmax(), -camera.getDepthOfView(), camera.getDepthOfView());
    //set Gl parameters
    GL11.glEnable(GL11.GL_DEPTH_TEST);
    GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, camera.DrawMode);
    GL11.glEnable (GL11.GL_BLEND);        
    GL11.glBlendFunc (GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    GL11.glTexEnvf (GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_BLEND);	
    
    // all specific stuff MUST be put in this method, the canvas only resets OPENGL state automatically
    if(RENDER_MODE == RM_SELECTION)GL11.glClearColor((float)255/255,(float)255/255,(float)255/255,1f);
    else GL11.glClearColor((float)getBackground().getRed()/255,(float)getBackground().getGreen()/255,(float)getBackground().getBlue()/255,1f);
    // Under RM_SELECTION the clear colour is white, so integer picking on the background reads
    // 0xFFFFFF, 16777215. Colour and stencil are cleared only when clearColor is true; depth
    // always is.
    if(clearColor)GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
    GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
  }
  
  @Override
  public void releaseContext() throws LWJGLException
  {
	  // Set first, so paintGL stops printing the errors the release causes and the render loop
	  // exits.
	  TERMINATED = true;
	  super.releaseContext();
  }
  
  /**
   * Runs after renderScene and before the overlay, so the overlay is not affected by it.
   */
  public void postEffects()
  {
	  // Post processing effects
  }
  @Override
    public void initGL()
    {
	  System.out.println("INIT GL");
	 	super.initGL();
	 	System.out.println("INIT CUSTOM GL");
	 	 // Blocks the render loop while the scene is built.
	 	 drawing = true;
	     // Initialise le contexte d'affichage
	    EGL_Log.Log("Init Graphic Context...");
	    try{
	    	  EGL_Log.Log("Checking system Graphics :");
	          String OGLversion = GL11.glGetString(GL11.GL_VERSION);
	          // A version string that does not parse throws here and sends initGL to the catch
	          // block, leaving scene null.
	          GLVersion = Integer.valueOf(OGLversion.replace(".", "").split(" ")[0]);
	          GLSLVersion = Integer.valueOf(GL11.glGetString(GL20.GL_SHADING_LANGUAGE_VERSION).replace(".", "").split(" ")[0]);
	          String OGLvendor = GL11.glGetString(GL11.GL_VENDOR);
	          EGL_Log.Log( "\tOpenGL version in use : "+OGLversion);
	          EGL_Log.Log( "\tGLSL version in use : "+GL11.glGetString(GL20.GL_SHADING_LANGUAGE_VERSION));
	          EGL_Log.Log("\tHardware provider : "+OGLvendor);
	          // Cleared before initScene so this context starts with an empty texture table.
	          EGL_TextureLoader.table.clear();
	          createInfoOverlay();
	          // The scene exists before initScene, so initScene can fill it; if anything in the
	          // try throws, it is set back to null and later frames draw no scene.
	          scene = new EGL_Scene("Main_Scene");
	          initScene();
	          EGL_TextureLoader.releaseBuffer();
	         	EGL_Log.Log( "Scene is initialized.");
	          }
	      catch(Exception e)
	      {
	    	  e.printStackTrace();
	          EGL_Log.Log( "Scene initialization failure... Exiting");
	          // The steps after the try still run, so picking and the render thread are set up
	          // even after a failed init.
	          scene = null;
	      }
	      
	      createPickingFBO();
	      // Made now, so that picking sets its TexCoordMode from the first pick on.
	      getDefaultPickingShader();
	      // drawing is cleared before inited is set, so a frame can start while inited is still
	      // false and only clear the screen to black.
	      drawing = false;
	      // launch starts postInitialisation; without the render loop it is started here.
	      if(Autorepaint)launch(); else new Thread(){public void run(){postInitialisation();}}.start();
	      inited = true;
    }
  /**
   * Sized from the screen size: at init time, and again (freeing the former one) at the next pick
   * after a resize.
   */
  void createPickingFBO()
  {
	      // Frees the former FBO before making one at the current screen size.
	      if(pickingFBO != null)pickingFBO.free();
	      pickingFBO = EGL_FBO.newFBO(this, "", SCREEN_W, SCREEN_H, GL30.GL_RGBA32F, GL14.GL_DEPTH_COMPONENT24 ,true,true,true,true);
	      pickingFBO.isHighPriorityFBO = true;
	      // The -1 colour marks pixels no pickable shape covered; texture picking then reads id
	      // (int) -1f = -1.
	      pickingFBO.setClearColor(0, -1f, -1f, -1f);
  }
  boolean inited = false;
  /**
   * last and current are frame times in milliseconds, kept by renderInfo.
   */
  long last;
  long current;

  
  public void paintGL()
  {
    try
    {
      // drawing makes the render loop skip repaints until this frame ends, or the exception is
      // caught.
      drawing = true;
      if(inited == false)
      {
    	  // Wait the initialisation ends
    	  GL11.glClearColor(0,0,0,1F);
    	  GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
    	  drawing = false;
    	  return;
      }
      
      // Methods waiting for the GL thread run once, in the order they were added.
      while(!methods.isEmpty())methods.remove(0).invoke();
      // updateScene comes before every pass, so the light, picking and main passes see the same
      // scene state.
      updateScene();
      // Secondary passes first: the light view's depth, then a requested picking.
      if(USE_LIGTH_MAP_PRECOMPUTE)renderLightPrecompute();
      // The picking pass runs before the main pass, whose defineRenderContext clears the colour,
      // so integer picking drawn on screen is overwritten before the swap.
      if(RENDER_PICK_REQUIERED)renderPicking();
      
      // Define render context
      defineRenderContext();
      
      // Do render
      renderScene();
      postEffects();
      renderInfo();
      frames++;
      // Cleared before the swap so the next repaint can be requested during it.
      drawing = false;
     
      // draw
      swapBuffers();
    }
    catch(Exception e)
    {
      // Any exception ends the frame; drawing is reset so the render loop keeps going.
      drawing = false;
      if(!TERMINATED)e.printStackTrace();
    }
  }
  
  /**
   * This method free all datas linked to the scene or this canvas.
   */
  public void freeAll()
  {
	  System.out.println("CLOSING OPEN GL CONTEXT AND FREEING SCENE");
	  // The scene goes first; launch's threads then see scene.FREED and end.
	  if(scene != null)scene.free();
	  // The canvas's own GL objects; the textures before the info shader, whose uniform then
	  // skips the one it holds.
	  if(pickingFBO != null)pickingFBO.free();
	  if(defaultPickingShader != null)defaultPickingShader.free();
	  if(depth_fbo_precompute != null)depth_fbo_precompute.free();
	  if(infoVBO != null)
	  {
		  infoTexture.free();
		  subTexture.free();
		  infoVBO.free();
		  infoVBO.getShader().free();
	  }
  }
  
  
  public void renderScene()
  {
    // Draws with the camera field, which renderSceneInLightPrecomputeMode swaps for the light
    // camera during its pass.
    if(scene != null)scene.doRenderScene(this, camera);
  }
  /**
   * The scene from camera_light into depth_fbo_precompute, shadow casters only, with the depth
   * shader forced; then every uniform of getLightView_LightProjMatrixAttribute gets the light
   * camera's view-projection matrix.
   */
  void renderLightPrecompute()
  {
	  RENDER_MODE = RM_PRE_LIGHT;
	  RENDERING_STATE = SECONDARY_RENDERING;
	  // The user's forced shader is kept and put back after the pass, so the depth shader only
	  // applies to it.
	  EGL_Shader userForcedShader = forcedShader;
	  setForcedShader(depth_shader_precompute);
	  // clearColor false here: only depth is cleared, with the light camera's projection.
	  defineRenderContext(camera_light, false);
	  depth_fbo_precompute.doRender();
	  renderSceneInLightPrecomputeMode();
	  // Set after the scene is drawn, from the light camera's currentProjMatrix.
	  for(EGL_Shader_Uniform_Mat4 m : depth_lightProjMatrix)m.setValue(camera_light.currentProjMatrix);
	  setForcedShader(userForcedShader);
	  RENDER_MODE = RM_RENDERING;
	  RENDERING_STATE = PRIMARY_RENDERING;
	  EGL_FBRendering.useDefaultRendering();
  }
  
  /**
   * The picking pass asked by picking(): the pickable shapes with the picking shader, into the
   * screen (mode 1) or pickingFBO (modes 0 and 2), then the call back of retrievePickingInfo.
   */
  void renderPicking()
  {
	  // Cleared first, so a picking call made during this pass asks for another on a later frame.
	  RENDER_PICK_REQUIERED = false;
	  RENDER_MODE = RM_SELECTION;
	  RENDERING_STATE = SECONDARY_RENDERING;
	  if(RESIZED){RESIZED = false; createPickingFBO();}
	  defineRenderContext();
	  // Float and texture modes draw into pickingFBO; integer mode draws into the current
	  // framebuffer.
	  if(SELECTION_Mode != INT_PICKING)pickingFBO.doRender();
	  renderScene();
	  // Reads the pixel while the picking image is still bound or on screen, then calls the
	  // matching callback.
	  retrievePickingInfo();
	  RENDER_MODE = RM_RENDERING;
	  RENDERING_STATE = PRIMARY_RENDERING;
	  EGL_FBRendering.useDefaultRendering();
  }
  
  public void renderSceneInLightPrecomputeMode()
  {
	  	if(scene != null)
	    {
	    	EGL_Camera NORMAL = camera;
	  	  	 // The field is swapped so code reading getCamera during this pass gets the light
	  	  	 // camera.
	  	  	 camera = camera_light;
	  	  	 scene.doRenderScene(this, camera_light);
	  	  	 camera = NORMAL;
	    }
		   
  }
  
	
  /**
   * Called from the catch thread every 50 ms with the pointer's movement in pixels, not on the GL
   * thread.
   */
  public void mouseRelative(int dx, int dy)
  {}
  
  @Override
  public void mouseClicked(MouseEvent e) {}

  @Override
  public void mouseEntered(MouseEvent e) {}

  @Override
  public void mouseExited(MouseEvent e) {}

  /**
   * Canvas coordinates, as the catch target; the catch thread adds the canvas's screen location
   * for Robot.mouseMove.
   */
  @Override
  public void mousePressed(MouseEvent e)
  {
    // Keeps the pointer position the catch thread reads to work out dx and dy.
    LastMouseX = e.getX();
    LastMouseY = e.getY();
  }

  @Override
  public void mouseReleased(MouseEvent e) {}

  @Override
  public void mouseDragged(MouseEvent e)
  {
    // Drags and plain moves update the same position, so both count as camera-relative movement.
    LastMouseX = e.getX();
    LastMouseY = e.getY();
  }

  @Override
  public void mouseMoved(MouseEvent e)
  {
    LastMouseX = e.getX();
    LastMouseY = e.getY();
  }
  
  @Override
  public void keyPressed(KeyEvent e)
  {
  }
  
  @Override
  public void keyReleased(KeyEvent e)
  {
  }
  
  @Override
  public void keyTyped(KeyEvent e)
  {
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e)
  {
  }
  
  // Space controller bindings
  public boolean enableSpaceControler(float smoothing)
  {
      try
      {
      	// Events from the 3D controller reach this canvas's sn* hooks; any exception while opening
      	// it gives false.
      	SpaceControlerManager.openSpaceControlerThread(this).setSmoothFunction(smoothing);
      }
      catch(Exception e)
      {
      	return false;
      }
      return true;
  }
  @Override
  public void axisChange_moveX(SN_AxisEvent event) {snMoveX(event.getValue());}
  @Override
  public void axisChange_moveY(SN_AxisEvent event) {snMoveY(event.getValue());}
  @Override
  public void axisChange_moveZ(SN_AxisEvent event) {snMoveZ(event.getValue());}
  @Override
  public void axisChange_turnX(SN_AxisEvent event) {snTurnX(event.getValue());}
  @Override
  public void axisChange_turnY(SN_AxisEvent event) {snTurnY(event.getValue());}
  @Override
  public void axisChange_turnZ(SN_AxisEvent event) {snTurnZ(event.getValue());}
  @Override
  public void keyPressed(SN_KeyEvent event) {snKeyPressed(event);}
  @Override
  public void keyReleased(SN_KeyEvent event) {snKeyReleased(event);}
  
  /**
   * Only ends the launch loop, after its current sleep; paintGL still runs when asked.
   */
  protected boolean NEXT_FRAME_EXIT = false;
  public boolean TERMINATED = false;
  @Override
  public void nextFrameExit(){NEXT_FRAME_EXIT = true;}
  public void snMoveX(double value)  {}
  public void snMoveY(double value)  {}
  public void snMoveZ(double value) {}
  public void snTurnX(double value) {}
  public void snTurnY(double value) {}
  public void snTurnZ(double value) {}
  public void snKeyPressed(SN_KeyEvent event){}
  public void snKeyReleased(SN_KeyEvent event) {;}
  
  public boolean enable3dMouseControl(float smoothing, float speed)
  {
	    // Roll about Z is on by default.
	    return enable3dMouseControl(smoothing, speed, true);
  }
  /**
   * Each axis event of the 3D mouse moves the camera by value * speed along its own axis, or turns
   * it by value * speed degrees about it (about Z only with roll_enabled). The sn* hooks get none
   * of these events.
   */
  public boolean enable3dMouseControl(float smoothing, final float speed, final boolean roll_enabled)
  {
	  try
	  {
		  // A separate listener, so these events move the camera without reaching the sn* hooks.
		  SpaceControlerManager.openSpaceControlerThread(new SpaceControlerListener()
		  {
			  public void axisChange_moveX(SN_AxisEvent event) {moveCamera(0, event.getValue() * speed, 0);}
			  public void axisChange_moveY(SN_AxisEvent event) {moveCamera(1, event.getValue() * speed, 0);}
			  public void axisChange_moveZ(SN_AxisEvent event) {moveCamera(2, event.getValue() * speed, 0);}
			  public void axisChange_turnX(SN_AxisEvent event) {moveCamera(0, 0, event.getValue() * speed);}
			  public void axisChange_turnY(SN_AxisEvent event) {moveCamera(1, 0, event.getValue() * speed);}
			  public void axisChange_turnZ(SN_AxisEvent event) {if(roll_enabled)moveCamera(2, 0, event.getValue() * speed);}
			  public void keyPressed(SN_KeyEvent event) {}
			  public void keyReleased(SN_KeyEvent event) {}
		  }).setSmoothFunction(smoothing);
	  }
	  catch(Exception e)
	  {
		  return false;
	  }
	  return true;
  }
  /**
   * Moves the camera by move along its own axis (0 X, 1 Y, 2 Z) and turns it by angle degrees about
   * that axis. matrice is column-major: quaternionToInverseMatrixTable gives the rotation in that
   * order, and multiplyMatrices(local, matrice) then gives matrice * local.
   */
  private void moveCamera(int axis, double move, double angle)
  {
	  // The rotation axis is the unit vector of the chosen axis: axis 1 gives (0, 1, 0).
	  float[] local = EGL_Math.quaternionToInverseMatrixTable(EGL_Math.createRotationQuaternion2(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0, angle, new Quaternion()), new float[16]);
	  // Elements 12 to 14 hold the translation, so a Z move goes into element 14. Each listener
	  // call passes either a move or an angle, the other 0.
	  local[12 + axis] = (float) move;
	  camera.setMatrix(EGL_Math.multiplyMatrices(local, camera.matrice, new float[16]));
  }
  
  /**
   * Hooks for subclasses: initScene runs once inside initGL, updateScene at the start of every
   * frame.
   */
  public void initScene() throws Exception{}
  public void updateScene(){}
  public boolean isDrawing(){return drawing;}
  
  // PICKING STUFF
  protected boolean RENDER_PICK_REQUIERED = false;
  /**
   * Pixel and mode of the last picking request, read by retrievePickingInfo.
   */
  protected int SELECTION_CurrentX;
  protected int SELECTION_CurrentY;
  protected int SELECTION_Mode;
  /**
   * Shader for the next pick; null means getCurrentPickingShader falls back to the default.
   */
  EGL_Shader pickingShader;
  EGL_Shader defaultPickingShader;
  EGL_Shader_Uniform_Integer defaultPickingShaderTexMode, defaultPickingShaderID_att;
  
  protected EGL_Shader getDefaultPickingShader()
  {
	  // Made once on first use; initGL calls this, so it exists from init on.
	  if(defaultPickingShader == null)
	  {
		  defaultPickingShader = new EGL_Shader("./egl/shaders/Picking_VP.glsl", "./egl/shaders/Picking_FS.glsl");
		  defaultPickingShader.addUniform(defaultPickingShaderID_att = new EGL_Shader_Uniform_Integer("ID", 0));
		  defaultPickingShader.addUniform(defaultPickingShaderTexMode = new EGL_Shader_Uniform_Integer("TexCoordMode", 0));
	  }
	  return defaultPickingShader;
  }
  
  @Override
  public EGL_Shader getCurrentPickingShader()
  {
	  // A null pickingShader is replaced by the default here and stays so until the next picking
	  // call sets another.
	  if(pickingShader == null)pickingShader = getDefaultPickingShader();
	  return pickingShader;
  }
  
 /**
  * Set by setForcedShader and swapped for the depth shader during the light pass only.
  */
 EGL_Shader forcedShader = null;
  @Override
  public boolean isForcedShader()
  {
	  if(forcedShader != null)return true;
	  return false;
  }
  @Override
  public void setForcedShader(EGL_Shader shader)
  {
	  forcedShader = shader;
  }
  @Override
  public EGL_Shader getForcedShader(){return forcedShader;}
  @Override
public boolean isPickingMode()
  {
	  if(RENDER_MODE == RM_SELECTION)return true;
	  return false;
  }
  
  @Override
  public boolean isLightPrecomputeMode()
  {
	  if(RENDER_MODE == RM_PRE_LIGHT)return true;
	  return false;
  }
  
  public boolean isFloatPickingMode()
  {
	  // True only inside the picking pass, and only for the matching mode.
	  if(RENDER_MODE == RM_SELECTION && SELECTION_Mode == FLOAT_PICKING)return true;
	  return false;
  }
  
  public boolean isIntPickingMode()
  {
	  if(RENDER_MODE == RM_SELECTION && SELECTION_Mode == INT_PICKING)return true;
	  return false;
  }
  
  public boolean isTexturePickingMode()
  {
	  if(RENDER_MODE == RM_SELECTION && SELECTION_Mode == TEXTURE_PICKING)return true;
	  return false;
  }
  
  /**
   * Luch a picking, this may take some time, considere applying a threaded method
   * @param px : clic X position on canvas
   * @param py : clic Y position on canvas
   * @param Mode : 0 float picking, 1 integer picking, 2 texture coordinate picking
   * @param pickingShader : shader used PART of the two that mus define a picking shader (VP+FSH)
   */
  public void picking(int px, int py, EGL_Shader pickingShader, int Mode)
  {
	  // Only stores the request; the pass runs at the start of the next paintGL, and a later call
	  // before that replaces it.
	  this.pickingShader = pickingShader;
	  RENDER_PICK_REQUIERED = true;
	  SELECTION_CurrentX = px;
	  SELECTION_CurrentY = py;
	  SELECTION_Mode = Mode;
	  // TexCoordMode is 1 only for mode 2; initGL makes the default shader, so it exists from then on.
	  if(defaultPickingShaderTexMode != null)defaultPickingShaderTexMode.setValue(SELECTION_Mode == TEXTURE_PICKING ? 1 : 0);
      // Asks AWT for a frame so the pick happens even without the render loop.
      repaint();
  }
  public void picking(int px, int py, EGL_Shader pickingShader){picking(px, py, pickingShader, INT_PICKING);}
  public void picking(int px, int py, boolean texMode){picking(px, py, null, texMode?TEXTURE_PICKING:INT_PICKING);}
  public void picking(int px, int py){picking(px, py, null, INT_PICKING);}
  ByteBuffer readiPixelBuffer = null;
  FloatBuffer readfPixelBuffer = null;
    
    /**
     * glReadPixels counts rows from the bottom, while AWT counts from the top. At height 600, a
     * click at y=100 reads row 499.
     */
    private void retrievePickingInfo()
    {
    	  if(SELECTION_Mode ==TEXTURE_PICKING)
    	  {
    		  // Sixteen floats are allocated, but only three are read per pick.
    		  if(readfPixelBuffer == null) readfPixelBuffer = EGL_BufferManager.allocateFloatBuffer(4*4);
    		  readfPixelBuffer.rewind();
    		  pickingFBO.bind();
    		  // Rows are flipped: height 600 and click y = 100 read row 499. R and G give the
    		  // texture coordinates, B the id, truncated to an int.
    		  GL11.glReadPixels(SELECTION_CurrentX, getHeight()-1-SELECTION_CurrentY, 1, 1, GL11.GL_RGB, GL11.GL_FLOAT , readfPixelBuffer);
    		  readfPixelBuffer.rewind();
    		  float x = readfPixelBuffer.get();
    		  float y = readfPixelBuffer.get();
    		  int id = (int) readfPixelBuffer.get();
    		  processPostTexCoordSelection(id, SELECTION_CurrentX, SELECTION_CurrentY, x, y);
    	  }
    	  else if(SELECTION_Mode ==FLOAT_PICKING)
    	  {
    		  if(readfPixelBuffer == null) readfPixelBuffer = EGL_BufferManager.allocateFloatBuffer(4*4);
    		  readfPixelBuffer.rewind();
    		  pickingFBO.bind();
    		  GL11.glReadPixels(SELECTION_CurrentX, getHeight()-1-SELECTION_CurrentY, 1, 1, GL11.GL_RGB, GL11.GL_FLOAT , readfPixelBuffer);
    		  readfPixelBuffer.rewind();
    		  float r = readfPixelBuffer.get();
    		  float g = readfPixelBuffer.get();
    		  float b = readfPixelBuffer.get();
    		  // The three float channels go to the callback unchanged; -1 in each means no
    		  // pickable shape was hit.
    		  processPostFloatSelection(r, g, b, SELECTION_CurrentX, SELECTION_CurrentY);
    	  }
    	  else
    	  {
    		  if(readiPixelBuffer == null) readiPixelBuffer = EGL_BufferManager.allocateByteBuffer(4*4);
    		  readiPixelBuffer.rewind(); 
    		  // No FBO is bound here, so this reads whatever is bound: in integer mode that is the
    		  // framebuffer renderPicking drew into.
    		  GL11.glReadPixels(SELECTION_CurrentX, getHeight()-1-SELECTION_CurrentY, 1, 1, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE , readiPixelBuffer);
    		  readiPixelBuffer.rewind();
    		  byte r = readiPixelBuffer.get();
    		  byte g = readiPixelBuffer.get();
    		  byte b = readiPixelBuffer.get();
    		  // Masking undoes byte sign: bytes 0x01, 0x02, 0x03 give 66051, and three -1 bytes
    		  // give 16777215, the white background.
    		  int info = (0xFF & r) << 16  | (0xFF & g) << 8 | (0xFF & b);
    		  processPostSelection(info, SELECTION_CurrentX, SELECTION_CurrentY);
    	  }
    }

    /**
     * Picking callbacks, called on the GL thread inside paintGL.
     */
    public void processPostFloatSelection(float r, float g, float b, int X,  int Y)
    {}
    
    public void processPostSelection(int firstHitName, int currentX, int currentY)
    {}
    public void processPostTexCoordSelection(int firstHitName, int currentX, int currentY,float tcx, float tcy)
    {}

	/**
	 * When set, the render loop paints through this strategy instead of calling repaint.
	 */
	BufferStrategy BufferStrategy;
	public void setBufferStragegy(BufferStrategy bufferStrategy) {
		BufferStrategy = bufferStrategy;
	}
	
	@Override
	public boolean isATI() {
		// Returns false whatever the hardware.
		return false;
	}
	
	public void toggleMouseCatching()
	{
		// Each call flips the pause; catching resumes with a zero first movement.
		CATCH_PAUSE = !CATCH_PAUSE;
	}
	public void stop()
	{
		// Stops only the render loop; the catch thread runs on until the scene is freed.
		running = false;
	}
}
