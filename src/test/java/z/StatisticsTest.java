/*
 * Boots the game once for the class and reaches the main menu, then fills medal counts, high
 * scores and brain statistics with known numbers. Each test goes through menu 16 to one statistics
 * screen and paints it into a TextGraphics. It checks that an expected run of strings appears
 * consecutively, then backs out to the main menu so the next test starts from the same place.
 */
package z;

import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each statistics screen, opened from the menu 16 as a player would, draws what the rounds saved. */
public class StatisticsTest {

	private static GameCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		canvas = Phone.start("http://127.0.0.1:9/");
		Phone.toMainMenu();
		// Medal i holds 10 + i, so the first game's three medals read 10, 11 and 12, and the next
		// game's read 13, 14 and 15.
		for (int i = 0; i < GameCanvas.medalCounts.length; i++) {
			GameCanvas.medalCounts[i] = (short) (10 + i);
		}
		// Entries come in pairs: score 100 + i, then time 60 × i + 5 seconds. At i = 2 that gives
		// 102 and 125 s, which shows as "02:05".
		for (int i = 0; i < GameCanvas.highScores.length; i += 2) {
			GameCanvas.highScores[i] = (short) (100 + i);
			GameCanvas.highScores[i + 1] = (short) (60 * i + 5);
		}
		GameCanvas.brainStats = new short[] { 111, 222, 333, 444 };
	}

	@Test
	public void medalsShowThreeCountsForEachGame() throws Exception {
		List<String> shown = open(78, () -> GameCanvas.screen == 6 && GameCanvas.stage == 3);
		assertShows(shown, GameCanvas.texts[12], GameCanvas.texts[49], "10", "11", "12", GameCanvas.texts[50], "13", "14", "15");
		assertShows(shown, GameCanvas.texts[13], GameCanvas.texts[51], "16", "17", "18");
		back();
	}

	@Test
	public void recordsShowEachGamesScoreAndTime() throws Exception {
		List<String> shown = open(79, () -> GameCanvas.screen == 6 && GameCanvas.stage == 3);
		assertShows(shown, GameCanvas.texts[12], GameCanvas.texts[49], "100", "00:05", GameCanvas.texts[50], "102", "02:05");
		back();
	}

	@Test
	public void theChartShowsTheSavedAreas() throws Exception {
		List<String> shown = open(89, () -> GameCanvas.screen == 5 && GameCanvas.stage == 3);
		assertShows(shown, "111", "222", "333", "444", GameCanvas.texts[12], GameCanvas.texts[13]);
		back();
	}

	private static List<String> open(int command, java.util.function.BooleanSupplier screen) throws Exception {
		Phone.choose(16);
		Phone.choose(command);
		Phone.waitFor("the screen of " + command, screen);
		// TextGraphics records each string between colour changes, so the result is the screen's
		// text in draw order.
		TextGraphics g = new TextGraphics();
		canvas.paint(g);
		return g.strings();
	}

	private static void assertShows(List<String> shown, String... texts) {
		// indexOfSubList finds the texts only if they are adjacent and in this order. On failure,
		// the message lists everything drawn.
		assertNotEquals(shown.toString(), -1, Collections.indexOfSubList(shown, Arrays.asList(texts)));
	}

	/**
	 * The first press returns to the statistics menu (mode 16) and the second to the main menu,
	 * each awaited before going on.
	 */
	private static void back() throws InterruptedException {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the statistics menu", () -> GameCanvas.screen == 1 && GameCanvas.mode == 16);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", () -> GameCanvas.mode == 0);
	}
}
