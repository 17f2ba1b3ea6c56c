/*
 * Answers the start-up sound question with -6 and checks that sound is on. Options item 3 asks the
 * question again, and -7 then turns sound off and returns to Options.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: sound is switched on at the start-up question and off again from Options. */
public class SoundTest
{
	@Test
	public void soundIsSwitchedOnAtStartAndOffFromOptions() throws Exception
	{
		Emulator.start();
		Emulator.waitForState(2, 10000);
		Emulator.press(53);
		Emulator.waitForState(9, 5000);
		Emulator.press(-6);
		Emulator.waitForState(1, 5000);
		assertTrue(((Boolean) Emulator.get("MainCanvas", "soundActive")).booleanValue());
		Emulator.press(53);
		Emulator.waitForState(3, 5000);
		Emulator.choose(1);
		Emulator.waitForState(13, 5000);
		Emulator.choose(3);
		Emulator.waitForState(9, 5000);
		Emulator.press(-7);
		Emulator.waitForState(13, 5000);
		assertFalse(((Boolean) Emulator.get("MainCanvas", "soundActive")).booleanValue());
	}
}
