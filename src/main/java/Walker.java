/*
 * Thrown item sprite: it loads its sprite sheet from resource "/1" once on first use, moves a
 * fixed distance each update in one of four directions, and advances its animation as it is
 * painted.
 */
import javax.microedition.lcdui.Graphics;

public class Walker extends Sprite
{
	public int kind ;

	static SpriteSheet sheet = null ;
	
	/**
	 * The smaller screen side divided by 30: min(320, 240) / 30 = 8 pixels per update.
	 */
	public static final int speed = 1 * ( Math.min( 320, 240 ) / 30 );
	
	public static Walker create( int type, int x, int y )
	{
		return new Walker( type, x, y );
	}
	
	public static void loadAssets()
	{
		if( sheet == null )
		{
			GameCanvasBase.closeResource() ;
			GameCanvasBase.openResource( "/1" ) ;

			byte[] sheetData = GameCanvasBase.readResource( 10 ) ;
			GameCanvasBase.closeResource() ;

			sheet = new SpriteSheet() ;
			sheet.load( sheetData, 0 ) ;
			sheet.configure( 0, 0, -1, 0 ) ;
		}
	}
		
	private Walker( int type, int x, int y )
	{
		super( x, y ) ;
		
		loadAssets() ;
		
		kind = type ;
		this.x     = x ;
		this.y     = y ;
		
		if( sheet != null )
		{
			setSheet( sheet ) ;
			setAnimation( 0, -1 ) ;
		}
	}

	public void paint(Graphics g) {
		// Resets the clip to the full 320 by 240 screen before drawing.
		g.setClip( 0, 0, 320, 240 ) ;
		
		super.nextFrame() ;
		
		updateFrame() ;
		
		super.paint( g ) ;
	}
	
	public void update()
	{
		// 0 moves right, 1 left, 2 up and 3 down; any other value leaves the item still.
		switch( direction )
		{
			case 0:
			x += speed ;
			break ;
			
			case 1:
			x -= speed ;
			break ;
			
			case 2:
			y -= speed ;
			break ;
			
			case 3:
			y += speed ;
			break ;
		}
	}
}
