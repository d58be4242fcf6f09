/*
 * Editable keypad text field: digit keys either append digits directly or cycle through a key's
 * letters multi-tap style, holding the current letter in a pending slot. forwardEvent drives
 * editing, and commitPending splices the pending letter into the committed text at the caret on a
 * later event once 500 ms have passed, or at once when another key is pressed or the caret moves.
 * paintOverlay draws the field with the pending letter shown inline and a blinking caret, or the
 * rows of lines2 when style flag 0x10 is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextCell extends Widget {

	/**
	 * Committed text; the multi-tap letter stays apart in pendingText until commitPending splices
	 * it in at caretPos.
	 */
	private StringBuffer text4 = new StringBuffer("");

	/**
	 * Insertion index into text4, advanced by commitPending and moved by the caret keys.
	 */
	private int caretPos;

	/**
	 * Index 0 is the maximum length, 1 the input mode (2 digits, 0 or 4 multi-tap, 4 also masked,
	 * 16 no caret when pinned), 2 the index of the digit key last used for multi-tap.
	 */
	public int[] settings = new int[3];

	/**
	 * Position within the current key's label for the next press; currentChar wraps it to 0.
	 */
	private byte tapIndex;

	/**
	 * Letter shown but not yet committed; pendingTime is when it was chosen, and a pendingTime of
	 * 0 makes the next commitPending run.
	 */
	private String pendingText = "";

	private long pendingTime;

	private String lastKey = "";

	/**
	 * Time of the last accepted input; digit keys are skipped while it is 0, and a gap of over
	 * 2000 ms resets multi-tap.
	 */
	private long lastInputTime;

	/**
	 * Indexed by blinkPhase, so the caret alternates between a bar and nothing.
	 */
	private String[] cursorChars = { "|", "" };

	/**
	 * Last caret move or blink toggle; tickBlink waits 100 ms from it.
	 */
	private long lastMoveTime;

	private byte blinkPhase;

	/**
	 * Rows drawn in multi-line mode and concatenated by joinLines.
	 */
	Vector lines2;

	public String[] items;

	public int[] itemValues;

	public TextCell(String initial, int maxLen, int cols, int rows, int align,
			int flags) {
		super(0, 0, 0);
		this.text4.append(initial);
		this.settings[0] = maxLen;
		this.settings[1] = 0;
		this.lines2 = new Vector();
	}

	/**
	 * Returns the neighbour state for a navigation key, or -1: left only when the caret is at the
	 * start, right only when it is at the end, so inside the text those keys move the caret
	 * instead. Leaving force-commits any pending letter.
	 */
	public final int getStateId(int key) {
		int resultId = -1;

		if ((key == Config.keyCodes[2]) && (this.normalState != -1)
				&& (this.caretPos <= 0)) {
			resultId = this.normalState;
		} else if ((key == Config.keyCodes[3]) && (this.focusState != -1)
				&& (this.caretPos >= this.text4.length())) {
			resultId = this.focusState;
		} else if ((key == Config.keyCodes[4]) && (this.pressedState != -1)) {
			resultId = this.pressedState;
		} else if ((key == Config.keyCodes[5]) && (this.disabledState != -1)) {
			resultId = this.disabledState;
		}
		if ((resultId != -1) && (!this.pendingText.equals(""))) {
			this.pendingTime = 0L;
			commitPending();
		}
		return resultId;
	}

	/**
	 * Multi-tap trace for a label such as abc: the first press commits any pending letter of
	 * another key and shows a; later presses show b, then c, then a again as tapIndex wraps. At
	 * the length limit the pending letter is dropped and no digit is taken.
	 */
	public final void forwardEvent(int key) {
		if (this.settings[0] <= this.text4.length()) {
			this.pendingText = "";
		} else {
			for (int i = 0; i < 10; i++) {
				// Digit keys sit at keyCodes[9] to keyCodes[18]; index i is both the digit and the
				// keyLabels entry.
				if (key == Config.keyCodes[i + 9]) {
					try {
						Thread.sleep(150L);
					} catch (InterruptedException localInterruptedException) {
					}
					int index = i;
					if (this.lastInputTime != 0L) {
						this.lastInputTime = System.currentTimeMillis();
						if (this.settings[1] == 2) {
							// Number mode appends the digit at the end, not at the caret.
							this.text4.append(index);
							this.caretPos += 1;
						} else if ((this.settings[1] == 0)
								|| (this.settings[1] == 4)) {
							// multi-tap: repeated presses of a key cycle through its letters
							if (this.lastKey.equals(currentChar(Config.keyLabels[index]))) {
								this.pendingTime = 0L;
								this.pendingText = currentChar(Config.keyLabels[index]);
								commitPending();
							} else {
								if (this.settings[2] != index) {
									this.settings[2] = index;
									this.pendingTime = 0L;
									commitPending();
									this.tapIndex = 0;
								}
								this.lastKey = (this.pendingText = currentChar(Config.keyLabels[index]));
								this.tapIndex = (byte) (this.tapIndex + 1);
								this.pendingTime = System.currentTimeMillis();
							}
						}
					}
				}
			}
			// Commits only if the pending letter is older than 500 ms, so a letter chosen just
			// above stays pending.
			commitPending();
		}
		// after a pause the multi-tap sequence starts over
		if (System.currentTimeMillis() - this.lastInputTime > 2000L) {
			this.lastInputTime = System.currentTimeMillis();
			this.tapIndex = 0;
			this.lastKey = "";
		}
		// Keeps the caret solid while a letter is being composed.
		if (!this.lastKey.equals("")) {
			this.blinkPhase = 0;
		}
		String text = this.text4.toString();

		// Delete drops the pending letter if there is one, otherwise the committed character
		// before the caret: abcd with caret 3 becomes abd with caret 2.
		if ((key == Config.keyCodes[7]) || (key == Config.keyCodes[45])) {
			this.lastKey = "";
			this.tapIndex = 0;
			if (!this.pendingText.equals("")) {
				this.pendingText = "";
			} else {
				int len = this.text4.length();
				if (len > 0) {
					if (this.caretPos <= 0) {
						return;
					}
					if (this.caretPos > text.length()) {
						this.caretPos = text.length();
					}
					StringBuffer result = null;
					result = GameUtil.appendText(result,
							text.substring(0, this.caretPos - 1));
					if (this.caretPos != len) {
						result = GameUtil.appendText(result,
								text.substring(this.caretPos, len));
					}
					this.text4 = new StringBuffer("");
					this.text4.append(result.toString());
					this.caretPos -= 1;
				}
			}
			if (this.caretPos < 0) {
				this.caretPos = 0;
				return;
			}
		} else if (key == Config.keyCodes[6]) {
			if (this.host != null) {
				this.host.onEvent(2, this);
			}
		} else if (key == Config.keyCodes[2]) {
			this.lastMoveTime = System.currentTimeMillis();
			this.blinkPhase = 0;
			// A pendingTime of 0 makes commitPending run now, so the pending letter is inserted at
			// the old caret before the caret moves.
			this.pendingTime = 0L;
			if (this.caretPos < 0) {
				this.caretPos = 0;
			}
			if (this.caretPos > text.length()) {
				this.caretPos = text.length();
			}
			commitPending();
			this.caretPos -= 1;
		} else if (key == Config.keyCodes[3]) {
			this.lastMoveTime = System.currentTimeMillis();
			this.blinkPhase = 0;
			this.pendingTime = 0L;
			if (this.caretPos < 0) {
				this.caretPos = 0;
			}
			if (this.caretPos > text.length()) {
				this.caretPos = text.length();
			}
			commitPending();
			this.caretPos += 1;
		}
	}

	/**
	 * Returns the character of label at tapIndex, first wrapping tapIndex to 0 once it has passed
	 * the end.
	 */
	private String currentChar(String label) {
		if (this.tapIndex >= label.length()) {
			this.tapIndex = 0;
		}
		return label.substring(this.tapIndex, this.tapIndex + 1);
	}

	/**
	 * Inserts pendingText at caretPos and steps the caret past it: abc with caret 1 and pending x
	 * gives axbc with caret 2. Returns false with no change if nothing is pending or the letter is
	 * 500 ms old or less.
	 */
	private boolean commitPending() {
		if (System.currentTimeMillis() - this.pendingTime <= 500L) {
			return false;
		}
		if (this.pendingText.equals("")) {
			return false;
		}
		String current = this.text4.toString();
		String composed;
		if (this.caretPos == 0) {
			composed = new StringBuffer().append(this.pendingText).append(
					current).toString();
		} else if ((this.caretPos > 0) && (this.caretPos < this.text4.length())) {
			composed = new StringBuffer().append(
					current.substring(0, this.caretPos)).append(
					this.pendingText).append(
					current.substring(this.caretPos, current.length()))
					.toString();
		} else {
			composed = new StringBuffer().append(current).append(
					this.pendingText).toString();
		}
		this.caretPos += 1;
		this.text4 = new StringBuffer(composed);
		this.pendingText = "";
		this.tapIndex = 0;
		this.lastKey = "";
		this.lastInputTime = System.currentTimeMillis();
		return true;
	}

	public final StringBuffer getText() {
		// Adds any pending letter at the end, not at the caret, and returns the field's own
		// buffer.
		this.text4.append(this.pendingText);
		this.pendingText = "";
		return this.text4;
	}

	public final StringBuffer joinLines() {
		// Rebuilds text4 from the rows of lines2; caretPos is left as it was.
		this.text4 = new StringBuffer("");
		int count = this.lines2.size();
		for (int i = 0; i < count; i++) {
			this.text4.append(this.lines2.elementAt(i));
		}
		return this.text4;
	}

	/**
	 * Passes 0, 2 and 4 through as 0, 2 and 65536; every other value gives 0.
	 */
	public static int mapConstraint(int rawValue) {
		switch (rawValue) {
		case 0:
			return 0;
		case 2:
			return 2;
		case 4:
			return 65536;
		}
		return 0;
	}

	public final int getIntValue() {
		int value = -1;
		// Only number mode parses; empty text gives -1, and non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		if ((this.settings[1] & 0x2) != 0) {
			String text = this.text4.toString();
			if (text.compareTo("") != 0) {
				value = Integer.parseInt(text);
			}
		}
		return value;
	}

	public final int getMaxSize() {
		return this.settings[0];
	}

	public final void setText(String s) {
		this.text4 = null;
		this.caretPos = s.length();
		this.text4 = new StringBuffer("");
		this.text4.append(s);
	}

	public final void appendText(String s) {
		this.text4.append(s);
		this.caretPos = this.text4.length();
	}

	/**
	 * Toggles blinkPhase between 0 and 1 at most every 100 ms, paced by repaints rather than a
	 * timer.
	 */
	private void tickBlink() {
		if (System.currentTimeMillis() - this.lastMoveTime < 100L) {
			return;
		}
		this.lastMoveTime = System.currentTimeMillis();
		this.blinkPhase = (byte) (this.blinkPhase + 1);
		if (this.blinkPhase > 1) {
			this.blinkPhase = 0;
		}
	}

	public final void paintOverlay(Graphics g) {
		g.setFont(this.font);
		// Screen y: the widget position less the host's scroll offset.
		int y = this.posY - getScrollOffset(this.host);
		short textH = (short) this.font.getHeight();
		int lines = 1;
		if (this.height > textH) {
			lines = this.height / textH;
		}
		// Centres one font line in each row slot: height 30 with font height 12 gives 2 rows of 15
		// and pad (15 - 12) >> 1 = 1.
		short pad = (short) (this.height / (short) lines - textH >> 1);
		String text = this.text4.toString();
		int len;
		// Mode 4 shows one asterisk per committed character.
		if (this.settings[1] == 4) {
			len = text.length();
			text = "";
			for (int i = 0; i < len; i++) {
				text = new StringBuffer().append(text).append("*").toString();
			}
		}
		int maxWidth;
		int i;
		int cnt;
		int maxWidth1;
		int curLine;
		// When pinned, the pending letter is spliced into the shown text at the caret as
		// commitPending would do, and the caret is drawn after the widths of all characters before
		// it plus the pending letter.
		if (isPinned() && (this.settings[1] != 16)) {
			GameUtil.fillColorRect(g, this.posX, y, this.width, this.height, 0, 16777215);
			g.setColor(0);
			g.drawLine(this.posX, y, this.posX + this.width, y);
			g.drawLine(this.posX, y, this.posX, y + this.height);
			if (this.caretPos == 0) {
				text = new StringBuffer().append(this.pendingText).append(text)
						.toString();
			} else if ((this.caretPos > 0)
					&& (this.caretPos < this.text4.length())
					&& (!this.pendingText.equals(""))) {
				text = new StringBuffer().append(
						text.substring(0, this.caretPos)).append(
						this.pendingText).append(
						text.substring(this.caretPos, text.length())).toString();
			} else if (this.caretPos >= this.text4.toString().length()) {
				text = new StringBuffer().append(text).append(this.pendingText)
						.toString();
			}
			maxWidth = 0;
			for (i = 0; i < this.caretPos + this.pendingText.length(); i++) {
				if (text.length() > i) {
					maxWidth += this.font.charWidth(text.charAt(i));
				} else {
					// A caret index past the shown text is pulled back to its length.
					this.caretPos = text.length();
				}
			}
			// The caret is not drawn once it would fall outside the field width.
			if (maxWidth < this.width) {
				g.drawString(this.cursorChars[this.blinkPhase], this.posX
						+ maxWidth, y + pad - 1, 0);
			}
			tickBlink();
		} else {
			GameUtil.drawFrameBorder(g, this.posX, y, this.width, this.height,
					13552590, 0, Config.colorTable[10]);
		}
		// Multi-line mode draws lines2 rows while each fits the height, with the caret after the
		// last row's text.
		if ((this.styleFlags & 0x10) != 0) {
			if (isPinned()) {
				GameUtil.fillColorRect(g, this.posX, y, this.width, this.height, 0,
						16777215);
				g.setColor(0);
				g.drawLine(this.posX, y, this.posX + this.width, y);
				g.drawLine(this.posX, y, this.posX, y + this.height);
			}
			cnt = this.lines2.size();

			for (curLine = 0; curLine < cnt; curLine++) {
				if (y + pad + textH * (curLine + 1) > y + this.height) {
					break;
				}
				String rowText = (String) this.lines2.elementAt(curLine);
				g.setColor(0);
				g.drawString(rowText, this.posX + 2, y + pad + textH * curLine,
						0);
			}
			if (isPinned()) {
				maxWidth1 = 0;
				curLine = 0;
				if (cnt > 0) {
					String lastLine = (String) this.lines2.elementAt(cnt - 1);
					for (i = 0; i < lastLine.length(); i++) {
						if (lastLine.length() > i) {
							maxWidth1 += this.font.charWidth(lastLine.charAt(i));
						}
					}
					curLine = (short) (cnt - 1);
				}
				if (y + pad + textH * (curLine + 1) <= y + this.height) {
					g.drawString(this.cursorChars[this.blinkPhase], this.posX
							+ 1 + maxWidth1, y + pad + textH * curLine, 0);
				}
				tickBlink();
			}
		} else {
			// Single-line text is clipped to the field box plus one pixel.
			g.setClip(this.posX, y, this.width + 1, this.height + 1);
			g.setColor(0);
			g.drawString(text, this.posX + 2, y + pad, 0);
		}
		GameUtil.clipToScreen(g);
	}

	/**
	 * Returns the field's on-screen y, computed the same way as in paintOverlay.
	 */
	public final int getPadding() {
		int scrollY = getScrollOffset(this.host);
		int ph;
		return ph = this.posY - scrollY;
	}

	/**
	 * True for a field in number mode (input mode bit 2), the only mode whose value getIntValue
	 * reads; such a field left without text counts as empty for GameMenuHandler's input dialog.
	 */
	public final boolean isEmpty() {
		return (this.settings[1] & 0x2) != 0;
	}
}
