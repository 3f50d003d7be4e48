/*
 * The echo handler answers with the method, the raw query and the bracketed body, then CRLF and
 * "end". Each assertion therefore shows which parameters went into the URL and which into the form
 * body. postToString returns the whole answer with every line ended by "\n", while post and get
 * return streams whose first line is compared. Against the port from Netns.port(), postToString
 * yields "error occured" and post and get return null.
 */
package org.brilador.http_interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.brilador.net.ip_network.Netns;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * GET and POST against a loopback HTTP server that answers with what it received.
 */
public class HTTP_InterfaceTest {

	static String firstLine(DataInputStream in) throws Exception {
		// The reader uses the platform default charset, which is enough for the ASCII first lines
		// compared here.
		return new BufferedReader(new InputStreamReader(in)).readLine();
	}

	@Test
	public void queryAndBodyArriveAndTheAnswerComesBack() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", e -> {
			byte[] b = (e.getRequestMethod() + " " + e.getRequestURI().getRawQuery() + " ["
					+ new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "]\r\nend")
					.getBytes(StandardCharsets.UTF_8);
			e.sendResponseHeaders(200, b.length);
			e.getResponseBody().write(b);
			e.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
		// A GET parameter goes into the query even on a POST, with the space encoded as "+".
		HTTP_Parameter q = new HTTP_Parameter(HTTP_Parameter.GET, "q", "a b");
		HTTP_Parameter x = new HTTP_Parameter(HTTP_Parameter.POST, "x", "1");
		// é is sent as its UTF-8 bytes %C3%A9, and & as %26, so the value cannot split into
		// another parameter.
		HTTP_Parameter y = new HTTP_Parameter(HTTP_Parameter.POST, "y", "\u00e9&");
		try {
			// The server's \r\n comes back as \n, and a \n is added after the last line.
			assertEquals("POST q=a+b [x=1&y=%C3%A9%26]\nend\n", HTTP_Interface.postToString(url, q, x, y));
			assertEquals("POST q=a+b [x=1]", firstLine(HTTP_Interface.post(url, q, x)));
			// get sends only the GET parameters, so the POST parameter x is dropped and the body
			// is empty.
			assertEquals("GET q=a+b []", firstLine(HTTP_Interface.get(url, q, x)));
		} finally {
			server.stop(0);
		}
		String nobody = "http://127.0.0.1:" + Netns.port() + "/";
		assertEquals("error occured", HTTP_Interface.postToString(nobody, x));
		assertNull(HTTP_Interface.post(nobody, x));
		assertNull(HTTP_Interface.get(nobody, q));
	}
}
