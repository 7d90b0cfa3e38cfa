import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static helpers for image loading and caching, resource packs, hit tests and a table of queued
 * draw commands that drawSpriteSlot renders one slot at a time.
 */
public final class GameUtil 
{
	/**
	 * Equals Graphics.TOP | Graphics.LEFT (16 | 4); draw code compares anchors against this value
	 * to decide whether y is the top edge.
	 */
	public static final int ANCHOR_TOP_LEFT = 20;
	
	public static final int CELL_SIZE = 10;

	public static final int MAX_SLOTS = 15;

	public static final int IMAGE_BANK_SIZE = 200;

	public static final int BOX_SIZE = 20;

	/**
	 * Equals Graphics.BOTTOM | Graphics.LEFT (32 | 4), so y is the bottom edge with this anchor.
	 */
	public static final int ANCHOR_BOTTOM_LEFT = 36;

	public static final int MAX_LIVES = 3;

	public static final int DEFAULT_ALPHA = 33;

	/**
	 * Sized to match imageNames (128 names), so one slot exists for each name at the same index.
	 */
	static Image[] imageCache = new Image[128];
	
	private static Image[][] mapImageBanks;
	
	 public static final String[] imageNames;
    static 
    {
        // Two banks: bank 0 is filled by loadNamedMapImages(names, 0) and bank 1 by loadMapImages.
        mapImageBanks = new Image[2][];
		 // getImage looks names up by position, and the list is in plain string order ("bg1",
		 // "bg10", "bg11"...). Inserting or removing a name shifts the index of every later image.
		 imageNames = (new String[] {
            "bg1", "bg10", "bg11", "bg12", "bg13", "bg14", "bg15", "bg16", "bg17", "bg18", 
            "bg19", "bg2", "bg3", "bg4", "bg5", "bg6", "bg7", "bg8", "bg9", "choose1", 
            "choose2", "e1", "e10", "e11_1", "e11_2", "e12_1", "e12_2", "e13_1", "e13_2", "e2", 
            "e3", "e4", "e5", "e6", "e7", "e8", "e9_1", "e9_2", "eff2", "eff3", 
            "enemyhp", "five", "four", "ice", "kuang1", "lose", "map", "map0", "map1", "menu0", 
            "menu08", "menu09", "menu1", "menu10", "menu11", "menu12", "menu13", "menu14", "menu15", "menu2", 
            "menu3", "menu4", "menu5", "menu6", "menu8", "music", "num3", "number1", "number2", "number3", 
            "one", "open", "open20", "r0", "r1", "r10", "r2", "r5", "r6", "r7", 
            "r8", "r9", "s1", "s10", "s11", "s12", "s13", "s14", "s15", "s16", 
            "s17", "s18", "s19", "s2", "s20", "s21", "s22", "s23", "s24", "s25", 
            "s26", "s27", "s28", "s29", "s3", "s30", "s31", "s32", "s33", "s34", 
            "s35", "s4", "s5", "s6", "s7", "s8", "s9", "select", "shot1", "shot2", 
            "shot3", "shot4", "three", "two", "up", "win", "win1", "zifu"
        });
    }
    
   
	/**
	 * Draw codes 0-7 match the spriteType cases in drawSpriteSlot; codes 3 and 6 have no case
	 * there, so a slot of either type draws nothing.
	 */
	public static final byte TYPE_EMPTY = 0;
    public static final byte TYPE_WALL = 1;
    public static final byte TYPE_ENEMY = 2;
    public static final byte TYPE_ITEM = 3;
    public static final int STATE_IDLE = 4;
    public static final int STATE_MOVE = 5;
    public static final int STATE_ATTACK = 6;
    public static final int STATE_DEAD = 7;
    public static final byte DRAW_ROUND_RECT = 0;
    public static final byte DRAW_RECT = 1;
    public static final byte DRAW_ARC = 2;
    public static final byte DRAW_UNUSED_3 = 3;
    public static final byte DRAW_TEXT = 4;
    public static final byte DRAW_IMAGE = 5;
    public static final byte DRAW_UNUSED_6 = 6;
    public static final byte DRAW_CLIP_TEXT = 7;
    static int[] pendingIds = null;
    static int[][] slotTable;
    static
    {
		slotTable = new int[10][];
	}
    static int[] slotIndex = 
    {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };
    /**
     * Parallel arrays: one index is one queued draw command, and every array below has MAX_SPRITES
     * entries.
     */
    public static final int MAX_SPRITES = 500;
    static int spriteCount = 0;
    public static int[] spriteIds = new int[MAX_SPRITES];
    public static short frameTick = 0;
    static short[] spriteClipX = new short[MAX_SPRITES];
    static short[] spriteClipY = new short[MAX_SPRITES];
    static short[] spriteClipW = new short[MAX_SPRITES];
    static short[] spriteClipH = new short[MAX_SPRITES];
    static short[] spriteX = new short[MAX_SPRITES];
    static short[] spriteY = new short[MAX_SPRITES];
    static short[] spriteW = new short[MAX_SPRITES];
    static short[] spriteH = new short[MAX_SPRITES];
    static short[] spriteArcStart = new short[MAX_SPRITES];
    static short[] spriteArcSweep = new short[MAX_SPRITES];
    static short[] spriteLayer = new short[MAX_SPRITES];
    static short[] spriteImageId = new short[MAX_SPRITES];
    static int[] spriteAnchor = new int[MAX_SPRITES];
    static byte[] spriteFlip = new byte[MAX_SPRITES];
    static boolean[] spriteFilled = new boolean[MAX_SPRITES];
    static int[] spriteColor = new int[MAX_SPRITES];
    static String[] spriteText = new String[MAX_SPRITES];
    static short[] spriteType = new short[MAX_SPRITES];
    public static final byte PRIORITY_15 = 15;
    public static final byte PRIORITY_14 = 14;
    public static final byte PRIORITY_13 = 13;
    public static final byte PRIORITY_12 = 12;
    public static final byte PRIORITY_11 = 11;
    public static final byte PRIORITY_10 = 10;
    public static final byte PRIORITY_9 = 9;
    public static final byte PRIORITY_8 = 8;
    public static final byte PRIORITY_7 = 7;
    public static final byte PRIORITY_6 = 6;
    public static final byte PRIORITY_5 = 5;
    public static final byte PRIORITY_4 = 4;
    public static final byte PRIORITY_3 = 3;
    public static final byte PRIORITY_2 = 2;
    public static final byte PRIORITY_1 = 1;
    public static final byte PRIORITY_0 = 0;



	/**
	 * Widens the box by leftOffset + rightOffset and moves its left edge back by the offset on the
	 * leading side. For x=100, width=20, left=5, right=10: flipped gives 95..130, unflipped gives
	 * 90..125.
	 */
	public static boolean isHitFlipped(GameObject obj, int x, int y, int w, int h)
    {
        if(rectsOverlap(obj.x + (obj.flipped ? -obj.leftOffset : -obj.rightOffset), obj.y, obj.width + obj.leftOffset + obj.rightOffset, obj.height, x, y, w, h))
            return true;
        else
            return false;
    }

 	/**
	 * <p>Hit rectangle test (axis-aligned). <p>
	 *
 	 * <p><b>function:</b> Tests the object's bounding box against a target rectangle. <br>
	 * 用对象的碰撞箱与目标矩形进行碰撞检测。 </p>
	 */
    public static boolean isHit(GameObject obj, int x, int y, int w, int h)
    {
        if(rectsOverlap(obj.x, obj.y, obj.width, obj.height, x, y, w, h))
            return true;
        else
            return false;
    }

 

 	public static boolean isRectHit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if(rectsOverlap(x1, y1, w1, h1, x2, y2, w2, h2))
            return true;
        else
            return false;
    }

	/**
	 * <p>Collision detection using only the bottom half of the object. <p>
	 *
 	 * <p><b>function:</b> Hit test using only bottom half of object (height/2), with the target
	 * rectangle shifted right by the object's width. <br>
	 * 仅使用对象下半部分（高度/2）进行碰撞检测，目标矩形向右偏移对象宽度。 </p>
	 */
    public static boolean isHitOffset(GameObject obj, int x, int y, int w, int h)
    {
        if(rectsOverlap(obj.x, obj.y, obj.width, obj.height / 2, x + obj.width, y, w, h))
            return true;
        else
            return false;
    }

 
	/**
	 * <p>Queue a filled circle (arc from 0 to 360 degrees) drawing command. <p>
	 *
 	 * <p><b>function:</b> Queue a filled grey circle inside the given rectangle bounds. <br>
	 * 在给定矩形范围内加入一个填充的灰色圆形绘制命令。 </p>
	 */
    public static void fillCircleAt(int x, int y, int w, int h, int layer)
    {
        // Type 2 is DRAW_ARC, swept from 0 to 360 degrees and filled. Anchor 36 is not
        // ANCHOR_TOP_LEFT, so drawSpriteSlot draws from y - h, making y the bottom edge of the
        // circle.
        Painter.drawShape((byte)2, x, y, w, h, 0, 360, true, 36, 3881787, layer);
    }

	/**
	 * <p>Image cache fetch with lazy loading. Only missing entries trigger storage lookup. <p>
	 *
 	 * <p><b>function:</b> Loads a named image into the cache array by index. <br>
	 * 按索引将命名图片加载到缓存数组中。 </p>
	 * 
	 * <p><b>p1:</b> 图片索引</p>
	 *
 	 * <p><b>Return value:</b> </p>
	 */
	public static Image getImage(int index)
	{
		// Index must be 0..127. A failed load stores null, so the load and its log message repeat
		// on every call for that index.
		Image cached = imageCache[index];
		if (cached == null)
		{
			imageCache[index] = loadImage(imageNames[index]);
			return imageCache[index];
		}

		return cached;
	}

	/**
	 * <p>Decode an obfuscated pack file and return all entries. <p>
	 *
 	 * <p><b>function:</b> Parse a custom obfuscated pack: count, per-entry length,
	 * each byte decreased by the key (count * 2 + 1). Returns byte[][] for each sub-file. <br>
	 * 解析自定义混淆包，逐字节减去密钥（数量 * 2 + 1），返回每个子文件的字节数组。 </p>
	 * 
	 * <p><b>p1:</b> 文件名</p>
	 *
 	 * <p><b>Return value:</b> 字节</p>
	 */
	public static final byte[][] loadEncodedPack(String filename) 
	{
		byte[][] items = null;
		DataInputStream dis = null;
		try 
		{
			dis = new DataInputStream("".getClass().getResourceAsStream("/" + filename));
			// Pack layout: big-endian short count, then for each entry an unsigned 16-bit length
			// and that many bytes. Every byte is reduced by count * 2 + 1 (mod 256); for 3 entries
			// the key is 7, so a stored 0x0A becomes 0x03.
			short totalItems = dis.readShort();
			items = new byte[totalItems][];
			int key = totalItems << 1;
			key++;
			for (int i = 0; i < totalItems; i++) 
			{
				// Read as unsigned so that lengths from 32768 to 65535 do not turn negative.
				int length = toUnsigned(dis.readShort());
				items[i] = new byte[length];
				dis.readFully(items[i]);
				for (int j = length - 1; j >= 0; j--) 
				{
					items[i][j] -= key;
				}
			}
			dis.close();
			// If an IOException occurs after the header, it is printed and the array is returned
			// with null entries from the failing entry onward.
			return items;
		} catch (IOException e) 
		{
			e.printStackTrace();
			try 
			{
				dis.close();
			} catch (Exception e2) 
			{}
		}

		return items;
	}

 	/**
	 * <p>Decode an obfuscated pack and return the byte[] for a specific sub-file index. <p>
	 *
 	 * <p><b>function:</b> Parse custom pack and return byte[] for the given
	 * sub-file index, skipping others. <br>
	 * 解析自定义包，返回指定子文件的字节数组，其余跳过。 </p>
	 * 
	 * <p><b>p1:</b> filename</p>
	 * <p><b>p2:</b> fileIndex</p>
	 *
 	 * <p><b>Return value:</b> 字节</p>
	 */
	public static final byte[] loadPackEntry(String filename, int index) 
	{
		byte[] bytes = null;
		DataInputStream dis = null;
		try 
		{
			dis = new DataInputStream("".getClass().getResourceAsStream("/" + filename));
			short totalItems = dis.readShort();
			int key = totalItems << 1;
			key++;
			for (int i = 0; i < totalItems; i++) 
			{
				int length = toUnsigned(dis.readShort());
				// The loop still walks every header so that the stream stays aligned. An index
				// outside 0..count-1 returns null.
				if (i == index) 
				{
					bytes = new byte[length];
					dis.readFully(bytes);
					for (int j = length - 1; j >= 0; j--)
					{
						bytes[j] -= key;
					}
				} 
				else 
				{
					dis.skip(length);
				}
			}
			dis.close();
			return bytes;
		} catch (IOException e) 
		{
			System.out.println("openPack_2:" + filename);
			try 
			{
				dis.close();
			} catch (Exception e2) 
			{}
		}
		return bytes;
	}

	/**
	 * <p>Signed short to unsigned int helper. <p>
	 *
 	 * <p><b>function:</b> Convert a signed short to unsigned int (lower 16 bits). <br>
	 * 将有符号 short 转为无符号 int（低 16 位）。 </p>
	 * 
	 * <p><b>p1:</b> short类型 s</p>
	 */
	public static int toUnsigned(short s) 
	{
		// Adds 2^16 to negative values: -1 becomes 65535 and -32768 becomes 32768.
		int unsignedValue = s;

		if (s < 0) 
		{
			unsignedValue += 65536;
		}
		return unsignedValue;
	}

	/**
	 * <p>Read signed 16-bit big-endian (MSB first) from InputStream. <p>
	 *
 	 * <p><b>function:</b> Read 2 bytes from InputStream as signed big-endian short. <br>
	 * 读取两字节并以大端序返回有符号 short。 </p>
	 * 
	 * <p><b>p1:</b> stream</p>
	 *
 	 * <p><b>Return value:</b> </p>
	 */
	public static final short readBigEndianShort(InputStream is) throws Exception 
	{
		// Relies on Java's left-to-right evaluation, so the first byte read is the high byte.
		// Bytes 0x01, 0x02 give 258.
		return (short) (is.read() << 8 | is.read());
	}

	/**
	 * <p>Create horizontally mirrored copy of image. <p>
	 *
 	 * <p><b>function:</b> Create a horizontally mirrored copy of the image. <br>
	 * 创建图像的水平镜像副本。 </p>
	 * 
	 * <p><b>p1:</b> Image原图像</p>
	 *
 	 * <p><b>Return value:</b> Image镜像图像</p>
	 */
	public static Image mirrorImage(Image image) 
	{
		return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR);
	}

	/**
	 * <p>Create vertically flipped copy of image (mirror rotated by 180 degrees). <p>
	 *
 	 * <p><b>function:</b> Create a vertically flipped copy of the image. <br>
	 * 创建图像的垂直翻转副本。 </p>
	 * 
	 * <p><b>p1:</b> Image原图像</p>
	 * 
	 * <p><b>Return value:</b> Image翻转图像</p>
	 */
	public static Image flipImageVertical(Image image) 
	{
		// TRANS_MIRROR_ROT180 is a top-to-bottom flip.
		return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(),
				Sprite.TRANS_MIRROR_ROT180);
	}

	/**
	 * <p>Create 180-degree rotated copy of image. <p>
	 *
 	 * <p><b>function:</b> Create a 180-degree rotated copy of the image. <br>
	 * 创建图像的 180 度旋转副本。 </p>
	 * 
	 * <p><b>p1:</b> Image原图像</p>
	 * 
	 * <p><b>Return value:</b> Image旋转180度后图像</p>
	 */
	public static Image rotateImage180(Image image) 
	{
		return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT180);
	}

	/**
	 * <p>Retrieve a map tile image from the bank. Handles bank-switching by dividing index. <p>
	 *
 	 * <p><b>function:</b> Retrieve a map tile image from the bank array. <br>
	 * 从图片bank数组中获取地图瓦片图像。 </p>
	 * 
	 * <p><b>p1:</b> index图片索引</p>
	 *
 	 * <p><b>Return value:</b> Image图片</p>
	 */
	public static Image getMapImage(int index) 
	{
		// Each bank holds 200 slots; index 215 gives bank 1, slot 15.
		int bank = index / IMAGE_BANK_SIZE;
		int slot = index % IMAGE_BANK_SIZE;

		return mapImageBanks[bank][slot];
	}

	/**
	 * <p>Load numbered map tile images into bank 1, picking /map0/ to /map3/ by stage index. <p>
	 *
 	 * <p><b>function:</b> Load map tile images from PNG based on stage index. <br>
	 * 根据关卡索引读取png文件到bank 1。 </p>
	 * 
	 * <p><b>p1:</b> imageIds图片编号</p>
	 * <p><b>p2:</b> loadIndex关卡索引</p>
	 *
 	 * <p><b>Return value:</b> 总是null</p>
	 */
	public static Image[] loadMapImages(int[] imageIds, int loadIndex) 
	{
		// Bank 1 is replaced as a whole. Stage groups 0-3, 4-8, 9-13 and 14-18 read from /map0/ to
		// /map3/. Any other loadIndex, or a failed load, leaves that slot null.
		mapImageBanks[1] = new Image[imageIds.length];
		for (int i = 0; i < imageIds.length; i++) 
		{
			int id = imageIds[i];
			try 
			{
				if (loadIndex >= 0 && loadIndex <= 3)
				{
					mapImageBanks[1][i] = Image.createImage("/map0/" + id + ".png");

				} else if (loadIndex >= 4 && loadIndex <= 8)
				{
					mapImageBanks[1][i] = Image.createImage("/map1/" + id + ".png");

				}else if (loadIndex >= 9 && loadIndex <= 13)
				{
					mapImageBanks[1][i] = Image.createImage("/map2/" + id + ".png");

				}
				else if (loadIndex >= 14 && loadIndex <= 18)
				{
					mapImageBanks[1][i] = Image.createImage("/map3/" + id + ".png");

				}
			} catch (IOException e) 
			{
				System.out.println("map Image error:" + id);
			}
		}
		return null;
	}

	/**
	 * <p>Load map images from named PNG files into the bank at given index. <p>
	 *
 	 * <p><b>function:</b> Load a list of named PNG images into a numbered bank. <br>
	 * 将命名PNG文件列表加载到指定的bank中。 </p>
	 * 
	 * <p><b>p1:</b> imageNames文件名</p>
	 * <p><b>p2:</b> bankIndex bank索引</p>
	 *
 	 * <p><b>Return value:</b> 总是null</p>
	 */
	public static Image[] loadNamedMapImages(String[] imageNames, int bankIndex) 
	{
		// bankIndex must be 0 or 1. Load failures are swallowed and leave null slots.
		mapImageBanks[bankIndex] = null;
		mapImageBanks[bankIndex] = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) 
		{
			String name = imageNames[i];
			try 
			{
				mapImageBanks[bankIndex][i] = Image.createImage("/map/" + name + ".png");

			} catch (Exception ex) 
			{}
		}
		return null;
	}

	/**
	 * <p>Like loadEncodedPack but always reads from /map.pak (ignores filename parameter). <p>
	 *
 	 * <p><b>function:</b> Like loadEncodedPack but reads from /map.pak. <br>
	 * 与 loadEncodedPack 类似，但从 /map.pak 读取。 </p>
	 */
	public static final byte[][] loadMapPack(String filename) 
	{
		byte[][] items = null;
		DataInputStream dis = null;
		try 
		{
			dis = new DataInputStream("".getClass().getResourceAsStream("/map.pak"));
			short totalItems = dis.readShort();
			items = new byte[totalItems][];
			int key = totalItems << 1;
			key++;
			for (int i = 0; i < totalItems; i++) 
			{
				int length = toUnsigned(dis.readShort());
				items[i] = new byte[length];
				dis.readFully(items[i]);
				for (int j = length - 1; j >= 0; j--) 
				{
					items[i][j] -= key;
				}
			}
			dis.close();
			return items;
		} catch (IOException e) 
		{
			e.printStackTrace();
			try 
			{
				dis.close();
			} catch (Exception e2) 
			{}
		}
		return items;
	}

	/**
	 * <p>Create blank image with specified dimensions. <p>
	 *
 	 * <p><b>function:</b> Create a blank image with given width and height. <br>
	 * 创建指定宽高的空白图像。 </p>
	 * 
	 * <p><b>p1:</b> w图片宽度</p>
	 * <p><b>p2:</b> h图片高度</p>
	 *
 	 * <p><b>Return value:</b> Image图片</p>
	 */
	public static Image newImage(int w, int h) 
	{
		return Image.createImage(w, h);
	}

	/**
	 * <p>Load image from /images/ directory as PNG. <p>
	 *
 	 * <p><b>function:</b> Load a PNG image from /images/ directory by name. <br>
	 * 以 PNG 格式从/images/目录加载图片。 </p>
	 * 
	 * <p><b>p1:</b> imgName图片名称</p>
	 *
 	 * <p><b>Return value:</b> Image图片</p>
	 */
	public static Image loadImage(String imgName) 
	{
		Image img = null;
		try 
		{
			// Returns null after logging if the resource is missing or cannot be decoded.
			img = Image.createImage("/images/" + imgName + ".png");
		} catch (Exception e) 
		{
			System.out.println("imgName=" + imgName);
			e.printStackTrace();
		}
		return img;
	}

	/**
	 * <p>Release image at index from cache. <p>
	 *
 	 * <p><b>function:</b> Release the image reference at a given cache slot. <br>
	 * 释放给定缓存槽的图片引用。 </p>
	 * 
	 * <p><b>p1:</b> index图片索引</p>
	 */
	public static void releaseImage(int index) 
	{
		imageCache[index] = null;
	}

	/**
	 * <p>Release all cached images from the imageCache array. <p>
	 *
 	 * <p><b>function:</b> Release all cached images. <br>
	 * 释放所有缓存图片。 </p>
	 */
	public static void releaseAllImages() 
	{
		for (int i = 0; i < imageCache.length; i++) 
		{
			releaseImage(i);
		}
		// Only bank 1 is dropped; bank 0 stays loaded. loadMapImages must run again before indices
		// 200 and up are drawn.
		mapImageBanks[1] = null;
		System.gc();
	}

	/**
	 * <p>Draw sub-region of image with transform support (for flipping/rotating tiles). <p>
	 *
 	 * <p><b>function:</b> Draw a sub-rectangle of an image at position with anchor and transform. <br>
	 * 以指定锚点和变换（翻转/旋转）绘制图片的子矩形。 </p>
	 * 
	 * <p><b>p1:</b> g画笔</p>
	 * <p><b>p2:</b> index图片索引</p>
	 * <p><b>p3:</b> x坐标</p>
	 * <p><b>p4:</b> y坐标</p>
	 * <p><b>p5:</b> fx开始x坐标</p>
	 * <p><b>p6:</b> fy开始y坐标</p>
	 * <p><b>p7:</b> w宽</p>
	 * <p><b>p8:</b> h高</p>
	 * <p><b>p9:</b> anchor锚点</p>
	 * <p><b>p10:</b> f旋转</p>
	 */
	public static void drawImageRegion(Graphics g, int index, int x, int y, int fx, int fy, int w, int h, int anchor,
			int f) 
	{
		Image img = null;
		try 
		{
			// Indices below 200 come from imageCache; 200 and up come from the map banks, where
			// 200..399 map to bank 1.
			if (index >= IMAGE_BANK_SIZE) 
			{
				img = getMapImage(index);
			} else
			img = getImage(index);

		} catch (Exception e) 
		{
			System.out.println("index:" + index);
		}
		// With no image (a failed load, a released bank or an index outside both) nothing is drawn.
		if (img == null) 
		{
			return;
		}
		// The f codes are not Sprite constants: f=2 maps to TRANS_MIRROR_ROT180, f=4 to
		// TRANS_ROT90 and f=5 to TRANS_MIRROR_ROT270. Values outside 0..7 draw untransformed.
		int trans = Sprite.TRANS_NONE;
		switch (f) 
		{
		case 0:
			trans = Sprite.TRANS_NONE;
			break;
		case 1:
			trans = Sprite.TRANS_MIRROR;
			break;
		case 2:
			trans = Sprite.TRANS_MIRROR_ROT180;
			break;
		case 3:
			trans = Sprite.TRANS_ROT180;
			break;
		case 4:
			trans = Sprite.TRANS_ROT90;
			break;
		case 5:
			trans = Sprite.TRANS_MIRROR_ROT270;
			break;
		case 6:
			trans = Sprite.TRANS_MIRROR_ROT90;
			break;
		case 7:
			trans = Sprite.TRANS_ROT270;
			break;
		}
		// Clamps the region to the image edge. With fx=30, w=20 and an image 40 wide, w becomes
		// 10.
		if (fx + w >= img.getWidth()) 
		{
			w = img.getWidth() - fx;
		}
		if (fy + h >= img.getHeight()) 
		{
			h = img.getHeight() - fy;
		}
		// drawRegion is skipped when the clamped region is empty or starts at a negative offset.
		if (w > 0 && h > 0 && fx >= 0 && fy >= 0) 
		{
			g.drawRegion(img, fx, fy, w, h, trans, x, y, anchor);
		}
	}

	/**
	 * <p>Check if an entity at (x,y) with size (w,h) is visible within the 320x240 screen considering the
	 * camera position. <p>
	 *
 	 * <p><b>function:</b> Check whether an object is visible on-screen after
	 * accounting for camera position. <br>
	 * 考虑相机位置后，检查对象是否在屏幕上可见。 </p>
	 * 
	 * <p><b>p1:</b> x坐标</p>
	 * <p><b>p2:</b> y坐标</p>
	 * <p><b>p3:</b> w宽</p>
	 * <p><b>p4:</b> h高</p>
	 * <p><b>p5:</b> anchor锚点</p>
	 *
 	 * <p><b>Return value:</b> boolean是否在视口内</p>
	 */
	public static final boolean isInViewport(int x, int y, int w, int h, int anchor) 
	{
		// The screen is 320x240. With anchor 20, y is the top edge; with 36, y is the bottom edge,
		// so the vertical window becomes 0 < y < 240 + h. Any other anchor counts as visible.
		switch (anchor) 
		{
		case 20:
			if (x - TileMapView.cameraX > -w && x - TileMapView.cameraX < 320 && y - TileMapView.cameraY > -h
					&& y - TileMapView.cameraY < 240) 
			{
				return true;
			}
			return false;

		case 36:
			if (x - TileMapView.cameraX > -w && x - TileMapView.cameraX < 320 && y - TileMapView.cameraY > 0
					&& y - TileMapView.cameraY < 240 + h) 
			{
				return true;
			}
			return false;
		}

		return true;
	}

	/**
	 * <p>Rectangle overlap test; y is the bottom edge of each rectangle. <p>
	 *
 	 * <p><b>function:</b> Inclusive bounds check for two rectangles. <br>
	 * 包含两个矩形的边界检查。 </p>
	 * 
	 * <p><b>p1:</b> x1 </p>
	 * <p><b>p2:</b> y1 </p>
	 * <p><b>p3:</b> w1 </p>
	 * <p><b>p4:</b> h1 </p>
	 * <p><b>p5:</b> x2 </p>
	 * <p><b>p6:</b> y2 </p>
	 * <p><b>p7:</b> w2 </p>
	 * <p><b>p8:</b> h2 </p>
	 *
 	 * <p><b>Return value:</b> boolean Return value重叠为true,反之false</p>
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) 
	{
		// y is each rectangle's bottom edge, and the edges are inclusive. Rectangles (0,10,10,10)
		// and (10,10,5,5) share the line x=10 and count as overlapping.
		int top1 = y1 - h1;
		int top2 = y2 - h2;
		if (x1 <= x2 + w2 && x2 <= x1 + w1 && top1 <= top2 + h2 && top2 <= top1 + h1) 
		{
			return true;
		}
		return false;
	}

	public static boolean isObjectOverlap(GameObject a, GameObject b)
    {
        if(rectsOverlap(a.x, a.y, a.width, a.height, b.x, b.y, b.width, b.height))
            return true;
        else
            return false;
    }

	/**
	 * <p>Stub hit test that always returns false. <p>
	 */
	boolean isHitBoundLocal(GameObject host, int i, int j, int k) {
		return false;
    }

	/**
	 * <p>Circle vs. AABB hit test. <p>
	 *
 	 * <p><b>function:</b> Circle-vs-rectangle collision test.
	 * Checks corner distances first, then x-axis distance when the center lies within the
	 * rectangle's height, then y-axis distance when it lies within its width. <br>
	 * 圆与矩形碰撞测试。先检查角距离，再检查 x 轴距离，最后检查 y 轴距离。 </p>
	 * 
	 * <p><b>p1:</b> cx 圆外接框左上角x</p>
	 * <p><b>p2:</b> cy 圆外接框左上角y</p>
	 * <p><b>p3:</b> radius 半径</p>
	 * <p><b>p4:</b> rx </p>
	 * <p><b>p5:</b> ry </p>
	 * <p><b>p6:</b> rw </p>
	 * <p><b>p7:</b> rh </p>
	 */
	static final boolean circleHitsRect(int cx, int cy, int radius, int rx, int ry, int rw, int rh) 
	{
		// Unlike rectsOverlap, ry here is the top edge (the bottom is ry + rh). The circle centre
		// is the bounding-box corner plus radius. For cx=cy=0 and r=10 the centre is (10,10), and
		// corner (18,5) is 89 <= 100 away in squared distance, so it hits.
		int distX = 0;
		int distY = 0;
		int centerX = cx + radius;
		int centerY = cy + radius;
		if ((rx - centerX) * (rx - centerX) + (ry - centerY) * (ry - centerY) <= radius
				* radius) 
		{
			return true;
		}
		if ((rx + rw - centerX) * (rx + rw - centerX) + (ry - centerY) * (ry - centerY) <= radius
				* radius) 
		{
			return true;
		}
		if ((rx - centerX) * (rx - centerX) + (ry + rh - centerY) * (ry + rh - centerY) <= radius
				* radius) 
		{
			return true;
		}
		if ((rx + rw - centerX) * (rx + rw - centerX) + (ry + rh - centerY)
				* (ry + rh - centerY) <= radius * radius) 
		{
			return true;
		}
		// Centre lies within the rectangle's vertical span: it hits if inside, otherwise only the
		// horizontal gap matters.
		if (centerY >= ry && centerY <= ry + rh) 
		{
			if (centerX < rx) 
			{
				distX = rx - centerX;
			} else 
			{
				if (centerX <= rx + rw) 
				{
					return true;
				}
				distX = centerX - rx - rw;
			}
			if (distX <= radius) 
			{
				return true;
			}
		}
		// Same test on the other axis, for a centre within the horizontal span.
		if (centerX >= rx && centerX <= rx + rw) 
		{
			if (centerY < ry) 
			{
				distY = ry - centerY;
			} else 
			{
				if (centerY <= ry + rh) 
				{
					return true;
				}
				distY = centerY - ry - rh;
			}
			if (distY <= radius) 
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * <p>Draw a string at (x,y). <p>
	 *
 	 * <p><b>function:</b> Draw a string at position with anchor and color. <br>
	 * 在指定位置使用锚点和颜色绘制字符串。 </p>
	 * 
	 * <p><b>p1:</b> g画笔</p>
	 * <p><b>p2:</b> text文本</p>
	 * <p><b>p3:</b> x坐标</p>
	 * <p><b>p4:</b> y坐标</p>
	 * <p><b>p5:</b> anchor锚点</p>
	 * <p><b>p6:</b> color颜色</p>
	 */
	public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) 
	{
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * <p>Empty; draws nothing. <p>
	 * 
	 * <p><b>p1:</b> g画笔</p>
	 * <p><b>p2:</b> x坐标</p>
	 * <p><b>p3:</b> y坐标</p>
	 * <p><b>p4:</b> w宽</p>
	 * <p><b>p5:</b> h高</p>
	 * <p><b>p6:</b> anchor锚点</p>
	 * <p><b>p7:</b> color颜色</p>
	 */
	static void drawPlaceholder(Graphics g, int x, int y, int w, int h, int anchor, int color) 
	{
		
	}

	/**
	 * <p>Render one pending drawing slot from the command array tables. <p>
	 *
 	 * <p><b>function:</b> Draw a sprite from the pending command arrays. Handles
	 * round rect, rect, arc, text, image region and clipped text. <br>
	 * 从挂起命令数组绘制精灵。 处理圆角矩形、矩形、圆弧、文本、图片区域和裁剪文本。 </p>
	 * 
	 * <p><b>p1:</b> g画笔</p>
	 * <p><b>p2:</b> slot索引</p>
	 */
	public static void drawSpriteSlot(Graphics g, int spr) 
	{
		// Stored positions are world coordinates; subtracting the camera gives screen coordinates.
		int drawX = spriteX[spr] - TileMapView.cameraX;
		int drawY = spriteY[spr] - TileMapView.cameraY;
		switch (spriteType[spr]) 
		{
		case DRAW_ROUND_RECT:
			int y = drawY;
			// For any anchor but ANCHOR_TOP_LEFT y is the bottom edge, because these Graphics
			// calls take no anchor and always draw from the top-left.
			if (spriteAnchor[spr] != ANCHOR_TOP_LEFT) 
			{
				y = drawY - spriteH[spr];
			}
			g.setColor(spriteColor[spr]);
			if (spriteFilled[spr])
				g.fillRoundRect(drawX, y, spriteW[spr], spriteH[spr], spriteArcStart[spr], spriteArcSweep[spr]);
			else
				g.drawRoundRect(drawX, y, spriteW[spr], spriteH[spr], spriteArcStart[spr], spriteArcSweep[spr]);
			break;
		case DRAW_RECT:
			int y1 = drawY;
			if (spriteAnchor[spr] != ANCHOR_TOP_LEFT) 
			{
				y1 = drawY - spriteH[spr];
			}
			g.setColor(spriteColor[spr]);
			if (spriteFilled[spr])
				g.fillRect(drawX, y1, spriteW[spr], spriteH[spr]);
			else
				g.drawRect(drawX, y1, spriteW[spr], spriteH[spr]);
			break;
		case DRAW_ARC:
			int y2 = drawY;
			if (spriteAnchor[spr] != ANCHOR_TOP_LEFT) 
			{
				y2 = drawY - spriteH[spr];
			}
			g.setColor(spriteColor[spr]);
			if (spriteFilled[spr])
				g.fillArc(drawX, y2, spriteW[spr], spriteH[spr], spriteArcStart[spr], spriteArcSweep[spr]);
			else
				g.drawArc(drawX, y2, spriteW[spr], spriteH[spr], spriteArcStart[spr], spriteArcSweep[spr]);
			break;
		case DRAW_TEXT:
			drawText(g, spriteText[spr], drawX, drawY, spriteAnchor[spr], spriteColor[spr]);
			// Text is cleared once drawn, so the slot must be queued again before it can be drawn
			// a second time.
			spriteText[spr] = null;
			break;
		case DRAW_IMAGE:
			drawImageRegion(g, spriteImageId[spr], drawX, drawY, spriteClipX[spr], spriteClipY[spr], spriteClipW[spr],
					spriteClipH[spr], spriteAnchor[spr], spriteFlip[spr]);
			break;
		case DRAW_CLIP_TEXT:
			// The clip rectangle is stored in world coordinates. Afterwards the clip is reset to
			// the full 320x240 screen rather than to any earlier clip.
			g.setClip(spriteClipX[spr] - TileMapView.cameraX, spriteClipY[spr] - TileMapView.cameraY, spriteClipW[spr], spriteClipH[spr]);
			g.setColor(spriteColor[spr]);
			g.drawString(spriteText[spr], drawX, drawY, spriteAnchor[spr]);
			spriteText[spr] = null;
			g.setClip(0, 0, 320, 240);
			break;
		}
	}

	/**
	 * <p>Check if a specific bit is set in a short value. <p>
	 *
 	 * <p><b>function:</b> Test whether a specific bit is set on a short. <br>
	 * 测试 short 类型上是否设置了某一位。 </p>
	 * 
	 * <p><b>p1:</b> value</p>
	 * <p><b>p2:</b> bit 位序号</p>
	 *
 	 * <p><b>Return value:</b></p>
	 */
	public static boolean testBit(short value, byte bit) 
	{
		// Arithmetic shift: value 5, bit 2 gives true. Bit 15 reads as set for any negative value.
		return ((value >> bit) & 1) == 1;
	}

	/**
	 * <p>Read a specific map entry: check the 'B' tag, read the big-endian index table, then skip to
	 * the entry's data and read it. <p>
	 *
 	 * <p><b>function:</b> 检查文件标记，读取索引表，然后跳到指定条目的数据并读取。 </p>
	 * 
	 * <p><b>p1:</b> 文件名</p>
	 * <p><b>p2:</b> 索引</p>
	 *
 	 * <p><b>Return value:</b> 字节</p>
	 */
	public static byte[] loadMapEntry(String filename, int fileIndex) 
	{
		// The name is used as given. Without a leading "/" it resolves relative to the package of
		// String's class, not the resource root.
		InputStream s = "".getClass().getResourceAsStream(filename);
		int offset = 0;
		int length = 0;
		byte[] mapData = null;
		try 
		{
			// Layout: 'B' tag, entry count, then count pairs of big-endian (start, end) shorts.
			// Each pair is kept as start and length. Offsets count from the end of this table,
			// because skip runs after the table has been read.
			char tag = (char) readBigEndianShort(s);
			if (tag != 'B')
			{
				System.out.println("map file format error");
				s.close();
				return null;
			}
			short count = readBigEndianShort(s);

			short[] offsets = new short[count * 2];
			for (int i = 0; i < count; i++) 
			{
				offsets[i * 2] = readBigEndianShort(s);
				offsets[i * 2 + 1] = (short) (readBigEndianShort(s) - offsets[i * 2]);
			}
			// start 100, end 160 gives length 60, read after skipping 100 bytes past the table.
			offset = toUnsigned(offsets[fileIndex * 2]);
			length = toUnsigned(offsets[fileIndex * 2 + 1]);
			mapData = new byte[length];
			s.skip(offset);
			new DataInputStream(s).readFully(mapData, 0, length);
			s.close();
		} catch (Exception e) 
		{
			// Any failure, including a fileIndex beyond count, returns null.
			try 
			{
				s.close();
			} catch (Exception e2) 
			{}
			return null;
		}
		return mapData;
	}

	/**
	 * <p>Read one entry of /i.pak by index. <p>
	 *
 	 * <p><b>function:</b> Load the /i.pak header offsets and read the data
	 * of the given entry. <br>
	 * 读取 /i.pak 的偏移表，并加载给定索引的数据。 </p>
	 * 
	 * 
	 * <p><b>p1:</b> 条目索引</p>
	 *
 	 * <p><b>Return value:</b> 数据</p>
	 */
	public static byte[] loadSpriteData(int id) 
	{
		InputStream is = "".getClass().getResourceAsStream("/i.pak");
		byte[] data = null;
		DataInputStream in = new DataInputStream(is);
		try 
		{
			// The first short is read and discarded. The second short is the entry count, followed
			// by count (start, end) int pairs; the size is end - start, measured from the end of
			// the table.
			in.readShort();
			int totalSlots = in.readShort() * 2;
			int[] offsets = new int[totalSlots];
			for (int i = 0; i < offsets.length; i++) 
			{
				offsets[i] = in.readInt();
			}
			int offset = offsets[id * 2];
			int size = offsets[id * 2 + 1] - offset;
			data = new byte[size];
			in.skip(offset);
			in.readFully(data, 0, size);
			is.close();
			in.close();
		} catch (Exception e) 
		{
			System.out.println("e:");

			e.printStackTrace();
			try 
			{
				in.close();
			} catch (Exception e2) 
			{}
		}
		// Stays null if anything before the array allocation fails.
		return data;
	}
}
