import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 13: on a screen wider than tall the game asks to be turned upright, and fire quits. */
public class LandscapeTest
{
	@Test
	public void landscapeScreenShowsTheWarningAndFireQuits() throws Exception
	{
		Emulator.start("src/main/jad/game.jad", 800, 480);
		Thread.sleep(1000);
		assertEquals(512, Emulator.getInt("MainCanvas", "stateTicks"));
		assertEquals("PLEASE TURN THE PHONE UPRIGHT", Emulator.call("TextRenderer", "getText", 54));
		Emulator.call(Emulator.canvas(), "keyPressed", 53);
		Emulator.waitForState(8, 5000);
	}
}
