/*
 * Shows a frame whose panel is one solid colour and checks ScreenCapture against what the screen
 * shows at the panel's location. The checks cover an area capture, the same area written to PNG,
 * and a full-screen PNG.
 */
package org.brilador.libs;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScreenCaptureTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void capturesWhatAWindowShows() throws Exception {
		JFrame frame = new JFrame("capture");
		JPanel panel = new JPanel();
		panel.setBackground(new Color(200, 30, 40));
		// The frame is filled and shown on the Swing event thread.
		SwingUtilities.invokeAndWait(() -> {
			frame.add(panel);
			frame.setBounds(100, 120, 200, 150);
			frame.setVisible(true);
		});
		try {
			Point p = panel.getLocationOnScreen();
			BufferedImage img = null;
			// The window may not be painted yet, so the capture is retried every 50 ms for up to
			// 10 s until the centre pixel (20, 15) matches. The asserts after the loop report a
			// timeout.
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
				img = ScreenCapture.capture(p.x, p.y, 40, 30);
				if (img.getRGB(20, 15) == panel.getBackground().getRGB())
					break;
			}
			assertEquals(40, img.getWidth());
			assertEquals(panel.getBackground().getRGB(), img.getRGB(20, 15));

			File png = new File(tmp.getRoot(), "area.png");
			ScreenCapture.captureToPNG(png.getPath(), p.x, p.y, 40, 30);
			// (39, 29) is the last pixel of the 40x30 area.
			assertEquals(panel.getBackground().getRGB(), ImageIO.read(png).getRGB(39, 29));

			File full = new File(tmp.getRoot(), "screen.png");
			ScreenCapture.captureToPNG(full.getPath());
			BufferedImage screen = ImageIO.read(full);
			// The full-screen PNG must be as wide as a fresh full-screen capture.
			assertEquals(ScreenCapture.capture().getWidth(), screen.getWidth());
			assertEquals(panel.getBackground().getRGB(), screen.getRGB(p.x + 5, p.y + 5));
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
