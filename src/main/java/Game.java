/*
 * Runs one level of a tower-defence game on a tile map. Enemies are created from per-level wave
 * tables and move as Units, and each one that leaves the map or reaches a level's fixed exit point
 * costs the player one hp; towers in range attach shots to the enemies. update() advances
 * spawning, enemies, traps, towers and projectiles only while running is true, then always
 * advances the player and the camera. render() advances the shared ticks clock, paints the map,
 * player, HUD, enemies, towers and effects, and runs tower targeting and trap collision through
 * updateAll(). Much of the state is static and shared with other screens: level, ticks, player,
 * instance, and the traps, pickups, projectiles and animations vectors. GameScreen.instance must
 * exist before construction, and changeState steps 2, 4, 5 and 8 must have created the vectors and
 * loaded the waves before update() or render() is used.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Game {

    /**
     * Copied from GameScreen.instance in the constructor. spawnTick, update and startLevel read
     * and set its state, and while its state is 14 spawning and wave advance stop.
     */
    static  GameScreen  screen;
    /**
     * Built as a 320 by 240 view. Its tile size, map size and camera position are read for bounds
     * tests, tower lookup, culling and drawing, and changeState(8) calls loadLevel on it.
     */
    static  TileMapView map;
    /**
     * Unit objects spawned from waves. It is null until changeState(5) and again after
     * clearEnemies. The update, paint and lookup methods return early on null, but spawnTick adds
     * to it directly, so step 5 must run before any spawning.
     */
    Vector              enemies;
    /**
     * Unit objects acting as towers, null until changeState(5). findTowerAt returns an index into
     * this vector, and no method in this class adds to it.
     */
    Vector              towers;
    /**
     * int[] entries in the addAnimationEntry layout: slots 0 and 1 hold the position, 2 the kind,
     * 4 and 5 the per-step movement, 6 and 7 the collision size, and 8 a step counter.
     * changeState(4) replaces it with an empty vector.
     */
    static  Vector      traps;
    /**
     * int[10] entries from addPickup: slots 0 and 1 hold the pixel position, 2 the kind and 3
     * extra data. collectPickup gives the kinds -1, -2 and -3 their own handling. changeState(2)
     * replaces it with an empty vector.
     */
    static  Vector      pickups;
    /**
     * Uses the same int[] layout as traps. advanceAnimations moves its entries in update() and
     * cullAnimations drops off-screen ones in render().
     */
    static  Vector      projectiles;

    /**
     * Current level. Every per-level switch here covers 0 to 18. It chooses the wave table, the
     * map passed to loadLevel, the badge image and the fixed exit points. A value outside 0 to 18
     * leaves waves unchanged in loadWaves.
     */
    static byte         level  = 0;
    static byte         mode   = 0;
    /**
     * Shared by every random helper here. Each helper applies >>> 1 before %, which clears the
     * sign bit so the remainder is never negative.
     */
    static Random       random = new Random();
    /**
     * Advanced once per render() call and reset by changeState(8) and at the end of each wave.
     * spawnTick times both the spawns and the end of a wave from it.
     */
    static int          ticks  = 0;

    /**
     * Set to the newest Game by the constructor.
     */
    static  Game instance;
    /**
     * Starts at 200 and changeState(8) resets it to 200. Within this class only drawHud reads it.
     */
    int                 gold               = 200;
    /**
     * The player Unit. Its hp doubles as the number of enemy escapes still allowed: 20 at the
     * start of a level, one less per escape, with the lose screen at 0. drawHud also clamps hp to
     * hpFull.
     */
    static  Unit        player;
    boolean             cleared            = false;
    /**
     * Counts down frames of a transition: update() lowers it by one per call. While it is above 0,
     * render() skips the HUD and fills the screen instead of painting the map normally.
     */
    int                 cooldown;
    static int          gameState;
    byte                nextLevel;

    /**
     * The numbers 50 to 62 named here include 50 to 61, the values that fill the wave tables in
     * loadWaves.
     */
    public static final byte TILE_50 = 50;
    public static final byte TILE_51 = 51;
    public static final byte TILE_52 = 52;
    public static final byte TILE_53 = 53;
    public static final byte TILE_54 = 54;
    public static final byte TILE_55 = 55;
    public static final byte TILE_56 = 56;
    public static final byte TILE_57 = 57;
    public static final byte TILE_58 = 58;
    public static final byte TILE_59 = 59;
    public static final byte TILE_60 = 60;
    public static final byte TILE_61 = 61;
    public static final byte TILE_62 = 62;

    /**
     * One row per wave. spawnTick passes each byte, in row order, to new Unit as the enemy type,
     * and loadWaves rebuilds the whole table.
     */
    byte[][]        waves;
    /**
     * Index, in the current row, of the next enemy to spawn. loadWaves resets it to 0.
     */
    int             spawnIndex         = 0;
    /**
     * Printed when the player loses. This class never changes it.
     */
    int             score              = 0;
    byte            spawnLimit;
    byte            spawnStep;

    int             frame              = 0;
    /**
     * When false, update() skips spawning and the enemy, trap, tower and projectile steps, but
     * cooldown, the player and the camera still advance. render() ignores it.
     */
    static  boolean running;                        // false while paused
    byte            lastAction;
    static  short   waveCount          = 0;
    /**
     * Index of the current row in waves. The HUD shows it as wave + 1, and it wraps to 0 after the
     * last row.
     */
    int             wave;
    /**
     * Row count of waves, set by loadWaves: 15 for level 0 and 20 for levels 1 to 18.
     */
    int             waveTotal;


    /**
     * The values 101 to 109 here are the same numbers processPickups matches as pickup kinds.
     */
    public static final byte TYPE_101       = 101;
    public static final byte TYPE_102       = 102;
    public static final byte TYPE_107       = 107;
    public static final byte TYPE_109       = 109;
    public static final byte TYPE_108       = 108;
    public static final byte TYPE_106       = 106;
    public static final byte TYPE_104       = 104;
    public static final byte TYPE_105       = 105;
    public static final byte ACTION_NONE    = 0;
    public static final byte ACTION_START   = 1;
    public static final byte ACTION_PAUSE   = 2;
    public static final byte DIR_UP         = 1;
    public static final byte DIR_DOWN       = 2;
    public static final byte DIR_LEFT       = 3;
    public static final byte LAYER_6        = 6;
    public static final byte LAYER_8        = 8;
    public static final byte LAYER_13       = 13;
    public static final byte LAYER_15       = 15;
    public static final byte LAYER_19       = 19;
    public static final byte LAYER_20       = 20;
    public static final byte LAYER_21       = 21;
    public static final byte LAYER_27       = 27;
    public static final byte LAYER_22       = 22;
    public static final byte LAYER_23       = 23;
    public static final byte LAYER_24       = 24;
    public static final byte LAYER_26       = 26;
    public static final byte LAYER_30       = 30;
    public static final byte LAYER_31       = 31;
    public static final byte LAYER_32       = 32;
    public static final byte LAYER_33       = 33;
    public static final byte LAYER_34       = 34;
    public static final byte LAYER_35       = 35;
    public static final byte LAYER_36       = 36;
    public static final byte LAYER_37       = 37;
    public static final byte LAYER_38       = 38;
    public static final byte LAYER_39       = 39;
    public static final byte LAYER_40       = 40;
    public static final byte LAYER_42       = 42;
    public static final byte LAYER_43       = 43;
    public static final byte LAYER_44       = 44;
    /**
     * Short effects stored as int[7] by addAnimation: slots 0 and 1 hold the position, 2 the frame
     * counter that drawAnimations advances, 3 the kind, and 4 to 6 extra data. The vector is
     * static, so it outlives a Game; changeState(4) empties it.
     */
    public static Vector    animations      = new Vector();
    static byte             flag            = 0;
    public static final byte NONE=0;
    boolean dragging;

    /**
     * Length of the three particle arrays that initParticles allocates.
     */
    public static byte      particleCount   = 40;
    /**
     * Per-particle x and y, set by initParticles relative to the camera position.
     */
    public static int[][]   particlePos;
    /**
     * Per-particle x and y movement. initParticles gives every particle the same pair.
     */
    public static int[][]   particleVel;
    /**
     * initParticles sets it to 25 or -25 from player.flipped, so the starting value 20 is replaced
     * on each call.
     */
    public static byte      particleSpeed   = 20;
    /**
     * Height of the view in pixels. initParticles spreads the odd-numbered particles over this
     * many rows.
     */
    int screenHeight        = 240;
    int screenWidth         = 320;
    int scrollY             = 0;
    /**
     * Per-particle type, reallocated by initParticles.
     */
    byte[] particleType     = new byte[particleCount];


    // ========== 引擎关联 ==========
    public Game() {
        // instance is assigned first so it is already set if TileMapView or Unit construction
        // reaches it. GameScreen.instance must already be set, since screen is copied from it.
        instance = this;
        screen = GameScreen.instance;
        // The view is 320 by 240 pixels, and render and cullAnimations add the same width of 320
        // to cameraX.
        map = new TileMapView(320, 240, this);
        player = new Unit(this);
        // onCreate is an empty hook in this class. It runs last, when screen, map and player are
        // already set.
        onCreate();
    }

    void onCreate() {
    }

    public static int[] shuffledCopy(int count, int[] pool) {
        // Picks count distinct elements of pool in random order (a partial Fisher–Yates shuffle)
        // and returns them. pool is shuffled in place, so the caller's array changes. count must
        // not exceed pool.length.
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            // j runs from i to pool.length - 1, so a position already picked is never picked
            // again.
            int j = randomRange(i, pool.length);
            // These four assignments swap pool[i] and pool[j] and keep the new pool[i]. With pool
            // {5, 6, 7}, count 1 and j = 2, pool becomes {7, 6, 5} and the result is {7}.
            result[i] = pool[i];
            pool[i] = pool[j];
            pool[j] = result[i];
            result[i] = pool[i];
        }
        return result;
    }

    public void onAfterInit() {
    }

    /**
     * Per-step setup for the numbered states. Collections read by render() are created here:
     * pickups in step 2, traps and projectiles in step 4, enemies and towers in step 5. render()
     * throws NullPointerException if it runs before steps 2 and 4. The enemy and tower methods
     * instead return early on null.
     */
    public void changeState(int state) {
        switch (state) {
            case 2:
                // A new vector discards any pickups left from before.
                pickups     = new Vector();
                cooldown    = 0;
                scrollY     = 0;
                if (level == 0) {
                    // On level 0 only, an archive entry of kind 32 with data 0 is written at the
                    // index countFilledRows returns. collectPickup treats that same index as the
                    // next free slot.
                    CityScreen.addArchiveEntry(CityScreen.countFilledRows(CityScreen.archive),
                                          CityScreen.archive, (byte) 32, (byte) 0);
                }
            break;
            case 4:
                cleared = false;
                // Effects are emptied, GameUtil.releaseAllImages is called, and the trap and
                // projectile vectors are replaced, so nothing from an earlier level is still
                // drawn, moved or collided with.
                animations.removeAllElements();
                GameUtil.releaseAllImages();
                traps       = new Vector();
                projectiles = new Vector();
                // onTick is an empty hook in this class.
                onTick();
            break;
            case 5:
                // Both vectors start empty.
                enemies = new Vector();
                towers = new Vector();
                GameUtil.getImage(59);
            break;
            case 6:
                // player.resetState receives the level already stored in level.
                player.resetState(level);
            break;
            case 7:
                // Clears the drag flag and re-enables the player.
                dragging = false;
                player.disabled = false;
            break;
            case 8:
                // Step 8 starts a level with 200 gold, 20 escapes allowed (player.hp) and the
                // clock at zero. map.loadLevel and loadWaves both read level, so level must
                // already hold the target level.
                wave = 0;
                gold = 200;
                player.hp = 20;
                ticks = 0;
                map.loadLevel(level);
                loadWaves();
            break;
            case 9:
                // Clears held keys and the same four flags that startLevel clears.
                GameScreen.keyBits = 0;
                GameScreen.clearFlag(54);
                GameScreen.clearFlag(-4);
                GameScreen.clearFlag(52);
                GameScreen.clearFlag(-3);
                // setScreenState(0) is skipped on level 0.
                if (level != 0) {
                    CityScreen.setScreenState(0);
                }
            break;
        }
    }

    public int[] randomSubset(int range, int count) {
        int[] result;
        // Returns count distinct values from 0..range-1 in random order. A range of 0 throws
        // ArithmeticException, and count must be at most range.
        int[] copy = new int[range];
        // copy starts out as 0, 1, ..., range - 1.
        for (int i = 0; i < range; i++) {
            copy[i] = i;
        }
        int k = (random.nextInt() >>> 1) % range;
        // Each index is swapped with a position drawn from the whole array, not only from i
        // onward, and result then takes the first count entries. With range 4 and count 2 the
        // answer is two distinct values from 0 to 3.
        for (int i = 0; i < copy.length; i++) {
            int j = (random.nextInt() >>> 1) % copy.length;
            int temp = copy[i];
            copy[i] = copy[j];
            copy[j] = temp;
        }
        // A count above range throws ArrayIndexOutOfBoundsException in this copy loop.
        result = new int[count];
        for (int i = 0; i < result.length; i++) {
            result[i] = copy[i];
        }
        return result;
    }

    public void printDebugCode(int id) {
        switch (id) {
            case 35:
                // For id 35, prints the player position as a line of array-literal text. Every
                // other id prints nothing.
                System.out.println("{" + player.x + "," + player.y + ",GameRole.TYPE_苹果, 0, 1" + ",},");
            break;
        }
    }

    void loadWaves() {
        // Each case builds a new table, so every call allocates a fresh array, including the call
        // spawnTick makes at each wave change. Level 0 has 15 rows, the first with 3 enemies.
        // Levels 1 to 18 have 20 rows of 10 or 11 enemies each.
        switch (level) {

            case 0:
                waves = new byte[][] { { 55, 55, 55 }, { 50, 55, 55, 55, 50 },
                                       { 52, 50, 50, 50, 52 }, { 54, 54, 52, 54,
                                       54 }, { 55, 55, 53, 55, 55 },
                                       { 55, 57, 55, 55, 55 }, { 57, 54, 58, 53,
                                       53 }, { 52, 52, 57, 53, 53, 53,
                                       57, 57, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55,
                                       55 }, { 57, 57, 57, 57, 53, 53, 50,
                                       55, 55, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53,
                                       55 }, { 52, 55, 55, 55, 53, 55, 55,
                                       55, 55, 52 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57,
                                       50 }, { 52, 52, 55, 55, 55, 58, 55,
                                       55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 52, 52, 52, 50,
                                       50 } };
            break;

            case 1:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56,
                                       56 }, { 57, 57, 57, 57, 52, 52, 52, 50,
                                       50, 50 }, { 57, 57, 57, 57, 56, 56, 56,
                                       55, 55, 55 }, { 57, 57, 57, 57, 57, 52,
                                       52, 52, 52, 52 }, { 55, 55, 55, 55, 56,
                                       56, 56, 54, 54, 54 }, { 53, 53, 53, 53,
                                       53, 53, 59, 59, 59, 59 }, { 53, 53, 53,
                                       53, 52, 52, 52, 50, 50, 50 }, { 52, 52,
                                       60, 53, 53, 53, 57, 60, 55, 55, 55 }, {
                                       55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60,
                                       60 }, { 56, 56, 52, 57, 57, 50, 50, 53,
                                       53, 55 }, { 52, 55, 55, 55, 53, 55, 55,
                                       55, 55, 52 }, { 57, 57, 57, 50, 57, 57,
                                       50, 57, 57, 50 }, { 52, 52, 55, 55, 55,
                                       58, 55, 55, 55, 55 }, { 56, 56, 58, 52,
                                       52, 60, 60, 52, 50, 50 }, { 55, 55, 58,
                                       51, 51, 51, 53, 53, 53, 53 }, { 56, 56,
                                       58, 51, 51, 51, 54, 54, 53, 53 }, { 56,
                                       56, 52, 57, 57, 57, 54, 54, 53, 53 }, {
                                       58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 2:
                waves = new byte[][] { { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 3:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 4: // 第5关
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 5:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 6:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 7:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 8:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 9:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 10:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 11:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 12:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 13:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 14:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 15:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 16:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 17:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
            case 18:
                waves = new byte[][] { { 57, 59, 59, 59, 59, 50, 50, 50, 56, 56, 56 },
                                       { 53, 53, 53, 53, 52, 52, 52, 50, 50, 50 },
                                       { 52, 52, 60, 53, 53, 53, 57, 60, 55, 55, 55 },
                                       { 55, 55, 55, 50, 50, 50, 50, 55, 55, 55 },
                                       { 56, 56, 58, 52, 52, 60, 60, 52, 50, 50 },
                                       { 52, 55, 55, 55, 53, 55, 55, 55, 55, 52 },
                                       { 57, 57, 57, 57, 56, 56, 56, 55, 55, 55 },
                                       { 55, 55, 55, 55, 56, 56, 56, 54, 54, 54 },
                                       { 57, 57, 57, 57, 57, 52, 52, 52, 52, 52 },
                                       { 53, 53, 53, 53, 53, 53, 59, 59, 59, 59 },
                                       { 57, 57, 57, 57, 52, 52, 52, 50, 50, 50 },
                                       { 56, 56, 52, 57, 57, 50, 50, 53, 53, 55 },
                                       { 57, 57, 57, 50, 57, 57, 50, 57, 57, 50 },
                                       { 55, 55, 58, 51, 51, 51, 53, 53, 53, 53 },
                                       { 56, 56, 58, 51, 51, 51, 54, 54, 53, 53 },
                                       { 57, 57, 57, 57, 53, 53, 50, 55, 55, 60, 60 },
                                       { 52, 52, 55, 55, 55, 58, 55, 55, 55, 55 },
                                       { 56, 56, 52, 57, 57, 57, 54, 54, 53, 53 },
                                       { 58, 58, 52, 52, 52, 52, 53, 53, 53, 53 },
                                       { 56, 56, 58, 58, 60, 50, 50, 50, 61, 60 } };
            break;
        }
        // Every call ends here, so spawnIndex is 0 after any level load or wave advance.
        spawnIndex = 0;
        // waveTotal follows the table just built: 15 on level 0, 20 on the other levels.
        waveTotal  = waves.length;

    }

    /**
     * Spawn clock for the current wave. ticks is advanced in render(), not here, so spawn timing
     * follows paint calls. One enemy is created on each multiple of 10 after tick 10, so a
     * five-enemy row spawns at ticks 20, 30, 40, 50 and 60. While screen.state is 14, both
     * spawning and wave advance stop.
     */
    public void spawnTick() {
        if (screen.state == 14) {
            return;
        }

        // rowLength is read before any spawn, so wave must already index a valid row. The wrap to
        // 0 below keeps it one.
        int rowLength = waves[wave].length;
        if (ticks % 10 == 0 && ticks > 10 && spawnIndex < rowLength) {
            // 从波次配置中获取敌人类型
            byte enemyType = waves[wave][spawnIndex];

            // 创建敌人单位
            Unit enemy = new Unit(enemyType);

            // New enemies go to the end of the vector. updateEnemies walks it backwards, so it
            // handles the newest enemy first.
            enemies.addElement(enemy);
            spawnIndex++;
        }

        // A wave ends only when ticks passes 100 plus 10 per enemy and the enemies vector is
        // empty. For a five-enemy row that is tick 151 or later. Dying enemies still count until
        // updateEnemies removes them.
        if (ticks > 100 + rowLength * 10 && enemies.size() < 1) {
            // ticks restarts at 0, so the spawns of the next row again begin at tick 20.
            ticks = 0;
            wave++;
            // Past the last row, win screen 19 is set and wave wraps to 0. Otherwise loadWaves()
            // runs again. With level unchanged, that rebuilds the same table and, more
            // importantly, resets spawnIndex to 0. Without that reset the next wave would start
            // part-way through its row.
            if (wave >= waveTotal) {
                GameScreen.setScreen((byte) 19);
                wave = 0;
            } else {
                loadWaves();
            }
        }

    }

    public int getSelection() {
        // The switch has only a default, so the result is -1 for every level.
        switch (level) {
        default:
            return -1;
        }
    }

    public void updateEnemies() {
        if (enemies == null) {
            return;
        }
        // Walks from the end, so removeElementAt(i) never shifts an enemy that is still to be
        // visited.
        for (int i = enemies.size() - 1; i >= 0; i--) {
            Unit enemy = (Unit) enemies.elementAt(i);
            // An enemy in state 8 stays in the list until its effectQueue, where towers add their
            // shots, is empty. The queue is then dropped and the enemy removed without costing hp.
            if (enemy.state == 8
                && enemy.effectQueue.size() == 0) {
                enemy.effectQueue = null;
                enemies.removeElementAt(i);
                continue;
            }

            // Only enemies still in the list are advanced, and this happens before their position
            // is tested.
            enemy.updateState();

            // An escape is either leaving the map, with 100 pixels of slack on the low edges, or
            // standing exactly on the fixed pixel for level 4, 6, 12 or 13. The test is exact
            // equality, so an enemy must land on that point; moving past it does not count.
            if (!isOnMap(enemy.x, enemy.y, 100, 100)
                || (level == 4 && enemy.x == 272 && enemy.y == 336)
                || (level == 6 && enemy.x == 176 && enemy.y == 368)
                || (level == 13 && enemy.x == 304 && enemy.y == 304)
                || (level == 12 && enemy.x == 80 && enemy.y == 24)) {
                enemies.removeElementAt(i);
                // Each escape costs one player.hp. changeState(8) starts it at 20, so the 20th
                // escape sets the lose screen 8.
                player.hp--;

                if (player.hp <= 0) {
                    // Prints the score when hp reaches 0. Each later escape, with hp still at or
                    // below 0, calls setScreen(8) again.
                    System.out.println("111111111111" + score);
                    GameScreen.setScreen((byte) 8);
                }
            }
        }
    }

    /**
     * Tests against the whole map in pixels (mapSize times tile size), not against the camera
     * view. marginX and marginY widen only the low side: with marginX = 100, an x of -100 still
     * passes. The high edge is inclusive and has no margin, so for a 20-tile map of 16-pixel
     * tiles, x may be at most 320.
     */
    boolean isOnMap(int x, int y, int marginX, int marginY) {
        return x + marginX >= 0 && x <= map.mapSize[0] * map.tileWidth
               && y + marginY >= 0 && y <= map.mapSize[1] * map.tileHeight;
    }

    public void paintEnemies(Graphics g) {
        if (enemies == null)
            return;
        for (int i = 0; i < enemies.size(); i++) {
            Unit enemy = (Unit) enemies.elementAt(i);

            // Enemies in state 19 stay in the list but are not drawn. Null entries are skipped.
            if (enemy != null && enemy.state != 19)
                enemy.render();
        }
    }

    public void updateTowers() {
        if (towers == null) {
            return;
        }
        // Each tower advances its own state machine. updateTowerAttacks gives a tower in state 9
        // the next state 10 when it finds a target.
        for (int i = 0; i < towers.size(); i++) {
            Unit tower = (Unit) towers.elementAt(i);
            tower.updateState();
        }
    }

    int findTowerAt(int col, int row) {
        // col and row are tile coordinates. Tower pixel positions are divided by the tile size, so
        // a tower at (40, 20) on 16-pixel tiles is at tile (2, 1). Returns the first match, or -1
        // when there is none or towers is null.
        if (towers == null) {
            return -1;
        }
        for (int i = 0; i < towers.size(); i++) {
            Unit tower = (Unit) towers.elementAt(i);
            if (tower.x / map.tileWidth == col
                && tower.y / map.tileHeight == row) {
                return i;
            }
        }
        return -1;
    }

    public void paintTowers(Graphics g) {
        if (towers == null) {
            return;
        }
        for (int i = 0; i < towers.size(); i++) {
            Unit tower = (Unit) towers.elementAt(i);

            // As with enemies, towers in state 19 are kept but not drawn.
            if (tower != null && tower.state != 19) {
                tower.render();
            }

        }
    }


    /**
     * Paints one frame and also runs game logic. The ticks clock, off-screen culling, tower
     * targeting and trap damage all happen here rather than in update(), so they follow paint
     * calls and continue while running is false.
     */
    public void render(Graphics g, boolean flag) {
        ticks++;
        // Three cases. With no cooldown and no shake, the map is painted with both flags true.
        // During a shake, it is painted with the second flag false and then drawFillScreen(g, 0)
        // runs. During a cooldown with no shake, only drawFillScreen runs.
        if (cooldown < 1 && map.shakeSteps < 1) {
            map.paint(g, true, true);
        }
        else {
            if (map.shakeSteps > 0) {
                map.paint(g, true, false);
            }
            GameScreen.drawFillScreen(g, 0);
        }

        if (player != null) {
            player.render();
        }

        // While cooldown is positive, the HUD is skipped, and with it the clamp of hp and energy
        // in drawHud.
        if (cooldown < 1) {
            drawHud(g, map.cameraX, map.cameraY);
        }

        paintEnemies(g);

        paintTowers(g);
        // Off-screen traps and projectiles are removed before updateAll, so the collision test
        // never sees them.
        cullAnimations(traps);
        cullAnimations(projectiles);
        drawPickups(g);
        updateAll();
        drawAnimations(g);
        // The badge sits 65 pixels from the right edge of the 320-pixel view, and drawLevelBadge
        // places the enemy dots relative to the same point.
        drawLevelBadge(map.cameraX + 320 - 65, map.cameraY);
    }

    // 核心：游戏逻辑处理
    public void update() {
        // Simulation order: spawn, then update and remove enemies, move traps, run towers and move
        // projectiles.
        if (running) {
            spawnTick();
            updateEnemies();
            advanceAnimations(traps);
            updateTowers();
            advanceAnimations(projectiles);
        }
        // cooldown counts down even while running is false.
        if (cooldown > 0) {
            cooldown--;
        }
        // Screen state 10, which startLevel sets, freezes the player but not the camera.
        if (screen.state != 10) {
            player.updateState();
        }
        // The camera follows the player on every call, paused or not, using the player's position
        // scaled by tile size and the player's facing.
        map.followTarget(player.x * map.tileWidth, player.y
                         * map.tileHeight, player.flipped);
        map.updateScroll();
        // onFocus is an empty hook in this class.
        onFocus(false);
    }

    public void onFocus(boolean flag) {
    }

    public void updateState() {
    }

    /**
     * Clears held keys and the same four flags as changeState(9), then switches to state 10, which
     * stops update() from advancing the player. For any stage other than 3, the player is first
     * forced into state 9. stage is stored as dialogStage.
     */
    public void startLevel(int stage) {
        screen.keyBits = 0;
        screen.clearFlag(54);
        screen.clearFlag(-4);
        screen.clearFlag(52);
        screen.clearFlag(-3);
        if (stage != 3) {
            // setNextState(9) is followed by direct writes to state and nextState, so the player
            // is in state 9 at once.
            player.setNextState((short)9);
            player.state = 9;
            player.nextState  = 9;
        }
        screen.pageIndex   = 0;
        screen.state    = 10;
        screen.dialogStage   = (byte) stage;
        screen.prevEnding   = 0;
        screen.spriteCount  = 0;
    }

    public void onHideFrame() {
    }

    private void checkTrapCollisions() {
        // In state 51 or in any of the states listed below, or with hp at or below 0, the player
        // takes no trap damage on this call.
        if (player.state == 51) {
            return;
        }
        if (player.hp <= 0
            || player.state == 35
            || player.state == 17
            || player.state == 19
            || player.state == 8
            || player.state == 45
            || player.state == 12
            || player.state == 13
            || player.state == 11
            || player.state == 20) {
            return;
        }
        int[] box = player.hitBox;
        // Each trap is a box at slots 0 and 1, sized by slots 6 and 7. The player's box is offset
        // from its position by hitBox[0] and hitBox[1] and sized by hitBox[2] and hitBox[3].
        for (int i = traps.size() - 1; i >= 0; i--) {
            int[] trap = (int[]) traps.elementAt(i);
            if (!GameUtil.rectsOverlap(player.x + box[0], player.y + box[1], box[2],
                              box[3], trap[0], trap[1], trap[6], trap[7])) {
                continue;
            }
            switch (trap[2]) {
            }
            // Deals 15 damage per overlapping trap per call, so touching two traps in one frame
            // applies it twice. No trap is removed here.
            player.applyDamage(15, 0);
        }
    }

    private void updateTowerAttacks() {
        if (towers == null || enemies == null) {
            return;
        }
        // Every living enemy is tested against every tower in state 9. A tower that finds the
        // enemy in range switches to state 10 and turns toward it. The shot is added to the
        // enemy's own list through addHitEffect, so shots belong to their target.
        for (int i = 0; i < enemies.size(); i++) {
            Unit enemy = (Unit) enemies.elementAt(i);
            if (enemy.hp > 0) {
                for (int j = 0; j < towers.size(); j++) {
                    Unit tower = (Unit) towers.elementAt(j);
                    if (tower.state == 9) {
                        // hitBox[3] is set to 15 before each test, and the box top is y +
                        // hitBox[1] - hitBox[3], so the tested box runs 15 pixels up from y +
                        // hitBox[1]. The write stays on the enemy, so every later use of hitBox
                        // sees 15 as well.
                        enemy.hitBox[3] = 15;
                        // The circle comes from the tower's hitX, hitY and hitWidth, and the
                        // rectangle is the enemy's adjusted box.
                        if (GameUtil.circleHitsRect(tower.hitX, tower.hitY, tower.hitWidth,
                                                   enemy.x + enemy.hitBox[0], enemy.y + enemy.hitBox[1] - enemy.hitBox[3],
                                                   enemy.hitBox[2], enemy.hitBox[3])) {
                            tower.setNextState((short) 10);
                            // directionTo gives a code from 1 to 4 pointing from the tower to the
                            // enemy. The same code sets the tower's action and is passed to the
                            // shot.
                            byte direction = directionTo(enemy.x - tower.x, enemy.y - tower.y);
                            tower.setAction(direction);
                            // Types 20, 21, 23 and 24 add shots of kind 0, 1, 2 and 3, each from
                            // its own offset to the tower. All of them pass tower.power, and type
                            // 23 passes tower.level - 1 where the others pass 5.
                            switch (tower.type) {
                                case 20:
                                    enemy.addHitEffect(tower.x, tower.y, 0, direction, 5, 5, 5, tower.power, 0);
                                    break;
                                case 21:
                                    enemy.addHitEffect(tower.x, tower.y - 4, 1, direction, 5, 5, 5, tower.power, 0);
                                    break;
                                case 23:
                                    enemy.addHitEffect(tower.x, tower.y - 44, 2, direction, 5, 5, tower.level - 1, tower.power, 0);
                                    break;
                                case 24:
                                    // Type 24 picks its launch offset by direction: 1 is (10,
                                    // -31), 2 is (23, -31), 3 is (12, -23) and 4 is (-21, -31).
                                    // continue moves on to the next tower, which here has the same
                                    // effect as break, since nothing follows the switch.
                                    switch (direction) {
                                        case 1:
                                            enemy.addHitEffect(tower.x + 10, tower.y - 31, 3, direction, 5, 5, 5, tower.power, 0);
                                            continue;
                                        case 2:
                                            enemy.addHitEffect(tower.x + 23, tower.y - 31, 3, direction, 5, 5, 5, tower.power, 0);
                                            continue;
                                        case 3:
                                            enemy.addHitEffect(tower.x + 12, tower.y - 23, 3, direction, 5, 5, 5, tower.power, 0);
                                            continue;
                                        case 4:
                                            enemy.addHitEffect(tower.x - 21, tower.y - 31, 3, direction, 5, 5, 5, tower.power, 0);
                                            continue;
                                        default:
                                            continue;
                                    }
                                // Other tower types still turn and get next state 10, but they add
                                // no shot.
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    // 角度转八方向
    byte directionFromAngle(int angle) {
        // angle is in degrees, and each code covers a 45-degree sector centred on a multiple of
        // 45: 0 gives 2, 45 gives 5, 90 gives 1, 135 gives 8, 180 gives 4, 225 gives 7, 270 gives
        // 3 and 315 gives 6. Negative angles, and angles of 337 or more, also give 2.
        int direction;
        if (angle < 22) {
            direction = 2;
        } else if (angle < 67) {
            direction = 5;
        } else if (angle < 112) {
            direction = 1;
        } else if (angle < 157) {
            direction = 8;
        } else if (angle < 202) {
            direction = 4;
        } else if (angle < 247) {
            direction = 7;
        } else if (angle < 292) {
            direction = 3;
        } else if (angle < 337) {
            direction = 6;
        } else {
            direction = 2;
        }
        return (byte) direction;
    }

    // 根据位移求四方向
    byte directionTo(int dx, int dy) {
        // Returns 1 for dy < 0, 2 for dx > 0, 3 for dy > 0 and 4 for dx < 0, picking the longer
        // axis. The axis checks come first, so the division never runs with dx = 0. dy / dx is
        // integer division, so |dy / dx| < 1 holds exactly when |dy| < |dx|, and ties go to the
        // vertical code. For example, (10, -9) gives 2, (5, 5) gives 3, (-5, -5) gives 1 and (0,
        // 0) gives 2.
        if (dy == 0) {
            if (dx < 0) {
                return 4;
            }
            return 2;
        }
        if (dx == 0) {
            if (dy < 0) {
                return 1;
            }
            return 3;
        }
        if (dx > 0) {
            if (Math.abs(dy / dx) < 1) {
                return 2;
            }
            if (dy > 0) {
                return 3;
            }
            return 1;
        }
        if (Math.abs(dy / dx) < 1) {
            return 4;
        }
        if (dy > 0) {
            return 3;
        }
        return 1;
    }

    public void updateAll() {
        // Called from render(), so tower targeting and trap damage happen once per paint call,
        // whether or not running is true.
        scanEnemies();
        updateTowerAttacks();
        checkTrapCollisions();
    }

    public void scanEnemies() {
        if (enemies == null) {
            return;
        }
        int size = enemies.size();
        for (int i = 0; i < size; i++) {
            Unit enemy = (Unit) enemies.elementAt(i);
            if (enemy.hp > 0 && enemy.state != 35 && enemy.state != 17 && enemy.state != 19
                && enemy.state != 8 && enemy.state == 45) {
            }
        }
    }

    public boolean collectPickup() {
        // Walks from the end and handles at most one pickup per call, returning true as soon as
        // one is used. The player's box is width by height - 2 at its x and y, and each pickup is
        // a 20 by 20 box.
        for (int i = pickups.size() - 1; i >= 0; i--) {
            int[] pickup = (int[]) pickups.elementAt(i);
            if (GameUtil.rectsOverlap(player.x, player.y, player.width,
                                      player.height - 2, pickup[0], pickup[1], 20, 20)) {
                // Kind -1 refills hp to hpFull and kind -2 refills energy to maxEnergy.
                if (pickup[2] == -1) {
                    player.hp = player.hpFull;
                    pickups.removeElementAt(i);
                    return true;
                }
                if (pickup[2] == -2) {
                    player.energy = player.maxEnergy;
                    pickups.removeElementAt(i);
                    return true;
                }
                if (pickup[2] == -3) {
                    // The coin bonus is twice a value from 1 to player.level. At player level 3 it
                    // is 2, 4 or 6; at player level 0, randomRange(1, 1) returns 1, so the bonus
                    // is 2.
                    int bonus = randomRange(1, player.level + 1) * 2;
                    CityScreen.coins += bonus;
                    pickups.removeElementAt(i);
                    return true;
                }
                byte slot = CityScreen.countFilledRows(CityScreen.archive);
                // countFilledRows returning archive.length means no slot is free. The pickup then
                // stays in the list and false is returned, so it is tried again on a later call.
                if (slot == CityScreen.archive.length) {
                    return false;
                }
                // Any other kind is stored in the archive with its data. An animation of kind 20
                // is also queued at (0, 0), carrying the pickup's kind and data in slots 5 and 6.
                CityScreen.addArchiveEntry(slot, CityScreen.archive, (byte) pickup[2], (byte) pickup[3]);
                addAnimation(0, 0, (byte) 20, 0, pickup[2], pickup[3]);
                pickups.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    public void drawHud(Graphics g, int x, int y) {
        // Clamps player.hp and player.energy to their maximums before drawing, so calling this
        // changes player state. When cooldown is positive, render skips this call and the clamp
        // with it.
        if (player.hp >= player.hpFull) {
            player.hp = player.hpFull;
        }
        if (player.energy >= player.maxEnergy) {
            player.energy = player.maxEnergy;
        }
        // Each row is an x, y, width, height rectangle that drawImageRect takes from image 58, one
        // per HUD icon.
        int[][] clips = {{0, 0, 49, 18}, {0, 19, 22, 19}, {23, 19, 24, 19}};
        Painter.drawImageRect(58, x + 20, y + 22, clips[0], 36, (byte) 0, 900);
        // The wave is shown counting from one: the first wave of level 0 reads 1 over 15.
        Painter.paintFraction(67, wave + 1, waveTotal, x + 85, y + 20, 8, 12, 1000, 36, 0);
        Painter.drawImageRect(58, x + 120, y + 22, clips[1], 36, (byte) 0, 900);
        Painter.drawNumber(68, gold, x + 145, y + 20, 14, 0, 36, 1000, 13, 0);
        Painter.drawImageRect(58, x + 200, y + 22, clips[2], 36, (byte) 0, 900);
        // The third figure is player.hp, the number of escapes still allowed.
        Painter.drawNumber(68, player.hp, x + 225, y + 20, 14, 0, 36, 1000, 13, 0);
    }

    public void onTick() {
    }

    public void addPickup(int x, int y, int kind, int data) {
        // Slots 4 to 7 are filled only for kind -3, with y, 1, -8 and 0. For other kinds they stay
        // 0, as slots 8 and 9 always do. The entry goes into the static pickups vector, which
        // changeState(2) must already have created.
        int[] pickup = new int[10];
        pickup[0] = x;
        pickup[1] = y;
        pickup[2] = kind;
        pickup[3] = data;
        if (kind == -3) {
            pickup[4] = y;
            pickup[5] = 1;
            pickup[6] = -8;
            pickup[7] = 0;
        }
        pickups.addElement(pickup);
    }

    public static void drawPickups(Graphics g) {
        for (int i = 0; i < pickups.size(); i++) {
            int entry[] = (int[]) pickups.elementAt(i);
        }

    }

    public void processPickups() {
        int height = 0;
        int width = 0;
        // After a removal, k is decremented so the entry that shifted into slot k is still
        // visited.
        for (int k = 0; k < pickups.size(); k++) {
            int entry[] = (int[]) pickups.elementAt(k);
            switch (entry[2]) {
            case 101:
                width = 24;
                height = 35;
                break;

            case 102:
                width = 58;
                height = 57;
                break;

            case 105:
                width = 15;
                height = 17;
                break;

            case 106:
                width = 21;
                height = 21;
                break;

            case 107:
                width = 19;
                height = 17;
                break;

            case 108:
                width = 16;
                height = 15;
                break;

            case 109:
                width = 21;
                height = 20;
                break;

            case 104:
                width = 15;
                height = 15;
                break;
            }
            // Contact uses the player box of width by height - 2 and a fixed 20 by 20 pickup box,
            // whatever the entry's kind.
            if (GameUtil.rectsOverlap(player.x, player.y, player.width,
                             player.height - 2, entry[0], entry[1], 20, 20)) {
                // Kinds 101 and 102 set player.hp to 0 on contact; 101 also plays animation
                // kind 44 above the pickup. Any pickup touched is removed, whatever its kind.
                switch (entry[2]) {
                case 101:
                    addAnimation(entry[0] + 12, entry[1] - 18, (byte) 44, 0,
                                 0, 0);
                    player.hp = 0;
                    break;

                case 102:
                    player.hp = 0;
                    break;

                }
                pickups.removeElementAt(k);
                k--;
            }
        }

    }


    public static void onPaintEmpty(Graphics g) {}

    /**
     * Integer division per axis means a short distance over many steps rounds to zero. From (0, 0)
     * to (10, 4) over 20 steps both parts become 0 and are replaced by 15 and 15. The fallback is
     * positive on both axes whatever the direction. steps must not be 0.
     */
    public static int[] computeStep(int fromX, int fromY, int toX, int toY,
                                    int steps) {
        int[] step = new int[2];
        step[0] = (toX - fromX) / steps;
        step[1] = (toY - fromY) / steps;
        if (step[0] == 0 && step[1] == 0) {
            step[0] = 15;
            step[1] = 15;
        }
        return step;
    }

    public void onPointer(int a, int b, int c, boolean flag) {}

    public void drawAnimations(Graphics g) {
        // Each call advances every handled entry's frame counter in slot 2 by one and removes the
        // entry once the counter equals its frame count; k is decremented after a removal so the
        // next entry is not skipped. Kinds that have no case are neither drawn nor advanced, and
        // stay in the list.
        for (int k = 0; k < animations.size(); k++) {
            int entry[] = (int[]) animations.elementAt(k);
            // Kinds 39, 8 and 40 only count frames, lasting 3, 4 and 6 calls, and draw nothing.
            switch (entry[3]) {
            default:
                break;

            case 39: {
                byte frames[] = { 0, 1, 2 };
                if (++entry[2] == frames.length) {
                    animations.removeElementAt(k);
                    k--;
                }
                break;
            }

            case 2: {
                byte frames[] = { 1, 2, 3 };
                int clips[][] = {
                    {
                        124, 17, 23, 18
                    }, {
                        96, 10, 27, 27
                    }, {
                        0, 0, 48, 45
                    }, {
                        49, 6, 46, 39
                    }
                };
                // frames maps counters 0, 1 and 2 to clip rows 1, 2 and 3. The first call draws
                // {96, 10, 27, 27}, and the third draws {49, 6, 46, 39} and then removes the
                // entry.
                Painter.drawImageRect(39, entry[0], entry[1], clips[frames[entry[2]]], 3, (byte) 0, 900);
                if (++entry[2] == frames.length) {
                    animations.removeElementAt(k);
                    k--;
                }
                break;
            }

            case 3: {
                byte frames[] = { 16, 17, 18 };
                // Kind 3 draws frames 16, 17 and 18 with image id 120 and SpriteDataLoader's shot3
                // data, one frame per call.
                Painter.drawFrame(120, frames[entry[2]], entry[0], entry[1], SpriteDataLoader.shot3Shorts,
                                    SpriteDataLoader.shot3Frames, false, false, 900);
                if (++entry[2] == frames.length) {
                    animations.removeElementAt(k);
                    k--;
                }
                break;
            }

            case 13:
                // Kind 13 calls cityScreen.onHover with slots 5 and 6 on every call. It lasts 50
                // calls when slot 5 is 3 and 15 calls otherwise.
                GameScreen.cityScreen.onHover(0, 0, entry[5], entry[6]);
                if (++entry[2] == ((entry[5] == 3) ? 50 : 15)) {
                    animations.removeElementAt(k);
                    k--;
                }
                break;

            case 8: {
                byte frames[] = { 0, 1, 2, 3 };
                short clips[][] = {
                    {
                        1, 6, 20, 21
                    }, {
                        25, 4, 29, 26
                    }, {
                        56, 1, 31, 30
                    }, {
                        90, 0, 33, 32
                    }, {
                        1, 32, 37, 38
                    }, {
                        44, 31, 42, 40
                    }
                };

                if (++entry[2] == frames.length) {
                    animations.removeElementAt(k);
                    k--;
                }
                break;
            }

            case 40: {
                byte frames[] = { 0, 1, 2, 3, 4, 5 };
                if (++entry[2] == frames.length) {
                    animations.removeElementAt(k);
                    k--;
                }
                break;
            }

            case 22: {
                byte frames[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
                              13, 14, 15, 16, 17
                            };
                // Kind 22 steps through 18 frames with image id 124 and SpriteDataLoader's up
                // data, one frame per call.
                Painter.drawFrame(124, frames[entry[2]], entry[0], entry[1], SpriteDataLoader.upShorts,
                            SpriteDataLoader.upFrames, false, false, 900);
                if (++entry[2] == frames.length) {
                    animations.removeElementAt(k);
                    k--;
                }
                break;
            }
            }
        }

    }

    public static void addAnimation(int x, int y, byte kind, int d, int e, int f) {
        // The frame counter in slot 2 starts at 0, and the kind goes in slot 3, which is the slot
        // drawAnimations switches on.
        animations.addElement(new int[] {
            x, y, 0, kind, d, e, f
        });
    }

    public static void addAnimationEntry(int a, int b, int c, boolean flag, int d, int e,
                                         int f, int g, int h, Vector vector) {
        // Builds the nine-slot layout used by traps and projectiles: a and b are the position, c
        // the kind, flag is stored as -1 when true and 1 when false, d and e are the per-step
        // movement for advanceAnimations, f and g the size for checkTrapCollisions, and h the
        // starting step counter. The entry is appended to the vector passed in.
        int[] entry = new int[9];
        entry[0] = a;
        entry[1] = b;
        entry[2] = c;
        entry[3] = flag ? -1 : 1;
        entry[4] = d;
        entry[5] = e;
        entry[6] = f;
        entry[7] = g;
        entry[8] = h;
        vector.addElement(entry);
    }

    public void cullAnimations(Vector vector) {
        for (int j = vector.size() - 1; j >= 0; j--) {
            int entry[] = (int[]) vector.elementAt(j);
            // An entry is kept while x lies between cameraX - 100 and cameraX + 360 and y between
            // cameraY - 40 and cameraY + 280. Anything outside is removed at once, whatever its
            // kind. With the camera at (0, 0), an entry at x = -100 stays and one at x = 361 goes.
            if (entry[0] <= map.cameraX + 320 + 40
                && entry[0] >= map.cameraX - 100 && entry[1] <= map.cameraY
                + 240 + 40 && entry[1] >= map.cameraY - 40) {
                // Kind 0 advances the slot 8 counter, the same counter advanceAnimations advances,
                // and is removed here when the counter reaches exactly 7. Other kinds are left as
                // they are.
                switch (entry[2]) {
                default:
                    break;

                case 0:
                    byte frames[] = { 0, 0, 1, 1, 2, 2, 3 };
                    if (++entry[8] == frames.length)
                        vector.removeElementAt(j);
                    break;
                }
            } else {
                vector.removeElementAt(j);
            }
        }

    }

    public void advanceAnimations(Vector vector) {
        // Walks from the end, so removals do not skip entries.
        for (int i = vector.size() - 1; i >= 0; i--) {
            int entry[] = (int[]) vector.elementAt(i);
            switch (entry[2]) {
            case 0:
                // Kind 0 holds still while its counter is 0 or 1, then moves by slots 4 and 5 on
                // each call. Counting from 0, it moves 18 times, on counters 2 to 19, and is
                // removed when the counter becomes 20. Other kinds are not touched.
                if (entry[8] > 1) {
                    entry[0] += entry[4];
                    entry[1] += entry[5];
                }
                if (++entry[8] == 20)
                    vector.removeElementAt(i);
                break;
            }
        }

    }

    public void onIdle() {
    }

    public static boolean chancePercent(int percent) {
        // percent is clamped to 1 to 99, so 0 still succeeds about 1 time in 100 and 100 still
        // fails about 1 time in 100.
        if (percent > 99)
            percent = 99;
        if (percent < 1)
            percent = 1;
        return (random.nextInt() >>> 1) % 100 < percent;
    }

    public int randomInt(int bound) {
        // bound must be positive; 0 throws ArithmeticException.
        return (random.nextInt() >>> 1) % bound;
    }

    public static int randomRange(int min, int max) {
        // Returns a value in [min, max), swapping the bounds if given in reverse; equal bounds
        // return min. randomRange(1, 3) gives 1 or 2, and randomRange(1, -320) gives -320 to 0.
        if (min == max)
            return min;
        if (min > max) {
            int swap = max;
            max = min;
            min = swap;
        }
        return (random.nextInt() >>> 1) % (max - min) + min;
    }

    // 指定位置显示相关贴图

    void drawLevelBadge(int x, int y) {
        // Level 0 uses image 0, levels 1 to 8 use images 11 to 18, and levels 9 to 18 use images 1
        // to 10. Any other level draws no badge but still gets the enemy dots.
        switch (level) {
        case 0:
            Painter.drawImage(0, x, y, 20, (byte) 0, 1000);
            break;

        case 1:
            Painter.drawImage(11, x, y, 20, (byte) 0, 1000);
            break;

        case 2:
            Painter.drawImage(12, x, y, 20, (byte) 0, 1000);
            break;

        case 3:
            Painter.drawImage(13, x, y, 20, (byte) 0, 1000);
            break;

        case 4:
            Painter.drawImage(14, x, y, 20, (byte) 0, 1000);
            break;

        case 5:
            Painter.drawImage(15, x, y, 20, (byte) 0, 1000);
            break;

        case 6:
            Painter.drawImage(16, x, y, 20, (byte) 0, 1000);
            break;

        case 7:
            Painter.drawImage(17, x, y, 20, (byte) 0, 1000);
            break;

        case 8:
            Painter.drawImage(18, x, y, 20, (byte) 0, 1000);
            break;

        case 9:
            Painter.drawImage(1, x, y, 20, (byte) 0, 1000);
            break;

        case 10:
            Painter.drawImage(2, x, y, 20, (byte) 0, 1000);
            break;

        case 11:
            Painter.drawImage(3, x, y, 20, (byte) 0, 1000);
            break;

        case 12:
            Painter.drawImage(4, x, y, 20, (byte) 0, 1000);
            break;

        case 13:
            Painter.drawImage(5, x, y, 20, (byte) 0, 1000);
            break;

        case 14:
            Painter.drawImage(6, x, y, 20, (byte) 0, 1000);
            break;

        case 15:
            Painter.drawImage(7, x, y, 20, (byte) 0, 1000);
            break;

        case 16:
            Painter.drawImage(8, x, y, 20, (byte) 0, 1000);
            break;

        case 17:
            Painter.drawImage(9, x, y, 20, (byte) 0, 1000);
            break;

        case 18:
            Painter.drawImage(10, x, y, 20, (byte) 0, 1000);
            break;
        }

        if (enemies == null) {
            return;
        }
        // Minimap dots are at 1/8 scale: an enemy at (160, 80) gets a 2 by 2 dot at (x + 18, y +
        // 8). Only enemies with hp above 0 appear.
        for (int i = enemies.size() - 1; i >= 0; i--) {
            Unit enemy = (Unit) enemies.elementAt(i);
            if (enemy.hp > 0) {
                Painter.drawRect((byte) 1, x + enemy.x / 8
                                    - 2, y + enemy.y / 8 - 2, 2, 2, false, 20, 65535,
                                    1000);
            }
        }
    }

    public void clearEnemies() {
        // After this call, the enemy methods that test for null return at once until
        // changeState(5) creates a new vector. spawnTick does not test, so spawning must not run
        // in the meantime.
        enemies = null;
    }

    // ========== 粒子系统 ==========

    public void initParticles() {
        // All three arrays are reallocated on every call, so earlier particles are discarded.
        particlePos = new int[particleCount][2];
        particleVel = new int[particleCount][2];
        particleType = new byte[particleCount];
        int initSpeed = 320;
        // Facing decides the side: flipped gives speed 25 and a start range of 320, otherwise
        // speed -25 and -320.
        if (player.flipped) {
            particleSpeed = 25;
        } else {
            particleSpeed = -25;
            initSpeed = -320;
        }

        for (int i = 0; i < particleCount; i++) {
            if (i % 2 == 0) { // 粒子从屏幕上方开始
                // Even-numbered particles start above the view. When flipped, x is cameraX plus 1
                // to 319; otherwise randomRange(1, -320) swaps its bounds and gives -320 to 0. y
                // is the negated sum of cameraY and 1 to 19. The short casts truncate values
                // outside 16 bits.
                particlePos[i][0] = (short) (map.cameraX + randomRange(1, initSpeed));
                particlePos[i][1] = -(short) (map.cameraY + randomRange(1,
                                              20));
            } else { // 其他粒子随机分布在屏幕各处
                // Odd-numbered particles are spread from x offset 20 to 319 when flipped, or -320
                // to 19 otherwise, and over rows 1 to screenHeight - 1 below cameraY.
                particlePos[i][0] = (short) (map.cameraX + randomRange(20,
                                             initSpeed));
                particlePos[i][1] = (short) (map.cameraY + randomRange(1,
                                             screenHeight));
            }

            // Every particle gets the same velocity: 27 across and 27 down when flipped, and -23
            // across and 27 down otherwise.
            particleVel[i][0] = (byte) (2 + particleSpeed);
            particleVel[i][1] = (byte) (2 + Math.abs(particleSpeed));
            // The type is the remainder modulo 3 of a random int.
            particleType[i] = (byte) (Math.abs(random.nextInt()) % 3); // 随机粒子类型
        }
    }

}
