/*
 * Builds Game rounds straight from their constructor and steps them by calling update on the test
 * thread, apart from the menus, then checks the numbers a level keeps. Score and lives are static
 * fields of Game, set with Emulator.set, so a value left by one round carries into the next.
 * Health, ammo, remainingTime, ready and gameOver belong to each round and are read from its
 * fields. The game started once in startTheGame supplies the class loader the rounds are built in.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a level rests on: scoring rows, the life gauge, lives, ammo, the timer and the stage ends. */
public class GameRulesTest
{
	@BeforeClass
	public static void startTheGame() throws Exception
	{
		Emulator.start();
		Emulator.waitForState(2, 10000);
	}

	/**
	 * Calls loadStep for steps 0, 1 and 2 in order, then clears ready; the life-loss test expects
	 * update to set ready back to true when a round starts again.
	 */
	static Object newRound(int level) throws Exception
	{
		Object game = Emulator.create("Game", level);
		for (int step = 0; step <= 2; step++)
			Emulator.call(game, "loadStep", step);
		Emulator.field("Game", "ready").setBoolean(game, false);
		return game;
	}

	/** Drops an item of the kind onto the player and runs the frame that catches it. */
	static void catchItem(Object game, int kind) throws Exception
	{
		// The item is placed at the player's own x and y, so the update that follows finds the two
		// overlapping.
		Object player = Emulator.get(game, "player");
		Emulator.call(game, "addItem", kind, Emulator.get(player, "x"), Emulator.get(player, "y"));
		Emulator.call(game, "update");
	}

	static int field(Object game, String name) throws Exception
	{
		return Emulator.field("Game", name).getInt(game);
	}

	@Test
	public void itemsScoreByTheLevelsRowAndTheScoreNeverGoesBelowZero() throws Exception
	{
		Object game = newRound(1);
		Emulator.set("Game", "score", 5);
		catchItem(game, 0);
		assertEquals("kind 0 costs 10 on a picky level, clamped at 0", 0, Emulator.getInt("Game", "score"));
		catchItem(game, 2);
		assertEquals(10, Emulator.getInt("Game", "score"));
		// The static score carries 10 into this round, so the expected 20 means kind 0 adds 10 on
		// level 0.
		game = newRound(0);
		catchItem(game, 0);
		assertEquals(20, Emulator.getInt("Game", "score"));
	}

	@Test
	public void lifeGaugeRisesToTwelveAndFallsOnHarmfulItems() throws Exception
	{
		Object game = newRound(0);
		catchItem(game, 3);
		assertEquals(12, field(game, "health"));
		catchItem(game, 11);
		assertEquals(11, field(game, "health"));
		catchItem(game, 12);
		assertEquals("kind 12 does no harm", 11, field(game, "health"));
		Emulator.set("Game", "lives", 2);
		catchItem(game, 9);
		assertEquals(3, Emulator.getInt("Game", "lives"));
	}

	@Test
	public void ammoFiresWithACooldownAndNoAmmoFiresNothing() throws Exception
	{
		Object game = newRound(2);
		Object shots = Emulator.get(game, "projectiles");
		Emulator.call(game, "shoot");
		assertEquals(0, ((Integer) Emulator.call(shots, "size")).intValue());
		catchItem(game, 10);
		assertEquals(3, field(game, "ammo"));
		// No update runs between the two calls, so the cooldown has not passed: the second shot
		// fires nothing and ammo drops only from 3 to 2.
		Emulator.call(game, "shoot");
		Emulator.call(game, "shoot");
		assertEquals("the second shot waits for the cooldown", 2, field(game, "ammo"));
		assertEquals(1, ((Integer) Emulator.call(shots, "size")).intValue());
	}

	@Test
	public void pointStagesEndAtTheirGoalAndEnemyStagesWhenNoEnemyIsLeft() throws Exception
	{
		// Set before the round is built, so the goal counts from 40; 189 is one short of 40 + 150.
		Emulator.set("Game", "score", 40);
		Object game = newRound(0);
		Emulator.call(game, "update");
		Emulator.set("Game", "score", 189);
		Emulator.call(game, "update");
		assertFalse(Emulator.field("Game", "gameOver").getBoolean(game));
		Emulator.set("Game", "score", 190);
		Emulator.call(game, "update");
		assertTrue("40 carried over plus the goal of 150", Emulator.field("Game", "gameOver").getBoolean(game));

		game = newRound(2);
		Emulator.call(game, "update");
		assertFalse(Emulator.field("Game", "gameOver").getBoolean(game));
		// Empties the obstacles pool; the next update should find no enemy left and end the stage.
		Emulator.call(Emulator.get(game, "obstacles"), "clear");
		Emulator.call(game, "update");
		assertTrue(Emulator.field("Game", "gameOver").getBoolean(game));
	}

	@Test
	public void roundEndsWhenTheGaugeIsEmptyAndCostsALife() throws Exception
	{
		Object game = newRound(0);
		Emulator.set("Game", "lives", 3);
		Emulator.field("Game", "health").setInt(game, 0);
		// Up to 100 updates are allowed, since the round's end plays out over several frames
		// before a life is taken.
		for (int frame = 0; frame < 100 && Emulator.getInt("Game", "lives") == 3; frame++)
			Emulator.call(game, "update");
		assertEquals(2, Emulator.getInt("Game", "lives"));
		assertEquals("the round starts again", 12, field(game, "health"));
		assertEquals(Boolean.TRUE, Emulator.get(game, "ready"));
	}

	@Test
	public void resumeKeepsTheTimeLeft() throws Exception
	{
		Object game = newRound(0);
		Emulator.call(game, "update");
		assertEquals(120, field(game, "remainingTime"));
		Emulator.call(game, "pause");
		// More than a second passes while paused; remainingTime still at 120 after resume shows
		// that paused time is not counted.
		Thread.sleep(1100);
		Emulator.call(game, "resume");
		Emulator.call(game, "update");
		assertEquals(120, field(game, "remainingTime"));
	}
}
