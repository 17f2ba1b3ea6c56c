/*
 * Canvas-side contract for drawing aligned text, polling soft keys and pointer presses or releases
 * inside a rectangle, pausing, resuming and initializing, and clearing key and pointer state.
 */
import javax.microedition.lcdui.Graphics;

public interface Renderable
{
	public abstract void drawText(Graphics g, String s, int x, int y, int alignment);

	public abstract boolean isLeftSoftkeyPressed();

	public abstract boolean isRightSoftkeyPressed();

	public abstract boolean isPointerPressedIn(int x, int y, int width, int height);

	public abstract boolean isPointerReleasedIn(int x, int y, int width, int height);

	public abstract void pause();

	public abstract void resume();
	
	public abstract void init();

	public abstract void clearKeys();

	public abstract void clearPointer();
}
