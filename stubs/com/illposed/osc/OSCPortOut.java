// Stand-in for the OSCPortOut class of the modified JavaOSC (served by no registry): sends OSC
// messages as UDP datagrams to one address and port.
package com.illposed.osc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class OSCPortOut {

	private DatagramSocket socket;
	private InetAddress address;
	private int port;

	public OSCPortOut(InetAddress address, int port) throws SocketException {
		this.address = address;
		this.port = port;
		socket = new DatagramSocket();
	}

	public void send(OSCMessage message) throws IOException {
		byte[] b = message.getByteArray();
		socket.send(new DatagramPacket(b, b.length, address, port));
	}

	public void close() {
		socket.close();
	}

	public DatagramSocket getSocket() {
		return socket;
	}
}
