/*
 * Turns shortcut slots into actions (opening a window, sending a request, using an item or casting
 * a skill), decides whether a map object may be targeted under the player's current target rule,
 * and drives an attribute-point allocation screen. Shortcut rows in GameWorld.shortcuts and
 * GameWorld.altShortcuts are Variant arrays: field 0 holds the id, field 4 modulo 10 picks the
 * kind (0 function, 1 item, 2 skill), and field 3 can hold a window id. Stat allocation edits
 * gemCosts against baseStats, and index 5 of gemCosts is the pool of unassigned points.
 * allocateStat changes gemCosts and then calls showStatSummary to redraw from the differences;
 * isUnchanged and sendStats read the result. Most actions end in a NetSender packet, so callers
 * get no reply here.
 */
package unnamed;

import java.util.Vector;

/**
 * Both arrays must be filled before the stat screen is used; the stat methods return at once while
 * gemCosts is null.
 */
public final class GameEngine extends MenuBase {

    /**
     * Set by selectByKey to the slot index it passes on to handleMenuChoice.
     */
    public int pageIndex;
    /**
     * Time of the last skill shortcut fired outside auto-attack. It is shared by every instance
     * and limits such casts to one per 1000 ms.
     */
    public static long lastActionTime = 0L;
    /**
     * The entries are all distinct, so the first index whose code matches keyCodes[indic] in
     * selectByKey is indic itself.
     */
    private byte[] keyCodes = {10, 11, 12, 13, 14, 15, 16, 17, 18, 7, 8, 0};
    public short[] baseStats;
    public short[] gemCosts;

    /**
     * Acts only for screens 121004 and 121005 and sends packet 1523. Screen item 2 chooses which
     * row value is sent, item 1 is sent as a byte, and item 0 picks between two pairs of codes.
     */
    public final void sendPartnerAction(Screen a) {
        int id = a.getId();
        switch (id) {
            case 121004:
            case 121005:
                byte b = (byte) a.getItem(2).getValue();
                GridMenu bbb = (GridMenu) a.getChild2(id);
                GridMenu gs = (GridMenu) bbb;
                // The grid's flat selection index divided by its column count gives the row. With
                // 4 columns, index 9 selects partnerRows row 2.
                Object[] n = (Object[]) partnerRows.elementAt(bbb.indices[0] / gs.columnWidths.length);
                int i = 0;

                // Modes 0 and 2 read row field 2 and mode 1 reads field 3. Any other mode leaves i
                // at 0.
                switch (b) {
                    case 0:
                    case 2:
                        i = ((IntItem) n[2]).value;
                        break;

                    case 1:
                        i = ((IntItem) n[3]).value;
                        break;
                }

                int scrobj = 3;
                int tarobj = b + 10;

                // Example: with b = 1 and item 0 equal to 0, the codes become 7 and 21 instead of
                // 3 and 11.
                if ((int) a.getItem(0).getValue() == 0) {
                    scrobj = 7;
                    tarobj += 10;
                }
                Variant[] v = {new ShortValue((short) scrobj), new Variant(i),
                        new Variant((byte) a.getItem(1).getValue()), new Variant((byte) tarobj)};

                NetSender.getInstance().sendPacket(1523, v);
                GameView.setNetworkFlags(true, false);
                break;
        }
    }

    /**
     * Lists the shortcut slots as a grid: an icon, the stored label and the bound key name on each
     * row. A null screen opens or reuses window 120. indic 3 shows the primary shortcut list and
     * any other value shows the alternate list.
     */
    public final void fillPartyList(Screen a, int indic) {
        if (a == null) {
            a = WindowManager.getInstance().getOrOpenWnd(120);
        }

        // Item 0 keeps which list is shown, so later handling can tell the two lists apart.
        a.getItem(0).setIntHook(indic);
        a.select(5);
        GridMenu bbb = (GridMenu) a.getChild2(5);
        GridMenu gs = bbb;
        int hWh = gs.columnWidths.length;
        Vector vs = (indic == 3) ? GameWorld.shortcuts : GameWorld.altShortcuts;
        LabelItem head1 = new LabelItem("当前设置功能", Resources.colorTable[6],
                0);

        bbb = (GridMenu) a.getChild2(6);
        bbb.setItem(head1, 0);

        head1 = new LabelItem("功能键", Resources.colorTable[6], 0);
        bbb = (GridMenu) a.getChild2(6);
        bbb.setItem(head1, 1);

        int i, i1, i2;
        String s[];
        Variant[] gg;

        // A product of zero means either no columns or no shortcuts. The headers are already
        // written at this point, so the grid keeps its old size and cells.
        if (hWh * (i = vs.size()) == 0) {
            return;
        }

        // Key names come from one comma-separated resource string, and each slot's field 1 indexes
        // into it.
        s = GameUtil.splitString(Widget.replace("KEYNAME", "str3", "data1"), ",");
        // Example: 3 columns and 4 shortcuts give 12 cells, and row 2 fills cells 6, 7 and 8. i1
        // and i2 always advance together.
        gs.resize(hWh * i);
        i1 = 0;
        i2 = 0;
        while (i1 < i) {
            gg = (Variant[]) vs.elementAt(i2);
            head1 = new LabelItem("", 0, 0);
            head1.setIcon(createIconForId(gg[0].getValue(),
                    (int) gg[3].getValue()));
            gs.setItem(head1, i1 * hWh);
            gs.setItem(new LabelItem(gg[2].toString(),
                    Resources.colorTable[0], 0), i1 * hWh + 1);
            gs.setItem(new LabelItem(s[gg[1].getValue()],
                    Resources.colorTable[0], 0), i1 * hWh + 2);
            i1++;
            i2++;
        }

    }

    /**
     * Does nothing unless the screen has child 121004. Of the screen ids, only 121007 triggers a
     * rebuild through buildItemList.
     */
    public final void refreshIfReady(Screen a) {

        if ((GridMenu) a.getChild2(121004) == null) {
            return;
        }

        switch (a.getId()) {
            case 121007:
                buildItemList(a);
                return;
        }

    }

    /**
     * keyCodes has no duplicates, so this always ends with pageIndex = indic and fires that slot.
     * The global showingAlternate flag picks the list.
     */
    public final void selectByKey(Screen a, int indic) {

        byte b = keyCodes[indic];

        for (int i = 0; i < keyCodes.length; i++) {
            if (b == keyCodes[i]) {
                pageIndex = i;
                this.handleMenuChoice(i, MainGameScreen.showingAlternate);
                return;
            }
        }
    }

    /**
     * The tens digit of rank modulo 100 picks the target. Example: rank 183 gives 83 / 10 = 8,
     * which targets the active spirit; rank 215 gives 15 / 10 = 1, which targets the player
     * without prepareUse. If no spirit is out, a one-second notice is shown and nothing is sent.
     */
    private void runTask(Item a) {
        int i = 0;

        if ((a.rank % 100) / 10 == 1) {
            i = GameWorld.bvState.getId();
        } else if (a.rank % 100 / 10 == 8) {
            if (GameWorld.bvState.activeSpirit == null) {
                WindowManager.getInstance().openTimedWnd("没有出征的战灵", 1000L);
                return;
            } else {
                i = GameWorld.bvState.activeSpirit.getId();
            }
        } else {
            prepareUse(a);
            i = GameWorld.bvState.getId();
            // Only the general branch resets the auto-attack checks, after prepareUse has run.
            if (GameWorld.bvState.autoAttackOn) {
                GameWorld.bvState.resetAutoChecks();
            }
        }

        GameEngine.sendTaskResult(a.id, i);

    }

    /**
     * Packet 2405 carries a zero byte, the item id and the chosen target id.
     */
    private static void sendTaskResult(int a, int b) {
        Variant[] X = NetSender.createFields(3);
        X[0].setByteValue((byte) 0);
        X[1].setIntValue(a);
        X[2].setIntValue(b);
        NetSender.getInstance().sendPacket(2405, X);
    }

    /**
     * The checks run in a fixed order. AutoHuntPanel and HuntingUnit objects are refused first.
     * Type-2 units are then judged through their group, and a missing group refuses. A kind-4
     * object whose positive owner id equals the player's flag is refused. The four equipped and
     * skill rows act as an allow list that bypasses the rule. Only after all of these does the
     * player's target rule (attribute 49) decide, and an unknown rule refuses.
     */
    public final boolean canTarget(MapObject a) {
        if (a instanceof AutoHuntPanel) {
            return false;
        }

        if (a instanceof HuntingUnit) {
            return false;
        }

        boolean flag = false;
        MapObject a1 = a;

        // a unit of type 2 is checked through its group
        if (a instanceof BattleUnit
                && a.objectType == 2) {
            a1 = GameWorld.findGroupById(((BattleUnit) a).getAttr(1));
        }
        if (a1 == null) {
            return false;
        }

        if (a.getKind() == 4
                && a.getOwnerId() > 0
                && a.getOwnerId() == GameWorld.bvState.getFlag()) {
            return false;
        }

        // The row checks use a1, so a type-2 unit is matched by its group's id or group id, not by
        // its own.
        if (GameWorld.bvState.hasEquippedRow1(a1.getId())) {
            return true;
        }

        if (GameWorld.bvState.hasEquippedRow2(a1.getId())) {
            return true;
        }

        if (GameWorld.bvState.hasSkillRow1(a1.getGroupId())) {
            return true;
        }

        if (GameWorld.bvState.hasSkillRow2(a1.getGroupId())) {
            return true;
        }

        // Rule 0 allows only type-4 objects. Rule 1 allows anything except the player. Rule 2
        // allows a bonus over 100, state bit 0 or type 4. Rule 3 allows unmarked objects. Rules 4
        // to 7 allow everything except, in order: matched marks, the same flag, the same clan, or
        // the player's own role.
        switch ((byte) (GameWorld.bvState.getTargetRule(49))) {
            case 0:
                flag = a.objectType == 4;
                break;

            case 1:
                flag = a.getId() != GameWorld.bvState.getId() &&
                        (!(a instanceof HuntingUnit)
                        || ((HuntingUnit) a).getKills() != GameWorld.bvState.getId());
                break;

            case 2:
                if (a.objectType == 2) {
                    // For type 2 the group's bonus and state decide, not the unit's.
                    if (((BattleUnit) a1).getBonus() > 100
                            || (((BattleUnit) a1).getStateFlags() & 1) != 0) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else {
                    flag = a instanceof BattleUnit
                            && (((BattleUnit) a).getBonus() > 100
                            || (((BattleUnit) a).getStateFlags() & 1) != 0)
                            || a.objectType == 4;
                }
                break;

            case 3:
                flag = !hasMarkedState(a1.markState);
                break;

            case 4:
                if (a.objectType == 64) {
                    if (isBossUnit(a)) {
                        return false;
                    }
                } else if (a.objectType == 2) {
                    if (a1 == null) {
                        return false;
                    }
                    if (isBossUnit(a1)) {
                        return false;
                    }
                }
                flag = true;
                break;

            case 5:
                if (a.objectType == 64) {
                    if (((BattleUnit) a).getFlag() == GameWorld.bvState.getFlag()) {
                        flag = false;
                        break;
                    } else {
                        flag = true;
                    }

                } else if (a.objectType == 2) {
                    if ((a instanceof HuntingUnit)
                            || ((BattleUnit) a1).getFlag() == GameWorld.bvState.getFlag()) {
                        flag = false;
                        break;
                    } else {
                        flag = true;
                    }
                } else {
                    flag = true;
                }
                break;

            case 6:
                if (a.objectType == 64 && a.getClanId() == GameWorld.bvState.getClanId()) {
                    return false;
                }
                flag = true;
                break;

            case 7:
                if (a.objectType == 64) {
                    if (isOwnedByPlayer(a)) {
                        return false;
                    }
                } else if (a.objectType == 2) {
                    if (a1 == null) {
                        return false;
                    }
                    if (isOwnedByPlayer(a1)) {
                        return false;
                    }
                }
                flag = true;
                break;

            default:
                break;
        }
        return flag;
    }

    /**
     * Only type-64 objects can match. The unit's attribute 15 is compared with the player's
     * attributes 28 to 32 and 37. A zero attribute returns false before any comparison, so an
     * unset value never matches.
     */
    public static boolean isBossUnit(MapObject a) {
        if (a.objectType == 64) {
            final int st = ((BattleUnit) a).getAttr(15);
            if (st == 0) {
                return false;
            }

            int[] marks = {GameWorld.bvState.getAttr(28), GameWorld.bvState.getAttr(29),
                    GameWorld.bvState.getAttr(30), GameWorld.bvState.getAttr(31),
                    GameWorld.bvState.getAttr(32)};
            for (int i = 0; i < marks.length; i++) {
                if (st == marks[i] || st == GameWorld.bvState.getAttr(37)) {
                    return true;
                }
            }

            return false;

        } else {
            return false;
        }
    }

    /**
     * True only for type-64 objects whose role id equals the player's.
     */
    private static boolean isOwnedByPlayer(MapObject a) {
        if (a.objectType == 64) {
            if (a.getRoleId() == GameWorld.bvState.getRoleId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one shortcut slot: b picks the alternate list, and indic is the slot's position in that
     * list. An empty list returns without doing anything.
     */
    public final void handleMenuChoice(int indic, boolean b) {

        Vector va = GameWorld.altShortcuts;

        if (!b) {
            va = GameWorld.shortcuts;
        }

        if (va.size() == 0) {
            return;
        }

        Variant[] grav = (Variant[]) va.elementAt(indic);
        // The unsigned form of the id is used only to match item codes in the item branch. The
        // signed form drives the function and skill branches.
        long dolcon = Item.toUnsigned(
                grav[0].getValue());

        int grit = grav[0].getValue();
        // Example: a field-4 value of 12 gives kind 2, a skill.
        int refc = grav[4].getValue() % 10;

        // while auto-attacking, only skill shortcuts are handled
        if (GameWorld.bvState.autoAttackOn) {
            if (refc != 2
                    && GameWorld.bvState.cycling) {
                // Clears actionInProgress before leaving, as the other auto-attack exits in this
                // method do.
                GameWorld.bvState.actionInProgress = false;
                return;
            }
        }

        switch (refc) {

            case 0:

                switch (grit) {
                    case 2:
                        GameView.setNetworkFlags(true, false);
                        NetSender.getInstance().sendPacket(1006, new ShortValue((short) 21));
                        WindowManager.getInstance().getOrOpenWnd(8);
                        break;

                    case 3: {
                        Variant[] req = NetSender.createFields(2);
                        req[0].setShortValue((short) 2);
                        req[1].setIntValue(237000);
                        NetSender.getInstance().sendPacket(1608, req);
                        break;
                    }

                    case 4:
                        NetSender.getInstance().sendPacket(1608, new ShortValue((short) 2),
                                new IntItem(190000), new IntItem(2));
                        break;

                    case 6:
                        WindowManager.getInstance().getOrOpenWnd(46);
                        break;

                    case 7: {
                        // Cycles through 0 to 4, so 4 wraps to 0. The five-entry decl array must
                        // match that range.
                        MainGameScreen.chatVisibleLines++;

                        if (MainGameScreen.chatVisibleLines > 4) {
                            MainGameScreen.chatVisibleLines = 0;
                        }
                        String[] decl = {Resources.otherStrings[425], Resources.otherStrings[426],
                                Resources.otherStrings[427], "全部屏蔽", "自动屏蔽"};

                        WindowManager.getInstance().openTimedWnd(Resources.otherStrings[483] + " *2"
                                + decl[MainGameScreen.chatVisibleLines], 1000L);
                        GameView.needsLoad = true;
                        break;
                    }

                    case 11:
                        // State bit 0x1000 blocks target cycling.
                        if ((GameWorld.bvState.getStateFlags() & 0x1000) != 0) {
                            return;
                        }
                        // Clearing primaryTarget stops the skill branch from pulling currentTarget
                        // back to it.
                        MapObject.primaryTarget = null;
                        MapObject.currentTarget = TargetFinder.getInstance().nextTarget();
                        ((MainGameScreen) WindowManager.getInstance().getCurrentWnd()).refreshTargetInfo();
                        break;

                    case 12:
                    case 13:
                    case 14:
                    case 15: {
                        // Ignored while more than one page is stacked.
                        if (pageStack != null && pageStack.size() > 1) {
                            return;
                        }
                        short[] btst = {Resources.keyCodes[2], Resources.keyCodes[3],
                                Resources.keyCodes[4], Resources.keyCodes[5]};

                        // Functions 12 to 15 map to Resources.keyCodes[2] to [5]. Example: 14 uses
                        // keyCodes[4].
                        GameView.getInstance().currentKey = btst[grit - 12];

                        // If skill 17 is already held, the bar uses it and resets slot 0;
                        // otherwise the pressed key is equipped.
                        if (!((AutoHuntPanel) GameWorld.bvState).skillBar.hasSkill(17)) {
                            ((AutoHuntPanel) GameWorld.bvState).skillBar.equipSkill(
                                    GameView.getInstance().currentKey);
                        } else {
                            ((AutoHuntPanel) GameWorld.bvState).skillBar.useSkill(17);
                            ((AutoHuntPanel) GameWorld.bvState).skillBar.setSkillSlot(
                                    0);
                        }
                        break;
                    }

                    case 16:
                        WindowManager.getInstance().closeWndById(1);
                        handleAction((byte) 8);
                        break;

                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 23: {
                        Variant[] thv = new Variant[7];
                        thv[0] = new Variant(0);
                        thv[1] = new Variant(GameWorld.bvState.getId());
                        thv[2] = new Variant((short) 0);
                        thv[3] = new Variant((short) 0);
                        thv[4] = new Variant((short) 0);
                        // Sends the function's offset from 17 as field 5, so 17 to 21 send 0 to 4
                        // and 23 sends 6.
                        thv[5] = new Variant(grit - 17);
                        thv[6] = new Variant((short) 152);
                        NetSender.getInstance().sendPacket(1010, thv);
                        break;
                    }

                    case 22:
                        GameWorld.bvState.showAutoMenu();
                        break;

                    case 24:
                        break;

                    case 25:
                        NetSender.getInstance().sendPacket(1103, new ShortValue((short) 31));
                        break;

                    default:
                        // other entries open the window whose id is stored in the shortcut
                        if (grav[3].getValue() != 0) {
                            // Window 21 is replaced by window 22 with the battle helper panel
                            // while battleHelper holds a positive value.
                            if (grav[3].getValue() == 21 && battleHelper.getValue() > 0) {
                                if (battleHelper.getValue() > 0) {
                                    Screen svt = WindowManager.getInstance().getOrOpenWnd(22);
                                    battleHelper.openPanel(svt, "");
                                    battleHelper.setHint("", svt);
                                    battleHelper.state = 1;
                                    return;
                                }
                                WindowManager.getInstance().openTimedWnd(Resources.otherStrings[554], 2000L);
                                return;
                            }

                            Screen a = WindowManager.getInstance().getOrOpenWnd(grav[3].getValue());

                            // Windows 15 and 12 need their content filled after opening. Other
                            // windows open as they are.
                            if (grav[3].getValue() == 15) {
                                showItemList(a, -1, true);
                            } else if (grav[3].getValue() == 12) {
                                showPage(a, 1);
                                setRelationType("正式好友", (byte) 0);
                            }
                        }
                        break;
                }
                break;

            case 1:
                // Either state bit in 0x20001000 blocks item use.
                if ((GameWorld.bvState.getStateFlags() & 0x20001000) != 0) {
                    return;
                }

                Item da = null;
                // Linear search; the first item whose code equals the unsigned slot id wins.
                for (int i = 0; i < GameWorld.itemEntries.size(); i++) {
                    if (dolcon == ((Item) GameWorld.itemEntries.elementAt(i)).code) {
                        da = (Item) GameWorld.itemEntries.elementAt(i);
                        break;
                    }
                }
                if (da == null) {
                    WindowManager.getInstance().openTimedWnd(
                            new StringBuffer().append("找不到").append(
                                    grav[2].toString()).toString(), 1000L);
                    return;
                }

                // skip while the item is still cooling down
                if (da == null || da.amount == 0 || da.updateTime == 0 || (System.currentTimeMillis() - da.updateTime)
                        >= da.amount * 1000) {
                    // Example: amount 5 last updated 3000 ms ago gives 3000 < 5000, so nothing
                    // runs. From 5000 ms on, runTask sends the use.
                    runTask(da);
                }

                break;

            case 2:
                if (!GameWorld.bvState.autoAttackOn) {
                    // Example: a second tap 800 ms after the last one is dropped. lastActionTime
                    // only moves when a cast passes this check.
                    if (System.currentTimeMillis() - lastActionTime
                            <= 1000L) {
                        return;
                    }
                    lastActionTime = System.currentTimeMillis();
                }

                for (int skillIndex = 0; skillIndex < GameWorld.skillEntries.size();
                        skillIndex++) {
                    Variant[] the3 = (Variant[]) GameWorld.skillEntries.elementAt(skillIndex);
                    short skub = ((ShortValue) the3[7]).value;

                    // A slot id holds the skill id times 1000 plus extra digits. Example:
                    // 319600123 gives skill 319600. Entries with field 9 non-zero are skipped.
                    if (the3[1].getValue() == grit / 1000 && the3[9].getValue() == 0) {

                        // Cooldowns are keyed by the same id / 1000 that refreshCooldown stores. A
                        // cast is refused while the time since that stamp is below the entry's
                        // field 12 in milliseconds.
                        if (((Variant) GameWorld.cooldowns.get(grit / 1000)) != null
                                && GameWorld.cooldowns.store.count() > 0
                                && (System.currentTimeMillis()
                                - ((Variant) GameWorld.cooldowns.get(grit
                                / 1000)).longValue)
                                < the3[12].getValue()) {
                            if (GameWorld.bvState.autoAttackOn) {
                                GameWorld.bvState.actionInProgress = false;
                            }
                            return;
                        }

                        // A primary target without state bit 0x20 replaces the current target
                        // before the cast.
                        if (MapObject.primaryTarget != null
                                && (MapObject.primaryTarget.getStateFlags() & 0x20) == 0) {
                            MapObject.currentTarget = MapObject.primaryTarget;
                        }

                        // A cast needs a current target without bit 0x20. The listed skill ids and
                        // field-8 types may cast without one, and type 1 may cast only when there
                        // is no target at all.
                        if (MapObject.currentTarget != null
                                && (MapObject.currentTarget.getStateFlags() & 0x20) == 0
                                || skub == 1040
                                || skub == 1065
                                || the3[8].getValue() == 108
                                || the3[8].getValue() == 4
                                || the3[8].getValue() == 103
                                || the3[8].getValue() == 104
                                || MapObject.currentTarget == null
                                && the3[8].getValue() == 1) {

                            boolean tstrevc = GameWorld.bvState.tryAttack(
                                    MapObject.currentTarget, (byte) 2, the3);

                            // A failed attempt during auto-attack clears actionInProgress so the
                            // cycle is not left waiting.
                            if (GameWorld.bvState.autoAttackOn && !tstrevc) {
                                GameWorld.bvState.actionInProgress = false;
                            }
                        }
                        return;
                    }

                    // A second id form is also matched. Example: 90012340 gives 12340 / 10 = 1234.
                    // Only entries with field 7 equal to 0 or 20 qualify, and they are sent as
                    // packet 1031 instead of a local cast.
                    if (the3[1].getValue() == grit % 90000000 / 10 && (skub == 0 || skub == 20)
                            && the3[9].getValue() == 0) {
                        NetSender.getInstance().sendPacket(1031, new IntItem(0),
                                new IntItem(0), new ShortValue((short) 2),
                                new IntItem(the3[1].getValue()), new ByteValue((byte) 0));
                        return;
                    }
                }

                // Ids whose skill part is 319501 to 319701 and that matched no entry go to
                // applyDirect.
                if ((grit / 1000) >= 319501 && (grit / 1000) <= 319701) {
                    applyDirect(grit / 1000, grit);
                    return;
                }
                break;

            default:
                break;
        }

    }

    /**
     * Starts a cooldown only when field 12 of the skill data is non-zero. It stores the current
     * time under key i / 1000, the same key the skill branch reads, and refreshes the main
     * screen's list.
     */
    public static void refreshCooldown(Variant[] data, int i) {
        if (data[12].getValue() != 0) {

            if (GameWorld.cooldowns.get(i / 1000) != null) {
                GameWorld.cooldowns.remove(i / 1000);
            }

            GameWorld.cooldowns.put(i / 1000, new Variant(System.currentTimeMillis()));

            MainGameScreen.getInstance().refreshListItems();

        }

    }

    /**
     * Labels five rows: attribute names 7 to 11 go into column 0 of child 8, and an input cell
     * goes into each of the first five slots of child 20. Example: with 3 columns the names land
     * at cells 0, 3, 6, 9 and 12.
     */
    public static void fillInputRows(Screen a) {
        if (a == null) {
            return;
        }

        GridMenu bbb = (GridMenu) a.getChild2(8);
        GridMenu bs = (GridMenu) a.getChild2(20);

        GridMenu gs = bbb;
        int div = gs.columnWidths.length;
        for (int i = 0; i < 5; i++) {
            gs.setItem(new LabelItem(Resources.roleAttrs[i + 7],
                    Resources.colorTable[9], 0), i * div);

            LabelItem head1 = new LabelItem("输入", bs.
                    getColumnWidth(0), bs.getRowHeight(0), 0, 0);
            head1.color = Resources.colorTable[9];

            bs.setItem(head1, i);
        }
    }

    /**
     * Only mode 1 does anything. It stores a mount id into screen item 2, which showStatSummary
     * and allocateStat later read. Mode 0 and other values leave the item alone.
     */
    public static void sendEquipLevel(Screen ScreenA, byte mdfic) {
        switch (mdfic) {
            case 0:
                break;
            case 1:

                int mrid = 0;
                ActionPage ap = (ActionPage) WindowManager.getInstance().findWnd(47);
                // The index selected in window 47 is only a fallback; a selected mount's id
                // overrides it. The default is 0, meaning the player.
                if (ap != null) {
                    MountPanelController.getInstance().findMount(
                            mrid = MountPanelController.getSelectedIndex(ap));
                }

                if (MountPanelController.getInstance().selectedMount != null) {
                    HuntingUnit mom = MountPanelController.getInstance().selectedMount;
                    mrid = mom.getId();
                }
                ScreenA.setItem(2, new IntItem(mrid));
                break;
        }
    }

    /**
     * Redraws the allocation grid and the text panel from gemCosts and baseStats. For each of five
     * stats, column 1 gets the new value and column 2 gets the signed change. Example: 12 against
     * a base of 10 shows "(+2)" in colour 3; 8 against 10 shows "(-2)" in colour 2.
     */
    public final void showStatSummary(Screen a) {
        if (gemCosts == null) {
            return;
        }
        GridMenu bbb = (GridMenu) a.getChild2(8);
        GridMenu gs = bbb;
        int dvld = gs.columnWidths.length;

        int ploaced = 0;
        int differ = 0;
        String str = "";
        int oldrid;

        for (int i = 0; i < 5; i++) {
            gs.setItem(new LabelItem(gemCosts[i]
                    + "", Resources.colorTable[0], 0), i * dvld + 1);
            differ = gemCosts[i] - baseStats[i];
            StringBuffer sb1 = GameUtil.appendText((StringBuffer) null, "(");
            str += "(";
            if (differ > 0) {
                GameUtil.appendText(sb1, "+");
                str += "+";
            }

            str += differ + ")";

            GameUtil.appendInt(sb1, differ);
            GameUtil.appendText(sb1, ")");
            LabelItem head1 = new LabelItem(sb1.toString(), Resources.colorTable[0],
                    0);
            if (differ < 0) {
                head1.color = Resources.colorTable[2];
                // Only reductions count: ploaced adds the absolute value of each negative change,
                // so raising stats costs nothing here.
                ploaced -= differ;
            } else if (differ > 0) {
                head1.color = Resources.colorTable[3];
            } else {
                head1.color = Resources.colorTable[9];
            }
            gs.setItem(head1, i * dvld + 2);
        }

        PageView Rd = (PageView) a.getChild2(1);
        Rd.clearAll();

        String name;
        short lvl;

        int sl = a.getItem(2).getValue();
        // A non-zero item 2 names a mount id, and the header shows that mount. Zero shows the
        // player.
        if (sl != 0) {
            lvl = MountPanelController.findMount(
                    sl).getLevel();
            name =
                    MountPanelController.findMount(
                    sl).getName();
        } else {
            name =
                    GameWorld.bvState.getName();
            lvl = GameWorld.bvState.getLevel();
        }

        str = "*9名称：*0" + name + "_";

        str += "*9等级：*0" + lvl + "_";

        str += "*9未分配点数：*0" + gemCosts[5] + "_";

        str += "*9改动点数：*0" + ploaced + "_";

        // Item 4 keeps the reduced count, and item 6 keeps the cost for the confirm step.
        a.getItem(4).setIntHook(ploaced);

        // Cost is item 3 per point, capped by item 5. Example: 100 per point with 3 points is 300,
        // and a cap of 250 makes it 250.
        int intv = a.getItem(3).getValue() * Math.abs(ploaced);
        int tmp = a.getItem(5).getValue();

        if (intv > tmp) {
            intv = tmp;
        }

        a.getItem(6).setIntHook(intv);

        // highlight the cost when it exceeds what the player has
        oldrid = 0;
        if (intv > GameWorld.bvState.getAttr(15)) {
            oldrid = 2;
        }

        str += "*9" + Resources.otherStrings[167] + "*" + oldrid + "" + intv + "_";
        Rd.setText(str + "*5注：批量加点不消耗银两");
        a.onTransition(1, false, (byte) 0);

    }

    /**
     * Applies one change to a stat, then redraws. Screen type 10 steps a stat by one through
     * paired buttons. Screen type 20 sets the selected row to the typed value v. Every change
     * moves the same amount out of the pool in gemCosts[5], so a stat plus the pool stays
     * constant.
     */
    public final void allocateStat(Screen a, byte mdfic, int v) {
        if (gemCosts == null) {
            return;
        }
        if (a.getType() == 10 || a.getType() == 20) {
            int differ = 0;
            int idx = 0;
            if (a.getType() == 10) {
                // even focus index adds a point, odd removes one; two buttons per stat
                ChargeItem b = ((ChargeItem) a.getChild2(10));
                int res = b.focusIndex % 2 == 0 ? 1 : -1;
                // Example: focus 5 gives res -1 and idx 2, which lowers the third stat.
                idx = b.focusIndex >> 1;

                // Adding needs a positive pool, and removing needs a positive stat.
                if (res == 1 && gemCosts[5] <= 0) {
                    return;
                }

                if (res == -1 && gemCosts[idx] <= 0) {
                    return;
                }

                differ = res;

            } else if (a.getType() == 20) {
                GridMenu b = (GridMenu) a.getChild2(20);
                idx = b.indices[0];
                // Example: value 10, pool 4. Typing 16 needs 6 > 4 and is refused; typing 13 adds
                // 3. A negative value is refused with a message.
                if (v > gemCosts[idx]) {
                    if ((v - gemCosts[idx]) > gemCosts[5]) {
                        WindowManager.getInstance().openTimedWnd("阁下没有这么多未分配属性点数分配。", 3000L);
                        return;
                    }

                    differ += v - gemCosts[idx];
                } else {
                    if (v < 0) {
                        showNotEnoughPoints();
                        return;
                    }
                    differ -= (gemCosts[idx] - v);
                }

            }
            // A non-zero mode edits a mount: item 2 is looked up in the stable first, then the
            // roster.
            if (mdfic != 0) {
                HuntingUnit mt = MountPanelController.findInStable(a.getItem(2).getValue());
                if (mt == null) {
                    mt = MountPanelController.findInRoster(a.getItem(2).getValue());
                }
                if (a.getType() == 20 && gemCosts[idx] + differ < mt.getLevel()) {
                    showNotEnoughPoints();
                    return;

                }

                // For a mount, the change is applied only while the stat is at least the mount's
                // level.
                if (gemCosts[idx] > mt.getLevel()
                        || gemCosts[idx] == mt.getLevel()) {
                    gemCosts[idx] += differ;
                    gemCosts[5] -= differ;
                }
            } else {
                gemCosts[idx] += differ;
                gemCosts[5] -= differ;
            }
            showStatSummary(a);
        }
    }

    private static void showNotEnoughPoints() {
        WindowManager.getInstance().openTimedWnd("阁下不是骗我吧！，您哪里有那么多属性点可减", 3000L);
    }

    /**
     * Sends the whole array as one packet with its id 2403 in slot 0. For a player the layout is
     * type byte 2 followed by gemCosts[0] to [5]. Otherwise it is type byte 6, the mount id from
     * item 2, and then the same six values. gemCosts therefore needs at least six entries.
     */
    public final void sendStats(Screen a) {
        int sce = 2;
        int dec = 0;

        Variant v = a.getItem(0);
        Variant[] drav;
        if (v.booleanValue) {
            drav = new Variant[8];
            drav[1] = new Variant((byte) 2);
        } else {
            sce = 3;
            drav = new Variant[9];
            drav[1] = new Variant((byte) 6);
            drav[2] = new Variant(((IntItem) a.getItem(2)).value);
        }

        drav[0] = new Variant(2403);

        for (int i = sce; i < drav.length; i++) {
            drav[i] = new Variant(gemCosts[dec]);
            dec++;
        }
        NetSender.getInstance().sendPacket(drav);
    }

    /**
     * True when every entry of gemCosts equals baseStats. In that case it also shows text 111 with
     * a duration of 0. It stops at the first difference.
     */
    public final boolean isUnchanged() {

        boolean originalvalue = true;

        for (int i = 0; i < gemCosts.length; i++) {
            if (gemCosts[i] != baseStats[i]) {
                originalvalue = false;
                break;
            }
        }

        if (originalvalue) {
            WindowManager.getInstance().openTimedWnd(Resources.textStrings[111], 0L);
        }

        return originalvalue;
    }

}
