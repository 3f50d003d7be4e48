/*
 * Abstract base for one shader uniform. Subclasses hold the value and send it, while this class
 * keeps the name, the location and a one-time type check. checkAttributeType queries the program's
 * active uniform through static scratch buffers shared by all instances. It compares the returned
 * name with Name and then compares GL types, caching the outcome in typedOK. getSize and pushData
 * let a caller pack the value into a byte buffer.
 */
package org.brilador.shaders.uniform;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.brilador.EGL_Log;
import org.brilador.libs.EGL_BufferManager;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL31;

public abstract class EGL_Shader_Uniform {  
	protected String Name;  
	/**
	 * -1 means not looked up yet; the subclasses' send() replaces it on the first call.
	 */
	protected int location = -1;
 	public boolean typedOK = false;
	
	public abstract void send(int ShaderID);
	public abstract void unapply();
	public abstract void free();
	
	public abstract int getGLType();
	public abstract String getName();
	public boolean failed() {
		// Only Integer.MAX_VALUE counts as failure; -1, the not-yet-looked-up value, does not.
		if(location==Integer.MAX_VALUE) return true;
		return false;
	}
	
	//////////////////////////////
	// things we don't want to recreate for *every* single uniform...:
	static IntBuffer   length	= EGL_BufferManager.allocateIntBuffer(16);  
	static IntBuffer   size 	= EGL_BufferManager.allocateIntBuffer(16);
	static IntBuffer   type 	= EGL_BufferManager.allocateIntBuffer(16);
	static ByteBuffer  name   	= EGL_BufferManager.allocateByteBuffer(256);

	public boolean checkAttributeType(int ShaderID) {
		if(!typedOK) {
			length.rewind();  
			size.rewind();
			type.rewind();
			name.rewind();
			// Uses location as the active-uniform index; the name comparison below confirms they
			// match before the type is trusted.
			GL20.glGetActiveUniform(ShaderID, location, length, size, type, name);
			String retrievedName = getStringOutOf(name);  
			
			if(retrievedName.equals(Name)) {
				int inShaderType = GL20.glGetActiveUniformType(ShaderID,location);   
				// A getGLType of -1 accepts any declared type; otherwise the types must be equal,
				// so a GL_FLOAT_VEC2 uniform against a vec3 in the shader fails.
				typedOK = getGLType()==-1 || inShaderType ==getGLType();
				if(!typedOK)  
					System.out.println("For attribute '"+Name+"', shader "+ShaderID+" declares : "+
								typeToString(inShaderType)+" ("+inShaderType+") "+
								"attribute is "+typeToString(getGLType())+" ("+getGLType()+") ");                         
							
			} else {
				EGL_Log.Log("WARNING : For attribute '"+Name+"' in shader "+ShaderID+", location is erronate... cannot check attribute type.");
				System.out.println("WARNING : For attribute '"+Name+"' in shader "+ShaderID+", location is erronate... (retrieved : "+retrievedName+") cannot check attribute type.");
 				// When the names differ the type cannot be checked, so the uniform is accepted and
 				// later calls skip the query.
 				typedOK = true;
			}
		}
		return typedOK;
	}
 	
	/**
	 * Reads single bytes as chars up to the first zero byte or the end of the buffer, advancing
	 * its position.
	 */
	private static String getStringOutOf(ByteBuffer buf) { 
		String res="";
		char  c='a';
		while(buf.hasRemaining() && (c=(char)buf.get())!=0) 
			res += c;
		return res;
	}
	
	private static String typeToString(int type) {
		switch(type) {

		case GL11.GL_FLOAT      	: 	return "GL_FLOAT"        ;
		case GL20.GL_FLOAT_VEC2 	: 	return "GL_FLOAT_VEC2"   ;
		case GL20.GL_FLOAT_VEC3 	: 	return "GL_FLOAT_VEC3"   ;
		case GL20.GL_FLOAT_VEC4 	: 	return "GL_FLOAT_VEC4"   ;
		case GL20.GL_FLOAT_MAT2 	: 	return "GL_FLOAT_MAT2"   ;
		case GL20.GL_FLOAT_MAT3 	: 	return "GL_FLOAT_MAT3"   ;
		case GL20.GL_FLOAT_MAT4 	: 	return "GL_FLOAT_MAT4"   ;
		case GL11.GL_INT        	: 	return "GL_INT"          ;
		case GL20.GL_SAMPLER_1D 	: 	return "GL_SAMPLER_1D"   ;
		case GL20.GL_SAMPLER_2D 	: 	return "GL_SAMPLER_2D"   ;
		case GL20.GL_SAMPLER_3D 	: 	return "GL_SAMPLER_3D"   ;
		case GL31.GL_SAMPLER_2D_RECT	: 	return "GL_SAMPLER_2D_RECT" ;

		default : break;
		}

		return "UNKNOWN";

	}

	boolean enabled = true;
	/**
	 * No method here sets enabled back to true.
	 */
	public void  disable() { enabled = false;  }
	public boolean isEnabled() { return enabled; }
	public abstract int  getSize() ;
	
	public abstract void pushData(ByteBuffer data);

	public int getLocation() {return location;}
}
