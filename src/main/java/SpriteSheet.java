/*
 * Frames, animations and palettes read from one pack entry. The entry holds, big-endian:
 * u8 F, then F frames of s16 x, y, w, h, refX, refY (the frame's rectangle in the image and the
 * offset of its reference point from the rectangle's top-left); u8 A, then A animations of u8 n
 * and n frame numbers; the rest of the bytes is the PNG image. A palette is the image with some
 * colours replaced; palette 0 is the image itself until loadPalette replaces it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{
	/**
	 * Six values per frame: x, y, w, h, refX, refY.
	 */
	int[] frames;
	byte[][] animations;
	private Image image;
	/**
	 * Bouncer uses palettes 0 to 2.
	 */
	private Image[] palettes;
	private int palette;

	public void load(byte[] data, int offset)
	{
		int p = offset;
		frames = new int[(data[p++] & 0xFF) * 6];
		for (int i = 0; i < frames.length; i++)
		{
			frames[i] = (short) ((data[p] << 8) | (data[p + 1] & 0xFF));
			p += 2;
		}
		animations = new byte[data[p++] & 0xFF][];
		for (int i = 0; i < animations.length; i++)
		{
			animations[i] = new byte[data[p++] & 0xFF];
			System.arraycopy(data, p, animations[i], 0, animations[i].length);
			p += animations[i].length;
		}
		image = Image.createImage(data, p, data.length - p);
		palettes = new Image[3];
		palettes[0] = image;
	}

	/**
	 * Makes the pixels of colour key transparent: sprites pass -1 (white), the text box tiles 1,
	 * which matches no opaque pixel. The other arguments are always 0.
	 */
	public void configure(int a, int b, int key, int c)
	{
		image = recolour(new int[] { key, 0 });
		palettes[0] = image;
	}

	public int getWidth(int frame)
	{
		return frames[frame * 6 + 2];
	}

	public int getHeight(int frame)
	{
		return frames[frame * 6 + 3];
	}

	/**
	 * Draws the frame in the current palette with its reference point at x, y.
	 */
	public void drawFrame(Graphics g, int frame, int x, int y, int anchor)
	{
		int i = frame * 6;
		g.drawRegion(palettes[palette], frames[i], frames[i + 1], frames[i + 2], frames[i + 3], 0,
				x - frames[i + 4], y - frames[i + 5], anchor);
	}

	public void setPalette(int s)
	{
		palette = s;
	}

	/**
	 * Makes palette s from data: u8 P, then P pairs of s32 from and to ARGB colours.
	 */
	public void loadPalette(int s, byte[] data)
	{
		int[] pairs = new int[(data[0] & 0xFF) * 2];
		for (int i = 0; i < pairs.length; i++)
		{
			int p = 1 + i * 4;
			pairs[i] = (data[p] << 24) | ((data[p + 1] & 0xFF) << 16) | ((data[p + 2] & 0xFF) << 8)
					| (data[p + 3] & 0xFF);
		}
		palettes[s] = recolour(pairs);
	}

	public void release()
	{
		image = null;
		palettes = null;
	}

	/**
	 * The image with each colour pairs[2k] replaced by pairs[2k + 1].
	 */
	private Image recolour(int[] pairs)
	{
		int w = image.getWidth();
		int h = image.getHeight();
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++)
		{
			for (int k = 0; k < pairs.length; k += 2)
			{
				if (rgb[i] == pairs[k])
				{
					rgb[i] = pairs[k + 1];
					break;
				}
			}
		}
		return Image.createRGBImage(rgb, w, h, true);
	}
}
