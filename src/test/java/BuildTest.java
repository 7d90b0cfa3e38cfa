import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Building, upgrading and selling towers on level 0 by keys. The screen is drawn turned a quarter,
 * so GameScreen.keyPressed turns the keys: on the map 8/2 move the cursor right/left and 4/6
 * down/up; in the panels 8 steps right (next slot, upgrade) and 2 left (previous slot, sell).
 */
public class BuildTest {
	private static final int RIGHT = 56, LEFT = 50, DOWN = 52, UP = 54, FIVE = 53;

	@After
	public void stop() throws Exception {
		GameHarness.stop();
	}

	@Test
	public void buildsTowerByKeys() throws Exception {
		play();
		moveTo(5, 5);
		assertEquals(-1, tileType(5, 5));
		GameHarness.press(FIVE);
		GameHarness.waitFor("CityScreen", "screenState", 0, 5000);
		GameHarness.waitFor("GameScreen", "state", 23, 5000);
		GameHarness.pressAll(RIGHT, FIVE);
		GameHarness.waitFor("GameScreen", "state", 7, 5000);

		// The tutorial spent 35 + 35 of the 200; slot 1 is type 21 at 45.
		assertEquals(130 - 45, gold());
		assertEquals(21, GameHarness.num(towerAt(5, 5), "type"));
		assertEquals(21, tileType(5, 5));
	}

	@Test
	public void upgradesThenSellsByKeys() throws Exception {
		play();
		// The tutorial left a type 20 tower at level 2 under the cursor (2, 3).
		Object tower = towerAt(2, 3);
		assertEquals(2, GameHarness.num(tower, "level"));
		openPanel(2, 3, 7);
		GameHarness.pressAll(RIGHT, FIVE);
		GameHarness.waitFor("GameScreen", "state", 7, 5000);
		assertEquals(3, GameHarness.num(tower, "level"));
		assertEquals(130 - 35, gold());

		openPanel(2, 3, 7);
		GameHarness.pressAll(LEFT, FIVE);
		GameHarness.waitFor("GameScreen", "state", 7, 5000);
		assertEquals(95 + 75, gold());
		assertNull(towerAt(2, 3));
		assertEquals(-1, tileType(2, 3));
	}

	/** Each slot builds when gold equals its cost, taking all of it, and is refused one below. */
	@Test
	public void buildCostAndRefusal() throws Exception {
		play();
		short[] cost = (short[]) GameHarness.get("CityScreen", "buildCost");
		for (int slot = 0; slot < 5; slot++) {
			openPanel(4 + slot, 6, 0);
			for (int i = 0; i < slot; i++) {
				GameHarness.pressAll(RIGHT);
			}
			setGold(cost[slot] - 1);
			GameHarness.press(FIVE);
			GameHarness.frames(3);
			assertEquals(23, GameHarness.state());
			assertNull(towerAt(4 + slot, 6));
			assertEquals(-1, tileType(4 + slot, 6));
			assertEquals(cost[slot] - 1, gold());

			setGold(cost[slot]);
			GameHarness.press(FIVE);
			GameHarness.waitFor("GameScreen", "state", 7, 5000);
			assertEquals(0, gold());
			assertEquals(20 + slot, GameHarness.num(towerAt(4 + slot, 6), "type"));
			assertEquals(20 + slot, tileType(4 + slot, 6));
		}
	}

	/**
	 * Upgrades cost upgradeCost (type 23 differs from its build cost), are refused one below, and stop
	 * at maxLevel 3, where the upgrade key takes nothing.
	 */
	@Test
	public void upgradeCostAndMaxLevel() throws Exception {
		play();
		short[] cost = (short[]) GameHarness.get("CityScreen", "upgradeCost");
		for (int slot = 0; slot < 5; slot++) {
			build(4 + slot, 7, slot);
			Object tower = towerAt(4 + slot, 7);
			for (int level = 1; level <= 3; level++) {
				assertEquals(level, GameHarness.num(tower, "level"));
				setGold(level < 3 ? cost[slot] - 1 : 1000);
				openPanel(4 + slot, 7, 7);
				GameHarness.pressAll(RIGHT, FIVE);
				GameHarness.waitFor("GameScreen", "state", 7, 5000);
				assertEquals(level, GameHarness.num(tower, "level"));
				assertEquals(level < 3 ? cost[slot] - 1 : 1000, gold());
				if (level < 3) {
					setGold(cost[slot]);
					openPanel(4 + slot, 7, 7);
					GameHarness.pressAll(RIGHT, FIVE);
					GameHarness.waitFor("GameScreen", "state", 7, 5000);
					assertEquals(0, gold());
				}
			}
			assertEquals(3, GameHarness.num(tower, "maxLevel"));
		}
	}

	/** Selling pays CityScreen.sellRefund[type][level - 1] and frees the cell, for every type and level. */
	@Test
	public void sellRefundsPerTypeAndLevel() throws Exception {
		play();
		short[][] refund = (short[][]) GameHarness.get("CityScreen", "sellRefund");
		for (int slot = 0; slot < 5; slot++) {
			for (int level = 1; level <= 3; level++) {
				int col = 4 + slot, row = 4 + level;
				build(col, row, slot);
				for (int l = 1; l < level; l++) {
					setGold(1000);
					openPanel(col, row, 7);
					GameHarness.pressAll(RIGHT, FIVE);
					GameHarness.waitFor("GameScreen", "state", 7, 5000);
				}
				assertEquals(level, GameHarness.num(towerAt(col, row), "level"));
				setGold(0);
				openPanel(col, row, 7);
				GameHarness.pressAll(LEFT, FIVE);
				GameHarness.waitFor("GameScreen", "state", 7, 5000);
				assertEquals("type " + (20 + slot) + " level " + level, refund[slot][level - 1], gold());
				assertNull(towerAt(col, row));
				assertEquals(-1, tileType(col, row));
			}
		}
	}

	/**
	 * Starts level 0 and plays its tutorial, which builds a type 20 tower at (2, 3), upgrades it to
	 * level 2 and starts the waves. Then the cursor is free.
	 */
	private static void play() throws Exception {
		GameHarness.startLevel0(20);
		GameHarness.playTutorial();
		assertEquals(130, gold());
		// Enough lives that no wave ends the level while a test runs.
		GameHarness.write(player(), "hp", 10000);
	}

	/** Builds the tower of this slot on a free cell with just enough gold. */
	private static void build(int col, int row, int slot) throws Exception {
		openPanel(col, row, 0);
		for (int i = 0; i < slot; i++) {
			GameHarness.pressAll(RIGHT);
		}
		setGold(((short[]) GameHarness.get("CityScreen", "buildCost"))[slot]);
		GameHarness.press(FIVE);
		GameHarness.waitFor("GameScreen", "state", 7, 5000);
	}

	private static void openPanel(int col, int row, int screenState) throws Exception {
		moveTo(col, row);
		GameHarness.press(FIVE);
		GameHarness.waitFor("GameScreen", "state", 23, 5000);
		GameHarness.waitFor("CityScreen", "screenState", screenState, 5000);
	}

	/** A held key keeps the cursor moving, so it is pressed until the cursor stands on the cell. */
	private static void moveTo(int col, int row) throws Exception {
		for (int i = 0; i < 200 && (cursor("x") != col || cursor("y") != row); i++) {
			GameHarness.press(cursor("x") < col ? RIGHT : cursor("x") > col ? LEFT : cursor("y") < row ? DOWN : UP);
			Thread.sleep(120);
		}
		assertEquals(col, cursor("x"));
		assertEquals(row, cursor("y"));
	}

	private static Object player() throws Exception {
		return GameHarness.get("Game", "player");
	}

	private static int cursor(String axis) throws Exception {
		return GameHarness.num(player(), axis);
	}

	private static Object game() throws Exception {
		return GameHarness.get("GameScreen", "gameData");
	}

	private static int gold() throws Exception {
		return GameHarness.num(game(), "gold");
	}

	private static void setGold(int gold) throws Exception {
		GameHarness.write(game(), "gold", gold);
	}

	/** The tower standing on this cell (Game.findTowerAt, read without calling it). */
	private static Object towerAt(int col, int row) throws Exception {
		Object map = GameHarness.get("Game", "map");
		for (Object tower : (Vector<?>) GameHarness.read(game(), "towers")) {
			if (GameHarness.num(tower, "x") / GameHarness.num(map, "tileWidth") == col
					&& GameHarness.num(tower, "y") / GameHarness.num(map, "tileHeight") == row) {
				return tower;
			}
		}
		return null;
	}

	private static int tileType(int col, int row) throws Exception {
		Object map = GameHarness.get("Game", "map");
		return ((byte[]) GameHarness.read(map, "tileTypes"))[row * ((int[]) GameHarness.read(map, "mapSize"))[0] + col];
	}
}
