package org.brilador.loaders;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.brilador.EGL_State;
import org.brilador.libs.EGL_BufferManager;
import org.brilador.shapes.EGL_X3DShape;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;

/********************************************************************
 * 
 *            <p>
 *            Reads the IndexedFaceSets of an X3D file into vertex, normal,
 *            texture coordinate and triangle lists for EGL_X3DShape, or reads
 *            back the .vbo cache EGL_X3DShape writes beside the file.</p>
 *            <p>
 *            All state is static: one load at a time, kept until free().
 *            The parsed normals are never flipped here; the cached ones are
 *            negated by getNormalBuffer(true).</p>
 * 
 ********************************************************************/
public class X3D_VBO_Loader {

	static Document doc;

	/**
	 * What the file holds: points, texture coordinates and normals of every IndexedFaceSet, one
	 * after the other.
	 */
	static Vector<Point3d> points = new Vector<Point3d>();
	static Vector<Point2d> texPoints = new Vector<Point2d>();
	static Vector<Vector3d> normals = new Vector<Vector3d>();

	/**
	 * One entry per polygon: its 0-based point indices, and the texture coordinate and normal
	 * index of each corner (null when the file has none).
	 */
	static Vector<Face> faces = new Vector<Face>();
	static Vector<Face> texFaces = new Vector<Face>();
	static Vector<Face> normalFaces = new Vector<Face>();

	/**
	 * Built by optimizeVBOinfo: one entry per output vertex, and three vertex indices per
	 * triangle.
	 */
	static Vector<Point3d> optimizedVertices = new Vector<Point3d>();
	static Vector<Vector3d> optimizedNormals = new Vector<Vector3d>();
	static Vector<Point2d> optimizedTexCoords = new Vector<Point2d>();
	static Vector<int[]> triangles = new Vector<int[]>();

	/**
	 * Read from the .vbo cache by loadFromVBO.
	 */
	static FloatBuffer vertexBuffer, normalBuffer, texCoordBuffer;
	static IntBuffer faceBuffer;

	/******************************************************************************
	 * 
	 *            role : Lit les IndexedFaceSet d'un fichier X3D.
	 * 
	 *            @param file
	 *            le fichier X3D
	 *            @param smoothAuto
	 *            used by optimizeVBOinfo
	 *            @param reverseNormals
	 *            not used here
	 * 
	 ******************************************************************************/
	public static void loadX3D(String file, boolean smoothAuto, boolean reverseNormals) {
		free();
		doc = XML_Utils.readXMLDocument(file);
		if (doc == null) return;

		List<Element> sets = new ArrayList<Element>();
		Iterator<?> it = doc.getDescendants(new ElementFilter("IndexedFaceSet"));
		while (it.hasNext())
			sets.add((Element) it.next());

		for (Element set : sets) {
			// Indices of each set are local to it: they are offset by what the sets before it hold.
			int pBase = points.size(), tBase = texPoints.size(), nBase = normals.size();

			Element coord = set.getChild("Coordinate");
			if (coord != null) {
				double[] v = readNumbers(coord.getAttributeValue("point"));
				for (int i = 0; i + 2 < v.length; i += 3)
					points.add(new Point3d(v[i], v[i + 1], v[i + 2]));
			}
			Element tex = set.getChild("TextureCoordinate");
			if (tex != null) {
				double[] v = readNumbers(tex.getAttributeValue("point"));
				for (int i = 0; i + 1 < v.length; i += 2)
					texPoints.add(new Point2d(v[i], v[i + 1]));
			}
			Element norm = set.getChild("Normal");
			if (norm != null) {
				double[] v = readNumbers(norm.getAttributeValue("vector"));
				for (int i = 0; i + 2 < v.length; i += 3)
					normals.add(new Vector3d(v[i], v[i + 1], v[i + 2]));
			}

			double[] ci = readNumbers(set.getAttributeValue("coordIndex"));
			// texCoordIndex and a per-vertex normalIndex follow coordIndex corner by corner; without
			// them coordIndex itself is used.
			double[] ti = set.getAttributeValue("texCoordIndex") != null ? readNumbers(set.getAttributeValue("texCoordIndex")) : ci;
			boolean perVertex = !"false".equals(set.getAttributeValue("normalPerVertex"));
			double[] ni = set.getAttributeValue("normalIndex") != null ? readNumbers(set.getAttributeValue("normalIndex")) : null;
			if (ni == null && perVertex) ni = ci;

			int polygon = 0;
			Face f = null, tf = null, nf = null;
			for (int k = 0; k <= ci.length; k++) {
				// A polygon ends at -1 or at the end of the list.
				if (k == ci.length || ci[k] < 0) {
					if (f != null) {
						faces.add(f);
						texFaces.add(tf);
						normalFaces.add(nf);
						polygon++;
					}
					f = null;
					continue;
				}
				if (f == null) {
					f = new Face();
					tf = tex != null ? new Face() : null;
					nf = norm != null ? new Face() : null;
				}
				f.angles.add((int) ci[k] + pBase);
				if (tf != null) tf.angles.add((int) ti[k] + tBase);
				// Per face, the normal of the polygon is normalIndex[polygon], else the polygon's
				// number.
				if (nf != null) {
					if (perVertex) nf.angles.add((int) ni[k] + nBase);
					else if (ni != null) nf.angles.add((int) ni[polygon] + nBase);
					else nf.angles.add(polygon + nBase);
				}
			}
		}
	}

	/**
	 * Numbers separated by spaces and/or commas; none for a missing attribute.
	 */
	static double[] readNumbers(String text) {
		if (text == null || text.trim().length() == 0) return new double[0];
		String[] tokens = text.trim().split("[\\s,]+");
		double[] res = new double[tokens.length];
		for (int i = 0; i < tokens.length; i++)
			res[i] = Double.parseDouble(tokens[i]);
		return res;
	}

	/**
	 * Drops the parsed document; the lists read from it stay.
	 */
	public static void releaseXML() {
		doc = null;
	}

	/******************************************************************************
	 * 
	 *            role : Construit les listes de vertex, normales, coordonnées
	 *            de texture et triangles (polygones découpés en éventail).
	 * 
	 *            @param smoothAuto
	 *            without normals in the file, average normals per point
	 *            @param optimizeData
	 *            merge identical corners into one vertex
	 * 
	 ******************************************************************************/
	public static void optimizeVBOinfo(boolean smoothAuto, boolean optimizeData, int surfaceTag, EGL_X3DShape shape) {
		optimizedVertices.clear();
		optimizedNormals.clear();
		optimizedTexCoords.clear();
		triangles.clear();

		boolean fileTexCoords = texPoints.size() > 0;

		Vector<Vector3d> smoothed = null;
		if (smoothAuto) {
			smoothed = new Vector<Vector3d>();
			for (int i = 0; i < points.size(); i++)
				smoothed.add(new Vector3d());
			for (Face f : faces) {
				for (int c = 1; c + 1 < f.getAngleCount(); c++) {
					Vector3d n = new Face(f.getAngle(0), f.getAngle(c), f.getAngle(c + 1)).getNormal(points);
					// A zero-area triangle has no normal (NaN), and adds nothing.
					if (n.length() > 0.0) {
						smoothed.get(f.getAngle(0)).add(n);
						smoothed.get(f.getAngle(c)).add(n);
						smoothed.get(f.getAngle(c + 1)).add(n);
					}
				}
			}
			for (Vector3d n : smoothed)
				if (n.length() > 0.0) n.normalize();
		}

		Hashtable<String, Integer> known = new Hashtable<String, Integer>();
		for (int p = 0; p < faces.size(); p++) {
			Face f = faces.get(p);
			if (f.getAngleCount() < 3) continue;
			Face nf = normalFaces.get(p), tf = texFaces.get(p);
			Vector3d flat = (nf == null && !smoothAuto) ? f.getNormal(points) : null;

			int[] ids = new int[f.getAngleCount()];
			for (int c = 0; c < ids.length; c++) {
				int pos = f.getAngle(c);
				Vector3d n;
				if (nf != null) n = normals.get(nf.getAngle(c));
				else if (smoothAuto) n = smoothed.get(pos);
				else n = flat;
				Point2d uv = tf != null ? texPoints.get(tf.getAngle(c)) : new Point2d();

				String key = pos + " " + n + " " + uv;
				Integer id = optimizeData ? known.get(key) : null;
				if (id == null) {
					id = optimizedVertices.size();
					optimizedVertices.add(new Point3d(points.get(pos)));
					optimizedNormals.add(new Vector3d(n));
					if (fileTexCoords) optimizedTexCoords.add(new Point2d(uv));
					if (optimizeData) known.put(key, id);
				}
				ids[c] = id;
			}
			for (int c = 1; c + 1 < ids.length; c++)
				triangles.add(new int[] { ids[0], ids[c], ids[c + 1] });
		}
	}

	/**
	 * Number of triangles built by optimizeVBOinfo.
	 */
	public static int getFaceCount() {
		return triangles.size();
	}

	public static Vector<Point3d> getOptimizedVertices() {
		return optimizedVertices;
	}

	public static Vector<Vector3d> getOptimizedNormals() {
		return optimizedNormals;
	}

	/**
	 * One per vertex, or empty when the file has no texture coordinates.
	 */
	public static Vector<Point2d> getOptimizedTexCoords() {
		return optimizedTexCoords;
	}

	/**
	 * Three vertex indices per triangle, from position 0; invert swaps the last two of each
	 * triangle, which turns its winding.
	 */
	public static IntBuffer getOptimizedFacesBuffer(boolean invert) {
		IntBuffer fb = EGL_BufferManager.allocateIntBuffer(triangles.size() * 3);
		for (int[] t : triangles) {
			fb.put(t[0]);
			fb.put(invert ? t[2] : t[1]);
			fb.put(invert ? t[1] : t[2]);
		}
		fb.rewind();
		return fb;
	}

	/******************************************************************************
	 * 
	 *            role : Lit le cache .vbo écrit par EGL_X3DShape.buildShape,
	 *            depuis EGL_State.WebServeurRoot en mode web.
	 * 
	 *            @param x3dFile
	 *            le fichier X3D, dont le .vbo est à côté
	 * 
	 ******************************************************************************/
	public static void loadFromVBO(String x3dFile, int surfaceTag, EGL_X3DShape shape) {
		free();
		String vboFile = x3dFile.replace(".x3d", ".vbo");
		try {
			InputStream in;
			if (EGL_State.isWebMode)
				in = new URL(EGL_State.WebServeurRoot + vboFile.replace(" ", "%20")).openStream();
			else
				in = new FileInputStream(vboFile);
			loadFromVBO(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the .vbo layout above from in, a file's or a server's, and closes it.
	 */
	public static void loadFromVBO(InputStream in) {
		try {
			ObjectInputStream ps = new ObjectInputStream(new BufferedInputStream(in));

			int vc = ps.readInt();
			vertexBuffer = EGL_BufferManager.allocateFloatBuffer(vc * 4);
			for (int i = 0; i < vc; i++) {
				vertexBuffer.put(ps.readFloat());
				vertexBuffer.put(ps.readFloat());
				vertexBuffer.put(ps.readFloat());
				vertexBuffer.put(1);
			}

			int nc = ps.readInt();
			normalBuffer = EGL_BufferManager.allocateFloatBuffer(nc * 3);
			for (int i = 0; i < nc * 3; i++)
				normalBuffer.put(ps.readFloat());

			// Without texture coordinates in the cache, every vertex gets (0, 0): what an unset
			// attribute reads.
			int tc = ps.readInt();
			texCoordBuffer = EGL_BufferManager.allocateFloatBuffer((tc > 0 ? tc : vc) * 2);
			for (int i = 0; i < tc * 2; i++)
				texCoordBuffer.put(ps.readFloat());

			int fc = ps.readInt();
			faceBuffer = EGL_BufferManager.allocateIntBuffer(fc * 3);
			for (int i = 0; i < fc * 3; i++)
				faceBuffer.put(ps.readInt());

			ps.close();
			vertexBuffer.rewind();
			normalBuffer.rewind();
			texCoordBuffer.rewind();
			faceBuffer.rewind();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Number of indices in the cached face buffer, three per triangle.
	 */
	public static int getBufferFaceCount() {
		return faceBuffer.capacity();
	}

	/**
	 * Four floats a vertex, w = 1.
	 */
	public static FloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	/**
	 * The normals as the cache holds them, negated when reverse is set.
	 */
	public static FloatBuffer getNormalBuffer(boolean reverse) {
		if (reverse) {
			for (int i = 0; i < normalBuffer.capacity(); i++)
				normalBuffer.put(i, -normalBuffer.get(i));
		}
		return normalBuffer;
	}

	public static FloatBuffer getTexCoordBuffer() {
		return texCoordBuffer;
	}

	public static IntBuffer getFaceBuffer() {
		return faceBuffer;
	}

	/**
	 * Clears everything a load left, after either branch.
	 */
	public static void free() {
		doc = null;
		points.clear();
		texPoints.clear();
		normals.clear();
		faces.clear();
		texFaces.clear();
		normalFaces.clear();
		optimizedVertices.clear();
		optimizedNormals.clear();
		optimizedTexCoords.clear();
		triangles.clear();
		vertexBuffer = null;
		normalBuffer = null;
		texCoordBuffer = null;
		faceBuffer = null;
	}
}
