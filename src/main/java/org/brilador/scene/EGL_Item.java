package org.brilador.scene;

import com.JPhysX.NxQuat;
import com.JPhysX.NxVec3;

import java.nio.FloatBuffer;
import java.util.Random;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.brilador.EGL_Log;
import org.brilador.libs.EGL_BufferManager;
import org.brilador.matrix.EGL_MatrixUtils;
import org.brilador.matrix.EGL_StaticMatrix;

/**
 * Base class for every element of a scene
 * 
 * 
 */
public class EGL_Item {

	// ------------------------------------------------------------------------
	//
	// Transformation of the object, containing rotation & translation &
	// scaling
	//
	// ------------------------------------------------------------------------
	public float matrice[] = { 1, 0, 0, 0, 
							   0, 1, 0, 0, 
							   0, 0, 1, 0, 
							   0, 0, 0, 1 };
	public boolean MatrixOn = false;

	/**
	 * Set the transformation matrix of the object
	 */
	public void setMatrix(float mat[]) {
		// A null mat throws at the length check. The array is kept, not copied, so later edits by
		// the caller change this item.
		if (mat.length != 16)
			throw new RuntimeException(
					"3D homogen matrix should have 16 elements");
		matrice = mat;
	}

	// ------------------------------------------------------------------------
	//
	// Links with the rest of the scene
	//
	// ------------------------------------------------------------------------
	protected EGL_Scene scene;

	// ------------------------------------------------------------------------
	//
	// Constructor and basic functions
	//
	// ------------------------------------------------------------------------

	public EGL_Item setScene(EGL_Scene sc) {
		scene = sc;
		return this;
	}

	public EGL_Scene getScene() {
		return scene;
	}

	public EGL_Container parent = null;
	/** Name of this object */
	public String name;

	public EGL_Item(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static FloatBuffer tmpfb = EGL_BufferManager
			.allocateFloatBuffer(16);

	static Random r = new Random();

	static FloatBuffer mulMatrixBuff = EGL_BufferManager
			.allocateFloatBuffer(16);

	float[] temp3 = new float[3];
	NxVec3 tempNxVec3 = new NxVec3();
	NxQuat tempNxQuat = new NxQuat();

	/**
	 * Apply the transformation matrix of the object and, outside picking and
	 * forced shader rendering, store the resulting matrix and its inverse.
	 */
	public final synchronized void applyTransformation() {
		// Multiplies matrice onto the current matrix. During picking or forced-shader passes, the
		// stored matrix and its inverse keep their last normal-pass values. Needs
		// scene.canvasInUse whenever scene is set.
		EGL_StaticMatrix.multMatrix(matrice);
		if (scene != null && !scene.canvasInUse.isPickingMode()
				&& scene.canvasInUse.getForcedShader() == null) {
			currentMatrix = EGL_StaticMatrix
					.getTemporaryMatrix(currentMatrix);
			currentInvMatrix = EGL_StaticMatrix
					.getTemporaryMatrixInverse(currentInvMatrix);
		}
	}

	// ------------------------------------------------------------------------
	//
	// Visibility management
	//
	// ------------------------------------------------------------------------
	boolean visible = true;

	public void setVisible(boolean vis) {
		visible = vis;
	}

	public boolean isVisible() {
		return visible;
	}

	// ------------------------------------------------------------------------
	//
	// Rendering and graphical processing & Free method
	//
	// ------------------------------------------------------------------------
	/**
	 * Permet d'effectuer le rendu de l'objet
	 */
	public void doRender() {
		// Draws nothing, but still refreshes currentMatrix and currentInvMatrix for collision.
		if (visible) {
			EGL_StaticMatrix.pushMatrix();
			applyTransformation();
			EGL_StaticMatrix.popMatrix();
		}
	}

	/**
	 * Effacement de l'objet
	 */
	public void free() {
		EGL_Log.Log("\tItem Free method ...");
	}

	// ------------------------------------------------------------------------
	//
	// Parent's related method
	//
	// ------------------------------------------------------------------------
	public void setParent(EGL_Container parent) {
		this.parent = parent;
	}

	public EGL_Container getParent() {
		return parent;
	}

	// ------------------------------------------------------------------------
	//
	// Current transformation matrix of the object and its inverse, used to
	// convert points and vectors between the scene and the object's frame
	// (ie. collision method)
	//
	// ------------------------------------------------------------------------
	protected float currentMatrix[] = { 
			1, 0, 0, 0, 
			0, 1, 0, 0, 
			0, 0, 1, 0, 
			0, 0, 0, 1 };
	/**
	 * Identity until the item is first rendered, so conversions before then leave values
	 * unchanged.
	 */
	protected float currentInvMatrix[] = { 
			1, 0, 0, 0, 
			0, 1, 0, 0, 
			0, 0, 1, 0, 
			0, 0, 0, 1 };

	public float[] getCurrentMatrix() {
		return currentMatrix;
	}

	public float[] getCurrentInverseMatrix() {
		return currentInvMatrix;
	}

	// Converting item into the internal frame of this object
	float temps[] = new float[4];

	/**
	 * Convert a point and a vector into the internal frame of this object
	 */
	public void toReferencial(Point3d point, Vector3d vecteur) {
		// Not synchronized itself; each call below locks separately, since temps is shared scratch
		// space.
		if (point != null)
			toReferencial(point);
		if (vecteur != null)
			toReferencial(vecteur);
	}

	/**
	 * w = 0 drops translation. With the item translated by (5,0,0), a vector keeps its value while
	 * point (6,0,0) becomes (1,0,0). Components pass through float.
	 */
	public synchronized void toReferencial(Vector3d vecteur) {
		// Matrix transformation
		temps[0] = (float) vecteur.x;
		temps[1] = (float) vecteur.y;
		temps[2] = (float) vecteur.z;
		temps[3] = 0;

		temps = EGL_MatrixUtils.transform(currentInvMatrix, temps);

		vecteur.x = temps[0];
		vecteur.y = temps[1];
		vecteur.z = temps[2];
	}

	/**
	 * convert 4d vector with the inverse transform matrix.
	 */
	public synchronized float[] toReferencial(float[] vector) {
		return EGL_MatrixUtils.transform(currentInvMatrix, vector);
	}

	/**
	 * w = 1 applies translation. A null point throws here, unlike fromReferencial, which returns
	 * null.
	 */
	public synchronized void toReferencial(Point3d point) {
		// Matrix transformation
		temps[0] = (float) point.x;
		temps[1] = (float) point.y;
		temps[2] = (float) point.z;
		temps[3] = 1;

		temps = EGL_MatrixUtils.transform(currentInvMatrix, temps);

		point.x = temps[0];
		point.y = temps[1];
		point.z = temps[2];
	}

	/**
	 * Convert a point and a vector from the internal frame of this object
	 */
	public void fromReferencial(Point3d point, Vector3d vecteur) {
		if (point != null)
			fromReferencial(point);
		if (vecteur != null)
			fromReferencial(vecteur);
	}

	public synchronized Vector3d fromReferencial(Vector3d vecteur) {
		if (vecteur == null)
			return vecteur;
		// Mantrix transformation
		temps[0] = (float) vecteur.x;
		temps[1] = (float) vecteur.y;
		temps[2] = (float) vecteur.z;
		temps[3] = 0;

		temps = EGL_MatrixUtils.transform(currentMatrix, temps);

		vecteur.x = temps[0];
		vecteur.y = temps[1];
		vecteur.z = temps[2];
		return vecteur;
	}

	/**
	 * convert 4d vector with transform matrix.
	 */
	public synchronized float[] fromReferencial(float[] vector) {
		return EGL_MatrixUtils.transform(currentMatrix, vector);
	}

	public synchronized Point3d fromReferencial(Point3d point) {
		if (point == null)
			return point;
		// Mantrix transformation
		temps[0] = (float) point.x;
		temps[1] = (float) point.y;
		temps[2] = (float) point.z;
		temps[3] = 1;

		temps = EGL_MatrixUtils.transform(currentMatrix, temps);

		point.x = temps[0];
		point.y = temps[1];
		point.z = temps[2];
		return point;
	}

	public boolean collision = false;

	/**
	 * Enabling also enables every ancestor, so containers on the path pass the test down;
	 * disabling affects only this item.
	 */
	public void setCollisionEnable(boolean coll) {
		collision = coll;
		if (collision)
			chainReaction();

	}

	public boolean collisionEnabled() {
		return collision;
	}

	protected void chainReaction() {
		collision = true;
		if (parent != null)
			parent.chainReaction();
	}

	/**
	 * Plain items never collide here; containers override this.
	 */
	public boolean collision(EGL_Shape item, Point3d pos, Vector3d mouv, double distance) {
		// disable by default, except for containers
		return false;
	}

}
