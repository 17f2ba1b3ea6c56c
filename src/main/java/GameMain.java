/*
 * Runs a 240x400 game with both keys and touch on one canvas, driven by an integer screen state.
 * On each frame onResize calls tickState to read input for the current state and then paintScreen
 * to draw it; both switch on screenState. setState is the only place screenState changes. It first
 * lets exitState release what the old state loaded, then resets stepCounter to 0, which each paint
 * case treats as the cue for its one-time setup. Menus, softkeys, backgrounds and help pages share
 * redraw flags in DrawUtil and are redrawn only when marked dirty. Level progress and a five-entry
 * score table share one byte array saved as a record; the language choice goes in a separate
 * one-byte record.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMain extends GameScreen {

    /**
     * Set to true by startGameThread just before the game thread starts.
     */
    public static boolean running;

    public static Display display;

    /**
     * Raw device code of the most recent key press, stored before mapKeyCode converts it; -99
     * until the first press.
     */
    public static int lastKey = -99;

    public static boolean firstRun = true;

    public static boolean ready = true;

    public static boolean dirty = false;

    public static int pendingAction = -1;

    static int inputTimer = 0;

    /**
     * Picks both the input handler in tickState and the painter in paintScreen. For example, 11
     * runs a level, 17 shows the pause menu over a level snapshot, 24 shows the loading bar and 8
     * makes tickState end the MIDlet.
     */
    public static int screenState = 0;

    public static int menuIndex = -1;

    /**
     * The state that was active before the latest setState call; returnToPreviousState goes back
     * to it.
     */
    public static int previousState = 0;

    /**
     * In state 0 this works as a sub-step counter: 0 shows the logo, then 1. setState resets it to
     * 0.
     */
    public static int menuSelection = 0;

    /**
     * Per-state frame marker. setState sets it to 0 and returnToPreviousState or a redraw request
     * sets it to 512; paint cases run their setup on either value and then increment it, to 1 or
     * 513. State 11 also uses -99 (level just built) and 513 (level running), and pauseGame treats
     * anything above 512 in state 11 as live play.
     */
    public static int stepCounter = 0;

    public static int languageIndex = 0;

    /**
     * Start time of the level-complete banner in state 11; zero or below means the timer has not
     * started.
     */
    public static long timerStart = -1L;

    /**
     * Which step runLoadStep performs next: 0 loads fonts, 1 loads the language, and higher values
     * do nothing.
     */
    private static int loadStep = 0;

    public static Sprite titleSprite = null;

    public static GameLevel currentLevel = null;

    public static int levelIndex = 0;

    /**
     * Text id of the intro message for each level index 0 to 8; the ids repeat in groups of three.
     */
    private static int[] messageKeys = new int[]{32, 33, 34, 32, 33, 34, 32, 33, 34};

    public static Image titleImage = null;

    public static boolean titleShown = false;

    public static boolean titleDirty = true;

    public static long titleStartTime = 0L;

    public static Image menuBackground = null;

    /**
     * Y position of the pulsing prompt on the title screen; initEngine moves it to one line height
     * above the bottom edge.
     */
    public static int titleTextY = 300;

    public static Image logoImage = null;

    public static Image buttonImage = null;

    public static Image softkeyImage = null;

    public static String leftCommand = "";

    public static String rightCommand = "";

    public static String middleCommand = "";

    public static Image leftCommandIcon = null;

    public static Image rightCommandIcon = null;

    public static Image middleCommandIcon = null;

    /**
     * When true, softkeys are drawn as icons chosen by setSoftkeys instead of as text labels.
     */
    public static boolean softkeysEnabled = false;

    public static int softkeyY = 0;

    public static int softkeyRightX = 0;

    public static int softkeyMiddleX = 0;

    /**
     * Set by input in states 18 and 19 and consumed by the next paint, which moves to state 20.
     * paintScreen clears it at the end of every frame, so it lasts at most one frame.
     */
    public static boolean skipToNext = false;

    public static Image overlayImage = null;

    public static final String[] noYesLabels = new String[]{"NO", "YES"};

    /**
     * Text ids of the main menu. handleMainMenu acts on the item's position, not its id, so
     * changing the order changes what each entry does.
     */
    public static final int[] mainMenuIds = new int[]{8, 12, 11};

    /**
     * -464 is a placeholder id: paintMenu draws Localizer.getMenuLabel() in that slot instead of
     * looking up a text.
     */
    public static final int[] mainMenuIdsWithBack = new int[]{8, 12, -464, 11};

    /**
     * Five language entries. Position i becomes languageIndex i in handleLanguageMenu, so the
     * order must match the EN, DE, IT, FR, SP codes.
     */
    public static final int[] startMenuIds = new int[]{3, 4, 5, 6, 7};

    /**
     * Pause menu entries. Position 0 resumes the level and position 1 abandons it, as handled by
     * handleLevelSelect.
     */
    public static final int[] yesNoIds = new int[]{35, 11};

    /**
     * Positions 0 to 4 map to handleOptionsMenu: score table, help, language, sound, and the page
     * that shows the version.
     */
    public static final int[] helpMenuIds = new int[]{36, 9, 38, 10, 37};

    public static boolean modalOpen = false;

    public static final String[] yesNoLabels = new String[]{"YES", "NO"};

    /**
     * When set, the score table, language and sound screens return to state 13 instead of
     * continuing the start-up sequence; the flag is cleared when that return happens.
     */
    public static boolean newGameRequested = false;

    /**
     * State 4 shows both entries when the stored level byte is 8 or less. A fresh save stores 9,
     * so only the first entry, soundOffIds, is shown then.
     */
    public static final int[] soundMenuIds = new int[]{59, 60};

    public static final int[] soundOffIds = new int[]{59};

    public static Image measureImage = null;

    public static Image extraImage = null;

    public static Image menuBackgroundImage = null;

    public static Image infoImage = null;

    public static int menuX = 0;

    public static int menuY = 0;

    public static int menuImageWidth = 0;

    public static int menuImageHeight = 0;

    public static int paddingX = 10;

    public static int itemSpacing = 16;

    public static int textWidth = 180;

    public static int baseY = 200;

    /**
     * A static field read through a null cast is resolved at compile time, so no
     * NullPointerException occurs. The value is (240 - 180) / 2 = 30.
     */
    public static int textLeft = (240 - ((GameMain) null).textWidth) / 2;

    public static int topMargin = 100;

    public static int panelWidth = 220;

    public static int panelHeight = 200;

    /**
     * (240 - 220) / 2 = 10, which centres the 220-pixel panel horizontally.
     */
    public static int panelX = (240 - ((GameMain) null).panelWidth) / 2;

    /**
     * (400 - 200) / 2 = 100, which centres the panel vertically.
     */
    public static int panelY = (400 - ((GameMain) null).panelHeight) / 2;

    /**
     * 30 + 10 = 40, the text left edge moved in by ten pixels.
     */
    public static int contentX = ((GameMain) null).textLeft + 10;

    /**
     * 100 + 10 = 110.
     */
    public static int contentY = ((GameMain) null).topMargin + 10;

    /**
     * When true, backgrounds are drawn as black rows on every second line and menu rows as black
     * bars, instead of using menuBackgroundImage.
     */
    public static boolean highlightBackground = false;

    public static boolean helpTextReady = false;

    public static boolean helpTextDirty = false;

    public static String helpText = null;

    public static int helpTopLine = 0;

    public static int helpBottomLine = 0;

    /**
     * Character offset in pageText where each page starts. Its length is the page count, and entry
     * k doubles as the exclusive end of page k.
     */
    public static int[] pageStarts;

    public static String pageText;

    public static int pageWidth = 192;

    /**
     * Passed to DrawUtil.wrapText as its limit when wrapping help text.
     */
    public static int pageMaxChars = 1000;

    public static int pageFontSize = 7;

    public static int pageStart = 0;

    public static int pageEnd = 0;

    public static int pageIndex = 0;

    public static int loadingFrames = 0;

    public static int nextStateAfterLoad = 2;

    /**
     * Loading caption for each languageIndex from 0 to 4, shown by paintLoading and
     * paintLoadingBar.
     */
    public static final String[] languageNames = new String[]{"LOADING", "LOADING", "Caricamento", "Chargement", "Cargando"};

    /**
     * Shared pulse phase that drawAnimatedText moves between -4 and 2.
     */
    public static int pulseStep = 0;

    public static boolean pulseUp = true;

    static boolean assetsLoaded = false;

    private static boolean hintShown = false;

    public static boolean soundEnabled = false;

    static SpriteSheet spriteSheet = null;

    private static Animation animation = null;

    private static Vector menuItems = null;

    private static Image spriteBackground = null;

    public static String nameInput = "";

    static int scratchX = 0;

    static int scratchY = 0;

    static int editIndex = -1;

    /**
     * Nine multi-tap groups. Group k belongs to digit key k + 1, and the last entry of each group
     * is that digit itself.
     */
    static final String[][] multiTapLetters = new String[][]{{".", "!", "?", "@", "1"}, {"a", "b", "c", "2"}, {"d", "e", "f", "3"}, {"g", "h", "i", "4"}, {"j", "k", "l", "5"}, {"m", "n", "o", "6"}, {"p", "q", "r", "s", "7"}, {"t", "u", "v", "8"}, {"w", "x", "y", "z", "9"}};

    private static NameInputScreen nameScreen = null;

    private static Sprite menuSprite = null;

    private static MenuItem menuCursor = null;

    /**
     * First score-table slot beaten by the current score, found when state 20 starts; -1 when the
     * score beats none.
     */
    private static int highScoreSlot = -1;

    /**
     * Index of the saveData byte that writeLanguage and readLanguage touch. State 11 stores the
     * next level index there, and a fresh save sets it to 9.
     */
    public static int languageOffset = 0;

    public static int recordStart = 1;

    /**
     * Records start right after the single byte at languageOffset, so the first record begins at
     * index 1.
     */
    public static int recordBase = ((GameMain) null).recordStart;

    public static int nameLength = 10;

    public static int scoreLength = 4;

    public static int recordCount = 5;

    public static String saveFileName = "CandyBobData.rs";

    /**
     * 1 + 5 * (10 + 4) = 71 bytes: one state byte, then five 14-byte records. Record i starts at 1
     * + 14 * i.
     */
    public static byte[] saveData = new byte[((GameMain) null).recordStart + ((GameMain) null).recordCount * (((GameMain) null).nameLength + ((GameMain) null).scoreLength)];

    /**
     * Record that holds just the chosen languageIndex as its first byte.
     */
    public static String settingsFileName = "SnakeSettings.rs";

    static SpriteSheet bonusSprite = null;

    /**
     * Position within the current loading stage; updateStage increments it once per tick and
     * paintLoadingBar draws it against stepCount.
     */
    private static int stepIndex = -1;

    private static int stepCount = 1;

    private static int stage = 0;



    /**
     * Sets up engine settings before registering keys, because the key mapping depends on the
     * engine being configured. Every key code the class reads is registered with itself as the
     * target: digits 1 to 9 (49 to 57), '#' (35), '*' (42), the game-action codes 1, 2, 5, 6 and
     * 8, and the softkey codes -6 and -7.
     */
    public GameMain(Object owner, Object context) {
        super(owner, context);
        configureEngine();
        screenMode = 0;
        initKeys();
        mapKey(false, 49, 49);
        mapKey(false, 50, 50);
        mapKey(false, 51, 51);
        mapKey(false, 52, 52);
        mapKey(false, 53, 53);
        mapKey(false, 54, 54);
        mapKey(false, 55, 55);
        mapKey(false, 56, 56);
        mapKey(false, 57, 57);
        mapKey(false, 35, 35);
        mapKey(false, 42, 42);
        mapKey(false, 1, 1);
        mapKey(false, 6, 6);
        mapKey(false, 2, 2);
        mapKey(false, 5, 5);
        mapKey(false, 8, 8);
        mapKey(false, -7, -7);
        mapKey(false, -6, -6);
    }

    /**
     * The canvas itself is the thread's Runnable; running is set before start so the loop sees it
     * as true from its first check.
     */
    public void startGameThread() {
        running = true;
        new Thread(this).start();
    }

    /**
     * The raw code is kept in lastKey, but the inherited key state receives the mapped code from
     * mapKeyCode, so handlers test game-action values.
     */
    public void keyPressed(int keyCode) {
        lastKey = keyCode;
        super.keyPressed(mapKeyCode(keyCode));
    }

    public void keyReleased(int keyCode) {
        super.keyReleased(mapKeyCode(keyCode));
    }

    public void keyRepeated(int keyCode) {
        super.keyRepeated(mapKeyCode(keyCode));
    }

    /**
     * Marks a drag as held and not lifted in DrawUtil, and sets inputTimer to 3.
     */
    public void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        super.pointerDragged(x, y);
        DrawUtil.dragging = true;
        DrawUtil.pointerHeld = true;
        DrawUtil.pointerLifted = false;
        inputTimer = 3;
    }

    /**
     * Stores the position before the superclass call so the inherited pointer tests see the new
     * coordinates.
     */
    public void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        super.pointerPressed(x, y);
        DrawUtil.pointerHeld = true;
        DrawUtil.pointerLifted = false;
    }

    /**
     * Clears both the held and drag flags, so a release always ends a drag.
     */
    public void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        super.pointerReleased(x, y);
        DrawUtil.pointerLifted = true;
        DrawUtil.pointerHeld = false;
        DrawUtil.dragging = false;
    }

    /**
     * Discards pending keys and pointer state so the press that caused the change is not handled
     * again by the new state. Menu selection and index are reset as well.
     */
    public static final void setState(int state) {
        GameScreen.clearKeys();
        clearPointer();
        // exitState runs before screenState is overwritten, so its switch sees the state being
        // left; the argument itself is not consulted.
        exitState(state);
        stepCounter = 0;
        previousState = screenState;
        screenState = state;
        menuSelection = 0;
        menuIndex = -1;
    }

    public static final void setMenuSelection(int selection) {
        stepCounter = 0;
        menuSelection = selection;
    }

    /**
     * Goes back to the state recorded in previousState and forces a full redraw of menus, softkeys
     * and overlay.
     */
    public static final void returnToPreviousState() {
        // Leaving state 4 always returns to the main menu, state 3, whatever came before it.
        if (screenState == 4) {
            previousState = 3;
        }
        setState(previousState);
        // Overwrites the 0 that setState wrote. Paint cases that accept 512 still run their setup,
        // but states 5, 14 and 15 test only for 0, so they skip it.
        stepCounter = 512;
        DrawUtil.softkeysDirty = true;
        DrawUtil.overlayDirty = true;
    }

    /**
     * Runs both loading steps in one call and records that assets are ready, so onResize does not
     * load them again.
     */
    public static final void loadAssets() {
        runLoadStep(0);
        runLoadStep(1);
        assetsLoaded = true;
    }

    /**
     * The step that runs is chosen by the loadStep counter: the first call loads fonts 0 and 1,
     * the second loads the text for languageIndex, and later calls do nothing.
     */
    public static final void runLoadStep(int step) {

        switch (loadStep) {
            case 0:
                DrawUtil.loadFont(0);
                DrawUtil.loadFont(1);
                advanceLoadStep();
                return;
            case 1:
                DrawUtil.loadLanguage(languageIndex);
                advanceLoadStep();
                return;
            default:
                return;
        }
    }

    public static final void advanceLoadStep() {
        loadStep++;
    }

    /**
     * Resets the clip to the full canvas first so the black fill covers everything, whatever clip
     * the last painter left.
     */
    public void clearScreen(Graphics graphics) {
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
    }

    /**
     * Draws the current state. Most cases use the same pattern: one-time setup when stepCounter is
     * 0 or 512, then redraw the background, menu, overlay and softkeys, each of which draws only
     * when its dirty flag is set.
     */
    public void paintScreen(Graphics graphics) {

        switch (screenState) {
            case 1:
                if (titleDirty) {
                    this.clearScreen(graphics);
                }
                paintTitle(graphics);
                break;
            case 2:
                // Language menu setup: five language entries and a centre OK softkey.
                if (stepCounter == 0 || stepCounter == 512) {
                    ++stepCounter;
                    DrawUtil.setFont(0);
                    setMenu(startMenuIds);
                    setSoftkeys("", DrawUtil.getText(0), "", false);
                    this.clearScreen(graphics);
                }

                // All three layers are marked dirty on every frame, so this menu redraws fully
                // each time.
                DrawUtil.softkeysDirty = true;
                DrawUtil.backgroundDirty = true;
                DrawUtil.menuDirty = true;
                paintMenu(graphics);
                paintOverlay(graphics);
                paintSoftkeys(graphics);
                break;
            case 3:
                if (stepCounter == 0 || stepCounter == 512) {
                    ++stepCounter;
                    DrawUtil.loadFont(0);
                    int[] menuIds = mainMenuIds;
                    // Uses the four-entry list, with the Localizer slot at position 2, when the
                    // Localizer wants its entry at menu position 1.
                    if (Localizer.isActive() && Localizer.getMenuPosition() == 1) {
                        menuIds = mainMenuIdsWithBack;
                    }

                    setMenu(menuIds);
                    this.clearScreen(graphics);
                    paintBackground(graphics);
                    setSoftkeys("", DrawUtil.getText(0), "", false);
                    DrawUtil.setFont(0);
                    setFrameRate(15);
                    // Starts sound 0 only if it is not already playing, so coming back to the menu
                    // does not restart the track.
                    if (!SoundManager.isPlaying(0)) {
                        SoundManager.play(0, 4, 1, 100, 1);
                    }
                }

                if (Localizer.isActive()) {
                    DrawUtil.menuDirty = true;
                    DrawUtil.backgroundDirty = true;
                    DrawUtil.softkeysDirty = true;
                }

                paintOverlay(graphics);
                paintMenu(graphics);
                paintSoftkeys(graphics);
                break;
            case 4:
                if (stepCounter == 0 || stepCounter == 512) {
                    ++stepCounter;
                    // Two entries when a level byte of 8 or less is stored, otherwise one. With a
                    // fresh save holding 9, only the first entry appears.
                    if (readLanguage() <= 8) {
                        setMenu(soundMenuIds);
                    } else {
                        setMenu(soundOffIds);
                    }

                    this.clearScreen(graphics);
                    this.paintBackground(graphics);
                    setSoftkeys(DrawUtil.getText(0), "", DrawUtil.getText(1), false);
                    DrawUtil.setFont(0);
                    // Set after setMenu, which resets itemHeight to one font height, so this menu
                    // alone uses rows twice as tall.
                    DrawUtil.itemHeight = 2 * DrawUtil.getFontHeight(0);
                    setFrameRate(15);
                }

                paintOverlay(graphics);
                paintMenu(graphics);
                paintSoftkeys(graphics);
                break;
            case 5:
            case 14:
            case 15:
                // Shared by the help, version and score-table pages. Setup checks only for 0, so
                // it runs once per entry.
                if (stepCounter == 0) {
                    ++stepCounter;
                    if (screenState == 14) {
                        setSoftkeys("", DrawUtil.getText(0), "", false);
                    }

                    this.loadHelpText();
                    this.clearScreen(graphics);
                    if (menuBackgroundImage == null) {
                        menuBackgroundImage = DrawUtil.loadPackImage("/2", 0);
                    }
                }

                // The score table redraws its background, softkeys and text on every frame.
                if (screenState == 14) {
                    DrawUtil.backgroundDirty = true;
                    DrawUtil.softkeysDirty = true;
                    helpTextDirty = true;
                }

                this.paintBackground(graphics);
                this.paintHelp(graphics);
                this.paintOverlay(graphics);
                paintSoftkeys(graphics);
                break;
            case 9:
                if (stepCounter == 0 || stepCounter == 512) {
                    ++stepCounter;
                    // Sound prompt: the left and right softkeys show texts 13 and 14, and
                    // handleInput turns sound on or off from them.
                    soundEnabled = false;
                    this.clearScreen(graphics);
                    if (menuBackgroundImage == null) {
                        menuBackgroundImage = DrawUtil.loadPackImage("/2", 0);
                    }

                    DrawUtil.setFont(0);
                    DrawUtil.backgroundDirty = true;
                    DrawUtil.backgroundVisible = true;
                    setSoftkeys(DrawUtil.getText(13), "", DrawUtil.getText(14), false);
                }

                DrawUtil.softkeysDirty = true;
                DrawUtil.backgroundDirty = true;
                this.paintBackground(graphics);
                DrawUtil.drawText(DrawUtil.getText(10), graphics, 240, 120, 200, 1);
                paintSoftkeys(graphics);
                break;
            case 10:
                if (titleDirty) {
                    this.clearScreen(graphics);
                }

                this.paintLoading(graphics);
                break;
            case 11:
                // Level start sequence: -99, set by updateStage, releases font 0 and drops the
                // menu background; the next frame at 0 jumps to 512; the frame after that resets
                // the banner timer and falls through to play at 513. Resuming from the pause menu
                // sets stepCounter to 1, which skips this block entirely.
                if (stepCounter == 0 || stepCounter == 512 || stepCounter == -99) {
                    if (stepCounter == -99) {
                        DrawUtil.releaseFont(0);
                        stepCounter = 0;
                        menuBackgroundImage = null;
                        break;
                    }

                    DrawUtil.setFont(1);
                    timerStart = -1L;
                    if (stepCounter == 0) {
                        stepCounter = 512;
                        break;
                    }

                    ++stepCounter;
                }

                // Any value reaching this point is pinned at 513, which marks live play for
                // pauseGame and resumeGame.
                stepCounter = 513;
                if (GameLevel.lives > 0) {
                    currentLevel.paint(graphics);
                }

                // Once the level reports completion, the bonus banner is shown for six seconds,
                // timed from the first completed frame.
                if (currentLevel != null && currentLevel.completed) {
                    setFrameRate(15);
                    if (timerStart <= 0L) {
                        timerStart = System.currentTimeMillis();
                    }

                    long now = System.currentTimeMillis();
                    if (now - timerStart < 6000L) {
                        this.drawAnimatedText(DrawUtil.getText(52), graphics, DrawUtil.menuWidth, 120, 200, 3);
                        DrawUtil.drawText(DrawUtil.getText(53) + " " + currentLevel.bonusCount + " x 50", graphics, 240, 120, 200 + 2 * DrawUtil.getLineHeight(), 3);
                    } else {
                        // The bonus adds 50 points per bonus item, so 4 items add 200.
                        GameLevel.score += currentLevel.bonusCount * 50;
                        SoundManager.stopAll();
                        // Level index 8 is the last level and leads to state 18. Any other level
                        // advances the index, stores it in saveData byte 0, saves the record and
                        // shows the next intro.
                        if (levelIndex == 8) {
                            setState(18);
                        } else {
                            ++levelIndex;
                            this.writeLanguage(levelIndex);
                            saveRecord(saveFileName, saveData);
                            setState(16);
                        }

                        currentLevel.dispose();
                        bonusSprite = null;
                    }
                }

                // Running out of lives stops all sound, moves to state 19 and disposes of the
                // level.
                if (currentLevel != null && GameLevel.lives <= 0) {
                    SoundManager.stopAll();
                    setState(19);
                    currentLevel.dispose();
                    bonusSprite = null;
                }
                break;
            case 13:
                if (stepCounter == 0 || stepCounter == 512) {
                    ++stepCounter;
                    setMenu(helpMenuIds);
                    this.clearScreen(graphics);
                    this.paintBackground(graphics);
                    setSoftkeys(DrawUtil.getText(0), "", DrawUtil.getText(1), false);
                    DrawUtil.setFont(0);
                    setFrameRate(15);
                }

                this.paintOverlay(graphics);
                this.paintMenu(graphics);
                paintSoftkeys(graphics);
                break;
            // The level intro uses font 1 and the background flags; paintStageIntro loads
            // everything else on first use.
            case 16:
                if (stepCounter == 0 || stepCounter == 512) {
                    ++stepCounter;
                    DrawUtil.backgroundDirty = true;
                    DrawUtil.backgroundVisible = true;
                    DrawUtil.setFont(1);
                }

                this.paintStageIntro(graphics);
                break;
            case 17:
                if (stepCounter == 0 || stepCounter == 512) {
                    ++stepCounter;
                    DrawUtil.loadFont(0);
                    // The menu background was dropped when the level started, so setMenu takes a
                    // snapshot of the level for the pause menu.
                    setMenu(yesNoIds);
                    setSoftkeys("", DrawUtil.getText(0), "", false);
                    DrawUtil.setFont(0);
                    setFrameRate(15);
                    // Pauses the level on entry so that it does not update behind the menu.
                    currentLevel.pause();
                }

                this.paintOverlay(graphics);
                paintMenu(graphics);
                paintSoftkeys(graphics);
                break;
            case 18:
            case 19:
                if (stepCounter == 0 || stepCounter == 512) {
                    ++stepCounter;
                    if (menuBackgroundImage == null) {
                        menuBackgroundImage = DrawUtil.loadPackImage("/2", 0);
                    }

                    DrawUtil.backgroundDirty = true;
                    DrawUtil.backgroundVisible = true;
                    this.clearScreen(graphics);
                    setSoftkeys("", DrawUtil.getText(2), "", false);
                    DrawUtil.loadFont(0);
                    DrawUtil.setFont(0);
                    setFrameRate(15);

                    try {
                        // Sound 0 is started here only for state 19, and only when sound was
                        // enabled. Any failure is printed and ignored.
                        if (soundEnabled && !SoundManager.isPlaying(0)) {
                            if (screenState == 19) {
                                SoundManager.play(0, 2, 1, 100, 1);
                            }
                        }
                    } catch (Throwable error) {
                        System.out.println("Error Playing sound " + error);
                    }
                }

                // A skip request from handleInput paints the background once more and moves to
                // state 20 without drawing the message.
                if (skipToNext) {
                    DrawUtil.backgroundDirty = true;
                    DrawUtil.backgroundVisible = true;
                    this.clearScreen(graphics);
                    this.paintBackground(graphics);
                    setState(20);
                    break;
                }

                this.paintBackground(graphics);
                this.paintOverlay(graphics);
                // Text 42 is shown for state 18 and text 43 for state 19.
                int messageId = 42;
                if (screenState == 19) {
                    messageId = 43;
                }

                DrawUtil.drawText(DrawUtil.getText(messageId), graphics, 240, 120, 200, 3);
                paintSoftkeys(graphics);
                break;
            case 20:
                if (stepCounter == 0 || stepCounter == 512) {
                    ++stepCounter;
                    highScoreSlot = -1;

                    // Scans the table from the top and stops at the first slot whose score is
                    // lower. With table scores 500, 400, 300, 200, 100 and a score of 350, the
                    // slot is 2; a score of 100 or less finds no slot.
                    for (int slot = 0; slot < recordCount; ++slot) {
                        int recordScore = readRecordScore(slot);
                        if (GameLevel.score > recordScore) {
                            highScoreSlot = slot;
                            break;
                        }
                    }

                    // A qualifying score hands the display to a NameInputScreen and pauses this
                    // canvas through hideNotify.
                    if (highScoreSlot >= 0) {
                        nameScreen = new NameInputScreen(this, DrawUtil.getText(36));
                        display = Display.getDisplay(GameMIDlet.instance);
                        display.setCurrent(nameScreen);
                        this.hideNotify();
                    } else {
                        // No qualifying score: show text 47 with a single right softkey that leads
                        // on to the score table.
                        menuBackgroundImage = DrawUtil.loadPackImage("/2", 0);
                        DrawUtil.backgroundDirty = true;
                        DrawUtil.backgroundVisible = true;
                        this.clearScreen(graphics);
                        setSoftkeys("", "", DrawUtil.getText(2), false);
                        DrawUtil.setFont(0);
                        setFrameRate(15);
                        nameInput = "";
                    }
                }

                // While the name screen has the display, this state paints nothing more.
                if (highScoreSlot >= 0) {
                    break;
                }

                if (nameInput.length() > 0 && leftCommand.equals("") && highScoreSlot >= 0) {
                    setSoftkeys(DrawUtil.getText(1), "", DrawUtil.getText(2), false);
                    DrawUtil.backgroundDirty = true;
                } else if (nameInput.length() <= 0 && !leftCommand.equals("") && highScoreSlot >= 0) {
                    setSoftkeys("", "", DrawUtil.getText(2), false);
                    DrawUtil.backgroundDirty = true;
                }

                this.paintBackground(graphics);
                DrawUtil.setFont(0);
                if (highScoreSlot < 0) {
                    DrawUtil.drawText(DrawUtil.getText(47), graphics, 240, 120, 100, 3);
                } else {
                    DrawUtil.drawText(DrawUtil.getText(48), graphics, 240, 120, 100, 3);
                    DrawUtil.setFont(0);
                    DrawUtil.drawText(DrawUtil.getText(44), graphics, 240, 120, 200, 3);
                    DrawUtil.setFont(1);
                    graphics.drawRegion(menuBackgroundImage, 0, 200 + 2 * DrawUtil.getFontHeight(0) - DrawUtil.getFontHeight(1) / 2, 240, DrawUtil.getFontHeight(1), 0, 0, 200 + 2 * DrawUtil.getFontHeight(0) - DrawUtil.getFontHeight(1) / 2, 0);
                    String shownName = nameInput;
                    if (GameScreen.frameCounter % 5 > 2) {
                        shownName = nameInput + "/";
                    }

                    DrawUtil.drawText(shownName, graphics, 240, 120 - 5 * DrawUtil.getLineHeight() / 2, 200 + 2 * DrawUtil.getFontHeight(0), 6);
                }

                paintSoftkeys(graphics);
                break;
            case 21:
                if (stepCounter == 0 || stepCounter == 512) {
                    ++stepCounter;
                    // Softkeys depend on the Localizer page: OK and back on page 0, only back on
                    // other pages.
                    if (Localizer.getPage() == 0) {
                        setSoftkeys(DrawUtil.getText(0), "", DrawUtil.getText(1), false);
                    } else {
                        setSoftkeys("", "", DrawUtil.getText(1), false);
                    }

                    DrawUtil.softkeysDirty = true;
                    Localizer.open();
                }

                Localizer.paint(graphics);
                DrawUtil.softkeysDirty = true;
                paintSoftkeys(graphics);
                break;
            case 22:
                if (stepCounter == 0 || stepCounter == 512) {
                    ++stepCounter;
                    this.clearScreen(graphics);
                    if (menuBackgroundImage == null) {
                        menuBackgroundImage = DrawUtil.loadPackImage("/2", 0);
                    }

                    DrawUtil.setFont(0);
                    DrawUtil.backgroundDirty = true;
                    DrawUtil.backgroundVisible = true;
                    setSoftkeys(DrawUtil.getText(56), "", DrawUtil.getText(57), false);
                }

                paintBackground(graphics);
                DrawUtil.drawText(DrawUtil.getText(55), graphics, 240, 120, 200, 1);
                paintSoftkeys(graphics);
                break;
            case 23:
                if (stepCounter == 0 || stepCounter == 512) {
                    ++stepCounter;
                    // The screen before the intro uses pack image 1 as its background instead of
                    // image 0, and stops all sound.
                    menuBackgroundImage = DrawUtil.loadPackImage("/2", 1);
                    DrawUtil.backgroundDirty = true;
                    DrawUtil.backgroundVisible = true;
                    SoundManager.stopAll();
                }

                paintBackground(graphics);
                this.paintMenuSprite(graphics);
                break;
            case 24:
                if (stepCounter == 0 || stepCounter == 512) {
                    ++stepCounter;
                    if (menuBackgroundImage == null) {
                        menuBackgroundImage = DrawUtil.loadPackImage("/2", 0);
                    }

                    DrawUtil.loadFont(0);
                    DrawUtil.backgroundDirty = true;
                    DrawUtil.backgroundVisible = true;
                }

                // Loading screen for updateStage. The bar grows each frame as stepIndex rises.
                paintLoadingBar(graphics);
                break;
            default:
                break;
        }
        // A skip request lasts for one painted frame only.
        skipToNext = false;
    }

    /**
     * Input half of the frame. It runs before paintScreen in onResize, so a state set here is
     * painted on the same frame.
     */
    public static void tickState() {
        switch (screenState) {
            case 0:
                // State 0 lasts one tick: it loads the logo, sets the sub-step to 1 and moves to
                // the splash, state 10.
                switch (menuSelection) {
                    case 0:
                        showTitle();
                        setMenuSelection(1);
                        break;
                    case 1:
                        break;
                    default:
                        return;
                }
                setState(10);
                break;
            case 1:
                checkTitleInput();
                break;
            case 2:
                handleMenuInput();
                break;
            case 3:
                handleMenuInput();
                break;
            case 4:
                handleMenuInput();
                break;
            case 5:
            case 15:
                handleHelpInput();
                // handleHelpInput clears the keys when it finishes, so handleInput only reacts to
                // softkey touches here.
                handleInput();
                break;
            // State 8 ends the application.
            case 8:
                GameMIDlet.instance.notifyDestroyed();
                break;
            case 9:
            case 22:
                handleInput();
                break;
            case 10:
                updateSplash();
                break;
            case 11:
                handleGameplay();
                break;
            case 13:
                handleMenuInput();
                break;
            case 14:
                handleInput();
                break;
            case 16:
                updateStageIntro();
                break;
            case 17:
                handleMenuInput();
                handleInput();
                break;
            case 18:
            case 19:
                handleInput();
                break;
            case 20:
                handleInput();
                // State 20 relies on handleInput for its softkeys.
                noOp();
                break;
            case 21:
                Localizer.update();
                break;
            case 23:
                updateMenuSprite();
                break;
            case 24:
                updateStage();
                break;
            default:
                break;
        }

    }

    /**
     * Frees what the state being left loaded; the switch reads screenState because setState calls
     * this before changing it. States not listed keep their resources.
     */
    public static final void exitState(int state) {
        switch (screenState) {
            case 1:
                clearTitle();
                return;
            case 3:
            case 17:
                menuBackgroundImage = null;
                measureImage = null;
                if (screenState == 17) {
                    DrawUtil.releaseFont(0);
                }

                return;
            case 5:
            case 14:
            case 15:
                // Leaving a help or score page marks its text as not ready, so handleHelpInput
                // ignores keys until loadHelpText runs again.
                clearHelp();
                spriteSheet = null;
                return;
            case 9:
                menuBackgroundImage = null;
                return;
            case 10:
                clearTitleAndLogo();
                return;
            case 16:
                spriteSheet = null;
                animation = null;
                spriteBackground = null;
                menuItems = null;
                return;
            case 20:
                nameScreen = null;
                return;
            case 23:
                menuBackgroundImage = null;
                menuSprite = null;
                menuCursor = null;
                return;
        }
    }

    /**
     * Switches the title to pack image 5 and starts its timer immediately, unlike showTitle, which
     * waits for the first painted frame.
     */
    public static final void initEngine() {
        titleImage = DrawUtil.loadPackImage("/2", 5);
        titleShown = true;
        titleDirty = true;
        titleStartTime = System.currentTimeMillis();
        titleTextY = 400 - DrawUtil.getLineHeight();
    }

    /**
     * Loads the logo resource once and caches it in LogoResources. A failed load is ignored,
     * leaving the title image null.
     */
    public static final void showTitle() {
        if (LogoResources.logo == null) {
            try {
                LogoResources.logo = Image.createImage(GameMIDlet.instance.getClass().getResourceAsStream("butterfly_logo.png"));
            } catch (Exception ignored) {
            }
        }

        titleImage = LogoResources.logo;
        titleShown = true;
        titleDirty = true;
        // Zero tells paintLoading to start the splash timer on the first frame it actually draws.
        titleStartTime = 0L;
    }

    public static final void clearTitle() {
        titleShown = false;
        titleImage = null;
        DrawUtil.releaseImages();
    }

    /**
     * Also drops the cached logo, so a later showTitle would read the resource again.
     */
    public static final void clearTitleAndLogo() {
        titleShown = false;
        titleImage = null;
        LogoResources.logo = null;
        DrawUtil.releaseImages();
    }

    /**
     * Draws the full-screen title image with a pulsing prompt. titleDirty is cleared so
     * paintScreen stops clearing the canvas before each frame.
     */
    public static final void paintTitle(Graphics graphics) {
        if (titleShown) {
            DrawUtil.setClip(graphics, 0, 0, 240, 400);
            graphics.drawImage(titleImage, 0, 0, 0);
            DrawUtil.setFont(0);
            drawAnimatedText(DrawUtil.getText(17), graphics, DrawUtil.menuWidth * 3 / 4, 120, titleTextY, 3);
            titleDirty = false;
        }
    }

    /**
     * Splash frame: a white screen with the logo centred using anchor 3, HCENTER|VCENTER. The
     * timer starts on the first drawn frame and updateSplash reads it. The caption branch runs
     * only once loadingFrames is at least 1.
     */
    public static final void paintLoading(Graphics graphics) {
        if (titleShown) {
            if (loadingFrames >= 1) {
                paintBackground(graphics);
                DrawUtil.drawText(languageNames[languageIndex], graphics, 240, 120, 200, 1);
                ++loadingFrames;
                return;
            }

            DrawUtil.setClip(graphics, 0, 0, 240, 400);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, 400);
            graphics.drawImage(titleImage, 120, 200, 3);
            titleDirty = false;
            if (titleStartTime == 0L) {
                titleStartTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Fire, key 5 or a tap leaves the title for the Localizer screen when it wants position 0;
     * otherwise it goes to the main menu.
     */
    public static final void checkTitleInput() {
        if (titleShown) {
            if (isKeyPressed(8) || isKeyPressed(53) || GameScreen.isPointerReleased()) {
                if (Localizer.isActive() && Localizer.getMenuPosition() == 0) {
                    setState(21);
                } else {
                    setState(3);
                }
            }
        }
    }

    /**
     * Stores the three labels and, when icons are requested, picks each icon by comparing the
     * label with texts 0, 1, 2 and 9 in the current language. A label matching none of them keeps
     * its previous icon. layoutSoftkeys then sets the sizes and marks the bar for redraw.
     */
    public static final void setSoftkeys(String left, String middle, String right, boolean useIcons) {
        leftCommand = left;
        rightCommand = right;
        middleCommand = middle;
        softkeysEnabled = useIcons;
        if (useIcons) {
            if (!leftCommand.equals("")) {
                if (leftCommand.equals(DrawUtil.getText(1))) {
                    leftCommandIcon = DrawUtil.loadImage("softkey_Icon_Back.png");
                }

                if (leftCommand.equals(DrawUtil.getText(2))) {
                    leftCommandIcon = DrawUtil.loadImage("softkey_Icon_Next.png");
                }

                if (leftCommand.equals(DrawUtil.getText(0))) {
                    leftCommandIcon = DrawUtil.loadImage("softkey_Icon_Ok.png");
                }

                if (leftCommand.equals(DrawUtil.getText(9))) {
                    leftCommandIcon = DrawUtil.loadImage("softkey_Icon_Help.png");
                }
            }

            if (!middleCommand.equals("")) {
                if (middleCommand.equals(DrawUtil.getText(1))) {
                    middleCommandIcon = DrawUtil.loadImage("softkey_Icon_Back.png");
                }

                if (middleCommand.equals(DrawUtil.getText(2))) {
                    middleCommandIcon = DrawUtil.loadImage("softkey_Icon_Next.png");
                }

                if (middleCommand.equals(DrawUtil.getText(0))) {
                    middleCommandIcon = DrawUtil.loadImage("softkey_Icon_Ok.png");
                }

                if (middleCommand.equals(DrawUtil.getText(9))) {
                    middleCommandIcon = DrawUtil.loadImage("softkey_Icon_Help.png");
                }
            }

            if (!rightCommand.equals("")) {
                if (rightCommand.equals(DrawUtil.getText(1))) {
                    rightCommandIcon = DrawUtil.loadImage("softkey_Icon_Back.png");
                }

                if (rightCommand.equals(DrawUtil.getText(2))) {
                    rightCommandIcon = DrawUtil.loadImage("softkey_Icon_Next.png");
                }

                if (rightCommand.equals(DrawUtil.getText(0))) {
                    rightCommandIcon = DrawUtil.loadImage("softkey_Icon_Ok.png");
                }

                if (rightCommand.equals(DrawUtil.getText(9))) {
                    rightCommandIcon = DrawUtil.loadImage("softkey_Icon_Help.png");
                }
            }
        }

        layoutSoftkeys();
    }

    /**
     * Without a softkey image, the bar is 25 pixels tall at the bottom (y 375). The button height
     * is the font 0 height plus 5, so a 15-pixel font gives a height of 20 and a top of 380.
     */
    public static final void layoutSoftkeys() {
        if (softkeyImage == null) {
            softkeyRightX = 240;
            softkeyMiddleX = 25;
            softkeyY = 400 - softkeyMiddleX;
        }


        DrawUtil.softkeyWidth = 80;
        DrawUtil.softkeyHeight = DrawUtil.getFontHeight(0) + 5;
        DrawUtil.rightSoftkeyX = 238;
        DrawUtil.softkeyTop = 400 - DrawUtil.softkeyHeight;
        DrawUtil.softkeysDirty = true;
        DrawUtil.softkeysVisible = true;
    }

    public static final void paintSoftkeys(Graphics graphics) {
        drawSoftkeys(graphics, leftCommand, middleCommand, rightCommand, softkeysEnabled);
    }

    /**
     * Draws left text anchored at its left edge, right text anchored at x 238 on its right edge,
     * and middle text centred. With icons, each image is centred on its button. The previous font
     * is restored afterwards so the softkeys do not change the caller's font.
     */
    public static final void drawSoftkeys(Graphics graphics, String leftText, String middleText, String rightText, boolean drawIcons) {
        // Labels are stored before the dirty check, so handleSoftkeyTouch always tests against the
        // current labels even when nothing is redrawn.
        DrawUtil.leftLabel = leftText;
        DrawUtil.rightLabel = rightText;
        DrawUtil.middleLabel = middleText;
        if (!DrawUtil.softkeysDirty || !DrawUtil.softkeysVisible) {
            return;
        }

        DrawUtil.softkeysDirty = false;
        int previousFont = DrawUtil.getFont();
        DrawUtil.setFont(1);
        DrawUtil.setClip(graphics, 0, 400 - softkeyMiddleX, softkeyRightX, softkeyMiddleX);
        if (leftText != null && !leftText.equals("")) {
            if (!drawIcons) {
                int textOffset = 0;
                DrawUtil.setClip(graphics, 0, DrawUtil.softkeyTop, 240, DrawUtil.softkeyHeight);
                DrawUtil.drawText(leftText, graphics, 240, 2 + textOffset, DrawUtil.softkeyTop + DrawUtil.softkeyHeight / 2, 6);
            } else if (leftCommandIcon != null) {
                graphics.drawImage(leftCommandIcon, 2 + DrawUtil.softkeyWidth / 2, DrawUtil.softkeyTop + DrawUtil.softkeyHeight / 2, 3);
            }
        }

        if (rightText != null && !rightText.equals("")) {
            if (!drawIcons) {
                int textOffset = 0;
                DrawUtil.setClip(graphics, 0, DrawUtil.softkeyTop, 240, DrawUtil.softkeyHeight);
                DrawUtil.drawText(rightText, graphics, 240, DrawUtil.rightSoftkeyX - textOffset, DrawUtil.softkeyTop + DrawUtil.softkeyHeight / 2, 10);
            } else if (rightCommandIcon != null) {
                graphics.drawImage(rightCommandIcon, DrawUtil.rightSoftkeyX + DrawUtil.softkeyWidth / 2, DrawUtil.softkeyTop + DrawUtil.softkeyHeight / 2, 3);
            }
        }

        if (middleText != null && !middleText.equals("")) {
            if (!drawIcons) {
                DrawUtil.setClip(graphics, 0, DrawUtil.softkeyTop, 240, DrawUtil.softkeyHeight);
                DrawUtil.drawText(middleText, graphics, 240, DrawUtil.middleSoftkeyX + DrawUtil.softkeyWidth / 2, DrawUtil.softkeyTop + DrawUtil.softkeyHeight / 2, 3);
            } else if (middleCommandIcon != null) {
                graphics.drawImage(middleCommandIcon, DrawUtil.middleSoftkeyX + DrawUtil.softkeyWidth / 2, DrawUtil.softkeyTop + DrawUtil.softkeyHeight / 2, 3);
            }
        }

        DrawUtil.setFont(previousFont);
    }

    /**
     * Applies softkey actions for the current state: -6 is the left softkey, -7 the right softkey
     * and 8 fire. Touches on the softkeys are turned into these codes first. Nothing happens while
     * the softkey bar is hidden.
     */
    public static final void handleInput() {
        if (!DrawUtil.softkeysVisible) {
            return;
        }

        handleSoftkeyTouch();

        if (GameScreen.isKeyPressed(-6)) {
            switch (screenState) {
                case 4:
                    // In states 4 and 13 the left softkey re-injects fire (8) through the canvas,
                    // so it acts like selecting the highlighted item.
                    GameMIDlet.canvas.keyPressed(8);
                    return;
                case 9:
                    // Enabling sound loads the five sounds from pack /5 and plays sound 0. Load
                    // errors are printed and the flow continues.
                    soundEnabled = true;

                    try {
                        SoundManager.load("/5", 0);
                        SoundManager.load("/5", 2);
                        SoundManager.load("/5", 3);
                        SoundManager.load("/5", 1);
                        SoundManager.load("/5", 4);
                        SoundManager.play(0, 1, 1, 100, 1);
                    } catch (Throwable error) {
                        System.out.println("Error loading sound " + error);
                    }

                    // Coming from the options menu returns there. During start-up, this loads the
                    // save, starts the Localizer in the stored language and shows the title.
                    if (newGameRequested) {
                        setState(13);
                        newGameRequested = false;
                    } else {
                        loadSaveData();
                        Localizer.init(GameMIDlet.instance, Resources.data, 240, 400, true);
                        if (Localizer.isActive()) {
                            // The order of the codes matches languageIndex, so index 2 selects
                            // "IT".
                            String[] languageCodes = new String[]{"EN", "DE", "IT", "FR", "SP"};
                            Localizer.setLanguage(languageCodes[languageIndex]);
                        }

                        initEngine();
                        setState(1);
                    }
                    return;
                case 13:
                    GameMIDlet.canvas.keyPressed(8);
                    return;
                case 20:
                    try {
                        // Deletes the last character. On an empty name, substring(0, -1) throws,
                        // the exception is swallowed and the name stays empty.
                        nameInput = nameInput.substring(0, nameInput.length() - 1);
                    } catch (Exception ignored) {
                    }

                    clearKeys();
                    return;
                case 22:
                    setState(8);
                    return;
            }
        } else if (isKeyPressed(-7)) {
            switch (screenState) {
                case 4:
                    setState(3);
                    return;
                case 9:
                    // Disabling sound unloads the same five slots, then follows the same start-up
                    // path as the left softkey.
                    soundEnabled = false;

                    try {
                        SoundManager.unload(1);
                        SoundManager.unload(0);
                        SoundManager.unload(2);
                        SoundManager.unload(3);
                        SoundManager.unload(4);
                    } catch (Throwable error) {
                        System.out.println("Error unloading sounds " + error);
                    }

                    if (newGameRequested) {
                        setState(13);
                        newGameRequested = false;
                    } else {
                        loadSaveData();
                        Localizer.init(GameMIDlet.instance, Resources.data, 240, 400, true);
                        if (Localizer.isActive()) {
                            String[] languageCodes = new String[]{"EN", "DE", "IT", "FR", "SP"};
                            Localizer.setLanguage(languageCodes[languageIndex]);
                        }

                        initEngine();
                        setState(1);
                    }
                    return;
                case 13:
                    setState(3);
                    return;
                case 20:
                    // Saves a non-blank name into the chosen slot and persists it. With no
                    // qualifying slot, it goes straight to the score table; with a slot and a
                    // blank name, it stays.
                    if (highScoreSlot >= 0 && nameInput.trim().length() > 0) {
                        insertRecord(highScoreSlot, nameInput, GameLevel.score);
                        saveRecord(saveFileName, saveData);
                        setState(14);
                    } else if (highScoreSlot < 0) {
                        setState(14);
                    }

                    try {
                        // Blocks the calling thread for one second, then drops any keys pressed in
                        // the meantime.
                        Thread.sleep(1000L);
                    } catch (Exception ignored) {
                    }

                    clearKeys();
                    return;
                case 22:
                    setState(3);
                    return;
            }
        } else if (isKeyPressed(8)) {
            switch (screenState) {
                case 14:
                    if (newGameRequested) {
                        setState(13);
                        newGameRequested = false;
                    } else {
                        setState(3);
                    }
                    return;
                case 18:
                    // From state 18 at the last level, fire resets the index to 0 and requests the
                    // skip to state 20; otherwise it advances the level and shows its intro.
                    if (levelIndex == 8) {
                        levelIndex = 0;
                        skipToNext = true;
                    } else {
                        ++levelIndex;
                        setState(16);
                    }
                    return;
                case 19:
                    skipToNext = true;
                    return;
            }
        }

    }

    /**
     * Copies the overlay image over the top-left area. The dirty flag stays set while the overlay
     * is hidden, so it is drawn once it becomes visible.
     */
    public static final void paintOverlay(Graphics graphics) {
        if (DrawUtil.overlayDirty) {
            if (!DrawUtil.overlayVisible) {
                return;
            }

            DrawUtil.overlayDirty = false;
            DrawUtil.setClip(graphics, 0, 0, DrawUtil.overlayWidth, DrawUtil.overlayHeight);
            graphics.drawImage(overlayImage, 0, 0, 0);
        }
    }

    /**
     * Installs a menu of text ids with the first item selected. menuWidth starting at 240 means it
     * has not been measured yet: pack image 6 is loaded once just for its width and then released.
     * The background is loaded only if none is held.
     */
    public static void setMenu(int[] slots) {

        DrawUtil.menuDirty = true;
        DrawUtil.selectedItem = 0;
        DrawUtil.menuItemIds = slots;
        DrawUtil.itemCount = slots.length;
        if (measureImage == null && DrawUtil.menuWidth == 240) {
            measureImage = DrawUtil.loadPackImage("/2", 6);
            DrawUtil.menuWidth = measureImage.getWidth();
            measureImage = null;
        }

        if (menuBackgroundImage == null && !highlightBackground) {
            // In the pause state the menu background is a snapshot of the level rather than a pack
            // image.
            if (screenState == 17) {
                menuBackgroundImage = currentLevel.captureImage();
            } else {
                menuBackgroundImage = DrawUtil.loadPackImage("/2", 0);
            }

            menuImageWidth = menuBackgroundImage.getWidth();
            menuImageHeight = menuBackgroundImage.getHeight();
            // Centres the background horizontally; menuY is not changed here.
            menuX = (240 - menuImageWidth) / 2;
            DrawUtil.backgroundVisible = true;
        }

        DrawUtil.backgroundDirty = true;
        DrawUtil.itemHeight = DrawUtil.getFontHeight(0);
        // Rows are one font height tall with 12 pixels between them.
        DrawUtil.itemPitch = DrawUtil.itemHeight + 12;
        clearPointer();
        DrawUtil.menuVisible = true;
    }

    /**
     * Hides the menu and drops its images, so the next setMenu reloads its background.
     */
    public static void clearMenu() {

        DrawUtil.menuVisible = false;
        DrawUtil.menuItemIds = null;
        measureImage = null;
        menuBackgroundImage = null;
        DrawUtil.backgroundVisible = false;
        highlightBackground = false;
        DrawUtil.releaseImages();
    }

    /**
     * Centres the list on y 200. When the menu is not dirty, only the selected row is repainted,
     * so its pulsing text animates without redrawing the other rows.
     */
    public static final void paintMenu(Graphics graphics) {
        if (!DrawUtil.menuVisible) {
            return;
        }

        paintBackground(graphics);
        int menuLeft = 120 - DrawUtil.menuWidth / 2;
        // The list height is count * (height + 12) - 12. With 3 items of height 20 that is 84, so
        // the top is 200 - 42 = 158 and the rows sit at 158, 190 and 222.
        int menuTop = 200 - (DrawUtil.itemCount * (DrawUtil.itemHeight + 12) - 12) / 2;
        DrawUtil.itemPitch = DrawUtil.itemHeight + 12;
        String label = "";
        if (!DrawUtil.menuDirty) {
            if (DrawUtil.menuItemIds[DrawUtil.selectedItem] == -464) {
                Localizer.getMenuLabel();
            } else {
                DrawUtil.getText(DrawUtil.menuItemIds[DrawUtil.selectedItem]);
            }

            DrawUtil.setClip(graphics, menuX, menuY, menuImageWidth, menuImageHeight);
            if (highlightBackground) {
                graphics.setColor(0);
                graphics.fillRect(0, menuTop + DrawUtil.selectedItem * DrawUtil.itemPitch, 240, DrawUtil.itemHeight);
            } else {
                // Restores the strip of background behind the selected row before redrawing the
                // text, so the pulsing text does not leave traces.
                graphics.drawRegion(menuBackgroundImage, 0, menuTop + DrawUtil.selectedItem * DrawUtil.itemPitch, 240, DrawUtil.itemHeight, 0, 0, menuTop + DrawUtil.selectedItem * DrawUtil.itemPitch, 0);
            }

            drawAnimatedText(DrawUtil.getText(DrawUtil.menuItemIds[DrawUtil.selectedItem]), graphics, 180, menuLeft + DrawUtil.menuWidth / 2, menuTop + DrawUtil.selectedItem * DrawUtil.itemPitch + DrawUtil.itemHeight / 2, 3);
            return;
        }

        if (Localizer.isActive() && screenState == 3) {
        }

        // Full redraw: every row is drawn, with the selected row pulsing, and then the dirty flag
        // is cleared.
        DrawUtil.setClip(graphics, 0, menuTop, 240, DrawUtil.itemPitch * DrawUtil.itemCount - 12);

        for (int item = 0; item < DrawUtil.itemCount; ++item) {
            String itemText;
            if (DrawUtil.menuItemIds[item] == -464) {
                itemText = Localizer.getMenuLabel();
            } else {
                itemText = DrawUtil.getText(DrawUtil.menuItemIds[item]);
            }

            if (highlightBackground) {
                graphics.setColor(0);
                graphics.fillRect(0, menuTop + item * DrawUtil.itemPitch, 240, DrawUtil.itemHeight);
            }

            if (item == DrawUtil.selectedItem) {
                drawAnimatedText(itemText, graphics, 180, menuLeft + DrawUtil.menuWidth / 2, menuTop + item * DrawUtil.itemPitch + DrawUtil.itemHeight / 2, 3);
            } else {
                DrawUtil.drawText(itemText, graphics, 180, menuLeft + DrawUtil.menuWidth / 2, menuTop + item * DrawUtil.itemPitch + DrawUtil.itemHeight / 2, 3);
            }
        }

        DrawUtil.menuDirty = false;
    }

    /**
     * Draws only when the background is visible and dirty, then clears the dirty flag, so callers
     * can call this on every frame.
     */
    public static final void paintBackground(Graphics graphics) {
        if (DrawUtil.backgroundVisible) {
            if (!DrawUtil.backgroundDirty) {
                return;
            }

            if (highlightBackground) {
                DrawUtil.setClip(graphics, 0, 0, 240, 400);
                graphics.setColor(0);
                int height = 400;

                // Darkens the screen by painting a one-pixel black line on every even row, from 0
                // to 398.
                for (int lineY = 0; lineY < height; lineY += 2) {
                    graphics.fillRect(0, lineY, 240, 1);
                }
            } else {
                DrawUtil.setClip(graphics, 0, 0, 240, 400);
                graphics.drawImage(menuBackgroundImage, menuX, menuY, 0);
            }

            DrawUtil.backgroundDirty = false;
        }
    }

    /**
     * Touch is handled first and may inject key 53. The key loop runs once per menu item. Any
     * handled key clears the key state, so later passes find nothing and fall through to
     * handleInput for softkeys.
     */
    public static final void handleMenuInput() {
        if (!DrawUtil.menuVisible) {
            return;
        }

        handleMenuTouch();

        for (int pass = 0; pass < DrawUtil.itemCount; ++pass) {
            if (isKeyPressed(1) || isKeyPressed(50)) {
                // Selection wraps: with 3 items, up from 0 gives 2 and down from 2 gives 0.
                DrawUtil.selectedItem = DrawUtil.selectedItem == 0 ? DrawUtil.itemCount - 1 : DrawUtil.selectedItem - 1;
                DrawUtil.menuDirty = true;
                DrawUtil.backgroundDirty = true;
                DrawUtil.softkeysDirty = true;
                clearKeys();
            } else if (isKeyPressed(6) || isKeyPressed(56)) {
                DrawUtil.selectedItem = DrawUtil.selectedItem == DrawUtil.itemCount - 1 ? 0 : DrawUtil.selectedItem + 1;
                DrawUtil.menuDirty = true;
                DrawUtil.backgroundDirty = true;
                DrawUtil.softkeysDirty = true;
                clearKeys();
            } else if (isKeyPressed(8) || isKeyPressed(53)) {
                switch (screenState) {
                    case 2:
                        handleLanguageMenu();
                        break;
                    case 3:
                        handleMainMenu();
                        break;
                    case 4:
                        handleContinueMenu();
                        break;
                    case 13:
                        handleOptionsMenu();
                        break;
                    case 17:
                        handleLevelSelect();
                }

                clearKeys();
            } else {
                handleInput();
            }
        }

    }

    /**
     * Item 0 starts a new game with score 0 and 3 lives. Item 2 goes to the Localizer screen only
     * when its slot is at position 1; otherwise it falls through to the item 3 check, which goes
     * to the Localizer at position 2 and to the exit prompt, state 22, in every other case.
     */
    public static final void handleMainMenu() {
        switch (DrawUtil.selectedItem) {
            case 0:
                levelIndex = 0;
                GameLevel.score = 0;
                GameLevel.lives = 3;
                setState(4);
                break;
            case 1:
                setState(13);
                break;
            case 2:
                if (Localizer.isActive() && Localizer.getMenuPosition() == 1) {
                    setState(21);
                    break;
                }
            case 3:
                if (Localizer.isActive() && Localizer.getMenuPosition() == 2) {
                    setState(21);
                } else {
                    setState(22);
                }
            default:
        }
    }

    /**
     * Setting newGameRequested makes the score table, language and sound screens come back to this
     * menu.
     */
    public static final void handleOptionsMenu() {
        switch (DrawUtil.selectedItem) {
            case 0:
                newGameRequested = true;
                setState(14);
                break;
            case 1:
                setState(5);
                break;
            case 2:
                newGameRequested = true;
                setState(2);
                break;
            case 3:
                newGameRequested = true;
                setState(9);
                DrawUtil.menuDirty = true;
                break;
            case 4:
                setState(15);
                break;
            default:
        }
    }

    /**
     * Sets languageIndex from the selected position, reloads the texts and, when the Localizer is
     * active, switches it too. Any other position keeps the current index.
     */
    public static final void handleLanguageMenu() {
        String languageCode = "EN";
        switch (DrawUtil.selectedItem) {
            case 0:
                languageIndex = 0;
                languageCode = "EN";
                break;
            case 1:
                languageIndex = 1;
                languageCode = "DE";
                break;
            case 2:
                languageIndex = 2;
                languageCode = "IT";
                break;
            case 3:
                languageIndex = 3;
                languageCode = "FR";
                break;
            case 4:
                languageIndex = 4;
                languageCode = "SP";
                break;
            default:
        }

        DrawUtil.loadLanguage(languageIndex);
        if (Localizer.isActive()) {
            Localizer.setLanguage(languageCode);
        }

        // Saves the index as a one-byte settings record, which updateSplash reads on the next
        // launch.
        byte[] settings = new byte[]{(byte) languageIndex};
        saveRecord(settingsFileName, settings);
        if (newGameRequested) {
            setState(13);
            newGameRequested = false;
        } else {
            setState(9);
        }
    }

    /**
     * Item 0 starts from level 0, writes 0 into saveData byte 0 and saves it. Item 1 resumes at
     * the level stored in that byte. Both reset lives to 3 and play the animated run-in, state 23.
     */
    public static final void handleContinueMenu() {
        switch (DrawUtil.selectedItem) {
            case 0:
                writeLanguage(0);
                levelIndex = 0;
                GameLevel.lives = 3;
                saveRecord(saveFileName, saveData);
                setState(23);
                break;
            case 1:
                levelIndex = readLanguage();
                GameLevel.lives = 3;
                setState(23);
            default:
        }
    }

    /**
     * Uses the same row geometry as paintMenu. Touching a row moves the highlight, and releasing
     * on a row injects key 53 so handleMenuInput selects it.
     */
    public static final void handleMenuTouch() {
        int menuLeft = 120 - DrawUtil.menuWidth / 2;
        int menuTop = 200 - (DrawUtil.itemCount * (DrawUtil.itemHeight + 12) - 12) / 2;

        for (int item = 0; item < DrawUtil.itemCount; ++item) {
            if (GameScreen.isPointerIn(menuLeft, menuTop + item * DrawUtil.itemPitch, DrawUtil.menuWidth, DrawUtil.itemHeight)) {
                if (DrawUtil.selectedItem != item) {
                    DrawUtil.selectedItem = item;
                    DrawUtil.menuDirty = true;
                    DrawUtil.backgroundDirty = true;
                    DrawUtil.softkeysDirty = true;
                }
            }

            if (GameScreen.isReleasedIn(menuLeft, menuTop + item * DrawUtil.itemPitch, DrawUtil.menuWidth, DrawUtil.itemHeight)) {
                GameMIDlet.canvas.keyPressed(53);
                DrawUtil.backgroundDirty = true;
                DrawUtil.softkeysDirty = true;
            }
        }

    }

    /**
     * Each labelled softkey has a touch zone one softkey width wide and twice the bar height,
     * starting one bar height above the bar. Releasing inside a zone injects -6, -7 or 8. After
     * the left release, the method returns without checking the others.
     */
    public static final void handleSoftkeyTouch() {
        if (DrawUtil.leftLabel != null && !DrawUtil.leftLabel.equals("")) {
            if (GameScreen.isPointerIn(2, DrawUtil.softkeyTop - DrawUtil.softkeyHeight, DrawUtil.softkeyWidth, 2 * DrawUtil.softkeyHeight)) {
                DrawUtil.leftSoftkeyHeld = true;
                DrawUtil.rightSoftkeyHeld = false;
                DrawUtil.softkeysDirty = true;
            }

            if (GameScreen.isReleasedIn(2, DrawUtil.softkeyTop - DrawUtil.softkeyHeight, DrawUtil.softkeyWidth, 2 * DrawUtil.softkeyHeight)) {
                DrawUtil.leftSoftkeyHeld = false;
                DrawUtil.rightSoftkeyHeld = false;
                DrawUtil.softkeysDirty = true;
                GameMIDlet.canvas.keyPressed(-6);
                clearPointer();
                return;
            }
        }

        if (DrawUtil.rightLabel != null && !DrawUtil.rightLabel.equals("")) {
            if (GameScreen.isPointerIn(DrawUtil.rightSoftkeyX - DrawUtil.softkeyWidth, DrawUtil.softkeyTop - DrawUtil.softkeyHeight, DrawUtil.softkeyWidth, 2 * DrawUtil.softkeyHeight)) {
                DrawUtil.leftSoftkeyHeld = false;
                DrawUtil.rightSoftkeyHeld = true;
                DrawUtil.softkeysDirty = true;
            }

            if (GameScreen.isReleasedIn(DrawUtil.rightSoftkeyX - DrawUtil.softkeyWidth, DrawUtil.softkeyTop - DrawUtil.softkeyHeight, DrawUtil.softkeyWidth, 2 * DrawUtil.softkeyHeight)) {
                DrawUtil.leftSoftkeyHeld = false;
                DrawUtil.rightSoftkeyHeld = false;
                DrawUtil.softkeysDirty = true;
                GameMIDlet.canvas.keyPressed(-7);
                clearPointer();
            }
        }

        if (DrawUtil.middleLabel != null && !DrawUtil.middleLabel.equals("")) {
            if (GameScreen.isPointerIn(DrawUtil.middleSoftkeyX, DrawUtil.softkeyTop - DrawUtil.softkeyHeight, DrawUtil.softkeyWidth, 2 * DrawUtil.softkeyHeight)) {
                DrawUtil.softkeysDirty = true;
            }

            if (GameScreen.isReleasedIn(DrawUtil.middleSoftkeyX, DrawUtil.softkeyTop - DrawUtil.softkeyHeight, DrawUtil.softkeyWidth, 2 * DrawUtil.softkeyHeight)) {
                DrawUtil.softkeysDirty = true;
                GameMIDlet.canvas.keyPressed(8);
                clearPointer();
            }
        }

    }

    /**
     * Builds pageText for the current page screen and splits it into pages. State 5 uses text 40
     * and state 15 uses text 41, with "{0}" replaced by the MIDlet-Version application property.
     * State 14 lists every record as name and score.
     */
    public static final void loadHelpText() {
        helpText = "El blog moderno es una evoluci\u00f3n de los diarios en l\u00ednea donde la gente escrib\u00eda sobre su vida personal, como si fuesen un diario \u00edntimo pero en red. Las p\u00e1ginas abiertas Webring inclu\u00edan a miembros de la comunidad de diarios en l\u00ednea. Justin Hall, quien escribi\u00f3 desde 1994 su blog personal, mientras era estudiante de la Universidad de Swarthmore, es reconocido generalmente como uno de los primeros blogueros.Tambi\u00e9n hab\u00eda otras formas de diarios online. Un ejemplo era el diario del programador de juegos John Carmack, publicado mediante el protocolo Finger. Los sitios web, como los sitios corporativos y las p\u00e1ginas web personales, ten\u00edan y todav\u00eda tienen a menudo secciones sobre noticias o novedades, a menudo en la p\u00e1gina principal y clasificados por fecha. Uno de los primeros precursores de un blog fue el sitio web personal de Kibo, actualizado mediante USENET.Los primeros blogs eran simplemente componentes actualizados de sitios web comunes. Sin embargo, la evoluci\u00f3n de las herramientas que facilitaban la producci\u00f3n y mantenimiento de art\u00edculos web publicados y ordenados de forma cronol\u00f3gica hizo que el proceso de publicaci\u00f3n pudiera dirigirse hacia muchas m\u00e1s personas, y no necesariamente con conocimientos t\u00e9cnicos. \u00daltimamente, esto ha llevado a que en la actualidad existan diversos tipos de formas de publicar blogs. Por ejemplo, el uso de alg\u00fan tipo de software basado en navegador es hoy en d\u00eda un aspecto com\u00fan del blogging. Los blogs pueden ser almacenados mediante servicios de alojamiento de blogs dedicados o pueden ser utilizados mediante software para blogs como Blogger o LiveJournal, o mediante servicios de alojamiento web corrientes como DreamHost.El t\u00e9rmino weblog fue acu\u00f1ado por Jorn Barger el 17 de diciembre de 1997. La forma corta, blog, fue acu\u00f1ada por Peter Merholz, quien dividi\u00f3 la palabra weblog en la frase we blog en la barra lateral de su blog Peterme.com en abril o mayo de 1999.2 3 4 R\u00e1pidamente fue adoptado tanto como nombre y verbo (asumiendo bloguear como editar el weblog de alguien o a\u00f1adir un mensaje en el weblog de alguien).Tras un comienzo lento, los blogs ganaron popularidad r\u00e1pidamente: el sitio Xanga, lanzado en 1996, s\u00f3lo ten\u00eda 100 diarios en 1997, pero m\u00e1s de 50.000.000 en diciembre de 2005. El uso de blogs se difundi\u00f3 durante 1999 y los siguientes a\u00f1os, siendo muy popularizado durante la llegada casi simult\u00e1nea de las primeras herramientas de alojamiento de blogs:Open Diary lanzado en octubre de 1998, pronto creci\u00f3 hasta miles de diarios online. Open Diary innov\u00f3 en los comentarios de los lectores, siendo el primer blog comunitario donde los lectores pod\u00edan a\u00f1adir comentarios a las entradas de los blogs.Brad Fitzpatrick comenz\u00f3 LiveJournal en marzo de 1999.Andrew Smales cre\u00f3 Pitas.com en julio de 1999 como una alternativa m\u00e1s f\u00e1cil para mantener una p\u00e1gina de noticias en un sitio web, seguido de Diaryland en septiembre de 1999, centr\u00e1ndose m\u00e1s en la comunidad de diarios personales.5Evan Williams y Meg Hourihan (Pyra Labs) lanzaron Blogger.com en agosto de 1999 (adquirido por Google en febrero de 2003)El blogging combinaba la p\u00e1gina web personal con herramientas para poder enlazar con otras p\u00e1ginas m\u00e1s f\u00e1cilmente \u2014 en concreto permalinks, blogrolls y trackbacks. Esto, junto a los motores de b\u00fasqueda de weblogs permiti\u00f3 a los blogueros llevar un seguimiento de los hilos que les conectaban con otros con intereses similares.";

        int textId = 40;
        if (screenState == 15) {
            textId = 41;
        }

        DrawUtil.setFont(1);
        if (screenState != 14) {
            // The text is upper-cased before wrapping to the 192-pixel page width.
            pageText = DrawUtil.wrapText(DrawUtil.getText(textId).toUpperCase(), pageWidth, pageMaxChars);
            if (screenState == 15) {
                pageText = DrawUtil.replace(pageText, "{0}", GameMIDlet.instance.getAppProperty("MIDlet-Version"));
            }
        } else {
            pageText = "\n";

            for (int record = 0; record < recordCount; ++record) {
                pageText = pageText + readRecordName(record) + "   -   " + readRecordScore(record) + "\n";
            }
        }

        // pageStarts[0] is 0, and each later entry is where the previous page ends. For three
        // pages: starts 0, the end of page 1, and the end of page 2.
        pageStarts = new int[DrawUtil.countPages(pageText, pageFontSize)];
        pageStarts[0] = 0;
        pageStart = 0;
        pageIndex = 1;
        if (pageStarts.length > 1) {
            for (int page = 2; page <= pageStarts.length; ++page) {
                pageStarts[page - 1] = DrawUtil.findPageEnd(pageText, pageStarts[page - 2], pageFontSize);
            }

            pageEnd = pageStarts[1];
        } else {
            pageEnd = pageText.length();
        }

        // Shows page 1: it runs from 0 up to pageStarts[1], or to the end of the text when there
        // is a single page.
        pageStart = 0;
        pageEnd = pageText.length();
        if (pageStarts.length > 1) {
            if (pageIndex > 1) {
                pageStart = pageStarts[pageIndex - 1];
            }

            if (pageIndex < pageStarts.length) {
                pageEnd = pageStarts[pageIndex];
            }
        }

        helpTextDirty = true;
        helpTextReady = true;
        DrawUtil.backgroundDirty = true;
        // Multi-page help gets text 11 on the left and next on the right; a single page gets text
        // 11 on the right only. The score table keeps the softkeys set when the state started.
        if (screenState != 14) {
            if (pageStarts.length > 1) {
                setSoftkeys(DrawUtil.getText(11), "", DrawUtil.getText(2), false);
            } else {
                setSoftkeys("", "", DrawUtil.getText(11), false);
            }
        }

    }

    public static final void clearHelp() {
        helpTextReady = false;
    }

    /**
     * Draws the title, the current page centred on y 200, and, except on the score table, a
     * counter such as "- 2 / 3 -". The page area is clipped above the softkey bar, and the dirty
     * flag is cleared so the page is drawn once per change.
     */
    public static final void paintHelp(Graphics graphics) {
        if (helpTextReady && helpTextDirty) {
            String page = pageText.substring(pageStart, pageEnd);
            int clipHeight = 400 - DrawUtil.softkeyHeight;
            int textY = 200;
            graphics.setClip(0, 0, 240, clipHeight);
            int titleId = 9;
            if (screenState == 15) {
                titleId = 37;
            } else if (screenState == 14) {
                titleId = 36;
            }

            DrawUtil.setFont(0);
            DrawUtil.drawTextBlock(DrawUtil.getText(titleId), graphics, pageWidth, 120, 13, 17, pageFontSize);
            DrawUtil.setFont(1);
            DrawUtil.drawTextBlock(page, graphics, pageWidth, 120, textY, 3, pageFontSize);
            if (screenState != 14) {
                DrawUtil.drawTextBlock("- " + pageIndex + " / " + pageStarts.length + " -", graphics, pageWidth, 120, 386 - DrawUtil.softkeyHeight, 3, pageFontSize);
            }

            helpTextDirty = false;
        }

    }

    /**
     * The right softkey or right key advances a page, and the left softkey or left key goes back.
     * Going past either end returns to the previous state. The left label becomes text 11 on page
     * 1 and back otherwise, and the right label becomes text 11 on the last page.
     */
    public static final void handleHelpInput() {
        if (!helpTextReady) {
            return;
        }

        if (!isKeyPressed(-7) && !isKeyPressed(5)) {
            if (isKeyPressed(-6) || isKeyPressed(2)) {
                if (pageIndex > 1 && pageStarts.length > 1) {
                    leftCommand = pageIndex == 2 ? DrawUtil.getText(11) : DrawUtil.getText(1);
                    rightCommand = DrawUtil.getText(2);
                } else {
                    returnToPreviousState();
                }

                --pageIndex;
                helpTextDirty = true;
                DrawUtil.softkeysDirty = true;
                DrawUtil.backgroundDirty = true;
            }
        } else {
            if (pageIndex != pageStarts.length) {
                ++pageIndex;
            } else {
                returnToPreviousState();
            }

            if (pageIndex != pageStarts.length && pageStarts.length != 1) {
                leftCommand = DrawUtil.getText(1);
                rightCommand = DrawUtil.getText(2);
            } else {
                leftCommand = DrawUtil.getText(1);
                rightCommand = DrawUtil.getText(11);
            }

            helpTextDirty = true;
            DrawUtil.softkeysDirty = true;
            DrawUtil.backgroundDirty = true;
        }

        // Recomputes the visible range from pageIndex, as loadHelpText does for page 1. With three
        // pages, page 2 runs from pageStarts[1] to pageStarts[2].
        pageStart = 0;
        pageEnd = pageText.length();
        if (pageStarts.length > 1) {
            if (pageIndex > 1) {
                pageStart = pageStarts[pageIndex - 1];
            }

            if (pageIndex < pageStarts.length) {
                pageEnd = pageStarts[pageIndex];
            }
        }

        // Key state is cleared here, so handleInput called after this in the same tick sees no
        // key.
        clearKeys();
    }

    /**
     * Waits until two seconds after the first drawn splash frame. A stored settings record
     * restores the language and leads to the sound prompt, state 9; without one, the language
     * menu, state 2, comes next. Either way the loading screen runs first.
     */
    public static final void updateSplash() {
        if (!titleShown) {
            return;
        }

        if (titleStartTime != 0L && System.currentTimeMillis() - titleStartTime > 2000L) {
            byte[] settings = loadRecord(settingsFileName);
            if (settings == null) {
                nextStateAfterLoad = 2;
            } else {
                languageIndex = settings[0];
                nextStateAfterLoad = 9;
            }

            startStage(0);
            setState(24);
        }
    }

    /**
     * Moves the shared phase one step per call: up from -4 to 2, then down to -4, which gives a
     * 12-call cycle. Because the phase is shared, two pulsing texts drawn in one frame advance it
     * twice.
     */
    public static final void drawAnimatedText(String text, Graphics graphics, int width, int x, int y, int anchor) {
        if (pulseStep == -4) {
            pulseUp = true;
        } else if (pulseStep == 2) {
            pulseUp = false;
        }

        if (pulseUp) {
            ++pulseStep;
        } else {
            --pulseStep;
        }

        DrawUtil.drawPulsingText(text, graphics, width, x, y, anchor, 1000, pulseStep);
    }

    public void onIdle() {
    }

    /**
     * Runs one frame. When the canvas is at least as wide as it is tall, it shows text 54 instead
     * of the game and moves a running level to the pause menu. Fire or an exit request in that
     * mode moves to state 8, which the following tickState ends.
     */
    public void onResize() {
        if (getWidth() >= getHeight()) {
            clearScreen(GameScreen.screenGraphics);
            if (!assetsLoaded) {
                loadAssets();
            }

            DrawUtil.menuDirty = true;
            helpTextDirty = true;
            DrawUtil.softkeysDirty = true;
            DrawUtil.backgroundDirty = true;
            // 512 makes the current state redo its setup once the tall layout returns.
            stepCounter = 512;
            if (screenState == 11) {
                SoundManager.stopAll();
                DrawUtil.loadFont(0);
                setState(17);
            }

            DrawUtil.setFont(1);
            GameScreen.screenGraphics.setClip(0, 0, this.getWidth(), this.getHeight());
            DrawUtil.drawText(DrawUtil.getText(54), GameScreen.screenGraphics, this.getWidth(), this.getWidth() / 2, this.getHeight() / 2, 3);
            if (!DrawUtil.isExitRequested() && !isKeyPressed(8) && !isKeyPressed(53)) {
                return;
            }

            setState(8);
        }

        // Input is processed before painting so that a state change is drawn in the same frame.
        tickState();
        paintScreen(GameScreen.screenGraphics);
        if (inputTimer > 0) {
        }

    }

    /**
     * Fixes the logical screen at 240x400 and 15 frames per second, with sound, touch on and key
     * repeat off. The sound pack /0 is opened and five sound slots are prepared; a failure is
     * printed so the game carries on without sound.
     */
    private static final void configureEngine() {
        setScreenWidth(240);
        setScreenHeight(400);
        setSoundOn(soundEnabled);
        setFrameRate(15);
        setSoundOn(true);
        DrawUtil.screenContext = getScreenContext();
        setTouchEnabled(true);
        setKeyRepeat(false);
        try {
            openSoundPack("/0");
            SoundManager.init(5);
        } catch (Throwable error) {
            System.out.println("Error initializing Sound!");
        }
    }

    public void showNotify() {
        resumeGame();
    }

    public void hideNotify() {
        pauseGame();
    }

    /**
     * Forces a full redraw. If a level is in live play, stepCounter above 512, it is paused, its
     * sound stopped and the pause menu shown.
     */
    public void pauseGame() {
        super.pauseGame();
        DrawUtil.menuDirty = true;
        helpTextDirty = true;
        DrawUtil.softkeysDirty = true;
        DrawUtil.backgroundDirty = true;
        if (screenState == 11 && stepCounter > 512) {
            if (currentLevel != null) {
                currentLevel.pause();
            }

            SoundManager.stopAll();
            setState(17);
        }

        Localizer.refresh();
    }

    /**
     * Applies the same live-play check as pauseGame, so a level running when the canvas is shown
     * again also lands on the pause menu.
     */
    public void resumeGame() {
        super.resumeGame();
        DrawUtil.menuDirty = true;
        helpTextDirty = true;
        DrawUtil.softkeysDirty = true;
        DrawUtil.backgroundDirty = true;
        if (screenState == 11 && stepCounter > 512) {
            if (currentLevel != null) {
                currentLevel.pause();
            }

            SoundManager.stopAll();
            setState(17);
        }

        Localizer.refresh();
    }

    /**
     * Skipped while the level is still in its start sequence (-99 or 0). Touch is converted to
     * keys first. Left, key 2 or '4', moves with 1; right, key 5 or '6', moves with 0; releasing
     * either sends 4. Fire starts a waiting level at 30 frames per second, or otherwise triggers
     * the level action. The left softkey opens the pause menu unless the level is complete.
     */
    public static void handleGameplay() {
        if (stepCounter == -99 || stepCounter == 0) {
            return;
        }

        handlePointerInput();
        if ((isKeyPressed(2) || isKeyPressed(52)) && !currentLevel.waitingStart) {
            currentLevel.move(1);
        } else if ((isKeyPressed(5) || isKeyPressed(54)) && !currentLevel.waitingStart) {
            currentLevel.move(0);
        } else if (isKeyPressed(8) || isKeyPressed(53)) {
            if (currentLevel.waitingStart) {
                currentLevel.waitingStart = false;
                setFrameRate(30);
            } else {
                currentLevel.action();
            }
        } else if (isKeyPressed(-6) && !currentLevel.completed) {
            SoundManager.stopAll();
            DrawUtil.menuDirty = true;
            setState(17);
        } else if (isKeyReleased(2) || isKeyReleased(5) || isKeyReleased(52) || isKeyReleased(54)) {
            currentLevel.move(4);
        }

        if (isKeyPressed(49) && hintShown && currentLevel != null) {
            currentLevel.completed = true;
        }

        // The level updates on every tick, whether or not a key was handled.
        if (currentLevel != null) {
            currentLevel.update();
        }

    }

    /**
     * Lazily loads the message-box frames from pack /1 entry 11 and picks the animation and
     * background for the level group: levels 0 to 2 use set 0, 3 to 5 set 1, and 6 to 8 set 2. It
     * then draws the background, animation, message box with the level target substituted for
     * "%1", and a pulsing prompt.
     */
    public static final void paintStageIntro(Graphics graphics) {
        if (spriteSheet == null || animation == null || spriteBackground == null) {
            spriteSheet = new SpriteSheet();
            GameScreen.closePack();
            GameScreen.openPack("/1");
            byte[] sheetData = GameScreen.readPackEntry(11);
            GameScreen.closePack();
            spriteSheet.load(sheetData, 0);
            spriteSheet.setup(0, 0, 1, 0);

            switch (levelIndex) {
                case 0:
                case 1:
                case 2:
                    animation = Animation.create(0, 0, 133);
                    animation.setAnimation(0);
                    spriteBackground = DrawUtil.loadPackImage("/2", 2);
                    break;
                case 3:
                case 4:
                case 5:
                    animation = Animation.create(1, 0, 133);
                    animation.setAnimation(0);
                    spriteBackground = DrawUtil.loadPackImage("/2", 3);
                    break;
                case 6:
                case 7:
                case 8:
                    animation = Animation.create(2, 0, 133);
                    animation.setAnimation(0);
                    spriteBackground = DrawUtil.loadPackImage("/2", 4);
            }
        }

        graphics.setClip(0, 0, 240, 400);
        graphics.drawImage(spriteBackground, 0, 0, 0);
        animation.paint(graphics);
        MenuItem.tick();
        graphics.setClip(0, 0, 240, 400);
        String message = DrawUtil.replace(DrawUtil.getText(messageKeys[levelIndex]), "%1", "" + GameLevel.levelTargets[levelIndex]);
        int frameWidth = spriteSheet.getFrameWidth(0);
        int frameHeight = spriteSheet.getFrameHeight(0);
        int rowHeight = spriteSheet.getFrameHeight(2);
        int wrapWidth = frameWidth * 8 / 10;
        int messageHeight = DrawUtil.getTextHeight(message, wrapWidth, DrawUtil.getFontHeight(DrawUtil.getFont())) + MenuItem.sheet.getFrameHeight(10);
        // Middle rows fill the text height left over after the two end frames. For a message
        // height of 90, frame height 20 and row height 10: (90 - 40) / 10 + 1 = 6 rows, box height
        // 60 + 40 = 100, and boxY = 400 - 100 - 40 = 260.
        int rows = (messageHeight - 2 * frameHeight) / rowHeight + 1;
        int boxHeight = (rows > 0 ? rowHeight * rows : 0) + 2 * frameHeight;
        int boxX = (240 - frameWidth) / 2;
        int boxY = 400 - boxHeight - 40;
        int textX = boxX + frameWidth / 10;
        int textY = boxY + frameHeight / 4;
        int rowY = boxY + frameHeight;
        // Message box: top frame, repeated middle rows, bottom frame.
        spriteSheet.drawFrame(graphics, 0, boxX, boxY, 0);

        for (int row = 0; row < rows; ++row) {
            spriteSheet.drawFrame(graphics, 2, boxX, rowY, 0);
            rowY += rowHeight;
        }

        spriteSheet.drawFrame(graphics, 1, boxX, rowY, 0);
        DrawUtil.drawText(message, graphics, wrapWidth, textX, textY, 0);
        // On levels 1, 4 and 7 an icon is placed below the text for each item type with a non-zero
        // count. Each icon is centred on its slot, and slots are spaced at 6/5 of the icon width.
        // The list is built once and kept until the state is left.
        if (menuItems == null && (levelIndex == 1 || levelIndex == 4 || levelIndex == 7)) {
            menuItems = new Vector();
            int[] itemCounts = GameLevel.getItemCounts(levelIndex);
            int[] bounds = new int[4];
            int itemX = textX;
            int itemY = textY + messageHeight - MenuItem.sheet.getFrameHeight(10);

            for (int itemIndex = 0; itemIndex < itemCounts.length; ++itemIndex) {
                if (itemCounts[itemIndex] > 0) {
                    MenuItem item = MenuItem.create(itemIndex, itemX, itemY);
                    menuItems.addElement(item);
                    item.getBounds(bounds);
                    int itemWidth = bounds[2] - bounds[0];
                    item.x = itemX + itemWidth / 2;
                    itemX += itemWidth * 6 / 5;
                }
            }
        }

        if (menuItems != null) {
            for (int itemIndex = 0; itemIndex < menuItems.size(); ++itemIndex) {
                ((MenuItem) menuItems.elementAt(itemIndex)).paint(graphics);
            }
        }

        if (animation != null) {
            // Keeps the animation vertically halfway between the top of the screen and the message
            // box.
            animation.y = boxY / 2;
        }

        drawAnimatedText(DrawUtil.getText(17), graphics, DrawUtil.menuWidth, 120, 360, 17);
    }

    /**
     * Fire, key 53 or a tap builds the level through loading stage 1. Meanwhile the animation runs
     * across the screen and wraps to x 0 once it reaches 240.
     */
    public static final void updateStageIntro() {
        if (isKeyPressed(8) || isKeyPressed(53) || GameScreen.isPointerReleased()) {
            startStage(1);
            setState(24);
        }

        if (animation != null && animation.x < 240) {
            animation.update();
        } else if (animation != null && animation.x >= 240) {
            animation.x = 0;
        }

    }

    /**
     * Item 0 resumes: stepCounter 1 makes state 11 skip its start sequence and continue straight
     * into play. Item 1 disposes of the level and returns to the main menu.
     */
    public static final void handleLevelSelect() {
        switch (DrawUtil.selectedItem) {
            case 0:
                setState(11);
                stepCounter = 1;
                DrawUtil.setFont(1);
                clearMenu();
                currentLevel.resume();
                break;
            case 1:
                currentLevel.dispose();
                currentLevel = null;
                setState(3);
                if (highlightBackground) {
                    clearMenu();
                }
        }

    }

    public static final void noOp() {
    }

    /**
     * Creates a sprite just off the left edge at y 200 and an item that shares its anchor, then
     * draws both on every frame.
     */
    public static final void paintMenuSprite(Graphics graphics) {
        if (menuSprite == null || menuCursor == null) {
            menuSprite = new Sprite(-48, 200);
            menuCursor = MenuItem.create(3, 0, 200);
            menuCursor.frame = 0;
            menuSprite.setAnimation(0);
            menuCursor.anchor = menuSprite.anchor;
        }

        graphics.setClip(0, 0, 240, 400);
        menuSprite.paint(graphics);
        menuCursor.paint(graphics);
    }

    /**
     * All input is discarded while the sprite moves. Once it passes x 180, the level intro starts.
     */
    public static final void updateMenuSprite() {
        if (menuSprite != null && menuCursor != null) {
            GameScreen.clearKeys();
            if (menuSprite.getX() > 180) {
                setState(16);
            } else {
                menuSprite.update();
                menuCursor.update();
                DrawUtil.backgroundDirty = true;
                DrawUtil.backgroundVisible = true;
            }

        }
    }

    // Each record holds the name bytes followed by a big-endian score.
    public static final void writeRecord(int index, String name, int score) {
        // Names longer than 10 bytes are cut off, and shorter ones are padded with zero bytes.
        // Record 2 starts at 1 + 2 * 14 = 29: the name is at 29 to 38 and the score at 39 to 42. A
        // score of 1234 is stored as 0, 0, 4, 210.
        byte[] nameBytes = name.getBytes();
        int recordStartIndex = recordBase + index * (nameLength + scoreLength);

        for (int pos = recordStartIndex; pos < recordStartIndex + nameLength; ++pos) {
            if (pos - recordStartIndex < nameBytes.length) {
                saveData[pos] = nameBytes[pos - recordStartIndex];
            } else {
                saveData[pos] = 0;
            }
        }

        int scoreStart = recordStartIndex + nameLength;

        for (int pos = scoreStart; pos < scoreStart + scoreLength; ++pos) {
            if (pos - scoreStart < scoreLength) {
                int mask = 255 << 8 * (scoreLength - 1 - (pos - scoreStart));
                saveData[pos] = (byte) ((score & mask) >> 8 * (scoreLength - 1 - (pos - scoreStart)));
            }
        }

    }

    /**
     * Returns all 10 name bytes, so the zero padding written by writeRecord stays in the string as
     * NUL characters.
     */
    public static final String readRecordName(int index) {
        byte[] nameBytes = new byte[nameLength];
        int recordStartIndex = recordBase + index * (nameLength + scoreLength);
        int nameEnd = recordStartIndex + nameLength;

        for (int pos = recordStartIndex; pos < nameEnd; ++pos) {
            if (pos - recordStartIndex < nameBytes.length) {
                nameBytes[pos - recordStartIndex] = saveData[pos];
            }
        }

        return new String(nameBytes);
    }

    /**
     * Rebuilds the score from its four big-endian bytes. A negative byte such as -46 is turned
     * back into 210, so the bytes 0, 0, 4, -46 give 4 * 256 + 210 = 1234.
     */
    public static final int readRecordScore(int index) {
        int score = 0;
        int scoreStart = recordBase + index * (nameLength + scoreLength) + nameLength;
        int scoreEnd = scoreStart + scoreLength;

        for (int pos = scoreStart; pos < scoreEnd; ++pos) {
            if (pos - scoreStart < scoreLength) {
                int value = saveData[pos];
                if (value < 0) {
                    value = value & 0xff | 0x80;
                }

                score |= value << 8 * (scoreLength - 1 - (pos - scoreStart));
            }
        }

        return score;
    }

    /**
     * With no stored record, it writes a fresh table of five "XXX" entries with score 0, sets the
     * level byte to 9 and saves it. Otherwise it copies as many stored bytes as fit into saveData;
     * bytes beyond a shorter record keep their current values.
     */
    public static final void loadSaveData() {
        byte[] stored = loadRecord(saveFileName);
        if (stored == null) {
            saveData[languageOffset] = 9;

            for (int record = 0; record < recordCount; ++record) {
                writeRecord(record, "XXX", 0);
            }

            saveRecord(saveFileName, saveData);
        } else {
            for (int pos = 0; pos < saveData.length && pos < stored.length; ++pos) {
                saveData[pos] = stored[pos];
            }
        }

    }

    /**
     * Returns the signed byte at languageOffset. State 11 writes the next level index there.
     */
    public static final int readLanguage() {
        return saveData[languageOffset];
    }

    public static final void writeLanguage(int index) {
        saveData[languageOffset] = (byte) index;
    }

    /**
     * Moves the records from the chosen slot down by one, dropping the last record, then writes
     * the new entry into the slot. Inserting 350 at slot 2 in 500, 400, 300, 200, 100 gives 500,
     * 400, 350, 300, 200. Records are moved only when the name is non-empty and the score is above
     * zero.
     */
    public static final void insertRecord(int index, String name, int score) {
        for (int record = recordCount - 2; record >= index; --record) {
            String recordName = readRecordName(record);
            int recordScore = readRecordScore(record);
            if (name.length() > 0 && score > 0) {
                writeRecord(record + 1, recordName, recordScore);
            }
        }

        writeRecord(index, name, score);
    }

    /**
     * While pressed, the touch position becomes a key: left or right of the board centre, fire in
     * the middle third of the board, and the left softkey in the bottom-left 80 pixels of the bar.
     * Fire wins while the level waits to start. On release, a release of key 5 is sent, which
     * makes handleGameplay stop the movement.
     */
    public static final void handlePointerInput() {
        int centerX = GameLevel.boardX + GameLevel.boardWidth / 2;
        int centerY = GameLevel.boardY + GameLevel.boardHeight / 2;
        if (GameScreen.isPointerDown()) {
            int key = 5;
            if (GameScreen.pointerX < centerX) {
                key = 2;
            }

            if (isPointerIn(centerX - GameLevel.boardWidth / 6, centerY - GameLevel.boardHeight / 6, GameLevel.boardWidth / 3, GameLevel.boardHeight / 3)) {
                key = 8;
            }

            if (isPointerIn(0, 400 - GameLevel.bottomBarHeight, 80, GameLevel.bottomBarHeight)) {
                key = -6;
            }

            if (currentLevel.waitingStart) {
                key = 8;
            }

            GameMIDlet.canvas.keyPressed(key);
        } else if (GameScreen.isPointerReleased()) {
            GameMIDlet.canvas.keyReleased(5);
        }

    }

    /**
     * Digits, '*', '#' and the softkey codes pass through unchanged. Other keys become the MIDP
     * game-action values UP 1, DOWN 6, LEFT 2, RIGHT 5 and FIRE 8, so the handlers test one value
     * per direction. Codes without an action are kept. getGameAction may throw for codes the
     * device does not know, in which case the raw code is returned.
     */
    public int mapKeyCode(int keyCode) {
        try {
            switch (keyCode) {
                case -7:
                case -6:
                case 35:
                case 42:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    return keyCode;
                default:
                    if (this.getGameAction(keyCode) == 1) {
                        return 1;
                    } else if (this.getGameAction(keyCode) == 6) {
                        return 6;
                    } else if (this.getGameAction(keyCode) == 2) {
                        return 2;
                    } else if (this.getGameAction(keyCode) == 5) {
                        return 5;
                    } else if (this.getGameAction(keyCode) != 8) {
                        return keyCode;
                    }
            }
            return 8;
        } catch (Exception error) {
            return keyCode;
        }
    }

    /**
     * Stage 0 has 2 loading steps and stage 1 has 5; both restart at step 0. stepCount is what
     * paintLoadingBar divides by.
     */
    public static void startStage(int newStage) {

        stage = newStage;
        stepIndex = 0;
        switch (stage) {
            case 0:
                stepCount = 2;
                return;
            case 1:
                stepCount = 5;
        }
    }

    /**
     * Performs one step per tick. Stage 0 loads fonts, then the language, then moves to
     * nextStateAfterLoad. Stage 1 creates the level, loads its parts 0, 1 and 2 with a pause at
     * step 3, then enters state 11 with stepCounter -99 so the next paint starts the level
     * sequence.
     */
    public static void updateStage() {
        switch (stage) {
            case 0:
                switch (stepIndex) {
                    case 0:
                        runLoadStep(0);
                        break;
                    case 1:
                        runLoadStep(1);
                        assetsLoaded = true;
                        break;
                    case 2:
                        setState(nextStateAfterLoad);
                }
                break;
            case 1:
                switch (stepIndex) {
                    case 0:
                        currentLevel = new GameLevel(levelIndex);
                        break;
                    case 1:
                        currentLevel.loadPart(0);
                        break;
                    case 2:
                        currentLevel.loadPart(1);
                        break;
                    case 3:
                    default:
                        break;
                    case 4:
                        currentLevel.loadPart(2);
                        break;
                    case 5:
                        setState(11);
                        stepCounter = -99;
                        menuBackgroundImage = null;
                }
        }

        ++stepIndex;
    }

    /**
     * Draws a 120-pixel yellow bar filled in proportion to stepIndex / stepCount, with a red
     * outline. In stage 1, step 3 of 5 fills 120 * 3 / 5 = 72 pixels.
     */
    public static void paintLoadingBar(Graphics graphics) {
        paintBackground(graphics);
        int centerX = 240 / 2;
        DrawUtil.setFont(0);
        DrawUtil.drawText(languageNames[languageIndex], graphics, 240, 120, 200, 1);
        graphics.setColor(16776960);
        graphics.fillRoundRect(centerX - 60, 300, 120 * stepIndex / stepCount, 12, 6, 6);
        graphics.setColor(16711680);
        graphics.drawRoundRect(centerX - 60, 300, 120, 12, 6, 6);
    }

    /**
     * Returns the table slot chosen when state 20 started, or -1 when the score did not qualify.
     */
    static int getHighScoreSlot() {
        return highScoreSlot;
    }
}
