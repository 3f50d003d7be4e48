package org.brilador.net.ip_network.examples;

import org.brilador.net.ip_network.IP_Analyser;
import org.brilador.net.ip_network.IP_Client;
import org.brilador.net.ip_network.IP_Manager;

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
		
		IP_Manager.TCP_createServer(6400, reception_analyser);
		IP_Client sender = IP_Manager.TCP_createClient(IP_Manager.getMyIP().get(0), 6400);
		sender.send("Command", 1, "Position", 57.05, 5 , 5123.2f);

	}
}
