package org.brilador.textureManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.IntBuffer;

import org.brilador.libs.EGL_BufferManager;
import org.lwjgl.opengl.GL11;

/**
 *  La classe EGL_ChangeableTexture permet de définir une texture dont l'image peut changer en cours de jeu. L'image de la texture est
 *  dans ce cas un objet BufferedImage.<BR><BR>
 *
 *  L'image se dessine sur la texture via la méthode updateImage(). Cette méthode change l'image de la texture dans une version 
 *  ultérieure de la texture, mais la mise à jour effective n'est effectuée que lorque le moteur juge utile de mettre à jour la texture. 
 *
 */
public class EGL_ChangeableTexture extends EGL_Texture implements EGL_UpdatingTexture{
	/** largeur de la texture*/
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
	public	EGL_ChangeableTexture( int maxW, int maxH)
	{
		IntBuffer tmp = EGL_BufferManager.allocateIntBuffer( 1);
		GL11.glGenTextures( tmp);
		textureID = tmp.get( 0);
		target = GL11.GL_TEXTURE_2D;
		// Each size starts at 2 and doubles until it reaches the requested size, so 300x100
		// becomes 512x128 and 1x1 becomes 2x2.
		MaxW=2; MaxH=2;
		while ( MaxW<maxW) MaxW*=2;
		while ( MaxH<maxH) MaxH*=2;
		LastImage = new BufferedImage( MaxW, MaxH, BufferedImage.TYPE_INT_ARGB);
		Graphics g = LastImage.getGraphics();
		g.setColor(Color.black);
		// The whole buffer starts opaque black, so any area that updateImage never draws on stays
		// black.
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
		// Images are aligned to the bottom edge: a 100-pixel-high image on a 128-high texture is
		// drawn at y=28. Pixels outside the buffer are clipped, and earlier content not covered by
		// b remains.
		g.drawImage(b,0,MaxH-b.getHeight(),null);
		// Only marks the image as changed. The GL upload happens at the next bind or update.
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
		// Uploads at most once per change, however many times bind is called.
		if(updated)
		{
			EGL_TextureLoader.loadImageInTexture( LastImage, this, true, MaxW, MaxH);
			updated=false;
		}
	}

	@Override
	public void free() { super.free(); }
}
