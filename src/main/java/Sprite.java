/*
 * Movable sprite layers that share one SpriteSheet: the first construction reads entry 10 of
 * package "/1" through BaseCanvas and configures it, and later instances reuse it. Each draw
 * advances animation and frame before Layer paints, and step shifts the position by stepSize
 * according to state.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite extends Layer
{
	public int direction;
	
	static SpriteSheet sharedSheet = null;
	
	/**
	 * min(480, 800) / 30 = 480 / 30 = 16 pixels per step.
	 */
	public static final int stepSize=1 * (Math.min( 480, 800 ) / 30);
	
	public static Sprite create( int direction, int x, int y )
	{
		return new Sprite( direction, x, y );
	}
	
	public static void loadSharedSheet()
	{
		// Loads only once; any open package is closed first and this one is closed after its entry
		// is read.
		if( sharedSheet==null )
		{
			BaseCanvas.closePackage();
			BaseCanvas.openPackage("/1");
			byte[] data=BaseCanvas.readEntry(10);
			BaseCanvas.closePackage();
			sharedSheet=new SpriteSheet();
			sharedSheet.load( data, 0 );
			sharedSheet.configure(0,0,-1,0);
		}
	}
	
	private Sprite( int direction, int x, int y )
	{
		super( x, y );
		
		loadSharedSheet();
		
		this.direction=direction;
		this.x=x;
		this.y=y;
		
		if( sharedSheet!=null )
		{
			setSheet(sharedSheet);
			setAnimation(0,-1);
		}
	}
	
	public void draw(Graphics g)
	{
		// Resets the clip to the full 480x800 area before drawing.
		g.setClip( 0, 0, 480, 800 );

		updateAnimation();
		updateFrame();
		super.draw(g);
	}
	
	// Moves one step along the layer's facing.
	public void step()
	{
		// State 0 moves right by 16, 1 moves left, 2 moves up (y shrinks), 3 moves down; other
		// states do not move.
		switch( state )
		{
			case 0:
				x+=stepSize;
				break;
			case 1:
				x-=stepSize;
				break;
			case 2:
				y-=stepSize;
				break;
			case 3:
				y+=stepSize;
				break;
			default:
				break;
		}
	}
}
