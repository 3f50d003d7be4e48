package org.brilador.textureManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.brilador.libs.EGL_BufferManager;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;

/** 
 *  La classe EGL_ChangeableTextureRect permet de définir une texture de dimensions variables
 *  dont l'image peut changer en cours de jeu. L'image de la texture est dans ce cas un objet <code>BufferedImage</code>.<BR><BR>
 *
 *  L'image se dessine sur la texture via la méthode {@link #updateImage(BufferedImage)}. 
 *  Cette méthode change l'image de la texture dans une version
 *  ultérieure de la texture, mais la mise à jour effective n'est effectuée que lorque le moteur juge utile de mettre à jour la texture. 
 *
 */
public class EGL_ChangeableTextureRect extends EGL_Texture implements EGL_UpdatingTexture{
	/** largeur de la texture */
	public int MaxW;
	/** hauteur de la texture */
	public int MaxH;
	BufferedImage LastImage;
	/**
	 * Création d'une texture dont l'image pourra être modifiée en cours de jeu.<BR><BR>
	 * 
	 * @param maxW largeur de la texture
	 * @param maxH hauteur de la texture
	 */
	public	EGL_ChangeableTextureRect( int maxW, int maxH)
	{
		// There is no rounding here: the rectangle target takes the requested size as it is.
		MaxW=maxW;
		MaxH=maxH;
        this.dataFormat = GL30.GL_RGBA32F;
        this.target =GL31.GL_TEXTURE_RECTANGLE;
		IntBuffer b = EGL_BufferManager.allocateIntBuffer(1);
		GL11.glGenTextures( b);
        this.textureID = b.get();
        // The texture must be bound first because glTexParameteri and glTexImage2D act on the
        // currently bound texture.
        GL11.glBindTexture(target, textureID);
 
    	GL11.glTexParameteri( target, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri( target, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(target, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(target, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
       
        // Reserves RGBA32F storage with no data. Its contents are undefined until the upload at
        // the end of the constructor.
        GL11.glTexImage2D(target, 0, dataFormat, maxW, maxH, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer)null);
        
        
		LastImage = new BufferedImage( MaxW, MaxH, BufferedImage.TYPE_INT_ARGB);
		Graphics g = LastImage.getGraphics();
		// Fills the whole buffer with opaque blue, so areas that updateImage never covers stay
		// blue.
		g.setColor(Color.blue);
		g.fillRect(0, 0, MaxW, MaxH);
		EGL_TextureLoader.loadImageInTexture( LastImage, this, true, MaxW, MaxH);
	}
	/**
	 * Méthode utilisée pour changer l'image de la texture.<BR><BR>
	 * 
	 * @param b image à appliquer sur la texture.
	 */
	public void updateImage( BufferedImage b)
	{
		Graphics g = LastImage.getGraphics();
		// Aligned to the bottom edge as in EGL_ChangeableTexture: y = MaxH - b.getHeight(), and
		// anything outside the buffer is clipped.
		g.drawImage(b,0,MaxH-b.getHeight(),null);
		updated = true;
		 
	}
	@Override
	/**
	 * binding de la texture.
	 */
	public void bind(){
		GL11.glEnable( target);
		GL11.glBindTexture(target, textureID);
		update();
	}
	 
	boolean updated = true;
	@Override
	/**
	 * Mise à jour de la texture.
	 */
	public void update() {
		if(updated){
			EGL_TextureLoader.loadImageInTexture( LastImage, this, true, MaxW, MaxH);
			updated=false;
			// Prints a line on every upload, so this runs once for each updateImage call that is
			// followed by a bind.
			System.out.println("Updated");
		}
	}
	@Override
	public void free() {
		super.free();
	}
}
