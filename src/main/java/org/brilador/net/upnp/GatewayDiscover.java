/*
 * Sets the discovery timeout, runs the inherited discover, and then sends the notifier one message
 * for each gateway found. It returns the same map it got.
 */
package org.brilador.net.upnp;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.bitlet.weupnp.GatewayDevice;
import org.xml.sax.SAXException;

/**
 * weupnp's gateway discovery, with a timeout and a {@link Notifier} told about each gateway found.
 */
public class GatewayDiscover extends org.bitlet.weupnp.GatewayDiscover {

	public Map<InetAddress, GatewayDevice> discover(Notifier notifier, int timeoutMs)
			throws IOException, SAXException, ParserConfigurationException {
		// Set first, so that the discovery that follows uses it.
		setTimeout(timeoutMs);
		Map<InetAddress, GatewayDevice> gateways = discover();
		// A null notifier only skips the messages; the gateways are returned all the same.
		if (notifier != null)
			for (GatewayDevice d : gateways.values())
				notifier.notify("Gateway found from " + d.getLocalAddress().getHostAddress() + " : "
						+ d.getFriendlyName() + " (" + d.getLocation() + ")");
		return gateways;
	}
}
