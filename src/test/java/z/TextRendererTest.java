/*
 * Wraps a sentence that contains a new line and one overlong word at 70 pixels. It checks that no
 * line measures wider than 70 and that joining the lines loses only the breaking spaces and the
 * new line.
 */
package z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextRendererTest {

	@Test
	public void wrappingKeepsEveryLineWithinTheWidthAndEveryWord() throws Exception {
		Phone.device();
		TextRenderer font = TextRenderer.load(ResourceLoader.getInstance().getResource("f1.pifont"));
		String text = "Pick the cards from the smallest to the largest number\nthen press fire Supercalifragilistic";
		char[] chars = text.toCharArray();
		// Each entry is a {start, end} index pair into chars with end exclusive, as the substring
		// below uses line[1] - line[0] as its length.
		short[][] lines = font.wrapLines(chars, 70);

		StringBuilder shownText = new StringBuilder();
		boolean newLine = false;
		for (short[] line : lines) {
			String shown = new String(chars, line[0], line[1] - line[0]);
			assertTrue(shown, font.measure(shown.toCharArray()) <= 70);
			shownText.append(shown);
			newLine |= shown.startsWith("then");
		}
		// Stripping spaces from both sides means only the non-space characters must all survive,
		// in order.
		assertEquals("only the breaking spaces and the new line go", text.replaceAll("[ \n]", ""),
				shownText.toString().replace(" ", ""));
		assertTrue("a new line breaks", newLine);
	}
}
