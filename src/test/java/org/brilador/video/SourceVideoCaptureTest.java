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
		// the colour index of each new frame seen, until the file has looped once
		List<Integer> seen = new ArrayList<Integer>();
		BufferedImage last = null;
		long end = System.currentTimeMillis() + 10000;
		while (seen.size() < 5 && System.currentTimeMillis() < end) {
			BufferedImage im = vc.getBufferedImage();
			if (im != null && im != last) {
				last = im;
				assertEquals(64, im.getWidth());
				assertEquals(48, im.getHeight());
				assertEquals(BufferedImage.TYPE_3BYTE_BGR, im.getType());
				int i = 0;
				while (i < COLORS.length && !VideoFiles.near(im.getRGB(32, 24), COLORS[i], 24))
					i++;
				assertTrue("unknown colour " + Integer.toHexString(im.getRGB(32, 24)), i < COLORS.length);
				seen.add(i);
			}
			Thread.sleep(2);
		}
		// each frame is held 30 ms, so the poll sees every one: 0 1 2 0 1 from wherever it starts
		assertEquals(5, seen.size());
		for (int k = 1; k < seen.size(); k++)
			assertEquals(seen.toString(), (seen.get(k - 1) + 1) % 3, (int) seen.get(k));

		vc.closeSource();
		assertTrue("decoding thread still running", VideoFiles.threadsEnd(SourceVideoCapture.class, 3000));
	}
}
