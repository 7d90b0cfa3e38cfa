/**
 * GameObject holds the mutable state of one game entity as public fields that other code reads and
 * writes directly: position, size, hit-box offsets, facing, combat stats, owner and type.
 * GameUtil's collision helpers read x, y, width, height, flipped and the two offsets, treating y
 * as the bottom edge of the box.
 */
public abstract class GameObject 
{
	public static final byte DIR_CENTER = 0;
    public static final byte DIR_UP = 1;
    public static final byte DIR_RIGHT = 2;
    public static final byte DIR_DOWN = 3;
    public static final byte DIR_LEFT = 4;
    public static final byte DIR_UP_RIGHT = 5;
    public static final byte DIR_DOWN_RIGHT = 6;
    public static final byte DIR_DOWN_LEFT = 7;
    public static final byte DIR_UP_LEFT = 8;

    /**
     * Indexed by the DIR_ codes, so entry i labels direction i. As an instance field, each object
     * allocates its own array.
     */
    String[] DIRECTION_NAMES = 
    {
        "0", "\u4E0A", "\u53F3", "\u4E0B", "\u5DE6", "\u53F3\u4E0A", "\u53F3\u4E0B", "\u5DE6\u4E0B", "\u5DE6\u4E0A"
    };


    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_7 = 7;
    public static final byte TYPE_8 = 8;
    public static final byte TYPE_9 = 9;
    public static final byte TYPE_10 = 10;
    public static final byte TYPE_11 = 11;
    public static final byte TYPE_12 = 12;
    public static final byte TYPE_13 = 13;
    public static final byte TYPE_14 = 14;
    public static final byte TYPE_15 = 15;
    public static final byte TYPE_17 = 17;
    public static final byte TYPE_18 = 18;
    public static final byte TYPE_19 = 19;

    public static final byte TYPE_20 = 20;
    public static final byte TYPE_21 = 21;
    public static final byte TYPE_22 = 22;
    public static final byte TYPE_23 = 23;
    public static final byte TYPE_24 = 24;
    public static final byte TYPE_25 = 25;
    public static final byte TYPE_28 = 28;
    public static final byte TYPE_29 = 29;
    public static final byte TYPE_30 = 30;


    public static final byte TYPE_31 = 31;
    public static final byte TYPE_32 = 32;


    public static final byte TYPE_35 = 35;
    public static final byte TYPE_36 = 36;

    public static final byte TYPE_37 = 37;

    public static final byte TYPE_38 = 38;
    public static final byte TYPE_39 = 39;
    public static final byte TYPE_40 = 40;
    public static final byte TYPE_45 = 45;

    public static final byte TYPE_42 = 42;

    public static final byte TYPE_51 = 51;

    public static final byte TYPE_52 = 52;

    public static final byte TYPE_53 = 53;
    public static final byte TYPE_54= 54;




    public static final byte TYPE_55 = 55;
    public static final byte TYPE_56 = 56;
    public static final byte TYPE_57 = 57;




    public short state;

    /**
     * In the collision helpers, x is the left edge and y is the bottom edge; rectsOverlap takes
     * the top as y minus height.
     */
    public int x;
    public int y;
    public int width;
	public int height;

	public int pivotX;
	public int pivotY;
    public int lastX;

    /**
     * isHitFlipped widens the hit box by both offsets and shifts its left edge by one of them. For
     * example, x=100, width=20, leftOffset=5, rightOffset=8 and flipped gives a box from 95 that
     * is 33 wide.
     */
    public int rightOffset;
    public int leftOffset;

    public int hitPoints;
    public int energy;


    public int ammo;
    public int level;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public int maxLevel;

	public int hp;
	public int delay;

	public int mp;
	public int frameIndex;
	public int power;
	public int attack;
	public int defense;

	public int rangeValue;
	public int priority;

	public int kind;

	public int team;
    public int damage;
	public int exp;


    public int angle;
    /**
     * Chooses whether isHitFlipped shifts the box left by leftOffset (true) or by rightOffset
     * (false).
     */
    public boolean flipped;

    public int speed;

    public short ownerId;

    public int lifetime;
	public short stepX;    
	public short type;

	/**
	 * Holds one of the DIR_ codes 0 to 8.
	 */
	public byte direction;

    /**
     * Only level and maxLevel get explicit starting values; every other numeric field starts at
     * zero and flipped starts false.
     */
    public GameObject() 
	{
		this.level = 1;
		this.maxLevel = 3;
	}
}
