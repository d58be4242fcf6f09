/*
 * Sends hand-built server packets through Network.handlePacket and checks their effect: a chat
 * line, a newly opened window, or an IOException for a bad field tag. It also covers Decoder,
 * reading both a named-entry archive and a plain data block. Before each test the handler's
 * secondary channel is swapped for a bare BaseThread, a Network is made on that handler, and the
 * chat list is emptied so a test can count exactly what its own packet added.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class NetworkTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    @Before
    public void quietChannels() {
        NetMessageHandler handler = NetMessageHandler.getInstance();
        handler.secondaryChannel = new BaseThread(); // sends go nowhere
        new Network(handler);
        GameWorld.chatList = new Vector();
    }

    private static DataInputStream packet(byte[] bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    @Test
    public void aServerEventGoesToHandleServerEventWithItsFields() throws IOException {
        // 2011 (GM chat): int code, str message "hi", str sender "GM", str extra "", int kind, int window
        Network.handlePacket(packet(new byte[] {0x07, (byte) 0xDB, 4, 0, 0, 0, 0, 6, 0, 2, 'h', 'i',
                6, 0, 2, 'G', 'M', 6, 0, 0, 4, 0, 0, 0, 0, 4, 0, 0, 0, 0}));
        // The line is the sender in brackets, then a full-width colon (U+FF1A), then the message.
        assertEquals(Arrays.asList("[GM]\uFF1Ahi"), GameWorld.chatList);
    }

    @Test
    public void anUnknownTagIsRefusedBeforeAnythingIsDispatched() {
        try {
            // Tag 5 follows the first int field. It is not a known tag, so handlePacket throws,
            // and the still-empty chat list shows that nothing was dispatched first.
            Network.handlePacket(packet(new byte[] {0x07, (byte) 0xDB, 4, 0, 0, 0, 0, 5, 1}));
            fail("tag 5 was accepted");
        } catch (IOException expected) {
            assertEquals(0, GameWorld.chatList.size());
        }
    }

    @Test
    public void theLayoutReplyTo1608OpensTheWindowFromItsBytes() throws IOException {
        ByteArrayOutputStream layout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(layout);
        out.writeInt(77000); // window 77
        out.writeByte(1);
        out.writeUTF("OK/Back");
        out.write(new byte[] {-1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 100, 0, 80}); // states, x y w h
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(-1);
        out.write(new byte[] {0, -1, 0, 0, 0, 0}); // options, focus, a, b, layout mode, no widgets
        byte[] ui = layout.toByteArray();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        out = new DataOutputStream(reply);
        // This is code 1608 (0x0648), a short 1, then window id 77 as an int, then tag 7 followed
        // by a two-byte length and the layout bytes.
        out.write(new byte[] {0x06, 0x48, 3, 0, 1, 4, 0, 0, 0, 77, 7});
        out.writeShort(ui.length);
        out.write(ui);
        // The window must be absent beforehand, so that finding it afterwards proves the reply
        // opened it.
        assertNull(WindowManager.getInstance().findWnd(77));
        Network.handlePacket(packet(reply.toByteArray()));
        Screen window = WindowManager.getInstance().findWnd(77);
        assertNotNull(window);
        // The line string "OK/Back" is split at the slash into the window's two lines.
        assertArrayEquals(new String[] {"OK", "Back"}, window.lines);
    }

    @Test
    public void anArchiveFindsItsEntriesByNameAndAMissingOneIsNull() throws IOException {
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(archive);
        out.writeShort(2);
        out.writeUTF("str.txt");
        out.writeInt(3);
        out.write(new byte[] {'_', 'a', ':'});
        out.writeUTF("s1.mid");
        out.writeInt(1);
        out.write(9);
        // Each entry is a UTF name, an int length and that many bytes. readEntry returns the bytes
        // for a listed name and null for any other.
        Decoder decoder = new Decoder(new ByteArrayInputStream(archive.toByteArray()));
        assertEquals(Arrays.asList("str.txt", "s1.mid"), decoder.listEntries());
        assertArrayEquals(new byte[] {9}, decoder.readEntry("s1.mid"));
        assertNull(decoder.readEntry("s2.mid"));
    }

    @Test
    public void aDataBlockDecodesToItsBytesWithThePrefixKept() {
        // The leading 0, 3 is kept in the output, so decoding returns all five bytes unchanged.
        byte[] block = {0, 3, 1, 2, 3};
        assertArrayEquals(block, new Decoder(block).decode());
    }
}
