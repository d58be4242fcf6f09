package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    private static final Integer PASSERBY = new Integer(1000001);

    /** What the socket channel was handed, one array per packet. */
    private final Vector sent = new Vector();

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        // The dialogs use the game's canvas, whose thread sets up the channels first: wait for it,
        // so that the captured channel stays.
        layout(371); // the music window it opens
        GameView.getInstance();
        WindowManager.cachedUiData = null;
        for (int k = 0; k < 50 && !(NetMessageHandler.getInstance().secondaryChannel instanceof SocketClient); k++) {
            Thread.sleep(50);
        }
        GameWorld.initCollections();
        WindowManager.getInstance();
        Config.otherStrings = new String[600];
        Config.otherStrings[3] = "附近没有玩家";
        Config.textStrings = new String[7];
        Config.textStrings[6] = "确定"; // the dialogs' OK label
    }

    @Before
    public void enterTheWorld() {
        Phone.captureSocketChannel(sent);
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        Vector attributes = new Vector();
        for (int i = 0; i < 80; i++) {
            attributes.addElement(i == 2 ? new IntItem(1) : i == 4 ? (Variant) new BalanceMessage("hero") : new IntItem(0));
        }
        GameWorld.player.attributes = attributes;
        WindowManager.getInstance().closeWndsExcept(0);
        WindowManager.cachedUiData = null;
    }

    /** A packet in the stand-in's shape: the code, then the fields (Byte, Short, Integer, String). */
    private static void receive(int code, Object[] fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(code);
        for (int i = 0; i < fields.length; i++) {
            Object f = fields[i];
            if (f instanceof Byte) {
                out.writeByte(2);
                out.writeByte(((Byte) f).byteValue());
            } else if (f instanceof Short) {
                out.writeByte(3);
                out.writeShort(((Short) f).shortValue());
            } else if (f instanceof Integer) {
                out.writeByte(4);
                out.writeInt(((Integer) f).intValue());
            } else if (f instanceof byte[]) {
                out.writeByte(7);
                out.writeShort(((byte[]) f).length);
                out.write((byte[]) f);
            } else {
                out.writeByte(6);
                out.writeUTF((String) f);
            }
        }
        Network.handlePacket(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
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

    /** The shipped layout of a window, as the next window opened reads it. */
    private static void layout(int wndId) throws IOException {
        InputStream in = SocialJobsTest.class.getResourceAsStream("/" + wndId + ".ui");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read()) {
            bytes.write(c);
        }
        WindowManager.cachedUiData = bytes.toByteArray();
    }

    private static Screen open(int wndId) throws IOException {
        layout(wndId);
        Screen window = WindowManager.getInstance().getOrOpenWnd(wndId);
        WindowManager.cachedUiData = null;
        return window;
    }

    /** The last packet sent, read back as code and fields (the stand-in's reader). */
    private String last() throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) sent.lastElement()));
        StringBuffer text = new StringBuffer().append(in.readUnsignedShort());
        while (in.available() > 0) {
            int tag = in.readByte();
            text.append(' ').append(tag == 2 ? String.valueOf(in.readByte()) : tag == 3 ? String.valueOf(in.readShort())
                    : tag == 4 ? String.valueOf(in.readInt()) : in.readUTF());
        }
        return text.toString();
    }

    /** Answers window 3's dialog with its key 3 + n, as its OK label does, which closes it. */
    private static void answer(int n) {
        MainGameScreen.getInstance().attachChild(WindowManager.wndIdToKey(3) + n, MainGameScreen.getInstance());
        WindowManager.getInstance().closeWndById(1);
    }

    @Test
    public void aPrivateChatTypesIn21010AndListsTheReplyAtOnce() throws IOException {
        Screen chat = open(21);
        MenuController.getInstance().openChat("路人甲", chat, 1);
        assertEquals(21010, chat.getActiveChild().typeId); // the text box writes the active line
        ((TextCell) chat.getChild2(21010)).setText("hello");
        MenuController.getInstance().openSummon(chat);
        assertEquals("2026 hello 路人甲 hero", last());
        receive(2026, new Object[] {i(0), "收到：hello", "路人甲", "hero", i(0), i(0)});
        assertEquals(0, MenuController.getInstance().getUnreadCount());
        assertEquals("hero：hello路人甲：收到：hello", ((PageView) chat.getChild2(21003)).getText());
        MenuController.state = 0;
    }

    @Test
    public void theTeamFillsWindow80AndTheLeaderAndAnApplicantIsListedOn81() throws IOException {
        receive(1023, new Object[] {s(0), b(2), "hero", i(1), s(100), s(100), s(1), s(30), i(0), i(0), b(2), b(11),
            "路人甲", PASSERBY, s(100), s(80), s(2), s(28), i(0), i(0), b(1), b(21)});
        assertEquals(1, GameMenuHandler.getLeaderId());
        assertTrue(GameMenuHandler.hasActiveTeam()); // the player leads
        assertEquals("路人甲", ((Variant[]) GameWorld.unitList.elementAt(1))[0].toString()); // slot 21: second
        receive(1023, new Object[] {s(2), i(1), PASSERBY, "路人甲", s(28), i(0), b(2), i(0)});
        assertSame(GameWorld.teamRecords, GameWorld.applicants);
        assertEquals(1, GameWorld.applicants.size()); // handleTeamAction's list
        receive(1023, new Object[] {s(1), i(1)}); // the player left
        assertEquals(0, GameWorld.unitList.size());
    }

    @Test
    public void theFriendsTabListsTheFriendsAndAFriendRequestIsAnswered() throws IOException {
        layout(12);
        GameEngine.getInstance().setRelationType("正式好友", (byte) 0);
        WindowManager.cachedUiData = null;
        receive(1019, new Object[] {b(28), b(0), b(1), PASSERBY, "路人甲", b(1), s(28), i(10)});
        GridMenu rows = (GridMenu) WindowManager.getInstance().findWnd(12).getChild2(12008);
        assertEquals("路人甲", ((LabelItem) rows.items4[0]).getText());
        open(3);
        layout(1);
        receive(1019, new Object[] {b(11), PASSERBY, "路人甲请求加你为好友", "路人甲"});
        answer(2);
        assertEquals("1019 11 1000001 路人甲", last());
    }

    @Test
    public void theMailCountAndAGiftWaitUnderTheMailIconAndAPageOpens() throws IOException {
        receive(1608, new Object[] {s(3), i(2), b(1)});
        assertEquals(2, MenuController.getInstance().mailCount);
        assertTrue(MainGameScreen.getInstance().pendingGift);
        layout(74);
        byte[] page = WindowManager.cachedUiData;
        WindowManager.cachedUiData = null;
        receive(1609, new Object[] {s(1), i(74), page}); // the achievements' page
        assertNotNull(WindowManager.getInstance().findWnd(74));
    }

    @Test
    public void theSwornTitleIsProposedAndTheInvitationAnswered() throws Exception {
        // Window 119 as the sworn group's push opens it (its suffix list is a string table entry).
        java.lang.reflect.Method load = WindowManager.class.getDeclaredMethod("loadWndFromFile", Screen.class, int.class);
        load.setAccessible(true);
        layout(119);
        ActionPage sworn = (ActionPage) load.invoke(WindowManager.getInstance(), new ActionPage(0, 0, 0, 0), 119);
        WindowManager.cachedUiData = null;
        GameWorld.bList.removeAllElements();
        GameWorld.bList.addElement(PASSERBY);
        GameWorld.bList.addElement(i(1));
        ((TextCell) sworn.getChild2(119002)).setText("桃园");
        sworn.setItem(0, new BalanceMessage("金兰"));
        sworn.notifySelected(119008);
        GameEngine.handleStage(sworn);
        assertEquals("1178 0 桃园 双 金兰", last());
        open(3);
        layout(1);
        receive(1178, new Object[] {b(1), b(1), "路人甲提议结拜称号「桃园双金兰」，是否同意？"});
        answer(57);
        assertEquals("1178 1 1 1", last());
    }

    @Test
    public void theFarmFillsThePlotsAndAnEmptyPlotAsksToSow() throws IOException {
        Object[] farm = new Object[6 + 9 * 8];
        Object[] head = {s(1), i(3), i(0), b(1), i(50), b(4)};
        System.arraycopy(head, 0, farm, 0, 6);
        for (int p = 0; p < 9; p++) {
            Object[] plot = {b(p < 3 ? 1 : 0), b(0), b(0), b(0), i(0), i(0), i(0), i(0)};
            System.arraycopy(plot, 0, farm, 6 + p * 8, 8);
        }
        layout(228);
        receive(2408, farm);
        WindowManager.cachedUiData = null;
        Screen plots = WindowManager.getInstance().findWnd(228);
        assertEquals(4, GameEngine.getInstance().nextPlotIndex);
        assertEquals("X3", ((LabelItem) ((GridMenu) plots.getChild2(228002)).items4[0]).getText());
        plots.onEvent(0, plots.getChild2(228001)); // the first plot: yellow soil, nothing growing
        assertEquals("2408 2 1 0", last());
    }

    @Test
    public void aChangedSettingIsSavedAndReadAtTheNextStart() throws IOException {
        Screen settings = open(23);
        ((ChargeItem) settings.getChild2(23001)).setFocusIndex(4);
        MenuController.getInstance().applySettings(settings);
        GameUtil.saveSystemSettings();
        MainGameScreen.chatLineLimit = 2;
        RecordStoreUtil.init();
        assertEquals(4, MainGameScreen.chatLineLimit);
        MainGameScreen.chatLineLimit = 2;
    }

    @Test
    public void aNoticePageShowsOnWindow102AndTurnsToTheNext() throws IOException {
        layout(102);
        receive(1527, new Object[] {b(5), "公告一", b(1), b(3)});
        WindowManager.cachedUiData = null;
        Screen details = WindowManager.getInstance().findWnd(102);
        assertEquals("公告一", ((PageView) details.getChild2(102001)).getText());
        assertEquals(2, details.getItem(0).getValue()); // window 102's notice mode
        GameEngine.getInstance().shiftSlot(details, 1, details.getItem(1).getValue(), (byte) 4);
        assertEquals("1527 5 2", last());
    }

    @Test
    public void eachServerConfirmationIsAnsweredWithTheValueItCarried() throws IOException {
        open(3);
        layout(1);
        receive(1107, new Object[] {s(30), PASSERBY, "是否开始与路人甲切磋？"});
        answer(25);
        assertEquals("1107 30 1000001", last());
        layout(1);
        receive(1170, new Object[] {s(0), i(101), "是否进入新手副本？"});
        answer(52);
        assertEquals("1170 0 101 1", last());
        layout(1);
        receive(1030, new Object[] {b(3), PASSERBY, "是否前往仇人所在处？"});
        answer(44);
        assertEquals("1030 4 1000001", last());
        receive(1179, new Object[] {s(2), i(10), i(1), "按1键确认前往"});
        assertEquals(1, GameEngine.getInstance().pendingTextBox[1].getValue());
    }

    @Test
    public void aSpiritPickedOnWindow600IsActivated() throws IOException {
        Screen spirits = open(600);
        receive(1608, new Object[] {s(2), i(600002), "0小白@0@0@7@1_@0小黑@0@0@8@2"});
        spirits.notifySelected(600002);
        GameEngine.handleItemCommand((ActionPage) spirits);
        byte[] activate = (byte[]) sent.elementAt(sent.size() - 2);
        assertArrayEquals(new byte[] {0x04, 0x4F, 3, 0, 35, 4, 0, 0, 0, 1, 4, 0, 0, 0, 7}, activate); // 1103/35 slot, spirit
        assertEquals("1103 33 1", last());
    }
}
