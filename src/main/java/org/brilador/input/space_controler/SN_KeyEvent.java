/*
 * Holds one key code, given to the constructor and read by getKeyCode.
 */
package org.brilador.input.space_controler;

public class SN_KeyEvent
{
	int code = 0;

	public SN_KeyEvent(int KeyCode)
	{
		this.code = KeyCode;
	}

	public int getKeyCode()
	{
		return code;
	}
}
