import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs GameMIDlet in MicroEmulator without a window, the way the README starts it. The emulator
 * loads its own copy of target/classes, so the game's classes are reached by name through the
 * MIDlet's class loader, never referenced directly. Headless.main returns once startApp has run.
 */
final class GameHarness {
	static MIDlet midlet;

	/**
	 * Starts the game. Given the store manager of an earlier start (store()), the new run reads and
	 * writes the same record stores: it is swapped in before any key is pressed, and the game opens
	 * no record store before the first key.
	 */
	static MIDlet start(RecordStoreManager store) {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclasspath",
				new File("target/classes").getAbsolutePath(), "GameMIDlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		if (!midlet.getClass().getName().equals("GameMIDlet")) {
			throw new AssertionError("GameMIDlet did not start: " + midlet);
		}
		if (store != null) {
			((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(store);
		}
		return midlet;
	}

	static RecordStoreManager store() {
		return MIDletBridge.getRecordStoreManager();
	}

	/** Quits through GameMIDlet.quit and waits until the emulator has let the MIDlet go. */
	static void stop() throws Exception {
		Method quit = gameClass("GameMIDlet").getDeclaredMethod("quit");
		quit.setAccessible(true);
		quit.invoke(null);
		long end = System.currentTimeMillis() + 5000;
		while (MIDletBridge.getCurrentMIDlet() == midlet) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("GameMIDlet did not quit");
			}
			Thread.sleep(10);
		}
	}

	/** Presses and releases the device button with this key code, as a player's key does. */
	static void press(int keyCode) {
		Device device = DeviceFactory.getDevice();
		J2SEInputMethod input = (J2SEInputMethod) device.getInputMethod();
		for (int i = 0; i < device.getButtons().size(); i++) {
			J2SEButton button = (J2SEButton) device.getButtons().elementAt(i);
			if (button.getKeyCode() == keyCode) {
				input.buttonPressed(button, '\0');
				input.buttonReleased(button, '\0');
				return;
			}
		}
		throw new IllegalArgumentException("no button with key code " + keyCode);
	}

	static Class<?> gameClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	static Field field(String cls, String name) throws Exception {
		Field f = gameClass(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(String cls, String name) throws Exception {
		return field(cls, name).get(null);
	}

	static void set(String cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}

	/** Waits until the static number field cls.name equals value. */
	static void waitFor(String cls, String name, int value, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (((Number) get(cls, name)).intValue() != value) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(cls + "." + name + " is " + get(cls, name) + ", expected " + value);
			}
			Thread.sleep(1);
		}
	}

	/** Polled by waitUntil. */
	interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits until the condition holds; what names it in the failure, with the state at that time. */
	static void waitUntil(String what, Condition condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
			}
			Thread.sleep(2);
		}
	}

	/** Lets n frames pass (GameScreen.tickCount); keys pressed before are handled by then. */
	static void frames(int n) throws Exception {
		int end = stat("GameScreen", "tickCount") + n;
		while (stat("GameScreen", "tickCount") < end) {
			Thread.sleep(5);
		}
	}

	/** The screen the game shows, GameScreen.state. */
	static int state() throws Exception {
		return stat("GameScreen", "state");
	}

	/** Reads the static number field cls.name. */
	static int stat(String cls, String name) throws Exception {
		return ((Number) get(cls, name)).intValue();
	}

	/** Reads the number field name of a game object. */
	static int num(Object target, String name) throws Exception {
		return ((Number) read(target, name)).intValue();
	}

	/** Reads an instance field of a game object, looking through its superclasses. */
	static Object read(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Writes an instance field of a game object, looking through its superclasses. */
	static void write(Object target, String name, Object value) throws Exception {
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

	/** Calls the static or instance (target != null) method with this name and argument count. */
	static Object call(String cls, Object target, String name, Object... args) throws Exception {
		for (Method m : gameClass(cls).getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(cls + "." + name);
	}

	/** Presses the keys in turn, letting a few frames run after each. */
	static void pressAll(int... keyCodes) throws Exception {
		for (int k : keyCodes) {
			press(k);
			Thread.sleep(60);
		}
	}

	/** Starts the game (over store, or a fresh one) and walks from the splash to the main menu (2). */
	static void toMainMenu(RecordStoreManager store, int frameDelay) throws Exception {
		start(store);
		set("GameMIDlet", "frameDelay", frameDelay);
		waitFor("GameScreen", "state", -3, 5000);
		// Any key leaves the splash for the music prompt; soft left turns music on and loads the menu.
		press(-5);
		waitFor("GameScreen", "state", 33, 5000);
		press(-6);
		waitFor("GameScreen", "state", 2, 20000);
	}

	/** Starts the game and walks on from the main menu (new game, level map, level 0) into level 0. */
	static void startLevel0(int frameDelay) throws Exception {
		toMainMenu(null, frameDelay);
		press(-5);
		waitFor("GameScreen", "state", 11, 5000);
		press(-5);
		// Loading (1) ends in play (7), which opens the first tutorial prompt (25) 4 frames later.
		waitUntil("level 0", () -> state() == 7 || state() == 25, 10000);
	}

	/**
	 * Level 0's tutorial: fire on each prompt (25) and in each build panel (23) it opens, one key
	 * per step, until the waves run in play (7). It builds a type 20 tower at the cursor (2, 3),
	 * upgrades it to level 2 and starts the waves.
	 */
	static void playTutorial() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!(state() == 7 && (Boolean) get("Game", "running"))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("tutorial did not reach the waves (state " + state() + ")");
			}
			final int s = state();
			if (s == 25 || s == 23) {
				final String slots = Arrays.toString((int[]) get("GameScreen", "tutorialSteps"));
				press(-5);
				waitUntil("tutorial step out of state " + s, () -> state() != s
						|| !slots.equals(Arrays.toString((int[]) get("GameScreen", "tutorialSteps"))), 5000);
			}
			Thread.sleep(5);
		}
	}
}
