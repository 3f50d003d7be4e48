package org.brilador.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.brilador.fbo.EGL_FBO;
import org.brilador.scene.EGL_Camera;
import org.brilador.scene.EGL_Shape;
import org.junit.Test;

/**
 * 64x64, orthographic view of [-1, 1]: a pickable square (ID 66051) over the bottom left quarter,
 * pixels x 0..31 and y 32..63, and a square that is not pickable over the bottom right quarter.
 */
public class PickingTest {

	final LinkedBlockingQueue<float[]> picked = new LinkedBlockingQueue<float[]>();
	volatile int stateInPick = -1;

	float[] pick(GLTestCanvas c, int x, int y, int mode) throws Exception {
		// As a mouse listener would: on the AWT event thread, which paints too.
		EventQueue.invokeAndWait(() -> c.picking(x, y, null, mode));
		float[] r = picked.poll(GLTestCanvas.TIMEOUT_MS, TimeUnit.MILLISECONDS);
		if (r == null) throw new AssertionError("no call back");
		return r;
	}

	@Test
	public void eachModeCallsBackWhatIsUnderThePoint() throws Exception {
		GLTestCanvas c = new GLTestCanvas(64, 64, cv -> {
			EGL_Camera cam = cv.getCamera();
			cam.mode = EGL_Camera.ORTHOGRAPHIC;
			cam.setFrustum(-1, 1, -1, 1, 1, 10);
			EGL_Shape s = new GLTestCanvas.Quad(cv, null, 1);
			s.setPickingID(66051);
			s.matrice[12] = -0.5f;
			s.matrice[13] = -0.5f;
			cv.scene.addChild(s);
			s = new GLTestCanvas.Quad(cv, null, 1);
			s.matrice[12] = 0.5f;
			s.matrice[13] = -0.5f;
			cv.scene.addChild(s);
		}) {
			@Override
			public void processPostSelection(int id, int x, int y) { stateInPick = getRenderingState(); picked.add(new float[] { id }); }
			@Override
			public void processPostFloatSelection(float r, float g, float b, int x, int y) { picked.add(new float[] { r, g, b }); }
			@Override
			public void processPostTexCoordSelection(int id, int x, int y, float u, float v) { picked.add(new float[] { id, u, v }); }
		};
		try {
			c.open().waitFrames(2);
			// Texture coordinates first: the first pick of the canvas.
			assertArrayEquals(new float[] { 66051, 8.5f / 32, 23.5f / 32 }, pick(c, 8, 40, 2), 1e-4f);
			assertArrayEquals(new float[] { -1, -1, -1 }, pick(c, 8, 20, 2), 0);
			// y = 32 is the top row of the square, y = 31 the last row of the background.
			assertEquals(66051, pick(c, 8, 32, 1)[0], 0);
			assertEquals(0xFFFFFF, pick(c, 8, 31, 1)[0], 0);
			assertEquals(0xFFFFFF, pick(c, 40, 40, 1)[0], 0);
			assertArrayEquals(new float[] { 1 / 255f, 2 / 255f, 3 / 255f }, pick(c, 31, 63, 0), 1e-6f);
			assertArrayEquals(new float[] { -1, -1, -1 }, pick(c, 40, 40, 0), 0);

			// The picking FBO follows a resize, the former one freed: a pick in the new part of the canvas.
			EGL_FBO former = c.pickingFBO;
			EventQueue.invokeAndWait(() -> { c.frame.setSize(c.frame.getWidth() + 64, c.frame.getHeight() + 64); c.frame.validate(); });
			long end = System.currentTimeMillis() + GLTestCanvas.TIMEOUT_MS;
			while (c.getHeight() < 128 && System.currentTimeMillis() < end) Thread.sleep(10);
			c.waitFrames(2);
			assertArrayEquals(new float[] { 1 / 255f, 2 / 255f, 3 / 255f }, pick(c, 40, 120, 0), 1e-6f);
			assertTrue(former.getColorTexture().wasReleased());
			// A secondary pass for EGL_VideoTexture; the frame after it is rendered as usual.
			assertEquals(EGL_Display.SECONDARY_RENDERING, stateInPick);
			c.waitFrames(1);
			assertEquals(EGL_Display.PRIMARY_RENDERING, c.getRenderingState());
		} finally {
			c.close();
		}
	}
}
