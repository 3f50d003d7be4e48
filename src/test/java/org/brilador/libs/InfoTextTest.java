package org.brilador.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.lwjgl.opengl.GL11;

/**
 * The overlay over a blue background: only text is white (the info strip's own background is at
 * most half opaque).
 */
public class InfoTextTest {

	static final int W = 512, H = 512;

	/** Bands of consecutive rows, counted from the top, between y0 and y1 that hold white pixels. */
	static int whiteBands(GLTestCanvas c, int y0, int y1) throws Exception {
		ByteBuffer b = c.onGL(() -> {
			ByteBuffer p = EGL_BufferManager.allocateByteBuffer(W * H * 3);
			GL11.glReadPixels(0, 0, W, H, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, p);
			return p;
		});
		int bands = 0;
		boolean inBand = false;
		for (int y = y0; y < y1; y++) {
			boolean white = false;
			for (int x = 0; x < W && !white; x++) {
				int i = ((H - 1 - y) * W + x) * 3;
				white = (b.get(i) & 0xFF) > 200 && (b.get(i + 1) & 0xFF) > 200;
			}
			if (white && !inBand) bands++;
			inBand = white;
		}
		return bands;
	}

	/** Waits (at most 5 s) until the region shows the given number of bands. */
	static void waitBands(GLTestCanvas c, int y0, int y1, int bands) throws Exception {
		long start = System.currentTimeMillis();
		while (whiteBands(c, y0, y1) != bands)
			if (System.currentTimeMillis() - start > 5000) throw new AssertionError(bands + " bands expected in rows " + y0 + ".." + y1);
	}

	@Test
	public void infoTextAndSubtitlesShowThenFadeOut() throws Exception {
		GLTestCanvas c = new GLTestCanvas(W, H, cv -> cv.setBackground(new Color(0, 0, 255)));
		try {
			c.open().waitFrames(2);
			assertEquals(0, whiteBands(c, 0, H));

			// Two lines in the strip at the top left, shown for 0.5 s, then fading out for 1 s.
			long start = System.currentTimeMillis();
			c.setInfoText("two\nlines", 500);
			waitBands(c, 0, 64, 2);
			assertEquals(0, whiteBands(c, 64, H));
			waitBands(c, 0, H, 0);
			assertTrue(System.currentTimeMillis() - start >= 500);

			// Too wide for the image: split into two lines at the bottom, fading out over 2 s (time for a loaded machine to see it).
			c.setSubTitleText("the old black cat hid behind the wooden wall when the rain started", 2000);
			waitBands(c, H / 2, H, 2);
			assertEquals(0, whiteBands(c, 0, H / 2));
			waitBands(c, 0, H, 0);

			// A word wider than the image alone can't be split: it keeps its own line.
			c.setSubTitleText("Abracadabra".repeat(8) + " hold", 2000);
			waitBands(c, H / 2, H, 2);
			waitBands(c, 0, H, 0);
		} finally {
			c.close();
		}
	}
}
