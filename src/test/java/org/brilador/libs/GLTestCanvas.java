package org.brilador.libs;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.brilador.scene.EGL_Shape;
import org.brilador.vbo.EGL_VBO;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.GL11;

/**
 * Test harness: an EGL_DisplayCanvas in a JFrame under Xvfb. open() shows it (initGL calls the
 * builder on the GL thread), waitFrames(n) waits for n frames, pixel(x, y) reads the next frame
 * (0xRRGGBB, from the top left), onGL(task) runs code on the GL thread at the end of the next frame.
 * Set a camera frustum to see anything through the matrices.
 */
public class GLTestCanvas extends EGL_DisplayCanvas {

	public interface SceneBuilder { void build(GLTestCanvas canvas) throws Exception; }

	public static final long TIMEOUT_MS = 15000;

	final SceneBuilder builder;
	JFrame frame;
	volatile Throwable initError;
	final Object lock = new Object();
	volatile int swapped = 0;
	final ConcurrentLinkedQueue<FutureTask<?>> tasks = new ConcurrentLinkedQueue<FutureTask<?>>();

	public GLTestCanvas(int w, int h, SceneBuilder builder) throws LWJGLException {
		super(w, h, 100, false, true);
		this.builder = builder;
	}

	@Override
	public void initScene() throws Exception {
		try {
			if (builder != null) builder.build(this);
		} catch (Throwable t) {
			initError = t;
			throw t instanceof Exception ? (Exception) t : new Exception(t);
		}
	}

	public GLTestCanvas open() throws Exception {
		EventQueue.invokeAndWait(() -> {
			frame = new JFrame("GLTestCanvas");
			setPreferredSize(new Dimension(SCREEN_W, SCREEN_H));
			frame.add(this);
			frame.pack();
			frame.setVisible(true);
		});
		return this;
	}

	@Override
	public void swapBuffers() throws LWJGLException {
		for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
		synchronized (lock) { swapped++; lock.notifyAll(); }
		super.swapBuffers();
	}

	/** Waits until n more frames were drawn; fails after TIMEOUT_MS or when initScene failed. */
	public void waitFrames(int n) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		synchronized (lock) {
			int target = swapped + n;
			while (swapped < target) {
				if (initError != null) throw new AssertionError("initScene failed", initError);
				long left = end - System.currentTimeMillis();
				if (left <= 0) throw new AssertionError("only " + (swapped + n - target) + " of " + n + " frames drawn");
				lock.wait(Math.min(left, 100));
			}
		}
	}

	/** Runs call on the GL thread at the end of the next frame and gives its result. */
	public <T> T onGL(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		tasks.add(task);
		repaint();
		try {
			return task.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** The colour 0xRRGGBB at (x, y), counted from the top left, in the next drawn frame. */
	public int pixel(int x, int y) throws Exception {
		return onGL(() -> {
			ByteBuffer b = EGL_BufferManager.allocateByteBuffer(4);
			GL11.glReadPixels(x, SCREEN_H - 1 - y, 1, 1, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, b);
			return (b.get(0) & 0xFF) << 16 | (b.get(1) & 0xFF) << 8 | (b.get(2) & 0xFF);
		});
	}

	public void close() throws Exception {
		stop();
		if (frame != null) EventQueue.invokeAndWait(() -> frame.dispose());
	}

	/**
	 * A square of side size in the z = 0 plane, centred on the origin, facing +z, drawn with the
	 * given shader (null: the default shader) through an EGL_VBO.
	 */
	public static class Quad extends EGL_Shape {
		final float size;

		public Quad(EGL_Display canvas, org.brilador.shaders.EGL_Shader shader, float size) {
			super(canvas, shader, "Quad");
			this.size = size;
			build();
		}

		@Override
		public void build() {
			float s = size / 2;
			vbo = new EGL_VBO("Quad", getShader(), GL11.GL_TRIANGLES, 6);
			vbo.addVertexAttribute3f(EGL_BufferManager.allocateFloatBuffer(new float[] { -s, -s, 0, s, -s, 0, s, s, 0, -s, s, 0 }));
			vbo.addNormalAttribute(EGL_BufferManager.allocateFloatBuffer(new float[] { 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1 }));
			vbo.addTexCoordsAttribute(EGL_BufferManager.allocateFloatBuffer(new float[] { 0, 0, 1, 0, 1, 1, 0, 1 }));
			java.nio.IntBuffer faces = EGL_BufferManager.allocateIntBuffer(6);
			faces.put(new int[] { 0, 1, 2, 0, 2, 3 }).rewind();
			vbo.setFaces(faces);
		}

		@Override
		public void renderShape() { vbo.draw(scene); }

		@Override
		public void freeMemory() {}

		@Override
		public EGL_Shape clone(String newName) { return new Quad(display, getShader(), size); }
	}
}
