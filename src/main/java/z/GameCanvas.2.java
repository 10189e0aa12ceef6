package z;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.brain.Mid;

public final class GameCanvas extends Canvas {

    private static final String EMPTY = "";
    public static byte menuState = 0;
    public static byte stage = 0;
    public static byte level;
    public static byte difficulty;
    public static byte mode = 0;
    public static int stageLastTime;
    public static int frameTime = 0;
    public static boolean dialogOpen = false;
    public static int closeHeight = 0;
    public static Image background;
    public static int boardX;
    public static int boardY;
    public static int boardHeight;
    public static int boardWidth;
    public static long frameStamp;
    public static int menuIndex = 0;
    public static String[] texts;
    public static MultiTapKeypad keypad = new MultiTapKeypad("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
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
     * Computed once at class load; later changes to baseSlot do not update it.
     */
    public static int slotCount = baseSlot + 1;
    public static byte deviceType = 0;
    public static int[] counters;
    public static byte[] bytesA;
    public static int leftCount;
    public static int lossCount;
    public static int bonusTime;
    public static int bestScore;
    public static long clockMillis = 0L;
    public static int accumulator;
    public static int currentRecordId;
    public static String[] messages;
    public static int dialogX;
    public static int dialogY;
    public static int pageHeight;
    public static int bitOne = 1;
    public static int largeSize = 4096;
    public short[] cells2;
    /**
     * Stack of saved menus, 10 bytes per slot, filled by pushMenu and read by popMenu.
     */
    public byte[] buffer = new byte[100];
    public int saveSlot = -1;
    public int[] frameInsets = new int[4];
    private int arrowWidth = 0;
    private int bonus;
    private int cursorCol;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int[] columnWidths;
    private int colCount;
    private int gap;
    private short[] iconFrames;
    private int alignMode;
    private boolean centered;
    private int cursor;
    private int dragStartY;
    private int cursorPos = -1;
    public int konamiIndex = 0;
    public boolean cheatEnabled = false;
    public char[] codeDigits = {'9', '7', '1', '0', '3'};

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
		menuIndex = 0;
		stage = 0;
		menuState=0;
		mode = 0;
    }

	/**
	 * count must be at least 1, because setupLayout reads sizes[0].
	 */
	private void setupLayoutCounts(int drawX, int[] frames, int count, int w, int gapSize, boolean fixCenter, int align, int curr, int cps, short[] iconCells) {
        int[] sizes = new int[count];        
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = w;
        }
        setupLayout(drawX, frames, sizes, gapSize, fixCenter, align, curr, cps, iconCells);
    }

    private void setupLayout(int bonus2, int[] frames, int[] sizes, int gapSize, boolean fixCenter, int align, 
            int cc, int selIdx, short[] iconCells) {
        this.bonus = bonus2;
        this.columnWidths = sizes;
        this.gap = gapSize;
        // Reserve 8 pixels on each side for scroll arrows only when the total content is wider
        // than frames[3].
        this.arrowWidth = frames[3] < sumHeights(columnWidths.length - 1, true) ? 8 : 0;
        this.cursorCol = frames[0];
        this.contentX = frames[1] + (arrowWidth);
        this.contentY = frames[2];
        this.contentWidth = frames[3] - (arrowWidth << 1);
        this.iconFrames = iconCells;
        if (iconFrames != null) {
            contentX += 12;
            contentWidth -= 24;
        }
        this.alignMode = align;
        this.centered = alignMode == 1 ? false : true;
        this.cursor = cc;
        this.dragStartY = 0;
        this.cursorPos = selIdx;
        this.colCount = this.sumHeights(columnWidths.length - 1, true);
        boolean eqWidth = true;
        int cw = sizes[0];
        for (int i = 1; i < sizes.length && eqWidth; i++) {
            if (cw != sizes[i]) {
                eqWidth = false;
            }
        }
        // When everything fits, cursorPos is recomputed to centre the content, so any selIdx
        // passed in is discarded.
        if (colCount <= contentWidth) {
            this.cursorPos = contentX + ((contentWidth - colCount) >> 1);
        } else {
            if (fixCenter && eqWidth) {
                final int perRow = contentWidth / (sizes[0] + gapSize);
                int totalOcuppiedWidth = perRow * (sizes[0] + gapSize);
                if (totalOcuppiedWidth + sizes[0] <= contentWidth) {
                    totalOcuppiedWidth += sizes[0];
                } else {
                    totalOcuppiedWidth -= gapSize;
                }
                // With equal widths, shrink the area to whole items plus the gaps between them and
                // centre it. Example: width 126, item 30, gap 2 gives 3 per row and 96 used; a
                // fourth item still fits (96 + 30 <= 126), so all 126 are used. With width 100 the
                // fourth does not fit, so the trailing gap is dropped: 94 used, contentX moves by
                // 3.
                contentX += ((contentWidth - totalOcuppiedWidth) >> 1);
                contentWidth = totalOcuppiedWidth;
            }
            if (cursorPos == -1) {
                cursorPos = contentX - sumHeights(dragStartY - 1, true);
            }
        }
        // Must run last, after every layout field above has been set.
        computeVisibleRange();
    }

	private static void addScore
	(int points)
	{
    frameStamp = clockMillis;
		menuIndex+=points;
	}

	private boolean syncOnline()
		{
        // An already registered code skips the network entirely.
        if (!Mid.registeredCode
             .equals("")
             ) {
            return true;
        }
		if (verifyCode(messages[2]) == 2) {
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
                    return verifyServer();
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

    // toggles the cheat mode once the digits of codeDigits were typed in order
    private void checkCheatKey(char cheatCode) {
        // A mismatch resets to the start without rechecking the current key, so "99710 3" typed as
        // 9,9,7,1,0,3 does not match.
        if (cheatCode == codeDigits[konamiIndex]) {
            konamiIndex++;
            if (konamiIndex != codeDigits.length) {
                return;
            }
            // A complete sequence toggles the mode and falls through to restart matching.
            cheatEnabled = !cheatEnabled;
        }
        konamiIndex = 0;
    }

        /**
         * Returns true to stop retrying and false to send the request again. Results 3, 6 and the
         * default case retry unless verifyCode returns 2.
         */
        private boolean handleNetResult(NetworkTask task) throws Exception {
		int rc = task.resultCode;
            switch (rc) {
            case 1:
            showError(messages[9]);
            return true;

            case 2:
            showError(messages[10]);
            if (!verifyServer()) {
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
                if (verifyCode(new StringBuffer().append(messages[11]).append(" ").append(Mid.pendingCode).toString()) == 2) {
                    if (!verifyServer()) {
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
				if (verifyCode(new StringBuffer().append(value).append(": ").append(messages[7]).append(". ").append(messages[14]).toString()) == 2) {
                    return true;
                }
            }
            break;

            default:
            if (verifyCode(new StringBuffer().append(messages[7]).append(". ").append(messages[14]).toString()) == 2) {
                return true;
            }
            break;
        }
        return false;
    }

    private static boolean bonusComplete()
		{
          // Only an exact total of 10 counts; a total past 10 returns false.
          if ( leftCount+lossCount == 10)
          return true;  
        return false;    
    }

    private void advanceTimer() {
        // Each call adds 80 to the elapsed bonus time.
        bonusTime += 80;
        // timings holds 16 entries per difficulty and 2 per level, and the pair is summed into the
        // time limit. Example: level 3, difficulty 1 reads entries 22 and 23. The stage ends only
        // once bonusTime goes strictly past that sum.
        if (bonusTime > timings[level * 2 + difficulty * 16] + timings[level * 2 + difficulty * 16 + 1]) {
            stage = 11;
            currentRecordId = 0;
            startTransition((byte) 3, false, true);
        }
    }

    private void prepareMenu() {
        // Mode 3 shows the cells from Mid.customCells; every other mode indexes sequences.
        if (mode == 3) {
            cells2 = Mid.customCells;
        } else {
            cells2 = sequences[mode];
        }
        // Order matches setupLayout's frames: cursor column, x, y, width.
        frameInsets[0] = 63;
        frameInsets[1] = 95;
        frameInsets[2] = 171;
        frameInsets[3] = 191;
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
        paintBackground(graphics);
        // Reset the clip to the full 240x320 screen, since earlier drawing may have narrowed it.
        graphics.setClip(0, 0, 240, 320);
        int frame = paintTitleBar(graphics, true) ? 1 : 0;
        // Mode 3 takes its title from Mid.titles and mode 17 uses texts[33]; all others use
        // texts[mode].
        if (mode == 3) {
            font.drawString(graphics, Mid.titles[Mid.titleIndex], 148, 80, 3);
        } else if (mode == 17) {
            font.drawString(graphics, texts[33], 148, 81, 3);
        } else {
            font.drawString(graphics, texts[mode], 148, 81, 3);
        }
        drawMenu(graphics, deviceType);
        if (sprites[12] != null) {
            sprites[12].paint(graphics, frame, 63, 300 - sprites[12].getFrameHeight(0), (byte) 0);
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
                ((Connection) task.connection).close();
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

    // restores the menu state saved in slot saveSlot of buffer
    private void popMenu() {
        // Each slot is 10 bytes: mode, deviceType, then cursor and cursorPos as big-endian ints,
        // so the 100-byte buffer holds 10 slots. saveSlot must be at least 0 here, since -1 means
        // the stack is empty.
        int index = saveSlot * 10;
        mode = buffer[index];
        index++;
        deviceType = buffer[index];
        index++;
        cursor = readInt(buffer, index);
        cursorPos = readInt(buffer, index + 4);
        saveSlot--;
        prepareMenu();
        // The saved cursor and cursorPos are passed back so the menu reopens with the same
        // selection and scroll.
        setupLayoutCounts(0, frameInsets, cells2.length, font.height + 5 + 5, 2, true, 0, cursor, cursorPos, null);
    }

    public final void setMenu(byte menu, byte flags) {
        // Going back to menu 0 empties the saved-menu stack.
        if (menu == 0) {
            saveSlot = -1;
        }
        // The current menu is pushed before mode is overwritten, and only when the menu actually
        // changes.
        if (menu != mode && (flags & 4) == 4) {
            pushMenu();
        }
        mode = menu;
        deviceType = flags;
        prepareMenu();
        setupDefaultLayout(0, frameInsets, cells2.length, font.height + 5 + 5, 2, true, 0, null);
    }

    private void refreshMenu() {
        prepareMenu();
        setupDefaultLayout(0, frameInsets, cells2.length, font.height + 5 + 5, 2, true, 0, null);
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
        texts = loadStrings("lang.dat");
        messages = loadStrings("highscores.dat");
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
        hourCounter = 6;
        dayCounter = 0;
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
        hourCounter = 5;
        dayCounter = 0;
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
    public static void drawBackground2(Graphics g) {
        g.drawImage (images [5], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage (images [6], 120, 0, Graphics.TOP | Graphics.HCENTER);
        sprites [12].paint (g, 2, 120, 187, (byte) 0);
    }

    private void loadGameResources() {
        // The game uses baseSlot as its scene, while the other loaders use slotCount.
        currentScene = baseSlot;
        loading = true;
        hourCounter = 7;
        dayCounter = 0;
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
                ResourceLoader.getInstance();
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
                ResourceLoader.getInstance();
                break;
            case 1:
                ResourceLoader.getInstance();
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
                ResourceLoader.getInstance();
                break;
            case 2:
                ResourceLoader.getInstance();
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
                ResourceLoader.getInstance();
                break;
            case 3:
                ResourceLoader.getInstance();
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
                ResourceLoader.getInstance();
                break;
            case 4:
                ResourceLoader.getInstance();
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
                ResourceLoader.getInstance();
                break;
            case 5:
                ResourceLoader.getInstance();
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
                advanceLoading();
                break;
            case 6:
                ResourceLoader.getInstance();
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
                ResourceLoader.getInstance();
                break;
            case 7:
                ResourceLoader.getInstance();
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
                ResourceLoader.getInstance();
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
        hourCounter = 1;
        dayCounter = 0;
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
}
