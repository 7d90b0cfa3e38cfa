/*
 * Runs the game's screens as one state machine on a MIDP Canvas: the static byte state picks both
 * what paint draws and how keyPressed reacts, and setScreen is the usual way to change it. Every
 * paint draws the current screen into the 320 x 240 offscreen buffer, flushes the layer-sorted
 * GameUtil sprite queue through drawSprites, then copies the buffer to the display with transform
 * 5 (Sprite.TRANS_ROT90), which is why keyPressed rotates direction keys first. Timed screens such
 * as fades, loading, transitions, story and popups count frames in pageIndex and call setScreen
 * themselves when done, while menus use pageIndex or optionIndex as the selection. Game,
 * CityScreen, TileMapView's camera and Painter carry the play itself; the class also loads text
 * and dialog resources, keeps held keys as a bitmask, walks a four-step tutorial and saves level
 * progress to the record store "gtdsg".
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

public final class GameScreen extends Canvas {
	public static byte musicVolume = 0;
	/**
	 * When false, keyPressed skips its direction rotation and every state handler gets the
	 * device's raw key code; keyReleased passes raw codes either way.
	 */
	boolean keyRemap = true;

	/**
	 * paint, drawFillScreen and the static buffer use the literals 320 and 240 rather than
	 * screenWidth and screenHeight, so a different size has to be changed at those places too.
	 */
	public static final int screenWidth = 320;

	public static final int screenHeight = 240;

	/**
	 * Font.getFont(0, 0, 8) asks for the system face, plain style and small size; its height also
	 * sets fontHeight and the row step in drawText.
	 */
	protected static final Font smallFont = Font.getFont(0, 0, 8);

	/**
	 * These names follow the device codes before rotation. keyPressed maps -4 to -1, -3 to -2, -2
	 * to -4 and -1 to -3, so a raw -4 is handled wherever a state lists -1.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	/**
	 * The device's key codes: fire -5, left soft key -6 and right soft key -7. keyPressed tests
	 * the same raw numbers directly.
	 */
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_FIRE = -5;

	/**
	 * Digit and symbol keys use their ASCII codes (48 to 57, 42, 35), the same values the MIDP
	 * Canvas reports for KEY_NUM0 to KEY_NUM9, KEY_STAR and KEY_POUND.
	 */
	public static final byte KEY_0 = 48;
	public static final byte KEY_1 = 49;
	public static final byte KEY_2 = 50;
	public static final byte KEY_3 = 51;
	public static final byte KEY_4 = 52;
	public static final byte KEY_5 = 53;
	public static final byte KEY_6 = 54;
	public static final byte KEY_7 = 55;
	public static final byte KEY_8 = 56;
	public static final byte KEY_9 = 57;
	public static final byte KEY_STAR = 42;
	public static final byte KEY_HASH = 35;

	/**
	 * -3 is the splash and -2 the fade.
	 */
	protected static final byte STATE_SPLASH = -3;
	protected static final byte STATE_FADE = -2;
	/**
	 * paint, keyPressed and the setScreen callers use the raw numbers rather than these constants,
	 * so a screen's meaning is found in the matching case labels; for example 7 updates and
	 * renders Game and sends keys to the player.
	 */
	protected static final byte STATE_NEG_ONE = -1;
	protected static final byte STATE_NONE = 0;
	protected static final byte STATE_ONE = 1;
	protected static final byte STATE_TWO = 2;
	protected static final byte STATE_THREE = 3;
	protected static final byte STATE_FOUR = 4;
	protected static final byte STATE_FIVE = 5;
	protected static final byte STATE_SIX = 6;
	protected static final byte STATE_SEVEN = 7;
	protected static final byte STATE_EIGHT = 8;
	protected static final byte STATE_NINE = 9;
	protected static final byte STATE_TEN = 10;
	protected static final byte STATE_ELEVEN = 11;
	protected static final byte STATE_TWELVE = 12;
	protected static final byte STATE_FOURTEEN = 14;
	protected static final byte STATE_FIFTEEN = 15;
	protected static final byte STATE_SIXTEEN = 16;
	protected static final byte STATE_SEVENTEEN = 17;
	protected static final byte STATE_EIGHTEEN = 18;
	protected static final byte STATE_NINETEEN = 19;
	protected static final byte STATE_TWENTY = 20;
	protected static final byte STATE_TWENTY_ONE = 21;
	protected static final byte STATE_TWENTY_TWO = 22;
	protected static final byte STATE_TWENTY_FIVE = 25;
	protected static final byte STATE_TWENTY_THREE = 23;
	protected static final byte STATE_TWENTY_FOUR = 24;
	protected static final byte STATE_THIRTY = 30;
	protected static final byte STATE_THIRTY_ONE = 31;
	protected static final byte STATE_THIRTY_TWO = 32;
	protected static final byte STATE_THIRTY_THREE = 33;
	protected static final byte STATE_THIRTY_FOUR = 34;
	protected static final byte STATE_THIRTY_FIVE = 35;
	protected static final byte STATE_THIRTY_SIX = 36;
	protected static final byte STATE_THIRTY_SEVEN = 37;
	protected static final byte STATE_THIRTY_EIGHT = 38;
	protected static final byte STATE_THIRTY_NINE = 39;
	protected static final byte STATE_FORTY = 40;
	protected static final byte STATE_FORTY_ONE = 41;
	protected static final byte STATE_FORTY_TWO = 42;
	protected static final byte STATE_FORTY_THREE = 43;
	protected static final byte STATE_FORTY_FOUR = 44;
	protected static final byte STATE_FORTY_FIVE = 45;
	protected static final byte STATE_SIXTY = 60;
	protected static final byte STATE_SIXTY_ONE = 61;
	protected static final byte STATE_SIXTY_TWO = 62;
	protected static final byte STATE_SEVENTY = 70;
	protected static final byte STATE_SEVENTY_ONE = 71;
	protected static final byte STATE_SEVENTY_THREE = 73;

	String[] pauseTabs;
	String[] itemActions;
	String[] equipActions;
	/**
	 * Current screen. It starts at -3, so the first paint shows the splash. It is static so
	 * setScreen and the other static helpers can switch screens without an instance.
	 */
	static byte state = -3;
	/**
	 * Back target for settings, help, about and states 36 and 70. Only paint writes it, as 2, 3 or
	 * 7 while those screens are drawn, so it names whichever of the three was shown last.
	 */
	static byte prevState = state;
	/**
	 * Per-screen counter zeroed by setScreen. Timed screens count frames in it and leave when it
	 * passes a limit; the pause menu, level map, help and defeat screens use it as the selected
	 * entry.
	 */
	static int pageIndex = 0;
	/**
	 * Selection in the main menu (0 to 4) and in the two-button screens 8 and 19 (0 or 1). The
	 * paint cases index their choices arrays with it, so it must stay inside those lengths.
	 */
	static int optionIndex = 0;

	/**
	 * Set true whenever the main menu is drawn and false when the opening transition ends.
	 */
	static boolean introPlaying = true;
	/**
	 * Counts paint calls.
	 */
	public static int tickCount = 0;
	public static boolean soundOn = false;

	public static boolean dialogActive = false;

	/**
	 * The single Game built in the constructor. It is static so static methods such as drawListBox
	 * can read its cooldown.
	 */
	static Game gameData;

	/**
	 * Set to the most recently constructed screen.
	 */
	static GameScreen instance;

	/**
	 * True when the system property "platform" is absent.
	 */
	boolean isEmulator;

	/**
	 * Serves state 23 and the save and load screens 30 and 31. It is built from gameData.
	 */
	static CityScreen cityScreen;

	private int lastKey = 0;

	/**
	 * Five labels. Their count bounds optionIndex in state 2 and must match the five choices in
	 * drawMainMenu and the five buttons in drawMainButtons.
	 */
	String[] mainMenuItems;

	/**
	 * Two labels whose count bounds optionIndex in states 8 and 19, matching the two-entry choices
	 * arrays and the two buttons drawn there.
	 */
	String[] retryItems;

	/**
	 * One source rectangle per level, 19 in all, the same length as buttonPositions and unlocked.
	 * Each height is (32 * 63) / 64 = 2016 / 64, which integer division cuts to 31.
	 */
	int[][] cellRects;

	/**
	 * Screen position of each level's marker on the level map, indexed by level 0 to 18.
	 */
	int[][] buttonPositions;
	/**
	 * Which levels the map cursor may reach; only level 0 starts open. State 19 opens the next
	 * level, and saveGame and loadGame store all 19 flags.
	 */
	boolean[] unlocked;

	/**
	 * Three labels whose count bounds pageIndex in the pause menu, state 3.
	 */
	String[] pauseMenuItems;

	int listSize;

	byte dialogFlag;

	protected static final byte MAX_DIALOG = 50;
	/**
	 * Offsets added to the camera by several screens. paint zeroes both before drawing, so the
	 * constructor's camera-based values last only until the first frame.
	 */
	int buttonX;
	int buttonY;
	/**
	 * Offscreen image that every screen draws into; paint copies it rotated to the display.
	 */
	static Image buffer;

	Graphics bufferGraphics;

	/**
	 * When true, paint still draws into the buffer but does not copy it to the display.
	 */
	boolean paused;

	int scrollX;

	String[] pendingText;

	int textOffset;

	/**
	 * Chooses the text in drawStory. In state 22 it decides whether confirm leads to the ending
	 * (18) or to the opening (17). drawMainMenu clears it.
	 */
	boolean storyShown;

	/**
	 * Which loadingTexts entry the loading screen shows; setScreen(1) picks it at random.
	 */
	static int loadingTextIndex;

	static String[] loadingTexts;

	/**
	 * Filled by loadDialog. dialogCodes[g][e] is the code byte of entry e in group g and
	 * dialogTexts[g][e] is its text, so both arrays share one shape.
	 */
	byte[][] dialogCodes;

	String[][] dialogTexts;

	public static final String[] characterNames = { "\u739b\u4e3d", "\u7237\u7237", "\u86cb\u7cd5\u8001\u4eba",
			"\u9b3c\u5996\u8776", "\u5deb\u5a46" };

	static final int MAX_LEVEL = 9;

	static final int MIN_LEVEL = 2;

	static int spriteCount;

	/**
	 * Chooses the branch onDialogDone takes.
	 */
	static byte dialogStage;

	static byte prevEnding;

	/**
	 * Set by the first confirm or down key in state 10. KEY_0 clears it, together with pageIndex,
	 * when it ends the dialog.
	 */
	boolean battleStarted;

	static final byte SCALE = 1;

	int posX;

	int posW;

	int posY;

	int posW2;

	int posH;

	/**
	 * One single-character string per cell, with charColors holding the matching colour letter.
	 * parseColorText fills both to the same length and drawText reads them together.
	 */
	static String[] charLines;

	static char[] charColors;

	/**
	 * Cleared by onDialogDone.
	 */
	static boolean textPending;

	/**
	 * Two-step confirm flag. In the main menu the key sets it and drawMainMenu acts on it in the
	 * next paint; in the pause menu paint sets it every frame and the key acts on it.
	 */
	static boolean pendingConfirm;

	/**
	 * Grid sizing for the closing transition's rowOffsets; the constructor derives the row and
	 * column counts from these.
	 */
	byte gridCellSize;

	byte gridStep;

	byte gridMargin;

	int gridCols;

	int gridRows;

	int[] rowOffsets;

	int rowLimit;

	/**
	 * Drawn one per row, 20 pixels apart, by drawAbout.
	 */
	private static final String[] aboutLines;

	/**
	 * Worked out by drawHelp on each frame, and the help key handler uses the value from the last
	 * painted frame. Before any help frame it is 0, so the page keys land on 0 or -1, which
	 * drawHelp then wraps.
	 */
	private int helpPageCount;

	static final String[] helpTexts;

	int scrollOffset;
	boolean dragging;

	/**
	 * Sound setting. Settings (state 4) toggles it, and the music prompt (state 33) chooses it.
	 */
	static boolean musicOn;

	/**
	 * State to return to after pause screen 50. hideNotify saves it and the first key in state 50
	 * restores it.
	 */
	byte savedState;

	boolean pressedUp;

	boolean pressedDown;

	int holdTime;

	/**
	 * Direction chosen by the last key in state 44 (0, 1, 2 or 3). Every key release sets it back
	 * to -1.
	 */
	byte lastDirection;

	/**
	 * Set while hideNotify's pause screen is up, so a second hideNotify keeps the saved state
	 * instead of saving 50.
	 */
	boolean backgroundPaused;

	/**
	 * Target state and lines for the timed popup started by showMenu.
	 */
	static byte popupNextState;

	static String[] popupLines;

	int selectedValue;

	int pendingIdx;

	byte[] tileData;

	/**
	 * Sixteen captions, indexed by drawBanner.
	 */
	static String[] bannerLines;

	/**
	 * Set when the loading screen finishes; drawBanner shows the banner while it is true.
	 */
	boolean bannerShowing;

	int bannerIndex;

	short[][] mapTiles;

	short[][] mapFlags;

	/**
	 * Bitmask of held keys, one bit per key from keyToBit. hideNotify clears it.
	 */
	static int keyBits;

	/**
	 * Four hint texts with four matching image rectangles, indexed by hintIndex, which is the
	 * tutorial step.
	 */
	String[] tutorialHints;

	int[][] tutorialHintRects;

	/**
	 * Per tutorial step: 0 not yet shown, 1 hint showing, 2 done. It is static, so progress lasts
	 * for the whole run.
	 */
	static int[] tutorialSteps;

	int hintIndex;
	int actionFlag;

	static int fontHeight;

	/**
	 * Map cell (x, y) the cursor must be on when a tutorial step is confirmed. drawTutorialHint
	 * also places its icon there.
	 */
	static final int[] tutorialCell;

	/**
	 * Bobbing offset of the tutorial icon, cycling 0, 1, 2.
	 */
	int iconFrame;
	/**
	 * Set by tutorial step 1 and cleared by step 2.
	 */
	static boolean buildPanelLocked;

	static {
		// Created once for the class. Every constructor takes its Graphics, so all instances draw
		// into the same image.
		buffer = Image.createImage(320, 240);
		loadingTextIndex = 0;
		// Seven entries; setScreen(1) picks one of them.
		loadingTexts = (new String[] { "", "", "", "", "", "", "" });
		aboutLines = (new String[] { "\u5173 \u4e8e", "Example Soft", "Co., Ltd.", "\u5ba2\u670d\u7535\u8bdd:",
				"000-0000-0000", "e-mail:support", "@studio.example" });
		helpTexts = (new String[] { "\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6\uff1a\u5411\u4e0a\u79fb\u52a8",
				"\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4\uff1a\u5411\u4e0b\u79fb\u52a8",
				"\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2\uff1a\u5411\u5de6\u79fb\u52a8",
				"\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8\uff1a\u5411\u53f3\u79fb\u52a8",
				"\u786e\u5b9a\u952e/\u6570\u5b57\u952e5\uff1a\u9009\u62e9\u5efa\u9020",
				"\u5de6\u8f6f\u952e\uff1a\u7cfb\u7edf\u83dc\u5355", "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de",
				"\u5200\u5175\uff1a\u8fd1\u6218\u653b\u51fb\u5355\u4f4d\uff0c\u7b49\u7ea7\u8d8a",
				"\u9ad8\u4f24\u5bb3\u8d8a\u9ad8\uff0c\u5171\u4e09\u7ea7",
				"\u9b54\u6cd5\u5175\uff1a\u8fdc\u7a0b\u653b\u51fb\u5355\u4f4d\uff0c\u653b\u51fb",
				"\u654c\u65b9\u65f6\u9644\u5e26\u51cf\u901f\u6548\u679c\uff0c\u6548\u679c\u968f\u5355",
				"\u4f4d\u5347\u7ea7\u5f97\u5230\u63d0\u5347\uff0c\u5171\u4e09\u7ea7",
				"\u5f13\u7bad\u5175\uff1a\u8fdc\u7a0b\u653b\u51fb\u5355\u4f4d\uff0c\u7b49\u7ea7\u8d8a",
				"\u9ad8\u4f24\u5bb3\u8d8a\u9ad8\uff0c\u5171\u4e09\u7ea7",
				"\u9f13\u624b\uff1a\u8f85\u52a9\u5355\u4f4d\uff0c\u63d0\u5347\u5468\u56f4\u5355\u4f4d",
				"\u7684\u653b\u51fb\u529b,\u5171\u4e09\u7ea7",
				"\u6295\u77f3\u673a\uff1a\u8fdc\u7a0b\u653b\u51fb\u5355\u4f4d\uff0c\u80fd\u5bf9\u9650",
				"\u5b9a\u8303\u56f4\u5185\u7684\u654c\u4eba\u9020\u6210\u5927\u9762\u79ef\u4f24\u5bb3\uff0c",
				",\u7b49\u7ea7\u8d8a\u9ad8\u5a01\u529b\u8d8a\u5927\uff0c\u5171\u4e09\u7ea7\u3002" });
		bannerLines = (new String[] { "\u6559\u5b66\u5173", "\u9b54\u6cd5\u5c0f\u5f84\u524d", "\u9b54\u6cd5\u5c0f\u5f84\u540e",
				"\u5c0f\u5f84\u6df1\u5904", "\u9b54\u6cd5\u6d77\u6d0b\u524d", "\u9b54\u6cd5\u6d77\u6d0b\u540e",
				"\u9b54\u6cd5\u68ee\u6797\u524d", "\u9b54\u6cd5\u68ee\u6797\u540e", "\u9b54\u6cd5\u4e4b\u5883",
				"\u9b54\u6cd5\u7194\u5ca9\u524d", "\u9b54\u6cd5\u7194\u5ca9\u4e2d", "\u9b54\u6cd5\u7194\u5ca9\u540e",
				"\u5973\u5deb\u57ce\u5821\u524d", "\u5973\u5deb\u57ce\u5821\u4e2d", "\u5973\u5deb\u5bab\u6bbf",
				"\u5973\u5deb\u5bab\u6bbf\u540e" });
		// All four tutorial steps start at 0.
		tutorialSteps = (new int[] { 0, 0, 0, 0 });
		tutorialCell = (new int[] { 2, 3 });
	}

	/**
	 * Builds the menus and layout tables, takes the buffer's Graphics and switches to full-screen
	 * mode. It then publishes itself through instance, creates the shared Game and CityScreen, and
	 * loads text.
	 */
	public GameScreen() {
		pauseTabs = new String[] { "\u5c5e\u6027", "\u88c5\u5907", "\u7269\u54c1", "\u4efb\u52a1", "\u5b58\u6863" };
		itemActions = new String[] { "\u67e5\u770b", "\u4f7f\u7528", "\u5206\u89e3", "\u4e22\u5f03", "\u53d6\u6d88" };
		equipActions = new String[] { "\u67e5\u770b", "\u4e22\u5f03", "\u53d6\u6d88" };

		mainMenuItems = (new String[] { "\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
				"\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa" });

		retryItems = (new String[] { "\u518d\u8bd5\u4e00\u6b21", "\u4e3b\u83dc\u5355" });

		cellRects = (new int[][] { { 0, 0, 32, (32 * 63) / 64 }, { 0, 0, 32, (32 * 63) / 64 },
				{ 0, 0, 32, (32 * 63) / 64 }, { 0, 0, 32, (32 * 63) / 64 }, { 0, 0, 32, (32 * 63) / 64 },
				{ 0, 0, 32, (32 * 63) / 64 }, { 0, 0, 32, (32 * 63) / 64 }, { 0, 0, 32, (32 * 63) / 64 },
				{ 0, 0, 32, (32 * 63) / 64 }, { 0, 0, 32, (32 * 63) / 64 }, { 0, 0, 32, (32 * 63) / 64 },
				{ 0, 0, 32, (32 * 63) / 64 }, { 0, 0, 32, (32 * 63) / 64 }, { 0, 0, 32, (32 * 63) / 64 },
				{ 0, 0, 32, (32 * 63) / 64 }, { 0, 0, 32, (32 * 63) / 64 }, { 0, 0, 32, (32 * 63) / 64 },
				{ 0, 0, 32, (32 * 63) / 64 }, { 0, 0, 32, (32 * 63) / 64 } });

		buttonPositions = (new int[][] { { 70, 177 }, { 92, 182 }, { 105, 167 }, { 97, 146 }, { 88, 122 },
				{ 96, 100 }, { 105, 86 }, { 126, 94 }, { 147, 87 },
				{ 172, 84 }, { 193, 83 }, { 215, 78 }, { 200, 97 },
				{ 194, 119 }, { 194, 142 }, { 180, 161 }, { 185, 185 },
				{ 197, 203 }, { 220, 199 } });

		unlocked = (new boolean[] { true, false, false, false, false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false });

		pauseMenuItems = (new String[] { "\u8fd4\u56de\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u83dc\u5355" });

		listSize = 10;

		dialogFlag = STATE_NONE;

		// paint zeroes buttonX and buttonY at the start of every frame, so these values are
		// replaced before they are drawn with.
		buttonX = TileMapView.cameraX + 72;

		buttonY = TileMapView.cameraY + 50;

		bufferGraphics = buffer.getGraphics();

		scrollX = 0;

		pendingText = null;

		textOffset = 0;

		posX = -100;

		posW = 340;

		posY = 340;

		posW2 = 340;

		posH = 340;

		gridCellSize = 8;

		gridStep = 1;

		gridMargin = 3;

		// With 8-pixel cells, gridCols = 320 / 8 = 40.
		gridCols = 320 / gridCellSize;

		// gridRows = 240 / 40 + 1 = 7, which is also the length of rowOffsets.
		gridRows = 240 / gridCols + 1;

		rowOffsets = new int[gridRows];

		// rowLimit = 7 * 1 + 40 / 2 + 2 = 29.
		rowLimit = gridRows * gridStep + gridCols / 2 + 2;

		scrollOffset = 0;

		holdTime = 0;

		lastDirection = -1;

		mapTiles = null;

		mapFlags = null;

		tutorialHints = (new String[] { "\u9009\u4e2d\u7a7a\u5730\u5efa\u9020", "\u9009\u62e9\u5efa\u9020\u58eb\u5175",
				"\u5347\u7ea7\u63d0\u5347\u653b\u51fb\u529b", "\u6218\u6597\u5f00\u59cb" });

		tutorialHintRects = (new int[][] { { 0, 0, 83, 13 }, { 0, 14, 83, 13 }, { 0, 28, 85, 13 }, { 0, 16 + 26, 85, 13 } });

		actionFlag = 0;

		// Full-screen mode hides the title and command areas, so paint gets the whole display.
		setFullScreenMode(true);

		instance = this;

		gameData = new Game();

		// cityScreen is given gameData, so gameData must be created on the line before.
		cityScreen = new CityScreen(gameData);

		fontHeight = smallFont.getHeight();

		isEmulator = false;

		// String.valueOf turns a null property into the text "null", so the flag is set when the
		// property is absent, or when its value is literally "null".
		if (String.valueOf(System.getProperty("platform")).equals("null")) {

			isEmulator = true;
		}

		loadTextResource("num.txt");
		// Extras.init runs after gameData and cityScreen exist.
		Extras.init();
	}

	/**
	 * Zeroes pageIndex and optionIndex first, so a timed screen entered here counts from 0 unless
	 * the caller increments afterwards, as drawCloseTransition does. Entering 1 also picks a new
	 * loading tip.
	 */
	public static void setScreen(byte newState) {

		pageIndex = 0;

		optionIndex = 0;

		if (newState == 1) {
			loadingTextIndex = gameData.randomInt(loadingTexts.length);
		}

		state = newState;

		// Entering 23, 2 or 7 clears every CityScreen.indices entry except index 8, unless the
		// previous screen was 62. prevState is the value left by the last paint, not by the last
		// setScreen.
		if ((newState == 23 || newState == 2 || newState == 7) && prevState != 62) {

			for (int i = 0; i < CityScreen.indices.length; i++) {
				if (i != 8) {
					CityScreen.indices[i] = 0;
				}
			}
		}
	}

	/**
	 * Draws backdrop image 49 at the camera origin. The main menu, pause, about, settings and help
	 * screens all share it.
	 */
	private void drawMenuBackdrop() {

		Painter.drawImage(49, TileMapView.cameraX, TileMapView.cameraY, 20, (byte) 0, 1);
	}

	/**
	 * pageIndex is the selected level here. Draws the map background (layer 990), cursor image 48
	 * at that level's marker (layer 1000) and image 47 on each unlocked level (layer 999).
	 */
	public void drawLevelMap(Graphics graphics) {

		Painter.drawImage(46, TileMapView.cameraX, TileMapView.cameraY, 20, (byte) 0, 1000 - 10);

		Painter.drawImageRect(48, buttonPositions[pageIndex][0], buttonPositions[pageIndex][1], cellRects[pageIndex],
				3, (byte) 0, 1000);

		for (int i = 0; i < unlocked.length; i++) {
			if (unlocked[i]) {
				Painter.drawImageRect(47, buttonPositions[i][0], buttonPositions[i][1], cellRects[i], 3, (byte) 0,
						1000 - 1);
			}
		}
	}

	/**
	 * Draws the main menu. When a confirm key has set pendingConfirm, it also runs the choice
	 * during this paint: 0 loads the save if one exists and opens the level map (11), 1 opens help
	 * (5), 2 about (6), 3 state 70 and 4 state 73.
	 */
	public void drawMainMenu(Graphics graphics) {

		storyShown = false;

		drawFillScreen(graphics, 0);
		byte[] choices = { 0, 1, 2, 3, 4 };

		drawMenuBackdrop();

		drawMainButtons(TileMapView.cameraX, TileMapView.cameraY, choices[optionIndex], 10);

		if (pendingConfirm) {
			switch (optionIndex) {
			case 0:
				// With no record store, the map opens with the unlock flags already in memory.
				if (hasSave())
					loadGame();
				setScreen((byte) 11);
				break;
			case 1:
				setScreen((byte) 5);
				break;
			case 2:
				setScreen((byte) 6);
				break;
			case 3:
				setScreen((byte) 70);
				break;
			case 4:
				setScreen((byte) 73);
				break;
			}

			optionIndex = 0;
			pendingConfirm = false;
		}
	}

	/**
	 * Each of the five buttons is drawn from the left part of its image. The selected one is drawn
	 * again at layer + 1 from a second frame further right in the same image; button 0, for
	 * example, uses x 87 with width 95.
	 */
	public void drawMainButtons(int x, int y, int selected, int layer) {

		int btnW = 87;

		int btnW2 = 87;

		int btnW3 = 68;

		int btnW4 = 86;

		int btnW5 = 85;

		int btnH1 = 84;

		int btnH2 = 60;

		int btnH3 = 60;

		int btnH4 = 66;

		int btnH5 = 71;

		// Centre positions relative to (x, y), in button order 0 to 4, which is also the order of
		// optionIndex.
		int[][] offsets = { { 191, 53 }, { 260, 116 }, { 129, 191 }, { 53, 122 }, { 80, 53 } };

		Painter.drawImageRegion(52, x + offsets[0][0], y + offsets[0][1], 0, 0, btnW, btnH1, 3, (byte) 0,
				layer);

		Painter.drawImageRegion(50, x + offsets[1][0], y + offsets[1][1], 0, 0, btnW2, btnH2, 3, (byte) 0,
				layer);
		Painter.drawImageRegion(61, x + offsets[2][0], y + offsets[2][1], 0, 0, btnW3, btnH3, 3, (byte) 0,
				layer);
		Painter.drawImageRegion(62, x + offsets[3][0], y + offsets[3][1], 0, 0, btnW4, btnH4, 3, (byte) 0,
				layer);
		Painter.drawImageRegion(59, x + offsets[4][0], y + offsets[4][1], 0, 0, btnW5, btnH5, 3, (byte) 0,
				layer);

		switch (selected) {
		case 0:
			Painter.drawImageRegion(52, x + offsets[selected][0], y + offsets[selected][1], 87, 0, 95,
					84, 3, (byte) 0, layer + 1);
			break;
		case 1:
			Painter.drawImageRegion(50, x + offsets[selected][0], y + offsets[selected][1], 87, 0, 90,
					60, 3, (byte) 0, layer + 1);
			break;
		case 2:
			Painter.drawImageRegion(61, x + offsets[selected][0], y + offsets[selected][1], 68, 0, 70,
					60, 3, (byte) 0, layer + 1);
			break;
		case 3:
			Painter.drawImageRegion(62, x + offsets[selected][0], y + offsets[selected][1], 86, 0, 90,
					66, 3, (byte) 0, layer + 1);
			break;
		case 4:
			Painter.drawImageRegion(59, x + offsets[selected][0], y + offsets[selected][1], 88, 0, 85,
					71, 3, (byte) 0, layer + 1);
			break;
		}
	}

	/**
	 * Same scheme as drawMainButtons with three buttons; the pause menu's pageIndex picks the
	 * highlighted one.
	 */
	public void drawPauseButtons(int x, int y, int selected, int layer) {
		int[][] offsets = { { 161, 53 }, { 232, 116 }, { 79, 116 } };

		Painter.drawImageRegion(63, x + offsets[0][0], y + offsets[0][1], 0, 0, 87, 84, 3, (byte) 0, layer);

		Painter.drawImageRegion(50, x + offsets[1][0], y + offsets[1][1], 0, 0, 87, 60, 3,
				(byte) 0, layer);
		Painter.drawImageRegion(51, x + offsets[2][0], y + offsets[2][1], 0, 0, 91, 63, 3,
				(byte) 0, layer);

		switch (selected) {
		case 0:
			Painter.drawImageRegion(63, x + offsets[selected][0], y + offsets[selected][1], 87, 0, 95,
					84, 3, (byte) 0, layer + 1);
			break;
		case 1:
			Painter.drawImageRegion(50, x + offsets[selected][0], y + offsets[selected][1], 87, 0, 90,
					60, 3, (byte) 0, layer + 1);
			break;
		case 2:
			Painter.drawImageRegion(51, x + offsets[selected][0], y + offsets[selected][1], 91, 0, 91,
					63, 3, (byte) 0, layer + 1);
			break;
		}
	}

	private void drawPauseMenu(Graphics graphics, int x, int y) {
		drawMenuBackdrop();
		// choices has three entries, so pageIndex must be 0 to 2 here; the pause keys keep it in
		// that range.
		byte[] choices = { 0, 1, 2 };

		drawPauseButtons(TileMapView.cameraX, TileMapView.cameraY, choices[pageIndex], 10);
	}

	/**
	 * Fills the whole 320 x 240 area from (0, 0), without the camera offset.
	 */
	public static void drawFillScreen(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, 320, 240);
	}

	/**
	 * Scrolls the ending lines up 5 pixels a frame from y = 240. At frame 52 y reaches -20, and
	 * from then on it stays clamped there, so the block stops moving. After frame 100 the main
	 * menu (2) follows.
	 */
	private void drawEndingText() {

		pageIndex++;

		int y = 240 - pageIndex * 5;

		int lineHeight = 20;

		if (y < -lineHeight) {
			y = -lineHeight;
		}

		if (pageIndex <= 100) {
			String[] lines = { "\u739b\u4e3d\u6700\u7ec8\u6253\u8d25", "\u4e86\u90aa\u6076\u7684\u5deb\u5a46",
					"\u7834\u788e\u4e86\u5979\u7edf\u6cbb", "\u4e16\u754c\u7684\u9634\u8c0b", "\u4e16\u754c\u91cd\u73b0\u5149\u660e",
					"\u5979\u53d1\u8a93\u8981\u4ee5\u751f\u547d", "\u5b88\u62a4\u4e16\u754c\u7684", "\u548c\u5e73\u548c\u5149\u660e\u2026\u2026",
					"     ", "     ", "     ", "\u606d\u559c\u901a\u5173" };

			// Lines are 20 pixels apart. With y clamped at -20, the twelfth line rests at -20 + 11
			// * 20 = 200.
			for (int i = 0; i < lines.length; i++) {
				Painter.drawString((byte) 4, lines[i], 160, y + i * lineHeight,
						32 | 1, 16777215, 0);
			}
		} else {

			setScreen((byte) 2);
		}
	}

	/**
	 * Fills white, or black for mode -1, and counts frames. At frame 20 it sends KEY_0 through
	 * keyPressed, which moves -2 to -1, -1 to 34 and 0 to 2, just as a player's key press would.
	 */
	private void drawFade(Graphics graphics, int mode) {
		drawFillScreen(graphics, 16777215);

		Image fadeImage = null;
		switch (mode) {
		case -1:

			drawFillScreen(graphics, 0);
			break;
		}

		if (++pageIndex < 20) {
			if (fadeImage != null) {
				graphics.drawImage(fadeImage, 160, 120, 1 | 2);
			}
		} else {
			// KEY_0 is not in the rotation table, so it reaches the state handlers unchanged.
			keyPressed(KEY_0);
		}
	}

	// Nearest-neighbour scaling through precomputed row and column maps.
	public static Image scaleImage(Image image, int newW, int newH) {

		int[] src = null;

		int[] dst = null;

		int[] rowMap = null;

		int[] colMap = null;

		int rowSrc = 0;

		int rowIdx = 0;

		int colSrc = 0;

		int colIdx = 0;

		int dstPos = 0;

		int srcPos = 0;

		int lastRow = 0;

		int x = 0;

		int y = 0;

		int rowAcc = 0;

		int rowAcc2 = 0;

		int colAcc = 0;

		int colAcc2 = 0;

		int w = image.getWidth();
		int h = image.getHeight();
		int len = w * h;
		src = new int[len];

		image.getRGB(src, 0, w, 0, 0, w, h);

		rowMap = new int[newH];

		colMap = new int[newW];

		rowIdx = 0;
		rowAcc = 0;
		rowAcc2 = 0;

		rowSrc = 0;

		// Two accumulators walk the rows: rowAcc steps source rows by h and rowAcc2 steps
		// destination rows by newH, and each advances once it passes rowMax = max(h, newH). For h
		// = 2 and newH = 4 this gives rowMap = {0, 0, 1, 1}.
		int rowMax = (h > newH) ? h : newH;

		for (int i = 0; i <= rowMax; i++) {

			rowMap[rowIdx] = rowSrc;

			rowAcc += h;
			rowAcc2 += newH;

			if (rowAcc > rowMax) {
				rowAcc -= rowMax;
				rowSrc += 1;
			}

			if (rowAcc2 > rowMax) {
				rowAcc2 -= rowMax;
				rowIdx += 1;
			}
		}

		colSrc = 0;
		colIdx = 0;
		colAcc = 0;
		colAcc2 = 0;

		// Columns use the same accumulator scheme with w, newW and colMax.
		int colMax = (w > newW) ? w : newW;

		for (int i = 0; i <= colMax; i++) {

			colMap[colIdx] = (short) colSrc;

			colAcc += w;
			colAcc2 += newW;

			if (colAcc > colMax) {
				colAcc -= colMax;
				colSrc += 1;
			}

			if (colAcc2 > colMax) {
				colAcc2 -= colMax;
				colIdx += 1;
			}
		}

		dstPos = 0;
		srcPos = -w;
		lastRow = -1;

		dst = new int[newW * newH];

		for (y = 0; y < newH; y++) {

			// Row 0 always samples, because lastRow starts at -1 and mapped rows are never
			// negative. This means the copy branch always has a previous destination row. srcPos
			// starts at -w for row -1 and moves to rowMap[y] * w before a row is sampled.
			if (lastRow != rowMap[y]) {
				srcPos += (rowMap[y] - lastRow) * w;
				for (x = 0; x < newW; x++) {

					dst[dstPos + x] = src[srcPos + colMap[x]];
				}

			} else {
				// When two destination rows map to the same source row, the row just written is
				// copied instead of sampled again.
				System.arraycopy(dst, dstPos - newW, dst, dstPos, newW);
			}
			lastRow = rowMap[y];
			dstPos += newW;
		}
		// With processAlpha false every pixel of the result is opaque, so any transparency in the
		// source is dropped.
		return Image.createRGBImage(dst, newW, newH, false);
	}

	public void drawBackground(Graphics graphics) {
	}

	/**
	 * Each call draws one frame: the state's screen into the buffer, then the queued sprites, then
	 * a rotated copy to the display. Timed screens advance one step per call.
	 */
	protected void paint(Graphics graphics) {
		tickCount++;

		bufferGraphics.setFont(smallFont);

		// Screens that add buttonX and buttonY to the camera therefore draw at the camera origin.
		buttonX = 0;
		buttonY = 0;

		if (paused) {

		}

		switch (state) {
		case -3:
			Extras.paintSplash(bufferGraphics);

			break;

		case -2:
			drawFade(bufferGraphics, -2);

			break;
		case -1:
			drawFade(bufferGraphics, -1);

			break;
		case 0:
			drawFade(bufferGraphics, 0);
			break;
		// Every loading frame restores 20 hp and 200 gold before drawLoadingScreen takes its next
		// step.
		case 1:

			Game.player.hp = 20;
			gameData.gold = 200;
			drawLoadingScreen(bufferGraphics);
			break;
		// Resets the camera and records 2 as prevState, so help and about return here. It also
		// restores the starting values and drops cache entries 71 and 72, the image ids
		// drawOpening draws.
		case 2:
			TileMapView.setCameraPosition(0, 0);
			prevState = 2;
			drawFillScreen(bufferGraphics, 0);
			drawMainMenu(bufferGraphics);

			introPlaying = true;
			textOffset = 0;

			Game.player.hp = 20;
			gameData.gold = 200;
			GameUtil.imageCache[71] = null;
			GameUtil.imageCache[72] = null;
			break;
		// Paint sets pendingConfirm on every pause frame, so the first confirm key in state 3 acts
		// at once.
		case 3:
			prevState = 3;
			drawPauseMenu(bufferGraphics, TileMapView.cameraX + 320 / 2 - 88 / 2,
					buttonY);
			if (!pendingConfirm) {
				pendingConfirm = true;
			}
			break;
		case 4:
			drawFillScreen(bufferGraphics, 0);
			drawSettings(bufferGraphics, TileMapView.cameraX + buttonX,
					TileMapView.cameraY + buttonY);
			break;
		case 5:
			drawFillScreen(bufferGraphics, 0);
			drawHelp(bufferGraphics, TileMapView.cameraX + buttonX, TileMapView.cameraY
					+ buttonY);
			break;
		case 6:
			drawFillScreen(bufferGraphics, 0);
			drawAbout(bufferGraphics, buttonX, buttonY);
			break;

		// The running game. Setting prevState to 7 lets settings, help and the info screens return
		// to play.
		case 7:
			prevState = 7;

			gameData.update();
			gameData.render(bufferGraphics, true);

			// On level 0 the tutorial steps advance from here, once per frame.
			if (Game.level == 0) {
				Game.screen.advanceTutorial();
			}

			// These cache slots are cleared on every play frame. The numbers match image ids drawn
			// by menu and hint screens, for example 53 in drawTutorialHint.
			GameUtil.imageCache[53] = null;
			GameUtil.imageCache[56] = null;
			GameUtil.imageCache[57] = null;
			GameUtil.imageCache[70] = null;

			GameUtil.imageCache[123] = null;
			GameUtil.imageCache[122] = null;

			GameUtil.imageCache[42] = null;

			GameUtil.imageCache[41] = null;
			break;

		// Confirm dialog drawn over the game: image 45 and two buttons, with optionIndex picking
		// the highlight.
		case 8:
			gameData.render(bufferGraphics, true);
			Painter.drawImage(45, TileMapView.cameraX + 60, TileMapView.cameraY + 10, 20, (byte) 0, 1000);

			byte[] choices = { 0, 1 };
			drawConfirmButtons(TileMapView.cameraX, TileMapView.cameraY, choices[optionIndex], 1000);
			break;
		case 10:
			Game.player.animateFrame();
			gameData.render(bufferGraphics, true);
			break;
		// Level map. Drops cache entries 52, 59, 61, 62, 50 and 49, the ids of the main menu
		// buttons and backdrop.
		case 11:
			drawLevelMap(bufferGraphics);
			GameUtil.imageCache[52] = null;
			GameUtil.imageCache[59] = null;
			GameUtil.imageCache[61] = null;
			GameUtil.imageCache[62] = null;
			GameUtil.imageCache[50] = null;
			GameUtil.imageCache[49] = null;
			break;
		case 12:
			gameData.update();
			gameData.render(bufferGraphics, true);
			break;
		case 14:
			gameData.update();
			gameData.render(bufferGraphics, true);

			drawOpenTransition(bufferGraphics);
			break;
		case 15:
			drawCloseTransition(bufferGraphics);
			break;
		case 16:
			drawWait(bufferGraphics);
			break;
		case 17:
			drawOpening(bufferGraphics);
			break;
		case 18:
			drawFillScreen(bufferGraphics, 0);
			drawEndingText();
			break;
		// Result screen over the game. pageIndex cycles 0, 1, 2, so image 125 shows one frame in
		// three and image 126 the other two.
		case 19:
			gameData.render(bufferGraphics, true);

			pageIndex++;
			if (pageIndex > 2) {
				pageIndex = 0;
			}
			if (pageIndex == 0) {
				Painter.drawImage(125, TileMapView.cameraX + 60, TileMapView.cameraY + 10, 20, (byte) 0, 1000);
			} else {
				Painter.drawImage(126, TileMapView.cameraX + 60, TileMapView.cameraY + 10, 20, (byte) 0, 1000);
			}

			byte[] choices2 = { 0, 1 };
			drawRetryButtons(TileMapView.cameraX, TileMapView.cameraY, choices2[optionIndex], 1000);
			break;
		case 20:
			drawFillScreen(bufferGraphics, 0);
			drawSmallButtons(bufferGraphics);
			break;
		case 21:
			drawFillScreen(bufferGraphics, 0);
			drawThanks(bufferGraphics);
			break;
		case 22:
			drawStory(bufferGraphics);
			break;
		// Build screen from CityScreen. Drops entry 46, the level map background.
		case 23:
			drawFillScreen(bufferGraphics, 0);
			cityScreen.drawScreen(bufferGraphics);
			GameUtil.imageCache[46] = null;
			break;
		case 25:
			gameData.update();
			gameData.render(bufferGraphics, true);

			drawTutorialHint(TileMapView.cameraX + 24, TileMapView.cameraY + 60);

			// Waves are held back every frame while this screen shows. Step 3's confirm sets
			// Game.running after leaving this state.
			Game.running = false;
			Game.ticks = 0;

			GameUtil.imageCache[59] = null;
			break;
		// Save (30) and load (31) share their drawing; only the left soft-key label differs.
		case 30:
		case 31:
			drawFillScreen(bufferGraphics, 0);
			cityScreen.drawSaveDetails(buttonX, buttonY, 100);
			drawSoftKeys((state == 30) ? "\u5b58\u6863" : "\u8bfb\u6863", "\u8fd4\u56de");
			break;
		case 33:
			drawMusicPrompt(bufferGraphics);
			break;
		case 34:
			drawLoadingBar(bufferGraphics);
			break;
		case 40:
			drawPopup(buttonX, buttonY + 50);
			break;
		case 42:
			drawSpinner(bufferGraphics);
			break;

		case 45:
			drawFillScreen(bufferGraphics, 0);
			break;
		// Shown after hideNotify; any key leaves it.
		case 50:
			drawFillScreen(bufferGraphics, 0);

			int pauseX = TileMapView.cameraX + 160;
			int pauseY = TileMapView.cameraY + 120 - 10;
			Painter.drawString((byte) 4, "\u6682   \u505c", pauseX, pauseY, 1 | 16, 16777215, 1);

			pauseX = TileMapView.cameraX + 160;
			pauseY = TileMapView.cameraY + 120 + 20;
			Painter.drawString((byte) 4, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", pauseX, pauseY, 1 | 16, 16777215, 1);
			break;
		case 60:
			drawFading(bufferGraphics);

			break;
		case 62:
			drawBackground(bufferGraphics);
			break;
		case 70:
			Extras.paintAbout(bufferGraphics);
			break;
		case 71:
			Extras.paintLeave(bufferGraphics);
			break;
		case 73:
			Extras.paintExit(bufferGraphics);
			break;
		}

		// Draws the sprites queued during this frame in layer order, then empties the queue.
		drawSprites(bufferGraphics);

		if (state == 10) {

			drawNothing4(bufferGraphics, 0, 0);
		}

		// Transform 5 is Sprite.TRANS_ROT90, so the 320 x 240 buffer appears on the display as a
		// 240 x 320 picture turned a quarter turn clockwise.
		if (!paused) {
			graphics.drawRegion(buffer, 0, 0, 320, 240, 5, 0, 0, 20);
		}
	}

	/**
	 * Draws two button bases (image 55) and two labels cut from image 117. The selected label is
	 * redrawn at layer + 1 from the highlighted frame at x 75.
	 */
	public void drawConfirmButtons(int x, int y, int selected, int layer) {
		Painter.drawImage(55, x + 40, y + 190, 20, (byte) 0, layer);
		Painter.drawImage(55, x + 190, y + 190, 20, (byte) 0, layer);
		int[][] offsets = { { 100, 203 }, { 260, 203 } };

		Painter.drawImageRegion(117, x + offsets[0][0], y + offsets[0][1], 0, 43, 73, 21, 3, (byte) 0,
				layer);
		Painter.drawImageRegion(117, x + offsets[1][0], y + offsets[1][1], 0, 65, 73, 21, 3, (byte) 0,
				layer);

		switch (selected) {
		case 0:
			Painter.drawImageRegion(117, x + offsets[selected][0], y + offsets[selected][1], 75, 44, 73,
					21, 3, (byte) 0, layer + 1);
			break;
		case 1:
			Painter.drawImageRegion(117, x + offsets[selected][0], y + offsets[selected][1], 75, 65, 73, 21, 3,
					(byte) 0, layer + 1);
			break;
		}
	}

	/**
	 * Same layout as drawConfirmButtons, using other regions of image 117.
	 */
	public void drawRetryButtons(int x, int y, int selected, int layer) {
		Painter.drawImage(55, x + 40, y + 190, 20, (byte) 0, layer);
		Painter.drawImage(55, x + 190, y + 190, 20, (byte) 0, layer);
		int[][] offsets = { { 100, 203 }, { 260, 203 } };

		Painter.drawImageRegion(117, x + offsets[0][0], y + offsets[0][1], 0, 21, 75, 22, 3,
				(byte) 0, layer);
		Painter.drawImageRegion(117, x + offsets[1][0], y + offsets[1][1], 0, 66, 75, 22, 3,
				(byte) 0, layer);

		switch (selected) {
		case 0:
			Painter.drawImageRegion(117, x + offsets[selected][0], y + offsets[selected][1], 75, 20, 75,
					22, 3, (byte) 0, layer + 1);
			break;
		case 1:
			Painter.drawImageRegion(117, x + offsets[selected][0], y + offsets[selected][1], 75, 66, 75,
					22, 3, (byte) 0, layer + 1);
			break;
		}
	}

	public void drawSmallButtons(Graphics graphics) {

		if (pageIndex == 0) {

		}
	}

	public void drawFading(Graphics graphics) {
	}

	/**
	 * When the player is in state 21 or 9, it unflips the player and sets its next state to 21. It
	 * also counts frames, and at 20 it starts the closing transition (15).
	 */
	public void updateTutorial() {

		if (Game.player.state == 21 || Game.player.state == 9) {

			Game.player.flipped = false;

			Game.player.setNextState((short) 21);
		}

		if (++pageIndex == 20) {
			System.out.println("pass");
			setScreen((byte) 15);
		}
	}

	/**
	 * Leaves at once for play (7).
	 */
	private void drawWait(Graphics graphics) {

		setScreen((byte) 7);
	}

	/**
	 * Scrolls the story up 4 pixels a frame from y = 230, nine characters and 20 pixels per line,
	 * and moves to the opening (17) after frame 100. The black strip drawn last, over y 210 to
	 * 240, hides lines entering from the bottom.
	 */
	public void drawStory(Graphics graphics) {

		drawFillScreen(graphics, 0);

		graphics.setColor(16771679);

		Vector lineVector = null;

		String text = null;

		if (storyShown) {

			text = "";
		} else {
			text = "\u90aa\u6076\u7684\u5deb\u5a46\u63a7\u5236\u4e86\u6574\u4e2a\u9b54\u6cd5\u5730\u57df\uff0c\u60f3\u501f\u6b64\u7814\u7a76\u66f4\u90aa\u6076\u7684\u9b54\u6cd5\u7edf\u6cbb\u8fd9\u4e2a\u4e16\u754c\u3002\u539f\u672c\u5584\u826f\u7684\u86cb\u7cd5\u8001\u4eba\u4e5f\u88ab\u5979\u65bd\u4e86\u9b54\u6cd5\uff0c\u66ff\u5979\u638c\u7ba1\u7740\u9b54\u6cd5\u5c0f\u5f84\u7684\u5165\u53e3\u3002\u7237\u7237\u7684\u751f\u65e5\u5c31\u8981\u6765\u4e34\uff0c\u53ef\u662f\u5deb\u5a46\u7684\u63a7\u5236\u8fd8\u6ca1\u6709\u6446\u8131\uff0c\u739b\u4e3d\u8e0f\u4e0a\u4e86\u5f81\u9014\u2026\u2026";
		}

		lineVector = wrapText(text, 9);

		int y = 230 - pageIndex * 4;

		for (int i = 0; i < lineVector.size(); i++) {

			graphics.drawString((String) lineVector.elementAt(i), 160,
					y + i * 20, 1 | 16);
		}

		pageIndex++;

		if (pageIndex > 100) {
			setScreen((byte) 17);
		}

		graphics.setColor(0);

		graphics.fillRect(0, 210, 320, 30);
	}

	/**
	 * rightText is drawn at the bottom left and leftText at the bottom right; rightText2 goes near
	 * the top right, 220 pixels above the bottom. The music prompt (33) uses a 240 x 320 layout. A
	 * label passed as the literal "" is skipped.
	 */
	public static void drawSoftKeys(String leftText, String rightText, String rightText2) {
		int w = 320;
		int h = 240;

		if (state == 33) {
			w = 240;
			h = 320;
		}

		if (rightText != "") {
			Painter.drawString((byte) 4, rightText, TileMapView.cameraX + 5, TileMapView.cameraY + h - 5,
					32 | 4, 16777215, 50);
		}

		if (leftText != "") {
			Painter.drawString((byte) 4, leftText, TileMapView.cameraX + w - 5,
					TileMapView.cameraY + h - 5, 32 | 8, 16777215, 50);
		}

		if (rightText2 != "") {
			Painter.drawString((byte) 4, rightText2, TileMapView.cameraX + w - 10,
					TileMapView.cameraY + h - 220, 32 | 8, 16777215, 50);
		}
	}

	/**
	 * Unlike the static version, leftText goes at the bottom left and rightText at the bottom
	 * right, one pixel above the edge, in colour 0xFFEA5F.
	 */
	public void drawSoftKeys(String leftText, String rightText) {

		if (leftText != "") {
			Painter.drawString((byte) 4, leftText, TileMapView.cameraX + 5, TileMapView.cameraY + 240 - 1,
					32 | 4, 16771679, 50);
		}

		if (rightText != "") {
			Painter.drawString((byte) 4, rightText, TileMapView.cameraX + 320 - 5,
					TileMapView.cameraY + 240 - 1, 32 | 8, 16771679, 50);
		}
	}

	/**
	 * Each frame passes pageIndex to gameData.changeState, then draws the tip and a red bar
	 * pageIndex * 320 / 10 pixels wide, for example 160 at frame 5. When the increment reaches 11,
	 * the banner is armed and play (7) starts.
	 */
	public void drawLoadingScreen(Graphics graphics) {
		drawFillScreen(graphics, 0);

		Vector lineVector = null;

		gameData.changeState(pageIndex);

		lineVector = wrapText(loadingTexts[loadingTextIndex], 10);

		for (int i = 0; i < lineVector.size(); i++) {
			Painter.drawString((byte) 4, (String) lineVector.elementAt(i), 160 + TileMapView.cameraX, TileMapView.cameraY
					+ i * 25 + 30, 1 | 16, 12596935, 200);
		}

		String loadingStr = "\u52a0\u8f7d\u4e2d";
		int loadingY = 50;
		int maxW = 10;

		Painter.drawString((byte) 4, loadingStr, TileMapView.cameraX + 160, TileMapView.cameraY + 120 - 10, 1 | 16,
				16771679, 10);
		int barY = TileMapView.cameraY + 120 + 15;

		Painter.drawRect((byte) 1, TileMapView.cameraX, barY, (pageIndex * 320) / maxW, 2, true, 20,
				16711680, 10);

		if (++pageIndex >= 11) {

			bannerShowing = true;

			setScreen((byte) 7);
		}
	}

	public void drawHint(Graphics graphics, int x, int y) {
	}

	public void drawNothing(int x, int y, int z, int w) {
	}

	/**
	 * Layout of /dat/dialog.dat: a short group count. Each group has one entry-count byte, passed
	 * through TileMapView.unsignedByte. Each entry has a code byte, a short byte length and that
	 * many bytes of UTF-8 text. Any failure, including a missing resource, is only printed and
	 * leaves the arrays null or partly filled.
	 */
	public void loadDialog() {

		InputStream inputStream = null;

		DataInputStream dataInputStream = null;

		inputStream = getClass().getResourceAsStream("/dat/dialog.dat");

		dataInputStream = new DataInputStream(inputStream);

		dialogCodes = null;

		dialogTexts = null;

		byte[] buf = null;

		try {
			short groupCount = dataInputStream.readShort();

			dialogCodes = new byte[groupCount][];

			dialogTexts = new String[groupCount][];

			for (int i = 0; i < groupCount; i++) {

				int dataCount = TileMapView.unsignedByte(dataInputStream.readByte());

				dialogCodes[i] = new byte[dataCount];
				dialogTexts[i] = new String[dataCount];

				for (int j = 0; j < dataCount; j++) {

					dialogCodes[i][j] = dataInputStream.readByte();

					int strLen = dataInputStream.readShort();

					buf = new byte[strLen];

					dataInputStream.readFully(buf);

					dialogTexts[i][j] = new String(buf, "UTF-8");
				}
			}

			dataInputStream.close();
		} catch (Exception e) {

			System.out.println("readDialog");
			e.printStackTrace();
		}
	}

	/**
	 * Cuts text into pieces of maxChars characters with no regard to words; 12 characters at 10
	 * give pieces of 10 and 2. Empty text gives an empty Vector. text must not be null, and
	 * maxChars must be at least 1 for the loop to end.
	 */
	public static Vector wrapText(String text, int maxChars) {

		Vector lines = null;

		String remaining = null;

		lines = new Vector();

		while (!text.equals("")) {

			if (text.length() > maxChars) {

				lines.addElement(text.substring(0, maxChars));

				remaining = text.substring(maxChars);

				text = remaining;

				remaining = null;
			} else {

				lines.addElement(text);

				text = "";
			}
		}

		return lines;
	}

	public void drawNothing2(Graphics graphics, int a, int b, int c) {
	}

	public void drawNothing3(Graphics graphics, int a, int b, int c) {
	}

	public void drawNothing4(Graphics graphics, int a, int b) {
	}

	public void drawHelpPage(String text) {

		parseColorText(text);
	}

	/**
	 * Lays the parsed cells out 8 per row from (10, 20). Each cell is as wide as the character
	 * passed to charWidth, and rows are fontHeight + 2 apart; cell 10, for example, lands in
	 * column 2 of row 1.
	 */
	public void drawText(Graphics graphics) {

		int charWidth = smallFont.charWidth('\u5b57');
		int lineHeight = smallFont.getHeight() + 2;

		for (int i = 0; i < charLines.length; i++) {

			graphics.setColor(colorForChar(charColors[i]));
			graphics.drawString(charLines[i], 10 + (i % 8) * charWidth,
					20 + (i / 8) * lineHeight, 20);
		}
	}

	/**
	 * Maps colour letters to RGB: 'B' is 0x0000FF, 'R' 0xFF0000 and 'G' 0x00FF00. 'A' and any
	 * other letter give 0xFFEA5F.
	 */
	public static int colorForChar(char c) {
		switch (c) {
		case 'A':
			return 16771679;
		case 'B':
			return 255;
		case 'R':
			return 16711680;
		case 'G':
			return 65280;
		}
		return 16771679;
	}

	// '#' followed by a letter switches the colour of the characters after it.
	public static void parseColorText(String text) {
		int len = text.length();

		char color = 'A';

		int i = 0;

		char ch = 0;

		// Each '#' removes two cells, itself and the letter after it. "ab#Rcd" has 6 characters
		// and gives 4 cells: a and b in colour 'A', c and d in 'R'.
		int count = len;

		for (i = 0; i < len; i++) {

			if (text.charAt(i) == '#')
				count -= 2;
		}

		charLines = new String[count];

		charColors = new char[count];

		int idx = 0;

		for (i = 0; i < len; i++) {

			ch = text.charAt(i);

			if (ch == '#') {

				i++;

				color = text.charAt(i);
			} else {

				charLines[idx] = new StringBuffer().append(ch).append("").toString();

				charColors[idx] = color;

				idx++;
			}
		}
	}

	/**
	 * Every dialogStage returns to play (7). Type 4 also clears player.disabled, and type 8 stops
	 * the camera following. textPending is cleared in all cases.
	 */
	public void onDialogDone() {
		switch (dialogStage) {
		case 4:
			Game.player.disabled = false;
			setScreen((byte) 7);
			break;
		case 8:

			setScreen((byte) 7);
			Game.map.bounded = false;
			break;
		case 11:

			setScreen((byte) 7);
			break;
		case 13:

			setScreen((byte) 7);
			break;
		case 17:

			setScreen((byte) 7);
			break;
		default:
			setScreen((byte) 7);
			break;
		}
		textPending = false;
	}

	/**
	 * For frames 0 to 10 an arc grows 36 degrees a frame until it covers the view. On frame 11 it
	 * picks the next screen: defeat (20) at 0 hp or less, the ending (18) when nextLevel is 99 or
	 * -1, and otherwise loading (1).
	 */
	private void drawCloseTransition(Graphics graphics) {
		GameMIDlet.frameDelay = 80;
		int limit = 10;

		if (pageIndex <= limit) {
			int pageIdx = pageIndex;

			drawProgressArc(pageIdx, limit, TileMapView.cameraX - 200 + 160,
					TileMapView.cameraY - 200 + 120, false);
		} else {

			TileMapView.setCameraPosition(0, 0);

			Game.player.flipped = false;
			if (Game.player.hp <= 0) {
				GameUtil.releaseAllImages();
				System.out.println("in");
				setScreen((byte) 20);
				return;
			} else if (gameData.nextLevel == 99) {

				setScreen((byte) 18);
			} else if (gameData.nextLevel == -1) {

				GameUtil.releaseAllImages();
				setScreen((byte) 18);
			} else {

				if (Game.level == 21) {
					gameData.onFocus(true);
				}
				setScreen((byte) 1);

				// Game.level is assigned after setScreen(1) and before the next paint draws the
				// loading screen.
				Game.level = gameData.nextLevel;
			}
		}

		// This also runs after setScreen, except on the early return at 0 hp, so the next screen
		// starts with pageIndex at 1.
		pageIndex++;
		// rowOffsets[0] grows every frame, and each later row starts once the row above exceeds
		// gridStep (1). Row k therefore first moves on frame k + 1.
		rowOffsets[0]++;
		for (int i = 0; i < rowOffsets.length - 1; i++) {
			if (rowOffsets[i] > gridStep) {
				rowOffsets[i + 1]++;
			}
		}
	}

	private void drawOpenTransition(Graphics graphics) {
		int limit = 10;

		if (pageIndex <= limit) {
			int pageIdx = pageIndex;

			drawProgressArc(pageIdx, limit, TileMapView.cameraX - 200 + 160,
					TileMapView.cameraY - 200 + 120, true);
		} else {

			setScreen((byte) 7);

			introPlaying = false;
		}

		pageIndex++;
	}

	/**
	 * Turns a frame count into an arc angle of (to - from) * (360 / to). With to = 10 and from =
	 * 3, reverse false gives 3 * 36 = 108 degrees and reverse true gives (10 - 3) * 36 = 252, so
	 * the closing arc grows while the opening arc shrinks.
	 */
	public void drawProgressArc(int from, int to, int x, int y, boolean reverse) {

		if (!reverse) {

			from = to - from;
		}

		int angleStep = 360 / to;

		int drawAngle = (to - from) * angleStep;

		// The 400 x 400 box is centred on the view centre (160, 120). Its radius of 200 equals the
		// distance to each corner, sqrt(160 * 160 + 120 * 120), so a full 360-degree shape reaches
		// every corner of the 320 x 240 view.
		Painter.drawShape((byte) 2, TileMapView.cameraX - 200 + 160, TileMapView.cameraY - 200
				+ 120, 400, 400, 90, drawAngle, true,
				20, 0, 3000);
	}

	/**
	 * Four arcs, starting at 0, 90, 180 and 270 degrees, each grow 9 degrees a frame. At pageIndex
	 * 10 each spans 90 degrees, so together they close the circle; frame 11 returns to play (7).
	 */
	public void drawSpinner(Graphics graphics) {

		if (pageIndex < 11) {
			for (int i = 0; i < 4; i++) {

				Painter.drawShape((byte) 2, TileMapView.cameraX - 200 + 160,
						TileMapView.cameraY - 200 + 120, 400, 400, 90 * i,
						pageIndex * 9, true, 20, 0,
						3000);
			}
		} else {

			setScreen((byte) 7);
		}
		pageIndex++;
	}

	/**
	 * Draws the about lines centred at x + 168, 20 pixels apart, plus a single label in the third
	 * slot of drawSoftKeys.
	 */
	private void drawAbout(Graphics graphics, int x, int y) {

		drawFillScreen(graphics, 0);

		drawMenuBackdrop();

		drawCursor(x + 40, y + 10);

		graphics.setFont(smallFont);

		for (int i = 0; i < aboutLines.length; i++) {
			Painter.drawString((byte) 4, aboutLines[i], x + 88 + 80, y + 10 + 30 + i * 20,
					0x10 | 1, 16777215, 1);
		}

		drawSoftKeys("", "", "\u8fd4\u56de");
	}

	/**
	 * Reads /dat/filePath in 2048-byte chunks into a byte buffer and decodes the result as UTF-8.
	 * When the resource cannot be opened, "null" is printed and the result stays empty. On any
	 * exception the message is printed and whatever resultStr held at that point is returned.
	 */
	static String loadTextResource(String filePath) {

		InputStream inputStream = null;

		int bytesRead = 0;

		byte[] buf = null;

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

		buf = new byte[2048];

		String resultStr = "";

		try {
			// "".getClass() is String.class, so the leading slash of /dat/ is what makes the path
			// absolute.
			inputStream = "".getClass().getResourceAsStream(
					new StringBuffer().append("/dat/").append(filePath).toString());

			if (inputStream != null) {
				while ((bytesRead = inputStream.read(buf)) > 0) {
					dataOutputStream.write(buf, 0, bytesRead);
				}
				inputStream.close();

				buf = outputStream.toByteArray();

				resultStr = new String(buf, "UTF-8");
				System.out.println(new StringBuffer().append("strReturn:").append(resultStr).append(
						"  ").append(resultStr.length()).toString());
				System.out.println(new StringBuffer().append("bbb:").append(resultStr.substring(0, 1)).toString());
				System.out.println(new StringBuffer().append("bbb:").append(resultStr.substring(1, 2)).toString());
				System.out.println(new StringBuffer().append("bbb:").append(resultStr.substring(1, 4)).toString());
			} else {

				System.out.println("null");
			}

			dataOutputStream.close();
			outputStream.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("txt load error:").append(filePath).toString());
			e.printStackTrace();
			try {
				inputStream.close();
			} catch (Exception e2) {
			}
		}

		return resultStr;
	}

	/**
	 * Splits on delimiter, dropping a '\r' before each one, trimming lines and skipping empty
	 * ones. Empty text gives no lines. The next search starts one character past the delimiter, so
	 * a longer delimiter leaves its tail on the next line.
	 */
	public static String[] splitLines(String text, String delimiter) {

		Vector lineVector = null;

		String[] lines = null;

		lineVector = new Vector();

		int startIndex = 0;
		boolean isLastLine = false;
		int delimiterIndex = 0;
		// For example, "a\r\n\r\nb" split on "\n" gives "a" and "b"; the blank middle line is
		// dropped.
		while (!isLastLine) {

			delimiterIndex = text.indexOf(delimiter, startIndex);
			if (delimiterIndex == -1) {
				delimiterIndex = text.length();
				isLastLine = true;
			}

			int endIndex = delimiterIndex;
			if (delimiterIndex > 0 && text.charAt(delimiterIndex - 1) == '\r') {
				endIndex = delimiterIndex - 1;
			}
			String line = text.substring(startIndex, endIndex).trim();
			if (!line.equals("")) {

				lineVector.addElement(line);
			}
			startIndex = delimiterIndex + 1;
		}

		lines = new String[lineVector.size()];

		lineVector.copyInto(lines);
		text = null;
		return lines;
	}

	private void drawHelp(Graphics graphics, int x, int y) {

		drawMenuBackdrop();

		int linesPerPage = 4;

		helpPageCount = (helpTexts.length - 1) / linesPerPage + 1;

		if (pageIndex >= helpPageCount || pageIndex < 0) {
			// The formula covers values from -helpPageCount upward, which is enough because the
			// key handler moves one page at a time.
			pageIndex = (pageIndex + helpPageCount) % helpPageCount;
		}

		int startLine = pageIndex * linesPerPage;

		drawFillScreen(graphics, 0);

		Painter.drawString((byte) 4, "\u6e38\u620f\u5e2e\u52a9", 161 + TileMapView.cameraX,
				45 + TileMapView.cameraY, 1 | 16, 0, 111);
		for (int m = 0; m < linesPerPage && startLine + m < helpTexts.length; m++) {
			Painter.drawString((byte) 4, helpTexts[startLine + m], TileMapView.cameraX + 160,
					70 + m * 24 + TileMapView.cameraY, 1 | 16, 0, 111);
		}

		if (pageIndex != 0) {
			Painter.drawString((byte) 4, "<<", 159 + TileMapView.cameraX,
					205 + TileMapView.cameraY, 32 | 8, 0,
					111);
		}

		if (pageIndex != helpPageCount - 1) {
			Painter.drawString((byte) 4, ">>", 161 + TileMapView.cameraX,
					205 + TileMapView.cameraY, 32 | 4, 0,
					111);
		}

		drawSoftKeys("", "", "\u8fd4\u56de");
	}

	/**
	 * Shows the thanks line and quits the MIDlet after 30 frames.
	 */
	private void drawThanks(Graphics graphics) {

		TileMapView.setCameraPosition(0, 0);

		String[] creditLines = { "\u611f\u8c22\u4f7f\u7528" };

		graphics.setFont(smallFont);

		for (int i = 0; i < creditLines.length; i++) {
			Painter.drawString((byte) 4, creditLines[i], 160, 40 + i * 20, 1 | 16,
					16777215, 1);
		}

		if (++pageIndex > 30) {
			GameMIDlet.quit();
		}
	}

	/**
	 * Shows the title and a sound on/off label taken from musicOn; the confirm keys of state 4
	 * flip it.
	 */
	private void drawSettings(Graphics graphics, int x, int y) {

		drawMenuBackdrop();

		drawCursor(x + 40, y + 10);

		drawFillScreen(graphics, 0);
		Painter.drawString((byte) 4, "\u6e38\u620f\u8bbe\u7f6e", 89 + x + 80, 80 + y,
				1 | 16, 16777215, 1);

		Painter.drawString((byte) 4, new StringBuffer().append("\u58f0\u97f3  ").append(musicOn ? "\u5f00" : "\u5173").toString(), 168 + x,
				140 + y, 1 | 16, 16777215, 1);
		drawSoftKeys("\u8bbe\u7f6e", "", "\u8fd4\u56de");
	}

	/**
	 * Below 0 gives max - 1 and above max - 1 gives 0, so (-1, 5) gives 4 and (5, 5) gives 0.
	 * In-range values pass through a byte cast, so they must stay below 128.
	 */
	public int wrapIndex(int index, int max) {

		int wrapped = (byte) index;

		if (index < 0) {

			wrapped = max - 1;
		}

		if (index > max - 1) {

			wrapped = 0;
		}

		return wrapped;
	}

	/**
	 * Rotates direction keys to match the rotated display, unless keyRemap is false, then passes
	 * the key to the handler of the current state. On most screens -6, -5 and KEY_5 confirm, -7
	 * goes back, and menu selections wrap around.
	 */
	public void keyPressed(int keyCode) {

		int remappedKey = keyCode;

		// printDebugCode sees the raw key, before rotation.
		gameData.printDebugCode(remappedKey);

		// Directions are turned to match the buffer, which is drawn rotated.
		switch (keyCode) {

		case -4:

			remappedKey = -1;

			break;
		case -3:

			remappedKey = -2;

			break;
		case -2:

			remappedKey = -4;

			break;
		case -1:

			remappedKey = -3;

			break;
		// Digit directions turn the same way: raw KEY_2 is handled as KEY_4, KEY_4 as KEY_8, KEY_6
		// as KEY_2 and KEY_8 as KEY_6.
		case KEY_2:

			remappedKey = KEY_4;

			break;
		case KEY_4:

			remappedKey = KEY_8;

			break;
		case KEY_6:

			remappedKey = KEY_2;

			break;
		case KEY_8:

			remappedKey = KEY_6;

			break;
		default:
			break;
		}

		if (!keyRemap) {
			remappedKey = keyCode;
		}

		switch (state) {
		case -3:
			Extras.handleSplashKey(remappedKey);
			break;
		// Any key skips the fades: -2 goes to -1, -1 to the loading bar (34), and 0 to the main
		// menu.
		case -2:
			setScreen((byte) -1);
			break;
		case -1:
			setScreen((byte) 34);
			break;
		case 0:
			setScreen((byte) 2);
			break;
		case 2:
			switch (remappedKey) {
			// Confirm only sets pendingConfirm; drawMainMenu carries out the choice in the next
			// paint.
			case -6:
			case -5:
			case KEY_5:
				if (!pendingConfirm) {

					pendingConfirm = true;
				}

				break;
			// Moves to the next entry, wrapping from 4 to 0; the up keys below wrap from 0 to 4.
			case -4:
			case -2:
			case KEY_6:
			case KEY_8:
				pressedDown = true;

				if (optionIndex < mainMenuItems.length - 1) {
					optionIndex++;
					break;
				}

				optionIndex = 0;

				break;
			case -3:
			case -1:
			case KEY_2:
			case KEY_4:
				pressedUp = true;

				if (optionIndex > 0) {
					optionIndex--;
					break;
				}

				optionIndex = mainMenuItems.length - 1;

				break;

			default:
				break;
			}

			break;
		case 3:
			switch (remappedKey) {
			// -7 resumes play at once. Confirm runs the entry in pageIndex: 0 plays, 1 opens help,
			// and 2 releases images and returns to the main menu.
			case -7:
				setScreen((byte) 7);
				break;
			case -6:
			case -5:
			case KEY_5:
				if (pendingConfirm) {

					switch (pageIndex) {

					case 0:
						setScreen((byte) 7);
						break;

					case 1:
						setScreen((byte) 5);
						break;
					case 2:
						GameUtil.releaseAllImages();
						setScreen((byte) 2);
						break;
					}

					pendingConfirm = false;

					pageIndex = 0;
				}

				break;

			case -4:
			case -2:
			case KEY_6:
			case KEY_8:
				if (pageIndex < pauseMenuItems.length - 1) {
					pageIndex++;
					break;
				}

				pageIndex = 0;

				break;
			case -3:
			case -1:
			case KEY_2:
			case KEY_4:
				if (pageIndex > 0) {
					pageIndex--;
					break;
				}

				pageIndex = pauseMenuItems.length - 1;

				break;

			default:
				break;
			}

			break;
		case 4:
			switch (remappedKey) {
			// Back returns to prevState, whichever of the main menu, pause or play was drawn last.
			case -7:
				setScreen(prevState);
				break;

			case -6:
			case -5:
			case KEY_5:
				musicOn = !musicOn;
				break;
			default:
				break;
			}

			break;
		case 5:
			switch (remappedKey) {

			// Both soft keys leave help. Only -4, -3, KEY_4 and KEY_6 turn pages.
			case -7:
			case -6:
				pageIndex = 0;

				setScreen(prevState);

				break;

			case -4:
			case KEY_6:
				if (pageIndex < helpPageCount - 1) {
					pageIndex++;
					break;
				}
				pageIndex = 0;

				break;
			case -3:
			case KEY_4:
				if (pageIndex > 0) {
					pageIndex--;
					break;
				}

				pageIndex = helpPageCount - 1;

				break;
			default:
				break;
			}
			break;
		case 6:
			switch (remappedKey) {
			case -7:
			case -6:
				setScreen(prevState);
				break;
			default:
				break;
			}

			break;
		// Play and state 43 pass the rotated key to the player.
		case 7:
		case 43:
			Game.player.handleKey(remappedKey);
			break;
		case 8:
			switch (remappedKey) {
			// Option 0 restarts the level with 20 hp, 200 gold and wave 0 through the loading
			// screen. Option 1 goes to the main menu.
			case -6:
			case -5:
			case KEY_5:
				if (!pendingConfirm) {

					pendingConfirm = true;
				}

				switch (optionIndex) {

				case 0:
					Game.player.hp = 20;
					gameData.gold = 200;
					gameData.wave = 0;

					setScreen((byte) 1);
					break;

				case 1:
					setScreen((byte) 2);
					break;

				default:
					break;
				}

				pendingConfirm = false;

				break;
			case -4:
			case -2:
			case KEY_6:
			case KEY_8:
				pressedDown = true;

				if (optionIndex < retryItems.length - 1) {
					optionIndex++;
					break;
				}

				optionIndex = 0;

				break;
			case -3:
			case -1:
			case KEY_2:
			case KEY_4:
				pressedUp = true;

				if (optionIndex > 0) {
					optionIndex--;
					break;
				}

				optionIndex = retryItems.length - 1;

				break;

			default:
				break;
			}

			break;
		case 9:
			switch (remappedKey) {
			case -6:
				setScreen((byte) 7);
				break;

			default:
				break;
			}

			break;
		case 10:
			switch (remappedKey) {
			case -5:
			case -2:
			case KEY_5:
			case KEY_8:
				// Only the first confirm or down key counts; later ones change nothing until KEY_0
				// ends the dialog.
				if (!battleStarted) {

					battleStarted = true;

					pageIndex = 0;
				}

				break;
			case KEY_0:
				onDialogDone();
				battleStarted = false;

				pageIndex = 0;

				break;
			default:
				break;
			}

			break;
		case 11:
			switch (remappedKey) {
			case -7:
				setScreen((byte) 2);
				break;
			// Confirm starts the level under the cursor: Game.level becomes pageIndex, then
			// resetGameData runs and the loading screen follows.
			case -6:
			case -5:
			case KEY_5:
				if (!pendingConfirm) {
					pendingConfirm = true;
				}

				Game.level = (byte) pageIndex;

				resetGameData();
				setScreen((byte) 1);
				break;
			case -4:
			case -2:
			case KEY_6:
			case KEY_8:
				// Moves right up to level 18 but never onto a locked level; at 3 with unlocked[4]
				// false, the cursor stays at 3.
				pageIndex++;

				if (pageIndex > 18) {

					pageIndex = 18;
				}

				if (!unlocked[pageIndex]) {

					pageIndex--;
				}

				break;
			case -3:
			case -1:
			case KEY_2:
			case KEY_4:
				pageIndex--;

				if (pageIndex < 0) {

					pageIndex = 0;
				}

				break;

			default:
				break;
			}

			break;
		case 17:
			if (pageIndex >= 84) {
				GameUtil.releaseAllImages();
				setScreen((byte) 2);
			}

			break;
		case 19:
			switch (remappedKey) {
			case -6:
			case -5:
			case KEY_5:
				if (!pendingConfirm) {

					pendingConfirm = true;
				}

				switch (optionIndex) {

				// Below level 18 the next level is unlocked and saved, so 5 becomes 6 with
				// unlocked[6] set, and loading starts. After level 18 the game returns to the main
				// menu.
				case 0:
					if (Game.level < 18) {
						Game.level++;
						unlocked[Game.level] = true;
						saveGame();
						gameData.wave = 0;
						setScreen((byte) 1);
						break;
					}
					GameUtil.releaseAllImages();
					setScreen((byte) 2);
					break;

				case 1:
					setScreen((byte) 2);
					GameUtil.releaseAllImages();
					break;

				default:
					break;
				}

				pendingConfirm = false;

				break;
			case -4:
			case -2:
			case KEY_6:
			case KEY_8:
				pressedDown = true;

				if (optionIndex < retryItems.length - 1) {
					optionIndex++;
					break;
				}

				optionIndex = 0;

				break;
			case -3:
			case -1:
			case KEY_2:
			case KEY_4:
				pressedUp = true;

				if (optionIndex > 0) {
					optionIndex--;
					break;
				}

				optionIndex = retryItems.length - 1;

				break;
			default:
				break;
			}

			break;
		case 20:
			switch (remappedKey) {
			case -7:
				setScreen((byte) 2);
				break;
			case -6:
			case -5:
			case KEY_5:
				// Images are released before either choice. Option 0 retries with full hp and
				// energy, option 1 goes to the main menu.
				GameUtil.releaseAllImages();

				switch (pageIndex) {

				case 0:
					setScreen((byte) 1);
					Game.player.hp = Game.player.hpFull;
					Game.player.energy = Game.player.maxEnergy;
					break;
				case 1:
					setScreen((byte) 2);
					break;
				}

				pageIndex = 0;

				break;
			case -4:
			case -2:
			case KEY_6:
			case KEY_8:
				if (pageIndex < 1) {
					pageIndex++;
					break;
				}

				pageIndex = 0;
				break;
			case -3:
			case -1:
			case KEY_2:
			case KEY_4:
				if (pageIndex > 0) {
					pageIndex--;
					break;
				}

				pageIndex = 1;

				break;
			default:
				break;
			}

			break;
		case 22:

			switch (remappedKey) {

			case -6:
			case -5:
			case KEY_5:
				// Confirm is ignored for the first 30 frames of the story.
				if (pageIndex > 30) {
					if (storyShown) {

						setScreen((byte) 18);

						pendingText = null;
					} else {

						pendingText = null;
						setScreen((byte) 17);
					}

				}

				break;

			default:
				break;
			}

			break;
		case 23:
			cityScreen.onKeyPressed(remappedKey);
			break;
		case 25:
			handleTutorialKey(remappedKey);

			break;
		case 30:
		case 31:

			cityScreen.handleSaveKey(remappedKey);

			break;
		case 33:
			// Either answer goes on to the loading bar (34): -7 turns music off and confirm turns
			// it on.
			switch (remappedKey) {
			case -7:
				musicOn = false;
				setScreen((byte) 34);
				break;
			case -6:
			case -5:
			case KEY_5:
				musicOn = true;
				setScreen((byte) 34);
				break;
			default:
				break;
			}

			break;
		case 35:
			switch (remappedKey) {
			case -7:
				setScreen((byte) 23);
				break;
			case -6:
			case -5:
			case KEY_5:
				setScreen((byte) 36);
				break;

			default:
				break;
			}

			break;
		case 36:
			switch (remappedKey) {
			case -7:
				setScreen(prevState);
				break;
			case -4:
			case -3:
			case KEY_4:
			case KEY_6:
				// XOR with 1 flips pageIndex between 0 and 1.
				pageIndex ^= 1;
				break;
			default:
				break;
			}

			break;
		case 44:
			gameData.printDebugCode(remappedKey);
			// Left and right keys give 0 and 1, up and down give 2 and 3, as codes after rotation.
			switch (remappedKey) {
			case -4:
			case KEY_6:
				lastDirection = 1;
				break;
			case -3:
			case KEY_4:
				lastDirection = 0;
				break;
			case -2:
			case KEY_8:
				lastDirection = 3;
				break;
			case -1:
			case KEY_2:
				lastDirection = 2;
				break;
			default:
				break;
			}
			break;
		case 45:
			setScreen((byte) 7);
			break;
		case 50:
			// Restores the saved state directly rather than through setScreen, so pageIndex and
			// optionIndex keep their values.
			state = savedState;

			backgroundPaused = false;
			break;

		case 60:
			switch (remappedKey) {

			case -7:
				setScreen((byte) 3);
				break;
			case -6:
			case -5:
			case KEY_5:
				// Option 0 returns to the main menu with images released; option 1 goes back to
				// pause.
				switch (pageIndex) {

				case 0:
					setScreen((byte) 2);
					GameUtil.releaseAllImages();
					break;
				case 1:
					setScreen((byte) 3);
					break;
				}

				pageIndex = 0;

				break;
			case -4:
			case -2:
			case KEY_6:
			case KEY_8:
				if (pageIndex < 1) {
					pageIndex++;
					break;
				}

				pageIndex = 0;

				break;
			case -3:
			case -1:
			case KEY_2:
			case KEY_4:
				if (pageIndex > 0) {
					pageIndex--;
					break;
				}

				pageIndex = 1;

				break;
			default:
				break;
			}

			break;
		// Confirm returns to prevState, and -7 moves on to state 71, where -7 quits and confirm
		// sets exit mode 1 before quitting.
		case 70:
			switch (remappedKey) {

			case -7:
				setScreen((byte) 71);

				break;
			case -6:
			case -5:
			case KEY_5:
				setScreen(prevState);

				break;
			default:
				break;
			}

			break;
		case 71:
			switch (remappedKey) {

			case -7:
				GameMIDlet.quit();

				break;
			case -6:
			case -5:
			case KEY_5:
				GameMIDlet.setExitMode(1);
				GameMIDlet.quit();

				break;
			default:
				break;
			}

			break;
		case 73:
			switch (remappedKey) {

			// -7 returns to the main menu, and -6 sets exit mode 0 and quits.
			case -7:
				setScreen((byte) 2);

				break;
			case -6:
				GameMIDlet.setExitMode(0);
				GameMIDlet.quit();

				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Clears the direction and the key's bit. In play, state 43 and the tutorial (25), the player
	 * also gets the release, with the raw unrotated code, and holdTime restarts.
	 */
	public void keyReleased(int keyCode) {

		lastDirection = -1;

		if (state == 7 || state == 43 || state == 25) {

			Game.player.handleKeyRelease(keyCode);

			clearFlag(keyCode);

			holdTime = 0;
		}

		clearFlag(keyCode);
	}

	public void drawMenuOverlay(Graphics graphics, int x, int y, int w, int h) {
	}

	private void drawSprites(Graphics graphics) {

		sortSprites();

		for (int i = 0; i < GameUtil.spriteCount; i++) {

			GameUtil.drawSpriteSlot(graphics, GameUtil.spriteIds[i]);
		}

		// Resets the queue, so each frame starts empty.
		GameUtil.spriteCount = 0;
	}

	// Insertion sort of the queued sprites by layer.
	private void sortSprites() {

		int i = 0;

		int j = 0;

		int val = 0;

		for (i = 1; i < GameUtil.spriteCount; i++) {

			// Only an entry smaller than its predecessor is moved. The strict < keeps entries with
			// equal layers in queue order, so on the same layer the later queued entry draws over
			// the earlier one.
			if (GameUtil.spriteLayer[GameUtil.spriteIds[i]] < GameUtil.spriteLayer[GameUtil.spriteIds[i - 1]]) {

				val = GameUtil.spriteIds[i];

				j = i - 1;

				do {

					GameUtil.spriteIds[j + 1] = GameUtil.spriteIds[j];
					j--;
				} while (j >= 0 && GameUtil.spriteLayer[val] < GameUtil.spriteLayer[GameUtil.spriteIds[j]]);

				GameUtil.spriteIds[j + 1] = val;
			}
		}
	}

	public void showNotify() {
	}

	/**
	 * Called by MIDP when the canvas leaves the display. The current state is saved once, the
	 * pause screen (50) is shown and held keys are cleared. A second call while paused keeps the
	 * first saved state.
	 */
	public void hideNotify() {

		if (!backgroundPaused)
			savedState = state;
		backgroundPaused = true;
		state = 50;
		keyBits = 0;
	}

	public void drawCursor(int x, int y) {
		Painter.drawImage(54, x, y, 20, (byte) 0, 1);
	}

	/**
	 * Nested rounded rectangles, each inset by one pixel, ending in a filled 0xFF8000 interior.
	 * fill adds a black rectangle and a rim two pixels outside.
	 */
	public static void drawFrame(int x, int y, int w, int h, int layer, boolean fill) {
		if (fill) {
			Painter.drawRect((byte) 1, x - 2, y - 2, w + 4, h + 4, true, 20,
					0, layer);
			Painter.drawShape((byte) 0, x - 1, y - 1, w + 2, h + 2, 4, 4, true, 20,
					5765631, layer);
		}
		Painter.drawShape((byte) 0, x, y, w, h, 4, 4, true, 20, 10820132, layer);
		Painter.drawShape((byte) 0, x + 1, y + 1, w - 2, h - 2, 4, 4, true, 20, 16772191,
				layer);
		Painter.drawRect((byte) 1, x + 2, y + 2, w - 4, h - 4, true, 20, 16744448,
				layer);
	}

	/**
	 * Arms the popup: drawPopup shows items, then switches to screenId.
	 */
	public static void showMenu(String[] items, byte screenId) {

		popupNextState = screenId;

		popupLines = items;

		setScreen((byte) 40);
	}

	/**
	 * pageIndex counts the popup frames, and the 11th paint switches to popupNextState. The box is
	 * drawn 72 pixels left of x and is 320 pixels wide.
	 */
	public void drawPopup(int x, int y) {

		drawListBox(x - 72, y, 320, 25 * popupLines.length + 1, popupLines, 20);
		if (++pageIndex > 10) {

			setScreen(popupNextState);
		}
	}

	/**
	 * Height comes from items.length: 25 per item + 1, for example 76 for three items. Nothing is
	 * drawn while gameData.cooldown is above 0. Each label is drawn twice, the first one pixel
	 * down and right as a shadow.
	 */
	public static void drawListBox(int x, int y, int w, int h, String[] items, int layer) {

		if (gameData.cooldown > 0)
			return;
		int boxH = 25 * items.length + 1;
		Painter.drawRect((byte) 1, x, y, w, boxH, true, 20, 6371384, layer);
		Painter.drawRect((byte) 1, x, y + 1, w, boxH - 2, true, 20, 6371384,
				layer);
		Painter.drawRect((byte) 1, x, y + 2, w, boxH - 4, true, 20, 5743319, layer);
		for (int i = 0; i < items.length; i++) {

			Painter.drawString((byte) 4, items[i], x + w / 2 + 1, y
					+ 3 + 25 * i + 1, 1 | 16, 11711407, layer);
			Painter.drawString((byte) 4, items[i], x + w / 2, y + 3 + 25
					* i, 1 | 16, 16777215, layer);
		}
	}

	public static final String intToString(int value) {

		return new Integer(value).toString();
	}

	/**
	 * shadow lowers the text by one pixel, and the text is drawn one layer above layer.
	 */
	public void drawLabel(int layer, boolean shadow, int x, int y, String text,
			int color) {

		Painter.drawString((byte) 4, text, x, shadow ? (y + 1) : y, 20, color,
				layer + 1);
	}

	/**
	 * From pageIndex 4 it passes step pageIndex - 4 to drawProgressBar, so steps run from 0 to 20.
	 * At pageIndex 25 the banner ends and pageIndex returns to 0.
	 */
	public void drawBanner(int x, int y, int index) {

		if (bannerShowing) {

			if (pageIndex > 3) {

				drawProgressBar(x, y, pageIndex - 4, bannerLines[index]);
			}

			pageIndex++;

			if (pageIndex == 25) {

				bannerShowing = false;

				pageIndex = 0;
			}
		}
	}

	/**
	 * Steps 0 to 4 widen a 1-pixel line out from the centre, 1 + 80 * step wide (321 at step 4).
	 * Steps 5 to 7 give the bar heights of 7, 15 and 22 pixels. From step 8 the full 30-pixel bar
	 * shows the text.
	 */
	public void drawProgressBar(int x, int y, int step, String text) {

		int barHeight = 30;

		int centerX = 160;

		int centerY = 120;

		if (step <= 4) {

			Painter.drawRect((byte) 1, x + centerX - (320 * step) / (2 * 4), y + centerY,
					1 + (320 * step) / 4, 1, true, 20, 470404,
					100);
		} else if (step < 8) {

			Painter.drawRect((byte) 1, x, y + centerY - ((step - 4) * barHeight) / (2 * 4), 320,
					((step - 4) * barHeight) / 4, true, 20, 470404,
					100);
		} else if (step >= 8) {

			Painter.drawRect((byte) 1, x, y + centerY - barHeight / 2, 320, barHeight,
					true, 20, 470404, 100);
			Painter.drawString((byte) 4, text, x + centerX, y + centerY - barHeight / 2
					+ 3, 1 | 16, 15724416, 100);
		}
	}

	/**
	 * Asks about music over a black screen. Its labels go through the static drawSoftKeys, which
	 * uses the 240 x 320 layout in this state.
	 */
	public void drawMusicPrompt(Graphics graphics) {

		String prompt = "\u662f\u5426\u5f00\u542f\u97f3\u4e50";

		drawFillScreen(graphics, 0);

		Painter.drawImage(65, TileMapView.cameraX + 320 / 2 - 15, 120 + TileMapView.cameraY
				- 10, 32 | 4, (byte) 0, 20);

		Painter.drawString((byte) 4, prompt, 160, 120, 1 | 16, 16771679, 50);

		drawSoftKeys("\u662f", "", "\u5426");
	}

	/**
	 * Second loading sequence. pageIndex is incremented before the switch, so the CityScreen costs
	 * load on frame 3, the SpriteDataLoader resources on frame 6, and frame 11 moves to state 17.
	 */
	public void drawLoadingBar(Graphics graphics) {

		drawFillScreen(graphics, 0);

		String loadingStr = "\u52a0\u8f7d\u4e2d";
		int loadingY = 50;
		int maxW = 10;

		Painter.drawString((byte) 4, loadingStr, TileMapView.cameraX + 160, TileMapView.cameraY + 120 - 10, 1 | 16,
				16771679, 10);
		int barY = TileMapView.cameraY + 120 + 15;

		// The width uses pageIndex before this frame's increment, so the first frame draws an
		// empty bar.
		Painter.drawRect((byte) 1, TileMapView.cameraX, barY, (pageIndex * 320) / maxW, 2, true, 20,
				16711680, 10);

		pageIndex++;

		switch (pageIndex) {

		case 3:
			cityScreen.initCosts();
			break;

		case 6:
			SpriteDataLoader.loadAllResources();
			break;

		case 11:
			setScreen((byte) 17);
			break;

		}
	}

	// White pixels stay; every other pixel becomes gray from its green channel.
	public static int[] toGrayscale(Image image) {

		int[] pixels = null;

		int r = 0;

		int g = 0;

		int b = 0;

		pixels = new int[image.getWidth() * image.getHeight()];

		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(),
				image.getHeight());

		for (int i = 0; i < pixels.length; i++) {

			r = (pixels[i] & 0x00FF0000) >> 16;

			g = (pixels[i] & 0x0000FF00) >> 8;

			b = (pixels[i] & 0x000000FF);

			// Pixels from getRGB carry alpha, so only 0x00FFFFFF, fully transparent white, equals
			// 16777215 and is kept. Opaque white 0xFFFFFFFF is converted like any other pixel.
			if (pixels[i] == 16777215) {

			} else {

				// Each gray pixel is opaque; 0xFF336699, for example, has green 0x66 and becomes
				// 0xFF666666.
				pixels[i] = (g << 16) | (g << 8) | g | 0xFF000000;
			}
		}

		return pixels;
	}

	/**
	 * Leaves CityScreen.archive a fresh zeroed byte[40][30] and CityScreen.queue a byte[5][30].
	 * Wave count, wave data and selection are cleared before cityScreen.applyUnitBonuses().
	 */
	public void resetGameData() {

		System.out.println("in");

		Game.player.waveCount = 0;

		int i = 0;

		int j = 0;

		i = 0;
		while (i < CityScreen.archive.length) {
			CityScreen.archive = new byte[40][30];
			i++;
		}
		j = 0;
		while (j < CityScreen.queue.length) {
			CityScreen.queue = new byte[5][30];
			j++;
		}

		Game.player.speed = 1;

		gameData.waves = null;

		Game.player.selection = 0;

		cityScreen.applyUnitBonuses();
	}

	/**
	 * Shows images 72 and 71 for 41 frames, then the main menu, which drops both from the image
	 * cache.
	 */
	public void drawOpening(Graphics graphics) {

		drawFillScreen(graphics, 0);

		Painter.drawImage(72, TileMapView.cameraX, TileMapView.cameraY, 20, (byte) 0, 0);

		Painter.drawImage(71, TileMapView.cameraX + 20, TileMapView.cameraY, 20, (byte) 0, 1);

		pageIndex++;

		if (pageIndex > 40) {

			setScreen((byte) 2);
		}
	}

	/**
	 * Gives each key its own bit. The seven codes -1 to -7 take 1 to 64, and KEY_0 to KEY_9 take
	 * 128 to 65536. Any other code gives 0, so setFlag and clearFlag leave keyBits unchanged for
	 * it and isFlagSet returns false.
	 */
	public static int keyToBit(int keyCode) {
		switch (keyCode) {

		case -7:
			return 32;
		case -6:
			return 16;
		case -5:
			return 64;
		case -4:
			return 8;
		case -3:
			return 4;
		case -2:
			return 2;
		case -1:
			return 1;
		case KEY_0:
			return 128;
		case KEY_1:
			return 256;
		case KEY_2:
			return 512;
		case KEY_3:
			return 1024;
		case KEY_4:
			return 2048;
		case KEY_5:
			return 4096;
		case KEY_6:
			return 8192;
		case KEY_7:
			return 16384;
		case KEY_8:
			return 32768;
		case KEY_9:
			return 65536;

		default:
			return 0;
		}
	}

	public static boolean isFlagSet(int keyCode) {

		return (keyBits & keyToBit(keyCode)) != 0;
	}

	public static void setFlag(int keyCode) {

		keyBits |= keyToBit(keyCode);
	}

	public static void clearFlag(int keyCode) {

		// XOR with 0xFFFFFFFF inverts the mask, so KEY_5 clears only bit 4096.
		keyBits &= (keyToBit(keyCode) ^ 0xFFFFFFFF);
	}

	public void drawHook(int x, int y, int unused) {
	}

	/**
	 * Runs only in play (7). After 4 frames it opens the first step still at 0, passing over steps
	 * at 1 (running) or 2 (done). setScreen(7) on return zeroes pageIndex, so each next step waits
	 * another 4 frames.
	 */
	public void advanceTutorial() {

		if (state != 7)
			return;

		pageIndex++;

		if (pageIndex < 4)
			return;

		int i = 0;
		for (i = 0; i < tutorialSteps.length; i++) {

			if (tutorialSteps[i] == 2) {
				continue;
			}

			if (tutorialSteps[i] != 0) {
				continue;
			}

			startTutorialStep(i);
			return;
		}
	}

	public void drawTutorialHint(int unused, int unused2) {

		int i = 0;

		int maxLen = 0;

		String word = null;

		Vector lines = null;

		int px = tutorialCell[0];

		int py = tutorialCell[1];

		// The icon sits at the centre of tile tutorialCell = (2, 3): x = 2 * tileWidth + tileWidth /
		// 2. It bobs 0 to 2 pixels through iconFrame. hintIndex indexes tutorialHints and
		// tutorialHintRects, which have 4 entries each.
		int x = px * TileMapView.tileWidth + TileMapView.tileWidth / 2;

		int y = py * TileMapView.tileHeight + TileMapView.tileHeight / 2;

		lines = wrapText(tutorialHints[hintIndex], 10);

		for (i = 0; i < lines.size(); i++) {

			word = (String) lines.elementAt(i);

			if (word.length() > maxLen) {

				maxLen = word.length();
			}

			// The bubble frame is drawn once per wrapped line, always at the same spot above and
			// to the left of the icon.
			Painter.drawImageRect(127, x - 40 - 3, y - 30
					- 12, tutorialHintRects[hintIndex], 20, (byte) 0, 201);
		}

		// pageIndex counts hint frames while state 25 is shown.
		pageIndex++;

		Painter.drawImage(44, x - 40 - 13, y - 30 - 22,
				20, (byte) 0, 200);

		Painter.drawImage(53, x, y + iconFrame, 33, (byte) 0,
				200);

		iconFrame++;

		if (iconFrame > 2) {
			iconFrame = 0;
		}
	}

	/**
	 * Only a step at 0 starts. It becomes 1, and the hint screen (25) shows it.
	 */
	public void startTutorialStep(int step) {

		if (tutorialSteps[step] == 0) {

			hintIndex = step;

			setScreen((byte) 25);

			tutorialSteps[step] = 1;

			pageIndex = 0;
		}
	}

	/**
	 * True only when both coordinates are equal.
	 */
	boolean pointMatches(int px, int py, int ex, int ey) {

		if (px == ex && py == ey) {
			return true;
		}

		return false;
	}

	/**
	 * The player sees every key first. Confirm (KEY_5 or -5) with the cursor on tutorialCell (2,
	 * 3) finishes whichever step is at 1: it becomes 2 and play resumes. Steps 1 to 3 also set up
	 * the build panel or start the waves.
	 */
	public void handleTutorialKey(int keyCode) {

		Game.player.handleCursorKey(keyCode);

		if (tutorialSteps[0] == 1 && (keyCode == KEY_5 || keyCode == -5)) {

			boolean matched = pointMatches(tutorialCell[0], tutorialCell[1], Game.player.x, Game.player.y);

			if (matched) {

				tutorialSteps[0] = 2;

				setScreen((byte) 7);
			}
		}

		if (tutorialSteps[1] == 1 && (keyCode == KEY_5 || keyCode == -5)) {

			boolean matched = pointMatches(tutorialCell[0], tutorialCell[1], Game.player.x, Game.player.y);

			if (matched) {

				tutorialSteps[1] = 2;

				setScreen((byte) 7);

				buildPanelLocked = true;
				CityScreen.setScreenState(0);
			}
		}

		if (tutorialSteps[2] == 1 && (keyCode == KEY_5 || keyCode == -5)) {

			boolean matched = pointMatches(tutorialCell[0], tutorialCell[1], Game.player.x, Game.player.y);

			if (matched) {

				tutorialSteps[2] = 2;

				setScreen((byte) 7);

				CityScreen.actionMode = 1;

				buildPanelLocked = false;

				CityScreen.setScreenState(7);
			}
		}

		if (tutorialSteps[3] == 1 && (keyCode == KEY_5 || keyCode == -5)) {

			boolean matched = pointMatches(tutorialCell[0], tutorialCell[1], Game.player.x, Game.player.y);

			if (matched) {

				Game.running = true;

				tutorialSteps[3] = 2;

				setScreen((byte) 7);
			}
		}
	}

	/**
	 * Draws a copy one pixel down and right as a shadow, then the label in a second colour on top.
	 */
	public void drawShadowText(String label, int x, int y, int align, int styleId) {

		Painter.drawString((byte) 4, label, x + 1, y + 1, align,
				15596295, styleId);

		Painter.drawString((byte) 4, label, x, y, align, 16129030,
				styleId);
	}

	/**
	 * Record layout: one byte for level, one boolean for Game.running, then unlocked.length
	 * booleans, 21 bytes for 19 levels. loadGame reads the same order, so both must change
	 * together. The first addRecord in an empty store gets record ID 1, which setRecord and
	 * getRecord use after that. Errors are only printed.
	 */
	public void saveGame() {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		DataOutputStream dos = new DataOutputStream(bos);

		try {

			dos.writeByte(Game.level);

			dos.writeBoolean(Game.running);

			for (int i = 0; i < unlocked.length; i++) {
				dos.writeBoolean(unlocked[i]);
			}

			byte[] result = bos.toByteArray();

			RecordStore recordStore = RecordStore.openRecordStore("gtdsg", true);

			if (recordStore.getNumRecords() == 0) {

				recordStore.addRecord(result, 0, result.length);
			} else {

				recordStore.setRecord(1, result, 0, result.length);
			}

			dos.close();
			recordStore.closeRecordStore();

			bos.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * openRecordStore with createIfNecessary false throws when "gtdsg" does not exist, which
	 * leaves recordStore null and the result false. A store that opens counts as a save even if it
	 * holds no record.
	 */
	public boolean hasSave() {

		boolean hasSave = true;

		RecordStore recordStore = null;
		try {

			recordStore = RecordStore.openRecordStore("gtdsg", false);
			recordStore.closeRecordStore();
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (recordStore == null) {

			System.out.println("4982");
			hasSave = false;
		}

		recordStore = null;

		return hasSave;
	}

	/**
	 * Fields are assigned as they are read, so a short or corrupt record can leave level and
	 * Game.running loaded and unlocked only partly updated.
	 */
	public void loadGame() {

		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("gtdsg", false);

			byte[] records = recordStore.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(records);

			DataInputStream dis = new DataInputStream(bais);

			// Reads in saveGame's order: the level byte, the running flag, then one flag per
			// level.
			Game.level = dis.readByte();

			Game.running = dis.readBoolean();
			for (int i = 0; i < unlocked.length; i++) {

				unlocked[i] = dis.readBoolean();
			}

			bais.close();

			recordStore.closeRecordStore();

		} catch (Exception e) {

			e.printStackTrace();
		}
		if (recordStore == null) {

			System.out.println("4982");
			int result = 0;
		}

		recordStore = null;
	}

}
