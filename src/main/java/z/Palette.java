package z;

/**
 * Colours shared by the screens.
 */
public final class Palette {

	/**
	 * The top edge of the boxes on the result screen.
	 */
	public static final int cap = 0x1A5C8C;
}
