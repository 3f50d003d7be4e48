/*
 * Tests that an EGL_VideoTexture uploads decoded video frames into its texture, and that free()
 * ends its threads. One 16x16 GLTestCanvas is shared by the class, and texel and the texture
 * constructors are only called through c.onGL. Each test polls a texel with seen until every
 * expected colour has shown up, then frees the texture and waits for its threads to end.
 */
package org.brilador.textureManager;

import static org.junit.Assert.*;
import static org.lwjgl.opengl.GL11.*;

import java.awt.Color;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.libs.GLTestCanvas;
import org.brilador.video.SourceVideoCapture;
import org.brilador.video.VideoFiles;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EGL_VideoTextureTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static GLTestCanvas c;

	@BeforeClass
	public static void open() throws Exception {
		c = new GLTestCanvas(16, 16, null).open();
		// Lets the canvas draw one frame before any texture is made.
		c.waitFrames(1);
	}

	@AfterClass
	public static void close() throws Exception {
		// The camera test registers the webcam DataSource but does not unregister it, so it is
		// removed once all tests have run.
		standin.media.protocol.webcam.DataSource.unregister();
		c.close();
	}

	/** The texel (x, y) of level 0 (bound, so updated first), as 0xRRGGBB. */
	static int texel(EGL_VideoTexture tex, int x, int y) {
		tex.bind();
		// glGetTexImage writes all of level 0, so the buffer must hold vW x vH texels at 4 RGBA
		// bytes each.
		ByteBuffer b = EGL_BufferManager.allocateByteBuffer(tex.vW * tex.vH * 4);
		glGetTexImage(GL_TEXTURE_2D, 0, GL_RGBA, GL_UNSIGNED_BYTE, b);
		// Row-major byte offset: with vW 64, texel (32, 32) starts at (32*64+32)*4 = 8320.
		int i = (y * tex.vW + x) * 4;
		// Alpha is dropped, and & 0xFF stops negative bytes from sign-extending.
		return (b.get(i) & 0xFF) << 16 | (b.get(i + 1) & 0xFF) << 8 | (b.get(i + 2) & 0xFF);
	}

	/** Polls the texel until every colour asked was seen (bounded); gives the ones seen. */
	static Set<Color> seen(EGL_VideoTexture tex, int x, int y, Color... wanted) throws Exception {
		Set<Color> seen = new HashSet<Color>();
		// The wait is bounded at 10 s; on timeout the set is smaller and the caller's count
		// assertion fails.
		long end = System.currentTimeMillis() + 10000;
		while (seen.size() < wanted.length && System.currentTimeMillis() < end) {
			// The set counts each colour once; one texel near several wanted colours adds all of
			// them.
			int rgb = c.onGL(() -> texel(tex, x, y));
			for (Color w : wanted)
				if (VideoFiles.near(rgb, w, 40))
					seen.add(w);
		}
		return seen;
	}

	@Test
	public void fileTextureShowsTheFramesAndStopsOnFree() throws Exception {
		Color[] colors = {Color.RED, Color.GREEN, Color.YELLOW};
		File mp4 = VideoFiles.mp4(tmp.newFile("v.mp4"), 64, 48, colors);
		EGL_VideoTexture tex = c.onGL(() -> new EGL_VideoTexture(c, mp4, 64, 48, 50));
		assertEquals(3, seen(tex, 32, 32, colors).size());
		tex.free();
		// free() must end the threads of both classes' inner classes, within 3 s each.
		assertTrue(VideoFiles.threadsEnd(EGL_VideoTexture.class, 3000));
		assertTrue(VideoFiles.threadsEnd(SourceVideoCapture.class, 3000));
	}

	@Test
	public void cameraTextureShowsTheWebcam() throws Exception {
		standin.media.protocol.webcam.DataSource.register();
		EGL_VideoTexture tex = c.onGL(() -> new EGL_VideoTexture(c, standin.media.protocol.webcam.DataSource.NAME, 160, 120, 0f));
		// 160 x 120 drawn over 256 x 128, uploaded upside down: the top left quarter red, the bottom right one blue
		assertEquals(2, seen(tex, 64, 96, Color.RED).size() + seen(tex, 192, 32, Color.BLUE).size());
		tex.free();
		assertTrue(VideoFiles.threadsEnd(EGL_VideoTexture.class, 3000));
	}
}
