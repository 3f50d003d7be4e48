package org.brilador.video;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jcodec.api.awt.AWTSequenceEncoder;

/** Small test videos: one plain-coloured frame per colour given. */
public class VideoFiles {

	public static BufferedImage plain(Color c, int w, int h) {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		java.awt.Graphics g = im.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return im;
	}

	/** An H.264 MP4 made by JCodec's encoder, at 25 frames per second. */
	public static File mp4(File file, int w, int h, Color... colors) throws IOException {
		AWTSequenceEncoder enc = AWTSequenceEncoder.createSequenceEncoder(file, 25);
		for (Color c : colors)
			enc.encodeImage(plain(c, w, h));
		enc.finish();
		return file;
	}

	/** An uncompressed 24-bit AVI (bottom-up rows, with an index), at 10 frames per second. */
	public static File avi(File file, int w, int h, Color... colors) throws IOException {
		int n = colors.length, row = (w * 3 + 3) & ~3, size = row * h;
		ByteBuffer b = ByteBuffer.allocate(512 + n * (size + 24)).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(0).put("AVI LIST".getBytes()).putInt(192).put("hdrlavih".getBytes()).putInt(56)
			.putInt(100000).putInt(size * 10).putInt(0).putInt(0x10).putInt(n).putInt(0).putInt(1).putInt(size)
			.putInt(w).putInt(h).putInt(0).putInt(0).putInt(0).putInt(0);
		b.put("LIST".getBytes()).putInt(116).put("strlstrh".getBytes()).putInt(56).put("vidsDIB ".getBytes())
			.putInt(0).putInt(0).putInt(0).putInt(1).putInt(10).putInt(0).putInt(n).putInt(size).putInt(-1).putInt(0)
			.putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h);
		b.put("strf".getBytes()).putInt(40).putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24)
			.putInt(0).putInt(size).putInt(0).putInt(0).putInt(0).putInt(0);
		b.put("LIST".getBytes()).putInt(4 + n * (size + 8)).put("movi".getBytes());
		for (Color c : colors) {
			b.put("00db".getBytes()).putInt(size);
			for (int i = 0; i < size; i++)
				b.put((byte) (i % row >= w * 3 ? 0 : c.getRGB() >> (8 * (i % row % 3))));
		}
		b.put("idx1".getBytes()).putInt(16 * n);
		for (int i = 0; i < n; i++)
			b.put("00db".getBytes()).putInt(0x10).putInt(4 + i * (size + 8)).putInt(size);
		b.putInt(4, b.position() - 8);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array(), 0, b.position());
		}
		return file;
	}

	/** True when the two colours differ by at most tol in each channel. */
	public static boolean near(int rgb, Color c, int tol) {
		for (int s = 0; s <= 16; s += 8)
			if (Math.abs((rgb >> s & 255) - (c.getRGB() >> s & 255)) > tol)
				return false;
		return true;
	}

	/** Waits up to ms for a thread of the given class (or its inner classes) to end. */
	public static boolean threadsEnd(Class<?> owner, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			boolean alive = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				alive |= t.isAlive() && t.getClass().getName().startsWith(owner.getName() + "$");
			if (!alive)
				return true;
			Thread.sleep(10);
		}
		return false;
	}
}
