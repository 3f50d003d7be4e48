/*
 * Callback through which the OSC and TCP servers deliver each received message.
 */
package org.brilador.net.ip_network;

public interface IP_Analyser {

	void messageReceveid(
			String senderIP, 
			int portSender, 
			String adress, 
			Object...message
	);

}
