/*
 * Plays one training round from the main menu. For each of ten questions it asks countPlacements
 * for the right answer and types its two digits. It then steps through the score, unlock and
 * record dialogs. Finally it checks the unlock, the gold medal, the high score and the score read
 * back from the record store.
 */
package z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import z.playw.brain.Mid;

public class TrainingTest {

	@Test
	public void aTrainingRoundPlaysTenQuestionsToItsMedalUnlockAndRecord() throws Exception {
		Phone.start("http://127.0.0.1:9/");
		Phone.toMainMenu();
		PauseTest.startRooms();
		for (int question = 1; question <= 10; question++) {
			int squares = (Integer) Phone.call("countPlacements");
			// Sends the answer as tens then units, e.g. 7 becomes '0' and '7'.
			Phone.press('0' + squares / 10, '0' + squares % 10);
			Phone.waitFor("the answer", () -> GameCanvas.stage == 8);
			assertEquals(question, GameCanvas.correctCount);
			if (question < 10) {
				// After the tenth answer the round goes to its result dialogs instead of stage 6.
				Phone.waitFor("the next question", () -> GameCanvas.stage == 6);
			}
		}

		Phone.assertDialog(GameCanvas.texts[69]);
		assertEquals(200, GameCanvas.state[3]);
		Phone.answer(Phone.FIRE);
		Phone.assertDialog(GameCanvas.texts[93] + " " + GameCanvas.texts[55]);
		Phone.answer(Phone.FIRE);
		// FIRE is sent only once the record dialog's transitionState reaches 2.
		Phone.waitFor("the record dialog", () -> Phone.canvas.dialog != null
				&& new String(Phone.canvas.dialog.text).startsWith(GameCanvas.texts[75])
				&& (Byte) Phone.get(Phone.canvas.dialog, "transitionState") == 2);
		Phone.answer(Phone.FIRE);
		Phone.waitFor("the main menu", () -> GameCanvas.screen == 1 && GameCanvas.mode == 0);

		// The index 6 * 3 + 1 sits next to index 6 * 3, where the gold medal is counted.
		assertTrue("normal rooms unlocked", GameCanvas.unlocked[6 * 3 + 1]);
		assertEquals("a gold medal counted", 1, GameCanvas.medalCounts[6 * 3]);
		assertEquals(200, GameCanvas.highScores[12]);
		DataInputStream saved = Mid.openRecordStream(GameCanvas.dataFileName);
		// Skipping 12 shorts (24 bytes) reaches the stored short at the same index 12 as
		// highScores[12].
		saved.skipBytes(12 * 2);
		assertEquals("the record is saved", 200, saved.readShort());
	}
}
