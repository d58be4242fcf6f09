package unnamed;
import java.util.Vector;

import work.main.MyMidlet;

public class ActionPage extends Screen {
    private ChildList children3;
    private long lastActionTime = 0L;
    private static int pendingCount = 0;
    private static int dragX = 0;
    private static int itemCount;
    private static int focusIndex;
    private WindowManager gameManager = WindowManager.getInstance();
    private int itemWidth = 60;
    private int bottomMargin = 25;
    private Vector items3 = new Vector();
    public int cursorX;
    public int cursorY;
    private int hoverOffset;

    /**
     * Routes a command code from a control in this page to the handler for the page's window. Most
     * codes are per-window keys of the form wndIdToKey(window) + offset. 1789450000 and 1930000000
     * are checked directly as fixed codes. The global key check, the linkId check and
     * applyConsumable run before the per-window switch, and any of them can end the call first.
     */
    public final void attach(int code, Widget sender) {
        int typeId = sender.typeId;
        // The page's window id is the thousands part of its own typeId, so 7003 belongs to window
        // 7. The sender's typeId says which control raised the event, such as 7005 for control 5
        // of window 7.
        int screenId = this.typeId / 1000;
        WindowManager.getInstance();
        // Offset 64 on this page's own window key is handled the same way for every window. It is
        // tested before anything else, so no window can give offset 64 another meaning.
        if (code == WindowManager.wndIdToKey(screenId) + 64) {
            Messenger.prepare();
            Messenger.send(1608, new ShortValue((short) 2), new IntItem(256000));
            return;
        }
        // Pages with this linkId react only to the two fixed codes, stepping by -1 or +1. Every
        // other code goes to accepts and never reaches the per-window switch.
        if (this.linkId == -26858) {
            if (1789450000 == code) {
                dispatchAction(code, screenId, -1, null);
                return;
            }
            if (1930000000 == code) {
                dispatchAction(code, screenId, 1, null);
                return;
            }
            accepts((Screen) this);
            return;
        }
        // A consumed event stops here. A null sender skips this test, but the typeId read above
        // already needs a non-null sender.
        if (sender != null && applyConsumable(sender)) {
            return;
        }
        switch (screenId) {
            case 2:
                {
                    if (WindowManager.wndIdToKey(2) + 4 != code && WindowManager.wndIdToKey(2) + 3 != code) {
                        if (WindowManager.wndIdToKey(2) + 5 == code) {
                            MainGameScreen.openUrl(Widget.lookup("u5911", "str"));
                            return;
                        }
                        if (WindowManager.wndIdToKey(2) + 6 == code) { // delete the saved account
                            Variant account;
                            if ((account = getItem(1)) != null) {
                                GameUtil.removeAccountAt("PET_OL_Login_Acount", 1, account.getValue());
                                String[] args = GameUtil.loadSelectedAccount("PET_OL_Login_Acount", 1, 0);
                                String[] lines = GameUtil.loadSelectedAccount("PET_OL_Login_Line", 1, 0);
                                GameEngine.showAccountList(WindowManager.getInstance().findWnd(2), args, lines);
                            }
                            return;
                        }
                        if (WindowManager.wndIdToKey(2) + 7 == code) {
                            ActionPage inputPage;
                            String inputText = GameEngine.readAccountText(inputPage = (ActionPage) WindowManager.getInstance().findWnd(1));
                            String fieldText = ((TextCell) inputPage.getChild2(1003)).getText().toString();
                            this.display.setStatus(false, (String) null);
                            this.display.setText(fieldText, inputText);
                            sound.player.start();
                            return;
                        }
                        if (WindowManager.wndIdToKey(2) + 2 == code) {
                            String url = "";
                            int topId;
                            if ((topId = this.getTopId()) == 2008) {
                                url = this.lookupString("bbs1");
                            } else if (topId == 2009) {
                                url = this.lookupString("bbs2");
                            } else if (topId == 2011) {
                                url = this.lookupString("u591");
                            }
                            MainGameScreen.openUrl(url);
                            return;
                        }
                        if (typeId == 2001) {
                            // While another control than 2026 is on top and 2026 is selected, the
                            // event re-notifies 2026 instead of refreshing the page.
                            if (this.getTopId() != 2026 && this.getChild2(2026).isSelected()) {
                                this.notifySelected(2026);
                                return;
                            }
                            this.display.refreshPage(this);
                            return;
                        }
                        if (typeId == 2002) {
                            // Control 2002 does nothing while 2099 is on top. Otherwise it sends
                            // event 2 and then opens window 109.
                            if (this.getTopId() == 2099) {
                                return;
                            }
                            sendEvent(2);
                            this.gameManager.openWnd(109);
                            return;
                        }
                        return;
                    }
                    // network type, chosen either from the option menu or from the list in window 1
                    String selectedText = "";
                    String[] netNames = GameUtil.splitString(this.lookupString("cmnet"), ",");
                    int netIndex = -1;
                    if (code == 1789450000) {
                        selectedText = NetMessageHandler.getSelectedText(10);
                    } else {
                        Screen choiceScreen = this.gameManager.findWnd(1);
                        netIndex = ((ChargeItem) choiceScreen.getChild2(1006)).getSelectedIndex();
                    }
                    NetMessageHandler.busy = false;
                    // Two sources can pick the network. With the fixed code, the choice comes from
                    // the option menu text and netIndex stays -1. Otherwise it comes from the list
                    // index in window 1. Entry 0 saves setting 0 and entry 1 saves setting 1, and
                    // only entry 1 sets busy. busy is cleared first, so every other choice leaves
                    // it false.
                    if (!selectedText.equals(netNames[0]) && netIndex != 0) {
                        if (!selectedText.equals(netNames[1]) && netIndex != 1) {
                            // When neither the text nor the index matches any of the three names,
                            // no setting is saved.
                            if (selectedText.equals(netNames[2]) || netIndex == 2) {
                                GameUtil.saveNetSetting(2);
                            }
                        } else {
                            NetMessageHandler.busy = true;
                            GameUtil.saveNetSetting(1);
                        }
                    } else {
                        GameUtil.saveNetSetting(0);
                    }
                    Screen loginScreen;
                    LabelItem label = (LabelItem) (loginScreen = this.gameManager.findWnd(2)).getChild2(2020);
                    String prefix = ((BalanceMessage) loginScreen.getItem(0)).getMessage();
                    if (code == 1789450000) {
                        label.setText(prefix + selectedText);
                        return;
                    }
                    // Here netIndex is the list index. If the list has no selection, the index is
                    // out of range for netNames and this line throws.
                    label.setText(prefix + netNames[netIndex]);
                    sendEvent(1);
                    return;
                }
            case 3:
                setParam(code, sender);
                return;
            case 4:
                this.display.handleTab(this, code);
                return;
            case 5:
                this.display.handleRow(code, this);
                return;
            case 6:
                {
                    int serverMenuIndex = -1;
                    String text = this.getChild2(6005) != null ? ((TextCell) this.getChild2(6005)).getText().toString() : "";
                    int selectedIndex = ((ChargeItem) this.getChild2(6006)).getSelectedIndex();
                    if (typeId == 6003) {
                        this.sendEvent(6);
                        return;
                    }
                    if (this.getActiveChild() != null && this.isSelectedMarker(6005)) {
                        if (typeId == 6003) {
                            this.sendEvent(6);
                            return;
                        }
                        InputPrompt.open(this.lookupString("pinfo"), ((TextCell) this.getChild2(6005)).getInputType(), 0, text, this);
                        return;
                    }
                    if (typeId == 6002 && selectedIndex >= 0) {
                        if (this.display.lines.size() > selectedIndex) {
                            // Each display line must hold a decimal string, or parseInt throws
                            // NumberFormatException. Only a positive server number sends the
                            // request. Zero, or a selection past the end of the list, falls back
                            // to sendEvent(6).
                            serverMenuIndex = Integer.parseInt((String) this.display.lines.elementAt(selectedIndex));
                        }
                        if (serverMenuIndex > 0) {
                            GameView.setNetworkFlags(true, false);
                            Messenger.prepare();
                            // The server number goes into the fifth argument and the typed text
                            // goes last. The other fields are fixed.
                            Messenger.send(2032, new ShortValue(0), new ShortValue(0), new IntItem(0), new ShortValue(0),
                                    new ByteValue(serverMenuIndex), new ByteValue((byte) 101), new BalanceMessage(text));
                            return;
                        }
                        this.sendEvent(6);
                        return;
                    }
                    if (typeId == 6003) {
                        if (this.display.lines.size() > 0) {
                            // The index comes from GameEngine.getDisplay().lines while the element
                            // comes from this.display.lines. The index stays in range only while
                            // both refer to the same list.
                            serverMenuIndex = Integer.parseInt((String) this.display.lines
                                    .elementAt(GameEngine.getDisplay().lines.size() - 1));
                        }
                        if (serverMenuIndex > 0) {
                            GameView.setNetworkFlags(true, false);
                            Messenger.prepare();
                            Messenger.send(2032, new ShortValue(0), new ShortValue(0), new IntItem(0), new ShortValue(0),
                                    new ByteValue(serverMenuIndex), new ByteValue((byte) 101), new BalanceMessage(text));
                            return;
                        }
                    } else {
                        if (typeId == 6006 && code == 0) {
                            this.display.setItemText(selectedIndex, text);
                            return;
                        }
                        if (typeId == 6006 && 2 == code) {
                            SelectionPanel panel;
                            (panel = (SelectionPanel) this.getChild2(4)).moveSelection(Config.labels[4]);
                            return;
                        }
                        if (typeId == 6006 && 3 == code) {
                            SelectionPanel panel;
                            (panel = (SelectionPanel) this.getChild2(4)).moveSelection(Config.labels[5]);
                        }
                    }
                    return;
                }
            case 7:
                {
                    if (code == 1930000000) {
                        this.display.showItem(resources.pickItem(this, this.display.entryList, 4, 0, true, false));
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(7) + 2) {
                        Item picked = resources.pickItem(this, this.display.entryList, 4, 0, true, false);
                        short amount = 1;
                        short level = picked.level;
                        if (picked.isAvailable()) {
                            amount = picked.quantity;
                            level = 1;
                        }
                        // Sale income is price times quantity, halved, then divided by level. For
                        // example, price 100, quantity 3, level 2 gives 300 / 2 / 2 = 75. An
                        // available item forces level to 1, giving 150. Every step is integer
                        // division, and a level of 0 would throw ArithmeticException.
                        int income = picked.price * picked.quantity / 2 / level;
                        if (((ByteValue) GameWorld.table.values.elementAt(21)).value == 1) {
                            // When table entry 21 is 1, income is raised by 30 percent with
                            // truncation, so 75 becomes 97.
                            income = income * 13 / 10;
                        }
                        // A negative result is clamped to 0, so the local balance is never lowered
                        // by a sale.
                        if (income <= 0) {
                            income = 0;
                        }
                        Network.send((byte) 2, MainGameScreen.pendingCount2, picked.id, amount, Session.userId);
                        // Items whose cost ends in 3 (cost % 100 == 3) are still sent to the
                        // server. They do not add to the local balance or refresh the item.
                        if (picked.cost % 100 != 3) {
                            ((IntItem) GameWorld.table.values.elementAt(15)).value += income;
                            this.display.refreshItem(null, this);
                        }
                        this.display.setLastItem(picked.id);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(7) + 7) {
                        Item picked = this.display.selectItem(this);
                        int value = this.getItem(1).getValue();
                        GameEngine thisDisplays = this.display;
                        WindowManager.getInstance();
                        // nextTick is set before the request goes out, so the follow-up step is
                        // queued even if the reply comes quickly.
                        thisDisplays.nextTick = WindowManager.wndIdToKey(7) + 8;
                        Network.send((byte) 1, MainGameScreen.pendingCount2, (int) picked.code, (short) value, Session.userId);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(7) + 1) {
                        Item selected = this.display.selectItem(this);
                        Screen inputScreen = WindowManager.getInstance().findWnd(1);
                        int count;
                        // The count must be 1 to 999. Anything else, including 0 and negative
                        // input, shows message 189 and sends nothing.
                        if ((count = ((TextCell) inputScreen.getChild2(1003)).getNumber()) > 0 && count <= 999) {
                            if (GameEngine.tradeMode == 0) {
                                int cost = GameEngine.calcPrice(this, selected) * count;
                                int Stock = ((IntItem) GameWorld.table.values.elementAt(40)).value;
                                // Only when vipLevel is 99 and the reserve (table entry 40) cannot
                                // cover the cost does a confirm dialog open instead of buying. Its
                                // confirm key is offset 7, the branch above. The count is stored
                                // as parameter 1 first, so the amount survives until the dialog is
                                // answered.
                                if (GameEngine.vipLevel == 99 && cost > Stock) {
                                    this.setParam(1, new IntItem(count));
                                    WindowManager manager = WindowManager.getInstance();
                                    String message = "储备金不足，是否愿意支付银两来购买" + selected.label + "？";
                                    WindowManager.getInstance();
                                    int confirmKey = WindowManager.wndIdToKey(7) + 7;
                                    WindowManager.getInstance();
                                    manager.openDialog(message, "", confirmKey, WindowManager.wndIdToKey(7) + 102, false, this, null);
                                } else {
                                    Network.send((byte) 1, MainGameScreen.pendingCount2, (int) selected.code, (short) count,
                                            Session.userId);
                                }
                            } else if (GameEngine.tradeMode == 4) {
                                int Stock = this.getItem(9).getValue();
                                Variant[] args = Messenger.createArgs(4);
                                args[0].setByteValue(3);
                                args[1].setIntValue(Stock);
                                args[2].setIntValue((int) selected.code);
                                args[3].setShortValue((short) count);
                                Messenger.prepare();
                                Messenger.send(1615, args);
                            } else {
                                int bypeId = this.getItem(9).getValue();
                                int remainingSilver = this.getItem(1).getValue();
                                // The purchase is checked locally against the balance in item 1.
                                // With count at most 999, price times count stays in int range for
                                // ordinary prices. A shortfall shows the name from item 0 and
                                // sends nothing.
                                int subValue = remainingSilver - selected.price * count;
                                if (subValue < 0) {
                                    WindowManager.getInstance().openTimedWnd(this.getItem(0).toString() + "不足，无法购买！", 0L);
                                    return;
                                }
                                Variant[] args = Messenger.createArgs(4);
                                args[0].setByteValue(3);
                                // The arguments are filled out of order, but each value goes to
                                // its fixed slot. The id is in slot 2, the count in 3 and the
                                // price source in 1.
                                args[2].setIntValue((int) selected.code);
                                args[3].setShortValue((short) count);
                                args[1].setIntValue(bypeId);
                                Messenger.prepare();
                                Messenger.send(1601, args);
                            }
                            // The selected item is refreshed for every successful send in all
                            // three trade modes.
                            this.display.refreshItem(selected, this);
                            return;
                        }
                        WindowManager.getInstance().openTimedWnd(Config.messages[189], 0L);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(7) + 103) {
                        Item picked;
                        NetMessageHandler.sendRequest(picked = resources.pickItem(this, this.display.entryList, 4, 0, true, false),
                                picked.quantity);
                        this.display.setLastItem(picked.id);
                        return;
                    }
                    if (code == 1789450000) {
                        this.display.showBox(this);
                        return;
                    }
                    // Controls are identified by typeId % 1000, so 7005 opens the options and 7006
                    // closes window 7.
                    if (typeId % 1000 == 5) {
                        this.display.openOptions(this);
                        return;
                    }
                    if (typeId % 1000 == 6) {
                        WindowManager.getInstance().closeWndById(7);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(7) + 22) {
                        this.display.closeView(this);
                    }
                    return;
                }
            case 8:
                {
                    if (code == 1789450000) {
                        GameEngine.openStoreInfo(this);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code != WindowManager.wndIdToKey(8) + 1) {
                        WindowManager.getInstance();
                        if (code != WindowManager.wndIdToKey(8) + 2) {
                            WindowManager.getInstance();
                            if (code == WindowManager.wndIdToKey(8) + 4) {
                                Messenger.prepare();
                                Messenger.send(1129, new ShortValue((short) 3));
                                // The request is sent first, then all five counters are cleared
                                // locally without waiting for a reply.
                                for (int slot = 0; slot < 5; slot++) {
                                    this.display.counters[slot] = 0;
                                }
                                return;
                            }
                            if (typeId == 8007) {
                                WindowManager.getInstance().closeWndById(8);
                            }
                        }
                    }
                    return;
                }
            case 9:
                if (typeId == 9004) {
                    MenuController.open(this, 9004, -1, null);
                }
                return;
            case 10:
                {
                    if (code == 1789450000) {
                        this.display.openChild((ActionPage) WindowManager.getInstance().findWnd(10));
                        return;
                    }
                    WindowManager.getInstance();
                    if (WindowManager.wndIdToKey(10) + 3 == code) {
                        int order = ((GridMenu) this.getChild2(10024)).getOrder();
                        this.setParam(8, new IntItem(order));
                        Messenger.prepare();
                        Messenger.send(1081, new IntItem(((Variant[]) resources.entries.elementAt(order))[0].getValue()),
                                new ByteValue((byte) 1));
                        return;
                    }
                    WindowManager.getInstance();
                    if (WindowManager.wndIdToKey(10) + 4 == code) {
                        resources.switchTab((byte) 1);
                        return;
                    }
                    WindowManager.getInstance();
                    if (WindowManager.wndIdToKey(10) + 2 == code) {
                        EffectUtil.checkAutoUpdate();
                        return;
                    }
                    WindowManager.getInstance();
                    if (WindowManager.wndIdToKey(10) + 102 == code) {
                        MyMidlet.m_Midlet.exit(true);
                        return;
                    }
                    return;
                }
            case 11:
                if (typeId == 11004) {
                    this.display.showHead(this);
                    return;
                }
                if (typeId == 11005) {
                    // Control 11005 first clears a selected 11006, and in tab 3 that also notifies
                    // 11003. Without that selection, tab 2 opens window 5 before window 11 is
                    // closed.
                    if (this.getChild2(11006).isSelected()) {
                        this.deselect(11006);
                        if (this.display.tabIndex == 3) {
                            this.notifySelected(11003);
                            return;
                        }
                    } else {
                        if (this.display.tabIndex == 2) {
                            WindowManager.getInstance().openWnd(5);
                        }
                        WindowManager.getInstance().closeWndById(11);
                    }
                }
                return;
            case 12:
                this.display.handleMessage(code, this);
                return;
            case 15:
                this.display.reloadPanel();
                return;
            case 17:
                if (code == 1930000000) {
                    // Item 0 holds the bag kind. Kind 36 clears the bag before the selected item
                    // is used. Kinds 36 and 37 skip applyItem.
                    byte kind = (byte) this.getItem(0).getValue();
                    Screen bag = WindowManager.getInstance().findWnd(17);
                    if (kind == 36) {
                        GameEngine.clearBag(bag);
                    }
                    Item selected;
                    if ((selected = resources.getSelectedItem()) != null) {
                        if (kind != 36 && kind != 37) {
                            GameEngine.applyItem(bag, selected);
                        }
                        // Kinds 36, 38 and 37 also notify the server, with sub-actions 54, 56 and
                        // 58. Other kinds are only applied locally.
                        if (kind == 36 || kind == 38 || kind == 37) {
                            int action = 54;
                            if (kind == 38) {
                                action = 56;
                            } else if (kind == 37) {
                                action = 58;
                            }
                            Variant[] args;
                            (args = Messenger.createArgs(3))[0].setShortValue((short) action);
                            args[1].setIntValue(selected.id);
                            int flag = 0;
                            // The flag argument is 1 only when item 1 of the bag window holds
                            // 2937, otherwise 0.
                            if (bag.getItem(1).getValue() == 2937) {
                                flag = 1;
                            }
                            args[2].setIntValue(flag);
                            Messenger.prepare();
                            Messenger.send(1521, args);
                        }
                        // The selection is reset only after an item was used. With nothing
                        // selected, the selection is left as it is.
                        EffectUtil.resetSelection(0);
                    }
                    return;
                }
                if (code == 1789450000) {
                    this.display.openBagMenu(this);
                }
                return;
            case 19:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(19) + 2) {
                        GameView.setNetworkFlags(true, false);
                        Variant[] args;
                        (args = Messenger.createArgs(4))[0].setShortValue((short) 81);
                        // The LabelItem buffer wins when present. Without it, the type of the
                        // current map object is sent instead.
                        if (((LabelItem) this.getChild2(3)).buffer != null) {
                            args[1].setIntValue(((LabelItem) this.getChild2(3)).buffer[0]);
                        } else {
                            args[1].setIntValue(MapObject.current.getType());
                        }
                        args[2].setIntValue(this.getItem(0).getValue());
                        args[3].setByteValue(this.getItem(1).getValue());
                        Messenger.prepare();
                        Messenger.send(1009, args);
                        return;
                    }
                    if (1789450000 == code) {
                        this.display.openMessageMenu((Screen) this);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(19) + 22) {
                        this.display.openPageList(this, this.display.pageList, 2, 3, (byte) 2, (byte) 4);
                        return;
                    }
                    if (code == 104) {
                        this.display.pendingRow = -1;
                        this.display.openPage(this, 2, 4, -1, true);
                    }
                    return;
                }
            case 20:
                {
                    WindowManager.getInstance();
                    int baseKey = WindowManager.wndIdToKey(20);
                    byte type = this.getType();
                    if (code == baseKey + 2) {
                        Item item = (Item) this.getParam(1);
                        this.display.dropItem(item, this);
                        this.display.closeDetail((Screen) this);
                        return;
                    }
                    if (baseKey + 3 == code) {
                        Item item = (Item) this.getParam(1);
                        this.display.putItem(item, this);
                        MenuController.checkItem(item, true);
                        this.display.closeDetail((Screen) this);
                        return;
                    }
                    if (1789450000 == code) {
                        this.display.openItemMenu((Screen) this);
                        return;
                    }
                    if (code != 104) {
                        if (code == baseKey + 1) {
                            this.display.showDetail((Screen) this);
                            return;
                        }
                        if (1930000000 == code && type == 5) {
                            Item item;
                            // An item accepted by checkItem first needs confirmation. The item is
                            // kept as parameter 1, and the dialog's key (offset 3) reaches the
                            // branch above, which reads it back with getParam(1).
                            if (MenuController.checkItem(item = resources.getSelectedItem(), false)) {
                                WindowManager manager = WindowManager.getInstance();
                                WindowManager.getInstance();
                                manager.openDialog("放入自动回复的物品会滞空自动回复的设置!",
                                        "", WindowManager.wndIdToKey(20) + 3, -1, false, this, null);
                                this.setParam(1, item);
                                return;
                            }
                            this.display.putItem(item, this);
                            this.display.closeDetail((Screen) this);
                        }
                    }
                    return;
                }
            case 21:
                if (1789450000 == code) {
                    resources.openDetail((Screen) this);
                    return;
                }
                if (typeId == 21004) {
                    resources.openBag((Screen) this);
                    return;
                }
                if (typeId == 21005) {
                    resources.closePanel((Screen) this);
                    return;
                }
                if (1930000000 == code) {
                    resources.linkPages(this, (ActionPage) sender);
                }
                return;
            case 23:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(23) + 2) {
                        resources.switchTab((byte) 2);
                        return;
                    }
                    if (code == 1789450000) {
                        resources.openCraft(this);
                    }
                    return;
                }
            case 33:
                return;
            case 45:
                if (typeId == 45001) {
                    this.display.confirmHunt(this);
                    return;
                }
                if (typeId == 45002) {
                    // The lock is cleared before the window closes.
                    AutoHuntPanel.locked = false;
                    WindowManager.getInstance().closeWndById(45);
                }
                return;
            case 46:
                if (typeId % 100 == 2) {
                    dispatchItemEvent(this);
                    return;
                }
                return;
            case 47:
                if (code == 1789450000) {
                    MountPanelController.getInstance().handleSelect(this);
                    return;
                }
                if (typeId != 47001) {
                    if (typeId == 47002) {
                        // For control 47002, item 1 value 16 reopens the panel in setup mode and
                        // keeps window 47 open. Value 12 drops the pending item. Every other value
                        // just closes the window.
                        switch (this.getItem(1).getValue()) {
                            case 12:
                                resources.pendingItem = null;
                                break;
                            case 16:
                                {
                                    MountPanelController.getInstance().setupPanel(this, 1, 7, GameWorld.selectedId);
                                    return;
                                }
                            default:
                                break;
                        }
                        WindowManager.getInstance().closeWndById(47);
                        return;
                    }
                    MountPanelController.getInstance();
                    int mountId;
                    // -1 means no mount is selected. In that case every following mount action is
                    // skipped, including the close key at offset 4.
                    if ((mountId = MountPanelController.getSelectedIndex(this)) == -1) {
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(47) + 1) {
                        Messenger.prepare();
                        Messenger.send(1130, new ShortValue((short) 1), new ByteValue((byte) 0), new IntItem(mountId));
                        return;
                    }
                    WindowManager.getInstance();
                    if (code != WindowManager.wndIdToKey(47) + 3) {
                        WindowManager.getInstance();
                        if (code == WindowManager.wndIdToKey(47) + 4) {
                            WindowManager.getInstance().closeWndById(47);
                            return;
                        }
                        WindowManager.getInstance();
                        if (code == WindowManager.wndIdToKey(47) + 10) {
                            Screen choiceScreen = WindowManager.getInstance().findWnd(1);
                            ChargeItem choice = (ChargeItem) choiceScreen.getChild2(1006);
                            if (choiceScreen != null) {
                                String position;
                                // Only the two literal option texts send a position, as byte 1 or
                                // byte 3. Any other text sends nothing. Window 1 is closed either
                                // way.
                                if ((position = choice.getOptions()[choice.getSelectedIndex()]).equals("前方")) {
                                    Messenger.prepare();
                                    Messenger.send(1130, new ShortValue((short) 10), new IntItem(mountId), new ByteValue(1));
                                } else if (position.equals("后方")) {
                                    Messenger.prepare();
                                    Messenger.send(1130, new ShortValue((short) 10), new IntItem(mountId),
                                            new ByteValue((byte) 3));
                                }
                            }
                            WindowManager.getInstance().closeWndById(1);
                        }
                    }
                }
                return;
            case 51:
                {
                    byte type = this.getType();
                    // Item 7 holds the mode. Modes 1 and 3 send extra value 3 when the type is not
                    // 3.
                    int mode = this.getItem(7).getValue();
                    if (1930000000 == code) {
                        Item selected = resources.getSelectedItem();
                        int action = 10;
                        int extra = 0;
                        int targetId;
                        // Type 3 sends action 9 and targets the selected entry. The chosen item id
                        // goes both into the extra argument and into parameter 6 of window 51.
                        // Every other type sends action 10 and targets the item itself.
                        if (type == 3) {
                            action = 9;
                            WindowManager.getInstance().findWnd(51).setParam(6, new Variant(selected.id));
                            targetId = this.display.getSelectedEntry().id;
                            extra = selected.id;
                        } else {
                            targetId = selected.id;
                            if (mode == 1 || mode == 3) {
                                extra = 3;
                            }
                        }
                        Variant[] args;
                        (args = Messenger.createArgs(3))[0].setByteValue(action);
                        args[1].setIntValue(targetId);
                        args[2].setIntValue(extra);
                        Messenger.prepare();
                        Messenger.send(1520, args);
                        return;
                    }
                    if (1789450000 == code) {
                        this.display.openAuctionMenu(this);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(51) + 1) {
                        this.display.openAuction(this);
                    }
                    return;
                }
            case 57:
                {
                    if (code == 1789450000) {
                        this.display.openGuardMenu(this);
                        return;
                    }
                    if (code == 1930000000) {
                        this.display.confirmGuard(this);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(57) + 1) {
                        GridMenu grid;
                        // The grid is read row by row, and a row's first cell is at row * columns.
                        // With 3 columns, row 2 uses cell 6 and label cell 8. A first cell whose
                        // pressedState is -1 sends the number typed in the row's label (column 2)
                        // as an int. Otherwise its state is sent as a byte.
                        int columns = (grid = (GridMenu) this.getChild2(57004)).getColumnCount();
                        Variant[] values = new Variant[grid.getRowCount()];
                        for (int row = 0; row < values.length; row++) {
                            Widget cell;
                            if ((cell = grid.getItem(row * columns)).pressedState == -1) {
                                values[row] = new IntItem(Integer.parseInt(((LabelItem) grid.getItem(row * columns + 2)).getText()));
                            } else {
                                values[row] = new ByteValue((byte) cell.pressedState);
                            }
                        }
                        Messenger.prepare();
                        Messenger.send(1107, new ShortValue((short) 44),
                                new ByteValue((byte) ((Widget) Screen.findChild(this, 57003, 0)).pressedState), values);
                        GameView.setNetworkFlags(true, false);
                        return;
                    }
                    if (typeId == 57002) {
                        WindowManager.getInstance().closeWndById(57);
                    }
                    return;
                }
            case 67:
                if (code == 1789450000) {
                    GameEngine.openPanel(this, 0, 0);
                }
                return;
            case 72:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(72) + 7) {
                        GameView.setNetworkFlags(true, false);
                        Variant[] args;
                        (args = Messenger.createArgs(3))[0].setShortValue((short) 1);
                        args[1].setByteValue(EffectUtil.rechargeTypeOf(this.getItem(3).getValue()));
                        args[2].setIntValue(((Widget) Screen.findChild(this, 72021, 1000)).pressedState);
                        Messenger.prepare();
                        Messenger.send(1519, args);
                        // Case 72 uses break instead of return, so after its own branch it always
                        // runs the shared window 96 code below the switch.
                        break;
                    }
                    if (1789450000 == code) {
                        this.display.openRechargeMenu(this);
                        break;
                    }
                    if (typeId == 72011) {
                        WindowManager.getInstance().closeWndById(72);
                        break;
                    }
                    if (typeId == 72010) {
                        settings.confirmRecharge(this);
                    }
                    break;
                }
            case 78:
                {
                    if (code == 1789450000) {
                        settings.handleMountOk(this);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(78) + 2) {
                        if (this.getTopId() == 78018) {
                            // Item 0 picks the pay type. 3 maps to 2, 6 maps to 3, 7 sends
                            // nothing, and any other value maps to 1.
                            int payType = 1;
                            if (this.getItem(0).getValue() == 3) {
                                payType = 2;
                            } else if (this.getItem(0).getValue() == 6) {
                                payType = 3;
                            } else if (this.getItem(0).getValue() == 7) {
                                return;
                            }
                            Messenger.prepare();
                            Messenger.send(1511, new ByteValue((byte) payType), new IntItem(EffectUtil.parseRechargeAmount(this)),
                                    new BalanceMessage(((TextCell) this.getChild2(78013)).getText().toString()),
                                    new BalanceMessage(((TextCell) this.getChild2(78015)).getText().toString()));
                            GameView.setNetworkFlags(true, false);
                            return;
                        }
                        if (this.getTopId() == 78004) {
                            // A failed platform request is ignored. The game still quits and
                            // exits, so the outcome is the same either way.
                            try {
                                MyMidlet.m_Midlet.platformRequest("http://wap.game.example/pay");
                            } catch (Exception e1) {
                            }
                            MainGameScreen.getInstance().quitGame();
                            MyMidlet.m_Midlet.exit(true);
                            return;
                        }
                    } else {
                        WindowManager.getInstance();
                        if (code == WindowManager.wndIdToKey(78) + 3) {
                            if (this.getTopId() == 78018) {
                                // Item 4 indexes the shared pay entries. Entries 2 and 3 of the
                                // chosen row are passed to the pay request.
                                Variant[] entry = (Variant[]) EffectUtil.sharedItems.elementAt(this.getItem(4).getValue());
                                PayRequest request;
                                (request = new PayRequest()).open(entry[2].toString(), entry[3].toString());
                                return;
                            }
                        } else {
                            if (typeId == 78001) {
                                settings.openMountList(this);
                                return;
                            }
                            if (typeId == 78002) {
                                // Item 0 value 0 closes the window. Value 5 resets the progress
                                // text first. Every value except 0 then refreshes the mount view.
                                switch (this.getItem(0).getValue()) {
                                    case 0:
                                        WindowManager.getInstance().closeWndById(78);
                                        return;
                                    case 5:
                                        {
                                            EffectUtil.setProgressText(this, this.getChild2(78015), 0);
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                settings.refreshMount(this, 0);
                            }
                        }
                    }
                    return;
                }
            case 80:
                resources.openPack(this);
                return;
            case 81:
                this.display.showTextMenu(this);
                return;
            case 82:
                if (1789450000 == code) {
                    this.display.openActionMenu(this);
                    return;
                }
                return;
            case 92:
                if (code == 1789450000) {
                    settings.handleBoardOk(this);
                    return;
                }
                if (typeId == 92001) {
                    settings.openBoard(this);
                    return;
                }
                if (typeId == 92002) {
                    WindowManager.getInstance().closeWndById(92);
                }
                return;
            case 93:
                {
                    if (code == 1789450000) {
                        resources.sellItem(WindowManager.getInstance().findWnd(93));
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(93) + 1) {
                        WindowManager.getInstance().findWnd(93);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(93) + 63) {
                        Screen inputScreen = WindowManager.getInstance().findWnd(1);
                        Screen giftScreen = WindowManager.getInstance().findWnd(93);
                        int maxCount = ((LabelItem) inputScreen.getChild2(1004)).buffer[0];
                        TextCell countCell;
                        int parseInt;
                        // The typed count must parse as an int, or parseInt throws. A count above
                        // the maximum in buffer[0] is not sent. The field is reset to the maximum
                        // so the user can confirm again.
                        if ((parseInt = Integer.parseInt((countCell = (TextCell) inputScreen.getChild2(1003)).getText().toString())) <= maxCount) {
                            Variant[] args;
                            (args = Messenger.createArgs(5))[0].setShortValue((short) 2);
                            args[1].setIntValue(this.getActiveChild().typeId);
                            args[2].setIntValue(giftScreen.getItem(3).getValue());
                            Variant slotArg = args[3];
                            // buffer[1] of label 1004 supplies the slot argument, and buffer[0]
                            // supplies the upper limit checked above.
                            slotArg.setIntValue(((LabelItem) inputScreen.getChild2(1004)).buffer[1]);
                            args[4].setIntValue(parseInt);
                            Messenger.prepare();
                            Messenger.send(1608, args);
                            WindowManager.getInstance().closeWndById(1);
                            WindowManager.getInstance().closeWndById(93);
                            return;
                        }
                        countCell.setText("" + maxCount);
                    } else {
                        if (typeId == 93001) {
                            resources.openGift(this);
                            return;
                        }
                        if (typeId == 93002) {
                            WindowManager.getInstance().closeWndById(93);
                        }
                    }
                    return;
                }
            case 96:
                break;
            case 97:
                if (typeId == 97001) {
                    MenuController.openNotice(this);
                }
                return;
            case 102:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(102) + 2) {
                        EffectUtil.checkAutoUpdate();
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(102) + 4) {
                        // Stored and in-memory timers are both reset and restarted from now before
                        // the engine restarts, so the restart begins with zeroed online time.
                        GameUtil.saveTimers(0L, 0L, 0);
                        GameView.onlineTime = 0L;
                        GameView.pauseTime = 0L;
                        GameView.loginStart = System.currentTimeMillis();
                        GameView.tickStart = System.currentTimeMillis();
                        GameEngine.restart();
                    }
                    return;
                }
            case 109:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(109) + 3) {
                        try {
                            MyMidlet.m_Midlet.platformRequest("http://wap.game.example/newpay");
                        } catch (Exception e1) {
                        }
                        MyMidlet.m_Midlet.exit(true);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(109) + 2) {
                        EffectUtil.checkAutoUpdate();
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(109) + 4) {
                        MainGameScreen.openUrl(GameWorld.supportUrl);
                    }
                    return;
                }
            case 110:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(110) + 2) {
                        try {
                            if (((LabelItem) this.getChild2(110001)).getText().equals("访问官网")) {
                                MyMidlet.m_Midlet.platformRequest("http://wap.game.example");
                            } else {
                                MyMidlet.m_Midlet.platformRequest(GameWorld.supportUrl);
                            }
                        } catch (Exception e1) {
                        }
                        MyMidlet.m_Midlet.exit(true);
                    }
                    return;
                }
            case 112:
                if (code == 1789450000) {
                    MenuController.handleConfirm((Screen) this);
                    return;
                }
                return;
            case 120:
                return;
            case 121:
                if (typeId == 121006) {
                    this.display.confirmSelection((Screen) this);
                }
                return;
            case 122:
                {
                    WindowManager.getInstance();
                    // A new task starts only when the display is not busy, so repeated key presses
                    // do not start overlapping tasks.
                    if (code == WindowManager.wndIdToKey(122) + 2 && !this.display.isBusy()) {
                        this.display.startTask((Screen) this);
                    }
                    return;
                }
            case 139:
                if (typeId != 139011 && typeId != 139012) {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(139) + 3) {
                        Screen inputScreen;
                        String password;
                        // The super password is validated first. Only then is the contact text
                        // checked against the bind type named on the active label.
                        if (!GameUtil.isValidSuperPassword(password = GameEngine.readText(inputScreen = WindowManager.getInstance().findWnd(1)))) {
                            WindowManager.getInstance().openTimedWnd("超级密码格式错误", 1000L);
                            return;
                        }
                        String contact = GameEngine.readAccountText(inputScreen);
                        Screen bindScreen;
                        String bindType = ((LabelItem) (bindScreen = WindowManager.getInstance().findWnd(139)).getActiveChild()).getText();
                        // Mode 11 is sent for every bind type except the phone label, which sends
                        // 10. Only the phone and e-mail labels validate the contact format.
                        int bindMode = 11;
                        if (bindType.equals("绑定手机")) {
                            if (!GameUtil.isValidPhone(contact)) {
                                WindowManager.getInstance().openTimedWnd("手机号码格式错误", 1000L);
                                return;
                            }
                            bindMode = 10;
                        } else if (bindType.equals("绑定邮箱") && !GameUtil.isValidEmail(contact)) {
                            WindowManager.getInstance().openTimedWnd("邮箱格式错误", 1000L);
                            return;
                        }
                        Messenger.prepare();
                        Messenger.send(1055, new ByteValue((byte) bindMode), new BalanceMessage(GameEngine.readAccountText(inputScreen)),
                                new BalanceMessage(GameEngine.readText(inputScreen)));
                    }
                    return;
                }
                MenuController.handleBindMenu(this);
                return;
            case 151:
                if (1789450000 == code) {
                    resources.openHistory(this);
                }
                return;
            case 210:
                if (code == 1789450000) {
                    NoticeBoard.getInstance().refresh();
                }
                return;
            case 228:
                if (typeId == 228001) {
                    int row = ((GridMenu) this.getGrid(228001)).getOrder();
                    // rowData holds 10 values per grid row. The state is at +1, the flag at +2,
                    // the kind at +3 and the amount at +5, so row 2 reads elements 21, 22, 23 and
                    // 25.
                    byte state = ((ByteValue) this.display.rowData.elementAt(row * 10 + 1)).getValue2();
                    byte flag = ((ByteValue) this.display.rowData.elementAt(row * 10 + 2)).value;
                    int amount = ((IntItem) this.display.rowData.elementAt(row * 10 + 5)).value;
                    byte kind = ((ByteValue) this.display.rowData.elementAt(row * 10 + 3)).value;
                    // A row in state 1 or 2 with flag, amount and kind all 0 falls to subcommand 2
                    // at the end. The rest are handled inside this block.
                    if (state != 1 && state != 2 || flag != 0 || amount != 0 || kind != 0) {
                        // The last slot (slotCount - 1) always sends subcommand 3, whatever its
                        // values.
                        if (row == GameEngine.slotCount - 1) {
                            Variant[] args;
                            (args = Messenger.createArgs(2))[0].setShortValue((short) 3);
                            args[1].setByteValue(0);
                            Messenger.prepare();
                            Messenger.send(2408, args);
                            return;
                        }
                        // Kind 1 or 2 with flag 1 sends subcommand 9. Flag 0 with a non-zero
                        // amount sends subcommand 5. Anything else sends nothing.
                        if (kind != 1 && kind != 2 || flag != 1) {
                            if (flag == 0 && amount != 0) {
                                Variant[] args;
                                (args = Messenger.createArgs(3))[0].setShortValue((short) 5);
                                args[1].setByteValue(0);
                                // Rows go to the server one-based, so grid row 0 is sent as 1.
                                args[2].setIntValue(row + 1);
                                Messenger.prepare();
                                Messenger.send(2408, args);
                            }
                            return;
                        }
                        Variant[] args;
                        (args = Messenger.createArgs(2))[0].setShortValue((short) 9);
                        args[1].setByteValue(row + 1);
                        Messenger.prepare();
                        Messenger.send(2408, args);
                        return;
                    }
                    Variant[] args;
                    (args = Messenger.createArgs(3))[0].setShortValue((short) 2);
                    args[1].setByteValue(row + 1);
                    args[2].setByteValue(kind);
                    // The one-based row is kept as parameter 5 so later handling knows which slot
                    // was requested.
                    this.setParam(5, new ByteValue(row + 1));
                    Messenger.prepare();
                    Messenger.send(2408, args);
                    return;
                }
                if (typeId == 228004) {
                    Variant[] args;
                    (args = Messenger.createArgs(2))[0].setShortValue((short) 10);
                    args[1].setByteValue(0);
                    Messenger.prepare();
                    Messenger.send(2408, args);
                    return;
                }
                if (typeId == 228005) {
                    Variant[] args;
                    (args = Messenger.createArgs(2))[0].setShortValue((short) 4);
                    args[1].setByteValue(0);
                    Messenger.prepare();
                    Messenger.send(2408, args);
                    return;
                }
                return;
            case 229:
                if (typeId == 229007) {
                    Variant[] args;
                    (args = Messenger.createArgs(5))[0].setShortValue((short) 6);
                    args[1].setByteValue(0);
                    args[2].setIntValue(((ByteValue) this.getItem(0)).getValue2());
                    args[3].setIntValue(((ByteValue) this.display.columns.elementAt(0)).value);
                    args[4].setIntValue(0);
                    Messenger.prepare();
                    Messenger.send(2408, args);
                    return;
                }
                if (typeId == 229008) {
                    Variant[] args;
                    (args = Messenger.createArgs(5))[0].setShortValue((short) 6);
                    args[1].setByteValue(0);
                    args[2].setIntValue(((ByteValue) this.getItem(0)).getValue2());
                    args[3].setIntValue(((ByteValue) this.display.columns.elementAt(0)).value);
                    // The two controls differ only in the last argument, 0 for 229007 and 1 for
                    // 229008.
                    args[4].setIntValue(1);
                    Messenger.prepare();
                    Messenger.send(2408, args);
                    return;
                }
                if (typeId == 229010) {
                    Variant[] args;
                    (args = Messenger.createArgs(3))[0].setShortValue((short) 8);
                    args[1].setIntValue(((ByteValue) this.getItem(0)).getValue2());
                    int mark = ((Widget) this.getChild2(229011)).pressedState;
                    args[2].setIntValue(mark);
                    Messenger.prepare();
                    Messenger.send(2408, args);
                    return;
                }
                if (typeId >= 229001 && typeId <= 229005) {
                    // Seed quality names start at index 146 of the shared name table, so quality 0
                    // reads entry 146.
                    int qualityIndex = ((ByteValue) this.display.columns.elementAt(1)).value + 146;
                    String message = "你当前种子品质是:" + Config.qualityNames[qualityIndex] + ",点击刷新可以刷新种子品质!";
                    WindowManager.getInstance().openTimedWnd(message, 1000L);
                    return;
                }
                if (typeId == 229011) {
                    // Option menu id 34 lists the two seed types. Its answer comes back through
                    // the fixed code handled below.
                    NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, new String[]{"金钱类型", "经验类型"}, this);
                    return;
                }
                if (code == 1789450000) {
                    String selectedText;
                    int seedType;
                    // Only the money label maps to type 1. Any other choice, including the
                    // experience label, maps to 2. The control's pressedState is updated to match
                    // before sending.
                    if ((selectedText = NetMessageHandler.getSelectedText(10)).equals("金钱类型")) {
                        ((Widget) this.getChild2(229011)).pressedState = 1;
                        seedType = 1;
                    } else {
                        ((Widget) this.getChild2(229011)).pressedState = 2;
                        seedType = 2;
                    }
                    Variant[] args;
                    (args = Messenger.createArgs(3))[0].setShortValue((short) 2);
                    args[1].setByteValue(((ByteValue) this.getItem(0)).getValue2());
                    args[2].setByteValue(seedType);
                    Messenger.prepare();
                    Messenger.send(2408, args);
                }
                return;
            case 242:
                {
                    // Parameter 2 must hold the mount id for every code in this window, since it
                    // is read before the code is checked.
                    int mountId = ((Variant) this.getParam(2)).getValue();
                    if (code == 1789450000) {
                        GameEngine.openMountMenu(this);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(242) + 2) {
                        Screen inputScreen;
                        String name;
                        // An empty name shows message 152 and sends nothing. A non-empty name is
                        // sent as is.
                        if ((name = GameEngine.readText(inputScreen = WindowManager.getInstance().findWnd(1))).equals("")) {
                            WindowManager.getInstance().openTimedWnd(Config.messages[152], 1000L);
                            return;
                        }
                        Messenger.prepare();
                        Messenger.send(1130, new ShortValue((short) 15), new IntItem(mountId), new BalanceMessage(name));
                        // In panel modes 0 and 2, the rename is followed by a mount command for
                        // the same id.
                        if (MountPanelController.getInstance().mode == 0 || MountPanelController.getInstance().mode == 2) {
                            MountPanelController.getInstance();
                            MountPanelController.sendMountCommand(mountId);
                        }
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(242) + 1) {
                        Messenger.prepare();
                        Messenger.send(1130, new ShortValue((short) 1), new ByteValue((byte) 0), new IntItem(mountId));
                        WindowManager.getInstance().closeWndById(242);
                        return;
                    }
                    return;
                }
            case 251:
                if (code == 1789450000) {
                    this.display.openGroupMenu(this);
                }
                return;
            case 252:
                {
                    if (code == 1789450000) {
                        this.display.openSkillMenu(this);
                        return;
                    }
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(252) + 1) {
                        Item good;
                        if ((good = this.display.getSelectedGood(this)) == null) {
                            return;
                        }
                        Screen inputScreen = WindowManager.getInstance().findWnd(1);
                        short count;
                        // The typed number is cast to short before the 1-to-999 test, so a value
                        // outside short range wraps first. An invalid count shows the second entry
                        // of the split message string.
                        if ((count = (short) ((TextCell) inputScreen.getChild2(1003)).getNumber()) > 0 && count <= 999) {
                            Variant[] args;
                            (args = Messenger.createArgs(4))[0].setByteValue(3);
                            args[1].setByteValue(1);
                            args[2].setIntValue((int) good.code);
                            args[3].setIntValue(count);
                            Messenger.prepare();
                            Messenger.send(1508, args);
                            return;
                        }
                        String[] parts = GameUtil.splitString(Widget.lookupIn("otherStr_2", "str3", "data1"), ",");
                        WindowManager.getInstance().openTimedWnd(parts[1], 0L);
                        return;
                    }
                    return;
                }
            case 254:
                {
                    WindowManager.getInstance();
                    if (code == WindowManager.wndIdToKey(254) + 2) {
                        try {
                            MyMidlet.m_Midlet.platformRequest("http://wap.game.example/account_game.php");
                            return;
                        } catch (Exception e1) {
                            return;
                        }
                    }
                    return;
                }
            case 278:
                if (code == 1789450000) {
                    resources.openBag(this);
                }
                return;
            case 372:
                {
                    ActionPage topPage;
                    // A top window in the 28000 range is the bid choice menu. The automatic bid
                    // sends the price in item 1 at once. The manual bid opens an input dialog. The
                    // choice window is closed in both cases.
                    if ((topPage = WindowManager.getInstance().getTopWnd()).getWndId() / 1000 == 28) {
                        ChargeItem choice;
                        String choiceText;
                        // The label text is trimmed before comparison, so padding around the
                        // option text does not matter.
                        if ((choiceText = (choice = (ChargeItem) topPage.getActiveChild()).getLabel().getText().trim()).equals("[自动出价]")) {
                            Variant price = this.getItem(1);
                            Messenger.prepare();
                            Messenger.send(1009, new ShortValue((short) 157), new ByteValue(0), price);
                        } else if (choiceText.equals("[手动出价]")) {
                            WindowManager.getInstance();
                            WindowManager.getInstance();
                            WindowManager.getInstance().openDialogEx((String) this.getParam(0), "手动出价",
                                    WindowManager.wndIdToKey(372) + Config.dialogX,
                                    WindowManager.wndIdToKey(372) + Config.dialogY, true, this, null, 2, 11);
                        }
                        WindowManager.getInstance().closeWndById(28);
                        return;
                    }
                    // From input window 1, only codes ending in 01 send the typed price together
                    // with the stored one.
                    if (topPage.getWndId() / 1000 == 1 && code % 100 == 1) {
                        TextCell priceCell = (TextCell) topPage.getChild2(1003);
                        Variant price = this.getItem(1);
                        Messenger.prepare();
                        Messenger.send(1009, new ShortValue((short) 158), new ByteValue(0), price, new IntItem(priceCell.getNumber()));
                    }
                    return;
                }
            case 375:
                this.display.handleEvent(this, code);
                return;
            case 398:
                this.display.handleKey(code, this);
                return;
            default:
                return;
        }
        // reached from window 96, and from window 72 after its own handling
        WindowManager.getInstance();
        if (code == WindowManager.wndIdToKey(96) + 1) {
            GridMenu grid = (GridMenu) this.getChild2(96010);
            Variant[] slots;
            // The grid order is a flat cell index, so dividing by the column count gives the row.
            // Order 7 with 3 columns gives row 2. Nothing is sent when getSlotsAt returns null.
            if ((slots = EffectUtil.getSlotsAt((Vector) null, grid.getOrder() / grid.getColumnCount())) != null) {
                GameView.setNetworkFlags(true, false);
                Variant[] args;
                (args = Messenger.createArgs(3))[0].setShortValue((short) 3);
                args[1].setByteValue(EffectUtil.rechargeTypeOf(this.getItem(0).getValue()));
                args[2].setIntValue(slots[0].getValue());
                Messenger.prepare();
                Messenger.send(1519, args);
            }
            return;
        }
        if (typeId == 96001) {
            settings.openSupport(this);
            return;
        }
        if (typeId == 96002) {
            WindowManager.getInstance().closeWndById(96);
        }
    }

}
