/*
 * Starts a new game and checks that level 0 is saved, the mascot walks right, and the intro text
 * fills in its goal. It then changes the save byte in memory so that Continue appears and starts
 * at that level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: a new game saves level 0, the mascot walks in, the level intro states its goal, and Continue starts at the saved level. */
public class NewGameTest
{
	@Test
	public void newGameWalksInToTheFirstLevelAndContinueResumesTheSavedOne() throws Exception
	{
		Emulator.toMainMenu();
		Emulator.choose(0);
		Emulator.waitForState(4, 5000);
		// With a fresh save the level menu holds only one item.
		assertEquals("a fresh save offers no Continue", 1, Emulator.getInt("TextRenderer", "menuItemCount"));
		Emulator.press(53);
		Emulator.waitForState(23, 5000);
		assertEquals(0, ((byte[]) Emulator.get("MainCanvas", "saveData"))[0]);
		Thread.sleep(500);
		// The mascot's x is sampled twice, half a second apart, and must have grown.
		Object mascot = Emulator.get("MainCanvas", "introMascot");
		int x = ((Integer) Emulator.get(mascot, "x")).intValue();
		Thread.sleep(500);
		assertTrue("the mascot walks in", ((Integer) Emulator.get(mascot, "x")).intValue() > x);
		Emulator.waitForState(16, 10000);
		// Text 32 holds a %1 placeholder, and replacing it with 150 must give the full goal
		// sentence.
		assertEquals("COLLECT 150 POINTS!", Emulator.call("TextRenderer", "replaceFirst",
				Emulator.call("TextRenderer", "getText", 32), "%1", "150"));
		Emulator.press(53);
		Emulator.waitForState(11, 10000);
		assertEquals(0, ((Integer) Emulator.get(Emulator.get("MainCanvas", "game"), "level")).intValue());

		Emulator.press(-6);
		Emulator.waitForState(17, 5000);
		Emulator.choose(1);
		Emulator.waitForState(3, 5000);
		((byte[]) Emulator.get("MainCanvas", "saveData"))[0] = 4;
		Emulator.choose(0);
		Emulator.waitForState(4, 5000);
		assertEquals(2, Emulator.getInt("TextRenderer", "menuItemCount"));
		Emulator.choose(1);
		Emulator.waitForState(23, 5000);
		assertEquals(4, Emulator.getInt("MainCanvas", "level"));
	}
}
