/*
 * Runs one timed catching stage: getPointRow's loader steps prepare the background, sprite sheets
 * and player, then update advances one frame per call and paint draws it. The enemy at the top
 * throws labels that fall toward the mascot; catching them changes score, lives, bonus throws or
 * the message counter. Items the player throws upward can knock enemies out. A stage ends when the
 * score reaches its goal, when all enemies are gone in stages 2, 5 and 8, or when lives or the
 * 120-second clock run out, which puts the mascot to sleep and then resets the stage.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Challenge
{
	/**
	 * Shared by all instances; reset leaves it untouched, and update clamps it back to zero after
	 * each frame's catches.
	 */
	public static int score = 0 ;
	boolean gameOver = false ;
	
	/**
	 * Play-area rectangle; the constructor moves originY below the HUD, shrinks height and
	 * recomputes right and bottom, so these starting values only hold until the first
	 * construction.
	 */
	static int originX = 0 ;
	static int originY = 0 ;
	static int width = 320 ;
	static int height = 240 ;
	static int right = originX + width ;
	static int bottom = originY + height ;
	
	/**
	 * Ranges 0 to 8: stage / 3 picks the background and the enemy and player type group, and
	 * stages 2, 5 and 8 are the clear-all-enemies stages.
	 */
	private int stage = 0 ;
	
	boolean showIntro = true ;
	
	/**
	 * Recomputed every playing frame from startTime; resume also reads it to rebuild startTime.
	 */
	int secondsLeft = 0 ;
	
	/** index of the current message */
	static int messageIndex = 0 ;
	
	/**
	 * Wall-clock second at which time runs out; -1 means the clock has not started yet.
	 */
	private int startTime = -1 ;
	
	private boolean ready = false ;
	private boolean paused = false ;
	
	private ObjectList enemies = null ;
	private ObjectList items = null ;
	private ObjectList objects = null ;
	
	private Mascot player = null ;
	
	private Image background = null ;
	/**
	 * Frame counter, wrapped at 15000 so it never grows without bound.
	 */
	private long tick = 0 ;
	
	/**
	 * Fixed seed, so the sequence of thrown types repeats the same way on every run.
	 */
	private Random random = new Random( 0 ) ;
	
	private int nextItemType = 0 ;
	
	private int bonusCount = 0 ;
	
	/**
	 * Capped at 12; the HUD life frame is derived from it.
	 */
	private int lives = 12 ;
	
	/**
	 * Milliseconds of the last throw, used to keep throws at least one second apart.
	 */
	long lastEnemyTime ;
	
	/**
	 * Score at which a goal stage ends; set only while it is zero, from score plus the stage goal.
	 */
	private int threshold ;
	/**
	 * How many type 9 labels may still be thrown; spawnPlayer sets it to 1.
	 */
	private int specialCount ;
	
	private long lastComboIncr = 0 ;
	private int comboCount = 0 ;
	
	private int lastDisplayed = 0 ;
	private int flashCount = 0 ;
	private int scratch = 0 ;
	
	private int blinkTimer = 0 ;
	
	/**
	 * Passed as the second argument to SoundPlayer.play; 3 for stages 2, 5 and 8 and 0 otherwise.
	 */
	private int sceneMode ;
	
	/**
	 * Frames left before the player may throw again; update counts it down each playing frame.
	 */
	int cooldown = 0 ;
	
	/** bounds of the play area, objects leaving it
	 * are removed
	 */
	private int []catchZone ;
	
	/** rect in screen coordinates for collision
	 * detection
	 */
	private int []playerRect ;
	/**
	 * Scratch rectangle reused for each item's bounds.
	 */
	private int []itemRect ;
	
	public static boolean musicOn = false ;
	
	static SpriteSheet sheet = null ;
	
	/** size of the hud */
	static int hudHeight = 0 ;
	static int hudTop = 0 ;
	
	static int labelX = 0 ;
	static int counterX = 0 ;
	static int sheetWidth = 0 ;
	
	/**
	 * Loader step chosen by state, to be called with 0, 1, 2 in order; step 2 reads Mascot.sheet,
	 * so step 1 must have run first. Stages 0-2 load image 2, 3-5 image 3 and 6-8 image 4.
	 */
	public void getPointRow( int state )
	{
		switch( state )
		{
			
			case 0:
				switch( stage )
				{
					case 0:
					case 1:
					case 2:
						background = Gfx.loadImage( "/2", 2 ) ;
					break ;
					case 3:
					case 4:
					case 5:
						background = Gfx.loadImage( "/2", 3 ) ;
					break ;
					case 6:
					case 7:
					case 8:
						background = Gfx.loadImage( "/2", 4 ) ;
					break ;
				}
			break ;
			
			case 1:
				FloatingLabel.loadAssets() ;
				Mascot.loadAssets() ;
				Walker.loadAssets() ;
			break ;
			
			case 2:
				spawnPlayer( stage / 3 ) ;
			break ;
		}
	}
	
	private void spawnPlayer( int type )
	{
		int catcherSize = Mascot.sheet.getFrameHeight( 0 ) ;

		// Centred horizontally, with the mascot's frame resting on the bottom edge of the play
		// area.
		player = new Mascot(originX + width / 2, bottom - catcherSize / 2 ) ;
		
		// Places the enemy just under the HUD, sharing the mascot's step as its speed.
		spawnEnemy( 0, type, 0, hudTop, Mascot.step ) ;
		specialCount = 1 ;
	}
	
	/**
	 * Reads FloatingLabel.sheet on first use, so FloatingLabel assets must already be loaded
	 * before the first construction.
	 */
	Challenge( int stage )
	{
		
		objects   = new ObjectList( 50 ) ;
		enemies   = new ObjectList( 10 ) ;
		items     = new ObjectList( 10 ) ;
		FloatingLabel.initPool( 50 ) ;
		
		// The HUD sheet and its metrics are static and load once; release sets sheet to null so
		// the next construction loads them again.
		if( sheet == null )
		{
			GameCanvasBase.closeResource() ;
			GameCanvasBase.openResource( "/1" ) ;

			byte[] sheetData = GameCanvasBase.readResource( 12 ) ;
			GameCanvasBase.closeResource() ;
			
			sheet = new SpriteSheet() ;
			sheet.load( sheetData, 0 ) ;
			sheet.configure( 0, 0, -1, 0 ) ;
			FloatingLabel.loadAssets() ;
			
			hudHeight = FloatingLabel.sheet.getFrameHeight( 10 ) ;
			hudTop = sheet.getFrameHeight( 0 ) ;
			
			labelX = sheet.getFrameWidth( 9 ) ;
			
		}
		originY = hudTop ;
		height  = 240 - hudHeight - hudTop ;
		// Rounds down to a multiple of the step, so that, for example, 190 with a step of 8 becomes 184.
		height -= height % Mascot.step ;
		
		/** position of the zone where the 
		 * mascot and the items can move
		 */
		right   = originX + width ;
		bottom  = originY + height ;
		
		gameOver = false ;
		showIntro = true ;
		this.stage = stage ;
		
		switch( stage )
		{
			case 2:
			case 5:
			case 8:
				sceneMode = 3 ;
			break ;
			default:
				sceneMode = 0 ;
			break ;
		}
		
		GameCanvasBase.setFrameRate( 15 ) ;
		ready = false ;
		
		// Rectangles in this class use the layout left, top, right, bottom.
		catchZone = new int[]{
			0, originY, 320, bottom
		};
		
		playerRect = new int[4] ;
		itemRect = new int[4] ;
		
		threshold = 0 ;
		specialCount = 0 ;
	}
	
	
	
	/**
	 * Per-stage score goals; they match the amounts that updateStageN passes to spawnRandomEnemy,
	 * with zero for the clear-all stages.
	 */
	public static final int[] levelGoals = new int[]{
		150, 150, 0, 300, 300, 0, 400, 400, 0
	};
	
	private static final int[] pointGain = new int[]{
		10, 10, 10, 10, 10, 10, 10, 10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	/**
	 * For types 0, 1 and 6-8 this costs 10 points, while types 2-5 give 10.
	 */
	private static final int[] pointDelta = new int[]{
		-10, -10, 10, 10, 10, 10, -10, -10, -10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	/**
	 * One row per stage, indexed by label type; stages 1, 4 and 7 use the penalty row.
	 */
	private static final int[][] pointTable = new int[][]{
		pointGain, pointDelta, pointGain, pointGain, pointDelta, 
		pointGain, pointGain, pointDelta, pointGain
	};
	
	public static int[] pointRow( int stage )
	{
		return pointTable[stage] ;
	}
	
	
	/** draw the game */
	public void paint( Graphics g )
	{
		/** paint the background */
		g.drawImage( background, 0, 0, 0 ) ;
		
		/** paint the objects */
		int count = objects.size() ;
		for( int i = 0; i < count; i++ )
		{
			((FloatingLabel)objects.get( i )).paint( g ) ;
		}
		
		count = enemies.size() ;
		for( int i = 0; i < count; i++ )
		{
			((EffectFactory)enemies.get( i )).paint( g ) ;
		}
		
		/** paint the items */
		count = items.size() ;
		for( int i = 0; i < count; i++ )
		{
			((Walker)items.get( i )).paint( g ) ;
		}
		
		// For non-negative blinkTimer values whose remainder by 5 is 3 or 4 the mascot uses the
		// alternate palette; -1, set by reset, always uses palette 0.
		if( blinkTimer % 5 > 2 && blinkTimer >= 0 )
		{
			Mascot.sheet.setPalette( 1 ) ;
		}
		else
		{
			Mascot.sheet.setPalette( 0 ) ;
		}
		
		/** paint the player above everything */
		player.paint( g ) ;
		
		/** paint the hud and the intro message
		 * on top of the player */
		drawHud( g ) ;
		if( showIntro ) {
			drawMessage( g ) ;
		}
	}
	
	private void drawMessage( Graphics g )
	{
		// Selects the second message line from messageIndex.
		int extra = -1 ;
		
		switch( messageIndex )
		{
			case 1:
				extra = 46 ;
			break ;
			
			case 2:
				extra = 45 ;
			break ;
		}
		
		String message = 
			Gfx.getString( 19 + stage ) + 
			"\n" +
			Gfx.getString( extra ) ;
		
		Gfx.drawText( 
			message, 
			g, 
			width * 2 / 3, 
			originX + width/2, 
			originY + height / 2, 
			Graphics.HCENTER | Graphics.VCENTER 
		) ;
		
		CandyBobGame.drawAnimatedText(
			Gfx.getString( 16 ),
			g,
			320,
			originX + width/2, 
			originY + ( height * 3 ) / 4, 
			Graphics.HCENTER | Graphics.VCENTER 
		) ;
		
	}
	
	/** update the game */
	public void update()
	{
		// While paused or over, nothing moves; the clock keeps running, and resume corrects it.
		if( gameOver || paused )
		{
			return ;
		}
		
		try
		{
			// Restarts the looping track when it stops; any failure is caught, so sound problems
			// never stop the frame.
			if( CandyBobGame.soundPlaying && !SoundPlayer.isPlaying( 0 ) )
			{
				SoundPlayer.play( 0, sceneMode, 0, 100, 1 ) ;
			}
		}
		catch( Throwable ex )
		{
			System.out.println( "Error Playing sound " + ex ) ;
		}
		
		// During the intro only music runs, at the lower frame rate.
		if( showIntro )
		{
			GameCanvasBase.setFrameRate( 15 ) ;
			return ;
		}
		
		if( startTime < 0 )
		{
			// The first playing frame starts a 120-second countdown.
			startTime = ((int)( System.currentTimeMillis() / 1000 ) ) + 120 ;
		}
		secondsLeft = startTime - ((int)( System.currentTimeMillis() / 1000 ) ) ;
		
		GameCanvasBase.setFrameRate( 30 ) ;

		/** update the animation of the mascot */
		player.update() ;
		
		// With lives and time left the stage plays; otherwise the else branch runs the
		// sleep-and-restart sequence.
		if( lives > 0 && secondsLeft > 0 )
		{
			for( int i = 0; i < objects.size() ; i++ )
			{
				FloatingLabel evilSticker = (FloatingLabel)objects.get( i ) ;
				evilSticker.update() ;

				// playerRect is reused here to hold each label's bounds, not the player's.
				evilSticker.getBounds( playerRect ) ;
				
				// Score popups (type 21) never count as catches, even when they overlap the
				// mascot.
				if( 
					!player.collidesWith( playerRect, 2 ) ||
					evilSticker.type == 21
				)
				{
					// Labels whose bounds no longer touch the play area are dropped.
					if( !intersects(
						catchZone,
						playerRect
					) )
					{
						/**
						 * if a label have
						 * gone away
						 */
						objects.scheduleRemoval( evilSticker ) ;
						continue ;
					}
					else if( 
						evilSticker.type == 21 &&
						player.y - evilSticker.y > height / 4 
					)
					{
						// Score popups are removed once they rise more than a quarter of the play
						// height above the mascot.
						objects.scheduleRemoval( evilSticker ) ;
					}
					
					/**
					 * the label didn't hit the player
					 * or is a score label
					 */
					continue ;
				}

				/** label hit the person */
				objects.scheduleRemoval( evilSticker ) ;

				String extra = "" ;

				// Removal is only scheduled, so indices stay valid until removeScheduled runs
				// after the loop.
				switch( evilSticker.type )
				{
					case 0:
					case 1:
					case 2:
					case 6:
					case 7:
					case 8:
						comboCount++ ;
						// Stage 1 with type 0: score drops by 10 and the popup reads "-10", taking
						// the sign from the table and the size from pointGain.
						score += pointTable[ stage ][ evilSticker.type ] ;
						extra = ( pointTable[ stage ][ evilSticker.type ] > 0 ? "+" : "-"  ) +
							pointGain[ evilSticker.type ] ;
						player.react( true, true ) ;
					break ;
					case 3:
					case 4:
					case 5:
						// Types 3-5 also give back a life, never above 12.
						lives++ ;
						if( lives > 12 )
						{
							lives = 12 ;
						}
						comboCount++ ;
						score += pointTable[ stage ][ evilSticker.type ] ;
						extra = ( pointTable[ stage ][ evilSticker.type ] > 0 ? "+" : "-"  ) +
							pointGain[ evilSticker.type ] ;
						player.react( true, true ) ;
					break ;
					case 9:
						// Type 9 advances the message counter shown in the HUD.
						messageIndex++ ;
						player.react( true, true ) ;
					break ;
					case 10:
						// Each bonus gives three throws.
						bonusCount += 3 ;
						player.react( true, true ) ;
						player.setHasBonus( true ) ;
					break ;
					case 11:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
						// Types 11 and 13-20 cost a life; type 12 falls through with no effect.
						lives-- ;
						player.react( true, false ) ;
					break ;
				}
				
				// A popup is created only for scoring catches.
				if( extra != "" )
				{
					FloatingLabel puntuation = FloatingLabel.create( 21, player.x, player.y ) ;
					puntuation.setDirection( 2 ) ;
					puntuation.text = extra ;
					puntuation.state = 1 ;
					objects.add( puntuation ) ;
				}
			}
			
			objects.removeScheduled() ;
			
			/** update items */
			for( int i = 0; i < items.size(); i++ )
			{
				Walker mySnow = (Walker)items.get( i ) ;
				mySnow.update() ;
				
				mySnow.getBounds( itemRect ) ;
				
				// Both rectangles shrink by 1 pixel per side, so an item is dropped once it no
				// longer overlaps the play area by more than that margin.
				if( !intersectsInset(
					catchZone,
					itemRect,
					1
				) )
				{
					/** item left the play area */
					items.scheduleRemoval( mySnow ) ;
				}
			}
			
			items.removeScheduled() ;
		
			/** update enemies */
			for( int i = 0; i < enemies.size(); i++ )
			{
				EffectFactory evilSnowman = (EffectFactory)enemies.get( i ) ;
				evilSnowman.update() ;
				
				// An enemy already hit is not checked again; the first item it touches is
				// consumed.
				if( !evilSnowman.isHit() )
				{
					/** check the enemy against the items */
					for( int j = 0; j < items.size(); j++ )
					{
						Walker mySnow = (Walker)items.get( j ) ;
						mySnow.getBounds( itemRect ) ;
						
						if( 
							evilSnowman.collidesWith( itemRect, 1 ) &&
							!evilSnowman.isHit() 
						)
						{
							evilSnowman.hit() ;
							items.scheduleRemoval( mySnow ) ;
							break ;
						}
					}

					items.removeScheduled() ;
				}

				// Enemies whose animation has finished are dropped, which is what lets stages 2, 5
				// and 8 end.
				if( evilSnowman.isFinished() )
				{
					enemies.scheduleRemoval( evilSnowman ) ;
				}
			}
			
			enemies.removeScheduled() ;
		
			tick++ ;
			tick %= 15000 ;

			if( blinkTimer > 0 )
			{
				blinkTimer-- ;
			}

			if( cooldown > 0 )
			{
				cooldown-- ;
			}

			/** dont' go below 0 */
			if( score < 0 )
			{
				// Penalties can push the score below zero, so it is clamped after all catches.
				score = 0 ;
			}

			/*
			 * the stage tick will update the stage
			 */
			switch( stage )
			{
				case 0:
					updateStage0() ;
				break ;
				case 1:
					updateStage1() ;
				break ;
				case 2:
					updateStage2() ;
				break ;
				case 3:
					updateStage3() ;
				break ;
				case 4:
					updateStage4() ;
				break ;
				case 5:
					updateStage5() ;
				break ;
				case 6:
					updateStage6() ;
				break ;
				case 7:
					updateStage7() ;
				break ;
				case 8:
					updateStage8() ;
				break ;
			}
		}
		else
		{
			/** out of lives or time: let the mascot's
			 * sequence finish, then restart the stage
			 */
			
			if( player.wakeUpFinished() )
			{
				GameCanvasBase.setFrameRate( 15 ) ;
				// The stage restarts; messageIndex is decremented before reset.
				messageIndex-- ;
				reset() ;
				return ;
		
			}
			else if( !player.isAsleep() )
			{
				player.setAsleep( true ) ;
			}
		}
	}
	
	/** 
	 * control the player - the 
	 * direction is given by the 
	 * 'direction' parameter
	 */
	public void movePlayer( int direction )
	{
		player.setDirection( direction ) ;
	}
	
	
	private static boolean intersects( 
		int[] a, 
		int[] b
	)
	{
		// True when a's left edge lies within b's horizontal span or b's left edge lies within
		// a's, and the same holds vertically for the top edges.
		return (
			(
				( a[0] >= b[0] && a[0] <= b[2] )  ||
				( a[2] >= b[0] && a[0] <= b[0] )
			)
			&&
			(
				( a[1] >= b[1] && a[1] <= b[3] )  ||
				( a[3] >= b[1] && a[1] <= b[1] )
			)
		) ;
	}
	
	private static boolean intersectsInset( 
		int a[],
		int b[],
		int inset
		)
	{
		// Shrinks both rectangles by inset on every side before testing.
		return intersects(
			new int[]{
				a[0] + inset,
				a[1] + inset,
				a[2] - inset,
				a[3] - inset
			},
			new int[]{
				b[0] + inset,
				b[1] + inset,
				b[2] - inset,
				b[3] - inset
			}
		) ;
	}
	
	private void dropItem()
	{
		
		// A throw during cooldown is ignored without using a bonus.
		if( cooldown > 0 )
		{
			return ;
		}
		
		// 20 frames, about two-thirds of a second at the playing rate of 30.
		cooldown = 20 ;
		
		Walker snow = Walker.create( 
			nextItemType,
			player.getThrowX(), 
			player.getThrowY() 
		) ;

		// Direction 2 moves the item up the screen.
		snow.setDirection( 2 ) ;

		items.add( snow ) ;
		
		player.setThrowing( true ) ;
		bonusCount-- ;

		if( bonusCount == 0 )
		{
			player.setHasBonus( false ) ;
		}
	
		return ;
	}
	
	/**
	 * @return the background
	 */
	public Image getBackground() {
		return background;
	}
	
	public void drawHud( Graphics g )
	{
		// Nothing is drawn after release has cleared the sheet.
		if( sheet == null )
		{
			return ;
		}
		
		labelX = FloatingLabel.sheet.getFrameWidth( 9 ) ;
		counterX = FloatingLabel.sheet.getFrameWidth( 10 ) ;
		
		sheetWidth = sheet.getFrameHeight( 13 ) ;
		
		sheet.drawFrame( g, 0, 320 / 2, hudTop / 2, 0 ) ;
		
		/** the score */
		Gfx.drawText( 
			"" + score, 
			g, 
			320, 
			64, 
			hudTop / 2,  
			Graphics.VCENTER | Graphics.HCENTER
		) ;
		
		// The intro shows the full 120 seconds; the life frame below is 12 - lives + 1, so 12
		// lives draw frame 1 and 0 lives draw frame 13.
		int time = ( showIntro ? 120 : secondsLeft ) ;
		
		/** time left */
		Gfx.drawText( 
			Gfx.formatTime( time ), 
			g, 
			320, 
			320/2, 
			hudTop / 2,  
			Graphics.VCENTER | Graphics.HCENTER
		) ;
		
		/** life indicator */
		sheet.drawFrame( 
			g, 
			12 - lives + 1, 
			( 320 * 2 / 3 ), 
			(hudTop - sheetWidth)* 3 / 8,  
			0
		) ;
		
		if( !gameOver )
		{
			Gfx.drawText( 
				Gfx.getString( 18 ),
				g, 320, 4, 238, Graphics.LEFT | Graphics.BOTTOM 
			);
		}
		
		int modifierHeight = Gfx.getFontHeight() ;
		
		FloatingLabel.sheet.drawFrame( 
			g, 
			9, 
			320 / 2, 
			240 - hudHeight/2, 
			0 
		);
		
		// Shows messageIndex minus one.
		Gfx.drawText( 
			"" + ( messageIndex - 1 ), 
			g, 
			320, 
			( 320 + labelX ) / 2, 
			240 - ( hudHeight + modifierHeight ) / 2,
			0
		) ;
		
		FloatingLabel.sheet.drawFrame( 
			g, 
			10, 
			320 - 2 * counterX, 
			240 - hudHeight/2, 
			0 
		);
		
		Gfx.drawText( 
			"" + bonusCount, 
			g, 
			320, 
			320 - counterX, 
			240 - ( hudHeight + modifierHeight ) / 2,
			0
		) ;
	}

	
	public void spawnEnemy( 
		int state, 
		int type, 
		int direction,
		int minY,
		int gain
	)
	{
		// Enemies always start at x 106.
		EffectFactory evil = EffectFactory.create( 
			type,  
			106, 
			minY
		) ;
		evil.setDirection( direction ) ;
		
		// A non-positive gain keeps the enemy's own step.
		if( gain > 0 )
		{
			evil.step = gain ;
		}
		
		int[] size = new int[4] ;
		evil.getBounds( size ) ;
		// Moves the enemy down by three quarters of the bottom value from its bounds.
		evil.y += ( size[3] * 3 ) / 4 ;
		
		enemies.add( evil ) ;
	}

	public void reset()
	{
		// Clears every object before respawning the player, so only the new enemy remains.
		enemies.clear() ;
		items.clear() ;
		objects.clear() ;
		
		
		spawnPlayer( stage / 3 ) ;
		
		lives = 12 ;
		showIntro = true ;
		
		startTime = -1 ;
		comboCount = 0 ;
		scratch = 0 ;
		bonusCount = 0 ;
		player.setHasBonus( false ) ;
		nextItemType = 0 ;
		// -1 keeps the mascot on its normal palette.
		blinkTimer = -1 ;
		
		GameCanvasBase.restart() ;
	}

	public void release()
	{
		// Clears the static sheets and lists; the instance cannot be painted or updated
		// afterwards.
		sheet = null ;

		Mascot.sheet.release() ;
		Mascot.sheet = null ;
		
		player = null ;

		FloatingLabel.sheet.release() ;
		FloatingLabel.sheet = null ;
		FloatingLabel.releasePool() ;
		
		objects = null ;
		
		EffectFactory.sheet.release() ;
		EffectFactory.sheet = null ;
		
		enemies = null ;

		Walker.sheet.release() ;
		Walker.sheet = null ;
		
		items = null ;
		
		background = null ;
		
		catchZone = null ;
		playerRect = null ;
		itemRect = null ;
	}

	public void spawnRandomEnemy( 
		int recordPercent, 
		boolean gainAllowed 
	)
	{
		// Goal example: score 0 with 150 sets threshold to 150, and the stage ends at 150 points;
		// stages 2, 5 and 8 pass 0, so this check never ends them.
		if( threshold == 0 )
		{
			threshold = score + recordPercent ;
		}
		
		if(
			score >= threshold && 
			recordPercent > 0 
		)
		{
			gameOver = true ;
		}
		
		/**
		* only the first enemy throws, and only
		* while it hasn't been hit
		*/
		if(
			gameOver ||
			enemies.size() <= 0 ||
			((EffectFactory)enemies.peek()).isHit() 
		)
		{
			// Only the first enemy throws, and only while it has not been hit.
			return ;
		}
		
		long time = System.currentTimeMillis() ;

		// At most one throw per second.
		if( Math.abs( time - lastEnemyTime ) < 1000 )
		{
			return ;
		}

		int whichEnemy = 0 ;
		
		boolean redZone = true ;
		// When bonuses are allowed, about a quarter of throws are type 10.
		if( gainAllowed && ( random.nextInt() % 4 == 0 ) )
		{
			whichEnemy = 10 ;
			redZone = false ;
		}
		
		if( redZone )
		{
			// Otherwise it is half types 0-8 (or 0-9 while specialCount is positive) and half
			// types 11-20.
			whichEnemy = random.nextInt() % 2 == 0 ? 
				0 + Math.abs( random.nextInt() ) % ( specialCount > 0 ? 10 : 9 ) : 
				11 + Math.abs( random.nextInt() ) % 10 ;
			
			if( whichEnemy == 9 )
			{
				specialCount-- ;
			}
		}
		
		EffectFactory evilSnowman = (EffectFactory)enemies.peek() ;
		
		addObject(
			whichEnemy, 
			evilSnowman.x, 
			evilSnowman.y
		);
		
		// The label starts at the first enemy's position.
		evilSnowman.startThrow() ;
		
		lastEnemyTime = time ;
	}
	
	public void updateStage0()
	{
		spawnRandomEnemy( 150, false ) ;
		
	}

	public void updateStage1()
	{
		spawnRandomEnemy( 150, false ) ;
		
	}

	public void updateStage2()
	{
		/** the stage ends once no enemies are left */
		if( enemies.size() == 0 )
		{
			// Clearing every enemy ends the clear-all stages.
			gameOver = true ;
			return ;
		}
		
		spawnRandomEnemy( 0, true ) ;
	}
	
	public void updateStage3()
	{
		spawnRandomEnemy( 300, false ) ;
	}

	public void updateStage4()
	{

		spawnRandomEnemy( 300, false ) ;
	}

	public void updateStage5()
	{
		// Stages 5 and 8 share stage 2's rule.
		updateStage2() ;
	}
	
	public void updateStage6()
	{
		spawnRandomEnemy( 400, false ) ;
	}

	public void updateStage7()
	{
		spawnRandomEnemy( 400, false ) ;
	}

	public void updateStage8()
	{
		updateStage2() ;
	}

	public void pause()
	{
		if( !paused )
		{
			paused = true ;
		}
	}

	public void resume()
	{
		if( startTime >= 0 )
		{
			// Shifts the deadline so paused time is not counted: with 50 seconds left at pause,
			// resuming at second T gives a deadline of T + 50.
			startTime = secondsLeft + ( int )( System.currentTimeMillis() / 1000 ) ;
		}
		paused = false ;
	}
	
	public void addObject( int type, int x, int y )
	{
		FloatingLabel gift = FloatingLabel.create( type, x, y ) ;
		
		// Adds a random extra amount to each label's speed so throws do not all fall at the same
		// rate.
		gift.speed += Gfx.randomInt( 2 ); 
		
		objects.add( gift ) ;
	}

	public void useBonus()
	{
		// Without bonuses the mascot plays its refusal instead.
		if( bonusCount > 0 )
		{
			dropItem();
		}
		else
		{
			player.denyThrow();
		}
	}
}
