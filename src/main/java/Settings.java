/**
 * Global static score and option values shared across the game: sound, music, vibration, frame
 * rate, debug, pause.
 */
public final class Settings
{
	public static int score = 0;
	public static int highScore = 0;
	public static boolean soundOn = true;
	public static boolean paused = false;
	public static boolean musicOn = true;
	public static boolean vibrateOn = true;
	public static int fps = 25;
	public static boolean debug = false;

	Settings()
	{
	}
}
