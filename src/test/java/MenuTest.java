import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menus around the game, driven by keys as a player presses them. The screen is drawn turned a
 * quarter turn, so GameScreen.keyPressed turns the arrows: on the device, down (-2) and 8 move
 * right/forward in the picture and up (-1) and 2 move left/back.
 */
public class MenuTest {
	static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	@After
	public void tearDown() throws Exception {
		if (MIDletBridge.getCurrentMIDlet() == GameHarness.midlet) {
			GameHarness.stop();
		}
	}

	/** Presses the key and waits for the state the game should reach. */
	private static void go(int key, int state) throws Exception {
		GameHarness.press(key);
		GameHarness.waitFor("GameScreen", "state", state, 10000);
	}

	/** Waits for a GameScreen counter (keys reach the game through the emulator's event queue). */
	private static void expect(String field, int value) throws Exception {
		GameHarness.waitFor("GameScreen", field, value, 5000);
	}

	/** Waits until the emulator has let the MIDlet go, without asking it to quit. */
	private static void waitQuit() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (MIDletBridge.getCurrentMIDlet() == GameHarness.midlet) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the MIDlet did not quit");
			}
			Thread.sleep(10);
		}
	}

	private static RecordStore save() throws Exception {
		return GameHarness.store().openRecordStore("gtdsg", true);
	}

	/** The wrap rule: up from the first entry is exit, down from exit is new game. */
	@Test
	public void mainMenuWrapsAndOpensEachEntry() throws Exception {
		GameHarness.toMainMenu(null, 20);
		GameHarness.pressAll(UP);
		expect("optionIndex", 4);
		GameHarness.pressAll(DOWN);
		expect("optionIndex", 0);

		// new game, help, about, "more games", exit; soft right leaves each but "more games".
		int[] opens = { 11, 5, 6, 70, 73 };
		for (int i = 0; i < opens.length; i++) {
			for (int d = 0; d < i; d++) {
				GameHarness.pressAll(DOWN);
			}
			go(FIRE, opens[i]);
			go(opens[i] == 70 ? SOFT_LEFT : SOFT_RIGHT, 2);
		}
	}

	/** The locked-level rule: a saved campaign opens levels 0-2, the cursor stops at 2. */
	@Test
	public void newGameLoadsSaveAndStartsAnUnlockedLevel() throws Exception {
		GameHarness.toMainMenu(null, 20);
		byte[] record = new byte[21];
		record[0] = 2;
		record[2] = record[3] = record[4] = 1;
		save().addRecord(record, 0, record.length);

		go(FIRE, 11);
		GameHarness.pressAll(DOWN, DOWN, DOWN, DOWN);
		expect("pageIndex", 2);
		GameHarness.pressAll(UP);
		expect("pageIndex", 1);
		go(SOFT_RIGHT, 2);

		go(FIRE, 11);
		GameHarness.pressAll(DOWN, DOWN);
		go(FIRE, 1);
		assertEquals(2, GameHarness.stat("Game", "level"));
		// Past level 0 a level opens on the build panel (23).
		GameHarness.waitFor("GameScreen", "state", 23, 20000);
	}

	/** Help turns its pages with the arrows and returns; about returns. */
	@Test
	public void helpAndAboutShowAndReturn() throws Exception {
		GameHarness.toMainMenu(null, 20);
		GameHarness.pressAll(DOWN);
		go(FIRE, 5);
		GameHarness.frames(2);
		GameHarness.pressAll(DOWN, DOWN);
		expect("pageIndex", 2);
		GameHarness.pressAll(UP);
		expect("pageIndex", 1);
		go(SOFT_RIGHT, 2);

		GameHarness.pressAll(DOWN, DOWN);
		go(FIRE, 6);
		go(SOFT_LEFT, 2);
	}

	/** "More games" goes back on select, and on to the leave page, whose key quits. */
	@Test
	public void moreGamesLeavesTheGame() throws Exception {
		GameHarness.toMainMenu(null, 20);
		GameHarness.pressAll(UP, UP);
		go(FIRE, 70);
		go(FIRE, 2);
		GameHarness.pressAll(UP, UP);
		go(FIRE, 70);
		go(SOFT_RIGHT, 71);
		GameHarness.press(SOFT_LEFT);
		waitQuit();
		assertEquals(1, GameHarness.stat("GameMIDlet", "exitMode"));
	}

	/** Exit's right soft key returns to the menu, the left one quits. */
	@Test
	public void exitConfirmQuitsOrReturns() throws Exception {
		GameHarness.toMainMenu(null, 20);
		GameHarness.pressAll(UP);
		go(FIRE, 73);
		go(SOFT_RIGHT, 2);
		GameHarness.pressAll(UP);
		go(FIRE, 73);
		GameHarness.press(SOFT_LEFT);
		waitQuit();
		assertEquals(0, GameHarness.stat("GameMIDlet", "exitMode"));
	}

	/**
	 * MicroEmulator's window pauses the MIDlet when minimised and starts it again when
	 * restored (Main's window listener: MIDletAccess.pauseApp / startApp); startApp sets the
	 * canvas current again, and the emulator's Display sends the shown canvas hideNotify first.
	 */
	@Test
	public void hiddenGameShowsPauseAndResumes() throws Exception {
		GameHarness.toMainMenu(null, 20);
		GameHarness.pressAll(DOWN, DOWN);
		expect("optionIndex", 2);
		MIDletBridge.getMIDletAccess(GameHarness.midlet).pauseApp();
		MIDletBridge.getMIDletAccess(GameHarness.midlet).startApp();
		GameHarness.waitFor("GameScreen", "state", 50, 5000);
		go(FIRE, 2);
		assertEquals(2, GameHarness.stat("GameScreen", "optionIndex"));
	}

	/**
	 * The save layout: winning level 0 and going on saves level 1 as reached; a new start
	 * over the same store opens it on new game.
	 */
	@Test
	public void wonLevelStaysUnlockedOnNextStart() throws Exception {
		GameHarness.toMainMenu(null, 20);
		go(FIRE, 11);
		go(FIRE, 1);
		GameHarness.waitFor("GameScreen", "state", 7, 20000);
		// Precondition: the level is won (its waves are another test's).
		GameHarness.call("GameScreen", null, "setScreen", (byte) 19);
		go(FIRE, 1);

		// byte level, boolean waves running, then 19 unlocked flags.
		byte[] expected = new byte[21];
		expected[0] = 1;
		expected[2] = expected[3] = 1;
		byte[] record = save().getRecord(1);
		record[1] = 0; // whatever the waves were doing when the level was won
		assertArrayEquals(expected, record);
		org.microemu.RecordStoreManager store = GameHarness.store();
		GameHarness.stop();

		GameHarness.toMainMenu(store, 20);
		go(FIRE, 11);
		assertEquals(1, GameHarness.stat("Game", "level"));
		GameHarness.pressAll(DOWN, DOWN);
		expect("pageIndex", 1);
		GameHarness.pressAll(UP);
		expect("pageIndex", 0);
	}
}
