/*
 * Runs a 320x240 MIDP game as a state machine keyed by the static field state. Each drawFrame call
 * runs updateState, which reads keys and pointer input and may call setState, and then runs
 * paintState, which draws the current state. setState runs leaveState cleanup for the old state
 * and zeroes subState, so each paint branch does its one-time setup on its first frame. Menus,
 * soft keys, paged text and backgrounds share dirty flags in Gfx, so only the parts flagged for
 * redraw are painted. High scores and the saved level sit in saveBuffer and are written with
 * writeData, while the chosen language is stored in its own one-byte record.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every game-flow routine is static and works on shared static fields, so the instance mostly
 * forwards platform callbacks (keys, pointer, show/hide, frames) into that shared state.
 */
public class CandyBobGame extends GameCanvasBase  {

	public static boolean running;
		public static Display display;
		
		/**
		 * Raw key code of the last press, set before any mapping; -99 means no pending key, and
		 * appendNameChar only takes values above zero.
		 */
		public static int lastKey = -99;

		public static boolean ready = true;

		public static boolean needsRedraw = true;

		public static boolean paused = false;

		public static int lastMenu = -1;
		
		static int dragState = 0;

		/**
		 * initSettings runs before initCanvas so that the size, frame delay, full-screen mode and
		 * screen graphics are set when the canvas is built.
		 */
		public CandyBobGame(Object gv, Object ss){
			super(gv, ss);		
			initSettings();
			frame = 0;
			initCanvas();
			
			// Registers each key code the handlers test later: digits 1 to 9, pound, star, the
			// five game actions, and -7 and -6, which the soft-key touch areas also inject.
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
			bindKey(false, -7, -7);
			bindKey(false, -6, -6);

		}	
	  /**
	   * running must be true before the thread starts, because the inherited loop presumably
	   * checks it; the canvas itself is the Runnable.
	   */
	  public void startGame() {
			running = true;
	    new Thread(this).start();
	  }

	public void keyPressed(int keyCode) {
		
		// The unmapped code is kept so that name entry can turn it straight into a character, for
		// example 55 into '7'.
		lastKey = keyCode;
		
		// Mapping lets a device's own arrow or fire codes reach the game as Canvas.UP, DOWN, LEFT,
		// RIGHT or FIRE, while digits and the soft-key codes pass through unchanged.
		super.keyPressed(mapKeyCode(keyCode));

	}

	public void keyReleased(int keyCode) {
		
		super.keyReleased(mapKeyCode(keyCode));

	}
	
	public void keyRepeated(int keyCode) {
		
		super.keyRepeated(mapKeyCode(keyCode));

	}
	
	/**
	 * A drag also counts as a held pointer, so the Gfx flags read pressed rather than released
	 * while the finger moves.
	 */
	public void pointerDragged(int x, int y){
		super.pointerX = x;
		super.pointerY = y;
		super.pointerDragged(x, y);
		Gfx.dragActive = true;	
		Gfx.pointerDown = true;
		Gfx.pointerUp = false;
		dragState = 3;
	}

	public void pointerPressed(int x, int y) {
		super.pointerX = x;
		super.pointerY = y;	
		
		super.pointerPressed(x, y);
		
		Gfx.pointerDown = true;
		Gfx.pointerUp = false;

	}

	/**
	 * Release clears the drag flag along with the pressed flag; isPointerReleased checks in the
	 * menu and soft-key handlers then fire once the coordinates are stored.
	 */
	public void pointerReleased(int x, int y) {
		super.pointerX = x;
		super.pointerY = y;
		
		super.pointerReleased(x, y);
		Gfx.pointerUp = true;	
		Gfx.pointerDown = false;
		Gfx.dragActive = false;	

	}
	
	

	/** Current application state */
	public static int state = 0;

	/**
	 * Cleared by every setState call; nothing else in this class sets it.
	 */
	public static int pendingState = -1;

	/** Previous state, for back navigation */
	public static int prevState = 0;

	/**
	 * Also used as a step counter by state 0, which moves from 0 to 1 after showing the splash.
	 */
	public static int menuCursor = 0;

	/** Sub-state counter of the current state (0 and 512 trigger initialisation) */
	public static int subState = 0;

	/** Selected language index */
	public static int languageIndex = 0;

	/** Start time of the level complete message */
	public static long levelEndTime = -1L;

	/**
	 * Switches to a new state after leaving the current one.
	 */
	public static final void setState(int newLevel) {
		// Input is cleared first, so the press that caused the switch is not seen again by the new
		// state on its next update.
		clearKeys();
		clearPointer();
		// leaveState switches on the old state, so it must run before state is overwritten; its
		// cleanup nulls images that the old state's paint branch reloads on re-entry.
		leaveState(newLevel);
		// A zero subState makes the new state's paint branch run its setup block on the next
		// frame.
		subState = 0;
		prevState = state;
		state = newLevel;
		menuCursor = 0;
		pendingState = -1;
	}

	public static final void setCursor(int value) {
		subState = 0;
		menuCursor = value;
	}

	/** Navigate back to the previous state */
	public static final void goBack() {
		// Leaving the new-game/continue menu always returns to the main menu, whatever state came
		// before it.
		if (state == 4)
			prevState = 3;
		setState(prevState);
		// Setting 512 after setState re-runs setup for branches that test 0 or 512, while the text
		// pages (which test only 0) keep their loaded text.
		subState = 512;
		Gfx.softKeysDirty = true;
		Gfx.overlayDirty = true;
	}
	
	public static final void resetAll() {		
		// Runs whichever startup steps are still pending; the arguments are not what chooses the
		// step.
		advanceStep(0);
		advanceStep(1);	
		menuReset = true;
	}
	
	/** Current startup sequence step */
	private static int scriptStep = 0;

	/** Advance startup sequence step: 0 resets the screens, 1 applies the language */
	public static final void advanceStep(int op) {
		// The step is chosen by scriptStep, not by op, so each step runs at most once across all
		// callers: the first call resets both screens, the second applies languageIndex, and later
		// calls do nothing.
		switch (scriptStep) {
			case 0:
				Gfx.resetScreen(0);
				Gfx.resetScreen(1);
				incrementStep();
				break;
			case 1:
				Gfx.setLanguage(languageIndex);
				incrementStep();
				break;
			default:
				break;
		}
	}
	
	/** Increment startup sequence step */
	public static final void incrementStep() {
		scriptStep++;
	}
	
	/** 
	 * Clears the screen to black.
	 */
	public void clearScreen(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * Main state rendering dispatcher.
	 */
	public void paintState(Graphics g) {
		// Each case paints one state; most do setup only when subState is 0 or 512 and then
		// advance subState so setup is skipped on later frames.
		switch (state) {

		/* Splash screen */
		case 1:
			if (splashDirty)
				clearScreen(g);
			paintSplash(g);			
			break;
	
		/* Language selection */
		case 2:
			// After setup the language menu marks soft keys, background and list dirty every
			// frame, so it is fully repainted each time.
			if (subState == 0 || subState == 512) {
				subState++;
				Gfx.setFont(0);
				setMenuItems(menuIntroItems);
				drawSoftKeyBar("", Gfx.text(0), "", false);
				clearScreen(g);
						
			}	
			Gfx.softKeysDirty = true;
			Gfx.backgroundDirty = true;
			Gfx.listDirty = true;
			
			paintMenu(g);			
			paintOverlay(g);
			paintSoftKeys(g);	
			
			break;
		/* Main menu */
		case 3:
			// Main menu setup; the four-entry list that includes the platform entry (-464) is used
			// only when the platform is supported and in mode 1.
			if (subState == 0 || subState == 512) {
				subState++;
				Gfx.resetScreen(0);	
				int[] mainMenu = menuMainItems;
				if(Platform.isSupported() && Platform.mode() == 1) {
					mainMenu = menuItemsWithOptions;
				}
				setMenuItems(mainMenu);
				clearScreen(g);
				paintBackground(g);
				drawSoftKeyBar("", Gfx.text(0), "", false);			
				Gfx.setFont(0);	
				setDelay(15);	
				// Music is started only if sound 0 is not already playing, so coming back to the
				// main menu from a submenu does not restart it.
				if(!SoundPlayer.isPlaying(0)) {
					SoundPlayer.playSound(0, 4, 1, 100, 1);
				}
			}
			// With the platform supported the main menu is fully repainted every frame; otherwise
			// paintMenu only redraws the highlighted row.
			if(Platform.isSupported()) {
				Gfx.listDirty = true;
				Gfx.backgroundDirty = true;
				Gfx.softKeysDirty = true;
			}
			
			paintOverlay(g);
							
			paintMenu(g);
			paintSoftKeys(g);			
			break;
			
		/* New game / continue menu */
		case 4:
			if (subState == 0 || subState == 512) {
				subState++;
				// The saved level byte picks the menu: 8 or less offers new game and continue, a
				// larger value (9 on a fresh save) offers only new game.
				if(readLanguage() <= 8) {
					setMenuItems(menuRetryItems);
				} else {
					setMenuItems(menuSingleItem);
				}
				clearScreen(g);
				paintBackground(g);
				drawSoftKeyBar(Gfx.text(0), "", Gfx.text(1), false);			
				Gfx.setFont(0);
				// Set after setMenuItems, because setMenuItems sets itemHeight to one font height;
				// this menu uses double-height rows.
				Gfx.itemHeight = 2 * Gfx.fontHeight(0);
				setDelay(15);
			}
						
			paintOverlay(g);
			paintMenu(g);
			paintSoftKeys(g);		
			break;
		
		/* Text pages (14 shows the high scores) */
		case 5:
		case 14:
		case 15:
			// Only subState 0 triggers setup here, so a goBack (which sets 512) does not reload or
			// repaginate the text.
			if (subState == 0) {
				subState++;
				if(state == 14) {
					drawSoftKeyBar("", Gfx.text(0), "", false);
				}				
				loadHelpText();
				clearScreen(g);
				// Loaded only if missing, since leaveState nulls menuImage for some states but not
				// for others.
				if(menuImage == null) {
					menuImage = Gfx.loadImage("/2", 0);
				}
			}
			// The high-score page is redrawn every frame by forcing its dirty flags, while other
			// text pages repaint only when updateHelp sets helpDirty.
			if(state == 14) {
				Gfx.backgroundDirty = true;
				Gfx.softKeysDirty = true;
				helpDirty = true;
			}
			paintBackground(g);
			paintTextPage(g);
			paintOverlay(g);
			paintSoftKeys(g);	
			break;
			
		/* Sound setting */
		case 9:
			if (subState == 0 || subState == 512) {
				subState++;
				soundPlaying = false;
				clearScreen(g);
				if(menuImage == null) {
					menuImage = Gfx.loadImage("/2", 0);
				}
				Gfx.setFont(0);
				Gfx.backgroundDirty = true;
				Gfx.menuVisible = true;
				drawSoftKeyBar(Gfx.text(13), "", Gfx.text(14), false);	
			}		
			Gfx.softKeysDirty = true;
			Gfx.backgroundDirty = true;
			
			paintBackground(g);		
			Gfx.drawText(Gfx.text(10), g, 320, 160, 120, 1);
			paintSoftKeys(g);						
			break;
			
		/* Logo screen */
		case 10:
			if (splashDirty)
				clearScreen(g);
			paintLoading(g);
			break;

		/* Game */
		case 11:
			// Game start takes three frames: -99 (set by the loading script) releases screen 0 and
			// drops the menu image; 0 resets the level-end timer and moves to 512; 512 then passes
			// through to drawing.
			if (subState == 0 || subState == 512 || subState == -99) {
				if (subState == -99) {
					Gfx.releaseScreen(0);
					subState = 0;
					menuImage = null;
					break;
				}
				Gfx.setFont(1);
				levelEndTime = -1L;
				// The first pass from 0 stops at 512 without drawing, and subState is set to 513
				// only on the following frame.
				if (subState == 0) {
					subState = 512;
					break;
				}
				subState++;
			}
			// 513 marks a running game; pauseOnHide and resumeOnShow test subState > 512 to see
			// whether play has actually started.
			subState = 513;
			if (Challenge.lives > 0) {
				challenge.draw(g);
			}
			if (challenge != null && challenge.active) {
				setDelay(15);
				// levelEndTime is -1 while playing, so the first frame with challenge.active
				// records the completion time once.
				if (levelEndTime <= 0L) {
					levelEndTime = System.currentTimeMillis();
				}
				/* Show the level complete message for six seconds */
				if (System.currentTimeMillis() - levelEndTime < 6000L) {
					drawAnimatedText(Gfx.text(52), g, Gfx.menuWidth, 160, 120, 3);
					// The bonus line reads as bonusCount times 50; for example 4 bonuses show "4 x
					// 50", and 200 is added to the score once the six seconds pass.
					Gfx.drawText(Gfx.text(53) + " " + challenge.bonusCount + " x 50", g, 320, 160, 120 + 2 * Gfx.fontSize(), 3);
				} else {
					Challenge.score += challenge.bonusCount * 50;
					SoundPlayer.stopAll();
					// Level 8 is the last level: finishing it goes to the win screen, while
					// earlier levels advance, save the new level in slot 0 and show the next level
					// intro.
					if (level == 8) {
						setState(18);
					} else {
						level++;
						writeLanguage(level);
						writeData(dataFileName, saveBuffer);
						setState(16);
					}
					challenge.reset();
					gameSprites = null;
				}
			}
			// Running out of lives goes to the game-over screen; the challenge is reset and the
			// game sprites dropped, but the Challenge object itself is kept.
			if (challenge != null && Challenge.lives <= 0) {
				SoundPlayer.stopAll();
				setState(19);
				challenge.reset();
				gameSprites = null;
			}
			break;
			
		/* Settings menu */
		case 13:
			if (subState == 0 || subState == 512) {
				subState++;
				setMenuItems(menuHelpItems);
				clearScreen(g);
				paintBackground(g);
				drawSoftKeyBar(Gfx.text(0), "", Gfx.text(1), false);			
				Gfx.setFont(0);
				setDelay(15);
			}
			
			paintOverlay(g);
			paintMenu(g);
			paintSoftKeys(g);
			
			break;
		
		/* Level intro */
		case 16:
			if (subState == 0 || subState == 512) {
				subState++;
				Gfx.backgroundDirty = true;
				Gfx.menuVisible = true;
				Gfx.setFont(1);
			}	
			
			paintLevelMap(g);
			
			break;
			
		/* Pause menu */
		case 17:
			if (subState == 0 || subState == 512) {
				subState++;
				Gfx.resetScreen(0);
				setMenuItems(menuCompleteItems);
				drawSoftKeyBar("", Gfx.text(0), "", false);			
				Gfx.setFont(0);
				setDelay(15);
				challenge.pause();
			}						
			
			paintOverlay(g);
			paintMenu(g);
			paintSoftKeys(g);			
			break;
		/* Win / game over screen */
		case 18:
		case 19:
			if (subState == 0 || subState == 512) {
				subState++;
				if(menuImage == null) {
					menuImage = Gfx.loadImage("/2", 0);
				}
				Gfx.backgroundDirty = true;
				Gfx.menuVisible = true;
				clearScreen(g);
				drawSoftKeyBar("", Gfx.text(2), "", false);			
				Gfx.resetScreen(0);
				Gfx.setFont(0);
				setDelay(15);	
				try {
					// The game-over sound plays only when sound was enabled on the sound screen
					// and nothing is already on channel 0; failures are printed and otherwise
					// ignored.
					if(soundPlaying && !SoundPlayer.isPlaying(0) && state == 19) {
						SoundPlayer.playSound(0, 2, 1, 100, 1);
					}
				} catch (Throwable t) {
					System.out.println("Error Playing sound "+t);
				}
			}		
			// If interrupted is set while a win or lose screen is showing, it repaints the
			// background and jumps straight to name entry.
			if(interrupted) {
				Gfx.backgroundDirty = true;
				Gfx.menuVisible = true;
				clearScreen(g);
				paintBackground(g);
				setState(20);
				break;
			}
			paintBackground(g);
						
			paintOverlay(g);
			
			/* Display corresponding message */
			int msgIndex = 42;
			// Message 42 is shown for a win (state 18) and 43 for game over (state 19).
			if(state == 19) {
				msgIndex = 43;
			}			
			Gfx.drawText(Gfx.text(msgIndex), g, 320, 160, 120, 3);
							
			paintSoftKeys(g);
			break;
		
		/* Enter Name Screen */
		case 20:
			if (subState == 0 || subState == 512) {
				subState++;
				rankIndex = -1;
				// rankIndex becomes the first table position whose stored score is lower than the
				// new score; -1 means the score does not place.
				for(int i = 0; i < scoreCount; i++) {
					if(Challenge.score > readScoreValue(i)) {
						rankIndex = i;
						break;
					}
				}
				// The background image is always reloaded here, unlike other states that reuse a
				// loaded one.
				menuImage = Gfx.loadImage("/2", 0);
				Gfx.backgroundDirty = true;
				Gfx.menuVisible = true;
				clearScreen(g);
				drawSoftKeyBar("", "", Gfx.text(2), false);			
				Gfx.setFont(0);
				setDelay(15);
				nameInput = "";
				// The key that led here adds no character.
				lastKey = -99;
			}		
			// The left soft key label is shown only while a placing name has at least one
			// character; topSoftKeyText being empty or not tells which bar is currently up, so it
			// is rebuilt only on a change.
			if(nameInput.length() > 0 && topSoftKeyText.equals("") && rankIndex >= 0) {
				drawSoftKeyBar(Gfx.text(1), "", Gfx.text(2), false);
				Gfx.backgroundDirty = true;
			} else if(nameInput.length() <= 0 && !topSoftKeyText.equals("") && rankIndex >= 0) {
				drawSoftKeyBar("", "", Gfx.text(2), false);
				Gfx.backgroundDirty = true;
			}
			paintBackground(g);		
			Gfx.setFont(0);
			// A score that does not place shows only message 47, with no name field.
			if(rankIndex < 0) {
				Gfx.drawText(Gfx.text(47), g, 320, 160, 60, 3);				
			} else {
				Gfx.drawText(Gfx.text(48), g, 320, 160, 60, 3);
				Gfx.setFont(0);
				Gfx.drawText(Gfx.text(44), g, 320, 160, 120, 3);
				Gfx.setFont(1);
				// Copies the background strip behind the name row back onto the screen, erasing
				// the previous name and cursor before the new text is drawn.
				g.drawRegion(
						menuImage, 
						0, 
						120 + 2 * Gfx.fontHeight(0) - Gfx.fontHeight(1) / 2,
						320, 
						Gfx.fontHeight(1),
						0,
						0, 
						120 + 2 * Gfx.fontHeight(0) - Gfx.fontHeight(1) / 2,
						0);
				String drawName = nameInput;		
				// Blinking cursor: with ticks counting frames, the "/" mark is appended on ticks 3
				// and 4 of every 5.
				if(ticks % 5 > 2) {
					drawName = drawName + "/";
				}				
				// The name starts 2.5 character widths left of centre, with anchor 6 passed to
				// Gfx.drawText.
				Gfx.drawText(drawName, g, 320, 160 - 5 * Gfx.fontSize() / 2, 120 + 2 * Gfx.fontHeight(0), 6);			
			}				
			
			paintSoftKeys(g);
			break;
			
		/* Platform Screen */
		case 21:
			if (subState == 0 || subState == 512) {
				subState++;				
				// Platform state 0 gets both an OK and a back label; any other platform state gets
				// only the back label.
				if(Platform.getState() == 0) {
					drawSoftKeyBar(Gfx.text(0), "", Gfx.text(1), false);
				} else {
					drawSoftKeyBar("", "", Gfx.text(1), false);	
				}			
				Gfx.softKeysDirty = true;
				Platform.start();
			}
			Platform.draw(g);
			Gfx.softKeysDirty = true;
			paintSoftKeys(g);
			
			break;
		
		/* Screen with two choices before leaving */
		case 22:
			// Exit confirmation screen: the left soft key (text 56) quits through state 8, and the
			// right soft key (text 57) returns to the main menu.
			if (subState == 0 || subState == 512) {
				subState++;
				clearScreen(g);
				if(menuImage == null) {
					menuImage = Gfx.loadImage("/2", 0);
				}
				Gfx.setFont(0);
				Gfx.backgroundDirty = true;
				Gfx.menuVisible = true;				
				drawSoftKeyBar(Gfx.text(56), "", Gfx.text(57), false);	
			}
			paintBackground(g);		
			Gfx.drawText(Gfx.text(55), g, 320, 160, 120, 1);	
			paintSoftKeys(g);
			
			break;
			
		/* Mascot animation before the level intro */
		case 23:
			if (subState == 0 || subState == 512) {
				subState++;				
				// Loads image 1 from the same resource as the menu background, replacing any
				// menuImage already in use.
				menuImage = Gfx.loadImage("/2", 1);
				Gfx.backgroundDirty = true;
				Gfx.menuVisible = true;	
				SoundPlayer.stopAll();
			}
			paintBackground(g);		
			paintMascot(g);
			
			break;
			
		/* Loading progress screen */
		case 24:
			if (subState == 0 || subState == 512) {
				subState++;	
				if(menuImage == null) {
					menuImage = Gfx.loadImage("/2", 0);
				}
				Gfx.resetScreen(0);
				Gfx.backgroundDirty = true;
				Gfx.menuVisible = true;	
			}
			paintProgressBar(g);
			break;
		default:
			break;
		}
		// Cleared after every paint, so interrupted only affects the frame in which it is seen.
		interrupted = false;
	}

	/**
	 * Main state update dispatcher.
	 */
	public static void updateState() {
		// The per-frame logic for each state; several states only watch the soft keys through
		// handleInput.
		switch (state) {
		/* Show the logo, then switch to the logo screen */
		case 0:
			// First pass shows the splash and moves menuCursor to 1; both 0 and 1 fall through to
			// setState(10), while other values return without changing state.
			switch (menuCursor) {
			case 0:
				showSplash();
				setCursor(1);
				break;
			case 1:
				break;
			default:
				return;
			}
			// State 10 paints splashImage and waits on the timer in updateLoadingTimer.
			setState(10);
			break;
		case 1:
			updateSplash();			
			break;

		case 2:
			updateMenu();
			break;
			
		case 3:
			updateMenu();
			break;

		case 4:
			updateMenu();
			break;

		case 5:
		case 15:
			updateHelp();
			handleInput();
			break;

		/** Exit Game */
		case 8:
			// Ends the MIDlet; drawFrame also reaches this in the same frame when a key is pressed
			// on the rotate screen.
			GameMIDlet.midlet.notifyDestroyed();
			break;

		case 9:
		case 22:
			handleInput();
			break;
				
		case 10:
			updateLoadingTimer();
			break;
		/* Game */
		case 11:
			updateChallengeMenu();
			break;

		case 13:
			updateMenu();
			break;

		case 14:
			handleInput();
			break;
			
		/* Level intro */
		case 16:
			updateLevelIntro();
			break;

		/* Pause menu */
		case 17:
			updateMenu();
			handleInput();
			break;
			
		case 18:
		case 19:
			handleInput();
			break;

		/* Enter Name Screen */
		case 20:
			handleInput();
			appendNameChar();
			break;
			
		/* Platform Screen */
		case 21:
			Platform.exit();
			break;
		
		case 23:
			updateMascot();
			break;
			
		case 24:	
			runScript();
			break;
		default:
			break;
		}
	}

	/**
	 * State exit callback: called when leaving a state.
	 */
	public static final void leaveState(int newLevel) {
		// Frees what the state being left loaded; the next state's setup reloads anything it
		// needs.
		switch (state) {
		case 1:
			hideSplash();
			break;
		case 3:
		case 17:
			menuImage = null;
			menuBackdrop = null;
			// The pause menu also releases screen 0, which state 11 uses while a game runs.
			if (state == 17) {
				Gfx.releaseScreen(0);
			}
			break;
		case 5:
		case 14:
		case 15:
			stopHelp();
			spriteSheet = null;
			break;
		case 9:
			menuImage = null;
			break;
		case 10:
			hideLogo();
			break;
			
		/* Level intro */
		case 16:
			spriteSheet = null;
			effectSprite = null;
			sceneImage = null;
			floatingLabels = null;
			break;
			
		/* Enter Name Screen */
		case 20:
			nameScreen = null;
			break;
			
		/* Mascot animation */
		case 23:
			menuImage = null;
			mascotSprite = null;
			mascotLabel = null;
			break;
		default:
			break;
		}
	}

	public static final void showLogo() {
		// Image 5 of resource "/2" is the splash shown in state 1, with its timer started at once.
		splashImage = Gfx.loadImage("/2", 5);
		splashVisible = true;
		splashDirty = true;
		splashStart = System.currentTimeMillis();
		// The "press a key" text sits one font size above the bottom edge; for example a font size
		// of 12 puts it at y 228.
		splashY = 240 - Gfx.fontSize();
	}
	
	public static final void showSplash() {
		// The image is cached in ImageCache.logo and loaded once; a load failure is ignored and
		// leaves it null.
		if (ImageCache.logo == null) {
			try {
				ImageCache.logo = Image.createImage(GameMIDlet.midlet.getClass().getResourceAsStream("butterfly_logo.png"));
			} catch (Exception e) { }
		}
		splashImage = ImageCache.logo;
		splashVisible = true;
		splashDirty = true;
		// A zero start time tells paintLoading to start the timer on the first frame actually
		// drawn, so the two seconds count from when the logo appears.
		splashStart = 0L;
	}
	
	public static final void hideSplash() {
		splashVisible = false;
		splashImage = null;
		Gfx.reset();
	}
	public static final void hideLogo() {
		splashVisible = false;
		splashImage = null;
		// Unlike hideSplash this also drops the cached image, so a later showSplash would load it
		// again.
		ImageCache.logo = null;
		Gfx.reset();
	}
	
	public static Mascot mascot = null;

	/** Current level */
	public static int level = 0;

	/** Text ids of the level intro messages */
	private static int[] levelMessages = {32, 33, 34, 32, 33, 34, 32, 33, 34};

	public static Image splashImage = null;
	public static boolean splashVisible = false;
	public static boolean splashDirty = true;
	public static long splashStart = 0L;

	public static Image bgImage = null;

	/** Splash text y position */
	public static int splashY = 180;

	public static Image titleImage = null;
	public static Image frameImage = null;
	public static Image softKeyBarImage = null;

	/** Soft key labels */
	public static String topSoftKeyText = "";
	public static String rightSoftKeyText = "";
	public static String centerSoftKeyText = "";

	/** Soft key icons */
	public static Image leftSoftKeyIcon = null;
	public static Image rightSoftKeyIcon = null;
	public static Image centerSoftKeyIcon = null;

	public static boolean softKeyIcons = false;
	public static int softKeyBarY = 0;
	public static int softKeyBarWidth = 0;
	public static int softKeyBarHeight = 0;

	public static boolean interrupted = false;

	public static Image overlayImage = null;

	public static final void paintSplash(Graphics g) {
		if (!splashVisible)
			return;
		
		Gfx.clipRect(g, 0, 0, 320, 240);
		g.drawImage(splashImage, 0, 0, 0);
		Gfx.setFont(0);
		drawAnimatedText(Gfx.text(16), g, Gfx.menuWidth * 3 / 4, 160, splashY, 3);
		
		splashDirty = false;
	}
	
	public static final void paintLoading(Graphics g) {
		if (!splashVisible)
			return;
		
		if (splashFrames >= 1) {
			paintBackground(g);
			Gfx.drawText(loadingTexts[languageIndex], g, 320, 160, 120, 1);			
			splashFrames++;
			return;
		}
		Gfx.clipRect(g, 0, 0, 320, 240);			
		g.setColor(16777215);
		g.fillRect(0, 0, 320, 240);
		g.drawImage(splashImage, 160, 120, 3);
		splashDirty = false;
		
		if (splashStart == 0L) {
			splashStart = System.currentTimeMillis();
		}
					
	}
	
	public static final void updateSplash() {
		if (!splashVisible)
			return;
		if (isKeyDown(Canvas.FIRE) || isKeyDown(Canvas.KEY_NUM5) || anyPressed()) {
			if(Platform.isSupported() && Platform.mode() == 0) {
				setState(21);
			} else {
				setState(3);
			}
		}
	}

	/** State entered after the loading script */
	public static int afterLoadState = 2;
	
	static final String[][] keypadLetters = {
        {".","!","?","@","1"},
        {"a","b","c","2"},
        {"d","e","f","3"},
        {"g","h","i","4"},
        {"j","k","l","5"},
        {"m","n","o","6"},
        {"p","q","r","s","7"},
        {"t","u","v","8"},
        {"w","x","y","z","9"}
    };
	
	public static final String[] yesNoLabels = { "NO", "YES" };

	/** Menu item text ids; -464 is the platform entry */
	public static final int[] menuMainItems = { 8, 12, 11 };
	/**
	 * -464 is not a text id; paintMenu and activateMainItem treat it as the platform entry, whose
	 * label comes from Platform.cheatLabel.
	 */
	public static final int[] menuItemsWithOptions = { 8, 12, -464, 11 };
	public static final int[] menuIntroItems = { 3, 4, 5, 6, 7 };
	
	public static final int[] menuCompleteItems = { 35, 11 };
	public static final int[] menuHelpItems = { 36, 9, 38, 10, 37 };

	public static boolean showTitle = false;
	public static final String[] yesNoLabelsReversed = { "YES", "NO" };

	public static boolean fromSettings = false;

	/**
	 * Menu for state 4: text 59 starts a new game, and 60 continues from the saved level.
	 */
	public static final int[] menuRetryItems = { 59, 60 };
	public static final int[] menuSingleItem = { 59 };

	/** Menu */
	public static Image menuBackdrop = null;
	public static Image menuBuffer = null;	
	public static Image menuImage = null;	
	public static Image menuSelectImage = null;	
	public static int menuX = 0;
	public static int menuY = 0;
	public static int menuImageWidth = 0;
	public static int menuImageHeight = 0;
	
	public static int gridGap = 10;
	public static int gridCellSize = 16;
	
	public static int panelWidth = (240);
	public static int panelCenterY = (120);
	/**
	 * Centres the panel: (320 - 240) / 2 = 40; likewise dialogX is 50 and dialogY is 20.
	 */
	public static int panelX = (320 - panelWidth) / 2;
	public static int panelY = (60);
	public static int dialogWidth = (220);
	public static int dialogHeight = (200);
	public static int dialogX = (320 - dialogWidth) / 2;
	public static int dialogY = (240 - dialogHeight) / 2;
	public static int contentX = panelX + (10);
	public static int contentY = panelY + (10);
	public static boolean scanlines = false;
	public static boolean helpReady = false;
	public static boolean helpDirty = false;
	public static String blogText = null;
	public static int helpPageBase = 0;
	public static int helpPageCount = 0;
	/**
	 * Character offsets where each text page starts; entry 0 is always 0, and the page count is
	 * the array length.
	 */
	public static int[] pageOffsets;
	public static String pageText;
	public static int textMaxWidth = (256);
	public static int textMaxHeight = 1000;
	public static int lineSpacing = (7);
	public static int pageStart = 0;
	public static int pageEnd = 0;
	public static int pageIndex = 0;
	public static int splashFrames = 0;
	/**
	 * Indexed by languageIndex, so its order must match the language menu: EN, DE, IT, FR, SP.
	 */
	public static final String[] loadingTexts= 
	{
		"LOADING", "LOADING", "Caricamento", "Chargement", "Cargando"
	};
	
	/**
	 * Shared wave offset for drawAnimatedText, moving between -4 and 2.
	 */
	public static int scrollOffset = 0;
	public static boolean scrollingUp = true;
	
	/**
	 * Set once the startup steps have run, so the rotate screen calls resetAll only once.
	 */
	static boolean menuReset = false;
	private static boolean cheatEnabled = false;
	public static boolean soundPlaying = false;
	/** Sprite sheet for the level intro frame */
	static SpriteSheet spriteSheet = null;
	/** Effect sprite */
	private static EffectSprite effectSprite = null;
	/** Labels shown in the level intro */
	private static Vector floatingLabels = null;
	/** Level intro background */
	private static Image sceneImage = null;
		
	public static String nameInput = "";
	static int touchMode = 0;
	static int touchIndex = 0;
	static int touchLast = -1;

	private static NameEntry nameScreen = null;
	
	/** Handles the soft keys of the current state */
	public static final void handleInput() {
		// Soft keys are ignored until layoutSoftKeys has run at least once.
		if(!Gfx.softKeysEnabled) {
			return;
		}
		// Touches on the soft-key areas arrive as injected key presses, so the key checks below
		// handle touch and keys the same way.
		handleSoftKeyTouch();	
		// -6 is the code injected by the left soft-key area.
		if (isKeyDown(-6)) {	
			switch (state) {
			case 4:
				// Key code 8 has the same value as Canvas.FIRE; the left key here is the OK key
				// for the menu.
				GameMIDlet.gameCanvas.keyPressed(8);
				break;
			case 9:
				// The left key on the sound screen turns sound on: five sounds are loaded from
				// resource "/5" and sound 0 starts.
				soundPlaying = true;
				try {
					SoundPlayer.loadSound("/5", 0);
					SoundPlayer.loadSound("/5", 2);
					SoundPlayer.loadSound("/5", 3);
					SoundPlayer.loadSound("/5", 1); 
					SoundPlayer.loadSound("/5", 4); 	 		
					SoundPlayer.playSound(0, 1, 1, 100, 1);
				} catch (Throwable t) {
					System.out.println("Error loading sound "+t );
				}
				
				// Opened from the settings menu, the screen just returns there; during startup it
				// goes on to load scores, set up the platform and show the splash.
				if(fromSettings) {
					setState(13);
					fromSettings = false;
					break;
				}
				// Scores must be loaded before the new-game menu reads the saved level byte.
				loadScores();
				Platform.init(GameMIDlet.midlet, GameConfig.settings, 320, 240, true);				
				if(Platform.isSupported()) {
					// The index chooses a code in the same order as activateLanguageItem and
					// loadingTexts.
					Platform.setLanguage((new String[]{"EN", "DE", "IT", "FR", "SP"})[languageIndex]);
				}	
				showLogo();
				setState(1);	
				break;
			case 13:
				GameMIDlet.gameCanvas.keyPressed(8);
				break;
			case 20:
				/* Delete chars on Touchscreen */
				try {
					// Deletes the last character; on an empty name substring throws, and the catch
					// leaves the name empty.
					nameInput = nameInput.substring(0, nameInput.length() - 1);					
				} catch (Exception e) {
					
				}
				// Clearing keys stops the same press from deleting again on the next frame.
				clearKeys();
				break;
			case 22: 
				setState(8);
				break;
			default:
				break;
			}
		}
		else if (isKeyDown(-7)) {
			switch (state) {
			case 4:
				setState(3);
				break;
				case 9:
					soundPlaying = false;					
					try {										
						SoundPlayer.unload(1);			    	
						SoundPlayer.unload(0); 						
						SoundPlayer.unload(2);
						SoundPlayer.unload(3);
						SoundPlayer.unload(4);				     
					} catch (Throwable t) {
						System.out.println("Error unloading sounds "+t );
					}		
					
					if(fromSettings) {
						setState(13);
						fromSettings = false;
						break;
					}
					loadScores();
					Platform.init(GameMIDlet.midlet, GameConfig.settings, 320, 240, true);	
					if(Platform.isSupported()) {
						Platform.setLanguage((new String[]{"EN", "DE", "IT", "FR", "SP"})[languageIndex]);
					}
					showLogo();
					setState(1);	
					break;
			case 13:
				setState(3);
				break;
			// A placing score with a non-blank name is inserted, saved and then shown in the
			// high-score table; a score that does not place goes to the table directly, and a
			// placing score with a blank name stays on this screen.
			case 20:
				/* On Name Screen Enter Name */
				if(rankIndex >= 0 && nameInput.trim().length() > 0) {
					insertScore(rankIndex, nameInput, Challenge.score);
					writeData(dataFileName, saveBuffer);
					setState(14);
				} else if(rankIndex < 0) {
					setState(14);
				}
				
				// The one-second sleep blocks the game thread, which keeps a held key from acting
				// on the next screen.
				try {
					Thread.sleep(1000L);
				} catch (Exception e) {}
				
				clearKeys();
				break;
			case 22: 
				setState(3);
				break;
			default:
				break;
			}
		}
		else if (isKeyDown(Canvas.FIRE)) {
			switch (state) {
			case 14:
				// The high-score table returns to the settings menu if opened from there,
				// otherwise to the main menu.
				if(fromSettings) {						
					setState(13);
					fromSettings = false;
					break;
				}
				setState(3);
				break;
			case 18:
				// FIRE on the win screen resets the level to 0 and goes to name entry; below level
				// 8 it moves on to the next level intro.
				if(level == 8) {
					level = 0;
					setState(20);
					break;
				}
				level++;
				setState(16);
				break;
			case 19:
				setState(20);
				break;
			default:
				break;
			}
		}		
	}
	
	public static final void paintOverlay(Graphics g) {
		// The overlay is drawn only once per setting of overlayDirty, and only while it is
		// visible.
		if(!Gfx.overlayDirty || !Gfx.overlayVisible) {
			return;
		}
		Gfx.overlayDirty = false;
		// Clips to the overlay's own size so only that region is overwritten.
		Gfx.clipRect(g, 0, 0, Gfx.overlayWidth, Gfx.overlayHeight);
		g.drawImage(overlayImage, 0, 0, 0);
	}
	
	/** Sets up menu items and loads menu image. */
	public static void setMenuItems(int[] items) {
		// Starts the list with the first item highlighted and flags a full list redraw.
		Gfx.listDirty = true;
		Gfx.menuIndex = 0;
		Gfx.menuItems = items;

		Gfx.itemCount = items.length;

		// On the first call only, while menuWidth still holds its initial 320, image 6 is loaded
		// just to measure its width and is then dropped.
		if(menuBackdrop == null && Gfx.menuWidth == 320) {
			menuBackdrop = Gfx.loadImage("/2", 6);
			Gfx.menuWidth = menuBackdrop.getWidth();
			menuBackdrop = null;
		}
		// In scanline mode no background image is loaded; the pause menu builds its background
		// from the challenge instead of loading image 0.
		if (menuImage == null && !scanlines) {
			if(state == 17) {
				menuImage = challenge.buildImage();
			} else {
				menuImage = Gfx.loadImage("/2", 0);
			}
			menuImageWidth = menuImage.getWidth();
			menuImageHeight = menuImage.getHeight();
			// Centres the background horizontally, for example a 300-wide image gives menuX 10.
			menuX = (320 - menuImageWidth) / 2;
			
			Gfx.menuVisible = true;
			
		}
		Gfx.backgroundDirty = true;

		// Rows are one font height tall with 7 pixels between them, so itemStep is height plus 7.
		Gfx.itemHeight = Gfx.fontHeight(0);
		Gfx.itemStep = Gfx.itemHeight + 7;

		clearPointer();
		Gfx.menuActive = true;
	}

	/** Resets the menu state. */
	public static void resetMenu() {
		// Turns menus off and drops the menu images, so the next setMenuItems call loads them
		// again.
		Gfx.menuActive = false;
		Gfx.menuItems = null;
		menuBackdrop = null;
		menuImage = null;		
		Gfx.menuVisible = false;
		scanlines = false;
		Gfx.reset();
	}

	/** Renders the menu with the selected item animated. */
	public static final void paintMenu(Graphics g) {
		if (!Gfx.menuActive)
			return;

		paintBackground(g);

		// The list is centred at x 160 across menuWidth.
		int totalW = Gfx.menuWidth;
		int menuStartX = 160 - totalW / 2;
		// Centres the rows vertically on y 120 with no gap after the last row: with 3 items of
		// height 20, (3 * 27 - 7) / 2 = 37, so rows start at 83, 110 and 137.
		int menuStartY = 120 - (Gfx.itemCount * (Gfx.itemHeight + 7) - 7) / 2;
		Gfx.itemStep = Gfx.itemHeight + 7;

		
		String itemString = "";

		// Partial redraw — single item highlight
		if (!Gfx.listDirty) {
			
			// Partial redraw: only the highlighted row is restored and redrawn each frame, which
			// animates its wave text without touching the other rows.
			int selectIndex = Gfx.menuIndex;

			if(Gfx.menuItems[Gfx.menuIndex] == -464) {
				itemString = Platform.cheatLabel();
			} else {
				itemString = Gfx.text(Gfx.menuItems[Gfx.menuIndex]);
			}
			
				// Restores the background under the selected row, either with a black bar in
				// scanline mode or by copying the same strip of menuImage.
				Gfx.clipRect(g, menuX, menuY, menuImageWidth, menuImageHeight);
				if(scanlines) {
					g.setColor(0);
					g.fillRect(0, menuStartY + selectIndex * Gfx.itemStep, 320, Gfx.itemHeight);
				} else {
					g.drawRegion(menuImage, 
						0, 
						menuStartY + selectIndex * Gfx.itemStep,
						320, 
					  	Gfx.itemHeight, 
					  	0, 
					  	0, 
					  	menuStartY + selectIndex * Gfx.itemStep,
					  	0);
				}

			
			// The label comes from Gfx.text of the item id, and the row's vertical centre is the
			// row top plus half the row height.
			drawAnimatedText(Gfx.text(Gfx.menuItems[Gfx.menuIndex]), g, 240, menuStartX + Gfx.menuWidth / 2, menuStartY + Gfx.menuIndex * Gfx.itemStep + Gfx.itemHeight / 2, 3);

			return;
		}

		// Full redraw
		if(Platform.isSupported() && state == 3) {
		}
		
		// Full redraw is clipped to the rows, from the first row top to the bottom of the last
		// row.
		Gfx.clipRect(g, 0, menuStartY, 320, Gfx.itemStep * Gfx.itemCount - 7);

		for (int i = 0; i < Gfx.itemCount; i++) {
			if(Gfx.menuItems[i] == -464) {
				itemString = Platform.cheatLabel();
			} else {
				itemString = Gfx.text(Gfx.menuItems[i]);
			}
			if(scanlines) {
				g.setColor(0);
				g.fillRect(0, menuStartY + i * Gfx.itemStep, 320, Gfx.itemHeight);
			}
			// Only the highlighted item uses the wave text; the others are drawn plainly.
			if (i == Gfx.menuIndex)
				drawAnimatedText(itemString, g, 240, menuStartX + Gfx.menuWidth / 2, menuStartY + i * Gfx.itemStep + Gfx.itemHeight / 2, 3);
			else
				Gfx.drawText(itemString, g, 240, menuStartX + Gfx.menuWidth / 2, menuStartY + i * Gfx.itemStep + Gfx.itemHeight / 2, 3);
		}
		// Later frames take the partial redraw path until something sets listDirty again.
		Gfx.listDirty = false;
	}
	
	/** Renders the menu background. */
	public static final void paintBackground(Graphics g) {
		// The background is drawn only when visible and dirty; callers set backgroundDirty to
		// force it.
		if(!Gfx.menuVisible) {
			return;
		}
		if(!Gfx.backgroundDirty) {
			return;
		}
		
		
		if(scanlines) {
			Gfx.clipRect(g, 0, 0, 320, 240);
			g.setColor(0);
			int lines = 240;
			// Scanline mode blacks out every other pixel row, that is 120 one-pixel lines from y 0
			// to 238.
			for(int i = 0; i < lines; i += 2) {
				g.fillRect(0, i, 320, 1);
			}
						
		} else {	
			Gfx.clipRect(g, 0, 0, 320, 240);
			g.drawImage(menuImage, menuX, menuY, 0);		
		}		
		Gfx.backgroundDirty = false;
	}

	/** Menu navigation and selection */
	public static final void updateMenu() {
		// updateMenu does nothing until setMenuItems has activated a menu.
		if (!Gfx.menuActive)
			return;
				
		// Pointer handling runs first and can inject a key-5 press, which the checks below then
		// treat as a selection.
		handlePointerMenu();
		
		// The key checks run once per item; a handled key is cleared with clearKeys, so the
		// remaining passes find no key and fall through to handleInput.
		for (int i = 0; i < Gfx.itemCount; i++) {
			if (isKeyDown(Canvas.UP) || isKeyDown(Canvas.KEY_NUM2)) {
				// Moving up from the first item wraps to the last; moving down from the last wraps
				// to the first.
				Gfx.menuIndex = (Gfx.menuIndex == 0) ? (Gfx.itemCount - 1) : (Gfx.menuIndex - 1);
				Gfx.listDirty = true;
				Gfx.backgroundDirty = true;
				Gfx.softKeysDirty = true;
				clearKeys();
			} else if (isKeyDown(Canvas.DOWN) || isKeyDown(Canvas.KEY_NUM8)) {
				Gfx.menuIndex = (Gfx.menuIndex == Gfx.itemCount - 1) ? 0 : (Gfx.menuIndex + 1);
				Gfx.listDirty = true;
				Gfx.backgroundDirty = true;
				Gfx.softKeysDirty = true;
				clearKeys();
			} else if (isKeyDown(Canvas.FIRE) || isKeyDown(Canvas.KEY_NUM5)) {
				// FIRE or key 5 activates the highlighted item, using the handler that matches the
				// current menu state.
				switch (state) {
					case 2:
						activateLanguageItem();
						break;
					case 3:	
						activateMainItem();
						break;
					case 4:
						activateContinueItem();
						break;	
					case 13:
						activateMenuItem();
						break;
					case 17: 
						// Pause menu
						updateChallengeMenuItem();
						break;	
					default:
						break;
				}
				clearKeys();
			} else 
				handleInput();
		}
	}

	/** Maps the main menu selection to the corresponding state/action */
	public static final void activateMainItem() {
		// Indexes follow the list chosen in paintState: with the three-item list, index 2 is the
		// exit item; with the four-item list, index 2 is the platform entry and index 3 is exit.
		switch (Gfx.menuIndex) {
		case 0: 
			// Start Game
			level = 0;
			// A new run starts with score 0 and three lives and goes to the new-game/continue
			// menu.
			Challenge.score = 0;
			Challenge.lives = 3;
			setState(4);
			break;
		case 1: 
			// Settings
			setState(13);
			break;
		// The platform entry exists only in mode 1; otherwise index 2 falls through to the exit
		// handling.
		case 2:
			if(Platform.isSupported() && Platform.mode() == 1) {
				setState(21);		
				break;
			}
			// falls through
		case 3:
			// Exit goes to the platform screen in platform mode 2, otherwise to the exit
			// confirmation screen.
			if(Platform.isSupported() && Platform.mode() == 2) {
				setState(21);
			} else {
				setState(22);
			}
			break;
		default:
			break;
		}
	}
	
	/** Maps the settings menu selection to the corresponding state/action */
	public static final void activateMenuItem() {
		// The indexes follow menuHelpItems; fromSettings tells the target screen to come back here
		// instead of going on through the startup flow.
		switch (Gfx.menuIndex) {
		case 0: 
			// Highscores
			fromSettings = true;
			setState(14);
			break;
		case 1: 
			setState(5);
			break;
		case 2: 
			// Languages
			fromSettings = true;
			setState(2);
			break;
		case 3: 
			// Sound Settings
			fromSettings = true;
			setState(9);
			Gfx.listDirty = true;
			break;
		case 4: 
			setState(15);
			break;
		default:
			break;
		}
	}
	
	/** Maps the language menu selection to the corresponding state/action */
	public static final void activateLanguageItem() {
		String langCode = "EN";
		// An index outside 0 to 4 keeps the previous languageIndex but still sends the code EN to
		// the platform.
		switch (Gfx.menuIndex) {
		case 0:
			languageIndex = 0;
			langCode = "EN";
			break;
		case 1:
			languageIndex = 1;
			langCode = "DE";
			break;
		case 2:
			languageIndex = 2;
			langCode = "IT";
			break;
		case 3:
			languageIndex = 3;
			langCode = "FR";
			break;
		case 4:
			languageIndex = 4;
			langCode = "SP";
			break;
		default:
			break;
		}
		// The new language takes effect at once for all Gfx.text lookups.
		Gfx.setLanguage(languageIndex);
		if(Platform.isSupported()) {
			Platform.setLanguage(langCode);
		}	
		/* Save Language selection*/
		byte[] saveData = {(byte) languageIndex};
		// The language index is stored as a single-byte record; updateLoadingTimer reads it on the
		// next launch to skip this menu.
		writeData(settingsFileName, saveData);
		
		// During startup the language menu leads on to the sound screen; from settings it returns
		// to the settings menu.
		if(fromSettings) {
			setState(13);
			fromSettings = false;
		} else {
			setState(9);
		}
	}
	
	/** Maps the new game / continue selection to the corresponding state/action */
	public static final void activateContinueItem() {
		// Both choices set three lives and go to the mascot animation, which leads into the level
		// intro.
		switch (Gfx.menuIndex) {
		case 0: 
			// New Game
			writeLanguage(0);
			// A new game writes level 0 into slot 0 and saves it right away, so the continue
			// option then starts from level 0.
			level = 0;
			Challenge.lives = 3;
			writeData(dataFileName, saveBuffer);
			setState(23);
			break;
		case 1: 
			// Continue
			level = readLanguage();
			// Continue starts from the level read from slot 0 of the save buffer.
			Challenge.lives = 3;
			setState(23);
			break;
		default:
			break;
		}
	}

	/** Handles pointer interaction for menus */
	public static final void handlePointerMenu() {
		// Uses the same layout formula as paintMenu, so touch areas line up with the drawn rows.
		int menuStartX = 160 - Gfx.menuWidth / 2;
		int menuStartY = 120 - (Gfx.itemCount * (Gfx.itemHeight + 7) - 7) / 2;
		for (int i = 0; i < Gfx.itemCount; i++) {
			// Pressing a row only moves the highlight, and a redraw is flagged only when the
			// highlight actually changes.
			if (isPointerPressed(menuStartX, menuStartY + i * Gfx.itemStep, Gfx.menuWidth, Gfx.itemHeight)) {				
				if (Gfx.menuIndex != i) {
					Gfx.menuIndex = i;
					Gfx.listDirty = true;
					Gfx.backgroundDirty = true;
					Gfx.softKeysDirty = true;
				}
			}
			// Releasing over a row selects it.
			if (isPointerReleased(menuStartX, menuStartY + i * Gfx.itemStep, Gfx.menuWidth, Gfx.itemHeight)) {
				// 53 is the code of Canvas.KEY_NUM5, which updateMenu treats as a selection.
				GameMIDlet.gameCanvas.keyPressed(53);
				Gfx.backgroundDirty = true;
				Gfx.softKeysDirty = true;
			}
		}
	}

	/** Handles pointer interaction for soft keys */
	public static final void handleSoftKeyTouch() {
		
		// A soft-key area is live only while its label is non-empty, so hidden keys cannot be
		// touched.
		if(Gfx.softKeyText != null && !Gfx.softKeyText.equals("")) {
			// The touch area is twice the bar height, starting one bar height above the bar, which
			// makes it larger than the drawn label.
			if (isPointerPressed(
					2, Gfx.barY - Gfx.barHeight, Gfx.softKeyWidth,
					2*Gfx.barHeight)) {
				Gfx.leftPressed = true;
				Gfx.rightPressed = false;
				Gfx.softKeysDirty = true;
			}
	
			// Releasing over the left key injects -6; the method returns here so one release
			// cannot also trigger the other keys.
			if (isPointerReleased(
					2, Gfx.barY - Gfx.barHeight, Gfx.softKeyWidth,
					2*Gfx.barHeight)) {
				Gfx.leftPressed = false;
				Gfx.rightPressed = false;
				Gfx.softKeysDirty = true;	
				GameMIDlet.gameCanvas.keyPressed(-6);			
				clearPointer();
				return;		
			}
		}	

		// The right area extends softKeyWidth to the left of rightX; with the values from
		// layoutSoftKeys that is x 212 to 318.
		if(Gfx.rightText != null && !Gfx.rightText.equals("")) {
			if (isPointerPressed(
					Gfx.rightX - Gfx.softKeyWidth,
					Gfx.barY - Gfx.barHeight, Gfx.softKeyWidth,
					2*Gfx.barHeight)) {
				Gfx.leftPressed = false;
				Gfx.rightPressed = true;
				Gfx.softKeysDirty = true;	
			}
	
			if (isPointerReleased(Gfx.rightX - Gfx.softKeyWidth,
					Gfx.barY - Gfx.barHeight, Gfx.softKeyWidth,
					2*Gfx.barHeight)) {
				Gfx.leftPressed = false;
				Gfx.rightPressed = false;
				Gfx.softKeysDirty = true;	
				// Releasing over the right key injects -7, the code handleInput and updateHelp
				// treat as the right soft key.
				GameMIDlet.gameCanvas.keyPressed(-7);
				clearPointer();			
			}
		}

		if(Gfx.centerText != null && !Gfx.centerText.equals("")) {
			
			
			if (isPointerPressed(Gfx.centerX, Gfx.barY - Gfx.barHeight, Gfx.softKeyWidth,
					2*Gfx.barHeight)) {
				Gfx.softKeysDirty = true;	
			}
	
			if (isPointerReleased(Gfx.centerX, Gfx.barY - Gfx.barHeight, Gfx.softKeyWidth,
					2*Gfx.barHeight)) {				
				Gfx.softKeysDirty = true;	
				// The centre key injects key code 8, the same value as Canvas.FIRE.
				GameMIDlet.gameCanvas.keyPressed(8);
				clearPointer();			
			}
		}
	}

	/** Sets the soft key labels and optionally loads their icons */
	public static final void drawSoftKeyBar(String left, String center, String right, boolean icons) {
		// Only records labels and icons; drawing waits for paintSoftKeys, and layoutSoftKeys flags
		// the bar dirty so it is redrawn.
		topSoftKeyText = left;
		rightSoftKeyText = right;
		centerSoftKeyText = center;
		softKeyIcons = icons;
		// Icons are chosen by comparing each label with the localized texts 1, 2, 0 and 9, so this
		// must run after the language is set.
		if (icons) {
			if (!topSoftKeyText.equals("")) {
				if (topSoftKeyText.equals(Gfx.text(1))) {
					leftSoftKeyIcon = Gfx.loadIcon("softkey_Icon_Back.png");
				}
				if (topSoftKeyText.equals(Gfx.text(2))) {
					leftSoftKeyIcon = Gfx.loadIcon("softkey_Icon_Next.png");
				}
				if (topSoftKeyText.equals(Gfx.text(0))) {
					leftSoftKeyIcon = Gfx.loadIcon("softkey_Icon_Ok.png");
				}
				if (topSoftKeyText.equals(Gfx.text(9))) {
					leftSoftKeyIcon = Gfx.loadIcon("softkey_Icon_Help.png");
				}
			}
			if (!centerSoftKeyText.equals("")) {
				if (centerSoftKeyText.equals(Gfx.text(1))) {
					centerSoftKeyIcon = Gfx.loadIcon("softkey_Icon_Back.png");
				}
				if (centerSoftKeyText.equals(Gfx.text(2))) {
					centerSoftKeyIcon = Gfx.loadIcon("softkey_Icon_Next.png");
				}
				if (centerSoftKeyText.equals(Gfx.text(0))) {
					centerSoftKeyIcon = Gfx.loadIcon("softkey_Icon_Ok.png");
				}
				if (centerSoftKeyText.equals(Gfx.text(9))) {
					centerSoftKeyIcon = Gfx.loadIcon("softkey_Icon_Help.png");
				}
			}
			if (!rightSoftKeyText.equals("")) {
				if (rightSoftKeyText.equals(Gfx.text(1))) {
					rightSoftKeyIcon = Gfx.loadIcon("softkey_Icon_Back.png");
				}
				if (rightSoftKeyText.equals(Gfx.text(2))) {
					rightSoftKeyIcon = Gfx.loadIcon("softkey_Icon_Next.png");
				}
				if (rightSoftKeyText.equals(Gfx.text(0))) {
					rightSoftKeyIcon = Gfx.loadIcon("softkey_Icon_Ok.png");
				}
				if (rightSoftKeyText.equals(Gfx.text(9))) {
					rightSoftKeyIcon = Gfx.loadIcon("softkey_Icon_Help.png");
				}
			}
		}
		layoutSoftKeys();
	}

	/** Computes the soft key bar geometry */
	public static final void layoutSoftKeys() {
		// The default bar is 320 by 25 at the bottom (y 215) when there is no bar image.
		if (softKeyBarImage == null) {
			softKeyBarWidth = 320;
			softKeyBarHeight = 25;
			softKeyBarY = 240 - softKeyBarHeight;
		}
		// 106 is about a third of 320, giving three equal touch areas.
		Gfx.softKeyWidth = 106;
		// The bar is one font height plus 5; for example a 15-pixel font gives a 20-pixel bar at y
		// 220.
		Gfx.barHeight = Gfx.fontHeight(0) + 5;
		Gfx.rightX = 318;
		Gfx.barY = 240 - Gfx.barHeight;
		Gfx.softKeysDirty = true;
		Gfx.softKeysEnabled = true;
	}

	public static final void paintSoftKeys(Graphics g) {
		drawSoftKeys(g, topSoftKeyText, centerSoftKeyText, rightSoftKeyText, softKeyIcons);
	}

	/** Draws the soft key labels or icons when they need a redraw */
	public static final void drawSoftKeys(Graphics g, String left, String center, String right, boolean icons) {
		// The labels are copied into Gfx on every call, even when nothing is drawn, so the touch
		// areas in handleSoftKeyTouch always match the current labels.
		Gfx.softKeyText = left;
		Gfx.rightText = right;
		Gfx.centerText = center;
		// The bar is redrawn only when dirty, and then clears its own flag.
		if (Gfx.softKeysDirty && Gfx.softKeysEnabled) {
			Gfx.softKeysDirty = false;
			// Font 1 is used for the bar, and the caller's font is restored at the end.
			int font = Gfx.currentFont();
			Gfx.setFont(1);
			// Each label then narrows the clip to the bar row before drawing.
			Gfx.clipRect(g, 0, 240 - softKeyBarHeight, softKeyBarWidth, softKeyBarHeight);
			if (left != null && !left.equals("")) {
				if (!icons) {
					int margin = 0;
					Gfx.clipRect(g, 0, Gfx.barY, 320, Gfx.barHeight);
					// The left label is drawn from x 2 with anchor 6 and centred vertically in the
					// bar.
					Gfx.drawText(left, g, 320, 2 + margin, Gfx.barY + Gfx.barHeight / 2, 6);
				} else if (leftSoftKeyIcon != null) {
					g.drawImage(leftSoftKeyIcon, 2 + Gfx.softKeyWidth / 2, Gfx.barY + Gfx.barHeight / 2, 3);
				}
			}
			if (right != null && !right.equals("")) {
				if (!icons) {
					int margin = 0;
					Gfx.clipRect(g, 0, Gfx.barY, 320, Gfx.barHeight);
					// The right label is drawn at rightX with anchor 10, so it lines up with the
					// right edge.
					Gfx.drawText(right, g, 320, Gfx.rightX - margin, Gfx.barY + Gfx.barHeight / 2, 10);
				} else if (rightSoftKeyIcon != null) {
					g.drawImage(rightSoftKeyIcon, Gfx.rightX + Gfx.softKeyWidth / 2, Gfx.barY + Gfx.barHeight / 2, 3);
				}
			}
			if (center != null && !center.equals("")) {
				if (!icons) {
					Gfx.clipRect(g, 0, Gfx.barY, 320, Gfx.barHeight);
					Gfx.drawText(center, g, 320, Gfx.centerX + Gfx.softKeyWidth / 2, Gfx.barY + Gfx.barHeight / 2, 3);
				} else if (centerSoftKeyIcon != null) {
					g.drawImage(centerSoftKeyIcon, Gfx.centerX + Gfx.softKeyWidth / 2, Gfx.barY + Gfx.barHeight / 2, 3);
				}
			}
			Gfx.setFont(font);
		}
	}

	/** Prepares the paged text of the text states */
	public static final void loadHelpText() {
		blogText = "El blog moderno es una evoluci\u00f3n de los diarios en l\u00ednea donde la gente escrib\u00eda sobre su vida personal, como si fuesen un diario \u00edntimo pero en red. Las p\u00e1ginas abiertas Webring inclu\u00edan a miembros de la comunidad de diarios en l\u00ednea. Justin Hall, quien escribi\u00f3 desde 1994 su blog personal, mientras era estudiante de la Universidad de Swarthmore, es reconocido generalmente como uno de los primeros blogueros.Tambi\u00e9n hab\u00eda otras formas de diarios online. Un ejemplo era el diario del programador de juegos John Carmack, publicado mediante el protocolo Finger. Los sitios web, como los sitios corporativos y las p\u00e1ginas web personales, ten\u00edan y todav\u00eda tienen a menudo secciones sobre noticias o novedades, a menudo en la p\u00e1gina principal y clasificados por fecha. Uno de los primeros precursores de un blog fue el sitio web personal de Kibo, actualizado mediante USENET.Los primeros blogs eran simplemente componentes actualizados de sitios web comunes. Sin embargo, la evoluci\u00f3n de las herramientas que facilitaban la producci\u00f3n y mantenimiento de art\u00edculos web publicados y ordenados de forma cronol\u00f3gica hizo que el proceso de publicaci\u00f3n pudiera dirigirse hacia muchas m\u00e1s personas, y no necesariamente con conocimientos t\u00e9cnicos. \u00daltimamente, esto ha llevado a que en la actualidad existan diversos tipos de formas de publicar blogs. Por ejemplo, el uso de alg\u00fan tipo de software basado en navegador es hoy en d\u00eda un aspecto com\u00fan del blogging. Los blogs pueden ser almacenados mediante servicios de alojamiento de blogs dedicados o pueden ser utilizados mediante software para blogs como Blogger o LiveJournal, o mediante servicios de alojamiento web corrientes como DreamHost.El t\u00e9rmino weblog fue acu\u00f1ado por Jorn Barger el 17 de diciembre de 1997. La forma corta, blog, fue acu\u00f1ada por Peter Merholz, quien dividi\u00f3 la palabra weblog en la frase we blog en la barra lateral de su blog Peterme.com en abril o mayo de 1999.2 3 4 R\u00e1pidamente fue adoptado tanto como nombre y verbo (asumiendo bloguear como editar el weblog de alguien o a\u00f1adir un mensaje en el weblog de alguien).Tras un comienzo lento, los blogs ganaron popularidad r\u00e1pidamente: el sitio Xanga, lanzado en 1996, s\u00f3lo ten\u00eda 100 diarios en 1997, pero m\u00e1s de 50.000.000 en diciembre de 2005. El uso de blogs se difundi\u00f3 durante 1999 y los siguientes a\u00f1os, siendo muy popularizado durante la llegada casi simult\u00e1nea de las primeras herramientas de alojamiento de blogs:Open Diary lanzado en octubre de 1998, pronto creci\u00f3 hasta miles de diarios online. Open Diary innov\u00f3 en los comentarios de los lectores, siendo el primer blog comunitario donde los lectores pod\u00edan a\u00f1adir comentarios a las entradas de los blogs.Brad Fitzpatrick comenz\u00f3 LiveJournal en marzo de 1999.Andrew Smales cre\u00f3 Pitas.com en julio de 1999 como una alternativa m\u00e1s f\u00e1cil para mantener una p\u00e1gina de noticias en un sitio web, seguido de Diaryland en septiembre de 1999, centr\u00e1ndose m\u00e1s en la comunidad de diarios personales.5Evan Williams y Meg Hourihan (Pyra Labs) lanzaron Blogger.com en agosto de 1999 (adquirido por Google en febrero de 2003)El blogging combinaba la p\u00e1gina web personal con herramientas para poder enlazar con otras p\u00e1ginas m\u00e1s f\u00e1cilmente \u2014 en concreto permalinks, blogrolls y trackbacks. Esto, junto a los motores de b\u00fasqueda de weblogs permiti\u00f3 a los blogueros llevar un seguimiento de los hilos que les conectaban con otros con intereses similares.";
		int menuText;
		// State 15 shows text 41 and state 5 shows text 39; state 14 builds the score list
		// instead.
		if(state == 15) {
			menuText = 41;
		} else {
			menuText = 39;
		}
		Gfx.setFont(1);
		if(state != 14) {
			// The text is upper-cased and wrapped to 256 pixels in font 1, which must match the
			// font used to draw it in paintTextPage.
			pageText = Gfx.wrapText(Gfx.text(menuText).toUpperCase(), textMaxWidth, textMaxHeight);	
							
			if(state == 15) {
				// Inserts the MIDlet-Version property from the application descriptor in place of
				// "{0}".
				pageText = Gfx.formatText(pageText, "{0}", GameMIDlet.midlet.getAppProperty("MIDlet-Version"));
			}
		} else {
			// Each score line is built as name, "   -   ", value; the leading newline leaves a
			// blank first line.
			pageText = "\n";
			for(int i = 0; i < scoreCount; i++) {
				pageText += readScoreName(i) + "   -   " + readScoreValue(i) + "\n";
			}
		}
		// The count from Gfx.countLines sizes pageOffsets, one entry per page, and the first page
		// always starts at 0.
		int totalPages = Gfx.countLines(pageText, lineSpacing);
		{ pageOffsets = new int[totalPages]; pageOffsets[0] = 0; }
	    {
	        pageStart = 0;
	        pageIndex = 1;
	        if (pageOffsets.length > 1) {
	            // Each page start is found by Gfx.nextLineBreak from the start of the page before
	            // it.
	            for (int i = 2; i <= pageOffsets.length; i++) {
	                pageOffsets[i - 1] = Gfx.nextLineBreak(pageText, pageOffsets[i - 2], lineSpacing);
	            }
	            pageEnd = pageOffsets[1];
	        } else {
	            pageEnd = pageText.length();
	        }
	    }
		// Page range rule: a page runs from its own offset, or 0 on page 1, to the next page's
		// offset, or the end of the text on the last page; with offsets {0, 120, 250}, page 2
		// covers 120 to 250.
		pageStart = 0;
		pageEnd = pageText.length();
		
		if (pageOffsets.length > 1) {
			if (pageIndex > 1) {
				pageStart = pageOffsets[pageIndex - 1];
			}
			if (pageIndex < pageOffsets.length) {
				pageEnd = pageOffsets[pageIndex];
			}
		}
		
		helpDirty = true;
		helpReady = true;		
		Gfx.backgroundDirty = true;
		// The score table keeps the soft keys set in paintState; other text shows next and back
		// labels when there are several pages, or a single back label otherwise.
		if(state != 14) {
			if(pageOffsets.length > 1) {
				drawSoftKeyBar(Gfx.text(11), "", Gfx.text(2), false);
			} else {
				drawSoftKeyBar("", "", Gfx.text(11), false);
			}
		}
	}

	/**
	 * Stops the text page display.
	 */
	public static final void stopHelp() {	
		// paintTextPage and updateHelp do nothing once this is cleared.
		helpReady = false;
	}
	
	public static final void paintTextPage(Graphics g) {
		// The page is drawn only when text is ready and something flagged it dirty.
		if (!(helpReady && helpDirty)) {
			return;
		} else {			
			// Only the current page's slice is drawn, centred at y 120 and clipped above the
			// soft-key bar.
			String renderText = pageText.substring(pageStart, pageEnd);				
			int boxH = 240 - Gfx.barHeight;
			int boxY = 120;
			
			g.setClip(0, 0, 320, boxH);
			// The title is text 9 for state 5, 37 for state 15 and 36 for the score table.
			int headerId = 9;
			if(state == 15) {
				headerId = 37;
			} else if(state == 14) {
				headerId = 36;							
			}
			Gfx.setFont(0);			
			Gfx.drawTextLines(Gfx.text(headerId), g, textMaxWidth, 160, 8, 17, lineSpacing);
			Gfx.setFont(1);
			Gfx.drawTextLines(renderText, g, textMaxWidth, 160, boxY, 3, lineSpacing);
			if(state != 14) {
				// The page counter appears as "- 2 / 3 -", just above the soft-key bar.
				Gfx.drawTextLines("- " + pageIndex + " / " + pageOffsets.length + " -", g, textMaxWidth, 160, 232 - Gfx.barHeight, 3, lineSpacing);
			}
			helpDirty = false;
		}
	}

	/** Pages through the text with the soft keys or left/right */
	public static final void updateHelp() {
		// Text paging runs only while helpReady is set.
		if (!helpReady) {
			return;
		}
		// The right soft key or RIGHT moves forward; the left soft key or LEFT moves back.
		if (!isKeyDown(-7) && !isKeyDown(Canvas.RIGHT)) {
			if (isKeyDown(-6) || isKeyDown(Canvas.LEFT)) {
				// Backing up from page 2 or later shows the back-style label again; on page 1 (or
				// a single page) the key leaves the screen through goBack.
				if (pageIndex > 1 && pageOffsets.length > 1) {
					topSoftKeyText = pageIndex == 2 ? Gfx.text(11) : Gfx.text(1);
					rightSoftKeyText = Gfx.text(2);
				} else {
					goBack();
				}
				// The decrement also happens after goBack; by then helpReady is false, so later
				// updates and paints ignore the page fields.
				pageIndex--;
				helpDirty = true;
				Gfx.softKeysDirty = true;
				Gfx.backgroundDirty = true;
			}
		} else {
			// Moving past the last page leaves the screen through goBack.
			if (pageIndex != pageOffsets.length) {
				pageIndex++;
			} else {
				goBack();
			}
			// On the last page (or a single page) the right label changes to text 11.
			if (pageIndex != pageOffsets.length && pageOffsets.length != 1) {
				topSoftKeyText = Gfx.text(1);
				rightSoftKeyText = Gfx.text(2);
			} else {
				topSoftKeyText = Gfx.text(1);
				rightSoftKeyText = Gfx.text(11);
			}
			helpDirty = true;
			Gfx.softKeysDirty = true;
			Gfx.backgroundDirty = true;
		}
		// Recomputes the page range with the same rule as loadHelpText.
		pageStart = 0;
		pageEnd = pageText.length();
		if (pageOffsets.length > 1) {
			if (pageIndex > 1) {
				pageStart = pageOffsets[pageIndex - 1];
			}
			if (pageIndex < pageOffsets.length) {
				pageEnd = pageOffsets[pageIndex];
			}
		}
		// Clearing keys means one press moves only one page.
		clearKeys();
	}

	public static final void updateLoadingTimer() {
		// The timer starts only after paintLoading has set splashStart on its first drawn frame.
		if(!splashVisible) {
			return;
		}
		
		// The logo stays for more than 2000 ms before loading starts.
		if (splashStart != 0L && System.currentTimeMillis() - splashStart > 2000L) {
			// A saved language record skips the language menu and goes to the sound screen;
			// without one the language menu is shown.
			byte[] languageData = readData(settingsFileName);
			if(languageData == null) {
				afterLoadState = 2;
			} else {
				languageIndex = languageData[0];
				afterLoadState = 9;
			}
			
			// Script 0 runs the two startup steps behind the progress bar in state 24.
			startScript(0);
			setState(24);			
		}		
	}
	
	/** Draws text with an oscillating wave offset */
	public static final void drawAnimatedText(String text, Graphics g, int width, int x, int y, int anchor) {
		// Each call moves the offset one step, bouncing between -4 and 2: from 0 it goes 1, 2, 1,
		// ..., -4, -3, ..., so one full cycle takes 12 calls.
		if (scrollOffset == -4) {
			scrollingUp = true;
		} else if(scrollOffset == 2){
			scrollingUp = false;
		}
		// The offset is shared, so two animated texts drawn in one frame move it two steps.
		if(scrollingUp) {
			scrollOffset++;
		} else {
			scrollOffset--;
		}
		Gfx.drawWave(text, g, width, x, y, anchor, 1000, scrollOffset);
	}

	public void onIdle() {
	}

	public void drawFrame() {        	
		// A screen that is not wider than it is tall counts as portrait, including a square one.
		if (getWidth() <= getHeight()) {
			/* Portrait orientation: pause and ask to rotate */
			clearScreen(g);
			// The pending startup steps are run once, so language text is available for the rotate
			// message.
			if(!menuReset) {
				resetAll();
			}
			Gfx.listDirty = true;
			helpDirty = true;
			Gfx.softKeysDirty = true;
			Gfx.backgroundDirty = true;
			// 512 plus the dirty flags make the current state repaint and redo its setup once the
			// screen is back in landscape.
			subState = 512;
			// A running game is stopped and sent to the pause menu.
			if(state == 11) {
				SoundPlayer.stopAll();
				Gfx.resetScreen(0);
				setState(17);
			}
			Gfx.setFont(1);			
			g.setClip(0, 0, getWidth(), getHeight());
			Gfx.drawText(Gfx.text(54), g, getWidth(), getWidth() / 2, getHeight() / 2, 3);
			// With no key pressed the frame ends here, skipping update and paint; any key ends the
			// app.
			if (!Gfx.anyKeyDown() && !isKeyDown(Canvas.FIRE) && !isKeyDown(Canvas.KEY_NUM5)) {					
				return;
			}
			// State 8 makes updateState call notifyDestroyed in this same frame.
			setState(8);	
		}   

		// The update runs before the paint, so state changes made by input show up in the same
		// frame.
		updateState();
		paintState(g);
		if(dragState > 0) {
		}
	}
	
	/**
	 * Initialize settings for app
	 */
	private static final void initSettings() {	
		
		// The logic size is fixed at 320x240, and all layout in this class uses those numbers.
		setWidth(320);
		setHeight(240);
		setFullScreen(soundPlaying);
		setDelay(15);
		setFullScreen(true);
		Gfx.screen = screenGraphics();
		setTrackKeys(true);
		setRepeatKeys(false);
		
		// Game data from resource "/0" and the sound system are set up together; a failure in
		// either prints one message and the game goes on.
		try {														
			loadData("/0");				
			SoundPlayer.init(5);
		} catch (Throwable t) {			
			System.out.println("Error initializing Sound!");
		}	
				
	}
		
	/**
	 * Handles When Game is coming to foreground
	 */
	public void showNotify() {
		// Called by the platform when the canvas is shown again.
		resumeOnShow();
	}
	
	/**
	 * Handles When Game is going to Background
	 */
	public void hideNotify() {
		pauseOnHide();
	}

	/**
	 * Hiding forces a full repaint on return, and a started game (subState > 512) is paused into
	 * the pause menu.
	 */
	public void pauseOnHide() {
		super.pauseOnHide();
		Gfx.listDirty = true;
		helpDirty = true;		
		Gfx.softKeysDirty = true;
		Gfx.backgroundDirty = true;
		// Only a game in progress moves to pause; during the three setup frames the state stays as
		// it is.
		if (state == 11 && subState > 512) {
			if (challenge != null) {
				challenge.pause();
			}
			SoundPlayer.stopAll();
			setState(17);
		}
		
		Platform.pause();
	}

	/**
	 * Returning to the foreground does the same repaint and pause handling as hiding.
	 */
	public void resumeOnShow() {
		super.resumeOnShow();	
		Gfx.listDirty = true;
		helpDirty = true;		
		Gfx.softKeysDirty = true;
		Gfx.backgroundDirty = true;
		if (state == 11 && subState > 512) {
			if (challenge != null) {
				challenge.pause();
			}
			SoundPlayer.stopAll();
			setState(17);
		}
		
		Platform.pause();
	}
	
	/** Challenge instance */
	public static Challenge challenge = null;
	/** Game input handler */
	public static void updateChallengeMenu() {
		// Input is ignored during the first two setup frames of the game state.
		if(subState == -99 || subState == 0) {
			return;
		}
		// LEFT or 4 sends 1 to the challenge and RIGHT or 6 sends 0, but only while it is not
		// waiting for FIRE.
		if ((isKeyDown(Canvas.LEFT) || isKeyDown(Canvas.KEY_NUM4)) && !challenge.waitingRelease) {
			challenge.press(1);
		} else if ((isKeyDown(Canvas.RIGHT) || isKeyDown(Canvas.KEY_NUM6)) && !challenge.waitingRelease) {
			challenge.press(0);
		} else if (isKeyDown(Canvas.FIRE) || isKeyDown(Canvas.KEY_NUM5)) {
			// While the challenge waits, FIRE releases it and sets the delay to 30; otherwise FIRE
			// selects.
			if (challenge.waitingRelease) {
				challenge.waitingRelease = false;
				setDelay(30);
			} else {
				challenge.select();
			}
		} else if (isKeyDown(-6) && !challenge.active) {
			// The left soft key pauses only while the level is not finished, so the six-second
			// level-complete message cannot be paused.
			SoundPlayer.stopAll();
			Gfx.listDirty = true;
			setState(17);
		} else if(isKeyReleased(Canvas.LEFT) || isKeyReleased(Canvas.RIGHT) || isKeyReleased(Canvas.KEY_NUM4) || isKeyReleased(Canvas.KEY_NUM6)) 
		{
			// Releasing a direction key sends 4.
			challenge.press(4);
		}
		
		if(isKeyDown(Canvas.KEY_NUM1) && cheatEnabled && challenge != null) {
			challenge.active = true;
		}
		
		// The challenge advances every frame after input is handled.
		if (challenge != null) {			
			challenge.update();
		}
	}

	/** 
	 * Renders the level intro: scene, message frame and labels.
	 */
	public static final void paintLevelMap(Graphics g) {
		// Intro resources are built lazily on the first frame and rebuilt if leaveState has nulled
		// any of them.
		if (spriteSheet == null || effectSprite == null || sceneImage == null) {
			spriteSheet = new SpriteSheet();
			resetSprites();
			// Loads resource "/1" and takes block 11 as the frame sprites.
			loadFile("/1");
			byte[] levelSprites = readBytes(11);
			resetSprites();
			spriteSheet.load(levelSprites, 0);
			spriteSheet.setAnimation(0, 0, 1, 0);
			// Levels 0 to 2, 3 to 5 and 6 to 8 each share one effect type and one scene image
			// (images 2, 3 and 4).
			switch(level) {
				case 0:
				case 1:
				case 2:
					effectSprite = EffectSprite.create(0, 0, 80);
					effectSprite.setType(0);
					sceneImage = Gfx.loadImage("/2", 2);
					break;
				case 3:
				case 4:					
				case 5:
					effectSprite = EffectSprite.create(1, 0, 80);	
					effectSprite.setType(0);
					sceneImage = Gfx.loadImage("/2", 3);
					break;
				case 6:
				case 7:
				case 8:
					effectSprite = EffectSprite.create(2, 0, 80);	
					effectSprite.setType(0);
					sceneImage = Gfx.loadImage("/2", 4);
					break;
				default:
					break;
			}
			
		}
		
		g.setClip(0, 0, 320, 240);			
		g.drawImage(sceneImage, 0, 0, 0);
		effectSprite.draw(g);
		FloatingLabel.updateAll();
			
		g.setClip(0, 0, 320, 240);
		// levelMessages cycles through texts 32, 33 and 34; "%1" is replaced by the score for that
		// level.
		String levelMessage = Gfx.formatText(Gfx.text(levelMessages[level]), "%1", "" + Challenge.levelScores[level]);
		int frameW = spriteSheet.frameWidth(0);
		int headerH = spriteSheet.frameHeight(0);
		int bodyH = spriteSheet.frameHeight(2);
		// The text area is 80% of the frame width and starts 10% in from the frame's left edge.
		int maxTextW = frameW * 8 / 10;
		// The box height is the wrapped text height plus 10 units scaled by FloatingLabel.metrics,
		// which leaves room for the labels under the text.
		int infoBoxH = Gfx.wrappedHeight(levelMessage, maxTextW, Gfx.fontHeight(Gfx.currentFont())) + FloatingLabel.metrics.scale(10);
		// Body rows fill the space between the header and footer: with infoBoxH 70, headerH 20 and
		// bodyH 10, (70 - 40) / 10 + 1 = 4 rows and a total of 80; if the box is smaller than both
		// caps, integer division gives 0 rows.
		int bodyRows = (infoBoxH - 2 * headerH) / bodyH + 1;
		int totalH = (bodyRows > 0 ? bodyH * bodyRows : 0) + 2 * headerH;
		
		int frameX = (320 - frameW) / 2;
		// The frame is placed 24 pixels above the bottom edge; a total height of 80 puts it at y
		// 136.
		int frameY = 240 - totalH - 24;
		int textX = frameX + frameW / 10;
		int textY = frameY + headerH / 4;
		int bodyY = frameY + headerH;
		
		// Drawn top to bottom: header frame 0, the body rows using frame 2, then footer frame 1.
		spriteSheet.draw(g, 0, frameX, frameY, 0);
		for (int i = 0; i < bodyRows; ++i) {
			spriteSheet.draw(g, 2, frameX, bodyY, 0);
			bodyY += bodyH;
		}
		spriteSheet.draw(g, 1, frameX, bodyY, 0);
		Gfx.drawText(levelMessage, g, maxTextW, textX, textY, 0);
		
		// Levels 1, 4 and 7 also show a row of labels, one for each block type with a positive
		// count; they are built once and reused.
		if(floatingLabels == null && (level == 1 || level == 4 || level == 7)) {
				floatingLabels = new Vector();
				int[] blocks = Challenge.levelBlocks(level);
				int[] rect = new int[4];
				int curX = textX;
				int baseY = textY + infoBoxH - FloatingLabel.metrics.scale(10);
				for(int i = 0; i < blocks.length; i++) {
					if(blocks[i] > 0) {
						FloatingLabel fl = FloatingLabel.create(i, curX, baseY);
						floatingLabels.addElement(fl);
						fl.measure(rect);
						// Each label moves the next one right by 1.2 times its width: a 20-pixel
						// label puts the next one 24 pixels further right.
						int stepX = rect[2] - rect[0];
						fl.centerX = curX + stepX/2;
						curX += stepX * 6 / 5;
					}
				}
		}
		if (floatingLabels != null) {
			for (int i = 0; i < floatingLabels.size(); ++i) {
				((FloatingLabel)floatingLabels.elementAt(i)).draw(g);
			}
		}
		if(effectSprite != null) {
			// The effect's vertical offset follows half the frame's y, so it moves with the frame.
			effectSprite.offsetY = frameY / 2;
		}
		// The press-to-continue prompt is drawn top-centred at y 216.
		drawAnimatedText(Gfx.text(16), g, Gfx.menuWidth, 160, 216, 17);			
			
	}
	
	public static final void updateLevelIntro() {
		// Any press starts the five-step game loading script behind the progress bar.
		if (isKeyDown(Canvas.FIRE) || isKeyDown(Canvas.KEY_NUM5) || anyPressed()) {
			startScript(1);
			setState(24);
		}	
		
		// The effect moves until it reaches x 320 and then starts again from x 0.
		if(effectSprite != null && effectSprite.positionX < 320) {
			effectSprite.update();
		} else if(effectSprite != null && effectSprite.positionX >= 320) {
			effectSprite.positionX = 0;
		}
	}
	
	/** Maps the pause menu selection to the corresponding state/action */
	public static final void updateChallengeMenuItem() {
		// Pause menu: index 0 resumes and index 1 quits to the main menu.
		switch (Gfx.menuIndex) {
		case 0: 
			setState(11);	
			// subState 1 skips the game's -99/0/512 setup, so the running challenge continues
			// where it stopped instead of reloading.
			subState = 1;
			Gfx.setFont(1);
			resetMenu();
			challenge.start();			
			break;
		case 1:
			// Quitting resets and drops the challenge, so the next game builds a new one in the
			// loading script.
			challenge.reset();
			challenge = null;
			setState(3);	
			if(scanlines) {
				resetMenu();
			}
			break;
		default:
			break;
		}
	}	

	/** Adds the last pressed key to the entered name */
	public static final void appendNameChar() {
		// Names are limited to 10 characters, the name field size in saveBuffer; lastKey is
		// cleared so each press adds one character.
		if (lastKey > 0 && nameInput.length() < 10) {
			// The key code becomes the character, so key 7 (code 55) adds '7'.
			nameInput = nameInput + (char) lastKey;
			lastKey = -99;
		}
	}

	public static final void paintMascot(Graphics g) {
		// The mascot and its label are created on the first paint; updateMascot does nothing until
		// then.
		if (mascotSprite == null || mascotLabel == null) {
			// The mascot starts at x -64, off the left edge, at mid height.
			mascotSprite = new Mascot(-64, 120);
			mascotLabel = FloatingLabel.create(3, 0, 120);
			mascotLabel.frameIndex = 0;
			mascotSprite.setAnimation(0);
			mascotLabel.speed = mascotSprite.speed;
		}
		g.setClip(0, 0, 320, 240);
		mascotSprite.draw(g);
		mascotLabel.draw(g);
	}
	
	/**
	 * Moves the mascot until it leaves the screen
	 */
	public static final void updateMascot() {
		// On the first frame the update runs before the paint creates the sprites, so it returns
		// without doing anything.
		if (mascotSprite == null || mascotLabel == null) {
			return;
		}
		clearKeys();
		// The animation ends once the mascot's y passes 240, the bottom edge, and moves on to the
		// level intro.
		if (mascotSprite.getY() > 240) {			
			setState(16);
		} else {
			mascotSprite.update();
			mascotLabel.update();
			
			Gfx.backgroundDirty = true;
			Gfx.menuVisible = true;
		}
	}

	/** Mascot sprite */
	private static Mascot mascotSprite = null;
	/** Label moving with the mascot */
	private static FloatingLabel mascotLabel = null;
	/** Index of player rank in scores, -1 if no rank */
	private static int rankIndex = -1;
	
	/** Slot of the saved level in the save buffer */
	public static int languageSlot = 0;
	/** Save/load buffer */
	public static int saveBase = 1;
	/**
	 * Layout of saveBuffer: byte 0 holds the saved level, then five 14-byte records of a 10-byte
	 * name and a 4-byte score; record i starts at 1 + 14 * i.
	 */
	public static int saveHeaderOffset = saveBase;
	public static int nameLength = 10;
	public static int scoreLength = 4;
	public static int scoreCount = 5;
	public static String dataFileName = "CandyBobData.rs";
	/**
	 * 1 + 5 * (10 + 4) = 71 bytes.
	 */
	public static byte[] saveBuffer 
			= new byte[saveBase + scoreCount * (nameLength + scoreLength)];
	/** Save/load setting buffer */
	public static String settingsFileName = "SnakeSettings.rs";
	static SpriteSheet gameSprites = null;
	/**
	 * Stores a score name and value at the given rank index.
	 */
	public static final void saveScore(int index, String name, int score) {
		// The name is taken as its default-encoding bytes; anything past 10 bytes is cut off and
		// shorter names are padded with zero bytes.
		byte[] nameBytes = name.getBytes();
		// For index 2 the record starts at 1 + 2 * 14 = 29, so its name is bytes 29 to 38 and its
		// score bytes 39 to 42.
		int offset = saveHeaderOffset + (index * (nameLength + scoreLength));
		
		for(int i = offset; i < offset + nameLength; i++) {
			if((i-offset) < nameBytes.length) {
				saveBuffer[i] = nameBytes[i-offset];
			} else {
				saveBuffer[i] = 0;
			}
		}
		
		offset += nameLength;
		// The score is written big-endian, most significant byte first.
		for(int i = offset; i < offset + scoreLength; i++) {
			if((i-offset) < scoreLength) {
				// For example 1000 is 0x000003E8, which is written as 00 00 03 E8.
				int mask = 0xFF << ((scoreLength -1 - (i-offset)) * 8);
				saveBuffer[i] = (byte)((score & mask) >> ((scoreLength - 1 - (i-offset)) * 8));
			}
		}
	}
	/**
	 * Reads a score name from save buffer at the given rank index.
	 */
	public static final String readScoreName(int index) {
		byte[] nameBytes = new byte[nameLength];
		int offset = saveHeaderOffset + (index * (nameLength + scoreLength));
		for(int i = offset; i < offset + nameLength; i++) {
			if((i-offset) < nameBytes.length) {
				nameBytes[i-offset] = saveBuffer[i];
			} 
		}	
		return new String(nameBytes);
	}
	/**
	 * Reads a score value from save buffer at the given rank index.
	 */
	public static final int readScoreValue(int index) {
		// Rebuilds the big-endian value written by saveScore.
		int score = 0;
		int offset = saveHeaderOffset + (index * (nameLength + scoreLength));
		offset += nameLength;
		for(int i = offset; i < offset + scoreLength; i++) {
			if((i-offset) < scoreLength) {
				// Java bytes are signed, so a stored 0xE8 is read as -24.
				int val = saveBuffer[i];
				// Masking with 0xFF gives the unsigned value, 232 for 0xE8, before it is shifted
				// into place.
				if(val < 0) {
					val = 0x80 | (val & 0xFF); 
				}
				score |= val << ((scoreLength - 1 - (i-offset)) * 8);
			}
		}
		return score;
	}
	
	/** Loads score data from RMS, initializing defaults if not found. */
	public static final void loadScores() {
		// readData is expected to return null when no saved record exists.
		byte[] saveData = readData(dataFileName);
		
		// Without saved data, slot 0 gets 9, which puts the saved level above 8 so only new game
		// is offered, and the table is filled with five "XXX" entries of 0.
		if(saveData == null) {
			saveBuffer[languageSlot] = 9;
			
			for(int i = 0; i < scoreCount; i++) {
				saveScore(i, "XXX", 0);
			}
			writeData(dataFileName, saveBuffer);
		} else {			
			// Copies only as many bytes as both arrays hold, so a shorter or longer stored record
			// does not overrun the buffer.
			for(int i = 0; i < saveBuffer.length && i < saveData.length; i++) {
				saveBuffer[i] = saveData[i];				
			}
		}
	}
	
	/** Reads the saved level from the save buffer. */
	public static final int readLanguage() {
		// The byte in slot 0 holds the saved level, as written by writeLanguage and the game-state
		// code.
		return saveBuffer[languageSlot];
	}
	
	/** Writes the level to the save buffer. */
	public static final void writeLanguage(int languageIdx) {
		saveBuffer[languageSlot] = (byte)languageIdx;
	}
	
	/** Inserts a new score at the given rank and shifts lower rankings down. */
	public static final void insertScore(int ranking, String name, int score) {		
	
		// Shifts records down one place from the second-last up to the target rank, overwriting
		// the last record; with 5 records and rank 1, records 3, 2 and 1 move to 4, 3 and 2.
		for(int i = scoreCount-2; i >= ranking; i--) {
			String oldName = readScoreName(i);
			int oldScore = readScoreValue(i);
			// The shift happens only for a non-empty name with a positive score.
			if(name.length() > 0 && score > 0) {
				saveScore(i+1, oldName, oldScore);
			}
		}
		// The new entry is written last, into the place freed by the shift.
		saveScore(ranking, name, score);
	}
	
	
	public int mapKeyCode(int code) {		
		try {
			// Soft keys -7 and -6, pound (35), star (42) and digits 0 to 9 (48 to 57) pass through
			// unchanged, so the digit checks in menus and name entry still see them.
			switch(code) {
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
					return code;
				// Any other code is turned into its game action when it has one, and is otherwise
				// returned unchanged.
				default:
					if(getGameAction(code) == Canvas.UP) {
						return Canvas.UP;
					} else if(getGameAction(code) == Canvas.DOWN) {
						return Canvas.DOWN;					
					} else if(getGameAction(code) == Canvas.LEFT) {
						return Canvas.LEFT;
					} else if(getGameAction(code) == Canvas.RIGHT) {
						return Canvas.RIGHT;
					} else if(getGameAction(code) == Canvas.FIRE) {
						return Canvas.FIRE;
					} else {
						return code;
					}
			}
		} catch (Exception e) {
			// getGameAction throws IllegalArgumentException for codes it does not know; such codes
			// are passed on unchanged.
			return code;
		} 
	}
	
	/** Current startup script type */
	private static int scriptMode = 0;
	/** Current startup script step index */
	private static int scriptIndex = -1;
	/** Total number of startup script steps */
	private static int scriptTotal = 1;

	/** Starts a loading sequence of the given type */
	public static void startScript(int mode) {
		// Restarts the script from step 0 and sets its step count, which the progress bar uses as
		// its full width.
		scriptMode = mode;
		scriptIndex = 0;
		// Script 0 (startup) counts 2 steps and script 1 (game loading) counts 5.
		switch (scriptMode) {
		case 0:
			scriptTotal = 2;
			break;
		case 1:
			scriptTotal = 5;
			break;
		default:
			break;
		}
	}

	/** Executes the current step of the active loading sequence */
	public static void runScript() {
		// Runs one step per frame from updateState, so the progress bar is repainted between
		// steps.
		switch (scriptMode) {
		/* Start Up */
		case 0:
			switch (scriptIndex) {
			case 0:
				advanceStep(0);
				break;
			case 1:
				advanceStep(1);
				menuReset = true;
				break;
			// The final startup step goes to the language menu or the sound screen, as chosen in
			// updateLoadingTimer.
			case 2:
				setState(afterLoadState);
				break;
			default:
				break;
			}
			break;
		/* Launch Game Script */
		case 1:
			switch (scriptIndex) {
			case 0:
				// The challenge for the current level must be built in step 0 before the load
				// steps that follow.
				challenge = new Challenge(level);
				break;
			case 1:
				challenge.load(0);
				break;
			case 2:
				challenge.load(1);
				break;
			case 4:
				challenge.load(2);
				break;
			case 5:
				// The game state is entered with subState -99 so its first paint frees the loading
				// screen's resources.
				setState(11);
				subState = -99;
				menuImage = null;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// The index advances after each step; a final step that switches state leaves the progress
		// bar behind.
		scriptIndex++;
	}
		
	public static void paintProgressBar(Graphics g) {
		// The background is drawn only when marked dirty, so the bar is drawn over the existing
		// screen.
		paintBackground(g);
		Gfx.setFont(0);
		Gfx.drawText(loadingTexts[languageIndex], g, 320, 160, 120, 1);
		g.setColor(0xFFFF00);
		// The fill width is 160 * scriptIndex / scriptTotal: during startup it shows 80 after step
		// 0 and 160 after step 1; during game loading it grows in 32-pixel steps.
		g.fillRoundRect(80, 180, 160 * scriptIndex / scriptTotal, 7, 3, 3);
		g.setColor(0xFF0000);
		g.drawRoundRect(80, 180, 160, 7, 3, 3);
	}
	
	/** Returns the current ranking index. */
	static int getRankIndex() {
		return rankIndex;
	}
}
