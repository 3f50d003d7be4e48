package org.brilador.input.space_controler;

/**
 * Opens the 3D mouse through JInput and starts the thread that sends its events.
 */
public class SpaceControlerManager
{
	public static SpaceControlerThread openSpaceControlerThread(SpaceControlerListener listener) throws Exception
	{
		return new SpaceControlerThread(listener, new SpaceControlerJInputConnexion());
	}

	/**
	 * The same with Y and Z swapped for OpenGL (SpaceControlerThread_OpenGLAxis).
	 */
	public static SpaceControlerThread openSpaceControlerThread_OpenGL_Mode(SpaceControlerListener listener) throws Exception
	{
		return new SpaceControlerThread_OpenGLAxis(listener, new SpaceControlerJInputConnexion());
	}
}
