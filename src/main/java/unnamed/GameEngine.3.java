/*
 * Turns player actions on several game forms into requests to the server and lays out the lists
 * those forms show. Each handler reads the form's current step or focused child and the values in
 * its item slots, then calls the static NetSender.send with a numeric request code and typed
 * values. Most handlers show nothing themselves; results come back through other code. The class
 * shares inherited state with MenuBase: battleHelper, itemList2, itemRows, skillRows, displayRows,
 * the paired vectors and rowIndex. buildItemList rebuilds displayRows on every call, so
 * openShortcutWindow must store the slot and key in window 121 before the list is built.
 */
package unnamed;

import java.util.Vector;

public final class GameEngine extends MenuBase {
    public short[] gemCosts;

    /**
     * Dispatches on the form's step. Steps 2 and 3 open the same item menu, but step 3 first
     * requires a main item. Step 4 requires both items and then submits them. Step 5 sends the
     * link chosen in the page view.
     */
    public final void handleItemAction(FormWindow form) {
        byte step = form.getStep();
        // Slots 2 and 3 hold the main and secondary items as Variants and are null while empty;
        // they are read before the step check but only used in steps 3 and 4.
        Variant mainEquip = (Variant) form.getItemValue(2);
        Variant subEquip = (Variant) form.getItemValue(3);
        // Item 4 picks the request variant: 0 sends subcode 28 and any other value sends 92, each
        // with both item ids.
        int mode = form.getItem(4).intValue();
        if (step == 2) {
            battleHelper.showItemMenu(1, form, true, new String[] { "选择", "查看" }, true, (short) 0, 100);
        } else if (step == 3) {
            if (mainEquip == null) {
                form.setFocus(2);
                WindowManager.getInstance().showMessage("请放入主装备", 1000L);
                return;
            }

            battleHelper.showItemMenu(1, form, true, new String[] { "选择", "查看" }, true, (short) 0, 100);
        } else if (step == 4) {
            // The main slot is checked before the secondary one, so focus moves to the first empty
            // slot and only one prompt shows.
            if (mainEquip == null) {
                form.setFocus(2);
                WindowManager.getInstance().showMessage("请放入主装备", 1000L);
                return;
            }

            if (subEquip == null) {
                form.setFocus(3);
                WindowManager.getInstance().showMessage("请放入副装备", 1000L);
                return;
            }

            if (mode == 0) {
                NetSender.getInstance();
                NetSender.send(1521, new ShortValue((short) 28), new IntItem(mainEquip.intValue()), new IntItem(subEquip.intValue()));
            } else {
                NetSender.getInstance();
                NetSender.send(1521, new ShortValue((short) 92), new IntItem(mainEquip.intValue()), new IntItem(subEquip.intValue()));
            }
        } else if (step == 5) {
            PageView page = (PageView) form.getChild(5);
            TextLine link = page.selectedLink;
            // selectedLink is null when nothing in the page is chosen, and then no request is
            // sent.
            if (link != null) {
                NetSender.getInstance();
                ByteValue action = new ByteValue((byte) 2);
                NetSender.send(1032, action, new IntItem(link.linkId));
            }
        }
    }

    /**
     * Builds a markup string of required items and six resource amounts from a reply. Field 7
     * holds the item count and each item takes five fields from field 8 on. The six required
     * amounts follow the items, and the amounts owned are in fields 1 to 6. With count 2, items
     * use fields 8 to 17, required amounts are fields 18 to 23, and field 18 is compared with
     * field 1.
     */
    public static String describeAttributes(NetSender message) {
        String[] names = new String[]{"银两", "经验", "修为", "体力", "活力", "仙晶"};
        String text = "";
        byte count = message.getByte(7);

        int index;
        // Each required item occupies five consecutive fields of the message
        for (index = 0; index < count; ++index) {
            int itemId = message.getInt(8 + index * 5);
            int iconId = message.getInt(9 + index * 5);
            String itemName = message.getString(10 + index * 5);
            short required = message.getShort(11 + index * 5);
            short owned = message.getShort(12 + index * 5);
            int color;
            // Colour 2 marks a shortfall and colour 3 marks an amount that is met; the same rule
            // is used for the resources below.
            if (owned < required) {
                color = 2;
            } else {
                color = 3;
            }

            // Entries with a zero requirement or a zero item id are left out entirely, though they
            // still take up their five fields.
            if (required != 0 && itemId != 0) {
                // Each entry has an icon tag, a colour code, name X required (owned), a link tag
                // carrying the item id, and a trailing "_" separator.
                text = text + "#(" + iconId + ",0)" + "*" + color + itemName + "X" + required + "(" + owned + ")" + "*@!(" + itemId + ")_";
            }
        }

        for (index = 0; index < 6; ++index) {
            int color;
            // 8 + count * 5 + index is the requirement for resource index and index + 1 is the
            // player's amount of it. With count 1, resource 0 compares field 13 with field 1.
            if (message.getInt(index + 1) < message.getInt(8 + count * 5 + index)) {
                color = 2;
            } else {
                color = 3;
            }

            if (message.getInt(8 + count * 5 + index) != 0) {
                // Only the first resource goes through GameUtil.formatAmount; the other five are
                // shown as plain integers.
                if (index == 0) {
                    text = text + "*" + color + names[index] + "：" + GameUtil.formatAmount(message.getInt(8 + count * 5 + index)) + "(" + GameUtil.formatAmount(message.getInt(index + 1)) + ")" + "_";
                } else {
                    text = text + "*" + color + names[index] + "：" + message.getInt(8 + count * 5 + index) + "(" + message.getInt(index + 1) + ")" + "_";
                }
            }
        }

        // Drop the trailing separator
        return text.substring(0, text.length() - 1);
    }

    /**
     * Chooses the action from the focused child's offset from baseId. Offset 5 is the slot grid,
     * 11 submits the current tab entry, 10 sends the item with item 4, and 9 sends the picked list
     * row.
     */
    public final void handleSlotAction(FormWindow form) {
        if (form.getId() == form.baseId + 5) {
            GridMenu slotMenu = (GridMenu) form.getChild(form.baseId + 5);
            // An occupied first slot gets a popup of 更换 and 查看, which handleViewOrReplace handles
            // later; an empty slot sends request 1521 with subcode 30 at once.
            if (slotMenu.slots[0] != null) {
                PopupMenu.show(-1, -1, 1, 34, 0, new String[]{"更换", "查看"}, form);
            } else {
                NetSender.getInstance();
                NetSender.send(1521, new ShortValue((short) 30));
            }
        } else if (form.getId() == form.baseId + 11) {
            ChargeItem tabs = (ChargeItem) form.getChild(form.baseId + 7);
            // The tab's focus index plus one picks the form item, so tab 0 reads item 1; that item
            // holds the Variant array for the tab.
            Variant[] entries = (Variant[]) form.getItemValue(tabs.focusIndex + 1);
            Item item = (Item) form.getItemValue(0);
            NetSender.getInstance();
            NetSender.send(1521, new ShortValue((short) 29), new IntItem(item.id), new IntItem(entries[0].intValue()));
        } else if (form.getId() == form.baseId + 10) {
            Item item = (Item) form.getItemValue(0);
            if (item == null) {
                return;
            }

            NetSender.getInstance();
            NetSender.send(1032, new ByteValue((byte) 12), new IntItem(item.id), new IntItem(form.getItem(4).intValue()));
        } else if (form.getId() == form.baseId + 9) {
            ChargeItem tabs = (ChargeItem) form.getChild(form.baseId + 7);
            Variant[] entries = (Variant[]) form.getItemValue(tabs.focusIndex + 1);
            if (entries == null) {
                return;
            }

            ChargeItem list = (ChargeItem) form.getChild(form.baseId + 9);
            int selected = list.focusIndex;
            NetSender.getInstance();
            // A five-element prefix comes first, then four Variants per list row, and the row's id
            // is the first of the four. Row 0 reads index 5 and row 2 reads index 13.
            NetSender.send(1032, new ByteValue((byte) 2), new IntItem(entries[(selected << 2) + 5].intValue()));
        }

    }

    /**
     * Fills the info page and stat list for the focused tab. It only acts when the focused child
     * is the tab control at baseId + 7.
     */
    public final void showSuccessInfo(FormWindow form) {
        if (form.getId() == form.baseId + 7) {
            ChargeItem tabs = (ChargeItem) form.getChild(form.baseId + 7);
            Variant[] entries = (Variant[]) form.getItemValue(tabs.focusIndex + 1);
            // entries[2] is divided by 10 with integer division before it is shown as a percent,
            // so 755 shows as 75%.
            StringBuffer info = GameUtil.appendText((StringBuffer) null, "*6成功率:*3" + (entries[2].intValue() / 10) + "% ");
            // The failure line is added only when entries[1] is 1, and entries[3] then gives the
            // level shown.
            if (entries[1].intValue() == 1) {
                GameUtil.appendText(info, "*6失败降至:*2" + entries[3].intValue() + "级");
            }

            PageView page = (PageView) form.getChild(form.baseId + 8);
            // The page is cleared before the new text is set, so switching tabs replaces the text
            // instead of adding to it.
            page.clear();
            page.setText(info.toString());
            String[] lines = buildStatLines(entries, form);
            // The lines from buildStatLines go to the child with the fixed id 67009, not to a
            // child found from baseId.
            ChargeItem statList = (ChargeItem) form.getChild(67009);
            statList.setLines(lines);
        }

    }

    /**
     * Handles the popup opened by handleSlotAction. 查看 sends request 1032 with byte 1 and the id
     * of the item in slot 0. 更换 sends request 1521 with subcode 30, the same request an empty slot
     * sends.
     */
    public static void handleViewOrReplace(FormWindow form, int x, int y) {
        PopupMenu.getInstance();
        String choice = PopupMenu.getSelectedText(10);
        if (choice.equals("查看")) {
            Item item = (Item) form.getItemValue(0);
            NetSender.getInstance();
            NetSender.send(1032, new ByteValue((byte) 1), new IntItem(item.id));
        } else if (choice.equals("更换")) {
            NetSender.getInstance();
            NetSender.send(1521, new ShortValue(30));
        }

    }

    /**
     * Handles the popup for grid 251003 using the grid's selected row. itemList2 keeps three
     * elements per row with the id first, so row 2 reads element 6. Each value is turned into a
     * String and parsed, so it must read as a decimal int or parseInt throws.
     */
    public final void handleStringAction(FormWindow form) {
        PopupMenu.getInstance();
        String choice = PopupMenu.getSelectedText(10);
        GridMenu grid = (GridMenu) form.getChild(251003);
        int row = grid.indices[0];
        if (choice.equals("查看")) {
            NetSender.getInstance();
            NetSender.send(1032, new ByteValue((byte) 1), new IntItem(Integer.parseInt(String.valueOf(itemList2.elementAt(row * 3)))));
        } else if (choice.equals("附魔")) {
            NetSender.getInstance();
            // 附魔 sends request 1009 with subcode 136, byte 0, the row's id and form item 0 parsed
            // as an int.
            NetSender.send(1009, new ShortValue((short) 136), new ByteValue(0), new IntItem(Integer.parseInt(String.valueOf(itemList2.elementAt(row * 3)))), new IntItem(Integer.parseInt(String.valueOf(form.getItem(0)))));
        }

    }

    /**
     * Compares the popup selection with three resource texts; any other choice is treated as a
     * line number.
     */
    public final void handleMenuAction(FormWindow form) {
        if (form == null) {
            return;
        }

        PopupMenu.getInstance();
        String choice = PopupMenu.getSelectedText(10);
        if (choice.equals(Resources.texts[402])) {
            // The form is reset first, so the Variant attached at 6 and the refresh with mode 1
            // start from a clean form.
            form.reset();
            form.attachChild(6, new Variant(0L));
            refresh((byte) 1, (GameWindow) form);
        } else if (choice.equals(Resources.texts[621])) {
            WindowManager manager = WindowManager.getInstance();
            String title = Resources.texts[428];
            String message = Resources.texts[372];
            WindowManager.getInstance();
            // Both dialog coordinates come from WindowManager.scale(10), offset by 4 and by 101.
            int left = WindowManager.scale(10) + 4;
            WindowManager.getInstance();
            manager.showDialog(title, message, left, WindowManager.scale(10) + 101, true, form, null, 4, 11);
        } else if (choice.equals(Resources.texts[622])) {
            // The selected row of grid 10024 indexes MenuController's secondaryList. Element 0 of
            // that row is sent with request 1081, and loading then shows with a 50000 ms wait.
            GridMenu serverList = (GridMenu) form.getChild(10024);
            int line = serverList.indices[0];
            Variant[] server = (Variant[]) MenuController.getInstance().secondaryList.elementAt(line);
            NetSender.getInstance();
            NetSender.send(1081, new IntItem(server[0].intValue()));
            GameView.setLoading(true, false);
            GameView.waitTimeout = 50000L;
            String[] login = GameUtil.loadLoginInfo();
            // The stored login is saved again with the chosen line only when at least three fields
            // were loaded; otherwise nothing is written.
            if (login != null && login.length >= 3) {
                GameUtil.saveLoginInfo(login[0], login[1], login[2], line);
            }
        } else {
            for (int index = 0; index < 9; ++index) {
                String[] numerals = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九"};
                // A choice such as 三线 sets matchIndex to 2. When no numeral matches, matchIndex
                // keeps its old value and the pet request and worker still run.
                if (choice.equals(numerals[index] + "线")) {
                    matchIndex = (byte) index;
                    break;
                }
            }

            sendSelectedPet(form);
            PopupMenu.getInstance().worker.start();
        }

    }

    /**
     * Lays out the table in window 128 from itemRows. Element 0 is a header whose [2] is the row
     * count, and elements 1 to count are [name, level, attribute id]. The grid gets (count + 1) *
     * 3 cells: one header row and one row per entry.
     */
    public final void populateTable(GameWindow window) {
        if (window == null) {
            return;
        }
        Variant[] header = (Variant[]) itemRows.elementAt(0);
        int count = header[2].intValue();
        String[] names = new String[count];
        short[] levels = new short[count];
        short[] attrIds = new short[count];
        PageView page = (PageView) window.getChild(128003);
        GridMenu grid = (GridMenu) window.getChild(128002);
        grid.resize((count + 1) * 3);
        // Widgets are stacked in order: the page sits under the grid, both lower widgets under the
        // page, and the footer reaches 40 below the page bottom. They must be repositioned here
        // because the grid height changed.
        page.posY = (short) (grid.posY + grid.height);
        Widget lowerFirst = window.getChild(128005);
        Widget lowerSecond = window.getChild(128004);
        short below = (short) (page.posY + page.height);
        lowerSecond.posY = below;
        lowerFirst.posY = below;
        PageView footer = (PageView) window.getChild(128001);
        footer.height = page.posY + page.height + 40;

        int index;
        for (index = 0; index < count; ++index) {
            Variant[] row = (Variant[]) itemRows.elementAt(index + 1);
            names[index] = row[0].toString();
            levels[index] = (short) row[1].intValue();
            attrIds[index] = (short) row[2].intValue();
        }

        int attrIndex = 0;
        int nameIndex = 0;
        int levelIndex = 0;
        String[] attrNames = new String[attrIds.length];
        String[] attrTable = GameUtil.splitString(Widget.replace("player_attr", "str4", "data1"), ",");

        for (index = 0; index < attrIds.length; ++index) {
            // Attribute ids are offset by 3 into the comma list, so id 0 reads the fourth name.
            attrNames[index] = attrTable[attrIds[index] + 3];
        }

        int cellCount = grid.indices[1];

        // Cells are filled column by column: name, level, attribute; the first row holds the headers
        for (int cell = 0; cell < cellCount; ++cell) {
            LabelItem label;
            // cell % 3 picks the column, and each column has its own counter. Cells 0 to 2 get
            // headers 154 to 156, cells 3 to 5 get entry 0, and cell 4 shows "LV:" with levels[0].
            switch (cell % 3) {
            case 0:
                if (nameIndex == 0) {
                    label = new LabelItem(Resources.headers[154], Resources.colors[9], 0);
                } else {
                    label = new LabelItem(names[nameIndex - 1], Resources.colors[9], 0);
                }

                grid.setItem(label, cell);
                ++nameIndex;
                break;
            case 1:
                if (levelIndex == 0) {
                    label = new LabelItem(Resources.headers[155], Resources.colors[9], 0);
                } else {
                    label = new LabelItem("LV:" + new Integer(levels[levelIndex - 1]).toString(), Resources.colors[9], 0);
                }

                grid.setItem(label, cell);
                ++levelIndex;
                break;
            case 2:
                if (attrIndex == 0) {
                    label = new LabelItem(Resources.headers[156], Resources.colors[9], 0);
                } else {
                    label = new LabelItem(attrNames[attrIndex - 1], Resources.colors[9], 0);
                }

                grid.setItem(label, cell);
                ++attrIndex;
            }
        }

    }

    /**
     * Removes the entry from GameWorld, then reloads every open window that lists entries. findWnd
     * returns null for closed windows, which are skipped. Window 252 rebuilds rootMenu before its
     * recent slots, and window 4 removes the id from its own Vector in item 2.
     */
    public final void refreshPanels(int entryId) {
        GameWorld.removeEntryById(entryId);
        GameWindow window = WindowManager.getInstance().findWnd(5);
        if (window != null) {
            battleHelper.reloadItems(window, window.baseId + 5, false, (byte) -1, -1);
        }

        window = WindowManager.getInstance().findWnd(19);
        if (window != null) {
            battleHelper.reloadGrid(window, 2, 3, false, -1);
        }

        window = WindowManager.getInstance().findWnd(7);
        if (window != null) {
            battleHelper.reloadItems(window, 4, false, (byte) -1, -1);
        }

        window = WindowManager.getInstance().findWnd(252);
        if (window != null) {
            updateMenu(rootMenu, entryId);
            fillRecentSlots(window);
        }

        window = WindowManager.getInstance().findWnd(4);
        if (window != null) {
            GameWorld.removeEntryFromVector(entryId, (Vector) window.getItemValue(2));
        }

        window = WindowManager.getInstance().findWnd(399);
        if (window != null) {
            battleHelper.reloadGrid(window, 8, -1, false, -1);
        }

        window = WindowManager.getInstance().findWnd(398);
        if (window != null) {
            battleHelper.reloadGrid(window, 6, -1, false, -1);
        }

    }

    /**
     * The battle mode picks the request. Modes 1 and 2 send subcodes 75 and 77 with the target's
     * code and a trailing byte 1. Mode 3 sends subcode 130 with a leading byte 0 and the target's
     * id. Any other mode sends nothing.
     */
    public final void sendSkillRequest(Item target) {
        Item selected = battleHelper.getSelectedItem();
        if (battleHelper.battleMode == 1) {
            NetSender.getInstance();
            NetSender.send(1009, new ShortValue((short) 75), new IntItem(selected.id), new IntItem((int) target.code), new ByteValue((byte) 1));
        } else if (battleHelper.battleMode == 2) {
            NetSender.getInstance();
            NetSender.send(1009, new ShortValue((short) 77), new IntItem(selected.id), new IntItem((int) target.code), new ByteValue((byte) 1));
        } else if (battleHelper.battleMode == 3) {
            NetSender.getInstance();
            NetSender.send(1009, new ShortValue((short) 130), new ByteValue((byte) 0), new IntItem(selected.id), new IntItem(target.id));
        }

    }

    /**
     * Groups 1 to 8 return their two shared vectors; any other group returns two nulls. rowIndex
     * is reset to 0 in every case, so callers start reading from the first row.
     */
    public final Vector[] getVectorPair(int group, int unused) {
        Vector[] pair = new Vector[2];
        if (group == 1) {
            pair[0] = listA1;
            pair[1] = listA2;
        } else if (group == 2) {
            pair[0] = listB1;
            pair[1] = listB2;
        } else if (group == 3) {
            pair[0] = listC1;
            pair[1] = listC2;
        } else if (group == 4) {
            pair[0] = listD1;
            pair[1] = listD2;
        } else if (group == 5) {
            pair[0] = listE1;
            pair[1] = listE2;
        } else if (group == 6) {
            pair[0] = listF1;
            pair[1] = listF2;
        } else if (group == 7) {
            pair[0] = listG1;
            pair[1] = listG2;
        } else if (group == 8) {
            pair[0] = listH1;
            pair[1] = listH2;
        }

        rowIndex = 0;
        return pair;
    }

    /**
     * Picks an icon from the unsigned item id. Kind 99 returns the default at once. Kinds 1 to 25
     * use fixed sheets, and kind 13 takes frames[2], which is 4. Other kinds derive the image from
     * iconCode.
     */
    public static Glyph createIconForId(int itemId, int iconCode) {
        long kind = Item.toUnsigned(itemId);
        Glyph glyph = new Glyph(5920000);
        if (kind == 99L) {
            return glyph;
        } else {
            if (kind > 0L && kind <= 16L) {
                if (kind <= 10L) {
                    glyph = new Glyph(5701616, (int) kind - 1);
                } else if (kind == 16L) {
                    glyph = new Glyph(5701616, 0);
                } else {
                    int[] frames = new int[] { 0, 3, 4, 1, 2, 0 };
                    glyph = new Glyph(5711616, frames[(int) kind - 11]);
                }
            } else if (kind > 16L && kind <= 21L) {
                glyph = new Glyph(6340809, (int) kind - 17);
            } else if (kind == 22L) {
                glyph = new Glyph(5571616, 6);
            } else if (kind == 23L) {
                glyph = new Glyph(6340809, 5);
            } else if (kind == 24L) {
                glyph = new Glyph(6340809, 6);
            } else if (kind == 25L) {
                glyph = new Glyph(5531616, 10);
            } else {
                // A code whose ten-thousands digit is 5 is reduced to its last four digits. 50312
                // becomes 312, which gives image 5000000 + 3 * 10000 + 1616 = 5031616 and frame
                // 12.
                if (iconCode / 10000 == 5) {
                    iconCode %= 10000;
                }

                glyph = new Glyph(5000000 + iconCode / 100 * 10000 + 1616, iconCode % 100);
            }

            // Fall back to the default icon when the image is missing
            if (glyph.image == null) {
                glyph = new Glyph(5920000);
            }

            return glyph;
        }
    }

    /**
     * Opens or reuses window 121 and stores the slot in item 0 and the key in item 1 before the
     * list is built. keyIndex must be a valid index into the comma-separated key names used for
     * the title.
     */
    public final void openShortcutWindow(GameWindow window, int slot, int keyIndex) {
        GameWindow shortcutWindow = WindowManager.getInstance().getOrOpenWnd(121);
        shortcutWindow.getItem(0).setValue(slot);
        shortcutWindow.getItem(1).setValue(keyIndex);
        String keyNameList = Widget.replace("KEYNAME", "str3", "data1");
        String[] keyNames = GameUtil.splitString(keyNameList, ",");
        shortcutWindow.setLabels(Resources.captions[95] + keyNames[keyIndex], Resources.captions[0], Resources.captions[1]);
        buildItemList(shortcutWindow);
    }

    /**
     * Rebuilds displayRows as rows of [icon, name, id, id]; function rows have null as the fourth
     * element. The rows are filled only when the focused child is the tab control 121007: tab 0
     * holds skills, tab 1 items, and tab 2 functions.
     */
    public final void buildItemList(GameWindow window) {
        window.getItem(0);
        Vector addedItems = new Vector<>();
        displayRows = new Vector<>();
        if (window.getId() == 121007) {
            ChargeItem tabs = (ChargeItem) window.getChild(121007);
            switch (tabs.focusIndex) {
            case 0:
                for (int index = 0; index < skillRows.size(); ++index) {
                    Variant[] skill = (Variant[]) skillRows.elementAt(index);
                    // && binds tighter than ||, so a skill is taken when skill[1] / 100000000 is
                    // 1, or when it is 3 and skill[1] / 1000 lies in 319501 to 319701. For example
                    // 319600123 is taken.
                    if (skill[1].intValue() / 100000000 == 1 || skill[1].intValue() / 100000000 == 3
                            && skill[1].intValue() / 1000 >= 319501 && skill[1].intValue() / 1000 <= 319701) {
                        displayRows.addElement(new Object[] { SkillTable.getIcon(skill[2].intValue()), skill[3], skill[1], skill[1] });
                    }
                }
                break;
            case 1:
                for (int index = 0; index < GameWorld.itemEntries.size(); ++index) {
                    Item item = (Item) GameWorld.itemEntries.elementAt(index);
                    int position = 0;
                    if (Item.isInCategory(396, item.code)) {
                        int size = addedItems.size();

                        // Skip items whose code was already listed
                        for (int other = 0; other < size && item.code != ((Item) addedItems.elementAt(other)).code; ++other) {
                            ++position;
                        }

                        if (position == size) {
                            addedItems.addElement(item);
                            displayRows.addElement(new Object[] { Item.loadIcon(item.iconId, true), new TextValue(item.label), new IntItem((int) item.code), new IntItem((int) item.code) });
                        }
                    }
                }
                break;
            case 2:
                // functionIds is read by the same index as Functions.names. The icon chosen for
                // each index matches what createIconForId gives for that id: index 0 is id 5 and
                // frame 4, which equals kind 5 minus 1.
                int[] functionIds = new int[] { 5, 4, 6, 10, 3, 8, 9, 7, 14, 15, 12, 13, 16, 1, 2, 11, 17, 18, 19, 20, 21, 22, 23, 24, 25 };
                String[] functionNames = Functions.names;
                int[] frames = new int[] { 4, 3, 5, 9, 2, 7, 8, 6 };

                for (int index = 0; index < functionNames.length; ++index) {
                    Glyph icon = null;
                    if (index < 8) {
                        icon = new Glyph(5701616, frames[index]);
                    } else if (index > 7 && index < 12) {
                        icon = new Glyph(5711616, index - 7);
                    } else if (index > 11 && index < 14) {
                        icon = new Glyph(5701616, 0);
                    } else if (index == 14) {
                        icon = new Glyph(5701616, 1);
                    } else if (index == 15) {
                        icon = new Glyph(5711616, 0);
                    } else if (index >= 16 && index <= 20) {
                        icon = new Glyph(6340809, index - 16);
                    } else if (index == 21) {
                        icon = new Glyph(5571616, 6);
                    } else if (index == 22) {
                        icon = new Glyph(6340809, 5);
                    } else if (index == 23) {
                        icon = new Glyph(6340809, 6);
                    } else if (index == 24) {
                        icon = new Glyph(5531616, 10);
                    }

                    displayRows.addElement(new Object[] { icon, new TextValue(functionNames[index]), new IntItem(functionIds[index]), null });
                }
                break;
            default:
                break;
            }
        }

        window.deselect(121004);
        window.deselect(121005);
        // The tab index is read again even when the tabs were not focused. It sets the name header
        // and the row type attached as item 2: tab 0 gives 2, tab 1 gives 1 and tab 2 gives 0.
        int tab = ((ChargeItem) window.getChild(121007)).focusIndex;
        String[] kinds = new String[] { "技能", "物品", "功能" };
        GridMenu headerGrid = (GridMenu) window.getChild(121006);
        headerGrid.setItem(new LabelItem("图标", Resources.colors[6], 0), 0);
        LabelItem nameHeader = new LabelItem(kinds[tab] + "名称", Resources.colors[6], 0);
        headerGrid.setItem(nameHeader, 2);
        byte[] rowTypes = new byte[] { 2, 1, 0 };
        window.attachChild(2, new Variant(rowTypes[tab]));
        // The headers and row type are set even for an empty list, but grid 121004 stays
        // deselected.
        if (displayRows.size() == 0) {
            return;
        }

        window.select(121004);
        GridMenu list = (GridMenu) window.getChild(121004);
        int rowCount = displayRows.size();
        int columns = list.columnWidths.length;
        // The grid gets one row of cells per display row, and the window cursor is placed 10 above
        // the grid's bottom.
        list.resize(columns * rowCount);
        window.cursor = list.posY + list.height - 10;

        for (int index = 0; index < rowCount; ++index) {
            Object[] row = (Object[]) displayRows.elementAt(index);
            LabelItem iconLabel = new LabelItem("", 0, 0);
            iconLabel.setIcon((Glyph) row[0]);
            // Only column 0 (icon) and column 2 (name) are filled; with three columns, row 2 uses
            // cells 6 and 8.
            list.setItem(iconLabel, index * columns);
            String name = row[1].toString();
            list.setItem(new LabelItem(name, Resources.colors[0], 0), index * columns + 2);
        }

    }

}
