/*
 * Sets shader uniform values through OpenGL 4.0 double-precision calls. Float arguments are
 * widened to double, and FloatBuffer arguments are copied into one shared DoubleBuffer by
 * asDoubleBuffer before the call. Each setter comes in two forms: one looks up the location from a
 * uniform name and program ID, and the other takes a location already known. The name form returns
 * the location it found. When the lookup gives a negative value, it logs and returns
 * Integer.MAX_VALUE without any GL call. The GL calls write to whichever program is currently
 * bound.
 */
package org.brilador.shaders;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

import org.brilador.EGL_Log;
import org.brilador.libs.EGL_BufferManager;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL40;

public class EGL_GL40_SetShaderValue extends EGL_SetShaderValue {

	/**
	 * Scratch buffer shared by every buffer overload, requested with room for 16 values (one 4x4
	 * matrix) and grown when a longer array comes. Each call overwrites it, so a returned buffer is
	 * only valid until the next setter call.
	 */
	static DoubleBuffer tmps = EGL_BufferManager.allocateDoubleBuffer(16);

	// copies the floats into the shared double buffer, ready to be read from its start
	private static DoubleBuffer asDoubleBuffer(FloatBuffer buffer) {
		// The buffer only grows, and to exactly the size needed. For example, 32 floats for two
		// 4x4 matrices exceed the 16 slots, so a 32-double buffer replaces tmps and is kept for
		// later calls.
		if (tmps.capacity() < buffer.limit()) tmps = EGL_BufferManager.allocateDoubleBuffer(buffer.limit());
		tmps.clear();
		// Rewinding makes the copy start at element 0 whatever the caller's position was, and the
		// loop leaves the source's position at its limit.
		buffer.rewind();
		while    (buffer.hasRemaining()) { tmps.put(buffer.get()); }
		// Flip sets the limit to the number of values copied, and LWJGL takes the GL count from
		// the remaining size, so values left from an earlier, longer call are not sent.
		tmps.flip();
		return   tmps;
	}  


	//////////////////////
	// ONE FLOAT : 

	public int setUniform1f(String uniformName, int programId, float newValue) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		// Any negative location counts as not found; zero is a valid location.
		if (location >= 0) {
			// The float is widened to double, so the call targets a double uniform in the shader.
			GL40.glUniform1d(location, newValue); 
			return location;
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId);   
			// Integer.MAX_VALUE is the not-found result, the same value
			// EGL_Shader_Uniform.failed() checks for.
			return Integer.MAX_VALUE;
		}
	}
	/**
	 * Sends with no location check, so the caller must pass a location obtained earlier.
	 */
	public void setUniform1f(int location, float newValue) {
		GL40.glUniform1d(location, newValue); 
	}


	/////////////////////
	// 2 FLOATS

	public int setUniform2fv(int location, FloatBuffer newValue) {
		// Buffer overloads convert through asDoubleBuffer. The element count comes from the values
		// copied, for example 6 floats give three vec2.
		GL40.glUniform2(location, asDoubleBuffer(newValue)); 
		// Returns the location it was given; nothing is looked up here.
		return location;
	}

	/**
	 * The count is the copied values divided by three, so 9 floats set three vec3.
	 */
	public int setUniform3fv(int location, FloatBuffer newValue) {
		GL40.glUniform3(location, asDoubleBuffer(newValue)); 
		return location;
	}

	/**
	 * Four components per element, so 8 floats send two vec4.
	 */
	public int setUniform4fv(int location, FloatBuffer newValue) {
		GL40.glUniform4(location, asDoubleBuffer(newValue)); 
		return location;
	}


	public int setUniform2f(String uniformName, int programId, float newValue1, float newValue2) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			GL40.glUniform2d(location, newValue1, newValue2); 
			return location;
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId);       
			return Integer.MAX_VALUE;
		}
	}
	public void setUniform2f(int location, float newValue1, float newValue2) {
		GL40.glUniform2d(location, newValue1, newValue2); 
	}

	//////////
	// buffer version :
	public int setUniform2fv(String uniformName, int programId, FloatBuffer newValue) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			GL40.glUniform2(location, asDoubleBuffer(newValue)); 
			return location;
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId);   
			return Integer.MAX_VALUE;
		}
	}


	/////////////////////
	// 3 FLOATS
	public int setUniform3f(String uniformName, int programId, float newValue1, float newValue2, float newValue3) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			GL40.glUniform3d(location, newValue1, newValue2, newValue3); 
			return location;
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId);   
			return Integer.MAX_VALUE;
		}
	}
	public void setUniform3f(int location, float newValue1, float newValue2, float newValue3) {
		GL40.glUniform3d(location, newValue1, newValue2, newValue3); 
	}


	public int setUniform3fv(String uniformName, int programId, FloatBuffer newValue) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			GL40.glUniform3(location, asDoubleBuffer(newValue)); 
			return location;
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId);   
			return Integer.MAX_VALUE;
		}
	}

	/////////////////////
	// 4 FLOATS
	public int setUniform4fv(String uniformName, int programId, FloatBuffer newValue) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			GL40.glUniform4(location, asDoubleBuffer(newValue)); 
			return location;
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId); 
			return Integer.MAX_VALUE;
		}
	}
	public int setUniform4f(String uniformName, int programId, float newValue1, float newValue2, float newValue3, float newValue4) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			GL40.glUniform4d(location, newValue1, newValue2, newValue3, newValue4);
			return location;
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId);     
			return Integer.MAX_VALUE;
		}
	}
	public void setUniform4f(int location, float newValue1, float newValue2, float newValue3, float newValue4) {
		GL40.glUniform4d(location, newValue1, newValue2, newValue3, newValue4);
	}


	////////////////////
	// MATRIX 4
	public int setUniformMatrix4fv(String uniformName, int programId, FloatBuffer newValue) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			 // This form hands the FloatBuffer straight to the single-precision GL20 call with
			 // transpose false, whereas the location form below converts to doubles through
			 // asDoubleBuffer.
			 GL20.glUniformMatrix4(location,false, newValue); 
			 return location;
		} else { EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId+"  "+location);  
			 return Integer.MAX_VALUE; 
		}
	} 
	public void setUniformMatrix4fv(int location, FloatBuffer newValue	) {
		// Integer.MAX_VALUE, the not-found result of the name form, skips the call here; the other
		// location setters send whatever location they get.
		if (location != Integer.MAX_VALUE)  
			GL40.glUniformMatrix4(location,false, asDoubleBuffer(newValue)); 
	} 


	//////////////////////////
	//  1 FLOAT  ARRAYS
	public int setUniformFloat1Array(String uniformName, int programId, FloatBuffer newValue) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			// One value per element, so a buffer of 5 floats sets five array entries starting at
			// location.
			GL40.glUniform1(location, asDoubleBuffer(newValue)); 
			return location;	
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId);       
			return Integer.MAX_VALUE; 
		} 
	} 
	public void setUniformFloat1Array(int location, FloatBuffer newValue) {
		GL40.glUniform1(location, asDoubleBuffer(newValue)); 
	}


	//////////////////////////
	// 2 FLOATS ARRAYS
	public int setUniformFloat2Array(String uniformName, int programId, FloatBuffer newValue) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			GL40.glUniform2(location, asDoubleBuffer(newValue)); 
			return location;
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId);       
			return Integer.MAX_VALUE; 
		} 
	} 
	public void setUniformFloat2Array(int location, FloatBuffer newValue) {
		GL40.glUniform2(location, asDoubleBuffer(newValue)); 
	}

	//////////////////////////
	// 3 FLOATS ARRAYS
	public int setUniformFloat3Array(String uniformName, int programId, FloatBuffer newValue) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			GL40.glUniform3(location, asDoubleBuffer(newValue)); 
			return location;
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId);          
			return Integer.MAX_VALUE; 
		} 
	} 
	public void setUniformFloat3Array(int location, FloatBuffer newValue) {
		GL40.glUniform3(location, asDoubleBuffer(newValue)); 
	}

	//////////////////////////
	// 4 FLOATS ARRAYS
	public int setUniformFloat4Array(String uniformName, int programId, FloatBuffer newValue) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			GL40.glUniform4(location, asDoubleBuffer(newValue)); 
			return location;
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId);      
			return Integer.MAX_VALUE; 
		} 
	} 
	public void setUniformFloat4Array(int location, FloatBuffer newValue) {
		GL40.glUniform4(location, asDoubleBuffer(newValue)); 
	}


	//////////////////
	// MATRICES ARRAYS : 
	public int setUniformMat2Array(String uniformName, int programId, FloatBuffer newValue) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			// Transpose is true, so each group of 4 values is read as a row-major 2x2 matrix; 8
			// floats set two matrices.
			GL40.glUniformMatrix2(location,true, asDoubleBuffer(newValue)); 
			return location;              
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId);       
			return Integer.MAX_VALUE; 
		}
	}

	public void setUniformMat2Array(int location, FloatBuffer newValue) {
		GL40.glUniformMatrix2(location,true, asDoubleBuffer(newValue)); 
	}

	public int setUniformMat3Array(String uniformName, int programId, FloatBuffer newValue) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			// Nine values per matrix, read row-major since transpose is true; 18 floats set two
			// 3x3 matrices.
			GL40.glUniformMatrix3(location,true, asDoubleBuffer(newValue)); 
			return location;
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId);  
			return Integer.MAX_VALUE;
		}
	}

	public void setUniformMat3Array(int location, FloatBuffer newValue) {
		GL40.glUniformMatrix3(location,true, asDoubleBuffer(newValue)); 
	}

	public int setUniformMat4Array(String uniformName, int programId, FloatBuffer newValue) {
		int location = EGL_ShaderManager.glUniformLocation(uniformName, programId);
		if (location >= 0) {
			// 16 floats per matrix, so 32 floats give two 4x4 matrices.
			GL40.glUniformMatrix4(location,true,asDoubleBuffer(newValue)); 
			return location;
		} else { 
			EGL_Log.Log("No uniform found with name "+uniformName+" on shader with ID : "+programId);  
			return Integer.MAX_VALUE; 
		}
	}



	public void setUniformMat4Array(int location, FloatBuffer newValue) {
		// Uses the same transpose flag as the name form, unlike setUniformMatrix4fv, which sends
		// untransposed.
		GL40.glUniformMatrix4(location,true, asDoubleBuffer(newValue)); 
	}
}
