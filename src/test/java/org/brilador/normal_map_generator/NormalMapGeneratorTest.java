/*
 * Drives NormalMapGenerator from a generated 16x16 height map in a temporary folder, with and
 * without -noGUI. The -noGUI runs write NM-<name>.png beside the input, which the tests read back;
 * the others look for a visible MainInterface among the frames and dispose of it.
 */
package org.brilador.normal_map_generator;

import static org.brilador.input.EventLog.await;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NormalMapGeneratorTest
{
	/**
	 * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A height map rising from left to right: grey = 16 * x. */
	private File slope() throws Exception
	{
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++)
				img.setRGB(x, y, 0x010101 * (16 * x));
		File f = tmp.newFile("slope.png");
		ImageIO.write(img, "PNG", f);
		return f;
	}

	@Test
	public void noGuiWritesTheNormalMapBesideTheFile() throws Exception
	{
		File f = slope();
		// noGuiAppliesTheNoise shows that -p changes the output, so -p 0 here keeps noise out of
		// the pixel checks.
		NormalMapGenerator.main(new String[] {"-noGUI", "-d", "30", "-b", "1", "-p", "0", f.getPath()});
		BufferedImage nm = ImageIO.read(new File(f.getParentFile(), "NM-slope.png"));
		assertNotNull(nm);
		// Starting above any 8-bit alpha lets the first column pass the check.
		int lastAlpha = 256;
		// Columns 2 to 13 on the middle row keep away from the image's edges.
		for (int x = 2; x < 14; x++)
		{
			int argb = nm.getRGB(x, 8);
			// the height rises with x: the normal leans to -x, not along y
			assertTrue("red " + x, ((argb >> 16) & 0xFF) < 120);
			// Green within 3 of 127 means the normal does not tilt along y.
			assertEquals(127, (argb >> 8) & 0xFF, 3);
			// alpha falls with brightness and stays clamped: it never wraps round
			int alpha = argb >>> 24;
			assertTrue("alpha " + x + ": " + alpha, alpha <= lastAlpha);
			lastAlpha = alpha;
		}
		// By column 13, alpha must have come all the way down to 0.
		assertEquals(0, lastAlpha);
	}

	@Test
	public void noGuiAppliesTheNoise() throws Exception
	{
		File f = slope(), nm = new File(f.getParentFile(), "NM-slope.png");
		NormalMapGenerator.main(new String[] {"-noGUI", "-p", "0", f.getPath()});
		byte[] clean = Files.readAllBytes(nm.toPath());
		NormalMapGenerator.main(new String[] {"-noGUI", "-p", "100", f.getPath()});
		// Differing bytes are enough to show that the noise changed the file.
		assertFalse(Arrays.equals(clean, Files.readAllBytes(nm.toPath())));
	}

	@Test
	public void withoutNoGuiAWindowOpensForTheFile() throws Exception
	{
		NormalMapGenerator.main(new String[] {slope().getPath()});
		MainInterface window = null;
		// Up to 100 polls of 50 ms, about five seconds, for the window to appear.
		for (int i = 0; i < 100 && window == null; i++)
		{
			for (Frame frame : Frame.getFrames())
				if (frame instanceof MainInterface && frame.isVisible())
					window = (MainInterface) frame;
			Thread.sleep(50);
		}
		assertNotNull(window);
		window.dispose();
	}

	@Test
	public void noGuiTakesANameWithoutExtensionAfterAnUnreadableFile() throws Exception
	{
		File f = slope(), bare = new File(f.getParentFile(), "bare");
		assertTrue(f.renameTo(bare));
		// The empty junk.png cannot be read; the run must go on to the next argument, whose name
		// has no extension, and still write NM-bare.png.
		NormalMapGenerator.main(new String[] {"-noGUI", tmp.newFile("junk.png").getPath(), bare.getPath()});
		assertNotNull(ImageIO.read(new File(f.getParentFile(), "NM-bare.png")));
	}

	@Test
	public void eachWindowKeepsItsStageSelectorAndStaysOpenWhenTheSaveFails() throws Exception
	{
		File f = slope();
		// an empty file: no reader decodes it, so no window opens
		MainInterface.create(tmp.newFile("junk.png").getPath());
		// a folder holds the output's place
		assertTrue(new File(f.getParentFile(), "NM-slope.png/x").mkdirs());
		BufferedImage img = ImageIO.read(f);
		MainInterface[] w = new MainInterface[2];
		// Both windows are built on the event thread for the same file; the next check requires
		// showLevel to belong to w[0] and not to the last window made.
		SwingUtilities.invokeAndWait(() -> { w[0] = new MainInterface(img, f.getPath()); w[1] = new MainInterface(img, f.getPath()); });
		assertSame(w[0], SwingUtilities.getWindowAncestor(w[0].showLevel));
		// Clicking ok saves to NM-slope.png, which is a folder here, so the save fails and an
		// error dialog is expected.
		for (Component c : w[0].getContentPane().getComponents())
			if (c instanceof AbstractButton && "ok".equals(((AbstractButton) c).getText()))
				SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
		await("the error dialog", () -> {
			for (Window d : Window.getWindows())
				if (d instanceof JDialog && d.isVisible())
				{
					d.dispose();
					return true;
				}
			return false;
		});
		// After the error the window is still displayable, so it was not disposed.
		assertTrue(w[0].isDisplayable());
		w[0].dispose();
		w[1].dispose();
	}
}
