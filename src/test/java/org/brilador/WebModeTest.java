package org.brilador;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.brilador.libs.ReadableDocument;
import org.brilador.splash_screen.DualProgressSplashScreen;
import org.brilador.web.EGLAppletInterface;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class WebModeTest {

	@Test
	public void documentsAndMessagesGoThroughTheWebPage() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ("asked " + ex.getRequestURI().getPath() + "\nsecond line").getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		List<String> messages = new ArrayList<String>();
		List<Integer> progress = new ArrayList<Integer>();
		try {
			EGL_State.enableWebMode("127.0.0.1:" + server.getAddress().getPort(), new EGLAppletInterface() {
				public void sendToJavascript(String message) {
					messages.add(message);
				}

				public void javaScriptNotifyProgress(int p) {
					progress.add(p);
				}
			});
			ReadableDocument doc = ReadableDocument.build("models/my scene.obj");
			assertEquals("asked /models/my scene.obj", doc.getNextLine());
			assertEquals("second line", doc.getNextLine());
			assertFalse(doc.hasMoreLine());

			EGL_State.sendMessageToJavascript("loaded");
			assertEquals(List.of("loaded"), messages);

			DualProgressSplashScreen.activate("web");
			DualProgressSplashScreen.progressMajorTo(40);
			DualProgressSplashScreen.progressMajor(2.5);
			DualProgressSplashScreen.progressMajor(2.5);
			DualProgressSplashScreen.desactivate();
			assertTrue(progress.toString(), progress.contains(40));
			assertEquals(List.of(42, 44), progress.subList(progress.size() - 2, progress.size()));
		} finally {
			EGL_State.disableWebMode();
			EGL_State.jasp = null;
			server.stop(0);
		}
	}
}
