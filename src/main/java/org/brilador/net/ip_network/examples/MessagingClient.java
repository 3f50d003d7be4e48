/*
 * A chat client over UDP. It sends commands to the server's port 6800 and listens on a second port
 * derived from its own sending port, where the server replies; incoming "add", "list" and "join"
 * lines are appended to the text pane, and Enter sends the typed line as "say". Spaces inside a
 * text are sent as "\_" so each text stays one token, and are turned back into spaces on display.
 */
package org.brilador.net.ip_network.examples;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.brilador.net.ip_network.IP_Analyser;
import org.brilador.net.ip_network.IP_Manager;
import org.brilador.net.ip_network.UDP_Client;
import org.brilador.net.ip_network.UDP_Server;

public class MessagingClient {
	
	static boolean mappingSuccess = false;
	static boolean mappingError = false;

	static UDP_Client client;
	static JTextPane TEXT;
	static JTextField IN;
	static String login = "NOT LOGGED";
	public static void main(String[] args) {
		JFrame frame = new JFrame("Messager");
		frame.setSize(500, 400);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(TEXT=new JTextPane(),BorderLayout.CENTER);
		TEXT.setEditable(false);
		frame.getContentPane().add(IN=new JTextField(),BorderLayout.SOUTH);
		
        String serveurName = JOptionPane.showInputDialog( "Serveur Name : ","chat-server.example");
        // The login must be one word: the server only accepts "connect" followed by exactly one
        // token.
        login = ((serveurName.equals("localhost")||serveurName.equals("127.0.0.1"))?"(local)":"")+JOptionPane.showInputDialog( "Login : ");
        
        client = new UDP_Client(serveurName,6800);
        // The server applies the same offset to this client's source port, so both sides agree on
        // the reply port; example: local port 50000 gives 49000 for localhost, 49900 for a remote
        // server.
        int offset = -((serveurName.equals("localhost")||serveurName.equals("127.0.0.1"))?1000:100);
        System.out.println("connecting "+serveurName+" on port "+client.getOutputPort()+" (offset "+offset+")");
        // Asks IP_Manager to map the reply port through UPnP, so a remote server's replies can
        // reach it.
        IP_Manager.openUpnpPort(client.getOutputPort()+offset,IP_Manager.UDP,null);
        
        UDP_Server serveur1 = new UDP_Server( client.getOutputPort()+offset, new IP_Analyser(){
			@Override
			public void messageReceveid(String origin, int port, String message, Object... arguments) {
				String [] mess = message.split(" ");
				// The length checks rely on the "\_" encoding: a text holding a raw space splits
				// into more tokens and falls through to the unknown-message dialog.
				if(mess[0].equals("add")&&mess.length==3)
					TEXT.setText(TEXT.getText()+"\n"+mess[1]+" : \n     "+mess[2].replace("\\_", " "));
				else if(mess[0].equals("list")&&mess.length==2)
					TEXT.setText(TEXT.getText()+"\n"+mess[1].replace("\\_", " "));
				else if(mess[0].equals("join")&&mess.length==2)
					TEXT.setText(TEXT.getText()+"\n"+"*"+mess[1].replace("\\_", " ")+" joined the Chat");
				else
					JOptionPane.showMessageDialog( null, "UNKNOW MESSAGE RECEIVED : " + message );
			}
        	
        });
       
	        // False when the reply port could not be bound; the connect command is still sent.
	        if(!serveur1.isConnected())
	        	JOptionPane.showMessageDialog( null, "Pas de connection au serveur" );
	        // Connect to serveur With Login 
	        client.send("connect "+login);

        IN.addKeyListener(new KeyListener() {			
			@Override
			public void keyTyped(KeyEvent e) {
			}
			@Override
			public void keyReleased(KeyEvent e) {
			}
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_ENTER){
					client.send("say "+login+" "+IN.getText().replace(" ", "\\_"));
					IN.setText("");
				}
			}
		});
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// On closing: leave the chat and close the mapping, before EXIT_ON_CLOSE ends the program.
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				client.send("disconnect "+login);
				IP_Manager.closeUpnpPort(client.getOutputPort()+offset,IP_Manager.UDP);
			}
		});
		frame.setVisible(true);
	}

}
