/*
 * Base of drawable objects in the scene graph: each shape is bound to a display and a shader,
 * keeps a material whose values are pushed into obj_* shader uniforms, and keeps a list of render
 * effects wrapped around the subclass's renderShape. doRender pushes the matrix stack and applies
 * the shape's transform. It then decides from the display's mode whether to draw, runs
 * beforeRender, renderShape and afterRender, renders the children under the same transform, and
 * pops. Textures go either to the ColorTex or NormalMapTex uniform of the default shader or into
 * the effects list.
 */
package org.brilador.scene;

import java.awt.Color;
import java.util.Vector;

import javax.vecmath.Point3d;

import org.brilador.EGL_Log;
import org.brilador.libs.EGL_Display;
import org.brilador.matrix.EGL_StaticMatrix;
import org.brilador.render_effects.EGL_RE_Texture;
import org.brilador.render_effects.EGL_RE_TextureMode;
import org.brilador.render_effects.EGL_RenderEffect;
import org.brilador.shaders.EGL_Shader;
import org.brilador.shaders.EGL_ShaderManager;
import org.brilador.shaders.uniform.EGL_Shader_Uniform;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Float;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Integer;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Texture2D;
import org.brilador.shaders.uniform.EGL_Shader_Uniform_Vec4;
import org.brilador.textureManager.EGL_Texture;
import org.brilador.textureManager.EGL_TextureLoader;
import org.brilador.vbo.EGL_VBO;

/**
 * Classe abstraite de forme géométrique
 * Une forme contient des Vec3 et une géométrie à réaliser dans la scene
 * Elle contient un Shader pour la manipuler
 *
 */
public abstract class EGL_Shape extends EGL_Container{
	
	public abstract void build();
	public abstract void freeMemory();
	public abstract void renderShape();
	public abstract EGL_Shape clone(String newName);
	public EGL_VBO getVBO(){
		return vbo;
	}
	
	protected EGL_Display display;
	
	public boolean castShadow = true;
	
	/**
	 * Uniform objects created once by the first setMaterial call and updated in place afterwards,
	 * so the shader keeps the same six uniforms for the shape's lifetime.
	 */
	EGL_Shader_Uniform_Vec4 AMBIENT;
	EGL_Shader_Uniform_Vec4 DIFFUSE;
	EGL_Shader_Uniform_Vec4 BACK_DIFFUSE;
	EGL_Shader_Uniform_Vec4 SPECULAR;
	EGL_Shader_Uniform_Vec4 EMISSION;
	EGL_Shader_Uniform_Float SHININESS;
	
	/**
	 * The material is held by reference, not copied, so edits made through its setters show up at
	 * the next beforeRender.
	 */
	EGL_Material MATERIAL;
		
	private EGL_Shader Shader;
	public Vector<EGL_RenderEffect> effects ;

	/**
	 * A single static slot: it holds the white texture for the last display that needed one, and a
	 * shape built on another display replaces it.
	 */
	private static EGL_Texture white_texture;
	
	public EGL_Shape(EGL_Display canvas,EGL_Shader shader, String name) {
		this(canvas,shader, name, false);
	}
	
	/**
	 * When build is true, the subclass's build runs only after the shader, material and effects
	 * list are in place.
	 */
	public EGL_Shape(EGL_Display canvas,EGL_Shader shader, String name,boolean build) {
		super(name);
		display = canvas;
		if(shader != null){
			this.Shader = shader;
		}
		else{
			Shader = EGL_ShaderManager.getDefaultShader(canvas);
			// One 8x8 white texture per display (each has its own GL context), created lazily, is
			// shared by the shapes that use the default shader, so ColorTex always has a texture bound.
			if(white_texture==null || white_texture.display!=canvas) white_texture = EGL_TextureLoader.generateColorTexture(canvas, 8, 8, Color.white);
			Shader.addUniform(new EGL_Shader_Uniform_Texture2D("ColorTex", white_texture));
		}
		// A default grey material is set here, so MATERIAL and the six uniforms exist before any
		// render.
		setMaterial(new EGL_Material());	
		effects = new Vector<EGL_RenderEffect>();
		if(build) build();
	}

	public EGL_Shape setMaterial(EGL_Material mat){
		// A null shader or material stops the whole JVM with exit status 0, from another thread (this
		// one may be painting, holding the AWT lock that the shutdown waits for).
		if(this.Shader == null || mat == null){System.err.println("Added material without shader...");new Thread(){public void run(){System.exit(0);}}.start();}
		else{
			MATERIAL = mat;
			// AMBIENT stands for all six uniforms, since they are created together.
			if(AMBIENT == null){//S'il n'existe pas encore de materiel
				Shader.addUniform(AMBIENT = new EGL_Shader_Uniform_Vec4("obj_Ambient",mat.ambient.x,mat.ambient.y,mat.ambient.z,mat.ambient.w));
				Shader.addUniform(DIFFUSE = new EGL_Shader_Uniform_Vec4("obj_Diffuse",mat.diffuse.x,mat.diffuse.y,mat.diffuse.z,mat.diffuse.w));
				Shader.addUniform(BACK_DIFFUSE = new EGL_Shader_Uniform_Vec4("obj_Back_Diffuse",mat.back_diffuse.x,mat.back_diffuse.y,mat.back_diffuse.z,mat.back_diffuse.w));
				Shader.addUniform(SPECULAR = new EGL_Shader_Uniform_Vec4("obj_Specular",mat.specular.x,mat.specular.y,mat.specular.z,mat.specular.w));
				Shader.addUniform(EMISSION = new EGL_Shader_Uniform_Vec4("obj_Emission",mat.emission.x,mat.emission.y,mat.emission.z,mat.emission.w));
				Shader.addUniform(SHININESS = new EGL_Shader_Uniform_Float("obj_Shininess", mat.shininess));
			}else{
				AMBIENT.setValue(mat.ambient.x, mat.ambient.y, mat.ambient.z, mat.ambient.w);
				DIFFUSE.setValue(mat.diffuse.x, mat.diffuse.y, mat.diffuse.z, mat.diffuse.w);
				BACK_DIFFUSE.setValue(mat.back_diffuse.x, mat.back_diffuse.y, mat.back_diffuse.z, mat.back_diffuse.w);
				SPECULAR.setValue(mat.specular.x, mat.specular.y, mat.specular.z, mat.specular.w);
				EMISSION.setValue(mat.emission.x, mat.emission.y, mat.emission.z, mat.emission.w);
				SHININESS.setValue(mat.shininess);
			}
		}
		return this;
	}
	

	public EGL_Shader getShader(){
		return Shader;
	}
	
	/**
	 * Effects begin in list order, then the material's current values are copied into the
	 * uniforms, picking up any change made to the material since setMaterial.
	 */
	public void beforeRender(){
		for(int i=0;i<effects.size();i++)effects.get(i).beginEffect();
		if(MATERIAL != null){//On envoie le materiel au shader, s'il y en a un
			AMBIENT.setValue(MATERIAL.ambient.x, MATERIAL.ambient.y, MATERIAL.ambient.z, MATERIAL.ambient.w);
			DIFFUSE.setValue(MATERIAL.diffuse.x, MATERIAL.diffuse.y, MATERIAL.diffuse.z, MATERIAL.diffuse.w);
			BACK_DIFFUSE.setValue(MATERIAL.back_diffuse.x, MATERIAL.back_diffuse.y, MATERIAL.back_diffuse.z, MATERIAL.back_diffuse.w);
			SPECULAR.setValue(MATERIAL.specular.x, MATERIAL.specular.y, MATERIAL.specular.z, MATERIAL.specular.w);
			EMISSION.setValue(MATERIAL.emission.x, MATERIAL.emission.y, MATERIAL.emission.z, MATERIAL.emission.w);
			SHININESS.setValue(MATERIAL.shininess);
		}
	}
	
	/**
	 * Ends effects in the same order they were begun, not in reverse.
	 */
	public void afterRender(){
		for(int i=0;i<effects.size();i++)effects.get(i).endEffect();
	}	
	
	public EGL_Shape addEffect(EGL_RenderEffect ef){
		// Texture-mode effects are dropped with a warning and never enter the effects list.
		if(ef instanceof EGL_RE_TextureMode){//Gestion de l'accès au modes de textures d'une texture, obsolète en OpenGL 3.2 et supérieur
			System.err.println("WARNING :  Texture modes are obsolete in OpenGL 3.2 : Instruction IGNORED !");
			EGL_Log.Log("WARNING :  Texture modes are obsolete in OpenGL 3.2 : Instruction IGNORED !");
			return this;
		}
		// With a shader present, a texture effect becomes the ColorTex uniform instead of a list
		// entry, so it gets no beginEffect or endEffect calls.
		if(ef instanceof EGL_RE_Texture  && getShader() != null){ //Si on utilise un shader on envoi directement la texture au shader via les uniformes
				getShader().addUniform(new EGL_Shader_Uniform_Texture2D("ColorTex", ((EGL_RE_Texture)ef).getTexture()));
				return this;
		}
		effects.add(ef);
		return this;
	}
	
	public EGL_Shape setTexture(EGL_Texture tx){
		// Only the default shader gets the texture as the ColorTex uniform; any other shader
		// receives it as an ordinary texture effect run around each render.
		if(EGL_ShaderManager.isDefaultShader(getShader())) getShader().addUniform(new EGL_Shader_Uniform_Texture2D("ColorTex", tx));
		else effects.add(new EGL_RE_Texture(tx));
		return this;
	}
	
	public EGL_Shape setNormapMap(EGL_Texture tx){
		// With a non-default shader the normal map is added exactly like setTexture's colour
		// texture, as a plain texture effect.
		if(EGL_ShaderManager.isDefaultShader(getShader())) getShader().addUniform(new EGL_Shader_Uniform_Texture2D("NormalMapTex", tx));
		else effects.add(new EGL_RE_Texture(tx));
		return this;
	}
	
	public void build(EGL_Shader shader){
		build();
	}
	
		boolean pickable = false;
	  public int pickingID = 0;
	  public EGL_VBO vbo; //VBO de la forme
	  
	  public EGL_Shape setPickable(boolean pick){
		  this.pickable = pick;
		  return this;
	  }
	  public void setPickingID(int id){
		  // Assigning an ID turns picking on; pickingID starts at 0 until set.
		  this.pickable = true; 
		  this.pickingID = id;
	  }
	  public boolean isPickable(){return pickable;}
	  public void doRender(){
				if(visible){
					if(scene != null){
						EGL_StaticMatrix.pushMatrix();
						applyTransformation();
						// Drawing rule: in light-precompute mode only shadow casters draw, in
						// picking mode only pickable shapes draw, and in normal mode every visible
						// shape draws. Children are still rendered when this shape is skipped.
						if((scene.canvasInUse.isLightPrecomputeMode() && castShadow == true)||(scene.canvasInUse.isPickingMode() && pickable == true) || (!scene.canvasInUse.isPickingMode() && !scene.canvasInUse.isLightPrecomputeMode())){
							beforeRender();						
							if(scene.canvasInUse.isPickingMode()){
								// The picking shader's ID uniform is assumed to be an integer
								// uniform; if the shader has none, the shape draws without an ID.
								EGL_Shader_Uniform ID_att = scene.canvasInUse.getCurrentPickingShader().getUniform("ID");
								if(ID_att != null) ((EGL_Shader_Uniform_Integer)ID_att).setValue(pickingID);							
							}
							renderShape();
							afterRender();
						}
						// Children render inside this shape's push/pop, so they inherit its
						// transform.
						renderChildren();
						EGL_StaticMatrix.popMatrix();
					}else System.err.println("Tried to render a shape without scene ! ("+this.name+")");
				}
	  }
	  
  @Override
  public void free() {
	  // Frees in order: subclass buffers, each effect, the shader, then the container's own
	  // cleanup.
	  freeMemory();
	  for(int i=0;i<effects.size();i++) effects.get(i).free();
	  if(this.Shader!= null) Shader.free();
	  super.free();
  }
  
  
  public Point3d getShapeCenter(){
	  // Without a VBO the centre is the origin (0,0,0).
	  if(vbo != null)return vbo.getObjectCenter();
	  else return new Point3d();
  }
  
  public EGL_Material getMaterial(){
	  return MATERIAL;
  }
  
  public boolean castShadows(){
	  return castShadow;
  }
  
  public void setCastShadows(boolean cast){
	  castShadow = cast;
  }
  
  
}
