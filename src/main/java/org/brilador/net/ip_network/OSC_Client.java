/*
 * Sends OSC messages to one host and port through an OSCPortOut opened once in the constructor.
 * Each send builds an OSCMessage from an address pattern and arguments and hands it to that port.
 * IOExceptions from sending are swallowed, so a failed send leaves no trace for the caller.
 */
package org.brilador.net.ip_network;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortOut;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class OSC_Client implements IP_Client {

	OSCPortOut connection;
	String adress;
	
	public OSC_Client(
			String adress, 
			int port
	) {
		InetAddress addr;
		try {
			this.adress=adress;
			// InetSocketAddress resolves the host, so a name such as localhost works as well as a
			// dotted address.
			addr = new InetSocketAddress(adress, port).getAddress();
			connection = new OSCPortOut(addr, port);
		} catch (SocketException e) {
			connection = null;
		}
	}
	@Override
	public String getIP() {
		return adress;
	}
	
	IP_DiconnectListener DisLis;
	@Override
	public void setDisconnectListener(IP_DiconnectListener listener) {
		this.DisLis=listener;
		
	}
	
	public void send(
			String adress, 
			Object...message
	) {
		// Doubles are narrowed to float before the message is built, e.g. 0.1 becomes 0.1f, and
		// other types pass unchanged; the caller's array is rewritten in place.
		for (int i = 0; i < message.length; i++) {
			if( message[i].getClass()==Double.class)
				message[i]=(float) (double)(Double)message[i];
		}
		OSCMessage mess = new OSCMessage(adress, message);
		try {
			connection.send(mess);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Sends the arguments as given, without the Double-to-float step of the varargs send.
	 */
	public void send(
			String adress, 
			Object[] message, 
			int channel
	) {
		OSCMessage mess = new OSCMessage(adress, message);
		try {
			connection.send(mess);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Reports true whatever state the port is in.
	 */
	@Override
	public boolean isConnected() {
		return true;
	}
	
	@Override
	public boolean close() {
		connection.close();
		return true;
	}

	/**
	 * Sends a message that has only an address and no arguments.
	 */
	public void send(String message) {
		OSCMessage mess = new OSCMessage(message, null);
		try {
			connection.send(mess);
		} catch (IOException e) {
		}
		
	}
	
	/**
	 * Local port of the socket the messages leave from.
	 */
	public int getOutputPort() {
		return connection.getSocket().getLocalPort();
	}
	

}
