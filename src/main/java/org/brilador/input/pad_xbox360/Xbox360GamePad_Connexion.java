/*
 * Finds the first connected controller whose name contains "xbox 360" and whose type is gamepad,
 * then polls it on its own thread and turns raw component values into calls on a
 * Xbox360GamePad_Listener. The constructor locates the pad, stores its component array, and starts
 * a loop that calls poll roughly pollFreq times per second. Each poll reads components 0 to 15 by
 * position and compares each new value with the one kept in a field from the previous poll. It
 * calls the listener only on a change, so the fields always hold the last state reported.
 */
package org.brilador.input.pad_xbox360;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.Rumbler;

import org.brilador.EGL_Log;

public class Xbox360GamePad_Connexion
{

	private Controller controller; // This class represent the gamepad
	private Component[] comps;  // The components of gamepad controler
	Xbox360GamePad_Listener listener; // The object that implements listening interface and use the gamepad state.

	
	// Codes of the arrows and buttons of the pad
	public static final int ARROW_NONE = 30;
	public static final int ARROW_N = 31;
	public static final int ARROW_NE = 32;
	public static final int ARROW_E = 33;
	public static final int ARROW_SE = 34;
	public static final int ARROW_S = 35;
	public static final int ARROW_SW = 36;
	public static final int ARROW_W = 37;
	public static final int ARROW_NW = 38;
	public static final int BTN_A = 40;
	public static final int BTN_B = 41;
	public static final int BTN_X = 42;
	public static final int BTN_Y = 43;
	public static final int BTN_LB = 44;
	public static final int BTN_RB = 45;
	public static final int BTN_LJ = 46;
	public static final int BTN_RJ = 47;
	public static final int BTN_BACK = 48;
	public static final int BTN_START = 49;
	public static final int BTN_JSL = 50; // When left joystick is pressed
	public static final int BTN_JSR = 51; // When right joystick is pressed
	
	// States
	boolean BoutonA = false;
	boolean BoutonB = false;
	boolean BoutonX = false;
	boolean BoutonY = false;
	boolean BoutonLB = false;
	boolean BoutonRB = false;
	boolean BoutonLJ = false;
	boolean BoutonRJ = false;
	boolean BoutonBack = false;
	boolean BoutonStart = false;
	boolean BoutonJSL = false;
	boolean BoutonJSR = false;
	
	/**
	 * Last D-pad code reported, one of the ARROW_ constants; ARROW_NONE until the pad reports a
	 * direction.
	 */
	int Arrow = ARROW_NONE;
	
	// Joysticks axis positions
	
	// Left joystick:
	float JS_L_X = 0;
	float JS_L_Y = 0;
	// Right joystick
	float JS_R_X = 0;
	float JS_R_Y = 0;
	// Triggers 
	// Left and Right are backed in the same axis. When left is pressed, negative values, and when right is pressed, positive values
	float TG_Z = 0;

	public Xbox360GamePad_Connexion(Xbox360GamePad_Listener lst,final int pollFreq) throws Exception
	{
		// Finds the pad and starts a thread that polls its state
		
		ControllerEnvironment ce = ControllerEnvironment.getDefaultEnvironment();
		Controller[] cs = ce.getControllers();
		if (cs.length == 0)
		{
			EGL_Log.Log("No controller found");
			throw new Exception("No Controller");
		}
		EGL_Log.Log("Number of controllers found: " + cs.length);
		
		// The controller must be found before findCompIndices reads its components.
		controller = findGamePad(cs);
		findCompIndices(controller);

		// Assigned before the thread starts, because the first poll already calls the listener.
		listener = lst;
		
		// pollFreq must be positive: zero throws ArithmeticException here. The wait is in whole
		// milliseconds, so 60 gives 16 ms and any value above 1000 gives 0.
		final int waitingTime = (1000 / pollFreq);
		
		// The loop never ends, and an interrupt only cuts the current sleep short; every listener
		// call is made from this thread.
		Thread poll = new Thread() {
			@Override
			public void run()
			{
				while (true)
				{
					poll();
					try {
						sleep(waitingTime);
					}
					catch (InterruptedException e) {	}
				}
			}
		};
		
		// Not a daemon, so this endless loop keeps the JVM running after every other thread has
		// ended.
		poll.setDaemon(false);
		poll.start();
	}
	
	/**
	 * Logs the name, type and port of each controller up to the match and returns the first one
	 * with "xbox 360" in its name, ignoring case, and a type string of "gamepad". The index
	 * reaches cs.length only when none matched, which throws.
	 */
	private Controller findGamePad(Controller[] cs) throws Exception
	{
		int i = 0;
		for (i = 0; i < cs.length; i++)
		{
			EGL_Log.Log("Name : " + cs[i].getName());
			EGL_Log.Log("	Type : " + cs[i].getType());			
			EGL_Log.Log("	Port : " + cs[i].getPortNumber());
			if (cs[i].getName().toLowerCase().contains("xbox 360") && cs[i].getType().toString().toLowerCase().equals("gamepad"))
				break;
		}

		if (i == cs.length)
		{
			EGL_Log.Log("No Xbox controller found");
			throw new Exception("No Xbox controller available.");
		}

		EGL_Log.Log("Xbox controller index: " + i);
		return cs[i];
	}
	
	/**
	 * Stores the component array that poll indexes by position and logs the rumblers and
	 * components. Poll reads comps[0] to comps[15], so the pad must expose at least 16 components
	 * in that order.
	 */
	private void findCompIndices(Controller controller)
	{
		comps = controller.getComponents();
		

		EGL_Log.Log("Nomber of Rumbler : " + controller.getRumblers().length);
		for (Rumbler r : controller.getRumblers())
			EGL_Log.Log("		 Rumbler axis name : " + r.getAxisName());

		if (comps.length == 0)
			EGL_Log.Log("No Components found");
		else
			EGL_Log.Log("Number of components: " + comps.length);
		showCompNames(comps);
	}
	private void showCompNames(Component[] comps)
	{
		EGL_Log.Log("Components : ");
		for (Component c : comps)
			EGL_Log.Log("	" + c.getName() + " - ID : " + c.getIdentifier().getName() + " - Type : " + (c.isAnalog() ? "Analogic" : "On/Off"));
	}
	
	/**
	 * Dead zone for the five axes: a reading whose absolute value is below it is reported as 0.
	 * With 0.2, a reading of 0.15 becomes 0 and 0.3 stays 0.3.
	 */
	float seuil = 0.2f;
	/**
	 * Takes effect on the next poll; no range is enforced, and 0 turns the dead zone off.
	 */
	public void setThreshold(float val)
	{
		seuil = val;
	}
	
	public void poll()
	{
		// Refreshes the values that the getPollData calls below return.
		controller.poll();
		
		float v = comps[0].getPollData();
		// the comps[].getPollData() supplies the comp value between -1..1, the Y axes negative up.
		float old = JS_L_Y;
		
		// Negated so that pushing up gives a positive value: a reading of -0.6 is reported as 0.6.
		JS_L_Y = Math.abs(v) < seuil ? 0 : -v;
		
		// Holding a stick still sends nothing, and moving it back into the dead zone sends a
		// single 0.
		if (old != JS_L_Y) listener.axisLYEvent(JS_L_Y);
		
		v = comps[1].getPollData();
		old = JS_L_X;
		JS_L_X = Math.abs(v) < seuil ? 0 : v;
		if (old != JS_L_X) listener.axisLXEvent(JS_L_X);
		
		v = comps[2].getPollData();
		old = JS_R_Y;
		JS_R_Y = Math.abs(v) < seuil ? 0 : -v;
		if (old != JS_R_Y) listener.axisRYEvent(JS_R_Y);
		
		v = comps[3].getPollData();
		old = JS_R_X;
		JS_R_X = Math.abs(v) < seuil ? 0 : v;
		if (old != JS_R_X) listener.axisRXEvent(JS_R_X);
		
		v = comps[4].getPollData();
		old = TG_Z;
		// Not negated, unlike the two Y axes.
		TG_Z = Math.abs(v) < seuil ? 0 : v;
		if (old != TG_Z) listener.axisZEvent(TG_Z);
		
		boolean oldB = BoutonA;
		// A button counts as down when its reading exceeds 0.5. The same edge test follows for
		// each of the ten buttons at comps[5] to comps[14], giving one press or release call per
		// change.
		BoutonA = comps[5].getPollData() > 0.5;
		
		if (oldB != BoutonA)
		{
			if (!BoutonA)
				listener.buttonReleased(BTN_A);
			else
				listener.buttonPressed(BTN_A);
		}
		      
		oldB = BoutonB;
		BoutonB = comps[6].getPollData() > 0.5;
		
		if (oldB != BoutonB)
		{
			if (!BoutonB)
				listener.buttonReleased(BTN_B);
			else
				listener.buttonPressed(BTN_B);
		}
		
		oldB = BoutonX;
		BoutonX = comps[7].getPollData() > 0.5;
		
		if (oldB != BoutonX)
		{
			if (!BoutonX)
				listener.buttonReleased(BTN_X);
			else
				listener.buttonPressed(BTN_X);
		}
		
		oldB = BoutonY;
		BoutonY = comps[8].getPollData() > 0.5;
		
		if (oldB != BoutonY)
		{
			if (!BoutonY)
				listener.buttonReleased(BTN_Y);
			else
				listener.buttonPressed(BTN_Y);
		}
		
		oldB = BoutonLB;
		BoutonLB = comps[9].getPollData() > 0.5;
				
		if (oldB != BoutonLB)
		{
			if (!BoutonLB)
				listener.buttonReleased(BTN_LB);
			else
				listener.buttonPressed(BTN_LB);
		}
		
		oldB = BoutonRB;
		BoutonRB = comps[10].getPollData() > 0.5;
		
		if (oldB != BoutonRB)
		{
			if (!BoutonRB)
				listener.buttonReleased(BTN_RB);
			else
				listener.buttonPressed(BTN_RB);
		}
		
		oldB = BoutonBack;
		BoutonBack = comps[11].getPollData() > 0.5;
				
		if (oldB != BoutonBack)
		{
			if (!BoutonBack)
				listener.buttonReleased(BTN_BACK);
			else
				listener.buttonPressed(BTN_BACK);
		}
		
		oldB = BoutonStart;
		BoutonStart = comps[12].getPollData() > 0.5;
		
		if (oldB != BoutonStart)
		{
			if (!BoutonStart)
				listener.buttonReleased(BTN_START);
			else
				listener.buttonPressed(BTN_START);
		}
		
		
		oldB = BoutonJSL;
		BoutonJSL = comps[13].getPollData() > 0.5;
				
		if (oldB != BoutonJSL)
		{
			if (!BoutonJSL)
				listener.buttonReleased(BTN_JSL);
			else
				listener.buttonPressed(BTN_JSL);
		}
		
		oldB = BoutonJSR;
		BoutonJSR = comps[14].getPollData() > 0.5;
		
		if (oldB != BoutonJSR)
		{
			if (!BoutonJSR)
				listener.buttonReleased(BTN_JSR);
			else
				listener.buttonPressed(BTN_JSR);
		}

		// comps[15] is read as the D-pad: each exact value in eighths from 0 to 1 selects a
		// direction code, and 0 means none. A value matching none of them leaves Arrow as it was,
		// so no call is made.
		v = comps[15].getPollData();
		int oldI = Arrow;
		if (v == 0)
			Arrow = ARROW_NONE;
		if (v == 0.125)
			Arrow = ARROW_NW;
		if (v == 0.25)
			Arrow = ARROW_N;
		if (v == 0.375)
			Arrow = ARROW_NE;
		if (v == 0.5)
			Arrow = ARROW_E;
		if (v == 0.625)
			Arrow = ARROW_SE;
		if (v == 0.75)
			Arrow = ARROW_S;
		if (v == 0.875)
			Arrow = ARROW_SW;
		if (v == 1)
			Arrow = ARROW_W;
		
		// A move straight from one direction to another calls arrowPressed with the new code, with
		// no arrowReleased in between.
		if (Arrow != oldI)
		{
			// Declencher event arrowListener
			if (Arrow != ARROW_NONE)
				listener.arrowPressed(Arrow);
			else
				listener.arrowReleased();
		}
		
	}

}
