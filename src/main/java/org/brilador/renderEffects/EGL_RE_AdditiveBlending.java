/*
 * Switches to additive blending between beginEffect and endEffect, optionally turning off depth
 * testing or depth writes for that span; endEffect resets standard alpha blending.
 */
package org.brilador.renderEffects;

import org.lwjgl.opengl.GL11;

public class EGL_RE_AdditiveBlending implements EGL_RenderEffect {
	boolean depthBuffer,internal;
	float coef;

	@Override
	public void free() {
	}
	
	public EGL_RE_AdditiveBlending(boolean depthTest) {
		this(depthTest,true);
	}
	
	public EGL_RE_AdditiveBlending(boolean depthTest,boolean internalDepthTest) {
		depthBuffer = depthTest;
		internal = internalDepthTest;
	}

	@Override
	public void beginEffect() {
		// Result is dst + src*alpha, e.g. 0.4 + 0.5*0.5 = 0.65; takes effect only while GL_BLEND
		// is enabled, which this class never turns on.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE); 
		if(!depthBuffer)
			GL11.glDisable( GL11.GL_DEPTH_TEST );
		if(!internal)
			GL11.glDepthMask(false);
	}

	@Override
	public void endEffect() {
		GL11.glBlendFunc (GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		if(!depthBuffer)
			GL11.glEnable( GL11.GL_DEPTH_TEST );
		if(!internal)
			GL11.glDepthMask(true);
	}

}
