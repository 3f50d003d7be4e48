/*
 * Checked exception with a message only, thrown when camera capture setup or frame reading fails.
 */
package org.brilador.video;

public class CamException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CamException(String message) 
	{
		super(message);
	}
}
