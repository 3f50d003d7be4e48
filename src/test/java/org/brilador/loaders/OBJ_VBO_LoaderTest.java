/*
 * Writes small OBJ files to a temporary folder and loads them with OBJ_VBO_Loader. The first test
 * checks the distinct vertex and index counts of three face forms, then draws the last quad and
 * checks its lit colour. The second test loads one quad four ways: from the .obj, from the .vbo
 * written beside it, from that .vbo over HTTP in web mode, and with reversed normals. It then
 * checks each quad's colour side by side.
 */
package org.brilador.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.vecmath.Vector3d;

import org.brilador.EGL_State;
import org.brilador.libs.EGL_Display;
import org.brilador.libs.GLTestCanvas;
import org.brilador.scene.EGL_Light;
import org.brilador.scene.EGL_Material;
import org.brilador.scene.EGL_Shape;
import org.brilador.shapes.EGL_X3DShapeTest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class OBJ_VBO_LoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Draws the VBO it is given, with the default shader. */
	static class ObjShape extends EGL_Shape {
		/**
		 * The shape draws whatever is in its vbo field, so the caller must set vbo before the
		 * first frame.
		 */
		ObjShape(EGL_Display display) {
			super(display, null, "obj");
		}
		public void build() {}
		public void freeMemory() {}
		public void renderShape() { vbo.draw(scene); }
		public EGL_Shape clone(String newName) { return null; }
	}

	String write(String text) throws Exception {
		// The nanoTime name keeps each file written within one test distinct.
		File f = tmp.newFile(System.nanoTime() + ".obj");
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	/** Loads one file and checks its distinct vertex and index counts. */
	static void load(ObjShape s, String file, int vertices, int indices) throws Exception {
		s.vbo = OBJ_VBO_Loader.loadOBJ(file, s.getShader(), false);
		// VerticesList is read right after each load, so it holds the counts for the file just
		// loaded.
		assertEquals(file, vertices, OBJ_VBO_Loader.VerticesList.size());
		assertEquals(file, indices, s.vbo.getFaceCount());
	}

	@Test
	public void objFilesOfEveryFaceFormLoadAndTheQuadIsDrawn() throws Exception {
		String vn = write("v 0 0 0\nv 1 0 0\nv 0 1 0\nvn 0 0 1\nf 1//1 2//1 3//1\n");
		String v = write("v 0 0 0\nv 1 0 0\nv 0 1 0\nv 1 1 0\nv 2 1 0\nf 3 4 5\nf 1 2 3\n");
		String quad = write("# a quad facing +z\no quad\nv -0.5 -0.5 0\nv  0.5 -0.5 0\nv 0.5 0.5 0\nv -0.5 0.5 0\n"
				+ "vt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nvn 0 0 1\nusemtl red\ns off\nf 1/1/1  2/2/1\t3/3/1 4/4/1\n\n# end\nusemtl other\ns 1\n");
		GLTestCanvas c = new GLTestCanvas(64, 64, cv -> {
			cv.setBackground(new Color(0, 0, 255));
			cv.getCamera().setFrustum(-0.5f, 0.5f, -0.5f, 0.5f, 1, 10);
			cv.getCamera().matrice[14] = 3;
			ObjShape s = new ObjShape(cv);
			// Expected counts: three vertices and one triangle give 3 and 3, and five vertices in
			// two triangles give 5 and 6. The quad, with tabs, double spaces, comments and usemtl
			// and s lines, is one four-corner face split into two triangles, which gives 4 and 6.
			load(s, vn, 3, 3);
			assertEquals(new Vector3d(0, 0, 1), OBJ_VBO_Loader.VerticesList.get(0).n);
			load(s, v, 5, 6);
			load(s, quad, 4, 6);
			// Diffuse (1, 0.5, 0) under a light of grey 0.5, with black ambient and specular,
			// should give about 0x804000: 0.5 × 255 ≈ 0x80 red and 0.25 × 255 ≈ 0x40 green.
			cv.scene.addChild(s.setMaterial(new EGL_Material().setAmbient(0, 0, 0, 1).setDiffuse(1, 0.5f, 0, 1).setSpecular(0, 0, 0, 1)));
			cv.scene.addChild(new EGL_Light("sun").setLocation(0, 0, 1).setVectoriel().setColor(0.5f, 0.5f, 0.5f));
		});
		try {
			c.open().waitFrames(2);
			int rgb = c.pixel(32, 32);
			// Each byte of 0xRRGGBB is compared on its own, within 4 levels.
			for (int shift = 0; shift <= 16; shift += 8)
				assertEquals(String.format("%06x", rgb), 0x804000 >> shift & 0xFF, rgb >> shift & 0xFF, 4);
		} finally {
			c.close();
		}
	}

	/**
	 * Four quads in a row: from the file (writes the .vbo), from the .vbo, from the .vbo over HTTP
	 * in web mode, and from the .vbo with reversed normals (facing away from the light).
	 */
	@Test
	public void theVboWrittenBesideTheFileIsReadAgainLocallyAndInWebMode() throws Exception {
		String quad = write("v -0.5 -0.5 0\nv 0.5 -0.5 0\nv 0.5 0.5 0\nv -0.5 0.5 0\nvn 0 0 1\nf 1//1 2//1 3//1 4//1\n");
		// The .obj is dated 10 s back, so the .vbo written by the first load is newer than it.
		new File(quad).setLastModified(System.currentTimeMillis() - 10000);
		HttpServer server = EGL_X3DShapeTest.serve(tmp.getRoot());
		GLTestCanvas c = new GLTestCanvas(128, 32, cv -> {
			cv.setBackground(new Color(0, 0, 255));
			// A half width of 2/3 at near plane 1, seen from 3 away, gives 4 units across 128
			// pixels, or 32 per unit. The quads at x = -1.5, -0.5, 0.5 and 1.5 are centred on
			// pixels 16, 48, 80 and 112.
			cv.getCamera().setFrustum(-2 / 3f, 2 / 3f, -1 / 6f, 1 / 6f, 1, 10);
			cv.getCamera().matrice[14] = 3;
			for (int i = 0; i < 4; i++) {
				// Only the third load goes through HTTP, by the bare file name, because web mode
				// is turned off again right after each load.
				if (i == 2) EGL_State.enableWebMode("127.0.0.1:" + server.getAddress().getPort(), null);
				ObjShape s = new ObjShape(cv);
				// The last argument is true only for the fourth quad, which reverses its normals.
				s.vbo = OBJ_VBO_Loader.loadOBJ(i == 2 ? new File(quad).getName() : quad, s.getShader(), i == 3);
				EGL_State.disableWebMode();
				assertTrue(new File(quad.replace(".obj", ".vbo")).exists());
				s.matrice[12] = i - 1.5f;
				cv.scene.addChild(s.setMaterial(new EGL_Material().setAmbient(0, 0, 0, 1).setDiffuse(1, 0.5f, 0, 1).setSpecular(0, 0, 0, 1)));
			}
			cv.scene.addChild(new EGL_Light("sun").setLocation(0, 0, 1).setVectoriel().setColor(0.5f, 0.5f, 0.5f));
		});
		try {
			c.open().waitFrames(2);
			for (int i = 0; i < 4; i++) {
				int rgb = c.pixel(16 + 32 * i, 16);
				for (int shift = 0; shift <= 16; shift += 8)
					assertEquals(String.format("%06x", rgb), (i < 3 ? 0x804000 : 0) >> shift & 0xFF, rgb >> shift & 0xFF, 4);
			}
		} finally {
			c.close();
			// Repeated in finally in case setup failed between enabling and disabling web mode.
			EGL_State.disableWebMode();
			server.stop(0);
		}
	}
}
