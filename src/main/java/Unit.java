/*
 * Models every moving or placed object on the tile map, and which behaviour runs depends on type.
 * Type 0 moves in whole cells and is clamped to the map, types 20 to 24 sit on a cell with a size
 * row and a power set by level, and types 50 to 62 walk in pixels and turn at cell centers as the
 * tiles direct, with hp and speed set by the wave. Each frame, updateState takes up any pending
 * state, then applyFrames picks a frame from a table row and moves the unit in walking states;
 * after that, render calls loadFrames, processEffects and the draw calls. Effects queued by
 * addHitEffect are steered by findTurn during updateState, then drawn and resolved into takeHit by
 * processEffects during render. The static game, startCol and startRow are shared by all
 * instances, so Unit(Game) must run before the other constructors read game.
 */
import java.util.Vector;

public final class Unit extends GameObject {
	/**
	 * Type codes. Code 0 moves in cell units, 20 to 24 are placed with a row of sizeTable, and 50
	 * to 62 take frames from motion tables and hp from the wave.
	 */
	public static final byte TYPE_0 = 0;
	public static final byte TYPE_20 = 20;
	public static final byte TYPE_21 = 21;
	public static final byte TYPE_22 = 22;
	public static final byte TYPE_23 = 23;
	public static final byte TYPE_24 = 24;
	public static final byte TYPE_50 = 50;
	public static final byte TYPE_51 = 51;
	public static final byte TYPE_52 = 52;
	public static final byte TYPE_53 = 53;
	public static final byte TYPE_54 = 54;
	public static final byte TYPE_55 = 55;
	public static final byte TYPE_56 = 56;
	public static final byte TYPE_57 = 57;
	public static final byte TYPE_58 = 58;
	public static final byte TYPE_59 = 59;
	public static final byte TYPE_60 = 60;
	public static final byte TYPE_61 = 61;
	public static final byte TYPE_62 = 62;
	/**
	 * Pixel steps that applyFrames passes to move each frame in state 21, and that it halves in
	 * state 25. setStepByType replaces them for types 50 to 62; other types keep 4.
	 */
	public byte walkStepX = 4;
	public byte walkStepY = 4;
	/**
	 * Static, so it is shared by every unit. Each Unit(Game) call replaces it, and the last one
	 * wins.
	 */
	public static Game game;
	public static boolean enabled = true;
	public short nextState;
	public byte spriteIndex;
	/**
	 * Frames that the health bar stays visible. takeHit sets it to 8 and applyDamage sets it to
	 * 15. updateState and drawHealth each take one off, so it can fall by two per frame, and
	 * applyDamage lands a hit only once it reaches 0.
	 */
	public byte hitCooldown;
	boolean disabled = false;
	/**
	 * Static start cell. Only a level listed in Unit(byte) changes it, so an unlisted level reuses
	 * the cell from the last construction.
	 */
	static int startCol = 0;
	static int startRow = 0;
	boolean active = true;
	boolean attacking = false;
	boolean sawPlayer;
	boolean blocked = false;
	/**
	 * Target pixel that animateFrame walks toward in state 21.
	 */
	int goalX;
	int goalY;
	byte[] collisionA = null;
	byte[] collisionB = null;
	byte[] frameTable = null;
	int bodyX;
	int bodyY;
	/**
	 * Boxes stored as {dx, dy, width, height} relative to x and y. Only loadFrames fills them, for
	 * types 50 to 62, and it does so on each render.
	 */
	int[] hitBox = null;
	int[] attackBox = null;
	int moveX;
	int moveY;
	int pathX;
	int pathY;
	int lastY;
	int energyRate = 4;
	int deathOffset = -2;
	/**
	 * While this is positive, move does nothing and render draws the ring in place of the sprite.
	 * render counts it down by one per call.
	 */
	int stunTimer = 0;
	int stunDuration = 20;
	int attackOffset;
	int sizeIndex;
	public static final byte SIZE_SMALL = 0;
	public static final byte SIZE_MEDIUM = 1;
	public static final byte SIZE_LARGE = 2;
	/**
	 * Rows are {x, y, width, height} source rectangles in image 38, indexed by SIZE_SMALL,
	 * SIZE_MEDIUM and SIZE_LARGE.
	 */
	static int[][] sizeTable = {{2, 2, 40, 78}, {2, 83, 62, 122}, {69, 4, 155, 311}};
	/**
	 * Left edge and top of the two-part shape that drawBarsAt draws. hitWidth is the width of one
	 * half.
	 */
	int hitX;
	int hitY;
	int hitWidth;
	int pad = 0;
	byte animFrame;
	final byte turnAnim = 4;
	final byte turnSteps = 9;
	final byte turnDelay = 20;
	boolean lethal = false;
	int prevAction;
	boolean flag8;
	int lastAction = -1;
	int hitFlash;
	boolean flag2;
	int maxHpScale;
	int deathStep;
	/**
	 * Each entry is an int[11] holding x, y, kind, dir, speedX, speedY, duration, damage, counter,
	 * and the predicted x and y.
	 */
	Vector effectQueue = new Vector();
	public static final byte PHASE_0 = 0;
	public static final byte PHASE_1 = 1;
	public static final byte PHASE_2 = 2;
	public static final byte PHASE_3 = 3;
	/**
	 * Upper limit on the per-step horizontal speed in clampStep. stepCount also divides by it.
	 */
	static final int MAX_TURN_STEPS = 12;
	static final int MAX_SPEED_STEP = 10;
	int extra;
	int hpFull;
	/**
	 * Index into the current frame row. The counter restarts whenever the state changes, and
	 * moveToward also uses it as a 30-call timeout.
	 */
	int stateTimer;
	int renderX;
	int renderY;
	int renderXOffset;
	int renderYOffset;
	int bodyDepth;
	int boxWidth;
	int boxHeight;
	int homeX;
	int homeY;
	int range;
	int mpFull;
	int hitRate;
	int dodgeRate;
	int expReward;
	int goldReward;
	int nextLevelExp;
	int armor;
	/**
	 * The energy cap that regen() holds energy to.
	 */
	int maxEnergy = 24;
	int waveCount;
	int selection;

	/**
	 * Stores the engine in the static game. That object is the only place other constructors can
	 * read the wave from.
	 */
	public Unit(Game engine) {
		this.maxHpScale = 20;
		game = engine;
	}

	/**
	 * The static game must already be set through the Game constructor, since Game.level is read
	 * below. The level picks the start cell and first direction. An unlisted level keeps startCol
	 * and startRow from the previous construction, because they are static.
	 */
	public Unit(byte type) {
		this.maxHpScale = 20;
		this.type = type;
		switch (Game.level) {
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
		// Places the unit at the pixel center of its start cell. For example, col 1 with a tile
		// width of 32 gives x = 32 + 16 = 48.
		this.x = (startCol * TileMapView.tileWidth) + (TileMapView.tileWidth / 2);
		this.y = (startRow * TileMapView.tileHeight) + (TileMapView.tileHeight / 2);
		// Types below 50 start idle in state 9. Types 50 and up start in state 21, and in that
		// state applyFrames moves them every frame.
		if (type < TYPE_50) {
			setNextState((short) 9);
		} else {
			setNextState((short) 21);
		}
		// game.wave is passed as the level, so hp and walking speed grow with the wave.
		setHpByType(type, game.wave);
		setStepByType(type, game.wave);
	}

	/**
	 * y sits 5 pixels above the bottom of the cell. Types 20 to 24 pick a size row, and other
	 * types use row 0.
	 */
	public Unit(int startCol, int startRow, byte type) {
		this.maxHpScale = 20;
		this.type = type;
		this.x = (startCol * TileMapView.tileWidth) + (TileMapView.tileWidth / 2);
		this.y = ((startRow * TileMapView.tileHeight) + TileMapView.tileHeight) - 5;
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
		// hitX is one full width left of the cell center, and drawBarsAt draws a second, mirrored
		// half beside it, so the pair is centered. For the SIZE_MEDIUM row, width 62 and height
		// 122 give hitX = center - 62 and hitY = center - 61.
		this.hitX = ((startCol * TileMapView.tileWidth) + (TileMapView.tileWidth / 2)) - sizeTable[this.sizeIndex][2];
		this.hitY = ((startRow * TileMapView.tileHeight) + (TileMapView.tileHeight / 2)) - (sizeTable[this.sizeIndex][3] / 2);
		this.hitWidth = sizeTable[this.sizeIndex][2];
		// Uses the level field as it stands, since this constructor doesn't assign level.
		setPowerByType(type, this.level);
	}

	/**
	 * Sets state 21, type 0, hpFull 20, mpFull 240 and power 60. The later unconditional lines
	 * refill hp and mp whatever the level is, and the level argument is not read.
	 */
	public void resetState(int level) {
		this.nextState = 21;
		this.state = 21;
		this.stateTimer = 0;
		this.hitCooldown = 0;
		this.lethal = false;
		this.type = 0;
		enabled = true;
		this.hpFull = 20;
		this.mpFull = 240;
		this.power = 60;
		if (Game.level != 0) {
			if (Game.level == 23) {
				this.hp = this.hpFull;
				this.mp = this.mpFull;
			}
		} else {
			this.hp = this.hpFull;
			this.mp = this.mpFull;
		}
		// homeY and the render position take the position from before the call, because x and y
		// are overwritten at the end.
		this.homeY = this.y;
		this.disabled = false;
		this.renderX = this.x;
		this.renderY = this.y;
		this.hp = this.hpFull;
		this.mp = this.mpFull;
		this.direction = 0;
		this.x = 2;
		this.y = 3;
	}

	/**
	 * Acts only in states 15, 7, 29 and 17. A lethal unit goes to state 8 with hp 0. Otherwise the
	 * unit returns to idle and two kind-1 animations are added 10 pixels below y, one on each
	 * side, with offsets that depend on flipped.
	 */
	private void spawnSlashEffects() {
		this.attacking = false;
		if (this.state == 15 || this.state == 7 || this.state == 29 || this.state == 17) {
			if (this.lethal) {
				setNextState((short) 8);
				this.hp = 0;
			} else {
				setNextState((short) 9);
				int x = this.x;
				// The left animation sits 28 pixels left when the unit faces right and 24 when it
				// is flipped. The right one sits 3 or 8 pixels right.
				int offset = this.flipped ? -24 : -28;
				Game.addAnimation(x + offset, this.y + 10, (byte) 1, 0, 0, 0);
				x = this.x;
				offset = this.flipped ? 8 : 3;
				Game.addAnimation(x + offset, this.y + 10, (byte) 1, 1, 0, 0);
			}
		}
	}

	/**
	 * Moves one axis by dx or dy, according to direction 1 (up), 2 (right), 3 (down) or 4 (left).
	 * When a step would carry the unit across the center of its cell, it snaps to the center and
	 * the tile's value becomes the new direction, so the tiles steer the walk.
	 */
	public void move(int dx, int dy) {
		if (this.stunTimer > 0) {
			return;
		}
		// Tile value under the unit. It stays 0 if the index falls outside tileTypes, because the
		// exception is caught and ignored.
		byte tile = 0;
		int index = Game.map.pixelToIndex(this.x, this.y);
		try {
			tile = Game.map.tileTypes[index];
		} catch (Exception e) {
		}
		// Row and column come from the flat cell index, with mapSize[0] cells per row.
		int cellIndex = Game.map.pixelToIndex(this.x, this.y);
		int row = cellIndex / TileMapView.mapSize[0];
		int col = cellIndex % TileMapView.mapSize[0];
		switch (this.direction) {
			case 1:
				// Fires only on the crossing step, because the current position must still lie on
				// the far side of the center. With a center of 40, y 43 and dy -4 snaps to 40;
				// starting from 40, the creature keeps going.
				if (this.y + dy <= (row * TileMapView.tileWidth) + (TileMapView.tileWidth / 2)
						&& this.y > (row * TileMapView.tileWidth) + (TileMapView.tileWidth / 2)) {
					this.y = (row * TileMapView.tileWidth) + (TileMapView.tileWidth / 2);
					setAction(tile);
					break;
				}
				this.y += dy;
				break;
			case 2:
				// This is the same crossing test, mirrored for a rising x. The step is taken only
				// while x is still left of the center.
				if (this.x + dx >= (col * TileMapView.tileWidth) + (TileMapView.tileWidth / 2)
						&& this.x < (col * TileMapView.tileWidth) + (TileMapView.tileWidth / 2)) {
					this.x = (col * TileMapView.tileWidth) + (TileMapView.tileWidth / 2);
					setAction(tile);
					break;
				}
				this.x += dx;
				break;
			case 3:
				if (this.y + dy >= (row * TileMapView.tileWidth) + (TileMapView.tileWidth / 2)
						&& this.y < (row * TileMapView.tileWidth) + (TileMapView.tileWidth / 2)) {
					this.y = (row * TileMapView.tileWidth) + (TileMapView.tileWidth / 2);
					// Reads the tile again after snapping, so the direction comes from the cell at
					// the snapped position.
					byte[] tiles = Game.map.tileTypes;
					setAction(tiles[Game.map.pixelToIndex(this.x, this.y)]);
					break;
				}
				this.y += dy;
				break;
			case 4:
				if (this.x + dx <= (col * TileMapView.tileWidth) + (TileMapView.tileWidth / 2)
						&& this.x > (col * TileMapView.tileWidth) + (TileMapView.tileWidth / 2)) {
					this.x = (col * TileMapView.tileWidth) + (TileMapView.tileWidth / 2);
					setAction(tile);
					break;
				}
				this.x += dx;
				break;
			default:
				break;
		}
	}

	/**
	 * Used in place of the table-driven update. State 9 cycles an 8-entry idle table, and state 21
	 * walks toward goalX and goalY. The render position is recomputed from x and y at the end.
	 */
	public void animateFrame() {
		this.collisionA = null;
		this.collisionB = null;
		this.frameTable = null;
		this.renderX = 0;
		this.renderY = 0;
		switch (this.state) {
			case 9:
				// The table holds one entry per call. stateTimer wraps to 0 after index 7, so
				// frames 0, 1, 0 and 2 each show for two calls.
				this.frameTable = new byte[]{0, 0, 1, 1, 0, 0, 2, 2};
				this.frameIndex = this.frameTable[this.stateTimer];
				if (++this.stateTimer == this.frameTable.length) {
					this.stateTimer = 0;
				}
				break;
			case 21:
				this.frameTable = new byte[]{4, 5, 6, 7, 8, 9, 10, 11};
				this.frameIndex = this.frameTable[this.stateTimer];
				this.collisionB = new byte[]{0, -2, 0, 0, 0, -2, 0, 0};
				// Walks toward goalX/goalY at 6 pixels per axis per frame and drops back to
				// idle on arrival.
				if (moveToward(this, this.goalX, this.goalY, 6, 6)) {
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
		// renderX and renderY were zeroed at the top, so they end equal to x and y.
		this.renderX += this.x;
		this.renderY += this.y;
	}

	/**
	 * Each axis moves by at most its maximum step, then snaps once within it. For example, x 0
	 * toward 10 with a step of 6 goes to 6, then to 10. The method returns true on arrival, or
	 * when the unit's stateTimer reaches 30, so a unit that cannot arrive still stops.
	 */
	public static boolean moveToward(Unit creature, int x, int y, int maxStepX, int maxStepY) {
		if (Math.abs(creature.x - x) > maxStepX) {
			if (creature.x < x) {
				creature.x += maxStepX;
			} else {
				creature.x -= maxStepX;
			}
		} else {
			creature.x = x;
		}
		if (Math.abs(creature.y - y) > maxStepY) {
			if (creature.y < y) {
				creature.y += maxStepY;
			} else {
				creature.y -= maxStepY;
			}
		} else {
			creature.y = y;
		}
		if (creature.x == x && creature.y == y) {
			return true;
		}
		// The timeout shares stateTimer with the animation, and animateFrame counts it up as well.
		if (++creature.stateTimer >= 30) {
			return true;
		}
		return false;
	}

	/**
	 * Called once per frame. It takes up a pending state, counts down hitCooldown, advances the
	 * animation for the type, and then steers the queued effects.
	 */
	public void updateState() {
		this.collisionA = null;
		this.collisionB = null;
		this.frameTable = null;
		this.renderX = 0;
		this.renderY = 0;
		// Resetting stateTimer here keeps a new state from starting partway through its frame row.
		if (this.nextState != this.state) {
			this.stateTimer = 0;
			this.state = this.nextState;
		}
		if (this.hitCooldown > 0) {
			this.hitCooldown--;
		}
		switch (this.type) {
			case TYPE_0:
				// Type 0 moves one unit every second update, so one step takes two frames.
				switch (this.direction) {
					case 1:
						if (this.stateTimer % 2 == 0) {
							this.y--;
						}
						break;
					case 2:
						if (this.stateTimer % 2 == 0) {
							this.x++;
						}
						break;
					case 3:
						if (this.stateTimer % 2 == 0) {
							this.y++;
						}
						break;
					case 4:
						if (this.stateTimer % 2 == 0) {
							this.x--;
						}
						break;
					default:
						break;
				}
				this.stateTimer++;
				// Clamping to mapSize keeps type 0 inside the map in cell units; drawing
				// multiplies x and y by the tile size.
				this.x = (short) Math.max(0, this.x);
				this.x = (short) Math.min(this.x, TileMapView.mapSize[0] - 1);
				this.y = (short) Math.max(0, this.y);
				this.y = (short) Math.min(this.y, TileMapView.mapSize[1] - 1);
				break;
			// Types 20 and 24 each use one table. Types 21 to 23 pick a table by level. Types 50
			// to 62 each have a motion table.
			case TYPE_20:
				applyFrames(SpriteDataLoader.lookupTable1);
				// renderY was zeroed at the top and applyFrames doesn't touch it, so it ends as y
				// plus renderYOffset.
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			case TYPE_21:
				// Only levels 1 to 5 have animations. Any other level skips applyFrames and leaves
				// renderX and renderY at 0.
				switch (this.level) {
					case 1:
						applyFrames(SpriteDataLoader.lookupTable2);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					case 2:
						applyFrames(SpriteDataLoader.lookupTable3);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					case 3:
						applyFrames(SpriteDataLoader.lookupTable4);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					case 4:
						applyFrames(SpriteDataLoader.lookupTable5);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					case 5:
						applyFrames(SpriteDataLoader.lookupTable6);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					default:
						break;
				}
				break;
			case TYPE_22:
				switch (this.level) {
					case 1:
						applyFrames(SpriteDataLoader.lookupTable7);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					case 2:
						applyFrames(SpriteDataLoader.lookupTable8);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					case 3:
						applyFrames(SpriteDataLoader.lookupTable9);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					case 4:
						applyFrames(SpriteDataLoader.lookupTable10);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					case 5:
						applyFrames(SpriteDataLoader.lookupTable11);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					default:
						break;
				}
				break;
			case TYPE_23:
				switch (this.level) {
					case 1:
						applyFrames(SpriteDataLoader.lookupTable12);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					case 2:
						applyFrames(SpriteDataLoader.lookupTable13);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					case 3:
						applyFrames(SpriteDataLoader.lookupTable14);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					case 4:
						applyFrames(SpriteDataLoader.lookupTable15);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					case 5:
						applyFrames(SpriteDataLoader.lookupTable16);
						this.renderY += this.y + this.renderYOffset;
						this.renderX = this.x;
						break;
					default:
						break;
				}
				break;
			case TYPE_24:
				applyFrames(SpriteDataLoader.lookupTable17);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			// Types 50 to 62 go through the byte-table overload of applyFrames. That overload also
			// sets flipped when walking left or right.
			case TYPE_50:
				applyFrames(SpriteDataLoader.motionTable1);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			case TYPE_51:
				applyFrames(SpriteDataLoader.motionTable2);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			case TYPE_52:
				applyFrames(SpriteDataLoader.motionTable3);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			case TYPE_53:
				applyFrames(SpriteDataLoader.motionTable4);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			case TYPE_54:
				applyFrames(SpriteDataLoader.motionTable5);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			case TYPE_55:
				applyFrames(SpriteDataLoader.motionTable6);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			case TYPE_56:
				applyFrames(SpriteDataLoader.motionTable7);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			case TYPE_57:
				applyFrames(SpriteDataLoader.motionTable8);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			case TYPE_58:
				applyFrames(SpriteDataLoader.motionTable9);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			case TYPE_59:
				applyFrames(SpriteDataLoader.motionTable10);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			case TYPE_60:
				applyFrames(SpriteDataLoader.motionTable11);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			case TYPE_61:
				applyFrames(SpriteDataLoader.motionTable12);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			case TYPE_62:
				applyFrames(SpriteDataLoader.motionTable13);
				this.renderY += this.y + this.renderYOffset;
				this.renderX = this.x;
				break;
			default:
				break;
		}
		// Runs every update, so homing and thrown effects keep moving even on frames where render
		// skips processEffects.
		findTurn(this.effectQueue);
	}

	/**
	 * Sets the body size and rebuilds hitBox and attackBox from the current frame's eight bytes.
	 * All types from 50 to 62 share the same sizes and differ only in the byte data. Other types
	 * leave the boxes as they were.
	 */
	public void loadFrames() {
		switch (this.type) {
			case TYPE_50:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.width = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.height = 20;
				// Passing true reads the second four bytes of the frame, and passing false reads
				// the first four. facingRight is the opposite of flipped.
				this.hitBox = hitBoxFrom(SpriteDataLoader.effectBytesE1, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(SpriteDataLoader.effectBytesE1, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_51:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.width = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.height = 20;
				this.hitBox = hitBoxFrom(SpriteDataLoader.effectBytesE2, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(SpriteDataLoader.effectBytesE2, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_52:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.width = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.height = 20;
				this.hitBox = hitBoxFrom(SpriteDataLoader.effectBytesE3, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(SpriteDataLoader.effectBytesE3, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_53:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.width = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.height = 20;
				this.hitBox = hitBoxFrom(SpriteDataLoader.effectBytesE4, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(SpriteDataLoader.effectBytesE4, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_54:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.width = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.height = 20;
				this.hitBox = hitBoxFrom(SpriteDataLoader.effectBytesE5, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(SpriteDataLoader.effectBytesE5, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_55:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.width = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.height = 20;
				this.hitBox = hitBoxFrom(SpriteDataLoader.effectBytesE6, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(SpriteDataLoader.effectBytesE6, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_56:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.width = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.height = 20;
				this.hitBox = hitBoxFrom(SpriteDataLoader.effectBytesE7, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(SpriteDataLoader.effectBytesE7, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_57:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.width = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.height = 20;
				this.hitBox = hitBoxFrom(SpriteDataLoader.effectBytesE8, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(SpriteDataLoader.effectBytesE8, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_58:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.width = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.height = 20;
				this.hitBox = hitBoxFrom(SpriteDataLoader.effectBytesE9First, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(SpriteDataLoader.effectBytesE9First, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_59:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.width = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.height = 20;
				this.hitBox = hitBoxFrom(SpriteDataLoader.effectBytesE10, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(SpriteDataLoader.effectBytesE10, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_60:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.width = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.height = 20;
				this.hitBox = hitBoxFrom(SpriteDataLoader.effectBytesE11First, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(SpriteDataLoader.effectBytesE11First, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_61:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.width = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.height = 20;
				this.hitBox = hitBoxFrom(SpriteDataLoader.effectBytesE12First, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(SpriteDataLoader.effectBytesE12First, this.frameIndex, false, !this.flipped);
				break;
			case TYPE_62:
				this.boxWidth = 18;
				this.boxHeight = 18;
				this.width = 30;
				this.bodyDepth = 8;
				this.renderYOffset = 0;
				this.renderXOffset = 0;
				this.height = 20;
				this.hitBox = hitBoxFrom(SpriteDataLoader.effectBytesE13First, this.frameIndex, true, !this.flipped);
				this.attackBox = hitBoxFrom(SpriteDataLoader.effectBytesE13First, this.frameIndex, false, !this.flipped);
				break;
			default:
				break;
		}
	}

	/**
	 * Each row is {state, direction, next state, frames...}. The method finds the row for the
	 * current state and direction, shows the frame at stateTimer, moves the unit in state 21, and
	 * at the end of the row either loops or switches to the next state. If no row matches, nothing
	 * changes.
	 */
	public void applyFrames(short[][] frames) {
		int row = findFrameIndex(this.state, this.direction, frames);
		if (row == -1) {
			return;
		}
		// Frames start at column 3. For example, stateTimer 2 reads column 5.
		this.frameIndex = frames[row][3 + this.stateTimer];
		switch (this.state) {
			case 10:
				if (this.stateTimer == 4) {
				}
				break;
			case 21:
				switch (this.direction) {
					case 1:
						move(0, -this.walkStepY);
						break;
					case 2:
						move(this.walkStepX, 0);
						break;
					case 3:
						move(0, this.walkStepY);
						break;
					case 4:
						move(-this.walkStepX, 0);
						break;
					default:
						break;
				}
				this.attackOffset = 0;
				break;
			default:
				break;
		}
		// stateTimer advances only on screen 7, or on screen 23 with city state 0, 7 or 1. On
		// other screens the frame holds, but the movement above still runs.
		if (GameScreen.state == 7
				|| GameScreen.state == 23 && CityScreen.screenState == 0
				|| GameScreen.state == 23 && CityScreen.screenState == 7
				|| GameScreen.state == 23 && CityScreen.screenState == 1) {
			this.stateTimer++;
		}
		// The exact equality relies on stateTimer rising by one from 0. Both setNextState and
		// updateState reset it when the state changes.
		if (this.stateTimer == frames[row].length - 3) {
			// If the next state equals the row's own state, the row loops. For example, row {21,
			// 2, 9, a, b, c} shows a, b and c, and then setNextState(9) is called.
			if (frames[row][0] == frames[row][2]) {
				this.stateTimer = 0;
			} else {
				setNextState(frames[row][2]);
			}
		}
	}

	/**
	 * Each row is {state, next state, frames...}, with no direction column. Walking left or right
	 * also sets flipped, so the sprite faces the way it moves.
	 */
	void applyFrames(byte[][] frames) {
		int row = findFrameIndex(this.state, frames);
		if (row == -1) {
			return;
		}
		// Frames start at column 2 here, because the row has no direction column.
		this.frameIndex = frames[row][2 + this.stateTimer];
		switch (this.state) {
			case 21:
				switch (this.direction) {
					case 1:
						move(0, -this.walkStepY);
						break;
					case 2:
						this.flipped = false;
						move(this.walkStepX, 0);
						break;
					case 3:
						move(0, this.walkStepY);
						break;
					case 4:
						this.flipped = true;
						move(-this.walkStepX, 0);
						break;
					default:
						break;
				}
				this.attackOffset = 0;
				break;
			// State 25 walks at half speed by integer division. A step of 3 becomes 1, and a step
			// of 1 becomes 0, which stops the unit.
			case 25:
				switch (this.direction) {
					case 1:
						move(0, -this.walkStepY / 2);
						break;
					case 2:
						this.flipped = false;
						move(this.walkStepX / 2, 0);
						break;
					case 3:
						move(0, this.walkStepY / 2);
						break;
					case 4:
						this.flipped = true;
						move(-this.walkStepX / 2, 0);
						break;
					default:
						break;
				}
				this.attackOffset = 0;
				break;
			default:
				break;
		}
		// In this overload the timer advances only on screens 7 and 43.
		if (GameScreen.state == 7 || GameScreen.state == 43) {
			this.stateTimer++;
		}
		if (this.stateTimer == frames[row].length - 2) {
			if (frames[row][0] == frames[row][1]) {
				this.stateTimer = 0;
			} else {
				setNextState(frames[row][1]);
			}
		}
	}

	/**
	 * CityScreen.upgradeLocked is set when level reaches maxLevel and is never cleared here.
	 */
	public void applyUpgrade() {
		// Uses level as it stands, so level must already hold the new value when this is called.
		setPowerByType(this.type, this.level);
		if (this.level == this.maxLevel) {
			CityScreen.upgradeLocked = true;
		}
		Game.addAnimation(this.x, this.y - this.height, (byte) 22, this.flipped ? 1 : 0, 0, 0);
	}

	/**
	 * No shadow is drawn on level 16.
	 */
	public void drawShadowBase() {
		if (Game.level == 16) {
			return;
		}
		Game.addAnimation(this.x, this.y + 10 + 5, (byte) 8, this.flipped ? 1 : 0, 0, 0);
	}

	/**
	 * Adds energyRate, then caps at the literal 24. For example, 22 + 4 becomes 24.
	 */
	public void regen() {
		this.energy += this.energyRate;
		if (this.energy > 24) {
			this.energy = 24;
		}
	}

	/**
	 * Returns the first row whose state matches, or -1. A -1 makes applyFrames return with
	 * frameIndex unchanged.
	 */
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

	/**
	 * Sets the cooldown on the shared game, not on this unit.
	 */
	public void setBusy() {
		game.cooldown = 5;
	}

	/**
	 * Draws only while hitCooldown is positive, and it also counts the cooldown down. That means
	 * the bar disappears sooner when updateState also runs.
	 */
	public void drawHealth(int x, int y) {
		if (this.hitCooldown > 0) {
			this.hitCooldown--;
			Painter.drawImageRegion(40, x, y, 0, 4, 32, 5, 20, (byte) 0, 1000);
			// The fill is 32 × hp / hpFull, multiplied first so integer division keeps precision.
			// For example, hp 150 of 320 gives 15 pixels, drawn over the background strip on a
			// higher layer.
			Painter.drawImageRegion(40, x, y, 0, 0, 32 * this.hp / this.hpFull, 5, 20, (byte) 0, 1001);
		}
	}

	/**
	 * Each frame takes 8 bytes, which hold two corner pairs of 4 bytes each. secondBox selects
	 * bytes 4 to 7.
	 */
	int[] hitBoxFrom(byte[] data, int frame, boolean secondBox, boolean facingRight) {
		int offset = secondBox ? 4 : 0;
		int[] box = new int[4];
		// When facing left, the box is shifted by its width and then negated, which mirrors it
		// around x. For corners x -5 and 7, facing right gives x -5 and facing left gives -(-5
		// + 12) = -7, with width 12 either way.
		box[0] = data[(frame * 8) + offset] + (facingRight ? 0 : Math.abs(data[((frame * 8) + offset) + 0] - data[((frame * 8) + offset) + 2]));
		// The top comes from the fourth byte of the selected pair, and the height is the gap
		// between bytes 1 and 3.
		box[1] = data[((frame * 8) + offset) + 3];
		box[2] = Math.abs(data[((frame * 8) + offset) + 0] - data[((frame * 8) + offset) + 2]);
		box[3] = Math.abs(data[((frame * 8) + offset) + 1] - data[((frame * 8) + offset) + 3]);
		if (facingRight) {
			return box;
		}
		box[0] = -box[0];
		return box;
	}

	/**
	 * Outlines both boxes at the unit's position. Both arrays are null unless loadFrames has run
	 * for a type from 50 to 62.
	 */
	public void drawHitBoxes() {
		Painter.drawRect((byte) 1, this.x + this.hitBox[0], this.y + this.hitBox[1], this.hitBox[2], this.hitBox[3], false, 36, 16711680, 100);
		Painter.drawRect((byte) 1, this.x + this.attackBox[0], this.y + this.attackBox[1], this.attackBox[2], this.attackBox[3], false, 36, 16776960, 100);
	}

	/**
	 * Here x and y are cell coordinates. Image 20 is centered in the cell when a tile exists
	 * there, and image 19 is drawn from the cell corner otherwise.
	 */
	void drawOverlay() {
		if (Game.map.tileTypeAt(this.x, this.y) != -1) {
			int x = (this.x * TileMapView.tileWidth) + (TileMapView.tileWidth / 2);
			int y = this.y * TileMapView.tileHeight;
			Painter.drawImage(20, x, y + (TileMapView.tileHeight / 2), 3, (byte) 0, 1000);
		} else {
			int x = this.x * TileMapView.tileWidth;
			Painter.drawImage(19, x, this.y * TileMapView.tileHeight, 20, (byte) 0, 1000);
		}
	}

	void drawRing(int x, int y, int index) {
		Painter.drawFrame(43, index, x, y, SpriteDataLoader.iceShorts, SpriteDataLoader.iceFrames, false, false, y);
	}

	/**
	 * A running stun is not extended. Restarting stateTimer makes render index the ring frames
	 * from 0.
	 */
	void startStun() {
		if (this.stunTimer <= 0) {
			this.stunTimer = this.stunDuration;
			this.stateTimer = 0;
		}
	}

	/**
	 * Draws one frame, but only after the effects have been processed. States 19 and 8 draw
	 * nothing more, and a stunned unit draws only the ring.
	 */
	public void render() {
		// Refreshes the boxes so they match the frame chosen by the last updateState.
		loadFrames();
		if (this.frameIndex == -1) {
			return;
		}
		// Effects are resolved before any sprite is drawn. A hit can therefore change state or hp
		// on the same frame.
		processEffects(this.effectQueue);
		if (this.stunTimer > 0) {
			this.stunTimer--;
			// The ring cycles frames 2 to 7. The table has 24 entries, and stunDuration is 20.
			byte[] ringFrames = {2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7};
			drawRing(this.x, this.y, ringFrames[this.stateTimer]);
			return;
		}
		// Units in state 19 or 8 skip the sprite, the info image and the bars.
		if (this.state != 19 && this.state != 8) {
			switch (this.type) {
				case TYPE_0:
					if (Game.map.tileTypeAt(this.x, this.y) != -1) {
						int x = (this.x * TileMapView.tileWidth) + (TileMapView.tileWidth / 2);
						int y = this.y * TileMapView.tileHeight;
						Painter.drawImage(20, x, y + (TileMapView.tileHeight / 2), 3, (byte) 0, 50);
						break;
					}
					Painter.drawImage(19, this.x * TileMapView.tileWidth, this.y * TileMapView.tileHeight, 20, (byte) 0, 50);
					break;
				// Types 20 to 24 choose a sheet by level, and they mirror it only when direction
				// is 4. After the sprite, they draw the size shape through drawBarsAt.
				case TYPE_20:
					drawInfo(this.x - 12, this.y + 2, this.y);
					switch (this.level) {
						case 1:
							Painter.drawFrame(73, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.clipShortsR0, SpriteDataLoader.clipFramesR0, this.direction == 4, false, this.y);
							break;
						case 2:
							Painter.drawFrame(74, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.clipShortsR1, SpriteDataLoader.clipFramesR1, this.direction == 4, false, this.y);
							break;
						case 3:
							Painter.drawFrame(76, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.clipShortsR2, SpriteDataLoader.clipFramesR2, this.direction == 4, false, this.y);
							break;
						case 4:
							Painter.drawFrame(91, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.unusedShortsA, SpriteDataLoader.unusedFramesA, this.direction == 4, false, this.y);
							break;
						case 5:
							Painter.drawFrame(92, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.unusedShortsB, SpriteDataLoader.unusedFramesB, this.direction == 4, false, this.y);
							break;
						default:
							break;
					}
					drawBarsAt(this.hitX, this.hitY, this.sizeIndex);
					break;
				case TYPE_21:
					drawInfo(this.x - 12, this.y + 2, this.y);
					switch (this.level) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							Painter.drawFrame(77, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.clipShortsR5, SpriteDataLoader.clipFramesR5, this.direction == 4, false, this.y);
							break;
						default:
							break;
					}
					drawBarsAt(this.hitX, this.hitY, this.sizeIndex);
					break;
				case TYPE_22:
					drawInfo(this.x - 12, this.y + 2, this.y);
					switch (this.level) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							Painter.drawFrame(78, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.clipShortsR6, SpriteDataLoader.clipFramesR6, this.direction == 4, false, this.y);
							break;
						default:
							break;
					}
					drawBarsAt(this.hitX, this.hitY, this.sizeIndex);
					break;
				case TYPE_23:
					drawInfo(this.x - 12, this.y + 2, this.y);
					switch (this.level) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							Painter.drawFrame(79, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.clipShortsR7, SpriteDataLoader.clipFramesR7, this.direction == 4, false, this.y);
							break;
						default:
							break;
					}
					drawBarsAt(this.hitX, this.hitY, this.sizeIndex);
					break;
				case TYPE_24:
					drawInfo(this.x - 12, this.y + 2, this.y);
					switch (this.level) {
						case 1:
							Painter.drawFrame(80, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.clipShortsR8, SpriteDataLoader.clipFramesR8, this.direction == 4, false, this.y);
							break;
						case 2:
							Painter.drawFrame(81, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.clipShortsR9, SpriteDataLoader.clipFramesR9, this.direction == 4, false, this.y);
							break;
						case 3:
							Painter.drawFrame(75, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.clipShortsR10, SpriteDataLoader.clipFramesR10, this.direction == 4, false, this.y);
							break;
						case 4:
							Painter.drawFrame(88, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.unusedShortsC, SpriteDataLoader.unusedFramesC, this.direction == 4, false, this.y);
							break;
						case 5:
							Painter.drawFrame(89, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.unusedShortsD, SpriteDataLoader.unusedFramesD, this.direction == 4, false, this.y);
							break;
						default:
							break;
					}
					drawBarsAt(this.hitX, this.hitY, this.sizeIndex);
					break;
				case TYPE_50:
					drawInfo(this.x - 12, this.y + 2, this.y);
					Painter.drawFrame(21, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE1, SpriteDataLoader.effectFramesE1, this.flipped, false, this.y);
					drawHealth(this.x - 16, this.y - 50);
					break;
				case TYPE_51:
					drawInfo(this.x - 12, this.y + 2, this.y);
					Painter.drawFrame(29, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE2, SpriteDataLoader.effectFramesE2, this.flipped, false, this.y);
					drawHealth(this.x - 16, this.y - 50);
					break;
				case TYPE_52:
					drawInfo(this.x - 12, this.y + 2, this.y);
					Painter.drawFrame(30, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE3, SpriteDataLoader.effectFramesE3, this.flipped, false, this.y);
					drawHealth(this.x - 16, this.y - 50);
					break;
				case TYPE_53:
					drawInfo(this.x - 12, this.y + 2, this.y);
					Painter.drawFrame(31, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE4, SpriteDataLoader.effectFramesE4, this.flipped, false, this.y);
					drawHealth(this.x - 16, this.y - 50);
					break;
				case TYPE_54:
					drawInfo(this.x - 12, this.y + 2, this.y);
					Painter.drawFrame(32, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE5, SpriteDataLoader.effectFramesE5, this.flipped, false, this.y);
					drawHealth(this.x - 16, this.y - 50);
					break;
				case TYPE_55:
					drawInfo(this.x - 12, this.y + 2, this.y);
					Painter.drawFrame(33, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE6, SpriteDataLoader.effectFramesE6, this.flipped, false, this.y);
					drawHealth(this.x - 16, this.y - 50);
					break;
				case TYPE_56:
					drawInfo(this.x - 12, this.y + 2, this.y);
					Painter.drawFrame(34, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE7, SpriteDataLoader.effectFramesE7, this.flipped, false, this.y);
					drawHealth(this.x - 16, this.y - 50);
					break;
				case TYPE_57:
					drawInfo(this.x - 12, this.y + 2, this.y);
					Painter.drawFrame(35, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE8, SpriteDataLoader.effectFramesE8, this.flipped, false, this.y);
					drawHealth(this.x - 16, this.y - 50);
					break;
				// Types 58, 60, 61 and 62 use their first sheet while walking in state 21, and
				// their second sheet in every other state.
				case TYPE_58:
					drawInfo(this.x - 12, this.y + 2, this.y);
					if (this.state == 21) {
						Painter.drawFrame(36, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE9First, SpriteDataLoader.effectFramesE9First, this.flipped, false, this.y);
						drawHealth(this.x - 16, this.y - 50);
						break;
					}
					Painter.drawFrame(37, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE9Second, SpriteDataLoader.effectFramesE9Second, this.flipped, false, this.y);
					drawHealth(this.x - 16, this.y - 50);
					break;
				case TYPE_59:
					drawInfo(this.x - 12, this.y + 2, this.y);
					Painter.drawFrame(22, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE10, SpriteDataLoader.effectFramesE10, this.flipped, false, this.y);
					drawHealth(this.x - 16, this.y - 50);
					break;
				case TYPE_60:
					drawInfo(this.x - 12, this.y + 2, this.y);
					if (this.state == 21) {
						Painter.drawFrame(23, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE11First, SpriteDataLoader.effectFramesE11First, this.flipped, false, this.y);
						drawHealth(this.x - 16, this.y - 50);
						break;
					}
					Painter.drawFrame(24, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE11Second, SpriteDataLoader.effectFramesE11Second, this.flipped, false, this.y);
					drawHealth(this.x - 16, this.y - 50);
					break;
				case TYPE_61:
					drawInfo(this.x - 12, this.y + 2, this.y);
					if (this.state == 21) {
						Painter.drawFrame(25, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE12First, SpriteDataLoader.effectFramesE12First, this.flipped, false, this.y);
						drawHealth(this.x - 16, this.y - 50);
						break;
					}
					Painter.drawFrame(26, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE12Second, SpriteDataLoader.effectFramesE12Second, this.flipped, false, this.y);
					drawHealth(this.x - 16, this.y - 50);
					break;
				case TYPE_62:
					drawInfo(this.x - 12, this.y + 2, this.y);
					if (this.state == 21) {
						Painter.drawFrame(27, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE13First, SpriteDataLoader.effectFramesE13First, this.flipped, false, this.y);
						drawHealth(this.x - 16, this.y - 50);
						break;
					}
					Painter.drawFrame(28, this.frameIndex, this.x, this.y + this.attackOffset, SpriteDataLoader.effectShortsE13Second, SpriteDataLoader.effectFramesE13Second, this.flipped, false, this.y);
					drawHealth(this.x - 16, this.y - 50);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Game.gameState values 50, 100, 150 and 200 set directions 1, 2, 4 and 3. Value 250 toggles
	 * between states 9 and 10, and value 260 resets gameState to 0.
	 */
	void checkTransition() {
		switch (Game.gameState) {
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
				if (this.state == 9) {
					setNextState((short) 10);
					break;
				}
				setNextState((short) 9);
				break;
			case 260:
				Game.gameState = 0;
				break;
			default:
				break;
		}
	}

	/**
	 * Callers pass y as the layer, so the image sorts by depth with the sprite.
	 */
	void drawInfo(int x, int y, int layer) {
		Painter.drawImage(41, x, y, 36, (byte) 0, layer);
	}

	/**
	 * Draws the size row at x, then a copy with transform 1 directly to its right at x plus the
	 * row width.
	 */
	void drawRangeRing(int x, int y, int index) {
		Painter.drawImageRect(38, x, y, sizeTable[index], 20, (byte) 0, 20);
		Painter.drawImageRect(38, x + sizeTable[index][2], y, sizeTable[index], 20, (byte) 1, 20);
	}

	/**
	 * Draws the same two-part shape as drawRangeRing, but only when this unit's cell is the
	 * player's cell.
	 */
	void drawBarsAt(int x, int y, int index) {
		int cellIndex = Game.map.pixelToIndex(this.x, this.y);
		TileMapView tileMap = Game.map;
		// The player's x and y are in cell units, so both are multiplied by the tile size before
		// the lookup.
		int playerX = Game.player.x * TileMapView.tileWidth;
		int playerY = Game.player.y;
		if (cellIndex == tileMap.pixelToIndex(playerX, playerY * TileMapView.tileHeight)) {
			Painter.drawImageRect(38, x, y, sizeTable[index], 20, (byte) 0, 20);
			Painter.drawImageRect(38, x + sizeTable[index][2], y, sizeTable[index], 20, (byte) 1, 20);
		}
	}

	/**
	 * Keys -1 or 50, -4 or 54, -2 or 56, and -3 or 52 set directions 1, 2, 3 and 4. Key -7 clears
	 * animations, and key -6 also switches to screen 3. Key -5 or 53 opens a city screen for the
	 * current cell.
	 */
	public void handleKey(int key) {
		if (this.disabled) {
			return;
		}
		GameScreen.setFlag(key);
		switch (key) {
			case -7:
				Game.animations.removeAllElements();
				break;
			case -6:
				GameScreen.setScreen((byte) 3);
				Game.animations.removeAllElements();
				break;
			case -5:
			case 53: {
				// The select key is ignored while the first tutorial step is past 1 and the second
				// is below 2.
				if (GameScreen.tutorialSteps[0] > 1 && GameScreen.tutorialSteps[1] < 2) {
					return;
				}
				// An empty cell, where the tile type is -1, opens city state 0 and allows upgrades
				// again.
				if (Game.map.tileTypeAt(this.x, this.y) == -1) {
					CityScreen.setScreenState(0);
					CityScreen.upgradeLocked = false;
					break;
				}
				// A cell with no tower does nothing. For a tower, both branches open city state 7.
				int index = game.findTowerAt(this.x, this.y);
				if (index == -1) {
					break;
				}
				GameObject entity = (Unit) game.towers.elementAt(index);
				if (entity.level == entity.maxLevel) {
					CityScreen.setScreenState(7);
					break;
				}
				CityScreen.setScreenState(7);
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
		// Clamps to the map in cell units, as updateState does for type 0.
		this.x = (short) Math.max(0, this.x);
		this.x = (short) Math.min(this.x, TileMapView.mapSize[0] - 1);
		this.y = (short) Math.max(0, this.y);
		this.y = (short) Math.min(this.y, TileMapView.mapSize[1] - 1);
	}

	public void handleCursorKey(int key) {
		if (this.disabled) {
			return;
		}
		GameScreen.setFlag(key);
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
		this.x = (short) Math.max(0, this.x);
		this.x = (short) Math.min(this.x, TileMapView.mapSize[0] - 1);
		this.y = (short) Math.max(0, this.y);
		this.y = (short) Math.min(this.y, TileMapView.mapSize[1] - 1);
	}

	/**
	 * Clears the direction on release, unless the game is dragging.
	 */
	public void handleKeyRelease(int key) {
		if (this.disabled) {
			return;
		}
		if (game.dragging) {
			return;
		}
		setAction((byte) 0);
	}

	/**
	 * stateTimer 0 to 4 gives 4, 5 to 9 gives 9, and anything above gives 20.
	 */
	public void updateAnimFrame() {
		if (this.stateTimer <= 4) {
			this.animFrame = 4;
		} else if (this.stateTimer <= 9) {
			this.animFrame = 9;
		} else {
			this.animFrame = 20;
		}
	}

	/**
	 * Takes effect at once instead of waiting for updateState, and restarts the animation.
	 */
	public void setNextState(short nextState) {
		this.nextState = nextState;
		this.stateTimer = 0;
		this.state = nextState;
	}

	/**
	 * The old direction is kept in prevAction before it is replaced.
	 */
	public void setAction(byte action) {
		this.prevAction = this.direction;
		this.direction = action;
	}

	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * Handles a hit from a queued effect. The damage is doubled and the bar shows for 8 frames. On
	 * death the unit enters state 8 and adds score by type. Otherwise an animation for the hit
	 * kind is added, and kind 2 puts the unit in state 25.
	 */
	public void takeHit(int damage, int hitKind) {
		this.active = false;
		// For example, hp 100 hit for 30 drops to 40.
		this.hp -= damage * 2;
		this.hitCooldown = 8;
		if (this.hp <= 0) {
			setNextState((short) 8);
			Game.addAnimation(this.x, this.y - this.height, hitKind == 3 ? (byte) 40 : (byte) 8, this.flipped ? 1 : 0, 0, 0);
			// Types 50 to 59 score 4, type 60 scores 15, and types 61 and 62 score 30. Other types
			// score nothing.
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
					Game.addAnimation(this.x, this.y - this.height, (byte) 3, this.flipped ? 1 : 0, 0, 0);
					break;
				case 3:
					Game.addAnimation(this.x, this.y - this.height, (byte) 39, this.flipped ? 1 : 0, 0, 0);
					break;
				default:
					Game.addAnimation(this.x, this.y - this.height, (byte) 2, this.flipped ? 1 : 0, 0, 0);
					break;
			}
			// Kind 2 puts the unit in state 25, the half-speed walk in applyFrames.
			if (hitKind == 2) {
				setNextState((short) 25);
			}
		}
	}

	/**
	 * Ignored in states 19, 8, 12 and 13. The reduction is subtracted with a floor of 1, so 10
	 * against 12 still deals 1. A hit that lands shows animation 38 and enters state 8 on death or
	 * state 17 otherwise.
	 */
	public void applyDamage(int damage, int reduction) {
		if (this.state != 19 && this.state != 8 && this.state != 12 && this.state != 13) {
			damage -= reduction;
			if (damage < 1) {
				damage = 1;
			}
			// Lands only when cooldown is 0, and each hit sets 15 frames of cooldown. Both
			// updateState and drawHealth count it down, so the window can end sooner.
			if (this.hitCooldown == 0) {
				this.hp -= damage;
				this.hitCooldown = 15;
				Game.addAnimation(this.x, this.y, (byte) 38, this.flipped ? 1 : 0, 0, 0);
				if (this.hp <= 0) {
					setNextState((short) 8);
				} else {
					setNextState((short) 17);
				}
			}
		}
	}

	/**
	 * Level 3 gives hpFull 120, power 80, attack 6 and nextLevelExp 10 + 45 = 55.
	 */
	public void setLevel(int level) {
		this.hpFull = 60 + level * 20;
		this.mpFull = 60 + level * 20;
		this.power = 50 + level * 10;
		this.attack = 3 + level;
		this.hitRate = 25 + level;
		this.dodgeRate = 25 + level;
		this.defense = 5 + level;
		this.expReward = 20 + level * 20;
		this.goldReward = level * 5;
		this.nextLevelExp = 10 + 5 * level * level;
	}

	public void spawnAt(short[] data) {
		// Layout of data: x, y, type truncated to a byte, facing (nonzero means flipped), level.
		this.maxHpScale = Game.randomRange(15, 25);
		this.renderX = this.x = data[0];
		this.y = data[1];
		this.renderY = this.y;
		this.type = (byte) data[2];
		if (data[3] == 0) {
			this.flipped = false;
		} else {
			this.flipped = true;
		}
		// homeX and homeY record the spawn point as shorts.
		this.range = 200;
		this.level = data[4];
		this.state = 9;
		this.nextState = 9;
		this.homeX = (short) this.x;
		this.homeY = (short) this.y;
		this.level = Game.randomRange(1, 5);
		// level is a random value from 1 to 5. For level 3, hpFull is 270 on level 0 and 380
		// otherwise, power is (5 + 9) * 2 = 28, and armor is 12.
		this.hpFull = (Game.level == 0 ? 240 : 350) + this.level * 10;
		// The unit faces direction 3 and ends in state 21, so it starts walking down at once.
		setAction((byte) 3);
		this.mpFull = 60 + this.level * 5;
		this.power = (5 + this.level * 3) * 2;
		this.attack = this.level * 5;
		this.armor = 4 * this.level;
		this.hp = this.hpFull;
		setNextState((short) 21);
	}

	/**
	 * Delegates to the viewport test, using this unit's width and height with 36.
	 */
	public boolean isNear(int x, int y) {
		if (GameUtil.isInViewport(x, y, this.width, this.height, 36)) {
			return true;
		}
		return false;
	}

	/**
	 * value must lie within center ± radius, ends included, and the depths must differ by less
	 * than 10. For example, center 100 with radius 20 accepts 120 and rejects 121.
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

	/**
	 * The comparison is strict. For example, 5 and 8 with distance 3 are not close.
	 */
	public boolean closeTo(int a, int b, int distance) {
		if (Math.abs(a - b) < distance) {
			return true;
		}
		return false;
	}

	public void onIdle(int x, int y) {
	}

	/**
	 * Left or right keys mark the unit active. From idle, left turns it to face left and right to
	 * face right, and either starts state 21.
	 */
	public void updateAI() {
		if (GameScreen.isFlagSet(52) || GameScreen.isFlagSet(-3) || GameScreen.isFlagSet(54) || GameScreen.isFlagSet(-4)) {
			this.active = true;
		}
		// Both state and nextState must be 9, so a state change that is already pending is not
		// overridden.
		if (this.state == 9 && this.nextState == 9) {
			if (GameScreen.isFlagSet(52) || GameScreen.isFlagSet(-3)) {
				this.flipped = true;
				setNextState((short) 21);
			} else if (GameScreen.isFlagSet(54) || GameScreen.isFlagSet(-4)) {
				this.flipped = false;
				setNextState((short) 21);
			}
		}
	}

	/**
	 * Mode 0 leaves dir as it is. Mode 4 swaps 1 with 2 and 3 with 4. Any other nonzero mode maps
	 * 1 to 4, 2 to 3, 3 to 2 and 4 to 1. Values outside 1 to 4 pass through.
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
	 * Slots 9 and 10 start at 0. For kind 3, findTurn fills them with the predicted landing point.
	 */
	public void addHitEffect(int x, int y, int kind, int dir, int speedX, int speedY, int duration, int damage, int counter) {
		this.effectQueue.addElement(new int[]{x, y, kind, dir, speedX, speedY, duration, damage, counter, 0, 0});
	}

	/**
	 * Maps the angle to one of 12 codes in 30-degree sectors. The code is 2 below 30, 1 below 60
	 * and 0 below 90, then it counts down from 11 to 3. For example, 45 gives 1 and 200 gives 8,
	 * and any negative angle gives 2.
	 */
	byte angleToDir(int angle) {
		if (angle < 30) {
			return 2;
		}
		if (angle < 60) {
			return 1;
		}
		if (angle < 90) {
			return 0;
		}
		if (angle < 120) {
			return 11;
		}
		if (angle < 150) {
			return 10;
		}
		if (angle < 180) {
			return 9;
		}
		if (angle < 210) {
			return 8;
		}
		if (angle < 240) {
			return 7;
		}
		if (angle < 270) {
			return 6;
		}
		if (angle < 300) {
			return 5;
		}
		if (angle < 330) {
			return 4;
		}
		return 3;
	}

	public void findTurn(Vector effects) {
		// Runs from updateState and only steers. It never removes entries, and the counter in slot 8
		// is advanced by processEffects.
		for (int index = effects.size() - 1; index >= 0; index--) {
			int[] effect = (int[]) effects.elementAt(index);
			boolean noTarget = effect[3] == -1;
			switch (effect[2]) {
				case 0:
				case 2:
					// At counter 3 the heading is fixed once toward this creature. From then on
					// the effect homes 2 pixels per call toward the top of the body, y -
					// height.
					if (effect[8] == 3) {
						int angle = Painter.angleOf(this.x - effect[0], -(this.y - effect[1]));
						effect[3] = game.directionFromAngle(angle);
					}
					if (effect[8] > 2) {
						int[] step = Game.computeStep(effect[0], effect[1], this.x, this.y - this.height, 2);
						effect[0] += step[0];
						effect[1] += step[1];
					}
					break;
				// Kind 1 homes in the same way, but its heading comes from the 12-sector
				// angleToDir instead of game.directionFromAngle.
				case 1:
					if (effect[8] == 3) {
						effect[3] = angleToDir(Painter.angleOf(this.x - effect[0], -(this.y - effect[1])));
					}
					if (effect[8] > 2) {
						int[] step = Game.computeStep(effect[0], effect[1], this.x, this.y - this.height, 2);
						effect[0] += step[0];
						effect[1] += step[1];
					}
					break;
				// At counter 3, a thrown effect aims at where this unit will be 10 steps ahead. It
				// sets the flight length, a horizontal speed and an upward start speed, then takes
				// its first step. After that, the vertical speed grows by 1 per call, like
				// gravity.
				case 3:
					if (effect[8] == 3) {
						int[] predicted = predictPosition(10);
						effect[9] = predicted[0];
						effect[10] = predicted[1];
						effect[6] = stepCount(effect[0], predicted[0]);
						effect[4] = clampStep(effect[0], predicted[0], effect[6]);
						// The upward speed makes the arc land on the predicted y. For example,
						// equal start and end y with 11 steps gives 121 / 22 = 5, and speeds from
						// -5 to 5 sum to 0.
						effect[5] = -jumpVelocity(effect[1], predicted[1], effect[6]);
						effect[0] += effect[4];
						effect[1] += effect[5];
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

	/**
	 * Counts each effect's slot 8 up by one per call, draws the effect, and resolves it into
	 * takeHit. The loop runs backwards so that removeElementAt doesn't skip the next entry.
	 */
	public void processEffects(Vector effects) {
		int[] effect = null;
		boolean hit = false;
		for (int index = effects.size() - 1; index >= 0; index--) {
			hit = false;
			effect = (int[]) effects.elementAt(index);
			switch (effect[2]) {
				case 0:
				case 1:
				case 2:
					// Kinds 0 to 2 are drawn from counter 4. At counter 5 they snap to the top of
					// the body and hit.
					if (++effect[8] == 5) {
						hit = true;
						effect[0] = this.x;
						effect[1] = this.y - this.height;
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
						// A kind 2 hit that leaves the unit alive stuns it with a chance of
						// duration × 15 percent. Otherwise the unit goes to state 25.
						if (effect[2] == 2 && this.hp > 0) {
							if (Game.chancePercent(effect[6] * 15)) {
								startStun();
							} else {
								setNextState((short) 25);
							}
						}
						effects.removeElementAt(index);
					}
					break;
				case 3:
					// A thrown effect is drawn from counter 4. Once its counter passes 3 plus its
					// duration, it is placed on the predicted point.
					if (++effect[8] > 3) {
						if (effect[8] > 3 + effect[6]) {
							effect[0] = effect[9];
							effect[1] = effect[10];
						}
						drawFlash(effect[0], effect[1], effect[3]);
					}
					if (effect[8] > 3 + effect[6]) {
						// Shakes the map for 6 steps, unless a shake is already running, then
						// deals the hit and removes the effect.
						if (TileMapView.shakeSteps < 1) {
							TileMapView.shakeSteps = 6;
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
		int x = this.x;
		int y = this.y;
		// Runs the real move so that tile turns are followed. A stunned unit doesn't move, so the
		// prediction is its current position. flipped keeps the value from the last simulated
		// step.
		byte savedAction = this.direction;
		for (int step = 0; step < steps; step++) {
			switch (this.direction) {
				case 1:
					move(0, -this.walkStepY);
					break;
				case 2:
					this.flipped = false;
					move(this.walkStepX, 0);
					break;
				case 3:
					move(0, this.walkStepY);
					break;
				case 4:
					this.flipped = true;
					move(-this.walkStepX, 0);
					break;
				default:
					break;
			}
		}
		result[0] = this.x;
		result[1] = this.y;
		// Restoring the direction and position undoes the turns that move applied during the
		// simulation.
		this.direction = savedAction;
		this.x = x;
		this.y = y;
		return result;
	}

	/**
	 * Short throws use a fixed 11 steps, and longer ones use one step per 12 pixels plus 1. For
	 * example, 50 pixels gives 11 steps, and 200 gives 17.
	 */
	public int stepCount(int from, int to) {
		int count;
		if (Math.abs((to - from) / 10) < MAX_TURN_STEPS) {
			count = 11;
		} else {
			count = (Math.abs(to - from) / MAX_TURN_STEPS) + 1;
		}
		return count;
	}

	/**
	 * The per-step horizontal speed is limited to ±12. For example, 50 pixels over 11 steps gives
	 * 4.
	 */
	public int clampStep(int from, int to, int steps) {
		int step = (to - from) / steps;
		if (step > MAX_TURN_STEPS) {
			step = MAX_TURN_STEPS;
		}
		if (step < -12) {
			step = -12;
		}
		return step;
	}

	/**
	 * This is the start speed v for which steps × v minus the gravity term covers the distance,
	 * with integer division.
	 */
	int jumpVelocity(int from, int to, int steps) {
		return ((steps * steps) - ((to - from) * 2)) / (2 * steps);
	}

	void drawFlash(int x, int y, int dir) {
		// Cycles through the four 15-pixel cells of image 121, one per frame, drawn on layer y
		// + 1.
		Painter.drawImageRect(121, x, y, new int[][]{{0, 0, 15, 15}, {16, 0, 15, 15}, {0, 16, 15, 15}, {16, 16, 15, 15}}[GameScreen.tickCount % 4], 33, (byte) 0, this.y + 1);
	}

	/**
	 * Directions 1 to 4 use even frames from 8 to 14, and directions 5 to 8 use odd frames from 9
	 * to 15. Any other value shows frame 0.
	 */
	void drawSlash(int x, int y, int dir) {
		int frame = 0;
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
		Painter.drawFrame(120, frame, x, y + this.attackOffset, SpriteDataLoader.shot3Shorts, SpriteDataLoader.shot3Frames, false, false, y);
	}

	/**
	 * The direction is used directly as the frame index in the shot sheet.
	 */
	void drawSpark(int x, int y, int dir) {
		Painter.drawFrame(119, dir, x, y + this.attackOffset, SpriteDataLoader.shot2Shorts, SpriteDataLoader.shot2Frames, false, false, y);
	}

	/**
	 * Picks one of four source rectangles and a transform for the direction. Directions 2 and 4
	 * share rectangle 3, with 4 mirrored by transform 1. Unlisted directions use rectangle 0
	 * unchanged.
	 */
	void drawBlast(int x, int y, int dir) {
		int[][] rects = {new int[]{0, 0, 16, 33}, new int[]{16, 1, 28, 25}, new int[]{44, 1, 28, 25}, new int[]{72, 10, 33, 16}};
		int transform = 0;
		int rectIndex = 0;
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
		Painter.drawImageRect(118, x, y, rects[rectIndex], 3, (byte) transform, this.y + 1);
	}

	/**
	 * Types outside 20 to 24 keep their current power. Type 24 at level 3 gives 500; type 21 at
	 * level 1 gives 75.
	 */
	void setPowerByType(int type, int level) {
		switch (type) {
			case 20:
				this.power = level * 100;
				break;
			case 21:
				this.power = level * 100 - 25;
				break;
			case 22:
				this.power = level * 25;
				break;
			case 23:
				this.power = level * 50;
				break;
			case 24:
				this.power = level * 150 + 50;
				break;
			default:
				break;
		}
	}

	/**
	 * Types 50 to 62 set hpFull from the level and refill hp. Level 0 first sets hp to 1, but
	 * these types then overwrite it. For example, type 50 at wave 0 gets 20.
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
				// Type 58 adds 2 to the level. For example, wave 1 gives 200 × 3 + 1300 = 1900.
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
	 * Walking speed per type ranges from 2 to 5 pixels. The level argument is not read, and
	 * unlisted types keep their current steps.
	 */
	void setStepByType(int type, int level) {
		switch (type) {
			case 50:
			case 51:
			case 56:
				this.walkStepX = 3;
				this.walkStepY = 3;
				break;
			case 52:
			case 57:
			case 58:
			case 60:
				this.walkStepX = 4;
				this.walkStepY = 4;
				break;
			case 53:
			case 54:
			case 55:
			case 59:
				this.walkStepX = 2;
				this.walkStepY = 2;
				break;
			case 61:
				this.walkStepX = 5;
				this.walkStepY = 5;
				break;
			case 62:
				this.walkStepX = 5;
				this.walkStepY = 5;
				break;
			default:
				break;
		}
	}
}
