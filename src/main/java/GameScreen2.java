/*
 * Runs one timed catch-and-shoot stage: the player moves along the bottom of a playfield, enemies
 * at the top drop pickups, and the player collects them for score, lives, ammo or penalties, or
 * fires missiles upward at the enemies. Setup takes three steps. The constructor sizes the
 * playfield and loads the shared digit sheet, then onAction 0, 1 and 2 load the background, load
 * the sprite sheets and spawn the player, in that order because spawning reads the player sheet.
 * Each update moves pickups, shots and enemies, applies collisions, then calls the per-mode stage
 * rule that drops pickups and decides when the stage ends. Score and bonusCount are static, so
 * they outlast a single instance.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen2 {
    public static int score = 0;
    boolean gameOver = false;

    /**
     * Playfield rectangle in screen pixels; the constructor moves originY below the top HUD strip
     * and recomputes height, right and bottom.
     */
    static int originX = 0;
    static int originY = 0;
    static int width = 176;
    static int height = 205;
    static int right = originX + width;
    static int bottom = originY + height;

    /**
     * Stage number 0 to 8; mode / 3 picks the level group (background and enemy level), and mode
     * itself picks the score row and stage rule.
     */
    private int mode = 0;
    boolean introShowing = true;
    /**
     * Seconds left in the stage, recomputed each frame from deadline and shown by the HUD.
     */
    int timeLeft = 0;

    static int bonusCount = 0;
    /**
     * Wall-clock second at which the stage ends; -1 means the clock has not started, so update
     * sets it at the first frame after the intro and reset clears it again.
     */
    private int deadline = -1;
    private boolean finished = false;
    private boolean paused = false;

    private SpriteList enemies = null;
    private SpriteList shots = null;
    private SpriteList pickups = null;
    private Player player = null;

    private Image background = null;
    private long frameCounter = 0;
    private Random random = new Random(0);

    private int shotType = 0;
    private int ammo = 0;
    /**
     * Lives start at 12; update caps gains at 12 and ends the round when they reach 0.
     */
    private int lives = 12;
    private long lastTick = 0;
    private int hitCount = 0;
    private int spareCounter = 0;
    private int pendingBonus = 0;
    private int comboCount = 0;
    /**
     * Counts down once per frame while positive; paint uses it to alternate player frames, and the
     * -1 set by reset keeps frame 0.
     */
    private int flashTimer = 0;

    /**
     * Scratch rectangles as {left, top, right, bottom}; playerRect spans the full screen width
     * from originY to bottom, and the other two are refilled from sprite bounds before each test.
     */
    private int[] playerRect;
    private int[] pickupRect;
    private int[] shotRect;
    /**
     * Sound slot passed to SoundManager.play for the looping track: 3 in modes 2, 5 and 8,
     * otherwise 0.
     */
    private int fireSlot;
    /**
     * Frames left before fireShot will fire again.
     */
    int cooldown = 0;
    public static boolean muted = false;

    static SpriteSheet numberSheet = null;
    static int digitHeight = 0;
    static int sheetWidth = 0;
    static int labelWidth = 0;
    static int iconWidth = 0;
    static int timerWidth = 0;

    /**
     * Score change per pickup kind 0 to 8: set A gives +10 for every kind, set B gives -10 for
     * kinds 0, 1, 6, 7 and 8 and +10 for 2 to 5; entries past 8 are zero.
     */
    private static final int[] deltaSetA = { 10, 10, 10, 10, 10, 10, 10, 10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private static final int[] deltaSetB = { -10, -10, 10, 10, 10, 10, -10, -10, -10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0 };
    /**
     * One row per mode; modes 1, 4 and 7 use set B. For example, in mode 4 catching kind 7 gives
     * scoreTable[4][7] = -10 and the label "-10".
     */
    private static final int[][] scoreTable = { deltaSetA, deltaSetB, deltaSetA, deltaSetA, deltaSetB, deltaSetA,
            deltaSetA, deltaSetB, deltaSetA };

    /**
     * Builds empty lists and sizes the playfield; the digit sheet is static, so it is read from
     * the resource only while numberSheet is null, on first use or after dispose.
     */
    GameScreen2(int mode) {
        pickups = new SpriteList(50);
        enemies = new SpriteList(10);
        shots = new SpriteList(10);
        Pickup.setPoolSize(50);

        if (numberSheet == null) {
            BaseCanvas.beginLoad();
            BaseCanvas.selectResource("/1");
            byte[] data = BaseCanvas.readResource(12);
            BaseCanvas.beginLoad();
            numberSheet = new SpriteSheet();
            numberSheet.load(data, 0);
            numberSheet.addSequence(0, 0, -1, 0);
            Pickup.loadSheet();
            digitHeight = Pickup.pickupSheet.getFrameWidth(10);
            sheetWidth = numberSheet.getFrameWidth(0);
            labelWidth = numberSheet.getFrameHeight(9);

        }

        // The playfield starts under the top HUD strip, whose height is sheetWidth.
        originY = sheetWidth;
        // Height left after the top strip and the bottom strip of digitHeight, rounded down to a
        // multiple of cellSize; for example 150 with a cell size of 16 becomes 150 - 6 = 144.
        this.height = 205 - digitHeight - sheetWidth;
        height -= height % Player.cellSize;

        right = originX + width;
        bottom = originY + height;
        gameOver = false;
        introShowing = true;
        this.mode = mode;
        switch (this.mode) {

            case 2:
            case 5:
            case 8:
                fireSlot = 3;
                break;
            default:
                fireSlot = 0;
                break;
        }
        BaseCanvas.setFrameDelay(15);
        finished = false;
        // Rectangle that pickups and shots are tested against to decide whether they are still on
        // screen.
        playerRect = new int[] { 0, originY, 176, bottom };
        pickupRect = new int[4];
        shotRect = new int[4];

        // Zero means spawnRandomEnemy has not yet fixed the target score.
        targetScore = 0;
        remainingSpawns = 0;

    }

    /**
     * Loading step chosen by the caller: 0 picks the background image for the level group mode /
     * 3, 1 loads the shared sprite sheets, and 2 creates the player and the first enemy.
     */
    public void onAction(int action) {
        switch (action) {

            case 0:
                switch (mode) {
                    case 0:
                    case 1:
                    case 2:
                        background = GameUtils.loadImage("/2", 2);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        background = GameUtils.loadImage("/2", 3);
                        break;
                    case 6:
                    case 7:
                    case 8:
                        background = GameUtils.loadImage("/2", 4);
                        break;
                }
                break;
            case 1:
                Pickup.loadSheet();
                Player.loadSheet();
                Missile.loadSheet();
                break;
            case 2:
                spawnPlayer(mode / 3);

                break;
        }
    }

    /**
     * Centres the player horizontally with its bottom edge on the playfield bottom and puts one
     * enemy at the top with Player.cellSize hit points; remainingSpawns = 1 allows at most one
     * kind-9 drop afterwards.
     */
    private void spawnPlayer(int level) {
        int playerSize = Player.playerSheet.getFrameWidth(0);
        player = new Player(originX + width / 2, bottom - playerSize / 2);

        spawnEnemy(0, level, 0, sheetWidth, Player.cellSize);
        remainingSpawns = 1;

    }

    public Image getBackground() {
        return background;
    }

    /**
     * Draw order is background, pickups, enemies, shots, player and HUD, with the intro text on
     * top.
     */
    public void paint(Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        int i, num = pickups.size();
        for (i = 0; i < num; i++) {
            Pickup p = (Pickup) pickups.get(i);
            p.paint(g);
        }

        num = enemies.size();
        for (i = 0; i < num; i++) {
            AnimatedSprite spr = (AnimatedSprite) enemies.get(i);
            spr.paint(g);
        }

        num = shots.size();
        for (i = 0; i < num; i++) {
            Missile s = (Missile) shots.get(i);
            s.paint(g);
        }

        // While flashTimer counts down, values with flashTimer % 5 above 2 (such as 4 or 3) show
        // frame 1; all other values, including negative timers, show frame 0.
        if (flashTimer % 5 > 2 && flashTimer >= 0) {
            Player.playerSheet.setFrame(1);
        } else {
            Player.playerSheet.setFrame(0);
        }
        player.paint(g);
        drawHud(g);

        if (introShowing) {
            drawIntro(g);
        }

    }

    /**
     * Shows the stage title (string 19 + mode) above a line chosen by bonusCount (45 for two, 46
     * for one), and a prompt (string 16) lower down.
     */
    private void drawIntro(Graphics g) {

        int msg = -1;

        switch (bonusCount) {
            case 2:
                msg = 45;
                break;
            case 1:
                msg = 46;
                break;
            default:
                msg = -1;

        }
        GameUtils.drawText(GameUtils.getString(19 + mode) + "\n" + GameUtils.getString(msg), g, width * 2 / 3,
                originX + width / 2,
                originY + height / 2, Graphics.VCENTER | Graphics.HCENTER);
        GameScreen.drawCenteredText(GameUtils.getString(16), g, 176, originX + width / 2, originY + height * 3 / 4,
                Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * One frame of play: nothing happens while the game is over or paused, and during the intro
     * only the music is kept running.
     */
    public void update() {
        if (gameOver || paused) {

        } else {
            try {
                // Restarts the looping track whenever it has stopped; any sound error is printed
                // and ignored so the frame still runs.
                if (GameScreen.soundLoaded && !SoundManager.isPlaying(0)) {
                    SoundManager.play(0, fireSlot, 0, 100, 1);
                }
            } catch (Throwable e) {
                System.out.println("Error Playing sound " + e);
            }

            if (introShowing) {
                BaseCanvas.setFrameDelay(15);
                return;
            }

            // The two-minute clock starts at the first frame after the intro, so intro time is not
            // counted.
            if (deadline < 0) {
                deadline = ((int) (System.currentTimeMillis() / 1000)) + 2 * 60;
            }
            timeLeft = deadline - ((int) (System.currentTimeMillis() / 1000));
            BaseCanvas.setFrameDelay(30);
            player.update();

            // The round is live while both lives and time remain; otherwise the end branch below
            // runs.
            if (lives > 0 && timeLeft > 0) {
                int i;
                for (i = 0; i < pickups.size(); i++) {
                    Pickup pickup = (Pickup) pickups.get(i);
                    pickup.update();
                    pickup.getBounds(pickupRect);

                    // Kind 21 is a floating score label, so it is never collected.
                    if (player.collidesWith(pickupRect, 2) && pickup.kind != 21) {
                        String deltaStr = "";
                        // Kinds 0 to 8 change the score by the mode's table entry, and 3 to 5 also
                        // add a life up to 12. Kind 9 adds a bonus, kind 10 adds three ammo, the
                        // penalty kinds cost a life, and kind 12 or any other kind simply
                        // disappears.
                        switch (pickup.kind) {
                            case 0:
                            case 1:
                            case 2:
                            case 6:
                            case 7:
                            case 8:
                                hitCount++;
                                score += (scoreTable[mode][pickup.kind]);
                                // Only the sign of the delta is used, so the label is always "+10"
                                // or "-10".
                                deltaStr = (scoreTable[mode][pickup.kind] > 0 ? "+" : "-") + 10;
                                player.setFlags(true, true);
                                break;
                            case 3:
                            case 4:
                            case 5:
                                lives++;
                                if (lives > 12) {
                                    lives = 12;
                                }
                                hitCount++;
                                score += (scoreTable[mode][pickup.kind]);
                                deltaStr = (scoreTable[mode][pickup.kind] > 0 ? "+" : "-") + 10;
                                player.setFlags(true, true);
                                break;
	        // extra chance
                            case 9:
		
                                bonusCount++;
                                player.setFlags(true, true);

                                break;
		    // weapon power
                            case 10:

                                ammo += 3;
                                player.setFlags(true, true);
                                // The shield stays on until fireShot spends the last ammo.
                                player.setShielded(true);
                                break;
		    // penalties
                            case 11:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                                lives--;
                                player.setFlags(true, false);
                                break;
                            default:
                                break;
                        }

                        // A collected pickup that changed the score is replaced by a kind-21 label
                        // at the player's position; deltaStr stays empty for kinds 9, 10 and the
                        // penalties.
                        pickups.remove(pickup);
                        if (deltaStr != "") {
                            pickup = Pickup.create(21, player.x, player.y);
                            pickup.setStyle(2);
                            pickup.label = deltaStr;
                            pickup.lifetime = 1;
                            pickups.add(pickup);
                        }
                    } else if (!intersects(playerRect, pickupRect)) {
                        pickups.remove(pickup);
                    } else if (pickup.kind == 21 && (player.y - pickup.y > height / 4)) {
                        pickups.remove(pickup);
                    }
                }
                pickups.compact();

                for (i = 0; i < shots.size(); i++) {
                    Missile shot = (Missile) shots.get(i);
                    shot.update();
                    shot.getBounds(shotRect);

                    // A shot is kept while its bounds, shrunk by one pixel, still overlap the
                    // shrunk playfield.
                    if (intersectsInset(playerRect, shotRect, 1)) {
                    } else {
                        shots.remove(shot);
                    }

                }
                shots.compact();

                for (i = 0; i < enemies.size(); i++) {
                    AnimatedSprite spr = (AnimatedSprite) enemies.get(i);

                    spr.update();
                    if (!spr.isDone()) {
                        // Each live enemy takes at most one shot per frame: the first overlapping
                        // shot calls onHit, is removed, and the search stops.
                        for (int j = 0; j < shots.size(); j++) {
                            Missile shot = (Missile) shots.get(j);
                            shot.getBounds(shotRect);

                            if (spr.overlaps(shotRect, 1) && !spr.isDone()) {
                                spr.onHit();

                                shots.remove(shot);
                                break;
                            }
                        }
                        shots.compact();
                    }
                    if (spr.isRemovable()) {
                        enemies.remove(spr);

                    }
                }
                enemies.compact();

                // Wraps the frame count at 15000 so it stays bounded.
                frameCounter++;
                frameCounter = frameCounter % 15000;

                if (flashTimer > 0) {
                    flashTimer--;
                }

                if (cooldown > 0) {
                    cooldown--;
                }

                // Penalty pickups can push the score below zero, so it is clamped after all
                // collisions for the frame.
                if (score < 0) {
                    score = 0;
                }

                // Stage rule for this mode, which drops pickups and may set gameOver.
                switch (mode) {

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
                }
            } else { // End Condition
                // Out of lives or time: once the player is dying, one bonus is spent and the stage
                // restarts with the intro; until then the player is set moving.
                if (player.isDying()) {
                    BaseCanvas.setFrameDelay(15);
                    bonusCount--;
                    reset();
                } else {
                    if (!player.isReady()) {
                        player.setMoving(true);
                    }
                }
            }
        }
    }

    public void movePlayer(int direction) {
        player.move(direction);
    }

    /**
     * Inclusive overlap test of two {left, top, right, bottom} rectangles: on each axis, either
     * a's start lies inside b, or a starts before b and reaches b's start.
     */
    private static boolean intersects(int[] a, int[] b) {
        boolean hit = false;

        if (((a[0] >= b[0] && a[0] <= b[2]) || (a[2] >= b[0] && a[0] <= b[0]))
                && ((a[1] >= b[1] && a[1] <= b[3]) || (a[3] >= b[1] && a[1] <= b[1]))) {
            hit = true;
        }
        return hit;
    }

    /**
     * Shrinks both rectangles by inset on every side before testing, so contact within inset
     * pixels of an edge does not count.
     */
    private static boolean intersectsInset(int[] a, int[] b, int inset) {
        return intersects(new int[] { a[0] + inset, a[1] + inset, a[2] - inset, a[3] - inset },
                new int[] { b[0] + inset, b[1] + inset, b[2] - inset, b[3] - inset });
    }

    /**
     * Launches one upward missile from the player's muzzle unless the 20-frame cooldown is still
     * running.
     */
    private void fireShot() {
        if (cooldown > 0) {
            return;
        }
        cooldown = 20;
        Missile shot = Missile.create(shotType, player.getMuzzleX(), player.getMuzzleY());
        shot.setDirection(2);
        shots.add(shot);
        player.setFiring(true);

        // Spending the last ammo turns off the shield gained from kind 10.
        ammo--;
        if (ammo == 0) {
            player.setShielded(false);
        }
    }

    /**
     * The top strip shows the score, the time (fixed at two minutes during the intro) and a lives
     * frame; the bottom strip shows the bonus count, the ammo and a prompt string.
     */
    public void drawHud(Graphics g) {
        if (numberSheet == null) {
            return;
        }

        labelWidth = Pickup.pickupSheet.getFrameHeight(9);
        iconWidth = Pickup.pickupSheet.getFrameHeight(10);
        timerWidth = numberSheet.getFrameWidth(13);

        numberSheet.drawFrame(g, 0, 88, sheetWidth / 2, 0);

        GameUtils.drawText("" + score, g, 176, 35, sheetWidth / 2, Graphics.VCENTER | Graphics.HCENTER);
        int time = timeLeft;
        if (introShowing) {
            time = 2 * 60; // display 2 minutes at beginning
        }

        GameUtils.drawText(GameUtils.formatTime(time), g, 176, 88, sheetWidth / 2, Graphics.VCENTER | Graphics.HCENTER);

        // The lives frame counts up as lives fall: 12 lives draw frame 1, and 1 life draws frame
        // 12.
        numberSheet.drawFrame(g, 13 - lives, 117, (sheetWidth - timerWidth) * 3 / 8, 0);

        if (!gameOver) {
            GameUtils.drawText(GameUtils.getString(18), g, 176, 4, 203, Graphics.BOTTOM | Graphics.LEFT);
        }
        int textHeight = GameUtils.lineHeight();

        Pickup.pickupSheet.drawFrame(g, 9, 88, 205 - digitHeight / 2, 0);
        // The displayed bonus count is one less than bonusCount.
        GameUtils.drawText("" + (bonusCount - 1), g, 176, (176 + labelWidth) / 2, 205 - (digitHeight + textHeight) / 2,
                0);

        Pickup.pickupSheet.drawFrame(g, 10, 176 - 2 * iconWidth, 205 - digitHeight / 2, 0);

        GameUtils.drawText("" + ammo, g, 176, 176 - iconWidth, 205 - (digitHeight + textHeight) / 2, 0);
    }

    /**
     * Creates an enemy sprite at x 58 and the given y, overrides its hit points only when health
     * is positive, then moves it down by three quarters of its fourth bounds value.
     */
    public void spawnEnemy(int type, int level, int variant, int y, int health) {
        AnimatedSprite spr = AnimatedSprite.create(level, 58, y);
        spr.setVariant(variant);

        if (health > 0) {
            spr.hitPoints = health;
        }

        int[] bounds = new int[4];
        spr.getBounds(bounds);
        spr.y += 3 * bounds[3] / 4;
        enemies.add(spr);
    }

    /**
     * Restarts the stage after a lost round: clears all lists, respawns, and restores 12 lives, no
     * ammo and no shield. It also stops the clock so it restarts after the intro; score and
     * bonusCount are kept.
     */
    public void reset() {
        enemies.clear();
        shots.clear();
        pickups.clear();
        spawnPlayer(mode / 3);
        lives = 12;
        introShowing = true;
        deadline = -1;
        hitCount = 0;
        comboCount = 0;
        ammo = 0;
        player.setShielded(false);
        shotType = 0;
        flashTimer = -1;
        BaseCanvas.clearKeys();
    }

    /**
     * Releases the shared static sprite sheets and drops all references; setting numberSheet to
     * null makes the next constructor reload the digit sheet.
     */
    public void dispose() {
        numberSheet = null;
        Player.playerSheet.release();
        Player.playerSheet = null;
        player = null;
        Pickup.pickupSheet.release();
        Pickup.pickupSheet = null;
        Pickup.clearCache();
        pickups = null;
        AnimatedSprite.enemySheet.release();
        AnimatedSprite.enemySheet = null;
        enemies = null;
        Missile.missileSheet.release();
        Missile.missileSheet = null;
        shots = null;
        background = null;
        playerRect = null;
        pickupRect = null;
        shotRect = null;

    }

    /**
     * Time in milliseconds of the last pickup drop, used to keep drops at least one second apart.
     */
    long lastSpawnTime;

    private int targetScore;
    private int remainingSpawns;

    /**
     * Stage rule shared by most modes: the first call fixes targetScore = score + delta, and once
     * score reaches it with a positive delta the stage is over. For example, score 40 and delta
     * 150 give a target of 190, while a delta of 0 never ends the stage this way.
     */
    public void spawnRandomEnemy(int delta, boolean shield) {
        if (targetScore == 0) {
            targetScore = score + delta;
        }

        if (score >= targetScore && delta > 0) {

            gameOver = true;
        }

        if (!gameOver) {
            // Drops come only from the newest enemy and only while it is not done; Math.abs keeps
            // the one-second spacing working if the clock steps back.
            if (enemies.size() > 0 && !((AnimatedSprite) enemies.last()).isDone()) {
                long time = System.currentTimeMillis();
                if (Math.abs(time - lastSpawnTime) < 1000) {
                    return;
                }

                int type = 0;
                boolean pick = true;
                // With shield set, about a quarter of drops are kind-10 ammo. The rest split
                // evenly between good kinds 0 to 9 (0 to 8 once the single kind-9 allowance is
                // spent) and penalty kinds 11 to 20.
                if (shield && (random.nextInt()) % 4 == 0) {
                    type = 10;
                    pick = false;
                }
                if (pick) {
                    if ((random.nextInt()) % 2 == 0) {
                        type += Math.abs(random.nextInt()) % ((remainingSpawns > 0) ? 10 : 9);
                    } else {
                        type = 11 + Math.abs(random.nextInt()) % 10;

                    }

                    if (type == 9) {
                        remainingSpawns--;
                    }
                }

                AnimatedSprite spr = (AnimatedSprite) enemies.last();

                // The drop appears at the enemy's position, and then the enemy is activated.
                addPickup(type, spr.x, spr.y);
                spr.activate();
                lastSpawnTime = time;
            }
        }
    }

    public void updateStage0() {
        spawnRandomEnemy(150, false);
    }

    public void updateStage1() {

        spawnRandomEnemy(2 * 75, false);
    }

    /**
     * Modes 2, 5 and 8 have no score target and end when every enemy is gone; they are the only
     * ones that pass shield and so can drop ammo.
     */
    public void updateStage2() {
        if (enemies.size() == 0) {
            gameOver = true;
        } else {
            spawnRandomEnemy(0, true);
        }
    }

    public void updateStage3() {
        spawnRandomEnemy(2 * 150, false);
    }

    public void updateStage4() {

        spawnRandomEnemy(2 * 150, false);
    }

    public void updateStage5() {

        updateStage2();
    }

    public void updateStage6() {

        spawnRandomEnemy(2 * 200, false);
    }

    public void updateStage7() {

        spawnRandomEnemy(2 * 200, false);

    }

    public void updateStage8() {
        updateStage2();
    }

    public void pause() {
        paused = true;
    }

    /**
     * Rebuilds the deadline from the seconds left at pause, so paused time is not counted: 50
     * seconds left on resume at second 1000 gives a deadline of 1050.
     */
    public void resume() {
        if (deadline >= 0) {
            deadline = timeLeft + ((int) (System.currentTimeMillis() / 1000));
        }
        paused = false;
    }

    /**
     * Values equal the score deltas that updateStage0 to updateStage8 pass to spawnRandomEnemy; 0
     * marks the modes that end when the enemies run out.
     */
    public static final int[] stageDurations = { 75 * 2, 75 * 2, 0, 150 * 2, 150 * 2, 0, 200 * 2, 200 * 2, 0 };

    public void addPickup(int type, int x, int y) {

        Pickup pickup = Pickup.create(type, x, y);
        // Adds GameUtils.randomInt(2) to the falling speed so drops do not all move alike.
        pickup.velocityY += GameUtils.randomInt(2);
        pickups.add(pickup);
    }

    /**
     * Fire input shoots while ammo remains and otherwise calls player.stop().
     */
    public void handleFire() {
        if (ammo > 0) {
            fireShot();
        } else {
            player.stop();
        }

    }

    /**
     * Returns the mode's scoreTable row itself, not a copy.
     */
    public static int[] getScoreRow(int mode) {
        return scoreTable[mode];
    }
}
