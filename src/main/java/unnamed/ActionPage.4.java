package unnamed;

import work.main.MyMidlet;

// Key handling for the action pages; each page type (typeId / 1000) has its own branch.
public class ActionPage extends Screen {
  private int state;
  private boolean flag = false;
  private static int sharedState = 0;
  private static int sharedIndex;
  private static int sharedOffset;
  private WindowManager gameManager = WindowManager.getInstance();

  /**
   * Routes one key press to the active page. The page type is typeId / 1000, so typeId 87006
   * belongs to page type 87. The order is: timing filters, then a tagged child, then the active
   * child, then the page-type branch, then the shared back-key handling. Any early return also
   * skips the key-state reset at the end.
   */
  public void markEvent(int key) {
    // ignore keys for the first 500 ms unless the page is already active
    if (!this.active && System.currentTimeMillis() - timeStamp < 500L) {
      return;
    }
    // a key arriving within 50 ms of the last tick is swallowed once
    if (System.currentTimeMillis() - WindowManager.lastTickMillis < 50L) {
      // Clearing the tick time means only one key is swallowed per tick. The next key always
      // passes this check.
      WindowManager.lastTickMillis = 0L;
      return;
    }
    Item child;
    // A child whose tag matches the key takes the press as a type-2 action. Nothing else on the
    // page sees that key.
    if ((child = findChildByTag(key)) != null) {
      dispatchAction(0, child.typeId / 1000, 2, child);
      return;
    }
    Item active = getActiveChild();
    // The content width is refreshed before the active child gets the key, so the child works from
    // the current layout.
    updateContentWidth();
    // A marked charge item takes the whole key while a key code is pending. In mode 1, only the
    // keys[14] code falls through to normal handling.
    if (GameView.lastKeyCode != 0
        && active instanceof ChargeItem
        && active.isMarked()
        && (((ChargeItem) active).mode != 1 || GameView.lastKeyCode != Resources.keys[14])) {
      routeEvent(key, getActiveChild());
      MenuController2.advanceQueues(active);
      return;
    }
    if (active != null
        && (key == Resources.keys[6]
            || key == Resources.keys[1])) {
      MenuController2.advanceQueues(active);
    }
    // The page-level trigger goes first. The active child receives the raw key only when no
    // trigger handled it.
    boolean handled = tryTriggerAction(getActiveChild(), key);
    if (active != null && !handled) {
      active.markEvent(key);
    }
    // This holds the page type (typeId / 1000), not a time value. The switch below branches on it.
    int seconds = this.typeId / 1000;
    // Pages with this link id share generic key handling, which runs before their type-specific
    // branch.
    if (linkId == -26858) {
      if (key != Resources.keys[6]
          && key != Resources.keys[1]) {
        if (key == Resources.keys[0]) {
          onEnter();
        } else if (key == Resources.keys[2]
            || key == Resources.keys[3]
            || key == Resources.keys[7]
            || key == Resources.keys[8]) {
          onKeyAction(key, seconds);
        }
      } else {
        dispatchAction(0, seconds, -1, null);
      }
    }
    // The back key always closes an open overlay, whatever the page type.
    if (key == Resources.keys[0] && this.display.overlayOpen) {
      this.display.closeOverlay();
    }
    switch (seconds) {
      case 1:
        if (getItem(1) != null) {
          // A nonzero item older than 30 s makes any key send the message and close window 1
          // instead of opening a menu.
          if (getItem(1).intValue() != 0
              && System.currentTimeMillis() - ((LongValue) getItem(1)).time > 30000L) {
            NetSender.begin();
            NetSender.send(
                1049, new ByteValue((byte) 1), new ByteValue((byte) 1));
            WindowManager.getInstance().closeWndById(1);
            break;
          }
          if (key == Resources.keys[6]) {
            display.openMenuA(this);
            break;
          }
          if (key == Resources.keys[1]) {
            display.openMenuB(this);
            break;
          }
          if (key == Resources.keys[0]) {
            display.openMenuC(this);
          }
        }
        break;
      case 2:
        {
          int targ = getId();
          if (resources.entries != null
              && resources.entryTime != 0L
              && System.currentTimeMillis() - resources.entryTime > 5000L) {
            NoticeBox dlg = new NoticeBox();
            dlg.show(
                resources.entries[1].toString(),
                resources.entries[0].toString()
                    + " "
                    + resources.entries[2].intValue());
            resources.entries = null;
          }
          if (key == Resources.keys[6] && GameView.lastKeyCode != Resources.keys[14]) {
            // While 2026 is marked, confirming from any other child returns focus. Targets 2025
            // and 2015 take the selection themselves. All other targets move it back to 2026.
            if (targ != 2026 && getChild2(2026).isMarked()) {
              if (targ != 2025 && targ != 2015) {
                notifySelected(2026);
                return;
              }
              deselect(2026);
              notifySelected(targ);
              return;
            }
            display.openMenuD(this);
            break;
          }
          // The back key leaves the marked 2026 and moves the selection to 2015. It does not close
          // the page.
          if (key == Resources.keys[0] && getChild2(2026).isMarked()) {
            deselect(2026);
            notifySelected(2015);
            return;
          }
          break;
        }
      case 4:
        display.handleKey(this, key);
        break;
      case 5:
        if (key != 0) {
          if (key != Resources.keys[6]
              && key != Resources.keys[1]) {
            if ((key == Resources.keys[2]
                || key == Resources.keys[3]) && getType() == 4) {
              resources.openScene(this, typeId + 5, 0, false, -1);
            }
          } else {
            display.refreshView(-1, this);
          }
          if (getType() != 2 && getType() != 10) {
            if (getType() == 4) {
              onTransition(5, false, (byte) 0);
              onTransition(11, false, (byte) 0);
            }
            break;
          }
          display.openMenuE(this);
        }
        break;
      case 6:
        {
          if (getActiveChild().typeId != 6005) {
            if (GameView.lastKeyCode != Resources.keys[14]
                && GameView.lastKeyCode >= Resources.keys[10]
                && GameView.lastKeyCode <= Resources.keys[18]) {
              String inputStr = ((TextCell) getChild2(6005)).getText().toString();
              // digit key codes become a zero-based row index
              int inputVal;
              // Digit key codes become a zero-based row, so code 49 gives row 0. Codes at or above
              // keys[14] subtract one more, so the numbering skips keys[14]. A row at or past the
              // item count is ignored.
              if (GameView.lastKeyCode < Resources.keys[14]) {
                inputVal = GameView.lastKeyCode - 49;
              } else {
                inputVal = GameView.lastKeyCode - 50;
              }
              // This return skips the reset of lastKeyCode at the end of the method.
              if (inputVal >= ((ChargeItem) getChild2(6006)).getCount()) {
                return;
              }
              display.setInput(inputVal, inputStr);
              break;
            }
            if (getActiveChild().typeId == 6006
                && (key == Resources.keys[1]
                    || key == Resources.keys[6])) {
              if (getChild2(6006) == null) {
                return;
              }
              // An absent 6005 cell falls back to empty text, so the selection is still applied.
              String popupText = getChild2(6005) != null
                  ? ((TextCell) getChild2(6005)).getText().toString()
                  : "";
              int sel = ((ChargeItem) getChild2(6006)).getValue();
              display.setInput(sel, popupText);
            }
            break;
          }
          String inputText = ((TextCell) getChild2(6005)).getText().toString();
          // The 6005 text is read before the key check, but only the confirm keys open the input
          // box.
          if (key != Resources.keys[1]
              && key != Resources.keys[6]) {
            break;
          }
          InputBox.show(
              lookupString("pinfo"),
              ((TextCell) getChild2(6005)).getNumber(),
              0,
              inputText,
              this);
          break;
        }
      case 7:
        if (key != 0) {
          display.openMenuF(this);
          if (key != Resources.keys[1]
              && key != Resources.keys[6]) {
            if (key == Resources.keys[0]) {
              WindowManager.getInstance().closeWndById(7);
            }
            break;
          }
          display.openMenuG(this);
        }
        break;
      case 8:
        {
          int targ;
          // Navigation on either linked grid (8010 or 8014) refreshes the selection.
          if (((targ = getId()) == 8010 || targ == 8014) && GameEngine.isNavKey(key, key)) {
            display.updateSelection(this);
          }
          if (key == Resources.keys[6]
              || key == Resources.keys[1]) {
            if (targ == 8001) {
              display.confirmPrimary(this);
            } else if (targ != 8035 && targ != 8036) {
              if (targ == 8042) {
                Variant[] args = NetSender.createArgs(2);
                args[0].setShort((short) 2);
                args[1].setInt(137000);
                NetSender.begin();
                NetSender.send(1608, args);
              } else if (targ == 8060) {
                Variant[] args = NetSender.createArgs(2);
                args[0].setShort((short) 2);
                args[1].setInt(12099);
                NetSender.begin();
                NetSender.send(1608, args);
              } else if (targ == 8061) {
                NetSender.begin();
                NetSender.send(
                    1608,
                    new ShortValue((short) 2),
                    new IntItem(397000),
                    new IntItem(0));
              } else {
                display.confirmDefault(this);
              }
            } else {
              display.confirmSpecial(this);
            }
          }
          if (key == Resources.keys[2]
              || key == Resources.keys[3]
              || key == Resources.keys[4]) {
            // The left and right keys copy the value of the sibling grid (8014 into 8010, or 8010
            // into 8014), then select the target grid.
            if (targ == 8010) {
              if (key == Resources.keys[3]) {
                int sel = ((ChargeItem) getChild2(8014)).getValue();
                ((ChargeItem) getChild2(8010)).setValue(sel);
                notifySelected(8010);
              }
            } else if (targ == 8014) {
              if (key == Resources.keys[2]) {
                int sel = ((ChargeItem) getChild2(8010)).getValue();
                ((ChargeItem) getChild2(8014)).setValue(sel);
                notifySelected(8014);
              }
            } else if (targ == 8001) {
              ChargeItem charge = (ChargeItem) getChild2(8001);
              int sel = charge.getValue();
              // Writing the value back unchanged before confirming keeps the confirm path the same
              // as for a changed value.
              charge.setValue(sel);
              display.confirmPrimary(this);
            }
            updateContentWidth();
          }
          if (key == Resources.keys[0]) {
            WindowManager.getInstance().closeWndById(8);
          }
          break;
        }
      case 9:
        {
          if (key != Resources.keys[6]
              && key != Resources.keys[1]) {
            if (key == Resources.keys[0]) {
              // A selectedIndex of -2 means back reopens window 5 and closes window 11 instead of
              // closing this page.
              if (display.selectedIndex == -2) {
                WindowManager.getInstance().getOrOpenWnd(5);
                WindowManager.getInstance().closeWndById(11);
                break;
              }
              WindowManager.getInstance().closeWndById(9);
            }
            break;
          }
          LabelItem label;
          if (getId() == 9005 && (label = (LabelItem) getChild(9005)) != null) {
            // The first buffer entry is sent, or 0 when the buffer is absent or empty.
            int first = label.buffer != null && label.buffer.length > 0 ? label.buffer[0] : 0;
            NetSender.begin();
            NetSender.send(
                1009, new Variant((short) 153), new Variant(first));
          }
          break;
        }
      case 10:
        {
          if (key != 0) {
            if (key != Resources.keys[0]
                && GameView.lastKeyCode != Resources.keys[14]) {
              settings.handleKey(this, key);
              settings.refresh(this);
              break;
            }
            if (key == Resources.keys[0]) {
              // With 10006 marked, back resets grid 10024 to its first entry and switches mode. It
              // only leaves the page when 10006 is not marked.
              if (getChild2(10006).isMarked()) {
                ((GridMenu) getChild2(10024)).setCursor(0);
                display.applyMode((byte) 2, this);
                break;
              }
              WindowManager.getInstance().closeWndById(10);
              Screen dialogManager = WindowManager.getInstance().getOrOpenWnd(2);
              String[] userInfo;
              // The saved account prefills both login fields only when loading returns a record.
              if ((userInfo = GameUtil.loadSelectedAccount("PET_OL_Login_Acount", 1, 0)) != null) {
                ((TextCell) dialogManager.getChild2(2015)).setText(userInfo[0]);
                ((TextCell) dialogManager.getChild2(2016)).setText(userInfo[1]);
              }
              WindowManager.getInstance().getOrOpenWnd(109);
              // The player is stopped before it is closed.
              audio.player.stop();
              audio.player.close();
            }
            break;
          }
          if (GameView.lastKeyCode == Resources.keys[9]) {
            Screen packManager;
            // The request is not sent while window 1 is open.
            if ((packManager = WindowManager.getInstance().findWnd(1)) != null) {
              return;
            }
            if (getId() == 10024) {
              int sel = ((GridMenu) getChild2(10024)).getValue();
              // Row column 2 must be nonzero, and column 0 of the same row is sent. While the
              // network flag is set, the wait allows 50 s.
              if (((Variant[]) resources.rows.elementAt(sel))[2].intValue() != 0) {
                NetSender.begin();
                NetSender.send(
                    1081,
                    new IntItem(
                        ((Variant[]) resources.rows.elementAt(sel))[0].intValue()));
                GameView.setNetworkFlags(true, false);
                GameView.waitTimeout = 50000L;
              }
            }
          }
          break;
        }
      case 11:
        if (key != 0) {
          if (key == Resources.keys[6]) {
            display.openMenuM(this);
          }
          if (display.mode == 3) {
            display.openMenuL(this);
            break;
          }
          display.openMenuN(this);
        }
        break;
      case 12:
        {
          int targ = getId();
          if (key == Resources.keys[6]
              || key == Resources.keys[1]) {
            display.hideOverlay();
          }
          // Only up and down on target 12008 change the value. Up (keys[2]) gives -1 and down
          // gives +1.
          if (key != Resources.keys[2] && key != Resources.keys[3] || targ != 12008) {
            break;
          }
          int delta = key == Resources.keys[2] ? -1 : 1;
          GameEngine engine = this.display;
          int amount = getItem(2).intValue();
          getItem(3);
          engine.applyValue(this, delta, amount, (byte) 0);
          break;
        }
      case 14:
        if (key == Resources.keys[0]) {
          WindowManager.getInstance().closeWndById(14);
        }
        break;
      case 15:
        if (isCurrentState(0)) {
          closeWindow(this);
          break;
        }
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          break;
        }
        display.openMenuO(this);
        break;
      case 17:
        if (key != Resources.keys[1]
            && key != Resources.keys[6]) {
          if (key == Resources.keys[0]) {
            if (getType() == 8) {
              deselect(8);
              if (getItem(1).intValue() == 2932) {
                notifySelected(3);
                return;
              }
              notifySelected(1);
              return;
            }
            WindowManager.getInstance().closeWndById(17);
          }
          break;
        }
        display.openMenuP(this);
        break;
      case 19:
        if (key != 0) {
          display.openMenuQ(this);
        }
        if (key != Resources.keys[1]
            && key != Resources.keys[6]) {
          break;
        }
        display.openMenuR(this);
        break;
      case 20:
        {
          if (key != 0) {
            GameEngine.openShop(this);
          }
          if (key != Resources.keys[1]
              && (key != Resources.keys[6]
                  || GameView.lastKeyCode == Resources.keys[14])) {
            if (key == Resources.keys[7]) {
              if (display.flagState == 0) {
                display.setSlot(this);
                GameEngine.closeShop(this);
                break;
              }
              display.flagState = 0;
              GameEngine.closeShop(this);
              Variant[] pkt = NetSender.createArgs(2);
              pkt[0].setCode(32);
              pkt[1].setInt(GameWorld.player.getId());
              NetSender.begin();
              NetSender.send(1056, pkt);
              break;
            }
            if (key == Resources.keys[8]) {
              resources.stepValue = 1;
              resources.setStep(resources.stepValue);
              settings.chatLines = resources.messageList;
              // The oldest lines are removed from the front of the list. For example, 25 lines
              // with a limit of 20 removes 5.
              if (settings.chatLines.size() > MainGameScreen.chatLineLimit) {
                // drop the oldest lines until the limit is reached
                int excess = settings.chatLines.size() - MainGameScreen.chatLineLimit;
                for (int k = 0; k < excess; k++) {
                  settings.chatLines.removeElementAt(0);
                }
              }
              // The page count is passed plus one, so the list opens past the last existing page.
              MenuController.showList(
                  16,
                  ((PageView) getChild2(16)).getPageCount() + 1,
                  settings.chatLines,
                  this);
              ((TextCell) getChild2(14)).setText("");
              break;
            }
            if (key == Resources.keys[0]) {
              display.resetState();
              // Item 0 is reset to false before the leave message is sent and the window closes.
              attachChild(0, new BoolItem(false));
              Variant[] leavePkt = NetSender.createArgs(2);
              leavePkt[0].setCode(4);
              leavePkt[1].setInt(GameWorld.player.getId());
              NetSender.begin();
              NetSender.send(1056, leavePkt);
              WindowManager.getInstance().closeWndById(20);
            }
            break;
          }
          display.openMenuS(this);
          break;
        }
      case 21:
        // In a nonzero world mode, the item-0 timestamp is refreshed at most every 300 ms.
        if (GameWorld.mode != 0
            && getItem(0) != null
            && System.currentTimeMillis() - ((LongValue) getItem(0)).time > 300L) {
          attachChild(0, new LongValue(System.currentTimeMillis()));
        }
        if (key != 0) {
          if (getActiveChild().typeId == 21012
              || getActiveChild().typeId == 21013) {
            MenuController.refreshList(21003, this);
          }
          if (key == Resources.keys[6]
              && GameView.lastKeyCode != Resources.keys[14]) {
            resources.openSummon(this);
            break;
          }
          if (key == Resources.keys[8]) {
            resources.setStep(resources.stepValue);
            updateContentWidth();
          }
        }
        break;
      case 22:
        {
          if (key != 0) {
            if (getActiveChild().getTypeId() == 22012
                || getActiveChild().getTypeId() == 22013) {
              MenuController.refreshList(22003, this);
            }
            if (key != Resources.keys[1] && key != Resources.keys[6]
                || GameView.lastKeyCode == Resources.keys[14]) {
              if (key == Resources.keys[8]) {
                resources.stepValue = 1;
                resources.setStep(resources.stepValue);
              } else if (key == Resources.keys[0]) {
                resources.closeList(this);
                return;
              }
            } else {
              resources.confirmSelect(this);
            }
          }
          resources.updateList(this);
          if (getChild2(22012) != null
              && (getChild2(22012).isShown()
                  || getChild2(22013).isShown())) {
            int rowSize = 2;
            if (getActiveChild().typeId == 22013) {
              rowSize = 3;
            }
            // The flag marks the cursor's row as the last one. The row is value / rowSize + 1, so
            // value 5 with 2 per row is row 3. Grid 22013 has 3 per row, all others 2.
            if (((GridMenu) getActiveChild()).getValue() / rowSize + 1
                == ((GridMenu) getActiveChild()).getRowCount()) {
              getActiveChild().setFlag(128, true);
              break;
            }
            getActiveChild().setFlag(128, false);
          }
          break;
        }
      case 23:
        {
          if (key != Resources.keys[6]
              && key != Resources.keys[1]) {
            if (key == Resources.keys[0]) {
              WindowManager.getInstance().closeWndById(23);
              GameUtil.saveSystemSettings();
            }
            break;
          }
          resources.applySettings(this);
          break;
        }
      case 28:
      case 29:
        if (key != Resources.keys[1] && key != Resources.keys[6]
            || GameView.lastKeyCode == Resources.keys[14]) {
          if (key == Resources.keys[0]) {
            // Clearing the focus index keeps the shared back handling after the switch from
            // forwarding to a stale child.
            focusIndex = -1;
            WindowManager.getInstance().closeWndById(this.typeId / 1000);
          }
          break;
        }
        NetMessageHandler.refreshDialog(this);
        break;
      case 33:
        if (isCurrentState(6)) {
          toggleGroup();
        }
        break;
      case 45:
        if (key == Resources.keys[6]) {
          display.openMenuT(this);
        }
        if (key != Resources.keys[0]) {
          display.setSlotIndex(this, 0);
          break;
        }
        if (key == Resources.keys[0]) {
          AutoHuntPanel.locked = false;
          closeWindow(this);
        }
        break;
      case 46:
        {
          MainGameScreen gamescreen = (MainGameScreen) WindowManager.getInstance().findWnd(3);
          // The main game screen receives every key, including 0, before any mode is selected.
          gamescreen.pendingKey = key;
          if (key != 0) {
            display.selectMode(key);
          }
          break;
        }
      case 47:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          break;
        }
        MountPanelController.getInstance().handleInteract(this);
        break;
      case 50:
        // key is a local copy. Only the checks after this switch see 999, so this branch can never
        // trigger the shared back handling.
        if (key != -1) {
          key = 999;
        }
        break;
      case 51:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          if (key == Resources.keys[0]
              && getItem(0).boolValue()) {
            attachChild(0, new Variant(false));
            notifySelected(1);
            NetSender.begin();
            NetSender.send(
                1520, new Variant((byte) 2));
            return;
          }
        } else if (!getItem(0).boolValue()) {
          display.openMenuU(this);
        }
        display.openMenuV(this);
        break;
      case 55:
        {
          if (key == Resources.keys[0]) {
            Variant v0 = getItem(0);
            int targ = v0.intValue();
            byte firstFlag = (byte) getItem(1).intValue();
            byte secondFlag = (byte) getItem(2).intValue();
            // The pending target and last option are cleared before the window closes. The request
            // is sent only when both flags are 1.
            display.pendingTarget = null;
            GameEngine.lastOption = 0;
            WindowManager.getInstance().closeWndById(55);
            if (firstFlag == 1 && secondFlag == 1) {
              NetSender.begin();
              NetSender.send(
                  1608,
                  new ShortValue((short) 2),
                  new IntItem(74011),
                  new IntItem(targ));
            }
            break;
          }
          Screen shopMgr = WindowManager.getInstance().findWnd(55);
          if (shopMgr != null) {
            display.showOption(this, GameEngine.lastOption);
          }
          break;
        }
      case 57:
        if (key != 0) {
          if (getItem(1) != null && getItem(1).intValue() == 1) {
            if (getItem(2).intValue() != 1) {
              WindowManager.getInstance()
                  .openTipWnd(Resources.texts[73], "");
            }
            notifySelected(57020);
            break;
          }
          if (key != Resources.keys[6]
              && key != Resources.keys[1]) {
            break;
          }
          display.openMenuW(this);
        }
        break;
      case 58:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          if (key == Resources.keys[0]) {
            WindowManager.getInstance().closeWndById(58);
          }
          break;
        }
        display.openMenuX(this);
        break;
      case 67:
        if (key != Resources.keys[6]
            && !isCurrentState(1)) {
          if (!isCurrentState(2)
              && !isCurrentState(3)) {
            if (isCurrentState(0)) {
              WindowManager.getInstance().closeWndById(67);
            }
            break;
          }
          display.openMenuZ(this);
          break;
        }
        display.openMenuY(this);
        break;
      case 72:
        if (key == Resources.keys[2]) {
          settings.scroll(this, -1);
          break;
        }
        if (key == Resources.keys[3]) {
          settings.scroll(this, 1);
          break;
        }
        if (key != Resources.keys[1]
            && key != Resources.keys[6]) {
          break;
        }
        settings.confirm(this);
        break;
      case 78:
        if (key == Resources.keys[6]) {
          settings.open(this);
        }
        break;
      case 80:
        resources.handleKey(this, key);
        break;
      case 81:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          break;
        }
        display.openMenuAA(this);
        break;
      case 82:
        if (key != 0) {
          display.applyOption(this, key);
        }
        break;
      case 87:
        {
          if (key != 0) {
            if (getChild2(87006) == null) {
              return;
            }
            int targ = getActiveChild().typeId;
            GridMenu shopA = (GridMenu) getChild2(87006);
            GridMenu shopB = (GridMenu) getChild2(87008);
            int sel = shopB.getValue();
            int k = 1;
            // k is the lowest cursor allowed in grid 87008. When entry 0 of counts is zero, slot 1
            // is skipped and the minimum becomes 2.
            if (sel == 1 && resources.counts[sel - 1] == 0) {
              k = 2;
            }
            if (key == Resources.keys[4]) {
              if (targ == 87006
                  && shopA.getValue() / shopA.getColumnCount() <= 0
                  && shopA.pressedState != -1) {
                notifySelected(87008);
              } else if (targ == 87008) {
                // When entry 0 of counts is zero, one slot is skipped before grid 87008's row is
                // computed.
                int skip = resources.counts[0] == 0 ? 1 : 0;
                if ((shopB.getValue() - skip) / shopB.getColumnCount() <= 0
                    && shopB.pressedState != -1) {
                  notifySelected(87006);
                }
              }
            }
            if (targ == 87008
                && shopB.getValue() < k) {
              shopB.setCursor(k);
            }
            // While grid 87006 sits above its last two entries, the up and down keys jump the
            // cursor to fixed slots. When item 1 is zero, up goes to the second-to-last entry.
            if (targ == 87006
                && shopA.getValue() < shopA.getItemCount() - 2) {
              if (key == Resources.keys[4]) {
                shopA.setCursor(2);
                if (getItem(1).intValue() == 0) {
                  shopA.setCursor(shopA.getItemCount() - 2);
                }
              } else if (key == Resources.keys[5]) {
                shopA.setCursor(4);
              }
            }
            if (key != Resources.keys[6]
                && key != Resources.keys[1]) {
              if (key == Resources.keys[0]) {
                // Back from a marked 87003 restores the group view and reactivates items 87012
                // onward (one per maxCount), then both grids. The saved cursor is restored last.
                if (getChild2(87003).isMarked()) {
                  setLabels(
                      Resources.labels[198], "", "");
                  deselect(87003);
                  MenuController.showGroupF(this);
                  for (int j = 0; j < resources.maxCount; j++) {
                    activateItem(j + 87012);
                  }
                  activateItem(87006);
                  activateItem(87008);
                  cursor = resources.savedState;
                  return;
                }
                WindowManager.getInstance().closeWndById(87);
                break;
              }
              if (targ != 87008
                  && !GameUtil.canAfford(
                      this, shopA.getItemYFor(3))) {
                shopA.setCursor(2);
                notifySelected(87006);
              }
              break;
            }
            // The confirm key does nothing while the 87006 grid's content height minus 20 cannot
            // be afforded.
            if (targ == 87006
                && !GameUtil.canAfford(
                    this,
                    shopA.getContentHeight() - 20)) {
              return;
            }
            if (targ == 87006) {
              int pick = shopA.getValue();
              // The last two entries of grid 87006 send their own messages. Entry 2 sends a third
              // one, and all other entries send nothing.
              if (pick == shopA.getItemCount() - 2) {
                GameView.setNetworkFlags(true, false);
                NetSender.begin();
                NetSender.send(1533, new ByteValue((byte) 5));
                break;
              }
              if (pick == shopA.getItemCount() - 1) {
                NetSender.begin();
                NetSender.send(
                    1527, new ByteValue((byte) 5), new ByteValue((byte) 1));
                break;
              }
              if (pick == 2) {
                NetSender.begin();
                NetSender.send(
                    1527,
                    new ByteValue((byte) 4),
                    new IntItem(311),
                    new ByteValue((byte) 1));
              }
              break;
            }
            if (targ == 87008) {
              if (sel == shopB.getItemCount() - 1) {
                NetSender.begin();
                NetSender.send(
                    1608,
                    new ShortValue((short) 2),
                    new IntItem(88000),
                    new IntItem(1));
                break;
              }
              if (sel == shopB.getItemCount() - 2) {
                NetSender.begin();
                NetSender.send(
                    1608,
                    new ShortValue((short) 2),
                    new IntItem(88000),
                    new IntItem(0));
                break;
              }
              // Slot 0 never sends, so sel - 1 is at least 0. Slot 1 sends only when its count is
              // nonzero.
              if (sel != 0 && (sel != 1 || resources.counts[sel - 1] != 0)) {
                GameView.setNetworkFlags(true, false);
                NetSender.begin();
                NetSender.send(
                    1608,
                    new ShortValue((short) 2),
                    new IntItem(88010),
                    new IntItem(0),
                    new IntItem(
                        resources.counts[sel - 1]));
              }
            }
          }
          break;
        }
      case 92:
        if (key == Resources.keys[6]) {
          settings.confirmOption(this);
          break;
        }
        if (key == Resources.keys[2]) {
          settings.moveOption(this, -1);
          break;
        }
        if (key == Resources.keys[3]) {
          settings.moveOption(this, 1);
        }
        break;
      case 93:
        if (key != 0) {
          resources.updateDetail(this);
        }
        if (key == Resources.keys[6]) {
          resources.confirmDetail(this);
        }
        break;
      case 96:
        if (key != 0) {
          settings.select(this);
        }
        if (key == Resources.keys[6]) {
          settings.apply(this);
        }
        break;
      case 97:
        if (key == Resources.keys[6]) {
          MenuController.showGroupE(this);
        }
        break;
      case 102:
        {
          if (key != 0) {
            if (key != Resources.keys[3]
                && key != Resources.keys[2]) {
              if (key != Resources.keys[1]
                  && key != Resources.keys[6]) {
                if (isCurrentState(0)) {
                  WindowManager.getInstance().closeWndById(102);
                }
                break;
              }
              if (getItem(0) != null) {
                if (getItem(0).intValue() == 1) {
                  NetSender.begin();
                  NetSender.send(
                      1504,
                      new ByteValue((byte) 0),
                      new BalanceMessage(
                          NetMessageHandler.loadClientId()),
                      new IntItem(311));
                  break;
                }
                if (getItem(0).intValue() == 3) {
                  WindowManager manager = WindowManager.getInstance();
                  WindowManager.getInstance();
                  manager.openDialog(
                      "\u786e\u5b9a\u6e05\u7a7a\u6570\u636e\uff0c\u91cd\u65b0\u7edf\u8ba1\u5417\uff1f",
                      "",
                      WindowManager.wndIdToKey(102)
                          + 4,
                      -1,
                      false,
                      this,
                      null);
                }
              }
              break;
            }
            // This table is indexed by mode - 1, so mode 1 maps to 3, mode 2 to 4 and mode 4 to 5.
            // Modes 0 and 3 never reach the lookup.
            byte[] ti = {3, 4, 0, 5};
            int mode;
            if ((mode = getItem(0).intValue()) != 0 && mode != 3) {
              int delta = 1;
              if (key == Resources.keys[2]) {
                delta = -1;
              }
              int current = 0;
              if (mode == 4) {
                // progress text has the form "current/total"
                if (progressText != null && !progressText.equals("")) {
                  // For "12/30", current becomes 12. A text without "/" or with non-digits throws.
                  // The part after "/" is parsed only for its exception, not its value.
                  current =
                      Integer.parseInt(
                          progressText.substring(
                              0, progressText.indexOf("/")));
                  Integer.parseInt(
                      progressText.substring(
                          progressText.indexOf("/") + 1));
                }
              } else {
                // Outside mode 4, the current value comes from item 1 instead of the progress
                // text.
                current = getItem(1).intValue();
                getItem(2);
              }
              display.applyValue(
                  this,
                  delta,
                  current,
                  ti[
                      getItem(0).intValue()
                          - 1]);
            }
          }
          break;
        }
      case 109:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          if (key == Resources.keys[0]) {
            MyMidlet.m_Midlet.exit(true);
          }
          break;
        }
        settings.handleConfirm(this);
        break;
      case 110:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          if (key == Resources.keys[0]) {
            WindowManager.getInstance().closeWndById(110);
          }
          break;
        }
        MenuController2.handleConfirmAction(this);
        break;
      case 112:
        if (key != 0) {
          resources.handleInput(key, this);
        }
        break;
      case 114:
        {
          if (key == Resources.keys[0]) {
            WindowManager.getInstance().closeWndById(114);
            break;
          }
          if (key == Resources.keys[6]) {
            int acorder = 4;
            int acnum = 10;
            if (getId() == 114006) {
              acorder = 0;
              acnum = 8;
            } else if (getId() == 114007) {
              acnum = 13;
            }
            InputBox.show(
                Resources.texts[375],
                acnum,
                acorder,
                ((TextCell) getChild2(getId())).getText().toString(),
                host);
            break;
          }
          if (key == Resources.keys[1]) {
            // Cells 114007 to 114009 are always required. Cell 114006 counts only while it is
            // marked. Any empty field shows a notice and stops.
            int emptyCount = 0;
            for (int j = 0; j < 3; j++) {
              if (((TextCell) getChild2(j + 114007))
                  .getText()
                  .toString()
                  .equals("")) {
                emptyCount++;
              }
            }
            if (getChild2(114006).isMarked()
                && ((TextCell) getChild2(114006))
                    .getText()
                    .toString()
                    .equals("")) {
              emptyCount++;
            }
            if (emptyCount != 0) {
              WindowManager.getInstance()
                  .openTimedWnd(Resources.texts[583], 0L);
              return;
            }
            display.accountName =
                ((TextCell) getChild2(114007)).getText().toString();
            display.password =
                ((TextCell) getChild2(114008)).getText().toString();
            if (getItem(0).intValue() == 0) {
              // A login already in progress ignores the key, so a second request is never started.
              if (GameEngine.isLoggingIn()) {
                return;
              }
              GameUtil.loadNetSetting();
              display.setLogin(false, (String) null);
              display.openMenuAL(this);
              audio.loadThread.start();
            } else {
              NetSender.begin();
              NetSender.send(
                  1055,
                  new ByteValue((byte) 3),
                  new BalanceMessage(display.accountName),
                  new BalanceMessage(display.password),
                  new BalanceMessage(
                      ((TextCell) getChild2(114009))
                          .getText()
                          .toString()),
                  new BalanceMessage(
                      ((TextCell) getChild2(114006))
                          .getText()
                          .toString()));
            }
            // Name and password are kept for reuse after the wait starts. This happens on both the
            // local-login and the send paths.
            GameEngine.loginArgs =
                new String[] {
                  ((TextCell) getChild2(114007))
                      .getText()
                      .toString(),
                  ((TextCell) getChild2(114008))
                      .getText()
                      .toString()
                };
            GameView.setNetworkFlags(true, false);
            GameView.startWaiting();
          }
          break;
        }
      case 116:
        if (key != Resources.keys[0]
            && key != Resources.keys[6]
            && key != Resources.keys[1]) {
          if (key == Resources.keys[5]) {
            ((IntItem) getItem(2)).value -= 3;
            break;
          }
          if (key == Resources.keys[4]) {
            ((IntItem) getItem(2)).value += 6;
          }
          break;
        }
        resources.confirmAmount(this);
        break;
      case 119:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          break;
        }
        GameEngine.openBox(this);
        break;
      case 120:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          break;
        }
        settings.confirmSetting(this);
        break;
      case 121:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          break;
        }
        display.openMenuAB(this);
        display.openMenuAC(this);
        break;
      case 122:
        {
          byte type = getType();
          ChargeItem chg = (ChargeItem) getChild2(10);
          // The grid cursor follows the charge value divided by its step.
          if (key != 0 && type == 10) {
            ((GridMenu) getChild2(20)).setCursor(
                chg.getValue() / chg.step);
          }
          if (type == 10
              && (key == Resources.keys[6]
                  || key == Resources.keys[1])) {
            if (getItem(0).boolValue()) {
              display.applyChoice(this, (byte) 0, 0);
            } else {
              display.applyChoice(this, (byte) 1, 0);
            }
          }
          if (key != Resources.keys[1]
              && key != Resources.keys[6]) {
            if (key == Resources.keys[0]) {
              if (type == 20) {
                ((GridMenu) getChild2(20)).setCursor(chg.getValue() / 2);
              }
              WindowManager.getInstance().closeWndById(122);
              break;
            }
            if (key != Resources.keys[4]
                && key != Resources.keys[5] || type != 20) {
              break;
            }
            // Grid cursor n maps to charge value 2n + 1, so cursor 3 gives 7. Closing maps back
            // with value / 2.
            chg.setValue(2 * ((GridMenu) getChild2(20)).getValue() + 1);
            break;
          }
          if (type == 9) {
            display.openMenuAD(this);
            break;
          }
          if (type == 20) {
            InputBox.show(
                "\u8bf7\u8f93\u5165\u6279\u91cf\u70b9\u6570",
                6,
                2,
                "",
                host);
          }
          break;
        }
      case 128:
        {
          if (key != Resources.keys[6]
              && key != Resources.keys[1]) {
            break;
          }
          if (getId() == 128004) {
            Screen packManager = WindowManager.getInstance().findWnd(90);
            if (packManager != null) {
              int kind =
                  packManager.getItem(1).intValue();
              // The window's kind indexes this table, so only kinds 0 to 5 are valid. Kinds 0 and
              // 1 send extra fields.
              byte[] iNpc = {6, 8, 12, 18, 17, 18};
              if (kind == 0) {
                NetSender.begin();
                NetSender.send(
                    1604,
                    new ShortValue((short) iNpc[kind]),
                    new ByteValue((byte) 0),
                    new IntItem(
                        packManager
                            .getItem(0)
                            .intValue()),
                    new IntItem(MainGameScreen.targetId));
              } else if (kind == 1) {
                NetSender.begin();
                NetSender.send(
                    1604,
                    new ShortValue((short) iNpc[kind]),
                    new ByteValue((byte) 0),
                    new IntItem(
                        packManager
                            .getItem(0)
                            .intValue()));
              } else {
                NetSender.begin();
                NetSender.send(
                    1604,
                    new ShortValue((short) iNpc[kind]),
                    new IntItem(
                        packManager
                            .getItem(0)
                            .intValue()));
              }
            }
            // Without window 90, the first entry of the display list is sent instead.
            if (packManager == null) {
              Variant[] cpn =
                  (Variant[])
                      display.entries.elementAt(0);
              NetSender.begin();
              NetSender.send(
                  1157,
                  new ByteValue((byte) 5),
                  new IntItem(cpn[0].intValue()),
                  new IntItem(cpn[1].intValue()));
            }
            WindowManager.getInstance().closeWndById(128);
          }
          if (getId() == 128005) {
            Screen packManager = WindowManager.getInstance().findWnd(90);
            if (packManager == null) {
              Variant[] cpn =
                  (Variant[])
                      display.entries.elementAt(0);
              NetSender.begin();
              NetSender.send(
                  1157,
                  new ByteValue((byte) 4),
                  new IntItem(cpn[0].intValue()),
                  new IntItem(cpn[1].intValue()));
            }
            WindowManager.getInstance().closeWndById(128);
          }
          break;
        }
      case 151:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          if (key == Resources.keys[8]) {
            resources.setStep(7);
            break;
          }
          if (key != Resources.keys[4]
              && key != Resources.keys[5]) {
            if (key == Resources.keys[0]) {
              MenuController.showGroupD(this);
            }
            break;
          }
          if (getId() == 151009) {
            MenuController.refreshList(-1, this);
          }
          break;
        }
        resources.confirmPickup(this);
        break;
      case 199:
        {
          byte type = getType();
          if (key != Resources.keys[6]
              && key != Resources.keys[1] || type != 2) {
            break;
          }
          WindowManager.getInstance().closeWndById(199);
          break;
        }
      case 210:
        if (key != Resources.keys[2]
            && key != Resources.keys[3]
            && key != Resources.keys[4]
            && key != Resources.keys[5]) {
          if (key == Resources.keys[0]) {
            WindowManager.getInstance().closeWndById(210);
            break;
          }
          if (key != Resources.keys[6]
              && key != Resources.keys[1]) {
            break;
          }
          SaveData.getInstance().confirm(this);
          break;
        }
        SaveData.getInstance().handleKey(this, key);
        break;
      case 220:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          if (key == Resources.keys[0]) {
            GameEngine.resetGame();
          }
          break;
        }
        display.openMenuAE(this);
        break;
      case 242:
        {
          if (key != Resources.keys[6]
              && key != Resources.keys[1]) {
            if (key != Resources.keys[2] && key != Resources.keys[3]) {
              break;
            }
            byte type;
            if ((type = getType()) == 28) {
              int delta = key == Resources.keys[2] ? -1 : 1;
              display.applyValue(
                  this, delta, 0, (byte) 5);
              break;
            }
            if (type != 10 && type != 8) {
              break;
            }
            // Down copies the value of charge 8 and any other key copies charge 10. The target
            // charge is the one matching the type.
            int source = key == Resources.keys[3] ? 8 : 10;
            ((ChargeItem) getChild2(type))
                .setValue(
                    ((ChargeItem) getChild2(source))
                        .getValue());
            break;
          }
          MountPanelController.confirm(this);
          break;
        }
      case 251:
        // While grid 251003 is marked, any key except back selects the current enchant entry.
        if (getId() == 251003
            && getChild2(251003).isMarked()
            && key != Resources.keys[0]) {
          GameEngine.getInstance().selectEnchant(((GridMenu) getChild(251003)).getValue(), this);
        }
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          if (key == Resources.keys[0]) {
            WindowManager.getInstance().closeWndById(251);
            GameEngine.getInstance().enchantItems = null;
          }
          break;
        }
        // each enchantable entry occupies three slots in the list
        if (getChild2(251003).isMarked()
            && getId() == 251003
            && ((GridMenu) getChild(251003)).getValue() >= 0
            && ((GridMenu) getChild(251003)).getValue()
                < GameEngine.getInstance().enchantItems.size() / 3) {
          NetMessageHandler.showMenu(
              -1, -1, 1, 34, 0, new String[] {"\u9644\u9b54", "\u67e5\u770b"}, this);
        }
        break;
      case 252:
        {
          if (key != Resources.keys[1]
              && key != Resources.keys[6]) {
            if (key == Resources.keys[7]) {
              LabelItem pages = (LabelItem) getChild2(7);
              // buffer[0] is the current page and buffer[1] the page count. Paging stops at 1 and
              // at the count.
              if (pages.buffer != null && pages.buffer[0] > 1) {
                display.changePage(this, -1);
              }
            } else if (key == Resources.keys[8]) {
              LabelItem pages = (LabelItem) getChild2(7);
              if (pages.buffer != null
                  && pages.buffer[1] > 1
                  && pages.buffer[0] < pages.buffer[1]) {
                display.changePage(this, 1);
              }
            }
          } else {
            display.confirmPage(this);
          }
          if (key != 0) {
            display.refreshPage(this);
          }
          if (getType() != 2) {
            MenuController2.getInstance().setIndex(0);
          }
          break;
        }
      case 253:
        {
          if (key != Resources.keys[6]
              && key != Resources.keys[1]) {
            if (key == Resources.keys[0]) {
              WindowManager.getInstance().closeWndById(253);
            }
            break;
          }
          String[] accOb = {"CMWAP", "CMNET", "CMWAP1"};
          int j = ((GridMenu) getChild2(253004)).getValue();
          NetMessageHandler.busy = false;
          // Only option 1 sets the busy flag. Other options clear it.
          if (j == 1) {
            NetMessageHandler.busy = true;
          }
          if (getId() == 253004) {
            ((LabelItem) getChild2(253002)).setText(accOb[j]);
            GameUtil.saveNetSetting(j);
            gameManager.closeWndById(253);
            Screen dialogManager = gameManager.findWnd(2);
            ((LabelItem)
                    dialogManager.getChild2(2020))
                .setText(
                    ((BalanceMessage) dialogManager.getItem(0))
                            .getBalanceText()
                        + accOb[j]);
            String[] userInfo =
                GameUtil.loadSelectedAccount(
                    "PET_OL_Login_Acount", 1, 0);
            String[] logInfo =
                GameUtil.loadSelectedAccount(
                    "PET_OL_Login_Line", 1, 0);
            if (userInfo != null) {
              GameUtil.saveAccount(userInfo[0], userInfo[1]);
            }
            if (logInfo != null) {
              GameUtil.saveLoginLine(
                  Integer.parseInt(userInfo[0]),
                  Integer.parseInt(userInfo[1]),
                  Integer.parseInt(logInfo[2]),
                  logInfo[3],
                  logInfo[4]);
            }
          }
          break;
        }
      case 254:
        {
          if (key != Resources.keys[6]
              && key != Resources.keys[1]) {
            if (key == Resources.keys[0]) {
              WindowManager.getInstance().closeWndById(254);
            }
            break;
          }
          int sel;
          if (getId() == 254002
              && (sel = ((GridMenu) getChild2(254002)).getValue()) == 0) {
            WindowManager wm = WindowManager.getInstance();
            String text = Resources.texts[400];
            WindowManager.getInstance();
            int confirmKey =
                WindowManager.wndIdToKey(254) + 2;
            WindowManager.getInstance();
            wm.openDialog(
                text,
                "",
                confirmKey,
                WindowManager.wndIdToKey(254) + 101,
                false,
                this,
                null);
          }
          break;
        }
      case 265:
        if (key == Resources.keys[6]) {
          display.openMenuAH(this);
          break;
        }
        if (key == Resources.keys[1]) {
          display.openMenuAI(this);
          break;
        }
        if (key == Resources.keys[0]) {
          GameEngine.closeCurrent();
        }
        break;
      case 278:
        resources.refreshPick(this);
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          if (key == Resources.keys[0]) {
            WindowManager.getInstance().closeWndById(278);
          }
          break;
        }
        if (getType() != 50
            && !getChild2(2).isMarked()) {
          GameWorld.world.handleKey(this, key);
          if (getType() == 1) {
            resources.finishPick(this);
          }
          break;
        }
        resources.finishPick(this);
        break;
      case 371:
        {
          if (key != Resources.keys[6]
              && key != Resources.keys[1]) {
            if (key == Resources.keys[0]) {
              WindowManager.getInstance().getOrOpenWnd(109);
              MainGameScreen.musicOn = false;
            }
            break;
          }
          // The last three digits select the option, so 371004 gives 4.
          int k = getId() % 1000;
          if (k == 1) {
            WindowManager.getInstance().touchState =
                new TouchState();
            WindowManager.getInstance().touchState.load("s1.mid");
            MainGameScreen.musicOn = true;
          } else if (k == 2) {
            MainGameScreen.musicOn = false;
          } else {
            if (k == 5) {
              activateItem(4);
              setActiveChild(4);
              return;
            }
            if (k == 4) {
              // The chosen index selects an entry from the comma-separated level list. An index
              // past the list's end throws.
              int j = ((ChargeItem) getActiveChild()).getValue();
              int[] levels =
                  GameUtil.splitInts(
                      Item.lookupString("soundlov"),
                      ",");
              WindowManager.getInstance().defaultLimit = levels[j];
              deselect(k);
              setActiveChild(1);
              return;
            }
          }
          WindowManager.getInstance().getOrOpenWnd(109);
          break;
        }
      case 372:
        if (key == Resources.keys[0]) {
          NetSender.begin();
          NetSender.send(
              1009, new ShortValue((short) 155));
          WindowManager.getInstance().closeWndById(372);
          return;
        }
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          break;
        }
        GameEngine.submitForm(this);
        break;
      case 398:
        if (key != Resources.keys[0]) {
          display.prepareList(this);
        }
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          if (key == Resources.keys[0]) {
            WindowManager.getInstance().closeWndById(398);
          }
          break;
        }
        display.openMenuAJ(this);
        break;
      case 399:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          if (key == Resources.keys[0]) {
            WindowManager.getInstance().closeWndById(399);
          }
          break;
        }
        display.openMenuAK(this);
        break;
      case 600:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          break;
        }
        GameEngine.applySelection(this);
        break;
      case 601:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          break;
        }
        GameEngine.openStall(this);
        break;
      case 700:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          break;
        }
        MenuController.showGroupA(this);
        break;
      case 701:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          break;
        }
        MenuController.showGroupB(this);
        break;
      case 702:
        if (key != Resources.keys[6]
            && key != Resources.keys[1]) {
          break;
        }
        MenuController.showGroupC(this);
        break;
      default:
        break;
    }
    // The back key is forwarded to the focused child as a confirm key. With no focused child, the
    // page closes only when the reload flag is set.
    if (key == Resources.keys[0]) {
      if (focusState != -1) {
        if (getChild2(focusState) != null) {
          getChild2(focusState)
              .markEvent(Resources.keys[6]);
        }
      } else if (WindowManager.reloadFlag) {
        closeWindow(this);
      }
    }
    // The main game screen keeps its key state. Every other page clears it, so the next press
    // starts without a pending key code.
    if (!(this instanceof MainGameScreen)) {
      GameView.getInstance().keyState = 0;
      GameView.lastKeyCode = 0;
    }
  }
}
