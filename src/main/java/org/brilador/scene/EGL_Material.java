/*
 * Holds the lighting colours of an object (ambient, diffuse, back-side diffuse, specular and
 * emission as RGBA vectors) plus a shininess exponent, and sends them to a shader as uniforms. A
 * new material starts from grey defaults. Chained setters then overwrite single components in
 * place, and the double overloads narrow each value to float. FULL_EMISSION is a prebuilt material
 * whose only non-black term is white emission.
 */
package org.brilador.scene;

import javax.vecmath.Vector4f;

import org.brilador.shaders.EGL_Shader;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Float;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Vec4;

/**
 * Défini la matière d'un objet, possède des caractéristiques d'éclairage
 *
 */
public class EGL_Material {
	
	/**
	 * One instance shared by every caller; its setters mutate it in place, so changing it changes
	 * every object that uses it.
	 */
	public static final EGL_Material FULL_EMISSION = new EGL_Material(); //Material sans lumière
	static{
		FULL_EMISSION.setAmbient(0, 0, 0,1);
		FULL_EMISSION.setDiffuse(0,0,0,1);
		FULL_EMISSION.setSpecular(0,0,0,1);
		FULL_EMISSION.setEmission(1,1,1,1);
		FULL_EMISSION.setShininess(1);
	}
	
	/**
	 * Builds a fresh uniform object for each of the six properties under the obj_* names that
	 * EGL_Shape also uses; the values are passed as floats, so later changes to this material do
	 * not reach these uniform objects.
	 */
	public void applyMaterialToShader(EGL_Shader shader){
		shader.addUniform(new EGL_Shader_Uniform_Vec4("obj_Ambient",ambient.x,ambient.y,ambient.z,ambient.w));
		shader.addUniform(new EGL_Shader_Uniform_Vec4("obj_Diffuse",diffuse.x,diffuse.y,diffuse.z,diffuse.w));
		shader.addUniform(new EGL_Shader_Uniform_Vec4("obj_Back_Diffuse",back_diffuse.x,back_diffuse.y,back_diffuse.z,back_diffuse.w));
		shader.addUniform(new EGL_Shader_Uniform_Vec4("obj_Specular",specular.x,specular.y,specular.z,specular.w));
		shader.addUniform(new EGL_Shader_Uniform_Vec4("obj_Emission",emission.x,emission.y,emission.z,emission.w));
		shader.addUniform(new EGL_Shader_Uniform_Float("obj_Shininess", shininess));
	}
	
	public void free(){
		
	}

	Vector4f ambient;     //Ambiance de la matière
	Vector4f diffuse;     //Diffussion de la lumiere sur la matière
	Vector4f back_diffuse;//Diffussion de la lumiere sur les surface non visible contrairement à la précédente
	Vector4f emission;    //Emmission de la matière (Ne pas confondre avec l'emmission de lumière)
	Vector4f specular;    //Spécularité de la matière
	/**
	 * The constructor assigns 64 after this initializer runs, so a new material has shininess 64.
	 */
	float shininess = 2f;//Brillance de la matière
	
	/**
	 * Every vector gets alpha 1; specular starts at full white and emission at black, so a default
	 * material emits nothing of its own.
	 */
	public EGL_Material(){
		ambient = new Vector4f(0.2f,0.2f,0.2f,1);
		diffuse  = new Vector4f(0.6f,0.6f,0.6f,1);
		back_diffuse = new Vector4f(0.3f,0.3f,0.3f,1);
		emission = new Vector4f(0,0,0,1);
		specular = new Vector4f(1,1,1,1);
		shininess = 64;
	}
	
	/**
	 * Each setter changes the existing vector rather than replacing it and returns this, allowing
	 * chains such as setAmbient(0,0,0,1).setShininess(1).
	 */
	public EGL_Material setAmbient(float r,float g, float b,float a){
		ambient.set(r, g, b, a);
		return this;
	}
	
	public EGL_Material setDiffuse(float r,float g, float b,float a){
		diffuse.set(r, g, b, a);
		return this;
	}
	
	public EGL_Material setBackDiffuse(float r,float g, float b,float a){
		back_diffuse.set(r, g, b, a);
		return this;
	}
	
	public EGL_Material setEmission(float r,float g, float b,float a){
		emission.set(r, g, b, a);
		return this;
	}
	
	public EGL_Material setSpecular(float r,float g, float b,float a){
		specular.set(r, g, b, a);
		return this;
	}
	
	public EGL_Material setShininess(float s){
		shininess = s;
		return this;
	}
	
	/**
	 * The double overloads cast each component to float, so precision beyond float is lost.
	 */
	public EGL_Material setAmbient(double r,double g, double b,double a){
		ambient.set((float)r, (float)g,(float) b,(float) a);
		return this;
	}
	
	public EGL_Material setDiffuse(double r,double g, double b,double a){
		diffuse.set((float)r,(float) g, (float)b,(float) a);
		return this;
	}
	
	public EGL_Material setBackDiffuse(double r,double g, double b,double a){
		back_diffuse.set((float)r, (float)g, (float)b,(float) a);
		return this;
	}
	
	public EGL_Material setEmission(double r,double g, double b,double a){
		emission.set((float)r, (float)g, (float)b, (float)a);
		return this;
	}
	
	public EGL_Material setSpecular(double r,double g, double b,double a){
		specular.set((float)r, (float)g, (float)b,(float) a);
		return this;
	}
	
	public EGL_Material setShininess(double s){
		shininess = (float)s;
		return this;
	}
	
}
