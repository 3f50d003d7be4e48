/*
 * Wraps one named vertex attribute: a GL array buffer holding its data plus the attribute's
 * location in a shader program. The constructors upload the data and look up the location. apply
 * or applyPicking then records the buffer layout into whatever VAO is bound, and update and free
 * replace or empty the data. A location below 0 marks a name the shader lacks, which isValid
 * reports.
 */
package org.brilador.vbo;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.brilador.shaders.EGL_Shader;
import org.brilador.shaders.EGL_ShaderManager;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;

public class VBO_Attribute {
	int location;
	int vbo_attr_id;
	int att_Size;
	/**
	 * This usage hint is reused by update and free.
	 */
	int mode = GL15.GL_STATIC_DRAW;
	int type = GL11.GL_FLOAT;
	String att_Name;
	EGL_Shader Shader;

	/**
	 * clone uses this and fills the fields itself.
	 */
	protected VBO_Attribute() {

	}

	public VBO_Attribute(EGL_Shader shader, String att_name, int att_size,
			FloatBuffer vals) {

		this(shader, att_name, att_size, vals, GL15.GL_STATIC_DRAW);
	}

	public VBO_Attribute(EGL_Shader shader, String att_name, int att_size,
			FloatBuffer vals, int mode) {
		vbo_attr_id = EGL_VBO_Manager.createVBO_ID();
		Shader = shader;
		EGL_VBO_Manager.bufferDataToGPU(vbo_attr_id, vals, mode);
		location = EGL_ShaderManager.glVertexAttributeLocation(att_name,
				shader.getShaderID());
		att_Size = att_size;
		att_Name = att_name;
		this.mode = mode;
	}

	public VBO_Attribute(EGL_Shader shader, String att_name, int att_size,
			IntBuffer vals) {

		this(shader, att_name, att_size, vals, GL15.GL_STATIC_DRAW);
	}

	public VBO_Attribute(EGL_Shader shader, String att_name, int att_size,
			IntBuffer vals, int mode) {
		vbo_attr_id = EGL_VBO_Manager.createVBO_ID();
		type = GL11.GL_INT;
		Shader = shader;
		EGL_VBO_Manager.bufferDataToGPU(vbo_attr_id, vals, mode);
		location = EGL_ShaderManager.glVertexAttributeLocation(att_name,
				shader.getShaderID());
		att_Size = att_size;
		att_Name = att_name;
		this.mode = mode;
	}

	public boolean isValid() {
		if (location >= 0)
			return true;
		return false;
	}

	public void apply() {
		GL20.glEnableVertexAttribArray(location);
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo_attr_id);
		// Stride 0 and offset 0 mean att_Size tightly packed values per vertex (ints are turned
		// into floats), read from the start of the buffer. glVertexAttribPointer captures the
		// buffer bound at this moment, so the bind must come first.
		GL20.glVertexAttribPointer(location, att_Size, type, false, 0,
				0L);
	}

	public void applyPicking(EGL_Shader shader) {// picking_shader pour l'objet
													// de location, sinon Shader
													// applique le location de
													// vbo_attr_id, et donc
													// l'attributes dans le mm
													// etat.
		int location = EGL_ShaderManager.glVertexAttributeLocation(att_Name,
				shader.getShaderID());
		if (location >= 0) {
			GL20.glEnableVertexAttribArray(location);
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo_attr_id);
			GL20.glVertexAttribPointer(location, att_Size, type,
					false, 0, 0L);
		}
	}

	public void unapply() {
		if (location >= 0)
			GL20.glDisableVertexAttribArray(location);
	}

	/**
	 * The copy shares vbo_attr_id, so update or free on either one changes both. mode is not
	 * copied and stays GL_STATIC_DRAW.
	 */
	public VBO_Attribute clone(EGL_Shader shader) {
		VBO_Attribute att = new VBO_Attribute();
		att.location = EGL_ShaderManager.glVertexAttributeLocation(att_Name,
				shader.getShaderID());
		att.Shader = shader;
		att.vbo_attr_id = vbo_attr_id;
		att.att_Size = att_Size;
		att.att_Name = att_Name;
		att.type = type;
		return att;
	}

	/**
	 * Empties the store, then uploads the new data with the same usage hint. The buffer name and
	 * location stay the same.
	 */
	public void update(FloatBuffer values) {

		EGL_VBO_Manager.eraseDataToGPU(vbo_attr_id, mode);
		EGL_VBO_Manager.bufferDataToGPU(vbo_attr_id, values, mode);
	}

	public void update(IntBuffer values) {

		EGL_VBO_Manager.eraseDataToGPU(vbo_attr_id, mode);
		EGL_VBO_Manager.bufferDataToGPU(vbo_attr_id, values, mode);
	}

	public void free() {
		EGL_VBO_Manager.eraseDataToGPU(vbo_attr_id, mode);
	}
}
