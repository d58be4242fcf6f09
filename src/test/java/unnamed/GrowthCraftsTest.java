/*
 * Drives the item-craft windows with no server: each test feeds replies through Phone.receive,
 * fires keys and menu choices through GameEngine, MenuController and WindowManager, and compares
 * the packets captured in sent with expected bytes. Each captured packet starts with its two-byte
 * code, then tagged fields: 2 before a byte, 3 before a short, 4 before a four-byte int. The
 * helpers build the item-list reply from nine-field rows, so a test states only the rows it needs.
 * Windows, the engine and the world are static, so one test's windows and lists can still be open
 * in the next unless it closes or clears them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The item crafts of character growth: gems, append (forging), compose, identification, fate. */
public class GrowthCraftsTest {

    /** What the socket channel was handed, one array per packet. */
    private final Vector sent = new Vector();

    /**
     * Runs once for the class, so the phone, the world's collections, the window manager and the
     * game view are shared by every test.
     */
    @BeforeClass
    public static void startPhone() throws InterruptedException {
        Phone.start();
        GameWorld.initCollections();
        WindowManager.getInstance(); // loads the string tables
        Phone.startGameView(); // the timed messages use it
    }

    /** The player as the stand-in enters the world: level 30 (attributes 3 and 5), 1000 silver. */
    @Before
    public void enterTheWorld() {
        // Each test instance has its own empty sent, so sent.elementAt(0) is always the first
        // packet that test sends.
        Phone.captureSocketChannel(sent);
        GameWorld.player = new AutoHuntPanel(1003, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        Vector attributes = new Vector();
        // Attribute 2 holds the player id 1003 and 15 the silver; slot 9 is given as a ShortValue
        // and 21 as a ByteValue, every other slot an int of 0.
        for (int i = 0; i < 80; i++) {
            attributes.addElement(i == 9 ? (Variant) new ShortValue((short) 0) : i == 21 ? (Variant) new ByteValue((byte) 0)
                : new IntItem(i == 2 ? 1003 : i == 3 || i == 5 ? 30 : i == 15 ? 1000 : 0));
        }
        GameWorld.player.attributes = attributes;
    }

    /** An item row of 1009: id, code, icon, quantity, slot, kind, level, name, price. */
    private static Object[] row(int id, int code, int quantity, int slot, int kind, int level, String name) {
        // The wrapper types decide each field's tag: id, code, icon and price go as ints,
        // quantity, slot and level as shorts, kind as a byte; the icon is always 0 and the price
        // always 10.
        return new Object[] {new Integer(id), new Integer(code), new Integer(0), new Short((short) quantity), new Short((short) slot),
            new Byte((byte) kind), new Short((short) level), name, new Integer(10)};
    }

    /** The player's items (1009 with op 0): the bag's rows, the worn rows, silver, an empty storage. */
    private static void items(Object[][] bag, Object[][] worn) throws IOException {
        // Op 0 is the plain item list; the other overload lets a test answer a specific op, such
        // as 87 after an identification.
        items(0, bag, worn);
    }

    /** The same as the reply to the item request op. */
    private static void items(int op, Object[][] bag, Object[][] worn) throws IOException {
        // Field order: the op, then for the bag and then the worn list a byte count followed by
        // each row's nine fields, then an int 1000, a short 32, a byte 0 and an int 0. One sword
        // in the bag and nothing worn gives 1 + 1 + 9 + 1 + 4 = 16 fields.
        Vector fields = new Vector();
        fields.addElement(new Short((short) op));
        Object[][][] lists = {bag, worn};
        for (int l = 0; l < 2; l++) {
            fields.addElement(new Byte((byte) lists[l].length));
            for (int i = 0; i < lists[l].length; i++) {
                for (int j = 0; j < lists[l][i].length; j++) {
                    fields.addElement(lists[l][i][j]);
                }
            }
        }
        fields.addElement(new Integer(1000));
        fields.addElement(new Short((short) 32));
        fields.addElement(new Byte((byte) 0));
        fields.addElement(new Integer(0));
        // copyInto needs an array at least as large as the vector; sizing it by fields.size()
        // keeps it exact.
        Object[] all = new Object[fields.size()];
        fields.copyInto(all);
        Phone.receive(1009, all);
    }

    /**
     * The sword's id 6 is the value that appears as 4, 0, 0, 0, 6 in the packets the tests expect.
     */
    private static final Object[] SWORD = row(6, 10007, 1, 2, 1, 10, "精铁剑");

    private static Screen open(int wndId) {
        return WindowManager.getInstance().getOrOpenWnd(wndId);
    }

    /** Fire on a window's option menu (window 28) at the choice given, as its keys do. */
    private static void choose(Screen owner, int choice) {
        ((ChargeItem) WindowManager.getInstance().findWnd(28).getChild2(28001)).setFocusIndex(choice);
        // The choice is an index from 0 into the option menu, set before the event fires so the
        // owner reads it; 0 picks the first entry, 1 the second.
        owner.onEvent(1789450000, owner);
    }

    @Test
    public void anItemPickedForAnInlayIsSentAndItsSlotsFillTheGemWindow() throws IOException {
        // One sword in the bag and nothing worn, so every picker below offers just that item.
        items(new Object[][] {SWORD}, new Object[0][]);
        Phone.receive(1608, new Object[] {new Short((short) 2), new Integer(17), new Integer(0)}); // 宝石镶嵌
        Screen inlay = WindowManager.getInstance().findWnd(17);
        assertEquals(0, inlay.getItem(1).getValue());

        inlay.setActiveChild(inlay.getChild2(17001)); // the item's cell
        GameEngine.getInstance().handleInlay(inlay);
        Screen picker = WindowManager.getInstance().findWnd(93);
        assertEquals(1, MenuController.getInstance().pool.size()); // the bag's equipment
        WindowManager.lastTickMillis = 0; // the key comes later than the window: the menu is not a repeated key
        MenuController.getInstance().confirmDetail(picker); // fire: 选择 / 查看
        choose(picker, 0);
        assertEquals(null, WindowManager.getInstance().findWnd(93));
        // Decoded: 0x05F1 = 1521, tag 3 with op 54, tag 4 with the sword's id 6, tag 4 with 0.
        assertArrayEquals(new byte[] {0x05, (byte) 0xF1, 3, 0, 54, 4, 0, 0, 0, 6, 4, 0, 0, 0, 0}, (byte[]) sent.elementAt(0)); // 1521/54

        // After op 54, the item id 6, a cost text and a byte 2, two triples follow: (255, 0, 未镶嵌)
        // and (3, a code, 红宝石). The code 3900000001 exceeds Integer.MAX_VALUE, so the cast wraps
        // it to 3900000001 - 2^32 = -394967295.
        Phone.receive(1521, new Object[] {new Short((short) 54), new Integer(6), "银两500", new Byte((byte) 2),
            new Integer(255), new Integer(0), "未镶嵌", new Integer(3), new Integer((int) 3900000001L), "红宝石"});
        assertEquals(10, ((LabelItem) ((GridMenu) inlay.getChild2(17001)).items4[1]).itemId); // the item's level
        GridMenu slots = (GridMenu) inlay.getChild2(17008);
        // Cells 1 and 3 of the slot grid hold the first triple's 255 and the second triple's text.
        assertEquals(255, ((LabelItem) slots.items4[1]).itemId); // an empty slot
        assertEquals("红宝石", ((LabelItem) slots.items4[3]).getText());
    }

    @Test
    public void anItemPutOnTheAppendWindowIsAskedForAndAppendedTheNormalWay() throws IOException {
        items(new Object[][] {SWORD}, new Object[0][]);
        Screen append = open(67);
        append.setActiveChild(append.getChild2(67005)); // the empty slot
        GameEngine.getInstance().handleSlotAction(append);
        // Op 30 carries no further fields; its reply opens the picker window 93.
        assertArrayEquals(new byte[] {0x05, (byte) 0xF1, 3, 0, 30}, (byte[]) sent.elementAt(0)); // 1521/30

        Phone.receive(1521, new Object[] {new Short((short) 30)}); // the picker of the slot
        // Confirming the picker takes its first row, the sword, and sends op 24 with its id 6.
        MenuController.getInstance().confirmDetail(WindowManager.getInstance().findWnd(93));
        assertArrayEquals(new byte[] {0x05, (byte) 0xF1, 3, 0, 24, 4, 0, 0, 0, 6}, (byte[]) sent.elementAt(1)); // 1521/24

        // The reply to 24 is 15 common fields (op, a byte, 1000, five zero ints, six texts, an int
        // 0), then one 15-field block per way below, 45 fields in all.
        Object[] data = {new Short((short) 24), new Byte((byte) 0), new Integer(1000), new Integer(0), new Integer(0), new Integer(0),
            new Integer(0), new Integer(0), "", "", "", "攻击+5", "", "", new Integer(0)};
        Vector fields = new Vector(java.util.Arrays.asList(data));
        for (int way = 1; way <= 2; way++) {
            // Way 1 gets 1 as its second field and way 2 gets 0; the cost field is 100 * way, 100
            // and 200. The code 3800000101 wraps to a negative int like any above 2^31 - 1.
            fields.addAll(java.util.Arrays.asList(new Object[] {new Integer(way), new Integer(way == 1 ? 1 : 0), new Integer(1000),
                new Integer(0), new Byte((byte) 1), new Integer((int) 3800000101L), "追加石", new Integer(way), new Integer(10),
                new Integer(100 * way), new Integer(0), new Integer(0), new Integer(0), new Integer(0), new Integer(0)}));
        }
        Phone.receive(1521, fields.toArray());
        assertTrue(((PageView) append.getChild2(67006)).getText().indexOf("[追加0级]") >= 0);
        assertTrue(((PageView) append.getChild2(67012)).getText().indexOf("[追加1级]") >= 0);

        append.setActiveChild(append.getChild2(67011)); // 追加, the normal way's tab
        GameEngine.getInstance().handleSlotAction(append);
        // Op 29 carries the id 6 and then 1, the way of the tab 67011.
        assertArrayEquals(new byte[] {0x05, (byte) 0xF1, 3, 0, 29, 4, 0, 0, 0, 6, 4, 0, 0, 0, 1}, (byte[]) sent.elementAt(2)); // 1521/29
    }

    @Test
    public void aMaterialPickedOnTheComposeWindowIsPlacedAndAllOfItComposed() throws IOException {
        // The material's id is 4 and its quantity 8; its code 3800000002 wraps to a negative int.
        items(new Object[][] {row(4, (int) 3800000002L, 8, 100, 0, 2, "木材")}, new Object[0][]);
        Phone.receive(1608, new Object[] {new Short((short) 2), new Integer(51), new Byte((byte) 2)}); // 材料合成
        Screen compose = WindowManager.getInstance().findWnd(51);
        compose.setActiveChild(compose.getChild2(51001));
        GameEngine.getInstance().handleUnitCommand(compose); // the picker of materials
        MenuController.getInstance().confirmDetail(WindowManager.getInstance().findWnd(93));
        // 0x05F0 = 1520; its op 10 goes as a byte (tag 2), where 1521 sends its op as a short. The
        // fields after it are the id 4 and an int 0.
        assertArrayEquals(new byte[] {0x05, (byte) 0xF0, 2, 10, 4, 0, 0, 0, 4, 4, 0, 0, 0, 0}, (byte[]) sent.elementAt(0)); // 1520/10

        // The reply names the material by its id 4, and the window's item 1 then holds the bag's
        // quantity 8.
        Phone.receive(1520, new Object[] {new Byte((byte) 10), new Integer(4)});
        assertEquals(8, compose.getItem(1).getValue()); // owned
        compose.setActiveChild(compose.getChild2(51009)); // 全部合成: 8 / 3
        GameEngine.getInstance().handleUnitCommand(compose);
        // 8 / 3 in integer division gives 2 batches, leaving 2 over, so the packet carries short 3
        // and short 2 after the id 4.
        assertArrayEquals(new byte[] {0x05, (byte) 0xF0, 2, 1, 4, 0, 0, 0, 4, 3, 0, 3, 3, 0, 2, 4, 0, 0, 0, 0, 4, 0, 0, 0, 0, 2, 2},
            (byte[]) sent.elementAt(1)); // 1520/1: id, 3 a time, twice, no charm, unbound, materials
    }

    @Test
    public void theIdentifyItemOpensWindow11AndTheChosenItemIsSent() throws IOException {
        Screen bag = open(5);
        // Ring id 7 of kind 8 and the scroll id 8; the cursor at 1 below picks the scroll.
        items(new Object[][] {row(7, 10009, 1, 0, 8, 5, "玉戒(未鉴定)"), row(8, (int) 3400000101L, 2, 1, 0, 10, "鉴定符")}, new Object[0][]);
        ((GridMenu) bag.getChild2(5005)).setCursor(1); // the scroll (codes above 2^31 come signed)
        bag.setActiveChild(bag.getChild2(5005));
        WindowManager.lastTickMillis = 0;
        // An event of -1 on the bag opens the focused item's option menu.
        bag.onEvent(-1, bag); // fire: its menu
        choose(bag, 0); // 使用
        // Op 86 sends only the scroll's id 8.
        assertArrayEquals(new byte[] {0x03, (byte) 0xF1, 3, 0, 86, 4, 0, 0, 0, 8}, (byte[]) sent.elementAt(0)); // 1009/86
        Screen identify = WindowManager.getInstance().findWnd(11);

        // After op 86 a byte count of 1, then one row: id 7, the name, and the ints 5, 10, 500 and
        // 1000.
        Phone.receive(1009, new Object[] {new Short((short) 86), new Byte((byte) 1), new Integer(7), "玉戒(未鉴定)", new Integer(5),
            new Integer(10), new Integer(500), new Integer(1000)});
        assertEquals(1, GameEngine.getInstance().listEntries.size());
        // Two selects are needed: the first opens the row's menu, the second takes its first
        // entry.
        GameEngine.getInstance().handleSelect(identify); // the row: its menu 选定 / 放弃
        GameEngine.getInstance().handleSelect(identify); // 选定
        assertArrayEquals(new byte[] {0x03, (byte) 0xF1, 3, 0, 93, 4, 0, 0, 0, 0, 4, 0, 0, 0, 7, 2, 0, 3, 0, 0, 3, 0, 0, 4, 0, 0, 0, 0},
            (byte[]) sent.elementAt(1)); // 1009/93: the result code, the item
    }

    @Test
    public void aFateItemWornGoesToTheFateSlotsAndOneFromTheFateBagIsEquipped() throws IOException {
        Screen fate = open(398);
        // The bag row id 14 sits in slot 401; the worn row id 13 has slot -1 and kind 51.
        items(new Object[][] {row(14, 1801000002, 1, 401, 0, 1, "破军命格")}, new Object[][] {row(13, 1801000001, 1, -1, 51, 1, "天机命格")});
        assertEquals(1, GameWorld.entryMap.size());
        assertEquals(0, GameWorld.entryList.size());
        // The worn fate item, id 13, fills cell 0 of the slot grid.
        assertEquals(13, ((LabelItem) ((GridMenu) fate.getChild2(398003)).items4[0]).getEvent().id); // the first slot

        fate.setActiveChild(fate.getChild2(398006)); // the fate bag (storage 100)
        WindowManager.lastTickMillis = 0;
        GameEngine.getInstance().onButtonClick((ActionPage) fate); // 查看 / 装备 / 吞噬
        // Index 1 is the second entry, 装备.
        choose(fate, 1);
        // The slot 401 goes as a short: 401 = 256 + 145 = 0x0191, hence the bytes 1, 0x91.
        assertArrayEquals(new byte[] {0x03, (byte) 0xF1, 3, 0, 5, 4, 0, 0, 0, 14, 4, 0, 0, 0, 0, 2, 51, 3, 1, (byte) 0x91, 3, 0, 0, 4, 0, 0, 0, 0},
            (byte[]) sent.elementAt(0)); // 1009/5: the item, fate slot kind 51, its slot 401
    }

    @Test
    public void theMainAndTheSecondaryEquipmentPickedOnTheFusionWindowAreAskedForAndFused() throws IOException {
        // Two swords, ids 6 and 16; a picker lists them in that order, so cursor 0 is 6 and cursor
        // 1 is 16.
        items(new Object[][] {SWORD, row(16, 10007, 1, 5, 1, 10, "精铁剑")}, new Object[0][]);
        ActionPage fusion = (ActionPage) open(58);
        fusion.notifySelected(58002); // the main equipment's slot: its picker
        GameEngine.getInstance().handleItemAction(fusion);
        Screen picker = WindowManager.getInstance().findWnd(93);
        WindowManager.lastTickMillis = 0;
        MenuController.getInstance().confirmDetail(picker); // fire: 选择 / 查看
        choose(picker, 0);
        // With the cursor left at 0 the main pick is the sword with id 6.
        assertArrayEquals(new byte[] {0x05, (byte) 0xF1, 3, 0, 69, 4, 0, 0, 0, 6}, (byte[]) sent.elementAt(0)); // 1521/69
        Phone.receive(1521, new Object[] {new Short((short) 69), "银两500"});
        assertEquals(6, fusion.getItem(2).getValue()); // the main equipment's id, which the fusion sends
        assertTrue(((PageView) fusion.getChild2(58005)).getText().indexOf("银两500") >= 0);

        fusion.notifySelected(58003); // the secondary's slot
        GameEngine.getInstance().handleItemAction(fusion);
        picker = WindowManager.getInstance().findWnd(93);
        ((GridMenu) picker.getChild2(93005)).setCursor(1);
        // The cursor set to 1 just before makes this pick the second sword, id 16.
        WindowManager.lastTickMillis = 0;
        MenuController.getInstance().confirmDetail(picker);
        choose(picker, 0);
        // Op 27 sends the main id 6 kept from the first pick, then the secondary 16.
        assertArrayEquals(new byte[] {0x05, (byte) 0xF1, 3, 0, 27, 4, 0, 0, 0, 6, 4, 0, 0, 0, 16}, (byte[]) sent.elementAt(1)); // 1521/27
        Phone.receive(1521, new Object[] {new Short((short) 27), "银两500"});

        fusion.notifySelected(58004); // 融合
        GameEngine.getInstance().handleItemAction(fusion);
        // Op 28 sends the same pair as 27.
        assertArrayEquals(new byte[] {0x05, (byte) 0xF1, 3, 0, 28, 4, 0, 0, 0, 6, 4, 0, 0, 0, 16}, (byte[]) sent.elementAt(2)); // 1521/28
        Phone.receive(1521, new Object[] {new Short((short) 28)});
        assertEquals(null, fusion.getItemValue(2)); // the slots are empty again
    }

    @Test
    public void theEnchantListShowsTheFocusedEquipmentAndEnchantsItWithTheMaterial() throws IOException {
        // After the window 251 come the material id 17 with its name and text, then a byte count 2
        // and two rows of id, name and text: (1, 青铜剑, 无) and (6, 精铁剑, 攻击+20).
        Phone.receive(1608, new Object[] {new Short((short) 2), new Integer(251), new Integer(17), "附魔石", "攻击+20", new Byte((byte) 2),
            new Integer(1), "青铜剑", "无", new Integer(6), "精铁剑", "攻击+20"});
        ActionPage enchant = (ActionPage) WindowManager.getInstance().findWnd(251);
        GridMenu rows = (GridMenu) enchant.getChild2(251003);
        assertEquals("精铁剑", ((LabelItem) rows.items4[1]).getText());

        enchant.notifySelected(251003);
        // Cursor 1 picks the second row, the item with id 6.
        rows.setCursor(1);
        WindowManager.lastTickMillis = 0;
        enchant.active = true;
        // The key given is the code at index 6 of Config.keyCodes.
        enchant.markEvent(Config.keyCodes[6]); // the row's detail and its menu 附魔 / 查看
        assertTrue(((PageView) enchant.getChild2(251004)).getText().indexOf("精铁剑") >= 0);
        choose(enchant, 0);
        // Op 136 needs the byte cast since it is over 127; a byte 0 then precedes the item id 6
        // and the material id 17.
        assertArrayEquals(new byte[] {0x03, (byte) 0xF1, 3, 0, (byte) 136, 2, 0, 4, 0, 0, 0, 6, 4, 0, 0, 0, 17},
            (byte[]) sent.elementAt(0)); // 1009/136: the row's item, the material
    }

    @Test
    public void windowElevenOpenedAgainListsTheBagsEquipmentAndIdentifiesOneForSilver() throws IOException {
        // The ring row is kept in a variable so its name can be changed for the reply below.
        Object[] ring = row(7, 10009, 1, 3, 8, 5, "玉戒(未鉴定)");
        items(new Object[][] {SWORD, ring}, new Object[0][]);
        // Window 11 and the engine's list are cleared first so that opening 11 shows the grid, not
        // the list left by an earlier test.
        WindowManager.getInstance().closeWndById(11);
        GameEngine.getInstance().listEntries.removeAllElements();
        GameEngine.getInstance().uiMode = 3; // as an identify item's list leaves it
        Screen identify = open(11); // 装备鉴定: the grid of mode 0
        GridMenu grid = (GridMenu) identify.getChild2(11001);
        // Cursor 1 picks the ring, id 7.
        grid.setCursor(1);
        GameEngine.getInstance().handleSelect(identify);
        // 0x03EB = 1003, the player id from attribute 2; the byte 8 that follows matches the
        // ring's kind.
        assertArrayEquals(new byte[] {0x03, (byte) 0xF1, 3, 0, 87, 4, 0, 0, 0, 7, 4, 0, 0, 0x03, (byte) 0xEB, 2, 8, 3, 0, 0, 3, 0, 0,
            4, 0, 0, 0, 0}, (byte[]) sent.elementAt(0)); // 1009/87: the item, the player, its kind

        // Element 7 of a row is its name; the reply below carries the identified name.
        ring[7] = "玉戒";
        items(87, new Object[][] {SWORD, ring}, new Object[0][]); // the reply: the grid again
        // The grid's cell 1 is rebuilt from the op 87 reply, so it shows the new name.
        assertEquals("玉戒", ((LabelItem) grid.items4[1]).getEvent().name);
    }

    @Test
    public void theIdentificationSkillListsItsItemsInTheGridAndSendsItsCodeWithTheChosenOne() throws IOException {
        // The row's kind is 9, the byte the op 88 packet carries below.
        items(new Object[][] {row(18, 10029, 1, 6, 9, 8, "玉佩(未鉴定)")}, new Object[0][]);
        WindowManager.getInstance().closeWndById(11);
        GameEngine.getInstance().listEntries.removeAllElements();
        GameEngine.getInstance().handleEvent(319521, 319521001); // the skill's shortcut
        // The int 0x0004E021 = 4 * 65536 + 57377 = 319521, the skill id given to handleEvent.
        assertArrayEquals(new byte[] {0x03, (byte) 0xF1, 3, 0, 85, 4, 0, 4, (byte) 0xE0, 0x21, 4, 0, 0, 0, 0, 2, 0, 3, 0, 0, 3, 0, 0,
            4, 0, 0, 0, 0}, (byte[]) sent.elementAt(0)); // 1009/85
        // After op 85 a byte count of 1, then one row: id 18, code 10029, name and two texts.
        Phone.receive(1009, new Object[] {new Short((short) 85), new Byte((byte) 1), new Integer(18), new Integer(10029), "玉佩(未鉴定)",
            "未知", "未知"});
        Screen identify = WindowManager.getInstance().findWnd(11);
        assertEquals(18, ((LabelItem) ((GridMenu) identify.getChild2(11001)).items4[0]).getEvent().id);

        GameEngine.getInstance().handleSelect(identify);
        // Op 88 sends the item id 18, then the skill 319521, then the byte 9 of the row's kind.
        assertArrayEquals(new byte[] {0x03, (byte) 0xF1, 3, 0, 88, 4, 0, 0, 0, 18, 4, 0, 4, (byte) 0xE0, 0x21, 2, 9, 3, 0, 0, 3, 0, 0,
            4, 0, 0, 0, 0}, (byte[]) sent.elementAt(1)); // 1009/88: the item, the skill
    }
}
