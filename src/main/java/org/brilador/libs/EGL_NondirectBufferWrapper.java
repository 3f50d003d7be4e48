package org.brilador.libs;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * GL reads only direct buffers: a direct buffer is handed back as it is, another one as a
 * direct native-order copy of its content (from its position to its limit).
 */
public class EGL_NondirectBufferWrapper
{
	public static ByteBuffer wrapDirect(ByteBuffer buffer)
	{
		if (buffer.isDirect())
			return buffer;
		ByteBuffer res = EGL_BufferManager.allocateByteBuffer(buffer.remaining());
		res.put(buffer.duplicate()).rewind();
		return res;
	}

	public static FloatBuffer wrapDirect(FloatBuffer buffer)
	{
		if (buffer.isDirect())
			return buffer;
		FloatBuffer res = EGL_BufferManager.allocateFloatBuffer(buffer.remaining());
		res.put(buffer.duplicate()).rewind();
		return res;
	}

	public static IntBuffer wrapDirect(IntBuffer buffer)
	{
		if (buffer.isDirect())
			return buffer;
		IntBuffer res = EGL_BufferManager.allocateIntBuffer(buffer.remaining());
		res.put(buffer.duplicate()).rewind();
		return res;
	}
}
