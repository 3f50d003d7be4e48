/*
 * Drives the splash screen classes through their static activate, progress and desactivate
 * methods. It checks what they show by scanning AWT frames and their component trees. Screens open
 * asynchronously, so most checks poll with EventLog.await rather than asserting at once. The last
 * test checks that opening a screen closes the one opened before.
 */
package org.brilador.splash_screen;

import static org.brilador.input.EventLog.await;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.brilador.widgets.TProgressBar;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SplashScreensTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Polls the open frames until one of the given type is visible, gathering matches without
	 * duplicates, and returns the last one found in Frame.getFrames order.
	 */
	private static <T extends Frame> T shown(Class<T> type) throws Exception
	{
		List<T> res = new ArrayList<T>();
		await("a shown frame", () -> {
			for (Frame f : Frame.getFrames())
				if (type.isInstance(f) && f.isVisible() && !res.contains(f))
					res.add(type.cast(f));
			return !res.isEmpty();
		});
		return res.get(res.size() - 1);
	}

	/**
	 * Depth-first in component order, so index 0 is the first bar in the container tree.
	 */
	private static List<TProgressBar> bars(Container c)
	{
		List<TProgressBar> res = new ArrayList<TProgressBar>();
		for (Component child : c.getComponents())
			if (child instanceof TProgressBar)
				res.add((TProgressBar) child);
			else if (child instanceof Container)
				res.addAll(bars((Container) child));
		return res;
	}

	@Test
	public void progressSplashScreenShowsTheBarAtTheValueSet() throws Exception
	{
		ProgressSplashScreen.activate("loading", 300, 200);
		await("the splash screen", ProgressSplashScreen::isDisplayed);
		// 40 plus 5.5 makes 45.5, which the int bar value reads back as 45.
		ProgressSplashScreen.progressTo(40);
		ProgressSplashScreen.progress(5.5);
		ProgressSplashScreen.setText("step");
		assertEquals(45, bars(shown(ProgressSplashScreen.class)).get(0).getValue());
		ProgressSplashScreen.desactivate();
		assertFalse(ProgressSplashScreen.isDisplayed());
		// Once main returns, no progress screen counts as displayed.
		ProgressSplashScreen.main(new String[0]);
		assertFalse(ProgressSplashScreen.isDisplayed());
	}

	@Test
	public void dualProgressSplashScreenShowsBothBars() throws Exception
	{
		DualProgressSplashScreen.main(new String[0]);
		DualProgressSplashScreen screen = shown(DualProgressSplashScreen.class);
		DualProgressSplashScreen.progressMajorTo(30);
		DualProgressSplashScreen.progressMinorTo(60);
		// The second bar goes from 60 to 70; the first bar, the major one, keeps 30.
		DualProgressSplashScreen.progressMinor(10);
		List<TProgressBar> bars = bars(screen);
		assertEquals(30, bars.get(0).getValue());
		assertEquals(70, bars.get(1).getValue());
		DualProgressSplashScreen.desactivate();
		assertFalse(screen.isDisplayable());
	}

	@Test
	public void splashScreenClosesItselfAfterTheDelay() throws Exception
	{
		// Visible straight after construction, it must be disposed on its own once the 300 ms
		// delay passes.
		SplashScreen screen = new SplashScreen("splash", new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), 300);
		assertTrue(screen.isVisible());
		await("the screen to close", () -> !screen.isDisplayable());
	}

	@Test
	public void optionSplashScreenShowsItsImageAndComponents() throws Exception
	{
		BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 60; x++)
			for (int y = 0; y < 40; y++)
				img.setRGB(x, y, 0x3366CC);
		File f = tmp.newFile("bg.png");
		ImageIO.write(img, "PNG", f);
		JButton button = new JButton("ok");
		// The button is in the screen's window right after construction, so addComponents runs
		// during the constructor.
		OptionSplashScreen screen = new OptionSplashScreen("options", f.getPath()) {
			private static final long serialVersionUID = 1L;
			public void addComponents(JPanel p)
			{
				button.setBounds(0, 0, 20, 10);
				p.add(button);
			}
		};
		assertTrue(screen.isVisible());
		assertSame(screen, SwingUtilities.getWindowAncestor(button));
		BufferedImage shot = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		// Painting runs on the Swing event thread into an offscreen image. Pixel (40, 30) lies
		// outside the button's 20×10 bounds and shows the background PNG.
		SwingUtilities.invokeAndWait(() -> screen.getContentPane().paint(shot.getGraphics()));
		assertEquals(0x3366CC, shot.getRGB(40, 30) & 0xFFFFFF);
		OptionSplashScreen.desactivate();
	}

	@Test
	public void aNewScreenLeavesNoEarlierOneOpen() throws Exception
	{
		BufferedImage img = new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB);
		// The second screen has a 20 s delay, so it is still open when checked and is disposed by
		// hand.
		SplashScreen first = new SplashScreen("a", img, 300), second = new SplashScreen("b", img, 20000);
		await("the first screen to close", () -> !first.isDisplayable());
		assertTrue(second.isDisplayable());
		second.dispose();
		ProgressSplashScreen.activate("a", 300, 200);
		ProgressSplashScreen earlier = shown(ProgressSplashScreen.class);
		// activate works on a thread of its own, which takes the screen as current once it is shown.
		await("the earlier progress screen to be the current one", ProgressSplashScreen::isDisplayed);
		// Activating again must close the earlier progress screen, which is awaited since activate
		// works asynchronously.
		ProgressSplashScreen.activate("b", 300, 200);
		await("the earlier progress screen to close", () -> !earlier.isDisplayable());
		DualProgressSplashScreen.activate("a");
		DualProgressSplashScreen earlierDual = shown(DualProgressSplashScreen.class);
		// The dual screen closes the earlier one before activate returns, so no await is needed.
		DualProgressSplashScreen.activate("b");
		assertFalse(earlierDual.isDisplayable());
		DualProgressSplashScreen.desactivate();
		// Closing the dual screen leaves the second progress screen, opened with "b", displayed.
		await("the second progress screen", ProgressSplashScreen::isDisplayed);
		ProgressSplashScreen.desactivate();
	}
}
