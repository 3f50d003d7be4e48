/*
 * Runs each of two small main classes in its own process through EventLog.start and requires it to
 * end within 30 seconds with exit value 0. NoCamera builds an EGL_VideoTexture with the source
 * name "no camera", and NullMaterial gives a Quad a null material. Both build in the scene builder
 * while the canvas paints.
 */
package org.brilador.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.brilador.input.EventLog;
import org.brilador.textureManager.EGL_VideoTexture;
import org.junit.Test;

/** Code that ends the program while the canvas paints (no camera, a null material) ends the process. */
public class ExitWhilePaintingTest {

	@Test
	public void noCameraAndNullMaterialEndTheProcess() throws Exception {
		for (Class<?> main : new Class<?>[] {NoCamera.class, NullMaterial.class}) {
			EventLog out = new EventLog();
			Process p = out.start("", null, main);
			try {
				// waitFor returns false if the process is still running after 30 seconds.
				assertTrue(main.getSimpleName() + " still running", p.waitFor(30, TimeUnit.SECONDS));
			} finally {
				// Kills the child in all cases, so a hung process doesn't outlive the test.
				p.destroyForcibly();
			}
			// The logged output is the failure message, so the child's output shows why it ended
			// badly.
			assertEquals(out.events.toString(), 0, p.exitValue());
		}
	}

	public static class NoCamera {
		public static void main(String[] args) throws Exception {
			new GLTestCanvas(16, 16, c -> new EGL_VideoTexture(c, "no camera", 16, 16, 0f)).open();
		}
	}

	public static class NullMaterial {
		public static void main(String[] args) throws Exception {
			new GLTestCanvas(16, 16, c -> new GLTestCanvas.Quad(c, null, 1).setMaterial(null)).open();
		}
	}
}
