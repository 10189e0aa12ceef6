package z;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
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
 * org.microemu.app.Headless does, with the record store in memory. Tests press keys on it and wait
 * for the screens.
 */
final class Phone {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** The last URL the game asked the phone to open. */
	static volatile String platformRequest;

	static GameCanvas canvas;

	/**
	 * Starts the MIDlet with the JAD of src/main/jad, its server pointing at serverUrl; each of
	 * properties ("Key: value") replaces the line of that key.
	 */
	static GameCanvas start(String serverUrl, String... properties) throws Exception {
		String jad = new String(Files.readAllBytes(Paths.get("src/main/jad/brain.jad")), StandardCharsets.UTF_8)
				.replace("${project.version}", "1.0.0").replace("${server.url}", serverUrl);
		for (String property : properties) {
			String key = property.substring(0, property.indexOf(':') + 1);
			jad = jad.replaceAll("(?m)^" + key + ".*$", property);
		}
		File file = File.createTempFile("brain", ".jad");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jad.getBytes(StandardCharsets.UTF_8));
		}
		EmulatorContext context = new EmulatorContext() {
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
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				platformRequest = url;
				return false;
			}
		};
		Common common = new Common(context);
		List<String> args = new ArrayList<>();
		for (String arg : new String[] { "--usesystemclassloader", "--rms", "memory", "--device",
				"org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320", "--propertiesjad",
				file.getPath(), "z.playw.brain.Mid" }) {
			args.add(arg);
		}
		common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
				true, false), J2SEDevice.class);
		common.initMIDlet(true);
		waitFor("the game canvas", () -> Mid.instance != null
				&& Display.getDisplay(Mid.instance).getCurrent() instanceof GameCanvas);
		canvas = (GameCanvas) Display.getDisplay(Mid.instance).getCurrent();
		return canvas;
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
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
			Thread.sleep(120);
		}
	}
}
