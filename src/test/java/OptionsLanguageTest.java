import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: a tap in the language menu reached from Options changes the texts and stores the choice. */
public class OptionsLanguageTest
{
	@Test
	public void languageCanBeChangedFromOptions() throws Exception
	{
		Emulator.toMainMenu();
		Emulator.choose(1);
		Emulator.waitForState(13, 5000);
		Emulator.choose(2);
		Emulator.waitForState(2, 5000);
		// A tap on the second row, DEUTSCH, of the five centred language rows.
		Emulator.tap(240, 335);
		Emulator.waitForState(13, 5000);
		assertEquals("SPIELEN", Emulator.call("TextRenderer", "getText", 8));
		assertArrayEquals(new byte[] { 1 }, (byte[]) Emulator.call("BaseCanvas", "readRecord", "SnakeSettings.rs"));
	}
}
