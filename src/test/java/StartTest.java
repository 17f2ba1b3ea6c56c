/*
 * Starts the game and waits through the logo and loading states to the language question. It
 * checks that frames advance, the logo image is cached, the loading counter passes its total and
 * the English name is in the text table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the phone starts the game: logo, loading bar, then the language question. */
public class StartTest
{
	@Test
	public void firstStartShowsLogoThenLoadsThenAsksForTheLanguage() throws Exception
	{
		Emulator.start();
		// The frame count is taken before waiting so that later growth shows the loop is running.
		int frames = Emulator.getInt("BaseCanvas", "frameCount");
		Emulator.waitForState(10, 5000);
		Thread.sleep(500);
		assertTrue("the frame loop runs", Emulator.getInt("BaseCanvas", "frameCount") > frames);
		assertTrue("the logo is loaded", Emulator.get("LogoCache", "image") != null);
		Emulator.waitForState(24, 5000);
		Emulator.waitForState(2, 5000);
		// The counter must end above the total, not merely equal to it.
		assertTrue("the loading bar filled", Emulator.getInt("MainCanvas", "stepCounter") > Emulator.getInt("MainCanvas", "stepTotal"));
		assertEquals("ENGLISH", Emulator.call("TextRenderer", "getText", 3));
	}
}
