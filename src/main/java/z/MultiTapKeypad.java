package z;

/**
 * Turns the phone's keys into the commands the screens read: '\0' left soft key, '\u0001' right
 * soft key, '\u0002' fire, '\u0003' to '\u0006' left, right, up and down, '\t' clear, and the
 * digits, '*' and '#' as themselves. The host's key thread queues press (type 0) and release
 * (type 1) events; the game loop takes them with nextKey.
 * <p>
 * During text entry the number keys type letters instead: pressing the same key again within
 * TAP_TIME ms steps through its group, any other key keeps the letter.
 */
public final class MultiTapKeypad {

	public static final int TAP_TIME = 1000;

	public volatile boolean hasPendingKeys = false;

	/**
	 * The type of the event nextKey returned last; callers write -100 once they have used it.
	 */
	public int keyType = -100;

	public StringBuffer textBuffer = new StringBuffer();

	// letter groups of the keys 0 to 9, '*' and '#'
	private String[] groups = new String[12];

	private char[] keys = new char[32];

	private byte[] types = new byte[32];

	private int head;

	private int count;

	private boolean textEntry;

	private int maxLength;

	private int tapKey = -1;

	private int tapIndex;

	private long tapTime;

	/**
	 * layout holds the groups in key order from key 0, separated by '^'.
	 */
	public MultiTapKeypad(String layout) {
		int start = 0;
		for (int i = 0; i < groups.length; i++) {
			int end = layout.indexOf('^', start);
			if (end < 0) {
				end = layout.length();
			}
			groups[i] = layout.substring(start, end);
			start = end + 1;
		}
	}

	public synchronized void keyPressed(int keyCode) {
		int group = groupOf(keyCode);
		if (textEntry && group >= 0) {
			tap(group);
			return;
		}
		queue(keyCode, (byte) 0);
	}

	public synchronized void keyReleased(int keyCode) {
		if (textEntry && groupOf(keyCode) >= 0) {
			return;
		}
		queue(keyCode, (byte) 1);
	}

	public synchronized char nextKey() {
		char key = keys[head];
		keyType = types[head];
		head = (head + 1) % keys.length;
		count--;
		hasPendingKeys = count > 0;
		return key;
	}

	public synchronized void reset() {
		head = 0;
		count = 0;
		hasPendingKeys = false;
		keyType = -100;
		tapKey = -1;
	}

	/**
	 * Switches text entry on or off; the typed text stays in textBuffer, at most max characters.
	 */
	public synchronized void setTextEntry(boolean on, int max) {
		textEntry = on;
		maxLength = max;
		tapKey = -1;
	}

	private void tap(int group) {
		long now = System.currentTimeMillis();
		String letters = groups[group];
		if (group == tapKey && now - tapTime < TAP_TIME && textBuffer.length() > 0) {
			tapIndex = (tapIndex + 1) % letters.length();
			textBuffer.setCharAt(textBuffer.length() - 1, letters.charAt(tapIndex));
		} else if (textBuffer.length() < maxLength) {
			tapIndex = 0;
			textBuffer.append(letters.charAt(0));
		} else {
			return;
		}
		tapKey = group;
		tapTime = now;
	}

	private void queue(int keyCode, byte type) {
		char key = command(keyCode);
		if (key == 0xFFFF || count == keys.length) {
			return;
		}
		int tail = (head + count) % keys.length;
		keys[tail] = key;
		types[tail] = type;
		count++;
		hasPendingKeys = true;
	}

	private static int groupOf(int keyCode) {
		if (keyCode >= '0' && keyCode <= '9') {
			return keyCode - '0';
		}
		return keyCode == '*' ? 10 : keyCode == '#' ? 11 : -1;
	}

	// MIDP key codes: soft keys -6 and -7, fire -5, up -1, down -2, left -3, right -4, clear -8
	private static char command(int keyCode) {
		switch (keyCode) {
		case -6:
			return '\0';
		case -7:
			return '\u0001';
		case -5:
			return '\u0002';
		case -3:
			return '\u0003';
		case -4:
			return '\u0004';
		case -1:
			return '\u0005';
		case -2:
			return '\u0006';
		case -8:
			return '\t';
		default:
			return groupOf(keyCode) >= 0 ? (char) keyCode : (char) 0xFFFF;
		}
	}
}
