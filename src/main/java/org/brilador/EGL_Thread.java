/*
 * Base class for threads that do OpenGL work on a context shared with a given drawable. run makes
 * that shared context current and then calls the subclass's runGL.
 */
package org.brilador;

import org.lwjgl.opengl.Drawable;
import org.lwjgl.opengl.SharedDrawable;

public abstract class EGL_Thread extends Thread {
	
	Drawable canvas;
	

	
	public EGL_Thread(Drawable d)
	{
		canvas=d;
	}
	
	@Override
	public final void run()
	{
		try {
			SharedDrawable shared_canvas=new SharedDrawable(canvas);
			
			shared_canvas.makeCurrent();
			
			runGL();
		
		} catch (Exception e) {
	
			throw new RuntimeException("Thread cannot be share with this EGL_Display. Fail.");
		}
			

		}
	
	
	
	
	/**
	 * Makes the calling thread current on a context shared with d, and returns false instead of
	 * throwing if that fails.
	 */
	public static boolean synchronizeTo(Drawable d)
	{
		
		try {
			SharedDrawable shared_canvas=new SharedDrawable(d);
			
			shared_canvas.makeCurrent();
			
			return true;
		} catch (Exception e) {
			// the context could not be shared with this thread
		}
			
		return false;
	}
	
	public abstract void runGL();
	

}
