/*
 * Sends one BML string as a UDP datagram to port 4010 on localhost through IP_Manager's UDP
 * client.
 */
package org.brilador.net.ip_network.examples;

import org.brilador.net.ip_network.IP_Client;
import org.brilador.net.ip_network.IP_Manager;

public class UDP_Out {

	public static void main(String[] args) {
			IP_Client client = IP_Manager.UDP_createClient("localhost", 4010);	
	 		client.send("<bml><marc:import file=\"O:/Workspace/MARC-Framework/testSample.bml\" /></bml>");	
	}

}
