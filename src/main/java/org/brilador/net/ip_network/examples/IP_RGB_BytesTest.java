package org.brilador.net.ip_network.examples;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.brilador.net.ip_network.IP_JpegAnalyser;
import org.brilador.net.ip_network.TCP_ImageServer;

/**
 * Shows images in a 640 by 480 window: a TCP_ImageServer on port 5000 replaces the shared image
 * with each one it receives and repaints, while setImage fills that image from raw bytes instead.
 */
public class IP_RGB_BytesTest {

	static BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
	static JFrame frame ;
	public static void main(String[] args) {
		frame = new JFrame();
		frame.setSize(640, 480);
		frame.setContentPane(new JPanel(){
			private static final long serialVersionUID = 1L;
			@Override
			public void paintComponent(Graphics g){
				int wi = 640;
				int hi = 480;
				g.setColor(Color.black);
				g.fillRect(0,0, wi, hi);
				if(image!=null)
					g.drawImage(image,0,0, wi, hi,null);
			}
		});
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		new TCP_ImageServer(5000, new IP_JpegAnalyser(){
			@Override
			public void imageReceived(BufferedImage im) {
				System.out.println("Image Received ! ");
				image = im;
				frame.repaint();
			}
		});
	}
	/**
	 * bytes holds 640×480 pixels row by row, three bytes each in red, green, blue order, so at
	 * least 921600 bytes; pixel (2,1) reads bytes 1926 to 1928. & 0xFF turns each signed byte into
	 * 0 to 255.
	 */
	public static void setImage(byte[] bytes) {
		for(int j = 0 ; j < 480 ;j++)
		for(int i = 0 ; i < 640 ;i++){
			image.setRGB(i, j,
					0xFF000000                  |
					((bytes[(i+640*j)*3+0] & 0xFF) << 16) |
					((bytes[(i+640*j)*3+1] & 0xFF) << 8)  |
					((bytes[(i+640*j)*3+2] & 0xFF) << 0) );
		}
		frame.repaint();
	}

}
