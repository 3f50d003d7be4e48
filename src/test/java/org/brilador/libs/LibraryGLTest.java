/*
 * Checks library helpers against one 64x64 GL canvas that is built before the first test and
 * closed after the last. The canvas draws a red cone over a blue background. The cone is turned by
 * EGL_Lib_RevolutionSolid from a two-point profile with direct OpenGL calls, and the tests read
 * its pixels. Other tests check the point rotation helpers, the hardware queries run through onGL,
 * and a texture loaded in web mode from a local HTTP server.
 */
package org.brilador.libs;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

import org.brilador.EGL_State;
import org.brilador.hardware.EGL_Hardware;
import org.brilador.scene.EGL_DirectOpenGL;
import org.brilador.textureManager.EGL_Texture;
import org.brilador.textureManager.EGL_TextureLoader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

import com.sun.net.httpserver.HttpServer;

public class LibraryGLTest {

	static GLTestCanvas canvas;

	@BeforeClass
	public static void open() throws Exception {
		// Any pixel the cone leaves uncovered keeps this blue, 0x0000FF, which the asserts use as
		// the miss colour.
		canvas = new GLTestCanvas(64, 64, cv -> {
			cv.setBackground(new Color(0, 0, 255));
			cv.scene.addChild(new EGL_DirectOpenGL("cone") {
				public void doManualRender() {
					// Fixed pipeline, no matrices: the profile's coordinates are the screen's.
					GL20.glUseProgram(0);
					// With identity projection and modelview, x and y from -1 to 1 span the whole
					// viewport, at 32 pixels per unit on this canvas.
					GL11.glMatrixMode(GL11.GL_PROJECTION);
					GL11.glLoadIdentity();
					GL11.glMatrixMode(GL11.GL_MODELVIEW);
					GL11.glLoadIdentity();
					GL11.glDisable(GL11.GL_LIGHTING);
					GL11.glDisable(GL11.GL_CULL_FACE);
					GL11.glDisable(GL11.GL_TEXTURE_2D);
					// Lighting and texturing are off, so the cone's pixels are exactly 0xFF0000,
					// as the asserts compare them.
					GL11.glColor3f(1, 0, 0);
					Vector<Point3d> profile = new Vector<Point3d>();
					profile.add(new Point3d(0, 0.6, 0));
					profile.add(new Point3d(0.6, -0.6, 0));
					EGL_Lib_RevolutionSolid.drawRevolutionSolid(null, profile, 24, 1, 1, 360);
				}
			});
		});
		// Waiting two frames makes sure a complete frame has been drawn before any test reads
		// pixels.
		canvas.open().waitFrames(2);
	}

	@AfterClass
	public static void close() throws Exception {
		canvas.close();
	}

	@Test
	public void revolutionSolidDrawsTheTurnedProfile() throws Exception {
		// A cone around Y, apex up: wide near the bottom, narrow near the top.
		assertEquals(0xFF0000, canvas.pixel(44, 44));
		// Worked case: row 44 counted from the top is y = 1 - 44/32 ≈ -0.375. The profile from (0,
		// 0.6) to (0.6, -0.6) has a radius of about 0.49 there, which covers pixels of about 16 to
		// 48. So x 19 and 44 are red and x 62 is blue. At row 19 the radius is only about 0.1, so
		// x 44 is blue.
		assertEquals(0xFF0000, canvas.pixel(19, 44));
		assertEquals(0xFF0000, canvas.pixel(32, 20));
		assertEquals(0x0000FF, canvas.pixel(44, 19));
		assertEquals(0x0000FF, canvas.pixel(62, 44));

		Point3d p = new Point3d(1, 2, 3);
		// A 90-degree turn about X maps (1, 2, 3) to (1, -3, 2), and one about Z maps it to (-2,
		// 1, 3).
		Point3d x = EGL_Lib_RevolutionSolid.pivoteOx(p, 90);
		assertTrue(x.toString(), x.epsilonEquals(new Point3d(1, -3, 2), 1e-6));
		Point3d z = EGL_Lib_RevolutionSolid.pivoteOz(p, 90);
		assertTrue(z.toString(), z.epsilonEquals(new Point3d(-2, 1, 3), 1e-6));
		Point3d y = EGL_Lib_RevolutionSolid.pivoteOy(p, 90);
		// For the Y turn only the invariants are checked: y stays 2, the new xz is perpendicular
		// to (1, 3), and its squared length stays 1 + 9 = 10.
		assertEquals(2, y.y, 1e-6);
		assertEquals(0, y.x * p.x + y.z * p.z, 1e-6);
		assertEquals(10, y.x * y.x + y.z * y.z, 1e-5);
		// The rotations return new points and leave their argument unchanged.
		assertEquals(new Point3d(1, 2, 3), p);
	}

	@Test
	public void gpuMemoryOnMesaIsUnknown() throws Exception {
		// On this machine the expected answers are: not NVIDIA, and 0 for both memory figures.
		assertEquals(Boolean.FALSE, canvas.onGL(EGL_Hardware::isNvidia));
		assertEquals(Integer.valueOf(0), canvas.onGL(EGL_Hardware::getTotalGPUMemory));
		assertEquals(Integer.valueOf(0), canvas.onGL(EGL_Hardware::getAvailableGPUMemory));
	}

	@Test
	public void webModeLoadsTexturesFromTheServer() throws Exception {
		BufferedImage red = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 4; i++)
			red.setRGB(i % 2, i / 2, 0xFF0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(red, "png", png);
		// Port 0 lets the system choose a free port, which is read back through
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = path.equals("/web/red.png") ? png.toByteArray() : null;
			// Only /web/red.png gets a 200 with the PNG. Any other path gets a 404, and its length
			// of -1 means the response has no body.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			// With web mode on, the relative path "web/red.png" given to loadTexture is requested
			// from this server.
			EGL_State.enableWebMode("127.0.0.1:" + server.getAddress().getPort(), null);
			int texel = canvas.onGL(() -> {
				EGL_Texture tex = EGL_TextureLoader.loadTexture(canvas, "web/red.png");
				tex.bind();
				// The texture is 2x2 RGB, so 12 bytes hold it. The first three bytes are texel (0,
				// 0), and they are packed as 0xRRGGBB.
				ByteBuffer b = EGL_BufferManager.allocateByteBuffer(16);
				GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, b);
				return (b.get(0) & 0xFF) << 16 | (b.get(1) & 0xFF) << 8 | (b.get(2) & 0xFF);
			});
			assertEquals(0xFF0000, texel);
		} finally {
			// Turned off in finally so that a failed assert does not leave web mode on for later
			// tests.
			EGL_State.disableWebMode();
			server.stop(0);
		}
	}
}
