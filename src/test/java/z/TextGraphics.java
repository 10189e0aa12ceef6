package z;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that keeps the text a screen draws, one entry per string (TextRenderer sets the
 * colour before and after each), and the rectangles it fills, and draws nothing.
 */
final class TextGraphics extends Graphics {

	private final List<StringBuilder> runs = new ArrayList<>();

	private StringBuilder run;

	final List<int[]> rects = new ArrayList<>();

	List<String> strings() {
		List<String> strings = new ArrayList<>();
		for (StringBuilder text : runs) {
			strings.add(text.toString());
		}
		return strings;
	}

	/**
	 * A run starts only when a char is drawn, so colour changes with no text between them add no
	 * empty entry.
	 */
	public void drawChar(char c, int x, int y, int anchor) {
		if (run == null) {
			run = new StringBuilder();
			runs.add(run);
		}
		run.append(c);
	}

	public void setColor(int rgb) {
		run = null;
	}

	/**
	 * Always 0 here; code reading the colour back sees 0 whatever was set.
	 */
	public int getColor() {
		return 0;
	}

	public void setFont(javax.microedition.lcdui.Font font) {
	}

	public void setClip(int x, int y, int width, int height) {
	}

	public void drawImage(Image image, int x, int y, int anchor) {
	}

	public void drawRegion(Image image, int x, int y, int width, int height, int transform, int toX, int toY,
			int anchor) {
	}

	/**
	 * Only filled rectangles are kept; every other drawing call does nothing.
	 */
	public void fillRect(int x, int y, int width, int height) {
		rects.add(new int[] { x, y, width, height });
	}

	public void drawRect(int x, int y, int width, int height) {
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
	}
}
