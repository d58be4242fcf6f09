/*
 * Drives a gem inlay and removal dialog and a player action list that both work through Ticket
 * screens, their numbered components and params. setupInlayDialog lays out the dialog from the
 * command in param 1. handleInlay then routes each confirm by the focused component, either
 * opening an item picker whose result attachGem writes into a grid, or sending a packet that
 * fillGemCounts helps fill. The picker mode stored in param 0 is what attachGem later reads to
 * pick its grid. openActionMenu, handlePlayerQuery and handleTradeAction share unitList,
 * selectedUnit and GameWorld.gRegistry, so a unit picked in the list is the target of every later
 * packet.
 */
package unnamed;

public final class GameEngine extends MenuBase {
  public short[] shortValues;

  /**
   * Handles a confirm on the inlay dialog by focused component: 1 is the item grid, 3 the gem
   * grid, 8 the slot picker and 4 the confirm label. Command 2932 switches the removal path, and
   * 2937 sets the auto-buy field.
   */
  public final void handleInlay(Ticket screen1) {
    if (screen1.getPanelData() == null) return;
    byte focusId = screen1.getFocusId();
    GridMenu grid = (GridMenu) screen1.getComponent(1);
    // Cell 1 of grid 1 is the text beside the item icon; a positive level there means an item is
    // placed, and that same level is sent as the item value in the packet.
    LabelItem grid_0_0 = (LabelItem) grid.items[1];
    int command = screen1.getParam(1).intValue();
    if (focusId == 1) {
      GridMenu myBag1 = grid;
      // setupInlayDialog puts icons on even cells and text on odd cells, so k 0 and 2 are the
      // first and second icon cells.
      byte k = (byte) myBag1.selection[0];
      if (grid_0_0 != null && grid_0_0.level > 0) {
        if (k == 0) {
          // With an item already placed, the first cell offers a two-choice menu whose answer
          // handleReplaceOrClear processes.
          NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0,
              new String[]{"查看", "替换"},
              screen1);
          return;
        }
        if (k == 2) {
          // The slot picker grid 8 always opens on its first cell; its confirm is handled by the
          // focusId 8 branch below.
          GridMenu affect = (GridMenu) screen1.getComponent(8);
          affect.selection[0] = 0;
          screen1.showComponent(8);
          screen1.focusComponent(8);
          MenuController2.advanceQueuesOnAction(6);
        }
      } else {
        if (k == 0) {
          // Mode 36 is stored after opening, so attachGem sends the picked item to grid 1.
          BattleHelper.openOptionWindow(1, screen1, true, new String[]{"选择", "查看"}, true, (short) 0, 100, 4);
          screen1.setParam(0, new Variant((byte) 36));
          return;
        }
        if (k == 2) {
          // The tip list is split on commas and read by fixed index, here and in every branch
          // below, so its order must stay stable.
          String str_tip_7 = Widget.replace("otherStr_2", "str3", "data1");
          String[] str_tips = GameUtil.splitString(str_tip_7, ",");
          WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[5], 1000L);
        }
      }
    } else if (focusId == 3) {
      GridMenu affect = (GridMenu) screen1.getComponent(3);
      byte k = (byte) affect.selection[0];
      // gem_count and op are filled by the branches and go to the shared picker call at the end;
      // for example, k 2 in insert mode gives 391 and op 38. Odd k keep 100 and 0.
      int gem_count = 100;
      int op = 0;
      String str_tip_7 = Widget.replace("otherStr_2", "str3", "data1");
      String[] str_tips = GameUtil.splitString(str_tip_7, ",");
      if (command == 2932) {
        LabelItem label2 = (LabelItem) affect.items[1];
        // In removal mode, every cell but the first needs a gem in cell 1 of this grid first.
        if (k == 0 || (label2 != null && label2.level > 0)) {
          if (k == 0) {
            // Mode 37 is not 36, 65 or 84, so attachGem fills grid 3. Component 8 is hidden so the
            // picker replaces the slot list.
            BattleHelper.openOptionWindow(1, screen1, true, null, true, (short) 0, gem_count, 4);
            screen1.hideComponent(8);
            screen1.setParam(0, new Variant((byte) 37));
            return;
          }
          if (k == 2) {
            GridMenu affect2 = (GridMenu) screen1.getComponent(8);
            affect2.selection[0] = 0;
            screen1.showComponent(8);
            screen1.focusComponent(8);
            MenuController2.advanceQueuesOnAction(5);
            return;
          }
          // k 4 does not return and falls through to the shared picker call with 393 and 40.
          if (k == 4) {
            gem_count = 393;
            op = 40;
          }
        } else {
          WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[5], 1000L);
          return;
        }
      } else if (grid_0_0 != null && grid_0_0.level > 0) {
        if (k == 0) {
          gem_count = 390;
          op = 63;
        } else if (k == 2) {
          gem_count = 391;
          op = 38;
        } else if (k == 4) {
          LabelItem label_17 = (LabelItem) screen1.getComponent(7);
          // When the two buffer values of component 7 add up to 1000 or more, the press is ignored
          // without a message.
          if (label_17.buffer[0] + label_17.buffer[1] >= 1000) return;
          LabelItem labelItem23 = (LabelItem) affect.items[5];
          // A filled third slot offers the two-choice menu; choosing the first option there
          // reopens the picker with the same 392 and 39 set below.
          if (labelItem23.level > 0) {
            NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0,
                new String[]{"替换", "清除"},
                screen1);
            return;
          }
          op = 39;
          gem_count = 392;
        }
      } else {
        WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[5], 1000L);
        return;
      }
      // This call passes seven arguments, one fewer than the mode 36 and 37 calls, which pass a
      // trailing 4.
      BattleHelper.openOptionWindow(2, screen1, true, null, true, (short) 0, gem_count);
      // op is stored as a short; attachGem reads it through intValue, so ops 38, 39, 40 and 63 all
      // route to grid 3.
      screen1.setParam(0, new Variant((short) op));
    } else if (focusId == 8) {
      GridMenu myBag23 = (GridMenu) screen1.getComponent(8);
      byte k = (byte) myBag23.selection[0];
      // k is the picked icon cell and k+1 its text cell; level 255 marks an empty slot.
      LabelItem labelItem21 = (LabelItem) myBag23.items[k + 1];
      LabelItem labelItem24;
      String string_T;
      // In removal mode the picked slot is copied into grid 3, and otherwise into grid 1, which
      // grid still refers to.
      if (command == 2932) {
        if (labelItem21.level == 255) {
          WindowManager.getInstance().openTimedWnd("该位置还未镶嵌宝石", 1000L);
          return;
        }
        GridMenu myBag24 = (GridMenu) screen1.getComponent(3);
        grid = myBag24;
        labelItem24 = (LabelItem) myBag24.items[3];
        string_T = labelItem21.getText();
        screen1.focusComponent(3);
        int int_k_T = myBag23.selection[0];
        // Stores the row of the pick: selection divided by the column count, so selection 4 in a
        // two-column grid gives 2.
        labelItem24.itemCode = int_k_T / myBag23.columnWidths.length;
      } else {
        labelItem24 = (LabelItem) grid.items[3];
        string_T = labelItem21.getText() + "(已镶嵌)";
        screen1.focusComponent(1);
      }
      // Levels 0 and 255 mean no gem, so the label falls back to a slot name numbered row plus
      // one.
      if (labelItem21.level != 0 && labelItem21.level != 255) {
        labelItem24.setText(string_T);
        labelItem24.color = labelItem21.color;
        MenuController2.advanceQueuesOnAction(6);
      } else {
        labelItem24.setText("凹槽 " + (k / myBag23.columnWidths.length + 1));
        MenuController2.advanceQueuesOnAction(7);
      }
      // Cell 2 of the target grid gets the gem icon, or the placeholder glyph when itemCode is
      // zero or below.
      grid.setCellIcon(labelItem21.itemCode <= 0 ? new Glyph(5610000) : Item.loadIcon(labelItem21.itemCode, true), 2);
      // Stores the one-based row. The focusId 4 branch subtracts one again, so a pick at selection
      // 2 in two columns stores 2 and is sent as 1.
      labelItem24.level = k / myBag23.columnWidths.length + 1;
      screen1.hideComponent(8);
    } else if (focusId == 4) {
      GridMenu myBag25 = (GridMenu) screen1.getComponent(3);
      LabelItem labelItem22 = (LabelItem) myBag25.items[1];
      LabelItem labelItem23 = (LabelItem) myBag25.items[3];
      String str_tip_7 = Widget.replace("otherStr_2", "str3", "data1");
      String[] str_tips = GameUtil.splitString(str_tip_7, ",");
      Variant[] m;
      if (command == 2932) {
        // Removal needs an item, a chosen gem and a positive level in cell 5, checked in that
        // order, with a distinct message for each.
        if (labelItem22 == null || labelItem22.level == 0 || labelItem22.level == -1) {
          WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[5], 1000L);
          return;
        }
        if (labelItem23 == null || labelItem23.level == 0 || labelItem23.level == -1) {
          WindowManager.getInstance().openTimedWnd("请选择要摘除的宝石", 1000L);
          return;
        }
        LabelItem labelItem26 = (LabelItem) myBag25.items[5];
        if (labelItem26 == null || labelItem26.level <= 0) {
          WindowManager.getInstance().openTimedWnd(str_tips[10] + "摘除符", 1000L);
          return;
        }
        // Removal packet: 59, byte 0, item level, gem itemCode and the cell 5 level, sent below
        // with id 1521.
        m = NetSender.createFields(5);
        m[0].setShort((short) 59);
        m[1].setByte(0);
        m[2].setInt(labelItem22.level);
        m[3].setInt(labelItem23.itemCode);
        m[4].setInt(labelItem26.level);
      } else {
        if (grid_0_0 == null || grid_0_0.level <= 0) {
          WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[5], 1000L);
          return;
        }
        int j = grid_0_0.level;
        byte cost_v = (byte) 3;
        LabelItem labelItem_3 = (LabelItem) grid.items[3];
        if (labelItem_3 == null || labelItem_3.level <= 0) {
          WindowManager.getInstance().openTimedWnd(str_tips[6], 1000L);
          return;
        }
        int k = labelItem_3.level - 1;
        if (labelItem22 == null || labelItem22.level <= 0) {
          WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[7], 1000L);
          return;
        }
        if (labelItem23 == null || labelItem23.level <= 0) {
          WindowManager.getInstance().openTimedWnd(str_tips[10] + str_tips[8], 1000L);
          return;
        }
        // Insert packet of eight fields: 55, byte 0, item level, then gem levels from
        // fillGemCounts starting at index 3. Index 5 is then set to 0 after that fill, index 6
        // holds the zero-based slot and index 7 the auto-buy flag.
        m = NetSender.createFields(8);
        m[0].setShort((short) 55);
        m[1].setByte(0);
        m[2].setInt(j);
        m = fillGemCounts(screen1, cost_v, m, (byte) cost_v);
        m[5].setInt(0);
        m[6].setInt(k);
        int isAutoBuy = 0;
        if (command == 2937) isAutoBuy = 1;
        m[7].setInt(isAutoBuy);
      }
      // The returned instance is not kept; sendPacket is called statically.
      NetSender.getInstance();
      NetSender.sendPacket(1521, m);
    }
  }

  /**
   * Puts a picked item into the selected cell of a grid chosen from param 0: modes 36, 65 and 84
   * pick grid 1 and any other mode picks grid 3. The icon goes into cell k and a text label
   * carrying the item's level into k+1, so k is expected to be an icon cell. It does nothing when
   * the screen, the item or the grid is null.
   */
  public static void attachGem(Ticket screen, Item item) {
    if (screen != null && item != null) {
      int rsType;
      byte level = (byte) screen.getParam(0).intValue();
      if (level == 36 || level == 65 || level == 84) rsType = 1;
      else rsType = 3;
      GridMenu grid = (GridMenu) screen.getComponent(rsType);
      if (grid != null) {
        byte k = (byte) grid.selection[0];
        LabelItem labelItem = new LabelItem("", grid.getColumnWidth(k), grid.getRowHeight(k), 0, 0);
        labelItem.setIcon(item.getIcon());
        labelItem.setIconId(item.iconId);
        grid.setCellItem(labelItem, k);
        LabelItem labelItem2 = new LabelItem(item.label, GameUtil.getFrameIndex(item.iconId), 0);
        labelItem2.level = item.level;
        grid.setCellItem(labelItem2, k + 1);
      }
    }
  }

  /**
   * For each row of grid 3, writes the level from the row's text cell (column 1) into fields[i+3],
   * or 0 when that cell is empty or not positive. With two columns and two rows it reads cells 1
   * and 3 into fields 3 and 4, so the array must be longer than the row count plus 3. It returns
   * the array it was given.
   */
  private static Variant[] fillGemCounts(Ticket screen, byte requiredCount, Variant[] fields, byte actualCount) {
    GridMenu grid = (GridMenu) screen.getComponent(3);
    byte startRow = (byte) grid.rowHeights.length;
    byte cols = (byte) grid.columnWidths.length;
    for (int i = 0; i < startRow; i++) {
      LabelItem labelItem = (LabelItem) grid.items[i * cols + 1];
      if (labelItem != null && labelItem.level > 0) {
        fields[i + 3].setInt(labelItem.level);
      } else {
        fields[i + 3].setInt(0);
      }
    }
    return fields;
  }

  /**
   * Acts on the text chosen in the option menus opened by handleInlay. The button string sends a
   * packet with byte 1 and the placed item's level, and only when an item is placed. The replace
   * option reopens the same picker as handleInlay, and the clear option resets a cell on screen
   * only.
   */
  public final void handleReplaceOrClear(Ticket screen) {
    String selected = NetMessageHandler.getSelectedText(10);
    byte menuType = screen.getFocusId();
    // The value is read and discarded.
    screen.getParam(1);
    if (Resources.buttonStrings[2].equals(selected)) {
      GridMenu grid = (GridMenu) screen.getComponent(1);
      LabelItem labelItem = (LabelItem) grid.items[1];
      if (labelItem != null && labelItem.level > 0) {
        // Network flags are set before the send and only when a packet is actually sent.
        GameView.setNetworkFlags(true, false);
        Variant[] dst = NetSender.createFields(2);
        dst[0].setByte(1);
        dst[1].setInt(labelItem.level);
        NetSender.getInstance();
        NetSender.sendPacket(1032, dst);
      }
      return;
    }
    // Reproduces the pickers of handleInlay: mode 36 for grid 1, or mode 39 with 392 for grid 3;
    // focus ids other than 1 and 3 do nothing.
    if ("替换".equals(selected)) {
      if (menuType == 1) {
        BattleHelper.openOptionWindow(1, screen, true, new String[]{"选择", "查看"}, true, (short) 0, 100, 4);
        screen.setParam(0, new Variant((byte) 36));
      } else if (menuType == 3) {
        screen.setParam(0, new Variant((byte) 39));
        BattleHelper.openOptionWindow(2, screen, true, null, true, (short) 0, 392);
      }
    } else if ("清除".equals(selected)) {
      // The focus id is used directly as the component number of the grid to clear.
      GridMenu myBag = (GridMenu) screen.getComponent(menuType);
      String str_tip_7 = Widget.replace("otherStr_2", "str3", "data1");
      String[] str_tips = GameUtil.splitString(str_tip_7, ",");
      byte k = (byte) myBag.selection[0];
      myBag.setCellIcon(new Glyph(5610000), k);
      myBag.setCellText(str_tips[10] + str_tips[9], Resources.colorTable[0], k + 1);
    }
  }

  /**
   * In removal mode, grids 1 and 2 are hidden and grid 3 gets three slots; otherwise grid 1 is
   * reset to its placeholders and grid 3 gets two slots. Grid 3 is then resized to twice the slot
   * count, icons at k<<1 and text at (k<<1)+1. For example, three slots give six cells with texts
   * at 1, 3 and 5 from tips 12 to 14. Component 6 is cleared and component 7 emptied before the
   * refresh.
   */
  public static void setupInlayDialog(Ticket screen) {
    if (screen == null) return;
    int command = screen.getParam(1).intValue();
    Glyph gem_slot_icon = new Glyph(5610000);
    LabelItem gem_slot_cost_CF = (LabelItem) screen.getComponent(4);
    gem_slot_cost_CF.color = Resources.colorTable[9];
    LabelItem gem_slot_cost_3 = (LabelItem) screen.getComponent(5);
    int gem_slot_count = 2;
    String str_tip_7 = Widget.replace("otherStr_2", "str3", "data1");
    String[] str_tips = GameUtil.splitString(str_tip_7, ",");
    // 2932 opens the dialog in gem removal mode
    if (command == 2932) {
      gem_slot_count = 3;
      screen.hideComponent(1);
      screen.hideComponent(2);
      screen.focusComponent(3);
      gem_slot_cost_CF.setText("确定摘除");
      gem_slot_cost_3.setText("摘除消耗：");
      screen.setCaptions("宝石摘除", "操作", "返回");
    } else {
      GridMenu grid = (GridMenu) screen.getComponent(1);
      grid.selection[0] = 0;
      screen.focusComponent(1);
      grid.setCellIcon(gem_slot_icon, 0);
      grid.setCellIcon(gem_slot_icon, 2);
      grid.setCellText(str_tips[10] + str_tips[5], Resources.colorTable[0], 1);
      grid.setCellText(str_tips[6], Resources.colorTable[0], 3);
      gem_slot_cost_CF.setText("确定镶嵌");
      // 2938 changes only the confirm caption and otherwise follows the insert path.
      if (command == 2938) gem_slot_cost_CF.setText("确认更换");
      gem_slot_cost_3.setText("镶嵌消耗:(优先消耗绑定)");
      ((LabelItem) screen.getComponent(2)).setIcon(new Glyph(5700000));
    }
    GridMenu grid = (GridMenu) screen.getComponent(3);
    grid.resize(gem_slot_count << 1);
    grid.selection[0] = 0;
    for (byte k = 0; k < gem_slot_count; k++) {
      grid.setCellIcon(gem_slot_icon, k << 1);
      if (command == 2932) grid.setCellText(str_tips[k+12], Resources.colorTable[0], (k << 1) + 1);
      else grid.setCellText(str_tips[10] + str_tips[k+7], Resources.colorTable[0], (k << 1) + 1);
    }
    PageView chatView = (PageView) screen.getComponent(6);
    chatView.clearAll();
    LabelItem gem_slot_need_2 = (LabelItem) screen.getComponent(7);
    gem_slot_need_2.setText("");
    screen.refresh(1, false, (byte) 0);
  }

  /**
   * Gets or opens window 15. Unless action is -1, it stores the action in param 0 and, for actions
   * 1, 4, 5, 6, 12 and 13, replaces the action list items; other actions keep the current items.
   * The unit grid is always rebuilt with the flag true.
   */
  public final void openActionMenu(int action) {
    Ticket screen = WindowManager.getInstance().getOrOpenWnd(15);
    if (action != -1) {
      screen.getParam(0).setValue(action);
      String[] menuItems = null;
      switch (action) {
        case 1:
          menuItems = new String[]{Resources.otherStrings[99], Resources.textStrings[21], Resources.textStrings[22], Resources.textStrings[65]};
          break;
        case 12:
          menuItems = new String[]{Resources.buttonStrings[2], "招收"};
          break;
        case 13:
          menuItems = new String[]{"切磋"};
          break;
        case 4:
          menuItems = new String[]{Resources.textStrings[121], Resources.textStrings[21], Resources.textStrings[22], Resources.textStrings[65]};
          break;
        case 5:
          menuItems = new String[]{Resources.textStrings[122], Resources.textStrings[21], Resources.textStrings[22], Resources.textStrings[65]};
          break;
        case 6:
          menuItems = new String[]{Resources.textStrings[131], Resources.textStrings[21], Resources.textStrings[22], Resources.textStrings[65]};
      }
      if (menuItems != null) {
        ChargeItem actionList = (ChargeItem) screen.getComponent(15005);
        actionList.setItems(menuItems);
      }
    }
    buildItemList(screen, action, true);
  }

  /**
   * 15002 opens text input seeded with the current query text. 15003 looks up that text among unit
   * titles. 15004 acts on the unit in the selected row, depending on the action in param 0.
   */
  public final void handlePlayerQuery(Ticket screen) {
    int actionId = screen.getActionId();
    if (actionId == 15002) {
      InputBox.showInput(Resources.otherStrings[374], 20, 0, ((TextCell) screen.getComponent(15002)).getContent().toString(), screen.closer);
    }
    if (actionId == 15003) {
      String text = ((TextCell) screen.getComponent(15002)).getContent().toString();
      // An empty list shows a message and ends the search before any lookup.
      int count = unitList.size();
      if (count <= 0) {
        WindowManager.getInstance().openTimedWnd(Resources.otherStrings[3], 1000L);
        return;
      }
      byte matched = 0;
      for (int i = 0; i < count; i++) {
        BattleUnit unit = (BattleUnit) unitList.elementAt(i);
        if (unit.getTitle().equals(text)) {
          matched = 1;
          // The match is moved to the front so that it is row 0 once the list is rebuilt, and
          // focus and selection move to that row.
          if (count > 1) {
            unitList.removeElementAt(i);
            unitList.insertElementAt(unit, 0);
          }
          screen.focusComponent(15004);
          GridMenu myBag = (GridMenu) screen.getComponent(15004);
          myBag.selection[0] = 0;
          buildItemList(screen, screen.getParam(0).intValue(), false);
          break;
        }
      }
      if (matched == 0) {
        WindowManager.getInstance().openTimedWnd("没有您所要查询的玩家", 1000L);
      }
    } else if (actionId == 15004) {
      int count = unitList.size();
      if (count <= 0) {
        WindowManager.getInstance().openTimedWnd(Resources.otherStrings[3], 1000L);
        screen.focusComponent(15003);
        return;
      }
      GridMenu grid = (GridMenu) screen.getComponent(15004);
      // The row is the selection divided by the column count, and the first cell of that row holds
      // the title.
      int row = grid.selection[0] / grid.columnWidths.length;
      // A selection past the list end, or a title that no longer matches, rebuilds the list with
      // the flag true and acts on no unit.
      if (row >= unitList.size()) {
        buildItemList(screen, screen.getParam(0).intValue(), true);
        return;
      }
      BattleUnit unit = (BattleUnit) unitList.elementAt(row);
      LabelItem labelItem = (LabelItem) grid.items[row * grid.columnWidths.length];
      if (!labelItem.getText().equals(unit.getTitle())) {
        buildItemList(screen, screen.getParam(0).intValue(), true);
        return;
      }
      selectedUnit = unit;
      GameWorld.gRegistry = unit;
      int command = screen.getParam(0).intValue();
      if (command == 9 || command == 10 || command == 11) {
        // Commands 9, 10 and 11 map to trade types 0, 1 and 2. ruleType is updated only for types
        // 0 and 1.
        byte tradeType = (byte) (command - 9);
        Variant[] fields = NetSender.createFields(3);
        fields[0].setByte(1);
        fields[1].setInt(unit.getId());
        fields[2].setByte(tradeType);
        NetSender.getInstance();
        NetSender.sendPacket(1056, fields);
        if (command != 11) {
          MenuController2 ctrl = MenuController2.getInstance();
          ctrl.ruleType = tradeType;
        }
        WindowManager.getInstance().openTimedWnd("已发送请求交易", 1000L);
      } else if (command == 7) {
        // With a pending trade for the unit, the window is closed and a message shown instead of
        // sending.
        if (hasPendingTrade(GameWorld.gRegistry.getId())) {
          WindowManager.getInstance().closeWnd(15);
          WindowManager.getInstance().openTimedWnd(Resources.otherStrings[396], 2000L);
        } else {
          Variant[] fields = NetSender.createFields(3);
          fields[0].setByte(2);
          fields[1].setInt(GameWorld.bvState.getId());
          fields[2].setInt(GameWorld.gRegistry.getId());
          NetSender.getInstance();
          NetSender.sendPacket(1157, fields);
        }
      } else if (command == 8) {
        NetSender.getInstance();
        NetSender.sendPacket(1608, new Variant((short) 2), new Variant(210070), new Variant(GameWorld.gRegistry.getId()));
      } else {
        // Every other command shows the action list texts as an option menu, using type 2 for
        // command 0 and 1 otherwise.
        int shopType = 1;
        if (command == 0) shopType = 2;
        ChargeItem actionList = (ChargeItem) screen.getComponent(15005);
        NetMessageHandler.showOptionMenu(-1, -1, shopType, 72, 0, actionList.getItemTexts(), screen);
      }
    }
  }

  /**
   * Matches the chosen text against resource strings in order and sends the matching packet for
   * selectedUnit; the first match wins. Without a selected unit nothing happens, and a null
   * selection only updates GameWorld.gRegistry.
   */
  public final void handleTradeAction() {
    String selection = NetMessageHandler.getSelectedText(10);
    if (selectedUnit == null) return;
    GameWorld.gRegistry = selectedUnit;
    if (selection != null) {
      if (selection.equals(Resources.otherStrings[99])) {
        showCountdown(new IntItem(selectedUnit.getId()));
      } else if (selection.equals(Resources.textStrings[21]) || selection.equals(Resources.buttonStrings[2])) {
        Variant[] cmd = NetSender.createFields(3);
        cmd[0].setShort((short) 2);
        cmd[1].setInt(18000);
        cmd[2].setInt(selectedUnit.getId());
        NetSender.getInstance();
        NetSender.sendPacket(1608, cmd);
      } else if (selection.equals(Resources.textStrings[22])) {
        NetMessageHandler.sendTextCommand(selectedUnit.getId(), selectedUnit.getTitle());
      } else if (selection.equals(Resources.textStrings[23])) {
        NetSender.getInstance();
        NetSender.sendPacket(1019, new ByteValue((byte) 29), new IntItem(selectedUnit.getId()), new BalanceMessage(selectedUnit.getTitle()));
      } else if (selection.equals(Resources.textStrings[24])) {
        Variant[] fields = NetSender.createFields(3);
        fields[0].setByte(1);
        fields[1].setInt(selectedUnit.getId());
        fields[2].setByte(0);
        NetSender.getInstance();
        NetSender.sendPacket(1056, fields);
        // ruleType follows the byte sent: 0 here, 1 in the next branch. The later trade branch
        // sends type 2 and leaves it unchanged.
        MenuController2 ctrl = MenuController2.getInstance();
        ctrl.ruleType = 0;
      } else if (selection.equals("战灵交易")) {
        Variant[] fields = NetSender.createFields(3);
        fields[0].setByte(1);
        fields[1].setInt(selectedUnit.getId());
        fields[2].setByte(1);
        NetSender.getInstance();
        NetSender.sendPacket(1056, fields);
        MenuController2 ctrl = MenuController2.getInstance();
        ctrl.ruleType = 1;
      } else if (selection.equals(Resources.textStrings[65])) {
        Ticket inputScreen = WindowManager.getInstance().getOrOpenWnd(21);
        MenuController.getInstance().startNamed(selectedUnit.getTitle(), inputScreen, 1);
      } else if (selection.equals(Resources.textStrings[131])) {
        NetSender.getInstance();
        NetSender.sendPacket(1107, new ShortValue((short) 29), new IntItem(selectedUnit.getId()));
      } else if (selection.equals(Resources.textStrings[153])) {
        NetSender.getInstance();
        NetSender.sendPacket(1006, new ShortValue((short) 37), new IntItem(GameWorld.gRegistry.getId()));
      } else if (selection.equals(Resources.textStrings[157])) {
        // As in handlePlayerQuery, a pending trade closes window 15 and shows a message instead of
        // sending.
        if (hasPendingTrade(GameWorld.gRegistry.getId())) {
          WindowManager.getInstance().closeWnd(15);
          WindowManager.getInstance().openTimedWnd(Resources.otherStrings[396], 2000L);
        } else {
          NetSender.getInstance();
          NetSender.sendPacket(1158, new ByteValue((byte) 2), new IntItem(GameWorld.bvState.getId()), new IntItem(GameWorld.gRegistry.getId()));
        }
      } else if (selection.equals("坐骑交易")) {
        NetSender.getInstance();
        NetSender.sendPacket(1056, new ByteValue((byte) 1), new IntItem(GameWorld.gRegistry.getId()), new ByteValue((byte) 2));
      } else if (selection.equals("招收")) {
        NetSender.getInstance();
        NetSender.sendPacket(1608, new ShortValue((short) 2), new IntItem(164099), new IntItem(selectedUnit.getId()));
      }
    }
  }

  /**
   * Returns {x, y, width} for a list: focusX plus 25, padding minus the code looked up for
   * labelOpt, and a width of 80, or 60 with a narrow font. For example, focusX 40 gives x 65.
   */
  public static int[] computeLayout(Widget widget, int labelOpt) {
    int[] result = new int[3];
    int label_w = ((ChargeItem) widget).getFocusX();
    result[0] = label_w + 25;
    result[1] = ((ChargeItem) widget).getPadding() - Widget.lookupCode(labelOpt);
    result[2] = 80;
    // narrower column when the font is small
    if (Resources.smallFont.charWidth('\u56fd') < 18) result[2] = 60;
    return result;
  }
}
