import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Start class. GameScreen has no thread of its own: the loop here repaints it once every
 * frameDelay milliseconds, and its paint runs the game.
 */
public class GameMIDlet extends MIDlet implements Runnable {
	static int frameDelay = 80;

	/**
	 * 0 is a plain exit, 1 leaves for "more games", an outside service with no link here, so
	 * quitting is all it does.
	 */
	static int exitMode = 0;

	static boolean running = false;

	static boolean quitting = false;

	GameScreen screen;

	protected void startApp() {

		// A resume keeps the screen and the loop it already has.
		if (screen == null) {
			screen = new GameScreen();
		}

		Display.getDisplay(this).setCurrent(screen);

		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {

		while (running) {
			screen.repaint();
			screen.serviceRepaints();

			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}

		// notifyDestroyed is sent from here, after the last paint has returned.
		if (quitting) {
			notifyDestroyed();
		}
	}

	/**
	 * Called from paint and keyPressed, so it only stops the loop; the loop thread then sends
	 * notifyDestroyed.
	 */
	static void quit() {
		quitting = true;
		running = false;
	}

	static void setExitMode(int mode) {
		exitMode = mode;
	}
}
