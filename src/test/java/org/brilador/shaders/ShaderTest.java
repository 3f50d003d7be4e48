/*
 * Renders quads on a GLTestCanvas with shaders from stages.glsl and reads pixels back to check the
 * EGL_Shader constructor forms, defines, a forced shader, VBO face and int attribute updates,
 * loading source over HTTP in web mode, and texture unit reuse. Each expected colour is the one
 * the named stages of stages.glsl give. EGL_Log.ps and web mode are static, process-wide state, so
 * every test that changes them restores them in a finally block.
 */
package org.brilador.shaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

import org.brilador.EGL_Log;
import org.brilador.EGL_State;
import org.brilador.libs.GLTestCanvas;
import org.brilador.scene.EGL_Shape;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Float;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Texture2D;
import org.brilador.textureManager.EGL_TextureLoader;
import org.junit.Test;
import org.lwjgl.opengl.ContextCapabilities;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLContext;

public class ShaderTest {

	/**
	 * Relative to the working directory; UniformsTest reuses it.
	 */
	static final String PATH = "src/test/resources/shaders/stages.glsl";

	/** Four quads side by side, each drawn by a shader built through another constructor. */
	@Test
	public void everyConstructorFormCompilesAndDefinesChangeTheOutput() throws Exception {
		File file = new File(PATH);
		EGL_Shader_Uniform_Float missing = new EGL_Shader_Uniform_Float("missing", 1);
		// A one-element holder lets the setup lambda hand the first shader out, since captured
		// locals must be effectively final.
		EGL_Shader[] first = new EGL_Shader[1];
		EGL_Log.Log("capturing the log");
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream logStream = EGL_Log.ps;
		// The log goes to a buffer so the missing-uniform message can be searched for; the
		// original stream is put back at the end even when an assertion fails.
		EGL_Log.ps = new PrintStream(log, true);
		GLTestCanvas c = new GLTestCanvas(64, 32, cv -> {
			EGL_Shader[] shaders = {
					first[0] = new EGL_Shader(PATH + "#?VP", PATH + "#?FS"),
					new EGL_Shader(file, "VP", "FS", new EGL_Shader_Defs("RED")),
					new EGL_Shader(file, "VP", "GS", "FSG"),
					new EGL_Shader(file, "VP", "TCS", "TES", "GS", "FSG", new EGL_Shader_Defs("TESS")) };
			first[0].addUniform(missing);
			for (int i = 0; i < 4; i++) {
				EGL_Shape quad = new GLTestCanvas.Quad(cv, shaders[i], 0.5f);
				// Index 12 is the x translation, so quad i sits at -0.75, -0.25, 0.25, 0.75 in
				// clip space. On the 64-pixel width, (x + 1) / 2 * 64 gives pixels 8, 24, 40 and
				// 56, the ones probed below.
				quad.matrice[12] = -0.75f + 0.5f * i;
				cv.scene.addChild(quad);
			}
		});
		try {
			c.open().waitFrames(2);
			assertEquals(0x0000FF, c.pixel(8, 16));
			assertEquals(0xFF0000, c.pixel(24, 16));
			assertEquals(0x00FF00, c.pixel(40, 16));
			assertEquals(0xFFFF00, c.pixel(56, 16));
			// Adding a uniform the program does not declare leaves nothing stored under that name,
			// disables the uniform and logs the message asserted two lines down.
			assertNull(first[0].getUniform("missing"));
			assertFalse(missing.isEnabled());
			assertTrue(log.toString().contains("No uniform found with name missing"));
			// glError reports (and clears) a raised error once.
			assertTrue(c.onGL(() -> { GL11.glEnable(-1); return EGL_ShaderManager.glError() && !EGL_ShaderManager.glError(); }));
		} finally {
			EGL_Log.ps = logStream;
			c.close();
		}
	}

	/** A forced shader finds the shape's attributes at its own locations (VPN declares vx_Normal first). */
	@Test
	public void aForcedShaderDrawsTheShapes() throws Exception {
		GLTestCanvas c = new GLTestCanvas(16, 16, cv -> {
			cv.scene.addChild(new GLTestCanvas.Quad(cv, new EGL_Shader(PATH + "#?VP", PATH + "#?FS"), 1));
			// The quad's own shader would draw blue; red proves the forced VPN/FS shader with the
			// RED define drew it instead.
			cv.setForcedShader(new EGL_Shader(new File(PATH), "VPN", "FS", new EGL_Shader_Defs("RED")));
		});
		try {
			c.open().waitFrames(2);
			assertEquals(0xFF0000, c.pixel(8, 8));
		} finally {
			c.close();
		}
	}

	/** Faces set again with more indices are all drawn, and int attribute data reach the shader as numbers. */
	@Test
	public void aVBOTakesNewFacesAndIntAttributes() throws Exception {
		GLTestCanvas c = new GLTestCanvas(16, 16, cv -> {
			EGL_Shape quad = new GLTestCanvas.Quad(cv, new EGL_Shader(new File(PATH), "VPI", "FSG"), 2);
			// Int data given at location 1 under the name vx_Red must arrive as the integer 1 for
			// FSG to output red.
			quad.vbo.addAttributei(1, "vx_Red", IntBuffer.wrap(new int[] { 1, 1, 1, 1 }));
			quad.vbo.setFaces(IntBuffer.wrap(new int[] { 0, 1, 2 }));
			// Only three indices are set first; two probed corners both being red means the six
			// indices from updateFaces replaced them.
			quad.vbo.updateFaces(IntBuffer.wrap(new int[] { 0, 1, 2, 0, 2, 3 }));
			cv.scene.addChild(quad);
		});
		try {
			c.open().waitFrames(2);
			assertEquals(0xFF0000, c.pixel(12, 12));
			assertEquals(0xFF0000, c.pixel(3, 3));
		} finally {
			c.close();
		}
	}

	/** In web mode the source comes over HTTP, and a .15.glsl variant the server lacks is not taken. */
	@Test
	public void webModeReadsTheSourceFromTheServer() throws Exception {
		// Port 0 lets the system pick a free port, read back when web mode is enabled. A missing
		// file gets a 404 with length -1, meaning no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			Path file = Paths.get("src/test/resources", x.getRequestURI().getPath());
			byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
			x.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		GLTestCanvas c = new GLTestCanvas(16, 16, cv -> {
			// Web mode stays on only while the shader is built, so its source has to be fetched
			// during construction.
			EGL_State.enableWebMode("127.0.0.1:" + server.getAddress().getPort(), null);
			try {
				cv.scene.addChild(new GLTestCanvas.Quad(cv, new EGL_Shader("shaders/stages.glsl#?VP", "shaders/stages.glsl#?FS"), 2));
			} finally {
				EGL_State.disableWebMode();
			}
		});
		try {
			c.open().waitFrames(2);
			assertEquals(0x0000FF, c.pixel(8, 8));
		} finally {
			c.close();
			server.stop(0);
		}
	}

	/** A texture sent again outside the list keeps its unit; without GL 4.0 a tessellation shader binds as nothing. */
	@Test
	public void aResentTextureKeepsItsUnitAndATessellationShaderWithoutGL40Binds() throws Exception {
		GLTestCanvas c = new GLTestCanvas(8, 8, null);
		try {
			c.open().waitFrames(1);
			assertTrue(c.onGL(() -> {
				EGL_Shader s = new EGL_Shader(new File("src/test/resources/shaders/uniforms.glsl"), "VP", "FS");
				EGL_Shader_Uniform_Texture2D t = new EGL_Shader_Uniform_Texture2D("t_2d", EGL_TextureLoader.generateColorTexture(c, Color.red));
				s.addUniform_NotUpdated(t);
				// The unit assigned by the first add; the second add of the same uniform must
				// leave it unchanged.
				int unit = t.getID();
				s.addUniform_NotUpdated(t);
				ContextCapabilities caps = GLContext.getCapabilities();
				// The public OpenGL40 flag of the live capabilities is set to false to simulate a
				// context without GL 4.0. It is restored in finally because later tests share the
				// context.
				Field gl40 = ContextCapabilities.class.getField("OpenGL40");
				gl40.setAccessible(true);
				gl40.set(caps, false);
				try {
					new EGL_Shader(new File(PATH), "VP", "TCS", "TES", "GS", "FSG").bind(c.scene);
				} finally {
					gl40.set(caps, true);
				}
				return t.getID() == unit;
			}));
		} finally {
			c.close();
		}
	}
}
