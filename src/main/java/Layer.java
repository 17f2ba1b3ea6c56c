/*
 * A sprite placed by its reference point x, y that shows one animation of its sheet. An animation
 * is a sequence of frames; updateAnimation moves one step along it and updateFrame takes the
 * frame of that step for draw and fillBounds.
 */
import javax.microedition.lcdui.Graphics;

public class Layer
{
	public int x;
	public int y;
	/**
	 * 0 moves right, 1 left, 2 up, 3 down; any other value stays.
	 */
	public int state;
	private SpriteSheet sheet;
	private int animation;
	/**
	 * -1 repeats forever; n plays the animation n times, then reachedEnd is true.
	 */
	private int loops;
	private int step;
	private int frame;
	private boolean ended;

	public Layer(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setSheet(SpriteSheet s)
	{
		sheet = s;
	}

	public void setState(int s)
	{
		state = s;
	}

	public void setAnimation(int anim, int loops)
	{
		animation = anim;
		this.loops = loops;
		step = 0;
		ended = false;
	}

	public int getAnimation()
	{
		return animation;
	}

	public boolean reachedEnd()
	{
		return ended;
	}

	public void resetState()
	{
		setAnimation(0, -1);
		frame = 0;
	}

	public void updateAnimation()
	{
		if (ended)
			return;
		step++;
		if (step < sheet.animations[animation].length)
			return;
		// Past the last step: start again, or stay on the last frame when the last loop is done.
		if (loops > 0 && --loops == 0)
		{
			step--;
			ended = true;
		}
		else
			step = 0;
	}

	public void updateFrame()
	{
		frame = sheet.animations[animation][step] & 0xFF;
	}

	public void draw(Graphics g)
	{
		sheet.drawFrame(g, frame, x, y, 0);
	}

	/**
	 * Fills {left, top, right, bottom} of the current frame drawn at x, y.
	 */
	public void fillBounds(int[] b)
	{
		int i = frame * 6;
		b[0] = x - sheet.frames[i + 4];
		b[1] = y - sheet.frames[i + 5];
		b[2] = b[0] + sheet.frames[i + 2];
		b[3] = b[1] + sheet.frames[i + 3];
	}

	/**
	 * Called by GameObjectPool when the layer is swept out of a pool.
	 */
	public void onRemove()
	{
	}
}
