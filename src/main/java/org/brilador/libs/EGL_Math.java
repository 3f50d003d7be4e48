/*
 * Static math helpers for 3D rendering: vector, segment and sphere geometry on javax.vecmath
 * types, 4x4 matrices kept as 16-float arrays, quaternion conversion and interpolation on LWJGL's
 * Quaternion, cubic Bézier evaluation and an equation entry point. Most methods write into a
 * caller-supplied target and return it. Many reuse static scratch fields instead of allocating, so
 * the class holds shared mutable state: calls must not overlap across threads, and a returned
 * scratch array such as tempsMat16 or res_mat is overwritten by the next call that fills it. The
 * matrix builders put rotation in indices 0-10 and translation in 12-14, and two inverse builders
 * compose the conjugate's rotation with a translation matrix through multiplyMatrices.
 */
package org.brilador.libs;

import java.nio.FloatBuffer;
import java.util.Vector;

import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Tuple2d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.lwjgl.util.vector.Quaternion;

/**
 * Collection de fonctions de maths.
 */

public class EGL_Math {
	/**
	 * Multiplying by this converts degrees to radians (pi/180 at float precision);
	 * rotateVectorDegree uses it.
	 */
	public static float Deg2Rad = 0.01745329251994f;
	/**
	 * Converts radians to degrees (180/pi), the reciprocal of Deg2Rad.
	 */
	public static float Rad2Deg = 57.2957795130823209f;

	/**
	 * Scratch points for segmentCollidesSphere: the projection of the sphere centre and the two
	 * segment ends pushed outward by the radius.
	 */
	static Point3d pProj = new Point3d();
	static Point3d pA = new Point3d();
	static Point3d pB = new Point3d();

	/**
	 * Scratch vectors for segmentCollidesSphere: from each extended end to the centre, and the
	 * segment direction scaled to the radius.
	 */
	static Vector3d vA = new Vector3d();
	static Vector3d vB = new Vector3d();
	static Vector3d vS = new Vector3d();

	/**
	 * Two-stage test: first whether the line through the segment passes within sphR of the centre,
	 * then whether the centre lies between the ends extended by sphR. Returns false as soon as the
	 * line misses.
	 */
	public static boolean segmentCollidesSphere(Point3d psga, Point3d psgb,
			Point3d sphC, float sphR) {
		// Closest point of the infinite line to the centre, written into pProj.
		projectPointOnLine(psga, psgb, sphC, pProj);
		// Squared distances avoid a square root; a line exactly touching counts, e.g. centre
		// (0,2,0), radius 2, line along x gives 4 <= 4. Equal segment ends already fail here,
		// because the projection then has NaN coordinates.
		if (pProj.distanceSquared(sphC) <= (sphR * sphR)) {
			// A ne pas oublier: la norme d'un produit scalaire de deux vecteurs
			// positive signifie de même sens !

			vectorize(psga, psgb, vS);
			vS.normalize();
			vS.scale(sphR);

			// Extending both ends by sphR lets a sphere whose centre lies just past an end still
			// count.
			pA.set(psga);
			pA.sub(vS);
			pB.set(psgb);
			pB.add(vS);

			vectorize(pA, sphC, vA);
			vectorize(pB, sphC, vB);

			// Opposite-pointing vectors mean the centre sits between the extended ends. Example:
			// ends extended to x=-3 and x=3, centre (1,1,0): vA=(4,1,0), vB=(-2,1,0), dot -8+1=-7,
			// so true.
			if (dot(vA, vB) < 0.0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Scratch for projectPointOnLine: the unit line direction and the vector from SA to SP.
	 */
	static Vector3d projU = new Vector3d();
	static Vector3d projV = new Vector3d();

	/**
	 * Orthogonal projection of SP onto the infinite line through SA and SB, so the result can lie
	 * outside the segment. Example: SA=(0,0,0), SB=(2,0,0), SP=(5,3,0) gives (5,0,0).
	 */
	public static Point3d projectPointOnLine(Point3d SA, Point3d SB,
			Point3d SP, Point3d res) {
		vectorize(SA, SB, projU);
		vectorize(SA, SP, projV);
		projU.normalize();
		// Scales the unit direction by the signed length of SP-SA along it, so a point behind SA
		// lands behind SA.
		projU.scale(EGL_Math.dot(projU, projV));
		res.set(SA);
		res.add(projU);
		return res;
	}

	/**
	 * @param v1
	 *            Vecteur 1
	 * @param v2
	 *            Vecteur 2
	 * @return Retourne le produit vectoriel de deux vecteurs
	 */
	public static Vector3d cross(Tuple3d v1, Tuple3d v2, Vector3d result) {
		// All three components are computed before set is called, so result may be the same object
		// as v1 or v2.
		result
				.set(v1.y * v2.z - v2.y * v1.z, v2.x * v1.z - v1.x * v2.z, v2.y
						* v1.x - v1.y * v2.x);
		return result;
	}

	static Vector3d resCross = new Vector3d();

	/**
	 * Computes v1 x v2 in double and narrows each component to float into slots 0-2 of target3f,
	 * which needs length of at least 3.
	 */
	public static float[] crossArray(Vector3d v1, Vector3d v2, float[] target3f) {
		cross(v1, v2, resCross);
		target3f[0] = (float) resCross.x;
		target3f[1] = (float) resCross.y;
		target3f[2] = (float) resCross.z;
		return target3f;
	}

	/**
	 * @param v1
	 *            Vector 1
	 * @param v2
	 *            Vector 2
	 * @return Cross Product of vectors
	 */
	public static Vector3f cross(Vector3f v1, Vector3f v2) {
		// Allocates a new vector on every call, unlike the double overload that fills a target.
		return new Vector3f(v1.y * v2.z - v1.z * v2.y, v1.z * v2.x - v1.x
				* v2.z, v1.x * v2.y - v1.y * v2.x);
	}

	/**
	 * @param v1
	 *            Vector 1
	 * @param v2
	 *            Vector 2
	 * @return Scalar Product of vectors
	 */
	public static double dot(Vector3d v1, Vector3d v2) {
		return v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;
	}

	public static double dot(Vector2d v1, Vector2d v2) {
		return v1.x * v2.x + v1.y * v2.y;
	}

	/**
	 * @param v
	 *            Vecteur 3 à normaliser
	 * @return Un nouveau vecteur normalisé
	 */
	public static Vector3d normalize(Vector3d v) {
		// The factor is computed in float, so the result has float precision although Vector3d
		// stores doubles. A zero vector gives an infinite factor and NaN components.
		float norm = 1.0f / (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z
				* v.z);
		return new Vector3d(v.x * norm, v.y * norm, v.z * norm);
	}

	/**
	 * @param v
	 *            Vecteur de taille 3 à normaliser
	 * @return Le tableau normalisé
	 */
	public static float[] normalize(float[] v) {
		// Scales the array in place and returns the same array; only indices 0-2 are read or
		// changed.
		float norm = 1.0f / (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2]
				* v[2]);
		v[0] *= norm;
		v[1] *= norm;
		v[2] *= norm;
		return v;
	}

	public static double norme(Vector3d v) {
		return Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
	}

	/**
	 * @param v
	 *            Vecteur 3 à normaliser
	 */
	public static void normalizev(Vector3d v) {
		// In-place counterpart of normalize(Vector3d), with the same float-precision factor.
		float norm = 1.0f / (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z
				* v.z);
		v.x *= norm;
		v.y *= norm;
		v.z *= norm;

	}

	/**
	 * @param v
	 *            Vecteur 4 à normaliser
	 */
	public static void normalizev(Point4d v) {
		// Normalizes over all four components as one 4-vector.
		float norm = 1.0f / (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z
				* v.z + v.w * v.w);
		v.x *= norm;
		v.y *= norm;
		v.z *= norm;
		v.w *= norm;

	}

	public static Vector3d vectorize(Tuple3d p1, Tuple3d p2) {
		return new Vector3d(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z);
	}

	/**
	 * Crée le vecteur 2D allant de p1 à p2
	 * 
	 * @param p1
	 *            Origine du vecteur en coordonnées cartésiennes x,y
	 * @param p2
	 *            Image du vecteur en coordonnées cartésiennes x,y
	 * @return Le nouveau vecteur
	 */
	public static Vector2d vectorize(Tuple2d p1, Tuple2d p2) {
		return new Vector2d(p2.x - p1.x, p2.y - p1.y);
	}

	/**
	 * Change l'image dans le vecteur resultat
	 * 
	 * @param p1
	 *            Origine du vecteur en coordonnées cartésiennes x,y,z
	 * @param p2
	 *            Image du vecteur en coordonnées cartésiennes x,y,z
	 * @param res
	 *            Vecteur résultant (donné en argument)
	 * @return Le vecteur modifié
	 */
	public static Vector3d vectorize(Tuple3d p1, Tuple3d p2, Vector3d res) {
		// Allocation-free form used by the collision and projection helpers; res receives p2 minus
		// p1.
		res.set(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z);
		return res;
	}

	/**
	 * @param p
	 * @param f
	 *            Facteur
	 */
	public static void multiply(Vector3d p, double f) {
		p.x *= f;
		p.y *= f;
		p.z *= f;
	}

	/**
	 * Treats the point as homogeneous (x,y,z,1), so translation terms apply. Element (i,j) is read
	 * from matrice[i*4+j] and multiplies a column vector; the resulting w is dropped with no
	 * perspective divide.
	 */
	public static void multiplyPointMatrice(float[] matrice, Point3d point) {
		float[] vector = new float[] { (float) point.x, (float) point.y,
				(float) point.z, 1.0f };
		float res[] = new float[] { 0, 0, 0, 0 };
		for (int i = 0; i < 4; i++) {
			float d = 0;
			for (int j = 0; j < 4; j++) {
				d += matrice[i * 4 + j] * vector[j];

			}
			res[i] = d;
		}

		point.x = res[0];
		point.y = res[1];
		point.z = res[2];
	}

	/**
	 * Scratch input and output of multiplyVectorMatrice, shared by every call, including those
	 * from rotateVector.
	 */
	static float[] nvector = { 0, 0, 0, 0 };
	static float[] res = { 0, 0, 0, 0 };

	/**
	 * Like multiplyPointMatrice but with w set to 0, so any translation in matrice has no effect
	 * on the vector.
	 */
	public static void multiplyVectorMatrice(float[] matrice, Vector3d vector) {
		res[0] = res[1] = res[2] = res[3] = 0.0f;
		nvector[0] = (float) vector.x;
		nvector[1] = (float) vector.y;
		nvector[2] = (float) vector.z;
		nvector[3] = 0;

		for (int i = 0; i < 4; i++) {
			float d = 0;
			for (int j = 0; j < 4; j++) {
				d += matrice[i * 4 + j] * nvector[j];

			}
			res[i] = d;
		}
		vector.x = res[0];
		vector.y = res[1];
		vector.z = res[2];
	}

	/**
	 * Copies the first 16 entries; both arrays need length of at least 16.
	 */
	public static float[] copyMatrices(float[] matrix, float[] target) {
		for (int i = 0; i < 16; i++)
			target[i] = matrix[i];
		return target;
	}

	/**
	 * Scratch copy so quaternionToEulers can normalise without changing the caller's quaternion.
	 */
	static Quaternion q = new Quaternion();

	/**
	 * Returns three angles in radians; asin limits v.y to [-pi/2, pi/2] and both atan2 results lie
	 * in (-pi, pi].
	 */
	public static Vector3d quaternionToEulers(Quaternion q1, Vector3d v) {
		q.set(q1);
		q.normalise();

		v.x = Math.atan2(2.0 * (q.x * q.y + q.z * q.w), 1.0 - 2.0
				* (q.y * q.y + q.z * q.z));
		v.y = Math.asin(2 * q.x * q.z - 2 * q.y * q.w);
		v.z = Math.atan2(2.0 * (q.x * q.w + q.y * q.z), 1.0 - 2.0
				* (q.z * q.z + q.w * q.w));

		return v;
	}

	/**
	 * Angles are in radians and the four values go to Target in set order (x, y, z, w). Zero
	 * angles give (1,0,0,0), so the product of half-angle cosines lands in the first slot.
	 */
	public static Quaternion eulerToQuaternion(Quaternion Target, double x,
			double y, double z) {

		Target.set((float) (Math.cos(x / 2) * Math.cos(y / 2) * Math.cos(z / 2) + Math.sin(x / 2)
				* Math.sin(y / 2) * Math.sin(z / 2)),

		(float) (Math.sin(x / 2) * Math.cos(y / 2) * Math.cos(z / 2) - Math.cos(x/2) * Math.sin(y/2)
				* Math.sin(z / 2)),

		(float) (Math.cos(x / 2) * Math.sin(y / 2) * Math.cos(z / 2) + Math.sin(x / 2)
				* Math.cos(y / 2) * Math.sin(z / 2)),

		(float) (Math.cos(x / 2) * Math.cos(y / 2) * Math.sin(z / 2) - Math.sin(x / 2)
				* Math.sin(y / 2) * Math.cos(z / 2))

		);		
		
		
		return Target;
	}

	/**
	 * Calls quaternionToEulers, then converts each component from radians to degrees in place.
	 */
	public static Vector3d quaternionToEulerDegree(Quaternion q, Vector3d v) {
		quaternionToEulers(q, v);
		v.x *= 180.0 / Math.PI;
		v.y *= 180.0 / Math.PI;
		v.z *= 180.0 / Math.PI;
		return v;
	}

	/**
	 * res[i][j] is the sum over k of m1[i][k]*m2[k][j], with element (r,c) at index r*4+c. res
	 * must be a separate array from m1 and m2, since entries are written while the inputs are
	 * still read.
	 */
	public static float[] multiplyMatrices(float[] m1, float[] m2, float[] res) {

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				res[i * 4 + j] = m1[i * 4 + 0] * m2[0 + j] + m1[i * 4 + 1]
						* m2[4 + j] + m1[i * 4 + 2] * m2[8 + j] + m1[i * 4 + 3]
						* m2[12 + j];

			}
		}

		return res;
	}

	/**
	 * At exactly alpha 0 or 1 the input object itself is returned and Target is left untouched, so
	 * callers must use the return value.
	 */
	public static Quaternion slerpInterpolation(Quaternion quat1,
			Quaternion quat2, double alpha, Quaternion Target) {
		if (alpha == 0.0)
			return quat1;
		if (alpha == 1.0)
			return quat2;

		return slerpInterpolation(quat1, quat2, alpha, 0.0, Target);
	}

	/**
	 * Static scratch for the spin slerp: copies of both quaternions, the cosine, angle and sine
	 * between them, the spun angle phi and a flip flag.
	 */
	static double[] q1 = new double[4];
	static double[] q2 = new double[4];
	static double beta;
	static double theta;
	static double sin_t, cos_t;
	static double phi;
	static int bflip;

	/**
	 * Spherical interpolation at fraction alpha, where spin adds that many extra half-turns to the
	 * swept angle. It takes the shorter arc and uses linear weights when the quaternions are
	 * nearly equal.
	 */
	public static Quaternion slerpInterpolation(Quaternion quat1,
			Quaternion quat2, double alpha, double spin, Quaternion Target) {
		q1[0] = quat1.x;
		q1[1] = quat1.y;
		q1[2] = quat1.z;
		q1[3] = quat1.w;

		q2[0] = quat2.x;
		q2[1] = quat2.y;
		q2[2] = quat2.z;
		q2[3] = quat2.w;

		// 4D dot product: the cosine of the angle between them for unit quaternions.
		cos_t = q1[0] * q2[0] + q1[1] * q2[1] + q1[2] * q2[2] + q1[3] * q2[3];

		// q and -q are the same rotation, so a negative cosine is handled as the shorter arc
		// towards -q2; the sign is restored by negating alpha below.
		if (cos_t < 0.0) {
			cos_t = -cos_t;
			bflip = 1;
		} else
			bflip = 0;

		// Near zero angle sin(theta) is close to 0 and dividing by it would blow up, so plain
		// linear weights are used. Example: cos_t 0.99995 gives 0.00005 < 0.0001.
		if ((1.0 - cos_t) < 1.0E-4f) {
			beta = 1.0 - alpha;
		} else {

			theta = (float) Math.acos(cos_t);
			phi = theta + spin * (float) Math.PI;
			sin_t = (float) Math.sin(theta);
			// With spin 0, theta=pi/2 and alpha=0.5, beta = sin(pi/4) ≈ 0.7071 and alpha becomes
			// the same value, giving the midpoint.
			beta = ((float) Math.sin(theta - alpha * phi)) / sin_t;
			// alpha now holds the weight for q2; its original value is gone.
			alpha = ((float) Math.sin(alpha * phi)) / sin_t;
		}

		if (bflip == 1)
			alpha = -alpha;

		// The blend is not renormalised, so in the linear fallback the length can be slightly
		// below 1.
		Target.set((float) (beta * q1[0] + alpha * q2[0]), (float) (beta
				* q1[1] + alpha * q2[1]), (float) (beta * q1[2] + alpha
				* q2[2]), (float) (beta * q1[3] + alpha * q2[3]));
		return Target;
	}

	public static Quaternion addition(Quaternion q1, Quaternion q2,
			Quaternion Target) {
		// Component-wise sum; the result is generally not a unit quaternion.
		Target.set(q1.x + q2.x, q1.y + q2.y, q1.z + q2.z, q1.w + q2.w);
		return Target;
	}

	public static Quaternion multiply(Quaternion q1, Quaternion q2,
			Quaternion res) {
		// LWJGL's Quaternion.mul writes the product q1*q2 into res and returns it.
		return Quaternion.mul(q1, q2, res);
	}

	/**
	 * Scratch quaternions used only by substract, so it is not reentrant.
	 */
	static Quaternion temps_conjug = new Quaternion();
	static Quaternion temps_invers = new Quaternion();

	public static Quaternion substract(Quaternion q1, Quaternion q2,
			Quaternion res) {
		getQuaternionConjugate(q2, temps_conjug);
		multiply(q2, temps_conjug, temps_invers);
		Quaternion.mulInverse(temps_conjug, temps_invers, temps_invers);
		multiply(temps_invers, q1, res);
		return res;
	}

	public static void translate(Point3d p, double x, double y, double z) {
		p.x += x;
		p.y += y;
		p.z += z;
	}

	/**
	 * move is treated as an offset added to p in place.
	 */
	public static void translate(Point3d p, Point3d move) {
		p.x += move.x;
		p.y += move.y;
		p.z += move.z;
	}

	/**
	 * @param p1
	 * @param p2
	 * @return distance
	 */
	public static float distance(Point3d p1, Point3d p2) {
		// Euclidean distance computed in double and narrowed to float.
		return (float) Math.sqrt(((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y)
				* (p2.y - p1.y) + (p2.z - p1.z) * (p2.z - p1.z)));
	}

	/**
	 * @param tab
	 *            Points de contrôle sous la forme d'un tableau double
	 * @param t
	 *            Moment dans la courbe de Bézier
	 * @return
	 */
	public static double bezier4Prime(double[] tab, double t) {
		/*
		 * term1 = (-3*(1-t)*(1-t))*P1 term2 = (3*(1-t)*(1-t))*P2 term3 =
		 * (-6*t*(1-t))*P2 term4 = (6*t*(1-t))*P3 term5 = (-3*t*t)*P3 term6 =
		 * (3*t*t)*P4
		 */

		return (-3 * (1 - t) * (1 - t)) * tab[0] + (3 * (1 - t) * (1 - t))
				* tab[1] + (-6 * t * (1 - t)) * tab[1] + (6 * t * (1 - t))
				* tab[2] + (-3 * t * t) * tab[2] + (3 * t * t) * tab[3];

	}

	/**
	 * Tangent of the 2D cubic Bézier at t, one coordinate at a time; the result is a direction
	 * held in a Point2d. Example: control points (0,0),(1,0),(2,0),(3,0) give (3,0) at every t.
	 */
	public static Point2d bezier4Primev(Point2d p1, Point2d p2, Point2d p3,
			Point2d p4, double t) {
		return new Point2d(bezier4Prime(new double[] { p1.x, p2.x, p3.x, p4.x },
				t), bezier4Prime(new double[] { p1.y, p2.y, p3.y, p4.y }, t));
	}

	/**
	 * @param tab
	 *            Points de contrôle sous la forme d'un tableau double
	 * @param t
	 *            Moment dans la courbe de Bézier
	 * @return
	 */
	public static double bezier4(double[] tab, double t) {
		/*
		 * term1 = (1-t)*(1-t)*(1-t)*P1 term2 = 3*(1-t)*(1-t)*t*P2 term3 =
		 * 3*(1-t)*t*t*P3 term4 = t*t*t*P4
		 */

		return (1 - t) * (1 - t) * (1 - t) * tab[0] + 3 * (1 - t) * (1 - t) * t
				* tab[1] + 3 * (1 - t) * t * t * tab[2] + t * t * t * tab[3];

	}

	/**
	 * Point on the 2D cubic Bézier at t: t=0 gives p1, t=1 gives p4. Example: x coordinates
	 * 0,1,2,3 at t=0.5 have weights 1/8,3/8,3/8,1/8, giving 1.5.
	 */
	public static Point2d bezier4v(Point2d p1, Point2d p2, Point2d p3,
			Point2d p4, double t) {
		return new Point2d(bezier4(new double[] { p1.x, p2.x, p3.x, p4.x }, t),
				bezier4(new double[] { p1.y, p2.y, p3.y, p4.y }, t));
	}

	/**
	 * Zero translation passed to the builders when only rotation is wanted; only read in this
	 * class.
	 */
	static Point3d basePosition = new Point3d(0, 0, 0);

	/**
	 * Shared output of quaternionToInverseMatrixArray and quaternionToInverseMatrix, and a scratch
	 * conjugate for the inverse builders.
	 */
	static float[] tempsMat16 = new float[16];
	static Quaternion tempsQuat = new Quaternion();

	/**
	 * Returns tempsMat16 itself, so the caller must copy it before the next call to either
	 * inverse-matrix method.
	 */
	public static float[] quaternionToInverseMatrixArray(Quaternion quaternion,
			Point3d position) {
		mat_tmp = quaternionToMatrixTable(mat_tmp, getQuaternionConjugate(
				quaternion, tempsQuat), basePosition);

		/*
		 * Une technique bete pour rajouter la translation à la matrice de
		 * rotation (fixe si new Point(0,0,0) :
		 */
		float[] matT1 = new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0,
				(float) position.x, (float) position.y, (float) position.z, 1, };

		// With r*4+c indexing, matT1's position sits in row 3, so the product keeps rows 0-2 of
		// the rotation and row 3 becomes position times those rows plus (0,0,0,1).
		return multiplyMatrices(matT1, mat_tmp, tempsMat16);
	}

	/**
	 * Rotation-only inverse: fills res from the conjugate with zero translation.
	 */
	public static float[] quaternionToInverseMatrixTable(Quaternion quaternion,
			float[] res) {
		quaternionToMatrixTable(res, getQuaternionConjugate(quaternion,
				tempsQuat), basePosition);
		return res;
	}

	/**
	 * Converti le quaternion et la position en une matrice 4x4 et la calcule en
	 * FloatBuffer. Utile pour OpenGL
	 * 
	 * @param quaternion
	 *            Quaternion représentant la rotation
	 * @param position
	 *            Localisation dans l'espace x,y,z
	 * @return FloatBuffer
	 */
	public static FloatBuffer quaternionToInverseMatrix(Quaternion quaternion,
			Point3d position, FloatBuffer buf) {
		mat_tmp = quaternionToMatrixTable(mat_tmp, getQuaternionConjugate(
				quaternion, tempsQuat), basePosition);

		/*
		 * Une technique bete pour rajouter la translation à la matrice de
		 * rotation (fixe si new Point(0,0,0) :
		 */
		float[] matT1 = new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0,
				(float) position.x, (float) position.y, (float) position.z, 1, };

		float[] array = multiplyMatrices(matT1, mat_tmp, tempsMat16);
		
		// buf is written from its current position without a prior rewind, so it needs 16 free
		// slots there; it is rewound afterwards for reading.
		for (float v : array)
			buf.put(v);
		buf.rewind();
		return buf;
	}

	/**
	 * Converti une matrice transformatioin 3x3 en quaternion
	 * 
	 * @param m1
	 *            Matrice
	 * @return Quaternion
	 */
	public static Quaternion matrixToQuaternion(Matrix3d m1, Quaternion q) {
		// Trace-based conversion; it needs 1+trace > 0, since a half-turn gives w=0 and the
		// divisions by w4 yield infinities or NaN. The identity gives w=1, x=y=z=0.
		q.w = (float) (Math.sqrt(1 + m1.m00 + m1.m11 + m1.m22) / 2);
		double w4 = (4.0 * q.w);
		q.x = (float) ((m1.m21 - m1.m12) / w4);
		q.y = (float) ((m1.m02 - m1.m20) / w4);
		q.z = (float) ((m1.m10 - m1.m01) / w4);
		return q;
	}

	/**
	 * Shared output of matrix1DToMatrix2D; every call returns this same array.
	 */
	static float[][] res_mat = new float[4][4];

	/**
	 * m[r*4+c] lands in [r][c]; the result is overwritten by the next call.
	 */
	public static float[][] matrix1DToMatrix2D(float[] m) {
		res_mat[0][0] = m[0];
		res_mat[0][1] = m[1];
		res_mat[0][2] = m[2];
		res_mat[0][3] = m[3];
		res_mat[1][0] = m[4];
		res_mat[1][1] = m[5];
		res_mat[1][2] = m[6];
		res_mat[1][3] = m[7];
		res_mat[2][0] = m[8];
		res_mat[2][1] = m[9];
		res_mat[2][2] = m[10];
		res_mat[2][3] = m[11];
		res_mat[3][0] = m[12];
		res_mat[3][1] = m[13];
		res_mat[3][2] = m[14];
		res_mat[3][3] = m[15];
		return res_mat;
	}

	// Convertit une matrice 4x4 (tableau 1D) en quaternion
	public static Quaternion matrixToQuaternion(float[] mat, Quaternion q) {
		// Element (r,c) is read from index r+4c, the column-major layout quaternionToMatrixTable
		// writes.
		float m00 = mat[0];
		float m11 = mat[5];
		float m22 = mat[10];
		float m21 = mat[6];
		float m12 = mat[9];
		float m02 = mat[8];
		float m20 = mat[2];
		float m10 = mat[1];
		float m01 = mat[4];

		// Component magnitudes from the diagonal; Math.max clamps rounding that would make the
		// root negative. The trace-based magnitude goes into q.x.
		q.x = ((float) Math.sqrt(Math.max(0f, 1f + m00 + m11 + m22)) / 2f);
		q.y = ((float) Math.sqrt(Math.max(0f, 1f + m00 - m11 - m22)) / 2f);
		q.z = ((float) Math.sqrt(Math.max(0f, 1f - m00 + m11 - m22)) / 2f);
		q.w = ((float) Math.sqrt(Math.max(0f, 1f - m00 - m11 + m22)) / 2f);
		// Signs come from the off-diagonal differences while q.x stays positive. Example: the
		// identity gives (1,0,0,0).
		q.y = ((m21 - m12) * (q.y) < 0) ? (-q.y) : (q.y);
		q.z = ((m02 - m20) * q.z < 0) ? (-q.z) : (q.z);
		q.w = ((m10 - m01) * q.w < 0) ? (-q.w) : (q.w);
		return q;
	}

	/**
	 * Rotation-only matrix: indices 12-14 are zero.
	 */
	public static FloatBuffer quaternionToMatrix(FloatBuffer in,
			Quaternion quaternion) {

		return quaternionToMatrix(in, quaternion, basePosition);
	}

	/**
	 * Shared scratch matrix overwritten by every builder that passes it to
	 * quaternionToMatrixTable.
	 */
	static float[] mat_tmp = new float[16];
	/**
	 * Component copies and pairwise products filled by quaternionToMatrixTable; shared, so
	 * concurrent builds would corrupt each other.
	 */
	static float a, b, c, d, aa, ab, ac, ad, bb, bc, bd, cc, cd, dd;

	/**
	 * Produit une matrice du type openGL depuis un quaternion et une position
	 * 
	 * @param quaternion
	 * @param position
	 * @return FloatBuffer Matrice
	 */
	public static FloatBuffer quaternionToMatrix(FloatBuffer in,
			Quaternion quaternion, Point3d position) {

		// The buffer is rewound before and after the copy, so it needs capacity 16 and is ready to
		// read.
		mat_tmp = quaternionToMatrixTable(mat_tmp, quaternion, position);

		in.rewind();
		for (float v : mat_tmp)
			in.put(v);
		in.rewind();
		return in;
	}

	public static float[] quaternionToMatrixArray(Quaternion quaternion,
			float[] res) {
		res = quaternionToMatrixTable(res, quaternion, basePosition);
		return res;
	}

	public static float[] quaternionToMatrixTable(float[] mat,
			Quaternion quaternion, Point3d position) {
		// The entries below treat a (the x field) as the scalar part, matching
		// matrixToQuaternion(float[]) and eulerToQuaternion.
		a = quaternion.x;
		b = quaternion.y;
		c = quaternion.z;
		d = quaternion.w;

		ab = a * b;
		ac = a * c;
		ad = a * d;

		bb = b * b;
		bc = b * c;
		bd = b * d;

		cc = c * c;
		cd = c * d;

		dd = d * d;

		// Element (r,c) is stored at index r+4c, column-major, with translation at 12-14. Example:
		// a=1, b=c=d=0 gives the identity.
		mat[0] = 1 - 2 * (cc + dd);
		mat[1] = 2 * (bc - ad);
		mat[2] = 2 * (bd + ac);
		mat[4] = 2 * (bc + ad);
		mat[5] = 1 - 2 * (bb + dd);
		mat[6] = 2 * (cd - ab);
		mat[8] = 2 * (bd - ac);
		mat[9] = 2 * (cd + ab);
		mat[10] = 1 - 2 * (bb + cc);

		// On rajoute ici la position... simple, non ? :)
		mat[12] = (float) position.x;
		mat[13] = (float) position.y;
		mat[14] = (float) position.z;

		// Zero bottom entries and 1 at index 15 make the matrix affine; they are reset because mat
		// may hold earlier data.
		mat[11] = 0;
		mat[7] = 0;
		mat[3] = 0;

		mat[15] = 1;

		return mat;
	}

	public static Quaternion createRotationQuaternion(Vector3d axis,
			double angle, Quaternion target) {

		return createRotationQuaternion(axis.x, axis.y, axis.z, angle, target);
	}

	/**
	 * Builds a unit quaternion in x, y, z, w order from a degree angle; the axis is normalised, so
	 * any non-zero length works. Example: axis (0,0,2), angle 180 gives (0,0,1,≈0).
	 */
	public static Quaternion createRotationQuaternion(double ax, double ay,
			double az, double angle, Quaternion target) {

		angle *= 0.01745329251994329574619144369881;

		// Allocates a new vector on each call.
		Vector3d axe = new Vector3d(ax, ay, az);
		axe.normalize();
		double s = Math.sin(angle / 2);

		double x = axe.x * s;
		double y = axe.y * s;
		double z = axe.z * s;

		double w = Math.cos(angle / 2);

		target.set((float) x, (float) y, (float) z, (float) w);
		return target;
	}

	public static Quaternion createRotationQuaternion2(Vector3d axis,
			double angle, Quaternion target) {

		return createRotationQuaternion2(axis.x, axis.y, axis.z, angle, target);
	}

	/**
	 * Same values as createRotationQuaternion but set in w, x, y, z order, placing the cosine in
	 * the first slot that quaternionToMatrixTable treats as scalar. Example: axis (0,0,1), angle
	 * 180 gives (≈0,0,0,1).
	 */
	public static Quaternion createRotationQuaternion2(double ax, double ay,
			double az, double angle, Quaternion target) {

		angle *= 0.01745329251994329574619144369881;

		Vector3d axe = new Vector3d(ax, ay, az);
		axe.normalize();
		double s = Math.sin(angle / 2);

		double x = axe.x * s;
		double y = axe.y * s;
		double z = axe.z * s;

		double w = Math.cos(angle / 2);

		target.set((float) w, (float) x, (float) y, (float) z);
		return target;
	}

	/**
	 * Same formula and slot order as the double overload, with radians; zero angles give
	 * (1,0,0,0).
	 */
	public static Quaternion eulerToQuaternion(Vector3d angles,
			Quaternion target) {
        
        target.set(

				(float) (Math.cos(angles.x / 2) * Math.cos(angles.y / 2)
						* Math.cos(angles.z / 2) + Math.sin(angles.x / 2)
						* Math.sin(angles.y / 2) * Math.sin(angles.z / 2)),

				(float) (Math.sin(angles.x / 2) * Math.cos(angles.y / 2)
						* Math.cos(angles.z / 2) - Math.cos(angles.x / 2)
						* Math.sin(angles.y / 2) * Math.sin(angles.z / 2)),

				(float) (Math.cos(angles.x / 2) * Math.sin(angles.y / 2)
						* Math.cos(angles.z / 2) + Math.sin(angles.x / 2)
						* Math.cos(angles.y / 2) * Math.sin(angles.z / 2)),

				(float) (Math.cos(angles.x / 2) * Math.cos(angles.y / 2)
						* Math.sin(angles.z / 2) - Math.sin(angles.x / 2)
						* Math.sin(angles.y / 2) * Math.cos(angles.z / 2))

		);
        
		return target;
	}

	/**
	 * Angles in radians. When m10 is within 0.002 of ±1 two angles cannot be separated, so res.y
	 * is forced to 0, res.z to ±pi/2 and the rotation goes into res.x.
	 */
	public static Vector3d matrixToEuler(Matrix3f m, Vector3d res) {

		if ((m.m10 > 0.998)) { // singularity at north pole
			res.x = Math.atan2(m.m02, m.m22);
			res.y = 0;
			res.z = Math.PI / 2;
			return res;
		}
		if ((m.m10 < -0.998)) { // singularity at south pole
			res.x = Math.atan2(m.m02, m.m22);
			res.y = 0;
			res.z = -Math.PI / 2;
			return res;
		}
		res.x = Math.atan2(-m.m20, m.m00);
		res.y = Math.atan2(-m.m12, m.m11);
		res.z = Math.asin(m.m10);

		return res;
	}

	/**
	 * Reads the first nine entries as a 3x3 row-major matrix, element (r,c) at r*3+c, mirroring
	 * the Matrix3f overload.
	 */
	public static Vector3d matrixToEuler(float[] m, Vector3d res) {

		if ((m[3] > 0.998)) { // singularity at north pole
			res.x = Math.atan2(m[2], m[8]);
			res.y = 0;
			res.z = Math.PI / 2;
			return res;
		}
		if ((m[3] < -0.998)) { // singularity at south pole
			res.x = Math.atan2(m[2], m[8]);
			res.y = 0;
			res.z = -Math.PI / 2;
			return res;
		}
		res.x = Math.atan2(-m[6], m[0]);
		res.y = Math.atan2(-m[5], m[4]);
		res.z = Math.asin(m[3]);

		return res;
	}

	/**
	 * Allocates vec.size() floats through EGL_BufferManager, copies in order and rewinds; a null
	 * element throws on unboxing.
	 */
	public static FloatBuffer toFloatArray(Vector<Float> vec) {
		FloatBuffer buf = EGL_BufferManager.allocateFloatBuffer(vec.size());
		for (Float f : vec)
			buf.put(f);
		buf.rewind();
		return buf;
	}

	/**
	 * Conjugate for the layout where x holds the scalar, as quaternionToMatrixTable reads it: x is
	 * kept, y, z, w are negated.
	 */
	public static Quaternion getQuaternionConjugate(Quaternion q,
			Quaternion target) {
		target.set(q.x, -q.y, -q.z, -q.w);
		return target;
	}

	/**
	 * Conjugate for the w-scalar layout of createRotationQuaternion: w is kept, x, y, z are
	 * negated.
	 */
	public static Quaternion getQuaternionConjugate2(Quaternion q,
			Quaternion target) {

		target.set(-q.x, -q.y, -q.z, q.w);
		return target;
	}

	/**
	 * Conjugate divided by the squared norm; for a unit quaternion d is 1 and this matches
	 * getQuaternionConjugate2. A zero quaternion divides by zero.
	 */
	public static Quaternion getQuaternionInverse(Quaternion q,
			Quaternion target) {
		float d = q.x * q.x + q.z * q.z + q.y * q.y + q.w * q.w;
		target.set(-q.x / d, -q.y / d, -q.z / d, q.w / d);
		return target;
	}

	/**
	 * Exact float comparison: q and -q, the same rotation, compare unequal, as do values differing
	 * by rounding.
	 */
	public static boolean quaternionEquality(Quaternion a, Quaternion b) {
		if (a.x == b.x && a.y == b.y && a.z == b.z && a.w == b.w) {
			return true;
		} else {
			return false;
		}
	}

	static float[] matM3M = new float[16];

	/**
	 * Embeds the 3x3 matrix with no translation at index r+4c, then copies into target from
	 * position 0 and rewinds; target needs capacity 16.
	 */
	public static FloatBuffer matrix3toMatrix(Matrix3d matrice,
			FloatBuffer target) {

		EGL_Math.matM3M[0] = (float) matrice.m00;
		EGL_Math.matM3M[1] = (float) matrice.m10;
		EGL_Math.matM3M[2] = (float) matrice.m20;
		EGL_Math.matM3M[4] = (float) matrice.m01;
		EGL_Math.matM3M[5] = (float) matrice.m11;
		EGL_Math.matM3M[6] = (float) matrice.m21;
		EGL_Math.matM3M[8] = (float) matrice.m02;
		EGL_Math.matM3M[9] = (float) matrice.m12;
		EGL_Math.matM3M[10] = (float) matrice.m22;
		EGL_Math.matM3M[12] = 0;
		EGL_Math.matM3M[13] = 0;
		EGL_Math.matM3M[14] = 0;

		EGL_Math.matM3M[11] = matM3M[7] = matM3M[3] = 0;
		EGL_Math.matM3M[15] = 1;

		target.rewind();
		for (float v : matM3M)
			target.put(v);
		target.rewind();
		return target;
	}

	public static float angle(Vector2d v1, Vector2d v2) {
		// Vector2d.angle is unsigned in [0, pi]; the sign comes from comparing v2 with n, v1
		// turned by +90 degrees.
		double a = v1.angle(v2);
		Vector2d n = new Vector2d(-v1.y, v1.x);
		double nA = n.angle(v2);
		// Example: v1=(1,0), v2=(0,-1): a=pi/2, n=(0,1), nA=pi, so the result is -90.
		if (nA > Math.PI / 2) {
			a *= -1;
		}
		return (float) (a * 180 / Math.PI);
	}

	public static float angle(Vector3d v1, Vector3d v2) {
		// Unsigned angle in degrees, from 0 to 180.
		double a = v1.angle(v2);
		return (float) (a * 180 / Math.PI);
	}

	/**
	 * @param x
	 *            Angle en degré pour la rotation autour de x
	 * @param y
	 *            Angle en degré pour la rotation autour de y
	 * @param z
	 *            Angle en degré pour la rotation autour de z
	 */
	public static void rotateVectorDegree(Vector3d vector, float x, float y,
			float z) {
		EGL_Math.rotateVector(vector, x * EGL_Math.Deg2Rad, y
				* EGL_Math.Deg2Rad, z * EGL_Math.Deg2Rad);
	}

	/**
	 * Rotate vector using matrices
	 * 
	 * @param x
	 *            Angle en radian pour la rotation autour de x
	 * @param y
	 *            Angle en radian pour la rotation autour de y
	 * @param z
	 *            Angle en radian pour la rotation autour de z
	 */
	public static void rotateVector(Vector3d vector, float x, float y, float z) {

		// One matrix reused for the three axis steps; each step rewrites every entry.
		float[] mat = new float[16];

		// Rotations apply about x, then y, then z, each only for a non-zero angle; reordering
		// changes the result.
		if (x != 0) {
			float c = (float) Math.cos(x);
			float s = (float) Math.sin(x);

			mat[0] = 1;
			mat[1] = 0;
			mat[2] = 0;
			mat[3] = 0;
			mat[4] = 0;
			mat[5] = c;
			mat[6] = -s;
			mat[7] = 0;
			mat[8] = 0;
			mat[9] = s;
			mat[10] = c;
			mat[11] = 0;
			mat[12] = 0;
			mat[13] = 0;
			mat[14] = 0;
			// This entry has no effect because multiplyVectorMatrice uses w=0 and drops the fourth
			// result.
			mat[15] = 0;

			multiplyVectorMatrice(mat, vector);
		}

		if (y != 0) {
			float c = (float) Math.cos(y);
			float s = (float) Math.sin(y);

			mat[0] = c;
			mat[1] = 0;
			mat[2] = s;
			mat[3] = 0;
			mat[4] = 0;
			mat[5] = 1;
			mat[6] = 0;
			mat[7] = 0;
			mat[8] = -s;
			mat[9] = 0;
			mat[10] = c;
			mat[11] = 0;
			mat[12] = 0;
			mat[13] = 0;
			mat[14] = 0;
			mat[15] = 0;

			multiplyVectorMatrice(mat, vector);
		}

		if (z != 0) {
			float c = (float) Math.cos(z);
			float s = (float) Math.sin(z);

			mat[0] = c;
			mat[1] = -s;
			mat[2] = 0;
			mat[3] = 0;
			mat[4] = s;
			mat[5] = c;
			mat[6] = 0;
			mat[7] = 0;
			mat[8] = 0;
			mat[9] = 0;
			mat[10] = 1;
			mat[11] = 0;
			mat[12] = 0;
			mat[13] = 0;
			mat[14] = 0;
			mat[15] = 0;

			multiplyVectorMatrice(mat, vector);
		}

	}

	/*********************************************************************************
	 * Resolution d'équation
	 */
	public static float solve(String equation) {
		if (equation == null)
			throw new NullPointerException();
		// Plain numbers are parsed directly; any parse failure falls through to EquationSolver.
		try {
			return Float.valueOf(equation);
		} catch (Exception e) {
		}
		return EquationSolver.solve(equation);
	}

	/**
	 * @param alpha
	 * @return Une onde sinusoidal entre 0 et 1
	 */
	public static float sinusoid(float alpha) {
		// Equals (1 - cos(pi*alpha))/2: 0 at alpha 0, 0.5 at 0.5, 1 at 1, repeating with period 2.
		return (float) (Math.cos(Math.PI * (1.0 + alpha)) + 1) / 2;
	}
}
