/*
 * Runs the farm screens of the game: a planting menu, a two-entry tab picker and a per-plant panel
 * for upgrading or selling, plus the inventory tables and four-slot save storage behind them.
 * setScreen switches MainCanvas to state 23 and picks a sub-screen, and paintScreen and handleKey
 * then dispatch on that same value (0, 1 or 7); confirming actions usually end by setting state 7.
 * Plants are held both as Creature objects in game.creatures and as type codes in
 * game.tileMap.cells, and planting, upgrading and selling update both while moving game.money.
 * initPrices must run before any path that reads the price tables. writeSave and readSave
 * serialize the static tables through a RecordStore, in one fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class FarmScreen
{
  GameEngine game;

  /**
   * Per-item stat rows, indexed by an item id taken from column 0 of a table row. applyPlotBonuses
   * reads column 3 as the speed bonus, column 4 as power and column 6 as defense.
   */
  static short[][] charStats;
  /**
   * Item texts, indexed by the same ids as charStats; drawItemCard wraps the entry for the
   * selected inventory row.
   */
  static String[] itemNames;
  static String[] labels;

  /**
   * Planting costs of the five menu entries, in menu order. onFarmKey checks game.money against
   * these, and drawCellInfo shows them as the upgrade cost of types 20, 21, 22 and 24.
   */
  static short[] priceBase;
  /**
   * Equal to priceBase except at index 3, which holds 35 instead of 15: type 23 costs 15 to plant
   * but 35 to upgrade, and drawCellInfo shows this value for that type.
   */
  static short[] priceAlt;
  /**
   * Sale values, with row = creature type minus 20 and column = kind minus 1. onCellKey pays out
   * the same numbers; for example, type 21 at kind 3 sells for priceTable[1][2] = 80.
   */
  static short[][] priceTable;

  /**
   * Written as the last int of every save, and replaced by the stored value on a full load.
   */
  static int saveVersion = 50;
  public static final byte ROW_LENGTH = 30;
  public static final byte KIND_0 = 0;
  public static final byte KIND_1 = 1;
  public static final byte KIND_2 = 2;
  public static final byte KIND_3 = 3;
  public static final byte KIND_4 = 4;
  public static final byte KIND_5 = 5;
  public static final byte KIND_6 = 6;
  public static final byte KIND_7 = 7;
  public static final byte KIND_8 = 8;
  public static final byte KIND_11 = 11;
  public static final byte KIND_12 = 12;
  public static final byte KIND_13 = 13;
  public static final byte KIND_14 = 14;
  public static final byte KIND_15 = 15;
  public static final byte KIND_16 = 16;
  public static final byte KIND_17 = 17;
  public static final byte KIND_18 = 18;
  public static final byte KIND_19 = 19;
  public static final byte KIND_20 = 20;
  public static final byte KIND_21 = 21;
  public static final byte KIND_22 = 22;
  public static final byte KIND_23 = 23;
  public static final byte KIND_24 = 24;
  public static final byte KIND_25 = 25;
  public static final byte KIND_26 = 26;
  public static final byte KIND_27 = 27;
  public static final byte KIND_28 = 28;

  String storeName = "kbz";
  public static final int PAGE_SIZE = 10;
  /**
   * One cursor per menu, indexed by slot. Index 1 is the plant-menu entry (0 to 4), index 2 the
   * plots row recordItem takes from, index 3 the selected cropTypes row, and index 6 the save slot
   * (0 to 3).
   */
  static int[] cursor = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  static final byte SLOT_0 = 0;
  static final byte SLOT_1 = 1;
  static final byte SLOT_2 = 2;
  static final byte SLOT_3 = 3;
  static final byte SLOT_4 = 4;
  static final byte SLOT_5 = 5;
  static final byte SLOT_6 = 6;
  static final byte SLOT_7 = 7;
  static final byte SLOT_8 = 8;
  static final byte SLOT_9 = 9;
  static final byte SLOT_10 = 10;
  static final byte SLOT_11 = 11;
  static final byte SLOT_12 = 12;
  /**
   * Selected sub-screen. paintScreen and handleKey act only on 0 (plant menu), 1 (tabs) and 7
   * (plant panel).
   */
  static int screen;
  public static final int OPTION_0 = 0;
  public static final int OPTION_1 = 1;
  public static final int OPTION_2 = 2;
  public static final int OPTION_3 = 3;
  public static final int OPTION_4 = 4;
  public static final int OPTION_5 = 5;
  public static final int OPTION_6 = 6;
  public static final int OPTION_7 = 7;
  /**
   * Preview image for each plant-menu entry, indexed by cursor[1], so it needs one entry per menu
   * item (five).
   */
  int[] iconIds = {83, 144, 143, 47, 46};
  int[] tabIcons = {48, 49};
  /**
   * One region per plant-menu entry, cut from image 69 and drawn over that entry while game.money
   * is below its cost.
   */
  int[][] lockRects = {
      {15, 0, 29, 37},
      {48, 0, 29, 37},
      {0, 37, 29, 37},
      {31, 37, 29, 37},
      {64, 37, 29, 37}
  };
  /**
   * Maps each plant-menu entry to the index passed to addHitEffect and into Creature.sizeTable, so
   * entries 0 and 2 share one preview, and entries 1 and 3 another.
   */
  static byte[] edIndex =      {0, 1, 0, 1, 2};
  /**
   * Set by drawCellInfo on each paint and kept between paints. It ends true when money is below
   * the plant's upgrade cost or the plant is at maxKind, and the panel then draws a second overlay
   * region. When no plant stands on the player's tile, it keeps its last value.
   */
  static boolean canUpgrade =   false;

  /**
   * Creature type created by each plant-menu entry. These codes, 20 to 24, are the cases that
   * every type switch in this class handles.
   */
  static byte[] itemTypes = {20, 21, 22, 23, 24};
  /**
   * Panel mode, chosen with left and right in onCellKey: 0 sells the plant and 1 upgrades it. It
   * also indexes the two cursor positions in drawCellInfo.
   */
  static int buyMode = 1;
  boolean redrawNeeded;
  public static final byte LEVEL_0 = 0;
  public static final byte LEVEL_3 = 3;
  public static final byte LEVEL_4 = 4;
  public static final byte LEVEL_5 = 5;
  public static final byte LEVEL_6 = 6;
  public static final byte LEVEL_10 = 10;
  public static final byte LEVEL_11 = 11;
  public static final byte STEP_0 = 0;
  public static final byte STEP_1 = 1;
  public static final byte STEP_2 = 2;
  public static final byte THRESHOLD_50 = 50;
  public static final byte TAB_0 = 0;
  public static final byte TAB_1 = 1;
  public static final byte TAB_2 = 2;
  public static final byte TAB_3 = 3;
  int[] colors = {0xffffff, 0x6366f4, 0xfc00ff, 0xfffc00};
  /**
   * Inventory of up to 40 rows of ROW_LENGTH bytes, in the layout addRow writes: column 0 an item
   * id, 1 a second key, 2 a count, 10 an amount. Rows with a count of 1 or more must stay packed
   * at the front, because countActiveRows stops at the first row below 1.
   */
  static byte[][] cropTypes = new byte[40][ROW_LENGTH];
  static final int GRID_COLS = 4;
  static final int GRID_ROWS = 4;
  static int maxLevel = 10;
  boolean hasSave;
  /**
   * Selected tab, kept within 0 to tabIcons.length - 1 by the wrapping in onTabKey.
   */
  int tabIndex;
  /**
   * Three rows in the same layout as cropTypes. applyPlotBonuses turns each active row into a stat
   * bonus, and recordItem moves the row at cursor[2] into cropTypes.
   */
  static byte[][] plots = new byte[3][ROW_LENGTH];
  /**
   * Seven-byte header per save slot: two-digit year, month, day, hour, minute, second and player
   * level. Month 0 marks an empty slot, since writeSave always stores 1 to 12.
   */
  static byte[][] saveInfo = new byte[4][7];
  Calendar calendar;
  /**
   * Opened anew by openRecordStore at the start of writeSave and readSave, and closed again on
   * their normal paths.
   */
  RecordStore recordStore;


  public FarmScreen(GameEngine game)
  {
    this.game = game;
  }

  /**
   * Fills the three price tables. drawCellInfo and onFarmKey index them, so this must run before
   * either, or they meet null arrays.
   */
  public void initPrices()
  {
    priceBase = new short[]
        {35, 45, 45, 15, 80};
    priceAlt = new short[]
        {35, 45, 45, 35, 80};
    priceTable = new short[][]
        {{20, 50, 75, 95, 110},
        {30, 60, 80, 100, 120},
        {30, 60, 80, 100, 120},
        {10, 15, 25, 40, 55},
        {60, 100, 130, 150, 180}};
  }

  public void onPointerMove(int param1, int param2, int param3)
  {
  }

  /**
   * Switches MainCanvas to state 23 and records which sub-screen the next paint and key dispatch
   * use. Values other than 0, 1 and 7 draw nothing and ignore keys.
   */
  public static void setScreen(int param)
  {
    MainCanvas.setState((byte) 23);
    screen = param;
  }

  /**
   * Each sub-screen first redraws the map through game.drawScene and then overlays its own menu.
   * The plant menu sits at a fixed offset from the map scroll in TileMap.offsetX and offsetY.
   */
  public void paintScreen(Graphics g)
  {
    switch (screen)
    {
      case 0:
        game.drawScene(g, false);
        drawPlotMenu(100 + TileMap.offsetX, 60 + TileMap.offsetY);
        // The preview for the selected entry goes 80 pixels below the menu's top.
        Renderer.drawImage(iconIds[cursor[1]],
                           100 + TileMap.offsetX, 60 + TileMap.offsetY + 80,
                           20, (byte) 0, 1000);
        break;
      case 1:
        game.drawScene(g, false);
        drawTabs(game.player.posX, game.player.posY);
        break;
      case 7:
        game.drawScene(g, false);
        // keep the info panel on screen at the left and right map edges
        if (game.player.posX == 0)
          drawCellInfo(game.player.posX * TileMap.tileWidth - 16 + 50,
                       game.player.posY * TileMap.tileHeight + 46);
       else
          if (game.player.posX == 14)
            drawCellInfo(game.player.posX * TileMap.tileWidth - 16 - 50,
                         game.player.posY * TileMap.tileHeight + 46);
       else
            drawCellInfo(game.player.posX * TileMap.tileWidth - 16,
                         game.player.posY * TileMap.tileHeight + 46);
        break;
      default:
        break;
    }
  }

  /**
   * Routes a key code to the handler of the current sub-screen; other screen values ignore keys.
   */
  public void handleKey(int param)
  {
    switch (screen)
    {
      case 0:
        onFarmKey(param);
        break;
      case 1:
        onTabKey(param);
        break;
      case 7:
        onCellKey(param);
        break;
      default:
        break;
    }
  }

  /**
   * Draws the selected tab image 40 pixels right of and 20 below the given point, and images 0 and
   * 1 at its lower left and lower right.
   */
  public void drawTabs(int param1, int param2)
  {
    Renderer.drawImage(tabIcons[tabIndex],
                       param1 + 40,
                       param2 + 20, 20, (byte) 0, 1000);
    Renderer.drawImage(0,
                       param1 + 40,
                       param2 + 110,
                       20, (byte) 0, 1000);
    Renderer.drawImage(1,
                       param1 + 270,
                       param2 + 110,
                       20, (byte) 0, 1000);
  }

  /**
   * Lays a lock region over each entry the player cannot afford, using the same thresholds as
   * priceBase (35, 45, 45, 15, 80), then draws the menu frame, the bobbing cursor and a preview
   * effect on the player's tile. With 40 money, for example, entries 1, 2 and 4 are covered, and
   * entries 0 and 3 are not.
   */
  void drawPlotMenu(int param1, int param2)
  {
    if (game.money < 35)
      Renderer.drawImageRegion(69,
                               param1 + 14,
                               param2, lockRects[0], 20, (byte) 0,
                               1001);
    // Entries 1 and 2 share the 45 cost, so one test covers both.
    if (game.money < 45)
    {
      Renderer.drawImageRegion(69,
                               param1 + 47,
                               param2, lockRects[1], 20, (byte) 0,
                               1001);
      Renderer.drawImageRegion(69,
                               param1,
                               param2 + 36, lockRects[2], 20, (byte) 0,
                               1001);
    }
    if (game.money < 15)
      Renderer.drawImageRegion(69, param1 + 32,
                               param2 + 36, lockRects[3], 20, (byte) 0,
                               1001);
    if (game.money < 80)
      Renderer.drawImageRegion(69, param1 + 65,
                               param2 + 36, lockRects[4], 20, (byte) 0,
                               1001);
    Renderer.drawImage(68, param1,
                       param2,
                       20, (byte) 0, 1000);
    // Cursor offsets per menu entry, indexed by cursor[1]: two entries on the top row and three
    // below.
    int[][] menuCursorPos = {
        {30, -2},
        {62, -2},
        {15, 35},
        {46, 35},
        {79, 35},
    };
    drawCursor(param1 + menuCursorPos[cursor[1]][0],
               param2 + menuCursorPos[cursor[1]][1], 1002);
    // Centres the preview on the player's tile: x is reduced by column 2 of the sizeTable row in
    // full, and y by half of column 3.
    int x = game.player.posX * TileMap.tileWidth + TileMap.tileWidth / 2
        -
        Creature.sizeTable[edIndex[cursor[1]]][2];
    int y = game.player.posY * TileMap.tileHeight + TileMap.tileHeight / 2
        -
        Creature.sizeTable[edIndex[cursor[1]]][3] / 2;
    game.player.addHitEffect(x, y, edIndex[cursor[1]]);
  }

  /**
   * Shows the panel for the plant on the player's tile: its upgrade cost on the right, its current
   * sale value by kind on the left, then the overlay chosen through canUpgrade and the cursor over
   * the buyMode entry. With no plant on the tile, only the frame, overlay and cursor are drawn,
   * and kinds outside 1 to 5 show no sale value.
   */
  void drawCellInfo(int param1, int param2)
  {
    Renderer.drawImageClip(76, param1, param2 - 8, 0, 0, 28, 47, 3, (byte) 0, 1000);
    int pos = game.findCreatureAt(game.player.posX, game.player.posY);
    if (pos != -1)
    {
      Creature creature = (Creature) game.creatures.elementAt(pos);
      switch (creature.type)
      {
        case 20:
          // Upgrade cost of type 20. The sale value below takes column kind - 1 of row 0, so kind
          // 3 shows 75.
          Renderer.drawNumber(79, priceBase[0], param1 + 54, param2 + 16, 8, 1, 36, 1001, 7, 0);
          if (creature.kind == 1)
            Renderer.drawNumber(79, priceTable[0][0], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 2)
            Renderer.drawNumber(79, priceTable[0][1], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 3)
            Renderer.drawNumber(79, priceTable[0][2], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 4)
            Renderer.drawNumber(79, priceTable[0][3], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 5)
            Renderer.drawNumber(79, priceTable[0][4], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          // The threshold equals the amount onCellKey charges for this type's upgrade.
          if (game.money >= 35 && creature.kind != creature.maxKind)
            canUpgrade = false;
          else
            canUpgrade = true;
          break;
        case 21:
          Renderer.drawNumber(79, priceBase[1], param1 + 54, param2 + 16, 8, 1, 36, 1001, 7, 0);
          if (creature.kind == 1)
            Renderer.drawNumber(79, priceTable[1][0], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 2)
            Renderer.drawNumber(79, priceTable[1][1], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 3)
            Renderer.drawNumber(79, priceTable[1][2], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 4)
            Renderer.drawNumber(79, priceTable[1][3], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 5)
            Renderer.drawNumber(79, priceTable[1][4], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          if (game.money >= 45 && creature.kind != creature.maxKind)
            canUpgrade = false;
          else
            canUpgrade = true;
          break;
        case 22:
          Renderer.drawNumber(79, priceBase[2], param1 + 54, param2 + 16, 8, 1, 36, 1001, 7, 0);
          if (creature.kind == 1)
            Renderer.drawNumber(79, priceTable[2][0], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 2)
            Renderer.drawNumber(79, priceTable[2][1], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 3)
            Renderer.drawNumber(79, priceTable[2][2], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 4)
            Renderer.drawNumber(79, priceTable[2][3], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 5)
            Renderer.drawNumber(79, priceTable[2][4], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          if (game.money >= 45 && creature.kind != creature.maxKind)
            canUpgrade = false;
          else
            canUpgrade = true;
          break;
        case 23:
          // Type 23 shows priceAlt, its upgrade cost of 35, not the planting cost of 15 in
          // priceBase.
          Renderer.drawNumber(79, priceAlt[3], param1 + 54, param2 + 16, 8, 1, 36, 1001, 7, 0);
          if (creature.kind == 1)
            Renderer.drawNumber(79, priceTable[3][0], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 2)
            Renderer.drawNumber(79, priceTable[3][1], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 3)
            Renderer.drawNumber(79, priceTable[3][2], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 4)
            Renderer.drawNumber(79, priceTable[3][3], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 5)
            Renderer.drawNumber(79, priceTable[3][4], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          // Tests 35, the upgrade cost of type 23, not its planting cost.
          if (game.money >= 35 && creature.kind != creature.maxKind)
            canUpgrade = false;
          else
            canUpgrade = true;
          break;
        case 24:
          Renderer.drawNumber(79, priceBase[4], param1 + 54, param2 + 16, 8, 1, 36, 1001, 7, 0);
          if (creature.kind == 1)
            Renderer.drawNumber(79, priceTable[4][0], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 2)
            Renderer.drawNumber(79, priceTable[4][1], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 3)
            Renderer.drawNumber(79, priceTable[4][2], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 4)
            Renderer.drawNumber(79, priceTable[4][3], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          else if (creature.kind == 5)
            Renderer.drawNumber(79, priceTable[4][4], param1 - 3, param2 + 15, 8, 1, 36, 1001, 7, 0);
          if (game.money >= 80 && creature.kind != creature.maxKind)
            canUpgrade = false;
          else
            canUpgrade = true;
          break;
        default:
          break;
      }
    }
    // Both branches draw the region at source x 28; the extra region at x 58 is drawn only when
    // canUpgrade is true.
    if (canUpgrade)
    {
      Renderer.drawImageClip(76, param1 + 58, param2 - 8, 28, 0, 29, 47, 3, (byte) 0, 1000);
      Renderer.drawImageClip(76, param1 + 58, param2 - 8, 58, 0, 29, 47, 3, (byte) 0, 1000);
    }
    else
      Renderer.drawImageClip(76, param1 + 58, param2 - 8, 28, 0, 29, 47, 3, (byte) 0, 1000);
    // Cursor offsets for buyMode 0 (left) and buyMode 1 (right).
    int[][] modeCursorPos = {{0, -18}, {59, -17}};
    drawCursorAbove(param1 + modeCursorPos[buyMode][0],
                    param2 + modeCursorPos[buyMode][1], 1000);
  }

  /**
   * Handles the plant menu. The -7 key leaves unless MainCanvas.buildPanelLocked is set, and
   * select plants the chosen entry on the player's tile if it is affordable. The -4 and -3 keys,
   * or the numeric 6 and 4 keys (codes 54 and 52), move cursor[1] within 0 to 4 without wrapping.
   */
  public void onFarmKey(int param)
  {
    switch (param)
    {
      case -7:
        if (MainCanvas.buildPanelLocked)
          return;
        MainCanvas.setState((byte) 7);
        break;
      case -5:
      case 53:
        // Affordability uses priceBase, but the charge below comes from a switch on the type,
        // whose amounts equal priceBase in menu order.
        if (game.money >= priceBase[cursor[1]])
        {
          // The plant is kept both as a Creature and as its type code in the tile-map cell.
          // Selling resets the cell to -1, so both stores must change together.
          game.creatures.addElement(new Creature(
              game.player.posX,
              game.player.posY,
              itemTypes[cursor[1]]));
          game.tileMap.cells[game.tileMap.cellIndex(game.player.posX, game.player.posY)] =
              itemTypes[cursor[1]];
          // The charge is taken for the first creature that findCreatureAt reports on this tile.
          int pos = game.findCreatureAt(game.player.posX,
                                        game.player.posY);
          if (pos != -1)
          {
            switch (((Creature) game.creatures.elementAt(pos)).type)
            {
              case 20:
                game.money -= 35;
                break;
              case 21:
                game.money -= 45;
                break;
              case 22:
                game.money -= 45;
                break;
              case 23:
                game.money -= 15;
                break;
              case 24:
                game.money -= 80;
                break;
              default:
                break;
            }
          }
          if (game.money == 0)
          {
            game.money = 0;
          }
          // Returns to state 7 only after a purchase; a refused purchase leaves the menu open.
          MainCanvas.setState((byte) 7);
        }
        break;
      case -4:
      case 54:
        if (cursor[1] < 4)
          cursor[1]++;
        break;
      case -3:
      case 52:
        if (cursor[1] > 0)
          cursor[1]--;
        break;
      default:
        break;
    }
  }

  /**
   * Select sets MainCanvas.tabSelected and returns to state 7. Right and left cycle tabIndex with
   * wrap-around, so with two tabs each press toggles between 0 and 1.
   */
  public void onTabKey(int param)
  {
    switch (param)
    {
      case -5:
      case 53:
        MainCanvas.tabSelected = true;
        MainCanvas.setState((byte) 7);
        break;
      case -4:
      case 54:
        if (tabIndex < (tabIcons.length - 1))
          tabIndex++;
       else
          tabIndex = 0;
        break;
      case -3:
      case 52:
        if (tabIndex > 0)
          tabIndex--;
       else
          tabIndex = tabIcons.length - 1;
        break;
      default:
        break;
    }
  }

  /**
   * Acts on the plant at the player's tile according to buyMode. In mode 1 it pays the type's cost
   * and raises kind by one; in mode 0 it removes the plant, clears its cell to -1 and pays out its
   * sale value. Both paths end in state 7, and nothing happens when no plant stands on the tile.
   * The exit key and sell mode are gated by MainCanvas.taskDone entries.
   */
  public void onCellKey(int param)
  {
    switch (param)
    {
      case -7:
        // Leaving is blocked until taskDone[3] reaches 2.
        if (MainCanvas.taskDone[3] < 2)
          return;
        MainCanvas.setState((byte) 7);
        break;
      case -5:
      case 53:
        int pos1 = game.findCreatureAt(game.player.posX, game.player.posY);
        if (pos1 == -1)
          break;
        Creature creature = (Creature) game.creatures.elementAt(pos1);
        // a fully upgraded plant can only be sold, at its top price
        if (creature.kind == creature.maxKind)
        {
          // Only kind 5 pays out here: 110, 120, 120, 55 or 180 by type, the last column of
          // priceTable. In mode 1 a full plant is left as it is.
          if (buyMode == 0)
          {
            game.creatures.removeElementAt(pos1);
            game.tileMap.cells[game.tileMap.cellIndex(game.player.posX,
                game.player.posY)] = -1;
            switch (creature.type)
            {
              case 20:
                if (creature.kind == 5)
                  game.money += 110;
                break;
              case 21:
                if (creature.kind == 5)
                  game.money += 120;
                break;
              case 22:
                if (creature.kind == 5)
                  game.money += 120;
                break;
              case 23:
                if (creature.kind == 5)
                  game.money += 55;
                break;
              case 24:
                if (creature.kind == 5)
                  game.money += 180;
                break;
              default:
                break;
            }
          }
          MainCanvas.setState((byte) 7);
          break;
        }
        // Each upgrade charges the same amount the panel showed and tested. With 50 money, a type
        // 21 plant at kind 2 becomes kind 3 and money drops to 5; with 40 money, nothing changes.
        if (buyMode == 1)
        {
          switch (creature.type)
          {
            case 20:
              if (game.money >= 35)
              {
                game.money -= 35;
                creature.rest();
                creature.kind++;
              }
              break;
            case 21:
              if (game.money >= 45)
              {
                game.money -= 45;
                creature.kind++;
                creature.rest();
              }
              break;
            case 22:
              if (game.money >= 45)
              {
                game.money -= 45;
                creature.kind++;
                creature.rest();
              }
              break;
            case 23:
              if (game.money >= 35)
              {
                game.money -= 35;
                creature.kind++;
                creature.rest();
              }
              break;
            case 24:
              if (game.money >= 80)
              {
                game.money -= 80;
                creature.kind++;
                creature.rest();
              }
              break;
            default:
              break;
          }
        }
        else
        {
          // Selling below maxKind pays priceTable[type - 20][kind - 1] for kinds 1 to 4. For
          // example, type 24 at kind 2 adds 100.
          if (buyMode == 0)
          {
            game.creatures.removeElementAt(pos1);
            game.tileMap.cells[game.tileMap.cellIndex(game.player.posX,
                game.player.posY)] = -1;
            switch (creature.type)
            {
              case 20:
                if (creature.kind == 1)
                  game.money += 20;
                else if (creature.kind == 2)
                  game.money += 50;
                else if (creature.kind == 3)
                  game.money += 75;
                else if (creature.kind == 4)
                  game.money += 95;
                break;
              case 21:
                if (creature.kind == 1)
                  game.money += 30;
                else if (creature.kind == 2)
                  game.money += 60;
                else if (creature.kind == 3)
                  game.money += 80;
                else if (creature.kind == 4)
                  game.money += 100;
                break;
              case 22:
                if (creature.kind == 1)
                  game.money += 30;
                else if (creature.kind == 2)
                  game.money += 60;
                else if (creature.kind == 3)
                  game.money += 80;
                else if (creature.kind == 4)
                  game.money += 100;
                break;
              case 23:
                if (creature.kind == 1)
                  game.money += 10;
                else if (creature.kind == 2)
                  game.money += 15;
                else if (creature.kind == 3)
                  game.money += 25;
                else if (creature.kind == 4)
                  game.money += 40;
                break;
              case 24:
                if (creature.kind == 1)
                  game.money += 60;
                else if (creature.kind == 2)
                  game.money += 100;
                else if (creature.kind == 3)
                  game.money += 130;
                else if (creature.kind == 4)
                  game.money += 150;
                break;
              default:
                break;
            }
          }
        }
        MainCanvas.setState((byte) 7);
        break;
      case -4:
      case 54:
        // Right always selects upgrade mode.
        buyMode = 1;
        break;
      case -3:
      case 52:
        // Sell mode is refused while taskDone[2] is above 1 but taskDone[3] is still below 2.
        if (MainCanvas.taskDone[2] > 1 && MainCanvas.taskDone[3] < 2)
          return;
        buyMode = 0;
        break;
      default:
        break;
    }
  }

  public void onPointerDrag(int param1, int param2, int param3)
  {
  }

  public void onPointerPress(int param1, int param2)
  {
  }

  public void onPointerRelease(int param1, int param2)
  {
  }

  public void onKeyRepeat(int param)
  {
  }

  /**
   * Calls setLevel with the player's current kind first, then adds one bonus per plots row whose
   * count in column 2 is positive. Column 0 names the charStats row, and its tens digit picks the
   * stat: 0 speed, 1 power, 2 defense; other values add nothing.
   */
  public void applyPlotBonuses()
  {
    game.player.setLevel(game.player.kind);
    for (int ix = 0; ix < plots.length; ix++)
    {
      byte rowType = plots[ix][0];
      // Integer division: ids 0 to 9 give speed, 10 to 19 power, and 20 to 29 defense.
      int type = (rowType / 10);
      byte rowAmount = plots[ix][10];
      if (plots[ix][2] > 0)
      {
        // every known amount gets the full bonus, higher amounts get extra parts on top
        switch (type)
        {
          case 0:
            // With base value s from charStats, the cases fall through. Amount 0 adds s, 1 adds s
            // + s/2, 2 adds s + 2*(s/2), and 3 adds 2s + 2*(s/2); for s = 5 that is 5, 7, 9 and
            // 14. Any other amount reaches continue, which moves on to the next row without adding
            // s.
            switch (rowAmount)
            {
              case 0:
                break;
              case 3:
                game.player.speed += charStats[rowType][3];
              case 2:
                game.player.speed += charStats[rowType][3] / 2;
              case 1:
                game.player.speed += charStats[rowType][3] / 2;
                break;
              default:
                continue;
            }
            game.player.speed += charStats[rowType][3];
            break;
          case 1:
            switch (rowAmount)
            {
              case 0:
                break;
              case 3:
                game.player.power += charStats[rowType][4];
              case 2:
                game.player.power += charStats[rowType][4] / 2;
              case 1:
                game.player.power += charStats[rowType][4] / 2;
                break;
              default:
                continue;
            }
            game.player.power += charStats[rowType][4];
            break;
          case 2:
            switch (rowAmount)
            {
              case 0:
                break;
              case 3:
                game.player.defense += charStats[rowType][6];
              case 2:
                game.player.defense += charStats[rowType][6] / 2;
              case 1:
                game.player.defense += charStats[rowType][6] / 2;
                break;
              default:
                continue;
            }
            game.player.defense += charStats[rowType][6];
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Linear search on column 0. It returns the first matching row, inactive rows included, or -1
   * when no row matches or the table has no rows.
   */
  public static int indexOfRow(int param, byte[][] matrix)
  {
    if (matrix.length > 0)
    {
      for (int ix = 0; ix < matrix.length; ix++)
        if (matrix[ix][0] == param)
          return ix;
    }
    else
      return -1;
    return -1;
  }

  /**
   * Counts rows from the top until the first whose count in column 2 is below 1, so rows after a
   * gap are not counted; this is why removeRow shifts rows up instead of leaving holes.
   */
  public static byte countActiveRows(byte[][] matrix)
  {
    byte index = 0;
    for (int ix = 0; (ix < matrix.length) && (matrix[ix][2] >= 1);
             ix++)
      index++;
    return index;
  }

  /**
   * Takes one unit from the row at index param. With a count above 1, only the count drops;
   * otherwise the row is removed by shifting the following active rows up one place, which keeps
   * the active rows packed. Does nothing when the table has no active rows.
   */
  public static void removeRow(int param, byte[][] matrix)
  {
    byte count = countActiveRows(matrix);
    if (count < 1)
      return;
    if (matrix[param][2] > 1)
      matrix[param][2]--;
    else
    {
      // If cropTypes holds id 32 at an index below cursor[3], that cursor moves back by one,
      // whichever table is being changed.
      if ( (indexOfRow(32, cropTypes)
            < cursor[3])
          &&
          (indexOfRow(32, cropTypes) != -1))
        cursor[3]--;
      // A full table has no spare row to copy from, so the last active row is only marked empty by
      // zeroing its count; its other bytes stay as they were.
      if (count == matrix.length)
      {
        for (int ix = param; ix < (count - 1); ix++)
          for (int jx = 0; jx < 30; jx++)
            matrix[ix][jx] = matrix[ix + 1][jx];
        matrix[count - 1][2] = 0;
      }
      else
      {
        // With at least one inactive row after the active ones, copying row count onto row count -
        // 1 brings in a count below 1, which ends the active run. For count 3 and param 1, rows 2
        // and 3 move to 1 and 2.
        try
        {
          for (int ix = param; ix < count; ix++)
            for (int jx = 0; jx < 30; jx++)
              matrix[ix][jx] = matrix[ix + 1][jx];
        }
        catch (Exception ex)
        {
          System.out.println("i:" );
        }
      }
    }
  }

  /**
   * Cuts the text into pieces of exactly param2 characters, with a shorter last piece, ignoring
   * word boundaries. "abcdefghij" with 4 gives "abcd", "efgh", "ij", and an empty string gives an
   * empty array. param2 must be at least 1, since otherwise the text never shrinks.
   */
  public static String[] wrapText(String param1, int param2)
  {
    Object param3 = null;
    Vector list = new Vector();
    for (; !param1.equals("");)
    {
      if (param1.length() > param2)
      {
        list.addElement(param1.substring(0, param2));
        param1 = param1.substring(param2);
      }
      else
      {
        list.addElement(param1);
        param1 = "";
      }
    }
    String[] result = new String[list.size()];
    for (int ix = 0; ix < list.size(); ix++)
      result[ix] = (String) list.elementAt(ix);
    return result;
  }

  /**
   * Wraps the text to the number of wide characters that fit in 176 pixels minus a margin on each
   * side. Each line is then drawn twice, in black and in white one pixel lower right, with a line
   * pitch of font height plus 3. With margin 10 and a 12-pixel character, (176 - 20) / 12 gives 13
   * characters a line.
   */
  public void drawWrappedText(int param1, int param2, String param3,
                              int param4)
  {
    int charWidth    =   MainCanvas.smallFont.charWidth('字');
    int lineHeight   =   MainCanvas.smallFont.getHeight();
    String[] lines   =   wrapText(param3, (176 - param4 * 2) / charWidth);
    for (int ix = 0; ix < lines.length; ix++)
    {
      Renderer.drawString((byte) 4, lines[ix], param1 + param4,
                          param2 + (lineHeight + 3) * ix, 20,
                          0, 30);
      Renderer.drawString((byte) 4, lines[ix], param1 + param4 + 1,
                          param2 + (lineHeight + 3) * ix + 1, 20,
                          0xffffff, 30);
    }
  }

  /**
   * Describes the inventory row at cursor[3]. Its id selects both the stat row passed to
   * checkCharStat and the itemNames text, which is wrapped 125 pixels below the card's top with a
   * margin of 10.
   */
  public void drawItemCard(int param1, int param2, int param3)
  {
    checkCharStat(param1 + 30,
        param2 + 60,
        cropTypes[cursor[3]][0],
        cropTypes[cursor[3]][1]);
    drawWrappedText(param1, param2 + 125,
                    itemNames[cropTypes[cursor[3]][0]], 10);
  }

  public void checkCharStat(int param1, int param2, int param3,
                            int param4)
  {
    short statValue = charStats[param3][8];
  }

  public void readCharTier(int param1, int param2, int param3,
                           int param4)
  {
    int pageIndex = charStats[param3][0]
        / 10;
  }

  /**
   * Draws a button from x, y, width and height. A selected button is a light fill around a dark
   * outline; an unselected one is two filled dark rectangles. When param8 is set, the label is
   * placed at the button's horizontal middle, two pixels below its top, in colour param7.
   */
  public void drawButton(int param1, int param2, int param3,
                         int param4, String param5, boolean param6,
                         int param7, boolean param8)
  {
    if (param6)
    {
      Renderer.drawRect((byte) 1, param1,
                        param2, param3, param4, true,
                        20, 16765566,
                        11);
      Renderer.drawRect((byte) 1, param1 + 1,
                        param2 + 1, param3 - 3, param4 - 3, false,
                        20, 9193728, 11);
      Renderer.drawRect((byte) 1, param1 + 2,
                        param2 + 2, param3 - 4, param4 - 4, true,
                        20, 16765566,
                        11);
    }
    else
    {
      Renderer.drawRect((byte) 1, param1,
                        param2, param3, param4, true,
                        20, 9193728,
                        20);
      Renderer.drawRect((byte) 1, param1 + 1,
                        param2 + 1, param3 - 2, param4 - 2, true,
                        20, 9193728,
                        20);
    }
    if (param8)
      Renderer.drawString((byte) 4, param5,
                          param1 + param3 / 2,
                          param2 + 2, 17, param7,
                          12);
  }

  public void onSizeChanged(int param2, int param3, int param4,
                            int param5)
  {
  }

  public void onTimerTick(int param1, int param2, int param3)
  {
  }

  /**
   * frameCount / 2 % 2 is 0 for two consecutive counts and 1 for the next two, so as frameCount
   * advances the cursor bobs down by one pixel every other pair of frames.
   */
  public void drawCursor(int param1, int param2, int param3)
  {
    Renderer.drawImage(65,
                       param1,
                       param2 + MainCanvas.frameCount / 2 % 2,
                       33, (byte) 0, param3);
  }

  /**
   * Same bob as drawCursor, placed 20 pixels higher.
   */
  public void drawCursorAbove(int param1, int param2, int param3)
  {
    Renderer.drawImage(65,
                       param1,
                       param2 - 0x14 +
                       MainCanvas.frameCount / 2 %
                       2, 33, (byte) 0, param3);
  }

  /**
   * On every second pair of frames, shifts the arrow 2 pixels left when param3 is set and right
   * otherwise. It passes 0 or 1 as the byte argument depending on param3.
   */
  public void drawArrow(int param1, int param2, boolean param3)
  {
    Renderer.drawImage(73,
                       param1 +
                       ( (MainCanvas.frameCount / 2 % 2 == 0) ?
                        0 :
                        ( (param3) ? -2 : 2))
                       , param2,
                       36, param3 ? (byte) 0 : (byte) 1, 10);
  }

  /**
   * Static variant that wraps at 8 characters and steps 20 pixels per line, with param4 in the
   * colour position.
   */
  public static void drawMultilineText(int param1, int param2,
                                       String param3, int param4)
  {
    String[] lines   =   wrapText(param3, 8);
    for (int ix = 0; ix < lines.length; ix++)
      Renderer.drawString((byte) 4, lines[ix], param1,
                          param2 + ix * 20, 20, param4,
                          20);
  }

  /**
   * Moves the item in plots row cursor[2] into the inventory. A row with the same id and column-1
   * key gets its count raised; otherwise a new row with count 1 is appended after the active run.
   * The plot's id is cleared either way, so when all 40 rows are active and none matches, the item
   * is not kept.
   */
  public void recordItem()
  {
    byte count   =   countActiveRows(cropTypes);
    for (int ix = 0; ix < count; ix++)
    {
      if ( (cropTypes[ix][0] > 0) &&
          (cropTypes[ix][0] == plots[cursor[2]][0]) &&
          (cropTypes[ix][1] == plots[cursor[2]][1]))
      {
        cropTypes[ix][2]++;
        plots[cursor[2]][0] = 0;
        return;
      }
    }
    if (count != cropTypes.length)
    {
      cropTypes[count][0] = plots[cursor[2]][0];
      cropTypes[count][1] = plots[cursor[2]][1];
      cropTypes[count][2] = 1;
    }
    plots[cursor[2]][0] = 0;
  }

  /**
   * Draws four slot buttons with cursor[6] highlighted, and a panel with the selected slot's
   * header from saveInfo: time of saving and level, or the empty marker when the month byte is 0.
   * A year byte of 7, for example, shows as "07".
   */
  public void drawSaveSlots(int param1, int param2, int param3)
  {
    String[] slots = {"存档1", "存档2", "存档3", "存档4"};
    for (int ix = 0; ix < slots.length; ix++)
    {
      drawButton(param1
                 + 12,
                 param2 + 30 +
                 ix * 40, 52, 25, slots[ix],
                 cursor[6] == ix, 0, true);
    }
    String[] slotInfo   =   {"存档于",
        ( (saveInfo[cursor[6]][0] < 10) ? "0" : "") +
        saveInfo[cursor[6]][0] + "年" + saveInfo[cursor[6]][1] + "月",
        saveInfo[cursor[6]][2] + "日" +
        saveInfo[cursor[6]][3] + "时",
        saveInfo[cursor[6]][4] + "分",
        "等级:" + saveInfo[cursor[6]][6]};
    int panelX   =   8;
    drawButton(param1 + 70 + panelX, param2 + 30, 82, 145, "", false,
               0, true);
    // A slot's header stays all zero until writeSave or readSave fills it, so untouched slots show
    // as empty.
    if (saveInfo[cursor[6]][1] != 0)
    {
      for (int jx = 0; jx < slotInfo.length; jx++)
        drawLabel(param1 + 80 + panelX,
                  param2 + 50 + 20 * jx,
                  slotInfo[jx], param3 + 2);
    }
    else
      drawLabel(param1 + 70 + 40 + panelX,
                param2 + 50,
                "空", param3 + 2);
  }

  /**
   * Compares by reference with ==. Java interns string literals, so only the literal passed by
   * drawSaveSlots gets 17 instead of 20; equal text built at run time would not match.
   */
  public void drawLabel(int param1, int param2, String param3,
                        int param4)
  {
    Renderer.drawString((byte) 4, param3, param1,
                        param2 + 1,
                        (param3 == "空") ? 17 : 20, 0,
                        param4 + 1);
  }

  /**
   * Back (-7) returns to MainCanvas.lastState, and up and down cycle cursor[6] through 0 to 3 with
   * wrap-around. Select loads the slot when gameState is 31 and saves it in every other state.
   */
  public void onSaveKey(int param)
  {
    switch (param)
    {
      case -7:
        MainCanvas.setState(MainCanvas.lastState);
        break;
      case -6:
      case -5:
      case 53:
        if (MainCanvas.gameState == 31)
        {
          // An empty slot makes readSave return before loading anything, and the check below then
          // resets the world instead.
          readSave(cursor[6], true);
          // an empty slot starts a new game
          if (saveInfo[cursor[6]][1] == 0)
          {
            game.world.reset();
          }
          MainCanvas.setState((byte) 1);
          break;
        }
        writeSave(cursor[6]);
        break;
      case -2:
      case 56:
        if (cursor[6] < 3)
          cursor[6]++;
       else
          cursor[6] = 0;
        break;
      case -1:
      case 50:
        if (cursor[6] > 0)
          cursor[6]--;
       else
          cursor[6] = 3;
        break;
      default:
        break;
    }
  }

  /**
   * Opens or creates the store named kbz. A failure is only printed, leaving recordStore as it
   * was.
   */
  private void openRecordStore()
  {
    try
    {
      recordStore = RecordStore.openRecordStore("kbz", true);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Serializes slot param1 as: the 7-byte header, the player level as an int, all 40 cropTypes
   * rows and 3 plots rows at 30 bytes each, the game-mode byte, then exp, hp, mp and saveVersion
   * as ints. That is 1318 bytes in total (7 + 4 + 1200 + 90 + 1 + 16), and readSave must read the
   * same fields in this order.
   */
  public void writeSave(int param1)
  {
    openRecordStore();
    calendar = Calendar.getInstance();
    ByteArrayOutputStream bytes;
    DataOutputStream dos;
    try
    {
      bytes = new ByteArrayOutputStream();
      dos = new DataOutputStream(bytes);
      // Keeps two digits so that the year fits in a byte.
      saveInfo[param1][0] = (byte) (calendar.get(Calendar.YEAR) % 100);
      // Calendar months start at 0; adding 1 keeps a saved slot's month from ever being 0, the
      // empty-slot marker.
      saveInfo[param1][1] = (byte) (calendar.get(Calendar.MONTH) + 1);
      saveInfo[param1][2] = (byte) (calendar.get(Calendar.DATE));
      saveInfo[param1][3] = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
      saveInfo[param1][4] = (byte) (calendar.get(Calendar.MINUTE));
      saveInfo[param1][5] = (byte) (calendar.get(Calendar.SECOND));
      // The header keeps the level as a byte for display; the full int follows in the body.
      saveInfo[param1][6] = (byte) (game.player.kind);
      dos.write(saveInfo[param1]);
      dos.writeInt(game.player.kind);
      for (int ix = 0; ix < cropTypes.length; ix++)
        dos.write(cropTypes[ix]);
      for (int jx = 0; jx < plots.length; jx++)
        dos.write(plots[jx]);
      dos.writeByte(game.gameMode);
      dos.writeInt(game.player.exp);
      dos.writeInt(game.player.hp);
      dos.writeInt(game.player.mp);
      dos.writeInt(saveVersion);
      byte[] data = bytes.toByteArray();
      bytes.close();
      dos.close();
      // Slot n is record n+1, because record ids start at 1. On a new store the four added records
      // get ids 1..4; only this slot's holds the data, and the others are zeros (month 0, empty).
      try
      {
        recordStore.setRecord(param1 + 1, data, 0, data.length);
      }
      catch (Exception ex)
      {
        // the store is new: create all four slot records
        byte[] empty = new byte[data.length];
        recordStore.addRecord(param1 == 0 ? data : empty, 0, data.length);
        recordStore.addRecord(param1 == 1 ? data : empty, 0, data.length);
        recordStore.addRecord(param1 == 2 ? data : empty, 0, data.length);
        recordStore.addRecord(param1 == 3 ? data : empty, 0, data.length);
      }
      recordStore.closeRecordStore();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Reads slot param1's record, always into that slot's header row of saveInfo. With param2 false
   * it stops there, which fills the slot preview; with param2 true it also restores the player,
   * the tables and the game mode, unless the slot is empty. Returns false on a store error and
   * true otherwise, including a store with no records.
   */
  public boolean readSave(int param1, boolean param2)
  {
    openRecordStore();
    try
    {
      // A store with no records has never been saved to, so a fresh world is started and the load
      // counts as done.
      if (recordStore.getNumRecords() < 1)
      {
        game.world.reset();
        System.out.println("getNumRecords()=" + recordStore.getNumRecords());
        recordStore.closeRecordStore();
        return true;
      }
    }
    catch (Exception ex)
    {
      try
      {
        recordStore.closeRecordStore();
      }
      catch (RecordStoreException ex1)
      {
      }
      return false;
    }
    try
    {
      ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.
          getRecord(param1 + 1));
      DataInputStream dis = new DataInputStream(bis);
      // The header comes first in every record, so it is read even when only a preview is wanted.
      dis.read(saveInfo[param1]);
      if(param2)
       {
      // Month 0 marks a slot that was never written; nothing else is loaded from it.
      if (saveInfo[param1][1] == 0)
      {
        bis.close();
        dis.close();
        recordStore.closeRecordStore();
        return true;
      }
      // Fields are read back in writeSave's order, so a change to the layout must be made in both
      // methods.
      game.player.kind = dis.readInt();
      for (int ix = 0; ix < cropTypes.length; ix++)
        dis.read(cropTypes[ix]);
      for (int jx = 0; jx < plots.length; jx++)
        dis.read(plots[jx]);
      game.gameMode = dis.readByte();
      game.player.exp = dis.readInt();
      game.player.hp = dis.readInt();
      game.player.mp = dis.readInt();
      // saveVersion takes the stored value, so a later save writes that value back.
      saveVersion = dis.readInt();
       System.out.println("read db");
      }
      bis.close();
      dis.close();
      recordStore.closeRecordStore();
      return true;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * Bumps the count of row param1 and sets its id and amount. The row is written at whatever index
   * the caller gives; a row placed beyond the active run would not be counted by countActiveRows.
   */
  public static void addRow(int param1, byte[][] matrix, byte param3,
                            byte param4)
  {
    matrix[param1][2]++;
    matrix[param1][0] = param3;
    matrix[param1][10] = param4;
  }

  /**
   * Stacks three filled bars of the same width, each one pixel lower and two pixels shorter than
   * the last. The text goes at the horizontal middle plus one, six pixels below the top, and every
   * call passes param5 as its last argument.
   */
  public static void drawInfoBox(int param1, int param2,
                                 int param3, int param4,
                                 int param5, boolean param6,
                                 String param7, int param8)
  {
    Renderer.drawRect((byte) 1, param1,
                      param2, param3, param4, true,
                      20, 6881280,
                      param5);
    Renderer.drawRect((byte) 1, param1,
                      param2 + 1, param3, param4 - 2, true,
                      20, 16739328,
                      param5);
    Renderer.drawRect((byte) 1, param1,
                      param2 + 2, param3, param4 - 4, true,
                      20, 16771230,
                      param5);
    Renderer.drawString((byte) 4, param7,
                        param1 + param3 / 2 + 1,
                        param2 + 6,
                        17, param8,
                        param5);
  }
}
