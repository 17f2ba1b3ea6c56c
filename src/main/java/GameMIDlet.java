/*
 * MIDlet entry point: startApp builds the MainCanvas once and starts it, and pauseApp, only during
 * gameplay, pauses the game, stops all sound and switches to the pause menu.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
	public static MainCanvas game = null;
	public static GameMIDlet midlet = null;
	public static LogoCache menu = null;

	public GameMIDlet()
	{
		midlet = this;
	}

	protected void destroyApp(boolean arg0)
	{
	}

	protected void pauseApp()
	{
		if (MainCanvas.state == MainCanvas.STATE_GAMEPLAY && game != null)
		{
			if (MainCanvas.game != null)
			{
				MainCanvas.game.pause();
			}
			Sound.stopAll();
			MainCanvas.setState(MainCanvas.STATE_PAUSE_MENU);
		}
	}

	protected void startApp()
	{
		if (game == null)
		{
			game = new MainCanvas(midlet, Display.getDisplay(this));
			game.startGame();
		}
	}

}
