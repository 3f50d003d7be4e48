/*
 * Holds global state for running as a web applet. enableWebMode normalises the server root and
 * keeps the applet interface that later messages and progress reports go through; when no
 * interface is set, those calls do nothing.
 */
package org.brilador;

import org.brilador.web.EGLAppletInterface;

public class EGL_State {
	
	public static boolean isWebMode=false;
	
	public static String WebServeurRoot="";
	
	public static EGLAppletInterface jasp=null;

    public static void enableWebMode(String webserv,EGLAppletInterface jas)
    {
    	if( !webserv.startsWith("http://"))
    		WebServeurRoot="http://"+webserv;
    	else 
    		WebServeurRoot=webserv;
    	
    	jasp=jas;
    	
    	if( !WebServeurRoot.endsWith("/"))
    		WebServeurRoot+="/";
    	
    	isWebMode=true;
    }
    

    
    public static void disableWebMode()
    {
    	isWebMode=false;
    }
    
    public static void sendMessageToJavascript(String message)
    {
    	if(jasp!=null)
    		jasp.sendToJavascript(message);            	
    }


   public static void notifyProgress(int i)
   {
	   if(jasp!=null)
	   jasp.javaScriptNotifyProgress(i);
	   else System.out.println(" EGL_State.jasp  IS NULL !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ");
   }

}
