package z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import z.playw.brain.Mid;

public class StartTest {

	@Test
	public void startsThroughSplashSoundQuestionAndWelcomeToTheMainMenu() throws Exception {
		GameCanvas canvas = Phone.start("http://127.0.0.1:9/");
		Phone.waitFor("the Zed splash", () -> GameCanvas.screen == 0 && GameCanvas.bootStep == 1);
		// The 160-wide board is centred on a 240-wide screen: 120 - 80 = 40.
		assertEquals(160, GameCanvas.boardWidth);
		assertEquals(120 - 80, GameCanvas.boardX);

		// after three seconds on the splash the game loads and asks about the sound
		Phone.waitFor("the sound question", () -> GameCanvas.screen == 1 && GameCanvas.mode == 4);
		assertArrayEquals(new short[] { 29, 30 }, canvas.menuItems);
		assertNotNull(GameCanvas.font);
		assertEquals("Sound on", GameCanvas.texts[29]);
		// Item 30 is the choice after "Sound on" and leaves Mid.soundEnabled false.
		Phone.choose(30);
		Phone.waitFor("the splash screen", () -> GameCanvas.screen == 4 && GameCanvas.stage == 1);
		assertTrue(!Mid.soundEnabled);
		assertNotNull(GameCanvas.images[15]);

		// the scrolling text runs for five seconds, then the welcome opens over the main menu
		TextDialog welcome = Phone.assertDialog(GameCanvas.texts[73]);
		assertEquals(GameCanvas.texts[72], new String(welcome.caption));
		Phone.answer(Phone.FIRE);
		Phone.waitFor("the main menu", () -> GameCanvas.screen == 1 && GameCanvas.mode == 0);
		// Menu items are text indices, the same numbers Phone.choose takes elsewhere (16
		// statistics, 19 ranking, 20 more games).
		assertArrayEquals(new short[] { 17, 27, 16, 19, 20, 21, 22, 23 }, canvas.menuItems);
	}
}
