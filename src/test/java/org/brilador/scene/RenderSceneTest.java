package org.brilador.scene;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.brilador.libs.GLTestCanvas;
import org.junit.Test;

public class RenderSceneTest {

	static void near(int expected, int rgb) {
		for (int shift = 0; shift <= 16; shift += 8)
			assertEquals(String.format("%06x", rgb), expected >> shift & 0xFF, rgb >> shift & 0xFF, 2);
	}

	@Test
	public void defaultShaderShowsTheLitMaterialOverTheBackground() throws Exception {
		GLTestCanvas c = new GLTestCanvas(64, 64, cv -> {
			cv.setBackground(new Color(0, 0, 255));
			cv.getCamera().setFrustum(-0.5f, 0.5f, -0.5f, 0.5f, 1, 10);
			cv.getCamera().matrice[14] = 3;
			cv.scene.addChild(new GLTestCanvas.Quad(cv, null, 1).setMaterial(
					new EGL_Material().setAmbient(0, 0, 0, 1).setDiffuse(1, 0.5f, 0, 1).setSpecular(0, 0, 0, 1)));
			cv.scene.addChild(new EGL_Light("sun").setLocation(0, 0, 1).setVectoriel().setColor(0.5f, 0.5f, 0.5f));
		});
		try {
			c.open().waitFrames(2);
			near(0x804000, c.pixel(32, 32));
			near(0x0000FF, c.pixel(2, 2));
		} finally {
			c.close();
		}
	}
}
