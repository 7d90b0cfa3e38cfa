/*
 * Holds one level's tile grid, draws it, answers which cells can be walked on, and keeps the
 * camera position that the drawing and scrolling methods read. loadLevel drives the setup: it
 * records the level, has loadMap read the grid, cell types and tile size from a resource named
 * after that level, and passes each distinct tile id to GameUtil. It then centres the camera on
 * the owner's player, prepares the off-screen cache and picks the object list for owner.level.
 * Callers then move the camera with followTarget, centerOn or updateScroll and draw either
 * directly through paint and drawTiles or through paintCached, which repaints only newly exposed
 * tile strips of a wrapping cache image. Camera, view size, tile size and map size are static
 * fields shared by every instance and by the static background helpers, and the map-dependent
 * methods need loadMap to have run first.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields hold the loaded level's arrays, object list and cache image, while the camera,
 * view, tile and map sizes are static, so a second instance would read and overwrite the same
 * geometry.
 */
public final class TileMapView {

    static final int ORIGIN_INDEX = 0;
    /**
     * Screen size in pixels, set by the constructor; drawTiles, the cache sizing and every camera
     * clamp measure the visible area with these two values.
     */
    static int viewWidth; // view
    static int viewHeight; // view
    /**
     * Tile size in pixels as read by loadMap; every pixel-to-cell conversion divides by these, so
     * they must be nonzero before any map query runs, and being bytes they read back negative for
     * sizes above 127.
     */
    static byte tileWidth; // size of tile
    static byte tileHeight; // size of tile
    /**
     * Map size in cells: index 0 is the column count and index 1 the row count, both filled by
     * loadMap, and cell (col, row) lives at row * mapSize[0] + col in tileIds and tileTypes.
     */
    static int[] mapSize = new int[2]; // map size
    String[] labels;

    /**
     * Top-left corner of the view in map pixels; most writers cast through short, and the clamps
     * keep it between 0 and map pixel size minus view size whenever the map is at least as large
     * as the view.
     */
    static int cameraX; // The camera position
    static int cameraY; // The camera position
    /**
     * One raw short per cell, row-major: values above 255 carry the tile id in their low eight
     * bits and the draw transform in bits 8 and 9, read by tileFlagsAt, while a raw -1 is skipped
     * by drawTiles.
     */
    short[] tileIds; // The tile index (tile Table Index)
    /**
     * Set by loadLevel before loadMap, which builds the resource name from it and hands it to
     * GameUtil.loadMapImages; as a byte it wraps negative for level numbers above 127.
     */
    static byte currentLevel; // map suffix
    /**
     * Rows read by drawSprite, which takes column 1 as x, column 2 as y and column 3 as the byte
     * argument.
     */
    short[][] spriteTable;
    Game owner;
    public static byte ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    /**
     * Type values that isPassable compares against tileTypes through matchesType.
     */
    public static final byte TILE_NONE = 0;
    public static final byte TILE_SOLID = 1;
    public static final byte TILE_WATER = 2;
    public static final byte TILE_ROAD = 3;
    public static final byte TILE_BRIDGE = 4;
    public static final byte TILE_WALL = 5;

    /**
     * Asks the VM to collect; loadLevel calls it before loadMap allocates the next level's arrays,
     * and the request is only a hint.
     */
    public void collectGarbage() {
        System.gc();
    }

    /**
     * View size goes into the static fields, replacing whatever size an earlier instance set, and
     * the camera starts at the map origin; halfWidth and halfHeight keep their field initializers
     * and are not derived from the size passed here.
     */
    public TileMapView(int width, int height, Game owner) {
        TileMapView.viewWidth = width;
        TileMapView.viewHeight = height;
        TileMapView.setCameraPosition(0, 0);
        this.owner = owner;
    }

    /**
     * Writes both coordinates without clamping; the clamps live in centerOn, followTarget and
     * updateScroll.
     */
    public static void setCameraPosition(int x, int y) {
        TileMapView.cameraX = x;
        TileMapView.cameraY = y;
    }

    /**
     * Order matters: currentLevel must be set before loadMap because the file name and image
     * loading use it, and centerOn must follow loadMap because its clamps read the new tile and
     * map sizes. cacheDirty makes the next paintCached repaint the whole cache, ensureCache
     * allocates the image only the first time, and the object list is chosen by owner.level rather
     * than mapNo.
     */
    public void loadLevel(int mapNo) {
        currentLevel = (byte) mapNo;
        collectGarbage();
        // Clearing bounded makes followTarget clamp only to the map edges until bounded is set
        // again.
        bounded = false;
        paused = false;
        onShow();

        // For mapNo 3 this reads the resource /mapdat/m3.dat.
        loadMap("m" + currentLevel + ".dat");

        cameraX = this.owner.player.x - halfWidth;
        cameraX = (short) Math.max(cameraX, 0);
        cameraX = (short) Math
                .min(cameraX, mapSize[0] * tileWidth - viewWidth);
        // Recomputes both camera axes from the player's position, clamped to the freshly loaded
        // map.
        centerOn(this.owner.player.x, this.owner.player.y,
                this.owner.player.flipped);

        cacheDirty = true;
        ensureCache();

        loadObjectList();
    }

    /**
     * Places the point halfWidth, halfHeight from the view's top-left corner, then clamps each
     * axis to 0 and to map pixel size minus view size. Example with 32-pixel tiles, 30 columns and
     * a 320-pixel view: x 100 gives -60, raised to 0; x 900 gives 740, lowered to 960 - 320 = 640.
     * The max runs before the min, so on a map narrower than the view the result ends negative.
     */
    public void centerOn(int x, int y, boolean flip) {

        cameraX = (short) (x - halfWidth);
        cameraX = (short) Math.max(cameraX, 0);
        cameraX = (short) Math
                .min(cameraX, mapSize[0] * tileWidth - viewWidth);

        cameraY = (short) (y - halfHeight);
        cameraY = (short) Math.max(cameraY, 0);
        cameraY = (short) Math.min(cameraY, mapSize[1] * tileHeight
                - viewHeight);
    }

    // walks along the circle edge until the point is at least wraith away from the target
    public short[] findCirclePoint(int circleX, int circleY, int circleRadius,
                                   int targetX, int targetY, boolean clockwise, int wraith) {
        // Works relative to the circle's centre at (circleX + circleRadius/2, circleY +
        // circleRadius/2), so circleX and circleY are the top-left of the circle's bounding square
        // and circleRadius/2 is the radius used throughout; both entries of findXY are overwritten
        // on every path before returning.
        short[] findXY = { -1, -1 };
        // x and y are the target relative to the centre; dest_x and dest_y start there and are
        // then moved onto the circle.
        int x = targetX - circleX - circleRadius / 2;
        int y = targetY - circleY - circleRadius / 2;
        int dest_x = x;
        int dest_y = y;

        boolean right_part;
        int root;

        // Targets within 0.35 of circleRadius above or below the centre step along y and solve for
        // x, others step along x and solve for y, which keeps each one-pixel step from moving the
        // point far on the other axis. Example: circleX 0, circleY 0, circleRadius 100, target
        // (50, 60) gives x 0, y 10; right_part is false, root = isqrt(2500 - 100) = 48, dest_x 48,
        // squared distance 2304 already meets wraith 40 (1600), result (98, 60).
        if (dest_y > -circleRadius * 7 / 20 && dest_y < circleRadius * 7 / 20) {
            // right_part is true when the target lies left of the centre, and the point is then
            // placed on the negative-x half.
            right_part = dest_x < 0;
            root = isqrt(circleRadius * circleRadius / 4 - dest_y * dest_y);
            dest_x = right_part ? -root : root;
            // Each pass moves dest_y one pixel and re-solves dest_x, so the point slides along the
            // circle; the loop stops only when the squared distance to the target reaches wraith
            // squared.
            while ((dest_y - y) * (dest_y - y) + (dest_x - x) * (dest_x - x) < wraith
                    * wraith) {
                // At the top or bottom the next y step would leave the circle, so y is pinned to
                // the edge and right_part is set from clockwise, which reverses the step and
                // carries the point over to the other half.
                if (dest_y >= circleRadius / 2) {
                    dest_y = circleRadius / 2;
                    right_part = clockwise;
                }
                if (dest_y <= -circleRadius / 2) {
                    right_part = !clockwise;
                    dest_y = -circleRadius / 2;
                }
                // Step rule: -1 in y while right_part equals clockwise, +1 otherwise, so the same
                // half moves in opposite directions for the two turning senses.
                dest_y += right_part == clockwise ? -1 : 1;
                root = isqrt(circleRadius * circleRadius / 4 - dest_y * dest_y);
                dest_x = right_part ? -root : root;
            }
        } else {
            // Here right_part is true when the target is below the centre, putting the point on
            // the positive-y half; dest_x is first pinned to the circle's width so the starting
            // point lies on the circle.
            right_part = dest_y > 0;

            if (dest_x >= circleRadius / 2) {
                dest_x = circleRadius / 2;
                right_part = clockwise;
            }
            if (dest_x <= -circleRadius / 2) {
                right_part = !clockwise;
                dest_x = -circleRadius / 2;
            }
            root = isqrt(circleRadius * circleRadius / 4 - dest_x * dest_x);
            dest_y = right_part ? root : -root;
            while ((dest_x - x) * (dest_x - x) + (dest_y - y) * (dest_y - y) < wraith
                    * wraith) {
                if (dest_x >= circleRadius / 2) {
                    dest_x = circleRadius / 2;
                    right_part = clockwise;
                }
                if (dest_x <= -circleRadius / 2) {
                    right_part = !clockwise;
                    dest_x = -circleRadius / 2;
                }
                // Same step rule on x: -1 while right_part equals clockwise, +1 otherwise, with y
                // re-solved after every step.
                dest_x += right_part == clockwise ? -1 : 1;
                root = isqrt(circleRadius * circleRadius / 4 - dest_x * dest_x);
                dest_y = right_part ? root : -root;
            }

        }
        // Converts back to map coordinates; the cast to short wraps values outside -32768 to
        // 32767.
        findXY[0] = (short) (dest_x + circleX + circleRadius / 2);
        findXY[1] = (short) (dest_y + circleY + circleRadius / 2);
        return findXY;
    }

    /**
     * Integer square root by Newton's method on i * 10000, starting at 10000 and stopping once the
     * estimate stops dropping; the last estimate is floor(sqrt(i * 10000)), about 100 * sqrt(i),
     * and dividing by 100 gives floor(sqrt(i)). Example i = 50: 500000 runs 10000, 5025, 2562,
     * 1378, 870, 722, 707, 707 and returns 7. Zero and negative input return 0. The start lies
     * above the root only for i up to 10000, and i * 10000 fits an int only up to 214748.
     */
    public static final int isqrt(int i) {
        if (i > 0) {
            i *= 10000;
            int j = 10000;
            int k;
            do {
                k = j;
                j = i / j + j >> 1;
            } while (j < k);
            return k / 100;
        } else {
            return 0;
        }
    }

    // ---------------------------------
    // Looping/Scrolling Background
    // ---------------------------------
    static final public byte TYPE_NONE_MARK = -1;
    public static final byte TYPE_FLOOR = 0;
    public static final byte TYPE_WALL_MARK = 1;
    public static final byte TYPE_WATER_MARK = 2;
    public static final byte TYPE_DOOR = 3;
    public static final byte TYPE_EXIT = 4;
    /**
     * Shared by every drawScrollingBackground call whatever the image, and advanced once per call;
     * with a positive speed below the image width it stays above -imgWidth and at most 0.
     */
    static int scrollOffset = 0;

    public void onShow() {
    }

    /**
     * Draws five copies side by side starting at scrollOffset plus cameraX, so the strip is placed
     * relative to the camera and shifts left by scrollSpeed pixels per call. Example: width 100,
     * speed 3, offset -99 becomes -102, wraps to -2, and copies start at cameraX - 2, cameraX +
     * 98, cameraX + 198 and so on.
     */
    public static void drawScrollingBackground(int imgNo, int yPos,
                                               int scrollSpeed, int transFlag) {
        Image img = GameUtil.getImage(imgNo);
        int imgWidth = img.getWidth();
        scrollOffset -= scrollSpeed;
        if (scrollOffset <= -imgWidth)
            scrollOffset += imgWidth;

        for (int m = 0; m < 5; m++) {
            Painter.drawImage(imgNo, scrollOffset + m * imgWidth + cameraX,
                    yPos, Graphics.TOP | Graphics.LEFT, (byte) 0, transFlag);
        }
    }

    /**
     * Linear search of uniqueTileIds; the position found is the tile's slot, and the draw methods
     * use image IMAGE_BANK_SIZE + slot. Returns -1 for an id loadMap did not register, which
     * includes -1 itself.
     */
    int indexOfTile(int no) {
        for (int j = 0; j < uniqueTileIds.length; j++) {
            if (uniqueTileIds[j] == no) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Draws straight to the screen through Painter instead of the cache. pos is the cell under the
     * view's top-left corner, and two extra rows and columns cover tiles cut by the view edges.
     * Example: 32x32 tiles, map 30 wide, camera (100, 70), 320x240 view: pos = 2 * 30 + 3 = 63,
     * with 12 columns and 9 rows drawn.
     */
    public void drawTiles(int transFlag) {
        int i = 0;
        int pos = cameraY / tileHeight * mapSize[0] + cameraX / tileWidth;
        int maxColTile = viewWidth / tileWidth + 2;
        int maxRowTile = viewHeight / tileHeight + 2;
        int tileId = -1;

        for (i = 0; i < maxRowTile; i++) {
            // Cells are walked by index, so a row that runs past the map's right edge continues
            // into the start of the next map row; tx and ty come from the index itself, so those
            // extra tiles land at their own map positions at the left edge.
            for (int j = pos + i * this.mapSize[0]; j < pos + i * this.mapSize[0]
                    + maxColTile; j++) {
                // The bounds test skips indices past the last cell, which occur when the view
                // reaches the bottom rows.
                if (j < tileIds.length && j >= 0) {
                    tileId = tileIds[j];
                    // A raw -1 marks an empty cell and draws nothing.
                    if (tileId == -1) {
                        continue;
                    }
                    int ty = (j / this.mapSize[0]) * tileHeight;
                    int tx = (j % this.mapSize[0]) * tileWidth;
                    // Transform from bits 8 and 9 of the raw value; the id lookup below masks
                    // those bits off, so transformed and plain copies of a tile share one image
                    // slot.
                    byte trans = tileFlagsAt(j);
                    // An id missing from uniqueTileIds only prints a message and the cell stays
                    // undrawn.
                    if (indexOfTile(tileIdByIndex(j)) == -1) {
                        System.out.println("in");
                    } else {
                        Painter
                                .drawImageRegion(
                                        GameUtil.IMAGE_BANK_SIZE
                                                + indexOfTile(tileIdByIndex(j)),
                                        tx, ty, 0, 0, tileWidth, tileHeight,
                                        Graphics.TOP | Graphics.LEFT, trans, 11);
                    }
                }
            }
        }
    }

    /**
     * Tiles are drawn only when requested and a map is loaded; objects are drawn regardless, and
     * drawObjects itself returns early while no list is set.
     */
    public void paint(Graphics g, boolean tileMap, boolean staticMap) {
        if (tileMap && tileIds != null) {
            drawTiles(0);
        }
        drawObjects(objectList);
    }

    /**
     * Replaces objectList with the fixed table for owner.level; each row is {kind, x, y, byte
     * argument}, which drawObjects turns into an image drawn at (x, y). Levels 0-3 use kinds 0-7,
     * levels 4-8 kinds 10-16, levels 9-13 kinds 20-27 and levels 14-18 kinds 30-42. A level
     * outside 0-18 falls to the default and keeps the previous list.
     */
    void loadObjectList() {
        switch (this.owner.level) {
            case 0:
                objectList = new short[][] { { 0, 0, 416, 0 },
                        { 0, 320, 416, 1 }, { 0, 448, 416, 1 },
                        { 0, 0, 256, 0 }, { 0, 224, 224, 0 },
                        { 0, 448, 192, 1 }, { 0, 448, 288, 1 },
                        { 0, 448, 352, 1 }, { 1, 345, 386, 0 },
                        { 1, 379, 386, 0 }, { 1, 60, 192, 0 },
                        { 1, 91, 162, 0 },

                        { 1, 276, 430, 0 }, { 1, 89, 433, 1 },
                        { 1, 55, 429, 0 }, { 1, 27, 427, 0 },
                        { 1, 159, 425, 1 }, { 1, 192, 426, 1 },
                        { 1, 220, 424, 1 }, { 1, 2, 288, 1 },
                        { 1, 223, 97, 1 }, { 1, 320, 97, 1 },

                        { 2, 240, 32, 0 }, { 2, 416, 32, 0 },

                        { 3, 352, 32, 0 }, { 3, 448, 32, 0 },
                        { 3, 128, 32, 0 }, { 3, 189, 142, 0 },
                        { 3, 368, 416, 0 }, { 3, 96, 64, 1 },
                        { 3, 160, 64, 1 }, { 3, 288, 64, 0 },
                        { 3, 384, 64, 1 }, { 3, 288, 224, 1 },
                        { 3, 448, 224, 1 }, { 3, 448, 320, 1 },

                        { 4, 96, 32, 0 }, { 4, 320, 32, 0 },
                        { 4, 192, 32, 1 }, { 4, 128, 288, 0 },
                        { 4, 400, 416, 1 }, { 4, 320, 160, 0 },
                        { 4, 0, 160, 0 }, { 4, 64, 96, 0 },

                        { 5, 435, 128, 0 },

                        { 6, 0, 32, 0 }, { 6, 64, 32, 0 },

                        { 7, 134, 162, 1 }, { 7, 192, 258, 0 },
                        { 7, 257, 417, 1 }, { 7, 137, 418, 0 },
                        { 7, 321, 352, 0 }, { 7, 424, 351, 1 },
                        { 7, 228, 320, 1 }, { 7, 387, 193, 0 },
                        { 7, 385, 257, 1 } };
                break;
            case 1:
                objectList = new short[][] { { 0, 0, 32, 0 },
                        { 0, 448, 32, 1 }, { 0, 0, 160, 0 },
                        { 0, 352, 32, 0 },

                        { 1, 90, 417, 0 }, { 1, 120, 432, 0 },
                        { 1, 154, 441, 0 }, { 1, 186, 418, 0 },
                        { 1, 219, 433, 0 }, { 1, 25, 130, 0 },
                        { 1, 90, 98, 0 }, { 1, 185, 352, 0 },
                        { 1, 441, 194, 0 }, { 1, 446, 225, 1 },
                        { 1, 320, 438, 1 },

                        { 1, 351, 417, 1 }, { 1, 382, 418, 1 },
                        { 1, 448, 429, 1 },

                        { 2, 208, 32, 0 }, { 2, 304, 32, 0 },
                        { 2, 32, 32, 0 },

                        { 3, 128, 32, 0 }, { 3, 256, 32, 0 },
                        { 3, 416, 32, 1 }, { 3, 384, 32, 1 },
                        { 3, 160, 64, 1 }, { 3, 448, 96, 1 },
                        { 3, 128, 352, 0 }, { 3, 320, 192, 1 },
                        { 3, 352, 288, 1 }, { 3, 192, 256, 1 },

                        { 4, 144, 192, 1 }, { 4, 352, 128, 0 },
                        { 4, 80, 32, 1 }, { 4, 160, 32, 0 },

                        { 5, 435, 352, 0 },

                        { 6, 0, 352, 0 }, { 6, 0, 288, 0 },

                        { 7, 1, 385, 0 }, { 7, 290, 289, 0 },
                        { 7, 455, 258, 1 }, { 7, 67, 354, 1 },
                        { 7, 36, 418, 1 }, { 7, 293, 418, 0 } };
                break;
            case 2:
                objectList = new short[][] { { 0, 160, 128, 0 },

                        { 1, 375, 97, 0 }, { 1, 409, 97, 0 },
                        { 1, 446, 96, 1 }, { 1, 11, 430, 0 },
                        { 1, 96, 429, 0 }, { 1, 133, 430, 1 },
                        { 1, 168, 430, 1 }, { 1, 204, 431, 0 },
                        { 1, 243, 430, 1 }, { 1, 281, 417, 1 },

                        { 2, 160, 320, 1 }, { 2, 208, 320, 1 },
                        { 2, 160, 32, 0 }, { 2, 240, 32, 0 },
                        { 2, 448, 32, 0 },

                        { 3, 96, 128, 0 }, { 3, 0, 224, 1 },
                        { 3, 0, 160, 1 }, { 3, 0, 96, 0 },
                        { 3, 192, 352, 1 }, { 3, 192, 288, 0 },
                        { 3, 128, 32, 0 }, { 3, 320, 32, 1 },
                        { 3, 416, 32, 0 }, { 3, 384, 416, 1 },
                        { 3, 320, 416, 1 },

                        { 4, 0, 32, 1 }, { 4, 48, 32, 1 },
                        { 4, 64, 128, 0 }, { 4, 128, 160, 0 },
                        { 4, 32, 256, 0 }, { 4, 160, 256, 0 },
                        { 4, 192, 32, 0 }, { 4, 272, 32, 1 },
                        { 4, 384, 32, 1 }, { 4, 320, 288, 0 },
                        { 4, 288, 192, 0 },

                        { 5, 439, 352, 1 },

                        { 6, 128, 320, 0 }, { 6, 128, 384, 0 },

                        { 7, 2, 386, 0 }, { 7, 2, 352, 1 },
                        { 7, 1, 289, 0 }, { 7, 1, 253, 1 },
                        { 7, 3, 193, 0 }, { 7, 3, 129, 1 },
                        { 7, 164, 353, 0 }, { 7, 229, 354, 1 },
                        { 7, 353, 418, 0 }, { 7, 454, 418, 1 } };
                break;
            case 3:
                objectList = new short[][] { { 0, 160, 32, 0 },
                        { 0, 448, 32, 1 }, { 0, 0, 64, 0 },
                        { 0, 0, 384, 0 }, { 0, 0, 416, 0 },
                        { 0, 144, 416, 0 },

                        { 1, 153, 194, 0 }, { 1, 176, 429, 0 },
                        { 1, 220, 417, 1 }, { 1, 257, 428, 1 },
                        { 1, 289, 436, 1 }, { 1, 321, 418, 1 },
                        { 1, 379, 419, 1 }, { 1, 447, 418, 1 },

                        { 2, 288, 32, 0 }, { 2, 256, 32, 0 },
                        { 2, 0, 192, 0 }, { 2, 32, 416, 0 },
                        { 2, 448, 320, 1 }, { 2, 448, 256, 1 },

                        { 3, 32, 32, 0 }, { 3, 224, 32, 0 },
                        { 3, 320, 32, 1 }, { 3, 0, 128, 1 },
                        { 3, 0, 224, 1 }, { 3, 0, 320, 1 },
                        { 3, 64, 416, 1 }, { 3, 384, 320, 1 },
                        { 3, 256, 160, 1 },

                        { 4, 0, 32, 0 }, { 4, 416, 32, 0 },
                        { 4, 384, 32, 0 }, { 4, 176, 32, 1 },
                        { 4, 352, 32, 0 }, { 4, 96, 416, 0 },
                        { 4, 304, 288, 1 }, { 4, 304, 128, 1 },
                        { 4, 224, 96, 0 }, { 4, 160, 96, 0 },
                        { 4, 320, 192, 0 }, { 4, 32, 352, 0 },
                        { 4, 352, 352, 0 },

                        { 5, 437, 127, 0 },

                        { 6, 64, 32, 0 }, { 6, 128, 32, 0 },

                        { 7, 2, 161, 0 }, { 7, 3, 257, 0 },
                        { 7, 450, 353, 1 }, { 7, 450, 289, 0 },
                        { 7, 450, 192, 0 } };
                break;
            // From level 4 the tables use kinds 10, 11, 12, 14, 15 and 16; drawObjects has no case
            // for 13 and no row here uses it.
            case 4:
                objectList = new short[][] {

                        { 10, 281, 355, 0 }, { 11, 159, 328, 0 },
                        { 11, 159, 386, 0 },

                        { 12, 2, 419, 0 },
                        { 12, 1, 352, 0 },
                        {
                                12,
                                450,
                                418,
                                1, },
                        { 12, 1, 259, 1 },

                        { 12, 33, 129, 1 }, { 12, 2, 211, 0 },
                        { 12, 128, 160, 0 }, { 14, 0, 32, 0 },
                        { 14, 80, 32, 0 },

                        { 14, 288, 32, 0 }, { 14, 416, 32, 0 },
                        { 15, 32, 32, 0 }, { 15, 112, 32, 1 },
                        { 15, 160, 32, 0 }, { 15, 448, 112, 1 },
                        { 15, 448, 192, 1 }, { 15, 448, 272, 1 },
                        { 15, 448, 384, 1 }, { 15, 448, 336, 1 },
                        { 15, 352, 32, 0 }, { 15, 240, 32, 0 },
                        { 15, 224, 240, 0 }, { 15, 32, 416, 0 },
                        { 15, 80, 416, 1 }, { 15, 128, 416, 1 },
                        { 15, 208, 416, 0 }, { 15, 256, 416, 0 },
                        { 15, 352, 416, 0 }, { 15, 144, 64, 0 },
                        { 15, 336, 64, 0 }, { 16, 94, 217, 0 },
                        { 16, 192, 320, 0 }, { 16, 256, 320, 0 },
                        { 16, 224, 320, 0 }, { 16, 208, 32, 0 },
                        { 16, 320, 32, 0 }, { 16, 448, 32, 0 },
                        { 16, 256, 192, 0 }, { 16, 176, 416, 1 },
                        { 16, 400, 416, 1 }, { 16, 448, 224, 1 },
                        { 16, 448, 144, 1 }, { 16, 448, 304, 1 },
                        { 16, 352, 160, 0 }, { 16, 320, 272, 0 },
                        { 16, 16, 64, 0 }, { 16, 96, 64, 0 },
                        { 16, 256, 64, 0 } };

                break;
            case 5:
                objectList = new short[][] {

                        { 10, 440, 355, 0 }, { 11, 1, 419, 0 },
                        { 11, 1, 358, 0 },

                        { 12, 129, 419, 1 },
                        { 12, 101, 356, 1 },

                        { 12, 1, 289, 1 },

                        { 14, 48, 32, 0 }, { 14, 320, 32, 0 },
                        { 14, 240, 32, 0 }, { 14, 112, 32, 0 },
                        { 15, 0, 32, 1 }, { 15, 80, 32, 1 },
                        { 15, 176, 32, 1 }, { 15, 352, 32, 1 },
                        { 15, 400, 32, 0 }, { 15, 448, 32, 0 },
                        { 15, 272, 32, 0 }, { 15, 448, 128, 0 },
                        { 15, 448, 80, 0 }, { 15, 256, 416, 0 },
                        { 15, 448, 416, 0 }, { 15, 416, 416, 1 },
                        { 15, 336, 416, 1 }, { 15, 256, 224, 1 },
                        { 15, 224, 256, 1 }, { 15, 192, 320, 1 },
                        { 15, 64, 64, 1 }, { 15, 208, 64, 1 },
                        { 16, 144, 32, 0 }, { 16, 224, 32, 0 },
                        { 16, 448, 224, 0 }, { 16, 448, 288, 0 },
                        { 16, 0, 64, 0 }, { 16, 0, 128, 0 },
                        { 16, 0, 192, 0 }, { 16, 0, 256, 0 },
                        { 16, 224, 416, 0 }, { 16, 384, 416, 1 },
                        { 16, 304, 416, 1 }, { 16, 352, 320, 1 },
                        { 16, 384, 192, 1 }, { 16, 224, 128, 1 },
                        { 16, 96, 224, 1 }, { 16, 192, 288, 1 },
                        { 16, 256, 320, 1 } };

                break;
            case 6:
                objectList = new short[][] {

                        { 10, 185, 384, 0 }, { 11, 65, 384, 0 },
                        { 11, 2, 384, 0 },

                        { 12, 419, 416, 1 },
                        { 12, 33, 288, 0 }, { 12, 63, 224, 1 },
                        { 12, 322, 96, 1 }, { 12, 256, 96, 0 },

                        { 14, 32, 32, 1 }, { 14, 144, 32, 1 },
                        { 14, 240, 32, 1 }, { 14, 320, 32, 1 },
                        { 14, 160, 416, 0 }, { 15, 0, 32, 0 },
                        { 15, 96, 32, 0 }, { 15, 176, 32, 0 },
                        { 15, 272, 32, 0 }, { 15, 352, 32, 1 },
                        { 15, 400, 32, 1 }, { 15, 432, 32, 1 },
                        { 15, 96, 416, 1 }, { 15, 192, 416, 1 },
                        { 15, 448, 64, 1 }, { 15, 448, 96, 1 },
                        { 15, 448, 128, 1 }, { 15, 448, 192, 1 },
                        { 15, 448, 224, 1 }, { 15, 448, 256, 1 },
                        { 15, 448, 288, 1 }, { 16, 64, 32, 1 },
                        { 16, 224, 32, 0 }, { 16, 0, 64, 0 },
                        { 16, 128, 160, 0 }, { 16, 192, 160, 0 },
                        { 16, 160, 352, 0 }, { 16, 96, 352, 0 },
                        { 16, 144, 416, 0 }, { 16, 0, 320, 0 },
                        { 16, 384, 352, 0 }, { 16, 272, 416, 0 },
                        { 16, 224, 288, 0 }, { 16, 160, 288, 0 },
                        { 16, 192, 256, 0 }, { 16, 160, 256, 0 },
                        { 16, 336, 320, 0 }, { 16, 304, 320, 0 },
                        { 16, 272, 320, 0 }, { 16, 224, 256, 0 },
                        { 16, 288, 96, 0 }, { 16, 288, 128, 0 },
                        { 16, 320, 160, 0 }, { 16, 384, 160, 0 },
                        { 16, 384, 96, 0 }, { 16, 64, 96, 0 },
                        { 16, 32, 128, 0 }, { 16, 0, 96, 0 },
                        { 16, 96, 64, 0 } };

                break;
            case 7:
                objectList = new short[][] {

                        { 10, 2, 352, 0 }, { 11, 1, 96, 0 },
                        { 11, 1, 160, 0 },

                        { 12, 2, 384, 0 },
                        { 12, 1, 416, 0 },
                        { 12, 451, 419, 1 },

                        { 12, 161, 144, 0 }, { 12, 196, 288, 1 },

                        { 14, 128, 32, 1 }, { 14, 304, 32, 1 },
                        { 14, 352, 32, 1 }, { 14, 336, 32, 1 },

                        { 15, 0, 32, 0 }, { 15, 48, 32, 0 },
                        { 15, 256, 32, 1 }, { 15, 448, 32, 1 },
                        { 15, 416, 32, 1 }, { 15, 384, 32, 1 },
                        { 15, 448, 64, 1 }, { 15, 448, 96, 1 },
                        { 15, 448, 128, 1 }, { 15, 448, 160, 1 },
                        { 15, 448, 224, 0 }, { 15, 448, 256, 1 },
                        { 15, 448, 288, 1 }, { 15, 448, 320, 1 },
                        { 15, 448, 368, 1 }, { 15, 448, 336, 1 },
                        { 15, 448, 384, 1 }, { 15, 448, 192, 0 },
                        {

                                16, 96, 32, 1 }, { 16, 160, 32, 1 },
                        { 16, 192, 32, 1 }, { 16, 0, 224, 1 },
                        { 16, 0, 256, 1 }, { 16, 96, 192, 0 },
                        { 16, 160, 192, 0 }, { 16, 320, 384, 0 },
                        { 16, 256, 96, 0 }, { 16, 224, 128, 0 },
                        { 16, 96, 256, 0 }, { 16, 160, 256, 0 },
                        { 16, 160, 224, 0 } };
                break;
            case 8:

                objectList = new short[][] {

                        { 10, 336, 32, 0 },
                        { 10, 416, 32, 0 },

                        { 11, 1, 128, 0 }, { 11, 1, 192, 0 },

                        { 12, 1, 287, 1 },
                        { 12, 67, 289, 1 },
                        { 12, 34, 351, 1 },
                        { 12, 322, 162, 1 },
                        { 12, 290, 98, 1 },
                        { 12, 193, 288, 1 },

                        { 14, 144, 32, 0 },
                        { 14, 272, 32, 0 },

                        { 15, 0, 32, 1 },
                        { 15, 48, 32, 1 },
                        { 15, 96, 32, 0 },
                        { 15, 304, 32, 1 },
                        { 15, 240, 32, 1 },
                        { 15, 448, 112, 1 },
                        { 15, 448, 144, 1 },
                        { 15, 448, 176, 1 },
                        { 15, 448, 240, 0 },
                        { 15, 448, 320, 0 },
                        { 15, 448, 384, 0 },
                        { 15, 448, 416, 0 },
                        { 15, 336, 416, 1 },
                        { 15, 48, 416, 1 },

                        { 16, 208, 32, 1 },
                        { 16, 176, 32, 1 },
                        { 16, 0, 64, 1 },
                        { 16, 160, 128, 1 },
                        { 16, 448, 208, 1 },
                        { 16, 448, 272, 0 },
                        { 16, 448, 352, 0 },
                        { 16, 416, 416, 0 },
                        { 16, 384, 416, 0 },
                        { 16, 0, 416, 0 },
                        { 16, 80, 416, 0 },
                        { 16, 128, 416, 0 },
                        { 16, 16, 416, 1 },
                        { 16, 96, 416, 1 },
                        { 16, 352, 192, 1 },
                        { 16, 256, 160, 1 },
                        { 16, 384, 256, 0 },
                        { 16, 352, 288, 0 } };
                break;
            case 9:
                objectList = new short[][] {

                        { 20, 0, 32, 0 },
                        { 20, 448, 32, 0 },
                        { 20, 160, 224, 1 },

                        { 21, 128, 32, 0 },
                        { 21, 192, 32, 0 },

                        { 22, 240, 32, 0 },
                        { 22, 320, 32, 0 },

                        { 23, 80, 32, 0 },
                        { 23, 368, 32, 0 },

                        { 23, 448, 416, 0 },
                        { 23, 416, 416, 0 },
                        { 23, 384, 416, 0 },
                        { 23, 352, 416, 0 },
                        { 23, 288, 256, 0 },

                        { 24, 416, 32, 0 },

                        { 24, 256, 352, 0 },
                        { 24, 64, 224, 0 },
                        { 24, 128, 256, 0 },
                        { 24, 224, 224, 0 },
                        { 24, 256, 256, 1 },
                        { 24, 96, 256, 1 },
                        { 24, 160, 288, 1 },
                        { 24, 320, 256, 1 },

                        { 24, 224, 64, 0 },
                        { 24, 224, 96, 0 },
                        { 24, 224, 128, 0 },

                        { 25, 97, 415, 1 },

                        { 25, 2, 127, 0 },
                        { 25, 257, 129, 1 },

                        { 26, 3, 441, 0 },
                        { 26, 46, 419, 0 },

                        { 26, 345, 224, 1 },

                        { 27, 33, 192, 0 },
                        { 27, 225, 255, 0 },
                        { 27, 95, 129, 1 },
                        { 27, 320, 128, 0 } };

                break;
            case 10:

                objectList = new short[][] {

                        { 20, 0, 32, 0 },
                        { 20, 224, 32, 0 },
                        { 20, 432, 16, 0 },
                        { 20, 448, 368, 0 },

                        { 21, 0, 352, 0 },

                        { 22, 435, 96, 0 },

                        { 23, 64, 32, 0 },
                        { 23, 128, 32, 0 },
                        { 23, 176, 32, 0 },
                        { 23, 96, 32, 0 },
                        { 23, 288, 32, 0 },
                        { 23, 320, 32, 0 },
                        { 23, 448, 160, 0 },
                        { 23, 448, 192, 0 },
                        { 23, 448, 224, 0 },
                        { 23, 448, 256, 0 },
                        { 23, 448, 272, 0 },

                        { 24, 368, 32, 0 },
                        { 24, 400, 32, 0 },

                        { 24, 0, 144, 0 },
                        { 24, 0, 208, 0 },
                        { 24, 0, 256, 0 },
                        { 24, 0, 288, 0 },
                        { 24, 0, 64, 0 },
                        { 24, 0, 96, 0 },
                        { 24, 0, 160, 0 },

                        { 24, 64, 96, 0 },
                        { 24, 64, 192, 0 },
                        { 24, 64, 288, 0 },

                        { 24, 192, 160, 0 },
                        { 24, 320, 160, 0 },
                        { 24, 384, 128, 0 },
                        { 24, 320, 288, 0 },
                        { 24, 384, 384, 0 },
                        { 24, 448, 320, 0 },

                        { 25, 98, 416, 0 },
                        { 25, 417, 255, 1 },
                        { 25, 1, 384, 0 },

                        { 26, 1, 433, 0 },
                        { 26, 43, 429, 0 },
                        { 26, 123, 66, 0 },
                        { 26, 249, 67, 1 },
                        { 26, 317, 419, 0 },
                        { 26, 438, 422, 0 },

                        { 27, 384, 255, 1 },
                        { 27, 258, 225, 0 },
                        { 27, 128, 255, 1 },
                        { 27, 191, 417, 1 } };
                break;
            case 11:

                objectList = new short[][] {

                        { 20, 96, 32, 1 },
                        { 20, 352, 416, 0 },
                        { 21, 0, 128, 0 },

                        { 22, 0, 352, 0 },

                        { 23, 432, 32, 1 },
                        { 23, 384, 32, 1 },
                        { 23, 448, 160, 1 },
                        { 23, 448, 224, 1 },
                        { 23, 448, 320, 1 },

                        { 24, 0, 32, 0 },
                        { 24, 0, 64, 0 },
                        { 24, 224, 32, 1 },
                        { 24, 0, 192, 0 },
                        { 24, 0, 224, 0 },
                        { 24, 0, 256, 1 },
                        { 24, 0, 288, 1 },
                        { 24, 64, 32, 0 },
                        { 24, 320, 32, 1 },
                        { 24, 256, 416, 1 },
                        { 24, 448, 416, 1 },
                        { 24, 416, 416, 1 },

                        { 24, 160, 192, 1 },
                        { 24, 128, 192, 0 },
                        { 24, 32, 192, 0 },
                        { 24, 32, 224, 0 },
                        { 24, 32, 256, 1 },
                        { 24, 32, 288, 0 },
                        { 24, 64, 224, 0 },
                        { 24, 224, 224, 0 },
                        { 24, 256, 256, 1 },
                        { 24, 256, 288, 0 },

                        { 25, 129, 384, 0 },
                        { 25, 353, 257, 0 },
                        { 25, 419, 351, 0 },
                        { 25, 67, 383, 0 },

                        { 26, 1, 386, 0 },
                        { 26, 2, 419, 0 },
                        { 26, 215, 131, 1 },
                        { 26, 110, 226, 0 },
                        { 26, 161, 224, 0 },

                        { 27, 256, 97, 1 },
                        { 27, 96, 190, 1 },
                        { 27, 193, 190, 0 },
                        { 27, 226, 352, 0 },
                        { 27, 321, 224, 1 } };
                break;
            case 12:
                objectList = new short[][] {

                        { 20, 160, 32, 0 },

                        { 21, 192, 320, 0 },

                        { 22, 16, 32, 0 },
                        { 22, 96, 32, 0 },

                        { 23, 352, 32, 0 },
                        { 23, 400, 32, 0 },
                        { 23, 432, 32, 1 },
                        { 23, 384, 64, 1 },
                        { 23, 432, 64, 1 },
                        { 23, 448, 96, 0 },
                        { 23, 448, 128, 0 },
                        { 23, 448, 160, 1 },
                        { 23, 448, 192, 1 },
                        { 23, 448, 224, 1 },
                        { 23, 448, 256, 0 },
                        { 23, 448, 288, 1 },
                        { 23, 448, 320, 0 },
                        { 23, 448, 352, 1 },
                        { 23, 448, 384, 0 },
                        { 23, 448, 416, 1 },

                        { 24, 192, 352, 0 },
                        { 24, 256, 32, 0 },
                        { 24, 352, 96, 1 },
                        { 24, 384, 192, 1 },
                        { 24, 384, 256, 1 },
                        { 24, 0, 64, 1 },
                        { 24, 0, 96, 1 },
                        { 24, 0, 128, 0 },
                        { 24, 0, 160, 1 },
                        { 24, 0, 192, 0 },
                        { 24, 0, 224, 0 },
                        { 24, 0, 256, 1 },
                        { 24, 0, 288, 0 },
                        { 24, 0, 384, 0 },
                        { 24, 0, 416, 0 },
                        { 24, 32, 352, 0 },
                        { 24, 32, 304, 0 },
                        { 24, 224, 192, 1 },
                        { 24, 224, 224, 1 },
                        { 24, 224, 256, 1 },
                        { 24, 224, 288, 1 },

                        { 25, 65, 257, 0 },
                        { 25, 162, 256, 1 },
                        { 25, 257, 127, 1 },
                        { 25, 321, 191, 1 },

                        { 26, 187, 420, 0 },
                        { 26, 281, 420, 0 },

                        { 27, 257, 351, 0 },
                        { 27, 125, 419, 1 },
                        { 27, 351, 417, 0 },
                        { 27, 416, 384, 0 },
                        { 27, 97, 288, 0 },
                        { 27, 128, 99, 0 },
                        { 27, 194, 223, 0 },
                        { 27, 256, 224, 1 },
                        { 27, 33, 160, 1 },
                        { 27, 31, 255, 1 } };
                break;
            case 13:
                objectList = new short[][] {

                        { 20, 144, 32, 0 },
                        { 20, 384, 32, 0 },
                        { 20, 448, 32, 0 },

                        { 21, 32, 32, 0 },
                        { 21, 96, 32, 0 },

                        { 22, 279, 321, 0 },

                        { 23, 208, 32, 0 },
                        { 23, 256, 32, 1 },
                        { 23, 336, 32, 1 },
                        { 23, 448, 64, 1 },
                        { 23, 448, 96, 1 },
                        { 23, 448, 128, 1 },
                        { 23, 448, 160, 1 },
                        { 23, 448, 192, 1 },
                        { 23, 448, 224, 0 },
                        { 23, 448, 304, 0 },
                        { 23, 448, 336, 0 },
                        { 23, 448, 368, 0 },
                        { 23, 448, 400, 0 },
                        { 23, 448, 416, 0 },

                        { 24, 304, 32, 0 },
                        { 24, 0, 32, 0 },
                        { 24, 0, 64, 1 },
                        { 24, 0, 96, 0 },
                        { 24, 0, 128, 0 },
                        { 24, 0, 160, 0 },
                        { 24, 0, 256, 0 },
                        { 24, 0, 288, 1 },
                        { 24, 0, 368, 1 },
                        { 24, 224, 192, 0 },
                        { 24, 96, 192, 0 },
                        { 24, 416, 320, 0 },
                        { 24, 416, 64, 0 },

                        { 24, 192, 64, 0 },
                        { 24, 320, 64, 0 },
                        { 24, 224, 128, 0 },
                        { 24, 192, 384, 1 },
                        { 24, 416, 352, 1 },

                        { 25, 258, 418, 0 },
                        { 25, 354, 417, 1 },
                        { 25, 32, 160, 0 },
                        { 25, 32, 288, 0 },

                        { 25, 417, 192, 1 },

                        { 26, 1, 416, 0 },
                        { 26, 127, 418, 0 },
                        { 26, 179, 438, 0 },
                        { 26, 291, 423, 0 },
                        { 26, 405, 427, 0 },
                        { 26, 282, 131, 0 },

                        { 27, 65, 417, 0 },
                        { 27, 162, 288, 0 },
                        { 27, 322, 318, 1 },
                        { 27, 254, 321, 0 },
                        { 27, 351, 256, 1 },
                        { 27, 353, 160, 1 },
                        { 27, 61, 256, 1 } };
                break;
            case 14:
                objectList = new short[][] {

                        { 30, 160, 257, 0 },
                        { 30, 1, 284, 0 },
                        { 30, 352, 287, 0 },
                        { 30, 1, 384, 0 },

                        { 31, 240, 32, 0 },
                        { 31, 288, 32, 1 },
                        { 31, 400, 32, 0 },
                        { 31, 384, 224, 1 },
                        { 31, 448, 128, 1 },
                        { 31, 448, 160, 0 },
                        { 31, 448, 192, 0 },

                        { 32, 0, 32, 0 },
                        { 32, 192, 32, 0 },
                        { 32, 448, 32, 0 },

                        { 33, 336, 32, 1 },
                        { 33, 368, 32, 0 },
                        { 33, 256, 256, 0 },
                        { 33, 160, 128, 0 },
                        { 33, 0, 128, 0 },
                        { 33, 0, 416, 0 },
                        { 33, 448, 288, 0 },
                        { 33, 256, 64, 1 },
                        { 33, 320, 64, 1 },

                        { 34, 48, 32, 0 },
                        { 34, 128, 32, 0 },

                        { 35, 94, 221, 0 },
                        { 35, 285, 125, 1 },
                        { 35, 384, 93, 1 },

                        { 36, 2, 192, 0 },
                        { 36, 256, 383, 0 },

                        { 37, 189, 290, 1 },
                        { 37, 31, 321, 1 },
                        { 37, 64, 160, 0 },

                        { 38, 319, 224, 0 },
                        { 38, 61, 67, 1 },
                        { 38, 416, 64, 1 },

                        { 39, 433, 223, 0 },
                        { 39, 321, 418, 1 },
                        { 39, 425, 417, 0 },
                        { 39, 163, 64, 1 },

                        { 40, 161, 320, 0 },
                        { 40, 447, 257, 0 },
                        { 40, 448, 384, 0 },
                        { 40, 130, 417, 1 },
                        { 40, 222, 421, 0 },

                        { 41, 43, 417, 0 },
                        { 41, 368, 418, 1 },

                        { 42, 435, 353, 0 } };
                break;
            case 15:

                objectList = new short[][] {

                        { 30, 96, 192, 1 },
                        { 30, 259, 92, 1 },
                        { 30, 321, 158, 1 },
                        { 30, 288, 351, 1 },

                        { 31, 0, 32, 0 },
                        { 31, 224, 32, 1 },
                        { 31, 320, 32, 0 },
                        { 31, 352, 32, 0 },
                        { 31, 448, 80, 0 },
                        { 31, 448, 128, 0 },
                        { 31, 448, 160, 0 },
                        { 31, 448, 192, 1 },

                        { 32, 96, 32, 1 },
                        { 32, 144, 32, 1 },
                        { 32, 384, 32, 0 },
                        { 32, 416, 32, 0 },
                        { 32, 448, 32, 1 },
                        { 32, 448, 224, 1 },
                        { 32, 448, 256, 0 },
                        { 32, 448, 288, 0 },
                        { 32, 448, 320, 0 },

                        { 33, 32, 32, 0 },
                        { 33, 64, 32, 1 },
                        { 33, 160, 224, 0 },
                        { 33, 128, 384, 0 },
                        { 33, 64, 416, 0 },
                        { 33, 160, 416, 0 },
                        { 33, 160, 320, 0 },
                        { 33, 192, 352, 0 },

                        { 34, 0, 320, 0 },

                        { 35, 350, 285, 0 },
                        { 35, 415, 221, 0 },
                        { 35, 192, 192, 0 },
                        { 35, 95, 415, 0 },
                        { 35, 317, 94, 0 },

                        { 36, 3, 352, 0 },
                        { 36, 255, 257, 1 },
                        { 36, 127, 288, 0 },

                        { 37, 1, 415, 1 },
                        { 37, 125, 65, 1 },
                        { 37, 319, 224, 0 },

                        { 38, 226, 191, 0 },
                        { 38, 384, 96, 0 },
                        { 38, 96, 127, 0 },

                        { 39, 9, 192, 1 },
                        { 39, 420, 417, 0 },

                        { 40, 1, 256, 1 },
                        { 40, 1, 96, 0 },
                        { 40, 383, 322, 0 },

                        { 41, 330, 417, 0 },
                        { 41, 199, 257, 1 },

                        { 42, 439, 384, 0 } };
                break;
            case 16:

                objectList = new short[][] {

                        { 30, 33, 123, 1 },
                        { 30, 98, 128, 1 },
                        { 30, 31, 319, 1 },
                        { 30, 96, 319, 1 },
                        { 30, 354, 220, 1 },

                        { 31, 448, 32, 1 },
                        { 31, 384, 32, 0 },
                        { 31, 320, 32, 1 },
                        { 31, 256, 32, 0 },
                        { 31, 176, 32, 0 },
                        { 31, 448, 192, 0 },
                        { 31, 448, 224, 0 },
                        { 31, 448, 256, 0 },

                        { 32, 0, 32, 1 },
                        { 32, 128, 32, 0 },
                        { 32, 288, 32, 0 },
                        { 32, 352, 32, 0 },
                        { 32, 224, 32, 0 },
                        { 32, 448, 288, 0 },

                        { 33, 80, 32, 0 },
                        { 33, 64, 32, 0 },
                        { 33, 32, 32, 0 },
                        { 33, 96, 32, 0 },
                        { 33, 64, 224, 1 },
                        { 33, 32, 192, 0 },

                        { 33, 384, 160, 0 },
                        { 33, 256, 320, 0 },
                        { 33, 224, 352, 0 },

                        { 34, 432, 96, 1 },

                        { 35, 191, 416, 1 },
                        { 35, 125, 415, 1 },
                        { 35, 158, 96, 1 },
                        { 35, 282, 352, 0 },
                        { 35, 158, 159, 1 },

                        { 36, 256, 416, 1 },
                        { 36, 289, 416, 1 },
                        { 36, 225, 416, 0 },
                        { 36, 352, 160, 1 },
                        { 36, 64, 288, 1 },

                        { 37, 127, 225, 0 },
                        { 37, 254, 224, 1 },
                        { 37, 385, 289, 0 },

                        { 38, 451, 128, 0 },

                        { 39, 431, 415, 0 },
                        { 39, 2, 416, 1 },
                        { 39, 233, 128, 0 },
                        { 39, 3, 63, 0 },

                        { 40, 161, 290, 1 },
                        { 40, 289, 288, 0 },

                        { 41, 66, 418, 1 },
                        { 41, 363, 420, 1 },
                        { 41, 165, 64, 1 },

                        { 42, 436, 352, 1 } };
                break;
            case 17:

                objectList = new short[][] {

                        { 30, 128, 128, 0 },
                        { 30, 34, 257, 0 },
                        { 30, 385, 320, 0 },

                        { 31, 0, 32, 1 },
                        { 31, 64, 32, 1 },
                        { 31, 128, 32, 1 },
                        { 31, 192, 32, 1 },
                        { 31, 256, 32, 0 },
                        { 31, 336, 32, 0 },
                        { 31, 432, 32, 0 },

                        { 32, 32, 32, 0 },
                        { 32, 96, 32, 0 },
                        { 32, 400, 32, 0 },
                        { 32, 368, 32, 0 },
                        { 32, 304, 32, 0 },

                        { 33, 0, 320, 0 },
                        { 33, 32, 320, 0 },
                        { 33, 160, 32, 0 },
                        { 33, 224, 32, 0 },
                        { 33, 32, 64, 0 },
                        { 33, 160, 64, 0 },
                        { 33, 288, 64, 0 },
                        { 33, 96, 416, 0 },
                        { 33, 448, 416, 0 },
                        { 33, 448, 320, 0 },
                        { 33, 256, 416, 0 },
                        { 33, 352, 416, 0 },
                        { 33, 416, 416, 0 },
                        { 33, 96, 288, 0 },

                        { 34, 0, 352, 0 },

                        { 35, 2, 128, 0 },
                        { 35, 1, 224, 0 },
                        { 35, 255, 289, 0 },

                        { 36, 258, 192, 0 },
                        { 36, 2, 159, 0 },
                        { 36, 450, 255, 0 },

                        { 37, 65, 161, 0 },

                        { 38, 1, 384, 1 },
                        { 38, 353, 288, 0 },
                        { 38, 386, 192, 0 },

                        { 39, 6, 416, 1 },

                        { 40, 160, 321, 0 },
                        { 40, 256, 321, 0 },
                        { 40, 289, 159, 0 },

                        { 41, 138, 192, 0 },

                        { 42, 438, 129, 0 } };
                break;
            case 18:
                objectList = new short[][] {

                        { 30, 1, 417, 0 },
                        { 30, 63, 418, 0 },
                        { 30, 161, 287, 1 },
                        { 30, 1, 320, 1 },

                        { 31, 160, 32, 0 },
                        { 31, 400, 32, 1 },

                        { 32, 192, 32, 0 },
                        { 32, 448, 320, 1 },

                        { 33, 32, 416, 0 },
                        { 33, 96, 416, 0 },
                        { 33, 448, 416, 0 },
                        { 33, 224, 416, 0 },
                        { 33, 288, 416, 0 },
                        { 33, 256, 32, 0 },
                        { 33, 352, 32, 0 },
                        { 33, 64, 320, 1 },
                        { 33, 448, 352, 0 },
                        { 33, 192, 256, 0 },

                        { 34, 16, 32, 0 },
                        { 34, 96, 32, 0 },

                        { 35, 253, 352, 0 },
                        { 35, 126, 416, 0 },
                        { 35, 2, 256, 0 },
                        { 35, 126, 320, 1 },
                        { 35, 317, 160, 0 },
                        { 35, 189, 160, 0 },
                        { 35, 414, 191, 0 },

                        { 36, 448, 224, 1 },
                        { 36, 97, 96, 0 },
                        { 36, 1, 157, 0 },
                        { 36, 351, 289, 0 },
                        { 36, 1, 64, 0 },

                        { 37, 92, 192, 1 },
                        { 37, 224, 319, 0 },
                        { 37, 385, 160, 0 },

                        { 38, 33, 65, 0 },
                        { 38, 95, 288, 0 },
                        { 38, 192, 129, 0 },

                        { 39, 433, 130, 0 },
                        { 39, 266, 255, 1 },

                        { 40, 224, 224, 0 },
                        { 40, 321, 416, 0 },
                        { 40, 32, 224, 1 },

                        { 41, 323, 384, 0 },
                        { 41, 268, 192, 0 },

                        { 42, 448, 32, 0 },
                        { 42, 448, 96, 0 }, };
                break;
            default:
                break;
        }
    }

    /**
     * Null until a level with a table is loaded; drawObjects returns at once while it is null.
     */
    short[][] objectList = null;

    /**
     * For each row, column 3 picks the byte argument and column 0 the image number. Both switches
     * leave their variable unchanged for unlisted values, so an unknown kind or a column 3 outside
     * 0-3 reuses the previous row's value, or 0 on the first row. Kind 5 gets last argument 1000,
     * every other kind 20. Example: row {3, 352, 32, 0} draws image 111 anchored BOTTOM|LEFT at
     * (352, 32) with byte argument 0.
     */
    void drawObjects(short[][] arrays) {
        if (arrays == null) {
            return;
        }
        int imgId = 0;
        int imgPar = 0;// not flip

        for (int i = 0; i < arrays.length; i++) {

            switch (arrays[i][3]) {
                case 0:
                    imgPar = 0;
                    break;
                case 1:
                    imgPar = 1;
                    break;
                case 2:
                    imgPar = 2;
                    break;
                case 3:
                    imgPar = 3;
                    break;
                default:
                    break;
            }
            switch (arrays[i][0]) {
                case 0:
                    imgId = 82;
                    break;
                case 1:
                    imgId = 93;
                    break;
                case 2:
                    imgId = 104;
                    break;
                case 3:
                    imgId = 111;
                    break;
                case 4:
                    imgId = 112;
                    break;
                case 5:
                    imgId = 113;
                    break;
                case 6:
                    imgId = 114;
                    break;
                case 7:
                    imgId = 115;
                    break;
                case 10:
                    imgId = 95;
                    break;
                case 11:
                    imgId = 96;
                    break;
                case 12:
                    imgId = 97;
                    break;
                case 14:
                    imgId = 98;
                    break;
                case 15:
                    imgId = 99;
                    break;
                case 16:
                    imgId = 100;
                    break;
                case 20:
                    imgId = 101;
                    break;
                case 21:
                    imgId = 102;
                    break;
                case 22:
                    imgId = 103;
                    break;
                case 23:
                    imgId = 105;
                    break;
                case 24:
                    imgId = 106;
                    break;
                case 25:
                    imgId = 107;
                    break;
                case 26:
                    imgId = 108;
                    break;
                case 27:
                    imgId = 109;
                    break;
                case 30:
                    imgId = 116;
                    break;
                case 31:
                    imgId = 83;
                    break;
                case 32:
                    imgId = 84;
                    break;
                case 33:
                    imgId = 85;
                    break;
                case 34:
                    imgId = 86;
                    break;
                case 35:
                    imgId = 87;
                    break;
                case 36:
                    imgId = 88;
                    break;
                case 37:
                    imgId = 89;
                    break;
                case 38:
                    imgId = 90;
                    break;
                case 39:
                    imgId = 91;
                    break;
                case 40:
                    imgId = 92;
                    break;
                case 41:
                    imgId = 94;
                    break;
                case 42:
                    imgId = 110;
                    break;

                default:
                    break;
            }
            Painter.drawImage(imgId, arrays[i][1], arrays[i][2],
                    Graphics.BOTTOM | Graphics.LEFT, (byte) imgPar,
                    arrays[i][0] == 5 ? 1000 : 20);
        }

    }

    /**
     * Stacks copies upward from just below the view, copy i at cameraY + startY + viewHeight - i *
     * imgHeight. startY steps by interval each tick through viewHeight / interval positions, so
     * the column moves down in jumps of interval pixels. Example: viewHeight 240, interval 16,
     * tickCount 20: 20 % 15 = 5, so startY is 80. interval must lie between 1 and viewHeight,
     * otherwise the modulus divides by zero.
     */
    public static void drawVerticalRepeat(int imgNo, int xPos, int interval,
                                          int transFlag, boolean left) {
        Image img = GameUtil.getImage(imgNo);
        int imgHeight = img.getHeight();

        // Twice the whole copies that fit the view, plus four, e.g. 240 / 40 * 2 + 4 = 16 copies
        // for a 40-pixel image.
        int total = viewHeight / imgHeight * 2 + 4;

        int startY = GameScreen.tickCount % (viewHeight / interval) * interval;
        if (startY >= viewHeight) {

            startY = cameraY;
        }

        for (int i = 0; i < total; i++) {
            Painter.drawImage(imgNo, xPos, cameraY + startY - i * imgHeight
                    + viewHeight, Graphics.TOP | Graphics.LEFT, (byte) 0, transFlag);
        }

    }

    public void paintOverlay(Graphics g) {
        if (!bounded && !owner.dragging && GameScreen.state == 7) {
        }
        switch (currentLevel) {
            case 0:
                break;
        }
    }

    /**
     * Draws the clip rectangle of an image at the spriteTable row's position plus the offset xi,
     * yi, anchored BOTTOM|LEFT, with transFlag + 10 as the last argument; spriteTable must be set
     * and index must be one of its rows.
     */
    void drawSprite(int imgNo, int index, int[] clip, int xi, int yi,
                    int transFlag) {

        Painter.drawImageRect(imgNo, spriteTable[index][1] + xi,
                spriteTable[index][2] + yi, clip, Graphics.BOTTOM | Graphics.LEFT,
                (byte) spriteTable[index][3], transFlag + 10);
    }

    // map move
    int pivotX;
    /**
     * Horizontal limits applied by followTarget only while bounded is true: cameraX stays at or
     * above boundsMinX and at or below boundsMaxX - 320, where 320 is a fixed width rather than
     * viewWidth.
     */
    int boundsMinX;
    int boundsMaxX;
    /**
     * Cleared by loadLevel; while false, followTarget clamps cameraX on the left at 0 only, and
     * the map's right edge applies in both cases.
     */
    boolean bounded;
    boolean paused;
    short[][] overlayTable;

    /**
     * While shakeSteps is positive, each call moves cameraY 2 pixels down on even owner.ticks and
     * 2 up on odd ones, so the view shakes in place when ticks advances by one per call. For
     * example, shakeSteps 10 shakes for 10 calls. The clamp runs on every call, shaking or not.
     */
    public void updateScroll() {

        if (shakeSteps > 0) {
            shakeSteps--;

            cameraY = owner.ticks % 2 == 0 ? (short) (cameraY + 2)
                    : (short) (cameraY - 2);
        }

        // On a map shorter than the view the upper bound is negative and, being applied last,
        // wins: 6 rows of 32 pixels under a 240-pixel view leave cameraY at 192 - 240 = -48.
        cameraY = (short) Math.max(cameraY, 0);
        cameraY = (short) Math.min(cameraY, mapSize[1] * tileHeight
                - viewHeight);
    }

    int zoomLevel;
    int frameCounter;

    /**
     * Aligns the view's bottom edge with the map's bottom without the 0 clamp, e.g. 20 rows of 32
     * pixels and a 240-pixel view give 400; a map shorter than the view gives a negative value.
     */
    public void scrollToBottom() {
        cameraY = mapSize[1] * tileHeight - viewHeight;
    }

    /**
     * Remaining shake calls for updateScroll; static, so a shake started through any instance acts
     * on the shared camera.
     */
    static byte shakeSteps = 0;
    /**
     * Offset of the followed point from the view's top-left corner, used by loadLevel and
     * centerOn; followTarget declares locals with the same values, so changing these fields does
     * not affect it.
     */
    int halfWidth = 160;
    int halfHeight = 120;

    boolean visible = true;
    /**
     * One raw type byte per cell, row-major, read by loadMap after the tile values; matchesType
     * and tileTypeAt read it.
     */
    byte[] tileTypes;
    int mapVersion;
    int mapFlags;

    /**
     * Moves the camera at most 32 pixels per call on each axis toward putting the target at a
     * fixed spot, snapping once within 32. Without flip the spot is halfWidth from the left edge;
     * with flip it is viewWidth - halfWidth, the mirror about the view's centre. Example, not
     * flipped, cameraX 0, targetX 300: the camera goes 32, 64, 96, 128, then |300 - 288| = 12 is
     * in range and it snaps to 140.
     */
    public void followTarget(int targetX, int targetY, boolean flip) {
        int halfWidth = 160, halfHeight = 120;
        if (flip) {

            if (Math.abs(targetX - (cameraX + viewWidth - halfWidth)) <= SCROLL_SPEED) {
                cameraX = targetX - (viewWidth - halfWidth);
            } else {

                // Only one of the two tests in each branch can fire: the target is more than
                // SCROLL_SPEED off, so after one step it is still on the same side.
                if ((targetX - cameraX) < (viewWidth - halfWidth)) {
                    cameraX -= SCROLL_SPEED;
                }
                if ((targetX - cameraX) > (viewWidth - halfWidth)) {
                    cameraX += SCROLL_SPEED;
                }
            }

        } else {
            if (Math.abs(targetX - (cameraX + halfWidth)) <= SCROLL_SPEED) {
                cameraX = targetX - halfWidth;
            } else {

                if ((targetX - cameraX) > (halfWidth)) {
                    cameraX += SCROLL_SPEED;
                }
                if ((targetX - cameraX) < (halfWidth)) {
                    cameraX -= SCROLL_SPEED;
                }
            }
        }
        // ----------limit cameraX
        if (bounded) {
            cameraX = (short) Math.max(cameraX, boundsMinX);
            cameraX = (short) Math.min(cameraX, boundsMaxX - 320);
        } else {
            cameraX = (short) Math.max(cameraX, 0);
        }

        // The map's right edge is applied after either branch, so it overrides boundsMinX or the 0
        // clamp when they conflict, and a map narrower than the view leaves cameraX negative.
        cameraX = (short) Math
                .min(cameraX, mapSize[0] * tileWidth - viewWidth);

        // Vertical follow always uses the fixed 120 offset: more than 32 pixels off moves 32,
        // otherwise it snaps. Example: cameraY 0, targetY 300 is 180 off, so 32, 64, 96, 128, 160,
        // then 20 off snaps to 180.
        if (Math.abs(targetY - cameraY - halfHeight) > 32) {
            if (targetY - cameraY - halfHeight >= 32) {
                cameraY += 32;
            } else {
                cameraY -= 32;
            }
        } else {
            cameraY = (short) (targetY - halfHeight);
        }

        cameraY = (short) Math.max(cameraY, 0);
        cameraY = (short) Math.min(cameraY, mapSize[1] * tileHeight
                - viewHeight);
    }

    /**
     * Horizontal step and snap distance for followTarget; the vertical step there is a separate
     * literal 32.
     */
    public final static byte SCROLL_SPEED = 32;

    /**
     * Row-major cell index with no range check, so callers must pass in-map pixels; Java division
     * truncates toward zero, so pixels from -tileWidth + 1 to -1 fall in column 0 here and in
     * tileIdAt. Example with 32-pixel tiles and 30 columns: (100, 70) gives 2 * 30 + 3 = 63.
     */
    int pixelToIndex(int x, int y) {
        int col = x / tileWidth;
        int row = y / tileHeight;
        return mapSize[0] * row + col;
    }

    /**
     * Raw type byte of a cell by column and row, without the folding matchesType applies and with
     * no range check.
     */
    int tileTypeAt(int col, int row) {
        return tileTypes[row * mapSize[0] + col];
    }

    int toIndex(int col, int row) {
        return row * mapSize[0] + col;
    }

    /**
     * Returns true with no map loaded, for pixels outside the map and for raw -1 cells, since
     * tileIdAt yields -1 for the last two. Otherwise the answer comes from matchesType, which
     * folds types outside -1 to 3 into -1: TILE_BRIDGE (4) then never matches, the TYPE_NONE_MARK
     * test accepts every folded value, and only cells whose stored type is 0 return false.
     * Example: type 5 folds to -1 and is passable.
     */
    public boolean isPassable(int x, int y) {
        if (tileIds == null) {
            return true;
        }
        int tileId = tileIdAt(x, y);
        // tileId == -1 is tested first, so pixelToIndex, which has no bounds check, is only
        // reached for pixels that tileIdAt found inside the map.
        if (tileId == -1 || matchesType(pixelToIndex(x, y), TILE_BRIDGE)
                || matchesType(pixelToIndex(x, y), TILE_ROAD)
                || matchesType(pixelToIndex(x, y), TILE_WATER)
                || matchesType(pixelToIndex(x, y), TILE_SOLID)
                || matchesType(pixelToIndex(x, y), TYPE_NONE_MARK)) {
            return true;
        }
        return false;
    }

    /**
     * Converts a pixel to its cell and returns the id with values above 255 cut to their low eight
     * bits, as tileIdByIndex does, or -1 outside the map. Values of 255 and below, including a raw
     * -1, pass through unmasked, and an index past the end of tileIds is caught, printed and
     * returns 0.
     */
    public short tileIdAt(int x, int y) {
        int col = x / tileWidth;
        int row = y / tileHeight;
        if (col >= 0 && col < mapSize[0] && row >= 0 && row < mapSize[1]) {
            int tileIndex = row * mapSize[0] + col;
            short tileId = 0;
            try {
                tileId = tileIds[tileIndex];
                if (tileId > 255) {
                    tileId = (short) (tileId & 0x00FF);
                }
            } catch (Exception e) {
                System.out.println("inMapData");
            }
            return tileId;
        }
        return -1;
    }

    /**
     * Distinct tile ids of the loaded map in order of first appearance in a row-major scan; a
     * tile's position here is its image slot after GameUtil.IMAGE_BANK_SIZE.
     */
    int[] uniqueTileIds;

    /**
     * Reads a byte as 0 to 255: -1 becomes 255, -128 becomes 128, non-negative values are
     * unchanged.
     */
    static int unsignedByte(byte b) {
        int i = b;
        if (i < 0) {
            i += 256;
        }
        return i;
    }

    /**
     * Parallax layer: tiling starts at cameraX * move / 80 in integer pixels, so it scrolls at
     * move/80 of the camera's speed, then moves right by whole widths until the first copy starts
     * within one width left of cameraX, and viewWidth / imgWidth + 2 copies are drawn at the
     * camera's y. Example: cameraX 800, move 8, width 200: start 80 is raised to 680, since 800 -
     * 680 = 120. The loop only moves right, so this holds for move up to 80 with non-negative
     * cameraX.
     */
    public static void drawBackground(int imgNo, int screenX, int move,
                                      int transFlag, boolean flip) {
        Image img = GameUtil.getImage(imgNo);
        int imgWidth = img.getWidth();
        int total = viewWidth / imgWidth + 2;

        int startX = TileMapView.cameraX * move * 10 / 800;

        while ((TileMapView.cameraX - startX) >= imgWidth) {
            startX += imgWidth;
        }
        for (int i = 0; i < total; i++) {
            Painter.drawImage(imgNo, startX + i * imgWidth, cameraY, Graphics.TOP
                    | Graphics.LEFT, flip ? (byte) 0 : (byte) 1, transFlag);
        }
    }

    public void onPointerEvent(int mx, int my, boolean dragging) {

    }

    /**
     * Reads /mapdat/ plus mapFile laid out as: short version, short flags, tile height byte, tile
     * width byte (height first), row count short, column count short, one short per cell, then one
     * type byte per cell, both row-major. tileIds is cleared first, so a read that fails before
     * allocation leaves no map and paint and isPassable treat the level as empty. The stream is
     * closed in finally, ignoring close errors.
     */
    public void loadMap(String mapFile) {
        tileIds = null;
        DataInputStream dis = new DataInputStream(getClass()
                .getResourceAsStream("/mapdat/" + mapFile));
        try {

            mapVersion = dis.readShort();
            mapFlags = dis.readShort();
            this.tileHeight = dis.readByte();
            this.tileWidth = dis.readByte();

            this.mapSize[1] = dis.readShort();
            this.mapSize[0] = dis.readShort();

            // Both arrays get rows times columns entries, e.g. 15 rows of 30 columns give 450
            // cells, read as 900 bytes of shorts followed by 450 type bytes.
            int cellCount = this.mapSize[0] * this.mapSize[1];
            this.tileIds = new short[cellCount];
            this.tileTypes = new byte[cellCount];
            for (int i = 0; i < this.tileIds.length; i++) {
                this.tileIds[i] = dis.readShort();
            }
            for (int i = 0; i < this.tileTypes.length; i++) {
                this.tileTypes[i] = dis.readByte();

            }

            // Collects each distinct masked id once; filterUnique returns -1 for ids already seen,
            // and since -1 is its only signal an empty cell's raw -1 is never added either.
            // Example: raw values 3, 0x0103, 5, 3 yield {3, 5} because 0x0103 masks to 3, so tile
            // 5 gets slot 1. Each lookup scans the list, so cost grows with cells times distinct
            // ids.
            Vector v = new Vector();
            for (int h = 0; h < this.tileIds.length; h++) {
                int unique = filterUnique(v, tileIdByIndex(h));

                if (unique == -1) {
                    continue;
                }
                v.addElement(new Integer(unique));
            }
            this.uniqueTileIds = new int[v.size()];
            for (int h = 0; h < uniqueTileIds.length; h++) {
                this.uniqueTileIds[h] = ((Integer) v.elementAt(h)).intValue();
            }

            // The draw methods later address slot s as image IMAGE_BANK_SIZE + s, so the order
            // passed here must stay the order of uniqueTileIds.
            GameUtil.loadMapImages(this.uniqueTileIds, currentLevel);

        } catch (IOException e) {
            System.out.println("load map error");
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns value when seen does not hold it yet and -1 when it does, so a value of -1 cannot be
     * told apart from a duplicate.
     */
    int filterUnique(Vector seen, int value) {
        for (int i = 0; i < seen.size(); i++) {
            if (((Integer) seen.elementAt(i)).intValue() == value) {
                return -1;
            }
        }
        return value;
    }

    /**
     * Masks values above 255 to their low eight bits, e.g. 0x0305 gives 5, while values of 255 and
     * below, negatives included, come back unchanged; index must lie inside tileIds.
     */
    short tileIdByIndex(int index) {
        short tileId = this.tileIds[index];
        if (tileId > 255) {
            tileId = (short) (tileId & 0x00FF);
        }
        return tileId;
    }

    /**
     * Maps bits 8 and 9 of the raw value to a transform code: both set gives 3, bit 9 alone 1, bit
     * 8 alone 2, neither 0. The both-bits test must come first because either single test would
     * also match it. Example: 0x0205 gives 1, 0x0105 gives 2, and a raw -1 has both bits set and
     * gives 3.
     */
    byte tileFlagsAt(int index) {
        if ((this.tileIds[index] & 0x0300) == 0x0300)
            return 3;
        if ((this.tileIds[index] & 0x0200) == 0x0200)
            return 1;
        if ((this.tileIds[index] & 0x0100) == 0x0100)
            return 2;
        return 0;
    }

    /**
     * Folds the raw type to itself for -1 through 3 and to -1 for anything else before comparing,
     * so an expected value of 4 or more never matches and -1 matches every unlisted type.
     */
    boolean matchesType(int index, int expected) {
        int type;
        switch (this.tileTypes[index]) {
            case -1: {
                type = -1;
                break;
            }
            case 0: {
                type = 0;
                break;
            }
            case 1: {
                type = 1;
                break;
            }
            case 2: {
                type = 2;
                break;
            }
            case 3: {
                type = 3;
                break;
            }
            default: {
                type = -1;
                break;
            }
        }
        return type == expected;
    }

    // render map
    Image cacheImage;// texture

    /**
     * Size of cacheImage in pixels, fixed by ensureCache; paintTiles and paintCached wrap cache
     * coordinates modulo these.
     */
    int cacheWidth;

    int cacheHeight;

    /**
     * When true the next paintCached repaints every visible tile into the cache and clears it;
     * loadLevel sets it.
     */
    boolean cacheDirty;

    /**
     * Inclusive first and last column and row the cache held after the last paintCached; comparing
     * them with the current range tells paintCached which strips are new.
     */
    int cachedTileX;

    int cachedTileY;

    int cachedEndX;

    int cachedEndY;

    /**
     * Allocates the cache only when none exists, so later levels keep the first size: the view
     * rounded down to whole tiles plus two tiles. Example: a 320x240 view with 32-pixel tiles
     * gives 384 by 288, which is 12 by 9 tiles, exactly the column and row counts of the range
     * paintCached keeps.
     */
    void ensureCache() {
        if (this.cacheImage == null) {

            cacheDirty = true;
            this.cacheWidth = viewWidth - viewWidth % this.tileWidth
                    + 2 * this.tileWidth;
            this.cacheHeight = viewHeight - viewHeight % this.tileHeight
                    + 2 * this.tileHeight;
            this.cacheImage = Image.createImage(cacheWidth, cacheHeight);
        }
    }

    /**
     * Copies the cache rectangle at (x, y) of the given size to (dstX, dstY): the clip limits
     * drawing to the destination and the whole cache image is drawn shifted so cache point (x, y)
     * lands there. The clip is then reset to the full view, which later drawing on g depends on.
     */
    void drawCacheRegion(Graphics g, int x, int y, int width, int height,
                         int dstX, int dstY) {

        g.setClip(dstX, dstY, width, height);
        g.drawImage(this.cacheImage, dstX - x, dstY - y, Graphics.TOP
                | Graphics.LEFT);

        g.setClip(0, 0, viewWidth, viewHeight);

    }

    /**
     * The cache is a wrapping buffer: cell (col, row) is always painted at (col * tileWidth %
     * cacheWidth, row * tileHeight % cacheHeight), so scrolling only needs the newly exposed
     * columns and rows painted over those that just left. The parameters shadow the static camera
     * fields. ensureCache must have run first, and cacheDirty must be set whenever the cached
     * content no longer matches the map.
     */
    void paintCached(Graphics g, int cameraX, int cameraY) {

        Graphics g2 = this.cacheImage.getGraphics();

        // Inclusive visible range with one extra column and row beyond the whole tiles that fit,
        // e.g. camera (40, 0), 32-pixel tiles and a 320x240 view give columns 1 to 12 and rows 0
        // to 8.
        int startColumn = cameraX / this.tileWidth;
        int endColumn = startColumn + viewWidth / this.tileWidth + 1;
        int startRow = cameraY / this.tileHeight;
        int endRow = startRow + viewHeight / this.tileHeight + 1;

        // update cache

        if (this.cacheDirty) {
            this.cacheDirty = false;

            paintTiles(g2, startColumn, startRow, endColumn, endRow);
            // reset cache
            this.cachedTileX = startColumn;
            this.cachedTileY = startRow;
            this.cachedEndX = endColumn;
            this.cachedEndY = endRow;

        }

        // horizontal redraw tile map
        if (this.cachedTileX != startColumn) {
            // Paints only the columns that entered the range, across the new rows. Example: camera
            // x moving from 0 to 40 with 32-pixel tiles shifts the range from 0-11 to 1-12, so
            // only column 12 is painted, at 12 * 32 % 384 = 0 where column 0 was.
            int startCol, endCol;

            // horizontal
            if (this.cachedTileX < startColumn) {
                startCol = this.cachedEndX + 1;
                endCol = endColumn;
            } else {
                startCol = startColumn;
                endCol = this.cachedTileX - 1;
            }

            paintTiles(g2, startCol, startRow, endCol, endRow);

            // reset
            this.cachedTileX = startColumn;
            this.cachedEndX = endColumn;
        }

        // vertical redraw tile map
        if (this.cachedTileY != startRow) {
            // Rows are handled the same way after the columns and across the new column range, so
            // a diagonal move paints the new column strip and the new row strip, which share their
            // corner.
            int startRowNew, endRowNew;
            if (this.cachedTileY < startRow) {
                startRowNew = this.cachedEndY + 1;
                endRowNew = endRow;
            } else {
                startRowNew = startRow;
                endRowNew = this.cachedTileY - 1;
            }

            paintTiles(g2, startColumn, startRowNew, endColumn, endRowNew);

            // reset
            this.cachedTileY = startRow;
            this.cachedEndY = endRow;
        }
        // Where the view begins and ends inside the cache after wrapping; when the end is not past
        // the start the view crosses the cache edge and is drawn in two pieces on that axis, up to
        // four in all. Example: cameraX 100, cacheWidth 384, viewWidth 320: startX 100, endX 420 %
        // 384 = 36, so cache 100-383 (284 wide) goes to screen x 0 and cache 0-35 to screen x 284.
        int startX = cameraX % cacheWidth;
        int startY = cameraY % cacheHeight;
        int endX = (cameraX + viewWidth) % cacheWidth;
        int endY = (cameraY + viewHeight) % cacheHeight;

        if (endX > startX) {
            // no horizontal wrap

            if (endY > startY) {
                drawCacheRegion(g, startX, startY, viewWidth, viewHeight, 0, 0);

            } else {
                // vertical wrap: top and bottom parts
                drawCacheRegion(g, startX, startY, viewWidth, viewHeight
                        - endY, 0, 0);
                drawCacheRegion(g, startX, 0, viewWidth, endY, 0, viewHeight
                        - endY);

            }
        } else {
            // horizontal wrap

            if (endY > startY) {
                drawCacheRegion(g, startX, startY, viewWidth - endX,
                        viewHeight, 0, 0);
                drawCacheRegion(g, 0, startY, endX, viewHeight, viewWidth
                        - endX, 0);

            } else {
                // four parts painted on the screen

                // left top
                drawCacheRegion(g, startX, startY, viewWidth - endX, viewHeight
                        - endY, 0, 0);

                // bottom left
                drawCacheRegion(g, startX, 0, viewWidth - endX, endY, 0,
                        viewHeight - endY);

                // top right
                drawCacheRegion(g, 0, startY, endX, viewHeight - endY, viewWidth
                        - endX, 0);

                // bottom right
                drawCacheRegion(g, 0, 0, endX, endY, viewWidth - endX,
                        viewHeight - endY);

            }
        }
    }

    // paint the tiles of the given column/row range into the cache image
    void paintTiles(Graphics g2, int startCol, int startRow, int endCol,
                    int endRow) {
        // Paints the inclusive row and column range, cut at the map edge, at wrapped cache
        // positions; x and y advance one tile per cell and drop by the cache size when they reach
        // it, matching the modulus their starting values use.
        int y = startRow * this.tileHeight % cacheHeight;
        for (int i = startRow; i <= endRow && i < this.mapSize[1]; i++) {
            int x = startCol * this.tileWidth % cacheWidth;
            for (int j = startCol; j <= endCol && j < this.mapSize[0]; j++) {
                // Looked up through pixel coordinates, so the id is masked as in loadMap and
                // matches a uniqueTileIds entry, while raw -1 cells find no slot.
                int imageSlot = indexOfTile(tileIdAt(j * this.tileWidth, i
                        * this.tileHeight));

                int cellIndex = i * this.mapSize[0] + j;
                byte transform = 0;

                // A failed flag read prints the cell details and leaves transform at 0.
                try {
                    transform = tileFlagsAt(cellIndex);
                } catch (Exception e) {
                    System.out.println("mapIndex" + imageSlot + "   j:" + j
                            + "   " + cellIndex + "   i:" + i + "   mapSize[0]:"
                            + this.mapSize[0] + "   trans:" + transform
                            + "  " + this.tileWidth + "   " + this.tileHeight);
                }

                // The cast to byte means a slot whose low eight bits are all set, such as 255,
                // also takes the black-fill branch.
                if ((byte) imageSlot != -1) {

                    // The clip confines the tile image to its own cell in the cache.
                    g2.setClip(x, y, this.tileWidth, this.tileHeight);

                    GameUtil.drawImageRegion(g2, GameUtil.IMAGE_BANK_SIZE
                                    + imageSlot, x, y, 0, 0, this.tileWidth,
                            this.tileHeight, Graphics.TOP | Graphics.LEFT,
                            transform);

                    Painter.drawString((byte) 4, ""
                            + this.tileTypes[cellIndex], 
                            x, y, Graphics.TOP | Graphics.LEFT,
                            0,15);
                    g2.setClip(cameraX, cameraY, 320, 240);

                } else {

                    g2.setClip(x, y, this.tileWidth, this.tileHeight);
                    // Cells with no slot are filled black so content left in that cache cell from
                    // an earlier pass does not stay visible.
                    g2.setColor(0x00000000);
                    g2.fillRect(x, y, this.tileWidth, this.tileHeight);
                    g2.setClip(cameraX, cameraY, 320, 240);
                }

                x += this.tileWidth;
                if (x >= cacheWidth) {
                    x -= cacheWidth;
                }
            }

            y += this.tileHeight;
            if (y >= cacheHeight) {
                y -= cacheHeight;
            }
        }

    }

}
