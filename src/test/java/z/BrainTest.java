package z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BrainTest {

	@Test
	public void theBrainTestPlaysOneGameOfEachPairThenChartsTheAverages() throws Exception {
		GameCanvas canvas = Phone.start("http://127.0.0.1:9/");
		Phone.toMainMenu();
		// a player whose first test set the areas (a new player's first test sets them as they come)
		GameCanvas.dirty = false;
		// With dirty false, each area becomes the average of these values and the new score,
		// instead of being set to the score.
		GameCanvas.brainStats = new short[] { 100, 200, 300, 400 };
		// with the cheat code '3' answers a whole game right
		Phone.press('9', '7', '1', '0', '3');
		Phone.choose(17);
		Phone.choose(76);

		List<Integer> levels = new ArrayList<>();
		long end = System.currentTimeMillis() + 120000;
		// This stops at the chart screen (5), or fails after two minutes. A dialog is answered
		// only once it takes keys (transitionState 2).
		while (GameCanvas.screen != 5 && System.currentTimeMillis() < end) {
			TextDialog dialog = canvas.dialog;
			if (dialog != null && (Byte) Phone.get(dialog, "transitionState") == 2) {
				Phone.answer(Phone.FIRE);
			} else if (dialog == null && GameCanvas.screen == 2 && GameCanvas.stage == 6) {
				levels.add((int) GameCanvas.level);
				assertEquals("the difficulty is the player's rank", GameCanvas.testDifficulty[GameCanvas.level], GameCanvas.difficulty);
				Phone.press('3');
				// This waits for the question stage to end, so one game is neither answered twice
				// nor recorded twice.
				Phone.waitFor("the game's end", () -> GameCanvas.stage != 6 || GameCanvas.screen != 2);
			} else {
				Thread.sleep(20);
			}
		}

		// a new player has only the first game of each pair; each played pair unlocks its second
		assertEquals(java.util.Arrays.asList(0, 2, 4, 6), levels);
		for (int level : levels) {
			assertTrue(GameCanvas.unlocked[(level + 1) * 3]);
		}
		Phone.waitFor("the chart", () -> GameCanvas.stage == 2);
		short[] scores = GameCanvas.testScores;
		for (short score : scores) {
			assertTrue(score > 0);
		}
		// + binds tighter than >>, so each value is (old + score) >> 1. For example, 100 and a
		// score of 300 give 200.
		short[] averages = { (short) (100 + scores[0] >> 1), (short) (200 + scores[1] >> 1), (short) (300 + scores[2] >> 1),
				(short) (400 + scores[3] >> 1) };
		assertArrayEquals("each area is the average of its last value and the new score", averages, GameCanvas.brainStats);
		// The same averages are also kept in state[8] to state[11].
		assertArrayEquals(averages, java.util.Arrays.copyOfRange(GameCanvas.state, 8, 12));

		// the chart moves to the new values, then the offer to send the score; no goes to the menu
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the new values", () -> GameCanvas.stage >= 3);
		Phone.press(Phone.LEFT_SOFT);
		Phone.assertDialog(GameCanvas.messages[0]);
		Phone.answer(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", () -> GameCanvas.screen == 1 && GameCanvas.mode == 0);
	}
}
