import javax.microedition.lcdui.Graphics;

public interface Renderable
{
	public abstract void drawText(Graphics graphics, String s, int i, int j, int k);

	public abstract boolean isEnabled();

	public abstract boolean isVisible();

	public abstract boolean containsPoint(int i, int j, int k, int l);

	public abstract boolean overlapsRect(int i, int j, int k, int l);

	public abstract void pause();

	public abstract void resume();
	
	public abstract void init();

	public abstract void update();

	public abstract void release();
}
