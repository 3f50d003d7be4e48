// Stand-in for the YUV to RGB colour converter that JMF's native performance packs register (the
// cross-platform jmf.jar served by Maven Central has none): a JMF Codec turning planar YUV 4:2:0
// bytes into 32-bit RGB ints (BT.601), which javax.media.util.BufferToImage finds through
// PlugInManager to make images of YUV frames. register() adds it to PlugInManager (in memory only);
// the webcam stand-in (standin.media.protocol.webcam.DataSource.register) calls it.
package standin.media.codec;

import java.awt.Dimension;

import javax.media.Buffer;
import javax.media.Codec;
import javax.media.Format;
import javax.media.PlugInManager;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;
import javax.media.format.YUVFormat;

public class YUVToRGB implements Codec {

	static final Format[] IN = {new YUVFormat(YUVFormat.YUV_420)};
	static final Format[] OUT = {new RGBFormat(null, Format.NOT_SPECIFIED, Format.intArray, Format.NOT_SPECIFIED, 32,
			0xFF0000, 0xFF00, 0xFF, 1, Format.NOT_SPECIFIED, Format.FALSE, Format.NOT_SPECIFIED)};

	public static void register() {
		if (!PlugInManager.getPlugInList(IN[0], OUT[0], PlugInManager.CODEC).contains(YUVToRGB.class.getName()))
			PlugInManager.addPlugIn(YUVToRGB.class.getName(), IN, OUT, PlugInManager.CODEC);
	}

	private YUVFormat in;
	private RGBFormat out;

	public Format[] getSupportedInputFormats() {
		return IN;
	}

	/** The RGB format of the input's size, one int a pixel, rows top down. */
	public Format[] getSupportedOutputFormats(Format input) {
		if (!(input instanceof YUVFormat) || ((VideoFormat) input).getSize() == null)
			return OUT;
		Dimension d = ((VideoFormat) input).getSize();
		return new Format[] {new RGBFormat(d, d.width * d.height, Format.intArray, ((VideoFormat) input).getFrameRate(),
				32, 0xFF0000, 0xFF00, 0xFF, 1, d.width, Format.FALSE, Format.NOT_SPECIFIED)};
	}

	public Format setInputFormat(Format f) {
		if (!(f instanceof YUVFormat) || ((YUVFormat) f).getYuvType() != YUVFormat.YUV_420)
			return null;
		return in = (YUVFormat) f;
	}

	public Format setOutputFormat(Format f) {
		return out = f instanceof RGBFormat ? (RGBFormat) f : null;
	}

	public int process(Buffer input, Buffer output) {
		YUVFormat f = (YUVFormat) input.getFormat();
		int w = f.getSize().width, h = f.getSize().height, o = input.getOffset();
		byte[] s = (byte[]) input.getData();
		int[] d = output.getData() instanceof int[] && ((int[]) output.getData()).length >= w * h
				? (int[]) output.getData() : new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int c = y / 2 * f.getStrideUV() + x / 2;
				int Y = (s[o + f.getOffsetY() + y * f.getStrideY() + x] & 255) - 16;
				int U = (s[o + f.getOffsetU() + c] & 255) - 128, V = (s[o + f.getOffsetV() + c] & 255) - 128;
				int r = clamp(298 * Y + 409 * V + 128 >> 8), g = clamp(298 * Y - 100 * U - 208 * V + 128 >> 8);
				d[y * w + x] = r << 16 | g << 8 | clamp(298 * Y + 516 * U + 128 >> 8);
			}
		output.setData(d);
		output.setOffset(0);
		output.setLength(w * h);
		output.setFormat(out);
		output.setTimeStamp(input.getTimeStamp());
		output.setSequenceNumber(input.getSequenceNumber());
		output.setFlags(input.getFlags());
		return BUFFER_PROCESSED_OK;
	}

	static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}

	public String getName() {
		return "YUV to RGB (stand-in)";
	}

	public void open() {}

	public void close() {}

	public void reset() {}

	public Object[] getControls() {
		return new Object[0];
	}

	public Object getControl(String type) {
		return null;
	}
}
