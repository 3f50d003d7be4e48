/*
 * Thin static helpers over OpenGL buffer objects. They create a buffer name, upload a float or int
 * buffer to GL_ARRAY_BUFFER or an int buffer to GL_ELEMENT_ARRAY_BUFFER, or shrink a buffer's
 * storage to zero bytes. The boolean helpers always return true.
 */
package org.brilador.vbo;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.libs.EGL_NondirectBufferWrapper;
import org.lwjgl.opengl.GL15;

public class EGL_VBO_Manager {
	private static IntBuffer buffer = EGL_BufferManager.allocateIntBuffer(1);

	public static int createVBO_ID() {
		buffer.rewind();
		GL15.glGenBuffers(buffer);
		// Reads slot 0 absolutely, so the result does not depend on the shared buffer's position.
		return buffer.get(0);
	}

	public static boolean eraseDataToGPU(int id, int mode) {
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, id);
		// A zero size replaces the data store with an empty one, while the buffer name stays
		// allocated and can be filled again.
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, 0L, mode);
		return true;
	}

	public static boolean eraseElementDataToGPU(int id, int mode) {
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, id);
		GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, 0L, mode);
		return true;
	}

	public static boolean bufferDataToGPU(int id, FloatBuffer buffer, int mode) {
		buffer.rewind();
		buffer = EGL_NondirectBufferWrapper.wrapDirect(buffer);
		buffer.rewind();
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, id);
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, mode);
		return true;
	}

	public static boolean bufferDataToGPU(int id, IntBuffer buffer, int mode) {
		buffer.rewind();
		buffer = EGL_NondirectBufferWrapper.wrapDirect(buffer);
		buffer.rewind();
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, id);
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, mode);
		return true;
	}

	public static boolean bufferElementDataToGPU(int id, IntBuffer buffer,
			int mode) {
		buffer = EGL_NondirectBufferWrapper.wrapDirect(buffer);
		buffer.rewind();
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, id);
		GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, buffer, mode);
		return true;
	}
}
