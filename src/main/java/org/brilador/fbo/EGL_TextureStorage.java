/*
 * Copies a region of the currently bound read framebuffer into a 2D texture each time it renders,
 * and can then clear color, depth and stencil so later drawing starts fresh. All constructors lead
 * to one that sets the capture rectangle to captureW by captureH at the origin and creates the
 * empty texture. setCaptureArea and resetCaptureArea move or restore that rectangle between
 * captures.
 */
package org.brilador.fbo;

import org.brilador.EGL_Log;
import org.brilador.libs.EGL_Display;
import org.brilador.scene.EGL_Item;
import org.brilador.textureManager.EGL_Texture;
import org.brilador.textureManager.EGL_TextureLoader;
import org.lwjgl.opengl.GL11;

public class EGL_TextureStorage extends EGL_Item
{
  int X;
  int Y;
  int W;
  int H;
  /**
   * Original capture size, restored by resetCaptureArea().
   */
  int fullW;
  int fullH;
  int texW;
  int texH;
  float r = 0.0F; float g = 0.0F; float b = 0.0F;
  EGL_Display display;
  EGL_Texture ColorFrame;

  public EGL_TextureStorage(EGL_Display display, String name, int W, int H)
  {
    this(display, name, W, H, W, H, false, 0.0F, 0.0F, 0.0F);
  }

  public EGL_TextureStorage(EGL_Display display, String name, int W, int H, boolean clear) {
    this(display, name, W, H, W, H, clear, 0.0F, 0.0F, 0.0F);
  }

  public EGL_TextureStorage(EGL_Display display, String name, int W, int H, boolean clear, int R, int G, int B) {
    this(display, name, W, H, W, H, clear, R, G, B);
  }

  public EGL_TextureStorage(EGL_Display display, String name, int captureW, int captureH, int textureW, int textureH) {
    this(display, name, captureW, captureH, textureW, textureH, false, 0.0F, 0.0F, 0.0F);
  }

  public EGL_TextureStorage(EGL_Display display, String name, int captureW, int captureH, int textureW, int textureH, boolean clear) {
    this(display, name, captureW, captureH, textureW, textureH, clear, 0.0F, 0.0F, 0.0F);
  }

  public EGL_TextureStorage(EGL_Display display, String name, int captureW, int captureH, int textureW, int textureH, boolean clear, float R, float G, float B) {
    super(name);
    this.display = display;
    this.r = R;
    this.g = G;
    this.b = B;
    this.X = 0;
    this.Y = 0;
    this.W = captureW;
    this.H = captureH;
    this.fullW = this.W;
    this.fullH = this.H;
    this.texW = EGL_TextureLoader.get2Fold(textureW);
    this.texH = EGL_TextureLoader.get2Fold(textureH);
    this.ColorFrame = EGL_TextureLoader.createEmptyTexture2D(display);
    EGL_Log.Log("Texture generated for FrameCapture : size : " + this.texW + "  " + this.texH);
    this.clearScreen = clear;
  }
  /**
   * The constructor assigns clearScreen after this initializer has run, so this default never
   * survives construction; the shorter constructors pass false.
   */
  boolean clearScreen = true;

  @Override
  public void doRender()
  {
    capture();
  }

  public void setCaptureArea(int x, int y, int w, int h)
  {
    this.X = x;
    this.Y = y;
    this.W = w;
    this.H = h;
  }

  public void resetCaptureArea()
  {
    this.X = 0;
    this.Y = 0;
    this.W = this.fullW;
    this.H = this.fullH;
  }

  public void capture()
  {
    GL11.glEnable(GL11.GL_TEXTURE_2D);

    GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.ColorFrame.textureID);
    // Reallocates the texture as W×H GL_RGB on every call, copying from window position (X, Y) at
    // the lower-left corner, so a smaller area set by setCaptureArea also shrinks the texture.
    GL11.glCopyTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB, this.X, this.Y, this.W, this.H, 0);
    if (this.clearScreen)
    {
      GL11.glClearColor(this.r, this.g, this.b, 1.0F);
      // The depth bit is cleared by the next call.
      GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
      GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
    }
  }

  public EGL_Texture getColorTexture() {
    return this.ColorFrame;
  }
}
