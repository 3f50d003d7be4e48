package com.illposed.osc;

public interface OSCListener { 
    /**
     * Each call hands over one OSCMessage together with its time, int and date arguments.
     */
    public void acceptMessage(java.lang.String time, int s, java.util.Date date, OSCMessage oscm);
}
