/*
 * Runs main in a child JVM started by EventLog.start with an empty device list, then checks its
 * printed lines. The joystick listener logs "No Controller" as an exception event, the Xbox 360
 * pad constructor throws it, opening the space controller thread fails with "No 3D mouse", and
 * enableSpaceControler returns false. DemoInterface.main then prints "Exiting software..." and the
 * process exits with status 1.
 */
package org.brilador.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.brilador.input.joystick.JoystickTest;
import org.brilador.input.pad_xbox360.Xbox360GamePad_Connexion;
import org.brilador.input.space_controler.DemoInterface;
import org.brilador.input.space_controler.SpaceControlerManager;
import org.brilador.libs.EGL_DisplayCanvas;
import org.junit.Test;

/** With no device (a JVM of its own, since JInput reads its devices once), every opening fails. */
public class NoDeviceTest
{
	@Test
	public void everyOpeningFailsAndDemoInterfaceExits() throws Exception
	{
		final EventLog out = new EventLog();
		Process p = out.start("", null, NoDeviceTest.class);
		try
		{
			// waitFor returns false after 30 s, which fails the test; destroy in finally stops a
			// child that is still running.
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		}
		finally
		{
			p.destroy();
		}
		// The reader thread may still be adding the last lines after the process ends, so the test
		// waits for the final line before checking the others.
		EventLog.await(out.events, () -> out.events.contains("Exiting software..."));
		assertEquals(out.events.toString(), 1, p.exitValue());
		assertTrue(out.events.toString(), out.events.contains("joystick: [exception \t\tJoystick input: No Controller]")
				&& out.events.contains("pad: No Controller") && out.events.contains("canvas: false")
				&& out.events.stream().anyMatch(l -> l.startsWith("mouse: ") && l.contains("No 3D mouse")));
	}

	public static void main(String[] args) throws Exception
	{
		EventLog log = new EventLog();
		JoystickTest.listener(log);
		// The expected output shows that the exception event is already in the log by the time
		// listener returns.
		System.out.println("joystick: " + log.events);
		try
		{
			new Xbox360GamePad_Connexion(null, 50);
		}
		catch (Exception e)
		{
			System.out.println("pad: " + e.getMessage());
		}
		try
		{
			SpaceControlerManager.openSpaceControlerThread(null);
		}
		catch (Exception e)
		{
			System.out.println("mouse: " + e.getMessage());
		}
		// Prints what enableSpaceControler returns, which the parent expects to be false with no
		// device.
		System.out.println("canvas: " + new EGL_DisplayCanvas(64, 64, 25, false, false).enableSpaceControler(0.7f));
		DemoInterface.main(args);
	}
}
