/*
 * Drives the static state of X3D_VBO_Loader. loadX3D parses a file, optimizeVBOinfo builds the
 * vertex, normal, texture coordinate and face lists that the getters return, and free in @After
 * clears that state before the next test. optimizeVBOinfo can be run again on the same loaded data
 * with other flags, as the first test does three times.
 */
package org.brilador.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Files;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class X3D_VBO_LoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The given elements are wrapped in X3D, Scene and Shape.
	 */
	String write(String sets) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("<X3D><Scene><Shape>" + sets + "</Shape></Scene></X3D>").getBytes("UTF-8"));
		return f.getPath();
	}

	@After
	public void free() {
		X3D_VBO_Loader.free();
	}

	static Vector3d normalAt(Point3d p) {
		// Point3d.equals is exact, so this finds the first optimized vertex at p. Where p was not
		// merged, only that first copy's normal is returned.
		int i = X3D_VBO_Loader.getOptimizedVertices().indexOf(p);
		return X3D_VBO_Loader.getOptimizedNormals().get(i);
	}

	/** A cube without normals: smoothAuto and optimizeData decide the vertices and normals. */
	@Test
	public void smoothAutoAndOptimizeDataShapeTheVerticesAndInvertTurnsTheTriangles() throws Exception {
		// The cube has six quads, so triangulating them gives 12 triangles. releaseXML is called
		// before optimizing, so the optimization works from data already read.
		X3D_VBO_Loader.loadX3D(write("<IndexedFaceSet coordIndex='4 5 7 6 -1 0 2 3 1 -1 1 3 7 5 -1 0 4 6 2 -1 2 6 7 3 -1 0 1 5 4'>"
				+ "<Coordinate point='0 0 0,1 0 0,0 1 0,1 1 0,0 0 1,1 0 1,0 1 1,1 1 1'/></IndexedFaceSet>"), true, false);
		X3D_VBO_Loader.releaseXML();
		Point3d corner = new Point3d(1, 1, 1);

		X3D_VBO_Loader.optimizeVBOinfo(true, true, 0, null);
		assertEquals(12, X3D_VBO_Loader.getFaceCount());
		assertEquals(8, X3D_VBO_Loader.getOptimizedVertices().size());
		double d = 1 / Math.sqrt(3);
		// The smooth normal at (1, 1, 1) averages the three faces that meet there: (1, 1, 1) / √3.
		// The file has no texture coordinates, so none come out.
		assertTrue(normalAt(corner).epsilonEquals(new Vector3d(d, d, d), 1e-9));
		assertEquals(0, X3D_VBO_Loader.getOptimizedTexCoords().size());

		// Flat: each corner keeps its polygon's normal, so only corners of one quad merge.
		X3D_VBO_Loader.optimizeVBOinfo(false, true, 0, null);
		// Six quads times four corners give 24 vertices. The first copy of (1, 1, 1) comes from
		// the face 4 5 7 6 at z = 1, so its normal is (0, 0, 1).
		assertEquals(24, X3D_VBO_Loader.getOptimizedVertices().size());
		assertEquals(new Vector3d(0, 0, 1), normalAt(corner));

		// Not optimized: every polygon corner is a vertex of its own, normals stay smooth.
		X3D_VBO_Loader.optimizeVBOinfo(true, false, 0, null);
		assertEquals(24, X3D_VBO_Loader.getOptimizedVertices().size());
		assertEquals(12, X3D_VBO_Loader.getFaceCount());
		assertTrue(normalAt(corner).epsilonEquals(new Vector3d(d, d, d), 1e-9));

		// The inverted buffer keeps each triangle's first index and swaps the other two, which
		// reverses its winding. Twelve triangles give 36 indices.
		IntBuffer kept = X3D_VBO_Loader.getOptimizedFacesBuffer(false), inverted = X3D_VBO_Loader.getOptimizedFacesBuffer(true);
		assertEquals(36, kept.remaining());
		for (int i = 0; i < 36; i += 3) {
			assertEquals(kept.get(i), inverted.get(i));
			assertEquals(kept.get(i + 1), inverted.get(i + 2));
			assertEquals(kept.get(i + 2), inverted.get(i + 1));
		}
	}

	/**
	 * Texture coordinates by texCoordIndex, normals per face by normalIndex, and a second set
	 * whose normals follow coordIndex: its indices are its own.
	 */
	@Test
	public void texCoordAndNormalIndicesOfEachSetAreFollowed() throws Exception {
		// The first set is a quad with no -1, so it gives two triangles. Because normalPerVertex
		// is false, normalIndex 1 gives all four corners (0, 0, -1). Its texture coordinates are
		// reversed, so corner 0 gets (0, 1) and corner 2 gets (1, 0). The second set has no
		// normalIndex, so its normals follow coordIndex: (6, 0, 0) gets (0, 1, 0). Altogether that
		// is 4 + 3 vertices and 2 + 1 triangles.
		X3D_VBO_Loader.loadX3D(write("<IndexedFaceSet coordIndex='0 1 2 3' texCoordIndex='3 2 1 0' normalPerVertex='false' normalIndex='1'>"
				+ "<Coordinate point='0 0 0 1 0 0 1 1 0 0 1 0'/><TextureCoordinate point='0 0,1 0,1 1,0 1'/><Normal vector='0 0 1,0 0 -1'/></IndexedFaceSet>"
				+ "<IndexedFaceSet coordIndex='0,1,2,-1'><Coordinate point='5 0 0,6 0 0,5 1 0'/><Normal vector='1 0 0,0 1 0,0 0 1'/></IndexedFaceSet>"),
				true, false);
		X3D_VBO_Loader.optimizeVBOinfo(true, true, 0, null);
		assertEquals(3, X3D_VBO_Loader.getFaceCount());
		assertEquals(7, X3D_VBO_Loader.getOptimizedVertices().size());
		for (int i = 0; i < 4; i++)
			assertEquals(new Vector3d(0, 0, -1), X3D_VBO_Loader.getOptimizedNormals().get(i));
		assertEquals(new Point2d(0, 1), X3D_VBO_Loader.getOptimizedTexCoords().get(0));
		assertEquals(new Point2d(1, 0), X3D_VBO_Loader.getOptimizedTexCoords().get(2));
		assertEquals(new Vector3d(0, 1, 0), normalAt(new Point3d(6, 0, 0)));
		assertEquals(new Vector3d(0, 0, 1), normalAt(new Point3d(5, 1, 0)));
	}
}
