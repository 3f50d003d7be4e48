/*
 * Routes controller axes for an OpenGL-style frame: translation and rotation Y and Z swap places,
 * values landing on Y are negated, and X passes through. The events keep the original axis IDs,
 * and unlike the base version, values do not pass through accerationFunction.
 */
package org.brilador.input.space_controler;

/**
 * Variant of SpaceControlerThread for calibrating Z and Y axes for OpenGL 
 */
public class SpaceControlerThread_OpenGLAxis extends SpaceControlerThread
{
	public SpaceControlerThread_OpenGLAxis (SpaceControlerListener SNlistener, SpaceControlerConnexion snc) throws Exception
	{
		// Goes through the base smoothing constructor, so the delay is 20.
		super (SNlistener, snc, 0.7f);
	}

	public SpaceControlerThread_OpenGLAxis (SpaceControlerListener SNlistener, SpaceControlerConnexion snc, float smoothing) throws Exception
	{
		super(SNlistener, snc, 20, smoothing);
	}

	public SpaceControlerThread_OpenGLAxis (SpaceControlerListener SNlistener, SpaceControlerConnexion snc, int delay, float smoothing) throws Exception
	{
		super(SNlistener, snc, delay, smoothing);
	}

	
	@Override
	public void fireAxisEvent (int AxisID, double value)
	{
		switch (AxisID)
		{
		case SN_AxisEvent.TranX:
			listener.axisChange_moveX (new SN_AxisEvent (AxisID, value));
			break;

		case SN_AxisEvent.TranY:
			listener.axisChange_moveZ (new SN_AxisEvent (AxisID, value));
			break;

		case SN_AxisEvent.TranZ:
			listener.axisChange_moveY (new SN_AxisEvent (AxisID, -value));
			break;

		case SN_AxisEvent.TurnX:
			listener.axisChange_turnX (new SN_AxisEvent (AxisID, value));
			break;

		case SN_AxisEvent.TurnY:
			listener.axisChange_turnZ (new SN_AxisEvent (AxisID, value));
			break;

		case SN_AxisEvent.TurnZ:
			listener.axisChange_turnY (new SN_AxisEvent (AxisID, -value));
			break;
		}
	}
}
