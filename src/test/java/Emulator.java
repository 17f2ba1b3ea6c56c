import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless device inside the test's JVM, as the emulator starts
 * it from the game's jad, and reaches the game's classes through the MIDlet's own class loader
 * (the one that gives the game its jar resources), so tests see the statics the game runs on.
 */
public class Emulator
{
	static ClassLoader loader;
	static String jad = "src/main/jad/game.jad";
	static int width = 480;
	static int height = 800;

	/** Starts GameMIDlet, once in a JVM, with the given jad on a width x height screen. */
	static void start(String jad, int width, int height) throws Exception
	{
		Emulator.jad = jad;
		Emulator.width = width;
		Emulator.height = height;
		// The record stores of the test class's JVM live in a folder of their own.
		System.setProperty("user.home", java.nio.file.Files.createTempDirectory("emulator").toString());
		restart();
	}

	/** Starts GameMIDlet again on the same phone, as its user would, and waits for its canvas. */
	static void restart() throws Exception
	{
		final String[] args = { "--quiet", "--rms", "file", "--resizableDevice", "" + width, "" + height,
				"--propertiesjad", jad, "GameMIDlet" };
		Object before = MIDletBridge.getCurrentMIDlet();
		Thread thread = new Thread()
		{
			public void run()
			{
				Headless.main(args);
			}
		};
		thread.setDaemon(true);
		thread.start();
		long end = System.currentTimeMillis() + 20000;
		while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == before
				|| get("GameMIDlet", "game") == null)
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the game did not start");
			Thread.sleep(50);
			if (MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != before)
				loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		}
	}

	static void start() throws Exception
	{
		start("src/main/jad/game.jad", 480, 800);
	}

	/** From a first start to the title screen: English, no sound. */
	static void toTitle() throws Exception
	{
		waitForState(2, 10000);
		press(53);
		waitForState(9, 5000);
		press(-7);
		waitForState(1, 5000);
	}

	/** From the first start to the main menu, past the title screen. */
	static void toMainMenu() throws Exception
	{
		start();
		toTitle();
		press(53);
		waitForState(3, 5000);
	}

	/** From the main menu into a new game's first level, waiting to start. */
	static Object toGameplay() throws Exception
	{
		choose(0);
		waitForState(4, 5000);
		press(53);
		waitForState(23, 5000);
		waitForState(16, 10000);
		press(53);
		waitForState(11, 10000);
		Thread.sleep(300);
		return get("MainCanvas", "game");
	}

	/** Moves the menu selection down to item index and selects it. */
	static void choose(int index) throws Exception
	{
		while (getInt("TextRenderer", "menuSelection") != index)
		{
			press(56);
		}
		press(53);
	}

	static Class type(String name) throws Exception
	{
		return Class.forName(name, true, loader);
	}

	static Field field(String cls, String name) throws Exception
	{
		Class c = type(cls);
		while (true)
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e)
			{
				c = c.getSuperclass();
				if (c == null)
					throw e;
			}
		}
	}

	static Object get(String cls, String name) throws Exception
	{
		return loader == null ? null : field(cls, name).get(null);
	}

	static Object get(Object target, String name) throws Exception
	{
		return field(target.getClass().getName(), name).get(target);
	}

	static int getInt(String cls, String name) throws Exception
	{
		return ((Number) get(cls, name)).intValue();
	}

	static void set(String cls, String name, Object value) throws Exception
	{
		field(cls, name).set(null, value);
	}

	/** Calls the static or instance method of that name and number of arguments. */
	static Object call(Object target, String name, Object... args) throws Exception
	{
		Class c = target instanceof String ? type((String) target) : target.getClass();
		for (; c != null; c = c.getSuperclass())
		{
			for (Method m : c.getDeclaredMethods())
			{
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				{
					m.setAccessible(true);
					return m.invoke(target instanceof String ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Builds an object of the game's class with its constructor of that many arguments. */
	static Object create(String cls, Object... args) throws Exception
	{
		for (java.lang.reflect.Constructor c : type(cls).getDeclaredConstructors())
		{
			if (c.getParameterTypes().length == args.length)
			{
				c.setAccessible(true);
				return c.newInstance(args);
			}
		}
		throw new NoSuchMethodException(cls);
	}

	static Object canvas() throws Exception
	{
		return get("GameMIDlet", "game");
	}

	/** Presses and lets go of a key as the phone sends it, letting the game see each. */
	static void press(int keyCode) throws Exception
	{
		call(canvas(), "keyPressed", keyCode);
		Thread.sleep(200);
		call(canvas(), "keyReleased", keyCode);
		Thread.sleep(200);
	}

	static void tap(int x, int y) throws Exception
	{
		call(canvas(), "pointerPressed", x, y);
		Thread.sleep(200);
		call(canvas(), "pointerReleased", x, y);
		Thread.sleep(200);
	}

	static int state() throws Exception
	{
		return getInt("MainCanvas", "state");
	}

	/** Waits until MainCanvas is in the given state. */
	static void waitForState(int state, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (state() != state)
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("state " + state() + ", expected " + state);
			Thread.sleep(20);
		}
	}
}
