package org.brilador.scene;

import java.nio.FloatBuffer;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.matrix.EGL_StaticMatrix;
import org.lwjgl.opengl.GL11;

/**
 * Camera element for EGL
 * 
 * This class define view frustum caracteristics, viewed target and construct
 * modelview matrix
 * 
 */
public class EGL_Camera extends EGL_Container {

	// ---------------------------------------------------------------------------
	// Point to look at or direction to follow
	// ---------------------------------------------------------------------------
	protected EGL_Item viewTarget = null;

	// ---------------------------------------------------------------------------
	// Up vector of the camera
	// ---------------------------------------------------------------------------
	protected Tuple3d upVectorTarget = new Point3d(0.0, 1.0, 0.0);

	// ---------------------------------------------------------------------------
	// Near Plan definition : if NearPlanYMin=-NearPlanYmax and NearPlanXmin =
	// -NearPlanXmax, then we generate symetric frustrum
	// ---------------------------------------------------------------------------
	protected float NearPlanXmin = 1.0f;
	/**
	 * With every bound at 1.0, the default near plane has zero width and height until
	 * setNearWidth, setNearHeight or setFrustum runs.
	 */
	protected float NearPlanXmax = 1.0f;
	protected float NearPlanYmin = 1.0f;
	protected float NearPlanYmax = 1.0f;
	protected float NearPlanDistance = 1.0f;
	protected float DepthOfView = 100.0f;
	
	
	// ---------------------------------------------------------------------------
	// Camera exposure coefficient
	// ---------------------------------------------------------------------------
	protected float Exposure = 1.0f;

	
	// ---------------------------------------------------------------------------
	// Internal variables for the camera
	// ---------------------------------------------------------------------------
	public int DrawMode = GL11.GL_FILL;
	public static final int ORTHOGRAPHIC = 64;
	public static final int PROJECTION = 63;
	public int mode = PROJECTION;

	/**
	 * Constructor for a camera
	 * 
	 * @param name
	 *            the name of the camera
	 */
	public EGL_Camera(String name) {
		super(name);
	}

	public void setViewTarget(EGL_Item target) {
		viewTarget = target;
	}

	public void noViewTarget() {
		viewTarget = null;
	}

	public void setUpVector(Tuple3d up) {
		// Copies the components, so later changes to up do not affect the camera.
		upVectorTarget.set(up);
	}

	/**
	 * Shared by all cameras.
	 */
	static Point3d pos = new Point3d();
	public static FloatBuffer tmpfb = EGL_BufferManager
			.allocateFloatBuffer(16);

	/**
	 * Draws nothing and skips its children, unlike EGL_Container.
	 */
	public void doRender() {
	}

	/**
	 * Store the current model view projection matrix of the camera
	 */
	public void applyCameraTransformation() {
		// Passes the current array in and keeps whatever array comes back.
		currentProjMatrix = EGL_StaticMatrix
				.getCurrentModelViewProjectionMatrix(currentProjMatrix);
	}

	public float[] currentProjMatrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0,0, 0, 1 };

	/**
	 * Set the near plan's width
	 */
	public void setNearWidth(float width) {
		// Centres the plane on the axis: width 2 gives -1 to 1. Only the fields change; the
		// frustum matrix is updated by setFrustum alone.
		NearPlanXmax = width / 2.0f;
		NearPlanXmin = -width / 2.0f;
	}

	/**
	 * Set the near plan's height
	 */
	public void setNearHeight(float height) {
		NearPlanYmax = height / 2.0f;
		NearPlanYmin = -height / 2.0f;
	}

	public float getNearWidth() {
		return NearPlanXmax - NearPlanXmin;
	}

	/**
	 * Get the near plan's height
	 */
	public float getNearHeight() {
		return NearPlanYmax - NearPlanYmin;
	}

	public float getXmin() {
		return NearPlanXmin;
	}

	public float getXmax() {
		return NearPlanXmax;
	}

	public float getYmin() {
		return NearPlanYmin;
	}

	public float getYmax() {
		return NearPlanYmax;
	}

	public float getNearPlanDistance() {
		return NearPlanDistance;
	}

	public float getDepthOfView() {
		return DepthOfView;
	}
	

	/**
	 * Stores the bounds, then applies them. For example, (-1, 1, -0.75, 0.75, 1, 100) gives a near
	 * width of 2 and a height of 1.5.
	 */
	public void setFrustum(float l, float r, float b, float t, float n, float f) {
		// Near Plane Distance
		NearPlanDistance = n;
		// Depth of view
		DepthOfView = f;
		// Near plane coordinates
		NearPlanXmin = l;
		NearPlanXmax = r;
		NearPlanYmin = b;
		NearPlanYmax = t;
		applyFrustum();
	}

	public float getExposure() {
		return Exposure;
	}
	
	public void setExposure(float expose) {
		Exposure = expose;
	}
	
	// ---------------------------------------------------------------------------
	//
	// Others functions
	//
	// ---------------------------------------------------------------------------
	private void applyFrustum() {
		EGL_StaticMatrix.setFrustumMatrix(getXmin(), getXmax(), getYmin(),
				getYmax(), getNearPlanDistance(), getDepthOfView());
	}
}
