/*
 * Runs VideoFrameExtractor on a generated ten-frame uncompressed AVI of distinct colours. It
 * checks that img_1 to img_10 are written as JPEGs in egl/test/vids, each near its frame's colour,
 * and that no img_11 exists. Standard output is captured to learn when image 10 is done.
 */
package org.brilador.video;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VideoFrameExtractorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void everyFrameIsWrittenFirstIncluded() throws Exception {
		Color[] colors = new Color[10];
		for (int i = 0; i < colors.length; i++)
			colors[i] = new Color(i * 25, 255 - i * 25, (i % 2) * 200);
		File avi = VideoFiles.avi(tmp.newFile("v.avi"), 32, 24, colors);
		File dir = new File("egl/test/vids");
		// Removes files left by earlier runs, img_11 included, so stale images can't decide the
		// result; dir.delete only succeeds once the directory is empty.
		for (int i = 1; i <= 11; i++)
			new File(dir, "img_" + i + ".jpg").delete();
		dir.delete();

		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Auto-flush makes printed lines visible to the polling loop at once.
		System.setOut(new PrintStream(console, true));
		try {
			new VideoFrameExtractor(avi.getAbsolutePath());
			long end = System.currentTimeMillis() + 20000;
			while (!console.toString().contains("Image 10extraite") && System.currentTimeMillis() < end)
				Thread.sleep(20);
		} finally {
			System.setOut(out);
		}
		assertTrue(console.toString(), console.toString().contains("Image 10extraite"));
		for (int i = 1; i <= 10; i++) {
			BufferedImage im = ImageIO.read(new File(dir, "img_" + i + ".jpg"));
			assertEquals(32, im.getWidth());
			assertTrue("img_" + i + " " + Integer.toHexString(im.getRGB(16, 12)),
					VideoFiles.near(im.getRGB(16, 12), colors[i - 1], 12));
		}
		assertFalse(new File(dir, "img_11.jpg").exists());
	}
}
