/*
 * Pairs an axis code, one of TranX to TurnZ numbered 1 to 6, with that axis's reading as a double;
 * both are set by the constructor.
 */
package org.brilador.input.space_controler;

public class SN_AxisEvent
{
	public static final int TranX = 0x01;
	public static final int TranY = 0x02;
	public static final int TranZ = 0x03;

	public static final int TurnX = 0x04;
	public static final int TurnY = 0x05;
	public static final int TurnZ = 0x06;

	
	
	int code = 0;
	double value = 0.0;

	public SN_AxisEvent(int axis, double value)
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
