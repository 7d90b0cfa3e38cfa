/*
 * Runs the game's screens as a state machine driven by the static gameState. Each paint() draws
 * the current state into a 320x240 off-screen buffer, flushes the depth-sorted sprite queue kept
 * in Collision, and copies the buffer to the display turned 90 degrees, or as a grayscale RGB
 * block. keyPressed first gives the raw key to the engine, then remaps directions for the turned
 * screen and acts on the same gameState, moving between screens through setState, which resets
 * menuIndex and menuCursor. Many screens use menuIndex as a per-frame timer and switch state once
 * it passes a threshold. Stage progress is kept in a record store as the current mode, the task
 * lock and the unlocked-stage flags.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * GUI窗口界面
 */
public final class MainCanvas extends Canvas {

    static public byte flagByte = 0;
    /**
     * When false, keyPressed ignores the rotation remap and acts on the raw key code.
     */
    boolean useKeyRemap = true; // 是否重映射按键KeyCode
    ///// 基本设置
    public static final int SCREEN_WIDTH = 320; // 逻辑宽度
    public static final int SCREEN_HEIGHT = 240; // 逻辑高度

    /**
     * Also supplies the font height cached in fontHeightStatic and the glyph metrics used by
     * drawColoredText.
     */
    protected final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    ///// 特殊按键，非数字键盘按键
    public static final int KEY_SOFT_LEFT = -1;
    public static final int KEY_SOFT_RIGHT = -2;
    /**
     * Negative codes for keys off the numeric pad; keyPressed swaps up/down with the two soft keys
     * to follow the turned screen, and keyMask gives these seven keys bits 0 to 6.
     */
    public static final int KEY_UP = -3;
    public static final int KEY_DOWN = -4;
    public static final int KEY_SELECT = -6;
    public static final int KEY_FIRE = -7;
    public static final int KEY_OTHER = -5;

    ///// 数字键盘按键
    public static final byte KEY_0 = '0';
    /**
     * Numeric keys are held as their character codes, so KEY_1 is 49; keyPressed turns 2/4/6/8 a
     * quarter turn and keyMask gives '0' to '9' bits 7 to 16.
     */
    public static final byte KEY_1 = '1';
    public static final byte KEY_2 = '2';
    public static final byte KEY_3 = '3';
    public static final byte KEY_4 = '4';
    public static final byte KEY_5 = '5';
    public static final byte KEY_6 = '6';
    public static final byte KEY_7 = '7';
    public static final byte KEY_8 = '8';
    public static final byte KEY_9 = '9';
    public static final byte KEY_STAR = '*';
    public static final byte KEY_HASH = '#';

    ///// 游戏状态
    protected final static byte STATE_EXIT = -3;
    /**
     * At start the splash states chain on any key press (or on drawSplash's timer): STATE_LOAD
     * goes to STATE_BACK, STATE_BACK to STATE_TROOP, and STATE_MENU to STATE_CHAR_SELECT.
     */
    protected final static byte STATE_LOAD = -2;
    protected final static byte STATE_BACK = -1;
    protected final static byte STATE_MENU = 0;
    protected final static byte STATE_START = 1;
    protected final static byte STATE_CHAR_SELECT = 2;
    protected final static byte STATE_FACTION = 3;
    protected final static byte STATE_BUILD = 4;

    protected final static byte STATE_BATTLE = 5;
    protected final static byte STATE_PAUSE = 6;
    protected final static byte STATE_SETTINGS = 7;
    protected final static byte STATE_HELP = 8;
    protected final static byte STATE_SOUND = 9;
    protected final static byte STATE_CREDITS = 10;
    protected final static byte STATE_STORY = 11;
    protected final static byte STATE_ENDING = 12;
    protected final static byte STATE_RESULT = 14;
    protected final static byte STATE_SAVE = 15;
    protected final static byte STATE_LOADING = 16;
    protected final static byte STATE_DIALOG = 17;
    protected final static byte STATE_SHOP = 18;
    protected final static byte STATE_ITEM = 19;
    protected final static byte STATE_WAIT_SCREEN = 20;
    protected final static byte STATE_TUTORIAL = 21;
    protected final static byte STATE_CONFIRM = 22;
    protected final static byte STATE_RANK = 25;
    protected final static byte STATE_FARM = 23;
    protected final static byte STATE_CHARACTER = 24;

    protected final static byte STATE_MAP = 30; // 保存
    protected final static byte STATE_MAP_SELECT = 31; // 读取

    protected final static byte STATE_UNIT = 32;
    protected final static byte STATE_UNIT_MENU = 33;
    protected final static byte STATE_TROOP = 34;
    protected final static byte STATE_TROOP_SELECT = 35;

    protected final static byte STATE_TARGET = 36;
    protected final static byte STATE_ATTACK = 37;
    protected final static byte STATE_DEFEND = 38;
    protected final static byte STATE_SKILL = 39;
    protected final static byte STATE_MAGIC = 40;
    protected final static byte STATE_TRADE = 41;
    protected final static byte STATE_EVENT = 42;
    protected final static byte STATE_EVENT_WAIT = 43;
    protected final static byte STATE_WIN = 44;
    protected final static byte STATE_LOSE = 45;
    protected final static byte STATE_DRAW_MENU = 60;
    protected final static byte STATE_DRAW_LIST = 61;
    protected final static byte STATE_DRAW_DIALOG = 62;
    protected final static byte STATE_EFFECT = 70;
    protected final static byte STATE_NEW_GAME = 71;
    protected final static byte STATE_BOSS = 73;

    /** *****************以下为UI* */

    String[] tabNames = { "属性", "装备", "物品", "任务", "存档" };
    String[] itemActions = { "查看", "使用", "分解", "丢弃", "取消" };
    String[] itemActionsShort = { "查看", "丢弃", "取消" };

    /** *****************以上为UI* */

    /** *****************以下为变量* */
    /**
     * 游戏状态初始化
     */
    static byte gameState = STATE_EXIT;
    /**
     * Screen to go back to; STATE_BUILD, STATE_BATTLE, STATE_PAUSE, STATE_TARGET and STATE_EFFECT
     * all exit with setState(lastState), and paint sets it in the menu, faction and gameplay
     * states.
     */
    static byte lastState = STATE_EXIT;
    /**
     * Reset to 0 by every setState; serves both as the selected item in some menus and as a frame
     * counter for timed screens.
     */
    static int menuIndex = 0;
    /**
     * Cursor for the ring and button menus; keyPressed wraps it by the length of the array that
     * belongs to the current screen.
     */
    static int menuCursor = 0;
    static boolean musicOn = true;
    /**
     * Counts every paint call, whatever the state.
     */
    public static int frameCount = 0;

    public static boolean paused = false;
    public static boolean busy = false;

    ///// 类
    static GameEngine game; // 游戏引擎
    static MainCanvas instance; // Canvas实例
    /**
     * True when the "platform" system property is absent, because String.valueOf on a null
     * reference gives the text "null".
     */
    boolean isPlatformNull;

    ///// 变量
    static FarmScreen uiMenu; // 用户界面菜单
    private int unusedCounter = 0; // 暂时不用到的变量
    /**
     * While false, each gameplay frame calls FarmScreen.setScreen(1).
     */
    static boolean hasRecordData;

    /** *****************以下为UI菜单用变量* */
    String[] mainMenuItems = { "新游戏", "继续游戏", "游戏设置", "更多游戏", "游戏关于", "退出" };
    /**
     * Length 2 sets the cursor wrap on the retry and stage-clear button pairs.
     */
    String[] retryItems = { "再试一次", "主菜单" };
    /**
     * Source rectangle for each of the 19 stage markers, read in parallel with unitPositions and
     * unlocked by the same stage index.
     */
    int[][] unitRects = new int[][] { { 0, 0, 32, 31 }, { 0, 0, 32, 31 }, { 0, 0, 32, 31 }, { 0, 0, 32, 31 },
            { 0, 0, 32, 31 }, { 0, 0, 32, 31 }, { 0, 0, 32, 31 }, { 0, 0, 32, 31 }, { 0, 0, 32, 31 },
            { 0, 0, 32, 31 }, { 0, 0, 32, 31 }, { 0, 0, 32, 31 }, { 0, 0, 32, 31 }, { 0, 0, 32, 31 },
            { 0, 0, 32, 31 }, { 0, 0, 32, 31 }, { 0, 0, 32, 31 }, { 0, 0, 32, 31 }, { 0, 0, 32, 31 } };
    /**
     * Screen position of each stage marker on the stage map drawn by drawMainMenu.
     */
    int[][] unitPositions = new int[][] { { 70, 177 }, { 92, 182 }, { 105, 167 }, { 97, 146 }, { 88, 122 },
            { 96, 100 }, { 105, 86 }, { 126, 94 }, { 147, 87 }, { 172, 84 }, { 193, 83 }, { 215, 78 }, { 200, 97 },
            { 194, 119 }, { 194, 142 }, { 180, 161 }, { 185, 185 }, { 197, 203 }, { 220, 199 } };
    /**
     * Only stage 0 starts open; clearing a stage in STATE_ITEM opens the next one, and
     * saveGame/loadGame persist all 19 flags.
     */
    boolean[] unlocked = new boolean[] { true, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false };
    /**
     * Only its length, 4, is read, to wrap menuIndex on the faction ring.
     */
    String[] helpItems = { "返回游戏", "游戏帮助", "游戏设置", "返回菜单" };

    /** *****************以上为UI菜单用变量* */

    int gridSize = 10; // 网格大小(GridSize)
    byte dragState = 0; // 拖放状态(Drag & Drop)
    /**
     * Used as the pause state: hideNotify switches to it, paint shows the pause text, and any key
     * restores savedState.
     */
    protected final static byte STATE_MAX = 50;
    /**
     * Zeroed at the start of every paint, so the constructor's values last only until the first
     * frame.
     */
    int originX; // 原点X(originX)
    int originY; // 原点Y(originY)

    ///// 图像缓冲区
    static Image backBuffer = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
    Graphics backGraphics;
    /**
     * When true, paint sends the buffer through toGrayscale and drawRGB without turning it.
     */
    boolean useRgbBuffer; // 是否直接操作像素缓冲区(RgbBuffer)
    /**
     * Only used to log a line when the state changes.
     */
    int lastDrawnState;

    String[] dialogText; // 对话文本
    int dialogIndex; // 对话流程下标
    /**
     * Cleared whenever the character-select screen draws; when set, drawStory shows an empty intro
     * and a select key on it goes to STATE_SHOP rather than STATE_DIALOG.
     */
    boolean dialogEnded;
    /**
     * Index into storyTexts, chosen at random each time setState enters STATE_FIRST.
     */
    static int selectedStory = 0; // 游戏剧情选择下标
    /**
     * Seven empty entries; wrapText gives no lines for an empty string, so drawStageIntro draws no
     * story text until an entry is filled.
     */
    static String[] storyTexts = new String[] { "", "", "", "", "", "", "" };
    /**
     * Filled by loadDialogs as [dialog][line], in parallel with dialogLines.
     */
    byte[][] dialogSpeakers; // 对话说话人(dialogSpeakers)
    String[][] dialogLines; // 对话内容
    public final static String[] characterNames = { "玛丽", "爷爷", "蛋糕老人", "鬼妖蝶", "巫婆" };
    static final int GRID_COLS = 9, GRID_ROWS = 2;

    ///// 模块级静态变量
    static int selectedIndex; // 背包选择下标
    /**
     * Chooses the branch taken in onDialogDone.
     */
    static byte dialogStage; // 对话阶段
    static byte pendingDialog; // 待处理对话标识
    boolean shopMode;
    /**
     * Same value as STATE_START, so each setState(STATE_START) also picks a new random story.
     */
    static final byte STATE_FIRST = 1; // 首状态常量

    int tileX;
    int tileY;
    int cameraX;
    int cameraY;
    int cameraZ;
    /**
     * One single-character string per visible character, parallel to colorCodes, built by
     * setColoredText and drawn by drawColoredText.
     */
    static String[] colorTexts;
    static char[] colorCodes;
    static boolean skipDialog;
    /**
     * Select latch: keyPressed sets it and drawCharSelect acts on it in the next paint, then
     * clears it; the faction screen needs it set before a select does anything.
     */
    static boolean actionPressed;
    /**
     * Tile size 8 gives tilesPerRow 40, visibleRows 7 and drawLimit 29 in the constructor.
     */
    byte tileSize; // 瓦片尺寸(TileSize)
    byte animStep; // 动画步进(AnimStep)
    byte animSpeed; // 动画速度(AnimSpeed)
    int tilesPerRow; // 每行瓦片数(TilesPerRow)
    int visibleRows; // 可见行数(VisibleRows)
    /**
     * One counter per visible row, advanced in a cascade by drawIntroAnim.
     */
    int[] rowOffsets; // 行偏移(RowOffsets)
    int drawLimit; // 绘制上限(DrawLimit)
    /**
     * Drawn one per 20 px row by drawHelpScreen.
     */
    private static final String[] aboutLines = new String[] { "关 于", "示例游戏", "工作室", "客服电话:",
            "00000000000", "e-mail:support", "@studio.example" };
    /**
     * Three sprite ids; menuCursor 0..2 picks which one drawBubble and drawSoundOptions show.
     */
    int[] soundMenuKeys;
    int dialogOffset; // 对话偏移
    static SoundPlayer soundManager = new SoundPlayer();
    boolean dialogSkipPending;
    /**
     * Set by the music prompt, toggled on the settings page, and checked by playMusic and
     * stopMusic.
     */
    static boolean soundOn;
    /**
     * State to restore when a key is pressed on the pause screen.
     */
    byte savedState;
    boolean menuMoveDown;
    boolean menuMoveUp;
    int dragOffset; // 拖放偏移
    /**
     * Direction code 0..3 set in STATE_WIN, reset to -1 on every key release.
     */
    byte lastKey; // 上一个按键
    /**
     * Keeps a second hideNotify from overwriting savedState with the pause state itself.
     */
    boolean hidden;
    /**
     * Return state for the timed list shown by showMenu, with the item texts in dialogOptions.
     */
    static byte dialogSlot;
    static String[] dialogOptions; // 对话选项
    int scrollMax;
    int scrollStep;
    byte[] scrollData;
    /**
     * Sixteen stage titles, indexed by the stage number passed to drawTextRoll.
     */
    static String[] storyTitles = new String[] { "教学关", "魔法小径前", "魔法小径后", "小径深处", "魔法海洋前",
            "魔法海洋后", "魔法森林前", "魔法森林后", "魔法之境", "魔法熔岩前", "魔法熔岩中", "魔法熔岩后", "女巫城堡前",
            "女巫城堡中", "女巫宫殿", "女巫宫殿后" };
    /**
     * Set when a stage intro finishes; drawTextRoll draws the title banner only while it is set.
     */
    boolean storyFlag;
    /**
     * 320*240 ints; drawRgbFade fills it in place, and the grayscale path in paint replaces it
     * with a new array each frame.
     */
    static int[] pixelBuffer = new int[SCREEN_WIDTH * SCREEN_HEIGHT];
    int drawCount;

    ///// 地图数据
    short[][] terrainMap; // 地形地图
    short[][] unitMap; // 单位地图
    /**
     * One bit per held key as given by keyMask; hideNotify clears all of them so no key stays held
     * after the app is hidden.
     */
    static int keyBits;

    /** *****************以下为任务数据* */

    String[] taskTexts;
    /**
     * Hint text and hint sprite region per tutorial task, indexed by taskIndex in drawCraftMenu.
     */
    int[][] taskRects;

    /** *****************以上为任务数据* */

    static int[] taskDone = { 0, 0, 0, 0 }; // 任务完成
    int taskIndex;
    int scrollIndex;
    static int fontHeightStatic;
    /**
     * Tile column 2 and row 3 that every tutorial task targets; handleSelectKey compares the
     * player position to it and drawCraftMenu turns it into a pixel centre.
     */
    static final int[] cursorOffsets = { 2, 3 };
    /**
     * Bobs the hint arrow by 0, 1 or 2 px, one step per frame.
     */
    int arrowOffset;
    /**
     * Set when tutorial task 1 is done and cleared when task 2 is done.
     */
    static boolean buildPanelLocked;

    /**
     * Reads the existing engine's view to set the origin, then builds the back-buffer graphics and
     * animation sizes, and only then replaces the engine and builds the farm screen from it;
     * InfoScreen.init runs last.
     */
    public MainCanvas() {
        this.originX = game.tileMap.viewX + 72;
        this.originY = game.tileMap.viewY + 50;

        backGraphics = backBuffer.getGraphics();

        lastDrawnState = 0;

        dialogText = null;
        dialogIndex = 0;

        tileX = -100;
        tileY = 340;

        cameraX = 340;
        cameraY = 340;
        cameraZ = 340;

        tileSize = 8; // 瓦片尺寸(TileSize)
        animStep = 1; // 动画步长(AnimStep)
        animSpeed = 3; // 动画速度(AnimSpeed)
        // 320 / 8 = 40 tiles per row.
        tilesPerRow = SCREEN_WIDTH / tileSize; // 每行瓦片数(TilesPerRow)
        // Divides by tilesPerRow rather than tileSize: 240 / 40 + 1 = 7 rows.
        visibleRows = SCREEN_HEIGHT / tilesPerRow + 1; // 初始化可见行数(VisibleRows)

        rowOffsets = new int[visibleRows]; // 初始化行偏移数组(RowOffsets)
        // 7 * 1 + 40 / 2 + 2 = 29.
        drawLimit = visibleRows * animStep + tilesPerRow / 2 + 2; // 绘制上限(DrawLimit)

        soundMenuKeys = new int[] { 48, 49, 50 };

        dialogOffset = 0; // 对话偏移
        dragOffset = 0; // 拖放偏移
        lastKey = -1; // 上一个按键

        terrainMap = null;
        unitMap = null;

        taskTexts = new String[] { "选中空地建造", "选择建造士兵", "升级提升攻击力", "战斗开始" };
        taskRects = new int[][] { { 0, 0, 83, 13 }, { 0, 14, 83, 13 }, { 0, 28, 85, 13 },
                { 0, 42, 85, 13 } };
        scrollIndex = 0;

        setFullScreenMode(true); // 设置全屏模式

        instance = this; // 实例
        // The new engine must exist before FarmScreen is built, since that constructor takes it.
        game = new GameEngine(); // 游戏引擎
        uiMenu = new FarmScreen(game); // 用户界面菜单

        fontHeightStatic = smallFont.getHeight(); // 取字体高度
        isPlatformNull = String.valueOf(System.getProperty("platform")).equals("null");
        // The text read is discarded; the call only logs its contents.
        readTextFile("num.txt");

        InfoScreen.init();
    }

    ///// 设置状态(setStatus)
    public static void setState(byte newState) {
        // Every state change clears both counters, so timed screens always start counting from 0.
        menuIndex = 0;
        menuCursor = 0;

        if (newState == STATE_FIRST) {
            selectedStory = game.random(storyTexts.length);
        }

        gameState = newState;
        // Entering the farm, character-select or gameplay states clears FarmScreen's cursors
        // unless the last recorded state was STATE_DRAW_DIALOG; lastState is not set here, only in
        // paint.
        if ((newState == STATE_FARM || newState == STATE_CHAR_SELECT || newState == STATE_SETTINGS)
                && lastState != STATE_DRAW_DIALOG) {
            int j = 0;
            while (j < FarmScreen.cursor.length) {
                if (j != 8) { // 忽略第9元素
                    FarmScreen.cursor[j] = 0;
                }
                j++;
            }
        }
    }

    /**
     * Draws sprite 61 at the view origin at depth 1, as the back layer of the menu pages.
     */
    private void drawHud() {
        Renderer.drawSprite(61, game.tileMap.viewX, game.tileMap.viewY, 20, (byte) 0, 1);
    }

    /**
     * Stage map: background at depth 990, each unlocked marker at 999, and the highlight on the
     * selected stage (menuIndex) at 1000 so it lies on top.
     */
    public void drawMainMenu(Graphics g) {
        Renderer.drawSprite(58, game.tileMap.viewX, game.tileMap.viewY, 20, (byte) 0, 990);
        Renderer.drawSprite(60, unitPositions[menuIndex][0], unitPositions[menuIndex][1], unitRects[menuIndex],
                3, (byte) 0, 1000);

        int i = 0;
        while (i < unlocked.length) {
            if (unlocked[i]) {
                Renderer.drawSprite(59, unitPositions[i][0], unitPositions[i][1], unitRects[i], 3,
                        (byte) 0, 999);
            }
            i++;
        }
    }

    /**
     * Draws the six-option ring and, if a select key was latched, acts on menuCursor here in paint
     * rather than in keyPressed.
     */
    public void drawCharSelect(Graphics g) {
        dialogEnded = false;
        fillScreen(g, 0);

        // Identity table; menuCursor stays in 0..5 because keyPressed wraps it by mainMenuItems'
        // length, 6.
        byte[] indices = { 0, 1, 2, 3, 4, 5 };
        drawHud();
        drawCharRing(game.tileMap.viewX, game.tileMap.viewY, indices[menuCursor], 10);

        if (actionPressed) {
            switch (menuCursor) {
            case 0:
                // hasSave only checks that the store opens; loadGame then reads record 1 into the
                // mode, task lock and unlocked flags before the stage map opens.
                if (hasSave()) {
                    loadGame(); // 加载游戏
                }
                setState(STATE_STORY);
                break;
            case 1:
                setState(STATE_BATTLE);
                break;
            case 2:
                setState(STATE_BUILD);
                break;
            case 3:
                setState(STATE_PAUSE);
                break;
            case 4:
                setState(STATE_EFFECT);
                break;
            case 5:
                setState(STATE_BOSS);
                break;
            }
            // Clearing the latch keeps the same choice from firing again on the next frame.
            menuCursor = 0;
            actionPressed = false;
        }
    }

    /**
     * Draws all six buttons from the left part of their sheets, then draws the selected one again
     * from the right part at drawOrder + 1 so the highlight covers it; for example selIdx 2
     * redraws sprite 72 from source x 91, 93 wide, at origin + (202, 192).
     */
    public void drawCharRing(int origX, int origY, int selIdx, int drawOrder) {
        int[][] offsets = { { 191, 53 }, { 260, 116 }, { 202, 192 }, { 99, 191 }, { 53, 122 }, { 80, 53 } };

        Renderer.drawSprite(64, origX + offsets[0][0], origY + offsets[0][1], 0, 0, 87, 84, 3, (byte) 0,
                drawOrder);
        Renderer.drawSprite(62, origX + offsets[1][0], origY + offsets[1][1], 0, 0, 87, 60, 3, (byte) 0,
                drawOrder);
        Renderer.drawSprite(72, origX + offsets[2][0], origY + offsets[2][1], 0, 0, 91, 56, 3, (byte) 0,
                drawOrder);
        Renderer.drawSprite(73, origX + offsets[3][0], origY + offsets[3][1], 0, 0, 68, 60, 3, (byte) 0,
                drawOrder);
        Renderer.drawSprite(74, origX + offsets[4][0], origY + offsets[4][1], 0, 0, 86, 66, 3, (byte) 0,
                drawOrder);
        Renderer.drawSprite(71, origX + offsets[5][0], origY + offsets[5][1], 0, 0, 85, 71, 3, (byte) 0,
                drawOrder);

        switch (selIdx) {
        case 0:
            Renderer.drawSprite(64, origX + offsets[selIdx][0], origY + offsets[selIdx][1], 87, 0, 95, 84,
                    3, (byte) 0, drawOrder + 1);
            break;
        case 1:
            Renderer.drawSprite(62, origX + offsets[selIdx][0], origY + offsets[selIdx][1], 87, 0, 90, 60,
                    3, (byte) 0, drawOrder + 1);
            break;
        case 2:
            Renderer.drawSprite(72, origX + offsets[selIdx][0], origY + offsets[selIdx][1], 91, 0, 93, 56,
                    3, (byte) 0, drawOrder + 1);
            break;
        case 3:
            Renderer.drawSprite(73, origX + offsets[selIdx][0], origY + offsets[selIdx][1], 68, 0, 70, 60,
                    3, (byte) 0, drawOrder + 1);
            break;
        case 4:
            Renderer.drawSprite(74, origX + offsets[selIdx][0], origY + offsets[selIdx][1], 86, 0, 90, 66,
                    3, (byte) 0, drawOrder + 1);
            break;
        case 5:
            Renderer.drawSprite(71, origX + offsets[selIdx][0], origY + offsets[selIdx][1], 88, 0, 85, 71,
                    3, (byte) 0, drawOrder + 1);
            break;
        }
    }

    /**
     * Same two-layer scheme as drawCharRing but with four buttons, highlight frames taken from the
     * right part of each sheet.
     */
    public void drawFactionRing(int origX, int origY, int selIdx, int drawOrder) {
        int[][] offsets = { { 161, 53 }, { 260, 116 }, { 202, 192 }, { 79, 116 } };

        Renderer.drawSprite(75, origX + offsets[0][0], origY + offsets[0][1], 0, 0, 87, 84, 3, (byte) 0,
                drawOrder);
        Renderer.drawSprite(72, origX + offsets[1][0], origY + offsets[1][1], 0, 0, 90, 56, 3, (byte) 0,
                drawOrder);
        Renderer.drawSprite(62, origX + offsets[2][0], origY + offsets[2][1], 0, 0, 87, 60, 3, (byte) 0,
                drawOrder);
        Renderer.drawSprite(63, origX + offsets[3][0], origY + offsets[3][1], 0, 0, 91, 63, 3, (byte) 0,
                drawOrder);

        switch (selIdx) {
        case 0:
            Renderer.drawSprite(75, origX + offsets[selIdx][0], origY + offsets[selIdx][1], 87, 0, 95, 84,
                    3, (byte) 0, drawOrder + 1);
            break;
        case 1:
            Renderer.drawSprite(72, origX + offsets[selIdx][0], origY + offsets[selIdx][1], 93, 0, 90, 56,
                    3, (byte) 0, drawOrder + 1);
            break;
        case 2:
            Renderer.drawSprite(62, origX + offsets[selIdx][0], origY + offsets[selIdx][1], 87, 0, 90, 60,
                    3, (byte) 0, drawOrder + 1);
            break;
        case 3:
            Renderer.drawSprite(63, origX + offsets[selIdx][0], origY + offsets[selIdx][1], 91, 0, 91, 63,
                    3, (byte) 0, drawOrder + 1);
            break;
        }
    }

    /**
     * The position arguments are not read; the ring is placed at the view origin and menuIndex,
     * wrapped to 0..3 by keyPressed, picks the highlight.
     */
    private void drawBuildPage(Graphics g, int origX, int origY) {
        drawHud();

        byte[] indices = { 0, 1, 2, 3 };
        drawFactionRing(game.tileMap.viewX, game.tileMap.viewY, indices[menuIndex], 10);
    }

    ///// 填充屏幕(fillScreen)
    public static void fillScreen(Graphics g, int color) {
        // Covers only the logical 320x240 area.
        g.setColor(color);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * 结局
     */
    private void drawCredits() {

        // menuIndex goes up before the checks, so lines are drawn on frames 1 to 100 and frame 101
        // switches to character select.
        menuIndex++;

        // Scrolls up 5 px per frame: frame 10 puts the first line at 190, and from frame 52 on it
        // stays pinned at -20.
        int yPos = SCREEN_HEIGHT - menuIndex * 5;
        if (yPos < -20) {
            yPos = -20;
        }

        if (menuIndex > 100) {
            setState(STATE_CHAR_SELECT);
            return;
        }
        String[] lines = new String[] { "玛丽最终打败", "了邪恶的巫婆", "破碎了她统治", "世界的阴谋",
                "世界重现光明", "她发誓要以生命", "守护世界的", "和平和光明……", "     ", "     ", "     ",
                "恭喜通关" };

        // Lines are 20 px apart, in white, anchored with 33 (HCENTER | BOTTOM in Graphics terms).
        for (int i = 0; i < lines.length; i++) {
            Renderer
            .drawSprite((byte) 4, lines[i], SCREEN_WIDTH / 2, yPos + i * 20, 33, 16777215, 0);
        }
    }

    private void drawSplash(Graphics g, int state) {
        fillScreen(g, 0xFFFFFF);
        Image img = null;
        // Only STATE_BACK (value -1) turns the white fill black.
        switch (state) {
        case -1:
            fillScreen(g, 0);
            break;
        default:
            break;
        }
        menuIndex++;
        // After 20 frames the screen simulates a '0' key, which goes through keyPressed and so
        // through the engine and the same state switch as a real press.
        if (menuIndex < 20) { // 显示图片
            if (img != null) {
                g.drawImage(img, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
        } else {
            keyPressed(KEY_0);
        }
    }

    /**
     * 图像缩放
     */
    public static Image scaleImage(Image src, int newWidth, int newHeight) {
        // Nearest-neighbour scaling: two error-accumulator passes build a table from each output
        // row and column to a source row and column, then the output is filled from those tables.
        Image temp = null;
        int sw = src.getWidth();
        int sh = src.getHeight();
        int[] pixels = new int[sw * sh];
        src.getRGB(pixels, 0, sw, 0, 0, sw, sh);
        int[] dy = new int[newHeight];
        int[] dx = new int[newWidth];
        int srcRow = 0, dstRow = 0, srcErr = 0, dstErr = 0;
        // Both accumulators step over max(sh, newHeight) units; for 4 rows down to 2 the table
        // ends as dy = {1, 3}, since later steps overwrite earlier entries for the same output
        // row.
        int max = sh > newHeight ? sh : newHeight;
        for (int i = 0; i <= max; i++) {
            dy[dstRow] = srcRow;
            srcErr += sh;
            dstErr += newHeight;
            if (srcErr > max) {
                srcErr -= max;
                srcRow++;
            }
            if (dstErr > max) {
                dstErr -= max;
                dstRow++;
            }
        }
        // The column table is built the same way from the source and target widths.
        int srcCol = 0, dstCol = 0;
        srcErr = 0;
        dstErr = 0;
        max = sw > newWidth ? sw : newWidth;
        for (int i = 0; i <= max; i++) {
            dx[dstCol] = (short) srcCol;
            srcErr += sw;
            dstErr += newWidth;
            if (srcErr > max) {
                srcErr -= max;
                srcCol++;
            }
            if (dstErr > max) {
                dstErr -= max;
                dstCol++;
            }
        }
        int[] newPixels = new int[newWidth * newHeight];
        // Starting one row before the image, with y2 = -1, makes the first output row always take
        // the sampling branch and land on source row dy[0].
        int p = 0, srcI = -sw, y2 = -1;
        for (int y = 0; y < newHeight; y++) {
            if (y2 != dy[y]) {
                // srcI moves to source row dy[y] before the row is sampled.
                srcI += (dy[y] - y2) * sw;
                int i = 0;
                for (int x = 0; x < newWidth; x++) {
                    newPixels[p + i] = pixels[srcI + dx[x]];
                    i++;
                }
            } else {
                // When upscaling repeats a source row, the output row above already holds the same
                // pixels, so it is copied instead of sampled again.
                System.arraycopy(newPixels, p - newWidth, newPixels, p, newWidth);
            }
            y2 = dy[y];
            p += newWidth;
        }
        // processAlpha is false, so the scaled image is opaque.
        return Image.createRGBImage(newPixels, newWidth, newHeight, false);
    }

    public void drawEmpty(Graphics g) {
    }

    /**
     * 重绘UI
     */
    protected void paint(Graphics g) {
        // Logs each state change once, with the menuIndex at that moment.
        if (gameState != lastDrawnState) {
            lastDrawnState = gameState;
            System.out.println("gameStatus:" + gameState + "  " + menuIndex);
        }

        frameCount++;
        backGraphics.setFont(smallFont);
        originX = 0; // 原点X(originX)
        originY = 0; // 原点Y(originY)
        if (useRgbBuffer) {
        }

        // Each branch draws into backGraphics; most drawing goes through Renderer into the queue
        // that drawEffects sorts and flushes after this switch.
        switch (gameState) {
        case STATE_EXIT:
            InfoScreen.paintStart(backGraphics);
            break;
        case STATE_LOAD:
            drawSplash(backGraphics, STATE_LOAD);
            break;
        case STATE_BACK:
            drawSplash(backGraphics, STATE_BACK);
            break;
        case STATE_MENU:
            drawSplash(backGraphics, STATE_MENU);
            break;
        // Resets level, health and experience every frame while the stage intro runs;
        // drawStageIntro counts up the load steps.
        case STATE_START: {
            game.level = 0;
            game.player.hp = 20;
            game.exp = 200;
            drawStageIntro(backGraphics);
            break;
        }
        // Resets the view and the player stats and records this state so sub-screens can come back
        // to it.
        case STATE_CHAR_SELECT: {
            game.tileMap.setView(0, 0);
            lastState = STATE_CHAR_SELECT;
            fillScreen(backGraphics, 0);
            drawCharSelect(backGraphics);
            musicOn = true;
            dialogIndex = 0;
            game.player.hp = 20;
            game.exp = 200;
            game.level = 0;
            break;
        }
        // Setting the latch each frame lets keyPressed act on a select in this state.
        case STATE_FACTION: {
            lastState = (byte) STATE_FACTION;
            drawBuildPage(backGraphics, game.tileMap.viewX + 160 - 44,
                    originY);

            if (!actionPressed) {
                actionPressed = true;
            }
            break;
        }
        case STATE_BUILD: {
            fillScreen(backGraphics, 0); // 填充屏幕
            drawSettings(backGraphics, game.tileMap.viewX + originX, game.tileMap.viewY + originY);
            break;
        }
        case STATE_BATTLE:
            fillScreen(backGraphics, 0);
            drawSoundOptions(backGraphics, game.tileMap.viewX + originX, game.tileMap.viewY + originY);
            break;
        case STATE_PAUSE: {
            fillScreen(backGraphics, 0);
            drawHelpScreen(backGraphics, originX, originY);
            break;
        }
        // Main gameplay: update, then draw; in engine mode 0 the tutorial check onTick runs each
        // frame.
        case STATE_SETTINGS:
            lastState = STATE_SETTINGS;
            game.doUpdate(); // 游戏引擎更新
            game.draw(backGraphics, true);
            if (game.gameMode == 0) {
                game.canvas.onTick();
            }

            if (!hasRecordData) {
                FarmScreen.setScreen(1);
            }
            break;
        // Retry screen after failing: result sprite and two buttons picked by menuCursor.
        case STATE_HELP: {
            game.draw(backGraphics, true);
            Renderer.drawSprite(57, game.tileMap.viewX + 60, game.tileMap.viewY + 10, 20,
                    (byte) 0, 1000);
            byte[] indices = { 0, 1 };
            drawRetryButtons(game.tileMap.viewX, game.tileMap.viewY, indices[menuCursor], 1000);
            break;
        }
        case STATE_CREDITS:
            game.player.update();
            game.draw(backGraphics, true);
            break;
        case STATE_STORY: {
            drawMainMenu(backGraphics);
            break;
        }
        case STATE_ENDING: {
            game.doUpdate(); // 游戏引擎更新
            game.draw(backGraphics, true);
            break;
        }
        // Runs gameplay under a shrinking arc; drawFadeIn returns to gameplay after its 10 steps.
        case STATE_RESULT: {
            game.doUpdate(); // 游戏引擎更新
            game.draw(backGraphics, true);
            drawFadeIn(backGraphics);
            break;
        }
        case STATE_SAVE:
            drawIntroAnim(backGraphics);
            break;
        case STATE_LOADING:
            drawLoading(backGraphics);
            break;
        case STATE_DIALOG: {
            drawWaitFrames(backGraphics);
            break;
        }
        case STATE_SHOP: {
            fillScreen(backGraphics, 0);
            drawCredits();
            break;
        }
        // Stage-clear screen; menuIndex cycles 0, 1, 2, so sprite 146 shows one frame in three and
        // 147 the other two.
        case STATE_ITEM: {
            game.draw(backGraphics, true);
            if (++menuIndex > 2) {
                menuIndex = 0;
            }
            if (menuIndex == 0) {
                Renderer.drawSprite(146, game.tileMap.viewX + 60, game.tileMap.viewY + 10, 20,
                        (byte) 0, 1000);
            } else {
                Renderer.drawSprite(147, game.tileMap.viewX + 60, game.tileMap.viewY + 10, 20,
                        (byte) 0, 1000);
            }
            byte[] indices2 = { 0, 1 };
            drawConfirmButtons(game.tileMap.viewX, game.tileMap.viewY, indices2[menuCursor], 1000);
            break;
        }
        case STATE_WAIT_SCREEN: {
            fillScreen(backGraphics, 0);
            drawWaitScreen(backGraphics);
            break;
        }
        case STATE_TUTORIAL: {
            fillScreen(backGraphics, 0);
            drawThanks(backGraphics);
            break;
        }
        case STATE_CONFIRM: { // 故事剧情界面
            drawStory(backGraphics);
            break;
        }
        case STATE_FARM: {
            fillScreen(backGraphics, 0);
            uiMenu.paintScreen(backGraphics);
            break;
        }
        // Tutorial hint overlaid on running gameplay; the task lock and event step are cleared
        // every frame it shows.
        case STATE_RANK: {
            game.doUpdate(); // 游戏引擎更新
            game.draw(backGraphics, true);
            drawCraftMenu(game.tileMap.viewX + 24, game.tileMap.viewY + 60);
            game.taskLock = false;
            game.eventStep = 0;
            break;
        }
        // Save and load share one slot screen and differ only in the left soft-key label.
        case STATE_MAP:
        case STATE_MAP_SELECT: {
            fillScreen(backGraphics, 0); // 填充屏幕
            uiMenu.drawSaveSlots(originX, originY, 0x64);
            String leftLabel = (gameState == STATE_MAP) ? "存档" : "读档";
            String rightLabel = "返回";
            drawSoftKeys2(leftLabel, rightLabel);
            break;
        }
        case STATE_UNIT_MENU: {
            drawMusicPrompt(backGraphics);
            break;
        }
        case STATE_TROOP:
            drawLoadingBar(backGraphics);
            break;
        case STATE_MAGIC: {
            drawMenuList(originX, originY + 50);
            break;
        }
        case STATE_EVENT:
            drawSpinner(backGraphics);
            break;
        case STATE_LOSE:
            fillScreen(backGraphics, 0);
            break;
        case STATE_MAX: {
            fillScreen(backGraphics, 0);
            int x = game.tileMap.viewX + SCREEN_WIDTH / 2;
            int y = game.tileMap.viewY + SCREEN_HEIGHT / 2 - 10;
            Renderer.drawSprite((byte) 4, "暂   停", x, y, Graphics.TOP | Graphics.HCENTER,
                    16777215, 1);
            Renderer.drawSprite((byte) 4, "按任意键继续", game.tileMap.viewX + SCREEN_WIDTH / 2,
                    game.tileMap.viewY + SCREEN_HEIGHT / 2 + 20,
                    Graphics.TOP | Graphics.HCENTER, 16777215, 1);
            break;
        }
        case STATE_DRAW_MENU: {
            drawNoop(backGraphics);
            break;
        }
        case STATE_DRAW_DIALOG: {
            drawEmpty(backGraphics);
            break;
        }
        case STATE_EFFECT:
            InfoScreen.paintInfo(backGraphics);
            break;
        case STATE_NEW_GAME:
            InfoScreen.paintFollowUp(backGraphics);
            break;
        case STATE_BOSS:
            InfoScreen.paintExit(backGraphics);
            break;
        default:
            break;
        }

        // Flushing the queue after the state switch puts every sprite queued this frame into the
        // buffer in depth order, and empties the queue for the next frame.
        drawEffects(backGraphics); // 绘制效果
        if (gameState == STATE_CREDITS) {
            drawStub3(backGraphics, 0, 0);
        }
        // The grayscale path draws unturned with alpha processing; the normal path copies the
        // buffer with a 90-degree turn.
        if (useRgbBuffer) {
            pixelBuffer = toGrayscale(backBuffer);
            g.drawRGB(pixelBuffer, 0, SCREEN_WIDTH, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, true);
        } else {
            // 5 = 旋转90度
            g.drawRegion(backBuffer, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 5, 0, 0, 20);
        }
    }

    /**
     * Two button frames at x+40 and x+190, then both labels from sheet 138 (rows 43 and 65 in the
     * left column); the selected label is redrawn from the column at x 75 one depth higher.
     */
    public void drawRetryButtons(int origX, int origY, int selIndex, int drawOrder) {
        Renderer.drawSprite(67, origX + 40, origY + 190, 20, (byte) 0, drawOrder);
        Renderer.drawSprite(67, origX + 190, origY + 190, 20, (byte) 0, drawOrder);

        int[][] offsets = { { 100, 203 }, { 260, 203 } };

        Renderer.drawSprite(138, origX + offsets[0][0], origY + offsets[0][1], 0, 43, 73, 21, 3,
                (byte) 0, drawOrder);
        Renderer.drawSprite(138, origX + offsets[1][0], origY + offsets[1][1], 0, 65, 73, 21, 3,
                (byte) 0, drawOrder);
        switch (selIndex) {
        case 0:
            Renderer.drawSprite(138, origX + offsets[selIndex][0], origY + offsets[selIndex][1], 75, 44, 73,
                    21, 3, (byte) 0, drawOrder + 1);
            break;
        case 1:
            Renderer.drawSprite(138, origX + offsets[selIndex][0], origY + offsets[selIndex][1], 75, 65, 73,
                    21, 3, (byte) 0, drawOrder + 1);
            break;
        }
    }

    /**
     * Same layout as drawRetryButtons but with labels from rows 21 and 66, 75x22, highlighted from
     * the column at x 75.
     */
    public void drawConfirmButtons(int origX, int origY, int selIndex, int drawOrder) {

        Renderer.drawSprite(67, origX + 40, origY + 190, 20, (byte) 0, drawOrder);
        Renderer.drawSprite(67, origX + 190, origY + 190, 20, (byte) 0, drawOrder);

        int[][] offsets = { { 100, 203 }, { 260, 203 } };

        Renderer.drawSprite(138, origX + offsets[0][0], origY + offsets[0][1], 0, 21, 75, 22, 3,
                (byte) 0, drawOrder);
        Renderer.drawSprite(138, origX + offsets[1][0], origY + offsets[1][1], 0, 66, 75, 22, 3,
                (byte) 0, drawOrder);

        switch (selIndex) {
        case 0:
            Renderer.drawSprite(138, origX + offsets[selIndex][0], origY + offsets[selIndex][1], 75, 20, 75,
                    22, 3, (byte) 0, drawOrder + 1);
            break;
        case 1:
            Renderer.drawSprite(138, origX + offsets[selIndex][0], origY + offsets[selIndex][1], 75, 66, 75,
                    22, 3, (byte) 0, drawOrder + 1);
            break;
        }
    }

    public void drawWaitScreen(Graphics g) {
        if (menuIndex != 0) {
            return;
        }
    }

    public void drawNoop(Graphics g) {
    }

    /**
     * While the player's state is 21 or 9 it forces action 21 facing unflipped; on the 20th call
     * it moves to STATE_SAVE.
     */
    public void updateTutorial() {
        if (game.player.state == 21 || game.player.state == 9) {
            game.player.flipped = false;
            game.player.setAction((short) 21);
        }
        menuIndex++;

        if (menuIndex == 20) {
            System.out.println("pass");
            setState(STATE_SAVE);
        }
    }

    /**
     * Leaves at once for gameplay.
     */
    private void drawLoading(Graphics g) {
        setState(STATE_SETTINGS);
    }

    /**
     * 故事介绍界面
     */
    public void drawStory(Graphics g) {
        // Intro text broken every 9 characters, rising 4 px per frame from y 230; after 100 frames
        // it moves on to STATE_DIALOG.
        fillScreen(g, 0);
        g.setColor(0xFFEA5F);
        String heading = null;

        if (dialogEnded) {
            heading = "";
        } else {
            heading = "邪恶的巫婆控制了整个魔法地域，想借此研究更邪恶的魔法统治这个世界。原本善良的蛋糕老人也被她施了魔法，替她掌管着魔法小径的入口。爷爷的生日就要来临，可是巫婆的控制还没有摆脱，玛丽踏上了征途……";
        }
        Vector wrappedLines = wrapText(heading, 9);

        // Frame 0 puts the first line at 230 and frame 25 at 130.
        int startY = 230 - menuIndex * 4;
        int line = 0;
        while (line < wrappedLines.size()) {
            g.drawString((String) wrappedLines.elementAt(line), (SCREEN_WIDTH / 2), startY + line * 20,
                    Graphics.TOP | Graphics.HCENTER);
            line++;
        }

        menuIndex++;
        if (menuIndex > 100) {
            setState(STATE_DIALOG);
        }
        // Drawn after the text, so lines rising from the bottom edge stay hidden under a 30 px
        // black band.
        g.setColor(0);
        g.fillRect(0, SCREEN_HEIGHT - 30, SCREEN_WIDTH, 30);
    }

    /**
     * Same sprite choice by menuCursor as drawSoundOptions, drawn 40 px right of the origin.
     */
    public void drawBubble(int origX, int origY) {
        Renderer.drawSprite(soundMenuKeys[menuCursor], origX + 40, origY, 20, (byte) 0, 10);
    }

    /**
     * 软键文字：第一个在右下，第二个在左下，第三个在右上
     */
    public static void drawSoftKeys3(String rightLabel, String leftLabel, String topLabel) {
        // In the music prompt the logical width and height are swapped, so the top label lands 100
        // px down instead of 20, and the bottom labels at y 315 instead of 235; callers pass the
        // literal "" to leave a label out.
        int width = SCREEN_WIDTH;
        int height = SCREEN_HEIGHT;
        if (gameState == STATE_UNIT_MENU) {
            width = SCREEN_HEIGHT;
            height = SCREEN_WIDTH;
        }
        if (leftLabel != "") {
            Renderer.drawSprite((byte) 4, leftLabel, game.tileMap.viewX + 5, game.tileMap.viewY + height - 5,
                    Graphics.BOTTOM | Graphics.LEFT, 16777215, 50);
        }
        if (rightLabel != "") {
            Renderer.drawSprite((byte) 4, rightLabel, game.tileMap.viewX + width - 5,
                    game.tileMap.viewY + height - 5, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 50);
        }
        if (topLabel != "") {
            Renderer.drawSprite((byte) 4, topLabel, game.tileMap.viewX + width - 10,
                    game.tileMap.viewY + height - 220, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 50);
        }
    }

    /**
     * Yellow labels on the bottom edge (y 239), left and right aligned, 5 px in from each side.
     */
    public void drawSoftKeys2(String leftText, String rightText) {
        int y = SCREEN_HEIGHT - 1;
        if (leftText != "") {
            Renderer.drawSprite((byte) 4, leftText, game.tileMap.viewX + 5,
                    game.tileMap.viewY + y, Graphics.BOTTOM | Graphics.LEFT, 0xFFEA5F, 50);
        }
        if (rightText != "") {
            Renderer.drawSprite((byte) 4, rightText, game.tileMap.viewX + SCREEN_WIDTH - 5, game.tileMap.viewY + y,
                    Graphics.BOTTOM | Graphics.RIGHT, 0xFFEA5F, 50);
        }
    }

    ///// 关卡载入界面
    public void drawStageIntro(Graphics g) {
        // Called once per frame while menuIndex counts 0 to 10; each frame loads that step of the
        // stage and draws the story text and progress bar.
        fillScreen(g, 0);
        game.loadStage(menuIndex);

        Vector wrappedLines = wrapText(storyTexts[selectedStory], 10); // 换行

        int line = 0;
        while (line < wrappedLines.size()) {
            Renderer.drawSprite((byte) 4, (String) wrappedLines.elementAt(line), SCREEN_WIDTH / 2 + game.tileMap.viewX,
                    game.tileMap.viewY + line * 25 + 30, Graphics.TOP | Graphics.HCENTER, 12596935, 200);
            line++;
        }
        int offX = 50;

        Renderer.drawSprite(56, game.tileMap.viewX, game.tileMap.viewY, 20, (byte) 0, 1);

        // Marker x advances 18.2 px per step and the fill is 26.8 px per step: at step 5 the
        // marker is at +91 and the fill 134 px wide.
        int barX = game.tileMap.viewX + menuIndex * 182 / 10;
        Renderer.drawSprite(55, barX, SCREEN_HEIGHT / 2 + game.tileMap.viewY + 80, 33, (byte) 0, 20);
        Renderer.drawSprite(54, game.tileMap.viewX + 13 + 10, game.tileMap.viewY + 257 - 66, 0, 0,
                menuIndex * 268 / 10, 11, 20, (byte) 0, 20);
        Renderer.drawSprite(53, game.tileMap.viewX + 10 + 10, game.tileMap.viewY + 235 - 50, 0, 0, 280, 23, 20,
                (byte) 0, 19);

        // When the 11th step is reached the title banner is armed, gameplay starts and music plays
        // if sound is on.
        if (++menuIndex >= 11) {
            storyFlag = true;
            setState(STATE_SETTINGS);
            playMusic();
        }
    }

    public void drawOverlay(Graphics g, int x, int y) {

    }

    public void layoutStub(int layout, int font, int selection, int editable) {

    }

    ///// (加载对话)
    public void loadDialogs() {
        // Record layout: a short count of dialogs, then per dialog an unsigned byte of lines, then
        // per line a speaker byte, a short byte length and that many UTF-8 bytes.
        InputStream is = getClass().getResourceAsStream("/dat/dialog.dat");
        DataInputStream reader = new DataInputStream(is);

        // Cleared first, so a read that fails before the count leaves both arrays null; a later
        // failure leaves them partly filled.
        dialogSpeakers = null;
        dialogLines = null;

        try {
            int dialogIndex = 0;

            short dialogCount = reader.readShort(); // 读取对话数量
            dialogSpeakers = new byte[dialogCount][];
            dialogLines = new String[dialogCount][];

            dialogIndex = 0;
            while (dialogIndex < dialogCount) {
                // Read as unsigned so 128..255 lines do not turn negative.
                int lineCount = Renderer.toUnsigned(reader.readByte()); // 读取行数

                dialogSpeakers[dialogIndex] = new byte[lineCount];
                dialogLines[dialogIndex] = new String[lineCount];

                int j = 0;
                while (j < lineCount) {
                    dialogSpeakers[dialogIndex][j] = reader.readByte();
                    byte[] buffer = new byte[reader.readShort()]; // 创建缓冲区
                    reader.readFully(buffer);
                    dialogLines[dialogIndex][j] = new String(buffer, "UTF-8"); // 读取内容
                    j++;
                }
                dialogIndex++;
            }
            reader.close();
        } catch (Exception ex) {
            System.out.println("readDialog");
            ex.printStackTrace();
        }
    }

    ///// 文本换行(wrapText)
    public static Vector wrapText(String text, int maxLineLength) {
        Vector result = null;
        result = new Vector();
        String remaining = text;
        int lineCount = 0;

        // Breaks by character count, not pixel width, with no word boundaries: "abcdefghijk" at 10
        // gives "abcdefghij" and "k"; an empty string gives an empty Vector.
        while (!remaining.equals("")) {
            if (remaining.length() > maxLineLength) {
                result.addElement(remaining.substring(0, maxLineLength));
                remaining = remaining.substring(maxLineLength);
            } else {
                result.addElement(remaining);
                remaining = "";
            }
        }

        return result;
    }

    public void drawLoadScreen(Graphics g, int x, int y, int height) {

    }

    public void drawStub2(Graphics g, int x, int y, int height) {
    }

    public void drawStub3(Graphics g, int x, int y) {
    }

    public void showMessage(String msg) {
        setColoredText(msg);
    }

    public void drawColoredText(Graphics g) {
        int charWidth = smallFont.charWidth('字');
        int lineHeight = smallFont.getHeight() + 2;

        int i = 0;
        while (i < colorTexts.length) {
            g.setColor(colorOf(colorCodes[i]));
            // One character per cell, 8 cells per row, each cell as wide as a CJK glyph and rows
            // one font height plus 2 apart: entry 9 goes to column 1 of row 1; setColoredText must
            // have run first.
            g.drawString(colorTexts[i], 10 + i % 8 * charWidth, 20 + i / 8 * lineHeight, 20);
            i++;
        }
    }

    /**
     * 'A' and any unknown code give the same yellow as the soft-key labels; 'R', 'G' and 'B' give
     * pure red, green and blue.
     */
    public static int colorOf(char c) {
        switch (c) {
        case 'A':
        default:
            return 16771679;
        case 'R':
            return 16711680;
        case 'G':
            return 65280;
        case 'B':
            return 255;
        }
    }

    /**
     * 解析带颜色标记的文本，"#"后一个字符为颜色代码
     */
    public static void setColoredText(String text) {
        // First pass counts the output size, two less per '#': "#Rab#Gc" has length 7 and gives 3
        // entries, 'a' and 'b' red and 'c' green; each '#' needs a code character after it.
        int len = text.length();
        int colorCount = len;
        int i = 0;

        while (i < len) {
            if (text.charAt(i) == '#') {
                colorCount -= 2;
            }
            i++;
        }

        colorTexts = new String[colorCount];
        colorCodes = new char[colorCount];

        int j = 0;
        char curColor = 'A';

        i = 0;
        while (i < len) {
            char c = text.charAt(i);

            // The code character is consumed with the '#', so neither goes into the output.
            if (c == '#') {
                curColor = text.charAt(++i);
            } else {
                colorTexts[j] = c + "";
                colorCodes[j] = curColor;
                j++;
            }
            i++;
        }
    }

    /**
     * 对话结束处理
     */
    public void onDialogDone() {
        // Every branch ends in gameplay; stage 4 also re-enables the player and stage 8 also
        // unlocks the tile map.
        switch (dialogStage) {
        case 4:
            game.player.disabled = false;
            setState(STATE_SETTINGS);
            break;
        case 8:
            setState(STATE_SETTINGS);
            game.tileMap.locked = false;
            break;
        case 11:
            setState(STATE_SETTINGS);
            break;
        case 13:
            setState(STATE_SETTINGS);
            break;
        case 17:
            setState(STATE_SETTINGS);
            break;
        default:
            setState(STATE_SETTINGS);
            break;
        }
        skipDialog = false;
    }

    private void drawIntroAnim(Graphics g) {
        // Sets a frame delay of 80 for this transition.
        GameMIDlet.frameDelay = 80;
        int max = 10;
        // Frames 0..10 draw the arc with sweep menuIndex * 36 degrees, so 180 at frame 5; frame 11
        // picks the next screen.
        if (menuIndex <= max) {
            drawProgressArc(menuIndex, max, game.tileMap.viewX - 200 + 160,
                    game.tileMap.viewY - 200 + 120, false);
        } else {
            game.tileMap.setView(0, 0);
            game.player.flipped = false;

            // A dead player goes to the continue screen.
            if (game.player.hp <= 0) {
                Collision.boxesOverlap();
                System.out.println("in");

                setState(STATE_WAIT_SCREEN);
                return;
            }

            // nextStage 99 or -1 ends the game on the scrolling ending; any other value starts
            // that stage, and setState runs before gameMode is set.
            if (game.nextStage == 99) {
                setState(STATE_SHOP);
            } else if (game.nextStage == -1) {
                Collision.boxesOverlap();
                setState(STATE_SHOP);
            } else {
                if (game.gameMode == 21) {
                    game.resetStage(true);
                }
                setState(STATE_START);
                game.gameMode = game.nextStage;
            }
        }
        // Row 0 advances every frame, and each later row starts advancing once the row above
        // exceeds animStep, so with animStep 1 each row starts one frame after the row above.
        menuIndex++;
        rowOffsets[0]++;

        int t = 0;
        while (t < rowOffsets.length - 1) {
            if (rowOffsets[t] > animStep) {
                rowOffsets[t + 1]++;
            }
            t++;
        }
    }

    private void drawFadeIn(Graphics g) {
        int max = 10;
        if (menuIndex <= max) {
            drawProgressArc(menuIndex, max, game.tileMap.viewX - 200 + 160, game.tileMap.viewY
                    - 200 + 120, true);
        } else {
            // After the 10 steps it returns to gameplay and clears musicOn.
            setState(STATE_SETTINGS);
            musicOn = false;
        }
        menuIndex++;
    }

    ///// 进度弧绘制(drawProgressArc)
    public void drawProgressArc(int progress, int maxProgress, int x, int y, boolean fade) {
        // With fade false the count is flipped, so the sweep grows with the step instead of
        // shrinking; the arc is 400x400, centred on the screen centre, and the x/y arguments are
        // not read.
        if (!fade) {
            progress = maxProgress - progress;
        }
        // 360 / maxProgress is integer division, so maxProgress 10 gives 36-degree steps.
        Renderer.drawSprite((byte) 2, game.tileMap.viewX - 200 + 160, game.tileMap.viewY - 200 + 120, 400, 400, 90,
                (maxProgress - progress) * (360 / maxProgress), true, 20, 0, 3000);
    }

    public void drawSpinner(Graphics g) {
        if (menuIndex < 11) {
            int i = 0;
            // Four arcs starting at 0, 90, 180 and 270 degrees each grow 9 degrees a frame,
            // closing the full circle at frame 10; frame 11 returns to gameplay.
            while (i < 4) {
                Renderer.drawSprite((byte) 2, game.tileMap.viewX - 200 + 160, game.tileMap.viewY - 200 + 120,
                        400, 400, 90 * i, menuIndex * 9, true, 20, 0, 3000);
                i++;
            }
        } else {
            setState(STATE_SETTINGS);
        }
        menuIndex++;
    }

    /**
     * About page: one line per aboutLines entry, 20 px apart and centred at origin x + 168, with
     * the back label at the top right.
     */
    private void drawHelpScreen(Graphics g, int origX, int origY) {
        fillScreen(g, 0); // 填充屏幕
        drawHud();
        drawDot(origX + 40, origY + 10);

        g.setFont(smallFont);
        int i = 0;
        while (i < aboutLines.length) {
            Renderer.drawSprite((byte) 4, aboutLines[i], origX + 88 + 80,
                    origY + 10 + 30 + i * 20, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);
            i++;
        }
        drawSoftKeys3("", "", "返回");
    }

    ///// 从文件读取文本(readTextFile)
    static String readTextFile(String filename) {
        // Reads the whole resource in 2 KB chunks and decodes it as UTF-8; returns "" when the
        // resource is missing or an error happens before decoding.
        String content = "";

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        byte[] buffer = new byte[2048];
        InputStream inputStream = null;

        try {
            // The leading slash makes the path absolute, so the class used to resolve it does not
            // matter.
            inputStream = "".getClass().getResourceAsStream(
                            "/dat/" + filename);
            if (inputStream != null) {
                int len;
                while ((len = inputStream.read(buffer)) > 0) {
                    dataStream.write(buffer, 0, len);
                }
                inputStream.close();
                byte[] contentBytes = byteStream.toByteArray(); // 字节数组
                content = new String(contentBytes, "UTF-8"); // UTF-8
                // These debug prints throw on text shorter than 4 characters; the catch still
                // returns the text, since it was decoded first.
                System.out.println("strReturn:" + content + "  " + content.length());
                System.out.println("bbb:" + content.substring(0, 1));
                System.out.println("bbb:" + content.substring(1, 2));
                System.out.println("bbb:" + content.substring(1, 4));
            } else {
                System.out.println("null");
            }
            dataStream.close(); // 关闭数据流
            byteStream.close(); // 关闭流
        } catch (Exception e) {
            System.out.println("txt load error:" + filename);
            e.printStackTrace();
            try {
                inputStream.close();
            } catch (Exception e2) {
            }
        }
        return content;
    }

    ///// 分割行(splitLines)
    public static String[] splitLines(String text, String delimiter) {
        // Splits on the delimiter, drops a \r just before it, trims and skips empty lines:
        // "a\r\n\nb" split on "\n" gives {"a", "b"}.
        Vector result = new Vector();
        int start = 0, index;
        boolean lastLine = false;
        while (!lastLine) {
            index = text.indexOf(delimiter, start);
            if (index == -1) {
                index = text.length();
                lastLine = true;
            }

            int end = index;
            // The index > 0 check keeps a delimiter at position 0 from reading before the string.
            if (index > 0 && text.charAt(index - 1) == '\r') {
                end = index - 1;
            }
            String line = text.substring(start, end).trim(); // 提取子串并去除两侧空格

            if (!line.equals("")) {
                result.addElement(line);
            }
            // Steps one character past the match, so only single-character delimiters split
            // cleanly.
            start = index + 1;
        }
        String[] lines = new String[result.size()];
        result.copyInto(lines);
        return lines;
    }

    /**
     * Sound option page: the sprite chosen by menuCursor at the top and sprites 0 and 1 at x+40
     * and x+270.
     */
    private void drawSoundOptions(Graphics g, int origX, int origY) {
        drawHud();
        fillScreen(g, 0);

        Renderer.drawSprite(soundMenuKeys[menuCursor], origX + 40, origY, 20, (byte) 0, 10);

        Renderer.drawSprite(0, origX + 40, origY + 100, 20, (byte) 0, 111);
        Renderer.drawSprite(1, origX + 270, origY + 100, 20, (byte) 0, 111);

        drawSoftKeys3("", "", "返回");
    }

    /**
     * Shows the closing line, then exits the app after 31 frames.
     */
    private void drawThanks(Graphics g) {
        game.tileMap.setView(0, 0);

        String[] lines = { "感谢使用" };
        g.setFont(smallFont);
        int i = 0;
        while (i < lines.length) {
            Renderer.drawSprite((byte) 4, lines[i], SCREEN_WIDTH / 2, // 居中显示
                    40 + i * 20, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);
            i++;
        }

        if (++menuIndex > 30) {
            GameMIDlet.exit();
        }
    }

    /**
     * 设置界面
     */
    private void drawSettings(Graphics g, int origX, int origY) {
        // Sound on/off page; a select key on it toggles soundOn in keyPressed, and this page shows
        // the new value on the next frame.
        drawHud();
        drawDot(origX + 40, origY + 10);
        fillScreen(g, 0);

        Renderer.drawSprite((byte) 4, "游戏设置", 89 + origX + 80, 80 + origY, 17,
                0xFFFFFF, 1);

        Renderer.drawSprite((byte) 4, "声音  " + (soundOn ? "开" : "关"), 168 + origX,
                140 + origY, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);

        drawSoftKeys3("设置", "", "返回");
    }

    public int wrapIndex(int index, int max) {
        // In-range values go through a byte cast, so they come back unchanged only up to 127;
        // wrapIndex(-1, 4) gives 3 and wrapIndex(4, 4) gives 0.
        int returnVal = (byte) index;
        if (index < 0) {
            returnVal = max - 1;
        }
        if (index > max - 1) {
            returnVal = 0;
        }
        return returnVal;
    }

    public static void playMusic() {
        if (!soundOn) {
            return;
        }
        // Picks one of four tracks at random.
        soundManager.play(game.random(4));
    }

    public void stopMusic() {
        // Stops only once soundOn is already false, as after the toggle in STATE_BUILD.
        if (soundOn) {
            return;
        }
        soundManager.stop();
    }

    /**
     * 游戏按键事件
     */
    public void keyPressed(int keyCode) {
        // Hands the raw key to the engine first, then turns directions a quarter turn to match the
        // 90-degree display and acts on the turned key for the current state.
        int key = keyCode;
        game.onKeyPressed(key);

        // 画面旋转90度，方向键相应重映射
        switch (keyCode) {
        case KEY_DOWN:
            key = KEY_SOFT_LEFT;
            break;
        case KEY_UP:
            key = KEY_SOFT_RIGHT;
            break;
        case KEY_SOFT_RIGHT:
            key = KEY_DOWN;
            break;
        case KEY_SOFT_LEFT:
            key = KEY_UP;
            break;
        case KEY_2:
            key = KEY_4;
            break;
        case KEY_4:
            key = KEY_8;
            break;
        case KEY_6:
            key = KEY_2;
            break;
        case KEY_8:
            key = KEY_6;
            break;
        }
        // With remapping off every branch below sees the raw key.
        if (!useKeyRemap) {
            key = keyCode;
        }

        switch (gameState) {
        // State value -4 shares the three-way cursor with STATE_CHARACTER.
        case -4:
        case STATE_CHARACTER: {
            switch (key) {
            case KEY_UP:
            case KEY_4:
                if (menuCursor > 0) {
                    menuCursor--;
                } else {
                    menuCursor = soundMenuKeys.length - 1;
                }
                break;
            case KEY_6:
                if (menuCursor < soundMenuKeys.length - 1) {
                    menuCursor++;
                } else {
                    menuCursor = 0;
                }
                break;
            }
            break;
        }
        case STATE_EXIT:
            InfoScreen.handleKey(key);
            break;
        case STATE_LOAD:
            setState(STATE_BACK);
            break;
        case STATE_BACK:
            setState(STATE_TROOP);
            break;
        case STATE_MENU:
            setState(STATE_CHAR_SELECT);
            break;
        // Directions move menuCursor around six items with wrap; select only latches, and
        // drawCharSelect acts on it in the next paint.
        case STATE_CHAR_SELECT: {
            switch (key) {
            case KEY_OTHER:
            case KEY_SELECT:
            case KEY_5:
                if (!actionPressed) {
                    actionPressed = true;
                }
                break;
            case KEY_DOWN:
            case KEY_8:
            case KEY_SOFT_RIGHT:
            case KEY_6:
                menuMoveUp = true;
                if (menuCursor < mainMenuItems.length - 1) {
                    menuCursor++;
                } else {
                    menuCursor = 0;
                }
                break;
            case KEY_UP:
            case KEY_2:
            case KEY_SOFT_LEFT:
            case KEY_4:
                menuMoveDown = true;
                if (menuCursor > 0) {
                    menuCursor--;
                } else {
                    menuCursor = mainMenuItems.length - 1;
                }
                break;
            }
            break;
        }
        // Back goes to gameplay; select acts on menuIndex 0..3 only while the latch is set, which
        // paint does every frame in this state.
        case STATE_FACTION: {
            switch (key) {
            case KEY_FIRE: {
                setState(STATE_SETTINGS);
                break;
            }
            case KEY_OTHER:
            case KEY_SELECT:
            case KEY_5: {
                if (actionPressed) {
                    switch (menuIndex) {
                    case 0:
                        setState(STATE_SETTINGS);
                        break;
                    case 1:
                        setState(STATE_BUILD);
                        break;
                    case 2:
                        setState(STATE_BATTLE);
                        break;
                    case 3:
                        Collision.boxesOverlap();
                        setState(STATE_CHAR_SELECT);
                        break;
                    }
                    actionPressed = false;
                    menuIndex = 0;
                }
                break;
            }
            case KEY_DOWN:
            case KEY_8:
            case KEY_SOFT_RIGHT:
            case KEY_6:
                if (menuIndex < helpItems.length - 1) {
                    menuIndex++;
                } else {
                    menuIndex = 0;
                }
                break;
            case KEY_UP:
            case KEY_2:
            case KEY_SOFT_LEFT:
            case KEY_4:
                if (menuIndex > 0) {
                    menuIndex--;
                } else {
                    menuIndex = helpItems.length - 1;
                }
                break;
            }
            break;
        }
        // Settings page: back returns to lastState, select toggles sound and starts or stops
        // music.
        case STATE_BUILD: {
            switch (key) {
            case KEY_FIRE:
                setState(lastState);
                break;
            case KEY_OTHER:
            case KEY_SELECT:
            case KEY_5:
                soundOn = !soundOn;
                if (soundOn) {
                    playMusic();
                } else {
                    stopMusic();
                }
                break;
            }
            break;
        }
        // Sound options: up/down cycle menuCursor over 0..2 and either fire or select returns.
        case STATE_BATTLE: {
            switch (key) {
            case KEY_FIRE:
            case KEY_SELECT: {
                menuIndex = 0;
                setState(lastState);
                break;
            }
            case KEY_DOWN:
            case KEY_6: {
                if (menuCursor < soundMenuKeys.length - 1) {
                    menuCursor++;
                } else {
                    menuCursor = 0;
                }
                break;
            }
            case KEY_UP:
            case KEY_4: {
                if (menuCursor > 0) {
                    menuCursor--;
                } else {
                    menuCursor = soundMenuKeys.length - 1;
                }
                break;
            }
            }
            break;
        }
        case STATE_PAUSE: {
            switch (key) {
            case KEY_FIRE:
            case KEY_SELECT:
                setState(lastState);
                break;
            }
            break;
        }
        // Gameplay states pass keys straight to the player.
        case STATE_SETTINGS:
        case STATE_EVENT_WAIT: {
            game.player.onKey(key);
            break;
        }
        // Retry: cursor 0 restarts the stage with fresh health, experience and level, cursor 1
        // goes to character select.
        case STATE_HELP: {
            switch (key) {
            case KEY_OTHER:
            case KEY_SELECT:
            case KEY_5: {
                if (!actionPressed) {
                    actionPressed = true;
                }
                switch (menuCursor) {
                case 0:
                    game.player.hp = 20; // 玩家生命值
                    game.exp = 200;
                    game.level = 0;
                    setState(STATE_START);
                    break;
                case 1:
                    setState(STATE_CHAR_SELECT);
                    break;
                }
                actionPressed = false;
                break;
            }
            case KEY_DOWN:
            case KEY_8:
            case KEY_SOFT_RIGHT:
            case KEY_6: {
                menuMoveUp = true;
                if (menuCursor < retryItems.length - 1) {
                    menuCursor++;
                } else {
                    menuCursor = 0;
                }
                break;
            }
            case KEY_UP:
            case KEY_2:
            case KEY_SOFT_LEFT:
            case KEY_4: {
                menuMoveDown = true;
                if (menuCursor > 0) {
                    menuCursor--;
                } else {
                    menuCursor = retryItems.length - 1;
                }
                break;
            }
            }
            break;
        }
        case STATE_SOUND:
            switch (key) {
            case KEY_SELECT:
                setState(STATE_SETTINGS);
                break;
            }
            break;
        case STATE_CREDITS: {
            switch (key) {
            case KEY_OTHER:
            case KEY_SOFT_RIGHT:
            case KEY_5:
            case KEY_8: {
                // The first press sets shopMode and restarts menuIndex; later presses change
                // nothing until '0' ends the dialog and clears it.
                if (!shopMode) {
                    shopMode = true;
                    menuIndex = 0;
                }
                break;
            }
            case KEY_0: {
                onDialogDone();
                shopMode = false;
                menuIndex = 0;
                break;
            }
            }
            break;
        }
        // Stage map: menuIndex is the stage, which moves down only onto unlocked stages and never
        // below 0.
        case STATE_STORY: {
            switch (key) {
            case KEY_FIRE:
                setState(STATE_CHAR_SELECT);
                break;
            case KEY_OTHER:
            case KEY_SELECT:
            case KEY_5: {
                if (!actionPressed) {
                    actionPressed = true;
                }
                // The stage is read from menuIndex before setState clears it.
                game.gameMode = (byte) menuIndex;
                resetData();
                setState(STATE_START);
                break;
            }
            case KEY_DOWN:
            case KEY_8:
            case KEY_SOFT_RIGHT:
            case KEY_6:
                menuIndex++;
                // 18 is the last of the 19 markers; if the next stage is locked the index steps
                // back, so with stage 4 locked it stays at 3.
                if (menuIndex > 18) {
                    menuIndex = 18;
                }
                if (!unlocked[menuIndex]) {
                    menuIndex--;
                }
                break;
            case KEY_UP:
            case KEY_2:
            case KEY_SOFT_LEFT:
            case KEY_4:
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 0;
                }
                break;
            }
            break;
        }
        // Keys are ignored until the timer in menuIndex reaches 84.
        case STATE_DIALOG: {
            if (menuIndex >= 84) {
                Collision.boxesOverlap();
                loadDialogs();
                setState(STATE_CHAR_SELECT);
            }
            break;
        }
        // Stage clear: cursor 0 opens, saves and starts the next stage, or goes to character
        // select after the last one; cursor 1 goes to character select.
        case STATE_ITEM: {
            switch (key) {
            case KEY_OTHER:
            case KEY_SELECT:
            case KEY_5: {
                if (!actionPressed) {
                    actionPressed = true;
                }
                switch (menuCursor) {
                case 0:
                    // Below 18 keeps unlocked[gameMode] inside the 19 stages after the increment.
                    if (game.gameMode < 18) {
                        game.gameMode++;
                        unlocked[game.gameMode] = true;
                        saveGame();
                        game.level = 0;
                        setState(STATE_START);
                        break;
                    }
                    setState(STATE_CHAR_SELECT);
                    break;
                case 1:
                    setState(STATE_CHAR_SELECT);
                    break;
                }
                actionPressed = false;
                break;
            }
            case KEY_DOWN:
            case KEY_8:
            case KEY_SOFT_RIGHT:
            case KEY_6: {
                menuMoveUp = true;
                if (menuCursor < retryItems.length - 1) {
                    menuCursor++;
                } else {
                    menuCursor = 0;
                }
                break;
            }
            case KEY_UP:
            case KEY_2:
            case KEY_SOFT_LEFT:
            case KEY_4: {
                menuMoveDown = true;
                if (menuCursor > 0) {
                    menuCursor--;
                } else {
                    menuCursor = retryItems.length - 1;
                }
                break;
            }
            }
            break;
        }
        case STATE_WAIT_SCREEN: {
            switch (key) {
            case KEY_FIRE: {
                setState(STATE_CHAR_SELECT);
                break;
            }
            case KEY_OTHER:
            case KEY_SELECT:
            case KEY_5: {
                Collision.boxesOverlap();
                switch (menuIndex) {
                case 0: // 继续
                    setState(STATE_START);
                    // setState only resets menu counters, so health and energy can be restored
                    // after it.
                    game.player.hp = game.player.savedHp;
                    game.player.energy = game.player.savedEnergy;
                    break;
                case 1: // 返回主菜单
                    setState(STATE_CHAR_SELECT);
                    break;
                }
                menuIndex = 0;
                break;
            }
            case KEY_DOWN:
            case KEY_8:
            case KEY_SOFT_RIGHT:
            case KEY_6: {
                if (menuIndex < 1) {
                    menuIndex++;
                } else {
                    menuIndex = 0;
                }
                break;
            }
            case KEY_UP:
            case KEY_2:
            case KEY_SOFT_LEFT:
            case KEY_4: {
                if (menuIndex > 0) {
                    menuIndex--;
                } else {
                    menuIndex = 1;
                }
                break;
            }
            default: {
                break;
            }
            }
            break;
        }
        case STATE_CONFIRM: {
            switch (key) {
            case KEY_OTHER:
            case KEY_SELECT:
            case KEY_5: {
                // Select is ignored until the intro text has scrolled for more than 30 frames.
                if (menuIndex > 30) {
                    if (dialogEnded) {
                        setState(STATE_SHOP);
                        dialogText = null;
                    } else {
                        dialogText = null;
                        setState(STATE_DIALOG);
                    }
                }
                break;
            }
            }
            break;
        }
        case STATE_FARM: {
            uiMenu.handleKey(key);
            break;
        }
        case STATE_RANK: {
            handleSelectKey(key);
            break;
        }
        case STATE_MAP:
        case STATE_MAP_SELECT: {
            uiMenu.handleSaveKey(key);
            break;
        }
        case STATE_UNIT_MENU: { // 声音设置界面
            switch (key) {
            case KEY_FIRE: {
                soundOn = false;
                setState(STATE_TROOP);
                break;
            }
            case KEY_OTHER:
            case KEY_SELECT:
            case KEY_5: {
                soundOn = true;
                setState(STATE_TROOP);
                break;
            }
            }
            break;
        }
        // Back returns to the farm screen and select moves to the target screen.
        case STATE_TROOP_SELECT: {
            switch (key) {
            case KEY_FIRE:
                setState(STATE_FARM);
                break;
            case KEY_OTHER:
            case KEY_SELECT:
            case KEY_5:
                setState(STATE_TARGET);
                break;
            }
            break;
        }
        case STATE_TARGET: {
            switch (key) {
            case KEY_FIRE: {
                setState(lastState);
                break;
            }
            case KEY_DOWN:
            case KEY_UP:
            case KEY_4:
            case KEY_6: {
                // XOR with 1 toggles menuIndex between 0 and 1 for all four directions.
                menuIndex ^= 1;
                break;
            }
            }
            break;
        }
        case STATE_WIN: {
            // This state passes the key to the engine a second time, then records a direction code
            // 0..3 in lastKey.
            game.onKeyPressed(key);
            switch (key) {
            case KEY_DOWN:
            case KEY_6:
                lastKey = 1;
                break;
            case KEY_UP:
            case KEY_4:
                lastKey = 0;
                break;
            case KEY_SOFT_RIGHT:
            case KEY_8:
                lastKey = 3;
                break;
            case KEY_SOFT_LEFT:
            case KEY_2:
                lastKey = 2;
                break;
            }
            break;
        }
        case STATE_LOSE: {
            setState(STATE_SETTINGS);
            break;
        }
        case STATE_MAX: {
            playMusic();
            // Restores the state directly, not through setState, so menuIndex and menuCursor keep
            // their values from before the pause.
            gameState = savedState;
            hidden = false;
            break;
        }
        // Two-item menu: item 0 to character select, item 1 back to the faction ring, and back
        // also to the faction ring.
        case STATE_DRAW_MENU: {
            switch (key) {
            case KEY_FIRE: {
                setState(STATE_FACTION);
                break;
            }
            case KEY_OTHER:
            case KEY_SELECT:
            case KEY_5: {
                switch (menuIndex) {
                case 0:
                    setState(STATE_CHAR_SELECT);
                    Collision.boxesOverlap();
                    break;
                case 1:
                    setState(STATE_FACTION);
                    break;
                }
                menuIndex = 0;
                break;
            }
            case KEY_DOWN:
            case KEY_8:
            case KEY_SOFT_RIGHT:
            case KEY_6: {
                if (menuIndex < 1) {
                    menuIndex++;
                } else {
                    menuIndex = 0;
                }
                break;
            }
            case KEY_UP:
            case KEY_2:
            case KEY_SOFT_LEFT:
            case KEY_4: {
                if (menuIndex > 0) {
                    menuIndex--;
                } else {
                    menuIndex = 1;
                }
                break;
            }
            }
            break;
        }
        // Fire goes on to the follow-up page; select returns to the last recorded state.
        case STATE_EFFECT: {
            switch (key) {
            case KEY_FIRE:
                setState(STATE_NEW_GAME);
                break;
            case KEY_OTHER:
            case KEY_SELECT:
            case KEY_5:
                setState(lastState);
                break;
            }
            break;
        }
        case STATE_NEW_GAME: {
            switch (key) {
            case KEY_FIRE:
                GameMIDlet.exit();
                break;
            case KEY_OTHER:
            case KEY_SELECT:
            case KEY_5:
                // Select sets exit mode 1 before leaving; fire exits without setting a mode.
                GameMIDlet.setExitMode(1);
                GameMIDlet.exit();
                break;
            }
            break;
        }
        // Fire returns to character select; only KEY_SELECT (not 5 or KEY_OTHER) exits with mode
        // 0.
        case STATE_BOSS: {
            switch (key) {
            case KEY_FIRE: {
                setState(STATE_CHAR_SELECT);
                break;
            }
            case KEY_SELECT: {
                GameMIDlet.setExitMode(0);
                GameMIDlet.exit();
                break;
            }
            }
            break;
        }
        default:
            break;
        }
    }

    public void keyReleased(int keyCode) {
        // In the gameplay and hint states the release also goes to the player; the key bit is
        // cleared in every state, and clearing it twice changes nothing.
        lastKey = -1;
        if (gameState == STATE_SETTINGS || gameState == STATE_EVENT_WAIT || gameState == STATE_RANK) {
            game.player.onKeyReleased(keyCode); // 放开玩家按键
            clearKeyBit(keyCode);
            dragOffset = 0;
        }

        clearKeyBit(keyCode);
    }

    public void drawFrame(Graphics g, int x, int y, int width, int height) {

    }

    private void drawEffects(Graphics g) {
        // Sorting first makes lower depths draw earlier, so higher depths cover them.
        sortDrawQueue();
        int i = 0;
        while (i < Collision.queueSize) {
            Collision.drawEntry(g, Collision.queue[i]);
            i++;
        }
        // Emptying the queue keeps this frame's sprites from being drawn again next frame.
        Collision.queueSize = 0;
    }

    /**
     * 按深度对绘制队列做插入排序
     */
    private void sortDrawQueue() {
        // Insertion sort of queue entries by their depth: depths [5, 3, 7] become [3, 5, 7]; the
        // strict < keeps entries of equal depth in queue order.
        int i = 0;
        for (i = 1; i < Collision.queueSize; i++)
            if (Collision.depth[Collision.queue[i]] < Collision.depth[Collision.queue[i - 1]]) {
                // Only an entry smaller than its left neighbour is moved; the others are already
                // in place.
                int base = Collision.queue[i];
                int j = i - 1; // 内循环下标
                do {
                    Collision.queue[j + 1] = Collision.queue[j];
                    j--;
                } while ((j >= 0) && (Collision.depth[base] < Collision.depth[Collision.queue[j]]));
                Collision.queue[j + 1] = base;
            }
    }

    public void showNotify() {
    }

    public void hideNotify() {
        // Only the first hide records the state, so a second hide does not store the pause state
        // as the state to return to.
        if (!hidden) {
            savedState = gameState;
        }
        hidden = true;

        gameState = STATE_MAX;
        soundManager.stop();
        // Cleared so no key stays held while the app is hidden.
        keyBits = 0;
    }

    public void drawDot(int x, int y) {
        Renderer.drawSprite(66, x, y, 20, (byte) 0, 1);
    }

    public static void drawPanel(int x, int y, int width, int height, int status, boolean drawBorder) {
        // Optional outline 2 px outside the panel and cyan layer 1 px outside, then dark red,
        // yellow and orange layers each inset 1 px more; status is passed as the draw depth.
        if (drawBorder) {
            // 绘制边框
            Renderer.drawSprite((byte) 1, x - 2, y - 2, width + 4, height + 4, true, 20, 0, status);
            // 内框
            Renderer.drawSprite((byte) 0, x - 1, y - 1, width + 2, height + 2, 4, 4, true, 20, 0x57F9FF,
                    status);
        }

        // 绘制面板
        Renderer.drawSprite((byte) 0, x, y, width, height, 4, 4, true, 20, 0xA51A24, status);
        Renderer.drawSprite((byte) 0, x + 1, y + 1, width - 2, height - 2, 4, 4, true, 20, 0xFFEC5F,
                status);
        Renderer.drawSprite((byte) 1, x + 2, y + 2, width - 4, height - 4, true, 20, 0xFF8000, status);
    }

    public static void showMenu(String[] items, byte stateId) {
        // Records the items and the state to return to, then shows them in the timed list of
        // STATE_MAGIC.
        dialogSlot = stateId;
        dialogOptions = items;
        setState(STATE_MAGIC);
    }

    public void drawMenuList(int x, int y) {
        // Shows the list 72 px left of x for 11 frames, then goes to the state saved by showMenu.
        drawListBox(x - 72, y, 320, 25 * dialogOptions.length + 1, dialogOptions, 20);
        if (++menuIndex > 10) {
            setState(dialogSlot);
        }
    }

    /**
     * 绘制列表框
     * @param x 绘制X坐标(drawX)
     * @param y 绘制Y坐标(drawY)
     * @param itemWidth 绘制宽度(drawW)
     * @param itemHeight 绘制高度(drawH)
     * @param items 绘制内容(drawTexts)
     * @param drawOrder 绘制层次
     */
    public static void drawListBox(int x, int y, int itemWidth, int itemHeight, String[] items,
            int drawOrder) {
        // Skipped while any engine overlay is open; the height is worked out from the item count,
        // 25 px per item plus 1, so the height argument is not read.
        if (game.overlayCount > 0) {
            return;
        }

        // Three items give 76 px, with item text at y+3, y+28 and y+53.
        int h = 25 * items.length + 1;

        Renderer.drawSprite((byte) 1, x, y, itemWidth, h, true, 20, 0x613838, drawOrder);
        Renderer.drawSprite((byte) 1, x, y + 1, itemWidth, h - 2, true, 20, 0x613838, drawOrder);
        Renderer.drawSprite((byte) 1, x, y + 2, itemWidth, h - 4, true, 20, 0x57A2D7, drawOrder);

        for (int i = 0; i < items.length; i++) {
            // 绘制文字
            Renderer.drawSprite((byte) 4, items[i], x + itemWidth / 2 + 1, y + 3 + 25 * i + 1, 17,
                    0xB2B3AF, drawOrder);

            // The grey copy drawn 1 px right and down sits under this white text as a shadow.
            Renderer.drawSprite((byte) 4, items[i], x + itemWidth / 2, y + 3 + 25 * i, 17,
                    0xFFFFFF, drawOrder);
        }
    }

    public static final String intToString(int i) {
        // Boxes the int and returns its decimal text.
        return (new Integer(i)).toString();
    }

    /**
     * 标签画法
     * @parm zDepth(绘制Z坐标),shadow(绘制阴影),x(绘制X坐标),y(绘制Y坐标),text(绘制文字),color(绘制颜色)
     */
    public void drawLabel(int zDepth, boolean shadow, int x, int y, String text, int color) {
        // The shadow flag only moves the text 1 px down; it is drawn one depth above zDepth.
        Renderer.drawSprite((byte) 4, text, x, shadow ? (y + 1) : y, 20, color, zDepth + 1);
    }

    public void drawTextRoll(int x, int y, int stage) {
        // While the banner is armed, frames 4..24 draw it at size 0..20; frame 25 disarms it and
        // resets the counter.
        if (storyFlag) {
            if (menuIndex > 3) {
                drawBanner(x, y, menuIndex - 4, storyTitles[stage]);
            }
            menuIndex++;
            if (menuIndex == 25) {
                storyFlag = false;
                menuIndex = 0;
            }
        }
    }

    public void drawBanner(int x, int y, int size, String text) {
        int h = 30;
        int hw = 160;
        int hh = 120;
        // Sizes 0..4 draw a 1 px line growing from the centre: size 2 starts at x+80 and is 161 px
        // wide.
        if (size <= 4) {
            int leftX = x + hw - (SCREEN_WIDTH * size) / 8;
            int width = 1 + (SCREEN_WIDTH * size) / 4;
            Renderer.drawSprite((byte) 1, leftX, y + hh, width, 1, true, 20, 0x072D84, 100);
        } else if (size < 8) {
            // Sizes 5..7 grow the bar vertically around y+120: size 6 starts 7 px up and is 15 px
            // tall.
            Renderer.drawSprite((byte) 1, x, y + hh - (size - 4) * h / 8, SCREEN_WIDTH,
                    (size - 4) * h / 4, true, 20, 0x072D84, 100);
        } else {
            // From size 8 on the full 30 px bar shows with the title centred on it.
            Renderer.drawSprite((byte) 1, x, y + hh - h / 2, SCREEN_WIDTH, h, true, 20, 0x072D84,
                    100);
            Renderer.drawSprite((byte) 4, text, x + SCREEN_WIDTH / 2, y + hh - h / 2 + 3, 17, 0xEFEF80, 100);
        }
    }

    public void drawMusicPrompt(Graphics g) {
        fillScreen(g, 0);
        // Because gameState is the music prompt here, drawSoftKeys3 swaps width and height,
        // putting the yes label near (235, 315) and the no label near (230, 100) relative to the
        // view.
        int x = game.tileMap.viewX + 160 - 15;
        Renderer.drawSprite(78, x, SCREEN_HEIGHT / 2 + game.tileMap.viewY - 10, 36, (byte) 0, 20);

        Renderer.drawSprite((byte) 4, "是否开启音乐", (SCREEN_WIDTH / 2), (SCREEN_HEIGHT / 2), 17, 0xFFEA5F,
                50);
        drawSoftKeys3("是", "", "否");
    }

    ///// 载入进度条界面
    public void drawLoadingBar(Graphics g) {
        // Same bar as drawStageIntro, but the fill and frame are at fixed screen positions that
        // match it when the view is at 0,0.
        fillScreen(g, 0);
        int offX = 50;
        Renderer.drawSprite(56, game.tileMap.viewX, game.tileMap.viewY, 20, (byte) 0, 1);
        int barX = game.tileMap.viewX + menuIndex * 182 / 10;
        Renderer.drawSprite(55, barX, SCREEN_HEIGHT / 2 + game.tileMap.viewY + 80, 33, (byte) 0, 20);
        // Fill width 26.8 px per step: step 5 gives 134 px.
        Renderer.drawSprite(54, 23, 191, 0, 0, menuIndex * 268 / 10, 11, 20, (byte) 0, 20);
        Renderer.drawSprite(53, 20, 185, 0, 0, 280, 23, 20, (byte) 0, 19);
        menuIndex++;
        // 按进度分步加载资源
        switch (menuIndex) {
        // Resources load at steps 3, 4 and 6, so each load waits for a frame that shows the bar
        // first.
        case 3:
            uiMenu.loadData();
            break;
        case 4:
            loadDialogs();
            break;
        case 6:
            Assets.load();
            break;
        // Step 11 leaves for the dialog screen and starts music if sound is on.
        case 11:
            setState(STATE_DIALOG);
            if (soundOn) {
                playMusic();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 渐变RGB(Rgb)
     * @param (originX,originY) 绘制坐标
     * @param width 宽度
     * @param height 高度
     * @param alpha 渐变参数
     * @param maxAlpha 渐变阈值
     * @param color 颜色(Color)
     */
    public static void drawRgbFade(Graphics graphics, int originX, int originY, int width, int height, int alpha,
            int maxAlpha, int color) {
        // Fills the whole shared buffer with one colour whose alpha is alpha * 255 / maxAlpha (5
        // of 10 gives 127), then draws width x height of it; width * height must stay within
        // 320*240 and maxAlpha must not be 0.
        int i = 0;

        while (i < pixelBuffer.length) {
            pixelBuffer[i] = ((alpha * 255 / maxAlpha) << 24) | (color & 0xFFFFFF);
            i++;
        }

        // width is also the scan length, so rows are read back to back from the buffer.
        graphics.drawRGB(pixelBuffer, 0, width, originX, originY, width, height, true);
    }

    public static int[] toGrayscale(Image img) {
        // 创建RGB数组用于存储像素数据
        int[] pixels = new int[img.getWidth() * img.getHeight()];
        img.getRGB(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        // 遍历每个像素并转换为灰度（取绿色分量），白色除外
        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] & 0xFF0000) >> 16;
            int g = (pixels[i] & 0x00FF00) >> 8;
            int b = pixels[i] & 0x0000FF;
            // Each pixel not equal to 0xFFFFFF becomes its green value copied into red and blue,
            // fully opaque.
            if (pixels[i] != 0xFFFFFF) {
                pixels[i] = (g << 16) | (g << 8) | g | 0xFF000000;
            }
        }
        return pixels;
    }

    /**
     * Clears the score, gives the farm screen new empty inventory (40x30) and plots (5x30), sets
     * map 1, clears the enemies, then has the farm screen recompute plot bonuses.
     */
    public void resetData() {
        System.out.println("in");
        game.player.score = 0;
        for (int i = 0; i < uiMenu.inventory.length; i++) {
            uiMenu.inventory = new byte[40][30];
        }
        for (int i = 0; i < uiMenu.plots.length; i++) {
            uiMenu.plots = new byte[5][30];
        }
        game.player.mapIndex = 1; // 设置当前地图为1
        game.enemies = null;
        game.player.scrollPos = 0;
        uiMenu.applyPlotBonuses();
    }

    public void drawWaitFrames(Graphics g) {
        fillScreen(g, 0); // 清除屏幕
        byte[] imageNames = { 84, 84, 84, 84, 84, 84, 84, 84, 84, 84, 84, 84, 84, 84, 84, 84, 84, 84, 84, 84 };
        Renderer.drawSprite(84, game.tileMap.viewX, game.tileMap.viewY, 20, (byte) 0, 1);

        if (menuIndex > 40) {
        }
        // With 20 entries the screen ends when menuIndex reaches (20 - 1) * 2 = 38.
        if (++menuIndex >= (imageNames.length - 1) * 2) {
            setState(STATE_CHAR_SELECT);
        }
    }

    public static int keyMask(int keyCode) {
        switch (keyCode) {
        case KEY_SOFT_LEFT:
            return 1 << 0;
        case KEY_SOFT_RIGHT:
            return 1 << 1;
        case KEY_UP:
            return 1 << 2;
        case KEY_DOWN:
            return 1 << 3;
        case KEY_SELECT:
            return 1 << 4;
        case KEY_FIRE:
            return 1 << 5;
        case KEY_OTHER:
            return 1 << 6;
        case KEY_0:
            return 1 << 7;
        case KEY_1:
            return 1 << 8;
        case KEY_2:
            return 1 << 9;
        case KEY_3:
            return 1 << 10;
        case KEY_4:
            return 1 << 11;
        case KEY_5:
            return 1 << 12;
        case KEY_6:
            return 1 << 13;
        case KEY_7:
            return 1 << 14;
        case KEY_8:
            return 1 << 15;
        case KEY_9:
            return 1 << 16;
        }
        // Keys not listed give 0, so setKeyBit, clearKeyBit and isKeyPressed leave them out.
        return 0;
    }

    public static boolean isKeyPressed(int keyCode) {
        // True while the key's bit is set by setKeyBit and not yet cleared.
        return (keyBits & keyMask(keyCode)) != 0;
    }

    public static void setKeyBit(int keyCode) {
        keyBits |= keyMask(keyCode);
    }

    public static void clearKeyBit(int keyCode) {
        keyBits &= ~keyMask(keyCode);
    }

    public void drawStub(int gridCount, int optionCount, int optionType) {

    }

    /**
     * 教学关每帧检查，启动下一个未开始的任务
     */
    public void onTick() {
        // Runs the tutorial only during gameplay; each return to gameplay restarts menuIndex, so a
        // new task waits two frames.
        if (gameState != STATE_SETTINGS) {
            return;
        }
        menuIndex++;

        if (menuIndex < 2) {
            return;
        }

        // Starts the first task still at 0, going in order: with {2, 2, 0, 0} task 2 starts.
        for (int i = 0; i < taskDone.length; i++) {
            if (taskDone[i] == 2) {
                continue;
            }
            if (taskDone[i] == 0) {
                startTask(i);
                break;
            }
        }
    }

    ///// 任务提示
    public void drawCraftMenu(int x, int y) {
        int maxLen = 0;
        int px = cursorOffsets[0];
        int py = cursorOffsets[1];
        // Centre of the target tile: column 2 gives 2 * tileWidth + tileWidth / 2; the hint is
        // placed from this point, not from the x/y arguments.
        int cx = px * TileMap.tileWidth + TileMap.tileWidth / 2;
        int cy = py * TileMap.tileHeight + TileMap.tileHeight / 2;

        Vector vector = wrapText(taskTexts[taskIndex], 10); // 换行

        int line = 0;
        while (line < vector.size()) {
            String s = (String) vector.elementAt(line);
            if (s.length() > maxLen) {
                maxLen = s.length();
            }
            // The hint region for the current task is drawn once per wrapped line at the same
            // spot, at depth 0xC9 above the frame and arrow.
            Renderer.drawSprite(148, cx - 40 - 3, cy - 30 - 12, taskRects[taskIndex], 20, (byte) 0, 0xC9);
            line++;
        }
        menuIndex++;
        Renderer.drawSprite(52, cx - 40 - 13, cy - 30 - 22, 20, (byte) 0, 0xC8);
        Renderer.drawSprite(65, cx, cy + arrowOffset, 33, (byte) 0, 0xC8);
        arrowOffset++;
        if (arrowOffset > 2) {
            arrowOffset = 0;
        }
    }

    public void startTask(int taskIndex) {
        // Only a task not yet started is begun; it is marked active and the hint screen opens with
        // its counter at 0.
        if (taskDone[taskIndex] == 0) {
            this.taskIndex = taskIndex;
            setState(STATE_RANK);
            taskDone[taskIndex] = 1;
            menuIndex = 0;
        }
    }

    static boolean pointEquals(int x1, int y1, int x2, int y2) {
        return x1 == x2 && y1 == y2;
    }

    public void handleSelectKey(int keyCode) {
        game.player.addHitEffect(keyCode);
        // A task completes only while active, on select or KEY_OTHER, with the player on the
        // target tile; each completion returns to gameplay so onTick can start the next task.
        if (taskDone[0] == 1 && (keyCode == KEY_5 || keyCode == KEY_OTHER)) {
            int x = cursorOffsets[0];
            int y = cursorOffsets[1];
            if (pointEquals(x, y, game.player.posX, game.player.posY)) {
                taskDone[0] = 2;
                setState(STATE_SETTINGS);
            }
        }
        if (taskDone[1] == 1 && (keyCode == KEY_5 || keyCode == KEY_OTHER)) {
            int x = cursorOffsets[0];
            int y = cursorOffsets[1];
            if (pointEquals(x, y, game.player.posX, game.player.posY)) {
                taskDone[1] = 2;
                setState(STATE_SETTINGS);
                // Task 1 also locks the build panel and opens farm screen 0.
                buildPanelLocked = true;
                FarmScreen.setScreen(0);
            }
        }
        if (taskDone[2] == 1 && (keyCode == KEY_5 || keyCode == KEY_OTHER)) {
            int x = cursorOffsets[0];
            int y = cursorOffsets[1];
            if (pointEquals(x, y, game.player.posX, game.player.posY)) {
                taskDone[2] = 2;
                setState(STATE_SETTINGS);
                // Task 2 sets page 1, unlocks the build panel and opens farm screen 7.
                FarmScreen.page = 1;
                buildPanelLocked = false;
                FarmScreen.setScreen(7);
            }
        }
        if (taskDone[3] == 1 && (keyCode == KEY_5 || keyCode == KEY_OTHER)) {
            int x = cursorOffsets[0];
            int y = cursorOffsets[1];
            if (pointEquals(x, y, game.player.posX, game.player.posY)) {
                // Task 3 sets the engine's task lock, which saveGame then stores.
                game.taskLock = true;
                taskDone[3] = 2;
                setState(STATE_SETTINGS);
            }
        }
    }

    /**
     * Draws the text in yellow 1 px right and down, then in red on top at the same depth.
     */
    public void drawShadowText(String text, int x, int y, int a, int zOrder) {
        // 阴影
        Renderer.drawSprite((byte) 4, text, x + 1, y + 1, a, 0xEDFB07, zOrder);
        // 主文字
        Renderer.drawSprite((byte) 4, text, x, y, a, 0xF61C06, zOrder);
    }

    public void saveGame() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        try {
            // Record layout, which loadGame reads in the same order: mode byte, task-lock boolean,
            // then 19 unlocked flags, 21 bytes in all.
            dataStream.writeByte(game.gameMode);
            dataStream.writeBoolean(game.taskLock);
            for (int i = 0; i < unlocked.length; i++) {
                dataStream.writeBoolean(unlocked[i]);
            }
            System.out.println("存档=============" + game.gameMode);
            byte[] byteArray = byteStream.toByteArray();
            RecordStore recordStore = RecordStore.openRecordStore("tdsg", true);
            // The first save adds the record, the only one in the store; later saves overwrite
            // record 1.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(byteArray, 0, byteArray.length);
            } else {
                recordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            dataStream.close();
            recordStore.closeRecordStore();
            byteStream.close();
        } catch (Exception e) {
            // Any failure is printed and the save is skipped.
            e.printStackTrace();
        }
    }

    public boolean hasSave() {
        boolean result = true;
        RecordStore recordStore = null;
        try {
            // Opening without create throws when no store exists, leaving the reference null and
            // the result false.
            recordStore = RecordStore.openRecordStore("tdsg", false);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recordStore == null) {
            System.out.println("4982");
            result = false;
        }
        recordStore = null;
        return result;
    }

    public void loadGame() {
        System.out.println("1111111111111111111111111111111");
        int id = 1;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("tdsg", false);
            // Reads fields in the order saveGame writes them; a failure part way leaves the fields
            // read so far updated.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(recordStore.getRecord(id));
            DataInputStream dataStream = new DataInputStream(inputStream);
            game.gameMode = dataStream.readByte();
            game.taskLock = dataStream.readBoolean();
            for (int i = 0; i < unlocked.length; i++) {
                unlocked[i] = dataStream.readBoolean();
            }
            System.out.println("读档=============" + game.gameMode);
            System.out.println("读档11111111111111111" + unlocked[game.gameMode]);
            inputStream.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recordStore == null) {
            System.out.println("4982");
        }
        recordStore = null;
    }

}
