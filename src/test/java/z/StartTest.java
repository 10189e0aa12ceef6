package z;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsToTheSoundQuestion() throws Exception {
		Phone.start("http://127.0.0.1:1/");
		Phone.waitFor("sound menu", () -> GameCanvas.menuState == 1 && GameCanvas.mode == 4);
		assertEquals(4, GameCanvas.mode);
	}
}
