package z;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * Loads the game's images and data files from the MIDlet jar, where each sits at "/" + name.
 */
public final class ResourceLoader {

	private static ResourceLoader instance;

	public static ResourceLoader getInstance() {
		if (instance == null) {
			instance = new ResourceLoader();
		}
		return instance;
	}

	/**
	 * Returns null when the image is missing or cannot be decoded.
	 */
	public static Image loadImage(String name) {
		try {
			// The leading "/" makes the name absolute from the jar root, not relative to this
			// package.
			return Image.createImage("/" + name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the whole content of the resource, or null when it is missing.
	 */
	public byte[] getResource(String name) {
		InputStream in = getClass().getResourceAsStream("/" + name);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[512];
			int n;
			// A read error also returns null, so callers cannot tell a broken resource from a
			// missing one.
			while ((n = in.read(chunk)) != -1) {
				out.write(chunk, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
