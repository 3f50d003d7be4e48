/*
 * Stand-in for Xuggler's com.xuggle.mediatool.ToolFactory (Xuggler is served by no registry):
 * makes readers whose decoding is handed on to JCodec (org.jcodec:jcodec-javase: H.264 in MP4,
 * Matroska, MPEG-PS/TS).
 */
package com.xuggle.mediatool;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.jcodec.api.PictureWithMetadata;
import org.jcodec.api.awt.AWTFrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.scale.AWTUtil;

import com.xuggle.mediatool.event.IVideoPictureEvent;
import com.xuggle.xuggler.IError;

public final class ToolFactory {

	private ToolFactory() {}

	/** A reader of the given file; the file is opened by the first readPacket(). */
	public static IMediaReader makeReader(String fileName) {
		return new JCodecReader(fileName);
	}

	private static class JCodecReader implements IMediaReader {

		private final String fileName;
		private final List<MediaListenerAdapter> listeners = new ArrayList<MediaListenerAdapter>();
		private int imageType = BufferedImage.TYPE_3BYTE_BGR;
		private SeekableByteChannel channel;
		private AWTFrameGrab grab;
		private boolean closed;
		/** Pictures decoded ahead of the one to hand on, by timestamp (B-frames decode out of order). */
		private final TreeMap<Double, BufferedImage> ahead = new TreeMap<Double, BufferedImage>();
		/** How many pictures decoding may run ahead of presentation (x264 needs 2). */
		private static final int AHEAD = 4;

		JCodecReader(String fileName) {
			this.fileName = fileName;
		}

		public void setBufferedImageTypeToGenerate(int type) {
			imageType = type;
		}

		public boolean addListener(MediaListenerAdapter listener) {
			return listeners.add(listener);
		}

		public IError readPacket() {
			if (closed)
				return new IError();
			try {
				if (grab == null) {
					channel = NIOUtils.readableChannel(new File(fileName));
					grab = AWTFrameGrab.createAWTFrameGrab(channel);
				}
				PictureWithMetadata frame = grab.getNativeFrameWithMetadata();
				if (frame != null)
					ahead.put(frame.getTimestamp(), AWTUtil.toBufferedImage(frame.getPicture()));
				if (ahead.isEmpty()) {
					close();
					return new IError();
				}
				// the earliest picture is handed on once no earlier one can still come
				if (frame != null && ahead.size() <= AHEAD)
					return null;
				final BufferedImage image = convert(ahead.pollFirstEntry().getValue());
				final int stream = grab.getVideoTrack().getMeta().getIndex();
				IVideoPictureEvent event = new IVideoPictureEvent() {
					public int getStreamIndex() {
						return stream;
					}
					public BufferedImage getImage() {
						return image;
					}
				};
				for (MediaListenerAdapter listener : listeners)
					listener.onVideoPicture(event);
				return null;
			} catch (Exception e) {
				close();
				return new IError();
			}
		}

		/** The decoded frame in the type asked for. */
		private BufferedImage convert(BufferedImage frame) {
			if (frame.getType() == imageType)
				return frame;
			BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), imageType);
			Graphics2D g = image.createGraphics();
			g.drawImage(frame, 0, 0, null);
			g.dispose();
			return image;
		}

		public void close() {
			closed = true;
			NIOUtils.closeQuietly(channel);
		}
	}
}
