package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MicroEmulator's headless phone once per test JVM (Surefire forks one per test class),
 * so that the MIDP classes (fonts, images, record stores) work in tests.
 */
public final class Phone {

    private static boolean started;

    /** A MIDlet that shows nothing, for tests that only need the phone. */
    public static final class BlankMidlet extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    public static synchronized void start(String midletClass) {
        if (!started) {
            System.setProperty("java.awt.headless", "true");
            // The proxy the client's HTTP goes through is this machine (the stand-in's port).
            System.setProperty("proxy.address", "127.0.0.1:5916");
            // The emulator's own class loader rewrites resource reads to the MIDlet's jar, as a
            // phone does, so the MIDlet's classes are not the ones the test class path loads.
            Headless.main(new String[] {"--rms", "memory", midletClass});
            started = true;
        }
    }

    public static void start() {
        start(BlankMidlet.class.getName());
    }

    /**
     * Makes the game canvas (dialogs reach it) and waits until its thread has made its channels,
     * so that a socket channel captured afterwards is not replaced under a running test.
     */
    public static void startGameView() throws InterruptedException {
        GameView.getInstance();
        for (int i = 0; i < 100 && NetMessageHandler.getInstance().primaryChannel == null; i++) {
            Thread.sleep(50);
        }
    }

    /** Hands every packet the socket channel is given to sent, one array each. */
    public static void captureSocketChannel(final java.util.Vector sent) {
        NetMessageHandler handler = NetMessageHandler.getInstance();
        handler.secondaryChannel = new BaseThread() {
            public void handleData(byte[] data) {
                sent.addElement(data);
            }
        };
        new Network(handler);
    }

    /** Waits up to ten seconds for the started MIDlet to show something. */
    public static Object current() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            Object shown = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
            if (shown != null) {
                return shown;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Feeds one packet as the stand-in writes it (Byte, Short, Integer, String fields). */
    public static void receive(int code, Object... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(code);
        for (Object f : fields) {
            if (f instanceof Byte) {
                out.writeByte(2);
                out.writeByte((Byte) f);
            } else if (f instanceof Short) {
                out.writeByte(3);
                out.writeShort((Short) f);
            } else if (f instanceof Integer) {
                out.writeByte(4);
                out.writeInt((Integer) f);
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

    /** Opens a window from its shipped layout, as a server page without layout bytes opens it. */
    public static Screen open(int wndId) throws IOException {
        WindowManager.cachedUiData = layout(wndId);
        Screen window = WindowManager.getInstance().getOrOpenWnd(wndId);
        WindowManager.cachedUiData = null;
        return window;
    }

    /** The shipped layout of a window, read as the server-sent layout path reads it. */
    public static byte[] layout(int wndId) throws IOException {
        InputStream in = Phone.class.getResourceAsStream("/" + wndId + ".ui");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            bytes.write(b);
        }
        return bytes.toByteArray();
    }
}
