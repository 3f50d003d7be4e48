/*
 * Line-based TCP server: each text line from any client goes to the IP_Analyser with the sender's
 * address and port. An accept thread binds the port and sets connected once bound. Each accepted
 * socket gets a ListenerThread that registers in socks and reads lines on its own thread until the
 * client leaves or a read fails, then removes itself. close shuts every client socket, then the
 * server socket, and waits for the accept thread to finish.
 */
package org.brilador.net.ip_network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class TCP_Server implements IP_Server {

	int port;
	IP_Analyser analyser;
	ServerSocket server_socket;
	Thread accepting;

	class ListenerThread{

		Socket socket;
		BufferedReader input;
		int mess;
		int trait;
		public ListenerThread(Socket sock) {
			this.socket=sock;
			// Registered before its thread starts. It removes itself when the client leaves or a read fails.
			socks.add(this);

			try {
				input=new BufferedReader(new InputStreamReader(socket.getInputStream()));
				new Thread() {
					@Override
					public void run() {
						try {
							t=System.currentTimeMillis();
							while(true){
								String message=input.readLine();
								// A null line means the client closed its end; throwing sends that
								// case through the same cleanup as a read error.
								if(message==null) throw new IOException("Connection closed by the client");
								if(message!=null) {
									System.out.println(message);
									// The whole line goes in the address parameter with an empty
									// argument array, so "/vol 3" from TCP_Client arrives as
									// adress "/vol 3" and no arguments.
									analyser.messageReceveid(socket.getInetAddress().getHostAddress(), socket.getPort(), message);
								}
							}
						} catch (IOException e) {
							System.out.println(e);
							try {
								socket.close();
							} catch (IOException e1) {
							}
							socks.remove(ListenerThread.this);
						}
					}
				}.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		long t;
	}

	/**
	 * Volatile because the accept thread writes it while caller threads read it.
	 */
	volatile boolean connected=false;
	@Override
	public boolean isConnected() {
		return connected;
	}
	Vector<ListenerThread> socks=new Vector<TCP_Server.ListenerThread>();

	public TCP_Server(
			int listenPort, 
			IP_Analyser analyserArg
	) {
		port=listenPort;
		analyser=analyserArg;
		accepting=new Thread() {
			@Override
			public void run() {
				try {
					server_socket=new ServerSocket(port);
					System.out.println("TCP waiting for clients on port: "+server_socket.getLocalPort());
					connected=true;
					while(true) {
						Socket socket=server_socket.accept();
						System.out.println("New connection accepted: "+socket.getInetAddress()+":"+socket.getPort()+
								" Receiving on port : "+socket.getLocalPort());
						new ListenerThread(socket);
					}
				} catch (IOException e) {
					System.out.println(e);
					// Also reached when close shuts the server socket and the blocked accept
					// throws.
					connected=false;
				}
			}
		};
		accepting.start();
	}

	@Override
	public boolean close() {
		// A copy: each listener thread removes itself once its socket is closed.
		for(ListenerThread t : socks.toArray(new ListenerThread[0])) {
			try {
				t.socket.close();
			} catch (IOException e) {
				System.out.println(e);
			}
		}
		// Listener threads that are still ending may call remove afterwards; removing a missing
		// entry changes nothing.
		socks.clear();
		// Null until bound. Closing it ends the accept loop; the port is free once the loop has left accept().
		try {
			if(server_socket!=null) {
				server_socket.close();
				accepting.join();
			}
		} catch (IOException e) {
			System.out.println(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}
	@Override
	public boolean isActive() {
		if(socks.size()>0)return true;
		else return false;
	}
	

	@Override
	public String getIP() {
		if(socks.size()==0)
			return null;
		if(socks.get(0).socket.getInetAddress()==null)
			return null;
		return socks.get(0).socket.getInetAddress().getHostAddress();
	}
	@Override
	public void setActive(boolean active) {}
}
