/*
 * Shows one label cell: text with an optional icon, overlay glyph, background, sprite animation
 * and a countdown shade, all drawn by paintOverlay in a fixed layer order. The setters store these
 * parts, and setIcon and setOverlay also resize the box and compute xOffset and yOffset, which
 * painting later reads. setEvent, setEventAndIcon and setTimed set duration and startTime, which
 * drive the shade. setBlinkTime, setBadgeFrame and setItemType choose the animation and its frame.
 * load builds a label from a stream in a fixed field order.
 */
package unnamed;

public final class LabelItem extends Widget {

	private java.lang.String text3;

	private Glyph icon;

	public Sprite animation;

	private Sprite prefixIcon;

	private Sprite suffixIcon;

	/**
	 * Chooses where the animation is anchored and how it advances: 0 centres it and lifts it 10
	 * px, 1 keeps it still on frames 0 and 1, and 2 shifts it 4 px right and 4 px up.
	 */
	public byte alignment = 0;

	/**
	 * Passed as the last argument to every icon, overlay, frame and shade draw call; load sets it
	 * from the event image type.
	 */
	private byte alpha = 0;

	public int[] buffer;

	public int offset;

	public int yOffset = 0;

	private int xOffset = 0;

	private Glyph overlay;

	public byte flags2;

	/**
	 * Two image ids: index 0 is drawn when the cell is pinned and index 1 otherwise.
	 */
	private int[] frames;

	/**
	 * Countdown length in whole seconds; 0 turns the shade off.
	 */
	private int duration;

	private long startTime;

	/**
	 * Horizontal marquee shift of the text, in pixels, changed by 3 on each paint.
	 */
	private int scrollOffset2 = 0;

	public java.lang.String hint = null;

	/**
	 * One shared solid image for all labels, built once; the countdown shade draws it through a
	 * shrinking clip.
	 */
	private static javax.microedition.lcdui.Image blinkImage = GameUtil
			.createSolidImage(50, 50, 8, 1910568);

	private Item event = null;

	/**
	 * -1 means no fill colour.
	 */
	public int bgColor = -1;

	private Glyph background;

	/**
	 * The constructor ORs in bit 2048, so the text is centred both ways; when the superclass
	 * leaves width at 0, the box takes the string's width.
	 */
	public LabelItem(java.lang.String string, int i, int j, int k, int l) {
		super(i, j, k);
		layout();
		styleFlags = styleFlags | k | 2048;

		text3 = string;
		if (width == 0) {
			width = font.stringWidth(string);
		}
		kind = 2;
	}

	/**
	 * Placed at 0,0 with no layout call and no 2048 bit, so the text is drawn left-aligned through
	 * the marquee path.
	 */
	public LabelItem(java.lang.String string, int i, int j) {
		super(0, 0, j);
		text3 = string;
		color = i;
		if (width == 0) {
			width = font.stringWidth(string);
		}
		kind = 2;
	}

	public final Glyph getIcon() {
		return icon;
	}

	/**
	 * Width can only grow: a 40 px box with 60 px text becomes 60, but 20 px text leaves it at 40.
	 */
	public final void setText(java.lang.String string) {
		text3 = string;
		if (width < font.stringWidth(string)) {
			width = font.stringWidth(string);
		}
	}

	public final java.lang.String getText() {
		return text3;
	}

	public final Glyph getOverlay() {
		return overlay;
	}

	/**
	 * The box takes the overlay's size, so yOffset works out to 0; only afterwards does typeId
	 * 10024 add 25 px of height below it.
	 */
	public final void setOverlay(Glyph glyph) {
		overlay = glyph;
		if (glyph != null) {
			width = (width == glyph.getWidth()) ? width : glyph.getWidth();
			height = (height == glyph.getHeight()) ? height : glyph.getHeight();
			yOffset = (height >> 1) - (glyph.getHeight() >> 1);
			if (typeId == 10024) {
				height += 25;
			}

		}
	}

	public final void setBackground(Glyph glyph) {
		background = glyph;
	}

	public final void setFrames(int[] is) {
		frames = is;
	}

	/**
	 * The box is sized only when there is no overlay; flag 256 first sets width from computeWidth.
	 * A smaller icon is centred by offsets (height 30 with a 20 px icon gives yOffset 15-10=5),
	 * and a larger one enlarges the box instead.
	 */
	public final void setIcon(Glyph glyph) {
		icon = glyph;
		if (glyph != null && overlay == null) {
			if ((styleFlags & 256) != 0) {
				width = glyph.computeWidth();
			}
			if (glyph.getHeight() < height && overlay == null) {
				yOffset = (height >> 1) - (icon.getHeight() >> 1);
			} else {
				height = glyph.getHeight();
			}
			if (glyph.getWidth() < width) {
				xOffset = (width >> 1) - (glyph.getWidth() >> 1);
			} else {
				width = glyph.getWidth();
			}
		}
		// Clearing the icon, or setting either of these two ids, also drops the animation.
		if (glyph == null || glyph.getId() == 5610000
				|| glyph.getId() == 5821616) {
			animation = null;
		}

	}

	/**
	 * Reports event 2 to the host only when bit 262144 is set; markEvent sends the same event.
	 */
	public final void onBoundsChanged(int i, int j, int k, int l) {
		if ((262144 & styleFlags) != 0 && host != null) {
			host.onEvent(2, this);
		}
	}

	public final void setAlpha(int i) {
		alpha = (byte) i;
	}

	/**
	 * Draws the engine animation at the given widget's x plus this label's width, 10 px down and
	 * corrected for the host's scroll.
	 */
	public final void onPaintChild(javax.microedition.lcdui.Graphics g,
			Widget widget, int i, int j) {
		int x = widget.posX + width;
		int y = widget.posY + 10 - getScrollOffset(host);
		GameEngine.getInstance().drawAnimation(g, x, y, 1);
	}

	public final void paintOverlay(javax.microedition.lcdui.Graphics g) {

		int scrollOffset = getScrollOffset(host);
		int drawY = posY - scrollOffset + yOffset;
		// A zero height falls back to the small font's height for the visibility test.
		if (isOffScreen(drawY, height == 0 ? Config.smallFont.getHeight() : height)) {
			return;
		}
		// Background set by a grid script: a fill colour and/or an image under the content.
		if (bgColor != -1) {
			g.setColor(bgColor);
			g.fillRect(posX, posY - scrollOffset, width, height);
		}
		if (background != null) {
			background.draw(g, posX, posY - scrollOffset, 0);
		}

		if ((styleFlags & 512) != 0) {
			GameUtil.drawRoundPanel(g, posX, posY - scrollOffset, width, height,
					isPinned(), false);
		}
		if ((styleFlags & 2) != 0) {
			g.setColor(9191713);
			g.drawRect(posX, drawY, width, height);
		}

		// Only the first matching branch draws a frame: pinned uses the highlighted look, while
		// bit 262144, or bit 1024 with slots[8] of -1, uses the plain one.
		if (isPinned() && (styleFlags & 8) == 0) {
			if ((styleFlags & 8192) != 0) {
				paintFrames(g, posX, drawY, width, height, true);
			} else {
				GameUtil.drawEdgeBar(g, posX, drawY, width, height,
						true);
			}
		} else if (((styleFlags & 262144) != 0 && (styleFlags & 8) == 0)
				|| ((styleFlags & 1024) != 0 && slots[8] == -1)) {
			if ((styleFlags & 8192) != 0) {
				paintFrames(g, posX, drawY, width, height, false);
			} else {
				GameUtil.drawEdgeBar(g, posX, drawY, width, height,
						false);
			}
		} else if ((styleFlags & 1024) != 0 && slots[8] != -1) {
			GameUtil.drawEdgeBar(g, posX, drawY, width, height, true);
		} else if ((styleFlags & 32768) != 0) {
			if (slots[8] != -1) {
				GameUtil.drawWindowFrame(g, posX, posY, slots[0], slots[1],
						11781054, false, null);
			} else {
				GameUtil.drawWindowFrame(g, posX, posY, slots[0], slots[1],
						2964016, false, null);
			}
		}

		// Bit 4 fills a box 2 px narrower than the cell, with a border colour that depends on
		// isPinned.
		if ((styleFlags & 4) != 0) {
			int borderColor = Config.colorBorder;
			if (isPinned() == false) {
				g.setColor(0);
			} else {
				g.setColor(2236962);
				borderColor = Config.colorHighlight;
			}
			g.fillRect(posX, posY - scrollOffset, width - 2, height);
			g.setColor(borderColor);
			g.drawRect(posX, posY - scrollOffset, width - 2, height);
		}

		if ((styleFlags & 16384) != 0) {
			g.setColor(78601);
			g.fillRect(posX + 1, posY - scrollOffset + 1, width - 2,
					height - 2);
		}

		int iconWidth = 0;
		if (icon != null) {
			iconWidth = icon.getWidth();
		}
		int drawIconX = posX;

		if (text3 != null && text3 != "") {
			int textOffset = 0;
			int textWidth = GameUtil.getStringWidth(text3);

			// Bit 16777216 right-aligns and 2048 centres; width 100 with 40 px text gives a
			// centred offset of 30, and the icon's width is then added.
			if ((styleFlags & 16777216) != 0) {
				textOffset = width - textWidth;
			} else if ((styleFlags & 2048) != 0) {
				textOffset = (width - textWidth) >> 1;
			}

			int drawStartX = posX + textOffset + iconWidth;

			// Bit 256 places the text before the icon. With posX 10, offset 30 and a 16 px icon,
			// the start is 56-24=32, never less than posX, and the icon goes at 32+40+2=74.
			if ((styleFlags & 256) != 0) {

				drawStartX -= (iconWidth * 3 / 2);

				if (drawStartX < posX) {
					drawStartX = posX;
				}
				drawIconX = drawStartX + textWidth + 2;

			}

			if ((styleFlags & 2048) != 0) {
				int adjustedY = 0;

				font.getHeight();
				// Vertical centring: height 30 with a 12 px font gives adjustedY 9; a box no
				// taller than the font gets 0.
				int h = GameUtil.getFontHeight(font);
				if (height > h) {
					adjustedY = (height - h) >> 1;
				}
				GameUtil.drawOutlinedText(g, text3, drawStartX, drawY
						+ adjustedY, color, 1);
			} else {
				// text wider than the visible area scrolls left and wraps around
				if (slots[2] != -1 && textWidth > slots[0]) {
					scrollOffset2 -= 3;
					if (-scrollOffset2 >= slots[0] + 2) {
						scrollOffset2 = slots[0];
					}
				}
				// The first paint records posY in slots[2] and resets the marquee, so scrolling
				// starts on the next paint.
				if (slots[2] == -1 || slots[2] == 0) {
					slots[2] = posY;
					scrollOffset2 = 0;
				}
				// The text is clipped to its own row only when that row (slots[2] to
				// slots[2]+slots[1]) lies wholly inside the band slots[3] to slots[3]+slots[4].
				if (slots[0] != -1
						&& (height != 0 && slots[0] != 0 && ((slots[2] >= slots[3] && slots[2]
								+ slots[1] <= slots[3] + slots[4])))) {
					g.setClip(posX, slots[2], slots[0], slots[1]);
				}

				GameUtil.drawShadowTextDefault(g, text3,
						drawStartX + scrollOffset2, drawY
								+ ((height - GameUtil.getFontHeight(font) + GameUtil.fontHeight) >> 1)
								- yOffset, color, 0);
				// Widens the clip back to the full band; otherwise the layers drawn later would
				// stay inside this label's row.
				if (slots[0] != -1 && height != 0 && slots[0] != 0) {
					g.setClip(0, slots[3], getScreenWidth(),
							slots[4]);
				}

			}

		}

		// The icon is centred inside the overlay; with no overlay, bit 8192 centres it in the box
		// and otherwise xOffset from setIcon applies.
		if (overlay != null) {
			overlay.draw(g, drawIconX, drawY, alpha);
			if (icon != null) {
				icon.draw(g,
						drawIconX
								+ ((overlay.getWidth() - icon.getWidth()) >> 1),
						drawY + ((overlay.getHeight() - icon.getHeight()) >> 1),
						alpha);
			}
		} else if (icon != null) {

			if ((styleFlags & 8192) != 0) {
				icon.draw(g, drawIconX
						+ ((width - icon.getWidth()) >> 1), drawY
						+ ((height - icon.getHeight()) >> 1), alpha);
			} else {
				icon.draw(g, drawIconX + xOffset, drawY, alpha);
			}

		}

		// countdown: the shaded image shrinks from the top as the duration elapses
		if (duration != 0 && ((System.currentTimeMillis() - startTime)
				/ 1000 < duration)) {
			// Runs only with an icon. Nonzero slots[0] and slots[1] permanently replace the width
			// and height. With height 40, duration 10 and 3 s elapsed, currentpercent is 12, so
			// the clip starts 12 px down and is 28 px tall.
			javax.microedition.lcdui.Image img = blinkImage;

			if (icon != null) {
				if (slots[0] != 0) {
					width = slots[0];
				}
				if (slots[1] != 0) {
					height = slots[1];
				}
				int currentpercent = ((int) (System.currentTimeMillis() - startTime)
						/ 1000)
						* height / duration;

				if (height - currentpercent >= 0) {

					// The clip starts currentpercent pixels lower, so the visible shade shrinks
					// from the top. The image itself stays anchored at the label's scrolled top.
					g.setClip(posX, posY - scrollOffset + currentpercent, width, height
							- currentpercent);
					g.drawImage(img, posX, posY - scrollOffset, alpha);
					// Restores a full-screen clip so that the theme and animation are not cut.
					g.setClip(0, 0, getScreenWidth(),
							getScreenHeight());

				}

			}
		}
		if (theme != null) {
			// The theme is moved to the scrolled position on every paint before it draws.
			theme.setPosition(posX, posY - scrollOffset);
			theme.paintOverlay(g);
		}

		// The animation sits under the icon, or under the icon centred in the overlay; overlays
		// with ids 49 or 50 raise it by 20 px.
		if (animation != null) {

			int x = posX;
			int y = posY - yOffset;

			if (overlay != null && icon != null) {
				x += ((overlay.getWidth() - icon.getWidth()) >> 1);
				y += (((overlay.getHeight() - icon.getHeight()) >> 1) + icon
						.getHeight());
			} else {
				x += xOffset;
				y += height;
			}
			if (overlay != null
					&& (overlay.getId() == 49 || overlay.getId() == 50)) {
				y -= 20;
			}

			if (alignment == 0) {
				x += (width / 2);
				y -= 10;
			} else if (alignment == 2) {
				x += 4;
				y -= 4;
			}
			// With alignment 1, frames 0 and 1 stay still and only frames 2 and up advance.
			if (alignment != 1 || animation.getFrameIndex() >= 2) {
				animation.advanceFrame();
			}
			// Prefix and suffix sprites appear only while an animation exists, and they are drawn
			// under it at the same point.
			if (prefixIcon != null) {
				prefixIcon.draw(x, y - scrollOffset, g);
				prefixIcon.advanceFrame();
			}
			if (suffixIcon != null) {
				suffixIcon.draw(x, y - scrollOffset, g);
				suffixIcon.advanceFrame();
			}
			animation.draw(x, y - scrollOffset, g);
		}
	}

	/**
	 * The frames[0] image sets the widget's width and height, even when frames[1] is the one
	 * drawn. Any exception, such as a missing frames array, skips drawing silently.
	 */
	private void paintFrames(javax.microedition.lcdui.Graphics g, int i, int j,
			int k, int l, boolean flag) {
		try {
			javax.microedition.lcdui.Image image = Glyph
					.getOrLoadImage(frames[0]);
			width = (k == image.getWidth()) ? k : image.getWidth();
			height = (l == image.getHeight()) ? l : image.getHeight();
			if (flag) {
				Sprite.drawRegion(g, image, 0, 0, width, height, alpha,
						i, j, 0);
			} else {
				Sprite.drawRegion(
						g,
						Glyph.getOrLoadImage(frames[1]),
						0,
						0,
						width,
						height,
						alpha,
						i, j, 0);
			}
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * The reads must match the stream order exactly, including the two discarded fields. The final
	 * text is present only when isInWhiteList is true, and an icon is made only for a positive
	 * code.
	 */
	public static Widget load(int i, byte byte0,
			java.io.DataInputStream dis) throws java.io.IOException {
		LabelItem widget = new LabelItem("", 0, 0, 0, -1);
		dis.readUTF();
		Widget.readFrom(widget, i, byte0, dis);
		widget.setText(dis.readUTF());
		int iconcode = dis.readInt();
		byte y = dis.readByte();
		if (iconcode > 0) {
			widget.setIcon(new Glyph(iconcode, y));
		}
		int eventalpha = 0;
		byte eventImageType = dis.readByte();
		dis.readByte();
		// Bit 1 takes precedence over bit 2; mapStateCode then turns 0, 1 or 2 into the alpha
		// value.
		if ((eventImageType & 0x01) != 0) {
			eventalpha = 1;
		} else if ((eventImageType & 0x02) != 0) {
			eventalpha = 2;
		}

		eventalpha = mapStateCode(eventalpha);
		widget.alpha = (byte) eventalpha;
		widget.layoutMode = dis.readByte();
		if (GameUtil.isInWhiteList()) {
			widget.text = dis.readUTF();
		}
		widget.onUpdate();
		return widget;
	}

	public final void setBlinkTime(long itemId) {
		int index;
		// Uses the id's last decimal digit: 123457 gives 7, so in category 100 or 209 it selects
		// frame 1 with alignment 1. Any other case clears the animation.
		if ((index = (int) (itemId % 10)) >= 6
				&& (Item.isInCategory(100, itemId) || Item
						.isInCategory(209, itemId))) {
			animation = Sprite.loadSprite("2020000",
					Config.pathParts[3], 0);
			animation.setFrame(index - 6);
			alignment = 1;
		} else {
			animation = null;
			alignment = 0;
		}
	}

	public final void setBadgeFrame(byte value) {
		byte frame;
		// Values 6 to 9 select frames 0 to 3; any other value leaves the current animation
		// untouched.
		if ((frame = (byte) (value - 6)) >= 0 && frame <= 3) {
			animation = Sprite.loadSprite("2020000",
					Config.pathParts[3], 0);
			animation.setFrame(frame);
			alignment = 1;
		}
	}

	/**
	 * A null event keeps the previous state. The event's amount and updateTime feed the countdown,
	 * and the blink animation is then chosen from its code.
	 */
	public final void setEvent(Item event) {
		if (event == null) {
			return;
		} else {
			this.event = event;
			duration = event.amount;
			startTime = event.updateTime;
			setIcon(event.getIcon());
			setBlinkTime(event.code);
			return;
		}
	}

	public final void setTimed(int duration, long startTime, Glyph icon) {
		this.duration = duration;
		this.startTime = startTime;
		setIcon(icon);
	}

	/**
	 * Same as setEvent but without choosing a blink animation.
	 */
	public final void setEventAndIcon(Item event) {
		if (event == null) {
			return;
		} else {
			this.event = event;
			duration = event.amount;
			startTime = event.updateTime;
			setIcon(event.getIcon());
			return;
		}
	}

	public final Item getEvent() {
		return event;
	}

	/**
	 * A sprite without data is added to WindowManager's tempList.
	 */
	public final void setAnimation(Sprite sprite) {
		animation = sprite;
		if (animation != null && animation.data == null) {
			WindowManager.getInstance().tempList.addElement(this);
		}
	}

	public final Sprite getAnimation() {
		return animation;
	}

	public final void setAnimationFrame(int i) {
		if (animation != null) {
			animation.setFrame(i);
		}
	}

	public final void setItemType(int i, int j, int k, int l) {
		// Example: i=312345 gives group 3, and umIndex 312345%100000/100=123 becomes sprite name
		// 1230000. Groups outside 1 to 4, 7 and 8 leave the animation null.
		int group = i / 100000;
		int itemgroup = 0;
		animation = null;
		if (group == 1 || group == 2) {
			int subindex;
			// A zero j defaults to 1 for group 1 and 5 for group 2; the result is offset by 700500
			// before setSlot.
			if (j == 0 && group == 1) {
				subindex = 1;
			} else if (j == 0 && group == 2) {
				subindex = 5;
			} else {
				subindex = j;
			}
			subindex = 700500 + subindex;

			animation = Sprite.loadSprite(
					Integer.toString(1001), Config.pathParts[3],
					1);
			// With k==1 the method returns here and skips the shared frame reset below; actionKind
			// 0x10 selects heroskill 3 and anything else keeps 1.
			if (k == 1) {
				int heroskill = 1;

				if (GameWorld.player != null) {
					animation.ids = GameWorld.player.sprite.ids;
				}
				animation.data = GameWorld.dataA;
				// This cast assumes player is an AutoHuntPanel whenever a player exists.
				if (GameWorld.player != null)
				switch (((AutoHuntPanel) GameWorld.player).controller.actionKind) {
				case 0x10:
					heroskill = 3;
					break;
				}

				animation.setFrame(NetMessageHandler.lookupValue(heroskill, 0, animation.id == 1001 ? GameWorld.storeA
						: animation.index));
				return;
			} else {
				Sprite.applyVariant(animation, group);
				animation.setSlot(subindex, 1);
			}
		}
		else if (group == 8) {
			animation = NetMessageHandler.loadTileSet(i, true, 0, null);
		}

		else if (group == 4 || group == 3 || group == 7) {
			int umIndex = i % 100000 / 100;
			itemgroup = group;
			umIndex *= 10000;
			if (group == 3) {
				animation = Sprite.loadSprite(Integer.toString(umIndex),
						Config.pathParts[3], 1);

			} else {
				animation = Sprite.loadSprite(Integer.toString(umIndex),
						Config.pathParts[3], 0);

			}
		}

		// Group 3 asks lookupCode for its frame and resets the prefix sprite when l is nonzero;
		// group 4 reads its frame from the index entry keyed i*1000+11, if that entry exists.
		if (animation != null) {
			animation.setFrame(0);
			if (itemgroup == 3) {
				if (l != 0 && prefixIcon != null) {
					prefixIcon.setFrame(0);
					prefixIcon.setFlag(1, true);
				}

				animation.setFrame(NetMessageHandler.lookupCode(i, 1, 1,
						animation.index, 0));
			} else if (itemgroup == 4) {
				int subindex = i * 1000 + 11;
				if (animation != null && animation.index != null
						&& animation.index.get(subindex) != null) {
					animation.setFrame(Integer
							.parseInt((java.lang.String) animation.index
									.get(subindex)));
				}
			}
		}
	}

	public final void clearAnimation() {
		animation = null;
	}

	public final void onPressAt(int i, int j) {
	}

	public final void onDragAt(int i, int j) {
	}

	public final void onReleaseAt(int i, int j) {
	}

	/**
	 * Only keyCodes[6] or keyCodes[1] reach the host, and only when a host is set.
	 */
	public final void markEvent(int code) {
		if ((code != Config.keyCodes[6] && code != Config.keyCodes[1])
				|| host == null) {
			return;
		} else {
			host.onEvent(2, this);
			return;
		}
	}

	/**
	 * Returns the label's on-screen y, that is, posY minus the host's scroll offset.
	 */
	public final int getPadding() {
		int padding = getScrollOffset(host);
		return posY - padding;
	}

	public final int getHeight2() {
		return height;
	}

	public final void loadIcons(int i) {
		prefixIcon = GameUtil.loadRewardSprite(i, 0);
		suffixIcon = GameUtil.loadRewardSprite(i, 1);

	}

	/** Id of the item or mount this cell shows (-1 or 0 when empty); read back from the selected cell. */
	public int itemId;

	/** Craftable flag of the item in this cell (0 means it cannot be made). */
	public int canMake;

	/** Id of the charm placed in this cell; -1 means no charm. */
	public int tag = -1;

	/** Icon id of the item this cell shows (0 when empty); GameEngine reloads the icon from it. */
	public int itemCode;

	/** Grid id and overlay frame index of an equipment slot cell (GameEngine's unseal panel). */
	public int row;
	public int frameIndex;

	public final void setIconId(int iconId) {
		this.itemCode = iconId;
	}
}
