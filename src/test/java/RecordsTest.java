/*
 * Checks the save layout: a missing store is filled with defaults, and scores are inserted by
 * position with later entries shifting down. Each store keeps only the record written last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** The save record: a missing store gives defaults, scores are big-endian and kept highest first, a store keeps one record. */
public class RecordsTest
{
	/**
	 * The game starts once for both tests, so any record either test writes stays for the other.
	 */
	@BeforeClass
	public static void startTheGame() throws Exception
	{
		Emulator.start();
		Emulator.waitForState(2, 10000);
	}

	@Test
	public void missingSaveGivesDefaultsAndScoresAreInsertedInOrder() throws Exception
	{
		assertNull(Emulator.call("BaseCanvas", "readRecord", "CandyBobData.rs"));
		Emulator.call("MainCanvas", "loadSaveData");
		byte[] saved = (byte[]) Emulator.call("BaseCanvas", "readRecord", "CandyBobData.rs");
		// The default record is 71 bytes long, with byte 0 at 9 and the placeholder name XXX in
		// entry 4.
		assertEquals(71, saved.length);
		assertEquals("nothing to continue", 9, saved[0]);
		assertEquals("XXX", ((String) Emulator.call("MainCanvas", "readName", 4)).trim());

		// Both inserts go to position 0, so ANN at 200 ends up first and BEA at 70000 moves to
		// entry 1.
		Emulator.call("MainCanvas", "insertScore", 0, "BEA", 70000);
		Emulator.call("MainCanvas", "insertScore", 0, "ANN", 200);
		assertEquals("ANN", ((String) Emulator.call("MainCanvas", "readName", 0)).trim());
		assertEquals(70000, ((Integer) Emulator.call("MainCanvas", "readScore", 1)).intValue());
		byte[] data = (byte[]) Emulator.get("MainCanvas", "saveData");
		// Entry 1's score sits at bytes 25 to 28, fourteen past entry 0's 11 to 14. 70000 is
		// 0x00011170, so the bytes read 0, 1, 0x11, 0x70.
		assertArrayEquals(new byte[] { 0, 1, 0x11, 0x70 }, new byte[] { data[25], data[26], data[27], data[28] });
	}

	@Test
	public void aStoreKeepsOnlyTheLastRecord() throws Exception
	{
		Emulator.call("BaseCanvas", "saveRecord", "SnakeSettings.rs", new byte[] { 2 });
		Emulator.call("BaseCanvas", "saveRecord", "SnakeSettings.rs", new byte[] { 4 });
		assertArrayEquals(new byte[] { 4 }, (byte[]) Emulator.call("BaseCanvas", "readRecord", "SnakeSettings.rs"));
	}
}
