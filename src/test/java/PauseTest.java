import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: the left soft key, the phone hiding the game and the MIDlet's pause all open the pause menu. */
public class PauseTest
{
	@Test
	public void pauseMenuResumesOrQuits() throws Exception
	{
		Emulator.toMainMenu();
		Object game = Emulator.toGameplay();
		Emulator.press(53);
		Emulator.press(-6);
		Emulator.waitForState(17, 5000);
		assertEquals(Boolean.TRUE, Emulator.get(game, "suspended"));
		Emulator.choose(0);
		Emulator.waitForState(11, 5000);
		assertEquals(Boolean.FALSE, Emulator.get(game, "suspended"));

		Thread.sleep(300);
		Emulator.call(Emulator.canvas(), "hideNotify");
		Emulator.waitForState(17, 5000);
		Emulator.call(Emulator.canvas(), "showNotify");
		Emulator.choose(0);
		Emulator.waitForState(11, 5000);

		Thread.sleep(300);
		Emulator.call(Emulator.get("GameMIDlet", "midlet"), "pauseApp");
		Emulator.waitForState(17, 5000);
		Emulator.choose(1);
		Emulator.waitForState(3, 5000);
	}
}
