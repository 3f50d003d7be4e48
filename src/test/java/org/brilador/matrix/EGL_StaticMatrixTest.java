/*
 * Checks the static matrix stack of EGL_StaticMatrix against the numbers the matching OpenGL calls
 * produce: multiply order, push and pop, frustum, window projection and inverse. The stack is
 * shared static state, so each test starts with resetStack.
 */
package org.brilador.matrix;

import static org.junit.Assert.*;

import javax.vecmath.Point2d;

import org.junit.Test;

public class EGL_StaticMatrixTest {

	// Column-major, as glMultMatrix takes them.
	static float[] translation(float x, float y, float z) {
		// The translation is in elements 12 to 14.
		return new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, x, y, z, 1 };
	}

	@Test
	public void stackAndProjectionGiveTheGlNumbers() {
		EGL_StaticMatrix.resetStack();
		EGL_StaticMatrix.loadIdentity();
		EGL_StaticMatrix.multMatrix(translation(1, 2, 3));
		EGL_StaticMatrix.pushMatrix();
		// glScalef(2,2,2) after the translation: the point is scaled first.
		EGL_StaticMatrix.multMatrix(new float[] { 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 1 });
		float[] p = EGL_StaticMatrix.getCurrentModelViewMatrix(new float[16]);
		assertArrayEquals(new float[] { 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 0, 1, 2, 3, 1 }, p, 0);
		EGL_StaticMatrix.popMatrix();
		assertArrayEquals(translation(1, 2, 3), EGL_StaticMatrix.getCurrentModelViewMatrix(new float[16]), 0);
		// One push and one pop leave the stack pointer at 0.
		assertEquals(0, EGL_StaticMatrix.getStackPointer());

		// glFrustum(-1, 1, -1, 1, 1, 10)
		EGL_StaticMatrix.setFrustumMatrix(-1, 1, -1, 1, 1, 10);
		// For glFrustum(-1, 1, -1, 1, 1, 10), 2n/(r-l) = 1, -(f+n)/(f-n) = -11/9 and -2fn/(f-n) =
		// -20/9.
		float[] frustum = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, -11f / 9, -1, 0, 0, -20f / 9, 0 };
		float[] mvp = EGL_StaticMatrix.getCurrentModelViewProjectionMatrix(new float[16]);
		assertArrayEquals(EGL_MatrixUtils.multiply(translation(1, 2, 3), frustum, new float[16]), mvp, 1e-6f);

		// gluProject((0,-1,-5), viewport 0 0 800 600): eye (1,1,-2), clip w 2, NDC (0.5,0.5).
		Point2d win = EGL_StaticMatrix.project(0, -1, -5, 800, 600, new Point2d());
		// Worked case: the translation gives eye (1, 1, -2), the frustum gives clip (1, 1, w 2),
		// and NDC is (0.5, 0.5). That maps to x = 0.75 × 800 = 600 and y = 0.75 × 600 = 450.
		assertEquals(600, win.x, 1e-3);
		assertEquals(450, win.y, 1e-3);

		// gluPerspective(90, 1, 1, 10) is that same frustum.
		float[] persp = EGL_MatrixUtils.createPerspectiveMatrix(90, 1, 1, 10, new float[16]);
		// A 90-degree field of view gives cot 45° = 1, which equals the frustum above.
		assertArrayEquals(frustum, persp, 1e-6f);

		EGL_StaticMatrix.loadMatrix(frustum);
		assertArrayEquals(frustum, EGL_StaticMatrix.getCurrentModelViewMatrix(new float[16]), 0);
		float[] inv = EGL_StaticMatrix.getCurrentModelViewInverseMatrix(new float[16]);
		float[] id = EGL_MatrixUtils.multiply(inv, frustum, new float[16]);
		// The inverse times the loaded matrix must give the identity.
		assertArrayEquals(EGL_MatrixUtils.identityMatrix(new float[16]), id, 1e-5f);
		EGL_StaticMatrix.resetStack();
	}

	@Test(expected = RuntimeException.class)
	public void popOnEmptyStackThrows() {
		EGL_StaticMatrix.resetStack();
		// Popping an empty stack must throw, and not wrap or return garbage.
		EGL_StaticMatrix.popMatrix();
	}
}
