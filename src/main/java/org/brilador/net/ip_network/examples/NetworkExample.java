/*
 * Prints this machine's addresses, then starts a TCP server on port 6400 and sends it one command
 * with mixed arguments from a client on the first listed address; the analyser prints each
 * argument's runtime class, showing how the values arrive.
 */
package org.brilador.net.ip_network.examples;

import org.brilador.libs.EGL_Utils;
import org.brilador.net.ip_network.IP_Analyser;
import org.brilador.net.ip_network.IP_Client;
import org.brilador.net.ip_network.IP_Manager;
import org.brilador.net.ip_network.IP_Server;

public class NetworkExample {


	public static void main(String[] args) {
		
		IP_Analyser reception_analyser = new IP_Analyser() {
			@Override
			public void messageReceveid(String ip, int port, String message, Object ...args) {
				System.out.println("Message Received from IP : "+ip);
				System.out.println("\t COMMAND   : "+message);
				System.out.println("\t ARGUMENTS : ");
				for(Object o:args)
					System.out.println("\t\t "+o.getClass().getName()+" : "+o);
			}
		};		
		
		for(String s:IP_Manager.getMyIP())
			System.out.println(s);
		
		IP_Server server = IP_Manager.TCP_createServer(6400, reception_analyser);
		// The server binds on its own thread: wait for it before connecting.
		while(!server.isConnected()) EGL_Utils.delay(10);
		// Needs getMyIP() to list at least one address; the client targets the port the server
		// listens on.
		IP_Client sender = IP_Manager.TCP_createClient(IP_Manager.getMyIP().get(0), 6400);
		sender.send("Command", 1, "Position", 57.05, 5 , 5123.2f);

	}
}
