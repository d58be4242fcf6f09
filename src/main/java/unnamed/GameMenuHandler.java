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
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import work.main.MyMidlet;

public abstract class GameMenuHandler {

    public static GameEngine gameContext;
    public static byte mode = 0;
    public String title;
    public String message;
    public static String[] labels;
    /**
     * Five staged stat increases, indexed by the Attribute index of component 8010 or 8014, shown
     * by refreshStatPanel as "(+n)" and reset to zero whenever command 8012 is handled.
     * Five slots, matching the five entries initFields and resetState handle for index 8;
     * resetState sets this to null, so later use needs a new array.
     */
    public short[] pendingPoints = new short[5];
    public Vector entryList;
    public BattleUnit owner;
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
    /**
     * Record id looked up in Constants.records when uiMode is 2; its name is shown on the first
     * line of the detail panel.
     */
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
    public BattleUnit background2;
    public boolean fade;
    public int firstTick;
    /**
     * Encodes a screen and a handler together: currentId / 1000 selects the screen passed to
     * findPacket and the full value goes to that screen's handle, so 72043 means screen 72.
     */
    public int currentId;
	/**
	 * Recipe item placed on the composition screen; null means nothing placed, which the compose
	 * and preview paths check before reading it.
	 */
    private Item currentItem = null;
    private long[] timestamps = new long[2];
    public Vector pageLabels;
    public Vector hints;
    public int pageCount;
    public int currentPage;
    public Item[] images;
    public AutoHuntPanel hudElement;
    private Item cachedImage;
    public Vector cells;
    private Sprite animator;
    public Vector frames;
    public Vector buffers;
    private static int counter = 0;
    public static Variant[] itemTemplates = null;
	/**
	 * Reused scratch buffer for refreshRecipeGrid, holding seven consecutive elements per matched
	 * entry.
	 */
    private Vector matchedSlots = null;
    public static Vector sharedList = null;
    private Object[] extraData;
    private int selectedRow = 0;
    private int columnCount = 1;
    public Vector taskList;
	/**
	 * Millisecond time of the last request sent by sendPing; it starts at zero, so the first
	 * sendPing call always sends.
	 */
    public long lastRefreshTime;
	/**
	 * Set by the first tickUpdate and again after each 70 s refresh.
	 */
    private long lastUpdateTime;
    /**
     * Created lazily by paintTeamList and set back to null by clearTeamState, so the next paint
     * after a team is cleared builds it again.
     */
    private static Glyph background;
    public static byte defaultState = -1;
    /**
     * Created only by initFields for index 72 and set to null by resetState for index 72, so
     * handleTextCommand must run while that screen is open.
     */
    private Vector groups;
    /**
     * Rows of IntValue[] read by the item grid: [0] item id, [1] name, [2] level, [3] craftable
     * flag (0 means not), [4] quality. A null vector is treated as empty.
     */
    public Vector items;
    public Vector attributes = new Vector();
    /**
     * Reset to 0 when screen 55 or 229 is torn down.
     */
    public static int nextId = 0;
    public Vector childList = new Vector();
    public Vector actionList = new Vector();
    /**
     * Starts at 2, and resetState for index 228 puts it back to 2.
     */
    public static byte difficulty = 2;
    public static Sprite defaultSkin;
    public Vector inventoryList;
    public Vector previewList;
    public Vector extraList;
    private static boolean isLoaded = false;
    /**
     * Sends the byte arrays built by sendClientInfo and sendCreateRoleRequest.
     */
    public NetMessageHandler connection;
    /**
     * Its roles vector supplies the three role records that fillRolePreview reads.
     */
    public MenuController actionDispatcher;
    public MenuController2 dispatcher;
    public long startTime = 0L;
    public short fadeStep = 0;
    public boolean fading = false;
    private boolean loading = false;
    public boolean enabled = false;
    /**
     * Shared across instances; cleared by resetState for index 7 and index 252.
     */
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
    /**
     * One cached animation per id 0 to 2 for drawAnimation; an id outside that range overflows the
     * array.
     */
    private Sprite[] skinSlots = new Sprite[3];
    public Variant[] rewardTable = null;
    public static byte menuLevel;
    public static byte menuIndex;
    public static byte menuPage;
    private boolean firstShow = true;

    public static void setupLoginScreen(int value) {
        // Stores the value in parameter 0 of screen 114 before changing which controls are shown.
        ActionPage loginScreen = (ActionPage) WindowManager.getInstance().getOrOpenWnd(114);
        loginScreen.getItem(0).setIntHook(value);
        // 除游客外隐藏部分控件
        if (GameWorld.player == null || !GameWorld.player.getName().startsWith("游客")) {
            loginScreen.deselect(114004);
            loginScreen.deselect(114006);
            Widget component = loginScreen.getChild2(114001);
            // Moves control 114001 to the top of 114004, so it takes the place of the control just
            // hidden.
            component.setPosition(0, loginScreen.getChild2(114004).posY);
            loginScreen.onTransition(114001, false, (byte) 0);
        }
        if (GameWorld.player != null && GameWorld.player.readInt(41) == 0) {
        }
    }

    public final void sendClientInfo() {
        byte[] byteArray;
        {
            // The writer sits in its own block, so only the finished byte array outlives it.
            DataWriter writer = new DataWriter();
            writer.writeShort(1073);
            writer.writeIntValue(311);
            writer.writeString(NetMessageHandler.loadClientId());
            byteArray = writer.bytes.toByteArray();
        }
        connection.dispatchPrimary(byteArray);
    }

    public final void sendCreateRoleRequest(Screen packet) {
        byte[] byteArray;
        int packetId;
        {
            // Read before the writer is built and written last, as the final byte of the request.
            int flag = GameUtil.loadNetSetting();

            DataWriter writer = new DataWriter();
            packetId = 1055;
            // Platform 1 sends 1085, platform 2 sends 1086, and any other value keeps 1055.
            if (Config.selectedTab == 1) {
                packetId = 1085;
            } else if (Config.selectedTab == 2) {
                packetId = 1086;
            }
            writer.writeShort(packetId);
            writer.writeByteValue(4);
            writer.writeString(((TextCell) packet.getChild2(114007)).getText().toString());
            writer.writeString(((TextCell) packet.getChild2(114008)).getText().toString());
            writer.writeString(((TextCell) packet.getChild2(114009)).getText().toString());
            writer.writeString("");
            // readFengBaoId also sets MiniHttpClient.channelId and Config.selectedTab as a side
            // effect, so those are refreshed whenever this request is built.
            writer.writeIntValue(readFengBaoId());
            writer.writeIntValue(loadFengBaoId());
            writer.writeByteValue(flag);

            byteArray = writer.bytes.toByteArray();
        }

        connection.dispatchPrimary(byteArray);
    }

    /**
     * 读取分包配置文件
     */
    public static int readFengBaoId() {
        // Stays 0 if the file cannot be opened or reading fails before the first value.
        int fengBaoId = 0;
        try {
            PackedReader reader = new PackedReader("/fenbaoid.o");
            int index = 0;
            // Values are taken by position: the first int is the returned id, the second value is
            // a string kept as the channel code, and the third is an int kept as the platform id.
            while (reader.hasNext()) {
                if (index == 0) {
                    fengBaoId = reader.peekInt();
                } else if (index == 1) {
                    MiniHttpClient.channelId = reader.readObject() + "";
                } else if (index == 2) {
                    Config.selectedTab = reader.peekInt();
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
        String fengBaoId = RecordStoreUtil.readStringRecord("PET_OL_FengBaoID", 1);
        int fengBao = 0;
        if (fengBaoId == null) {
            try {
                // Keeping only the last eight decimal digits of the clock gives a value below
                // 100,000,000, which fits in an int. For example, 1,700,123,456,789 ms gives
                // 23,456,789.
                long randomFengBaoId = System.currentTimeMillis() % 100000000;
                RecordStoreUtil.writeStringRecord("PET_OL_FengBaoID", 1, randomFengBaoId + "");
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
        String defaultUserId = RecordStoreUtil.readStringRecord("PET_OL_NetSet", 1);
        if (defaultUserId == null) {
            WindowManager.getInstance().openTimedWnd("正在为你配置网络，第一次登陆比较慢，请稍等！", 0L);
            Bootstrap networkConfigurer = new Bootstrap();
            networkConfigurer.configure(true);
            GameView.setNetworkFlags(false, true);
            // True tells the caller that setup was started now; false means a saved setting
            // already exists.
            return true;
        } else {
            return false;
        }
    }

    public final void onButtonClick(Screen packet, int id) {
        label :
        {
            byte type;

            // The option string is compared with the two labels that the type 3 branch offers in
            // its popup menu: view and make.
            if (id == 1789450000) {
                NetMessageHandler.getInstance();
                String option = NetMessageHandler.getSelectedText(10);
                GridMenu gridWidget = (GridMenu) packet.getChild2(3);
                int currentSlot = gridWidget.indices[0];
                LabelItem widget = (LabelItem) gridWidget.items4[currentSlot];
                int id2 = widget.itemId;
                // canMake holds the craftable flag copied from item column [3] in fillPageItems.
                int equipType = widget.canMake;
                if (option.equals("查看")) {
                    Messenger.getInstance();
                    Messenger.sendPacket(1032, new ByteValue((byte) 2), new IntItem(id2));
                } else if (option.equals("制造")) {
                    // Items with a zero flag show a tip, and nothing is sent.
                    if (equipType == 0) {
                        WindowManager.getInstance().openTimedWnd("无卷抽不可以制造", 2000L);
                        break label;
                    }
                    Messenger.getInstance();
                    Messenger.sendPacket(1521, new ShortValue((short) 86), new IntItem(id2));
                }
            } else {
                // Otherwise the focused component decides the action: 5 and 6 move back and
                // forward a page, 1 toggles between the two grids, 4 sends the picked slot, and 3
                // opens the menu.
                type = packet.getType();
                int pageId = packet.getItem(1).getValue();
                if (type == 5) {
                    changePage(packet, pageId, (byte) 0);
                } else if (type == 6) {
                    changePage(packet, pageId, (byte) 1);
                } else if (type == 1) {
                    ChargeItem choiceList = (ChargeItem) packet.getChild2(type);
                    int isSelected = choiceList.checked;
                    // When checked, the paged grid 3 and its paging controls 5 to 7 are hidden and
                    // grid 4 is shown. When unchecked, the reverse happens and the grid restarts
                    // at page 1.
                    if (isSelected != 0) {
                        choiceList.iconIndex = 4;
                        packet.deselect(3);

                        packet.deselect(5);
                        packet.deselect(6);
                        packet.deselect(7);
                        packet.select(4);
                    } else {
                        choiceList.iconIndex = 3;
                        packet.deselect(4);
                        packet.select(3);
                        packet.select(5);
                        packet.select(6);
                        packet.select(7);
                        // Passing page 1 with type 0 is clamped back to 1 by changePage, so this
                        // reloads the first page.
                        changePage(packet, 1, (byte) 0);
                    }
                } else if (type == 4) {
                    GridMenu pagedList = (GridMenu) packet.getChild2(type);
                    int slot = pagedList.indices[0];
                    Messenger.getInstance();
                    Messenger.sendPacket(1608, new ShortValue((short) 2), new Variant(272022), new IntItem(slot));
                } else if (type == 3) {
                    GridMenu choiceList3 = (GridMenu) packet.getChild2(3);
                    int slot = choiceList3.indices[0];
                    // An empty cell opens no menu.
                    if (choiceList3.items4[slot] == null) {
                        break label;
                    }
                    NetMessageHandler.getInstance();
                    // The literal 02 is octal, which is still 2, giving room for the two option
                    // labels.
                    String[] btn = new String[02];

                    btn[0] = "查看";
                    btn[1] = "制造";
                    NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, btn, packet);
                }
            }
        }
    }

    /**
     * 按ID查找条目
     */
    public static Variant[] findEntryById(Vector items, int param, int param2, int id) {
        // A null vector gives size 0, so the result is null. On duplicate ids the first match
        // wins.
        int size = items == null ? 0 : items.size();
        for (int i = 0; i < size; ++i) {
            Variant[] item = (Variant[]) items.elementAt(i);
            // Matches on the first column only.
            if (item[0].getValue() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * 刷新列表，显示第一页
     */
    public final void refreshItemList(Screen packet) {
        packet.notifySelected(375001);
        GridMenu gridWidget = (GridMenu) packet.getChild2(3);
        gridWidget.clear();
        // Capacity is one page, 48 cells.
        gridWidget.resize(48);
        PageView label = (PageView) packet.getChild2(7);
        int size = items != null ? items.size() : 0;
        ((Widget) packet.getChild2(6)).state = 3;
        // Pages are counted by rounding up. Size 96 gives 96/48+1 = 3, and since 96 % 48 == 0 it
        // drops to 2. Size 100 gives 3 pages. Size 0 ends as 0 pages.
        int pageSize = size / 48 + 1;
        if ((size % 48) == 0) {
            pageSize--;
        }
        label.clearAll();
        packet.notifySelected(1);
        // The page total goes into parameter 0, where changePage reads it as its upper clamp.
        packet.getItem(0).setIntValue(pageSize);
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
    private void fillPageItems(GridMenu list, int start, int end) {
        int slot;

        // Reads rows start to end-1 of items, and the caller must keep end within the vector.
        for (int i = start; i < end; i++) {
            Variant[] itemInfo = (Variant[]) items.elementAt(i);
            long price = Item.toUnsigned(itemInfo[0].getValue());
            // The row index i becomes the Applicant's first argument, and the price is looked up
            // by item id.
            Item applicant = new Item(i, price, 1);
            applicant.name = itemInfo[1].toString();
            applicant.grade = (byte) itemInfo[4].getValue();
            LabelItem labelWidget = new LabelItem("", 0, 0);

            // The tooltip joins the level and the name, and ends with the cannot-make or can-make
            // text chosen by the craftable flag.
            if (itemInfo[3].getValue() == 0) {
                labelWidget.hint = "等级" + itemInfo[2] + "_" + "名字：" + itemInfo[1] + "_" + "不可制造";
            } else {
                labelWidget.hint = "等级" + itemInfo[2] + "_" + "名字：" + itemInfo[1] + "_" + "可制造";
            }
            labelWidget.itemId = itemInfo[0].getValue();
            // The item id and flag are kept on the widget so that onButtonClick can read them back
            // from the selected cell.
            labelWidget.canMake = itemInfo[3].getValue();
            labelWidget.setEventAndIcon(applicant);
            // Slots are counted from the page start, so each page begins at cell 0. Row 48 on page
            // 2 lands in slot 0.
            slot = i - start;
            list.setItem(labelWidget, slot);
        }
    }

    /**
     * 换页
     */
    private void changePage(Screen packet, int id, byte type) {
        int totalPages = packet.getItem(0).getValue();
        GridMenu list = (GridMenu) packet.getChild2(3);
        PageView label = (PageView) packet.getChild2(7);
        label.clearAll();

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
        list.resize(48);
        int size = items != null ? items.size() : 0;
        // Page id begins at row (id-1)*48. Page 2 starts at row 48.
        int start = (id - 1) * 48;
        int end = size > id * 48 ? id * 48 : size;
        // Shows the new page in the same "*0" + page + "/" + total form as refreshItemList.
        label.setText("*0" + id + "/" + totalPages);
        fillPageItems(list, start, end);
        // Parameter 1 is saved, and onButtonClick passes it back as the starting page on the next
        // click.
        packet.getItem(1).setIntValue(id);
    }

    public final void sendSelectAction(Messenger action, Screen packet) {
        // The byte at position 0 of the action is passed as the first argument to
        // Drawing.readRows.
        byte index = action.getByte(0);
        Vector vector = new Vector();
        // The vector is stored under key 9 before it is filled. showScreen type 0 reads that key,
        // so the rows must be in place before it runs.
        packet.setItem(9, vector);
        GameUtil.copyVariantBlocks(index, 4, 1, action.receivedItems, vector);
        this.showScreen((byte) 0, packet);
    }

    public final void sendConfirmAction(Messenger action, Screen packet) {
        // Same as sendSelectAction, except the byte is read at position 2 and readRows gets 3
        // instead of 1 as its third argument.
        byte index = action.getByte(2);
        Vector vector = new Vector();
        packet.setItem(9, vector);
        GameUtil.copyVariantBlocks(index, 4, 3, action.receivedItems, vector);
        showScreen((byte) 0, packet);
    }

    /**
     * 显示登录流程界面：服务器列表、进入服务器、选择角色
     */
    public final void showScreen(byte type, Screen packet) {
        GameView.setNetworkFlags(false, false);
        if (type == 0) { // 选择游戏服务器
            packet.setLabels(Config.otherStrings[401], Config.buttonStrings[6], Config.buttonStrings[1]);
            packet.mode = 1;

            // With no stored rows, the list is left as it is but still shown and focused.
            Vector vector = (Vector) packet.getItemValue(9);
            if (vector != null) {
                // Status column row[2] indexes both this array and statusColors, so it must be 0
                // to 3: maintenance, good, busy or full.
                String[] statusNames = {"维护", "良好", "繁忙", "爆满"};
                final GridMenu gridWidget = (GridMenu) packet.getChild2(10016);
                gridWidget.indices[0] = 0;
                ((GridMenu) packet.getChild2(10016)).resize(vector.size() << 1);
                final GridMenu gridWidget2 = (GridMenu) packet.getChild2(10016);
                final short rHeight = 20;
                packet.scrollRange = gridWidget2.height + rHeight;
                final byte[] statusColors = {10, 3, 6, 2};
                gridWidget2.setFlag(260, true);
                final String[] lineRecord = GameUtil.loadSelectedAccount("PET_OL_Login_Line", 1, 0);
                try {
                    // Saved field 0 is used as a row index only when it is below half of
                    // selection[1]. It is then doubled to point at that row's name cell. A
                    // non-numeric field is caught and printed.
                    if (lineRecord != null && Integer.parseInt(lineRecord[0]) < gridWidget2.indices[1] / 2) {
                        gridWidget2.indices[0] = Integer.parseInt(lineRecord[0]) << 1;
                        if (Integer.parseInt(lineRecord[0]) * 25 - GameView.screenHeight > 0) {
                            Integer.parseInt(lineRecord[0]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < vector.size(); ++i) {
                    final Variant[] row = (Variant[]) vector.elementAt(i);
                    final LabelItem labelWidget = new LabelItem(row[0].toString(), gridWidget2.getColumnWidth(0), gridWidget2.getRowHeight(0), 0, 0);
                    labelWidget.setFlag(2048, false);
                    labelWidget.color = Config.colorTable[9];
                    gridWidget2.setItem(labelWidget, i << 1);
                    gridWidget2.setItem(new LabelItem(statusNames[row[2].getValue()], Config.colorTable[statusColors[row[2].getValue()]], 0), (i << 1) + 1);
                    // Saved field 7 is compared with each server name. The row that matches is
                    // selected, and a later match overrides an earlier one.
                    if (lineRecord == null || lineRecord.length <= 7 || !lineRecord[7].equals(row[0].toString())) {
                        continue;
                    }
                    gridWidget2.indices[0] = i << 1;

                    // 让上次登录的服务器行尽量居中显示
                    final int offset = gridWidget2.indices[0] / 2 * gridWidget2.rowHeights[0];
                    int scroll;
                    if (offset > (GameView.screenHeight - 50) / 2) {
                        scroll = offset - (GameView.screenHeight - 50) / 2;
                    } else {
                        scroll = 0;
                    }
                    // Scroll is capped so the list does not move past its content height less the
                    // visible area, then floored at 0 for short lists.
                    if (scroll > gridWidget2.height - GameView.screenHeight + 50) {
                        scroll = gridWidget2.height - GameView.screenHeight + 50;
                    }
                    if (scroll < 0) {
                        scroll = 0;
                    }
                    packet.scrollOffset = (short) scroll;
                }
            }
            // Hides the entry views and shows only the server list, which gets focus.
            packet.deselect(10023);
            packet.deselect(10008);
            packet.select(10016);
            packet.setActiveChild(packet.getChild2(10016));

            GameUtil.runSetVarScript(packet, 1503, null);
            return;
        }

        // 选择游戏服务器成功进来
        if (type == 1) {
            packet.scrollOffset = 0;
            packet.setLabels(Config.otherStrings[402], Config.otherStrings[403], Config.buttonStrings[1]);
            packet.select(10008);
            packet.select(10023);
            packet.deselect(10016);
            packet.mode = -1;
            GameUtil.runSetVarScript(packet, 1504, null);
            // Parameter 0 picks the label action: 5 gives 6, 0 gives 0, and any other value gives
            // 3. The request then carries the value plus one.
            int id = packet.getItem(0).getValue();
            byte index;
            if (id == 5) {
                index = 6;
            } else if (id == 0) {
                index = 0;
            } else {
                index = 3;
            }
            ((LabelItem) packet.getChild2(10022)).setAnimationFrame(index);

            Messenger.getInstance();
            Messenger.sendPacket(1602, new ByteValue((byte) 1), new IntItem(id + 1));
        } else if (type == 2) {
            // 选择角色界面
            packet.scrollOffset = 0;
            packet.setLabels("选择角色", Config.buttonStrings[0], Config.buttonStrings[1]);
            packet.deselect(10008);
            packet.deselect(10023);
            packet.mode = -1;
            // Builds three empty role slots. The selected slot gets border 50 and the others get
            // border 49.
            for (int i = 0; i < 3; ++i) {
                GridMenu gridWidget = (GridMenu) packet.getChild2(10024);
                final LabelItem labelWidget2 = new LabelItem("", gridWidget.getColumnWidth(0), ((GridMenu) packet.getChild2(10024)).getRowHeight(0));
                labelWidget2.setIcon(new Glyph(5841322, 0));
                if (((GridMenu) packet.getChild2(10024)).indices[0] == i) {
                    labelWidget2.setOverlay(new Glyph(50));
                } else {
                    labelWidget2.setOverlay(new Glyph(49));
                }
                ((GridMenu) packet.getChild2(10024)).setItem(labelWidget2, i);
            }

            // The comma-separated "creatrole" text supplies five captions, each in an even cell
            // with an empty-value placeholder after it. It must hold at least five entries.
            String[] value = GameUtil.splitString(Widget.lookupString("creatrole"), ",");
            for (int i = 0; i < 5; ++i) {
                final LabelItem labelWidget2 = new LabelItem(value[i], Config.colorTable[9], 0);
                final LabelItem labelWidget3 = new LabelItem("空", Config.colorTable[9], 0);
                ((GridMenu) packet.getChild2(10026)).setItem(labelWidget2, i * 2);
                ((GridMenu) packet.getChild2(10026)).setItem(labelWidget3, i * 2 + 1);
            }
            // fillRolePreview then overwrites the value cells and the role slots with real data.
            fillRolePreview(packet);
            GameUtil.runSetVarScript(packet, 1505, null);
            MenuController.refresh(packet);
        }
    }

    public static void showText(Screen packet, String text) {
        Vector vector = new Vector();
        vector.addElement(text);
        LabelItem label = (LabelItem) packet.getChild2(10008);
        // Does nothing when label 10008 is missing. Otherwise the wrapped lines replace the
        // Controller's lines.
        if (label == null) {
            return;
        }
        int width = label.width;
        MenuController2.getInstance().lines = GameUtil.wrapText(vector, -1, width);
    }

    /**
     * 填充角色预览
     */
    public final void fillRolePreview(Screen packet) {
        // Taking the selection modulo 3 keeps the index within the three role records.
        byte index = (byte) (((GridMenu) packet.getChild2(10024)).indices[0] % 3);
        int[] offsets = {0, 3, 6};
        Variant[] data = ((Variant[]) actionDispatcher.roles.elementAt(index));
        int level = ((IntItem) data[1]).value;
        int proId = ((IntItem) data[2]).value;
        byte sex = ((ByteValue) data[3]).value;
        short faceId = ((ShortValue) data[4]).value;
        String name = ((BalanceMessage) data[5]).getText();
        String[] roleSex = {"女", "男"};
        // faceId packs two digits. For 23, the tens digit 2 picks schoolNames[1] and the ones
        // digit 3 picks schoolNames[8]; the ones digit is at least 1, so skin names begin at index 6.
        int roleId = faceId / 10;
        int skinId = faceId % 10;
        String[] schoolNames = GameUtil.splitString(Widget.lookupString("creatrolemenpai"), ",");
        // A zero tens digit is raised to 1, so that roleId-1 never indexes -1.
        if (roleId == 0) {
            roleId = 1;
        }
        String[] string = {name, Integer.toString(level), schoolNames[roleId - 1], schoolNames[skinId + 5], roleSex[sex]};

        for (int i = 0; i < 5; ++i) {
            LabelItem labelWidget2;
            // A zero profession marks an empty role, and every value cell then shows the none text
            // instead.
            if (proId != 0) {
                labelWidget2 = new LabelItem(string[i], Config.colorTable[0], 0);
            } else {
                labelWidget2 = new LabelItem("无", Config.colorTable[0], 0);
            }
            ((GridMenu) packet.getChild2(10026)).setItem(labelWidget2, i * 2 + 1);
        }

        // 各部件对应的槽位
        byte[] sort = {01, 02, 03, 04, 05, 07, 8, 10, 13, 19, 00, 00, 9};
        for (int i = 0; i < 3; ++i) {
            data = (Variant[]) actionDispatcher.roles.elementAt(i);
            LabelItem labelWidget2 = new LabelItem("", ((GridMenu) packet.getChild2(10024)).getColumnWidth(0), ((GridMenu) packet.getChild2(10024)).getRowHeight(0), 0, 0);
            if (((GridMenu) packet.getChild2(10024)).indices[0] == i) {
                labelWidget2.setOverlay(new Glyph(50));
            } else {
                labelWidget2.setOverlay(new Glyph(49));
            }

            // A zero profession leaves the slot as a plain empty frame with the same border rule
            // as showScreen type 2.
            if (data[2].getValue() == 0) { // 显示空
                labelWidget2.setIcon(new Glyph(5841322, 0));
                ((GridMenu) packet.getChild2(10024)).setItem(labelWidget2, i);
            } else {
                labelWidget2.setItemType(data[2].getValue(), data[2].getValue() % 100, 2, 0);

                // A face tens digit of 6 forces action 6. Otherwise sex 0 gives action 3 and sex 1
                // gives action 0.
                if (data[4].getValue() / 10 == 6) {
                    labelWidget2.setAnimationFrame(6);
                } else {
                    if (data[3].getValue() == 0) {
                        labelWidget2.setAnimationFrame(3);
                    } else if (data[3].getValue() == 1) {
                        labelWidget2.setAnimationFrame(0);
                    }
                }

                // Loop indexes 0 to 12 read part columns 7 to 19. Zero columns are skipped, and
                // each value goes to the slot listed in sort.
                for (int i2 = 0; i2 < 13; ++i2) {

                    if (data[i2 + 7].getValue() == 0) {
                        continue;
                    }

                    if (labelWidget2.getAnimation() == null) {
                        continue;
                    }

                    if (i2 == 11) {
                        continue;
                    }

                    if (i2 == 8 || i2 == 9) {
                        labelWidget2.getAnimation().setSlot(data[i2 + 7].getValue(), (sort[i2] + data[18].getValue()));
                    } else {
                        labelWidget2.getAnimation().setSlot(data[i2 + 7].getValue(), sort[i2]);
                    }
                }

                Sprite petSkin;
                // A nonzero column [17] builds a pet skin that takes over the avatar's first 34
                // parts. Only indexes within the pet's own parts array are copied.
                if (data[17].getValue() != 0) {
                    petSkin = NetMessageHandler.loadTileSet(data[17].getValue(), true, proId, null);
                    if (petSkin.ids != null) {
                        for (int i2 = 0; i2 < petSkin.ids.length; i2++) {
                            if (i2 < 34) {
                                petSkin.ids[i2] = labelWidget2.getAnimation().ids[i2];
                            }
                        }
                        labelWidget2.setAnimation(petSkin);
                        petSkin.setFrame(0);
                    }
                }

                // A nonzero dress in column [20] replaces the avatar dress when there is no pet,
                // and is merged when a pet is present.
                if (data[20].getValue() != 0) {
                    if (data[17].getValue() == 0) {
                        labelWidget2.getAnimation().setSpecialSlots(data[20].getValue());
                    } else {
                        labelWidget2.getAnimation().setExtraSlots(data[20].getValue());
                    }
                }

                ((GridMenu) packet.getChild2(10024)).setItem(labelWidget2, i);
            }
        }
    }


/*
 * Drives a stat and category menu screen held in a GameState, keeping one MenuEntry[] per category
 * in the Vector stored as data slot 3 and redrawing labels, text boxes and gauges from it.
 * handleCategorySelect reads the category from component 8001. If that category is not cached it
 * sends a request; otherwise it redraws. The reply is stored through updateSlot, which then
 * redraws. The pendingPoints array is shared state: handleAdjustPoints moves points between it and
 * the remaining pool, refreshStatPanel shows it, and handleUpgradeCommand sends it and clears it. Each
 * outgoing message is preceded by Messenger.begin().
 */

    /**
     * Registers ten id/type pairs with the dispatcher of label 10022. slot picks one of the six
     * rows in stats, so it must be 0 to 5. Of header, only the third value is used; for
     * groupOffset 0 and idBase 3 that value is 700501 + 6 = 700507.
     */
    public static void fillStatPanel(final Screen source, int slot, final int groupOffset, final int idBase) {
        final int[] header = {700401, groupOffset + 700101, groupOffset + 700501 + idBase * 2, groupOffset + 700201, 700301};
        final int[][] stats = {{701008, 701114, 700709, 701210, 700805, 701317, 701401, 700908, 70151114}, {701006, 701112, 700704, 701203, 700806, 701309, 701401, 700907, 70153114}, {701006, 701112, 700723, 701209, 700822, 701315, 701401, 700914, 70170815}, {701004, 701107, 700726, 701205, 700824, 701314, 701401, 700911, 70160513}, {701007, 701116, 700707, 701211, 700804, 701313, 701401, 700910, 70190917}, {701005, 701106, 700706, 701208, 700803, 701315, 701408, 700907, 70180616}};
        // For slot 0 the last stat 70151114 becomes the value 701511 here, while 70151114 % 100 =
        // 14 becomes its type below.
        final int[] values = {header[2], stats[slot][0], stats[slot][1], stats[slot][2], stats[slot][3], stats[slot][4], stats[slot][5], stats[slot][6], stats[slot][7], stats[slot][8] / 100};
        // The last entry packs two numbers: the value in the upper digits, its type in the last two
        final byte[] types = {1, 8, 9, 3, 4, 5, 10, 7, 2, (byte) (stats[slot][8] % 100)};
        // values and types both hold ten items, so index i pairs each id with its type.
        for (int i = 0; i < values.length; ++i) {
            ((LabelItem) source.getChild2(10022)).getAnimation().setSlot(values[i], types[i]);
        }
    }

    public final void applyCategory(final Screen gameState) {
        parseCategory(gameState);
    }

    /**
     * Dispatches on commandId. 8012 saves the staged points; 8050, 8020, 8022, 8023 and 8024 send
     * fixed requests; 8013 asks before levelling; 8025 opens a pop-up menu.
     */
    public final void handleUpgradeCommand(final Screen gameState) {
        if (gameState.getId() == 8012) {
            parseCategory(gameState);
            // Staged points are applied and sent only when the ByteField in entry 0 is 0, which
            // also needs unit entry 0 to be cached. Otherwise they are just cleared.
            if (((ByteValue) gameState.getItem(0)).value == 0) {
                final Variant[] menuEntry = getUnitEntry(gameState, 0);
                for (int i = 0; i < 5; ++i) {
                    // Entries 3 to 7 of unit entry 0 hold the five base stats. Adding the staged
                    // points makes the cached values match what is being saved.
                    menuEntry[i + 3].setIntHook(menuEntry[i + 3].getValue() + this.pendingPoints[i]);
                }
                Messenger.getInstance();
                // Sends the player id, the short 1 and the five staged counters, in pendingPoints
                // order.
                Messenger.sendPacket(1128, new IntItem(GameWorld.player.getId()), new ShortValue((short) 1), new ShortValue(this.pendingPoints[0]), new ShortValue(this.pendingPoints[1]), new ShortValue(this.pendingPoints[2]), new ShortValue(this.pendingPoints[3]), new ShortValue(this.pendingPoints[4]));
                Messenger.getInstance();
                Messenger.sendPacket(1006, new ShortValue((short) 1));
            }
            // Runs in both modes, so a later 8012 never resends points that were already saved or
            // dropped.
            for (int i = 0; i < 5; ++i) {
                this.pendingPoints[i] = 0;
            }
        } else if (gameState.getId() == 8050) {
            Messenger.getInstance();
            Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(118050), new IntItem(5031));
        } else if (gameState.getId() == 8013) {
            // At max level a message is shown for 2000 ms instead of the confirmation dialog.
            if (GameWorld.player.isMaxLevel()) {
                WindowManager.getInstance().openTimedWnd("\u60a8\u5df2\u7ecf\u6ee1\u7ea7\uff0c\u65e0\u6cd5\u518d\u5347\u7ea7\u3002", 2000L);
            } else {
                WindowManager.getInstance().openDialog("\u9601\u4e0b\u786e\u5b9a\u8981\u5347\u7ea7\u5417\uff1f", "", WindowManager.wndIdToKey(8) + 4, WindowManager.wndIdToKey(8) + 101, false, gameState, null);
            }
        } else if (gameState.getId() == 8020) {
            Messenger.getInstance();
            Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(189099));
        } else {
            // The remaining commands act on the item held in the first child of container 8021. If
            // that container or child is missing, nothing is sent.
            final GridMenu container = (GridMenu) gameState.getChild2(8021);
            if (container != null && container.items4[0] != null) {
                final int npcId = ((LabelItem) container.items4[0]).itemId;
                final int kind = container.items4[0].kind;
                final HuntingUnit npcEntity = MountPanelController.findMount(npcId);
                if (gameState.getId() == 8022) {
                    Messenger.getInstance();
                    Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(280019), new IntItem(npcId));
                } else if (gameState.getId() == 8023) {
                    Messenger.getInstance();
                    Messenger.sendPacket(1127, new ShortValue((short) 11), new IntItem(npcId));
                } else if (gameState.getId() == 8024) {
                    Messenger.getInstance();
                    Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(280022), new IntItem(npcId));
                } else if (gameState.getId() == 8025) {
                    // Four fixed menu labels. The first is swapped when flag 7 of the entity is 1,
                    // and kind 2 replaces the whole list with two labels.
                    String[] items = {"\u89c2\u770b", "\u6539\u540d", "\u5957\u88c5", "\u653e\u751f"};
                    if (npcEntity.readInt(7) == 1) {
                        items[0] = "\u9690\u85cf";
                    }
                    if (kind == 2) {
                        items = new String[]{"\u6539\u540d", "\u653e\u751f"};
                    }
                    final Widget itemSlot = (Widget) gameState.getChild2(8025);
                    NetMessageHandler.getInstance();
                    // The menu is anchored 10 px left of slot 8025, with its y shifted by the
                    // screen's scrollOffset.
                    NetMessageHandler.showOptionMenu(itemSlot.posX - 10, itemSlot.posY - gameState.scrollOffset, 1, 36, 0, items, gameState);
                }
            }
        }
    }

    /**
     * Compares the chosen dialog text (index 10) with three fixed strings. The first sends 1103/17
     * with the amount from text box 8036, the second sends 1103/17 with 0, and the third sends
     * 1103/18 with the amount. n stays 0 when the text box holds no value, and any other text
     * sends nothing.
     */
    public static void handleDisplayToggle(final Screen gameState) {
        NetMessageHandler.getInstance();
        final String text = NetMessageHandler.getSelectedText(10);
        final PageView textBox = (PageView) gameState.getChild2(8036);
        long n = 0L;
        if (textBox.selectedLink != null) {
            n = textBox.selectedLink.startTime;
        }
        if ("\u663e\u793a".equals(text)) {
            Messenger.getInstance();
            Messenger.sendPacket(1103, new ShortValue((short) 17), new LongValue(n));
        } else if ("\u9690\u85cf".equals(text)) {
            Messenger.getInstance();
            Messenger.sendPacket(1103, new ShortValue((short) 17), new LongValue(0L));
        } else if ("\u67e5\u770b".equals(text)) {
            Messenger.getInstance();
            Messenger.sendPacket(1103, new ShortValue((short) 18), new LongValue(n));
        }
    }

    /**
     * kind comes from Registry.indexOf when status screen 47 is open. Otherwise it comes from the
     * label selected in the current Container, and it stays 0 when the current component is not a
     * Container.
     */
    public static void handleMountCommand(final Screen source) {
        final ActionPage statusScreen = (ActionPage) WindowManager.getInstance().findWnd(47);
        int kind = 0;
        if (statusScreen == null) {
            if (source.getActiveChild() instanceof GridMenu) {
                final GridMenu container = (GridMenu) source.getActiveChild();
                final LabelItem label = (LabelItem) container.items4[container.indices[0]];
                // With no selected label, a message is shown and nothing else runs.
                if (label == null) {
                    WindowManager.getInstance().openTimedWnd("\u5f53\u524d\u65e0\u6cd5\u5bf9\u6218\u7075\u8fdb\u884c\u64cd\u4f5c", 0L);
                    return;
                }
                kind = label.itemId;
            }
        } else {
            MountPanelController.getInstance();
            kind = MountPanelController.getSelectedIndex(statusScreen);
        }
        NetMessageHandler.getInstance();
        final String text = NetMessageHandler.getSelectedText(10);
        final Object data = source.getItemValue(3);
        Vector vector = null;
        if (data instanceof Vector) {
            vector = (Vector) data;
        }
        if (text.equals(Config.buttonStrings[108])) {
            WindowManager.getInstance().openDialogEx(Config.textStrings[151], "", WindowManager.wndIdToKey(242) + 2, -1, true, source, null, 0, 8);
        } else if (text.equals(Config.buttonStrings[109])) {
            // Builds the confirmation question from texts[148], the entity name and a closing
            // fixed character.
            final StringBuffer append = GameUtil.appendText(null, Config.textStrings[148]);
            MountPanelController.getInstance();
            GameUtil.appendText(append, MountPanelController.findMount(kind).getLabel());
            GameUtil.appendText(append, "\uff1f");
            WindowManager.getInstance().openDialog(append.toString(), "", WindowManager.wndIdToKey(242) + 1, -1, false, source, null);
        } else {
            if (text.equals(Config.buttonStrings[2])) {
                // An empty cache stops here without sending anything.
                if (vector != null && vector.size() == 0) {
                    return;
                }
                // Entry 4 being enabled selects action 35, otherwise 39.
                final int action = source.getItem(4).booleanValue ? 35 : 39;
                Messenger.getInstance();
                // Each cached row covers three displayed items, so the row is the selected item
                // index / 3; item 7 maps to row 2. The first MenuEntry of that row is sent.
                Messenger.sendPacket(1130, new ShortValue((short) action), ((Variant[]) vector.elementAt(((GridMenu) source.getChild2(source.getType())).indices[0] / 3))[0]);
                return;
            }
            // Only the two fixed auto-release strings go on to the code below.
            if (!text.equals("\u5f00\u542f\u81ea\u52a8\u91ca\u653e") && !text.equals("\u5173\u95ed\u81ea\u52a8\u91ca\u653e")) {
                return;
            }
            source.getItemValue(6);
            if (vector != null && vector.size() == 0) {
                return;
            }
            // The first entry's value divided by 1000 gives the id sent; 12345 becomes 12.
            final int intValue = ((Variant[]) vector.elementAt(((GridMenu) source.getChild2(source.getType())).indices[0] / 3))[0].getValue() / 1000;
            int intValue2 = 0;
            // The second fixed string sends flag 2, the first sends 0.
            if (text.equals("\u5173\u95ed\u81ea\u52a8\u91ca\u653e")) {
                intValue2 = 2;
            }
            Messenger.getInstance();
            Messenger.sendPacket(1103, new ShortValue((short) 29), new IntItem(kind), new IntItem(intValue), new ByteValue((byte) intValue2));
        }
    }

    /**
     * 8010 moves one point from the pool into the stat chosen by Attribute 8010; 8014 moves one
     * back from the stat chosen by Attribute 8014. In mode 0 the pool is entry 8 of unit entry 0,
     * and nothing happens if it is missing or negative. Example: pool 3, index 2 gives
     * pendingPoints[2] 0 to 1 and pool 2.
     */
    public final void handleAdjustPoints(final Screen gameState) {
        boolean b = true;
        final Variant[] menuEntry = getUnitEntry(gameState, 0);
        if (((ByteValue) gameState.getItem(0)).value == 0 && (menuEntry == null || menuEntry[8] == null || menuEntry[8].getValue() < 0)) {
            b = false;
        }
        if (b && (gameState.getId() == 8010 || gameState.getId() == 8014)) {
            short value = 0;
            // Outside mode 0 the pool starts at 0, so 8010 never adds a point there, while 8014
            // can still take one back.
            if (((ByteValue) gameState.getItem(0)).value == 0) {
                value = (short) menuEntry[8].getValue();
            }
            if (gameState.getId() == 8010) {
                final int index = ((ChargeItem) gameState.getChild2(8010)).getOrder();
                // Keeps the pool from going below zero.
                if (value > 0) {
                    final short[] pendingPoints = this.pendingPoints;
                    final int n = index;
                    ++pendingPoints[n];
                    --value;
                }
            } else {
                final int index2 = ((ChargeItem) gameState.getChild2(8014)).getOrder();
                // Keeps a staged counter from going below zero.
                if (this.pendingPoints[index2] > 0) {
                    final short[] pendingPoints2 = this.pendingPoints;
                    final int n2 = index2;
                    --pendingPoints2[n2];
                    ++value;
                }
            }
            if (((ByteValue) gameState.getItem(0)).value == 0) {
                // The changed pool is written back only in mode 0, where it came from.
                menuEntry[8].setIntHook((int) value);
            }
            this.refreshStatPanel(gameState);
        }
    }

    /**
     * Sets GameView lastKeyCode to n when n equals codes[6] or codes[1], else to n2 when n2 does. n is
     * checked first. Returns false and leaves lastKeyCode unchanged when neither matches.
     */
    public static boolean applyKeyBinding(final int n, final int n2) {
        if (n == Config.keyCodes[6] || n == Config.keyCodes[1]) {
            GameView.lastKeyCode = (short) n;
        } else {
            if (n2 != Config.keyCodes[6] && n2 != Config.keyCodes[1]) {
                return false;
            }
            GameView.lastKeyCode = (short) n2;
        }
        return true;
    }

    /**
     * Returns element n of the data-slot-3 Vector, or null when the Vector is null or has fewer
     * than n + 1 elements. Padding slots also come back as null.
     */
    public static Variant[] getUnitEntry(final Screen gameState, final int n) {
        final Vector vector;
        if ((vector = (Vector) gameState.getItemValue(3)) != null && vector.size() >= n + 1) {
            return (Variant[]) vector.elementAt(n);
        }
        return null;
    }

    /**
     * Stores o at index n, growing the Vector as needed. With size 1 and n 3, null is added at 1
     * and 2 and o at 3. The Vector in data slot 3 must already exist.
     */
    public static void setUnitEntry(final Screen gameState, final Object o, final int n) {
        final Vector vector = (Vector) gameState.getItemValue(3);
        if (vector.size() == 0 && n == 0) {
            vector.addElement(o);
        } else if (vector.size() < n + 1) {
            // Pad with empty slots up to the requested index
            for (int i = vector.size(); i < n; ++i) {
                vector.addElement(null);
            }
            vector.addElement(o);
        } else {
            // An existing slot, including a null pad, is overwritten.
            vector.setElementAt(o, n);
        }
    }

    /**
     * Rebuilds the five stat rows. Container 8008 gets name labels and container 8009 gets values.
     * array stays zero, so each value is the base stat (mode 0 only) followed by any staged
     * amount; base 12 with 3 staged shows "12(+3)". Text box 8011 shows entries 8 and 9. gameState
     * must be a StatusScreen.
     */
    public final void refreshStatPanel(final Screen gameState) {
        final int value = gameState.getItem(0).getValue();
        final Variant[] menuEntry = getUnitEntry(gameState, 0);
        if (menuEntry == null) {
            return;
        }
        final short[] array = new short[6];
        final short[] array2 = new short[5];
        if (value == 0) {
            for (int i = 0; i < 6; ++i) {
                array[i] = 0;
                if (i < 5) {
                    array2[i] = (short) menuEntry[i + 3].getValue();
                }
            }
        }
        final GridMenu container = (GridMenu) gameState.getChild2(8008);
        final GridMenu container2 = (GridMenu) gameState.getChild2(8009);
        // The split list must have at least 12 items, because names are read from indexes 7 to 11.
        final String[] split = GameUtil.splitString(Widget.replace("OftenUsedStr", "str3", "data1"), ",");
        for (int j = 0; j < 5; ++j) {
            final LabelItem label = new LabelItem(split[j + 7], 35, 0, 0, 0);
            container.setItem(label, j);
            label.color = Config.colorTable[9];
            StringBuffer stringBuffer = GameUtil.appendText(null, Integer.toString(array[j] + array2[j]));
            if (this.pendingPoints[j] != 0) {
                stringBuffer = GameUtil.appendText(stringBuffer, "(+" + Integer.toString(this.pendingPoints[j]) + ")");
            }
            container2.setItem(new LabelItem(stringBuffer.toString(), Config.colorTable[3], 0), j);
        }
        ((PageView) gameState.getChild2(8011)).clearAll();
        ((PageView) gameState.getChild2(8011)).setText("*9\u5269\u4f59:*3" + menuEntry[8].getValue() + " *9\u6f5c\u80fd\u70b9:*3" + menuEntry[9].getValue());
        ((LabelItem) gameState.getChild2(8012)).setText("\u4fdd\u5b58\u70b9\u6570");
        ((ActionPage) gameState).updateContentWidth();
    }

    /**
     * Maps reply codes 22, 25 and 23 to categories 1, 2 and 3, the reverse of the request codes in
     * handleCategorySelect. It then caches o and redraws that category. Any other code, including
     * 21, is ignored.
     */
    public final void updateSlot(final Screen gameState, final Object o, final int n) {
        int setupCategoryMenus = -1;
        if (n == 22) {
            setupCategoryMenus = 1;
        } else if (n == 25) {
            setupCategoryMenus = 2;
        } else if (n == 23) {
            setupCategoryMenus = 3;
        }
        if (setupCategoryMenus > 0) {
            setUnitEntry(gameState, o, setupCategoryMenus);
            setupCategoryMenus(gameState, setupCategoryMenus);
            this.showStatDetail(gameState, setupCategoryMenus);
        }
    }

    /**
     * Maps the text of Attribute 8001 to a category from 0 to 3. It returns -1 for a null state, a
     * missing component or any other text.
     */
    private static int parseCategory(final Screen gameState) {
        if (gameState == null) {
            return -1;
        }
        int n = -1;
        final ChargeItem attribute;
        if ((attribute = (ChargeItem) gameState.getChild2(8001)) != null) {
            final String value = attribute.getFocusedText();
            if ("\u57fa\u7840".equals(value)) {
                n = 0;
            } else if ("\u6218\u6597".equals(value)) {
                n = 1;
            } else if ("\u5143\u7d20".equals(value)) {
                n = 2;
            } else if ("\u751f\u6d3b".equals(value)) {
                n = 3;
            }
        }
        return n;
    }

    /**
     * Resets scrolling and rewires the kinds, ids and flags of components 8001, 8002, 8012 and
     * 8035 for the category. Category 0 uses flag 2 and the others use 64. Any other n only resets
     * scrolling and clears the 8002 flag.
     */
    public static void setupCategoryMenus(final Screen gameState, final int n) {
        gameState.scrollOffset = 0;
        if (n == 0) {
            ((Widget) gameState.getChild2(8001)).disabledState = 8013;
            ((Widget) gameState.getChild2(8002)).disabledState = 8005;
            ((Widget) gameState.getChild2(8012)).pressedState = 8010;
            GameUtil.runSetVarScript(gameState, 2001, "");
            ((Widget) gameState.getChild2(8002)).styleFlags = 2;
        } else if (n == 1) {
            ((Widget) gameState.getChild2(8001)).disabledState = 8035;
            ((Widget) gameState.getChild2(8035)).pressedState = 8001;
            ((Widget) gameState.getChild2(8002)).disabledState = 8036;
            GameUtil.runSetVarScript(gameState, 2002, "");
            ((Widget) gameState.getChild2(8002)).styleFlags = 64;
        } else if (n == 2 || n == 3) {
            ((Widget) gameState.getChild2(8001)).disabledState = 8035;
            ((Widget) gameState.getChild2(8035)).pressedState = 8001;
            ((Widget) gameState.getChild2(8002)).disabledState = 8035;
            GameUtil.runSetVarScript(gameState, 2003, "");
            ((Widget) gameState.getChild2(8002)).styleFlags = 64;
        }
        gameState.onTransition(8002, false, (byte) 0);
    }

    /**
     * Returns without drawing unless entry n is cached, non-empty and has a non-null last element.
     * For categories 1 to 3 the text starts with the player name and two formatted stats. Then
     * comes entry 0, and for category 1 entry 1 after "_".
     */
    public final void showStatDetail(final Screen gameState, final int n) {
        if (gameState == null) {
            return;
        }
        final Variant[] menuEntry;
        if ((menuEntry = getUnitEntry(gameState, n)) == null || menuEntry.length <= 0) {
            return;
        }
        if (menuEntry != null && menuEntry[menuEntry.length - 1] == null) {
            return;
        }
        final PageView textBox = (PageView) gameState.getChild2(8035);
        textBox.clearAll();
        StringBuffer stringBuffer = GameUtil.appendText(null, "");
        if (n == 1 || n == 2 || n == 3) {
            stringBuffer = GameUtil.appendText(stringBuffer, "*0" + GameWorld.player.getName() + " " + " " + GameWorld.player.getFactionName(true) + " " + GameWorld.player.getFactionName(false) + "_");
        }
        StringBuffer append = GameUtil.appendText(stringBuffer, menuEntry[0].toString());
        if (n == 1 && menuEntry.length > 1) {
            append = GameUtil.appendText(append, "_" + menuEntry[1].toString());
        }
        textBox.setText(append.toString());
        // The box is placed 10 px below its own height.
        textBox.setPosition(0, textBox.getTotalHeight() + 10);
        gameState.onTransition(8035, false, (byte) 0);
        // Box 8036 is emptied only when the category has more than one entry.
        if (menuEntry.length > 1) {
            final PageView textBox2 = (PageView) gameState.getChild2(8036);
            textBox2.clearAll();
            final StringBuffer append2 = GameUtil.appendText(null, "");
            textBox2.setText(append2.toString());
            gameState.onTransition(8036, false, (byte) 0);
        }
        gameState.onTransition(8002, false, (byte) 0);
        ((ActionPage) gameState).updateContentWidth();
    }

    /**
     * Draws category 0: a name header, the range of label 8015, a gauge from entry 0, a bonus
     * colour, the level percentage, experience and the text of entry 2. It then refreshes the
     * point panel. The header and label range are drawn even when entry 0 is not cached.
     */
    public final void refreshSummary(final Screen gameState) {
        if (gameState == null) {
            return;
        }
        ((LabelItem) gameState.getChild2(8033)).setText(GameWorld.player.getName() + " " + GameWorld.player.getFactionName(true) + " " + GameWorld.player.getFactionName(false));
        final LabelItem label = (LabelItem) gameState.getChild2(8015);
        label.setItemType(GameWorld.player.readInt(3), 0, 1, 0);
        final Variant[] menuEntry;
        if ((menuEntry = getUnitEntry(gameState, 0)) == null) {
            return;
        }
        final NumberDisplay gauge = new NumberDisplay(30, 8, 5, 0, 0);
        gauge.setNumber(menuEntry[0].getValue());
        ((LabelItem) gameState.getChild2(8045)).theme = gauge;
        final GridMenu container = (GridMenu) gameState.getChild2(8043);
        new LabelItem("", 0, 0);
        final LabelItem label3 = new LabelItem("", 0, 0);
        if (GameWorld.player.getBonus() > 0) {
            // Bonus 2 gives the colour value 6770000 + 20000 = 6790000.
            label3.setIcon(new Glyph(6770000 + GameWorld.player.getBonus() * 10000));
        }
        container.setItem(label3, 0);
        final long calculate = Item.toUnsigned(GameWorld.player.expValue());
        // When nextExp is 0 the level label is left unchanged. Otherwise the percentage uses
        // integer division, so 450 of 1200 shows 37%.
        if (GameWorld.player.nextExp() != 0) {
            ((LabelItem) gameState.getChild2(8041)).setText(GameWorld.player.getLevel() + "\u7ea7(" + calculate * 100L / Item.toUnsigned(GameWorld.player.nextExp()) + "%" + ")");
        }
        ((LabelItem) gameState.getChild2(8040)).setText("\u7ecf\u9a8c:" + calculate);
        final PageView textBox = (PageView) gameState.getChild2(8005);
        textBox.clearAll();
        textBox.setText(menuEntry[2].toString());
        textBox.setPosition(0, textBox.getTotalHeight());
        // Moves the description below label 8015 when it would be shorter than that label.
        if (textBox.height < label.height) {
            textBox.setPosition(0, label.height + 5);
        }
        gameState.onTransition(8005, false, (byte) 0);
        gameState.onTransition(8002, false, (byte) 0);
        this.refreshStatPanel(gameState);
    }

    /**
     * Uses the cached entry for the current category when present. Otherwise it requests one with
     * code 21, 22, 25 or 23, whose reply comes back through updateSlot.
     */
    public final void handleCategorySelect(final Screen gameState) {
        final int parseCategory;
        final Variant[] menuEntry;
        if ((menuEntry = getUnitEntry(gameState, (parseCategory = parseCategory(gameState)))) == null || menuEntry.length <= 0) {
            // No data cached for this category yet: request it
            int n = 0;
            if (parseCategory == 0) {
                n = 21;
            } else if (parseCategory == 1) {
                n = 22;
            } else if (parseCategory == 2) {
                n = 25;
            } else if (parseCategory == 3) {
                n = 23;
            }
            if (n > 0) {
                // Network flags are set before the request is sent.
                GameView.setNetworkFlags(true, false);
                final ShortValue param = new ShortValue((short) n);
                Messenger.getInstance();
                Messenger.sendPacket(1006, param);
            }
        } else {
            setupCategoryMenus(gameState, parseCategory);
            // Category 0 gets the summary view and categories 1 to 3 get the detail view.
            if (parseCategory == 0) {
                this.refreshSummary(gameState);
            } else if (parseCategory > 0) {
                this.showStatDetail(gameState, parseCategory);
            }
        }
    }

    /**
     * Returns the text of component 1003.
     */
    public static String getNameParam(final Screen gameState) {
        return ((TextCell) gameState.getChild2(1003)).getText().toString();
    }

    // Combines the three numeric fields into one number: first * 10000 + second * 100 + third
    public static int readPackedVersion(final Screen gameState) {
        int n = 0;
        // Needs component 2, and components 4 and 6 must also exist. An empty field adds 0, and
        // non-numeric text throws NumberFormatException. "1", "2", "3" gives 10203. A middle or
        // last field of 100 or more overlaps the next field up.
        if (gameState != null && gameState.getChild2(2) != null) {
            final String string = ((TextCell) gameState.getChild2(2)).getText().toString();
            final String string2 = ((TextCell) gameState.getChild2(4)).getText().toString();
            final String string3 = ((TextCell) gameState.getChild2(6)).getText().toString();
            if (!"".equals(string)) {
                n = 10000 * Integer.parseInt(string);
            }
            if (!"".equals(string2)) {
                n += 100 * Integer.parseInt(string2);
            }
            if (!"".equals(string3)) {
                n += Integer.parseInt(string3);
            }
        }
        return n;
    }

    /**
     * Returns the text of component 1009.
     */
    public static String getTitleParam(final Screen gameState) {
        return ((TextCell) gameState.getChild2(1009)).getText().toString();
    }


/*
 * Runs a set of dialog and composition screens whose widgets and state values live in a NetPacket
 * passed to every method. It lays out confirm dialogs and hint popups, and drives a composition
 * screen. On that screen a recipe item (currentItem) and an optional charm go into slots, a
 * success rate is computed, and a compose request is sent through ActionSender. The packet params
 * hold that screen's state: 1 is the owned count, 3 the needed count, 5 the charm bonus, 6 the
 * charm id and 7 the material type (0 to 3). setCurrentRecipe must run before the preview or
 * compose methods do real work, and clearRecipe drops the item again. showTimedMessage starts a
 * message that checkTimeout later closes, and refreshRecipeGrid fills a filtered list from
 * Constants.entries.
 */


    /**
     * Passed to the target screen's handle by handleConfirm in place of currentId.
     */
	private int lastTick;

	// [0]: time the timed message was shown, [1]: how long it stays (0 means the default)
	private long[] colorTable = new long[2];



	/**
	 * The packet must really be an Event, since it is cast without a check. Each widget that stays
	 * shown adds its height to totalHeight, and that total later centres the dialog vertically.
	 * currentId, lastTick and the input source are stored only after layout is done.
	 */
	public final void layoutConfirmDialog(String heading, String body, int currentId, int lastTick, boolean showButton, Packet source, Screen packet, String[] options) {
		int totalHeight = 0;

		ActionPage event = (ActionPage) packet;

		PageView headingBox = (PageView) event.getChild2(1001);
		if (heading == null || heading.equals("")) {
			event.deselect(1001);
		} else {
			headingBox.clearAll();
			headingBox.setText(heading);
			// Six extra pixels of height go to the heading, and that padded height is what gets
			// added to the total.
			headingBox.setSize(headingBox.getPageHeight(), headingBox.getTotalHeight() + 6);
			totalHeight += headingBox.height;
		}

		if (body == null || body.equals("")) {
			event.deselect(1002);
		} else {
			((LabelItem) event.getChild2(1002)).setText(body);
			totalHeight += ((LabelItem) event.getChild2(1002)).height;
		}

		((LabelItem) event.getChild2(1004)).setText(Config.textStrings[6]);

		// Label 1004 is shown and added here even when options are given; the options branch
		// removes it again so that the choice list takes its place.
		event.deselect(1009);
		event.select(1004);
		event.markSelected(event.getChild2(1004), false);

		if (options == null) {
			event.deselect(1006);
			totalHeight += event.getChild2(1004).height;
		} else {
			ChargeItem choiceList = (ChargeItem) event.getChild2(1006);
			choiceList.setItems(options);
			choiceList.fitHeightToItems();
			event.select(1006);
			event.markSelected(event.getChild2(1006), false);
			event.deselect(1004);
			event.deselect(1005);
			// The choice list is centred horizontally and goes right under the heading when the
			// heading is shown, or in the heading's place otherwise.
			if (headingBox.isShown()) {
				choiceList.setPosition(GameView.screenWidth - choiceList.width >> 1,
						headingBox.posY + headingBox.height);
			} else {
				choiceList.setPosition(GameView.screenWidth - choiceList.width >> 1,
						headingBox.posY);

			}

			totalHeight += choiceList.height;
		}

		if (showButton == false) {
			event.deselect(1003);
		} else {
			event.select(1003);
			event.select(1003);
			event.markSelected(event.getChild2(1003), false);
			totalHeight += event.getChild2(1003).height;
		}

		// Subtraction binds tighter than the shift, so this is (GameView.screenHeight - totalHeight) / 2.
		// For example, a 320 screen and a 120 total give y 100.
		event.setPosition(0, GameView.screenHeight - totalHeight >> 1);
		event.getChild2(1001).setPosition(0, event.posY + 10);
		event.onTransition(1001, false, (byte) 0);
		event.onTransition(1002, false, (byte) 0);

		event.updateContentWidth();
		// The final height comes from the layout's top value plus a 5 pixel margin, not from
		// totalHeight.
		event.height = event.scrollRange + 5;
		this.currentId = currentId;
		this.lastTick = lastTick;
		packet.host = source;

	}

	/**
	 * A simpler popup than layoutConfirmDialog: it refills text widget 1 with six pixels of
	 * padding, sets fixed values on labels 3, 5 and 7, and records the ids and input source the
	 * same way.
	 */
	public final void setupHintLayout(String text, int currentId, int lastTick, Packet source, Screen packet) {
		PageView textBox = (PageView) packet.getChild2(1);
		textBox.clearAll();
		textBox.setText(text);
		textBox.setSize(0, textBox.getTotalHeight() + 6);
		((LabelItem) packet.getChild2(3)).setIcon(new Glyph(6000000));
		((LabelItem) packet.getChild2(5)).setIcon(new Glyph(6030000));
		((LabelItem) packet.getChild2(7)).setIcon(new Glyph(6010000));
		packet.onTransition(1, false, (byte) 0);
		packet.host = source;
		this.currentId = currentId;
		this.lastTick = lastTick;
	}

	/**
	 * Types 1 and 3 count as bound. The matching applicant total goes into param 1, where later
	 * reads treat it as the owned count. currentItem must be set first.
	 */
	public final void setLoginHint(Screen packet) {
		int type = packet.getItem(7).getValue();
		boolean bound = false;
		if (type == 1 || type == 3) {
			bound = true;
		}
		int bonus = countBonusFor(bound, currentItem.code);
		packet.setItem(1, new Variant(bonus));

	}

	/**
	 * Sums applicant.count over Constants.applicants. The unbound path matches type 0 with the
	 * given key. The bound path matches any type whose remainder mod 100 is 3, such as 3 or 103,
	 * and compares against currentItem.key. No match gives 0.
	 */
	private int countBonusFor(boolean bound, long key) {
		int total = 0;
		short size;
		size = (short) GameWorld.itemEntries.size();
		for (int index = 0; index < size; index++) {
			Item applicant = (Item) GameWorld.itemEntries.elementAt(index);
			if (bound == false) {
				if (applicant.type != 0 || applicant.code != key) {
					continue;
				}

				total += applicant.quantity;
			} else {
				if (applicant.type % 100 != 3 || applicant.code != currentItem.code) {
					continue;
				}

				total += applicant.quantity;
			}
		}

		return total;
	}

	/**
	 * Totals the counts of every applicant with this key, whatever its type. The short accumulator
	 * wraps once the sum passes 32767.
	 */
	private static short sumCountByItem(long key) {
		short total = 0;
		short size;
		size = (short) GameWorld.itemEntries.size();
		for (int index = 0; index < size; index++) {
			Item applicant;
			if ((applicant = (Item) GameWorld.itemEntries.elementAt(index)).code != key) {
				continue;
			}

			total += applicant.quantity;
		}

		return total;
	}

	/**
	 * Rebuilds the preview in the order item summary, charm slot, rate label. When the item is
	 * set, slot 0 of container 1 gets its icon and slot 1 gets text with the name, the needed
	 * count and the owned count. The owned count is coloured 2 when it is short: owned 3 against
	 * needed 5 uses colour 2, while owned 5 uses 0.
	 */
	public final void refreshResultPreview(Screen packet) {
		byte needed = (byte) packet.getItem(3).getValue();
		if (currentItem != null) {
			short owned = (short) packet.getItem(1).getValue();
			StringBuffer nameText = GameUtil.appendText((StringBuffer) null,
					"*" + GameUtil.getRankSuffix(currentItem.code).substring(1)
							+ currentItem.name);

			StringBuffer amountText;
			amountText = GameUtil.appendText(nameText, "*0 X " + needed);
			int color = 0;
			if (owned < needed) {
				color = 2;
			}

			StringBuffer summaryText;
			summaryText = GameUtil.appendText(amountText,
					"(" + "*" + color + owned + "*" + 0 + ")");
			GridMenu container = (GridMenu) packet.getChild2(1);
			LabelItem iconLabel = new LabelItem("", 0, 0);
			iconLabel.setEvent(currentItem);
			container.setItem(iconLabel, 0);
			PageView summaryBox = new PageView(
					((GridMenu) packet.getChild2(1)).getColumnWidth(1), 18, 1, 0, 0);
			summaryBox.setText(summaryText.toString());
			container.setItem(summaryBox, 1);
		}

		// With no item placed, the rate label is reset to its fixed text with 0 and the charm slot
		// is left untouched.
		if (currentItem == null) {
			((LabelItem) packet.getChild2(10)).setText("\u6210\u529f\u7387\uff1a0%");
			return;
		}

		// A charm id that is nonzero but unknown to Applicant.find clears the charm slots and
		// params through resetSlots instead of showing stale data.
		if (packet.getItem(6) != null
				&& packet.getItem(6).getValue() != 0) {
			Item charm;
			if ((charm = Item.findById(packet.getItem(6).getValue())) != null) {
				GridMenu slots;
				(slots = (GridMenu) packet.getChild2(3))
						.setItemFromImage(Item.loadIcon(charm.id, true), 2);
				StringBuffer charmText = GameUtil.appendText((StringBuffer) null,
						charm.name + "X1(" + sumCountByItem(charm.code) + ")");
				LabelItem charmLabel;
				(charmLabel = new LabelItem(charmText.toString(),
						GameUtil.getFrameIndex(charm.code),
						0)).tag = charm.id;
				slots.setItem(charmLabel, 3);
			} else {
				resetSlots(packet);
			}
		}

		int rate = calcSuccessRate(packet);
		StringBuffer rateText = GameUtil.appendText((StringBuffer) null,
				new StringBuffer().append("\u6210\u529f\u7387\uff1a").append(rate).append("%").toString());

		((LabelItem) packet.getChild2(10)).setText(rateText.toString());
	}

	/**
	 * Reacts to the two-option menu that handleUnitCommand opens for a filled charm slot. The
	 * first option opens menu 394 to pick a charm. The second clears the charm and recomputes the
	 * preview so that the rate drops its bonus.
	 */
	public final void handleRecipeSlotAction(Screen packet) {
		String choice = NetMessageHandler.getSelectedText(10);
		if ("\u66f4\u6362".equals(choice)) {
			actionDispatcher.open(2, packet, true, null, true, (short) 0, 394);
		} else if ("\u6e05\u9664".equals(choice)) {
			resetSlots(packet);
			refreshResultPreview(packet);
		}

	}

	/**
	 * Puts the placeholder back in slot 2 and the prompt text in slot 3 of container 3. It zeroes
	 * the charm id (param 6) and the charm bonus (param 5) so that calcSuccessRate ignores the
	 * charm.
	 */
	public static void resetSlots(Screen packet) {
		GridMenu slots;
		(slots = (GridMenu) packet.getChild2(3))
				.setItemFromImage(new Glyph(5722020, 3), 2);
		slots.setItemText("\u8bf7\u653e\u5165\u5408\u6210\u7b26", Config.colorTable[0], 3);
		packet.setItem(6, new Variant(0));
		packet.setItem(5, new Variant(0));
	}

	/**
	 * Maps material type 0 to 3 to one of four fixed labels; any other type gives an empty string,
	 * which leaves the prompts with no noun.
	 */
	private static String getMaterialName(Screen packet) {
		String name = "";
		switch (packet.getItem(7).getValue()) {
		case 0:
			name = "\u5b9d\u77f3";
			break;
		case 1:
			name = "\u5b9d\u77f3(\u7ed1\u5b9a)";
			break;
		case 2:
			name = "\u6750\u6599";
			break;
		case 3:
			name = "\u6750\u6599\uff08\u7ed1\u5b9a\uff09";
			break;
		}

		return name;
	}

	/**
	 * The command byte is read only when the packet has a source. Otherwise it stays 0, and 0
	 * matches no branch, so the call does nothing. Command 1 opens a picker, 3 handles the charm
	 * slot, 8 and 9 compose, and 5 to 7 choose the needed count.
	 */
	public final void handleUnitCommand(Screen packet) {
		if (packet == null) {
			return;
		}

		byte command = 0;
		if (packet.getActiveChild() != null) {
			command = packet.getType();
		}

		int type = packet.getItem(7).getValue();
		if (command == 1) {
			int menuId = 390;
			// Material types 2 and 3 open picker 395 instead of 390.
			if (type == 2 || type == 3) {
				menuId = 395;
			}

			actionDispatcher.open(3, packet, true,
					null, true, (short) 0, menuId);
		} else if (command == 3) {
			if (currentItem == null) {
				WindowManager
						.getInstance()
						.openTimedWnd(
								"\u8bf7\u653e\u5165" + getMaterialName(packet),
								3000L);
				return;
			}

			GridMenu slots = (GridMenu) packet.getChild2(3);
			// The charm slot is the element just after the first column index, and column is that
			// index halved.
			byte column = (byte) (slots.indices[0] / 2);
			LabelItem charmSlot = (LabelItem) slots.items4[slots.indices[0] + 1];
			// An empty slot, or one tagged -1, is acted on only when column is 1: at a rate of 100
			// or more a message is shown, otherwise the charm picker 394 opens.
			if (charmSlot == null || charmSlot.tag == -1) {
				if (column != 1) {
					return;
				}

				int rate = calcSuccessRate(packet);
				if (rate >= 100) {
					WindowManager.getInstance().openTimedWnd(
							"\u6210\u529f\u7387\u5df2\u8fbe100%\uff0c\u65e0\u9700\u653e\u5165\u5408\u6210\u7b26\u4e86\uff01",
							1000L);
				} else {
					actionDispatcher.open(2, packet,
							true, null, true, (short) 0, 394);

					return;
				}

			} else {
				// With a charm in place, column 0 sends request 1032 with subcommand 2 and the
				// charm tag; any other column offers the two options handled by handleRecipeSlotAction.
				if (column == 0) {
					Variant[] params;
					(params = Messenger.createFields(2))[0].setByteValue(2);
					params[1].setIntValue(charmSlot.tag);
					Messenger.getInstance();
					Messenger.sendPacket(1032, params);
				} else {
					NetMessageHandler.showOptionMenu(-1, -1, 1, 34, 0, new String[] { "\u66f4\u6362", "\u6e05\u9664" }, packet);

				}

			}
		} else {
			if (command == 8 || command == 9) {
				if (currentItem == null) {
					WindowManager.getInstance().openTimedWnd(
							Config.textStrings[62], 1000L);
					return;
				}

				// Type 1 first asks for confirmation under command id 51 plus 1 and returns, so
				// doCompose runs only on a later path.
				if (type == 1) {
					WindowManager manager = WindowManager.getInstance();
					WindowManager.getInstance();
					manager.openDialog(
							"\u5982\u679c\u60a8\u8eab\u4e0a\u7684\u7ed1\u5b9a\u5b9d\u77f3\u4e0d\u8db3\uff0c\u5c06\u6d88\u8017\u666e\u901a\u5b9d\u77f3\u4e00\u8d77\u5408\u6210\uff0c\u6210\u54c1\u4e3a\u7ed1\u5b9a\uff0c\u786e\u5b9a\u5408\u6210\u5417\uff1f",
							"",
							WindowManager.wndIdToKey(51) + 1, -1,
							false, packet,
							null);

					return;
				}

				doCompose(packet);
			} else if (command == 5) {
				// Commands 5, 6 and 7 highlight one of widgets 5, 6 and 7 with colour 4 and set
				// the needed count to 3, 4 and 5. For example, command 6 gives needed 4.
				setSlotColors(packet, 4, 0, 0);
				packet.setItem(3, new Variant(3));
			} else if (command == 6) {
				setSlotColors(packet, 0, 4, 0);
				packet.setItem(3, new Variant(4));
			} else if (command == 7) {
				setSlotColors(packet, 0, 0, 4);
				packet.setItem(3, new Variant(5));
			}

		}

	}

	/**
	 * Checks the item and the bound-material total, works out the batch count and sends request
	 * 1520 with seven params. It then sets param 0 to true. Commands other than 8 and 9 send a
	 * count of 0.
	 */
	public final void doCompose(Screen packet) {
		byte command = 0;
		if (packet.getActiveChild() != null) {
			command = packet.getType();
		}

		int type = packet.getItem(7).getValue();
		int owned = packet.getItem(1).getValue();
		if (currentItem == null) {
			WindowManager.getInstance().openTimedWnd(
					Config.textStrings[62], 1000L);

			return;
		}

		int bindFlag = 0;
		if (type == 1 || type == 3) {
			bindFlag = 3;
		}

		byte needed = (byte) packet.getItem(3).getValue();
		int bonus = 0;
		// Only type 1 adds the type-0 applicant total to what is owned when checking that enough
		// material is present.
		if (type == 1) {
			bonus = countBonusFor(false, currentItem.code);
		}

		if (type == 1 && owned + bonus < needed) {
			WindowManager.getInstance().openTimedWnd(
					Config.textStrings[63], 1000L);

			return;
		}

		short count = 0;
		int charmId = 0;
		if (packet.getItem(6) != null) {
			charmId = packet.getItem(6).getValue();
		}

		if (command == 8) {
			count = 1;
		} else if (command == 9) {
			// Command 9 composes as many whole batches as the owned count allows.
			count = (short) (owned / needed);
			byte remainder;
			// bound material: the bonus may complete one more batch
			if (type == 1 && (remainder = (byte) (owned % needed)) != 0 && bonus > needed - remainder) {
				count++;
			}
		}

		Variant[] params;
		(params = Messenger.createFields(7))[0].setByteValue(1);
		params[1].setIntValue(currentItem.id);
		params[2].setShortValue((short) needed);
		params[3].setShortValue(count);
		params[4].setIntValue(charmId);
		params[5].setIntValue(bindFlag);
		params[6].setByteValue(packet.getItem(7).getValue());
		Messenger.getInstance();
		Messenger.sendPacket(1520, params);

		packet.setItem(0, new Variant(true));
	}

	/**
	 * Types 0 and 1 use (needed - 2) * 25, and any other type uses needed * 20. Both add a tenth
	 * of the charm bonus, using integer division, and clamp the result to 0 through 100. For
	 * example, type 0 with needed 4 and bonus 150 gives 50 + 15 = 65. Type 2 with needed 5 reaches
	 * 100.
	 */
	private static int calcSuccessRate(Screen packet) {
		byte needed = (byte) packet.getItem(3).getValue();
		short charmBonus = (short) packet.getItem(5).getValue();
		short rate;
		int type;
		if ((type = packet.getItem(7).getValue()) != 0 && type != 1) { rate = (short) (needed * 20 + charmBonus / 10); } else { rate = (short) ((needed - 2) * 25 + charmBonus / 10); } if (rate > 100) { rate = 100; } else if (rate < 0) { rate = 0;
		}

		return rate;
	}

	public final Item getCurrentRecipe() {
		return currentItem;
	}

	public final void setCurrentRecipe(Item recipe) {
		currentItem = recipe;
	}

	/**
	 * The three arguments index ResourceTable.colors for widgets 5, 6 and 7; callers pass 4 for
	 * the chosen one and 0 for the rest.
	 */
	public static void setSlotColors(Screen packet, int first, int second, int third) {
		packet.getChild2(5).color = Config.colorTable[first];
		packet.getChild2(6).color = Config.colorTable[second];
		packet.getChild2(7).color = Config.colorTable[third];
	}

	/**
	 * Returns the composition screen to empty. Source slots and result slots get placeholders and
	 * prompt text, and the rate reads 0. Params 0, 1, 4, 5 and 6 are reset, and currentItem
	 * becomes null.
	 */
	public final void clearRecipe(Screen packet) {
		if (packet == null) {
			return;
		}

		int type = packet.getItem(7).getValue();
		GridMenu sourceSlots = (GridMenu) packet.getChild2(1);
		Glyph placeholder = new Glyph(5722020, 3);
		sourceSlots.setItemFromImage(placeholder, 0);
		sourceSlots.setItemText("\u8bf7\u653e\u5165"
				+ getMaterialName(packet), Config.colorTable[0], 1);
		((LabelItem) packet.getChild2(2))
				.setIcon(new Glyph(5700000));
		GridMenu resultSlots = (GridMenu) packet.getChild2(3);
		// Only gem types keep the charm slots 2 and 3. Types 2 and 3 shrink the result grid to two
		// rows and replace the title and key labels.
		if (type != 2 && type != 3) {
			resultSlots.setItemFromImage(placeholder, 2);
			resultSlots.setItemText("\u8bf7\u653e\u5165\u5408\u6210\u7b26", Config.colorTable[0],
					3);
		} else {
			resultSlots.resize(2);
			packet.setLabels("\u6750\u6599\u5408\u6210", "\u64cd\u4f5c", "\u8fd4\u56de");
		}

		// Result slots 0 and 1 are reset on both branches, after the type-specific part.
		resultSlots.setItemFromImage(placeholder, 0);
		resultSlots.setItemText("\u5408\u6210\u540e"
				+ getMaterialName(packet), Config.colorTable[0],
				1);
		((LabelItem) packet.getChild2(10)).setText("\u6210\u529f\u7387\uff1a0%");
		packet.onTransition(3, false, (byte) 0);
		setSlotColors(packet, 0, 0, 0);
		packet.setItem(0, new Variant(false));
		packet.setItem(1, new Variant(0));
		packet.setItem(4, new Variant(0));
		packet.setItem(6, new Variant(0));
		packet.setItem(5, new Variant(0));
		currentItem = null;

		packet.notifySelected(1);

	}

	/**
	 * Meant to be polled. Once a timed message is showing (colorTable[0] nonzero), dialog 50
	 * closes when the stored duration, or 2000 ms when it is 0, has passed. Clearing the start
	 * time makes it fire only once per message.
	 */
	public final void checkTimeout() {
		long timeout = colorTable[1] == 0L ? 2000L : colorTable[1];
		long elapsed = System.currentTimeMillis() - colorTable[0];
		if (colorTable[0] != 0L && elapsed >= timeout) {
			WindowManager.getInstance().closeWndById(50);
			colorTable[0] = 0L;
		}

	}

	/**
	 * Places the timed message at top. Flag bit 1 uses the single box 50001 and takes precedence
	 * over bit 2, which uses heading 50002 above body 50003.
	 */
	public static void showStatDetail(int top, Screen packet) {
		packet.posY = (short) top;
		if ((packet.styleBits & 1) != 0) {
			PageView body = (PageView) packet.getChild2(50001);
			int overflow;
			// move the box up so that it stays on screen
			packet.posY = (short) (top - ((overflow = top + body.height - GameView.screenHeight) > 0 ? overflow : 0));

			int x;
			// The box is centred horizontally, and x falls back to 10 when the box is wider than
			// the screen.
			if ((x = GameView.screenWidth - body.getPageHeight() >> 1) < 0) {
				x = 10;
			}

			body.setPosition(x, packet.posY + 5);
		} else if ((packet.styleBits & 2) != 0) {

			PageView heading;
			(heading = (PageView) packet.getChild2(50002)).setSize(
					heading.getPageHeight(), 0);
			heading.setPosition(GameView.screenWidth - heading.width >> 1, top + 5);
			PageView body = (PageView) packet.getChild2(50003);
			heading.setSize(body.getPageHeight(), 0);
			int x;
			if ((x = GameView.screenWidth - heading.width >> 1) < 0) {
				x = 10;
			}

			body.setPosition(x, heading.posY + heading.height);

		}

	}

	/**
	 * Fills the widgets chosen by the flag bits, padding the body by 10 pixels, and sizes the
	 * packet to their total height. It stamps the start time that checkTimeout reads. A duration
	 * of 0 keeps whatever duration was stored before, not the 2000 ms default.
	 */
	public final void showTimedMessage(String heading, String text, int flags, long duration, Screen packet) {
		packet.styleBits = flags;
		PageView headingBox = null;
		PageView bodyBox = null;
		int totalHeight = 0;
		if ((packet.styleBits & 1) != 0) {
			bodyBox = (PageView) packet.getChild2(50001);
		} else if ((packet.styleBits & 2) != 0) {
			headingBox = (PageView) packet.getChild2(50002);

			bodyBox = (PageView) packet.getChild2(50003);
		}

		if (headingBox != null && heading != null) {
			headingBox.clearAll();
			headingBox.setText(heading);
			totalHeight += headingBox.getTotalHeight();
		}

		if (bodyBox != null) {
			bodyBox.clearAll();
			bodyBox.setText(text);
			bodyBox.setSize(0, bodyBox.getTotalHeight() + 10);
			totalHeight += bodyBox.getTotalHeight();
		}

		colorTable[0] = System.currentTimeMillis();
		if (duration != 0L) {
			colorTable[1] = duration;
		}

		packet.setSize(0, totalHeight);

		// All three widgets 50001 to 50003 are made visible first, and the ones not used by the
		// chosen mode are then removed.
		for (int index = 0; index < 3; index++) {
			packet.select(index + 50001);
		}

		if ((packet.styleBits & 1) != 0) {
			packet.deselect(50002);
			packet.deselect(50003);
		} else if ((packet.styleBits & 2) != 0) {
			packet.deselect(50001);
		}

	}

	/**
	 * Lists the entries in Constants.entries that match the filter's category, where category 0
	 * means all. Each match shows a status mark, a name and a detail in the first three columns of
	 * its row. With no filter widget 45004 nothing happens.
	 */
	public final void refreshRecipeGrid(Screen packet, int key) {
		ChargeItem filter;
		if ((filter = (ChargeItem) packet.getChild2(45004)) == null) {
			return;
		}

		GridMenu grid;
		(grid = (GridMenu) packet.getChild2(45003)).setFlag(8192, true);
		// Keys 28 to 31 select filter options 0 to 3 and reset the grid's first column index
		// before the selection refresh.
		if (key > 27 && key < 32) {
			filter.setFocusIndex(key - 28);
			packet.notifySelected(45004);

			grid.indices[0] = 0;
			MenuController.getInstance();
			MenuController.refreshSelection(packet);
		}

		grid.clear();
		byte category = (byte) filter.focusIndex;
		if (GameWorld.entries == null
				|| GameWorld.entries.size() == 0) {
			filter.disabledState = -1;
			return;
		}

		int size = GameWorld.entries.size();
		if (matchedSlots == null) {
			matchedSlots = new Vector();
		}

		matchedSlots.removeAllElements();
		for (int index = 0; index < size; index++) {
			Variant[] entry = (Variant[]) GameWorld.entries.elementAt(index);
			if (!(category == 0 || entry[2].getValue() == category)) {
				continue;
			}

			// Fields 1, 3, 4, 5, 7 and 8 are copied in this order, so offset 0 holds field 1 and
			// offset 5 holds field 8, which become the name and the detail.
			byte[] fields = new byte[] { 1, 3, 4, 5, 7, 8 };
			for (int field = 0; field < 6; field++) {
				matchedSlots.addElement(entry[fields[field]]);
			}

			if (MenuController.statusTable == null) {
				matchedSlots.addElement(new ByteValue((byte) 0));
				continue;
			}

			// An entry with no status in Dispatcher.statusTable gets a zero ByteArg, which the
			// switch below leaves without a mark.
			if (MenuController.statusTable.get(entry[0].getValue()) != null) {
				matchedSlots.addElement(MenuController.statusTable.get(entry[0].getValue()));
			} else {
				matchedSlots.addElement(new ByteValue((byte) 0));
			}
		}

		int columnCount = grid.columnWidths.length;
		if (matchedSlots == null
				|| matchedSlots.size() == 0) {
			// With no matches the filter stops pointing at the grid, the grid keeps one row's
			// worth of items, and the content bottom is set to the grid's bottom edge.
			filter.disabledState = -1;
			grid.resize(columnCount);
			packet.scrollRange = grid.posY + grid.height;
		} else {

			filter.disabledState = 45003;

			// each matched entry takes seven slots: six fields and its status
			int rows = matchedSlots.size() / 7;
			// The grid holds columnCount items per row; for example, 4 matches with 3 widths give
			// 12 items.
			grid.resize(rows * columnCount);

			for (int row = 0; row < rows; row++) {
				int base = row * 7;
				int color = 0;
				String mark = "";
				ByteValue status;
				// States 1 to 4 each pick a mark and a colour; any other state leaves an empty
				// mark with colour 0.
				switch ((status = (ByteValue) matchedSlots.elementAt(base + 6)).value) {
				case 1:
					color = Config.colorTable[0];
					mark = "\uff1f";
					break;
				case 2:
					color = Config.colorTable[4];
					mark = "\uff01";
					break;
				case 3:
					color = Config.colorTable[6];
					mark = "\uff01";
					break;
				case 4:
					color = Config.colorTable[6];
					mark = "\uff1f";
					break;
				}

				grid.setItem(new LabelItem(mark, color, 0), row * columnCount);
				LabelItem nameLabel;
				(nameLabel = new LabelItem(
						((BalanceMessage) matchedSlots.elementAt(base)).getText(),
						grid.getColumnWidth(row),
						grid.getRowHeight(row),
						0, 0)).color = Config.colorTable[4];
				grid.setItem(nameLabel, row * columnCount + 1);

				LabelItem detailLabel;
				(detailLabel = new LabelItem(
						((BalanceMessage) matchedSlots.elementAt(base + 5)).getText(),
						grid.getColumnWidth(row),
						grid.getRowHeight(row),
						0, 0)).color = Config.colorTable[4];
				grid.setItem(detailLabel, row * columnCount + 2);
			}

		}

	}


/*
 * Turns taps and dialog choices on item, equipment, team and target menus into numbered server
 * requests. Every request opens with ActionSender.begin() followed by ActionSender.send(command,
 * subcode, args...). Each handler reads the packet's command id and argument 0 and then does one
 * of three things: shows a DialogManager choice list, shows a hint, or sends a request.
 * handleDialogResponse later matches the chosen string or index against the same texts used to
 * build the list. Team records live in the shared Constants.teamRecords vector, capped at six, and
 * refreshMenuView draws them into grid 81013. Two instance timers drive periodic requests:
 * sendPing every 30 s and tickUpdate every 70 s.
 */







	public Vector cards;




	/**
	 * Makes the first tickUpdate refresh at once instead of waiting for the interval.
	 */
	private boolean firstUpdate = true;
	
	/**
	 * Maps an action id to a command and subcode and sends v1 as the only payload. Actions 101 and
	 * 2827 send their own packets, and unmatched ids send nothing. The screen is redrawn in every
	 * case. Example: 2824 gives cmd 1009 and sub 105, so the request is send(1009, 105, v1); v2
	 * and v3 are used only by 2827.
	 */
	private static void dispatchAction(int actionId, Variant v1, Variant v2, Variant v3)
	{
		int cmd = 0;
		int sub = 0;
		switch (actionId)
		{
		case 100:
			cmd = 1107;
			sub = 43;
			break;
		
		case 101:
		{
			Messenger.getInstance();
			Messenger.sendPacket(1107, new ShortValue((short) 47));
		}
		break;
		case 2803:
		case 2804:
		case 2805:
		case 2806:
		case 2812:
		case 2815:
		case 2856:
		case 2905:
		case 2906:
		cmd = 1521;
		sub = 14;
		break;
		case 2823:
		cmd = 1009;
		sub = 104;
		break;
		case 2824:
		cmd = 1009;
		sub = 105;
		break;
		case 2825:
		cmd = 1009;
		sub = 103;
		break;
		case 2826:
		cmd = 1009;
		sub = 102;
		break;
		case 2827:
		Messenger.getInstance();
		Messenger.sendPacket(1009, new ShortValue((short) 107), v1, v2, v3);
		break;
		case 2847:
		cmd = 1009;
		sub = 113;
		break;
		case 2852:
		cmd = 1009;
		sub = 119;
		break;
		case 2870:
		cmd = 1009;
		sub = 124;
		break;
		case 2872:
		cmd = 1009;
		sub = 126;
		break;
		case 2912:
		cmd = 1009;
		sub = 131;
		break;
		}
		// cmd stays 0 for ids that matched no mapping or that already sent inline, which keeps
		// those from sending a second request.
		if (cmd > 0)
		{
			Messenger.getInstance();
			Messenger.sendPacket(cmd, new ShortValue((short) sub), v1);
		}
		GameView.setNetworkFlags(true, false);
	}
	
	/**
	 * Reacts to a tap on an item menu slot, keyed by the packet's command id and argument 0;
	 * argument 2 equal to 1 selects a separate set of branches. Component 1000 under a slot holds
	 * the chosen item, and a value of 0xffffffff (-1) means the slot is empty, which leads to a
	 * hint or a dispatcher step instead of a request. Returns at once if that component is absent.
	 */
	public final void handleItemMenu(Screen menu) {
    int id = menu.getId();
    Widget overlay = Screen.getChildAt(menu, id, 1000);

    if (overlay == null) {
        return;
    }

    int param= menu.getItem(0).getValue();
    LabelItem label;
    switch (id) {
    case 57004:
        label = (LabelItem) overlay;
        String str = label.getText();
        switch (param) {
        case 100:
            // For action 100, an empty slot opens a numeric input prefilled from component 1002's
            // text. A filled slot offers the two permission choices, which handleDialogResponse
            // applies.
            if (overlay.pressedState == 0xffffffff) {
                label = (LabelItem) Screen.getChildAt(menu, id, 1002);
                InputBox.showInput("\u8bf7\u8f93\u5165\u6bcf\u65e5\u6700\u591a\u53ef\u63d0\u53d6\u7684\u7269\u54c1\u4e0a\u9650\uff1a",4,2,
                                        label.getText(),menu);
            } else {
                NetMessageHandler.getInstance();
                NetMessageHandler.showOptionMenu(-1,-1,1,34,0,new String[] { "允许", "不允许" },menu);
            }
            break;
        case 101:
            // Only slots whose component has a nonzero id offer this pair; picking "取消" makes
            // handleDialogResponse send 1107/48.
            if (overlay.disabledState != 0){
                NetMessageHandler.getInstance();
                NetMessageHandler.showOptionMenu(-1,-1,1,34,0,new String[] { Config.buttonStrings[95], "取消" },menu);
            }
            break;
        default:
            if (menu.getItem(2).getValue() == 1) {
                if (overlay.pressedState == 0xffffffff) {
                    actionDispatcher.open(1, menu, false, null, true, (short) 0, -1);
                    break;
                } else {
                    NetMessageHandler.getInstance();
                    NetMessageHandler.showOptionMenu(-1, -1, 1, 72, 0, new String[] { Config.buttonStrings[2], Config.buttonStrings[141] }, menu);
                }
            } else if (str.endsWith(Config.textStrings[24])) {
                    NetMessageHandler.getInstance();
                    NetMessageHandler.showOptionMenu(-1,-1,1,72,0,new String[] { levelLabel(1),levelLabel(2),levelLabel(3),levelLabel(4),levelLabel(5),levelLabel(6) },menu);
            } else {
            	// Fallback for other actions: request 1032 with byte 2 and the slot's item value.
            	Messenger.getInstance();
            	Messenger.sendPacket(1032, new ByteValue((byte) 2), new IntItem(overlay.pressedState));
            }
            break;
        }
        break;
    case 57006:
        // With argument 2 set, an empty 57006 slot produces a hint pointing at the main slot
        // 57004; every other path sends the same 1032/2 request.
        if (menu.getItem(2).getValue() == 1) {
        	   if(overlay.pressedState == 0xffffffff){
        	    	showSelectEquipHint(menu,57004);  
        	   }else{
        		Messenger.getInstance();
        		Messenger.sendPacket(1032, new ByteValue((byte) 2), new IntItem(overlay.pressedState));
        	   }
        	   break;
        }
        Messenger.getInstance();
        Messenger.sendPacket(1032, new ByteValue((byte) 2), new IntItem(overlay.pressedState));
        break;
    case 57008:
        // Slot 57008 needs the main slot 57004 to hold an item before anything is sent.
        Widget component = Screen.getChildAt(menu, 57004,
                1000);
        if (component.pressedState == 0xffffffff) {
            	showSelectEquipHint(menu,57004);  
                break;
        }
        
         	// Action 2847 pairs two items: it sends 1032/14 with the ids in 57004 and 57010, or a
         	// hint for 57010 if that slot is empty.
         	if(param == 2847)
        	{
        		Widget io= Screen.getChildAt(menu, 57010,1000);
        		if(io.pressedState == 0xffffffff){
        			showSelectEquipHint(menu,57010);  
        		}else {
		            Messenger.getInstance();
		            Messenger.sendPacket(1032, new ByteValue((byte) 14), new IntItem(Screen.getChildAt(menu, 57004, 1000).disabledState), new IntItem(Screen.getChildAt(menu, 57010, 1000).disabledState));
        		}
                } 
    	     else if (param == 2912
                 || param == 2825
                 || param == 2826
                 || param == 2852
                 || param == 2870
                 || param == 2872) {
        		Messenger.getInstance();
        		Messenger.sendPacket(1032, new ByteValue((byte) 11), new IntItem(Screen.getChildAt(menu, 57004, 1000).disabledState),  new IntItem(overlay.pressedState));
    	     }
    	     else if(param != 2827){
                 Messenger.getInstance();
                 Messenger.sendPacket(1032, new ByteValue((byte) 2), new IntItem(overlay.pressedState));
             }
        break;
    case 57010:
        // Slot 57010 acts only for 2847, and only once the main slot is filled.
        if (param == 2847) {
            if(Screen.getChildAt(menu, 57004,1000).pressedState == 0xffffffff){
                	showSelectEquipHint(menu,57004);  
        	}else {
            if (overlay.pressedState == 0xffffffff) {
                actionDispatcher.open(1, menu, false, null, true, (short) 0, -1);
            } else {
            	NetMessageHandler.getInstance();
                NetMessageHandler.showOptionMenu(-1,-1,1,72,0,new String[] { Config.buttonStrings[2],Config.buttonStrings[141] },menu);
                }
        	}
        }
        break;
    case 57020:
    {
        // Action 100 asks for confirmation with a message that embeds component 57003's label
        // text; the dialog index is GameManager.nextIndex(57) + 1.
        if (param == 100) {
            WindowManager manager = WindowManager.getInstance();
            String message = new StringBuffer().append("\u786e\u5b9a\u66f4\u6539*3")
                    .append(((LabelItem) Screen.getChildAt(menu, 57003, 0)).getText())
                    .append("*0\u7684\u6743\u9650\u5417\uff1f").toString();
            WindowManager.getInstance();
            manager.openDialog(message, "", WindowManager.wndIdToKey(57) + 1, -1, false, menu, null);
            return;
        }
        // With argument 2 set, both slots are checked first, and then any nonempty text in 57001
        // is shown as a message and blocks the request.
        if (menu.getItem(2).getValue() == 1) {
            if (Screen.getChildAt(menu, 57004, 1000).pressedState == 0xffffffff) {
                showSelectEquipHint(menu, 57004);
                return;
            }
            if (param == 2847 && Screen.getChildAt(menu, 57010, 1000).pressedState == 0xffffffff) {
                showSelectEquipHint(menu, 57010);
                return;
            }
            String message = ((LabelItem) menu.getChild2(57001)).getText();
            if (!message.equals("")) {
                WindowManager.getInstance().openTimedWnd(message, 1000L);
                return;
            }
            // 2847 sends 1009/116 with both item ids. 2827 sends 1009/76 with the main id plus the
            // value, id and extraValue of 57006's component 0. Other actions pick a subcode below.
            if (param == 2847) {
                Messenger.getInstance();
                Messenger.sendPacket(1009, new ShortValue((short) 116),
                        new IntItem(Screen.getChildAt(menu, 57004, 1000).disabledState),
                        new IntItem(Screen.getChildAt(menu, 57010, 1000).disabledState));
            } else {
                if (param == 2827) {
                    Widget component9 = Screen.getChildAt(menu, 57006, 0);
                    Messenger.getInstance();
                    Messenger.sendPacket(1009, new ShortValue((short) 76), new ByteValue((byte) 0),
                            new IntItem(Screen.getChildAt(menu, 57004, 1000).disabledState),
                            new IntItem(component9.pressedState), new IntItem(component9.disabledState), new IntItem(component9.normalState));
                    return;
                }
                // Any action not listed falls back to subcode 54. Example: 2803 sends 1009/54 with
                // the main id, the value of 57006's component 1000, and that component's id
                // narrowed to a byte.
                int sub;
                if (param == 2852) {
                    sub = 118;
                } else if (param == 2870) {
                    sub = 125;
                } else if (param == 2872) {
                    sub = 127;
                } else if (param == 2826) {
                    sub = 55;
                } else if (param == 2823) {
                    sub = 75;
                } else if (param == 2824) {
                    sub = 77;
                } else if (param == 2912) {
                    sub = 132;
                } else {
                    sub = 54;
                }
                Messenger.getInstance();
                Messenger.sendPacket(1009, new ShortValue((short) sub),
                        new IntItem(Screen.getChildAt(menu, 57004, 1000).disabledState),
                        new IntItem(Screen.getChildAt(menu, 57006, 1000).pressedState),
                        new ByteValue((byte) Screen.getChildAt(menu, 57006, 1000).disabledState));
            }
            // Reached only by the 2847 and subcode paths, since 2827 returns earlier.
            menu.getItem(1).setIntHook(1);
        } else {
            // Without argument 2 set, an empty 57001 text sends the request and shows
            // hintTexts[73]; otherwise the existing text is shown and nothing is sent. Action 2812
            // sends 1521/17 with 57003's value; other actions send 1521/3 and add 57004's value as
            // a byte. These lookups use component 0, not 1000.
            String message = ((LabelItem) menu.getChild2(57001)).getText();
            if (message.equals("")) {
                message = Config.textStrings[73];
                menu.getItem(1).setIntHook(1);
                if (param == 2812) {
                    Messenger.getInstance();
                    Messenger.sendPacket(1521, new ShortValue((short) 17),
                            new IntItem(Screen.getChildAt(menu, 57003, 0).pressedState));
                } else {
                    Messenger.getInstance();
                    Messenger.sendPacket(1521, new ShortValue((short) 3),
                            new IntItem(Screen.getChildAt(menu, 57003, 0).pressedState),
                            new ByteValue((byte) Screen.getChildAt(menu, 57004, 0).pressedState));
                }
            }
            WindowManager.getInstance().openTimedWnd(message, 1000L);
        }
        break;
    }
    case 57021:
        // 57021 handles only 2827, sending through dispatchAction with the main item's id as v1
        // and zero byte and short values as v2 and v3.
        if (param== 2827) {
           Widget component9 = Screen.getChildAt(menu,
              57004, 1000);
           if (component9.pressedState == 0xffffffff) {
               showSelectEquipHint(menu, 57004);
               return;
           }
           dispatchAction(param, new IntItem(component9.disabledState), new ByteValue((byte) 0), new ShortValue((short) 0));
        }
        
        break;
    default:
        break;
    }
}
	
	/**
	 * Shows the given slot's component and, for 57004 or 57010 only, a three-second prompt to
	 * choose that slot's item first; an id of 0 shows nothing.
	 */
	private static void showSelectEquipHint(Screen menu, int id)
	{
		if(id!=0)
			menu.select(id);
		if (id==57004)
			WindowManager.getInstance().openTimedWnd("请先选择主装备!", 3000L);
		else if (id==57010)
			WindowManager.getInstance().openTimedWnd("请先选择副装备!", 3000L);
	}
	
    /**
     * Acts on the choice made in a DialogManager list opened by the handlers above. 57021 with
     * action 2827 reads the chosen index. All other cases read the chosen string and compare it
     * with the literals and ResourceTable texts used to build the list. A string that matches none
     * of them is ignored.
     */
    public final void handleDialogResponse(Screen netPacket){
		int action= netPacket.getItem(0).getValue();
		int index = netPacket.getId();
		// The chosen index selects a record from Controller.pendingEntries, whose elements 1 and 2
		// become v2 and v3. dispatchAction then sends 1009/107 with the main item id, and the
		// pending list is cleared afterwards.
		if(index==57021&&action == 2827){
			Vector entries= MenuController2.pendingEntries;
			NetMessageHandler.getInstance();
			int index2= NetMessageHandler.getSelectedIndex(10);
			Variant[] record = (Variant[])entries.elementAt(index2);
			dispatchAction(action, new IntItem(Screen.getChildAt(netPacket,
			57004, 1000).disabledState), record[1], record[2]);
			MenuController2.pendingEntries = null;
			return;
		}
		NetMessageHandler.getInstance();
		String s= NetMessageHandler.getSelectedText(10);
		if(s.equals(Config.buttonStrings[95])){
			// confirmation needs no further request
			return;
		}else if(s.equals("取消" )){
			Widget component = Screen.getChildAt(netPacket,
			index, 1000);
			Messenger.getInstance();
			Messenger.sendPacket(1107, 
					new ShortValue((short) 48), 
					new IntItem(component.disabledState),
					new ByteValue((byte) component.pressedState),
					new ByteValue((byte) 0));
			GameView.setNetworkFlags(true,false);
		}else if(s.equals("允许")||s.equals("不允许")){
			// The permission choice is stored only locally: 1 for "允许" and 0 otherwise, written
			// into the slot's value, with the chosen text copied into label 1002; nothing is sent.
			int v= s.equals("允许")?1:0;
			Widget com1 = Screen.getChildAt(netPacket,
					index, 1000);
			com1.pressedState = v;
			LabelItem label1 = (LabelItem) Screen.getChildAt(netPacket,
					index, 1002);
			label1.setText(s);
			return;
		}else if(s.equals(Config.buttonStrings[2])){
			Messenger.getInstance();
			Messenger.sendPacket(1032, new ByteValue((byte) 1), new IntItem(Screen.getChildAt(netPacket,
			index, 1000).disabledState));
			return;
		}else if(s.equals(Config.buttonStrings[141])){
			  actionDispatcher.open(1, netPacket, false, null, true, (short) 0, -1);
			  return;
		}else if(s.substring(1,s.length()).equals(Config.textStrings[24])){
			    int tot= 0;
			    if(s.substring(0,1).equals("一")){
			    	tot=1;}
			    else if(s.substring(0,1).equals("二"))
			    	tot=2;
			    else if(s.substring(0,1).equals("三"))
			    	tot=3;
			    else if(s.substring(0,1).equals("四"))
			    	tot=4;
			    else if(s.substring(0,1).equals("五"))
			    	tot=5;
			    else if(s.substring(0,1).equals("六"))
			    	tot=6;
			    Messenger.getInstance();
			    Messenger.sendPacket(1521, new ShortValue((short) 16),new IntItem(Screen.getChildAt(netPacket, 57003,
				   0).pressedState),new ByteValue((byte)tot));
			    return;
		}
		
	}
	
    /**
     * For 2847 on slot 57010, redraws and sends 1009/114 with the main item id and the current
     * applicant's id. Every other action goes through dispatchAction with the applicant id as v1.
     */
    public final void handleEquipSelect(Screen menu)
    {
    	Item applicant = actionDispatcher.getSelectedItem();
		int param = menu.getItem(0).getValue ();
        int id = menu.getId();
		if (param== 2847 && id == 57010)
		{
			GameView.setNetworkFlags(true,false);
			Messenger.getInstance();
			Messenger.sendPacket(1009,
            new ShortValue((short) 114),
            new IntItem(Screen.getChildAt(menu,57004, 1000).disabledState),
            new IntItem(applicant.id));
			return;
		}
		dispatchAction(param, new IntItem(applicant.id), new ByteValue((byte)0), new ShortValue((short)0));
	} 
	/**
	 * Builds one of the six level choice strings: the numeral for 2..6, or "一" for any other
	 * input, followed by hintTexts[24]. handleDialogResponse depends on the numeral being a single
	 * character.
	 */
	private static String levelLabel(int levelNum){
    	String levelText;
        switch(levelNum){
        	case 2:
        		levelText = "二";
        		break;
        	case 3:
        		levelText = "三";
        		break;
        	case 4:
        		levelText = "四";
        		break;
        	case 5:
        		levelText = "五";
        		break;
            case 6:
        		levelText = "六";
        		break;
            default:
        		levelText = "一";
        		break;
        }
    	return levelText + Config.textStrings[24];
    }
	/**
	 * Fills labels from a decoded record. Elements 0 and 1 are shorts counted in sixths, element 2
	 * is a heading item, and element 3 is a pair count n. The n pairs of items that follow each
	 * become one row of label 58005, and components 58008 and 58009 are then stacked below it.
	 * Returns with no change if the packet or data is null or empty.
	 */
	public static void layoutPanels(Screen packet, Vector data)
	{
		if (packet == null || data == null || data.size() == 0)
		{
			return;
		}
		short i2 = ((ShortValue)data.elementAt(0)).value;
		StringBuffer buffer = null;
		buffer = GameUtil.appendText(buffer, "");
		// Each count is rendered as quotient, hintTexts[96], then remainder times ten,
		// hintTexts[92]; for example, 15 gives 2 and 30.
		GameUtil.appendNumber(buffer, (i2 / 6));
		GameUtil.appendText(buffer, Config.textStrings[96]);
		GameUtil.appendNumber(buffer, ((i2 % 6) * 10));
		GameUtil.appendText(buffer, Config.textStrings[92]);
		LabelItem label = ((LabelItem)packet.getChild2(58004));
		label.setText(buffer.toString());
		short i3 = ((ShortValue)data.elementAt(1)).value;
		buffer = null;
		buffer = GameUtil.appendText(buffer, "");
		GameUtil.appendNumber(buffer, (i3 / 6));
		GameUtil.appendText(buffer, Config.textStrings[96]);
		GameUtil.appendNumber(buffer, ((i3 % 6) * 10));
		GameUtil.appendText(buffer, Config.textStrings[92]);
		label = ((LabelItem)packet.getChild2(58009));
		label.setText(buffer.toString());
		PageView label1 = ((PageView)packet.getChild2(58005));
		buffer = null;
		buffer = GameUtil.appendText(buffer, "");
		GameUtil.appendText(buffer, Config.textStrings[97]);
		GameUtil.appendText(buffer, ((BalanceMessage)data.elementAt(2)).toString());
		label1.appendText(buffer.toString(), false );
		if (((ShortValue)data.elementAt(3)).value > 0)
		{
			// Pair i occupies elements 4 + 2i and 5 + 2i, so a count of 2 reads elements 4 to 7.
			for (int k = ((ShortValue)data.elementAt(3)).value, i4 = 0; i4 < k; i4++)
			{
				buffer = null;
				buffer = GameUtil.appendText(buffer, "");
				GameUtil.appendText(buffer, ((BalanceMessage)data.elementAt(4 + (i4 << 1))).toString());
				GameUtil.appendText(buffer, ((BalanceMessage)data.elementAt(4 + (i4 << 1) + 1)).toString());
				label1.appendText(buffer.toString(), false );
			}
		}
		// Layout has to run before the reads below, because the following components are placed at
		// label1's top plus its height.
		label1.setSize(0, label1.getTotalHeight());
		Widget component = packet.getChild2(58008);
		Widget component1 = packet.getChild2(58009);
		component.posY=(short)((label1.posY) + label1.height);
		component1.posY = (short) (component.posY + component.height);
		// scrollRange ends at the bottom of 58009, the last stacked component.
		packet.scrollRange=(component1.posY + component1.height);
	}
    /**
     * Requests 1023/0 for the local player's id.
     */
    public static void sendPlayerInfoRequest()
    {
        Messenger.getInstance();
        Messenger.sendPacket(
                1023,
                new ShortValue((short) 0),
                new IntItem(GameWorld.player
                        .getId()));
    }
/**
 * Requests status for the id from getLeaderId, then empties the shared team records so later
 * handleIncomingItem calls start from an empty list.
 */
public final void refreshList()
{
	int lid=getLeaderId();
	sendStatusRequest(lid);
	GameWorld.teamRecords.removeAllElements();
}
/**
 * Sends two requests in order, 1023/9 and then 1023/1 with the given id, and closes screen 80.
 */
public static void sendStatusRequest(int lid)
{
	Messenger.getInstance();
	Messenger.sendPacket(1023, new ShortValue((short) 9));
	Messenger.getInstance();
	Messenger.sendPacket(1023, new ShortValue((short) 1), new IntItem(lid));
	WindowManager.getInstance().closeWndById(80);
}
/**
 * Refreshes the old entry. If needsAttention reports true, screens 80 and 81 are closed; otherwise
 * an open screen 80 is refilled by fillTeamList.
 */
public final void onSelectionChanged(int oldSel)
{
	refreshEntry(oldSel,false);
	if(removeMember(oldSel))
	{
		WindowManager.getInstance().closeWndById(80);
		WindowManager.getInstance().closeWndById(81);
	}
	else
	{
		Screen m =WindowManager.getInstance().findWnd(80);
		if(m!=null)
			fillTeamList(m);
	}
}
/**
 * actionCodes[6] and actionCodes[1] open the list dialog. actionCodes[0] steps back from 82007 to
 * 82006, or closes screen 82 from any other command. Other keys are ignored.
 */
public final void handleMenuKey(Screen m,int key)
{
	if(key != Config.keyCodes[6] && key!= Config.keyCodes[1])
	{
		if (key != Config.keyCodes[0])
		{
			return;
		}
		switch (m.getId())
		{
		case 82007:
			Widget c=m.getChild2(82007);
			if (!c.isMarked())
			{
				return;
			}
			m.deselect(82007);
			m.select(82006);
			break;
		
		default:
			WindowManager.getInstance().closeWndById(82);
			break;
		}
		return;
	}
	// Argument 0 must be 0 or 8 here, and the inner switch acts only on 0 or 1, so only 0 opens
	// the dialog.
	if (!m.getChild2(82006).isMarked() || m.getItem(0).getValue() != 0 && m.getItem(0).getValue() != 8)
	{
		return;
	}
	int n = m.getId();
	Widget c = m.getChild2(82007);
	switch (n)
	{
	case 82006:
		switch (m.getItem(0).getValue())
		{
		case 1:
		case 0:
		    // The dialog's choices come from component 82007's text, read as a ChoiceList.
		    String[] list = ((ChargeItem)c).getItemTexts();
		    NetMessageHandler.getInstance();
		    NetMessageHandler.showOptionMenu(-1,-1,1,72,0,list,m);
			break;
		}
		break;
	default:
		break;
	}
}
/**
 * Runs dialog option 0..4 against the row selected in grid 82006. When argument 0 is 0, the
 * target's id and name come from a cell of that row; otherwise id stays 0 and the name stays null.
 */
public final void handleTargetMenu(Screen m)
{
	NetMessageHandler.getInstance();
    int param = NetMessageHandler.getSelectedIndex(10);
	GridMenu g20 = (GridMenu) m.getChild2(82006);
	int i1 = g20.indices[0];
	int id = 0;
	String itemname = null;
	int i =m.getItem(0).getValue();
	if (i == 0) {
		// With a selected index of 7 and 3 cells per row, the lookup index is 7 / 3 * 3 + 1 = 7.
		int i4 = g20.columnWidths.length;
		// first cell of the selected row
		Widget component = Screen.getChildAt(m, 82006, i1 / i4 * i4 + 1);
		id = component.pressedState;
		itemname = ((LabelItem) component).getText();
	}
	switch (param) {
	// Option 0 sends 1023/6 when argument 0 is 0, or 1107/27 when it is 1.
	case 0:
		if (i == 0) {
			sendQueryPacket(new IntItem(id));
			return;
		}
		if (i == 1) {
			Messenger.getInstance();
			Messenger.sendPacket(1107,
					new ShortValue((short) 27), new IntItem(id));
			return;
		}
		break;
	case 1:
		// Option 1 sends 1608/2 with the fixed 18000, five zeros and the target name, unless
		// argument 0 is 6.
		if (i != 6) {
			int i2 = 18000;
			int i3 = 0;
			int i4 = 0;
			int i5 = 0;
			int i6 = 0;
			int i7 = 0;
			
			Messenger.getInstance();
			Messenger.sendPacket(1608, 
					new ShortValue((short) 2), 
					new IntItem(i2), 
					new IntItem(i3), 
					new IntItem(i4), 
					new IntItem(i5), 
					new IntItem(i6), 
					new IntItem(i7), 
					new BalanceMessage(itemname));
			return;
		}
		break;
	case 2:
		// Option 2 hands the name and screen 21 to the dispatcher, unless argument 0 is 6.
		if (i != 6) {
			Screen screen = WindowManager.getInstance().getOrOpenWnd(21);
			MenuController.getInstance().openChat(itemname, screen, 1);
			return;
		}
		break;
	case 3:
		// Option 3 shows details, with the id reset to 0 when argument 0 is 1.
		if (i == 1) {
			id = 0;
		}
		NetMessageHandler.sendTextCommand(id, itemname);
		return;
	case 4:
		// Option 4 sends 1608/2 with the fixed 173002 and the target id, for any argument 0.
		Messenger.getInstance();
		Messenger.sendPacket(1608, new ShortValue((short) 2),
				new IntItem(173002), new IntItem(id));
		break;

	default:
		break;
	}
}

private static void sendQueryPacket(IntItem intArg) {
	Messenger.getInstance();
	Messenger.sendPacket(1023, new ShortValue((short) 6),intArg);
}
public final void sendPing()
{
	// Sends 1023/52 with the player's id at most once per 30 seconds.
	if (System.currentTimeMillis() - lastRefreshTime >= 30000L)
	{
		lastRefreshTime = System.currentTimeMillis();
		Messenger.getInstance();
		Messenger.sendPacket(1023, new ShortValue((short) 52), new IntItem(GameWorld.player.getId()));
	}
}
/**
 * Refreshes on the first tick, then only once 70 seconds have passed since the previous refresh.
 */
public final void tickUpdate()
{
	if (firstUpdate)
	{
		firstUpdate = false;
		refreshPendingList();
		lastUpdateTime = System.currentTimeMillis();
		return;
	}
	if (System.currentTimeMillis() - lastUpdateTime >= 70000L)
	{
		lastUpdateTime = System.currentTimeMillis();
		refreshPendingList();
	}
}
/**
 * Picks random entries from Constants.entities, skipping UiElement instances, and sends up to 7
 * minus the party size requests. A pick must have type 64, no team from findTeam, and not be
 * excluded by isExcluded. Failing picks are removed from the pool and counted as skipped. Returns
 * at once when there are no entities.
 */
private void refreshPendingList()
{
	Vector listable = GameWorld.groupList;
	int availableSlots = 7 - GameWorld.unitList.size();
	int totalCount = listable.size();
	if (totalCount <= 0)
	{
		return;
	}
	Vector pool = new Vector(totalCount);
	for (int i = 0; i < listable.size(); i++)
	{
		if (!(listable.elementAt(i) instanceof AutoHuntPanel))
		{
			pool.addElement(listable.elementAt(i));
		}
	}
	// For example, 4 party members and 10 entities give 3 slots.
	int slots = totalCount > availableSlots ? availableSlots : totalCount;
	int invitesSent = 0;
	int skipped = 0;
	while (invitesSent < slots && skipped < totalCount)
	{
		// totalCount drops by one each pass, matching the one removal per pass; an index outside
		// the current pool ends the loop.
		int idx = GameUtil.randomInt(totalCount--);
		if (idx >= pool.size() || idx < 0)
		{
			break;
		}
		BattleUnit m = (BattleUnit) pool.elementAt(idx);
		int id = m.getId();
		if (m == null || m.type != 64 || findTeam(id) != null || isExcluded(m))
		{
			skipped++;
			pool.removeElementAt(idx);
		}
		else
		{
			// Example: with averageLevel() at 40, a value 4 of 52 is a gap of 12, so 1023/41 is
			// sent, while 56 would go through sendAction.
			if (m.readInt(19) == 1 && Math.abs(m.readInt(4) - averageLevel()) <= 15)
			{
				Messenger.getInstance();
				Messenger.sendPacket(1023,
				new ShortValue((short) 41),
				new IntItem(id));
			}
			else
			{
				sendAction(new IntItem(id));
			}
			invitesSent++;
			pool.removeElementAt(idx);
		}
	}
}

/**
 * When getTeamState() is 0, sends 1023/6 through sendQueryPacket; otherwise sends 1023/2. Both
 * carry the given id.
 */
public final void sendAction(IntItem intArg)
{
	int state = GameMenuHandler.getTeamState();
	if (state == 0)
	{
		sendQueryPacket(intArg);
		return;
	}
	
    Messenger.getInstance();
    Messenger.sendPacket(
    1023,
    new ShortValue((short) 2),intArg);
}
/**
 * Reads one six-field record and adds it to the shared team records. It is dropped if a record
 * with the same element 0 value exists or six are already stored. Otherwise screen 81 is redrawn;
 * refreshMenuView returns at once when that screen is not open.
 */
public final void handleIncomingItem(Messenger sender)
{
	sender.removeFirst(1);
	Variant[] vs = GameUtil.readVariantRange(6, 1, sender);
	if (containsEntry(GameWorld.teamRecords, vs, 0) || GameWorld.teamRecords.size() >= 6)
	{
		return;
	}
	GameWorld.teamRecords.addElement(vs);
	Screen m = WindowManager.getInstance().findWnd(81);
	refreshMenuView(m);
}
/**
 * Matches on element 0's value only, so two records sharing that value count as duplicates
 * whatever their other fields hold.
 */
private static boolean containsEntry(Vector list, Variant[] isu, int indexVal)
{
	boolean found = false;
	for (int i = 0; i < list.size(); i++)
	{
		Variant[] s3 = (Variant[])list.elementAt(i);
		if (s3[0].getValue() == isu[0].getValue())
		{
			found = true;
			break;
		}
	}
	return found;
}
/**
 * After a removal, resets grid 81013's first value to 0 when screen 81 is open.
 */
private void removeEntry(Variant[] isu)
{
	if (containsEntry(GameWorld.teamRecords, isu, 0))
	{
		GameWorld.teamRecords.removeElement(isu);
		Screen m = WindowManager.getInstance().findWnd(81);
		if (m == null)
		{
			return;
		}
		GridMenu grid = (GridMenu)m.getChild2(81013);
		if (grid != null)
		{
			grid.indices[0] = 0;
		}
	}
}
/**
 * Rebuilds grid 81013 with four cells per record: the 1-based row number, element 1's text, an
 * entry from the comma-split Menpai data chosen by element 4 minus 1, and element 2's text. Shows
 * 81013 when records exist, otherwise 81018.
 */
public static void refreshMenuView(Screen m)
{
	if (m == null)
	{
		return;
	}
	GridMenu grid = (GridMenu)m.getChild2(81013);
	Vector list = GameWorld.teamRecords;
	if (grid != null)
	{
		int size = list.size();
		String data = Widget.replace("Menpai", "str3", "data1");
		String[] menpaiNames = GameUtil.splitString(data, ",");
		// The value passed is four per record, with a floor of 4 when the list is empty.
		grid.resize((size == 0 ? 1 : size) << 2);
		for (int i = 0; i < size; i++)
		{
			Variant[] entry = (Variant[])list.elementAt(i);
			LabelItem label = new LabelItem("", Config.colorTable[0], 0);
			label.setText(new StringBuffer().append(i+1).append("").toString());
			grid.setItem(label, i << 2);
			label = new LabelItem("", Config.colorTable[0], 0);
			label.setText(((BalanceMessage)entry[1]).toString());
			grid.setItem(label, (i << 2) + 1);
			label = new LabelItem("", Config.colorTable[0], 0);
			int menipai=((ByteValue)entry[4]).value-1;
			// A stored 3 selects index 2; values below 1 or above 7, such as 0 or 9, select index
			// 6.
			int n = (menipai >= 0) && (menipai <= 6) ? menipai : 6;
			label.setText(menpaiNames[n]);
			grid.setItem(label, (i << 2) + 2);
			label = new LabelItem("", Config.colorTable[0], 0);
			label.setText(((ShortValue)entry[2]).toString());
			grid.setItem(label, (i << 2) + 3);
		}
		if (size != 0)
		{
			m.select(81013);
		}
		else
		{
			m.select(81018);
		}
	}
	// contentHeight ends 20 short of the grid's bottom edge.
	m.scrollRange = grid.posY+grid.height - 20;
}



/*
 * Keeps the player's team and its applicant list in step with server messages, draws the team
 * panel on the HUD, and fills the detail panel of a record list. Team state is shared static data:
 * Constants.members holds one IntValue[] per member (name at 0, id at 1, maximum and current life
 * at 2 and 3, career at 4, level at 5, leader marker at 8, slot code at 9), Constants.leader
 * points at one of those entries, and Cache.following records whether the player follows. Server
 * packets reorder or clear these lists through sortTeams, changeLeader, onLeaveTeam and
 * refreshTeams, while the painting and query methods only read them. Outgoing requests always call
 * ActionSender.prepare before ActionSender.send.
 */
    public static byte state = 0;
    public BattleUnit target;
    /**
     * Chooses the list shape: 1 lists plain records of kind 100 or 110, 2 and 4 list
     * stashItems, and any other value lists records whose type matches 1.
     */
    public byte uiMode;
    /**
     * Source list for getSelectedRecord when uiMode is 2 or 4, so it must be set before those
     * modes are shown.
     */
    public Vector stashItems = new Vector();
    /**
     * Rows of String[]; updateDetailPanel reads index 1 as a numeric record id, index 2 as the
     * name, and indexes 3 and 4 as extra text lines.
     */
    public Vector selectedItems = new Vector();
    public MenuController2 detailView;
    public Vector buttons;

    /**
     * Acts only on two packet ids; every other id is ignored.
     */
    public final void handleMessage(Screen packet) {
        switch (packet.getId()) {
            case 81013:
                // The menu opens only when there is at least one applicant, and it uses the
                // current selection of choice list 81014.
                if (GameWorld.applicants.size() > 0) {
                    ChargeItem choice =
                            (ChargeItem) packet.getChild2(81014);
                    NetMessageHandler.showOptionMenu(-1, -1, 1, 72, 0, choice.getItemTexts(), packet);
                }
                break;

            case 81018:
                clearTeamList();
                return;

            default:
                break;
        }

    }

    /**
     * Acts on the applicant selected in grid 81013, using the choice from menu 10.
     */
    public final void handleTeamAction(Screen packet) {
        int action = NetMessageHandler.getSelectedIndex(10);
        GridMenu container =
                (GridMenu) packet.getChild2(81013);
        int index = container.indices[0];
        // each applicant occupies four cells of the grid
        index = index / 4;
        Variant[] entry = null;

        // A selection past the end of the list leaves entry null, and the method then returns
        // without sending anything.
        if (index < GameWorld.applicants.size()) {
            entry = (Variant[]) GameWorld.applicants.elementAt(index);
        }

        if (entry == null) {
            return;
        }

        IntItem entryId = (IntItem) entry[0];
        String str = ((BalanceMessage) entry[1]).toString();

        switch (action) {
            case 0:
                if (entry != null) {
                    Messenger.getInstance();
                    // Subcode 7 accepts the applicant; the local entry is then removed and the
                    // view redrawn without waiting for a reply.
                    Messenger.sendPacket(1023, new ShortValue((short) 7), entry[0]);
                    Widget confirmBtn;
                    // If the confirm choice list still has focus, it is hidden and focus goes back
                    // to the grid, so focus never stays on a hidden control.
                    if (packet != null && (confirmBtn = packet.getChild2(81014)) != null
                            && confirmBtn.isPinned()) {
                        packet.deselect(81014);
                        packet.notifySelected(81013);
                    }
                    removeEntry(entry);
                    refreshMenuView(packet);
                }
                return;

            case 1:
                if (entry != null && !entry.equals("")) {
                    Messenger.getInstance();
                    // Subcode 8 takes the same local steps as case 0, but it sends a different
                    // request.
                    Messenger.sendPacket(1023, new ShortValue((short) 8), entry[0]);

                    if (packet.getChild2(81014).isPinned()) {
                        packet.deselect(81014);
                        packet.notifySelected(81013);
                    }

                    removeEntry(entry);
                    refreshMenuView(packet);
                }
                return;

            case 2:
                Messenger.getInstance();
                Messenger.sendPacket(1608,
                        new ShortValue((short) 2),
                        new IntItem(18000), entryId);
                return;

            case 3:
                // Opens screen 21 and starts a chat addressed to the applicant's name taken from
                // entry[1].
                Screen msgInfo = WindowManager.getInstance().getOrOpenWnd(21);
                MenuController.getInstance().openChat(str, msgInfo, 1);
                return;

            case 4:
                NetMessageHandler.sendTextCommand(entryId.value, str);
                return;
            case 5:
                clearTeamList();
                break;

            default:
                break;
        }
    }

    /**
     * Sends subcode 9, then empties the local applicant list at once, closes screen 81 and shows a
     * fixed notice.
     */
    private static void clearTeamList() {
        Messenger.getInstance();
        Messenger.sendPacket(1023, new ShortValue((short) 9));
        GameWorld.applicants.removeAllElements();
        WindowManager.getInstance().closeWndById(81);
        WindowManager.getInstance().openTimedWnd("\u4f60\u5df2\u6e05\u7a7a\u4e86\u961f\u4f0d\u7533\u8bf7\u5217\u8868", 0L);
    }

    // Puts every member at the slot encoded in its entry 9; the leader's code carries a 1 in the tens.
    public static void sortTeams() {
        // One empty placeholder per member is added first, so every setElementAt below has an
        // index in range.
        Vector newTeams = new Vector();

        for (int i = 0; i < GameWorld.unitList.size(); i++) {
            newTeams.addElement(new Variant[10]);
        }

        for (int i = 0; i < newTeams.size(); i++) {
            Variant[] cur = (Variant[]) GameWorld.unitList.
                    elementAt(i);

            // Example: a code of 12 gives 12 / 10 = 1, so the member is the leader and is placed
            // in slot 12 % 10 - 1 = 1. Codes that map outside 0..size-1 make setElementAt throw,
            // and two members with the same slot overwrite each other.
            if (cur[9].getValue() / 10 == 1) {
                newTeams.setElementAt(cur,
                        cur[9].getValue() % 10 - 1);
                GameWorld.leader = cur;
            } else if ((GameWorld.player.flags &
                    0x80000000) != 0) {
                newTeams.setElementAt(cur,
                        cur[9].getValue() - 18);
            } else {
                newTeams.setElementAt(cur,
                        cur[9].getValue() - 20);
            }
        }

        // Replaces the shared vector rather than reordering it, so any code still holding the old
        // Vector keeps the old order.
        GameWorld.unitList = newTeams;
    }

    /**
     * Rebuilds grid 80007 of the team screen from Constants.members. It does nothing when the
     * packet or the grid is missing.
     */
    public static void fillTeamList(Screen packet) {
        if (packet == null) {
            return;
        }

        GridMenu teamGrid = (GridMenu) packet
                .getChild2(80007);
        int MEMBER_INFO_SIZE = 5;
        Vector infos = GameWorld.unitList;

        if (teamGrid == null) {
            return;
        }

        int teamSize = infos.size();
        // Each member gets five cells, and only the first four are filled; an empty team still
        // gets one row so the grid is never zero-sized.
        teamGrid.resize((
                teamSize == 0 ? 1 : teamSize) * MEMBER_INFO_SIZE);
        // The screen height is stretched to the bottom edge of the grid's content.
        packet.height = teamGrid.posY + teamGrid.height;

        for (int i = 0; i < teamSize; i++) {
            Variant[] entry = (Variant[]) infos.
                    elementAt(i);
            LabelItem index = new LabelItem(i +
                    "", Config.
                    colorTable[0], 0);
            // The label is created with the 0-based index, then shows the 1-based number.
            index.setText(i + 1 + "");
            teamGrid.setItem(index,
                    i * MEMBER_INFO_SIZE);

            LabelItem nameWidget = new LabelItem(
                    "", Config.colorTable[0], 0);
            nameWidget.setText(((BalanceMessage) entry[0]).
                    getText());
            teamGrid.setItem(nameWidget,
                    i * MEMBER_INFO_SIZE + 1);

            LabelItem careerWidget = new LabelItem(
                    "", Config.colorTable[0], 0);
            // The career names come from a comma-separated text. The career value at entry[4] is
            // offset by 3, so a value of 0 shows the fourth name.
            String[] careers = GameUtil.splitString(Widget.replace("player_attr", "str4", "data1"),
                    ",");
            careerWidget.setText(careers[((
                    ShortValue) entry[4]).value + 3]);
            teamGrid.setItem(careerWidget,
                    i * MEMBER_INFO_SIZE + 2);

            LabelItem levelWidget = new LabelItem(
                    "", Config.colorTable[0], 0);
            levelWidget.setText(((ShortValue) entry[
                    5]).toString());
            teamGrid.setItem(levelWidget,
                    i * MEMBER_INFO_SIZE + 3);
        }
    }

    /**
     * Called when the team breaks up. It first re-syncs the map object of every member that is
     * present, then clears all team data and closes the team screens.
     */
    public final void refreshTeams() {
        int m = GameWorld.unitList.size();

        // Sync the map objects of all members that are known nearby, self included.
        for (int i = 0; i < m; i++) {
            Variant[] entry =
                    (Variant[]) GameWorld.unitList.elementAt(i);
            BattleUnit target;

            // A member qualifies if findNpc knows its id or if the id is the player's own; entries
            // with a null id are skipped.
            if ((entry[1] != null) &&
                    ((target = GameWorld.findGroupById(entry[1].getValue())) !=
                                    null ||
                            entry[1].getValue() ==
                                    GameWorld.player.getId()
                    )) {
                // For the player's own id the player object is always used as the source, even
                // when findNpc returned nothing.
                if (entry[1].getValue() == GameWorld.player.getId()) {
                    target = GameWorld.player;
                }

                // Passing false updates the object on the map and marks it inactive before its
                // position is synced.
                HuntingUnit currentPlayer = openPage(entry[1].getValue(), false);

                if (currentPlayer != null) {
                    currentPlayer.attachTo(
                            target.facing,
                            target.x,
                            target.y,
                            target);
                }
            }
        }

        // The member loop must run before this call, because resetTeams empties Constants.members.
        resetTeams();
        Screen packet = WindowManager.getInstance().findWnd(80);

        if (packet != null) {
            WindowManager.getInstance().closeWndById(80);
        }

        Screen applyPacket = WindowManager.getInstance().findWnd(81);

        if (applyPacket != null) {
            WindowManager.getInstance().closeWndById(81);
        }
    }

    /**
     * Stops following, drops the leader and members, and empties the applicant list.
     */
    private void resetTeams() {
        if (AutoHuntPanel.ready == true) {
            AutoHuntPanel.ready = false;
        }

        clearTeamState();
        GameWorld.applicants.removeAllElements();
    }

    private static void clearTeamState() {
        GameWorld.leader = null;
        GameWorld.unitList.removeAllElements();
        Config.autoInviteOn = false;
        // Releases the panel background so paintTeamList creates it again next time.
        background = null;
    }

    /**
     * Returns the object whenever findObject finds it, even in state 999, so callers still sync
     * it; only the map update and setActive are skipped for that state.
     */
    private static HuntingUnit openPage(int teamMemberID, boolean openPage) {
        HuntingUnit currentPlayer =
                GameWorld.getHandlerById(teamMemberID);

        // 999 marks a member whose object is not on the map.
        if ((currentPlayer != null) &&
                currentPlayer.getState() != 999) {
            MapManager.getInstance().updateObject(currentPlayer,
                    true);
            currentPlayer.setActive(openPage);
        }

        return currentPlayer;
    }

    /**
     * Single-entity form of the loop in refreshTeams. Another NPC is synced only while it is still
     * listed as a member, and the player only while getTeamState is above 0.
     */
    private void refreshEntry(int entityId, boolean openPage) {
        BattleUnit target;

        if ((target = GameWorld.findGroupById(entityId)) != null && hasTeamMember(target.getId())
                || entityId == GameWorld.player.getId() && getTeamState() > 0) {
            if (entityId == GameWorld.player.getId()) {
                target = GameWorld.player;
            }

            HuntingUnit currentPlayer =
                    openPage(entityId, false);

            if (currentPlayer != null) {
                currentPlayer.attachTo(target.facing, target.x,
                        target.y,
                        target);
            }
        }
    }

    /**
     * Returns 1 for an active team, 2 if the player is listed and following, 3 if the player is
     * listed and not following, and 0 otherwise. Callers use a value above 0 to mean "in a team in
     * any form".
     */
    public static int getTeamState() {
        if (hasActiveTeam()) {
            return 1;
        }

        int m = GameWorld.unitList.size();
        Variant[] teamInfo = null;

        boolean selfIsRegistered = false;

        for (int i = 0; i < m; i++) {
            teamInfo = (Variant[]) GameWorld.unitList.
                    elementAt(i);

            if ((teamInfo[1] != null) &&
                    (teamInfo[1].getValue() ==
                            GameWorld.player.
                                    getId())) {
                selfIsRegistered = true;
                break;
            }
        }

        if (selfIsRegistered) {
            if (AutoHuntPanel.ready == true) {
                return 2;
            }

            return 3;
        }

        return 0;
    }

    /**
     * Determine whether the player is in the team list.
     *
     * @param playerId int: The net id of the player.
     * @return boolean.
     */
    public static boolean hasTeamMember(int playerId) {
        boolean bHasTM = false;
        Variant[] teamInfo = null;

        for (int i = 0; i < GameWorld.unitList.size(); i++) {
            teamInfo = (Variant[]) GameWorld.unitList.
                    elementAt(i);

            // Placeholder entries left by sortTeams have a null id and never match.
            if ((teamInfo[1] != null) &&
                    (teamInfo[1].getValue() == playerId)) {
                bHasTM = true;
                break;
            }
        }

        return bHasTM;
    }

    /**
     * Determine whether the player is in an active team.
     *
     * @return boolean.
     */
    public static boolean hasActiveTeam() {
        boolean bActive = false;

        // Both conditions are needed: a stored leader entry and bit 0x40 of the player's flags.
        if ((GameWorld.leader != null) &&
                ((GameWorld.player.flags & 0x00000040) != 0)) {
            bActive = true;
        }

        return bActive;
    }

    /**
     * Items of kind 1 count while the player is in a team. NpcState items of kind 2 count when the
     * NPC named by their parameter 1 is a team member. Anything else, including a kind-2 item that
     * is not an NpcState, falls through to bit 0x00200000 of its flags.
     */
    public static boolean needsAttention(BattleUnit item) {
        BattleUnit game_player;

        if (item.type == 1) {
            if (getTeamState() > 0) {
                return true;
            }

            return false;
        }

        if (item instanceof BattleUnit && item.type == 2) {
            game_player =
                    GameWorld.findGroupById(
                            ((BattleUnit) item).
                                    readInt(1));

            Variant[] nmer = game_player == null ? null : findTeam(game_player.getId());

            if (nmer != null) {
                return true;
            }
        } else if ((item.flags & 0x00200000) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Gives the same result as hasActiveTeam.
     */
    public static boolean isActive() {
        boolean active = false;
        if (hasActiveTeam()) {
            active = true;
        }
        return active;
    }

    /**
     * Integer average of the member levels at index 5. Example: levels 30 and 31 give 61 / 2 = 30.
     * An empty team returns 0 before any division.
     */
    private static int averageLevel() {
        int levelBase = 0;
        int result = 0;
        Variant[] item = null;
        int id = 5;

        int m = GameWorld.unitList.size();

        if (m == 0) {
            return 0;
        }

        for (int i = 0; i < m; i++) {
            item = (Variant[]) GameWorld.unitList.elementAt(i);
            levelBase += item[id].getValue();
        }

        result = levelBase / m;
        return result;
    }

    /**
     * Sends subcode 4 with the stored request and then clears it, so the same request is not sent
     * twice by this method.
     */
    public static void clearCurrentRequest() {
        Messenger.getInstance();
        Messenger.sendPacket(1023, new ShortValue((short) 4), GameWorld.pendingRequest);
        GameWorld.pendingRequest = null;
    }

    /**
     * Does nothing unless the player is in a team. Otherwise the new leader's id is read from int
     * field 1 of the sender. Constants.leader must still be set here, because getLeaderId throws
     * without it.
     */
    public final void changeLeader(Messenger sender) {
        int playerId = 0;
        int oldLeaderId = 0;
        Variant[] newLeader = null;

        if (getTeamState() == 0) {
            return;
        }

        playerId = sender.getInt(1);
        newLeader = findTeam(playerId);

        oldLeaderId = getLeaderId();
        // The old leader is demoted before the field is reassigned, so its marker and position are
        // updated while the old entry is still known.
        moveTeam(GameWorld.leader, false);

        GameWorld.leader = newLeader;
        WindowManager.getInstance().closeWndById(80);

        if (playerId != GameWorld.player.getId()) {
            if (oldLeaderId == GameWorld.player.getId()) {
            }
        } else {
            // the player became leader and follows nobody any more
            AutoHuntPanel.ready = false;
        }

        // The new leader entry, found by findTeam, must be in the list; moveTeam writes its marker
        // and puts it first.
        moveTeam(newLeader, true);
    }

    private static void moveTeam(Variant[] item, boolean bState) {
        Vector teams = GameWorld.unitList;
        // Removing first keeps the entry from appearing twice when it is inserted again.
        teams.removeElement(item);

        // the leader goes first, everyone else to the end
        if (bState) {
            item[8] = new Variant((byte) 2);
            teams.insertElementAt(item, 0);
            return;
        }

        item[8] = new Variant((byte) 1);
        teams.addElement(item);
    }

    /**
     * Returns true only when the player's own id was found, in which case the whole team is
     * cleared. Another member is removed and the team screen refreshed, and the method returns
     * false; an unknown id changes nothing and also returns false.
     */
    private boolean removeMember(int playerId) {
        int index = -1;
        Variant[] teamInfo = null;
        int m = GameWorld.unitList.size();

        for (int i = 0; i < m; i++) {
            teamInfo = (Variant[]) GameWorld.unitList.
                    elementAt(i);

            if ((teamInfo[1] != null) &&
                    (teamInfo[1].getValue() == playerId)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            if (playerId == GameWorld.player.getId()) {
                resetTeams();
                return true;
            }

            GameWorld.unitList.removeElementAt(index);
            MenuController.refresh((ActionPage) WindowManager.getInstance().findWnd(80));
        }

        return false;
    }

    /**
     * Get player's entry by its id.
     *
     * @param playerId int: The net id of the player.
     * @return IntValue[].
     */
    public static Variant[] findTeam(int playerId) {
        Variant[] teamInfo = null;

        for (int i = 0; i < GameWorld.unitList.size(); i++) {
            teamInfo = (Variant[]) GameWorld.unitList.
                    elementAt(i);

            if ((teamInfo[1] != null) &&
                    (teamInfo[1].getValue() == playerId)) {
                return teamInfo;
            }
        }

        return null;
    }

    /**
     * Draws one row per member other than the player, and only while the HUD is visible, the panel
     * mode is above 0 and the team has more than one member.
     */
    public final void paintTeamList(Graphics g) {
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

        if (!MainGameScreen.teamVisible) {
            return;
        }

        if (MainGameScreen.layoutMode > 0 && GameWorld.unitList.size() > 1) {
            Image teamBackground =
                    Glyph.getOrLoadImage(6230000);
            if (background == null) {
                background = new Glyph(5600000);
            }

            int m = GameWorld.unitList.size();
            Font currentFont =
                    Config.smallFont;
            // Bars start after the width of three digits. Example: with a 12-pixel font, py = 75 +
            // 12 - 4 + 2 = 85 and the row step dh = 12 + 8 = 20.
            int px = 2 + GameUtil.damageDigits.getWidth() * 3;
            int py = 75 + currentFont.getHeight() -
                    4 + 2;
            int dh = currentFont.getHeight() + 12 - 4;

            int leaderId = getLeaderId();
            int row = 0;

            // row counts only drawn members, so the skipped player's entry leaves no gap.
            for (int i = 0; i < m; i++) {
                Variant[] arTMInfo;
                int playerId;

                // the player's own entry is not listed
                if ((arTMInfo = (Variant[]) GameWorld.unitList.elementAt(i)) != null
                        && arTMInfo[1] != null && arTMInfo[1].getValue() != 0
                        && (playerId = arTMInfo[1].getValue()) != GameWorld.player.getId()) {
                    String strTMName = GameUtil.shortenTail(arTMInfo[0].toString(), 3, 0);

                    // Both values go through the same bar scaling, and life is then capped at the
                    // maximum so the bar never overflows.
                    int life = GameUtil.unsignedShort(arTMInfo[3].getValue());
                    int lifeMax = GameUtil.unsignedShort(arTMInfo[2].getValue());

                    if (life > lifeMax) {
                        life = lifeMax;
                    }

                    short level = ((ShortValue) arTMInfo[5]).value;

                    final int clrBlood = Config.colorTable[2];
                    final int clrMagic = 4079166;

                    g.drawImage(teamBackground, 2,
                            py + dh * row - 1, 0);

                    // The leader's name, level and bar are always drawn at the first row's
                    // position, while its background image still follows the row counter.
                    if (playerId == leaderId) {
                        g.setColor(Config.colorTable[0]);
                        g.drawString(strTMName, 2,
                                75, 20);

                        GameUtil.drawCounter(g, level,
                                10, py);

                        GameUtil.drawGauge(g,
                                px, py,
                                20, 6, life, lifeMax,
                                clrBlood, clrMagic, true);
                    } else {
                        g.setColor(Config.colorTable[0]);
                        g.drawString(strTMName, 2,
                                75 + dh * row, 20);

                        GameUtil.drawCounter(g, level,
                                10, py + dh * row);

                        GameUtil.drawGauge(g,
                                px, py + dh * row,
                                20, 6, life, lifeMax,
                                clrBlood, clrMagic, true);
                    }
                    row++;
                }
            }
        }
    }

    /**
     * The entity's map object is synced first, while refreshEntry can still find it in the member
     * list.
     */
    public final void onLeaveTeam(int req_entity_id) {
        refreshEntry(req_entity_id, false);

        if (req_entity_id == GameWorld.player.getId()) {

            // The unfollow request needs the leader id, so it must be sent before clearTeamState
            // drops Constants.leader.
            if (AutoHuntPanel.ready == true) {
                Messenger.getInstance();
                Messenger.sendPacket(1023, new ShortValue((short) 18), new IntItem(getLeaderId()));
                AutoHuntPanel.ready = false;
            }

            clearTeamState();
            WindowManager.getInstance().closeWndById(80);
            return;
        }

        removeMember(req_entity_id);
    }

    /**
     * Throws IllegalStateException when no leader is stored, so callers must first check that a
     * team exists.
     */
    public static int getLeaderId() {
        if (GameWorld.leader == null) {
            throw new IllegalStateException("\u65e0\u961f\u957f\u4fe1\u606f.");
        }

        return GameWorld.leader[1].getValue();
    }

    public final void promoteLeader() {
        final Vector list = MapManager.getInstance().drawables;

        // Does nothing if the leader is not a nearby NPC.
        BattleUnit obj = GameWorld.findGroupById(getLeaderId());

        if (obj != null) {
            list.removeElement(obj);
            // move it to the end so it is drawn last
            list.addElement(obj);
            MapManager.getInstance().refreshObject(obj, false);
        }
    }

    /**
     * Returns the text row for the selection in grid 11001, but only when the index is inside
     * selectedItems and that grid cell is non-null.
     */
    public final String[] getSelectedEntry(int componentId, Screen packet) {
        if (selectedItems == null) {
            return null;
        }

        int size;
        if ((size = selectedItems.size()) <= 0) {
            return null;
        }

        int index;
        if ((index = ((GridMenu) packet.getChild2(11001)).indices[0]) < size) {
            GridMenu grid = (GridMenu) packet.getChild2(11001);
            if (grid.items4[index] != null) {
                return (String[]) selectedItems.elementAt(index);
            }
        }

        return null;
    }

    /**
     * Turns the grid position into a record by counting only the records the list shows. Example
     * in mode 1: records A (state 0, kind 100), B (state 1) and C (state 0, kind 110); selection 1
     * returns C, because B is not counted.
     */
    public final Item getSelectedRecord(int componentId, Screen packet) {
        int count = 0;
        int selected = ((GridMenu) packet.getChild2(11001)).indices[0];
        int size = GameWorld.itemEntries.size();

        if (uiMode == 1) {
            for (int i = 0; i < size; i++) {
                Item record;
                if ((record = (Item) GameWorld.itemEntries.elementAt(i)).status == 0) {
                    if (!Item.isInCategory(110, record.code)
                            && !Item.isInCategory(100, record.code)) {
                        continue;
                    }
                    if (selected == count) {
                        return record;
                    }
                    count++;
                }
            }
            return null;
        }

        // Modes other than 1, 2 and 4 also need the record type to match 1; modes 2 and 4 scan
        // stashItems without the kind check.
        if (uiMode != 2 && uiMode != 4) {
            for (int i = 0; i < size; i++) {
                Item record;
                if (GameEngine.isInRange((record = (Item) GameWorld.itemEntries.elementAt(i)).type, 1)
                        && record.status == 0) {
                    if (!Item.isInCategory(110, record.code)
                            && !Item.isInCategory(100, record.code)) {
                        continue;
                    }
                    if (selected == count) {
                        return record;
                    }
                    count++;
                }
            }
        } else {
            int filteredSize = stashItems.size();
            for (int i = 0; i < filteredSize; i++) {
                Item record;
                if ((record = (Item) stashItems.elementAt(i)).status == 0) {
                    if (selected == count) {
                        return record;
                    }
                    count++;
                }
            }
        }

        return null;
    }

    /**
     * Places the detail view next to the current selection of a grid or choice list. Any other
     * component type is ignored.
     */
    public final void showDetail(int componentId, Screen packet, Item record) {
        Widget component;
        if ((component = packet.getChild2(componentId)) == null) {
            return;
        }

        if (component instanceof GridMenu) {
            GridMenu grid = (GridMenu) component;
            MenuController2 view = this.dispatcher;
            int x = grid.getItemX(grid.indices[0], false, true);
            view.showItemPopup(x, grid.getItemY(grid.indices[0], false), record, 0);
            // The group number comes from the screen code. Example: code 11005 gives 11 + 1000 =
            // 1011.
            this.dispatcher.setPopupMode(packet.typeId / 1000 + 1000);
            return;
        }

        if (component instanceof ChargeItem) {
            ChargeItem list = (ChargeItem) component;
            MenuController2 view = this.dispatcher;
            int x = list.getFocusX();
            // For a choice list, the y position and the view offset both account for the list's
            // scroll offset, so the view follows the visible item.
            view.showItemPopup(x, list.getFocusY() + list.scrollOffset, record, -list.scrollOffset);
            this.dispatcher.setPopupMode(packet.typeId / 1000 + 1000);
        }
    }

    /**
     * Rebuilds text panel 11002 for the current selection, choosing the lines by uiMode and by
     * whether the selection is a text row or a record.
     */
    public final void updateDetailPanel(Screen packet) {
        if (packet.getChild2(11002) == null) {
            return;
        }

        PageView panel = (PageView) packet.getChild2(11002);
        panel.clearAll();

        // set when the selection comes from the text rows instead of a record
        int fromRow = 0;
        String[] row = null;
        Item record = null;

        // In mode 1 the row layout is used even when no text row is selected; cost, level and
        // owned then stay 0.
        if (uiMode == 1) {
            fromRow = 1;
        }

        if (null != getSelectedEntry(11001, packet)) {
            row = getSelectedEntry(11001, packet);
            fromRow = 1;
        } else {
            record = getSelectedRecord(11001, packet);
        }

        if (uiMode == 4) {
            String name = "";
            if (record != null) {
                name = record.name;
            }
            panel.setText(name);
            return;
        }

        String name = "";
        int cost = 0;
        int level = 0;
        int owned = 0;
        int rowId = 0;

        // Mode 2 shows three lines: the active record, the selected record's coloured name and its
        // level.
        if (uiMode == 2) {
            Item active = GameWorld.findEntryInVector(activeId, GameWorld.itemEntries);
            StringBuffer buffer = GameUtil.appendText((StringBuffer) null,
                    "*9" + Config.textStrings[3] + "\uff1a*0");
            if (active != null) {
                GameUtil.appendText(buffer, active.name);
            }
            panel.addText(buffer.toString());

            StringBuffer buffer1 = GameUtil.appendText((StringBuffer) null, Config.otherStrings[6]);
            if (record != null) {
                GameUtil.appendText(buffer1, GameUtil.getRankSuffix(record.code));
                GameUtil.appendText(buffer1, record.name);
            }
            panel.addText(buffer1.toString());

            StringBuffer buffer2 = GameUtil.appendText((StringBuffer) null,
                    "*9" + Config.otherStrings[118] + "\uff1a*0");
            if (record != null) {
                GameUtil.appendNumber(buffer2, GameUtil.unsignedByte(record.level));
            }
            panel.addText(buffer2.toString());
            panel.setSize(0, panel.getTotalHeight());
            return;
        }

        if (fromRow == 0) {
            if (record != null) {
                name = record.name;
                // Cost applies only when the value is above 10. Example: a level of 5 gives (40 +
                // 5) * 5 = 225.
                if (record.level > 10) {
                    cost = (40 + GameUtil.unsignedByte(record.level)) * GameUtil.unsignedByte(record.level);
                }
                level = GameUtil.unsignedByte(record.level);
            }
            owned = ((IntItem) GameWorld.player.attributes.elementAt(15)).value;
            GameWorld.player.attributes.elementAt(17);
        } else if (row != null) {
            name = row[2];
            rowId = Integer.parseInt(row[1]);
        }

        int bonus = ((IntItem) GameWorld.player.attributes.elementAt(40)).value;

        StringBuffer buffer = GameUtil.appendText((StringBuffer) null, "*9" + Config.otherStrings[35]);
        // The amount is marked *2 when the cost is greater than owned plus bonus, and *0
        // otherwise.
        if (cost > owned + bonus) {
            GameUtil.appendText(buffer, "*2");
        } else {
            GameUtil.appendText(buffer, "*0");
        }
        GameUtil.appendText(buffer, GameUtil.formatMoneyText(owned));
        // The owned and bonus lines are added only for records, not for text rows.
        if (fromRow == 0) {
            panel.addText(buffer.toString());
        }

        StringBuffer buffer2 = GameUtil.appendText((StringBuffer) null,
                "*9" + Config.otherStrings[475] + ":*0");
        GameUtil.appendText(buffer2, GameUtil.formatMoneyText(bonus));
        if (fromRow == 0) {
            panel.addText(buffer2.toString());
        }

        StringBuffer buffer4 = GameUtil.appendText((StringBuffer) null, Config.otherStrings[6]);
        GameUtil.appendText(buffer4, GameUtil.getRankSuffix((long) rowId));
        if (record != null) {
            String color;
            // Above level 40 the name uses *2 instead of the record's own colour code.
            if (level > 40) {
                color = "*2";
            } else {
                color = GameUtil.getRankSuffix(record.code);
            }
            GameUtil.appendText(buffer4, color);
        }
        GameUtil.appendText(buffer4, name);
        panel.addText(buffer4.toString());

        StringBuffer buffer7 = GameUtil.appendText((StringBuffer) null,
                "*9" + Config.otherStrings[118] + "\uff1a");
        if (record != null) {
            String color = "*0";
            if (level > 40) {
                color = "*2";
            }
            GameUtil.appendText(buffer7, color);
        }
        if (level != 0) {
            GameUtil.appendNumber(buffer7, level);
        }

        // rowId stays 0 for records, so this opens a detail view only for a record whose id
        // matches the selected row, or one whose id is 0.
        for (int i = 0; i < GameWorld.itemEntries.size(); i++) {
            Item entry;
            if ((entry = (Item) GameWorld.itemEntries.elementAt(i)).id == rowId) {
                showDetail(11001, packet, entry);
                break;
            }
        }

        StringBuffer buffer8;
        // Text rows show their fields 3 and 4; records show the cost line, left blank when the
        // cost is 0.
        if (fromRow != 0) {
            StringBuffer buffer9 = GameUtil.appendText((StringBuffer) null,
                    Config.otherStrings[123] + "\uff1a*0");
            if (row != null) {
                GameUtil.appendText(buffer9, row[3]);
            }
            panel.addText(buffer9.toString());

            buffer8 = GameUtil.appendText((StringBuffer) null,
                    Config.otherStrings[124].trim() + "\uff1a*0");
            if (row == null) {
                panel.addText(buffer8.toString());
            } else {
                GameUtil.appendText(buffer8, row[4]);
                panel.addText(buffer8.toString());
            }
        } else {
            buffer8 = GameUtil.appendText((StringBuffer) null,
                    "*9" + Config.otherStrings[487] + "\uff1a*0");
            if (cost != 0) {
                GameUtil.appendText(buffer8, GameUtil.formatMoneyText(cost));
            }
            panel.addText(buffer8.toString());
        }

        panel.setSize(0, panel.getTotalHeight());
        // The screen is resized to the panel content, less 18 pixels.
        packet.height = panel.getTotalHeight() + panel.posY - 18;
    }

/*
 * Routes menu commands, dialog input and network replies to outgoing requests made through
 * ActionSender or Packet, and keeps the per-screen state those requests depend on. initFields
 * builds a screen's lists and arguments when the screen with a given index opens, and resetState
 * drops the same references and clears the two dispatchers when it closes, so the two switches
 * must be changed together. Replies are passed on to the screen found at currentId / 1000 and
 * usually end with GameManager showing screen 1. The class also draws the loading bar and three
 * lazily built animations, and it keeps a list of at most five records in MenuController.records that
 * the selection handlers mark and later prune.
 */
    public Vector items2 = null;
    public int games;
    public Vector memberList;
    public Vector memberData;
    public int selectedCode;
    public Vector entries2;
    public Vector pendingList;


    /**
     * 根据命令编号发送对应请求
     */
    public final void handleEvent(int commandId, int param) {
        // Command ids fall into groups that share a request shape; any id not listed is sent as a
        // 1608 request with 399999 in place of the command id.
        switch (commandId) {
            case 319501:
            case 319502:
            case 319503:
            case 319504:
            case 319532:
                Messenger.getInstance();
                Messenger.sendPacket(1521, new ShortValue((short) 23), new IntItem(commandId));
                return;
            case 319521:
            case 319522:
            case 319523: {
                // These three commands clear grid 11001 on screen 11, record the chosen command
                // and set uiMode to 1 before the request goes out, so that the reply fills an empty
                // grid.
                Screen screen = WindowManager.getInstance().getOrOpenWnd(11);
                this.selectedCode = commandId;
                uiMode = 1;
                ((GridMenu) screen.getChild2(11001)).clear();
                Network.sendItemOperation((short) 85, commandId, 0, (byte) 0, (short) 0, (short) 0, 0);
                screen.labels[2] = Config.buttonStrings[19];
                updateDetailPanel(screen);
                return;
            }
            case 319526:
            case 319527:
            case 319528:
                Network.sendItemOperation((short) 92, commandId, 0, (byte) 0, (short) 0, (short) 0, 0);
                return;
            case 319531:
                Messenger.getInstance();
                Messenger.sendPacket(1521, new ShortValue((short) 13), new IntItem(commandId));
                return;
            case 319533:
            case 319701:
                Messenger.getInstance();
                // 319533 is folded into 319701, so both send the same request and only param tells
                // them apart.
                Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(319701), new IntItem(param));
                return;
            default:
                Messenger.getInstance();
                Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(399999), new IntItem(param));
                return;
        }
    }

    public final void handleTextCommand(Screen packet) {
        // The chosen menu text is compared against ResourceTable entries, so the branch taken
        // depends on the loaded strings and not on an id.
        String command = NetMessageHandler.getSelectedText(10);
        Widget source = Screen.getChildAt(packet, packet.getType(), 0x03E8);
        Variant[] record = null;
        if (this.groups.size() > 0) {
            // The grid's selected position divided by its column count gives the group row; for
            // example, selected value 7 with 3 keys selects group 2.
            GridMenu grid = (GridMenu) packet.getChild2(packet.getType());
            int recordIndex = grid.indices[0];
            int recordCount = grid.columnWidths.length;
            record = (Variant[]) this.groups.elementAt(recordIndex / recordCount);
        }

        if (command.equals(Config.buttonStrings[42])) {
            Messenger.getInstance();
            Messenger.sendPacket(1138, new ShortValue((short) 4), new ByteValue((byte) 0), new IntItem(source.pressedState),
                    new IntItem(MainGameScreen.selectedTargetId), packet.getItem(4));
        } else if (command.equals(Config.buttonStrings[43])) {
            GameView.setNetworkFlags(true, false);

            // Arguments 2832 and 2915 open the registry entry for the focused component locally;
            // all other values send request 1032 with the id of component 72008.
            if (packet.getItem(3).getValue() != 2832 && packet.getItem(3).getValue() != 2915) {
                Messenger.getInstance();
                Messenger.sendPacket(1032, new ByteValue((byte) 9),
                        new IntItem(((Widget) Screen.getChildAt(packet, 72008, 0x03E8)).pressedState));
            } else {
                MountPanelController.getInstance();
                MountPanelController.sendMountCommand(source.pressedState);
            }
        } else {
            if (command.equals(Config.buttonStrings[44])) {
                GameView.setNetworkFlags(true, false);
                Messenger.getInstance();
                Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(18000), new IntItem(0), new IntItem(0),
                        new IntItem(0), new IntItem(0), new IntItem(0), (BalanceMessage) record[0]);
                return;
            }

            if (command.equals(Config.buttonStrings[45])) {
                NetMessageHandler.sendTextCommand(0, record[0].toString());
                return;
            }

            if (command.equals("查看法术")) {
                Messenger.getInstance();
                Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(189099), new IntItem(source.pressedState));
                return;
            }

            if (command.equals(Config.buttonStrings[57])) {
                MenuController.getInstance().openChat(record[0].toString(), WindowManager.getInstance().getOrOpenWnd(21), 1);
                return;
            }

            if (command.equals(Config.otherStrings[519])) {
                Messenger.getInstance();
                Messenger.sendPacket(1138, new ShortValue((short) 4), new ByteValue((byte) 0), new IntItem(source.pressedState),
                        new IntItem(MainGameScreen.selectedTargetId), new ShortValue((short) 5));
                return;
            }

            if (command.equals(Config.otherStrings[349])) {
                MountPanelController.getInstance();
                MountPanelController.sendMountCommand(source.pressedState);
                return;
            }
        }
    }

    /**
     * Types 1004 and 1006 go to processResult, 1005 goes to handleConfirm, 1003 and 1009 open a
     * text editor on the widget with that id, and every other type is ignored.
     */
    public final void handleNetReply(Screen packet) {
        TextCell input;
        int focusType = packet.getActiveChild().typeId;
        if (focusType != 1004 && focusType != 1006) {
            if (focusType == 1005) {
                handleConfirm(packet);
                return;
            }

            if (focusType != 1003 && focusType != 1009) {
                return;
            }

            input = (TextCell) packet.getChild2(focusType);
            // 输入框
            InputBox.showInput(Config.otherStrings[375], input.settings[0], TextCell.mapConstraint(input.settings[1]), input.getText().toString(), packet);
            return;
        }

        // 处理
        this.processResult(packet);
    }

    /**
     * 判断处理的网络事件
     */
    public final void handleNetEvent(Screen packet) {
        int packType;
        // Every type except 1004 and 1005 goes straight to processResult; 1004 then reaches
        // processResult through handleNetReply anyway, so only 1005 actually takes a different
        // path.
        if ((packType = packet.getActiveChild().typeId) != 1004 && packType != 1005) {
            this.processResult(packet);
            return;
        }

        this.handleNetReply(packet);
    }

    public final void handleInputKey(Screen screen) {
        // Kinds 8 and 9 are the confirm and cancel keys; kinds 2, 4 and 6 are also the widget ids
        // of the three input fields that submitInput reads.
        byte focusType = screen.getType();
        if (focusType == 8) {
            submitInput(screen);
            return;
        }

        if (focusType == 9) {
            closeDialog();
            return;
        }

        if (focusType == 2 || focusType == 4 || focusType == 6) {
            TextCell field = (TextCell) screen.getChild2(focusType);
            InputBox.showInput("请输入", field.settings[0], TextCell.mapConstraint(field.settings[1]), field.getText().toString(), screen);
        }
    }

    public final void submitInput(Screen dialogScreen) {
        TextCell field1 = (TextCell) dialogScreen.getChild2(2);
        TextCell field2 = (TextCell) dialogScreen.getChild2(4);
        TextCell field3 = (TextCell) dialogScreen.getChild2(6);

        // The submission goes ahead when at least one of the three fields has text; when all three
        // are empty the call does nothing and the dialog stays open.
        if (!((((field1.getText().toString().equals("")) && (field2.getText().toString().equals(""))) && (field3.getText().toString().equals(""))))) {
            if (dialogScreen.host != null) {
                Screen screen;
                if ((screen = WindowManager.getInstance().findWnd(this.currentId / 1000)) != null) {
                    screen.onEvent(this.currentId, dialogScreen);
                }
            }

            // Screen 265 is the same one closeDialog shows, so a successful submit also closes the
            // input dialog.
            WindowManager.getInstance().closeWndById(265);
        }
    }

    public static void closeDialog() {
        WindowManager.getInstance().closeWndById(265);
    }

    public final void handleConfirm(Screen confirm) {
        Screen screen = WindowManager.getInstance().findWnd(this.currentId / 1000);
        int total = confirm.getItem(2).getValue();
        int paramCount = confirm.getItem(4).getValue();

        // A count above 10 is rounded down to a multiple of ten before it is sent, so 37 becomes
        // 30; a count of 10 or less is passed to the owning screen instead.
        if (paramCount > 10) {
            this.sendAction(confirm, total, paramCount / 10 * 10);
        } else if (screen != null) {
            screen.onEvent(lastTick, confirm);
        }

        // Loading is cleared and screen 1 is shown on both paths, including when no owning screen
        // is found.
        GameView.setNetworkFlags(false, false);
        WindowManager.getInstance().closeWndById(1);

        // A pending action is sent once as request 1081 for the player and then reset to -1, so a
        // second confirm does not repeat it.
        if (confirm.pendingAction != -1) {
            Messenger.getInstance();
            Messenger.sendPacket(1081, new IntItem(GameWorld.player.getId()), new ByteValue((byte) 3));
            confirm.pendingAction = -1;
        }
    }

    private void processResult(Screen screen) {
        TextCell inputField1 = (TextCell) screen.getChild2(0x03EB);
        TextCell inputField2 = (TextCell) screen.getChild2(0x03F1);
        // Nothing is sent if either input field reports empty and also has no text.
        if ((inputField2.isEmpty() && inputField2.getText().toString().equals(""))
                || (inputField1.isEmpty() && inputField1.getText().toString().equals(""))) {
            return;
        }

        int countArg = screen.getItem(2).getValue();
        int actionKind = screen.getType();
        // A nonzero action code sends that action unless the focus is 0x03EE, in which case
        // nothing at all happens.
        if (countArg != 0) {
            if (actionKind != 0x03EE) {
                sendAction(screen, countArg, screen.getItem(4).getValue());
                return;
            }
        } else {
            // Argument 0 equal to 1 selects request 1303 with sub-code 4 and the field's value id
            // when the first field is empty, and sub-code 6 otherwise.
            if (screen.getItem(0) != null && screen.getItem(0).getValue() == 1) {
                if (inputField1.isEmpty()) {
                    Messenger.getInstance();
                    Messenger.sendPacket(1303, new ByteValue((byte) 4), new IntItem(inputField1.getIntValue()));
                } else {
                    Messenger.getInstance();
                    Messenger.sendPacket(1303, new ByteValue((byte) 6));
                }

                WindowManager.getInstance().closeWndById(1);
                return;
            }

            if (screen.host != null) {
                Screen s;
                if ((s = WindowManager.getInstance().findWnd(this.currentId / 1000)) != null) {
                    s.onEvent(this.currentId, screen);
                } else if (this.currentId % 100 == 70) {
                    GameView.setNetworkFlags(false, false);
                    MyMidlet.setDisplayable(GameView.getInstance());
                    return;
                }

                // Screen 1 is shown unless the focus is 0x03EE or currentId is one of the listed
                // index-plus-offset handler ids, which keep their own screen open after the reply.
                if (WindowManager.getInstance().wndIdToKey(3) + 0x2B != this.currentId
                        && actionKind != 0x03EE
                        && this.currentId != WindowManager.getInstance().wndIdToKey(5) + 22
                        && this.currentId != WindowManager.getInstance().wndIdToKey(20) + 22
                        && this.currentId != WindowManager.getInstance().wndIdToKey(7) + 22
                        && this.currentId != WindowManager.getInstance().wndIdToKey(19) + 22
                        && this.currentId != WindowManager.getInstance().wndIdToKey(4) + 22
                        && this.currentId != WindowManager.getInstance().wndIdToKey(93) + 63
                        && this.currentId != WindowManager.getInstance().wndIdToKey(3) + 65
                        && this.currentId != WindowManager.getInstance().wndIdToKey(7) + 7) {
                    WindowManager.getInstance().closeWndById(1);
                }
            }
        }
    }

    private void sendAction(Screen gameScreen, int action, int actionData) {
        // Action 1606 takes its own path through sendRoleQuery and returns before the loading flag
        // is cleared.
        if (action == 1606) {
            sendRoleQuery(1);
            WindowManager.getInstance().closeWndById(1);
            return;
        } else {
            // Argument 5 gives how many parameters follow from argument 6 onward; a value of 3
            // copies arguments 6, 7 and 8.
            Variant[] paramsData = new Variant[gameScreen.getItem(5).getValue()];
            for (int index = 0; index < paramsData.length; index++) {
                paramsData[index] = gameScreen.getItem(index + 6);
            }

            Messenger.getInstance();
            // The request id comes from argument 2 again, which is the same value callers pass as
            // action; the byte cast keeps only the low 8 bits of actionData, so 300 would be sent
            // as 44.
            Messenger.sendPacket(gameScreen.getItem(2).getValue(), gameScreen.getItem(3),
                    new ByteValue((byte) actionData), paramsData);
        }
        GameView.setNetworkFlags(false, false);
        WindowManager.getInstance().closeWndById(1);
    }

    public final void initFields(int index, Screen screen) {
        /* 这一部分都是在处理索引到某一界面的时候对于界面元素的初始化的一些操作
         * 具体需要多少参数要多少参数，就是把界面数据初始化 */
        switch (index) {
            // Cases that return skip the generic dispatch at the end, while cases that break run
            // their setup and then fall into it.
            case 4:
                (screen).setItem(0, new Variant(1));
                (screen).setItem(1, new IntItem(0));
                (screen).setItem(2, new Vector());
                (screen).setItem(3, new Variant(0));
                (screen).setItem(4, new Variant(0));
                (screen).setItem(5, new Item(0, 0, 0));
                (screen).setItem(6, new ByteValue((byte) 1));
                (screen).setItem(7, new ByteValue((byte) 1));
                (screen).setItem(8, new ByteValue((byte) 0));
                return;
            case 5:
                // 初始化参数列表：一个Applicant，和2个IntValue
                (screen).setItem(0, new Item(0, 0, 0));
                (screen).setItem(1, new Variant(0));
                (screen).setItem(2, new Variant(0));
                break;
            case 11:
                this.uiMode = 0;
                this.buttons = new Vector();
                this.cache = new Vector();
                this.cellList = new Vector();
                break;

            case 12:
                // Publishes the grid's entry count as setvar1 under id 1202 before the selection
                // is set up.
                GameUtil.runWindowScript((screen), 1202,
                        String.valueOf(((GridMenu) (screen).getChild2(12008)).items4.length), "setvar1");
                (screen).setItem(3, new IntItem(1));
                MenuController2.initSelection(screen, 1, 1);
                return;

            case 15:
                (screen).setItem(0, new IntItem(0));
                this.items = new Vector(5);
                break;
            case 90:
                // The variable id is index * 100 + 2, which is 9002 here, and the player's level
                // is its value.
                GameUtil.runWindowScript((screen), (index) * 100 + 2, String.valueOf(GameWorld.player.getLevel()), "setvar1");
                (screen).setItem(2, new IntItem(1));
                return;

            case 72:
                this.groups = new Vector();
                GameUtil.runWindowScript((screen), 7201,
                        String.valueOf(((GridMenu) (screen).getChild2(72021)).items4.length), "setvar1");
                return;
            case 114:
                (screen).setItem(0, new ByteValue((byte) 0));
                break;
            case 121:
                this.hints = new Vector();
                break;

            case 7:
                this.entries = new Vector(5);
                break;
            // Index 252 creates every trade and inventory list that resetState releases for the
            // same index, and sets Controller's state back to 0.
            case 0x00FC:
                this.entries = new Vector(5);
                this.auctionList = new Vector();
                this.itemBar = new Vector();
                this.buyList = new Vector();
                this.keyList = new Vector();
                this.applicants = new Vector();
                this.bagList = new Vector();
                this.dealList = new Vector();
                this.equipList = new Vector();
                this.enemyList = new Vector();
                this.noteList = new Vector();
                this.foodList = new Vector();
                this.orderList = new Vector();
                this.goodsList = new Vector();
                this.petList = new Vector();
                this.buffList = new Vector();
                this.auctionList2 = new Vector();
                this.pendingList = new Vector();
                MenuController2.getInstance().setState(0);
                break;
            default:
                break;
        }
        // 用通用的Action进行分发数据
        if ((!(MenuController.getInstance().handleAction(index, screen))) && (!(MenuController2.getInstance().handle(index, screen)))) {
            try {
                GameUtil.runWindowScript((screen), (((index) * 100) + 1), null, "setvar1");
            } catch (Exception ignored) {
            }

        }
    }

    public final void resetState(int index) {
        // findPacket must find the screen, because its pending field is cleared without a null
        // check.
        Screen completeScreen = WindowManager.getInstance().findWnd(index);
        completeScreen.pending = null;

        // Each case drops the references that initFields or the screen's handlers created, so the
        // lists can be reclaimed and the next opening starts empty.
        switch (index) {
            case 1:
                MenuController.getInstance().session = null;
                MenuController.active = false;
                break;
            case 4:
                Item.inputShown = false;
                break;
            case 5:
                Item.inputShown = false;
                this.items2 = null;
                break;
            case 6:
                this.memberList = null;
                this.memberData = null;
                break;
            case 0x0007:
                this.careerList = null;
                this.entries = null;
                Item.inputShown = false;
                connectionState = 0;
                flagBits = 0;
                this.games = 0;
                break;
            case 8:
                AutoHuntPanel.cacheItems = null;
                this.pendingPoints = null;
                break;
            case 10:
                this.actionDispatcher.entryList = null;
                defaultSkin = null;
                Glyph.removeFromCache(5810000);
                Glyph.removeFromCache(5790000);
                break;
            case 11:
                this.activeId = -1;
                this.buttons = null;
                this.cache = null;
                this.cellList = null;
                break;
            case 13:
                this.cache2 = null;
                break;
            case 15:
                this.items = null;
                this.owner = null;
                break;
            case 19:
                this.cards = null;
                break;
            case 45:
                this.matchedSlots = null;
                break;
            case 46:
                // release(3) runs before the animator reference is dropped.
                release(3);
                this.animator = null;
                this.frames = null;
                this.buffers = null;
                break;
            case 47:
                this.cells = null;
                this.cachedImage = null;
                break;
            case 0x0033:
                this.currentItem = null;
                // A garbage collection is requested right after the reference is released.
                System.gc();
                break;
            case 55:
                this.attributes = null;
                nextId = 0;
                break;
            case 0x0039:
                MenuController2.sharedOwner = null;
                MenuController2.cacheKey = null;
                MenuController2.cacheMsg = null;
                break;
            case 72:
                this.groups = null;
                break;
            case 121:
                this.hints = null;
                this.inventoryList = null;
                break;
            case 128:
                this.previewList = null;
                break;
            case 228:
                this.actionList = null;
                difficulty = 2;
                break;
            case 229:
                this.childList = null;
                nextId = 0;
                break;
            case 0x00FC:
                this.entries = null;
                this.auctionList = null;
                this.itemBar = null;
                this.itemList = null;
                this.buyList = null;
                this.keyList = null;
                this.applicants = null;
                this.bagList = null;
                this.dealList = null;
                this.equipList = null;
                this.enemyList = null;
                this.noteList = null;
                this.foodList = null;
                this.orderList = null;
                this.goodsList = null;
                this.petList = null;
                this.buffList = null;
                this.auctionList2 = null;
                connectionState = 0;
                this.pendingList = null;
                break;
            case 0x0177:
                this.entries2 = null;
                break;
            default:
                break;
        }
        // 清理掉2个分发器的对应index的状态
        MenuController.getInstance().clear(index);
        MenuController2.getInstance().clear(index);
    }

    /**
     * The startTime parameter shadows the field of the same name, and only the parameter is used
     * here.
     */
    public final void drawLoading(Graphics graphics, int loadingTime, long startTime) {
        long currTime = System.currentTimeMillis();
        int tempId = 0;
        // 单位是毫秒
        long timeDelta = currTime - startTime;
        // 时长按无符号 16 位数处理
        if (loadingTime < 0) {
            // A negative duration is read as an unsigned 16-bit value, so -25536 becomes 40000 ms.
            loadingTime += 65_536;
        }
        // The clip is reset to the whole screen so that a clip left by earlier drawing does not
        // cut off the bar.
        graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

        if (!loading) {
            if (timeDelta < loadingTime) {
                // 已用时间换算成百分比
                tempId = (short) ((int) ((timeDelta * 100) / loadingTime));
                GameUtil.drawProgressCell(graphics, GameView.screenWidth >> 1, GameView.screenHeight - 40, tempId, 1, 0, 0x0001);
            } else {
                // Once the duration has passed, a full bar is drawn with the last argument set to
                // 0 instead of 1.
                GameUtil.drawProgressCell(graphics, GameView.screenWidth >> 1, GameView.screenHeight - 40, 100, 1, 0, 0);
            }
        } else {
            // While showLoading's flag is set, the bar is always full and uses mode 2, whatever
            // the elapsed time.
            tempId = 2;
            GameUtil.drawProgressCell(graphics, GameView.screenWidth >> 1, GameView.screenHeight - 40, 100, 1, 0, tempId);
        }
    }

    public final void showLoading() {
        // The flag stays set until resetLoading, so drawLoading keeps drawing the full bar after
        // the request is sent.
        loading = true;
        Messenger.getInstance();
        Messenger.sendPacket(0x0965, new Variant((byte) 0x04));
    }

    public final void resetLoading() {
        this.fading = false;
        this.fadeStep = 0;
        this.startTime = 0;
        this.loading = false;
    }

    /**
     * The first call for an id only builds its ScreenRoot from the fixed resource table; drawing
     * and ticking start on the next call.
     */
    public final void drawAnimation(Graphics gfx, int x, int y, int id) {
        if (this.skinSlots[id] == null) {
            int[] ids = new int[]{7484, 7486, 7487};
            this.skinSlots[id] = Sprite.getSprite(ids[id], 0, 0);
            this.skinSlots[id].setFrame(0);
        } else {
            this.skinSlots[id].draw(x, y, gfx);
            this.skinSlots[id].advanceFrame();
        }
    }

    /**
     * The first target is always accepted. After that a new target replaces the current one only
     * if the current id is not locked, and the result tells whether the owner now has the target's
     * id, which is false when a locked owner keeps its place.
     */
    public final boolean setOwner(BattleUnit target) {
        if (this.background2 == null) {
            this.background2 = target;
            return true;
        } else {
            if ((!(GameWorld.isSelected(this.background2.getId())))) {
                this.background2 = target;
            }

            return this.background2.getId() == target.getId();
        }
    }

    public final void handleSelection(ActionPage event) {
        byte swtch = event.getType();
        GridMenu grid = (GridMenu) event.getChild2(0x0001);
        int id = grid.indices[0];

        // Type 1 means the selection moved: the text box shows the record's text, item 4 is
        // enabled only when record[3] is positive, and record[6] is set to 1 so that pruneRecords
        // will later report and remove the record.
        if (swtch == 1) {
            Variant[] record;
            PageView textBox = (PageView) event.getChild2(0x0003);
            textBox.clearAll();
            if ((record = getRecord(id)) != null && record.length > 3) {
                textBox.setText(record[2].toString());
                if (record[3].getValue() > 0) {
                    event.select(0x0004);
                } else {
                    event.deselect(0x0004);
                }

                record[6].setIntHook(0x0001);
                MenuController.records.setElementAt(record, id);
            }

            return;
        }

        // Type 2 sends a fixed 1608 request and leaves the records untouched.
        if (swtch == 2) {
            Messenger.getInstance();
            Messenger.sendPacket(1608, new Variant((short) 2), new Variant(296000));
            return;
        } else if (swtch == 4) {
            Variant[] record;
            if ((record = getRecord(id)) != null) {
                // Type 4 builds a four-slot request from record fields 3, 4 and 5, then prunes
                // every record marked as viewed.
                Variant[] arg = Messenger.createFields(4);
                arg[0].setIntValue(0);
                arg[1].setIntValue(record[3].getValue());
                arg[2].setIntValue(record[4].getValue());
                arg[3].setIntValue(record[5].getValue());
                Messenger.getInstance();
                Messenger.sendPacket(0x0479, arg);
            }

            pruneRecords();
        }
    }

    private static Variant[] getRecord(int index) {
        // Returns null when there are no records or when the index is not below the list size.
        if ((MenuController.records == null) || (index >= MenuController.records.size())) {
            return null;
        }
        return (Variant[]) MenuController.records.elementAt(index);
    }

    public static void fillRecordList(ActionPage event) {
        LabelItem label;
        GridMenu colList = (GridMenu) event.getChild2(0x0001);
        // Sets flag 8192 on the grid even when there are no records to show.
        colList.setFlag(8192, true);
        if (MenuController.records == null) {
            return;
        } else {
            int count = MenuController.records.size();
            // 总记录数
            byte count2 = (byte) count;
            colList.resize(count2);
            int column = colList.getColumnWidth(0);
            int row = colList.getRowHeight(0);

            PageView textBox = (PageView) event.getChild2(0x0003);
            textBox.clearAll();
            for (int index = 0; index < count2; ++index) {
                Variant[] record = (Variant[]) MenuController.records.elementAt(index);
                (label = new LabelItem("", column, row, 0, 0)).color = Config.colorTable[9];
                label.setText((record[1]).toString());

                colList.setItem(label, index);
                // The first record is shown and marked as viewed at once, in the same way
                // handleSelection does for a newly selected row.
                if (index == 0) {
                    textBox.setText(record[2].toString());

                    record[6].setIntHook(0x0001);
                    MenuController.records.setElementAt(record, 0);
                    if (record[3].getValue() > 0) {
                        event.select(0x0004);
                    } else {
                        event.deselect(0x0004);
                    }
                }
            }

            event.getChild2(0x0002).color = Config.colorTable[9];
            // Focus moves to widget 1 after all cells and the detail text are in place.
            event.onTransition(0x0001, false, (byte) 0);
        }
    }

    /**
     * Adds a record unless one with the same record[0] key is already stored; the list is created
     * on first use and holds at most five records.
     */
    public static void addRecord(Variant[] arr) {
        if (MenuController.records == null) {
            MenuController.records = new Vector(5);
        }

        int size = MenuController.records.size();

        for (int i = 0; i < size; i++) {
            Variant[] existing;
            if (((existing = (Variant[]) MenuController.records.elementAt(i))[0].getValue()) == arr[0].getValue()) {
                return;
            }
        }

        // At five or more entries the oldest, at index 0, is removed first, so adding to a full
        // list of five leaves five.
        if (size > 4) {
            MenuController.records.removeElementAt(0);
        }

        MenuController.records.addElement(arr);
    }

    public static void pruneRecords() {
        if (MenuController.records != null) {
            int index = 0;

            // Removing an element does not advance index, so the next element moves into the same
            // slot; for example [marked, kept, marked] sends two 1037 requests and leaves only the
            // kept record.
            byte count = (byte) MenuController.records.size();

            for (int i = 0; i < count; ++i) {
                Variant[] record;
                if (((record = (Variant[]) MenuController.records.elementAt(index))[6].getValue()) == 0x0001) {
                    Messenger.getInstance();
                    Messenger.sendPacket(1037, new Variant((byte) 0x08), record[0]);
                    MenuController.records.removeElementAt(index);
                } else {
                    ++index;
                }
            }

            // An emptied list is set to null, which is what getRecord and fillRecordList check
            // for.
            if (MenuController.records.size() <= 0) {
                MenuController.records = null;
            }
        }

        // The network reset runs even when there were no records to prune.
        MenuController.getInstance().reset();
    }

    public static void handleOffer(ActionPage event) {
        byte type = event.getType();
        // Type 1 opens a two-option bidding menu centred on the cursor's rectangle, and the event
        // itself receives the selection.
        if (type == 1) {
            NetMessageHandler.getInstance();
            NetMessageHandler.showOptionMenu(
                    event.getActiveChild().posX + (event.getActiveChild().width >> 1),
                    event.getActiveChild().posY + (event.getActiveChild().height >> 1),
                    0x0001,
                    -1,
                    0,
                    new String[]{"[自动出价]", "[手动出价]"}, event);
        } else if (type == 4) {
            // Type 4 sends request 0x0408 with sub-code 2 and a count taken from argument 3, then
            // clears loading.
            Variant[] args = Messenger.createFields(2);
            args[0].setByteValue(0x0002);
            args[1].setIntValue((event.getItem(3)).getValue());
            Messenger.getInstance();
            Messenger.sendPacket(0x0408, args);
            GameView.setNetworkFlags(false, false);
        } else if (type == 2) {
            // Type 2 passes argument 1 as the offer value in request 0x03F1.
            Variant offer = event.getItem(1);
            Messenger.getInstance();
            Messenger.sendPacket(0x03F1, new ShortValue((short) 159), new ByteValue(0), offer);
            GameView.setNetworkFlags(false, false);
        } else if (type == 3) {
            Messenger.getInstance();
            Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(395000));
        }
    }

    /**
     * True for a unit the auto-invite pass must skip: one the player holds in the selected list.
     */
    private static boolean isExcluded(BattleUnit unit) {
        return GameWorld.isSelected(unit.getId());
    }

    /**
     * Sends the role query request 1606 with the query kind as a byte.
     */
    private static void sendRoleQuery(int kind) {
        Messenger.getInstance();
        Messenger.sendPacket(1606, new ByteValue((byte) kind));
    }

    /**
     * Drops the first count animations cached by drawAnimation, so they are built again on the
     * next draw.
     */
    private void release(int count) {
        for (int i = 0; i < count && i < this.skinSlots.length; i++) {
            this.skinSlots[i] = null;
        }
    }
}
