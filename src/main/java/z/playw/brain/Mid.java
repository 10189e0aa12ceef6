package z.playw.brain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import z.GameCanvas;
import z.SoundPlayer;

/**
 * The MIDlet: shows the game canvas and runs its loop on a thread of its own, ending the MIDlet
 * when the loop returns. It keeps the settings read from the JAD and those kept in the record
 * store, and opens the pause menu.
 */
public final class Mid extends MIDlet implements Runnable {

	public static Mid instance;

	// from the JAD
	public static String serverUrl = "";

	public static String requestCode = "";

	public static String version = "";

	public static String gameCode = "";

	public static boolean promptAllowed = false;

	public static boolean platformLinkEnabled = false;

	public static boolean soundEnabled = true;

	// kept in the record store SETTINGS
	public static String registeredCode = "";

	public static String pendingCode = "";

	public static String playerName = "";

	// menu 3, which no menu item opens
	public static short[] defaultSequence = { 0 };

	public static short[] customCells = defaultSequence;

	public static String[] alternateTexts = { "" };

	public static String[] titles = { "" };

	public static int titleIndex = 0;

	private static final String SETTINGS = "settings";

	// XORed into the platform link's data
	private static final int KEY = 0x5A;

	private static GameCanvas canvas;

	protected void startApp() {
		// The setup runs only on the first start. startApp runs again after every pauseApp, and
		// without this check a resume would start a second game loop and a second canvas.
		if (canvas == null) {
			instance = this;
			serverUrl = property("Server-Url");
			requestCode = property("Request-Code");
			version = property("MIDlet-Version");
			gameCode = property("Game-Code");
			promptAllowed = "true".equals(property("Prompt-Allowed"));
			platformLinkEnabled = "true".equals(property("Platform-Link"));
			loadSettings();
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(this).start();
		}
	}

	/**
	 * The loop runs on its own thread so that startApp can return. When gameLoop returns, the
	 * MIDlet ends itself.
	 */
	public void run() {
		canvas.gameLoop();
		destroyApp(true);
		notifyDestroyed();
	}

	protected void pauseApp() {
		pauseGame();
	}

	protected void destroyApp(boolean unconditional) {
		GameCanvas.ready = false;
		SoundPlayer.getInstance().stop();
	}

	/**
	 * Opens the pause menu over a running game: Continue, Restart and Quit, or only Continue and
	 * Quit during the brain test. Continue goes back to the stage kept in returnStage.
	 */
	public static void pauseGame() {
		// Only a game on screen (screen 2) with no dialog open can be paused. Because of this, a
		// second call, or a pauseApp during the menus, changes nothing and never overwrites
		// returnStage with a menu stage.
		if (canvas == null || GameCanvas.screen != 2 || canvas.dialog != null) {
			return;
		}
		// This has to be saved before stage is set to 1, or Continue would return to the menu
		// stage.
		GameCanvas.returnStage = GameCanvas.stage;
		GameCanvas.screen = 1;
		// stage 1 of the menus shows the level's own background behind the pause menu
		GameCanvas.stage = 1;
		canvas.setMenu((byte) (GameCanvas.playMode == 1 ? 10 : 9), (byte) 1);
	}

	/**
	 * The right soft key during a game.
	 */
	public static void onSelectKey() {
		pauseGame();
	}

	/**
	 * Called when a brain test has ended and its results are saved in the record store name. This
	 * MIDlet has no distributor hook to tell, so nothing else happens.
	 */
	public static void onGameEnd(String name) {
	}

	private String property(String key) {
		String value = getAppProperty(key);
		// A missing key reads as "". Values are trimmed, so a flag is on only when the JAD value
		// is exactly "true" apart from spaces.
		return value == null ? "" : value.trim();
	}

	private static void loadSettings() {
		DataInputStream in = openRecordStream(SETTINGS);
		if (in == null) {
			return;
		}
		try {
			// The read order must match the write order in saveSettings. A short or unreadable
			// record resets all three values to "" rather than leaving some of them half read.
			registeredCode = in.readUTF();
			pendingCode = in.readUTF();
			playerName = in.readUTF();
		} catch (IOException e) {
			registeredCode = "";
			pendingCode = "";
			playerName = "";
		}
	}

	public static void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(registeredCode);
			out.writeUTF(pendingCode);
			out.writeUTF(playerName);
			saveRecord(SETTINGS, bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The record store's only record, or null when there is none.
	 */
	public static DataInputStream openRecordStream(String name) {
		try {
			// Passing false here never creates the store. A store that doesn't exist throws, and
			// the catch turns that into null.
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				if (store.getNumRecords() == 0) {
					return null;
				}
				// The record's bytes are fetched as an array before the finally closes the store,
				// so the returned stream stays readable afterwards.
				return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveRecord(String name, ByteArrayOutputStream data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			byte[] bytes = data.toByteArray();
			// The store holds one record. The first save adds it as id 1, and every later save
			// overwrites that same record.
			if (store.getNumRecords() == 0) {
				store.addRecord(bytes, 0, bytes.length);
			} else {
				store.setRecord(1, bytes, 0, bytes.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a string written by toBytes: a two-byte length, then its UTF-8 bytes, and no more.
	 */
	public static String readString(InputStream in) throws IOException {
		return new DataInputStream(in).readUTF();
	}

	/**
	 * writeUTF puts a two-byte length first, so text longer than 65535 encoded bytes makes this
	 * throw instead of returning bytes.
	 */
	public static byte[] toBytes(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(text);
		return bytes.toByteArray();
	}

	/**
	 * XORs every byte with KEY; applying it twice gives the data back.
	 */
	public static byte[] encrypt(byte[] data) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// For example, 0x41 ^ 0x5A gives 0x1B, and 0x1B ^ 0x5A gives 0x41 back.
			result[i] = (byte) (data[i] ^ KEY);
		}
		return result;
	}

	/**
	 * Two hex digits per byte, in upper case when asked.
	 */
	public static String encode(byte[] data, boolean upperCase) {
		String digits = upperCase ? "0123456789ABCDEF" : "0123456789abcdef";
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// A byte is sign-extended before the shift, so the mask is needed. For -1 (0xFF), -1
			// >> 4 is still -1, the mask makes it 15, and the result is "FF".
			text.append(digits.charAt((data[i] >> 4) & 0xF)).append(digits.charAt(data[i] & 0xF));
		}
		return text.toString();
	}
}
