/*
 * Line-based TCP client: each send writes one text line made of the address followed by the
 * arguments, separated by spaces. The port/address constructor connects and, if that succeeds,
 * starts a thread that reads and prints the server's lines until the stream ends or fails; it then
 * closes the socket and notifies the disconnect listener. The Socket constructor wraps an existing
 * connection for writing only and starts no reader thread.
 */
package org.brilador.net.ip_network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class TCP_Client implements IP_Client {

	int port=1500;
	String server="localhost";
	Socket socket=null;
	
	BufferedReader input;
	PrintWriter output;
	
	int ERROR=1;
	@Override
	public String getIP() {
		return server;
	}
	
	IP_DiconnectListener DisLis;
	@Override
	public void setDisconnectListener(IP_DiconnectListener listener) {
		this.DisLis=listener;
		
	}
	/**
	 * Blocks while connecting. If the connection fails, the error is printed, socket stays null and
	 * isConnected returns false.
	 */
	public TCP_Client(
			int port, 
			String adress
	) {
		this.port = port;
		server=adress;


		try {
			System.out.println("Tring to connect TCP Client: "+adress+":"+port);
			socket = new Socket(server, port);
			System.out.println("Connected to server: "+ socket.getInetAddress()+":"+socket.getPort());
		} catch (UnknownHostException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}
		if(socket==null) return;

		try {
			// Autoflush is on, so each println leaves at once instead of waiting in the buffer.
			output = new PrintWriter(socket.getOutputStream(), true);
		} catch (IOException e) {
			System.out.println(e);
		}
		
		try {
			input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// The reader only logs lines from the server. At the end of the stream or on an
			// IOException it closes the socket and calls the listener that is set at that moment.
			new Thread() {
				public void run() {
					try {
						while (true) {
							String message = input.readLine();
							// A null line means the server closed its end; throwing sends that
							// case through the same cleanup as a read error.
							if(message==null) throw new IOException("Connection closed by the server");
							if(message!=null)
								System.out.println("RECEIVED FROM SERVEUR : " +message);
						}
					} catch (IOException e) {
						System.out.println(e);
						try {
							socket.close();
						} catch (IOException e1) {
						}
						if( DisLis!=null)DisLis.disconnected();
					}
				}
			}.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the output side is set up; nothing reads from this socket.
	 */
	public TCP_Client(Socket sock) {
		this.socket=sock;
		try {
			this.output = new PrintWriter(socket.getOutputStream(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void send(String content) {
		output.println(content);
	}
	@Override
	public boolean isConnected() {
		// Socket.isConnected stays true after the socket is closed, so this reports whether a
		// connection was ever made.
		return socket!=null && socket.isConnected();
	}
	
	@Override
	public void send(String address, Object... message) {
		// For example, send("/vol", 3, 0.5) writes the line "/vol 3 0.5".
		String mes=address;
		for(Object o:message)
			mes+=" "+o;
		send(mes);
	}

	@Override
	public boolean close() {
		try {
			socket.close();
			return true;
		} catch (IOException e) {
			System.out.println(e);
			return false;
		}
	}
	public int getOutputPort() {
		return socket.getLocalPort();
	}
}
