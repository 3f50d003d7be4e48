/*
 * Polls a space controller connection on a Swing timer and turns its readings into listener
 * callbacks: button changes become key press or release events, and six axis readings become
 * smoothed axis events. The timer ticks every 10 ms and polls on each tick, but buttons and axes
 * are compared only every CC-th tick. Each axis reading is scaled by Norm, clamped to -1..1 and
 * blended with the last emitted value, and an event fires only when that blend changes.
 * fireAxisEvent is the hook subclasses override to route axes.
 */
package org.brilador.input.space_controler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class SpaceControlerThread
{
	/**
	 * Static, so every instance shares one connection; the last constructed instance replaces it
	 * for all running timers.
	 */
	private static SpaceControlerConnexion SNC;
	private int BTN_COUNT;
	/**
	 * Scales raw readings to -1..1; readings beyond about ±341 are clamped.
	 */
	public static float Norm = 0.0029296875f;

	// Event listener.

	protected SpaceControlerListener listener;

	// Analog values.

	private double SmoothValue;
	/**
	 * Last emitted value per axis, also used as the smoothing base: 0..2 are translation X, Y, Z
	 * and 3..5 are turn X, Y, Z.
	 */
	private double[] lastValues;
	private boolean[] lastButtons;

	private boolean buttons[];
	/**
	 * Per axis, set when the previous pass skipped a zero reading.
	 */
	private boolean lz[];

	public SpaceControlerThread (SpaceControlerListener SNlistener, SpaceControlerConnexion snc) throws Exception
	{
		this (SNlistener, snc, 20, 0.7f);
	}

	public SpaceControlerThread (SpaceControlerListener SNlistener, SpaceControlerConnexion snc, float smoothing) throws Exception
	{
		this (SNlistener, snc, 20, smoothing);
	}

	/**
	 * Number of 10 ms timer ticks per processing pass.
	 */
	private int CC = 4;
	public SpaceControlerThread (SpaceControlerListener SNlistener, SpaceControlerConnexion snc, int delay, float smoothing) throws Exception
	{
		// Delays under 10 are raised to 10 so CC is at least 1; integer division drops the
		// remainder, so 25 gives 2.
		if(delay< 10)
		{
			delay=10;
		}
		// Smoothing is kept in 0.001..1; at 1 the blend never moves, so no axis events fire.
		SmoothValue = Math.max(0.001, Math.min(1.0, smoothing));
		CC=delay/10;
		
		SNC = snc;
		// Polled once so getButtons can report the button count before the arrays are sized.
		SNC.poll ();

		listener = SNlistener;


		BTN_COUNT = SNC.getButtons ().length;

		lastValues = new double[6];
		lz = new boolean[6];
		lastButtons = new boolean[BTN_COUNT];

		ActionListener pollPerformer = new ActionListener()
		{
			int cycle = 0;
			public void actionPerformed(ActionEvent e)
			{

				SNC.poll ();
				cycle++;
				if(cycle<CC)return;
				cycle=0;
				//make controller Keys event:
				// Check if values changed.

				buttons = SNC.getButtons ();
				for(int i = 0; i < BTN_COUNT; i++)
					if (buttons[i] ^ lastButtons[i])
					{
						lastButtons[i] = buttons[i];
						fireKeyEvent (i, buttons[i] ? 1 : 0);
					}

				// A zero reading is skipped when the previous pass did not skip one; otherwise it
				// is blended, so a run of zeros is applied on every second pass and decays the
				// value toward 0.
				if (!lz[0] && SNC.getTX() == 0)
					lz[0] = true;
				else
				{
					lz[0] = false;
					// With smoothing 0.7, a last value of 0 and a raw reading of 100: 100 × Norm =
					// 0.29296875, times 0.3 gives 0.087890625, which differs from 0, so an event
					// fires.
					double value = clamp (SNC.getTX() * Norm, -1.0, 1.0) * (1.0-SmoothValue) + lastValues[0]*SmoothValue;
					if (value != lastValues[0])
					{
						fireAxisEvent (SN_AxisEvent.TranX, value);
						lastValues[0] = value;
					}
				}

				if (!lz[1] && SNC.getTY() == 0)
					lz[1] = true;
				else
				{
					lz[1] = false;
					double value = clamp (SNC.getTY () * Norm, -1.0, 1.0) * (1.0 - SmoothValue) + lastValues[1]*SmoothValue;
					if (value != lastValues[1])
					{
						fireAxisEvent (SN_AxisEvent.TranY, value);
						lastValues[1] = value;
					}
				}

				if (!lz[2] && SNC.getTZ() == 0)
					lz[2] = true;
				else
				{
					lz[2] = false;
					double value = clamp (SNC.getTZ () * Norm, -1.0, 1.0) * (1.0 - SmoothValue) + lastValues[2]*SmoothValue;
					if (value != lastValues[2])
					{
						fireAxisEvent (SN_AxisEvent.TranZ, value);
						lastValues[2] = value;
					}
				}

				if (!lz[3] && SNC.getRX() == 0)
					lz[3] = true;
				else
				{
					lz[3] = false;
					double value = clamp (SNC.getRX() * Norm, -1.0, 1.0) * (1.0 - SmoothValue) + lastValues[3]*SmoothValue;
					if (value != lastValues[3])
					{
						fireAxisEvent (SN_AxisEvent.TurnX, value);
						lastValues[3] = value;
					}
				}

				if (!lz[4] && SNC.getRY() == 0)
					lz[4] = true;
				else
				{
					lz[4] = false;
					double value = clamp (SNC.getRY () * Norm, -1.0, 1.0) * (1.0 - SmoothValue) + lastValues[4]*SmoothValue;
					if (value != lastValues[4])
					{
						fireAxisEvent (SN_AxisEvent.TurnY, value);
						lastValues[4] = value;
					}
				}

				if (!lz[5] && SNC.getRZ() == 0)
					lz[5] = true;
				else
				{
					lz[5] = false;
					double value = clamp (SNC.getRZ () * Norm, -1.0, 1.0) * (1.0 - SmoothValue) + lastValues[5]*SmoothValue;
					if (value != lastValues[5])
					{
						fireAxisEvent (SN_AxisEvent.TurnZ, value);
						lastValues[5] = value;
					}
				}
			}
		};

		// The period is fixed at 10 ms, so the delay argument only sets CC; a Swing Timer runs the
		// listener on the event dispatch thread.
		Timer pollTimer = new Timer (10, pollPerformer);
		pollTimer.start ();
	}	// Restrict a value x to be greater than min and less than max

	public static double clamp(double x, double min, double max) {
		if (x > max) return max;
		if (x < min) return min;
		return x;
	}

	public void fireKeyEvent (int KeyID, int value)
	{
		// Button i becomes key code i + 1.
		int KeyCode = KeyID + 1;
		// Each case yields the same code as KeyID + 1.
		switch (KeyID)
		{
		case 0:
			KeyCode = 1;
			break;
			
		case 1:
			KeyCode = 2;
			break;
			
		case 2:
			KeyCode = 3;
			break;
			
		case 3:
			KeyCode = 4;
			break;
			
		case 4:
			KeyCode = 5;
			break;
			
		case 5:
			KeyCode = 6;
			break;
			
		case 6:
			KeyCode = 7;
			break;
			
		case 7:
			KeyCode = 8;
			break;
			
		default:
		}

		// Any value other than 1 counts as a release.
		if (value == 1)
			listener.keyPressed (new SN_KeyEvent (KeyCode));
		else
			listener.keyReleased (new SN_KeyEvent (KeyCode));
	}

	public int getButtonsCount(){return BTN_COUNT;}
	
	/**
	 * Identity; fireAxisEvent passes each value through it, so a subclass can reshape the response
	 * here.
	 */
	public double accerationFunction(double valueIn)
	{
		return valueIn;
	}

	public void fireAxisEvent (int AxisID, double value)
	{
		//apply acceleration function here
		value = accerationFunction(value);
		
		switch (AxisID)
		{
		case SN_AxisEvent.TranX:
			listener.axisChange_moveX (new SN_AxisEvent (AxisID, value));
			break;

		case SN_AxisEvent.TranY:
			listener.axisChange_moveY (new SN_AxisEvent (AxisID, value));
			break;

		case SN_AxisEvent.TranZ:
			listener.axisChange_moveZ (new SN_AxisEvent (AxisID, value));
			break;

		case SN_AxisEvent.TurnX:
			listener.axisChange_turnX (new SN_AxisEvent (AxisID, value));
			break;

		case SN_AxisEvent.TurnY:
			listener.axisChange_turnY (new SN_AxisEvent (AxisID, value));
			break;

		case SN_AxisEvent.TurnZ:
			listener.axisChange_turnZ (new SN_AxisEvent (AxisID, value));
			break;
		}
	}
	
	/**
	 * Takes effect on the next pass; values already stored in lastValues are kept.
	 */
	public void setSmoothFunction(float smoothing)
	{
		SmoothValue = Math.max(0.001, Math.min(1.0, smoothing));
	}
}
