/*
 * Calls BaseCanvas's key handlers and TextRenderer's tap check through Emulator's reflection while
 * the game's frame loop keeps running on its own thread, so key checks are timed against frames.
 * nextFrame waits for frameCount to move, and waitFor polls for a release, which the loop
 * publishes only at the start of a frame. Each check asks isKeyHeld or isKeyPressed for the device
 * code itself, so these codes must be bound to game keys of the same number.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The engine's input rules: bound keys only, a press is held for a frame, a release is seen for one frame, any release lets go, taps hit rectangles once. */
public class EngineRulesTest
{
	@BeforeClass
	public static void startTheGame() throws Exception
	{
		Emulator.start();
		Emulator.waitForState(2, 10000);
		// Leaves the state machine on a screen that reads no keys.
		Emulator.set("MainCanvas", "state", 6);
	}

	static boolean held(int key) throws Exception
	{
		return ((Boolean) Emulator.call("BaseCanvas", "isKeyHeld", key)).booleanValue();
	}

	static boolean released(int key) throws Exception
	{
		return ((Boolean) Emulator.call("BaseCanvas", "isKeyPressed", key)).booleanValue();
	}

	/**
	 * Polls up to 50 times with 5 ms sleeps, about a quarter second and several frames at 15 per
	 * second, and returns whether the wanted value came.
	 */
	static boolean waitFor(int key, boolean seen) throws Exception
	{
		for (int i = 0; i < 50 && released(key) != seen; i++)
			Thread.sleep(5);
		return released(key) == seen;
	}

	/** Waits until a frame has run; the next one starts about a frame's time later. */
	static void nextFrame() throws Exception
	{
		int frames = Emulator.getInt("BaseCanvas", "frameCount");
		while (Emulator.getInt("BaseCanvas", "frameCount") == frames)
			Thread.sleep(2);
	}

	@Test
	public void keysAreHeldForAFrameAndUntilAnyReleaseAndTheReleaseLastsOneFrame() throws Exception
	{
		Object canvas = Emulator.canvas();
		Emulator.call(canvas, "keyPressed", 48);
		assertFalse("0 is not bound", held(48));
		Emulator.call(canvas, "keyPressed", 52);
		assertTrue(held(52));
		// After this frame heldSeen is true, so the release below takes the direct path: heldKey
		// is cleared at once, even though 54 is not the held key, and pendingRelease waits for the
		// next frame.
		nextFrame();
		Emulator.call(canvas, "keyReleased", 54);
		assertFalse("a lifted touch stops whichever side was held", held(52));
		assertTrue("the release is seen", waitFor(54, true));
		assertTrue("for one frame only", waitFor(54, false));
		// Returning right after frameCount++ puts the press and release below into the loop's
		// sleep, so no frame sees 56 held before its release, and the release is kept as
		// lateRelease.
		nextFrame();
		Emulator.call(canvas, "keyPressed", 56);
		Emulator.call(canvas, "keyReleased", 56);
		nextFrame();
		// That frame skips lateRelease because heldSeen was still false, then sets heldSeen, so 56
		// stays held; the frame after clears heldKey and makes 56 the released key.
		assertTrue("a press let go before a frame is held in the next", held(56));
		assertTrue("and let go in a later one", waitFor(56, true));
		assertFalse(held(56));
		Emulator.call(canvas, "keyPressed", -6);
		Emulator.call("BaseCanvas", "consumeKey");
		assertFalse(held(-6));
	}

	@Test
	public void aTapInsideARectangleCountsOnce() throws Exception
	{
		Emulator.set("TextRenderer", "pointerX", 100);
		Emulator.set("TextRenderer", "pointerY", 100);
		Emulator.set("TextRenderer", "pointerReleased", Boolean.TRUE);
		assertFalse(((Boolean) Emulator.call("TextRenderer", "checkPointerInRect", 0, 0, 50, 50)).booleanValue());
		assertTrue(((Boolean) Emulator.call("TextRenderer", "checkPointerInRect", 80, 80, 40, 40)).booleanValue());
		assertFalse(((Boolean) Emulator.call("TextRenderer", "checkPointerInRect", 80, 80, 40, 40)).booleanValue());
	}

	@Test
	public void packEntriesStayReadableAfterClosingAndMissingStoresReadAsNothing() throws Exception
	{
		// closePackage keeps packName, so readEntry below still reads from /5.
		Emulator.call("BaseCanvas", "openPackage", "/5");
		Emulator.call("BaseCanvas", "closePackage");
		assertEquals('R', ((byte[]) Emulator.call("BaseCanvas", "readEntry", 3))[0]);
		// openRecordStore without create throws for a missing store, and readRecord turns that
		// into null.
		assertNull(Emulator.call("BaseCanvas", "readRecord", "NoSuchStore.rs"));
	}
}
