package org.brilador.scene;

import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

/**
 * Class for EGL light
 * 
 * 
 */
public class EGL_Light extends EGL_Container {
	public Vector3f color;
	public Vector4f position;
	boolean vetoriel = false;
	float X, Y, Z;

	public EGL_Light(String name) {
		super(name);
		// Defaults to a white point light at the origin.
		position = new Vector4f(0, 0, 0, 1);
		color = new Vector3f(1, 1, 1);
	}

	/**
	 * Set the light as vectoriel (fluid) light
	 * 
	 * @return
	 */
	public EGL_Light setVectoriel() {
		vetoriel = true;
		// w = 0 makes the position a direction; w = 1 in setPonctuel makes it a point source.
		position.w = 0;
		return this;
	}

	/**
	 * Set the light as ponctuel (source) light
	 * 
	 * @return
	 */
	public EGL_Light setPonctuel() {
		vetoriel = false;
		position.w = 1;
		return this;
	}

	/**
	 * Draws nothing, so children added to a light are never rendered.
	 */
	public void doRender() {
	}

	public void translate(float x, float y, float z) {
		// X, Y and Z mirror position after each move; for example, (1,2,3) moved by (1,0,0) gives
		// (2,2,3).
		X = position.x += x;
		Y = position.y += y;
		Z = position.z += z;
	}

	public EGL_Light translateTo(float x, float y, float z) {
		X = position.x = x;
		Y = position.y = y;
		Z = position.z = z;
		return this;
	}

	public EGL_Item translate(Tuple3d point) {
		X = position.x += point.x;
		Y = position.y += point.y;
		Z = position.z += point.z;
		return this;
	}

	public EGL_Item translateTo(Tuple3d point) {
		X = position.x = (float) point.x;
		Y = position.y = (float) point.y;
		Z = position.z = (float) point.z;
		return this;
	}

	/**
	 * Set light's color
	 * 
	 * @param r
	 * @param g
	 * @param b
	 */
	public EGL_Light setColor(float r, float g, float b) {
		color.set(r, g, b);
		return this;
	}

	/**
	 * Set the light location
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
	public EGL_Light setLocation(float x, float y, float z) {
		translateTo(x, y, z);
		return this;
	}

	/**
	 * Set the light location
	 * 
	 * @param t
	 * @return
	 */
	public EGL_Light setLocation(Tuple3d t) {
		translateTo(t);
		return this;
	}

	/**
	 * Get the light X
	 * 
	 * @return
	 */
	public float getX() {
		return position.x;
	}

	/**
	 * Get the light Y
	 * 
	 * @return
	 */
	public float getY() {
		return position.y;
	}

	/**
	 * Get the light z
	 * 
	 * @return
	 */
	public float getZ() {
		return position.z;
	}

	/**
	 * Set the light' Z
	 * 
	 * @param z
	 */
	public void setZ(float z) {
		Z = position.z = z;
	}

	/**
	 * Set the light' Y
	 * 
	 * @param y
	 */
	public void setY(float y) {
		Y = position.y = y;
	}

	/**
	 * Set the light' X
	 * 
	 * @param x
	 */
	public void setX(float x) {
		X = position.x = x;
	}
}
