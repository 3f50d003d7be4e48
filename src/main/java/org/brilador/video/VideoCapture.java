package org.brilador.video;

import java.awt.image.BufferedImage;

/**
 * Common frame source for webcams and video files; closeSource releases what the source holds.
 */
public interface VideoCapture {

	/** Close the video capture */
	public abstract void closeSource();

	/** Returns a BufferedImage containing the last grabbed image */
	public abstract BufferedImage getBufferedImage()
			throws CamException;

}
