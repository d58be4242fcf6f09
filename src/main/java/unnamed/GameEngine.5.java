/*
 * Runs a panel whose state is held in modeFlags, pendingStage, the slots array and currentGuard.
 * When bit 2 of modeFlags is set it works with item slots; when bit 1 or bit 4 is set it works
 * with one HuntingUnit taken from GameWorld.handlerList (bit 1) or GameWorld.pList (otherwise).
 * handleInput and takeActionOnSlot route taps and menu choices by widget type, staging items into
 * slots 6 and up or a guard into currentGuard. sendStateUpdate submits that staging and sets
 * pendingStage to 1 for slots or 2 for a guard, and releaseResources reads those values to give
 * staged items or the guard back to GameWorld. The bagItems methods form a second flow:
 * handleBagOption stores a pending move or split on the screen, and handleBagSelect completes it
 * on the next tap.
 */
package unnamed;

import java.util.Vector;

public final class GameEngine extends MenuBase
{

    /**
     * Shows a confirmation dialog, or nothing at all while isLocked() is true. The message depends
     * on the value in screen item 6: zero gives one fixed hint, any other value is placed between
     * two hint strings.
     */
    public final void showConfirmPrompt(Screen screen)
    {
        if (!isLocked())
        {
            int count;
            Screen dialog;

            if ((count = screen.getItem(6).getValue()) == 0)
            {
                WindowManager manager = WindowManager.getInstance();
                String message = Resources.hintStrings[112];
                // The result of this getInstance() call is discarded; the dialog is opened through
                // manager.
                WindowManager.getInstance();
                dialog = manager.openDialog(message, "", WindowManager.wndIdToKey(122) + 2, -1, false, screen, null);
            }
            else
            {
                WindowManager manager = WindowManager.getInstance();
                String message = Resources.hintStrings[109] + count + Resources.hintStrings[110];
                WindowManager.getInstance();
                dialog = manager.openDialog(message, "", WindowManager.wndIdToKey(122) + 2, -1, false, screen, null);
            }

            // openDialog may return null, so the labels are set only when a dialog was actually
            // created.
            if (dialog != null)
            {
                dialog.setLabels(null, "", "");
            }
        }
    }

    /**
     * Dispatches on the page's type, but only while it has an active child. Without one the type
     * stays 0, no branch matches, and the call does nothing.
     */
    public final void handleInput(ActionPage page)
    {
        byte type = 0;

        if (page.getActiveChild() != null)
        {
            type = page.getType();
        }

        if (type == 6)
        {
            // This only happens while nothing is pending; otherwise a type 6 tap is ignored.
            if (pendingStage == 0)
            {
                WindowManager manager = WindowManager.getInstance();
                WindowManager.getInstance();
                int key = WindowManager.wndIdToKey(20) + 1;
                WindowManager.getInstance();
                Screen input;
                // Opens the list window with this page as its owner, then sets settings[0] on text
                // cells 2, 4 and 6 of that window (to 5, 2 and 2).
                TextCell cell = ((TextCell)(input = manager.openListWnd("\u8bf7\u8f93\u5165", key, WindowManager.wndIdToKey(4) + 101, page)).getChild2(2));
                cell.settings[0] = 5;
                cell = ((TextCell)input.getChild2(4));
                cell.settings[0] = 2;
                cell = ((TextCell)input.getChild2(6));
                cell.settings[0] = 2;
            }
        }
        else if (type == 17)
        {
            // With nothing pending, a type 17 tap submits the staging. If a submission is already
            // pending, it clears pendingStage and sends packet 1056 with code 32, so a second tap
            // goes out as a different request.
            if (pendingStage == 0)
            {
                this.sendStateUpdate((Screen)page);
            }
            else
            {
                pendingStage = 0;
                Variant[] fields = NetSender.createFields(2);
                fields[0].setByteValue((byte)32);
                fields[1].setIntValue(GameWorld.gRegistry.getId());
                NetSender.getInstance();
                NetSender.sendPacket(1056, fields);
            }
        }
        else if (type == 18)
        {
            // Type 18 only sends code 10 after sendStateUpdate has set pendingStage; before that
            // it shows a timed message.
            if (pendingStage != 0)
            {
                Variant[] fields = NetSender.createFields(2);
                fields[0].setByteValue((byte)10);
                fields[1].setIntValue(GameWorld.gRegistry.getId());
                NetSender.getInstance();
                NetSender.sendPacket(1056, fields);
            }
            else
            {
                WindowManager.getInstance().openTimedWnd(Resources.otherStrings[47], 0L);
            }
        }
        else if (type == 19)
        {
            // Cuts modeFlags down to one bit, with bit 2 taking precedence over bit 1, and clears
            // the pending stage. If neither bit is set, modeFlags stays as it is, but the packet
            // is still sent and window 20 is still closed.
            if ((modeFlags & 2) != 0)
            {
                modeFlags = 2;
                pendingStage = 0;
            }
            else if ((modeFlags & 1) != 0)
            {
                modeFlags = 1;
                pendingStage = 0;
            }

            Variant[] fields = NetSender.createFields(2);
            fields[0].setByteValue((byte)4);
            fields[1].setIntValue(GameWorld.gRegistry.getId());
            NetSender.getInstance();
            NetSender.sendPacket(1056, fields);
            WindowManager.getInstance().closeWndById(20);
        }
        else if (type == 14)
        {
            InputBox.showInput(Resources.otherStrings[373], 100, 0, ((TextCell)page.getChild2(14)).getText().toString(), page.host);
        }
        else if (type == 15)
        {
            this.battleHelper.active = 1;
            this.battleHelper.refreshSlots(this.battleHelper.active);

            // This assigns the same Vector object, not a copy, so the trimming below also removes
            // lines from MenuController's chatItems.
            MenuController2.getInstance().scrollLines = MenuController.getInstance().chatItems;

            // Example: 25 lines with a limit of 20 gives excess 5, so index 0 is removed five
            // times and the 20 newest lines remain.
            if (MenuController2.getInstance().scrollLines.size() > MainGameScreen.chatLineLimit)
            {
                // drop the oldest lines until only the limit is left
                int excess = MenuController2.getInstance().scrollLines.size() - MainGameScreen.chatLineLimit;

                for (int index = 0; index < excess; ++index)
                {
                    MenuController2.getInstance().scrollLines.removeElementAt(0);
                }
            }

            // The chat list is shown first and text cell 14 is cleared afterwards.
            MenuController.getInstance().showChatList(16, MenuController2.getInstance().scrollLines, page);
            ((TextCell)page.getChild2(14)).setText("");
        }
        else
        {
            Item item;
            if (type == 2)
            {
                // Cell i of grid 2 corresponds to slots[i]. The view menu opens only when that
                // slot holds an item.
                item = this.slots[((GridMenu)page.getChild2(2)).indices[0]];

                if (item != null)
                {
                    DialogHelper.showOptionMenu(-1, -1, 1, 34, 0, new String[] {"\u67e5\u770b"}, page);
                }
            }
            else if (type == 5)
            {
                if (pendingStage == 0)
                {
                    // Cell i of grid 5 corresponds to slots[i + 6]. An empty cell opens a
                    // battleHelper window for choosing an item, while a filled cell offers two
                    // options.
                    item = this.slots[((GridMenu)page.getChild2(5)).indices[0] + 6];

                    if (item == null)
                    {
                        this.battleHelper.openWindow(3, page, true, null, true, (short)0, -1);
                    }
                    else
                    {
                        DialogHelper.showOptionMenu(-1, -1, 1, 34, 0, new String[] {"\u67e5\u770b", "\u5378\u4e0b"}, page);
                    }
                }
            }
            else if (type == 10)
            {
                Variant value;

                // A missing value and a zero value are both ignored, so sendMountCommand is only
                // called with a non-zero value.
                if ((value = page.getItem(1)) != null && value.getValue() != 0)
                {
                    MountPanelController.getInstance();
                    MountPanelController.sendMountCommand(value.getValue());
                }
            }
            else if (type == 12 && pendingStage == 0)
            {
                // When a guard is already staged, the three-option menu opens and the method
                // returns without showing the picker.
                if (this.currentGuard != null)
                {
                    DialogHelper.showOptionMenu(-1, -1, 1, 34, 0, new String[] {"\u67e5\u770b", "\u66ff\u6362", "\u5378\u4e0b"}, page);
                    return;
                }

                byte listFlag = 0;
                Vector guards;

                // Bit 1 takes guards from handlerList, and listFlag 0 is passed with it. Any other
                // mode takes them from pList with listFlag 1.
                if ((modeFlags & 1) != 0)
                {
                    guards = GameWorld.handlerList;
                }
                else
                {
                    guards = GameWorld.pList;
                    listFlag = 1;
                }

                MountPanelController.getInstance().createPanelWithFlag((Item)null, 1, 20, guards, listFlag);
            }
        }
    }


    /**
     * Applies the option picked in dialog 10 to the current slot item (bit 2) or to the staged
     * guard (bits 1 or 4). It returns early when that target is missing, and it always ends by
     * refreshing the slot grids if bit 2 is set.
     */
    public final void takeActionOnSlot(Screen screen)
    {
        String selected = DialogHelper.getSelectedText(10);
        HuntingUnit guard = null;
        Item item = null;

        if ((modeFlags & 2) != 0)
        {
            GameEngine owner = this;
            Object target = screen;
            Item slotItem = null;
            byte type = 0;

            // This repeats handleInput's type lookup to find the tapped slot: type 2 reads grid 2
            // directly, and type 5 reads grid 5 offset by 6. Any other type leaves slotItem null,
            // which causes the early return.
            if (((Screen)target).getActiveChild() != null)
            {
                type = ((Screen)target).getType();
            }

            if (type == 2)
            {
                int slot = ((GridMenu)((Screen)target).getChild2(2)).indices[0];
                slotItem = owner.slots[slot];
            }
            else if (type == 5)
            {
                int slot = ((GridMenu)((Screen)target).getChild2(5)).indices[0];
                slotItem = owner.slots[slot + 6];
            }

            item = slotItem;

            if (slotItem == null)
            {
                return;
            }
        }
        else if ((modeFlags & 1) != 0 || (modeFlags & 4) != 0)
        {
            if ((guard = this.currentGuard) == null)
            {
                return;
            }
        }

        if (selected.equals(Resources.buttonStrings[2]))
        {
            // The network flags are set before either request is sent.
            NetworkState.setNetworkFlags(true, false);

            if ((modeFlags & 2) != 0)
            {
                Variant[] fields;
                (fields = NetSender.createFields(2))[0].setByteValue((byte)1);
                fields[1].setIntValue(item.id);
                NetSender.getInstance();
                NetSender.sendPacket(1032, fields);
            }
            else if ((modeFlags & 1) != 0 || (modeFlags & 4) != 0)
            {
                MountPanelController.getInstance();
                // The value passed to sendMountCommand is the guard's getHp() result;
                // sendStateUpdate sends the same value.
                MountPanelController.sendMountCommand(guard.getHp());
            }
        }
        else if (selected.equals(Resources.buttonStrings[19]))
        {
            // Removing a staged entry only works before anything has been submitted. Once
            // pendingStage is non-zero, this option changes nothing, although the refresh below
            // still runs.
            if (pendingStage == 0)
            {
                if ((modeFlags & 2) != 0)
                {
                    // The cell index comes from grid 5, and the slot is offset by 6 so it matches
                    // placeInSlot. The cleared item is returned to GameWorld.
                    byte slot = (byte)((GridMenu)screen.getChild2(5)).indices[0];
                    this.slots[slot + 6] = null;
                    GameWorld.addUniqueEntry(item);
                }
                else if ((modeFlags & 1) != 0 || (modeFlags & 4) != 0)
                {
                    if ((modeFlags & 1) != 0)
                    {
                        // The guard goes back into the list it came from, using the same bit 1
                        // rule as addToStash, before currentGuard is cleared.
                        GameWorld.handlerList.addElement(guard);
                    }
                    else
                    {
                        GameWorld.pList.addElement(guard);
                    }

                    this.currentGuard = null;
                    ((LabelItem)screen.getChild2(12)).setText("\u6dfb\u52a0\u6218\u7075");
                }
            }
        }
        else if ("\u66ff\u6362".equals(selected))
        {
            Vector guards;

            if ((modeFlags & 1) != 0)
            {
                guards = GameWorld.handlerList;
            }
            else
            {
                guards = GameWorld.pList;
            }

            // Opens the guard picker from the list that matches the mode. Unlike handleInput, this
            // uses createPanel without a list flag.
            MountPanelController.getInstance().createPanel((Item)null, 1, 20, guards);
        }

        this.refreshIfSlotsOpen(screen);
    }

    /**
     * Only slot mode has grids to redraw. In guard mode this does nothing.
     */
    public final void refreshIfSlotsOpen(Screen screen)
    {
        if ((modeFlags & 2) != 0)
        {
            this.refreshSlots2(screen);
        }
    }

    /**
     * Submits the staged state. It first sends any amount stored by splitStack in view 7, then
     * sends either slot mode's six staged item ids or guard mode's guard value, and records which
     * one was sent in pendingStage.
     */
    public final void sendStateUpdate(Screen screen)
    {
        int amount = ((PageView)screen.getChild2(7)).count;
        screen.getChild2(17).color = Resources.colorTable[3];
        Variant[] fields = NetSender.createFields(2);

        // Amounts of zero or less are never sent. splitStack is the method that sets this count.
        if (amount > 0)
        {
            fields[0].setByteValue((byte)6);
            fields[1].setIntValue(amount);
            NetSender.getInstance();
            NetSender.sendPacket(1056, fields);
        }

        int index;

        if ((modeFlags & 2) != 0)
        {
            pendingStage = 1;
            fields = NetSender.createFields(7);
            fields[0].setByteValue((byte)9);

            // Fields 1 to 6 carry the ids of slots 6 to 11, with 0 for an empty slot. For example,
            // with only slots[7] filled, field 2 holds its id and the others hold 0.
            for (index = 1; index < 7; ++index)
            {
                fields[index].setIntValue(this.slots[index - 1 + 6] != null ? this.slots[index - 1 + 6].id : 0);
            }

            NetSender.getInstance();
            NetSender.sendPacket(1056, fields);
        }
        else if ((modeFlags & 1) != 0 || (modeFlags & 4) != 0)
        {
            // pendingStage 2 tells releaseResources that a guard, not slot items, was submitted.
            pendingStage = 2;
            index = this.currentGuard == null ? 0 : this.currentGuard.getHp();
            fields = NetSender.createFields(2);
            fields[0].setByteValue((byte)8);
            fields[1].setIntValue(index);
            NetSender.getInstance();
            NetSender.sendPacket(1056, fields);
        }
    }

    /**
     * Resets labels 17 and 18 to colorTable[9]. sendStateUpdate sets label 17 to colorTable[3].
     */
    public static void resetLabels(Screen screen)
    {
        screen.getChild2(17).color = Resources.colorTable[9];
        screen.getChild2(18).color = Resources.colorTable[9];
    }

    /**
     * Validates the amount read from the store window (265) against a fixed cap and the player's
     * money from bvState item 15. If both checks pass, it writes the amount into view 7, where
     * sendStateUpdate picks it up.
     */
    public final void splitStack(Screen screen)
    {
        Screen store = WindowManager.getInstance().findWnd(265);
        String[] texts = GameUtil.splitString(Widget.replace("otherStr", "str3", "data1"), ",");
        int amount = this.storeAmount(store);
        int money = ((IntItem)GameWorld.bvState.items.elementAt(15)).value;

        if (amount > 200000000)
        {
            WindowManager.getInstance().openTimedWnd(texts[37], 0L);
        }
        else if (money < amount)
        {
            // The money is split into three units of 10000, 100 and 1. For example, 123456 is
            // shown as 12, 34 and 56.
            WindowManager.getInstance().openTimedWnd(texts[38] + "\u91d1" + money / 10000 + "\u94f6" + money % 10000 / 100 + "\u94dc" + money % 100, 0L);
        }
        else
        {
            PageView view;
            (view = (PageView)screen.getChild2(7)).clearAll();
            // Both the displayed text and the count field are set; sendStateUpdate uses only the
            // count.
            view.setText("*0" + GameUtil.formatMoneyText(amount));
            view.count = amount;
        }
    }

    /**
     * Stages guard as currentGuard, unless getSpeed() returns 1, in which case it shows a message
     * and returns false. Any guard that was staged before goes back into the mode's list, and the
     * new guard is removed from it.
     */
    public final boolean addToStash(HuntingUnit guard, ActionPage page)
    {
        boolean added = false;
        String[] texts = GameUtil.splitString(Widget.replace("otherStr", "str3", "data1"), ",");

        if (guard.getSpeed() != 1)
        {
            Vector guards;

            if ((modeFlags & 1) != 0)
            {
                guards = GameWorld.handlerList;
            }
            else
            {
                guards = GameWorld.pList;
            }

            if (this.currentGuard == null)
            {
                this.currentGuard = guard;
            }
            else
            {
                // The old guard is put back before the new one is removed. If the same guard is
                // staged again, it is added and then removed, so the list does not change.
                guards.addElement(this.currentGuard);
                this.currentGuard = guard;
            }

            ((LabelItem)page.getChild2(12)).setText(guard.getLabel() + " " + guard.getHpPercent() + " \u661f");
            guards.removeElement(guard);
            added = true;
        }
        else
        {
            WindowManager.getInstance().openTimedWnd(texts[50], 0L);
        }

        return added;
    }

    /**
     * Checks are made in order, and the first one that matches decides the result. Example: cost
     * 105 gives 105/100 = 1 and is refused; cost 203 passes that check but 203 % 100 = 3 refuses
     * it; after that the tier bits 16 and 1 are tested, and only an item that passes all of these
     * goes to placeInSlot.
     */
    public final void tryBuyItem(Item item, Screen screen)
    {
        String[] texts = GameUtil.splitString(Widget.replace("otherStr", "str3", "data1"), ",");

        if (item.cost / 100 == 1)
        {
            WindowManager.getInstance().openTimedWnd("\u52a0\u9501\u7269\u54c1\u65e0\u6cd5\u4ea4\u6613", 0L);
        }
        else if (item.cost % 100 == 3)
        {
            WindowManager.getInstance().openTimedWnd(texts[45], 0L);
        }
        else if ((item.tier & 16) != 0)
        {
            WindowManager.getInstance().openTimedWnd(texts[46], 1000L);
        }
        else if ((item.tier & 1) != 0)
        {
            // Bit 1 of tier shows a confirmation instead of placing the item. The item is stored
            // in screen item 1 so the confirmation handler can find it.
            screen.setItem(1, item);
            WindowManager manager = WindowManager.getInstance();
            StringBuffer message;
            (message = new StringBuffer()).append("*2").append(item.label);
            message.append("*0").append(texts[47]);
            WindowManager.getInstance();
            manager.openDialog(message.toString(), "", WindowManager.wndIdToKey(20) + 2, -1, false, screen, null);
        }
        else
        {
            this.placeInSlot(item, screen);
        }
    }

    /**
     * Stages the item in the cell selected in grid 5, which is slots[index + 6], only when that
     * slot is empty. An occupied slot is never overwritten; a message is shown instead.
     */
    public final void placeInSlot(Item item, Screen screen)
    {
        byte slot = (byte)((GridMenu)screen.getChild2(5)).indices[0];
        boolean placed = false;

        if (this.slots[slot + 6] == null)
        {
            this.slots[slot + 6] = item;
            GameWorld.addUniqueEntry(item.id);
            placed = true;
        }

        if (!placed)
        {
            String[] texts = GameUtil.splitString(Widget.replace("otherStr", "str3", "data1"), ",");
            WindowManager.getInstance().openTimedWnd(texts[47], 0L);
        }
    }

    /**
     * Returns whatever is still staged when the panel is released. pendingStage 2 returns
     * currentGuard. Any other non-zero stage in slot mode returns slots 6 to 11 and drops the
     * slots array. With nothing pending, guard modes return the guard and slot mode returns the
     * slot items without clearing the array.
     */
    public final void releaseResources()
    {
        if (pendingStage != 0)
        {
            if (pendingStage == 2)
            {
                if (this.currentGuard != null)
                {
                    if ((modeFlags & 1) != 0)
                    {
                        GameWorld.handlerList.addElement(this.currentGuard);
                    }
                    else
                    {
                        GameWorld.pList.addElement(this.currentGuard);
                    }

                    this.currentGuard = null;
                    return;
                }
            }
            else if ((modeFlags & 2) != 0 && this.slots != null)
            {
                for (int index = 0; index < 6; ++index)
                {
                    if (this.slots[index + 6] != null)
                    {
                        GameWorld.addUniqueEntry(this.slots[index + 6]);
                    }
                }

                this.slots = null;
                return;
            }
        }
        else if ((modeFlags & 1) == 0 && (modeFlags & 4) == 0)
        {
            if ((modeFlags & 2) != 0)
            {
                if (this.slots == null)
                {
                    return;
                }

                for (int index = 0; index < 6; ++index)
                {
                    if (this.slots[index + 6] != null)
                    {
                        GameWorld.addUniqueEntry(this.slots[index + 6]);
                    }
                }
            }
        }
        else if (this.currentGuard != null)
        {
            if ((modeFlags & 1) != 0)
            {
                GameWorld.handlerList.addElement(this.currentGuard);
            }
            else
            {
                GameWorld.pList.addElement(this.currentGuard);
            }

            this.currentGuard = null;
            return;
        }
    }

    /**
     * Shows the money from bvState item 15 in view 8. Screens without view 8 are left as they are.
     */
    public static void showTotalCount(Screen screen)
    {
        if (screen.getChild2(8) != null)
        {
            String[] texts = GameUtil.splitString(Widget.replace("otherStr", "str3", "data1"), ",");
            int money = ((IntItem)GameWorld.bvState.items.elementAt(15)).value;
            ((PageView)screen.getChild2(8)).clearAll();
            ((PageView)screen.getChild2(8)).setText("*9" + texts[39] + "\uff1a" + GameUtil.formatMoneyText(money));
        }
    }

    /**
     * Rebuilds both grids from the slots array. For example, index 8 goes to grid 5, cell 2. An
     * item that reports isAvailable() also gets its quantity shown as the cell flag.
     */
    public final void refreshSlots2(Screen screen)
    {
        ((GridMenu)screen.getChild2(2)).clear();
        ((GridMenu)screen.getChild2(5)).clear();
        int count = this.slots.length;

        for (int index = 0; index < count; ++index)
        {
            Item item;

            if ((item = this.slots[index]) != null)
            {
                // the first six slots go to grid 2, the rest to grid 5
                int grid = index < 6 ? 2 : 5;
                int cell = index < 6 ? index : index - 6;
                LabelItem label;
                (label = new LabelItem("", 0, 0)).setEvent(item);
                ((GridMenu)screen.getChild2(grid)).setItem(label, cell);

                if (item.isAvailable())
                {
                    ((GridMenu)screen.getChild2(grid)).setFlag(cell, item.quantity);
                }
            }
        }
    }

    /**
     * Reacts to taps on the bag grid. If handleBagOption has stored a pending move (selectedSlot ≥
     * 0 and mode item 2 > 0), this tap picks the destination. Otherwise it opens the option menu
     * for the tapped item.
     */
    public final void handleBagSelect(Screen screen)
    {
        if (screen.getType() == 2)
        {
            if (this.selectedSlot >= 0)
            {
                int mode = 0;
                Variant modeItem;

                if ((modeItem = screen.getItem(2)) != null)
                {
                    mode = modeItem.getValue();
                }

                if (mode > 0)
                {
                    // move the item picked before to the slot picked now
                    int fromSlot = this.selectedSlot;
                    int toSlot = ((GridMenu)screen.getChild2(2)).indices[0];

                    if (mode > 0)
                    {
                        Item splitItem = null;
                        int splitCount = 0;

                        // Modes 1 and 5 read the item and count to move from screen data;
                        // handleBagOption stores mode 5 with the item in data 3. Modes 2, 3 and 4
                        // leave splitItem null, so they always do a full swap.
                        if (mode == 1)
                        {
                            this.storeSelection(screen, screen.baseIndex + 5, screen.baseIndex + 4, screen.baseIndex + 6, true);
                            splitItem = (Item)screen.getData(5);
                            splitCount = screen.getItem(6).getValue();
                        }
                        else if (mode == 2)
                        {
                            screen.getItem(4);
                        }
                        else if (mode != 3 && mode == 5)
                        {
                            this.storeSelection(screen, 2, 1, -1, true);
                            splitItem = (Item)screen.getData(3);
                            splitCount = screen.getItem(4).getValue();
                        }

                        // only part of the stack is moved: the server splits it
                        if (splitItem != null && splitItem.quantity > splitCount)
                        {
                            if (Item.isKindOf(40, splitItem.kind))
                            {
                                toSlot += 100;
                            }

                            NetSender.getInstance();
                            NetSender.sendPacket(1009, new ShortItem((short)135), new IntItem(splitItem.id), new ByteItem((byte)splitCount), new ShortItem((short)toSlot));
                            return;
                        }
                    }
                    else
                    {
                        this.storeSelection(screen, screen.baseIndex + 5, screen.baseIndex + 4, screen.baseIndex + 6, true);
                    }

                    byte page;
                    // The page offset turns grid cells into stored positions. For example, offset
                    // 20 with fromSlot 1 and toSlot 3 gives positions 21 and 23.
                    int offset = pageOffset(page = getPage(screen));
                    int fromPosition = fromSlot + offset;
                    int toPosition = toSlot + offset;
                    int count = 0;
                    Vector items = null;

                    // Mode 2 uses depotItems, 4 uses extraItems, 5 uses bagItems, and any other
                    // mode except 3 uses packItems. Mode 3 leaves count at 0, so nothing is
                    // swapped.
                    if (mode == 2)
                    {
                        count = (items = this.depotItems).size();
                    }
                    else if (mode != 3)
                    {
                        if (mode == 4)
                        {
                            count = (items = this.extraItems).size();
                        }
                        else if (mode == 5)
                        {
                            count = (items = this.bagItems).size();
                        }
                        else
                        {
                            count = (items = this.packItems).size();
                        }
                    }

                    int fromId = 0;
                    int toId = 0;

                    for (int index = 0; index < count; ++index)
                    {
                        Item item;

                        // The two positions are swapped between the two items, and each item's id
                        // is recorded. The else-if stops an item that was just moved from matching
                        // again. An empty end leaves its id at 0.
                        if ((item = (Item)items.elementAt(index)).position == fromPosition)
                        {
                            item.position = (short)toPosition;
                            fromId = item.id;
                        }
                        else if (item.position == toPosition)
                        {
                            item.position = (short)fromPosition;
                            toId = item.id;
                        }
                    }

                    if (mode == 2)
                    {
                        this.battleHelper.refreshGrid(screen, 4, false, page, -1);
                    }
                    else if (mode != 3)
                    {
                        if (mode == 5)
                        {
                            this.battleHelper.refreshGrid(screen, 2, false, page, -1);
                        }
                        else
                        {
                            this.battleHelper.refreshGrid(screen, screen.baseIndex + 5, false, page, -1);
                        }
                    }

                    // The grid is redrawn before the server is told. The command carries both ids
                    // and the new positions.
                    RoleCommands.sendRoleCommand((short)28, fromId, toId, (byte)0, (short)toPosition, (short)fromPosition, 0);
                    return;
                }
            }

            Item item;

            if ((item = this.battleHelper.pickItem(screen, this.bagItems, 2, 4, true, false)) != null)
            {
                String[] options;

                // The third option appears only when isAvailable() is true. handleBagOption treats
                // it as a split request.
                if (item.isAvailable())
                {
                    options = new String[] {Resources.buttonStrings[2], Resources.otherStrings[347], Resources.buttonStrings[142]};
                }
                else
                {
                    options = new String[] {Resources.buttonStrings[2], Resources.otherStrings[347]};
                }

                DialogHelper.showOptionMenu(-1, -1, 1, 34, 0, options, screen);
            }
        }
    }

    /**
     * Carries out the option chosen for the picked bag item. Network flags are switched on first,
     * and every branch that ends without sending anything switches them off again.
     */
    public final void handleBagOption(Screen screen)
    {
        Item item = this.battleHelper.pickItem(screen, this.bagItems, 2, 3, true, false);
        String selected = DialogHelper.getSelectedText(10);
        String[] texts = GameUtil.splitString(Widget.replace("otherStr_2", "str3", "data1"), ",");
        NetworkState.setNetworkFlags(true, false);

        if (selected.equals(Resources.buttonStrings[2]))
        {
            Variant[] fields;
            (fields = NetSender.createFields(2))[0].setByteValue((byte)1);
            fields[1].setIntValue(item.id);
            NetSender.getInstance();
            NetSender.sendPacket(1032, fields);
            return;
        }

        if (selected.equals(texts[16]))
        {
            // The amount sent is 1, or the whole quantity for an item where isAvailable() is true.
            byte count = 1;

            if (item.isAvailable())
            {
                count = (byte)item.quantity;
            }

            // Checks are made in order: tier bit 1 asks for confirmation and stores the id and
            // count in screen items 0 and 1 for the confirmation handler; cost / 100 above 1 or
            // equal to 1 is refused; and cost % 100 == 3 is refused further down.
            if ((item.tier & 1) != 0)
            {
                NetworkState.setNetworkFlags(false, false);
                WindowManager manager = WindowManager.getInstance();
                String message = "*2" + item.label + Resources.otherStrings[596];
                WindowManager.getInstance();
                manager.openDialog(message, "", WindowManager.wndIdToKey(19) + 2, -1, false, screen, null);
                screen.setItem(0, new Variant(item.id));
                screen.setItem(1, new Variant(count));
            }
            else if (item.cost / 100 > 1)
            {
                NetworkState.setNetworkFlags(false, false);
                WindowManager.getInstance().openTimedWnd(texts[17], 0L);
            }
            else if (item.cost / 100 == 1)
            {
                NetworkState.setNetworkFlags(false, false);
                WindowManager.getInstance().openTimedWnd("\u9501\u5b9a\u7269\u54c1\u65e0\u6cd5\u8d60\u9001\uff01", 0L);
            }
            else
            {
                if (item.cost % 100 != 3)
                {
                    Variant[] fields;
                    (fields = NetSender.createFields(4))[0].setShortValue((short)81);

                    // The recipient is the first value in label 3's buffer when it has one;
                    // otherwise it is MapObject.unitRef's id.
                    if (((LabelItem)screen.getChild2(3)).buffer != null)
                    {
                        fields[1].setIntValue(((LabelItem)screen.getChild2(3)).buffer[0]);
                    }
                    else
                    {
                        fields[1].setIntValue(MapObject.unitRef.getId());
                    }

                    fields[2].setIntValue(item.id);
                    fields[3].setByteValue(count);
                    NetSender.getInstance();
                    NetSender.sendPacket(1009, fields);
                    return;
                }

                NetworkState.setNetworkFlags(false, false);
                WindowManager.getInstance().openTimedWnd("\u9501\u5b9a\u7269\u54c1\u65e0\u6cd5\u8d60\u9001\uff01", 0L);
            }
        }
        else if (selected.equals(Resources.buttonStrings[142]))
        {
            // A split request sends nothing now. It stores mode 5 and the item in screen items 2
            // and 3, records the source cell in selectedSlot, and asks for an amount starting at
            // "1"; handleBagSelect reads these on the next tap.
            NetworkState.setNetworkFlags(false, false);

            if (this.selectedSlot < 0)
            {
                this.storeSelection(screen, 2, -1, -1, false);
            }

            screen.setItem(2, new IntItem(5));
            screen.setItem(3, item);
            this.selectedSlot = ((GridMenu)screen.getChild2(2)).indices[0];
            WindowManager manager = WindowManager.getInstance();
            WindowManager.getInstance();
            Screen input = manager.openInputWnd("", "\u8f93\u5165\u8981\u62c6\u5206\u6570\u91cf", WindowManager.wndIdToKey(19) + 22, 104, true, screen, null, 2, 3);
            ((TextCell)input.getChild2(1003)).setText("1");
        }
    }

    /**
     * Does nothing if the screen or its child 1 is missing. The grid is reloaded only for type 1,
     * and then pickItem runs again on grid 2 with its fifth argument set to false.
     */
    public final void refreshBag(Screen screen)
    {
        if (screen != null && screen.getChild2(1) != null)
        {
            if (screen.getType() == 1)
            {
                this.battleHelper.reloadGrid(screen, 2, 3, false, -1);
            }

            this.battleHelper.pickItem(screen, this.bagItems, 2, 4, false, false);
        }
    }
}
