package org.brilador.textureManager;

import java.nio.IntBuffer;

import org.brilador.libs.EGL_Display;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/**
 * Cette classe permet de créer une texture, utilisée par un objet ou un décor. Une texture est un objet OpenGL identifié par son ID, et par sa cible.
 * Les cibles sont de manière générale GL12.GL_TEXTURE_3D ( texture 3 dimensions ) et GL11.GL_TEXTURE_2D ( texture 2 dimensions : la plus utilisée ).
 *  
 * 
 */

public class EGL_Texture {
	/**
	 * Filter values accepted by setInterpolationMode.
	 */
	public static final int INTERPOLATION_NONE=GL11.GL_NEAREST;
	public static final int INTERPOLATION_LINEAR=GL11.GL_LINEAR;
	
	public EGL_Display display;
	//identifiant de la texture : sa cible
    protected int target;
   //identifiant de la texture : sa clé ou id
    public int textureID;
    //format des données de la texture
    public int dataFormat = GL11.GL_RGBA;
    public int height;
    public int width;
    private int texWidth;
	private int texHeight;
	/**
	 * Image size divided by texture size. For example, a 300-pixel image in a 512 texture gives
	 * 0.5859. Each ratio stays 0 until both of its sizes are set.
	 */
	private float widthRatio;
	private float heightRatio;
	private boolean freed = false;
	
	public boolean wasReleased() {
		return freed;
	}
    
    
   /**
    * Constructeur invisible. Permet de créer des textures librement.
    */
    protected EGL_Texture()
    {
    	
    }
    
    /**
     * Constructeur utile pour la création de clone de texture à partir d'un identifiant de texture
     *
     * @param textureID numéro de la texture 
     * 
     */
    public EGL_Texture(EGL_Display dis,int target, int textureID)
    {
    	this.display = dis;
        this.target = target;
        this.textureID = textureID;
    }
 
    /**
     * Active la texture. Cela revient à l'affecter à la cible de son target.
     */
    public void bind(){
	    	// Always selects texture unit 0 before binding. Subclasses that override bind skip
	    	// this step and use whichever unit is active.
	    	GL13.glActiveTexture(GL13.GL_TEXTURE0);
	    	GL11.glEnable( target);
	    	GL11.glBindTexture(target, textureID);
    }
    
    public void update() {
    }

    /**
     * Désactive la texture.
     */
    public void unbind() {
    		GL11.glDisable( target);
    }

	public int getTextureID() {
		return textureID;
	}
	public int getTarget() {
		return target;
	}
	public int getDataFormat() {
		return dataFormat;
	}
	/**
	 * Fixe la hauteur de l'image contenue dans la texture.
	 *   
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
		// Recomputes the ratio, so the image size and the texture size can be set in either order.
		setHeight();
	}
	/**
	 * Fixe la largeur de l'image contenue dans la texture.
	 *   
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
		setWidth();
	}
	/**
	 * Indique la hauteur de l'image contenue dans la texture. Permet de déterminer des dimensions
	 * plus petites que celles de la texture, pour éviter le redimensionnement.
	 *  
	 * @return la hauteur de la texture
	 */
	public int getImageHeight() {
		return height;
	}
	/**
	 * Indique la largeur de l'image contenue dans la texture. Permet de déterminer des dimensions
	 * plus petites que celles de la texture, pour éviter le redimensionnement.
	 * 
	 * @return la largeur de la texture
	 */
	public int getImageWidth() {
		return width;
	}
	public float getHeightRatio() {
		return heightRatio;
	}
	public float getWidthRatio() {
		return widthRatio;
	}
	public void setTextureHeight(int texHeight) {
		this.texHeight = texHeight;
		setHeight();
	}
	public void setTextureWidth(int texWidth) {
		this.texWidth = texWidth;
		setWidth();
	}

	private void setHeight() {
		// When the texture height is 0, the previous ratio is kept, which avoids dividing by zero.
		if (texHeight != 0) {
			heightRatio = ((float)height)/texHeight;
		}
	}

	private void setWidth() {
		if (texWidth != 0) {
			widthRatio = ((float)width)/texWidth;
		}
	}

	/**
	 * A single buffer shared by every instance. free rewinds it so the ID is always written at
	 * index 0, and again so glDeleteTextures reads it.
	 */
	private static IntBuffer tmp = BufferUtils.createIntBuffer(1);
    public void free() {
    	tmp.rewind(); tmp.put(textureID); tmp.rewind();
    	GL11.glDeleteTextures( tmp);
    	freed = true;
    }
    
	public void setFormat(int format) {
		this.dataFormat = format;
	}
	public void setTarget(int target) {
		this.target = target;
	}
	public void setTextureID(int textureID) {
		this.textureID = textureID;
	}
	
	public EGL_Texture setInterpolationMode(int mode){
		// Binds first because glTexParameteri changes the bound texture. This texture stays bound
		// afterwards, and the method returns this so calls can be chained.
		GL11.glBindTexture(target,textureID);
		GL11.glTexParameteri(target,GL11.GL_TEXTURE_MIN_FILTER,mode);
		GL11.glTexParameteri(target,GL11.GL_TEXTURE_MAG_FILTER,mode);
		return this;
	}
    
	
}
