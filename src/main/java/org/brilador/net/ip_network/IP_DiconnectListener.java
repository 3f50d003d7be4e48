/*
 * Callback that TCP_Client's reader thread calls once its connection ends.
 */
package org.brilador.net.ip_network;

public interface IP_DiconnectListener {
	void disconnected();
}
