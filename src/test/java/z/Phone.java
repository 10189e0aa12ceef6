package z;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import z.playw.brain.Mid;

/**
 * Runs the game in MicroEmulator on the 240x320 resizable device without a window, set up as
 * org.microemu.app.Headless does, with the record store in memory. Tests press keys on it, wait
 * for its screens and read its state.
 */
final class Phone {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** The last URL the game asked the phone to open. */
	static volatile String platformRequest;

	/** Set once the MIDlet told the host it has ended. */
	static volatile boolean destroyed;

	static GameCanvas canvas;

	/**
	 * Starts the MIDlet with the JAD of src/main/jad, its server pointing at serverUrl; each of
	 * properties ("Key: value") replaces the line of that key.
	 */
	static GameCanvas start(String serverUrl, String... properties) throws Exception {
		// The placeholders are filled in the way a build would fill them. Version 1.0.0 is what
		// the About dialog shows.
		String jad = new String(Files.readAllBytes(Paths.get("src/main/jad/brain.jad")), StandardCharsets.UTF_8)
				.replace("${project.version}", "1.0.0").replace("${server.url}", serverUrl);
		for (String property : properties) {
			// The key keeps its colon, so "Game-Code:" matches only that key. The key is used as a
			// regex and the whole property as its replacement, so neither may contain regex or $
			// signs.
			String key = property.substring(0, property.indexOf(':') + 1);
			jad = jad.replaceAll("(?m)^" + key + ".*$", property);
		}
		File file = File.createTempFile("brain", ".jad");
		// The JAD file is removed when the JVM exits.
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jad.getBytes(StandardCharsets.UTF_8));
		}
		emulator("--propertiesjad", file.getPath(), "z.playw.brain.Mid");
		waitFor("the game canvas", () -> Mid.instance != null
				&& Display.getDisplay(Mid.instance).getCurrent() instanceof GameCanvas);
		canvas = (GameCanvas) Display.getDisplay(Mid.instance).getCurrent();
		return canvas;
	}

	/**
	 * The device, with its fonts and images, and a canvas on its screen, for tests that call the
	 * game's code themselves: an idle MIDlet runs instead of the game, so no game loop ticks.
	 */
	static GameCanvas device() throws Exception {
		emulator(Idle.class.getName());
		waitFor("the idle MIDlet", () -> Idle.instance != null);
		canvas = new GameCanvas();
		Display.getDisplay(Idle.instance).setCurrent(canvas);
		return canvas;
	}

	public static class Idle extends MIDlet {
		static volatile Idle instance;

		protected void startApp() {
			instance = this;
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	private static void emulator(String... midlet) throws Exception {
		// The subclass records that the MIDlet ended, so tests can wait for it.
		Common common = new Common(context()) {
			public void notifyDestroyed(MIDletContext context) {
				destroyed = true;
				super.notifyDestroyed(context);
			}
		};
		// With --rms memory, records never outlive the JVM. The system class loader makes the
		// statics the tests read the game's own.
		List<String> args = new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "--device",
				"org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320"));
		args.addAll(Arrays.asList(midlet));
		common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
				true, false), J2SEDevice.class);
		common.initMIDlet(true);
	}

	private static EmulatorContext context() {
		return new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				// Resources are looked up next to whichever MIDlet is running, either the game or
				// Idle.
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				platformRequest = url;
				// The URL is only recorded. Returning false tells the MIDlet it doesn't have to
				// exit for the request.
				return false;
			}
		};
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// This fails after 40 seconds and checks the condition every 20 ms.
		long end = System.currentTimeMillis() + 40000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Presses and releases each key; a char stands for its own key code. */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			canvas.keyPressed(key);
			canvas.keyReleased(key);
			// The pause between keys lets the game loop see each press on its own.
			Thread.sleep(100);
		}
	}

	/** From the start to the main menu: skips the splash waits, turns the sound on, closes the welcome. */
	static void toMainMenu() throws InterruptedException {
		waitFor("the Zed splash", () -> GameCanvas.screen == 0 && GameCanvas.bootStep == 1 && canvas.splashShown);
		press(FIRE);
		waitFor("the sound question", () -> GameCanvas.screen == 1 && GameCanvas.mode == 4);
		choose(29);
		waitFor("the splash screen", () -> GameCanvas.screen == 4 && GameCanvas.stage == 1);
		press(FIRE);
		assertDialog(GameCanvas.texts[73]);
		answer(FIRE);
		waitFor("the main menu", () -> canvas.dialog == null && GameCanvas.screen == 1 && GameCanvas.mode == 0);
	}

	/** Moves the menu cursor to the item of command and selects it. */
	static void choose(int command) throws InterruptedException {
		moveTo(command);
		press(FIRE);
	}

	static void moveTo(int command) throws InterruptedException {
		// This waits for a menu that holds command and has no dialog over it.
		waitFor("a menu with item " + command, () -> GameCanvas.screen == 1 && canvas.dialog == null
				&& row(command) >= 0);
		int row = row(command);
		while ((Integer) get(canvas, "cursor") != row) {
			// The cursor moves one row per press and is read again each time.
			press((Integer) get(canvas, "cursor") < row ? DOWN : UP);
		}
	}

	private static int row(int command) {
		short[] items = canvas.menuItems;
		for (int i = 0; items != null && i < items.length; i++) {
			if (items[i] == command) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for a dialog that shows text and is open to keys. */
	static TextDialog assertDialog(String text) throws InterruptedException {
		waitFor("a dialog saying " + text, () -> canvas.dialog != null
				&& new String(canvas.dialog.text).equals(text) && (Byte) get(canvas.dialog, "transitionState") == 2);
		return canvas.dialog;
	}

	/**
	 * Answers the open dialog with key and waits for it to close and for the game to act on the
	 * answer: the next tick, the next dialog or the end. The clock stands while a dialog is open.
	 */
	static void answer(int key) throws InterruptedException {
		TextDialog dialog = canvas.dialog;
		// The clock is read before the key is pressed, so any change to it shows that a tick ran
		// after the answer.
		long time = GameCanvas.clockMillis;
		press(key);
		// This compares references, so a new dialog replacing the old one also counts as closing
		// it.
		waitFor("the dialog to close", () -> canvas.dialog != dialog);
		waitFor("the game to act on the answer",
				() -> canvas.dialog != null || GameCanvas.clockMillis != time || destroyed);
	}

	static Object get(Object target, String name) {
		try {
			// A Class target reads a static field. getDeclaredField searches only that class
			// itself, not its superclasses.
			Field field = field(target instanceof Class ? (Class<?>) target : target.getClass(), name);
			return field.get(target instanceof Class ? null : target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target instanceof Class ? (Class<?>) target : target.getClass(), name)
					.set(target instanceof Class ? null : target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Calls a method of GameCanvas (static ones with the canvas as target too) by its name. */
	static Object call(String name, Object... args) {
		for (Method method : GameCanvas.class.getDeclaredMethods()) {
			// Methods are matched only by name and number of arguments, so among overloads of the
			// same arity the first one found is called.
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					method.setAccessible(true);
					return method.invoke(canvas, args);
				} catch (java.lang.reflect.InvocationTargetException e) {
					// This rethrows the game's own exception instead of the reflection wrapper.
					throw new AssertionError(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no method " + name);
	}
}
