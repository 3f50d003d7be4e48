package org.brilador.shaders;

import static org.lwjgl.opengl.ARBTextureRectangle.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.*;
import static org.lwjgl.opengl.GL13.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL31.*;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.brilador.EGL_Log;
import org.brilador.libs.EGL_BufferManager;
import org.brilador.libs.EGL_NondirectBufferWrapper;
import org.brilador.textureManager.EGL_Texture;
import org.brilador.ubo.EGL_UBO;

/**
 * Contains about every methods to set values into a shader or to set values to a shader specific variable
 * like an Vertex Attribute
 */
public class EGL_SetShaderValue {

	/**
	 * Set a uniform float into a shader program (already compiled by the shader manager class)
	 * @param uniformVariableName Name of the variable into the shader program which will be set by this method
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue Value of the variable
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform1f(String uniformVariableName,int shader_Program_Name,float newValue)
	{
		// glUniform* writes to the program currently in use, not to shader_Program_Name. That
		// program must be made current with glUseProgram before any of these setters.
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		// GL reports a missing or optimized-out uniform as -1; any negative value is treated as
		// not found.
		if (ret >= 0)
			glUniform1f(ret,newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			// A miss is turned into Integer.MAX_VALUE so callers can cache the result and test one
			// sentinel. The matrix location setters skip exactly this value.
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set a uniform float into a shader program
	 * @param actualLocation The location of the variable returned by a glUniformLocation command
	 * @param newValue
	 */
	public void setUniform1f(int actualLocation,float newValue)
	{
		// The location is passed through unchecked, so a cached Integer.MAX_VALUE reaches GL as
		// is.
		glUniform1f(actualLocation,newValue);
	}
	
	
	/**
	 * Set a uniform Int into a shader program (already compiled by the shader manager class)
	 * @param uniformVariableName Name of the variable into the shader program which will be set by this method
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue Value of the variable
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform1i(String uniformVariableName,int shader_Program_Name,int newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniform1i(ret,newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set a uniform ivec2 into a shader program (already compiled by the shader manager class)
	 * @param uniformVariableName Name of the variable into the shader program which will be set by this method
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue1 First value of the variable
	 * @param newValue2 Second value of the variable
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform2i(String uniformVariableName,int shader_Program_Name,int newValue1,int newValue2)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniform2i(ret,newValue1,newValue2);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set a uniform Int into a shader program
	 * @param actualLocation The location of the variable returned by a glUniformLocation command
	 * @param newValue
	 */
	public void setUniform1i(int actualLocation,int newValue)
	{
		glUniform1i(actualLocation,newValue);
	}
	
	/**
	 * Set a uniform ivec2 into a shader program
	 * @param actualLocation The location of the variable returned by a glUniformLocation command
	 * @param newValue1 
	 * @param newValue2
	 */
	public void setUniform2i(int actualLocation,int newValue1,int newValue2)
	{
		glUniform2i(actualLocation,newValue1,newValue2);
	}
	
	/**
	 * Set an uniform into a shader program. The values are read from a buffer
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform2iv(String uniformVariableName,int shader_Program_Name,IntBuffer newValue)
	{
		// The ints are read from the buffer's position in pairs; 4 remaining ints set a 2-element
		// ivec2 array starting at this location.
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniform2(ret, newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set an uniform into a shader program. The values are read from a buffer
	 * @param actualLocation Location of the uniform returned by glGetUniformLocation
	 * @param newValue
	 * @return The given location
	 */
	public int setUniform2fv(int actualLocation,FloatBuffer newValue)
	{
		// The element count is the buffer's remaining floats divided by 2; 6 remaining floats set
		// three vec2 elements.
		glUniform2(actualLocation, newValue);
		return actualLocation;
	}
	
	/**
	 * Set an uniform into a shader program. The values are read from a buffer
	 * @param actualLocation Location of the uniform returned by glGetUniformLocation
	 * @param newValue
	 * @return The given location
	 */
	public int setUniform3fv(int actualLocation,FloatBuffer newValue)
	{
		// The count is remaining floats divided by 3; 9 remaining floats set three vec3 elements.
		glUniform3(actualLocation, newValue);
		return actualLocation;
	}
	
	/**
	 * Set an uniform into a shader program. The values are read from a buffer
	 * @param actualLocation Location of the uniform returned by glGetUniformLocation
	 * @param newValue
	 * @return The given location
	 */
	public int setUniform4fv(int actualLocation,FloatBuffer newValue)
	{
		// The count is remaining floats divided by 4; 8 remaining floats set two vec4 elements.
		glUniform4(actualLocation, newValue);
		return actualLocation;
	}
	
	/**
	 * Set an uniform into a shader program. The values are read from a buffer
	 * @param actualLocation Location of the uniform returned by glGetUniformLocation
	 * @param newValue
	 * @return The given location
	 */
	public int setUniform2iv(int actualLocation,IntBuffer newValue)
	{
		glUniform2(actualLocation, newValue);
		return actualLocation;
	}
	
	/**
	 * Set an uniform into a shader program. The values are read from a buffer
	 * @param actualLocation Location of the uniform returned by glGetUniformLocation
	 * @param newValue
	 * @return The given location
	 */
	public int setUniform3iv(int actualLocation,IntBuffer newValue)
	{
		// The count is remaining ints divided by 3; 6 remaining ints set two ivec3 elements.
		glUniform3(actualLocation, newValue);
		return actualLocation;
	}
	
	/**
	 * Set an uniform into a shader program. The values are read from a buffer
	 * @param actualLocation Location of the uniform returned by glGetUniformLocation
	 * @param newValue
	 * @return The given location
	 */
	public int setUniform4iv(int actualLocation,IntBuffer newValue)
	{
		// The count is remaining ints divided by 4; 4 remaining ints set one ivec4.
		glUniform4(actualLocation, newValue);
		return actualLocation;
	}
	
	/**
	 * Set a uniform ivec3 into a shader program
	 * @param actualLocation Location of the uniform returned by glGetUniformLocation
	 */
	public void setUniform3i(int actualLocation,int newValue1,int newValue2,int newValue3)
	{
		glUniform3i(actualLocation, newValue1, newValue2, newValue3);
	}
	
	/**
	 * Set a uniform ivec4 into a shader program
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform4i(String uniformVariableName,int shader_Program_Name,int newValue1,int newValue2,int newValue3,int newValue4)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniform4i(ret, newValue1,newValue2,newValue3,newValue4);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set a uniform ivec4 into a shader program
	 * @param actualLocation Location of the uniform returned by glGetUniformLocation
	 */
	public void setUniform4i(int actualLocation,int newValue1,int newValue2,int newValue3,int newValue4)
	{
		glUniform4i(actualLocation, newValue1, newValue2, newValue3, newValue4);
	}
	
	/**
	 * Set an uniform into a shader program. The values are read from a buffer
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform4iv(String uniformVariableName,int shader_Program_Name,IntBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniform4(ret, newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set a uniform vec2 into a shader program
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue1
	 * @param newValue2
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform2f(String uniformVariableName,int shader_Program_Name,float newValue1,float newValue2)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniform2f(ret, newValue1, newValue2);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	
	/**
	 * Set a uniform vec2 into a shader program
	 * @param actualLocation Location of the uniform returned by glGetUniformLocation
	 */
	public void setUniform2f(int actualLocation,float newValue1,float newValue2)
	{
		glUniform2f(actualLocation, newValue1, newValue2);
	}

	/**
	 * Set an uniform into a shader program. The values are read from a buffer
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform2fv(String uniformVariableName,int shader_Program_Name,FloatBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniform2(ret, newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set a uniform vec3 into a shader program
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform3f(String uniformVariableName,int shader_Program_Name,float newValue1,float newValue2,float newValue3)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniform3f(ret, newValue1, newValue2, newValue3);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set a uniform vec3 into a shader program
	 * @param actualLocation Location of the uniform returned by glGetUniformLocation
	 * @param newValue1
	 * @param newValue2
	 * @param newValue3
	 */
	public void setUniform3f(int actualLocation,float newValue1,float newValue2,float newValue3)
	{
		glUniform3f(actualLocation, newValue1, newValue2, newValue3);
	}
	
	/**
	 * Set a uniform ivec3 into a shader program
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue1
	 * @param newValue2
	 * @param newValue3
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform3i(String uniformVariableName,int shader_Program_Name,int newValue1,int newValue2,int newValue3)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniform3i(ret, newValue1, newValue2, newValue3);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set an uniform into a shader program. The values are read from a buffer
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform3iv(String uniformVariableName,int shader_Program_Name,IntBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);;
		if (ret>=0)
			glUniform3(ret, newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set an uniform into a shader program. The values are read from a buffer
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform3fv(String uniformVariableName,int shader_Program_Name,FloatBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);;
		if (ret>=0)
			glUniform3(ret, newValue);
		else 
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set an uniform into a shader program. The values are read from a buffer
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform4fv(String uniformVariableName,int shader_Program_Name,FloatBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniform4(ret, newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set a uniform vec4 into a shader program
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue1
	 * @param newValue2
	 * @param newValue3
	 * @param newValue4
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniform4f(String uniformVariableName,int shader_Program_Name,float newValue1,float newValue2,float newValue3,float newValue4)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniform4f(ret,newValue1,newValue2,newValue3,newValue4);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set a uniform vec4 into a shader program
	 * @param actualLocation Location of the uniform returned by glGetUniformLocation
	 */
	public void setUniform4f(int actualLocation,float newValue1,float newValue2,float newValue3,float newValue4)
	{
		glUniform4f(actualLocation, newValue1, newValue2, newValue3, newValue4);
	}
	
	/**
	 * Set a matrix2 into the shader program
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniformMatrix2fv(String uniformVariableName,int shader_Program_Name,FloatBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniformMatrix2(ret, false, newValue);
		else
		{
			// The negative value GL returned is appended to the log.
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name+"  "+ret);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set a matrix2 into the shader program, skipped if the location is Integer.MAX_VALUE
	 * @param actualLocation 
	 * @param newValue
	 */
	public void setUniformMatrix2fv(int actualLocation,FloatBuffer newValue)
	{
		// Only this sentinel is skipped. A raw -1 still goes to GL, which ignores uniform writes
		// to location -1 without an error.
		if (actualLocation != Integer.MAX_VALUE)
			glUniformMatrix2(actualLocation,false, newValue);
	}
	
	/**
	 * Set a matrix3 into the shader program
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniformMatrix3fv(String uniformVariableName,int shader_Program_Name,FloatBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		// Column-major, 9 floats per mat3; 18 remaining floats set two matrices.
		if (ret>=0)
			glUniformMatrix3(ret, false, newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name+"  "+ret);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	
	/**
	 * Set a matrix3 into the shader program, skipped if the location is Integer.MAX_VALUE
	 * @param actualLocation 
	 */
	public void setUniformMatrix3fv(int actualLocation,FloatBuffer newValue)
	{
		if (actualLocation != Integer.MAX_VALUE)
			glUniformMatrix3(actualLocation,false, newValue);
	}
	
	/**
	 * Set a matrix4 into the shader program
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniformMatrix4fv(String uniformVariableName,int shader_Program_Name,FloatBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		// Column-major, 16 floats per mat4; 32 remaining floats set two matrices.
		if (ret>=0)
			glUniformMatrix4(ret, false, newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name+"  "+ret);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set a matrix4 into the shader program, skipped if the location is Integer.MAX_VALUE
	 * @param actualLocation
	 * @param newValue
	 */
	public void setUniformMatrix4fv(int actualLocation,FloatBuffer newValue)
	{
		if (actualLocation != Integer.MAX_VALUE)
			glUniformMatrix4(actualLocation,false, newValue);
	}

	/**
	 *  Set an array with float values into the shader
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID Of the wanted shader
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniformFloat1Array(String uniformVariableName,int shader_Program_Name,FloatBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		// One float per element, so 5 remaining floats fill a float[5] uniform from this location
		// on.
		if (ret>=0)
			glUniform1(ret, newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 *  Set an array with float values into the shader
	 * @param actualLocation
	 * @param newValue
	 */
	public void setUniformFloat1Array(int actualLocation,FloatBuffer newValue)
	{
		glUniform1(actualLocation, newValue);
	}
	
	/**
	 * Set an array with float values into the shader
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID Of the wanted shader
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniformFloat2Array(String uniformVariableName,int shader_Program_Name,FloatBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		// Two floats per element; this is the same call as setUniform2fv.
		if (ret>=0)
			glUniform2(ret, newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set an array with float values into the shader
	 * @param actualLocation
	 * @param newValue
	 */
	public void setUniformFloat2Array(int actualLocation,FloatBuffer newValue)
	{
		glUniform2(actualLocation, newValue);
	}
	
	/**
	 * Set an array with float values into the shader
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID Of the wanted shader
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniformFloat3Array(String uniformVariableName,int shader_Program_Name,FloatBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniform3(ret, newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set an array with float values into the shader
	 * @param actualLocation
	 * @param newValue
	 */
	public void setUniformFloat3Array(int actualLocation,FloatBuffer newValue)
	{
		glUniform3(actualLocation, newValue);
	}

	/**
	 * Set an array with float values into the shader
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID Of the wanted shader
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniformFloat4Array(String uniformVariableName,int shader_Program_Name,FloatBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (ret>=0)
			glUniform4(ret, newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set an array with float values into the shader
	 * @param actualLocation
	 * @param newValue
	 */
	public void setUniformFloat4Array(int actualLocation,FloatBuffer newValue)
	{
		glUniform4(actualLocation, newValue);
	}		
	
	/**
	 * Set an matrix-2 array with float values into the shader (transposed)
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID Of the wanted shader
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniformMat2Array(String uniformVariableName,int shader_Program_Name,FloatBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		// transpose is true, so each group of 4 floats is read row by row; the same buffer gives
		// the transpose of what setUniformMatrix2fv sets.
		if (ret>=0)
			glUniformMatrix2(ret,true,newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 * Set an array matrix-2  with float values into the shader (transposed)
	 * @param actualLocation
	 * @param newValue
	 */
	public void setUniformMat2Array(int actualLocation,FloatBuffer newValue)
	{
		// Unlike setUniformMatrix2fv(int, FloatBuffer), there is no Integer.MAX_VALUE check here.
		glUniformMatrix2(actualLocation,true, newValue);
	}
	
	/**
	 * Set an array matrix-3 with float values into the shader (transposed)
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID Of the wanted shader
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniformMat3Array(String uniformVariableName,int shader_Program_Name,FloatBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		// Row-major, 9 floats per mat3, with the count taken from the remaining floats.
		if (ret>=0)
			glUniformMatrix3(ret,true,newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 *  Set an array matrix-3 with float values into the shader (transposed)
	 * @param actualLocation
	 * @param newValue
	 */
	public void setUniformMat3Array(int actualLocation,FloatBuffer newValue)
	{
		glUniformMatrix3(actualLocation,true, newValue);
	}
	
	/**
	 * Set an array matrix-4 with float values into the shader (transposed)
	 * @param uniformVariableName Name of the uniform into the shader program
	 * @param shader_Program_Name ID Of the wanted shader
	 * @param newValue
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniformMat4Array(String uniformVariableName,int shader_Program_Name,FloatBuffer newValue)
	{
		int ret = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		// Row-major, 16 floats per mat4; 48 remaining floats set three matrices.
		if (ret>=0)
			glUniformMatrix4(ret,true,newValue);
		else
		{
			EGL_Log.Log("No uniform found with name "+uniformVariableName+" on shader with ID : "+shader_Program_Name);
			ret = Integer.MAX_VALUE;
		}
		return ret;
	}
	
	/**
	 *  Set an array matrix-4 with float values into the shader (transposed)
	 * @param actualLocation
	 * @param newValue
	 */
	public void setUniformMat4Array(int actualLocation,FloatBuffer newValue)
	{
		glUniformMatrix4(actualLocation,true, newValue);
	}
	
	/**
	 * Set a simple 1f vertexAttribute (On the Vertex Shader) value into an already compiled shader program
	 * @param vertexAttributeName
	 * @param shader_Program_Name
	 * @param newValue1
	 * @return The location of the vertex attribute (negative if it was not found)
	 */
	public int setVertexAttribute1f(String vertexAttributeName,int shader_Program_Name,float newValue1)
	{
		// Attribute lookups return the raw location. A negative value means missing, and it is not
		// converted to Integer.MAX_VALUE as in the uniform setters.
		int ret = EGL_ShaderManager.glVertexAttributeLocation(vertexAttributeName, shader_Program_Name);
		// glVertexAttrib1f sets a constant that draws use only while the array at this location is
		// disabled. The missing components take y=0, z=0, w=1.
		if (ret>=0)
			glVertexAttrib1f(ret, newValue1);
		else
			EGL_Log.Log("No vertex attribute found under name : "+vertexAttributeName+" on shader with ID : "+shader_Program_Name);
		return ret;
	}
	
	/**
	 * The location is used as given; a negative value is not filtered.
	 */
	public void setVertexAttribute1f(int actualLocation,float newValue1)
	{
		glVertexAttrib1f(actualLocation, newValue1);
	}
	
	/**
	 * Set a simple 2f vertexAttribute (On the Vertex Shader) value into an already compiled shader program
	 * @param vertexAttributeName
	 * @param shader_Program_Name
	 * @return The location of the vertex attribute (negative if it was not found)
	 */
	public int setVertexAttribute2f(String vertexAttributeName,int shader_Program_Name,float newValue1,float newValue2)
	{
		int ret = EGL_ShaderManager.glVertexAttributeLocation(vertexAttributeName, shader_Program_Name);
		// The constant has z=0, w=1 filled in by GL.
		if (ret>=0)
			glVertexAttrib2f(ret, newValue1,newValue2);
		else
			EGL_Log.Log("No vertex attribute found under name : "+vertexAttributeName+" on shader with ID : "+shader_Program_Name);
		return ret;
	}
	
	/**
	 * Location used unchecked, like the 1f form.
	 */
	public void setVertexAttribute2f(int actualLocation,float newValue1,float newValue2)
	{
		glVertexAttrib2f(actualLocation, newValue1,newValue2);
	}
	
	/**
	 * Set a simple 3f vertexAttribute (On the Vertex Shader) value into an already compiled shader program
	 * @param vertexAttributeName
	 * @param shader_Program_Name
	 * @return The location of the vertex attribute (negative if it was not found)
	 */
	public int setVertexAttribute3f(String vertexAttributeName,int shader_Program_Name,float newValue1,float newValue2,float newValue3)
	{
		int ret = EGL_ShaderManager.glVertexAttributeLocation(vertexAttributeName, shader_Program_Name);
		// The constant has w=1 filled in by GL.
		if (ret>=0)
			glVertexAttrib3f(ret, newValue1,newValue2,newValue3);
		else
			EGL_Log.Log("No vertex attribute found under name : "+vertexAttributeName+" on shader with ID : "+shader_Program_Name);
		return ret;
	}
	
	public void setVertexAttribute3f(int actualLocation,float newValue1,float newValue2,float newValue3)
	{
		glVertexAttrib3f(actualLocation, newValue1,newValue2,newValue3);
	}
	
	/**
	 * Set a simple 4f vertexAttribute (On the Vertex Shader) value into an already compiled shader program
	 * @param vertexAttributeName
	 * @param shader_Program_Name
	 * @return The location of the vertex attribute (negative if it was not found)
	 */
	public int setVertexAttribute4f(String vertexAttributeName,int shader_Program_Name,float newValue1,float newValue2,float newValue3,float newValue4)
	{
		int ret = EGL_ShaderManager.glVertexAttributeLocation(vertexAttributeName, shader_Program_Name);
		if (ret>=0)
			glVertexAttrib4f(ret, newValue1,newValue2,newValue3,newValue4);
		else
			EGL_Log.Log("No vertex attribute found under name : "+vertexAttributeName+" on shader with ID : "+shader_Program_Name);
		return ret;
	}
	
	public void setVertexAttribute4f(int actualLocation,float newValue1,float newValue2,float newValue3,float newValue4)
	{
		glVertexAttrib4f(actualLocation, newValue1,newValue2,newValue3,newValue4);
	}
	
	// 	TABLE METHOD


	// Shared buffer, reallocated whenever the given table has another length
	static FloatBuffer buffer = EGL_NondirectBufferWrapper.wrapDirect(EGL_BufferManager.allocateFloatBuffer(16));
	
	/**
	 * Set a table of float as a vertex attribute (values have to be INSIDE the table : 2 float = Vector2 ect)
	 * @param vertexAttributeName Name of the vertex attribute on the uncompiled shader program
	 * @param shader_Program_Name ID of the shader (precedently created by EGL) on which the vertex attribute is placed
	 * @param values float array
	 * @return The location of the vertex attribute (negative if it was not found)
	 */
	public int setVertexFloatTableAttribute(String vertexAttributeName,int shader_Program_Name,float[] values)
	{
		// The static buffer is shared by every table setter that uses it, across all instances. It
		// is replaced only when the array length differs from its capacity, so arrays of
		// alternating lengths allocate a new buffer on each call. A null array fails here with a
		// NullPointerException before any GL call, and an empty array leaves a zero-capacity
		// buffer.
		if (buffer.capacity() != values.length)
			buffer =  EGL_NondirectBufferWrapper.wrapDirect(EGL_BufferManager.allocateFloatBuffer(values.length));
		else
			buffer.rewind();
		// put starts at position 0 because the buffer is either fresh or just rewound. Since
		// capacity equals values.length, it fills the buffer exactly and cannot overflow.
		buffer.put(values);
		// The GL call reads from the buffer's current position, so it is rewound to 0 again.
		// Without this, no floats would remain to be read.
		buffer.rewind();
		
		// The lookup comes after the buffer is filled, so the shared buffer is overwritten even
		// when the attribute is missing.
		int ret = EGL_ShaderManager.glVertexAttributeLocation(vertexAttributeName, shader_Program_Name);
		// This overload passes a client-side float pointer: tightly packed (stride 0), one
		// component per vertex. GL reads it at draw time, so the draw has to happen before the
		// next table call refills or replaces the shared buffer.
		if (ret>=0)
			glVertexAttribPointer(ret, 1, false, 0, buffer);
		else
			EGL_Log.Log("No vertex attribute found under name : "+vertexAttributeName+" on shader with ID : "+shader_Program_Name);
		return ret;
	}
	
	/**
	 * Set a table of float as a vertex attribute (values have to be INSIDE the table : 2 float = Vector2 ect)
	 * @param vertexAttributeName Name of the vertex attribute on the uncompiled shader program
	 * @param shader_Program_Name ID of the shader (precedently created by EGL) on which the vertex attribute is placed
	 * @param values float array
	 * @return The location of the vertex attribute (negative if it was not found)
	 */
	public int setVertexFloat2TableAttribute(String vertexAttributeName,int shader_Program_Name,float[] values)
	{
		int ret = EGL_ShaderManager.glVertexAttributeLocation(vertexAttributeName, shader_Program_Name);
		if (ret>=0)
			glVertexAttribPointer(ret, 2, false, 0,  EGL_NondirectBufferWrapper.wrapDirect(EGL_BufferManager.allocateFloatBuffer(values)));
		else
			EGL_Log.Log("No vertex attribute found under name : "+vertexAttributeName+" on shader with ID : "+shader_Program_Name);
		return ret;
	}
	
	/**
	 * Set a table of float as a vertex attribute (values have to be INSIDE the table : 2 float = Vector2 ect)
	 * @param vertexAttributeName Name of the vertex attribute on the uncompiled shader program
	 * @param shader_Program_Name ID of the shader (precedently created by EGL) on which the vertex attribute is placed
	 * @param values float array
	 * @return The location of the vertex attribute (negative if it was not found)
	 */
	public int setVertexFloat3TableAttribute(String vertexAttributeName,int shader_Program_Name,float[] values)
	{
		int ret = EGL_ShaderManager.glVertexAttributeLocation(vertexAttributeName, shader_Program_Name);
		// Three components per vertex, so the array length should be a multiple of 3; 9 floats
		// give 3 vertices.
		if (ret>=0)
			glVertexAttribPointer(ret, 3, false, 0,  EGL_NondirectBufferWrapper.wrapDirect(EGL_BufferManager.allocateFloatBuffer(values)));
		else
			EGL_Log.Log("No vertex attribute found under name : "+vertexAttributeName+" on shader with ID : "+shader_Program_Name);
		return ret;
	}
	
	/**
	 * Set a table of float as a vertex attribute (values have to be INSIDE the table : 2 float = Vector2 ect)
	 * @param vertexAttributeName Name of the vertex attribute on the uncompiled shader program
	 * @param shader_Program_Name ID of the shader (precedently created by EGL) on which the vertex attribute is placed
	 * @param values float array
	 * @return The location of the vertex attribute (negative if it was not found)
	 */
	public int setVertexFloat4TableAttribute(String vertexAttributeName,int shader_Program_Name,float[] values)
	{
		int ret = EGL_ShaderManager.glVertexAttributeLocation(vertexAttributeName, shader_Program_Name);
		// Four components per vertex; 8 floats give 2 vertices.
		if (ret>=0)
			glVertexAttribPointer(ret, 4, false, 0,  EGL_NondirectBufferWrapper.wrapDirect(EGL_BufferManager.allocateFloatBuffer(values)));
		else
			EGL_Log.Log("No vertex attribute found under name : "+vertexAttributeName+" on shader with ID : "+shader_Program_Name);
		return ret;
	}
	
	/**
	 * Set a table of float as a vertex attribute (values have to be INSIDE the table : 2 float = Vector2 ect)
	 * @param actualLocation 
	 * @param values float array
	 */
	public void setVertexFloatTableAttribute(int actualLocation,float[] values)
	{
		// Same shared-buffer rule as the name-based version. The pointer handed to GL stays aimed
		// at this static buffer, which the next table call overwrites or replaces.
		if (buffer.capacity() != values.length)
			buffer =  EGL_NondirectBufferWrapper.wrapDirect(EGL_BufferManager.allocateFloatBuffer(values.length));
		else
			buffer.rewind();
		buffer.put(values);
		buffer.rewind();
		
		glVertexAttribPointer(actualLocation, 1, false, 0,buffer);
	}
	
	/**
	 * Set a table of float as a vertex attribute (values have to be INSIDE the table : 2 float = Vector2 ect)
	 * @param actualLocation 
	 * @param values float array
	 */
	public void setVertexFloat2TableAttribute(int actualLocation,float[] values)
	{
		if (buffer.capacity() != values.length)
			buffer =  EGL_NondirectBufferWrapper.wrapDirect(EGL_BufferManager.allocateFloatBuffer(values.length));
		else
			buffer.rewind();
		
		buffer.put(values);
		buffer.rewind();
		
		// Two components per vertex: 8 floats are read as 4 vertices, so the length has to be a
		// multiple of 2.
		glVertexAttribPointer(actualLocation, 2, false, 0,buffer);
	}
	
	/**
	 * Set a table of float as a vertex attribute (values have to be INSIDE the table : 2 float = Vector2 ect)
	 * @param actualLocation 
	 * @param values float array
	 */
	public void setVertexFloat3TableAttribute(int actualLocation,float[] values)
	{
		if (buffer.capacity() != values.length)
			buffer =  EGL_NondirectBufferWrapper.wrapDirect(EGL_BufferManager.allocateFloatBuffer(values.length));
		else
			buffer.rewind();
		
		buffer.put(values);
		buffer.rewind();
		
		// Three components per vertex: 12 floats are read as 4 vertices.
		glVertexAttribPointer(actualLocation, 3, false, 0,buffer);
	}
	
	/**
	 * Set a table of float as a vertex attribute (values have to be INSIDE the table : 2 float = Vector2 ect)
	 * @param actualLocation 
	 * @param values float array
	 */
	public void setVertexFloat4TableAttribute(int actualLocation,float[] values)
	{
		if (buffer.capacity() != values.length)
			buffer =  EGL_NondirectBufferWrapper.wrapDirect(EGL_BufferManager.allocateFloatBuffer(values.length));
		else
			buffer.rewind();
		
		buffer.put(values);
		buffer.rewind();
		
		// Four components per vertex: 12 floats are read as 3 vertices.
		glVertexAttribPointer(actualLocation, 4, false, 0,buffer);
	}
	
	/**
	 * Bind table of float data as vertexAttribute on the shader (prepared to be draw with glDrawElements or others RenderMethods)
	 * Name of the vertexAttribute on the Vertex Shader has to be given.
	 * @param vertexAttributeName
	 * @param shader_Program_Name
	 * @param bufferID
	 * @return The location of the vertex attribute (negative if it was not found)
	 */
	public int glVertexAttribPointer1fv(String vertexAttributeName,int shader_Program_Name,int bufferID)
	{
		int ret = EGL_ShaderManager.glVertexAttributeLocation(vertexAttributeName, shader_Program_Name);
		if (ret >= 0)
		{
			// Enabling the array makes draws read per-vertex data from the pointer instead of the
			// constant value set by glVertexAttrib*.
			glEnableVertexAttribArray(ret);
			// In this overload the last argument is widened to a long and used as a byte offset
			// into the buffer currently bound to GL_ARRAY_BUFFER, not as a buffer name. That
			// buffer has to be bound before the call. Stride 0 means tightly packed floats, 4
			// bytes per vertex here.
			glVertexAttribPointer(ret, 1, GL_FLOAT, false, 0, bufferID);
		}
		return ret;
	}
	
	/**
	 * Bind table of float data as vertexAttribute on the shader (prepared to be draw with glDrawElements or others RenderMethods)
	 * Name of the vertexAttribute on the Vertex Shader has to be given.
	 * @param vertexAttributeName
	 * @param shader_Program_Name
	 * @param bufferID
	 * @return The location of the vertex attribute (negative if it was not found)
	 */
	public int glVertexAttribPointer2fv(String vertexAttributeName,int shader_Program_Name,int bufferID)
	{
		int ret = EGL_ShaderManager.glVertexAttributeLocation(vertexAttributeName, shader_Program_Name);
		if (ret >= 0)
		{
			glEnableVertexAttribArray(ret);
			// Two floats per vertex: with stride 0, vertex n starts 8*n bytes past the offset.
			glVertexAttribPointer(ret, 2, GL_FLOAT, false, 0, bufferID);
		}
		return ret;
	}
	
	/**
	 * Bind table of float data as vertexAttribute on the shader (prepared to be draw with glDrawElements or others RenderMethods)
	 * Name of the vertexAttribute on the Vertex Shader has to be given.
	 * @param vertexAttributeName
	 * @param shader_Program_Name
	 * @param bufferID
	 * @return The location of the vertex attribute (negative if it was not found)
	 */
	public int glVertexAttribPointer3fv(String vertexAttributeName,int shader_Program_Name,int bufferID)
	{
		int ret = EGL_ShaderManager.glVertexAttributeLocation(vertexAttributeName, shader_Program_Name);
		if (ret >= 0)
		{
			glEnableVertexAttribArray(ret);
			// Three floats per vertex: vertex n starts 12*n bytes past the offset.
			glVertexAttribPointer(ret, 3, GL_FLOAT, false, 0, bufferID);
		}
		return ret;
	}
	
	/**
	 * Bind table of float data as vertexAttribute on the shader (prepared to be draw with glDrawElements or others RenderMethods)
	 * Name of the vertexAttribute on the Vertex Shader has to be given.
	 * @param vertexAttributeName
	 * @param shader_Program_Name
	 * @param bufferID
	 * @return The location of the vertex attribute (negative if it was not found)
	 */
	public int glVertexAttribPointer4fv(String vertexAttributeName,int shader_Program_Name,int bufferID)
	{
		int ret = EGL_ShaderManager.glVertexAttributeLocation(vertexAttributeName, shader_Program_Name);
		if (ret >= 0)
		{
			glEnableVertexAttribArray(ret);
			// Four floats per vertex, read from the bound GL_ARRAY_BUFFER at the given byte
			// offset, 16 bytes per vertex.
			glVertexAttribPointer(ret, 4, GL_FLOAT, false, 0, bufferID);
		}
		return ret;
	}
	
	/**
	 * Bind table of float data as vertexAttribute on the shader (prepared to be draw with glDrawElements or others RenderMethods).
	 * @param actualLocation
	 * @param bufferID
	 */
	public void glVertexAttribPointer1fv(int actualLocation,int bufferID)
	{
		// The location-based pointer setters never call glEnableVertexAttribArray; the array at
		// this location must already be enabled for draws to use it. The int is a byte offset into
		// the bound GL_ARRAY_BUFFER.
		glVertexAttribPointer(actualLocation, 1, GL_FLOAT, false, 0, bufferID);
	}
	
	/**
	 * Bind table of float data as vertexAttribute on the shader (prepared to be draw with glDrawElements or others RenderMethods).
	 * @param actualLocation
	 * @param bufferID
	 */
	public void glVertexAttribPointer2fv(int actualLocation,int bufferID)
	{
		glVertexAttribPointer(actualLocation, 2, GL_FLOAT, false, 0, bufferID);
	}
	
	/**
	 * Bind table of float data as vertexAttribute on the shader (prepared to be draw with glDrawElements or others RenderMethods).
	 * @param actualLocation
	 * @param bufferID
	 */
	public void glVertexAttribPointer3fv(int actualLocation,int bufferID)
	{
		glVertexAttribPointer(actualLocation, 3, GL_FLOAT, false, 0, bufferID);
	}
	
	/**
	 * Bind table of float data as vertexAttribute on the shader (prepared to be draw with glDrawElements or others RenderMethods).
	 * @param actualLocation
	 * @param bufferID
	 */
	public void glVertexAttribPointer4fv(int actualLocation,int bufferID)
	{
		glVertexAttribPointer(actualLocation, 4, GL_FLOAT, false, 0, bufferID);
	}
	
	
	/**
	 * Binds a 2D texture to the given unit and points the named sampler at it. Returns the
	 * location, or Integer.MAX_VALUE when the sampler is missing. The parameter order is program
	 * then name, the reverse of the uniform setters.
	 */
	public int setUniformTexture(int shader_Program_Name, String uniformVariableName, EGL_Texture Texture, int TextureUnit)
	{
		// glActiveTexture selects the unit that the next glBindTexture affects, so these two calls
		// must stay in this order. TextureUnit is the enum value (GL_TEXTURE0 + n), not the index
		// n.
		glActiveTexture(TextureUnit);
		// The texture is bound even if the uniform lookup below fails, so the unit's binding
		// changes whatever is returned.
		glBindTexture(GL_TEXTURE_2D, Texture.getTextureID());	
		int location = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (location >=0)
			glUniform1i(location,TextureUnit-GL_TEXTURE0);
		else
			location = Integer.MAX_VALUE;
		return location;
	}
	
	/**
	 * Set a texture into a shader uniform sampler, with the wanted TextureUnit
	 * @param actualLocation
	 * @param Texture
	 * @param TextureUnit
	 */
	public void setUniformTexture(int actualLocation,EGL_Texture Texture,int TextureUnit)
	{
			// Same order as above: select the unit, bind, then store the index. The location is
			// not checked, so a cached Integer.MAX_VALUE reaches glUniform1i unchanged.
			glActiveTexture(TextureUnit);
			glBindTexture(GL_TEXTURE_2D, Texture.getTextureID());	
			glUniform1i(actualLocation,TextureUnit-GL_TEXTURE0);
	}
	
	/**
	 *	Set a 3D texture into a uniform, return its location
	 * @param shader_Program_Name
	 * @param uniformVariableName
	 * @param Texture
	 * @param TextureUnit
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniformTexture3D(int shader_Program_Name, String uniformVariableName, EGL_Texture Texture, int TextureUnit)
	{
		glActiveTexture(TextureUnit);
		// Binds on GL_TEXTURE_3D; the texture has to have been created on that target.
		glBindTexture(GL_TEXTURE_3D, Texture.getTextureID());	
		int location = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (location >=0)
			glUniform1i(location,TextureUnit-GL_TEXTURE0);
		else
			location = Integer.MAX_VALUE;
		
		return location;
	}
	
	/**
	 * Set a 3D texture into a shader uniform sampler, with the wanted TextureUnit
	 * @param actualLocation 
	 * @param Texture
	 * @param TextureUnit
	 */
	public void setUniformTexture3D(int actualLocation,EGL_Texture Texture,int TextureUnit)
	{
		glActiveTexture(TextureUnit);
		glBindTexture(GL_TEXTURE_3D, Texture.getTextureID());	
		glUniform1i(actualLocation,TextureUnit-GL_TEXTURE0);
	}
	
	
	/**
	 *	Set a RECTANGLE texture into a uniform, return its location
	 * @param shader_Program_Name
	 * @param uniformVariableName
	 * @param Texture
	 * @param TextureUnit
	 * @return The location of the uniform, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniformTextureRect(int shader_Program_Name, String uniformVariableName, EGL_Texture Texture, int TextureUnit)
	{
		glActiveTexture(TextureUnit);
		
		// This check only logs. Binding on the rectangle target goes ahead whatever the texture's
		// own target is.
		if ( Texture.getTarget() != GL_TEXTURE_RECTANGLE_ARB)
			EGL_Log.Log("Texture is NOT RECTANGULAR (or at least not ARB. Is it OpenGL31 ?)");
		
		glBindTexture(GL_TEXTURE_RECTANGLE_ARB, Texture.getTextureID());	
		int location = EGL_ShaderManager.glUniformLocation(uniformVariableName, shader_Program_Name);
		if (location >=0)
			glUniform1i(location,TextureUnit-GL_TEXTURE0);
		else
		{
			// The name is quoted in the log so leading or trailing spaces in it show up.
			EGL_Log.Log("Cannot find Texture location under name : '"+uniformVariableName+"' on shader : "+shader_Program_Name);
				location = Integer.MAX_VALUE;
		}
		
		return location;
	}
	
	/**
	 * Set a RECTANGLE texture into a shader uniform sampler, with the wanted TextureUnit
	 * @param actualLocation
	 * @param Texture
	 * @param TextureUnit
	 */
	public void setUniformTextureRect(int actualLocation,EGL_Texture Texture,int TextureUnit)
	{
		glActiveTexture(TextureUnit);
		// Binds on the rectangle target without the target check done by the name-based overload.
		glBindTexture(GL_TEXTURE_RECTANGLE_ARB, Texture.getTextureID());	
		glUniform1i(actualLocation,TextureUnit-GL_TEXTURE0);
	}
	
	
	/**
	 * Set this UBO into the shader, for this blockBinding : 0
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param uniformBlockName Name of the Uniform Block (under GLSL 140) into the Shader Source code
	 * @param ubo Ubo to set into this shader
	 * @param update if true the UBO is bound with bindAndUpdate, otherwise with bind
	 * @return The index of the uniform block, or Integer.MAX_VALUE if it was not found
	 */
	public int setUniformBlockBinding(int shader_Program_Name,String uniformBlockName,EGL_UBO ubo,boolean update)
	{
		// GL returns GL_INVALID_INDEX for a missing block. It has all bits set and reads as -1 in
		// a Java int, so the check below catches it.
		int uniformBlockLocation = glGetUniformBlockIndex(shader_Program_Name, uniformBlockName);
	    if ( uniformBlockLocation >= 0)
	    {
		    // The binding point is fixed at 0, so two blocks attached this way in the same program
		    // both read from whatever is bound at point 0. This call takes the program id, so the
		    // program does not need to be in use.
		    glUniformBlockBinding(shader_Program_Name, uniformBlockLocation, 0); // binding point is always 0
		    if (!update)
		    	ubo.bind();
		    else
		    	ubo.bindAndUpdate();
	    }
	    else 
	    	uniformBlockLocation = Integer.MAX_VALUE;
	    
	    return uniformBlockLocation;
	}
	
	
	/**
	 * Set this UBO into the shader, for this blockBinding : 0
	 * @param shader_Program_Name ID of the compiled shader program
	 * @param block_location Location of the uniform block returned by glGetUniformBlockIndex
	 * @param ubo Ubo to set into this shader
	 * @param update if true the UBO is bound with bindAndUpdate, otherwise with bind
	 */
	public void setUniformBlockBinding(int shader_Program_Name,int block_location,EGL_UBO ubo,boolean update)
	{
		    // block_location is not checked, so an Integer.MAX_VALUE from the other overload goes
		    // to GL as is.
		    glUniformBlockBinding(shader_Program_Name, block_location, 0); // binding point is always 0
		    if (!update)
		    	ubo.bind();
		    else
		    	ubo.bindAndUpdate();
	}
}
