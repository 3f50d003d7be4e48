package org.brilador.net.ip_network.examples;

import static org.brilador.net.ip_network.ImageStreamTest.assertRawFrame;
import static org.brilador.net.ip_network.ImageStreamTest.frame;
import static org.brilador.net.ip_network.TcpTest.waitFor;

import java.awt.image.BufferedImage;

import org.brilador.net.ip_network.TCP_ImageClient;
import org.junit.Test;

/**
 * The network example programs.
 */
public class ExamplesTest {

	@Test
	public void viewerShowsReceivedFrames() throws Exception {
		IP_RGB_BytesTest.main(new String[0]);
		BufferedImage before = IP_RGB_BytesTest.image;
		TCP_ImageClient client[] = new TCP_ImageClient[1];
		waitFor("the viewer's server", () -> (client[0] = new TCP_ImageClient(5000, "127.0.0.1")).isConnected());
		client[0].send(640, 480, frame());
		waitFor("the frame", () -> IP_RGB_BytesTest.image != before);
		BufferedImage shown = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		IP_RGB_BytesTest.frame.getContentPane().paint(shown.getGraphics());
		assertRawFrame(shown);
		client[0].close();
		IP_RGB_BytesTest.frame.dispose();
	}
}
