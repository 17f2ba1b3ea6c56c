/*
 * Recycles sprites through a bounded static pool so they can be reused instead of reallocated.
 * initPool fills the pool, obtain pops and resets an instance or builds a new one, and onRemove
 * pushes it back while the pool is below capacity. Every instance shares one sprite sheet, which
 * loadSheet reads once from entry 6 of package /1. Each frame, update moves the sprite by speed in
 * the direction chosen by state, and draw either animates the frame for kind or, for kind 21,
 * renders label as text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PooledSprite extends Layer {
    static SpriteSheet sharedSheet = null;
    public int kind;
    public int textIndex;
    public String label;
    public boolean isHidden = false;
    public int speed = scaleFactor;
    static private Vector pool;
    static private int poolCapacity;
    /**
     * Evaluates to max(480 / 240, 1) = 2, so sprites move 2 pixels per update by default.
     */
    static public final int scaleFactor = 1 * Math.max(Math.min(480, 800) / 240, 1);
    static public final int[] frameSequence = {
        0,
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8,
        9,
        10,
        11,
        12,
        13,
        14,
        15,
        16,
        17,
        18,
        19,
        20,
    };

    public static void initPool(int n) {
        pool = new Vector(n);
        poolCapacity = n;
        for (int i = 0; i < n; i++) {
            pool.addElement(new PooledSprite(0, 0, 0));
        }
    }

    public static void releasePool() {
        if (pool != null) {
            pool.removeAllElements();
            pool = null;
        }
    }

    /**
     * Takes the last element so removal needs no shifting; the animation is not set here, because
     * draw re-selects it from kind on every frame.
     */
    public static PooledSprite obtain(int kind, int x, int y) {
        if (pool != null) {
            int size = pool.size();
            if (size > 0) {
                PooledSprite item = (PooledSprite)pool.elementAt(size - 1);
                pool.removeElementAt(size - 1);
                item.resetState();
                if (sharedSheet != null) {
                    item.setSheet(sharedSheet);
                }
                item.x = x;
                item.y = y;
                item.kind = kind;
                return item;
            }
        }
        return new PooledSprite(kind, x, y);
    }

    /**
     * Drops the sprite when the pool is missing or full, so the pool never holds more than
     * poolCapacity entries.
     */
    public void onRemove() {
        if (pool != null && pool.size() < poolCapacity) {
            pool.addElement(this);
        }
    }

    private PooledSprite(int kind, int x, int y) {
        super(x, y);
        loadSheet();
        if (sharedSheet != null) {
            setSheet(sharedSheet);
        }
        this.kind = kind;
        // State 3 is the default and adds speed to y on each update, moving the sprite down the
        // screen.
        this.state = 3;
        this.speed = scaleFactor;
        if (this.kind != 21) {
            setAnimation(frameSequence[this.kind], -1);
        }
    }

    public void resetState() {
        super.resetState();
        this.kind = 0;
        this.state = 3;
        this.speed = scaleFactor;
    }

    public static void loadSheet() {
        // Closes any open package first so the read works on a fresh open of /1; the resulting
        // sheet is cached for all later instances.
        if (sharedSheet == null) {
            byte[] sheetData;
            BaseCanvas.closePackage();
            BaseCanvas.openPackage("/1");
            sheetData = BaseCanvas.readEntry(6);
            BaseCanvas.closePackage();
            sharedSheet = new SpriteSheet();
            sharedSheet.load(sheetData, 0);
            sharedSheet.configure(0, 0, 0xFFFFFFFF, 0);
        }
    }

    public void draw(Graphics g) {
        g.setClip(0, 0, 480, 800);
        if (this.kind != 21) {
            int maskedFrame = frameSequence[this.kind];
            if (getAnimation() != maskedFrame) {
                setAnimation(maskedFrame, -1);
            }
            super.updateAnimation();
            updateFrame();
            super.draw(g);
        } else {
            TextRenderer.setCurrentFont(this.textIndex);
            TextRenderer.drawText(this.label, g, 480, this.x, this.y, 0);
        }
    }

    public void update() {
        // States 0 and 1 move right and left, 2 and 3 up and down; any other state leaves the
        // sprite still.
        switch (this.state) {
            case 0:
                this.x += this.speed;
                break;
            case 1:
                this.x -= this.speed;
                break;
            case 2:
                this.y -= this.speed;
                break;
            case 3:
                this.y += this.speed;
                break;
            default:
                break;
        }
    }

    /**
     * Text sprites report a 1-by-1 box at their position, since they have no sheet frame to
     * measure.
     */
    public void fillBounds(int[] bounds) {
        if (this.kind != 21) {
            super.fillBounds(bounds);
        } else {
            bounds[0] = this.x;
            bounds[1] = this.y;
            bounds[2] = this.x + 1;
            bounds[3] = this.y + 1;
        }
    }
}
