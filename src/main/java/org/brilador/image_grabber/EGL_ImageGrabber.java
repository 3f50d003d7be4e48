/*
 * Reads the framebuffer on each render and sends it over TCP. The constructor allocates a
 * W*H*4-byte RGBA buffer and, only when compression is on, an RGB image. doRender fills that image
 * from the buffer and sends it, or else sends the raw bytes with their size.
 */
package org.brilador.image_grabber;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.brilador.libs.EGL_BufferManager;
import org.brilador.net.ip_network.TCP_ImageClient;
import org.brilador.scene.EGL_Item;
import org.brilador.textureManager.EGL_TextureLoader;
import org.lwjgl.opengl.GL11;

public class EGL_ImageGrabber extends EGL_Item
{
	int W,H;
	ByteBuffer data;
	TCP_ImageClient jpeg_client;
	boolean JPEG_Compress;
	BufferedImage image; 
	public EGL_ImageGrabber(String name,int w, int h,String tcp_adress,int tcp_port,boolean jpeg_compress)
	{
		super(name);
		W = w;
		H = h;
		data = EGL_BufferManager.allocateByteBuffer(W*H*4);
		JPEG_Compress = jpeg_compress;
		if (jpeg_compress)
			image =
				new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		jpeg_client = new TCP_ImageClient(tcp_port, tcp_adress);
	}
	@Override
	public void doRender()
	{
		// Rewinding makes each frame's read start at the buffer's beginning; 640x480 fills
		// 1,228,800 bytes.
		data.rewind();
		GL11.glReadPixels(0,0,W,H,GL11.GL_RGBA,GL11.GL_UNSIGNED_BYTE,data);
		if (JPEG_Compress)
		{
			EGL_TextureLoader.ByteBufferToBufferedImage(W,H,data,image);
			jpeg_client.send(image);
		}
		else
		jpeg_client.send(W,H,data);
	}


}
