/*
 * With the boot placement, pressing 53 on the title shows more games first. Back then leads to a
 * menu of three items rather than four.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: placed at boot, more games follows the title screen. */
public class MoreGamesPlacementTest
{
	@Test
	public void bootPlacementShowsMoreGamesAfterTheTitleAndBackLeadsToTheMenu() throws Exception
	{
		Emulator.start("src/test/resources/boot.jad", 480, 800);
		Emulator.toTitle();
		Emulator.press(53);
		Emulator.waitForState(21, 5000);
		Emulator.press(-7);
		Emulator.waitForState(3, 5000);
		assertEquals(3, ((int[]) Emulator.get("TextRenderer", "menuItems")).length);
	}
}
