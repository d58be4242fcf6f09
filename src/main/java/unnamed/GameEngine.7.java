/*
 * Builds several menu screens by filling grid, list and text widgets from shared vectors: GameData
 * lists plus candidateList, recordList, listEntries, stashItems and selectedItems. Widgets are
 * looked up by numeric id on the passed Screen, and each screen uses its own id range (11xxx,
 * 12xxx, 13xxx, 15xxx). The 11xxx screen keeps a small state machine in uiMode, lastItemId,
 * pendingSlot and selectedIndex. handleSelect sets these when it sends a network request, and
 * cancelSelection reads and resets them before the item grids are rebuilt. Other rebuild methods
 * only read the data vectors, except updateDetail, which also writes into the selected record.
 */
package unnamed;

import java.util.Vector;

public final class GameEngine extends MenuBase
{
    /**
     * Fills grid 15004 with the candidate units, one row of name, attribute
     * label and level per unit.
     */
    private void buildItemList(Screen screen, int mode, boolean refresh) {
        // With refresh set, candidateList is rebuilt from scratch; otherwise the existing list is
        // redrawn unchanged. Objects with status 2 or 4 are always skipped, and in mode 1 player
        // units are skipped too.
        if (refresh) {
            candidateList.removeAllElements();
            int count = GameData.mapObjects.size();
            for (int i = 0; i < count; i++) {
                MapObject obj = (MapObject) GameData.mapObjects.elementAt(i);
                if (mode == 1 && isPlayerUnit(obj)) {
                    continue;
                }
                if (obj.status != 2 && obj.status != 4) {
                    candidateList.addElement(obj);
                }
            }
        }
        // The rest of the method casts every candidate to BattleUnit, so candidateList must hold
        // only such objects when it is non-empty.
        GridMenu grid = (GridMenu) screen.getWidget(15004);
        grid.clear();
        int cols = grid.columns.length;
        int numItems = candidateList.size();
        // With no candidates the grid gets exactly one row (cols cells) holding a message in cell
        // 0, and focus moves to 15002, whose text is cleared. Setting nextFocusId to -1 keeps
        // 15003 from moving focus into the empty grid.
        if (numItems <= 0) {
            screen.focusWidget(15002);
            screen.getWidget(15003).nextFocusId = -1;
            grid.setCellCount(cols);
            grid.linkedId = -1;
            grid.setFlag(256, true);
            String label = Resources.strings[3];
            if (mode == 1) {
                label = Resources.strings[474];
            }
            ((TextCell) screen.getWidget(15002)).setText("");
            grid.setCell(new LabelItem(label, Resources.colors[9], 0), 0);
        } else {
            // Links focus from 15003 into the grid and back, undoing what the empty branch set.
            screen.getWidget(15003).nextFocusId = 15004;
            grid.linkedId = 15003;
            grid.setFlag(256, false);
            grid.setCellCount(cols * numItems);
            // Keeps the selection inside the new cell range; e.g. 3 columns and 2 units give 6
            // cells, so a selection of 8 is clamped to 5.
            if (grid.selection[0] >= numItems * cols) {
                grid.selection[0] = numItems * cols - 1;
            }
            String[] genderLabels = GameUtil.splitString(Widget.replace("player_attr", "str4", "data1"), ",");
            int focusX = grid.columnWidth(0) - 2;
            for (int r = 0; r < numItems; r++) {
                BattleUnit chara = (BattleUnit) candidateList.elementAt(r);
                // The label index is 2 plus a tenth of stat 12, so a stat of 25 picks
                // genderLabels[4]; the stat must stay low enough that the index fits the split
                // array. The third cell is property 4 followed by a short suffix string.
                String[] cells = { chara.getName(),
                    genderLabels[2 + chara.getStat(12) / 10],
                    new StringBuffer().append(chara.getProperty(4)).append(Resources.shortStrings[150]).toString() };
                for (int c = 0; c < cols; c++) {
                    LabelItem li = new LabelItem(cells[c], grid.columnWidth(c), grid.cellHeight(c), 0, 0);
                    li.color = Resources.colors[9];
                    if (c == 0) {
                        // The first column's label is narrowed to two pixels less than its column
                        // width, with flag 2048 cleared.
                        li.setSize(focusX, 0);
                        li.setFlag(2048, false);
                    }
                    grid.setCell(li, r * cols + c);
                }
            }
        }
        // The scrollable height ends 10 pixels above the grid's bottom edge.
        screen.contentHeight = grid.top + grid.height - 10;
    }

    /**
     * Shows the details of the selected record in panel 13003 and its six
     * slot icons in grid 13002.
     */
    public final void updateDetail(boolean refresh, Screen screen) {
        if (screen.getWidget(13003) == null) {
            return;
        }
        // Flag 256 is set on grid 13002 before it and panel 13003 are cleared, so every path
        // starts from empty widgets.
        screen.getWidget(13002).setFlag(256, true);
        PageView info = (PageView) screen.getWidget(13003);
        info.clear();
        ((GridMenu) screen.getWidget(13002)).clear();
        String[] entry = getSelectedRow(13001, screen);
        Item item = null;
        if (entry != null) {
            // Column 0 of the record is the id looked up in the inventory; item stays null if the
            // record or the item is missing, and the name line then shows 0 and an empty name.
            item = GameData.findEntryInVector(Integer.parseInt(entry[0]), GameData.inventoryItems);
        }
        String itemName = "";
        long itemLevel = 0L;
        if (item != null) {
            itemName = item.name;
            itemLevel = item.typeCode;
        }
        if (refresh && entry != null) {
            StringBuffer header = GameUtil.appendText(null, new StringBuffer()
                .append("*9").append(Resources.strings[405]).toString());
            int numPages = Integer.parseInt(entry[3]);
            // Column 3 counts filled slots. Only while fewer than six are filled does the header
            // append the next slot number (count + 1) and column 2; e.g. a count of 2 appends 3.
            if (numPages < 6) {
                GameUtil.appendInt(header, Integer.parseInt(entry[3]) + 1);
                GameUtil.appendText(header, entry[2]);
            }
            info.addLine(header.toString(), false);
        }
        StringBuffer nameLine = GameUtil.appendText(null, Resources.strings[6]);
        GameUtil.appendText(nameLine, GameUtil.formatLong(itemLevel));
        GameUtil.appendText(nameLine, itemName);
        info.addLine(nameLine.toString(), false);
        LabelItem categoryLabel = new LabelItem(Resources.strings[10], 35, 19, 0, 0);
        categoryLabel.color = Resources.colors[9];
        ((GridMenu) screen.getWidget(13002)).setCell(categoryLabel, 0);
        // item is only non-null when entry is non-null, so entry can be written here. The record
        // is changed in place: the slot at index 4 + 2 × count is set to "0" and the count is
        // raised by one. For example, a count of 2 writes entry[8] and makes the count 3, so the
        // count must be below 6 to stay inside the six slot pairs.
        if (!refresh && item != null) {
            hasAward = true;
            screen.labels[2] = "";
            entry[4 + 2 * Integer.parseInt(entry[3])] = "0";
            entry[3] = Integer.toString(1 + Integer.parseInt(entry[3]));
            ((LabelItem) screen.getWidget(13005)).setItem(item);
            StringBuffer line = GameUtil.appendText(null, new StringBuffer().append("*9").append(Resources.strings[255]).append("：").toString());
            // The quality text is strings[360] when grade / 100 is exactly 1 (grade 100..199),
            // otherwise strings[361].
            StringBuffer qualLine = (item.grade / 100 == 1) ? GameUtil.appendText(line, new StringBuffer().append("*9").append(Resources.strings[360]).toString()) : GameUtil.appendText(line, new StringBuffer().append("*9").append(Resources.strings[361]).toString());
            info.addLine(qualLine.toString(), false);
            StringBuffer qualLine2 = GameUtil.appendText(null, new StringBuffer().append("*9").append(Resources.strings[118]).append("：").toString());
            GameUtil.appendInt(qualLine2, GameUtil.unsignedByte(item.level));
            info.addLine(qualLine2.toString(), false);
            StringBuffer effLine = GameUtil.appendText(null, new StringBuffer().append("*9").append(Resources.strings[479]).toString());
            GameUtil.appendInt(effLine, item.durability);
            GameUtil.appendText(effLine, "/");
            GameUtil.appendInt(effLine, item.maxDurability);
            info.addLine(effLine.toString(), false);
        }
        // The panel is resized to its text height only after all lines have been added.
        info.setSize(0, info.getTextHeight());
        if (entry != null) {
            // Slot i reads its id from entry[4 + 2i]. Once hasAward is set, the most recently
            // added slot (count − 1) gets glyph 5620000; other empty slots get 5610000. Any
            // non-zero id replaces either placeholder with the item's icon.
            for (byte i = 0; i < 6; i++) {
                Glyph placeholder = null;
                int slot = Integer.parseInt(entry[4 + i * 2]);
                if (hasAward && 2 * (Integer.parseInt(entry[3]) - 1) == i * 2) {
                    placeholder = new Glyph(5620000);
                } else if (slot == 0) {
                    placeholder = new Glyph(5610000);
                }
                if (slot != 0) {
                    placeholder = Item.loadIcon(slot, true);
                }
                LabelItem slotItem = new LabelItem("", 0, 0);
                slotItem.setGlyph(placeholder);
                ((GridMenu) screen.getWidget(13002)).setCell(slotItem, i + 1);
            }
            // With refresh set this is the only toggle and the method returns. Otherwise control
            // falls through to the toggle below, which applies the same flag again.
            toggleControls(refresh, screen);
            if (refresh) {
                return;
            }
        }
        toggleControls(refresh, screen);
    }

    /**
     * Resolve the selected row from grid 13001 to a parsed String[] entry.
     */
    public final String[] getSelectedRow(int gridId, Screen screen) {
        // Returns the record under grid 13001's selection. It returns null when recordList is
        // empty or the selection index is past its end, e.g. a selection of 4 with 3 records.
        int size = recordList.size();
        if (size <= 0) {
            return null;
        }
        GridMenu grid = (GridMenu) screen.getWidget(13001);
        int idx = grid.selection[0];
        if (idx < size) {
            return (String[]) recordList.elementAt(idx);
        }
        return null;
    }

    /**
     * Fill grid 13001 with one icon per record.
     */
    public final void fillEntryList(int gridId, Screen screen) {
        ((GridMenu) screen.getWidget(13001)).clear();
        int count = recordList.size();
        if (count <= 0) {
            return;
        }
        // Cell i always matches recordList index i, which getSelectedRow relies on. Column 1 is
        // both the icon id and the cell's numeric value.
        for (int i = 0; i < count; i++) {
            String[] row = (String[]) recordList.elementAt(i);
            LabelItem li = new LabelItem("", 0, 0);
            li.setGlyph(Item.loadIcon(Integer.parseInt(row[1]), true));
            li.setValue((long) Integer.parseInt(row[1]));
            ((GridMenu) screen.getWidget(13001)).setCell(li, i);
        }
    }

    /**
     * Switches the 13xxx screen between two states. The refresh state shows and selects list 13001
     * and hides 13004 and 13005. The other state hides the list, shows 13004 and 13005, and
     * selects 13005.
     */
    private static void toggleControls(boolean refresh, Screen screen) {
        if (refresh) {
            screen.displayWidget(13001, true);
            screen.hideWidget(13004);
            screen.hideWidget(13005);
            screen.selectWidget(13001, false, (byte) 0);
            return;
        }
        screen.hideWidget(13001);
        screen.showWidget(13004);
        screen.showWidget(13005);
        screen.selectWidget(13005, false, (byte) 0);
    }

    /**
     * Moves the entries whose type column is 1 to the front, keeping the
     * order within both groups.
     */
    public static void sortEntries() {
        int count = GameData.contactList.size();
        Vector group1 = new Vector(5);
        Vector group2 = new Vector(5);
        // This is a stable partition: entries typed A(2), B(1), C(3), D(1) come out as B, D, A, C.
        // The groups together always hold count entries, so the refill loop below reads every one.
        for (int i = 0; i < count; i++) {
            Variant[] entry = (Variant[]) GameData.contactList.elementAt(i);
            if (entry[2].intValue() == 1) {
                group1.addElement(entry);
            } else {
                group2.addElement(entry);
            }
        }
        GameData.contactList.removeAllElements();
        int n1 = group1.size();
        for (int i = 0; i < count; i++) {
            Variant[] entry;
            if (i < n1) {
                entry = (Variant[]) group1.elementAt(i);
            } else {
                entry = (Variant[]) group2.elementAt(i - n1);
            }
            GameData.contactList.addElement(entry);
        }
    }

    /**
     * Shows one page of up to 7 rows from the list chosen by the tab of menu 12001; page numbers
     * start at 1. Tab 1 only records the page and asks the server for that page's rows, then
     * returns. Tab 3 asks the server for its list when pendingList is still null, and then returns
     * through the null check below.
     */
    public final void showPage(Screen screen, int page) {
        GridMenu grid = (GridMenu) screen.getWidget(12008);
        ChargeItem menu = (ChargeItem) screen.getWidget(12001);
        int tab = menu.focusIndex;

        Vector source = null;
        grid.clear();
        grid.selection[0] = 0;

        if (tab == 0) {
            source = GameData.contactList;
        } else if (tab == 1) {
            // this tab's rows come from the server
            screen.setParam(2, new IntItem(page));
            NetSender.getInstance();
            NetSender.sendPacket(1608, new ShortValue((short) 2), new IntItem(12000), new IntItem(0), new IntItem(page));
            return;
        } else if (tab == 2) {
            source = GameData.secondaryList;
        } else if (tab == 3) {
            source = battleHelper.pendingList;
            if (source == null) {
                NetSender.getInstance();
                NetSender.sendPacket(1019, new ByteValue((byte) 28));
            }
        }
        if (source == null) {
            return;
        }
        // Pages are rounded up: 15 rows give 15/7 + 1 = 3 pages and 14 give 2. An empty source
        // still counts as one page.
        int totalPages = (source.size() % 7 == 0) ? (source.size() / 7) : (source.size() / 7 + 1);
        if (source.size() == 0) {
            totalPages = 1;
        }
        screen.setParam(3, new IntItem(totalPages));
        screen.setParam(2, new IntItem(page));
        MenuController2.setupRechargeItems(screen, page, totalPages);
        if (source.size() <= 0) {
            screen.hideWidget(12008);
            return;
        }
        screen.displayWidget(12008, false);
        // The start index is (page − 1) × 7. On page 3 of 15 rows, 15 − 14 = 1 row is visible, and
        // param 4 records the start index 14.
        int remaining = source.size() - (page - 1) * 7;
        int visible = (remaining > 7) ? 7 : remaining;
        grid.setCellCount(3 * visible);
        screen.setParam(4, new IntItem((page - 1) * 7));
        for (int i = 0; i < visible; i++) {
            Variant[] row = (Variant[]) source.elementAt((page - 1) * 7 + i);
            // Type-1 rows with column 4 at 10 or more get colors[3]. Rows of any other type get
            // colors[10], and the remaining type-1 rows get colors[0].
            int color = (row[4].intValue() >= 10 && row[2].intValue() == 1)
                ? Resources.colors[3]
                : (row[2].intValue() != 1)
                    ? Resources.colors[10]
                    : Resources.colors[0];
            LabelItem nil = new LabelItem(row[1].toString(), grid.columnWidth(i), grid.cellHeight(i), 0, 0);
            nil.color = color;
            grid.setCell(nil, 3 * i);
            LabelItem vtxt = new LabelItem(row[3].toString(), grid.columnWidth(i), grid.cellHeight(i), 0, 0);
            vtxt.color = color;
            int vtIdx = 3 * i + 1;
            // On tab 2 column 3 goes into the third cell and column 4 is not shown, so each row's
            // middle cell stays empty.
            if (tab == 2) {
                vtIdx = 3 * i + 2;
            }
            grid.setCell(vtxt, vtIdx);
            if (tab != 2) {
                LabelItem prc = new LabelItem(row[4].toString(), grid.columnWidth(i), grid.cellHeight(i), 0, 0);
                prc.color = color;
                grid.setCell(prc, 3 * i + 2);
            }
        }
        if (visible != 0) {
            screen.focusWidget(12008);
        }
        screen.contentHeight = grid.top + grid.height - 10;
    }

    /**
     * Handles the select key on the 11xxx screen. While list 11003 is active or uiMode is 3, it
     * runs the action menu 11006 for the focused list entry. Otherwise it sends an item request
     * for the item selected in grid 11001.
     */
    public final void handleSelect(Screen screen) {
        if (screen.getWidget(11003).isActive() || uiMode == 3) {
            ChargeItem btnMenu2 = (ChargeItem) screen.getWidget(11003);
            int bt = btnMenu2.focusIndex;
            // A focus index outside listEntries shows strings[50] and stops.
            if ((bt < 0 || bt >= listEntries.size()) && 0 <= listEntries.size()) {
                WindowManager.getInstance().openTimedWnd(Resources.strings[50], 0L);
                return;
            }
            if (screen.getWidget(11006).isActive()) {
                ChargeItem actionMenu = (ChargeItem) screen.getWidget(11006);
                int menuIdx = actionMenu.focusIndex;
                String[] selRow = null;
                // Action 0 requires column 2 not to exceed column 3 and column 4 not to exceed
                // column 5, the same pairs updateLabels shows as "a/b". It then sends operation 93
                // with selectedCode and the row's id and enters mode 3.
                if (menuIdx == 0) {
                    if (bt >= 0 && bt < listEntries.size()) {
                        selRow = (String[]) listEntries.elementAt(bt);
                        if (Integer.parseInt(selRow[2]) > Integer.parseInt(selRow[3])) {
                            WindowManager.getInstance().openTimedWnd(Resources.strings[51], 0L);
                            return;
                        }
                        if (Integer.parseInt(selRow[4]) > Integer.parseInt(selRow[5])) {
                            WindowManager.getInstance().openTimedWnd(Resources.strings[52], 0L);
                            return;
                        }
                    }
                    selectedIndex = bt;
                    if (bt >= 0 && bt < listEntries.size()) {
                        selRow = (String[]) listEntries.elementAt(bt);
                        Network.sendItemOperation((short) 93, selectedCode, Integer.parseInt(selRow[0]), (byte) 0, (short) 0, (short) 0, 0);
                        uiMode = 3;
                    }
                } else if (menuIdx == 1) {
                    selectedIndex = bt;
                    cancelSelection(screen);
                    uiMode = 3;
                }
                screen.hideWidget(11006);
                if (0 < listEntries.size()) {
                    screen.focusWidget(11003);
                }
            } else {
                screen.showWidget(11006);
                screen.focusWidget(11006);
            }
        } else {
            // Player values 15 and 40 are added together for the check further down.
            int selItem = ((IntItem) GameData.playerState.values.elementAt(15)).value;
            int selLv = ((IntItem) GameData.playerState.values.elementAt(40)).value;
            Item equipTarget = null;
            if (uiMode == 1) {
                String[] selRow = getSelectedEntry(11001, screen);
                if (selRow != null) {
                    equipTarget = GameData.findEntryInVector(Integer.parseInt(selRow[0]), GameData.inventoryItems);
                }
            } else {
                equipTarget = getSelectedItem(11001, screen);
            }
            if (equipTarget != null) {
                lastItemId = equipTarget.id;
                // The checks run in order, so the first match wins. Mode 4 sends packet 1009 with
                // code 142. An inventory item matching pendingSlot sends operation 89 with that
                // slot. Mode 1 sends operation 88 with selectedCode.
                if (uiMode == 4) {
                    NetSender.getInstance();
                    NetSender.sendPacket(1009, new ShortValue((short) 142), new IntItem(lastItemId));
                } else if (GameData.findEntryInVector(pendingSlot, GameData.inventoryItems) != null) {
                    Network.sendItemOperation((short) 89, equipTarget.id, pendingSlot, equipTarget.bagIndex, (short) 0, (short) 0, 0);
                } else if (uiMode == 1) {
                    Network.sendItemOperation((short) 88, equipTarget.id, selectedCode, equipTarget.bagIndex, (short) 0, (short) 0, 0);
                } else if ((40 + GameUtil.unsignedByte(equipTarget.level)) * GameUtil.unsignedByte(equipTarget.level) <= selItem + selLv || equipTarget.level <= 10) {
                    pendingSlot = -1;
                    Network.sendItemOperation((short) 87, equipTarget.id, GameData.playerState.getPlayerId(), equipTarget.bagIndex, (short) 0, (short) 0, 0);
                } else {
                    // When the threshold is not met no request is sent and a fixed text message is
                    // shown instead.
                    WindowManager.getInstance().openTimedWnd("阁下身上的银两不足，我无法提供鉴定服务！", 1000L);
                }
            }
        }
    }

    public final void cancelSelection(Screen screen) {
        // The item is looked up before lastItemId is reset to -1, because the reset would make the
        // lookup fail.
        Item equipItem = GameData.findEntryInVector(lastItemId, GameData.inventoryItems);
        // A pending slot other than -1 becomes -2, so the inventory lookup in handleSelect no
        // longer finds it.
        if (pendingSlot != -1) {
            pendingSlot = -2;
        }
        lastItemId = -1;
        // In mode 3 nothing is redrawn; the mode falls back to 0 only when selectedIndex is
        // outside listEntries.
        if (uiMode == 3) {
            if (selectedIndex < 0 || selectedIndex >= listEntries.size()) {
                uiMode = 0;
            }
            return;
        }
        if (equipItem == null) {
            return;
        }
        // The cell under grid 11001's selection is emptied before the grid is rebuilt.
        // populateSelected then repaints it only in mode 1.
        GridMenu grid = (GridMenu) screen.getWidget(11001);
        int curIdx = grid.selection[0];
        ((GridMenu) screen.getWidget(11001)).setCell((Widget) null, curIdx);
        refreshSelection(screen);
        populateItems(11001, screen);
        populateSelected(11001, screen);
    }

    /**
     * Moves the 11xxx screen to list view by hiding grid 11001 and showing list 11003. Flag 32 is
     * set on the list, labels 2 and 0 are set, and the detail panel is refreshed. Focus goes to
     * the list only when it has entries.
     */
    public final void initView(Screen screen) {
        screen.hideWidget(11001);
        screen.showWidget(11003);
        if (0 < listEntries.size()) {
            screen.focusWidget(11003);
        }
        screen.getWidget(11003).setFlag(32, true);
        screen.labels[2] = Resources.shortStrings[13];
        screen.labels[0] = Resources.menuStrings[16];
        updateLabels(screen);
    }

    /**
     * Redraws panel 11002 only while list 11003 is active. For the focused entry it shows two
     * lines: strings[366] with columns 2/3 and strings[367] with columns 4/5. The scrollable
     * height always ends 20 pixels above the panel's bottom edge, even when no entry is focused.
     */
    public final void updateLabels(Screen screen) {
        if (screen.getWidget(11003) != null && screen.getWidget(11003).isActive()) {
            PageView detailLabel = (PageView) screen.getWidget(11002);
            detailLabel.clear();
            String[] selRow = null;
            int selIdx = ((ChargeItem) screen.getWidget(11003)).focusIndex;
            if (selIdx >= 0 && selIdx < listEntries.size()) {
                selRow = (String[]) listEntries.elementAt(selIdx);
                StringBuffer firstLine = GameUtil.appendText(GameUtil.appendText(null, Resources.strings[366]), selRow[2]);
                GameUtil.appendText(firstLine, "/");
                GameUtil.appendText(firstLine, selRow[3]);
                detailLabel.addLine(firstLine.toString(), false);
                StringBuffer secondLine = GameUtil.appendText(GameUtil.appendText(null, Resources.strings[367]), selRow[4]);
                GameUtil.appendText(secondLine, "/");
                GameUtil.appendText(secondLine, selRow[5]);
                detailLabel.addLine(secondLine.toString(), false);
            }
            short top = screen.getWidget(11002).top;
            screen.contentHeight = top + screen.getWidget(11002).height - 20;
        }
    }

    /**
     * Fills list 11003 with column 1 of every entry and sizes it to its content plus 24 pixels.
     * The detail panel 11002 is then placed 4 pixels below the list. When listEntries is empty the
     * list is only cleared and the panel keeps its position.
     */
    public final void rebuildList(Screen screen) {
        ((ChargeItem) screen.getWidget(11003)).clear();
        int count = listEntries.size();
        if (count <= 0) {
            return;
        }
        String[] cmdNames = new String[count];
        for (int i = 0; i < count; i++) {
            String[] ent = (String[]) listEntries.elementAt(i);
            cmdNames[i] = ent[1];
        }
        if (count > 0) {
            screen.focusWidget(11003);
        }
        ChargeItem menu = (ChargeItem) screen.getWidget(11003);
        menu.setItems(cmdNames);
        menu.setSize(0, menu.getContentHeight() + 24);
        Widget detail = screen.getWidget(11002);
        short top = screen.getWidget(11003).top;
        detail.setPosition(0, top + screen.getWidget(11003).height + 4);
    }

    /**
     * Does anything only in mode 1 with a non-empty selectedItems. Entries whose item is no longer
     * in the inventory are skipped, and the slot counter packs the remaining cells without gaps.
     */
    public final void populateSelected(int gridId, Screen screen) {
        int count = selectedItems.size();
        if (count <= 0 || uiMode != 1) {
            return;
        }
        GridMenu grid = (GridMenu) screen.getWidget(11001);
        grid.clear();
        int slot = 0;
        for (int i = 0; i < count; i++) {
            String[] entry = (String[]) selectedItems.elementAt(i);
            Item item = GameData.findEntryInVector(Integer.parseInt(entry[0]), GameData.inventoryItems);
            if (item != null) {
                LabelItem li = new LabelItem("", 0, 0);
                li.setItem(item);
                ((GridMenu) screen.getWidget(11001)).setCell(li, slot);
                ++slot;
            }
        }
        refreshSelection(screen);
    }

    /**
     * Core list builder: fills grid 11001 with items based on the current
     * mode.
     */
    public final void populateItems(int gridId, Screen screen) {
        GridMenu grid = (GridMenu) screen.getWidget(11001);
        grid.clear();
        int slot = 0;

        // Modes 0 and 3 list inventory items that pass isInRange(flags, 1), have lock state 0 and
        // are in category 110 or 100. Modes 2 and 4 list stashItems instead. In mode 1 the grid is
        // only cleared, and populateSelected fills it.
        if (uiMode == 0 || uiMode == 3) {
            // ── Inventory mode ──
            int count = GameData.inventoryItems.size();
            for (int i = 0; i < count; i++) {
                Item it = (Item) GameData.inventoryItems.elementAt(i);
                if (!isInRange(it.flags, 1) || it.lockState != 0)
                    continue;
                if (Item.isInCategory(110, it.typeCode)
                    || Item.isInCategory(100, it.typeCode)) {
                    LabelItem li = new LabelItem("", 0, 0);
                    li.setItem(it);
                    ((GridMenu) screen.getWidget(11001)).setCell(li, slot);
                    ++slot;
                }
            }
        } else if (uiMode == 2 || uiMode == 4) {
            // ── Listed items, lock state taken from the inventory copy ──
            int count = stashItems.size();
            for (int i = 0; i < count; i++) {
                // Each stash item's lock state is overwritten in place from the first inventory
                // item with the same id; a stash item with no match keeps its own value. Only
                // items whose resulting lock state is 0 are shown.
                Item stashIt = (Item) stashItems.elementAt(i);
                int bpCount = GameData.inventoryItems.size();
                for (int j = 0; j < bpCount; j++) {
                    if (stashIt.id != ((Item) GameData.inventoryItems.elementAt(j)).id)
                        continue;
                    stashIt.lockState = ((Item) GameData.inventoryItems.elementAt(j)).lockState;
                    break;
                }
                if (stashIt.lockState == 0) {
                    LabelItem li = new LabelItem("", 0, 0);
                    li.setItem(stashIt);
                    ((GridMenu) screen.getWidget(11001)).setCell(li, slot);
                    ++slot;
                }
            }
        }
    }

}
