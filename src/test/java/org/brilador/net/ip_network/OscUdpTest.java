/*
 * Exercises the OSC and UDP servers and clients made by IP_Manager by sending real datagrams to a
 * port from Netns.port and reading what the server hands to its analyser. Queue collects each
 * delivery from the server's side, and next blocks the test until one arrives or five seconds
 * pass, so the checks follow the order of the sends. Broadcasts cannot be tested on the shared
 * network, so broadcastsReachEveryPort launches main in a fresh JVM inside a namespace. There,
 * four servers on fixed ports each tag what they receive with their own port.
 */
package org.brilador.net.ip_network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * OSC and UDP servers and clients over loopback; broadcasts inside a network namespace of their own
 * (main runs there, see {@link Netns}).
 */
public class OscUdpTest {

	/** Each received message as {senderIP, senderPort, adress, arguments}. */
	static class Queue extends LinkedBlockingQueue<Object[]> implements IP_Analyser {
		private static final long serialVersionUID = 1L;

		@Override
		public void messageReceveid(String senderIP, int portSender, String adress, Object... message) {
			// The varargs array is stored as a single element, so m[3] is the whole Object[] of
			// arguments and the tests cast it back.
			add(new Object[] { senderIP, portSender, adress, message });
		}

		Object[] next() throws InterruptedException {
			// A null from poll means nothing came within five seconds; failing here gives a clear
			// message instead of a NullPointerException in the caller.
			Object[] m = poll(5, TimeUnit.SECONDS);
			assertTrue("nothing received", m != null);
			return m;
		}
	}

	@Test
	public void oscCarriesTypedArgumentsAndTheSender() throws Exception {
		int p = Netns.port();
		Queue q = new Queue();
		IP_Manager.OSC_createServer(p, q);
		OSC_Client client = (OSC_Client) IP_Manager.OSC_createClient("127.0.0.1", p);
		// The checks below require the int to arrive as an Integer and the double 2.5 to arrive as
		// the float 2.5f.
		client.send("/a", 1, 2.5, "s");
		Object[] m = q.next();
		assertEquals("127.0.0.1", m[0]);
		// The port reported to the analyser must be the client's own bound output port.
		assertEquals(client.getOutputPort(), m[1]);
		assertEquals("/a", m[2]);
		assertArrayEquals(new Object[] { 1, 2.5f, "s" }, (Object[]) m[3]);
		// A message with an address and no arguments still arrives, with an empty argument array
		// and not null.
		client.send("/b");
		m = q.next();
		assertEquals("/b", m[2]);
		assertEquals(0, ((Object[]) m[3]).length);
	}

	@Test
	public void udpSplitsOnRequestAndEndsPureDataMessages() throws Exception {
		int p = Netns.port();
		Queue q = new Queue();
		UDP_Server server = (UDP_Server) IP_Manager.UDP_createServer(p, q);
		IP_Client plain = IP_Manager.UDP_createClient("127.0.0.1", p);
		IP_Client pd = IP_Manager.UDP_createClient("127.0.0.1", p, true);
		// Asking for the pure-data variant must give a different client object from the plain one
		// for the same host and port.
		assertNotSame(plain, pd);
		plain.send("cmd", 1, "b");
		Object[] m = q.next();
		// Without splitting, the whole line arrives as the address, its words joined by single
		// spaces: "cmd 1 b".
		assertEquals("cmd 1 b", m[2]);
		assertEquals(((UDP_Client) plain).getOutputPort(), m[1]);
		pd.send("pd");
		// The pure-data client ends its message with ";\n".
		assertEquals("pd;\n", q.next()[2]);
		// Once splitting is on, the first word becomes the address and the rest arrive as String
		// arguments, so 1 comes back as "1" and not as a number.
		server.enableSplitting(true);
		plain.send("cmd", 1, "b");
		m = q.next();
		assertEquals("cmd", m[2]);
		assertArrayEquals(new Object[] { "1", "b" }, (Object[]) m[3]);
	}

	@Test
	public void udpServerOutlivesFailingAnalyser() throws Exception {
		int p = Netns.port();
		Queue q = new Queue();
		IP_Manager.UDP_createServer(p, (ip, port, adress, args) -> {
			if (adress.equals("bad"))
				throw new IllegalStateException("analyser failure");
			q.add(new Object[] { adress });
		});
		UDP_Client client = new UDP_Client("127.0.0.1", p);
		// Twenty-four failing deliveries in a row must not stop the server; receiving "good"
		// afterwards proves it is still reading.
		for (int i = 0; i < 24; i++)
			client.send("bad");
		client.send("good");
		assertEquals("good", q.next()[0]);
	}

	@Test
	public void closeFreesThePortsAndUdpServerTellsTheSender() throws Exception {
		int p = Netns.port();
		Queue q = new Queue();
		UDP_Server udp = (UDP_Server) IP_Manager.UDP_createServer(p, q);
		UDP_Client client = new UDP_Client("127.0.0.1", p);
		client.send("a");
		q.next();
		assertEquals("127.0.0.1", udp.getIP());
		UDP_PlainClient plain = new UDP_PlainClient("127.0.0.1", p);
		assertTrue(plain.close());
		assertFalse(plain.isConnected());
		int clientPort = client.getOutputPort();
		assertTrue(client.close());
		// Binding a new socket on the client's old port throws if close left that port bound, so
		// this line checks that it was freed.
		new DatagramSocket(clientPort).close();
		assertTrue(udp.close());

		// Reusing port p for the OSC server also checks that udp.close released it.
		IP_Server osc = IP_Manager.OSC_createServer(p, q);
		OSC_Client oscClient = new OSC_Client("127.0.0.1", p);
		int oscClientPort = oscClient.getOutputPort();
		assertTrue(oscClient.close());
		new DatagramSocket(oscClientPort).close();
		assertTrue(osc.close());
		// A second OSC server on the same port can only come up active if osc.close freed the
		// port.
		assertTrue(IP_Manager.OSC_createServer(p, q).isActive());
	}

	@Test
	public void udpClientsKeepAccentsAndTellAnUnresolvedHost() throws Exception {
		int p = Netns.port();
		Queue q = new Queue();
		IP_Manager.UDP_createServer(p, q);
		// é is outside ASCII, so both client kinds are checked to carry it through unchanged.
		new UDP_PlainClient("127.0.0.1", p).send("caf\u00e9");
		assertEquals("caf\u00e9", q.next()[2]);
		new UDP_Client("127.0.0.1", p).send("d\u00e9j\u00e0");
		assertEquals("d\u00e9j\u00e0", q.next()[2]);
		// A mistyped IPv6 literal is never looked up.
		UDP_PlainClient plain = new UDP_PlainClient("[::1", p);
		// The missing closing bracket makes the host unresolvable: the client reports itself
		// unconnected, and send must still return without throwing.
		assertFalse(plain.isConnected());
		plain.send("nothing to send to");
		assertFalse(new UDP_Client("[::1", p).isConnected());
	}

	@Test
	public void broadcastsReachEveryPort() throws Exception {
		// The child JVM runs main below; Netns.run fails this test unless main exits with 0 within
		// 20 seconds.
		Netns.run("$JAVA " + OscUdpTest.class.getName(), 20);
	}

	public static void main(String[] args) {
		try {
			Queue q = new Queue();
			// Ports 47141 and 47142 get UDP servers and 47143 and 47144 get OSC servers; each
			// analyser prefixes its port, so the result shows which server got which message.
			for (int p = 47141; p <= 47144; p++) {
				String port = p + " ";
				IP_Analyser a = (ip, sender, adress, message) -> q.add(new Object[] { port + adress });
				if (p < 47143)
					IP_Manager.UDP_createServer(p, a);
				else
					IP_Manager.OSC_createServer(p, a);
			}
			IP_Manager.broadcastUDP(47141, "u1");
			IP_Manager.broadcastUDP(47142, "u2");
			IP_Manager.broadcastOSC(47143, "/o3");
			IP_Manager.broadcastOSC(47144, "/o4", 4);
			// The TreeSet sorts the four entries whatever order they arrived in, so the expected
			// string is fixed: "47141 u1" sorts before "47142 u2", and so on.
			TreeSet<Object> got = new TreeSet<Object>();
			for (int i = 0; i < 4; i++)
				got.add(q.next()[0]);
			assertEquals("[47141 u1, 47142 u2, 47143 /o3, 47144 /o4]", got.toString());
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
		// Exits with 0 without waiting on any threads the servers started.
		System.exit(0);
	}
}
