/*
 * Stores a mat3 array uniform as flat floats in a buffer created once. It sends them by name on
 * first use and by the stored location afterwards.
 */
package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.shaders.EGL_ShaderManager;
import org.lwjgl.opengl.GL20;

public class EGL_Shader_Uniform_Array_Mat3 extends EGL_Shader_Uniform {
	public FloatBuffer   values;
	boolean updateNeeded = false;

	public String getName() {return Name;}
	public void setValue(float[] values) {
		this.values.rewind();
		// The limit stays at the constructor's length, so every send passes that full length
		// however many values were written here.
		this.values.put(values);
		this.values.rewind();

		updateNeeded = true;
	}
	public EGL_Shader_Uniform_Array_Mat3(String name, float[] values) {
		Name = name;
		this.values  = EGL_BufferManager.allocateFloatBuffer(values);
	}


	public void send(int ShaderID) {
		if(location<0)	location = EGL_ShaderManager.setUniformMat3Array(Name, ShaderID, values);
		else			EGL_ShaderManager.setUniformMat3Array(location, values);   
	}
	public void free() {  
			}
	public void unapply() {   
	}
	/**
	 * Two 3x3 matrices are 18 floats, giving 72 bytes.
	 */
	public int getSize() { values.rewind(); return values.remaining()*4;} 
	public void pushData(ByteBuffer data) { values.rewind();
	while(values.hasRemaining()) data.putFloat(values.get()) ;
	values.rewind(); }
	public int getGLType() {return GL20.GL_FLOAT_MAT3 ;}
}
