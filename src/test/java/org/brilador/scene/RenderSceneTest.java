/*
 * Renders default-shader quads lit by EGL_Light through GLTestCanvas and compares pixels with
 * expected colours, within 2 per channel. The second test then frees one shape and a duplicate of
 * another shape's shader, and checks that the remaining shapes keep their materials and that a
 * material change shows at once.
 */
package org.brilador.scene;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.brilador.libs.GLTestCanvas;
import org.brilador.textureManager.EGL_TextureLoader;
import org.junit.Test;

public class RenderSceneTest {

	static void near(int expected, int rgb) {
		// Shifts of 0, 8 and 16 check the blue, green and red bytes one at a time, each within 2
		// of the expected value.
		for (int shift = 0; shift <= 16; shift += 8)
			assertEquals(String.format("%06x", rgb), expected >> shift & 0xFF, rgb >> shift & 0xFF, 2);
	}

	static EGL_Material diffuse(float r, float g, float b) {
		// Ambient and specular are black, so the pixel is diffuse times light alone.
		return new EGL_Material().setAmbient(0, 0, 0, 1).setSpecular(0, 0, 0, 1).setDiffuse(r, g, b, 1);
	}

	@Test
	public void defaultShaderShowsTheLitMaterialOverTheBackground() throws Exception {
		GLTestCanvas c = new GLTestCanvas(64, 64, cv -> {
			cv.setBackground(new Color(0, 0, 255));
			cv.getCamera().setFrustum(-0.5f, 0.5f, -0.5f, 0.5f, 1, 10);
			cv.getCamera().matrice[14] = 3;
			cv.scene.addChild(new GLTestCanvas.Quad(cv, null, 1).setMaterial(diffuse(1, 0.5f, 0)));
			cv.scene.addChild(new EGL_Light("sun").setLocation(0, 0, 1).setVectoriel().setColor(0.5f, 0.5f, 0.5f));
		});
		try {
			c.open().waitFrames(2);
			// A light of 0.5 grey times diffuse (1, 0.5, 0) gives (0.5, 0.25, 0), which is 0x80,
			// 0x40 and 0 in bytes.
			near(0x804000, c.pixel(32, 32));
			// Pixel (2, 2) lies outside the quad, so it shows the blue background.
			near(0x0000FF, c.pixel(2, 2));
		} finally {
			c.close();
		}
	}

	/**
	 * Four default-shader quads in a row (orthographic view, 32 pixels a unit): red, green in
	 * MainRoot, one seen from the back, one with a normal map turning its normal to +x. A white
	 * light comes along +z, a red one along +x. Then one is freed, and a copy of another's shader.
	 */
	@Test
	public void eachShapeKeepsItsMaterialAndOutlivesAnotherOneFreed() throws Exception {
		EGL_Shape[] q = new EGL_Shape[4];
		GLTestCanvas c = new GLTestCanvas(128, 32, cv -> {
			cv.getCamera().mode = EGL_Camera.ORTHOGRAPHIC;
			// -2 to 2 across 128 pixels gives 32 a unit, so quad i, centred at -1.5 + i, lands at
			// column 16 + 32 * i.
			cv.getCamera().setFrustum(-2, 2, -0.5f, 0.5f, 1, 10);
			cv.getCamera().matrice[14] = 2;
			for (int i = 0; i < 4; i++) {
				q[i] = new GLTestCanvas.Quad(cv, null, 0.8f);
				q[i].matrice[12] = -1.5f + i;
			}
			q[0].setMaterial(diffuse(1, 0, 0));
			q[1].setMaterial(diffuse(0, 1, 0));
			q[2].setMaterial(diffuse(0, 0, 0).setBackDiffuse(0, 0, 1, 1));
			// Negating matrice 0 and 10 turns the quad half round about y, so the camera sees its
			// back, and the blue back diffuse applies.
			q[2].matrice[0] = q[2].matrice[10] = -1;
			q[3].setMaterial(diffuse(1, 1, 1)).setNormapMap(EGL_TextureLoader.generateColorTexture(cv, 4, 4, new Color(255, 128, 128)));
			cv.scene.addChild(q[0]);
			// Only q[1] is added under MainRoot instead of the scene.
			cv.scene.MainRoot.addChild(q[1]);
			cv.scene.addChild(q[2]);
			cv.scene.addChild(q[3]);
			cv.scene.addChild(new EGL_Light("front").setLocation(0, 0, 1).setVectoriel());
			cv.scene.addChild(new EGL_Light("side").setLocation(1, 0, 0).setVectoriel().setColor(1, 0, 0));
		});
		try {
			c.open().waitFrames(2);
			near(0xFF0000, c.pixel(16, 16));
			near(0x00FF00, c.pixel(48, 16));
			near(0x0000FF, c.pixel(80, 16));
			// The white quad's normal points along +x, so only the red side light reaches it.
			near(0xFF0000, c.pixel(112, 16));
			c.onGL(() -> {
				c.scene.removeChild(q[0]);
				q[0].free();
				// Freeing a duplicate must leave q[1]'s own shader working, which the green at
				// column 48 checks.
				q[1].getShader().duplicate().free();
				q[2].getMaterial().setBackDiffuse(1, 1, 0, 1);
				return null;
			});
			// With q[0] removed, column 16 shows the background, black in this test.
			near(0x000000, c.pixel(16, 16));
			near(0x00FF00, c.pixel(48, 16));
			// The new back diffuse, (1, 1, 0), shows on the next frame as yellow.
			near(0xFFFF00, c.pixel(80, 16));
		} finally {
			c.close();
		}
	}
}
