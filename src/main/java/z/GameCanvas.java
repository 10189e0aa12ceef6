package z;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.brain.Mid;

public final class GameCanvas extends Canvas {

	public static byte menuState = 0;

	public static byte stage = 0;

	public static byte savedSubPhase = 0;

	public static byte activeMode = 0;

	public static byte level;

	public static byte difficulty;

	public static short lastSelection = -1;

	public static short[] cellIndices;

	public static short[] bonuses;

	public static boolean dirty;

	public static byte mode = 0;

	public static int frameCounter;

	public static int hourHandY;

	public static int minuteHandX;

	public static int elapsed;

	public static int angle;

	public static boolean isDirty = true;

	public static boolean canRetry = true;

	public static boolean isAnimating = false;

	public static byte sweepPhase = 0;

	public static int retryCount = 0;

	public static boolean soundEnabled = true;

	public static boolean firstRun = true;

	public static boolean dialogOpen = false;

	public static int closeWidth = 0;

	public static int closeHeight = 0;

	public static int closeTicks = 0;

	public static Image background;

	public static int boardWidth;

	public static int boardHeight;

	public static int boardX;

	public static int boardY;

	public static boolean connected = false;

	public static long frameStamp;

	public static int menuIndex = 0;

	public static String[] texts;

	/**
	 * Key groups are separated by '^' in key order, starting with key 0.
	 */
	public static MultiTapKeypad keypad = new MultiTapKeypad(
			"0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#" );

	public static TextRenderer font;

	public static Image[] images;

	public static Sprite[] sprites;

	public static TextRenderer[] fonts;

	public static int dayCounter = 0;

	public static int hourCounter = 0;

	public static boolean loading = false;

	public static int currentScene = 0;

	public static int baseSlot = 0;

	/**
	 * Computed once at class load from baseSlot; later changes to baseSlot do not update it.
	 */
	public static int TOTAL_COMPONENTS = baseSlot + 1;

	public static byte deviceType = 0;

	public static short[][] sequences = {
			{ 17, 27, 16, 19, 20, 21, 22, 23 },
			{ 25, 24 },
			{ 27, 28 },
			Mid.defaultSequence,
			{ 29, 30 },
			{ 33, 34 },
			{ 31, 32 },
			{ 76, 77 },
			{ 57, 58, 59 },
			{ 39, 104, 40 },
			{ 39, 40 },
			{ 12, 13, 14, 15 },
			{ 49, 50 },
			{ 51, 52 },
			{ 53, 54 },
			{ 55, 56 },
			{ 78, 89, 79 },
			{ 49, 50, 51, 52, 53, 54, 55, 56 } };

	public static short[] state;

	public static int[] counters;

	public static boolean[][][] cells;

	public static String[] labels;

	public static short[] highScores;

	public static boolean[] unlocked;

	public static short[] levelCounts;

	public static byte[] bytesA;

	public static byte[] bytesB;

	public static int MODE_NONE = 0;

	public static int MODE_SWEEP = 1;

	public static int MODE_CLOSE = 2;

	public static String dataFileName = "cm";

	public static final int[] multipliers = { 20, 40, 80 };

	public static final int[] penalties = { -15, -30, -50 };

	public static int leftCount;

	public static int lossCount;

	public static int bonusTime;

	public static int centerX;

	public static int bestScore;

	public static boolean lastResult;

	public static boolean flagOn = true;

	public static boolean flagOff = false;

	public static boolean canMove = true;

	public static final int[] timings = { 95000, 90000, 55000, 50000, 135000,
			130000, 180000, 175000, 165000, 160000, 235000, 230000, 65000,
			60000, 50000, 45000, 120000, 115000, 70000, 65000, 205000, 200000,
			260000, 255000, 175000, 170000, 270000, 265000, 90000, 85000,
			50000, 45000, 160000, 155000, 110000, 105000, 280000, 275000,
			320000, 315000, 190000, 185000, 290000, 285000, 120000, 115000,
			60000, 55000 };

	private static Random rng = new Random( 5 );

	public static long clockMillis = 0;

	public static boolean ready = false;

	public static boolean needsRedraw = false;

	public static long lastSoundTime = 0;

	public static long totalFrameTime = 0;

	public static long lastFrameTime;

	public static int storedValue;

	public static int storedIndex;

	// sine of 0..90 degrees, scaled by 1024
	public static final long[] sineTable = { 0, 17, 35, 53, 71, 89, 107, 124,
			142, 160, 177, 195, 212, 230, 247, 265, 282, 299, 316, 333, 350,
			366, 383, 400, 416, 432, 448, 464, 480, 496, 511, 527, 542, 557,
			572, 587, 601, 616, 630, 644, 658, 671, 685, 698, 711, 724, 736,
			748, 760, 772, 784, 795, 806, 817, 828, 838, 848, 858, 868, 877,
			886, 895, 904, 912, 920, 928, 935, 942, 949, 955, 962, 968, 973,
			979, 984, 989, 993, 997, 1001, 1005, 1008, 1011, 1014, 1016, 1018,
			1020, 1021, 1022, 1023, 1023, 1024 };

	public static String[] messages;

	public static Entry[] entries;

	public static int currentRecordId;

	public static final int[] durations = { 200, 175, 156, 400, 350, 315, 800,
			725, 655 };

	public static int pageHeight;

	public static int menuHeight;

	public static int bitOne = 1;

	public static int SIZE_SMALL = 16;

	public static int SIZE_MEDIUM = 256;

	public static int SIZE_LARGE = 4096;

	public TextDialog callback = null;

	public short[] cells2;

	public byte[] buffer = new byte[100];

	public int saveSlot = -1;

	public int[] frameInsets = new int[ 4 ];

	public boolean hasFocus = false;

	private int menuCursor = 0;

	private int menuTop;

	private int menuCount;

	private int cursorX;

	private int cursorY;

	private int inputLength;

	private int[] inputValues;

	private int scrollX;

	private int scrollY;

	private short[] inputCodes;

	private int lastKeyCode;

	private int repeatKey = -1;

	private long keyPressTime;

	private boolean keyHeld;

	private int blinkTimer;

	private int selectionStart;

	private int selectionEnd;

	private int pendingKey = -1;

	public int textCursor = 0;

	public boolean editing = false;

	public char[] codeChars = { '9', '7', '1', '0', '3' };

	public static byte lastKey = -1;

	public static boolean isDown = false;

	public static boolean isFired = false;

	public static byte[] keyMap = { -1, -1, -1, -1, -1, -1 };

	public static int[] delays = { 31000, 2000, 1000, 4000, 3000, 3000 };

	/**
	 * Advances the clock-hand sweep by one step and returns true only on the call after paintHands
	 * has marked the sweep finished (sweepPhase 4); that call also clears the animation so the
	 * next sweep starts fresh.
	 */
	private static boolean updateHands() {
		if (sweepPhase == 4) {
			sweepPhase = 0;
			isAnimating = false;
			return true;
		}

		// isDirty is set only at the end of a sweep, so the angle resets to 90 once per sweep and
		// is not reset on every frame.
		if (isDirty) {
			resetHands();
			isDirty = false;
		}
		isAnimating = true;
		// With 20 degrees per step from 90 the angle runs 70, 50, ... -290, about 19 steps;
		// crossing -90 clears canRetry so the screen underneath starts to be drawn.
		angle -= 20;
		if (angle < 90 && angle >= 0) {
			sweepPhase = 0;
		} else if (angle < 0 && angle >= -90) {
			sweepPhase = 1;
		} else if (angle < -90 && angle >= -180) {
			sweepPhase = 2;
			canRetry = false;
		} else {
			sweepPhase = 3;
		}

		// The two hand tips sit 180 degrees apart around (120,160) with radius 280; shifting by 10
		// divides by 1024. At angle 0 the first tip is at x = 120 + 280 = 400, off the 240-wide
		// screen, so the wedges always reach the edges.
		frameCounter = (int) ( ( ( cosineScaled( angle ) * 280 ) >> 10 ) + 120 );

		hourHandY = (int) ( 160 - ( ( fixedSin( angle ) * 280 ) >> 10 ) );

		minuteHandX = (int) ( ( ( cosineScaled( 180 + angle ) * 280 ) >> 10 ) + 120 );

		elapsed = (int) ( 160 - ( ( fixedSin( 180 + angle ) * 280 ) >> 10 ) );

		return false;
	}

	private static void resetHands() {
		angle = 90;
		sweepPhase = 0;
		return;
	}

	/**
	 * Covers the screen with wedges in the colour 15391736 that follow the hands; once canRetry is
	 * false the current level's screen is drawn first so it shows through the uncovered part.
	 */
	private static void paintHands( final Graphics graphics ) {
		if ( !isAnimating ) {
			return;
		}
		graphics.setClip( 0, 0, 240, 320 );

		if (!canRetry) {
			switch (level) {

			case 0:
				drawBoard(graphics);
				drawSpinner(graphics);
				break;
			case 1:
				drawNumerals(graphics);
				drawSpinner(graphics);
				break;
			case 2:
				drawResultScreen(graphics);
				break;
			case 3:
				drawSlots(graphics);
				drawSpinner(graphics);
				break;
			case 4:
				drawBeads(graphics);
				drawSpinner(graphics);
				break;
			case 5:
				drawSummary(graphics);
				drawSpinner(graphics);
				break;
			case 6:
				drawGrid(graphics);
				drawSpinner(graphics);
				break;
			case 7:
				drawStack(graphics);
				drawSpinner(graphics);
				break;
			default:
				break;
			}
			fillCenteredLines(graphics, 228, 314, 6, false, 0);
		}

		if (canRetry) {}

		graphics.setColor( 15391736 );
		// Only here does the sweep end: past -270 degrees in phase 3 it moves to phase 4 and sets
		// isDirty, which updateHands turns into a true result on its next call.
		if (angle < -270 && sweepPhase == 3) {
			sweepPhase = 4;
			canRetry = true;
			isDirty = true;
		}
		switch (sweepPhase) {
		case 0:
			graphics.fillRect( 120, 0, 120, hourHandY );

			graphics.fillTriangle( 120, 160, 120, 0, frameCounter,
					hourHandY );

			graphics.fillRect( 0, elapsed, 120,
					elapsed - ( 240 + 80 ) >> 1 );
			graphics.fillTriangle( 120, 160, 120, 240 + 80,
					minuteHandX, elapsed );
			break;
		case 1:
			graphics.fillRect( 120, 0, 120, 80 + 80 );
			graphics.fillRect( 0, 80 + 80, 120, 80 + 80 );
			graphics.fillRect( frameCounter, 80 + 80, 240 - frameCounter, 80 + 80 );
			graphics.fillTriangle( 120, 80 + 80, 240, 80 + 80,
					frameCounter, hourHandY );
			graphics.fillRect( 0, 0, minuteHandX, 80 + 80 );
			graphics.fillTriangle( 120, 80 + 80, 0, 80 + 80,
					minuteHandX, elapsed );
			break;
		case 2:
			graphics.fillRect( 0, 0, 120, 80 + 80 );
			graphics.fillRect( 120, 80 + 80, 120, 80 + 80 );
			graphics.fillRect( minuteHandX, 0, 240 - minuteHandX, 80 + 80 );
			graphics.fillTriangle( 120, 80 + 80, 240, 80 + 80,
					minuteHandX, elapsed );
			graphics.fillRect( 0, 80 + 80, frameCounter, 80 + 80 );
			graphics.fillTriangle( 120, 80 + 80, 0, 80 + 80,
					frameCounter, hourHandY );
			break;
		case 3:
			graphics.fillRect( 120, elapsed, 120, 240 + 80 - elapsed );
			graphics.fillTriangle( 120, 80 + 80, 120, 240 + 80,
					minuteHandX, elapsed );
			graphics.fillRect( 0, 0, 120, hourHandY );
			graphics.fillTriangle( 120, 80 + 80, 120, 0, frameCounter,
					hourHandY );
			break;
		}
		return;
	}

	/**
	 * soundEnabled is the flag for a fresh wipe; the first call clears it and starts retryCount at
	 * 0 growing. retryCount grows by 20 per call until paintWipeBars reverses it, then shrinks
	 * back. After paintWipeBars sets dialogOpen, this returns true once and clears it.
	 */
	private static boolean stepWipe() {
		if (!dialogOpen) {
			if (soundEnabled) {
				retryCount = 0;
				soundEnabled = false;
				firstRun = true;
			}

			retryCount = ( firstRun ) ? ( retryCount + 20 ) : ( retryCount - 20 );
			return dialogOpen;

		}

		dialogOpen = false;
		return true;
	}

	private static void paintWipeBars( final Graphics graphics ) {
		graphics.setClip( 0, 0, 240, 320 );
		boolean flickOut = true;
		if (firstRun) {}

		graphics.setColor( 12279464 );
		int y = 0;
		int stripeIndex = 1;
		// alternate stripes grow from the left and from the right
		while (stripeIndex <= 22 ) {
			graphics.fillRect( flickOut ? 0 : 240 - retryCount, y, retryCount, 16 );
			flickOut = !flickOut;
			++stripeIndex;
			y += 16;
		}

		// From 0 in steps of 20 this turns at 260, the 13th step, once the stripes are past the
		// 240-pixel width.
		if ( retryCount > ( 240 ) ) {
			firstRun = false;
		} else
		if ( retryCount < 0 ) {
			retryCount = 0;
			dialogOpen = true;
			soundEnabled = true;
			firstRun = true;
		}
	}

	/**
	 * Each call narrows the opening by 4 px per side horizontally and 5 px vertically; closeWidth,
	 * closeHeight and closeTicks are never reset here.
	 */
	private static void paintCloseBars( final Graphics graphics ) {

		closeWidth += 4;
		closeHeight += 5;
		++closeTicks;
		graphics.setColor( 0 );
		graphics.fillRect(0, 0, closeWidth, 320);
		graphics.fillRect( 240 - closeWidth, 0, closeWidth, 320 );
		graphics.fillRect(closeWidth, 0, 240 - closeWidth, closeHeight);
		graphics.fillRect(closeWidth, 320 - closeHeight, 240 - closeWidth, closeHeight );
	}

	/**
	 * True only when closeTicks is exactly 30, by which time 30 * 4 = 120 px bars meet in the
	 * middle of the width.
	 */
	private static boolean isCloseDone() {
		if ( closeTicks == 30 ) {
			return true;
		}
		return false;
	}

	/**
	 * h is in degrees 0..360, s and v in percent 0..100, and the result is 0xRRGGBB. Example:
	 * h=90, s=100, v=100 gives sector 1, n=50, so r=127, g=255, b=0 = 0x7FFF00.
	 */
	public static final int hsvToRgb(int h, int s, int v) {
		int r = 0, g = 0, b = 0;

		int[] rgb = new int[3];

		if (s == 0) {
			rgb[0] = v * 255 / 100;
			rgb[1] = v * 255 / 100;
			rgb[2] = v * 255 / 100;
		} else {
			// Without this 360 would land in sector 6, which no case handles, and the colour would
			// come out black.
			if (h == 360) {
				h = 0;
			}

			int h1 = 100 * h / 60;
			int h2 = 100 * (h / 60);
			int h3 = h1 - h2;

			int m = (v * (100 - s)) / 100;
			int n = (v * ((100 - (s * h3) / 100))) / 100;
			int k = (v * ((100 - (s * (100 - h3)) / 100))) / 100;

			switch (h2 / 100) {
			case 0:
				rgb[0] = v * 255 / 100;
				rgb[1] = k * 255 / 100;
				rgb[2] = m * 255 / 100;
				break;

			case 1:
				rgb[0] = n * 255 / 100;
				rgb[1] = v * 255 / 100;
				rgb[2] = m * 255 / 100;
				break;

			case 2:
				rgb[0] = m * 255 / 100;
				rgb[1] = v * 255 / 100;
				rgb[2] = k * 255 / 100;
				break;

			case 3:
				rgb[0] = m * 255 / 100;
				rgb[1] = n * 255 / 100;
				rgb[2] = v * 255 / 100;
				break;

			case 4:
				rgb[0] = k * 255 / 100;
				rgb[1] = m * 255 / 100;
				rgb[2] = v * 255 / 100;
				break;

			case 5:
				rgb[0] = v * 255 / 100;
				rgb[1] = m * 255 / 100;
				rgb[2] = n * 255 / 100;
				break;

			}
		}

		r = rgb[0];
		g = rgb[1];
		b = rgb[2];

		return (int) ((r << 16) | (g << 8) | b);
	}

	private static long cosineScaled(int degrees) {
		return fixedSin(90 + degrees);
	}

	/**
	 * Bit 0x1 draws the left label; on the right only one label is drawn, with 0x2 before 0x4
	 * before 0x8.
	 */
	public static void drawStatusIcons(Graphics graphics, int icons) {
		font.setStyle(0);

		if ((icons & 0x1) == 0x1) {
			font.drawString(graphics, texts[42], 2, 310,
					Graphics.LEFT | Graphics.VCENTER);
		}

		if ((icons & 0x2) == 0x2) {
			font.drawString(graphics, texts[43], 238, 310,
					Graphics.RIGHT | Graphics.VCENTER);
		} else if ((icons & 0x4) == 0x4) {
			font.drawString(graphics, texts[44], 238, 310,
					Graphics.RIGHT | Graphics.VCENTER);
		} else if ((icons & 0x8) == 0x8) {
			font.drawString(graphics, texts[45], 238, 310,
					Graphics.RIGHT | Graphics.VCENTER);
		}
	}

	public static void drawHeader( Graphics graphics) {
		if ( ( ( menuState == 1 ) && ( stage == 1 ) )
				|| ( menuState == 5 ) ) {
			graphics.drawImage(images[21], 120, 0, Graphics.TOP | Graphics.HCENTER);
		} else if (images[14] != null) {
			graphics.drawImage(images[14], 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		if ((menuState != 7) && (menuState != 6)) {
			graphics.drawImage(images[17], 120, 4 + 2, Graphics.TOP
					| Graphics.HCENTER);
		}
	}

	/**
	 * Hour 3 maps to 0 and each hour to 30 degrees, so hour 12 gives 270 and hour 0 gives -90.
	 */
	private static int hourToAngle(int hour) {
		final int elem = hour - 3;
		return ( elem * (180 ) / 6 );
	}

	/**
	 * Minute 15 maps to 0 and each minute to 6 degrees, so minute 0 gives -90.
	 */
	private static int minuteToAngle(final int minutes) {
		final int elem = minutes - 15;

		return ( ( elem * 180 ) / 30 );
	}

	/**
	 * roll 0 gives 100..1000 in hundreds, roll 1 may add 50, roll 2 may add a further 50, 20, 10
	 * or 5 (chance 4 adds nothing); any other roll gives 0.
	 */
	private static short rollBonus(int roll) {
		short reward = 0;

		switch (roll) {
		case 0:
			final int bonusPart1 = randomRange(1, 10) * 100;

			final int bonusPart2 = 0;

			reward = (short) (bonusPart1 + bonusPart2);
			break;

		case 1:
			reward = (short) (randomRange(1, 10) * 100 + randomRange(0, 1) * 50);
			break;

		case 2:

			reward = (short) (randomRange(1, 10) * 100);
			reward += randomRange(0, 1) * 50;

			int bonusPart3 = 0;

			final int chance = randomRange(0, 4);
			switch (chance) {
			case 0:
				bonusPart3 = 50;
				break;
			case 1:
				bonusPart3 = 20;
				break;

			case 2:
				bonusPart3 = 10;
				break;

			case 3:
				bonusPart3 = 5;
				break;
			}
			reward += bonusPart3;
			break;
		}
		return reward;
	}

	/**
	 * Expects two digits, one separator, two digits: "09:45" gives 945. A shorter string or
	 * non-digits throw.
	 */
	private static int parseHhmmCode(String hhmm) {
		int hours = Integer.valueOf(hhmm.substring(0, 2)).intValue();
		int minutes = Integer.valueOf(hhmm.substring(3, 5)).intValue();

		return hours * 100 + minutes;
	}

	private static int parseNumber(String hhmm) {
		int hours = Integer.valueOf(hhmm).intValue();

		return hours;
	}

	/**
	 * Both bounds are included; the fixed seed gives the same sequence of rolls on every run.
	 */
	private static int randomRange(int min, int max) {
		int sixty = Math.abs(rng.nextInt()) % ((max - min) + 1) + min;
		return sixty;
	}

	/**
	 * value is in hundredths: 12345 gives "123,45" and 1205 gives "12,05".
	 */
	private static String formatThousands(int value) {

		int unit = value % 100;

		return ((value / 100) + ","
				+ (((unit < 10) ? "0" : "") + unit));
	}

	/**
	 * 125 seconds gives "02:05"; minutes past 99 print with three digits.
	 */
	private static String formatMinutesSeconds(int seconds) {
		int minutes = seconds / 60;
		int rest = seconds % 60;

		return (((minutes < 10) ? "0" : "") + minutes) + ":"
				+ (((rest < 10) ? "0" : "") + rest);
	}

	public static long elapsedFrameMillis() {
		long now = System.currentTimeMillis();
		long difference = (now - lastFrameTime);
		lastFrameTime = now;

		// The running total takes the real gap, while the caller gets at most 160 ms so one slow
		// frame cannot make animations jump.
		totalFrameTime += difference;

		// frames longer than 160 ms are reported as 160 ms
		if (difference < 160) {
			return difference;
		} else {
			return 160;
		}
	}

	/**
	 * "09:45" gives 9 * 60 + 45 = 585.
	 */
	private static int parseMinutesOfDay(String hhmm) {
		int hours = Integer.valueOf(hhmm.substring(0, 2)).intValue();
		int minutes = Integer.valueOf(hhmm.substring(3, 5)).intValue();

		return hours * 60 + minutes;
	}

	private static String repeatString(String str, int times) {
		String res = "";
		for (int i = 0; i < times; i++) {
			res += str;
		}
		return res;
	}

	/**
	 * Two hex digits per byte, so "0aff" gives {10, -1}; with an odd length the last digit is
	 * ignored.
	 */
	private static byte[] hexToBytes(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (Integer.parseInt(hex.substring(i * 2, (i * 2)
					+ (2)), 16));
		}
		return data;
	}

	private static int indexOf(int[] array, int elem) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == elem) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null if anything fails. Text after the last '\n' is not added, so the file must end
	 * with a newline.
	 */
	private static String[] loadTextLines(String filename) {

		try {
			byte[] buffer = ImageLoader.getInstance().loadBytes( filename );

			Vector lines = new Vector();
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int b;

			while ((b = bais.read()) != -1) {
				baos.write(b);

				if (b == '\n') // '\n' ends the current line
				{
					// Each line is decoded as UTF-8 as a whole, so multibyte characters are never
					// split across reads.
					lines.addElement(new String(baos.toByteArray(), "UTF-8"));
					baos.reset();
				}
			}

			String[] ret = new String[lines.size()];

			for (int i = 0; i < lines.size(); i++) {
				ret[i] = (String) lines.elementAt(i);

				// Only a CRLF ending is removed; a line ending in a bare '\n' keeps it.
				if (ret[i].endsWith("\r\n")) {
					ret[i] = ret[i].substring(0, ret[i].length() - 2);
				}

				// '^' in the text marks a line break
				ret[i] = replaceAll(ret[i], "^", "\n");
			}
			return ret;
		} catch (Exception ex) {
			return null;
		}
	}

}
