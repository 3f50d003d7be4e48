/*
 * Checks EGL_Camera position, view target, up vector and orthographic bounds, as well as shape
 * transforms, by drawing white emissive quads into a 64x64 GLTestCanvas and sampling pixels. open
 * sets a perspective frustum of -0.5 to 0.5 at near 1 with the camera at z 2, runs the test's own
 * scene builder, and waits two frames. Later changes go through onGL before pixels are read.
 */
package org.brilador.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.brilador.libs.GLTestCanvas;
import org.junit.Test;

public class CameraTest {

	static final int LIT = 0xFFFFFF, DARK = 0;

	static EGL_Shape white(GLTestCanvas cv, float size, float x, float y) {
		EGL_Shape quad = new GLTestCanvas.Quad(cv, null, size).setMaterial(new EGL_Material().setEmission(1, 1, 1, 1));
		quad.matrice[12] = x;
		quad.matrice[13] = y;
		cv.scene.addChild(quad);
		return quad;
	}

	static GLTestCanvas open(GLTestCanvas.SceneBuilder scene) throws Exception {
		GLTestCanvas c = new GLTestCanvas(64, 64, cv -> {
			// The origin lies twice as far away as the near plane, so the view there spans -1 to
			// 1: 32 pixels a unit, with the origin at pixel (32, 32).
			cv.getCamera().setFrustum(-0.5f, 0.5f, -0.5f, 0.5f, 1, 10);
			cv.getCamera().matrice[14] = 2;
			scene.build(cv);
		});
		c.open().waitFrames(2);
		return c;
	}

	/** A 0.5 quad at the origin, a 0.2 marker above it at y = 0.5, the camera at z = 2. */
	@Test
	public void positionTargetAndUpVectorMoveTheShapeOnScreen() throws Exception {
		EGL_Shape[] quad = new EGL_Shape[1];
		GLTestCanvas c = open(cv -> {
			quad[0] = white(cv, 0.5f, 0, 0);
			white(cv, 0.2f, 0, 0.5f);
		});
		EGL_Camera cam = c.getCamera();
		try {
			assertEquals(LIT, c.pixel(32, 32));
			// The marker at y 0.5 lands on row 32 - 0.5 * 32 = 16.
			assertEquals(LIT, c.pixel(32, 16));
			// Moving the camera 0.5 along x shifts the scene 16 pixels to the left, so the quad's
			// centre moves to column 16.
			c.onGL(() -> cam.matrice[12] = 0.5f);
			assertEquals(DARK, c.pixel(32, 32));
			assertEquals(LIT, c.pixel(16, 32));
			// setViewTarget turns the camera towards the quad, which brings it back to the centre.
			c.onGL(() -> { cam.setViewTarget(quad[0]); return null; });
			assertEquals(LIT, c.pixel(32, 32));
			// With +x as up, screen right becomes world -y, so the marker at y 0.5 moves from row
			// 16 to column 16 on the middle row.
			c.onGL(() -> { cam.matrice[12] = 0; cam.setUpVector(new Vector3d(1, 0, 0)); return null; });
			assertEquals(DARK, c.pixel(32, 16));
			assertEquals(LIT, c.pixel(16, 32));
		} finally {
			c.close();
		}
	}

	/** Orthographic bounds x 0..2, y -1..1: the quad at x = 0.5 lands half way to the left edge. */
	@Test
	public void orthographicCameraWithUnsymmetricBounds() throws Exception {
		GLTestCanvas c = open(cv -> {
			cv.getCamera().mode = EGL_Camera.ORTHOGRAPHIC;
			// x from 0 to 2 over 64 pixels gives 32 a unit: x 0.5 is column 16, column 32 is x 1,
			// beyond the quad, and row 16 is y 0.5, off the quad.
			cv.getCamera().setFrustum(0, 2, -1, 1, 1, 10);
			white(cv, 0.5f, 0.5f, 0);
		});
		try {
			assertEquals(LIT, c.pixel(16, 32));
			assertEquals(DARK, c.pixel(32, 32));
			assertEquals(DARK, c.pixel(16, 16));
		} finally {
			c.close();
		}
	}

	/** An item's current matrix is its own place in the scene: not its siblings', not the view. */
	@Test
	public void siblingsKeepOnlyTheirOwnTransform() throws Exception {
		EGL_Shape[] items = new EGL_Shape[2];
		GLTestCanvas c = open(cv -> {
			items[0] = white(cv, 0.1f, 1, 0);
			items[1] = white(cv, 0.1f, 0, 2);
		});
		try {
			// fromReferencial of the origin gives the item's own place, (0, 2, 0), and not that of
			// its sibling at (1, 0, 0).
			Point3d p = c.onGL(() -> items[1].fromReferencial(new Point3d()));
			assertArrayEquals(new double[] { 0, 2, 0 }, new double[] { p.x, p.y, p.z }, 1e-6);
			// toReferencial maps the world point (1, 0, 0), where items[0] sits, to the origin of
			// items[0]'s own coordinates.
			p = c.onGL(() -> { Point3d q = new Point3d(1, 0, 0); items[0].toReferencial(q); return q; });
			assertArrayEquals(new double[] { 0, 0, 0 }, new double[] { p.x, p.y, p.z }, 1e-6);
		} finally {
			c.close();
		}
	}
}
