/*
 * Holds one key code, set by the constructor and read back unchanged.
 */
package org.brilador.input.joystick;

public class Joystick_KeyEvent {
	int code=0;
	public Joystick_KeyEvent(int KeyCode){code = KeyCode;}
	public int getKeyCode(){return code;}
}
