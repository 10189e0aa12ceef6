package z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import z.playw.brain.Mid;

public class SoundTest {

	@Test
	public void withSoundOffAnEventPlaysNothing() throws Exception {
		Phone.device();
		Phone.call("loadMidiTracks");
		assertEquals(5, GameCanvas.trackIds[5]);

		// a new record (track 2) with the sound off: the event stays unplayed
		Mid.soundEnabled = false;
		Phone.call("setMusic", (byte) 2, false, true);
		GameCanvas.playMusic(GameCanvas.musicTrack);
		// With the sound off the request stays pending in musicStart and no start time is
		// recorded.
		assertTrue(GameCanvas.musicStart);
		assertEquals(0, GameCanvas.musicStartTime);

		// with the sound on it plays, even where the phone has no working MIDI player
		Mid.soundEnabled = true;
		GameCanvas.playMusic(GameCanvas.musicTrack);
		assertFalse(GameCanvas.musicStart);
		// Playback counts as started from the recorded time even when no MIDI player works.
		assertTrue(GameCanvas.musicStartTime > 0);
	}
}
