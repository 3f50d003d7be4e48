/*
 * Holds a float array uniform in a buffer sized by the constructor's array. The first send looks
 * the uniform up by name, and later sends use the cached location.
 */
package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.shaders.EGL_ShaderManager;
import org.lwjgl.opengl.GL11;

public class EGL_Shader_Uniform_Array_Float extends EGL_Shader_Uniform {
	public FloatBuffer   values;
	boolean updateNeeded = false;
	
	public String getName() {return Name;}

	public void setValue(float[] values) {
		this.values.rewind();
		// Overwrites from index 0. A longer array throws BufferOverflowException, and a shorter
		// one leaves the old tail in place.
		this.values.put(values);
		this.values.rewind();
		updateNeeded = true;
	}
	public EGL_Shader_Uniform_Array_Float(String name, float[] values) {
		Name = name;
		this.values  = EGL_BufferManager.allocateFloatBuffer(values);
	}

	public void send(int ShaderID) {
		if(location<0) location = EGL_ShaderManager.setUniformFloat1Array(Name, ShaderID, values);
		else 		   EGL_ShaderManager.setUniformFloat1Array(location, values);   
	}
	public void free() {  
			}
	public void unapply() {   
	}
	public int  getSize() {
		values.rewind();
		// Four bytes per float, so 3 floats give 12 bytes, the amount pushData writes.
		return values.remaining()*4;
	} 
	public void pushData(ByteBuffer data ) {
		values.rewind();
		while(values.hasRemaining()) data.putFloat(values.get()) ;
		values.rewind();
	}
	public int getGLType() {return GL11.GL_FLOAT ;}
}
