/*
 * Represents a character placed on the map and draws it each frame. The constructor picks a
 * template record from the id's range and sets defaults. resetLayout places the character using
 * its record fields, and draw renders the body, the name or title, a gauge and a marker frame.
 * Record fields are read by index through the inherited readInt, readShort, readByte and getText.
 * updateTitle must run before draw for the bracketed title to show, and both updateSelection and
 * resetLayout drive the sprite through applyAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 人物位置状态和回血状态类
 * 
 */
public final class CharacterState extends MapObject {

	/**
	 * Flipped between 0 and 1 at the end of each draw call that gets past the hidden check; hidden
	 * characters leave it unchanged.
	 */
	private int blinkState;
	/**
	 * Selects the marker frame in draw: 1 gives frame 3, 2 gives frame 1, 3 gives frame 0 and 4
	 * gives frame 2. Values 2 to 7 also draw the engine marker while the player's value is below
	 * 10.
	 */
	public byte displayType;
	/**
	 * Empty unless updateTitle found a non-empty text field 13; when set, draw shows it in place
	 * of the plain name.
	 */
	private String titleText;
	/** Marker sprite (MapManager loads "53"); frames 0-3 are the marks of display types 1-4. */
	public static Sprite effectSprite;
	/** Width of titleText in the small font. */
	private int nameWidth;
	/** Set by markDirty while the character recovers. */
	public boolean dirty;
	/** State from the server; 100 keeps the character from being picked. */
	public int statusCode;


	/**
	 * Reads short field 4; draw hides the name and title when it equals 300.
	 */
	public final int getStatus() {
		return readShort(4);
	}

	public CharacterState(int id) {
		blinkState = 0;
		titleText = "";
	
		// Ids 752900..752999 use recordB when it is loaded, and ids 100000..299999 use recordD.
		// Any other id, including the 7529xx range when recordB is null, uses recordA. Example:
		// 752905 / 100 = 7529.
		if (id / 100 == 7529 && GameWorld.recordB != null) {
			setTemplate(GameWorld.recordB);
		} else if (id / 100000 == 1 || id / 100000 == 2) {
			setTemplate(GameWorld.recordD);
		} else {
			setTemplate(GameWorld.recordA);
		}
		sprite.id = id;
		attributes = new Vector(10);
		type = 8;
		nameColor = Config.colorTable[4];
		nameStyle = 0;

		int kind = 0;
		// Ids 500000..599999 get type 16, which draw treats as hidden.
		if ((kind = id / 100000) == 5)
			type = 16;
	}

	public final void draw(Graphics g) {
		int Xpos, Ypos, top;
		Xpos = MapManager.getInstance().toViewX(x);
		Ypos = MapManager.getInstance().toViewY(y);

		MapManager.getInstance();
		// The name line sits 40 pixels plus one small-font line above the foot position.
		top = Ypos - 40 - Config.smallFont.getHeight();

		if (type == 16) {
			return;
		}
		super.drawBody(g, Xpos, Ypos);

		// A non-empty title replaces the name; it is centred using half its cached width and drawn
		// 15 pixels higher than the name would be.
		if (MainGameScreen.statusVisible && readShort(4) != 300) {
			if (titleText.equals("")) {
				if (sprite == null || !sprite.hidden) {
					super.drawName(g, Xpos, top);
				} else {
					super.drawName(g, Xpos, top);
				}
			} else {
				GameUtil.drawShadowText(g, titleText, Xpos - (nameWidth >> 1), top - 15,
						Config.smallFont, nameColor, nameStyle);
			}
		}
		// The gauge is 20 wide and 4 high, starts 11 pixels left of centre and is raised by byte
		// field 19. It shows field 10 against the maximum in field 11, and is skipped when field
		// 19 is zero or the maximum is not positive.
		int shield_x = 40;
		int shield_height = 4;
		int shield_width = shield_x >> 1;
		int shield_full = readInt(11);
		if (readByte(19) != 0 && shield_full > 0) {
			GameUtil.drawGauge(g, Xpos - 11, Ypos - 42 - readByte(19),
					shield_width, shield_height, readInt(10), readInt(11),
                    Config.colorTable[2], 0x3e3e3e,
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
		if (displayType > 1 && displayType < 8
				&& GameWorld.player.getValue() < 10) {
			GameEngine.getMarker().draw(g, Xpos, Ypos, 0);
		}
		if (blinkState > 0) {
			blinkState = 0;
			return;
		}
		blinkState = 1;
	}

	/**
	 * Draws the given frame of the shared effectSprite at the point, then advances its frame;
	 * nothing happens while no sprite is loaded.
	 */
	private static void drawEffect(int skill, int x, int y, Graphics g) {
		if (effectSprite != null) {
			effectSprite.setFrame(skill);
			effectSprite.draw(x, y, g);
			effectSprite.advanceFrame();
		}
	}

	public final void updateSelection() {
		// The key is 11 plus field 3 times 1000, so field 3 = 2 gives key 2011. The sprite's index
		// maps that key to an action number stored as text.
		int index = 11 + readInt(3) * 1000;
		if (sprite != null && sprite.index != null && sprite.index.get(index) != null) {
			applyAction(Integer.parseInt((String) sprite.index.get(index)));
			return;
		}
	}

	public final void updateTitle() {
		String v;
		// The title is the name (text 5) followed by text 13 in brackets, so Hero and Guard give
		// Hero[Guard]. Its width is cached so draw can centre it.
		if (!(v = getText(13)).equals("")) {
			StringBuffer sb = new StringBuffer();
			titleText = sb.append(getText(5)).append("[").append(v).append("]")
					.toString();
			nameWidth = Config.smallFont.stringWidth(titleText);
		} else {
			titleText = "";
		}
	}

	public final void resetLayout() {
		// Fields 1 and 2 are divided by 20 before updatePosition, so 100,60 becomes 5,3. The
		// sprite is reset before the action from the last two digits of field 3 is applied, so
		// 1205 gives action 5.
		int face = readInt(3);
		int x = readShort(1);
		int y = readShort(2);
		updatePosition(x / 20, y / 20);

		sprite.reset();
		applyAction(face % 100);
	}

	/**
	 * Sets dirty once; later calls leave it true.
	 */
	public final void markDirty(int isBloodRecover) {
		if (!dirty) {
			dirty = true;
		}
	}
	
	public final int getId() { 
		return readInt(0);
	}
	
	public final String getName() {
		return getText(5);
	}
	
	public final short getPower() {
		return readShort(14);
	}

	/**
	 * Delegates straight to the inherited tryMove.
	 */
	public final boolean setAction(byte type, boolean standBy, int fullWidth,
			int fullHeight) {
		return super.tryMove(type, standBy, fullWidth, fullHeight);
	}
}
