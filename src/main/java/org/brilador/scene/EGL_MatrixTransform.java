package org.brilador.scene;

import javax.vecmath.Point3d;

import org.brilador.matrix.EGL_Matrix;
import org.brilador.matrix.EGL_StaticMatrix;

/**
 * Objet transformation basé sur une matrice arbitraire
 *
 */
public class EGL_MatrixTransform extends EGL_GeometricTransform {
	
	public EGL_MatrixTransform() {
		matrix = new EGL_Matrix();
	}

	EGL_Matrix matrix;
	
	public void transform(){
		// Multiplies the current top of the static stack by this matrix, so it must run after the
		// caller's pushMatrix.
		EGL_StaticMatrix.multMatrix(matrix);//on multiplie la pile avec notre matrice
	}

	/**
	 * Always returns the origin, whatever the matrix holds.
	 */
	public Point3d getTranslation() {
		return new Point3d();
	}
	
	/**
	 * Keeps the reference, so later edits to mat change this transform.
	 */
	public void setMatrix(EGL_Matrix mat){
		this.matrix = mat;
	}
}
