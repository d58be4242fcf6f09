/*
 * Drives the client's item windows through its own packet handling and key dispatch. Server
 * packets are fed in with Phone.receive, and every packet the client sends lands in the sent
 * vector. Each test gets a fresh player from enterTheWorld and usually loads an item list (code
 * 1009) built by startingItems, row and join. It then selects a cell, fires to open the option
 * menu and picks an entry by its text through choose and focus. lastSent decodes the newest
 * captured packet into its code and signed field values, so assertions compare the wire fields
 * directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The item jobs: the bag, equipment, storage, shops, trade and auction. */
public class ItemsTest {

    /** What the socket channel was handed, one array per packet. */
    private final Vector sent = new Vector();

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        Phone.start();
        GameWorld.initCollections();
        WindowManager.getInstance(); // loads the string tables
        Phone.startGameView(); // the split and shop dialogs use it
    }

    @Before
    public void enterTheWorld() {
        // sent is an instance field, so each test captures into a new, empty vector and lastSent
        // sees only that test's packets.
        Phone.captureSocketChannel(sent);
        // A new player per test keeps money and attributes written by one test's packets from
        // reaching the next.
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        Vector attributes = new Vector();
        for (int i = 0; i < 80; i++) {
            // Index 9 holds a ShortValue, index 21 a ByteValue and every other index an IntItem 0.
            // So indices 15 and 16, which the tests read back as carried and stored money, start
            // as integers at 0.
            attributes.addElement(i == 9 ? (Variant) new ShortValue((short) 0) : i == 21 ? (Variant) new ByteValue((byte) 0) : new IntItem(0));
        }
        GameWorld.player.attributes = attributes;
    }

    /** An item row: id, code, icon, quantity, slot, kind, level, name, price. */
    private static Object[] row(int id, int code, int quantity, int slot, int kind, String name) {
        // Icon, level and price are fixed at 0, 2 and 20. For example, row(2, code, 5, 1, 0,
        // "止血草") is a stack of five in slot 1, of kind 0.
        return new Object[] {new Integer(id), new Integer(code), new Integer(0), new Short((short) quantity),
            new Short((short) slot), new Byte((byte) kind), new Short((short) 2), name, new Integer(20)};
    }

    /**
     * Flattens the groups, in order, into the one field list Phone.receive takes; an empty group
     * adds nothing.
     */
    private static Object[] join(Object[][] parts) {
        Vector all = new Vector();
        for (int i = 0; i < parts.length; i++) {
            for (int j = 0; j < parts[i].length; j++) {
                all.addElement(parts[i][j]);
            }
        }
        Object[] fields = new Object[all.size()];
        all.copyInto(fields);
        return fields;
    }

    /**
     * The starting items: a sword and a potion in bag 1, ore in bag 3, a worn helmet; 1000 silver;
     * an empty storage of 32 slots.
     */
    private static Object[] startingItems(int op) {
        // No stored rows and zero stored money, so the stored-count byte is 0.
        return startingItems(op, new Object[0], 0);
    }

    /** The same with one stored item row (or none) and the stored money. */
    private static Object[] startingItems(int op, Object[] stored, int storedMoney) {
        // Field order is the op short, then byte 3 for the three bag rows, the rows, then byte 1
        // and the worn helmet row at slot -1. After those come money 1000, storage size 32, a
        // stored count of 1 when stored has any fields (else 0), those fields and the stored
        // money. The (int) casts wrap codes above Integer.MAX_VALUE: 3700000001 becomes 3700000001
        // - 4294967296 = -594967295.
        return join(new Object[][] {
            {new Short((short) op), new Byte((byte) 3)},
            row(1, 10001, 1, 0, 1, "青铜剑"), row(2, (int) 3700000001L, 5, 1, 0, "止血草"),
            row(3, (int) 3800000001L, 20, 200, 0, "铁矿石"),
            {new Byte((byte) 1)}, row(5, 10002, 1, -1, 2, "布帽"),
            {new Integer(1000), new Short((short) 32), new Byte((byte) (stored.length > 0 ? 1 : 0))}, stored,
            {new Integer(storedMoney)}});
    }

    private static Screen open(int wndId) {
        return WindowManager.getInstance().getOrOpenWnd(wndId);
    }

    @Test
    public void theItemListFillsTheBagTabsAndTheEquipmentOnTheOpenBag() throws IOException {
        Screen bag = open(5);
        Phone.receive(1009, startingItems(0));
        // Tab 1 yields the two rows at slots 0 and 1, and tab 4 only the ore at slot 200.
        assertEquals(2, MenuController.listItems(bag, 1, -1).size());
        assertEquals(1, MenuController.listItems(bag, 4, -1).size());
        GridMenu grid = (GridMenu) bag.getChild2(5005);
        assertEquals("青铜剑", ((LabelItem) grid.items4[0]).getEvent().name);
        assertEquals("止血草", ((LabelItem) grid.items4[1]).getEvent().name);
        GridMenu worn = (GridMenu) bag.getChild2(5002);
        assertEquals("布帽", ((LabelItem) worn.items4[2]).getEvent().name); // kind 2, the helmet's cell
        // The 1000 money field of the list ends up in attribute 15.
        assertEquals(1000, GameWorld.player.readInt(15));
    }

    /**
     * Fire on the bag cell, then the option menu's entry with that text, as the player picks it
     * (GameEngine.handleAction: -1 opens the item's menu, the menu's choice comes back as
     * 1789450000).
     */
    private static void choose(Screen bag, int cell, String text) {
        // The grid is made the selected child before its cursor moves, so the fired action applies
        // to that cell.
        bag.notifySelected(5005);
        ((GridMenu) bag.getChild2(5005)).setCursor(cell);
        // The tests zero the last tick time before each dispatched action or key.
        WindowManager.lastTickMillis = 0;
        GameEngine.getInstance().handleAction(-1, bag);
        focus(text);
        GameEngine.getInstance().handleAction(1789450000, bag);
    }

    /** Puts the open option menu's focus on the entry with that text. */
    private static void focus(String text) {
        ChargeItem menu = (ChargeItem) WindowManager.getInstance().findWnd(28).getChild2(28001);
        String[] texts = menu.getItemTexts();
        for (int i = 0; i < texts.length; i++) {
            // Matching by ending lets an entry carry a prefix before its text. If several entries
            // match, the last one keeps the focus; if none does, the focus stays where it was.
            if (texts[i].endsWith(text)) {
                menu.setFocusIndex(i);
            }
        }
    }

    /** The fields of the last packet sent: code, then the values. */
    private String lastSent() {
        // With nothing captured, elementAt(-1) throws ArrayIndexOutOfBoundsException instead of
        // returning a value.
        byte[] packet = (byte[]) sent.elementAt(sent.size() - 1);
        // The first two bytes are the code, big-endian: 0x03 0xF1 gives 1009.
        StringBuffer text = new StringBuffer().append(((packet[0] & 0xFF) << 8) | (packet[1] & 0xFF));
        for (int i = 2; i < packet.length; ) {
            int tag = packet[i++];
            // Tag 2 is followed by one value byte, tag 3 by two, and any other tag by four.
            int size = tag == 2 ? 1 : tag == 3 ? 2 : 4;
            int value = 0;
            for (int j = 0; j < size; j++) {
                value = (value << 8) | (packet[i++] & 0xFF);
            }
            // Casting back to byte or short restores the sign, so a one-byte 0xFE prints as -2, as
            // in the drop assertion.
            text.append(' ').append(size == 1 ? (byte) value : size == 2 ? (short) value : value);
        }
        return text.toString();
    }

    @Test
    public void theBagMenuSendsEachItemOperation() throws IOException {
        Screen bag = open(5);
        Phone.receive(1009, startingItems(0));
        choose(bag, 0, "使用"); // a piece of equipment is put on
        assertEquals("1009 5 1 0 1 0 0 0", lastSent());
        choose(bag, 1, "丢弃");
        assertEquals("1009 3 2 5 -2 0 0 0", lastSent()); // the whole stack
        Phone.receive(1009, startingItems(0));
        choose(bag, 0, "对比");
        // The comparison request carries op 151 and only the item id, 1.
        assertEquals("1009 151 1", lastSent());
        choose(bag, 1, "使用"); // a usable item is used on the player
        // Using the potion goes out under code 2405, not 1009.
        assertEquals("2405 0 2 0", lastSent());
    }

    @Test
    public void aMoveOrASplitGoesToTheCellChosenNext() throws IOException {
        Screen bag = open(5);
        Phone.receive(1009, startingItems(0));
        choose(bag, 1, "移动");
        ((GridMenu) bag.getChild2(5005)).setCursor(6);
        GameEngine.getInstance().handleAction(-1, bag);
        assertEquals("1009 28 2 0 0 6 1 0", lastSent()); // to slot 6, from slot 1
        choose(bag, 1, "拆分");
        ((TextCell) WindowManager.getInstance().findWnd(1).getChild2(1003)).setText("2");
        GameEngine.getInstance().handleAction(WindowManager.wndIdToKey(5) + 22, bag);
        ((GridMenu) bag.getChild2(5005)).setCursor(7);
        GameEngine.getInstance().handleAction(-1, bag);
        assertEquals("1009 135 2 2 7", lastSent()); // two of them to slot 7
    }

    @Test
    public void theItemDetailsAndTheComparisonShowOnWindow102() throws IOException {
        // A 1032 packet of byte 1 and a text opens window 102 with that text.
        Phone.receive(1032, new Object[] {new Byte((byte) 1), "青铜剑 等级 1"});
        ActionPage details = (ActionPage) WindowManager.getInstance().findWnd(102);
        assertEquals("青铜剑 等级 1", ((PageView) details.getChild2(102001)).getText());
        WindowManager.lastTickMillis = 0;
        details.active = true;
        details.markEvent(Config.keyCodes[2]); // Up scrolls the plain text (mode 0)
        WindowManager.getInstance().closeWndById(102);
        // After 102 is closed, a 1009 op 151 reply opens it again with the comparison text.
        Phone.receive(1009, new Object[] {new Short((short) 151), "青铜剑 未装备同类物品"});
        assertEquals("青铜剑 未装备同类物品", ((PageView) WindowManager.getInstance().findWnd(102).getChild2(102001)).getText());
    }

    @Test
    public void theStorageTakesAnItemAndGivesBackMoneyButNoMoreThanIsStored() throws IOException {
        // This id comes back as the second field of every storage packet asserted below.
        MainGameScreen.selectedTargetId = 700102; // the storage keeper talked to
        Phone.receive(1608, new Object[] {new Short((short) 1), new Integer(4)}); // the keeper opens it
        ActionPage storage = (ActionPage) WindowManager.getInstance().findWnd(4);
        // Op 30 with one stored row (wood, 8 of it, slot 0) and 300 stored money fills the storage
        // grid 4004.
        Phone.receive(1009, startingItems(30, row(7, (int) 3800000002L, 8, 0, 0, "木材"), 300));
        assertEquals("木材", ((LabelItem) ((GridMenu) storage.getChild2(4004)).items4[0]).getEvent().label);
        // The stored money lands in attribute 16.
        assertEquals(300, GameWorld.player.readInt(16));

        storage.notifySelected(4010); // the sword, carried
        ((GridMenu) storage.getChild2(4010)).setCursor(0);
        WindowManager.lastTickMillis = 0;
        GameEngine.getInstance().handleAction(storage, Config.keyCodes[6]);
        focus("放入");
        GameEngine.getInstance().handleClick(storage, 1789450000);
        // The deposit carries op 29, the keeper id 700102, then item id 1 and 1.
        assertEquals("1009 29 700102 1 1 0 0 0", lastSent());

        storage.notifySelected(4004); // the stored wood
        ((GridMenu) storage.getChild2(4004)).setCursor(0);
        WindowManager.lastTickMillis = 0;
        GameEngine.getInstance().handleAction(storage, Config.keyCodes[6]);
        focus("取出");
        GameEngine.getInstance().handleClick(storage, 1789450000);
        assertEquals("1009 30 700102 7 0 0 0 0", lastSent());

        int withdraw = WindowManager.wndIdToKey(4) + 1;
        storage.notifySelected(4007);
        // Two passes, 400 then 200. sent is emptied right before each click, so after the loop it
        // holds only what the 200 withdrawal sent.
        for (int amount = 400; amount >= 200; amount -= 200) {
            GameEngine.getInstance().handleAction(storage, Config.keyCodes[6]);
            ((TextCell) WindowManager.getInstance().findWnd(265).getChild2(2)).setText("" + amount);
            sent.removeAllElements();
            GameEngine.getInstance().handleClick(storage, withdraw);
        }
        assertEquals(1, sent.size()); // 400 is more than is stored: refused
        // The withdrawal carries op 11, the keeper id and the amount 200.
        assertEquals("1009 11 700102 200 0 0 0 0", lastSent());
    }

    @Test
    public void theShopSellsTwoOfAnItemAndBuysOneOfThePlayers() throws IOException {
        MainGameScreen.selectedTargetId = 700101; // the shopkeeper talked to
        Integer rate = new Integer(500); // the shop pays half an item's price
        Object[] items = startingItems(0);
        items[0] = new Byte((byte) 0); // op 0: the shop, type 0, priced in silver; then the goods
        // After two bytes and the four rates, a count byte 2 is followed by two five-field goods
        // entries: the potion and then 铁剑.
        Object[] goods = {new Byte((byte) 0), new Byte((byte) 0), rate, rate, rate, rate, new Byte((byte) 2),
            new Integer(1), new Integer((int) 3700000001L), new Integer(100), "止血草", new Integer(20),
            new Integer(2), new Integer(10003), new Integer(0), "铁剑", new Integer(200)};
        // rest is the item list without its first element, so the packet reads byte 0, the goods,
        // then the player's bag and storage.
        Object[] rest = new Object[items.length - 1];
        System.arraycopy(items, 1, rest, 0, rest.length);
        Phone.receive(1007, join(new Object[][] {{items[0]}, goods, rest}));
        ActionPage shop = (ActionPage) WindowManager.getInstance().findWnd(7);
        assertEquals("铁剑", ((LabelItem) ((GridMenu) shop.getChild2(7001)).items4[1]).getEvent().label);

        shop.notifySelected(7001);
        ((GridMenu) shop.getChild2(7001)).setCursor(0);
        WindowManager.lastTickMillis = 0;
        shop.active = true;
        shop.markEvent(Config.keyCodes[6]);
        focus("购买");
        shop.onEvent(1789450000, shop.getActiveChild());
        ((TextCell) WindowManager.getInstance().findWnd(1).getChild2(1003)).setText("2");
        shop.onEvent(WindowManager.wndIdToKey(7) + 1, shop.getActiveChild());
        // The expected text holds the wrapped negative item code, matching how lastSent prints a
        // four-byte field.
        assertEquals("1007 1 700101 " + (int) 3700000001L + " 2 0", lastSent());

        shop.notifySelected(7004); // the player's sword
        ((GridMenu) shop.getChild2(7004)).setCursor(0);
        WindowManager.lastTickMillis = 0;
        GameEngine.getInstance().onPageChange(shop);
        focus("出售");
        shop.onEvent(1789450000, shop.getActiveChild());
        // The sale is confirmed with key 7 plus 2 without a typed quantity, and it carries item id
        // 1 and 1.
        shop.onEvent(WindowManager.wndIdToKey(7) + 2, shop.getActiveChild());
        assertEquals("1007 2 700101 1 1 0", lastSent());
    }

    @Test
    public void theCrystalShopListsItsGoodsAndAsksToBuyOne() throws IOException {
        // Two categories: 药品 with one good (大还丹, code 3700000002 wrapped), and 装备 with a count of
        // 0 and no goods.
        Phone.receive(1508, new Object[] {new Byte((byte) 1), new Byte((byte) 2), "药品", new Byte((byte) 1),
            new Integer(1), new Integer((int) 3700000002L), new Integer(100), "大还丹", new Integer(5),
            "装备", new Byte((byte) 0)});
        ActionPage shop = (ActionPage) WindowManager.getInstance().findWnd(252);
        assertEquals("药品", ((ChargeItem) shop.getChild2(1)).getItemTexts()[0]);
        assertEquals("大还丹", ((ChargeItem) shop.getChild2(2)).getItemTexts()[0]);

        shop.notifySelected(252002);
        WindowManager.lastTickMillis = 0;
        // The focus call below needs window 28 open, so this call is what brings up the option
        // menu for the goods list.
        GameEngine.getInstance().checkScroll(shop);
        focus("购买");
        shop.onEvent(1789450000, shop.getActiveChild());
        ((TextCell) WindowManager.getInstance().findWnd(1).getChild2(1003)).setText("3");
        shop.onEvent(WindowManager.wndIdToKey(252) + 1, shop.getActiveChild());
        // The request carries sub-op 3, 1, the good's wrapped code and the typed quantity 3.
        assertEquals("1508 3 1 " + (int) 3700000002L + " 3", lastSent());
    }

    /** 路人甲 comes into sight (1005). */
    private static void seePasserby() throws IOException {
        // An empty group list is set before the passerby arrives.
        GameWorld.groupList = new Vector();
        Object[] passerby = new Object[34]; // id, name, tile, then 30 attributes (0 the id)
        passerby[0] = new Integer(1000001);
        passerby[1] = "路人甲";
        passerby[2] = new Short((short) 7);
        passerby[3] = new Short((short) 6);
        // Index 4, attribute 0, repeats the id 1000001; the other 29 attributes are 0.
        for (int i = 4; i < passerby.length; i++) {
            passerby[i] = new Integer(i == 4 ? 1000001 : 0);
        }
        Phone.receive(1005, passerby);
    }

    @Test
    public void aTradeWithThePasserbyMovesTheItemsBothWays() throws IOException {
        seePasserby();
        Phone.receive(1009, startingItems(0));
        // Sub-op 1 with the passerby id opens trade window 20.
        Phone.receive(1056, new Object[] {new Byte((byte) 1), new Integer(1000001), new Byte((byte) 0)}); // 路人甲 takes it
        ActionPage trade = (ActionPage) WindowManager.getInstance().findWnd(20);
        assertEquals(2, GameEngine.getInstance().modeFlags); // items

        trade.notifySelected(20005); // the first of the player's cells opens the item picker
        ((GridMenu) trade.getChild2(20005)).setCursor(0);
        // Input on the first of the player's cells opens picker window 93.
        GameEngine.getInstance().handleInput(trade);
        ActionPage picker = (ActionPage) WindowManager.getInstance().findWnd(93);
        ((GridMenu) picker.getChild2(93005)).setCursor(0); // the sword
        MenuController.getInstance().confirmDetail(picker); // fire takes it
        assertNull(WindowManager.getInstance().findWnd(93));
        trade.notifySelected(20017); // lock
        GameEngine.getInstance().handleInput(trade);
        // Locking sends sub-op 9 followed by the sword's id 1.
        assertEquals("1056 9 1 0 0 0 0 0", lastSent());

        Object[] jade = row(100, (int) 3800000003L, 1, 0, 0, "玉石");
        // The partner's sub-op 9 carries one row (玉石, id 100) and 50, and fills the partner grid
        // 20002.
        Phone.receive(1056, join(new Object[][] {{new Byte((byte) 9), new Byte((byte) 1)}, jade, {new Integer(50)}}));
        assertEquals("玉石", ((LabelItem) ((GridMenu) trade.getChild2(20002)).items4[0]).getEvent().name);
        trade.notifySelected(20018); // confirm
        GameEngine.getInstance().handleInput(trade);
        assertEquals("1056 10 1000001", lastSent());

        // The closing sub-op 10 shuts window 20 and swaps the sword for the jade in Item.findById.
        // Its last field, 1050, becomes the money.
        Phone.receive(1056, join(new Object[][] {{new Byte((byte) 10), new Byte((byte) 1)}, jade, {new Byte((byte) 0), new Integer(1050)}}));
        assertNull(WindowManager.getInstance().findWnd(20));
        assertEquals("玉石", Item.findById(100).name);
        assertNull(Item.findById(1));
        assertEquals(1050, GameWorld.player.readInt(15));
    }

    @Test
    public void thePasserbysTradeInvitationIsAnsweredWithItsType() throws IOException {
        seePasserby();
        // Sub-op 2 names the inviter and trade type 1, and makes the passerby the active unit.
        Phone.receive(1056, new Object[] {new Byte((byte) 2), new Integer(1000001), "路人甲请求与你交易战灵", new Byte((byte) 1)});
        assertEquals(1000001, GameWorld.activeUnit.getId());
        // The key of window 3 plus 3 confirms, and the reply sends the type back.
        MainGameScreen.getInstance().attachChild(WindowManager.wndIdToKey(3) + 3, MainGameScreen.getInstance()); // 确定
        assertEquals("1056 2 1000001 1", lastSent()); // a spirit's trade
    }

    @Test
    public void anAuctionBidSendsThePriceShown() throws IOException {
        // Op 154 carries the name, price 100, code, 3600 and the text that window 372 shows.
        Phone.receive(1009, new Object[] {new Short((short) 154), "龙纹剑", new Integer(100), new Integer(10007), new Integer(3600),
            "龙纹剑 当前价格: 100"});
        ActionPage auction = (ActionPage) WindowManager.getInstance().findWnd(372);
        assertEquals(100, auction.getItem(1).getValue());
        auction.notifySelected(372001); // 竞价
        WindowManager.lastTickMillis = 0;
        GameEngine.handleOffer(auction);
        focus("[自动出价]");
        auction.onEvent(1789450000, auction.getActiveChild());
        // The bid carries op 157, 0 and the price shown, 100.
        assertEquals("1009 157 0 100", lastSent());
    }

    @Test
    public void aCachedIconSetOfFortyImagesIsReused() {
        // There are 7 header bytes plus 4 bytes per image id: 7 + 40 * 4 = 167 bytes.
        byte[] data = new byte[7 + 40 * 4];
        data[0] = 40; // 40 image ids
        // The set is cached under its id as a decimal string, so loadTileSet builds the sprite
        // from these bytes.
        Sprite.dataCache.put("8880000", data);
        Sprite cached = NetMessageHandler.loadTileSet(8880000, true, 0, null);
        assertEquals(40, cached.ids.length);
        assertEquals(8880000, cached.id);
    }
}
