/*
 * Checks EGL_Math's quaternion, matrix, Euler, vector, Bezier and collision helpers against
 * javax.vecmath results or hand-worked values. Two quaternion conventions are used:
 * createRotationQuaternion2 gives the scalar-first form that quaternionToMatrixArray and
 * quaternionToMatrixTable read. createRotationQuaternion gives the scalar-last form used with
 * Matrix3d, multiply, substract and slerp. A result built in one convention must be compared with
 * one built in the same convention.
 */
package org.brilador.libs;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;
import org.lwjgl.util.vector.Quaternion;

public class EGL_MathTest {

	/**
	 * Compares the fields in x, y, z, w order within 1e-5, so both quaternions must use the same
	 * convention.
	 */
	static void assertQuat(Quaternion exp, Quaternion q) {
		assertArrayEquals(new float[] { exp.x, exp.y, exp.z, exp.w }, new float[] { q.x, q.y, q.z, q.w }, 1e-5f);
	}

	@Test
	public void rotationMatrixAndItsInverseCancel() {
		// Scalar-first quaternion, the convention quaternionToMatrixTable reads.
		Quaternion q = EGL_Math.createRotationQuaternion2(1, 2, 3, 50, new Quaternion());
		float[] m = EGL_Math.quaternionToMatrixArray(q, new float[16]);
		float[] inv = EGL_Math.quaternionToInverseMatrixTable(q, new float[16]);
		float[] identity = EGL_Math.multiplyMatrices(m, inv, new float[16]);
		// In a flat 4 by 4 array, i % 5 == 0 picks the diagonal entries 0, 5, 10 and 15, which
		// must be 1; all other entries must be 0.
		for (int i = 0; i < 16; i++)
			assertEquals("entry " + i, i % 5 == 0 ? 1f : 0f, identity[i], 1e-5f);

		// With the position at the origin, the array and FloatBuffer forms must equal the table
		// form.
		assertArrayEquals(inv, EGL_Math.quaternionToInverseMatrixArray(q, new Point3d()), 1e-6f);
		FloatBuffer buf = FloatBuffer.allocate(16);
		EGL_Math.quaternionToInverseMatrix(q, new Point3d(), buf);
		assertArrayEquals(inv, buf.array(), 1e-6f);

		// A position lands in 12 to 14, the OpenGL translation, turned by the inverse rotation.
		Quaternion z90 = EGL_Math.createRotationQuaternion2(0, 0, 1, 90, new Quaternion());
		float[] moved = { 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1 };
		// Worked example: position (1, 0, 0) with 90 degrees about Z gives the translation (0, 1,
		// 0) in entries 12 to 14.
		assertArrayEquals(moved, EGL_Math.quaternionToInverseMatrixArray(z90, new Point3d(1, 0, 0)), 1e-6f);
		assertArrayEquals(moved, EGL_Math.quaternionToInverseMatrix(z90, new Point3d(1, 0, 0), FloatBuffer.allocate(16)).array(), 1e-6f);
	}

	@Test
	public void axisAngleQuaternionTurnsVectorAsThatRotation() {
		Matrix3d rot = new Matrix3d();
		rot.set(new AxisAngle4d(1, 2, 3, Math.toRadians(50)));
		Vector3d expected = new Vector3d(1, -2, 0.5);
		rot.transform(expected);

		Quaternion q = EGL_Math.createRotationQuaternion2(new Vector3d(1, 2, 3), 50, new Quaternion());
		Vector3d v = new Vector3d(1, -2, 0.5);
		// multiplyVectorMatrice changes v in place.
		EGL_Math.multiplyVectorMatrice(EGL_Math.quaternionToMatrixArray(q, new float[16]), v);
		assertTrue(v + " vs " + expected, v.epsilonEquals(expected, 1e-5));

		// Back from matrices: the column-major copy (scalar first) and the Matrix3d (scalar last).
		float[] colMajor = new float[16];
		EGL_Math.matrix3toMatrix(rot, FloatBuffer.allocate(16)).get(colMajor);
		// The float[] overload gives back the scalar-first q, while the Matrix3d overload below
		// gives the scalar-last qw.
		assertQuat(q, EGL_Math.matrixToQuaternion(colMajor, new Quaternion()));
		Quaternion qw = EGL_Math.createRotationQuaternion(1, 2, 3, 50, new Quaternion());
		assertQuat(qw, EGL_Math.matrixToQuaternion(rot, new Quaternion()));

		// Removing a rotation from a product gives the other factor back (scalar-last product).
		Quaternion d = EGL_Math.createRotationQuaternion(-1, 0.5, 2, 40, new Quaternion());
		// Removing qw from the product qw * d must leave d.
		assertQuat(d, EGL_Math.substract(EGL_Math.multiply(qw, d, new Quaternion()), qw, new Quaternion()));
	}

	@Test
	public void matrixToEulerKeepsPitchInZAtThePoles() {
		// 80 degrees takes the general branch, plus and minus 90 the two poles.
		for (double deg : new double[] { 80, 90, -90 }) {
			Matrix3f m = new Matrix3f();
			m.rotZ((float) Math.toRadians(deg));
			// A row-major copy of the same matrix, for the float[] overload.
			float[] rows = { m.m00, m.m01, m.m02, m.m10, m.m11, m.m12, m.m20, m.m21, m.m22 };
			// A pure Z rotation must come back as (0, 0, angle) from both overloads, including at
			// the poles.
			Vector3d expected = new Vector3d(0, 0, Math.toRadians(deg));
			Vector3d e = EGL_Math.matrixToEuler(m, new Vector3d());
			assertTrue(e + " at " + deg, e.epsilonEquals(expected, 1e-5));
			e = EGL_Math.matrixToEuler(rows, new Vector3d());
			assertTrue(e + " at " + deg, e.epsilonEquals(expected, 1e-5));
		}
	}

	@Test
	public void rotateVectorTurnsEachAxisAsVecmath() {
		// Applied x first, then y, then z.
		Matrix3d rx = new Matrix3d(), ry = new Matrix3d(), rz = new Matrix3d();
		rx.rotX(Math.toRadians(30));
		ry.rotY(Math.toRadians(50));
		rz.rotZ(Math.toRadians(70));
		Vector3d expected = new Vector3d(1, -2, 0.5);
		rx.transform(expected);
		ry.transform(expected);
		rz.transform(expected);
		Vector3d v = new Vector3d(1, -2, 0.5);
		// Angles are in degrees, applied to v in place, in the same x, y, z order as above.
		EGL_Math.rotateVectorDegree(v, 30, 50, 70);
		assertTrue(v + " vs " + expected, v.epsilonEquals(expected, 1e-5));
	}

	@Test
	public void eulerAnglesAndSlerp() {
		// The two eulerToQuaternion overloads take their arguments in different orders but must
		// give the same quaternion. The degree form's x must be toDegrees(0.3), about 17.19.
		Quaternion q = EGL_Math.eulerToQuaternion(new Quaternion(), 0.3, 0.2, 0.1);
		assertQuat(q, EGL_Math.eulerToQuaternion(new Vector3d(0.3, 0.2, 0.1), new Quaternion()));
		assertTrue(EGL_Math.quaternionToEulers(q, new Vector3d()).epsilonEquals(new Vector3d(0.3, 0.2, 0.1), 1e-5));
		Vector3d deg = EGL_Math.quaternionToEulerDegree(q, new Vector3d());
		assertEquals(Math.toDegrees(0.3), deg.x, 1e-4);

		Quaternion a = EGL_Math.createRotationQuaternion(0, 0, 1, 10, new Quaternion());
		Quaternion b = EGL_Math.createRotationQuaternion(0, 0, 1, 90, new Quaternion());
		// At t = 0.25 from 10 to 90 degrees the result is 10 + 0.25 * 80 = 30 degrees.
		assertQuat(EGL_Math.createRotationQuaternion(0, 0, 1, 30, new Quaternion()),
				EGL_Math.slerpInterpolation(a, b, 0.25, new Quaternion()));
		// -b is the same rotation: the shorter arc is taken.
		Quaternion minusB = new Quaternion(-b.x, -b.y, -b.z, -b.w);
		assertQuat(EGL_Math.createRotationQuaternion(0, 0, 1, 30, new Quaternion()),
				EGL_Math.slerpInterpolation(a, minusB, 0.25, new Quaternion()));
	}

	@Test
	public void vectorsCurvesAndSegmentAgainstSphere() {
		Vector3d c = EGL_Math.cross(new Vector3d(1, 0, 0), new Vector3d(0, 1, 0), new Vector3d());
		assertEquals(new Vector3d(0, 0, 1), c);
		// 1*4 + 2*5 + 3*6 = 32; below, (3, 4, 12) has length 13 and must normalise to length 1.
		assertEquals(32.0, EGL_Math.dot(new Vector3d(1, 2, 3), new Vector3d(4, 5, 6)), 0);
		assertEquals(1.0, EGL_Math.norme(EGL_Math.normalize(new Vector3d(3, 4, 12))), 1e-6);

		// At t = 0.5 the weights are 1/8, 3/8, 3/8 and 1/8: x = 3/8 + 1/8 = 0.5 and y = 3/8*3 +
		// 3/8*3 = 2.25.
		Point2d mid = EGL_Math.bezier4v(new Point2d(0, 0), new Point2d(0, 3), new Point2d(1, 3), new Point2d(1, 0), 0.5);
		assertEquals(new Point2d(0.5, 2.25), mid);
		// At t = 0 the derivative is 3 * (P1 - P0) = (0, 9).
		assertEquals(new Point2d(0, 9), EGL_Math.bezier4Primev(new Point2d(0, 0), new Point2d(0, 3), new Point2d(1, 3), new Point2d(1, 0), 0));

		// Standard output is captured, so the test can check that segmentCollidesSphere prints
		// nothing; it is restored in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console));
		try {
			Point3d a = new Point3d(0, 0, 0), b = new Point3d(10, 0, 0);
			// The centre is 0.5 from the segment, inside radius 1.
			assertTrue(EGL_Math.segmentCollidesSphere(a, b, new Point3d(5, 0.5, 0), 1));
			// The centre is past the end (10, 0, 0) at a distance of about 0.71, so it still hits.
			assertTrue(EGL_Math.segmentCollidesSphere(a, b, new Point3d(10.5, 0.5, 0), 1));
			// Misses at distance 2, and also 2 beyond the end below.
			assertFalse(EGL_Math.segmentCollidesSphere(a, b, new Point3d(5, 2, 0), 1));
			assertFalse(EGL_Math.segmentCollidesSphere(a, b, new Point3d(12, 0, 0), 1));
		} finally {
			System.setOut(out);
		}
		assertEquals("", console.toString());

		Vector<Float> values = new Vector<Float>();
		values.add(1.5f);
		values.add(-2f);
		// The buffer holds the values in insertion order, with 2 remaining.
		FloatBuffer fb = EGL_Math.toFloatArray(values);
		assertEquals(2, fb.remaining());
		assertEquals(1.5f, fb.get(0), 0);
		assertEquals(-2f, fb.get(1), 0);
	}
}
