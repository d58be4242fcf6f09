/*
 * Drives the option menus, info panel and paging of a shop and inventory screen. Every entry point
 * branches on the screen's type byte and on the static MenuBase state that all methods share:
 * shopType, viewMode, pageOffset, items and slotBase. handleAction, handleSubAction, checkScroll,
 * onPageChange and handleEvent first resolve the focused entry, either from MenuBase.items by grid
 * index and page offset, from findPlotAt when shopType is 98, or from battleHelper slots on
 * inventory screens. They then send a packet through NetSender, open a WindowManager dialog or
 * rebuild the option list. initPage resets pageOffset and the grid before paging, and the static
 * Item.inputShown flag carries a pending move from one call to the next.
 */
package unnamed;

public final class GameEngine extends MenuBase {

    /**
     * Acts on the label picked from the pop-up menu, read with getSelectedText(10). Each branch
     * compares that label against resource strings and returns after doing one action. Branches
     * that open a dialog first reset the network flags to false,false.
     */
    public final void handleAction(final Screen screen) {
        NetworkState.setNetworkFlags(true, false);
        final String name = NetMessageHandler.getSelectedText(10);
        final byte type = screen.getType();
        // Type 1 is the shop grid. Every other type is treated as a pick from battleHelper's
        // inventory slots.
        if (type == 1) {
            Item selectedItem2;
            // With shopType 98 the entry comes from findPlotAt. Otherwise findSelectedItem looks
            // it up by stock, matching the grid index plus 9 × pageOffset.
            if (MenuBase.shopType == 98) {
                selectedItem2 = this.findPlotAt(screen);
            } else {
                selectedItem2 = this.findSelectedItem(screen);
            }
            if (Resources.buttonStrings[2].equals(name)) {
                // Packet 1032 carries two fields: a selector byte and an identifier. Plots send
                // selector 1 with their id, and shop items send selector 2 with their long code
                // narrowed to int.
                final Variant[] createFields = NetSender.createFields(2);
                if (MenuBase.shopType == 98) {
                    createFields[0].setByteValue(1);
                    createFields[1].setIntValue(selectedItem2.id);
                } else {
                    createFields[0].setByteValue(2);
                    createFields[1].setIntValue((int) selectedItem2.code);
                }
                NetSender.getInstance();
                NetSender.sendPacket(1032, createFields);
                // Returns focus to child 1, the shop grid, after the request is sent.
                screen.notifySelected(1);
                return;
            }
            if (Resources.buttonStrings[9].equals(name)) {
                NetworkState.setNetworkFlags(false, false);
                // Opens the quantity dialog, with its keys derived from window id 7.
                showTradeDialog(screen, selectedItem2, 7);
                return;
            }
            if ("\u5151\u6362".equals(name)) { //兑换
                NetworkState.setNetworkFlags(false, false);
                final WindowManager instance = WindowManager.getInstance();
                WindowManager.getInstance();
                // The confirm key is the window-7 base plus 1 and the cancel key is that base plus
                // 101. Child 1003 of the returned dialog is the count field, preset to "1".
                final int n = WindowManager.wndIdToKey(7) + 1;
                WindowManager.getInstance();
                ((InputField) instance.openDialogEx("\u8bf7\u8f93\u5165\u8981\u5151\u6362\u7684\u4e2a\u6570", "", n, WindowManager.wndIdToKey(7) + 101, true, screen, null, 2, 3).getChild2(1003)).setText("1");
                return;
            }
            if ("\u56de\u8d2d".equals(name)) { //回购
                // Sends role command 9 with pendingCount2, the entry id, a count of 1 and the
                // current shopType. It then removes the entry from MenuBase.items by id and
                // repaginates. When items is null, nothing is removed.
                Network.sendRoleCommand((byte)9, MainGameScreen.pendingCount2, selectedItem2.id, (short)1, MenuBase.shopType);
                if (MenuBase.items != null) {
                    this.removeById(MenuBase.items, selectedItem2.id);
                    this.updatePaging(screen);
                    return;
                }
            }
        } else {
            // The slot pick happens before any label test, so every branch below works on the same
            // pickItem.
            final Item pickItem = this.battleHelper.pickItem(screen, slotBase, 4, 0, true, false);
            if (Resources.buttonStrings[2].equals(name)) {
                final Variant[] createFields2;
                (createFields2 = NetSender.createFields(2))[0].setByteValue(1);
                createFields2[1].setIntValue(pickItem.id);
                NetSender.getInstance();
                NetSender.sendPacket(1032, createFields2);
                screen.notifySelected(4);
                return;
            }
            if (Resources.buttonStrings[10].equals(name)) {
                NetworkState.setNetworkFlags(false, false);
                // cost packs two digits that are tested separately. For example, cost 105 gives
                // 105 / 100 = 1 and 105 % 100 = 5, so the first check already stops the sale and
                // shows a timed notice.
                if (pickItem.cost / 100 == 1) {
                    WindowManager.getInstance().openTimedWnd("\u8be5\u7269\u54c1\u5df2\u52a0\u9501,\u65e0\u6cd5\u51fa\u552e", 0L);
                    screen.notifySelected(4);
                    return;
                }
                if (pickItem.cost % 100 == 5) {
                    WindowManager.getInstance().openTimedWnd("\u5bf9\u4e0d\u8d77\uff0c\u8be5\u7269\u54c1\u65e0\u6cd5\u51fa\u552e\uff01", 0L);
                    screen.notifySelected(4);
                    return;
                }
                // A result of 0 or less blocks the sale. In viewMode 0 computePrice clamps to 0,
                // so 0 is the blocking value there. In other modes it returns item.price
                // unchanged.
                final int price2 = computePrice(screen, pickItem);
                if (price2 <= 0) {
                    WindowManager.getInstance().openTimedWnd("\u8be5\u7269\u54c1\u65e0\u6cd5\u51fa\u552e", 0L);
                    return;
                }
                // Both resource strings are comma lists. Index 15 of the first and indexes 3 and 4
                // of the second must exist, or the array access throws.
                final String[] splitString = GameUtil.splitString(Widget.replace("OftenUsedStr", "str3", "data1"), ",");
                final String[] splitString2 = GameUtil.splitString(Widget.replace("otherStr_2", "str3", "data1"), ",");
                final WindowManager instance2 = WindowManager.getInstance();
                // The *2 and *0 markers are embedded in the text exactly as elsewhere in this
                // file. The formatted price comes last.
                final String string = splitString2[3] + "*2" + pickItem.label + "*0" + splitString[15] + "_" + splitString2[4] + ":" + GameUtil.formatMoneyText(price2);
                final WindowManager instance3 = WindowManager.getInstance();
                WindowManager.getInstance();
                // Plain confirm dialog with no input field. Its keys are the window-7 base plus 2
                // and plus 102, which keeps them apart from the quantity dialog's +1/+101 pair.
                instance2.openDialog(string, "", instance3.wndIdToKey(7) + 2, WindowManager.wndIdToKey(7) + 102, false, screen, null);
                return;
            } else {
                // substring(2, 4) takes the two characters at positions 2 and 3 of petStrings[36].
                // That string must be at least four characters long.
                if (Resources.buttonStrings[3].equals(name) || Resources.petStrings[36].substring(2, 4).equals(name)) {
                    this.handleItemAction(name, screen);
                    screen.notifySelected(4);
                    return;
                }
                if ("\u79fb\u52a8".equals(name)) {
                    NetworkState.setNetworkFlags(false, false);
                    // Starts a move by storing the item in screen slot 2, the screen id in slot 3
                    // and a count of 0 in slot 4, then raising Item.inputShown. onPageChange
                    // completes the move on the next type-4 pick, and handleEvent uses slot 3 to
                    // restore focus.
                    screen.setItem(2, pickItem);
                    screen.setItem(3, new Variant(screen.getId()));
                    screen.setItem(4, new Variant(0));
                    Item.inputShown = true;
                    return;
                }
                if (Resources.buttonStrings[5].equals(name)) {
                    this.handleItemAction(name, screen);
                    screen.notifySelected(4);
                    return;
                }
                if (Resources.buttonStrings[142].equals(name)) {
                    NetworkState.setNetworkFlags(false, false);
                    // Stores a fresh pick in slot 2 before opening the split input. onPageChange
                    // later reads slot 4, and a non-zero count there sends packet 1009 instead of
                    // a local move.
                    screen.setItem(2, this.battleHelper.pickItem(screen, MenuBase.slotBase, 4, 0, true, false));
                    Item.showSplitInput();
                }
            }
        }
    }

    /**
     * Chooses the label set for the focused entry and shows it as an option menu. When no branch
     * assigns an array, for example on another screen type or an empty slot, no menu appears.
     */
    private void buildOptions(final Screen screen) {
        String[] array = null;
        final byte type;
        if ((type = screen.getType()) == 1) {
            // viewMode 4 offers the exchange label in place of the trade button.
            if (MenuBase.viewMode == 4) {
                array = new String[] { Resources.buttonStrings[2], "\u5151\u6362" };
            } else if (MenuBase.shopType == 98) {
                array = new String[] { Resources.buttonStrings[2], Resources.buttonStrings[145] };
            } else {
                array = new String[] { Resources.buttonStrings[2], Resources.buttonStrings[9] };
            }
        } else if (type == 4) {
            final Item pickItem;
            // Items whose code is in category 100 or 110, but not in 50, get a fixed list. Only
            // viewMode decides whether itemMenuLabels[9] is added.
            final long code = (pickItem = this.battleHelper.pickItem(screen, MenuBase.slotBase, 4, 0, true, false)).code;
            if ((Item.isInCategory(100, code) || Item.isInCategory(110, code)) && !Item.isInCategory(50, code)) {
                if (MenuBase.viewMode > 0) {
                    array = new String[] { Resources.itemMenuLabels[1], Resources.itemMenuLabels[0], Resources.itemMenuLabels[2], Resources.itemMenuLabels[6] };
                } else {
                    array = new String[] { Resources.itemMenuLabels[1], Resources.itemMenuLabels[0], Resources.itemMenuLabels[2], Resources.itemMenuLabels[6], Resources.itemMenuLabels[9] };
                }
            } else if (Item.isInCategory(50, code)) {
                if (MenuBase.viewMode > 0) {
                    array = new String[] { Resources.itemMenuLabels[1], Resources.itemMenuLabels[0], Resources.itemMenuLabels[2], Resources.itemMenuLabels[6] };
                } else {
                    array = new String[] { Resources.itemMenuLabels[1], Resources.itemMenuLabels[0], Resources.itemMenuLabels[2], Resources.itemMenuLabels[6] };
                }
            } else {
                final Item pickItem2;
                // A second pick with -1 in place of 0 can return null. In that case the method
                // returns without showing a menu.
                if ((pickItem2 = this.battleHelper.pickItem(screen, MenuBase.slotBase, 4, -1, true, false)) == null) {
                    return;
                }
                if (MenuBase.viewMode > 0) {
                    // With viewMode above 0, category 73 also counts toward the list that leads
                    // with itemMenuLabels[1]. isAvailable() adds itemMenuLabels[3].
                    if (!Item.isInCategory(37, pickItem2.code) && !Item.isInCategory(73, pickItem2.code) && !Item.isInCategory(30, pickItem2.code) && !Item.isInCategory(100, pickItem2.code)) {
                        if (pickItem2.isAvailable()) {
                            array = new String[] { Resources.itemMenuLabels[0], Resources.itemMenuLabels[2], Resources.itemMenuLabels[3], Resources.itemMenuLabels[6] };
                        } else {
                            array = new String[] { Resources.itemMenuLabels[0], Resources.itemMenuLabels[2], Resources.itemMenuLabels[6] };
                        }
                    } else if (pickItem2.isAvailable()) {
                        array = new String[] { Resources.itemMenuLabels[1], Resources.itemMenuLabels[0], Resources.itemMenuLabels[2], Resources.itemMenuLabels[3], Resources.itemMenuLabels[6] };
                    } else {
                        array = new String[] { Resources.itemMenuLabels[1], Resources.itemMenuLabels[0], Resources.itemMenuLabels[2], Resources.itemMenuLabels[6] };
                    }
                } else if (!Item.isInCategory(37, pickItem2.code) && !Item.isInCategory(30, pickItem2.code) && !Item.isInCategory(100, pickItem2.code)) {
                    if (pickItem2.isAvailable()) {
                        array = new String[] { Resources.itemMenuLabels[0], Resources.itemMenuLabels[2], Resources.itemMenuLabels[3], Resources.itemMenuLabels[6], Resources.itemMenuLabels[9] };
                    } else {
                        array = new String[] { Resources.itemMenuLabels[0], Resources.itemMenuLabels[2], Resources.itemMenuLabels[6], Resources.itemMenuLabels[9] };
                    }
                } else if (pickItem2.isAvailable()) {
                    array = new String[] { Resources.itemMenuLabels[1], Resources.itemMenuLabels[0], Resources.itemMenuLabels[2], Resources.itemMenuLabels[3], Resources.itemMenuLabels[6], Resources.itemMenuLabels[9] };
                } else {
                    array = new String[] { Resources.itemMenuLabels[1], Resources.itemMenuLabels[0], Resources.itemMenuLabels[2], Resources.itemMenuLabels[6], Resources.itemMenuLabels[9] };
                }
            }
        }
        if (array != null) {
            if (type == 4) {
                // Numbered options are switched on only for inventory menus, before showOptionMenu
                // reads the flag.
                NetMessageHandler.numberedOptions = true;
            }
            NetMessageHandler.showOptionMenu(-1, -1, 1, 0, 0, array, screen);
        }
    }

    /**
     * Resolves the entry for a paged list (type 2) or for the recent item (type 4) and passes it
     * to handleTypedItem. Other types, or a missing entry, do nothing.
     */
    public final void showDetail(final Screen screen) {
        final byte type = screen.getType();
        if (screen == null) {
            return;
        }
        Item item = null;
        if (type == 2) {
            item = this.findPagedItem(screen);
        } else if (type == 4) {
            item = this.getRecentItem(screen);
        }
        if (item == null) {
            return;
        }
        this.handleTypedItem(type, screen, item);
    }

    /**
     * Reacts to a scroll or focus change. labelItem.buffer holds the paging state: index 0 is the
     * current page (1-based), index 1 is the page count and index 2 is the page size. Index 3
     * mirrors the focused row.
     */
    public final void checkScroll(final Screen screen) {
        final byte type;
        if ((type = screen.getType()) == 1) {
            final ChargeItem chargeItem = (ChargeItem)screen.getChild2(1);
            final LabelItem labelItem;
            if ((labelItem = (LabelItem)screen.getChild2(7)).buffer != null && labelItem.buffer.length > 0) {
                // Copies the ChargeItem focus into buffer[3] before updateLayout(screen, 0)
                // redraws with the same page.
                labelItem.buffer[3] = chargeItem.focusIndex;
            }
            this.updateLayout(screen, 0);
            return;
        }
        if (type == 2) {
            final Item item;
            if ((item = this.findPagedItem(screen)) == null) {
                return;
            }
            // Type 2 offers buttonStrings 2 and 9, and type 4 offers 2 and 3. handleSubAction is
            // the method that handles these labels.
            NetMessageHandler.showOptionMenu(-1, -1, 1, 0, 0, new String[] { Resources.buttonStrings[2], Resources.buttonStrings[9] }, screen);
            return;
        }
        else if (type == 4) {
            final Item recentItem;
            if ((recentItem = this.getRecentItem(screen)) == null) {
                return;
            }
            NetMessageHandler.showOptionMenu(-1, -1, 1, 0, 0, new String[] { Resources.buttonStrings[2], Resources.buttonStrings[3] }, screen);
        }
        else if (type == 5) {
            final LabelItem labelItem2;
            // Type 5 steps back a page only when the current page is above 1.
            if ((labelItem2 = (LabelItem)screen.getChild2(7)).buffer != null && labelItem2.buffer[0] > 1) {
                this.updateLayout(screen, -1);
            }
        }
        else if (type == 6) {
            final LabelItem labelItem3;
            // Type 6 steps forward only when there is more than one page and the current page is
            // below the count. With buffer[0]=2 and buffer[1]=3 it moves to page 3.
            if ((labelItem3 = (LabelItem)screen.getChild2(7)).buffer != null && labelItem3.buffer[1] > 1 && labelItem3.buffer[0] < labelItem3.buffer[1]) {
                this.updateLayout(screen, 1);
            }
        }
    }

    /**
     * Handles picks from the menus that checkScroll builds. It uses the same entry resolution as
     * showDetail and returns early when no entry is found.
     */
    public final void handleSubAction(final Screen screen) {
        final String name = NetMessageHandler.getSelectedText(10);
        Item item = null;
        final byte type;
        if ((type = screen.getType()) == 2) {
            item = this.findPagedItem(screen);
        } else if (type == 4) {
            item = this.getRecentItem(screen);
        }
        if (item == null) {
            return;
        }
        if (Resources.buttonStrings[2].equals(name)) {
            final Variant[] createFields;
            (createFields = NetSender.createFields(2))[0].setByteValue(2);
            createFields[1].setIntValue((int)item.code);
            NetSender.getInstance();
            NetSender.sendPacket(1032, createFields);
            return;
        }
        if (Resources.buttonStrings[9].equals(name)) {
            // Key offset 252 keeps this dialog's keys apart from the window-7 keys that
            // handleAction uses.
            showTradeDialog(screen, item, 252);
            return;
        }
        if (Resources.buttonStrings[3].equals(name)) {
            this.handleItemAction(name, screen);
        }
    }

    /**
     * Builds the quantity dialog text for an item and opens it with a count field preset to "1".
     * keyOffset picks the window id, and the confirm and cancel keys are its base plus 1 and plus
     * 101.
     */
    private static void showTradeDialog(final Screen screen, final Item item, final int keyOffset) {
        final String[] splitString = GameUtil.splitString(Widget.replace("OftenUsedStr", "str3", "data1"), ",");
        final StringBuffer appendStr = GameUtil.appendStr(null, Resources.buttonStrings[9] + "*2" + item.label + "*0" + splitString[15]);
        final String s = "*2(\u8be5\u7269\u54c1\u5728\u8d2d\u4e70\u540e\u5c06";
        // The note appended depends on cost. A cost above 0 whose last two digits are not 04, such
        // as 201, gets the first tail. Any cost ending in 04, such as 204, gets the second tail. A
        // cost of 0 gets no note, and in Java a negative cost never gives % 100 == 4, so it gets
        // none either.
        if (item.cost > 0 && item.cost % 100 != 4) {
            GameUtil.appendStr(appendStr, s);
            GameUtil.appendStr(appendStr, "\u4e0e\u60a8\u7ed1\u5b9a\uff0c\u65e0\u6cd5\u8fdb\u884c\u4ea4\u6613!)");
        } else if (item.cost % 100 == 4) {
            GameUtil.appendStr(appendStr, s);
            GameUtil.appendStr(appendStr, "\u65e0\u6cd5\u5206\u89e3!)");
        }
        final String[] splitString2 = GameUtil.splitString(Widget.replace("otherStr_2", "str3", "data1"), ",");
        final WindowManager instance = WindowManager.getInstance();
        final String string = appendStr.toString();
        // The first entry of the otherStr_2 list becomes the dialog's second text argument.
        final String s2 = splitString2[0];
        final WindowManager instance2 = WindowManager.getInstance();
        WindowManager.getInstance();
        ((InputField) instance.openDialogEx(string, s2, instance2.wndIdToKey(keyOffset) + 1, WindowManager.wndIdToKey(keyOffset) + 101, true, screen, null, 2, 3).getChild2(1003)).setText("1");
    }

    /**
     * Handles paging and selection. Type 31 pages forward, type 3 pages back, and types 1 and 4
     * act on the focused entry. A screen without an owner keeps type -1 and falls through every
     * branch.
     */
    public final void onPageChange(final Screen screen) {
        byte type = -1;
        if (screen.getOwner() != null) {
            type = screen.getType();
        }
        if (type == 31) {
            final GridMenu gridLayout = (GridMenu)screen.getChild2(1);
            if (MenuBase.shopType != 98) {
                // pageOffset counts grid rows and moves by 4, the height initPage gives the grid.
                // With 40 items and 9 columns and 4 rows: 40/9 = 4, minus 4 gives 0, plus 1 for
                // the remainder gives 1. Since 1 > 0, it advances to offset 4. At offset 4 the
                // same sum, 1 > 4, is false, so it stops.
                if (items.size() / gridLayout.columnWidths.length - gridLayout.rowHeights.length + ((items.size() % 9 != 0) ? 1 : 0) > MenuBase.pageOffset) {
                    MenuBase.pageOffset += 4;
                    MenuController.resetScroll(screen);
                    this.updatePaging(screen);
                }
                return;
            }
            int n;
            // Plot mode keeps the page number in screen item 0 and the page count in item 1. The
            // next page is clamped to the count.
            if ((n = screen.getItem(0).getValue() + 1) >= screen.getItem(1).getValue()) {
                n = screen.getItem(1).getValue();
            }
            screen.setItem(0, new Variant(n));
            this.updatePaging(screen);
        } else if (type == 3) {
            if (MenuBase.shopType == 98) {
                int n2;
                // Going back never goes below page 1.
                if ((n2 = screen.getItem(0).getValue() - 1) <= 0) {
                    n2 = 1;
                }
                screen.setItem(0, new Variant(n2));
                this.updatePaging(screen);
                return;
            }
            if (MenuBase.pageOffset > 0) {
                MenuBase.pageOffset -= 4;
                MenuController.resetScroll(screen);
                this.updatePaging(screen);
            }
        } else if (type == 1) {
            if (MenuBase.shopType == 98) {
                if (this.findPlotAt(screen) != null) {
                    this.buildOptions(screen);
                    return;
                }
            } else if (this.findSelectedItem(screen) != null) {
                this.buildOptions(screen);
                return;
            }
        } else if (type == 4) {
            // When a move or split is pending, this pick names the target slot. baseIndex shifts
            // the pick index, and typeToBase turns the storage type into an offset added to the
            // grid index.
            if (Item.inputShown) {
                final Item pickItem = this.battleHelper.pickItem(screen, slotBase, screen.baseIndex + 4, 0, true, false);
                final byte storageType;
                final int base = typeToBase(storageType = getStorageType(screen));
                final Item item = (Item)screen.getItemValue(2);
                final int value = screen.getItem(4).getValue();
                final int n3 = ((GridMenu)screen.getChild2(4)).indices[0];
                // A non-zero count from slot 4 is capped at the item's quantity and sent as packet
                // 1009 with the target slot. With count 10 and quantity 6, the packet carries 6.
                if (value != 0) {
                    int i;
                    if (value > item.quantity) {
                        i = (int)item.quantity;
                    } else {
                        i = value;
                    }
                    NetSender.getInstance();
                    NetSender.sendPacket(1009, new ShortValue((short) 135), new IntItem(item.id), new ByteValue((byte)i), new ShortValue((short) (n3 + base)));
                } else {
                    // A count of 0 moves the whole stack locally. The target's id is 0 when the
                    // destination slot is empty.
                    int id = 0;
                    if (pickItem != null) {
                        id = pickItem.id;
                    }
                    this.moveItemInList((ActionPage)screen, item, id, n3, storageType, 4, 0, 0);
                }
                // Cleared only on this path, so the next type-4 pick behaves as a normal
                // selection.
                Item.inputShown = false;
                return;
            }
            if (this.battleHelper.pickItem(screen, slotBase, 4, 0, true, false) != null) {
                this.buildOptions(screen);
            }
        }
    }

    /**
     * Prepares a screen for first display by zeroing pageOffset, focusing the grid and clearing
     * the info panel. In viewMode 0 or 2 it also clears text 7001 and sizes the grid to columns ×
     * 4 cells, one page of four rows. It then refreshes the inventory slots.
     */
    public final void initPage(final Screen screen) {
        if (screen == null) {
            return;
        }
        MenuBase.pageOffset = 0;
        screen.notifySelected(1);
        this.showItemInfo(null, screen);
        if (MenuBase.viewMode == 0 || MenuBase.viewMode == 2) {
            GameUtil.applyText(screen, 7001, "");
            final GridMenu gridLayout;
            (gridLayout = (GridMenu)screen.getChild2(1)).resize(gridLayout.columnWidths.length * 4);
        }
        else {
            screen.notifySelected(18);
        }
        screen.onTransition(1, false, (byte)0);
        this.battleHelper.refreshSlots(screen, 4, 0, false, -1);
    }

    public final void handleEvent(final Screen screen) {
        // Requires the grid child, because every branch below reads from it.
        if (screen == null || screen.getChild2(1) == null) {
            return;
        }
        if (Item.inputShown) {
            // Restores focus to the screen id that the move branch saved in slot 3.
            screen.notifySelected(screen.getItem(3).getValue());
        }
        final byte type;
        // Types 18 to 21 only repaginate, and type 29 only refreshes the slots. Neither updates
        // the info panel.
        if ((type = screen.getType()) == 18 || type == 19 || type == 20 || type == 21) {
            this.updatePaging(screen);
            return;
        }
        if (type == 29) {
            this.battleHelper.refreshSlots(screen, 4, 0, false, -1);
            return;
        }
        if (type == 1 || type == 4) {
            Item item;
            if (type == 1) {
                if (MenuBase.shopType == 98) {
                    item = this.findPlotAt(screen);
                } else {
                    item = this.findSelectedItem(screen);
                }
            } else {
                item = this.battleHelper.pickItem(screen, MenuBase.slotBase, 4, 0, true, false);
            }
            this.showItemInfo(item, screen);
        }
    }

    /**
     * Rebuilds the info PageView, then sizes it and moves the controls below it. An item is named
     * and priced only on type 1, or on type 4 outside viewMode 4. Otherwise the labels are drawn
     * with empty values.
     */
    public final void showItemInfo(final Item item, final Screen screen) {
        if (screen.getChild2(2) == null) {
            return;
        }
        String item2 = "";
        String s = "";
        String s2 = "";
        String str = "";
        final String[] splitString = GameUtil.splitString(Widget.replace("otherStr_2", "str3", "data1"), ",");
        final byte type = screen.getType();
        switch (MenuBase.viewMode) {
            // viewMode 0 formats two balances read from GameWorld.bvState.values at positions 15
            // and 40. The second one appears on the extra line added further down.
            case 0: {
                s = splitString[2] + "\u94f6\u4e24";
                s2 = GameUtil.formatMoneyText(((IntItem)GameWorld.bvState.values.elementAt(15)).value);
                str = GameUtil.formatMoneyText(((IntItem)GameWorld.bvState.values.elementAt(40)).value);
                break;
            }
            case 2: {
                // viewMode 2 takes the currency name from screen item 0 and the balance from item
                // 1. The name is also appended after the price.
                item2 = screen.getItem(0).toString();
                s = splitString[2] + item2;
                s2 = screen.getItem(1).getValue() + "";
                break;
            }
        }
        boolean b = false;
        if (item != null && ((type == 4 && MenuBase.viewMode != 4) || type == 1)) {
            b = true;
        }
        // Computed even when item is null, in which case computePrice returns 0.
        final int price = computePrice(screen, item);
        final PageView pageView;
        (pageView = (PageView)screen.getChild2(2)).clearAll();
        StringBuffer sb = GameUtil.appendStr(null, Resources.otherStrings[6]);
        if (b) {
            GameUtil.appendStr(sb, GameUtil.longToText(item.code));
            GameUtil.appendStr(sb, item.label);
        }
        pageView.appendText(sb.toString(), false);
        if (MenuBase.viewMode == 4) {
            String str3 = "";
            sb = GameUtil.appendStr(null, "*9\u9700\u8981\uff1a");
            if (item != null && b) {
                // viewMode 4 replaces the price line with a requirement line built from score and
                // name, then a quantity line showing grade.
                sb = GameUtil.appendStr(sb, "#(" + item.score + ",0)*0" + item.name);
                str3 = str3 + item.grade;
            }
            pageView.appendText(sb.toString(), false);
            sb = GameUtil.appendStr(null, "*9\u6570\u91cf\uff1a*0" + str3);
        } else {
            sb = GameUtil.appendStr(null, "*9" + Resources.otherStrings[411]);
            if (MenuBase.shopType == 99 || MenuBase.shopType == 98) {
                String str4 = "";
                // Unlike the % 100 tests elsewhere, this compares cost with exactly 3.
                if (item != null && item.cost == 3) {
                    str4 = "(\u50a8\u5907\u91d1)";
                }
                sb = GameUtil.appendStr(sb, str4);
            }
            GameUtil.appendStr(sb, "\uff1a*0");
            if (b) {
                // Type 4 outside viewMode 0 shows a price of 0. viewMode 0 formats the price as
                // money, and other cases print the raw integer.
                if (MenuBase.viewMode != 0 && type == 4) {
                    GameUtil.appendLong(sb, 0L);
                } else if (MenuBase.viewMode == 0) {
                    GameUtil.appendStr(sb, GameUtil.formatMoneyText(price));
                } else {
                    GameUtil.appendInt(sb, price);
                }
                GameUtil.appendStr(sb, " " + item2);
            }
        }
        pageView.appendText(sb.toString(), false);
        if (MenuBase.viewMode != 4) {
            if (MenuBase.viewMode == 0) {
                GameUtil.appendStr(sb = GameUtil.appendStr(null, "*9\u50a8\u5907\u91d1"), "\uff1a*0");
                GameUtil.appendStr(sb, str);
                pageView.appendText(sb.toString(), false);
            }
            GameUtil.appendStr(sb = GameUtil.appendStr(null, "*9" + s), "\uff1a*0");
            GameUtil.appendStr(sb, s2);
            pageView.appendText(sb.toString(), false);
        }
        if (type == 1) {
            this.handleTypedItem(1, screen, item);
        } else if (type == 4) {
            this.handleTypedItem(4, screen, item);
        }
        // The panel is sized to its text height first, so that child 29 can be placed directly
        // below it.
        pageView.setSize(0, pageView.getTotalHeight());
        screen.getChild2(29).setPosition(0, pageView.posY + pageView.height);
        // In plot mode child 30 is selected and children 31 and 30 get their own param values.
        // Otherwise child 30 is deselected.
        if (MenuBase.shopType == 98) {
            screen.select(30);
            ((Widget) screen.getChild2(31)).param = 703000;
            ((Widget) screen.getChild2(30)).param = 700201;
        } else {
            screen.deselect(30);
            ((Widget) screen.getChild2(31)).param = 700201;
        }
        screen.onTransition(1, false, (byte)0);
        // Puts the cursor 10 units above the bottom edge of child 4.
        screen.cursor = screen.getChild2(4).posY + screen.getChild2(4).height - 10;
    }

    /**
     * Returns 0 for a null item and item.price outside viewMode 0. In viewMode 0 it picks a
     * per-mille rate from screen items 5 to 8, based on cost % 100 == 3 and on category 100 or
     * 209.
     */
    public static int computePrice(final Screen screen, final Item item) {
        int n = 0;
        if (item != null) {
            n = item.price;
            if (MenuBase.viewMode == 0) {
                int n2 = 0;
                if (screen.getItem(5) != null) {
                    if (item.cost % 100 != 3) {
                        if (Item.isInCategory(100, item.code) || Item.isInCategory(209, item.code)) {
                            n2 = screen.getItem(5).getValue();
                        } else {
                            n2 = screen.getItem(6).getValue();
                        }
                    } else if (Item.isInCategory(100, item.code) || Item.isInCategory(209, item.code)) {
                        n2 = screen.getItem(7).getValue();
                    } else {
                        n2 = screen.getItem(8).getValue();
                    }
                }
                // Only type 4 applies the rate, with integer division from left to right. Example:
                // price 500, rate 800 and quantity 3 give 500*800/1000*3 = 1200, and for category
                // 100 with level 2 that becomes 600. If item 5 is null the rate stays 0, so the
                // price is 0.
                if (screen.getType() == 4) {
                    if (!Item.isInCategory(100, item.code) && !Item.isInCategory(209, item.code)) {
                        n = item.price * n2 / 1000 * item.quantity;
                    } else {
                        n = item.price * n2 / 1000 * item.quantity / item.level;
                    }
                }
                // Negative results are clamped to 0.
                if (n <= 0) {
                    n = 0;
                }
            }
        }
        return n;
    }

    /**
     * Returns the first item whose stock equals the absolute grid position. For example, grid
     * index 5 with pageOffset 4 looks for stock 5 + 36 = 41. It returns null when items is null or
     * there is no grid.
     */
    public final Item findSelectedItem(final Screen screen) {
        if (MenuBase.items == null) {
            return null;
        }
        final int size = MenuBase.items.size();
        if (screen.getChild2(1) != null) {
            final int n = ((GridMenu)screen.getChild2(1)).indices[0] + 9 * MenuBase.pageOffset;
            for (int i = 0; i < size; ++i) {
                final Item item;
                if ((item = (Item)MenuBase.items.elementAt(i)).stock == n) {
                    return item;
                }
            }
        }
        return null;
    }

    public final Item findPagedItem(final Screen screen) {
        final ChargeItem chargeItem;
        if ((chargeItem = (ChargeItem)screen.getChild2(2)) != null) {
            final LabelItem labelItem;
            if ((labelItem = (LabelItem)screen.getChild2(7)).buffer != null && labelItem.buffer.length > 0) {
                // The page start is the page size times the number of earlier pages. With
                // buffer[2]=8, buffer[0]=3 and focusIndex 2, the index is 16 + 2 = 18, and it is
                // used only when it lies inside MenuBase.items.
                final short pageStart = (short)(labelItem.buffer[2] * (labelItem.buffer[0] - 1));
                final short n = (short)(chargeItem.focusIndex + pageStart);
                if (MenuBase.items != null && n >= 0 && n < MenuBase.items.size()) {
                    return (Item)MenuBase.items.elementAt(n);
                }
            }
        }
        return null;
    }
}
