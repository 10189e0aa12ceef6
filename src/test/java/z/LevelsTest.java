/*
 * Plays levels on the emulated device with no game loop running. device() sets up the canvas and
 * shared resources once. begin() loads a level and ticks until its question takes answers. Each
 * test then reads the expected answer from GameCanvas.state, types it through key(), and checks
 * the counts with untilCounted(). Every key is followed by one tick and one paint, so input, logic
 * and drawing advance together. All GameCanvas fields used here are static and outlive each test,
 * so begin() resets the ones the checks depend on.
 */
package z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each level takes one right and one wrong answer by its keys. The game's own tick drives it, as
 * the game loop would, from a new question to the answer and its count.
 */
public class LevelsTest {

	/**
	 * The canvas from Phone.device(), which is also the instance Phone.call invokes GameCanvas
	 * methods on.
	 */
	private static GameCanvas canvas;

	/**
	 * An off-screen graphics of the device's 240x320 size, so paint() can run after every tick
	 * with no visible display.
	 */
	private static Graphics g;

	@BeforeClass
	public static void device() throws Exception {
		canvas = Phone.device();
		g = Image.createImage(240, 320).getGraphics();
		// Shared resources, images and texts load once for the class, before any level loads its
		// own game resources in begin().
		Phone.call("allocateResources");
		Phone.call("loadImages");
		Phone.call("loadTexts");
		// Set by hand because the idle MIDlet never runs the game's own start-up.
		GameCanvas.ready = true;
	}

	// the level's resources and its first question, waiting until it takes answers
	private static void begin(int level) {
		GameCanvas.level = (byte) level;
		GameCanvas.difficulty = 0;
		// The previous level's resources are unloaded before this level's are loaded.
		Phone.call("unloadResources");
		Phone.call("loadGameResources");
		// The counts and round time are static and survive from the previous test, and
		// untilCounted compares absolute counts.
		GameCanvas.correctCount = 0;
		GameCanvas.wrongCount = 0;
		GameCanvas.roundTime = 0;
		GameCanvas.screen = 2;
		GameCanvas.stage = 3;
		untilQuestion();
	}

	private static void untilQuestion() {
		// Stage 6 is where the level takes answers; going past 1000 ticks fails the test instead
		// of looping forever.
		for (int i = 0; GameCanvas.stage != 6; i++) {
			if (i > 1000) {
				throw new AssertionError("no question: stage " + GameCanvas.stage);
			}
			tick();
		}
	}

	/**
	 * Paints after every step so drawing runs between steps, as it does in the game loop.
	 */
	private static void tick() {
		Phone.call("tick");
		canvas.paint(g);
	}

	private static void keys(String keys) {
		for (char key : keys.toCharArray()) {
			key(key);
		}
	}

	/**
	 * Press and release go straight to the canvas, then one tick lets the game act on the key; a
	 * char passed in acts as its own key code.
	 */
	private static void key(int code) {
		canvas.keyPressed(code);
		canvas.keyReleased(code);
		tick();
	}

	private static void untilCounted(int right, int wrong) {
		// Stops as soon as the sum of both counts reaches right + wrong, then checks each count
		// separately, e.g. (1, 1) after one right and one wrong answer; 100 ticks with no new
		// count fails.
		for (int i = 0; GameCanvas.correctCount + GameCanvas.wrongCount < right + wrong; i++) {
			if (i > 100) {
				throw new AssertionError("no count: stage " + GameCanvas.stage);
			}
			tick();
		}
		assertEquals(right, GameCanvas.correctCount);
		assertEquals(wrong, GameCanvas.wrongCount);
		// Ends at the next question, so the following keys go to a fresh one.
		untilQuestion();
	}

	private static String twoDigits(int value) {
		// 7 becomes 07, 12 stays 12, and values of 100 or more keep all their digits.
		return (value < 10 ? "0" : "") + value;
	}

	// moves the cursor kept in state[colIndex], state[colIndex + 1] to col, row
	private static void moveTo(int colIndex, int col, int row) {
		// Only RIGHT and DOWN are pressed, so the loops end only once the level's cursor reaches
		// the target by these keys alone.
		while (GameCanvas.state[colIndex] != col) {
			key(Phone.RIGHT);
		}
		while (GameCanvas.state[colIndex + 1] != row) {
			key(Phone.DOWN);
		}
	}

	@Test
	public void numberOrderCountsOnlyPicksInAscendingOrder() {
		begin(0);
		// Cards ranked 0, 1, 2 picked in that order count one right answer; on the next question,
		// picking rank 1 first counts wrong.
		for (int rank = 0; rank < 3; rank++) {
			pickCard(rank);
		}
		untilCounted(1, 0);
		pickCard(1);
		untilCounted(1, 1);
	}

	private static void pickCard(int rank) {
		int card = 0;
		// Four state entries per card, with the rank at offset 1; three cards per row, e.g. card 4
		// is column 1, row 1, and the cursor is kept at state 39 and 40.
		while (GameCanvas.state[card * 4 + 1] != rank) {
			card++;
		}
		moveTo(39, card % 3, card / 3);
		key(Phone.FIRE);
	}

	@Test
	public void romanNumeralsCountTheTypedValue() {
		begin(1);
		// Types the decimal of state[2]; the wrong answer is one more, modulo 10.
		keys(String.valueOf(GameCanvas.state[2]));
		untilCounted(1, 0);
		keys(String.valueOf((GameCanvas.state[2] + 1) % 10));
		untilCounted(1, 1);
	}

	@Test
	public void alarmClockCountsTheTimeUntilTheAlarm() {
		begin(2);
		keys(untilAlarm());
		// Once all four hhmm digits are in, the level is at stage 7 before the count appears.
		assertEquals(7, GameCanvas.stage);
		untilCounted(1, 0);
		// Any time but the right one is wrong: 0100 unless 0100 is the answer, in which case 0200.
		String wrong = untilAlarm().equals("0100") ? "0200" : "0100";
		keys(wrong);
		untilCounted(1, 1);
		// an alarm earlier in the start's own hour is almost twelve hours ahead
		GameCanvas.state[1] = GameCanvas.state[5] = 3;
		GameCanvas.state[0] = 30;
		GameCanvas.state[4] = 15;
		keys(untilAlarm());
		untilCounted(2, 1);
	}

	// from the left clock (state 0, 1) forward to the alarm (state 4, 5), as hhmm
	private static String untilAlarm() {
		short[] state = GameCanvas.state;
		// Both times become minutes on a 12-hour dial, and adding 720 before the modulo keeps an
		// earlier alarm positive, e.g. 3:30 to 3:15 gives (195 - 210 + 720) % 720 = 705, typed
		// 1145.
		int minutes = ((state[5] * 60 + state[4]) - (state[1] * 60 + state[0]) + 720) % 720;
		return twoDigits(minutes / 60) + twoDigits(minutes % 60);
	}

	@Test
	public void cashierCountsTheChangeAndStarDeletesADigit() {
		begin(3);
		keys("9");
		// Digits fill the field from the left, and * clears the last one entered.
		assertEquals("9_.__", GameCanvas.labels[0]);
		keys("*");
		assertEquals("__.__", GameCanvas.labels[0]);
		// The change is state 14 minus state 13 in hundredths, typed as four digits, e.g. 325 is
		// typed 0325; one more is typed for the wrong answer.
		int change = GameCanvas.state[14] - GameCanvas.state[13];
		keys(twoDigits(change / 100) + twoDigits(change % 100));
		untilCounted(1, 0);
		change = GameCanvas.state[14] - GameCanvas.state[13] + 1;
		keys(twoDigits(change / 100) + twoDigits(change % 100));
		untilCounted(1, 1);
	}

	@Test
	public void monkeysCountAFoundBallRightAndAnEmptyPieceWrong() {
		begin(4);
		pickPiece(1);
		untilCounted(1, 0);
		pickPiece(0);
		untilCounted(1, 1);
	}

	// picks a piece that hides a ball (1) or none (0) after the shuffle
	private static void pickPiece(int ball) {
		int piece = 0;
		// Five state entries per piece, with the ball flag at offset 4; three pieces per row, and
		// the cursor is kept at state 60 and 61.
		while (GameCanvas.state[piece * 5 + 4] != ball) {
			piece++;
		}
		moveTo(60, piece % 3, piece / 3);
		key(Phone.FIRE);
	}

	@Test
	public void farmCountsTheAnimalsLeftInEachPen() {
		begin(5);
		// The three pen counts are read before typing and typed as one digit each.
		short[] counts = { GameCanvas.state[0], GameCanvas.state[1], GameCanvas.state[2] };
		keys("" + counts[0] + counts[1] + counts[2]);
		untilCounted(1, 0);
		// Only the first pen is off by one, modulo 10.
		keys("" + (GameCanvas.state[0] + 1) % 10 + GameCanvas.state[1] + GameCanvas.state[2]);
		untilCounted(1, 1);
	}

	@Test
	public void farmAnimalsGoToTheThreePensUpToNineAndLeaveThemOnce() {
		begin(5);
		// At difficulty 2, over 30 fresh farms with state[6] at 2, an animal must set off each
		// time and its kind must stay below 3.
		GameCanvas.difficulty = 2;
		for (int i = 0; i < 30; i++) {
			Phone.call("initFarm");
			GameCanvas.state[6] = 2;
			Phone.call("updateFarm");
			assertEquals("an animal sets off", 0, GameCanvas.counters[3]);
			assertTrue("kind " + GameCanvas.counters[0], GameCanvas.counters[0] < 3);
		}
		Phone.call("initFarm");
		GameCanvas.difficulty = 0;
		GameCanvas.state[6] = 1;
		// With pens 1 and 2 already at 9, no animal is sent to them.
		GameCanvas.state[1] = GameCanvas.state[2] = 9;
		Phone.call("updateFarm");
		assertEquals("no animal for the full pens 1 and 2", -1, GameCanvas.counters[3]);
		Phone.call("initFarm");
		GameCanvas.state[1] = 1;
		// Two updates with state[3] at 5000 and state[4] at 0: pen 1's single animal leaves once,
		// which empties pen 1 and leaves counter 7 at -1.
		for (int i = 0; i < 2; i++) {
			GameCanvas.state[3] = 5000;
			GameCanvas.state[4] = 0;
			Phone.call("updateFarm");
		}
		assertEquals("one car for the one animal", -1, GameCanvas.counters[7]);
		assertEquals(0, GameCanvas.state[1]);
		// the summary labels each record on the road with its slot: the car 0, an animal 1
		GameCanvas.counters[7] = 0;
		TextGraphics graphics = new TextGraphics();
		Phone.call("drawFarm", graphics);
		assertTrue(graphics.strings().toString(), graphics.strings().containsAll(Arrays.asList("0", "1")));
	}

	@Test
	public void roomsCountEveryWalledSquare() {
		begin(6);
		// The expected count comes from the level's own method and is typed as two digits.
		int squares = (Integer) Phone.call("countPlacements");
		keys(twoDigits(squares));
		untilCounted(1, 0);
		keys(twoDigits((Integer) Phone.call("countPlacements") + 1));
		untilCounted(1, 1);
	}

	@Test
	public void cubesCountEveryCube() {
		begin(7);
		// state[1] holds the number of cubes.
		keys(twoDigits(GameCanvas.state[1]));
		untilCounted(1, 0);
		keys(twoDigits(GameCanvas.state[1] + 1));
		untilCounted(1, 1);
	}

	@Test
	public void aCubeIsDrawnInItsOwnColumnBehindAnEmptyOne() {
		begin(7);
		// One cube is drawn in column 0, then in column 1; each rectangle that differs must keep
		// its size and shift 20 right and 10 down, and at least one must differ.
		List<int[]> first = cubesDrawn(0), second = cubesDrawn(1);
		assertEquals(first.size(), second.size());
		boolean moved = false;
		for (int i = 0; i < first.size(); i++) {
			int[] a = first.get(i);
			if (!Arrays.equals(a, second.get(i))) {
				assertArrayEquals(new int[] { a[0] + 20, a[1] + 10, a[2], a[3] }, second.get(i));
				moved = true;
			}
		}
		assertTrue(moved);
	}

	// the rectangles of the cube screen with one cube, in the first row's given column
	private static List<int[]> cubesDrawn(int column) {
		// A fresh 4x4x4 grid with a single cell set, so only that cube's rectangles differ between
		// the two draws.
		GameCanvas.cells = new boolean[4][4][4];
		GameCanvas.cells[0][column][0] = true;
		TextGraphics graphics = new TextGraphics();
		Phone.call("drawCubes", graphics);
		return graphics.rects;
	}
}
