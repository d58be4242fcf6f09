/*
 * Checks DataWriter's bytes: writeShort restarts the buffer with a two-byte code, and writeItem
 * puts a tag (2 byte, 3 short, 4 int, 6 string) before each big-endian value.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DataWriterTest {

    @Test
    public void fieldsAreWrittenWithTheirTags() {
        DataWriter writer = new DataWriter();
        writer.writeShort(1005);
        writer.writeItem(new ByteValue((byte) 7));
        writer.writeItem(new ShortValue((short) 300));
        writer.writeItem(new IntItem(70000));
        Variant text = new Variant();
        text.setStringValue("\u56fd");
        writer.writeItem(text);
        // 1005 = 0x03ED, 300 = 0x012C, 70000 = 0x00011170; the string's length 3 precedes its
        // UTF-8 bytes.
        assertArrayEquals(new byte[] {0x03, (byte) 0xED, 2, 7, 3, 0x01, 0x2C, 4, 0, 1, 0x11, 0x70,
                6, 0, 3, (byte) 0xE5, (byte) 0x9B, (byte) 0xBD}, writer.bytes.toByteArray());
    }

    @Test
    public void writeShortStartsAPacketAfresh() {
        DataWriter writer = new DataWriter();
        writer.writeIntValue(5);
        writer.writeShort(1608);
        assertArrayEquals(new byte[] {0x06, 0x48}, writer.bytes.toByteArray());
    }
}
