import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 1 and 2: the language chosen at the first start is stored and skips the question next time. */
public class LanguageTest
{
	@Test
	public void chosenLanguageIsStoredAndReadBackAtTheNextStart() throws Exception
	{
		Emulator.start();
		Emulator.waitForState(2, 10000);
		Emulator.choose(3);
		Emulator.waitForState(9, 5000);
		assertEquals("JOUER", Emulator.call("TextRenderer", "getText", 8));
		assertArrayEquals(new byte[] { 3 }, (byte[]) Emulator.call("BaseCanvas", "readRecord", "SnakeSettings.rs"));

		Emulator.restart();
		Emulator.waitForState(10, 5000);
		Emulator.waitForState(9, 8000);
		assertEquals(3, Emulator.getInt("MainCanvas", "languageIndex"));
		assertEquals("JOUER", Emulator.call("TextRenderer", "getText", 8));
	}
}
