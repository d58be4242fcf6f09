/*
 * Tests PackedReader's record format by placing bytes directly into a reader instead of loading a
 * resource. Every record is a length byte followed by values. In each value, the top two bits of
 * the first byte choose the width: 00 for 6 bits, 01 for 14, 10 for 30 and 11 for a 5-byte value.
 * hasNext opens the next record, while peekInt and readObject take values from the open one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class PackedReaderTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    /**
     * A reader over the given file bytes. Resources can't be read in a test, so the reader is made
     * for a missing resource and then given the bytes and read their count as its constructor does.
     */
    private static PackedReader reader(int... file) throws Exception {
        // Bytes are passed as ints so that values above 127 can be written plainly; the cast keeps
        // the low eight bits.
        byte[] bytes = new byte[file.length];
        for (int i = 0; i < file.length; i++) {
            bytes[i] = (byte) file[i];
        }
        PackedReader reader = new PackedReader("/missing.o");
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        field("stream").set(reader, stream);
        Method readInt = PackedReader.class.getDeclaredMethod("readInt", byte.class);
        readInt.setAccessible(true);
        // The first byte holds the record count, decoded by the reader's own readInt, so 0x05
        // gives five records and 0x09 gives nine.
        field("recordCount").set(reader, readInt.invoke(reader, (byte) stream.read()));
        // Starting at zero means no record is open until the first hasNext.
        field("remaining").set(reader, 0);
        return reader;
    }

    private static Field field(String name) throws Exception {
        Field field = PackedReader.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void theServerAddressFileReadsAsOneValuePerRecord() throws Exception {
        // /connect_b.o for 127.0.0.1:5916, read the way NetMessageHandler.getServerAddress reads it
        PackedReader reader = reader(0x05, 0x02, 0x40, 0x7F, 0x01, 0x00, 0x01, 0x00, 0x01, 0x01,
                0x02, 0x57, 0x1C);
        StringBuilder values = new StringBuilder();
        // Each record holds one value. For example, 0x40 0x7F has width bits 01 and gives 127, and
        // 0x57 0x1C drops those bits to give 0x171C, which is 5916.
        while (reader.hasNext()) {
            values.append(reader.peekInt()).append(' ');
        }
        assertEquals("127 0 0 1 5916 ", values.toString());
    }

    @Test
    public void eachWidthIsTwosComplementWithBit0x20AsTheSign() throws Exception {
        PackedReader reader = reader(0x09,
                0x01, 0x1F, 0x01, 0x20, 0x01, 0x3F, // 6 bits: 31, -32, -1
                0x02, 0x7F, 0xDF, 0x02, 0x60, 0x00, // 14 bits: -33, -8192
                0x04, 0x80, 0x01, 0x86, 0xA0, 0x04, 0xBF, 0xFE, 0x79, 0x60, // 30 bits: 100000, -100000
                0x04, 0x9F, 0xFF, 0xFF, 0xFF, // 30 bits: 0x1FFFFFFF
                0x05, 0xC0, 0x80, 0x00, 0x00, 0x00); // 5 bytes, peekInt only: Integer.MIN_VALUE
        // 0x1FFFFFFF is the largest positive 30-bit value, because 0x20000000 is the 30-bit sign
        // bit.
        int[] expected = {31, -32, -1, -33, -8192, 100000, -100000, 0x1FFFFFFF, Integer.MIN_VALUE};
        for (int value : expected) {
            assertTrue(reader.hasNext());
            assertEquals(value, reader.peekInt());
        }
    }

    @Test
    public void readObjectGivesStringsAndIntsUntilTheRecordIsSpent() throws Exception {
        // one record of 14 bytes: "NOKIA_N73" (c0 09 + 9 bytes), 231 (40 e7), -3 (3d)
        PackedReader reader = reader(0x02, 0x0E, 0xC0, 0x09, 'N', 'O', 'K', 'I', 'A', '_', 'N', '7', '3',
                0x40, 0xE7, 0x3D, 0x01, 0x07);
        // The first record's length is 14 (0x0E). The string comes first, then 0x40 0xE7 gives
        // 231, and 0x3D gives 0x3D − 0x40 = −3 because its 0x20 bit is set.
        assertTrue(reader.hasNext());
        assertEquals("NOKIA_N73", reader.readObject());
        assertEquals(Integer.valueOf(231), reader.readObject());
        assertEquals(Integer.valueOf(-3), reader.readObject());
        // All 14 bytes are now used, so readObject returns null until hasNext opens the second
        // record.
        assertNull(reader.readObject());
        assertTrue(reader.hasNext());
        assertEquals(Integer.valueOf(7), reader.readObject());
        assertFalse(reader.hasNext());
    }
}
