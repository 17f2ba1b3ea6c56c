/*
 * Runs the whole game as a scene state machine on a fixed 176 by 205 canvas: each frame, runFrame
 * calls updateScene to handle logic and input for the current sceneId, then paintScene to draw it.
 * setScene is the single switch point. It clears input, lets releaseScene free the outgoing
 * scene's assets, remembers that scene in previousScene and resets frameCounter, which most
 * painters read as a one-time setup signal. Menus, soft keys, paged text, the high-score table
 * packed into recordData and the loading sequences live in static fields. Together with GameUtils
 * dirty flags, these fields decide what each frame repaints. A level itself is a GameScreen2 held
 * in levelRunner and built step by step by runTimedSequence.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas {

    ///////////////////// SHARED VARIABLES/////////////////////
    public static boolean running;

    /**
     * keyPressed stores the raw code here before mapKey translates it.
     */
    public static int lastKeyCode = -99;
    
    //Intro
    public static boolean introPending=true;
    
    public static boolean musicEnabled=true;
    
    public static boolean menuVisible=false;
    
    public static int lastMenuIndex=-1;
    
    public static Display display;

    ///////////////////// STATIC VARIABLES/////////////////////
    //Set when the pointer is dragged
    static int dragState = 0;

    /**
     * Scene that the switches in updateScene, paintScene, releaseScene and the input handlers
     * dispatch on. Change it only through setScene, so that input is cleared and the old scene's
     * assets are released.
     */
    public static int sceneId = 0;

    
    public static int cursorIndex = -1;
    /**
     * Scene active before the last setScene; advanceScene returns to it.
     */
    public static int previousScene = 0;
    /**
     * Sub-state inside a scene, set by setSubState and reset to 0 by setScene; only scene 0 reads
     * it, to run loadLogo once.
     */
    public static int pressState = 0;
    /**
     * Acts as a setup flag more than a counter: setScene sets 0, and painters run their setup when
     * it is 0 or 512 and then increment it. advanceScene and runFrame set 512 to force setup
     * again. Scene 11 also uses -99 for the first frame after loading and 513 while the level
     * runs, which pauseCanvas and resumeCanvas test with frameCounter > 512.
     */
    public static int frameCounter = 0;
    
    //Storea current language
    public static int languageIndex = 0;

    /**
     * Next startup stage for runStage; it only grows, so each stage runs once per application run.
     */
    private static int stageIndex = 0;

    public static Player resourceCache = null;

    //Start of the level bonus display
    public static long lastTimeMs = -1;

    //Main game screen
    public static GameScreen2 levelRunner = null;

    //CURRENT LEVEL
    public static int currentLevel = 0;

    //Per-level info
    private static int[] infoIds = new int[]
            {
                32,
                33,
                34,

                32,
                33,
                34,
                32,
                33,
                34,
            };

    /**
     * Image used by the splash scenes. startSplash loads it from pack /2, loadLogo points it at
     * LogoHolder.logo, and releaseAssets and releaseLogoAssets drop it.
     */
    public static Image splashImage = null;
    /**
     * Gate for paintLogo, paintLoading, pollLogoInput and updateSplashTimer; each of them returns
     * at once until an image has been set up.
     */
    public static boolean splashReady = false;
    /**
     * Asks scenes 1 and 10 to clear the screen before their next paint; cleared once the splash
     * has been drawn.
     */
    public static boolean needsRedraw = true;
    /**
     * Millisecond time the splash began, with 0 meaning not started. loadLogo leaves it 0 so the
     * clock starts on the first paintLoading, and updateSplashTimer moves on once more than 2000
     * ms have passed.
     */
    public static long splashStartTime = 0;

    public static Image logoImage = null;

    /**
     * Y of the text in paintLogo; startSplash moves it to one line height above the 205-pixel
     * bottom edge.
     */
    public static int splashBarY = 153;

    public static Image backImage = null;
    public static Image okImage = null;
    public static Image softkeyBarImage = null;

    /**
     * Labels set by setSoftKeys; an empty string hides that key. drawSoftKeys copies them into
     * GameUtils, where handleSoftKeyTouch reads them for hit tests.
     */
    public static String leftSoftLabel = "";
    public static String rightSoftLabel = "";
    public static String centerSoftLabel = "";

    /**
     * Loaded by setSoftKeys only when icons are requested; every call in this class passes false,
     * so the keys are drawn as text.
     */
    public static Image leftSoftIcon = null;
    public static Image rightSoftIcon = null;
    public static Image centerSoftIcon = null;

    /**
     * Holds the shouldUseIcons flag of the last setSoftKeys call; true makes drawSoftKeys draw
     * icons instead of labels.
     */
    public static boolean softKeysVisible = false;
    
    /**
     * Bar geometry that resetSoftKeyLayout fills in when softkeyBarImage is null: full width, 25
     * pixels high, so softKeyY is 205 - 25 = 180.
     */
    public static int softKeyY = 0;
    public static int softKeyBarWidth = 0;
    public static int softKeyBarHeight = 0;

    /**
     * One-shot request that paintScene clears at the end of every frame; scenes 18 and 19 react to
     * it by moving to scene 20.
     */
    public static boolean paintRequested = false;
    /**
     * Drawn at the top-left by paintOverlay when the overlay is enabled and dirty.
     */
    public static Image overlayImage = null;

    public static final String[] noYesLabels =
            {
                "NO",
                "YES"
            };
    /**
     * Entries of the main menu in scene 3; selectMainItem acts on the position, so the order
     * matters.
     */
    public static final int[] menuIdsMain = new int[]
            {
                8,
                12,
                11
            };

    /**
     * Main menu used when LanguagePicker is enabled in mode 1. The entry -464 is not a text id but
     * a marker that paintMenu replaces with LanguagePicker.getCodeLabel().
     */
    public static final int[] menuIdsWithCode = new int[]
            {
                8,
                12,
                -464, // CHANGE LANGUAGE!
                11
            };
    /**
     * Menu of scene 2. selectLanguage maps positions 0 to 4 to languageIndex 0 to 4, the same
     * order as loadingTexts and the language code arrays.
     */
    public static final int[] menuIdsGame = new int[]
            {
                3,
                4,
                5,
                6,
                7
            };

    /**
     * Menu of scene 17; handleGameMenu treats position 0 as resume and position 1 as leaving the
     * level.
     */
    public static final int[] menuIdsConfirm = new int[]
            {
                35,
                11

            };

    /**
     * Menu of scene 13; selectOptionItem maps positions 0 to 4 to scenes 14, 5, 2, 9 and 15.
     */
    public static final int[] menuIdsHelpNext = new int[]
            {
                36,
                9,
                38,
                10,
                37,};

    public static boolean scrolled = false;

    public static final String[] yesNoLabels =
            {
                "YES",
                "NO"
            };

    //Return to the options menu after the next screen
    public static boolean pendingNewGame = false;

    //Levels list for menu
    public static final int[] levelMenuIds = new int[]
            {
                59,
                60
            };
    /**
     * Used by scene 4 once the saved level is above 8, so only the first entry is offered and
     * selectDataItem can only start again from level 0.
     */
    public static final int[] singleMenuId = new int[]
            {
                59
            };
    
    /////////// MENU VARIABLES ////////
    //Menu background image
    public static Image menuBackground = null;

    //Cursor image
    public static Image menuCursorImage = null;
    
    /**
     * Shared background for menus, text screens and loading; paintBackground draws it at menuX,
     * menuY. Scenes load it lazily from pack /2 when it is null, and releaseScene and clearMenu
     * null it to free memory. In scene 17 it holds a snapshot of the running level instead.
     */
    public static Image menuImage = null;
    
    public static Image bannerImage = null;

    //Menu positioning
    public static int menuX = 0;
    /**
     * Position and size of menuImage, filled in by setMenuItems. paintMenu erases this rectangle
     * before redrawing only the selected row.
     */
    public static int menuY = 0;
    public static int menuImageWidth = 0;
    public static int menuImageHeight = 0;
    public static int menuTopMargin = 10;

    //Menu height
    public static int rowHeight = 16;

    //Panel width and height
    public static int panelWidth = 132;
    public static int panelHeight = 102;

    /**
     * (176 - 132) / 2 = 22, which centres the panel on the screen width.
     */
    public static int panelX = (176 - panelWidth) / 2;
    public static int titleY = 51;

    public static int textBoxWidth = 220;
    public static int textBoxHeight=200;
    
    /**
     * Works out to (176 - 220) / 2 = -22; the line below gives (205 - 200) / 2 = 2.
     */
    public static int textX=(176-textBoxWidth)/2;
    public static int textY=(205-textBoxHeight)/2;

    /**
     * Evaluates to 22 + 10 = 32; buttonY is 51 + 10 = 61.
     */
    public static int buttonX = panelX + 10;
    public static int buttonY = titleY + 10;

    //TRUE if panel is striped
    public static boolean stripedMode = false;

    ////////////////////TEXT PLAYER VARIABLES////////////////////
    public static boolean textReady = false;
    /**
     * Set whenever the text page must be drawn again. paintText clears it after drawing, so text
     * is painted only on frames that changed it.
     */
    public static boolean textDirty = false;
    public static String helpText = null;
    public static int textStart = 0;
    public static int textLimit = 0;
    /**
     * Start offsets into pageText, one per page: element 0 is always 0 and the length is the page
     * count. Page n (counting from 1) spans pageBreaks[n - 1] up to pageBreaks[n], or up to the
     * end of the text on the last page.
     */
    public static int[] pageBreaks = null;
    /**
     * Wrapped text of the current text scene, built by loadHelpText and cut into pages by
     * pageBreaks.
     */
    public static String pageText = null;
    /**
     * Wrap width in pixels passed to GameUtils.wrapText and to every drawText call in paintText.
     */
    public static int textWidth = 140;
    public static int textRenderLimit = 1000;
    /**
     * Used for page counting, page breaks and drawing alike; changing it moves where pages split.
     */
    public static int lineHeight = 7;
    /**
     * Character range of the visible page and its page number counting from 1; loadHelpText and
     * handleTextScroll keep the three in step.
     */
    public static int pageStart = 0;
    public static int pageEnd = 0;
    public static int pageIndex = 0;
    
    /**
     * Once this is at least 1, paintLoading shows the loading text instead of the splash;
     * paintLoading itself only increments it after that point.
     */
    public static int loadingFrames = 0;
    
    //Scene shown after loading
    public static int nextSceneAfterLoad = 2;
    
    //Loading texts (in order of LANGUAGES)
    public static final String[] loadingTexts=
            {
                "LOADING",
                "LOADING",
                "Caricamento",
				"Chargement",
             "Cargando"};

    /**
     * Shared oscillator that every drawCenteredText call steps by one, and whose value it passes
     * to GameUtils.drawText. Several calls in one frame move it several steps.
     */
    public static int blinkCounter = 0;
    public static boolean blinkUp = true;

    //Set once the fonts and language are loaded
    static boolean needsMenuReset = false;
    
    //Cheat mode?
    private static boolean cheatEnabled =false;
    
    //Whether we loaded sound data or not
    public static boolean soundLoaded=false;

    /**
     * Box frames for the level intro in scene 16, read by updateIntroAnim from entry 11 of pack
     * /1.
     */
    static SpriteSheet spriteSheet = null;
    
    /**
     * Character animation of the level intro, chosen by currentLevel in groups of three.
     */
    private static AnimatedSprite animSprite=null;
    
    /**
     * Pickup icons shown under the intro text for levels 1, 4 and 7, built once per intro and
     * freed by releaseScene.
     */
    private static Vector spriteList =null;
    
    /**
     * Full-screen intro background: image 2, 3 or 4 of pack /2, depending on the level group.
     */
    private static Image spriteImage=null;

    /**
     * Name typed in scene 20. handleTextEntry appends keypad letters and keeps it to 10
     * characters, matching recordNameLength, and the -6 key in handleInput removes the last one.
     */
    public static String nameInput = "";
    /**
     * Frames left in which pressing the same key again replaces the last letter instead of adding
     * one; each press sets it to 20.
     */
    static int keyRepeatTimer = 0;
    /**
     * Position in the current key's letter row for the next press; it wraps to 0 at the row's end.
     */
    static int keyCycleIndex = 0;
    /**
     * Row of keypadLetters used by the previous press, -1 before any press.
     */
    static int lastKeyIndex = -1;
    
    //Letters cycled by the keys 1 to 9
    static final String[][] keypadLetters={{".","!","?","@","1"},{"a","b","c","2"},{"d","e","f","3"},{"g","h","i","4"},{"j","k","l","5"},{"m","n","o","6"},{"p","q","r","s","7"},{"t","u","v","8"},{"w","x","y","z","9"}};
    
    private static TextRenderer textEntryState=null;
    
    //Player to play entry loop sprite
    private static Player menuSpinner=null;
    
    //Sprite following the spinner in the intro
    private static Pickup menuSprite = null;
    
    /**
     * High-score slot that the final score reaches, or -1 when it beats no record; computed once
     * when scene 20 starts.
     */
    private static int qualifyingIndex = -1;

    ////////////////////SCORE SYSTEM////////////////////
    public static int settingsOffset = 0;

    //Records follow the saved level byte
    public static int recordBaseOffset = 1;
    /**
     * Offset of record 0 in recordData; byte 0 (settingsOffset) holds the saved level. Record n
     * starts at recordStart + n * (10 + 4), so the array is 1 + 5 * 14 = 71 bytes.
     */
    public static int recordStart = recordBaseOffset;

    //Length of a name in a record
    public static int recordNameLength = 10;

    //Length of a score in a record
    public static int recordScoreLength = 4;

    //Number of records
    public static int recordCount = 5;

    //Save data
    public static String dataFileName = "CandyBobData.rs";

    //Length of data
    public static byte[] recordData = new byte[recordBaseOffset + recordCount * (recordNameLength + recordScoreLength)];

    //Name of settings file
    public static String settingsFileName = "SnakeSettings.rs";

    static SpriteSheet bannerSprite=null;

    /**
     * Sets up the base canvas through initSystem and registers every key the game reads. These are
     * the digit keys 49 to 57 and '#' (35) and '*' (42) from the Canvas key codes, and the Canvas
     * game actions UP (1), DOWN (6), LEFT (2), RIGHT (5) and FIRE (8) that mapKey produces. It
     * also registers the codes -6 and -7, which handleSoftKeyTouch sends for the left and right
     * soft keys.
     */
    public GameScreen(Object window, Object display) {
        super(window, display);

        initSystem();

        BaseCanvas.inputState = 0;
        resetKeyMap();

        //Register all keys
        registerKey(false, 49, 49);
        registerKey(false, 50, 50);
        registerKey(false, 51, 51);
        registerKey(false, 52, 52);
        registerKey(false, 53, 53);
        registerKey(false, 54, 54);
        registerKey(false, 55, 55);
        registerKey(false, 56, 56);
        registerKey(false, 57, 57);
        registerKey(false, 35, 35);
        registerKey(false, 42, 42);
        registerKey(false, 1, 1);
        registerKey(false, 6, 6);
        registerKey(false, 2, 2);
        registerKey(false, 5, 5);
        registerKey(false, 8, 8);
        BaseCanvas.registerKey(false, -7, -7);
        BaseCanvas.registerKey(false, -6, -6);
    }

    /**
     * running is set before the thread starts, so any check of it on the new thread already sees
     * true.
     */
    public void startThread() {
        running = true;
        Thread updateT = new Thread(this);
        updateT.start();
    }

    /**
     * Game logic only ever sees the mapped code, so the raw one is kept in lastKeyCode first.
     * handleSoftKeyTouch and handlePointerMenu also call this with synthetic codes.
     */
    public void keyPressed(int i) {
        lastKeyCode = i;
        super.keyPressed(mapKey(i));
    }

    public void keyReleased(int i) {
        super.keyReleased(mapKey(i));
    }

    public void keyRepeated(int i) {
        super.keyRepeated(mapKey(i));
    }

    /**
     * Stores the position before delegating, so BaseCanvas hit tests use the new point, and then
     * marks the GameUtils pointer as down and dragging.
     */
    public void pointerDragged(int i, int i0) {
        BaseCanvas.pointerX = i;
        BaseCanvas.pointerY = i0;
        super.pointerDragged(i, i0);
        GameUtils.pointerDragging = true;
        GameUtils.pointerDown = true;
        GameUtils.pointerUp = false;

        dragState = 3;
    }

    public void pointerPressed(int i, int i0) {
        BaseCanvas.pointerX = i;
        BaseCanvas.pointerY = i0;
        super.pointerPressed(i, i0);
        GameUtils.pointerDown = true;
        GameUtils.pointerUp = false;
    }

    /**
     * Release clears the down and dragging flags. Menu rows and soft keys act on release through
     * isPointerReleasedIn, not on press.
     */
    public void pointerReleased(int i, int i0) {
        BaseCanvas.pointerX = i;
        BaseCanvas.pointerY = i0;
        super.pointerReleased(i, i0);
        GameUtils.pointerUp = true;
        GameUtils.pointerDown = false;
        GameUtils.pointerDragging = false;
    }

    /**
     * Clearing keys and pointer first stops the press that caused the switch from acting again in
     * the new scene. frameCounter 0 makes the new scene run its setup on its next paint.
     */
    public static final void setScene(int idScene) {
        BaseCanvas.clearKeys();
        BaseCanvas.clearPointer();
        // releaseScene switches on the current sceneId, so it must run before sceneId is
        // overwritten below.
        releaseScene(idScene);
        frameCounter = 0;
        previousScene = sceneId;
        sceneId = idScene;
        pressState = 0;
        cursorIndex = -1;
    }

    public static final void setSubState(int idState) {
        frameCounter = 0;
        pressState = idState;
    }

    //Return to the previous scene
    public static final void advanceScene() {
        // Returns to previousScene, except that leaving scene 4 always goes to scene 3.
        if (sceneId == 4) {
            previousScene = 3;
        }
        setScene(previousScene);
        // 512 instead of 0 makes the returned-to scene run its setup again; the dirty flags force
        // a full redraw of soft keys and overlay.
        frameCounter = 512;
        GameUtils.softKeysDirty = true;
        GameUtils.overlayDirty = true;
    }

    /**
     * Despite its name, it runs both startup stages, loading the two fonts and the current
     * language if not done yet, and sets needsMenuReset. runFrame calls it when the screen is not
     * in portrait.
     */
    public static final void stopAllSounds() {
        runStage(0);
        runStage(1);
        needsMenuReset = true;
    }

    /**
     * Ignores idStage and performs whichever stage stageIndex points at: stage 0 loads fonts 0 and
     * 1, stage 1 loads the language in languageIndex, and later calls do nothing. Two calls in a
     * row therefore finish startup, whatever arguments they get.
     */
    public static final void runStage(int idStage) {
        switch (stageIndex) {
            case 0:
                GameUtils.loadFont(0);
                GameUtils.loadFont(1);

                incrementStage();
                break;
            case 1:
                GameUtils.loadLanguage(languageIndex);
                incrementStage();
                break;
            default:
                break;
        }
    }

    public static final void incrementStage() {
        stageIndex++;
    }

    /**
     * Resets the clip to the whole canvas first, because other painters leave narrower clips, then
     * fills it with color 0, black.
     */
    public void fillBackground(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Draws the current scene. Each case runs its one-time setup when frameCounter is 0, or 512
     * after a return, and increments it. It then paints only the parts whose GameUtils dirty flags
     * are set, so most frames redraw little. paintRequested is cleared at the end of every call.
     */
    public void paintScene(Graphics g) {
        switch (sceneId) {
            case 1:

                if(needsRedraw)
                {
                    fillBackground(g);
                }
                
                paintLogo(g);
                break;

            case 2:
                // Language menu: setup installs the five entries and a single centre soft key. The
                // dirty flags are set on every frame after that, so the whole menu is redrawn each
                // frame.
                if (frameCounter == 0 || frameCounter == 512) {
                    ++frameCounter;
                    GameUtils.setFont(0);
                    setMenuItems(menuIdsGame);
                    setSoftKeys("", GameUtils.getText(0), "", false);

                    fillBackground(g);
                }
                GameUtils.softKeysDirty = true;
                GameUtils.backgroundDirty = true;
                GameUtils.menuDirty = true;
                paintMenu(g);
                paintOverlay(g);
                paintSoftKeys(g);

                break;

            case 3:
                // Main menu setup reloads font 0 and switches to menuIdsWithCode when the picker
                // is in mode 1. It starts sound 0 only if it is not already playing, so coming
                // back from submenus does not restart it.
                if (frameCounter == 0 || frameCounter == 512) {
                    ++frameCounter;

                    GameUtils.loadFont(0);

                    int[] items = GameScreen.menuIdsMain;
                    if (LanguagePicker.isEnabled()&&LanguagePicker.getMode() == 1) {
                        items = menuIdsWithCode;
                    }
                    setMenuItems(items);

                    
                    fillBackground(g);
                    paintBackground(g);
                    //Set soft key bars
                    GameScreen.setSoftKeys("", GameUtils.getText(0), "", false);
                    GameUtils.setFont(0);
                    
                    BaseCanvas.setFrameRate(15);

                    if (!SoundManager.isPlaying(0)) {
                        SoundManager.play(0,4, 1, 100, 1);
                    }
                }
                // With LanguagePicker enabled, menu, background and soft keys are forced dirty
                // every frame, giving a full repaint.
                if (LanguagePicker.isEnabled()) {
                    GameUtils.menuDirty = true;
                    GameUtils.backgroundDirty = true;
                    GameUtils.softKeysDirty = true;
                }
                
                paintOverlay(g);

                paintMenu(g);
                paintSoftKeys(g);

                break;

            case 4:
                // Level menu: a saved level of 8 or less offers both entries, anything above
                // offers only the first.
                if (frameCounter == 0 || frameCounter == 512) {
                    ++frameCounter;

                    if (GameScreen.getSavedLevel() <= 8)
                    {
                        setMenuItems(levelMenuIds);
                    }

                    else
                    {
                        setMenuItems(singleMenuId);
                    }

                    fillBackground(g);
                    paintBackground(g);
                    //Set soft key bars
                    GameScreen.setSoftKeys(GameUtils.getText(0), "", GameUtils.getText(1), false);
                    GameUtils.setFont(0);
                    // Set after setMenuItems, which had set the item height to one font height, so
                    // this menu uses rows twice as tall.
                    GameUtils.menuItemHeight = 2 * GameUtils.getFontHeight(0);
                    BaseCanvas.setFrameRate(15);
                }
                
                paintOverlay(g);
                
                paintMenu(g);
                paintSoftKeys(g);

                break;

            case 5:
            case 14:
            case 15:

                // Text scenes run setup only when frameCounter is 0, not 512; loadHelpText builds
                // pageText and pageBreaks for the scene.
                if (frameCounter == 0) {
                    ++frameCounter;
                    if (sceneId == 14) {
                        // Scene 14 sets its soft keys here because loadHelpText leaves them alone
                        // for that scene.
                        GameScreen.setSoftKeys("", GameUtils.getText(0), "", false);
                    }

                    loadHelpText();

                    fillBackground(g);
                    
                    if(menuImage==null)
                    {
                        menuImage=GameUtils.loadImage("/2", 0);
                    }
                }
                // Scene 14 repaints background, soft keys and text every frame; scenes 5 and 15
                // redraw only after handleTextScroll marks them dirty.
                if (sceneId == 14) {
                    GameUtils.backgroundDirty = true;
                    GameUtils.softKeysDirty = true;
                    textDirty = true;
                }
                paintBackground(g);
                paintText(g);
                paintOverlay(g);
                paintSoftKeys(g);

                break;

            case 9:
                // Sound question: soundLoaded is reset here, and handleInput sets it again
                // depending on which soft key is pressed.
                if (frameCounter == 0 || frameCounter == 512) {
                    ++frameCounter;
                    
                    soundLoaded=false;
                    
                    fillBackground(g);
                    
                    if(menuImage==null)
                    {
                        menuImage=GameUtils.loadImage("/2",0);
                    }
                    
                    GameUtils.setFont(0);
                    
                    GameUtils.backgroundDirty=true;
                    GameUtils.backgroundEnabled=true;
                    
                    setSoftKeys(GameUtils.getText(13), "", GameUtils.getText(14), false);
                }
                
                GameUtils.softKeysDirty=true;
                GameUtils.backgroundDirty=true;
                paintBackground(g);
                GameUtils.drawText(GameUtils.getText(10),g,176,88,102,1);
                paintSoftKeys(g);
                
                break;

            case 10:
                if(needsRedraw)
                {
                    fillBackground(g);
                }
                paintLoading(g);
                break;

            case 11:
                
                // Start-up frames of a level. The loader leaves -99: that frame releases cache 0
                // and the menu image and sets 0. The next frame turns 0 into 512, and the one
                // after that turns 512 into 513 and paints. After that it stays 513. Resuming from
                // the menu sets 1, which skips all of this and goes straight to 513.
                if (frameCounter == 0 || frameCounter == 512 || frameCounter == -99) {
                    if (frameCounter == -99) {
                        GameUtils.releaseCache(0);
                        frameCounter = 0;
                        menuImage = null;

                        break;
                    }

                    GameUtils.setFont(1);
                    lastTimeMs = -1;
                    if (frameCounter == 0) {
                        frameCounter = 512;
                        break;
                    } else {
                        ++frameCounter;
                    }
                }

                frameCounter = 513;

                // The level is drawn only while lives remain; the checks below can end it in the
                // same frame.
                if (GameScreen2.lives > 0) {
                    levelRunner.paint(g);
                }

                // When the level completes, the bonus text shows for 6000 ms from the first frame
                // that sees completion. Then the remaining time adds 50 points each, so 12 seconds
                // left add 600. After level 8, scene 18 follows. Otherwise the next level number
                // is stored in recordData and saved before the intro in scene 16.
                if (levelRunner != null && levelRunner.levelComplete) {
                    BaseCanvas.setFrameRate(15);
                    if (lastTimeMs <= 0) {
                        lastTimeMs = System.currentTimeMillis();
                    }

                    if (System.currentTimeMillis() - lastTimeMs < 6000) {
                        drawCenteredText(GameUtils.getText(52), g, GameUtils.menuWidth, 88, 102, 3);

                        GameUtils.drawText(GameUtils.getText(53) + " " + levelRunner.timeLeft + " x 50", g, 176, 88, 102 + 2 * GameUtils.getLineHeight(), 3);
                    } else { //ADVANCE THE LEVEL
                        //Add score for time remaining
                        GameScreen2.score += levelRunner.timeLeft * 50;
                        SoundManager.stopAll();
                        if (currentLevel == 8) {
                            setScene(18);
                        } else {
                            ++currentLevel;
                            setSavedLevel(currentLevel);
                            
                            BaseCanvas.saveRecordStore(dataFileName, recordData);
                            
                            setScene(16);
                        }
                        levelRunner.dispose();
                        bannerSprite=null;
                    }
                }

                // setScene does not release a level, so on running out of lives the level is
                // disposed here directly before scene 19.
                if (levelRunner != null && GameScreen2.lives <= 0) {
                    SoundManager.stopAll();
                    setScene(19);

                    levelRunner.dispose();
                    bannerSprite=null;
                }

                break;

            case 13:
                if (frameCounter == 0 || frameCounter == 512) {
                    ++frameCounter;
                    setMenuItems(menuIdsHelpNext);

                    fillBackground(g);
                    paintBackground(g);
                    //Set soft key bars
                    GameScreen.setSoftKeys(GameUtils.getText(0), "", GameUtils.getText(1), false);
                    GameUtils.setFont(0);
                    BaseCanvas.setFrameRate(15);
                }
                paintOverlay(g);
                
                paintMenu(g);
                paintSoftKeys(g);

                break;

            case 16:
                // Level intro; updateIntroAnim loads its own assets on the first call and draws
                // every frame.
                if (frameCounter == 0 || frameCounter == 512) {
                    ++frameCounter;
                    GameUtils.backgroundDirty = true;
                    GameUtils.backgroundEnabled = true;
                    GameUtils.setFont(1);
                }
                updateIntroAnim(g);
                break;

            case 17:
                // In-level menu. It expects levelRunner to be set, which holds because only the
                // running level leads here. pause() runs once, and setMenuItems, seeing sceneId
                // 17, takes a snapshot of the level as the background.
                if (frameCounter == 0 || frameCounter == 512) {
                    ++frameCounter;

                    GameUtils.loadFont(0);
                    setMenuItems(menuIdsConfirm);

                    //Set soft key bars
                    setSoftKeys("", GameUtils.getText(0), "", false);
                    GameUtils.setFont(0);
                    BaseCanvas.setFrameRate(15);

                    levelRunner.pause();
                }
                    
                paintOverlay(g);
                paintMenu(g);
                paintSoftKeys(g);

                break;

            case 18:
            case 19:
                // Scene 18 follows the last level and scene 19 the loss of all lives. They share
                // this setup, but only scene 19 starts sound 0, and only when the sounds were
                // loaded.
                if (frameCounter == 0 || frameCounter == 512) {
                    ++frameCounter;
                    
                    //Initialize menu image
                    if (menuImage == null) {
                        menuImage = GameUtils.loadImage("/2", 0);
                    }
                    GameUtils.backgroundDirty = true;
                    GameUtils.backgroundEnabled = true;
                    
                    fillBackground(g);
                    setSoftKeys("", GameUtils.getText(2), "", false);

                    GameUtils.loadFont(0);

                    GameUtils.setFont(0);

                    BaseCanvas.setFrameRate(15);

                    try {
                        if (soundLoaded && !SoundManager.isPlaying(0) && sceneId == 19) {
                            SoundManager.play(0, 2, 1, 100, 1);
                        }
                    } catch (Throwable e) {
                        System.out.println("Error Playing sound " + e);
                    }
                }
                
                // A pending paint request repaints the background and jumps straight to score
                // entry in scene 20.
                if(paintRequested)
                {
                    GameUtils.backgroundDirty=true;
                    GameUtils.backgroundEnabled=true;
                    
                    fillBackground(g);
                    
                    paintBackground(g);
                    setScene(20);
                    break;
                }
                
                paintBackground(g);
                paintOverlay(g);
                
                // Text 42 for scene 18 and 43 for scene 19.
                int idsString=42;
                if(sceneId==19)
                {
                    idsString=43;
                }
                
                 GameUtils.drawText(GameUtils.getText(idsString),g,176,88,102,3);
                paintSoftKeys(g);

                break;

            case 20:
                // Finds the first record whose score is strictly lower than GameScreen2.score.
                // insertRecord keeps the records in descending order, so this is where the new
                // score belongs. With records 500, 300, 100, 0, 0, a score of 250 gives index 2,
                // while a score of 0 beats none and gives -1.
                if (frameCounter == 0 || frameCounter == 512) {
                    ++frameCounter;

                    qualifyingIndex = -1;
                    for (int i = 0; i < recordCount; ++i) {
                        if (GameScreen2.score > GameScreen.getRecordScore(i)) {
                            qualifyingIndex = i;
                            break;
                        }
                    }

                    menuImage=GameUtils.loadImage("/2",0);
                    
                    GameUtils.backgroundDirty=true;
                    GameUtils.backgroundEnabled=true;
                    
                    fillBackground(g);
                    setSoftKeys("", "", GameUtils.getText(2), false);
                    GameUtils.setFont(0);
                    BaseCanvas.setFrameRate(15);
                    nameInput = "";
                }

                // The left soft key appears only while a qualifying name is non-empty. Both
                // branches act only on a change, so setSoftKeys is not called every frame.
                if (nameInput.length() > 0 && leftSoftLabel.equals("") && qualifyingIndex >= 0) {
                    setSoftKeys(GameUtils.getText(1), "", GameUtils.getText(2), false);
                    GameUtils.backgroundDirty = true;
                } else if (nameInput.length() <= 0 && !leftSoftLabel.equals("") && qualifyingIndex >= 0) {
                    setSoftKeys("", "", GameUtils.getText(2), false);

                    GameUtils.backgroundDirty = true;
                }
                paintBackground(g);

                GameUtils.setFont(0);
                //Check if qualified to be in high scores
                if (qualifyingIndex < 0) {
                    GameUtils.drawText(GameUtils.getText(47),
                            g, 176, 88, 51, 3);
                } //MUST ENTER NAME
                else {
                    GameUtils.drawText(GameUtils.getText(48),
                            g, 176, 88, 51, 3);
                    GameUtils.setFont(0);
                    GameUtils.drawText(GameUtils.getText(44), g, 176,
                           88, 102, 3);

                        GameUtils.setFont(1);
                    	// Restores the strip of background behind the name line, since the name is
                    	// redrawn every frame with a blinking cursor.
                    	g.drawRegion(menuImage,0,102+2*GameUtils.getFontHeight(0)-GameUtils.getFontHeight(1)/2,176,GameUtils.getFontHeight(1),0,0,102+2*GameUtils.getFontHeight(0)-GameUtils.getFontHeight(1)/2,0);
                            

                    String nameText = nameInput;

                    //Blinking cursor
                    if (BaseCanvas.frameTick % 5 > 2) {
                        // Appended on frames where frameTick % 5 is 3 or 4, two frames out of
                        // every five.
                        nameText += "/";
                    }

                    
                    GameUtils.drawText(nameText, g, 176,
                            88 - 5 * GameUtils.getLineHeight() / 2, 102 + 2 * GameUtils.getFontHeight(0), 6);

                    }

               

                paintSoftKeys(g);

                break;

            case 21:
                // Picker state 0 offers two soft keys, other states only the right one;
                // LanguagePicker.start() runs once per entry.
                if (frameCounter == 0 || frameCounter == 512) {
                    ++frameCounter;

                    if (LanguagePicker.getState() == 0) {
                        setSoftKeys(GameUtils.getText(0), "", GameUtils.getText(1), false);
                    } else {
                        setSoftKeys("", "", GameUtils.getText(1), false);
                    }
                    
                    GameUtils.softKeysDirty=true;

                    LanguagePicker.start();
                }

                LanguagePicker.paint(g);
                GameUtils.softKeysDirty = true;
                paintSoftKeys(g);

                break;

            case 22:
                // Confirmation screen; handleInput sends the left soft key to scene 8, which ends
                // the MIDlet in updateScene, and the right one back to scene 3.
                if(frameCounter==0||frameCounter==512)
                {
                    ++frameCounter;
                    
                    fillBackground(g);
                    
                    if(menuImage==null)
                    {
                        menuImage=GameUtils.loadImage("/2",0);
                    }
                    
                    GameUtils.setFont(0);
                    
                    GameUtils.backgroundDirty=true;
                    GameUtils.backgroundEnabled=true;
                    
                    setSoftKeys(GameUtils.getText(56),"",GameUtils.getText(57),false);
                }
                    
                paintBackground(g);
                GameUtils.drawText(GameUtils.getText(55),g, 176,
                        88, 102, 1);
                
                paintSoftKeys(g);
                
                break;

            case 23:
                // Pre-level animation: loads background image 1 instead of 0 and stops all sound.
                // updateStage moves on once the spinner passes x 132.
                if(frameCounter==0||frameCounter==512)
                {
                    ++frameCounter;
                    
                    //LOAD IMAGE
                    menuImage=GameUtils.loadImage("/2",1);

                    GameUtils.backgroundDirty=true;
                    GameUtils.backgroundEnabled=true;
                    
                    SoundManager.stopAll();
                }

                paintBackground(g);
                paintInput(g);
                break;
            case 24:
                // Loading screen for both sequences; the bar follows sequenceStep, which
                // runTimedSequence advances once per frame.
                if (frameCounter == 0 || frameCounter == 512) {
                    ++frameCounter;
                    
                    if(menuImage==null)
                    {
                        menuImage=GameUtils.loadImage("/2",0);
                    }

                    GameUtils.loadFont(0);

                    GameUtils.backgroundDirty = true;
                    GameUtils.backgroundEnabled = true;
                }
                
                paintProgressBarImpl(g);
                break;

            default:
                break;
        }
        paintRequested=false;
    }

    /**
     * Per-frame logic for the current scene, run before paintScene in runFrame. Scene 0 loads the
     * logo and moves to scene 10 in the same call, and scene 8 ends the MIDlet. Scenes without a
     * case have no logic.
     */
    public static void updateScene() {

        switch (sceneId) {
            case 0:
                // Sub-state 0 loads the logo and 1 passes straight through, and both go on to
                // scene 10; any other sub-state returns without a change.
                switch (pressState) {
                    case 0:
                        loadLogo();
                        setSubState(1);
                        break;
                    case 1:
                        break;
                    default:
                        return;
                }
                setScene(10);
                break;

            case 1:
                pollLogoInput();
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
                handleTextScroll();
                handleInput();
                break;

            case 8:
                //exit
                GameMIDlet.midlet.notifyDestroyed();
                break;

            case 9:
            case 22:
                handleInput();
                break;

            case 10:
                updateSplashTimer();
                break;

            case 11:
                updateGame();
                break;

            case 13:
                handleMenuInput();
                break;

            case 14:
                handleInput();
                break;

            case 16:
                updateFadeIn();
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
                handleTextEntry();
                break;

            case 21:
                LanguagePicker.update();
                break;

            case 23:
                updateStage();
                break;

            //Load a level
            case 24:
                runTimedSequence();
                break;

            default:
                break;
        }
    }

    /**
     * Frees what the outgoing scene held. It switches on sceneId, not on lastIdScene, so setScene
     * calls it before changing sceneId. Scenes without a case keep their assets; for example,
     * scene 11's level is disposed by paintScene instead.
     */
    public static final void releaseScene(int lastIdScene) {
        switch (sceneId) {

            case 1:
                releaseAssets();
                break;

            case 3:
            case 17:

                menuImage = null;
                menuBackground = null;

                if (sceneId == 17) {
                    GameUtils.releaseCache(0);
                }
                break;

            case 5:
            case 14:
            case 15:
                stopText();

                spriteSheet = null;

                break;

            case 9:
                menuImage=null;
                break;
                
            case 10:
                releaseLogoAssets();
                break;

            case 16:
                spriteSheet=null;
                animSprite=null;
                spriteImage=null;
                spriteList=null;
                    break;

            case 20:
            	textEntryState=null;
            	break;

            case 23:

                menuImage = null;

                menuSpinner=null;
                
                menuSprite=null;
                break;

            default:
                break;
        }
    }

    /**
     * Loads image 5 of pack /2 and starts the clock at once, unlike loadLogo.
     */
    public static final void startSplash() {
        splashImage = GameUtils.loadImage("/2", 5);

        splashReady = true;
        needsRedraw = true;
        splashStartTime = System.currentTimeMillis();

        splashBarY = 205 - GameUtils.getLineHeight();
    }

    /**
     * Loads the logo PNG only once into LogoHolder.logo. A load failure is swallowed and leaves
     * the image null. splashStartTime 0 leaves timing to the first paintLoading.
     */
    public static final void loadLogo() {
        if (LogoHolder.logo == null) {
            try {
                LogoHolder.logo = Image.createImage(GameMIDlet.midlet.getClass().getResourceAsStream("butterfly_logo.png"));
            } catch (Exception e) { }
        }
        
		splashImage =LogoHolder.logo;

        splashReady = true;
        needsRedraw = true;
        splashStartTime = 0;
    }

    public static final void releaseAssets() {
        splashReady = false;
        splashImage = null;
        
        GameUtils.freeMemory();
    }

    /**
     * Unlike releaseAssets, this also drops LogoHolder.logo, so the next loadLogo reads the
     * resource again.
     */
    public static final void releaseLogoAssets() {

        splashReady = false;
        splashImage = null;

        LogoHolder.logo = null;
        
        GameUtils.freeMemory();
    }

    /**
     * Clears the 176 by 205 area, draws the splash at the top-left, and draws text 16 through
     * drawCenteredText at splashBarY so that it blinks.
     */
    public static final void paintLogo(Graphics g) {
        //Don't paint
        if (!splashReady) {
            return;
        }

       
        GameUtils.fillRegion(g, 0, 0, 176, 205);
        
        g.drawImage(splashImage, 0, 0, 0);
        
        //Loading text
        GameUtils.setFont(0);
        drawCenteredText(GameUtils.getText(16), g, GameUtils.menuWidth * 3 / 4, 88, splashBarY, 3);

        needsRedraw = false;
    }

    /**
     * Until loadingFrames reaches 1, it draws the splash centred (Graphics anchor 3, HCENTER and
     * VCENTER) on white and starts the 2000 ms timer on the first draw.
     */
    public static final void paintLoading(Graphics g) {
        if (!splashReady) {
            return;
        }

        if(loadingFrames>=1)
        {
            paintBackground(g);
            GameUtils.drawText(loadingTexts[languageIndex], g, 176,
                          88, 102, 1);
            
            ++loadingFrames;
        }
        else
        {
            
        GameUtils.fillRegion(g, 0, 0, 176, 205);
        // The white fill, 0xFFFFFF, sits behind the centred splash image.
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, 176, 205);

        g.drawImage(splashImage, 88, 102, 3);
        needsRedraw = false;

        //Start sequence
        if (splashStartTime == 0) {
            splashStartTime = System.currentTimeMillis();
        }
        }

    }

    /**
     * FIRE, the '5' key or a tap leaves the splash. With the picker enabled in mode 0, the picker
     * in scene 21 comes first; otherwise the main menu in scene 3 follows.
     */
    public static final void pollLogoInput() {
        if (!splashReady) {
            return;
        }

        if (BaseCanvas.isKeyPressed(8) || BaseCanvas.isKeyPressed(53) || BaseCanvas.isPointerTapped()) {
            //Display language screen if not selected
            if (LanguagePicker.isEnabled() && (LanguagePicker.getMode() == 0)) {
                setScene(21);
            } else {
                setScene(3);
            }
            return;
        }
    }

    /**
     * Stores the labels and, only when shouldUseIcons is true, loads an icon for each label that
     * equals text 1, 2, 0 or 9. It then resets the layout, which also marks the soft keys dirty so
     * they redraw on the next paint. An empty string hides a key.
     */
    public static final void setSoftKeys(String leftSoftKeyLabel, String centerSoftKeyLabel, String rightSoftKeyLabel, boolean shouldUseIcons) {
        //Set soft labels

        leftSoftLabel = leftSoftKeyLabel;
        rightSoftLabel = rightSoftKeyLabel;
        centerSoftLabel = centerSoftKeyLabel;
        softKeysVisible = shouldUseIcons;

        if (shouldUseIcons) {

            if (!leftSoftLabel.equals("")) {
                //Left is back
                if (leftSoftLabel.equals(GameUtils.getText(1))) {
                    leftSoftIcon = GameUtils.loadImageFile("softkey_Icon_Back.png");
                }

                //Left is next
                if (leftSoftLabel.equals(GameUtils.getText(2))) {
                    leftSoftIcon = GameUtils.loadImageFile("softkey_Icon_Next.png");
                }

                //Left is ok
                if (leftSoftLabel.equals(GameUtils.getText(0))) {
                    leftSoftIcon = GameUtils.loadImageFile("softkey_Icon_Ok.png");
                }

                //Left is help
                if (leftSoftLabel.equals(GameUtils.getText(9))) {
                    leftSoftIcon = GameUtils.loadImageFile("softkey_Icon_Help.png");
                }
            }

            if (!centerSoftLabel.equals("")) {
                //Center is back
                if (centerSoftLabel.equals(GameUtils.getText(1))) {
                    centerSoftIcon = GameUtils.loadImageFile("softkey_Icon_Back.png");
                }

                //Center is next
                if (centerSoftLabel.equals(GameUtils.getText(2))) {
                    centerSoftIcon = GameUtils.loadImageFile("softkey_Icon_Next.png");
                }

                //Center is ok
                if (centerSoftLabel.equals(GameUtils.getText(0))) {
                    centerSoftIcon = GameUtils.loadImageFile("softkey_Icon_Ok.png");
                }

                //Center is help
                if (centerSoftLabel.equals(GameUtils.getText(9))) {
                    centerSoftIcon = GameUtils.loadImageFile("softkey_Icon_Help.png");
                }
            }

            if (!rightSoftLabel.equals("")) {
                //Right is back
                if (rightSoftLabel.equals(GameUtils.getText(1))) {
                    rightSoftIcon = GameUtils.loadImageFile("softkey_Icon_Back.png");
                }

                //Right is next
                if (rightSoftLabel.equals(GameUtils.getText(2))) {
                    rightSoftIcon = GameUtils.loadImageFile("softkey_Icon_Next.png");
                }

                //Right is ok
                if (rightSoftLabel.equals(GameUtils.getText(0))) {
                    rightSoftIcon = GameUtils.loadImageFile("softkey_Icon_Ok.png");
                }

                //Right is help
                if (rightSoftLabel.equals(GameUtils.getText(9))) {
                    rightSoftIcon = GameUtils.loadImageFile("softkey_Icon_Help.png");
                }
            }
        }

        resetSoftKeyLayout();
    }

    /**
     * Soft key height is the font 0 height plus 5, so a 7-pixel font gives 12 and softKeyY = 205 -
     * 12 = 193. The bar size is set only when there is no bar image.
     */
    public static final void resetSoftKeyLayout() {
        if (softkeyBarImage == null) {
            softKeyBarWidth = 176;
            softKeyBarHeight = 25;
            softKeyY = 205 - softKeyBarHeight;
        }

        GameUtils.softKeyWidth = 58;
        GameUtils.softKeyHeight = GameUtils.getFontHeight(0) + 5;
        
        GameUtils.rightSoftKeyX = 174;
        GameUtils.softKeyY = 205 - GameUtils.softKeyHeight;

        GameUtils.softKeysDirty = true;
        GameUtils.softKeysEnabled = true;
    }

    public static final void paintSoftKeys(Graphics g) {
        drawSoftKeys(g, leftSoftLabel, centerSoftLabel,
                rightSoftLabel, softKeysVisible);
    }

    /**
     * Copies the labels to GameUtils on every call, because handleSoftKeyTouch hit-tests against
     * those copies. It draws only when the soft keys are dirty and enabled, in font 1, and then
     * restores the previous font. Left text sits at x 2, right text at rightSoftKeyX (174), and
     * centre text at centerSoftKeyX plus half a key width.
     */
    public static final void drawSoftKeys(Graphics g, String leftSoftKeyLabel, String middleSoftKeyLabel, String rightSoftKeyLabel, boolean shouldUseIcons) {
        GameUtils.leftLabel = leftSoftKeyLabel;
        GameUtils.rightLabel = rightSoftKeyLabel;
        GameUtils.centerLabel = middleSoftKeyLabel;
        if (GameUtils.softKeysDirty && GameUtils.softKeysEnabled) {
            GameUtils.softKeysDirty = false;

            // Despite the name, this holds the current font index, restored at the end.
            int vAnchor = GameUtils.getFont();

            GameUtils.setFont(1);

            //Draw box for soft keys -- hide options
            GameUtils.fillRegion(g, 0, 205 - softKeyBarHeight, softKeyBarWidth, softKeyBarHeight);

            //Left soft key
            if (leftSoftKeyLabel == null || leftSoftKeyLabel.equals("")) {
            } else {

                if (!shouldUseIcons) {
                    int middleX = 0;

                    GameUtils.fillRegion(g, 0, GameUtils.softKeyY, 176,
                            GameUtils.softKeyHeight);
                    GameUtils.drawText(leftSoftKeyLabel, g, 176,
                            2 + middleX, GameUtils.softKeyY + GameUtils.softKeyHeight / 2, 6);

                } else //Draw left soft key icon
                {
                    if (leftSoftIcon != null) {
                        g.drawImage(leftSoftIcon, 2 + GameUtils.softKeyWidth / 2, GameUtils.softKeyY + GameUtils.softKeyHeight / 2, 3);
                    }
                }
            }

            //Right soft key
            if (rightSoftKeyLabel == null || rightSoftKeyLabel.equals("")) {
            } else {

                if (!shouldUseIcons) {
                    int middleX = 0;

                    GameUtils.fillRegion(g, 0, GameUtils.softKeyY, 176, GameUtils.softKeyHeight);
                    GameUtils.drawText(rightSoftKeyLabel, g, 176, GameUtils.rightSoftKeyX - middleX, GameUtils.softKeyY + GameUtils.softKeyHeight / 2, 10);
                } else //Draw right soft key icon
                {
                    if (rightSoftIcon != null) {
                        g.drawImage(rightSoftIcon, GameUtils.rightSoftKeyX + GameUtils.softKeyWidth / 2, GameUtils.softKeyY + GameUtils.softKeyHeight / 2, 3);
                    }
                }
            }

            //Center soft key
            if (middleSoftKeyLabel == null || middleSoftKeyLabel.equals("")) {
            } else {

                if (!shouldUseIcons) //Draw box for middle soft key
                {
                    GameUtils.fillRegion(g, 0, GameUtils.softKeyY, 176,
                            GameUtils.softKeyHeight);
                    GameUtils.drawText(middleSoftKeyLabel, g, 176,
                            GameUtils.centerSoftKeyX + GameUtils.softKeyWidth / 2, GameUtils.softKeyY + GameUtils.softKeyHeight / 2, 3);
                } else //Draw center soft key icon
                {
                    if (centerSoftIcon != null) {
                        g.drawImage(centerSoftIcon, GameUtils.centerSoftKeyX + GameUtils.softKeyWidth / 2, GameUtils.softKeyY + GameUtils.softKeyHeight / 2, 3);
                    }
                }
            }

            GameUtils.setFont(vAnchor);
        }
    }

    /**
     * Soft key actions per scene. Touches on the soft keys are first turned into key presses; then
     * code -6 (left), -7 (right) and FIRE are checked in that order, and only the first one
     * pressed acts. Nothing happens while soft keys are disabled.
     */
    public static final void handleInput() {
        if (!GameUtils.softKeysEnabled) {
            return;
        }

        handleSoftKeyTouch();

        if (BaseCanvas.isKeyPressed(-6)) {
            switch (sceneId) {
                case 4:
                    GameMIDlet.screen.keyPressed(8);
                    break;
                case 9:
                    // Scene 9 left key loads the five sounds of pack /5 and plays sound 0; the
                    // right key below unloads them instead. Failures are printed and ignored. Both
                    // return to options (scene 13) when pendingNewGame is set. Otherwise they load
                    // saved data, set up LanguagePicker with the current language and start the
                    // splash in scene 1.
                    soundLoaded = true;
                    try {
                        SoundManager.load("/5", 0);
                        SoundManager.load("/5", 2);
                        SoundManager.load("/5", 3);
                        SoundManager.load("/5", 1);
                        SoundManager.load("/5", 4);
                        SoundManager.play(0, 1, 1, 100, 1);
                    } catch (Throwable e) {
                        System.out.println("Error loading sound " + e);
                    }
                	if(pendingNewGame)
                	{
                		setScene(13);
                		pendingNewGame=false;
                		break;
                	}
              		loadSettings();
                    LanguagePicker.init(GameMIDlet.midlet, ImageStore.images, 176,
                            205, true);
                    if(LanguagePicker.isEnabled())
                    {         
                        // Codes are in languageIndex order, as in selectLanguage; an index outside
                        // 0 to 4 throws ArrayIndexOutOfBoundsException.
                        LanguagePicker.setLanguage((new String[]{"EN", "DE", "IT", "FR", "SP"})[languageIndex]);
                    }
                    startSplash();
                    setScene(1);
                    break;
                case 13:
                	GameMIDlet.screen.keyPressed(8);
                	break;
                case 20:
                    //Delete the last letter
                    try {
                        // On an empty name, substring throws and the exception is swallowed, so
                        // the name stays empty.
                        nameInput = nameInput.substring(0, nameInput.length() - 1);
                    } catch (Exception e) {
                    }
                    BaseCanvas.clearKeys();
                    break;
                case 22:
                	setScene(8);
                	break;
                default:
                    break;
            }
        } else if (BaseCanvas.isKeyPressed(-7)) {
            switch (sceneId) {
                case 4:
                    setScene(3);
                    break;
                case 9:
                    soundLoaded = false;
                    try {
                        SoundManager.unload(1);
                        SoundManager.unload(0);
                        SoundManager.unload(2);
                        SoundManager.unload(3);
                        SoundManager.unload(4);
                    } catch (Throwable e) {
                        System.out.println("Error unloading sounds " + e);
                    }
                	if(pendingNewGame)
                	{
                		setScene(13);
                		pendingNewGame=false;
                		break;
                	}
              		loadSettings();
                    LanguagePicker.init(GameMIDlet.midlet, ImageStore.images, 176,
                            205, true);
                    if(LanguagePicker.isEnabled())
                    {         
                        LanguagePicker.setLanguage((new String[]{"EN", "DE", "IT", "FR", "SP"})[languageIndex]);
                    }
                    startSplash();
                    setScene(1);
                    break;
                case 13:
                    setScene(3);
                    break;
                case 20:

                    //Check if qualified
                    if (qualifyingIndex >= 0 && nameInput.trim().length() > 0) {

                        // A qualifying score with a non-blank name is inserted and saved at once.
                        // A score that does not qualify just goes on to scene 14, and a qualifying
                        // score with a blank name stays on this scene.
                        insertRecord(qualifyingIndex, nameInput, GameScreen2.score);
                        BaseCanvas.saveRecordStore(dataFileName, recordData);
                        setScene(14);

                    } else if (qualifyingIndex < 0) {
                        setScene(14);
                    }
                    //Give user some time to stop pressing fire
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    BaseCanvas.clearKeys();
                    break;
                case 22:
                	setScene(3);
                	break;
                default:
                    break;
            }
        } else if (BaseCanvas.isKeyPressed(8)) {
            switch (sceneId) {
                case 14:
                    // The high-score table returns to options when it was opened from there,
                    // otherwise to the main menu.
                    if (pendingNewGame) {
                        setScene(13);
                        pendingNewGame=false;
                        break;
                    }
                    setScene(3);
                    break;
                case 18:
                    // paintScene sends the game to scene 18 only after level 8, so here FIRE
                    // resets the level to 0 and goes to score entry. The level increment below
                    // serves any other path into this scene.
                    if(currentLevel==8)
                    {
                        currentLevel=0;
                        setScene(20);
                        break;
                    }
                    ++currentLevel;
                    setScene(16);
                    break;
                case 19:
                    setScene(20);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws overlayImage once per time the overlay is marked dirty, and only while it is enabled.
     */
    public static final void paintOverlay(Graphics g) {
        if (GameUtils.overlayDirty && GameUtils.overlayEnabled) {
            GameUtils.overlayDirty = false;

            GameUtils.fillRegion(g, 0, 0, GameUtils.overlayWidth, GameUtils.overlayHeight);

            g.drawImage(overlayImage, 0, 0, 0);

            return;
        }
    }

    /**
     * Installs a new menu with the first entry selected, then sets item height to the font 0
     * height and spacing to that plus 6. The background image is a snapshot of the running level
     * in scene 17 and image 0 of pack /2 otherwise. It is centred horizontally, so a 150-pixel
     * image gives menuX (176 - 150) / 2 = 13.
     */
    public static void setMenuItems(int[] idStrings) {
        GameUtils.menuDirty = true;
        GameUtils.menuIndex = 0;
        GameUtils.menuItems = idStrings;
        GameUtils.menuCount = idStrings.length;

        // A menuWidth still at 176 means the real width has not been read yet; image 6 is loaded
        // only to take its width.
        if (menuBackground == null && GameUtils.menuWidth == 176) {
            menuBackground = GameUtils.loadImage("/2", 6);
            GameUtils.menuWidth = menuBackground.getWidth();
            
            menuBackground = null; //Free up mem, may miss a few frames
        }

        // Skipped in striped mode, where paintBackground draws lines instead of an image.
        if (menuImage == null && !stripedMode) {
        	//SPECIAL GAME MENU
        	if (sceneId == 17) {
                menuImage = levelRunner.getSnapshot();
            } else {
                menuImage = GameUtils.loadImage("/2", 0);
            }

            menuImageWidth = menuImage.getWidth();
            menuImageHeight = menuImage.getHeight();
            menuX = (176 - menuImageWidth) / 2;

            GameUtils.backgroundEnabled = true;
        }

        GameUtils.backgroundDirty = true;
        GameUtils.menuItemHeight = GameUtils.getFontHeight(0);
        GameUtils.menuItemSpacing = GameUtils.menuItemHeight + 6;
        BaseCanvas.clearPointer();
        
        GameUtils.menuActive = true;
    }

    /**
     * Turns the menu off and releases its images and the background flag, so the next scene starts
     * without them.
     */
    public static void clearMenu() {
        GameUtils.menuActive = false;
        GameUtils.menuItems = null;
        menuBackground = null;
        menuImage = null;
        
        GameUtils.backgroundEnabled = false;
        stripedMode=false;
        
        GameUtils.freeMemory();
    }

    /**
     * The menu block is centred on (88, 102). With 3 items 12 pixels high and 18 apart, it is 3 *
     * 18 - 6 = 48 pixels tall and starts at y 102 - 24 = 78, with rows at 78, 96 and 114. When
     * menuDirty is false, only the selected row is repainted. Otherwise every row is drawn and
     * menuDirty is cleared.
     */
    public static final void paintMenu(Graphics g) {
        if (!GameUtils.menuActive) {
            return;
        }

        paintBackground(g);

        int menuLeft = 88 - GameUtils.menuWidth / 2;

        int menuTop = 102 - (GameUtils.menuCount * (GameUtils.menuItemHeight + 6) - 6) / 2;

        //Create a space between each button -- cursor takes up 6 px
        GameUtils.menuItemSpacing = GameUtils.menuItemHeight + 6;

        String labelSelected= "";
        
        //Only the selected item is redrawn
        if (!GameUtils.menuDirty) {
            // -464 marks the LanguagePicker code entry rather than a text id.
            if (GameUtils.menuItems[GameUtils.menuIndex] == -464) {
                labelSelected = LanguagePicker.getCodeLabel();
            } else {
                labelSelected = GameUtils.getText(GameUtils.menuItems[GameUtils.menuIndex]);
            }

            GameUtils.fillRegion(g, menuX, menuY, menuImageWidth, menuImageHeight);
  
            if (stripedMode) {
                g.setColor(0x00000000);
                g.fillRect(0, menuTop + GameUtils.menuIndex * GameUtils.menuItemSpacing, 176,
                        GameUtils.menuItemHeight);
            } else {
                // Copies the row's strip of menuImage to the same screen y; this lines up because
                // menuY stays 0 in this class.
                g.drawRegion(menuImage, 0, menuTop + GameUtils.menuIndex * GameUtils.menuItemSpacing, 176,
                        GameUtils.menuItemHeight, 0,0, menuTop + GameUtils.menuIndex * GameUtils.menuItemSpacing
                        , 0);
            }

            drawCenteredText(GameUtils.getText(GameUtils.menuItems[GameUtils.menuIndex]), g, 132, menuLeft + GameUtils.menuWidth / 2,
                    menuTop + GameUtils.menuIndex * GameUtils.menuItemSpacing + GameUtils.menuItemHeight / 2, 3);

            return;
        }

        //Full repaint
        if (LanguagePicker.isEnabled()&&sceneId==3) {
        }
        
        GameUtils.fillRegion(g, 0, menuTop, 176, GameUtils.menuItemSpacing * GameUtils.menuCount - 6);

        for (int i = 0; i < GameUtils.menuCount; ++i) {
            if (GameUtils.menuItems[i] == -464) {
                labelSelected = LanguagePicker.getCodeLabel();
            } else {
                labelSelected = GameUtils.getText(GameUtils.menuItems[i]);
            }

            if (stripedMode) {
                g.setColor(0x00000000);
                g.fillRect(0, menuTop + i * GameUtils.menuItemSpacing, 176,
                        GameUtils.menuItemHeight);
            }
            
            if (i == GameUtils.menuIndex) {
                // Only the selected entry goes through drawCenteredText, which applies the blink
                // counter; the others are drawn plainly.
                drawCenteredText(labelSelected, g, 132, menuLeft + GameUtils.menuWidth / 2,
                        menuTop + i * GameUtils.menuItemSpacing + GameUtils.menuItemHeight / 2, 3);
            } else {
                GameUtils.drawText(labelSelected, g, 132, menuLeft + GameUtils.menuWidth / 2,
                        menuTop + i * GameUtils.menuItemSpacing + GameUtils.menuItemHeight / 2, 3);
            }
        }
 
        GameUtils.menuDirty = false;
    }

    /**
     * Draws only when the background is enabled and dirty, then clears the flag.
     */
    public static final void paintBackground(Graphics g) {
        if (!GameUtils.backgroundEnabled) {
            return;
        }

        if (GameUtils.backgroundDirty) {
            if (stripedMode) {
                GameUtils.fillRegion(g, 0, 0, 176, 205);
                
                g.setColor(0x00000000);

                int n = 205;

                // Striped mode draws a black line on every other row, y 0, 2, ..., 204, which
                // makes 103 lines.
                for (int i = 0; i < n; i += 2) {
                    g.fillRect(0, i, 176, 1);
                }
            } else {
                GameUtils.fillRegion(g, 0, 0, 176, 205);
                g.drawImage(menuImage, menuX, menuY, 0);
            }

            GameUtils.backgroundDirty = false;
        }
    }

    /**
     * Pointer hits are handled first. Then UP or '2' moves up and DOWN or '8' moves down with
     * wrap-around, and FIRE or '5' calls the current scene's select handler. Each handled key
     * clears input, so the later passes of the loop find no key and fall through to handleInput.
     */
    public static final void handleMenuInput() {
        //No menu
        if (!GameUtils.menuActive) {
            return;
        }

        handlePointerMenu();

        for (int i = 0; i < GameUtils.menuCount; ++i) {
            //Moving up
            if (BaseCanvas.isKeyPressed(1) || BaseCanvas.isKeyPressed(50)) {
                // Moving up from entry 0 wraps to the last entry, menuCount - 1.
                GameUtils.menuIndex = GameUtils.menuIndex == 0 ? GameUtils.menuCount - 1 : GameUtils.menuIndex - 1;
                GameUtils.menuDirty = true;
                //Full repaint
                GameUtils.backgroundDirty = true;
                GameUtils.softKeysDirty = true;
                BaseCanvas.clearKeys();
            } //Moving down
            else if (BaseCanvas.isKeyPressed(6) || BaseCanvas.isKeyPressed(56)) {
                GameUtils.menuIndex = GameUtils.menuIndex == GameUtils.menuCount - 1 ? 0 : GameUtils.menuIndex + 1;
                //Full repaint
                GameUtils.menuDirty = true;
                GameUtils.backgroundDirty = true;
                GameUtils.softKeysDirty = true;
                BaseCanvas.clearKeys();
            } //Select handler
            else if (BaseCanvas.isKeyPressed(8) || BaseCanvas.isKeyPressed(53)) {

                switch (sceneId) {

                    case 2:
                        selectLanguage();
                        break;
                    case 3:
                        selectMainItem();
                        break;
                    case 4:
                        selectDataItem();
                        break;
                    case 13:
                        selectOptionItem();
                        break;
                    case 17:
                        handleGameMenu();
                        break;
                    default:
                        break;
                }
                BaseCanvas.clearKeys();
            } else {
                handleInput();
            }
        }

    }

    /**
     * Position 0 starts a fresh game at level 0 with score 0 and 3 lives, and position 1 opens
     * options. Position 2 opens the picker only in mode 1, where the menu has four entries.
     * Otherwise it falls through to case 3, which opens the picker in mode 2 and scene 22 in any
     * other case.
     */
    public static final void selectMainItem() {
        switch (GameUtils.menuIndex) {
            case 0://Play
                currentLevel = 0;
                GameScreen2.score = 0;
                GameScreen2.lives = 3;
                setScene(4);
                break;

            case 1:
                setScene(13);
                break;

            case 2://Language code
            	// With the three-entry menu this test fails, so position 2 acts as the last entry.
            	if(LanguagePicker.isEnabled()&&(LanguagePicker.getMode()==1))
            	{
                    setScene(21);
                    break;
            	}
            case 3:
               if(LanguagePicker.isEnabled()&&(LanguagePicker.getMode()==2))
            	{
                    setScene(21);
            	}
               else
               {
            	setScene(22);
               }
                break;

            default:
                break;
        }
    }

    /**
     * Setting pendingNewGame before high scores, language and sound makes those screens come back
     * here to scene 13 instead of carrying on with startup.
     */
    public static final void selectOptionItem() {
        switch (GameUtils.menuIndex) {
            case 0://High scores
                pendingNewGame = true;
                setScene(14);
                break;

            case 1://Help
                setScene(5);
                break;

            case 2://Change Language
                pendingNewGame=true;
                setScene(2);
            	break;
            	
            case 3://Sound
            	pendingNewGame=true;
                setScene(9);
                GameUtils.menuDirty = true;
                break;

            case 4://About
                setScene(15);
                break;

            default:
                break;
        }
    }

    /**
     * Maps menu positions 0 to 4 to languageIndex and the picker code, loads that language and
     * saves it. Then it returns to options if opened from there, or moves on to the sound question
     * in scene 9.
     */
    public static final void selectLanguage() {

        String code = "EN";

        switch (GameUtils.menuIndex) {
            case 0://English
                languageIndex = 0;
                code = "EN";
                break;

            case 1://German
                languageIndex = 1;
                code = "DE";
                break;

            case 2://Italian
                languageIndex = 2;
                code = "IT";
                break;
                
			case 3: //French
				languageIndex=3;
				code="FR";
				break;
            case 4: //SPANISH
				languageIndex=4;
				code="SP";
            	break;
            default:
                break;
        }

        GameUtils.loadLanguage(languageIndex);
        
        if(LanguagePicker.isEnabled())
        {
            LanguagePicker.setLanguage(code);
        }
        
        //Persist to record store
        byte[] settings =
        {
            (byte) languageIndex
        };

        // The settings store holds just this one byte; updateSplashTimer reads it at the next
        // start to skip the language menu.
        BaseCanvas.saveRecordStore(settingsFileName, settings);
        
        if(pendingNewGame)
        {
            setScene(13);
            pendingNewGame=false;
        }
        else
        {
            setScene(9);
            
        }
    }

    /**
     * New game writes level 0 into recordData and saves it before the pre-level animation;
     * continue reads the saved level instead. Both give 3 lives and keep the score that
     * selectMainItem set.
     */
    public static final void selectDataItem() {
        switch (GameUtils.menuIndex) {
            //New game
            case 0:
                setSavedLevel(0);
                currentLevel = 0;

                GameScreen2.lives = 3;
                BaseCanvas.saveRecordStore(dataFileName, recordData);
                setScene(23);
                break;


            //Continue
            case 1:
                currentLevel = GameScreen.getSavedLevel();
                GameScreen2.lives = 3;
                setScene(23);
                break;

            default:
                break;
        }
    }

    /**
     * Uses the same layout formula as paintMenu, so the hit boxes match the drawn rows. Pressing
     * on a row selects it; releasing on a row sends key 53 ('5'), which mapKey passes through and
     * handleMenuInput takes as select.
     */
    public static final void handlePointerMenu() {
        int menuLeft = 88 - GameUtils.menuWidth / 2;
        int menuTop = 102 - (GameUtils.menuCount * (GameUtils.menuItemHeight + 6) - 6) / 2;

        //Handle touch events for menu items
        for (int i = 0; i < GameUtils.menuCount; ++i) {
            if (BaseCanvas.isPointerDownIn(menuLeft, menuTop + i * GameUtils.menuItemSpacing, GameUtils.menuWidth, GameUtils.menuItemHeight)) {
                if (GameUtils.menuIndex != i) {
                    GameUtils.menuIndex = i;
                    GameUtils.menuDirty = true;
                    GameUtils.backgroundDirty = true;
                    GameUtils.softKeysDirty = true;
                }
            }
            if (BaseCanvas.isPointerReleasedIn(menuLeft, menuTop + i * GameUtils.menuItemSpacing, GameUtils.menuWidth, GameUtils.menuItemHeight)) {
                GameMIDlet.screen.keyPressed(53);
                GameUtils.backgroundDirty = true;
                GameUtils.softKeysDirty = true;
            }
        }
    }

    /**
     * Each hit box is one key width wide and twice the key height tall, starting one key height
     * above softKeyY, so it reaches above the bar. Releasing on the left key sends -6 and returns
     * at once; the right key sends -7 and the centre key sends 8.
     */
    public static final void handleSoftKeyTouch() {
        //Left soft key touched
        if (GameUtils.leftLabel == null || GameUtils.leftLabel.equals("")) {
        } else {
            if (BaseCanvas.isPointerDownIn(2, GameUtils.softKeyY - GameUtils.softKeyHeight, GameUtils.softKeyWidth,
                    2 * GameUtils.softKeyHeight)) {
                GameUtils.leftSoftKeyPressed = true;
                GameUtils.rightSoftKeyPressed = false;
                GameUtils.softKeysDirty = true;
            }

            if (BaseCanvas.isPointerReleasedIn(2, GameUtils.softKeyY - GameUtils.softKeyHeight, GameUtils.softKeyWidth,
                    2 * GameUtils.softKeyHeight)) {
                GameUtils.leftSoftKeyPressed = false;
                GameUtils.rightSoftKeyPressed = false;
                GameUtils.softKeysDirty = true;
                GameMIDlet.screen.keyPressed(-6);
                BaseCanvas.clearPointer();
                return;
            }
        }

        //Right soft key touched
        if (GameUtils.rightLabel == null || GameUtils.rightLabel.equals("")) {
        } else {
            // The right box ends at rightSoftKeyX: with width 58 it spans x 116 to 174.
            if (BaseCanvas.isPointerDownIn(GameUtils.rightSoftKeyX - GameUtils.softKeyWidth, GameUtils.softKeyY - GameUtils.softKeyHeight, GameUtils.softKeyWidth, 2 * GameUtils.softKeyHeight)) {
                GameUtils.leftSoftKeyPressed = false;
                GameUtils.rightSoftKeyPressed = true;
                GameUtils.softKeysDirty = true;
            }

            if (BaseCanvas.isPointerReleasedIn(GameUtils.rightSoftKeyX - GameUtils.softKeyWidth, GameUtils.softKeyY - GameUtils.softKeyHeight, GameUtils.softKeyWidth, 2 * GameUtils.softKeyHeight)) {
                GameUtils.leftSoftKeyPressed = false;
                GameUtils.rightSoftKeyPressed = false;
                GameUtils.softKeysDirty = true;
                GameMIDlet.screen.keyPressed(-7);
                BaseCanvas.clearPointer();
            }
        }

        //Middle soft key touched
        if (GameUtils.centerLabel == null || GameUtils.centerLabel.equals("")) {
        } else {
            if (BaseCanvas.isPointerDownIn(GameUtils.centerSoftKeyX, GameUtils.softKeyY - GameUtils.softKeyHeight, GameUtils.softKeyWidth, 2 * GameUtils.softKeyHeight)) {
                GameUtils.softKeysDirty = true;
            }

            if (BaseCanvas.isPointerReleasedIn(GameUtils.centerSoftKeyX, GameUtils.softKeyY - GameUtils.softKeyHeight, GameUtils.softKeyWidth, 2 * GameUtils.softKeyHeight)) {
                GameUtils.softKeysDirty = true;
                GameMIDlet.screen.keyPressed(8);
                BaseCanvas.clearPointer();
            }
        }

    }

    /**
     * Builds pageText for the text scenes. Scene 5 uses text 39 and scene 15 text 41, both
     * upper-cased and wrapped, while scene 14 lists the five records as name and score lines. It
     * then fills pageBreaks, shows page 1 and, outside scene 14, sets soft keys that depend on
     * whether there is more than one page.
     */
    public static final void loadHelpText() {
        helpText = "El blog moderno es una evoluci\u00f3n de los diarios en l\u00ednea donde la gente escrib\u00eda sobre su vida personal, como si fuesen un diario \u00edntimo pero en red. Las p\u00e1ginas abiertas Webring inclu\u00edan a miembros de la comunidad de diarios en l\u00ednea. Justin Hall, quien escribi\u00f3 desde 1994 su blog personal, mientras era estudiante de la Universidad de Swarthmore, es reconocido generalmente como uno de los primeros blogueros.Tambi\u00e9n hab\u00eda otras formas de diarios online. Un ejemplo era el diario del programador de juegos John Carmack, publicado mediante el protocolo Finger. Los sitios web, como los sitios corporativos y las p\u00e1ginas web personales, ten\u00edan y todav\u00eda tienen a menudo secciones sobre noticias o novedades, a menudo en la p\u00e1gina principal y clasificados por fecha. Uno de los primeros precursores de un blog fue el sitio web personal de Kibo, actualizado mediante USENET.Los primeros blogs eran simplemente componentes actualizados de sitios web comunes. Sin embargo, la evoluci\u00f3n de las herramientas que facilitaban la producci\u00f3n y mantenimiento de art\u00edculos web publicados y ordenados de forma cronol\u00f3gica hizo que el proceso de publicaci\u00f3n pudiera dirigirse hacia muchas m\u00e1s personas, y no necesariamente con conocimientos t\u00e9cnicos. \u00daltimamente, esto ha llevado a que en la actualidad existan diversos tipos de formas de publicar blogs. Por ejemplo, el uso de alg\u00fan tipo de software basado en navegador es hoy en d\u00eda un aspecto com\u00fan del blogging. Los blogs pueden ser almacenados mediante servicios de alojamiento de blogs dedicados o pueden ser utilizados mediante software para blogs como Blogger o LiveJournal, o mediante servicios de alojamiento web corrientes como DreamHost.El t\u00e9rmino weblog fue acu\u00f1ado por Jorn Barger el 17 de diciembre de 1997. La forma corta, blog, fue acu\u00f1ada por Peter Merholz, quien dividi\u00f3 la palabra weblog en la frase we blog en la barra lateral de su blog Peterme.com en abril o mayo de 1999.2 3 4 R\u00e1pidamente fue adoptado tanto como nombre y verbo (asumiendo bloguear como editar el weblog de alguien o a\u00f1adir un mensaje en el weblog de alguien).Tras un comienzo lento, los blogs ganaron popularidad r\u00e1pidamente: el sitio Xanga, lanzado en 1996, s\u00f3lo ten\u00eda 100 diarios en 1997, pero m\u00e1s de 50.000.000 en diciembre de 2005. El uso de blogs se difundi\u00f3 durante 1999 y los siguientes a\u00f1os, siendo muy popularizado durante la llegada casi simult\u00e1nea de las primeras herramientas de alojamiento de blogs:Open Diary lanzado en octubre de 1998, pronto creci\u00f3 hasta miles de diarios online. Open Diary innov\u00f3 en los comentarios de los lectores, siendo el primer blog comunitario donde los lectores pod\u00edan a\u00f1adir comentarios a las entradas de los blogs.Brad Fitzpatrick comenz\u00f3 LiveJournal en marzo de 1999.Andrew Smales cre\u00f3 Pitas.com en julio de 1999 como una alternativa m\u00e1s f\u00e1cil para mantener una p\u00e1gina de noticias en un sitio web, seguido de Diaryland en septiembre de 1999, centr\u00e1ndose m\u00e1s en la comunidad de diarios personales.5Evan Williams y Meg Hourihan (Pyra Labs) lanzaron Blogger.com en agosto de 1999 (adquirido por Google en febrero de 2003)El blogging combinaba la p\u00e1gina web personal con herramientas para poder enlazar con otras p\u00e1ginas m\u00e1s f\u00e1cilmente \u2014 en concreto permalinks, blogrolls y trackbacks. Esto, junto a los motores de b\u00fasqueda de weblogs permiti\u00f3 a los blogueros llevar un seguimiento de los hilos que les conectaban con otros con intereses similares.";

        int helpTextId = 39;

        if (sceneId == 15) {
            helpTextId = 41;
        }

        

        GameUtils.setFont(1);
        
        // High scores are neither wrapped nor upper-cased; each record gets its own line.
        if (sceneId != 14) {
            pageText = GameUtils.wrapText(GameUtils.getText(helpTextId).toUpperCase(), textWidth, textRenderLimit);
            if (sceneId == 15) {
                // The scene 15 text has a {0} placeholder that is filled with the MIDlet-Version
                // application property.
                pageText = GameUtils.replace(pageText,"{0}",GameMIDlet.midlet.getAppProperty("MIDlet-Version"));
            }
        } else {
        	pageText="\n";
            for (int i = 0; i < recordCount; ++i) {
                pageText = pageText + getRecordName(i) + "   -   " + getRecordScore(i) + "\n";
            }
        }

        // countPages fixes the number of pages, and each later break is found from the one before
        // it. With three pages, pageBreaks becomes {0, b1, b2}, and page 1 spans 0 to b1.
        pageBreaks = new int[GameUtils.countPages(pageText, lineHeight)];

        pageBreaks[0] = 0;
        pageStart = 0;
        pageIndex = 1;

        if (pageBreaks.length > 1) {
            for (int i = 2; i <= pageBreaks.length; ++i) {
                pageBreaks[i - 1] = GameUtils.nextPageBreak(pageText, pageBreaks[i - 2], lineHeight);
            }

            pageEnd = pageBreaks[1];
        } else {
            pageEnd = pageText.length();
        }

        // Sets the visible range for page 1: from 0 to pageBreaks[1], or to the end of the text
        // when there is a single page.
        pageStart = 0;
        pageEnd = pageText.length();

        if (pageBreaks.length > 1) {
            if (pageIndex > 1) {
                pageStart = pageBreaks[pageIndex - 1];
            }
            if (pageIndex < pageBreaks.length) {
                pageEnd = pageBreaks[pageIndex];
            }
        }

        textDirty = true;
        textReady = true;
        GameUtils.backgroundDirty = true;

        if (sceneId != 14) {
            if (pageBreaks.length > 1) {
                setSoftKeys(GameUtils.getText(11), "", GameUtils.getText(2), false);
            } else {
                setSoftKeys("", "", GameUtils.getText(11), false);
            }
        }
    }

    public static final void stopText() {
        textReady = false;
    }

    /**
     * Draws the title near the top (text 9, or 37 for scene 15 and 36 for scene 14) and the
     * current page around y 102. Except for high scores, it also draws a "page / total" line above
     * the soft keys. It runs only when text is loaded and dirty.
     */
    public static final void paintText(Graphics g) {

        if (!textReady || !textDirty) {
            return;
        }

        int pageWidth = textWidth;
        String pageTextNow = pageText;
        // This local shadows the pageText field and holds only the visible page.
        String pageText = pageTextNow.substring(pageStart, pageEnd);

        int pageAreaHeight = 205 - GameUtils.softKeyHeight;
        int pageTop = 102;

        // The clip stops at the top of the soft key bar, so the page cannot draw over it.
        g.setClip(0, 0, 176, pageAreaHeight);

        int titleString = 9;

        if (sceneId == 15) {
            titleString = 37;
        } else if (sceneId == 14) {
            titleString = 36;
        }

		//DRAW TITLE
		GameUtils.setFont(0);
        GameUtils.drawText(GameUtils.getText(titleString), g, pageWidth, 88,
                6, 17, lineHeight);

		GameUtils.setFont(1);
        GameUtils.drawText(pageText, g, pageWidth, 88,
                pageTop, 3, lineHeight);

		//Draw page number, not for high scores
        if (sceneId != 14) {
            GameUtils.drawText("- " + pageIndex + " / " + pageBreaks.length + " -", g, pageWidth, 88,
                    198 - GameUtils.softKeyHeight, 3, lineHeight);
        }

        textDirty = false;
    }

    /**
     * The right soft key or RIGHT moves one page forward, and the left soft key or LEFT one page
     * back. Going past either end returns to the previous scene through advanceScene. Labels are
     * rewritten directly for the new page, the range is recomputed from pageBreaks, and keys are
     * cleared so one press moves one page.
     */
    public static final void handleTextScroll() {
        if (!textReady) {
            return;
        }

        //Move down
        if (BaseCanvas.isKeyPressed(-7) || BaseCanvas.isKeyPressed(5)) {
            // On the last page, moving forward leaves the scene instead of going past the end.
            if (pageIndex == pageBreaks.length) {
                advanceScene();
            } else {
                ++pageIndex;
            }

            if (pageIndex == pageBreaks.length || pageBreaks.length == 1) {
                leftSoftLabel = GameUtils.getText(1);
                rightSoftLabel = GameUtils.getText(11);
            } else {
                leftSoftLabel = GameUtils.getText(1);

                rightSoftLabel = GameUtils.getText(2);
            }
            textDirty = true;
            GameUtils.softKeysDirty = true;
            GameUtils.backgroundDirty = true;
        } else if (BaseCanvas.isKeyPressed(-6) || BaseCanvas.isKeyPressed(2)) //Move up
        {
            if (pageIndex > 1 && pageBreaks.length > 1) {
                if (pageIndex == 2) {
                    leftSoftLabel = GameUtils.getText(11);
                } else {
                    leftSoftLabel = GameUtils.getText(1);
                }

                rightSoftLabel = GameUtils.getText(2);
            } else {
                advanceScene();
            }

            --pageIndex;
            textDirty = true;
            GameUtils.softKeysDirty = true;
            GameUtils.backgroundDirty = true;
        }

        // The same range calculation as in loadHelpText, repeated every frame for the current
        // pageIndex.
        pageStart = 0;
        pageEnd = pageText.length();

        if (pageBreaks.length > 1) {
            if (pageIndex > 1) {
                pageStart = pageBreaks[pageIndex - 1];
            }
            if (pageIndex < pageBreaks.length) {
                pageEnd = pageBreaks[pageIndex];
            }
        }

        BaseCanvas.clearKeys();
    }

    /**
     * Once the splash has been shown for more than 2000 ms, it reads the settings store. With no
     * store, the language menu (scene 2) follows loading; otherwise the sound question (scene 9)
     * does. The startup load sequence 0 then runs in scene 24.
     */
    public static final void updateSplashTimer() {
        if (!splashReady) {
            return;
        }

        if (splashStartTime != 0 && System.currentTimeMillis() - splashStartTime > 2000) {
            byte[] loaded = BaseCanvas.loadRecordStore(settingsFileName);

            //No saved language: show language selection
            if (loaded == null) {
                nextSceneAfterLoad = 2;
            } else {
                // The first byte is the languageIndex that selectLanguage wrote.
                languageIndex = loaded[0];
                nextSceneAfterLoad = 9;
            }

            startSequence(0);

            setScene(24);
        }
    }

    /**
     * Steps the shared counter by one on every call, rising to 2 and falling to -4 and back, so
     * the values run 1, 2, 1, 0, ..., -4, -3, .... It then draws through GameUtils.drawText with
     * that counter and a limit of 1000.
     */
    public static final void drawCenteredText(String text, Graphics g, int maxX, int x, int y, int anchor) {
        if (blinkCounter == -4) {
            blinkUp = true;
            
        } else if (blinkCounter == 2) {
            blinkUp = false;
        }

        if (blinkUp) {
            ++blinkCounter;
        } else {
            --blinkCounter;
        }

        GameUtils.drawText(text, g, maxX, x, y, anchor, 1000, blinkCounter);
        
    }

    public void releaseResources() {
        
    }

    /**
     * Runs one frame: update, then paint. When the canvas is not taller than wide, it blanks the
     * screen and shows text 54 instead, and only exit, FIRE or '5' leads on to scene 8.
     */
    public void runFrame() {
        //Get the canvas graphics object
        Graphics g = screenGraphics;

        //Landscape is not supported
        if (getWidth() >= getHeight()) {
            fillBackground(g);
            // needsMenuReset becomes true once fonts and language are loaded, so this runs only
            // before that has happened.
            if(!needsMenuReset)
            {
                stopAllSounds();
            }
            
            GameUtils.menuDirty=true;
            textDirty=true;
            GameUtils.softKeysDirty=true;
            GameUtils.backgroundDirty=true;
            
            // Together with the dirty flags, this makes the scene set itself up and redraw
            // completely when portrait returns; a running level is moved to its menu first.
            frameCounter=512;
            
            if (sceneId == 11) {
                SoundManager.stopAll();
                GameUtils.loadFont(0);
                
                setScene(17);
            }
            
            GameUtils.setFont(1);
            
            g.setClip(0, 0, getWidth(), getHeight());
            GameUtils.drawText(GameUtils.getText(54),g, getWidth(), getWidth() / 2,
                    getHeight() / 2, 3);
            // Without an exit request or FIRE or '5', the frame ends here and the scene's own
            // logic does not run.
            if (!GameUtils.exitRequested() && !BaseCanvas.isKeyPressed(8) && !BaseCanvas.isKeyPressed(53)) {
                return;
            }
            setScene(8);
        }

        //Update game logic
        updateScene();

        //Draw
        paintScene(g);
        if (dragState > 0) {
        }
    }

    /**
     * Fixes the logical screen at 176 by 205 and 15 frames per second, turns touch on and key
     * repeat off, and loads sound data from pack /0 with volume 5. Sound errors are printed and
     * ignored, so the game starts without sound.
     */
    private static final void initSystem() {
        BaseCanvas.setScreenWidth(176);
        BaseCanvas.setScreenHeight(205);
        BaseCanvas.setSoundOn(soundLoaded);
        BaseCanvas.setFrameRate(15);
        BaseCanvas.setSoundOn(true);

        GameUtils.canvas = BaseCanvas.getInstance();

        BaseCanvas.setTouchEnabled(true);
        BaseCanvas.setRepeatEnabled(false);
        
        try {
			BaseCanvas.loadSoundData("/0");
            SoundManager.setVolume(5);
		} catch (Throwable t) {
			System.out.println("Error initializing Sound!");
		}
        
    }

    /**
     * Canvas calls this when it becomes visible again; it is routed to resumeCanvas.
     */
    public void showNotify() {
        resumeCanvas();
    }

    public void hideNotify() {
        pauseCanvas();
    }

    /**
     * Marks every layer dirty so the next paint redraws everything. A running level, scene 11 with
     * frameCounter 513, is paused, its sounds are stopped and the in-level menu opens. The picker
     * is invalidated as well.
     */
    public void pauseCanvas() {
        super.pauseCanvas();
        GameUtils.menuDirty = true;
        textDirty=true;
        GameUtils.softKeysDirty=true;
        GameUtils.backgroundDirty=true;
        
        if (sceneId == 11 && frameCounter > 512) {
            //Open the game menu so the game does not continue on its own
            if(levelRunner!=null)
            {
                levelRunner.pause();
            }
            SoundManager.stopAll();
            setScene(17);
        }

        LanguagePicker.invalidate();
    }

    /**
     * Does the same on return, so a level that came back while still running also lands in its
     * menu.
     */
    public void resumeCanvas() {
        super.resumeCanvas();
        GameUtils.menuDirty = true;
        textDirty = true;
        GameUtils.softKeysDirty = true;
        GameUtils.backgroundDirty=true;
        if (sceneId == 11 && frameCounter > 512) {
            if(levelRunner!=null)
            {
                levelRunner.pause();
            }
            SoundManager.stopAll();
            setScene(17);
        }

        LanguagePicker.invalidate();
    }

    /**
     * Handles input for a running level. It is skipped on the startup frames, where frameCounter
     * is -99 or 0, and at most one input branch acts per frame, in the order written.
     * levelRunner.update() then advances the level on every call.
     */
    public static void updateGame() {
        if (frameCounter == -99) {
            return;
        }

        //Ensure it isn't set to first frame
        if (frameCounter == 0) {
            return;
        }

        // LEFT or '4' gives direction 1, and RIGHT or '6' direction 0, but only once the level has
        // started. The first FIRE starts the level at 30 frames per second and later ones call
        // onFire. Releasing any direction key sets direction 4.
        if ((BaseCanvas.isKeyPressed(2) || BaseCanvas.isKeyPressed(52)) && !levelRunner.waitingToStart) {
            levelRunner.setDirection(1);
        } else if ((BaseCanvas.isKeyPressed(5) || BaseCanvas.isKeyPressed(54)) && !levelRunner.waitingToStart) {
            levelRunner.setDirection(0);
        } else if (BaseCanvas.isKeyPressed(8) || BaseCanvas.isKeyPressed(53)) {
            if (levelRunner.waitingToStart) {
                levelRunner.waitingToStart = false;
                BaseCanvas.setFrameRate(30);
            } else {
                levelRunner.onFire();
            }
        } else if (BaseCanvas.isKeyPressed(-6) && !levelRunner.levelComplete) {
            //Pause and open game menu
            SoundManager.stopAll();

            GameUtils.menuDirty = true;

            setScene(17);
        } else if (BaseCanvas.isKeyReleased(2) || BaseCanvas.isKeyReleased(5) || BaseCanvas.isKeyReleased(52) || BaseCanvas.isKeyReleased(54)) {
            levelRunner.setDirection(4);
        }
        
        //Cheat: finish the level
        if (BaseCanvas.isKeyPressed(49)&&cheatEnabled) {
            if (levelRunner != null) {
                levelRunner.levelComplete = true;
            }
        }
        
        // The level keeps updating even on frames where the menu was just opened above.
        if(levelRunner!=null)
        {
            levelRunner.update();
        }
    }

    /**
     * Paints the level intro. On the first call it reads the box frames and picks the animation
     * and background by level group: levels 0 to 2 use animation 0 and image 2, levels 3 to 5
     * animation 1 and image 3, and levels 6 to 8 animation 2 and image 4. Each frame it draws the
     * background, the animation, a box sized to the level text, and text 16.
     */
    public static final void updateIntroAnim(Graphics g) {
        if (spriteSheet == null || animSprite==null||spriteImage==null) {
            spriteSheet=new SpriteSheet();
            // Any open pack is closed before /1 is opened, and /1 is closed right after its entry
            // is read.
            BaseCanvas.closePack();
            BaseCanvas.openPack("/1");
            byte[] sheetData = BaseCanvas.readPackEntry(11);
            BaseCanvas.closePack();
            spriteSheet.load(sheetData, 0);
            spriteSheet.configure(0, 0, 1, 0);
        
            switch(currentLevel)
            {
                case 0:
                case 1:
                case 2:

                    animSprite = AnimatedSprite.create(0, 0, 68);
                    animSprite.setFrame(0);
                    
                    //LOAD SPRITE IMAGE
                    spriteImage=GameUtils.loadImage("/2",2);
                    
                    break;
                case 3:
                case 4:
                case 5:
                    animSprite=AnimatedSprite.create(1,0,68);
                    animSprite.setFrame(0);
                    
                    //LOAD SPRITE IMAGE
                    spriteImage=GameUtils.loadImage("/2",3);
                    break;
                case 6:
                case 7:
                case 8:
                    animSprite=AnimatedSprite.create(2,0,68);
                    animSprite.setFrame(0);
                    
                    //LOAD SPRITE IMAGE
                    spriteImage=GameUtils.loadImage("/2",4);
                    break;
                default:
                    break;
            }
        }
        g.setClip(0, 0, 176, 205);
            
        g.drawImage(spriteImage, 0, 0, 0);
        
        //Draw animation
        animSprite.paint(g);

        Pickup.tick();

        g.setClip(0, 0, 176, 205);
        // %1 in the level's info text becomes that level's GameScreen2.levelGoals value; infoIds
        // repeats 32, 33, 34 for each group of three levels.
        String infoText =  GameUtils.replace(GameUtils.getText(infoIds[currentLevel]),"%1",""+GameScreen2.levelGoals[currentLevel]);
        
        int width=spriteSheet.getWidth(0);
        int height=spriteSheet.getHeight(0);
        int tileHeight=spriteSheet.getHeight(2);

        // Text takes 80% of the frame width and starts a tenth of the width in, so a 150-pixel
        // frame gives 120 pixels of text starting 15 pixels inside.
        int textWidth=width*8/10;
        
        //Add a little more height to allow an extra line
        int newTextHeight = GameUtils.getTextHeight(infoText, textWidth, GameUtils.getFontHeight(GameUtils.getFont()))+Pickup.scaler.scale(10);
        
        //Number of middle tiles
        int roundToTileSize = (newTextHeight - 2 * height) / tileHeight + 1;

        // The box is a top frame, a bottom frame and enough middle tiles for the text. With frame
        // height 20, tile height 10 and text height 70, (70 - 40) / 10 + 1 = 4 tiles, and the box
        // is 4 * 10 + 40 = 80 pixels. A low text can give 0 or a negative count, and then no
        // middle tile is drawn.
        int newLineCount = 0;

        //Multiply by number of tiles
        if (roundToTileSize > 0) {
            newLineCount = roundToTileSize * tileHeight;
        }

        //Round size of text based on height
        int boxHeight = newLineCount + (2 * height);

        int newBoxWidth = width;

        int boxX = (176 - newBoxWidth) / 2;
        // The box bottom sits 20 pixels above the screen bottom, so an 80-pixel box gives boxY 205
        // - 80 - 20 = 105.
        int boxY = 205 - boxHeight-20;

        int textX=boxX+(width/10);
        int textY=boxY+(height/4);
        
        // Middle tiles start right under the top frame; after the loop, textY2 is where the bottom
        // frame goes.
        int textY2 = boxY + height;

        spriteSheet.drawFrame(g, 0, boxX, boxY, 0);

        //Middle tiles of the box
        for (int a = 0; a < roundToTileSize; a++) {
            spriteSheet.drawFrame(g, 2, boxX, textY2, 0);
            textY2 += tileHeight;
        }

        spriteSheet.drawFrame(g, 1, boxX, textY2, 0);

        GameUtils.drawText(infoText, g, textWidth, textX, textY, 0);

        //Icons for the collectibles of the level
        if(spriteList==null&&(currentLevel==1||currentLevel==4||currentLevel==7))
        {
            // Built once per intro, and only for levels 1, 4 and 7: one Pickup per collectible
            // type that has a positive quantity in GameScreen2.getScoreRow, laid out left to
            // right.
            spriteList=new Vector();

            int[] quantities=GameScreen2.getScoreRow(currentLevel);

            int sampleX=textX;
            // Placed at the bottom of the text area, inside the 10-unit margin that was added to
            // the text height.
            int sampleY=textY+newTextHeight-Pickup.scaler.scale(10);

            int[] bounds=new int[4];

            for (int x = 0; x < quantities.length; ++x) {
                if(quantities[x]>0){
                            Pickup sprite=Pickup.create(x,sampleX,sampleY);
                            spriteList.addElement(sprite);

                            sprite.getBounds(bounds);

                            int width2=bounds[2]-bounds[0];
                            // Each icon is centred half a width to the right, and the next starts
                            // 6/5 of a width later. Icons 20 pixels wide thus sit at x + 10, x +
                            // 34, x + 58, with 4 pixels between them.
                            sprite.x = sampleX + width2/2;
                            sampleX+=width2*6/5;
            }
                                
                                
                            }
        }
        
        if(spriteList!=null)
        {
            for(int x=0;x<spriteList.size();x++)
            {
                ((Pickup)spriteList.elementAt(x)).paint(g);
            }
        }

        //Keep the sprite above the box
        if(animSprite!=null)
        {
            // Keeps the character halfway between the screen top and the box, so boxY 105 puts it
            // at y 52.
            animSprite.y=boxY/2;
        }
        
        drawCenteredText(GameUtils.getText(16), g, GameUtils.menuWidth, 88, 184, 17);

        
    }

    /**
     * FIRE, '5' or a tap starts loading sequence 1, which builds the level, in scene 24. Otherwise
     * the intro animation advances until its x reaches 176, the screen width, and then restarts at
     * 0.
     */
    public static final void updateFadeIn() {
        if(BaseCanvas.isKeyPressed(8)||BaseCanvas.isKeyPressed(53)||BaseCanvas.isPointerTapped())
        {
            startSequence(1);
            setScene(24);
        }
        
        if(animSprite!=null&&animSprite.x<176 )
        {
            animSprite.update();
        }
        else if(animSprite!=null&&animSprite.x>=176)
        {
            animSprite.x=0;
        }
    }

    /**
     * Resume returns to scene 11 with frameCounter 1, which skips the level's startup frames, then
     * frees the menu and resumes the level. Quit disposes the level and clears levelRunner before
     * going back to the main menu.
     */
    public static final void handleGameMenu() {
        switch (GameUtils.menuIndex) {
            case 0: //RESUME
                setScene(11);
                frameCounter=1;
                GameUtils.setFont(1);
                clearMenu();

                levelRunner.resume();
                return;
            case 1: //Quit the level
                levelRunner.dispose();
                levelRunner=null;

                setScene(3);
                //KILL MENU
                if(stripedMode)
                {
                    clearMenu();
                }
                break;
            default:
                break;
        }
    }
    

    /**
     * Multi-tap name entry: keys '1' to '9' select rows 0 to 8 of keypadLetters. Pressing the same
     * key again within 20 frames replaces the last letter with the next one in that row. A
     * different key or a pause starts again at the row's first letter. For example, pressing '2'
     * quickly gives "a", then "b", "c", "2" and "a" again.
     */
    public static final void handleTextEntry() {

        //Get the pressed key
        int keyCode=-1;
        
        if(BaseCanvas.isKeyPressed(49))
        {
            keyCode=0;
        }
        else if(BaseCanvas.isKeyPressed(50))
        {
            keyCode=1;
        }
        else if(BaseCanvas.isKeyPressed(51))
        {
            keyCode=2;
        }
        else if(BaseCanvas.isKeyPressed(52))
        {
            keyCode=3;
        }
        else if(BaseCanvas.isKeyPressed(53))
        {
            keyCode=4;
        }
        else if(BaseCanvas.isKeyPressed(54))
        {
            keyCode=5;
        }
        else if(BaseCanvas.isKeyPressed(55))
        {
            keyCode=6;
        }
        else if(BaseCanvas.isKeyPressed(56))
        {
            keyCode=7;
        }
        else if(BaseCanvas.isKeyPressed(57))
        {
            keyCode=8;
        }
        
        // Apply input
        if ((keyRepeatTimer > 0 && keyCode >= 0 && lastKeyIndex == keyCode) || (keyCode >= 0 && nameInput.length() >= 10)) {
            // Deletes before appending, either to replace the letter being cycled or to keep the
            // name at 10 characters; the exception on an empty name is swallowed.
            try{
                nameInput=nameInput.substring(0,nameInput.length()-1);
            }
            catch(Exception e)
            {
                
            }
        }
        // A different key starts at the first letter of its row.
        if(keyCode>=0&&lastKeyIndex!=keyCode)
        {
            keyCycleIndex=0;
        }
        if(keyCode>=0)
        {
            nameInput+=keypadLetters[keyCode][keyCycleIndex];
            ++keyCycleIndex;
            keyCycleIndex%=keypadLetters[keyCode].length;
            keyRepeatTimer=20;
            lastKeyIndex=keyCode;
            BaseCanvas.clearKeys();
        }
        
        // Once the window runs out, the next press of the same key adds a new letter from the
        // start of its row.
        if (keyRepeatTimer > 0) {
            --keyRepeatTimer;
        } else {
            keyCycleIndex = 0;
        }
    }

    /**
     * Painter for scene 23. The first call creates a Player at x -35, y 102 and a type 3 Pickup
     * that shares its frame, and each frame draws both. updateStage does nothing until they exist,
     * so the first paint is what starts the animation.
     */
    public static final void paintInput(Graphics g) {
        if(menuSpinner==null||menuSprite==null)
        {
            menuSpinner=new Player(-35,102);
            
            menuSprite=Pickup.create(3,0,102);
            menuSprite.state=0;
            
            menuSpinner.setFrame(0);
            menuSprite.frameIndex=menuSpinner.frameIndex;
        }

        g.setClip(0, 0, 176, 205);

        menuSpinner.paint(g);

        menuSprite.paint(g);
    }

    /**
     * Keys are ignored during the animation. When the Player's x passes 132 the level intro in
     * scene 16 starts; until then both sprites advance and the background is redrawn behind them.
     */
    public static final void updateStage() {
        if(menuSpinner==null||menuSprite==null)
        {
            return;
        }
        
        BaseCanvas.clearKeys();

        if (menuSpinner.getX() > 132) //Animation over
        {
            setScene(16);
        } else {
            menuSpinner.update();
            menuSprite.update();
            
            GameUtils.backgroundDirty = true;
            GameUtils.backgroundEnabled = true;
        }
    }

    /**
     * Writes record which into recordData: the name's bytes, padded with 0 or cut at 10 bytes,
     * then the score big-endian in 4 bytes. Record 2 starts at 1 + 2 * 14 = 29, with the name in
     * bytes 29 to 38 and the score in 39 to 42. A score of 300 (0x12C) is stored as 0, 0, 1, 44.
     * It changes memory only; callers save the store.
     */
    public static final void saveRecord(int which, String name, int score) {
        //Save data to data array
        byte[] nameData = name.getBytes();

        //Store
        for (int x = recordStart + (which) * (recordNameLength + recordScoreLength);
                x < recordStart + (which) * (recordNameLength + recordScoreLength) + recordNameLength; ++x) {
            if ((x - (recordStart + (which) * (recordNameLength + recordScoreLength))) < nameData.length) {
                recordData[x] = nameData[x - (recordStart + (which) * (recordNameLength + recordScoreLength))];
            } else //Store blanks
            {
                recordData[x] = 0;
            }
        }

        //Store score (byte by byte)
        for (int y
                = recordStart + (which) * (recordNameLength + recordScoreLength) + recordNameLength; y
                < recordStart + (which) * (recordNameLength + recordScoreLength) + recordNameLength + recordScoreLength;
                ++y) {
            if ((y - (recordStart + (which) * (recordNameLength + recordScoreLength) + recordNameLength))
                    < recordScoreLength) {
                // Mask and shift take byte k of the score from the top: index 0 gets bits 24 to 31
                // and index 3 gets bits 0 to 7.
                recordData[y] = (byte) ((score & (0xFF << (8 * (recordScoreLength - 1 - (y - (recordStart + (which)
                * (recordNameLength + recordScoreLength) + recordNameLength))))))
                        >> (8 * (recordScoreLength - 1
                        - (y - (recordStart + (which) * (recordNameLength + recordScoreLength) + recordNameLength)))));
            }
        }
    }

    /**
     * Reads the 10 name bytes back. The zero padding stays in the String, so shorter names come
     * back with trailing NUL characters.
     */
    public static final String getRecordName(int which) {
        byte[] bytes = new byte[recordNameLength];

        for (int x = recordStart + (which) * (recordNameLength + recordScoreLength);
                x < recordStart + (which) * (recordNameLength + recordScoreLength) + recordNameLength; ++x) {
            if ((x - (recordStart + (which) * (recordNameLength + recordScoreLength))) < bytes.length) {
                bytes[x - (recordStart + (which) * (recordNameLength + recordScoreLength))] = recordData[x];
            }
        }

        return new String(bytes);
    }

    /**
     * Rebuilds the big-endian score from its 4 bytes. For example, stored bytes 0, 0, 1, -56 read
     * as 256 + 200 = 456.
     */
    public static final int getRecordScore(int which) {
        int score = 0;

        for (int x = recordStart + (which) * (recordNameLength + recordScoreLength) + recordNameLength; x
                < recordStart + (which) * (recordNameLength + recordScoreLength) + recordNameLength
                + recordScoreLength; ++x) {
            if ((x - (recordStart + (which) * (recordNameLength + recordScoreLength) + recordNameLength))
                    < recordScoreLength) {
                int dataSaved = recordData[x];
                // Java bytes are signed, so a negative byte is masked with 0xFF to restore its 128
                // to 255 value before shifting.
                if (dataSaved < 0) {
                    dataSaved = (dataSaved & 0xFF) | 0x80;
                }
                score |= (dataSaved << (8 * (recordScoreLength - 1
                        - (x - (recordStart + (which) * (recordNameLength + recordScoreLength) + recordNameLength)))));
            }
        }

        return score;
    }

    /**
     * Fills recordData from the data store. With no store, byte 0 gets 9 and all five records
     * become "XXX" with score 0, and this is saved at once. Because 9 is above 8, the level menu
     * then offers only its first entry. Otherwise, only as many bytes as both arrays hold are
     * copied.
     */
    public static final void loadSettings() {
        //Load main record store
        byte[] dataLoaded = BaseCanvas.loadRecordStore(dataFileName);

        if (dataLoaded == null) {
            recordData[settingsOffset] = 9;
            for (int i = 0; i < recordCount; ++i) {
                saveRecord(i, "XXX", 0);
            }
            //Store these blank records (save to file)
            BaseCanvas.saveRecordStore(dataFileName, recordData);
        } else {
            for (int x = 0; x < recordData.length && x < dataLoaded.length; ++x) {
                recordData[x] = dataLoaded[x];
            }
        }
    }

    /**
     * Byte 0 of recordData, sign-extended to int.
     */
    public static final int getSavedLevel() {
        return recordData[settingsOffset];
    }

    public static final void setSavedLevel(int level) {
        recordData[settingsOffset] = (byte) level;
    }

    /**
     * Shifts records from where to recordCount - 2 down by one, working from the bottom so each is
     * copied before it is overwritten; the last record drops out. The new one is then written at
     * where. For where 1, records 3, 2 and 1 move to 4, 3 and 2. The shift happens only for a
     * non-empty name and a positive score.
     */
    public static final void insertRecord(int where, String name, int score) {
        //Shift lower records down
        for (int x = recordCount - 2; x >= where; --x) {
            String nameRecord = getRecordName(x);
            int scoreRecord = getRecordScore(x);

            if (name.length() > 0 && score > 0) {
                saveRecord(x + 1, nameRecord, scoreRecord);
            }
        }
        //Insert new record
        saveRecord(where, name, score);
    }

    /**
     * Digits 48 to 57, '#', '*', -6 and -7 pass through unchanged. Any other key becomes its
     * Canvas game action UP, DOWN, LEFT, RIGHT or FIRE when it has one, and otherwise stays as it
     * is. getGameAction throws for codes the device does not know, and that exception is caught
     * here.
     */
    public int mapKey(int keyCode) {
       try {
            if (keyCode == -7 || keyCode == -6 || keyCode == 35 || keyCode == 42 || keyCode == 48 || keyCode == 49 || keyCode == 50 || keyCode == 51 || keyCode == 52 || keyCode == 53 || keyCode == 54 || keyCode == 55 || keyCode == 56 || keyCode == 57) {
                return keyCode;
            } else if (this.getGameAction(keyCode) == 1) {
                keyCode = 1;
            } else if (this.getGameAction(keyCode) == 6) {
                keyCode = 6;
            } else if (this.getGameAction(keyCode) == 2) {
                keyCode = 2;
            } else if (this.getGameAction(keyCode) == 5) {
                keyCode = 5;
            } else if (this.getGameAction(keyCode) == 8) {
                keyCode = 8;
            }
        } catch (Exception e) {
        }

        return keyCode;
    }

    /**
     * Progress of the loading sequence that runTimedSequence runs in scene 24: the current step,
     * the total used for the bar, and which sequence it is.
     */
    private static int sequenceStep=-1;
    private static int sequenceLength=1;
    private static int sequenceId = 0;

    /**************Loading sequences***************/
    
    
    public static void startSequence(int idSequence) {
        // Sequence 0 is startup (fonts, language, next scene) with length 2, and sequence 1 builds
        // a level with length 5; these lengths only scale the progress bar.
        sequenceId = idSequence;
        sequenceStep = 0;

        switch (sequenceId) {
            case 0:
                sequenceLength = 2;
                break;
            case 1:

                sequenceLength = 5;

                break;
            default:
                break;
        }
    }

    /**
     * Performs one step per frame and then increments sequenceStep. Sequence 1 creates the
     * GameScreen2 for currentLevel and loads its parts 0, 1 and 2 on steps 1, 2 and 4; step 3 does
     * nothing. On step 5 it enters scene 11.
     */
    public static void runTimedSequence() {
        switch (sequenceId) {
            case 0:
                switch (sequenceStep) {
                    case 0:
                        runStage(0);
                        break;
                    case 1:
                        runStage(1);
                        needsMenuReset = true;
                        break;
                    case 2:
                        setScene(nextSceneAfterLoad);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (sequenceStep) {
                    case 0:
                        levelRunner=new GameScreen2(currentLevel);
                        break;
                    case 1:
                        levelRunner.loadPart(0);
                        break;
                    case 2:
                        levelRunner.loadPart(1);
                        break;
                    case 4:
                        levelRunner.loadPart(2);
                        break;
                    case 5:
                        setScene(11);
                        // Must follow setScene, which resets frameCounter to 0; -99 makes scene 11
                        // run its startup frames before the level paints.
                        frameCounter = -99;
                        
                        menuImage=null;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        ++sequenceStep;
    }

    /**
     * Draws the loading text and a bar 88 pixels wide at (44, 153), centred on the 176-pixel
     * screen. The bar is filled in proportion to sequenceStep / sequenceLength.
     */
    public static void paintProgressBarImpl(Graphics g) {
        
        paintBackground(g);
        
        GameUtils.setFont(0);
        GameUtils.drawText(loadingTexts[languageIndex], g, 176,
                          88, 102, 1);
        g.setColor(0x00FFFF00);
        // Step 2 of 5 fills 88 * 2 / 5 = 35 pixels; the outline is drawn after the fill so it
        // stays visible.
        g.fillRoundRect(44, 153, 88 * sequenceStep / sequenceLength ,6,3,3);
        g.setColor(0x00FF0000);
        g.drawRoundRect(44,153,88,6,3,3);
        
    }

    /**
     * Exposes the slot found when scene 20 started, or -1 when the score qualified for none.
     */
    static int getQualifyingIndex() {
        return qualifyingIndex;
    }
}
