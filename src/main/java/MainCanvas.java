/*
 * Drives a portrait 480 by 800 MIDP game as a frame-based state machine. Each tick() first runs
 * updateState for the current state's input and logic, then paintCurrentState to draw it. States
 * change only through setState, which lets leaveState free the old state's resources, clears
 * pending keys and pointer, and zeroes stateTicks; most paint cases therefore do their one-time
 * setup when stateTicks is 0 or 512. Drawing is incremental: TextRenderer dirty flags decide
 * whether background, menu, soft keys and text are redrawn. High scores and the reached level live
 * in the saveData byte buffer, and STATE_LOADING spreads asset loading over several frames through
 * startFlow and runFlow.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends BaseCanvas {

	/**
	 * State ids are only compared for equality in the switches below, so their numeric order
	 * carries no meaning.
	 */
	private static final int STATE_INIT = 0;

	private static final int STATE_SPLASH = 1;

	private static final int STATE_MENU_LANGUAGE = 2;

	static final int STATE_MENU_MAIN = 3;

	private static final int STATE_MENU_NEW_GAME = 4;

	private static final int STATE_INSTRUCTIONS = 5;

	/**
	 * Entering this state makes the next updateState call notifyDestroyed on the MIDlet, which
	 * ends the application.
	 */
	static final int STATE_EXIT = 8;

	private static final int STATE_SOUND_SETUP = 9;

	private static final int STATE_LOAD_LOGO = 10;

	static final int STATE_GAMEPLAY = 11;

	private static final int STATE_MENU_OPTIONS = 13;

	static final int STATE_HIGH_SCORE_DISPLAY = 14;

	private static final int STATE_ABOUT = 15;

	private static final int STATE_NEXT_LEVEL = 16;

	static final int STATE_PAUSE_MENU = 17;

	private static final int STATE_GAME_COMPLETE = 18;

	private static final int STATE_GAME_OVER = 19;

	private static final int STATE_HIGH_SCORE_ENTRY = 20;

	private static final int STATE_MORE_GAMES = 21;

	private static final int STATE_EXIT_CONFIRM = 22;

	private static final int STATE_INTRO_ANIMATION = 23;

	private static final int STATE_LOADING = 24;

	/** Menu entry that is labelled by the more-games system instead of a string id. */
	private static final int MORE_GAMES_ITEM = -464;

	/**
	 * Set true by startGame just before the canvas thread is started.
	 */
	public static boolean running;

	public static Display display;

	/**
	 * Raw platform code of the latest key press, stored before mapKeyCode translates it; -99 until
	 * the first press.
	 */
	public static int lastKeyCode = -99;

	public static boolean autoAdvance = true;

	public static boolean musicOn = true;

	public static boolean paused = false;

	public static int pendingScreen = -1;

	/** Set when the pointer is dragged. */
	static int dragTicks = 0;

	/** Current high-level state of the state machine. */
	public static int state = STATE_INIT;

	/**
	 * Reset to -1 by setState on every state change.
	 */
	public static int subMode = -1;

	/** Previous state (used when returning from overlays). */
	public static int previousState = STATE_INIT;

	/** Fine-grained action within the current state. */
	public static int action = 0;

	/** Frame counter of the current state; 512 forces the state to set itself up again. */
	public static int stateTicks = 0;

	/** Selected language index (0 = English by default). */
	public static int languageIndex = 0;

	/**
	 * Start time of the level-complete bonus display; -1 or 0 means it has not started yet, and
	 * the gameplay setup resets it to -1.
	 */
	public static long rewardStartMillis = -1L;

	/**
	 * Index of the next step runInitStep performs; values above 1 match no case, so each step runs
	 * once.
	 */
	private static int initStep = 0;

	public static Mascot mascot = null;

	public static Game game = null;

	/**
	 * Current level from 0 to 8; finishing level 8 leads to STATE_GAME_COMPLETE instead of another
	 * level.
	 */
	public static int level = 0;

	/**
	 * String ids of the level intro text, indexed by level; the three ids repeat, so levels 0, 3
	 * and 6 share a text, and so on.
	 */
	private static int[] levelIntroTextIds = new int[] { 32, 33, 34, 32, 33, 34, 32, 33, 34 };

	/** Splash or logo image (null when unused). */
	public static Image backgroundImage = null;

	/** Flag indicating whether the background image is ready for rendering. */
	public static boolean backgroundReady = false;

	/** Flag forcing a redraw of the background on the next frame. */
	public static boolean backgroundDirty = true;

	/** Timestamp (ms) when the splash or logo screen began. */
	public static long splashStartMillis = 0L;

	public static Image headerImage = null;

	/** Vertical position of the prompt on the splash screen. */
	public static int promptY = 600;

	public static Image titleImage = null;

	public static Image helpImage = null;

	public static Image softkeyBarImage = null;

	/**
	 * Labels set by setSoftkeys and copied into TextRenderer on every paintSoftkeys; an empty
	 * string hides that key and disables its touch zone.
	 */
	public static String leftSoftLabel = "";

	public static String rightSoftLabel = "";

	public static String centerSoftLabel = "";

	/** Soft key icons used when icons are enabled. */
	public static Image leftSoftIcon = null, rightSoftIcon = null, centerSoftIcon = null;

	/** Flag that determines whether to draw icons instead of text labels. */
	public static boolean softkeysShown = false;

	/** Geometry of the softkey bar (initialized in {@link #layoutSoftkeys()}). */
	public static int softkeyBarY = 0, softkeyBarWidth = 0, softkeyBarHeight = 0;

	/**
	 * Raised by FIRE on the game over or final game complete screen during update; the same
	 * frame's paint then moves to high score entry, and paintCurrentState clears it at the end of
	 * every frame.
	 */
	public static boolean scoreEntryRequested = false;

	/**
	 * Drawn by paintOverlay only while TextRenderer.overlayEnabled and overlayDirty are both set.
	 */
	public static Image overlayImage = null;

	public static final String[] yesNoLabels = new String[] { "NO", "YES" };

	/**
	 * String ids of the main menu; selectMainMenuItem acts by position, so index 2 is the last
	 * entry here but the more-games entry in the extended list.
	 */
	public static final int[] mainMenuItems = new int[] { 8, 12, 11 };

	/** Main menu with the more-games entry. */
	public static final int[] mainMenuItemsExtended = new int[] { 8, 12, MORE_GAMES_ITEM, 11 };

	/** String ids of the language selection menu. */
	public static final int[] languageMenuItems = new int[] { 3, 4, 5, 6, 7 };

	/** Pause menu items. */
	public static final int[] resumeMenuItems = new int[] { 35, 11 };

	/** Options menu items. */
	public static final int[] optionsMenuItems = new int[] { 36, 9, 38, 10, 37 };

	public static boolean soundLoaded = false;

	public static final String[] confirmLabels = new String[] { "YES", "NO" };

	/** True when a screen was opened from the options menu and returns to it. */
	public static boolean resumeRequested = false;

	/** New game / continue menu items. */
	public static final int[] newGameMenuItems = new int[] { 59, 60 };

	/** New game menu used when no level can be continued. */
	public static final int[] newGameOnlyMenuItems = new int[] { 59 };

	/** Image loaded only to measure the menu width. */
	public static Image measureImage = null;

	public static Image ornamentImage = null;

	/** Background image reused across menus. */
	public static Image menuBackImage = null;

	public static Image cursorImage = null;

	/**
	 * Placement and size of the menu background image; setMenuItems centres it horizontally
	 * through menuX, and this class does not change menuY.
	 */
	public static int menuX = 0, menuY = 0, menuImageWidth = 0, menuImageHeight = 0;

	public static int spacingSmall = 10;

	public static int spacingMedium = 16;

	public static int menuItemWidth = 360;

	public static int menuTopY = 400;

	public static int menuCenterX = (480 - menuItemWidth) / 2;

	public static int menuBoxWidth = 200;

	public static int menuBoxHeight = 220;

	public static int menuBoxInnerHeight = 200;

	public static int menuBoxX = (480 - menuBoxHeight) / 2;

	public static int menuBoxY = (800 - menuBoxInnerHeight) / 2;

	public static int contentX = menuCenterX + 10;

	public static int contentY = menuBoxWidth + 10;

	public static boolean menuDark = false;

	public static boolean textPageReady = false;

	public static boolean textDirty = false;

	public static String blogHistoryText = null;

	public static int pageWidthHint = 0;

	public static int pageHeightHint = 0;

	/**
	 * Start offset in pageText of each page; its length is the page count and entry 0 is always 0.
	 */
	public static int[] pageOffsets;

	public static String pageText;

	/**
	 * Wrap width passed to TextRenderer.wrapText and drawTextWrapped for the paged text screens.
	 */
	public static int textWidth = 384;

	public static int textMaxWidth = 1000;

	public static int textLineHeight = 7;

	/**
	 * Substring bounds of the page being shown, recomputed from pageIndex after each paging input.
	 */
	public static int pageStart = 0;

	public static int pageEnd = 0;

	/**
	 * One-based number of the page being shown; the page hint prints it as "- 2 / 3 -".
	 */
	public static int pageIndex = 0;

	/**
	 * Once at least 1, paintLoading draws the loading text instead of the logo and counts up each
	 * frame.
	 */
	public static int fadeCounter = 0;

	/**
	 * State entered when loading flow 0 finishes; updateSplash sets it to the language menu when
	 * no language was saved and to sound setup otherwise.
	 */
	public static int afterLoadState = STATE_MENU_LANGUAGE;

	/** Localized strings displayed on the loading screen. */
	public static final String[] loadingTexts =
			new String[] { "LOADING", "LOADING", "Caricamento", "Chargement", "Cargando" };

	/**
	 * Spacing offset used by drawBlinkingText, swinging between -4 and 2 with pulseUp as
	 * direction; it is shared, so every blinking text drawn in a frame advances it.
	 */
	public static int pulseStep = 0;

	public static boolean pulseUp = true;

	/**
	 * True once fonts and texts are loaded, either by initScreens or by loading flow 0.
	 */
	static boolean menuInitialized = false;

	private static boolean cheatArmed = false;

	public static boolean soundActive = false;

	/**
	 * Frames of the level intro text box: frame 0 is the top edge, 1 the bottom edge and 2 a
	 * middle row repeated as often as the text needs.
	 */
	static SpriteSheet tileset = null;

	private static Bouncer animation = null;

	/**
	 * Item sprites shown on the intro of levels 1, 4 and 7; built once per visit and released by
	 * leaveState.
	 */
	private static Vector introItems = null;

	private static Image animationBackground = null;

	public static String nameInput = "";

	static int scrollPos = 0;

	static int scrollLimit = 0;

	static int selectedSlot = -1;

	final static String[][] keypadLetters = new String[][] {
		{ ".", "!", "?", "@", "1" }, { "a", "b", "c", "2" }, { "d", "e", "f", "3" },
		{ "g", "h", "i", "4" }, { "j", "k", "l", "5" }, { "m", "n", "o", "6" },
		{ "p", "q", "r", "s", "7" }, { "t", "u", "v", "8" }, { "w", "x", "y", "z", "9" }
	};

	private static PlayerNameForm nameForm = null;

	private static Mascot introMascot = null;

	private static PooledSprite introActor = null;

	/**
	 * Slot the current Game.score earns in the table, or -1 when it earns none; chosen when high
	 * score entry sets itself up.
	 */
	private static int highScoreSlot = -1;

	/**
	 * Byte index of the saved level in saveData, which is the whole one-byte header.
	 */
	public static int savedLevelIndex = 0;

	public static int saveHeaderSize = 1;

	/**
	 * Copied from saveHeaderSize at class initialisation, so later changes to the header size do
	 * not move the slots.
	 */
	public static int saveDataOffset = saveHeaderSize;

	public static int saveNameLength = 10;

	public static int saveScoreLength = 4;

	public static int saveSlotCount = 5;

	public static String saveFileName = "CandyBobData.rs";

	/**
	 * Layout: one header byte, then five slots of ten name bytes followed by a four-byte
	 * big-endian score, giving 1 + 5 * 14 = 71 bytes; slot s starts at byte 1 + 14 * s.
	 */
	public static byte[] saveData = new byte[saveHeaderSize
			+ (saveSlotCount * (saveNameLength + saveScoreLength))];

	/**
	 * Record holding a single byte, the chosen language index, written by selectLanguage and read
	 * by updateSplash.
	 */
	public static String settingsFileName = "SnakeSettings.rs";

	static SpriteSheet animationHolder = null;

	/**
	 * Progress of the current loading flow, counted up by runFlow; paintLoadingBar fills
	 * stepCounter / stepTotal of the bar.
	 */
	private static int stepCounter = -1;

	private static int stepTotal = 1;

	/**
	 * Selects the loading sequence: 0 loads fonts and texts, 1 builds the Game for the current
	 * level.
	 */
	private static int flowMode = 0;

	/**
	 * Configures screen size, sound and frame delay, then binds keys 1 to 9, star, pound, the four
	 * directions, FIRE and the two soft keys each to itself, so codes returned by mapKeyCode are
	 * used as they are.
	 */
	public MainCanvas(Object owner, Object context) {
		super(owner, context);
		configureCanvas();
		BaseCanvas.inputState = 0;
		resetKeyMap();
		bindKey(false, Canvas.KEY_NUM1, Canvas.KEY_NUM1);
		bindKey(false, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
		bindKey(false, Canvas.KEY_NUM3, Canvas.KEY_NUM3);
		bindKey(false, Canvas.KEY_NUM4, Canvas.KEY_NUM4);
		bindKey(false, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
		bindKey(false, Canvas.KEY_NUM6, Canvas.KEY_NUM6);
		bindKey(false, Canvas.KEY_NUM7, Canvas.KEY_NUM7);
		bindKey(false, Canvas.KEY_NUM8, Canvas.KEY_NUM8);
		bindKey(false, Canvas.KEY_NUM9, Canvas.KEY_NUM9);
		bindKey(false, Canvas.KEY_POUND, Canvas.KEY_POUND);
		bindKey(false, Canvas.KEY_STAR, Canvas.KEY_STAR);
		bindKey(false, Canvas.UP, Canvas.UP);
		bindKey(false, Canvas.DOWN, Canvas.DOWN);
		bindKey(false, Canvas.LEFT, Canvas.LEFT);
		bindKey(false, Canvas.RIGHT, Canvas.RIGHT);
		bindKey(false, Canvas.FIRE, Canvas.FIRE);
		// -6 and -7 are the soft key codes used throughout this class; a tap on the left soft key
		// zone sends -6 and one on the right zone sends -7.
		BaseCanvas.bindKey(false, -7, -7);
		BaseCanvas.bindKey(false, -6, -6);
	}

	/** Starts the canvas thread. */
	public void startGame() {
		// Must be true before the thread starts.
		running = true;
		new Thread(this).start();
	}

	/** Remembers the raw key code and forwards the mapped one. */
	public void keyPressed(int keyCode) {
		lastKeyCode = keyCode;
		super.keyPressed(mapKeyCode(keyCode));
	}

	/** Forwards the mapped key release. */
	public void keyReleased(int keyCode) {
		super.keyReleased(mapKeyCode(keyCode));
	}

	/** Forwards the mapped key repeat. */
	public void keyRepeated(int keyCode) {
		super.keyRepeated(mapKeyCode(keyCode));
	}

	/** Records the drag position and marks the pointer as dragging. */
	public void pointerDragged(int x, int y) {
		// Pointer state lives in TextRenderer, where the menu and soft key hit tests read it; a
		// drag counts as pointer down and not released.
		TextRenderer.pointerX = x;
		TextRenderer.pointerY = y;
		super.pointerDragged(x, y);
		TextRenderer.pointerDragged = true;
		TextRenderer.pointerDown = true;
		TextRenderer.pointerReleased = false;
		// Drag marker set to three on every drag event.
		dragTicks = 3;
	}

	/** Forwards pointer press events to the base canvas. */
	public void pointerPressed(int x, int y) {
		TextRenderer.pointerX = x;
		TextRenderer.pointerY = y;
		super.pointerPressed(x, y);
		TextRenderer.pointerDown = true;
		TextRenderer.pointerReleased = false;
	}

	/** Forwards pointer release events to the base canvas. */
	public void pointerReleased(int x, int y) {
		TextRenderer.pointerX = x;
		TextRenderer.pointerY = y;
		super.pointerReleased(x, y);
		// Release sets pointerReleased, which the splash and level intro screens read as a tap to
		// continue.
		TextRenderer.pointerReleased = true;
		TextRenderer.pointerDown = false;
		TextRenderer.pointerDragged = false;
	}

	/** Switch to a new state while recording the previous one. */
	public static final void setState(int newState) {
		// Clearing the key and pointer first keeps the input that caused the switch from also
		// acting in the new state.
		BaseCanvas.consumeKey();
		TextRenderer.resetPointer();
		// Runs while state still holds the old value, so it frees what the state being left
		// loaded.
		leaveState(newState);
		stateTicks = 0;
		previousState = state;
		state = newState;
		action = 0;
		subMode = -1;
	}

	/** Updates the current action within the state machine. */
	public static final void setAction(int value) {
		stateTicks = 0;
		action = value;
	}

	/** Returns to the previous state and forces it to set itself up again. */
	public static final void returnToPreviousState() {
		// The new-game menu always goes back to the main menu rather than to the state before it.
		if (state == STATE_MENU_NEW_GAME) {
			previousState = STATE_MENU_MAIN;
		}
		setState(previousState);
		// 512 makes the target state's paint repeat its one-time setup, since setState just zeroed
		// the counter; cases that test only for 0, like the help screens, skip setup on this path.
		stateTicks = 512;
		TextRenderer.softkeysDirty = true;
		TextRenderer.overlayDirty = true;
	}

	/** Runs both initialization steps at once. */
	public static final void initScreens() {
		// Runs step 0 and step 1 in order; when both already ran, nothing is reloaded.
		runInitStep(0);
		runInitStep(1);
		menuInitialized = true;
	}

	/** Executes the next initialization step. */
	public static final void runInitStep(int step) {
		// The step run is chosen by the initStep counter, which each step advances, so calls must
		// come in order; once both steps have run, later calls do nothing.
		switch (initStep) {
			case 0:
				// Loads both fonts: 0 is used for menus and titles, 1 for body text, soft keys and
				// gameplay.
				TextRenderer.loadFont(0);
				TextRenderer.loadFont(1);
				advanceInitStep();
				break;
			case 1:
				// Texts depend on languageIndex, so this step must follow any language read from
				// the settings record.
				TextRenderer.loadTexts(languageIndex);
				advanceInitStep();
				break;
			default:
				break;
		}
	}

	/** Advances the initialization sequence. */
	public static final void advanceInitStep() {
		initStep++;
	}

	public void clearScreen(Graphics graphics) {
		// Resets the clip to the whole canvas before filling it black, so a clip left by an
		// earlier draw cannot limit the clear.
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
	}

	/** Renders the currently active state. */
	public void paintCurrentState(Graphics graphics) {
		// Each case does its setup when stateTicks is 0 (fresh entry) or 512 (forced re-entry) and
		// increments it so setup runs once, then draws only what the dirty flags ask for.
		switch (state) {
			case STATE_SPLASH:
				if (backgroundDirty) {
					clearScreen(graphics);
				}
				paintSplash(graphics);
				break;

			case STATE_MENU_LANGUAGE:
				if ((stateTicks == 0) || (stateTicks == 512)) {
					stateTicks++;
					TextRenderer.setCurrentFont(0);
					setMenuItems(languageMenuItems);
					setSoftkeys("", TextRenderer.getText(0), "", false);
					clearScreen(graphics);
				}

				// These flags are raised every frame, so the language menu repaints in full each
				// frame.
				TextRenderer.softkeysDirty = true;
				TextRenderer.redrawBackground = true;
				TextRenderer.menuDirty = true;
				paintMenu(graphics);
				paintOverlay(graphics);
				paintSoftkeys(graphics);
				break;

			case STATE_MENU_MAIN:
				if ((stateTicks == 0) || (stateTicks == 512)) {
					stateTicks++;
					TextRenderer.loadFont(0);
					int[] menuItems = mainMenuItems;
					// The extended list adds a more-games entry when the Main system is active and
					// reports location 1.
					if (Main.isActive() && Main.getLocation() == 1)
						menuItems = mainMenuItemsExtended;
					setMenuItems(menuItems);
					clearScreen(graphics);
					paintBackground(graphics);
					setSoftkeys("", TextRenderer.getText(0), "", false);
					TextRenderer.setCurrentFont(0);
					BaseCanvas.setFrameDelay(15);
					// Menu music starts only when sound 0 is not already playing, so returning to
					// the menu does not restart it.
					if (!Sound.isPlaying(0))
						Sound.play(0, 4, 1, 100, 1);
				}

				if (Main.isActive()) {
					TextRenderer.menuDirty = true;
					TextRenderer.redrawBackground = true;
					TextRenderer.softkeysDirty = true;
				}

				paintOverlay(graphics);
				paintMenu(graphics);
				paintSoftkeys(graphics);
				break;

			case STATE_MENU_NEW_GAME:
				if (stateTicks == 0 || stateTicks == 512) {
					stateTicks++;
					// Continue is offered only when the saved level is 8 or below; loadSaveData
					// writes 9 into a fresh save, so a player with no progress sees only New Game.
					if (readSavedLevel() <= 8)
						setMenuItems(newGameMenuItems);
					else
						setMenuItems(newGameOnlyMenuItems);
					clearScreen(graphics);
					paintBackground(graphics);
					setSoftkeys(TextRenderer.getText(0), "", TextRenderer.getText(1), false);
					TextRenderer.setCurrentFont(0);
					// Replaces the row height just set by setMenuItems with twice the font 0
					// advance, doubling row spacing for this menu.
					TextRenderer.menuItemHeight = 2 * TextRenderer.getGlyphAdvance(0);
					BaseCanvas.setFrameDelay(15);
				}
				paintOverlay(graphics);
				paintMenu(graphics);
				paintSoftkeys(graphics);
				break;

			case STATE_INSTRUCTIONS:
			case STATE_HIGH_SCORE_DISPLAY:
			case STATE_ABOUT:
				// Setup here tests only for 0, so the paged text is rebuilt only on a fresh entry.
				if (stateTicks == 0) {
					stateTicks++;
					if (state == STATE_HIGH_SCORE_DISPLAY)
						setSoftkeys("", TextRenderer.getText(0), "", false);
					loadHelpText();
					clearScreen(graphics);
					if (menuBackImage == null)
						menuBackImage = TextRenderer.loadImage("/2", 0);
				}

				// The high score table repaints every frame; the instructions and about pages
				// repaint only after paging sets textDirty.
				if (state == STATE_HIGH_SCORE_DISPLAY) {
					TextRenderer.redrawBackground = true;
					TextRenderer.softkeysDirty = true;
					textDirty = true;
				}
				paintBackground(graphics);
				paintHelpText(graphics);
				paintOverlay(graphics);
				paintSoftkeys(graphics);
				break;

			case STATE_SOUND_SETUP:
				if (stateTicks == 0 || stateTicks == 512) {
					stateTicks++;
					// Sound stays off until the player answers; handleSoftkeyTouch turns it on or
					// off from the soft key chosen.
					soundActive = false;
					clearScreen(graphics);
					if (menuBackImage == null)
						menuBackImage = TextRenderer.loadImage("/2", 0);
					TextRenderer.setCurrentFont(0);
					TextRenderer.redrawBackground = true;
					TextRenderer.backgroundEnabled = true;
					setSoftkeys(TextRenderer.getText(13), "", TextRenderer.getText(14), false);
				}

				TextRenderer.softkeysDirty = true;
				TextRenderer.redrawBackground = true;
				paintBackground(graphics);
				TextRenderer.drawText(TextRenderer.getText(10), graphics, 480, 240, 400, 1);
				paintSoftkeys(graphics);
				break;

			case STATE_LOAD_LOGO:
				if (backgroundDirty) {
					clearScreen(graphics);
				}
				paintLoading(graphics);
				break;

			case STATE_GAMEPLAY:
				// runFlow enters with -99: that frame drops font 0 and the menu background and
				// sets 0. The frame with 0 resets the bonus timer and jumps to 512, drawing
				// nothing. The 512 frame sets up again and stateTicks then becomes 513, marking
				// live play from that frame on.
				if (stateTicks == 0 || stateTicks == 512 || stateTicks == -99) {
					if (stateTicks == -99) {
						TextRenderer.unloadFont(0);
						stateTicks = 0;
						menuBackImage = null;
						break;
					}
					TextRenderer.setCurrentFont(1);
					rewardStartMillis = -1L;
					if (stateTicks == 0) {
						stateTicks = 512;
						break;
					}
					stateTicks++;
				}
				stateTicks = 513;
				// The level is drawn only while lives remain.
				if (Game.lives > 0) {
					game.paint(graphics);
				}

				if ((game != null) && game.gameOver) {
					BaseCanvas.setFrameDelay(15);
					// The first game-over frame stamps the start of the bonus display.
					if (rewardStartMillis <= 0L) {
						rewardStartMillis = System.currentTimeMillis();
					}
					// For six seconds the bonus text is shown, for example 40 seconds left reads
					// "... 40 x 50"; after that the bonus, here 2000 points, is added to the score
					// once.
					if (System.currentTimeMillis() - rewardStartMillis < 6000L) {
						drawBlinkingText(TextRenderer.getText(52), graphics, TextRenderer.menuWidth, 240, 400, 3);
						TextRenderer.drawText(TextRenderer.getText(53) + " " + game.remainingTime + " x 50", graphics,
								480, 240, 400 + 2 * TextRenderer.getCurrentAdvance(), 3);
					} else {
						Game.score += game.remainingTime * 50;
						Sound.stopAll();
						// Level 8 is the last; otherwise the next level is written to saveData and
						// stored so Continue resumes there.
						if (level == 8) {
							setState(STATE_GAME_COMPLETE);
						} else {
							level++;
							writeSavedLevel(level);
							BaseCanvas.saveRecord(saveFileName, saveData);
							setState(STATE_NEXT_LEVEL);
						}
						// The finished game is disposed right after the state switch; the next
						// paint draws the new state.
						game.dispose();
						animationHolder = null;
					}
				}

				// Running out of lives stops all sound and goes to the game over screen.
				if ((game != null) && (Game.lives <= 0)) {
					Sound.stopAll();
					setState(STATE_GAME_OVER);
					game.dispose();
					animationHolder = null;
				}
				break;

			case STATE_MENU_OPTIONS:
				if ((stateTicks == 0) || (stateTicks == 512)) {
					stateTicks++;
					setMenuItems(optionsMenuItems);
					clearScreen(graphics);
					paintBackground(graphics);
					setSoftkeys(TextRenderer.getText(0), "", TextRenderer.getText(1), false);
					TextRenderer.setCurrentFont(0);
					BaseCanvas.setFrameDelay(15);
				}
				paintOverlay(graphics);
				paintMenu(graphics);
				paintSoftkeys(graphics);
				break;

			case STATE_NEXT_LEVEL:
				if ((stateTicks == 0) || (stateTicks == 512)) {
					stateTicks++;
					TextRenderer.redrawBackground = true;
					TextRenderer.backgroundEnabled = true;
					TextRenderer.setCurrentFont(1);
				}
				paintAnimationScreen(graphics);
				break;

			case STATE_PAUSE_MENU:
				if ((stateTicks == 0) || (stateTicks == 512)) {
					stateTicks++;
					TextRenderer.loadFont(0);
					setMenuItems(resumeMenuItems);
					setSoftkeys("", TextRenderer.getText(0), "", false);
					TextRenderer.setCurrentFont(0);
					BaseCanvas.setFrameDelay(15);
					// The running game is paused each time the pause menu sets itself up.
					game.pause();
				}
				paintOverlay(graphics);
				paintMenu(graphics);
				paintSoftkeys(graphics);
				break;

			case STATE_GAME_COMPLETE:
			case STATE_GAME_OVER:
				if ((stateTicks == 0) || (stateTicks == 512)) {
					stateTicks++;
					if (menuBackImage == null)
						menuBackImage = TextRenderer.loadImage("/2", 0);
					TextRenderer.redrawBackground = true;
					TextRenderer.backgroundEnabled = true;
					clearScreen(graphics);
					setSoftkeys("", TextRenderer.getText(2), "", false);
					TextRenderer.loadFont(0);
					TextRenderer.setCurrentFont(0);
					BaseCanvas.setFrameDelay(15);

					try {
						// The game over tune plays only when sound was enabled in sound setup;
						// sound errors are printed and ignored.
						if (soundActive && !Sound.isPlaying(0) && state == STATE_GAME_OVER) {
							Sound.play(0, 2, 1, 100, 1);
						}
					} catch (Throwable ex) {
						System.out.println("Error Playing sound " + ex);
					}
				}

				// scoreEntryRequested comes from FIRE handled during this frame's update, and is
				// acted on here before being cleared at the end of paintCurrentState.
				if (scoreEntryRequested) {
					TextRenderer.redrawBackground = true;
					TextRenderer.backgroundEnabled = true;
					clearScreen(graphics);
					paintBackground(graphics);
					setState(STATE_HIGH_SCORE_ENTRY);
				} else {
					paintBackground(graphics);
					paintOverlay(graphics);
					// Text 42 is shown for game complete and 43 for game over.
					int labelIndex = 42;
					if (state == STATE_GAME_OVER)
						labelIndex = 43;
					TextRenderer.drawText(TextRenderer.getText(labelIndex), graphics, 480, 240, 400, 3);
					paintSoftkeys(graphics);
				}
				break;

			case STATE_HIGH_SCORE_ENTRY:
				if (stateTicks == 0 || stateTicks == 512) {
					stateTicks++;
					// The table is sorted best first, so the first slot with a lower score is
					// where the new one belongs; ties do not qualify. For scores 500, 300, 200, 0,
					// 0 and Game.score 250, the slot is 2.
					highScoreSlot = -1;
					for (int i = 0; i < saveSlotCount; i++) {
						if (Game.score > readScore(i)) {
							highScoreSlot = i;
							break;
						}
					}
					// A qualifying score hands the display to a name entry form and runs
					// hideNotify; otherwise the no-high-score page is set up with a Next key on
					// the right.
					if (highScoreSlot >= 0) {
						nameForm = new PlayerNameForm(this, TextRenderer.getText(36));
						display = Display.getDisplay(GameMIDlet.midlet);
						display.setCurrent(nameForm);
						hideNotify();
					} else {
						menuBackImage = TextRenderer.loadImage("/2", 0);
						TextRenderer.redrawBackground = true;
						TextRenderer.backgroundEnabled = true;
						clearScreen(graphics);
						setSoftkeys("", "", TextRenderer.getText(2), false);
						TextRenderer.setCurrentFont(0);
						BaseCanvas.setFrameDelay(15);
						nameInput = "";
					}
				}

				// Drawing here happens only when no slot was found; with a slot the name form
				// covers the canvas.
				if (highScoreSlot < 0) {
					if (nameInput.length() > 0 && leftSoftLabel.equals("") && highScoreSlot >= 0) {
						setSoftkeys(TextRenderer.getText(1), "", TextRenderer.getText(2), false);
						TextRenderer.redrawBackground = true;
					} else if (nameInput.length() <= 0 && !leftSoftLabel.equals("") && highScoreSlot >= 0) {
						setSoftkeys("", "", TextRenderer.getText(2), false);
						TextRenderer.redrawBackground = true;
					}
					paintBackground(graphics);
					TextRenderer.setCurrentFont(0);
					if (highScoreSlot < 0) {
						TextRenderer.drawText(TextRenderer.getText(47), graphics, 480, 240, 200, 3);
					} else {
						TextRenderer.drawText(TextRenderer.getText(48), graphics, 480, 240, 200, 3);
						TextRenderer.setCurrentFont(0);
						TextRenderer.drawText(TextRenderer.getText(44), graphics, 480, 240, 400, 3);
						TextRenderer.setCurrentFont(1);
						graphics.drawRegion(menuBackImage, 0,
								400 + 2 * TextRenderer.getGlyphAdvance(0) - TextRenderer.getGlyphAdvance(1) / 2,
								480, TextRenderer.getGlyphAdvance(1), 0, 0,
								400 + 2 * TextRenderer.getGlyphAdvance(0) - TextRenderer.getGlyphAdvance(1) / 2, 0);
						String nameToDraw = nameInput;
						if (BaseCanvas.frameCount % 5 > 2)
							nameToDraw += "/";
						TextRenderer.drawText(nameToDraw, graphics, 480, 240 - 5 * TextRenderer.getCurrentAdvance() / 2,
								400 + 2 * TextRenderer.getGlyphAdvance(0), 6);
					}
					paintSoftkeys(graphics);
				}
				break;

			case STATE_MORE_GAMES:
				if ((stateTicks == 0) || (stateTicks == 512)) {
					stateTicks++;
					if (Main.getType() == 0)
						setSoftkeys(TextRenderer.getText(0), "", TextRenderer.getText(1), false);
					else
						setSoftkeys("", "", TextRenderer.getText(1), false);
					TextRenderer.softkeysDirty = true;
					// Main draws the whole more-games screen, so its render state is reset on
					// entry and the soft keys are drawn over it every frame.
					Main.resetRender();
				}
				Main.render(graphics);
				TextRenderer.softkeysDirty = true;
				paintSoftkeys(graphics);
				break;

			case STATE_EXIT_CONFIRM:
				if ((stateTicks == 0) || (stateTicks == 512)) {
					stateTicks++;
					clearScreen(graphics);
					if (menuBackImage == null)
						menuBackImage = TextRenderer.loadImage("/2", 0);
					TextRenderer.setCurrentFont(0);
					TextRenderer.redrawBackground = true;
					TextRenderer.backgroundEnabled = true;
					setSoftkeys(TextRenderer.getText(56), "", TextRenderer.getText(57), false);
				}

				paintBackground(graphics);
				TextRenderer.drawText(TextRenderer.getText(55), graphics, 480, 240, 400, 1);
				paintSoftkeys(graphics);
				break;

			case STATE_INTRO_ANIMATION:
				if ((stateTicks == 0) || (stateTicks == 512)) {
					stateTicks++;
					// The intro uses image 1 of package "/2" as background instead of the menu
					// image 0.
					menuBackImage = TextRenderer.loadImage("/2", 1);
					TextRenderer.redrawBackground = true;
					TextRenderer.backgroundEnabled = true;
					// Menu music stops before the intro walk.
					Sound.stopAll();
				}
				paintBackground(graphics);
				paintIntroMascot(graphics);
				break;

			case STATE_LOADING:
				if ((stateTicks == 0) || (stateTicks == 512)) {
					stateTicks++;
					if (menuBackImage == null)
						menuBackImage = TextRenderer.loadImage("/2", 0);
					TextRenderer.loadFont(0);
					TextRenderer.redrawBackground = true;
					TextRenderer.backgroundEnabled = true;
				}
				// Update runs runFlow before this paint, so the bar already shows the step just
				// finished.
				paintLoadingBar(graphics);
				break;

			default:
				break;
		}
		// Cleared every frame so a request raised during update acts only in the same frame's
		// paint.
		scoreEntryRequested = false;
	}

	/** Updates game logic for the active state. */
	public static void updateState() {
		switch (state) {
			case STATE_INIT:
				switch (action) {
					// Action 0 loads the logo and sets action 1; both cases fall to the switch
					// into STATE_LOAD_LOGO, so STATE_INIT lasts a single update.
					case 0:
						loadLogo();
						setAction(1);
						break;
					case 1:
						break;
					default:
						return;
				}
				setState(STATE_LOAD_LOGO);
				break;

			case STATE_SPLASH:
				checkLogoInput();
				break;

			case STATE_MENU_LANGUAGE:
			case STATE_MENU_MAIN:
			case STATE_MENU_NEW_GAME:
				// The three menus share handleMenuInput, which picks the selection handler by
				// state.
				handleMenuInput();
				break;

			case STATE_INSTRUCTIONS:
			case STATE_ABOUT:
				handleHelpInput();
				handleSoftkeyTouch();
				break;

			case STATE_EXIT:
				// Ends the application; the exit confirmation and the landscape warning both lead
				// here.
				GameMIDlet.midlet.notifyDestroyed();
				break;

			case STATE_SOUND_SETUP:
			case STATE_EXIT_CONFIRM:
				handleSoftkeyTouch();
				break;

			case STATE_LOAD_LOGO:
				updateSplash();
				break;

			case STATE_GAMEPLAY:
				handleGameplayInput();
				break;

			case STATE_MENU_OPTIONS:
				handleMenuInput();
				break;

			case STATE_HIGH_SCORE_DISPLAY:
				handleSoftkeyTouch();
				break;

			case STATE_NEXT_LEVEL:
				// Waits for input and moves the level intro animation.
				updateAnimation();
				break;

			case STATE_PAUSE_MENU:
				handleMenuInput();
				handleSoftkeyTouch();
				break;

			case STATE_GAME_COMPLETE:
			case STATE_GAME_OVER:
				handleSoftkeyTouch();
				break;

			case STATE_HIGH_SCORE_ENTRY:
				handleSoftkeyTouch();
				updateNothing();
				break;

			case STATE_MORE_GAMES:
				Main.update();
				break;

			case STATE_INTRO_ANIMATION:
				updateIntro();
				break;

			case STATE_LOADING:
				// One loading step per update, so the loading bar is redrawn between steps.
				runFlow();
				break;

			default:
				break;
		}
	}

	/** Handles cleanup of state resources before leaving. */
	public static final void leaveState(int next) {
		// Switches on the state still current, releasing the images, fonts or form that state
		// loaded.
		switch (state) {
			case STATE_SPLASH:
				unloadLogo();
				break;

			case STATE_MENU_MAIN:
			case STATE_PAUSE_MENU:
				menuBackImage = null;
				measureImage = null;
				// The pause menu also drops font 0, which its setup loaded.
				if (state == STATE_PAUSE_MENU)
					TextRenderer.unloadFont(0);
				break;

			case STATE_INSTRUCTIONS:
			case STATE_HIGH_SCORE_DISPLAY:
			case STATE_ABOUT:
				clearHelpText();
				tileset = null;
				break;

			case STATE_SOUND_SETUP:
				menuBackImage = null;
				break;

			case STATE_LOAD_LOGO:
				// Leaving the logo screen also drops the cached logo, so it is loaded again only
				// from loadLogo.
				unloadLogoFully();
				break;

			case STATE_NEXT_LEVEL:
				tileset = null;
				animation = null;
				animationBackground = null;
				introItems = null;
				break;

			case STATE_HIGH_SCORE_ENTRY:
				nameForm = null;
				break;

			case STATE_INTRO_ANIMATION:
				menuBackImage = null;
				introMascot = null;
				introActor = null;
				break;

			default:
				break;
		}
	}

	/** Prepares the splash artwork. */
	public static final void initSplash() {
		// Image 5 of package "/2" is the splash picture; promptY puts the blinking prompt one line
		// above the bottom edge.
		backgroundImage = TextRenderer.loadImage("/2", 5);
		backgroundReady = true;
		backgroundDirty = true;
		splashStartMillis = System.currentTimeMillis();
		promptY = 800 - TextRenderer.getCurrentAdvance();
	}

	/** Loads the butterfly logo used for the logo screen. */
	public static final void loadLogo() {
		// The logo is loaded once into LogoCache; a load error is swallowed and leaves the cache
		// unchanged.
		if (LogoCache.image == null) {
			try {
				LogoCache.image = Image.createImage(GameMIDlet.midlet.getClass()
						.getResourceAsStream("butterfly_logo.png"));
			} catch (Exception ex) {
			}
		}
		backgroundImage = LogoCache.image;
		backgroundReady = true;
		backgroundDirty = true;
		// 0 tells paintLoading to stamp the start time on the first frame it draws, so the
		// two-second wait in updateSplash counts from when the logo is visible.
		splashStartMillis = 0L;
	}

	/** Releases assets associated with the splash screen. */
	public static final void unloadLogo() {
		backgroundReady = false;
		backgroundImage = null;
		TextRenderer.collectGarbage();
	}

	/** Releases the logo and its cached image. */
	public static final void unloadLogoFully() {
		backgroundReady = false;
		backgroundImage = null;
		LogoCache.image = null;
		TextRenderer.collectGarbage();
	}

	/** Draws the splash image with a blinking prompt. */
	public static final void paintSplash(Graphics graphics) {
		if (!backgroundReady) {
			return;
		}
		TextRenderer.applyClip(graphics, 0, 0, 480, 800);
		graphics.drawImage(backgroundImage, 0, 0, 0);
		TextRenderer.setCurrentFont(0);
		drawBlinkingText(TextRenderer.getText(17), graphics, TextRenderer.menuWidth * 3 / 4, 240, promptY, 3);
		backgroundDirty = false;
	}

	/** Draws the logo centered on white, or the loading text once fading started. */
	public static final void paintLoading(Graphics graphics) {
		if (!backgroundReady) {
			return;
		}
		// After fading starts, the background and the loading text in the current language replace
		// the logo.
		if (fadeCounter >= 1) {
			paintBackground(graphics);
			TextRenderer.drawText(loadingTexts[languageIndex], graphics, 480, 240, 400, 1);
			fadeCounter++;
			return;
		}
		TextRenderer.applyClip(graphics, 0, 0, 480, 800);
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, 480, 800);
		// Anchor 3 is HCENTER | VCENTER, centring the logo at the middle of the 480 by 800 screen.
		graphics.drawImage(backgroundImage, 240, 400, 3);
		backgroundDirty = false;
		if (splashStartMillis == 0L)
			splashStartMillis = System.currentTimeMillis();
	}

	/** Leaves the splash screen on a key press or tap. */
	public static final void checkLogoInput() {
		if (!backgroundReady) {
			return;
		}
		// FIRE, key 5 or a completed tap leaves the splash screen.
		if (isKeyHeld(Canvas.FIRE) || isKeyHeld(Canvas.KEY_NUM5) || TextRenderer.pointerReleased) {
			// When the Main system is active at location 0, the more-games screen comes before the
			// main menu.
			if (Main.isActive() && Main.getLocation() == 0)
				setState(STATE_MORE_GAMES);
			else
				setState(STATE_MENU_MAIN);
		}
	}

	/** Updates the soft key label strings and the active icon set. */
	public static final void setSoftkeys(
			String leftLabel, String centerLabel,
			String rightLabel, boolean useIcons) {
		leftSoftLabel = leftLabel;
		rightSoftLabel = rightLabel;
		centerSoftLabel = centerLabel;
		softkeysShown = useIcons;
		// Icons are chosen by comparing each label with texts 0, 1, 2 and 9; a label matching none
		// of them keeps the icon it had before.
		if (useIcons) {
			if (!leftSoftLabel.equals("")) {
				if (leftSoftLabel.equals(TextRenderer.getText(1)))
					leftSoftIcon = TextRenderer.tryLoadImage("softkey_Icon_Back.png");
				if (leftSoftLabel.equals(TextRenderer.getText(2)))
					leftSoftIcon = TextRenderer.tryLoadImage("softkey_Icon_Next.png");
				if (leftSoftLabel.equals(TextRenderer.getText(0)))
					leftSoftIcon = TextRenderer.tryLoadImage("softkey_Icon_Ok.png");
				if (leftSoftLabel.equals(TextRenderer.getText(9)))
					leftSoftIcon = TextRenderer.tryLoadImage("softkey_Icon_Help.png");
			}
			if (!centerSoftLabel.equals("")) {
				if (centerSoftLabel.equals(TextRenderer.getText(1)))
					centerSoftIcon = TextRenderer.tryLoadImage("softkey_Icon_Back.png");
				if (centerSoftLabel.equals(TextRenderer.getText(2)))
					centerSoftIcon = TextRenderer.tryLoadImage("softkey_Icon_Next.png");
				if (centerSoftLabel.equals(TextRenderer.getText(0)))
					centerSoftIcon = TextRenderer.tryLoadImage("softkey_Icon_Ok.png");
				if (centerSoftLabel.equals(TextRenderer.getText(9)))
					centerSoftIcon = TextRenderer.tryLoadImage("softkey_Icon_Help.png");
			}
			if (!rightSoftLabel.equals("")) {
				if (rightSoftLabel.equals(TextRenderer.getText(1)))
					rightSoftIcon = TextRenderer.tryLoadImage("softkey_Icon_Back.png");
				if (rightSoftLabel.equals(TextRenderer.getText(2)))
					rightSoftIcon = TextRenderer.tryLoadImage("softkey_Icon_Next.png");
				if (rightSoftLabel.equals(TextRenderer.getText(0)))
					rightSoftIcon = TextRenderer.tryLoadImage("softkey_Icon_Ok.png");
				if (rightSoftLabel.equals(TextRenderer.getText(9)))
					rightSoftIcon = TextRenderer.tryLoadImage("softkey_Icon_Help.png");
			}
		}
		// Recomputes the soft key zones and marks the bar for repainting.
		layoutSoftkeys();
	}

	/** Computes the soft key zones. */
	public static final void layoutSoftkeys() {
		// Without a bar image the bar is the full width, 25 high, at the bottom edge.
		if (softkeyBarImage == null) {
			softkeyBarWidth = 480;
			softkeyBarHeight = 25;
			softkeyBarY = 800 - softkeyBarHeight;
		}

		TextRenderer.softkeyWidth = 160;
		// The soft key height follows font 0; an advance of 20 gives a height of 25 and softkeyY
		// 775.
		TextRenderer.softkeyHeight = TextRenderer.getGlyphAdvance(0) + 5;
		// Right edge of the right soft key; its label is drawn with anchor 10, RIGHT | VCENTER, so
		// it ends at x 478.
		TextRenderer.rightSoftkeyX = 478;
		TextRenderer.softkeyY = 800 - TextRenderer.softkeyHeight;

		TextRenderer.softkeysDirty = true;
		TextRenderer.softkeysEnabled = true;
	}

	/** Renders the soft key bar with the current labels. */
	public static final void paintSoftkeys(Graphics graphics) {
		paintSoftkeysWith(graphics, leftSoftLabel, centerSoftLabel, rightSoftLabel, softkeysShown);
	}

	/** Variant of {@link #paintSoftkeys(Graphics)} with explicit parameters. */
	public static final void paintSoftkeysWith(Graphics graphics,
			String leftLabel, String centerLabel, String rightLabel, boolean useIcons) {
		// Labels are copied every call, even when nothing is redrawn, so the touch zones follow
		// the current labels.
		TextRenderer.leftLabel = leftLabel;
		TextRenderer.rightLabel = rightLabel;
		TextRenderer.centerLabel = centerLabel;

		if (TextRenderer.softkeysDirty && TextRenderer.softkeysEnabled) {
			TextRenderer.softkeysDirty = false;
			// Soft keys always use font 1; the caller's font is restored afterwards.
			int previousFont = TextRenderer.getCurrentFont();
			TextRenderer.setCurrentFont(1);

			TextRenderer.applyClip(graphics, 0, 800 - softkeyBarHeight, softkeyBarWidth, softkeyBarHeight);

			if ((leftLabel != null) && !leftLabel.equals("")) {
				if (!useIcons) {
					TextRenderer.applyClip(graphics, 0, TextRenderer.softkeyY, 480, TextRenderer.softkeyHeight);
					// Anchor 6 is LEFT | VCENTER, placing the left label two pixels from the edge
					// and centred in the bar.
					TextRenderer.drawText(leftLabel, graphics, 480, 2,
							TextRenderer.softkeyY + (TextRenderer.softkeyHeight / 2), 6);
				} else if (leftSoftIcon != null) {
					graphics.drawImage(leftSoftIcon, 2 + (TextRenderer.softkeyWidth / 2),
							TextRenderer.softkeyY + (TextRenderer.softkeyHeight / 2), 3);
				}
			}

			if ((rightLabel != null) && !rightLabel.equals("")) {
				if (!useIcons) {
					TextRenderer.applyClip(graphics, 0, TextRenderer.softkeyY, 480, TextRenderer.softkeyHeight);
					TextRenderer.drawText(rightLabel, graphics, 480, TextRenderer.rightSoftkeyX,
							TextRenderer.softkeyY + (TextRenderer.softkeyHeight / 2), 10);
				} else if (rightSoftIcon != null) {
					graphics.drawImage(rightSoftIcon, TextRenderer.rightSoftkeyX + (TextRenderer.softkeyWidth / 2),
							TextRenderer.softkeyY + (TextRenderer.softkeyHeight / 2), 3);
				}
			}

			if ((centerLabel != null) && !centerLabel.equals("")) {
				if (!useIcons) {
					TextRenderer.applyClip(graphics, 0, TextRenderer.softkeyY, 480, TextRenderer.softkeyHeight);
					TextRenderer.drawText(centerLabel, graphics, 480, TextRenderer.centerSoftkeyX + (TextRenderer.softkeyWidth / 2),
							TextRenderer.softkeyY + (TextRenderer.softkeyHeight / 2), 3);
				} else if (centerSoftIcon != null) {
					graphics.drawImage(centerSoftIcon, TextRenderer.centerSoftkeyX + (TextRenderer.softkeyWidth / 2),
							TextRenderer.softkeyY + (TextRenderer.softkeyHeight / 2), 3);
				}
			}
			TextRenderer.setCurrentFont(previousFont);
		}
	}

	/** Handles the soft key actions of the current state. */
	public static final void handleSoftkeyTouch() {
		// Taps on the soft keys are first turned into key presses, then -6, -7 and FIRE are
		// handled per state; the else-if chain handles only one of them per call.
		if (!TextRenderer.softkeysEnabled)
			return;

		handleSoftkeyTouchArea();

		if (isKeyHeld(-6)) {
			switch (state) {
				case STATE_MENU_NEW_GAME:
					// On the new-game and options menus the left soft key acts as FIRE, confirming
					// the selection.
					GameMIDlet.game.keyPressed(Canvas.FIRE);
					break;
				case STATE_SOUND_SETUP:
					// The left key enables sound: sounds 0 to 4 are loaded from package "/5" and
					// sound 0 starts; load errors are printed and ignored.
					soundActive = true;
					try {
						Sound.load("/5", 0);
						Sound.load("/5", 2);
						Sound.load("/5", 3);
						Sound.load("/5", 1);
						Sound.load("/5", 4);
						Sound.play(0, 1, 1, 100, 1);
					} catch (Throwable ex) {
						System.out.println("Error loading sound " + ex);
					}

					// When opened from options, the screen returns there; on first start it
					// continues startup with the save data, the Main system, the splash image and
					// the splash state.
					if (resumeRequested) {
						setState(STATE_MENU_OPTIONS);
						resumeRequested = false;
						break;
					}
					loadSaveData();
					Main.initialize(GameMIDlet.midlet, PlatformBridge.instance, 480, 800, true);
					if (Main.isActive()) {
						// Codes are indexed by languageIndex in the same order as selectLanguage
						// uses.
						String[] langCodes = { "EN", "DE", "IT", "FR", "SP" };
						Main.setLanguage(langCodes[languageIndex]);
					}
					initSplash();
					setState(STATE_SPLASH);
					break;
				case STATE_MENU_OPTIONS:
					GameMIDlet.game.keyPressed(Canvas.FIRE);
					break;
				case STATE_HIGH_SCORE_ENTRY:
					try {
						// The left key deletes the last character; on an empty name substring(0,
						// -1) throws and the catch ignores it.
						nameInput = nameInput.substring(0, nameInput.length() - 1);
					} catch (Exception e) {
					}
					consumeKey();
					break;
				case STATE_EXIT_CONFIRM:
					setState(STATE_EXIT);
					break;
				default:
					break;
			}
		} else if (isKeyHeld(-7)) {
			switch (state) {
				case STATE_MENU_NEW_GAME:
					setState(STATE_MENU_MAIN);
					break;
				case STATE_SOUND_SETUP:
					// The right key disables sound and unloads all five sounds, then continues the
					// same way as the left key.
					soundActive = false;
					try {
						Sound.unload(1);
						Sound.unload(0);
						Sound.unload(2);
						Sound.unload(3);
						Sound.unload(4);
					} catch (Throwable ex) {
						System.out.println("Error unloading sounds " + ex);
					}
					if (resumeRequested) {
						setState(STATE_MENU_OPTIONS);
						resumeRequested = false;
						break;
					}
					loadSaveData();
					Main.initialize(GameMIDlet.midlet, PlatformBridge.instance, 480, 800, true);
					if (Main.isActive()) {
						String[] langCodes = { "EN", "DE", "IT", "FR", "SP" };
						Main.setLanguage(langCodes[languageIndex]);
					}
					initSplash();
					setState(STATE_SPLASH);
					break;
				case STATE_MENU_OPTIONS:
					setState(STATE_MENU_MAIN);
					break;
				case STATE_HIGH_SCORE_ENTRY:
					// The name is stored only when a slot was found and the name is not blank; the
					// table is saved and shown. Without a slot the table is shown directly.
					if ((highScoreSlot >= 0) && nameInput.trim().length() > 0) {
						insertScore(highScoreSlot, nameInput, Game.score);
						BaseCanvas.saveRecord(saveFileName, saveData);
						setState(STATE_HIGH_SCORE_DISPLAY);
					} else if (highScoreSlot < 0) {
						setState(STATE_HIGH_SCORE_DISPLAY);
					}
					try {
						// Sleeps one second on the calling thread before the key is consumed.
						Thread.sleep(1000L);
					} catch (Exception e) {
					}
					consumeKey();
					break;
				case STATE_EXIT_CONFIRM:
					setState(STATE_MENU_MAIN);
					break;
				default:
					break;
			}
		} else if (isKeyHeld(Canvas.FIRE)) {
			switch (state) {
				// FIRE on the high score table goes back to options when opened from there,
				// otherwise to the main menu.
				case STATE_HIGH_SCORE_DISPLAY:
					if (resumeRequested) {
						setState(STATE_MENU_OPTIONS);
						resumeRequested = false;
						break;
					}
					setState(STATE_MENU_MAIN);
					break;
				case STATE_GAME_COMPLETE:
					// After the last level, level resets to 0 and score entry is requested for
					// this frame's paint.
					if (level == 8) {
						level = 0;
						scoreEntryRequested = true;
						break;
					}
					level++;
					setState(STATE_NEXT_LEVEL);
					break;
				case STATE_GAME_OVER:
					// FIRE on game over also leads to high score entry.
					scoreEntryRequested = true;
					break;
				default:
					break;
			}
		}
	}

	/** Draws the overlay image when it needs repainting. */
	public static final void paintOverlay(Graphics graphics) {
		if (TextRenderer.overlayDirty && TextRenderer.overlayEnabled) {
			TextRenderer.overlayDirty = false;
			TextRenderer.applyClip(graphics, 0, 0, TextRenderer.canvasWidth, TextRenderer.overlayHeight);
			graphics.drawImage(overlayImage, 0, 0, 0);
		}
	}

	/** Sets up a menu with the given string ids. */
	public static void setMenuItems(int[] menuItems) {
		// Every new menu starts with its first item selected and forces a full menu repaint.
		TextRenderer.menuDirty = true;
		TextRenderer.menuSelection = 0;
		TextRenderer.menuItems = menuItems;
		TextRenderer.menuItemCount = menuItems.length;

		// While menuWidth still holds its default 480, image 6 is loaded once only to read its
		// width, which then becomes the menu width.
		if ((measureImage == null) && (TextRenderer.menuWidth == 480)) {
			measureImage = TextRenderer.loadImage("/2", 6);
			TextRenderer.menuWidth = measureImage.getWidth();
			measureImage = null;
		}
		// Unless dark mode is on, a background is loaded; the pause menu uses the game's
		// background instead of image 0.
		if ((menuBackImage == null) && !menuDark) {
			if (state == STATE_PAUSE_MENU)
				menuBackImage = game.getBackground();
			else
				menuBackImage = TextRenderer.loadImage("/2", 0);
			menuImageWidth = menuBackImage.getWidth();
			menuImageHeight = menuBackImage.getHeight();
			// Centres the background, for example a 440 wide image gives menuX 20.
			menuX = (480 - menuImageWidth) / 2;

			TextRenderer.backgroundEnabled = true;
		}

		TextRenderer.redrawBackground = true;
		TextRenderer.menuItemHeight = TextRenderer.getGlyphAdvance(0);
		// Rows are spaced by their height plus a 25 pixel gap.
		TextRenderer.menuItemStep = TextRenderer.menuItemHeight + 25;
		TextRenderer.resetPointer();
		TextRenderer.menuActive = true;
	}

	/** Removes cached geometry and images from the menu renderer. */
	public static void clearMenu() {
		TextRenderer.menuActive = false;
		TextRenderer.menuItems = null;
		measureImage = null;
		menuBackImage = null;
		TextRenderer.backgroundEnabled = false;
		menuDark = false;
		TextRenderer.collectGarbage();
	}

	/** Renders the currently active menu. */
	public static final void paintMenu(Graphics graphics) {
		if (!TextRenderer.menuActive)
			return;
		paintBackground(graphics);
		// The menu block is centred on y 400: three rows 20 high give a step of 45, a block of 3 *
		// 45 - 25 = 110, and menuTop 345.
		int menuLeft = 240 - TextRenderer.menuWidth / 2;
		int menuTop = 400 - (TextRenderer.menuItemCount * (TextRenderer.menuItemHeight + 25) - 25) / 2;
		TextRenderer.menuItemStep = TextRenderer.menuItemHeight + 25;

		String itemText = "";

		// When nothing is dirty only the selected row is repainted: its strip of background is
		// restored and its label redrawn, so the pulsing costs one row per frame.
		if (!TextRenderer.menuDirty) {
			if (TextRenderer.menuItems[TextRenderer.menuSelection] == MORE_GAMES_ITEM)
				itemText = Main.getMoreGamesLabel();
			else
				itemText = TextRenderer.getText(TextRenderer.menuItems[TextRenderer.menuSelection]);

			TextRenderer.applyClip(graphics, menuX, menuY, menuImageWidth, menuImageHeight);

			if (menuDark) {
				graphics.setColor(0x000000);
				graphics.fillRect(0, menuTop + (TextRenderer.menuSelection * TextRenderer.menuItemStep), 480, TextRenderer.menuItemHeight);
			} else {
				// Copies the background strip behind the selected row to the same position,
				// erasing the previous pulse frame.
				graphics.drawRegion(menuBackImage, 0, menuTop + (TextRenderer.menuSelection * TextRenderer.menuItemStep), 480,
						TextRenderer.menuItemHeight, 0, 0,
						menuTop + (TextRenderer.menuSelection * TextRenderer.menuItemStep), 0);
			}

			drawBlinkingText(TextRenderer.getText(TextRenderer.menuItems[TextRenderer.menuSelection]),
					graphics, 360, menuLeft + (TextRenderer.menuWidth / 2),
					menuTop + (TextRenderer.menuSelection * TextRenderer.menuItemStep) + (TextRenderer.menuItemHeight / 2), 3);
			return;
		}

		// A full repaint clips to the whole block of rows, from menuTop down to the last row's
		// bottom.
		TextRenderer.applyClip(graphics, 0, menuTop, 480, (TextRenderer.menuItemStep * TextRenderer.menuItemCount) - 25);

		for (int index = 0; index < TextRenderer.menuItemCount; index++) {
			if (TextRenderer.menuItems[index] == MORE_GAMES_ITEM)
				itemText = Main.getMoreGamesLabel();
			else
				itemText = TextRenderer.getText(TextRenderer.menuItems[index]);
			if (menuDark) {
				graphics.setColor(0x000000);
				graphics.fillRect(0, menuTop + (index * TextRenderer.menuItemStep), 480, TextRenderer.menuItemHeight);
			}
			if (index == TextRenderer.menuSelection) {
				drawBlinkingText(itemText, graphics, 360, menuLeft + (TextRenderer.menuWidth / 2),
						menuTop + (index * TextRenderer.menuItemStep) + (TextRenderer.menuItemHeight / 2), 3);
			} else {
				TextRenderer.drawText(itemText, graphics, 360, menuLeft + (TextRenderer.menuWidth / 2),
						menuTop + (index * TextRenderer.menuItemStep) + (TextRenderer.menuItemHeight / 2), 3);
			}
		}

		// Cleared only after a full pass, so the next frames repaint the selected row alone.
		TextRenderer.menuDirty = false;
	}

	/** Draws the menu background image, or dark scanlines in dark mode. */
	public static final void paintBackground(Graphics graphics) {
		// Draws only when the background is enabled and a redraw was asked for; the request is
		// cleared afterwards.
		if (!TextRenderer.backgroundEnabled) {
			return;
		}
		if (!TextRenderer.redrawBackground) {
			return;
		}
		if (menuDark) {
			TextRenderer.applyClip(graphics, 0, 0, 480, 800);
			graphics.setColor(0);
			// Dark mode draws black lines on every second row instead of the image.
			for (int y = 0; y < 800; y += 2) {
				graphics.fillRect(0, y, 480, 1);
			}
		} else {
			TextRenderer.applyClip(graphics, 0, 0, 480, 800);
			graphics.drawImage(menuBackImage, menuX, menuY, 0);
		}
		TextRenderer.redrawBackground = false;
	}

	/** Handles input for the currently active menu. */
	public static final void handleMenuInput() {
		if (!TextRenderer.menuActive) {
			return;
		}
		// Touch is handled first; a tap on a row injects key 5, which the key checks below then
		// see as FIRE.
		handleMenuTouch();
		for (int index = 0; index < TextRenderer.menuItemCount; index++) {
			if (isKeyHeld(Canvas.UP) || isKeyHeld(Canvas.KEY_NUM2)) {
				// Selection wraps: UP on item 0 of three goes to item 2, and DOWN on item 2 goes
				// to item 0.
				TextRenderer.menuSelection = (TextRenderer.menuSelection == 0) ? (TextRenderer.menuItemCount - 1)
						: (TextRenderer.menuSelection - 1);
				TextRenderer.menuDirty = true;
				TextRenderer.redrawBackground = true;
				TextRenderer.softkeysDirty = true;
				consumeKey();
			} else if (isKeyHeld(Canvas.DOWN) || isKeyHeld(Canvas.KEY_NUM8)) {
				TextRenderer.menuSelection = (TextRenderer.menuSelection == TextRenderer.menuItemCount - 1) ? 0 : TextRenderer.menuSelection + 1;
				TextRenderer.menuDirty = true;
				TextRenderer.redrawBackground = true;
				TextRenderer.softkeysDirty = true;
				consumeKey();
			} else if (isKeyHeld(Canvas.FIRE) || isKeyHeld(Canvas.KEY_NUM5)) {
				// FIRE or 5 runs the selection handler of the current menu state.
				switch (state) {
					case STATE_MENU_LANGUAGE:
						selectLanguage();
						break;

					case STATE_MENU_MAIN:
						selectMainMenuItem();
						break;

					case STATE_MENU_NEW_GAME:
						selectNewGameItem();
						break;

					case STATE_MENU_OPTIONS:
						selectOptionsItem();
						break;

					case STATE_PAUSE_MENU:
						selectPauseMenuItem();
						break;

					default:
						break;
				}
				consumeKey();
			} else {
				handleSoftkeyTouch();
			}
		}
	}

	/** Activates the currently selected main menu item. */
	public static final void selectMainMenuItem() {
		// Actions are tied to the position of the selected item, matching the order of the menu
		// arrays.
		switch (TextRenderer.menuSelection) {
			case 0:
				// A new game resets level, score and lives to 3 before the new-game menu.
				level = 0;
				Game.score = 0;
				Game.lives = 3;
				setState(STATE_MENU_NEW_GAME);
				break;

			case 1:
				setState(STATE_MENU_OPTIONS);
				break;

			// Position 2 opens more games only in the extended list; otherwise it falls into the
			// handling of the last entry.
			case 2:
				if (Main.isActive() && Main.getLocation() == 1) {
					setState(STATE_MORE_GAMES);
					break;
				}
				// falls through to the last entry
			case 3:
				if (Main.isActive() && Main.getLocation() == 2) {
					setState(STATE_MORE_GAMES);
				} else {
					setState(STATE_EXIT_CONFIRM);
				}
				break;

			default:
				break;
		}
	}

	/** Reacts to the selection inside the options menu. */
	public static final void selectOptionsItem() {
		// Positions follow optionsMenuItems; resumeRequested makes the high score, language and
		// sound screens return to options.
		switch (TextRenderer.menuSelection) {
			case 0:
				resumeRequested = true;
				setState(STATE_HIGH_SCORE_DISPLAY);
				break;

			case 1:
				setState(STATE_INSTRUCTIONS);
				break;

			case 2:
				resumeRequested = true;
				setState(STATE_MENU_LANGUAGE);
				break;

			case 3:
				resumeRequested = true;
				setState(STATE_SOUND_SETUP);
				TextRenderer.menuDirty = true;
				break;

			case 4:
				setState(STATE_ABOUT);
				break;

			default:
				break;
		}
	}

	/** Applies the selected language, saves it, and advances the flow. */
	public static final void selectLanguage() {
		String selectedCode = "EN";

		// Positions follow languageMenuItems, and the codes match the list in handleSoftkeyTouch.
		switch (TextRenderer.menuSelection) {
			case 0:
				languageIndex = 0;
				selectedCode = "EN";
				break;
			case 1:
				languageIndex = 1;
				selectedCode = "DE";
				break;
			case 2:
				languageIndex = 2;
				selectedCode = "IT";
				break;
			case 3:
				languageIndex = 3;
				selectedCode = "FR";
				break;
			case 4:
				languageIndex = 4;
				selectedCode = "SP";
				break;
			default:
				break;
		}

		TextRenderer.loadTexts(languageIndex);
		if (Main.isActive())
			Main.setLanguage(selectedCode);
		// The settings record is one byte, the language index, read back by updateSplash on the
		// next start.
		byte[] record = new byte[] { (byte) languageIndex };
		BaseCanvas.saveRecord(settingsFileName, record);

		// From options, return there; on first start continue to sound setup.
		if (resumeRequested) {
			setState(STATE_MENU_OPTIONS);
			resumeRequested = false;
		} else {
			setState(STATE_SOUND_SETUP);
		}
	}

	/** Starts a new game or continues from the saved level. */
	public static final void selectNewGameItem() {
		switch (TextRenderer.menuSelection) {
			case 0:
				// A new game stores level 0 at once, so Continue later starts from level 0.
				writeSavedLevel(0);
				level = 0;
				Game.lives = 3;
				BaseCanvas.saveRecord(saveFileName, saveData);
				setState(STATE_INTRO_ANIMATION);
				break;
			case 1:
				// Continue starts at the stored level; both choices reset lives and go through the
				// intro walk.
				level = readSavedLevel();
				Game.lives = 3;
				setState(STATE_INTRO_ANIMATION);
				break;
			default:
				break;
		}
	}

	/** Maps touch positions on the visible menu to the corresponding entries. */
	public static final void handleMenuTouch() {
		// Uses the same row geometry as paintMenu, so touch zones match what is drawn.
		int menuLeft = 240 - TextRenderer.menuWidth / 2;
		int menuTop = 400 - (TextRenderer.menuItemCount * (TextRenderer.menuItemHeight + 25) - 25) / 2;
		for (int index = 0; index < TextRenderer.menuItemCount; index++) {
			// Hovering over a row selects it and marks the menu for repaint.
			if (TextRenderer.isPointerInRect(menuLeft, menuTop + (index * TextRenderer.menuItemStep),
					TextRenderer.menuWidth, TextRenderer.menuItemHeight) && TextRenderer.menuSelection != index) {
				TextRenderer.menuSelection = index;
				TextRenderer.menuDirty = true;
				TextRenderer.redrawBackground = true;
				TextRenderer.softkeysDirty = true;
			}

			// A completed tap on a row sends key 5, which handleMenuInput treats as a confirm.
			if (TextRenderer.checkPointerInRect(menuLeft, menuTop + (index * TextRenderer.menuItemStep),
					TextRenderer.menuWidth, TextRenderer.menuItemHeight)) {
				GameMIDlet.game.keyPressed(Canvas.KEY_NUM5);
				TextRenderer.redrawBackground = true;
				TextRenderer.softkeysDirty = true;
			}
		}
	}

	/** Interprets taps on the softkey bar. */
	public static final void handleSoftkeyTouchArea() {
		if (TextRenderer.leftLabel != null && !TextRenderer.leftLabel.equals("")) {
			// Each zone spans twice the soft key height starting one height above softkeyY; with
			// height 25 and softkeyY 775 it covers y 750 to 800, and the left zone covers x 2 to
			// 162.
			if (TextRenderer.isPointerInRect(2, TextRenderer.softkeyY - TextRenderer.softkeyHeight, TextRenderer.softkeyWidth, TextRenderer.softkeyHeight * 2)) {
				// Pressed flags record which key is being touched; they are cleared when the tap
				// completes.
				TextRenderer.leftSoftPressed = true;
				TextRenderer.rightSoftPressed = false;
				TextRenderer.softkeysDirty = true;
			}

			if (TextRenderer.checkPointerInRect(2, TextRenderer.softkeyY - TextRenderer.softkeyHeight, TextRenderer.softkeyWidth, TextRenderer.softkeyHeight * 2)) {
				TextRenderer.leftSoftPressed = false;
				TextRenderer.rightSoftPressed = false;
				TextRenderer.softkeysDirty = true;
				GameMIDlet.game.keyPressed(-6);
				TextRenderer.resetPointer();
				// A left tap returns at once, so it cannot also trigger the right or centre key in
				// the same call.
				return;
			}
		}

		if (TextRenderer.rightLabel != null && !TextRenderer.rightLabel.equals("")) {
			// The right zone ends at rightSoftkeyX; with 478 and width 160 it starts at x 318.
			if (TextRenderer.isPointerInRect(TextRenderer.rightSoftkeyX - TextRenderer.softkeyWidth, TextRenderer.softkeyY - TextRenderer.softkeyHeight,
					TextRenderer.softkeyWidth, TextRenderer.softkeyHeight * 2)) {
				TextRenderer.leftSoftPressed = false;
				TextRenderer.rightSoftPressed = true;
				TextRenderer.softkeysDirty = true;
			}

			if (TextRenderer.checkPointerInRect(TextRenderer.rightSoftkeyX - TextRenderer.softkeyWidth, TextRenderer.softkeyY - TextRenderer.softkeyHeight,
					TextRenderer.softkeyWidth, TextRenderer.softkeyHeight * 2)) {
				TextRenderer.leftSoftPressed = false;
				TextRenderer.rightSoftPressed = false;
				TextRenderer.softkeysDirty = true;
				GameMIDlet.game.keyPressed(-7);
				TextRenderer.resetPointer();
			}
		}

		if (TextRenderer.centerLabel != null && !TextRenderer.centerLabel.equals("")) {
			if (TextRenderer.isPointerInRect(TextRenderer.centerSoftkeyX, TextRenderer.softkeyY - TextRenderer.softkeyHeight,
					TextRenderer.softkeyWidth, TextRenderer.softkeyHeight * 2)) {
				TextRenderer.softkeysDirty = true;
			}
			if (TextRenderer.checkPointerInRect(TextRenderer.centerSoftkeyX, TextRenderer.softkeyY - TextRenderer.softkeyHeight,
					TextRenderer.softkeyWidth, TextRenderer.softkeyHeight * 2)) {
				TextRenderer.softkeysDirty = true;
				GameMIDlet.game.keyPressed(Canvas.FIRE);
				TextRenderer.resetPointer();
			}
		}
	}

	/** Builds the paginated text for the instructions, about or high score screen. */
	public static final void loadHelpText() {

		blogHistoryText = "El blog moderno es una evoluci\u00f3n de los diarios en l\u00ednea donde la gente escrib\u00eda sobre su vida personal, como si fuesen un diario \u00edntimo pero en red. Las p\u00e1ginas abiertas Webring inclu\u00edan a miembros de la comunidad de diarios en l\u00ednea. Justin Hall, quien escribi\u00f3 desde 1994 su blog personal, mientras era estudiante de la Universidad de Swarthmore, es reconocido generalmente como uno de los primeros blogueros.Tambi\u00e9n hab\u00eda otras formas de diarios online. Un ejemplo era el diario del programador de juegos John Carmack, publicado mediante el protocolo Finger. Los sitios web, como los sitios corporativos y las p\u00e1ginas web personales, ten\u00edan y todav\u00eda tienen a menudo secciones sobre noticias o novedades, a menudo en la p\u00e1gina principal y clasificados por fecha. Uno de los primeros precursores de un blog fue el sitio web personal de Kibo, actualizado mediante USENET.Los primeros blogs eran simplemente componentes actualizados de sitios web comunes. Sin embargo, la evoluci\u00f3n de las herramientas que facilitaban la producci\u00f3n y mantenimiento de art\u00edculos web publicados y ordenados de forma cronol\u00f3gica hizo que el proceso de publicaci\u00f3n pudiera dirigirse hacia muchas m\u00e1s personas, y no necesariamente con conocimientos t\u00e9cnicos. \u00daltimamente, esto ha llevado a que en la actualidad existan diversos tipos de formas de publicar blogs. Por ejemplo, el uso de alg\u00fan tipo de software basado en navegador es hoy en d\u00eda un aspecto com\u00fan del blogging. Los blogs pueden ser almacenados mediante servicios de alojamiento de blogs dedicados o pueden ser utilizados mediante software para blogs como Blogger o LiveJournal, o mediante servicios de alojamiento web corrientes como DreamHost.El t\u00e9rmino weblog fue acu\u00f1ado por Jorn Barger el 17 de diciembre de 1997. La forma corta, blog, fue acu\u00f1ada por Peter Merholz, quien dividi\u00f3 la palabra weblog en la frase we blog en la barra lateral de su blog Peterme.com en abril o mayo de 1999.2 3 4 R\u00e1pidamente fue adoptado tanto como nombre y verbo (asumiendo bloguear como editar el weblog de alguien o a\u00f1adir un mensaje en el weblog de alguien).Tras un comienzo lento, los blogs ganaron popularidad r\u00e1pidamente: el sitio Xanga, lanzado en 1996, s\u00f3lo ten\u00eda 100 diarios en 1997, pero m\u00e1s de 50.000.000 en diciembre de 2005. El uso de blogs se difundi\u00f3 durante 1999 y los siguientes a\u00f1os, siendo muy popularizado durante la llegada casi simult\u00e1nea de las primeras herramientas de alojamiento de blogs:Open Diary lanzado en octubre de 1998, pronto creci\u00f3 hasta miles de diarios online. Open Diary innov\u00f3 en los comentarios de los lectores, siendo el primer blog comunitario donde los lectores pod\u00edan a\u00f1adir comentarios a las entradas de los blogs.Brad Fitzpatrick comenz\u00f3 LiveJournal en marzo de 1999.Andrew Smales cre\u00f3 Pitas.com en julio de 1999 como una alternativa m\u00e1s f\u00e1cil para mantener una p\u00e1gina de noticias en un sitio web, seguido de Diaryland en septiembre de 1999, centr\u00e1ndose m\u00e1s en la comunidad de diarios personales.5Evan Williams y Meg Hourihan (Pyra Labs) lanzaron Blogger.com en agosto de 1999 (adquirido por Google en febrero de 2003)El blogging combinaba la p\u00e1gina web personal con herramientas para poder enlazar con otras p\u00e1ginas m\u00e1s f\u00e1cilmente \u2014 en concreto permalinks, blogrolls y trackbacks. Esto, junto a los motores de b\u00fasqueda de weblogs permiti\u00f3 a los blogueros llevar un seguimiento de los hilos que les conectaban con otros con intereses similares.";

		// Text 40 holds the instructions and text 41 the about page.
		int stringId = 40;

		if (state == STATE_ABOUT)
			stringId = 41;

		TextRenderer.setCurrentFont(1);
		if (state != STATE_HIGH_SCORE_DISPLAY) {
			// The text is upper-cased and wrapped to textWidth before paging.
			pageText = TextRenderer.wrapText(TextRenderer.getText(stringId).toUpperCase(), textWidth, textMaxWidth);
			if (state == STATE_ABOUT)
				pageText = TextRenderer.replaceFirst(pageText, "{0}",
						GameMIDlet.midlet.getAppProperty("MIDlet-Version"));
		} else {
			// Builds high scores string
			pageText = "\n";
			for (int i = 0; i < saveSlotCount; i++) {
				pageText += readName(i) + "   -   " + readScore(i) + "\n";
			}
		}

		// Each page start is found from the previous page's start, so with three pages offsets 1
		// and 2 come from offsets 0 and 1.
		pageOffsets = new int[TextRenderer.countPages(pageText, textLineHeight)];
		pageOffsets[0] = 0;
		pageStart = 0;
		pageIndex = 1;

		if (pageOffsets.length > 1) {
			for (int i = 2; i <= pageOffsets.length; i++) {
				pageOffsets[i - 1] = TextRenderer.getWrappedLength(pageText, pageOffsets[i - 2], textLineHeight);
			}
			pageEnd = pageOffsets[1];
		} else
			pageEnd = pageText.length();

		// Bounds are set for page 1: from 0 up to the start of page 2, or the whole text for a
		// single page.
		pageStart = 0;
		pageEnd = pageText.length();

		if (pageOffsets.length > 1) {
			if (pageIndex > 1)
				pageStart = pageOffsets[pageIndex - 1];
			if (pageIndex < pageOffsets.length)
				pageEnd = pageOffsets[pageIndex];
		}

		textDirty = true;
		textPageReady = true;
		TextRenderer.redrawBackground = true;
		// A multi-page text shows text 11 on the left and Next on the right; a single page shows
		// only text 11 on the right.
		if (state != STATE_HIGH_SCORE_DISPLAY) {
			if (pageOffsets.length > 1)
				setSoftkeys(TextRenderer.getText(11), "", TextRenderer.getText(2), false);
			else
				setSoftkeys("", "", TextRenderer.getText(11), false);
		}
	}

	/** Marks the paginated text as no longer shown. */
	public static final void clearHelpText() {
		textPageReady = false;
	}

	/** Draws the current text page with its title and page number. */
	public static final void paintHelpText(Graphics graphics) {
		if (textPageReady && textDirty) {
			// Draws the title at y 26 top-centred, the page body centred at y 400, and the page
			// hint above the soft keys.
			String textToDraw = pageText.substring(pageStart, pageEnd);
			int textHeight = 800 - TextRenderer.softkeyHeight;
			int startY = 400;

			// The clip leaves out the soft key bar, so the text never draws over it.
			graphics.setClip(0, 0, 480, textHeight);
			int titleStringId = 9;
			if (state == STATE_ABOUT)
				titleStringId = 37;
			else if (state == STATE_HIGH_SCORE_DISPLAY)
				titleStringId = 36;

			TextRenderer.setCurrentFont(0);
			TextRenderer.drawTextWrapped(TextRenderer.getText(titleStringId), graphics, textWidth, 240, 26,
					Graphics.TOP | Graphics.HCENTER, textLineHeight);
			TextRenderer.setCurrentFont(1);
			TextRenderer.drawTextWrapped(textToDraw, graphics, textWidth, 240, startY, 3, textLineHeight);

			if (state != STATE_HIGH_SCORE_DISPLAY) {
				String pageHint = "- " + pageIndex + " / " + pageOffsets.length + " -";

				TextRenderer.drawTextWrapped(pageHint, graphics, textWidth, 240,
						773 - TextRenderer.softkeyHeight, 3, textLineHeight);
			}

			textDirty = false;
		}
	}

	/** Keyboard navigation for paging through text screens. */
	public static final void handleHelpInput() {
		if (!textPageReady) {
			return;
		}
		// -7 or RIGHT moves forward; on the last page it leaves the screen instead.
		if (isKeyHeld(-7) || isKeyHeld(Canvas.RIGHT)) {
			if (pageIndex != pageOffsets.length) {
				pageIndex++;
			} else {
				returnToPreviousState();
			}

			if ((pageIndex != pageOffsets.length) && pageOffsets.length != 1) {
				leftSoftLabel = TextRenderer.getText(1);
				rightSoftLabel = TextRenderer.getText(2);
			} else {
				leftSoftLabel = TextRenderer.getText(1);
				rightSoftLabel = TextRenderer.getText(11);
			}

			textDirty = true;
			TextRenderer.softkeysDirty = true;
			TextRenderer.redrawBackground = true;
		} else if (isKeyHeld(-6) || isKeyHeld(Canvas.LEFT)) {
			if (pageIndex > 1 && pageOffsets.length > 1) {
				leftSoftLabel = (pageIndex == 2) ? TextRenderer.getText(11) : TextRenderer.getText(1);
				rightSoftLabel = TextRenderer.getText(2);
			} else {
				returnToPreviousState();
			}
			pageIndex--;
			textDirty = true;
			TextRenderer.softkeysDirty = true;
			TextRenderer.redrawBackground = true;
		}

		// Bounds are recomputed on every call; for page 2 of 3 they run from offsets 1 to 2, and
		// the last page runs to the end of the text.
		pageStart = 0;
		pageEnd = pageText.length();

		if (pageOffsets.length > 1) {
			if (pageIndex > 1)
				pageStart = pageOffsets[pageIndex - 1];
			if (pageIndex < pageOffsets.length)
				pageEnd = pageOffsets[pageIndex];
		}

		consumeKey();
	}

	/** Shows the logo for two seconds, then reads the saved language and starts loading. */
	public static final void updateSplash() {
		if (!backgroundReady) {
			return;
		}
		// Waits until two seconds have passed since paintLoading stamped the start time.
		if (splashStartMillis != 0L && System.currentTimeMillis() - splashStartMillis > 2000L) {
			// Without a settings record the language menu comes next; otherwise its first byte
			// gives the language and sound setup comes next.
			byte[] preferences = readRecord(settingsFileName);
			if (preferences == null) {
				afterLoadState = STATE_MENU_LANGUAGE;
			} else {
				languageIndex = preferences[0];
				afterLoadState = STATE_SOUND_SETUP;
			}
			// Flow 0 loads fonts and texts in the loading state, then enters afterLoadState.
			startFlow(0);
			setState(STATE_LOADING);
		}
	}

	/** Draws softly pulsing text. */
	public static final void drawBlinkingText(String text, Graphics graphics,
			int maxWidth, int centerX, int y, int flags) {
		// The offset swings between -4 and 2, one step per call, so a full pulse takes twelve
		// calls.
		if (pulseStep == -4)
			pulseUp = true;
		else if (pulseStep == 2)
			pulseUp = false;

		if (pulseUp)
			pulseStep++;
		else
			pulseStep--;

		TextRenderer.drawTextSpaced(text, graphics, maxWidth, centerX, y, flags, 1000, pulseStep);
	}

	public void setup() {
	}

	/** Runs one frame: a warning in landscape, otherwise update and paint. */
	public void tick() {
		// Width at least height counts as landscape: a warning replaces the game, running play
		// moves to the pause menu, and stateTicks 512 with all dirty flags set makes the screen
		// rebuild once portrait returns.
		if (getWidth() >= getHeight()) {
			clearScreen(screenGraphics);
			// The warning needs fonts and texts even when loading has not run yet.
			if (!menuInitialized) {
				initScreens();
			}
			TextRenderer.menuDirty = true;
			textDirty = true;
			TextRenderer.softkeysDirty = true;
			TextRenderer.redrawBackground = true;
			stateTicks = 512;
			if (state == STATE_GAMEPLAY) {
				Sound.stopAll();
				TextRenderer.loadFont(0);
				setState(STATE_PAUSE_MENU);
			}
			TextRenderer.setCurrentFont(1);
			screenGraphics.setClip(0, 0, getWidth(), getHeight());
			TextRenderer.drawText(TextRenderer.getText(54), BaseCanvas.screenGraphics, getWidth(), getWidth() / 2,
					getHeight() / 2, 3);
			// Without a tap, FIRE or 5 the frame ends here; with one, STATE_EXIT is set and
			// updateState below ends the application.
			if (!TextRenderer.checkPointerInScreen() && !isKeyHeld(Canvas.FIRE) && !isKeyHeld(Canvas.KEY_NUM5)) {
				return;
			}
			setState(STATE_EXIT);
		}
		// Update always runs before paint, so a state set during update is drawn in the same
		// frame.
		updateState();
		paintCurrentState(BaseCanvas.screenGraphics);
	}

	private static final void configureCanvas() {
		BaseCanvas.setScreenWidth(480);
		BaseCanvas.setScreenHeight(800);
		BaseCanvas.setSoundEnabled(soundActive);
		BaseCanvas.setFrameDelay(15);
		BaseCanvas.setSoundEnabled(true);
		TextRenderer.target = BaseCanvas.getTarget();
		BaseCanvas.setRepeatEnabled(false);
		BaseCanvas.setDebugEnabled(false);
		// Sound setup errors are printed and ignored, so the game can run without sound.
		try {
			BaseCanvas.openSoundPack("/0");
			Sound.init(5);
		} catch (Throwable ex) {
			System.out.println("Error initializing Sound!");
		}
	}

	/** Called by the system when the screen becomes visible again. */
	public void showNotify() {
		resumeGame();
	}

	/** Called when the screen is about to be hidden. */
	public void hideNotify() {
		pauseGame();
	}

	/** Marks the screen dirty and pauses a running game. */
	public void pauseGame() {
		super.pauseGame();
		TextRenderer.menuDirty = true;
		textDirty = true;
		TextRenderer.softkeysDirty = true;
		TextRenderer.redrawBackground = true;
		// Only live play, stateTicks above 512, is sent to the pause menu, with the game paused
		// and sound stopped.
		if (state == STATE_GAMEPLAY && stateTicks > 512) {
			if (game != null) {
				game.pause();
			}
			Sound.stopAll();
			setState(STATE_PAUSE_MENU);
		}
		// Main's screens are marked for a full repaint after the interruption.
		Main.markAllDirty();
	}

	/** Marks the screen dirty after resume and pauses a running game. */
	public void resumeGame() {
		super.resumeGame();
		TextRenderer.menuDirty = true;
		textDirty = true;
		TextRenderer.softkeysDirty = true;
		TextRenderer.redrawBackground = true;
		// Same as pauseGame: live play returns to the pause menu instead of resuming at once.
		if (state == STATE_GAMEPLAY && stateTicks > 512) {
			if (game != null) {
				game.pause();
			}
			Sound.stopAll();
			setState(STATE_PAUSE_MENU);
		}
		Main.markAllDirty();
	}

	/** Handles gameplay input. */
	public static void handleGameplayInput() {
		// No input during the two setup frames right after loading.
		if (stateTicks == -99) {
			return;
		}
		if (stateTicks == 0) {
			return;
		}

		// Touches become key presses first, so the key checks below cover both.
		mapTouchToKey();

		// While game.ready is set, movement is ignored; FIRE clears it and sets frame delay 30,
		// and later FIRE presses shoot.
		if ((isKeyHeld(Canvas.LEFT) || isKeyHeld(Canvas.KEY_NUM4)) && !game.ready) {
			// movePlayer receives 1 for left and 0 for right.
			game.movePlayer(1);
		} else if ((isKeyHeld(Canvas.RIGHT) || isKeyHeld(Canvas.KEY_NUM6)) && !game.ready) {
			game.movePlayer(0);
		} else if (isKeyHeld(Canvas.FIRE) || isKeyHeld(Canvas.KEY_NUM5)) {
			if (game.ready) {
				game.ready = false;
				BaseCanvas.setFrameDelay(30);
			} else {
				game.shoot();
			}
		} else if (isKeyHeld(-6) && !game.gameOver) {
			Sound.stopAll();
			TextRenderer.menuDirty = true;
			setState(STATE_PAUSE_MENU);
		} else if (isKeyPressed(Canvas.LEFT) || isKeyPressed(Canvas.RIGHT) || isKeyPressed(Canvas.KEY_NUM4) || isKeyPressed(Canvas.KEY_NUM6)) {
			game.movePlayer(4);
		}

		if (isKeyHeld(Canvas.KEY_NUM1) && cheatArmed && game != null) {
			game.gameOver = true;
		}

		// The game advances every frame after input is applied.
		if (game != null)
			game.update();
	}

	/** Draws the level introduction: background, animation and the text box. */
	public static final void paintAnimationScreen(Graphics graphics) {
		// Resources are loaded on the first frame: the text box sheet from entry 11 of package
		// "/1", then a bouncer and background picked by level group.
		if (tileset == null || animation == null || animationBackground == null) {
			tileset = new SpriteSheet();
			BaseCanvas.closePackage();
			BaseCanvas.openPackage("/1");
			byte[] sheetData = BaseCanvas.readEntry(11);
			BaseCanvas.closePackage();
			tileset.load(sheetData, 0);
			tileset.configure(0, 0, 1, 0);
			// Levels 0 to 2, 3 to 5 and 6 to 8 use bouncer kinds 0, 1, 2 and background images 2,
			// 3, 4.
			switch (level) {
				case 0:
				case 1:
				case 2:
					animation = Bouncer.create(0, 0, 266);
					animation.setState(0);
					animationBackground = TextRenderer.loadImage("/2", 2);
					break;
				case 3:
				case 4:
				case 5:
					animation = Bouncer.create(1, 0, 266);
					animation.setState(0);
					animationBackground = TextRenderer.loadImage("/2", 3);
					break;
				case 6:
				case 7:
				case 8:
					animation = Bouncer.create(2, 0, 266);
					animation.setState(0);
					animationBackground = TextRenderer.loadImage("/2", 4);
					break;
				default:
					break;
			}
		}
		graphics.setClip(0, 0, 480, 800);
		graphics.drawImage(animationBackground, 0, 0, 0);
		animation.draw(graphics);
		PooledSprite.loadSheet();
		graphics.setClip(0, 0, 480, 800);
		// "%1" in the intro text is replaced with the level's goal from Game.levelGoals.
		String text = TextRenderer.replaceFirst(TextRenderer.getText(levelIntroTextIds[level]), "%1", "" + Game.levelGoals[level]);
		int boxWidth = tileset.getWidth(0);
		int edgeHeight = tileset.getHeight(0);
		int rowHeight = tileset.getHeight(2);
		int textAreaWidth = boxWidth * 8 / 10;
		// The text area is 80 percent of the box width; one item row height is added under the
		// text for the item sprites.
		int textHeight = TextRenderer.getTextHeight(text, textAreaWidth, TextRenderer.getGlyphAdvance(TextRenderer.getCurrentFont()))
				+ PooledSprite.sharedSheet.getHeight(10);
		// For text height 150, edge 20 and row 30 this gives (150 - 40) / 30 + 1 = 4 rows, a box
		// 160 high and boxY 800 - 160 - 80 = 560.
		int rows = (textHeight - 2 * edgeHeight) / rowHeight + 1;
		int boxHeight = (rows > 0 ? rowHeight * rows : 0) + 2 * edgeHeight;
		int boxX = (480 - boxWidth) / 2;
		int boxY = 800 - boxHeight - 80;
		int textX = boxX + boxWidth / 10;
		int textY = boxY + edgeHeight / 4;
		int rowY = boxY + edgeHeight;
		tileset.drawFrame(graphics, 0, boxX, boxY, 0);
		for (int row = 0; row < rows; row++) {
			tileset.drawFrame(graphics, 2, boxX, rowY, 0);
			rowY += rowHeight;
		}
		tileset.drawFrame(graphics, 1, boxX, rowY, 0);
		TextRenderer.drawText(text, graphics, textAreaWidth, textX, textY, 0);
		// On levels 1, 4 and 7 one sprite per item kind with a count above 0 is laid out left to
		// right, each taking its width plus a fifth.
		if (introItems == null && (level == 1 || level == 4 || level == 7)) {
			introItems = new Vector();
			int[] itemCounts = Game.getScoreRow(level);
			int[] bounds = new int[4];
			int itemX = textX;
			int itemY = textY + textHeight - PooledSprite.sharedSheet.getHeight(10);
			for (int kind = 0; kind < itemCounts.length; kind++) {
				if (itemCounts[kind] > 0) {
					PooledSprite item = PooledSprite.obtain(kind, itemX, itemY);
					introItems.addElement(item);
					item.fillBounds(bounds);
					int itemWidth = bounds[2] - bounds[0];
					// Sprite x is moved to the centre of its cell.
					item.x = itemX + itemWidth / 2;
					itemX += itemWidth * 6 / 5;
				}
			}
		}
		if (introItems != null) {
			for (int index = 0; index < introItems.size(); index++) {
				((PooledSprite) introItems.elementAt(index)).draw(graphics);
			}
		}
		if (animation != null) {
			// The bouncer is placed halfway between the top of the screen and the text box.
			animation.y = boxY / 2;
		}
		// Anchor 17 is HCENTER | TOP, centring the prompt on x 240 at y 720.
		drawBlinkingText(TextRenderer.getText(17), graphics, TextRenderer.menuWidth, 240, 720, 17);
	}

	/** Starts loading the level on input and moves the level animation. */
	public static final void updateAnimation() {
		// FIRE, 5 or a tap starts loading flow 1, which builds the level.
		if (isKeyHeld(Canvas.FIRE) || isKeyHeld(Canvas.KEY_NUM5) || TextRenderer.pointerReleased) {
			startFlow(1);
			setState(STATE_LOADING);
		}
		// The animation runs across and restarts from x 0 once it passes the right edge.
		if (animation != null && animation.x < 480) {
			animation.update();
		} else if (animation != null && animation.x >= 480) {
			animation.x = 0;
		}
	}

	/** Resumes or quits the game from the pause menu. */
	public static final void selectPauseMenuItem() {
		switch (TextRenderer.menuSelection) {
			case 0:
				// stateTicks 1 skips gameplay setup, which checks for 0, 512 and -99, and the next
				// paint sets it to 513 for live play.
				setState(STATE_GAMEPLAY);
				stateTicks = 1;
				TextRenderer.setCurrentFont(1);
				clearMenu();
				game.resume();
				break;
			case 1:
				// Quitting disposes the game and returns to the main menu.
				game.dispose();
				game = null;
				setState(STATE_MENU_MAIN);
				if (menuDark) {
					clearMenu();
				}
				break;
			default:
				break;
		}
	}

	public static final void updateNothing() {
	}

	/** Draws the mascot walking in before the first level. */
	public static final void paintIntroMascot(Graphics graphics) {
		// Created on the first frame: the mascot starts off screen at x -96 and sprite kind 3
		// walks with the same speed.
		if ((introMascot == null) || (introActor == null)) {
			introMascot = new Mascot(-96, 400);
			introActor = PooledSprite.obtain(3, 0, 400);
			introActor.state = 0;
			introMascot.setState(0);
			introActor.speed = introMascot.speed;
		}
		graphics.setClip(0, 0, 480, 800);
		introMascot.draw(graphics);
		introActor.draw(graphics);
	}

	/** Moves the intro mascot and opens the level introduction once it is across. */
	public static final void updateIntro() {
		if ((introMascot == null) || (introActor == null)) {
			return;
		}
		// Input is consumed every frame, so the walk cannot be skipped.
		consumeKey();
		// Once the mascot passes x 360, the level introduction starts.
		if (introMascot.getX() > 360) {
			setState(STATE_NEXT_LEVEL);
		} else {
			introMascot.update();
			introActor.update();
			TextRenderer.redrawBackground = true;
			TextRenderer.backgroundEnabled = true;
		}
	}

	/** Writes a high score entry into the given slot. */
	public static final void writeScoreEntry(int slot,
			String name, int score) {
		// The name bytes fill ten bytes, cut after ten or padded with zeros; the score follows in
		// big-endian order, so 1000 is stored as 00 00 03 E8.
		byte[] nameBytes = name.getBytes();
		int offset = saveDataOffset
				+ (slot * (saveNameLength + saveScoreLength));
		for (int i = offset; i < (offset + saveNameLength); i++) {
			if (i - offset < nameBytes.length)
				saveData[i] = nameBytes[i - offset];
			else
				saveData[i] = 0;
		}

		offset += saveNameLength;
		for (int i = offset; i < (offset + saveScoreLength); i++) {
			if (i - offset < saveScoreLength) {
				// Shift is 24 for the first score byte and 0 for the last; the cast to byte keeps
				// the low eight bits.
				int shift = 8 * ((saveScoreLength - 1) - (i - offset));
				int mask = 0xFF << shift;
				int value = (score & mask) >> (8 * ((saveScoreLength
						- 1) - (i - offset)));
				saveData[i] = (byte) value;
			}
		}
	}

	/** Reads the player name from the specified slot. */
	public static final String readName(int slot) {
		// Returns all ten bytes as a string, so zero padding becomes part of the result.
		byte[] nameChars = new byte[saveNameLength];

		int offset = saveDataOffset
				+ (slot * (saveNameLength + saveScoreLength));
		for (int i = offset; i < (offset + saveNameLength); i++) {
			if (i - offset < nameChars.length)
				nameChars[i - offset] = saveData[i];
		}
		return new String(nameChars);
	}

	/** Reads the score value from the specified slot. */
	public static final int readScore(int slot) {
		// Rebuilds the big-endian score; Java bytes are signed, so negative ones are first masked
		// into 0 to 255. Bytes 00 00 03 E8 give 3 << 8 | 232 = 1000.
		int score = 0;

		int offset = saveDataOffset
				+ (slot * (saveNameLength + saveScoreLength))
				+ saveNameLength;

		for (int i = offset; i < (offset + saveScoreLength); i++) {
			if (i - offset < saveScoreLength) {
				int octet = saveData[i];
				if (octet < 0)
					octet = (octet & 0xFF) | 0x80;
				int shifted = octet
						<< (8 * ((saveScoreLength - 1) - (i - offset)));
				score |= shifted;
			}
		}
		return score;
	}

	/** Loads record data from persistent storage (creating defaults if needed). */
	public static final void loadSaveData() {
		byte[] recordData = readRecord(saveFileName);
		// A missing record creates a fresh save with level byte 9 and five "XXX" entries scoring
		// 0, stored at once.
		if (recordData == null) {
			saveData[savedLevelIndex] = 9;

			for (int slot = 0; slot < saveSlotCount; slot++) {
				writeScoreEntry(slot, "XXX", 0);
			}
			BaseCanvas.saveRecord(saveFileName, saveData);
		} else {
			// An existing record is copied up to the shorter of the two lengths, so a shorter
			// record leaves the remaining bytes as they were.
			int limit = saveData.length;
			if (limit > recordData.length)
				limit = recordData.length;
			for (int i = 0; i < limit; i++) {
				saveData[i] = recordData[i];
			}
		}
	}

	/** Reads the saved level. */
	public static final int readSavedLevel() {
		// The byte is returned signed.
		return saveData[savedLevelIndex];
	}

	/** Writes the level into the save buffer. */
	public static final void writeSavedLevel(int savedLevel) {
		saveData[savedLevelIndex] = (byte) savedLevel;
	}

	/** Inserts a new high score and pushes lower entries down the list. */
	public static final void insertScore(int slot,
			String name, int score) {
		// Entries move down one slot from the bottom up, dropping the last; for slot 1 the copies
		// are 3 to 4, 2 to 3, then 1 to 2. The shift happens only for a non-empty name and a
		// positive score.
		for (int i = saveSlotCount - 2; i >= slot; i--) {
			String currentName = readName(i);
			int currentScore = readScore(i);
			if (name.length() > 0 && score > 0)
				writeScoreEntry(i + 1, currentName,
						currentScore);
		}

		writeScoreEntry(slot, name, score);
	}

	/** Converts touch input to gameplay keys. */
	public static final void mapTouchToKey() {
		// Touches on the left half of the play area steer left and on the right half right; the
		// centre third box fires.
		int centerX = Game.originX + (Game.width / 2);
		int centerY = Game.originY + (Game.height / 2);
		if (TextRenderer.pointerDown) {
			int keyCode = Canvas.RIGHT;
			if (TextRenderer.pointerX < centerX) {
				keyCode = Canvas.LEFT;
			}
			if (TextRenderer.isPointerInRect(centerX - (Game.width / 6), centerY - (Game.height / 6),
					(Game.width / 3), (Game.height / 3))) {
				keyCode = Canvas.FIRE;
			}

			// A touch on the leftmost 160 pixels of the bottom HUD sends the left soft key, which
			// pauses.
			if (TextRenderer.isPointerInRect(0, 800 - Game.hudHeight, 160, Game.hudHeight)) {
				keyCode = -6;
			}

			// While the game waits to start, any touch fires.
			if (game.ready) {
				keyCode = Canvas.FIRE;
			}
			GameMIDlet.game.keyPressed(keyCode);
		} else if (TextRenderer.pointerReleased) {
			GameMIDlet.game.keyReleased(Canvas.RIGHT);
		}
	}

	/** Translates platform-specific keycodes into logical ones. */
	public int mapKeyCode(int keyCode) {
		// Soft keys, star, pound and digits pass unchanged; other codes map through getGameAction,
		// and a code it rejects with an exception is returned as it is.
		try {
			switch (keyCode) {
				case -7:
				case -6:
				case Canvas.KEY_POUND:
				case Canvas.KEY_STAR:
				case Canvas.KEY_NUM0:
				case Canvas.KEY_NUM1:
				case Canvas.KEY_NUM2:
				case Canvas.KEY_NUM3:
				case Canvas.KEY_NUM4:
				case Canvas.KEY_NUM5:
				case Canvas.KEY_NUM6:
				case Canvas.KEY_NUM7:
				case Canvas.KEY_NUM8:
				case Canvas.KEY_NUM9:
					return keyCode;
				default:
					if (this.getGameAction(keyCode) == Canvas.UP)
						return Canvas.UP;
					if (this.getGameAction(keyCode) == Canvas.DOWN)
						return Canvas.DOWN;
					if (this.getGameAction(keyCode) == Canvas.LEFT)
						return Canvas.LEFT;
					if (this.getGameAction(keyCode) == Canvas.RIGHT)
						return Canvas.RIGHT;
					if (this.getGameAction(keyCode) == Canvas.FIRE)
						return Canvas.FIRE;
					return keyCode;
			}
		} catch (Exception e) {
			return keyCode;
		}
	}

	/** Configures the current progress flow sequence. */
	public static void startFlow(int mode) {
		// Flow 0 runs steps 0 to 2 and flow 1 steps 0 to 5; stepTotal sets the loading bar scale.
		flowMode = mode;
		stepCounter = 0;
		switch (flowMode) {
			case 0:
				stepTotal = 2;
				break;
			case 1:
				stepTotal = 5;
				break;
			default:
				break;
		}
	}

	/** Executes one step of the loading flow. */
	public static void runFlow() {
		// One step runs per update and stepCounter advances after it.
		switch (flowMode) {
			case 0:
				switch (stepCounter) {
					case 0:
						runInitStep(0);
						break;
					case 1:
						runInitStep(1);
						menuInitialized = true;
						break;
					case 2:
						setState(afterLoadState);
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (stepCounter) {
					case 0:
						game = new Game(level);
						break;
					case 1:
						game.loadStep(0);
						break;
					case 2:
						game.loadStep(1);
						break;
					// Step 3 matches no case and only advances the counter.
					case 4:
						game.loadStep(2);
						break;
					case 5:
						// Entering gameplay with -99 makes its first frame release the menu font
						// and background.
						setState(STATE_GAMEPLAY);
						stateTicks = -99;
						menuBackImage = null;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		stepCounter++;
	}

	/** Draws the loading text and progress bar. */
	public static void paintLoadingBar(Graphics graphics) {
		paintBackground(graphics);
		TextRenderer.setCurrentFont(0);
		TextRenderer.drawText(loadingTexts[languageIndex], graphics, 480, 240, 400, 1);
		graphics.setColor(0xffff00);
		// Bar width is 240 * stepCounter / stepTotal; step 2 of 5 fills 96 of 240 pixels.
		graphics.fillRoundRect(120, 600, 240 * stepCounter / stepTotal, 25, 12, 12);
		graphics.setColor(0xff0000);
		graphics.drawRoundRect(120, 600, 240, 25, 12, 12);
	}

	/**
	 * Gives other classes the slot found during high score entry.
	 */
	static int getHighScoreSlot() {
		return highScoreSlot;
	}
}
