/*
 * Plays one round: the game waits in its ready flag until key 53 is pressed, then key 54 walks the
 * player right until it is released. An item added at the player's feet adds 10 to the score, and
 * with ammo set to 3, a press of 53 spends one and leaves a projectile.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: a round waits for fire, then the player walks and stops, catches items and fires its ammo. */
public class PlayTest
{
	@Test
	public void playerStartsWalksStopsCatchesAndFires() throws Exception
	{
		Emulator.toMainMenu();
		Object game = Emulator.toGameplay();
		assertEquals(Boolean.TRUE, Emulator.get(game, "ready"));
		Emulator.press(53);
		assertEquals(Boolean.FALSE, Emulator.get(game, "ready"));

		Object player = Emulator.get(game, "player");
		int x = ((Integer) Emulator.get(player, "x")).intValue();
		// Key 54 is held for 300 ms, and 200 ms after release the position is taken as the
		// stopping point.
		Emulator.call(Emulator.canvas(), "keyPressed", 54);
		Thread.sleep(300);
		Emulator.call(Emulator.canvas(), "keyReleased", 54);
		Thread.sleep(200);
		int stopped = ((Integer) Emulator.get(player, "x")).intValue();
		assertTrue("walks right", stopped > x);
		Thread.sleep(300);
		// Another 300 ms later the x must not have changed.
		assertEquals("stops when the key comes up", stopped, ((Integer) Emulator.get(player, "x")).intValue());

		int score = Emulator.getInt("Game", "score");
		// The item of kind 2 is placed at the player's own x and y so it is caught on the next
		// frames.
		Emulator.call(game, "addItem", 2, stopped, ((Integer) Emulator.get(player, "y")).intValue());
		Thread.sleep(300);
		assertEquals("a caught item scores", score + 10, Emulator.getInt("Game", "score"));

		// Ammo is an instance field, so it is written and read through the Field on the game
		// object.
		Emulator.field("Game", "ammo").setInt(game, 3);
		Emulator.press(53);
		assertEquals(2, Emulator.field("Game", "ammo").getInt(game));
		assertFalse(((Integer) Emulator.call(Emulator.get(game, "projectiles"), "size")).intValue() == 0);
	}
}
