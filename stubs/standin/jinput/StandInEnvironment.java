// Stand-in for the input devices the library reads through JInput (a joystick, an Xbox 360 pad and
// a 3D mouse), for machines that have none. It is a plain JInput ControllerEnvironment plugin:
// start the JVM with
//     -Djinput.plugins=standin.jinput.StandInEnvironment -Djinput.useDefaultPlugin=false
// The devices it gives, in this order (system property standin.jinput.devices, comma separated,
// default "joystick,pad,mouse"):
//     joystick  a STICK with the axes x, y, rz, slider and the buttons 0..9
//     stick     a STICK with the axes x, y and the buttons 0, 1 only
//     pad       "Controller (XBOX 360 For Windows)", a GAMEPAD with, in this order, the axes y, x, ry,
//               rx, z, the buttons 0..9 (A, B, X, Y, LB, RB, Back, Start, left and right stick) and
//               the pov hat
//     mouse     "3Dconnexion SpaceNavigator", the axes x, y, z, rx, ry, rz and the buttons 0, 1
// A value is keyed "device.component", the component by its JInput identifier name (joystick.x,
// pad.pov, mouse.1), and reads as JInput gives a real device: axes -1..1 (a stick's y is negative
// when pushed up), buttons 0 or 1, the hat in JInput's POV eighths (0.25 up). Unset values are 0.
// A test sets them with set(key, value); a run by hand names a text file in the system property
// standin.jinput.values, with lines "key value" ('#' starts a comment), re-read on each poll.
package standin.jinput;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Component.Identifier.Axis;
import net.java.games.input.Component.Identifier.Button;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;

public class StandInEnvironment extends ControllerEnvironment
{
	private static final Map<String, Float> values = new ConcurrentHashMap<String, Float>();

	private static final Button[] BUTTONS = {Button._0, Button._1, Button._2, Button._3, Button._4,
			Button._5, Button._6, Button._7, Button._8, Button._9};

	public static void set(String key, float value)
	{
		values.put(key, value);
	}

	public static void clear()
	{
		values.clear();
	}

	private final Controller[] controllers;

	public StandInEnvironment()
	{
		List<Controller> list = new ArrayList<Controller>();
		for (String name : System.getProperty("standin.jinput.devices", "joystick,pad,mouse").split(","))
		{
			name = name.trim();
			if (name.equals("joystick"))
				list.add(device(name, "Stand-in Joystick", Controller.Type.STICK,
						new Axis[] {Axis.X, Axis.Y, Axis.RZ, Axis.SLIDER}, 10, false));
			else if (name.equals("stick"))
				list.add(device(name, "Stand-in Stick", Controller.Type.STICK, new Axis[] {Axis.X, Axis.Y}, 2, false));
			else if (name.equals("pad"))
				list.add(device(name, "Controller (XBOX 360 For Windows)", Controller.Type.GAMEPAD,
						new Axis[] {Axis.Y, Axis.X, Axis.RY, Axis.RX, Axis.Z}, 10, true));
			else if (name.equals("mouse"))
				list.add(device(name, "3Dconnexion SpaceNavigator", Controller.Type.UNKNOWN,
						new Axis[] {Axis.X, Axis.Y, Axis.Z, Axis.RX, Axis.RY, Axis.RZ}, 2, false));
			else if (name.length() > 0)
				System.err.println("standin.jinput: unknown device " + name);
		}
		controllers = list.toArray(new Controller[list.size()]);
	}

	private static Controller device(String key, String name, Controller.Type type, Axis[] axes, int buttons, boolean pov)
	{
		List<Component> comps = new ArrayList<Component>();
		for (Axis a : axes)
			comps.add(new Part(key, a.getName() + " axis", a, true));
		for (int i = 0; i < buttons; i++)
			comps.add(new Part(key, "Button " + i, BUTTONS[i], false));
		if (pov)
			comps.add(new Part(key, "Hat Switch", Axis.POV, false));
		return new Device(name, type, comps.toArray(new Component[comps.size()]));
	}

	@Override
	public Controller[] getControllers()
	{
		return controllers.clone();
	}

	@Override
	public boolean isSupported()
	{
		return true;
	}

	private static void readValuesFile()
	{
		String file = System.getProperty("standin.jinput.values");
		if (file == null)
			return;
		try
		{
			for (String line : Files.readAllLines(Paths.get(file)))
			{
				String[] w = line.replaceAll("#.*", "").trim().split("[\\s=]+");
				if (w.length == 2)
					values.put(w[0], Float.parseFloat(w[1]));
			}
		}
		catch (IOException | NumberFormatException e)
		{
			System.err.println("standin.jinput: " + file + ": " + e);
		}
	}

	private static class Device extends AbstractController
	{
		private final Controller.Type type;

		Device(String name, Controller.Type type, Component[] comps)
		{
			super(name, comps, new Controller[0], new Rumbler[0]);
			this.type = type;
		}

		@Override
		public Controller.Type getType()
		{
			return type;
		}

		@Override
		protected void pollDevice()
		{
			readValuesFile();
		}

		@Override
		protected boolean getNextDeviceEvent(Event event)
		{
			return false;
		}
	}

	private static class Part extends AbstractComponent
	{
		private final String key;
		private final boolean analog;

		Part(String device, String name, Component.Identifier id, boolean analog)
		{
			super(name, id);
			this.key = device + "." + id.getName();
			this.analog = analog;
		}

		@Override
		public boolean isAnalog()
		{
			return analog;
		}

		@Override
		public boolean isRelative()
		{
			return false;
		}

		@Override
		protected float poll()
		{
			Float v = values.get(key);
			return v == null ? 0 : v;
		}
	}
}
