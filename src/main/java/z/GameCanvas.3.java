package z;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import z.playw.brain.Mid;

public final class GameCanvas extends Canvas {

	public static final int SCREEN_WIDTH = 240,
			SCREEN_HEIGHT = 320;

	public static byte menuState = 0;
	public static byte stage = 0;
	public static byte level;
	public static byte difficulty;
	public static short[] bonuses;
	public static boolean dirty;
	public static byte mode = 0;
	public static int frameCounter;
	public static int accumulator;
	public static int time;
	public static boolean firstRun = true;
	public static Image background;
	public static int boardX;
	public static int boardY;
	public static int boardWidth;
	public static int boardHeight;
	public static boolean connected = false;
	public static int menuIndex = 0;
	public static String[] texts;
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
	 * Static fields initialise in text order, so baseSlot is already 0 here.
	 */
	public static int slotCount = baseSlot + 1;
	public static short scores[];
	public static short highScores[];
	public static boolean[] unlocked;
	public static short levelCounts[];
	public static byte bytesA[];
	public static byte bytesB[];
	public static int MODE_NONE = 0, MODE_SWEEP = 1, MODE_CLOSE = 2;
	public static String dataFileName = "cm";
	public static int bonusTime;
	public static int centerX;
	public static int bestScore;
	public static boolean altFlag;
	public static boolean flagOn = true;
	public static boolean canMove = true;
	public static long clockMillis = 0L;
	public static boolean ready = false;
	public static long lastSoundTime = 0L;
	public static int elapsed;
	public static Entry[] entries;
	public static int currentRecordId;
	public static int SIZE_SMALL = 16;
	public static int SIZE_MEDIUM = 256;
	public static int SIZE_LARGE = 4096;
	public TextDialog callback = null;
	public short[] cells2;
	public int selectedItem = -1;
	public boolean hasFocus = false;
	private int arrowHeight = 0;
	private int bonus;
	private int cursorCol;
	private int contentY;
	private int contentWidth;
	private int viewHeight;
	private int[] columnWidths;
	private int colCount;
	private int gap;
	private short[] iconFrames;
	private int alignMode;
	private int pendingDirection = DIR_NONE;
	private long lastScrollTime;
	private boolean centered;
	private int cursor;
	private int dragStartY;
	private int animStep;
	private int cursorPos = -1;
	public int tickCount = 0;
	public boolean cheatEnabled = false;
	public static byte lastKey = -1;
	public static boolean isDown = false;
	public static boolean isFired = false;
	public static byte[] keyMap = {-1, -1, -1, -1, -1, -1};
	public static int[] delays = {31000, 2000, 1000, 4000, 3000, 3000};

	private void loadImages()
	{
		// slotCount differs from baseSlot, so the progress bar is shown rather than the splash.
		currentScene = slotCount;
		allocateArrays();

		loading = true;
		hourCounter = 5;
		dayCounter = 0;
		repaintIfDirty();
		(new String[1])[0] = "fondo.png";
		ImageLoader.instance();
		repaintIfDirty();
		repaintIfDirty();
		images[17] = ImageLoader.instance().loadImage("logo.png");
		sprites[12] = new Sprite(ImageLoader.instance().loadSpriteData("nene.ajo"), 0);
		images[14] = ImageLoader.instance().loadImage("menu.png");
		sprites[6] = new Sprite(ImageLoader.instance().loadSpriteData("esquinas.ajo"), 0);
		font = TextRenderer.fromData(ImageLoader.instance().loadSpriteData("f1.pifont"));
		ImageLoader.instance();
		sprites[8] = new Sprite(ImageLoader.instance().loadSpriteData("littlemedalla.ajo"), 0);

		// Forces the bar to full once every resource is in.
		dayCounter = hourCounter;
		repaintIfDirty();
		loading = false;
	}

	private void loadSaveData()
	{
		DataInputStream spaistream = Mid.openRecordStream(dataFileName);
		// The read order below must match the write order in saveSettings. The stream holds 16
		// shorts of highScores, 24 shorts of levelCounts in triples, 4 shorts of bonuses, 8
		// interleaved bytesA/bytesB pairs, 24 booleans of unlocked, then the dirty flag.
		levelCounts = new short[6 * 4];
		highScores = new short[8 * 2];
		bytesA = new byte[8];
		bytesB = new byte[8];
		unlocked = new boolean[3 * 8];
		bonuses = new short[4];
		if (spaistream == null)  // no saved data: reset to defaults
		{
			for (int savei = 0; savei < 8 * 2; savei += 2)
			{
				highScores[savei] = 0;
				highScores[savei + 1] = 0;
			}
			// The step of 3 plus the MODE_NONE/SWEEP/CLOSE offsets only covers every slot while
			// those fields stay 0, 1 and 2. They are not final.
			for (int savei = 0; savei < 6 * 4; savei += 3)
			{
				levelCounts[savei + MODE_NONE] = 0;
				levelCounts[savei + MODE_SWEEP] = 0;
				levelCounts[savei + MODE_CLOSE] = 0;
			}
			for (int savei = 0; savei < 4; savei++)
				bonuses[savei] = 0;
			for (int savei = 0; savei < 8; savei++)
			{
				bytesA[savei] = 0;
				bytesB[savei] = 0;
			}
			// By default only indexes 0, 6, 12 and 18 start unlocked.
			for (int savei = 0; savei < 3 * 8; savei += 6)
			{
				unlocked[savei] = true;
			}
			dirty = true;
			saveSettings();
		}
		else
		{
			try
			{
				for (int savei = 0; savei < 8 * 2; savei += 2)
				{
					highScores[savei] = spaistream.readShort();
					highScores[savei + 1] = spaistream.readShort();
				}
				for (int savei = 0; savei < 6 * 4; savei += 3)
				{
					levelCounts[savei + MODE_NONE] = spaistream.readShort();
					levelCounts[savei + MODE_SWEEP] = spaistream.readShort();
					levelCounts[savei + MODE_CLOSE] = spaistream.readShort();
				}
				for (int savei = 0; savei < 4; savei++)
					bonuses[savei] = spaistream.readShort();
				for (int savei = 0; savei < 8; savei++)
				{
					bytesA[savei] = spaistream.readByte();
					bytesB[savei] = spaistream.readByte();
				}
				for (int savei = 0; savei < 8 * 3; savei++)
					unlocked[savei] = spaistream.readBoolean();
				dirty = spaistream.readBoolean();
			} catch (Exception e)
			{
				// A partial read leaves the already-read values in place and rewrites the store
				// with them.
				saveSettings();
			}
		}
	}

	/**
	 * Sums columnWidths[0..lastIndex] with a gap between entries. A trailing gap is added only
	 * when limit is true. Example: widths {10,20,30}, gap 2, lastIndex 1 gives 32, or 34 with
	 * limit. A lastIndex of -1 gives 0.
	 */
	private int sumHeights(int lastIndex, boolean limit)
	{
		int sum = 0;
		for (int index = 0; index <= lastIndex && index < columnWidths.length; index++)
		{
			sum += columnWidths[index];
			if (index < columnWidths.length - 1 && (index < lastIndex || limit))
				sum += gap;
		}
		return sum;
	}

	/**
	 * cursorPos is the y of the first row. After this call dragStartY is the first row reaching
	 * below contentY and animStep the last row starting above the view's bottom. dragStartY stays
	 * -1 if no row does.
	 */
	private void computeVisibleRange()
	{
		int prefix = cursorPos;
		dragStartY = -1;
		animStep = columnWidths.length - 1;
		for (int i = 0; i < columnWidths.length; i++)
		{
			if (dragStartY == -1 && prefix + columnWidths[i] > contentY)
				dragStartY = i;

			if (prefix >= contentY + viewHeight) {
				animStep = i - 1;
				break;
			}
			prefix += columnWidths[i] + gap;
		}
	}

	private boolean drawList(Graphics g, boolean hitCheck)
	{
		boolean hit = false;
		int itemHeight;
		int y = cursorPos;
		for (int i = 0; i < dragStartY; i++)
			y += columnWidths[i] + gap;

		if (bonus == 1 || bonus == 2 || bonus == 3)
			drawMenuPanel(g, cursorCol, 55, contentWidth, 240, 198, 33, 78, 6, 10, 29117, 3, 30);
		else
			drawGradientPanel(g, 63, 65, 171, 221, 198, 33, 78, 6, 10, 29117, 3, 30);
		g.setColor(0x0000ff00);
		for (int i = dragStartY; i <= animStep; i++)
		{
			if (bonus == 0)
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			else
				g.setClip(cursorCol, contentY, contentWidth, viewHeight);

			switch (mode)
			{
				case 6:
				case 16:
					itemHeight = drawListItem(g, i, y, centered ? i == cursor : false);
					break;
				default:
					itemHeight = drawListItem(g, i, y + 5, centered ? i == cursor : false);
					break;
			}

			// Only bonus 0 rows return a real x; the other kinds return 0.
			if (hitCheck && itemHeight < 63 + sprites[12].getHeight(0))
				hit = true;
			y += columnWidths[i] + gap;
		}
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		// Rows above the view get an up marker, plus the label of the row just before the first
		// visible one when iconFrames is set.
		if (cursorPos < contentY)
		{
			fillCenteredLines(g, cursorCol + (contentWidth >> 1), contentY - arrowHeight + 2, 4, true, 0xFF000000);
			if (iconFrames != null && dragStartY > 0)
				font.drawText(g, texts[iconFrames[dragStartY - 1]], cursorCol + (contentWidth >> 1), contentY - arrowHeight - 6, 3);
		}

		// colCount is used as the total content height here.
		if (cursorPos + colCount > contentY + viewHeight)
		{
			fillCenteredLines(g, cursorCol + (contentWidth >> 1), contentY + viewHeight + 2, 4, false, 0xFF000000);
			if (iconFrames != null && animStep < iconFrames.length - 1)
				font.drawText(g, texts[iconFrames[animStep + 1]], cursorCol + (contentWidth >> 1), contentY + viewHeight + arrowHeight + 6, 3);
		}

		g.setColor(0xFF000000);
		return hit;
	}

	private int drawListItem(Graphics g, int i, int y, boolean centered)
	{
		int itemHeight = 0;
		switch (bonus)
		{
			case 0:
				itemHeight = drawTextItem(g, i, y, centered);
				break;

			case 1:
			case 2:
				drawStatsPanel(g, bonus, i, y);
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
	private int drawTextItem(Graphics g, int i, int y, boolean centered)
	{
		font.setStyle(1);
		String baseText = (mode == 3 ? Mid.alternateTexts : texts)[cells2[i]];
		if (centered)
		{
			int offset = font.drawChars(g, baseText.toCharArray(), 148, y, 17);
			return 148 - (offset >> 1);
		}
		else
		{
			int offset = font.drawText(g, baseText, 148, y, 17);
			return 148 - (offset >> 1);
		}
	}

	private static void drawStatsPanel(Graphics g, int mode, int row, int y)
	{
		font.setStyle(0);
		font.drawText(g, texts[12 + row], SCREEN_WIDTH / 2, y + 2, 17);

		font.setStyle(1);
		g.setColor(0x0071BD);

		g.drawRect(0, y + font.lineHeight + 4, SCREEN_WIDTH, font.lineHeight * 2 + 6);
		for (int j = 0; j < 2; j++)
		{
			// highScores uses 4 slots per row, a score and a time for each j. levelCounts uses 6
			// per row, three counters for each j. Rows 0 to 3 fill both arrays exactly.
			font.drawText(g, texts[49 + row * 2 + j], 10, y + font.lineHeight * (j + 1) + 2 * (2 + j) + 2, 20);

			// mode 2 shows score and time, otherwise three counters per row
			if (mode == 2)
			{
				font.drawText(g, "" + highScores[row * 4 + j * 2 + 0], 130, y + font.lineHeight * (j + 1) + 2 * (2 + j) + 2, 17);
				font.drawText(g, formatMinutesSeconds(highScores[row * 4 + j * 2 + 1]), 200, y + font.lineHeight * (j + 1) + 2 * (2 + j) + 2, 17);
			}
			else
				for (int k = 0; k < 3; k++)
					font.drawText(g, "" + levelCounts[row * 6 + j * 3 + k], 168 + k * 26, y + font.lineHeight * (j + 1) + 2 * (2 + j) + 2, 17);
		}
	}

	private static void drawRecordRow(Graphics g, int i, int y)
	{
		font.drawText(g, entries[i].leftLabel, 5, y + 2, 20);
		font.drawText(g, entries[i].rightLabel, SCREEN_WIDTH - 5, y + 2, 24);
		font.drawText(g, entries[i].recordId + "", 5, y + 4 + font.lineHeight, 20);
		font.drawText(g, entries[i].rightValue + "", SCREEN_WIDTH - 5, y + 4 + font.lineHeight, 24);
		// the current record blinks
		if (currentRecordId == entries[i].recordId && clockMillis % 1000 > 250)
			g.setColor(0xFFFFFF);
		else
			g.setColor(0x0071BD);

		// A top separator is drawn on the first row and wherever the previous row's record differs
		// from the current one.
		if (i == 0 || (i - 1 >= 0 && currentRecordId != entries[i - 1].recordId))
			g.fillRect(3, y, SCREEN_WIDTH - 6, 1);
		else if (i == 0 && currentRecordId == entries[i].recordId && clockMillis % 1000 > 250) {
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
		if ((alignMode == SCROLL_ACCEL && clockMillis - lastScrollTime > 400) ||
				alignMode == SCROLL_SMOOTH)
			scrollStep(pendingDirection);
	}

	private void scrollStep(int direction)
	{
		lastScrollTime = clockMillis;
		pendingDirection = direction;
		if (alignMode == SCROLL_ACCEL)
		{
			if (pendingDirection == DIR_DOWN)
			{
				if (cursor < columnWidths.length - 1)
					cursor++;
				// When the content is taller than the view and the cursor reaches the last visible
				// row, the list scrolls so that one more row shows below it. Then it is clamped so
				// the top never drops below contentY.
				if (colCount > viewHeight && cursor >= animStep)
				{
					animStep = cursor + 1;
					if (animStep > columnWidths.length - 1)
						animStep = columnWidths.length - 1;
				}
				else if (cursor < animStep - 1 || cursorPos + sumHeights(animStep, false) <= contentY + viewHeight)
					return;
				cursorPos = contentY + viewHeight - sumHeights(animStep, false);
				int targetCursority = sumHeights(cursor - 1, true);
				if (cursorPos + targetCursority < contentY)
					cursorPos = contentY - targetCursority;
				if (cursorPos > contentY)
					cursorPos = contentY;
			}
			else if (pendingDirection == DIR_UP)
			{
				if (cursor > 0)
					cursor--;
				if (colCount > viewHeight && cursor <= dragStartY)
				{
					dragStartY = cursor - 1;
					if (dragStartY < 0)
						dragStartY = 0;
				}
				else if (cursor != dragStartY + 1 || cursorPos + sumHeights(dragStartY - 1, false) >= contentY)
					return;
				cursorPos = contentY - sumHeights(dragStartY - 1, true);
				int targetCursority = sumHeights(cursor, false);
				if (cursorPos + targetCursority > contentY + viewHeight)
					cursorPos = contentY + viewHeight - targetCursority;
				if (cursorPos + colCount < contentY + viewHeight)
					cursorPos = contentY;
			}
		}
		else if (alignMode == SCROLL_SMOOTH && colCount > viewHeight)
		{
			if (pendingDirection == DIR_DOWN)
			{
				// Smooth scrolling moves 2 px per step. It is clamped so the content's bottom
				// never rises above the view's bottom.
				cursorPos -= 2;
				if (cursorPos + colCount < contentY + viewHeight)
					cursorPos = contentY + viewHeight - colCount;
			}
			else if (pendingDirection == DIR_UP)
			{
				cursorPos += 2;
				if (cursorPos > contentY)
					cursorPos = contentY;
			}
		}
		computeVisibleRange();
	}

	private void setupLayoutCounts(int mode, int[] textureWidths, int modeCursorVert, int contentY, int hitboxYStart, boolean centered, int level, short[] indices)
	{
		// Defaults the two extra layout arguments to 0 and -1.
		setupLayoutCounts(mode, textureWidths, modeCursorVert, contentY, hitboxYStart, centered, level, 0, -1, indices);
	}

	private static void drawIntroAnim(Graphics g)
	{
		// After 500 ms in stage 8, frame 1 is shown and movement re-enabled once altFlag no longer
		// equals flagOn.
		if (elapsed > 500 && 8 == stage)
		{
			if (altFlag == flagOn)
				sprites[1].draw(g, 0, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, (byte) 0);
			else
			{
				sprites[1].draw(g, 1, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, (byte) 0);
				canMove = true;
			}
		}
	}

	private static void drawSpinner(Graphics g)
	{
		int offsetX = 0, offsetY = 0;
		// timings holds two phase lengths per level, 16 entries per difficulty. Example: level 3,
		// difficulty 1 uses entries 22 and 23. The dial shakes by up to 3 px in the last 10000 ms
		// of the two phases, except in stage 12.
		boolean smallOffset = (bonusTime + 10000 > timings[level * 2 + difficulty * 16] + timings[level * 2 + difficulty * 16 + 1]);
		if (smallOffset && stage != 12)
		{
			offsetX = randomRange(-3, 3);
			offsetY = randomRange(-3, 3);
		}
		int seconds = 0;
		// The first phase sweeps 0 to 180 and the second 180 to 360. The value is then shifted by
		// -90, so halfway through the first phase gives 0.
		if (bonusTime < timings[level * 2 + difficulty * 16])
			seconds = bonusTime * 180 / timings[level * 2 + difficulty * 16];
		else
		{
			seconds = (bonusTime - timings[level * 2 + difficulty * 16]) * 180 / timings[level * 2 + difficulty * 16 + 1];
			seconds += 180;
		}
		seconds -= 90;
		// The shift by 10 divides by 1024, so the hand reaches 7 times the scaled cosine and sine.
		int timeX = (int) (centerX + offsetX + (cosScaled(seconds) * 7L >> 10));
		int timeY = (int) (bestScore + offsetY + (sinScaled(seconds) * 7L >> 10));

		// Near the phase boundary the plain dial frame is shown instead of the hand.
		if (seconds > 170 && seconds < 190)
		{
			if (level == 3)
				sprites[13].draw(g, 1, clockMillis, 31, 41, true);
			else
				sprites[13].draw(g, 1, clockMillis, centerX, bestScore, true);
		}
		else
		{
			sprites[13].draw(g, 0, clockMillis, centerX + offsetX, bestScore + offsetY, true);
			g.setColor(0x247B9E);
			drawHand(g, centerX + offsetX, bestScore + offsetY, timeX, timeY);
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
		else if (callback != null)
		{
			callback.paint(g);
			return;
		}

		switch (menuState)
		{
			case 0:
				drawFade(g);
				break;

			case 1:
				paintMenu(g);
				break;

			case 2:
				if (stage > 3)
				{
					switch (level)
					{
						case 0:
							drawBoard(g);
							drawSpinner(g);
							drawIntroAnim(g);
							break;
						case 1:
							drawNumerals(g);
							drawSpinner(g);
							drawIntroAnim(g);
							break;
						case 2:
							drawLevel2(g);
							drawIntroAnim(g);
							break;
						case 3:
							drawLevel3(g);
							drawSpinner(g);
							drawIntroAnim(g);
							break;
						case 4:
							drawLevel4(g);
							drawSpinner(g);
							drawIntroAnim(g);
							break;
						case 5:
							drawLevel5(g);
							drawSpinner(g);
							drawIntroAnim(g);
							break;
						case 6:
							drawLevel6(g);
							drawSpinner(g);
							drawIntroAnim(g);
							break;
						case 7:
							drawLevel7(g);
							drawSpinner(g);
							drawIntroAnim(g);
							break;
						default:
							break;
					}

					if (stage == 12)
					{
						int diffPos = elapsed > 300 ? 300 : elapsed;
						sprites[13].draw(g, 2, diffPos, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, true);
					}

					if (stage == 4)
					{
						// During the first second the sprite rises from the bottom edge by half
						// its frame width. Its timed animation then starts, and a -1 result
						// restarts the mode.
						int cur = (SCREEN_HEIGHT - (sprites[5].getFrameWidth(0) >> 1));

						if (elapsed < 1000)
							cur = (SCREEN_HEIGHT - elapsed * ((sprites[5].getFrameWidth(0) >> 1)) / 1000);

						if (-1 == sprites[5].drawTimed(g, 0, elapsed - 1000, SCREEN_WIDTH / 2, cur, (byte) 0, false))
							setStartModeAgain();
					}

					fillCenteredLines(g, 228, 314, 6, false, 0);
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
					font.drawText(g, texts[74], SCREEN_WIDTH - elapsed * (SCREEN_WIDTH + font.measure(texts[74].toCharArray())) / 5000, 15, 20);
				}
				break;

			case 5:
				if (stage == 1)
				{
					if (!firstRun)
						drawComparison(g);

					paintWipeBars(g);
				}
				else if (stage > 0)
					drawComparison(g);
				break;

			case 6:
				if (stage == 0)
				{
					if (!firstRun)
					{
						drawHeader(g);
						drawList(g, false);
						drawStatusIcons(g, 4);
					}

					paintWipeBars(g);
				}
				else if (stage > 2)
				{
					drawHeader(g);
					drawList(g, false);
					drawStatusIcons(g, 4);
				}
				break;

			case 7:
				if (stage > 0)
				{
					drawHeader(g);
					drawList(g, false);
					drawStatusIcons(g, 1);
				}
				break;

			case 8:
				paintCloseBars(g);
				break;

			default:
				break;
		}

		if (cheatEnabled == true)
		{
			g.setColor(0xff0000);
			g.fillRect(0, 0, 5, 5);
		}
	}

	private void drawFade(Graphics g)
	{
		hasFocus = false;
		switch (menuIndex)
		{
			case 1:
				g.setColor(0);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.drawImage(background, boardX, boardY, 20);
				break;

			case 2:
				// This case falls through to the black fill of case 3.
				connected = true;
				// falls through

			case 3:
				g.setColor(0);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				break;

			default:
				break;
		}
		hasFocus = true;
	}

	private static void drawLoadingBar(Graphics g)
	{
		// splash frame on the base scene, progress bar otherwise
		if (currentScene == baseSlot)
		{
			g.setColor(0xEADBF8);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			sprites[14].draw(g, dayCounter, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, (byte) 0);
		}
		else
		{
			g.setColor(0x93248D);
			g.fillRect(4, SCREEN_HEIGHT - 6, SCREEN_WIDTH - 8, 4);
			g.setColor(0xFF000000);
			g.fillRect(5, SCREEN_HEIGHT - 5, SCREEN_WIDTH - 10, 2);
			g.setColor(0xEADBF8);
			// hourCounter must be non-zero. Example: 3 of 7 steps with a 230 px track gives 98 px.
			g.fillRect(5, SCREEN_HEIGHT - 5, dayCounter * (SCREEN_WIDTH - 10) / hourCounter, 2);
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
		MIDlet midlet = (MIDlet) Mid.instance;
		midlet.platformRequest(Mid.serverUrl + "?dat=" + query);

		// The next paint is a black screen.
		ready = false;
	}

	private void loadMidiTracks()
	{
		loading = true;
		hourCounter = 7;
		dayCounter = 0;
		repaintIfDirty();

		// keyMap slot i holds the handle of track i. delays uses the same index.
		keyMap[0] = GameClock.instance().loadTrack("menu.mid");
		repaintIfDirty();
		keyMap[1] = GameClock.instance().loadTrack("loose.mid");
		repaintIfDirty();
		keyMap[2] = GameClock.instance().loadTrack("newrecord.mid");
		repaintIfDirty();
		keyMap[3] = GameClock.instance().loadTrack("timeout.mid");
		repaintIfDirty();
		keyMap[4] = GameClock.instance().loadTrack("unblock.mid");
		repaintIfDirty();
		keyMap[5] = GameClock.instance().loadTrack("win.mid");
		repaintIfDirty();
	}

	public static void playMusic(byte key)
	{
		if (Mid.soundEnabled)
		{
			// A sound plays when fired, or when held and delays[key] ms have passed since the last
			// start. key must be 0 to 5.
			if (isFired || (isDown && System.currentTimeMillis() - lastSoundTime > delays[key]))
			{
				GameClock.instance().stopTrack();
				GameClock.instance().playTrack(key);
				lastSoundTime = System.currentTimeMillis();
				isFired = false;
			}
		}
	}

	private static void setMusicState(byte key, boolean down, boolean fired)
	{
		lastKey = key;
		isDown = down;
		isFired = fired;
	}

	private static void incrementRank(int index)
	{
		// Ranks stay within 0 to 2. advanceStage uses them as the difficulty.
		if (bytesA[index] < 2)
			bytesA[index]++;
	}

	private static void decrementRank(int index)
	{
		if (bytesA[index] > 0)
			bytesA[index]--;
	}

	private static void unlockItem(int index)
	{
		unlocked[index] = true;
	}

	private static boolean isUnlocked(int index)
	{
		return unlocked[index];
	}

	private static void advanceStage()
	{
		// Levels come in pairs. This moves to the next pair and picks between its two levels with
		// randomRange(0, 1) only when the pair's odd level is unlocked (index level*3). Example:
		// level 2 moves to 4, or 4 or 5 when unlocked[15] is set.
		int half = level >> 1;
		int next = half < 0 ? 0 : half + 1;
		level = (byte) (unlocked[(next * 2 + 1) * 3] ? (next << 1) + randomRange(0, 1) : next << 1);
		difficulty = bytesA[level];
		menuState = 2;
		stage = 0;
	}
}
