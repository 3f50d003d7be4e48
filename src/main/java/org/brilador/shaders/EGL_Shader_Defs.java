/*
 * Stores the given strings as its public list array without copying.
 */
package org.brilador.shaders;

public class EGL_Shader_Defs {
	public String[] list;

	public EGL_Shader_Defs(String ... defs) {
		list = defs;
	}

}
