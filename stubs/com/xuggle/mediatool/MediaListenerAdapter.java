/*
 * Stand-in for Xuggler's com.xuggle.mediatool.MediaListenerAdapter (Xuggler is served by no
 * registry): the listener a reader hands its decoded pictures to; subclasses override what they use.
 */
package com.xuggle.mediatool;

import com.xuggle.mediatool.event.IVideoPictureEvent;

public class MediaListenerAdapter {

	/** Called by the reader for every decoded picture; does nothing here. */
	public void onVideoPicture(IVideoPictureEvent event) {}
}
