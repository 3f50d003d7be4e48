/*
 * Drives joystick listeners through StandInEnvironment, which sets axis and button values by name,
 * and records the callbacks in an EventLog as "name value" lines. Axes arrive smoothed, and a
 * button set at index n is reported as key code n + 1. Both the org.brilador.input.joystick thread
 * and the older org.brilador.joystick one are tested, plus Joystick_Demo in a child JVM reading a
 * values file. StandInEnvironment is cleared before each test, so values set by one test do not
 * carry into the next.
 */
package org.brilador.input.joystick;

import static org.brilador.input.EventLog.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.brilador.input.EventLog;
import org.brilador.joystick.Joystick_Demo;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.jinput.StandInEnvironment;

public class JoystickTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void release()
	{
		StandInEnvironment.clear();
	}

	public static JoystickListener listener(final EventLog log)
	{
		return new JoystickListener()
		{
			public void exceptionEvent(Exception e) { log.add("exception", e.getMessage()); }
			public void keyPressed(Joystick_KeyEvent e) { log.add("pressed", e.getKeyCode()); }
			public void keyReleased(Joystick_KeyEvent e) { log.add("released", e.getKeyCode()); }
			public void axisChange_moveX(Joystick_AxisEvent e) { log.add("x", e.getValue()); }
			public void axisChange_moveY(Joystick_AxisEvent e) { log.add("y", e.getValue()); }
			public void axisChange_moveZ(Joystick_AxisEvent e) { log.add("z", e.getValue()); }
			public void axisChange_Slider(Joystick_AxisEvent e) { log.add("slider", e.getValue()); }
		};
	}

	@Test
	public void listenerGetsSmoothedAxesAndKeys()
	{
		final EventLog log = new EventLog();
		// The reference is discarded. The listener reports through a polling thread of its own
		// (smoothing 0.7, as noted below), so creating it is enough.
		listener(log);
		StandInEnvironment.set("joystick.x", 1);
		StandInEnvironment.set("joystick.y", -1);
		StandInEnvironment.set("joystick.rz", 0.5f);
		StandInEnvironment.set("joystick.slider", 0.8f);
		StandInEnvironment.set("joystick.0", 1);
		StandInEnvironment.set("joystick.7", 1);
		StandInEnvironment.set("joystick.9", 1);
		// Buttons 0, 7 and 9 must show up as pressed 1, 8 and 10.
		await(log.events, () -> log.near("x", 1) && log.near("y", -1) && log.near("z", 0.5) && log.near("slider", 0.8)
				&& log.events.contains("pressed 1") && log.events.contains("pressed 8") && log.events.contains("pressed 10"));
		// smoothing 0.7: each event keeps 0.7 of the last value
		assertEquals(0.3, log.values("x").get(0), 1e-6);
		// From rest, x moves 0.7 * 0 + 0.3 * 1 = 0.3, then 0.7 * 0.3 + 0.3 * 1 = 0.51.
		assertEquals(0.51, log.values("x").get(1), 1e-6);
		StandInEnvironment.set("joystick.7", 0);
		await(log.events, () -> log.events.contains("released 8"));
		// No exception event may appear anywhere in the run.
		assertFalse(log.events.toString(), log.events.toString().contains("exception"));
	}

	@Test
	public void deadZoneSendsOneZeroPerAxis()
	{
		final EventLog log = new EventLog();
		listener(log);
		// 0.05 falls inside the dead zone: the slider is reported once, as exactly 0, and never
		// again.
		StandInEnvironment.set("joystick.slider", 0.05f);
		StandInEnvironment.set("joystick.x", 1);
		StandInEnvironment.set("joystick.y", 1);
		await(log.events, () -> log.near("x", 1) && log.near("y", 1));
		assertEquals(Arrays.asList(0.0), log.values("slider"));
		// X and Y released together both come back to 0
		StandInEnvironment.set("joystick.x", 0);
		StandInEnvironment.set("joystick.y", 0);
		// Exact equality: each axis must end at 0 itself, not just decay toward it.
		await(log.events, () -> log.last("x") == 0 && log.last("y") == 0);
	}

	@Test
	public void shortDelaySendsEvents() throws Exception
	{
		final EventLog log = new EventLog();
		// smoothing 0.5 tells its events from those of the listener's own thread (0.7)
		new JoystickThread(listener(log), 15, 0.5f);
		StandInEnvironment.set("joystick.x", 1);
		// containsAll, because the listener's own 0.7 events mix into the same log.
		await(log.events, () -> log.values("x").containsAll(Arrays.asList(0.5, 0.75)));
	}

	@Test
	public void olderThreadGivesTheSameEvents() throws Exception
	{
		final EventLog log = new EventLog();
		StandInEnvironment.set("joystick.x", 1);
		// Buttons 2 and 8 are expected back as pressed 3 and 9.
		StandInEnvironment.set("joystick.2", 1);
		StandInEnvironment.set("joystick.8", 1);
		new org.brilador.joystick.JoystickThread(new org.brilador.joystick.JoystickListener()
		{
			public void keyPressed(Joystick_KeyEvent e) { log.add("pressed", e.getKeyCode()); }
			public void keyReleased(Joystick_KeyEvent e) { log.add("released", e.getKeyCode()); }
			public void axisChange_moveX(org.brilador.joystick.Joystick_AxisEvent e) { log.add("x", e.getValue()); }
			public void axisChange_moveY(org.brilador.joystick.Joystick_AxisEvent e) { log.add("y", e.getValue()); }
			public void axisChange_moveZ(org.brilador.joystick.Joystick_AxisEvent e) { log.add("z", e.getValue()); }
			public void axisChange_Slider(org.brilador.joystick.Joystick_AxisEvent e) { log.add("slider", e.getValue()); }
		}, 10, 0.5f);
		await(log.events, () -> log.values("x").size() >= 2 && log.events.contains("pressed 3") && log.events.contains("pressed 9"));
		// No other thread logs here, so the first two x values must be exactly 0.5 and 0.75.
		assertEquals(Arrays.asList(0.5, 0.75), log.values("x").subList(0, 2));
		// y was never set, and no y event is expected.
		assertTrue(log.values("y").isEmpty());
	}

	/** Joystick_Demo on a stick without RZ and slider, values from a file. */
	@Test
	public void demoPrintsTheEvents() throws Exception
	{
		File values = tmp.newFile();
		// The child reads stick.x = 1 and button 1, expecting "X axis: 0.3..." as the first
		// smoothed step and "Key pressed: 2".
		Files.write(values.toPath(), "stick.x 1\nstick.1 1\n".getBytes());
		final EventLog out = new EventLog();
		Process p = out.start("stick", values.getPath(), Joystick_Demo.class);
		try
		{
			await(out.events, () -> out.events.stream().anyMatch(l -> l.startsWith("X axis: 0.3")) && out.events.contains("Key pressed: 2"));
			// Rewriting the file changes the value the running child sees, so button 1 is
			// released.
			Files.write(values.toPath(), "stick.1 0\n".getBytes());
			await(out.events, () -> out.events.contains("Key released: 2"));
		}
		finally
		{
			// The child is killed here; the test checks only its output.
			p.destroy();
		}
		// Any line printed with "Exception", including a reader failure that EventLog logs, fails
		// the test.
		assertFalse(out.events.toString(), out.events.toString().contains("Exception"));
	}
}
