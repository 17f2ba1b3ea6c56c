/*
 * Runs one round of a falling-item game. Items, Bouncer enemies and shots each live in their own
 * GameObjectPool, and one update call advances all of them by one frame. In that frame each object
 * is moved, checked against the player or the play area, and marked, then marked objects are
 * swept, then the stage method for the current level decides what to drop and when the stage ends.
 * The round ends on a 120 second wall-clock deadline or when health runs out, which leads to reset.
 * The caller must run loadStep 0, 1 and 2 in that order before paint or update, because step 2
 * builds the player from the sheet loaded in step 1.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game
{
    /**
     * Static, so the score is kept across Game instances and is never cleared by reset; update
     * raises it back to 0 whenever it goes negative.
     */
    public static int score = 0;
    boolean gameOver = false;

    /**
     * Play-area rectangle shared by all instances; the constructor recomputes originY, height,
     * maxX and maxY from the HUD sheet sizes.
     */
    static int originX = 0;
    static int originY = 0;
    static int width = 480;
    static int height = 800;
    static int maxX = originX + width;
    static int maxY = originY + height;
    private int level = 0;
    /**
     * While true, update does nothing beyond music and frame delay, and paint overlays the stage
     * message; reset sets it back to true.
     */
    boolean ready = true;
    /**
     * Whole seconds left, recomputed from deadline on every active frame and read by the HUD and
     * by resume.
     */
    int remainingTime = 0;
    /**
     * Static count raised by kind 9 items and lowered on each death; the HUD shows lives - 1,
     * and drawStartMessage picks its second line when it is 1 or 2.
     */
    static int lives = 0;
    /**
     * Deadline in epoch seconds; -1 means the clock has not started, so the next active frame
     * starts a fresh 120 seconds.
     */
    private int deadline = -1;
    private boolean started = false;
    private boolean suspended = false;
    private GameObjectPool obstacles = null;
    private GameObjectPool projectiles = null;
    private GameObjectPool items = null;
    private Mascot player = null;
    private Image background = null;
    private long frameTick = 0;
    /**
     * Fixed seed, so every new Game drops the same sequence of item types.
     */
    private Random random = new Random(0);
    private int shotType = 0;
    private int ammo = 0;
    /**
     * Capped at 12; drawScore draws HUD frame 13 - health, so a full 12 gives frame 1.
     */
    private int health = 12;
    private long timestamp = 0;
    private int hitCount = 0;
    private int pendingCount = 0;
    private int unusedCounter = 0;
    private int resetFlag = 0;
    /**
     * paint shows player frame 1 when blinkTimer % 5 > 2, e.g. 4 gives frame 1 and 2 gives frame
     * 0; reset's -1 always gives frame 0.
     */
    private int blinkTimer = 0;
    /**
     * All three arrays hold {left, top, right, bottom} and are refilled each frame instead of
     * being reallocated; bounds is the play area.
     */
    private int[] bounds;
    private int[] itemRect;
    private int[] shotRect;
    /**
     * The sound played as music; levels 2, 5 and 8 use 3, all others 0.
     */
    private int musicTrack;
    /**
     * Frames left before fireShot may fire again; counted down only on active frames.
     */
    int cooldown = 0;
    public static boolean enabled = false;
    /**
     * Loaded once by the first constructor and nulled by dispose, so the next constructor loads it
     * again.
     */
    static SpriteSheet hudSheet = null;
    static int hudHeight = 0;
    static int hudOffset = 0;

    static int labelWidth = 0;
    static int ammoLabelWidth = 0;
    static int countWidth = 0;

    /**
     * Indexed by item kind 0 to 20; kinds 0 to 8 give +10, and kinds 9 and up give 0.
     */
    private static final int[] pointsPrimary = {10, 10, 10, 10, 10, 10, 10, 10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Kinds 0, 1, 6, 7 and 8 cost 10 points and kinds 2 to 5 give 10, so levels using this row
     * punish different items.
     */
    private static final int[] pointsSecondary = {-10, -10, 10, 10, 10, 10, -10, -10, -10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Score change per level (row) and item kind (column).
     */
    private static final int[][] scoreTable = { pointsPrimary, pointsSecondary, pointsPrimary, pointsPrimary, pointsSecondary,
            pointsPrimary, pointsPrimary, pointsSecondary, pointsPrimary };

    /**
     * Returns the table's own row array, and rows are shared between levels, so writing into it
     * changes scoring for every level using that row; index must be 0 to 8.
     */
    public static int[] getScoreRow(int index)
    {
        return scoreTable[index];
    }

    /**
     * Millisecond time of the last drop in spawnTimed; starting at 0 lets the first drop happen at
     * once.
     */
    long lastDropTime;
    /**
     * Absolute score at which spawnTimed ends the stage; 0 means it has not been fixed yet.
     */
    private int scoreTarget;

    /**
     * Pool sizes are 50 items, 10 enemies and 10 shots; PooledSprite.initPool(50) matches the item
     * pool.
     */
    Game(int level)
    {
        items = new GameObjectPool(50);
        obstacles = new GameObjectPool(10);
        projectiles = new GameObjectPool(10);
        PooledSprite.initPool(50);
        // The HUD sheet is built only if none is loaded, i.e. on first construction or after
        // dispose.
        if (Game.hudSheet == null)
        {
            BaseCanvas.closePackage();
            BaseCanvas.openPackage("/1");
            byte[] data = BaseCanvas.readEntry(12);
            BaseCanvas.closePackage();
            Game.hudSheet = new SpriteSheet();
            Game.hudSheet.load(data, 0);
            Game.hudSheet.configure(0, 0, -1, 0);
            PooledSprite.loadSheet();
            Game.hudHeight = PooledSprite.sharedSheet.getHeight(10);
            Game.hudOffset = hudSheet.getHeight(0);
            Game.labelWidth = Game.hudSheet.getWidth(9);
        }
        originY = hudOffset;
        // The play height is the screen minus both HUD bars, rounded down to a multiple of
        // laneWidth. For example hudHeight 60, hudOffset 80 and laneWidth 100 give 660, less 60,
        // which is 600.
        height = 800 - hudHeight - hudOffset;
        height -= height % Mascot.laneWidth;
        maxX = originX + width;
        maxY = originY + height;
        gameOver = false;
        this.ready = true;
        this.level = level;
        switch (this.level)
        {
            case 2:
            case 5:
            case 8:
                musicTrack = 3;
                break;
            default:
                musicTrack = 0;
        }
        BaseCanvas.setFrameDelay(15);
        started = false;
        // Play-area rectangle used by update to drop items and shots that leave the screen.
        bounds = new int[] { 0, originY, 480, maxY };
        itemRect = new int[4];
        shotRect = new int[4];
        scoreTarget = 0;
        specialLeft = 0;
    }

    /**
     * Staged loading: 0 loads the background for the level group of three, 1 loads the shared
     * sprite sheets, 2 creates the player; any other step does nothing.
     */
    public void loadStep(int step)
    {
        switch (step)
        {
            case 0:
                switch (this.level)
                {
                    case 0:
                    case 1:
                    case 2:
                        background = TextRenderer.loadImage("/2", 2);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        background = TextRenderer.loadImage("/2", 3);
                        break;
                    case 6:
                    case 7:
                    case 8:
                        background = TextRenderer.loadImage("/2", 4);
                        break;
                    default:
                }
                break;
            case 1:
                PooledSprite.loadSheet();
                Mascot.loadSharedSheet();
                Sprite.loadSharedSheet();
                break;
            case 2:
                // level / 3 is 0 for levels 0 to 2, 1 for 3 to 5 and 2 for 6 to 8, and it is used
                // as the enemy type.
                spawnPlayer(0 + level / 3);
                break;
            default:
        }
    }

    /**
     * Centers the player horizontally with its frame-0 height ending at maxY. It adds one enemy at
     * the top HUD edge moving at laneWidth, and allows one kind 9 item to be dropped.
     */
    private void spawnPlayer(int startState)
    {
        int playerY = Mascot.sharedSheet.getHeight(0);
        this.player = new Mascot(originX + width / 2, maxY - playerY / 2);
        spawnEnemy(0, startState, 0, Game.hudOffset, Mascot.laneWidth);
        specialLeft = 1;
    }

    public Image getBackground()
    {
        return this.background;
    }

    /**
     * Draw order sets layering: background, items, enemies, shots, player, HUD, and the start
     * message on top; the player must exist.
     */
    public void paint(Graphics g)
    {
        int len;
        g.drawImage(this.background, 0, 0, 0);
        len = this.items.size();
        for (int i = 0; i < len; i++)
        {
            PooledSprite r = (PooledSprite) this.items.get(i);
            r.draw(g);
        }
        len = obstacles.size();
        for (int i = 0; i < len; i++)
        {
            Bouncer o = (Bouncer) obstacles.get(i);
            o.draw(g);
        }
        len = this.projectiles.size();
        for (int i = 0; i < len; i++)
        {
            Sprite shot = (Sprite) this.projectiles.get(i);
            shot.draw(g);
        }
        if (this.blinkTimer % 5 > 2 && this.blinkTimer >= 0)
        {
            Mascot.sharedSheet.setPalette(1);
        }
        else
        {
            Mascot.sharedSheet.setPalette(0);
        }
        this.player.draw(g);
        drawScore(g);
        if (this.ready)
            this.drawStartMessage(g);
    }

    /**
     * Draws the stage text and the blinking prompt shown before play starts.
     */
    private void drawStartMessage(Graphics g)
    {
        // Chooses the second message line from the lives count; any count other than 1 or 2
        // keeps -1.
        int textKey = -1;
        switch (lives)
        {
            case 1:
                textKey = 46;
                break;
            case 2:
                textKey = 45;
                break;
            default:
        }
        // Stage text is indexed 19 + level, so levels 0 to 8 use keys 19 to 27.
        String msg = TextRenderer.getText(19 + level) + "\n" + TextRenderer.getText(textKey);
        TextRenderer.drawText(msg, g, width * 2 / 3, originX + width / 2, originY + height / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        msg = TextRenderer.getText(17);
        MainCanvas.drawBlinkingText(msg, g, 480, originX + width / 2, originY + height * 3 / 4,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Advances the game by one frame: keeps the music playing, runs the countdown,
     * moves and checks all objects and runs the stage specific spawning. When health or
     * time run out the player either restarts the round or is sent to sleep.
     */
    public void update()
    {
        // While paused or after the stage ended, nothing runs, not even the music check.
        if (gameOver || suspended)
            return;
        try
        {
            // Music is restarted whenever it stopped; any Throwable from sound is only printed so
            // the frame still runs.
            if (MainCanvas.soundActive && !Sound.isPlaying(0))
            {
                Sound.play(0, this.musicTrack, 0, 100, 1);
            }
        }
        catch (Throwable t)
        {
            System.out.println("Error Playing sound " + t);
        }
        if (ready)
        {
            BaseCanvas.setFrameDelay(15);
            return;
        }
        else
        {
            // The deadline is set only once per round. For example, starting at second 1000 gives
            // 1120, and at second 1030 remainingTime is 90.
            if (deadline < 0)
            {
                deadline = ((int) (System.currentTimeMillis() / 1000) + 120);
            }
            remainingTime = deadline - (int) (System.currentTimeMillis() / 1000);
            BaseCanvas.setFrameDelay(30);
        }
        // The player is updated even after time or health runs out, so the death and sleep states
        // below can progress.
        this.player.update();
        if (health > 0 && remainingTime > 0)
        {
            // Update objects.
            for (int i = 0; i < items.size(); ++i)
            {
                PooledSprite item = (PooledSprite) items.get(i);
                item.update();
                item.fillBounds(itemRect);
                // Kind 21 is the floating score label created below, so it is excluded from
                // pickup.
                if (player.collidesWith(itemRect, 2) && item.kind != 21)
                {
                    String message = "";
                    switch (item.kind)
                    {
                        case 0:
                        case 1:
                        case 2:
                        case 6:
                        case 7:
                        case 8:
                            hitCount++;
                            // Example: on level 1, kind 0 uses the secondary row, so score drops
                            // by 10 and the label reads -10.
                            score += scoreTable[level][item.kind];
                            message = (scoreTable[level][item.kind] > 0 ? "+" :
                                    "-") + 10;
                            player.adjust(true, true);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            // Extra health from kinds 3 to 5, never above 12.
                            health++;
                            // gets health if the item is added
                            if (health > 12)
                            {
                                health = 12;
                            }
                            hitCount++;
                            score += scoreTable[level][item.kind];
                            message = (scoreTable[level][item.kind] > 0 ? "+" :
                                    "-") + 10;
                            player.adjust(true, true);
                            break;
                        case 9:
                            ++lives;
                            player.adjust(true, true);
                            break;
                        case 10:
                            ammo += 3;
                            player.adjust(true, true);
                            player.setArmed(true);
                            break;
                        case 11:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                            // Kinds 11 and 13 to 20 cost health; kind 12 matches no case and is
                            // only removed.
                            --health;
                            player.adjust(true, false);
                            break;
                    }
                    // Every item the player touches is removed, whether or not its kind matched a
                    // case.
                    items.markForRemoval(item);
                    // The reference comparison works here because message is either the literal ""
                    // or a newly concatenated string.
                    if (message != "")
                    {
                        // The label is a kind 21 item placed at the player, so it moves and is
                        // removed through the same item loop.
                        PooledSprite s = PooledSprite
                                .obtain(21, player.x, player.y);
                        s.setState(2);
                        s.label = message;
                        s.textIndex = 1;
                        items.add(s);
                    }
                    continue;
                }
                // itemRect holds this item's bounds from fillBounds here; items wholly outside
                // the play area are removed.
                if (intersects(bounds, itemRect) == false)
                {
                    items.markForRemoval(item);
                    continue;
                }
                // A label is removed once it is more than a quarter of the play height above the
                // player, e.g. 180 pixels when height is 720.
                if (item.kind == 21 && player.y - item.y > height / 4)
                {
                    items.markForRemoval(item);
                }
            }
            // Marked entries are swept after the loop, so indices stay stable while it runs.
            items.removeMarked();
            for (int i = 0; i < projectiles.size(); ++i)
            {
                Sprite shot = (Sprite) projectiles.get(i);
                shot.step();
                shot.fillBounds(shotRect);
                // Both rectangles are shrunk by 1 first, so a shot just touching the edge already
                // counts as gone.
                if (intersectsInset(bounds, shotRect, 1) == false)
                {
                    projectiles.markForRemoval(shot);
                    continue;
                }
            }
            projectiles.removeMarked();
            for (int i = 0; i < obstacles.size(); ++i)
            {
                Bouncer o = (Bouncer) obstacles.get(i);
                o.update();
                if (o.isDropping() == false)
                {
                    // Only enemies that are not dropping can be hit; each consumes at most one
                    // shot, and the sweep right after stops the next enemy from hitting the same
                    // shot.
                    for (int j = 0; j < this.projectiles.size(); ++j)
                    {
                        Sprite shot = (Sprite) this.projectiles.get(j);
                        shot.fillBounds(shotRect);
                        if (o.collidesWith(shotRect, 1) && o.isDropping() == false)
                        {
                            o.onHit();
                            projectiles.markForRemoval(shot);
                            break;
                        }
                    }
                    projectiles.removeMarked();
                }
                // Hidden enemies are removed; on stages 2, 5 and 8 an empty enemy pool ends the
                // stage.
                if (o.isHidden())
                {
                    obstacles.markForRemoval(o);
                }
            }
            obstacles.removeMarked();
            // Frame counter wraps at 15000.
            frameTick = ++frameTick % 15000L;
            if (blinkTimer > 0)
            {
                blinkTimer--;
            }
            if (cooldown > 0)
            {
                --cooldown;
            }
            // The clamp runs after all pickups. For example, score 5 minus 10 becomes 0, not -5.
            if (score < 0)
            {
                score = 0;
            }
            switch (level)
            {
                case 0:
                    updateStage0();
                    break;
                case 1:
                    updateStage1();
                    break;
                case 2:
                    updateStage2();
                    break;
                case 3:
                    updateStage3();
                    break;
                case 4:
                    updateStage4();
                    break;
                case 5:
                    updateStage5();
                    break;
                case 6:
                    updateStage6();
                    break;
                case 7:
                    updateStage7();
                    break;
                case 8:
                    updateStage8();
                    break;
                default:
                    break;
            }
        }
        else
        {
            // Out of time or health: a dead player costs one life and restarts the round,
            // otherwise the player is sent to sleep once.
            if (this.player.isDead())
            {
                BaseCanvas.setFrameDelay(15);
                --lives;
                reset();
            }
            else if (player.isAsleep() == false)
            {
                player.setAsleep(true);
            }
        }
    }

    /**
     * Passes a movement command on to the player.
     */
    public void movePlayer(int dx)
    {
        player.move(dx);
    }

    /**
     * Checks whether two rectangles given as {left, top, right, bottom} overlap. Both
     * axes must overlap.
     */
    private static boolean intersects(int[] b1, int[] b2)
    {
        // Per axis the test holds when b1's start lies inside b2 or b1 spans b2's start. For
        // example, x ranges 0 to 480 and 470 to 500 overlap through the second test.
        return (((b1[0] >= b2[0] && b1[0] <= b2[2]) || (b1[2] >= b2[0] && b1[0] <= b2[0])) && (((b1[1] >= b2[1]
                && b1[1] <= b2[3]) || (b1[3] >= b2[1] && b1[1] <= b2[1]))));
    }

    /**
     * Tests whether two rectangles intersect after shrinking both by the given inset on
     * every side.
     */
    private static boolean intersectsInset(int[] b1, int[] b2, int inset)
    {
        // With an inset of 1, a shot at x 479 to 490 against bounds 0 to 480 becomes 480 to 489
        // against 1 to 479, which no longer overlap, so the shot is dropped.
        return intersects(new int[] { b1[0] + inset, b1[1] + inset, b1[2] - inset, b1[3] - inset },
                new int[] { b2[0] + inset, b2[1] + inset, b2[2] - inset, b2[3] - inset });
    }

    /**
     * Launches a new bullet from the player position if the weapon is not on cooldown and
     * decrements the remaining ammo.
     */
    private void fireShot()
    {
        // A rejected shot keeps its ammo, since the decrement comes after this check.
        if (cooldown > 0)
        {
            return;
        }
        // 20 frames between shots.
        cooldown = 20;
        Sprite shot = Sprite.create(shotType, player.getX(), player.getY());
        shot.setState(2);
        projectiles.add(shot);
        player.setFiring(true);
        // shoot calls this only with ammo above 0, so ammo reaches 0 at the lowest and disarms the
        // player there.
        --ammo;
        if (ammo == 0)
        {
            player.setArmed(false);
        }
    }

    /**
     * Draws the HUD: score, timer and health at the top, lives and ammo at the
     * bottom.
     */
    public void drawScore(Graphics g)
    {
        // No HUD is drawn once dispose has nulled the sheet.
        if (Game.hudSheet == null)
            return;
        // These widths are re-read every frame, replacing the labelWidth set in the constructor
        // with PooledSprite's frame 9 width.
        Game.labelWidth = PooledSprite.sharedSheet.getWidth(9);
        Game.ammoLabelWidth = PooledSprite.sharedSheet.getWidth(10);
        Game.countWidth = Game.hudSheet.getHeight(13);
        Game.hudSheet.drawFrame(g, 0, 240, Game.hudOffset / 2, 0);
        TextRenderer.drawText("" + Game.score, g, 480, 96, Game.hudOffset / 2, Graphics.HCENTER
                | Graphics.VCENTER);
        // Shows the full 120 seconds before the clock starts.
        int cnt = ready ? 120 : remainingTime;
        TextRenderer.drawText(TextRenderer.formatTime(cnt), g, 480, 240, Game.hudOffset / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        // Health picks the frame: 12 gives frame 1, 0 gives frame 13.
        Game.hudSheet.drawFrame(g, 13 - health, 320, (Game.hudOffset - Game.countWidth) * 3 / 8, 0);
        if (!gameOver)
        {
            TextRenderer.drawText(TextRenderer.getText(18), g, 480, 4,
                    798,
                    Graphics.LEFT | Graphics.BOTTOM);
        }
        // Read after the prompt is drawn, and used to center the two bottom counters vertically in
        // the bar.
        int baseY = TextRenderer.getCurrentAdvance();
        PooledSprite.sharedSheet.drawFrame(g, 9, 240, 800 - Game.hudHeight
                / 2, 0);
        // Shown one below the stored count.
        TextRenderer.drawText("" + (lives - 1), g, 480, (480 + labelWidth) / 2,
                800 - (Game.hudHeight + baseY) / 2, 0);
        PooledSprite.sharedSheet.drawFrame(g, 10, 480 - 2 * ammoLabelWidth, 800
                - Game.hudHeight / 2, 0);
        TextRenderer.drawText("" + this.ammo, g, 480, 480 - ammoLabelWidth, 800
                - (Game.hudHeight + baseY) / 2, 0);
    }

    /**
     * Adds an enemy of the given type at x 160, lowered by three quarters of its hit box
     * height. A positive speed replaces the enemy's default speed.
     */
    public void spawnEnemy(int unused, int type, int state, int groundOffset, int speed)
    {
        int y = groundOffset;
        final int x = 160;
        Bouncer enemy = Bouncer.create(type, x, y);
        enemy.setState(state);
        // Zero or negative speed keeps the enemy's default; spawnPlayer passes laneWidth.
        if (speed > 0)
            enemy.speed = speed;
        int frameBounds[] = new int[4];
        enemy.fillBounds(frameBounds);
        // Example: a hit-box value of 40 lowers the enemy by 30.
        enemy.y += 3 * frameBounds[3] / 4;
        obstacles.add(enemy);
    }

    // respawning the player after dying
    public void reset()
    {
        // Score is not reset; the pools are cleared before spawnPlayer adds the new enemy, so only
        // that enemy remains.
        obstacles.clear();
        projectiles.clear();
        items.clear();
        spawnPlayer(0 + level / 3);
        health = 12;
        ready = true;
        // -1 makes the next active frame start a new 120 seconds, while ready holds play until
        // then.
        deadline = -1;
        hitCount = 0;
        resetFlag = 0;
        ammo = 0;
        player.setArmed(false);
        shotType = 0;
        // -1 forces player frame 0 in paint.
        blinkTimer = -1;
        BaseCanvas.consumeKey();
    }

    /**
     * Releases the sprite sheets, pools and buffers held by the game.
     */
    public void dispose()
    {
        // Afterwards player and pools are null, so this Game must not be painted or updated again;
        // a new Game reloads the HUD sheet.
        Game.hudSheet = null;
        Mascot.sharedSheet.release();
        Mascot.sharedSheet = null;
        player = null;
        PooledSprite.sharedSheet.release();
        PooledSprite.sharedSheet = null;
        PooledSprite.releasePool();
        items = null;
        Bouncer.sprites.release();
        Bouncer.sprites = null;
        obstacles = null;
        Sprite.sharedSheet.release();
        Sprite.sharedSheet = null;
        projectiles = null;
        background = null;
        bounds = null;
        itemRect = null;
        shotRect = null;
    }

    /**
     * How many kind 9 items spawnTimed may still drop; spawnPlayer sets it to 1.
     */
    private int specialLeft;
    /**
     * Same per-stage values as the thresholds the updateStage methods pass to spawnTimed.
     */
    public static final int[] levelGoals = { 150, 150, 0, 300, 300, 0,
            400, 400, 0 };

    /**
     * Ends the stage once the score has risen by the given threshold. Otherwise, at most
     * once a second, the first enemy drops a random item while it is not dropping.
     */
    public void spawnTimed(int threshold, boolean withAmmo)
    {
        // The target is fixed on the first call relative to the carried-over score. For example,
        // score 40 with threshold 150 ends the stage at 190; a threshold of 0 never ends it here.
        if (scoreTarget == 0)
        {
            scoreTarget = score + threshold;
        }
        if (score >= scoreTarget && threshold > 0)
        {
            gameOver = true;
        }
        // Nothing drops after the stage ended, with no enemies, or while the first enemy is
        // dropping.
        if (gameOver || obstacles.size() <= 0 || ((Bouncer) obstacles.first()).isDropping())
        {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Math.abs lets a clock moved backwards still allow a drop once the times differ by a
        // second.
        if (Math.abs(currentTime - lastDropTime) >= 1000L)
        {
            int type = 0;
            boolean randomItem = true;
            // nextInt may be negative, but its remainder is 0 for about a quarter of values, so
            // ammo (kind 10) comes about one drop in four on stages that pass true.
            if (withAmmo && random.nextInt() % 4 == 0)
            {
                type = 10;
                randomItem = false;
            }
            if (randomItem)
            {
                // Half of the drops are kinds 0 to 8, or 0 to 9 while specialLeft is positive; the
                // rest are harmful kinds 11 to 20.
                if (random.nextInt() % 2 == 0)
                {
                    type = 0
                            + Math.abs(random.nextInt()) % (specialLeft > 0 ? 10 : 9);
                    if (type == 9)
                        --specialLeft;
                }
                else
                {
                    type = 11
                            + Math.abs(random.nextInt()) % (10);
                }
            }
            // The item starts at the first enemy's position, and that enemy is flipped each time
            // it drops one.
            Bouncer obs = (Bouncer) obstacles.first();
            addItem(type, obs.x, obs.y);
            obs.onFlip();
            lastDropTime = currentTime;
        }
    }

    public void updateStage0()
    {
        spawnTimed(150, false);
    }

    public void updateStage1()
    {
        spawnTimed(150, false);
    }

    /**
     * Ends the stage when no enemy is left, otherwise keeps spawning items including
     * ammo pickups.
     */
    public void updateStage2()
    {
        // Stages 2, 5 and 8 end only when every enemy has been removed.
        if (obstacles.size() == 0)
            gameOver = true;
        else
        {
            spawnTimed(0, true);
        }
    }

    public void updateStage3()
    {
        spawnTimed(300, false);
    }

    public void updateStage4()
    {
        spawnTimed(300, false);
    }

    public void updateStage5()
    {
        updateStage2();
    }

    public void updateStage6()
    {
        spawnTimed(400, false);
    }

    public void updateStage7()
    {
        spawnTimed(400, false);
    }

    public void updateStage8()
    {
        updateStage2();
    }

    /**
     * Suspends game updates.
     */
    public void pause()
    {
        this.suspended = true;
    }

    /**
     * Resumes game updates, moving the deadline so the remaining time is kept.
     */
    public void resume()
    {
        // Only a started clock is moved. For example, 90 seconds left at the last update and
        // resuming at second 2000 gives a deadline of 2090.
        if (deadline >= 0)
        {
            deadline = (remainingTime + (int) (System.currentTimeMillis() / 1000));
        }
        this.suspended = false;
    }

    /**
     * Adds a new pooled sprite of the given kind at the specified coordinates, with a
     * small random offset added to its speed.
     */
    public void addItem(int kind, int x, int y)
    {
        PooledSprite item = PooledSprite.obtain(kind, x, y);
        // Adds TextRenderer.nextRandom(2) to the pooled item's speed.
        item.speed += TextRenderer.nextRandom(2);
        items.add(item);
    }

    /**
     * With ammo a shot is fired, subject to cooldown; without ammo the player refuses.
     */
    public void shoot()
    {
        if (ammo > 0)
            fireShot();
        else
            player.refuseShot();
    }
}
