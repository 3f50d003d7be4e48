package org.brilador.loaders;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Hashtable;
import java.util.Vector;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.brilador.EGL_State;
import org.brilador.libs.EGL_BufferManager;
import org.brilador.libs.EGL_Math;
import org.brilador.libs.ReadableDocument;
import org.brilador.shaders.EGL_Shader;
import org.brilador.shapes.EGL_X3DShape;
import org.brilador.vbo.EGL_VBO;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Quaternion;

/********************************************************************
 * 
 *            <p>
 *            Loads a .obj model into an EGL_VBO. If an up-to-date
 *            .vbo file exists (or in web mode), the .vbo reader is
 *            used instead.</p>
 * 
 ********************************************************************/

public class OBJ_VBO_Loader {

	/**
	 * One distinct "v/vt/vn" combination of the file; p.w carries the 0-based index of its
	 * position line, not a coordinate.
	 */
	static class Vertex {
		/**
		 * System memory position
		 */
		public Quaternion p;

		/**
		 * System memory texCoord
		 */
		Point2d c;

		/**
		 * System memory normal
		 */
		Vector3d n;

		public Vertex(Quaternion pos, Point2d coords, Vector3d norm) {
			p = pos;
			c = coords;
			n = norm;
		}

		/**
		 * index of Vertex in the list of vertices of the
		 * model (0,1,2,3,4 ...)
		 */

		public int ID = -1;

		/**
		 * Used to assign an identifier to the vertex.
		 * 
		 * @param ID
		 *            Vertex's index.
		 * 
		 * @return The vertex.
		 */
		public Vertex setID(int ID) {
			this.ID = ID;
			return this;
		}

		/**
		 * Return the vertex position (dropping the 4th
		 * component)
		 */
		public Point3d getPos() {
			// w is left out because it holds the position index.
			return new Point3d(p.x, p.y, p.z);
		}

		/**
		 * Used to update the normal of the vertex.
		 * 
		 * @param normal
		 *            The normal vertex.
		 */
		public void addNormal(Vector3d normal) {
			// Vertices from readVertex always have a normal, so n is created here only when the
			// constructor received null.
			if (n == null) n = new Vector3d();
			n.add(normal);
		}

		/**
		 * Normalize the accumulated normal of the vertex.
		 */
		public void normalizeNormal() {
			// A vertex whose faces were all degenerate keeps a zero sum, which normalizes to NaN.
			n.normalize();
		}
	}

	static class Face {
		Vertex v1, v2, v3;

		/********************************************************************
		 * 
		 *            role : Construit la face avec les vertexs donnés.
		 *            <p>
		 *            Les 3 vertexs sont en relation logique pour
		 *            le calcul
		 *            des normales</p>
		 * 
		 *            @param v1,v2,v3
		 * 
		 ********************************************************************/
		public Face(Vertex v1, Vertex v2, Vertex v3) {

			this.v1 = v1;
			this.v2 = v2;
			this.v3 = v3;
		}

		/******************************************************************************
		 * 
		 *            role : Retourne une normal de la face.
		 * 
		 *            @param t1
		 *            Vecteur utilisé temporairement pour les calculs
		 * 
		 *            @param t2
		 *            Vecteur utilisé temporairement pour les calculs
		 * 
		 *            @param n
		 *            Vecteur utilisé pour enregistrer le resultat
		 * 
		 *            @return Une normale de la face
		 * 
		 ******************************************************************************/
		public Vector3d getNormal(Vector3d t1, Vector3d t2, Vector3d n) {

			// The winding order v1, v2, v3 decides the sign of this normal; reverseNormals flips
			// it only when the buffers are written.
			EGL_Math.vectorize(v1.getPos(), v2.getPos(), t1);
			EGL_Math.vectorize(v1.getPos(), v3.getPos(), t2);
			EGL_Math.cross(t1, t2, n);
			n.normalize();

			return n;
		}
	}

	/**
	 * These lists are shared by all calls and cleared by each load. Only one load may run at a
	 * time, and the contents last until the next load.
	 */
	static Vector<Vertex> VerticesList = new Vector<Vertex>();
	static Vector<Face> FacesList = new Vector<Face>();

	/**
	 * Maps a position index (p.w) to an output vertex index. When several vertices share one
	 * position, the last one written wins.
	 */
	public static int[] correspondance = new int[2];

	/******************************************************************************
	 * 
	 *            role : Charge le modèle OBJ à partir d'un fichier. <br>
	 *            NB: Cette méthode prend en compte la position,
	 *            la normale et la coordonnée de texture, et réduit
	 *            les doublons de vertex.
	 * 
	 *            @param fileName
	 *            le nom de fichier OBJ.
	 * 
	 *            @param shader
	 *            Shader qu'on utilisera pour l'objet.
	 * 
	 * @param reverseNormals
	 *            Flips the normals of the object
	 * 
	 *            @return EGL_VBO créer à partir du fichier, ou null
	 *            si le fichier ne contient pas de face
	 * 
	 * @throws Exception
	 *             if the OBJ file is corrupted
	 ******************************************************************************/
	public static EGL_VBO loadOBJ(String fileName, EGL_Shader shader, boolean reverseNormals) throws Exception {
		if (!needToCompileVBO(fileName)) { return readOBJFromVBO(fileName, shader, reverseNormals); }

		boolean needtoComputeNormals = false;
		boolean facesFound = false;

		Vector<Quaternion> points = new Vector<Quaternion>();
		Vector<Point2d> texCoo = new Vector<Point2d>();
		Vector<Vector3d> normals = new Vector<Vector3d>();

		ReadableDocument doc = ReadableDocument.build(fileName);

		while (doc.hasMoreLine()) {
			// Tokens are separated by runs of white space.
			String[] dataLine = doc.getNextLine().trim().split("\\s+");
			// The fourth component records this position's 0-based index, points.size() before the
			// add.
			if (dataLine[0].equals("v") && dataLine.length > 3)
				points.add(new Quaternion(Float.valueOf(dataLine[1]), Float.valueOf(dataLine[2]), Float.valueOf(dataLine[3]), points.size()));

			else if (dataLine[0].equals("vt") && dataLine.length > 2)
				texCoo.add(new Point2d(Float.valueOf(dataLine[1]), Float.valueOf(dataLine[2])));

			else if (dataLine[0].equals("vn") && dataLine.length > 3)
				normals.add(new Vector3d(Float.valueOf(dataLine[1]), Float.valueOf(dataLine[2]), Float.valueOf(dataLine[3])));

			else if (dataLine[0].equals("f")) {

				// The first "f" line has already been consumed, so stepping back lets the face
				// loop read it. All v, vt and vn lines must come before the first face.
				doc.getOneLineBack(); // to read properly the first face
										// entrance
				facesFound = true;
				break;
			}
		}

		// no face section: nothing to build
		if (!facesFound) return null;

		// Keys are the raw face tokens, so identical tokens share a single vertex. The same
		// indices written differently produce separate vertices.
		vertices = new Hashtable<String, OBJ_VBO_Loader.Vertex>(points.size() * 10);
		VerticesList.clear();
		FacesList.clear();

		int vtc = points.size(); // vertex count
		int txc = texCoo.size(); // texcoord count
		int nmc = normals.size(); // normal count

		// Normals are computed only when the file has no vn lines at all.
		if (nmc == 0) needtoComputeNormals = true;

		// From here on only face lines are read; a face needs at least four tokens, as in "f a b
		// c".
		while (doc.hasMoreLine()) {
			String[] face = doc.getNextLine().trim().split("\\s+");
			if (!face[0].equals("f")) continue;

			Vertex v1 = vertices.get(face[1]);
			Vertex v2 = vertices.get(face[2]);
			Vertex v3 = vertices.get(face[3]);

			if (v1 == null) {
				v1 = readVertex(vtc, txc, nmc, points, texCoo, normals, face[1]);
				vertices.put(face[1], v1);
				// The ID is the position in VerticesList given on first use, and it becomes the
				// value written to the index buffer.
				VerticesList.add(v1.setID(VerticesList.size()));
			}
			if (v2 == null) {
				v2 = readVertex(vtc, txc, nmc, points, texCoo, normals, face[2]);
				vertices.put(face[2], v2);
				VerticesList.add(v2.setID(VerticesList.size()));
			}
			if (v3 == null) {
				v3 = readVertex(vtc, txc, nmc, points, texCoo, normals, face[3]);
				vertices.put(face[3], v3);
				VerticesList.add(v3.setID(VerticesList.size()));
			}

			FacesList.add(new Face(v1, v2, v3));

			// If it remains vertices we do fan triangulation (ie.
			// every other triangle starts from the first corner)
			for (int i = 4; i < face.length; i++) {
				v2 = v3;
				v3 = vertices.get(face[i]);

				if (v3 == null) {
					v3 = readVertex(vtc, txc, nmc, points, texCoo, normals, face[i]);
					vertices.put(face[i], v3);
					VerticesList.add(v3.setID(VerticesList.size()));
				}

				FacesList.add(new Face(v1, v2, v3));
			}
		}

		if (needtoComputeNormals) {
			System.out.println("COMPUTING NORMALS");
			Vector3d t1 = new Vector3d(), t2 = new Vector3d(), n = new Vector3d();
			for (Face f : FacesList) {
				f.getNormal(t1, t2, n);

				// A degenerate face normalizes to NaN, and NaN > 0 is false, so such faces are
				// skipped.
				if (n.length() > 0.0) {
					f.v1.addNormal(n);
					f.v2.addNormal(n);
					f.v3.addNormal(n);
				}
			}

			for (Vertex v : VerticesList) {
				v.normalizeNormal();
			}
		}

		int vc = VerticesList.size();
		correspondance = new int[vtc];
		// FacesList.size() * 3 is the number of indices, three for each triangle.
		EGL_VBO result = new EGL_VBO("", shader, GL11.GL_TRIANGLES, FacesList.size() * 3);
		FloatBuffer vts = EGL_BufferManager.allocateFloatBuffer(vc * 3);
		FloatBuffer txs = EGL_BufferManager.allocateFloatBuffer(vc * 2);
		FloatBuffer nms = EGL_BufferManager.allocateFloatBuffer(vc * 3);
		IntBuffer fb = EGL_BufferManager.allocateIntBuffer(FacesList.size() * 3);
		// Only the written normals are negated; the triangle winding stays the same.
		float rev = reverseNormals ? -1 : 1;

		float x = 0, y = 0, z = 0;

		{
			int vt = 0;
			for (Vertex v : VerticesList) {
				vts.put(v.p.x);
				vts.put(v.p.y);
				vts.put(v.p.z);
				// w is a float, so rounding recovers the integer index; floats hold integers
				// exactly up to 16,777,216.
				correspondance[Math.round(v.p.w)] = vt;
				vt++;
				x += v.p.x;
				y += v.p.y;
				z += v.p.z;

				txs.put((float) v.c.x);
				txs.put((float) v.c.y);

				nms.put((float) v.n.x * rev);
				nms.put((float) v.n.y * rev);
				nms.put((float) v.n.z * rev);
			}
		}

		for (Face f : FacesList) {
			fb.put(f.v1.ID);
			fb.put(f.v2.ID);
			fb.put(f.v3.ID);
		}

		result.addVertexAttribute3f(vts);
		result.addTexCoordsAttribute(txs);
		result.addNormalAttribute(nms);
		result.setFaces(fb);
		// This averages the distinct output vertices, not the position lines, so vertices repeated
		// for their texcoords or normals count more than once.
		result.setGravityCenter(x / vc, y / vc, z / vc);

		// Rewinding moves the position back to zero, so remaining() equals the number of values
		// written.
		vts.rewind();
		System.out.println("VERTEX COUNT : " + vts.remaining() / 3);
		txs.rewind();
		System.out.println("TEXCOORD COUNT : " + txs.remaining() / 2);
		nms.rewind();
		System.out.println("NORMAL COUNT : " + nms.remaining() / 3);
		fb.rewind();
		System.out.println("FACE COUNT : " + fb.remaining() / 3);

		// The .vbo beside the file, with the normals not flipped, as EGL_X3DShape writes it
		Vector<Point3d> vtl = new Vector<Point3d>();
		Vector<Vector3d> nml = new Vector<Vector3d>();
		Vector<Point2d> txl = new Vector<Point2d>();
		for (Vertex v : VerticesList) {
			vtl.add(v.getPos());
			nml.add(v.n);
			txl.add(v.c);
		}
		EGL_X3DShape.writeVBO(fileName.replace(".obj", ".vbo"), vtl, nml, txl, fb);

		return result;
	}

	static Hashtable<String, Vertex> vertices;

	/******************************************************************************
	 * 
	 *            role : Construit un vertex à partir d'une entrée de
	 *            face ("v/vt/vn").
	 * 
	 ******************************************************************************/

	private static Vertex readVertex(int vtc, int txc, int nmc, Vector<Quaternion> points, Vector<Point2d> texCoo, Vector<Vector3d> normals, String vertexToken) {

		String[] idx = vertexToken.split("/");
		// OBJ indices start at 1; only positive indices are accepted.
		Quaternion p = points.get(Integer.valueOf(idx[0]) - 1);
		Point2d t;
		Vector3d n;

		// The texcoord index is read only when the file has vt lines; the normal index is always
		// the third, as in "1/2/3" or "1//3".
		if (txc > 0) {
			t = texCoo.get(Integer.valueOf(idx[1]) - 1);
		}
		else t = new Point2d(0.0, 0.0);

		// The normal is the same object as the list entry, not a copy. It is never accumulated
		// into, because normals are computed only when this list is empty.
		if (nmc > 0) n = normals.get(Integer.valueOf(idx[2]) - 1);
		else n = new Vector3d(0, 0, 0);

		return new Vertex(p, t, n);
	}

	/**
	 * Web mode always takes the .vbo path.
	 */
	private static boolean needToCompileVBO(String filename) {
		if (EGL_State.isWebMode) return false;
		// The .vbo counts as current only when it is strictly newer than the .obj. replace changes
		// every ".obj" in the path, directory names included.
		if (new File(filename.replace(".obj", ".vbo")).exists() && new File(filename.replace(".obj", ".vbo")).lastModified() > new File(filename).lastModified()) { return false;
		}
		return true;
	}

	private static EGL_VBO readOBJFromVBO(String fileName, EGL_Shader shader, boolean reverseNormals) throws IOException {
		X3D_VBO_Loader.loadFromVBO(ReadableDocument.open(fileName.replace(".obj", ".vbo")));
		EGL_VBO result = new EGL_VBO("", shader, GL11.GL_TRIANGLES, X3D_VBO_Loader.getBufferFaceCount());
		result.addVertexAttribute4f(X3D_VBO_Loader.getVertexBuffer());
		result.addTexCoordsAttribute(X3D_VBO_Loader.getTexCoordBuffer());
		result.addNormalAttribute(X3D_VBO_Loader.getNormalBuffer(reverseNormals));
		result.setFaces(X3D_VBO_Loader.getFaceBuffer());
		X3D_VBO_Loader.free();
		return result;
	}
}
