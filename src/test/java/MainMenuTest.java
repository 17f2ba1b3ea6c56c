/*
 * Checks the four main-menu labels and that Exit asks before quitting. The emulator's current
 * MIDlet must be the launcher once the game has ended.
 */
import static org.junit.Assert.assertEquals;

import org.microemu.MIDletBridge;
import org.junit.Test;

/** Jobs 4 and 14: the title leads to the main menu, whose Exit asks first and then quits. */
public class MainMenuTest
{
	@Test
	public void mainMenuOffersItsItemsAndExitAsksBeforeQuitting() throws Exception
	{
		Emulator.toMainMenu();
		int[] items = (int[]) Emulator.get("TextRenderer", "menuItems");
		assertEquals("PLAY", Emulator.call("TextRenderer", "getText", items[0]));
		assertEquals("OPTIONS", Emulator.call("TextRenderer", "getText", items[1]));
		// This label comes from Main rather than the text table, so it is compared in upper case.
		assertEquals("MORE GAMES", ((String) Emulator.call("Main", "getMoreGamesLabel")).toUpperCase());
		assertEquals("EXIT", Emulator.call("TextRenderer", "getText", items[3]));

		Emulator.choose(3);
		Emulator.waitForState(22, 5000);
		// At the exit question, -7 goes back to the menu and, on the second try, -6 confirms and
		// ends the game.
		Emulator.press(-7);
		Emulator.waitForState(3, 5000);
		Emulator.choose(3);
		Emulator.waitForState(22, 5000);
		Emulator.press(-6);
		Emulator.waitForState(8, 5000);
		Thread.sleep(500);
		assertEquals("the MIDlet has ended", "org.microemu.app.launcher.Launcher",
				MIDletBridge.getCurrentMIDlet().getClass().getName());
	}
}
