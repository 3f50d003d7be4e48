/*
 * Enables 2D texturing and binds the wrapped texture in beginEffect, disables texturing in
 * endEffect, and frees the texture through free, so the effect owns it.
 */
package org.brilador.renderEffects;

import org.brilador.textureManager.EGL_Texture;
import org.lwjgl.opengl.GL11;

public class EGL_RE_Texture implements EGL_RenderEffect {
	EGL_Texture texture;
	@Override
	public void free() {
		texture.free();
	}

	@Override
	public void beginEffect() {
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
	}

	@Override
	public void endEffect() {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
	}
	
	public EGL_RE_Texture(EGL_Texture text) {
		texture = text;
	}
	
	public EGL_Texture getTexture() {
		return texture;
	}

}
