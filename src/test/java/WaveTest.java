import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/**
 * Level 0 played from the keys: the tutorial, waves walking the road, a tower shooting them, and
 * the rules under them (wave end, escapes and lives, tower range, hits).
 */
public class WaveTest {
	@After
	public void stop() throws Exception {
		GameHarness.stop();
	}

	/** Job 3: a wave spawns on the start cell, walks the road and every escape costs a life. */
	@Test
	public void wavesWalkTheRoadAndEscapesCostLives() throws Exception {
		startLevel0();
		playTutorial();
		// Sell the tutorial's tower (fire on it, left (the up key on the turned screen), fire), so
		// nothing stops the wave.
		GameHarness.pressAll(-5, -1, -5);
		until("tower sold", () -> bases().size() == 0 && state() == 7);

		until("first enemy", () -> enemies().length > 0);
		Object enemy = enemies()[0];
		assertEquals(55, num(enemy, "stepY"));
		int y0 = num(enemy, "y");
		// Level 0's road runs down column 1 (x = 48).
		until("enemy walks down the road", () -> num(enemy, "y") > y0 + 64);
		assertEquals(48, num(enemy, "x"));
		assertEquals(3, num(enemy, "direction"));

		// Wave 0's three enemies leave the map at the bottom edge: 20 lives become 17.
		until("three escapes", () -> lives() == 17);
		assertEquals(0, num(game(), "wave"));
		int gold = num(game(), "gold");
		until("HUD shows 1/15, the gold and 17 lives", () -> hud(67, 85, 8).equals("1/15")
				&& hud(68, 145, 14).equals(String.valueOf(gold)) && hud(68, 225, 14).equals("17"));
	}

	/** Job 3: the tutorial's tower beside the road shoots the enemies that pass and kills them. */
	@Test
	public void towerBesideTheRoadShootsAndKills() throws Exception {
		startLevel0();
		playTutorial();
		Object tower = bases().get(0);
		// Built at the cursor (2, 3), the cell right of the road.
		assertEquals(20, num(tower, "stepY"));
		assertEquals(80, num(tower, "x"));

		until("a shot flies at an enemy", () -> {
			Object[] e = enemies();
			return e.length > 0 && ((Vector<?>) GameHarness.read(e[0], "effectQueue")).size() > 0;
		});
		// Wave 0 (three type-55 enemies) dies to the tower: 4 score a kill, and no life is lost.
		until("wave 0 over", () -> num(game(), "wave") == 1);
		assertEquals(12, num(game(), "score"));
		assertEquals(20, lives());
		// Wave 1's enemies need two shots; the first leaves a hurt enemy, and the second comes when
		// the enemy is level with the tower, which turns left (4) to face the road.
		until("a hurt enemy", () -> {
			Object[] e = enemies();
			return e.length > 0 && num(e[0], "ticks") > 0 && num(e[0], "ticks") < num(e[0], "hpFull");
		});
		until("tower turns to the road", () -> num(tower, "direction") == 4);
	}

	/** Job 4: level 0's four hints come one by one, hold the waves back, and the last starts them. */
	@Test
	public void tutorialStepsThroughToTheWaves() throws Exception {
		startLevel0();
		int[] slots = (int[]) GameHarness.get("GameScreen", "battleSlots");
		for (int i = 0; i < 4; i++) {
			final int slot = i;
			until("hint " + i, () -> slots[slot] == 1 && state() == 25);
			assertFalse(running());
			assertEquals(0, enemies().length);
			GameHarness.press(-5);
			until("hint " + i + " done", () -> slots[slot] == 2);
			if (i == 1) {
				// The build panel opens at the cursor and soft right cannot leave it.
				until("build panel", () -> state() == 23 && stat("CityScreen", "screenState") == 0);
				GameHarness.pressAll(-7);
				assertEquals(23, state());
				GameHarness.press(-5);
				until("tower built", () -> bases().size() == 1 && state() == 7);
			}
			if (i == 2) {
				// Then the upgrade panel on that tower, which soft right cannot leave either.
				until("upgrade panel", () -> state() == 23 && stat("CityScreen", "screenState") == 7);
				GameHarness.pressAll(-7);
				assertEquals(23, state());
				GameHarness.press(-5);
				until("tower upgraded", () -> num(bases().get(0), "level") == 2 && state() == 7);
			}
		}
		until("waves run", () -> running() && state() == 7);
		until("first enemy", () -> enemies().length > 0);
	}

	/**
	 * A wave ends once 100 + 10 per enemy ticks have passed and no enemy is left; the next row
	 * then spawns from its start, and the end of the last row is the win screen 19.
	 */
	@Test
	public void waveAdvanceAndTheLastWaveWins() throws Exception {
		startLevel0();
		Object g = pause();
		Vector<Object> enemies = (Vector<Object>) GameHarness.read(g, "enemies");
		set(g, "spawnIndex", 3);
		GameHarness.set("GameScreen2", "ticks", 130);
		GameHarness.call("GameScreen2", g, "spawnTick");
		assertEquals(0, num(g, "wave"));
		enemies.add(newEnemy());
		GameHarness.set("GameScreen2", "ticks", 131);
		GameHarness.call("GameScreen2", g, "spawnTick");
		assertEquals("an enemy left holds the wave", 0, num(g, "wave"));
		enemies.clear();
		GameHarness.call("GameScreen2", g, "spawnTick");
		assertEquals(1, num(g, "wave"));
		assertEquals(0, num(g, "spawnIndex"));
		assertEquals(0, stat("GameScreen2", "ticks"));

		set(g, "wave", 14);
		set(g, "spawnIndex", 10);
		GameHarness.set("GameScreen2", "ticks", 201);
		GameHarness.call("GameScreen2", g, "spawnTick");
		assertEquals(19, state());
		assertEquals(0, num(g, "wave"));
	}

	/** An enemy past the map's edge escapes and costs a life; losing the last life is screen 8. */
	@Test
	public void escapesCostLivesAndTheLastLoses() throws Exception {
		startLevel0();
		Object g = pause();
		Vector<Object> enemies = (Vector<Object>) GameHarness.read(g, "enemies");
		Object enemy = newEnemy();
		set(enemy, "y", 446);
		enemies.add(enemy);
		// 14 rows of 32 pixels: y 448 is still on the map, 450 is off it.
		GameHarness.call("GameScreen2", g, "updateEnemies");
		assertEquals(448, num(enemy, "y"));
		assertEquals(20, lives());
		GameHarness.call("GameScreen2", g, "updateEnemies");
		assertEquals(0, enemies.size());
		assertEquals(19, lives());

		set(GameHarness.get("GameScreen2", "player"), "ticks", 1);
		enemy = newEnemy();
		set(enemy, "y", 460);
		enemies.add(enemy);
		GameHarness.call("GameScreen2", g, "updateEnemies");
		assertEquals(0, lives());
		assertEquals(8, state());
	}

	/** Tower range: a circle of the given radius whose bounding box starts at (cx, cy). */
	@Test
	public void towerRangeCircleHitsRect() throws Exception {
		GameHarness.start(null);
		// Centre (50, 50), radius 10.
		assertTrue("inside", hits(40, 40, 10, 45, 45, 4, 4));
		assertFalse("outside", hits(40, 40, 10, 70, 70, 5, 5));
		assertTrue("side at the radius", hits(40, 40, 10, 60, 45, 5, 10));
		assertFalse("side past the radius", hits(40, 40, 10, 61, 45, 5, 10));
		// Corner (56, 58) is 6-8-10 away; (57, 58) is past it.
		assertTrue("corner at the radius", hits(40, 40, 10, 56, 58, 5, 5));
		assertFalse("corner past the radius", hits(40, 40, 10, 57, 58, 5, 5));
	}

	/** Shots (takeHit) count double and kill at 0; applyDamage subtracts a reduction, min 1. */
	@Test
	public void hitsTakeHitPointsAndKill() throws Exception {
		GameHarness.start(null);
		Object enemy = newEnemy();
		set(enemy, "ticks", 100);
		GameHarness.call("Unit", enemy, "takeHit", 30, 0);
		assertEquals(40, num(enemy, "ticks"));
		assertTrue(num(enemy, "stateFlags") != 8);
		GameHarness.call("Unit", enemy, "takeHit", 20, 0);
		assertEquals(0, num(enemy, "ticks"));
		assertEquals("dead", 8, num(enemy, "stateFlags"));

		enemy = newEnemy();
		set(enemy, "ticks", 10);
		GameHarness.call("Unit", enemy, "applyDamage", 5, 2);
		assertEquals(7, num(enemy, "ticks"));
		assertEquals(17, num(enemy, "stateFlags"));
		GameHarness.call("Unit", enemy, "applyDamage", 5, 2);
		assertEquals("no damage during the hit cooldown", 7, num(enemy, "ticks"));
		set(enemy, "hitCooldown", (byte) 0);
		GameHarness.call("Unit", enemy, "applyDamage", 5, 9);
		assertEquals("at least 1", 6, num(enemy, "ticks"));
		set(enemy, "hitCooldown", (byte) 0);
		GameHarness.call("Unit", enemy, "applyDamage", 50, 0);
		assertEquals(8, num(enemy, "stateFlags"));
	}

	// Splash, music prompt, main menu, new game, level map, fire on level 0: play (7) on level 0.
	private static void startLevel0() throws Exception {
		GameHarness.start(null);
		GameHarness.set("GameMIDlet", "frameDelay", 5);
		GameHarness.waitFor("GameScreen", "state", -3, 5000);
		GameHarness.press(-5);
		GameHarness.waitFor("GameScreen", "state", 33, 5000);
		GameHarness.press(-6);
		GameHarness.waitFor("GameScreen", "state", 2, 20000);
		GameHarness.press(-5);
		GameHarness.waitFor("GameScreen", "state", 11, 5000);
		GameHarness.press(-5);
		GameHarness.waitFor("GameScreen", "state", 7, 10000);
	}

	// Fire through the four hints: build the first type at the cursor, upgrade it, start.
	private static void playTutorial() throws Exception {
		int[] slots = (int[]) GameHarness.get("GameScreen", "battleSlots");
		for (int i = 0; i < 4; i++) {
			final int slot = i;
			until("hint " + i, () -> slots[slot] == 1 && state() == 25);
			GameHarness.press(-5);
			if (i == 1 || i == 2) {
				until("panel " + i, () -> state() == 23);
				GameHarness.press(-5);
			}
			until("hint " + i + " done", () -> slots[slot] == 2 && state() == 7);
		}
		until("waves run", () -> running());
	}

	// The phone hides the canvas (hideNotify): paint stops running the game, so rules can be
	// driven directly.
	private static Object pause() throws Exception {
		GameHarness.call("GameScreen", GameHarness.get("GameScreen", "instance"), "hideNotify");
		Thread.sleep(200);
		return game();
	}

	private static Object newEnemy() throws Exception {
		return GameHarness.gameClass("Unit").getDeclaredConstructor(byte.class).newInstance((byte) 55);
	}

	private static boolean hits(int cx, int cy, int r, int rx, int ry, int rw, int rh) throws Exception {
		return (Boolean) GameHarness.call("GameUtil", null, "circleHitsRect", cx, cy, r, rx, ry, rw, rh);
	}

	// Reads the HUD digits of image img queued by the last frame at camera x + dx (digit width w;
	// cell 10 is the slash).
	private static String hud(int img, int dx, int w) throws Exception {
		short[] ids = (short[]) GameHarness.get("GameUtil", "spriteImageId");
		short[] xs = (short[]) GameHarness.get("GameUtil", "spriteX");
		short[] clip = (short[]) GameHarness.get("GameUtil", "spriteClipX");
		int x0 = stat("TileMapView", "cameraX") + dx;
		StringBuilder s = new StringBuilder();
		for (int x = x0;; x += w) {
			int found = -1;
			for (int i = 0; i < ids.length && found < 0; i++) {
				if (ids[i] == img && xs[i] == x) {
					found = clip[i] / w;
				}
			}
			if (found < 0) {
				return s.toString();
			}
			s.append(found == 10 ? '/' : (char) ('0' + found));
		}
	}

	private static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
			}
			Thread.sleep(2);
		}
	}

	private static Object game() throws Exception {
		return GameHarness.get("GameScreen2", "instance");
	}

	private static Object[] enemies() throws Exception {
		Vector<?> v = (Vector<?>) GameHarness.read(game(), "enemies");
		return v == null ? new Object[0] : v.toArray();
	}

	private static Vector<?> bases() throws Exception {
		return (Vector<?>) GameHarness.read(game(), "bases");
	}

	private static int lives() throws Exception {
		return num(GameHarness.get("GameScreen2", "player"), "ticks");
	}

	private static int state() throws Exception {
		return stat("GameScreen", "state");
	}

	private static int stat(String cls, String name) throws Exception {
		return ((Number) GameHarness.get(cls, name)).intValue();
	}

	private static boolean running() throws Exception {
		return (Boolean) GameHarness.get("GameScreen2", "running");
	}

	private static int num(Object target, String name) throws Exception {
		return ((Number) GameHarness.read(target, name)).intValue();
	}

	private static void set(Object target, String name, Object value) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
