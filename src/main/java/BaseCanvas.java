/*
 * The game's engine canvas. It makes itself the full-screen current display, runs the frame loop
 * on its own thread (setup once, then tick, show the back buffer and wait, every frame) and holds
 * the key state, the resource packs and the record stores that the game uses statically.
 * tick paints on screenGraphics, a back buffer that keeps its content between frames, so a frame
 * only repaints what changed. Pointer state is kept by TextRenderer.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class BaseCanvas extends Canvas implements Runnable
{
	private static final int NO_KEY = Integer.MIN_VALUE;

	public static Graphics screenGraphics = null;
	/** Counts the frames the loop has run. */
	public static int frameCount = 0;
	public static int inputState = 0;

	private static BaseCanvas instance = null;
	private static Image screen = null;
	private static int screenWidth = 480;
	private static int screenHeight = 800;
	/** Frames per second: 15 in menus, 30 in play. */
	private static int frameRate = 15;
	static boolean soundEnabled = true;
	private static boolean repeatEnabled = false;
	private static boolean debugEnabled = false;
	private static boolean paused = false;

	/** Device key code to game key code, filled by bindKey. */
	private static Hashtable keyMap = new Hashtable();
	private static Vector repeatKeys = new Vector();
	/** The key that is down, and the key that came up since the last frame. */
	private static int heldKey = NO_KEY;
	private static int releasedKey = NO_KEY;
	private static int pendingRelease = NO_KEY;
	/** Whether a frame has seen heldKey, and a release that came before one did. */
	private static boolean heldSeen = true;
	private static int lateRelease = NO_KEY;

	/** A pack is the folder of that name in the jar; entry i is the resource pack + "/" + i. */
	private static String packName = null;

	public BaseCanvas(Object owner, Object context)
	{
		instance = this;
		setFullScreenMode(true);
		((Display) context).setCurrent(this);
	}

	protected abstract void setup();

	protected abstract void tick();

	public void run()
	{
		setup();
		while (true)
		{
			long start = System.currentTimeMillis();
			if (!paused)
			{
				if (screen == null || screen.getWidth() < getWidth() || screen.getHeight() < getHeight())
				{
					// Covers the whole canvas, upright or turned.
					screen = Image.createImage(Math.max(screenWidth, getWidth()), Math.max(screenHeight, getHeight()));
					screenGraphics = screen.getGraphics();
				}
				releasedKey = pendingRelease;
				pendingRelease = NO_KEY;
				// A key let go before a frame saw it held was held for the last frame; it is let go now.
				if (heldSeen && lateRelease != NO_KEY)
				{
					heldKey = NO_KEY;
					releasedKey = lateRelease;
					lateRelease = NO_KEY;
				}
				heldSeen = true;
				try
				{
					tick();
				} catch (Throwable t)
				{
					t.printStackTrace();
				}
				repaint();
				serviceRepaints();
			}
			frameCount++;
			if (debugEnabled)
			{
				System.out.println("frame " + frameCount + ": " + (System.currentTimeMillis() - start) + " ms");
			}
			try
			{
				Thread.sleep(Math.max(1, 1000 / frameRate - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e)
			{
			}
		}
	}

	protected void paint(Graphics g)
	{
		if (screen != null)
		{
			g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void pauseGame()
	{
		paused = true;
	}

	public void resumeGame()
	{
		paused = false;
		repaint();
	}

	public static void setScreenWidth(int width)
	{
		screenWidth = width;
	}

	public static void setScreenHeight(int height)
	{
		screenHeight = height;
	}

	public static void setSoundEnabled(boolean on)
	{
		soundEnabled = on;
	}

	public static void setFrameDelay(int framesPerSecond)
	{
		frameRate = framesPerSecond;
	}

	public static Object getTarget()
	{
		return instance;
	}

	public static void setRepeatEnabled(boolean on)
	{
		repeatEnabled = on;
	}

	public static void setDebugEnabled(boolean on)
	{
		debugEnabled = on;
	}

	/** Reads the sound pack's entry 0, the content type of its sounds. */
	public static void openSoundPack(String name)
	{
		openPackage(name);
		Sound.contentType = new String(readEntry(0));
		closePackage();
	}

	public static void resetKeyMap()
	{
		keyMap.clear();
		repeatKeys.removeAllElements();
	}

	public static void bindKey(boolean repeat, int keyCode, int gameKey)
	{
		keyMap.put(new Integer(keyCode), new Integer(gameKey));
		if (repeat)
		{
			repeatKeys.addElement(new Integer(keyCode));
		}
	}

	protected void keyPressed(int keyCode)
	{
		Integer key = (Integer) keyMap.get(new Integer(keyCode));
		if (key != null)
		{
			heldKey = key.intValue();
			heldSeen = false;
			lateRelease = NO_KEY;
		}
	}

	/**
	 * Any release lets go of the held key, so a lifted touch stops whichever side was held; a key
	 * that no frame has seen held yet is let go after the next frame.
	 */
	protected void keyReleased(int keyCode)
	{
		Integer key = (Integer) keyMap.get(new Integer(keyCode));
		if (key != null && !heldSeen)
		{
			lateRelease = key.intValue();
		}
		else if (key != null)
		{
			pendingRelease = key.intValue();
			heldKey = NO_KEY;
		}
	}

	protected void keyRepeated(int keyCode)
	{
		if (repeatEnabled || repeatKeys.contains(new Integer(keyCode)))
		{
			keyPressed(keyCode);
		}
	}

	public static boolean isKeyHeld(int key)
	{
		return heldKey == key;
	}

	/** True in the frame after the key went down and came up. */
	public static boolean isKeyPressed(int key)
	{
		return releasedKey == key;
	}

	public static void consumeKey()
	{
		heldKey = NO_KEY;
		releasedKey = NO_KEY;
		pendingRelease = NO_KEY;
		lateRelease = NO_KEY;
	}

	public static void openPackage(String name)
	{
		packName = name;
	}

	/** Reads entry index of the open pack whole; the pack stays readable after closePackage. */
	public static byte[] readEntry(int index)
	{
		try
		{
			return readAll(BaseCanvas.class.getResourceAsStream(packName + "/" + index));
		} catch (Exception e)
		{
			TextRenderer.logError("readEntry", packName + "/" + index, e);
			return null;
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Entries are read whole, so nothing stays open. */
	public static void closePackage()
	{
	}

	/** Stores data as the one record of the named store, replacing the one before. */
	public static void saveRecord(String name, byte[] data)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e)
		{
			TextRenderer.logError("saveRecord", name, e);
		}
	}

	/** Returns the record of the named store, or null when nothing is stored. */
	public static byte[] readRecord(String name)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		} catch (Exception e)
		{
			return null;
		}
	}
}
