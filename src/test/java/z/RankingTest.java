/*
 * Registers a new player against the server started by StandInServer, then checks the resulting
 * ranking list and the saved code. The name is typed on the multi-tap keypad, the code the server
 * returns is confirmed, and the list shows the single new entry.
 */
package z;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

import z.playw.brain.Mid;

public class RankingTest {

	@Test
	public void firstUseRegistersANameThenShowsTheRanking() throws Exception {
		GameCanvas canvas = Phone.start(StandInServer.start());
		Phone.toMainMenu();
		Phone.choose(19);
		Phone.choose(31);

		Phone.assertDialog(GameCanvas.messages[2]);
		Phone.answer(Phone.FIRE);
		Phone.assertDialog(GameCanvas.messages[5]);
		// B, O, B on the keys 2, 6, 2
		Phone.press('2', '2', '6', '6', '6', '2', '2');
		Phone.waitFor("BOB typed", () -> "BOB".equals(String.valueOf(GameCanvas.keypad.textBuffer)));
		Phone.answer(Phone.FIRE);

		// The code arrives only after the server replies, so the wait is for an open dialog and a
		// six-character pending code before reading it.
		Phone.waitFor("the code", () -> canvas.dialog != null && Mid.pendingCode.length() == 6);
		String code = Mid.pendingCode;
		Phone.assertDialog(GameCanvas.messages[11] + " " + code);
		Phone.answer(Phone.FIRE);

		Phone.waitFor("the ranking list", () -> GameCanvas.screen == 7 && GameCanvas.stage == 1);
		assertEquals(code, Mid.registeredCode);
		assertEquals("BOB", Mid.playerName);
		Object[] entries = (Object[]) Phone.get(GameCanvas.class, "entries");
		assertEquals(1, entries.length);
		assertEquals("BOB", Phone.get(entries[0], "name"));
		assertEquals("no score sent yet", "---", Phone.get(entries[0], "code"));
		assertEquals("the player's own row blinks", GameCanvas.currentRecordId, Phone.get(entries[0], "id"));
		// The settings record starts with the registered code, written as a UTF string.
		DataInputStream saved = Mid.openRecordStream("settings");
		assertEquals(code, saved.readUTF());

		Phone.press(Phone.FIRE);
		Phone.waitFor("the ranking menu", () -> GameCanvas.screen == 1 && GameCanvas.mode == 6);
	}
}
