package z;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import z.playw.brain.Mid;

public class RankingErrorTest {

	@Test
	public void aServerThatIsDownOrRefusesEndsInItsDialog() throws Exception {
		// Nothing answers on port 9 here, so the first ranking request ends in the network error
		// dialog.
		Phone.start("http://127.0.0.1:9/brain");
		Phone.toMainMenu();
		Mid.registeredCode = "ABCDEF";
		Phone.choose(19);

		// nothing answers: a network error, and No gives up
		Phone.choose(31);
		Phone.assertDialog(GameCanvas.messages[7] + ". " + GameCanvas.messages[14]);
		Phone.answer(Phone.RIGHT_SOFT);
		Phone.waitFor("the ranking menu", () -> GameCanvas.screen == 1 && GameCanvas.mode == 6);

		// the stand-in does not know the code: it refuses
		Mid.serverUrl = StandInServer.start();
		Phone.choose(32);
		Phone.assertDialog(GameCanvas.messages[9]);
		Phone.answer(Phone.FIRE);
		Phone.waitFor("the ranking menu", () -> GameCanvas.screen == 1 && GameCanvas.mode == 6);
		// A refusal leaves the registered code as it was; it is not cleared.
		assertEquals("ABCDEF", Mid.registeredCode);
	}
}
