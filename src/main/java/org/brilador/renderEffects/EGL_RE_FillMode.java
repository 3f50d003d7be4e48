/*
 * Draws both polygon faces as points, lines or filled areas between beginEffect and endEffect,
 * using three shared instances since the constructor is private.
 */
package org.brilador.renderEffects;

import org.lwjgl.opengl.GL11;

public class EGL_RE_FillMode implements EGL_RenderEffect {

	public static EGL_RE_FillMode POINT_MODE = new EGL_RE_FillMode(GL11.GL_POINT);
	public static EGL_RE_FillMode LINE_MODE = new EGL_RE_FillMode(GL11.GL_LINE);
	public static EGL_RE_FillMode FILL_MODE = new EGL_RE_FillMode(GL11.GL_FILL);

	@Override
	public void free() {
	}
	
	private EGL_RE_FillMode(int mode) {
		fillMode = mode;
	}
	
	int fillMode = 0;
	@Override
	public void beginEffect() {
		GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, fillMode);
	}

	/**
	 * Resets to GL_FILL, not to whatever mode was active before beginEffect.
	 */
	@Override
	public void endEffect() {
		// Back to normal
		GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_FILL);
	}

}
