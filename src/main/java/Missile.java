/*
 * A projectile sprite that moves a fixed step per update in one of four directions and draws from
 * a single lazily loaded sheet shared by all missiles.
 */
import javax.microedition.lcdui.Graphics;

public class Missile extends Sprite {

	public int kind;

	static SpriteSheet missileSheet = null;

	/**
	 * Step size in pixels: min(176, 205) / 30 = 5 with integer division.
	 */
	public static final int speed = 1 * (Math.min(176, 205) / 30);

	public static Missile create(int kind, int x, int y) {
		return new Missile(kind, x, y);
	}

	/**
	 * Reads the sheet only when none is loaded, so every missile after the first reuses it.
	 */
	public static void loadSheet() {
		if (missileSheet == null) {

			BaseCanvas.beginLoad();
			BaseCanvas.selectResource("/1");
			byte[] spr = BaseCanvas.readResource(10);

			BaseCanvas.beginLoad();

			missileSheet = new SpriteSheet();

			missileSheet.load(spr, 0);
			missileSheet.addSequence(0, 0, -1, 0);
		}
	}

	private Missile(int kind, int x, int y) {
		super(x, y);
		loadSheet();
		this.kind = kind;
		this.x = x;
		this.y = y;

		if (missileSheet != null) {
			setSheet(missileSheet);
			setSequence(0, -1);
		}

	}

	/**
	 * Clips to the whole screen, advances the animation and keeps the sprite in bounds before
	 * drawing.
	 */
	public void paint(Graphics g) {
		g.setClip(0, 0, 176, 205);
		super.advance();
		keepInBounds();
		super.paint(g);
	}

	public void update() {
		// Direction 0 moves right, 1 left, 2 up and 3 down; any other value leaves the missile
		// still.
		switch (direction) {
			case 0:
				x += speed;
				break;
			case 1:
				x -= speed;
				break;
			case 2:
				y -= speed;
				break;
			case 3:
				y += speed;
				break;
		}
	}
}
