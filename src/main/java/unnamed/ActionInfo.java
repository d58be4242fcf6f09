/*
 * Holds one positioned entry of a list or text block: a string, a glyph image or an animated
 * sprite, plus optional tag, time, hint and trigger-key values. A constructor picks the content
 * and measures its size, callers then set position and values, and draw renders it. Overlong text
 * scrolls as a marquee, and a selected entry gets a blinking underline.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ActionInfo {
	public String text = null;

	private int highlightColor = 0;

	private Font font;

	public int x, y, width, height, gap;

	public int tag = -1;

	public Glyph glyph;

	public long startTime = -1L;

	public long endTime = -1L;

	public Sprite sprite;

	public String hint = "";

	public byte align = 0;

	public byte triggerKey = -1;

	public ActionInfo next;

	private int blinkCounter = 0;

	public int scrollOffset = 0;

	public ActionInfo(String text, int highlightColor, Font font) {
		this.text = text;
		this.highlightColor = highlightColor;
		this.font = font;
		this.width = GameUtil.getStringWidth(this.text);
		this.height = GameUtil.getFontHeight(font);
	}

	public ActionInfo(int glyphId, int state) {
		this.glyph = new Glyph(glyphId, state);
		if (this.glyph.image == null) {
			// A glyph whose image failed to load is replaced by a fixed fallback glyph, so size
			// and drawing still work.
			this.glyph = new Glyph(5920000);
		}
		if (this.glyph != null) {
			this.width = this.glyph.computeWidth();
			this.height = this.glyph.getHeight();
		} else {
			GameView.frameTimes[14] = glyphId;
		}
	}

	public ActionInfo(Sprite sprite) {
		this.sprite = sprite;
		if (this.sprite != null) {
			// Sprites get a fixed 16x16 box; a null sprite leaves width and height at 0.
			this.width = 16;
			this.height = 16;
		}
	}

	public final int getX() {
		return x;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int newY) {
		y = newY;
	}

	public final void setGap(int newGap) {
		gap = newGap;
	}

	/**
	 * The height of the whole text block the entry belongs to; pages stack by this height.
	 */
	public final void setContentHeight(int contentHeight) {
		height = contentHeight;
	}

	public final boolean hasValue() {
		// False only while tag, both times and hint keep their initial values; changing any one of
		// them lets draw show the underline.
		if (tag == -1 && startTime == -1 && endTime == -1 && hint.equals("")) {
			return false;
		}
		return true;
	}

	public final void setTag(int newTag) {
		tag = newTag;
	}

	public final void setState(int tag, int itemId, int type, byte align) {
		this.tag = tag;
		this.startTime = itemId;
		this.endTime = type;
		this.align = align;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final void setAlign(byte align) {
		this.align = align;
	}

	public final void setHint(String hint) {
		this.hint = hint;
	}

	public final void setTriggerKey(byte triggerKey) {
		this.triggerKey = triggerKey;
		this.scrollOffset = 0;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public final int measureHeight() {
		int i = 0;

		// The sprite case measures a fixed image, not the sprite itself; a plain text entry
		// measures 0.
		if (sprite != null) {
			return Glyph.getOrLoadImage(5521616).getHeight();
		}
		if (glyph == null) {
			return 0;
		}
		if (glyph != null) {
			i += glyph.getHeight();
		}
		return i;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void draw(final Graphics g, final int xOffset, final int yOffset, final int itemY, final int selectedItem, final boolean hasDirection, final boolean hasFocus, final int maxWidth) {
		int yGap = 0;
		if (text != null && text.length() > 0) {
			// Marquee: while the text is wider than maxWidth + 2 and hasDirection holds, each call
			// moves it 3 px left; with maxWidth 60 the offset runs 0, -3 … -63, then jumps to 60
			// and comes in from the right.
			if (width > maxWidth + 2) {
				if (hasDirection) {
					scrollOffset -= 3;
					if (-scrollOffset >= maxWidth + 2) {
						scrollOffset = maxWidth ;
					}
				}
			}
			GameUtil.drawOutlinedText(g, text, x + xOffset + scrollOffset, y + yOffset + itemY + (height > GameUtil.getFontHeight(Config.smallFont) ? (font.getHeight() - GameUtil.getFontHeight(font)) >> 1 : 0), highlightColor, 1);
		}
		else if (glyph != null) {
			if (height < GameUtil.getFontHeight(Config.smallFont)) {
				// Centres a short glyph on the small-font line: a font height of 16 and a glyph
				// height of 10 give yGap 3.
				yGap = GameUtil.getFontHeight(Config.smallFont) - height >> 1;
			}
			glyph.draw(g, x + xOffset, y + yOffset + itemY + yGap, 0);
		}
		if (sprite != null) {
			// The sprite advances one frame per draw and is placed below the content, at y +
			// height.
			sprite.advanceFrame();
			sprite.draw(x + xOffset, y + yOffset + itemY + yGap + height, g);
		}

		if (hasValue() && selectedItem == triggerKey && hasDirection && hasFocus) {
			int color = 0xff0000;
			if (highlightColor != 0) {
				color = highlightColor;
			}
			// blinkCounter only counts while the underline is shown; every eighth such draw paints
			// it white.
			color = blinkCounter++ % 8 == 7 ? 0xffffff : color;
			int w = 0;
			if (text != null && text.length() > 0) {
				w = GameUtil.getStringWidth(text);
			}
			else if (glyph != null) {
				w = glyph.getWidth();
			}

			g.setColor(color);
			// The underline sits 2 px above the entry's bottom and is skipped for content 5 px
			// wide or narrower.
			if (w > 5) {
				g.drawLine(x + xOffset, y + yOffset + itemY + height - 2 + yGap, x + xOffset + w, y + yOffset + itemY + height - 2 + yGap);
			}
		}
	}
}
