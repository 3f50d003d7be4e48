/*
 * Every buffer here comes from allocateByteBuffer, so the typed views share its direct,
 * native-order storage. A typed size counts elements and is turned into bytes at 4 per float or
 * int and 8 per double.
 */
package org.brilador.libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Allocates the buffers handed to GL: direct, in native byte order, at position 0.
 */
public class EGL_BufferManager
{
	public static ByteBuffer allocateByteBuffer(int size)
	{
		return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
	}

	public static ByteBuffer allocateByteBuffer(byte[] values)
	{
		ByteBuffer res = allocateByteBuffer(values.length);
		// rewind sets the position back to 0 after the put, ready for reading.
		res.put(values).rewind();
		return res;
	}

	public static ByteBuffer allocateByteBuffer(float[] values)
	{
		ByteBuffer res = allocateByteBuffer(values.length * 4);
		// Only the float view's position moves, so the returned byte buffer stays at 0 without a
		// rewind.
		res.asFloatBuffer().put(values);
		return res;
	}

	public static FloatBuffer allocateFloatBuffer(int size)
	{
		// size counts floats: allocateFloatBuffer(3) reserves 12 bytes.
		return allocateByteBuffer(size * 4).asFloatBuffer();
	}

	public static FloatBuffer allocateFloatBuffer(float[] values)
	{
		FloatBuffer res = allocateFloatBuffer(values.length);
		res.put(values).rewind();
		return res;
	}

	public static IntBuffer allocateIntBuffer(int size)
	{
		return allocateByteBuffer(size * 4).asIntBuffer();
	}

	public static DoubleBuffer allocateDoubleBuffer(int size)
	{
		return allocateByteBuffer(size * 8).asDoubleBuffer();
	}
}
