import javax.microedition.lcdui.Graphics;

public interface Renderable
{
	public abstract void drawText(Graphics graphics, String s, int i, int j, int k);

	public abstract boolean isLeftSoftkeyPressed();

	public abstract boolean isRightSoftkeyPressed();

	public abstract boolean isPointerPressedIn(int i, int j, int k, int l);

	public abstract boolean isPointerReleasedIn(int i, int j, int k, int l);

	public abstract void pause();

	public abstract void resume();
	
	public abstract void init();

	public abstract void clearKeys();

	public abstract void clearPointer();
}
