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

/** Character growth: skills and the shortcut bar, attributes, spirits and mounts, the item crafts. */
public class GrowthJobsTest {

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

    private static void receive(ByteArrayOutputStream packet) throws IOException {
        Network.handlePacket(new DataInputStream(new ByteArrayInputStream(packet.toByteArray())));
    }

    /** The shipped layout of a window, as a server page without layout bytes opens it. */
    private static Screen open(int wndId) throws IOException {
        InputStream in = GrowthJobsTest.class.getResourceAsStream("/" + wndId + ".ui");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            bytes.write(b);
        }
        WindowManager.cachedUiData = bytes.toByteArray();
        Screen window = WindowManager.getInstance().getOrOpenWnd(wndId);
        WindowManager.cachedUiData = null;
        return window;
    }

    /** A field as the stand-in writes it: tag, then the value. */
    private static void field(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Byte) {
            out.write(2);
            out.writeByte((Byte) value);
        } else if (value instanceof Short) {
            out.write(3);
            out.writeShort((Short) value);
        } else if (value instanceof Integer) {
            out.write(4);
            out.writeInt((Integer) value);
        } else {
            out.write(6);
            out.writeUTF(value.toString());
        }
    }

    private static ByteArrayOutputStream packet(int code, Object[] fields) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(packet);
        out.writeShort(code);
        for (int i = 0; i < fields.length; i++) {
            field(out, fields[i]);
        }
        return packet;
    }

    /** The basic attack of school 2 as the stand-in sends it (1104, one skill). */
    private static final Object[] SKILLS = {(byte) 1, (byte) 26, "普通攻击", 112001, 1, 1, 0, 1, 0, (short) 1010, 1, 0, 0, 0,
        1000, 0, 2, 0, 0, 0x3000, 2, 1, 500, 0, 0, 0, 0, 0};

    @Test
    public void theSkillListFillsTheSkillTableAndTheSkillTabOfTheShortcutWindow() throws IOException {
        receive(packet(1104, SKILLS));
        assertEquals(1, GameWorld.skillEntries.size());
        Variant[] skill = (Variant[]) GameWorld.skillEntries.elementAt(0);
        assertEquals(112001, skill[1].getValue());
        assertEquals(1, GameUtil.getStatBonus(skill, (short) 512)); // one hit

        Screen assign = open(121);
        ((ChargeItem) assign.getChild2(121007)).setFocusIndex(0);
        assign.select(7);
        GameEngine.getInstance().buildItemList(assign);
        Object[] row = (Object[]) GameEngine.getInstance().displayRows.elementAt(0);
        assertEquals("普通攻击", row[1].toString());
        assertEquals(112001001, ((IntItem) row[2]).value); // the shortcut id: skill id * 1000 + level
    }
}
