import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * The level ends (win screen 19, lose screen 8) and the pause menu (3),
 * played from the keys; then the Painter rules the screens rest on (layer order, digits, flip).
 */
public class EndgameTest {
	@After
	public void tearDown() throws Exception {
		if (GameHarness.midlet != null && ((Boolean) GameHarness.get("GameMIDlet", "running"))) {
			GameHarness.stop();
		}
	}

	@Test
	public void clearingLastWaveWinsAndNextUnlocksSavesAndLoadsLevel1() throws Exception {
		GameHarness.startLevel0(20);
		Object gd = GameHarness.get("GameScreen", "gameData");
		// Precondition: the wave counter at the last wave of level 0.
		GameHarness.write(gd, "wave", (Integer) GameHarness.read(gd, "waveTotal") - 1);
		GameHarness.playTutorial();
		GameHarness.set("GameMIDlet", "frameDelay", 1);
		GameHarness.waitFor("GameScreen", "state", 19, 60000);
		GameHarness.set("GameMIDlet", "frameDelay", 20);
		// "next" is the first entry of the win screen.
		GameHarness.press(-5);
		GameHarness.waitUntil("the next level", () -> GameHarness.state() != 19 && GameHarness.state() != 1, 10000);
		assertEquals(1, GameHarness.stat("Game", "level"));
		assertEquals(20, GameHarness.read(gd, "waveTotal")); // level 1's wave table is loaded
		assertTrue(((boolean[]) GameHarness.read(GameHarness.get("GameScreen", "instance"), "unlocked"))[1]);
		// Record: level byte, running flag, then one flag per level.
		byte[] rec = GameHarness.store().openRecordStore("gtdsg", false).getRecord(1);
		assertEquals(1, rec[0]);
		assertEquals(1, rec[2 + 1]);
	}

	@Test
	public void losingThenRetryRestartsLevelWith200GoldAnd20Lives() throws Exception {
		Object gd = loseLevel0();
		GameHarness.press(-5); // retry
		GameHarness.waitUntil("play", () -> GameHarness.state() == 7, 10000);
		assertEquals(0, GameHarness.stat("Game", "level"));
		assertEquals(200, GameHarness.read(gd, "gold"));
		assertEquals(20, GameHarness.read(GameHarness.get("Game", "player"), "hp"));
		assertEquals(0, GameHarness.read(gd, "wave"));
	}

	@Test
	public void losingThenMainMenu() throws Exception {
		loseLevel0();
		GameHarness.press(-2);
		GameHarness.waitFor("GameScreen", "optionIndex", 1, 5000);
		GameHarness.press(-5);
		GameHarness.waitFor("GameScreen", "state", 2, 5000);
	}

	@Test
	public void pauseMenuResumesShowsHelpAndLeavesToMainMenu() throws Exception {
		GameHarness.startLevel0(20);
		GameHarness.playTutorial();
		openPause();
		GameHarness.press(-5); // resume
		GameHarness.waitFor("GameScreen", "state", 7, 5000);

		openPause();
		GameHarness.press(-2);
		GameHarness.waitFor("GameScreen", "pageIndex", 1, 5000);
		GameHarness.press(-5); // help
		GameHarness.waitFor("GameScreen", "state", 5, 5000);
		GameHarness.press(-6); // back from help to the pause menu
		GameHarness.waitFor("GameScreen", "state", 3, 5000);

		GameHarness.waitUntil("a confirm", () -> (Boolean) GameHarness.get("GameScreen", "pendingConfirm"), 5000);
		GameHarness.press(-1); // up wraps to the last entry
		GameHarness.waitFor("GameScreen", "pageIndex", 2, 5000);
		GameHarness.press(-5); // main menu
		GameHarness.waitFor("GameScreen", "state", 2, 5000);
	}

	@Test
	public void painterQueueRules() throws Exception {
		GameHarness.start(null);
		GameHarness.set("GameMIDlet", "frameDelay", 20);
		GameHarness.waitFor("GameScreen", "state", -3, 5000);
		stopLoop();
		Object ticks = GameHarness.get("GameScreen", "tickCount");
		try {
			// Layers: after sorting, draw order is by layer ascending (higher on top), equal layers
			// in queue order.
			GameHarness.set("GameUtil", "spriteCount", 0);
			int[] layers = { 5, 1, 3, 1 };
			for (int i = 0; i < layers.length; i++) {
				GameHarness.call("Painter", null, "drawRect", (byte) 1, i, 0, 1, 1, true, 20, 0, layers[i]);
			}
			GameHarness.call("GameScreen", GameHarness.get("GameScreen", "instance"), "sortSprites");
			int[] ids = (int[]) GameHarness.get("GameUtil", "spriteIds");
			assertArrayEquals(new int[] { 1, 3, 2, 0 }, Arrays.copyOf(ids, 4));

			// Numbers: one command per digit, left to right, digit d cut at d * digitW.
			GameHarness.set("GameUtil", "spriteCount", 0);
			GameHarness.call("Painter", null, "drawNumber", 68, 305, 10, 20, 7, 2, 20, 1000, 9, 4);
			assertEquals(3, GameHarness.get("GameUtil", "spriteCount"));
			assertArrayEquals(new short[] { 21, 0, 35 }, queued("spriteClipX", 3));
			assertArrayEquals(new short[] { 10, 19, 28 }, queued("spriteX", 3));
			assertArrayEquals(new short[] { 4, 4, 4 }, queued("spriteClipY", 3));
			assertArrayEquals(new short[] { 7, 7, 7 }, queued("spriteClipW", 3));

			// Frames: parts (module, dx, dy, flags); flipX puts a part of width w at -dx - w and
			// toggles flag bit 0.
			short[] modules = { 0, 0, 10, 6, 20, 0, 8, 4 };
			short[][] frames = { { 1, 3, 2, 0, 0, -6, 1, 1 } };
			GameHarness.set("GameUtil", "spriteCount", 0);
			GameHarness.call("Painter", null, "drawFrame", 60, 0, 100, 50, modules, frames, false, false, 7);
			GameHarness.call("Painter", null, "drawFrame", 60, 0, 100, 50, modules, frames, true, false, 7);
			assertArrayEquals(new short[] { 103, 94, 89, 96 }, queued("spriteX", 4));
			assertArrayEquals(new short[] { 52, 51, 52, 51 }, queued("spriteY", 4));
			assertArrayEquals(new short[] { 20, 0, 20, 0 }, queued("spriteClipX", 4));
			byte[] flip = (byte[]) GameHarness.get("GameUtil", "spriteFlip");
			assertArrayEquals(new byte[] { 0, 1, 1, 0 }, Arrays.copyOf(flip, 4));
			assertEquals("the game painted during the checks", ticks, GameHarness.get("GameScreen", "tickCount"));
		} finally {
			GameHarness.set("GameUtil", "spriteCount", 0);
			GameHarness.call("GameMIDlet", GameHarness.midlet, "startApp");
		}
	}

	/** Plays level 0 with one life left (the precondition) until an enemy escapes: lose screen. */
	private static Object loseLevel0() throws Exception {
		GameHarness.startLevel0(20);
		GameHarness.playTutorial();
		GameHarness.write(GameHarness.get("Game", "player"), "hp", 1);
		GameHarness.set("GameMIDlet", "frameDelay", 1);
		GameHarness.waitFor("GameScreen", "state", 8, 60000);
		GameHarness.set("GameMIDlet", "frameDelay", 20);
		return GameHarness.get("GameScreen", "gameData");
	}

	private static void openPause() throws Exception {
		GameHarness.press(-6);
		GameHarness.waitFor("GameScreen", "state", 3, 5000);
		// The menu takes a confirm once its first frame has been drawn.
		GameHarness.waitUntil("a confirm", () -> (Boolean) GameHarness.get("GameScreen", "pendingConfirm"), 5000);
	}

	/**
	 * Stops GameMIDlet's frame loop and waits for its thread to end and for the last repaint it
	 * asked for (paint runs on the emulator's event thread) to be done, so nothing else queues.
	 */
	private static void stopLoop() throws Exception {
		GameHarness.waitUntil("frame 6", () -> GameHarness.stat("GameScreen", "tickCount") > 5, 5000);
		GameHarness.set("GameMIDlet", "running", false);
		GameHarness.waitUntil("the frame loop to end", () -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement e : stack) {
					if (e.getClassName().equals("GameMIDlet") && e.getMethodName().equals("run")) {
						return false;
					}
				}
			}
			return true;
		}, 5000);
		int ticks;
		do {
			ticks = GameHarness.stat("GameScreen", "tickCount");
			Thread.sleep(200);
		} while (ticks != GameHarness.stat("GameScreen", "tickCount"));
	}

	private static short[] queued(String array, int n) throws Exception {
		return Arrays.copyOf((short[]) GameHarness.get("GameUtil", array), n);
	}
}
