/*
 * Stand-in for Xuggler's com.xuggle.mediatool.IMediaReader (Xuggler is served by no registry):
 * a video file reader that decodes one picture per readPacket() and hands it to its listeners.
 */
package com.xuggle.mediatool;

import com.xuggle.xuggler.IError;

public interface IMediaReader {

	/** The BufferedImage type of the pictures handed to the listeners (TYPE_3BYTE_BGR and so on). */
	void setBufferedImageTypeToGenerate(int type);

	boolean addListener(MediaListenerAdapter listener);

	/**
	 * Decodes the next picture and hands it to the listeners; returns null while pictures come,
	 * an IError at the end of the file or on a failure (the file is then closed).
	 */
	IError readPacket();

	/** Closes the file; readPacket() then returns an IError. */
	void close();
}
