/*
 * Part of the STAND-IN GAME SERVER (stubs/GameServer.java): writes the window layouts that the
 * stand-in sends as server pages (1608 short 1, int window, bytes layout), in the format the
 * client's WindowManager.loadWndFromFile and the widget readers take, the same format that
 * tools/make_resources.py writes for the shipped layouts. Drawn for a 240x320 screen.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;

final class Layout {
    /** Layout mode 7: the client scales sizes and positions to its screen. */
    static final int SCALE = 7;
    /** Widget option: shown at open. */
    static final int SHOWN = 0x08;
    /** The window link of a server page: its keys and labels go through ActionPage's generic path. */
    static final int SERVER_PAGE = -26858;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private int count;
    private final ByteArrayOutputStream widgets = new ByteArrayOutputStream();
    private final DataOutputStream w = new DataOutputStream(widgets);
    private final int window;

    /**
     * A window: title "heading/left soft key/right soft key"; focus is the child (id % 1000)
     * focused at open, back the child that the Back key confirms, -1 none.
     */
    Layout(int window, String title, int focus, int back) {
        this(window, title, focus, back, SERVER_PAGE);
    }

    /** A window with the given window link: -1 for a window its own code draws and drives. */
    Layout(int window, String title, int focus, int back, int link) {
        this.window = window;
        try {
            out.writeInt(window * 1000);
            out.writeByte(1);
            out.writeUTF(title);
            common(out, 0, 0, 240, 320, new int[] {-1, back, -1, -1}, link, 0);
            out.writeByte(focus);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(SCALE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** nav: the neighbour children left, right, up, down (id % 1000), -1 none. */
    private static void common(DataOutputStream o, int x, int y, int wd, int h, int[] nav, int link, int options) throws IOException {
        for (int n : nav) o.writeShort(n);
        o.writeShort(x); o.writeShort(y); o.writeShort(wd); o.writeShort(h);
        o.writeInt(0); // colour
        o.writeInt(0); // param
        o.writeShort(link);
        o.writeByte(options);
    }

    private DataOutputStream head(int child, int type, int x, int y, int wd, int h, int[] nav) throws IOException {
        count++;
        w.writeInt(window * 1000 + child);
        w.writeByte(type);
        w.writeUTF("");
        common(w, x, y, wd, h, nav, -1, SHOWN);
        return w;
    }

    /** A label; firing on it sends 1608/2 with its id (window * 1000 + child). */
    Layout label(int child, int x, int y, int wd, int h, String text, int... nav) {
        try {
            head(child, 2, x, y, wd, h, nav(nav));
            w.writeUTF(text);
            w.writeInt(0); w.writeByte(0); w.writeByte(0); w.writeByte(0); w.writeByte(SCALE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Text over several lines. */
    Layout text(int child, int x, int y, int wd, int h, String text, int... nav) {
        try {
            head(child, 11, x, y, wd, h, nav(nav));
            w.writeUTF(text);
            w.writeByte(SCALE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** An option list of rows of the given height. */
    Layout list(int child, int x, int y, int wd, int h, int rowHeight, String[] items, int... nav) {
        try {
            head(child, 4, x, y, wd, h, nav(nav));
            w.writeByte(0);
            w.writeUTF(String.join("_", items));
            w.writeByte(2); w.writeByte(wd); w.writeByte(rowHeight);
            w.writeInt(0); w.writeByte(SCALE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** A text field of at most maxLength characters. */
    Layout edit(int child, int x, int y, int wd, int h, int maxLength, int... nav) {
        try {
            head(child, 7, x, y, wd, h, nav(nav));
            w.writeByte(maxLength);
            w.writeUTF("");
            w.writeByte(0); w.writeByte(SCALE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    private static int[] nav(int[] nav) {
        int[] n = {-1, -1, -1, -1};
        System.arraycopy(nav, 0, n, 0, Math.min(4, nav.length));
        return n;
    }

    byte[] bytes() {
        try {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            all.write(bytes.toByteArray());
            all.write(count);
            all.write(widgets.toByteArray());
            return all.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
