package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import work.main.MyMidlet;

/** Recharge and payment: the pay windows' rows, the refused charges and the SMS pay. */
public class PayJobsTest {

    /** What the socket channel was handed, one array per packet. */
    private final Vector sent = new Vector();

    @BeforeClass
    public static void startPhone() {
        Phone.start();
        // the game's MIDlet in the phone's MIDlet context, so that the screens it shows (the text box) show
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(MIDletBridge.getCurrentMIDlet()));
        new MyMidlet();
    }

    @Before
    public void captureSocketChannel() {
        Phone.captureSocketChannel(sent);
    }

    private static void receive(ByteArrayOutputStream packet) throws IOException {
        Network.handlePacket(new DataInputStream(new ByteArrayInputStream(packet.toByteArray())));
    }

    private static void utf(DataOutputStream out, String text) throws IOException {
        out.write(6);
        out.writeUTF(text);
    }

    /** The shipped layout of a window, for the next window opened (the server-sent layout path). */
    private static void useLayout(int wndId) throws IOException {
        InputStream in = PayJobsTest.class.getResourceAsStream("/" + wndId + ".ui");
        ByteArrayOutputStream layout = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            layout.write(b);
        }
        WindowManager.cachedUiData = layout.toByteArray();
    }

    /** Opens the window from its shipped layout, then sends it the stand-in's rows packet. */
    private static Screen openWithRows(int wndId, int kind, Object[][] rows) throws IOException {
        useLayout(wndId);
        Screen page = WindowManager.getInstance().getOrOpenWnd(wndId);
        WindowManager.cachedUiData = null;
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(packet);
        out.writeShort(1608);
        out.write(new byte[] {3, 0, 2, 4});
        out.writeInt(wndId);
        out.write(new byte[] {2, (byte) kind, 2, (byte) rows.length});
        for (int i = 0; i < rows.length; i++) {
            out.write(4);
            out.writeInt(((Integer) rows[i][0]).intValue());
            out.write(4);
            out.writeInt(((Integer) rows[i][1]).intValue());
            for (int j = 2; j < 5; j++) {
                utf(out, (String) rows[i][j]);
            }
        }
        receive(packet);
        return page;
    }

    /**
     * The reply's text as the message window 50 shows it. Window 50 is read only from the
     * resources, which this class loader does not reach, so its shipped layout is opened first
     * under another number (the layout names the window).
     */
    private static String shownReply(ByteArrayOutputStream reply) throws IOException {
        useLayout(50);
        WindowManager.getInstance().getOrOpenWnd(9050);
        WindowManager.cachedUiData = null;
        receive(reply);
        return ((PageView) WindowManager.getInstance().findWnd(50).getChild2(50003)).getText();
    }

    @Test
    public void theRechargeAmountsAreListedAndTheConfirmedOneIsChargedAndRefused() throws IOException {
        Screen page = openWithRows(72, 1, new Object[][] {{100, 100, "", "", "仙晶"}, {500, 500, "", "", "仙晶"}});
        GridMenu grid = (GridMenu) page.getChild2(72021);
        assertEquals("仙晶", ((LabelItem) grid.getItem(2)).getText());
        grid.setCursor(2); // the second row
        page.onEvent(WindowManager.wndIdToKey(72) + 7, page); // the confirm dialog's key
        assertArrayEquals(new byte[] {0x05, (byte) 0xEF, 3, 0, 1, 2, 1, 4, 0, 0, 1, (byte) 0xF4}, (byte[]) sent.elementAt(0)); // 1519 1, 1, 500

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        out.writeShort(1519);
        out.write(new byte[] {3, 0, 1, 2, 0});
        utf(out, "点数不足，未能充值：未付费，余额 0");
        assertTrue(shownReply(reply).indexOf("未付费") >= 0);
    }

    /** Fire on the window's text cell opens the text box, whose OK hands the text to the window. */
    private static void type(Screen page, int cell, String text) {
        page.setActiveChild(page.getChild2(cell));
        InputBox.current = null;
        WindowManager.lastTickMillis = 0;
        page.markEvent(Config.keyCodes[6]);
        assertNotNull(InputBox.current);
        page.checkEntry(text, 0); // the box's OK (InputBox.commandAction)
        MyMidlet.setDisplayable(GameView.getInstance());
        assertEquals(text, ((TextCell) page.getChild2(cell)).getText().toString());
    }

    @Test
    public void aCardChargeIsSentForTheChosenRowAndRefusedWithTheServersReason() throws Exception {
        Screen page = openWithRows(78, 0, new Object[][] {{1, 30, "", "", "充值卡30元"}, {2, 50, "", "", "充值卡50元"}});
        Phone.startGameView(); // the text box shows over the game canvas
        Phone.captureSocketChannel(sent);
        Thread.sleep(600); // a new window takes keys after 500 ms
        type(page, 78013, "1234");
        type(page, 78015, "99");
        page.setItem(4, new IntItem(1)); // the row picked from 78001's menu
        page.setActiveChild(page.getChild2(78018));
        page.onEvent(WindowManager.wndIdToKey(78) + 2, page); // the pay dialog's confirm key
        ByteArrayOutputStream charge = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(charge);
        out.writeShort(1511);
        out.write(new byte[] {2, 1, 4, 0, 0, 0, 50});
        utf(out, "1234");
        utf(out, "99");
        assertArrayEquals(charge.toByteArray(), (byte[]) sent.elementAt(0));

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        out = new DataOutputStream(reply);
        out.writeShort(1511);
        out.write(new byte[] {2, 0});
        utf(out, "充值卡未能充值：未付费，余额 0");
        assertEquals("充值卡未能充值：未付费，余额 0", shownReply(reply));
    }

    @Test
    public void anSmsPayRowGoesOutThroughThePhonesMessageConnection() throws Exception {
        Screen page = openWithRows(78, 7, new Object[][] {{1, 2, "10650000", "CZ2", "短信充值2元"}});
        page.setActiveChild(page.getChild2(78018));
        page.onEvent(WindowManager.wndIdToKey(78) + 2, page); // kind 7 sends no card charge
        assertEquals(0, sent.size());
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            page.onEvent(WindowManager.wndIdToKey(78) + 3, page);
            for (int i = 0; i < 50 && printed.size() == 0; i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(console);
        }
        assertEquals("SMS stand-in, not sent: sms://10650000 CZ2", printed.toString("UTF-8").trim());
    }
}
