/*
 * Holds the start-up logo between the state that loads it and the states that show it.
 */
import javax.microedition.lcdui.Image;

public class LogoCache
{
	public static Image image = null;
}
