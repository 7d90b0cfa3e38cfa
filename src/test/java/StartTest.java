import org.junit.Test;

/**
 * Starts the game in the headless emulator and walks from the splash to the main menu with keys.
 */
public class StartTest {
	@Test
	public void startReachesMainMenu() throws Exception {
		GameHarness.start(null);
		GameHarness.set("GameMIDlet", "frameDelay", 20);

		GameHarness.waitFor("GameScreen", "state", -3, 5000);
		// Any key leaves the splash for the music prompt.
		GameHarness.press(-5);
		GameHarness.waitFor("GameScreen", "state", 33, 5000);
		// Left soft key: music on, then loading (34) and on to the menu (2).
		GameHarness.press(-6);
		GameHarness.waitFor("GameScreen", "state", 34, 5000);
		GameHarness.waitFor("GameScreen", "state", 2, 20000);

		GameHarness.stop();
	}
}
