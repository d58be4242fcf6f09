/*
 * Routes menu commands, dialog input and network replies to outgoing requests made through
 * ActionSender or Packet, and keeps the per-screen state those requests depend on. initFields
 * builds a screen's lists and arguments when the screen with a given index opens, and resetState
 * drops the same references and clears the two dispatchers when it closes, so the two switches
 * must be changed together. Replies are passed on to the screen found at currentId / 1000 and
 * usually end with GameManager showing screen 1. The class also draws the loading bar and three
 * lazily built animations, and it keeps a list of at most five records in GameState.records that
 * the selection handlers mark and later prune.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public abstract class GameMenuHandler {
    public static Model sharedModel;
    public String title;
    public String message;
    /**
     * Five slots, matching the five entries initFields and resetState handle for index 8;
     * resetState sets this to null, so later use needs a new array.
     */
    public short[] pendingPoints = new short[5];
    public Vector items;
    public Target owner;
    public Vector items2 = null;
    public Vector detailList = null;
    public int firstIndex = -1;
    public int secondIndex = -1;
    public Vector careerList;
    public Vector entries;
    public int games;
    public Vector memberList;
    public Vector memberData;
    public int activeId = -1;
    public int targetIndex = -1;
    public byte mode2;
    public int selectedCommand;
    public Vector buttons;
    public Vector cache;
    public Vector cellList;
    public Vector cache2;
    public Target background2;
    public boolean enabled;
    /**
     * Encodes a screen and a handler together: currentId / 1000 selects the screen passed to
     * findPacket and the full value goes to that screen's handle, so 72043 means screen 72.
     */
    public int currentId;
    /**
     * Passed to the target screen's handle by handleConfirm in place of currentId.
     */
    private int lastTick;
    private Applicant currentItem = null;
    public Vector cards;
    public Applicant[] applicantSlots;
    private Applicant cachedImage;
    public Vector cells;
    private Cursor animator;
    public Vector frames;
    public Vector buffers;
    private Vector matchedSlots = null;
    public static Vector sharedList = null;
    public Vector tabList;
    /**
     * Created only by initFields for index 72 and set to null by resetState for index 72, so
     * handleTextCommand must run while that screen is open.
     */
    private Vector groups;
    public Vector entries2;
    public AttributeSet attributes = new AttributeSet();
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
    public static ScreenRoot defaultSkin;
    public Vector hints;
    public Vector inventoryList;
    public Vector previewList;
    public DialogManager dialogManager;
    public Dispatcher actionDispatcher;
    public long startTime = 0;
    public short fadeStep = 0;
    public boolean fading = false;
    private boolean loading = false;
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
    public Vector pendingList;

    /**
     * One cached animation per id 0 to 2 for drawAnimation; an id outside that range overflows the
     * array.
     */
    private ScreenRoot[] skinSlots = new ScreenRoot[3];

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
                ActionSender.begin();
                ActionSender.send(1521, new ShortArg((short) 23), new IntArg(commandId));
                return;
            case 319521:
            case 319522:
            case 319523: {
                // These three commands clear grid 11001 on screen 11, record the chosen command
                // and set mode2 to 1 before the request goes out, so that the reply fills an empty
                // grid.
                NetPacket screen = GameManager.get().getScreen(11);
                this.selectedCommand = commandId;
                mode2 = 1;
                ((GridWidget) screen.getWidget(11001)).clearItems();
                Packet.sendPacket((short) 85, commandId, 0, (byte) 0, (short) 0, (short) 0, 0);
                screen.texts[2] = ResourceTable.titles[19];
                refreshScreen(screen);
                return;
            }
            case 319526:
            case 319527:
            case 319528:
                Packet.sendPacket((short) 92, commandId, 0, (byte) 0, (short) 0, (short) 0, 0);
                return;
            case 319531:
                ActionSender.begin();
                ActionSender.send(1521, new ShortArg((short) 13), new IntArg(commandId));
                return;
            case 319533:
            case 319701:
                ActionSender.begin();
                // 319533 is folded into 319701, so both send the same request and only param tells
                // them apart.
                ActionSender.send(1608, new ShortArg((short) 2), new IntArg(319701), new IntArg(param));
                return;
            default:
                ActionSender.begin();
                ActionSender.send(1608, new ShortArg((short) 2), new IntArg(399999), new IntArg(param));
                return;
        }
    }

    public final void handleTextCommand(NetPacket packet) {
        // The chosen menu text is compared against ResourceTable entries, so the branch taken
        // depends on the loaded strings and not on an id.
        String command = DialogManager.getText(10);
        Component source = NetPacket.findComponent(packet, packet.getFocusId(), 0x03E8);
        IntValue[] record = null;
        if (this.groups.size() > 0) {
            // The grid's selected position divided by its column count gives the group row; for
            // example, selected value 7 with 3 keys selects group 2.
            GridWidget grid = (GridWidget) packet.getWidget(packet.getFocusId());
            int recordIndex = grid.values[0];
            int recordCount = grid.keys.length;
            record = (IntValue[]) this.groups.elementAt(recordIndex / recordCount);
        }

        if (command.equals(ResourceTable.names[42])) {
            ActionSender.begin();
            ActionSender.send(1138, new ShortArg((short) 4), new ByteArg((byte) 0), new IntArg(source.id),
                    new IntArg(GameState.playerId), packet.getArg(4));
        } else if (command.equals(ResourceTable.names[43])) {
            Screen.setLoading(true, false);

            // Arguments 2832 and 2915 open the registry entry for the focused component locally;
            // all other values send request 1032 with the id of component 72008.
            if (packet.getArg(3).getValue() != 2832 && packet.getArg(3).getValue() != 2915) {
                ActionSender.begin();
                ActionSender.send(1032, new ByteArg((byte) 9),
                        new IntArg(((Component) NetPacket.findComponent(packet, 72008, 0x03E8)).id));
            } else {
                Registry.get();
                Registry.openEntry(source.id);
            }
        } else {
            if (command.equals(ResourceTable.names[44])) {
                Screen.setLoading(true, false);
                ActionSender.begin();
                ActionSender.send(1608, new ShortArg((short) 2), new IntArg(18000), new IntArg(0), new IntArg(0),
                        new IntArg(0), new IntArg(0), new IntArg(0), (ItemInfo) record[0]);
                return;
            }

            if (command.equals(ResourceTable.names[45])) {
                DialogManager.show(0, record[0].toString());
                return;
            }

            if (command.equals("查看法术")) {
                ActionSender.begin();
                ActionSender.send(1608, new ShortArg((short) 2), new IntArg(189099), new IntArg(source.id));
                return;
            }

            if (command.equals(ResourceTable.names[57])) {
                Dispatcher.get().dispatch(record[0].toString(), GameManager.get().getScreen(21), 1);
                return;
            }

            if (command.equals(ResourceTable.extra[519])) {
                ActionSender.begin();
                ActionSender.send(1138, new ShortArg((short) 4), new ByteArg((byte) 0), new IntArg(source.id),
                        new IntArg(GameState.playerId), new ShortArg((short) 5));
                return;
            }

            if (command.equals(ResourceTable.extra[349])) {
                Registry.get();
                Registry.openEntry(source.id);
                return;
            }
        }
    }

    /**
     * Types 1004 and 1006 go to processResult, 1005 goes to handleConfirm, 1003 and 1009 open a
     * text editor on the widget with that id, and every other type is ignored.
     */
    public final void handleNetReply(NetPacket packet) {
        InputField input;
        int focusType = packet.getHeader().type;
        if (focusType != 1004 && focusType != 1006) {
            if (focusType == 1005) {
                handleConfirm(packet);
                return;
            }

            if (focusType != 1003 && focusType != 1009) {
                return;
            }

            input = (InputField) packet.getWidget(focusType);
            // 输入框
            Dialogs.show(ResourceTable.extra[375], input.values[0], InputField.format(input.values[1]), input.getText().toString(), packet);
            return;
        }

        // 处理
        this.processResult(packet);
    }

    /**
     * 判断处理的网络事件
     */
    public final void handleNetEvent(NetPacket packet) {
        int packType;
        // Every type except 1004 and 1005 goes straight to processResult; 1004 then reaches
        // processResult through handleNetReply anyway, so only 1005 actually takes a different
        // path.
        if ((packType = packet.getHeader().type) != 1004 && packType != 1005) {
            this.processResult(packet);
            return;
        }

        this.handleNetReply(packet);
    }

    public final void handleInputKey(NetPacket screen) {
        // Kinds 8 and 9 are the confirm and cancel keys; kinds 2, 4 and 6 are also the widget ids
        // of the three input fields that submitInput reads.
        byte focusType = screen.getKind();
        if (focusType == 8) {
            submitInput(screen);
            return;
        }

        if (focusType == 9) {
            closeDialog();
            return;
        }

        if (focusType == 2 || focusType == 4 || focusType == 6) {
            InputField field = (InputField) screen.getWidget(focusType);
            Dialogs.show("请输入", field.values[0], InputField.format(field.values[1]), field.getText().toString(), screen);
        }
    }

    public final void submitInput(NetPacket dialogScreen) {
        InputField field1 = (InputField) dialogScreen.getWidget(2);
        InputField field2 = (InputField) dialogScreen.getWidget(4);
        InputField field3 = (InputField) dialogScreen.getWidget(6);

        // The submission goes ahead when at least one of the three fields has text; when all three
        // are empty the call does nothing and the dialog stays open.
        if (!((((field1.getText().toString().equals("")) && (field2.getText().toString().equals(""))) && (field3.getText().toString().equals(""))))) {
            if (dialogScreen.listener != null) {
                NetPacket screen;
                if ((screen = GameManager.get().findPacket(this.currentId / 1000)) != null) {
                    screen.handle(this.currentId, dialogScreen);
                }
            }

            // Screen 265 is the same one closeDialog shows, so a successful submit also closes the
            // input dialog.
            GameManager.get().show(265);
        }
    }

    public static void closeDialog() {
        GameManager.get().show(265);
    }

    public final void handleConfirm(NetPacket confirm) {
        NetPacket screen = GameManager.get().findPacket(this.currentId / 1000);
        int total = confirm.getArg(2).getValue();
        int paramCount = confirm.getArg(4).getValue();

        // A count above 10 is rounded down to a multiple of ten before it is sent, so 37 becomes
        // 30; a count of 10 or less is passed to the owning screen instead.
        if (paramCount > 10) {
            this.sendAction(confirm, total, paramCount / 10 * 10);
        } else if (screen != null) {
            screen.handle(lastTick, confirm);
        }

        // Loading is cleared and screen 1 is shown on both paths, including when no owning screen
        // is found.
        Screen.setLoading(false, false);
        GameManager.get().show(1);

        // A pending action is sent once as request 1081 for the player and then reset to -1, so a
        // second confirm does not repeat it.
        if (confirm.pendingAction != -1) {
            ActionSender.begin();
            ActionSender.send(1081, new IntArg(Constants.player.getId()), new ByteArg((byte) 3));
            confirm.pendingAction = -1;
        }
    }

    private void processResult(NetPacket screen) {
        InputField inputField1 = (InputField) screen.getWidget(0x03EB);
        InputField inputField2 = (InputField) screen.getWidget(0x03F1);
        // Nothing is sent if either input field reports empty and also has no text.
        if ((inputField2.isEmpty() && inputField2.getText().toString().equals(""))
                || (inputField1.isEmpty() && inputField1.getText().toString().equals(""))) {
            return;
        }

        int countArg = screen.getArg(2).getValue();
        int actionKind = screen.getFocusId();
        // A nonzero action code sends that action unless the focus is 0x03EE, in which case
        // nothing at all happens.
        if (countArg != 0) {
            if (actionKind != 0x03EE) {
                sendAction(screen, countArg, screen.getArg(4).getValue());
                return;
            }
        } else {
            // Argument 0 equal to 1 selects request 1303 with sub-code 4 and the field's value id
            // when the first field is empty, and sub-code 6 otherwise.
            if (screen.getArg(0) != null && screen.getArg(0).getValue() == 1) {
                if (inputField1.isEmpty()) {
                    ActionSender.begin();
                    ActionSender.send(1303, new ByteArg((byte) 4), new IntArg(inputField1.getValueId()));
                } else {
                    ActionSender.begin();
                    ActionSender.send(1303, new ByteArg((byte) 6));
                }

                GameManager.get().show(1);
                return;
            }

            if (screen.listener != null) {
                NetPacket s;
                if ((s = GameManager.get().findPacket(this.currentId / 1000)) != null) {
                    s.handle(this.currentId, screen);
                } else if (this.currentId % 100 == 70) {
                    Screen.setLoading(false, false);
                    GameState.setScreen(Constants.defaultScreen);
                    return;
                }

                // Screen 1 is shown unless the focus is 0x03EE or currentId is one of the listed
                // index-plus-offset handler ids, which keep their own screen open after the reply.
                if (GameManager.get().getIndex(3) + 0x2B != this.currentId
                        && actionKind != 0x03EE
                        && this.currentId != GameManager.get().getIndex(5) + 22
                        && this.currentId != GameManager.get().getIndex(20) + 22
                        && this.currentId != GameManager.get().getIndex(7) + 22
                        && this.currentId != GameManager.get().getIndex(19) + 22
                        && this.currentId != GameManager.get().getIndex(4) + 22
                        && this.currentId != GameManager.get().getIndex(93) + 63
                        && this.currentId != GameManager.get().getIndex(3) + 65
                        && this.currentId != GameManager.get().getIndex(7) + 7) {
                    GameManager.get().show(1);
                }
            }
        }
    }

    private void sendAction(NetPacket gameScreen, int action, int actionData) {
        // Action 1606 takes its own path through sendRoleQuery and returns before the loading flag
        // is cleared.
        if (action == 1606) {
            sendRoleQuery(1);
            GameManager.get().show(1);
            return;
        } else {
            // Argument 5 gives how many parameters follow from argument 6 onward; a value of 3
            // copies arguments 6, 7 and 8.
            IntValue[] paramsData = new IntValue[gameScreen.getArg(5).getValue()];
            for (int index = 0; index < paramsData.length; index++) {
                paramsData[index] = gameScreen.getArg(index + 6);
            }

            ActionSender.begin();
            // The request id comes from argument 2 again, which is the same value callers pass as
            // action; the byte cast keeps only the low 8 bits of actionData, so 300 would be sent
            // as 44.
            ActionSender.send(gameScreen.getArg(2).getValue(), gameScreen.getArg(3),
                    new ByteArg((byte) actionData), paramsData);
        }
        Screen.setLoading(false, false);
        GameManager.get().show(1);
    }

    public final void initFields(int index, NetPacket screen) {
        /* 这一部分都是在处理索引到某一界面的时候对于界面元素的初始化的一些操作
         * 具体需要多少参数要多少参数，就是把界面数据初始化 */
        switch (index) {
            // Cases that return skip the generic dispatch at the end, while cases that break run
            // their setup and then fall into it.
            case 4:
                (screen).setArg(0, new IntValue(1));
                (screen).setArg(1, new IntArg(0));
                (screen).setArg(2, new Vector());
                (screen).setArg(3, new IntValue(0));
                (screen).setArg(4, new IntValue(0));
                (screen).setArg(5, new Applicant(0, 0, 0));
                (screen).setArg(6, new ByteArg((byte) 1));
                (screen).setArg(7, new ByteArg((byte) 1));
                (screen).setArg(8, new ByteArg((byte) 0));
                return;
            case 5:
                // 初始化参数列表：一个Applicant，和2个IntValue
                (screen).setArg(0, new Applicant(0, 0, 0));
                (screen).setArg(1, new IntValue(0));
                (screen).setArg(2, new IntValue(0));
                break;
            case 11:
                this.mode2 = 0;
                this.buttons = new Vector();
                this.cache = new Vector();
                this.cellList = new Vector();
                break;

            case 12:
                // Publishes the grid's entry count as setvar1 under id 1202 before the selection
                // is set up.
                Drawing.send((screen), 1202,
                        String.valueOf(((GridWidget) (screen).getWidget(12008)).entries.length), "setvar1");
                (screen).setArg(3, new IntArg(1));
                Controller.initSelection(screen, 1, 1);
                return;

            case 15:
                (screen).setArg(0, new IntArg(0));
                this.items = new Vector(5);
                break;
            case 90:
                // The variable id is index * 100 + 2, which is 9002 here, and the player's level
                // is its value.
                Drawing.send((screen), (index) * 100 + 2, String.valueOf(Constants.player.getLevel()), "setvar1");
                (screen).setArg(2, new IntArg(1));
                return;

            case 72:
                this.groups = new Vector();
                Drawing.send((screen), 7201,
                        String.valueOf(((GridWidget) (screen).getWidget(72021)).entries.length), "setvar1");
                return;
            case 114:
                (screen).setArg(0, new ByteArg((byte) 0));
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
                Controller.get().setState(0);
                break;
            default:
                break;
        }
        // 用通用的Action进行分发数据
        if ((!(Dispatcher.get().handleAction(index, screen))) && (!(Controller.get().handle(index, screen)))) {
            try {
                Drawing.send((screen), (((index) * 100) + 1), null, "setvar1");
            } catch (Exception ignored) {
            }

        }
    }

    public final void resetState(int index) {
        // findPacket must find the screen, because its pending field is cleared without a null
        // check.
        NetPacket completeScreen = GameManager.get().findPacket(index);
        completeScreen.pending = null;

        // Each case drops the references that initFields or the screen's handlers created, so the
        // lists can be reclaimed and the next opening starts empty.
        switch (index) {
            case 1:
                GameState.getNetwork().session = null;
                GameState.active = false;
                break;
            case 4:
                Applicant.sharedFlag = false;
                break;
            case 5:
                Applicant.sharedFlag = false;
                this.items2 = null;
                break;
            case 6:
                this.memberList = null;
                this.memberData = null;
                break;
            case 0x0007:
                this.careerList = null;
                this.entries = null;
                Applicant.sharedFlag = false;
                connectionState = 0;
                flagBits = 0;
                this.games = 0;
                break;
            case 8:
                Cache.cacheItems = null;
                this.pendingPoints = null;
                break;
            case 10:
                this.actionDispatcher.entryList = null;
                defaultSkin = null;
                ColorValue.remove(5810000);
                ColorValue.remove(5790000);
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
                Controller.sharedOwner = null;
                Controller.cacheKey = null;
                Controller.cacheMsg = null;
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
        Dispatcher.get().clear(index);
        Controller.get().clear(index);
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
        graphics.setClip(0, 0, Screen.width, Screen.height);

        if (!loading) {
            if (timeDelta < loadingTime) {
                // 已用时间换算成百分比
                tempId = (short) ((int) ((timeDelta * 100) / loadingTime));
                Drawing.drawBar(graphics, Screen.width >> 1, Screen.height - 40, tempId, 1, 0, 0x0001);
            } else {
                // Once the duration has passed, a full bar is drawn with the last argument set to
                // 0 instead of 1.
                Drawing.drawBar(graphics, Screen.width >> 1, Screen.height - 40, 100, 1, 0, 0);
            }
        } else {
            // While showLoading's flag is set, the bar is always full and uses mode 2, whatever
            // the elapsed time.
            tempId = 2;
            Drawing.drawBar(graphics, Screen.width >> 1, Screen.height - 40, 100, 1, 0, tempId);
        }
    }

    public final void showLoading() {
        // The flag stays set until resetLoading, so drawLoading keeps drawing the full bar after
        // the request is sent.
        loading = true;
        ActionSender.begin();
        ActionSender.send(0x0965, new IntValue((byte) 0x04));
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
            this.skinSlots[id] = ScreenRoot.create(ids[id], 0, 0);
            this.skinSlots[id].setMode(0);
        } else {
            this.skinSlots[id].draw(x, y, gfx);
            this.skinSlots[id].tick();
        }
    }

    /**
     * The first target is always accepted. After that a new target replaces the current one only
     * if the current id is not locked, and the result tells whether the owner now has the target's
     * id, which is false when a locked owner keeps its place.
     */
    public final boolean setOwner(Target target) {
        if (this.background2 == null) {
            this.background2 = target;
            return true;
        } else {
            if ((!(Constants.isLocked(this.background2.id)))) {
                this.background2 = target;
            }

            return this.background2.id == target.id;
        }
    }

    public final void handleSelection(Event event) {
        byte swtch = event.getType();
        GridWidget grid = (GridWidget) event.getWidget(0x0001);
        int id = grid.values[0];

        // Type 1 means the selection moved: the text box shows the record's text, item 4 is
        // enabled only when record[3] is positive, and record[6] is set to 1 so that pruneRecords
        // will later report and remove the record.
        if (swtch == 1) {
            IntValue[] record;
            TextBox textBox = (TextBox) event.getWidget(0x0003);
            textBox.clearItems();
            if ((record = getRecord(id)) != null && record.length > 3) {
                textBox.setText(record[2].toString());
                if (record[3].getValue() > 0) {
                    event.enableItem(0x0004);
                } else {
                    event.disableItem(0x0004);
                }

                record[6].setValue(0x0001);
            }

            GameState.records.setElementAt(record, id);
            return;
        }

        // Type 2 sends a fixed 1608 request and leaves the records untouched.
        if (swtch == 2) {
            ActionSender.begin();
            ActionSender.send(1608, new IntValue((short) 2), new IntValue(296000));
            return;
        } else if (swtch == 4) {
            IntValue[] record;
            if ((record = getRecord(id)) != null) {
                // Type 4 builds a four-slot request from record fields 3, 4 and 5, then prunes
                // every record marked as viewed.
                IntValue[] arg = ActionSender.args(4);
                arg[0].setValue(0);
                arg[1].setCount(record[3].getValue());
                arg[2].setValue(record[4].getValue());
                arg[3].setValue(record[5].getValue());
                ActionSender.begin();
                ActionSender.send(0x0479, arg);
            }

            pruneRecords();
        }
    }

    private static IntValue[] getRecord(int index) {
        // Returns null when there are no records or when the index is greater than the list size.
        if ((GameState.records == null) || (index > GameState.records.size())) {
            return null;
        }
        return (IntValue[]) GameState.records.elementAt(index);
    }

    public static void fillRecordList(Event event) {
        LabelWidget label;
        GridWidget colList = (GridWidget) event.getWidget(0x0001);
        // Sets flag 8192 on the grid even when there are no records to show.
        colList.setFlags(8192, true);
        if (GameState.records == null) {
            return;
        } else {
            int count = GameState.records.size();
            // 总记录数
            byte count2 = (byte) count;
            colList.setColumns(count2);
            int column = colList.getColumn(0);
            int row = colList.getRow(0);

            TextBox textBox = (TextBox) event.getWidget(0x0003);
            textBox.clearItems();
            for (int index = 0; index < count2; ++index) {
                IntValue[] record = (IntValue[]) GameState.records.elementAt(index);
                (label = new LabelWidget("", column, row, 0, 0)).font = ResourceTable.colors[9];
                label.setCaption((record[1]).toString());

                colList.setCell(label, index);
                // The first record is shown and marked as viewed at once, in the same way
                // handleSelection does for a newly selected row.
                if (index == 0) {
                    textBox.setText(record[2].toString());

                    record[6].setValue(0x0001);
                    GameState.records.setElementAt(record, 0);
                    if (record[3].getValue() > 0) {
                        event.enableItem(0x0004);
                    } else {
                        event.disableItem(0x0004);
                    }
                }
            }

            event.getWidget(0x0002).font = ResourceTable.colors[9];
            // Focus moves to widget 1 after all cells and the detail text are in place.
            event.setPage(0x0001, false, (byte) 0);
        }
    }

    /**
     * Adds a record unless one with the same record[0] key is already stored; the list is created
     * on first use and holds at most five records.
     */
    public static void addRecord(IntValue[] arr) {
        if (GameState.records == null) {
            GameState.records = new Vector(5);
        }

        int size = GameState.records.size();

        for (int i = 0; i < size; i++) {
            IntValue[] existing;
            if (((existing = (IntValue[]) GameState.records.elementAt(i))[0].getValue()) == arr[0].getValue()) {
                return;
            }
        }

        // At five or more entries the oldest, at index 0, is removed first, so adding to a full
        // list of five leaves five.
        if (size > 4) {
            GameState.records.removeElementAt(0);
        }

        GameState.records.addElement(arr);
    }

    public static void pruneRecords() {
        if (GameState.records != null) {
            int index = 0;

            // Removing an element does not advance index, so the next element moves into the same
            // slot; for example [marked, kept, marked] sends two 1037 requests and leaves only the
            // kept record.
            byte count = (byte) GameState.records.size();

            for (int i = 0; i < count; ++i) {
                IntValue[] record;
                if (((record = (IntValue[]) GameState.records.elementAt(index))[6].getValue()) == 0x0001) {
                    ActionSender.begin();
                    ActionSender.send(1037, new IntValue((byte) 0x08), record[0]);
                    GameState.records.removeElementAt(index);
                } else {
                    ++index;
                }
            }

            // An emptied list is set to null, which is what getRecord and fillRecordList check
            // for.
            if (GameState.records.size() <= 0) {
                GameState.records = null;
            }
        }

        // The network reset runs even when there were no records to prune.
        GameState.getNetwork().reset();
    }

    public static void handleOffer(Event event) {
        byte type = event.getType();
        // Type 1 opens a two-option bidding menu centred on the cursor's rectangle, and the event
        // itself receives the selection.
        if (type == 1) {
            DialogManager.clear();
            DialogManager.showMenu(
                    event.getCursor().x + (event.getCursor().width >> 1),
                    event.getCursor().y + (event.getCursor().height >> 1),
                    0x0001,
                    -1,
                    0,
                    new String[]{"[自动出价]", "[手动出价]"}, event);
        } else if (type == 4) {
            // Type 4 sends request 0x0408 with sub-code 2 and a count taken from argument 3, then
            // clears loading.
            IntValue[] args = ActionSender.args(2);
            args[0].setValue(0x0002);
            args[1].setCount((event.getArg(3)).getValue());
            ActionSender.begin();
            ActionSender.send(0x0408, args);
            Screen.setLoading(false, false);
        } else if (type == 2) {
            // Type 2 passes argument 1 as the offer value in request 0x03F1.
            IntValue offer = event.getArg(1);
            ActionSender.begin();
            ActionSender.send(0x03F1, new ShortArg((short) 159), new ByteArg(0), offer);
            Screen.setLoading(false, false);
        } else if (type == 3) {
            ActionSender.begin();
            ActionSender.send(1608, new ShortArg((short) 2), new IntArg(395000));
        }
    }
}
