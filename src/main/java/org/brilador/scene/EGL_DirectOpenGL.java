package org.brilador.scene;

import org.brilador.matrix.EGL_StaticMatrix;

/**
 * Class to do direct OpenGL programing. EGL hides lot of gl calls. If you want
 * to do your own "vertices drawing" thing, you can create a class inherited
 * from this one and add it to the rendering pipe.
 * 
 * 
 */
public abstract class EGL_DirectOpenGL extends EGL_Container {
	public EGL_DirectOpenGL(String name) {
		super(name);
	}

	public void doRender() {
		if (visible) {
			EGL_StaticMatrix.pushMatrix();
			applyTransformation();
			// Manual drawing runs after this item's transformation and before the children, inside
			// the same push/pop.
			doManualRender();
			renderChildren();
			EGL_StaticMatrix.popMatrix();
		}
	}

	public abstract void doManualRender();
}
