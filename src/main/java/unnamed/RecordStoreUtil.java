/*
 * Persists game data in MIDP record stores: single-record stores written through writeRecordStore
 * and read back through readStoreRecord or loadUiData, per-slot five-record saves under
 * GameUtil.versionTag + "MA" + slot, UTF string records, and cleanup of cached and "ui" stores.
 * Every payload is built in memory with DataOutputStream as length-prefixed blocks, so a reader
 * must consume fields in exactly the order its writer emitted them. Most methods open and close a
 * store within one call, while writeRecordStore and readStoreRecord share the static currentStore
 * field instead of a local. Failures are mostly printed and turned into null, false or a deleted
 * store; writeStringRecord instead rethrows.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreUtil {
    /**
     * Names queued for clearCachedFiles, which deletes the "png", "dat" and "img" stores for each
     * name and drains the list; 5 is only the initial capacity.
     */
    public static Vector pendingNames = new Vector(5);
    /**
     * Store handle shared by writeRecordStore and readStoreRecord; each assigns it on open, and
     * writeRecordStore sets it back to null after a successful close.
     */
    private static RecordStore currentStore = null;
    /**
     * Record IDs of the five records saveRecords adds to an empty slot store, in call order; a new
     * MIDP store hands out ID 1 first, so the header lands on 1 and the four data blocks on 2 to
     * 5.
     */
    public static byte headerRecordId = 1;
    public static byte dataRecordId1 = 2;
    public static byte dataRecordId2 = 3;
    public static byte dataRecordId3 = 4;
    public static byte dataRecordId4 = 5;

    /**
     * Deletes the three cached stores for every queued name, then sleeps one second on the calling
     * thread before returning.
     */
    public static void clearCachedFiles(boolean flag) {
        String pngPrefix = "png";
        String datPrefix = "dat";
        String imgPrefix = "img";
        // The count is taken before the loop because each pass shrinks the list; re-reading size()
        // would stop early, e.g. with 4 names after only 2 passes.
        int count = pendingNames.size();

        for(int i = 0; i < count; ++i) {
            // Always element 0: removing it shifts the rest forward, so the list drains from the
            // front, and removeElement drops the first equal entry, which is this one.
            String name = (String)pendingNames.elementAt(0);
            deleteRecordStore(pngPrefix + name);
            deleteRecordStore(datPrefix + name);
            deleteRecordStore(imgPrefix + name);
            pendingNames.removeElement(name);
        }

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Opening with create set to true makes sure the store exists, so deleteRecordStore does not
     * fail on a name never created; RMS refuses to delete an open store, hence the close first.
     * Errors are printed, not thrown.
     */
    private static void deleteRecordStore(String name) {
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            store.closeRecordStore();
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the bytes of record ID 1 of an existing store, or null when the store is missing,
     * the record is absent or any read fails; the store is never created here.
     */
    public static byte[] readFirstRecord(String name) {
        byte[] data = null;
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(name, false);
            // The enumeration is scanned for ID 1 so that a missing record leaves data null
            // instead of raising InvalidRecordIDException.
            RecordEnumeration records = store.enumerateRecords(null, null, false);
			int recordId = 0;
            boolean found = false;

            while(records.hasNextElement()) {
                recordId = records.nextRecordId();
                if (recordId == 1) {
                    found = true;
                    break;
                }
            }

            // Record 1 is read only when found; the store is closed in every case.
            if (found) {
                data = store.getRecord(recordId);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        } finally {
            closeStore(store);
        }

        // The 100 ms pause follows only the normal path; the catch returns null before reaching
        // it.
        try {
            Thread.sleep(100L);
        } catch (InterruptedException ignored) {
        }

        return data;
    }

    /**
     * Works like readFirstRecord for any record ID, but decodes the bytes as one writeUTF string;
     * returns null when the store or record is missing or decoding fails.
     */
    public static String readStringRecord(String name, int recordIndex) {
        String result = null;
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(name, false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            int recordId = recordIndex;
            boolean found = false;

            while(records.hasNextElement()) {
                recordId = records.nextRecordId();
                if (recordId == recordIndex) {
                    found = true;
                    break;
                }
            }

            if (found) {
                byte[] record = store.getRecord(recordId);
                ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
				DataInputStream dataInput = new DataInputStream(byteInput);
                // Reads a 2-byte length followed by modified UTF-8, the layout writeStringRecord
                // produces; only the first string in the record is decoded.
                result = dataInput.readUTF();
                dataInput.close();
                byteInput.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        } finally {
            closeStore(store);
        }

        return result;
    }

    /**
     * Creates the store if needed and stores value as a UTF string in record ID 1, replacing it
     * when that record exists.
     */
    public static void writeStringRecord(String name, int recordIndex, String value) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            boolean found = false;

            int recordId;
            while(records.hasNextElement()) {
                recordId = records.nextRecordId();
                if (recordId == 1) {
                    found = true;
                    break;
                }
            }

            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			dataOutput.writeUTF(value);
            byte[] bytes = byteOutput.toByteArray();
            // When record 1 is absent, addRecord appends, and the new record gets ID 1 only if the
            // store has never held a record.
            if (found) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }

            byteOutput.close();
            dataOutput.close();
            store.closeRecordStore();
        } catch (Throwable e) {
            closeStore(store);
            throw rethrow(e);
        }

    }

    /**
     * Public twin of deleteRecordStore: create, close, then delete, so the delete always finds a
     * closed, existing store; errors are printed.
     */
    public static void removeRecordStore(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            store.closeRecordStore();
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes every store whose name starts with "ui", the prefix saveUiData uses; any exception,
     * including a failed delete, silently ends the scan.
     */
    public static void deleteUiStores() {
        try {
            // listRecordStores returns null rather than an empty array when the suite owns no
            // stores.
            String[] names = RecordStore.listRecordStores();
            if (names != null) {
                for(int i = 0; i < names.length; ++i) {
					String prefix = names[i].substring(0, 2);
					if (prefix.equals("ui")) {
						RecordStore.deleteRecordStore(names[i]);
					}
				}
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Serialises int 0, the text count, each text as UTF, then the data length and bytes, and
     * keeps it as the single record of store "ui" + id, e.g. id 7 gives "ui7". Null texts or data
     * throw inside the try and return false, as does a failed write.
     */
    public static boolean saveUiData(int id, int kind, String[] texts, byte[] data) {
        StringBuffer storeName = new StringBuffer();
        storeName.append("ui");
        storeName.append(id);

        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			// This leading int is always 0 on write; loadUiData hands it back as the first element
			// of its result.
			dataOutput.writeInt(0);
            dataOutput.writeInt(texts.length);

            int i;
            for(i = 0; i < texts.length; ++i) {
                dataOutput.writeUTF(texts[i]);
            }

            dataOutput.writeInt(data.length);
            dataOutput.write(data);
            byte[] bytes = byteOutput.toByteArray();
            byteOutput.close();
            dataOutput.close();
            return writeRecordStore(storeName.toString(), bytes) ? true : false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads record 1 of the named store in saveUiData's layout and returns {Integer leading int,
     * String[] texts, byte[] data}; returns null when the store is missing or parsing fails.
     */
    public static Object[] loadUiData(String name) {
        RecordStore store = null;
		DataInputStream dataInput = null;
        ByteArrayInputStream byteInput = null;

        try {
            if ((store = RecordStore.openRecordStore(name, false)) != null) {
                byteInput = new ByteArrayInputStream(store.getRecord(1));
				dataInput = new DataInputStream(byteInput);
				Integer flag = new Integer(dataInput.readInt());
                int count = dataInput.readInt();
                String[] texts = new String[count];

				for(int i = 0; i < count; ++i) {
					texts[i] = dataInput.readUTF();
				}

				int dataLength = dataInput.readInt();
                byte[] data = new byte[dataLength];
                dataInput.read(data);
                return new Object[]{flag, texts, data};
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
			// Runs on every path, so the streams and the store are closed even after an exception.
			try {
				if (byteInput != null) {
					byteInput.close();
				}

				if (dataInput != null) {
					dataInput.close();
				}

				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}

        }
    }

    /**
     * Store name is GameUtil.versionTag + "MA" + slot. A missing record or store deletes the whole
     * slot store and returns null.
     */
    public static byte[] loadRecord(int slot, int recordId) {
        Object record = null;
        String storeName = GameUtil.versionTag + "MA" + slot;

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            record = store.getRecord(recordId);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            closeStore(store);
            removeRecordStore(storeName);
        }

        return (byte[])record;
    }

    /**
     * Saves one slot as a 4-byte header plus four length-prefixed blocks. A new store gets all
     * five records added in order; an existing store always gets the new header, but each data
     * record is replaced only when its leading length or count is non-zero, so passing null or
     * empty keeps that stored block.
     */
    public static void saveRecords(int slot, int headerValue, byte[] data1, byte[] data2, byte[][] arrays, byte[] data3) {
        byte[] header = new byte[4];

        try {
            GameUtil.writeInt(header, 0, headerValue);
            byte[] encoded1 = encodeBytes(data1);
            byte[] encoded2 = encodeBytes(data2);
            byte[] encodedArrays = encodeByteArrays(arrays);
            byte[] encoded3 = encodeBytes(data3);
            String storeName = GameUtil.versionTag + "MA" + slot;

            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(storeName, true);
                // Empty store: addRecord assigns IDs in call order, which the headerRecordId to
                // dataRecordId4 fields rely on for later overwrites.
                if (store.getNumRecords() == 0) {
                    store.addRecord(header, 0, header.length);
                    store.addRecord(encoded1, 0, encoded1.length);
                    store.addRecord(encoded2, 0, encoded2.length);
                    store.addRecord(encodedArrays, 0, encodedArrays.length);
                    store.addRecord(encoded3, 0, encoded3.length);
                } else {
                    store.setRecord(headerRecordId, header, 0, header.length);
                    if (GameUtil.readInt(encoded1, 0) != 0) {
                        store.setRecord(dataRecordId1, encoded1, 0, encoded1.length);
                    }

                    // Example: data2 null encodes to four zero bytes, the check reads 0, and
                    // record 3 keeps its earlier contents.
                    if (GameUtil.readInt(encoded2, 0) != 0) {
                        store.setRecord(dataRecordId2, encoded2, 0, encoded2.length);
                    }

                    if (GameUtil.readInt(encodedArrays, 0) != 0) {
                        store.setRecord(dataRecordId3, encodedArrays, 0, encodedArrays.length);
                    }

                    if (GameUtil.readInt(encoded3, 0) != 0) {
                        store.setRecord(dataRecordId4, encoded3, 0, encoded3.length);
                    }
                }

                store.closeRecordStore();
            } catch (Exception e) {
                closeStore(store);
                removeRecordStore(storeName);
                e.printStackTrace();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Writes the array as a length-prefixed block; null is stored as empty.
    private static byte[] encodeBytes(byte[] data) {
        byte[] source = new byte[0];
        if (data != null) {
            source = data;
        }

        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			// Example: {7, 8} becomes 00 00 00 02 07 08, a big-endian length then the bytes; null
			// and empty input both give 00 00 00 00.
			dataOutput.writeInt(source.length);
            dataOutput.write(source);
            byte[] bytes = byteOutput.toByteArray();
            byteOutput.close();
            dataOutput.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Writes the count followed by each length-prefixed array; null is stored as empty.
    private static byte[] encodeByteArrays(byte[][] arrays) {
        byte[][] source = new byte[0][0];
        if (arrays != null) {
            source = arrays;
        }

        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			// Example: {{5}, {}} becomes count 2, then length 1 and byte 5, then length 0, 13
			// bytes in total.
			dataOutput.writeInt(source.length);

            for(int i = 0; i < source.length; ++i) {
                dataOutput.writeInt(source[i].length);
                dataOutput.write(source[i]);
            }

            byte[] bytes = byteOutput.toByteArray();
            byteOutput.close();
            dataOutput.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps data as the store's only record: adds it to an empty store, otherwise overwrites
     * record ID 1. On failure it closes and deletes the store and returns false.
     */
    private static boolean writeRecordStore(String name, byte[] data) {
        try {
            currentStore = RecordStore.openRecordStore(name, true);
            if (currentStore.getNumRecords() == 0) {
                currentStore.addRecord(data, 0, data.length);
            } else {
                currentStore.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeStore(currentStore);
            deleteRecordStore(name);
            return false;
        } finally {
            // Runs after both paths, closing the store and clearing currentStore; if that close
            // throws, the field keeps its handle.
            try {
                currentStore.closeRecordStore();
                currentStore = null;
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }

        return true;
    }

    /**
     * Returns record ID 1 of an existing store or null on any failure; the store is closed, but
     * currentStore still holds the closed handle afterwards.
     */
    public static byte[] readStoreRecord(String name) {
        try {
            if ((currentStore = RecordStore.openRecordStore(name, false)) != null) {
                byte[] record = currentStore.getRecord(1);
                return record;
            }

            return null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (currentStore != null) {
                    currentStore.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Serialises int id, a marker byte, the data block, the count and blocks of arrays, the extra
     * block, then the count and ints of values, and stores the result as the single record of
     * name. Any null argument returns false without writing.
     */
    public static boolean saveTypedRecords(String name, int id, byte type, byte[] data, byte[][] arrays, byte[] extra, int[] values) {
        if(data != null && arrays != null && extra != null && values != null) {
            try {
                ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
				DataOutputStream dataOutput = new DataOutputStream(byteOutput);
				dataOutput.writeInt(id);
                // Marker 0 tells this layout apart from saveDataRecords, which writes 1 and has no
                // values section.
                dataOutput.writeByte(0);
                dataOutput.writeInt(data.length);
                dataOutput.write(data);
                dataOutput.writeInt(arrays.length);

                for(int i = 0; i < arrays.length; ++i) {
                    dataOutput.writeInt(arrays[i].length);
                    dataOutput.write(arrays[i]);
                }

                dataOutput.writeInt(extra.length);
                dataOutput.write(extra);
                dataOutput.writeInt(values.length);

                for(int i = 0; i < values.length; ++i) {
                    dataOutput.writeInt(values[i]);
                }

                byte[] bytes = byteOutput.toByteArray();
                byteOutput.close();
                dataOutput.close();
                return writeRecordStore(name, bytes);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same layout as saveTypedRecords up to the extra block, but with marker byte 1 and no values
     * section; only data and arrays must be non-null, and a null extra is written as length 0.
     */
    public static boolean saveDataRecords(String name, int id, byte type, byte[] data, byte[][] arrays, byte[] extra) {
        if (data != null && arrays != null) {
            try {
                ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
				DataOutputStream dataOutput = new DataOutputStream(byteOutput);
				dataOutput.writeInt(id);
                dataOutput.writeByte(1);
                dataOutput.writeInt(data.length);
                dataOutput.write(data);
                dataOutput.writeInt(arrays.length);

                for(int i = 0; i < arrays.length; ++i) {
                    dataOutput.writeInt(arrays[i].length);
                    dataOutput.write(arrays[i]);
                }

                if (extra != null) {
                    dataOutput.writeInt(extra.length);
                    dataOutput.write(extra);
                } else {
                    dataOutput.writeInt(0);
                }

                byte[] bytes = byteOutput.toByteArray();
                byteOutput.close();
                dataOutput.close();
                return writeRecordStore(name, bytes);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Restores the system settings that GameUtil.saveSystemSettings keeps in store
     * "LW_OL_SystemSet_New", in the same order; field 1 is not a setting and is skipped. Nothing
     * changes while no settings were saved yet.
     */
    public static void init() {
        String s = readStringRecord("LW_OL_SystemSet_New", 1);
        if (s == null) {
            return;
        }
        try {
            // Fields are assigned in order, so a short record or a bad number throws part way; the
            // exception is printed and every setting assigned before it stays applied, e.g. with
            // 10 fields f[0] and f[2] to f[9] take effect.
            String[] f = GameUtil.splitString(s, "|");
            MainGameScreen.chatLineLimit = Integer.parseInt(f[0]);
            BattleUnit.debugMode = f[2].equals("true");
            MainGameScreen.topBarVisible = f[3].equals("true");
            MainGameScreen.chatVisibleLines = Integer.parseInt(f[4]);
            AutoHuntPanel.autoEnabled = f[5].equals("true");
            MainGameScreen.leftPanelVisible = f[6].equals("true");
            MainGameScreen.themeIndex = Integer.parseInt(f[7]);
            MainGameScreen.lastSelectedIndex = Integer.parseInt(f[8]);
            MainGameScreen.rightPanelVisible = f[9].equals("true");
            MainGameScreen.minimapVisible = f[10].equals("true");
            MainGameScreen.statusVisible = f[11].equals("true");
            MainGameScreen.chatVisible = f[12].equals("true");
            MainGameScreen.menuVisible = f[13].equals("true");
            MainGameScreen.buffVisible = f[14].equals("true");
            MainGameScreen.teamVisible = f[15].equals("true");
            MainGameScreen.autoMoveEnabled = f[16].equals("true");
            MainGameScreen.phaseCounter = Integer.parseInt(f[17]);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    // Closes the store if it was opened; a failure to close is printed and swallowed.
    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The declared RuntimeException return lets callers write throw rethrow(e), so the
        // compiler sees the block end; T is inferred as an unchecked type, so checked throwables
        // pass without a throws clause.
        throw (T) thrown;
    }
}
