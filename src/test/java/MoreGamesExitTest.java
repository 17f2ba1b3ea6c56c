import org.junit.Test;

/** Job 12: placed at exit, the main menu's Exit shows more games and Back there quits. */
public class MoreGamesExitTest
{
	@Test
	public void exitPlacementShowsMoreGamesThenQuits() throws Exception
	{
		Emulator.start("src/test/resources/exit.jad", 480, 800);
		Emulator.toTitle();
		Emulator.press(53);
		Emulator.waitForState(3, 5000);
		Emulator.choose(2);
		Emulator.waitForState(21, 5000);
		Emulator.press(-7);
		Emulator.waitForState(8, 5000);
	}
}
