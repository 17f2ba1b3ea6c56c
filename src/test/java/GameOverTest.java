import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 9 and 10: losing the last life ends the game; without a high score the table follows. */
public class GameOverTest
{
	@Test
	public void losingTheLastLifeEndsTheGame() throws Exception
	{
		Emulator.toMainMenu();
		Object game = Emulator.toGameplay();
		Emulator.press(53);
		Emulator.set("Game", "lives", 1);
		Emulator.field("Game", "health").setInt(game, 0);
		Emulator.waitForState(19, 8000);
		assertEquals(0, Emulator.getInt("Game", "lives"));
		Emulator.press(8);
		Emulator.waitForState(20, 5000);
		assertEquals(-1, Emulator.getInt("MainCanvas", "highScoreSlot"));
		Emulator.press(-7);
		Emulator.waitForState(14, 5000);
		Thread.sleep(1200);
		Emulator.press(8);
		Emulator.waitForState(3, 5000);
	}
}
