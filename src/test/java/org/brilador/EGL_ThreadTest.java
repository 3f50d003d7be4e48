/*
 * Checks that a texture made inside an EGL_Thread's runGL can then be given to a scene quad on the
 * canvas's GL thread and drawn. The quad has black ambient and diffuse with white emission, so the
 * centre pixel is expected to show the texture's magenta.
 */
package org.brilador;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.brilador.libs.GLTestCanvas;
import org.brilador.scene.EGL_Material;
import org.brilador.scene.EGL_Shape;
import org.brilador.textureManager.EGL_Texture;
import org.brilador.textureManager.EGL_TextureLoader;
import org.junit.Test;
import org.lwjgl.opengl.GL11;

public class EGL_ThreadTest {

	@Test
	public void aTextureMadeInRunGLIsUsableByTheCanvas() throws Exception {
		EGL_Shape[] quad = new EGL_Shape[1];
		GLTestCanvas c = new GLTestCanvas(16, 16, cv -> {
			cv.getCamera().setFrustum(-0.5f, 0.5f, -0.5f, 0.5f, 1, 10);
			cv.getCamera().matrice[14] = 2;
			cv.scene.addChild(quad[0] = new GLTestCanvas.Quad(cv, null, 2)
					.setMaterial(new EGL_Material().setAmbient(0, 0, 0, 1).setDiffuse(0, 0, 0, 1).setEmission(1, 1, 1, 1)));
		});
		try {
			c.open().waitFrames(2);
			EGL_Texture[] texture = new EGL_Texture[1];
			EGL_Thread thread = new EGL_Thread(c) {
				@Override
				public void runGL() {
					texture[0] = EGL_TextureLoader.generateColorTexture(c, 4, 4, Color.magenta);
					// glFinish makes the upload complete before runGL returns, so the texture
					// exists once the canvas uses it after join.
					GL11.glFinish();
				}
			};
			thread.start();
			// join waits at most TIMEOUT_MS; if runGL is still running, texture[0] may be null and
			// the pixel assertion fails.
			thread.join(GLTestCanvas.TIMEOUT_MS);
			c.onGL(() -> quad[0].setTexture(texture[0]));
			assertEquals(0xFF00FF, c.pixel(8, 8));
		} finally {
			c.close();
		}
	}
}
