/*
 * Checks that with web mode enabled, messages and splash-screen progress reach the given
 * EGLAppletInterface, which here only records them. The finally disables web mode and sets
 * EGL_State.jasp to null, so later tests do not run in web mode.
 */
package org.brilador;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.brilador.splash_screen.DualProgressSplashScreen;
import org.brilador.web.EGLAppletInterface;
import org.junit.Test;

public class WebModeTest {

	@Test
	public void messagesAndProgressGoToTheWebPage() throws Exception {
		List<String> messages = new ArrayList<String>();
		List<Integer> progress = new ArrayList<Integer>();
		try {
			EGL_State.enableWebMode("localhost", new EGLAppletInterface() {
				public void sendToJavascript(String message) {
					messages.add(message);
				}

				public void javaScriptNotifyProgress(int p) {
					progress.add(p);
				}
			});
			EGL_State.sendMessageToJavascript("loaded");
			assertEquals(List.of("loaded"), messages);

			DualProgressSplashScreen.activate("web");
			DualProgressSplashScreen.progressMajorTo(40);
			DualProgressSplashScreen.progressMajor(2.5);
			DualProgressSplashScreen.progressMajor(2.5);
			DualProgressSplashScreen.desactivate();
			// 40 only has to appear somewhere in the list, while the last two values must be 42
			// then 44, after two steps of 2.5 from 40.
			assertTrue(progress.toString(), progress.contains(40));
			assertEquals(List.of(42, 44), progress.subList(progress.size() - 2, progress.size()));
		} finally {
			EGL_State.disableWebMode();
			EGL_State.jasp = null;
		}
	}
}
