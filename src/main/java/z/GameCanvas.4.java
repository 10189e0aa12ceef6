package z;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import z.playw.brain.Mid;

public final class GameCanvas extends Canvas {

    public static byte level;
    public static byte difficulty;
    public static short lastSelection = -1;
    public static short[] cellIndices;
    public static boolean dirty;
    public static byte mode = 0;
    public static Image[] images;
    public static int hourHandY;
    public static int elapsed;
    public static boolean canRetry = true;
    public static int retryCount = 0;
    public static boolean soundEnabled = true;
    public static int boardWidth;
    public static int bestScore;
    public static int selectedIndex;
    public static int dayCounter = 0;
    public static short[] state;
    public static String[] labels;
    public static byte[] bytesB;
    public static short[] highScores;
    public static boolean[] unlocked;
    public static int MODE_CLOSE = 2;
    public static String dataFileName = "cm";
    public static final int[] scoreOffsets = {-15, -30, -50};
    public static int leftCount;
    public static int lossCount;
    public static int bonusTime;
    public static int groupIndex;
    public static boolean lastResult;
    public static boolean flagOn = true;
    public static boolean flagOff = false;
    public static TextRenderer textRenderer;
    public static long clockMillis = 0L;
    public static boolean ready = false;
    public static int accumulator;
    public static String[] messages;
    public static byte menuState = 0;
    public static long frameStamp;
    public static int menuIndex = 0;
    public static Entry[] entries;
    public static int currentRecordId;
    public static String[] texts;
    private int alignMode;
    private int bonus;
    public static byte stage = 0;
    public static byte savedSubPhase = 0;
    private int gap;
    public static byte[] bytesA;
    public static MultiTapKeypad keypad = new MultiTapKeypad("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
    private int contentX;
    private int contentY;
    public static int stepCount;
    public static int menuHeight;
    public static int SIZE_SMALL = 16;
    private int cursorCol;
    private int cursorRow;
    private int pendingDirection = -1;
    public int saveSlot = -1;
    public boolean cheatEnabled = false;

    public static byte lastKey = -1;

    private void tick() {
        clockMillis += 80L;
        accumulator += 80;
        stepFrame();

        playMusic(lastKey);

        switch (menuState) {
            case 0:
                updateMode();
                break;
            case 1:
                refresh();
                break;
            case 2: // Game

                switch (stage) {
                    case 0: // Show start intro
                        saveSlot = -1;
                        bonusTime = 0;
                        leftCount = 0;
                        lossCount = 0;

                        unloadResources();
                        loadSummaryAssets();

                        TextDialog.show(0, 4,
                                texts[61 + level].toCharArray(), texts[49 + level].toCharArray(),
                                textRenderer, this, 1);
                        unloadResources();
                        loadLevelAssets();
                        updateGame();
                        stage = 1;
                        break;
                    case 1:
                        if (updateHands()) {
                            setStartMode();
                            stage = 4;
                            if (lastSelection == 1) {
                                difficulty = bytesA[level];
                            }
                            accumulator = 0;
                            GameClock.update(); GameClock.update();
                            GameClock.start(GameClock.now());
                            setMusicState((byte)0, false, false);
                        }
                        break;
                    case 3:
                        updateGame();
                        setStartMode();
                        break;
                    case 5:
                        advanceScroll();
                        switch (level) {
                            case 0: if (accumulator > 2000 + difficulty * 1000) {
                                for (int i = 0; i < 36; i += 4) {
                                    state[i + 2] = 7;
                                }
                                stage = 10;
                            }
                            break;
                            case 2:
                                if (accumulator > 2000) stage = 6;
                                break;
                            case 4: advanceCars(); break;
                            case 5: updateItems(); break;
                        }
                        break;
                    case 6: advanceScroll();
                        switch (level) {
                            case 0: advanceRowTimers(); break;
                        }
                        break;
                    case 7:
                    case 9:
                        advanceScroll();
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
                                boolean endHim = true;
                                if (state[64] >= 0) {
                                    state[64] += 80;
                                }
                                // Animate the opened cells; the round ends once all of them are fully shown
                                for (int i = 0; i < 60; i += 5) {
                                    if (state[i + 1] == 6 ||
                                            state[i + 1] == 7) {
                                        state[i + 0] += 50;
                                        if (state[i + 0] > 1000) { state[i + 0] = 1000; } else endHim = false;
                                    }
                                }
                                if (endHim) {
                                    if ((state[63] == 1)) {
                                        if (state[62] - 1 != difficulty) {
                                            stage = 6;
                                        } else {
                                            accumulator = 0;
                                            stage = 8;
                                            lastResult = flagOn;
                                            leftCount++;
                                        }
                                    } else {
                                        accumulator = 0;
                                        stage = 8;
                                        lastResult = flagOff;
                                        lossCount++;
                                    }
                                }
                            }
                            break;
                            }
                        break;
                    case 8:
                        advanceScroll();
                        switch (level) {
                            case 0: advanceRowTimers(); break;
                        }

                        if (accumulator > 2500) {
                            boolean result = bonusComplete();

                            if (!result) {
                                stage = 3;
                            } else {
                                stage = 0;
                                menuState = 3;
                            }
                        }
                        break;
                    case 10:
                        advanceScroll();
                        advanceRowTimers();
                        break;
                    case 11: if (accumulator > 5000) {
                        accumulator = 0;
                        stage = 12;
                    } break;
                    case 12: if (accumulator > 2000) {
                        stage = 0;
                        menuState = 3;
                    }
                    break;
                }

                break;
            case 3: // Postgame
                if (stage == 0) { // Show result
                    loadMenuAssets();
                    computeResults();
                    state[5] = (short) setScoreRank(state[3]);

                    int total;
                    byte value;

                    if (state[5] != -1) {
                        total = 69 + state[5];
                        value = (byte) 5;
                    } else {
                        total = lossCount <= 2 && leftCount >= 8 && state[0] < 75 ? 84
                            : lossCount <= 3 && leftCount >= 7 && state[0] == 100 ? 85
                            : lossCount > 5 ? 86 : 87;
                        value = (byte) 1;
                    }

                    setMusicState(value, false, true);

                    TextDialog.show(0, 3,
                            texts[total].toCharArray(), texts[49 + level].toCharArray(),
                            textRenderer, this, 1);

                    if (state[5] != -1) {
                        incrementLevelCount();
                    }

                    if (lastSelection == 1) {
                        int index = 0;

                        if (state[5] == 0 || state[5] == 1 && bytesB[level] == 1 && difficulty != 2) {
                            bytesB[level] = 0;
                            index = 80;
                            incrementRank(level);
                        } else if (state[5] == 1 && difficulty != 2) {
                            bytesB[level] = 1;
                            index = 81;
                        } else if (state[4] < 20 && bytesB[level] != -1 && difficulty != 0) {
                            bytesB[level] = -1;
                            index = 82;
                        } else if (state[4] < 20 && bytesB[level] == -1 && difficulty != 0) {
                            bytesB[level] = 0;
                            index = 83;
                            decrementRank(level);
                        }

                        if (index != 0) {
                            TextDialog.show(0, 3,
                                    texts[index].toCharArray(),
                                    texts[49 + level].toCharArray(), textRenderer, this, 1);
                        }

                        int boss = (int) (1 + (2 * (level / 2)));

                        if (state[5] == 0 && !isUnlocked(3 * boss))
                        {
                            unlockItem(3 * boss);
                            TextDialog.show(0, 3,
                                    (new StringBuffer()).append(texts[92]).append(texts[49 + boss]).toString().toCharArray(),
                                    texts[49 + boss].toCharArray(), textRenderer, this, 1);
                        }

                    } else if ((state[5] == 1 || state[5] == 0) && difficulty < 2 &&
                            !isUnlocked((int)(level * 3 + difficulty + 1))) {
                        unlockItem((int)(level * 3 + difficulty + 1));

                        setMusicState((byte)4, false, true);

                        TextDialog.show(0, 3,
                                (new StringBuffer()).append(texts[93]).append(" ").append(texts[49 + level]).toString().toCharArray(),
                                 texts[49 + level].toCharArray(), textRenderer, this, 1);
                    }

                    if (updateHighScore(state[3])) {
                        setMusicState((byte)2, false, true);

                        TextDialog.show(0, 3,
                                (new StringBuffer()).append(texts[75]).append(" ").append(formatMinutesSeconds(highScores[level * 2 + 1])).append(" ").append(highScores[level * 2 + 0]).toString().toCharArray(), texts[49 + level].toCharArray(), textRenderer, this, 1);
                    }

                    saveSettings();

                    if (lastSelection == 1) {
                        int index = level >> 1;
                        cellIndices[index] = state[3];

                        if (level < 6) {
                            advanceStage();
                        } else {
                            menuState = 5;
                            stage = 0;
                        }
                    } else {
                        unloadResources();
                        loadImages();
                        menuState = 1;
                        setScreen((byte) 0, (byte) 1);
                    }
                }
                break;
            case 4: // Splash screen

                if (stage == 0) {
                    Image[] target = images;
                    ImageLoader.init();
                    target[15] = ImageLoader.load("splashscreen.png");
                    accumulator = 0;
                    stage = 1;
                } else if (accumulator > 5000) {
                    menuState = 1;
                    stage = 0;
                    TextDialog.show(0, 1, String.valueOf(texts[73]).toCharArray(), texts[72].toCharArray(), textRenderer, this, 1);
                    setScreen((byte) 0, (byte) 1);
                }
                break;
            case 5: // Initiate action transition

                if (stage == 1) { // Wait for transition
                    if (stepWipe()) stage = savedSubPhase;
                }
                else if (stage == 0) { // Init action transition
                    unloadResources();
                    initGame();

                    savedSubPhase = stage;
                    stage = 1;
                    accumulator = 0;
                } else if (stage == 3 && accumulator > 1000) {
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
                    initMenuLayout();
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
                    startIntro();
                    stage = 1;
                    break;
                }
            	updateScroll();
                break;}
        }
    }

    private void startIntro() {
        NetworkTask.start(clockMillis, 0, 1, 0);
        clockMillis = 0L;

        stepCount = 6 + textRenderer.lineHeight * 2;
        menuHeight = stepCount * entries.length;
        int range = 3;

            drawMenuItems(range, new int[]{0, 55, 240, 240},
                    entries.length, stepCount, 0, false,
                    1, null);
    }

    private void handleKey(char c1) {

        switch (menuState) {
            case 0: {
                setMenuMode();
                break;
            }

            case 1: {
                pendingDirection = -1;
                handleKeyAction(c1);
                break;
            }

            case 2: { // game phase

                if (c1 == '\u0001') {
                    Mid.onSelectKey();
                }

                if (cheatEnabled) {
                    if (c1 == '1') {
                        leftCount = 0;
                        lossCount = 10;
                        bonusTime = 414000;
                        stage = 8;
                    } else if (c1 == '3') {
                        leftCount = 10;
                        lossCount = 0;
                        stage = 8;
                    } else if (c1 == '7') {
                        leftCount = 5;
                        lossCount = 5;
                        stage = 8;
                    } else if (c1 == '9') {
                        bonusTime = (timings[level * 2 + difficulty * 16] << 2) / 3;
                    }
                }

                switch (level) {
                    case 0: {
                        if (stage == 6) {
                            moveCursor(c1);
                        }
                        break;
                    }

                    case 1: {
                        if (stage == 6 || stage == 7) {
                            handleDateEntryA(c1);
                        }
                        break;
                    }

                    case 2: {
                        if (stage == 6) {
                            handleClockEntry(c1);
                        }
                        break;
                    }

                    case 3: {
                        if (stage == 6) {
                            handleTimeEntry(c1);
                        }
                        break;
                    }

                    case 4: {
                        if (stage == 6 || stage == 7) {
                            handleCursorKey(c1);
                        }
                        break;
                    }

                    case 5: {
                        if (stage == 6 || stage == 7) {
                            handleDateEntryB(c1);
                        }
                        break;
                    }

                    case 6:
                    case 7: {
                        if (stage == 6 || stage == 7) {
                            handleCodeEntry(c1);
                        }
                        break;
                    }

                }

                break;
            }

            case 4: { // splash screen
                menuState = 1;
                stage = 0;
                TextDialog.show(0, 1, String.valueOf(texts[73]).toCharArray(), texts[72].toCharArray(), textRenderer, this, 1);
                setScreen((byte) 0, (byte) 1);
                break;
            }

            case 5: {

                if ((saveSlot != -1 && c1 == '\u0001') || (saveSlot == -1 && (c1 == '\0' || c1 == '5'))) {

                    if (stage == 2) {
                        stage = 3;
                        accumulator = 0;
                        break;
                    }

                    if (stage >= 3) {
                        if (saveSlot == -1) {
                            saveSettings();

                            unloadResources();
                            loadImages();
                            menuState = 1;
                            stage = 0;

                            if (Mid.promptAllowed
                                    && TextDialog.show(1, 1,
                                    messages[0].toCharArray(),
                                    texts[19].toCharArray(),
                                    textRenderer, this, 3) == 1
                                    && sendRequest((byte) 1)) {
                                menuState = 7;
                                stage = 0;
                            }

                            Mid.onGameEnd(dataFileName);

                            setScreen((byte) 0, (byte) 1);
                            break;
                        }

                        unloadResources();
                        loadImages();
                        menuState = 1;
                        stage = 0;
                    }
                }
                break;
            }

            case 6: {
                pendingDirection = -1;
                handleNavigation(c1);
                break;
            }

            case 7: {
                switch (c1) {
                    case '\0':
                    case '\u0002':
                    case '5':
                        menuState = 1;
                        stage = 0;
                        resetLayout();
                        break;
                    case '\u0005':
                    case '2':
                        scrollStep(1);
                        break;
                    case '\u0006':
                    case '8':
                        scrollStep(0);
                        break;
                }
                break;
            }
        }
    }

    private static void handleTimeEntry(char key) {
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
                int result = parseHhmmCode(labels[0]);

                if (result == (state[14] - state[13])) {
                    lastResult = flagOn;
                    leftCount++;
                } else {
                    lastResult = flagOff;
                    lossCount++;
                }

                accumulator = 0;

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

    private static void handleDateEntryA(char key) {
        if (key >= '0' && key <= '9') {
            String s = labels[1];
            labels[1] = s.substring(0, state[1]) + String.valueOf(key)
                    + s.substring(state[1] + 1, difficulty + 1);

            state[1]++;

            if (state[1] == difficulty + 1) {
                if (parseNumber(labels[1]) == state[2]) {
                    lastResult = flagOn;
                    leftCount++;
                } else {
                    lastResult = flagOff;
                    lossCount++;
                }

                accumulator = 0;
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

    private static void handleDateEntryB(char key) {
        if (key >= '0' && key <= '9') {
            labels[state[7]] = String.valueOf(key);

            state[7]++;

            if (state[7] == 3) {
                if (labels[0].equals(String.valueOf(state[0]))
                        && labels[1].equals(String.valueOf(state[1]))
                        && labels[2].equals(String.valueOf(state[2]))) {

                    lastResult = flagOn;
                    leftCount++;
                } else {
                    lastResult = flagOff;
                    lossCount++;
                }

                accumulator = 0;
                stage = 8;
            }
        } else if (key == '\t' || key == '*') {
            if (state[7] > 0) {
                labels[state[7] - 1] = "_";
                state[7]--;
            }
        }
    }

    private static boolean isLevelMatch(int defaultGuess) {
        if ((level == 7
                && state[1] == defaultGuess)
                || (level == 6
                && countPlacements() == defaultGuess)) {

            return true;
        }
        return false;
    }

    private void handleCodeEntry(char key) {

        int code = 17;
        if (level == 7) {
            code = 2;
        }

        if (key >= '0' && key <= '9') {

            String s = labels[0];
            labels[0] = s.substring(0, state[code]) + String.valueOf(key)
                    + s.substring(state[code] + 1, 2);

            state[code]++;

            if (state[code] == 2) {
                if (isLevelMatch(parseNumber(labels[0]))) {
                    lastResult = flagOn;
                    leftCount++;
                } else {
                    lastResult = flagOff;
                    lossCount++;
                }

                accumulator = 0;
                stage = 8;
            }
        } else if (key == '\t' || key == '*') {
            if (state[code] > 0) {
                String s = labels[0];
                labels[0] = s.substring(0, state[code] - 1) + "_"
                        + s.substring(state[code], 2);
                state[code]--;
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
                    short temp = (short) ((720 - ((initialStart - initialEnd))) / 20);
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

    private static void handleCursorKey(char key) {
        switch (key) {
            case '\0':
            case '\u0002':
            case '5': {
                int a = state[62] - 1;
                int b = difficulty;
                if (a != b) {
                    int cellIndexText = (state[61] * 3 + state[60]) * 5;

                    if (state[cellIndexText + 1] == 6
                            || state[cellIndexText + 1] == 7) {
                        break;
                    }

                    boolean useButterfly = state[cellIndexText + 4] == 1;

                    state[64] = (short)(useButterfly ? 0 : -1);
                    state[cellIndexText + 1] = (short)(useButterfly ? 6 : 7);
                    state[63] = (short)(useButterfly ? 1 : 0);
                    state[64] = 0;

                    state[62]++;

                    stage = useButterfly ? (byte)7 : (byte)9;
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

    private static void setMenuMode() {
        menuIndex = 3;
    }


}
