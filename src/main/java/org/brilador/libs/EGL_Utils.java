package org.brilador.libs;

import org.brilador.textureManager.EGL_TextureLoader;

public class EGL_Utils
{
	/**
	 * Sleeps for ms milliseconds; 0 or less waits nothing.
	 */
	public static void delay(int ms)
	{
		if (ms <= 0)
			return;
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Smallest power of two at least n.
	 */
	public static int upperTwoFold(int n)
	{
		return EGL_TextureLoader.get2Fold(n);
	}
}
