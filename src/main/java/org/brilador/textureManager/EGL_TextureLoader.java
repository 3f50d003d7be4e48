/*
 * Turns images and voxel arrays into OpenGL textures, and keeps 2D results in a name-keyed cache
 * whose entries are tied to the display they were made for. The usual 2D path runs loadTexture,
 * then either the PNG reader for power-of-two PNGs or getTexture. getTexture has loadImage read
 * and shrink the image, convertImageData pad and flatten it into bytes, and glTexImage2D upload
 * it. Other entry points build volume textures from int or byte arrays or from a byte cache file,
 * cube maps with mipmaps from six images, rectangle textures, and in-place updates of existing
 * textures. The table, the static instance and the buffers imageBuffer, unpackedPixels and tmpib
 * are shared by every call, and the texture-creating paths issue GL calls on the current context.
 */
package org.brilador.textureManager;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.brilador.EGL_Log;
import org.brilador.EGL_State;
import org.brilador.file_manager.FileManager;
import org.brilador.libs.EGL_BufferManager;
import org.brilador.libs.EGL_Display;
import org.brilador.libs.EGL_NondirectBufferWrapper;
import org.brilador.libs.ImagesResizer;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.NVTextureRectangle;
import org.lwjgl.util.glu.GLU;

public class EGL_TextureLoader {

	/**
	 * Cache of 2D textures keyed by resource name, file path or URL path; an entry is reused only
	 * when its display matches the caller's, otherwise it is reloaded and the entry overwritten.
	 */
	public static HashMap<String, EGL_Texture> table = new HashMap<String, EGL_Texture>();
	
	/**
	 * Color models for the drawing canvases in convertImageData and convertImageDataRect: 8-bit
	 * sRGB with alpha (4 bytes a pixel) and without (3 bytes). They are set by the constructor,
	 * which runs when the static instance is created.
	 */
	private static ColorModel glAlphaColorModel;
	private static ColorModel glColorModel;
	/**
	 * Shared output of convertImageData and convertImageDataRect, kept between calls and grown
	 * only when a conversion needs more bytes; each conversion overwrites what the previous one
	 * returned.
	 */
	public static  ByteBuffer imageBuffer;
	
	/**
	 * Reassigns the static color models; creating the static instance at class load does this
	 * before any static loader method converts an image.
	 */
	public EGL_TextureLoader() {

		glAlphaColorModel = new ComponentColorModel(ColorSpace
				.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8, 8 },
				true, false, ComponentColorModel.TRANSLUCENT, DataBuffer.TYPE_BYTE);

		glColorModel = new ComponentColorModel(ColorSpace
				.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8, 0 },
				false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
	}

	
	/**
	 * One-slot buffer reused by every createTextureID call; the id is read out right after
	 * glGenTextures fills it.
	 */
	static IntBuffer tmpib = EGL_BufferManager.allocateIntBuffer(1);
	/**
	 * Returns a new texture name from glGenTextures; the unpack alignment set here stays in effect
	 * for every later upload, including the volume and cube-map ones.
	 */
	private int createTextureID() {
		// RGB and red rows are packed tightly, whatever their width
		glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
		glGenTextures(tmpib);
		return tmpib.get(0);
	}
	

	/**
	 * Cached 2D load: a hit needs the same key and the same display. On a miss it loads on
	 * GL_TEXTURE_2D with linear filters and stores the result under resourceName, replacing any
	 * entry made for another display.
	 */
	public EGL_Texture getTexture(EGL_Display di, String resourceName, boolean invertY)
			throws IOException {

		EGL_Texture tex = table.get(resourceName);
		
		
		if (tex != null && tex.display == di) {
			return tex;
		}

		tex = getTexture(di, resourceName, invertY, GL_TEXTURE_2D, GL_LINEAR, GL_LINEAR);
		System.gc();
		table.put(resourceName, tex);
		return tex;
	}


	/**
	 * Uncached load: loadImage reads the image and shrinks it to power-of-two sides, then the
	 * BufferedImage overload converts it and uploads it to the given target.
	 */
	public EGL_Texture getTexture(EGL_Display di, String resourceName,
		    boolean invertY, int target, int minFilter, int magFilter ) 
            throws IOException {
        return  getTexture(di, loadImage(resourceName), invertY, target, minFilter, magFilter);
    }

	/**
	 * One filter value serves as both the min and the mag filter on GL_TEXTURE_2D.
	 */
	private EGL_Texture getTexture(EGL_Display di, BufferedImage bufferedImage, boolean invertY, int filter) throws IOException {
		return getTexture(di,bufferedImage, invertY, GL_TEXTURE_2D, filter, filter);
	}
	/**
	 * Uploads bytes already laid out for GL, with no padding or flip. asAlpha picks RGBA (4 bytes
	 * a pixel) or RGB (3) as the source format, so buffer must hold W*H times that many bytes; the
	 * recorded width and height are W and H.
	 */
	private EGL_Texture getTexture(EGL_Display di, ByteBuffer buffer, int W, int H, boolean asAlpha, int target, 
			int dstPixelFormat, 
			int minFilter, 
			int magFilter) throws IOException {

		int textureID = createTextureID();
		EGL_Texture texture = new EGL_Texture(di, target,textureID);

		int srcPixelFormat = 0;
        

		glBindTexture(target, textureID);
		texture.setWidth(W);
		texture.setHeight(H);
		
		if(asAlpha)
			srcPixelFormat = GL_RGBA;
		else
			srcPixelFormat = GL_RGB;
		
		// Filters are set only for GL_TEXTURE_2D; other targets keep GL's default filters.
		if(target==GL_TEXTURE_2D){
		        glTexParameteri(target, GL_TEXTURE_MIN_FILTER, minFilter);
		        glTexParameteri(target, GL_TEXTURE_MAG_FILTER, magFilter);
		        }
		
		glTexImage2D(target, 
				0, 
				dstPixelFormat, 
				W, 
				H, 
				0, 
				srcPixelFormat, 
				GL_UNSIGNED_BYTE, 
				buffer);

		texture.target = target;
		
		return texture;
	}
	
	
	/**
	 * Main 2D path. The source format follows the image's alpha, the same test convertImageData
	 * uses to choose 3 or 4 bytes a pixel, so the format and the buffer agree. Width and height
	 * record the image, while the texture sizes record the padded sizes.
	 */
	private EGL_Texture getTexture(EGL_Display di, BufferedImage bufferedImage, boolean invertY, int target, 
			int minFilter, 
			int magFilter) throws IOException {

		int textureID = createTextureID();
		EGL_Texture texture = new EGL_Texture(di, target,textureID);

		int srcPixelFormat = 0;

		glBindTexture(target, textureID);
		texture.setWidth(bufferedImage.getWidth());
		texture.setHeight(bufferedImage.getHeight());

		if (bufferedImage.getColorModel().hasAlpha()) {
			srcPixelFormat = GL_RGBA;
		} else {
			srcPixelFormat = GL_RGB;
		}

		int dstPixelFormat = srcPixelFormat;



		ByteBuffer textureBuffer;

		textureBuffer = convertImageData(bufferedImage, texture, invertY);

		textureBuffer = EGL_NondirectBufferWrapper.wrapDirect(textureBuffer);

		if(target==GL_TEXTURE_2D){
		        glTexParameteri(target, GL_TEXTURE_MIN_FILTER, minFilter);
		        glTexParameteri(target, GL_TEXTURE_MAG_FILTER, magFilter);
		        }

		// Sizes go through get2Fold to match the padded buffer; for example, a 300x200 image
		// uploads as 512x256.
		glTexImage2D(target, 
				0, 
				dstPixelFormat, 
				get2Fold(bufferedImage.getWidth()), 
				get2Fold(bufferedImage.getHeight()), 
				0, 
				srcPixelFormat, 
				GL_UNSIGNED_BYTE, 
				textureBuffer);

		texture.target = target;
		

		textureBuffer = null;
		System.gc();
		
		return texture;
	}

	/**
	 * Rectangle texture with no power-of-two padding: GL_TEXTURE_RECTANGLE_NV, internal format
	 * RGBA or RGB according to the image's alpha, linear filters.
	 */
	private EGL_Texture getTextureRect(EGL_Display di, BufferedImage bufferedImage, boolean invertY) throws IOException {
		return getTextureRect(di, bufferedImage, invertY, NVTextureRectangle.GL_TEXTURE_RECTANGLE_NV, 
				bufferedImage.getColorModel().hasAlpha() ? GL_RGBA : GL_RGB , 
				GL_LINEAR, GL_LINEAR);
	}
	
	private EGL_Texture getTextureRect(EGL_Display di, BufferedImage bufferedImage, boolean invertY, int target, 
			int dstPixelFormat, 
			int minFilter, 
			int magFilter) throws IOException {

		int textureID = createTextureID();
		EGL_Texture texture = new EGL_Texture(di, target,textureID);

		int srcPixelFormat = 0;
		
		// Enables the rectangle target in GL state; it stays enabled after this method returns.
		glEnable(target);
		
		glBindTexture(target, textureID);
		texture.setWidth(bufferedImage.getWidth());
		texture.setHeight(bufferedImage.getHeight());

		if (bufferedImage.getColorModel().hasAlpha()) {
			srcPixelFormat = GL_RGBA;
		} else {
			srcPixelFormat = GL_RGB;
		}
		ByteBuffer textureBuffer;

		// convertImageDataRect keeps the image's own size, so the upload below uses getWidth and
		// getHeight directly.
		textureBuffer = convertImageDataRect(bufferedImage, texture, invertY);

		textureBuffer = EGL_NondirectBufferWrapper.wrapDirect(textureBuffer);

		glTexImage2D(target, 
				0, 
				dstPixelFormat, 
				bufferedImage.getWidth(), 
				bufferedImage.getHeight(), 
				0, 
				srcPixelFormat, 
				GL_UNSIGNED_BYTE, 
				textureBuffer);


		textureBuffer = null;
		return texture;
	}

	/**
	 * RGBA volume from ARGB ints on GL_TEXTURE_3D with linear filtering.
	 */
	private EGL_Texture3D getTexture3D(EGL_Display dis, int[][][] image, int w, int h, int d) throws IOException
	{
		 return getTexture3D(dis, image, w, h, d, GL12.GL_TEXTURE_3D, GL_RGBA, GL_LINEAR, GL11.GL_LINEAR);
	}

	/**
	 * Single-channel volume from int data; only bits 16 to 23 of each int are kept.
	 */
	private EGL_Texture3D getTexture3D_R(EGL_Display dis, int[][][] image, int w, int h, int d) throws IOException
	{
		 return getTexture3D_R(dis, image, w, h, d, GL12.GL_TEXTURE_3D, GL_RGBA, GL_LINEAR, GL11.GL_LINEAR);
	}
	/**
	 * Single-channel volume from bytes; a non-null targetFile also receives a copy in the cache
	 * format that the String overload reloads.
	 */
	private EGL_Texture3D getTexture3D_R(EGL_Display dis, byte[][][] image, int w, int h, int d,String targetFile) throws IOException
	{
		 return getTexture3D_R(dis, image, w, h, d, GL12.GL_TEXTURE_3D, GL_RGBA, GL_LINEAR, GL11.GL_LINEAR, targetFile);
	}
	/**
	 * Reloads a single-channel volume from a file written by the byte overload with a targetFile.
	 */
	private EGL_Texture3D getTexture3D_R(EGL_Display dis, String sourceFile) throws IOException
	{
		 return getTexture3D_R(dis, GL12.GL_TEXTURE_3D, GL_RGBA, GL_LINEAR, GL11.GL_LINEAR, sourceFile);
	}

	
	
	
	
	/**
	 * RGBA volume upload; image is indexed [x][y][z] and must have at least w, h and d entries on
	 * those axes. For example, a 4x4x4 volume makes a 256-byte buffer, 4 bytes a voxel.
	 */
	private EGL_Texture3D getTexture3D(EGL_Display dis, int[][][] image, int w, int h, int d, int target, 
			int dstPixelFormat, 
			int minFilter, 
			int magFilter) throws IOException {

		int textureID = createTextureID();
		EGL_Texture3D texture = new EGL_Texture3D(dis, target,textureID);

		
		
		glBindTexture(target, textureID);
		texture.setWidth(w);
		texture.setHeight(h);
		texture.setDepth(d);
		

		if(target==GL12.GL_TEXTURE_3D){

		        glTexParameteri(target, GL_TEXTURE_MIN_FILTER, minFilter);
		        glTexParameteri(target, GL_TEXTURE_MAG_FILTER, magFilter);
		        
		        }

        // The buffer holds R,G,B,A bytes per voxel, which matches GL_RGBA with GL_UNSIGNED_BYTE.
        ByteBuffer textureBuffer = convertColorTabToByteArray(image, w, h, d);
		GL12.glTexImage3D(target, 
				0, 
				GL_RGBA, 
				w, 
				h, 
				d,
				0, 
				GL_RGBA, 
				GL_UNSIGNED_BYTE, 
				textureBuffer);

		textureBuffer = null;
		System.gc();
		
		return texture;
	}
	
	/**
	 * One byte a voxel, uploaded as GL_RED. The filter and wrap parameters are set after the
	 * upload on GL_TEXTURE_3D, which is the target every wrapper passes, so they reach the texture
	 * just bound.
	 */
	private EGL_Texture3D getTexture3D_R(EGL_Display dis, int[][][] image, int w, int h, int d, int target, 
			int dstPixelFormat, 
			int minFilter, 
			int magFilter) throws IOException {

		int textureID = createTextureID();
		EGL_Texture3D texture = new EGL_Texture3D(dis, target,textureID);

		
		
		glBindTexture(target, textureID);
		texture.setWidth(w);
		texture.setHeight(h);
		texture.setDepth(d);
		

        ByteBuffer textureBuffer = convertGreyTabToByteArray(image, w, h, d);
		GL12.glTexImage3D(target, 
				0, 
				GL11.GL_RED, 
				w, 
				h, 
				d,
				0, 
				GL11.GL_RED, 
				GL_UNSIGNED_BYTE, 
				textureBuffer);
 
		
		// GL_CLAMP on all three axes keeps coordinates outside 0 to 1 from repeating the volume.
		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL12.GL_TEXTURE_WRAP_R, GL11.GL_CLAMP);
		
 		        		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MAG_FILTER, magFilter);
 		        		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MIN_FILTER, minFilter);
 		        	
		
		
		textureBuffer = null;
		System.gc();
		
		return texture;
	}

	/**
	 * Same upload from byte data. When targetFile is given, the voxel bytes are written there
	 * first. A write failure throws IOException before anything is uploaded, and the public
	 * wrapper turns it into null.
	 */
	private EGL_Texture3D getTexture3D_R(EGL_Display dis, byte[][][] image, int w, int h, int d, int target, 
			int dstPixelFormat, 
			int minFilter, 
			int magFilter,
			String targetFile) throws IOException {

		int textureID = createTextureID();
		EGL_Texture3D texture = new EGL_Texture3D(dis, target,textureID);

		
		 
        
		glBindTexture(target, textureID);
		texture.setWidth(w);
		texture.setHeight(h);
		texture.setDepth(d);
		

        ByteBuffer textureBuffer = convertGreyTabToByteArray(image, w, h, d);
        
        // Cache layout: width, height, depth, byte count, then the voxel bytes
        if(targetFile!=null)
        {
        	// For example, 2x3x4 writes the ints 2, 3, 4 and 24 and then 24 bytes, 40 bytes in
        	// all; DataOutputStream writes the ints big-endian. The rewinds before and after the
        	// write let GL read from byte 0.
        	DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(targetFile))));
			textureBuffer.rewind();
		    stream.writeInt(w);
		    stream.writeInt(h);
		    stream.writeInt(d);
		    stream.writeInt(textureBuffer.remaining());
		    while (textureBuffer.hasRemaining())
		      stream.writeByte(textureBuffer.get());
		    stream.flush();
		    stream.close();
		    textureBuffer.rewind();
          
        }
        
        
		GL12.glTexImage3D(target, 
				0, 
				GL11.GL_RED, 
				w, 
				h, 
				d,
				0, 
				GL11.GL_RED, 
				GL_UNSIGNED_BYTE, 
				textureBuffer);
 
		
		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL12.GL_TEXTURE_WRAP_R, GL11.GL_CLAMP);
		
 		        		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MAG_FILTER, magFilter);
 		        		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MIN_FILTER, minFilter);
 		        	

		textureBuffer = null;
		System.gc();
		
		return texture;
	}
	
	/**
	 * Reads back the cache format: four big-endian ints, then the voxel bytes. readFully throws
	 * EOFException when the file holds fewer bytes than the stated count. The texture name is
	 * generated before the file is read.
	 */
	private EGL_Texture3D getTexture3D_R(EGL_Display dis, int target, 
			int dstPixelFormat, 
			int minFilter, 
			int magFilter,
			String sourceFile) throws IOException {

		int textureID = createTextureID();
		EGL_Texture3D texture = new EGL_Texture3D(dis, target,textureID);
 
	        DataInputStream input = new DataInputStream( new BufferedInputStream(new FileInputStream(sourceFile) ));
	        int w = input.readInt();
	        int h = input.readInt();
	        int d = input.readInt();
	        int tableLength = input.readInt();
	        byte[] table = new byte[tableLength];
	        input.readFully(table);
	        input.close();
	        
	        ByteBuffer textureBuffer = EGL_BufferManager.allocateByteBuffer(table);
	        // The rewind makes the upload start at the first voxel, whatever position
	        // allocateByteBuffer left.
	        textureBuffer.rewind();
		glBindTexture(target, textureID);
		texture.setWidth(w);
		texture.setHeight(h);
		texture.setDepth(d);
		

           
        
        
		GL12.glTexImage3D(target, 
				0, 
				GL11.GL_RED, 
				w, 
				h, 
				d,
				0, 
				GL11.GL_RED, 
				GL_UNSIGNED_BYTE, 
				textureBuffer);
 
		
		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL12.GL_TEXTURE_WRAP_R, GL11.GL_CLAMP);
		
 		        		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MAG_FILTER, magFilter);
 		        		GL11.glTexParameterf(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MIN_FILTER, minFilter);
 		        	
 		        		        		

		textureBuffer = null;
		System.gc();
		
		return texture;
	}
	

    /**
     * Flattens [x][y][z] into w*h*d*4 bytes. Each int is widened to long before shifting, and the
     * 0xff masks pick single bytes.
     */
    private ByteBuffer convertColorTabToByteArray(int[][][] image, int w, int h, int d) {
    	
    	ByteBuffer res = BufferUtils.createByteBuffer(w*h*d*4);
		for (int k = 0; k < d; k++) {
			for (int j = 0; j < h; j++) {
				for (int i = 0; i < w; i++) {
					// Each ARGB int becomes the bytes R,G,B,A; for example, 0x80112233 gives 11 22
					// 33 80. The x index i varies fastest, then y, then z, as GL reads them.
					long color = image[i][j][k];
					long red = (color>>16)&0xff;
					long green = (color>> 8)&0xff;
					long blue = (color>> 0)&0xff;
					long alpha = (color>>24)&0xff;
					res.put((byte) red);
					res.put((byte) green);
					res.put((byte) blue);
					res.put((byte) alpha);
				}
			}
		}
		res.rewind();
		return res;
	}


    /**
     * The grey value is bits 16 to 23, the red channel of an ARGB int; for example, 0xFF405060
     * stores 0x40. The order is x fastest, then y, then z.
     */
    private ByteBuffer convertGreyTabToByteArray(int[][][] image, int w, int h, int d) {
    	
    	ByteBuffer res = BufferUtils.createByteBuffer(w*h*d);
		for (int k = 0; k < d; k++) {
			for (int j = 0; j < h; j++) {
				for (int i = 0; i < w; i++) {
					long color = image[i][j][k];
					long grey = (color>>16)&0xff;
					res.put((byte) grey);
					
				}
			}
		}
		res.rewind();
		return res;
	}
	
    /**
     * Copies the bytes unchanged in x, y, z order; for example, 8x8x8 gives 512 bytes.
     */
    private ByteBuffer convertGreyTabToByteArray(byte[][][] image, int w, int h, int d) {
    	
    	ByteBuffer res = BufferUtils.createByteBuffer(w*h*d);
		for (int k = 0; k < d; k++) {
			for (int j = 0; j < h; j++) {
				for (int i = 0; i < w; i++) {
					res.put(image[i][j][k]);
					
				}
			}
		}
		res.rewind();
		return res;
	}
	// Smallest power of two (at least 2) not below fold
	public static int get2Fold(int fold) {
		int ret = 2;
		while (ret < fold) {
			ret *= 2;
		}
		return ret;
	}
	
	

	/**
	 * Conversion with no texture to record sizes on; get2DMipmap uses it for cube faces.
	 */
	private ByteBuffer convertImageData(BufferedImage bufferedImage,
			boolean invertY) {
		return convertImageData(bufferedImage, null, invertY);
	}

	/**
	 * Each side starts at 2 and doubles until it covers the image, as in get2Fold. If both sides
	 * already match, the image is read directly; otherwise it is drawn at the top-left of a
	 * transparent-black canvas of the padded size. Pixels come from getRGB, so any image type
	 * yields sRGB bytes.
	 */
	private static ByteBuffer convertImageData(BufferedImage bufferedImage,
			EGL_Texture texture, 
			boolean invertY) {
		WritableRaster raster;
		BufferedImage texImage;

		int texWidth = 2;
		int texHeight = 2;

		while (texWidth < bufferedImage.getWidth()) {
			texWidth *= 2;
		}
		while (texHeight < bufferedImage.getHeight()) {
			texHeight *= 2;
		}

		// texture may be null. When it is given, it records the padded sizes, such as 512x256 for
		// a 300x200 image, while its width and height keep the image's.
		if(texture!=null){
			texture.setTextureHeight(texHeight);
			texture.setTextureWidth(texWidth);
		}
		if (
				(
					(texWidth==bufferedImage.getWidth()) && (texHeight==bufferedImage.getHeight())
				)

			)
		{
			texImage = bufferedImage;

		} else {


		
			// The canvas has an alpha channel only if the source does, so bbp below matches the
			// source format that callers choose from the same image.
			if (bufferedImage.getColorModel().hasAlpha()) {
				raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE,
						texWidth, texHeight, 4, null);
				texImage = new BufferedImage(glAlphaColorModel, raster, false,new Hashtable());
			} else {
				raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE,
						texWidth, texHeight, 3, null);
				texImage = new BufferedImage(glColorModel, raster, false, new Hashtable());
			}


			Graphics g = texImage.getGraphics();
			g.setColor(new Color(0f, 0f, 0f, 0f));
			g.fillRect(0, 0, texWidth, texHeight);
			g.drawImage(bufferedImage, 0, 0, null);

		}

		
		// bbp is bytes per pixel, 4 with alpha and 3 without; for example, an RGBA image padded to
		// 512x256 needs 524288 bytes.
		byte[] data = null;
		int bbp = 0;
		if (texImage.getColorModel().hasAlpha()) 
		{
			bbp = 4;
		} else 
		{
			bbp = 3;
		}
			data = new byte[texWidth*texHeight*bbp];

		// With invertY the top image row goes to the last GL row. For 300x200 padded to 512x256,
		// image rows 0 to 199 land in rows 255 down to 56, and the padding fills rows 55 to 0.
		if (invertY) {

			for (int j=0; j < texHeight; j++) {
				for (int i=0; i < texWidth; i++) {
					int color = texImage.getRGB( i, j );
					// The byte cast keeps the low 8 bits, so the remainder by 256 yields the same
					// byte as masking, even when the shifted value is negative. For example,
					// 0xFFFF0000 shifted by 16 is -1, which stays -1 and is stored as 0xFF.
					int cr = ((color>>16)%256);
					int cg = ((color>>8)%256);
					int cb = (color%256);

					int jp = texHeight - 1 - j;

					if(bbp==4){
						int ca = ((color>>24)%256);
						data[(jp*texWidth+i)*4+0] = (byte) cr;
						data[(jp*texWidth+i)*4+1] = (byte) cg;
						data[(jp*texWidth+i)*4+2] = (byte) cb;
						data[(jp*texWidth+i)*4+3] = (byte) ca;
					}else{
						data[(jp*texWidth+i)*3+0] = (byte) cr;
						data[(jp*texWidth+i)*3+1] = (byte) cg;
						data[(jp*texWidth+i)*3+2] = (byte) cb;
					}
				}
			}
		} else {

			// Without invertY, row j stays row j, so GL row 0 is the top image row.
			for (int j=0; j < texHeight; j++) {
				for (int i=0; i < texWidth; i++) {
					int color = texImage.getRGB( i, j );
					int cr = ((color>>16)%256);
					int cg = ((color>>8)%256);
					int cb = (color%256);

					int jp = j;

					if(bbp==4){
						int ca = ((color>>24)%256);
						data[(jp*texWidth+i)*4+0] = (byte) cr;
						data[(jp*texWidth+i)*4+1] = (byte) cg;
						data[(jp*texWidth+i)*4+2] = (byte) cb;
						data[(jp*texWidth+i)*4+3] = (byte) ca;
					}else{
						data[(jp*texWidth+i)*3+0] = (byte) cr;
						data[(jp*texWidth+i)*3+1] = (byte) cg;
						data[(jp*texWidth+i)*3+2] = (byte) cb;
					}
				}
			}
		}


		// The buffer is reused when it holds at least data.length bytes after a rewind; otherwise
		// a new one is allocated. A larger leftover buffer still works, because glTexImage2D reads
		// only as many bytes as its sizes call for.
		if(imageBuffer==null)
		{
			
			imageBuffer = EGL_BufferManager.allocateByteBuffer(data.length);

		}
		else {
			imageBuffer.rewind();
			if(imageBuffer.remaining()<data.length)
			{
				imageBuffer=null;
				System.gc();
				imageBuffer = EGL_BufferManager.allocateByteBuffer(data.length);
				
			}
		}
		// put starts at position 0 and the final rewind returns it there. The buffer handed back
		// is the shared one, and the next conversion overwrites it.
		imageBuffer.rewind();
		
		
		
		imageBuffer.put(data);
		imageBuffer.rewind();
		
		return imageBuffer;
	}

	/**
	 * Like convertImageData, but at the image's own size: the image is always redrawn onto an sRGB
	 * byte canvas with no power-of-two padding. For example, a 300x200 image with alpha gives
	 * 240000 bytes, and 300x200 is recorded as the texture size.
	 */
	private static ByteBuffer convertImageDataRect(BufferedImage bufferedImage,
			EGL_Texture texture, 
			boolean invertY) {
		WritableRaster raster;
		BufferedImage texImage;

		int texWidth = bufferedImage.getWidth();
		int texHeight = bufferedImage.getHeight();


		if(texture!=null){
			texture.setTextureHeight(texHeight);
			texture.setTextureWidth(texWidth);
		}


		
			if (bufferedImage.getColorModel().hasAlpha()) {
				raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE,
						texWidth, texHeight, 4, null);
				texImage = new BufferedImage(glAlphaColorModel, raster, false,new Hashtable());
			} else {
				raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE,
						texWidth, texHeight, 3, null);
				texImage = new BufferedImage(glColorModel, raster, false, new Hashtable());
			}


			Graphics g = texImage.getGraphics();
			g.setColor(new Color(0f, 0f, 0f, 0f));
			g.fillRect(0, 0, texWidth, texHeight);
			g.drawImage(bufferedImage, 0, 0, null);


		
		byte[] data = null;
		int bbp = 0;
		if (texImage.getColorModel().hasAlpha()) 
		{
			bbp = 4;
		} else 
		{
			bbp = 3;
		}
			data = new byte[texWidth*texHeight*bbp];

		// The same row flip as convertImageData: with invertY, row j goes to texHeight-1-j.
		if (invertY) {

			for (int j=0; j < texHeight; j++) {
				for (int i=0; i < texWidth; i++) {
					int color = texImage.getRGB( i, j );
					int cr = ((color>>16)%256);
					int cg = ((color>>8)%256);
					int cb = (color%256);

					int jp = texHeight - 1 - j;

					if(bbp==4){
						int ca = ((color>>24)%256);
						data[(jp*texWidth+i)*4+0] = (byte) cr;
						data[(jp*texWidth+i)*4+1] = (byte) cg;
						data[(jp*texWidth+i)*4+2] = (byte) cb;
						data[(jp*texWidth+i)*4+3] = (byte) ca;
					}else{
						data[(jp*texWidth+i)*3+0] = (byte) cr;
						data[(jp*texWidth+i)*3+1] = (byte) cg;
						data[(jp*texWidth+i)*3+2] = (byte) cb;
					}
				}
			}
		} else {

			for (int j=0; j < texHeight; j++) {
				for (int i=0; i < texWidth; i++) {
					int color = texImage.getRGB( i, j );
					int cr = ((color>>16)%256);
					int cg = ((color>>8)%256);
					int cb = (color%256);

					int jp = j;

					if(bbp==4){
						int ca = ((color>>24)%256);
						data[(jp*texWidth+i)*4+0] = (byte) cr;
						data[(jp*texWidth+i)*4+1] = (byte) cg;
						data[(jp*texWidth+i)*4+2] = (byte) cb;
						data[(jp*texWidth+i)*4+3] = (byte) ca;
					}else{
						data[(jp*texWidth+i)*3+0] = (byte) cr;
						data[(jp*texWidth+i)*3+1] = (byte) cg;
						data[(jp*texWidth+i)*3+2] = (byte) cb;
					}
				}
			}
		}


		// Same reuse rule as convertImageData: the buffer is replaced only when its current size
		// is too small.
		if(imageBuffer==null)
		{
			
			imageBuffer = EGL_BufferManager.allocateByteBuffer(data.length);

		}
		else {
			imageBuffer.rewind();
			if(imageBuffer.remaining()<data.length)
			{
				imageBuffer=EGL_BufferManager.allocateByteBuffer(data.length);
				  System.gc();
			}
		}
		imageBuffer.rewind();
		
		imageBuffer.put(data);
		imageBuffer.rewind();
		
		return imageBuffer;
	}


private BufferedImage loadImage(String ref) throws IOException 
{

	BufferedImage image; 
	

		if (!ref.startsWith("http://")&& (!EGL_State.isWebMode))
		{
			image = ImageIO.read(new File(ref));
		}else {
			if(!ref.startsWith("http://"))
				ref = EGL_State.WebServeurRoot + ref;
			
			image  = ImageIO.read(new URL(ref));
		}

	// Shrink to the largest power of two not above each dimension
	int w = image.getWidth();
	int W = 1;
	while(W*2<=w)
		W*=2;
	w=W;
	
	int h = image.getHeight();
	int H = 1;
	while(H*2<=h)
		H*=2;
	h=H;

	// For example, 300x200 becomes 256x128, while a 1x1 image stays 1x1 and is later padded to 2x2
	// by convertImageData. Images whose sides are already powers of two skip the resize.
	if((image.getWidth()!=w) || (image.getHeight()!=h))
	{
		image = ImagesResizer.resize(image, w,h);
	}

	return image;		
			
}


	/**
	 * Created during class initialisation after the color model fields, so its constructor fills
	 * them before any static method converts an image. The static methods call the instance
	 * helpers through it.
	 */
	static EGL_TextureLoader instance = new EGL_TextureLoader();

	static int w,h;
	/**
	 * Shared output of bufferedImageToByteBuffer; loadImageInTexture stores it here for the
	 * upload.
	 */
	static ByteBuffer unpackedPixels;
	
	
	/**
	 * Makes a 2x2 RGB texture with linear filters and no initial data. GL allocates the storage
	 * but leaves its contents undefined; loadImageInTexture can later fill it and change its size.
	 */
	public static EGL_Texture createEmptyTexture2D(EGL_Display displayCanvas)
	{
		EGL_Texture texture = new EGL_Texture(displayCanvas, GL_TEXTURE_2D, instance.createTextureID());
		int srcPixelFormat = 0;
		
		glBindTexture(GL_TEXTURE_2D, texture.textureID);
		srcPixelFormat = GL_RGB;
	        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
	        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		glTexImage2D(GL_TEXTURE_2D, 
				0, 
				GL_RGB, 
				2, 
				2, 
				0, 
				srcPixelFormat, 
				GL_UNSIGNED_BYTE, 
				(ByteBuffer)null);
		return texture;

	}
	public static EGL_Texture loadTexture(EGL_Display display, String fileName)
	{
		if(EGL_State.isWebMode)
		{
			URL url;
			try {
				url = new URL(fileName.startsWith("http://") ?
						fileName.replace(" ", "%20") :
							EGL_State.WebServeurRoot+fileName.replace(" ", "%20"));
		
				return loadTexture(display, url); 

			} catch (MalformedURLException e) {
				System.err.println("Error while converting " + fileName + " to URL mode...");									
			}
			
				
		}
		if(fileName.startsWith("http://"))
		{
			try {
				
				URL url = new URL(fileName.replace(" ", "%20"));
				return loadTexture(display, url);
				
			} catch (MalformedURLException e) {
				System.err.println("Error while converting " + fileName + " to URL mode...");									
			}			
		}
		
		EGL_Texture tex = null;
		// The extension test ignores case, so a name ending in PNG takes this branch too.
		if(fileName.toLowerCase().endsWith("png"))
		{
			try {
				tex = table.get(fileName);
				
				// A hit requires the same display; otherwise a new texture replaces the entry.
				if(tex==null || tex.display!=display)
				{
					PNGImageData imageReader = new PNGImageData();
					// The file is opened twice: init reads from one stream and loadImage from a
					// second one.
					imageReader.init(new FileInputStream(FileManager.create(fileName)));
					EGL_Log.Log("Loading image : " + fileName);
					// The fast path needs each side equal to its get2Fold, that is, a power of two
					// of at least 2, so a PNG one pixel wide takes the slow path.
					if(imageReader.getWidth() == get2Fold(imageReader.getWidth()) && imageReader.getHeight() == get2Fold(imageReader.getHeight()) )
					{
						imageReader.loadImage(new FileInputStream(FileManager.create(fileName)), true, null);
						// The internal format is always GL_RGBA here, while hasAlpha picks RGBA or
						// RGB source bytes; both filters are linear.
						tex = instance.getTexture(display, imageReader.getImageBufferData(), imageReader.getTexWidth(), imageReader.getTexHeight(), imageReader.hasAlpha(), GL_TEXTURE_2D, GL_RGBA, GL_LINEAR, GL_LINEAR);
					}
					else
					{
						EGL_Log.Log("\t\tUsing Slow Loading - Please use power of 2 sized textures for faster texture loading...");
						tex = instance.getTexture(display, fileName, true);
					}
				
					imageReader = null;
					table.put(fileName, tex);
					
					// Binding and querying level 0 reads back the size GL allocated, for the log
					// line only. For example, a 300x200 PNG on the slow path logs 256 and 128.
					tex.bind();
					int w = glGetTexLevelParameteri(GL_TEXTURE_2D,0, GL_TEXTURE_WIDTH);
					int h = glGetTexLevelParameteri(GL_TEXTURE_2D,0, GL_TEXTURE_HEIGHT);
					EGL_Log.Log("Image size : '"+fileName+"'" + " : " + w +"  " + h);
					
					
				}
			} catch (Exception e) {
				EGL_Log.Log("Image non chargee : '"+fileName+"'" + " ! " + e.getMessage());
				System.err.println("IMAGE NON CHARGEEE " + fileName);
				e.printStackTrace();
				return null;
			}
		}
		else
		{
			// Only IOException is caught on this branch; a runtime exception from the load reaches
			// the caller.
			try {

				EGL_Log.Log("Loading image : " + fileName);
				EGL_Log.Log("\t\tUsing Slow Loading - Image is not PNG... Please use power of 2 sized PNG textures for faster texture loading...");
				tex = instance.getTexture(display, fileName, true);
		
			} catch (IOException e) {
				EGL_Log.Log("Image non chargee : '"+fileName+"'" + " ! " + e.getMessage());
				return null;
			}
		}
		return tex;

	}

	/**
	 * The cache key is the URL's file part, path and query, while the fetch uses the full URL
	 * string, and getTexture also stores the result under that string. Both branches load through
	 * getTexture with invertY, so the image is shrunk to power-of-two sides. The PNG branch adds
	 * the cache check and the size logging.
	 */
	public static EGL_Texture loadTexture(EGL_Display display, URL url)
	{
		EGL_Texture tex = null;
		
		String fileName = url.getFile();
		if(fileName.toLowerCase().endsWith("png"))
		{
			try {
			
				tex = table.get(fileName);
				
				if(tex==null || tex.display!=display)
				{
					EGL_Log.Log("Loading image : " + url);
					tex = instance.getTexture(display, url.toString(), true);
				
					table.put(fileName, tex);
					tex.bind();
					int w = glGetTexLevelParameteri(GL_TEXTURE_2D,0, GL_TEXTURE_WIDTH);
					int h = glGetTexLevelParameteri(GL_TEXTURE_2D,0, GL_TEXTURE_HEIGHT);
					EGL_Log.Log("Image size : '"+fileName+"'" + " : " + w +"  " + h);
				}
			} catch (Exception e) {
				EGL_Log.Log("Image non chargee : '"+fileName+"'" + " ! " + e.getMessage());
				System.err.println("IMAGE NON CHARGEEE " + fileName);
				e.printStackTrace();
				return null;
			}
		}
		else
		{
			try {

				EGL_Log.Log("Loading image : " + fileName);
				EGL_Log.Log("\t\tUsing Slow Loading - Image is not PNG... Please use power of 2 sized PNG textures for faster texture loading...");
				tex = instance.getTexture(display, url.toString(), true);
		
			} catch (IOException e) {
				EGL_Log.Log("Image non chargee : '"+fileName+"'" + " ! " + e.getMessage());
				return null;
			}
		}
		return tex;

	}

	/**
	 * Wrappers for the volume loaders: an IOException becomes null, and other exceptions
	 * propagate.
	 */
	static public EGL_Texture3D loadTexture3D(
			EGL_Display         display, 
			int[][][] image, 
			int w, int h, int d)
	{
		try {
			return instance.getTexture3D(display, image, w, h, d);
		} catch (IOException e) {
			return null;
		}
	}

    /**
     * The int data is read with its red bits as grey.
     */
    static public EGL_Texture3D loadTexture3D_R(
			EGL_Display         display, 
			int[][][] image, 
			int w, int h, int d)
	{
		try {
			return instance.getTexture3D_R(display, image, w, h, d);
		} catch (IOException e) {
			return null;
		}
	}
    
    /**
     * Same as the next overload without writing a cache file.
     */
    static public EGL_Texture3D loadTexture3D_R(
			EGL_Display         display, 
			byte[][][] image, 
			int w, int h, int d)
	{
		return loadTexture3D_R(display, image, w, h, d, null);
	}
	
    static public EGL_Texture3D loadTexture3D_R(
			EGL_Display         display, 
			byte[][][] image, 
			int w, int h, int d,String targetFile)
	{
		try {
			return instance.getTexture3D_R(display, image, w, h, d, targetFile);
		} catch (IOException e) {
			return null;
		}
	}
	
    /**
     * fileName must name a file in the cache format written with a targetFile; a missing or short
     * file gives null.
     */
    static public EGL_Texture3D loadTexture3D_R(
			EGL_Display         display, 
			String fileName)
	{
		try {
			return instance.getTexture3D_R(display, fileName);
		} catch (IOException e) {
			return null;
		}
	}

	
	
	
	/**
	 * No flip, linear filtering on GL_TEXTURE_2D, padded to power-of-two sides; the result is not
	 * cached in table.
	 */
	public static EGL_Texture loadTexture(EGL_Display display, BufferedImage image)
	{
		return loadTexture(display, image, false, GL_LINEAR);
	}
	
	public static EGL_Texture loadTexture(EGL_Display display, BufferedImage image, boolean invertY)
	{
		return loadTexture(display, image, invertY, GL_LINEAR);
	}
	
	/**
	 * filter is used for both the min and the mag filter; an IOException gives null.
	 */
	public static EGL_Texture loadTexture(EGL_Display display, BufferedImage image, boolean invertY, int filter)
	{
		try {
			return instance.getTexture(display, image, invertY, filter);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Rectangle texture at the image's own size; an IOException gives null.
	 */
	public static EGL_Texture loadTextureRect(EGL_Display display, BufferedImage image, boolean invertY)
	{
		try {
			return instance.getTextureRect(display, image, invertY);
		} catch (IOException e) {
			return null;
		}
	}
	
	public static EGL_Texture load2DMipmap(EGL_Display display, String[] imagesPath)
	{
		return instance.get2DMipmap(display, imagesPath);
	}
	public static EGL_Texture load2DMipmap(EGL_Display display, BufferedImage[] images)
	{
		return instance.get2DMipmap(display, images);
	}
	
	/**
	 * Needs exactly six paths in the order +X, -X, +Y, -Y, +Z, -Z. That is the order of GL's cube
	 * face constants, which the upload loop steps through by adding faceNumber. Files are read by
	 * ImageIO without shrinking, and any read failure is logged and gives null.
	 */
	public EGL_Texture get2DMipmap(EGL_Display display, String[] imagesPath)
	{
		if(imagesPath.length != 6)
		{
			EGL_Log.Log("No MipMapCreated. Need 6 images path (Xpos, Xneg, Ypos,  Yneg, Zpos, Zneg)");
			return null;
		}
		BufferedImage[] images = new BufferedImage[6];
		try {
			for(int i = 0 ;  i < 6 ; i++)
				images[i] = ImageIO.read(new File(imagesPath[i]));
			return get2DMipmap(display, images);
		} catch (IOException e) {
			EGL_Log.Log("No MipMapCreated. Error while loading images");
			e.printStackTrace();
			return null;
		}		
	}

	
	/**
	 * Builds one cube-map texture from at least six images; face i goes to
	 * GL_TEXTURE_CUBE_MAP_POSITIVE_X plus i. Each face is converted with invertY, padded to
	 * power-of-two sides, and passed to gluBuild2DMipmaps, which fills all its mipmap levels as
	 * GL_RGBA8.
	 */
	public EGL_Texture get2DMipmap(EGL_Display display, BufferedImage[] images)
	{
		int srcPixelFormat = 0;
		
		
		int ID = createTextureID();
		
		ByteBuffer data = null;
		BufferedImage bufferedImage = null;


		for(int faceNumber = 0; faceNumber < 6; faceNumber++)
		{
			bufferedImage = images[faceNumber];

			// Each face picks its own source format, so faces may mix RGB and RGBA data.
			if (bufferedImage.getColorModel().hasAlpha()) {
				srcPixelFormat = GL_RGBA;
			} else {
				srcPixelFormat = GL_RGB;
			}

			// convertImageData returns the shared imageBuffer, padded to power-of-two sides. Reusing
			// it for each face works because each face is uploaded before the next conversion.
			data = convertImageData(bufferedImage, true);

			
			data = EGL_NondirectBufferWrapper.wrapDirect(data);

			glBindTexture(GL13.GL_TEXTURE_CUBE_MAP, ID);
			// The sizes match the padding convertImageData applied; for example, a 100x100 face
			// uploads as 128x128.
			GLU.gluBuild2DMipmaps(GL_TEXTURE_CUBE_MAP_POSITIVE_X + faceNumber, GL_RGBA8, 
					get2Fold(bufferedImage.getWidth()), 
					get2Fold(bufferedImage.getHeight()),
					srcPixelFormat, GL_UNSIGNED_BYTE, 
					data);

		}
		
		bufferedImage = null;
		data = null;
		System.gc();
		return new EGL_Texture(display, GL13.GL_TEXTURE_CUBE_MAP, ID);
		
	}

/**
 * Redefines level 0 of an existing texture from an image at W x H. The texture's own data format
 * is the internal format and RGBA bytes are the source, both filters are reset to linear, and the
 * pixels pass through the shared unpackedPixels buffer, with or without a row flip.
 */
public static void loadImageInTexture(BufferedImage bufferedImage, EGL_Texture tex, boolean invertY, int W, int H)
{
	
    int textureID = tex.getTextureID();
    // bufferedImageToByteBuffer packs 4 bytes a pixel, with or without alpha
    int srcPixelFormat = GL_RGBA;

    // GL_TEXTURE_2D and rectangle textures are updated; for any other target the call does nothing.
    // W and H should not exceed the image, since the buffer holds exactly its pixels.
    if(tex.getTarget()==GL_TEXTURE_2D || tex.getTarget()==NVTextureRectangle.GL_TEXTURE_RECTANGLE_NV){

    glBindTexture(tex.getTarget(), textureID);


    glTexParameteri(tex.getTarget(), GL_TEXTURE_MIN_FILTER, GL_LINEAR);
    glTexParameteri(tex.getTarget(), GL_TEXTURE_MAG_FILTER, GL_LINEAR);
    unpackedPixels = bufferedImageToByteBuffer(bufferedImage, invertY);
	glBindTexture(tex.getTarget(), textureID);
	glTexImage2D(tex.getTarget(), 0, tex.getDataFormat(), W, H, 0, srcPixelFormat, GL_UNSIGNED_BYTE, unpackedPixels);

	    }

}

/**
 * PixelGrabber fills one ARGB int per pixel in row-major order, and each int becomes the bytes
 * R,G,B,A. For example, opaque blue 0xFF0000FF becomes 00 00 FF FF.
 */
private static ByteBuffer bufferedImageToByteBuffer(BufferedImage img, boolean invertY) {

	int[] packedPixels = new int[img.getWidth() * img.getHeight()];
	PixelGrabber pixelgrabber = new PixelGrabber(img, 0, 0, img.getWidth(),
			img.getHeight(), packedPixels, 0, img.getWidth());
	try {
		// An interruption while grabbing becomes an unchecked RuntimeException with no message.
		pixelgrabber.grabPixels();
	} catch (InterruptedException e) {
		throw new RuntimeException();
	}

	int bytesPerPixel = 4;
	// The buffer is reused only when it spans exactly width*height*4 bytes, for example 96 for a
	// 4x6 image; any other size gets a new buffer.
	if (unpackedPixels == null)
		unpackedPixels = EGL_BufferManager.allocateByteBuffer(packedPixels.length 
				* bytesPerPixel);
	else 
	{
		unpackedPixels.rewind();
		if(unpackedPixels.remaining() != packedPixels.length * bytesPerPixel)
			unpackedPixels = EGL_BufferManager.allocateByteBuffer(packedPixels.length 
                                                                                * bytesPerPixel);		

	}
	
	
	// With invertY the rows are copied bottom row first, so GL row 0 holds the image's bottom row,
	// as in convertImageData. Without it the top-to-bottom order is kept.
	if(invertY)
	{
		for (int row = img.getHeight() - 1; row >= 0; row--) {
			for (int col = 0; col < img.getWidth(); col++) {
				int packedPixel = packedPixels[row * img.getWidth() + col];
				unpackedPixels.put((byte) ((packedPixel >> 16) & 0xFF));
				unpackedPixels.put((byte) ((packedPixel >> 8) & 0xFF));
				unpackedPixels.put((byte) (packedPixel & 0xFF));
				unpackedPixels.put((byte) ((packedPixel >> 24) & 0xFF));
			}
		}
	}else
	{
		for (int row = 0; row < img.getHeight(); row++) {
			for (int col = 0; col < img.getWidth(); col++) {
				int packedPixel = packedPixels[row * img.getWidth() + col];
				unpackedPixels.put((byte) ((packedPixel >> 16) & 0xFF));
				unpackedPixels.put((byte) ((packedPixel >> 8) & 0xFF));
				unpackedPixels.put((byte) (packedPixel & 0xFF));
				unpackedPixels.put((byte) ((packedPixel >> 24) & 0xFF));
			}
		}
	}
	// flip sets the limit to the bytes written and the position to 0, ready for glTexImage2D.
	unpackedPixels.flip();
	return unpackedPixels;
}

/**
 * Writes RGBA bytes back into img and returns the same object. data must hold at least w*h*4 bytes
 * and img must be at least w by h. The first buffer row fills the bottom image row, y = h-1, so
 * bottom-up GL data comes out upright.
 */
public static BufferedImage ByteBufferToBufferedImage(int w, int h, ByteBuffer data, BufferedImage img) {

	
	// The ints are read big-endian, whatever order the buffer had (EGL_BufferManager's is native).
	data.rewind().order(ByteOrder.BIG_ENDIAN);
	for (int y = h - 1; y >= 0; y--) {
		for (int x = 0; x < w; x++) {
			// Read big-endian, the bytes R,G,B,A form 0xRRGGBBAA. Shifting right by 8 drops A and
			// puts R,G,B in the low 24 bits that setRGB reads; for example, 11 22 33 FF gives
			// 0x112233 there.
			int v = data.getInt();
			v>>=8;
			img.setRGB(x, y,v);
		}
	}
	return img;
}

/**
 * Drops the shared conversion buffer so its memory can be reclaimed; the next convertImageData or
 * convertImageDataRect call allocates a fresh one. unpackedPixels is left as it is.
 */
public static void releaseBuffer()
{
	imageBuffer=null;
	System.gc();
}

public static EGL_Texture generateColorTexture(EGL_Display canvas, Color color)
{
	return generateColorTexture(canvas,2,2, color);
}
/**
 * Fills a w x h ARGB image with color and uploads it through loadTexture with no flip and linear
 * filtering. Sides that are not powers of two are padded with transparent black; for example, 3x3
 * becomes a 4x4 texture whose extra row and column are empty, while the default 2x2 needs no
 * padding.
 */
public static EGL_Texture generateColorTexture(EGL_Display canvas, int w, int h, Color color)
{
	BufferedImage image = new BufferedImage(w,h, BufferedImage.TYPE_INT_ARGB);
	Graphics g = image.getGraphics();
	g.setColor(color);
	g.fillRect(0, 0, w,h);
	
	return EGL_TextureLoader.loadTexture(canvas, image);
}
}
