/*
 * Checks EGL_TextureLoader and the texture classes on one GLTestCanvas shared by the whole class.
 * Every GL call goes through c.onGL, and level 0 of a texture is read back with glGetTexImage.
 * Images from ramp encode each pixel's x in red and y in green, so readbacks show where every
 * texel landed, which rows were flipped and where padding was added. Covered cases: 2D loading
 * from files, URLs and images; rectangle, colour and empty textures; cube maps with mipmaps; 3D
 * textures and their cache file; changeable textures; free; and turning read pixels into an image.
 */
package org.brilador.textureManager;

import static org.junit.Assert.*;
import static org.lwjgl.opengl.GL11.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.libs.GLTestCanvas;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL31;

import com.sun.net.httpserver.HttpServer;

public class EGL_TextureLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static GLTestCanvas c;

	@BeforeClass
	public static void open() throws Exception {
		c = new GLTestCanvas(16, 16, null).open();
		c.waitFrames(1);
	}

	@AfterClass
	public static void close() throws Exception {
		c.close();
	}

	/** An image whose pixel (x, y) is 0xFF000040 | x<<20 | y<<12, with alpha when asked. */
	static BufferedImage ramp(int w, int h, boolean alpha) {
		// x << 20 sets the high nibble of red and y << 12 that of green, with blue fixed at 0x40;
		// pixel (2, 1) is 0xFF201040.
		BufferedImage img = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, 0xFF000040 | x << 20 | y << 12);
		return img;
	}

	static BufferedImage solid(int w, int h, Color color) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, color.getRGB());
		return img;
	}

	/** Level 0 of the texture bound to target (or of its cube face): n texels as ARGB ints, or red bytes. */
	static int[] texels(int target, int face, int format, int n) {
		// Reads 4 RGBA bytes per texel and packs them as ARGB ints, or keeps only the red byte for
		// GL_RED. n must not exceed the texels of level 0.
		ByteBuffer b = EGL_BufferManager.allocateByteBuffer(n * 4);
		glGetTexImage(face, 0, GL_RGBA, GL_UNSIGNED_BYTE, b);
		int[] res = new int[n];
		for (int i = 0; i < n; i++)
			res[i] = format == GL_RED ? b.get(i * 4) & 0xFF : (b.get(i * 4) & 0xFF) << 16 | (b.get(i * 4 + 1) & 0xFF) << 8 | (b.get(i * 4 + 2) & 0xFF) | (b.get(i * 4 + 3) & 0xFF) << 24;
		return res;
	}

	/**
	 * Binds the texture first, because glGetTexImage reads whatever is bound.
	 */
	static int[] texels(EGL_Texture tex, int n) {
		tex.bind();
		return texels(tex.getTarget(), tex.getTarget(), GL_RGBA, n);
	}

	static int level0(EGL_Texture tex, int param) {
		glBindTexture(tex.getTarget(), tex.getTextureID());
		return glGetTexLevelParameteri(tex.getTarget(), 0, param);
	}

	/**
	 * All four bytes, alpha included, must be within 12, which allows for JPEG loss and
	 * resampling.
	 */
	static void near(int expected, int actual) {
		for (int s = 0; s < 32; s += 8)
			assertEquals(Integer.toHexString(actual), (expected >> s) & 0xFF, (actual >> s) & 0xFF, 12);
	}

	@Test
	public void loadsFilesUrlsAndImagesInto2DTextures() throws Exception {
		File png = tmp.newFile("ramp.png"), rgb = tmp.newFile("ramp_rgb.png"), odd = tmp.newFile("odd.png"), jpg = tmp.newFile("c.jpg");
		ImageIO.write(ramp(4, 2, true), "png", png);
		ImageIO.write(ramp(8, 4, false), "png", rgb);
		ImageIO.write(solid(6, 3, Color.orange), "png", odd);
		ImageIO.write(solid(8, 8, new Color(200, 40, 60)), "jpg", jpg);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			byte[] body = Files.readAllBytes(jpg.toPath());
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			c.onGL(() -> {
				// power-of-two PNG (fast path), the image's bottom row at GL row 0
				EGL_Texture t = EGL_TextureLoader.loadTexture(null, png.getPath());
				int[] px = texels(t, 8);
				// GL row r holds image row 1 - r: texel 0 is image pixel (0, 1).
				for (int y = 0; y < 2; y++)
					for (int x = 0; x < 4; x++)
						assertEquals(0xFF000040 | x << 20 | (1 - y) << 12, px[y * 4 + x]);
				// Loading the same path again returns the same object.
				assertSame(t, EGL_TextureLoader.loadTexture(null, png.getPath()));
				px = texels(EGL_TextureLoader.loadTexture(null, rgb.getPath()), 32);
				// Texel 7 is (7, 0) in GL, which is image row 3, the bottom of the 4 rows.
				assertEquals(0xFF000040 | 7 << 20 | 3 << 12, px[7]);
				// other sides are shrunk to powers of two (slow path), JPEG goes through ImageIO
				t = EGL_TextureLoader.loadTexture(null, odd.getPath());
				// A 6×3 image shrinks to 4×2, the next lower powers of two.
				assertEquals(4, level0(t, GL_TEXTURE_WIDTH));
				assertEquals(2, level0(t, GL_TEXTURE_HEIGHT));
				near(Color.orange.getRGB(), texels(t, 8)[5]);
				// (200, 40, 60) is 0xC8283C; texel 9 is the same over HTTP, where the server
				// returns the JPEG for any path.
				near(0xFFC8283C, texels(EGL_TextureLoader.loadTexture(null, jpg.getPath()), 64)[9]);
				near(0xFFC8283C, texels(EGL_TextureLoader.loadTexture(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/c.jpg"), 64)[9]);
				// A missing file gives null for both the PNG and the JPEG path.
				assertNull(EGL_TextureLoader.loadTexture(null, new File(tmp.getRoot(), "none.png").getPath()));
				assertNull(EGL_TextureLoader.loadTexture(null, new File(tmp.getRoot(), "none.jpg").getPath()));
				// a BufferedImage is padded (transparent black), top row first unless inverted
				t = EGL_TextureLoader.loadTexture(null, ramp(3, 2, true), true);
				// 3 used columns out of a padded width of 4 give 0.75.
				assertEquals(0.75f, t.getWidthRatio(), 0);
				px = texels(t, 8);
				// Inverted, so GL row 0 holds image row 1; texel 3 is padding, and texel 6, (2,
				// 1), holds image row 0.
				assertEquals(0xFF000040 | 2 << 20 | 1 << 12, px[2]);
				assertEquals(0, px[3]);
				assertEquals(0xFF000040 | 2 << 20, px[6]);
				return null;
			});
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void makesRectangleAndColourTextures() throws Exception {
		// Pending errors are drained first so the final glGetError check sees only this test's
		// calls.
		c.onGL(() -> {
			while (glGetError() != GL_NO_ERROR);
			// The rectangle keeps width 3 with no padding: texel 1 is (1, 0), holding image row 1,
			// and texel 5 is (2, 1), holding image row 0.
			EGL_Texture rect = EGL_TextureLoader.loadTextureRect(null, ramp(3, 2, true), true);
			assertEquals(GL31.GL_TEXTURE_RECTANGLE, rect.getTarget());
			assertEquals(3, level0(rect, GL_TEXTURE_WIDTH));
			int[] px = texels(rect, 6);
			assertEquals(0xFF000040 | 1 << 20 | 1 << 12, px[1]);
			assertEquals(0xFF000040 | 2 << 20, px[5]);
			// 3×2 is padded to 4 wide: texel 6, (2, 1), is cyan and texel 7 is transparent
			// padding.
			EGL_Texture col = EGL_TextureLoader.generateColorTexture(null, 3, 2, Color.cyan);
			px = texels(col, 8);
			assertEquals(Color.cyan.getRGB(), px[6]);
			assertEquals(0, px[7]);
			// The empty texture is 2 wide with an RGB internal format.
			EGL_Texture e = EGL_TextureLoader.createEmptyTexture2D(null);
			assertEquals(2, level0(e, GL_TEXTURE_WIDTH));
			assertEquals(GL_RGB, level0(e, GL_TEXTURE_INTERNAL_FORMAT));
			assertEquals(GL_NO_ERROR, glGetError());
			return null;
		});
	}

	@Test
	public void readsRgbRowsOfAnyWidthTightly() throws Exception {
		File png = tmp.newFile("rgb2.png");
		ImageIO.write(ramp(2, 2, false), "png", png);
		// GL's default unpack alignment of 4 would pad 6-byte rows to 8, so a loader that keeps
		// rows tight must account for it.
		c.onGL(() -> {
			// GL row 1 holds the image's top row (6 bytes in, not 8)
			assertEquals(0xFF100040, texels(EGL_TextureLoader.loadTexture(null, png.getPath()), 4)[3]);
			assertEquals(0xFF000040, texels(EGL_TextureLoader.loadTexture(null, ramp(1, 1, false), true), 4)[2]);
			// Not inverted, so GL row 0 holds the image's top row: texel i is (i % 3, i / 3).
			int[] px = texels(EGL_TextureLoader.loadTextureRect(null, ramp(3, 2, false), false), 6);
			for (int i = 0; i < 6; i++)
				assertEquals(0xFF000040 | i % 3 << 20 | i / 3 << 12, px[i]);
			return null;
		});
	}

	@Test
	public void loadsAnImageWithoutAlphaInATexture() throws Exception {
		c.onGL(() -> {
			EGL_Texture t = EGL_TextureLoader.generateColorTexture(null, 4, 2, Color.black);
			// The image is written into an existing 4×2 texture without flipping, so the texels
			// follow image order.
			EGL_TextureLoader.loadImageInTexture(ramp(4, 2, false), t, false, 4, 2);
			int[] px = texels(t, 8);
			for (int i = 0; i < 8; i++)
				assertEquals(0xFF000040 | i % 4 << 20 | i / 4 << 12, px[i]);
			return null;
		});
	}

	@Test
	public void buildsACubeMapWithMipmapsFromSixImages() throws Exception {
		Color[] colors = { Color.red, Color.green, Color.blue, Color.yellow, Color.magenta, Color.white };
		BufferedImage[] faces = new BufferedImage[6];
		for (int i = 0; i < 6; i++)
			faces[i] = solid(3, 3, colors[i]);
		c.onGL(() -> {
			while (glGetError() != GL_NO_ERROR);
			// Six 3×3 faces give a cube map. The loop expects level 0 to be 4 wide and level 2 to
			// be 1 wide (4 → 2 → 1).
			EGL_Texture cube = EGL_TextureLoader.load2DMipmap(null, faces);
			assertEquals(GL13.GL_TEXTURE_CUBE_MAP, cube.getTarget());
			cube.bind();
			for (int i = 0; i < 6; i++) {
				// The cube face constants are consecutive, so colours[i] goes to +X, -X, +Y, -Y,
				// +Z and -Z in turn.
				int face = GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i;
				assertEquals(4, glGetTexLevelParameteri(face, 0, GL_TEXTURE_WIDTH));
				assertEquals(1, glGetTexLevelParameteri(face, 2, GL_TEXTURE_WIDTH));
				int[] px = texels(GL13.GL_TEXTURE_CUBE_MAP, face, GL_RGBA, 16);
				assertEquals(colors[i].getRGB(), px[12]);
				assertEquals(colors[i].getRGB(), px[6]);
			}
			assertEquals(GL_NO_ERROR, glGetError());
			return null;
		});
	}

	@Test
	public void fills3DTexturesVoxelByVoxel() throws Exception {
		int w = 5, h = 3, d = 2; // red rows of 5 bytes
		// Indexed [x][y][z]. argb puts x in red, y in green and z in blue with alpha 0x80; grey
		// holds x + 4y + 16z.
		int[][][] argb = new int[w][h][d];
		byte[][][] grey = new byte[w][h][d];
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				for (int z = 0; z < d; z++) {
					argb[x][y][z] = 0x80000000 | x << 16 | y << 8 | z;
					grey[x][y][z] = (byte) (x + 4 * y + 16 * z);
				}
		File cache = new File(tmp.getRoot(), "vox.bin");
		c.onGL(() -> {
			EGL_Texture3D maj = new EGL_Texture3D(null, GL12.GL_TEXTURE_3D, glGenTextures());
			maj.maj(argb, w, h, d);
			assertEquals(d, maj.getDepth());
			assertEquals(w, maj.getImageWidth());
			EGL_Texture3D[] rgba = { EGL_TextureLoader.loadTexture3D(null, argb, w, h, d), maj };
			for (EGL_Texture3D t : rgba) {
				int[] px = texels(t, w * h * d);
				// x varies fastest: texel i is x = i % w, y = i / w % h, z = i / w / h; i = 7
				// gives (2, 1, 0).
				for (int i = 0; i < px.length; i++)
					assertEquals(0x80000000 | (i % w) << 16 | (i / w % h) << 8 | i / w / h, px[i]);
			}
			int[][][] red = new int[w][h][d];
			for (int x = 0; x < w; x++)
				for (int y = 0; y < h; y++)
					for (int z = 0; z < d; z++)
						red[x][y][z] = grey[x][y][z] << 16;
			// Red from ints (grey << 16 places each value in red), bytes also written to the cache
			// file, and the cache file alone. The third load reads what the second wrote, so the
			// order matters.
			EGL_Texture3D[] r = { EGL_TextureLoader.loadTexture3D_R(null, red, w, h, d),
					EGL_TextureLoader.loadTexture3D_R(null, grey, w, h, d, cache.getPath()),
					EGL_TextureLoader.loadTexture3D_R(null, cache.getPath()) };
			for (EGL_Texture3D t : r) {
				t.bind();
				int[] px = texels(GL12.GL_TEXTURE_3D, GL12.GL_TEXTURE_3D, GL_RED, w * h * d);
				for (int i = 0; i < px.length; i++)
					assertEquals(i % w + 4 * (i / w % h) + 16 * (i / w / h), px[i]);
			}
			assertEquals(d, r[2].getDepth());
			return null;
		});
	}

	@Test
	public void changeableTexturesShowTheLastImageTheRightWayUp() throws Exception {
		c.onGL(() -> {
			while (glGetError() != GL_NO_ERROR);
			// Creating both textures must raise no GL error.
			EGL_ChangeableTexture t = new EGL_ChangeableTexture(3, 2);
			EGL_ChangeableTextureRect r = new EGL_ChangeableTextureRect(3, 2);
			assertEquals(GL_NO_ERROR, glGetError());
			t.updateImage(solid(3, 2, Color.gray));
			r.updateImage(solid(3, 2, Color.gray));
			t.updateImage(ramp(3, 2, false));
			r.updateImage(ramp(3, 2, false));
			// Only the second image is expected. GL row 0 holds the image's bottom row in both;
			// rows are 4 texels apart in the padded 2D texture and 3 apart in the rectangle.
			int[] a = texels(t, 8), b = texels(r, 6);
			for (int x = 0; x < 3; x++) {
				assertEquals(0xFF000040 | x << 20 | 1 << 12, a[x]);
				assertEquals(0xFF000040 | x << 20, a[4 + x]);
				assertEquals(0xFF000040 | x << 20 | 1 << 12, b[x]);
				assertEquals(0xFF000040 | x << 20, b[3 + x]);
			}
			return null;
		});
	}

	@Test
	public void freeDeletesTheTexture() throws Exception {
		c.onGL(() -> {
			// After free, each texture's ID must no longer name a texture.
			EGL_Texture[] ts = { EGL_TextureLoader.generateColorTexture(null, Color.red), new EGL_ChangeableTexture(2, 2), new EGL_ChangeableTextureRect(2, 2) };
			for (EGL_Texture t : ts) {
				assertTrue(glIsTexture(t.getTextureID()));
				t.free();
				assertFalse(glIsTexture(t.getTextureID()));
			}
			return null;
		});
	}

	@Test
	public void readPixelsBecomeAnImage() throws Exception {
		BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		c.onGL(() -> {
			// 0.8, 0.2 and 0.4 become bytes 0xCC, 0x33 and 0x66, expected as 0xFFCC3366 in the
			// image.
			glClearColor(0.8f, 0.2f, 0.4f, 1);
			glClear(GL_COLOR_BUFFER_BIT);
			ByteBuffer data = EGL_BufferManager.allocateByteBuffer(2 * 2 * 4);
			glReadPixels(0, 0, 2, 2, GL_RGBA, GL_UNSIGNED_BYTE, data);
			return EGL_TextureLoader.ByteBufferToBufferedImage(2, 2, data, img);
		});
		assertEquals(0xFFCC3366, img.getRGB(1, 0));
	}
}
