/*
 * Runs TCP_ImageServer and TCP_ImageClient over loopback. The server's callback copies each frame
 * into a queue, and the test checks it from there. The first test connects two clients at once.
 * One sends a raw RGBA buffer and the other sends two JPEG images. The test tells the frames apart
 * by one pixel, then checks that reader threads end when the clients close and that the server
 * stops accepting after close. The second test puts an EGL_ImageGrabber in a scene and compares
 * the frame it sends with the canvas pixels.
 */
package org.brilador.net.ip_network;

import static org.brilador.input.EventLog.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.brilador.image_grabber.EGL_ImageGrabber;
import org.brilador.libs.GLTestCanvas;
import org.brilador.scene.EGL_Camera;
import org.brilador.scene.EGL_Shape;
import org.junit.Test;

/**
 * The TCP image stream over loopback: raw RGB frames and JPEG frames.
 */
public class ImageStreamTest {

	/** The colour of pixel (x, row) of a raw test frame, rows counted from the bottom as OpenGL reads them. */
	static int rgb(int x, int row) {
		// Each pixel's colour comes from its coordinates, so a swapped or flipped row shows up. x
		// wraps at 256 through the & 0xFF.
		return (x & 0xFF) << 16 | (row & 0xFF) << 8 | (x + row) & 0xFF;
	}

	/** An OpenGL-like RGBA frame, the fourth byte unused. */
	public static ByteBuffer frame() {
		// ByteBuffer writes big-endian by default, so each pixel's bytes are R, G, B, then 0x7F.
		ByteBuffer b = ByteBuffer.allocateDirect(640 * 480 * 4);
		for (int row = 0; row < 480; row++)
			for (int x = 0; x < 640; x++)
				b.putInt(rgb(x, row) << 8 | 0x7F);
		return b;
	}

	public static void assertRawFrame(BufferedImage im) {
		// Every 7th row and 3rd column are checked. Image row 479 - row is used because frame rows
		// count from the bottom.
		for (int row = 0; row < 480; row += 7)
			for (int x = 0; x < 640; x += 3)
				assertEquals(x + "," + row, rgb(x, row), im.getRGB(x, 479 - row) & 0xFFFFFF);
	}

	static BufferedImage solid(Color c) {
		BufferedImage im = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 640, 480);
		return im;
	}

	static void assertNear(Color c, BufferedImage im, int x, int y) {
		Color got = new Color(im.getRGB(x, y));
		// JPEG is lossy, so the summed channel difference only has to stay under 12.
		assertTrue(got.toString(), Math.abs(got.getRed() - c.getRed()) + Math.abs(got.getGreen() - c.getGreen())
				+ Math.abs(got.getBlue() - c.getBlue()) < 12);
	}

	@Test
	public void rawAndJpegFramesFromTwoClientsAtOnce() throws Exception {
		int p = Netns.port();
		LinkedBlockingQueue<BufferedImage> frames = new LinkedBlockingQueue<BufferedImage>();
		TCP_ImageServer server = new TCP_ImageServer(p, im -> {
			// Raw frames come in one reused image: keep a copy.
			BufferedImage copy = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
			copy.getGraphics().drawImage(im, 0, 0, null);
			frames.add(copy);
		});
		// Clients connect only once the server socket exists.
		await("the image server", () -> server.server_socket != null);
		TCP_ImageClient raw = new TCP_ImageClient(p, "127.0.0.1");
		TCP_ImageClient jpeg = new TCP_ImageClient(p, "127.0.0.1");
		// Both connections are accepted before anything is sent, so the frames from the two
		// clients can arrive interleaved.
		await("both connections", () -> server.socks.size() == 2);
		raw.send(640, 480, frame());
		jpeg.send(solid(Color.RED));
		jpeg.send(solid(Color.BLUE));
		int rawFrames = 0;
		Color next = Color.RED;
		for (int i = 0; i < 3; i++) {
			BufferedImage im = frames.poll(5, TimeUnit.SECONDS);
			assertTrue("frame " + i + " missing", im != null);
			// Pixel (1, 479) of a raw frame is rgb(1, 0) = 0x010001, which a solid red or blue
			// image does not give. Frames from the one JPEG client must come in the order sent,
			// red then blue.
			if ((im.getRGB(1, 479) & 0xFFFFFF) == rgb(1, 0)) {
				assertRawFrame(im);
				rawFrames++;
			} else {
				assertNear(next, im, 320, 240);
				next = Color.BLUE;
			}
		}
		assertEquals(1, rawFrames);
		raw.close();
		jpeg.close();
		// Each reader thread ends at the end of its stream.
		await("the readers to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(TCP_ImageServer.class.getName() + "$ListenerThread")));
		server.close();
		// After close, a new connection must fail.
		await("the server to stop accepting", () -> !new TCP_ImageClient(p, "127.0.0.1").isConnected());
	}

	@Test
	public void grabberSendsTheFrameItReads() throws Exception {
		LinkedBlockingQueue<BufferedImage> frames = new LinkedBlockingQueue<BufferedImage>();
		TCP_ImageServer server = new TCP_ImageServer(Netns.port(), im -> {
			// Only the first frame is kept, and later grabber frames are ignored.
			if (frames.isEmpty()) {
				BufferedImage copy = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
				copy.getGraphics().drawImage(im, 0, 0, null);
				frames.add(copy);
			}
		});
		await("the image server", () -> server.server_socket != null);
		// A square in the lower left quarter, then the grabber.
		GLTestCanvas c = new GLTestCanvas(640, 480, cv -> {
			EGL_Camera cam = cv.getCamera();
			cam.mode = EGL_Camera.ORTHOGRAPHIC;
			cam.setFrustum(-1, 1, -1, 1, 1, 10);
			EGL_Shape s = new GLTestCanvas.Quad(cv, null, 1);
			s.matrice[12] = -0.5f;
			s.matrice[13] = -0.5f;
			cv.scene.addChild(s);
			cv.scene.addChild(new EGL_ImageGrabber("raw", 640, 480, "127.0.0.1", server.port, false));
		});
		try {
			c.open().waitFrames(2);
			BufferedImage r = frames.poll(10, TimeUnit.SECONDS);
			assertTrue("frame missing", r != null);
			int square = c.pixel(160, 360), background = c.pixel(480, 120);
			assertTrue(square != background);
			// The sent frame is compared at the same top-origin coordinates: inside that quarter
			// it must be the square's colour, elsewhere the background.
			for (int[] xy : new int[][] { { 160, 360 }, { 480, 120 }, { 480, 360 }, { 160, 120 } })
				assertEquals(xy[0] < 320 && xy[1] >= 240 ? square : background, r.getRGB(xy[0], xy[1]) & 0xFFFFFF);
		} finally {
			c.close();
			server.close();
		}
	}
}
