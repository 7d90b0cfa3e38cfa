import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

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

	/** A wave spawns on the start cell, walks the road and every escape costs a life. */
	@Test
	public void wavesWalkTheRoadAndEscapesCostLives() throws Exception {
		GameHarness.startLevel0(5);
		GameHarness.playTutorial();
		// Sell the tutorial's tower (fire on it, left (the up key on the turned screen), fire), so
		// nothing stops the wave.
		GameHarness.pressAll(-5, -1, -5);
		until("tower sold", () -> towers().size() == 0 && GameHarness.state() == 7);

		until("first enemy", () -> enemies().length > 0);
		Object enemy = enemies()[0];
		assertEquals(55, GameHarness.num(enemy, "type"));
		int y0 = GameHarness.num(enemy, "y");
		// Level 0's road runs down column 1 (x = 48).
		until("enemy walks down the road", () -> GameHarness.num(enemy, "y") > y0 + 64);
		assertEquals(48, GameHarness.num(enemy, "x"));
		assertEquals(3, GameHarness.num(enemy, "direction"));

		// Wave 0's three enemies leave the map at the bottom edge: 20 lives become 17.
		until("three escapes", () -> lives() == 17);
		assertEquals(0, GameHarness.num(game(), "wave"));
		int gold = GameHarness.num(game(), "gold");
		until("HUD shows 1/15, the gold and 17 lives", () -> hud(67, 85, 8).equals("1/15")
				&& hud(68, 145, 14).equals(String.valueOf(gold)) && hud(68, 225, 14).equals("17"));
	}

	/** The tutorial's tower beside the road shoots the enemies that pass and kills them. */
	@Test
	public void towerBesideTheRoadShootsAndKills() throws Exception {
		GameHarness.startLevel0(5);
		GameHarness.playTutorial();
		Object tower = towers().get(0);
		// Built at the cursor (2, 3), the cell right of the road.
		assertEquals(20, GameHarness.num(tower, "type"));
		assertEquals(80, GameHarness.num(tower, "x"));

		until("a shot flies at an enemy", () -> {
			Object[] e = enemies();
			return e.length > 0 && ((Vector<?>) GameHarness.read(e[0], "effectQueue")).size() > 0;
		});
		// Wave 0 (three type-55 enemies) dies to the tower: 4 score a kill, and no life is lost.
		until("wave 0 over", () -> GameHarness.num(game(), "wave") == 1);
		assertEquals(12, GameHarness.num(game(), "score"));
		assertEquals(20, lives());
		// Wave 1's enemies need two shots; the first leaves a hurt enemy, and the second comes when
		// the enemy is level with the tower, which turns left (4) to face the road.
		until("a hurt enemy", () -> {
			Object[] e = enemies();
			return e.length > 0 && GameHarness.num(e[0], "hp") > 0
					&& GameHarness.num(e[0], "hp") < GameHarness.num(e[0], "hpFull");
		});
		until("tower turns to the road", () -> GameHarness.num(tower, "direction") == 4);
	}

	/** Level 0's four hints come one by one, hold the waves back, and the last starts them. */
	@Test
	public void tutorialStepsThroughToTheWaves() throws Exception {
		GameHarness.startLevel0(5);
		int[] slots = (int[]) GameHarness.get("GameScreen", "tutorialSteps");
		for (int i = 0; i < 4; i++) {
			final int slot = i;
			until("hint " + i, () -> slots[slot] == 1 && GameHarness.state() == 25);
			assertFalse(running());
			assertEquals(0, enemies().length);
			GameHarness.press(-5);
			until("hint " + i + " done", () -> slots[slot] == 2);
			if (i == 1) {
				// The build panel opens at the cursor and soft right cannot leave it.
				until("build panel",
						() -> GameHarness.state() == 23 && GameHarness.stat("CityScreen", "screenState") == 0);
				GameHarness.pressAll(-7);
				assertEquals(23, GameHarness.state());
				GameHarness.press(-5);
				until("tower built", () -> towers().size() == 1 && GameHarness.state() == 7);
			}
			if (i == 2) {
				// Then the upgrade panel on that tower, which soft right cannot leave either.
				until("upgrade panel",
						() -> GameHarness.state() == 23 && GameHarness.stat("CityScreen", "screenState") == 7);
				GameHarness.pressAll(-7);
				assertEquals(23, GameHarness.state());
				GameHarness.press(-5);
				until("tower upgraded",
						() -> GameHarness.num(towers().get(0), "level") == 2 && GameHarness.state() == 7);
			}
		}
		until("waves run", () -> running() && GameHarness.state() == 7);
		until("first enemy", () -> enemies().length > 0);
	}

	/**
	 * A wave ends once 100 + 10 per enemy ticks have passed and no enemy is left; the next row
	 * then spawns from its start, and the end of the last row is the win screen 19.
	 */
	@Test
	public void waveAdvanceAndTheLastWaveWins() throws Exception {
		GameHarness.startLevel0(5);
		Object g = pause();
		Vector<Object> enemies = (Vector<Object>) GameHarness.read(g, "enemies");
		GameHarness.write(g, "spawnIndex", 3);
		GameHarness.set("Game", "ticks", 130);
		GameHarness.call("Game", g, "spawnTick");
		assertEquals(0, GameHarness.num(g, "wave"));
		enemies.add(newEnemy());
		GameHarness.set("Game", "ticks", 131);
		GameHarness.call("Game", g, "spawnTick");
		assertEquals("an enemy left holds the wave", 0, GameHarness.num(g, "wave"));
		enemies.clear();
		GameHarness.call("Game", g, "spawnTick");
		assertEquals(1, GameHarness.num(g, "wave"));
		assertEquals(0, GameHarness.num(g, "spawnIndex"));
		assertEquals(0, GameHarness.stat("Game", "ticks"));

		GameHarness.write(g, "wave", 14);
		GameHarness.write(g, "spawnIndex", 10);
		GameHarness.set("Game", "ticks", 201);
		GameHarness.call("Game", g, "spawnTick");
		assertEquals(19, GameHarness.state());
		assertEquals(0, GameHarness.num(g, "wave"));
	}

	/** An enemy past the map's edge escapes and costs a life; losing the last life is screen 8. */
	@Test
	public void escapesCostLivesAndTheLastLoses() throws Exception {
		GameHarness.startLevel0(5);
		Object g = pause();
		Vector<Object> enemies = (Vector<Object>) GameHarness.read(g, "enemies");
		Object enemy = newEnemy();
		GameHarness.write(enemy, "y", 446);
		enemies.add(enemy);
		// 14 rows of 32 pixels: y 448 is still on the map, 450 is off it.
		GameHarness.call("Game", g, "updateEnemies");
		assertEquals(448, GameHarness.num(enemy, "y"));
		assertEquals(20, lives());
		GameHarness.call("Game", g, "updateEnemies");
		assertEquals(0, enemies.size());
		assertEquals(19, lives());

		GameHarness.write(GameHarness.get("Game", "player"), "hp", 1);
		enemy = newEnemy();
		GameHarness.write(enemy, "y", 460);
		enemies.add(enemy);
		GameHarness.call("Game", g, "updateEnemies");
		assertEquals(0, lives());
		assertEquals(8, GameHarness.state());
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
		GameHarness.write(enemy, "hp", 100);
		GameHarness.call("Unit", enemy, "takeHit", 30, 0);
		assertEquals(40, GameHarness.num(enemy, "hp"));
		assertTrue(GameHarness.num(enemy, "state") != 8);
		GameHarness.call("Unit", enemy, "takeHit", 20, 0);
		assertEquals(0, GameHarness.num(enemy, "hp"));
		assertEquals("dead", 8, GameHarness.num(enemy, "state"));

		enemy = newEnemy();
		GameHarness.write(enemy, "hp", 10);
		GameHarness.call("Unit", enemy, "applyDamage", 5, 2);
		assertEquals(7, GameHarness.num(enemy, "hp"));
		assertEquals(17, GameHarness.num(enemy, "state"));
		GameHarness.call("Unit", enemy, "applyDamage", 5, 2);
		assertEquals("no damage during the hit cooldown", 7, GameHarness.num(enemy, "hp"));
		GameHarness.write(enemy, "hitCooldown", (byte) 0);
		GameHarness.call("Unit", enemy, "applyDamage", 5, 9);
		assertEquals("at least 1", 6, GameHarness.num(enemy, "hp"));
		GameHarness.write(enemy, "hitCooldown", (byte) 0);
		GameHarness.call("Unit", enemy, "applyDamage", 50, 0);
		assertEquals(8, GameHarness.num(enemy, "state"));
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
		int x0 = GameHarness.stat("TileMapView", "cameraX") + dx;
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

	/** Waits up to 30 seconds for the condition. */
	private static void until(String what, GameHarness.Condition condition) throws Exception {
		GameHarness.waitUntil(what, condition, 30000);
	}

	private static Object game() throws Exception {
		return GameHarness.get("Game", "instance");
	}

	private static Object[] enemies() throws Exception {
		Vector<?> v = (Vector<?>) GameHarness.read(game(), "enemies");
		return v == null ? new Object[0] : v.toArray();
	}

	private static Vector<?> towers() throws Exception {
		return (Vector<?>) GameHarness.read(game(), "towers");
	}

	private static int lives() throws Exception {
		return GameHarness.num(GameHarness.get("Game", "player"), "hp");
	}

	private static boolean running() throws Exception {
		return (Boolean) GameHarness.get("Game", "running");
	}
}
