/*
 * Checks how outgoing packets are laid out, both on the socket channel and in the POST body that
 * HttpSender builds. The socket tests capture each packet into sent, one byte array per packet.
 * The HTTP tests register a connection scheme with MicroEmulator's ImplFactory whose connections
 * are dynamic proxies, so the POST body can be read back or every response made to fail. Each
 * field is a tag byte followed by its big-endian value: 2 for a byte, 3 for a short, 4 for an int.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

public class MessengerTest {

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

    @Test
    public void aPacketIsItsCodeThenItsTaggedFields() {
        // Code 1005 is written as 0x03ED. Then 7 becomes tag 4 plus four bytes, 2 becomes tag 2
        // plus one byte, and 3 and 4 each become tag 3 plus two bytes.
        Messenger.sendPacket(1005, new IntItem(7), new ByteValue((byte) 2), new ShortValue((short) 3),
                new ShortValue((short) 4));
        assertArrayEquals(new byte[] {0x03, (byte) 0xED, 4, 0, 0, 0, 7, 2, 2, 3, 0, 3, 3, 0, 4},
                (byte[]) sent.elementAt(0));
    }

    @Test
    public void theArrayFormTakesTheCodeFromItsFirstItem() {
        // The first ShortValue, 1022 (0x03FE), becomes the code and is not repeated as a field.
        // The rest follow as 3, 0, 1 and 4, 0, 0, 0, 5.
        Messenger.sendPacket(new Variant[] {new ShortValue((short) 1022), new ShortValue((short) 1), new IntItem(5)});
        assertArrayEquals(new byte[] {0x03, (byte) 0xFE, 3, 0, 1, 4, 0, 0, 0, 5}, (byte[]) sent.elementAt(0));
    }

    @Test
    public void aPingIsTheBareCode1529() {
        // A ping has no fields, so its packet is just the code, 0x05F9.
        Messenger.sendPing(1);
        assertArrayEquals(new byte[] {0x05, (byte) 0xF9}, (byte[]) sent.elementAt(0));
    }

    @Test
    public void httpPostCarriesLengthSessionSequenceCountAndFramedPackets() throws Exception {
        // A capture:// connection keeps the POST body; its response code 0 ends the exchange.
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The proxy returns the body stream from openOutputStream. Every method returning int
        // answers 0, the response code among them, and any other method answers null.
        final HttpConnection http = (HttpConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("openOutputStream")) {
                        return body;
                    }
                    return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
                });
        ImplFactory.registerGCF("capture", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ConnectorDelegate.class}, (proxy, method, args) -> http));
        HttpSender sender = new HttpSender();
        sender.worker = NetMessageHandler.getInstance();
        sender.title = "capture://login";
        // These static counters go into the body header as ints, 7 then 9.
        BaseThread.threadCount = 7;
        BaseThread.sequence = 9;
        sender.runner = Thread.currentThread(); // queue both packets before one POST is built
        sender.handleData(new byte[] {0x04, 0x2B});
        sender.handleData(new byte[] {0x06, 0x48, 2, 1});
        sender.run();
        // Trace of the body: 0, 19 is the length of what follows (4 + 4 + 1 + 4 + 6). Then come 7,
        // 9 and the count 2. Each packet is prefixed by a length that includes those two prefix
        // bytes, so 4 for the two-byte packet and 6 for the four-byte one.
        assertArrayEquals(new byte[] {0, 19, 0, 0, 0, 7, 0, 0, 0, 9, 2,
                0, 4, 0x04, 0x2B, 0, 6, 0x06, 0x48, 2, 1}, body.toByteArray());
    }

    @Test
    public void aFailingResponseIsRetriedFiveTimesClosingEachConnection() throws Exception {
        // One-element arrays let the lambdas count opens and closes, because a lambda can only
        // capture effectively final locals.
        final int[] opened = new int[1], closed = new int[1];
        ImplFactory.registerGCF("drop", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ConnectorDelegate.class}, (p, m, a) -> {
                    opened[0]++;
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpConnection.class},
                            (proxy, method, args) -> {
                                // Every attempt fails when it reads the response code.
                                if (method.getName().equals("getResponseCode")) {
                                    throw new java.io.IOException("network dropped");
                                }
                                if (method.getName().equals("openOutputStream")) {
                                    return new ByteArrayOutputStream();
                                }
                                if (method.getName().equals("close")) {
                                    closed[0]++;
                                }
                                return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
                            });
                }));
        HttpSender sender = new HttpSender();
        sender.worker = NetMessageHandler.getInstance();
        sender.title = "drop://login";
        sender.runner = Thread.currentThread();
        sender.handleData(new byte[] {0x04, 0x2B});
        // run returns only after the last retry has failed. Equal open and close counts show that
        // each of the six connections was closed.
        sender.run();
        assertEquals(6, opened[0]); // the request and five retries
        assertEquals(6, closed[0]);
    }
}
