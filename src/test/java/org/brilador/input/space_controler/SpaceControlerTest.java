/*
 * Checks the space controller chain: SpaceControlerManager threads calling listener methods,
 * EGL_DisplayCanvas hooks and 3D mouse camera control, the DemoInterface window, and
 * DualDimensionSelector drag handling. Device axes and buttons are set as "mouse.*" values through
 * StandInEnvironment. Listeners record what they receive into an EventLog, and await polls until
 * the expected values arrive. The @Before method clears the values, so each test starts with the
 * device at rest.
 */
package org.brilador.input.space_controler;

import static org.brilador.input.EventLog.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.brilador.input.EventLog;
import org.brilador.libs.EGL_DisplayCanvas;
import org.junit.Before;
import org.junit.Test;

import standin.jinput.StandInEnvironment;

public class SpaceControlerTest
{
	@Before
	public void release()
	{
		// Runs before each test, so values set by an earlier test don't show up as moves or held
		// keys.
		StandInEnvironment.clear();
	}

	/**
	 * Logs each axis under its own name and each key under its key code, so one EventLog holds the
	 * whole sequence.
	 */
	private static SpaceControlerListener listener(final EventLog log)
	{
		return new SpaceControlerListener()
		{
			public void axisChange_moveX(SN_AxisEvent e) { log.add("moveX", e.getValue()); }
			public void axisChange_moveY(SN_AxisEvent e) { log.add("moveY", e.getValue()); }
			public void axisChange_moveZ(SN_AxisEvent e) { log.add("moveZ", e.getValue()); }
			public void axisChange_turnX(SN_AxisEvent e) { log.add("turnX", e.getValue()); }
			public void axisChange_turnY(SN_AxisEvent e) { log.add("turnY", e.getValue()); }
			public void axisChange_turnZ(SN_AxisEvent e) { log.add("turnZ", e.getValue()); }
			public void keyPressed(SN_KeyEvent e) { log.add("pressed", e.getKeyCode()); }
			public void keyReleased(SN_KeyEvent e) { log.add("released", e.getKeyCode()); }
		};
	}

	/**
	 * Sets the three moves (x, y, z) and then the three turns (rx, ry, rz) in one call.
	 */
	private static void move(float x, float y, float z, float rx, float ry, float rz)
	{
		StandInEnvironment.set("mouse.x", x);
		StandInEnvironment.set("mouse.y", y);
		StandInEnvironment.set("mouse.z", z);
		StandInEnvironment.set("mouse.rx", rx);
		StandInEnvironment.set("mouse.ry", ry);
		StandInEnvironment.set("mouse.rz", rz);
	}

	@Test
	public void managerGivesSixAxesAndKeys() throws Exception
	{
		final EventLog log = new EventLog(), gl = new EventLog();
		SpaceControlerManager.openSpaceControlerThread(listener(log));
		// Both threads read the same device values: the plain listener gets them as set, and the
		// OpenGL-mode listener gets them with axes swapped.
		SpaceControlerManager.openSpaceControlerThread_OpenGL_Mode(listener(gl));
		move(0.5f, -0.5f, 0.25f, 1, -1, 0.75f);
		// Button index 1 is reported as key code 2, and index 0 later as code 1, so codes are the
		// button index plus one.
		StandInEnvironment.set("mouse.1", 1);
		await(log.events, () -> log.near("moveX", 0.5) && log.near("moveY", -0.5) && log.near("moveZ", 0.25) && log.near("turnX", 1)
				&& log.near("turnY", -1) && log.near("turnZ", 0.75) && log.events.contains("pressed 2"));
		// OpenGL mode: Y and Z swapped, the new Y negated
		await(gl.events, () -> gl.near("moveX", 0.5) && gl.near("moveZ", -0.5) && gl.near("moveY", -0.25) && gl.near("turnX", 1)
				&& gl.near("turnZ", -1) && gl.near("turnY", -0.75) && gl.events.contains("pressed 2"));
		// Releasing the button is expected to give one keyReleased with the same code, 2.
		StandInEnvironment.set("mouse.1", 0);
		await(log.events, () -> log.events.contains("released 2"));
	}

	@Test
	public void canvasHooksFollowTheDevice() throws Exception
	{
		final EventLog log = new EventLog();
		EGL_DisplayCanvas canvas = new EGL_DisplayCanvas(64, 64, 25, false, false)
		{
			public void snMoveX(double value) { log.add("moveX", value); }
			public void snMoveY(double value) { log.add("moveY", value); }
			public void snMoveZ(double value) { log.add("moveZ", value); }
			public void snTurnX(double value) { log.add("turnX", value); }
			public void snTurnY(double value) { log.add("turnY", value); }
			public void snTurnZ(double value) { log.add("turnZ", value); }
			public void snKeyPressed(SN_KeyEvent e) { log.add("pressed", e.getKeyCode()); }
		};
		// 0.5 is the smoothing: with the device X at 1, the first moveX logged is 0.5, and later
		// values rise toward 1.
		assertTrue(canvas.enableSpaceControler(0.5f));
		move(1, 0.5f, -0.5f, 0.5f, -1, 0.25f);
		StandInEnvironment.set("mouse.0", 1);
		await(log.events, () -> log.near("moveX", 1) && log.near("moveY", 0.5) && log.near("moveZ", -0.5) && log.near("turnX", 0.5)
				&& log.near("turnY", -1) && log.near("turnZ", 0.25) && log.events.contains("pressed 1"));
		// the smoothing given
		assertEquals(0.5, log.values("moveX").get(0), 1e-6);
	}

	@Test
	public void mouseControlMovesAndTurnsTheCamera() throws Exception
	{
		final EGL_DisplayCanvas roll = new EGL_DisplayCanvas(64, 64, 25, false, false), noRoll = new EGL_DisplayCanvas(64, 64, 25, false, false);
		assertTrue(roll.enable3dMouseControl(0.5f, 0.1f));
		// The false argument turns off roll, so that camera only moves and does not turn.
		assertTrue(noRoll.enable3dMouseControl(0.5f, 0.1f, false));
		// Full move along X and full turn about Z.
		move(1, 0, 0, 0, 0, 1);
		// along X, and turned about Z: its X axis toward Y
		await("the demo", () -> roll.getCamera().matrice[12] > 1 && roll.getCamera().matrice[1] > 0.05);
		await("the demo", () -> noRoll.getCamera().matrice[12] > 1);
		// The first twelve entries of the no-roll camera matrix stay identity, so no rotation was
		// applied, and entry 13, the Y translation, stays 0.
		assertArrayEquals(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0}, Arrays.copyOf(noRoll.getCamera().matrice, 12), 0);
		assertEquals(0, noRoll.getCamera().matrice[13], 0);
	}

	/** Started as the program, with the device already moved. */
	@Test
	public void demoInterfaceFollowsTheDevice() throws Exception
	{
		// The device is moved before main runs, so the demo must read a state that is already set
		// when it opens.
		move(1, -1, 0, 0, 0, 0);
		StandInEnvironment.set("mouse.1", 1);
		DemoInterface.main(new String[0]);
		// An empty task run on the event thread waits until the windows created by main have been
		// handled.
		SwingUtilities.invokeAndWait(() -> {});
		final DemoInterface demo = (DemoInterface) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof DemoInterface && f.isVisible()).findFirst().get();
		try
		{
			// The image label at the top is expected 256 pixels wide.
			assertEquals(256, ((ImageIcon) ((JLabel) demo.getContentPane().getComponent(0)).getIcon()).getIconWidth());
			assertNotNull(Diode.btOn);
			assertNotNull(Diode.btOff);
			// Two diodes; diode 1 follows button 1.
			assertEquals(2, demo.diodes.size());
			// TX follows device X, which is 1, and TZ follows Z, which is 0.
			await("the demo", () -> demo.TX.getXAxis() > 0.99 && demo.TZ.getXAxis() < 0.01 && demo.diodes.get(1).ON);
			StandInEnvironment.set("mouse.1", 0);
			await("the demo", () -> !demo.diodes.get(1).ON);
		}
		finally
		{
			// Disposed even when an assertion fails, so the window does not stay open into later
			// tests.
			demo.dispose();
		}
	}

	/**
	 * Sends a mouse event straight to the selector with button 1 held, with no real pointer and no
	 * event queue.
	 */
	private static void mouse(DualDimensionSelector s, int id, int x, int y)
	{
		s.dispatchEvent(new MouseEvent(s, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void selectorSendsWhereADragEnds()
	{
		final float[] sent = new float[2];
		DualDimensionSelector s = new DualDimensionSelector()
		{
			private static final long serialVersionUID = 1L;

			public void executeAction() { sent[0] = getXAxis(); sent[1] = getYAxis(); }
		};
		// Pressed at 110,85, the centre of this 220 by 170 area.
		s.setSize(220, 170);
		mouse(s, MouseEvent.MOUSE_PRESSED, 110, 85);
		mouse(s, MouseEvent.MOUSE_DRAGGED, 100, 100);
		// within the 40 ms throttle of the step before
		mouse(s, MouseEvent.MOUSE_DRAGGED, 30, 150);
		// executeAction records the axes, which come from the release point 30,150 rather than
		// from the drag step that the throttle skipped.
		mouse(s, MouseEvent.MOUSE_RELEASED, 30, 150);
		assertEquals(0.1f, sent[0], 1e-6f);
		assertEquals(0.0667f, sent[1], 1e-4f);
	}
}
