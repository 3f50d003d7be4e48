// Stand-in for the OSCPortIn class of the modified JavaOSC (served by no registry): receives OSC
// messages on a UDP port and hands each one, with its sender, to the listeners of its address
// ("*" listens to every address).
package com.illposed.osc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OSCPortIn {

	private DatagramSocket socket;
	private Map<String, OSCListener> listeners = new ConcurrentHashMap<String, OSCListener>();
	private volatile String remoteIP;
	private Thread listening;

	public OSCPortIn(int port) throws SocketException {
		socket = new DatagramSocket(port);
	}

	public void addListener(String address, OSCListener listener) {
		listeners.put(address, listener);
	}

	public void startListening() {
		listening = new Thread("OSCPortIn " + socket.getLocalPort()) {
			@Override
			public void run() {
				byte[] buffer = new byte[65536];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				while (!socket.isClosed()) {
					try {
						packet.setLength(buffer.length);
						socket.receive(packet);
					} catch (IOException e) {
						continue;
					}
					OSCMessage message = OSCMessage.fromBytes(buffer, packet.getLength());
					if (message == null)
						continue;
					remoteIP = packet.getAddress().getHostAddress();
					for (Map.Entry<String, OSCListener> e : listeners.entrySet())
						if (e.getKey().equals("*") || e.getKey().equals(message.getAddress()))
							e.getValue().acceptMessage(remoteIP, packet.getPort(), new Date(), message);
				}
			}
		};
		listening.start();
	}

	/**
	 * Closes the socket, which ends the listening; returns once the listening thread has left
	 * receive(), so that the port is free.
	 */
	public void close() {
		socket.close();
		try {
			if (listening != null && listening != Thread.currentThread())
				listening.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * @return the address of the last sender, null before the first message
	 */
	public String getRemoteIP() {
		return remoteIP;
	}
}
