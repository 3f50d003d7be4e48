/*
 * Fills a shaded triangle into a square BufferedImage by dense point sampling rather than exact
 * edge tests. Both scanline overloads walk from corner a along edges a-b and a-c together. At each
 * step they sweep the segment between the two edge points and interpolate the colour linearly
 * along both directions. Coordinates are unit-space values scaled by size and clamped into the
 * image. main draws one random grey triangle and saves it as PNG.
 */
package org.brilador.libs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * 
 *         Permet de faire du dessin algoritmiquement
 */
public class EGL_ScanLineAlgorithm {

	public static void scanline(BufferedImage bi, int size, double ax, double ay, int ac, double bx, double by, int bc, double cx, double cy, int cc) {

		// dy is the longer of edges a-b and a-c in pixels, so each outer step moves at most about
		// one pixel along either edge.
		double dy = Math.max(Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by)) * size, Math.sqrt((ax - cx) * (ax - cx) + (ay - cy) * (ay - cy)) * size);
		// The cross segment at step i has length (i/dy)·|bc|, which never exceeds |bc|, so
		// doubling it gives at least two samples per pixel.
		double dx = Math.sqrt((bx - cx) * (bx - cx) + (by - cy) * (by - cy)) * size * 2;

		for (double i = 0; i < dy; i++) {
			double ab_x = ax + (i / dy) * (bx - ax);
			double ab_y = ay + (i / dy) * (by - ay);

			double ac_x = ax + (i / dy) * (cx - ax);
			double ac_y = ay + (i / dy) * (cy - ay);

			// Parameter ac is corner a's grey level, not an edge, so this blends a's colour toward
			// b's as i grows.
			double ab_c = ac * (1 - i / dy) + bc * (i / dy);
			double ac_c = ac * (1 - i / dy) + cc * (i / dy);

			for (double j = 0; j < dx; j++) {
				// Clamping keeps setRGB in bounds: with size 1024, a coordinate of 1.0 maps to
				// 1024 and is clamped to 1023.
				int x_f = Math.max(0, Math.min(size - 1, (int) ((ab_x + (j / dx) * (ac_x - ab_x)) * size)));
				int y_f = Math.max(0, Math.min(size - 1, (int) ((ab_y + (j / dx) * (ac_y - ab_y)) * size)));

				int c_f = (int) (ab_c * (1 - j / dx) + ac_c * (j / dx));

				// The same grey byte goes into red, green and blue, so c_f must stay within
				// 0..255.
				bi.setRGB(x_f, y_f, c_f << 16 | c_f << 8 | c_f);
			}
		}
	}

	public static void scanline(BufferedImage bi, int size, double ax, double ay, float[] ac, double bx, double by, float[] bc, double cx, double cy, float[] cc) {

		double dy = Math.max(Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by)) * size, Math.sqrt((ax - cx) * (ax - cx) + (ay - cy) * (ay - cy)) * size);
		double dx = Math.sqrt((bx - cx) * (bx - cx) + (by - cy) * (by - cy)) * size * 2;

		for (double i = 0; i < dy; i++) {
			double ab_x = ax + (i / dy) * (bx - ax);
			double ab_y = ay + (i / dy) * (by - ay);

			double ac_x = ax + (i / dy) * (cx - ax);
			double ac_y = ay + (i / dy) * (cy - ay);

			double ab_c_red = ac[0] * (1 - i / dy) + bc[0] * (i / dy);
			double ab_c_gre = ac[1] * (1 - i / dy) + bc[1] * (i / dy);
			double ab_c_blu = ac[2] * (1 - i / dy) + bc[2] * (i / dy);

			double ac_c_red = ac[0] * (1 - i / dy) + cc[0] * (i / dy);
			double ac_c_gre = ac[1] * (1 - i / dy) + cc[1] * (i / dy);
			double ac_c_blu = ac[2] * (1 - i / dy) + cc[2] * (i / dy);

			for (double j = 0; j < dx; j++) {
				int x_f = Math.max(0, Math.min(size - 1, (int) ((ab_x + (j / dx) * (ac_x - ab_x)) * size)));
				int y_f = Math.max(0, Math.min(size - 1, (int) ((ab_y + (j / dx) * (ac_y - ab_y)) * size)));

				int c_f_red = (int) (ab_c_red * (1 - j / dx) + ac_c_red * (j / dx));
				int c_f_gre = (int) (ab_c_gre * (1 - j / dx) + ac_c_gre * (j / dx));
				int c_f_blu = (int) (ab_c_blu * (1 - j / dx) + ac_c_blu * (j / dx));

				// Each float component is truncated and shifted without scaling, so channels are
				// taken as 0..255 values.
				bi.setRGB(x_f, y_f, c_f_red << 16 | c_f_gre << 8 | c_f_blu);
			}
		}
	}

	public static void main(String[] args) {

		int size = 1024;
		BufferedImage bi = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);

		Random r = new Random(System.currentTimeMillis());

		// Corner a lies in the top-left 0.3 square, b top-right, c bottom-right; greys range
		// 55..254.
		scanline(bi, size, r.nextFloat() * 0.3f, r.nextFloat() * 0.3f, r.nextInt(200) + 55, r.nextFloat() * 0.3f + 0.6f, r.nextFloat() * 0.3f,
				r.nextInt(200) + 55, r.nextFloat() * 0.3f + 0.6f, r.nextFloat() * 0.3f + 0.6f, r.nextInt(200) + 55);

		try {
			ImageIO.write(bi, "PNG", new File(args.length > 0 ? args[0] : "c:/users/user/Desktop/triangle.png"));

		} catch (IOException e) {
			System.err.println("IMAGE NOT WRITEN " + e.getMessage());
		}
	}
}
