/*
 * Streams images to a TCP server in the two formats TCP_ImageServer reads. One format is a JPEG
 * written by ImageIO; the other is a raw frame made of a four-byte length followed by RGB bytes.
 * The constructor connects once, and connect can be called again to open a new socket. Both send
 * methods are synchronized, so frames from different threads don't interleave on the stream.
 */
package org.brilador.net.ip_network;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.brilador.EGL_Log;

public class TCP_ImageClient {

	int port=1500;
	String server="localhost";
	Socket socket=null;
	
	BufferedReader input;
	OutputStream output;
	DataOutputStream outputStream;

	
	int ERROR=1;

	public TCP_ImageClient(
			int port, 
			String adress
	) {
		this.port = port;
		server=adress;
		// Connection failures are logged, and isConnected then returns false.
		connect();

	}
	public void connect() {
		try {
			socket = new Socket(server, port);
			// The send buffer holds one 640x480 RGB frame: 640*480*3 = 921,600 bytes.
			socket.setSendBufferSize(640*480*3);

		} catch (UnknownHostException e) {
			EGL_Log.Log("TCP Connexion for Image Streaming cannot be open. "+e.toString());
		} catch (IOException e) {
			EGL_Log.Log("TCP Connexion for Image Streaming cannot be open. "+e.toString());
		}
		if(socket==null) return;
		
		try {
			output = socket.getOutputStream();
			// Both wrap the same socket stream: the JPEG path writes to output directly and the
			// raw path writes through the DataOutputStream.
			outputStream = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			EGL_Log.Log("TCP Connexion for JPEG Streaming cannot be open. "+e.toString());
		}
	}
	public synchronized void send(BufferedImage image) {
			try {
				 ImageIO.write(image, "JPEG", output);
				 output.flush();
				 System.out.println("Image sent (jpeg compressed)");
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	byte[] table = new byte[0];
	public synchronized void send(int w ,int h, ByteBuffer data) {
		try {
			// The array is reallocated only when the frame size changes, so a steady 640x480
			// stream keeps one 921,600-byte array.
			if(table.length!=w*h*3)table=new byte[w*h*3];
			data.rewind();
			long t=System.currentTimeMillis();
			// rows are written bottom-up; the fourth byte of each pixel is skipped
			 for (int y = h-1; y >=0; y--) {
		         for (int x = 0; x <w ; x++) {
		        	 // Input is read as four bytes per pixel, so data must hold at least w*h*4
		        	 // bytes from its start; 640x480 reads 1,228,800.
		        	 table[(x+w*y)*3+0]=data.get();
		        	 table[(x+w*y)*3+1]=data.get();
		        	 table[(x+w*y)*3+2]=data.get();
		        	 data.get();
		         }
			}
			 System.out.print("Byte table wrote in "+(System.currentTimeMillis()-t)+" ms \t\t");
			 t=System.currentTimeMillis();
			 // writeInt is big-endian, so 921,600 goes out as 00 0E 10 00; this leading zero byte
			 // is what the server uses to tell this format from JPEG.
			 outputStream.writeInt(table.length);
			 outputStream.write(table);
			 outputStream.flush();
			 System.out.println("Image sent (RGB byte array) in "+(System.currentTimeMillis()-t)+" ms");
		} catch (Exception e) {
			e.printStackTrace();

		}
	
	}

	public boolean isConnected() {
		return socket!=null && socket.isConnected();
	}
	
	public boolean close() {
		try {
			socket.close();
			return true;
		} catch (IOException e) {
			System.out.println(e);
			return false;
		}
	}
	
	
	public static void main(String[] args) {
		System.out.println(255);
	}
}
