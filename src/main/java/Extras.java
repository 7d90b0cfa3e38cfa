import javax.microedition.lcdui.Graphics;

/**
 * Pages around the game: the splash (-3), "more games" (70), leaving for it (71) and the exit
 * confirm (73). GameScreen.keyPressed handles the keys of 70, 71 and 73 itself; only the splash
 * key comes here.
 */
public final class Extras {
	static String moreGamesText;
	static String exitText;

	/**
	 * Takes the headings from the main menu's labels, so GameScreen must have built them first.
	 */
	static void init() {
		moreGamesText = GameScreen.instance.mainMenuItems[2];
		exitText = GameScreen.instance.mainMenuItems[4];
	}

	static void paintSplash(Graphics g) {
		GameScreen.drawFillScreen(g, 0);

		Painter.drawString(GameUtil.DRAW_TEXT, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed",
				TileMapView.cameraX + 160, TileMapView.cameraY + 120, Graphics.HCENTER | Graphics.TOP,
				16777215, 1);
	}

	/**
	 * Any key leaves the splash for the music prompt (33), which leads on to loading (34).
	 */
	static void handleSplashKey(int keyCode) {
		GameScreen.setScreen((byte) 33);
	}

	/**
	 * Soft-key labels: drawSoftKeys takes the left soft key's (-6) first and the right one's (-7)
	 * third.
	 */
	static void paintAbout(Graphics g) {
		GameScreen.drawFillScreen(g, 0);

		Painter.drawString(GameUtil.DRAW_TEXT, moreGamesText, TileMapView.cameraX + 160,
				TileMapView.cameraY + 120 - 10, Graphics.HCENTER | Graphics.TOP, 16777215, 1);

		GameScreen.drawSoftKeys("\u8fd4\u56de", "", "\u662f");
	}

	static void paintLeave(Graphics g) {
		GameScreen.drawFillScreen(g, 0);

		Painter.drawString(GameUtil.DRAW_TEXT, moreGamesText, TileMapView.cameraX + 160,
				TileMapView.cameraY + 120 - 10, Graphics.HCENTER | Graphics.TOP, 16777215, 1);

		GameScreen.drawSoftKeys("\u662f", "", exitText);
	}

	static void paintExit(Graphics g) {
		GameScreen.drawFillScreen(g, 0);

		Painter.drawString(GameUtil.DRAW_TEXT, exitText, TileMapView.cameraX + 160,
				TileMapView.cameraY + 120 - 10, Graphics.HCENTER | Graphics.TOP, 16777215, 1);

		GameScreen.drawSoftKeys("\u662f", "", "\u5426");
	}
}
