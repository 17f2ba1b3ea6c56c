/*
 * Sprite enemy that bounces horizontally between the play-area edges, losing health on each hit
 * and switching palettes as health falls. All instances share one static SpriteSheet, which is
 * loaded on first construction for whichever kind came first. update moves it unless a hit, flip
 * or drop animation is running, and waits for reachedEnd before resuming. Once health reaches zero
 * it drops, and after that animation ends it hides.
 */
import javax.microedition.lcdui.Graphics;

public class Bouncer extends Layer
{
	/**
	 * Starting health per kind; kind indexes this table, so it must be 0, 1 or 2. Palette 1
	 * applies at two thirds of it and palette 2 at one third: kind 0 starts at 9, so palette 1
	 * from 6 and palette 2 from 3.
	 */
	private static final int hitLevels[] =
	{ 9, 12, 15 };
	public int kind;
	static SpriteSheet sprites = null;
	public static final int CELL_SIZE;
	private boolean dropping;
	private boolean hidden;
	private boolean flipPending;
	private boolean hit;
	public int speed;
	private int health;
	private int hitBox[];
	private int halfHeight;

	public static Bouncer create(int kind, int x, int y)
	{
		return new Bouncer(kind, x, y);
	}

	public static void loadSprites(int kind)
	{
		if (sprites == null)
		{
			BaseCanvas.closePackage();
			BaseCanvas.openPackage("/1");

			int resIdx = 0;
			switch (kind)
			{
			case 1:
				resIdx = 1;
				break;
			case 2:
				resIdx = 2;
				break;
			default:
				break;
			}

			byte[] data = BaseCanvas.readEntry(resIdx);
			BaseCanvas.closePackage();

			sprites = new SpriteSheet();
			sprites.load(data, 0);
			sprites.configure(0, 0, -1, 0);

			sprites.loadPalette(0, BaseCanvas.readEntry(3));
			sprites.loadPalette(1, BaseCanvas.readEntry(4));
			sprites.loadPalette(2, BaseCanvas.readEntry(5));
		}
	}

	private Bouncer(int kind, int x, int y)
	{
		super(x, y);

		loadSprites(kind);
		if (sprites != null)
		{
			setSheet(sprites);
			sprites.setPalette(0);
		}

		this.kind = kind;
		setHidden(false);
		setDropping(false);
		speed = CELL_SIZE;
		flipPending = false;
		hit = false;
		// Seeded with a value other than 0 so setState(0) does not return early and the move
		// animation starts.
		state = 4;
		setState(0);
		health = hitLevels[this.kind];
		hitBox = TextRenderer.newRect();
		// Half the frame height serves as the horizontal margin at both edges.
		halfHeight = sprites.getHeight(0) / 2;
	}

	public void draw(Graphics g)
	{
		if (hidden)
			return;
		updateFrame();
		super.draw(g);
	}

	public void update()
	{
		if (dropping)
		{
			boolean atEnd = reachedEnd();
			if (atEnd)
			{
				setHidden(true);
				return;
			}
		}
		else if (hit)
		{
			boolean atEnd = reachedEnd();
			if (atEnd)
			{
				hit = false;
				playMoveAnimation();
			}
		}
		else if (flipPending)
		{
			boolean atEnd = reachedEnd();
			if (atEnd)
			{
				flipPending = false;
				playMoveAnimation();
			}
		}
		else
		{
			int left, right;
			switch (kind)
			{
			case 2:
			case 1:
			case 0:
				switch (state)
				{
				case 0:
					// Moves speed pixels per update, which is 6 because CELL_SIZE is Math.max(480,
					// 800) / 120 = 6, then clamps and reverses at the right edge.
					x += speed;
					right = Game.maxX - halfHeight;
					if (x >= right)
					{
						x = right;
						setState(1);
					}
					break;
				case 1:
					x -= speed;
					left = Game.originX + halfHeight;
					if (x <= left)
					{
						x = left;
						setState(0);
					}
					break;
				}
				break;
			}
		}
		super.updateAnimation();
	}

	public void setState(int s)
	{
		if (state == s)
			return;
		super.setState(s);
		playMoveAnimation();
	}

	/** Moving right (state 0) plays animation 1, moving left (state 1) animation 0. */
	private void playMoveAnimation()
	{
		if (state == 1)
			setAnimation(0, -1);
		else if (state == 0)
			setAnimation(1, -1);
	}

	public boolean isDropping()
	{
		return dropping;
	}

	public void setDropping(boolean d)
	{
		dropping = d;
		if (dropping)
		{
			speed = 0;

			switch (state)
			{
			case 0:
				setAnimation(5, 1);
				break;
			case 1:
				setAnimation(4, 1);
				break;
			}
		}
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean h)
	{
		hidden = h;
	}

	public void onHit()
	{
		hit = true;
		health--;
		if (health <= 0)
		{
			setDropping(true);
			// The sheet is static, so this palette change applies to every Bouncer sharing it.
			sprites.setPalette(0);
		}
		else if (health <= hitLevels[kind] / 3)
			sprites.setPalette(2);
		else if (health <= (hitLevels[kind] * 2) / 3)
			sprites.setPalette(1);
		if (!dropping)
		{
			switch (state)
			{
			case 0:
				setAnimation(7, 1);
				break;
			case 1:
				setAnimation(6, 1);
				break;
			}
		}
	}

	public void onFlip()
	{
		if (state == 1)
			setAnimation(2, 1);
		else if (state == 0)
			setAnimation(3, 1);
		// Movement stops in update until this flip animation reaches its end.
		flipPending = true;
	}

	public boolean collidesWith(int region[], int threshold)
	{
		fillBounds(hitBox);
		return TextRenderer.rectsOverlap(hitBox, region, threshold);
	}

	static
	{
		CELL_SIZE = 1
				* Math.max(Math.max(480, 800) / 120, 1);
	}
}
