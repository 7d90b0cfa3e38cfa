/*
 * Runs a tower-building screen with two sub-states. In state 0 the player picks one of five
 * placement slots and buys a unit on the current tile. In state 7 a panel over an existing unit
 * offers an upgrade or a sale for gold. drawScreen and onKeyPressed both dispatch on the static
 * screenState, and prices appear both in the buildCost, upgradeCost and sellRefund tables and as
 * literals in the overlays and key handlers. The class also keeps two static byte tables, archive
 * and queue, which feed player stat bonuses, and saves them with the player values as one
 * RecordStore record per save slot.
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

/**
 * Each instance holds a Game reference, but nearly every table and cursor is static and so shared
 * by all instances. initCosts has to run before drawBuildPanel or handleSelectKey, because both
 * index the cost tables it fills.
 */
public class CityScreen {
    Game game;
    /**
     * Rows are indexed by unit id. applyUnitBonuses reads column 3 for power, column 4 for attack
     * and column 6 for defense.
     */
    static short[][] unitStats;
    /**
     * Indexed by the archive id in column 0, as drawArchiveEntry does when picking the description
     * to wrap.
     */
    static String[] texts;
    static String[] labels;
    static short[] buildCost;
    static short[] upgradeCost;
    static short[][] sellRefund;
    
    /**
     * Written and read as a 4-byte int at the end of each save record, after mp.
     */
    static int coins = 50;
    String saveName = "kbz";
    /**
     * Shared cursors, each used at one index: [1] is the placement slot 0..4, [2] is the queue row
     * that recordArchiveEntry files, [3] is the archive row on display, and [6] is the save slot
     * 0..3.
     */
    static int[] indices = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Indexed by the placement cursor indices[1], so it needs five entries, one per slot.
     */
    int[] iconIds = {70, 123, 122, 42, 41};
    /**
     * One region per placement slot, passed to drawImageRect when that slot's "cannot afford"
     * overlay is drawn.
     */
    int[][] slotRects = {{15, 0, 29, 37}, {48, 0, 29, 37}, {0, 37, 29, 37}, {31, 37, 29, 37}, {64, 37, 29, 37}};
    /**
     * Maps a placement slot to the unit kind used for sizeTable lookups and drawRangeRing. Slots 0
     * and 2 share kind 0, slots 1 and 3 share kind 1, and slot 4 has kind 2.
     */
    static byte[] slotKinds = {0, 1, 0, 1, 2};
    static boolean upgradeLocked = false;
    /**
     * Maps placement slot 0..4 to unit type 20..24. The type is also written into the tile map at
     * the placed tile, so the switch cases on 20..24 below rely on this order.
     */
    static byte[] towerTypes = {20, 21, 22, 23, 24};
    /**
     * 0 selects sell and 1 selects upgrade in the build panel. It also indexes confirmPos, so only
     * 0 and 1 are valid.
     */
    static int actionMode = 1;
    boolean hasCost;
    int[] palette = {16777215, 6514420, 16515327, 16776192};
    /**
     * 40 rows of 30 bytes. Column 0 is an id, column 1 is a second key and column 2 is a count.
     * countFilledRows treats rows as in use from the top down while column 2 is at least 1.
     */
    static byte[][] archive = new byte[40][30];
    static int pageSize = 10;
    boolean savePending;
    int focusIndex;
    /**
     * Three rows in the same 30-byte layout as archive, with column 10 holding the bonus type that
     * applyUnitBonuses reads.
     */
    static byte[][] queue = new byte[3][30];
    /**
     * Seven bytes per save slot: two-digit year, month 1..12, day, hour, minute, second and player
     * level. Month 0 marks the slot as empty for drawSaveDetails, handleSaveKey and readSave.
     */
    static byte[][] saveDates = new byte[4][7];
    Calendar clock;
    RecordStore recordStore;

    public CityScreen(Game game) {
        this.game = game;
    }

    /**
     * buildCost is the build cost per slot and the upgrade cost shown for most types, upgradeCost
     * supplies only type 23's upgrade cost, and sellRefund holds the sell refund per level.
     */
    public void initCosts() {
        this.buildCost = new short[]{35, 45, 45, 15, 80};
   
        this.upgradeCost = new short[]{35, 45, 45, 35, 80};
   
        // Rows follow types 20..24 and columns follow level minus one. drawBuildPanel reads only
        // the first three columns, and the refunds in handleActionKey repeat columns 0 to 2 as
        // literals.
        this.sellRefund = new short[][]{{20, 50, 75, 95, 110}, {30, 60, 80, 100, 120}, {30, 60, 80, 100, 120}, {10, 15, 25, 40, 55}, {60, 100, 130, 150, 180}};
   
    }

    public void update(int tpf, int paintCount, int cnt) {
       
    }
    /**
     * Switches GameScreen to screen 23 and records the sub-state. Only 0 (placement hub) and 7
     * (build panel) draw anything or react to keys.
     */
    public static void setScreenState(int state) {
        GameScreen.setScreen((byte)23);
        screenState = state;
    }
    static int screenState;

    public void drawScreen(Graphics g) {
        switch (CityScreen.screenState) {
            case 0:
                this.game.render(g, false);
                // The hub is placed at a fixed 100,60 offset from the camera, and the slot icon is
                // drawn 80 pixels below it.
                this.drawPlacementHub(100 + TileMapView.cameraX, 60 + TileMapView.cameraY);
                Painter.drawImage(this.iconIds[indices[1]], (100 + TileMapView.cameraX), (60 + TileMapView.cameraY) + 80 , 20, (byte) 0, 1000);
                break;
            case 7:
                this.game.render(g, false);
                // At the map's first and last columns (0 and 14) the panel is moved 50 pixels
                // inward so it stays on screen. For example, at column 0 its x is 0 * tileWidth -
                // 16 + 50 = 34.
                if (Game.player.x == 0) {
                    this.drawBuildPanel(Game.player.x * Game.map.tileWidth - 16 + 50, Game.player.y * Game.map.tileHeight + 46);
                    break;
                } else if (Game.player.x == 14) {
                    this.drawBuildPanel(Game.player.x * Game.map.tileWidth - 16 - 50, Game.player.y * Game.map.tileHeight + 46);
                    break;
                } else {
                    this.drawBuildPanel(Game.player.x * Game.map.tileWidth - 16, Game.player.y * Game.map.tileHeight + 46);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Key handling follows the same sub-state as drawScreen, so a state that is neither 0 nor 7
     * ignores keys.
     */
    public void onKeyPressed(int sym) {
        switch (CityScreen.screenState) {
            case 0:
                handleSelectKey(sym);
                break;
            case 7:
                handleActionKey(sym);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the affordability overlays, then the hub image, then the bobbing cursor over the
     * selected slot, and finally the range ring of the selected unit kind centred on the player's
     * tile.
     */
    void drawPlacementHub(int cx, int cy) {
        
        // Slots the player cannot afford are overlaid. The thresholds follow buildCost, and slots
        // 1 and 2 share 45.
        if (game.gold < 35) {
            Painter.drawImageRect(57, cx + 14, cy, slotRects[0], 20, (byte) 0, 1001);
        }
        if (game.gold < 45) {
            Painter.drawImageRect(57, cx + 47, cy, slotRects[1], 20, (byte) 0, 1001);
            Painter.drawImageRect(57, cx, cy + 36, slotRects[2], 20, (byte) 0, 1001);
        }
        if (game.gold < 15) {
            Painter.drawImageRect(57, cx + 32, cy + 36, slotRects[3], 20, (byte) 0, 1001);
        }
    if(game.gold<80){
    Painter.drawImageRect(57,cx+65,cy+36,slotRects[4],20,(byte)0,1001);
    }
 
        Painter.drawImage(56, cx, cy, 20, (byte) 0, 1000);
        
        // Cursor offsets per slot, relative to the hub origin. The top row holds slots 0 and 1,
        // and the bottom row holds slots 2, 3 and 4.
        int[][] iconOffsets = { {30, -2}, {62, -2}, {15, 35}, {46, 35}, {79 , 35}};
        drawCenteredIcon(cx + iconOffsets[indices[1]][0], cy + iconOffsets[indices[1]][1], 1002);
        
        // Centre of the player's tile minus the size-table entry for the selected kind. With
        // tileWidth 16 and column 3 this is 3 * 16 + 8 = 56, before sizeTable[kind][2] is
        // subtracted. The y value subtracts only half of column 3.
        int iconX = (Game.player.x * TileMapView.tileWidth + TileMapView.tileWidth / 2) - Game.player.sizeTable[slotKinds[indices[1]]][2];
        int iconY = (Game.player.y * TileMapView.tileHeight + TileMapView.tileHeight / 2) - Game.player.sizeTable[slotKinds[indices[1]]][3] / 2;
        Game.player.drawRangeRing(iconX, iconY, slotKinds[indices[1]]);
    }

    /**
     * The right number, at px+54, is the price of the next upgrade, and the left number, at px-3,
     * is the sell refund. When no unit stands on the player's tile, only the background and
     * buttons are drawn, and upgradeLocked keeps whatever value it last had.
     */
    void drawBuildPanel(int px, int py) {
        Painter.drawImageRegion(64, px, py - 8, 0,0, 28, 47, 3, (byte) 0, 1000);
        int towerIndex;
        if ((towerIndex = this.game.findTowerAt(Game.player.x, Game.player.y)) != -1) {
            Unit tower = (Unit) this.game.towers.elementAt(towerIndex);

            // Types 20..24 are the units placed from slots 0..4, so each case reads the cost-table
            // column of its own slot.
            switch (tower.type) {
                case 20:
                    Painter.drawNumber(66, this.buildCost[0], px + 54, py + 16,
                            8, 1, 36, 1001, 7, 0);
                    // The left number is the sell refund, sellRefund[type][level-1], which must
                    // match the refunds paid in handleActionKey. Level 4 and up shows no refund
                    // here.
                    if (tower.level == 1)
                        Painter.drawNumber(66, this.sellRefund[0][0],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);
                    else if (tower.level == 2)
                        Painter.drawNumber(66, this.sellRefund[0][1],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);
                    else if (tower.level == 3)
                        Painter.drawNumber(66, this.sellRefund[0][2],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);

                    // upgradeLocked ends up true when the upgrade cannot be bought, either because
                    // gold is below its cost or because the unit is at maxLevel. These thresholds
                    // must match the upgrade costs in handleActionKey.
                    if (this.game.gold >= 35 && tower.level != tower.maxLevel)
                        this.upgradeLocked = false;
                    else
                        this.upgradeLocked = true;
                    break;
                case 21:
                    Painter.drawNumber(66, this.buildCost[1], px + 54, py + 16,
                    8, 1, 36, 1001, 7, 0);
                    if (tower.level == 1)
                        Painter.drawNumber(66, this.sellRefund[1][0],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);
                    else if (tower.level == 2)
                        Painter.drawNumber(66, this.sellRefund[1][1],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);
                    else if (tower.level == 3)
                        Painter.drawNumber(66, this.sellRefund[1][2],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);

                    if (this.game.gold >= 45 && tower.level != tower.maxLevel)
                        this.upgradeLocked = false;
                    else
                        this.upgradeLocked = true;
                    break;
                case 22:
                    Painter.drawNumber(66, this.buildCost[2], px + 54, py + 16,
                    8, 1, 36, 1001, 7, 0);
                    if (tower.level == 1)
                        Painter.drawNumber(66, this.sellRefund[2][0],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);
                    else if (tower.level == 2)
                        Painter.drawNumber(66, this.sellRefund[2][1],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);
                    else if (tower.level == 3)
                        Painter.drawNumber(66, this.sellRefund[2][2],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);

                    if (this.game.gold >= 45 && tower.level != tower.maxLevel)
                        this.upgradeLocked = false;
                    else
                        this.upgradeLocked = true;
                    break;
                case 23:
                    // Type 23 shows upgradeCost[3] (35), its upgrade cost, and not its build cost
                    // buildCost[3] (15).
                    Painter.drawNumber(66, this.upgradeCost[3], px + 54, py + 16,
                    8, 1, 36, 1001, 7, 0);
                    if (tower.level == 1)
                        Painter.drawNumber(66, this.sellRefund[3][0],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);
                    else if (tower.level == 2)
                        Painter.drawNumber(66, this.sellRefund[3][1],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);
                    else if (tower.level == 3)
                        Painter.drawNumber(66, this.sellRefund[3][2],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);

                    if (this.game.gold >= 35 && tower.level != tower.maxLevel)
                        this.upgradeLocked = false;
                    else
                        this.upgradeLocked = true;
                    break;
                case 24:
                    Painter.drawNumber(66, this.buildCost[4], px + 54, py + 16,
                    8, 1, 36, 1001, 7, 0);
                    if (tower.level == 1)
                        Painter.drawNumber(66, this.sellRefund[4][0],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);
                    else if (tower.level == 2)
                        Painter.drawNumber(66, this.sellRefund[4][1],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);
                    else if (tower.level == 3)
                        Painter.drawNumber(66, this.sellRefund[4][2],
                                px - 3, py + 15, 8, 1, 36, 1001, 7, 0);

                    // Type 24 is the most expensive: an upgrade needs 80 gold, matching its charge
                    // in handleActionKey.
                    if (this.game.gold >= 80 && tower.level != tower.maxLevel)
                        this.upgradeLocked = false;
                    else
                        this.upgradeLocked = true;
                    break;
            }
        }
        
        // A true upgradeLocked draws the second overlay region over the first button image.
        if (this.upgradeLocked) {
           Painter.drawImageRegion(64, (int) px + 58, py - 8, 28,0, 29, 47, 3, (byte) 0, 1000);
            Painter.drawImageRegion(64, (int) px + 58, py - 8, 58,0, 29, 47, 3, (byte) 0, 1000);
        } else {
            Painter.drawImageRegion(64, (int) px + 58, py - 8, 28,0, 29, 47, 3, (byte) 0, 1000);
        }

        // Indexed by actionMode. Mode 0 puts the marker over the left (refund) side of the panel,
        // and mode 1 puts it 59 pixels right, over the upgrade button.
        int[][] confirmPos = { { 0, -18}, {59, -17}};
        drawIconAbove(px + confirmPos[actionMode][0], py + confirmPos[actionMode][1], 1000);
    }

    /**
     * 52, 53 and 54 are the MIDP key codes for the '4', '5' and '6' keys, paired here with -3, -5
     * and -4. Left and right move the slot cursor within 0..4 without wrapping.
     */
    public void handleSelectKey(int key) {
        switch (key) {
            case -3:
            case 52:
                if (indices[1] > 0) {
                    indices[1]--;
                }
                break;
            case -7:
                // The soft key does nothing while buildPanelLocked is set.
                if (GameScreen.buildPanelLocked) {
                    return;
                }
                GameScreen.setScreen((byte)7);
                break;
            case -5:
            case 53:
                // Buying checks buildCost for the cursor slot, then places the unit and marks its
                // tile with the unit type.
                if (this.game.gold >= this.buildCost[this.indices[1]]) {

                    // The new unit goes on the player's tile, and that tile's type is set to the
                    // unit type so the map knows the tile is occupied.
                    game.towers.addElement(new Unit(Game.player.x,
                            Game.player.y, this.towerTypes[indices[1]]));

                    this.game.map
                            .tileTypes[Game.map.toIndex(Game.player.x,
                                    Game.player.y)] = this.towerTypes[indices[1]];
                    // The charge depends on finding the unit again by position and reading its
                    // type. If findTowerAt returned -1, no gold would be deducted.
                    int towerIndex = this.game.findTowerAt(Game.player.x,
                            Game.player.y);

                    if (towerIndex != -1) {
                      
                        Unit newTower = (Unit) this.game.towers.elementAt(towerIndex);
                        
                        // These deductions must stay equal to buildCost (35, 45, 45, 15, 80), or
                        // the affordability check and the charge disagree.
                        switch (newTower.type) {
                            case 20:
                                this.game.gold -= 35;
                                break;
                            case 21:
                                this.game.gold -= 45;
                                break;
                            case 22:
                                this.game.gold -= 45;
                                break;
                            case 23:
                                this.game.gold -= 15;
                                break;
                            case 24:
                                this.game.gold -= 80;
                                break;
                        }
                    }
                    if (this.game.gold == 0)
                        this.game.gold = 0;
                    // A successful purchase opens screen 7. When gold is too low, the key does
                    // nothing and the hub stays open.
                    GameScreen.setScreen((byte)7);
                }
                break;
            case -4:
            case 54:
                if (indices[1] < 4) {
                    indices[1]++;
                }

                break;
        }
    }

    /**
     * The soft key and the left key are gated by tutorial progress. Right selects upgrade. Confirm
     * acts on the unit under the player according to actionMode.
     */
    public void handleActionKey(int key) {
        switch (key) {
            case -3:
            case 52:
                
                // While tutorialSteps[2] > 1 and tutorialSteps[3] < 2, switching to sell is
                // blocked.
                if (GameScreen.tutorialSteps[2] > 1&&GameScreen.tutorialSteps[3]<2)
                    return;
                this.actionMode = 0;
                break;
            case -7:
               
                // Leaving the panel stays blocked until tutorialSteps[3] reaches 2.
                if (GameScreen.tutorialSteps[3] < 2)
                    return;
                GameScreen.setScreen((byte)7);
                break;
            case -5:
            case 53:
                    // With no unit on the player's tile the key does nothing, and the panel stays
                    // on screen.
                    int towerIndex = this.game.findTowerAt(Game.player.x,
                            Game.player.y);
                    if (towerIndex == -1)
                        break;
                    Unit selected = (Unit) this.game.towers.elementAt(towerIndex);
                    // At maxLevel only selling acts. The refund is paid only when the unit is at
                    // level 3, and equals sellRefund column 2: 75, 80, 80, 25 or 130 for types
                    // 20..24. In upgrade mode a maxed unit just closes the panel.
                    if (selected.level == selected.maxLevel) {
                        if (this.actionMode == 0) {
                            this.game.towers.removeElementAt(towerIndex);
                            this.game.map
                                    .tileTypes[Game.map.toIndex(Game.player.x,
                                            Game.player.y)] = -1;
                            switch (selected.type) {
                                case 20:
                                    if (selected.level == 3)
                                        this.game.gold += 75;
                                    break;
                                case 21:
                                    if (selected.level == 3)
                                        this.game.gold += 80;
                                    break;
                                case 22:
                                    if (selected.level == 3)
                                        this.game.gold += 80;
                                    break;
                                case 23:
                                    if (selected.level == 3)
                                        this.game.gold += 25;
                                    break;
                                case 24:
                                    if (selected.level == 3)
                                        this.game.gold += 130;
                                    break;
                            }
                        }
                        GameScreen.setScreen((byte)7);
                        break;
                    } else if (this.actionMode == 1) {
                        // Each upgrade charges the same amount that drawBuildPanel tests when
                        // deciding upgradeLocked, then raises the level by one and calls
                        // applyUpgrade. With too little gold nothing changes, but the panel still
                        // closes at the end.
                        switch (selected.type) {
                            case 20:
                                if (this.game.gold >= 35) {
                                    
                                    this.game.gold -= 35;
                                    selected.applyUpgrade();
                                    ++selected.level;
                                }
                                break;
                            case 21:
                                if (this.game.gold >= 45) {
                                    
                                    this.game.gold -= 45;
                                        ++selected.level;
                                    selected.applyUpgrade();                                }
                                break;
                            case 22:
                                if (this.game.gold >= 45) {
                                    
                                    this.game.gold -= 45;
                                        ++selected.level;
                                    selected.applyUpgrade();
                                }
                                break;
                            case 23:
                                if (this.game.gold >= 35) {  
                                    this.game.gold -= 35;
                                        ++selected.level;
                                    selected.applyUpgrade();
                                }
                                break;
                            case 24:
                                if (this.game.gold >= 80) {
                                                                       
                                    this.game.gold -= 80;
                                        ++selected.level;
                                    selected.applyUpgrade();
                                }
                                break;
                        }
                    } else if (this.actionMode == 0) {
                        // Selling below maxLevel removes the unit, clears its tile to -1 and
                        // refunds by level. For example, type 24 at level 2 adds 100 gold. Levels
                        // other than 1 and 2 refund nothing on this path.
                        this.game.towers.removeElementAt(towerIndex);
                        this.game.map
                                .tileTypes[Game.map.toIndex(Game.player.x,
                                        Game.player.y)] = -1;
                        switch (selected.type) {
                            case 20:
                                if (selected.level == 1)
                                    this.game.gold += 20;
                                else if (selected.level == 2)
                                    this.game.gold += 50;
                                break;
                            case 21:
                                if (selected.level == 1)
                                    this.game.gold += 30;
                                else if (selected.level == 2)
                                    this.game.gold += 60;
                                break;
                            case 22:
                                if (selected.level == 1)
                                    this.game.gold += 30;
                                else if (selected.level == 2)
                                    this.game.gold += 60;
                                break;
                            case 23:
                                if (selected.level == 1)
                                    this.game.gold += 10;
                                else if (selected.level == 2)
                                    this.game.gold += 15;
                                break;
                            case 24:
                                if (selected.level == 1)
                                    this.game.gold += 60;
                                else if (selected.level == 2)
                                    this.game.gold += 100;
                                break;
                        }
                    }
                   
                    // Both the upgrade path and the sell path end by switching to screen 7.
                    GameScreen.setScreen((byte)7);
                break;
            case -4:
            case 54:
                this.actionMode = 1;
                break;
        }
    }

    public void onTap(int x, int y, int pid) {
    }
    public void onDrag(int x, int y) {
    }
    public void onPress(int x, int y) {
    }
    public void onRelease(int releaseCount) {
    }

    /**
     * First calls setLevel with the player's current level. It then adds, for each queue row whose
     * count in column 2 is positive, a bonus chosen by the row's id and its bonus type in column
     * 10.
     */
    public void applyUnitBonuses() {
        this.game.player.setLevel(Game.player.level);
        for (int row = 0; row < this.queue.length; row++) {
            // The row id indexes unitStats and its tens digit picks the stat. For example, id 13
            // gives statIdx 1, which adds unitStats[13][4] to attack. Ids of 30 and above add
            // nothing.
            int unitId = this.queue[row][0];
            int statIdx = unitId / 10;
            int bonusType = this.queue[row][10];
            if (this.queue[row][2] > 0) {
                // higher bonus types fall through and also add the lower types' amounts
                switch (statIdx) {
                    case 0:
                        // Worked fall-through with a stat value of 10: type 0 adds 10, type 1 adds
                        // 5 + 10 = 15, type 2 adds 5 + 5 + 10 = 20 and type 3 adds 30. With an odd
                        // value such as 7, each half rounds down to 3.
                        switch (bonusType) {
                            case 3:
                                game.player.power += this.unitStats[unitId][3];
                            case 2:
                                game.player.power += this.unitStats[unitId][3] / 2;
                            case 1:
                                game.player.power += this.unitStats[unitId][3] / 2;
                            case 0:
                                game.player.power += this.unitStats[unitId][3];
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (bonusType) {
                            case 3:
                                game.player.attack += this.unitStats[unitId][4];
                            case 2:
                                game.player.attack += this.unitStats[unitId][4] / 2;
                            case 1:
                                game.player.attack += this.unitStats[unitId][4] / 2;
                            case 0:
                                game.player.attack += this.unitStats[unitId][4];
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (bonusType) {
                            case 3:
                                game.player.defense += this.unitStats[unitId][6];
                            case 2:
                                game.player.defense += this.unitStats[unitId][6] / 2;
                            case 1:
                                game.player.defense += this.unitStats[unitId][6] / 2;
                            case 0:
                                game.player.defense += this.unitStats[unitId][6];
                            default:
                                break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Linear scan of column 0 that returns the first matching row. It returns -1 for an empty
     * table or when no row matches.
     */
    public static int findRowIndex(int target, byte[][] rows) {
        if (rows.length <= 0) {
            return -1;
        }
        for (int rowIdx = 0; rowIdx < rows.length; rowIdx++) {
            if (rows[rowIdx][0] == target) {
                return rowIdx;
            }
        }
        return -1;
    }

    /**
     * Counts only leading rows with a count of at least 1. It stops at the first row below 1, so
     * rows after a gap are not counted.
     */
    public static byte countFilledRows(byte[][] rows) {
        byte count = 0;
        for (int i = 0; i < rows.length && rows[i][2] >= 1; i++) {
            count++;
        }
        return count;
    }

    /**
     * Spends one use of a row. A row with a count above 1 is just decremented; a row at its last
     * use is removed by shifting the rows below it up by one. Nothing happens when the table has
     * no filled rows.
     */
    public static void consumeRow(int rowIdx, byte[][] rows) {
        byte activeCount = countFilledRows(rows);
        if (activeCount < 1) {
            return;
        }
        int i, colIdx;

        if (rows[rowIdx][2] > 1) {
            rows[rowIdx][2] = (byte) (rows[rowIdx][2] - 1);
            return;
        }
        // When the archive holds id 32 in a row above the display cursor indices[3], the cursor
        // steps back one row.
        if (findRowIndex(32, archive) < indices[3] && findRowIndex(32, archive) != -1) {
            indices[3]--;
        }
        // A full table has no spare row below the last one, so the rows are shifted up and the
        // last filled row's count is zeroed.
        if (activeCount == rows.length) {
            i = rowIdx;
            while (i < activeCount - 1) {
                for (colIdx = 0; colIdx < 30; colIdx++) {
                    rows[i][colIdx] = rows[i + 1][colIdx];
                }
                i++;
            }
            rows[activeCount - 1][2] = 0;
        } else {
            try {
                // In a table that is not full, the copy also moves the first unused row up, and
                // its zero count marks the new end. For example, with 2 of 3 queue rows filled,
                // consuming row 0 copies row 1 into row 0 and row 2 into row 1.
                i = rowIdx;
                while (i < activeCount) {
                 
                        for (colIdx = 0; colIdx < 30; colIdx++) {

                            rows[i][colIdx] = rows[i + 1][colIdx];
                        }
                    

                    i++;
                }

            } catch (Exception e) {
                System.out.println("i:");
            }
        }
    }

    /**
     * Cuts text into chunks of charLimit characters, with only the last chunk shorter. For
     * example, "abcdefghij" with 4 gives "abcd", "efgh", "ij". An empty string gives an empty
     * array. charLimit must be at least 1, or remaining never shrinks and the loop does not end.
     */
    public static String[] splitByWidth(String text, int charLimit) {
        Vector segments = new Vector();
        String remaining = text;
        while (!remaining.equals("")) {
            if (remaining.length() > charLimit) {
                segments.addElement(remaining.substring(0, charLimit));
                remaining = remaining.substring(charLimit);
            } else {
                segments.addElement(remaining);
                remaining = "";
            }
        }
        String[] result = new String[segments.size()];
        for (int i = 0; i < segments.size(); i++) {
            result[i] = (String) segments.elementAt(i);
        }
        return result;
    }

    /**
     * Characters per line come from the width of one full-width character within 176 pixels minus
     * padding on both sides. For example, padding 10 with a 12-pixel character gives (176 - 20) /
     * 12 = 13 characters.
     */
    public void drawWrappedText(int x, int y, String text, int padding) {
        int charWidth = GameScreen.smallFont.charWidth('字');
        int lineHeight = GameScreen.smallFont.getHeight();
        int maxChars = (176 - padding * 2) / charWidth;
        String[] lines = splitByWidth(text, maxChars);
        for (int l = 0; l < lines.length; l++) {
            // Each line is drawn in black, then again in white (16777215) one pixel right and
            // down, giving a shadowed look. Lines are spaced lineHeight + 3 apart.
            Painter.drawString((byte) 4,
                    lines[l],
                    x + padding,
                    y + (lineHeight + 3) * l,
                    20, 0, 30);
            Painter.drawString((byte) 4,
                    lines[l],
                    x + padding + 1,
                    y + (lineHeight + 3) * l + 1,
                    20, 16777215, 30);
        }
    }
  
    /**
     * The entry shown is archive row indices[3]. Its column 0 picks both the slot image and the
     * description text, and its column 1 is passed as the slot's colour argument.
     */
    public void drawArchiveEntry(int x, int y, int idx) {
        loadUnitSlot(x + 30, y + 60,
                (int) archive[indices[3]][0],
                (int) archive[indices[3]][1]);
        drawWrappedText(x, y + 125,
                this.texts[(int) archive[indices[3]][0]],
                10);
    }
    public void loadUnitSlot(int x, int y, int idx, int bgColor) {
        short clrIdx = this.unitStats[idx][8];
    }
 
    public void loadUnitLevel(int x, int y, int idx, int txtColor) {
        int lvl = this.unitStats[idx][0] / 10;
    }

    /**
     * A selected slot is drawn as a fill, a one-pixel outline and an inner fill. An unselected
     * slot is two plain fills. The title is centred horizontally at the top edge; 17 and 20 match
     * the Graphics anchors HCENTER|TOP and TOP|LEFT.
     */
    public void drawSaveSlot(int x, int y, int w, int h, String title, boolean selected,
            int textColor, boolean showTitle) {
        if (selected) {
            Painter.drawRect((byte) 1, x,
                    y, w, h, true, 20,
                    16765566, 11);
            Painter.drawRect((byte) 1, x + 1,
                    y + 1, w - 3, h - 3, false, 20,
                    9193728, 11);
            Painter.drawRect((byte) 1, x + 2, y + 2, w - 4, h - 4, true, 20,
                    16765566, 11);
        } else {
            Painter.drawRect((byte) 1, x, y, w, h, true, 20,
                    9193728, 20);
            Painter.drawRect((byte) 1, x + 1, y + 1, w - 2, h - 2,
                    true, 20, 9193728, 20);
        }
        if (showTitle) {
            Painter.drawString((byte) 4, title, x + w / 2, y + 2, 17, textColor,
                    12);
        }
    }

    public void onSelect(int x, int y, int pageLow) {
    }
 
    /**
     * Fixed at 8 characters per line with 20 pixels between lines, independent of font width.
     */
    public static void drawWrappedLabel(int x, int y, String text, int color) {
        String[] lines = splitByWidth(text, 8);
        for (int i = 0; i < lines.length; i++) {
            Painter.drawString((byte) 4,
                    lines[i], x, y + i * 20, 20,
                    color, 20);
        }
    }

    /**
     * Files queue row indices[2] into the archive. A row with the same id and second key (id above
     * 0) has its count raised. Otherwise the entry is appended at the first unfilled row; when all
     * 40 rows are filled it is dropped. In every case the queue row's id is cleared.
     */
    public void recordArchiveEntry() {
        int found, i;
    
        found = (int) countFilledRows(archive);

        for (i = 0; i < found; i++) {
            if (archive[i][0] > 0 && archive[i][0] == queue[indices[2]][0]
                    && archive[i][1] == queue[indices[2]][1]) {
                archive[i][2] = (byte) (archive[i][2] + 1);
                queue[indices[2]][0] = 0;
                return;
            }
        }
        if (found != archive.length) {
            archive[found][0] = (byte) queue[indices[2]][0];
            archive[found][1] = (byte) queue[indices[2]][1];
            archive[found][2] = 1;
        }
        queue[indices[2]][0] = 0;
    }
 
    /**
     * Draws the four slot buttons with the one at indices[6] highlighted, plus a detail box for
     * that slot.
     */
    public void drawSaveDetails(int x, int y, int layer) {
        String[] slotNames = new String[] { "存档1", "存档2", "存档3", "存档4" };
        int i, j;
        for (i = 0; i < slotNames.length; i++) {
            drawSaveSlot(x + 12, y + 30 + i * 40, 52, 25, slotNames[i],
                    indices[6] == i, 0, true);
        }
        // The year is zero-padded to two digits, so 5 shows as "05". The other fields are shown
        // unpadded.
        String[] detailLabels = new String[] {
                "存档于",
                (saveDates[indices[6]][0] < 10 ? "0" : "")
                        + saveDates[indices[6]][0] + "年"
                        + saveDates[indices[6]][1] + "月",
                saveDates[indices[6]][2] + "日"
                        + saveDates[indices[6]][3] + "时",
                saveDates[indices[6]][4] + "分",
                "等级:" + saveDates[indices[6]][6]
        };
        int leftRightGap = 8;
        drawSaveSlot(x + 70 + leftRightGap, y + 30, 82, 145, "", false, 0, true);
        // Month 0 is the empty-slot mark, because writeSave always stores a month from 1 to 12.
        if (saveDates[indices[6]][1] != 0) {
            for (j = 0; j < detailLabels.length; j++) {
                drawDetailLine(x + 80 + leftRightGap, y + 50 + 20 * j, detailLabels[j], layer + 2);
            }
        } else
            drawDetailLine(x + 70 + 40 + leftRightGap, y + 50, "空", layer + 2);
    }

    /**
     * The == test compares references, which matches here because the empty marker passed in is
     * the same interned literal. That text is centred (anchor 17), and every other line is
     * left-aligned (anchor 20).
     */
    public void drawDetailLine(int x, int y, String text, int layer) {
        Painter.drawString((byte) 4, text, x, y + 1, text == "空" ? 17 : 20, 0,
                layer + 1);
    }

    /**
     * Confirm loads in state 31 and saves otherwise. In state 31, loading an empty slot resets the
     * game data before screen 1 opens. Up (-1, '2') and down (-2, '8') move through slots 0..3 and
     * wrap at both ends.
     */
    public void handleSaveKey(int key) {
        switch (key) {
            case -7:
                GameScreen.setScreen(GameScreen.prevState);
                break;
            case -6:
            case -5:
            case 53:
                if (GameScreen.state == 31) {
                    
                    this.readSave(indices[6], true);
                    if (this.saveDates[indices[6]][1] == 0) {
                        this.game.screen.resetGameData();
                    }
                    GameScreen.setScreen((byte)1);
                  
                    break;
                }
                this.writeSave(indices[6]);
                break;
            case -2:
            case 56:
                if (indices[6] < 3)
                    indices[6]++;
                else
                    indices[6] = 0;
                break;
            case -1:
            case 50:
                if (indices[6] > 0)
                    indices[6]--;
                else
                    indices[6] = 3;
                break;
        }
    }

    /**
     * Opens the store, creating it if absent. On failure the exception is printed and recordStore
     * keeps its previous value.
     */
    private void openRecords() {
        try {
            this.recordStore = RecordStore.openRecordStore("kbz", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Record layout: 7 date bytes, an int player level, 40 x 30 archive bytes, 3 x 30 queue bytes,
     * a game-level byte, then ints exp, hp, mp and coins. That is 7 + 4 + 1200 + 90 + 1 + 16 =
     * 1318 bytes, stored as record id slot + 1.
     */
    public void writeSave(int slot) {
        this.openRecords();
        this.clock = Calendar.getInstance();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The year is kept as two digits (year % 100) so it fits a byte, and MONTH is 0-based,
            // so +1 stores 1..12.
            saveDates[slot][0] = ((byte) (this.clock.get(Calendar.YEAR) % 100));
            saveDates[slot][1] = ((byte) (this.clock.get(Calendar.MONTH) + 1));
            saveDates[slot][2] = ((byte) this.clock.get(Calendar.DAY_OF_MONTH));
            saveDates[slot][3] = ((byte) this.clock.get(Calendar.HOUR_OF_DAY));
            saveDates[slot][4] = ((byte) this.clock.get(Calendar.MINUTE));
            saveDates[slot][5] = ((byte) this.clock.get(Calendar.SECOND));
            saveDates[slot][6] = ((byte) game.player.level);
            // The write order must match the read order in readSave field for field, or every
            // later value is read at the wrong offset.
            dos.write(saveDates[slot]);
            dos.writeInt(game.player.level);
            for (int i = 0; i < this.archive.length; i++) {
                dos.write(this.archive[i]);
            }
            for (int i = 0; i < this.queue.length; i++) {
                dos.write(this.queue[i]);
            }
            dos.writeByte(game.level);
            dos.writeInt(game.player.exp);
            dos.writeInt(game.player.hp);
            dos.writeInt(game.player.mp);
            dos.writeInt(this.coins);
            byte[] buffer = baos.toByteArray();
            baos.close();
            dos.close();
            try {
                // setRecord throws when record id slot + 1 does not exist yet, which sends the
                // first save into the catch that creates the records.
                this.recordStore.setRecord(slot + 1, buffer, 0, buffer.length);
            } catch (Exception e) {
                // the slot records do not exist yet: create all four
                byte[] empty = new byte[buffer.length];
                this.recordStore.addRecord(slot == 0 ? buffer : empty, 0, buffer.length);
                // The four adds give ids 1..4 only when the store starts empty. Only this slot
                // holds the save; the others are zeros, month 0, which reads as an empty slot.
                this.recordStore.addRecord(slot == 1 ? buffer : empty, 0, buffer.length);
                this.recordStore.addRecord(slot == 2 ? buffer : empty, 0, buffer.length);
                this.recordStore.addRecord(slot == 3 ? buffer : empty, 0, buffer.length);
            }
            this.recordStore.closeRecordStore();
        } catch (Exception e) {
            // On any failure the store is still closed so the next openRecords starts from a
            // closed store.
            e.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception e0) {
            }
        }
    }

    /**
     * Returns true after an empty store (data reset), an empty slot, or a full load. Returns false
     * when counting or reading the records fails. With fullLoad false, only the slot's date header
     * is refreshed.
     */
    public boolean readSave(int saveSlot, boolean fullLoad) {
        
        int i;
        
        openRecords();
        try {
            // A store with no records means nothing was ever saved, so the game data is reset
            // instead of read.
            if (this.recordStore.getNumRecords() < 1) {
                game.screen.resetGameData();
                System.out.println("getNumRecords()="
                        + this.recordStore.getNumRecords());
                recordStore.closeRecordStore();
                return true;
            }
        } catch (Exception e) {
        
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e0) {
            }
            return false;
        }
        try {
           
 
            ByteArrayInputStream bais = new ByteArrayInputStream(this.recordStore.getRecord(saveSlot + 1));
          
            DataInputStream dis = new DataInputStream(bais);
          
            // The 7-byte header is always read, so the slot menu can show its date and level even
            // when fullLoad is false.
            dis.read(saveDates[saveSlot]);
            
            if (fullLoad) {
            
                // Month 0 means the slot was created empty by writeSave, so the rest of the record
                // is not applied.
                if (saveDates[saveSlot][1] == 0) {
                    bais.close();
                    dis.close();
                    recordStore.closeRecordStore();
                    return true;
                }
                
                game.player.level = dis.readInt();
              
                for (i = 0; i < this.archive.length; i++) {
                    
                    dis.read(this.archive[i]);
                }
                
                for (i = 0; i < this.queue.length; i++) {
                   
                    dis.read(this.queue[i]);
                }
                game.level = dis.readByte();
                game.player.exp = dis.readInt();
                game.player.hp = dis.readInt();
                game.player.mp = dis.readInt();
                this.coins = dis.readInt();
                System.out.println("read db");
            }
            bais.close();
            dis.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Raises the row's count and sets its id and bonus type. Calling it twice on the same row
     * stacks the count, and it works on either table passed in.
     */
    public static void addArchiveEntry(int row, byte[][] rows, byte id, byte bonusType) {
        rows[row][2]++;
        rows[row][0] = id;
        rows[row][10] = bonusType;
    }

    public static void drawBannerBox(int startX, int startY, int width, int height, int layer, boolean txtColor2, 
    String text, int textColor) {
        // Three fills, each one pixel shorter at top and bottom, give a layered border. The text
        // is centred one pixel right of the box centre, 6 pixels down.
        Painter.drawRect((byte)1, startX, startY, width, height, true,
                20,
                6881280, layer);
        Painter.drawRect((byte)1, startX, startY + 1, width, height - 2, true,
                20,
                16739328, layer);
        Painter.drawRect((byte)1, startX, startY + 2, width, height - 4, true,
                20,
                16771230, layer);
        Painter.drawString((byte)4, text,
                startX + width / 2 + 1,
                startY + 6, 17, textColor, layer);
    }

    public void onHover(int x, int y, int w, int h) {
    }

    /**
     * tickCount / 2 % 2 runs 0, 0, 1, 1, so the icon bobs one pixel down and back every two ticks.
     */
    public void drawCenteredIcon(int cx, int cy, int layer) {
        Painter.drawImage(53, cx, cy + GameScreen.tickCount / 2 % 2, 33, (byte) 0, layer);
    }

    /**
     * Same bob as drawCenteredIcon, drawn 20 pixels higher so the marker sits above its target
     * point.
     */
    public void drawIconAbove(int x, int y, int layer) {
        Painter.drawImage(53, x,
                y - 20 + GameScreen.tickCount / 2 % 2,
                33, (byte) 0, layer);
    }

    /**
     * On alternate tick pairs the arrow shifts 2 pixels: left when rev is true, right otherwise.
     * rev also selects the image's transform value, 0 or 1.
     */
    public void drawArrow(int x, int y, boolean rev) {
        Painter.drawImage(61, x + (GameScreen.tickCount / 2 % 2 == 0 ? 0 : (rev ? -2 : 2)),
                y, 36, (byte) (rev ? 0 : 1), 10);
    }
}
