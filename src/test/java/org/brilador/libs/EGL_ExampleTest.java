/*
 * Starts EGL_Example's main and polls the open frames until the window titled "EGL example" exists
 * and its canvas has drawn at least three frames. It then captures the canvas from the screen with
 * Robot. The corner must be the clear colour (30, 30, 50), and the centre must be lit and reddish.
 * The window is disposed on the event thread in finally.
 */
package org.brilador.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import org.junit.Test;

public class EGL_ExampleTest {

	/** Runs the example's main and takes a screenshot of its window from the X server. */
	@Test
	public void theExampleShowsTheLitMesh() throws Exception {
		EGL_Example.main(new String[0]);
		JFrame frame = null;
		try {
			EGL_Example canvas = null;
			long end = System.currentTimeMillis() + GLTestCanvas.TIMEOUT_MS;
			// Polls every 50 ms and stops once the canvas is found with three frames, or when
			// TIMEOUT_MS has passed.
			while ((canvas == null || canvas.frames < 3) && System.currentTimeMillis() < end) {
				Thread.sleep(50);
				for (Frame f : Frame.getFrames())
					if (f.isVisible() && "EGL example".equals(f.getTitle())) {
						frame = (JFrame) f;
						canvas = (EGL_Example) frame.getContentPane().getComponent(0);
					}
			}
			assertTrue("the example drew no frames", canvas != null && canvas.frames >= 3);
			Point at = canvas.getLocationOnScreen();
			// Captures 640 by 480 pixels starting at the canvas's position on screen, not the
			// frame's, so the title bar is left out.
			BufferedImage shot = new Robot().createScreenCapture(new Rectangle(at.x, at.y, 640, 480));
			assertEquals(new java.awt.Color(30, 30, 50).getRGB(), shot.getRGB(5, 5));
			int centre = shot.getRGB(320, 240);
			// Splits the packed colour into red, green and blue bytes.
			int r = centre >> 16 & 0xFF, g = centre >> 8 & 0xFF, b = centre & 0xFF;
			// The centre must have red above 100, and red above green above blue.
			assertTrue(String.format("centre %06x", centre & 0xFFFFFF), r > 100 && r > g && g > b);
		} finally {
			JFrame shown = frame;
			if (shown != null) EventQueue.invokeAndWait(shown::dispose);
		}
	}
}
