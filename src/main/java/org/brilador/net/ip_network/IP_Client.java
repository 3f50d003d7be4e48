package org.brilador.net.ip_network;

public interface IP_Client {

	/**
	 * TCP clients join adress and the arguments with spaces into one text line.
	 */
	void send(
			String adress, 
			Object...message
	);
	
    boolean isConnected();

    boolean close();
    
    /**
     * @return the ip this <code>IP_Client</code> sends messages to
     */
    String getIP();
    
    /**
     * @param listener notified when the connection is lost
     * This method is only implemented for TCP Connection only (not for OSC nor UDP)
     */
    void setDisconnectListener(
			IP_DiconnectListener listener
	);

}
