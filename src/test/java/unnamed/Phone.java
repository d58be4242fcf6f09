package unnamed;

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
}
