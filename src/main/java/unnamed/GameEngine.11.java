/*
 * Drives an item panel in a game client: it turns player settings into reward cells and option
 * flags, and turns button and menu actions on the panel into network packets, dialogs or local
 * slot updates. handleAction is the entry point. It dispatches on the active child's key modulo
 * 100 and on the action code, and hands chosen menu text to handleMenuCommand, which calls
 * openLearnText for two of its commands. Item.inputShown is shared state: it is set when a
 * quantity input opens, and then the next confirm moves or splits the stored item instead of
 * opening a menu. GameWorld lists and inherited fields such as itemSlots, targetKind and lastIndex
 * carry data between these steps.
 */
package unnamed;

import java.util.Vector;

public final class GameEngine extends MenuBase {
   public int pageIndex;
   public static long lastActionTime = 0L;

   /**
    * Reads settings 67, 71 and 72 and takes each value divided by 1000 as an item id. Each
    * positive id gets a label in cells 0 to 2 of grid child 12, and that child is selected. For
    * example, setting 67 = 42005 gives id 42 in cell 0.
    */
   public final void loadRewardCells(Screen screen) {
      if (screen == null) {
         return;
      }
      int first = GameWorld.playerState.getSetting(67);
      int second = GameWorld.playerState.getSetting(71);
      int third = GameWorld.playerState.getSetting(72);
      int firstId = first / 1000;
      int secondId = second / 1000;
      int thirdId = third / 1000;
      GridMenu grid;
      (grid = (GridMenu)screen.getChild2(12)).setCapacity(3);
      int[] ids = new int[]{firstId, secondId, thirdId};
      if (grid != null) {
         for(int index = 0; index < 3; ++index) {
            int id = ids[index];
            if (id > 0) {
               if (grid != null) {
                  grid.setCell(Item.createLabel(id, true), index);
               }
               screen.select(12);
            }
         }
      }
      // Integer division truncates toward zero, so settings from -999 to 999 give id 0. An id of 0
      // neither fills a cell nor counts here, so child 12 is deselected only when all three
      // settings are -1000 or less.
      if (firstId < 0 && secondId < 0 && thirdId < 0) {
         screen.deselect(12);
      }
   }

   // A set bit in setting 73 turns the matching option off.
   public static void loadOptionFlags() {
      // Each of bits 1, 2, 4, 8 and 16 maps to its own OptionFlags field. For example, flags = 5
      // leaves bit1Clear and bit4Clear false and sets the other three to true.
      int flags;
      if (((flags = GameWorld.playerState.getSetting(73)) & 1) != 0) {
         OptionFlags.bit1Clear = false;
      } else {
         OptionFlags.bit1Clear = true;
      }
      if ((flags & 2) != 0) {
         OptionFlags.bit2Clear = false;
      } else {
         OptionFlags.bit2Clear = true;
      }
      if ((flags & 4) != 0) {
         OptionFlags.bit4Clear = false;
      } else {
         OptionFlags.bit4Clear = true;
      }
      if ((flags & 8) != 0) {
         OptionFlags.bit8Clear = false;
      } else {
         OptionFlags.bit8Clear = true;
      }
      if ((flags & 0x10) != 0) {
         OptionFlags.bit16Clear = false;
         // The early return only skips the true assignment below, which gives the same result as
         // the if/else pairs above.
         return;
      }
      OptionFlags.bit16Clear = true;
   }

   /**
    * For each icon byte, builds a label with empty text whose image is an ImageRef with a fixed
    * first argument and that byte. The label goes into the cell with the same index in grid
    * gridId, and that cell's state is reset to 0.
    */
   private static void fillIconCells(Screen screen, byte[] icons, byte gridId) {
      for(int index = 0; index < icons.length; ++index) {
         LabelItem label = new LabelItem("", 0, 0);
         label.setImage(new ImageRef(5722020, icons[index]));
         ((GridMenu)screen.getChild2(gridId)).setCell(label, index);
         ((GridMenu)screen.getChild2(gridId)).setCellState(index, 0);
      }
   }

   /**
    * Sends item operation 28 to the server first, then mirrors the move in a local list. Mode 1
    * uses the Vector stored in page item 2 and sends the raw slot. Any other mode uses
    * GameWorld.bagEntries and sends the slot plus typeToBase(storageType).
    */
   private void moveItemInList(ActionPage page, Item item, int targetId, int slot, byte storageType, int gridId, int actionKey, int mode) {
      Vector entries;
      if (mode == 1) {
         entries = (Vector)page.getItemValueObject(2);
         Network.sendItemOperation((short)28, item.id, targetId, item.kind, (short)slot, item.stock, 0);
      } else {
         entries = GameWorld.bagEntries;
         Network.sendItemOperation((short)28, item.id, targetId, item.kind, (short)(typeToBase(storageType) + slot), item.stock, 0);
      }

      // The server request has already gone out at this point, so a missing list only skips the
      // local mirror.
      if (entries == null) {
         return;
      }

      int size = entries.size();

      // Swap the slot of the entry that currently occupies the target slot.
      for(int index = 0; index < size; ++index) {
         Item entry = (Item)entries.elementAt(index);
         // Bag entries are matched to the moving item by slotCategory of their stock. Entries in
         // the page list are matched by kind.
         if (GameWorld.bagEntries == entries) {
            if (slotCategory(entry.stock) == slotCategory(item.stock)) {
               if (entry.stock == slot) {
                  entry.stock = item.stock;
               } else if (entry.stock == item.stock) {
                  item.stock = (short)(typeToBase(storageType) + slot);
               }
            }
         } else if (GameWorld.bagEntries != entries && entry.kind == item.kind) {
            // The occupant of the target slot takes the moving item's old stock, and the moving
            // item takes the target slot. Example with the occupant listed first: item stock 3
            // moves to slot 7, the occupant at 7 becomes 3, then the item becomes 7.
            if (entry.stock == slot) {
               entry.stock = item.stock;
            } else if (entry.stock == item.stock) {
               item.stock = (short)slot;
            }
         }
      }

      // Mode 1 refreshes the page. Other modes redraw the selection on gridId with actionKey.
      if (mode == 1) {
         updatePageInfo(page);
         return;
      }
      BattleHelper.showSelection(page, gridId, actionKey, false, -1);
   }

   /**
    * Does nothing without an active child. The selected item comes from itemSlots on grid slotBase
    * + 5. childType is the child's key modulo 100, so a key of 5005 gives 5.
    */
   public final void handleAction(int action, Screen screen) {
      if (screen.getActiveChild() != null) {
         Item selected = BattleHelper.pickItem(screen, itemSlots, screen.slotBase + 5, 0, true, false);
         final int childType = screen.getActiveChild().getKey() % 100;
         // While the quantity input is open, screen item 2 holds the value handleMenuCommand
         // stored there: the screen id or the active child's slotBase.
         if (Item.inputShown) {
            screen.notifySelected(screen.getItem(2).getValue());
         }

         // Dialog confirmations arrive as window 5's key plus an offset. +1 is sent by the dialog
         // opened for child type 7 below, +2 by the flagged-item dialog in openLearnText, and +22
         // applies a change to the page.
         if (action == WindowManager.getInstance().wndIdToKey(5) + 1) {
            NetSender.getInstance();
            NetSender.sendPacket(1009, new ShortValue((short)61), new ByteValue(getStorageType(screen)));
         } else if (action == WindowManager.getInstance().wndIdToKey(5) + 2) {
            NetMessageHandler.sendRequest(selected, selected.quantity);
            this.refreshPanels(selected.id);
         } else if (action == WindowManager.getInstance().wndIdToKey(5) + 22) {
            this.applyChange((ActionPage)screen);
         }

         // -1 and 1789450000 are the two confirm actions. For child types 5, 2 and 10, the second
         // one routes to handleMenuCommand instead of the default handling.
         if (action == -1 || action == 1789450000) {
            if (childType == 5) {
               if (Item.inputShown) {
                  byte storageType = getStorageType(screen);
                  int base = typeToBase(storageType);
                  int slot = ((GridMenu)screen.getChild2(childType)).indices[0];
                  Item moving = (Item)screen.getItemValueObject(0);
                  // The entered amount is clamped to the stack size. With quantity 10 and 15
                  // entered, amount is 10.
                  int amount = screen.getItem(1).getValue() > moving.quantity ? (int)moving.quantity : screen.getItem(1).getValue();
                  int targetId = 0;
                  if (selected != null) {
                     targetId = selected.id;
                  }

                  // An amount of zero or the whole stack moves the stack locally through
                  // moveItemInList. A partial amount sends packet 135 with the absolute slot, base
                  // + slot, and leaves the local list as it is. The amount is cast to byte, so 200
                  // is sent as -56.
                  if (amount != 0) {
                     if (amount != moving.quantity) {
                        NetSender.getInstance();
                        NetSender.sendPacket(1009, new ShortValue((short)135), new IntItem(moving.id), new ByteValue((byte)amount), new ShortValue((short)slot + base));
                     } else {
                        this.moveItemInList((ActionPage)screen, moving, targetId, slot, storageType, 5, 5012, 0);
                     }
                  } else {
                     this.moveItemInList((ActionPage)screen, moving, targetId, slot, storageType, 5, 5012, 0);
                  }

                  // Clearing the flag makes the next confirm open menus again instead of moving an
                  // item.
                  Item.inputShown = false;
               } else if (selected != null) {
                  if (action == 1789450000) {
                     this.handleMenuCommand(screen);
                  } else {
                     this.showEquipMenu(screen, selected);
                  }
               }
            } else if (childType == 4) {
               BattleHelper.showSelection(screen, screen.slotBase + 5, 0, false, -1);
            } else {
               if (childType != 2 && childType != 10) {
                  if (6 == childType) {
                     // Storage types 4 and 8 are sent as 3 and 4. Types 1 and 2 are sent unchanged
                     // with packet 56.
                     byte storageType = getStorageType(screen);
                     if (storageType == 4) {
                        storageType = 3;
                     }

                     if (storageType == 8) {
                        storageType = 4;
                     }

                     NetSender.getInstance();
                     NetSender.sendPacket(1009, new ShortValue((short)56), new ByteValue(storageType));
                     GameView.setNetworkFlags(true, false);
                  } else if (7 == childType) {
                     byte storageType = getStorageType(screen);
                     int level = computeSlotValue(storageType);
                     byte maxLevel;
                     switch(storageType) {
                     case 1:
                        maxLevel = 7;
                        break;
                     case 2:
                        maxLevel = 5;
                        break;
                     case 4:
                        maxLevel = 5;
                        break;
                     case 8:
                        maxLevel = 1;
                        break;
                     case 100:
                        maxLevel = 3;
                        break;
                     default:
                        maxLevel = 1;
                     }

                     int column = typeToColumn(storageType);
                     // Points come from element 17 of the player's values, which must be an
                     // IntItem.
                     int points = ((IntItem)GameWorld.playerState.values.elementAt(17)).value;
                     int[] thresholds = new int[]{20, 50, 100, 180};
                     if (level >= maxLevel) {
                        WindowManager.getInstance().openTimedWnd(Resources.otherStrings[16], 0L);
                     } else if (points >= thresholds[level - column]) {
                        StringBuffer buffer = GameUtil.appendText((StringBuffer)null, Resources.otherStrings[69] + (level - column + 1) + Resources.otherStrings[492] + thresholds[level - column] + Resources.otherStrings[493]);
                        // + binds tighter than <<, so the color is (level + 1) * 8. Level 2 gives
                        // 24.
                        GameUtil.setBufferColor(buffer, level + 1 << 3);
                        GameUtil.appendText(buffer, Resources.otherStrings[491]);
                        // Confirming this dialog returns window 5's key + 1, which handleAction
                        // answers with packet 61.
                        WindowManager.getInstance().openDialog(buffer.toString(), "", WindowManager.getInstance().wndIdToKey(5) + 1, -1, false, screen, null);
                     } else {
                        int missing = thresholds[level - column] - points;
                        WindowManager.getInstance().openTimedWnd(Resources.otherStrings[32] + Integer.toString(missing) + Resources.otherStrings[494], 0L);
                     }
                  } else if (childType == 8) {
                     NetSender.getInstance();
                     NetSender.sendPacket(1608, new Variant((short)2), new Variant(280000));
                  } else if (childType == 12) {
                     GridMenu grid;
                     // Cell 0 sends 72, cell 1 sends 88 and any other cell sends 89. An empty cell
                     // sends nothing.
                     int cellIndex = (grid = (GridMenu)screen.getChild2(12)).indices[0];
                     LabelItem label = (LabelItem)grid.cells[cellIndex];
                     if (cellIndex == 0 && label != null) {
                        NetSender.getInstance();
                        NetSender.sendPacket(1521, new Variant((short)72), new Variant(0));
                     } else if (cellIndex == 1 && label != null) {
                        NetSender.getInstance();
                        NetSender.sendPacket(1521, new Variant((short)88), new Variant(0));
                     } else if (label != null) {
                        NetSender.getInstance();
                        NetSender.sendPacket(1521, new Variant((short)89), new Variant(0));
                     }
                  }
               } else if (action == 1789450000) {
                  this.handleMenuCommand(screen);
               } else {
                  // The option menu appears only when some entry matches targetKind. For
                  // targetKind 17, the second option is replaced by a literal label.
                  this.mapSlotIndex(childType, screen);
                  if (this.findSelectedItem(false, screen) != null) {
                     String[] options = new String[]{Resources.buttonStrings[2], Resources.buttonStrings[19]};
                     if (targetKind == 17) {
                        options = new String[]{Resources.buttonStrings[2], "\u57f9\u517b"};
                     }

                     NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, options, screen);
                  }
               }
            }
         }
      }
   }

   /**
    * Returns the first entry in GameWorld.entryList whose kind equals targetKind, or null.
    * getStashSlots runs only when the list is non-empty. With send set, the method also issues
    * item operation 6 for that entry and selects slot 0.
    */
   private Item findSelectedItem(boolean send, Screen screen) {
      int size;
      if ((size = GameWorld.entryList.size()) <= 0) {
         return null;
      } else {
         this.getStashSlots(screen);

         for(int index = 0; index < size; ++index) {
            Item entry;
            if ((entry = (Item)GameWorld.entryList.elementAt(index)).kind == targetKind) {
               if (send) {
                  Network.sendItemOperation((short)6, entry.id, 0, getItemCategory(entry), entry.stock, (short)0, 0);
                  SlotHelper.selectSlot(0);
               }

               return entry;
            }
         }

         return null;
      }
   }

   /**
    * Types 8 and 4 hide the buttons at slotBase + 7 and + 8, and show slotBase + 6 only for type
    * 4. Types 1 and 2 select the fixed ids 6, 7 and 8, with no slotBase offset. Children 5 and 11
    * always get a transition afterwards.
    */
   public final void updateButtonVisibility(Screen screen) {
      if (getStorageType(screen) == 8 || getStorageType(screen) == 4) {
         if (getStorageType(screen) == 8) {
            screen.deselect(screen.slotBase + 6);
         } else {
            screen.select(screen.slotBase + 6);
         }

         screen.deselect(screen.slotBase + 7);
         screen.deselect(screen.slotBase + 8);
      } else if (getStorageType(screen) == 2 || getStorageType(screen) == 1) {
         screen.select(6);
         screen.select(7);
         screen.select(8);
      }

      screen.onTransition(5, false, (byte)0);
      screen.onTransition(11, false, (byte)0);
   }

   /**
    * Compares the text chosen in menu 10 against button strings, and only the first matching
    * branch of the chain runs. The buttonStrings[19] check at the end is separate from the chain.
    */
   private void handleMenuCommand(Screen screen) {
      String command = NetMessageHandler.getSelectedText(10);
      Item selected = BattleHelper.pickItem(screen, itemSlots, screen.slotBase + 5, 0, true, false);
      if (command.equals(Resources.buttonStrings[2])) {
         // When the active child is not the main grid, the item comes from the targetKind match
         // instead of the grid selection.
         if (screen.getActiveChild().slotBase != screen.slotBase + 5) {
            selected = this.findSelectedItem(false, screen);
         }

         GameView.setNetworkFlags(true, false);
         NetSender.getInstance();
         NetSender.sendPacket(1032, new ByteValue((byte)1), new IntItem(selected.id));
      } else if (command.equals(Resources.buttonStrings[3]) || command.equals(Resources.textStrings[133].substring(0, 2))) {
         // The item is still on cooldown.
         if (selected != null && selected.cost != 0 && selected.updateTime != 0L && System.currentTimeMillis() - selected.updateTime < (long)(selected.cost * 1000)) {
            // cost is read as seconds. With cost 5 and updateTime 3000 ms ago, 3000 < 5000, so
            // this window shows for 1000 ms and nothing else runs.
            WindowManager.getInstance().openTimedWnd("\u51b7\u5374\u65f6\u95f4\u672a\u5230", 1000L);
            return;
         }

         this.openLearnText(command, screen);
      } else if (command.equals(Resources.buttonStrings[4])) {
         // Stores the item, a zero and the screen id, then raises inputShown, so handleAction's
         // next confirm moves this item.
         screen.setItem(0, selected);
         screen.setItem(1, new Variant(0));
         screen.setItem(2, new Variant(screen.getId()));
         Item.inputShown = true;
      } else if (command.equals(Resources.buttonStrings[5])) {
         GameView.setNetworkFlags(true, false);
         this.openLearnText(command, screen);
      } else if (Resources.otherStrings[387].equals(command)) {
         // Builds one list from handlerList followed by secondaryList. Either list may be null and
         // is then skipped.
         Vector entries = new Vector();
         if (GameWorld.handlerList != null) {
            for(int index = 0; index < GameWorld.handlerList.size(); ++index) {
               entries.addElement((MountEntry)GameWorld.handlerList.elementAt(index));
            }
         }

         if (GameWorld.secondaryList != null) {
            for(int index = 0; index < GameWorld.secondaryList.size(); ++index) {
               entries.addElement((MountEntry)GameWorld.secondaryList.elementAt(index));
            }
         }

         // screen now refers to the new mount panel, and the selected item's id is stored in its
         // item 4.
         screen = MountPanelController.getInstance().createPanel((Screen)null, 2937, 5, entries);
         screen.setItem(4, new Variant(selected.id));
      } else if (command.equals(Resources.buttonStrings[8])) {
         GameView.setNetworkFlags(true, false);
         NetSender.getInstance();
         NetSender.sendPacket(1009, new ShortValue((short)59), new IntItem(selected.id));
      } else if (command.equals("\u57f9\u517b")) {
         GameView.setNetworkFlags(true, false);
         NetSender.getInstance();
         NetSender.sendPacket(1608, new ShortValue((short)2), new IntItem(376000));
      } else if (command.equals(Resources.buttonStrings[142])) {
         // Same storage as the other quantity command above, except that item 2 holds the active
         // child's slotBase instead of the screen id.
         Item.showSplitInput();
         screen.setItem(0, selected);
         screen.setItem(1, new Variant(0));
         screen.setItem(2, new Variant(screen.getActiveChild().slotBase));
      } else if (command.equals("\u53d1\u9001")) {
         WindowManager.getInstance().getOrOpenWnd(21);
         Screen chat = WindowManager.getInstance().findWnd(21);
         String prefix = "";
         GridMenu grid = (GridMenu)screen.getChild2(screen.slotBase + 5);
         // The text is a letter for the storage type plus the grid's first selected index, so type
         // 2 with cell 4 gives "c4". Other storage types give only the index. The text goes into
         // field 21010 when battleState is 1 or 5, otherwise into 21001.
         int cellIndex = grid.indices[0];
         switch(getStorageType(screen)) {
         case 1:
            prefix = "a";
            break;
         case 2:
            prefix = "c";
            break;
         case 4:
            prefix = "r";
            break;
         case 8:
            prefix = "n";
         }

         if (chat != null) {
            if (BattleHelper.battleState != 1 && BattleHelper.battleState != 5) {
               ((TextCell)chat.getChild2(21001)).setText("" + prefix + cellIndex);
            } else {
               ((TextCell)chat.getChild2(21010)).setText("" + prefix + cellIndex);
            }
         }
      } else if (command.equals("\u5bf9\u6bd4")) {
         // Builds the two fields by hand: short 151 followed by the item id.
         Variant[] fields;
         (fields = NetSender.createFields(2))[0].setShortValue((short)151);
         fields[1].setIntValue(selected.id);
         NetSender.getInstance();
         NetSender.sendPacket(1009, fields);
      }

      if (command.equals(Resources.buttonStrings[19])) {
         this.findSelectedItem(true, screen);
      }
   }

   /**
    * Acts only when screen item 2 is positive and window 1 is open. The text in field 1003 is
    * parsed and stored in screen item 4 if it is 1 to quantity, and window 1 is closed. Otherwise
    * the field is reset: with quantity 8, an entry of 12 becomes 8. Non-numeric text makes
    * parseInt throw NumberFormatException.
    */
   public final void submitQuantity(Screen screen, Vector slots, int index, int screenId, byte fromType, byte toType) {
      Screen dialog = WindowManager.getInstance().findWnd(1);
      Item item = BattleHelper.pickItem(screen, slots, 2, 3, true, false);
      if (screen.getItem(2).getValue() > 0) {
         if (dialog == null) {
            return;
         }

         TextCell input;
         int amount = Integer.parseInt((input = (TextCell)dialog.getChild2(1003)).getText().toString());
         if (item.quantity >= amount && amount > 0) {
            screen.setItem(4, new IntItem(amount));
            WindowManager.getInstance().closeWndById(1);
         } else {
            input.setText("" + item.quantity);
         }
      }
   }

   /**
    * When inactive, saves the grid's selected index in lastIndex and sets both states to -1. When
    * active, clears lastIndex and applies the given states.
    */
   public final void setSlotState(Screen screen, int childId, int pressedState, int disabledState, boolean active) {
      if (!active) {
         GridMenu grid = (GridMenu)screen.getChild2(childId);
         lastIndex = grid.indices[0];
         grid.pressedState = -1;
         grid.disabledState = -1;
         return;
      }

      lastIndex = -1;
      ((Widget)screen.getChild2(childId)).pressedState = pressedState;
      screen.getChild2(childId).disabledState = disabledState;
   }

   /**
    * Maps an item to a category by the first type that matches, in a fixed order that is not
    * numeric: type 3 is checked after 7, and 169 after 15. An item with types 0 and 1 gets 1, and
    * an item with no listed type gets 0.
    */
   private static byte getItemCategory(Item item) {
      if (Item.hasType(0, item.code)) {
         return 1;
      }
      if (Item.hasType(1, item.code)) {
         return 2;
      }
      if (Item.hasType(2, item.code)) {
         return 3;
      }
      if (Item.hasType(4, item.code)) {
         return 4;
      }
      if (Item.hasType(5, item.code)) {
         return 5;
      }
      if (Item.hasType(8, item.code)) {
         return 6;
      }
      if (Item.hasType(10, item.code)) {
         return 7;
      }
      if (Item.hasType(7, item.code)) {
         return 8;
      }
      if (Item.hasType(3, item.code)) {
         return 9;
      }
      if (Item.hasType(6, item.code)) {
         return 10;
      }
      if (Item.hasType(9, item.code)) {
         return 11;
      }
      if (Item.hasType(15, item.code)) {
         return 12;
      }
      if (Item.hasType(169, item.code)) {
         return 13;
      }
      if (Item.hasType(14, item.code)) {
         return 14;
      }
      if (Item.hasType(26, item.code)) {
         return 15;
      }
      return 0;
   }

   /**
    * Picks the item according to which window the screen is: 7 uses storeItems, 5 uses the main
    * grid and 252 uses findStoreItem. When no item is found, nothing happens.
    */
   private void openLearnText(String command, Screen screen) {
      WindowManager windows = WindowManager.getInstance();
      Item item = null;
      if (screen.getKey() == WindowManager.wndIdToKey(7)) {
         item = BattleHelper.pickItem(screen, storeItems, 4, 0, true, false);
      } else if (screen.getKey() == WindowManager.wndIdToKey(5)) {
         item = BattleHelper.pickItem(screen, itemSlots, screen.slotBase + 5, 0, true, false);
      } else if (screen.getKey() == WindowManager.wndIdToKey(252)) {
         item = this.findStoreItem(screen);
      }

      if (item != null) {
         if (command.equals(Resources.buttonStrings[3])) {
            // Items of type 100 or 110 skip this branch and go to the list requests further down.
            if (!Item.hasType(100, item.code) && !Item.hasType(110, item.code)) {
               if (Item.hasType(50, item.code)) {
                  NetSender.getInstance();
                  NetSender.sendPacket(1503, new Variant((byte)1), new Variant(item.id));
                  return;
               }

               // Types 30 and 82 fall through to the code-range check. All other items are used
               // straight away unless type 23 picks a special action.
               if (!Item.hasType(30, item.code)) {
                  if (!Item.hasType(82, item.code)) {
                     if (Item.hasType(23, item.code)) {
                        // Within type 23, the first match among 54, 52, 55, 56, 51 and 61 wins. 54
                        // and 52 open the picker with pickMode 1 or 2. 55 and 56 send the same
                        // packet with last field 1 or 2.
                        if (Item.hasType(54, item.code)) {
                           BattleHelper.pickMode = 1;
                           GameView.setNetworkFlags(false, false);
                           BattleHelper.openPicker(1, screen, true, null, true, (short)0, -1);
                           return;
                        }

                        if (Item.hasType(52, item.code)) {
                           BattleHelper.pickMode = 2;
                           GameView.setNetworkFlags(false, false);
                           BattleHelper.openPicker(1, screen, true, null, true, (short)0, -1);
                           return;
                        }

                        if (Item.hasType(55, item.code)) {
                           NetSender.getInstance();
                           NetSender.sendPacket(1608, new Variant((short)2), new Variant(115000), new Variant(item.id), new Variant(1));
                           return;
                        }

                        if (Item.hasType(56, item.code)) {
                           NetSender.getInstance();
                           NetSender.sendPacket(1608, new Variant((short)2), new Variant(115000), new Variant(item.id), new Variant(2));
                           return;
                        }

                        if (Item.hasType(51, item.code)) {
                           NetSender.getInstance();
                           NetSender.sendPacket(1009, new Variant((short)68), new Variant(item.id));
                           WindowManager.getInstance().getOrOpenWnd(13);
                           return;
                        }

                        if (Item.hasType(61, item.code)) {
                           BattleHelper.pickMode = 3;
                           sendItemUse(item.id, GameWorld.playerState.getRoleId());
                           return;
                        }

                        sendItemUse(item.id, GameWorld.playerState.getRoleId());
                        return;
                     }

                     sendItemUse(item.id, GameWorld.playerState.getRoleId());
                     return;
                  }
               }

               long code = item.code;
               // Codes 3400000100 to 3400000499 inclusive open storage window 11 in mode 2.
               // storageItemId is set before packet 86 is sent and the panel is set up. Window 5
               // is then hidden and child 5 of the storage panel gets focus.
               if (code >= 3400000100L && code <= 3400000499L) {
                  Screen storagePanel = windows.getOrOpenWnd(11);
                  storageItemId = item.id;
                  storageMode = 2;
                  NetSender.getInstance();
                  NetSender.sendPacket(1009, new Variant((short)86), new Variant(storageItemId));
                  this.handleStorageCommand(11001, storagePanel);
                  this.initStoragePanel(storagePanel);
                  windows.hideWnd(5);
                  storagePanel.focusChild(5);
                  return;
               }

               if (Item.hasType(62, item.code)) {
                  WindowManager.getInstance().getOrOpenWnd(151);
                  return;
               }

               if (Item.hasType(82, item.code)) {
                  NetSender.getInstance();
                  NetSender.sendPacket(1009, new Variant((short)4), new Variant(item.id));
                  return;
               }

               // Type 30 or 82 items outside the code range and not of type 62 or 82 reach this
               // call.
               this.useItem(item);
               return;
            }

            // Types 209 and 12 request a list and open window 47 with their own title and list
            // byte, 2 or 18. Any other type 100 or 110 item is sent as operation 5.
            if (Item.hasType(209, item.code)) {
               NetSender.getInstance();
               NetSender.sendPacket(1009, new Variant((short)99), new Variant(item.id));
               Screen listPanel;
               (listPanel = windows.getOrOpenWnd(47)).setTitles("\u6218\u7075\u5217\u8868", Resources.buttonStrings[6], Resources.buttonStrings[1]);
               listPanel.setItem(1, new ByteValue((byte)2));
               this.showItemList(item);
               return;
            }

            if (Item.hasType(12, item.code)) {
               NetSender.getInstance();
               NetSender.sendPacket(1009, new Variant((short)100), new Variant(item.id));
               Screen listPanel;
               (listPanel = windows.getOrOpenWnd(47)).setTitles("\u5750\u9a91\u5217\u8868", Resources.buttonStrings[6], Resources.buttonStrings[1]);
               listPanel.setItem(1, new Variant((byte)18));
               this.showItemList(item);
               return;
            }

            Network.sendItemOperation((short)5, item.id, 0, getItemCategory(item), item.stock, (short)0, 0);
            return;
         }

         if (command.equals(Resources.buttonStrings[5])) {
            GameView.setNetworkFlags(false, false);
            // A bindState of 100 to 199, such as 150, gives 1 here and blocks the command, as does
            // flag bit 2.
            if (item.bindState / 100 == 1) {
               WindowManager.getInstance().openTimedWnd("\u9501\u5b9a" + Resources.otherStrings[590], 1000L);
               return;
            }

            if ((item.flags & 2) != 0) {
               WindowManager.getInstance().openTimedWnd(Resources.otherStrings[590], 1000L);
               return;
            }

            // Flag bit 1 asks for confirmation with the price as the text color. The reply goes to
            // window 5's key + 2 or window 7's key + 103. On other windows nothing is shown.
            if ((item.flags & 1) != 0) {
               StringBuffer buffer = GameUtil.appendText((StringBuffer)null, "*2");
               GameUtil.setBufferColor(buffer, item.price);
               GameUtil.appendText(buffer, Resources.otherStrings[14]);
               if (screen.getKey() != WindowManager.wndIdToKey(7)) {
                  if (screen.getKey() == WindowManager.wndIdToKey(5)) {
                     windows.openDialog(buffer.toString(), "", WindowManager.wndIdToKey(5) + 2, -1, false, screen, null);
                  }
                  return;
               }

               windows.openDialog(buffer.toString(), "", WindowManager.wndIdToKey(7) + 103, -1, false, screen, null);
            } else {
               // Unflagged items are requested at full quantity. The panels are refreshed unless
               // the item has type 37.
               NetMessageHandler.sendRequest(item, item.quantity);
               if (Item.hasType(37, item.code)) {
                  return;
               }

               this.refreshPanels(item.id);
            }
         }
      }
   }
}
