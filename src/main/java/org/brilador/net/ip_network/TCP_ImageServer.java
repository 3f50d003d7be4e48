/*
 * Accepts TCP connections on one port and turns each client's stream into BufferedImages for an
 * IP_JpegAnalyser. A background thread binds the ServerSocket and creates a ListenerThread for
 * each connection; each one registers in socks and starts a reading thread. That thread peeks at
 * the first byte and picks one format for the whole connection: a sequence of JPEGs, or raw
 * 640x480 RGB frames, each preceded by a four-byte length. Images are delivered from the reading
 * threads, so with several clients the analyser can be called from several threads at once.
 */
package org.brilador.net.ip_network;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.brilador.libs.EGL_BufferManager;

public class TCP_ImageServer {

	int port;
	IP_JpegAnalyser analyser;
	ServerSocket server_socket;

	/**
	 * Not itself a Thread: it owns one socket and starts the thread that reads from it.
	 */
	class ListenerThread{

		Socket socket;
		InputStream input;
		DataInputStream ds;

		boolean JPEG_mode=false;

		/**
		 * In raw mode this one object is filled in place and passed for every frame, so an
		 * analyser that keeps it sees later frames overwrite it.
		 */
		BufferedImage image =new BufferedImage(640, 480,BufferedImage.TYPE_INT_RGB);
		byte bytes[] =new byte[640*480*3];

		ByteBuffer buf=EGL_BufferManager.allocateByteBuffer(640*480*3*10);

		public ListenerThread(Socket sock) {
			this.socket=sock;
			socks.add(this);
			// The arguments rank bandwidth highest, latency next and connection time last.
			socket.setPerformancePreferences(0, 1, 2);
			try {
				socket.setReceiveBufferSize(640*480*3);
			} catch (SocketException e2) {
				e2.printStackTrace();
			}

			try {
				input=new BufferedInputStream(socket.getInputStream());
				ds=new DataInputStream(input);

				new Thread() {
					@Override
					public void run() {
						try {
							// A JPEG starts with 0xFF, a raw frame with its length (0 as first byte).
							input.mark(1);
							// Mark and reset let the first byte be inspected without consuming it.
							// An empty stream reads -1, which selects raw mode, and the raw loop
							// then ends at once.
							JPEG_mode=input.read()==0xFF;
							input.reset();
							if(JPEG_mode) 
								while(true) {
									byte[] jpeg=readJPEG(ds);
									if(jpeg==null) break;
									image=ImageIO.read(new ByteArrayInputStream(jpeg));
									analyser.imageReceived(image);
								}
							else {
								// l counts skipped header bytes, canal is the next channel, color
								// builds an opaque ARGB pixel and x,y is its target. They persist
								// across reads, so a pixel split between two reads is still
								// assembled.
								int l=0;
								int canal=0;
								int color=0xff<<24;
								int x=0,y=0;
								while(true){
									int r=ds.read(bytes);
									if(r<0) break;


									for (int i = 0; i < r; i++) {
										// The length value itself is never used; every frame is
										// taken to be exactly 640x480.
										if(l<4) {
											l++;
											continue; // the first four bytes hold the data length
										}
										switch (canal) {
										case 0:
											// Bytes 0x12, 0x34 and 0x56 build the color
											// 0xFF123456.
											color|=(0xff & bytes[i])<<16;
											canal++;
											break;
										case 1:
											color|=(0xff& bytes[i])<<8;
											canal++;
											break;
										case 2:
											color|=0xff & bytes[i];
											canal++;
											break;
										default:
											break;
										}
										if(canal==3) {
											canal=0;
											image.setRGB(x, y, color);
											color=0xff<<24;
											x++;
											if(x>=640) {
												x=0;
												y++;
												// After 307,200 pixels the frame is delivered and l
												// is reset, so the next four bytes are skipped as
												// the following frame's length.
												if(y>=480) {
													y=0;
													analyser.imageReceived(image);
													l=0;
												}
											}
										}
									}
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reads one JPEG, SOI to EOI, and nothing after it; null at the end of the stream. Marker
	 * segments are copied by their length, entropy-coded data up to the next marker that is
	 * neither a stuffed 0xFF nor a restart marker.
	 */
	static byte[] readJPEG(DataInputStream in) throws IOException {
		int b=in.read();
		if(b<0) return null;
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		out.write(b);
		// The two SOI bytes are copied as they come.
		out.write(in.readUnsignedByte());
		boolean entropy=false;
		while(true) {
			b=in.readUnsignedByte();
			out.write(b);
			if(b!=0xFF) {
				if(entropy) continue;
				throw new IOException("JPEG marker expected");
			}
			int m;
			// Extra 0xFF fill bytes before a marker code are copied and skipped.
			do { m=in.readUnsignedByte(); out.write(m); } while(m==0xFF);
			if(m==0x00||(m>=0xD0&&m<=0xD7)) continue;
			if(m==0xD9) return out.toByteArray();
			// The segment length counts its own two bytes, so a length of 16 means 14 more bytes
			// follow.
			int len=in.readUnsignedShort();
			out.write(len>>8);
			out.write(len&0xFF);
			byte[] segment=new byte[len-2];
			in.readFully(segment);
			out.write(segment);
			// Entropy-coded data follows a start of scan (SOS).
			entropy=m==0xDA;
		}
	}


	Vector<ListenerThread> socks=new Vector<TCP_ImageServer.ListenerThread>();

	/**
	 * Returns at once because binding happens on the thread, so a port already in use only prints
	 * the exception.
	 */
	public TCP_ImageServer(
			int listenPort, 
			IP_JpegAnalyser jpegAnalyser
	) {
		port=listenPort;
		analyser=jpegAnalyser;
		new Thread() {
			@Override
			public void run() {
				try {
					server_socket=new ServerSocket(port);
					System.out.println("TCP waiting for clients on port: "+server_socket.getLocalPort());
					
					while(true) {
						Socket socket=server_socket.accept();
						System.out.println("New connection accepted: "+socket.getInetAddress()+":"+socket.getPort());

						new ListenerThread(socket);
					}
				} catch (IOException e) {
					System.out.println(e);
				}
			}
		}.start();
	}

	/**
	 * Closing a client socket makes its reading thread end with an IOException.
	 */
	public boolean close() {
		for(ListenerThread t : socks) {
			try {
				t.socket.close();
			} catch (IOException e) {
				System.out.println(e);
			}
		}
		socks.clear();
		// Null until bound. Closing it ends the accept loop.
		try {
			if(server_socket!=null)
				server_socket.close();
		} catch (IOException e) {
			System.out.println(e);
		}
		return true;
	}
	/**
	 * True while any connection is registered; entries are removed only by close.
	 */
	public boolean isActive() {
		if(socks.size()>0)return true;
		else return false;
	}

	public void setActive(boolean active) {}
	public static void main(String[] args) {
		ByteBuffer b=EGL_BufferManager.allocateByteBuffer(40);
		b.putInt(92100);
		b.rewind();
		System.out.println(b.getInt());
	}
}
