package org.brilador.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.nio.FloatBuffer;

import org.brilador.scene.EGL_Camera;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Mat4;
import org.junit.Test;
import org.lwjgl.opengl.GL11;

public class LightMapTest {

	@Test
	public void lightViewHoldsTheCastersDepthAndItsMatrix() throws Exception {
		EGL_Shader_Uniform_Mat4[] lightMatrix = new EGL_Shader_Uniform_Mat4[1];
		GLTestCanvas c = new GLTestCanvas(64, 64, cv -> {
			cv.setBackground(new Color(0, 0, 255));
			cv.enableLightMapPrecomputation(32, 32);
			// The light 3 in front of a unit square, seeing 3 wide at its distance; the main
			// camera looks from further away.
			EGL_Camera light = new EGL_Camera("light");
			light.setFrustum(-0.5f, 0.5f, -0.5f, 0.5f, 1, 10);
			light.matrice[14] = 3;
			cv.setLightView_Camera(light);
			cv.getCamera().setFrustum(-0.5f, 0.5f, -0.5f, 0.5f, 1, 10);
			cv.getCamera().matrice[14] = 6;
			cv.scene.addChild(new GLTestCanvas.Quad(cv, null, 1));
			// Casts no shadow: not in the light map, though in the light's view.
			GLTestCanvas.Quad other = new GLTestCanvas.Quad(cv, null, 1);
			other.setCastShadows(false);
			other.matrice[12] = 1;
			cv.scene.addChild(other);
			lightMatrix[0] = cv.getLightView_LightProjMatrixAttribute("LightViewProj");
		});
		try {
			c.open().waitFrames(2);
			float[] depth = c.onGL(() -> {
				FloatBuffer b = EGL_BufferManager.allocateFloatBuffer(32 * 32);
				GL11.glBindTexture(c.getLightView_FBO().getColorTexture().getTarget(), c.getLightView_FBO().getColorTexture().getTextureID());
				GL11.glGetTexImage(c.getLightView_FBO().getColorTexture().getTarget(), 0, GL11.GL_RED, GL11.GL_FLOAT, b);
				return new float[] { b.get(16 * 32 + 16), b.get(0), b.get(16 * 32 + 28) };
			});
			assertEquals(3, depth[0], 1e-4);
			assertEquals(1000, depth[1], 0);
			assertEquals(1000, depth[2], 0);

			// Frustum times the view from z = 3: n = 1, f = 10, half width 0.5.
			float[] m = lightMatrix[0].getValue();
			assertEquals(2, m[0], 1e-5);
			assertEquals(2, m[5], 1e-5);
			assertEquals(-11 / 9f, m[10], 1e-5);
			assertEquals(-1, m[11], 1e-5);
			assertEquals(13 / 9f, m[14], 1e-5);
			assertEquals(3, m[15], 1e-5);

			// The main pass still sees the square from its own camera: 1/6 of the width each side.
			assertEquals(0x0000FF, c.pixel(5, 32));
			assertNotEquals(0x0000FF, c.pixel(32, 32));
		} finally {
			c.close();
		}
	}
}
