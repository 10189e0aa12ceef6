package z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {

	@Test
	public void pauseMenuContinuesRestartsAndQuits() throws Exception {
		GameCanvas canvas = Phone.start("http://127.0.0.1:9/");
		Phone.toMainMenu();
		startRooms();

		// the right soft key pauses: Continue goes back to the stage the game was in
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the pause menu", () -> GameCanvas.screen == 1 && GameCanvas.mode == 9);
		// These are Continue, Restart and Quit. The brain test's pause menu has no Restart.
		assertArrayEquals(new short[] { 39, 104, 40 }, canvas.menuItems);
		// pauseGame saved the question stage, 6.
		assertEquals(6, GameCanvas.returnStage);
		int roundTime = GameCanvas.roundTime;
		Thread.sleep(300);
		assertEquals("the clock stops while paused", roundTime, GameCanvas.roundTime);
		Phone.choose(39);
		Phone.waitFor("the game again", () -> GameCanvas.screen == 2 && GameCanvas.stage == 6);

		// Restart plays the level again from its intro
		GameCanvas.correctCount = 3;
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the pause menu", () -> GameCanvas.mode == 9);
		Phone.choose(104);
		Phone.assertDialog(GameCanvas.texts[67]);
		assertEquals(0, GameCanvas.correctCount);
		Phone.answer(Phone.FIRE);
		Phone.waitFor("the level's first question", () -> GameCanvas.screen == 2 && GameCanvas.stage == 6);

		// Quit asks first, then goes back to the main menu
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the pause menu", () -> GameCanvas.mode == 9);
		Phone.choose(40);
		Phone.assertDialog(GameCanvas.texts[88]);
		Phone.answer(Phone.FIRE);
		Phone.waitFor("the main menu", () -> GameCanvas.screen == 1 && GameCanvas.mode == 0);
	}

	// Play > Training > Visual > Rooms > Easy, through its intro to the first question
	static void startRooms() throws InterruptedException {
		Phone.choose(17);
		Phone.choose(77);
		Phone.choose(15);
		Phone.choose(55);
		Phone.choose(57);
		Phone.assertDialog(GameCanvas.texts[67]);
		Phone.answer(Phone.FIRE);
		Phone.waitFor("the level's first question", () -> GameCanvas.screen == 2 && GameCanvas.stage == 6);
	}
}
