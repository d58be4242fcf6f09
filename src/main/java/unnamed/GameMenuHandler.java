/*
 * Drives the login flow screens and a paged item grid, building requests and widget contents from
 * server data and locally stored records. Incoming rows are stored on a packet under data key 9,
 * and showScreen turns them into a two-cells-per-row server list, then a server-entry view, then
 * three role slots with a text preview. The item grid pages through the items vector 48 entries at
 * a time: parameter 0 of the packet keeps the page total and parameter 1 keeps the current page
 * between clicks. Outgoing requests are built with a PacketWriter and sent through connection, or
 * sent with ActionSender.
 */
package unnamed;

import java.util.Vector;

public abstract class GameMenuHandler {

    public static GameContext gameContext;
    public static byte mode = 0;
    public String title;
    public String message;
    public static String[] labels;
    public short[] buttons = new short[5];
    public Vector entryList;
    public ScreenHolder owner;
    public Vector backList = null;
    public Vector cardList = null;
    public Vector messageList = null;
    public int selectedIndex = -1;
    public int selectedIndex2 = -1;
    public Vector careerList;
    public Vector entries;
    public int count;
    public Vector activeList;
    public Vector contentList;
    public int activeId = -1;
    public int activeTag = -1;
    public byte subMode;
    public int scrollX;
    public int pendingAction;
    public Vector buttonList;
    public Vector cache;
    public Vector cellList;
    public Vector cache2;
    public Vector iconList;
    public ScreenHolder background2;
    public boolean fade;
    public int firstTick;
    private int currentId;
    private Applicant currentItem = null;
    private long[] timestamps = new long[2];
    public Vector pageLabels;
    public Vector hints;
    public int pageCount;
    public int currentPage;
    public Applicant[] images;
    public UiElement hudElement;
    private Applicant cachedImage;
    public Vector cells;
    private Cursor animator;
    public Vector frames;
    public Vector buffers;
    private static int counter = 0;
    public static IntValue[] itemTemplates = null;
    private Vector matchedSlots = null;
    public static Vector sharedList = null;
    private Object[] extraData;
    private int selectedRow = 0;
    private int columnCount = 1;
    public Vector taskList;
    public long lastRefreshTime;
    private long lastUpdateTime;
    private static ColorValue background;
    public static byte defaultState = -1;
    private Vector groups;
    /**
     * Rows of IntValue[] read by the item grid: [0] item id, [1] name, [2] level, [3] craftable
     * flag (0 means not), [4] quality. A null vector is treated as empty.
     */
    public Vector items;
    public Attributes attributes = new Attributes();
    public static int nextId = 0;
    public Vector childList = new Vector();
    public Vector actionList = new Vector();
    public static byte difficulty = 2;
    public static ScreenRoot defaultSkin;
    public Vector inventoryList;
    public Vector previewList;
    public Vector extraList;
    private static boolean isLoaded = false;
    /**
     * Sends the byte arrays built by sendPing and sendCreateRoleRequest.
     */
    public DialogManager connection;
    /**
     * Its roles vector supplies the three role records that fillRolePreview reads.
     */
    public Dispatcher actionDispatcher;
    public Controller dispatcher;
    public long startTime = 0L;
    public short fadeStep = 0;
    public boolean fading = false;
    private boolean loading = false;
    public boolean enabled = false;
    public static byte connectionState = 0;
    public static short flagBits = 1;
    public Vector auctionList;
    public Vector buyList;
    public Vector applicants;
    public Vector dealList;
    public Vector enemyList;
    public Vector foodList;
    public Vector goodsList;
    public Vector buffList;
    public Vector itemList;
    public Vector itemBar;
    public Vector keyList;
    public Vector bagList;
    public Vector equipList;
    public Vector noteList;
    public Vector orderList;
    public Vector petList;
    public Vector auctionList2;
    public Vector recordList;
    public boolean needsRefresh = false;
    private ScreenRoot[] skinSlots = new ScreenRoot[3];
    public IntValue[] rewardTable = null;
    public static byte menuLevel;
    public static byte menuIndex;
    public static byte menuPage;
    private boolean firstShow = true;

    public static void setupLoginScreen(int value) {
        // Stores the value in parameter 0 of screen 114 before changing which controls are shown.
        LoginScreen loginScreen = (LoginScreen) GameManager.getInstance().getScreen(114);
        loginScreen.getParam(0).setValue(value);
        // 除游客外隐藏部分控件
        if (Constants.player == null || !Constants.player.getName().startsWith("游客")) {
            loginScreen.hide(114004);
            loginScreen.hide(114006);
            Component component = loginScreen.getComponent(114001);
            // Moves control 114001 to the top of 114004, so it takes the place of the control just
            // hidden.
            component.setPosition(0, loginScreen.getComponent(114004).top);
            loginScreen.setEnabled(114001, false, (byte) 0);
        }
        if (Constants.player != null && Constants.player.getAttribute(41) == 0) {
        }
    }

    public final void sendPing() {
        byte[] byteArray;
        {
            // The writer sits in its own block, so only the finished byte array outlives it.
            PacketWriter writer = new PacketWriter();
            writer.write(1073);
            writer.writeInt(311);
            writer.write(DialogManager.getClientInfo());
            byteArray = writer.buffer.toByteArray();
        }
        connection.send(byteArray);
    }

    public final void sendCreateRoleRequest(NetPacket packet) {
        byte[] byteArray;
        int packetId;
        {
            // Read before the writer is built and written last, as the final byte of the request.
            int flag = Drawing.getDeviceFlag();

            PacketWriter writer = new PacketWriter();
            packetId = 1055;
            // Platform 1 sends 1085, platform 2 sends 1086, and any other value keeps 1055.
            if (ResourceTable.platform == 1) {
                packetId = 1085;
            } else if (ResourceTable.platform == 2) {
                packetId = 1086;
            }
            writer.write(packetId);
            writer.writeByte(4);
            writer.write(((InputField) packet.getComponent(114007)).getText().toString());
            writer.write(((InputField) packet.getComponent(114008)).getText().toString());
            writer.write(((InputField) packet.getComponent(114009)).getText().toString());
            writer.write("");
            // readFengBaoId also sets Constants.channelCode and Screen.platformId as a side
            // effect, so those are refreshed whenever this request is built.
            writer.writeInt(readFengBaoId());
            writer.writeInt(loadFengBaoId());
            writer.writeByte(flag);

            byteArray = writer.buffer.toByteArray();
        }

        connection.send(byteArray);
    }

    /**
     * 读取分包配置文件
     */
    public static int readFengBaoId() {
        // Stays 0 if the file cannot be opened or reading fails before the first value.
        int fengBaoId = 0;
        try {
            DataReader reader = new DataReader("/fenbaoid.o");
            int index = 0;
            // Values are taken by position: the first int is the returned id, the second value is
            // a string kept as the channel code, and the third is an int kept as the platform id.
            while (reader.hasNext()) {
                if (index == 0) {
                    fengBaoId = reader.nextInt();
                } else if (index == 1) {
                    Constants.channelCode = reader.nextString() + "";
                } else if (index == 2) {
                    Screen.platformId = reader.nextInt();
                }
                index++;
            }
        } catch (Exception exception) {
        }
        return fengBaoId;
    }

    /**
     * 读取本地保存的ID，没有则生成并保存
     */
    public static int loadFengBaoId() {
        // A missing record means no id has been made yet on this device, so one is created and
        // saved for later calls.
        String fengBaoId = RecordStorage.read("PET_OL_FengBaoID", 1);
        int fengBao = 0;
        if (fengBaoId == null) {
            try {
                // Keeping only the last eight decimal digits of the clock gives a value below
                // 100,000,000, which fits in an int. For example, 1,700,123,456,789 ms gives
                // 23,456,789.
                long randomFengBaoId = System.currentTimeMillis() % 100000000;
                RecordStorage.write("PET_OL_FengBaoID", 1, randomFengBaoId + "");
                // If the write throws, this line is skipped and the method returns 0 without
                // saving anything.
                fengBao = (int) randomFengBaoId;
            } catch (Exception exception) {
            }
        } else {
            fengBao = Integer.parseInt(fengBaoId);
        }
        return fengBao;
    }

    public static boolean configureNetwork() {
        // A missing record is taken as the first run, and only then does network setup happen
        // here.
        String defaultUserId = RecordStorage.read("PET_OL_NetSet", 1);
        if (defaultUserId == null) {
            GameManager.getInstance().showTip("正在为你配置网络，第一次登陆比较慢，请稍等！", 0L);
            NetworkConfigurer networkConfigurer = new NetworkConfigurer();
            networkConfigurer.configure(true);
            Screen.setLoading(false, true);
            // True tells the caller that setup was started now; false means a saved setting
            // already exists.
            return true;
        } else {
            return false;
        }
    }

    public final void onButtonClick(NetPacket packet, int id) {
        label :
        {
            byte type;

            // The option string is compared with the two labels that the type 3 branch offers in
            // its popup menu: view and make.
            if (id == 1789450000) {
                DialogManager.getInstance();
                String option = DialogManager.getSelection(10);
                GridWidget gridWidget = (GridWidget) packet.getComponent(3);
                int currentSlot = gridWidget.selection[0];
                LabelWidget widget = (LabelWidget) gridWidget.cells[currentSlot];
                int id2 = widget.itemId;
                // canMake holds the craftable flag copied from item column [3] in fillPageItems.
                int equipType = widget.canMake;
                if (option.equals("查看")) {
                    ActionSender.getInstance();
                    ActionSender.send(1032, new ByteArg((byte) 2), new IntArg(id2));
                } else if (option.equals("制造")) {
                    // Items with a zero flag show a tip, and nothing is sent.
                    if (equipType == 0) {
                        GameManager.getInstance().showTip("无卷抽不可以制造", 2000L);
                        break label;
                    }
                    ActionSender.getInstance();
                    ActionSender.send(1521, new ShortArg((short) 86), new IntArg(id2));
                }
            } else {
                // Otherwise the focused component decides the action: 5 and 6 move back and
                // forward a page, 1 toggles between the two grids, 4 sends the picked slot, and 3
                // opens the menu.
                type = packet.getFocusedId();
                int pageId = packet.getParam(1).intValue();
                if (type == 5) {
                    changePage(packet, pageId, (byte) 0);
                } else if (type == 6) {
                    changePage(packet, pageId, (byte) 1);
                } else if (type == 1) {
                    ChoiceList choiceList = (ChoiceList) packet.getComponent(type);
                    int isSelected = choiceList.checked;
                    // When checked, the paged grid 3 and its paging controls 5 to 7 are hidden and
                    // grid 4 is shown. When unchecked, the reverse happens and the grid restarts
                    // at page 1.
                    if (isSelected != 0) {
                        choiceList.iconIndex = 4;
                        packet.hide(3);

                        packet.hide(5);
                        packet.hide(6);
                        packet.hide(7);
                        packet.show(4);
                    } else {
                        choiceList.iconIndex = 3;
                        packet.hide(4);
                        packet.show(3);
                        packet.show(5);
                        packet.show(6);
                        packet.show(7);
                        // Passing page 1 with type 0 is clamped back to 1 by changePage, so this
                        // reloads the first page.
                        changePage(packet, 1, (byte) 0);
                    }
                } else if (type == 4) {
                    GridWidget pagedList = (GridWidget) packet.getComponent(type);
                    int slot = pagedList.selection[0];
                    ActionSender.getInstance();
                    ActionSender.send(1608, new ShortArg((short) 2), new IntValue(272022), new IntArg(slot));
                } else if (type == 3) {
                    GridWidget choiceList3 = (GridWidget) packet.getComponent(3);
                    int slot = choiceList3.selection[0];
                    // An empty cell opens no menu.
                    if (choiceList3.cells[slot] == null) {
                        break label;
                    }
                    DialogManager.getInstance();
                    // The literal 02 is octal, which is still 2, giving room for the two option
                    // labels.
                    String[] btn = new String[02];

                    btn[0] = "查看";
                    btn[1] = "制造";
                    DialogManager.showMenu(-1, -1, 1, 34, 0, btn, packet);
                }
            }
        }
    }

    /**
     * 按ID查找条目
     */
    public static IntValue[] findEntryById(Vector items, int param, int param2, int id) {
        // A null vector gives size 0, so the result is null. On duplicate ids the first match
        // wins.
        int size = items == null ? 0 : items.size();
        for (int i = 0; i < size; ++i) {
            IntValue[] item = (IntValue[]) items.elementAt(i);
            // Matches on the first column only.
            if (item[0].intValue() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * 刷新列表，显示第一页
     */
    public final void refreshItemList(NetPacket packet) {
        packet.setCurrent(375001);
        GridWidget gridWidget = (GridWidget) packet.getComponent(3);
        gridWidget.clear();
        // Capacity is one page, 48 cells.
        gridWidget.setCapacity(48);
        Label label = (Label) packet.getComponent(7);
        int size = items != null ? items.size() : 0;
        ((Component) packet.getComponent(6)).state = 3;
        // Pages are counted by rounding up. Size 96 gives 96/48+1 = 3, and since 96 % 48 == 0 it
        // drops to 2. Size 100 gives 3 pages. Size 0 ends as 0 pages.
        int pageSize = size / 48 + 1;
        if ((size % 48) == 0) {
            pageSize--;
        }
        label.clear();
        packet.setCurrent(1);
        // The page total goes into parameter 0, where changePage reads it as its upper clamp.
        packet.getParam(0).setIntValue(pageSize);
        // The first page holds 48 rows at most. A shorter list fills only as many cells as it has
        // rows.
        if (size > 48) {
            fillPageItems(gridWidget, 0, 48);
        } else {
            fillPageItems(gridWidget, 0, size);
        }
        // "*0" is followed by the page number, so page 1 of 3 shows "*01/3".
        label.setText("*01/" + pageSize);
    }

    /**
     * 按照页 来填充数据
     */
    private void fillPageItems(GridWidget list, int start, int end) {
        int slot;

        // Reads rows start to end-1 of items, and the caller must keep end within the vector.
        for (int i = start; i < end; i++) {
            IntValue[] itemInfo = (IntValue[]) items.elementAt(i);
            long price = Applicant.getPrice(itemInfo[0].intValue());
            // The row index i becomes the Applicant's first argument, and the price is looked up
            // by item id.
            Applicant applicant = new Applicant(i, price, 1);
            applicant.name = itemInfo[1].toString();
            applicant.quality = itemInfo[4].intValue();
            LabelWidget labelWidget = new LabelWidget("", 0, 0);

            // The tooltip joins the level and the name, and ends with the cannot-make or can-make
            // text chosen by the craftable flag.
            if (itemInfo[3].intValue() == 0) {
                labelWidget.tooltip = "等级" + itemInfo[2] + "_" + "名字：" + itemInfo[1] + "_" + "不可制造";
            } else {
                labelWidget.tooltip = "等级" + itemInfo[2] + "_" + "名字：" + itemInfo[1] + "_" + "可制造";
            }
            labelWidget.itemId = itemInfo[0].intValue();
            // The item id and flag are kept on the widget so that onButtonClick can read them back
            // from the selected cell.
            labelWidget.canMake = itemInfo[3].intValue();
            labelWidget.setIcon(applicant);
            // Slots are counted from the page start, so each page begins at cell 0. Row 48 on page
            // 2 lands in slot 0.
            slot = i - start;
            list.setCell(labelWidget, slot);
        }
    }

    /**
     * 换页
     */
    private void changePage(NetPacket packet, int id, byte type) {
        int totalPages = packet.getParam(0).intValue();
        GridWidget list = (GridWidget) packet.getComponent(3);
        Label label = (Label) packet.getComponent(7);
        label.clear();

        // Type 0 steps back but never below page 1. Any other type steps forward but never past
        // the stored total. On page 3 of 3, a forward click stays on 3.
        if (type == 0) {
            if (id <= 1) {
                id = 1;
            } else {
                id = id - 1;
            }
        } else if (id >= totalPages) {
            id = totalPages;
        } else {
            id = id + 1;
        }

        list.clear();
        list.setCapacity(48);
        int size = items != null ? items.size() : 0;
        // Page id begins at row (id-1)*48. Page 2 starts at row 48.
        int start = (id - 1) * 48;
        int end = size - id * 48 > 0 && size - id * 48 >= 48 ? (id + 1) * 48 - 1 : size;
        // Shows the new page in the same "*0" + page + "/" + total form as refreshItemList.
        label.setText("*0" + id + "/" + totalPages);
        fillPageItems(list, start, end);
        // Parameter 1 is saved, and onButtonClick passes it back as the starting page on the next
        // click.
        packet.getParam(1).setIntValue(id);
    }

    public final void sendSelectAction(ActionSender action, NetPacket packet) {
        // The byte at position 0 of the action is passed as the first argument to
        // Drawing.readRows.
        byte index = action.getByte(0);
        Vector vector = new Vector();
        // The vector is stored under key 9 before it is filled. showScreen type 0 reads that key,
        // so the rows must be in place before it runs.
        packet.putData(9, vector);
        Drawing.readRows(index, 4, 1, action.payload, vector);
        this.showScreen((byte) 0, packet);
    }

    public final void sendConfirmAction(ActionSender action, NetPacket packet) {
        // Same as sendSelectAction, except the byte is read at position 2 and readRows gets 3
        // instead of 1 as its third argument.
        byte index = action.getByte(2);
        Vector vector = new Vector();
        packet.putData(9, vector);
        Drawing.readRows(index, 4, 3, action.payload, vector);
        showScreen((byte) 0, packet);
    }

    /**
     * 显示登录流程界面：服务器列表、进入服务器、选择角色
     */
    public final void showScreen(byte type, NetPacket packet) {
        Screen.setLoading(false, false);
        if (type == 0) { // 选择游戏服务器
            packet.setTitles(ResourceTable.texts[401], ResourceTable.commandLabels[6], ResourceTable.commandLabels[1]);
            packet.focusMode = 1;

            // With no stored rows, the list is left as it is but still shown and focused.
            Vector vector = (Vector) packet.getData(9);
            if (vector != null) {
                // Status column row[2] indexes both this array and statusColors, so it must be 0
                // to 3: maintenance, good, busy or full.
                String[] statusNames = {"维护", "良好", "繁忙", "爆满"};
                final GridWidget gridWidget = (GridWidget) packet.getComponent(10016);
                gridWidget.selection[0] = 0;
                ((GridWidget) packet.getComponent(10016)).setCapacity(vector.size() << 1);
                final GridWidget gridWidget2 = (GridWidget) packet.getComponent(10016);
                final short rHeight = 20;
                packet.listHeight = gridWidget2.contentHeight + rHeight;
                final byte[] statusColors = {10, 3, 6, 2};
                gridWidget2.setStyle(260, true);
                final String[] lineRecord = Drawing.loadRecordFields("PET_OL_Login_Line", 1, 0);
                try {
                    // Saved field 0 is used as a row index only when it is below half of
                    // selection[1]. It is then doubled to point at that row's name cell. A
                    // non-numeric field is caught and printed.
                    if (lineRecord != null && Integer.parseInt(lineRecord[0]) < gridWidget2.selection[1] / 2) {
                        gridWidget2.selection[0] = Integer.parseInt(lineRecord[0]) << 1;
                        if (Integer.parseInt(lineRecord[0]) * 25 - Screen.height > 0) {
                            Integer.parseInt(lineRecord[0]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < vector.size(); ++i) {
                    final IntValue[] row = (IntValue[]) vector.elementAt(i);
                    final LabelWidget labelWidget = new LabelWidget(row[0].toString(), gridWidget2.getCellWidth(0), gridWidget2.getCellHeight(0), 0, 0);
                    labelWidget.setStyle(2048, false);
                    labelWidget.textColor = ResourceTable.colors[9];
                    gridWidget2.setCell(labelWidget, i << 1);
                    gridWidget2.setCell(new LabelWidget(statusNames[row[2].intValue()], ResourceTable.colors[statusColors[row[2].intValue()]], 0), (i << 1) + 1);
                    // Saved field 7 is compared with each server name. The row that matches is
                    // selected, and a later match overrides an earlier one.
                    if (lineRecord == null || lineRecord.length <= 7 || !lineRecord[7].equals(row[0].toString())) {
                        continue;
                    }
                    gridWidget2.selection[0] = i << 1;

                    // 让上次登录的服务器行尽量居中显示
                    final int offset = gridWidget2.selection[0] / 2 * gridWidget2.rowHeights[0];
                    int scroll;
                    if (offset > (Screen.height - 50) / 2) {
                        scroll = offset - (Screen.height - 50) / 2;
                    } else {
                        scroll = 0;
                    }
                    // Scroll is capped so the list does not move past its content height less the
                    // visible area, then floored at 0 for short lists.
                    if (scroll > gridWidget2.contentHeight - Screen.height + 50) {
                        scroll = gridWidget2.contentHeight - Screen.height + 50;
                    }
                    if (scroll < 0) {
                        scroll = 0;
                    }
                    packet.scrollOffset = (short) scroll;
                }
            }
            // Hides the entry views and shows only the server list, which gets focus.
            packet.hide(10023);
            packet.hide(10008);
            packet.show(10016);
            packet.setFocus(packet.getComponent(10016));

            Drawing.attachHelp(packet, 1503, null);
            return;
        }

        // 选择游戏服务器成功进来
        if (type == 1) {
            packet.scrollOffset = 0;
            packet.setTitles(ResourceTable.texts[402], ResourceTable.texts[403], ResourceTable.commandLabels[1]);
            packet.show(10008);
            packet.show(10023);
            packet.hide(10016);
            packet.focusMode = -1;
            Drawing.attachHelp(packet, 1504, null);
            // Parameter 0 picks the label action: 5 gives 6, 0 gives 0, and any other value gives
            // 3. The request then carries the value plus one.
            int id = packet.getParam(0).intValue();
            byte index;
            if (id == 5) {
                index = 6;
            } else if (id == 0) {
                index = 0;
            } else {
                index = 3;
            }
            ((LabelWidget) packet.getComponent(10022)).setAction(index);

            ActionSender.getInstance();
            ActionSender.send(1602, new ByteArg((byte) 1), new IntArg(id + 1));
        } else if (type == 2) {
            // 选择角色界面
            packet.scrollOffset = 0;
            packet.setTitles("选择角色", ResourceTable.commandLabels[0], ResourceTable.commandLabels[1]);
            packet.hide(10008);
            packet.hide(10023);
            packet.focusMode = -1;
            // Builds three empty role slots. The selected slot gets border 50 and the others get
            // border 49.
            for (int i = 0; i < 3; ++i) {
                GridWidget gridWidget = (GridWidget) packet.getComponent(10024);
                final LabelWidget labelWidget2 = new LabelWidget("", gridWidget.getCellWidth(0), ((GridWidget) packet.getComponent(10024)).getCellHeight(0));
                labelWidget2.setBackground(new ColorValue(5841322, 0));
                if (((GridWidget) packet.getComponent(10024)).selection[0] == i) {
                    labelWidget2.setBorder(new ColorValue(50));
                } else {
                    labelWidget2.setBorder(new ColorValue(49));
                }
                ((GridWidget) packet.getComponent(10024)).setCell(labelWidget2, i);
            }

            // The comma-separated "creatrole" text supplies five captions, each in an even cell
            // with an empty-value placeholder after it. It must hold at least five entries.
            String[] value = Drawing.split(Component.getText("creatrole"), ",");
            for (int i = 0; i < 5; ++i) {
                final LabelWidget labelWidget2 = new LabelWidget(value[i], ResourceTable.colors[9], 0);
                final LabelWidget labelWidget3 = new LabelWidget("空", ResourceTable.colors[9], 0);
                ((GridWidget) packet.getComponent(10026)).setCell(labelWidget2, i * 2);
                ((GridWidget) packet.getComponent(10026)).setCell(labelWidget3, i * 2 + 1);
            }
            // fillRolePreview then overwrites the value cells and the role slots with real data.
            fillRolePreview(packet);
            Drawing.attachHelp(packet, 1505, null);
            Dispatcher.refresh(packet);
        }
    }

    public static void showText(NetPacket packet, String text) {
        Vector vector = new Vector();
        vector.addElement(text);
        Label label = (Label) packet.getComponent(10008);
        // Does nothing when label 10008 is missing. Otherwise the wrapped lines replace the
        // Controller's lines.
        if (label == null) {
            return;
        }
        int width = label.width;
        Controller.getInstance().lines = Drawing.wrapText(vector, -1, width);
    }

    /**
     * 填充角色预览
     */
    public final void fillRolePreview(NetPacket packet) {
        // Taking the selection modulo 3 keeps the index within the three role records.
        byte index = (byte) (((GridWidget) packet.getComponent(10024)).selection[0] % 3);
        int[] offsets = {0, 3, 6};
        IntValue[] data = ((IntValue[]) actionDispatcher.roles.elementAt(index));
        int level = ((IntArg) data[1]).value;
        int proId = ((IntArg) data[2]).value;
        byte sex = ((ByteArg) data[3]).value;
        short faceId = ((ShortArg) data[4]).value;
        String name = ((ItemInfo) data[5]).getString();
        String[] roleSex = {"女", "男"};
        // faceId packs two digits. For 23, the tens digit 2 picks schoolNames[1] and the ones
        // digit 3 picks schoolNames[8], where skin names begin at index 5.
        int roleId = faceId / 10;
        int skinId = faceId % 10;
        String[] schoolNames = Drawing.split(Component.getText("creatrolemenpai"), ",");
        // A zero tens digit is raised to 1, so that roleId-1 never indexes -1.
        if (roleId == 0) {
            roleId = 1;
        }
        String[] string = {name, Integer.toString(level), schoolNames[roleId - 1], schoolNames[skinId + 5], roleSex[sex]};

        for (int i = 0; i < 5; ++i) {
            LabelWidget labelWidget2;
            // A zero profession marks an empty role, and every value cell then shows the none text
            // instead.
            if (proId != 0) {
                labelWidget2 = new LabelWidget(string[i], ResourceTable.colors[0], 0);
            } else {
                labelWidget2 = new LabelWidget("无", ResourceTable.colors[0], 0);
            }
            ((GridWidget) packet.getComponent(10026)).setCell(labelWidget2, i * 2 + 1);
        }

        // 各部件对应的槽位
        byte[] sort = {01, 02, 03, 04, 05, 07, 8, 10, 13, 19, 00, 00, 9};
        for (int i = 0; i < 3; ++i) {
            data = (IntValue[]) actionDispatcher.roles.elementAt(i);
            LabelWidget labelWidget2 = new LabelWidget("", ((GridWidget) packet.getComponent(10024)).getCellWidth(0), ((GridWidget) packet.getComponent(10024)).getCellHeight(0), 0, 0);
            if (((GridWidget) packet.getComponent(10024)).selection[0] == i) {
                labelWidget2.setBorder(new ColorValue(50));
            } else {
                labelWidget2.setBorder(new ColorValue(49));
            }

            // A zero profession leaves the slot as a plain empty frame with the same border rule
            // as showScreen type 2.
            if (data[2].intValue() == 0) { // 显示空
                labelWidget2.setBackground(new ColorValue(5841322, 0));
                ((GridWidget) packet.getComponent(10024)).setCell(labelWidget2, i);
            } else {
                labelWidget2.loadAvatar(data[2].intValue(), data[2].intValue() % 100, 2, 0);

                // A face tens digit of 6 forces action 6. Otherwise sex 0 gives action 3 and sex 1
                // gives action 0.
                if (data[4].intValue() / 10 == 6) {
                    labelWidget2.setAction(6);
                } else {
                    if (data[3].intValue() == 0) {
                        labelWidget2.setAction(3);
                    } else if (data[3].intValue() == 1) {
                        labelWidget2.setAction(0);
                    }
                }

                // Loop indexes 0 to 12 read part columns 7 to 19. Zero columns are skipped, and
                // each value goes to the slot listed in sort.
                for (int i2 = 0; i2 < 13; ++i2) {

                    if (data[i2 + 7].intValue() == 0) {
                        continue;
                    }

                    if (labelWidget2.getAvatar() == null) {
                        continue;
                    }

                    if (i2 == 11) {
                        continue;
                    }

                    if (i2 == 8 || i2 == 9) {
                        labelWidget2.getAvatar().setPart(data[i2 + 7].intValue(), (sort[i2] + data[18].intValue()));
                    } else {
                        labelWidget2.getAvatar().setPart(data[i2 + 7].intValue(), sort[i2]);
                    }
                }

                ScreenRoot petSkin;
                // A nonzero column [17] builds a pet skin that takes over the avatar's first 34
                // parts. Only indexes within the pet's own parts array are copied.
                if (data[17].intValue() != 0) {
                    petSkin = DialogManager.createPet(data[17].intValue(), true, proId, null);
                    if (petSkin.parts != null) {
                        for (int i2 = 0; i2 < petSkin.parts.length; i2++) {
                            if (i2 < 34) {
                                petSkin.parts[i2] = labelWidget2.getAvatar().parts[i2];
                            }
                        }
                        labelWidget2.setPet(petSkin);
                        petSkin.setFrame(0);
                    }
                }

                // A nonzero dress in column [20] replaces the avatar dress when there is no pet,
                // and is merged when a pet is present.
                if (data[20].intValue() != 0) {
                    if (data[17].intValue() == 0) {
                        labelWidget2.getAvatar().setDress(data[20].intValue());
                    } else {
                        labelWidget2.getAvatar().mergeDress(data[20].intValue());
                    }
                }

                ((GridWidget) packet.getComponent(10024)).setCell(labelWidget2, i);
            }
        }
    }

}
