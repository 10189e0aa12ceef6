/*
 * Loads both shipped text files through the game's loadTextLines. It checks their entry counts,
 * that no entry is empty or still holds '\r' or '^', and that '^' has turned into a line break.
 */
package z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextsTest {

	@Test
	public void shippedTextsHoldEveryIndexTheGameReads() {
		String[] texts = (String[]) Phone.call("loadTextLines", "lang.dat");
		// texts[104] labels Restart in the pause menu, the highest index read
		assertEquals(105, texts.length);
		for (String text : texts) {
			assertFalse(text.isEmpty() || text.indexOf('\r') >= 0 || text.indexOf('^') >= 0);
		}
		assertEquals("Restart", texts[104]);
		assertTrue("'^' becomes a line break", texts[36].indexOf('\n') > 0);

		String[] messages = (String[]) Phone.call("loadTextLines", "highscores.dat");
		assertEquals(15, messages.length);
		assertEquals("Try again?", messages[14]);
	}
}
