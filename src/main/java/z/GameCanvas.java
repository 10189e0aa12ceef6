package z;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.brain.Mid;

public final class GameCanvas extends Canvas {

	public static byte screen = 0;

	public static byte stage = 0;

	public static byte savedSubPhase = 0;

	public static byte activeMode = 0;

	public static byte level;

	public static byte difficulty;

	public static short playMode = -1;

	public static short[] testScores;

	public static short[] brainStats;

	public static boolean dirty;

	public static byte mode = 0;

	public static int handTipX;

	public static int handTipY;

	public static int oppositeTipX;

	public static int oppositeTipY;

	public static int angle;

	public static boolean handsNeedReset = true;

	public static boolean levelHidden = true;

	public static boolean isAnimating = false;

	public static byte sweepPhase = 0;

	public static int wipeWidth = 0;

	public static boolean soundEnabled = true;

	public static boolean wipeGrowing = true;

	public static boolean wipeDone = false;

	public static int closeWidth = 0;

	public static int closeHeight = 0;

	public static int closeTicks = 0;

	public static Image background;

	public static int boardWidth;

	public static int boardHeight;

	public static int boardX;

	public static int boardY;

	public static boolean fadeShown = false;

	public static long bootStepTime;

	public static int bootStep = 0;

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

	public static int loadedSteps = 0;

	public static int loadSteps = 0;

	public static boolean loading = false;

	public static int currentScene = 0;

	public static int baseSlot = 0;

	/**
	 * Computed once at class load from baseSlot; later changes to baseSlot do not update it.
	 */
	public static int TOTAL_COMPONENTS = baseSlot + 1;

	public static byte softKeys = 0;

	public static short[][] menuLists = {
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

	public static short[] medalCounts;

	public static byte[] testDifficulty;

	public static byte[] testTrend;

	public static int GOLD = 0;

	public static int SILVER = 1;

	public static int BRONZE = 2;

	public static String dataFileName = "cm";

	public static final int[] multipliers = { 20, 40, 80 };

	public static final int[] penalties = { -15, -30, -50 };

	public static int correctCount;

	public static int wrongCount;

	public static int roundTime;

	public static int centerX;

	public static int centerY;

	public static boolean lastResult;

	public static boolean resultCorrect = true;

	public static boolean resultWrong = false;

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

	public static long musicStartTime = 0;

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

	public static final int[] rankThresholds = { 200, 175, 156, 400, 350, 315, 800,
			725, 655 };

	public static int pageHeight;

	public static int menuHeight;

	public static int TOP_WALL = 1;

	public static int LEFT_WALL = 16;

	public static int BOTTOM_WALL = 256;

	public static int RIGHT_WALL = 4096;

	public TextDialog dialog = null;

	public short[] menuItems;

	public byte[] menuStack = new byte[100];

	public int menuStackTop = -1;

	public int[] menuFrame = new int[ 4 ];

	public boolean splashShown = false;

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

	public static byte musicTrack = -1;

	public static boolean musicRepeat = false;

	public static boolean musicStart = false;

	public static byte[] trackIds = { -1, -1, -1, -1, -1, -1 };

	public static int[] trackLengths = { 31000, 2000, 1000, 4000, 3000, 3000 };

    private static final String EMPTY = "";
    public static int stageLastTime;
    public static int frameTime = 0;
    /**
     * Computed once at class load; later changes to baseSlot do not update it.
     */
    public static int slotCount = baseSlot + 1;
    public static int stageTime;
    public static int dialogX;
    public static int dialogY;
    public static int largeSize = 4096;
    private int arrowHeight = 0;
    private int listStyle;
    private int listX;
    private int contentY;
    private int contentWidth;
    private int viewHeight;
    private int[] itemHeights;
    private int totalHeight;
    private int gap;
    private short[] rowLabels;
    private int scrollMode;
    private boolean highlightCursor;
    private int cursor;
    private int firstVisible;
    private int firstRowY = -1;
    public int cheatIndex = 0;
    public boolean cheatEnabled = false;
    public char[] cheatCode = {'9', '7', '1', '0', '3'};

	public static final int SCREEN_WIDTH = 240,
			SCREEN_HEIGHT = 320;
	public static int time;
	public int selectedItem = -1;
	private int pendingDirection = DIR_NONE;
	private long lastScrollTime;
	private int lastVisible;

    public static int selectedIndex;
    public static final int[] scoreOffsets = {-15, -30, -50};
    public static int groupIndex;
    private int contentX;
    private int cursorRow;

  public static byte
    returnStage = 0; // stage restored when going back to the selection

  public static int
    viewX,
    viewY,
    viewWidth;

  public static boolean
    paused = false,
    soundLoaded = false;

  public static int
    tickCount = 0;

  public static int
    fame;

  public static int
    unitSize   = 1,
    tileSize   = 16,
    bufferSize = 256;

  private int cursorLen = 0; // sentence cursor length
  private int msgRow;        // length of guide text
  private int textTop;
  private int textBottom;
  private int itemHeight;
  private int itemCount;

    public static int selectedOption = 0;
    public static int lastOption = baseSlot + 1;

    public static int BASE_SLOT = 0;
    /**
     * Computed once at class load; later changes to BASE_SLOT do not update it.
     */
    public static int MAX_SLOT_NUM = BASE_SLOT + 1;
    public static int MODE_NORMAL = 0;
    public static int MODE_SET_TIME = 1;
    public static int MODE_ALARM = 2;
    public static final int[] STEP_SIZES = {20, 40, 80};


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

		// handsNeedReset is set only at the end of a sweep, so the angle resets to 90 once per sweep and
		// is not reset on every frame.
		if (handsNeedReset) {
			resetHands();
			handsNeedReset = false;
		}
		isAnimating = true;
		// With 20 degrees per step from 90 the angle runs 70, 50, ... -290, about 19 steps;
		// crossing -90 clears levelHidden so the screen underneath starts to be drawn.
		angle -= 20;
		if (angle < 90 && angle >= 0) {
			sweepPhase = 0;
		} else if (angle < 0 && angle >= -90) {
			sweepPhase = 1;
		} else if (angle < -90 && angle >= -180) {
			sweepPhase = 2;
			levelHidden = false;
		} else {
			sweepPhase = 3;
		}

		// The two hand tips sit 180 degrees apart around (120,160) with radius 280; shifting by 10
		// divides by 1024. At angle 0 the first tip is at x = 120 + 280 = 400, off the 240-wide
		// screen, so the wedges always reach the edges.
		handTipX = (int) ( ( ( cosineScaled( angle ) * 280 ) >> 10 ) + 120 );

		handTipY = (int) ( 160 - ( ( sin( angle ) * 280 ) >> 10 ) );

		oppositeTipX = (int) ( ( ( cosineScaled( 180 + angle ) * 280 ) >> 10 ) + 120 );

		oppositeTipY = (int) ( 160 - ( ( sin( 180 + angle ) * 280 ) >> 10 ) );

		return false;
	}

	private static void resetHands() {
		angle = 90;
		sweepPhase = 0;
	}

	/**
	 * Covers the screen with wedges in the colour 15391736 that follow the hands; once levelHidden is
	 * false the current level's screen is drawn first so it shows through the uncovered part.
	 */
	private static void paintHands( final Graphics graphics ) {
		if ( !isAnimating ) {
			return;
		}
		graphics.setClip( 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT );

		if (!levelHidden) {
			switch (level) {

			case 0:
				drawNumberOrder(graphics);
				drawDial(graphics);
				break;
			case 1:
				drawNumerals(graphics);
				drawDial(graphics);
				break;
			case 2:
				drawClockScreen(graphics);
				break;
			case 3:
				drawCashier(graphics);
				drawDial(graphics);
				break;
			case 4:
				drawMonkeys(graphics);
				drawDial(graphics);
				break;
			case 5:
				drawFarm(graphics);
				drawDial(graphics);
				break;
			case 6:
				drawRooms(graphics);
				drawDial(graphics);
				break;
			case 7:
				drawCubes(graphics);
				drawDial(graphics);
				break;
			default:
				break;
			}
			drawArrow(graphics, 228, 314, 6, false, 0);
		}

		graphics.setColor( 15391736 );
		// Only here does the sweep end: past -270 degrees in phase 3 it moves to phase 4 and sets
		// handsNeedReset, which updateHands turns into a true result on its next call.
		if (angle < -270 && sweepPhase == 3) {
			sweepPhase = 4;
			levelHidden = true;
			handsNeedReset = true;
		}
		switch (sweepPhase) {
		case 0:
			graphics.fillRect( 120, 0, 120, handTipY );

			graphics.fillTriangle( 120, 160, 120, 0, handTipX,
					handTipY );

			graphics.fillRect( 0, oppositeTipY, 120,
					SCREEN_HEIGHT - oppositeTipY );
			graphics.fillTriangle( 120, 160, 120, SCREEN_HEIGHT,
					oppositeTipX, oppositeTipY );
			break;
		case 1:
			graphics.fillRect( 120, 0, 120, 80 + 80 );
			graphics.fillRect( 0, 80 + 80, 120, 80 + 80 );
			graphics.fillRect( handTipX, 80 + 80, SCREEN_WIDTH - handTipX, 80 + 80 );
			graphics.fillTriangle( 120, 80 + 80, SCREEN_WIDTH, 80 + 80,
					handTipX, handTipY );
			graphics.fillRect( 0, 0, oppositeTipX, 80 + 80 );
			graphics.fillTriangle( 120, 80 + 80, 0, 80 + 80,
					oppositeTipX, oppositeTipY );
			break;
		case 2:
			graphics.fillRect( 0, 0, 120, 80 + 80 );
			graphics.fillRect( 120, 80 + 80, 120, 80 + 80 );
			graphics.fillRect( oppositeTipX, 0, SCREEN_WIDTH - oppositeTipX, 80 + 80 );
			graphics.fillTriangle( 120, 80 + 80, SCREEN_WIDTH, 80 + 80,
					oppositeTipX, oppositeTipY );
			graphics.fillRect( 0, 80 + 80, handTipX, 80 + 80 );
			graphics.fillTriangle( 120, 80 + 80, 0, 80 + 80,
					handTipX, handTipY );
			break;
		case 3:
			graphics.fillRect( 120, oppositeTipY, 120, SCREEN_HEIGHT - oppositeTipY );
			graphics.fillTriangle( 120, 80 + 80, 120, SCREEN_HEIGHT,
					oppositeTipX, oppositeTipY );
			graphics.fillRect( 0, 0, 120, handTipY );
			graphics.fillTriangle( 120, 80 + 80, 120, 0, handTipX,
					handTipY );
			break;
		}
	}

	/**
	 * soundEnabled is the flag for a fresh wipe; the first call clears it and starts wipeWidth at
	 * 0 growing. wipeWidth grows by 20 per call until paintWipeBars reverses it, then shrinks
	 * back. After paintWipeBars sets wipeDone, this returns true once and clears it.
	 */
	private static boolean stepWipe() {
		if (!wipeDone) {
			if (soundEnabled) {
				wipeWidth = 0;
				soundEnabled = false;
				wipeGrowing = true;
			}

			wipeWidth = ( wipeGrowing ) ? ( wipeWidth + 20 ) : ( wipeWidth - 20 );
			return wipeDone;

		}

		wipeDone = false;
		return true;
	}

	private static void paintWipeBars( final Graphics graphics ) {
		graphics.setClip( 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT );
		boolean flickOut = true;
		graphics.setColor( 12279464 );
		int y = 0;
		int stripeIndex = 1;
		// alternate stripes grow from the left and from the right
		while (stripeIndex <= 22 ) {
			graphics.fillRect( flickOut ? 0 : SCREEN_WIDTH - wipeWidth, y, wipeWidth, 16 );
			flickOut = !flickOut;
			++stripeIndex;
			y += 16;
		}

		// From 0 in steps of 20 this turns at 260, the 13th step, once the stripes are past the
		// 240-pixel width.
		if ( wipeWidth > ( SCREEN_WIDTH ) ) {
			wipeGrowing = false;
		} else
		if ( wipeWidth < 0 ) {
			wipeWidth = 0;
			wipeDone = true;
			soundEnabled = true;
			wipeGrowing = true;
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
		graphics.fillRect(0, 0, closeWidth, SCREEN_HEIGHT);
		graphics.fillRect( SCREEN_WIDTH - closeWidth, 0, closeWidth, SCREEN_HEIGHT );
		graphics.fillRect(closeWidth, 0, SCREEN_WIDTH - closeWidth, closeHeight);
		graphics.fillRect(closeWidth, SCREEN_HEIGHT - closeHeight, SCREEN_WIDTH - closeWidth, closeHeight );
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

		return (r << 16) | (g << 8) | b;
	}

	private static long cosineScaled(int degrees) {
		return sin(90 + degrees);
	}

	/**
	 * Bit 0x1 draws the left label; on the right only one label is drawn, with 0x2 before 0x4
	 * before 0x8.
	 */
	public static void drawSoftKeys(Graphics graphics, int icons) {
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
		if ( ( ( screen == 1 ) && ( stage == 1 ) )
				|| ( screen == 5 ) ) {
			graphics.drawImage(images[21], 120, 0, Graphics.TOP | Graphics.HCENTER);
		} else if (images[14] != null) {
			graphics.drawImage(images[14], 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		if ((screen != 7) && (screen != 6)) {
			graphics.drawImage(images[17], 120, 4 + 2, Graphics.TOP
					| Graphics.HCENTER);
		}
	}

	/**
	 * Hour 3 maps to 0 and each hour to 30 degrees, so hour 12 gives 270 and hour 0 gives -90.
	 */
	private static int hourToAngle(int hour) {
		return (hour - 3) * 180 / 6;
	}

	/**
	 * Minute 15 maps to 0 and each minute to 6 degrees, so minute 0 gives -90.
	 */
	private static int minuteToAngle(final int minutes) {
		return (minutes - 15) * 180 / 30;
	}

	/**
	 * roll 0 gives 100..1000 in hundreds, roll 1 may add 50, roll 2 may add a further 50, 20, 10
	 * or 5 (chance 4 adds nothing); any other roll gives 0.
	 */
	private static short randomPrice(int roll) {
		short reward = 0;

		switch (roll) {
		case 0:
			reward = (short) (randomRange(1, 10) * 100);
			break;

		case 1:
			reward = (short) (randomRange(1, 10) * 100 + randomRange(0, 1) * 50);
			break;

		case 2:

			reward = (short) (randomRange(1, 10) * 100);
			reward += randomRange(0, 1) * 50;

			int extra = 0;

			final int chance = randomRange(0, 4);
			switch (chance) {
			case 0:
				extra = 50;
				break;
			case 1:
				extra = 20;
				break;

			case 2:
				extra = 10;
				break;

			case 3:
				extra = 5;
				break;
			}
			reward += extra;
			break;
		}
		return reward;
	}

	/**
	 * Expects two digits, one separator, two digits: "09:45" gives 945. A shorter string or
	 * non-digits throw.
	 */
	private static int parseAmount(String hhmm) {
		int hours = Integer.valueOf(hhmm.substring(0, 2)).intValue();
		int minutes = Integer.valueOf(hhmm.substring(3, 5)).intValue();

		return hours * 100 + minutes;
	}

	private static int parseNumber(String text) {
		return Integer.valueOf(text).intValue();
	}

	/**
	 * Both bounds are included; the fixed seed gives the same sequence of rolls on every run.
	 */
	private static int randomRange(int min, int max) {
		return Math.abs(rng.nextInt()) % ((max - min) + 1) + min;
	}

	/**
	 * value is in hundredths: 12345 gives "123,45" and 1205 gives "12,05".
	 */
	private static String formatPrice(int value) {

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
			byte[] buffer = ResourceLoader.getInstance().getResource( filename );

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


    public static long sin(int deg) {
        // Java's % keeps the sign of deg, so negative angles are moved into 0..359 first.
        int index = deg % 360;
		int sig = 1;
        if ( index < 0
             ) {
            index = 360 + index;
        }
        // Fold the angle into 0..90 using sine symmetry; the table needs entries 0 to 90 only.
        // Examples: 135 reads entry 45, 200 reads -entry 20, -30 becomes 330 and reads -entry 30.
        if ( index > 90
             && index <= 180
             ) {
            index = 180 - index;
        } else if ( index > 180
                    && index <= 270
                    ) {            
            sig = -1;
			index -= 180;
        } else if ( index > 270
                    && index <= 360
                    ) {            
            sig = -1;
			index = 360 - index;
        }       
        return sig * sineTable[index];
    }

    public static String[] splitString
    ( String text, char delimiter ) {
        final Vector vector = new Vector();
        int start = 0;
        int end;
        // get substrings separated by the delimiter, place them in a vector
        while ( ( end = text.indexOf
                  ( delimiter, start ) )
                  >= 0 ) {
            String element = text.substring
                             ( start, end );
            if ( element.equals
                 ( EMPTY )
                 ) {
                element = null;
            }
            vector.addElement
            ( element );
            start = end + 1;
        }
        // capture last substring
        String element = text.substring
                         ( start, text.length
                           (
                         ) );
        if ( element.equals
             ( EMPTY )
             ) {
            element = null;
        }
        vector.addElement
        ( element );
        // copy the substrings to a string array
        final String[] words = new String[
        vector.size
        (
        )
        ];
        for ( int i = 0; i < words.length;
              i++ ) {
            words
            [i] =
            ( String ) vector.elementAt
            ( i );
        }
        return words;
    }

	/**
	 * The menu fields are static and outlive any one canvas, so a new canvas starts them again
	 * from zero.
	 */
	public GameCanvas() {
        setFullScreenMode(true);
		bootStep = 0;
		stage = 0;
		screen=0;
		mode = 0;
    }

	/**
	 * count must be at least 1, because setupLayout reads sizes[0].
	 */
	private void setupLayoutCounts(int style, int[] frames, int count, int height, int gapSize, boolean fixCenter, int scroll, int selected, int top, short[] rowLabels) {
        int[] sizes = new int[count];        
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = height;
        }
        setupLayout(style, frames, sizes, gapSize, fixCenter, scroll, selected, top, rowLabels);
    }

    private void setupLayout(int style, int[] frames, int[] sizes, int gapSize, boolean fixCenter, int scroll, 
            int selected, int top, short[] rowLabels) {
        this.listStyle = style;
        this.itemHeights = sizes;
        this.gap = gapSize;
        // Reserve 8 pixels on each side for scroll arrows only when the total content is wider
        // than frames[3].
        this.arrowHeight = frames[3] < sumHeights(itemHeights.length - 1, true) ? 8 : 0;
        this.listX = frames[0];
        this.contentY = frames[1] + (arrowHeight);
        this.contentWidth = frames[2];
        this.viewHeight = frames[3] - (arrowHeight << 1);
        this.rowLabels = rowLabels;
        if (rowLabels != null) {
            contentY += 12;
            viewHeight -= 24;
        }
        this.scrollMode = scroll;
        this.highlightCursor = scrollMode != SCROLL_SMOOTH;
        this.cursor = selected;
        this.firstVisible = 0;
        this.firstRowY = top;
        this.totalHeight = this.sumHeights(itemHeights.length - 1, true);
        boolean eqWidth = true;
        int cw = sizes[0];
        for (int i = 1; i < sizes.length && eqWidth; i++) {
            if (cw != sizes[i]) {
                eqWidth = false;
            }
        }
        // When everything fits, firstRowY is recomputed to centre the content, so any top
        // passed in is discarded.
        if (totalHeight <= viewHeight) {
            this.firstRowY = contentY + ((viewHeight - totalHeight) >> 1);
        } else {
            if (fixCenter && eqWidth) {
                final int perRow = viewHeight / (sizes[0] + gapSize);
                int totalOcuppiedWidth = perRow * (sizes[0] + gapSize);
                if (totalOcuppiedWidth + sizes[0] <= viewHeight) {
                    totalOcuppiedWidth += sizes[0];
                } else {
                    totalOcuppiedWidth -= gapSize;
                }
                // With equal widths, shrink the area to whole items plus the gaps between them and
                // centre it. Example: width 126, item 30, gap 2 gives 3 per row and 96 used; a
                // fourth item still fits (96 + 30 <= 126), so all 126 are used. With width 100 the
                // fourth does not fit, so the trailing gap is dropped: 94 used, contentY moves by
                // 3.
                contentY += ((viewHeight - totalOcuppiedWidth) >> 1);
                viewHeight = totalOcuppiedWidth;
            }
            if (firstRowY == -1) {
                firstRowY = contentY - sumHeights(firstVisible - 1, true);
            }
        }
        // Must run last, after every layout field above has been set.
        computeVisibleRange();
    }

	private static void advanceBoot
	(int points)
	{
    bootStepTime = clockMillis;
		bootStep+=points;
	}

	private boolean syncOnline()
		{
        // An already registered code skips the network entirely.
        if (!Mid.registeredCode
             .equals("")
             ) {
            return true;
        }
		if (askConfirm(messages[2]) == 2) {
            return false;
        }

		NetworkTask task = null;
		try {
            Thread thread;
            boolean retry = false;
            while (!retry) {
                task = new NetworkTask(3, new ByteArrayOutputStream());
                thread = new Thread(task);
                thread.start();
                // fastMode stays set only while the request is running.
                TextDialog.fastMode = true;
                runRequest(messages[8], thread);
                TextDialog.fastMode = false;
                if (task.resultCode == 0) {
                    closeConnection(task);
                    return askNameAndRegister();
                }
                // A true result from handleNetResult ends the loop; false sends a fresh request
                // with a new task and thread.
                retry = handleNetResult(task);
                closeConnection(task);
                // Result 4 stores a registered code, so a non-empty code here means the server
                // accepted this device.
                if (!Mid.registeredCode
                        .equals("")
                        ) {
                    Mid.saveSettings
                        (
                            );
                    return true;
                }
            }
        } catch (final Exception ex) {
            // The "-1: " prefix tells this failure apart from the "-2: " one in registerCode.
            showError(new StringBuffer().append("-1: ")
                .append(messages[7]).toString());
            closeConnection(task);
            return false;
        }
		closeConnection(task);
		return false;
        }

    // toggles the cheat mode once the digits of cheatCode were typed in order
    private void checkCheatKey(char key) {
        // A mismatch resets to the start without rechecking the current key, so "99710 3" typed as
        // 9,9,7,1,0,3 does not match.
        if (key == cheatCode[cheatIndex]) {
            cheatIndex++;
            if (cheatIndex != cheatCode.length) {
                return;
            }
            // A complete sequence toggles the mode and falls through to restart matching.
            cheatEnabled = !cheatEnabled;
        }
        cheatIndex = 0;
    }

        /**
         * Returns true to stop retrying and false to send the request again. Results 3, 6 and the
         * default case retry unless askConfirm returns 2.
         */
        private boolean handleNetResult(NetworkTask task) throws Exception {
            switch (task.resultCode) {
            case 1:
            showError(messages[9]);
            return true;

            case 2:
            showError(messages[10]);
            if (!askNameAndRegister()) {
                return true;
            }
            return false;

            case 3: {
                // The pending code is kept upper case, and registerCode later sends it exactly as
                // stored.
                Mid.pendingCode = Mid.readString
                    (task.input)
                    .toUpperCase
                    (
                );
                if (askConfirm(new StringBuffer().append(messages[11]).append(" ").append(Mid.pendingCode).toString()) == 2) {
                    if (!askNameAndRegister()) {
                        return true;
                    }
                    return false;
                }
            }
            break;

            case 4:
            Mid.registeredCode = Mid.readString
                    (task.input)
                    .toUpperCase
                    (
                );
            Mid.saveSettings
                (
            );
            showError(new StringBuffer().append(messages[13]).append(" ").append(Mid.registeredCode).toString());
            return true;

            case 5:
            showError(messages[12]);
            Mid.pendingCode = EMPTY;
            return true;

            case 6: {
                // read() returns -1 at end of stream, so the shown number is -1 when no code byte
                // arrived.
                byte value = ( byte ) task.input
                             .read();
				if (askConfirm(new StringBuffer().append(value).append(": ").append(messages[7]).append(". ").append(messages[14]).toString()) == 2) {
                    return true;
                }
            }
            break;

            default:
            if (askConfirm(new StringBuffer().append(messages[7]).append(". ").append(messages[14]).toString()) == 2) {
                return true;
            }
            break;
        }
        return false;
    }

    private static boolean roundComplete()
		{
          // Only an exact total of 10 counts; a total past 10 returns false.
          if ( correctCount+wrongCount == 10)
          return true;  
        return false;    
    }

    private void advanceRoundTime() {
        // Each call adds 80 to the round time.
        roundTime += 80;
        // timings holds 16 entries per difficulty and 2 per level, and the pair is summed into the
        // time limit. Example: level 3, difficulty 1 reads entries 22 and 23. The stage ends only
        // once roundTime goes strictly past that sum.
        if (roundTime > timings[level * 2 + difficulty * 16] + timings[level * 2 + difficulty * 16 + 1]) {
            stage = 11;
            stageTime = 0;
            setMusic((byte) 3, false, true);
        }
    }

    private void prepareMenu() {
        // Mode 3 shows the cells from Mid.customCells; every other mode indexes menuLists.
        if (mode == 3) {
            menuItems = Mid.customCells;
        } else {
            menuItems = menuLists[mode];
        }
        // Order matches setupLayout's frames: cursor column, x, y, width.
        menuFrame[0] = 63;
        menuFrame[1] = 95;
        menuFrame[2] = 171;
        menuFrame[3] = 191;
    }

    private boolean registerCode() {
        NetworkTask task = null;
        try {
            boolean retry = false;
            while (!retry) {
                task = new NetworkTask(2, new ByteArrayOutputStream());
                Thread thread = new Thread(task);
                // The code is written before the thread starts, so the task finds its payload
                // ready.
                task.output.write(Mid.pendingCode.getBytes());
                thread.start();
                TextDialog.fastMode = true;
                runRequest(messages[6], thread);
                TextDialog.fastMode = false;
                if (task.resultCode == 0) {
                    // Only a result of 0 promotes the pending code to the registered one and
                    // persists it.
                    Mid.registeredCode = Mid.pendingCode;
                    Mid.saveSettings();
                    closeConnection(task);
                    return true;
                }
                retry = handleNetResult(task);
                closeConnection(task);
            }
        } catch (Exception ex) {
            showError(new StringBuffer().append("-2: ").append(messages[7]).toString());
            closeConnection(task);
            return false;
        }
        closeConnection(task);
        return false;
    }

    // draws a filled triangle line by line, its tip at (x, y) when pointsUp is set
    private static void drawArrow(Graphics graphics, int x, int y, int size, boolean pointsUp, int color) {
        graphics.setColor(color);
        int half = 0;
        if (!pointsUp) {
            half = size - 1;
        }
        for (int row = 0; row < size; row++) {
            // Row r spans from x-(half-r) to x+(half-r), so the triangle is 2*size-1 wide at its
            // base. Example: size 4 pointing down draws rows 7, 5, 3 and 1 pixels wide, the tip at
            // y+3.
            graphics.drawLine(x - (half - row), y + row, x + half - row, y + row);
        }
    }

    private void paintMenuScreen(Graphics graphics) {
        drawHeader(graphics);
        // Reset the clip to the full 240x320 screen, since earlier drawing may have narrowed it.
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        int frame = drawList(graphics, true) ? 1 : 0;
        // Mode 3 takes its title from Mid.titles and mode 17 uses texts[33]; all others use
        // texts[mode].
        if (mode == 3) {
            font.drawString(graphics, Mid.titles[Mid.titleIndex], 148, 80, 3);
        } else if (mode == 17) {
            font.drawString(graphics, texts[33], 148, 81, 3);
        } else {
            font.drawString(graphics, texts[mode], 148, 81, 3);
        }
        drawSoftKeys(graphics, softKeys);
        if (sprites[12] != null) {
            sprites[12].draw(graphics, frame, 63, 300 - sprites[12].frameHeight(0), (byte) 0);
        }
    }

    private static void closeConnection(NetworkTask task) {
        // Each close is guarded separately, so a failure closing the input still lets the
        // connection close. Errors are printed, never thrown, and a null task is accepted.
        if (task != null && task.input != null) {
            try {
                task.input.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (task != null && task.connection != null) {
            try {
                task.connection.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        System.gc();
    }

    // reads a big-endian int
    private static int readInt(byte[] data, int offset) {
        // Masking with 0xff stops sign extension of each byte. Example: 00 00 01 02 gives 258.
        // Needs offset + 3 inside data.
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                | data[offset + 3] & 0xff;
    }

    // restores the menu state saved in slot menuStackTop of menuStack
    private void popMenu() {
        // Each slot is 10 bytes: mode, softKeys, then cursor and firstRowY as big-endian ints,
        // so the 100-byte menuStack holds 10 slots. menuStackTop must be at least 0 here, since -1 means
        // the stack is empty.
        int index = menuStackTop * 10;
        mode = menuStack[index];
        index++;
        softKeys = menuStack[index];
        index++;
        cursor = readInt(menuStack, index);
        firstRowY = readInt(menuStack, index + 4);
        menuStackTop--;
        prepareMenu();
        // The saved cursor and firstRowY are passed back so the menu reopens with the same
        // selection and scroll.
        setupLayoutCounts(0, menuFrame, menuItems.length, font.height + 5 + 5, 2, true, 0, cursor, firstRowY, null);
    }

    public final void setMenu(byte menu, byte flags) {
        // Going back to menu 0 empties the saved-menu stack.
        if (menu == 0) {
            menuStackTop = -1;
        }
        // The current menu is pushed before mode is overwritten, and only when the menu actually
        // changes.
        if (menu != mode && (flags & 4) == 4) {
            pushMenu();
        }
        mode = menu;
        softKeys = flags;
        prepareMenu();
        setupLayoutCounts(0, menuFrame, menuItems.length, font.height + 5 + 5, 2, true, 0, null);
    }

    private void refreshMenu() {
        prepareMenu();
        setupLayoutCounts(0, menuFrame, menuItems.length, font.height + 5 + 5, 2, true, 0, null);
    }

    public final void hideNotify() {
        Mid.pauseGame();
        // Reset the keypad so a key held when the app was hidden does not stay pressed.
        keypad.reset();
    }

	public final void keyPressed(int keyCode) {
		keypad.keyPressed(keyCode);
	}

    public final void keyReleased(int keyCode) {
        keypad.keyReleased(keyCode);
    }

    private static void loadTexts() {
        texts = loadTextLines("lang.dat");
        messages = loadTextLines("highscores.dat");
    }

    /**
     * Arrays are created only when missing, so repeated calls keep what is already loaded. The
     * sizes cover the highest indices used: sprites[14], images[21], fonts[2].
     */
    private static void allocateResources() {
        if (sprites == null) {
            sprites = new Sprite[15];
        }
        if (fonts == null) {
            fonts = new TextRenderer[3];
        }
        if (images == null) {
            images = new Image[22];
        }
    }

    private void loadMedalResources() {
        currentScene = slotCount;
        loading = true;
        loadSteps = 6;
        loadedSteps = 0;
        advanceLoading();
        // Dropping these references first lets their memory be reclaimed before the new images
        // load.
        sprites[5] = null;
        images[6] = null;
        images[2] = ResourceLoader.getInstance().loadImage("bigcloud.png");
        images[11] = ResourceLoader.getInstance().loadImage("brillomedalla.png");
        images[12] = ResourceLoader.getInstance().loadImage("zedstein.png");
        advanceLoading();
        sprites[7] = new Sprite(ResourceLoader.getInstance().getResource("medalla.aej"), -1, false);
        advanceLoading();
        sprites[6] = new Sprite(ResourceLoader.getInstance().getResource("esquinas.ajo"), 0);
        advanceLoading();
        loading = false;
    }

    private void loadIntroResources() {
        currentScene = slotCount;
        loading = true;
        loadSteps = 5;
        loadedSteps = 0;
        advanceLoading();
        images[14] = null;
        images[5] = ResourceLoader.getInstance().loadImage("fondomemoria.png");
        advanceLoading();
        images[6] = ResourceLoader.getInstance().loadImage("octogoncloudclean.png");
        advanceLoading();
        advanceLoading();
        sprites[12] = new Sprite(ResourceLoader.getInstance().getResource("nene.ajo"), 0);
        advanceLoading();
        loading = false;
    }

    /**
     * Needs images[5], images[6] and sprites[12], which loadIntroResources loads.
     */
    public static void drawIntroBackground(Graphics g) {
        g.drawImage (images [5], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage (images [6], 120, 0, Graphics.TOP | Graphics.HCENTER);
        sprites [12].draw (g, 2, 120, 187, (byte) 0);
    }

    private void loadGameResources() {
        // The game uses baseSlot as its scene, while the other loaders use slotCount.
        currentScene = baseSlot;
        loading = true;
        loadSteps = 7;
        loadedSteps = 0;
        // sprites[14] exists only while loading; it is cleared at the end of this method.
        sprites[14] = new Sprite(ResourceLoader.getInstance().getResource("chargebrain.ajo"), 0);
        advanceLoading();
        sprites[12] = new Sprite(ResourceLoader.getInstance().getResource("nene.ajo"), 0);
        advanceLoading();
        images[17] = ResourceLoader.getInstance().loadImage("logo.png");
        advanceLoading();
        sprites[5] = new Sprite(ResourceLoader.getInstance().getResource("roboton.ajo"), 0);
        sprites[6] = new Sprite(ResourceLoader.getInstance().getResource("esquinas.ajo"), 0);
        advanceLoading();
        // Levels outside 0..7 load only the shared sprites before and after this switch.
        switch (level) {
            case 0:
                advanceLoading();
                images[6] = ResourceLoader.getInstance().loadImage("octogoncloudclean.png");
                images[20] = ResourceLoader.getInstance().loadImage("fondoanalisis.png");
                // images[21] is an alias of the level's background, so each level case sets it
                // after loading that background.
                images[21] = images[20];
                images[7] = ResourceLoader.getInstance().loadImage("greencloud.png");
                images[8] = ResourceLoader.getInstance().loadImage("greencloud01.png");
                advanceLoading();
                sprites[4] = new Sprite(ResourceLoader.getInstance().getResource("mayoramenor.ajo"), 0);
                advanceLoading();
                sprites[1] = new Sprite(ResourceLoader.getInstance().getResource("interfaz.ajo"), 0);
                fonts[0] = TextRenderer.load(ResourceLoader.getInstance().getResource("fgnumerica.pifont"));
                fonts[0].spacing = -3;
                advanceLoading();
                break;
            case 1:
                advanceLoading();
                images[6] = ResourceLoader.getInstance().loadImage("octogoncloudclean.png");
                images[20] = ResourceLoader.getInstance().loadImage("fondoanalisis.png");
                images[21] = images[20];
                images[7] = ResourceLoader.getInstance().loadImage("greencloud.png");
                images[8] = ResourceLoader.getInstance().loadImage("greencloud01.png");
                advanceLoading();
                sprites[1] = new Sprite(ResourceLoader.getInstance().getResource("interfaz.ajo"), 0);
                advanceLoading();
                fonts[1] = TextRenderer.loadBitmap(ResourceLoader.getInstance().getResource("numerosromanos.ajofont"));
                sprites[4] = new Sprite(ResourceLoader.getInstance().getResource("mayoramenor.ajo"), 0);
                fonts[0] = TextRenderer.load(ResourceLoader.getInstance().getResource("fgnumerica.pifont"));
                fonts[0].spacing = -3;
                advanceLoading();
                break;
            case 2:
                advanceLoading();
                images[0] = ResourceLoader.getInstance().loadImage("fondo.png");
                images[21] = images[0];
                sprites[0] = new Sprite(ResourceLoader.getInstance().getResource("clock.aej"), -1, false);
                advanceLoading();
                sprites[1] = new Sprite(ResourceLoader.getInstance().getResource("interfaz.ajo"), 0);
                fonts[0] = TextRenderer.load(ResourceLoader.getInstance().getResource("fgnumerica.pifont"));
                fonts[0].spacing = -3;
                advanceLoading();
                images[2] = ResourceLoader.getInstance().loadImage("bigcloud.png");
                images[1] = ResourceLoader.getInstance().loadImage("smallcloud.png");
                advanceLoading();
                break;
            case 3:
                advanceLoading();
                images[0] = ResourceLoader.getInstance().loadImage("fondo.png");
                images[21] = images[0];
                images[0] = ResourceLoader.getInstance().loadImage("fondo.png");
                images[21] = images[0];
                images[2] = ResourceLoader.getInstance().loadImage("bigcloud.png");
                images[1] = ResourceLoader.getInstance().loadImage("smallcloud.png");
                advanceLoading();
                sprites[3] = new Sprite(ResourceLoader.getInstance().getResource("objetoscajero.aej"), -1, false);
                advanceLoading();
                sprites[1] = new Sprite(ResourceLoader.getInstance().getResource("interfaz.ajo"), 0);
                fonts[0] = TextRenderer.load(ResourceLoader.getInstance().getResource("fgnumerica.pifont"));
                fonts[0].spacing = -3;
                advanceLoading();
                break;
            case 4:
                advanceLoading();
                images[5] = ResourceLoader.getInstance().loadImage("fondomemoria.png");
                images[21] = images[5];
                images[1] = ResourceLoader.getInstance().loadImage("smallcloud.png");
                images[3] = ResourceLoader.getInstance().loadImage("ballmonkeys.png");
                sprites[2] = new Sprite(ResourceLoader.getInstance().getResource("monkeychic.ajo"), 0);
                advanceLoading();
                sprites[1] = new Sprite(ResourceLoader.getInstance().getResource("interfaz.ajo"), 0);
                advanceLoading();
                fonts[0] = TextRenderer.load(ResourceLoader.getInstance().getResource("fgnumerica.pifont"));
                fonts[0].spacing = -3;
                advanceLoading();
                break;
            case 5:
                advanceLoading();
                images[5] = ResourceLoader.getInstance().loadImage("fondomemoria.png");
                images[21] = images[5];
                images[1] = ResourceLoader.getInstance().loadImage("smallcloud.png");
                images[18] = ResourceLoader.getInstance().loadImage("cajapruebagranja.png");
                advanceLoading();
                sprites[1] = new Sprite(ResourceLoader.getInstance().getResource("interfaz.ajo"), 0);
                advanceLoading();
                sprites[11] = new Sprite(ResourceLoader.getInstance().getResource("farm.ajo"), 0);
                fonts[0] = TextRenderer.load(ResourceLoader.getInstance().getResource("fgnumerica.pifont"));
                fonts[0].spacing = -3;
                advanceLoading();
                break;
            case 6:
                advanceLoading();
                sprites[10] = new Sprite(ResourceLoader.getInstance().getResource("cubogrande.ajo"), 0);
                images[4] = ResourceLoader.getInstance().loadImage("fondovisual.png");
                images[21] = images[4];
                images[1] = ResourceLoader.getInstance().loadImage("smallcloud.png");
                images[7] = ResourceLoader.getInstance().loadImage("greencloud.png");
                images[8] = ResourceLoader.getInstance().loadImage("greencloud01.png");
                advanceLoading();
                advanceLoading();
                sprites[1] = new Sprite(ResourceLoader.getInstance().getResource("interfaz.ajo"), 0);
                fonts[0] = TextRenderer.load(ResourceLoader.getInstance().getResource("fgnumerica.pifont"));
                fonts[0].spacing = -3;
                advanceLoading();
                break;
            case 7:
                advanceLoading();
                images[4] = ResourceLoader.getInstance().loadImage("fondovisual.png");
                images[21] = images[4];
                images[1] = ResourceLoader.getInstance().loadImage("smallcloud.png");
                images[7] = ResourceLoader.getInstance().loadImage("greencloud.png");
                images[8] = ResourceLoader.getInstance().loadImage("greencloud01.png");
                advanceLoading();
                sprites[9] = new Sprite(ResourceLoader.getInstance().getResource("definicubes.ajo"), 0);
                advanceLoading();
                sprites[1] = new Sprite(ResourceLoader.getInstance().getResource("interfaz.ajo"), 0);
                sprites[10] = new Sprite(ResourceLoader.getInstance().getResource("cubogrande.ajo"), 0);
                fonts[0] = TextRenderer.load(ResourceLoader.getInstance().getResource("fgnumerica.pifont"));
                fonts[0].spacing = -3;
                advanceLoading();
                break;
            default:
                break;
        }
        sprites[13] = new Sprite(ResourceLoader.getInstance().getResource("relojyrobot.ajo"), 0);
        advanceLoading();
        sprites[14] = null;
        loading = false;
    }

    private void loadSplash() {
        currentScene = slotCount;
        loading = true;
        loadSteps = 1;
        loadedSteps = 0;
        advanceLoading();
        background = ResourceLoader.getInstance().loadImage("zed.png");
        boardHeight = background.getHeight();
        boardWidth = background.getWidth();
        // centre the image on the 240x320 screen
        boardX = 120 - (boardWidth >> 1);
        // Example: a 100x60 image gives boardX 70 and boardY 130.
        boardY = 160 - (boardHeight >> 1);
        advanceLoading();
        loading = false;
    }

	private void loadImages()
	{
		// slotCount differs from baseSlot, so the progress bar is shown rather than the splash.
		currentScene = slotCount;
		allocateResources();

		loading = true;
		loadSteps = 5;
		loadedSteps = 0;
		advanceLoading();
		advanceLoading();
		advanceLoading();
		images[17] = ResourceLoader.getInstance().loadImage("logo.png");
		sprites[12] = new Sprite(ResourceLoader.getInstance().getResource("nene.ajo"), 0);
		images[14] = ResourceLoader.getInstance().loadImage("menu.png");
		sprites[6] = new Sprite(ResourceLoader.getInstance().getResource("esquinas.ajo"), 0);
		font = TextRenderer.load(ResourceLoader.getInstance().getResource("f1.pifont"));
		sprites[8] = new Sprite(ResourceLoader.getInstance().getResource("littlemedalla.ajo"), 0);

		// Forces the bar to full once every resource is in.
		loadedSteps = loadSteps;
		advanceLoading();
		loading = false;
	}

	private void loadSaveData()
	{
		DataInputStream in = Mid.openRecordStream(dataFileName);
		// The read order below must match the write order in saveSettings. The stream holds 16
		// shorts of highScores, 24 shorts of medalCounts in triples, 4 shorts of brainStats, 8
		// interleaved testDifficulty/testTrend pairs, 24 booleans of unlocked, then the dirty flag.
		medalCounts = new short[6 * 4];
		highScores = new short[8 * 2];
		testDifficulty = new byte[8];
		testTrend = new byte[8];
		unlocked = new boolean[3 * 8];
		brainStats = new short[4];
		if (in == null)  // no saved data: reset to defaults
		{
			for (int i = 0; i < 8 * 2; i += 2)
			{
				highScores[i] = 0;
				highScores[i + 1] = 0;
			}
			// The step of 3 plus the GOLD/SILVER/BRONZE offsets only covers every slot while
			// those fields stay 0, 1 and 2. They are not final.
			for (int i = 0; i < 6 * 4; i += 3)
			{
				medalCounts[i + GOLD] = 0;
				medalCounts[i + SILVER] = 0;
				medalCounts[i + BRONZE] = 0;
			}
			for (int i = 0; i < 4; i++)
				brainStats[i] = 0;
			for (int i = 0; i < 8; i++)
			{
				testDifficulty[i] = 0;
				testTrend[i] = 0;
			}
			// By default only indexes 0, 6, 12 and 18 start unlocked.
			for (int i = 0; i < 3 * 8; i += 6)
			{
				unlocked[i] = true;
			}
			dirty = true;
			saveSettings();
		}
		else
		{
			try
			{
				for (int i = 0; i < 8 * 2; i += 2)
				{
					highScores[i] = in.readShort();
					highScores[i + 1] = in.readShort();
				}
				for (int i = 0; i < 6 * 4; i += 3)
				{
					medalCounts[i + GOLD] = in.readShort();
					medalCounts[i + SILVER] = in.readShort();
					medalCounts[i + BRONZE] = in.readShort();
				}
				for (int i = 0; i < 4; i++)
					brainStats[i] = in.readShort();
				for (int i = 0; i < 8; i++)
				{
					testDifficulty[i] = in.readByte();
					testTrend[i] = in.readByte();
				}
				for (int i = 0; i < 8 * 3; i++)
					unlocked[i] = in.readBoolean();
				dirty = in.readBoolean();
			} catch (Exception e)
			{
				// A partial read leaves the already-read values in place and rewrites the store
				// with them.
				saveSettings();
			}
		}
	}

	/**
	 * Sums itemHeights[0..lastIndex] with a gap between entries. A trailing gap is added only
	 * when limit is true. Example: widths {10,20,30}, gap 2, lastIndex 1 gives 32, or 34 with
	 * limit. A lastIndex of -1 gives 0.
	 */
	private int sumHeights(int lastIndex, boolean limit)
	{
		int sum = 0;
		for (int index = 0; index <= lastIndex && index < itemHeights.length; index++)
		{
			sum += itemHeights[index];
			if (index < itemHeights.length - 1 && (index < lastIndex || limit))
				sum += gap;
		}
		return sum;
	}

	/**
	 * firstRowY is the y of the first row. After this call firstVisible is the first row reaching
	 * below contentY and lastVisible the last row starting above the view's bottom. firstVisible stays
	 * -1 if no row does.
	 */
	private void computeVisibleRange()
	{
		int prefix = firstRowY;
		firstVisible = -1;
		lastVisible = itemHeights.length - 1;
		for (int i = 0; i < itemHeights.length; i++)
		{
			if (firstVisible == -1 && prefix + itemHeights[i] > contentY)
				firstVisible = i;

			if (prefix >= contentY + viewHeight) {
				lastVisible = i - 1;
				break;
			}
			prefix += itemHeights[i] + gap;
		}
	}

	private boolean drawList(Graphics g, boolean hitCheck)
	{
		boolean hit = false;
		int itemHeight;
		int y = firstRowY;
		for (int i = 0; i < firstVisible; i++)
			y += itemHeights[i] + gap;

		if (listStyle == 1 || listStyle == 2 || listStyle == 3)
			drawFramedPanel(g, listX, 55, contentWidth, 240, 198, 33, 78, 6, 10, 29117, 3, 30);
		else
			drawPlainPanel(g, 63, 65, 171, 221, 198, 33, 78, 6, 10, 29117, 3, 30);
		g.setColor(0x0000ff00);
		for (int i = firstVisible; i <= lastVisible; i++)
		{
			if (listStyle == 0)
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			else
				g.setClip(listX, contentY, contentWidth, viewHeight);

			switch (mode)
			{
				case 6:
				case 16:
					itemHeight = drawListItem(g, i, y, highlightCursor ? i == cursor : false);
					break;
				default:
					itemHeight = drawListItem(g, i, y + 5, highlightCursor ? i == cursor : false);
					break;
			}

			// Only listStyle 0 rows return a real x; the other kinds return 0.
			if (hitCheck && itemHeight < 63 + sprites[12].frameHeight(0))
				hit = true;
			y += itemHeights[i] + gap;
		}
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		// Rows above the view get an up marker, plus the label of the row just before the first
		// visible one when rowLabels is set.
		if (firstRowY < contentY)
		{
			drawArrow(g, listX + (contentWidth >> 1), contentY - arrowHeight + 2, 4, true, 0xFF000000);
			if (rowLabels != null && firstVisible > 0)
				font.drawString(g, texts[rowLabels[firstVisible - 1]], listX + (contentWidth >> 1), contentY - arrowHeight - 6, 3);
		}

		// totalHeight is used as the total content height here.
		if (firstRowY + totalHeight > contentY + viewHeight)
		{
			drawArrow(g, listX + (contentWidth >> 1), contentY + viewHeight + 2, 4, false, 0xFF000000);
			if (rowLabels != null && lastVisible < rowLabels.length - 1)
				font.drawString(g, texts[rowLabels[lastVisible + 1]], listX + (contentWidth >> 1), contentY + viewHeight + arrowHeight + 6, 3);
		}

		g.setColor(0xFF000000);
		return hit;
	}

	private int drawListItem(Graphics g, int i, int y, boolean selected)
	{
		int itemHeight = 0;
		switch (listStyle)
		{
			case 0:
				itemHeight = drawTextItem(g, i, y, selected);
				break;

			case 1:
			case 2:
				drawStatsPanel(g, listStyle, i, y);
				break;

			case 3:
				drawRecordRow(g, i, y);
				break;

			default:
				break;
		}
		return itemHeight;
	}

	/**
	 * Text is drawn horizontally centred on x 148 (anchor 17 is HCENTER|TOP), and the left edge is
	 * returned. Example: a 60 px wide string returns 118.
	 */
	private int drawTextItem(Graphics g, int i, int y, boolean selected)
	{
		font.setStyle(1);
		String baseText = (mode == 3 ? Mid.alternateTexts : texts)[menuItems[i]];
		if (selected)
		{
			int offset = font.drawChars(g, baseText.toCharArray(), 148, y, 17);
			return 148 - (offset >> 1);
		}
		else
		{
			int offset = font.drawString(g, baseText, 148, y, 17);
			return 148 - (offset >> 1);
		}
	}

	private static void drawStatsPanel(Graphics g, int mode, int row, int y)
	{
		font.setStyle(0);
		font.drawString(g, texts[12 + row], SCREEN_WIDTH / 2, y + 2, 17);

		font.setStyle(1);
		g.setColor(0x0071BD);

		g.drawRect(0, y + font.lineHeight + 4, SCREEN_WIDTH, font.lineHeight * 2 + 6);
		for (int j = 0; j < 2; j++)
		{
			// highScores uses 4 slots per row, a score and a time for each j. medalCounts uses 6
			// per row, three counters for each j. Rows 0 to 3 fill both arrays exactly.
			font.drawString(g, texts[49 + row * 2 + j], 10, y + font.lineHeight * (j + 1) + 2 * (2 + j) + 2, 20);

			// mode 2 shows score and time, otherwise three counters per row
			if (mode == 2)
			{
				font.drawString(g, "" + highScores[row * 4 + j * 2 + 0], 130, y + font.lineHeight * (j + 1) + 2 * (2 + j) + 2, 17);
				font.drawString(g, formatMinutesSeconds(highScores[row * 4 + j * 2 + 1]), 200, y + font.lineHeight * (j + 1) + 2 * (2 + j) + 2, 17);
			}
			else
				for (int k = 0; k < 3; k++)
					font.drawString(g, "" + medalCounts[row * 6 + j * 3 + k], 168 + k * 26, y + font.lineHeight * (j + 1) + 2 * (2 + j) + 2, 17);
		}
	}

	private static void drawRecordRow(Graphics g, int i, int y)
	{
		font.drawString(g, entries[i].name, 5, y + 2, 20);
		font.drawString(g, entries[i].code, SCREEN_WIDTH - 5, y + 2, 24);
		font.drawString(g, entries[i].id + "", 5, y + 4 + font.lineHeight, 20);
		font.drawString(g, entries[i].time + "", SCREEN_WIDTH - 5, y + 4 + font.lineHeight, 24);
		// the current record blinks
		if (currentRecordId == entries[i].id && clockMillis % 1000 > 250)
			g.setColor(0xFFFFFF);
		else
			g.setColor(0x0071BD);

		// A top separator is drawn on the first row and wherever the previous row's record differs
		// from the current one.
		if (i == 0 || (i - 1 >= 0 && currentRecordId != entries[i - 1].id))
			g.fillRect(3, y, SCREEN_WIDTH - 6, 1);
		else if (i == 0 && currentRecordId == entries[i].id && clockMillis % 1000 > 250) {
			g.setColor(0xFFFFFF);
			g.fillRect(3, y, SCREEN_WIDTH - 6, 1);
		}
		g.fillRect(3, y + 6 + font.lineHeight * 2, SCREEN_WIDTH - 6, 1);
	}

	private static final int DIR_NONE = -1;

	private static final int DIR_UP = 1;

	private static final int DIR_DOWN = 0;

	private static final int SCROLL_ACCEL = 0;

	private static final int SCROLL_SMOOTH = 1;

	private void updateScroll()
	{
		if (pendingDirection == DIR_NONE)
			return;

		// The accelerated mode repeats a held direction at most every 400 ms; the smooth mode
		// moves on every call.
		if ((scrollMode == SCROLL_ACCEL && clockMillis - lastScrollTime > 400) ||
				scrollMode == SCROLL_SMOOTH)
			scrollStep(pendingDirection);
	}

	private void scrollStep(int direction)
	{
		lastScrollTime = clockMillis;
		pendingDirection = direction;
		if (scrollMode == SCROLL_ACCEL)
		{
			if (pendingDirection == DIR_DOWN)
			{
				if (cursor < itemHeights.length - 1)
					cursor++;
				// When the content is taller than the view and the cursor reaches the last visible
				// row, the list scrolls so that one more row shows below it. Then it is clamped so
				// the top never drops below contentY.
				if (totalHeight > viewHeight && cursor >= lastVisible)
				{
					lastVisible = cursor + 1;
					if (lastVisible > itemHeights.length - 1)
						lastVisible = itemHeights.length - 1;
				}
				else if (cursor < lastVisible - 1 || firstRowY + sumHeights(lastVisible, false) <= contentY + viewHeight)
					return;
				firstRowY = contentY + viewHeight - sumHeights(lastVisible, false);
				int targetCursority = sumHeights(cursor - 1, true);
				if (firstRowY + targetCursority < contentY)
					firstRowY = contentY - targetCursority;
				if (firstRowY > contentY)
					firstRowY = contentY;
			}
			else if (pendingDirection == DIR_UP)
			{
				if (cursor > 0)
					cursor--;
				if (totalHeight > viewHeight && cursor <= firstVisible)
				{
					firstVisible = cursor - 1;
					if (firstVisible < 0)
						firstVisible = 0;
				}
				else if (cursor != firstVisible + 1 || firstRowY + sumHeights(firstVisible - 1, false) >= contentY)
					return;
				firstRowY = contentY - sumHeights(firstVisible - 1, true);
				int targetCursority = sumHeights(cursor, false);
				if (firstRowY + targetCursority > contentY + viewHeight)
					firstRowY = contentY + viewHeight - targetCursority;
				if (firstRowY + totalHeight < contentY + viewHeight)
					firstRowY = contentY;
			}
		}
		else if (scrollMode == SCROLL_SMOOTH && totalHeight > viewHeight)
		{
			if (pendingDirection == DIR_DOWN)
			{
				// Smooth scrolling moves 2 px per step. It is clamped so the content's bottom
				// never rises above the view's bottom.
				firstRowY -= 2;
				if (firstRowY + totalHeight < contentY + viewHeight)
					firstRowY = contentY + viewHeight - totalHeight;
			}
			else if (pendingDirection == DIR_UP)
			{
				firstRowY += 2;
				if (firstRowY > contentY)
					firstRowY = contentY;
			}
		}
		computeVisibleRange();
	}

	private void setupLayoutCounts(int style, int[] frames, int count, int height, int gapSize, boolean fixCenter, int scroll, short[] rowLabels)
	{
		// Defaults the two extra layout arguments to 0 and -1.
		setupLayoutCounts(style, frames, count, height, gapSize, fixCenter, scroll, 0, -1, rowLabels);
	}

	private static void drawAnswerMark(Graphics g)
	{
		// After 500 ms in stage 8, frame 1 is shown and movement re-enabled once lastResult no longer
		// equals resultCorrect.
		if (stageTime > 500 && 8 == stage)
		{
			if (lastResult == resultCorrect)
				sprites[1].draw(g, 0, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, (byte) 0);
			else
			{
				sprites[1].draw(g, 1, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, (byte) 0);
				canMove = true;
			}
		}
	}

	private static void drawDial(Graphics g)
	{
		int offsetX = 0, offsetY = 0;
		// timings holds two phase lengths per level, 16 entries per difficulty. Example: level 3,
		// difficulty 1 uses entries 22 and 23. The dial shakes by up to 3 px in the last 10000 ms
		// of the two phases, except in stage 12.
		boolean smallOffset = (roundTime + 10000 > timings[level * 2 + difficulty * 16] + timings[level * 2 + difficulty * 16 + 1]);
		if (smallOffset && stage != 12)
		{
			offsetX = randomRange(-3, 3);
			offsetY = randomRange(-3, 3);
		}
		int seconds = 0;
		// The first phase sweeps 0 to 180 and the second 180 to 360. The value is then shifted by
		// -90, so halfway through the first phase gives 0.
		if (roundTime < timings[level * 2 + difficulty * 16])
			seconds = roundTime * 180 / timings[level * 2 + difficulty * 16];
		else
		{
			seconds = (roundTime - timings[level * 2 + difficulty * 16]) * 180 / timings[level * 2 + difficulty * 16 + 1];
			seconds += 180;
		}
		seconds -= 90;
		// The shift by 10 divides by 1024, so the hand reaches 7 times the scaled cosine and sine.
		int timeX = (int) (centerX + offsetX + (cosineScaled(seconds) * 7L >> 10));
		int timeY = (int) (centerY + offsetY + (sin(seconds) * 7L >> 10));

		// Near the phase boundary the plain dial frame is shown instead of the hand.
		if (seconds > 80 && seconds < 100)
		{
			if (level == 3)
				sprites[13].draw(g, 1, clockMillis, 31, 41, true);
			else
				sprites[13].draw(g, 1, clockMillis, centerX, centerY, true);
		}
		else
		{
			sprites[13].draw(g, 0, clockMillis, centerX + offsetX, centerY + offsetY, true);
			g.setColor(0x247B9E);
			drawThickLine(g, centerX + offsetX, centerY + offsetY, timeX, timeY);
		}
	}

	public final void paint(Graphics g)
	{
		drawFrame(g);
	}

	private void drawFrame(Graphics g)
	{
		// These checks run in order. A not-ready canvas stays black even while loading, and an
		// active dialog hides every menu state.
		if (!ready)
		{
			g.setColor(0xFF000000);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			return;
		}
		else if (loading)
		{
			drawLoadingBar(g);
			return;
		}
		else if (dialog != null)
		{
			dialog.paint(g);
			return;
		}

		switch (screen)
		{
			case 0:
				drawBootScreen(g);
				break;

			case 1:
				paintMenuScreen(g);
				break;

			case 2:
				if (stage > 3)
				{
					switch (level)
					{
						case 0:
							drawNumberOrder(g);
							drawDial(g);
							drawAnswerMark(g);
							break;
						case 1:
							drawNumerals(g);
							drawDial(g);
							drawAnswerMark(g);
							break;
						case 2:
							drawClockScreen(g);
							drawAnswerMark(g);
							break;
						case 3:
							drawCashier(g);
							drawDial(g);
							drawAnswerMark(g);
							break;
						case 4:
							drawMonkeys(g);
							drawDial(g);
							drawAnswerMark(g);
							break;
						case 5:
							drawFarm(g);
							drawDial(g);
							drawAnswerMark(g);
							break;
						case 6:
							drawRooms(g);
							drawDial(g);
							drawAnswerMark(g);
							break;
						case 7:
							drawCubes(g);
							drawDial(g);
							drawAnswerMark(g);
							break;
						default:
							break;
					}

					if (stage == 12)
					{
						int diffPos = stageTime > 300 ? 300 : stageTime;
						sprites[13].draw(g, 2, diffPos, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, true);
					}

					if (stage == 4)
					{
						// During the first second the sprite rises from the bottom edge by half
						// its frame width. Its timed animation then starts, and a -1 result
						// restarts the mode.
						int cur = (SCREEN_HEIGHT - (sprites[5].frameWidth(0) >> 1));

						if (stageTime < 1000)
							cur = (SCREEN_HEIGHT - stageTime * ((sprites[5].frameWidth(0) >> 1)) / 1000);

						if (-1 == sprites[5].drawAnimated(g, 0, stageTime - 1000, SCREEN_WIDTH / 2, cur, (byte) 0, false))
							setStartModeAgain();
					}

					drawArrow(g, 228, 314, 6, false, 0);
				}
				else if (stage == 1)
					paintHands(g);
				break;

			case 4:
				if (stage > 0)
				{
					g.drawImage(images[15], 0, 0, 20);
					g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					// The text scrolls from the right edge until it is fully off the left in 5000
					// ms.
					font.drawString(g, texts[74], SCREEN_WIDTH - stageTime * (SCREEN_WIDTH + font.measure(texts[74].toCharArray())) / 5000, 15, 20);
				}
				break;

			case 5:
				if (stage == 1)
				{
					if (!wipeGrowing)
						drawComparison(g);

					paintWipeBars(g);
				}
				else if (stage > 0)
					drawComparison(g);
				break;

			case 6:
				if (stage == 0)
				{
					if (!wipeGrowing)
					{
						drawHeader(g);
						drawList(g, false);
						drawSoftKeys(g, 4);
					}

					paintWipeBars(g);
				}
				else if (stage > 2)
				{
					drawHeader(g);
					drawList(g, false);
					drawSoftKeys(g, 4);
				}
				break;

			case 7:
				if (stage > 0)
				{
					drawHeader(g);
					drawList(g, false);
					drawSoftKeys(g, 1);
				}
				break;

			case 8:
				paintCloseBars(g);
				break;

			default:
				break;
		}

		if (cheatEnabled)
		{
			g.setColor(0xff0000);
			g.fillRect(0, 0, 5, 5);
		}
	}

	private void drawBootScreen(Graphics g)
	{
		splashShown = false;
		switch (bootStep)
		{
			case 1:
				g.setColor(0);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.drawImage(background, boardX, boardY, 20);
				break;

			case 2:
				// This case falls through to the black fill of case 3.
				fadeShown = true;
				// falls through

			case 3:
				g.setColor(0);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				break;

			default:
				break;
		}
		splashShown = true;
	}

	private static void drawLoadingBar(Graphics g)
	{
		// splash frame on the base scene, progress bar otherwise
		if (currentScene == baseSlot)
		{
			g.setColor(0xEADBF8);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			sprites[14].draw(g, loadedSteps, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, (byte) 0);
		}
		else
		{
			g.setColor(0x93248D);
			g.fillRect(4, SCREEN_HEIGHT - 6, SCREEN_WIDTH - 8, 4);
			g.setColor(0xFF000000);
			g.fillRect(5, SCREEN_HEIGHT - 5, SCREEN_WIDTH - 10, 2);
			g.setColor(0xEADBF8);
			// loadSteps must be non-zero. Example: 3 of 7 steps with a 230 px track gives 98 px.
			g.fillRect(5, SCREEN_HEIGHT - 5, loadedSteps * (SCREEN_WIDTH - 10) / loadSteps, 2);
		}
	}

	private static void openPlatformLink() throws Exception
	{
		// The first three characters are a decimal type and the rest is hex.
		int type = Integer.parseInt(Mid.requestCode.substring(0, 3));
		byte[] data = hexToBytes(Mid.requestCode.substring(3));

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		// The payload is the type, the data, two fixed bytes and a fixed int, in this order. It is
		// then encrypted and encoded into the dat query parameter.
		dos.writeShort(type);
		dos.write(data);
		dos.write(0x84);
		dos.write(0x01);
		dos.writeInt(1001);

		String query = Mid.encode(Mid.encrypt(bos.toByteArray()), false);
		Mid.instance.platformRequest(Mid.serverUrl + "?dat=" + query);

		// The next paint is a black screen.
		ready = false;
	}

	private void loadMidiTracks()
	{
		loading = true;
		loadSteps = 7;
		loadedSteps = 0;
		advanceLoading();

		// trackIds slot i holds the handle of track i. trackLengths uses the same index.
		trackIds[0] = SoundPlayer.getInstance().loadTrack("menu.mid");
		advanceLoading();
		trackIds[1] = SoundPlayer.getInstance().loadTrack("loose.mid");
		advanceLoading();
		trackIds[2] = SoundPlayer.getInstance().loadTrack("newrecord.mid");
		advanceLoading();
		trackIds[3] = SoundPlayer.getInstance().loadTrack("timeout.mid");
		advanceLoading();
		trackIds[4] = SoundPlayer.getInstance().loadTrack("unblock.mid");
		advanceLoading();
		trackIds[5] = SoundPlayer.getInstance().loadTrack("win.mid");
		advanceLoading();
	}

	public static void playMusic(byte key)
	{
		if (Mid.soundEnabled)
		{
			// A sound plays when fired, or when held and trackLengths[key] ms have passed since the last
			// start. key must be 0 to 5.
			if (musicStart || (musicRepeat && System.currentTimeMillis() - musicStartTime > trackLengths[key]))
			{
				SoundPlayer.getInstance().stop();
				SoundPlayer.getInstance().playTrack(key);
				musicStartTime = System.currentTimeMillis();
				musicStart = false;
			}
		}
	}

	private static void setMusic(byte key, boolean down, boolean fired)
	{
		musicTrack = key;
		musicRepeat = down;
		musicStart = fired;
	}

	private static void incrementRank(int index)
	{
		// Ranks stay within 0 to 2. nextTestLevel uses them as the difficulty.
		if (testDifficulty[index] < 2)
			testDifficulty[index]++;
	}

	private static void decrementRank(int index)
	{
		if (testDifficulty[index] > 0)
			testDifficulty[index]--;
	}

	private static void unlockItem(int index)
	{
		unlocked[index] = true;
	}

	private static boolean isUnlocked(int index)
	{
		return unlocked[index];
	}

	private static void nextTestLevel()
	{
		// Levels come in pairs. This moves to the next pair and picks between its two levels with
		// randomRange(0, 1) only when the pair's odd level is unlocked (index level*3). Example:
		// level 2 moves to 4, or 4 or 5 when unlocked[15] is set.
		int half = level >> 1;
		int next = half < 0 ? 0 : half + 1;
		level = (byte) (unlocked[(next * 2 + 1) * 3] ? (next << 1) + randomRange(0, 1) : next << 1);
		difficulty = testDifficulty[level];
		screen = 2;
		stage = 0;
	}

    private void tick() {
        clockMillis += 80L;
        stageTime += 80;
        drainKeys();

        playMusic(musicTrack);

        switch (screen) {
            case 0:
                updateBoot();
                break;
            case 1:
                refresh();
                break;
            case 2: // Game

                switch (stage) {
                    case 0: // Show start intro
                        menuStackTop = -1;
                        roundTime = 0;
                        correctCount = 0;
                        wrongCount = 0;

                        unloadResources();
                        loadIntroResources();

                        TextDialog.show(0, 4,
                                texts[61 + level].toCharArray(), texts[49 + level].toCharArray(),
                                font, this, 1);
                        unloadResources();
                        loadGameResources();
                        initLevel();
                        stage = 1;
                        break;
                    case 1:
                        if (updateHands()) {
                            setStartMode();
                            stage = 4;
                            if (playMode == 1) {
                                difficulty = testDifficulty[level];
                            }
                            stageTime = 0;
                            GameClock.update();
                            GameClock.start(GameClock.now());
                            setMusic((byte)0, false, false);
                        }
                        break;
                    case 3:
                        initLevel();
                        setStartMode();
                        break;
                    case 5:
                        advanceRoundTime();
                        switch (level) {
                            case 0: if (stageTime > 2000 + difficulty * 1000) {
                                for (int i = 0; i < 36; i += 4) {
                                    state[i + 2] = 7;
                                }
                                stage = 10;
                            }
                            break;
                            case 2:
                                if (stageTime > 2000) stage = 6;
                                break;
                            case 4: advanceMonkeys(); break;
                            case 5: updateFarm(); break;
                        }
                        break;
                    case 6: advanceRoundTime();
                        switch (level) {
                            case 0: advanceRowTimers(); break;
                        }
                        break;
                    case 7:
                    case 9:
                        advanceRoundTime();
                        switch (level) {
                            case 2: {
                                if (stage == 7) {
                                    advanceClockAndCheckAlarm();
                                } else {
                                    boolean done = false;
                                    while (!done) {
                                        done = advanceClockAndCheckAlarm();
                                    }
                                }

                                state[14] += 80;
                            }
                                break;
                            case 4: {
                                boolean allShown = true;
                                if (state[64] >= 0) {
                                    state[64] += 80;
                                }
                                // Animate the opened cells; the round ends once all of them are fully shown
                                for (int i = 0; i < 60; i += 5) {
                                    if (state[i + 1] == 6 ||
                                            state[i + 1] == 7) {
                                        state[i + 0] += 50;
                                        if (state[i + 0] > 1000) { state[i + 0] = 1000; } else allShown = false;
                                    }
                                }
                                if (allShown) {
                                    if ((state[63] == 1)) {
                                        if (state[62] - 1 != difficulty) {
                                            stage = 6;
                                        } else {
                                            stageTime = 0;
                                            stage = 8;
                                            lastResult = resultCorrect;
                                            correctCount++;
                                        }
                                    } else {
                                        stageTime = 0;
                                        stage = 8;
                                        lastResult = resultWrong;
                                        wrongCount++;
                                    }
                                }
                            }
                            break;
                            }
                        break;
                    case 8:
                        advanceRoundTime();
                        switch (level) {
                            case 0: advanceRowTimers(); break;
                        }

                        if (stageTime > 2500) {
                            boolean result = roundComplete();

                            if (!result) {
                                stage = 3;
                            } else {
                                stage = 0;
                                screen = 3;
                            }
                        }
                        break;
                    case 10:
                        advanceRoundTime();
                        advanceRowTimers();
                        break;
                    case 11: if (stageTime > 5000) {
                        stageTime = 0;
                        stage = 12;
                    } break;
                    case 12: if (stageTime > 2000) {
                        stage = 0;
                        screen = 3;
                    }
                    break;
                }

                break;
            case 3: // Postgame
                if (stage == 0) { // Show result
                    loadMedalResources();
                    computeScore();
                    state[5] = (short) rankFor(state[3]);

                    int total;
                    byte value;

                    if (state[5] != -1) {
                        total = 69 + state[5];
                        value = 5;
                    } else {
                        total = wrongCount <= 2 && correctCount >= 8 && state[0] < 75 ? 84
                            : wrongCount <= 3 && correctCount >= 7 && state[0] == 100 ? 85
                            : wrongCount > 5 ? 86 : 87;
                        value = 1;
                    }

                    setMusic(value, false, true);

                    TextDialog.show(0, 3,
                            texts[total].toCharArray(), texts[49 + level].toCharArray(),
                            font, this, 1);

                    if (state[5] != -1) {
                        addMedal();
                    }

                    if (playMode == 1) {
                        int index = 0;

                        if (state[5] == 0 || state[5] == 1 && testTrend[level] == 1 && difficulty != 2) {
                            testTrend[level] = 0;
                            index = 80;
                            incrementRank(level);
                        } else if (state[5] == 1 && difficulty != 2) {
                            testTrend[level] = 1;
                            index = 81;
                        } else if (state[4] < 20 && testTrend[level] != -1 && difficulty != 0) {
                            testTrend[level] = -1;
                            index = 82;
                        } else if (state[4] < 20 && testTrend[level] == -1 && difficulty != 0) {
                            testTrend[level] = 0;
                            index = 83;
                            decrementRank(level);
                        }

                        if (index != 0) {
                            TextDialog.show(0, 3,
                                    texts[index].toCharArray(),
                                    texts[49 + level].toCharArray(), font, this, 1);
                        }

                        int oddLevel = 1 + (2 * (level / 2));

                        if (state[5] == 0 && !isUnlocked(3 * oddLevel))
                        {
                            unlockItem(3 * oddLevel);
                            TextDialog.show(0, 3,
                                    (new StringBuffer()).append(texts[92]).append(texts[49 + oddLevel]).toString().toCharArray(),
                                    texts[49 + oddLevel].toCharArray(), font, this, 1);
                        }

                    } else if ((state[5] == 1 || state[5] == 0) && difficulty < 2 &&
                            !isUnlocked(level * 3 + difficulty + 1)) {
                        unlockItem(level * 3 + difficulty + 1);

                        setMusic((byte)4, false, true);

                        TextDialog.show(0, 3,
                                (new StringBuffer()).append(texts[93]).append(" ").append(texts[49 + level]).toString().toCharArray(),
                                 texts[49 + level].toCharArray(), font, this, 1);
                    }

                    if (updateHighScore(state[3])) {
                        setMusic((byte)2, false, true);

                        TextDialog.show(0, 3,
                                (new StringBuffer()).append(texts[75]).append(" ").append(formatMinutesSeconds(highScores[level * 2 + 1])).append(" ").append(highScores[level * 2 + 0]).toString().toCharArray(), texts[49 + level].toCharArray(), font, this, 1);
                    }

                    saveSettings();

                    if (playMode == 1) {
                        int index = level >> 1;
                        testScores[index] = state[3];

                        if (level < 6) {
                            nextTestLevel();
                        } else {
                            screen = 5;
                            stage = 0;
                        }
                    } else {
                        unloadResources();
                        loadImages();
                        screen = 1;
                        setMenu((byte) 0, (byte) 1);
                    }
                }
                break;
            case 4: // Splash screen

                if (stage == 0) {
                    images[15] = ResourceLoader.loadImage("splashscreen.png");
                    stageTime = 0;
                    stage = 1;
                } else if (stageTime > 5000) {
                    screen = 1;
                    stage = 0;
                    TextDialog.show(0, 1, texts[73].toCharArray(), texts[72].toCharArray(), font, this, 1);
                    setMenu((byte) 0, (byte) 1);
                }
                break;
            case 5: // Initiate action transition

                if (stage == 1) { // Wait for transition
                    if (stepWipe()) stage = savedSubPhase;
                }
                else if (stage == 0) { // Init action transition
                    unloadResources();
                    initComparison();

                    savedSubPhase = stage;
                    stage = 1;
                    stageTime = 0;
                } else if (stage == 3 && stageTime > 1000) {
                    stage++;
                }

                break;
            case 8:
                if (isCloseDone()) {
                    ready = false;
                }
                break;
            case 6: {
                if (stage == 1 || stage == 2) {
                    initStatsLayout();
                    stage = 0;
                    break;
                }

                if (stage == 0 && stepWipe()) {
                    stage = 3;
                }
                updateScroll();
                break;}
            case 7: {
                if (stage == 0) {
                    openRanking();
                    stage = 1;
                    break;
                }
            	updateScroll();
                break;}
        }
    }

    private void openRanking() {
        NetworkTask.start(clockMillis, 0, 1, 0);
        clockMillis = 0L;

        pageHeight = 6 + font.lineHeight * 2;
        menuHeight = pageHeight * entries.length;
            setupLayoutCounts(3, new int[]{0, 55, 240, 240},
                    entries.length, pageHeight, 0, false,
                    1, null);
    }

    private void handleKey(char key) {

        switch (screen) {
            case 0: {
                skipSplash();
                break;
            }

            case 1: {
                pendingDirection = DIR_NONE;
                handleMenuKey(key);
                break;
            }

            case 2: { // game phase

                if (key == '\u0001') {
                    Mid.onSelectKey();
                }

                if (cheatEnabled) {
                    if (key == '1') {
                        correctCount = 0;
                        wrongCount = 10;
                        roundTime = 414000;
                        stage = 8;
                    } else if (key == '3') {
                        correctCount = 10;
                        wrongCount = 0;
                        stage = 8;
                    } else if (key == '7') {
                        correctCount = 5;
                        wrongCount = 5;
                        stage = 8;
                    } else if (key == '9') {
                        roundTime = (timings[level * 2 + difficulty * 16] << 2) / 3;
                    }
                }

                switch (level) {
                    case 0: {
                        if (stage == 6) {
                            moveCursor(key);
                        }
                        break;
                    }

                    case 1: {
                        if (stage == 6 || stage == 7) {
                            handleNumeralEntry(key);
                        }
                        break;
                    }

                    case 2: {
                        if (stage == 6) {
                            handleClockEntry(key);
                        }
                        break;
                    }

                    case 3: {
                        if (stage == 6) {
                            handleCashierEntry(key);
                        }
                        break;
                    }

                    case 4: {
                        if (stage == 6 || stage == 7) {
                            handleMonkeysKey(key);
                        }
                        break;
                    }

                    case 5: {
                        if (stage == 6 || stage == 7) {
                            handleFarmEntry(key);
                        }
                        break;
                    }

                    case 6:
                    case 7: {
                        if (stage == 6 || stage == 7) {
                            handleCountEntry(key);
                        }
                        break;
                    }

                }

                break;
            }

            case 4: { // splash screen
                screen = 1;
                stage = 0;
                TextDialog.show(0, 1, texts[73].toCharArray(), texts[72].toCharArray(), font, this, 1);
                setMenu((byte) 0, (byte) 1);
                break;
            }

            case 5: {

                if ((menuStackTop != -1 && key == '\u0001') || (menuStackTop == -1 && (key == '\0' || key == '5'))) {

                    if (stage == 2) {
                        stage = 3;
                        stageTime = 0;
                        break;
                    }

                    if (stage >= 3) {
                        if (menuStackTop == -1) {
                            saveSettings();

                            unloadResources();
                            loadImages();
                            screen = 1;
                            stage = 0;

                            if (Mid.promptAllowed
                                    && TextDialog.show(1, 1,
                                    messages[0].toCharArray(),
                                    texts[19].toCharArray(),
                                    font, this, 3) == 1
                                    && sendRequest((byte) 1)) {
                                screen = 7;
                                stage = 0;
                            }

                            Mid.onGameEnd(dataFileName);

                            setMenu((byte) 0, (byte) 1);
                            break;
                        }

                        unloadResources();
                        loadImages();
                        screen = 1;
                        stage = 0;
                    }
                }
                break;
            }

            case 6: {
                pendingDirection = DIR_NONE;
                handleStatsKey(key);
                break;
            }

            case 7: {
                switch (key) {
                    case '\0':
                    case '\u0002':
                    case '5':
                        screen = 1;
                        stage = 0;
                        refreshMenu();
                        break;
                    case '\u0005':
                    case '2':
                        scrollStep(DIR_UP);
                        break;
                    case '\u0006':
                    case '8':
                        scrollStep(DIR_DOWN);
                        break;
                }
                break;
            }
        }
    }

    private static void handleCashierEntry(char key) {
        if (key >= '0' && key <= '9') {
            String s = labels[0];
            labels[0] = s.substring(0, state[15]) + String.valueOf(key)
                    + s.substring(state[15] + 1, 5);

            state[15]++;

            // Skip the colon position
            if (state[15] == 2) {
                state[15]++;
            }

            // After full input, evaluate
            if (state[15] == 5) {
                int result = parseAmount(labels[0]);

                if (result == (state[14] - state[13])) {
                    lastResult = resultCorrect;
                    correctCount++;
                } else {
                    lastResult = resultWrong;
                    wrongCount++;
                }

                stageTime = 0;

                stage = 8;
            }
        } else if (key == '\t' || key == '*') {
            // Adjust for colon skipping
            if (state[15] == 3) {
                state[15]--;
            }

            if (state[15] > 0) {
                String s = labels[0];
                labels[0] = s.substring(0, state[15] - 1) + "_"
                        + s.substring(state[15], 5);
                state[15]--;
            }
        }
    }

    private static void handleNumeralEntry(char key) {
        if (key >= '0' && key <= '9') {
            String s = labels[1];
            labels[1] = s.substring(0, state[1]) + String.valueOf(key)
                    + s.substring(state[1] + 1, difficulty + 1);

            state[1]++;

            if (state[1] == difficulty + 1) {
                if (parseNumber(labels[1]) == state[2]) {
                    lastResult = resultCorrect;
                    correctCount++;
                } else {
                    lastResult = resultWrong;
                    wrongCount++;
                }

                stageTime = 0;
                stage = 8;
            }
        } else if (key == '\t' || key == '*') {
            if (state[1] > 0) {
                String s = labels[1];
                labels[1] = s.substring(0, state[1] - 1) + "_"
                        + s.substring(state[1], difficulty + 1);
                state[1]--;
            }
        }
    }

    private static void handleFarmEntry(char key) {
        if (key >= '0' && key <= '9') {
            labels[state[7]] = String.valueOf(key);

            state[7]++;

            if (state[7] == 3) {
                if (labels[0].equals(String.valueOf(state[0]))
                        && labels[1].equals(String.valueOf(state[1]))
                        && labels[2].equals(String.valueOf(state[2]))) {

                    lastResult = resultCorrect;
                    correctCount++;
                } else {
                    lastResult = resultWrong;
                    wrongCount++;
                }

                stageTime = 0;
                stage = 8;
            }
        } else if (key == '\t' || key == '*') {
            if (state[7] > 0) {
                labels[state[7] - 1] = "_";
                state[7]--;
            }
        }
    }

    private static boolean isCountRight(int guess) {
        if ((level == 7
                && state[1] == guess)
                || (level == 6
                && countPlacements() == guess)) {

            return true;
        }
        return false;
    }

    private void handleCountEntry(char key) {

        int cursorIndex = 17;
        if (level == 7) {
            cursorIndex = 2;
        }

        if (key >= '0' && key <= '9') {

            String s = labels[0];
            labels[0] = s.substring(0, state[cursorIndex]) + String.valueOf(key)
                    + s.substring(state[cursorIndex] + 1, 2);

            state[cursorIndex]++;

            if (state[cursorIndex] == 2) {
                if (isCountRight(parseNumber(labels[0]))) {
                    lastResult = resultCorrect;
                    correctCount++;
                } else {
                    lastResult = resultWrong;
                    wrongCount++;
                }

                stageTime = 0;
                stage = 8;
            }
        } else if (key == '\t' || key == '*') {
            if (state[cursorIndex] > 0) {
                String s = labels[0];
                labels[0] = s.substring(0, state[cursorIndex] - 1) + "_"
                        + s.substring(state[cursorIndex], 2);
                state[cursorIndex]--;
            }
        }
    }

    private static void handleClockEntry(char key) {
        if (key >= '0' && key <= '9') {
            String s = labels[0];
            labels[0] = s.substring(0, state[10]) + String.valueOf(key)
                    + s.substring(state[10] + 1, 5);

            state[10]++;

            if (state[10] == 2) {
                state[10]++;
            }

            if (state[10] == 5) {
                int initialStart = state[4] + state[5] * 60;
                int initialEnd = state[0] + state[1] * 60;

                if ((initialStart - initialEnd) < 0) {
                    short temp = (short) ((720 + ((initialStart - initialEnd))) / 20);
                    state[12] = (short)(temp > 10 ? 10 : temp);
                } else {
                    state[12] = (short)((initialStart - initialEnd) / 20);
                }

                if (state[12] == 0) {
                    state[12] = 1;
                }

                stage = 7;
            }
        } else if (key == '\t' || key == '*') {
            if (state[10] == 3) {
                state[10]--;
            }

            if (state[10] > 0) {
                String s = labels[0];
                labels[0] = s.substring(0, state[10] - 1) + "_"
                        + s.substring(state[10], 5);
                state[10]--;
            }
        }
    }

    private static void handleMonkeysKey(char key) {
        switch (key) {
            case '\0':
            case '\u0002':
            case '5': {
                int a = state[62] - 1;
                int b = difficulty;
                if (a != b) {
                    int cell = (state[61] * 3 + state[60]) * 5;

                    if (state[cell + 1] == 6
                            || state[cell + 1] == 7) {
                        break;
                    }

                    boolean hasBall = state[cell + 4] == 1;

                    state[64] = (short)(hasBall ? 0 : -1);
                    state[cell + 1] = (short)(hasBall ? 6 : 7);
                    state[63] = (short)(hasBall ? 1 : 0);

                    state[62]++;

                    stage = hasBall ? (byte)7 : (byte)9;
                }
                break;
            }
            case '\u0005':
            case '2':
                if (state[61] == 0) {
                    state[61] = 3;
                } else {
                    state[61]--;
                }
                break;
            case '\u0003':
            case '4':
                if (state[60] == 0) {
                    state[60] = 2;
                } else {
                    state[60]--;
                }
                break;
            case '\u0004':
            case '6':
                if (state[60] == 2) {
                    state[60] = 0;
                } else {
                    state[60]++;
                }
                break;
            case '\u0006':
            case '8':
                if (state[61] == 3) {
                    state[61] = 0;
                } else {
                    state[61]++;
                }
                break;
        }
    }

    private static void skipSplash() {
        bootStep = 3;
    }



  // wrapper class for ranking data
  private static class Entry
  {
    public int id;       // entry ID
    public String code;  // entry code
    public String name;  // entry name
    public long time;    // entry date
  }

  // move the cursor on the board
  private static void moveCursor(char cmd)
  {
    switch (cmd)
    {
    case '\0':
    case '\u0002':
    case '5':
      if (canMove)
      {
        // current grid
        int cell = (state[40] * 3 + state[39]) * 4;
        if (state[cell + 2] == 0)
        {
          if (state[cell + 1] == state[43])
          {
            state[cell + 2] = 5;
            state[43] = (short) (state[43] + 1);
          }
          else
          {
            canMove = false;
            state[cell + 2] = 6;
            state[cell + 3] = 0;
          }
          state[cell + 3] = 0;
        }
      }
      return;
    case '\u0003':
    case '4':
      // wrap to the last column
      if (state[39] == 0)
        state[39] = (short) (state[41] - 1);
      else
        state[39] = (short) (state[39] - 1);
      break;
    case '\u0004':
    case '6':
      if (state[39] == state[41] - 1)
        state[39] = 0;
      else
        state[39] = (short) (state[39] + 1);
      break;
    case '\u0005':
    case '2':
      // wrap to the last row
      if (state[40] == 0)
        state[40] = state[42];
      else
        state[40] = (short) (state[40] - 1);
      break;
    case '\u0006':
    case '8':
      if (state[40] == state[42])
        state[40] = 0;
      else
        state[40] = (short) (state[40] + 1);
      break;
    default:
      return;
    }
  }

  private void handleStatsKey(char cmd)
  {
    switch (cmd)
    {
      case '\u0001': // back command, go to main menu
        screen = 1;
        stage = 0;
        refreshMenu();
        break;
      case '\u0005':
      case '2':
        scrollStep(DIR_UP);
        return;
      case '\u0006':
      case '8':
        scrollStep(DIR_DOWN);
        return;
      default:
        break;
    }
  }

  private void handleMenuKey(char cmd)
  {
    switch (cmd)
    {
    case '\0':
    case '\u0002':
    case '5':
      handleCommand(menuItems[cursor]);
      break;
    case '\u0001': // left command
      switch (screen)
      {
      case 1:
        if (menuStackTop >= 0)
          popMenu();
        break;
      default:
        break;
      }
      return;
    case '\u0003':
    case '4':
      return;
    case '\u0004':
    case '6':
      return;
    case '\u0005':
    case '2':
      scrollStep(DIR_UP);
      return;
    case '\u0006':
    case '8':
      scrollStep(DIR_DOWN);
      return;
    // cheat key
    case '3':
      if (cheatEnabled)
      {
        // open all the worlds
        unlocked[0] = true;
        unlocked[1] = true;
        unlocked[2] = true;
        return;
      }
      break;
    case '7': // cheat key
      if (cheatEnabled)
      {
        // open all the levels
        for (int i = 0; i < unlocked.length; i++)
        {
          unlocked[i] = true;
        }
        return;
      }
      break;
    default:
      break;
    }
  }

  private void handleKeyRelease(char cmd)
  {
    switch (screen)
    {
    case 1:
    case 6:
    case 7:
      stopScroll();
      break;
    default:
      break;
    }
  }

  // read user input depending which menu is active
  private void drainKeys()
  {
    if (keypad == null)
      return;
    while (keypad.hasPendingKeys)
    {
      // get the input key code
      char cmd = keypad.nextKey();
      // type of the input key
      switch (keypad.keyType)
      {
        case 0:
          checkCheatKey(cmd);
          handleKey(cmd);
          break;
        case 1:
          handleKeyRelease(cmd);
          break;
        default:
          continue;
      }
      // reset to unused state
      keypad.keyType = -100;
    }
  }

  // stop the held scroll direction
  private void stopScroll()
  {
    pendingDirection = DIR_NONE;
  }

  private void updateBoot()
  {
    switch (bootStep)
    {
    case 0:
      loadSplash();
      advanceBoot(1);
      return;

    case 1:
      // wait 3 seconds once the canvas is shown
      if (splashShown && clockMillis - bootStepTime > 3000L)
      {
        advanceBoot(1);
        return;
      }
      break;

    case 2:
      if (fadeShown)
      {
        advanceBoot(1);
        return;
      }
      break;

    case 3: // load game configuration
      clearSplash();
      loadMidiTracks();
      loadImages();
      loadSaveData();
      loadTexts();
      setMenu((byte) 4, (byte) 1);
      screen = 1;
      break;

    default:
      break;
    }
  }

  // animation refreshing
  private void refresh()
  {
    updateScroll();
  }

  private boolean readEntries(ByteArrayInputStream strm) throws IOException
  {
    DataInputStream dis = new DataInputStream(strm);
    // amount of ranking
    byte count = dis.readByte();
    if (count == 0)
    {
      entries = new Entry[0];
    }
    if (count != 0)
    {
      currentRecordId = dis.readInt();
      entries = new Entry[count];
      for (int i = 0; i < entries.length; i++)
      {
        entries[i] = new Entry();
        entries[i].id = dis.readInt();
        entries[i].name = Mid.readString(strm);
        byte[] b = new byte[3];
        dis.read(b);
        entries[i].code = new String(b);
        entries[i].time = dis.readLong();
        dis.readInt();
      }
    }
    return true;
  }

  // ask for the player name, then log in
  private boolean askNameAndRegister()
  {
    Mid.playerName = askText(messages[5], 3, 14);
    if (!Mid.playerName.equals(""))
    {
      return registerCode();
    }
    return false;
  }

  public final void gameLoop()
  {
    keypad.reset();
    lastFrameTime = System.currentTimeMillis();
    frameTime = 0;
    ready = true;

    while (ready)
    {
      needsRedraw = false;
      frameTime = (int) (frameTime + elapsedFrameMillis());

      // one tick every 80 ms
      while (frameTime >= 80 && ready)
      {
        needsRedraw = true;
        tick();
        frameTime -= 80;
      }
      if (needsRedraw)
      {
        repaint();
        serviceRepaints();
      }
      try
      {
        Thread.sleep(5L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    keypad.reset();
  }

  // save data to nonvolatile memory
  private static void saveSettings()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // high scores
      for (int i = 0; i < 16; i += 2)
      {
        out.writeShort(highScores[i]);
        out.writeShort(highScores[i + 1]);
      }
      // level
      for (int i = 0; i < 24; i += 3)
      {
        out.writeShort(medalCounts[i]);
        out.writeShort(medalCounts[i + 1]);
        out.writeShort(medalCounts[i + 2]);
      }
      for (int i = 0; i < 4; i++)
      {
        out.writeShort(brainStats[i]);
      }
      for (int i = 0; i < 8; i++)
      {
        out.writeByte(testDifficulty[i]);
        out.writeByte(testTrend[i]);
      }
      // level info
      for (int i = 0; i < 24; i++)
        out.writeBoolean(unlocked[i]);

      out.writeBoolean(dirty);
      Mid.saveRecord(dataFileName, bytes);
      out.close();
      bytes.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private static void writeIntBigEndian(byte[] b, int o, int v)
  {
    b[o]     = (byte) ((v & 0xff000000) >> 24);
    b[o + 1] = (byte) ((v & 0x00ff0000) >> 16);
    b[o + 2] = (byte) ((v & 0x0000ff00) >> 8);
    b[o + 3] = (byte) (v & 0x000000ff);
  }

  private void setFullScreen(boolean fullscreen)
  {
    super.setFullScreenMode(fullscreen);
  }

  private void handleCommand(int cmd)
  {
    if (mode == 3) return;

    if (mode == 17)
    {
      switch (cmd)
      {
        case 49:
          TextDialog.show(0, 1, texts[61].toCharArray(), texts[33].toCharArray(), font, this, 4);
          return;
        case 50:
          TextDialog.show(0, 1, texts[62].toCharArray(), texts[33].toCharArray(), font, this, 4);
          return;
        case 51:
          TextDialog.show(0, 1, texts[63].toCharArray(), texts[33].toCharArray(), font, this, 4);
          return;
        case 52:
          TextDialog.show(0, 1, texts[64].toCharArray(), texts[33].toCharArray(), font, this, 4);
          return;
        case 53:
          TextDialog.show(0, 1, texts[65].toCharArray(), texts[33].toCharArray(), font, this, 4);
          return;
        case 54:
          TextDialog.show(0, 1, texts[66].toCharArray(), texts[33].toCharArray(), font, this, 4);
          return;
        case 55:
          TextDialog.show(0, 1, texts[67].toCharArray(), texts[33].toCharArray(), font, this, 4);
          return;
        case 56:
          TextDialog.show(0, 1, texts[68].toCharArray(), texts[33].toCharArray(), font, this, 4);
          break;
        default:
          break;
      }
      return;
    }
    switch (cmd)
    {
      case 12:
      case 13:
      case 14:
      case 15:
        setMenu((byte) cmd, (byte) 5);
        return;
      case 16:
        setMenu((byte) 16, (byte) 5);
        return;
      case 17:
        setMenu((byte) 7, (byte) 5);
        return;
      case 18:
        setMenu((byte) 2, (byte) 5);
        return;
      case 19:
        setMenu((byte) 6, (byte) 5);
        return;
      case 20:
        if (Mid.platformLinkEnabled)
        {
          try
          {
            if (TextDialog.show(1, 1, texts[46].toCharArray(), texts[20].toCharArray(), font, this, 3) == 1)
            {
              openPlatformLink();
              return;
            }
            setMenu((byte) 0, (byte) 1);
            return;
          }
          catch (Exception e)
          {
            break;
          }
        }
        TextDialog.show(0, 1, texts[47].toCharArray(), texts[22].toCharArray(), font, this, 4);
        break;
      case 21:
        setMenu((byte) 5, (byte) 5);
        return;
      // about dialog
      case 22:
        TextDialog.show(0, 5,
            (texts[37] + "V." + Mid.version + texts[38]).toCharArray(),
            texts[22].toCharArray(), font, this, 4);
        return;
      case 23:
        if (TextDialog.show(1, 1, texts[48].toCharArray(), texts[23].toCharArray(), font, this, 3) == 1)
        {
          screen = 8;
          return;
        }
        break;
      case 24:
        return;
      case 27:
        setMenu((byte) 4, (byte) 5);
        return;
      case 28:
        setMenu((byte) 3, (byte) 5);
        return;
      // sound on
      case 29:
        Mid.soundEnabled = true;
        setMusic((byte) 0, true, true);
        if (menuStackTop >= 0)
        {
          popMenu();
          return;
        }
        screen = 4;
        stage = 0;
        return;
      // sound off
      case 30:
        Mid.soundEnabled = false;
        SoundPlayer.getInstance().stop();
        if (menuStackTop >= 0)
        {
          popMenu();
          return;
        }
        screen = 4;
        stage = 0;
        return;
      case 31:
        if (sendRequest((byte) 1))
        {
          screen = 7;
          stage = 0;
          return;
        }
        return;
      case 32:
        if (sendRequest((byte) 3))
        {
          screen = 7;
          stage = 0;
          return;
        }
        return;
      case 33:
        setMenu((byte) 17, (byte) 5);
        return;
      case 34:
        TextDialog.show(0, 1, texts[36].toCharArray(), texts[34].toCharArray(), font, this, 4);
        return;
      case 39:
        screen = 2;
        stage = returnStage;
        return;
      case 40:
        if (TextDialog.show(1, 1, texts[88].toCharArray(), texts[23].toCharArray(), font, this, 3) == 1)
        {
          unloadResources();
          loadImages();
          screen = 1;
          stage = 0;
          setMenu((byte) 0, (byte) 1);
          return;
        }
        return;
      case 41:
        unloadResources();
        loadImages();
        screen = 1;
        setMenu((byte) 0, (byte) 1);
        return;
      // world choosing
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
        if (isUnlocked((cmd - 49) * 3 + 0))
        {
          setMenu((byte) 8, (byte) 5);
          level = (byte) (cmd - 49);
          return;
        }
        TextDialog.show(0, 1, texts[91].toCharArray(), texts[cmd].toCharArray(), font, this, 4);
        return;
      // stage choosing
      case 57:
      case 58:
      case 59:
        if (isUnlocked(level * 3 + cmd - 57))
        {
          screen = 2;
          stage = 0;
          difficulty = (byte) (cmd - 57);
          return;
        }
        TextDialog.show(0, 1, texts[90].toCharArray(), texts[cmd].toCharArray(), font, this, 4);
        return;
      // new single player game
      case 76:
        testScores = new short[4];
        NetworkTask.start(clockMillis, 0, 1, 0);
        clockMillis = 0L;
        for (int i = 0; i < testScores.length; i++)
          testScores[i] = 0;
        level = -1;
        playMode = 1;
        nextTestLevel();
        return;
      case 77:
        setMenu((byte) 11, (byte) 5);
        playMode = 2;
        return;
      case 78:
        screen = 6;
        stage = 1;
        return;
      case 79:
        screen = 6;
        stage = 2;
        return;
      case 89:
        screen = 5;
        stage = 0;
        return;
      case 104:
        screen = 2;
        stage = 0;
        menuStackTop = -1;
        return;
      default:
        return;
    }
    setMenu((byte) 0, (byte) 1);
  }

  // ranking synchronization
  // return false if something wrong, true otherwise
  private boolean sendRequest(byte reqType)
  {
    // verify channel connection
    if (!syncOnline())
      return false;

    NetworkTask networkTask = null;
    try
    {
      boolean done = false;
      while (!done)
      {
        networkTask = new NetworkTask(0, new ByteArrayOutputStream());
        Thread thread = new Thread(networkTask);
        DataOutputStream dos = new DataOutputStream(networkTask.output);
        writeHeader(reqType, dos);

        // start the thread
        thread.start();
        // wait until the network is complete
        TextDialog.fastMode = true;
        runRequest(messages[6], thread);
        TextDialog.fastMode = false;

        dos.close();
        if (networkTask.resultCode == 0)
        {
          boolean ok = readEntries(networkTask.input);
          closeConnection(networkTask);
          return ok;
        }
        done = handleNetResult(networkTask);
        closeConnection(networkTask);
      }
    }
    catch (Exception e)
    {
      showError("-3: " + messages[7]);
      closeConnection(networkTask);
      return false;
    }
    closeConnection(networkTask);
    return false;
  }

  // push the current menu for popMenu
  private void pushMenu()
  {
    if (menuStackTop >= 9)
      return;
    menuStackTop++;
    int i = menuStackTop * 10;
    menuStack[i++] = mode;
    menuStack[i++] = softKeys;
    writeIntBigEndian(menuStack, i, cursor);
    writeIntBigEndian(menuStack, i + 4, firstRowY);
  }

  private int askConfirm(String msg)
  {
    return TextDialog.show(1, 1, msg.toCharArray(), texts[19].toCharArray(), font, this, 3);
  }

  // draw something while waiting network
  private void advanceLoading()
  {
    if (loading)
    {
      repaint();
      serviceRepaints();
      loadedSteps++;
    }
  }

  // error message on client side
  private void showError(String msg)
  {
    TextDialog.show(0, 1, msg.toCharArray(), texts[19].toCharArray(), font, this, 1);
  }

  public final void showNotify()
  {
  }

  private void runRequest(String prompt, Thread running) throws Exception
  {
    TextDialog.runAndWait(prompt.toCharArray(), texts[19].toCharArray(), font, running, this);
  }

  // read a text of min..max characters from the user
  private String askText(String q, int min, int max)
  {
    return TextDialog.readText(q.toCharArray(), texts[19].toCharArray(), font, this, min, max);
  }

  // allow GC to reclaim the font
  public static void clearCache()
  {
    font = null;
    System.gc();
  }

  public final void unloadResources()
  {
    state = null;
    labels = null;
    counters = null;
    for (int i = 0; i < 15; i++)
      sprites[i] = null;

    for (int i = 0; i < 3; i++)
      fonts[i] = null;

    for (int i = 0; i < 22; i++)
      images[i] = null;

    fonts = null;
    sprites = null;
    images = null;
    allocateResources();
    System.gc();
  }

  private static void clearSplash()
  {
    background = null;
    System.gc();
  }

  public static void collectGarbage()
  {
    System.gc();
  }

  private void writeHeader(byte gameData, DataOutputStream dos) throws IOException
  {
    // post header sign
    dos.writeByte(gameData);
    NetworkTask.prepare();
    NetworkTask.writeSession(dos);
    dos.writeByte(5);
    // game version
    dos.write(Mid.toBytes(Mid.gameCode));
    dos.write(Mid.toBytes(Mid.version));
    int score = (menuStackTop == -1) ?
                (testScores[0] + testScores[1] + testScores[2] + testScores[3]) :
                0;
    dos.writeInt(score);
    dos.writeByte(0);
  }


    private static void drawClockScreen(Graphics graphics) {
        graphics.drawImage(images[0], 0, 0, 20);
        graphics.drawImage(images[2], 120, 0, 17);
        centerX = 120;
        centerY = 40;
        drawDial(graphics);
        fonts[0].setStyle(0);
        sprites[1].draw(graphics, 2, 23, 240, (byte) 0);
        fonts[0].drawString(graphics, correctCount + "", 23, 280, 3);
        sprites[1].draw(graphics, 3, 217, 240, (byte) 0);
        fonts[0].drawString(graphics, wrongCount + "", 217, 280, 3);
        // Two clocks, four state each: minutes, hours, x, y
        for (int clock = 0; clock < 8; clock += 4) {
            sprites[0].setFrame(0);
            int x = state[clock + 2];
            if (stage == 5) {
                // The offset shrinks linearly to 0 as stageTime reaches 1000, and stageTime is
                // clamped there. Clock 0 moves right and clock 1 left by the same amount. With
                // state[6] = 180, stageTime 0 gives 60 and stageTime 500 gives 30.
                int spread = state[6] - 120;
                int offset = (1000 - (stageTime > 1000 ? 1000 : stageTime)) * spread / 1000;
                x -= clock == 0 ? -offset : offset;
            }
            short frame = 0;
            byte direction = 0;
            if ((7 == stage || 8 == stage) && clock == 0) {
                frame = state[14];
                direction = (byte) state[13];
            }
            // When stepAnimation returns -1, the stored frame is reset and the stored direction
            // flipped. The locals keep their state, so the change shows on the next draw.
            if (-1 == sprites[0].drawAnimated(graphics, 1, frame, x, state[clock + 3], direction, false)) {
                state[14] = 0;
                state[13] = (short) (direction == 0 ? 1 : 0);
            }
            sprites[0].draw(graphics, 0, x, state[clock + 3], (byte) 0);
            sprites[0].drawAnimation(graphics, 2, frame, x, state[clock + 3], direction);
            graphics.setColor(7218726);
            // Adds up to 30 angle units as the minutes advance, so the hour hand moves between
            // marks. Minute 59 adds the full 30, and minute 30 adds 15 (900 / 59, truncated).
            int hourAngle = hourToAngle(state[clock + 1]) + 30 * state[clock] / 59;
            // The shift by 10 treats the trig results as scaled by 1024. Multiplying by a long
            // makes the product 64-bit. The hour hand is 10 px long and the minute hand 23 px.
            int hourX = (int) (x + (cosineScaled(hourAngle) * 10L >> 10));
            int hourY = (int) (state[clock + 3] + (sin(hourAngle) * 10L >> 10));
            drawThickLine(graphics, x, state[clock + 3], hourX, hourY);
            int minuteAngle = minuteToAngle(state[clock]);
            int minuteX = (int) (x + (cosineScaled(minuteAngle) * 23L >> 10));
            int minuteY = (int) (state[clock + 3] + (sin(minuteAngle) * 23L >> 10));
            drawThickLine(graphics, x, state[clock + 3], minuteX, minuteY);
            if (7 == stage || 8 == stage) {
                fonts[0].setStyle(1);
                fonts[0].drawString(graphics, formatMinutesSeconds(state[11]), 120, 70, 17);
            }
        }
        graphics.drawImage(images[1], state[8], SCREEN_HEIGHT, 33);
        fonts[0].setStyle(1);
        // Blink the edited digit
        if (stage == 6 && clockMillis % 400L >= 200L) {
            // Requires labels[0] to hold at least five characters and state[10] to be in 0..4.
            // The character at that index shows as '#' for 200 ms of every 400 ms, and the early
            // return skips the normal draw.
            String head = labels[0].substring(0, state[10]);
            String tail = labels[0].substring(state[10] + 1, 5);
            fonts[0].drawString(graphics, head + "#" + tail, state[8] + 3, state[9], 3);
            return;
        }
        fonts[0].drawString(graphics, labels[0], state[8] + 3, state[9], 3);
    }

    /**
     * Four 1 px lines, offset by one pixel, give a 2 px pen.
     */
    private static void drawThickLine(Graphics graphics, int xa, int ya, int xb, int yb) {
        graphics.drawLine(xa, ya, xb, yb);
        graphics.drawLine(xa + 1, ya, xb + 1, yb);
        graphics.drawLine(xa, ya + 1, xb, yb + 1);
        graphics.drawLine(xa + 1, ya + 1, xb + 1, yb + 1);
    }

    private static void drawGradientBackgroundSlot(Graphics graphics, int x, int y, int width, int height, int hue,
            int saturation, int brightness, int saturationStep, int bands, int sideColor, int sideWidth,
            int topInset) {
        // Leaves room above for the header and below for the bottom corner sprite (frame 7).
        drawGradientBackground(graphics, x, y + topInset, width, height - topInset - sprites[6].frameHeight(7), hue,
                saturation, brightness, saturationStep, bands, sideColor, sideWidth);
    }

    private static void fillGradientBackground(Graphics graphics, int x, int y, int width, int height, int hue,
            int saturation, int brightness, int saturationStep, int bands, int sideColor, int sideWidth) {
        drawGradientBackground(graphics, x, y, width, height, hue, saturation, brightness, saturationStep, bands,
                sideColor, sideWidth);
    }

    private static void drawGradientBackground(Graphics graphics, int x, int y, int width, int height, int hue,
            int saturation, int brightness, int saturationStep, int bands, int sideColor, int sideWidth) {
        int bandY = y;
        // Side strips are painted first, and the bands fill only the space between them. The clip
        // is reset to the full 240x320 screen at the end.
        graphics.setClip(x, bandY, width + sideWidth, height);
        graphics.setColor(sideColor);
        graphics.fillRect(x, bandY, sideWidth, height);
        graphics.fillRect(x + width - sideWidth, bandY, sideWidth, height);
        // bands must not be zero because this is integer division. Height left over after the
        // whole bands is filled by the loop below in the last band's colour. Height 73 with 10
        // bands gives 7 px bands and a 3 px remainder.
        int bandHeight = height / bands;
        int band = 0;
        while (band <= bands - 1) {
            graphics.setColor(hsvToRgb(hue, saturation, brightness));
            graphics.fillRect(x + sideWidth, bandY, width - (sideWidth << 1), bandHeight);
            saturation += saturationStep;
            band++;
            bandY += bandHeight;
        }
        // Fill what is left below the last band
        for (; bandY < y + height; bandY += height) {
            // Runs at most once, since bandY advances by the full height.
            graphics.fillRect(x + sideWidth, bandY, width - (sideWidth << 1), height + y - bandY);
        }
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public static final void drawPlainPanel(Graphics graphics, int x, int y, int width, int height, int hue,
            int saturation, int brightness, int saturationStep, int bands, int sideColor, int sideWidth,
            int headerHeight) {
        drawGradientBackgroundSlot(graphics, x, y, width, height, hue, saturation, brightness, saturationStep, bands,
                sideColor, sideWidth, headerHeight);
        graphics.setClip(x, y, width, height);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawInnerBottomEdge(graphics, x, y, width, height, sideWidth, sideColor);
        drawHeader(graphics, x, y, width, headerHeight);
    }

    /**
     * The 30 px header strip sits above y, with captions centred at y - 15. listStyle 1 to 3
     * picks the caption, and any other value draws none.
     */
    private void drawFramedPanel(Graphics graphics, int x, int y, int width, int height, int hue, int saturation,
            int brightness, int saturationStep, int bands, int sideColor, int sideWidth, int headerHeight) {
        fillGradientBackground(graphics, x, y, width, height, hue, saturation, brightness, saturationStep, bands,
                sideColor, sideWidth);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawOuterBottomEdge(graphics, 0, y, width, height, sideWidth, sideColor);
        drawHeaderAbove(graphics, 0, y, width, 30);
        sprites[6].draw(graphics, 0, 120, y - 30, (byte) 0);
        if (listStyle == 2) {
            sprites[8].draw(graphics, 3, 200, y - 15, (byte) 0);
            font.drawString(graphics, "PTS", 130, y - 15, 3);
            font.drawString(graphics, texts[79], 10, y - 15, 6);
            return;
        }
        if (listStyle == 1) {
            font.drawString(graphics, texts[78], 10, y - 15, 6);
            int iconX = 168;
            for (int icon = 0; icon < 3; icon++) {
                sprites[8].draw(graphics, icon, iconX, y - 15, (byte) 0);
                iconX += 26;
            }
            return;
        }
        if (listStyle == 3) {
            font.drawString(graphics, texts[19], 10, y - 15, 6);
        }
    }

    private static void drawBoxPanel(Graphics graphics, int x, int y, int width, int height, int hue,
            int saturation, int brightness, int saturationStep, int bands, int topColor, int sideColor,
            int sideWidth) {
        // The background is inset by the bottom-corner height at both top and bottom; the edges
        // drawn next cover those strips.
        drawGradientBackground(graphics, x, y + borderHeight(), width, height - (borderHeight() << 1), hue,
                saturation, brightness, saturationStep, bands, sideColor, sideWidth);
        graphics.setClip(x, y, width, height);
        drawInnerBottomEdge(graphics, x, y, width, height, sideWidth, sideColor);
        drawTopEdge(graphics, x, y, width, sideWidth, topColor, sideColor);
    }

    private static int borderHeight() {
        return sprites[6].frameHeight(7);
    }

    private static void drawInnerBottomEdge(Graphics graphics, int x, int y, int width, int height, int lineHeight,
            int lineColor) {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        int cornerWidth = sprites[6].frameWidth(7);
        int cornerHeight = sprites[6].frameHeight(7);
        sprites[6].draw(graphics, 7, x, y + height - cornerHeight, (byte) 0);
        sprites[6].draw(graphics, 8, x + width - cornerWidth, y + height - cornerHeight, (byte) 0);
        // Fills between the corner sprites with whatever colour is current. After
        // drawGradientBackground that is the last band's colour; lineColor is set only afterwards.
        graphics.fillRect(x + cornerWidth, y + height - cornerHeight, width - cornerWidth * 2, cornerHeight);
        graphics.setColor(lineColor);
        graphics.fillRect(x + cornerWidth, y + height - lineHeight, width - cornerWidth * 2, lineHeight);
    }

    private static void drawOuterBottomEdge(Graphics graphics, int x, int y, int width, int height, int lineHeight,
            int lineColor) {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        int cornerWidth = sprites[6].frameWidth(7);
        int cornerHeight = sprites[6].frameHeight(7);
        // Unlike drawInnerBottomEdge, this edge is drawn below y + height, outside the rectangle.
        sprites[6].draw(graphics, 7, x, y + height, (byte) 0);
        sprites[6].draw(graphics, 8, x + width - cornerWidth, y + height, (byte) 0);
        graphics.fillRect(x + cornerWidth, y + height, width - cornerWidth * 2, cornerHeight);
        graphics.setColor(lineColor);
        graphics.fillRect(x + cornerWidth, y + height + cornerHeight - lineHeight, width - cornerWidth * 2,
                lineHeight);
    }

    private static void drawTopEdge(Graphics graphics, int x, int y, int width, int lineHeight, int edgeColor,
            int lineColor) {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        int cornerWidth = sprites[6].frameWidth(5);
        int cornerHeight = sprites[6].frameHeight(5);
        sprites[6].draw(graphics, 5, x, y, (byte) 0);
        sprites[6].draw(graphics, 6, x + width - cornerWidth, y, (byte) 0);
        graphics.setColor(edgeColor);
        graphics.fillRect(x + cornerWidth, y, width - cornerWidth * 2, cornerHeight);
        graphics.setColor(lineColor);
        graphics.fillRect(x + cornerWidth, y, width - cornerWidth * 2, lineHeight);
    }

    private static void drawHeader(Graphics graphics, int x, int y, int width, int height) {
        int sideWidth = sprites[6].frameWidth(3);
        int cornerHeight = sprites[6].frameHeight(3);
        sprites[6].draw(graphics, 1, x, y, (byte) 0);
        sprites[6].draw(graphics, 2, x + width - sprites[6].frameWidth(2), y, (byte) 0);
        // Uses the current colour. In drawPlainPanel that is sideColor, left behind by
        // drawInnerBottomEdge.
        graphics.fillRect(x + sideWidth, y, width - sideWidth * 2, height);
        graphics.fillRect(x, y + cornerHeight, sideWidth, height - cornerHeight);
        graphics.fillRect(x + width - sideWidth, y + cornerHeight, sideWidth, height - cornerHeight);
    }

    private static void drawHeaderAbove(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        int sideWidth = sprites[6].frameWidth(3);
        int cornerHeight = sprites[6].frameHeight(3);
        // Occupies the height rows that end at y.
        sprites[6].draw(graphics, 1, x, y - height, (byte) 0);
        sprites[6].draw(graphics, 2, x + width - sprites[6].frameWidth(2), y - height, (byte) 0);
        graphics.fillRect(x + sideWidth, y - height, width - sideWidth * 2, height);
        graphics.fillRect(x, y - height + cornerHeight, sideWidth, height - cornerHeight);
        graphics.fillRect(x + width - sideWidth, y - height + cornerHeight, sideWidth, height - cornerHeight);
    }

    // Rank for a score at the current difficulty, or -1 when below all thresholds
    private static byte rankFor(int score) {
        // Thresholds descend within each difficulty, so the first match is the best rank, and
        // difficulty must be 0..2. For example, difficulty 1 with score 360 gives rank 1.
        if (score >= rankThresholds[difficulty * 3]) {
            return 0;
        }
        if (score >= rankThresholds[difficulty * 3 + 1]) {
            return 1;
        }
        if (score >= rankThresholds[difficulty * 3 + 2]) {
            return 2;
        }
        return -1;
    }

    private static void addMedal() {
        // state[5] must be a rank 0..2; medalCounts holds three counters per level.
        medalCounts[level * 3 + state[5]]++;
    }

    // Stores the score when it beats the level's best, or ties it in less time
    private static boolean updateHighScore(int score) {
        // highScores holds a (score, whole seconds) pair per level. Times are truncated to seconds
        // before the tie comparison, so 12.9 s does not beat a stored 12.
        if (score > highScores[level * 2]) {
            highScores[level * 2] = (short) score;
            highScores[level * 2 + 1] = (short) (roundTime / 1000);
            return true;
        }
        if (score == highScores[level * 2] && roundTime / 1000 < highScores[level * 2 + 1]) {
            highScores[level * 2] = (short) score;
            highScores[level * 2 + 1] = (short) (roundTime / 1000);
            return true;
        }
        return false;
    }

    private static void computeScore() {
        // Replaces state with the result layout: [0] time percent, [1] correct points, [2] wrong
        // points, [3] total floored at 0, [4] percent of the maximum. [5] starts at 0, and
        // drawResultScreen reads it as the rank.
        state = new short[6];
        // timings holds two entries per level, a limit and a span, and 16 entries per
        // difficulty. With limit 60000, span 30000 and elapsed 75000, this gives 100 - 50 = 50
        // percent.
        int percent = 100 - (roundTime - timings[level * 2 + difficulty * 16]) * 100
                / timings[level * 2 + difficulty * 16 + 1];
        int timePercent = percent > 100 ? 100 : percent < 0 ? 0 : percent;
        int correctPoints = correctCount * multipliers[difficulty];
        int wrongPoints = wrongCount * penalties[difficulty];
        int total = (correctPoints + wrongPoints) * timePercent / 100;
        state[0] = (short) timePercent;
        state[1] = (short) correctPoints;
        state[2] = (short) wrongPoints;
        state[3] = (short) (total < 0 ? 0 : total);
        // state[4] expresses total against ten correct answers at this difficulty. At difficulty
        // 0, 8 right and 1 wrong at 100% gives 145 of 200, which is 72.
        int maxPoints = 10 * multipliers[difficulty];
        state[4] = (short) (total * 100 / maxPoints);
    }

    public static void drawResultScreen(Graphics graphics) {
        // Backgrounds shorter than the screen are tiled down it.
        if (images[21].getHeight() < SCREEN_HEIGHT) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            for (int tileY = 0; tileY < SCREEN_HEIGHT; tileY += images[21].getHeight()) {
                graphics.drawImage(images[21], 120, tileY, 17);
            }
        } else {
            graphics.drawImage(images[21], 120, 0, 17);
        }
        graphics.drawImage(images[2], 120, 0, 17);
        // A rank of 0..2 selects both the sprite frame and one of texts[95..97]; -1 uses
        // texts[100].
        if (state[5] != -1) {
            sprites[7].setFrame(state[5]);
            graphics.drawImage(images[11], 120, 50, 3);
            sprites[7].draw(graphics, 0, 120, 50, (byte) 0);
            font.drawString(graphics, texts[95 + state[5]], 120, 10, 17);
        } else {
            font.drawString(graphics, texts[100], 120, 10, 17);
        }
        drawBoxPanel(graphics, 0, 86, 240, 73, 198, 33, 78, 6, 10, Palette.cap, 29117, 3);
        // Four lines share the 73 px box with five equal gaps. A lineHeight of 12 gives a gap of
        // 5.
        int gap = (73 - 4 * font.lineHeight) / 5;
        int textY = 86 + gap;
        font.drawString(graphics,
                texts[101] + ": " + correctCount + "  X " + multipliers[difficulty] + "=" + state[1], 120, textY, 17);
        textY += gap + font.lineHeight;
        font.drawString(graphics,
                texts[102] + ": " + wrongCount + "  X " + penalties[difficulty] + "=" + state[2], 120, textY, 17);
        textY += gap + font.lineHeight;
        font.drawString(graphics,
                texts[103] + ": " + formatMinutesSeconds(roundTime / 1000) + " " + state[0] + "%", 120, textY,
                17);
        textY += gap + font.lineHeight;
        font.drawString(graphics, texts[99] + ": " + state[3], 120, textY, 17);
        drawBoxPanel(graphics, 0, 170, 133, 130, 198, 33, 78, 6, 10, Palette.cap, 29117, 3);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // Anchor 40 is RIGHT | BOTTOM, which pins the image to the bottom-right corner of the
        // screen.
        graphics.drawImage(images[12], SCREEN_WIDTH, SCREEN_HEIGHT, 40);
    }

    private void initComparison() {
        images[5] = ResourceLoader.loadImage("fondomemoria.png");
        images[16] = ResourceLoader.loadImage("cabezon.png");
        state = new short[12];
        // Opened from the menus (menuStackTop != -1), the chart snapshots the current brainStats as the
        // before state. testScores is created only here, so the other two branches need it from an
        // earlier call.
        if (menuStackTop != -1) {
            testScores = new short[4];
            testScores[0] = brainStats[0];
            testScores[1] = brainStats[1];
            testScores[2] = brainStats[2];
            testScores[3] = brainStats[3];
            stage = 3;
        } else if (dirty) {
            brainStats[0] = testScores[0];
            brainStats[1] = testScores[1];
            brainStats[2] = testScores[2];
            brainStats[3] = testScores[3];
            stage = 3;
            // Cleared so the restore is applied only once.
            dirty = false;
        } else {
            // + binds tighter than >>, so each stat becomes the average of old and new. For
            // example, 100 and 60 give 80.
            brainStats[0] = (short) (brainStats[0] + testScores[0] >> 1);
            brainStats[1] = (short) (brainStats[1] + testScores[1] >> 1);
            brainStats[2] = (short) (brainStats[2] + testScores[2] >> 1);
            brainStats[3] = (short) (brainStats[3] + testScores[3] >> 1);
            stage = 2;
        }
        state[8] = brainStats[0];
        state[9] = brainStats[1];
        state[10] = brainStats[2];
        state[11] = brainStats[3];
        // A stat of 10 × multipliers[2] = 800 reaches 45 px from the centre. A stat of 400 gives
        // 22 px, which puts the left corner at 98.
        int maxLeft = 10 * multipliers[2];
        int maxTop = 10 * multipliers[2];
        int maxRight = 10 * multipliers[2];
        int maxBottom = 10 * multipliers[2];
        // Diamond corners around (120, 160), before and after
        state[0] = (short) (120 - 45 * testScores[0] / maxLeft);
        state[1] = (short) (160 - 45 * testScores[1] / maxTop);
        state[2] = (short) (120 + 45 * testScores[2] / maxRight);
        state[3] = (short) (160 + 45 * testScores[3] / maxBottom);
        state[4] = (short) (120 - 45 * state[8] / maxLeft);
        state[5] = (short) (160 - 45 * state[9] / maxTop);
        state[6] = (short) (120 + 45 * state[10] / maxRight);
        state[7] = (short) (160 + 45 * state[11] / maxBottom);
    }

    private void initStatsLayout() {
        pageHeight = font.lineHeight * 3 + 12;
        menuHeight = pageHeight * 4;
        setupLayoutCounts(stage == 1 ? 1 : 2, new int[]{0, 55, 240, 240}, 4, pageHeight, 0, false, 1, null);
    }

    private static int interpolate(int from, int to, int step, int total) {
        // Returns only the change, truncated toward zero, and callers add the start value. For
        // example, 40 to 100 at step 500 of 1000 gives 30.
        return (to - from) * step / total;
    }

    private void drawComparison(Graphics graphics) {
        graphics.setColor(15709920);
        graphics.drawImage(images[5], 0, 0, 20);
        graphics.drawImage(images[16], 120, 160, 3);
        // From stage 4 on, the after state is shown in full. Below stage 3 no interpolation is
        // applied, so the before state is drawn.
        int step = stage > 3 ? 1000 : stageTime;
        int left = testScores[0];
        int top = testScores[1];
        int right = testScores[2];
        int bottom = testScores[3];
        int leftX = state[0];
        int topY = state[1];
        int rightX = state[2];
        int bottomY = state[3];
        if (stage >= 3) {
            left += interpolate(testScores[0], brainStats[0], step, 1000);
            top += interpolate(testScores[1], brainStats[1], step, 1000);
            right += interpolate(testScores[2], brainStats[2], step, 1000);
            bottom += interpolate(testScores[3], brainStats[3], step, 1000);
            leftX += interpolate(state[0], state[4], step, 1000);
            topY += interpolate(state[1], state[5], step, 1000);
            rightX += interpolate(state[2], state[6], step, 1000);
            bottomY += interpolate(state[3], state[7], step, 1000);
        }
        drawTriangle(graphics, leftX, 160, 120, topY, 120, 160);
        drawTriangle(graphics, rightX, 160, 120, topY, 120, 160);
        drawTriangle(graphics, rightX, 160, 120, bottomY, 120, 160);
        drawTriangle(graphics, leftX, 160, 120, bottomY, 120, 160);
        graphics.drawLine(leftX, 160, 120, topY);
        graphics.drawLine(120, topY, rightX, 160);
        graphics.drawLine(rightX, 160, 120, bottomY);
        graphics.drawLine(120, bottomY, leftX, 160);
        graphics.setColor(7343959);
        // The axis stubs run from the fixed 45 px extent to each corner and assume brainStats of at
        // most 800. A larger stat makes the width negative.
        graphics.fillRect(75, 160, leftX - 75, 1);
        graphics.fillRect(rightX, 160, 165 - rightX, 1);
        graphics.fillRect(120, 115, 1, topY - 115);
        graphics.fillRect(120, bottomY, 1, 205 - bottomY);
        font.drawChars(graphics, (left + "").toCharArray(), 73, 160, 10);
        font.drawChars(graphics, (top + "").toCharArray(), 120, 115, 33);
        font.drawChars(graphics, (right + "").toCharArray(), 167, 160, 6);
        font.drawChars(graphics, (bottom + "").toCharArray(), 120, 205, 17);
        font.drawCharsAt(graphics, texts[12].toCharArray(), 40, 160);
        font.drawChars(graphics, texts[13].toCharArray(), 120, 85, 3);
        font.drawCharsAt(graphics, texts[14].toCharArray(), 200, 160);
        font.drawChars(graphics, texts[15].toCharArray(), 120, 235, 3);
        if (stage == 2) {
            font.drawChars(graphics, texts[98].toCharArray(), 120, 15, 3);
        } else {
            font.drawChars(graphics, texts[99].toCharArray(), 120, 15, 3);
        }
        drawSoftKeys(graphics, menuStackTop == -1 ? 1 : 4);
    }

    private static void drawTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    // Blinking corner brackets around a rectangle
    private static void drawCornerMarks(Graphics graphics, int x, int y, int width, int height, int length,
            int thickness, int gap) {
        // The brackets sit 1 px further out for 800 ms of each second and at rest for the other
        // 200 ms.
        if (clockMillis % 1000L >= 200L) {
            x--;
            y--;
            width += 2;
            height += 2;
        }
        graphics.fillRect(x - thickness - gap, y - thickness - gap, length, thickness);
        graphics.fillRect(x - thickness - gap, y - thickness - gap, thickness, length);
        graphics.fillRect(x - thickness - gap, y + height + gap, length, thickness);
        graphics.fillRect(x - thickness - gap, y + height - length + thickness + gap, thickness, length);
        graphics.fillRect(x + gap + width - length + thickness, y - thickness - gap, length, thickness);
        graphics.fillRect(x + width + gap, y - thickness - gap, thickness, length);
        graphics.fillRect(x + gap + width - length + thickness, y + height + gap, length, thickness);
        graphics.fillRect(x + width + gap, y + height + thickness + gap - length, thickness, length);
    }


    // initialize code for current game level
    private static void initLevel() {
        switch(level)
		{
		case 0:
            initNumberOrder();
            return;
        case 1:
        {
        	int prevSeed = 0;
            
            // state still belongs to the level played before, so its entry 2 holds whatever that
            // level stored there.
            if(state != null){
            	prevSeed  = state[2]; 
            }
        	
            // regenerate until the value changes and the numeral fits
            do{
            	initRomanNumeral();
            }while (prevSeed  == state[2]|| fonts[1].measure(labels[0].toCharArray())>220);
            
        	return;
        }
        case 2:  
        	initAlarmClock();
        	return;
        case 3: 
        	initCashier();
        	return;
        case 4: 
        	initMonkeys();
        	return;
        case 5: 
        	initFarm();
        	return;
        case 6: 
        	initRooms();
            break;
        case 7: 
        	initCubes();
            return;
        default:
        	break;
		}        
    }

    private static void setStartMode()
    {
    	byte nextStage;
		
		// Levels 0, 2, 4 and 5 start in stage 5, the others in stage 6. An unknown level leaves
		// stage and stageTime as they were.
		switch(level)
		{
		case 0:
			nextStage = 5;
			break;
        case 1:  
        	nextStage = 6;
        	break;
        case 2:
        	nextStage = 5;
        	break;
        case 3: 
        	nextStage = 6;
        	break;
        case 4: 
        	nextStage = 5;
        	break;
        case 5: 
        	nextStage = 5;
        	break;
        case 6: 
        	nextStage = 6;
        	break;
        case 7: 
        	nextStage = 6;
        	break;
        default:
        	return;
		}
		stage = nextStage;
		
		// reset time tracker
		stageTime = 0;
    }    
    
    private static void setStartModeAgain()
    {
    	byte nextStage;
		
		switch(level)
		{
		case 0:
			nextStage = 5;
			break;
        case 1:  
        	nextStage = 6;
        	break;
        case 2:
        	nextStage = 5;
        	break;
        case 3: 
        	nextStage = 6;
        	break;
        case 4: 
        	nextStage = 5;
        	break;
        case 5: 
        	nextStage = 5;
        	break;
        case 6: 
        	nextStage = 6;
        	break;
        case 7: 
        	nextStage = 6;
        	break;
        default:
        	return;
		}
		stage = nextStage;
		
		// reset time tracker
		stageTime = 0;
    }     
    

    /** 闹铃辟到事件*/
    private static boolean advanceClockAndCheckAlarm() {
        boolean found = false;
        // alarm reached: minute at or past the alarm minute within the alarm hour, and the clock
        // has run at least that far past it, so a start later in the alarm hour goes round first
        if( state[0] >= state[4] 
            &&  state[1] == state[5] && state[0] - state[4] <= state[11]) {
            
            // The overshoot past the alarm minute is taken back from both the running total
            // state[11] and the shown minute, so the clock stops exactly on the alarm. Example:
            // alarm 30 and minute 40 give an overshoot of 10.
            state[11] -= state[0] - state[4];
            state[0] -= state[0] - state[4];
            
            if (state[0] < 0) {
                // borrow an hour
                state[0] += 60;
                state[1]--;
                if (state[1] < 12){
                    state[1] += 12;
                }
            }
            
            // Correct only when the running minute total equals the value parsed from the player's
            // entry in labels[0].
            if(state[11] == parseMinutesOfDay(labels[0])) {
                lastResult = resultCorrect;
                correctCount++;
            }else{
            	lastResult = resultWrong;
            	wrongCount++;
            }
            found = true;
            //执行状态8进行打分
            stage = 8;	
            stageTime = 0;
        }else {
            // normal time counting: advance by the step in state[12]
            state[0] += state[12];
            // Only one wrap per call, so the step in state[12] must not exceed 60 to keep minutes
            // in 0..59. Example: 50 + 20 becomes 10 and the hour advances; hour 11 wraps to 0.
            if (state[0] >= 60) {
                state[0] -= 60;
                state[1]++;
                if (state[1] >= 12) {
                    state[1] -= 12;
                }
            }
            state[11] += state[12];
        }
        return found;
    }  
    private static void initFarm() {
		// [ 0..2: lane counts, 3: animal spawn timer, 4: car spawn timer, 6: base kind, 8: level timer]
		state = new short[9];
		// [ 0: kind/lane, 1: position, 2: velocity, 3: direction (-1 = free slot)]
		counters = new int[4 * 5];
		// label
		labels = new String[3];
        for(int i=0; i<3; ++i){
        	labels[i] = "_";
        }
        state[6] = (short)randomRange(0, 2);
        // mark all free road slots
        for(int i=0; i<5; ++i){
        	counters[i*4+3] = -1;
        }		
		state[4] = 4100;	
		state[8]=0;//小游戏计时器
	}
    
	private static short farmSpeed(int i) {
		// Positions carry 10 fractional bits (they are compared after >>10). Example: kind 1 on
		// difficulty 2 moves 2*1000+500 = 2500 per tick, about 2.4 units.
		return (short)((i + 1) * 1000 + (difficulty == 2 ? 1 : 0) * 500);
	}  
	    
	private static int findAvailableLane() {
		// [ spawn priority ]
		int priority = randomRange(0, 2);
		// Scans the three lanes starting from a random one, so ties are broken randomly. Returns
		// -1 when no lane count is positive.
		for (int k = 0; k < 3; ++k) {
			int i = (priority + k) % 3;
			if (state[i + 0] > 0) {
				return i;
			}
		}

		return -1;
	}
    
	private static void updateFarm()
	{
		boolean allFinished = true;
		
		// level timer
		state[8] += 80;
		
		// [ spawn timer ]
		state[3] -= 80;
		
		// Spawning stops after 10, 15 or 20 seconds by difficulty. The level ends once state[8]
		// passes 15000 and every slot is free.
		if (state[8] < 10000 + difficulty * 5000)
		{
			// spawn an animal every 0.5 to 1 second
			if (state[3] <= 0)
			{
				// reset timer
				state[3] = (short)randomRange(499, 1000 - (difficulty << 10) / 1024 * 250);
				// randomize animal kind, which is also the pen (0..2) whose count it joins
				int kind = (state[6] + randomRange(0, (difficulty == 0 ? 1 : 2))) % 3;

				for (int j = 0; j < 20; j += 4)
				{
					// find a free slot
					if (counters[j + 3] == -1 && state[kind] < 9)
					{

						counters[j + 0] = kind;

						// [ position ]
						counters[j + 1] = -102400;
						// [ velocity ]
						counters[j + 2] = farmSpeed(counters[j + 0]);
						// [ direction: 0 = animal, 1 = car ]
						counters[j + 3] = 0;

						break;
					}
				}
			}

			// spawn a car every 0.5 to 0.7 seconds
			state[4] -= 80;
			if (state[4] <= 0)
			{
				// reset timer
				state[4] = (short)randomRange(500, 700);

				for (int j = 0; j < 20; j += 4)
				{
					int i = findAvailableLane();
					if (counters[j + 3] == -1 && i != -1)
					{
						counters[j + 3] = 1;
						counters[j + 0] = i;
						// the car takes its animal off the pen's count as it sets off
						--state[i];
						// [ velocity ]
						counters[j + 2] = farmSpeed(counters[j + 0]);
						// [ position ]
						counters[j + 1] = 92160;

						break;
					}
				}
			}
		}

		// update moving items
		for (int i = 0; i < 20; i += 4)
		{
			if (counters[i + 3] == -1)
				continue;

			allFinished = false;
			{
				counters[i + 1] = counters[i + 1] + counters[i + 2];
				// position at which an animal arrives
				int k = (counters[i + 3] == 0 ? 1 : 2);
				k = sprites[11].frameOffsets[k + 0];
				k = 120 + sprites[11].measureFrame(sprites[11].frameData, k + 1);

				// An arriving animal adds to its lane count; a car took one away as it set off, so
				// findAvailableLane gives cars only lanes with an animal no other car has taken.
				if (counters[i + 3] == 0)
					if(counters[i + 1] >> 10 <=k)
						continue;
					else
						++state[0 + counters[i + 0]];
				else
					if((counters[i + 1] >> 10) <= SCREEN_WIDTH)
						continue;
							
				counters[i + 3] = -1;
			}
		}

		if (state[8] > 15000 && allFinished)
		{
			stage = 6;//打分板动画
		}
	}
    
    private static void drawHud(Graphics g) {
		// display score board
		g.drawImage(images[1], 120, 233, Graphics.HCENTER | Graphics.VCENTER);
		int cursorIndex = 17;

		if(level == 7){
			cursorIndex = 2;
		}
		
		// periodically mark the character at the cursor with '#'
		if(stage == 6 && (clockMillis % 400L) >= 200L){
			// The label is two characters and state[cursorIndex] is the cursor, 0 or 1. Level 7's state has
			// only three entries, so its cursor is state[2] instead of state[17]. The mark blinks
			// 200 ms on, 200 ms off.
			String prefix = labels[0].substring(0, state[cursorIndex]);
			String suffix = labels[0].substring(state[cursorIndex]+1, 2);
			fonts[0].drawString(g, prefix+"#"+suffix, 123, 233, Graphics.HCENTER | Graphics.VCENTER);
		}else{
			fonts[0].drawString(g, labels[0], 123, 233, Graphics.HCENTER | Graphics.VCENTER);
		}
		
		// display status bar
		g.drawImage(images[7], 48, SCREEN_HEIGHT, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawImage(images[8], 192, SCREEN_HEIGHT, Graphics.HCENTER | Graphics.BOTTOM);

		fonts[0].setStyle(1);
		sprites[1].draw(g, 2, 23, 287, (byte) 0);
		fonts[0].drawString(g, correctCount+"", 66, 287, Graphics.HCENTER | Graphics.VCENTER);

		sprites[1].draw(g, 3, 217, 287, (byte) 0);
		fonts[0].drawString(g, wrongCount+"", 174, 287, Graphics.HCENTER | Graphics.VCENTER);
	}
    
    /**
     * Board cell (x,y) is state[x+y*4]. A cell stores only its own top and left walls. A bottom
     * wall is the top wall of the cell below and a right wall is the left wall of the next cell,
     * except on row 3 and column 3, which use the extra BOTTOM_WALL and RIGHT_WALL bits.
     */
    private static void setTopWall(int x, int y){
    	state[x + y * 4] |= TOP_WALL;
    }
    
    private static void setBottomWall(int x, int y){
    	if (y != 3) {
    		state[x + (y + 1) * 4] |= TOP_WALL;
    	} else {
    		state[x + y * 4] |= BOTTOM_WALL;
    	}
    }
    
    private static void setRightWall(int x, int y){
    	if (x != 3) {
    		state[x + y * 4 + 1] |= LEFT_WALL;
    	} else {
    		state[x + y * 4] |= RIGHT_WALL;
    	}
    }
    
    private static void setLeftWall(int x, int y){
    	state[x + y * 4] |= LEFT_WALL;
    }
    
    private static void buildBox(int x, int y, int length){
    	for(int i=0;i<length;++i){
    		setTopWall(x+i, y);//上
    		setBottomWall(x+i, y+length-1);//下
    		setLeftWall(x, y+i);
    		setRightWall(x+length-1, y+i);
    		
    	}
    }
    
    private static boolean isOpenTop(int z){
    	// z is the cell just below the edge being tested. Row 4 lies past the board, so there the
    	// bottom border of cell z-4 is read from its BOTTOM_WALL bit. Since y+length never exceeds
    	// 4, z stays below 20.
    	if(z/4==4)
    		return (state[(z-4)]  & BOTTOM_WALL)!=BOTTOM_WALL;
    	else
    		return (state[(z)]  & TOP_WALL)!=TOP_WALL;
    }
    
    private static boolean isOpenLeft(int z){
    	// z is the cell just right of the edge being tested. When z wraps to column 0 of the next
    	// row, the edge is the right border of cell z-1 and is read from its RIGHT_WALL bit.
    	// Example: x=2, length=2, j=0 gives z=4, so cell 3 is checked.
    	if(z%4==0)
    		return (state[(z-1)]  & RIGHT_WALL)!=RIGHT_WALL;
    	else
    		return (state[(z)]  & LEFT_WALL)!=LEFT_WALL;
    }
    
    private static boolean canPlaceBlock(int x, int y, int length){
    	int idx = x + y*4;
    	
    	if(x+length>4 || y+length>4)
    		return false;
    	// True only when the length-by-length square at (x,y) is walled on all four sides, checked
    	// one offset j at a time.
    	for(int j=0;j<length;++j){
    		if(
    				((state[idx+j]  & TOP_WALL)==TOP_WALL) 
    				&& !isOpenTop(idx+j+length*4) 
    				&& ((state[idx+j*4]  & LEFT_WALL)==LEFT_WALL)
        			&& !isOpenLeft(idx+length+j*4)
        			){
    			continue;
    		}else{
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Counts every fully walled square of side 1 to 4; side 4 fits only at (0,0).
     */
    private static int countPlacements(){
    	int count = 0;
    	for(int k=1;k<5;++k){
    		for(int j=0;j<4;++j){
	    		for(int i=0;i<4;++i){
	    			if(canPlaceBlock(i, j, k))
	    				++count;
	    		}
    		}
    	}
		return count;
    }

    private static void initRooms() {
		labels = new String[1];
		labels[0] = "__";
		state = new short[18]; 

		int n = 0, boxCount, offsetX, offsetY;		
		
		buildBox(0, 0, 4);
		n = randomRange(1, (difficulty+1)*3);
		
		for(int k=0;k<n;++k){
				
			boxCount = randomRange(1, 3);
			offsetX = randomRange(0, 4 - boxCount);
			offsetY = randomRange(0, 4 - boxCount);
			
			buildBox(offsetX, offsetY, boxCount);
		}
	}
    
    private static void initCashier() {
		labels = new String[1];
		labels[0] = "__.__";
		state = new short[16]; 
	
		// [value, multiplier] pairs at 0..11, 13: weighted sum, 14: target, 15: flag
		int sum = 0;	
		int digits, pair, n;		
									
		for (int slot = 0; slot < 12; slot += 2)
		{
			digits = randomPrice(difficulty);
			state[slot + 0] = (short)digits;
		}
		
		state[15] = 0;
										
		// pick three distinct pairs and give each a multiplier
		for (n = 0; n < 3; ++n) {	
			
			do{
				pair = randomRange(0, 5);
			}while(state[pair*2 + 1] != 0);			
			
			digits = randomRange(1, 3);
			sum += digits *  state[pair*2 + 0];			
			state[pair*2 + 1] = (short)digits;				
		}
				
		// Example: values 4, 7, 2 with multipliers 2, 1, 3 give 8+7+6 = 21.
		state[13] = (short)sum;
		
		n = randomPrice(difficulty) * randomRange(1, 3);
		state[14] = (short)(n+state[13]);
	}


    private static void initAlarmClock() {

		labels = new String[1];
		labels[0] = "__:__";
		state = new short[15];
	
		// 0: minute, 1: hour, 4: alarm minute, 5: alarm hour
		state[2] = 60;
		state[3] = 143;

		state[6] = 180;
		state[7] = 143;
		
		state[8] = 120;
		state[9] = 275;
		
		// the start time must differ from the alarm time
		while(state[1] == state[5] && state[4] == state[0])
		{
			switch(difficulty)
			{
			
			case 0:
				state[1] = (short)randomRange(0, 11);
				state[0] = 0;
				
				state[5] = (short)randomRange(0, 11);
				state[4] = 0;
				break;
			
			case 1:
				state[1] = (short)randomRange(0, 11);
				state[0] = (short)(randomRange(0, 3) * 15);
				
				state[5] = (short)randomRange(0, 11);
				state[4] = (short)(randomRange(0, 3) * 15);
				break;			
			
			case 2:
	
				state[1] = (short)randomRange(0, 11);
				state[0] = (short)(randomRange(0, 3) * 5);
				
				state[5] = (short)randomRange(0, 11);
				state[4] = (short)(randomRange(0, 3) * 5);
				break;
			}
		}
	}
    
	private static void initNumberOrder() {
		state = new short[4 * 11];
		// select random distinct numbers for the deck
		int count = 0;
		// This draws 3, 6 or 9 numbers. Their records use indices up to 34, below the layout
		// fields at 37..42.
		int[] numbers = new int[3 * (difficulty + 1)];

		while (count < numbers.length) {
			boolean unique = false;			

			while (!unique) {
				int i = randomRange(1, 9);
				if (-1 == indexOf(numbers, i)) 
				{
					unique = true;
					numbers[count++] = i;					
				}

			}
		}

		// make sorted copy of the selected numbers
		int[] sorted = new int[3 * (difficulty + 1)];

		for (int i = 0; i < numbers.length; ++i){

			sorted[i] = numbers[i];

		}
		

		for (int i = 0; i < sorted.length; ++i){
			for (int j = i; j < sorted.length; ++j)
			{
				if (sorted[i] > sorted[j])
				{
					int t = sorted[i];

					sorted[i] = sorted[j];
					sorted[j] = t;

				}

			}

		}

		// rank of each number in sorted order
		int[] ranks = new int[3 * (difficulty + 1)];	

		for (int i = 0; i < ranks.length; ++i)
		{ 
			ranks[i] = -1;

		}

		for (int i = 0; i < ranks.length; ++i)
		{
			if (-1 == ranks[i])
			{
				ranks[i] = indexOf(sorted, numbers[i]);
			}
		}

		// [ 0: number, 1: rank, 2: item state ]
		for (int i = 0; i < ranks.length; ++i){
			state[i * 4 + 0] = (short)numbers[i];
			state[i * 4 + 1] = (short)ranks[i];
			state[i * 4 + 2] = 1;
		}

		// layout spacing
		state[37] = (short)((212 - sprites[4].frameWidth(0) * 3) / 4);
		state[38] = (short)((214 - sprites[4].frameHeight(0)*(difficulty+1))/(difficulty+2));

		state[41] = 3;
		state[42] = difficulty;

	}
    
	private static void initRomanNumeral() {
		state = new short[3];
		labels = new String[2];

		// [1, 5, 4, 9] for units, tens and hundreds
		int values[][] =      {{1,5,4,9}, {10, 50, 40, 90} , {100,500, 400,900}};			
		String[][] symbols ={{"I", "V", "IV", "IX"},{"X","L","XL", "XC"},{"C","D","CD","CM"}};

		int i, n, n2;
		String numeral  = "";
		// decimal value of the numeral
		int value = 0;
		String part = "";

		for (i = 0; i < difficulty + 1; ++i){
			n2 = randomRange(0, 3);

			switch (n2)
			{
			case 0:

				n = randomRange(1, 3);

				value += n * values[i][0];
				part = repeatString(symbols[i][0],  n);

				break;


			case 1:

				n2 = randomRange(0, 3);

				value += values[i][1] + n2 * values[i][0];
				part = symbols[i][1] + repeatString(symbols[i][0], n2);


				break;

			case 2:
				value += values[i][2];

				part = symbols[i][2];

				break;

			case 3:
				value += values[i][3];

				part = symbols[i][3];

				break;

			default:
				continue;
			}

			// Each higher place is prepended, so the numeral reads from hundreds down. Example:
			// difficulty 1 with units "IV" and tens "XX" gives "XXIV" and 24.
			numeral  = part + numeral;
		}

		// Every branch adds at least the place's unit, so this is never 0 and passes the first
		// check against a null state.
		state[2] = (short)value;
		labels[0] = numeral;
		labels[1] = "";
		
		// one blank per digit
		for(int x=0;x < difficulty + 1;++x){
			labels[1] += "_";	
		}
	
	}

    private static boolean isCellFree(int x,int y, int z){
    	if(z==0){
    		return true;
    	}else{
    		return cells[x][y][z-1];
    	}
    }
    
    
    private static int markCells(int z, int px, int grids){
    	int count = 0;    
     	for(int x=0;x<px;++x){
       		for(int y=0;y<px;++y){
       			// Layer 0 is always free; higher layers take a cell only when the cell below is
       			// set, so marks stack up from the bottom. Stops once grids cells are marked.
       			if(isCellFree(x,y, z) ){
       				cells[x][y][z]=true;
       				++count;
       				
       				if(count>=grids){
       	       			return count;       	       			
       				}
       			}
       		}       		
       	} 
     	
		return count;
    }
    
	private static void initCubes() {
		state = new short[3];
		
		cells= new boolean[4][4][4];
		
		int w = randomRange(1, 4);
		int h = randomRange(1, 4);
		int line = randomRange(1, difficulty==0?1:difficulty==1?2:4);
		// total number of marked cells
		int grids = 0;
	
		for(int c=0;c<line;++c)
		{
			int lead = randomRange(1, w*h);
			
			grids += markCells(c, difficulty+2, randomRange(1, (difficulty+2)*2));
			
			for(int x=0;x<w;++x){
				for(int y=0;y<h;++y){
					if(x*(y)>=lead)
						continue;
					else if(randomRange(0,1) ==1 && !cells[x][y][c]  && isCellFree(x,y, c) ){
						
						 cells[x][y][c] = true;
						 ++grids;
					}
				}
			}
		}
		labels = new String[1];
		labels[0] = "__";
		state[1] = (short) grids;
	}

    
	private static void advanceMonkeys()
	{
		boolean expired = false;	
		// Level timer in 80 ms ticks. It needs a 66th entry, past the 60 used by the twelve
		// five-field items.
		state[65] += 80;
		
		// 12 items, each expires after 1000 ms
		for (int i = 0; i < 12 * 5; i += 5)
		{
			if (state[i + 1] == 5)//done
			{
				continue;

			}

			// Ageing by 50 per tick, an item expires on the 21st tick, when it passes 1000.
			state[i + 0] += 50;
			if (state[i + 0] > 1000)
			{
				expired = true;
				
				state[i + 0] = 0;
				state[i + 1] = 5;		
			}
		}

		// The level ends only on a tick where some item expires after 10000 ms.
		if (state[65] > 10000 && expired)
		{
			stage = 6;
			return;
		}

		if(expired){
			int steps = 2;

			for(int z=0;z<=steps;++z){
				boolean searching = true;
				// Retries with a fresh random cell until some done cell has a done neighbour, so
				// this only ends once two adjacent items have expired.
				while(searching)
				{
					searching = true;
					
					int i = randomRange(0, 11);//pos counter
					int j = i;//nextSpot
					int dir = randomRange(0, 3);//random sequence number
					short q = (short)dir;//moving sequence
					int k = -1;//connected direction

					if(state[(i*5)+1] ==5)//pos idx done
					{ 
						for(int z2=0;z2<4;++z2)		
						{			
							boolean free = false;
							// Items form a 3-wide, 4-tall grid; directions are 0 left, 1 right, 2
							// up, 3 down. k is the opposite direction, written into the neighbour
							// so both cells point at each other.
							switch((dir+z2) % 4){
							case 0://LEFT
								j = i - 1;
								free = (i%3>0 && state[j*5+1]==5);
								k = 1;
								break;
							case 1://RIGHT
								j = i + 1;
								free = (i%3<2 &&state[j*5+1]==5);
								k = 0;
								break;
							case 2://UP
								j = i - 3;
								free = (i/3>0 && state[j*5+1]==5);
								k = 3;
								break;
							case 3://BOTTOM
								j = i + 3;
								free = (i/3<3 &&state[j*5+1]==5);
								k = 2;
								break;
							}
							
							if(free)
							{						
								q = (short)((dir + z2)%4);	
								searching = false;	
								break;
							}
						
						}
					}

					// Linked cells swap field 4 and take direction values 0..3, so they no longer
					// count as done.
					if(searching == false){
						state[(i*5)+1] = (short)q;
						state[(j*5)+1] = (short)k;
						
						short t = state[(i*5)+4];
						state[(i*5)+4] = state[(j*5)+4];
						state[(j*5)+4] = t;
					}			
						
				}
			}
		}
	}
		
	private static void advanceRowTimers() {
		// 9 rows of 4
		for (int i = 0; i < 9*4; i += 4) {
			// A negative row timer is inactive and is not advanced.
			if (state[i + 3] >= 0) 
				state[i + 3] += 80;
		}
	}

    /** replace all substrings @param find in the @param str with another string @param replace */
	private static String replaceAll(String str, String find, String replace) {
		if (str.length() == 0) return str;
		
		int findLength = 0;
		
		// An empty search string returns the input, since indexOf would otherwise match forever.
		// Example: ("a-b-c", "-", "+") gives "a+b+c".
		if ((findLength = find.length()) == 0) return str;
		
		int index = 0;
		StringBuffer sb = new StringBuffer();

		// eat up this one item at a time
		while ((index = str.indexOf(find)) != -1) {
			if (index != 0)
				sb.append(str.substring(0, index - findLength + find.length()) + replace);
			else sb.append(replace);

			str = str.substring(index + findLength);
		}

		sb.append(str);
		
		return sb.toString();
	}



	private static void drawCashier(Graphics graphics) {
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        // A background shorter than the 320-pixel screen is tiled downward from the top centre.
        if (images[0].getHeight() < SCREEN_HEIGHT) {

            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

            for (int k = 0; k < SCREEN_HEIGHT; k += images[0].getHeight()) {
                // Anchor 17 is TOP|HCENTER, 3 is HCENTER|VCENTER, 20 is TOP|LEFT and 33 is
                // BOTTOM|HCENTER.
                graphics.drawImage(images[0], 120, k, 17);
            }
        } else {
            graphics.drawImage(images[0], 120, 0, 17);
        }
        graphics.drawImage(images[2], 120, 112, 3);
        graphics.drawImage(images[1], 120, 276, 3);
        // Six slots take a pair each: state[n] is the amount and state[n + 1] the count. Slot 4 is
        // column 1, row 1, with its text at x 195 and its icon at 145, 112.
        for (int n = 0; n < 12; n += 2) {
            int slot = n / 2;
            int col = slot / 3;

            int row = slot % 3;
            // Empty slots use sprite frame 1 and skip both numbers.
            if (state[n + 1] != 0) {
                font.drawString(graphics, "X " + state[n + 1], 95 + col * 100, 70 + row * 55, 3);
                font.drawString(graphics, formatPrice(state[n + 0]), 95 + col * 100, 43 + row * 55, 3);
                sprites[3].setFrame(0);
            } else {
                sprites[3].setFrame(1);
            }
            sprites[3].draw(graphics, slot, 45 + col * 100, 57 + row * 55, (byte) 0);
        }
        sprites[3].draw(graphics, 6, 120, 230, (byte) 0);
        // The extra figure appears only after a loss, that is stage 8 with lastResult false.
        if (8 == stage && lastResult == resultWrong) {
            // The difference is shown as two-digit groups, so 1234 becomes "12.34". Values of
            // 10000 and above give a longer first group.
            int change = state[14] - state[13];
            String changeText = formatTwoDigits(change / 100) + "." + formatTwoDigits(change % 100);

            int lineHeight = fonts[0].lineHeight;

            int textY = 80 - lineHeight;
            fonts[0].drawString(graphics, changeText, 120, textY + (lineHeight >> 1) + 1, 3);
        }
        font.setStyle(1);
        font.drawString(graphics, texts[60], 120, 220, 3);
        font.drawString(graphics, formatPrice(state[14]), 120, 240, 3);
        font.setStyle(0);
        fonts[0].drawString(graphics, labels[0], 123, 276, 3);
        sprites[1].draw(graphics, 2, 16, 250, (byte) 0);
        fonts[0].setStyle(1);
        fonts[0].drawString(graphics, correctCount + "", 21, 287, 3);
        sprites[1].draw(graphics, 3, 224, 250, (byte) 0);
        fonts[0].drawString(graphics, wrongCount + "", 219, 287, 3);
        // Every draw routine ends by setting these two statics. This screen uses 20 and 25, where
        // the others use 120 and 295.
        centerX = 20;
        centerY = 25;
    }
	
	/**
	 * This pads only values below ten, and returns values of 100 or more with all their digits.
	 */
	private static String formatTwoDigits(int value) {
        if (value == 0) {
            return "00";
        }
        String str;
        if (value < 10) {
            str = "0" + value;
        } else {
            str = value + "";
        }
        return str;
    }

	private static void drawNumberOrder(Graphics graphics) {
		int k = 0;
		graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.drawImage(images[20], 0, 0, 20);
        graphics.drawImage(images[7], 48, SCREEN_HEIGHT, 33);
        graphics.drawImage(images[8], 192, SCREEN_HEIGHT, 33);
        graphics.drawImage(images[6], 120, 0, 17);
        for (int counter = 0; counter < (difficulty + 1) * 3; counter++) {
            k = counter * 4;

            int col = counter % 3;
            int row = counter / 3;
            // Each cell has 4 shorts: symbol at +0, status at +2, animation position at +3.
            // state[37] and state[38] are the gaps before every column and row. With col 2, gap 10
            // and 60-pixel frames, the cell is at x 14 + 30 + 120 = 164.
            int originY = 21 + (row + 1) * state[38] + row * sprites[4].frameHeight(0);
            int originX = 14 + (col + 1) * state[37] + col * sprites[4].frameWidth(0);
            int anim;
            switch (state[k + 2]) {
                case 0:

                    sprites[4].draw(graphics, 1, originX, originY, (byte) 0);
                    break;
                case 1:

                    sprites[4].draw(graphics, 0, originX, originY, (byte) 0);
                    sprites[4].draw(graphics, 3 + state[k + 0], originX, originY, (byte) 0);
                    break;
                case 7:
                    // A return of -1 is taken as the end of the animation. The cell then settles
                    // into its next status and the position is cleared.
                    anim = sprites[4].drawAnimated(graphics, 1, state[k + 3], originX, originY, (byte) 0, false);
                    if (-1 == anim) {
                        state[k + 2] = 0;
                        state[k + 3] = -1;
                        stage = 6;
                    }
                    break;
                case 5:

                    anim = sprites[4].drawAnimated(graphics, 2, state[k + 3], originX, originY, (byte) 0, false);
                    if (-1 == anim) {
                        state[k + 2] = 2;
                        state[k + 3] = -1;
                        // A win needs state[43] to reach the cell count and no cell still
                        // animating in status 5 or 6. Otherwise the last reveal could end the
                        // round while another flip is still running.
                        if (state[43] == (difficulty + 1) * 3) {
                            boolean all = true;
                            for (int other = 0; other < (difficulty + 1) * 3; other++) {
                                int otherCell = other * 4;
                                if (state[otherCell + 2] == 5 || state[otherCell + 2] == 6) {
                                    all = false;
                                    break;
                                }
                            }
                            if (all) {
                                lastResult = resultCorrect;
                                correctCount++;
                                stage = 8;
                                stageTime = 0;
                            }
                        }
                    }
                    break;
                case 6:
                    anim = sprites[4].drawAnimated(graphics, 2, state[k + 3], originX, originY, (byte) 0, false);
                    if (-1 == anim) {
                        state[k + 2] = 3;
                        // The round is lost only when no other cell is left in status 3. This cell
                        // was set to 3 just above and is skipped by the counter check.
                        boolean all = true;
                        for (int other = 0; other < (difficulty + 1) * 3; other++) {
                            if (other != counter) {
                                int otherCell = other * 4;
                                if (state[otherCell + 2] == 3) {
                                    all = false;
                                    break;
                                }
                            }
                        }
                        if (all) {
                            stageTime = 0;
                            stage = 8;
                            state[k + 3] = -1;
                            lastResult = resultWrong;

                            wrongCount++;
                        }
                    }
                    break;
                case 2:

                    sprites[4].draw(graphics, 3, originX, originY, (byte) 0);
                    sprites[4].draw(graphics, 3 + state[k + 0], originX, originY, (byte) 0);
                    break;
                case 3:

                    sprites[4].draw(graphics, 2, originX, originY, (byte) 0);
                    sprites[4].draw(graphics, 3 + state[k + 0], originX, originY, (byte) 0);
                    break;
            }
        }
        short i = state[39];
        short n = state[40];

        int y = 21 + (n + 1) * state[38] + n * sprites[4].frameHeight(0);
        int x = 14 + (i + 1) * state[37] + i * sprites[4].frameWidth(0);
        graphics.setColor(631515);

        drawCornerMarks(graphics, x, y, sprites[4].frameWidth(0), sprites[4].frameHeight(0), 8, 1, 1);
        fonts[0].setStyle(1);
        sprites[1].draw(graphics, 2, 23, 287, (byte) 0);
        fonts[0].drawString(graphics, correctCount + "", 66, 287, 3);
        sprites[1].draw(graphics, 3, 217, 287, (byte) 0);
        fonts[0].drawString(graphics, wrongCount + "", 174, 287, 3);
        centerX = 120;
        centerY = 295;
    }
	
	private static void drawNumerals(Graphics graphics) {
		graphics.drawImage(images[20], 0, 0, 20);

        graphics.drawImage(images[6], 120, 0, 17);

        graphics.drawImage(images[7], 48, SCREEN_HEIGHT, 33);
        graphics.drawImage(images[8], 192, SCREEN_HEIGHT, 33);
        fonts[1].drawPairs(graphics, new String[]{"I", "V", "X", "L", "C", "D", "M"}, 20, new String[]{"1", "5", "10", "50", "100", "500", "1000"}, 16 + fonts[1].lineHeight, 231, 120);

        fonts[1].drawPairs(graphics, new String[]{"I", "V", "X", "L", "C", "D", "M"}, 20, new String[]{"1", "5", "10", "50", "100", "500", "1000"}, 16 + fonts[1].lineHeight, 231, 120);
        fonts[1].drawString(graphics, labels[0], 120, 137, 3);

        // The gap is zeroed only for this label and restored after it, so other text keeps its
        // spacing.
        int k = fonts[0].spacing;
        fonts[0].spacing = 0;
        // The character at state[1] is swapped for "#" during the second half of every 400 ms. The
        // substring needs labels[1] to be at least difficulty + 1 long, with state[1] no larger
        // than difficulty.
        if (stage == 6 && clockMillis % 400L >= 200L) {
            String s1 = labels[1].substring(0, state[1]);
            String s2 = labels[1].substring(state[1] + 1, difficulty + 1);

            fonts[0].drawString(graphics, s1 + "#" + s2, 123, 147 + fonts[1].lineHeight, 3);
        } else {

            fonts[0].drawString(graphics, labels[1], 123, 147 + fonts[1].lineHeight, 3);
        }
        fonts[0].spacing = k;
        fonts[0].setStyle(1);
        sprites[1].draw(graphics, 2, 23, 287, (byte) 0);
        fonts[0].drawString(graphics, correctCount + "", 66, 287, 3);
        sprites[1].draw(graphics, 3, 217, 287, (byte) 0);
        fonts[0].drawString(graphics, wrongCount + "", 174, 287, 3);
        if (8 == stage && lastResult == resultWrong) {
            String string = state[2] + "";

            int lineHeight = fonts[0].lineHeight;
            int y = 80 - lineHeight;
            fonts[0].drawString(graphics, string, 120, y + (lineHeight >> 1) + 1, 3);
        }
        centerX = 120;
        centerY = 295;
    }
	
	private static void initMonkeys() {
		// Layout: 12 records of 5 shorts in 0..59, holding timer, status, x, y and bead flag.
		// state[60] and state[61] are the selected column and row, and state[64] and state[65] are
		// used outside the records.
		state = new short[66];
        // The shift binds after the subtraction, so this is 44 + (240 - width) / 2. With a
        // 200-pixel image, the first column is at 64 and piece 4 at x 136, y 94.
        int left = 44 + (SCREEN_WIDTH - images[3].getWidth() >> 1);
        int index = 0;
        for (int i = 0; i < 60; i += 5) {
            state[i + 0] = 0;
            state[i + 2] = (short) (left + index % 3 * 72);
            state[i + 3] = (short) (36 + index / 3 * 58);
			index += 1;
            state[i + 1] = 5;
        }

        // This picks difficulty + 1 different pieces to carry a bead (status 4, flag 1). A
        // repeated pick does not count, so the loop ends only if difficulty + 1 is at most 12.
        for (int i = 0; i <= difficulty; ) {
            int n = randomRange(0, 11) * 5;
            if (state[n + 1] != 4) {
                state[n + 1] = 4;
                state[n + 4] = 1;
                i++;
            }
        }
        state[65] = 0;
    }
	
	private static void drawFarm(Graphics graphics) {
		graphics.drawImage(images[5], 0, 0, 20);
        graphics.drawImage(images[1], 28, 325, 33);
        graphics.drawImage(images[1], 212, 325, 33);
        graphics.drawImage(images[18], 120, 10, 17);
        sprites[11].draw(graphics, 0, 120, 50, (byte) 0);
        sprites[11].draw(graphics, 2, 120, 50, (byte) 0);

		for (int i = 0; i < 3; i++) {
            for (int a = 0; a < 20; a += 4) {
                // counters holds 5 records of 4 ints. A record is drawn only in the pass for its
                // group (0..2), and -1 in the fourth int hides it.
                if (counters[a + 0] != i || counters[a + 3] == -1) {
                    continue;
                }
                int row = (counters[a + 3] == 0) ? 1 : 2;
                short frame = sprites[11].frameOffsets[row];
                int col = 120 + sprites[11].measureFrame(sprites[11].frameData, frame + 1);

                // A fourth int of 0 clips to the left of col, and any other value clips to the
                // right of it.
                graphics.setClip((counters[a + 3] == 0) ? 0 : col, 0, (counters[a + 3] == 0) ? col : SCREEN_WIDTH, SCREEN_HEIGHT);
                sprites[11].draw(graphics, i, clockMillis, counters[a+1]>>10, 50 + sprites[11].frameHeight(0), true);

                font.drawString(graphics, "" + a / 4, counters[a + 1], 160, 3);
            }
        }
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        sprites[11].draw(graphics, 1, 120, 50, (byte) 0);
        if (stage == 6 || stage == 8) {
			int entryY = 50;
            for (int slot = 0; slot < 3; slot++) {
                String s;
                // Letters already entered are shown; the slot at state[7] blinks between "_" and a
                // blank every 200 ms.
                if (slot < state[7]) {
                    s = labels[slot] + "";
                } else if (slot == state[7]) {
					s = "_";
                    if (clockMillis % 200L <= 100L) {
                        s = " ";
                    }
                } else {
                    s = "_";
                }

                sprites[11].draw(graphics, 9 + slot, 25, entryY, (byte) 0);
                entryY += sprites[11].frameHeight(9 + slot);

                fonts[0].drawString(graphics, s, 25, entryY, 17);

                entryY += fonts[0].lineHeight;
            }
        }

        if (stage == 8) {
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            int y = 50;

            for (int i = 0; i < 3; i++) {

                sprites[11].draw(graphics, 9 + i, 215, y, (byte) 0);
                y += sprites[11].frameHeight(9 + i);

                fonts[0].drawString(graphics, state[0 + i] + "", 215, y, 17);

                y += fonts[0].lineHeight;
            }
        }
        fonts[0].setStyle(0);
        sprites[1].draw(graphics, 2, 23, 287, (byte) 0);
        fonts[0].drawString(graphics, correctCount + "", 66, 287, 3);
        sprites[1].draw(graphics, 3, 217, 287, (byte) 0);
        fonts[0].drawString(graphics, wrongCount + "", 174, 287, 3);
        centerX = 120;
        centerY = 295;
    }
	
	private static void drawBall(Graphics graphics, int i) {
		if (state[i + 4] == 1) {
            sprites[2].draw(graphics, 4, state[i + 2], state[i + 3], (byte) 0);
        }
    }
	
	private static void drawMonkeys(Graphics graphics) {
		graphics.drawImage(images[5], 0, 0, 20);
        graphics.drawImage(images[1], 23, 325, 33);
        graphics.drawImage(images[1], 217, 325, 33);
        graphics.drawImage(images[3], 120, 0, 17);
        if (stage == 6 || stage == 7) {
            int left = 44 + (SCREEN_WIDTH - images[3].getWidth() >> 1);

            graphics.setColor(7013165);
			// The selection frame reuses the piece-grid formula: state[60] is the column and
			// state[61] the row, with 72 and 58 pixels between slots. The frame is centred on the
			// piece and drawn 2 pixels larger.
			int frameX = left + state[60] * 72 - 2 - (sprites[2].frameWidth(0) >> 1) + 1;
			int frameY = 36 - sprites[2].frameHeight(0) + state[61] * 58 - 2;
            drawCornerMarks(graphics, frameX, frameY, sprites[2].frameWidth(0) + 4 - 2, sprites[2].frameHeight(0) + 4 - 2, 10, 2, 1);
        }

        for (int piece = 0; piece < 60; piece += 5) {
			int dx = 0;
            int dy = 0;
            switch (state[piece + 1]) {
                case 0:
                    // The timer in state[piece + 0] maps 0..1000 to 0..90 in the / 1000 terms, and
                    // 0..500 to 0..90 in the / 500 terms, so the hop peaks at half the travel
                    // time. The >> 10 removes sin's 1024 scale, so at 90 the piece has moved
                    // a full 72-pixel column plus a 20-pixel lift.
                    dx = (int) (72L * sin(state[piece + 0] * 90 / 1000) >> 10);
                    dy = (int) (20L * sin(state[piece + 0] * 90 / 500) >> 10);
                    break;
                case 1:
                    dx = (int) -(72L * sin(state[piece + 0] * 90 / 1000) >> 10);
                    dy = (int) -(20L * sin(state[piece + 0] * 90 / 500) >> 10);
                    break;
                case 2:
                    dx = (int) (20L * sin(state[piece + 0] * 90 / 500) >> 10);
                    dy = (int) (58L * sin(state[piece + 0] * 90 / 1000) >> 10);
                    break;
                case 3:
                    dx = (int) -(20L * sin(state[piece + 0] * 90 / 500) >> 10);
                    dy = (int) -(58L * sin(state[piece + 0] * 90 / 1000) >> 10);
                    break;
                case 4:
                    drawBall(graphics, piece);
                    dy = (int) (20L * sin(state[piece + 0] * 90 / 500) >> 10);
                    break;
                case 7:
                    drawBall(graphics, piece);
                    dy = (int) (20L * sin(state[piece + 0] * 90 / 1000) >> 10);
                    break;
				case 6:
					break;
            }
            // Status 6 pieces are skipped here so they can be drawn in the later pass over
            // everything else.
            if (state[piece + 1] != 6) {
                sprites[2].draw(graphics, 0, state[piece + 2] - dx, state[piece + 3] - dy, (byte) 0);
            }
        }
        for (int piece = 0; piece < 60; piece += 5) {
            if (state[piece + 1] == 7) {
                sprites[2].draw(graphics, 0, state[64], state[piece + 2], state[piece + 3], false);
            } else if (state[piece + 1] == 6) {
                sprites[2].draw(graphics, 2, state[64], state[piece + 2], state[piece + 3], false);
            }
        }

        // pieces in state 6 are drawn last, on top of the others
        int piece = 0;
        for (; piece < 60; piece += 5) {
            if (state[piece + 1] == 6) {
                drawBall(graphics, piece);
                int lift =(int) (20L * sin(state[piece + 0] * 90 / 1000) >> 10);
                sprites[2].draw(graphics, 0, state[piece + 2], state[piece + 3] - lift, (byte) 0);
            }
        }
        fonts[0].setStyle(0);
        sprites[1].draw(graphics, 2, 23, 287, (byte) 0);
        fonts[0].drawString(graphics, correctCount + "", 63, 287, 3);
        sprites[1].draw(graphics, 3, 217, 287, (byte) 0);
        fonts[0].drawString(graphics, wrongCount + "", 177, 287, 3);
        centerX = 120;
        centerY = 295;
    }
	
	private static void drawRooms(Graphics graphics) {
		graphics.drawImage(images[4], 0, 0, 20);

        drawHud(graphics);

		graphics.setColor(10139019);
        fillGradientBackground(graphics, 40, 20, 161, 160, 100, 33, 65, 5, 10, 0, 1);
        graphics.setColor(0);

		// each cell stores one bit per wall: top, left, bottom, right
		for (int n = 0; n < 16; n++) {
            // Cell n is at column n % 4 and row n / 4, so cell 6 starts at 120, 60. The lines are
            // 41 pixels long so neighbouring walls meet at the corners.
            if ((state[n] & TOP_WALL) == TOP_WALL)
                graphics.fillRect(40 + n % 4 * 40, 20 + n / 4 * 40, 41, 1);
            if ((state[n] & LEFT_WALL) == LEFT_WALL)
                graphics.fillRect(40 + n % 4 * 40, 20 + n / 4 * 40, 1, 41);
            if ((state[n] & BOTTOM_WALL) == BOTTOM_WALL)
                graphics.fillRect(40 + n % 4 * 40, 20 + n / 4 * 40 + 40, 41, 1);
            if ((state[n] & RIGHT_WALL) == RIGHT_WALL)
                graphics.fillRect(40 + n % 4 * 40 + 40, 20 + n / 4 * 40, 1, 41);
        }
        if (8 == stage && lastResult == resultWrong) {
            String string = countPlacements() + "";
            int lineHeight = fonts[0].lineHeight;

            int y = 80 - lineHeight;
            fonts[0].drawString(graphics, string, 120, y + (lineHeight >> 1) + 1, 3);
        }
        centerX = 120;
        centerY = 295;
    }
	
	private static void drawCubes(Graphics graphics) {
		graphics.drawImage(images[4], 0, 0, 20);

		graphics.drawImage(images[1], 120, 233, 3);
        if (stage == 6 && clockMillis % 400L >= 200L) {
            // This blinks the character at state[2]. It needs labels[0] to be at least 2 long and
            // state[2] at most 1.
            String s1 = labels[0].substring(0, state[2]);
            String s2 = labels[0].substring(state[2] + 1, 2);

            fonts[0].drawString(graphics, s1 + "#" + s2, 123, 233, 3);
        } else {
			fonts[0].drawString(graphics, labels[0], 123, 233, 3);
        }
        graphics.drawImage(images[7], 48, SCREEN_HEIGHT, 33);
        graphics.drawImage(images[8], 192, SCREEN_HEIGHT, 33);
        fonts[0].setStyle(1);
        sprites[1].draw(graphics, 2, 23, 287, (byte) 0);
        fonts[0].drawString(graphics, correctCount + "", 66, 287, 3);
        sprites[1].draw(graphics, 3, 217, 287, (byte) 0);
        fonts[0].drawString(graphics, wrongCount + "", 174, 287, 3);
        sprites[10].draw(graphics, 0, 120, 115, (byte) 0);

        int y = 0;

        // Each layer is drawn 22 pixels higher, and each row steps back 20 left and 10 down.
        for (int layer = 0; layer < 4; layer++) {
            for (int row = 0; row < 4; row++) {
                int x = 120 - row * 20;
                y = 115 - layer * 22 + row * 10;
                for (int col = 0; col < 4; col++) {
                    if (cells[row][col][layer]) {
                        sprites[9].draw(graphics, row % 2, x, y, (byte) 0);
                    }
                    x += 20;
                    y += 10;
                }
            }
        }
        if (8 == stage && lastResult == resultWrong) {
            String string = state[1] + "";
            int lineHeight = fonts[0].lineHeight;
            int yc = 80 - lineHeight;
            fonts[0].drawString(graphics, string, 120, yc + (lineHeight >> 1) + 1, 3);
        }
        centerX = 120;
        centerY = 295;
    }
}
