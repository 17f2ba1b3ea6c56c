/*
 * Loads every resource through the game's own loaders: the images of pack /2, the texts of all
 * five languages and the more-games labels. It also covers both fonts, the sprite sheets and the
 * sound packs, so a broken or missing entry fails here.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Every pack entry and file the game reads loads through the game's own loaders. */
public class ResourcesTest
{
	@Test
	public void everyResourceLoadsThroughTheGamesLoaders() throws Exception
	{
		Emulator.start();
		Emulator.waitForState(2, 10000);
		for (int i = 0; i <= 6; i++)
		{
			// Entries 0 to 6 of pack /2 must each give an image.
			assertNotNull("/2 entry " + i, Emulator.call("TextRenderer", "loadImage", "/2", i));
		}
		for (int language = 0; language < 5; language++)
		{
			Emulator.call("TextRenderer", "loadTexts", language);
			// Each language table holds 61 texts, ids 0 to 60.
			assertEquals(61, ((String[]) Emulator.get("TextRenderer", "texts")).length);
			for (int id = 0; id <= 60; id++)
			{
				// These ids are empty in every language, and every other id must have text.
				boolean empty = id == 15 || id == 16 || (id >= 28 && id <= 31) || id == 39 || (id >= 49 && id <= 51) || id == 58;
				assertEquals("text " + id, empty, ((String) Emulator.call("TextRenderer", "getText", id)).length() == 0);
			}
		}
		String[] codes = { "EN", "DE", "IT", "FR", "SP" };
		for (int i = 0; i < codes.length; i++)
		{
			Emulator.call("Main", "setLanguage", codes[i]);
			// Each language code must give a label other than the English string Get More Games,
			// including EN.
			assertFalse(codes[i], Emulator.call("Main", "getMoreGamesLabel").equals("Get More Games"));
		}
		for (int font = 0; font < 2; font++)
		{
			Emulator.call("TextRenderer", "setCurrentFont", font);
			assertTrue(((Integer) Emulator.call("TextRenderer", "getCurrentAdvance")).intValue() > 0);
		}
		for (int kind = 0; kind < 3; kind++)
		{
			// Clearing the cached sprites first makes each kind load again rather than reuse the
			// previous kind's sheet.
			Emulator.set("Bouncer", "sprites", null);
			Emulator.call("Bouncer", "loadSprites", kind);
			assertNotNull(Emulator.get("Bouncer", "sprites"));
		}
		Emulator.call("PooledSprite", "loadSheet");
		Emulator.call("Sprite", "loadSharedSheet");
		Emulator.call("Mascot", "loadSharedSheet");
		// Frame 10 of the pooled-sprite sheet must have a height, so that sheet holds at least
		// eleven frames.
		assertTrue(((Integer) Emulator.call(Emulator.get("PooledSprite", "sharedSheet"), "getHeight", 10)).intValue() > 0);
		assertNotNull(Emulator.get("Sprite", "sharedSheet"));
		assertNotNull(Emulator.get("Mascot", "sharedSheet"));
		for (int entry = 11; entry <= 12; entry++)
		{
			// A fresh sheet is made for each entry, and package /1 is reopened before each read.
			Object sheet = Emulator.type("SpriteSheet").newInstance();
			Emulator.call("BaseCanvas", "openPackage", "/1");
			Emulator.call(sheet, "load", Emulator.call("BaseCanvas", "readEntry", entry), 0);
			assertTrue(((Integer) Emulator.call(sheet, "getWidth", 0)).intValue() > 0);
		}
		Emulator.call("BaseCanvas", "openPackage", "/5");
		for (int i = 0; i <= 4; i++)
		{
			// Entries 0 to 4 of pack /5 must start with RIFF, the header of a WAV file.
			assertEquals("RIFF", new String((byte[]) Emulator.call("BaseCanvas", "readEntry", i), 0, 4));
		}
		Emulator.call("BaseCanvas", "openSoundPack", "/0");
		// The sound pack /0 sets the content type to WAV.
		assertEquals("audio/x-wav", Emulator.get("Sound", "contentType"));
	}
}
