/*
 * Checks how a sprite animation's returned step depends on time, and that the game leaves its
 * robot intro only when that animation runs out. The first test calls drawAnimated with times
 * before, inside and past the 1200 ms intro, with and without looping. The second puts GameCanvas
 * into stage 4 and paints at both sides of the intro's end. Each test calls Phone.device() before
 * it loads resources or draws.
 */
package z;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest {

	@Test
	public void anAnimationPastItsEndReturnsMinusOneOnlyWhenItDoesNotLoop() throws Exception {
		Phone.device();
		Graphics g = Image.createImage(240, 320).getGraphics();
		// the robot's intro: frames 0, 1, 0, 1 of 300 ms each
		Sprite robot = new Sprite(ResourceLoader.getInstance().getResource("roboton.ajo"), 0);
		assertEquals("before the start it shows the first step", 0, robot.drawAnimated(g, 0, -500, 120, 160, (byte) 0, false));
		// 1199 ms falls in the fourth 300 ms frame (900 to 1199), which shows step 1.
		assertEquals(1, robot.drawAnimated(g, 0, 1199, 120, 160, (byte) 0, false));
		// 1200 ms is just past four 300 ms frames, and without looping that yields -1.
		assertEquals(-1, robot.drawAnimated(g, 0, 1200, 120, 160, (byte) 0, false));
		// Looping wraps 1500 ms to 300 ms, the second frame, step 1.
		assertEquals(1, robot.drawAnimated(g, 0, 1200 + 300, 120, 160, (byte) 0, true));
		// 1200 × 1000 is a whole multiple of 1200, so looping lands back on step 0.
		assertEquals(0, robot.draw(g, 0, 1200L * 1000, 120, 160, true));
	}

	@Test
	public void theRobotsIntroEndingStartsTheLevel() throws Exception {
		GameCanvas canvas = Phone.device();
		Graphics g = Image.createImage(240, 320).getGraphics();
		GameCanvas.level = 0;
		GameCanvas.difficulty = 0;
		Phone.call("allocateResources");
		Phone.call("loadGameResources");
		Phone.call("initLevel");
		GameCanvas.ready = true;
		GameCanvas.screen = 2;
		GameCanvas.stage = 4;
		// the robot rises for a second, then plays its 1200 ms intro
		GameCanvas.stageTime = 1000 + 1199;
		// At 2199 the intro still shows its last frame, so the stage stays 4.
		canvas.paint(g);
		assertEquals(4, GameCanvas.stage);
		GameCanvas.stageTime = 1000 + 1200;
		// At 2200 the intro has ended, so painting moves to stage 5 and resets stageTime.
		canvas.paint(g);
		assertEquals("level 0 starts by showing its cards", 5, GameCanvas.stage);
		assertEquals(0, GameCanvas.stageTime);
	}
}
