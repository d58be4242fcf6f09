/*
 * Checks RecordStoreUtil on the emulator's in-memory record stores. A string record always sits in
 * record one, and a second write replaces it. A map slot's save keeps an earlier block wherever a
 * later save passes null. A read of a store that lacks record one still closes the store.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreUtilTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    @Test
    public void aStringRecordIsRecordOneAndASecondWriteReplacesIt() throws Exception {
        assertNull(RecordStoreUtil.readStringRecord("PET_OL_Login_Line", 1));
        RecordStoreUtil.writeStringRecord("PET_OL_Login_Line", 1, "0|1|7|key|\u56fd");
        RecordStoreUtil.writeStringRecord("PET_OL_Login_Line", 1, "1|0|8|key|\u56fd");
        assertEquals("1|0|8|key|\u56fd", RecordStoreUtil.readStringRecord("PET_OL_Login_Line", 1));
        RecordStore store = RecordStore.openRecordStore("PET_OL_Login_Line", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void aMapSlotKeepsAStoredBlockWhenALaterSaveBringsNone() {
        RecordStoreUtil.saveRecords(41, 1234, new byte[] {7, 8}, null, new byte[][] {{5}}, new byte[] {9});
        RecordStoreUtil.saveRecords(41, 5678, null, new byte[] {6}, null, null);
        // Record one takes the later number as four big-endian bytes: 0x162E is 5678. Records 2, 4
        // and 5 keep the first save's blocks, and record 3 takes the second save's.
        assertArrayEquals(new byte[] {0, 0, 0x16, 0x2E}, RecordStoreUtil.loadRecord(41, 1));
        // Each block is stored after its four-byte length, so {7, 8} becomes 0, 0, 0, 2, 7, 8.
        assertArrayEquals(new byte[] {0, 0, 0, 2, 7, 8}, RecordStoreUtil.loadRecord(41, 2));
        assertArrayEquals(new byte[] {0, 0, 0, 1, 6}, RecordStoreUtil.loadRecord(41, 3));
        // An array of blocks is written as its count, then each block with its own length.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 5}, RecordStoreUtil.loadRecord(41, 4));
        assertArrayEquals(new byte[] {0, 0, 0, 1, 9}, RecordStoreUtil.loadRecord(41, 5));
    }

    @Test
    public void aStoreWithoutRecordOneIsClosedAgainAfterTheRead() throws Exception {
        RecordStore store = RecordStore.openRecordStore("noRecordOne", true);
        store.addRecord(new byte[] {1}, 0, 1);
        store.addRecord(new byte[] {2}, 0, 1);
        // Deleting record 1 leaves only record 2, so the store holds records but has no record
        // one.
        store.deleteRecord(1);
        store.closeRecordStore();
        assertNull(RecordStoreUtil.readFirstRecord("noRecordOne"));
        RecordStore.deleteRecordStore("noRecordOne"); // refused while the read left the store open
    }
}
