/*
 * Models the local player's unit: stat getters read numbered attribute slots through the inherited
 * readInt/readByte/readShort/getText, centerCamera scrolls the tile map onto it, and
 * drawAutoProgress draws a skill charge bar from the shared controller state. Each runAutoAttack
 * call advances autoState: 0 searches for a type 4 target, 1 walks back toward the start tile or
 * resumes searching, 2 casts the enabled skills in turn and then attacks, 3 waits, 4 pauses 1.5 s.
 * The skill switches are edited through fillMenu and onMenuClick and persisted by
 * saveAutoSettings; onTargetLost blocks the skill last tried until resetAutoChecks.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/* 玩家角色 — 管理自动打怪/技能释放/循环战斗 */
public final class AutoHuntPanel extends BattleUnit {

    public static Vector pendingTargets;
    public static boolean autoEnabled = false;
    /**
     * volatile, like paused and waiting, so a write made on one thread is visible to reads on
     * other threads.
     */
    public static volatile boolean ready = false;

    public static volatile boolean paused = false;

    public static boolean guarding = false;
    public boolean skipNext = false;
    public static volatile boolean waiting = false;
    public static boolean locked = false;

    /**
     * Phase passed to the progress bar; value 2 forces the bar to show and ends after maxRounds
     * draws, see roundCount.
     */
    public byte skillPhase = 0;
    /**
     * With 4, phase 2 survives five drawn bars: roundCount climbs from 0 to 4 on the first four,
     * and the fifth resets both skillPhase and roundCount to 0.
     */
    private byte maxRounds = 4;
    private byte roundCount = 0;

    public long lastUpdate;
    public String chatText = "";

    public MapObject target = null;
    public boolean sending = false;
    public boolean pendingMenu = false;
    public boolean autoAttackOn = false;
    /**
     * Tile where auto attack was switched on; both the target search radius and the walk back in
     * state 1 are measured from it, not from the current tile.
     */
    private int startX = 0;
    private int startY = 0;

    public String autoHuntLabel = "自动打怪中";
    /**
     * Pixel width of autoHuntLabel in the small font, measured once when the object is built;
     * changing the label later does not update it.
     */
    public int labelWidth = Config.smallFont.stringWidth(autoHuntLabel);

    /**
     * Auto-attack state, see runAutoAttack; starts at 3 (wait), and since stateStartTime is 0 the
     * wait has already timed out on the first call unless a send is pending.
     */
    private byte autoState = 3;
    private long stateStartTime = 0L;
    /**
     * Search radius in tiles, compared squared by isWithinRange, so 8 admits distances whose
     * squared sum is below 64.
     */
    private int attackRange = 8;
    /**
     * Milliseconds state 3 lasts before searching again.
     */
    private int stateTimeout = 1500;

    public long lastActionTime = 0L;

    private long lastCheckTime = 0L;

    /**
     * User switches for the four auto skills, toggled in onMenuClick and saved as the first four
     * fields of the settings record.
     */
    private boolean skill1On = false;
    private boolean skill2On = false;
    private boolean skill3On = false;
    private boolean skill4On = false;
    public boolean actionInProgress = false;
    public boolean cycling = false;

    /**
     * Cleared by onTargetLost for the skill that was being tried; a cleared skill is skipped by
     * the cycle until resetAutoChecks sets all four back.
     */
    private boolean skill1Ready = true;
    private boolean skill2Ready = true;
    private boolean skill3Ready = true;
    private boolean skill4Ready = true;
    /**
     * Round-robin token: casting skill n clears its flag and sets the next one (4 wraps to 1), and
     * a skill that is not ready passes the token on without casting.
     */
    private boolean skill1Pending = true;
    private boolean skill2Pending = true;
    private boolean skill3Pending = true;
    private boolean skill4Pending = true;
    /**
     * Slot 1-4 the cycle in state 2 last reached; onTargetLost reads it to know which skill to
     * block. It stays 0 until the first cycle.
     */
    private byte currentSkill = 0;

    /**
     * Labels split from the attackaction string: indexes 0 and 1 label the master switch and serve
     * as toggle messages, 2 and 3 label the skill switches off and on. Null while auto attack is
     * off, so menus split the string again.
     */
    private String[] attackActions;
    private String[] cachedActions;
    /**
     * Arms the next skill cycle in state 2; cleared when a cycle starts and set again once the
     * controller's hits for the current skill are all done or a cycle ends without casting.
     */
    public boolean hasPendingAttack = false;
    /**
     * Minimum gap in ms between cycles, measured from lastActionTime; each started cycle sets it
     * back to 1500.
     */
    public long actionInterval = 1500L;
    public static long lastGlobalTime = 0L;
    /**
     * Counts empty searches in a row; reset when a target is found or the walk back to the anchor
     * starts.
     */
    private int retryCount = 0;
    public static long globalCounter = 0L;
    public static int globalIndex = 0;

    /**
     * Only tileX, tileY, imageId and name reach the superclass; the unit starts at rank 1 with
     * name colour entry 6, style 0 and unit index 0.
     */
    public AutoHuntPanel(int id, int ownerId, byte kind, int tileX, int tileY, int reserved, int imageId, String name, int extra) {
        super(tileX, tileY, imageId, name, 0);
        // Type 1 is the player's own unit (classifyId gives 64 from the image id).
        this.type = 1;
        this.setRank((byte) 1);
        this.nameColor = Config.colorTable[6];
        this.nameStyle = 0;
        this.unitIndex = 0;
    }

    /**
     * The hero counts as visible to the local view only while the right-hand panel flag is set.
     */
    protected final boolean isVisibleToLocal() {
        return MainGameScreen.rightPanelVisible;
    }

    protected final boolean isRenderable() {
        return true;
    }

    /**
     * Sets the name colour and resets the style to 0 whatever extra holds.
     */
    public final void setNameColor(int value, int extra) {
        this.nameColor = value;
        this.nameStyle = 0;
    }

    /**
     * Depends only on whether the engine is active; the other unit is not consulted.
     */
    protected final boolean isMarked(BattleUnit other) {
        return GameEngine.isActive();
    }

    /**
     * The getters below map to numbered attribute slots of the unit's data; byte slots come back
     * signed, from -128 to 127.
     */
    public final int getId() {
        return this.readInt(2);
    }

    public final String getTitle() {
        return this.getText(4);
    }

    public final short getBonus() {
        return this.readShort(8);
    }

    public final byte getStatus() {
        return this.readByte(22);
    }

    /**
     * Slot 6 packs two digits: tens pick one of six factions, ones one of three races. For 32,
     * faction is names[2] and race names[1]; a digit out of range, including 0, returns an empty
     * string.
     */
    public final String getFactionName(boolean faction) {
        String name = "";
        String[] names;
        if (faction) {
            names = new String[]{"天策军", "神武门", "昆仑派", "玄月宫", "天剑宗", "血影殿"};
            if (this.readByte(6) / 10 > 6 || this.readByte(6) / 10 < 1) {
                return name;
            }

            name = names[this.readByte(6) / 10 - 1];
        } else {
            names = new String[]{"华夏族", "九黎族", "凤舞族"};
            if (this.readByte(6) % 10 > 3 || this.readByte(6) % 10 < 1) {
                return name;
            }

            name = names[this.readByte(6) % 10 - 1];
        }

        return name;
    }

    /**
     * Tens digit of slot 6, the same one getFactionName uses, so 32 gives 3; unlike there, it is
     * not range-checked.
     */
    public final int getFactionTier() {
        return this.readByte(6) / 10;
    }

    public final int getAgility() {
        return this.readInt(18);
    }

    public final int getLuck() {
        return this.readInt(19);
    }

    public final byte getStatusFlags() {
        return this.readByte(46);
    }

    /**
     * Reads slot 37, the same slot getClanId reads.
     */
    public final int getSpeed() {
        return this.readInt(37);
    }

    /**
     * Slot 5 is read as a byte, so the result lies between -128 and 127 despite the short type;
     * isFull compares the same slot with slot 43.
     */
    public final short getMp() {
        return (short)this.readByte(5);
    }

    public final int getValue() {
        return this.readInt(3);
    }

    public final int getAutoLevel() {
        return this.readByte(39);
    }

    public final int getAttackPower() {
        return this.readInt(50);
    }

    /** Experience reached in this level (stat 12, not read elsewhere). */
    public final int expValue() {
        return this.readInt(12);
    }

    /** Experience the next level needs (stat 13); 0 at the top level. */
    public final int nextExp() {
        return this.readInt(13);
    }

    public final boolean isMaxLevel() {
        return this.nextExp() == 0;
    }

    /**
     * Also caches the text in displayName, so later reads of that field see this value.
     */
    public final String loadDisplayName() {
        this.displayName = this.getText(42);
        return this.displayName;
    }

    public final int getBuffFlags() {
        return this.readInt(33);
    }

    /**
     * True once slot 5 reaches or passes the cap in slot 43, e.g. 40 against 40.
     */
    public final boolean isFull() {
        return this.readByte(5) >= this.readShort(43);
    }

    public final byte getFlag() {
        return this.readByte(44);
    }

    /**
     * The byte is sign-extended into the int result.
     */
    public final int getSlot() {
        byte slot;
        return slot = this.readByte(49);
    }

    public final byte getGrade() {
        return this.readByte(48);
    }

    public final byte getStatus2() {
        return this.readByte(69);
    }

    /**
     * Row 1 is slots 51-55; ids of 0 or below return false at once, so an empty slot holding 0
     * never counts as a match.
     */
    public final boolean hasEquippedRow1(int itemId) {
        if (itemId > 0) {
            for (int slot = 0; slot < 5; ++slot) {
                if (this.readInt(slot + 51) == itemId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same scan over row 2, slots 56-60.
     */
    public final boolean hasEquippedRow2(int itemId) {
        if (itemId > 0) {
            for (int slot = 0; slot < 5; ++slot) {
                if (this.readInt(slot + 56) == itemId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True if any of the ten slots in either row is non-zero; each loop turn checks slot 51+i and
     * 56+i together.
     */
    public final boolean hasAnyEquipped() {
        for (int slot = 0; slot < 5; ++slot) {
            if (this.readInt(slot + 51) != 0 || this.readInt(slot + 56) != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Row 1 skills are slots 61-63 and row 2 slots 64-66; id 0 is rejected first so empty slots
     * never match, while negative ids are still scanned.
     */
    public final boolean hasSkillRow1(int skillId) {
        if (skillId == 0) {
            return false;
        }
        for (int slot = 0; slot < 3; ++slot) {
            if (this.readInt(slot + 61) == skillId) {
                return true;
            }
        }

        return false;
    }

    public final boolean hasSkillRow2(int skillId) {
        if (skillId == 0) {
            return false;
        }
        for (int slot = 0; slot < 3; ++slot) {
            if (this.readInt(slot + 64) == skillId) {
                return true;
            }
        }

        return false;
    }

    /**
     * True if any of the six skill slots is non-zero.
     */
    public final boolean hasAnySkill() {
        for (int slot = 0; slot < 3; ++slot) {
            if (this.readInt(slot + 61) != 0 || this.readInt(slot + 64) != 0) {
                return true;
            }
        }

        return false;
    }

    public final void updatePosition(int tileX, int tileY) {
        super.updatePosition(tileX, tileY);
    }

    /**
     * Moves the unit like updatePosition, then, only when a tile map exists, recentres its scroll;
     * the load flag is set either way.
     */
    public final void centerCamera(int tileX, int tileY) {
        super.updatePosition(tileX, tileY);
        if (MapManager.getInstance().tileMap != null) {
            Camera camera = MapManager.getInstance().tileMap;
            int heroX = GameWorld.player.x;
            int heroY = GameWorld.player.y;
            int halfWidth = GameView.screenWidth / 2;
            int halfHeight = GameView.screenHeight / 2;
            if (halfWidth < 0) {
                halfWidth = 0;
            }

            if (heroX >= halfWidth) {
                camera.scrollX = heroX - halfWidth;
            }

            if (halfHeight < 0) {
                halfHeight = 0;
            }

            if (heroY >= halfHeight) {
                camera.scrollY = heroY - halfHeight;
            }

            // The scroll that stands is tile-based: col times tileSize minus half the screen
            // width, clamped at 0. With col 30, tile size 20 and width 240 that gives 480; col 5
            // gives -20, clamped to 0. Only the lower bound is clamped here.
            camera.scrollX = this.col * camera.tileSize - (GameView.screenWidth >> 1);
            if (camera.scrollX < 0) {
                camera.scrollX = 0;
            }

            camera.scrollY = this.row * camera.tileSize - (GameView.screenHeight - 100 >> 1);
            // Same rule vertically, using the full screen height.
            camera.scrollY = this.row * camera.tileSize - (GameView.screenHeight >> 1);
            if (camera.scrollY < 0) {
                camera.scrollY = 0;
            }

            MapManager.getInstance().centerCamera();
        }

        GameView.needsLoad = true;
    }

    /**
     * Two modes feed controller.chargeCount, a 0-100 percentage. When the controller is not busy,
     * only action 19 in progress is shown, timed as elapsed ms since lastHitTime times 100 over
     * skillArgs[13]. When busy, progress counts hits as hitIndex*100/hitTotal. The bar is drawn
     * only while below 100.
     */
    public final void drawAutoProgress(Graphics graphics) {
        boolean showBar = false;
        int duration = 0;
        if (!this.controller.busy) {
            if (!this.controller.inProgress || !this.controller.isCurrentAction(19)) {
                return;
            }

            if (this.controller.skillArgs != null && this.controller.chargeCount <= 100 || this.skillPhase == 2) {
                if (this.controller.skillArgs != null) {
                    this.controller.skillArgs[0].toString();
                    // Example: 750 ms elapsed of a 1500 ms duration gives 50; a duration of 0 or
                    // less jumps straight to 100, ending the bar.
                    long elapsed = System.currentTimeMillis() - this.controller.lastHitTime;
                    if (this.controller.skillArgs[13].getValue() > 0) {
                        duration = this.controller.skillArgs[13].getValue();
                    }

                    if (duration > 0) {
                        this.controller.chargeCount = (int)(elapsed * 100L / duration);
                    } else {
                        this.controller.chargeCount = 100;
                    }
                }

                showBar = true;
            }
        } else {
            // Busy mode needs a progress in flight and a non-zero hit total or base damage;
            // otherwise nothing is drawn.
            if (!this.controller.inProgress || this.controller.hitTotal == 0 && this.controller.baseDamage == 0) {
                return;
            }

            // A non-zero baseDamage overrides the hit pair: it becomes the total and knockback the
            // index.
            if (this.controller.baseDamage != 0) {
                this.controller.hitTotal = this.controller.baseDamage;
                this.controller.hitIndex = this.controller.knockback;
            }

            // Hit progress is shown for actions 21 and 22, a charging skill, the three listed
            // skill ids, or phase 2; any other case marks the charge complete.
            if (this.controller.hitTotal > 0 && (this.controller.isCurrentAction(21) || this.controller.chargingSkill || this.controller.currentSkill == 1800 || this.controller.currentSkill == 1804 || this.controller.currentSkill == 1065 || this.controller.isCurrentAction(22)) || this.skillPhase == 2) {
                if (this.controller.skillArgs != null) {
                    this.controller.skillArgs[0].toString();
                }

                if (this.controller.hitTotal <= 0) {
                    return;
                }

                int total = this.controller.hitTotal;
                if (total > 0) {
                    // Example: 3 hits of 4 gives 75.
                    this.controller.chargeCount = this.controller.hitIndex * 100 / total;
                } else {
                    this.controller.chargeCount = 100;
                }

                // When the last hit lands the controller stops being busy and the player's target
                // is cleared.
                if (this.controller.hitIndex >= this.controller.hitTotal) {
                    this.controller.busy = false;
                    GameWorld.player.target = null;
                }

                showBar = true;
            } else {
                this.controller.chargeCount = 100;
            }
        }

        if (showBar) {
            // A full bar is clamped and not drawn, and the phase counting and reset below are
            // skipped for that frame.
            if (this.controller.chargeCount >= 100) {
                this.controller.chargeCount = 100;
                return;
            }

            // Places the bar above the chat lines: height 320, a line limit of 3 and a 16 px font
            // give 320 - 64 - 40 = 216, and the bar is drawn one font height lower at 232, centred
            // horizontally.
            int barTop = GameView.screenHeight - (MainGameScreen.chatLineLimit + 1) * Config.smallFont.getHeight() - 40;
            // Phase 0 or below is drawn as phase 1.
            byte phase = this.skillPhase > 0 ? this.skillPhase : (byte)1;
            GameUtil.drawProgressCell(graphics, GameView.screenWidth >> 1, barTop + Config.smallFont.getHeight(), this.controller.chargeCount, 1, 0, phase);
            if (this.skillPhase == 2) {
                if (this.roundCount >= this.maxRounds) {
                    this.skillPhase = 0;
                    this.roundCount = 0;
                } else {
                    ++this.roundCount;
                }
            }

            // Full bars returned above, so this is reached with chargeCount below 100 and the
            // equality of baseDamage and knockback (both 0 included) decides; it then zeroes both
            // and sets inProgress.
            if (this.controller.chargeCount == 100 && this.skillPhase != 2 || this.controller.baseDamage == this.controller.knockback) {
                this.controller.inProgress = true;
                this.controller.baseDamage = 0;
                this.controller.knockback = 0;
            }
        }

    }

    /**
     * Bit 8 of slot 33, the buff flags, marks the spirit state; then a one-second message is shown
     * and true is returned so a caller can refuse the action.
     */
    public static boolean checkSpiritBlocked() {
        AutoHuntPanel hero = GameWorld.player;
        if ((hero.readInt(33) & 8) != 0) {
            WindowManager.getInstance().openTimedWnd("灵魂状态无法操作", 1000L);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turning on records the current tile as the anchor, loads the labels, gives every skill its
     * token, arms the first cycle, saves the switches and clears readiness blocks; autoState is
     * left as it was. Turning off drops the labels and sets state 3.
     */
    public final void toggleAutoAttack() {
        if (!this.autoAttackOn) {
            this.autoAttackOn = true;
            this.startX = this.col;
            this.startY = this.row;
            this.attackActions = GameUtil.splitString(Widget.lookupString("attackaction"), ",");
            this.skill1Pending = true;
            this.skill2Pending = true;
            this.skill3Pending = true;
            this.skill4Pending = true;
            this.hasPendingAttack = true;
            this.saveAutoSettings();
            this.resetAutoChecks();
        } else {
            this.autoAttackOn = false;
            this.attackActions = null;
            this.autoState = 3;
        }
    }

    public final void saveAutoSettings() {
        // Record format is five 0/1 flags joined by commas: skills 1 and 3 on with slow motion off
        // gives 1,0,1,0,0. It is written as record 1 of the autoaconif store; a storage failure is
        // printed and otherwise ignored.
        String config = "" + (this.skill1On ? "1" : "0") + ",";
        config = config + (this.skill2On ? "1" : "0") + ",";
        config = config + (this.skill3On ? "1" : "0") + ",";
        config = config + (this.skill4On ? "1" : "0") + ",";
        config = config + (MainGameScreen.slowMotionEnabled ? "1" : "0");

        try {
            RecordStoreUtil.writeStringRecord("autoaconif", 1, config);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void loadAutoSettings(String config) {
        // At least 7 characters means four single-digit flags such as 1,0,1,0; the fifth flag,
        // slow motion, is optional. Null or shorter input leaves the current switches unchanged,
        // and only the value 1 counts as on.
        if (config != null && config.length() >= 7) {
            int[] flags = GameUtil.splitInts(config, ",");
            this.skill1On = flags[0] == 1;
            this.skill2On = flags[1] == 1;
            this.skill3On = flags[2] == 1;
            this.skill4On = flags[3] == 1;
            if (flags.length > 4) {
                MainGameScreen.slowMotionEnabled = flags[4] == 1;
            }
        }

    }

    /**
     * Clears only the readiness blocks; the pending tokens are not touched.
     */
    public final void resetAutoChecks() {
        this.skill1Ready = true;
        this.skill2Ready = true;
        this.skill3Ready = true;
        this.skill4Ready = true;
    }

    public final void runAutoAttack() {
        if (this.autoAttackOn) {
            switch(this.autoState) {
                case 0:
                    // A selection that is not focused and not of type 4 is dropped; a type 4
                    // selection is adopted as the focus and fought at once without a search.
                    if (MapObject.selectedTarget != null && MapObject.focusTarget == null && MapObject.selectedTarget.type != 4) {
                        MapObject.selectedTarget = null;
                        MapObject.focusTarget = null;
                    } else if (MapObject.selectedTarget != null && MapObject.selectedTarget.type == 4) {
                        MapObject.focusTarget = MapObject.selectedTarget;
                        this.autoState = 2;
                        return;
                    }

                    Vector objects = MapManager.getInstance().visibleObjects;

                    // The outer count comes from searchRangesWide's length; each pass scans the
                    // same visible list, and the first acceptable candidate ends the search.
                    for (int pass = 0; pass < MapManager.searchRangesWide.length; ++pass) {
                        for (int index = 0; index < objects.size(); ++index) {
                            MapObject candidate = (MapObject) objects.elementAt(index);
                            short candidateX = candidate.col;
                            short candidateY = candidate.row;
                            // Distance is measured from the anchor tile, not the hero: with anchor
                            // (10,10), a candidate at (15,14) gives 25+16 = 41 < 64 and qualifies,
                            // one at (16,16) gives 72 and does not.
                            if (candidate.type == 4 && candidate.getHp() > 0 && isWithinRange(this.startX, this.startY, candidateX, candidateY, this.attackRange)) {
                                boolean skipTarget;
                                // scan the tiles between the hero and the candidate in its direction
                                pathCheck: {
                                    // Only straight vertical (0 or 2) and leftward (3) lines are
                                    // checked, stepping one 20-pixel tile at a time from the
                                    // hero's own tile; other directions accept the candidate
                                    // unchecked.
                                    byte direction = ActionController.directionOf(this, candidate);
                                    if (direction == 2 || direction == 0) {
                                        // Steps come from the pixel gap: hero y 200 and candidate
                                        // y 140 give 3, so rows row, row-1 and row-2 are tested
                                        // for direction 2. A candidate below the hero gives a
                                        // negative count and no tiles are tested.
                                        int steps = (this.y - candidate.y) / 20;
                                        for (int step = 0; step < steps; ++step) {
                                            // A blocked tile on the line marks the candidate to
                                            // be skipped; only candidates with no blocked tile in
                                            // the scanned line get selected.
                                            if (direction == 2 && MapManager.getInstance().isBlocked(this.col, this.row - step)) {
                                                skipTarget = true;
                                                break pathCheck;
                                            }
                                            if (direction == 0 && MapManager.getInstance().isBlocked(this.col, this.row + step)) {
                                                skipTarget = true;
                                                break pathCheck;
                                            }
                                        }
                                    } else if (direction == 3) {
                                        // Same for leftward: hero x 300 and candidate x 240 test
                                        // columns col, col-1 and col-2.
                                        int steps = (this.x - candidate.x) / 20;
                                        for (int step = 0; step < steps; ++step) {
                                            if (direction == 3 && MapManager.getInstance().isBlocked(this.col - step, this.row)) {
                                                skipTarget = true;
                                                break pathCheck;
                                            }
                                            if (direction == 1 && MapManager.getInstance().isBlocked(this.col + step, this.row)) {
                                                skipTarget = true;
                                                break pathCheck;
                                            }
                                        }
                                    }
                                    skipTarget = false;
                                }

                                if (!skipTarget) {
                                    MapObject.selectedTarget = candidate;
                                    MapObject.focusTarget = candidate;
                                    this.autoState = 2;
                                    this.retryCount = 0;
                                    return;
                                }
                            }
                        }
                    }

                    // Nothing found: state 1 decides whether to walk back, and retryCount counts
                    // the empty search.
                    this.autoState = 1;
                    ++this.retryCount;
                    System.currentTimeMillis();
                    return;
                case 1:
                    // Acts only with no send pending and no selection; otherwise it returns
                    // straight to searching.
                    if (!this.controller.sendPending && MapObject.selectedTarget == null) {
                        // Outside the radius around the anchor, the controller is reset and the
                        // hero walks back to the anchor tile.
                        if (!isWithinRange(this.startX, this.startY, this.col, this.row, this.attackRange)) {
                            this.controller.resetState();
                            if (this.startX == this.col && this.startY == this.row) {
                                this.enterWaitState();
                            } else {
                                // The walk target is in screen pixels: anchor column 12 with
                                // scrollX 100 gives 12*20 - 100 = 140.
                                this.controller.walkToScreen(this.startX * 20 - MapManager.getInstance().tileMap.scrollX, this.startY * 20 - MapManager.getInstance().tileMap.scrollY);
                            }

                            this.retryCount = 0;
                            return;
                        }

                        if (this.controller.sendPending) {
                            return;
                        }

                        // Inside the radius: search again, stop the controller, and zero
                        // lastActionTime so the next cycle is not held back by the interval.
                        this.autoState = 0;
                        this.controller.walkTo();
                        this.controller.resetState();
                        this.lastActionTime = 0L;
                        return;
                    }

                    this.autoState = 0;
                    return;
                case 2:
                    // Every 5 s while HP or MP is above 0, readiness blocks are cleared so skills
                    // blocked by onTargetLost are tried again.
                    if (System.currentTimeMillis() - this.lastCheckTime > 5000L && (this.getHp() > 0 || this.getMp() > 0)) {
                        this.lastCheckTime = System.currentTimeMillis();
                        this.resetAutoChecks();
                    }

                    if (MapObject.selectedTarget != null && MapObject.selectedTarget.getHp() > 0) {
                        // Once every hit of the current skill has landed, the next cycle is armed.
                        if (this.controller.skillArgs != null && this.controller.hitIndex >= this.controller.hitTotal) {
                            this.hasPendingAttack = true;
                        }

                        this.actionInProgress = true;
                        // A cycle starts only when the interval has passed, the target is alive,
                        // its flag bit value 32 is clear and a cycle is armed.
                        if (System.currentTimeMillis() - this.lastActionTime > this.actionInterval && MapObject.selectedTarget != null && (MapObject.selectedTarget.getFlags() & 32) == 0 && MapObject.selectedTarget.getHp() > 0 && this.hasPendingAttack) {
                            this.lastActionTime = System.currentTimeMillis();
                            this.cycling = true;
                            this.hasPendingAttack = false;
                            this.actionInterval = 1500L;

                            // Walks slots 1-4 in order, casting the first one that is on, ready
                            // and holding the token via menu choice slot-1. actionInProgress is
                            // already true from above, so the first cast returns at once: at most
                            // one skill is cast per call, and the next cycle needs
                            // hasPendingAttack set again by the check above.
                            for (byte skill = 1; skill < 5 && this.cycling; ++skill) {
                                this.currentSkill = skill;
                                if (skill == 1 && this.skill1On && this.skill1Ready && this.skill1Pending) {
                                    GameEngine.getInstance().handleMenuChoice(0, MainGameScreen.getInstance().showingAlternate);
                                    this.skill1Pending = false;
                                    this.skill2Pending = true;
                                    if (this.actionInProgress) {
                                        System.currentTimeMillis();
                                        return;
                                    }

                                    this.actionInProgress = true;
                                } else if (skill == 1 && !this.skill1Ready) {
                                    this.skill1Pending = false;
                                    this.skill2Pending = true;
                                }

                                if (skill == 2 && this.skill2On && this.skill2Ready && this.skill2Pending) {
                                    GameEngine.getInstance().handleMenuChoice(1, MainGameScreen.getInstance().showingAlternate);
                                    this.skill2Pending = false;
                                    this.skill3Pending = true;
                                    if (this.actionInProgress) {
                                        System.currentTimeMillis();
                                        return;
                                    }

                                    this.actionInProgress = true;
                                } else if (skill == 2 && !this.skill2Ready) {
                                    this.skill2Pending = false;
                                    this.skill3Pending = true;
                                }

                                if (skill == 3 && this.skill3On && this.skill3Ready && this.skill3Pending) {
                                    GameEngine.getInstance().handleMenuChoice(2, MainGameScreen.getInstance().showingAlternate);
                                    this.skill3Pending = false;
                                    this.skill4Pending = true;
                                    if (this.actionInProgress) {
                                        System.currentTimeMillis();
                                        return;
                                    }

                                    this.actionInProgress = true;
                                } else if (skill == 3 && !this.skill3Ready) {
                                    this.skill3Pending = false;
                                    this.skill4Pending = true;
                                }

                                if (skill == 4 && this.skill4On && this.skill4Ready && this.skill4Pending) {
                                    GameEngine.getInstance().handleMenuChoice(3, MainGameScreen.getInstance().showingAlternate);
                                    this.skill4Pending = false;
                                    this.skill1Pending = true;
                                    if (this.actionInProgress) {
                                        System.currentTimeMillis();
                                        return;
                                    }

                                    this.actionInProgress = true;
                                } else if (skill == 4 && !this.skill4Ready) {
                                    this.skill4Pending = false;
                                    this.skill1Pending = true;
                                }
                            }

                            // Reached when no slot cast: every token is restored, the next cycle
                            // is armed, and a plain attack on the selection is issued instead.
                            this.cycling = false;
                            this.hasPendingAttack = true;
                            this.skill4Pending = true;
                            this.skill3Pending = true;
                            this.skill1Pending = true;
                            this.skill2Pending = true;
                            this.skill1Pending = true;
                            this.controller.selectAndAttack(MapObject.selectedTarget, (byte)1);
                            return;
                        }

                        // Interval not yet over: nothing happens this call.
                        break;
                    }

                    // Target dead or gone: a remaining selection of another type sends the hero to
                    // wait; otherwise the selection is cleared and the search restarts.
                    if (MapObject.selectedTarget != null && MapObject.selectedTarget.type != 4) {
                        this.enterWaitState();
                        System.currentTimeMillis();
                        return;
                    }

                    MapObject.selectedTarget = null;
                    MapObject.focusTarget = null;
                    System.currentTimeMillis();
                    this.autoState = 0;
                    return;
                case 3:
                    // After the timeout, with no send pending, searching resumes.
                    if (!this.controller.sendPending && System.currentTimeMillis() - this.stateStartTime > (long)this.stateTimeout) {
                        this.autoState = 0;
                        if (this.skill1Ready && this.skill2Ready && this.skill3Ready && this.skill4Ready && (this.getHp() > 150 || this.getMp() > 75)) {
                            this.resetAutoChecks();
                            return;
                        }
                    } else if (MapObject.focusTarget == null) {
                        this.controller.walkTo();
                        this.controller.resetState();
                        this.autoState = 0;
                    }
                    return;
                case 4:
                    // Returns to searching 1.5 s after the last action.
                    if (System.currentTimeMillis() - this.lastActionTime > 1500L) {
                        this.lastActionTime = 0L;
                        this.autoState = 0;
                    }
                    return;
                default:
                    break;
            }
            return;
        }

        // Reached only while auto attack is off: the label arrays are dropped, so menus split the
        // lookup string again.
        this.cachedActions = null;
        this.attackActions = null;
    }

    private void enterWaitState() {
        this.autoState = 3;
        this.stateStartTime = System.currentTimeMillis();
    }

    /**
     * Squared Euclidean test on tile coordinates with a strict bound: range 8 excludes a tile
     * exactly 8 away in a straight line, since 64 < 64 is false. No square root is taken.
     */
    private static boolean isWithinRange(int fromX, int fromY, int toX, int toY, int range) {
        int dx = Math.abs(fromX - toX);
        int dy = Math.abs(fromY - toY);
        return dx * dx + dy * dy < range * range;
    }

    /**
     * Labels each switch, splitting attackaction afresh when auto attack is off. The grid (child
     * 70) gets the first four list items in even cells and their labels in the following odd
     * cells, e.g. slot 2 fills cells 4 and 5; the list must hold at least four items.
     */
    public final void fillMenu(ActionPage page) {
        String[] actions;
        if (this.attackActions == null) {
            actions = GameUtil.splitString(Widget.lookupString("attackaction"), ",");
        } else {
            actions = this.attackActions;
        }

        setMenuText(page, 61, this.autoAttackOn, actions);
        setMenuText(page, 57, this.skill1On, actions);
        setMenuText(page, 58, this.skill2On, actions);
        setMenuText(page, 59, this.skill3On, actions);
        setMenuText(page, 60, this.skill4On, actions);
        Vector items = MainGameScreen.getInstance().getItemList();
        GridMenu grid = (GridMenu)page.getChild2(70);

        for (int slot = 0; slot < 4; ++slot) {
            grid.setItem((LabelItem)items.elementAt(slot), slot << 1);
            grid.setItemText(MainGameScreen.getInstance().getItemLabel(slot), 16777215, (slot << 1) + 1);
        }

    }

    public final void onMenuClick(ActionPage page, int key) {
        String[] actions;
        if (this.attackActions == null) {
            actions = GameUtil.splitString(Widget.lookupString("attackaction"), ",");
        } else {
            actions = this.attackActions;
        }

        // Item ids are the page id modulo 1000, e.g. page 3057 is the skill 1 switch, 57.
        int itemId = page.getId() % 1000;
        // Only two key codes act; any handled key also clears the readiness blocks afterwards,
        // even for ids outside 57-62.
        if (key == Config.keyCodes[6] || key == Config.keyCodes[1]) {
            if (itemId == 57) {
                this.skill1On = !this.skill1On;
                setMenuText(page, 57, this.skill1On, actions);
            } else if (itemId == 58) {
                this.skill2On = !this.skill2On;
                setMenuText(page, 58, this.skill2On, actions);
            } else if (itemId == 59) {
                this.skill3On = !this.skill3On;
                setMenuText(page, 59, this.skill3On, actions);
            } else if (itemId == 60) {
                this.skill4On = !this.skill4On;
                setMenuText(page, 60, this.skill4On, actions);
            } else if (itemId == 61) {
                this.toggleAutoAttack();
                setMenuText(page, 61, this.autoAttackOn, actions);
                // The toggle message is actions[0] when switching on and actions[1] when switching
                // off; switching on also shows a longer hint for 4 s.
                WindowManager.getInstance().openTimedWnd(this.autoAttackOn ? actions[0] : actions[1], 2000L);
                if (this.autoAttackOn) {
                    WindowManager.getInstance().openTimedWnd(Widget.lookupString("autoattackmsg"), 4000L);
                }
            } else if (itemId == 62) {
                // Id 62 opens window 120 without changing any switch.
                WindowManager.getInstance().getOrOpenWnd(120);
            }

            this.resetAutoChecks();
        }

    }

    /**
     * Missing children are ignored. Master switch 61 shows actions[1] when on and actions[0] when
     * off; skill switches show actions[3] and actions[2].
     */
    private static void setMenuText(ActionPage page, int itemId, boolean enabled, String[] actions) {
        LabelItem label;
        if ((label = (LabelItem)page.getChild2(itemId)) != null) {
            if (itemId != 61) {
                label.setText(enabled ? actions[3] : actions[2]);
            } else {
                label.setText(enabled ? actions[1] : actions[0]);
            }
        }

    }

    /**
     * The isnoattackmenu string must split into at least three parts when auto attack is on and
     * six when off. While on, the dialog uses ids 63 and 67 with the first part as message; while
     * off, the autoattackmsg hint with ids 68 and 69.
     */
    public final void showAutoMenu() {
        String[] texts = GameUtil.splitString(Widget.lookupString("isnoattackmenu"), ",");
        if (GameWorld.player.autoAttackOn) {
            showDialog(texts[0], 63, 67, texts[1], texts[2]);
        } else {
            showDialog(Widget.lookupString("autoattackmsg"), 68, 69, texts[4], texts[5]);
        }

    }

    /**
     * Button ids are offset by the key of window 3. The newly opened dialog is then fetched as
     * window 1 and its buttons, children 1004 and 1005, are relabelled; null or empty text keeps
     * the default label.
     */
    private static void showDialog(String message, int okId, int cancelId, String okText, String cancelText) {
        WindowManager.getInstance().openDialog(message, "", WindowManager.wndIdToKey(3) + okId, WindowManager.wndIdToKey(3) + cancelId, false, MainGameScreen.getInstance(), null);
        ActionPage dialog = (ActionPage)WindowManager.getInstance().findWnd(1);
        if (okText != null && okText.length() > 0) {
            LabelItem okLabel = (LabelItem)dialog.getChild2(1004);
            okLabel.setText(okText);
        }

        if (cancelText != null && cancelText.length() > 0) {
            LabelItem cancelLabel = (LabelItem)dialog.getChild2(1005);
            cancelLabel.setText(cancelText);
        }

    }

    /**
     * Reacts only to the hero itself while auto attack is on, blocking the slot in currentSkill
     * until resetAutoChecks; a currentSkill of 0 blocks nothing.
     */
    public final void onTargetLost(MapObject unit) {
        if (unit == this && this.autoAttackOn) {
            switch(this.currentSkill) {
                case 1:
                    this.skill1Ready = false;
                    break;
                case 2:
                    this.skill2Ready = false;
                    break;
                case 3:
                    this.skill3Ready = false;
                    break;
                case 4:
                    this.skill4Ready = false;
            }
        }

    }

    /** Team auto mode: a move or attack by hand first tells the server to stop following (1023/18). */
    public static boolean autoMode;
    /** Map to warp back to (1006/33). */
    public static int lastMapId;
    /** Time of the last revive request (sent again after 20 s). */
    public long lastReviveRequest;
    /** Fight switches that let taps and skills pick other players. */
    public boolean teamVisible;
    public boolean autoMoveEnabled;
    /** Faction tier the player logged in with; units of another tier cannot be picked. */
    public int loginTier;
    public boolean vibrationEnabled;
    /** Skill ids allowed here; null allows every skill (GameWorld.canUseSkill). */
    public IntVector skillFilter;
    /** Set while the player walks an auto path. */
    public boolean autoWalking;
    /** Duel request state; Messenger.sendDuelRequest resets it to 0 after sending. */
    public int sendState;
    /** Items cached for the stat screen (window 8); dropped when that window closes. */
    public static Vector cacheItems;

    /** The player's own guild id is attribute 37 (GameEngine.isBossUnit reads it with the marks 28-32). */
    public final int getClanId() {
        return this.readInt(37);
    }

    /** Values the HUD and the mount list show; the server's player data fills them. */
    public int gold;
    /** Guild rank: 0 without a guild, 1 the guild leader, other values the members. */
    public byte guildRole;
    /** How many mounts (GameWorld.pList) and guards (GameWorld.handlerList) the player may keep. */
    public int rosterCapacity;
    public int stableCapacity;

    public final int getGold() {
        return this.gold;
    }

    public final byte getGuildRole() {
        return this.guildRole;
    }

    public final int getRosterCapacity() {
        return this.rosterCapacity;
    }

    public final int getStableCapacity() {
        return this.stableCapacity;
    }
}
