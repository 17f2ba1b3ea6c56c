/*
 * Drives the emulated game from the main menu into Options and then Help, reading fields by name
 * to check that key -7 turns the help forward and -6 back over its two pages. Paging past the last
 * page returns to state 13, and About's page text must carry the version string.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 11: Help and About pages turn with the soft keys and lead back to Options. */
public class HelpTest
{
	@Test
	public void helpPagesTurnAndAboutShowsTheVersion() throws Exception
	{
		Emulator.toMainMenu();
		Emulator.choose(1);
		Emulator.waitForState(13, 5000);
		Emulator.choose(1);
		Emulator.waitForState(5, 5000);
		Thread.sleep(300);
		assertEquals(2, ((int[]) Emulator.get("MainCanvas", "pageOffsets")).length);
		assertEquals(1, Emulator.getInt("MainCanvas", "pageIndex"));
		Emulator.press(-7);
		assertEquals(2, Emulator.getInt("MainCanvas", "pageIndex"));
		Emulator.press(-6);
		assertEquals(1, Emulator.getInt("MainCanvas", "pageIndex"));
		// From page 1, the first -7 reaches page 2 and the second goes past the last of the two
		// pages, which leaves Help.
		Emulator.press(-7);
		Emulator.press(-7);
		Emulator.waitForState(13, 5000);

		Emulator.choose(4);
		Emulator.waitForState(15, 5000);
		Thread.sleep(300);
		String page = (String) Emulator.get("MainCanvas", "pageText");
		assertEquals(true, page.indexOf("VERSION 1.0.0") >= 0);
		Emulator.press(-7);
		Emulator.waitForState(13, 5000);
	}
}
