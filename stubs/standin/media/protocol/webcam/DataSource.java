// Stand-in for a webcam seen through JMF, for machines that have none: a JMF capture device for a
// protocol of its own, "webcam:". It is a PushBufferDataSource and a CaptureDevice with one
// FormatControl, offering 24-bit RGB and planar YUV 4:2:0 at 160x120, 320x240 and 640x480, and
// pushing 25 frames a second of the chosen format. A frame is the image file named by the system
// property standin.webcam.image (scaled to the size), or else four colour quarters (red, green,
// blue, white from the top left, clockwise) with a black line that moves one row down each frame.
// A run or test calls DataSource.register() before it opens a capture: it adds "standin" to JMF's
// protocol prefixes, the device, named NAME, to CaptureDeviceManager (in memory only) and the
// YUV to RGB converter stand-in (standin.media.codec.YUVToRGB) to PlugInManager; unregister()
// takes the device away again.
package standin.media.protocol.webcam;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.MediaLocator;
import javax.media.PackageManager;
import javax.media.Time;
import javax.media.control.FormatControl;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;
import javax.media.format.YUVFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

import standin.media.codec.YUVToRGB;

public class DataSource extends PushBufferDataSource implements CaptureDevice {

	public static final String NAME = "standin:webcam";
	static final float RATE = 25f;
	static final Dimension[] SIZES = {new Dimension(160, 120), new Dimension(320, 240), new Dimension(640, 480)};

	/** The formats offered: RGB at each size, then YUV at each size. */
	static Format[] formats() {
		Format[] f = new Format[SIZES.length * 2];
		for (int i = 0; i < SIZES.length; i++) {
			int w = SIZES[i].width, h = SIZES[i].height;
			f[i] = new RGBFormat(SIZES[i], w * h * 3, Format.byteArray, RATE, 24, 3, 2, 1, 3, w * 3,
					Format.FALSE, Format.NOT_SPECIFIED);
			f[SIZES.length + i] = new YUVFormat(SIZES[i], w * h * 3 / 2, Format.byteArray, RATE,
					YUVFormat.YUV_420, w, w / 2, 0, w * h, w * h + w * h / 4);
		}
		return f;
	}

	/** Makes the device known to JMF: the protocol prefix and the capture device. */
	@SuppressWarnings("unchecked")
	public static CaptureDeviceInfo register() {
		Vector<String> prefixes = PackageManager.getProtocolPrefixList();
		if (!prefixes.contains("standin")) {
			prefixes.add("standin");
			PackageManager.setProtocolPrefixList(prefixes);
		}
		YUVToRGB.register();
		CaptureDeviceInfo info = new CaptureDeviceInfo(NAME, new MediaLocator("webcam://0"), formats());
		if (CaptureDeviceManager.getDevice(NAME) == null)
			CaptureDeviceManager.addDevice(info);
		return info;
	}

	public static void unregister() {
		CaptureDeviceInfo info = CaptureDeviceManager.getDevice(NAME);
		if (info != null)
			CaptureDeviceManager.removeDevice(info);
	}

	private final Format[] supported = formats();
	private volatile VideoFormat format = (VideoFormat) supported[0];
	private final Stream stream = new Stream();
	private boolean connected;

	private final FormatControl control = new FormatControl() {
		public Format getFormat() {
			return format;
		}
		public Format setFormat(Format f) {
			for (Format s : supported)
				if (f != null && s.matches(f))
					return format = (VideoFormat) s;
			return null;
		}
		public Format[] getSupportedFormats() {
			return supported;
		}
		public boolean isEnabled() {
			return true;
		}
		public void setEnabled(boolean enabled) {}
		public Component getControlComponent() {
			return null;
		}
	};

	public CaptureDeviceInfo getCaptureDeviceInfo() {
		return new CaptureDeviceInfo(NAME, getLocator(), supported);
	}

	public FormatControl[] getFormatControls() {
		return new FormatControl[] {control};
	}

	public PushBufferStream[] getStreams() {
		return new PushBufferStream[] {stream};
	}

	public String getContentType() {
		return ContentDescriptor.RAW;
	}

	public void connect() throws IOException {
		connected = true;
	}

	public void disconnect() {
		stop();
		connected = false;
	}

	public void start() throws IOException {
		if (!connected)
			throw new IOException("not connected");
		stream.start();
	}

	public void stop() {
		stream.stop();
	}

	public Object[] getControls() {
		return new Object[] {control};
	}

	public Object getControl(String type) {
		return type.equals(FormatControl.class.getName()) ? control : null;
	}

	public Time getDuration() {
		return DURATION_UNBOUNDED;
	}

	/** The frames: a thread tells the transfer handler of each new one, read() hands it over. */
	class Stream implements PushBufferStream, Runnable {

		private volatile BufferTransferHandler handler;
		private volatile Thread pusher;
		private long frame;

		synchronized void start() {
			if (pusher == null) {
				pusher = new Thread(this, "standin webcam");
				pusher.setDaemon(true);
				pusher.start();
			}
		}

		synchronized void stop() {
			pusher = null;
		}

		public void run() {
			while (pusher == Thread.currentThread()) {
				BufferTransferHandler h = handler;
				if (h != null)
					h.transferData(this);
				try {
					Thread.sleep((long) (1000 / RATE));
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		public Format getFormat() {
			return format;
		}

		public void read(Buffer buffer) throws IOException {
			VideoFormat f = format;
			BufferedImage im = picture(f.getSize().width, f.getSize().height, frame);
			byte[] data = f instanceof YUVFormat ? yuv(im) : rgb(im);
			buffer.setData(data);
			buffer.setOffset(0);
			buffer.setLength(data.length);
			buffer.setFormat(f);
			buffer.setSequenceNumber(frame);
			buffer.setTimeStamp(System.nanoTime());
			buffer.setFlags(Buffer.FLAG_KEY_FRAME | Buffer.FLAG_SYSTEM_TIME | Buffer.FLAG_LIVE_DATA);
			frame++;
		}

		public void setTransferHandler(BufferTransferHandler h) {
			handler = h;
		}

		public ContentDescriptor getContentDescriptor() {
			return new ContentDescriptor(ContentDescriptor.RAW);
		}

		public long getContentLength() {
			return LENGTH_UNKNOWN;
		}

		public boolean endOfStream() {
			return false;
		}

		public Object[] getControls() {
			return new Object[0];
		}

		public Object getControl(String type) {
			return null;
		}
	}

	/** Frame number n at w x h: the image file if one is named, else the moving pattern. */
	static BufferedImage picture(int w, int h, long n) throws IOException {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		String file = System.getProperty("standin.webcam.image");
		if (file != null) {
			g.drawImage(ImageIO.read(new File(file)), 0, 0, w, h, null);
		} else {
			Color[] quarters = {Color.RED, Color.GREEN, Color.WHITE, Color.BLUE};
			for (int q = 0; q < 4; q++) {
				g.setColor(quarters[q]);
				g.fillRect(q % 2 * w / 2, q / 2 * h / 2, w / 2, h / 2);
			}
			g.setColor(Color.BLACK);
			g.drawLine(0, (int) (n % h), w, (int) (n % h));
		}
		g.dispose();
		return im;
	}

	/** Rows top down, each pixel blue, green, red (the RGBFormat masks 3, 2, 1). */
	static byte[] rgb(BufferedImage im) {
		int w = im.getWidth(), h = im.getHeight();
		byte[] d = new byte[w * h * 3];
		for (int y = 0, i = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int p = im.getRGB(x, y);
				d[i++] = (byte) p;
				d[i++] = (byte) (p >> 8);
				d[i++] = (byte) (p >> 16);
			}
		return d;
	}

	/** Planar Y, then U and V at half the size each way (BT.601, the top-left pixel of each 2x2). */
	static byte[] yuv(BufferedImage im) {
		int w = im.getWidth(), h = im.getHeight();
		byte[] d = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int p = im.getRGB(x, y), r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
				d[y * w + x] = (byte) (16 + (66 * r + 129 * g + 25 * b + 128 >> 8));
				if (x % 2 == 0 && y % 2 == 0) {
					int c = w * h + y / 2 * w / 2 + x / 2;
					d[c] = (byte) (128 + (-38 * r - 74 * g + 112 * b + 128 >> 8));
					d[c + w * h / 4] = (byte) (128 + (112 * r - 94 * g - 18 * b + 128 >> 8));
				}
			}
		return d;
	}
}
