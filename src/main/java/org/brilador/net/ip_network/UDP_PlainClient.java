package org.brilador.net.ip_network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UDP_PlainClient implements IP_Client {

	private DatagramSocket s_out;//L'objet socket d'envois
	private ByteArrayOutputStream baos;//L'objet du message utile avant qu'il soit finalisé par toByteArray
	private DataOutputStream dos;//L'objet fournissant les méthode des type primitifs brut C'est ce qui sera envoyé par la socket
	private int OutPort;//Port de connection de sortie
	private String OutAddress;//adresse de connection de sortie
	
	private static int GenericPort = 1982; /*Diferent du port normal d'envois (1977) Définit le port à partir duquel sera défini le port suivant ...*/
	//Il sert lorsque deux process sur le même poste veulent communiquer de concert
	private UDP_PlainClient connection;
	IP_DiconnectListener DisLis;
	
	@Override
	public void setDisconnectListener(IP_DiconnectListener ip_DiconnectListener) {
		DisLis = ip_DiconnectListener;
	}	
	@Override
	public String getIP() {
		return OutAddress;
	}	
	public UDP_PlainClient(String adress,int out_port){
		this(adress,out_port,false);
	}
	public static void setPort(int port){
		GenericPort = port;
	}
	public UDP_PlainClient() {
		this("127.0.0.1",GenericPort,false);
	}
	public UDP_PlainClient(String address,int port,boolean targetIsPD) {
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
	long[]lastSend = new long[7];
	int MinDuration = 0;
	@Override
	public void send(String adress,Object... message ){
		String mes = adress;
		if(message!=null){
			for (Object o : message) {
				mes+=" "+o.toString();
			}
		}
		send(mes,0); 
	}
	
	public void send(String adress, Object[] message, int channel) {
		String mes = adress;
		for (Object o : message) {
			mes+=" "+o.toString();
		}
		send(mes, channel);
	}
	
	public void send(String message){
		send(message, 0);
	}
	@Override
	public boolean isConnected() {
		return connected;
	}
	public void send(final String message,int id) {
		// id selects the channel whose last send time (lastSend) throttles sending by MinDuration
		// id must have the same value each time for each sender !
		if(!connected)
			return;
		if(connection==null)
			connection = new UDP_PlainClient();
		try {
			long c = System.currentTimeMillis();
			if(c-lastSend[id]<MinDuration)
				return;
			else
				lastSend[id] = c;
			
			if(isPDTarget())
				connection.dos.write((message+";\n").getBytes());
			else
				connection.dos.write(message.getBytes());
			byte []tab = connection.baos.toByteArray();
			connection.dos.flush();
			connection.baos.reset();
			
			DatagramPacket p = new DatagramPacket(tab, tab.length);
			connection.s_out.send(p);
		} catch (IOException  exc) {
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
	}
	@Override
	public boolean close() {
		disconnect();
		return true;
	}

}
