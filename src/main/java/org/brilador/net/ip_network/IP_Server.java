package org.brilador.net.ip_network;

public interface IP_Server {

    /**
     * OSC servers drop messages while inactive. TCP servers ignore this call.
     */
    void setActive(boolean active);

    boolean isActive();
    
    boolean isConnected();

    boolean close();
    
	/**
	 * @return the ip <code>IP_Server</code> receives messages from
	 */
	String getIP();
}
