package org.brilador.net.ip_network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import standin.upnp.StandInRouter;

/**
 * UPnP port mapping against the stand-in router, and getMyIP, in a network namespace of their own
 * (see {@link Netns}); main runs inside it.
 */
public class UpnpTest {

	@Test
	public void mapsAndUnmapsPortsOnTheRouter() throws Exception {
		// No router: with no address to search from, discovery ends at once.
		String out = Netns.run("ip addr del 10.77.0.1/24 dev v0; $JAVA " + UpnpTest.class.getName() + " norouter;"
				+ "ip addr add 10.77.0.1/24 dev v0; $JAVA " + UpnpTest.class.getName() + " router", 40);
		// Netns.run returns the children's output; this line from the router shows that the
		// mapping reached it.
		assertTrue(out, out.contains("Stand-in router: mapped TCP 7000 to 10.77.0.1:7000"));
	}

	public static void main(String[] args) {
		try {
			inside(args);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}

	static void inside(String[] args) throws Exception {
		// With no address on v0, both opening and closing report false.
		if (args[0].equals("norouter")) {
			assertFalse(IP_Manager.openUpnpPort(7000, IP_Manager.TCP, null));
			assertFalse(IP_Manager.closeUpnpPort(7000, IP_Manager.TCP));
			return;
		}
		assertEquals(new Vector<String>(Arrays.asList("10.77.0.1")), IP_Manager.getMyIP());
		StandInRouter router = new StandInRouter(InetAddress.getByName("10.77.0.1"));
		Vector<String> told = new Vector<String>();
		assertTrue(IP_Manager.openUpnpPort(7000, IP_Manager.TCP, new org.brilador.net.upnp.Notifier() {
			@Override
			public void notify(String details) {
				told.add(details);
			}
		}));
		// The notifier is called exactly once for the successful mapping.
		assertEquals(1, told.size());
		assertEquals("10.77.0.1:7000 JAVA software based on EGL", router.mappings.get("TCP 7000"));
		// Mapping the same protocol and port a second time returns false, while UDP on the same
		// port is a separate mapping.
		assertFalse(IP_Manager.openUpnpPort(7000, IP_Manager.TCP, null));
		assertTrue(IP_Manager.openUpnpPort(7000, IP_Manager.UDP, null));
		assertTrue(IP_Manager.closeUpnpPort(7000, IP_Manager.TCP));
		assertEquals("[UDP 7000]", router.mappings.keySet().toString());
		// Closing a mapping that is already gone returns false.
		assertFalse(IP_Manager.closeUpnpPort(7000, IP_Manager.TCP));
	}
}
