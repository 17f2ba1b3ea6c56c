/*
 * Exercises sprite classes outside a running round. It covers item movement per direction, the
 * player clamped to the play area, the enemy's turn at its sweep ends, nine hits ending in a
 * hidden enemy, and a pooled item marked twice being removed once and reused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sprite rules: directions, the player kept in the play area, the enemy's sweep, finite animations, collisions and the item pool. */
public class SpriteRulesTest
{
	/**
	 * One start serves all tests, so pooled items and shared sheets carry over between them.
	 */
	@BeforeClass
	public static void startTheGame() throws Exception
	{
		Emulator.start();
		Emulator.waitForState(2, 10000);
	}

	/**
	 * These helpers read a layer's position by field name as plain ints.
	 */
	static int x(Object layer) throws Exception
	{
		return ((Integer) Emulator.get(layer, "x")).intValue();
	}

	static int y(Object layer) throws Exception
	{
		return ((Integer) Emulator.get(layer, "y")).intValue();
	}

	@Test
	public void itemsMoveTheWayTheirDirectionSays() throws Exception
	{
		Object item = Emulator.call("PooledSprite", "obtain", 0, 100, 100);
		// Each row is the step for one direction: 0 right, 1 left, 2 up and 3 down by 2 pixels,
		// and 4 stays still.
		int[][] moves = { { 2, 0 }, { -2, 0 }, { 0, -2 }, { 0, 2 }, { 0, 0 } };
		for (int direction = 0; direction < moves.length; direction++)
		{
			Emulator.call(item, "setState", direction);
			Emulator.call(item, "update");
			assertEquals(100 + moves[direction][0], x(item));
			assertEquals(100 + moves[direction][1], y(item));
			// XOR with 1 pairs 0 with 1 and 2 with 3, so this update brings the item back to
			// 100,100 before the next direction. For direction 4 it picks 5, after the last check.
			Emulator.call(item, "setState", direction ^ 1);
			Emulator.call(item, "update");
		}
	}

	@Test
	public void playerWalksOnlyInsideThePlayAreaAndStops() throws Exception
	{
		// Moving right from x 460 is clamped at maxX less half the frame width. For example, with
		// maxX 480 and a 40-pixel frame the limit is 460.
		Object player = Emulator.create("Mascot", 460, 700);
		Emulator.call(player, "move", 0);
		Emulator.call(player, "update");
		int right = x(player);
		assertEquals(Emulator.getInt("Game", "maxX") - (Integer) Emulator.call(Emulator.get("Mascot", "sharedSheet"), "getWidth", 0) / 2, right);
		// Move 4 stops the player, and move 1 walks it back left.
		Emulator.call(player, "move", 4);
		Emulator.call(player, "update");
		assertEquals(right, x(player));
		Emulator.call(player, "move", 1);
		Emulator.call(player, "update");
		assertTrue(x(player) < right);
	}

	@Test
	public void enemyTurnsAtTheEndsOfItsSweep() throws Exception
	{
		Object enemy = Emulator.call("Bouncer", "create", 0, 400, 100);
		// Forty updates from x 400 carry the enemy to its right end, where its state turns to 1.
		for (int i = 0; i < 40; i++)
			Emulator.call(enemy, "update");
		assertEquals("turned back at the right end", 1, ((Integer) Emulator.get(enemy, "state")).intValue());
		assertTrue(x(enemy) < 480);
		for (int i = 0; i < 100; i++)
			Emulator.call(enemy, "update");
		assertTrue(x(enemy) > 0);
	}

	@Test
	public void enemyHitBySeveralShotsDropsAndEndsHidden() throws Exception
	{
		Object enemy = Emulator.call("Bouncer", "create", 0, 240, 100);
		// This rectangle surrounds the enemy's position 240,100, while the one at 0,600 lies far
		// from it.
		int[] rect = { 230, 90, 250, 110 };
		assertTrue(((Boolean) Emulator.call(enemy, "collidesWith", rect, 1)).booleanValue());
		assertFalse(((Boolean) Emulator.call(enemy, "collidesWith", new int[] { 0, 600, 10, 610 }, 1)).booleanValue());
		for (int hit = 0; hit < 9; hit++)
			Emulator.call(enemy, "onHit");
		assertEquals(Boolean.TRUE, Emulator.call(enemy, "isDropping"));
		// The loop stops as soon as the enemy is hidden, and gives up after 60 updates.
		for (int frame = 0; frame < 60 && !Boolean.TRUE.equals(Emulator.call(enemy, "isHidden")); frame++)
			Emulator.call(enemy, "update");
		assertEquals("the knock-out animation ends", Boolean.TRUE, Emulator.call(enemy, "isHidden"));
	}

	@Test
	public void sweptItemsGoBackToThePool() throws Exception
	{
		// With a pool of one, the item obtained here is the only one.
		Emulator.call("PooledSprite", "initPool", 1);
		Object item = Emulator.call("PooledSprite", "obtain", 5, 10, 10);
		Object pool = Emulator.create("GameObjectPool", 4);
		Emulator.call(pool, "add", item);
		Emulator.call(pool, "markForRemoval", item);
		Emulator.call(pool, "markForRemoval", item);
		Emulator.call(pool, "removeMarked");
		// After the double mark and removeMarked, obtaining again must return the same object, so
		// it went back to the pool once.
		assertEquals("an item marked twice leaves once", 0, ((Integer) Emulator.call(pool, "size")).intValue());
		assertSame(item, Emulator.call("PooledSprite", "obtain", 0, 0, 0));
	}
}
