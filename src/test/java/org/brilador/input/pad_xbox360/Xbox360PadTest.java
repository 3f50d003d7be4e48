/*
 * Drives an Xbox 360 pad connection from component values set through StandInEnvironment and
 * checks that the sticks, the Z trigger, the buttons and the pad arrow reach a listener. The
 * listener writes each callback into an EventLog as a name and a value, and await polls that log
 * until its condition holds. Values are first set beyond the 0.3 threshold. They are then moved
 * back inside it or to zero, and the test expects the left stick to report 0 and the button and
 * arrow to report releases.
 */
package org.brilador.input.pad_xbox360;

import static org.brilador.input.EventLog.await;
import static org.junit.Assert.assertTrue;

import org.brilador.input.EventLog;
import org.junit.Test;

import standin.jinput.StandInEnvironment;

public class Xbox360PadTest
{
	@Test
	public void padGivesSticksTriggersButtonsAndArrows() throws Exception
	{
		// Clears values set by other tests, so none of them reads as a held stick or button here.
		StandInEnvironment.clear();
		final EventLog log = new EventLog();
		Xbox360GamePad_Connexion pad = new Xbox360GamePad_Connexion(new Xbox360GamePad_Listener()
		{
			public void axisLYEvent(float value) { log.add("LY", value); }
			public void axisLXEvent(float value) { log.add("LX", value); }
			public void axisRYEvent(float value) { log.add("RY", value); }
			public void axisRXEvent(float value) { log.add("RX", value); }
			public void axisZEvent(float value) { log.add("Z", value); }
			public void buttonPressed(int code) { log.add("pressed", code); }
			public void buttonReleased(int code) { log.add("released", code); }
			public void arrowPressed(int arrow) { log.add("arrow", arrow); }
			public void arrowReleased() { log.add("arrow", "released"); }
		}, 100);
		// A value whose size is below 0.3 gives no axis event or is reported as 0: RX at -0.25 is
		// never logged, and Y at 0.2 later comes back as 0.
		pad.setThreshold(0.3f);
		// JInput gives a stick's Y negative up: left stick up, right stick down
		StandInEnvironment.set("pad.y", -0.8f);
		// Reported as RY -0.6, flipped in sign like the left stick.
		StandInEnvironment.set("pad.ry", 0.6f);
		StandInEnvironment.set("pad.x", 0.5f);
		StandInEnvironment.set("pad.rx", -0.25f);
		// Z passes through unchanged: it is expected as -0.6.
		StandInEnvironment.set("pad.z", -0.6f);
		// Component 0 is expected as BTN_A and component 9 as BTN_JSR.
		StandInEnvironment.set("pad.0", 1);
		StandInEnvironment.set("pad.9", 1);
		// A POV value of 0.25 is expected as ARROW_N.
		StandInEnvironment.set("pad.pov", 0.25f);
		await(log.events, () -> log.near("LY", 0.8) && log.near("RY", -0.6) && log.near("LX", 0.5) && log.near("Z", -0.6)
				&& log.events.contains("pressed " + Xbox360GamePad_Connexion.BTN_A)
				&& log.events.contains("pressed " + Xbox360GamePad_Connexion.BTN_JSR)
				&& log.events.contains("arrow " + Xbox360GamePad_Connexion.ARROW_N));
		// inside the threshold
		assertTrue(log.events.toString(), log.values("RX").isEmpty());
		// Inside the threshold, so the last LY value logged becomes 0.
		StandInEnvironment.set("pad.y", 0.2f);
		StandInEnvironment.set("pad.0", 0);
		// A POV of 0 is expected as the arrowReleased callback.
		StandInEnvironment.set("pad.pov", 0);
		await(log.events, () -> log.last("LY") == 0 && log.events.contains("released " + Xbox360GamePad_Connexion.BTN_A)
				&& log.events.contains("arrow released"));
	}
}
