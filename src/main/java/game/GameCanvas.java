package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    public static byte stage = 0;
    public static byte level;
    public static byte difficulty;
    public static short mode = -1;
    public static short[] previousStats;
    public static short[] stats;
    public static boolean restoreStats;
    public static byte phase = 0;
    public static int cursor;
    public static int counter;
    public static long frameStamp;
    public static int tick = 0;
    public static String[] texts;
    public static MultiTapKeypad keypad = new MultiTapKeypad("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
    public static TextRenderer font;
    public static Image[] images;
    public static Sprite[] sprites;
    public static TextRenderer[] fonts;
    public static int selectedOption = 0;
    public static int lastOption = ((GameCanvas) null).optionCount + 1;
    public static short[] values;
    public static String[] labels;
    public static short[] highScores;
    public static short[] levelCounts;
    /**
     * Indexed by difficulty 0..2. Penalties are negative and are added to the correct points.
     */
    public static final int[] multipliers = {20, 40, 80};
    public static final int[] penalties = {-15, -30, -50};
    public static int correctCount;
    public static int wrongCount;
    public static int elapsedMillis;
    public static int centerX;
    public static int centerY;
    public static long clockMillis = 0L;
    public static int progress;
    // Score thresholds per difficulty, three ranks each
    public static final int[] durations = {200, 175, 156, 400, 350, 315, 800, 725, 655};
    public static int pageHeight;
    public static int menuHeight;
    /**
     * -1 means no slot. In that case initMemoryScreen restores or averages stats, and
     * drawMemoryScreen shows icon set 1.
     */
    public int saveSlot = -1;
    private int footerType;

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
        // Two clocks, four values each: minutes, hours, x, y
        for (int clock = 0; clock < 8; clock += 4) {
            sprites[0].setFrame(0);
            int x = values[clock + 2];
            if (stage == 5) {
                // The offset shrinks linearly to 0 as progress reaches 1000, and progress is
                // clamped there. Clock 0 moves right and clock 1 left by the same amount. With
                // values[6] = 180, progress 0 gives 60 and progress 500 gives 30.
                int spread = values[6] - 120;
                int offset = (1000 - (progress > 1000 ? 1000 : progress)) * spread / 1000;
                x -= clock == 0 ? -offset : offset;
            }
            short frame = 0;
            byte direction = 0;
            if ((7 == stage || 8 == stage) && clock == 0) {
                frame = values[14];
                direction = (byte) values[13];
            }
            // When stepAnimation returns -1, the stored frame is reset and the stored direction
            // flipped. The locals keep their values, so the change shows on the next draw.
            if (-1 == sprites[0].stepAnimation(graphics, 1, frame, x, values[clock + 3], direction, false)) {
                values[14] = 0;
                values[13] = (short) (direction == 0 ? 1 : 0);
            }
            sprites[0].draw(graphics, 0, x, values[clock + 3], (byte) 0);
            sprites[0].drawAnimation(graphics, 2, frame, x, values[clock + 3], direction);
            graphics.setColor(7218726);
            // Adds up to 30 angle units as the minutes advance, so the hour hand moves between
            // marks. Minute 59 adds the full 30, and minute 30 adds 15 (900 / 59, truncated).
            int hourAngle = hourToAngle(values[clock + 1]) + 30 * values[clock] / 59;
            // The shift by 10 treats the trig results as scaled by 1024. Multiplying by a long
            // makes the product 64-bit. The hour hand is 10 px long and the minute hand 23 px.
            int hourX = (int) (x + (cos(hourAngle) * 10L >> 10));
            int hourY = (int) (values[clock + 3] + (fixedSin(hourAngle) * 10L >> 10));
            drawThickLine(graphics, x, values[clock + 3], hourX, hourY);
            int minuteAngle = minuteToAngle(values[clock]);
            int minuteX = (int) (x + (cos(minuteAngle) * 23L >> 10));
            int minuteY = (int) (values[clock + 3] + (fixedSin(minuteAngle) * 23L >> 10));
            drawThickLine(graphics, x, values[clock + 3], minuteX, minuteY);
            if (7 == stage || 8 == stage) {
                fonts[0].setStyle(1);
                fonts[0].drawString(graphics, formatMinutesSeconds(values[11]), 120, 70, 17);
            }
        }
        graphics.drawImage(images[1], values[8], 320, 33);
        fonts[0].setStyle(1);
        // Blink the edited digit
        if (stage == 6 && clockMillis % 400L >= 200L) {
            // Requires labels[0] to hold at least five characters and values[10] to be in 0..4.
            // The character at that index shows as '#' for 200 ms of every 400 ms, and the early
            // return skips the normal draw.
            String head = labels[0].substring(0, values[10]);
            String tail = labels[0].substring(values[10] + 1, 5);
            fonts[0].drawString(graphics, head + "#" + tail, values[8] + 3, values[9], 3);
            return;
        }
        fonts[0].drawString(graphics, labels[0], values[8] + 3, values[9], 3);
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
        graphics.setClip(0, 0, 240, 320);
    }

    public static final void drawPlainPanel(Graphics graphics, int x, int y, int width, int height, int hue,
            int saturation, int brightness, int saturationStep, int bands, int sideColor, int sideWidth,
            int headerHeight) {
        drawGradientBackgroundSlot(graphics, x, y, width, height, hue, saturation, brightness, saturationStep, bands,
                sideColor, sideWidth, headerHeight);
        graphics.setClip(x, y, width, height);
        graphics.setClip(0, 0, 240, 320);
        drawInnerBottomEdge(graphics, x, y, width, height, sideWidth, sideColor);
        drawHeader(graphics, x, y, width, headerHeight);
    }

    /**
     * The 30 px header strip sits above y, with captions centred at y - 15. footerType 1 to 3
     * picks the caption, and any other value draws none.
     */
    private void drawFramedPanel(Graphics graphics, int x, int y, int width, int height, int hue, int saturation,
            int brightness, int saturationStep, int bands, int sideColor, int sideWidth, int headerHeight) {
        fillGradientBackground(graphics, x, y, width, height, hue, saturation, brightness, saturationStep, bands,
                sideColor, sideWidth);
        graphics.setClip(0, 0, 240, 320);
        drawOuterBottomEdge(graphics, 0, y, width, height, sideWidth, sideColor);
        drawHeaderAbove(graphics, 0, y, width, 30);
        sprites[6].draw(graphics, 0, 120, y - 30, (byte) 0);
        if (footerType == 2) {
            sprites[8].draw(graphics, 3, 200, y - 15, (byte) 0);
            font.drawString(graphics, "PTS", 130, y - 15, 3);
            font.drawString(graphics, texts[79], 10, y - 15, 6);
            return;
        }
        if (footerType == 1) {
            font.drawString(graphics, texts[78], 10, y - 15, 6);
            int iconX = 168;
            for (int icon = 0; icon < 3; icon++) {
                sprites[8].draw(graphics, icon, iconX, y - 15, (byte) 0);
                iconX += 26;
            }
            return;
        }
        if (footerType == 3) {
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
        graphics.setClip(0, 0, 240, 320);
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
        graphics.setClip(0, 0, 240, 320);
        graphics.setClip(0, 0, 240, 320);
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
        graphics.setClip(0, 0, 240, 320);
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
        graphics.setClip(0, 0, 240, 320);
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
        if (score >= durations[difficulty * 3]) {
            return 0;
        }
        if (score >= durations[difficulty * 3 + 1]) {
            return 1;
        }
        if (score >= durations[difficulty * 3 + 2]) {
            return 2;
        }
        return -1;
    }

    private static void incrementRankCount() {
        // values[5] must be a rank 0..2; levelCounts holds three counters per level.
        levelCounts[level * 3 + values[5]]++;
    }

    // Stores the score when it beats the level's best, or ties it in less time
    private static boolean updateHighScore(int score) {
        // highScores holds a (score, whole seconds) pair per level. Times are truncated to seconds
        // before the tie comparison, so 12.9 s does not beat a stored 12.
        if (score > highScores[level * 2]) {
            highScores[level * 2] = (short) score;
            highScores[level * 2 + 1] = (short) (elapsedMillis / 1000);
            return true;
        }
        if (score == highScores[level * 2] && elapsedMillis / 1000 < highScores[level * 2 + 1]) {
            highScores[level * 2] = (short) score;
            highScores[level * 2 + 1] = (short) (elapsedMillis / 1000);
            return true;
        }
        return false;
    }

    private static void computeScore() {
        // Replaces values with the result layout: [0] time percent, [1] correct points, [2] wrong
        // points, [3] total floored at 0, [4] percent of the maximum. [5] starts at 0, and
        // drawResultScreen reads it as the rank.
        values = new short[6];
        // timeLimits holds two entries per level, a limit and a span, and 16 entries per
        // difficulty. With limit 60000, span 30000 and elapsed 75000, this gives 100 - 50 = 50
        // percent.
        int percent = 100 - (elapsedMillis - timeLimits[level * 2 + difficulty * 16]) * 100
                / timeLimits[level * 2 + difficulty * 16 + 1];
        int timePercent = percent > 100 ? 100 : percent < 0 ? 100 : percent;
        int correctPoints = correctCount * multipliers[difficulty];
        int wrongPoints = wrongCount * penalties[difficulty];
        int total = (correctPoints + wrongPoints) * timePercent / 100;
        values[0] = (short) timePercent;
        values[1] = (short) correctPoints;
        values[2] = (short) wrongPoints;
        values[3] = (short) (total < 0 ? 0 : total);
        // values[4] expresses total against ten correct answers at this difficulty. At difficulty
        // 0, 8 right and 1 wrong at 100% gives 145 of 200, which is 72.
        int maxPoints = 10 * multipliers[difficulty];
        values[4] = (short) (total * 100 / maxPoints);
    }

    public static void drawResultScreen(Graphics graphics) {
        // Backgrounds shorter than the screen are tiled down it.
        if (images[21].getHeight() < 320) {
            graphics.setClip(0, 0, 240, 320);
            for (int tileY = 0; tileY < 320; tileY += images[21].getHeight()) {
                graphics.drawImage(images[21], 120, tileY, 17);
            }
        } else {
            graphics.drawImage(images[21], 120, 0, 17);
        }
        graphics.drawImage(images[2], 120, 0, 17);
        // A rank of 0..2 selects both the sprite frame and one of texts[95..97]; -1 uses
        // texts[100].
        if (values[5] != -1) {
            sprites[7].setFrame(values[5]);
            graphics.drawImage(images[11], 120, 50, 3);
            sprites[7].draw(graphics, 0, 120, 50, (byte) 0);
            font.drawString(graphics, texts[95 + values[5]], 120, 10, 17);
        } else {
            font.drawString(graphics, texts[100], 120, 10, 17);
        }
        drawBoxPanel(graphics, 0, 86, 240, 73, 198, 33, 78, 6, 10, Palette.cap, 29117, 3);
        // Four lines share the 73 px box with five equal gaps. A lineHeight of 12 gives a gap of
        // 5.
        int gap = (73 - 4 * font.lineHeight) / 5;
        int textY = 86 + gap;
        font.drawString(graphics,
                texts[101] + ": " + correctCount + "  X " + multipliers[difficulty] + "=" + values[1], 120, textY, 17);
        textY += gap + font.lineHeight;
        font.drawString(graphics,
                texts[102] + ": " + wrongCount + "  X " + penalties[difficulty] + "=" + values[2], 120, textY, 17);
        textY += gap + font.lineHeight;
        font.drawString(graphics,
                texts[103] + ": " + formatMinutesSeconds(elapsedMillis / 1000) + " " + values[0] + "%", 120, textY,
                17);
        textY += gap + font.lineHeight;
        font.drawString(graphics, texts[99] + ": " + values[3], 120, textY, 17);
        drawBoxPanel(graphics, 0, 170, 133, 130, 198, 33, 78, 6, 10, Palette.cap, 29117, 3);
        graphics.setClip(0, 0, 240, 320);
        // Anchor 40 is RIGHT | BOTTOM, which pins the image to the bottom-right corner of the
        // screen.
        graphics.drawImage(images[12], 240, 320, 40);
    }

    private void initMemoryScreen() {
        ResourceLoader.getInstance();
        images[5] = ResourceLoader.loadImage("fondomemoria.png");
        ResourceLoader.getInstance();
        images[16] = ResourceLoader.loadImage("cabezon.png");
        values = new short[12];
        // A save slot snapshots the current stats as the before values. previousStats is created
        // only here, so the other two branches need it from an earlier call.
        if (saveSlot != -1) {
            previousStats = new short[4];
            previousStats[0] = stats[0];
            previousStats[1] = stats[1];
            previousStats[2] = stats[2];
            previousStats[3] = stats[3];
            stage = 3;
        } else if (restoreStats) {
            stats[0] = previousStats[0];
            stats[1] = previousStats[1];
            stats[2] = previousStats[2];
            stats[3] = previousStats[3];
            stage = 3;
            // Cleared so the restore is applied only once.
            restoreStats = false;
        } else {
            // + binds tighter than >>, so each stat becomes the average of old and new. For
            // example, 100 and 60 give 80.
            stats[0] = (short) (stats[0] + previousStats[0] >> 1);
            stats[1] = (short) (stats[1] + previousStats[1] >> 1);
            stats[2] = (short) (stats[2] + previousStats[2] >> 1);
            stats[3] = (short) (stats[3] + previousStats[3] >> 1);
            stage = 2;
        }
        values[8] = stats[0];
        values[9] = stats[1];
        values[10] = stats[2];
        values[11] = stats[3];
        // A stat of 10 × multipliers[2] = 800 reaches 45 px from the centre. A stat of 400 gives
        // 22 px, which puts the left corner at 98.
        int maxLeft = 10 * multipliers[2];
        int maxTop = 10 * multipliers[2];
        int maxRight = 10 * multipliers[2];
        int maxBottom = 10 * multipliers[2];
        // Diamond corners around (120, 160), before and after
        values[0] = (short) (120 - 45 * previousStats[0] / maxLeft);
        values[1] = (short) (160 - 45 * previousStats[1] / maxTop);
        values[2] = (short) (120 + 45 * previousStats[2] / maxRight);
        values[3] = (short) (160 + 45 * previousStats[3] / maxBottom);
        values[4] = (short) (120 - 45 * values[8] / maxLeft);
        values[5] = (short) (160 - 45 * values[9] / maxTop);
        values[6] = (short) (120 + 45 * values[10] / maxRight);
        values[7] = (short) (160 + 45 * values[11] / maxBottom);
    }

    private void initMenuLayout() {
        pageHeight = font.lineHeight * 3 + 12;
        menuHeight = pageHeight * 4;
        openMenu(stage == 1 ? 1 : 2, new int[]{0, 55, 240, 240}, 4, pageHeight, 0, false, 1, null);
    }

    private static int interpolate(int from, int to, int step, int total) {
        // Returns only the change, truncated toward zero, and callers add the start value. For
        // example, 40 to 100 at step 500 of 1000 gives 30.
        return (to - from) * step / total;
    }

    private void drawMemoryScreen(Graphics graphics) {
        graphics.setColor(15709920);
        graphics.drawImage(images[5], 0, 0, 20);
        graphics.drawImage(images[16], 120, 160, 3);
        // From stage 4 on, the after state is shown in full. Below stage 3 no interpolation is
        // applied, so the before state is drawn.
        int step = stage > 3 ? 1000 : progress;
        int left = previousStats[0];
        int top = previousStats[1];
        int right = previousStats[2];
        int bottom = previousStats[3];
        int leftX = values[0];
        int topY = values[1];
        int rightX = values[2];
        int bottomY = values[3];
        if (stage >= 3) {
            left += interpolate(previousStats[0], stats[0], step, 1000);
            top += interpolate(previousStats[1], stats[1], step, 1000);
            right += interpolate(previousStats[2], stats[2], step, 1000);
            bottom += interpolate(previousStats[3], stats[3], step, 1000);
            leftX += interpolate(values[0], values[4], step, 1000);
            topY += interpolate(values[1], values[5], step, 1000);
            rightX += interpolate(values[2], values[6], step, 1000);
            bottomY += interpolate(values[3], values[7], step, 1000);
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
        // The axis stubs run from the fixed 45 px extent to each corner and assume stats of at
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
        drawStatusIcons(graphics, saveSlot == -1 ? 1 : 4);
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
}
