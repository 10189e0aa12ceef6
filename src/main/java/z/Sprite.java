package z;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * A sprite read from a .ajo or .aej file: frames made of rectangles around the anchor point, one
 * colour per frame for each variant, and timed animations over the frames.
 * <p>
 * The file is big-endian: byte variant count V; short frame count F; for each frame a byte piece
 * count n and n pieces {short x, short y, short width, short height}; V * F ints of colour
 * (0xAARRGGBB, alpha 0 draws nothing); byte animation count; for each animation a byte step count
 * and that many steps {short frame, short milliseconds}.
 */
public final class Sprite {

	/**
	 * Where each frame's record starts in frameData. A record is the piece count followed by x, y,
	 * width and height of each piece.
	 */
	public short[] frameOffsets;

	public short[] frameData;

	private int[][] colours;

	private short[][] animations;

	private int variant;

	public Sprite(byte[] data, int variant) {
		this(data, variant, true);
	}

	/**
	 * variant is the colour set drawn first; -1 leaves the choice to setFrame and draws set 0 until
	 * then. The flag asked for cached frames: frames are plain rectangles here, so there is nothing
	 * to cache.
	 */
	public Sprite(byte[] data, int variant, boolean cached) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Variant and piece counts are signed bytes, so a count above 127 reads as negative
			// and breaks the array sizes.
			int variants = in.readByte();
			int frames = in.readShort();
			frameOffsets = new short[frames];
			// This is a scratch table; it is trimmed to the real size once all frames are read.
			short[] table = new short[data.length / 2];
			int size = 0;
			for (int f = 0; f < frames; f++) {
				// Offsets are shorts, so frameData must stay below 32768 entries.
				frameOffsets[f] = (short) size;
				int pieces = in.readByte();
				table[size++] = (short) pieces;
				for (int i = 0; i < pieces * 4; i++) {
					table[size++] = in.readShort();
				}
			}
			frameData = new short[size];
			System.arraycopy(table, 0, frameData, 0, size);
			// Colours are stored variant by variant: all frames of set 0, then all frames of set
			// 1, and so on.
			colours = new int[variants][frames];
			for (int v = 0; v < variants; v++) {
				for (int f = 0; f < frames; f++) {
					colours[v][f] = in.readInt();
				}
			}
			animations = new short[in.readByte()][];
			for (int a = 0; a < animations.length; a++) {
				// Each step takes two entries, the frame and then its duration in ms.
				animations[a] = new short[in.readByte() * 2];
				for (int i = 0; i < animations[a].length; i++) {
					animations[a][i] = in.readShort();
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("bad sprite data");
		}
		// A negative variant selects set 0.
		setFrame(variant < 0 ? 0 : variant);
	}

	/**
	 * Picks the colour set, such as a medal's rank or a full or empty slot.
	 */
	public void setFrame(int variant) {
		// The value is not range-checked. A set outside the file fails only when draw indexes
		// colours.
		this.variant = variant;
	}

	public int measureFrame(short[] table, int index) {
		return table[index];
	}

	public int frameWidth(int frame) {
		return extent(frame, 1);
	}

	public int frameHeight(int frame) {
		return extent(frame, 2);
	}

	// the size of the frame's bounding box along x (axis 1) or y (axis 2)
	private int extent(int frame, int axis) {
		int offset = frameOffsets[frame];
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < frameData[offset]; i++) {
			// For axis 1 this reads x at +0 and width at +2; for axis 2 it reads y at +1 and
			// height at +3.
			int start = frameData[offset + 1 + i * 4 + axis - 1];
			min = Math.min(min, start);
			max = Math.max(max, start + frameData[offset + 1 + i * 4 + axis + 1]);
		}
		// A frame with no pieces measures 0. For pieces at x -5 width 10 and x 2 width 3, min is
		// -5 and max is 5, so the width is 10.
		return max < min ? 0 : max - min;
	}

	/**
	 * Draws a frame with its anchor at x, y; a non-zero transform mirrors it left to right. The
	 * graphics colour is left as it was.
	 */
	public void draw(Graphics g, int frame, int x, int y, byte transform) {
		int colour = colours[variant][frame];
		// Only alpha 0 skips the frame. Any other alpha is drawn fully opaque.
		if ((colour >>> 24) == 0) {
			return;
		}
		int previous = g.getColor();
		g.setColor(colour & 0xFFFFFF);
		int offset = frameOffsets[frame];
		for (int i = 0; i < frameData[offset]; i++) {
			int p = offset + 1 + i * 4;
			// Mirroring reflects each piece around the anchor: x 2 with width 3 becomes -5 to -2.
			int left = transform != 0 ? -(frameData[p] + frameData[p + 2]) : frameData[p];
			g.fillRect(x + left, y + frameData[p + 1], frameData[p + 2], frameData[p + 3]);
		}
		g.setColor(previous);
	}

	/**
	 * Draws the frame that animation anim shows at timeMs and returns it. A time before the start
	 * shows the first step; past its length a looping animation starts again, and one that does
	 * not loop draws nothing and returns -1.
	 */
	public int drawAnimated(Graphics g, int anim, int timeMs, int x, int y, byte transform, boolean loop) {
		return drawAt(g, anim, timeMs, x, y, transform, loop);
	}

	public int draw(Graphics g, int anim, long timeMs, int x, int y, boolean loop) {
		return drawAt(g, anim, timeMs, x, y, (byte) 0, loop);
	}

	public void drawAnimation(Graphics g, int anim, int timeMs, int x, int y, byte transform) {
		drawAt(g, anim, timeMs, x, y, transform, false);
	}

	private int drawAt(Graphics g, int anim, long timeMs, int x, int y, byte transform, boolean loop) {
		short[] steps = animations[anim];
		long length = 0;
		for (int i = 1; i < steps.length; i += 2) {
			length += steps[i];
		}
		long time = timeMs < 0 ? 0 : timeMs;
		if (loop) {
			// A looping animation must have a non-zero total length, or this modulo throws. With
			// steps of 100 and 200 ms, time 450 becomes 150, which shows the second step.
			time %= length;
		} else if (time >= length) {
			return -1;
		}
		int i = 0;
		// The loop stops because time is below the total length. A step with 0 ms is skipped.
		while (time >= steps[i + 1]) {
			time -= steps[i + 1];
			i += 2;
		}
		draw(g, steps[i], x, y, transform);
		return steps[i];
	}
}
