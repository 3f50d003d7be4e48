package org.brilador.scene;

import java.util.Vector;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.brilador.matrix.EGL_StaticMatrix;

/**
 * A container is used to regroup EGL_Item ceration dynamically
 * 
 */
public class EGL_Container extends EGL_Item {
	/**
	 * Vector for storing children components of a container
	 */
	public Vector<EGL_Item> children = new Vector<EGL_Item>();

	/**
	 * Constructor
	 * 
	 * @param name
	 */
	public EGL_Container(String name) {
		super(name);
	}

	/**
	 * Method for allowing rendering of the container Need to be overridden for
	 * adding specific features
	 */
	public synchronized void doRender() {
		// Children are drawn inside this push/pop, so an invisible container hides all of them and
		// their transforms never reach siblings.
		if (visible) {
			EGL_StaticMatrix.pushMatrix();
			applyTransformation();
			renderChildren();
			EGL_StaticMatrix.popMatrix();
		}
	}

	/**
	 * Methodfor allowing rendering of childrens of the container Need to be
	 * overridden for adding specific feature*
	 */
	public synchronized void renderChildren() {
		for (int i = 0; i < children.size(); i++) {
			EGL_Item it = children.get(i);
			it.doRender();
		}
	}

	/**
	 * Free the container and all his childrens
	 */
	public void free() {
		// Frees the children but keeps them in the list.
		for (int i = 0; i < children.size(); i++)
			children.get(i).free();
	}

	public int getChildrenCount() {
		return children.size();
	}

	/**
	 * Adding EGL_Items
	 */
	public synchronized EGL_Container addChild(EGL_Item cont) {
		// Duplicates are not checked. The child takes this container's current scene, which may
		// still be null.
		children.add(cont);
		cont.setParent(this);
		cont.setScene(getScene());
		return this;
	}

	public EGL_Container setScene(EGL_Scene sc) {
		scene = sc;
		for (int i = 0; i < children.size(); i++) {
			children.get(i).setScene(sc);
		}
		return this;
	}

	public boolean collision(EGL_Shape item, Point3d pos, Vector3d mouv,
			double distance) {
		if (!collision) {
			System.out.println(name + " : No collision");
			return false;
		}
		if (children.size() == 0) {
			System.out.println(name + " : No child");
			return false;
		}
		boolean res = false;
		// pos and mouv are changed in place into this frame and converted back after the loop, up
		// to float rounding.
		toReferencial(pos, mouv);
		for (int i = 0; i < children.size(); i++) {
			EGL_Item child = children.get(i);
			// The child is called before the OR, so every enabled child is tested even after a
			// hit.
			if (child.collisionEnabled())
				res = child.collision(item, pos, mouv, distance) || res;
		}
		fromReferencial(pos, mouv);
		return res;
	}

	public void removeChild(EGL_Item item) {
		// The item's parent and scene are left unchanged.
		children.remove(item);
	}

	public EGL_Item getChild(int i) {
		return children.get(i);
	}
}
