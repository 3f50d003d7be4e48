package org.brilador.shaders;

import java.awt.Color;
import java.io.File;
import java.nio.FloatBuffer;

import org.brilador.EGL_Log;
import org.brilador.libs.EGL_Display;
import org.brilador.libs.ReadableDocument;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Texture2D;
import org.brilador.textureManager.EGL_Texture;
import org.brilador.textureManager.EGL_TextureLoader;
import org.brilador.ubo.EGL_UBO;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL32;
import org.lwjgl.util.glu.GLU;

/**
 * Builds GLSL programs from source files, looks up uniform and attribute locations, and hands out
 * the default shader. The uniform setters are the ones of EGL_SetShaderValue.
 *
 * A source path is "file" or "file#?section". In a file, a line starting with "#?NAME" starts the
 * section NAME, which runs up to the next "#?" line. Without a section in the path, the section
 * named by the stage ("VP", "GS", "FS", "TCS", "TES") is taken when the file has one, else the
 * whole file.
 */
public class EGL_ShaderManager {

	/** The default shader source, with the sections VP and FS. */
	public static final String DEFAULT_SHADER = "./egl/shaders/Default_Shader.glsl";

	public static int createProgramID(){
		return GL20.glCreateProgram();
	}

	public static int loadVertexProgram(int program, String path, String[] defs){
		return loadStage(program, GL20.GL_VERTEX_SHADER, path, "VP", defs);
	}

	public static int loadFragmentShader(int program, String path, String[] defs){
		return loadStage(program, GL20.GL_FRAGMENT_SHADER, path, "FS", defs);
	}

	public static int loadGeometryShader(int program, String path, String[] defs){
		return loadStage(program, GL32.GL_GEOMETRY_SHADER, path, "GS", defs);
	}

	/**
	 * Creates, compiles and attaches one stage. A failed compile is logged with its info log and
	 * the stage is attached all the same, so the link reports the failure too.
	 */
	private static int loadStage(int program, int type, String path, String stage, String[] defs){
		int shader = GL20.glCreateShader(type);
		GL20.glShaderSource(shader, getProgramCode(path, stage, defs));
		GL20.glCompileShader(shader);
		if(GL20.glGetShader(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE){
			EGL_Log.Log("Compilation failed : " + path + " (" + stage + ")");
			printLogInfo(shader);
		}
		GL20.glAttachShader(program, shader);
		return shader;
	}

	public static void linkShaders(int program){
		GL20.glLinkProgram(program);
		if(GL20.glGetProgram(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE)
			EGL_Log.Log("Link failed for program " + program + " : " + GL20.glGetProgramInfoLog(program, 32768 * 2));
	}

	/**
	 * The text of a stage: its section of the file (see the class comment), with one "#define"
	 * line per entry of defs put after the "#version" line, or on top when there is none. A source
	 * that cannot be read is logged and
	 * gives an empty text, which then fails to compile.
	 */
	public static String getProgramCode(String path, String stage, String[] defs){
		String[] parts = path.split("#\\?", 2);
		String text;
		try {
			text = ReadableDocument.getAsString(parts[0]);
		} catch (Exception e) {
			EGL_Log.Log("Cannot read shader source : " + parts[0] + " (" + e + ")");
			return "";
		}
		String section = parts.length > 1 ? parts[1] : stage;
		StringBuilder code = new StringBuilder();
		boolean sectioned = false, inside = false;
		for(String line : text.split("\n")){
			if(line.startsWith("#?")){
				sectioned = true;
				inside = line.substring(2).trim().equals(section);
			}else if(inside) code.append(line).append('\n');
		}
		if(!sectioned) code.append(text);
		else if(code.length() == 0) EGL_Log.Log("No section '" + section + "' in shader source : " + parts[0]);

		StringBuilder defines = new StringBuilder();
		if(defs != null) for(String def : defs) defines.append("#define ").append(def).append('\n');
		int at = code.indexOf("#version");
		at = at < 0 ? 0 : code.indexOf("\n", at) + 1;
		return code.insert(at, defines).toString();
	}

	public static void printLogInfo(int shader){
		String log = GL20.glGetShaderInfoLog(shader, 32768 * 2);
		if(log != null && log.trim().length() > 0)
			EGL_Log.Log("Shader " + shader + " info : " + log);
	}

	/**
	 * Reads the GL error flag: true, and logged, when an error was raised since the last read.
	 */
	public static boolean glError(){
		int error = GL11.glGetError();
		if(error == GL11.GL_NO_ERROR) return false;
		EGL_Log.Log("OpenGL error " + error + " : " + GLU.gluErrorString(error));
		return true;
	}

	public static int glUniformLocation(String name, int program){
		return GL20.glGetUniformLocation(program, name);
	}

	public static int glVertexAttributeLocation(String name, int program){
		return GL20.glGetAttribLocation(program, name);
	}

	public static int GL_TEXTURE(int n){
		return GL13.GL_TEXTURE0 + n;
	}

	// ---------------------------------------------------------------------------
	// The default shader
	// ---------------------------------------------------------------------------

	/**
	 * The default program and the black texture it reads as "no normal map", made for the display
	 * (and its GL context) that last asked; another display gets its own.
	 */
	private static EGL_Display defaultDisplay;
	private static EGL_Shader defaultProgram;
	private static EGL_Texture noNormalMap;

	/**
	 * What getDefaultShader hands out: the default program with a uniform list of its own. The
	 * program and the textures on it are shared by every shape on the default shader, so freeing
	 * one of them, or a copy made by duplicate, leaves them alone.
	 */
	static class DefaultShader extends EGL_Shader {
		DefaultShader(EGL_Shader program){
			super(program.getShaderID(), program.name, false);
		}
		@Override
		public void free(){}
		@Override
		public EGL_Shader duplicate(){
			return new DefaultShader(this);
		}
	}

	/**
	 * A copy of the display's default shader (built from DEFAULT_SHADER when needed), with
	 * a fresh uniform list for the caller's own uniforms. Needs the display's GL context current.
	 * Uniform values belong to the program, which every copy shares, so each copy sets its normal
	 * map: a black texture (none) until setNormapMap gives one.
	 */
	public static EGL_Shader getDefaultShader(EGL_Display display){
		if(defaultDisplay != display){
			defaultProgram = new EGL_Shader(new File(DEFAULT_SHADER), "VP", "FS");
			noNormalMap = EGL_TextureLoader.generateColorTexture(display, Color.black);
			defaultDisplay = display;
		}
		EGL_Shader shader = new DefaultShader(defaultProgram);
		shader.addUniform(new EGL_Shader_Uniform_Texture2D("NormalMapTex", noNormalMap));
		return shader;
	}

	public static boolean isDefaultShader(EGL_Shader shader){
		return shader instanceof DefaultShader;
	}

	// ---------------------------------------------------------------------------
	// Uniform setters: those of EGL_SetShaderValue
	// ---------------------------------------------------------------------------

	static final EGL_SetShaderValue setter = new EGL_SetShaderValue();

	public static int setUniform1f(String name, int program, float v){return setter.setUniform1f(name, program, v);}
	public static void setUniform1f(int location, float v){setter.setUniform1f(location, v);}
	public static int setUniform1i(String name, int program, int v){return setter.setUniform1i(name, program, v);}
	public static void setUniform1i(int location, int v){setter.setUniform1i(location, v);}
	public static int setUniform2f(String name, int program, float x, float y){return setter.setUniform2f(name, program, x, y);}
	public static void setUniform2f(int location, float x, float y){setter.setUniform2f(location, x, y);}
	public static int setUniform3fv(String name, int program, FloatBuffer v){return setter.setUniform3fv(name, program, v);}
	public static int setUniform3fv(int location, FloatBuffer v){return setter.setUniform3fv(location, v);}
	public static int setUniform4fv(String name, int program, FloatBuffer v){return setter.setUniform4fv(name, program, v);}
	public static int setUniform4fv(int location, FloatBuffer v){return setter.setUniform4fv(location, v);}
	public static int setUniformMatrix2fv(String name, int program, FloatBuffer v){return setter.setUniformMatrix2fv(name, program, v);}
	public static void setUniformMatrix2fv(int location, FloatBuffer v){setter.setUniformMatrix2fv(location, v);}
	public static int setUniformMatrix3fv(String name, int program, FloatBuffer v){return setter.setUniformMatrix3fv(name, program, v);}
	public static void setUniformMatrix3fv(int location, FloatBuffer v){setter.setUniformMatrix3fv(location, v);}
	public static int setUniformMatrix4fv(String name, int program, FloatBuffer v){return setter.setUniformMatrix4fv(name, program, v);}
	public static void setUniformMatrix4fv(int location, FloatBuffer v){setter.setUniformMatrix4fv(location, v);}
	public static int setUniformFloat1Array(String name, int program, FloatBuffer v){return setter.setUniformFloat1Array(name, program, v);}
	public static void setUniformFloat1Array(int location, FloatBuffer v){setter.setUniformFloat1Array(location, v);}
	public static int setUniformFloat2Array(String name, int program, FloatBuffer v){return setter.setUniformFloat2Array(name, program, v);}
	public static void setUniformFloat2Array(int location, FloatBuffer v){setter.setUniformFloat2Array(location, v);}
	public static int setUniformFloat3Array(String name, int program, FloatBuffer v){return setter.setUniformFloat3Array(name, program, v);}
	public static void setUniformFloat3Array(int location, FloatBuffer v){setter.setUniformFloat3Array(location, v);}
	public static int setUniformFloat4Array(String name, int program, FloatBuffer v){return setter.setUniformFloat4Array(name, program, v);}
	public static void setUniformFloat4Array(int location, FloatBuffer v){setter.setUniformFloat4Array(location, v);}
	public static int setUniformMat2Array(String name, int program, FloatBuffer v){return setter.setUniformMat2Array(name, program, v);}
	public static void setUniformMat2Array(int location, FloatBuffer v){setter.setUniformMat2Array(location, v);}
	public static int setUniformMat3Array(String name, int program, FloatBuffer v){return setter.setUniformMat3Array(name, program, v);}
	public static void setUniformMat3Array(int location, FloatBuffer v){setter.setUniformMat3Array(location, v);}
	public static int setUniformMat4Array(String name, int program, FloatBuffer v){return setter.setUniformMat4Array(name, program, v);}
	public static void setUniformMat4Array(int location, FloatBuffer v){setter.setUniformMat4Array(location, v);}
	public static int setUniformTexture(int program, String name, EGL_Texture t, int unit){return setter.setUniformTexture(program, name, t, unit);}
	public static void setUniformTexture(int location, EGL_Texture t, int unit){setter.setUniformTexture(location, t, unit);}
	public static int setUniformTexture3D(int program, String name, EGL_Texture t, int unit){return setter.setUniformTexture3D(program, name, t, unit);}
	public static void setUniformTexture3D(int location, EGL_Texture t, int unit){setter.setUniformTexture3D(location, t, unit);}
	public static int setUniformTextureRect(int program, String name, EGL_Texture t, int unit){return setter.setUniformTextureRect(program, name, t, unit);}
	public static void setUniformTextureRect(int location, EGL_Texture t, int unit){setter.setUniformTextureRect(location, t, unit);}
	public static int setUniformBlockBinding(int program, String name, EGL_UBO ubo, boolean update){return setter.setUniformBlockBinding(program, name, ubo, update);}
	public static void setUniformBlockBinding(int program, int location, EGL_UBO ubo, boolean update){setter.setUniformBlockBinding(program, location, ubo, update);}
}
