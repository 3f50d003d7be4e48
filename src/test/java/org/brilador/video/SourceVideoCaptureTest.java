package org.brilador.video;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SourceVideoCaptureTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final Color[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

	@Test
	public void framesArriveInOrderLoopAndStopOnClose() throws Exception {
		File f = VideoFiles.mp4(tmp.newFile("v.mp4"), 64, 48, COLORS);
		SourceVideoCapture vc = new SourceVideoCapture(f.getPath());
		// each frame is held 30 ms, so the poll sees every one: 0 1 2 0 1 from wherever it starts
		assertInOrder(seen(vc, COLORS, 5), COLORS.length);

		vc.closeSource();
		assertTrue("decoding thread still running", VideoFiles.threadsEnd(SourceVideoCapture.class, 3000));
	}

	@Test
	public void bFramesArriveInPresentationOrder() throws Exception {
		// 6 shades of red, made with libx264's defaults (High profile, decode order 0 4 2 1 3 5):
		// ffmpeg -f lavfi -i "color=black:s=64x48:r=25,format=rgb24,geq=r='80+30*N':g='80':b='80'"
		//        -frames:v 6 -c:v libx264 -pix_fmt yuv420p bframes.mp4
		Color[] shades = new Color[6];
		for (int i = 0; i < shades.length; i++)
			shades[i] = new Color(80 + 30 * i, 80, 80);
		SourceVideoCapture vc = new SourceVideoCapture("src/test/resources/videos/bframes.mp4");
		assertInOrder(seen(vc, shades, 8), shades.length);
		vc.closeSource();
	}

	/** The colour index of each new 64x48 frame seen, up to n of them. */
	static List<Integer> seen(SourceVideoCapture vc, Color[] colors, int n) throws Exception {
		List<Integer> seen = new ArrayList<Integer>();
		BufferedImage last = null;
		long end = System.currentTimeMillis() + 10000;
		while (seen.size() < n && System.currentTimeMillis() < end) {
			BufferedImage im = vc.getBufferedImage();
			if (im != null && im != last) {
				last = im;
				assertEquals(64, im.getWidth());
				assertEquals(48, im.getHeight());
				assertEquals(BufferedImage.TYPE_3BYTE_BGR, im.getType());
				int i = 0;
				while (i < colors.length && !VideoFiles.near(im.getRGB(32, 24), colors[i], 24))
					i++;
				assertTrue("unknown colour " + Integer.toHexString(im.getRGB(32, 24)), i < colors.length);
				seen.add(i);
			}
			Thread.sleep(2);
		}
		assertEquals(n, seen.size());
		return seen;
	}

	/** Each index follows the one before it, looping over count. */
	static void assertInOrder(List<Integer> seen, int count) {
		for (int k = 1; k < seen.size(); k++)
			assertEquals(seen.toString(), (seen.get(k - 1) + 1) % count, (int) seen.get(k));
	}
}
