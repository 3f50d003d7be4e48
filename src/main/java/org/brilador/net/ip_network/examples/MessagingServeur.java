/*
 * Chat server: it listens on UDP port 6800, keeps one reply client per login, and relays each
 * "say" to every registered client, sender included.
 */
package org.brilador.net.ip_network.examples;

import java.util.Vector;

import org.brilador.net.ip_network.IP_Analyser;
import org.brilador.net.ip_network.UDP_Client;
import org.brilador.net.ip_network.UDP_Server;

public class MessagingServeur {
	static Vector<UDP_Client> clients = new Vector<UDP_Client>();
	public static void main(String[] args) {
		    IP_Analyser analyser  = new IP_Analyser(){
				@Override
				public void messageReceveid(String origin, int port, String message, Object... arguments) {
		    		String [] mess = message.split(" ");
		    		message = mess[0];
		    		if(message.equals("connect")&&mess.length==2){
		    			// Same offset rule as the client, applied to the datagram's source port to
		    			// find the port the client listens on.
		    			int offset = -((origin.equals("localhost")||origin.equals("127.0.0.1"))?1000:100);
		    			System.out.println("CONNECTION D'UN CLIENT (IP : "+origin+" : "+port+" (offset "+offset+")) : "+mess[1]);
		    			System.out.println();
		    			UDP_Client c = new UDP_Client(origin,port+offset);
		    			clients.add(c);
						c.setName(mess[1]);
						if(!c.isConnected())
							System.err.println("Connection reply failed OK");
						String connected = "Connected\\_:\\_";
						for(UDP_Client client:clients){
							// Entries with the new login, c itself included, are skipped, so the
							// newcomer gets a list of the others and each other client gets a
							// "join".
							if(!client.getName().equals(mess[1])){
								connected+=client.getName()+"\\_,";
								client.send("join "+mess[1]);
						}}
		    			c.send("list "+connected);
		    		}
		    		else if(message.equals("disconnect")&&mess.length==2){
		    			for(int i=0;i<clients.size();i++){
		    				if(clients.get(i).getName().equals(mess[1]))
		    					clients.remove(i--);			
		    			}
		    		}
		    		else if(message.equals("say")&&mess.length==3){
		    			for(UDP_Client client:clients){
							client.send("add "+mess[1]+" "+mess[2]);
		    			}
		    		}}       	
		    };

 		new UDP_Server(6800,analyser);
  	}
}
