package z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitAsksFirstThenClosesAndEndsTheMidlet() throws Exception {
		Phone.start("http://127.0.0.1:9/");
		Phone.toMainMenu();

		// the right soft key answers no: the confirm returns 2 and the menu stays
		Phone.choose(23);
		Phone.assertDialog(GameCanvas.texts[48]);
		Phone.answer(Phone.RIGHT_SOFT);
		assertEquals(1, GameCanvas.screen);
		assertTrue(GameCanvas.ready);

		// confirming returns 1: the closing bars run, the loop ends and so does the MIDlet
		Phone.choose(23);
		Phone.assertDialog(GameCanvas.texts[48]);
		Phone.answer(Phone.FIRE);
		Phone.waitFor("the closing bars", () -> GameCanvas.screen == 8);
		Phone.waitFor("the MIDlet to end", () -> Phone.destroyed);
		// destroyApp cleared ready.
		assertFalse(GameCanvas.ready);
		// The closing bars ran for all 30 ticks before the loop returned.
		assertEquals(30, GameCanvas.closeTicks);
	}
}
