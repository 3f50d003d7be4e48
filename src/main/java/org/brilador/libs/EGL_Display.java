/*
 * Read-and-set view of a display's render state: the picking and light-precompute modes, a forced
 * shader that can override the normal one, the camera, the scene, the size, the light-view FBO and
 * its uniforms, and the background.
 */
package org.brilador.libs;

import java.awt.Color;

import org.brilador.fbo.EGL_FBO;
import org.brilador.scene.EGL_Camera;
import org.brilador.scene.EGL_Scene;
import org.brilador.shaders.EGL_Shader;
import org.brilador.shaders.uniform.EGL_Shader_Uniform;

public interface EGL_Display 
{
  /**
   * Picking kind identifiers, numbered 0 to 2.
   */
  final static int FLOAT_PICKING = 0;
  final static int INT_PICKING = 1;
  final static int TEXTURE_PICKING = 2;

  /**
   * Rendering stage identifiers, 0 for primary and 1 for secondary.
   */
  final static int PRIMARY_RENDERING = 0;
  final static int SECONDARY_RENDERING = 1;
  
  boolean isPickingMode();
  EGL_Shader getCurrentPickingShader();
  boolean isLightPrecomputeMode();

  boolean isForcedShader();
  EGL_Shader getForcedShader();

  EGL_Camera getCamera();

  public void nextFrameExit();
  public void setBackground(Color value);
  public void setSize(int width, int height);
  public EGL_Scene getScene();

  public boolean isATI();
  public int getWidth();
  public int getHeight();

  public int getRenderingState();

  public void setForcedShader(EGL_Shader forcedShader);

  public EGL_FBO getLightView_FBO();
  public EGL_Shader_Uniform getLightView_LightProjMatrixAttribute(String name);
  public boolean isLightMapPrecomputationEnabled();

  public void setCamera(EGL_Camera value);
}
