package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for map entities; update and draw do nothing unless overridden.
 */
public abstract class MapObject
{
    public short col;
    public short row;

    public int x, y;

    public byte type;

    public Actor owner;

    public MapObject() {
        // empty
    }

    /** A unit at pixel (x, y) with a facing, full hp maxHp, its action controller and body sprite spriteId. */
    public MapObject(int x, int y, byte facing, int maxHp, int spriteId) {
        this.initBase(x, maxHp);
        this.placeAt(y, x, facing);
        this.setTemplate(GameWorld.recordA);
        this.sprite.id = spriteId;
    }

    public void update(int time) {
        // empty
    }

    public void draw(Graphics g) {
        // empty
    }

    // Members the unit code (ActionController, BattleUnit) uses on every map object.

    /** The object being talked to or used; NetMessageHandler.processPending acts on it. */
    public static MapObject current;
    /** Object under the cursor or tap. */
    public static MapObject hoverTarget;
    /** Object chosen as target. */
    public static MapObject selectedTarget;
    /** Last object tapped on the map. */
    public static MapObject lastClicked;

    /** Walks, fights and animates the object; made by initBase. */
    public ActionController controller;
    /** Body sprite. */
    public Sprite sprite;
    /** Layers that turn with the object: frame by facing, flag 2 mirrors them. */
    public Sprite gauge;
    public Sprite auxGauge;
    public Sprite skinAnim;
    public Sprite animation;
    /** 0 down, 1 right, 2 up, 3 left. */
    public byte facing;
    /** Id given at creation. */
    public int unitId;
    public String name = "";
    public int nameColor;
    /** Shadow colour of the name. */
    public int nameStyle;
    /** Server attribute slots (Variant), read by readInt, readShort, readByte and getText. */
    public java.util.Vector attributes;
    public int hp;
    public int maxHp;
    public int mp;
    /** Status bits from the server; 0x20 marks a dead unit (onDeath). */
    public int flags;
    /** Active status ids (skill states 2-6, buffs such as 4100 or 4601) with their values. */
    public AnimSet statuses = new AnimSet();
    /** Landing point of a leap, in pixels. */
    public short landingX;
    public short landingY;
    /** Least milliseconds between two steps; 0 steps every frame. */
    public int speedValue;
    /** Tiles (GridNode) still to walk; the player walks GameEngine.path instead. */
    public java.util.Vector pendingTargets;
    /** Objects hit by the running channel skill. */
    public java.util.Vector lastTargetSet = new java.util.Vector();
    /** Effects attached to the object; FloatingEffect.removeSelf takes them out. */
    public java.util.Vector effects = new java.util.Vector();
    /** Pet following this object. */
    public HuntingUnit huntingUnit;

    /** Base set-up of a unit: pixel x, full hp and its action controller. */
    public void initBase(int x, int maxHp) {
        this.x = x;
        this.hp = maxHp;
        this.maxHp = maxHp;
        this.controller = new ActionController(this);
    }

    /** Puts the object at pixel (x, y) with the given facing; the tile follows at 20 pixels. */
    public void placeAt(int y, int x, int facing) {
        this.x = x;
        this.y = y;
        this.col = (short)(x / 20);
        this.row = (short)(y / 20);
        this.facing = (byte)facing;
    }

    /** Moves the object onto a tile. */
    public void updatePosition(int tileX, int tileY) {
        this.col = (short)tileX;
        this.row = (short)tileY;
        this.x = tileX * 20;
        this.y = tileY * 20;
    }

    /** Loads the sprite of the given id (MessageSender's queued sprite requests). */
    public void load(int spriteId, int n) {
        this.sprite = Sprite.getSprite(spriteId, n, 0);
    }

    public void setSprite(Sprite sprite) {
        this.sprite = sprite;
    }

    /** Moves the object's animation on by one frame. */
    public void advance() {
        if (this.sprite != null) {
            this.sprite.advanceFrame();
        }
    }

    /** Copies a template sprite: data, images and frame index shared, the image ids its own. */
    public void setTemplate(Sprite template) {
        this.sprite = new Sprite();
        if (template == null) {
            return;
        }
        this.sprite.data = template.data;
        this.sprite.imageCache = template.imageCache;
        this.sprite.index = template.index;
        if (template.ids != null) {
            this.sprite.ids = new int[template.ids.length];
            System.arraycopy(template.ids, 0, this.sprite.ids, 0, template.ids.length);
        }
    }

    public int readInt(int index) {
        return ((Variant)this.attributes.elementAt(index)).getValue();
    }

    public short readShort(int index) {
        return (short)this.readInt(index);
    }

    public byte readByte(int index) {
        return (byte)this.readInt(index);
    }

    public String getText(int index) {
        return this.attributes.elementAt(index).toString();
    }

    /** Objects without an id of their own report 0. */
    public int getId() {
        return 0;
    }

    public int getHp() {
        return this.hp;
    }

    public int getMaxHp() {
        return this.maxHp;
    }

    public short getMp() {
        return (short)this.mp;
    }

    /** Re-reads the cached values from the attributes; units override it. */
    public void refresh() {
    }

    /** The role id is the id the object was created with (for the player its look id). */
    public int getRoleId() {
        return this.unitId;
    }

    /** The leading digit of a role id, e.g. 200305 gives 2. */
    public static int roleType(int roleId) {
        return roleId / 100000;
    }

    /** Motion ids are used as they are. */
    public byte getDirCode(int motion) {
        return (byte)motion;
    }

    /** Shows the sprite frame found for an action. */
    public void applyAction(int frame) {
        if (this.sprite != null) {
            this.sprite.setFrame(frame);
        }
    }

    /** Lets the sprite animate the action just applied (running flag 0x1). */
    public void resetMove() {
        if (this.sprite != null) {
            this.sprite.setFlag(1, true);
        }
    }

    /** Marks status id as active. */
    public void setStatus(int id, int value, short kind) {
        this.statuses.put(id, new Variant(value));
    }

    public boolean hasStatus(int id) {
        return this.statuses.get(id) != null;
    }

    /** True while status id does not hold the object back, i.e. it is not active. */
    public boolean hasFlag(int id) {
        return !this.hasStatus(id);
    }

    public void clearFlag(int id) {
        this.statuses.remove(id);
    }

    public void onDeath() {
        this.hp = 0;
        this.flags |= 0x20;
    }

    /** Forgets the tiles still to walk. */
    public void resetPath() {
        if (this.pendingTargets != null) {
            this.pendingTargets.removeAllElements();
        }
    }

    /** Starts talking to or using the object. */
    public static void interact(MapObject target) {
        MapObject.current = target;
        NetMessageHandler.getInstance().processPending();
    }

    public FloatingEffect addEffect(int effectId, int duration) {
        FloatingEffect effect = new FloatingEffect(this.x, this.y, effectId, duration, this);
        this.effects.addElement(effect);
        FloatingEffect.activeEffects.addElement(effect);
        return effect;
    }

    public void removeEffect(FloatingEffect effect) {
        if (effect != null) {
            effect.removeSelf();
        }
    }

    /**
     * Moves at most step pixels on each axis toward pixel (x, y). With checkMap a blocked
     * target tile stops the move and gives false.
     */
    public boolean tryMove(byte step, boolean checkMap, int x, int y) {
        int dx = x - this.x;
        int dy = y - this.y;
        if (dx > step) {
            dx = step;
        } else if (dx < -step) {
            dx = -step;
        }
        if (dy > step) {
            dy = step;
        } else if (dy < -step) {
            dy = -step;
        }
        // A pixel left of or above the map lies on no tile (division would round it to tile 0).
        if (checkMap && (this.x + dx < 0 || this.y + dy < 0 || MapManager.getInstance().isBlocked((this.x + dx) / 20, (this.y + dy) / 20))) {
            return false;
        }
        this.x += dx;
        this.y += dy;
        this.col = (short)(this.x / 20);
        this.row = (short)(this.y / 20);
        return true;
    }

    /**
     * One step in a direction code: Config.keyCodes[2..5] left, right, up, down, and 10000 to
     * 10003 the diagonals left-up, left-down, right-up, right-down.
     */
    public void playAnim(int dir, boolean isPlayer, boolean checkMap, byte stepX, byte stepY) {
        int dx = 0;
        int dy = 0;
        if (dir == Config.keyCodes[2] || dir == 10000 || dir == 10001) {
            dx = -stepX;
        } else if (dir == Config.keyCodes[3] || dir == 10002 || dir == 10003) {
            dx = stepX;
        }
        if (dir == Config.keyCodes[4] || dir == 10000 || dir == 10002) {
            dy = -stepY;
        } else if (dir == Config.keyCodes[5] || dir == 10001 || dir == 10003) {
            dy = stepY;
        }
        this.tryMove((byte)Math.max(stepX, stepY), checkMap, this.x + dx, this.y + dy);
        if (this.controller != null) {
            this.controller.syncPosition();
        }
    }

    /**
     * One step along the path (GameEngine.path for the player): the first tile is the one last
     * reached, the object walks toward the second and drops the first on arrival.
     */
    public void playAnimMove(int dir, byte stepX, byte stepY) {
        java.util.Vector path = this instanceof AutoHuntPanel ? GameEngine.path : this.pendingTargets;
        if (path == null || path.size() < 2) {
            return;
        }
        GridNode node = (GridNode)path.elementAt(1);
        int dx = node.column * 20 - this.x;
        int dy = node.row * 20 - this.y;
        if (dx != 0 || dy != 0) {
            if (Math.abs(dx) >= Math.abs(dy)) {
                this.facing = (byte)(dx > 0 ? 1 : 3);
            } else {
                this.facing = (byte)(dy > 0 ? 0 : 2);
            }
            if (this.controller != null) {
                this.controller.moveDir = ActionController.facingToCode(this.facing);
            }
        }
        this.tryMove((byte)Math.max(stepX, stepY), false, node.column * 20, node.row * 20);
        if (this.x == node.column * 20 && this.y == node.row * 20) {
            path.removeElementAt(0);
        }
        if (this.controller != null) {
            this.controller.syncPosition();
        }
    }

    public void drawBody(Graphics g, int x, int y) {
        if (this.sprite != null) {
            this.sprite.advanceFrame();
            this.sprite.draw(x, y, g);
        }
    }

    public void drawLayer(Sprite layer, Graphics g, int x, int y, byte frame) {
        if (layer == null) {
            return;
        }
        if (layer.getFrameIndex() != frame) {
            layer.setFrame(frame);
        }
        layer.advanceFrame();
        layer.draw(x, y, g);
    }

    /** The name centred above (x, y). */
    public void drawName(Graphics g, int x, int y) {
        GameUtil.drawShadowText(g, this.name, x - (Config.smallFont.stringWidth(this.name) >> 1), y, Config.smallFont, this.nameColor, this.nameStyle);
    }

    /** Draws and advances the attached sprite effects. */
    public void drawTooltip(Graphics g) {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            FloatingEffect effect = (FloatingEffect)this.effects.elementAt(i);
            if (effect.effectId != 0) {
                effect.paint(g);
                effect.update(0);
            }
        }
    }

    /** Draws and advances the attached floating texts and badges. */
    public void drawWarning(Graphics g) {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            FloatingEffect effect = (FloatingEffect)this.effects.elementAt(i);
            if (effect.effectId == 0) {
                effect.paint(g);
                effect.update(0);
            }
        }
    }

    // Members the map code (MapManager, AutoHuntPanel, HuntingUnit) and the screens use on every map object.

    /** Target in focus: the map draws the cursor on it and the HUD shows it; cleared with hoverTarget. */
    public static MapObject focusTarget;
    /** Code of the object the server asks to target next, and when it was set (kept 30 s). */
    public static int pendingCode;
    public static long pendingTime;
    /** True while the focused target may be attacked (cursor drawn red). */
    public static boolean showMarker;
    /** Set by MapManager.updateObject/isBlocked: the object is protected and cannot be picked. */
    public boolean blockedFlag;

    /** Paints the object; units override it, the rest draw through draw(g). */
    public void paint(Graphics g) {
        this.draw(g);
    }

    /** The status bits (0x8 hidden, 0x20 dead). */
    public short getFlags() {
        return (short)this.flags;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    /** Level shown for the object; units read it from their attributes, other objects have none. */
    public short getLevel() {
        return 0;
    }

    public String getName() {
        return this.name;
    }

    /** Guild id of a unit (attribute 15, the value GameEngine.isBossUnit matches against the player's marks). */
    public int getClanId() {
        return this.readInt(15);
    }

    /** Guild id the player's group rows (attributes 61-66) list. */
    public int getGroupId() {
        return this.getClanId();
    }

    /** Mark state GameEngine's target rule 3 tests; set by the server handler. */
    public int markState;

    public static void setShowMarker(boolean show) {
        showMarker = show;
    }

    /** Ring under the focused target at view (x, y), in the current colour when attackable, white otherwise. */
    public static void drawCursor(int x, int y, Graphics g) {
        if (!showMarker) {
            g.setColor(0xffffff);
        }
        g.drawArc(x - 12, y - 6, 24, 12, 0, 360);
    }

    /** Walks to tile (col, row): the tiles found by Pathfinder become pendingTargets, walked by action 8. */
    public void moveTo(byte col, byte row) {
        this.pendingTargets = Pathfinder.getInstance().findPath(new GridNode(this.col, this.row), new GridNode(col, row), 1000);
        if (this.controller != null && !this.controller.hasAction(8)) {
            this.controller.moveDir = ActionController.facingToCode(this.facing);
            this.controller.queueAction(8, 0);
        }
    }

    // Members the in-world HUD (MainGameScreen) reads from its target and the player.

    /** Mana cap, the counterpart of maxHp for the mana bar. */
    public int maxMp;

    public int getMaxMp() {
        return this.maxMp;
    }

    /** Strength class of the object shown by the HUD's target icon; objects without one report 0. */
    public int getAbilityFlags() {
        return 0;
    }

    /** Gives the player the ordinary name colour again (a special map sets colour 3 instead). */
    public static void updateFor(MapObject player) {
        player.nameColor = Config.colorTable[0];
    }
}
