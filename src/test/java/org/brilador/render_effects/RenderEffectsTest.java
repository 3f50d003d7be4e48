/*
 * Renders five emissive quads in a 64x64 orthographic view through GLTestCanvas and reads pixels
 * back to check additive blending, disabled depth testing and line fill mode. quad places each
 * shape by its translation and attaches the effect before adding it to the scene.
 */
package org.brilador.render_effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.libs.GLTestCanvas;
import org.brilador.scene.EGL_Camera;
import org.brilador.scene.EGL_Material;
import org.brilador.scene.EGL_Shape;
import org.junit.Test;
import org.lwjgl.opengl.GL11;

public class RenderEffectsTest {

	static EGL_Shape quad(GLTestCanvas cv, int rgb, float x, float y, float z, float size, EGL_RenderEffect effect) {
		EGL_Shape q = new GLTestCanvas.Quad(cv, null, size).setMaterial(new EGL_Material().setAmbient(0, 0, 0, 1)
				.setDiffuse(0, 0, 0, 1).setEmission(rgb >> 16 & 1, rgb >> 8 & 1, rgb & 1, 1));
		// Indices 12 to 14 of matrice hold the translation.
		q.matrice[12] = x;
		q.matrice[13] = y;
		q.matrice[14] = z;
		if (effect != null) q.addEffect(effect);
		cv.scene.addChild(q);
		return q;
	}

	/** Orthographic view of -1..1, 32 pixels a unit; larger z is nearer. */
	@Test
	public void blendingDepthTestAndFillModeEffectsChangeThePixels() throws Exception {
		GLTestCanvas c = new GLTestCanvas(64, 64, cv -> {
			cv.getCamera().mode = EGL_Camera.ORTHOGRAPHIC;
			cv.getCamera().setFrustum(-1, 1, -1, 1, 1, 10);
			cv.getCamera().matrice[14] = 2;
			quad(cv, 0xFF0000, -0.5f, 0.5f, 0, 0.6f, null);
			// The green quad is nearer at z 0.5 and adds onto the red behind it, giving 0xFFFF00
			// at (16, 16).
			quad(cv, 0x00FF00, -0.5f, 0.5f, 0.5f, 0.6f, new EGL_RE_AdditiveBlending(true));
			quad(cv, 0xFFFFFF, 0.5f, 0.5f, 0.5f, 0.6f, null);
			// The blue quad at z 0 still covers the nearer white one at (48, 16) because its depth
			// test is off.
			quad(cv, 0x0000FF, 0.5f, 0.5f, 0, 0.6f, EGL_RE_DepthTest.NO_DEPTH_TEST);
			quad(cv, 0xFFFFFF, 0, -0.5f, 0, 0.8f, EGL_RE_FillMode.LINE_MODE);
		});
		try {
			c.open().waitFrames(2);
			// At 32 pixels a unit from -1 on the left, x -0.5 maps to column 16; y 0.5 maps to row
			// 16 counted from the top.
			assertEquals(0xFFFF00, c.pixel(16, 16));
			assertEquals(0x0000FF, c.pixel(48, 16));
			ByteBuffer row = c.onGL(() -> {
				ByteBuffer b = EGL_BufferManager.allocateByteBuffer(64);
				// glReadPixels counts rows from the bottom, so 64 - 1 - 40 reads row 40 from the
				// top, at y -0.25, which crosses the outlined quad.
				GL11.glReadPixels(0, 64 - 1 - 40, 64, 1, GL11.GL_RED, GL11.GL_UNSIGNED_BYTE, b);
				return b;
			});
			int lit = 0;
			for (int x = 0; x < 64; x++) if (row.get(x) != 0) lit++;
			// In line mode only the edges are drawn, so the row has a few lit pixels, between 2
			// and 6, and not the whole span.
			assertTrue("wire crossings on the row: " + lit, lit >= 2 && lit <= 6);
		} finally {
			c.close();
		}
	}
}
