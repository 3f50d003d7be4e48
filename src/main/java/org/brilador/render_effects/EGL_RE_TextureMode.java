/*
 * Offers four shared instances, one per GL texture environment constant, reachable only through
 * these fields because the constructor is private.
 */
package org.brilador.render_effects;

import org.lwjgl.opengl.GL11;

public class EGL_RE_TextureMode implements EGL_RenderEffect {

	public static final EGL_RE_TextureMode TEXTMODE_DECAL = new EGL_RE_TextureMode(GL11.GL_DECAL);
	public static final EGL_RE_TextureMode TEXTMODE_MODULATE = new EGL_RE_TextureMode(GL11.GL_MODULATE);
	public static final EGL_RE_TextureMode TEXTMODE_BLEND = new EGL_RE_TextureMode(GL11.GL_BLEND);
	public static final EGL_RE_TextureMode TEXTMODE_REPLACE = new EGL_RE_TextureMode(GL11.GL_REPLACE);

	@Override
	public void free() {
	}
	
	/**
	 * Overwritten by the constructor, so the GL_MODULATE initialiser never survives construction.
	 */
	int mode = GL11.GL_MODULATE;
	
	private EGL_RE_TextureMode(int textureMode) {
		mode = textureMode;
	}

	@Override
	public void beginEffect() {
	}

	@Override
	public void endEffect() {
	}

}
