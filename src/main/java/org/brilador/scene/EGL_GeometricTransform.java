/*
 * Subclasses apply a transform and report its translation as a point.
 */
package org.brilador.scene;

import javax.vecmath.Point3d;

public abstract class EGL_GeometricTransform {
	public abstract void transform();
	public abstract Point3d getTranslation(); 
}
