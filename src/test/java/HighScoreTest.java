/*
 * Ends a game with a forced score of 500 so the name form appears, then drives that form through
 * its OK command. OK with an empty field must leave the form showing, while OK with a name stores
 * it. The stored entry is checked both in memory and in the raw bytes of the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 10: a high score opens the name form; an empty name is not taken, a name is stored with the score. */
public class HighScoreTest
{
	@Test
	public void nameFormStoresTheNameWithTheScore() throws Exception
	{
		Emulator.toMainMenu();
		Object game = Emulator.toGameplay();
		Emulator.press(53);
		Emulator.set("Game", "score", 500);
		Emulator.set("Game", "lives", 1);
		// Score and lives are set by class name, but health is written on the running game
		// instance itself.
		Emulator.field("Game", "health").setInt(game, 0);
		Emulator.waitForState(19, 8000);
		Emulator.press(8);
		Emulator.waitForState(20, 5000);
		Thread.sleep(300);
		Object form = Emulator.get("MainCanvas", "nameForm");
		Object display = Emulator.get("MainCanvas", "display");
		assertSame(form, Emulator.call(display, "getCurrent"));

		Object field = Emulator.get(form, "nameField");
		// The OK command is delivered by calling commandAction on the form directly, not through a
		// key.
		Emulator.call(form, "commandAction", Emulator.get(form, "okCommand"), form);
		assertSame("an empty name is not taken", form, Emulator.call(display, "getCurrent"));

		Emulator.call(field, "setString", "ANN");
		Emulator.call(form, "commandAction", Emulator.get(form, "okCommand"), form);
		Emulator.waitForState(14, 5000);
		assertEquals("ANN", ((String) Emulator.call("MainCanvas", "readName", 0)).trim());
		assertEquals(500, ((Integer) Emulator.call("MainCanvas", "readScore", 0)).intValue());
		byte[] record = (byte[]) Emulator.call("BaseCanvas", "readRecord", "CandyBobData.rs");
		// The first entry's name starts at byte 1 and its score is four big-endian bytes at 11 to
		// 14. 500 is 0x000001F4, so bytes 13 and 14 hold 0x01 and 0xF4.
		assertEquals('A', record[1]);
		assertEquals(500, ((record[11] & 0xFF) << 24) | ((record[12] & 0xFF) << 16) | ((record[13] & 0xFF) << 8) | (record[14] & 0xFF));
	}
}
