/*
 * Carries one axis change: an axis code from these constants and its value. JoystickThread sends
 * the value as 0 inside the dead zone.
 */
package org.brilador.input.joystick;

public class Joystick_AxisEvent {
	public static final int TranX 	= 1;
	public static final int TranY 	= 2;
	public static final int TranZ 	= 3;
	public static final int TurnX 	= 4;
	public static final int TurnY 	= 5;
	public static final int TurnZ 	= 6;
	int code=0;
	double value = 0.0d;
	public Joystick_AxisEvent(int axis,double value){code = axis;this.value = value;}
	public int getAxis(){return code;}
	public double getValue(){return value;}
}
