/*
 * Calls the scoring, rank, record, timing and save methods directly on an idle device. Each test
 * sets the static GameCanvas fields these methods read and asserts the fields they write. No game
 * loop runs, so each test sets every input it relies on.
 */
package z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a round's result rests on, and the saved results. */
public class ResultsTest {

	@BeforeClass
	public static void device() throws Exception {
		Phone.device();
	}

	/**
	 * computeScore reads only these static fields and writes its results into GameCanvas.state.
	 */
	private static void round(int level, int difficulty, int right, int wrong, int millis) {
		GameCanvas.level = (byte) level;
		GameCanvas.difficulty = (byte) difficulty;
		GameCanvas.correctCount = right;
		GameCanvas.wrongCount = wrong;
		GameCanvas.roundTime = millis;
		Phone.call("computeScore");
	}

	@Test
	public void scoreWeighsAnswersByDifficultyAndTime() {
		// rooms at normal: 90000 ms at full marks, then 85000 ms more to lose them all
		round(6, 1, 8, 2, 60000);
		// 8 right answers give 320 and 2 wrong give -60; the total of 260 is their sum scaled by
		// the time percentage in state[0], so halfway through the span gives 50 and 130.
		assertArrayEquals(new short[] { 100, 320, -60, 260, 65, 0 }, GameCanvas.state);
		round(6, 1, 8, 2, 90000 + 42500);
		assertEquals(50, GameCanvas.state[0]);
		assertEquals(130, GameCanvas.state[3]);
		round(6, 1, 8, 2, 90000 + 85000 + 42500);
		assertEquals("past the span the time counts nothing", 0, GameCanvas.state[0]);
		assertEquals(0, GameCanvas.state[3]);
		// Easy, with 2 right and 8 wrong, is clamped at 0.
		round(6, 0, 2, 8, 1000);
		assertEquals("the total never drops below 0", 0, GameCanvas.state[3]);
	}

	@Test
	public void ranksFollowTheThresholdsOfTheDifficulty() {
		GameCanvas.difficulty = 1;
		// At normal difficulty: 400 ranks 0, 399 and 350 rank 1, 315 ranks 2, and 314 gets no rank
		// (-1).
		int[] scores = { 400, 399, 350, 315, 314 };
		int[] ranks = { 0, 1, 1, 2, -1 };
		for (int i = 0; i < scores.length; i++) {
			assertEquals(ranks[i], ((Byte) Phone.call("rankFor", scores[i])).intValue());
		}
	}

	@Test
	public void aRecordNeedsAHigherScoreOrTheSameInFewerWholeSeconds() {
		// highScores[7] holds the record time for level 3 in whole seconds: 20500 ms stores 20, so
		// 20900 also counts as 20 and only ties.
		GameCanvas.highScores = new short[16];
		GameCanvas.level = 3;
		GameCanvas.roundTime = 20500;
		assertTrue((Boolean) Phone.call("updateHighScore", 100));
		assertEquals(20, GameCanvas.highScores[7]);
		GameCanvas.roundTime = 20900;
		assertFalse("20.9 s is no faster than 20 s", (Boolean) Phone.call("updateHighScore", 100));
		assertFalse((Boolean) Phone.call("updateHighScore", 99));
		GameCanvas.roundTime = 19000;
		assertTrue((Boolean) Phone.call("updateHighScore", 100));
		assertEquals(19, GameCanvas.highScores[7]);
	}

	@Test
	public void timeRunsOutOnlyPastBothPhases() {
		GameCanvas.level = 6;
		GameCanvas.difficulty = 0;
		GameCanvas.stage = 6;
		// 80 ms short of the 125000 ms limit: with stageTime 0 the stage stays 6, and once
		// stageTime is 700 the next call passes the limit and moves to stage 11.
		GameCanvas.roundTime = 125000 - 80;
		Phone.call("advanceRoundTime");
		assertEquals(6, GameCanvas.stage);
		GameCanvas.stageTime = 700;
		Phone.call("advanceRoundTime");
		assertEquals(11, GameCanvas.stage);
		assertEquals("the time-out screen waits on its own timer", 0, GameCanvas.stageTime);
	}

	@Test
	public void savedResultsComeBackAndANewPlayerStartsWithOneGamePerArea() {
		// With no saved results, loading unlocks the first of each group of six games and marks
		// the data dirty.
		Phone.call("loadSaveData");
		boolean[] unlocked = new boolean[24];
		unlocked[0] = unlocked[6] = unlocked[12] = unlocked[18] = true;
		assertArrayEquals(unlocked, GameCanvas.unlocked);
		assertTrue(GameCanvas.dirty);

		for (int i = 0; i < 24; i++) {
			// A distinct value in every slot, so any misplaced index shows after the round trip.
			GameCanvas.medalCounts[i] = (short) (i + 1);
			GameCanvas.unlocked[i] = i % 5 == 0;
		}
		GameCanvas.highScores[15] = 321;
		GameCanvas.brainStats[3] = 640;
		GameCanvas.testDifficulty[7] = 2;
		GameCanvas.testTrend[7] = -1;
		// Cleared before saving; it must still be false after reloading, so loading saved data
		// does not mark it dirty.
		GameCanvas.dirty = false;
		Phone.call("saveSettings");
		short[] counts = GameCanvas.medalCounts.clone();
		boolean[] locks = GameCanvas.unlocked.clone();

		Phone.call("loadSaveData");
		assertArrayEquals(counts, GameCanvas.medalCounts);
		assertArrayEquals(locks, GameCanvas.unlocked);
		assertEquals(321, GameCanvas.highScores[15]);
		assertEquals(640, GameCanvas.brainStats[3]);
		assertEquals(2, GameCanvas.testDifficulty[7]);
		assertEquals(-1, GameCanvas.testTrend[7]);
		assertFalse(GameCanvas.dirty);
	}
}
