package z;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's texts with a device font described by a .pifont or .ajofont file: bytes face,
 * style and size (javax.microedition.lcdui.Font constants), the extra advance of each glyph and the
 * spacing between lines, an int highlight colour (0xRRGGBB), then a byte count of colour styles and
 * one int colour per style. drawString draws in the current style, drawChars in the highlight,
 * which is how a menu marks its selected row.
 * <p>
 * Dialogs wait on it: a box that is opening (state 0) is done once transitionTime reaches 310,
 * one that is closing (state 1) once transitionTime, counted from 0, reaches CLOSE_TIME.
 */
public final class TextRenderer {

	public static final int OPEN_TIME = 310;

	/**
	 * Closing counts up from 0 to 9, while opening waits for 310.
	 */
	public static final int CLOSE_TIME = 9;

	public int lineHeight;

	public int height;

	public int lineSpacing;

	/**
	 * Added to every glyph's advance; negative values pull the glyphs together.
	 */
	public int spacing;

	public int transitionTime;

	public int revealTime;

	private Font font;

	private int padding;

	private int[] colours;

	private int colour;

	private int highlight;

	public static TextRenderer load(byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			TextRenderer renderer = new TextRenderer();
			// Java evaluates arguments left to right, so face, style and size are read in file
			// order.
			renderer.font = Font.getFont(in.readByte(), in.readByte(), in.readByte());
			renderer.padding = in.readByte();
			renderer.lineSpacing = in.readByte();
			renderer.highlight = in.readInt();
			// The count is a signed byte; at most 127 styles.
			renderer.colours = new int[in.readByte()];
			for (int i = 0; i < renderer.colours.length; i++) {
				renderer.colours[i] = in.readInt();
			}
			renderer.lineHeight = renderer.font.getHeight();
			renderer.height = renderer.lineHeight;
			// The file must hold at least one colour style. Without one this throws
			// ArrayIndexOutOfBoundsException, which the catch does not turn into
			// IllegalArgumentException.
			renderer.setStyle(0);
			return renderer;
		} catch (IOException e) {
			throw new IllegalArgumentException("bad font data");
		}
	}

	/**
	 * The Roman numeral font: with blank art its glyphs are drawn with a device font as well.
	 */
	public static TextRenderer loadBitmap(byte[] data) {
		return load(data);
	}

	public void setStyle(int style) {
		colour = colours[style];
	}

	public int measure(char[] chars) {
		return measure(chars, 0, chars.length);
	}

	private int measure(char[] chars, int start, int end) {
		int width = 0;
		for (int i = start; i < end; i++) {
			width += advance(chars[i]);
		}
		return width;
	}

	// how far a glyph moves the pen: measure, wrapLines and drawRange must agree on it
	private int advance(char c) {
		// charWidth 6, padding 1 and spacing -1 give an advance of 6.
		return font.charWidth(c) + padding + spacing;
	}

	/**
	 * Draws the text at the anchor (any of LEFT, HCENTER, RIGHT with TOP, VCENTER, BOTTOM) and
	 * returns its width.
	 */
	public int drawString(Graphics g, String text, int x, int y, int anchor) {
		return drawRange(g, text.toCharArray(), 0, text.length(), x, y, anchor, colour);
	}

	public int drawChars(Graphics g, char[] chars, int x, int y, int anchor) {
		return drawRange(g, chars, 0, chars.length, x, y, anchor, highlight);
	}

	public void drawCharsAt(Graphics g, char[] chars, int x, int y) {
		drawChars(g, chars, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	private int drawRange(Graphics g, char[] chars, int start, int end, int x, int y, int anchor, int rgb) {
		int width = measure(chars, start, end);
		// HCENTER wins over RIGHT. A 50-pixel string centred at x 120 starts at 95.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			// Vertical anchors use lineHeight, not the ascent or bounds of the glyphs.
			y -= lineHeight >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= lineHeight;
		}
		int previous = g.getColor();
		g.setColor(rgb);
		// The colour is restored afterwards, but the font stays set on g.
		g.setFont(font);
		for (int i = start; i < end; i++) {
			// Glyphs are placed one by one so that padding and spacing apply. The font's own
			// string layout is never used.
			g.drawChar(chars[i], x, y, Graphics.LEFT | Graphics.TOP);
			x += advance(chars[i]);
		}
		g.setColor(previous);
		return width;
	}

	/**
	 * Draws the keys in one row at keysY and their values under them at valuesY, in equal columns
	 * across width around centerX.
	 */
	public void drawPairs(Graphics g, String[] keys, int keysY, String[] values, int valuesY, int width, int centerX) {
		for (int i = 0; i < keys.length; i++) {
			// Each column centre sits in the middle of its share of the width. With width 240,
			// centerX 120 and 3 keys, the centres are 40, 120 and 200.
			int x = centerX - (width >> 1) + width * (2 * i + 1) / (2 * keys.length);
			drawString(g, keys[i], x, keysY, Graphics.HCENTER | Graphics.TOP);
			drawString(g, values[i], x, valuesY, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Splits the text into lines no wider than width, at '\n' and at spaces; a word wider than a
	 * line is cut. Each line is {start, end} in chars.
	 */
	public short[][] wrapLines(char[] chars, int width) {
		Vector lines = new Vector();
		int start = 0;
		// The <= lets empty text produce one line {0, 0}. Text ending in '\n' gets a trailing
		// empty line.
		while (start <= chars.length) {
			int end = start;
			int lastSpace = -1;
			int lineWidth = 0;
			while (end < chars.length && chars[end] != '\n') {
				if (chars[end] == ' ') {
					lastSpace = end;
				}
				lineWidth += advance(chars[end]);
				// end > start keeps at least one char per line, so a glyph wider than the line
				// cannot stall the loop.
				if (lineWidth > width && end > start) {
					break;
				}
				end++;
			}
			// A space at the very start of the line is not used as a break.
			if (end < chars.length && chars[end] != '\n' && lastSpace > start) {
				end = lastSpace;
			}
			// Positions are stored as shorts, so text must stay below 32768 chars.
			lines.addElement(new short[] { (short) start, (short) end });
			// Skips the '\n' or space that ended the line, so the next line does not start with
			// it.
			start = (end < chars.length && (chars[end] == '\n' || chars[end] == ' ')) ? end + 1 : end;
			if (end == chars.length) {
				break;
			}
		}
		short[][] result = new short[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws count lines from first, one under the other from y, centred in width when align is
	 * HCENTER (1), from x otherwise.
	 */
	public boolean drawLines(Graphics g, char[] chars, short[][] lines, int x, int y, int width, int align, int first, int count, byte state) {
		for (int i = first; i < first + count && i < lines.length; i++) {
			if ((align & Graphics.HCENTER) != 0) {
				drawRange(g, chars, lines[i][0], lines[i][1], x + (width >> 1), y, Graphics.HCENTER | Graphics.TOP, colour);
			} else {
				drawRange(g, chars, lines[i][0], lines[i][1], x, y, Graphics.LEFT | Graphics.TOP, colour);
			}
			y += lineHeight + lineSpacing;
		}
		// The result reports only the transition state, whether or not any lines were drawn.
		return isDone(state);
	}

	/**
	 * Wraps the text to the box and draws it centred across; VCENTER in the anchor centres the
	 * lines in the box's height, otherwise they start at its top.
	 */
	public boolean drawTextBox(Graphics g, char[] chars, int x, int y, int width, int height, int anchor, byte state) {
		short[][] lines = wrapLines(chars, width);
		if ((anchor & Graphics.VCENTER) != 0) {
			// Three lines of height 12 with spacing 2 in a 60-pixel box: (60-42+2)>>1 = 10 pixels
			// down.
			y += (height - lines.length * (lineHeight + lineSpacing) + lineSpacing) >> 1;
		}
		return drawLines(g, chars, lines, x, y, width, Graphics.HCENTER, 0, lines.length, state);
	}

	public boolean drawStringBox(Graphics g, String text, int x, int y, int width, int height, int anchor, byte state) {
		return drawTextBox(g, text.toCharArray(), x, y, width, height, anchor, state);
	}

	private boolean isDone(byte state) {
		switch (state) {
		case 0:
			return transitionTime >= OPEN_TIME;
		case 1:
			return transitionTime >= CLOSE_TIME;
		default:
			// State 2 (shown) is always done.
			return true;
		}
	}
}
