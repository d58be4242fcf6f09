/*
 * Reads a packed resource made of a record count followed by records that hold variable-length
 * signed integers and length-prefixed UTF-8 strings. The constructor reads the count. When the
 * current record is used up, hasNext reads the next record's byte length into remaining, and
 * readObject or peekInt then decode values from it. Each decode lowers remaining by the bytes it
 * took, and that is what ends a record. Exceptions are printed and the value keeps its default.
 */
package unnamed;

import java.io.InputStream;

public final class PackedReader {

    /**
     * Null when the resource could not be opened, and again after hasNext closes it at the end.
     */
    private InputStream stream;

    /**
     * Stays 0 when the resource is missing, so hasNext then returns false at once.
     */
    private int recordCount;

    private int recordIndex;

    /**
     * Bytes left in the current record; zero or less makes the next hasNext call start a new
     * record.
     */
    private int remaining;

    public PackedReader(String resourceName) {
        this.stream = GameUtil.openResource(resourceName);
        PackedReader reader = this;
        try {
            if (reader.stream != null) {
                reader.recordCount = reader.readInt((byte) reader.stream.read());
            }
            // Reset because readInt lowered remaining by the width of the count itself.
            reader.remaining = 0;
            reader.recordIndex = 0;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public final boolean hasNext() {
        if (this.recordIndex >= this.recordCount) {
            if (this.remaining <= 0 && this.stream != null) {
                try {
                    this.stream.close();
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                this.stream = null;
            }
            return false;
        }
        if (this.remaining <= 0) {
            ++this.recordIndex;
            try {
                // The assignment lands after readInt returns, so the length prefix's own bytes are
                // not charged against the record, only its contents.
                this.remaining = this.readInt((byte) this.stream.read());
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        return true;
    }

    public final Object readObject() {
        if (this.remaining <= 0) {
            return null;
        }
        Object result = null;
        try {
            int head = this.stream.read();

            // both top bits set: a string whose 14-bit length spans this byte and the next
            if ((head & 192) == 192) {
                short length = (short) this.stream.read();
                length = (short) ((head & 63) << 8 | length);
                // The two header bytes are charged along with the string: head 0xC1 then 0x05
                // gives length 0x105 = 261 and lowers remaining by 263.
                this.remaining -= length + 2;
                result = GameUtil.readUtf8String(stream, length);
            } else {
                result = new Integer(this.readInt((byte) head));
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return result;
    }

    // top two bits select 1, 2, 4 or 5 bytes; bit 0x20 is the sign of the first byte's payload
    private int readInt(byte firstByte) {
        int marker = (firstByte & 192);
        // Example: 0x3F sign-extends to 63, ORed with 0xC0 gives 255, and the one-byte branch
        // casts that to -1.
        int tag = ((firstByte & 0x20) == 0 ? (firstByte & 63) : firstByte | 192);
        int result = 0;
        try {
            if (marker == 0) {
                result = (byte) tag;
            } else if (marker == 64) {
                short lowByte = (byte) stream.read();
                result = (short) ((tag << 8 | lowByte & 255));
            } else if (marker == 128) {
                result = tag;
                for (int j = 0; j < 3; ++j) {
                    byte b = (byte) this.stream.read();
                    result = result << 8 | b & 255;
                }
            } else if (marker == 192) {
                // The four following bytes shift the tag entirely out of the 32-bit int, so the
                // value is just those bytes, big-endian.
                result = tag;
                for (int j = 0; j < 4; ++j) {
                    byte b = (byte) this.stream.read();
                    result = result << 8 | b & 255;
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        // The width charged comes from the decoded value's range, not from the marker: 0x45 0x10
        // decodes to (5 << 8) | 0x10 = 1296, which lies within -8192..8191 and counts as 2 bytes.
        byte consumed = 0;
        int value = result;
        if (value <= 31 && value >= -32) {
            consumed = 1;
        } else if (value <= 8191 && value >= -8192) {
            consumed = 2;
        } else if (value <= 0x1FFFFFFF && value >= -0x20000000) {
            consumed = 4;
        } else if (value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE) {
            consumed = 5;
        }

        this.remaining -= consumed;
        return result;
    }

    /**
     * Consumes one integer from the current record, so a second call returns the next value; -1
     * once the record is used up.
     */
    public final int peekInt() {
        if (this.remaining <= 0) {
            return -1;
        }
        int value = 0;
        try {
            byte b = (byte) this.stream.read();
            value = this.readInt(b);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return value;
    }

}
