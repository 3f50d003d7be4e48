/*
 * Stand-in for Xuggler's com.xuggle.mediatool.event.IVideoPictureEvent (Xuggler is served by no
 * registry): one decoded picture, handed to MediaListenerAdapter.onVideoPicture.
 */
package com.xuggle.mediatool.event;

import java.awt.image.BufferedImage;

public interface IVideoPictureEvent {

	/** The index of the stream in the file the picture comes from. */
	int getStreamIndex();

	/** The picture, of the type the reader was asked for. */
	BufferedImage getImage();
}
