import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.junit.Test;

/** Job 12: the main menu's more-games screen goes back on Back, and OK shows the closing notice, then opens the link and ends. */
public class MoreGamesTest
{
	@Test
	public void moreGamesBacksOutAndOpensTheLinkAfterTheNotice() throws Exception
	{
		Emulator.toMainMenu();
		Emulator.choose(2);
		Emulator.waitForState(21, 5000);
		assertTrue(Emulator.call("Main", "isActive").equals(Boolean.TRUE));
		Emulator.press(-7);
		Emulator.waitForState(3, 5000);

		Emulator.choose(2);
		Emulator.waitForState(21, 5000);
		Emulator.press(-6);
		assertEquals(Boolean.TRUE, Emulator.get("Main", "m_bReInitEndRender"));
		assertEquals("MIDlet is still running", "GameMIDlet", MIDletBridge.getCurrentMIDlet().getClass().getName());
		Emulator.press(-6);
		Thread.sleep(2500);
		assertEquals("the MIDlet has ended", "org.microemu.app.launcher.Launcher",
				MIDletBridge.getCurrentMIDlet().getClass().getName());
	}
}
