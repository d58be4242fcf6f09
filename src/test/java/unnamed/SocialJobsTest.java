/*
 * Runs the social windows through the client's own packet handling. Most tests feed server packets
 * through Phone.receive into Network.handlePacket and check the window, list or flag they change.
 * They then fire a selection or key and read back the request the captured socket channel was
 * handed. The phone and the game canvas start once per class, with only the string-table entries
 * the windows read filled in. Before each test the channel is recaptured, GameWorld gets a fresh
 * player, and every window but window 0 is closed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The social jobs: chat, team, relations, nearby players, mail and pages, sworn title, farm,
 * settings, notices, server confirmations and the small windows, each from the packet the
 * stand-in sends through Network.handlePacket to the window code and the request it sends.
 */
public class SocialJobsTest {

    /**
     * The other player's id, shared by the tests; requests that carry it read back as 1000001.
     */
    private static final Integer PASSERBY = new Integer(1000001);

    /** What the socket channel was handed, one array per packet. */
    private final Vector sent = new Vector();

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        // The dialogs use the game's canvas, whose thread sets up the channels first: wait for it,
        // so that the captured channel stays.
        WindowManager.cachedUiData = Phone.layout(371); // the music window it opens
        GameView.getInstance();
        WindowManager.cachedUiData = null;
        // Waits at most 50 tries of 50 ms, 2.5 seconds in all, for the canvas thread to put a
        // SocketClient in the secondary channel. A capture made before then would be replaced by
        // that thread.
        for (int k = 0; k < 50 && !(NetMessageHandler.getInstance().secondaryChannel instanceof SocketClient); k++) {
            Thread.sleep(50);
        }
        GameWorld.initCollections();
        WindowManager.getInstance();
        Config.otherStrings = new String[600];
        Config.otherStrings[3] = "附近没有玩家";
        // Entry 347 is cut from the resource text split on commas rather than typed in, so window
        // 19's menu shows the label the game reads.
        Config.otherStrings[347] = GameUtil.splitString(Widget.replace("other_str", "str5", "data2"), ",")[347]; // window 19's give
        Config.textStrings = new String[157];
        Config.textStrings[6] = "确定"; // the dialogs' OK label
        Config.textStrings[154] = "名称"; // window 128's table headers
        Config.textStrings[155] = "等级";
        Config.textStrings[156] = "属性";
    }

    @Before
    public void enterTheWorld() {
        // sent is an instance field and JUnit makes a new instance for each test, so each test's
        // own vector must be handed to the recorder here.
        Phone.captureSocketChannel(sent);
        // The player is id 1 and named hero; the team, chat and confirmation checks expect these
        // values in what they read back.
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        Vector attributes = new Vector();
        for (int i = 0; i < 80; i++) {
            // Of the 80 attributes, index 2 is 1, index 4 holds the name as a BalanceMessage, and
            // the rest are 0.
            attributes.addElement(i == 2 ? new IntItem(1) : i == 4 ? (Variant) new BalanceMessage("hero") : new IntItem(0));
        }
        GameWorld.player.attributes = attributes;
        WindowManager.getInstance().closeWndsExcept(0);
        WindowManager.cachedUiData = null;
    }

    private static Byte b(int v) {
        return new Byte((byte) v);
    }

    private static Short s(int v) {
        return new Short((short) v);
    }

    private static Integer i(int v) {
        return new Integer(v);
    }

    /** The last packet sent, read back as code and fields (the stand-in's reader). */
    private String last() throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) sent.lastElement()));
        StringBuffer text = new StringBuffer().append(in.readUnsignedShort());
        while (in.available() > 0) {
            // Each field is read by its tag byte: 2 a byte, 3 a short, 4 an int, and any other tag
            // a UTF string. Each is appended after a space, so the chat request reads back as 2026
            // hello 路人甲 hero.
            int tag = in.readByte();
            text.append(' ').append(tag == 2 ? String.valueOf(in.readByte()) : tag == 3 ? String.valueOf(in.readShort())
                    : tag == 4 ? String.valueOf(in.readInt()) : in.readUTF());
        }
        return text.toString();
    }

    /** Answers window 3's dialog with its key 3 + n, as its OK label does, which closes it. */
    private static void answer(int n) {
        // The dialog's answer reaches the main screen as attachChild with window 3's key plus n.
        // Window 1 is the dialog opened from layout 1; it is closed so that a later confirmation
        // in the same test opens a new one.
        MainGameScreen.getInstance().attachChild(WindowManager.wndIdToKey(3) + n, MainGameScreen.getInstance());
        WindowManager.getInstance().closeWndById(1);
    }

    @Test
    public void aPrivateChatTypesIn21010AndListsTheReplyAtOnce() throws IOException {
        Screen chat = Phone.open(21);
        MenuController.getInstance().openChat("路人甲", chat, 1);
        assertEquals(21010, chat.getActiveChild().typeId); // the text box writes the active line
        ((TextCell) chat.getChild2(21010)).setText("hello");
        // openSummon sends the typed line; the request carries the text, then the recipient, then
        // the sender.
        MenuController.getInstance().openSummon(chat);
        assertEquals("2026 hello 路人甲 hero", last());
        // The echoed reply is listed at once after the sent line and leaves nothing unread while
        // the chat is open.
        Phone.receive(2026, new Object[] {i(0), "收到：hello", "路人甲", "hero", i(0), i(0)});
        assertEquals(0, MenuController.getInstance().getUnreadCount());
        assertEquals("hero：hello路人甲：收到：hello", ((PageView) chat.getChild2(21003)).getText());
        MenuController.state = 0;
    }

    @Test
    public void theTeamFillsWindow80AndTheLeaderAndAnApplicantIsListedOn81() throws IOException {
        // Op 0 lists two members, the hero with id 1 first and the other player second.
        // getLeaderId then gives 1, and the other player's row is the second in unitList.
        Phone.receive(1023, new Object[] {s(0), b(2), "hero", i(1), s(100), s(100), s(1), s(30), i(0), i(0), b(2), b(11),
            "路人甲", PASSERBY, s(100), s(80), s(2), s(28), i(0), i(0), b(1), b(21)});
        assertEquals(1, GameMenuHandler.getLeaderId());
        assertTrue(GameMenuHandler.hasActiveTeam()); // the player leads
        assertEquals("路人甲", ((Variant[]) GameWorld.unitList.elementAt(1))[0].toString()); // slot 21: second
        // Op 2 adds one applicant; applicants is the same Vector as teamRecords, so the one list
        // holds the records.
        Phone.receive(1023, new Object[] {s(2), i(1), PASSERBY, "路人甲", s(28), i(0), b(2), i(0)});
        assertSame(GameWorld.teamRecords, GameWorld.applicants);
        assertEquals(1, GameWorld.applicants.size()); // handleTeamAction's list
        // Op 1 with the hero's id empties unitList.
        Phone.receive(1023, new Object[] {s(1), i(1)}); // the player left
        assertEquals(0, GameWorld.unitList.size());
    }

    @Test
    public void theFriendsTabListsTheFriendsAndAFriendRequestIsAnswered() throws IOException {
        // setRelationType opens window 12 for the friends tab, so window 12's layout is cached
        // just before the call.
        WindowManager.cachedUiData = Phone.layout(12);
        GameEngine.getInstance().setRelationType("正式好友", (byte) 0);
        WindowManager.cachedUiData = null;
        // 1019 sub 28 with one friend fills grid 12008, and its first cell shows the friend's
        // name.
        Phone.receive(1019, new Object[] {b(28), b(0), b(1), PASSERBY, "路人甲", b(1), s(28), i(10)});
        GridMenu rows = (GridMenu) WindowManager.getInstance().findWnd(12).getChild2(12008);
        assertEquals("路人甲", ((LabelItem) rows.items4[0]).getText());
        Phone.open(3);
        WindowManager.cachedUiData = Phone.layout(1);
        // Sub 11 opens a request dialog from layout 1; answering with key 2 sends sub 11 back with
        // the requester's id and name.
        Phone.receive(1019, new Object[] {b(11), PASSERBY, "路人甲请求加你为好友", "路人甲"});
        answer(2);
        assertEquals("1019 11 1000001 路人甲", last());
    }

    @Test
    public void theMailCountAndAGiftWaitUnderTheMailIconAndAPageOpens() throws IOException {
        Phone.receive(1608, new Object[] {s(3), i(2), b(1)});
        assertEquals(2, MenuController.getInstance().mailCount);
        assertTrue(MainGameScreen.getInstance().pendingGift);
        // The layout is read through the cache only to get its bytes and is then cleared, since
        // this packet carries the layout itself as a byte array.
        WindowManager.cachedUiData = Phone.layout(74);
        byte[] page = WindowManager.cachedUiData;
        WindowManager.cachedUiData = null;
        Phone.receive(1609, new Object[] {s(1), i(74), page}); // the achievements' page
        assertNotNull(WindowManager.getInstance().findWnd(74));
    }

    @Test
    public void theSwornTitleIsProposedAndTheInvitationAnswered() throws Exception {
        // Window 119 as the sworn group's push opens it (its suffix list is a string table entry).
        java.lang.reflect.Method load = WindowManager.class.getDeclaredMethod("loadWndFromFile", Screen.class, int.class);
        // loadWndFromFile is private, so it is reached by reflection to build window 119 from its
        // cached layout.
        load.setAccessible(true);
        WindowManager.cachedUiData = Phone.layout(119);
        ActionPage sworn = (ActionPage) load.invoke(WindowManager.getInstance(), new ActionPage(0, 0, 0, 0), 119);
        WindowManager.cachedUiData = null;
        // bList is emptied and given the other player's id and the hero's, so the group holds
        // exactly these two.
        GameWorld.bList.removeAllElements();
        GameWorld.bList.addElement(PASSERBY);
        GameWorld.bList.addElement(i(1));
        ((TextCell) sworn.getChild2(119002)).setText("桃园");
        sworn.setItem(0, new BalanceMessage("金兰"));
        sworn.notifySelected(119008);
        // handleStage on the selected 119008 sends 1178 sub 0, with the typed name first and item
        // 0's suffix last.
        GameEngine.handleStage(sworn);
        assertEquals("1178 0 桃园 双 金兰", last());
        Phone.open(3);
        WindowManager.cachedUiData = Phone.layout(1);
        Phone.receive(1178, new Object[] {b(1), b(1), "路人甲提议结拜称号「桃园双金兰」，是否同意？"});
        // The invitation opens from layout 1; key 57 answers it with the packet's two bytes and
        // then 1.
        answer(57);
        assertEquals("1178 1 1 1", last());
    }

    @Test
    public void theFarmFillsThePlotsAndAnEmptyPlotAsksToSow() throws IOException {
        // The packet is a six-field head followed by nine plots of eight fields each, 6 + 9 × 8 =
        // 78 fields. The first three plots have 1 in their first field and the other six have 0.
        Object[] farm = new Object[6 + 9 * 8];
        Object[] head = {s(1), i(3), i(0), b(1), i(50), b(4)};
        System.arraycopy(head, 0, farm, 0, 6);
        for (int p = 0; p < 9; p++) {
            Object[] plot = {b(p < 3 ? 1 : 0), b(0), b(0), b(0), i(0), i(0), i(0), i(0)};
            System.arraycopy(plot, 0, farm, 6 + p * 8, 8);
        }
        WindowManager.cachedUiData = Phone.layout(228);
        Phone.receive(2408, farm);
        WindowManager.cachedUiData = null;
        Screen plots = WindowManager.getInstance().findWnd(228);
        assertEquals(4, GameEngine.getInstance().nextPlotIndex);
        assertEquals("X3", ((LabelItem) ((GridMenu) plots.getChild2(228002)).items4[0]).getText());
        plots.onEvent(0, plots.getChild2(228001)); // the first plot: yellow soil, nothing growing
        // Firing on the empty plot sends 2408 sub 2 with 1 and 0, the request that asks to sow.
        assertEquals("2408 2 1 0", last());
    }

    @Test
    public void aChangedSettingIsSavedAndReadAtTheNextStart() throws IOException {
        Screen settings = Phone.open(23);
        ((ChargeItem) settings.getChild2(23001)).setFocusIndex(4);
        // applySettings takes focus index 4 from row 23001 into chatLineLimit, and
        // saveSystemSettings writes it to the record store.
        MenuController.getInstance().applySettings(settings);
        GameUtil.saveSystemSettings();
        // chatLineLimit is set to 2 first, so RecordStoreUtil.init reading back 4 shows that the
        // value came from the store.
        MainGameScreen.chatLineLimit = 2;
        RecordStoreUtil.init();
        assertEquals(4, MainGameScreen.chatLineLimit);
        MainGameScreen.chatLineLimit = 2;
    }

    @Test
    public void aNoticePageShowsOnWindow102AndTurnsToTheNext() throws IOException {
        WindowManager.cachedUiData = Phone.layout(102);
        // Sub 5 carries the notice text and two bytes; window 102 opens from the cached layout.
        Phone.receive(1527, new Object[] {b(5), "公告一", b(1), b(3)});
        WindowManager.cachedUiData = null;
        Screen details = WindowManager.getInstance().findWnd(102);
        assertEquals("公告一", ((PageView) details.getChild2(102001)).getText());
        assertEquals(2, details.getItem(0).getValue()); // window 102's notice mode
        // shiftSlot by 1 from the page held in item 1 asks for the next page: 1527 sub 5 with page
        // 2.
        GameEngine.getInstance().shiftSlot(details, 1, details.getItem(1).getValue(), (byte) 4);
        assertEquals("1527 5 2", last());
    }

    @Test
    public void upInTheNoticesLowerGridGoesToTheVersionUpdate() throws IOException {
        Phone.receive(1533, new Object[] {b(6), i(87)}); // window 87 from its shipped layout
        // Each op 2 packet fills one child by its id from one text: first the upper grid 87008,
        // then the lower grid 87006.
        Phone.receive(1608, new Object[] {s(2), i(87008), "0活动_@0巡逻_@0答题_@0采集_@0活动公告_@0活动奖励"});
        Phone.receive(1608, new Object[] {s(2), i(87006), "0新手_@0指引_@0版本更新_@0 _@0 _@0 _@0系统公告_@0公告列表"});
        ActionPage notices = (ActionPage) WindowManager.getInstance().findWnd(87);
        notices.notifySelected(87006);
        GridMenu lower = (GridMenu) notices.getChild2(87006);
        // Entries 3 to 5 of the lower text are blank; Up from cell 4 must land on entry 2, 版本更新.
        lower.setCursor(4);
        press(notices, Config.keyCodes[4]); // Up
        assertEquals(2, lower.getOrder());
    }

    @Test
    public void eachServerConfirmationIsAnsweredWithTheValueItCarried() throws IOException {
        // Window 3 opens once, but every confirmation dialog opens from layout 1, so the cache is
        // refilled before each packet.
        Phone.open(3);
        WindowManager.cachedUiData = Phone.layout(1);
        Phone.receive(1107, new Object[] {s(30), PASSERBY, "是否开始与路人甲切磋？"});
        answer(25);
        // Each answer carries the sub and value the packet brought: 1107 sub 30 comes back with
        // the other player's id.
        assertEquals("1107 30 1000001", last());
        WindowManager.cachedUiData = Phone.layout(1);
        Phone.receive(1170, new Object[] {s(0), i(101), "是否进入新手副本？"});
        answer(52);
        assertEquals("1170 0 101 1", last());
        WindowManager.cachedUiData = Phone.layout(1);
        Phone.receive(1030, new Object[] {b(3), PASSERBY, "是否前往仇人所在处？"});
        answer(44);
        // 1030 arrives as sub 3 but is answered as sub 4, with the id it carried.
        assertEquals("1030 4 1000001", last());
        WindowManager.cachedUiData = Phone.layout(1);
        Phone.receive(1023, new Object[] {s(11), i(1), "确定离开队伍吗？"}); // the team menu's 离开队伍
        answer(10);
        assertEquals("1023 11 1", last());
        Phone.receive(1179, new Object[] {s(2), i(10), i(1), "按1键确认前往"});
        // 1179 opens no dialog here; its value 1 is kept in pendingTextBox[1].
        assertEquals(1, GameEngine.getInstance().pendingTextBox[1].getValue());
    }

    /** The layout of a server page without children, as the stand-in's Layout writes it. */
    private static byte[] emptyPage(int wndId) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The fields are written in the order the layout reader takes them, starting with the
        // typeId, the window id times 1000.
        out.writeInt(wndId * 1000);
        out.writeByte(1);
        out.writeUTF("");
        short[] common = {-1, -1, -1, -1, 0, 0, 240, 320};
        for (int k = 0; k < common.length; k++) {
            out.writeShort(common[k]);
        }
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(-26858);
        out.write(new byte[] {0, -1, 0, 0, 7, 0}); // options, focus, two bytes, scale, no children
        return bytes.toByteArray();
    }

    @Test
    public void anNpcServiceIsConfirmedOnWindow128With1604OfItsKind() throws IOException {
        MainGameScreen.selectedTargetId = 700201; // the NPC talked to
        // Window 90 opens from the empty page the packet carries, and the next op 2 packet gives
        // it service 301.
        Phone.receive(1608, new Object[] {s(1), i(90), emptyPage(90)});
        Phone.receive(1608, new Object[] {s(2), i(90), i(301), b(0)});
        WindowManager.cachedUiData = Phone.layout(128);
        // The 128 packet gives service 301, then a byte count of 2 and each player's name with two
        // shorts; the headers come from textStrings 154 to 156.
        Phone.receive(1608, new Object[] {s(2), i(128), i(301), i(1), b(2), "hero", s(30), s(1), "路人甲", s(28), s(2)});
        ActionPage confirm = (ActionPage) WindowManager.getInstance().findWnd(128);
        GridMenu table = (GridMenu) confirm.getChild2(128002);
        assertEquals(9, table.indices[1]); // the header row and a row per player
        // With three cells per row, index 3 starts the hero's row and index 6 the other player's,
        // so cell 6 holds that player's name.
        assertEquals("路人甲", ((LabelItem) table.items4[6]).getText());
        confirm.notifySelected(128004);
        WindowManager.lastTickMillis = 0;
        confirm.active = true;
        confirm.markEvent(Config.keyCodes[6]);
        assertEquals("1604 6 0 301 700201", last()); // kind 0: byte 0, the service, the NPC
    }

    @Test
    public void aLongOptionMenuShowsAllItsRowsAndTheDuelIsGivenUpFromIt() throws Exception {
        Phone.open(3);
        String[] fights = {"PK模式", "切磋", "挑战玩家", "挑战规则", "决斗", "演武场", "单人竞技场", "武道会", "武神坛", "世家争霸战", "山庄战争", "帮派战争", "帮派城战"};
        WindowManager.cachedUiData = Phone.layout(28);
        WindowManager.lastTickMillis = 0;
        NetMessageHandler.showOptionMenu(100, 150, 1, 80, 0, fights, MainGameScreen.getInstance());
        ActionPage menu = (ActionPage) WindowManager.getInstance().findWnd(28);
        ChargeItem rows = (ChargeItem) menu.getChild2(28001);
        // The window draws its rows only within its own bounds.
        assertTrue(rows.posY >= menu.posY && rows.posY + rows.height <= menu.posY + menu.height);
        // Row 1 is 切磋; firing on it opens window 29 from the same layout, and row 1 there sends
        // 1006 39.
        rows.setFocusIndex(1);
        WindowManager.cachedUiData = Phone.layout(28); // window 29 reads the same layout
        WindowManager.lastTickMillis = 0;
        MainGameScreen.getInstance().attachChild(1789450000, menu); // the menu's fire (refreshDialog)
        ChargeItem duel = (ChargeItem) WindowManager.getInstance().findWnd(29).getChild2(28001);
        duel.setFocusIndex(1);
        MainGameScreen.getInstance().attachChild(1789450000, WindowManager.getInstance().findWnd(29));
        assertEquals("1006 39", last());
    }

    /** Presses a key on a window as the phone does. */
    private static void press(ActionPage page, int key) {
        // Zeroing lastTickMillis and marking the page active lets markEvent take the key at once,
        // since a newly opened window ignores keys for its first 500 ms.
        WindowManager.lastTickMillis = 0;
        page.active = true;
        page.markEvent(key);
    }

    @Test
    public void theRightsOnWindow57AreReachedByKeysAndConfirmedWith1107_44() throws IOException {
        ActionPage rights = (ActionPage) Phone.open(57);
        // Op 2 fills the member row 57003 with the other player and fills the rights grid 57004
        // with two rows.
        Phone.receive(1608, new Object[] {s(2), i(57003), "0路人甲@0@0@1_@0 "});
        Phone.receive(1608, new Object[] {s(2), i(57004), "0取出物品@0@0@1_@0允许_@05_@0存入物品@0@0@1_@0允许_@010"});
        for (int k = 0; k < 8; k++) {
            press(rights, Config.keyCodes[5]); // the rows, the empty grids, then 确定
        }
        assertEquals(57020, rights.getActiveChild().typeId);
        WindowManager.cachedUiData = Phone.layout(1);
        // Fire on 57020 opens the confirmation dialog from layout 1.
        press(rights, Config.keyCodes[6]);
        assertNotNull(WindowManager.getInstance().findWnd(1)); // 确定更改路人甲的权限吗？
        rights.onEvent(WindowManager.wndIdToKey(57) + 1, rights.getActiveChild());
        assertEquals("1107 44 1 1 1", last()); // the member, then each row's right
    }

    @Test
    public void anItemOnWindow19IsGivenToTheNpcTalkedTo() throws IOException {
        // the bag (1009 op 0): 止血草 x5 in slot 0, nothing worn, the silver, an empty storage
        Phone.receive(1009, new Object[] {s(0), b(1), i(2), i(-594967295), i(100), s(5), s(0), b(0), s(2), "止血草", i(20),
            b(0), i(1000), s(0), b(0), i(0)});
        GameWorld.groupList = new Vector(); // the game thread makes them at start
        GameWorld.itemList = new Vector();
        Object[] npc = {i(700201), "副本使者", s(8), s(8), i(700201), s(160), s(160), i(100001), s(2), "副本使者", i(0), i(0), i(0), i(0),
            i(0), i(0), i(0), "", s(0), i(0), i(0), i(0), i(0), b(0)};
        Phone.receive(1005, npc); // 副本使者 in sight, as the stand-in sends it; the player talked to it
        // getOrCreateItem returns the object for id 700201 that the 1005 packet made; setting it
        // current makes it the one talked to.
        MapObject.current = GameWorld.getOrCreateItem(700201, 8, 0);
        ActionPage gift = (ActionPage) Phone.open(19);
        gift.notifySelected(19002);
        WindowManager.cachedUiData = Phone.layout(28);
        // Fire on the selected bag cell 19002 opens the option menu, window 28, where row 1 is the
        // give entry.
        press(gift, Config.keyCodes[6]);
        ChargeItem choices = (ChargeItem) WindowManager.getInstance().findWnd(28).getChild2(28001);
        choices.setFocusIndex(1);
        assertEquals("赠送", choices.getFocusedText().trim());
        gift.onEvent(1789450000, WindowManager.getInstance().findWnd(28)); // the menu's fire (refreshDialog)
        assertEquals("1009 81 700201 2 5", last()); // the NPC, the item, the whole stack
    }

    @Test
    public void window19TakesKeysAndBackOnceAGiveHasEmptiedACell() throws IOException {
        // the bag: 止血草 in slot 0, 木材 in slot 1
        Phone.receive(1009, new Object[] {s(0), b(2), i(2), i(-594967295), i(100), s(5), s(0), b(0), s(2), "止血草", i(20),
            i(3), i(-494967294), i(100), s(8), s(1), b(0), s(2), "木材", i(20), b(0), i(1000), s(0), b(0), i(0)});
        ActionPage gift = (ActionPage) Phone.open(19);
        gift.notifySelected(19002);
        // the give's answer (1009/81): 止血草 has left the bag, the cell under the cursor is empty
        Phone.receive(1009, new Object[] {s(81), b(1), i(3), i(-494967294), i(100), s(8), s(1), b(0), s(2), "木材", i(20),
            b(0), i(1000), s(0), b(0), i(0)});
        // With the cursor on the cell that the 1009 sub 81 answer emptied, Back still has to close
        // window 19.
        press(gift, Config.keyCodes[0]); // Back
        assertNull(WindowManager.getInstance().findWnd(19));
    }

    @Test
    public void window9SendsTheValueTheServerGaveIts确定() throws IOException {
        ActionPage reward = (ActionPage) Phone.open(9);
        // Op 2 gives button 9005 the value 901, and firing on the button sends that value back as
        // 1009 sub 153.
        Phone.receive(1608, new Object[] {s(2), i(9005), i(901)});
        reward.notifySelected(9005);
        press(reward, Config.keyCodes[6]);
        assertEquals("1009 153 901", last());
    }

    @Test
    public void aSpiritPickedOnWindow600IsActivated() throws IOException {
        Screen spirits = Phone.open(600);
        Phone.receive(1608, new Object[] {s(2), i(600002), "0小白@0@0@7@1_@0小黑@0@0@8@2"});
        spirits.notifySelected(600002);
        GameEngine.handleItemCommand((ActionPage) spirits);
        // handleItemCommand sends two packets. The one before last starts 0x04 0x4F, which is
        // 1103, followed by sub 35 and the slot 1 and spirit 7 as tagged ints. The last packet is
        // 1103 sub 33 with 1.
        byte[] activate = (byte[]) sent.elementAt(sent.size() - 2);
        assertArrayEquals(new byte[] {0x04, 0x4F, 3, 0, 35, 4, 0, 0, 0, 1, 4, 0, 0, 0, 7}, activate); // 1103/35 slot, spirit
        assertEquals("1103 33 1", last());
    }
}
