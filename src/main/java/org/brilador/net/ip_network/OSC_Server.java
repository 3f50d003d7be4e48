/*
 * Receives OSC messages on one port and forwards each one to an IP_Analyser while the server is
 * active. The constructor opens an OSCPortIn, registers one listener under "*", and starts
 * listening. The active flag is shared with that listener and gates delivery, so setActive can
 * pause delivery without closing the port.
 */
package org.brilador.net.ip_network;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;

import java.net.SocketException;
import java.util.Date;

public class OSC_Server implements IP_Server {

	private boolean active=false;
	
	private IP_Analyser analyser;

	OSCPortIn receiver;
	
	public OSC_Server(
			int port, 
			IP_Analyser anls
	) {
		this.analyser=anls;
		try {

			// Active is set before the port opens and reset if opening fails, so isActive also
			// reports whether the port opened.
			active=true;
			receiver = new OSCPortIn(port);
		
		
	    OSCListener listener = new OSCListener() {
	        public void acceptMessage(
	        		String ip, 
	        		int port, 
	        		Date time, 
	        		OSCMessage message
	        ) {
	        	// Messages that arrive while inactive are dropped, not queued.
	        	if(active )
	        		analyser.messageReceveid(ip,port,message.getAddress(), message.getArguments());
	        }
	    };
	    receiver.addListener("*", listener);
	    receiver.startListening();

		
		}catch(SocketException e) {
			active=false;
		}
	}
	
	@Override
	public boolean isConnected() {
		return true;
	}
	
	@Override
	public String getIP() {
		// Depends on the receiver having been created; this is the value OSCPortIn reports.
		return receiver.getRemoteIP();
	}
	
	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean active) {
		this.active=active;
	}
	
	@Override
	public boolean close() {
		receiver.close();
		return true;
	}
	
}
