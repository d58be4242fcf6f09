package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the resource archives (/data.o, /data1.o, /data2.o, /sound.o) and the data blocks that
 * the maps, sprites and server-sent windows carry.
 *
 * Archive layout (big-endian, as DataInputStream reads it): short count, then per entry
 * UTF name, int length and length bytes stored as they are. The whole archive is read in the
 * constructor, so readEntry still works after the caller has closed the stream.
 *
 * A data block is stored as it is (no compression): decode() and getData() return the same
 * bytes, the 2-byte prefix that several callers skip included.
 */
public final class Decoder {
    private Vector names;
    private Hashtable entries;
    private byte[] data;

    public Decoder(InputStream stream) throws IOException {
        names = new Vector();
        entries = new Hashtable();
        DataInputStream dis = new DataInputStream(stream);
        int count = dis.readShort();
        for (int i = 0; i < count; i++) {
            String name = dis.readUTF();
            int length = dis.readInt();
            byte[] entry = new byte[length];
            dis.readFully(entry);
            names.addElement(name);
            entries.put(name, entry);
        }
    }

    public Decoder(byte[] packed) {
        data = packed;
    }

    /**
     * The entry names in archive order.
     */
    public final Vector listEntries() {
        return names;
    }

    /**
     * The bytes of the named entry, or null if the archive has no such entry.
     */
    public final byte[] readEntry(String name) {
        if (entries == null || name == null) {
            return null;
        }
        return (byte[]) entries.get(name);
    }

    public final byte[] decode() {
        return data;
    }

    public final byte[] getData() {
        return data;
    }
}
