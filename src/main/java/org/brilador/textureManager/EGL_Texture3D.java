package org.brilador.textureManager;

import java.nio.ByteBuffer;

import org.brilador.libs.EGL_Display;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * La classe EGL_Texture3D permet d'implanter des textures à 3 dimensions. Une telle texture est en général créé à partir d'un tableau d'entiers
 * à trois dimensions.
 */
public class EGL_Texture3D extends EGL_Texture {

	int depth;

	/**
     * Constructeur.
     *
     * @param target cible de la texture
     * @param textureID numéro de la texture
     */
	public EGL_Texture3D(EGL_Display dis,int target, int textureID) {
		super(dis,target, textureID);
	}

	public void setDepth(int d) {
		depth = d;
	}

	public int getDepth() {
		return depth;
	}

	/**
	 * Méthode utilisée pour remplir la texture à partir d'une image convertie au format <i>ByteBuffer</i>.<BR><BR>
	 * 
 	 * @param image sour forme de tableau à trois dimensions.
	 * @param w largeur de la texture.
	 * @param h hauteur de la texture.
	 * @param d profondeur de la texture.
	 */
	public void maj(int[][][] image, int w, int h, int d){

		// This local variable hides the target field, so the upload always goes to GL_TEXTURE_3D
		// whatever this object's target is.
		int target=GL12.GL_TEXTURE_3D;
		int minFilter = GL11.GL_LINEAR;
		int magFilter = GL11.GL_LINEAR;

		GL11.glBindTexture(target, textureID);
		
		setWidth(w); setHeight(h); setDepth(d);
		
		if(target == GL12.GL_TEXTURE_3D){
			GL11.glTexParameteri(target,GL11.GL_TEXTURE_MIN_FILTER,minFilter);
			GL11.glTexParameteri(target,GL11.GL_TEXTURE_MAG_FILTER,magFilter);
			
		}
		// The buffer holds w*h*d*4 bytes, for example 16x16x16 gives 16384 bytes.
		ByteBuffer textureBuffer = convertColorTabToByteArray(image,w,h,d);
		
		GL12.glTexImage3D(target, 0, GL11.GL_RGBA, w, h, d, 0,	GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, textureBuffer);	
	}

	/**
	 * Permet de passer d'un format de texture classique i.e. tableau d'entiers à 3 dimensions à un bytebuffer.
	 * 
	 * @param image sous forme de tableau à trois dimensions
	 * @param w largeur du tableau
	 * @param h hauteur du tableau
	 * @param d profondeur du tableau
	 * @return textureBuffer tableau sous forme d'un bytebuffer.
	 */
	private ByteBuffer convertColorTabToByteArray(int[][][] image, int w, int h, int d) {
		// conversion en image compatible opengl
		ByteBuffer res = BufferUtils.createByteBuffer(w*h*d*4);

		//grille des pixel : x varie le plus vite, puis y, puis z (ordre de GL)
		for(int k=0;k<d;k++){
			for(int j=0;j<h;j++){
				for(int i=0;i<w;i++){
					// Each int is packed ARGB and is written out in RGBA byte order. For example,
					// 0x80FF0000 becomes the bytes FF 00 00 80.
					long color = image[i][j][k];
					//passage a une couleur RGB sans csontrainte
					long A = (color >>> 24);
					long R = (color >>>16) & 0xFF;
					long G = (color >>>8) & 0xFF;
					long B = (color >>> 0) & 0xFF;

					res.put((byte)( R &  0xFF));
					res.put((byte)( G &  0xFF));
					res.put((byte)( B &  0xFF));
					res.put((byte)( A &  0xFF));

				}
			}
		}		
		// Rewinds to position 0 so that glTexImage3D reads from the first byte.
		res.rewind();
		return res;
	}

}
