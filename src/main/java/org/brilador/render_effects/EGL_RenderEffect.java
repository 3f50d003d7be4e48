/*
 * beginEffect sets GL state before drawing, endEffect restores it, free releases resources.
 */
package org.brilador.render_effects;

public interface EGL_RenderEffect {
	public void beginEffect();
	public void endEffect();
	public void free();
}
