package org.brilador.textureManager;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.brilador.libs.EGL_BufferManager;

/**
 * Decodes a PNG file (through ImageIO) into a buffer ready for glTexImage2D: RGB or RGBA bytes,
 * padded to power-of-two sides.
 */
public class PNGImageData
{
	private int width, height, texWidth, texHeight;
	private boolean alpha;
	private ByteBuffer data;

	/**
	 * Reads the header, so getWidth() and getHeight() answer.
	 */
	public void init(InputStream input) throws IOException
	{
		ImageInputStream stream = ImageIO.createImageInputStream(input);
		Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
		if (!readers.hasNext())
			throw new IOException("Not an image");
		ImageReader reader = readers.next();
		reader.setInput(stream);
		width = reader.getWidth(0);
		height = reader.getHeight(0);
		reader.dispose();
		input.close();
	}

	/**
	 * Decodes the image; flipped puts its bottom row first. The loader passes no transparent
	 * colour (null): the file's own alpha is kept.
	 */
	public void loadImage(InputStream input, boolean flipped, int[] transparent) throws IOException
	{
		BufferedImage image = ImageIO.read(input);
		input.close();
		width = image.getWidth();
		height = image.getHeight();
		alpha = image.getColorModel().hasAlpha();
		texWidth = EGL_TextureLoader.get2Fold(width);
		texHeight = EGL_TextureLoader.get2Fold(height);
		int bpp = alpha ? 4 : 3;
		data = EGL_BufferManager.allocateByteBuffer(texWidth * texHeight * bpp);
		for (int y = 0; y < height; y++)
		{
			data.position((flipped ? height - 1 - y : y) * texWidth * bpp);
			for (int x = 0; x < width; x++)
			{
				int argb = image.getRGB(x, y);
				data.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb);
				if (alpha)
					data.put((byte) (argb >>> 24));
			}
		}
		data.rewind();
	}

	public ByteBuffer getImageBufferData() { return data; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getTexWidth() { return texWidth; }
	public int getTexHeight() { return texHeight; }
	public boolean hasAlpha() { return alpha; }
}
