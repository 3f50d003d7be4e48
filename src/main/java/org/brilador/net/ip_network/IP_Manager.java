package org.brilador.net.ip_network;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.brilador.libs.EGL_Utils;
import org.bitlet.weupnp.GatewayDevice;
import org.bitlet.weupnp.PortMappingEntry;
import org.brilador.net.upnp.GatewayDiscover;
import org.brilador.net.upnp.Notifier;

/**
 * 
 *  <b>IP netoworking: OSC, TCP, uPnp</b><br><br>
 * <ul>
 * <li>This class <code>IP_Manager</code> creates 
 * 			{@link IP_Server Servers} and {@link IP_Client Clients}.<br><br>
 * <li>A <code>Server</code> interprets incoming messages by analysing them 
 * 			onto an {@link IP_Analyser}.<br><br>
 * <li>A <code>Client</code> allows sending messages to an IP destination.
 * </ul>
 * <b>Example:</b><br><br>
 * <code>IP_Manager.OSC_createServer(port, new IP_Analyser() {<br>
 *
 *		{@literal @}Override<br>
 *		public void messageReceveid(<br>
 *		&nbsp;&nbsp;&nbsp;&nbsp;	String senderIP, <br>
 *		&nbsp;&nbsp; 			int portSender, <br>
 *		&nbsp;&nbsp;			String adress, <br>
 *		&nbsp;&nbsp;			Object...message<br>
 *		) {						<br>							
 *		&nbsp;&nbsp;  // The received message is an OSC Message									<br>
 *		&nbsp;}<br>
 *		});</code><br>
 */
public class IP_Manager {

	
	/**
	* Gets the current machine IP adresses (preferably: of the local network)
	* 
	* @return 			the List of current machine IP adresses
	*/
	public static Vector<String> getMyIP() {
		// On failure, whatever addresses were collected before the exception are returned, so the
		// list can be empty.
		Vector<String> ips = new Vector<String>();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while(interfaces.hasMoreElements()){
				NetworkInterface interfaceN=interfaces.nextElement();
			    Enumeration<InetAddress> ienum = interfaceN.getInetAddresses();
			    while (ienum.hasMoreElements()){
			    	InetAddress ia = ienum.nextElement();
			    	String adress=ia.getHostAddress().toString();
			    	// Four dot-separated parts selects IPv4, since IPv6 text uses colons. Loopback
			    	// addresses (127.x.x.x) are skipped.
			    	if(adress.split("\\.").length==4&&!adress.startsWith("127.")) //is IPV4 && is not localhost
			    		ips.add(adress);
			    }
			}
			return ips;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ips;
	}
	
	public static String getMyLocalIP() {
		// Takes the first address in interface enumeration order. Throws
		// ArrayIndexOutOfBoundsException when getMyIP finds none.
		return getMyIP().get(0);
	}
	
	private static IP_Client OSCBroadCast;
	public static void broadcastOSC(
			int port,
			String message, 
			Object...args
	) {
        // One client per port, reused through the OSC_createClient cache.
        OSCBroadCast=OSC_createClient("255.255.255.255", port);
        OSCBroadCast.send(message, args);
	}
	private static IP_Client UDPBroadCast;
	public static void broadcastUDP(
			int port,
			String message, 
			Object...args
	) {
		// Same rule as broadcastOSC: one client per port.
		UDPBroadCast=UDP_createClient("255.255.255.255", port);
		UDPBroadCast.send(message, args);
	}
	private static IP_Client TCPBroadCast;
	public static void broadcastTCP(
			int port,
			String message, 
			Object...args
	) {
		// Same caching as the other broadcasts, but built on a TCP client, which tries to connect
		// when it is constructed.
		if(TCPBroadCast==null)
			TCPBroadCast=TCP_createClient("255.255.255.255", port);
		TCPBroadCast.send(message, args);
	}
	
	static Hashtable<String, IP_Client> PlainOSCClient= new Hashtable<String, IP_Client>();
	public static IP_Client OSC_createClient(
			String address, 
			int port
	) {
		IP_Client cl= PlainOSCClient.get(address+"@"+port);
		if(cl!=null) return cl;
		cl= new OSC_Client(address, port);
		PlainOSCClient.put(address+"@"+port, cl);
		return cl;
	}
	
	public static IP_Client TCP_createClient(
			String adress, 
			int port
	) {
		// Not cached: every call opens a new socket.
		return new TCP_Client(port, adress);
	}
	
	static Hashtable<String, IP_Client> PlainUDPClient= new Hashtable<String, IP_Client>();
	public static IP_Client UDP_createClient(
			String address, 
			int port,
			boolean targetIsPureData
	) {
		IP_Client cl= PlainUDPClient.get(address+"@"+port+"@"+targetIsPureData);
		if(cl!=null) return cl;
		cl= new UDP_Client(address, port, targetIsPureData);
		PlainUDPClient.put(address+"@"+port+"@"+targetIsPureData, cl);
		return cl;
	}
	public static IP_Client UDP_createClient(
			String address, 
			int port
	) {
		return UDP_createClient(address, port,false);
	}
	public static IP_Client UDP_createBroadcastClient(
			int port
	) {
		return UDP_createClient("255.255.255.255", port,false);
	}
	public static IP_Client OSC_createBroadcastClient(
			int port
	) {
		return OSC_createClient("255.255.255.255", port);
	}
	
	
	
	/**
	 * Servers are never cached; each call opens a new listener.
	 */
	public static IP_Server OSC_createServer(
			int port,
	  		IP_Analyser anls
	) {
		return new OSC_Server(port, anls);
	}
	
	public static IP_Server UDP_createServer(
			int port,
			IP_Analyser anls
	) {
		return new UDP_Server(port, anls);
	}
	
	public static IP_Server TCP_createServer(
			int port,
			IP_Analyser anls
	) {
		// Returns at once. The port is bound on a background thread.
		return new TCP_Server(port, anls);
	}
	
	
	public static IP_Client TCP_createClient(
			Socket socket
	){
		return new TCP_Client(socket);
	}
	
	public static String UDP="UDP";
	public static String TCP="TCP";
	/**
	 * Shared by openUpnpPort and closeUpnpPort, so discovery runs at most once per process.
	 */
	static GatewayDiscover discover;

	/**
	 * 
	 * Tries to open a port in the local network, routed to the current IP
	 * 
	 * @param SAMPLE_PORT	port to open on the modem
	 * @param TYPE			the protocol of the opened port, like uPnp::UDP
	 * @param notifier		where to receive verbose information
	 * @return 		<code>true</code> if the port was successfuly opened
	 */
	public static boolean openUpnpPort(
			int SAMPLE_PORT,
			String TYPE,
			Notifier notifier
	) {
		try {
			if (discover == null) {
				discover = new GatewayDiscover();
				// Runs only on first use; the notifier of that first call is the one kept.
				discover.discover(notifier,5000);
				EGL_Utils.delay(300);
			}
			
			GatewayDevice d = discover.getValidGateway();
			if (d == null) {
				System.err.println("No Gateway found, aborting uPnp Port mapping...");
				return false;
			}
						
			System.out.println("Gateway found : "+d.getModelName()+"  "+d.getModelDescription());

			
			
			PortMappingEntry portMapping = new PortMappingEntry();
			// An existing entry for this external port and protocol, whoever owns it, makes this
			// return false without changing it.
			if (!d.getSpecificPortMappingEntry(SAMPLE_PORT,
					TYPE,
					portMapping)) {

				// Maps to the local address the gateway was found from, using the same number for the
				// external and internal port.
				String ip=d.getLocalAddress().getHostAddress();
				
				System.out.println("Trying to open "+TYPE+" port : "+SAMPLE_PORT+" to IP : "+ip);
								
				return d.addPortMapping(SAMPLE_PORT,
						SAMPLE_PORT,
						ip,
						TYPE,
						"JAVA software based on EGL");
			} else {
				System.out.println("PORT IS ALREADY MAPPED !");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean closeUpnpPort(
			int SAMPLE_PORT,
			String TYPE
	) {
		try {
			// The first discovery may happen here, without a notifier and without the pause that
			// openUpnpPort adds.
			if (discover == null) {
				discover = new GatewayDiscover();
				discover.discover(null,5000);
			}
			
			GatewayDevice d = discover.getValidGateway();
			if (d == null) {
				return false;
			}
			
			PortMappingEntry portMapping = new PortMappingEntry();
			// Deletes only an existing entry. The result of deletePortMapping is ignored, so true
			// means an entry was found and deletion was requested.
			if (d.getSpecificPortMappingEntry(SAMPLE_PORT,
					TYPE,
					portMapping)) {
				d.deletePortMapping(SAMPLE_PORT, TYPE);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}
		
}
