/*
 * Keeps one process-wide default render target and rebinds it on demand through the singleton
 * USE_FRAME_BUFFER. The target is either a chosen EGL_FBO with a viewport covering its whole size,
 * or the screen framebuffer with a chosen draw buffer and stored viewport bounds. Setting the
 * target with thenApply true binds it at once.
 */
package org.brilador.fbo;

import org.brilador.scene.EGL_Item;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class EGL_FBRendering extends EGL_Item
{
  private EGL_FBRendering(String name) {
    super(name);
  }

  static EGL_FBO defaulFBO = null;
  static int DefaultW = 512;
  static int DefaultH = 512;
  static int DefaultX = 0;
  static int DefaultY = 0;
  /**
   * Draw buffer used on the screen path; setType and setBuffer both set it.
   */
  int buffer_type = GL11.GL_BACK;

  public void doRender()
  {
    if (defaulFBO != null)
    {
      defaulFBO.bind();
      GL11.glViewport(0, 0, defaulFBO.TargetW, defaulFBO.TargetH);
    }
    else
    {
      GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
      // On the screen path, binded() then reports false for every FBO.
      EGL_FBO.setBindedFBO(null);
      GL11.glDrawBuffer(this.buffer_type);
      GL11.glViewport(DefaultX, DefaultY, DefaultW, DefaultH);
    }
  }

  public void setType(int buffer_type)
  {
    this.buffer_type = buffer_type;
  }
  public static EGL_FBRendering USE_FRAME_BUFFER = new EGL_FBRendering("BasicRendering");

  public static void setDefaultScreenBounds(int X, int Y, int W, int H)
  {
    DefaultX = X;
    DefaultY = Y;
    DefaultW = W;
    DefaultH = H;
  }

  public static void setDefaultRenderingFBO(EGL_FBO fbo, boolean thenApply)
  {
    defaulFBO = fbo;
    if (thenApply)
    {
      USE_FRAME_BUFFER.doRender();
    }
  }

  public static void setScreenAsDefaultRendering(boolean thenApply)
  {
    setDefaultRenderingFBO(null, thenApply);
  }

  public static void useDefaultRendering()
  {
    USE_FRAME_BUFFER.doRender();
  }

  public void setBuffer(int buftype)
  {
    this.buffer_type = buftype;
  }
}
