/*
 * Runs an automatically acting unit that follows GameWorld.player and fights targets near it.
 * update drives a state machine: 11 picks a target from the pending list or the explicit targets,
 * 7 walks toward a target or the player through pursueTarget, 2 waits out the fire delay and
 * queues attack actions on the controller, and 9 waits for the attack animation before returning
 * to 2. enqueueTarget and setTarget feed targets in and reset the state to 11. The static
 * visitedTargets list is shared by all units, so successive picks move on to other candidates.
 * Distances are Chebyshev distances in 20-pixel tiles.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 自動行動的角色單位 (繼承 MapObject)
 * 負責跟隨主角、選擇目標、移動與攻擊的邏輯。
 */
public final class HuntingUnit extends MapObject {

    /** 是否被鎖定 */
    private boolean locked;

    /** 第一層 Sprite */
    private Sprite sprite;

    /** 第二層 Sprite */
    private Sprite weapon;

    /** 數值換算用的除數 */
    public static short scale;

    /** 另一個單位的引用 */
    public HuntingUnit linkedUnit;

    /** 主角實例 */
    private AutoHuntPanel player;

    /** 由外部設定的時間戳記 */
    private long lastActionTime;

    /** 目前移動追蹤的對象 */
    private MapObject target;

    /** 上次攻擊時間 */
    private long lastFireTime;

    /** 攻擊間隔 (ms) */
    private int fireDelay;

    /** 當前關注的目標（戰鬥或偵查用） */
    public MapObject focus;

    /** 類型 3 的指定目標 */
    private MapObject bonusTarget;

    /** 類型 1 的指定目標 */
    private MapObject chaseTarget;

    /** 類型 2 的指定目標 */
    private MapObject guardTarget;

    /** 待處理的目標列表 */
    private Vector pending;

    /** 行為狀態 */
    private byte state;

    /** 目前 focus 來自哪一種指定目標 */
    private byte targetKind;

    /** 8個方向的偏移量 (避開 0,0 為不移動) */
    private final byte[][] neighborOffsets;

    /** 移動目的地格 X */
    private int targetX;

    /** 移動目的地格 Y */
    private int targetY;

    /** 已選過的目標，所有範圍都找不到時清空 */
    private static Vector visitedTargets;

    /**
     * Starts in state 11 with a 3000 ms fire delay and hp 2, and loads overlay layers 0 and 1 for
     * idx.
     */
    public HuntingUnit(int type, int width, int idx, int spriteBase) {
        super(0, 0, (byte) 0, width, spriteBase);

        this.locked = false;
        this.player = GameWorld.player;
        this.fireDelay = 3000;
        this.pending = new Vector();

        new Vector();
        this.state = 11;
        this.targetKind = 0;

        // pursueTarget tries these in order when the tile beside its target is blocked: top row
        // left to right, then left and right, then bottom row.
        this.neighborOffsets = new byte[][]{{-1, -1}, {0, -1}, {1, -1},
                {-1, 0}, {1, 0},
                {-1, 1}, {0, 1}, {1, 1}};

        this.targetX = 0;
        this.targetY = 0;

        this.type = (byte) type;
        this.hp = 2;
        this.attributes = new Vector(30);
        this.nameColor = Config.colorTable[0];
        this.nameStyle = 0;

        this.sprite = GameUtil.loadRewardSprite(idx, 0);
        this.weapon = GameUtil.loadRewardSprite(idx, 1);
    }

    /*** 繪製兩層 Sprite、角色本體與標籤 */
    public final void paint(Graphics g) {
        // Screen coordinates are computed once and shared by both overlay layers, the body and the
        // name.
        int screenX = MapManager.getInstance().toViewX(x);
        int screenY = MapManager.getInstance().toViewY(y);
        MapManager.getInstance();

        // 標籤顯示位置為頭上
        int labelY = screenY - 40 - Config.smallFont.getHeight();

        // 依顯示模式決定是否繪製其他人的單位
        if ((MainGameScreen.chatVisibleLines == 4 && MainGameScreen.bottomBarVisible) ||
                MainGameScreen.chatVisibleLines < 2 ||
                this.readInt(2) == GameWorld.player.getId()) {
            // Reached when the chat display mode shows all units or when attribute 2 equals the
            // player's id, which marks the unit as the player's own; each layer advances one frame
            // after being drawn.
            if (this.sprite != null) {
                this.sprite.draw(screenX, screenY, g);
                this.sprite.advanceFrame();
            }
            if (this.weapon != null) {
                this.weapon.draw(screenX, screenY, g);
                this.weapon.advanceFrame();
            }
            super.drawBody(g, screenX, screenY);
        }

        // 繪製名字標籤
        if (super.sprite != null && super.sprite.failed) {
            // A body sprite whose load failed always gets a name; in chat modes 1 and 3 only the
            // player's unit or a unit without a body sprite gets one; other modes always draw it.
            super.drawName(g, screenX, labelY);
        } else if (MainGameScreen.chatVisibleLines == 1 ||
                MainGameScreen.chatVisibleLines == 3) {
            if (this.readInt(2) == GameWorld.player.getId()) {
                // 屬於主角的單位
                super.drawName(g, screenX, labelY);
            } else if (super.sprite == null) {
                super.drawName(g, screenX, labelY);
            }
        } else {
            super.drawName(g, screenX, labelY);
        }

        this.drawTooltip(g);

        this.drawWarning(g);
    }

    // --- Getters/Setters ---

    public final void setLastActionTime(long time) {
        this.lastActionTime = time;
    }

    public final long getLastActionTime() {
        return this.lastActionTime;
    }

    public final int getId() {
        return this.readInt(0);
    }

    public final String getLabel() {
        return this.getText(3);
    }

    public final int getHpPercent() {
        // Divides by scale (10000): the player's own unit uses attribute 9, others attribute 4, so
        // 250000 gives 25.
        return this.readInt(2) == GameWorld.player.getId() ?
                this.getHpRaw() / (int) HuntingUnit.scale : this.readInt(4) / (int) HuntingUnit.scale;
    }

    public final int getHpRaw() {
        return this.readInt(9);
    }

    public final String loadDisplayName() {
        final int dispNameId = this.readInt(8);
        // Id 0 gives an empty string, any other id its decimal text, so 57 gives "57".
        return dispNameId != 0 ? dispNameId + "" : "";
    }

    public final int getArmor() {
        return this.readInt(1);
    }

    public final short getDamage() {
        return this.readShort(4);
    }

    public final int getSpeed() {
        return this.readInt(5);
    }

    public final int getKills() {
        return this.readInt(2);
    }

    public final short getRadius() {
        return this.readShort(10);
    }

    public final int getGold() {
        return this.readInt(14);
    }

    public final void setPosition(int x, int y) {
        super.updatePosition(x, y);
    }

    public final void setLocked(final boolean locked) {
        this.locked = locked;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    /** Shown as a team member on an open team page. */
    public boolean active;

    public final int getState() {
        return this.state;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /*** 嘗試移動，可能成功可能不行 */
    public final boolean tryMove(final byte length, final boolean direction, final int x, final int y) {
        return super.tryMove(length, direction, x, y);
    }

    /*** 狀態更新函式 */
    public final void update(final int wingFlap) {
        super.update(wingFlap);

        // Distance to the player decides whether the unit regroups before the state switch runs.
        final int dist = tileDistance(this, (MapObject) player);

        // Nothing else happens while the player's own controller is busy.
        if (((AutoHuntPanel) this.player).controller.busy) {
            return;
        }

        // 玩家太遠。
        if (dist > 10) {
            // More than 10 tiles away: unless ability flag 0x1000 is set or this unit's controller
            // is busy, pending targets and focus are dropped and selection restarts.
            if ((this.getAbilityFlags() & 0x1000) == 0 && !this.controller.busy) {
                this.pending.removeAllElements();
                this.clearTargets();
                this.state = 11;
            }
        } else if (dist > 5 && this.state != 7) {
            this.clearFocus();
            this.pursueTarget((MapObject) this.player);
            this.state = 7;
        }

        // 攻擊距離
        final byte maxRange = ((ByteValue) this.attributes.elementAt(12)).value;

        switch (this.state) {
            case 7: {
                if (this.pendingTargets == null) {
                    this.state = 11;
                }
                // Inside range of the focus: the walk is stopped through the controller and the
                // unit switches to attacking.
                if (this.focus != null && tileDistance(this, this.focus) <= maxRange) {
                    this.controller.resetToIdle();
                    this.controller.clearActions();
                    this.controller.ensureIdle();
                    this.state = 2;
                    return;
                }
                // Re-routes only when following an AutoHuntPanel that has moved more than 2 tiles
                // from the destination on either axis; destination (10,5) with the player at
                // (13,5) gives a new path, at (12,5) it does not.
                if ((this.target == null || !(this.target instanceof AutoHuntPanel) ||
                        Math.abs(this.target.col - this.targetX) <= 2) &&
                        (this.target == null || !(this.target instanceof AutoHuntPanel) ||
                                Math.abs(this.target.row - this.targetY) <= 2)) {
                    return;
                }
                this.pursueTarget(this.target);
                return;
            }

            case 5: {
                // Pending targets are dropped when following something other than the player more
                // than 5 tiles away.
                if (this.target != this.player && dist > 5) {
                    this.pending.removeAllElements();
                    return;
                }
                if (dist > 1 && this.focus == null) {
                    return;
                }
                if (dist > 10) {
                    if ((this.getAbilityFlags() & 0x1000) == 0 && !this.controller.busy) {
                        this.clearTargets();
                    }
                    return;
                }
                this.focus = null;
                return;
            }

            case 2: {
                // Reselects when the focus is null, is a panel, is more than 6 tiles from the
                // player or has hp 0.
                if (this.focus == null || this.focus instanceof AutoHuntPanel ||
                        tileDistance((MapObject) this.player, this.focus) > 6 ||
                        this.focus.hp == 0) {
                    this.state = 11;
                    return;
                }
                // Out of range: chase the focus unless the controller already holds action 24.
                if (tileDistance(this, this.focus) > maxRange) {
                    if (!this.controller.hasAction(24)) {
                        this.pursueTarget(this.focus);
                        this.state = 7;
                    }
                    return;
                }
                // At most one attack per fireDelay; more than 3000 ms must have passed since
                // lastFireTime.
                if (System.currentTimeMillis() - this.lastFireTime <= this.fireDelay) {
                    return;
                }
                // Actions 11 then 23 are queued against the focus, and state 9 waits for the
                // animation.
                this.lastFireTime = System.currentTimeMillis();
                this.controller.clearActions();
                this.controller.setTarget(this.focus);
                this.controller.addAction(11);
                this.controller.addAction(23);
                this.state = 9;
                return;
            }

            case 9: {
                // Back to state 2 when the body sprite reaches its last part, or at once when it
                // has no body sprite.
                if (super.sprite == null || super.sprite.getFrameTick() >= super.sprite.getPartCount() - 1) {
                    this.state = 2;
                    return;
                }
                return;
            }

            case 4:
                return;

            case 8: {
                if (this.target != this.player && dist > 5) {
                    this.pending.removeAllElements();
                    return;
                }
                this.pursueTarget(this.focus);
                return;
            }

            case 6: {
                this.controller.resetState();
                return;
            }

            case 11: {
                // 清除已失效的目標
                for (int i = this.pending.size() - 1; i >= 0; --i) {
                    final MapObject entry = (MapObject) this.pending.elementAt(i);
                    if (entry != null) {
                        if (GameWorld.findGroupById(entry.getId()) == null || entry.hp == 0) {
                            this.pending.removeElement(entry);
                        }
                    } else {
                        this.pending.removeElement(entry);
                    }
                }

                if (this.pending.size() > 0) {
                    // A live type-0 focus is removed from pending; clearFocus forgets the explicit
                    // target of the current kind, then the first remaining of bonus, chase or
                    // guard becomes the focus.
                    if (this.focus != null && !(this.focus instanceof AutoHuntPanel) &&
                            this.focus.type == 0 && this.focus.hp != 0) {
                        this.pending.removeElement(this.focus);
                        this.clearFocus();
                        if (this.bonusTarget != null) {
                            this.focus = this.bonusTarget;
                            this.targetKind = 3;
                        } else if (this.chaseTarget != null) {
                            this.focus = this.chaseTarget;
                            this.targetKind = 1;
                        } else if (this.guardTarget != null) {
                            this.focus = this.guardTarget;
                            this.targetKind = 2;
                        }
                    }

                    if (this.focus == null) {
                        // 由近到遠依序在各範圍內找尚未選過的目標
                        MapObject found = null;
                        // Ranges are scanned in array order; in each, the first pending candidate
                        // closer to the player than the range, not yet visited, without flag 0x20
                        // and alive wins and is marked visited.
                        for (int j = 0; j < MapManager.searchRanges.length; ++j) {
                            final int range = MapManager.searchRanges[j];
                            for (int k = 0; k < this.pending.size(); ++k) {
                                final MapObject candidate = (MapObject) this.pending.elementAt(k);
                                if (tileDistance((MapObject) this.player, candidate) <
                                        range && !HuntingUnit.visitedTargets.contains(candidate) &&
                                        (candidate.getFlags() & 0x20) == 0 &&
                                        candidate.hp != 0) {
                                    found = candidate;
                                    HuntingUnit.visitedTargets.addElement(candidate);
                                    break;
                                }
                            }
                            if (found != null) {
                                break;
                            }
                            // When the last range finds nothing, the shared visited list is
                            // emptied so later updates can pick any candidate again.
                            if (j == MapManager.searchRanges.length - 1) {
                                HuntingUnit.visitedTargets.removeAllElements();
                            }
                        }
                        this.focus = found;
                    }

                    // Strictly less than maxRange here, while state 7 switches to attacking at
                    // less than or equal.
                    if (this.focus != null && tileDistance(this, this.focus) < maxRange) {
                        this.state = 2;
                        this.target = this.focus;
                        return;
                    }

                    if (this.focus != null) {
                        if (!this.controller.hasAction(24)) {
                            this.pursueTarget(this.focus);
                            this.state = 7;
                            this.target = this.focus;
                            return;
                        }
                        return;
                    }

                    // Pending targets exist but none qualifies: walk back toward the player.
                    this.pursueTarget((MapObject) GameWorld.player);
                    this.state = 7;
                    return;
                } else {
                    this.focus = null;
                    if (this.focus == null) {
                        // Empty pending list: the unit regroups only when more than one tile from
                        // the player on either axis.
                        final int cx = this.x / 20;
                        final int cy = this.y / 20;
                        final int dx = Math.abs(cx - ((AutoHuntPanel) this.player).col);
                        final int dy = Math.abs(cy - this.player.row);
                        if (dx > 1 || dy > 1) {
                            this.pursueTarget((MapObject) this.player);
                            this.state = 7;
                        }
                    }
                    return;
                }
            }
            default: {
                return;
            }
        }
    }

    private void clearFocus() {
        this.focus = null;
        // Any targetKind other than 3 or 1, including 0, clears guardTarget.
        if (this.targetKind == 3) {
            this.bonusTarget = null;
        } else if (this.targetKind == 1) {
            this.chaseTarget = null;
        } else {
            this.guardTarget = null;
        }
    }

    /*** 取得能力旗標 */
    public final int getAbilityFlags() {
        // Slot 4 of GameWorld.slotValues, or 0 when the array is null or has 4 or fewer entries;
        // bit 0x1000 blocks moving and target clearing.
        return GameWorld.slotValues != null && GameWorld.slotValues.length > 4 ?
                GameWorld.slotValues[4].getValue() : 0;
    }

    public static int tileDistance(final MapObject object, final MapObject other) {
        // Tiles are pixel / 20; (45,10) and (100,70) give tiles (2,0) and (5,3), distance 3.
        return Math.max(Math.abs(object.x / 20 - other.x / 20),
                Math.abs(object.y / 20 - other.y / 20));
    }

    /**
     * The same measure taken from raw pixel coordinates.
     */
    public static int tileDistance(final int x1, final int y1, final int x2, final int y2) {
        return Math.max(Math.abs(x1 / 20 - x2 / 20), Math.abs(y1 / 20 - y2 / 20));
    }

    private void pursueTarget(final MapObject target) {
        // Under flag 0x1000 or a busy controller this returns without changing target, while
        // callers still set state 7.
        if ((this.getAbilityFlags() & 0x1000) != 0 || this.controller.busy) {
            return;
        }
        this.target = target;
        this.targetX = 0;
        this.targetY = 0;
        // The destination is offset from the target's tile by the player's facing: 0 one tile up,
        // 2 down, 3 right, 1 left, any other value the target tile itself.
        if (this.player.facing == 0) {
            this.targetY = -1;
        } else if (this.player.facing == 2) {
            this.targetY = 1;
        } else if (this.player.facing == 3) {
            this.targetX = 1;
        } else if (this.player.facing == 1) {
            this.targetX = -1;
        }
        this.targetX = target.col + this.targetX;
        this.targetY = target.row + this.targetY;
        // A blocked destination is replaced by the first free neighbour in neighborOffsets order;
        // when all eight are blocked, the target's own tile.
        if (MapManager.getInstance().isBlocked(this.targetX, this.targetY)) {
            int i = 0;
            while (i < this.neighborOffsets.length) {
                final byte[] offset = this.neighborOffsets[i];
                if (!MapManager.getInstance().isBlocked(target.col + offset[0],
                        target.row + offset[1])) {
                    this.targetX = target.col + offset[0];
                    this.targetY = target.row + offset[1];
                    break;
                }
                ++i;
            }
            if (i == this.neighborOffsets.length) {
                if (MapManager.getInstance().isBlocked(this.targetX, this.targetY)) {
                    this.targetX = target.col;
                    this.targetY = target.row;
                }
            }
        }
        this.controller.resetToIdle();
        // moveTo takes byte tile coordinates, so destinations must stay within -128 to 127.
        moveTo((byte) this.targetX, (byte) this.targetY);
    }

    public final void enqueueTarget(final MapObject object) {
        // A null or untargetable object empties the whole pending list.
        if (object == null || !GameEngine.getInstance().canTarget(object)) {
            this.pending.removeAllElements();
            return;
        }
        // Duplicates are not added; any accepted call sends the unit back to selection.
        if (!this.pending.contains(object)) {
            this.pending.addElement(object);
        }
        this.pending.size();
        this.state = 11;
    }

    public final void setTarget(final MapObject object, final int kind) {
        if (object == null || !GameEngine.getInstance().canTarget(object)) {
            this.pending.removeAllElements();
            return;
        }
        // A guard target replaces any previous one and becomes the focus at once.
        if (kind == 2) {
            this.guardTarget = object;
            this.focus = object;
            this.targetKind = (byte) kind;
        } else if (kind == 1) {
            // A new chase target replaces the current one only when strictly farther from the
            // player, but targetKind becomes 1 either way.
            if (this.chaseTarget != null) {
                if (tileDistance((MapObject) this.player, object) >
                        tileDistance((MapObject) this.player, this.chaseTarget)) {
                    this.chaseTarget = object;
                    this.focus = object;
                }
            } else {
                this.chaseTarget = object;
                this.focus = object;
            }
            this.targetKind = (byte) kind;
        } else {
            // Kind 3 is taken only while there is no focus; any other kind returns without
            // changing state.
            if (kind != 3 || this.focus != null) {
                return;
            }
            this.bonusTarget = object;
            this.focus = object;
            this.targetKind = (byte) kind;
        }
        this.state = 11;
    }

    private void clearTargets() {
        // The player's tile and this unit's facing are reported through Messenger before pending
        // and focus are dropped.
        Messenger.getInstance().sendAction(this, ((AutoHuntPanel) this.player).col, this.player.row, this.facing);

        this.pending.removeAllElements();
        this.focus = null;
    }

    /*** 從待處理列表移除指定 id 的第一個目標 */
    public final void removeTargetsOfId(final int id) {
        // The loop ends at the first matching entry, clearing the focus too when it was that
        // entry.
        for (int i = 0; i < this.pending.size(); ++i) {
            final MapObject entry = (MapObject) this.pending.elementAt(i);
            if (entry != null && entry.getId() == id) {
                this.pending.removeElement(entry);
                if (this.focus == entry) {
                    this.clearFocus();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Puts the unit on its owner's spot: pixel (x, y) with the owner's facing; the old walk is
     * dropped, so the unit follows from there. It keeps to the player of the map entered.
     */
    public final void attachTo(byte facing, int x, int y, BattleUnit owner) {
        this.player = GameWorld.player;
        this.placeAt(y, x, facing);
        this.resetPath();
    }

    /** The level shown with the name (short attribute 4, as getDamage reads it). */
    public final short getLevel() {
        return this.getDamage();
    }

    /** The star stage (getHpPercent); a multiple of 10 shows the stage icon. */
    public final int getStage() {
        return this.getHpPercent();
    }

    /** Icon of the stage, image id getHpRaw (attribute 9). */
    public final Glyph getIconFrame() {
        return new Glyph(this.getHpRaw());
    }

    static {
        // scale is the divisor getHpPercent applies; visitedTargets is one list shared by every
        // unit.
        HuntingUnit.scale = (short) 10000;
        HuntingUnit.visitedTargets = new Vector();
    }

    /** Item the unit was made from; MountPanelController.findMountByCode matches its code. */
    public Item template;
}
