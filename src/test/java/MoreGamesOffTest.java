import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: without one of the GMG-* properties there is no more-games screen. */
public class MoreGamesOffTest
{
	@Test
	public void aMissingPropertyLeavesMoreGamesOut() throws Exception
	{
		Emulator.start("src/test/resources/no-type.jad", 480, 800);
		Emulator.toTitle();
		assertEquals(Boolean.FALSE, Emulator.call("Main", "isActive"));
	}
}
