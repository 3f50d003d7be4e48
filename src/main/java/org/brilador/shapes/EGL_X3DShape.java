/*
 * Builds a renderable mesh from an X3D file, backed by a binary .vbo cache kept beside it.
 * buildShape either reads that cache or parses and optimizes the X3D data, then fills a vertex
 * buffer object with positions, normals, texture coordinates and face indices. In the parse case
 * it also writes a fresh cache. All mesh data passes through static calls on X3D_VBO_Loader: the
 * getters read what the preceding load left there, and free is called once the buffer is filled.
 * Clones and duplicates reuse a clone of an existing vbo instead of reloading the file.
 */
package org.brilador.shapes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.IntBuffer;
import java.util.Vector;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.brilador.EGL_State;
import org.brilador.libs.EGL_Display;
import org.brilador.loaders.X3D_VBO_Loader;
import org.brilador.scene.EGL_Shape;
import org.brilador.shaders.EGL_Shader;
import org.brilador.shaders.EGL_ShaderManager;
import org.brilador.vbo.EGL_VBO;

public class EGL_X3DShape extends EGL_Shape {

	String fileName;
	boolean smoothAuto, reverseNormals, optimizeData, inverseSurfaceOrder;
	int SurfaceTag = 0;
	EGL_X3DShape relatedVisualShape;

	/**
	 * Creates a shape without loading anything. clone and duplicate use it and then assign a
	 * cloned vbo.
	 */
	private EGL_X3DShape(EGL_Display display, EGL_Shader shader, String name) {
		super(display, shader, name);
	}

	public EGL_X3DShape(EGL_Display display, EGL_Shader shader, String name, String fileName) {
		// The defaults are smoothing on, normals not reversed, data optimized, surface order kept
		// and surface tag 0.
		this(display, shader, name, fileName, true, false, true, false, 0);
	}

	public EGL_X3DShape(EGL_Display display, EGL_Shader shader, String name, String fileName, boolean smoothAuto, boolean reversedNormals) {
		this(display, shader, name, fileName, smoothAuto, reversedNormals, true, false, 0);
	}

	public EGL_X3DShape(EGL_Display display, EGL_Shader shader, String name, String fileName, boolean smoothAuto, boolean reversedNormals, boolean optimizeData) {
		this(display, shader, name, fileName, smoothAuto, reversedNormals, optimizeData, false, 0);
	}

	public EGL_X3DShape(EGL_Display display, EGL_Shader shader, String name, String fileName, boolean smoothAuto, boolean reversedNormals, boolean optimizeData, boolean invertSurfaceOrder) {
		this(display, shader, name, fileName, smoothAuto, reversedNormals, optimizeData, invertSurfaceOrder, 0);
	}

	public EGL_X3DShape(EGL_Display display, EGL_Shader shader, String name, String fileName, boolean smoothAuto, boolean reversedNormals, boolean optimizeData, boolean invertSurfaceOrder, int Surface_Tag) {
		super(display, shader, name);
		this.smoothAuto = smoothAuto;
		this.reverseNormals = reversedNormals;
		this.optimizeData = optimizeData;
		this.fileName = fileName;
		this.SurfaceTag = Surface_Tag;
		this.inverseSurfaceOrder = invertSurfaceOrder;
		buildShape();
	}

	/**
	 * Copies the vbo and three settings but does not build. optimizeData, inverseSurfaceOrder and
	 * SurfaceTag keep their defaults of false, false and 0.
	 */
	public EGL_X3DShape(EGL_Display display, EGL_X3DShape shape, String newName, EGL_Shader shad) {
		super(display, shad, newName);
		this.vbo = shape.vbo.clone(newName, this.getShader());
		this.smoothAuto = shape.smoothAuto;
		this.reverseNormals = shape.reverseNormals;
		this.fileName = shape.fileName;
	}

	@Override
	public void build() {
		buildShape();
	}

	public void buildShape() {

		if (vboIsUpToDate(fileName)) {
			X3D_VBO_Loader.loadFromVBO(fileName, SurfaceTag, this);
			vbo = new EGL_VBO(this.name, this.getShader(), 4, X3D_VBO_Loader.getBufferFaceCount());
			// glError results are only printed, and loading continues after an error.
			if (EGL_ShaderManager.glError()) {
				System.out.println("Error while CREATING  VBO ");
			}
			System.out.println("READ VERT");
			
			vbo.addVertexAttribute4f(X3D_VBO_Loader.getVertexBuffer());
			if (EGL_ShaderManager.glError()) {
				System.out.println("Error while loading x3d VT ");
			}

			System.out.println("READ NORM");
			// Normal reversal happens while the cached buffer is read here, and inside
			// addNormalAttribute on the parse path.
			vbo.addNormalAttribute(X3D_VBO_Loader.getNormalBuffer(reverseNormals));
			if (EGL_ShaderManager.glError()) {
				System.out.println("Error while loading x3d NM ");
			}

			System.out.println("READ TEXT");
			vbo.addTexCoordsAttribute(X3D_VBO_Loader.getTexCoordBuffer());
			if (EGL_ShaderManager.glError()) {
				System.out.println("Error while loading x3d TX ");
			}

			System.out.println("READ FACE");
			vbo.setFaces(X3D_VBO_Loader.getFaceBuffer());
			if (EGL_ShaderManager.glError()) {
				System.out.println("Error while loading x3d FACES ");
			}

		} else {
			// The order is parse, release the XML, then optimize. After that the optimized getters
			// below return this file's data.
			X3D_VBO_Loader.loadX3D(fileName, smoothAuto, reverseNormals);
			X3D_VBO_Loader.releaseXML();
			X3D_VBO_Loader.optimizeVBOinfo(smoothAuto, optimizeData, SurfaceTag, this);
			// The size is the face count times three, whereas the cached path passes
			// getBufferFaceCount unchanged.
			vbo = new EGL_VBO(this.name, this.getShader(), 4, X3D_VBO_Loader.getFaceCount() * 3);
			if (EGL_ShaderManager.glError()) {
				System.out.println("Error while CREATING  VBO ");
			}
			System.out.println("READ VERT");
			Vector<Point3d> vt = X3D_VBO_Loader.getOptimizedVertices();
			vbo.addVertexAttribute(vt);
			if (EGL_ShaderManager.glError()) {
				System.out.println("Error while loading x3d VT ");
			}

			System.out.println("READ NORM");
			Vector<Vector3d> nt = X3D_VBO_Loader.getOptimizedNormals();
			vbo.addNormalAttribute(nt, reverseNormals);
			if (EGL_ShaderManager.glError()) {
				System.out.println("Error while loading x3d NM ");
			}

			System.out.println("READ TEXT");
			Vector<Point2d> tt = X3D_VBO_Loader.getOptimizedTexCoords();
			vbo.addTexCoordsAttribute(tt);
			if (EGL_ShaderManager.glError()) {
				System.out.println("Error while loading x3d TX ");
			}

			System.out.println("READ FACE");
			IntBuffer facesBu = X3D_VBO_Loader.getOptimizedFacesBuffer(inverseSurfaceOrder);
			vbo.setFaces(facesBu);
			if (EGL_ShaderManager.glError()) {
				System.out.println("Error while loading x3d FACES ");
			}

			// The cache uses the same name with .x3d replaced by .vbo, so models/ship.x3d becomes
			// models/ship.vbo, which vboIsUpToDate later compares by modification time.
			writeVBO(fileName.replace(".x3d", ".vbo"), vt, nt, tt, facesBu);
		}

		// Runs on both paths, so the loader's static data is dropped once the vbo holds it.
		X3D_VBO_Loader.free();
		if (EGL_ShaderManager.glError()) {
			System.out.println("Error while loading x3d");
		}

	}

	/**
	 * Cache layout: vertex count then xyz floats, normal count then xyz, texcoord count then uv,
	 * triangle count then indices. X3D_VBO_Loader.loadFromVBO reads this order back.
	 */
	public static void writeVBO(String vboFile, Vector<Point3d> vt, Vector<Vector3d> nt, Vector<Point2d> tt, IntBuffer facesBu) {
		try {

			// ObjectOutputStream writes its own stream header before the data, so the file has to
			// be read back through an ObjectInputStream.
			ObjectOutputStream ps = new ObjectOutputStream(new FileOutputStream(vboFile));

			ps.writeInt(vt.size());
			System.out.println("WRITE VERT");
			for (Point3d p : vt) {
				ps.writeFloat((float) p.x);
				ps.writeFloat((float) p.y);
				ps.writeFloat((float) p.z);
			}
			System.out.println("WRITE NORM");
			ps.writeInt(nt.size());
			for (Vector3d p : nt) {
				ps.writeFloat((float) p.x);
				ps.writeFloat((float) p.y);
				ps.writeFloat((float) p.z);
			}

			System.out.println("WRITE TEXT");
			ps.writeInt(tt.size());
			for (Point2d p : tt) {
				ps.writeFloat((float) p.x);
				ps.writeFloat((float) p.y);
			}

			System.out.println("WRITE FACES");
			// Rewinds so the whole index buffer is written whatever its current position. With 36
			// indices this writes 12 and then all 36 values.
			facesBu.rewind();
			ps.writeInt(facesBu.remaining() / 3);
			while (facesBu.hasRemaining()) {
				ps.writeInt(facesBu.get());
			}

			ps.close();

		} catch (Exception e) {
		}
	}

	/**
	 * Web mode always uses the cache. If the .x3d file is missing, the cache is used when it
	 * exists. Otherwise the cache counts only when it is strictly newer than the source, so equal
	 * timestamps force a rebuild. A name without .x3d also forces a rebuild, because both File
	 * objects then point to the same path.
	 */
	private boolean vboIsUpToDate(String fileName) {

		if (EGL_State.isWebMode) {
			return true;
		}

		if (!new File(fileName).exists()) {
			if (new File(fileName.replace(".x3d", ".vbo")).exists()) {
				return true;
			} else return false;
		}

		File timeCompare = new File(fileName);
		File vboSource = new File(fileName.replace(".x3d", ".vbo"));

		if (!vboSource.exists())
			return false;

		long timeCompareSeconds = timeCompare.lastModified();
		long vboSourceSeconds = vboSource.lastModified();

		if (vboSourceSeconds > timeCompareSeconds) {
			return true;
		}
		return false;

	}

	/**
	 * Unlike duplicate, this does not copy fileName.
	 */
	public EGL_Shape clone(String newName) {
		EGL_Shape s = new EGL_X3DShape(display, this.getShader(), newName);
		s.vbo = this.vbo.clone(newName, this.getShader());
		return s;
	}

	public void freeMemory() {
		vbo.free();
	}

	@Override
	public void renderShape() {
		// Drawable defaults to true, and setDrawable(false) skips drawing without freeing the vbo.
		if (Drawable)
			vbo.draw(getScene());
	}
	
	/**
	 * Only the vbo clone and fileName carry over, and the clone is bound to the new shader.
	 */
	public EGL_X3DShape duplicate(EGL_Shader newShader, String newName){
		EGL_X3DShape s = new EGL_X3DShape(display, newShader, newName);
		s.vbo = this.vbo.clone(newName, s.getShader());
		s.fileName = this.fileName;
		return s;
	}
	
	
	public EGL_X3DShape duplicate(String newName){
		EGL_X3DShape s = new EGL_X3DShape(display, this.getShader(), newName);
		s.vbo = this.vbo.clone(newName, s.getShader());
		s.fileName = this.fileName;
		return s;
	}
	
	public EGL_X3DShape getRelatedVisualShape(){
		return this.relatedVisualShape;
	}
	
	public void setRelatedVisualShape(EGL_X3DShape shape){
		relatedVisualShape = shape;
	}

	boolean Drawable = true;

	public void setDrawable(boolean drawable) {
		this.Drawable = drawable;
	}

}
