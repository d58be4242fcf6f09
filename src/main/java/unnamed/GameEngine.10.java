/*
 * Runs several menu screens. It builds a dialogue panel from a flat list of option triples, and it
 * moves items between a page and storage, asking for a quantity first when needed. It fills the
 * equipment grids from the world's item lists and turns grid clicks into network packets. Screens
 * are read through numbered child lookups and stored values: slot 0 holds the owner object, slot 1
 * a held item and slot 2 an item vector. The field selectedCode is shared state: mapSlotIndex
 * writes it and showItemInfo reads it straight after, so updateSlot must run before the lookup.
 */
package unnamed;

import java.util.Vector;

public final class GameEngine extends MenuBase {

    public static boolean enabled = true;

    // options holds triples of (type, value, text)
    public final void showItemList(Screen screen) {
        // Each entry takes three vector slots, so the count is size divided by three; one or two
        // leftover elements at the end are ignored.
        int actionCount = this.options.size() / 3;
        String actor = "";
        int actionIndex = -1;
        int entryCount = 0;
        // optionLabels is rebuilt from empty so that its positions line up with the labels array
        // built below. It gets one value per type-3 entry, then the value of the first type-1
        // entry.
        this.optionLabels.removeAllElements();
        int flag = 0;
        // The first pass only counts type-3 and type-1 entries to size the label array; the second
        // pass reads the fields.
        for (int i = 0; i < actionCount; i++) {
            int rootType = Integer.parseInt((String) this.options.elementAt(i * 3));
            if (rootType == 3 || rootType == 1) {
                entryCount++;
            }
        }
        // The array is the counted total minus one, so with one type-1 entry and N type-3 entries
        // it has exactly N slots for the type-3 texts.
        String[] labels = new String[entryCount - 1];
        int labelIndex = 0;
        for (int i2 = 0; i2 < actionCount; i2++) {
            int rootType = Integer.parseInt((String) this.options.elementAt(i2 * 3));
            int rootValue = Integer.parseInt((String) this.options.elementAt(i2 * 3 + 1));
            String entryText = (String) this.options.elementAt(i2 * 3 + 2);
            // Type 0 sets the speaker text, and a later one overwrites an earlier one. Type 1
            // records just the first index it meets. Type 2 raises the flag, and type 3
            // contributes a label and its value.
            if (rootType == 0) {
                actor = entryText;
            } else if (rootType == 1) {
                if (actionIndex == -1) {
                    actionIndex = i2;
                }
            } else if (rootType == 2) {
                flag = 1;
            } else if (rootType == 3) {
                labels[labelIndex++] = entryText;
                this.optionLabels.addElement(Integer.toString(rootValue));
            }
        }
        // The type-1 value is appended after every type-3 value, so its index in optionLabels
        // equals labels.length. With three labels, for example, it lands at index 3.
        if (actionIndex != -1) {
            String actionValue = (String) this.options.elementAt(actionIndex * 3 + 1);
            this.optionLabels.addElement(actionValue);
        }
        // The flag decides whether child 6005 is activated or deselected. It also changes the
        // speaker prefix below.
        if (flag != 0) {
            screen.activate(6005, true);
        } else {
            screen.deselect(6005);
        }
        ((PageView) screen.getChild2(6004)).clearAll();
        // Nothing is written to the text view unless a type-0 entry supplied non-empty text; the
        // view was cleared just above either way.
        if (!actor.equals("")) {
            MapObject speaker;
            // The speaker is looked up by MainGameScreen.pageIndex. That index is reset to 0 after
            // a successful lookup, so a later call does not prefix the same speaker again; if
            // nothing is found, the index stays and the text is shown unprefixed.
            if ((speaker = GameWorld.findItemById(MainGameScreen.pageIndex)) != null) {
                if (flag != 0) {
                    // With the flag raised the prefix is " _" and has no icon; otherwise the
                    // speaker's icon comes first, followed by ":_".
                    actor = new StringBuffer().append(" _").append(actor).toString();
                } else {
                    actor = new StringBuffer().append(speaker.getIcon()).append(":_").append(actor).toString();
                }
                MainGameScreen.pageIndex = 0;
            }
            ((PageView) screen.getChild2(6004)).setText(actor);
            ((PageView) screen.getChild2(6004)).layout();
        }
        ChargeItem logo;
        (logo = (ChargeItem) screen.getChild2(6006)).setSize(0, labels.length * 24);
        MenuController.populateGrid(logo, null, true, labels);
        screen.onTransition(6004, false, (byte) 0);
    }

    /**
     * The new item is appended to the page's item vector in value slot 2 with no duplicate check,
     * and the same instance is returned to the caller.
     */
    public static Item addItem(ActionPage targetPage, int itemId, int kind, int count) {
        Vector entryList = (Vector) targetPage.getItemValue(2);
        Item item = new Item(itemId, kind, count);
        entryList.addElement(item);
        return item;
    }

    /**
     * Removes the first entry whose id matches and stops; if no entry matches, the vector is left
     * unchanged.
     */
    private static void removeItem(ActionPage targetPage, int itemId) {
        Vector itemEntries = (Vector) targetPage.getItemValue(2);
        int n = itemEntries.size();
        for (int i = 0; i < n; i++) {
            Item entry = (Item) itemEntries.elementAt(i);
            if (entry.id == itemId) {
                itemEntries.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Linear search that returns the first entry whose id equals the argument, or null when none
     * matches or the vector is empty.
     */
    public static Item findItem(ActionPage targetPage, int ownerId) {
        Vector itemEntries = (Vector) targetPage.getItemValue(2);
        int n = itemEntries.size();
        for (int i = 0; i < n; i++) {
            Item entry = (Item) itemEntries.elementAt(i);
            if (entry.id == ownerId) {
                return entry;
            }
        }
        return null;
    }

    // action is the mode (1 = deposit) when an item is given, else the amount typed in
    private void askQuantity(Screen screen, Item selectedItem, int action) {
        // The original argument is kept as the typed amount, because action is reused below as the
        // transfer mode.
        int amount = action;
        // A stack of more than one usable item opens an input dialog that shows the quantity as
        // the upper limit, then returns without sending anything. The dialog text and limit depend
        // on whether mode 1 was passed.
        if (selectedItem != null && selectedItem.quantity > 1 && selectedItem.isAvailable()) {
            String dialogTitle;
            String dialogMsg;
            if (action == 1) {
                dialogTitle = new StringBuffer().append("可存入个数上限:").append(selectedItem.quantity).toString();
                dialogMsg = "请输入存入数量：";
            } else {
                dialogTitle = new StringBuffer().append("可提取个数上限:").append(selectedItem.quantity).toString();
                dialogMsg = "请输入提取数量：";
            }
            WindowManager windowManage = WindowManager.getInstance();
            WindowManager.getInstance();
            windowManage.openDialog(dialogTitle, dialogMsg, WindowManager.wndIdToKey(4) + 3, -1, true, screen, null);
            return;
        }
        // With no item given, the target is found from the window. Window 4010 takes the storage
        // pick and uses mode 1; any other window takes the item under the page cursor and uses
        // mode 0.
        if (selectedItem == null) {
            if (screen.getWindowId() == 4010) {
                byte containerType = getStorageType(screen);
                Vector candidates = this.itemHelper.listItems(screen, containerType, -1);
                selectedItem = this.itemHelper.selectItem(screen, candidates, 10, 0, true, false);
                action = 1;
            } else {
                selectedItem = findItemAt((ActionPage) screen, (Vector) screen.getItemValue(2));
                action = 0;
            }
            // The typed amount must lie between 1 and the item's quantity. With a quantity of 5,
            // typing 0 or 6 shows a one-second message and sends nothing.
            if (amount <= 0 || amount > selectedItem.quantity) {
                WindowManager.getInstance().openTimedWnd("请输入正确的数值！", 1000L);
                return;
            }
        } else {
            // A single item, or a stack that is not available, moves in full without a prompt, and
            // the caller's action is kept as the mode.
            amount = selectedItem.quantity;
        }
        GameView.setNetworkFlags(true, false);
        NetSender.getInstance();
        // Mode and amount are both narrowed to bytes by the cast, so an amount above 127 is sent
        // as a negative byte value.
        NetSender.sendPacket(1009, new ShortValue((short) 128), new IntItem(MainGameScreen.pendingCount2), new ByteValue((byte) action), screen.getItem(8), new IntItem(selectedItem.id), new ByteValue((byte) amount));
        // Mode 0 drops the item from the page's own vector. Any other mode removes it from the
        // world entries and redraws storage grid 10.
        if (action == 0) {
            removeItem((ActionPage) screen, selectedItem.id);
            return;
        }
        GameWorld.removeEntryById(selectedItem.id);
        this.itemHelper.refreshItems(screen, 10, false, (byte) -1, -1);
    }

    /**
     * Stats 15 and 16 are formatted as money. Stat 16 is passed first and stat 15 second to the
     * storage info view in child 8.
     */
    public final void showTitledDialog(Screen screen) {
        int accountBase = GameWorld.bvState.getStat(15);
        int available = GameWorld.bvState.getStat(16);
        String titledText = GameUtil.formatMoneyText(available);
        String accountText = GameUtil.formatMoneyText(accountBase);
        showStorageInfo(screen, (PageView) screen.getChild2(8), titledText, accountText, "");
    }

    /**
     * Opens window 5 or reuses it, selects child 4 and puts focus on index 3, then redraws the
     * grid at screenId + 5 before looking at the active child.
     */
    public final void handleAction(byte action) {
        Screen depositScreen;
        (depositScreen = WindowManager.getInstance().getOrOpenWnd(5)).notifySelected(4);
        ((ChargeItem) depositScreen.getChild2(4)).setFocusIndex(3);
        this.itemHelper.refreshGrid(depositScreen, depositScreen.screenId + 5, 0, false, -1);
        // Follow-up work happens only when child 5012 exists. Active child 5020 redraws the grid
        // again, the grid child reselects from sideItems, and anything else shows the slot popup.
        if (depositScreen.getChild2(5012) != null) {
            int activeId = depositScreen.getActiveChild().typeId;
            if (activeId == 5020) {
                this.itemHelper.refreshGrid(depositScreen, depositScreen.screenId + 5, 0, false, -1);
                return;
            }
            if (activeId == depositScreen.screenId + 5) {
                this.itemHelper.selectItem(depositScreen, this.sideItems, depositScreen.screenId + 5, 0, false, false);
                return;
            }
            this.showItemInfo(depositScreen);
        }
    }

    /**
     * The active child's typeId modulo 100 gives the box id; a typeId of 5010, for example, gives
     * box 10.
     */
    private void updateSlot(Screen stackScreen) {
        if (stackScreen.getActiveChild() == null) {
            return;
        }
        mapSlotIndex(stackScreen.getActiveChild().typeId % 100, stackScreen);
    }

    private void mapSlotIndex(int boxId, Screen stackScreen) {
        GridMenu equip = (GridMenu) stackScreen.getChild2(boxId);
        int equipIndex = equip.cursor[0];
        // The cursor index selects a code from a fixed table, so the cursor must stay below 8 in
        // box 2 and below 12 in box 10. Any other box leaves selectedCode at its previous value.
        byte[] indexMap1 = new byte[]{13, 1, 2, 3, 8, 9, 4, 5};
        byte[] indexMap3 = new byte[]{11, 7, 0, 6, 14, 0, 12, 17, 0, 10, 0, 0};
        if (boxId == 2) {
            this.selectedCode = indexMap1[equipIndex];
            return;
        }
        if (boxId == 10) {
            this.selectedCode = indexMap3[equipIndex];
        }
    }

    public final void showItemInfo(Screen stackScreen) {
        updateSlot(stackScreen);
        if (stackScreen.getActiveChild() == null) {
            return;
        }
        // The first world entry whose kind equals selectedCode is taken as the item in that slot.
        int n = GameWorld.entryList.size();
        Item equip = null;
        for (int i = 0; i < n; i++) {
            Item item = (Item) GameWorld.entryList.elementAt(i);
            if (item.kind == this.selectedCode) {
                equip = item;
                break;
            }
        }
        GridMenu grid = (GridMenu) stackScreen.getChild2(stackScreen.getType());
        int equipIndex = grid.cursor[0];
        // An occupied slot shows the item popup at the cursor cell. The popup mode is screenId /
        // 1000 + 1000, so screen 5000 gives mode 1005.
        if (equip != null) {
            MenuController2.getInstance().showItemPopup(((GridMenu) stackScreen.getChild2(stackScreen.getType())).getItemX(equipIndex, false, true), ((GridMenu) stackScreen.getChild2(stackScreen.getType())).getItemY(equipIndex, false), equip, 0);
            MenuController2.getInstance().setPopupMode(stackScreen.screenId / 1000 + 1000);
            return;
        }
        // An empty slot shows its name only for codes 1 to 14, and code 0 shows nothing. Code 13
        // reads name 19 directly, while other codes go through indexMap4 to pick a name from the
        // comma-split list.
        if (this.selectedCode != 0 && this.selectedCode <= 14) {
            String[] equipNameArray = GameUtil.splitString(Widget.replace("EquipName", "str3", "data1"), ",");
            int[] indexMap4 = new int[]{0, 0, 1, 2, 4, 5, 8, 10, 7, 3, 6, 9, 11, 13, 12};
            String[] lines = new String[1];
            StringBuffer buf = new StringBuffer();
            if (this.selectedCode == 13) {
                GameUtil.appendText(buf, equipNameArray[19]);
            } else {
                GameUtil.appendText(buf, equipNameArray[indexMap4[this.selectedCode]]);
            }
            lines[0] = buf.toString();
            MenuController2.getInstance().showPopupLines(((GridMenu) stackScreen.getChild2(stackScreen.getType())).getItemX(equipIndex, false, true), ((GridMenu) stackScreen.getChild2(stackScreen.getType())).getItemY(equipIndex, false), lines);
            MenuController2.getInstance().setPopupMode(stackScreen.screenId / 1000 + 1000);
        }
    }

    public final void refreshSlots(Screen stackScreen) {
        byte[] indexMap2 = new byte[]{2, 1, 0, 3, 4, 5, 11, 10};
        byte[] layout = new byte[]{13, 8, 25, 7, 12, 25, 14, 9, 25, 6, 25, 25};
        // Both grids are first filled from their tables, and the items in the world list are then
        // placed over those cells.
        fillSlotsFromBytes(stackScreen, indexMap2, (byte) 2);
        fillSlotsFromBytes(stackScreen, layout, (byte) 10);
        int n = GameWorld.entryList.size();
        for (int i = 0; i < n; i++) {
            Item item = (Item) GameWorld.entryList.elementAt(i);
            LabelItem item2;
            if (item != null) {
                LabelItem slot = new LabelItem("", 0, 0);
                slot.setEvent(item);
                // linearMap turns an item kind into a cell index inside its grid. Kinds listed in
                // equipKinds go to grid 2, and every other kind goes to grid 10.
                byte[] linearMap = new byte[]{0, 1, 2, 3, 6, 7, 3, 1, 4, 5, 9, 0, 6, 0, 4, 2, 5, 7, 11};
                byte[] equipKinds = new byte[]{2, 1, 13, 3, 8, 9, 4, 5};
                boolean isEquip = false;
                for (int j = 0; j < equipKinds.length; j++) {
                    if (item.kind == equipKinds[j]) {
                        isEquip = true;
                        break;
                    }
                }
                // Kind 17 gets badge frame 9 on top of the normal placement.
                if (item.kind == 17) {
                    slot.setBadgeFrame((byte) 9);
                }
                int slotIdx = isEquip ? 2 : 10;
                if (item.kind > linearMap.length) {
                    item2 = null;
                } else {
                    ((GridMenu) stackScreen.getChild2(slotIdx)).placeItem(slot, linearMap[item.kind]);
                    ((GridMenu) stackScreen.getChild2(slotIdx)).setValue(linearMap[item.kind], item.cost);
                    // Row and frameIndex record the grid id and cell, so the overlay below takes
                    // its frame from the same table that filled that grid: indexMap2 for row 2 and
                    // layout otherwise.
                    slot.row = slotIdx;
                    slot.frameIndex = linearMap[item.kind];
                    item2 = slot;
                }
            } else {
                item2 = null;
            }
            byte[] slotMap = item2.row == 2 ? indexMap2 : layout;
            item2.setOverlay(new Glyph(5722020, slotMap[item2.frameIndex]));
        }
        // Children 5 and 11 are transitioned after every slot has been placed.
        stackScreen.onTransition(5, false, (byte) 0);
        stackScreen.onTransition(11, false, (byte) 0);
    }

    public final void onMenuAction2(int clickedCode, Screen stackScreen) {
        MapObject mapObject;
        // Nothing happens without an owner object in value slot 0, since both the item lists and
        // the packets depend on its type.
        if ((mapObject = (MapObject) stackScreen.getItemValue(0)) == null) {
            return;
        }
        if (1789450000 == clickedCode) {
            Item equipmentItem;
            // Slot screens of type 3 and 5 find the item by slot kind. Any other type takes the
            // item picked in the grid at screenId + 6.
            if (stackScreen.getType() != 3 && stackScreen.getType() != 5) {
                equipmentItem = this.itemHelper.selectItem(stackScreen, this.pickerItems, stackScreen.screenId + 6, 0, true, false);
            } else {
                equipmentItem = findSelectedItem2(stackScreen);
            }
            // The menu text selected in list 10 decides the operation. The first option sends
            // packet 1032 to view the item, and the second equips it in one of two ways depending
            // on the owner type.
            String pkStr = NetMessageHandler.getSelectedText(10);
            if ("查看".equals(pkStr)) {
                GameView.setNetworkFlags(true, false);
                NetSender.getInstance();
                NetSender.sendPacket(1032, new ByteValue((byte) 1), new IntItem(equipmentItem.id));
                return;
            }
            if ("装备".equals(pkStr)) {
                if (mapObject instanceof AutoHuntPanel) {
                    Network.sendItemOperation((short) 5, equipmentItem.id, 0, (byte) 51, equipmentItem.position, (short) 0, 0);
                    return;
                }
                if (mapObject instanceof HuntingUnit) {
                    int pk2 = ((HuntingUnit) mapObject).getHp();
                    NetSender.getInstance();
                    NetSender.sendPacket(1009, new ShortValue((short) 97), new ByteValue(0), new IntItem(equipmentItem.id), new IntItem(pk2), new IntItem(51), new IntItem(equipmentItem.position));
                    return;
                }
            } else {
                // This option stores the item in value slot 1. A later type-6 button click then
                // treats it as the source to move onto the picked target.
                if ("吞噬".equals(pkStr)) {
                    stackScreen.setItem(1, equipmentItem);
                    return;
                }
                // Unequipping sends the item's own kind as the slot and then updates the panel
                // helper. The equip branch returns without that update.
                if ("卸下".equals(pkStr)) {
                    if (mapObject instanceof AutoHuntPanel) {
                        Network.sendItemOperation((short) 6, equipmentItem.id, 0, equipmentItem.kind, equipmentItem.position, (short) 0, 0);
                    } else if (mapObject instanceof HuntingUnit) {
                        int pk4 = ((HuntingUnit) mapObject).getHp();
                        NetSender.getInstance();
                        NetSender.sendPacket(1009, new ShortValue((short) 98), new ByteValue(0), new IntItem(equipmentItem.id), new IntItem(pk4), new IntItem(equipmentItem.kind),
                                new IntItem(equipmentItem.position));
                    }
                    this.panelHelper.update(0);
                }
            }
        }
    }

    public final void openEquipPanel(Screen stackScreen) {
        MapObject mapObject;
        if ((mapObject = (MapObject) stackScreen.getItemValue(0)) != null) {
            // A HuntingUnit gets a portrait built from stats 1 and 14, and its icon is set when
            // the stage is a multiple of 10 (stage 20 yes, 25 no). An AutoHuntPanel clears the
            // icon and shows an avatar instead.
            if (mapObject instanceof HuntingUnit) {
                LabelItem portrait = (LabelItem) stackScreen.getChild2(4);
                int statValue = mapObject.getStat(1);
                ((HuntingUnit) mapObject).getIconFrame();
                portrait.setPortrait(GameUtil.makePortrait(statValue, 0, 0, mapObject.getStat(14)));
                if (((HuntingUnit) mapObject).getStage() % 10 == 0) {
                    ((LabelItem) stackScreen.getChild2(4)).setIcon(((HuntingUnit) mapObject).getIconFrame());
                }
            } else if (mapObject instanceof AutoHuntPanel) {
                ((LabelItem) stackScreen.getChild2(4)).setIcon(-1);
                ((LabelItem) stackScreen.getChild2(4)).setAvatar(mapObject.getAvatarId(), GameWorld.bvState.getValue(1), 1, 0);
            }
        }
        GridMenu upperGrid = (GridMenu) stackScreen.getChild2(3);
        GridMenu lowerGrid = (GridMenu) stackScreen.getChild2(5);
        // Both grids are walked using the upper grid's cell count, and their cells are numbered as
        // one row: the upper grid first, then the lower one.
        int unlocked = countLevelTiers(stackScreen);
        if (upperGrid != null && lowerGrid != null) {
            for (int i = 0; i < upperGrid.cursor[1]; i++) {
                LabelItem upperSlot;
                if (upperGrid.items4[i] == null) {
                    upperSlot = new LabelItem("", 0, 0);
                } else {
                    upperSlot = (LabelItem) upperGrid.items4[i];
                }
                // slots beyond the unlocked level tiers show the locked frame
                int upperFrame = i < unlocked ? 17 : 25;
                Glyph upperGlyph;
                (upperGlyph = upperSlot.getOverlay() == null ? new Glyph(5722020, upperFrame) : upperSlot.getOverlay()).setIndex(upperFrame);
                upperSlot.setOverlay(upperGlyph);
                upperGrid.placeItem(upperSlot, i);
                LabelItem lowerSlot;
                if (lowerGrid.items4[i] == null) {
                    lowerSlot = new LabelItem("", 0, 0);
                } else {
                    lowerSlot = (LabelItem) lowerGrid.items4[i];
                }
                // Lower cells count after the upper ones. With 4 upper cells and 6 unlocked tiers,
                // all upper cells and lower cells 0 and 1 get frame 17, while lower cells 2 and 3
                // get 25.
                int lowerFrame = i + upperGrid.cursor[1] < unlocked ? 17 : 25;
                Glyph lowerGlyph;
                (lowerGlyph = lowerSlot.getOverlay() == null ? new Glyph(5722020, lowerFrame) : lowerSlot.getOverlay()).setIndex(lowerFrame);
                lowerSlot.setOverlay(lowerGlyph);
                lowerGrid.placeItem(lowerSlot, i);
            }
        }
        // Contents are drawn after the frames, and then grid 6 is refreshed and transitioned.
        refreshPanel(stackScreen);
        this.itemHelper.refreshGrid(stackScreen, 6, -1, false, -1);
        stackScreen.onTransition(6, false, (byte) 0);
    }

    /**
     * The owner type picks the list: an AutoHuntPanel uses the world's entryMap, and a HuntingUnit
     * uses the nStore entry keyed by its getHp() value. Any other owner, or no owner, gives null.
     */
    private static Vector getItemList(Screen stackScreen) {
        Vector itemTable = null;
        MapObject owner;
        if ((owner = (MapObject) stackScreen.getItemValue(0)) == null) {
            return null;
        }
        if (owner instanceof AutoHuntPanel) {
            itemTable = GameWorld.entryMap;
        } else if (owner instanceof HuntingUnit) {
            itemTable = (Vector) GameWorld.nStore.get(((HuntingUnit) owner).getHp());
        }
        return itemTable;
    }

    public final void refreshPanel(Screen stackScreen) {
        Vector entries = getItemList(stackScreen);
        GridMenu redGrid = (GridMenu) stackScreen.getChild2(3);
        GridMenu greenGrid = (GridMenu) stackScreen.getChild2(5);
        if (redGrid != null && greenGrid != null) {
            // Every cell's highlight, blink and value is cleared first, so a null list leaves both
            // grids empty.
            for (int i = 0; i < redGrid.cursor[1]; i++) {
                ((LabelItem) redGrid.items4[i]).setHighlight((Glyph) null);
                ((LabelItem) redGrid.items4[i]).setBlinkTime(0L);
                ((LabelItem) greenGrid.items4[i]).setHighlight((Glyph) null);
                ((LabelItem) greenGrid.items4[i]).setBlinkTime(0L);
                redGrid.setValue(i, 0);
                greenGrid.setValue(i, 0);
            }
            if (entries == null) {
                return;
            }
            int entryCount = entries.size();
            // Kinds 51 to 54 fill red cells 0 to 3, and kinds 55 to 58 fill green cells 0 to 3;
            // kind 56, for example, lands in green cell 1. Kinds of 59 and above are not placed.
            for (int j = 0; j < entryCount; j++) {
                Item equip;
                if ((equip = (Item) entries.elementAt(j)) != null) {
                    if (equip.kind < 55) {
                        ((LabelItem) redGrid.items4[equip.kind - 51]).setEvent(equip);
                        redGrid.setValue(equip.kind - 51, equip.cost);
                    } else if (equip.kind < 59) {
                        ((LabelItem) greenGrid.items4[equip.kind - 55]).setEvent(equip);
                        greenGrid.setValue(equip.kind - 55, equip.cost);
                    }
                }
            }
        }
    }

    // one tier for every ten levels from level 20 up to 90
    private static int countLevelTiers(Screen stackScreen) {
        // The owner in value slot 0 is cast without a null check. Level 45 passes the thresholds
        // 20, 30 and 40, giving 3. Level 90 and above gives 8, and below 20 gives 0.
        short level = ((MapObject) stackScreen.getItemValue(0)).getLevel();
        int count = 0;
        for (int threshold = 20; threshold < 100; threshold += 10) {
            if (level >= threshold) {
                count++;
            }
        }
        return count;
    }

    private Item findSelectedItem2(Screen stackScreen) {
        Vector entries;
        if ((entries = getItemList(stackScreen)) == null) {
            return null;
        }
        // Type 3 covers kinds 51 to 54, and type 5 is shifted by 4. A type-5 screen with its
        // cursor on cell 2 looks for kind 57.
        int offset = stackScreen.getType() == 3 ? 0 : 4;
        int pickedIndex = ((GridMenu) stackScreen.gridPanel).cursor[0];
        int kind = pickedIndex + offset + 51;
        int total = entries.size();
        for (int i = 0; i < total; i++) {
            Item entry = (Item) entries.elementAt(i);
            if (kind == entry.kind) {
                return entry;
            }
        }
        return null;
    }

    public final void onButtonClick(ActionPage stackScreen) {
        byte type;
        // Every type except 6 drops the item held in value slot 1, so a pending held selection
        // survives only clicks on the type-6 page.
        if ((type = stackScreen.getType()) != 6 && stackScreen.getItemValue(1) != null) {
            stackScreen.setItem(1, (Object) null);
        }
        if (type == 7) {
            NetSender.getInstance();
            NetSender.sendPacket(1009, new ShortValue((short) 162));
            return;
        }
        if (type == 8) {
            GameView.setNetworkFlags(true, false);
            NetSender.getInstance();
            NetSender.sendPacket(1009, new ShortValue((short) 166));
            return;
        }
        if (type == 9) {
            NetSender.getInstance();
            NetSender.sendPacket(1009, new ShortValue((short) 61), new ByteValue(4));
            return;
        }
        // Type 1 switches the owner to the world's bvState and rebuilds the panel, unless the
        // owner is already an AutoHuntPanel.
        if (type == 1) {
            if (stackScreen.getItemValue(0) instanceof AutoHuntPanel) {
                return;
            }
            stackScreen.setItem(0, GameWorld.bvState);
            openEquipPanel(stackScreen);
            return;
        }
        if (type == 2) {
            MountPanelController.getInstance().createPanel(null, 1, 398, GameWorld.handlerList);
            return;
        }
        // Type 6 uses the picked item as the target and the held item as the source. An empty
        // target cell sends id 0, together with the cursor index. The held item is cleared after
        // the move, and the picked item then opens its equip menu.
        if (type == 6) {
            Item selectedItem = this.itemHelper.selectItem(stackScreen, this.pickerItems, stackScreen.screenId + 6, 0, true, false);
            Item sourceItem = (Item) stackScreen.getItemValue(1);
            int targetIndex = ((GridMenu) stackScreen.gridPanel).cursor[0];
            if (sourceItem != null) {
                int targetId = 0;
                if (selectedItem != null) {
                    targetId = selectedItem.id;
                }
                moveItemInList(stackScreen, sourceItem, targetId, targetIndex, (byte) 100, 6, -1, 0);
                stackScreen.setItem(1, (Object) null);
            }
            if (selectedItem != null) {
                showEquipMenu(stackScreen, selectedItem);
            }
            return;
        }
        // On slot pages, an occupied slot opens a two-option menu for viewing or unequipping,
        // which onMenuAction2 handles.
        if ((type == 3 || type == 5) && findSelectedItem2(stackScreen) != null) {
            NetMessageHandler.getInstance();
            NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, new String[]{"查看", "卸下"}, stackScreen);
        }
    }

    public final void showUnsealHint(ActionPage stackScreen) {
        if (stackScreen.getType() != 3 && stackScreen.getType() != 5) {
            return;
        }
        // An occupied slot gets the item popup. An empty one gets a level hint only if its
        // combined index is at or beyond the unlocked tier count.
        int equipIndex = ((GridMenu) stackScreen.gridPanel).cursor[0];
        Item selectedItem;
        if ((selectedItem = findSelectedItem2(stackScreen)) != null) {
            MenuController2.getInstance().showItemPopup(((GridMenu) stackScreen.gridPanel).getItemX(equipIndex, false, true), ((GridMenu) stackScreen.gridPanel).getItemY(equipIndex, false), selectedItem, 0);
            MenuController2.getInstance().setPopupMode(stackScreen.screenId / 1000 + 1000);
            return;
        }
        int startOffset = countLevelTiers(stackScreen);
        if (stackScreen.getType() == 3 || stackScreen.getType() == 5) {
            int baseOffset = stackScreen.getType() == 3 ? 0 : 4;
            int slotIndex;
            if ((slotIndex = ((GridMenu) stackScreen.gridPanel).cursor[0]) + baseOffset >= startOffset) {
                // The level required is (slot + offset + 2) * 10, which matches the threshold
                // where countLevelTiers unlocks that index. On a type-5 screen, cursor 1 gives (1
                // + 4 + 2) * 10 = 70.
                MenuController2.getInstance().showPopupLines(((GridMenu) stackScreen.gridPanel).getItemX(slotIndex, false, true), ((GridMenu) stackScreen.gridPanel).getItemY(slotIndex, false),
                        new String[]{new StringBuffer().append("解封需").append((slotIndex + baseOffset + 2) * 10)
                        .append("级").toString()});
                MenuController2.getInstance().setPopupMode(stackScreen.screenId / 1000 + 1000);
            }
        }
    }

    public final void onItemTouch(ActionPage stackScreen) {
        byte type;
        // Types 11, 6 and 7 each send a single request packet with no item data.
        if ((type = stackScreen.getType()) == 11) {
            NetSender.getInstance();
            NetSender.sendPacket(1009, new ShortValue((short) 169));
            return;
        }
        if (type == 6) {
            NetSender.getInstance();
            NetSender.sendPacket(1009, new ShortValue((short) 164));
            return;
        }
        if (type == 7) {
            NetSender.getInstance();
            NetSender.sendPacket(1009, new ShortValue((short) 165));
            return;
        }
        // Type 8 acts on the recharge item picked at screenId + 8. Category-80 items send packet
        // 179 and are forgotten locally, while other items send packet 59 with the network flags
        // set.
        if (type == 8) {
            Item item;
            if ((item = this.itemHelper.selectItem(stackScreen, this.rechargeItems, stackScreen.screenId + 8, 0, true, false)) != null) {
                if (Item.isInCategory(80, item.code)) {
                    NetSender.getInstance();
                    NetSender.sendPacket(1009, new ShortValue((short) 179), new IntItem(item.id));
                    forgetItem(item.id);
                    return;
                }
                GameView.setNetworkFlags(true, false);
                NetSender.getInstance();
                NetSender.sendPacket(1009, new ShortValue((short) 59), new IntItem(item.id));
            }
            return;
        }
        GridMenu grid;
        // Types 1 to 5 look at the first cell of the grid whose child id equals the type. State 1
        // sends packet 171; otherwise frameIndex 1 sends packet 167; both carry the cell's row.
        if (type > 0 && 5 >= type && (grid = (GridMenu) stackScreen.getChild2(type)) != null) {
            LabelItem remName;
            if ((remName = (LabelItem) grid.items4[0]) != null) {
                if (remName.state == 1) {
                    NetSender.getInstance();
                    NetSender.sendPacket(1009, new ShortValue((short) 171), new IntItem(remName.row));
                    return;
                }
                if (remName.frameIndex == 1) {
                    NetSender.getInstance();
                    NetSender.sendPacket(1009, new ShortValue((short) 167), new IntItem(remName.row));
                }
            }
        }
    }
}
