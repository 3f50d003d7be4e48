/*
 * Packs a list of shader uniforms into one OpenGL uniform buffer and attaches it to uniform
 * binding point 0. packBlockData sizes a reusable ByteBuffer on its first call and refills it on
 * each call. init and bindAndUpdate upload that data, bind only reattaches the buffer, and free
 * deletes it once.
 */
package org.brilador.ubo;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.shaders.uniform.EGL_Shader_Uniform;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;

public class EGL_UBO {
	int UBO_ID;
	boolean changed = false;
	Vector<EGL_Shader_Uniform> Attributes;

	public static EGL_UBO egl_UBO(Vector<EGL_Shader_Uniform> attributes) {
		return new EGL_UBO(attributes).init();
	}

	public EGL_UBO(Vector<EGL_Shader_Uniform> attributes) {
		this.Attributes = attributes;
		init();
	}
	boolean freed=false;
	ByteBuffer data;
	
	public void free(){
		// The freed flag turns every call after the first into a no-op.
		if(!freed){
			GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, UBO_ID);
			GL15.glBufferData(GL31.GL_UNIFORM_BUFFER, 0L,GL15.GL_STATIC_DRAW);
			GL15.glDeleteBuffers(UBO_ID);
			freed=true;
			System.out.println("UBO was released");
		}
	}

	public EGL_UBO init() {
		UBO_ID = GL15.glGenBuffers();
		GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, UBO_ID);
		GL15.glBufferData(GL31.GL_UNIFORM_BUFFER, this.packBlockData(), GL15.GL_STATIC_DRAW);
		GL30.glBindBufferBase(GL31.GL_UNIFORM_BUFFER, 0, UBO_ID);
		return this;
	}

	int SIZE = -1;
	int size=0;

	protected ByteBuffer packBlockData() {
		// Sizing runs only on the first call. With sizes 12, 16 and 8 the sum is 36, and the
		// capacity doubles 2, 4, 8, 16, 32, 64. Later calls reuse that buffer and never measure
		// sizes again.
		if (SIZE == -1) {
			SIZE = 2;
			size = 0;
			for (EGL_Shader_Uniform att : Attributes) {
				size += att.getSize();
			}
			// round the buffer capacity up to a power of two
			while (SIZE < size) {
				SIZE = SIZE * 2;
			}
			if (data == null)
				data = EGL_BufferManager.allocateByteBuffer(SIZE);
			else {
				data.rewind();
			}
		} else {
			data.rewind();
		}

		for (EGL_Shader_Uniform att : Attributes) {
			att.pushData(data);
		}
		
		// Puts the position back to 0 so glBufferData uploads from the start of the packed data.
		data.rewind();
		return data;
	}

	public void bind() {
		GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, UBO_ID);
		GL30.glBindBufferBase(GL31.GL_UNIFORM_BUFFER, 0, UBO_ID);
	}

	public void bindAndUpdate() {
		GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, UBO_ID);
		ByteBuffer data = this.packBlockData();
		GL15.glBufferData(GL31.GL_UNIFORM_BUFFER, data, GL15.GL_STATIC_DRAW);
		GL30.glBindBufferBase(GL31.GL_UNIFORM_BUFFER, 0, UBO_ID);
	}

	public int getID() {
		return UBO_ID;
	}

	/**
	 * This is the unpadded byte sum, not the power-of-two capacity.
	 */
	public int getSize() {
		return size;
	}
}
