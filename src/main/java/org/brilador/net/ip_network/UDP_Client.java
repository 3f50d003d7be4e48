package org.brilador.net.ip_network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UDP_Client implements IP_Client {
	
	String Name = "";
	
	public String getName() {
		return Name;
	}

	public void setName(String na) {
		Name = na;
	}
	@Override
	public void setDisconnectListener(IP_DiconnectListener ip_DiconnectListener) {
		DisLis = ip_DiconnectListener;
	}

	private DatagramSocket s_out;//L'objet socket d'envois
	private ByteArrayOutputStream baos;//L'objet du message utile avant qu'il soit finalisé par toByteArray
	private DataOutputStream dos;//L'objet fournissant les méthode des type primitifs brut C'est ce qui sera envoyé par la socket
	private int OutPort;//Port de connection de sortie
	private String OutAddress;//adresse de connection de sortie
	IP_DiconnectListener DisLis;
	
	private static int GenericPort = 1982; /*Diferent du port normal d'envois (1977) Définit le port à partir duquel sera défini le port suivant ...*/
	//Il sert lorsque deux process sur le même poste veulent communiquer de concert
	private UDP_Client connection;
	@Override
	public String getIP() {
		return OutAddress;
	}	
	public UDP_Client(String adress,int out_port){
		this(adress,out_port,false);
	}
	public static void setPort(int port){
		GenericPort = port;
	}
	public UDP_Client() {
		this("127.0.0.1",GenericPort,false);
	}
	public UDP_Client(String address,int port,boolean targetIsPD) {
		connection = this;
		connected = true;
		try{
			OutAddress = address;
			OutPort = port;
			targetPD = targetIsPD;
			connect();
		}catch(IOException exc) {
			System.out.println("Connection d'envois UDP ... Failed");
			connected = false;
		}
	}
	@Override
	public void send(String adress,Object... message ){
		String mes = adress;
		if(message!=null){
			for (Object o : message) {
				mes+=" "+o.toString();
			}
		}
		send(mes); 
	}
	@Override
	public boolean isConnected() {
		return connected;
	}
	public void send(final String message) {
		if(connection==null)
			connection = new UDP_Client();
		try {
			if(isPDTarget())
				connection.dos.write((message+";\n").getBytes());
			else
				connection.dos.write(message.getBytes());
			byte []tab = connection.baos.toByteArray();
			connection.dos.flush();
			connection.baos.reset();
			
			DatagramPacket p = new DatagramPacket(tab, tab.length);
			connection.s_out.send(p);
		} catch (Exception  exc) {
		}
	}
	boolean targetPD = false;
	private boolean isPDTarget(){
		return targetPD;
	}
	boolean connected = false;
	public void disconnect(){
		try {
			connection.s_out.close();
			connected = false;
		} catch (Exception exc) {
		}
	}
	public void connect() throws SocketException {
		s_out = new DatagramSocket();//no check beacuse the check is done when write on the stream. (in the send)
		s_out.connect(new InetSocketAddress(OutAddress, OutPort));
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		connected = s_out.isConnected();
	}
	@Override
	public boolean close() {
		disconnect();
		return true;
	}
	public int getOutputPort() {
		return s_out.getLocalPort();
	}
	
}
