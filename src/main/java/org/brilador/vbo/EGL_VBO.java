/*
 * Builds a drawable indexed mesh. The setFaces methods upload an unsigned-int index buffer, and
 * the add methods turn point lists or float buffers into named vertex attributes through
 * VBO_Attribute. draw binds the mesh's shader, chooses or builds the VAO for the current mode, and
 * issues glDrawElements. EGL_VBO_Manager does the raw buffer creation and uploads. A VAO records
 * only the attributes present when it is built, so an attribute added after the first draw in a
 * mode is not part of that mode's VAO.
 */
package org.brilador.vbo;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

import org.brilador.EGL_Log;
import org.brilador.libs.EGL_BufferManager;
import org.brilador.scene.EGL_Scene;
import org.brilador.shaders.EGL_Shader;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL40;

/**
 * One drawable mesh: an index buffer in vbo_ID plus vertex attributes unique by name. Normal
 * drawing uses vao_ID, picking mode uses vao_pick_ID, a forced shader vao_forced_ID (made again
 * for another forced shader), and each VAO is built on its first draw.
 */
public class EGL_VBO {
	/**
	 * Holds at most one attribute per name; see addAttribute.
	 */
	Vector<VBO_Attribute> attributes;
	int PRIMITIVE;
	/**
	 * Number of indices drawn, set by setFaces or updateFaces.
	 */
	int VERTEX_COUNT;
	/**
	 * Names the index buffer; it is -1 until setFaces creates it. The VAO ids below stay -1 until
	 * they are built.
	 */
	public int vbo_ID = -1;
	public int vao_ID = -1;
	public int vao_pick_ID = -1;
	public int vao_forced_ID = -1;
	EGL_Shader vao_forced_Shader;
	String Name;
	EGL_Shader Shader;

	public EGL_VBO(String name, EGL_Shader shader, int primitive,
			int vertexCount) {

		attributes = new Vector<VBO_Attribute>();
		Name = name;
		PRIMITIVE = primitive;
		VERTEX_COUNT = vertexCount;
		Shader = shader;
		// Without a shader the other fields are still set, but draw does nothing.
		if (Shader == null) {
			return;
		}
		if (Shader.isTessellationShader())// tessellation shaders draw patches
		{
			PRIMITIVE = GL40.GL_PATCHES;
		}
	}

	/**
	 * The copy shares this index buffer and, through VBO_Attribute.clone, every attribute buffer,
	 * so freeing or updating one affects both. Only the attribute locations are looked up again in
	 * the new shader, and the copy builds its own VAOs.
	 */
	public EGL_VBO clone(String new_name, EGL_Shader shader) {
		EGL_VBO vbo = new EGL_VBO(new_name, shader, PRIMITIVE, VERTEX_COUNT);
		vbo.vbo_ID = vbo_ID;
		for (int i = 0; i < attributes.size(); i++) {
			VBO_Attribute att = attributes.get(i);
			vbo.attributes.add(att.clone(vbo.getShader()));
		}
		return vbo;
	}

	public EGL_Shader getShader() {
		return Shader;
	}

	public void draw(EGL_Scene scene) {
		if (Shader != null) {

			Shader.bind(scene);
			// using VAO

			if (scene.canvasInUse.isPickingMode() && vao_pick_ID == -1) {
				// Picking is checked first, so it wins over a forced shader. Its VAO is built once
				// with the picking shader current at that moment and is reused afterwards.
				vao_pick_ID = GL30.glGenVertexArrays();
				GL30.glBindVertexArray(vao_pick_ID);

				for (int i = 0; i < attributes.size(); i++) {
					VBO_Attribute att = attributes.get(i);
					if (att.isValid()) {
						att.applyPicking(scene.canvasInUse
								.getCurrentPickingShader());
					}
				}

				// Binding the index buffer while the VAO is bound stores it in the VAO, so later
				// draws need only glBindVertexArray.
				GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, vbo_ID);
			} else if (scene.canvasInUse.isPickingMode()) {
				GL30.glBindVertexArray(vao_pick_ID);
			} else if (scene.canvasInUse.isForcedShader()
					&& vao_forced_Shader != scene.canvasInUse.getForcedShader()) {
				// The forced shader's attribute locations can differ from Shader's too.
				if (vao_forced_ID != -1)
					GL30.glDeleteVertexArrays(vao_forced_ID);
				// Remembering the shader lets later draws with the same forced shader reuse this
				// VAO, while a different forced shader rebuilds it.
				vao_forced_Shader = scene.canvasInUse.getForcedShader();
				vao_forced_ID = GL30.glGenVertexArrays();
				GL30.glBindVertexArray(vao_forced_ID);

				for (int i = 0; i < attributes.size(); i++) {
					VBO_Attribute att = attributes.get(i);
					if (att.isValid()) {
						att.applyPicking(vao_forced_Shader);
					}
				}

				GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, vbo_ID);
			} else if (scene.canvasInUse.isForcedShader()) {
				GL30.glBindVertexArray(vao_forced_ID);
			} else if (vao_ID == -1) {
				// The normal VAO uses the locations stored in each attribute, which were looked up
				// in Shader.
				vao_ID = GL30.glGenVertexArrays();
				GL30.glBindVertexArray(vao_ID);

				for (int i = 0; i < attributes.size(); i++) {
					VBO_Attribute att = attributes.get(i);
					if (att.isValid()) {
						att.apply();
					}
				}

				GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, vbo_ID);
			} else {
				GL30.glBindVertexArray(vao_ID);
			}

			// Draws VERTEX_COUNT unsigned-int indices from offset 0 of the index buffer recorded
			// in the bound VAO.
			GL11.glDrawElements(this.PRIMITIVE, this.VERTEX_COUNT,
					GL11.GL_UNSIGNED_INT, 0L);

			// Unbinding keeps later buffer binds, such as the one in setFaces, from changing this
			// VAO.
			GL30.glBindVertexArray(0);

			if (Shader != null)
				Shader.unbind();

		}
	}

	/**
	 * The given count is used as is and may be smaller than the number of ints in fb.
	 */
	public void setFaces(IntBuffer fb, int face_count) {
		if (vbo_ID == -1) {
			vbo_ID = EGL_VBO_Manager.createVBO_ID();
		}
		VERTEX_COUNT = face_count;
		EGL_VBO_Manager.bufferElementDataToGPU(vbo_ID, fb, GL15.GL_STATIC_DRAW);
	}

	public void setFaces(IntBuffer fb) {
		if (vbo_ID == -1) {
			vbo_ID = EGL_VBO_Manager.createVBO_ID();
		}
		fb.rewind();
		// The count is every int in fb, for example 12 for four triangles.
		VERTEX_COUNT = fb.remaining();
		EGL_VBO_Manager.bufferElementDataToGPU(vbo_ID, fb, GL15.GL_STATIC_DRAW);
	}

	public VBO_Attribute addVertexAttribute4f(FloatBuffer values) {
		values.rewind();
		return addAttributeFloat4("vx_Position", values);
	}

	public VBO_Attribute addVertexAttribute3f(FloatBuffer values) {

		 values.rewind();
		 
		 // Each 3 floats become one vertex padded with W = 1, so 9 floats give 3 vertices and 12
		 // floats. Floats past the last multiple of 3 are dropped.
		 int size = values.remaining() / 3;
		 FloatBuffer buf =
		 EGL_BufferManager.allocateFloatBuffer(size * 4);
		 for (int i = 0; i < size; i++) {
		 buf.put(values.get());// X
		 buf.put(values.get());// Y
		 buf.put(values.get());// Z
		 buf.put(1);// W
		 }
		// buf is left at its end here; the upload in EGL_VBO_Manager rewinds it first.
		return addAttributeFloat4("vx_Position", buf);
	}

	public VBO_Attribute addVertexAttribute(Vector<Point3d> valuesO /* vx_pos */) {

		// Works on a copy so that removing points does not empty the caller's vector.
		Vector<Point3d> values = (Vector<Point3d>) valuesO.clone();
		FloatBuffer buf = EGL_BufferManager
				.allocateFloatBuffer(values.size() * 4);
		while (!values.isEmpty()) {
			Point3d v = values.remove(0);
			buf.put((float) v.x);// X
			buf.put((float) v.y);// Y
			buf.put((float) v.z);// Z
			buf.put(1);// W
		}
		VBO_Attribute res = addAttributeFloat4("vx_Position", buf);
		buf = null;
		return res;
	}

	public VBO_Attribute addNormalAttribute(Vector<Vector3d> valuesO,
			boolean revNorms) {
		Vector<Vector3d> values = new Vector<Vector3d>();
		values.addAll(valuesO);
		// With revNorms each normal is flipped by multiplying all three components by -1.
		float reverse = revNorms ? -1 : 1;
		VBO_Attribute res = null;
		if (values != null) {
			FloatBuffer buf = EGL_BufferManager.allocateFloatBuffer(values
					.size() * 3);
			while (!values.isEmpty()) {
				Vector3d v = values.remove(0);
				buf.put((float) v.x * reverse);
				buf.put((float) v.y * reverse);
				buf.put((float) v.z * reverse);
			}
			res = addAttributeFloat3("vx_Normal", buf);
			buf = null;
			return res;
		}
		return res;
	}

	public VBO_Attribute addNormalAttribute(FloatBuffer values) {

		return addAttributeFloat3("vx_Normal", values);
	}

	public VBO_Attribute addTexCoordsAttribute(FloatBuffer values) {
		return addAttributeFloat2("vx_TexCoord", values);
	}

	public VBO_Attribute addTexCoordsAttribute(Vector<Point2d> valuesO) {
		Vector<Point2d> values = new Vector<Point2d>();
		values.addAll(valuesO);
		// An empty list adds nothing and returns null.
		if (values.size() > 0) {
			FloatBuffer buf = EGL_BufferManager.allocateFloatBuffer(values
					.size() * 2);
			while (!values.isEmpty()) {
				Point2d v = values.remove(0);
				buf.put((float) v.x);
				buf.put((float) v.y);
			}
			VBO_Attribute vboa = addAttributeFloat2("vx_TexCoord", buf);
			buf = null;
			return vboa;
		} else {
			return null;
		}
	}

	public VBO_Attribute addColorAttribute(FloatBuffer values) {
		return addAttribute(4, "vx_Color", values);
	}

	/**
	 * Unlike the other list overloads, this one removes from the caller's vector and leaves it
	 * empty. A null list returns null.
	 */
	public VBO_Attribute addColorAttribute(Vector<Point4d> values) {
		if (values != null) {
			FloatBuffer buf = EGL_BufferManager.allocateFloatBuffer(values
					.size() * 4);
			while (!values.isEmpty()) {
				Point4d v = values.remove(0);
				buf.put((float) v.x);
				buf.put((float) v.y);
				buf.put((float) v.z);
				buf.put((float) v.w);
			}
			return addAttribute(4, "vx_Color", buf);
		}
		return null;
	}

	public VBO_Attribute addAttributeFloat(String name, FloatBuffer values) {
		return addAttribute(1, name, values);
	}

	public VBO_Attribute addAttributeFloat2(String name, FloatBuffer values) {
		return addAttribute(2, name, values);
	}

	public VBO_Attribute addAttributeFloat3(String name, FloatBuffer values) {
		return addAttribute(3, name, values);
	}

	public VBO_Attribute addAttributeFloat4(String name, FloatBuffer values) {
		return addAttribute(4, name, values);
	}

	public VBO_Attribute addAttribute(int att_size, String name,
			FloatBuffer values) {

		return addAttribute(att_size, name, values, GL15.GL_STATIC_DRAW);
	}

	public VBO_Attribute addAttribute(int att_size, String name,
			FloatBuffer values, int mode) {

		// Names are unique. An existing attribute gets the new data, but only when its location is
		// valid, and is returned; att_size and mode are then ignored.
		for (int i = 0; i < attributes.size(); i++) {
			final VBO_Attribute att = attributes.get(i);
			if (att.att_Name != null && att.att_Name.equals(name)) {
				if (att.isValid())
					att.update(values);
				return att;
			}
		}
		VBO_Attribute res = new VBO_Attribute(Shader, name, att_size, values,
				mode);
		// An attribute the shader lacks is still stored with its data uploaded, so later calls
		// with that name find it and skip the upload.
		attributes.add(res);
		if (!res.isValid())
			EGL_Log.Log("WARNING : VBO Attribute '" + name
					+ "' is not valid with shader program : "
					+ Shader.getShaderID() + ". Attrivute will be ignored !");
		values.rewind();
		return res;
	}

	public VBO_Attribute addAttributei(int att_size, String name,
			IntBuffer values) {

		return addAttributei(att_size, name, values, GL15.GL_STATIC_DRAW);
	}

	public VBO_Attribute addAttributei(int att_size, String name,
			IntBuffer values, int mode) {
		for (int i = 0; i < attributes.size(); i++) {
			VBO_Attribute att = attributes.get(i);
			if (att.att_Name != null && att.att_Name.equals(name)) {
				if (att.isValid())
					att.update(values);
				return att;
			}
		}
		VBO_Attribute res = new VBO_Attribute(Shader, name, att_size, values,
				mode);
		attributes.add(res);
		if (!res.isValid())
			EGL_Log.Log("WARNING : VBO Attribute '" + name
					+ "' is not valid with shader program : "
					+ Shader.getShaderID() + ". Attrivute will be ignored !");
		return res;
	}

	/**
	 * Empties each attribute buffer and then the index buffer to zero bytes. Clones share these
	 * buffers, so their data is emptied too.
	 */
	public void free() {
		for (int i = 0; i < attributes.size(); i++) {
			VBO_Attribute att = attributes.get(i);
			att.free();
		}
		EGL_VBO_Manager.eraseElementDataToGPU(vbo_ID, GL15.GL_STATIC_DRAW);
	}

	/**
	 * Reuses vbo_ID without creating it, so setFaces must have run first.
	 */
	public void updateFaces(IntBuffer fb) {
		fb.rewind();
		VERTEX_COUNT = fb.remaining();
		EGL_VBO_Manager.eraseElementDataToGPU(vbo_ID, GL15.GL_STATIC_DRAW);
		EGL_VBO_Manager.bufferElementDataToGPU(vbo_ID, fb, GL15.GL_STATIC_DRAW);
	}

	/**
	 * Does the same lookup as addAttribute but returns nothing.
	 */
	public void updateAttribute(final int att_size, final String name,
			final FloatBuffer values) {
		for (int i = 0; i < attributes.size(); i++) {
			final VBO_Attribute att = attributes.get(i);
			if (att.att_Name != null && att.att_Name.equals(name)) {
				if (att.isValid())
					att.update(values);
				return;
			}
		}
		addAttribute(att_size, name, values);
	}

	public int getFaceCount() {
		return VERTEX_COUNT;
	}

	public void setGravityCenter(float x, float y, float z) {
		objectCenter.set(x, y, z);
	}

	Point3d objectCenter = new Point3d();

	/**
	 * Returns the stored point itself, so changes made by the caller move the center.
	 */
	public Point3d getObjectCenter() {
		return objectCenter;
	}
}
