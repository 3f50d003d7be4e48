/*
 * Wraps an OpenGL framebuffer object whose color and optional depth attachments are rectangle
 * textures sized TargetW by TargetH. The newFBO factories turn their arguments into one internal
 * format per color slot and reach a private constructor that calls init(), which generates the
 * framebuffer and textures, attaches them, checks completeness and unbinds. bind() reattaches the
 * textures and selects the draw buffers on every call, and records the instance in the static
 * bindedFBO. doRender binds, sets the viewport and clears each slot with its own color. Sub-FBOs
 * draw into one of a parent's textures without owning it, and EGL_FBRendering rebinds the default
 * target afterwards.
 */
package org.brilador.fbo;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.brilador.EGL_Log;
import org.brilador.libs.EGL_BufferManager;
import org.brilador.libs.EGL_Display;
import org.brilador.libs.EGL_NondirectBufferWrapper;
import org.brilador.scene.EGL_Item;
import org.brilador.shaders.EGL_ShaderManager;
import org.brilador.textureManager.EGL_Texture;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.NVDepthBufferFloat;

public class EGL_FBO extends EGL_Item
{
  /**
   * Last instance whose bind() got past the mode check; set to null by unbind() and when
   * EGL_FBRendering binds the screen, and read by binded() and getBindedFBO().
   */
  static EGL_FBO bindedFBO = null;

  /**
   * Deletes the framebuffer and, unless this is a sub-FBO (whose textures are its parent's), the
   * textures that init() made; the screen is bound afterwards.
   */
  @Override
  public void free()
  {
    GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    GL30.glDeleteFramebuffers(this.FBO_ID);
    if (!this.sharesTextures)
    {
      for (int i = 0; i < this.UseColor; i++) this.colorTexture[i].free();
      if (this.depthTexture != null) this.depthTexture.free();
    }
  }
  /**
   * Set only by the sub-FBO constructor; it makes free() leave the parent's textures alive.
   */
  boolean sharesTextures = false;

  public static final int COLOR_ARGB_32F = GL30.GL_RGBA32F;
  public static final int COLOR_R_32F = GL30.GL_R32F;
  public static final int COLOR_RED = GL11.GL_RED;
  public static final int COLOR_RGBA = GL11.GL_RGBA;
  public static final int COLOR_RGB = GL11.GL_RGB;
  public static final int DEPTH_32F = NVDepthBufferFloat.GL_DEPTH_COMPONENT32F_NV;
  public static final int DEPTH_32 = GL14.GL_DEPTH_COMPONENT32;
  public static final int DEPTH_24 = GL14.GL_DEPTH_COMPONENT24;
  public static final int DEPTH_16 = GL14.GL_DEPTH_COMPONENT16;
  /**
   * Depth format used by every factory that takes none: 24-bit depth.
   */
  public static final int DEPTH_NORMAL = GL14.GL_DEPTH_COMPONENT24;
  /**
   * Attachment points indexed by color slot; there are 16 entries, so bind(), init() and the clear
   * loops can address at most 16 color slots.
   */
  public static final int[] attachID = { GL30.GL_COLOR_ATTACHMENT0, GL30.GL_COLOR_ATTACHMENT1, GL30.GL_COLOR_ATTACHMENT2, GL30.GL_COLOR_ATTACHMENT3,
      GL30.GL_COLOR_ATTACHMENT4, GL30.GL_COLOR_ATTACHMENT5, GL30.GL_COLOR_ATTACHMENT6, GL30.GL_COLOR_ATTACHMENT7,
      GL30.GL_COLOR_ATTACHMENT8, GL30.GL_COLOR_ATTACHMENT9, GL30.GL_COLOR_ATTACHMENT10, GL30.GL_COLOR_ATTACHMENT11,
      GL30.GL_COLOR_ATTACHMENT12, GL30.GL_COLOR_ATTACHMENT13, GL30.GL_COLOR_ATTACHMENT14, GL30.GL_COLOR_ATTACHMENT15 };
  /**
   * -1 means not generated yet; init() creates a framebuffer only while this is negative.
   */
  int FBO_ID = -1;
  /**
   * Texture id per color slot; its length equals UseColor after init().
   */
  int[] COLOR_ID;
  /**
   * Depth texture id, -1 until init() creates one; a sub-FBO receives its parent's id here.
   */
  int DEPTH_ID = -1;
  /**
   * Internal format per color slot, passed to glTexImage2D; it needs at least UseColor entries.
   */
  int[] Color_formats;
  int Depth_format = DEPTH_NORMAL;
  boolean ClearColor;
  boolean UseDepth;
  boolean ClearDepth;
  /**
   * When true, bind() and doRender() still run while the display is in picking or light-precompute
   * mode; otherwise both return at once in those modes.
   */
  public boolean isHighPriorityFBO = false;
  public int TargetW = 512;
  public int TargetH = 512;
  /**
   * Clear color per slot as r, g, b, a.
   */
  float[][] Background;
  /**
   * Number of color attachments; 0 only for a depth-only target.
   */
  int UseColor;
  /**
   * List handed to glDrawBuffers by bind(): attachments 0 to UseColor-1 from init(), or the single
   * dbtindex entry for a sub-FBO.
   */
  IntBuffer DrawBufferTable;
  /**
   * Viewport size used by doRender(); it starts at the target size and only setViewport() changes
   * it.
   */
  int VPW;
  int VPH;
  EGL_Display display;

  /**
   * The new framebuffer shares this slot's texture ids and the depth texture. Both draw into the
   * same textures: the sub-FBO holds the slot's texture at its attachment 0 and draws there. The
   * index must be below the color buffer count.
   */
  public EGL_FBO createSubFBO(int index)
  {
    return new EGL_FBO(this.display, this.name, this.TargetW, this.TargetH, this.colorTexture[index], this.Color_formats[index], this.Depth_format, this.COLOR_ID[index], this.ClearColor, this.UseDepth, this.DEPTH_ID, this.ClearDepth, this.Background[index][0], this.Background[index][1], this.Background[index][2], attachID[0]);
  }

  private EGL_FBO(EGL_Display display, String name, int tW, int tH, EGL_Texture tex, int color_format, int depth_format, int Color_ID, boolean clearColor, boolean useDepth, int depthID, boolean clearDepth, float bgr, float bgg, float bgb, int dbtindex)
  {
    super(name);
    bf1.rewind();
    GL30.glGenFramebuffers(bf1);

    this.FBO_ID = bf1.get();
    this.UseColor = 1;
    this.UseDepth = useDepth;
    this.ClearColor = clearColor;
    this.ClearDepth = clearDepth;
    this.Color_formats = new int[] { color_format };
    this.TargetW = tW;
    this.TargetH = tH;
    this.display = display;
    this.DEPTH_ID = depthID;
    this.COLOR_ID = new int[this.UseColor];
    this.Background = new float[this.UseColor][4];
    this.colorTexture = new EGL_Texture[] { tex };
    this.COLOR_ID = new int[] { Color_ID };
    this.Background = new float[][] { { bgr, bgg, bgb, 0.0F } };
    // A one-entry draw table holding dbtindex, so bind() sends output to attachment 0, where the
    // parent's texture is attached.
    this.DrawBufferTable = EGL_BufferManager.allocateIntBuffer(1);
    this.DrawBufferTable.put(dbtindex);
    this.DrawBufferTable.rewind();
    this.sharesTextures = true;
    // init() is not called here, so no textures are made and depthTexture stays null; the shared
    // ids are attached by each bind().
    setViewport(this.TargetW, this.TargetH);
  }

  protected EGL_FBO(String name) {
    super(name);
  }

  /**
   * useColor chooses zero or one color slot in color_format; depth uses DEPTH_NORMAL.
   */
  public static EGL_FBO newFBO(EGL_Display display, String name, int width, int height, int color_format, boolean useColor, boolean clearColor, boolean useDepth, boolean clearDepth)
  {
    int[] formats = new int[useColor ? 1 : 0];
    for (int i = 0; i < formats.length; i++)
    {
      formats[i] = color_format;
    }
    return newFBO(display, name, width, height, formats, DEPTH_NORMAL, clearColor, useDepth, clearDepth);
  }

  /**
   * Same as the overload above, but with a depth format chosen by the caller.
   */
  public static EGL_FBO newFBO(EGL_Display display, String name, int width, int height, int color_format, int depth_format, boolean useColor, boolean clearColor, boolean useDepth, boolean clearDepth)
  {
    int[] formats = new int[useColor ? 1 : 0];
    for (int i = 0; i < formats.length; i++)
    {
      formats[i] = color_format;
    }
    return newFBO(display, name, width, height, formats, depth_format, clearColor, useDepth, clearDepth);
  }

  /**
   * Creates useColor slots, all in color_format; e.g. 3 gives {f, f, f}, drawn into attachments 0
   * to 2.
   */
  public static EGL_FBO newFBO(EGL_Display display, String name, int width, int height, int color_format, int useColor, boolean clearColor, boolean useDepth, boolean clearDepth)
  {
    int[] formats = new int[useColor];
    for (int i = 0; i < useColor; i++)
    {
      formats[i] = color_format;
    }
    return newFBO(display, name, width, height, formats, DEPTH_NORMAL, clearColor, useDepth, clearDepth);
  }

  public static EGL_FBO newFBO(EGL_Display display, String name, int width, int height, int[] color_formats, boolean clearColor, boolean useDepth, boolean clearDepth)
  {
    return newFBO(display, name, width, height, color_formats, DEPTH_NORMAL, clearColor, useDepth, clearDepth);
  }

  public static EGL_FBO newFBO(EGL_Display display, String name, int width, int height, int[] color_format, int depth_format, boolean clearColor, boolean useDepth, boolean clearDepth)
  {
    // The slot count is the array length; with an empty array and useDepth false the constructor
    // still makes one slot.
    return new EGL_FBO(display, name, width, height, color_format, depth_format, color_format.length, clearColor, useDepth, clearDepth);
  }

  private EGL_FBO(EGL_Display display, String name, int width, int height, int useColor, boolean clearColor, boolean useDepth, boolean clearDepth)
  {
    super(name);
    this.UseColor = (useColor + ((!useDepth) && (useColor == 0) ? 1 : 0));
    this.UseDepth = useDepth;
    this.ClearColor = clearColor;
    this.ClearDepth = clearDepth;
    if (useColor > 0) this.Color_formats = new int[] { COLOR_RGB };
    this.TargetW = width;
    this.TargetH = height;
    this.display = display;
    init();
    setViewport(this.TargetW, this.TargetH);
  }

  private EGL_FBO(EGL_Display display, String name, int width, int height, int[] color_format, int depth_format, int useColor, boolean clearColor, boolean useDepth, boolean clearDepth)
  {
    super(name);
    // Same rule as above: with no color and no depth, UseColor becomes 1, in format COLOR_RGB.
    this.UseColor = (useColor + ((!useDepth) && (useColor == 0) ? 1 : 0));
    this.UseDepth = useDepth;
    this.ClearColor = clearColor;
    // color_format.length equals useColor here, so the array is replaced only when the line above
    // added a slot.
    this.Color_formats = (color_format.length < this.UseColor) ? new int[] { COLOR_RGB } : color_format;
    this.Depth_format = depth_format;
    this.ClearDepth = clearDepth;
    this.TargetW = width;
    this.TargetH = height;
    this.display = display;
    init();
    setViewport(this.TargetW, this.TargetH);
  }

  /**
   * Only stores the size; it takes effect at the next doRender() and does not resize the textures.
   */
  public void setViewport(int w, int h)
  {
    this.VPW = w;
    this.VPH = h;
  }

  @Override
  public void doRender()
  {
    // In picking or light-precompute mode an ordinary FBO does nothing here, so drawing stays on
    // whatever target is already bound.
    if (((this.display.isPickingMode()) || (this.display.isLightPrecomputeMode())) && (!this.isHighPriorityFBO))
    {
      return;
    }
    bind();
    GL11.glViewport(0, 0, this.VPW, this.VPH);

    if (this.ClearColor)
    {
      for (int i = 0; i < this.COLOR_ID.length; i++)
      {
        // Each slot is cleared alone with its own background by pointing the single draw buffer at
        // its attachment.
        GL11.glDrawBuffer(attachID[i]);
        GL11.glClearColor(this.Background[i][0], this.Background[i][1], this.Background[i][2], this.Background[i][3]);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
      }
    }
    // Binding again restores the multi-attachment draw table that the per-slot glDrawBuffer calls
    // replaced; without it, later drawing would reach only the last slot cleared.
    bind();

    if (this.ClearDepth)
    {
      GL11.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
    }
  }

  /**
   * Clears like doRender() but without the mode check, the first bind or the viewport, so the loop
   * below acts on whatever framebuffer is currently bound; call it after bind().
   */
  public void clearBuffers()
  {
    if (this.ClearColor)
    {
      for (int i = 0; i < this.COLOR_ID.length; i++)
      {
        GL11.glDrawBuffer(attachID[i]);
        GL11.glClearColor(this.Background[i][0], this.Background[i][1], this.Background[i][2], this.Background[i][3]);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
      }
    }
    bind();

    if (this.ClearDepth)
    {
      GL11.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
    }
  }

  public void bind()
  {
    if (((this.display.isPickingMode()) || (this.display.isLightPrecomputeMode())) && (!this.isHighPriorityFBO))
    {
      return;
    }
    GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, this.FBO_ID);

    // The attachments are redone on every bind, which lets a sub-FBO and its parent each attach
    // the same texture to their own framebuffer.
    for (int i = 0; i < this.UseColor; i++)
    {
      GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, attachID[i], GL31.GL_TEXTURE_RECTANGLE, this.COLOR_ID[i], 0);
    }
    if (this.UseDepth)
    {
      GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL31.GL_TEXTURE_RECTANGLE, this.DEPTH_ID, 0);
    }

    // Uses the draw table built in init() or in the sub-FBO constructor.
    if (this.UseColor >= 1)
    {
      GL20.glDrawBuffers(this.DrawBufferTable);
    }
    else
    {
      GL11.glDrawBuffer(attachID[0]);
    }
    bindedFBO = this;
  }
  /**
   * Shared one-int scratch buffer for glGen* results; each use rewinds it first so the new id
   * lands at index 0, where get() reads it back.
   */
  static IntBuffer bf1 = EGL_NondirectBufferWrapper.wrapDirect(EGL_BufferManager.allocateIntBuffer(1));
  /**
   * Texture wrappers over COLOR_ID, one per slot; a sub-FBO holds its parent's wrapper.
   */
  EGL_Texture[] colorTexture;
  /**
   * Wrapper over DEPTH_ID, set only when init() creates the depth texture.
   */
  EGL_Texture depthTexture;

  public void init()
  {
    boolean debug_info = false;
    if (this.FBO_ID < 0)
    {
      bf1.rewind();
      GL30.glGenFramebuffers(bf1);

      this.FBO_ID = bf1.get();
      EGL_Log.Log("FBO generated id : " + this.FBO_ID);
    }
    // These arrays are rebuilt on each call, so calling init() again also resets Background to
    // zero and loses earlier setClearColor values.
    this.COLOR_ID = new int[this.UseColor];
    this.Background = new float[this.UseColor][4];
    this.colorTexture = new EGL_Texture[this.UseColor];
    if (this.UseColor >= 1)
    {
      // The draw table lists attachments in slot order, e.g. 2 slots give {ATTACHMENT0,
      // ATTACHMENT1}.
      this.DrawBufferTable = EGL_BufferManager.allocateIntBuffer(this.UseColor);
      for (int i = 0; i < this.UseColor; i++)
      {
        this.DrawBufferTable.put(attachID[i]);
      }
      this.DrawBufferTable.rewind();
    }

    for (int i = 0; i < this.UseColor; i++)
    {
      bf1.rewind();
      GL11.glGenTextures(bf1);

      this.COLOR_ID[i] = bf1.get();
      this.Background[i][0] = 0.0F;
      this.Background[i][1] = 0.0F;
      this.Background[i][2] = 0.0F;
      this.Background[i][3] = 0.0F;
      EGL_Log.Log("FBO Color generated id : " + this.COLOR_ID[i]);
      GL11.glBindTexture(GL31.GL_TEXTURE_RECTANGLE, this.COLOR_ID[i]);
      // GL_RGBA and GL_FLOAT describe only the null source data. Storage uses
      // Color_formats[i] at TargetW×TargetH texels; contents are undefined until cleared.
      GL11.glTexImage2D(GL31.GL_TEXTURE_RECTANGLE, 0, this.Color_formats[i], this.TargetW, this.TargetH, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer)null);
      EGL_Log.Log("FBO Color id : " + this.COLOR_ID[i] + " was succefully defined as a rectangular (GL31) texture");
      this.colorTexture[i] = new EGL_Texture(this.display, GL31.GL_TEXTURE_RECTANGLE, this.COLOR_ID[i]);
      debug_info = true;
    }

    // A depth texture is made only when none exists yet; its storage uses Depth_format, while
    // GL_DEPTH_COMPONENT and unsigned bytes describe only the null source data.
    if ((this.DEPTH_ID < 0) && (this.UseDepth))
    {
      bf1.rewind();
      GL11.glGenTextures(bf1);

      this.DEPTH_ID = bf1.get();
      EGL_Log.Log("FBO depth generated id : " + this.DEPTH_ID);
      GL11.glBindTexture(GL31.GL_TEXTURE_RECTANGLE, this.DEPTH_ID);
      GL11.glTexImage2D(GL31.GL_TEXTURE_RECTANGLE, 0, this.Depth_format, this.TargetW, this.TargetH, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_UNSIGNED_BYTE, (IntBuffer)null);
      EGL_Log.Log("FBO depth id : " + this.DEPTH_ID + " was succefully defined as a rectangular (GL31) texture");
      this.depthTexture = new EGL_Texture(this.display, GL31.GL_TEXTURE_RECTANGLE, this.DEPTH_ID);
      debug_info = true;
    }

    // The framebuffer is bound directly rather than through bind(), so the mode check cannot skip
    // attachment during setup.
    GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, this.FBO_ID);
    if (EGL_ShaderManager.glError())
    {
      System.out.println("Early FBO binding...");
    }

    for (int i = 0; i < this.UseColor; i++)
    {
      GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, attachID[i], GL31.GL_TEXTURE_RECTANGLE, this.COLOR_ID[i], 0);
    }
    // The status is read twice, first to report an incomplete attachment and then any other
    // incomplete state; debug_info is true only when this call made a texture, so success is
    // logged only then.
    if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) == GL30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT)
    {
      System.err.println("Error while Binding FBO color texture");

      if (EGL_ShaderManager.glError())
      {
        System.out.println("FBO error message : ");
      }
    }
    else if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE)
    {
      System.err.println("Error while creating FBO");
    } else if (debug_info)
    {
      EGL_Log.Log("FBO color binding succesfull");
    }

    if (this.DEPTH_ID < 0)
    {
      if (this.UseDepth)
      {
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL31.GL_TEXTURE_RECTANGLE, this.DEPTH_ID, 0);

        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) == GL30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT)
        {
          System.err.println("Error while Binding FBO depth texture");
          EGL_Log.Log("Error while Binding FBO depth texture");
        } else if (debug_info)
        {
          EGL_Log.Log("FBO depth binding succesfull");
        }
      }

    }

    // bind() sets the draw table for the first clear; bindedFBO still names this instance after
    // the framebuffer is unbound below.
    bind();
    if (this.ClearColor)
    {
      for (int i = 0; i < this.COLOR_ID.length; i++)
      {
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
      }

    }

    if (this.ClearDepth)
    {
      GL11.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
    }

    GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
  }

  /**
   * Maps 0-255 channels to 0-1, e.g. red 128 gives about 0.502, and forces alpha to 0; an index at
   * or past the slot count is ignored, and a negative one throws.
   */
  public void setClearColor(int index, Color c)
  {
    if (index < this.Background.length)
    {
      this.Background[index][0] = (c.getRed() / 255.0F);
      this.Background[index][1] = (c.getGreen() / 255.0F);
      this.Background[index][2] = (c.getBlue() / 255.0F);
      this.Background[index][3] = 0.0F;
    }
  }

  /**
   * Same bounds rule as above; alpha is set to 0.
   */
  public void setClearColor(int index, float r, float g, float b)
  {
    if (index < this.Background.length)
    {
      this.Background[index][0] = r;
      this.Background[index][1] = g;
      this.Background[index][2] = b;
      this.Background[index][3] = 0.0F;
    }
  }

  /**
   * The only overload that sets alpha.
   */
  public void setClearColor(int index, float r, float g, float b, float a)
  {
    if (index < this.Background.length)
    {
      this.Background[index][0] = r;
      this.Background[index][1] = g;
      this.Background[index][2] = b;
      this.Background[index][3] = a;
    }
  }

  public EGL_Texture getColorTexture()
  {
    return getColorTexture(0);
  }

  /**
   * Logs and returns null for an index past the last slot; a depth-only FBO has no slots, so even
   * index 0 gives null.
   */
  public EGL_Texture getColorTexture(int i)
  {
    if (i >= this.colorTexture.length)
    {
      EGL_Log.Log("NULL COLOR TEXTURE !!");
      return null;
    }
    return this.colorTexture[i];
  }

  /**
   * Null for FBOs without depth and for every sub-FBO, because neither sets depthTexture.
   */
  public EGL_Texture getDepthTexture()
  {
    if (this.depthTexture == null)
    {
      EGL_Log.Log("NULL DEPTH TEXTURE !!");
    }
    return this.depthTexture;
  }

  /**
   * Builds an FBO of the same size and formats with its own framebuffer and textures and an empty
   * name; clear colors and isHighPriorityFBO are not carried over.
   */
  public static EGL_FBO newFBO(EGL_FBO source)
  {
    return newFBO(source.display, "", source.TargetW, source.TargetH, source.Color_formats, source.Depth_format, source.ClearColor, source.UseDepth, source.ClearDepth);
  }

  public EGL_Display getDisplay()
  {
    return this.display;
  }

  /**
   * Replaces the storage of slot 0 with buf read as RGBA floats, so buf needs 4 × TargetW ×
   * TargetH values (1,048,576 for 512×512); afterwards EGL_FBRendering's default target is bound
   * again.
   */
  public void setPixels(FloatBuffer buf)
  {
    bind();
    GL11.glBindTexture(GL31.GL_TEXTURE_RECTANGLE, this.COLOR_ID[0]);
    GL11.glTexImage2D(GL31.GL_TEXTURE_RECTANGLE, 0, this.Color_formats[0], this.TargetW, this.TargetH, 0, GL11.GL_RGBA, GL11.GL_FLOAT, buf);
    EGL_FBRendering.useDefaultRendering();
  }

  public boolean binded()
  {
    if (this == bindedFBO)
    {
      return true;
    }
    return false;
  }

  /**
   * Binds the screen at once and clears EGL_FBRendering's default FBO, so later
   * useDefaultRendering() calls also go to the screen.
   */
  public void unbind()
  {
    EGL_FBRendering.setScreenAsDefaultRendering(true);
    bindedFBO = null;
  }

  /**
   * Target size as a float; setViewport() does not change it.
   */
  public float getPixelHeight()
  {
    return this.TargetH;
  }

  public float getPixelWidth()
  {
    return this.TargetW;
  }

  public EGL_Display getCanvas()
  {
    return this.display;
  }

  public static EGL_FBO getBindedFBO()
  {
    return bindedFBO;
  }

  public static void setBindedFBO(EGL_FBO fbo)
  {
    bindedFBO = fbo;
  }
}
