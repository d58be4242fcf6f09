package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** A window layout (/<id>.ui format) read by WindowManager.loadWndFromFile into its widgets. */
public class LayoutTest {

    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    /** The COMMON block: four state offsets (only normal given), geometry, colour, param, link, options. */
    private static void common(DataOutputStream o, int normal, int x, int y, int w, int h, int options) throws IOException {
        for (int v : new int[] {normal, -1, -1, -1, x, y, w, h}) {
            o.writeShort(v);
        }
        o.writeInt(0x123456);
        o.writeInt(0);
        o.writeShort(-1);
        o.writeByte(options);
    }

    /** Window 57 holding a label, an option list, a number field, a grid and an unmarked text view. */
    private static byte[] layout() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeInt(57000); o.writeByte(1); o.writeUTF("OK/Back");
        common(o, -1, 0, 0, 240, 320, 0);
        o.writeByte(3); o.write(new byte[] {0, 0, 0}); // initial focus: child 57003
        o.writeByte(5); // widgets
        o.writeInt(57001); o.writeByte(2); // LabelItem
        o.writeUTF(""); common(o, -1, 10, 20, 80, 16, 8);
        o.writeUTF("Name"); o.writeInt(0); o.writeByte(0); o.writeByte(1); o.writeByte(0); o.writeByte(0);
        o.writeInt(57002); o.writeByte(4); // ChargeItem
        o.writeUTF(""); common(o, 5, 10, 40, 100, 60, 8);
        o.writeByte(0); o.writeUTF("Yes_No_Maybe"); o.writeByte(2); o.writeByte(50); o.writeByte(20); o.writeInt(0); o.writeByte(0);
        o.writeInt(57003); o.writeByte(7); // TextCell
        o.writeUTF(""); common(o, -1, 10, 100, 100, 20, 8);
        o.writeByte(6); o.writeUTF(""); o.writeByte(8); o.writeByte(0);
        o.writeInt(900057004); o.writeByte(12); // GridMenu, frame style 9
        o.writeUTF(""); common(o, -1, 0, 130, 120, 60, 8);
        o.writeByte(3); o.writeShort(40); o.writeShort(40); o.writeShort(40);
        o.writeByte(2); o.writeByte(30); o.writeByte(30);
        o.writeByte(1); o.writeByte(4); o.writeByte(0);
        o.writeInt(57005); o.writeByte(11); // PageView, not marked
        o.writeUTF("T"); common(o, -1, 0, 200, 120, 40, 0);
        o.writeUTF("hello"); o.writeByte(0);
        return bytes.toByteArray();
    }

    private static ActionPage load(byte[] data) throws Exception {
        Method m = WindowManager.class.getDeclaredMethod("loadWndFromFile", Screen.class, int.class);
        m.setAccessible(true);
        WindowManager.cachedUiData = data; // the server-sent layout path reads these bytes
        return (ActionPage) m.invoke(WindowManager.getInstance(), new ActionPage(0, 0, 0, 0), 57);
    }

    @Test
    public void layoutIsReadIntoItsWidgets() throws Exception {
        ActionPage wnd = load(layout());
        assertEquals(57000, wnd.typeId);
        assertEquals(57003, wnd.pressedState);
        assertEquals(Arrays.asList("OK", "Back"), Arrays.asList(wnd.lines));

        LabelItem label = (LabelItem) wnd.getChild2(1); // local ids get the window's block added
        assertEquals(57001, label.typeId);
        assertEquals(2, label.kind);
        assertEquals("Name", label.getText());
        assertEquals(10, label.posX);
        assertEquals(20, label.posY);
        assertEquals(16777215, label.color); // no state images: white text

        ChargeItem list = (ChargeItem) wnd.getChild2(57002);
        assertEquals(57005, list.normalState);
        assertEquals(Arrays.asList("Yes", "No", "Maybe"), Arrays.asList(list.getItemTexts()));

        TextCell field = (TextCell) wnd.getChild2(3);
        assertEquals(6, field.getMaxSize());
        assertEquals(2, field.settings[1]); // markup 8: number input

        GridMenu grid = (GridMenu) wnd.getChild2(4);
        assertEquals(57004, grid.typeId);
        assertEquals(2, grid.state); // frame style 9
        assertEquals(6, grid.getItemCount());
        assertEquals(4, grid.getOrder());
        assertEquals(120, grid.width);

        assertTrue(wnd.getChild2(5) instanceof PageView);
        assertNull(wnd.getChildren().get(57005)); // unmarked: registered but not shown
        assertSame(grid, wnd.getChildren().get(57004));
        assertSame(wnd, grid.host);
    }

    @Test
    public void truncatedLayoutKeepsTheWidgetsReadSoFar() throws Exception {
        byte[] full = layout();
        // Cut inside the ChargeItem block: the label survives, the rest is dropped.
        ActionPage wnd = load(Arrays.copyOf(full, indexOf(full, 57002) + 10));
        assertNotNull(wnd);
        assertTrue(wnd.getChild2(1) instanceof LabelItem);
        assertNull(wnd.getChild2(2));
    }

    private static int indexOf(byte[] data, int value) {
        int i = 0;
        while (ByteBuffer.wrap(data, i, 4).getInt() != value) {
            i++;
        }
        return i;
    }
}
