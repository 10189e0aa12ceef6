package z;

import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's MIDI tracks through MMAPI, one at a time. A device without a working player
 * stays silent: every failure is swallowed so the game goes on.
 */
public final class SoundPlayer {

	private static SoundPlayer instance;

	private Vector tracks = new Vector();

	private Player player;

	public static SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	/**
	 * Reads the track into memory and returns the index that playTrack takes.
	 */
	public byte loadTrack(String name) {
		// A missing resource is stored as null and still gets an index. playTrack on it fails
		// inside the try and stays silent.
		tracks.addElement(ResourceLoader.getInstance().getResource(name));
		// The index is cast to byte, so it holds only for the first 128 tracks.
		return (byte) (tracks.size() - 1);
	}

	public void playTrack(byte index) {
		// The previous player is stopped and closed first, so at most one player exists.
		stop();
		try {
			player = Manager.createPlayer(new ByteArrayInputStream((byte[]) tracks.elementAt(index)), "audio/midi");
			player.start();
		} catch (Throwable e) {
			player = null;
		}
	}

	public void stop() {
		if (player != null) {
			try {
				player.stop();
				player.close();
			} catch (Throwable e) {
				// a player that fails to stop is dropped all the same
			}
			player = null;
		}
	}
}
