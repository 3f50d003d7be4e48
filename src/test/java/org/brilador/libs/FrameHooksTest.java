/*
 * Checks EGL_DisplayCanvas frame hooks through GLTestCanvas: updateScene and postInitialisation,
 * waiting methods run on the GL thread, freeAll deleting the canvas's own GL objects, mouse
 * catching with relative moves, and lockDrawing and nextFrameExit stopping frames. Each test opens
 * a canvas, waits on the swap counter with waitFrames, and closes it in finally, so no window or
 * loop is left for later tests.
 */
package org.brilador.libs;

import static org.brilador.input.EventLog.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class FrameHooksTest {

	@Test
	public void waitingMethodsUpdateSceneAndPostInitialisationRun() throws Exception {
		AtomicInteger updates = new AtomicInteger(), invoked = new AtomicInteger();
		CountDownLatch postInit = new CountDownLatch(1);
		// A one-element array lets the anonymous method pass its result back to the test.
		boolean[] onGLThread = new boolean[1];
		GLTestCanvas c = new GLTestCanvas(16, 16, null) {
			@Override
			public void updateScene() { updates.incrementAndGet(); }

			@Override
			public void postInitialisation() { postInit.countDown(); }
		};
		try {
			c.open().waitFrames(1);
			assertTrue(postInit.await(GLTestCanvas.TIMEOUT_MS, TimeUnit.MILLISECONDS));
			c.addWaitingMethod(new EGL_RenderTimeMethod() {
				public void invoke() {
					// True only on the event dispatch thread with a current GL context, which
					// glGetString returning a version shows.
					onGLThread[0] = EventQueue.isDispatchThread() && GL11.glGetString(GL11.GL_VERSION) != null;
					invoked.incrementAndGet();
				}
			});
			// Baseline taken after queuing the method, so the three frames below are counted from
			// here.
			int before = updates.get();
			c.waitFrames(3);
			// Exactly one call over three frames: a waiting method runs once, not every frame.
			assertEquals(1, invoked.get());
			assertTrue(onGLThread[0]);
			// updateScene runs at least once per drawn frame.
			assertTrue(updates.get() >= before + 3);
			assertTrue(c.frames >= 3);
		} finally {
			c.close();
		}
	}

	@Test
	public void postInitialisationRunsWithoutTheRenderLoop() throws Exception {
		CountDownLatch postInit = new CountDownLatch(1);
		GLTestCanvas c = new GLTestCanvas(16, 16, null) {
			{ Autorepaint = false; }

			@Override
			public void postInitialisation() { postInit.countDown(); }
		};
		try {
			c.open();
			assertTrue(postInit.await(GLTestCanvas.TIMEOUT_MS, TimeUnit.MILLISECONDS));
		} finally {
			c.close();
		}
	}

	@Test
	public void freeAllFreesTheCanvasOwnGLObjects() throws Exception {
		GLTestCanvas c = new GLTestCanvas(16, 16, null);
		try {
			c.open().waitFrames(2);
			// onGL runs during swapBuffers, so the canvas's GL context is current.
			boolean[] alive = c.onGL(() -> {
				// Program ids are read before freeAll.
				int info = c.infoVBO.getShader().getShaderID(), picking = c.getDefaultPickingShader().getShaderID();
				c.freeAll();
				GL20.glUseProgram(0); // a program in use is deleted when left
				return new boolean[] { GL11.glIsTexture(c.pickingFBO.getColorTexture().getTextureID()), GL11.glIsTexture(c.infoTexture.getTextureID()),
						GL11.glIsTexture(c.subTexture.getTextureID()), GL20.glIsProgram(info), GL20.glIsProgram(picking) };
			});
			// An all-false array: none of the three textures or two programs remains.
			assertArrayEquals(new boolean[5], alive);
		} finally {
			c.close();
		}
	}

	static void waitPointerAt(int x, int y) {
		// Polls until the pointer is exactly at x, y.
		await("the pointer at " + x + "," + y, () -> MouseInfo.getPointerInfo().getLocation().equals(new Point(x, y)));
	}

	/** The pointer is held on the target in a window away from the origin; a pause's moves are not reported. */
	@Test
	public void mouseCatchingReportsMovesFromTheTargetAndResumesWhereThePointerIs() throws Exception {
		LinkedBlockingQueue<Point> moves = new LinkedBlockingQueue<Point>();
		GLTestCanvas c = new GLTestCanvas(200, 100, null) {
			{ catchCursor = true; }

			@Override
			public void mouseRelative(int dx, int dy) { if (dx != 0 || dy != 0) moves.add(new Point(dx, dy)); }
		};
		Robot robot = new Robot();
		try {
			// Moved once shown and drawing: a move made while the window is still being mapped may be undone.
			c.open().waitFrames(2);
			// Moves the window away from the screen origin and takes focus, so catching holds the
			// pointer on the canvas.
			EventQueue.invokeAndWait(() -> { c.frame.setLocation(300, 200); c.requestFocus(); });
			c.waitFrames(2);
			Point o = c.getLocationOnScreen();
			// Caught, the pointer is held at the canvas centre, 100, 50 of 200 by 100.
			waitPointerAt(o.x + 100, o.y + 50);
			robot.mouseMove(o.x + 110, o.y + 55);
			// Moving to 110, 55 from the held 100, 50 is reported as (10, 5).
			assertEquals(new Point(10, 5), moves.poll(GLTestCanvas.TIMEOUT_MS, TimeUnit.MILLISECONDS));
			c.toggleMouseCatching();
			// Catching off; moves made during the pause must not reach mouseRelative.
			Thread.sleep(200);
			robot.mouseMove(o.x + 150, o.y + 90);
			waitPointerAt(o.x + 150, o.y + 90);
			// Catching back on brings the pointer back to the centre.
			c.toggleMouseCatching();
			waitPointerAt(o.x + 100, o.y + 50);
			robot.mouseMove(o.x + 93, o.y + 53);
			// The next move is measured from the centre, not from 150, 90: 93 - 100 and 53 - 50
			// give (-7, 3).
			assertEquals(new Point(-7, 3), moves.poll(GLTestCanvas.TIMEOUT_MS, TimeUnit.MILLISECONDS));
		} finally {
			c.close();
		}
	}

	/** Holding or ending the loop can only be seen as frames that don't come: short fixed waits. */
	@Test
	public void lockDrawingHoldsFramesAndNextFrameExitEndsTheLoop() throws Exception {
		GLTestCanvas c = new GLTestCanvas(16, 16, null);
		try {
			c.open().waitFrames(2);
			c.lockDrawing(true);
			// Lets a frame already started finish before the count is read; after that no swap may
			// happen for 300 ms.
			Thread.sleep(100);
			int held = c.swapped;
			Thread.sleep(300);
			assertEquals(held, c.swapped);
			c.lockDrawing(false);
			c.waitFrames(2);
			// Ends the render loop: the same 300 ms check must find no more swaps.
			c.nextFrameExit();
			Thread.sleep(100);
			int ended = c.swapped;
			Thread.sleep(300);
			assertEquals(ended, c.swapped);
		} finally {
			c.close();
		}
	}
}
