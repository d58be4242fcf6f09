package unnamed;

import static org.junit.Assert.*;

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

/** The login stage and the way into and out of the world: update check, binding, map entry, lines. */
public class LoginTest {

    /** What the socket channel was handed, one array per packet. */
    private final Vector sent = new Vector();

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    @Before
    public void captureSocketChannel() {
        Phone.captureSocketChannel(sent);
    }

    /** A packet as the stand-in writes it: the code, then tagged fields. */
    private static final class Reply {
        final int code;
        final Vector fields = new Vector();

        Reply(int code) {
            this.code = code;
        }

        Reply b(int v) { fields.addElement(new Byte((byte) v)); return this; }
        Reply s(int v) { fields.addElement(new Short((short) v)); return this; }
        Reply i(int v) { fields.addElement(new Integer(v)); return this; }
        Reply t(String v) { fields.addElement(v); return this; }
        Reply d(byte[] v) { fields.addElement(v); return this; }

        void receive() throws IOException {
            Object[] f = new Object[fields.size()];
            fields.copyInto(f);
            Phone.receive(code, f);
        }
    }

    @Test
    public void aMapIsEnteredWithTheQuickMenuClosedNoTargetOfTheMapLeftAndTheSpiritOutAlong() throws IOException {
        HuntingUnit spirit = new HuntingUnit(2, 0, 0, 0);
        for (int i = 0; i < 15; i++) {
            spirit.attributes.addElement(new IntItem(i == 7 ? 1 : 0)); // attribute 7: out with the player
        }
        GameWorld.handlerList = new Vector();
        GameWorld.handlerList.addElement(spirit);
        MainGameScreen map = MainGameScreen.getInstance();
        Widget quickMenu = new LabelItem("", 0, 0);
        quickMenu.typeId = 3015;
        map.onChildRemoved(quickMenu);
        map.select(3015); // the quick menu, left open by its world map
        MapObject.hoverTarget = MapObject.focusTarget = MapObject.selectedTarget = new BattleUnit(140, 120, 400003, "野狼", 60); // of the map left
        WindowManager.cachedUiData = Phone.layout(61);
        enter(99).receive();
        WindowManager.cachedUiData = null;
        assertFalse(map.getChild2(3015).isMarked());
        assertNull(MapObject.hoverTarget);
        assertNull(MapObject.focusTarget);
        assertNull(MapObject.selectedTarget);
        assertSame(spirit, GameWorld.player.huntingUnit);
        GameWorld.handlerList = new Vector();
    }

    @Test
    public void theUpdateReplyShowsItsTextOnWindow102InTheUpdateMode() throws IOException {
        WindowManager.cachedUiData = Phone.layout(102);
        new Reply(1527).b(4).t("当前版本311已是最新版本").b(1).b(1).receive();
        WindowManager.cachedUiData = null;
        Screen details = WindowManager.getInstance().findWnd(102);
        assertEquals("当前版本311已是最新版本", ((PageView) details.getChild2(102001)).getText().trim());
        assertEquals(1, details.getItem(0).getValue()); // its keys page with 1527/4, confirm sends 1504
        assertEquals("1/1", details.title);
        WindowManager.getInstance().closeWndById(102);
    }

    /** Map 7: no objects; a 3x3 grid. */
    private static Reply enter(int checksum) throws IOException {
        Reply r = new Reply(1081).i(7).t("新手村").s(1).s(1).i(checksum);
        for (int i = 0; i < 80; i++) {
            if (i == 1) r.s(11); else if (i == 4) r.t("hero"); else if (i == 21) r.b(1); else r.i(i == 2 ? 1003 : 0);
        }
        return r;
    }

    @Test
    public void aMapIsEnteredThroughTheLoadingWindowAndKeptForTheNextEntry() throws IOException {
        WindowManager.cachedUiData = Phone.layout(61);
        enter(99).receive();
        WindowManager.cachedUiData = null;
        assertNotNull(WindowManager.getInstance().findWnd(61)); // the loading window
        assertEquals(0, GameView.loadProgress);
        assertFalse(GameWorld.loaded);
        // not cached: 1407 (51, map, 0, version, stored checksum 0)
        assertArrayEquals(new byte[] {0x05, 0x7F, 2, 51, 4, 0, 0, 0, 7, 2, 0, 4, 0, 0, 1, 0x37, 4, 0, 0, 0, 0},
                (byte[]) sent.lastElement());

        byte[] grid = new byte[4 + 9 + 2 * 2];
        grid[1] = 3;
        grid[3] = 3;
        for (int i = 0; i < 9; i++) {
            grid[4 + i] = (byte) 255; // empty
        }
        new Reply(1407).i(7).d(new byte[4]).d(grid).i(99).receive();
        assertTrue(GameWorld.loaded);
        assertEquals(99, GameUtil.readInt(RecordStoreUtil.loadRecord(7, RecordStoreUtil.headerRecordId), 0));

        sent.removeAllElements();
        WindowManager.cachedUiData = Phone.layout(61);
        enter(99).receive();
        WindowManager.cachedUiData = null;
        assertTrue(GameWorld.loaded); // built from the record store
        assertEquals(0, sent.size()); // no 1407
        assertEquals(3, MapManager.getInstance().tileMap.getRowCount());
    }

    @Test
    public void theLineSwitchReplySetsTheLineTheExitDialogListsFrom() throws IOException {
        GameEngine.serverId = 0;
        new Reply(1702).s(1).b(1).receive();
        assertEquals(1, GameEngine.serverId);
    }

    @Test
    public void theBindingDialogAsksForPasswordAndPhoneAndItsConfirmSends1055Sub10() throws Exception {
        Phone.open(371); // the phone's canvas, which dialogs clear the keys of, opens 371 as it is made
        GameView.getInstance();
        Thread.sleep(300); // its game thread sets up the channels (and stops without the data files)
        Phone.captureSocketChannel(sent);
        Screen page = Phone.open(139);
        Config.textStrings = new String[] {"", "", "", "", "", "", "确定"}; // the OK label (no tables here)
        page.notifySelected(139011);
        WindowManager.cachedUiData = Phone.layout(1);
        new Reply(1608).s(2).i(139011).t("请输入超级密码和手机号码").receive();
        WindowManager.cachedUiData = null;
        Screen dialog = WindowManager.getInstance().findWnd(1);
        assertTrue(dialog.getChild2(1003).isMarked());
        assertTrue(dialog.getChild2(1009).isMarked());
        ((TextCell) dialog.getChild2(1003)).setText("secret1");
        ((TextCell) dialog.getChild2(1009)).setText("13800138000");
        dialog.setItem(2, new IntItem(0)); // the dialog's request code (window script 101): its own
        dialog.setActiveChild(dialog.getChild2(1004));
        GameEngine.getInstance().handleNetReply(dialog);
        byte[] bind = (byte[]) sent.lastElement();
        assertEquals(1055, ((bind[0] & 0xFF) << 8) | (bind[1] & 0xFF));
        assertEquals(10, bind[3]); // the phone
        WindowManager.getInstance().closeWndById(139);
    }
    @Test
    public void theExitCountdownsCancelClosesItsDialog() throws Exception {
        Phone.startGameView(); // dialogs clear the canvas's keys
        Phone.captureSocketChannel(sent);
        GameWorld.player = new AutoHuntPanel(1003, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        GameWorld.player.attributes = new Vector();
        for (int i = 0; i < 3; i++) {
            GameWorld.player.attributes.addElement(new IntItem(i == 2 ? 1003 : 0)); // 2: the id
        }
        Config.textStrings = new String[] {"", "", "", "", "", "", "确定"};
        WindowManager.cachedUiData = Phone.layout(1);
        WindowManager.getInstance().showCountdownWnd(MainGameScreen.getInstance(), (byte) 0); // exit choice 0
        WindowManager.cachedUiData = null;
        byte[] leave = (byte[]) sent.lastElement();
        assertEquals(1081, ((leave[0] & 0xFF) << 8) | (leave[1] & 0xFF));
        Screen countdown = WindowManager.getInstance().findWnd(1);
        Thread.sleep(600); // a new window takes keys after 500 ms
        countdown.markEvent(Config.keyCodes[0]); // 取消 (the right soft key; fire on it takes the same path)
        assertNull(WindowManager.getInstance().findWnd(1)); // its tick, which leaves at 0 s, is gone
    }
    @Test
    public void aCountdownAskedForWhileTheDialogCannotBeReplacedLeavesTheOpenDialog() throws Exception {
        Phone.startGameView(); // dialogs clear the canvas's keys
        Config.textStrings = new String[] {"", "", "", "", "", "", "确定"};
        WindowManager.cachedUiData = Phone.layout(1);
        Screen open = WindowManager.getInstance().openDialog("", "", 3009, -1, false, MainGameScreen.getInstance(), null);
        GameEngine.getInstance().currentPage = WindowManager.wndIdToKey(3) + 35; // dialogs are refused on page 3035
        try {
            WindowManager.getInstance().showCountdownWnd(MainGameScreen.getInstance(), (byte) 3); // switch line
        } finally {
            GameEngine.getInstance().currentPage = 0;
            WindowManager.cachedUiData = null;
        }
        assertSame(open, WindowManager.getInstance().findWnd(1));
        WindowManager.getInstance().closeWndById(1);
    }
    @Test
    public void aGuestLogsInAgainWithoutAServerAndPicksOneFromTheListTheLoginReplyGives() throws Exception {
        final Vector login = new Vector();
        NetMessageHandler.getInstance().primaryChannel = new BaseThread() {
            public void handleData(byte[] data) {
                login.addElement(data);
            }
        };
        new Reply(1068).t("127.0.0.1:6001").b(2).t("yk1").t("123456").receive(); // quick register
        WindowManager.getInstance().closeWndById(10);
        Screen window = Phone.open(2); // as after a restart: the saved account fills it
        assertEquals("yk1", ((TextCell) window.getChild2(2015)).getText().toString());
        window.setActiveChild(window.getChild2(2006)); // 登录
        GameEngine.getInstance().handleUiEvent(window);
        byte[] sent = (byte[]) login.lastElement();
        assertEquals(1067, ((sent[0] & 0xFF) << 8) | (sent[1] & 0xFF));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(sent, 2, sent.length - 2));
        for (String field : new String[] {"yk1", "123456", ""}) { // tagged strings; no server chosen
            assertEquals(6, in.readByte());
            assertEquals(field, in.readUTF());
        }

        WindowManager.cachedUiData = Phone.layout(10);
        new Reply(1067).b(0).b(0).b(2).t("本地服务器").t("1").b(1).i(0).t("二号服务器").t("2").b(2).i(0).receive();
        WindowManager.cachedUiData = null;
        Screen servers = WindowManager.getInstance().findWnd(10);
        assertEquals(1, servers.mode); // the server list, whose confirm sends 1090
        assertEquals(2, ((Vector) servers.getItemValue(9)).size());
        assertNull(WindowManager.getInstance().findWnd(2));
    }
    private static int code(byte[] packet) {
        return ((packet[0] & 0xFF) << 8) | (packet[1] & 0xFF);
    }

    /** A role list (1602) of three slots: the named role in slot 0 (none: all empty). */
    private static Reply roles(String name) throws IOException {
        Reply r = new Reply(1602).b(3);
        for (int slot = 0; slot < 3; slot++) {
            boolean role = slot == 0 && name != null;
            r.i(role ? 1003 : 0).i(1).i(role ? 1 : 0).b(0).s(11).t(role ? name : "").b(0);
            for (int i = 0; i < 14; i++) {
                r.i(0);
            }
        }
        return r;
    }

    @Test
    public void quickRegisterConnectsToTheServerItNamesAndListsTheGuestsRole() throws Exception {
        Phone.startGameView(); // the role view reads the engine's menus
        Phone.captureSocketChannel(sent);
        WindowManager.cachedUiData = Phone.layout(10);
        new Reply(1068).t("127.0.0.1:6001").b(2).t("yk2").t("654321").receive();
        WindowManager.cachedUiData = null;
        assertEquals("socket://127.0.0.1:6001", NetMessageHandler.getInstance().secondaryChannel.title);
        assertEquals(1602, code((byte[]) sent.lastElement())); // the roles are asked for
        assertEquals("yk2", GameUtil.loadSelectedAccount("PET_OL_Login_Acount", 1, 0)[0]);
        roles("游客2").receive();
        Screen window = WindowManager.getInstance().findWnd(10);
        assertEquals("游客2", ((Variant[]) MenuController.getInstance().roles.elementAt(0))[5].toString());
        assertTrue(window.getChild2(10026).isMarked()); // the guest role's details, not the creation panel
        assertFalse(window.getChild2(10007).isMarked());
        WindowManager.getInstance().closeWndById(10);
    }

    @Test
    public void afterAQuickRegisterTheLoginWindowKeepsTheLineEnteredOnForTheLineSwitch() throws Exception {
        Phone.startGameView();
        Phone.captureSocketChannel(sent);
        GameEngine.serverId = 0; // 一线
        WindowManager.cachedUiData = Phone.layout(10);
        new Reply(1068).t("127.0.0.1:6001").b(2).t("yk3").t("111111").receive();
        WindowManager.cachedUiData = null;
        WindowManager.getInstance().closeWndById(10);
        Phone.open(2); // back at the login window (返回登录): it loads the saved line
        assertEquals(0, GameEngine.serverId); // 切换分线 lists the lines other than this one
        WindowManager.getInstance().closeWndById(2);
    }

    /** The client's game connection, once it has sent "B1" and its first frame (the role list's request). */
    private static java.net.Socket connection(java.net.ServerSocket server) throws IOException {
        java.net.Socket s = server.accept();
        s.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        in.readFully(new byte[2]);
        in.readFully(new byte[in.readUnsignedShort() - 2]);
        return s;
    }

    @Test
    public void aLinePickedOnWindow10OpensTheGameConnectionAgainWithoutLeavingWindow10() throws Exception {
        Phone.startGameView();
        NetMessageHandler handler = NetMessageHandler.getInstance();
        handler.secondaryChannel = new SocketClient();
        handler.secondaryChannel.worker = handler;
        new Network(handler);
        java.net.ServerSocket server = new java.net.ServerSocket(0, 2, java.net.InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
        WindowManager.cachedUiData = Phone.layout(10);
        new Reply(1090).t("127.0.0.1:" + server.getLocalPort()).b(2).receive(); // the server picked from the list
        WindowManager.cachedUiData = null;
        java.net.Socket first = connection(server);
        Phone.open(28); // the role slots' menu, whose 二线 sends 1090 again
        WindowManager.getInstance().closeWndById(28);
        new Reply(1090).t("127.0.0.1:" + server.getLocalPort()).b(2).receive();
        java.net.Socket second = connection(server); // after the first has ended
        assertNotNull(WindowManager.getInstance().findWnd(10));
        assertNull(WindowManager.getInstance().findWnd(2)); // not dropped to the login window
        NetMessageHandler.lastType = 0; // the test's own end of the connection passes too
        handler.secondaryChannel.reset();
        Thread.sleep(300);
        first.close();
        second.close();
        server.close();
        WindowManager.getInstance().closeWndById(10);
    }

    @Test
    public void backOnAnEmptySlotReturnsToTheRolesAndOnARoleToTheLoginWindow() throws Exception {
        Phone.startGameView();
        Screen window = Phone.open(10);
        roles("Hero").receive();
        WindowManager.reloadFlag = true; // as after a map, before 返回登录
        roles("Hero").receive();
        Thread.sleep(600); // a new window takes keys after 500 ms
        window.markEvent(Config.keyCodes[3]); // to the empty slot 1: role creation
        assertTrue(window.getChild2(10006).isMarked());
        window.markEvent(Config.keyCodes[0]);
        assertNotNull(WindowManager.getInstance().findWnd(10));
        assertEquals(0, ((GridMenu) window.getChild2(10024)).getOrder());
        assertFalse(window.getChild2(10006).isMarked()); // slot 0's role, without the name field
        window.markEvent(Config.keyCodes[0]);
        assertNull(WindowManager.getInstance().findWnd(10));
        assertNotNull(WindowManager.getInstance().findWnd(2));
        assertNotNull(WindowManager.getInstance().findWnd(109));
        WindowManager.getInstance().closeWndsExcept(0);
    }

    @Test
    public void theCreationPanelsLeftAndRightChooseWhatTheCreateRequestCarries() throws Exception {
        Phone.startGameView(); // the role view reads the engine's menus
        Phone.captureSocketChannel(sent);
        Screen window = Phone.open(10);
        roles(null).receive();
        new Reply(2101).i(0).t("NEW_ROLE").t("SYSTEM").t("").i(0).i(0).receive();
        for (int i = 0; i < 4; i++) {
            window.setItem(i, new IntItem(0)); // the panel's start: 战士, 女, 人族, the first talent
        }
        Thread.sleep(600); // a new window takes keys after 500 ms
        int up = Config.keyCodes[4], down = Config.keyCodes[5], left = Config.keyCodes[2], right = Config.keyCodes[3];
        // up from the name field to the panel, then per row: profession back past the first,
        // sex, race and talent on; the grid's empty fifth row changes nothing; down to the name
        int[] keys = {up, left, down, right, down, right, down, right, down, right, down};
        for (int k = 0; k < keys.length; k++) {
            WindowManager.lastTickMillis = 0;
            window.markEvent(keys[k]);
        }
        GridMenu panel = (GridMenu) window.getChild2(10007);
        String[] shown = new String[4];
        for (int row = 0; row < 4; row++) {
            shown[row] = ((LabelItem) panel.getItem(row * 3 + 1)).getText();
        }
        assertArrayEquals(new String[] {"医师", "男", "仙族", "天赋十二"}, shown);
        assertEquals(10006, window.getActiveChild().typeId);

        ((TextCell) window.getChild2(10006)).setText("Mage");
        window.markEvent(Config.keyCodes[1]); // 确定 creates the role
        byte[] create = (byte[]) sent.lastElement();
        assertEquals(1001, code(create));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(create, 2, create.length - 2));
        in.readByte();
        assertEquals("Mage", in.readUTF());
        in.readByte();
        assertEquals(200622, in.readInt()); // race 2, profession 6, race 2, sex 2
        in.readByte();
        assertEquals(62, in.readByte()); // profession 6, sex 2
        in.readByte();
        assertEquals(4, in.readByte()); // the second race's look for the sex
        in.skipBytes(5); // the version
        in.readByte();
        assertEquals(25011, in.readInt()); // the talent's code
        in.readByte();
        assertEquals("天赋十二", in.readUTF());
        WindowManager.getInstance().closeWndById(10);
    }

    @Test
    public void aNetworkTypePickedOnWindow253IsShownKeptAndTheLineRecordSavedAgainWithOrWithoutItsArea() throws Exception {
        Phone.startGameView();
        GameUtil.saveAccount("abc", "123456");
        String[] records = {"0|0|0||", "0|0|0|Hero|Area"}; // after a typed log-in or a register; after a full log-in
        for (int r = 0; r < records.length; r++) {
            RecordStoreUtil.writeStringRecord("PET_OL_Login_Line", 1, records[r]);
            Screen login = Phone.open(2);
            Screen window = Phone.open(253);
            Thread.sleep(600); // a new window takes keys after 500 ms
            WindowManager.lastTickMillis = 0;
            window.markEvent(Config.keyCodes[5]); // CMNET
            WindowManager.lastTickMillis = 0;
            window.markEvent(Config.keyCodes[6]);
            assertNull(WindowManager.getInstance().findWnd(253));
            assertTrue(((LabelItem) login.getChild2(2020)).getText().endsWith("CMNET"));
            assertEquals(1, GameUtil.loadNetSetting());
            assertEquals(records[r], RecordStoreUtil.readStringRecord("PET_OL_Login_Line", 1));
            GameUtil.saveNetSetting(0);
            WindowManager.getInstance().closeWndsExcept(0);
        }
        NetMessageHandler.busy = false;
    }
}
