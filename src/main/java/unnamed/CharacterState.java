package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 人物位置状态和回血状态类
 * 
 */
public final class CharacterState extends MapObject {

	private int blinkState;
	public byte displayType;
	private String titleText;


	public final int getStatus() {
		return getShortAttr(4);
	}

	/**
	 * Ids 752900..752999 use recordB when it exists, ids 100000..299999 use recordD, and all
	 * others use recordA.
	 */
	public CharacterState(int id) {
		blinkState = 0;
		titleText = "";
	
		if (id / 100 == 7529 && GameWorld.recordB != null) {
			setRecord(GameWorld.recordB);
		} else if (id / 100000 == 1 || id / 100000 == 2) {
			setRecordData(GameWorld.recordD);
		} else {
			setRecord(GameWorld.recordA);
		}
		model.id = id;
		items = new Vector(10);
		displayState = 8;
		nameColor = Resources.colorTable[4];
		nameShadowColor = 0;

		int kind = 0;
		// Ids 500000..599999 get displayState 16, which draw treats as hidden.
		if ((kind = id / 100000) == 5)
			displayState = 16;
	}

	public final void draw(Graphics g) {
		int Xpos, Ypos, top;
		Xpos = MapManager.getInstance().toViewX(posX);
		Ypos = MapManager.getInstance().toViewY(posY);

		MapManager.getInstance();
		// The name sits 40 pixels plus one small-font line above the feet.
		top = Ypos - 40 - Resources.smallFont.getHeight();

		if (displayState == 16) {
			return;
		}
		super.drawBody(g, Xpos, Ypos);

		// A short attribute 4 of 300 suppresses the name and title.
		if (MainGameScreen.statusVisible && getShortAttr(4) != 300) {
			if (titleText.equals("")) {
				if (model == null || !model.highlighted) {
					super.drawName(g, Xpos, top);
				} else {
					super.drawName(g, Xpos, top);
				}
			} else {
				GameUtil.drawShadowText(g, titleText, Xpos - (nameWidth >> 1), top - 15,
						Resources.smallFont, nameColor, nameShadowColor);
			}
		}
		int shield_x = 40;
		int shield_height = 4;
		int shield_width = shield_x >> 1;
		int shield_full = getIntAttr(11);
		// The bar is drawn only with a nonzero byte attribute 19 and a positive attribute 11;
		// attribute 19 also lifts it.
		if (getByteAttr(19) != 0 && shield_full > 0) {
			GameUtil.drawBar(g, Xpos - 11, Ypos - 42 - getByteAttr(19),
					shield_width, shield_height, getIntAttr(10), getIntAttr(11),
                    Resources.colorTable[2], 0x3e3e3e,
					true);
		}
		switch (displayType) {
		case 1:
			drawEffect(3, Xpos, Ypos, g);
			break;
		case 2:
			drawEffect(1, Xpos, Ypos, g);
			break;
		case 3:
			drawEffect(0, Xpos, Ypos, g);
			break;
		case 4:
			drawEffect(2, Xpos, Ypos, g);
			break;
		}
		// The marker appears for display types 2..7 only while bvState is below 10.
		if (displayType > 1 && displayType < 8
				&& GameWorld.bvState.getValue() < 10) {
			GameEngine.getMarker().draw(g, Xpos, Ypos, 0);
		}
		// Toggles between 0 and 1 on each draw call.
		if (blinkState > 0) {
			blinkState = 0;
			return;
		}
		blinkState = 1;
	}

	private static void drawEffect(int skill, int x, int y, Graphics g) {
		if (effectSprite != null) {
			effectSprite.setAnimation(skill);
			effectSprite.draw(x, y, g);
			effectSprite.nextFrame();
		}
	}

	public final void updateSelection() {
		// The key is 11 plus attribute 3 times 1000; for example, 2 gives 2011.
		int index = 11 + getIntAttr(3) * 1000;
		if (model != null && model.properties != null && model.properties.get(index) != null) {
			setAppearance(Integer.parseInt((String) model.properties.get(index)));
			return;
		}
	}

	public final void updateTitle() {
		String v;
		if (!(v = getStringAttr(13)).equals("")) {
			StringBuffer sb = new StringBuffer();
			titleText = sb.append(getStringAttr(5)).append("[").append(v).append("]")
					.toString();
			nameWidth = Resources.smallFont.stringWidth(titleText);
		}
	}

	public final void resetLayout() {
		int face = getIntAttr(3);
		int x = getShortAttr(1);
		int y = getShortAttr(2);
		// Pixel position to 20-pixel tiles; for example, (45, 130) becomes (2, 6).
		setTilePosition(x / 20, y / 20);

		model.reset();
		// Only the last two digits of attribute 3 select the appearance.
		setAppearance(face % 100);
	}

	public final void markDirty(int isBloodRecover) {
		if (!dirty) {
			dirty = true;
		}
	}
	
	public final int getLevel() { 
		return getIntAttr(0);
	}
	
	public final String getName() {
		return getStringAttr(5);
	}
	
	public final short getPower() {
		return getShortAttr(14);
	}

	public final boolean setAction(byte type, boolean standBy, int fullWidth,
			int fullHeight) {
		return super.setAction(type, standBy, fullWidth, fullHeight);
	}
}
