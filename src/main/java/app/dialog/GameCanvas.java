package app.dialog;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All screens share these statics. The state array is rebuilt with a different layout for each
 * game, and drawing assumes a 240x320 screen.
 */
public final class GameCanvas extends Canvas
{
	public static byte stage = 0;
	public static byte level;
	public static byte difficulty;
	public static short lastSelection = -1;
	public static short[] cellIndices;
	public static byte mode = 0;
	public static boolean canRetry = true;
	public static int boardWidth;
	public static int boardHeight;
	public static int boardX;
	public static int boardY;
	public static String[] texts;
	public static TextRenderer font;
	public static Image[] images;
	public static Sprite[] sprites;
	public static TextRenderer[] fonts;
	public static int hourCounter = 0;
	public static short[] state;
	public static int[] counters;
	public static boolean[][][] cells;
	public static String[] labels;
	public static int leftCount;
	public static int lossCount;
	public static int centerX;
	public static int bestScore;
	public static boolean lastResult;
	public static boolean flagOn = true;
	public static boolean flagOff = false;
	public static long clockMillis = 0L;
	public static int accumulator;
	public static int bitOne = 1;
	/**
	 * These masks, with bitOne, are the four wall bits of a grid cell. Each sits in its own hex
	 * digit.
	 */
	public static int SIZE_SMALL = 16;
	public static int SIZE_MEDIUM = 256;
	public static int SIZE_LARGE = 4096;
	public TextDialog callback = null;

	private static void drawSlots(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);

        // A background shorter than the 320-pixel screen is tiled downward from the top centre.
        if (images[0].getHeight() < 320) {

            graphics.setClip(0, 0, 240, 320);

            for (int k = 0; k < 320; k += images[0].getHeight()) {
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
            int energy = n / 2;
            int col = energy / 3;

            int row = energy % 3;
            // Empty slots use sprite frame 1 and skip both numbers.
            if (state[n + 1] != 0) {
                font.drawString(graphics, "X " + state[n + 1], 95 + col * 100, 70 + row * 55, 3);
                font.drawString(graphics, formatThousands(state[n + 0]), 95 + col * 100, 43 + row * 55, 3);
                sprites[3].setFrame(0);
            } else {
                sprites[3].setFrame(1);
            }
            sprites[3].draw(graphics, energy, 45 + col * 100, 57 + row * 55, (byte) 0);
        }
        sprites[3].draw(graphics, 6, 120, 230, (byte) 0);
        // The extra figure appears only after a loss, that is stage 8 with lastResult false.
        if (8 == stage && lastResult == flagOff) {
            // The difference is shown as two-digit groups, so 1234 becomes "12.34". Values of
            // 10000 and above give a longer first group.
            int k = state[14] - state[13];
            String y = formatTwoDigits(k / 100) + "." + formatTwoDigits(k % 100);

            fonts[0].measure(y.toCharArray());
            int lineHeight = fonts[0].lineHeight;

            int y2 = 80 - lineHeight;
            fonts[0].measure(y.toCharArray());
            fonts[0].drawString(graphics, y, 120, y2 + (lineHeight >> 1) + 1, 3);
        }
        font.setStyle(1);
        font.drawString(graphics, texts[60], 120, 220, 3);
        font.drawString(graphics, formatThousands(state[14]), 120, 240, 3);
        font.setStyle(0);
        fonts[0].drawString(graphics, labels[0], 123, 276, 3);
        sprites[1].draw(graphics, 2, 16, 250, (byte) 0);
        fonts[0].setStyle(1);
        fonts[0].drawString(graphics, leftCount + "", 21, 287, 3);
        sprites[1].draw(graphics, 3, 224, 250, (byte) 0);
        fonts[0].drawString(graphics, lossCount + "", 219, 287, 3);
        // Every draw routine ends by setting these two statics. This screen uses 20 and 25, where
        // the others use 120 and 295.
        centerX = 20;
        bestScore = 25;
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

	private static void drawBoard(Graphics graphics) {
		int k = 0;
		graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(images[20], 0, 0, 20);
        graphics.drawImage(images[7], 48, 320, 33);
        graphics.drawImage(images[8], 192, 320, 33);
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
                            for (int i1 = 0; i1 < (difficulty + 1) * 3; i1++) {
                                int i2 = i1 * 4;
                                if (state[i2 + 2] == 5 || state[i2 + 2] == 6) {
                                    all = false;
                                    break;
                                }
                            }
                            if (all) {
                                lastResult = flagOn;
                                leftCount++;
                                stage = 8;
                                accumulator = 0;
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
                        for (int i1 = 0; i1 < (difficulty + 1) * 3; i1++) {
                            if (i1 != counter) {
                                int i2 = i1 * 4;
                                if (state[i2 + 2] == 3) {
                                    all = false;
                                    break;
                                }
                            }
                        }
                        if (all) {
                            accumulator = 0;
                            stage = 8;
                            state[k + 3] = -1;
                            lastResult = flagOff;

                            lossCount++;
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

        drawBlinkingFrame(graphics, x, y, sprites[4].frameWidth(0), sprites[4].frameHeight(0), 8, 1, 1);
        fonts[0].setStyle(1);
        sprites[1].draw(graphics, 2, 23, 287, (byte) 0);
        fonts[0].drawString(graphics, leftCount + "", 66, 287, 3);
        sprites[1].draw(graphics, 3, 217, 287, (byte) 0);
        fonts[0].drawString(graphics, lossCount + "", 174, 287, 3);
        centerX = 120;
        bestScore = 295;
    }
	
	private static void drawNumerals(Graphics graphics) {
		graphics.drawImage(images[20], 0, 0, 20);

        graphics.drawImage(images[6], 120, 0, 17);

        graphics.drawImage(images[7], 48, 320, 33);
        graphics.drawImage(images[8], 192, 320, 33);
        fonts[1].drawPairs(graphics, new String[]{"I", "V", "X", "L", "C", "D", "M"}, 20, new String[]{"1", "5", "10", "50", "100", "500", "1000"}, 16 + fonts[1].lineHeight, 231, 120);

        fonts[1].drawPairs(graphics, new String[]{"I", "V", "X", "L", "C", "D", "M"}, 20, new String[]{"1", "5", "10", "50", "100", "500", "1000"}, 16 + fonts[1].lineHeight, 231, 120);
        fonts[1].drawString(graphics, labels[0], 120, 137, 3);

        // The gap is zeroed only for this label and restored after it, so other text keeps its
        // spacing.
        int k = fonts[0].gap;
        fonts[0].gap = 0;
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
        fonts[0].gap = k;
        fonts[0].setStyle(1);
        sprites[1].draw(graphics, 2, 23, 287, (byte) 0);
        fonts[0].drawString(graphics, leftCount + "", 66, 287, 3);
        sprites[1].draw(graphics, 3, 217, 287, (byte) 0);
        fonts[0].drawString(graphics, lossCount + "", 174, 287, 3);
        if (8 == stage && lastResult == flagOff) {
            String string = state[2] + "";

            fonts[0].measure(string.toCharArray());
            int index = 0;
            int lineHeight = fonts[0].lineHeight;
            int y = 80 - lineHeight;
            fonts[0].measure(string.toCharArray());
            fonts[0].drawString(graphics, string, 120, y + (lineHeight >> 1) + 1, 3);
        }
        centerX = 120;
        bestScore = 295;
    }
	
	private static void initLevel() {
		// Layout: 12 records of 5 shorts in 0..59, holding timer, status, x, y and bead flag.
		// state[60] and state[61] are the selected column and row, and state[64] and state[65] are
		// used outside the records.
		state = new short[66];
        // The shift binds after the subtraction, so this is 44 + (240 - width) / 2. With a
        // 200-pixel image, the first column is at 64 and piece 4 at x 136, y 94.
        int v1 = 44 + (240 - images[3].getWidth() >> 1);
        int v2 = 0;
        for (int i = 0; i < 60; i += 5) {
            state[i + 0] = 0;
            state[i + 2] = (short) (v1 + v2 % 3 * 72);
            state[i + 3] = (short) (36 + v2 / 3 * 58);
			v2 += 1;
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
	
	private static void drawSummary(Graphics graphics) {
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
                short frame = sprites[11].frames[row];
                int col = 120 + sprites[11].lookup(sprites[11].widths, frame + 1);

                // A fourth int of 0 clips to the left of col, and any other value clips to the
                // right of it.
                graphics.setClip((counters[a + 3] == 0) ? 0 : col, 0, (counters[a + 3] == 0) ? col : 240, 320);
                sprites[11].drawFrame(graphics, i, clockMillis, counters[a+1]>>10, 50 + sprites[11].frameHeight(0), true);

                font.drawString(graphics, "" + a % 4, counters[a + 1], 160, 3);
            }
        }
        graphics.setClip(0, 0, 240, 320);
        sprites[11].draw(graphics, 1, 120, 50, (byte) 0);
        if (stage == 6 || stage == 8) {
			int v2 = 50;
            for (int v1 = 0; v1 < 3; v1++) {
                String s;
                // Letters already entered are shown; the slot at state[7] blinks between "_" and a
                // blank every 200 ms.
                if (v1 < state[7]) {
                    s = labels[v1] + "";
                } else if (v1 == state[7]) {
					s = "_";
                    if (clockMillis % 200L <= 100L) {
                        s = " ";
                    }
                } else {
                    s = "_";
                }

                sprites[11].draw(graphics, 9 + v1, 25, v2, (byte) 0);
                v2 += sprites[11].frameHeight(9 + v1);

                fonts[0].drawString(graphics, s, 25, v2, 17);

                v2 += fonts[0].lineHeight;
            }
        }

        if (stage == 8) {
            graphics.setClip(0, 0, 240, 320);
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
        fonts[0].drawString(graphics, leftCount + "", 66, 287, 3);
        sprites[1].draw(graphics, 3, 217, 287, (byte) 0);
        fonts[0].drawString(graphics, lossCount + "", 174, 287, 3);
        centerX = 120;
        bestScore = 295;
    }
	
	private static void drawBead(Graphics graphics, int i) {
		if (state[i + 4] == 1) {
            sprites[2].draw(graphics, 4, state[i + 2], state[i + 3], (byte) 0);
        }
    }
	
	private static void drawBeads(Graphics graphics) {
		graphics.drawImage(images[5], 0, 0, 20);
        graphics.drawImage(images[1], 23, 325, 33);
        graphics.drawImage(images[1], 217, 325, 33);
        graphics.drawImage(images[3], 120, 0, 17);
        if (stage == 6 || stage == 7) {
            int v1 = 44 + (240 - images[3].getWidth() >> 1);

            graphics.setColor(7013165);
			// The selection frame reuses the piece-grid formula: state[60] is the column and
			// state[61] the row, with 72 and 58 pixels between slots. The frame is centred on the
			// piece and drawn 2 pixels larger.
			int v2 = v1 + state[60] * 72 - 2 - (sprites[2].frameWidth(0) >> 1) + 1;
			int v3 = 36 - sprites[2].frameHeight(0) + state[61] * 58 - 2;
            drawBlinkingFrame(graphics, v2, v3, sprites[2].frameWidth(0) + 4 - 2, sprites[2].frameHeight(0) + 4 - 2, 10, 2, 1);
        }
        int v1 = 0;

        for (int v2 = 0; v2 < 60; v2 += 5) {
			int v4 = 0;
            int v3 = 0;
            switch (state[v2 + 1]) {
                case 0:
                    // The timer in state[v2 + 0] maps 0..1000 to 0..90 in the / 1000 terms, and
                    // 0..500 to 0..90 in the / 500 terms, so the hop peaks at half the travel
                    // time. The >> 10 removes fixedSin's 1024 scale, so at 90 the piece has moved
                    // a full 72-pixel column plus a 20-pixel lift.
                    v4 = (int) (72L * fixedSin(state[v2 + 0] * 90 / 1000) >> 10);
                    v3 = (int) (20L * fixedSin(state[v2 + 0] * 90 / 500) >> 10);
                    break;
                case 1:
                    v4 = (int) -(72L * fixedSin(state[v2 + 0] * 90 / 1000) >> 10);
                    v3 = (int) -(20L * fixedSin(state[v2 + 0] * 90 / 500) >> 10);
                    break;
                case 2:
                    v4 = (int) (20L * fixedSin(state[v2 + 0] * 90 / 500) >> 10);
                    v3 = (int) (58L * fixedSin(state[v2 + 0] * 90 / 1000) >> 10);
                    break;
                case 3:
                    v4 = (int) -(20L * fixedSin(state[v2 + 0] * 90 / 500) >> 10);
                    v3 = (int) -(58L * fixedSin(state[v2 + 0] * 90 / 1000) >> 10);
                    break;
                case 4:
                    drawBead(graphics, v2);
                    v3 = (int) (20L * fixedSin(state[v2 + 0] * 90 / 500) >> 10);
                    break;
                case 7:
                    drawBead(graphics, v2);
                    v3 = (int) (20L * fixedSin(state[v2 + 0] * 90 / 1000) >> 10);
                    break;
				case 6:
					break;
            }
            // Status 6 pieces are skipped here so they can be drawn in the later pass over
            // everything else.
            if (state[v2 + 1] != 6) {
                sprites[2].draw(graphics, 0, state[v2 + 2] - v4, state[v2 + 3] - v3, (byte) 0);
            }
            v1 = v4;
        }
        for (int v5 = 0; v5 < 60; v5 += 5) {
            if (state[v5 + 1] == 7) {
                sprites[2].drawPiece(graphics, 0, state[64], state[v5 + 2], state[v5 + 3], false);
            } else if (state[v5 + 1] == 6) {
                sprites[2].drawPiece(graphics, 2, state[64], state[v5 + 2], state[v5 + 3], false);
            }
        }

        // pieces in state 6 are drawn last, on top of the others
        int v4 = 0;
        for (; v4 < 60; v4 += 5) {
            if (state[v4 + 1] == 6) {
                drawBead(graphics, v4);
                int v5 =(int) (20L * fixedSin(state[v4 + 0] * 90 / 1000) >> 10);
                sprites[2].draw(graphics, 0, state[v4 + 2] - v1, state[v4 + 3] - v5, (byte) 0);
            }
        }
        fonts[0].setStyle(0);
        sprites[1].draw(graphics, 2, 23, 287, (byte) 0);
        fonts[0].drawString(graphics, leftCount + "", 63, 287, 3);
        sprites[1].draw(graphics, 3, 217, 287, (byte) 0);
        fonts[0].drawString(graphics, lossCount + "", 177, 287, 3);
        centerX = 120;
        bestScore = 295;
    }
	
	private static void drawGrid(Graphics graphics) {
		graphics.drawImage(images[4], 0, 0, 20);

        drawHud(graphics);

		graphics.setColor(10139019);
        drawGradientBar(graphics, 40, 20, 161, 160, 100, 33, 65, 5, 10, 0, 1);
        graphics.setColor(0);

		// each cell stores one bit per wall: top, left, bottom, right
		for (int n = 0; n < 16; n++) {
            // Cell n is at column n % 4 and row n / 4, so cell 6 starts at 120, 60. The lines are
            // 41 pixels long so neighbouring walls meet at the corners.
            if ((state[n] & bitOne) == bitOne)
                graphics.fillRect(40 + n % 4 * 40, 20 + n / 4 * 40, 41, 1);
            if ((state[n] & SIZE_SMALL) == SIZE_SMALL)
                graphics.fillRect(40 + n % 4 * 40, 20 + n / 4 * 40, 1, 41);
            if ((state[n] & SIZE_MEDIUM) == SIZE_MEDIUM)
                graphics.fillRect(40 + n % 4 * 40, 20 + n / 4 * 40 + 40, 41, 1);
            if ((state[n] & SIZE_LARGE) == SIZE_LARGE)
                graphics.fillRect(40 + n % 4 * 40 + 40, 20 + n / 4 * 40, 1, 41);
        }
        if (8 == stage && lastResult == flagOff) {
            String string = countPlacements() + "";
            fonts[0].measure(string.toCharArray());
            int lineHeight = fonts[0].lineHeight;

            int y = 80 - lineHeight;
            fonts[0].measure(string.toCharArray());
            fonts[0].drawString(graphics, string, 120, y + (lineHeight >> 1) + 1, 3);
        }
        centerX = 120;
        bestScore = 295;
    }
	
	private static void drawStack(Graphics graphics) {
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
        graphics.drawImage(images[7], 48, 320, 33);
        graphics.drawImage(images[8], 192, 320, 33);
        fonts[0].setStyle(1);
        sprites[1].draw(graphics, 2, 23, 287, (byte) 0);
        fonts[0].drawString(graphics, leftCount + "", 66, 287, 3);
        sprites[1].draw(graphics, 3, 217, 287, (byte) 0);
        fonts[0].drawString(graphics, lossCount + "", 174, 287, 3);
        sprites[10].draw(graphics, 0, 120, 115, (byte) 0);

        int v1 = 0;
        int y = 0;

        // i1 is the layer, and each one is drawn 22 pixels higher. i2 steps the row back 20 left
        // and 10 down.
        for (int i1 = 0; i1 < 4; i1++) {
            for (int i2 = 0; i2 < 4; i2++) {
                int x = 120 - i2 * 20;
                y = 115 - i1 * 22 + i2 * 10;
                for (int i4 = 0; i4 < 4; i4++) {
                    if (cells[i2][i4][i1]) {
                        sprites[9].draw(graphics, i2 % 2, x, y, (byte) 0);

                        x += 20;
                        y += 10;
                    }
                }
            }
        }
        if (8 == stage && lastResult == flagOff) {
            String string = state[1] + "";
            fonts[0].measure(string.toCharArray());
            int lineHeight = fonts[0].lineHeight;
            int yc = 80 - lineHeight;
            fonts[0].measure(string.toCharArray());
            fonts[0].drawString(graphics, string, 120, yc + (lineHeight >> 1) + 1, 3);
        }
        centerX = 120;
        bestScore = 295;
    }
}
