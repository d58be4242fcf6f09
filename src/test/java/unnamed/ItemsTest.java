package unnamed;

import static org.junit.Assert.assertEquals;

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

/** The item jobs: the bag, equipment, storage, shops, trade and auction. */
public class ItemsTest {

    /** What the socket channel was handed, one array per packet. */
    private final Vector sent = new Vector();

    @BeforeClass
    public static void startPhone() {
        Phone.start();
        GameWorld.initCollections();
        WindowManager.getInstance(); // loads the string tables (none in a test) first
        // The string table entries the item windows compare with (as make_resources writes them).
        Config.buttonStrings = new String[143];
        String[][] buttons = {{"2", "查看"}, {"3", "使用"}, {"4", "移动"}, {"5", "丢弃"}, {"8", "出售"},
            {"19", "取出"}, {"48", "背包二"}, {"80", "背包三"}, {"106", "背包一"}, {"142", "拆分"}};
        for (int i = 0; i < buttons.length; i++) {
            Config.buttonStrings[Integer.parseInt(buttons[i][0])] = buttons[i][1];
        }
        Config.textStrings = new String[134];
        Config.textStrings[133] = "使用物品";
        Config.otherStrings = new String[600];
        Config.otherStrings[387] = "喂食";
    }

    @Before
    public void enterTheWorld() {
        Phone.captureSocketChannel(sent);
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        Vector attributes = new Vector();
        for (int i = 0; i < 80; i++) {
            attributes.addElement(i == 9 ? (Variant) new ShortValue((short) 0) : i == 21 ? (Variant) new ByteValue((byte) 0) : new IntItem(0));
        }
        GameWorld.player.attributes = attributes;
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
            } else {
                out.writeByte(6);
                out.writeUTF((String) f);
            }
        }
        Network.handlePacket(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /** An item row: id, code, icon, quantity, slot, kind, level, name. */
    private static Object[] row(int id, int code, int quantity, int slot, int kind, String name) {
        return new Object[] {new Integer(id), new Integer(code), new Integer(0), new Short((short) quantity),
            new Short((short) slot), new Byte((byte) kind), new Short((short) 2), name};
    }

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

    /** The starting items: a sword and a potion in bag 1, ore in bag 3, a worn helmet; 1000 silver. */
    private static Object[] startingItems(int op) {
        return join(new Object[][] {
            {new Short((short) op), new Byte((byte) 3)},
            row(1, 10001, 1, 0, 1, "青铜剑"), row(2, (int) 3700000001L, 5, 1, 0, "止血草"),
            row(3, 400000001, 20, 200, 0, "铁矿石"),
            {new Byte((byte) 1)}, row(5, 10002, 1, -1, 2, "布帽"),
            {new Integer(1000)}});
    }

    private static Screen open(int wndId) throws IOException {
        InputStream in = ItemsTest.class.getResourceAsStream("/" + wndId + ".ui");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            bytes.write(b);
        }
        WindowManager.cachedUiData = bytes.toByteArray();
        Screen window = WindowManager.getInstance().getOrOpenWnd(wndId);
        WindowManager.cachedUiData = null;
        return window;
    }

    @Test
    public void theItemListFillsTheBagTabsAndTheEquipmentOnTheOpenBag() throws IOException {
        Screen bag = open(5);
        receive(1009, startingItems(0));
        assertEquals(2, MenuController.listItems(bag, 1, -1).size());
        assertEquals(1, MenuController.listItems(bag, 4, -1).size());
        GridMenu grid = (GridMenu) bag.getChild2(5005);
        assertEquals("青铜剑", ((LabelItem) grid.items4[0]).getEvent().name);
        assertEquals("止血草", ((LabelItem) grid.items4[1]).getEvent().name);
        GridMenu worn = (GridMenu) bag.getChild2(5002);
        assertEquals("布帽", ((LabelItem) worn.items4[2]).getEvent().name); // kind 2, the helmet's cell
        assertEquals(1000, GameWorld.player.readInt(15));
    }
}
