/*
 * Callback to which TCP_ImageServer hands each image it decodes from a client.
 */
package org.brilador.net.ip_network;

import java.awt.image.BufferedImage;

public interface IP_JpegAnalyser {
	void imageReceived(
			BufferedImage image
	);
}
