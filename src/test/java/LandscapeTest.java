import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: on a screen wider than tall the game asks to be turned upright, on the whole screen, and fire quits. */
public class LandscapeTest
{
	@Test
	public void landscapeScreenShowsTheWarningAndFireQuits() throws Exception
	{
		Emulator.start("src/main/jad/game.jad", 800, 480);
		Thread.sleep(1000);
		assertEquals(512, Emulator.getInt("MainCanvas", "stateTicks"));
		assertEquals("PLEASE TURN THE PHONE UPRIGHT", Emulator.call("TextRenderer", "getText", 54));
		Object screen = Emulator.get("BaseCanvas", "screen");
		int[] rightHalf = new int[320 * 480];
		Emulator.call(screen, "getRGB", rightHalf, 0, 320, 480, 0, 320, 480);
		boolean text = false;
		for (int pixel : rightHalf)
			text |= (pixel & 0xFFFFFF) != 0;
		assertTrue("the warning goes on right of x 480", text);
		assertEquals("the screen is cleared to its far corner", 0, rightHalf[rightHalf.length - 1] & 0xFFFFFF);
		Emulator.call(Emulator.canvas(), "keyPressed", 53);
		Emulator.waitForState(8, 5000);
	}
}
