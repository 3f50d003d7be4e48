package org.brilador.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.lwjgl.opengl.GL11;

public class FrameHooksTest {

	@Test
	public void waitingMethodsUpdateSceneAndPostInitialisationRun() throws Exception {
		AtomicInteger updates = new AtomicInteger(), invoked = new AtomicInteger();
		CountDownLatch postInit = new CountDownLatch(1);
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
					onGLThread[0] = EventQueue.isDispatchThread() && GL11.glGetString(GL11.GL_VERSION) != null;
					invoked.incrementAndGet();
				}
			});
			int before = updates.get();
			c.waitFrames(3);
			assertEquals(1, invoked.get());
			assertTrue(onGLThread[0]);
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

	/** Holding or ending the loop can only be seen as frames that don't come: short fixed waits. */
	@Test
	public void lockDrawingHoldsFramesAndNextFrameExitEndsTheLoop() throws Exception {
		GLTestCanvas c = new GLTestCanvas(16, 16, null);
		try {
			c.open().waitFrames(2);
			c.lockDrawing(true);
			Thread.sleep(100);
			int held = c.swapped;
			Thread.sleep(300);
			assertEquals(held, c.swapped);
			c.lockDrawing(false);
			c.waitFrames(2);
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
