/*
 * Feeds hand-built server packets to Network.handlePacket through receive, then checks what they
 * change: GameWorld lists, window widgets, or the packets the game sends back into sent. Each
 * packet starts with its code as a big-endian short, followed by fields that each begin with a tag
 * byte: 2 for a byte, 3 for a short, 4 for an int and 6 for a writeUTF string. GameWorld.player,
 * WindowManager.cachedUiData and the other statics keep their values between tests. So each test
 * first assigns what it reads, and the window tests clear cachedUiData again once they are done
 * with it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs reached from the map: the shortcut bar, the quest list and the bag's tabs. */
public class MapJobsTest {

    /** What the socket channel was handed, one array per packet. */
    private final Vector sent = new Vector();

    /**
     * Runs once before any test, so every test shares one started phone and all the static game
     * state that comes with it.
     */
    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    /**
     * JUnit makes a new test instance for each test, and with it an empty sent vector, so
     * capturing again here keeps indexes such as elementAt(0) and counts such as sent.size() local
     * to one test.
     */
    @Before
    public void captureSocketChannel() {
        Phone.captureSocketChannel(sent);
    }

    /**
     * The caller's bytes are wrapped in a DataInputStream and replayed as if they had just arrived
     * from the server.
     */
    private static void receive(ByteArrayOutputStream packet) throws IOException {
        Network.handlePacket(new DataInputStream(new ByteArrayInputStream(packet.toByteArray())));
    }

    /** A shortcut reply (1523) for list 3, the bar, with one row: id, key 0, label, extra 0, kind. */
    private static void receiveBarRow(int id, String label, int kind) throws IOException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        out.writeShort(1523);
        out.write(new byte[] {3, 0, 3, 2, 1}); // list 3 (the bar), one row
        // Tag 4 starts the int id. An id above Integer.MAX_VALUE arrives here already cast, so its
        // two's-complement bits are what gets written.
        out.write(4);
        out.writeInt(id);
        // Key 0 is written as an int field, four zero bytes after tag 4, and then tag 6 introduces
        // the label.
        out.write(new byte[] {4, 0, 0, 0, 0, 6});
        out.writeUTF(label);
        out.write(new byte[] {4, 0, 0, 0, 0, 2, (byte) kind}); // extra, kind (0 a function, 1 an item)
        receive(reply);
    }

    @Test
    public void theShortcutReplyFillsTheBarAndFunction2AsksForTheAttributes() throws IOException {
        // The whole bar comes from this single row: a function shortcut with id 2, whose label
        // lands at index 2 of the row's Variant array.
        receiveBarRow(2, "属性", 0); // function 2
        assertEquals(1, GameWorld.shortcuts.size());
        assertEquals("属性", ((Variant[]) GameWorld.shortcuts.elementAt(0))[2].toString());

        // A player is set before the choice is handled, because GameWorld.player is static and may
        // be null or left over from another test.
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        // Choosing bar entry 0 runs function 2. The expected packet is 0x03EE, which is 1006,
        // followed by tag 3 and the short 21.
        GameEngine.getInstance().handleMenuChoice(0, false);
        assertArrayEquals(new byte[] {0x03, (byte) 0xEE, 3, 0, 21}, (byte[]) sent.elementAt(0)); // 1006/21
    }

    @Test
    public void anItemShortcutWithACodeAboveTheSignedRangeUsesTheBagItem() throws IOException {
        // 3700000001 is above Integer.MAX_VALUE, so the cast wraps it to 3700000001 − 4294967296 =
        // −594967295. The bar row and the bag entry are both given this same wrapped value.
        receiveBarRow((int) 3700000001L, "止血草", 1); // the stand-in's 止血草, an item
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        GameWorld.player.attributes = new Vector();
        for (int i = 0; i < 80; i++) {
            GameWorld.player.attributes.addElement(new IntItem(0));
        }
        GameWorld.itemEntries = new Vector();
        // The first argument, 2, is the item id that the use packet carries. The large code only
        // serves to link the shortcut to this entry.
        GameWorld.createEntry(2, (int) 3700000001L, 5, GameWorld.itemEntries); // as a bag row is read
        GameEngine.getInstance().handleMenuChoice(0, false);
        // Exactly one packet goes out, and only its first nine bytes are checked. They are 0x0965
        // (2405), tag 2 with byte 0, then tag 4 with the int 2.
        assertEquals(1, sent.size());
        byte[] use = (byte[]) sent.elementAt(0);
        assertArrayEquals(new byte[] {0x09, 0x65, 2, 0, 4, 0, 0, 0, 2}, Arrays.copyOf(use, 9)); // 2405: 0, item id 2
    }

    @Test
    public void anAttributeCategoryReplyIsShownOnWindow8() throws IOException {
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        Vector attributes = new Vector();
        for (int i = 0; i < 80; i++) {
            attributes.addElement(new IntItem(i == 6 ? 22 : 0)); // faction 2, clan 2
        }
        GameWorld.player.attributes = attributes;
        // Window 8 is opened, and its item 3 is given an empty vector, before the reply arrives,
        // so the reply has somewhere to put its entry and text.
        Screen window = Phone.open(8);
        window.setItem(3, new Vector()); // the category entries (window script 801)
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        // Code 1006 is read here as a reply. It carries a short field (tag 3) with category 22,
        // followed by a string field (tag 6).
        out.writeShort(1006);
        out.write(new byte[] {3, 0, 22, 6}); // category 22 (battle), its text
        out.writeUTF("攻击 10");
        receive(reply);
        // The reply's text becomes the first Variant of the window's unit entry 1.
        assertEquals("攻击 10", ((Variant[]) GameMenuHandler.getUnitEntry(window, 1))[0].toString());
        // The expected text has two spaces after the name and none before the category text.
        String shown = ((PageView) window.getChild2(8035)).getText();
        assertEquals("hero  神武门 九黎族攻击 10", shown); // name, faction and clan, then the text
    }

    @Test
    public void anotherUnitInSightJoinsTheUnitsOnTheMap() throws IOException {
        GameWorld.groupList = new Vector(); // the game thread makes them at start
        GameWorld.itemList = new Vector();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(packet);
        // The id 1000001 is sent as tag 4 followed by 0, 15, 66, 65, since 0x000F4241 = 1000001.
        out.writeShort(1005);
        out.write(new byte[] {4, 0, 15, 66, 65, 6}); // id 1000001
        out.writeUTF("路人甲");
        out.write(new byte[] {3, 0, 7, 3, 0, 6, 4, 0, 15, 66, 65}); // tile (7, 6); attribute 0: the id
        // Twenty-four more zero int fields fill attributes 1 to 24, giving 25 attributes in all
        // with the id at index 0.
        for (int i = 1; i < 25; i++) {
            out.write(new byte[] {4, 0, 0, 0, 0}); // attributes 1-24 (a player's HP at 22-24)
        }
        receive(packet);
        // The group list was reset at the start of the test, so a unit found under this id can
        // only have come from this packet.
        BattleUnit unit = GameWorld.findGroupById(1000001);
        assertEquals("路人甲", unit.getName());
        assertEquals(64, unit.type); // a player
        assertEquals(7, unit.col);
        assertEquals(6, unit.row);
    }

    @Test
    public void aChatLineIsSentAndListedOnWindow21() throws IOException {
        GameWorld.player = null; // no title: the line has no speaker
        Screen chat = Phone.open(21);
        ((TextCell) chat.getChild2(21001)).setText("hi");
        // The text in cell 21001 is sent, and the last packet is checked. It is 0x07EA (2026),
        // then tag 6 with length 2 and "hi", then two empty strings, each written as 6, 0, 0.
        MenuController.getInstance().openSummon(chat);
        assertArrayEquals(new byte[] {0x07, (byte) 0xEA, 6, 0, 2, 'h', 'i', 6, 0, 0, 6, 0, 0},
                (byte[]) sent.elementAt(sent.size() - 1)); // 2026: text, addressee, speaker
        assertEquals("hi", ((PageView) chat.getChild2(21003)).getText());
    }

    @Test
    public void theQuestReplyListsTheQuestsOnWindow190() throws IOException {
        // Window 190's layout is placed where the window loader reads it before the reply arrives,
        // and cleared once the window is found so later tests don't pick it up.
        WindowManager.cachedUiData = Phone.layout(190);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        out.writeShort(1612);
        out.write(new byte[] {3, 0, 2, 2, 2, 2, 1, 2, 1, 2, 1}); // sub 2, page 2 (available), one quest
        // The quest id 9 is sent as an int field, then tag 6 starts the quest name.
        out.write(new byte[] {4, 0, 0, 0, 9, 6});
        out.writeUTF("拜见村长");
        // Another tag 6 starts the quest kind string.
        out.write(6);
        out.writeUTF("主线");
        out.write(new byte[] {2, 0, 3, 0, 5}); // level 5
        receive(reply);
        ActionPage quests = (ActionPage) WindowManager.getInstance().findWnd(190);
        WindowManager.cachedUiData = null;
        String[] rows = ((ChargeItem) quests.getChild2(190006)).getItemTexts();
        assertEquals(1, rows.length);
        assertEquals("主线:拜见村长5   ", rows[0]); // kind:name, then the level; the quest id is a hidden link
    }

    @Test
    public void theBagsTabListPicksTheStorageType() throws Exception {
        // A fresh array holds only the three tab names, at indexes 106, 48 and 80, set before the
        // bag layout is loaded.
        Config.buttonStrings = new String[107];
        Config.buttonStrings[106] = "道具";
        Config.buttonStrings[48] = "装备";
        Config.buttonStrings[80] = "材料";
        // loadWndFromFile is private, so it is called through reflection, filling a new ActionPage
        // as window 5.
        Method load = WindowManager.class.getDeclaredMethod("loadWndFromFile", Screen.class, int.class);
        load.setAccessible(true);
        WindowManager.cachedUiData = Phone.layout(5);
        ActionPage bag = (ActionPage) load.invoke(WindowManager.getInstance(), new ActionPage(0, 0, 0, 0), 5);
        WindowManager.cachedUiData = null;
        ChargeItem tabs = (ChargeItem) bag.getChild2(5004);
        // The fourth tab's text is not among the button strings. Focus on the third tab gives type
        // 4, and focus on the fourth gives 8.
        tabs.setItems(new String[] {"道具", "装备", "材料", "临时"});
        tabs.setFocusIndex(2);
        assertEquals(4, GameEngine.getStorageType(bag));
        tabs.setFocusIndex(3);
        assertEquals(8, GameEngine.getStorageType(bag));
    }
}
