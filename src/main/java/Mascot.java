/*
 * The player, and the walker of the intro before the first level. It walks along the bottom of
 * the play area while state is 0 (right) or 1 (left), plays a short reaction to a catch, a shot or
 * a refused shot, and at the end of a round plays its end sequence, after which isDead is true.
 * Sheet animations: 0 stand, 1 walk, 2 and 3 the same while armed, 4 pleased, 5 hurt, 6 firing,
 * 7 refusing, 8 the end sequence; 4 and up are played once.
 */
public class Mascot extends Layer
{
	/**
	 * Pixels per update, the same for the player and the enemy; Game pads the play height by it.
	 */
	static final int laneWidth = 1 * (Math.min(480, 800) / 30);
	static SpriteSheet sharedSheet = null;
	public int speed;
	private boolean armed;
	private boolean asleep;
	private int halfWidth;
	private int bounds[];

	public static void loadSharedSheet()
	{
		if (sharedSheet == null)
		{
			BaseCanvas.closePackage();
			BaseCanvas.openPackage("/1");
			byte[] data = BaseCanvas.readEntry(7);
			BaseCanvas.closePackage();
			sharedSheet = new SpriteSheet();
			sharedSheet.load(data, 0);
			sharedSheet.configure(0, 0, -1, 0);
			sharedSheet.loadPalette(1, BaseCanvas.readEntry(8));
		}
	}

	public Mascot(int x, int y)
	{
		super(x, y);

		loadSharedSheet();
		setSheet(sharedSheet);
		setAnimation(0, -1);

		speed = laneWidth;
		state = 4;
		halfWidth = sharedSheet.getWidth(0) / 2;
		bounds = TextRenderer.newRect();
	}

	public void update()
	{
		if (!asleep)
		{
			switch (state)
			{
			case 0:
				x += speed;
				if (x > Game.maxX - halfWidth)
					x = Game.maxX - halfWidth;
				break;
			case 1:
				x -= speed;
				if (x < Game.originX + halfWidth)
					x = Game.originX + halfWidth;
				break;
			}
			// Once a reaction is over, stand or walk, armed or not.
			if (getAnimation() < 4 || reachedEnd())
			{
				int anim = (armed ? 2 : 0) + (state == 0 || state == 1 ? 1 : 0);
				if (getAnimation() != anim)
					setAnimation(anim, -1);
			}
		}
		updateAnimation();
		updateFrame();
	}

	public boolean collidesWith(int rect[], int inset)
	{
		fillBounds(bounds);
		return TextRenderer.rectsOverlap(bounds, rect, inset);
	}

	/**
	 * Reacts to a catch: pleased for a good item, hurt for a harmful one.
	 */
	public void adjust(boolean react, boolean pleased)
	{
		if (react)
			setAnimation(pleased ? 4 : 5, 1);
	}

	public void setArmed(boolean a)
	{
		armed = a;
	}

	/**
	 * 1 walks left, 0 right, 4 stops.
	 */
	public void move(int d)
	{
		setState(d);
	}

	public int getX()
	{
		return x;
	}

	/**
	 * The top of the standing mascot, where a shot starts.
	 */
	public int getY()
	{
		return y - sharedSheet.getHeight(0) / 2;
	}

	public void setFiring(boolean f)
	{
		if (f)
			setAnimation(6, 1);
	}

	/**
	 * Fire pressed without ammo: the mascot refuses.
	 */
	public void refuseShot()
	{
		setAnimation(7, 1);
	}

	public boolean isAsleep()
	{
		return asleep;
	}

	/**
	 * Starts the end-of-round sequence, falling asleep; the mascot no longer walks.
	 */
	public void setAsleep(boolean m)
	{
		asleep = m;
		if (asleep)
			setAnimation(8, 1);
	}

	public boolean isDead()
	{
		return asleep && reachedEnd();
	}
}
