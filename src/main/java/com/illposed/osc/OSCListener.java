package com.illposed.osc;

import java.util.Date;

public interface OSCListener { 
    /**
     * Each call hands over one OSCMessage together with its sender's IP and port and its date.
     */
    public void acceptMessage(String ip, int port, Date date, OSCMessage message);
}
