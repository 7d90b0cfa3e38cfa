import java.util.Vector;

public final class Creature extends Entity {
	public static final byte TYPE_0 = (byte) 0;
	public static final byte TYPE_20 = (byte) 20;
	public static final byte TYPE_21 = (byte) 21;
	public static final byte TYPE_22 = (byte) 22;
	public static final byte TYPE_23 = (byte) 23;
	public static final byte TYPE_24 = (byte) 24;
	public static final byte TYPE_50 = (byte) 50;
	public static final byte TYPE_51 = (byte) 51;
	public static final byte TYPE_52 = (byte) 52;
	public static final byte TYPE_53 = (byte) 53;
	public static final byte TYPE_54 = (byte) 54;
	public static final byte TYPE_55 = (byte) 55;
	public static final byte TYPE_56 = (byte) 56;
	public static final byte TYPE_57 = (byte) 57;
	public static final byte TYPE_58 = (byte) 58;
	public static final byte TYPE_59 = (byte) 59;
	public static final byte TYPE_60 = (byte) 60;
	public static final byte TYPE_61 = (byte) 61;
	public static final byte TYPE_62 = (byte) 62;
	/**
	 * Pixels per move() call on each axis. setStepByType overrides this for types 50 to 62.
	 */
	public byte stepX = 4;
	public byte stepY = 4;
	public static GameEngine game;
	public static boolean enabled = true;
	public byte direction;
	public short nextState;
	public byte spriteIndex;
	public byte cooldown;
	boolean disabled = false;
	short frameIndex;
	/**
	 * Shared by all creatures and overwritten by the byte constructor.
	 */
	static int startCol = 0;
	static int startRow = 0;
	boolean active = true;
	boolean attacking = false;
	boolean sawPlayer;
	boolean blocked = false;
	int targetX;
	int targetY;
	byte[] collisionA = null;
	byte[] collisionB = null;
	byte[] frameTable = null;
	int bodyX;
	int bodyY;
	int[] hitBox = null;
	int[] attackBox = null;
	int moveX;
	int moveY;
	int pathX;
	int pathY;
	int lastX;
	int lastY;
	int energy;
	int energyRate = 4;
	int deathOffset = -2;
	int stunTimer = 0;
	int stunDuration = 20;
	int attackOffset;
	int sizeIndex;
	public static final byte SIZE_SMALL = (byte) 0;
	public static final byte SIZE_MEDIUM = (byte) 1;
	public static final byte SIZE_LARGE = (byte) 2;
	/**
	 * Rows are {x, y, width, height} source rectangles in image 40, indexed by SIZE_SMALL,
	 * SIZE_MEDIUM and SIZE_LARGE.
	 */
	static int[][] sizeTable = {{2, 2, 40, 78}, {2, 83, 62, 122}, {69, 4, 155, 311}};
	int hitX;
	int hitY;
	int hitWidth;
	int pad = 0;
	byte animFrame;
	final byte turnAnim = (byte) 4;
	final byte turnSteps = (byte) 9;
	final byte turnDelay = (byte) 20;
	boolean lethal = false;
	int prevAction;
	boolean flag8;
	int lastAction = -1;
	int hitFlash;
	boolean flag2;
	int maxHpScale;
	int deathStep;
	/**
	 * Holds int[11] entries made by addHitEffect, which lists the slot layout.
	 */
	Vector effectQueue = new Vector();
	public static final byte PHASE_0 = (byte) 0;
	public static final byte PHASE_1 = (byte) 1;
	public static final byte PHASE_2 = (byte) 2;
	public static final byte PHASE_3 = (byte) 3;
	static final int MAX_TURN_STEPS = 12;
	static final int MAX_SPEED_STEP = 10;
	int extra;

	public Creature(GameEngine engine) {
		this.maxHpScale = 20;
		game = engine;
	}

	/**
	 * The static game must already be set through the GameEngine constructor, since game.level is
	 * read below. gameMode picks the start cell and first direction. An unlisted mode keeps
	 * startCol and startRow from the previous construction, because they are static.
	 */
	public Creature(byte kindByte) {
		this.maxHpScale = 20;
		this.type = (short) kindByte;
		switch (GameEngine.gameMode) {
			case 0:
				setAction((byte) 3);
				startCol = 1;
				startRow = 0;
				break;
			case 1:
				setAction((byte) 2);
				startCol = 0;
				startRow = 9;
				break;
			case 2:
				setAction((byte) 4);
				startCol = 4;
				startRow = 10;
				break;
			case 3:
				setAction((byte) 3);
				startCol = 3;
				startRow = 0;
				break;
			case 4:
				setAction((byte) 4);
				startCol = 5;
				startRow = 10;
				break;
			case 5:
				setAction((byte) 2);
				startCol = 0;
				startRow = 11;
				break;
			case 6:
				setAction((byte) 1);
				startCol = 1;
				startRow = 12;
				break;
			case 7:
				setAction((byte) 2);
				startCol = 0;
				startRow = 3;
				break;
			case 8:
				setAction((byte) 2);
				startCol = 0;
				startRow = 4;
				break;
			case 9:
				setAction((byte) 3);
				startCol = 5;
				startRow = 0;
				break;
			case 10:
				setAction((byte) 2);
				startCol = 0;
				startRow = 10;
				break;
			case 11:
				setAction((byte) 2);
				startCol = 0;
				startRow = 3;
				break;
			case 12:
				setAction((byte) 4);
				startCol = 6;
				startRow = 9;
				break;
			case 13:
				setAction((byte) 3);
				startCol = 2;
				startRow = 0;
				break;
			case 14:
				setAction((byte) 3);
				startCol = 3;
				startRow = 0;
				break;
			case 15:
				setAction((byte) 2);
				startCol = 0;
				startRow = 9;
				break;
			case 16:
				setAction((byte) 4);
				startCol = 14;
				startRow = 2;
				break;
			case 17:
				setAction((byte) 2);
				startCol = 0;
				startRow = 10;
				break;
			case 18:
				setAction((byte) 3);
				startCol = 2;
				startRow = 0;
				break;
			default:
				break;
		}
		// Places the creature on the cell center: column 4 with 16-pixel tiles gives 72.
		this.posX = (startCol * TileMap.tileWidth) + (TileMap.tileWidth / 2);
		this.posY = (startRow * TileMap.tileHeight) + (TileMap.tileHeight / 2);
		// Types below 50 start idle in state 9; the rest start moving in state 21.
		if (kindByte < TYPE_50) {
			setNextState((short) 9);
		} else {
			setNextState((short) 21);
		}
		setHpByType(kindByte, game.level);
		setStepByType(kindByte, game.level);
	}

	/**
	 * posY sits 5 pixels above the bottom of the cell. Types 20 to 24 pick a size row, and other
	 * types use row 0.
	 */
	public Creature(int startCol, int startRow, byte type) {
		this.maxHpScale = 20;
		this.type = (short) type;
		this.posX = (startCol * TileMap.tileWidth) + (TileMap.tileWidth / 2);
		this.posY = ((startRow * TileMap.tileHeight) + TileMap.tileHeight) - 5;
		setNextState((short) 9);
		setAction((byte) 1);
		switch (type) {
			case 20:
				this.sizeIndex = 0;
				break;
			case 21:
				this.sizeIndex = 1;
				break;
			case 22:
				this.sizeIndex = 0;
				break;
			case 23:
				this.sizeIndex = 1;
				break;
			case 24:
				this.sizeIndex = 2;
				break;
			default:
				break;
		}
		// The left edge sits one width left of the cell center, because drawBarsAt draws the
		// graphic twice side by side. For size row 1 in column 2 with 16-pixel tiles, hitX = 40 -
		// 62 = -22 and hitY is the center minus 61.
		this.hitX = ((startCol * TileMap.tileWidth) + (TileMap.tileWidth / 2)) - sizeTable[this.sizeIndex][2];
		this.hitY = ((startRow * TileMap.tileHeight) + (TileMap.tileHeight / 2)) - (sizeTable[this.sizeIndex][3] / 2);
		this.hitWidth = sizeTable[this.sizeIndex][2];
		// Uses the kind field as it stands, since this constructor doesn't assign kind.
		setSpeedByType(type, this.kind);
	}

	public void reset(int i) {
		this.nextState = 21;
		this.state = 21;
		this.stateTimer = 0;
		this.cooldown = 0;
		this.lethal = false;
		this.type = 0;
		enabled = true;
		this.hpFull = 20;
		this.mpFull = 240;
		this.speed = 60;
		if (GameEngine.gameMode != 0) {
			if (GameEngine.gameMode == 23) {
				this.hp = this.hpFull;
				this.mp = this.mpFull;
			}
		} else {
			this.hp = this.hpFull;
			this.mp = this.mpFull;
		}
		this.homeY = this.posY;
		this.disabled = false;
		this.renderX = this.posX;
		this.renderY = this.posY;
		this.hp = this.hpFull;
		this.mp = this.mpFull;
		this.action = 0;
		this.posX = 2;
		this.posY = 3;
	}

	/**
	 * Acts only in states 15, 7, 29 and 17. When lethal, the creature is ended at once; otherwise
	 * it returns to idle with one effect on each side, offset according to facing.
	 */
	private void spawnSlashEffects() {
		this.attacking = false;
		if (this.state == 15 || this.state == 7 || this.state == 29 || this.state == 17) {
			if (this.lethal) {
				setNextState((short) 8);
				this.hp = 0;
			} else {
				setNextState((short) 9);
				int x = this.posX;
				int offset = this.flipped ? -24 : -28;
				GameEngine.addEffect(x + offset, this.posY + 10, (byte) 1, 0, 0, 0);
				x = this.posX;
				offset = this.flipped ? 8 : 3;
				GameEngine.addEffect(x + offset, this.posY + 10, (byte) 1, 1, 0, 0);
			}
		}
	}

	/**
	 * Moves along one axis toward the next cell center. On the step that crosses a center, the
	 * position is snapped onto it and the tile value of that cell becomes the new action, so the
	 * map steers the creature. Nothing moves while stunned.
	 */
	public void move(int dx, int dy) {
		if (this.stunTimer > 0) {
			return;
		}
		byte tile = 0;
		int index = GameEngine.tileMap.indexAt(this.posX, this.posY);
		// An index outside the tile array leaves tile at 0, which then becomes the action at the
		// next center.
		try {
			tile = GameEngine.tileMap.tiles[index];
		} catch (Exception e) {
		}
		int cellIndex = GameEngine.tileMap.indexAt(this.posX, this.posY);
		int row = cellIndex / TileMap.mapSize[0];
		int col = cellIndex % TileMap.mapSize[0];
		switch (this.action) {
			case 1:
				// Fires only on the crossing step, because the current position must still lie on
				// the far side of the center. With a center of 40, posY 43 and dy -4 snaps to 40;
				// starting from 40, the creature keeps going.
				if (this.posY + dy <= (row * TileMap.tileWidth) + (TileMap.tileWidth / 2)
						&& this.posY > (row * TileMap.tileWidth) + (TileMap.tileWidth / 2)) {
					this.posY = (row * TileMap.tileWidth) + (TileMap.tileWidth / 2);
					setAction(tile);
					break;
				}
				this.posY += dy;
				break;
			case 2:
				if (this.posX + dx >= (col * TileMap.tileWidth) + (TileMap.tileWidth / 2)
						&& this.posX < (col * TileMap.tileWidth) + (TileMap.tileWidth / 2)) {
					this.posX = (col * TileMap.tileWidth) + (TileMap.tileWidth / 2);
					setAction(tile);
					break;
				}
				this.posX += dx;
				break;
			case 3:
				if (this.posY + dy >= (row * TileMap.tileWidth) + (TileMap.tileWidth / 2)
						&& this.posY < (row * TileMap.tileWidth) + (TileMap.tileWidth / 2)) {
					this.posY = (row * TileMap.tileWidth) + (TileMap.tileWidth / 2);
					byte[] tiles = GameEngine.tileMap.tiles;
					setAction(tiles[GameEngine.tileMap.indexAt(this.posX, this.posY)]);
					break;
				}
				this.posY += dy;
				break;
			case 4:
				if (this.posX + dx <= (col * TileMap.tileWidth) + (TileMap.tileWidth / 2)
						&& this.posX > (col * TileMap.tileWidth) + (TileMap.tileWidth / 2)) {
					this.posX = (col * TileMap.tileWidth) + (TileMap.tileWidth / 2);
					setAction(tile);
					break;
				}
				this.posX += dx;
				break;
			default:
				break;
		}
	}

	public void animateFrame() {
		this.collisionA = null;
		this.collisionB = null;
		this.frameTable = null;
		this.renderX = 0;
		this.renderY = 0;
		switch (this.state) {
			case 9:
				this.frameTable = new byte[]{(byte) 0, (byte) 0, (byte) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 2, (byte) 2};
				// The table has 8 entries and stateTimer wraps at 8, so this state must be entered
				// with the timer below 8.
				this.frameIndex = (short) this.frameTable[this.stateTimer];
				if (++this.stateTimer == this.frameTable.length) {
					this.stateTimer = 0;
				}
				break;
			case 21:
				this.frameTable = new byte[]{(byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8, (byte) 9, (byte) 10, (byte) 11};
				this.frameIndex = (short) this.frameTable[this.stateTimer];
				this.collisionB = new byte[]{(byte) 0, (byte) -2, (byte) 0, (byte) 0, (byte) 0, (byte) -2, (byte) 0, (byte) 0};
				// Walks toward targetX/targetY at 6 pixels per axis per frame and drops back to
				// idle on arrival.
				if (moveToward(this, this.targetX, this.targetY, 6, 6)) {
					this.stateTimer = 0;
					this.state = 9;
				}
				if (++this.stateTimer >= this.frameTable.length) {
					this.stateTimer = 0;
				}
				break;
			default:
				break;
		}
		this.renderX += this.posX;
		this.renderY += this.posY;
	}

	/**
	 * Moves each axis by at most its own step and snaps the remainder, so a diagonal path finishes
	 * one axis first. Returns true on arrival, or when the creature's stateTimer reaches 30; each
	 * call that hasn't arrived advances that timer.
	 */
	public static boolean moveToward(Creature creature, int x, int y, int maxStepX, int maxStepY) {
		if (Math.abs(creature.posX - x) > maxStepX) {
			if (creature.posX < x) {
				creature.posX += maxStepX;
			} else {
				creature.posX -= maxStepX;
			}
		} else {
			creature.posX = x;
		}
		if (Math.abs(creature.posY - y) > maxStepY) {
			if (creature.posY < y) {
				creature.posY += maxStepY;
			} else {
				creature.posY -= maxStepY;
			}
		} else {
			creature.posY = y;
		}
		if (creature.posX == x && creature.posY == y) {
			return true;
		}
		if (++creature.stateTimer >= 30) {
			return true;
		}
		return false;
	}

	public void tick() {
		this.collisionA = null;
		this.collisionB = null;
		this.frameTable = null;
		this.renderX = 0;
		this.renderY = 0;
		// A state queued through nextState takes effect here and restarts its animation from frame
		// 0.
		if (this.nextState != this.state) {
			this.stateTimer = 0;
			this.state = this.nextState;
		}
		if (this.cooldown > 0) {
			this.cooldown--;
		}
		switch (this.type) {
			case TYPE_0:
				switch (this.action) {
					case 1:
						// Type 0 moves one unit every second tick, in the direction given by
						// action.
						if (this.stateTimer % 2 == 0) {
							this.posY--;
						}
						break;
					case 2:
						if (this.stateTimer % 2 == 0) {
							this.posX++;
						}
						break;
					case 3:
						if (this.stateTimer % 2 == 0) {
							this.posY++;
						}
						break;
					case 4:
						if (this.stateTimer % 2 == 0) {
							this.posX--;
						}
						break;
					default:
						break;
				}
				this.stateTimer++;
				// Clamping to mapSize keeps type 0 inside the map in cell units; drawing
				// multiplies posX and posY by the tile size.
				this.posX = (short) Math.max(0, this.posX);
				this.posX = (short) Math.min(this.posX, TileMap.mapSize[0] - 1);
				this.posY = (short) Math.max(0, this.posY);
				this.posY = (short) Math.min(this.posY, TileMap.mapSize[1] - 1);
				break;
			case TYPE_20:
				applyFrames(Sprites.anim20);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_21:
				// Only kinds 1 to 5 have animations. Any other kind skips applyFrames and leaves
				// renderX and renderY at 0.
				switch (this.kind) {
					case 1:
						applyFrames(Sprites.anim21Kind1);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					case 2:
						applyFrames(Sprites.anim21Kind2);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					case 3:
						applyFrames(Sprites.anim21Kind3);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					case 4:
						applyFrames(Sprites.anim21Kind4);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					case 5:
						applyFrames(Sprites.anim21Kind5);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					default:
						break;
				}
				break;
			case TYPE_22:
				switch (this.kind) {
					case 1:
						applyFrames(Sprites.anim22Kind1);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					case 2:
						applyFrames(Sprites.anim22Kind2);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					case 3:
						applyFrames(Sprites.anim22Kind3);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					case 4:
						applyFrames(Sprites.anim22Kind4);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					case 5:
						applyFrames(Sprites.anim22Kind5);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					default:
						break;
				}
				break;
			case TYPE_23:
				switch (this.kind) {
					case 1:
						applyFrames(Sprites.anim23Kind1);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					case 2:
						applyFrames(Sprites.anim23Kind2);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					case 3:
						applyFrames(Sprites.anim23Kind3);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					case 4:
						applyFrames(Sprites.anim23Kind4);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					case 5:
						applyFrames(Sprites.anim23Kind5);
						this.renderY += this.posY + this.renderYOffset;
						this.renderX = this.posX;
						break;
					default:
						break;
				}
				break;
			case TYPE_24:
				applyFrames(Sprites.anim24);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_50:
				applyFrames(Sprites.anim50);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_51:
				applyFrames(Sprites.anim51);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_52:
				applyFrames(Sprites.anim52);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_53:
				applyFrames(Sprites.anim53);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_54:
				applyFrames(Sprites.anim54);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_55:
				applyFrames(Sprites.anim55);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_56:
				applyFrames(Sprites.anim56);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_57:
				applyFrames(Sprites.anim57);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_58:
				applyFrames(Sprites.anim58);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_59:
				applyFrames(Sprites.anim59);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_60:
				applyFrames(Sprites.anim60);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_61:
				applyFrames(Sprites.anim61);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			case TYPE_62:
				applyFrames(Sprites.anim62);
				this.renderY += this.posY + this.renderYOffset;
				this.renderX = this.posX;
				break;
			default:
				break;
		}
		// Effects are steered after this creature has moved, so they home on this tick's position.
		findTurn(this.effectQueue);
	}

	public void loadFrames() {
		switch (this.type) {
			case TYPE_50:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.bodyWidth = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.bodyHeight = 20;
				// Boxes are rebuilt from the current frame and facing on every call: the second
				// byte group gives hitBox and the first gives attackBox. Types outside 50 to 62
				// leave both null, so drawHitBoxes must not be called for them.
				this.hitBox = hitBoxFrom(Sprites.boxes50, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(Sprites.boxes50, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_51:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.bodyWidth = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.bodyHeight = 20;
				this.hitBox = hitBoxFrom(Sprites.boxes51, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(Sprites.boxes51, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_52:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.bodyWidth = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.bodyHeight = 20;
				this.hitBox = hitBoxFrom(Sprites.boxes52, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(Sprites.boxes52, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_53:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.bodyWidth = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.bodyHeight = 20;
				this.hitBox = hitBoxFrom(Sprites.boxes53, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(Sprites.boxes53, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_54:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.bodyWidth = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.bodyHeight = 20;
				this.hitBox = hitBoxFrom(Sprites.boxes54, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(Sprites.boxes54, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_55:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.bodyWidth = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.bodyHeight = 20;
				this.hitBox = hitBoxFrom(Sprites.boxes55, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(Sprites.boxes55, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_56:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.bodyWidth = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.bodyHeight = 20;
				this.hitBox = hitBoxFrom(Sprites.boxes56, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(Sprites.boxes56, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_57:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.bodyWidth = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.bodyHeight = 20;
				this.hitBox = hitBoxFrom(Sprites.boxes57, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(Sprites.boxes57, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_58:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.bodyWidth = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.bodyHeight = 20;
				this.hitBox = hitBoxFrom(Sprites.boxes58, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(Sprites.boxes58, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_59:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.bodyWidth = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.bodyHeight = 20;
				this.hitBox = hitBoxFrom(Sprites.boxes59, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(Sprites.boxes59, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_60:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.bodyWidth = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.bodyHeight = 20;
				this.hitBox = hitBoxFrom(Sprites.boxes60, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(Sprites.boxes60, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_61:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.bodyWidth = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.bodyHeight = 20;
				this.hitBox = hitBoxFrom(Sprites.boxes61, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(Sprites.boxes61, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_62:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.bodyWidth = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.bodyHeight = 20;
				this.hitBox = hitBoxFrom(Sprites.boxes62, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(Sprites.boxes62, this.frameIndex, false, !this.flipped);
				break;
			default:
				break;
		}
	}

	/**
	 * Rows are {state, action, next state, frame...}, so a row holds length - 3 frames. A row
	 * whose state equals its next state loops. Any other row hands over to its next state once its
	 * last frame has been shown.
	 */
	public void applyFrames(short[][] frames) {
		// When no row matches, frameIndex and stateTimer are left untouched.
		int row = findFrameIndex(this.state, this.action, frames);
		if (row == -1) {
			return;
		}
		this.frameIndex = frames[row][3 + this.stateTimer];
		switch (this.state) {
			case 10:
				if (this.stateTimer == 4) {
				}
				break;
			case 21:
				switch (this.action) {
					case 1:
						move(0, -this.stepY);
						break;
					case 2:
						move(this.stepX, 0);
						break;
					case 3:
						move(0, this.stepY);
						break;
					case 4:
						move(-this.stepX, 0);
						break;
					default:
						break;
				}
				this.attackOffset = 0;
				break;
			default:
				break;
		}
		// stateTimer only advances in these screens. Elsewhere the animation holds its current
		// frame and never reaches the end of the row.
		if (MainCanvas.gameState == 7 || MainCanvas.gameState == 7
				|| MainCanvas.gameState == 23 && FarmScreen.screen == 0
				|| MainCanvas.gameState == 23 && FarmScreen.screen == 7
				|| MainCanvas.gameState == 23 && FarmScreen.screen == 1) {
			this.stateTimer++;
		}
		// The exact equality relies on stateTimer rising by one from 0. Both setNextState and tick
		// reset it when the state changes.
		if (this.stateTimer == frames[row].length - 3) {
			if (frames[row][0] == frames[row][2]) {
				this.stateTimer = 0;
			} else {
				setNextState(frames[row][2]);
			}
		}
	}

	/**
	 * Byte rows are {state, next state, frame...} with no action column, so a row holds length - 2
	 * frames.
	 */
	void applyFrames(byte[][] frames) {
		int row = findFrameIndex(this.state, frames);
		if (row == -1) {
			return;
		}
		this.frameIndex = (short) frames[row][2 + this.stateTimer];
		switch (this.state) {
			case 21:
				switch (this.action) {
					case 1:
						move(0, -this.stepY);
						break;
					case 2:
						this.flipped = false;
						move(this.stepX, 0);
						break;
					case 3:
						move(0, this.stepY);
						break;
					case 4:
						this.flipped = true;
						move(-this.stepX, 0);
						break;
					default:
						break;
				}
				this.attackOffset = 0;
				break;
			// State 25 moves at half step using integer division, so a step of 3 becomes 1.
			case 25:
				switch (this.action) {
					case 1:
						move(0, -this.stepY / 2);
						break;
					case 2:
						this.flipped = false;
						move(this.stepX / 2, 0);
						break;
					case 3:
						move(0, this.stepY / 2);
						break;
					case 4:
						this.flipped = true;
						move(-this.stepX / 2, 0);
						break;
					default:
						break;
				}
				this.attackOffset = 0;
				break;
			default:
				break;
		}
		if (MainCanvas.gameState == 7 || MainCanvas.gameState == 43) {
			this.stateTimer++;
		}
		if (this.stateTimer == frames[row].length - 2) {
			if (frames[row][0] == frames[row][1]) {
				this.stateTimer = 0;
			} else {
				setNextState((short) frames[row][1]);
			}
		}
	}

	/**
	 * canUpgrade is set when kind reaches maxKind and is never cleared here.
	 */
	public void drawEffects() {
		setSpeedByType(this.type, this.kind);
		if (this.kind == this.maxKind) {
			FarmScreen.canUpgrade = true;
		}
		GameEngine.addEffect(this.posX, this.posY - this.bodyHeight, (byte) 22, this.flipped ? 1 : 0, 0, 0);
	}

	/**
	 * No shadow is drawn in gameMode 16.
	 */
	public void drawShadowBase() {
		if (GameEngine.gameMode == 16) {
			return;
		}
		GameEngine.addEffect(this.posX, this.posY + 10 + 5, (byte) 8, this.flipped ? 1 : 0, 0, 0);
	}

	/**
	 * Energy refills by energyRate per call and never exceeds 24.
	 */
	public void regen() {
		this.energy += this.energyRate;
		if (this.energy > 24) {
			this.energy = 24;
		}
	}

	public int findFrameIndex(int state, byte[][] frames) {
		for (int row = 0; row < frames.length; row++) {
			if (frames[row][0] == state) {
				return row;
			}
		}
		return -1;
	}

	public int findFrameIndex(int state, int action, short[][] frames) {
		for (int row = 0; row < frames.length; row++) {
			if (frames[row][0] == state && frames[row][1] == action) {
				return row;
			}
		}
		return -1;
	}

	public void setBusy() {
		game.busy = 5;
	}

	public void drawHealth(int x, int y) {
		// Shown only while cooldown runs, and each draw also counts it down.
		if (this.cooldown > 0) {
			this.cooldown--;
			Renderer.drawImageRegion(45, x, y, 0, 4, 32, 5, 20, (byte) 0, 1000);
			// The width is multiplied before dividing so integer math keeps precision: hp 150 of
			// 320 gives 32 * 150 / 320 = 15 pixels.
			Renderer.drawImageRegion(45, x, y, 0, 0, 32 * this.hp / this.hpFull, 5, 20, (byte) 0, 1001);
		}
	}

	/**
	 * Each frame takes 8 bytes in data: bytes 0 to 3 form one corner pair and bytes 4 to 7 the
	 * other, chosen by secondBox. The result is {x, y, width, height} relative to the creature's
	 * position, with y taken from the fourth byte of the pair.
	 */
	int[] hitBoxFrom(byte[] data, int frame, boolean secondBox, boolean facingRight) {
		int offset = secondBox ? 4 : 0;
		int[] box = new int[4];
		// When facing left, the box is shifted by its width and then negated, which mirrors it
		// around posX. For corners x -5 and 7, facing right gives x -5 and facing left gives -(-5
		// + 12) = -7, with width 12 either way.
		box[0] = data[(frame * 8) + offset] + (facingRight ? 0 : Math.abs(data[((frame * 8) + offset) + 0] - data[((frame * 8) + offset) + 2]));
		box[1] = data[((frame * 8) + offset) + 3];
		box[2] = Math.abs(data[((frame * 8) + offset) + 0] - data[((frame * 8) + offset) + 2]);
		box[3] = Math.abs(data[((frame * 8) + offset) + 1] - data[((frame * 8) + offset) + 3]);
		if (facingRight) {
			return box;
		}
		box[0] = -box[0];
		return box;
	}

	public void drawHitBoxes() {
		Renderer.drawRect((byte) 1, this.posX + this.hitBox[0], this.posY + this.hitBox[1], this.hitBox[2], this.hitBox[3], false, 36, 16711680, 100);
		Renderer.drawRect((byte) 1, this.posX + this.attackBox[0], this.posY + this.attackBox[1], this.attackBox[2], this.attackBox[3], false, 36, 16776960, 100);
	}

	void drawOverlay() {
		if (GameEngine.tileMap.itemAt(this.posX, this.posY) != -1) {
			int x = (this.posX * TileMap.tileWidth) + (TileMap.tileWidth / 2);
			int y = this.posY * TileMap.tileHeight;
			Renderer.drawImage(22, x, y + (TileMap.tileHeight / 2), 3, (byte) 0, 1000);
		} else {
			int x = this.posX * TileMap.tileWidth;
			Renderer.drawImage(21, x, this.posY * TileMap.tileHeight, 20, (byte) 0, 1000);
		}
	}

	void drawRing(int x, int y, int index) {
		Renderer.drawFrame(51, index, x, y, Sprites.modules51, Sprites.frames51, false, false, y);
	}

	/**
	 * A stun that is already running is neither restarted nor lengthened.
	 */
	void startStun() {
		if (this.stunTimer <= 0) {
			this.stunTimer = this.stunDuration;
			this.stateTimer = 0;
		}
	}

	/**
	 * loadFrames runs first so that the boxes match the frame being drawn. A frameIndex of -1
	 * skips both effects and drawing for this frame.
	 */
	public void act() {
		loadFrames();
		if (this.frameIndex == -1) {
			return;
		}
		processEffects(this.effectQueue);
		// While stunned, the countdown runs here, move() does nothing and only the ring is drawn.
		// The ring table holds 24 entries, four loops of six frames, indexed by stateTimer, which
		// startStun resets to 0.
		if (this.stunTimer > 0) {
			this.stunTimer--;
			byte[] ringFrames = {2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7};
			drawRing(this.posX, this.posY, ringFrames[this.stateTimer]);
			return;
		}
		// States 8 and 19 are not drawn; 8 is the state set when hp reaches 0.
		if (this.state != 19 && this.state != 8) {
			switch (this.type) {
				case TYPE_0:
					if (GameEngine.tileMap.itemAt(this.posX, this.posY) != -1) {
						int x = (this.posX * TileMap.tileWidth) + (TileMap.tileWidth / 2);
						int y = this.posY * TileMap.tileHeight;
						Renderer.drawImage(22, x, y + (TileMap.tileHeight / 2), 3, (byte) 0, 50);
						break;
					}
					Renderer.drawImage(21, this.posX * TileMap.tileWidth, this.posY * TileMap.tileHeight, 20, (byte) 0, 50);
					break;
				case TYPE_20:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					switch (this.kind) {
						case 1:
							// Types 20 to 24 mirror the sprite while action is 4, whereas types 50
							// and up mirror by flipped.
							Renderer.drawFrame(85, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules85, Sprites.frames85, this.action == 4, false, this.posY);
							break;
						case 2:
							Renderer.drawFrame(86, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules86, Sprites.frames86, this.action == 4, false, this.posY);
							break;
						case 3:
							Renderer.drawFrame(90, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules90, Sprites.frames90, this.action == 4, false, this.posY);
							break;
						case 4:
							Renderer.drawFrame(91, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules91, Sprites.frames91, this.action == 4, false, this.posY);
							break;
						case 5:
							Renderer.drawFrame(92, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules92, Sprites.frames92, this.action == 4, false, this.posY);
							break;
						default:
							break;
					}
					drawBarsAt(this.hitX, this.hitY, this.sizeIndex);
					break;
				case TYPE_21:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					switch (this.kind) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							Renderer.drawFrame(93, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules93, Sprites.frames93, this.action == 4, false, this.posY);
							break;
						default:
							break;
					}
					drawBarsAt(this.hitX, this.hitY, this.sizeIndex);
					break;
				case TYPE_22:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					switch (this.kind) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							Renderer.drawFrame(94, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules94, Sprites.frames94, this.action == 4, false, this.posY);
							break;
						default:
							break;
					}
					drawBarsAt(this.hitX, this.hitY, this.sizeIndex);
					break;
				case TYPE_23:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					switch (this.kind) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							Renderer.drawFrame(95, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules95, Sprites.frames95, this.action == 4, false, this.posY);
							break;
						default:
							break;
					}
					drawBarsAt(this.hitX, this.hitY, this.sizeIndex);
					break;
				case TYPE_24:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					switch (this.kind) {
						case 1:
							Renderer.drawFrame(96, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules96, Sprites.frames96, this.action == 4, false, this.posY);
							break;
						case 2:
							Renderer.drawFrame(97, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules97, Sprites.frames97, this.action == 4, false, this.posY);
							break;
						case 3:
							Renderer.drawFrame(87, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules87, Sprites.frames87, this.action == 4, false, this.posY);
							break;
						case 4:
							Renderer.drawFrame(88, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules88, Sprites.frames88, this.action == 4, false, this.posY);
							break;
						case 5:
							Renderer.drawFrame(89, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules89, Sprites.frames89, this.action == 4, false, this.posY);
							break;
						default:
							break;
					}
					drawBarsAt(this.hitX, this.hitY, this.sizeIndex);
					break;
				case TYPE_50:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					Renderer.drawFrame(23, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules23, Sprites.frames23, this.flipped, false, this.posY);
					drawHealth(this.posX - 16, this.posY - 50);
					break;
				case TYPE_51:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					Renderer.drawFrame(31, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules31, Sprites.frames31, this.flipped, false, this.posY);
					drawHealth(this.posX - 16, this.posY - 50);
					break;
				case TYPE_52:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					Renderer.drawFrame(32, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules32, Sprites.frames32, this.flipped, false, this.posY);
					drawHealth(this.posX - 16, this.posY - 50);
					break;
				case TYPE_53:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					Renderer.drawFrame(33, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules33, Sprites.frames33, this.flipped, false, this.posY);
					drawHealth(this.posX - 16, this.posY - 50);
					break;
				case TYPE_54:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					Renderer.drawFrame(34, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules34, Sprites.frames34, this.flipped, false, this.posY);
					drawHealth(this.posX - 16, this.posY - 50);
					break;
				case TYPE_55:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					Renderer.drawFrame(35, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules35, Sprites.frames35, this.flipped, false, this.posY);
					drawHealth(this.posX - 16, this.posY - 50);
					break;
				case TYPE_56:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					Renderer.drawFrame(36, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules36, Sprites.frames36, this.flipped, false, this.posY);
					drawHealth(this.posX - 16, this.posY - 50);
					break;
				case TYPE_57:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					Renderer.drawFrame(37, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules37, Sprites.frames37, this.flipped, false, this.posY);
					drawHealth(this.posX - 16, this.posY - 50);
					break;
				case TYPE_58:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					// Types 58 and 60 to 62 use a separate sprite sheet while in state 21.
					if (this.state == 21) {
						Renderer.drawFrame(38, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules38, Sprites.frames38, this.flipped, false, this.posY);
						drawHealth(this.posX - 16, this.posY - 50);
						break;
					}
					Renderer.drawFrame(39, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules39, Sprites.frames39, this.flipped, false, this.posY);
					drawHealth(this.posX - 16, this.posY - 50);
					break;
				case TYPE_59:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					Renderer.drawFrame(24, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules24, Sprites.frames24, this.flipped, false, this.posY);
					drawHealth(this.posX - 16, this.posY - 50);
					break;
				case TYPE_60:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					if (this.state == 21) {
						Renderer.drawFrame(25, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules25, Sprites.frames25, this.flipped, false, this.posY);
						drawHealth(this.posX - 16, this.posY - 50);
						break;
					}
					Renderer.drawFrame(26, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules26, Sprites.frames26, this.flipped, false, this.posY);
					drawHealth(this.posX - 16, this.posY - 50);
					break;
				case TYPE_61:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					if (this.state == 21) {
						Renderer.drawFrame(27, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules27, Sprites.frames27, this.flipped, false, this.posY);
						drawHealth(this.posX - 16, this.posY - 50);
						break;
					}
					Renderer.drawFrame(28, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules28, Sprites.frames28, this.flipped, false, this.posY);
					drawHealth(this.posX - 16, this.posY - 50);
					break;
				case TYPE_62:
					drawInfo(this.posX - 12, this.posY + 2, this.posY);
					if (this.state == 21) {
						Renderer.drawFrame(29, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules29, Sprites.frames29, this.flipped, false, this.posY);
						drawHealth(this.posX - 16, this.posY - 50);
						break;
					}
					Renderer.drawFrame(30, this.frameIndex, this.posX, this.posY + this.attackOffset, Sprites.modules30, Sprites.frames30, this.flipped, false, this.posY);
					drawHealth(this.posX - 16, this.posY - 50);
					break;
				default:
					break;
			}
		}
	}

	void checkTransition() {
		switch (GameEngine.gameState) {
			case 50:
				setAction((byte) 1);
				break;
			case 100:
				setAction((byte) 2);
				break;
			case 150:
				setAction((byte) 4);
				break;
			case 200:
				setAction((byte) 3);
				break;
			case 250:
				// Each time gameState is 250, the state toggles between idle 9 and state 10.
				if (this.state == 9) {
					setNextState((short) 10);
					break;
				}
				setNextState((short) 9);
				break;
			case 260:
				GameEngine.gameState = 0;
				break;
			default:
				break;
		}
	}

	void drawInfo(int x, int y, int layer) {
		Renderer.drawImage(41, x, y, 36, (byte) 0, layer);
	}

	void drawGauge(int x, int y, int index) {
		// The second copy is drawn with transform 1 right beside the first, which gives a
		// symmetric graphic twice the row width.
		Renderer.drawClip(40, x, y, sizeTable[index], 20, (byte) 0, 20);
		Renderer.drawClip(40, x + sizeTable[index][2], y, sizeTable[index], 20, (byte) 1, 20);
	}

	void drawBarsAt(int x, int y, int index) {
		int cellIndex = GameEngine.tileMap.indexAt(this.posX, this.posY);
		TileMap tileMap = GameEngine.tileMap;
		int playerX = GameEngine.player.posX * TileMap.tileWidth;
		int playerY = GameEngine.player.posY;
		// Drawn only when this creature's cell is the player's cell. The player's position is
		// scaled from cells to pixels for the lookup.
		if (cellIndex == tileMap.indexAt(playerX, playerY * TileMap.tileHeight)) {
			Renderer.drawClip(40, x, y, sizeTable[index], 20, (byte) 0, 20);
			Renderer.drawClip(40, x + sizeTable[index][2], y, sizeTable[index], 20, (byte) 1, 20);
		}
	}

	public void drawMove(int key) {
		if (this.disabled) {
			return;
		}
		MainCanvas.registerKey(key);
		// The keypad codes 50, 52, 54, 56 and 53 (keys 2, 4, 6, 8 and 5) do the same as the
		// negative device key codes next to them.
		switch (key) {
			case -7:
				GameEngine.effects.removeAllElements();
				break;
			case -6:
				MainCanvas.setScreenState((byte) 3);
				GameEngine.effects.removeAllElements();
				break;
			case -5:
			case 53: {
				if (MainCanvas.keyCounters[0] > 1 && MainCanvas.keyCounters[1] < 2) {
					return;
				}
				if (GameEngine.tileMap.itemAt(this.posX, this.posY) == -1) {
					FarmScreen.setScreen(0);
					FarmScreen.canUpgrade = false;
					break;
				}
				int index = game.creatureIndexAt(this.posX, this.posY);
				if (index == -1) {
					break;
				}
				Entity entity = (Creature) game.creatures.elementAt(index);
				if (entity.kind == entity.maxKind) {
					FarmScreen.setScreen(7);
					break;
				}
				FarmScreen.setScreen(7);
				break;
			}
			case -4:
			case 54:
				setAction((byte) 2);
				break;
			case -3:
			case 52:
				setAction((byte) 4);
				break;
			case -2:
			case 56:
				setAction((byte) 3);
				break;
			case -1:
			case 50:
				setAction((byte) 1);
				break;
			default:
				break;
		}
		// Clamps to the map in cell units, as tick does for type 0.
		this.posX = (short) Math.max(0, this.posX);
		this.posX = (short) Math.min(this.posX, TileMap.mapSize[0] - 1);
		this.posY = (short) Math.max(0, this.posY);
		this.posY = (short) Math.min(this.posY, TileMap.mapSize[1] - 1);
	}

	public void onKeyRelease(int key) {
		if (this.disabled) {
			return;
		}
		MainCanvas.registerKey(key);
		switch (key) {
			case -4:
			case 54:
				setAction((byte) 2);
				break;
			case -3:
			case 52:
				setAction((byte) 4);
				break;
			case -2:
			case 56:
				setAction((byte) 3);
				break;
			case -1:
			case 50:
				setAction((byte) 1);
				break;
			default:
				break;
		}
		this.posX = (short) Math.max(0, this.posX);
		this.posX = (short) Math.min(this.posX, TileMap.mapSize[0] - 1);
		this.posY = (short) Math.max(0, this.posY);
		this.posY = (short) Math.min(this.posY, TileMap.mapSize[1] - 1);
	}

	public void resetAction(int key) {
		if (this.disabled) {
			return;
		}
		if (game.paused) {
			return;
		}
		setAction((byte) 0);
	}

	/**
	 * Buckets stateTimer into 4, 9 and 20, the values of turnAnim, turnSteps and turnDelay.
	 */
	public void doNothing() {
		if (this.stateTimer <= 4) {
			this.animFrame = 4;
		} else if (this.stateTimer <= 9) {
			this.animFrame = 9;
		} else {
			this.animFrame = 20;
		}
	}

	/**
	 * Takes effect at once instead of waiting for tick, and restarts the animation.
	 */
	public void setNextState(short nextState) {
		this.nextState = nextState;
		this.stateTimer = 0;
		this.state = nextState;
	}

	/**
	 * The previous action is kept in prevAction.
	 */
	public void setAction(byte action) {
		this.prevAction = this.action;
		this.action = action;
	}

	public void setType(byte type) {
		this.type = (short) type;
	}

	/**
	 * Damage counts double and always lands, whatever the cooldown. Here cooldown is only set,
	 * which shows the health bar for a while.
	 */
	public void takeHit(int damage, int hitKind) {
		this.active = false;
		this.hp -= damage * 2;
		this.cooldown = 8;
		// Score per kill: 4 for types 50 to 59, 15 for 60, and 30 for 61 and 62.
		if (this.hp <= 0) {
			setNextState((short) 8);
			GameEngine.addEffect(this.posX, this.posY - this.bodyHeight, hitKind == 3 ? (byte) 40 : (byte) 8, this.flipped ? 1 : 0, 0, 0);
			switch (this.type) {
				case 50:
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
				case 58:
				case 59:
					game.score += 4;
					break;
				case 60:
					game.score += 15;
					break;
				case 61:
					game.score += 30;
					break;
				case 62:
					game.score += 30;
					break;
				default:
					break;
			}
		} else {
			switch (hitKind) {
				case 2:
					GameEngine.addEffect(this.posX, this.posY - this.bodyHeight, (byte) 3, this.flipped ? 1 : 0, 0, 0);
					break;
				case 3:
					GameEngine.addEffect(this.posX, this.posY - this.bodyHeight, (byte) 39, this.flipped ? 1 : 0, 0, 0);
					break;
				default:
					GameEngine.addEffect(this.posX, this.posY - this.bodyHeight, (byte) 2, this.flipped ? 1 : 0, 0, 0);
					break;
			}
			// A surviving kind 2 hit switches to state 25, the half-step movement state.
			if (hitKind == 2) {
				setNextState((short) 25);
			}
		}
	}

	/**
	 * Has no effect in states 19, 8, 12 and 13. Reduction can't take damage below 1, so damage 5
	 * with reduction 9 still removes 1.
	 */
	public void applyDamage(int damage, int reduction) {
		if (this.state != 19 && this.state != 8 && this.state != 12 && this.state != 13) {
			damage -= reduction;
			if (damage < 1) {
				damage = 1;
			}
			// Lands only when cooldown is 0, and each hit sets 15 frames of cooldown. Both tick
			// and drawHealth count it down, so the window can end sooner.
			if (this.cooldown == 0) {
				this.hp -= damage;
				this.cooldown = 15;
				GameEngine.addEffect(this.posX, this.posY, (byte) 38, this.flipped ? 1 : 0, 0, 0);
				if (this.hp <= 0) {
					setNextState((short) 8);
				} else {
					setNextState((short) 17);
				}
			}
		}
	}

	/**
	 * Level 3 gives hpFull 120, speed 80, attack 6 and nextLevelExp 10 + 45 = 55.
	 */
	public void setLevel(int level) {
		this.hpFull = 60 + level * 20;
		this.mpFull = 60 + level * 20;
		this.speed = 50 + level * 10;
		this.attack = 3 + level;
		this.hitRate = 25 + level;
		this.dodgeRate = 25 + level;
		this.defense = 5 + level;
		this.expReward = 20 + level * 20;
		this.goldReward = level * 5;
		this.nextLevelExp = 10 + 5 * level * level;
	}

	public void spawnAt(short[] data) {
		// Layout of data: x, y, type truncated to a byte, facing (nonzero means flipped), kind.
		this.maxHpScale = GameEngine.randomInRange(15, 25);
		this.renderX = this.posX = data[0];
		this.posY = data[1];
		this.renderY = this.posY;
		this.type = (short) (byte) data[2];
		if (data[3] == 0) {
			this.flipped = false;
		} else {
			this.flipped = true;
		}
		this.range = 200;
		this.kind = data[4];
		this.state = 9;
		this.nextState = 9;
		this.homeX = (short) this.posX;
		this.homeY = (short) this.posY;
		this.kind = GameEngine.randomInRange(1, 5);
		// kind is a random value from 1 to 5. For kind 3, hpFull is 270 in gameMode 0 and 380
		// otherwise, speed is (5 + 9) * 2 = 28, and armor is 12.
		this.hpFull = (GameEngine.gameMode == 0 ? 240 : 350) + this.kind * 10;
		setAction((byte) 3);
		this.mpFull = 60 + this.kind * 5;
		this.speed = (5 + this.kind * 3) * 2;
		this.attack = this.kind * 5;
		this.armor = 4 * this.kind;
		this.hp = this.hpFull;
		// Ends in state 21 with the timer at 0, whatever state was set above.
		setNextState((short) 21);
	}

	public boolean isNear(int x, int y) {
		if (Collision.boxesOverlap(x, y, this.bodyWidth, this.bodyHeight, 36)) {
			return true;
		}
		return false;
	}

	/**
	 * value must lie within center plus or minus radius, inclusive, and the two depths must differ
	 * by less than 10.
	 */
	public boolean inRange(int center, int value, int radius, int depthA, int depthB) {
		if (value > center + radius || value < center - radius) {
			return false;
		}
		if (Math.abs(depthB - depthA) < 10) {
			return true;
		}
		return false;
	}

	public boolean closeTo(int a, int b, int distance) {
		if (Math.abs(a - b) < distance) {
			return true;
		}
		return false;
	}

	public void onIdle(int x, int y) {
	}

	public void updateAI() {
		if (MainCanvas.isKeySet(52) || MainCanvas.isKeySet(-3) || MainCanvas.isKeySet(54) || MainCanvas.isKeySet(-4)) {
			this.active = true;
		}
		// A walk only starts from settled idle, when both state and nextState are 9. Left keys
		// take priority over right keys.
		if (this.state == 9 && this.nextState == 9) {
			if (MainCanvas.isKeySet(52) || MainCanvas.isKeySet(-3)) {
				this.flipped = true;
				setNextState((short) 21);
			} else if (MainCanvas.isKeySet(54) || MainCanvas.isKeySet(-4)) {
				this.flipped = false;
				setNextState((short) 21);
			}
		}
	}

	/**
	 * Mode 0 keeps the direction. Mode 4 swaps 1 with 2 and 3 with 4, while any other mode maps 1
	 * to 4, 2 to 3, 3 to 2 and 4 to 1. Other directions pass through unchanged.
	 */
	int mirrorDirection(int mode, int dir) {
		if (mode == 0) {
			return dir;
		}
		switch (dir) {
			case 1:
				if (mode == 4) {
					return 2;
				}
				return 4;
			case 2:
				if (mode == 4) {
					return 1;
				}
				return 3;
			case 3:
				if (mode == 4) {
					return 4;
				}
				return 2;
			case 4:
				if (mode == 4) {
					return 3;
				}
				return 1;
			default:
				return dir;
		}
	}

	/**
	 * Entry layout: x, y, kind, direction, x speed, y speed, step count, damage, a counter
	 * starting at 0, and two target slots that kind 3 fills in.
	 */
	public void addHitEffect(int x, int y, int kind, int dir, int speedX, int speedY, int duration, int damage, int counter) {
		this.effectQueue.addElement(new int[]{x, y, kind, dir, speedX, speedY, duration, damage, counter, 0, 0});
	}

	/**
	 * Splits the circle into 30-degree sectors. Each sector counter-clockwise lowers the direction
	 * by one, wrapping from 0 to 11. So 100 degrees gives 11, 330 and above gives 3, and negative
	 * angles give 2.
	 */
	byte angleToDir(int angle) {
		if (angle < 30) {
			return (byte) 2;
		}
		if (angle < 60) {
			return (byte) 1;
		}
		if (angle < 90) {
			return (byte) 0;
		}
		if (angle < 120) {
			return (byte) 11;
		}
		if (angle < 150) {
			return (byte) 10;
		}
		if (angle < 180) {
			return (byte) 9;
		}
		if (angle < 210) {
			return (byte) 8;
		}
		if (angle < 240) {
			return (byte) 7;
		}
		if (angle < 270) {
			return (byte) 6;
		}
		if (angle < 300) {
			return (byte) 5;
		}
		if (angle < 330) {
			return (byte) 4;
		}
		return (byte) 3;
	}

	public void findTurn(Vector effects) {
		// Runs from tick and only steers. It never removes entries, and the counter in slot 8 is
		// advanced by processEffects.
		for (int index = effects.size() - 1; index >= 0; index--) {
			int[] effect = (int[]) effects.elementAt(index);
			boolean noTarget = effect[3] == -1;
			switch (effect[2]) {
				case 0:
				case 2:
					// At counter 3 the heading is fixed once toward this creature. From then on
					// the effect homes 2 pixels per call toward the top of the body, posY -
					// bodyHeight.
					if (effect[8] == 3) {
						int angle = Renderer.angleOf(this.posX - effect[0], -(this.posY - effect[1]));
						effect[3] = game.directionForAngle(angle);
					}
					if (effect[8] > 2) {
						int[] step = GameEngine.stepToward(effect[0], effect[1], this.posX, this.posY - this.bodyHeight, 2);
						effect[0] += step[0];
						effect[1] += step[1];
					}
					break;
				case 1:
					if (effect[8] == 3) {
						// Kind 1 maps its heading through this class's 30-degree sectors instead
						// of the engine's direction mapping.
						effect[3] = angleToDir(Renderer.angleOf(this.posX - effect[0], -(this.posY - effect[1])));
					}
					if (effect[8] > 2) {
						int[] step = GameEngine.stepToward(effect[0], effect[1], this.posX, this.posY - this.bodyHeight, 2);
						effect[0] += step[0];
						effect[1] += step[1];
					}
					break;
				case 3:
					// At counter 3 the arc is planned once. The target is where this creature will
					// be after 10 of its own movement steps, kept in slots 9 and 10 so the hit
					// lands exactly there. The first step is taken here, so the later steps start
					// from counter 4.
					if (effect[8] == 3) {
						int[] predicted = predictPosition(10);
						effect[9] = predicted[0];
						effect[10] = predicted[1];
						effect[6] = stepCount(effect[0], predicted[0]);
						effect[4] = clampStep(effect[0], predicted[0], effect[6]);
						effect[5] = -jumpVelocity(effect[1], predicted[1], effect[6]);
						effect[0] += effect[4];
						effect[1] += effect[5];
						// The vertical speed rises by 1 each step, which pulls the shot down along
						// a parabola.
						effect[5]++;
					}
					if (effect[8] > 3) {
						effect[0] += effect[4];
						effect[1] += effect[5];
						effect[5]++;
					}
					break;
				default:
					break;
			}
		}
	}

	public void processEffects(Vector effects) {
		int[] effect = null;
		boolean hit = false;
		// Walks the queue from the end so that removeElementAt doesn't shift entries still to be
		// visited.
		for (int index = effects.size() - 1; index >= 0; index--) {
			hit = false;
			effect = (int[]) effects.elementAt(index);
			switch (effect[2]) {
				case 0:
				case 1:
				case 2:
					// Kinds 0 to 2 hit on the fifth call. They are snapped onto the top of the
					// body, drawn once more and removed. Drawing only starts at counter 4, so
					// calls 1 to 3 are a delay.
					if (++effect[8] == 5) {
						hit = true;
						effect[0] = this.posX;
						effect[1] = this.posY - this.bodyHeight;
					}
					if (effect[8] > 3) {
						if (effect[2] == 0) {
							drawBlast(effect[0], effect[1], effect[3]);
						} else if (effect[2] == 1) {
							drawSpark(effect[0], effect[1], effect[3]);
						} else if (effect[2] == 2) {
							drawSlash(effect[0], effect[1], effect[3]);
						}
					}
					if (hit) {
						takeHit(effect[7], effect[2]);
						// A creature that survives a kind 2 hit is stunned with chance effect[6] *
						// 15. Otherwise it is pushed into state 25, which moves at half step.
						if (effect[2] == 2 && this.hp > 0) {
							if (GameEngine.chance(effect[6] * 15)) {
								startStun();
							} else {
								setNextState((short) 25);
							}
						}
						effects.removeElementAt(index);
					}
					break;
				case 3:
					// Drawing starts at counter 4. Once the planned step count is used up, the
					// shot is snapped onto the remembered target so that integer rounding in the
					// arc can't leave it short.
					if (++effect[8] > 3) {
						if (effect[8] > 3 + effect[6]) {
							effect[0] = effect[9];
							effect[1] = effect[10];
						}
						drawFlash(effect[0], effect[1], effect[3]);
					}
					if (effect[8] > 3 + effect[6]) {
						// The timer is only restarted once it has run out, so overlapping hits
						// don't extend it.
						if (TileMap.timer < 1) {
							TileMap.timer = 6;
						}
						takeHit(effect[7], effect[2]);
						effects.removeElementAt(index);
					}
					break;
				default:
					break;
			}
		}
	}

	// Simulates a number of movement steps and restores the original position afterwards.
	int[] predictPosition(int steps) {
		int[] result = new int[2];
		int x = this.posX;
		int y = this.posY;
		int savedAction = this.action;
		// While stunned, move() returns at once, so the prediction is just the current position.
		// move() can change action at cell centers, which is why action is saved and restored.
		for (int step = 0; step < steps; step++) {
			switch (this.action) {
				case 1:
					move(0, -this.stepY);
					break;
				case 2:
					this.flipped = false;
					move(this.stepX, 0);
					break;
				case 3:
					move(0, this.stepY);
					break;
				case 4:
					this.flipped = true;
					move(-this.stepX, 0);
					break;
				default:
					break;
			}
		}
		result[0] = this.posX;
		result[1] = this.posY;
		this.action = savedAction;
		this.posX = x;
		this.posY = y;
		return result;
	}

	public int stepCount(int from, int to) {
		int count;
		// Spans under 120 pixels always take 11 steps. Longer spans take one step per 12 pixels
		// plus one, so 200 gives 17.
		if (Math.abs((to - from) / 10) < MAX_TURN_STEPS) {
			count = 11;
		} else {
			count = (Math.abs(to - from) / MAX_TURN_STEPS) + 1;
		}
		return count;
	}

	public int clampStep(int from, int to, int steps) {
		// Per-step horizontal speed, clamped to plus or minus 12. A span of 200 over 17 steps
		// gives 11; 60 over 11 steps gives 5.
		int step = (to - from) / steps;
		if (step > MAX_TURN_STEPS) {
			step = MAX_TURN_STEPS;
		}
		if (step < -12) {
			step = -12;
		}
		return step;
	}

	int jumpVelocity(int from, int to, int steps) {
		// Initial upward speed for an arc whose vertical speed grows by 1 each step, so the shot
		// comes back to the target height after steps steps. With 11 steps and no height
		// difference, (121 - 0) / 22 = 5. The caller negates it to -5, and the speeds -5, -4 ... 5
		// sum to 0 over the 11 steps.
		return ((steps * steps) - ((to - from) * 2)) / (2 * steps);
	}

	void drawFlash(int x, int y, int dir) {
		// Cycles through the four 15-pixel cells of image 142, one per frame, drawn on layer posY
		// + 1.
		Renderer.drawClip(142, x, y, new int[][]{{0, 0, 15, 15}, {16, 0, 15, 15}, {0, 16, 15, 15}, {16, 16, 15, 15}}[MainCanvas.frameCount % 4], 33, (byte) 0, this.posY + 1);
	}

	void drawSlash(int x, int y, int dir) {
		int frame = 0;
		// Directions 1 to 4 use the even frames 8 to 14, and 5 to 8 the odd frames 9 to 15;
		// anything else uses frame 0.
		switch (dir) {
			case 1:
				frame = 8;
				break;
			case 2:
				frame = 10;
				break;
			case 3:
				frame = 12;
				break;
			case 4:
				frame = 14;
				break;
			case 5:
				frame = 9;
				break;
			case 6:
				frame = 11;
				break;
			case 7:
				frame = 13;
				break;
			case 8:
				frame = 15;
				break;
			default:
				break;
		}
		Renderer.drawFrame(141, frame, x, y + this.attackOffset, Sprites.modules141, Sprites.frames141, false, false, y);
	}

	void drawSpark(int x, int y, int dir) {
		Renderer.drawFrame(140, dir, x, y + this.attackOffset, Sprites.modules140, Sprites.frames140, false, false, y);
	}

	void drawBlast(int x, int y, int dir) {
		int[][] rects = {new int[]{0, 0, 16, 33}, new int[]{16, 1, 28, 25}, new int[]{44, 1, 28, 25}, new int[]{72, 10, 33, 16}};
		int transform = 0;
		int rectIndex = 0;
		// Direction 1 and any unlisted direction use rect 0 with no transform.
		switch (dir) {
			case 2:
				rectIndex = 3;
				break;
			case 3:
				transform = 2;
				rectIndex = 0;
				break;
			case 4:
				transform = 1;
				rectIndex = 3;
				break;
			case 5:
				rectIndex = 1;
				break;
			case 6:
				rectIndex = 2;
				break;
			case 7:
				rectIndex = 2;
				transform = 1;
				break;
			case 8:
				rectIndex = 1;
				transform = 1;
				break;
			default:
				break;
		}
		Renderer.drawClip(139, x, y, rects[rectIndex], 3, (byte) transform, this.posY + 1);
	}

	/**
	 * Types outside 20 to 24 keep their current speed. Type 24 with kind 3 gives 500; type 21 with
	 * kind 1 gives 75.
	 */
	void setSpeedByType(int type, int kind) {
		switch (type) {
			case 20:
				this.speed = kind * 100;
				break;
			case 21:
				this.speed = kind * 100 - 25;
				break;
			case 22:
				this.speed = kind * 25;
				break;
			case 23:
				this.speed = kind * 50;
				break;
			case 24:
				this.speed = kind * 150 + 50;
				break;
			default:
				break;
		}
	}

	/**
	 * At level 0 hp starts at 1, but types 50 to 62 overwrite it with hpFull. Type 50 at level 2
	 * gets 620. Type 58 grows from 1300 with level + 2, so level 1 gives 1900.
	 */
	void setHpByType(int type, int level) {
		if (level == 0) {
			this.hp = 1;
		}
		switch (type) {
			case 50:
				this.hpFull = 300 * level + 20;
				this.hp = this.hpFull;
				break;
			case 51:
				this.hpFull = 300 * level + 100;
				this.hp = this.hpFull;
				break;
			case 52:
				this.hpFull = 350 * level + 100;
				this.hp = this.hpFull;
				break;
			case 53:
				this.hpFull = 300 * level + 50;
				this.hp = this.hpFull;
				break;
			case 54:
				this.hpFull = 350 * level + 250;
				this.hp = this.hpFull;
				break;
			case 55:
				this.hpFull = 250 * level + 10;
				this.hp = this.hpFull;
				break;
			case 56:
				this.hpFull = 300 * level + 200;
				this.hp = this.hpFull;
				break;
			case 57:
				this.hpFull = 315 * level + 210;
				this.hp = this.hpFull;
				break;
			case 58:
				this.hpFull = 200 * (level + 2) + 1300;
				this.hp = this.hpFull;
				break;
			case 59:
				this.hpFull = 330 * level + 70;
				this.hp = this.hpFull;
				break;
			case 60:
				this.hpFull = 240 * level + 76;
				this.hp = this.hpFull;
				break;
			case 61:
				this.hpFull = 500 * level + 76;
				this.hp = this.hpFull;
				break;
			case 62:
				this.hpFull = 500 * level + 76;
				this.hp = this.hpFull;
				break;
			default:
				break;
		}
	}

	/**
	 * Types that aren't listed keep the default step of 4.
	 */
	void setStepByType(int type, int level) {
		switch (type) {
			case 50:
			case 51:
			case 56:
				this.stepX = 3;
				this.stepY = 3;
				break;
			case 52:
			case 57:
			case 58:
			case 60:
				this.stepX = 4;
				this.stepY = 4;
				break;
			case 53:
			case 54:
			case 55:
			case 59:
				this.stepX = 2;
				this.stepY = 2;
				break;
			case 61:
				this.stepX = 5;
				this.stepY = 5;
				break;
			case 62:
				this.stepX = 5;
				this.stepY = 5;
				break;
			default:
				break;
		}
	}
}
