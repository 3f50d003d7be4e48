package org.brilador.web;

/**
 * The page that hosts the engine in web mode, handed in by the library's caller
 * (EGL_State.enableWebMode).
 */
public interface EGLAppletInterface
{
	public void sendToJavascript(String message);

	public void javaScriptNotifyProgress(int progress);
}
