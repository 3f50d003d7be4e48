/*
 * Carries one axis change: an axis code from the constants below and its value. The first three
 * name translations and the last three name turns.
 */
package org.brilador.joystick;

/**
 * This class is used representing a Joystick Axis Event Notification
 */
public class Joystick_AxisEvent
{
	int code = 0x0;
	double value = 0.0d;

	public static final int TranX = 0x1;
	public static final int TranY = 0x2;
	public static final int TranZ = 0x3;

	/**
	 * JoystickThread reports the slider under this code.
	 */
	public static final int TurnX = 0x4;
	public static final int TurnY = 0x5;
	public static final int TurnZ = 0x6;

	public Joystick_AxisEvent(int axis, double value)
	{
		this.code = axis;
		this.value = value;
	}

	public int getAxis()
	{
		return code;
	}

	public double getValue()
	{
		return value;
	}
}
