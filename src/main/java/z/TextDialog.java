/*
 * Runs a modal text dialog on the game canvas. Each static entry point builds a TextDialog and
 * stores it in the canvas's dialog field. show and readText then run the dialog's own loop, while
 * runAndWait paints it once and blocks on a worker thread. The constructor sets the frame from the
 * style and wraps the text into lines. runLoop then cycles through fixed 80 ms updates, repaints
 * and key handling until active turns false. paint and handleKeys share transitionState: 0 is
 * opening, 2 is fully shown and 1 is closing.
 */
package z;

import javax.microedition.lcdui.Graphics;

public final class TextDialog {
	/**
	 * The loop flag is set by runLoop and cleared by a finished closing draw, by a key press while
	 * closing, or by backspace on an empty buffer.
	 */
	private boolean active = false;

	/**
	 * Stays 0 except in mode 1, where a confirm key sets 1 and key 1 sets 2; show returns it.
	 */
	public int result = 0;
	public static boolean fastMode = false;
	public GameCanvas canvas;
	public int mode = 0;
	/**
	 * This is static, so paint always uses the style of the most recently constructed dialog.
	 */
	public static int style = 0;
	public TextRenderer renderer;
	public char[] text = new char[0];
	public short[][] lines;
	public char[] caption = new char[0];
	public int left = 0;
	public int top = 0;
	public int width = 0;
	public int height = 0;
	public int textTop = 0;
	public int bottomY = 0;
	public int arrowWidth = 0;
	public int arrowRows = 0;
	public int textX = 0;
	public int textY = 0;
	public int textWidth = 0;
	public int textHeight = 0;
	public int inputY = 0;
	/**
	 * -1 means no scroll, 1 means up and 2 means down; update repeats the scroll each 80 ms step
	 * until a key event resets this.
	 */
	public int pendingScroll = -1;
	public boolean scrollable = false;
	public int scrollOffset = 0;
	public int visibleLines = 0;
	public int flags = 0;

	private byte transitionState = 2;

	private TextDialog(int dialogMode, int dialogStyle, char[] textChars, char[] captionChars, TextRenderer textRenderer, GameCanvas gameCanvas, int dialogFlags) {
		style = dialogStyle;
		this.mode = dialogMode;
		text = textChars;
		caption = captionChars;
		// The byte cast keeps -1 as all bits set, so every flag test passes for runAndWait's -1.
		flags = (byte) dialogFlags;

		renderer = textRenderer;
		canvas = gameCanvas;
		// Styles 0 and 4 keep transitionState 2 and show text at once; styles 1, 2, 3 and 5 start
		// in state 0 and play the opening transition.
		switch (dialogStyle) {
		case 0:
			left = 0;
			top = 0;
			width = GameCanvas.SCREEN_WIDTH - left * 2;
			height = GameCanvas.SCREEN_HEIGHT - top;

			break;
		case 1:
		case 2:
		case 5:
			left = 63;
			top = 95;
			width = 171;
			height = 191;
			transitionState = 0;
			renderer.transitionTime = TextRenderer.OPEN_TIME;

			break;
		case 3:
			left = 0;
			top = 170;
			width = 133;
			height = 130;
			transitionState = 0;
			renderer.transitionTime = TextRenderer.OPEN_TIME;

			break;
		case 4:
			renderer.transitionTime = TextRenderer.OPEN_TIME;
			transitionState = 2;
			left = 20;
			top = 15;
			width = 200;
			height = 170;
		}

		// Worked for style 1 (top 95, height 191): textTop 97, bottomY 284, textX 65, textY 104,
		// textWidth 167, textHeight 191-4-10-4 = 173.
		this.textTop = this.top + 2;
		this.bottomY = this.top + this.height - 2;
		this.arrowRows = 5;
		this.arrowWidth = this.arrowRows * 2;
		this.textX = this.left + 2;
		this.textY = this.textTop + this.arrowRows + 2;
		this.textWidth = this.width - 4;
		this.textHeight = this.height - 4 - this.arrowRows * 2 - 4;
		this.lines = renderer.wrapLines(textChars, this.textWidth);
		// Spacing is subtracted once because no gap follows the last line; 3 lines of height 12
		// with spacing 2 give 3*14-2 = 40.
		int textPixelHeight = this.lines.length * (renderer.lineHeight + renderer.lineSpacing) - renderer.lineSpacing;
		this.pendingScroll = -1;
		if (textPixelHeight > this.textHeight) {
			this.scrollable = true;
		}

		// Integer division counts only whole lines; a partial line that fits is not counted.
		this.visibleLines = this.textHeight / (renderer.lineHeight + renderer.lineSpacing);
		switch (dialogStyle) {
		case 2:
			// center the text together with the input box below it
			this.textY += (this.textHeight - textPixelHeight - 16 - 8 >> 1);
			this.inputY = this.textY + textPixelHeight + 8;
		}
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);

		if (style == 0) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		} else if (style == 3) {
			GameCanvas.drawResultScreen(g);
		} else if (style == 4) {
			GameCanvas.drawIntroBackground(g);
		} else {
			GameCanvas.drawHeader(g);
		}

		if (style == 1 || style == 5) {
			GameCanvas.drawPlainPanel(g, 63, 65, 171, 221, 198, 33, 78, 6, 10, 29117, 3, 30);
			if (this.caption != null) {
				if (this.caption.length != 0) {
					this.renderer.drawChars(g, this.caption, 148, 80, 3);
				}
			}
		}

		// Clipping to the text area hides scrolled lines that fall partly outside it.
		g.setClip(this.textX, this.textY, this.textWidth, this.textHeight);
		boolean finished = false;

		switch (this.mode) {
		case 0:
		case 1:
		case 2:
			if (this.scrollable) {
				finished = this.renderer.drawLines(g, this.text, this.lines, this.textX, this.textY - this.scrollOffset % (this.renderer.lineHeight + this.renderer.lineSpacing), this.textWidth, 1, this.scrollOffset / (this.renderer.lineHeight + this.renderer.lineSpacing), this.visibleLines + 1, this.transitionState);
			} else if (fastMode) {
				// fastMode draws unscrolled text as fully shown, skipping the reveal.
				finished = this.renderer.drawTextBox(g, this.text, this.textX, this.textY, this.textWidth, this.textHeight, 3, (byte) 2);
			} else {
				finished = this.renderer.drawTextBox(g, this.text, this.textX, this.textY, this.textWidth, this.textHeight, 3, this.transitionState);
			}
			break;
		case 3:
			finished = this.renderer.drawTextBox(g, this.text, this.textX, this.textY, this.textWidth, this.textHeight, 17, this.transitionState);
		}

		// A finished draw in the opening state makes the text fully shown; a finished draw in the
		// closing state ends runLoop.
		if (finished) {
			if (this.transitionState == 0) {
				this.transitionState = 2;
			} else if (this.transitionState == 1) {
				this.active = false;
			}
		}

		g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		switch (this.mode) {
		case 3:
			g.drawRect(4, this.inputY, 231, 15);
			// Text-entry mode draws the keypad's current buffer inside a box below the prompt.
			this.renderer.drawStringBox(g, GameCanvas.keypad.textBuffer.toString(), 4, this.inputY, 232, 16, 3, this.transitionState);
		}

		if (this.scrollable) {
			g.setColor(0, 0, 0);

			// scroll arrows above and below the text area
			for (int row = 0; row < this.arrowRows; ++row) {
				int rowWidth = this.arrowWidth - 2 * row;
				// Centers each arrow row over the frame of the current style; rows narrow by 2
				// pixels per step, from arrowWidth 10 down to 2.
				int rowX = (style == 1 || style == 5) ? 63 + (171 - rowWidth >> 1) : (style == 3) ? 0 + (133 - rowWidth >> 1) : (240 - rowWidth >> 1);
				// The top arrow goes from 10 px wide at textTop+4 to 2 px at textTop, so it points
				// up; the bottom arrow mirrors it and points down.
				g.drawLine(rowX, this.textTop + this.arrowRows - row - 1, rowX + rowWidth - 1, this.textTop + this.arrowRows - row - 1);
				g.drawLine(rowX, this.bottomY - this.arrowRows + row, rowX + rowWidth - 1, this.bottomY - this.arrowRows + row);
			}
		}

		if ((style == 1 || style == 5) && GameCanvas.sprites[12] != null) {
			GameCanvas.sprites[12].draw(g, 1, 63, 300 - GameCanvas.sprites[12].frameHeight(0), (byte) 0);
		}

		// Mode 2, used by runAndWait, shows no soft keys.
		if (this.mode != 2) {
			GameCanvas.drawSoftKeys(g, this.flags);
		}
	}

	public static int show(int dialogMode, int dialogStyle, char[] textChars, char[] captionChars, TextRenderer textRenderer, GameCanvas gameCanvas, int dialogFlags) {
		// The canvas holds the dialog while the loop runs so its paint can delegate here; it is
		// cleared afterwards.
		gameCanvas.dialog = new TextDialog(dialogMode, dialogStyle, textChars, captionChars, textRenderer, gameCanvas, dialogFlags);
		gameCanvas.dialog.runLoop();
		int dialogResult = gameCanvas.dialog.result;
		gameCanvas.dialog = null;
		System.gc();
		return dialogResult;
	}

	public static String readText(char[] textChars, char[] captionChars, TextRenderer textRenderer, GameCanvas gameCanvas, int minLength, int maxLength) {
		// The buffer is emptied before the loop so earlier input cannot carry over; after the loop
		// the typed text is returned.
		GameCanvas.keypad.setTextEntry(true, maxLength);
		if (GameCanvas.keypad.textBuffer.length() > 0) {
			GameCanvas.keypad.textBuffer.delete(0, GameCanvas.keypad.textBuffer.length());
		}
		gameCanvas.dialog = new TextDialog(3, 2, textChars, captionChars, textRenderer, gameCanvas, 4);
		gameCanvas.dialog.runLoop();
		GameCanvas.keypad.setTextEntry(false, 0);
		gameCanvas.dialog = null;
		System.gc();
		return GameCanvas.keypad.textBuffer.toString();
	}

	/**
	 * Paints once synchronously, then blocks the caller until worker ends; no runLoop runs here,
	 * so nothing in this class reads keys meanwhile.
	 */
	public static void runAndWait(char[] textChars, char[] captionChars, TextRenderer textRenderer, Thread worker, GameCanvas gameCanvas) throws Exception {
		gameCanvas.dialog = new TextDialog(2, 1, textChars, captionChars, textRenderer, gameCanvas, -1);
		gameCanvas.repaint();
		gameCanvas.serviceRepaints();
		worker.join();
		gameCanvas.dialog = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Each step advances transitionTime by 3, and advances revealTime only while the text is fully
	 * shown.
	 */
	private void update() {
		this.renderer.transitionTime += 3;
		if (this.transitionState == 2) {
			this.renderer.revealTime += 3;
		}

		GameCanvas.playMusic(GameCanvas.musicTrack);
		if (this.scrollable) {
			if (this.pendingScroll == 1) {
				this.scrollUp();
			} else if (this.pendingScroll == 2) {
				this.scrollDown();
			}
		}

		switch (this.mode) {
		case 3:
			// Soft-key flags follow the buffer length: 4 when empty, 8 for 1 or 2 characters, 9
			// from 3. Only 9 has bit 1, which confirm needs.
			if (GameCanvas.keypad.textBuffer.length() == 0) {
				this.flags = 4;
			} else if (GameCanvas.keypad.textBuffer.length() < 3) {
				this.flags = 8;
			} else if (GameCanvas.keypad.textBuffer.length() >= 3) {
				this.flags = 9;
			}
		}
	}

	private void handleKeys() {
		if (GameCanvas.keypad != null) {
			while (GameCanvas.keypad.hasPendingKeys) {
				this.pendingScroll = -1;
				char key = GameCanvas.keypad.nextKey();
				if (GameCanvas.keypad.keyType == 0) {
					// During a transition, any key of type 0 skips the opening or ends the
					// closing; for keys 2 and 53 the method returns before the keyType reset at
					// the end.
					if (this.transitionState == 0) {
						this.transitionState = 2;
						this.renderer.transitionTime = TextRenderer.OPEN_TIME;
						if (key == 2 || key == 53) {
							return;
						}
					} else if (this.transitionState == 1) {
						this.active = false;
						if (key == 2 || key == 53) {
							return;
						}
					}
				}

				switch (GameCanvas.keypad.keyType) {
				case 0:
					switch (key) {
					case 0:
					case 2:
					case 53:
						switch (this.mode) {
						case 0:
						case 3:
							// Modes 0 and 3 ignore confirm without flag bit 1; otherwise they fall
							// through to start closing like mode 1.
							if ((this.flags & 1) != 1) {
								continue;
							}
						case 1:
							if (this.mode == 1) {
								this.result = 1;
							}

							this.transitionState = 1;
							// Resetting transitionTime restarts the closing animation from the
							// beginning.
							this.renderer.transitionTime = 0;
						default:
							continue;
						}
					case 1:
						switch (this.mode) {
						case 0:
							// In mode 0, key 1 closes only when flag bit 4 is set; in mode 3 it
							// deletes a character.
							if ((this.flags & 4) == 4) {
								this.transitionState = 1;
								this.renderer.transitionTime = 0;
							}
							continue;
						case 1:
							this.result = 2;
							this.transitionState = 1;
							this.renderer.transitionTime = 0;
							continue;
						case 3:
							this.backspace();
							continue;
						default:
							continue;
						}
					case 5:
					case 50:
						if (this.scrollable) {
							// Scrolls once now and records the direction so update keeps scrolling
							// while the key is held.
							this.pendingScroll = 1;
							this.scrollUp();
						}
						continue;
					case 6:
					case 56:
						if (this.scrollable) {
							this.pendingScroll = 2;
							this.scrollDown();
						}
						continue;
					case 9:
						// Key 9 deletes in any mode; on an empty buffer it closes the dialog.
						this.backspace();
						continue;
					default:
						continue;
					}
				case 1:
					// A key event of type 1 stops the held scroll.
					this.pendingScroll = -1;
				}
			}

			// Marks the key state as consumed after the queue is drained.
			GameCanvas.keypad.keyType = -100;
		}
	}

	private void backspace() {
		if (GameCanvas.keypad.textBuffer == null || GameCanvas.keypad.textBuffer.length() <= 0) {
			this.active = false;
		} else {
			GameCanvas.keypad.textBuffer.deleteCharAt(GameCanvas.keypad.textBuffer.length() - 1);
		}
	}

	private void scrollDown() {
		// Moves 10 px per step, clamped to (lines - visibleLines) * step; with 20 lines, 12
		// visible and step 14, the limit is 112.
		this.scrollOffset += 10;
		if (this.scrollOffset >= (this.lines.length - this.visibleLines) * (this.renderer.lineHeight + this.renderer.lineSpacing)) {
			this.scrollOffset = (this.lines.length - this.visibleLines) * (this.renderer.lineHeight + this.renderer.lineSpacing);
		}

	}

	private void scrollUp() {
		this.scrollOffset -= 10;
		if (this.scrollOffset < 0) {
			this.scrollOffset = 0;
		}

	}

	private void runLoop() {
		// Resetting the keypad drops keys pressed before the dialog opened; the reset after the
		// loop keeps dialog keys from leaking out.
		GameCanvas.keypad.reset();
		GameCanvas.lastFrameTime = System.currentTimeMillis();
		GameCanvas.frameTime = 0;
		this.active = true;
		while (this.active && GameCanvas.ready) {
			GameCanvas.needsRedraw = false;
			GameCanvas.frameTime += GameCanvas.elapsedFrameMillis();

			// fixed 80 ms update steps
			while (GameCanvas.frameTime > 80 && this.active) {
				GameCanvas.needsRedraw = true;
				this.update();
				GameCanvas.frameTime -= 80;
			}

			if (GameCanvas.needsRedraw) {
				this.canvas.repaint();
				this.canvas.serviceRepaints();
			}

			try {
				Thread.sleep(5L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			this.handleKeys();
		}

		GameCanvas.keypad.reset();
	}

}
