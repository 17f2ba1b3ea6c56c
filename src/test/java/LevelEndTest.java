/*
 * Clears a level with a fixed score of 1000 and checks the time bonus, then the saved next level
 * in memory and in the store. It then jumps to the last level and empties its obstacles to reach
 * state 18.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: a cleared level pays its time bonus, saves the next level, and the ninth completes the game. */
public class LevelEndTest
{
	@Test
	public void clearedLevelPaysItsBonusAndTheNinthCompletesTheGame() throws Exception
	{
		Emulator.toMainMenu();
		Object game = Emulator.toGameplay();
		Emulator.press(53);
		Emulator.set("Game", "score", 1000);
		Thread.sleep(300);
		assertEquals(Boolean.TRUE, Emulator.get(game, "gameOver"));
		// The bonus is read before the level-end state: with 30 time units left it is 1500, so the
		// score must reach 2500.
		int bonus = ((Integer) Emulator.get(game, "remainingTime")).intValue() * 50;
		Emulator.waitForState(16, 8000);
		assertEquals(1000 + bonus, Emulator.getInt("Game", "score"));
		assertEquals(1, ((byte[]) Emulator.get("MainCanvas", "saveData"))[0]);
		assertEquals(1, ((byte[]) Emulator.call("BaseCanvas", "readRecord", "CandyBobData.rs"))[0]);

		// Level 8 is the ninth, counting from zero. Emptying the game's obstacle list after the
		// start press is what ends it.
		Emulator.set("MainCanvas", "level", 8);
		Emulator.press(53);
		Emulator.waitForState(11, 10000);
		game = Emulator.get("MainCanvas", "game");
		Emulator.press(53);
		Emulator.call(Emulator.get(game, "obstacles"), "clear");
		Emulator.waitForState(18, 8000);
	}
}
