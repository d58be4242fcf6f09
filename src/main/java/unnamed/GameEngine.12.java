package unnamed;

import java.util.Vector;

public final class GameEngine extends MenuBase {

    private void showEquipMenu(Screen bg1, Item bp1) {
        String[] options = null;
        byte storageType = getStorageType(bg1);
        Item item2 = bp1;
        long code = item2.code;
        switch (storageType) {
        case 1:
        case 2:
            if ((Item.isInCategory(100, code) && !Item.isInCategory(209, code) || Item.isInCategory(110, code))
                    && !Item.isInCategory(50, code) && !Item.isInCategory(60, code)
                    && !Item.isInCategory(209, code) && !Item.isInCategory(12, code)) {
                options = new String[] {
                    Resources.itemMenuLabels[1], Resources.itemMenuLabels[0],
                    Resources.itemMenuLabels[2], Resources.itemMenuLabels[4],
                    Resources.itemMenuLabels[5], Resources.itemMenuLabels[6],
                    Resources.itemMenuLabels[7]
                };
            } else if (Item.isInCategory(60, code)) {
                options = new String[] {
                    Resources.itemMenuLabels[1], Resources.itemMenuLabels[0],
                    Resources.itemMenuLabels[2], Resources.itemMenuLabels[4],
                    Resources.itemMenuLabels[5], Resources.itemMenuLabels[6]
                };
            } else if (Item.isInCategory(50, code)) {
                options = new String[] {
                    Resources.itemMenuLabels[1], Resources.itemMenuLabels[0],
                    Resources.itemMenuLabels[2],
                    Resources.itemMenuLabels[5], Resources.itemMenuLabels[6]
                };
            } else if (Item.isInCategory(396, code) || Item.isInCategory(37, code)) {
                if (bp1 != null && bp1.isAvailable()) {
                    options = new String[] {
                        Resources.itemMenuLabels[1], Resources.itemMenuLabels[0],
                        Resources.itemMenuLabels[2], Resources.itemMenuLabels[3],
                        Resources.itemMenuLabels[5], Resources.itemMenuLabels[6]
                    };
                } else {
                    options = new String[] {
                        Resources.itemMenuLabels[1], Resources.itemMenuLabels[0],
                        Resources.itemMenuLabels[2],
                        Resources.itemMenuLabels[5], Resources.itemMenuLabels[6]
                    };
                }
            } else if (Item.isInCategory(39, code) || Item.isInCategory(40, code)
                    || Item.isInCategory(209, code) || Item.isInCategory(12, code)) {
                if (bp1 != null && bp1.isAvailable()) {
                    options = new String[] {
                        Resources.itemMenuLabels[0], Resources.itemMenuLabels[2],
                        Resources.itemMenuLabels[3],
                        Resources.itemMenuLabels[5], Resources.itemMenuLabels[6]
                    };
                } else if (Item.isInCategory(209, code) || Item.isInCategory(12, code)) {
                    options = new String[] {
                        Resources.itemMenuLabels[0], Resources.itemMenuLabels[2],
                        Resources.itemMenuLabels[4],
                        Resources.itemMenuLabels[5], Resources.itemMenuLabels[6]
                    };
                } else {
                    options = new String[] {
                        Resources.itemMenuLabels[0], Resources.itemMenuLabels[2],
                        Resources.itemMenuLabels[5], Resources.itemMenuLabels[6]
                    };
                }
            } else if (bp1 != null && bp1.isAvailable()) {
                options = new String[] {
                    Resources.itemMenuLabels[0], Resources.itemMenuLabels[2],
                    Resources.itemMenuLabels[3],
                    Resources.itemMenuLabels[5], Resources.itemMenuLabels[6]
                };
            } else {
                options = new String[] {
                    Resources.itemMenuLabels[0], Resources.itemMenuLabels[2],
                    Resources.itemMenuLabels[5], Resources.itemMenuLabels[6]
                };
            }
            break;
        case 4:
            if ((bp1.tier & 2) != 0) {
                options = new String[] {
                    Resources.itemMenuLabels[0], Resources.itemMenuLabels[3],
                    Resources.itemMenuLabels[5]
                };
            } else {
                options = new String[] {
                    Resources.itemMenuLabels[0], Resources.itemMenuLabels[3],
                    Resources.itemMenuLabels[5], Resources.itemMenuLabels[6]
                };
            }
            if (Item.toUnsigned((int) code) > Item.toUnsigned(-594967297)
                    && Item.toUnsigned((int) code) <= Item.toUnsigned(-494967297)) {
                if ((bp1.tier & 2) != 0) {
                    options = new String[] {
                        Resources.itemMenuLabels[1], Resources.itemMenuLabels[0],
                        Resources.itemMenuLabels[2], Resources.itemMenuLabels[5]
                    };
                } else {
                    options = new String[] {
                        Resources.itemMenuLabels[1], Resources.itemMenuLabels[0],
                        Resources.itemMenuLabels[2], Resources.itemMenuLabels[5],
                        Resources.itemMenuLabels[6]
                    };
                }
            }
            break;
        case 8:
            options = new String[] {
                Resources.itemMenuLabels[0], Resources.itemMenuLabels[5],
                Resources.itemMenuLabels[6], Resources.itemMenuLabels[8]
            };
            break;
        case 100:
            if (!Item.isInCategory(79, code) && !Item.isInCategory(80, code)) {
                if (Item.isInCategory(81, code)) {
                    options = new String[] {
                        "1\u67e5\u770b", "2\u88c5\u5907", "3\u541e\u566c"
                    };
                }
            } else {
                options = new String[] { "1\u67e5\u770b" };
            }
            break;
        }
        if (options != null) {
            NetMessageHandler.numberedOptions = true;
            NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, options, bg1);
        }
    }

    public static void showCurrencyInfo(Screen bg1, int childId) {
        int silver = ((IntItem) GameWorld.bvState.list.elementAt(15)).value;
        int reserveMoney = GameWorld.bvState.countOf(40);
        StringBuffer buffer;
        StringBuffer buffer1 = GameUtil.appendText(
                buffer = GameUtil.appendText(
                        (StringBuffer) null,
                        (new StringBuffer()).append("*0\u94f6\u4e24:")
                                .append(GameUtil.formatMoneyText(silver))
                                .append("_*0\u50a8\u5907\u91d1:")
                                .append(GameUtil.formatMoneyText(reserveMoney))
                                .append("_*0 \u4ed9\u6676:").toString()),
                (new StringBuffer()).append("").append(GameWorld.bvState.countOf(17))
                        .toString());
        ((PageView) bg1.getChild2(childId)).clearAll();
        ((PageView) bg1.getChild2(childId)).setText(buffer1.toString());
    }

    public final void sendPetAttributes(Screen bg1) {
        int[] primaryMap = { 1, 3, 5 };
        int[] secondaryMap = { 2, 4, 6 };
        int[] slotIndexes = { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27 };
        int[] attrCodes = {
                21031, 21011, 21021, 22031, 22021, 22011, 24011,
                24021, 23011, 23021, 25021, 25011
        };
        int petCode = (((IntItem) bg1.getItem(2)).value + 1) * 100000
                + (((IntItem) bg1.getItem(0)).value + 1) * 100
                + (((IntItem) bg1.getItem(2)).value + 1) * 10
                + ((IntItem) bg1.getItem(1)).value + 1;
        DataWriter writer;
        (writer = new DataWriter()).writeShort(1001);
        bg1.getClass();
        String name = ((TextCell) bg1.getChild2(10006)).getText().toString();
        try {
            writer.writeString(name);
        } catch (Exception e) {
        }
        writer.writeIntValue(petCode);
        writer.writeByteValue(
                (((IntItem) bg1.getItem(0)).value + 1) * 10
                        + (((IntItem) bg1.getItem(1)).value + 1));
        if (((IntItem) bg1.getItem(2)).value == 0) {
            writer.writeByteValue(primaryMap[((IntItem) bg1.getItem(1)).value]);
        } else {
            writer.writeByteValue(secondaryMap[((IntItem) bg1.getItem(1)).value]);
        }
        writer.writeIntValue(HttpSender.protocolVersion);
        String[] parts = GameUtil.splitString(
                Widget.replace("player_attr", "str4", "data1"), ",");
        writer.writeIntValue(attrCodes[((IntItem) bg1.getItem(3)).value
                + (((IntItem) bg1.getItem(0)).value << 1)]);
        writer.writeString(parts[slotIndexes[((IntItem) bg1.getItem(3)).value
                + (((IntItem) bg1.getItem(0)).value << 1)]]);
        bg1.getClass();
        GridMenu menu;
        int slot = (menu = (GridMenu) bg1
                .getChild2(10024)).indices[0] % 3;
        writer.writeByteValue(slot);
        NetMessageHandler handler = this.netHandler;
        DataWriter writerCopy = writer;
        handler.dispatchSecondary(writer.bytes.toByteArray());
        GameView.setNetworkFlags(true, false);
        String[] lastLogin;
        if ((lastLogin = GameUtil.loadLastLogin()) != null && lastLogin.length >= 3) {
            GameUtil.saveLastLogin(lastLogin[0], lastLogin[1], lastLogin[2], slot);
        }
    }

    public final void sendSelectedPet(Screen bg1) {
        if (this.account == null) {
            return;
        }
        bg1.getClass();
        GridMenu menu;
        int rowIndex = (menu = (GridMenu) bg1
                .getChild2(10016)).indices[0] / 2;
        Vector rows;
        if ((rows = (Vector) bg1.getItemValue(9)) == null) {
            return;
        }
        Variant[] fields;
        if (rowIndex >= 0 && rowIndex < rows.size()
                && (fields = (Variant[]) rows.elementAt(rowIndex)) != null) {
            int netSetting = GameUtil.loadNetSetting();
            DataWriter writer;
            (writer = new DataWriter()).writeShort(1090);
            writer.writeString(this.account);
            writer.writeString(this.password);
            writer.writeString(fields[1].toString());
            writer.writeIntValue(1);
            writer.writeByteValue(netSetting);
            writer.writeIntValue(311);
            writer.writeString(NetMessageHandler.loadClientId());
            GameUtil.saveAccount(this.account, this.password);
            GameUtil.reportLogin(rowIndex, netSetting, serverId,
                    fields[1].toString(), fields[0].toString());
            NetMessageHandler handler = this.netHandler;
            DataWriter writerCopy = writer;
            handler.dispatchPrimary(writer.bytes.toByteArray());
            GameView.setNetworkFlags(false, true);
            GameUtil.saveLastLogin(this.account, this.password,
                    fields[1].toString(), 0);
            return;
        }
    }

    private void checkAndSaveAccount(Screen bg1, String account, String password) {
        if (account.trim().equals("")) {
            WindowManager.getInstance().openTimedWnd(
                    Resources.otherStrings[376], 1000L);
            bg1.getClass();
            bg1.notifySelected(2015);
            return;
        }
        if (!GameUtil.isAlnumText(account.trim())) {
            WindowManager.getInstance().openTimedWnd(
                    Resources.otherStrings[377], 1000L);
            bg1.getClass();
            bg1.notifySelected(2015);
            return;
        }
        if (password.trim().equals("")) {
            WindowManager.getInstance().openTimedWnd(
                    Resources.otherStrings[378], 1000L);
            bg1.getClass();
            bg1.notifySelected(2016);
            return;
        }
        if (!GameUtil.isAlnumText(password.trim())) {
            WindowManager.getInstance().openTimedWnd(
                    Resources.otherStrings[379], 1000L);
            bg1.getClass();
            bg1.notifySelected(2016);
            return;
        }
        WindowManager.getInstance().getOrOpenWnd(10);
        this.account = account;
        this.password = password;
        WindowManager.getInstance().closeWndById(2);
        startConnection(true, (String) null);
    }

    public final void handleUiEvent(Screen bg1) {
        bg1.getClass();
        String user = ((TextCell) bg1.getChild2(2015)).getText()
                .toString();
        bg1.getClass();
        String pass = ((TextCell) bg1.getChild2(2016)).getText()
                .toString();
        int typeId;
        int id = typeId = bg1.getActiveChild().typeId;
        bg1.getClass();
        if (id == 2015) {
            String message = Resources.otherStrings[371];
            bg1.getClass();
            InputBox.showInput(message, 13, 4,
                    ((TextCell) bg1.getChild2(2015)).getText()
                            .toString(), bg1.ownerListener);
            return;
        }
        bg1.getClass();
        if (typeId == 2016) {
            String message = Resources.otherStrings[372];
            bg1.getClass();
            InputBox.showInput(message, 13, 65536,
                    ((TextCell) bg1.getChild2(2016)).getText()
                            .toString(), bg1.ownerListener);
            return;
        }
        bg1.getClass();
        if (typeId == 2006) {
            String[] savedAccount = GameUtil.loadSelectedAccount(
                    "PET_OL_Login_Acount", 1, 0);
            String[] savedLine = GameUtil.loadSelectedAccount(
                    "PET_OL_Login_Line", 1, 0);
            int netSetting = GameUtil.loadNetSetting();
            if (savedAccount != null
                    && user.equals(savedAccount[0])
                    && pass.equals(savedAccount[1])
                    && !" ".equals(savedLine[3])) {
                if (this.isConnecting()) {
                    return;
                }
                this.sendLoginRequest(savedAccount[0], savedAccount[1],
                        savedLine[3]);
                String[] lastLogin;
                if ((lastLogin = GameUtil.loadLastLogin()) == null
                        || lastLogin.length < 4
                        || lastLogin.length >= 4
                        && !savedAccount[0].equals(lastLogin[0])) {
                    GameUtil.saveLastLogin(savedAccount[0], savedAccount[1],
                            savedLine[3], 0);
                }
                return;
            }
            if (!user.equals("") && !pass.equals("")) {
                GameUtil.saveAccount(user, pass);
                GameUtil.reportLogin(0, netSetting, -1, "", "");
            }
            this.checkAndSaveAccount(bg1, user, pass);
            return;
        }
        bg1.getClass();
        if (typeId == 2007) {
            String[] saved;
            if ((saved = GameUtil.loadSelectedAccount(
                    "PET_OL_Login_Acount", 1, 0)) != null) {
                this.checkAndSaveAccount(bg1, user, pass);
                return;
            }
            if (!NetSender.getInstance().sendEnterRequest()) {
                return;
            }
            LabelItem bd1;
            (bd1 = new LabelItem("正在注册...", Resources.colorTable[9], 0))
                    .setSize(90, 24);
            bg1.getClass();
            bd1.typeId = 2099;
            bd1.setPosition(GameView.screenWidth - bd1.width >> 1,
                    (GameView.screenHeight >> 1) - 40);
            bd1.setMarked(true);
            bg1.onChildRemoved(bd1);
            bg1.getClass();
            bg1.notifySelected(2099);
            return;
        }
        bg1.getClass();
        if (typeId == 2010) {
            WindowManager.getInstance().getOrOpenWnd(253);
            return;
        }
        bg1.getClass();
        if (typeId == 2011) {
            WindowManager wnd = WindowManager.getInstance();
            String title = Resources.otherStrings[400];
            WindowManager.getInstance();
            int posX = WindowManager.wndIdToKey(2) + 2;
            WindowManager.getInstance();
            wnd.openDialog(title, "", posX,
                    WindowManager.wndIdToKey(2) + 102, false, bg1, null);
            return;
        }
        bg1.getClass();
        if (typeId == 2008) {
            showPanel(0);
            return;
        }
        bg1.getClass();
        if (typeId == 2009) {
            WindowManager wnd = WindowManager.getInstance();
            String title = Resources.otherStrings[400];
            WindowManager.getInstance();
            int posX = WindowManager.wndIdToKey(2) + 5;
            WindowManager.getInstance();
            wnd.openDialog(title, "", posX,
                    WindowManager.wndIdToKey(2) + 101, false, bg1, null);
            return;
        }
        bg1.getClass();
        if (typeId == 2025) {
            bg1.getClass();
            GridMenu menu;
            if ((menu = (GridMenu) bg1
                    .getChild2(2026)).isEmpty()) {
                bg1.getClass();
                bg1.deselect(2026);
                return;
            }
            String[] accounts;
            if ((accounts = GameUtil.loadAccountList()) != null) {
                int length;
                if ((length = accounts.length) > 5) {
                    length = 5;
                }
                GridMenu menu2 = menu;
                menu.resize(length * menu.columnWidths.length);
                for (int index = 0; index < length; index++) {
                    LabelItem bd1;
                    (bd1 = new LabelItem("", 0, 0, 0, 0)).setText(accounts[index]);
                    bd1.styleFlags = 2048;
                    menu.setItem(bd1, index << 1);
                    LabelItem bd2;
                    (bd2 = new LabelItem("", 0, 0, 0, 0)).setIcon(new Glyph(52));
                    menu.setItem(bd2, (index << 1) + 1);
                }
            } else {
                menu.resize(3);
            }
            int cursor = 0;
            GridMenu menu2 = menu;
            menu.indices[0] = cursor;
            bg1.getClass();
            Screen.switchTo(bg1, 2026, true, true);
            return;
        }
        bg1.getClass();
        if (typeId == 2026) {
            bg1.getClass();
            GridMenu menu;
            int length = (menu = (GridMenu) bg1
                    .getChild2(2026)).columnWidths.length;
            GridMenu menu2 = menu;
            int slot;
            int row = (slot = menu.indices[0]) / length;
            if (slot > 0) {
                if ((slot + 1) % length == 0) {
                    int index4 = slot;
                    GridMenu menu5 = menu2;
                    if (menu2.items4[index4] != null) {
                        bg1.setItem(1, new IntItem(row));
                        bg1.getClass();
                        bg1.deselect(2026);
                        bg1.getClass();
                        bg1.notifySelected(2015);
                        WindowManager wnd = WindowManager.getInstance();
                        WindowManager.getInstance();
                        int posX = WindowManager.wndIdToKey(2) + 6;
                        WindowManager.getInstance();
                        wnd.openDialog("您确定要从列表中删除此账号吗？", "", posX,
                                WindowManager.wndIdToKey(2) + 101, false, bg1, null);
                        return;
                    }
                }
            }
            this.applyLoginInfo(bg1,
                    GameUtil.loadSelectedAccount(
                            "PET_OL_Login_Acount", 1, row),
                    GameUtil.loadSelectedAccount(
                            "PET_OL_Login_Line", 1, 0));
        }
    }

    public final void sendLoginRequest(String account, String password, String lineInfo) {
        DataWriter writer;
        int netSetting = GameUtil.loadNetSetting();
        startConnection(false, (String) null);
        (writer = new DataWriter()).writeShort(1067);
        writer.writeString(account);
        writer.writeString(password);
        writer.writeString(lineInfo);
        writer.writeIntValue(311);
        writer.writeString(NetMessageHandler.loadClientId());
        writer.writeByteValue(netSetting);
        this.account = account;
        this.password = password;
        NetMessageHandler handler = this.netHandler;
        DataWriter writerCopy = writer;
        handler.dispatchPrimary(writer.bytes.toByteArray());
        this.netHandler.primaryChannel.start();
    }

    public static void applyLoginInfo(Screen bg1, String[] account, String[] line) {
        if (account != null) {
            bg1.getClass();
            ((TextCell) bg1.getChild2(2015)).setText(account[0]);
            bg1.getClass();
            ((TextCell) bg1.getChild2(2016)).setText(account[1]);
            String[] cnNumbers = {
                "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"
            };
            if ((serverId = (byte) Integer.parseInt(line[2])) == -1) {
                bg1.getClass();
                ((LabelItem) bg1
                        .getChild2(2022)).setText("无");
            } else {
                String lineName = line[3];
                bg1.getClass();
                ((LabelItem) bg1.getChild2(2022))
                        .setText(
                                (new StringBuffer()).append(lineName).append("  ")
                                        .append(cnNumbers[serverId]).append("线")
                                        .toString());
            }
            int lineCode = Integer.parseInt(line[1]);
            bg1.notifyResult(lineCode);
            GameUtil.saveNetSetting(lineCode);
            GameUtil.saveAccount(account[0], account[1]);
            String extra = "";
            if (line.length > 4) {
                extra = line[4];
            }
            GameUtil.reportLogin(Integer.parseInt(line[0]), lineCode,
                    serverId, line[3], extra);
        } else {
            bg1.getClass();
            ((TextCell) bg1.getChild2(2015)).setText("");
            bg1.getClass();
            ((TextCell) bg1.getChild2(2016)).setText("");
            bg1.getClass();
            ((LabelItem) bg1.getChild2(2022))
                    .setText("无");
            NetMessageHandler.busy = false;
            bg1.getClass();
            ((LabelItem) bg1.getChild2(2020))
                    .setText((new StringBuffer())
                            .append(((BalanceMessage) bg1.getItem(0)).getText())
                            .append(Resources.otherStrings[351]).toString());
            GameUtil.saveNetSetting(0);
            bg1.getClass();
            ((LabelItem) bg1.getChild2(2007)).setIcon(new Glyph(5756820, 10));
        }
        bg1.getClass();
        bg1.deselect(2026);
        bg1.getClass();
        bg1.notifySelected(2015);
    }

    public final void sendAccountInfo(String account, String password) {
        DataWriter writer;
        (writer = new DataWriter()).writeShort(1055);
        writer.writeByteValue(5);
        writer.writeString(account);
        writer.writeString(password);
        NetMessageHandler handler = this.netHandler;
        DataWriter writerCopy = writer;
        handler.dispatchPrimary(writer.bytes.toByteArray());
    }

    public static void sendItemAction(int value) {
        Variant[] fields;
        (fields = NetSender.createFields(7))[0].setIntValue(0);
        fields[1].setIntValue(GameWorld.bvState.getCount());
        fields[2].setShortValue((short) 0);
        fields[3].setShortValue((short) 0);
        fields[4].setShortValue((short) 0);
        fields[5].setIntValue(value);
        fields[6].setShortValue((short) 152);
        NetSender.getInstance();
        NetSender.sendPacket(1010, fields);
    }

    // Picks the server address and, if requested, restarts the connection thread
    public final void startConnection(boolean z, String address) {
        Object unused = null;
        NetMessageHandler.batched = true;
        String url;
        if (address != null) {
            url = address;
        } else if (NetMessageHandler.busy) {
            url = NetMessageHandler.getServerAddress("http://", true);
        } else {
            url = Resources.otherStrings[5];
        }
        this.netHandler.primaryChannel.title = url;
        BaseThread.threadCount = 0;
        BaseThread.sequence = 0;
        if (z) {
            resetConnection();
            this.netHandler.primaryChannel.start();
        }
        GameView.reinitialize();
        GameView.setNetworkFlags(false, true);
    }

    // Displays network traffic statistics (sent/received KB, online time)
    public static void showFlowStatistics() {
        Screen bg1;
        (bg1 = WindowManager.getInstance().getOrOpenWnd(102))
                .setItem(0, new IntItem(3));
        bg1.setLabels("流量统计", "清除", "返回");
        bg1.getClass();
        PageView page;
        (page = (PageView) bg1.getChild2(102001)).clearAll();
        page.setText("*0");
        String[] flowData = GameUtil.loadSelectedAccount(
                "PET_OL_FlowData", 1, 0);
        long sent = 0L;
        long received = 0L;
        int savedMinutes = 0;
        if (flowData != null) {
            sent = Long.parseLong(flowData[0]);
            received = Long.parseLong(flowData[1]);
            savedMinutes = Integer.parseInt(flowData[2]);
        }
        long sessionMinutes = (System.currentTimeMillis() - GameView.lastPingTime)
                / 60000L;
        page.setText((new StringBuffer()).append("*9在线时长：*0")
            .append((System.currentTimeMillis() - GameView.lastSyncTime) / 60000L)
            .append("分钟").toString());
        page.setText((new StringBuffer()).append("*9接收数据：*0")
            .append((received + GameView.lastLoadTime) / 1024L).append("KB")
            .toString());
        page.setText((new StringBuffer()).append("*9发送数据：*0")
            .append((sent + GameView.lastSaveTime) / 1024L).append("KB")
            .toString());
        page.setText((new StringBuffer()).append("*9总时长：*0")
            .append((savedMinutes + sessionMinutes) / 60L).append("小时")
            .append((savedMinutes + sessionMinutes) % 60L).append("分钟")
            .toString());
        page.setSize(0, page.getTotalHeight());
    }

    // Accumulates and saves network traffic and session time statistics
    public static void saveFlowData() {
        int minutes = (int) ((System.currentTimeMillis() - GameView.lastPingTime)
                / 60000L);
        GameView.lastPingTime = System.currentTimeMillis();
        String[] flowData = GameUtil.loadSelectedAccount(
                "PET_OL_FlowData", 1, 0);
        long sent = 0L;
        long received = 0L;
        int savedMinutes = 0;
        if (flowData != null) {
            sent = Long.parseLong(flowData[0]);
            received = Long.parseLong(flowData[1]);
            savedMinutes = Integer.parseInt(flowData[2]);
        }
        GameUtil.saveFlowStats(GameView.lastSaveTime + sent,
                GameView.lastLoadTime + received, minutes + savedMinutes);
        GameView.lastSaveTime = 0L;
        GameView.lastLoadTime = 0L;
    }

    public static void handleActivatePet(ActionPage aw1) {
        byte type;
        if ((type = aw1.getType()) == 2) {
            NetSender.getInstance();
            NetSender.sendPacket(
                    1608,
                    new ShortValue((short) 2),
                    new IntItem(
                            376009));
            GameView.setNetworkFlags(true, true);
            return;
        }
        if (type == 4) {
            GridMenu menu = (GridMenu) aw1.getChild2(4);
            GridMenu menu2 = menu;
            int cell;
            if ((cell = menu.indices[0]) % 4 == 1) {
                int cellIndex = cell;
                GridMenu menu4 = menu2;
                Widget item;
                if ((item = menu2.items4[cellIndex]) != null) {
                    if (((LabelItem) item).getText().equals("激活")) {
                        NetSender.getInstance();
                        NetSender.sendPacket(1103,
                                new ShortValue(
                                        (short) 36),
                                new Variant((byte) 0),
                                new Variant(item.disabledState),
                                new Variant(item.pressedState));
                        return;
                    }
                    NetSender.getInstance();
                    NetSender.sendPacket(
                            1103,
                            new ShortValue(
                                    (short) 34),
                            new Variant(item.disabledState),
                            new Variant(item.pressedState));
                }
            }
        }
    }

    public static void handleItemCommand(ActionPage aw1) {
        byte type;
        if ((type = aw1.getType()) == 2) {
            ActionPage aw2;
            if ((aw2 = (ActionPage) WindowManager.getInstance()
                    .findWnd(600))
                    .getActiveChild() instanceof GridMenu) {
                GridMenu menu;
                int cell = (menu = (GridMenu) aw2
                        .getActiveChild()).indices[0];
                GridMenu menu2 = (GridMenu) aw2.getActiveChild();
                int cellIndex = cell;
                GridMenu menu3 = menu2;
                Widget item = menu2.items4[cellIndex];
                NetSender.getInstance();
                NetSender.sendPacket(
                        1103,
                        new ShortValue(
                                (short) 35),
                        new Variant(item.disabledState),
                        new Variant(item.pressedState));
                Variant[] fields = new Variant[] {
                        new Variant(
                                (short) 33),
                        new Variant(item.disabledState)
                };
                NetSender.getInstance();
                NetSender.sendPacket(
                        1103, fields);
            }
            return;
        }
        if (type == 3) {
            GridMenu menu = (GridMenu) aw1.getChild2(3);
            GridMenu menu2 = menu;
            int cell;
            if ((cell = menu.indices[0]) % 2 == 1) {
                int cellIndex = cell;
                GridMenu menu4 = menu2;
                Widget item;
                if ((item = menu2.items4[cellIndex]) != null) {
                    NetSender.getInstance();
                    NetSender.sendPacket(
                            1103,
                            new ShortValue(
                                    (short) 37),
                            new Variant(((LabelItem) item).buffer[0]));
                }
            }
        }
    }

}
