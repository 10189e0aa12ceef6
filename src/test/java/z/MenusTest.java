/*
 * Drives the running game through its menus with real key presses on the emulator. The MIDlet
 * starts once for the class, and Phone.toMainMenu gets past the splash and welcome screens. Tests
 * navigate by command ids through Phone.choose, then wait on static GameCanvas fields and
 * reflected canvas fields for each screen.
 */
package z;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import z.playw.brain.Mid;

/** Each test starts and ends in the main menu. */
public class MenusTest {

	/**
	 * The canvas from Phone.start; its cursor and firstRowY fields are read by reflection.
	 */
	private static GameCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		canvas = Phone.start("http://127.0.0.1:9/");
		Phone.toMainMenu();
	}

	@Test
	public void backReturnsToTheRowAndScrollTheMenuWasLeftAt() throws Exception {
		// Row and scroll are read before entering help, so the test can check that both come back
		// after two backs.
		Phone.moveTo(21);
		int row = (Integer) Phone.get(canvas, "cursor");
		int scroll = (Integer) Phone.get(canvas, "firstRowY");
		Phone.press(Phone.FIRE);
		Phone.waitFor("the help menu", () -> GameCanvas.mode == 5);
		Phone.choose(33);
		Phone.waitFor("the games' help", () -> GameCanvas.mode == 17);

		// The first back returns to the help menu with its cursor on item 33, the item that was
		// opened.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the help menu on the row of 33", () -> GameCanvas.mode == 5
				&& canvas.menuItems[(Integer) Phone.get(canvas, "cursor")] == 33);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu on the row and scroll it was left at", () -> GameCanvas.mode == 0
				&& canvas.menuStackTop == -1 && (Integer) Phone.get(canvas, "cursor") == row
				&& (Integer) Phone.get(canvas, "firstRowY") == scroll);
	}

	@Test
	public void aboutShowsTheVersionFromTheJad() throws Exception {
		Phone.choose(22);
		// Phone.start writes 1.0.0 into the JAD, so this is the version the about dialog must
		// show.
		Phone.assertDialog(GameCanvas.texts[37] + "V.1.0.0" + GameCanvas.texts[38]);
		Phone.answer(Phone.RIGHT_SOFT);
	}

	@Test
	public void aGamesHelpItemOpensItsOwnTextAndTheGeneralHelpScrolls() throws Exception {
		Phone.choose(21);
		Phone.choose(33);
		Phone.choose(52);
		Phone.assertDialog(GameCanvas.texts[64]);
		Phone.answer(Phone.RIGHT_SOFT);
		Phone.press(Phone.RIGHT_SOFT);

		Phone.choose(34);
		TextDialog help = Phone.assertDialog(GameCanvas.texts[36]);
		// One DOWN press moves the help text's scroll offset by exactly 10.
		int first = (Integer) Phone.get(help, "scrollOffset");
		Phone.press(Phone.DOWN);
		Phone.waitFor("the long text to scroll", () -> (Integer) Phone.get(help, "scrollOffset") == first + 10);
		Phone.answer(Phone.RIGHT_SOFT);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", () -> GameCanvas.mode == 0);
	}

	@Test
	public void theSoundMenuSwitchesTheSoundAndGoesBack() throws Exception {
		Phone.choose(27);
		Phone.choose(30);
		Phone.waitFor("the main menu", () -> GameCanvas.mode == 0 && GameCanvas.screen == 1);
		assertFalse(Mid.soundEnabled);
		Phone.choose(27);
		Phone.choose(29);
		Phone.waitFor("the main menu", () -> GameCanvas.mode == 0 && GameCanvas.screen == 1);
		assertTrue(Mid.soundEnabled);
	}

	@Test
	public void theCheatCodeTogglesAndAWrongDigitRestartsIt() throws Exception {
		// The code toggles the mode on, a run containing a wrong digit must leave it on, and the
		// full code again turns it off; the 300 ms sleep lets those keys take effect before the
		// flag is read.
		Phone.press('9', '7', '1', '0', '3');
		Phone.waitFor("the cheat mode", () -> canvas.cheatEnabled);
		Phone.press('9', '7', '4', '1', '0', '3');
		Thread.sleep(300);
		assertTrue("a wrong digit starts the code again", canvas.cheatEnabled);
		Phone.press('9', '7', '1', '0', '3');
		Phone.waitFor("the cheat mode to end", () -> !canvas.cheatEnabled);
	}
}
