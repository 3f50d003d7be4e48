/*
 * Runs a TCP server and clients on a free loopback port and checks lines in both directions, the
 * client's disconnect listener, and that close frees the port. await polls a condition until it
 * holds, because the server accepts and reads on its own threads.
 */
package org.brilador.net.ip_network;

import static org.brilador.input.EventLog.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * TCP server and clients over loopback.
 */
public class TcpTest {

	@Test
	public void linesGoBothWaysAndLeavingIsNoticed() throws Exception {
		OscUdpTest.Queue q = new OscUdpTest.Queue();
		int p = Netns.port();
		TCP_Server server = (TCP_Server) IP_Manager.TCP_createServer(p, q);
		await("the server", server::isConnected);
		TCP_Client client = (TCP_Client) IP_Manager.TCP_createClient("127.0.0.1", p);
		CountDownLatch lost = new CountDownLatch(1);
		// The latch counts down when the client sees its connection drop, which server.close below
		// must cause.
		client.setDisconnectListener(lost::countDown);
		client.send("hello", 1, 2.5);
		Object[] m = q.next();
		assertEquals("127.0.0.1", m[0]);
		assertEquals(client.getOutputPort(), m[1]);
		// The arguments are joined with spaces as text, so 2.5 appears as "2.5".
		assertEquals("hello 1 2.5", m[2]);

		// The client only prints what the server sends.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer because the client shows what it receives only by
		// printing; the finally block restores it even when an await fails.
		System.setOut(new PrintStream(printed, true));
		try {
			await("the server's side", () -> server.socks.size() == 1);
			// server.socks holds an entry for the accepted connection; wrapping its socket in a
			// client lets the test send from the server's side.
			IP_Manager.TCP_createClient(server.socks.get(0).socket).send("back");
			await("the line back", () -> printed.toString().contains("RECEIVED FROM SERVEUR : back"));
		} finally {
			System.setOut(out);
		}

		server.close();
		assertTrue("disconnect listener not called", lost.await(5, TimeUnit.SECONDS));
		// close() also ends the accept loop and frees the port.
		assertFalse(server.isConnected());
		// Binding port p again only works if close released it.
		TCP_Server again = (TCP_Server) IP_Manager.TCP_createServer(p, q);
		await("a new server on the freed port", again::isConnected);

		TCP_Client leaving = new TCP_Client(p, "127.0.0.1");
		// The two awaits require isActive to be true while a client is connected and false after
		// it leaves.
		await("the second client", again::isActive);
		leaving.close();
		await("the server to drop the client", () -> !again.isActive());
	}

	@Test
	public void refusedConnectionLeavesClientsUnconnected() throws Exception {
		int p = Netns.port();
		assertFalse(new TCP_Client(p, "127.0.0.1").isConnected());
		assertFalse(new TCP_ImageClient(p, "127.0.0.1").isConnected());
	}
}
