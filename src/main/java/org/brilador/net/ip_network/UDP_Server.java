/*
 * Receives UDP datagrams on one port and hands each to an IP_Analyser. The constructor binds the
 * port through connect(), which starts a UdpListener thread; that thread blocks in receive(),
 * records the sender for getIP(), and passes the text on whole, or as a command plus string
 * arguments when splitting is enabled. While setActive(false) holds, datagrams are still read but
 * dropped; close() stops the thread by closing the socket, then waits for it.
 */
package org.brilador.net.ip_network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UDP_Server implements IP_Server {
	
	private boolean spliting = false;
	public void enableSplitting(final boolean spli){
		spliting = spli;
	}
	
	private int InPort;//Port de connection d'entrées
	private IP_Analyser Analyser;
	public UDP_Server(final int in_port,final IP_Analyser analys) {
		try {
			Analyser = analys; 
			InPort = in_port;
			connect();
			// Only reached if connect() returned; a bind failure, such as a port already in use,
			// leaves connected false.
			connected = true;
		} catch(IOException exc) {
			connected = false;
			exc.printStackTrace();
		}

	}
	boolean connected = false;
	@Override
	public boolean isConnected(){
		return connected;
	}
	public UDP_Server(final IP_Analyser analys) {
		this(1977,analys);
	}
	
	@Override
	public String getIP() {
		return lastIP;
	}
	private class UdpListener extends Thread {
		private UdpListener(final DatagramSocket sockin) {
			// This sets the outer s_in field that close() uses; connect() keeps the socket only in
			// a local variable.
			s_in = sockin;
		}

		@Override
		public void run() {
			int bufferSize  = 25600;
			byte[] b = new byte[bufferSize];
			
			active = true;
			DatagramPacket dp = new DatagramPacket(b, b.length);
			try {
				s_in.setReceiveBufferSize(b.length);
			} catch (SocketException e1) {
				System.err.println("UDP PLAIN SERVEUR : SET RECEIVED BUFFER SIZE FAILED : "+b.length);
			}
			// Lis le message, si un truc est lu alors on l'analyse
			while (!s_in.isClosed()) {
				try {
					    s_in.receive(dp);
					    lastIP = dp.getAddress().getHostAddress();
					    int recLen = dp.getLength(); // gets rid of the extra
													// zeros at the end of the
													// array
					    String s = new String(dp.getData(), 0, recLen);
					    if(active){
					    	if(spliting){
					 		   // Example: "move 3 4" gives command "move" and arguments {"3","4"},
					 		   // all as strings.
					 		   String []t = s.split(" ");
					 		   String command = t[0];
					 		   Object[] args = new Object[t.length - 1];
							   for(int i = 1 ; i<t.length ; i++){
								   args[i-1] = t[i];
							   }
							   Analyser.messageReceveid(dp.getAddress().getHostAddress(),dp.getPort(), command, args);
							   
					 	   }
							else
						    	Analyser.messageReceveid(dp.getAddress().getHostAddress(),dp.getPort(),s);
					    }
					   
					 } catch (Exception exc) {
						 // A failing datagram is printed and the loop goes on; after close(),
						 // isClosed() ends the loop.
						 exc.printStackTrace();
					 }
			}
		}
	}
	DatagramSocket s_in;
	private volatile String lastIP;// address of the last datagram received
	static long lastSend = 0;
	static int MinDuration = 0;

	public void connect() throws SocketException {
		DatagramSocket s_in = new DatagramSocket(InPort);
		listener = new UdpListener(s_in);
		listener.start(); // close() arrete ce thread en fermant la socket
		active  = true;
	}
	private UdpListener listener;
	private boolean active = false;
	@Override
	public boolean isActive() {
		return active;
	}
	@Override
	public void setActive(boolean active) {
		this.active = active;
	}
	@Override
	public boolean close() {
		s_in.close();
		// The port is free only once the listener has left receive().
		try {
			// Skipped when close() is called on the listener thread, as from an analyser, since a
			// thread cannot join itself.
			if (listener != Thread.currentThread())
				listener.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}
}
