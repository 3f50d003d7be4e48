/*
 * Checks capture from the webcam DataSource through RGBVideoCapture, YUVVideoCapture and
 * EGL_CameraShot. It covers the frame sizes, the quarter colour pattern, the exclusive lock an
 * open EGL_CameraShot holds, and the CamException messages when no device is registered. Each test
 * registers the source itself, and the @After method unregisters it. In the no-device test a
 * helper thread disposes the JDialog that EGL_CameraShot shows before it throws.
 */
package org.brilador.video;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Capture through JMF from the stand-in webcam (stubs/standin/media/protocol/webcam). */
public class CameraCaptureTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void unregister() {
		// Runs after every test, even a failed one, so the next test never inherits a registered
		// device.
		standin.media.protocol.webcam.DataSource.unregister();
	}

	/** The stand-in's pattern: red, green, white, blue quarters (and a moving black line). */
	static void assertQuarters(BufferedImage im, int w, int h) {
		assertEquals(w, im.getWidth());
		assertEquals(h, im.getHeight());
		// Samples the middle of each quarter, and the row below it in case the moving black line
		// covers one row: for 320x240, x0=80, x1=240, y0=61, y1=181.
		int x0 = w / 4, x1 = 3 * w / 4, y0 = h / 4 + 1, y1 = 3 * h / 4 + 1;
		assertTrue(VideoFiles.near(im.getRGB(x0, y0), Color.RED, 8) || VideoFiles.near(im.getRGB(x0, y0 + 1), Color.RED, 8));
		assertTrue(VideoFiles.near(im.getRGB(x1, y0), Color.GREEN, 8) || VideoFiles.near(im.getRGB(x1, y0 + 1), Color.GREEN, 8));
		assertTrue(VideoFiles.near(im.getRGB(x0, y1), Color.WHITE, 8) || VideoFiles.near(im.getRGB(x0, y1 + 1), Color.WHITE, 8));
		assertTrue(VideoFiles.near(im.getRGB(x1, y1), Color.BLUE, 8) || VideoFiles.near(im.getRGB(x1, y1 + 1), Color.BLUE, 8));
	}

	@Test
	public void rgbAndYuvGiveFramesOfTheSizeAsked() throws Exception {
		standin.media.protocol.webcam.DataSource.register();
		// one after the other at two sizes: the RGB frames must not come through an image of the first size
		for (int[] s : new int[][] {{160, 120}, {320, 240}}) {
			RGBVideoCapture rgb = new RGBVideoCapture(s[0], s[1]);
			// Checks both the size asked for and the pattern.
			assertQuarters(rgb.getBufferedImage(), s[0], s[1]);
			rgb.closeSource();
			// smoothed, each capture blends into an image of its own size
			for (int k = 0; k < 2; k++) {
				String name = standin.media.protocol.webcam.DataSource.NAME;
				// k picks RGB first, then YUV, both with the extra 0.5f argument; only their image
				// size is checked.
				VideoCapture smooth = k == 0 ? new RGBVideoCapture(name, s[0], s[1], 0.5f) : new YUVVideoCapture(name, s[0], s[1], 0.5f);
				BufferedImage im = smooth.getBufferedImage();
				// The message repeats the size asked for, so a failure shows both sizes as WxH.
				assertEquals(s[0] + "x" + s[1], s[0] + "x" + s[1], im.getWidth() + "x" + im.getHeight());
				smooth.closeSource();
			}
		}
		YUVVideoCapture yuv = new YUVVideoCapture(320, 240);
		assertQuarters(yuv.getBufferedImage(), 320, 240);
		// A 4:2:0 layout, with a full luma plane and two quarter-size chroma planes: 320*240*3/2 =
		// 115200 bytes.
		assertEquals(320 * 240 * 3 / 2, yuv.getBuffer().remaining());
		yuv.closeSource();
	}

	@Test
	public void cameraShotTakesPicturesAndHoldsItsLockUntilClosed() throws Exception {
		standin.media.protocol.webcam.DataSource.register();
		EGL_CameraShot shot = new EGL_CameraShot(320, 240);
		File png = new File(tmp.getRoot(), "shot.png");
		assertTrue(shot.takeAPicture(png.getPath()));
		assertQuarters(ImageIO.read(png), 320, 240);
		try {
			// While the first shot is open, a second one must fail with the lock's message.
			new EGL_CameraShot(320, 240);
			fail("a second CameraShot while the first is open");
		} catch (CamException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("CameraShot Is Running"));
		}
		shot.closeDevice();

		// After closeDevice, a new shot at another size must open, so closing released the lock.
		EGL_CameraShot again = new EGL_CameraShot(160, 120);
		assertQuarters(again.getImage(), 160, 120);
		again.closeDevice();
	}

	@Test
	public void noDeviceGivesCamException() throws Exception {
		// Makes sure no device is registered, whatever ran before.
		standin.media.protocol.webcam.DataSource.unregister();
		try {
			new RGBVideoCapture(320, 240);
			fail("RGB capture without a device");
		} catch (CamException e) {
			assertEquals("No RGB device found...", e.getMessage());
		}
		try {
			new YUVVideoCapture(320, 240);
			fail("YUV capture without a device");
		} catch (CamException e) {
			assertEquals("No YUV device found...", e.getMessage());
		}
		// EGL_CameraShot shows an error dialog first: close it as a user would
		final boolean[] dialog = {false};
		// Every 20 ms this thread disposes any showing JDialog and records it in dialog[0]. It is
		// an array so the anonymous class can write to it.
		Thread closer = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing()) {
							dialog[0] = true;
							w.dispose();
						}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						// The InterruptedException clears the interrupt flag, so the loop's check
						// alone would not see it; returning ends the thread.
						return;
					}
				}
			}
		};
		closer.start();
		try {
			// twice: the first one's failure must have released the lock
			for (int i = 0; i < 2; i++) {
				try {
					new EGL_CameraShot(320, 240);
					fail("CameraShot without a device");
				} catch (CamException e) {
					assertEquals("No webcam found", e.getMessage());
				}
			}
		} finally {
			// In finally, so the closer stops even when an assertion fails.
			closer.interrupt();
		}
		assertTrue(dialog[0]);
	}
}
