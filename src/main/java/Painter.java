import javax.microedition.lcdui.Image;

/**
 * Static draw queue front end. Every method queues commands into GameUtil's parallel sprite
 * arrays (one slot per command); GameScreen sorts them by layer and GameUtil.drawSpriteSlot draws
 * them. Coordinates are world coordinates, and the last int of every call is the layer.
 */
public final class Painter
{
	/** tan(k degrees) * 1024 for k = 0..45, read by angleOf. */
	private static final short[] TAN_TABLE =
	{
		0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274, 294, 313, 333, 353,
		373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691, 717, 744, 772,
		800, 829, 859, 890, 922, 955, 989, 1024
	};

	/**
	 * Take the next queue slot and fill what every command has; -1 when the queue is full, which
	 * drops the command.
	 */
	private static int slot(byte type, int x, int y, int anchor, int layer)
	{
		int s = GameUtil.spriteCount;
		if (s >= GameUtil.MAX_SPRITES)
		{
			return -1;
		}
		GameUtil.spriteIds[s] = s;
		GameUtil.spriteType[s] = type;
		GameUtil.spriteX[s] = (short) x;
		GameUtil.spriteY[s] = (short) y;
		GameUtil.spriteAnchor[s] = anchor;
		GameUtil.spriteLayer[s] = (short) layer;
		GameUtil.spriteCount++;
		return s;
	}

	/**
	 * Queue a shape: type 0 round rect (a1, a2 are the arc width and height), 1 rect, 2 arc (a1,
	 * a2 are the start and sweep angles). A full queue drops the command.
	 */
	public static void drawShape(byte type, int x, int y, int w, int h, int a1, int a2, boolean filled, int anchor,
			int color, int layer)
	{
		int s = slot(type, x, y, anchor, layer);
		if (s < 0)
		{
			return;
		}
		GameUtil.spriteW[s] = (short) w;
		GameUtil.spriteH[s] = (short) h;
		GameUtil.spriteArcStart[s] = (short) a1;
		GameUtil.spriteArcSweep[s] = (short) a2;
		GameUtil.spriteFilled[s] = filled;
		GameUtil.spriteColor[s] = color;
	}

	/**
	 * Queue a rectangle (type 1), filled or outlined.
	 */
	public static void drawRect(byte type, int x, int y, int w, int h, boolean filled, int anchor, int color, int layer)
	{
		drawShape(type, x, y, w, h, 0, 0, filled, anchor, color, layer);
	}

	/**
	 * Queue a string (type 4) in the given colour at the anchor point.
	 */
	public static void drawString(byte type, String text, int x, int y, int anchor, int color, int layer)
	{
		int s = slot(type, x, y, anchor, layer);
		if (s < 0)
		{
			return;
		}
		GameUtil.spriteText[s] = text;
		GameUtil.spriteColor[s] = color;
	}

	/**
	 * Queue the region (sx, sy, sw, sh) of image img (type 5). flip is GameUtil's transform code:
	 * 0 none, 1 mirrored, 2 upside down, 3 both.
	 */
	public static void drawImageRegion(int img, int x, int y, int sx, int sy, int sw, int sh, int anchor, byte flip,
			int layer)
	{
		int s = slot(GameUtil.DRAW_IMAGE, x, y, anchor, layer);
		if (s < 0)
		{
			return;
		}
		GameUtil.spriteImageId[s] = (short) img;
		GameUtil.spriteClipX[s] = (short) sx;
		GameUtil.spriteClipY[s] = (short) sy;
		GameUtil.spriteClipW[s] = (short) sw;
		GameUtil.spriteClipH[s] = (short) sh;
		GameUtil.spriteFlip[s] = flip;
	}

	/**
	 * Queue the whole of image img. Ids from 200 up are map tiles (GameUtil.getMapImage).
	 */
	public static void drawImage(int img, int x, int y, int anchor, byte flip, int layer)
	{
		Image image = img >= GameUtil.IMAGE_BANK_SIZE ? GameUtil.getMapImage(img) : GameUtil.getImage(img);
		drawImageRegion(img, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, flip, layer);
	}

	/**
	 * Queue the region clip = {sx, sy, sw, sh} of image img.
	 */
	public static void drawImageRect(int img, int x, int y, int[] clip, int anchor, byte flip, int layer)
	{
		drawImageRegion(img, x, y, clip[0], clip[1], clip[2], clip[3], anchor, flip, layer);
	}

	/**
	 * Queue value in image digits, left to right from x, each digit gap pixels after the last.
	 * Digit d is the cell (d * digitW, srcY, digitW, digitH) of img.
	 */
	public static void drawNumber(int img, int value, int x, int y, int digitW, int gap, int anchor, int layer,
			int digitH, int srcY)
	{
		String digits = String.valueOf(value);
		for (int i = 0; i < digits.length(); i++)
		{
			int d = digits.charAt(i) - '0';
			drawImageRegion(img, x + i * (digitW + gap), y, d * digitW, srcY, digitW, digitH, anchor, (byte) 0,
					layer);
		}
	}

	/**
	 * Queue "num/den" in image digits, left to right from x. The slash is cell 10, right after the
	 * digits 0 to 9.
	 */
	public static void paintFraction(int img, int num, int den, int x, int y, int digitW, int digitH, int layer,
			int anchor, int srcY)
	{
		drawNumber(img, num, x, y, digitW, 0, anchor, layer, digitH, srcY);
		x += String.valueOf(num).length() * digitW;
		drawImageRegion(img, x, y, 10 * digitW, srcY, digitW, digitH, anchor, (byte) 0, layer);
		drawNumber(img, den, x + digitW, y, digitW, 0, anchor, layer, digitH, srcY);
	}

	/**
	 * Queue frame frame of a sprite sheet: frames[frame] holds parts of 4 shorts (module, dx, dy,
	 * flags) and module m is modules[4m..4m+3] = (sx, sy, w, h). Each part is drawn top-left at
	 * (x + dx, y + dy). flipX mirrors the frame about x (flag bit 0), flipY about y (bit 1).
	 */
	public static void drawFrame(int img, int frame, int x, int y, short[] modules, short[][] frames, boolean flipX,
			boolean flipY, int layer)
	{
		short[] parts = frames[frame];
		for (int p = 0; p < parts.length; p += 4)
		{
			int m = parts[p] << 2;
			int w = modules[m + 2];
			int h = modules[m + 3];
			int dx = parts[p + 1];
			int dy = parts[p + 2];
			int flags = parts[p + 3];
			if (flipX)
			{
				dx = -dx - w;
				flags ^= 1;
			}
			if (flipY)
			{
				dy = -dy - h;
				flags ^= 2;
			}
			drawImageRegion(img, x + dx, y + dy, modules[m], modules[m + 1], w, h, GameUtil.ANCHOR_TOP_LEFT,
					(byte) flags, layer);
		}
	}

	/**
	 * Angle of (dx, dy) in whole degrees 0..359: 0 is +x, counted counter-clockwise with +dy up.
	 * Integer only, to the nearest degree from TAN_TABLE; (0, 0) gives 0.
	 */
	public static int angleOf(int dx, int dy)
	{
		int ax = dx < 0 ? -dx : dx;
		int ay = dy < 0 ? -dy : dy;
		if (ax == 0 && ay == 0)
		{
			return 0;
		}
		int r = ax > ay ? (ay << 10) / ax : (ax << 10) / ay;
		int a = 0;
		while (a < 45 && TAN_TABLE[a] + TAN_TABLE[a + 1] <= 2 * r)
		{
			a++;
		}
		if (ay > ax)
		{
			a = 90 - a;
		}
		if (dx < 0)
		{
			a = 180 - a;
		}
		if (dy < 0)
		{
			a = 360 - a;
		}
		return a % 360;
	}
}
