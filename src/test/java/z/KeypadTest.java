package z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeypadTest {

	private final MultiTapKeypad keypad = new MultiTapKeypad("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");

	@Test
	public void keysBecomeCommandsWithPressAndReleaseEvents() {
		int[] codes = { -6, -7, -5, -3, -4, -1, -2, -8, '7', '*', '#' };
		char[] commands = { '\0', '\u0001', '\u0002', '\u0003', '\u0004', '\u0005', '\u0006', '\t', '7', '*', '#' };
		for (int i = 0; i < codes.length; i++) {
			keypad.keyPressed(codes[i]);
			keypad.keyReleased(codes[i]);
			assertTrue(keypad.hasPendingKeys);
			assertEquals(commands[i], keypad.nextKey());
			assertEquals(0, keypad.keyType);
			assertEquals(commands[i], keypad.nextKey());
			assertEquals(1, keypad.keyType);
			assertFalse(keypad.hasPendingKeys);
		}
		keypad.keyPressed(-100);
		assertFalse("a key the game has no command for is dropped", keypad.hasPendingKeys);
	}

	@Test
	public void multiTapCyclesAKeysLettersAndAnotherKeyKeepsTheLetter() {
		keypad.setTextEntry(true, 3);
		keypad.keyPressed('2');
		keypad.keyPressed('2');
		keypad.keyPressed('2');
		assertEquals("C", keypad.textBuffer.toString());
		keypad.keyPressed('2');
		keypad.keyPressed('2');
		assertEquals("cycles back to the first letter", "A", keypad.textBuffer.toString());
		keypad.keyPressed('3');
		keypad.keyPressed('9');
		keypad.keyPressed('9');
		assertEquals("ADX", keypad.textBuffer.toString());
		keypad.keyPressed('4');
		assertEquals("no more than the length asked for", "ADX", keypad.textBuffer.toString());
		assertFalse("typing queues no commands", keypad.hasPendingKeys);

		keypad.keyPressed(-5);
		assertTrue("fire still confirms", keypad.hasPendingKeys);
		keypad.reset();
		keypad.setTextEntry(false, 0);
		assertEquals("the text stays for the dialog to read", "ADX", keypad.textBuffer.toString());
		keypad.keyPressed('2');
		assertEquals('2', keypad.nextKey());
	}
}
