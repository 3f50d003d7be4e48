/*
 * Turns off depth testing, depth writes, or both, in beginEffect and turns them back on in
 * endEffect; each flag left true leaves its state untouched.
 */
package org.brilador.render_effects;

import org.lwjgl.opengl.GL11;

public class EGL_RE_DepthTest implements EGL_RenderEffect {
	/**
	 * Shared instance that turns off both depth testing and depth writes until endEffect.
	 */
	public static final EGL_RenderEffect NO_DEPTH_TEST = new EGL_RE_DepthTest(false, false);
	boolean depthBuffer,internal;
	float coef;

	@Override
	public void free() {
	}
	
	public EGL_RE_DepthTest(boolean depthTest) {
		this(depthTest,true);
	}
	
	public EGL_RE_DepthTest(boolean depthTest,boolean internalDepthTest) {
		depthBuffer = depthTest;
		internal = internalDepthTest;
	}

	@Override
	public void beginEffect() {
		if(!depthBuffer)
			GL11.glDisable( GL11.GL_DEPTH_TEST );
		if(!internal)
			GL11.glDepthMask(false);
	}

	@Override
	public void endEffect() {
		if(!depthBuffer)
			GL11.glEnable( GL11.GL_DEPTH_TEST );
		if(!internal)
			GL11.glDepthMask(true);
	}

}
