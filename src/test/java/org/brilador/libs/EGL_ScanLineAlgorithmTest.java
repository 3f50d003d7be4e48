/*
 * Checks that EGL_ScanLineAlgorithm.scanline fills a triangle, given in 0 to 1 coordinates, on a
 * 100 by 100 image and nothing outside it. It also checks that main writes a 1024-pixel-wide image
 * to the path in its first argument.
 */
package org.brilador.libs;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EGL_ScanLineAlgorithmTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fillsTheInsideOfTheTriangleOnly()
	{
		BufferedImage bi = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		// The vertices are (0.1, 0.1), (0.9, 0.1) and (0.1, 0.9), each with value 200. That value
		// shows as 0xC8 in every channel.
		EGL_ScanLineAlgorithm.scanline(bi, 100, 0.1, 0.1, 200, 0.9, 0.1, 200, 0.1, 0.9, 200);
		// (30, 30) is at 0.3 + 0.3, inside x + y <= 1. (80, 80) is beyond that edge, and (5, 5) is
		// left of 0.1.
		assertEquals(0xC8C8C8, bi.getRGB(30, 30) & 0xFFFFFF);
		assertEquals(0, bi.getRGB(80, 80) & 0xFFFFFF);
		assertEquals(0, bi.getRGB(5, 5) & 0xFFFFFF);
	}

	@Test
	public void mainWritesTheTriangleToTheGivenFile() throws Exception
	{
		File out = new File(tmp.getRoot(), "triangle.png");
		EGL_ScanLineAlgorithm.main(new String[] {out.getPath()});
		BufferedImage bi = ImageIO.read(out);
		assertEquals(1024, bi.getWidth());
		// the random triangles main draws share no inner point: count the lit pixels
		int lit = 0;
		for (int y = 0; y < 1024; y++)
			for (int x = 0; x < 1024; x++)
				if ((bi.getRGB(x, y) & 0xFFFFFF) != 0)
					lit++;
		// More than 1000 lit pixels out of 1024 by 1024.
		assertTrue(lit > 1000);
	}
}
