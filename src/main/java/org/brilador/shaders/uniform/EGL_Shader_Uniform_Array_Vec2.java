/*
 * Holds a vec2 array uniform as interleaved x,y floats in a fixed-size buffer. It can be filled
 * from floats, Tuple2d objects or separate x and y arrays, and is sent by name first, then by the
 * cached location.
 */
package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.vecmath.Tuple2d;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.shaders.EGL_ShaderManager;
import org.lwjgl.opengl.GL20;

public class EGL_Shader_Uniform_Array_Vec2 extends EGL_Shader_Uniform {
	public FloatBuffer   values;
	boolean updateNeeded = false;
	

	public String getName() {return Name;}
	public void setValue(float[] values) {
		this.values.rewind();
		this.values.put(values);
		this.values.rewind();

		updateNeeded = true;
	}
	public void setValue(Tuple2d[] values) {
		this.values.rewind();
		// Each Tuple2d's double x and y are narrowed to float and stored interleaved, x then y.
		for(Tuple2d v : values) {this.values.put((float)v.x);  
		this.values.put((float)v.y); }
		this.values.rewind();
		updateNeeded = true;
	}
	public void setValue(float[] valuesX, float[] valuesY) { 
		values.rewind();
		// Loops over valuesX, so valuesY needs at least as many entries; two arrays of 3 give
		// x0,y0,x1,y1,x2,y2.
		for(int i=0;i<valuesX.length;i++) {
			values.put(valuesX[i]); 
			values.put(valuesY[i]);
		}
		values.rewind();
		updateNeeded = true;
	}
	public EGL_Shader_Uniform_Array_Vec2(String name, float[] values) {
		Name = name;
		// Capacity is fixed here, so later setValue calls can write at most this many floats,
		// which is half as many vec2.
		this.values  = EGL_BufferManager.allocateFloatBuffer(values);
	}
	public void send(int ShaderID) {
		if(location<0) location = EGL_ShaderManager.setUniformFloat2Array(Name, ShaderID, values);
		else 		   EGL_ShaderManager.setUniformFloat2Array(location, values);   
	}
	public void free() {   
	}
	public void unapply() {   
	}
	/**
	 * Two floats per vec2, so 3 vec2 are 24 bytes.
	 */
	public int getSize() { values.rewind(); return values.remaining()*4;} 
	public void pushData(ByteBuffer data) { values.rewind();
	while(values.hasRemaining()) data.putFloat(values.get()) ;
	values.rewind(); }
	public int getGLType() {return GL20.GL_FLOAT_VEC2 ;}
}
