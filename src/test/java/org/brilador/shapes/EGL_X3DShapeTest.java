/*
 * Builds cubes from one X3D string written to temporary files, renders them lit by a single
 * directional light and checks their colours. It then checks that the .vbo cache read back matches
 * what X3D_VBO_Loader computes from the X3D file, both from disk and over loopback HTTP in web
 * mode. The loader keeps its results in static state: loadX3D, then optimizeVBOinfo, then the
 * getters; loadFromVBO refills the buffer getters, and free releases everything at the end.
 */
package org.brilador.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.Vector;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.brilador.EGL_State;
import org.brilador.libs.GLTestCanvas;
import org.brilador.loaders.X3D_VBO_Loader;
import org.brilador.scene.EGL_Light;
import org.brilador.scene.EGL_Material;
import org.brilador.scene.EGL_Shape;
import org.brilador.textureManager.EGL_TextureLoader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class EGL_X3DShapeTest {

	/** A cube of side 1 around the origin, its quads counter-clockwise seen from outside, with texture coordinates. */
	static final String CUBE = "<?xml version=\"1.0\"?>\n<!DOCTYPE X3D PUBLIC \"ISO//Web3D//DTD X3D 3.2//EN\" \"http://www.web3d.org/specifications/x3d-3.2.dtd\">\n"
			+ "<X3D><Scene><Shape><IndexedFaceSet coordIndex='4 5 7 6 -1 0 2 3 1 -1 1 3 7 5 -1 0 4 6 2 -1 2 6 7 3 -1 0 1 5 4 -1'"
			+ " texCoordIndex='0 1 2 3 -1 0 1 2 3 -1 0 1 2 3 -1 0 1 2 3 -1 0 1 2 3 -1 0 1 2 3 -1'>\n"
			+ "<Coordinate point='-.5 -.5 -.5, .5 -.5 -.5, -.5 .5 -.5, .5 .5 -.5, -.5 -.5 .5, .5 -.5 .5, -.5 .5 .5, .5 .5 .5'/>\n"
			+ "<TextureCoordinate point='0 0,1 0,1 1,0 1'/></IndexedFaceSet></Shape></Scene></X3D>\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String write(String name) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), CUBE.getBytes("UTF-8"));
		// Older than any cache written during the test.
		f.setLastModified(System.currentTimeMillis() - 10000);
		return f.getPath();
	}

	/**
	 * Only the diffuse colour is non-zero, so a lit face shows the diffuse colour times the light
	 * colour.
	 */
	static EGL_Shape place(EGL_Shape s, float x, float r, float g, float b) {
		s.matrice[12] = x;
		return s.setMaterial(new EGL_Material().setAmbient(0, 0, 0, 1).setDiffuse(r, g, b, 1).setSpecular(0, 0, 0, 1));
	}

	/** A loopback HTTP server, started, serving the files of dir. */
	public static HttpServer serve(File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = Files.readAllBytes(new File(dir, ex.getRequestURI().getPath()).toPath());
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	/**
	 * Compares red, green and blue, each within 4 of the expected value; the message shows the
	 * actual colour as six hex digits.
	 */
	static void near(int expected, int rgb) {
		for (int shift = 0; shift <= 16; shift += 8)
			assertEquals(String.format("%06x", rgb), expected >> shift & 0xFF, rgb >> shift & 0xFF, 4);
	}

	/**
	 * Five cubes in a row: built from the file (writes the cache), the same file from its cache,
	 * reversed normals from the file and from the cache, and a textured one with flat normals.
	 */
	@Test
	public void cubeRendersFromFileAndFromItsCacheAndReversedNormalsSurviveTheCache() throws Exception {
		String cube = write("cube.x3d"), rev = write("rev.x3d"), flat = write("flat.x3d");
		GLTestCanvas c = new GLTestCanvas(160, 32, cv -> {
			cv.setBackground(new Color(0, 0, 255));
			// The frustum spans x -2 to 2 at distance 1, with the camera moved 3 along z. The cube
			// fronts at z = 0.5 are then 2.5 away, so a cube at x lands at pixel 80 + 16x: -4 →
			// 16, -2 → 48, 0 → 80, 2 → 112, 4 → 144.
			cv.getCamera().setFrustum(-2, 2, -0.4f, 0.4f, 1, 10);
			cv.getCamera().matrice[14] = 3;
			// The first load builds from the X3D and writes the .vbo beside it; the second load of
			// the same path is expected to use that cache.
			cv.scene.addChild(place(new EGL_X3DShape(cv, null, "file", cube), -4, 1, 0.5f, 0));
			assertTrue(new File(cube.replace(".x3d", ".vbo")).exists());
			cv.scene.addChild(place(new EGL_X3DShape(cv, null, "cache", cube), -2, 1, 0.5f, 0));
			// The first use of rev.x3d writes its cache; the next line reads it back with the same
			// flags.
			cv.scene.addChild(place(new EGL_X3DShape(cv, null, "rev", rev, true, true), 0, 1, 0.5f, 0));
			cv.scene.addChild(place(new EGL_X3DShape(cv, null, "revCache", rev, true, true), 2, 1, 0.5f, 0));
			BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 16; i++)
				img.setRGB(i % 4, i / 4, i % 4 < 2 ? 0xFF0000 : 0x00FF00);
			cv.scene.addChild(place(new EGL_X3DShape(cv, null, "tex", flat, false, false), 4, 1, 1, 1).setTexture(EGL_TextureLoader.loadTexture(cv, img)));
			// A light of 0.5 on diffuse (1, 0.5, 0) gives (0.5, 0.25, 0), the 0x804000 expected
			// for the first two cubes.
			cv.scene.addChild(new EGL_Light("sun").setLocation(0, 0, 1).setVectoriel().setColor(0.5f, 0.5f, 0.5f));
		});
		try {
			c.open().waitFrames(2);
			near(0x804000, c.pixel(16, 16));
			near(0x804000, c.pixel(48, 16));
			// With reversed normals the lit faces turn black.
			near(0x000000, c.pixel(80, 16));
			near(0x000000, c.pixel(112, 16));
			// The textured face spans pixels 136 to 152. Pixel 140 falls on the red left half of
			// the image and 148 on the green right half, each halved by the light.
			near(0x800000, c.pixel(140, 16));
			near(0x008000, c.pixel(148, 16));
			// The corner misses every cube and shows the blue background.
			near(0x0000FF, c.pixel(2, 2));
		} finally {
			c.close();
		}

		// The cache holds what the file gives: read locally, and over HTTP in web mode.
		X3D_VBO_Loader.loadX3D(cube, true, false);
		X3D_VBO_Loader.optimizeVBOinfo(true, true, 0, null);
		// Copies are taken because loadFromVBO overwrites the loader's static data.
		Vector<Point3d> vt = new Vector<Point3d>(X3D_VBO_Loader.getOptimizedVertices());
		Vector<Vector3d> nt = new Vector<Vector3d>(X3D_VBO_Loader.getOptimizedNormals());
		Vector<Point2d> tt = new Vector<Point2d>(X3D_VBO_Loader.getOptimizedTexCoords());
		IntBuffer faces = X3D_VBO_Loader.getOptimizedFacesBuffer(false);

		HttpServer server = serve(tmp.getRoot());
		try {
			// The same checks run on the local path, then on the bare name "cube.x3d" fetched from
			// the server serving the temporary folder.
			for (boolean web : new boolean[] { false, true }) {
				if (web) EGL_State.enableWebMode("127.0.0.1:" + server.getAddress().getPort(), null);
				X3D_VBO_Loader.loadFromVBO(web ? "cube.x3d" : cube, 0, null);
				assertEquals(faces.capacity(), X3D_VBO_Loader.getBufferFaceCount());
				FloatBuffer v = X3D_VBO_Loader.getVertexBuffer(), n = X3D_VBO_Loader.getNormalBuffer(false), t = X3D_VBO_Loader.getTexCoordBuffer();
				// Each vertex takes 4 floats, the fourth being 1 as checked below.
				assertEquals(vt.size() * 4, v.capacity());
				for (int i = 0; i < vt.size(); i++) {
					assertEquals(vt.get(i), new Point3d(v.get(), v.get(), v.get()));
					assertEquals(1, v.get(), 0);
					assertTrue(nt.get(i).epsilonEquals(new Vector3d(n.get(), n.get(), n.get()), 1e-6));
					assertEquals(tt.get(i), new Point2d(t.get(), t.get()));
				}
				// The expected buffer is rewound so the comparison covers all of its indices.
				assertEquals(faces.rewind(), X3D_VBO_Loader.getFaceBuffer());
			}
		} finally {
			EGL_State.disableWebMode();
			server.stop(0);
			// Clears the loader's static data so later users start empty.
			X3D_VBO_Loader.free();
		}
	}
}
