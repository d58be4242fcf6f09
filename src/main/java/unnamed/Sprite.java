/*
 * Loads, caches and draws frame-based animations from a packed byte table, where each frame steps
 * through timed ticks and each tick picks a module made of image parts. Tables come from packaged
 * .dat resources, from record-store records, or from a decoded byte array. The raw table is shared
 * per key in dataCache and its frame index in nodeCache, while each Sprite keeps its own ids array
 * of image ids and its own playback state. frameOffset is only computed in setFrame, so playback
 * starts there; reset arms the running bit that advanceFrame clears when a pass ends. draw maps
 * each part's slot through ids to an Image from Glyph.getImage, kept in the per-instance
 * imageCache, and setSlot and its helpers rewrite ids to change which images the slots use.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    /**
     * Frame last requested through setFrame; -1 until then.
     */
    private int frameIndex;
    /**
     * Maps each frame's key, the int stored right after the frame's tick count, to the frame
     * number as a string; built by buildIndex and shared through nodeCache.
     */
    public AnimSet index;
    /**
     * Images already fetched for this sprite, keyed by image id, so draw calls Glyph.getImage only
     * on a miss.
     */
    public AnimSet imageCache;
    /**
     * Byte position of the current frame record within data, derived from frameIndex by
     * findFrameOffset.
     */
    private int frameOffset;
    /**
     * Tick within the current frame; each tick selects one two-byte entry of the frame record, and
     * advanceFrame wraps it to 0 once it reaches the frame's tick count.
     */
    private byte frameTick;
    /**
     * Layout: byte 0 holds the image-id count N, bytes 1-2 a little-endian region count R, byte 3
     * the module count, byte 4 the frame count, bytes 5-6 the byte length of the module block;
     * then N four-byte image ids from offset 7, R five-byte regions (slot, x, y, w, h), the
     * modules, and finally the frames.
     */
    public byte[] data;
    public Image[] images;
    /**
     * Image id for each slot, first read from the id table in data; a zero means the slot draws
     * nothing.
     */
    public int[] ids;
    /**
     * Bit 0x1 marks the animation as running, 0x2 draws it mirrored horizontally, and 0x8 freezes
     * advanceFrame.
     */
    private byte flags;
    /**
     * Completed frame passes in the lower three decimal digits, compared in advanceFrame with a
     * limit held in the thousands.
     */
    private int cycles;
    /**
     * Set when no table could be loaded; such sprites have null data and draw nothing.
     */
    public boolean failed;
    /**
     * Numeric form of the load key; Glyph.getImage and glyph layouts receive it.
     */
    public int id;
    public boolean hidden;
    /**
     * Time of the last accepted advanceFrame call, used to throttle it to one tick per 50 ms.
     */
    private long lastTime;
    /**
     * Raw tables keyed by the sprite id as a decimal string; nodeCache holds the matching frame
     * index under the same key, and both are created by whichever loader runs first.
     */
    public static Hashtable dataCache;
    public static Hashtable nodeCache;
    /**
     * Keyed by int sprite id and shared by loadById and getSprite: intCache and byteCache keep the
     * image ids and slot numbers from a group record, spriteCache the sprite built from it.
     */
    public static AnimSet intCache;
    public static AnimSet byteCache;
    public static AnimSet spriteCache;

    /**
     * Reads one byte as unsigned 0..255, so a stored 0xFF gives 255 instead of -1; with no data
     * every header field reads as 0.
     */
    private int byteAt(int index) {
        if (this.data == null) {
            return 0;
        }
        return (this.data[index] < 0) ? (this.data[index] + 256) : this.data[index];
    }

    /**
     * Little-endian unsigned 16-bit region count from bytes 1 and 2; bytes 0x2C, 0x01 give 300.
     */
    private int readWord() {
        return this.byteAt(1) | (this.byteAt(2) << 8);
    }

    /**
     * Skips the header, the four-byte id table, the five-byte regions and the module block, whose
     * byte length sits in bytes 5-6, then walks over earlier frames, each one tick-count byte, a
     * four-byte key and two bytes per tick. Requests past the last frame clamp to it; zero or
     * negative requests land on frame 0. Example: N=2, R=3, module block 40 gives frame 0 at
     * 8+7+15+40=70; if it has 3 ticks, frame 1 starts at 70+6+5=81.
     */
    private int findFrameOffset(int frame) {
        if (this.data == null) {
            return 0;
        }
        int maxFrame = (frame >= this.byteAt(4)) ? (this.byteAt(4) - 1) : frame;
        int offset = (this.byteAt(0) << 2) + 7 + 5 * this.readWord() + (this.byteAt(5) | (this.byteAt(6) << 8));
        for (int i = maxFrame; i > 0; --i) {
            offset += 2 * GameUtil.unsignedByte(this.data[offset]) + 1 + 4;
        }
        return offset;
    }

    /**
     * Sets or clears the given bits of flags; only the low eight bits of flag have effect since
     * flags is a byte.
     */
    public void setFlag(int flag, boolean enable) {
        if (enable) {
            this.flags |= (byte)flag;
        }
        else {
            this.flags &= (byte)(~flag);
        }
    }

    /**
     * True while bit 0x1 is set, from reset until advanceFrame ends a pass.
     */
    public boolean isRunning() {
        return (this.flags & 0x1) != 0x0;
    }

    /**
     * Advances at most one tick per 50 ms of wall time and does nothing while bit 0x8 is set. When
     * frameTick reaches the current frame's tick count it wraps to 0 and counts a completed pass
     * in cycles; the running bit is then cleared unless the thousands part of cycles is 999 or
     * still exceeds the lower three digits. With cycles starting at 0, the first completed pass
     * makes it 1 and clears the bit.
     */
    public void advanceFrame() {
        if ((this.flags & 0x8) != 0x0) {
            return;
        }
        if (System.currentTimeMillis() - this.lastTime < 50L) {
            return;
        }
        // The timestamp is taken before the bounds checks, so a call that finds no data still
        // restarts the 50 ms wait.
        this.lastTime = System.currentTimeMillis();
        if (this.data == null || this.frameOffset >= this.data.length) {
            return;
        }
        final int ticks = GameUtil.unsignedByte(this.data[this.frameOffset]);
        ++this.frameTick;
        if (this.frameTick < ticks) {
            return;
        }
        this.frameTick = 0;
        ++this.cycles;
        if (this.cycles / 1000 == 999) {
            return;
        }
        if (this.cycles % 1000 < this.cycles / 1000) {
            return;
        }
        this.flags &= (byte)(-2);
    }

    /**
     * Returns the first byte of the current frame record, signed; advanceFrame reads the same byte
     * unsigned as the frame's tick count.
     */
    public int getPartCount() {
        if (this.data == null) {
            return 0;
        }
        return this.data[this.frameOffset];
    }

    /**
     * Rebuilds the frame index from scratch: for each of the byte-4 frames, the int right after
     * its tick-count byte becomes a key mapped to the frame number. With no data the frame count
     * reads as 0 and the index comes back empty.
     */
    public AnimSet buildIndex() {
        if (this.index == null) {
            this.index = new AnimSet();
        }
        this.index.clear();
        for (int i = 0, count = this.byteAt(4); i < count; ++i) {
            this.index.put(GameUtil.readInt(this.data, this.findFrameOffset(i) + 1), Integer.toString(i));
        }
        return this.index;
    }

    /**
     * Restarts at the first tick of the current frame and sets the running bit; the frame itself
     * is left unchanged.
     */
    public void reset() {
        this.frameTick = 0;
        this.flags |= 0x1;
    }

    public int getFrameTick() {
        return this.frameTick;
    }

    /**
     * Resets frameTick only if it lies past the new frame's tick count, so switching between
     * frames of equal length keeps the tick position.
     */
    public void setFrame(int frame) {
        this.frameOffset = this.findFrameOffset(this.frameIndex = frame);
        if (this.data == null || this.frameOffset >= this.data.length) {
            return;
        }
        if (this.frameTick >= GameUtil.unsignedByte(this.data[this.frameOffset])) {
            this.frameTick = 0;
        }
    }

    /**
     * Draws the current tick: its first byte picks a module, the module lists parts, and each part
     * names a region whose slot byte chooses an image id from ids and whose x, y, w, h cut the
     * source rectangle. The Graphics clip is read once and parts wholly outside it are skipped.
     * Any exception is printed and ends drawing for this sprite.
     */
    public void draw(final int x, final int y, final Graphics g) {
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        try {
            if (this.data == null) {
                return;
            }
            // Two bytes per tick follow the frame's tick-count byte and four-byte key.
            final int start = this.frameOffset + 2 * this.frameTick + 1 + 4;
            if (start > this.data.length) {
                return;
            }
            int moduleIndex = GameUtil.unsignedByte(this.data[start]);
            int partStart;
            if (this.data == null) {
                partStart = 0;
            }
            else {
                // Module indexes past the last module clamp to it; modules follow the regions and
                // each is one part-count byte plus four bytes per part, so past a module with 2
                // parts the next starts 9 bytes later.
                final int module = (moduleIndex >= this.byteAt(3)) ? (this.byteAt(3) - 1) : moduleIndex;
                partStart = (this.byteAt(0) << 2) + 7 + 5 * this.readWord();
                for (int j = module; j > 0; --j) {
                    partStart += (GameUtil.unsignedByte(this.data[partStart]) << 2) + 1;
                }
            }
            for (int i = this.data[partStart++]; i > 0; --i) {
                // Two little-endian bytes per part: the low 12 bits give the region index and the
                // top 4 bits the transform passed to Graphics.drawRegion; the next two signed
                // bytes are the part's offset from x, y.
                final int v = GameUtil.unsignedByte(this.data[partStart++]) | (GameUtil.unsignedByte(this.data[partStart++]) << 8);
                final int imageIndex = v & 0xFFF;
                int flip = v >> 12;
                final int offsetX = this.data[partStart++];
                final int offsetY = this.data[partStart++];
                final int offset = (this.byteAt(0) << 2) + 7 + imageIndex * 5;
                if (offset > this.data.length) {
                    continue;
                }
                final int slot = GameUtil.unsignedByte(this.data[offset]);
                // Slots outside ids, or holding id 0, are skipped so cleared slots draw nothing.
                if (slot > this.ids.length - 1 || this.ids[slot] == 0) {
                    continue;
                }
                Image image = (Image)this.imageCache.get(this.ids[slot]);
                if (image == null) {
                    // Only a non-null result is cached, so a null from Glyph.getImage is asked for
                    // again on the next draw.
                    image = Glyph.getImage(this.ids[slot], this.id);
                    if (image != null) {
                        this.imageCache.put(this.ids[slot], image);
                    }
                }
                if (image == null) {
                    continue;
                }
                int cursor = offset + 1;
                final int x2 = GameUtil.unsignedByte(this.data[cursor++]);
                final int y2 = GameUtil.unsignedByte(this.data[cursor++]);
                final int w = GameUtil.unsignedByte(this.data[cursor++]);
                final int h = GameUtil.unsignedByte(this.data[cursor]);
                int drawX;
                int drawY;
                if ((this.flags & 0x2) != 0x0) {
                    // Mirroring reflects the part around x: its left edge moves to x - offsetX -
                    // width, where transforms 4 to 7 rotate by 90 degrees and so use h as the
                    // drawn width. Example: x=100, offsetX=10, w=16, transform 0 gives drawX 74.
                    drawX = -offsetX - ((flip != 5 && flip != 6 && flip != 7 && flip != 4) ? w : h) + x;
                    drawY = offsetY + y;
                    // mirrored counterpart of each transform
                    final int[] array = { 2, 3, 0, 1, 5, 4, 7, 6 };
                    // Transforms outside the table fall back to 0.
                    flip = (flip < array.length) ? array[flip] : 0;
                }
                else {
                    drawX = x + offsetX;
                    drawY = y + offsetY;
                }
                // Inclusive overlap test between the part's rectangle and the clip, using the
                // unrotated w and h.
                if ((clipY + clipH >= drawY) && (clipY <= drawY + h) && (clipX + clipW >= drawX) && (clipX <= drawX + w)) {
                    // Anchor 20 is TOP|LEFT, so drawX, drawY is the top-left corner of the drawn
                    // region.
                    drawRegion(g, image, x2, y2, w, h, flip, drawX, drawY, 20);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps the source rectangle into the image before Graphics.drawRegion, which rejects regions
     * leaving the image; for a 32-pixel-wide image, x=20 and w=20 become w=12. An image whose
     * drawing throws is added to GameWorld.cachedEntries and is not drawn while it stays in that
     * list.
     */
    public static void drawRegion(final Graphics g, Image img, int x, int y, int w, int h, final int transform, final int x2, final int y2, final int anchor) {
        if (w > img.getWidth()) {
            w = img.getWidth();
        }
        if (h > img.getHeight()) {
            h = img.getHeight();
        }
        if (x > img.getWidth()) {
            x = img.getWidth();
        }
        if (x < 0) {
            x = 0;
        }
        if (y > img.getHeight()) {
            y = img.getHeight();
        }
        if (y < 0) {
            y = 0;
        }
        try {
            if (w > img.getWidth()) {
                w = img.getWidth();
            }
            if (h > img.getHeight()) {
                h = img.getHeight();
            }
            if (x > img.getWidth()) {
                x = img.getWidth();
            }
            if (x < 0) {
                x = 0;
            }
            if (y > img.getHeight()) {
                y = img.getHeight();
            }
            // Width and height are shrunk so the region ends at the image edge.
            if (x + w > img.getWidth()) {
                w = img.getWidth() - x;
            }
            if (y + h > img.getHeight()) {
                h = img.getHeight() - y;
            }
            if (y < 0) {
                y = 0;
            }
            if (img != null && !GameWorld.cachedEntries.contains(img)) {
                g.drawRegion(img, x, y, w, h, transform, x2, y2, anchor);
            }
        }
        catch (Exception e) {
            GameWorld.cachedEntries.addElement(img);
        }
    }

    /**
     * Maps a slot number to an index in ids and images, then stores image there. Slot 1 goes to
     * index 2 and adds 700500 to image values below 99; slots 13-17 move up to 14-18 and also set
     * a paired id five places later from a fixed table, slot 13 first clearing indexes 14-33 apart
     * from 22 and 23. Slots 19-23 split image into two ids at 24 + 2*(slot-19) and the next place:
     * slot 20 with image 1234 stores 748612 and 748634.
     */
    public void setSlot(int image, int slot) {
        int index = slot;
        switch (slot) {
            case 1: {
                index = 2;
                if (image < 99) {
                    image += 700500;
                    break;
                }
                break;
            }
            case 2: {
                index = 13;
                break;
            }
            case 3: {
                index = 8;
                break;
            }
            case 4: {
                index = 9;
                break;
            }
            case 5: {
                index = 10;
                break;
            }
            case 7: {
                index = 12;
                break;
            }
            case 8: {
                index = 6;
                break;
            }
            case 9: {
                index = 7;
                break;
            }
            case 10: {
                index = 11;
                break;
            }
            case 13:
            case 14:
            case 15:
            case 16:
            case 17: {
                index = slot + 1;
                break;
            }
        }
        if (slot == 31 || slot == 32 || slot == 33) {
            if (image <= 0) {
                return;
            }
            index = ((this.images == null) ? index : this.images.length);
        }
        // This branch first clears indexes 24-33, so an image of 0 leaves those pairs empty.
        if (index != 14 && slot > 18 && slot < 24) {
            this.clearSlots(1);
            if (image == 0) {
                return;
            }
            this.ids[24 + (slot - 19 << 1)] = 748600 + image / 100;
            this.ids[25 + (slot - 19 << 1)] = 748600 + image % 100;
        }
        else {
            if (this.images == null || index >= this.images.length) {
                return;
            }
            // A non-positive image empties the slot; at index 14 it also clears indexes 14-33
            // apart from 22 and 23.
            if (image > 0) {
                if (index == 14) {
                    this.clearSlots(0);
                }
                this.ids[index] = image;
                if (index > 13 && index < 19) {
                    // Example: slot 15 maps to index 16, which also sets index 21 to 702201.
                    this.ids[index + 5] = new int[] { 702101, 702001, 702201, 702301, 702401 }[index - 14];
                }
            }
            else if (index == 14) {
                this.clearSlots(0);
            }
            else {
                this.ids[index] = 0;
            }
            // The Image held for the slot is dropped whenever the slot is rewritten.
            this.images[index] = null;
        }
    }

    /**
     * Packs the lower three decimal digits as a base and each higher digit, lowest first, as a
     * switch for indexes 34 to 37: a nonzero digit at position k sets that index to base*1000 + k
     * + 1 via setSlot, a zero clears it. Example: 101007 gives base 7 and digits 1, 0, 1, so index
     * 34 gets 7001, 35 is cleared and 36 gets 7003. At most four switch digits fit idxs.
     */
    public void setSpecialSlots(int value) {
        final int base = value % 1000;
        value /= 1000;
        final int[] idxs = { 34, 35, 36, 37 };
        for (int i = 0; i < idxs.length; ++i) {
            this.ids[idxs[i]] = 0;
        }
        for (int k = 0; value > 0; value /= 10, ++k) {
            if (value % 10 > 0) {
                this.setSlot(base * 1000 + (k + 1), idxs[k]);
            }
            else {
                this.ids[idxs[k]] = 0;
            }
        }
    }

    /**
     * Same packing as setSpecialSlots but for indexes 37 to 40, and it does nothing unless ids has
     * at least 41 entries. Example: 11002 sets index 37 to 2001 and 38 to 2002.
     */
    public void setExtraSlots(int value) {
        if (this.ids.length < 41) {
            return;
        }
        final int base = value % 1000;
        value /= 1000;
        final int[] idxs = { 37, 38, 39, 40 };
        for (int i = 0; i < idxs.length; ++i) {
            this.ids[idxs[i]] = 0;
        }
        for (int k = 0; value > 0; value /= 10, ++k) {
            if (value % 10 > 0) {
                this.setSlot(base * 1000 + (k + 1), idxs[k]);
            }
            else {
                this.ids[idxs[k]] = 0;
            }
        }
    }

    /**
     * Zeroes ids from index 24 when n is 1, otherwise from 14, stopping before 34 and skipping 22
     * and 23.
     */
    private void clearSlots(final int n) {
        final short length = (short)this.ids.length;
        for (int i = (n == 1) ? 24 : 14; i < length; ++i) {
            if (i != 22 && i != 23 && i < 34) {
                this.ids[i] = 0;
            }
        }
    }

    /**
     * Writes one fixed image id into slot 0 of the given sprite.
     */
    public static void applyBaseSlot(final Sprite sprite, final int n, final int n2) {
        sprite.ids[0] = 744901;
    }

    /**
     * Visits the first byte-0 slots: slot 3 and slots from 8 on are zeroed except 19-23, and
     * variant 2 then fills slots 1, 2, 4 and 5 with fixed ids.
     */
    public static void applyVariant(final Sprite sprite, final int n) {
        for (int i = 0, n2 = sprite.byteAt(0); i < n2; ++i) {
            final short length = (short)sprite.ids.length;
            if ((i >= 8 && i < length && (i < 19 || i > 23)) || i == 3) {
                sprite.ids[i] = 0;
            }
            if (n == 2) {
                if (i == 1) {
                    sprite.ids[i] = 700102;
                }
                else if (i == 2) {
                    sprite.ids[i] = 700506;
                }
                else if (i == 4) {
                    sprite.ids[i] = 700202;
                }
                else if (i == 5) {
                    sprite.ids[i] = 700301;
                }
            }
        }
    }

    /**
     * Resets MapManager.writeOffset and drops the first and third shared record buffers that
     * loadSprite fills in mode 2.
     */
    public static void clearCaches() {
        MapManager.writeOffset = 0;
        ResourceStore.sharedBytes1 = null;
        ResourceStore.sharedBytes3 = null;
    }

    /**
     * A cached table is reused with a fresh id list read from it; otherwise headerData goes
     * through Decoder, and its output minus the first two bytes becomes the table that is cached
     * and indexed. The key must parse as an int.
     */
    public static Sprite loadFromBytes(final String key, final byte[] headerData) {
        final Sprite out = new Sprite();
        if (Sprite.dataCache == null) {
            Sprite.dataCache = new Hashtable(2);
            Sprite.nodeCache = new Hashtable(2);
        }
        if (Sprite.dataCache.containsKey(key)) {
            out.data = (byte[])Sprite.dataCache.get(key);
            out.id = Integer.parseInt(key);
            out.index = (AnimSet)Sprite.nodeCache.get(key);
            final int count = out.byteAt(0);
            out.images = new Image[count];
            out.ids = new int[count];
            for (int i = 0; i < count; ++i) {
                out.images[i] = null;
                out.ids[i] = GameUtil.readInt(out.data, 7 + (i << 2));
            }
            return out;
        }
        final Decoder decoder = new Decoder(headerData);
        final byte[] temp = new byte[decoder.getData().length - 2];
        System.arraycopy(decoder.getData(), 2, temp, 0, decoder.getData().length - 2);
        out.data = temp;
        Sprite.dataCache.put(key, temp);
        final int count2 = out.byteAt(0);
        out.ids = new int[count2];
        out.images = new Image[count2];
        for (int j = 0; j < count2; ++j) {
            out.ids[j] = GameUtil.readInt(out.data, 7 + (j << 2));
        }
        out.id = Integer.parseInt(key);
        Sprite.nodeCache.put(key, out.index = out.buildIndex());
        return out;
    }

    /**
     * Mode 2 reads png, dat and img records for the key from the record store and registers
     * glyphs; other modes read prefix + key + ".dat" from the resources, and mode 3 also bypasses
     * the cache and may fall back to a shared file. Modes 1 and 2 build a frame index. Any
     * exception returns null after releasing the shared buffers and closing the stream.
     */
    public static Sprite loadSprite(final String key, final String prefix, final int n) {
        final String pngPrefix = "png";
        final String datPrefix = "dat";
        final String imgPrefix = "img";
        InputStream in = null;
        try {
            final Sprite out = new Sprite();
            if (Sprite.dataCache == null) {
                Sprite.dataCache = new Hashtable(2);
                Sprite.nodeCache = new Hashtable(2);
            }
            // On a cache hit in mode 2 the id list stays all zero; other modes read it from the
            // table.
            if (Sprite.dataCache.containsKey(key) && n != 3) {
                out.data = (byte[])Sprite.dataCache.get(key);
                out.index = (AnimSet)Sprite.nodeCache.get(key);
                final int count = out.byteAt(0);
                out.images = new Image[count];
                out.ids = new int[count];
                for (int i = 0; i < count; ++i) {
                    if (n != 2) {
                        out.images[i] = null;
                        out.ids[i] = GameUtil.readInt(out.data, 7 + (i << 2));
                    }
                }
                if (n == 2) {
                    clearCaches();
                }
                out.id = Integer.parseInt(key);
                return out;
            }
            byte[] data = null;
            int id = 0;
            if (n == 2) {
                ResourceStore.sharedBytes1 = RecordStoreUtil.readFirstRecord(pngPrefix + key);
                ResourceStore.sharedBytes2 = RecordStoreUtil.readFirstRecord(datPrefix + key);
                ResourceStore.sharedBytes3 = RecordStoreUtil.readFirstRecord(imgPrefix + key);
                if (ResourceStore.sharedBytes1 != null && ResourceStore.sharedBytes2 != null && ResourceStore.sharedBytes3 != null) {
                    final Decoder decoder = new Decoder(ResourceStore.sharedBytes2);
                    data = new byte[decoder.getData().length - 2];
                    System.arraycopy(decoder.getData(), 2, data, 0, decoder.getData().length - 2);
                    // Only the dat record is decoded here; the png and img records stay in
                    // ResourceStore until clearCaches releases them.
                    out.failed = false;
                }
                else {
                    // A missing record leaves data null and marks the sprite failed, which also
                    // makes initSlots skip glyph loading.
                    out.failed = true;
                    data = null;
                }
            }
            if (n != 2) {
                if ((in = GameUtil.openResource(prefix + key + ".dat")) == null && n == 3) {
                    // Fallback file from the key's lower five digits: key 7012345 gives 12345,
                    // then 123, then 1230000.
                    id = Integer.parseInt(key);
                    id = id % 100000 / 100 * 10000;
                    in = GameUtil.openResource(prefix + id + ".dat");
                }
                // Without a file, keys 7401-7499 yield null in modes other than 3, while other
                // keys yield a sprite with no data.
                if (in == null && n != 3 && Integer.parseInt(key) >= 7401 && Integer.parseInt(key) <= 7499) {
                    return null;
                }
                if (in == null) {
                    out.data = null;
                    return out;
                }
                // The payload is read in full, however many chunks the stream delivers it in.
                data = new byte[(in.read() | in.read() << 8) + 1];
                new DataInputStream(in).readFully(data);
            }
            // Key 1001 takes its table from GameWorld.dataA, replacing whatever was read.
            if (key.equals("1001")) {
                data = GameWorld.dataA;
                out.id = 1001;
            }
            else {
                out.id = Integer.parseInt(key);
            }
            out.data = data;
            if (out.data != null) {
                Sprite.dataCache.put(key, out.data);
            }
            // Must follow the data assignment, since initSlots sizes ids and images from byte 0.
            initSlots(out, n);
            if (out.data != null && (n == 1 || n == 2)) {
                out.index = out.buildIndex();
                Sprite.nodeCache.put(key, out.index);
            }
            // In mode 2 no stream was opened, so only the shared buffers are released.
            if (n != 2) {
                in.close();
            }
            else {
                clearCaches();
            }
            return out;
        }
        catch (Exception e) {
            clearCaches();
            e.printStackTrace();
            GameUtil.closeStream(in);
            return null;
        }
    }

    /**
     * Sizes ids and images from byte 0 and fills ids from the table. In mode 2, unless loading
     * failed, each id's Glyph is taken from Glyph.frameCache or loaded and cached, and this
     * sprite's id is added to its layout once per slot.
     */
    private static void initSlots(final Sprite sprite, final int level) {
        final Glyph[] array = new Glyph[sprite.byteAt(0)];
        sprite.ids = new int[array.length];
        for (int i = 0; i < array.length; ++i) {
            if (level == 2 && !sprite.failed) {
                final int id = GameUtil.readInt(sprite.data, 7 + (i << 2));
                array[i] = (Glyph)Glyph.frameCache.get(id);
                if (array[i] == null) {
                    array[i] = Glyph.loadRole(id, true);
                    array[i].layout.addElement(sprite.id);
                    Glyph.frameCache.put(id, array[i]);
                }
                else {
                    array[i].layout.addElement(sprite.id);
                }
                sprite.ids[i] = id;
            }
            else {
                sprite.ids[i] = GameUtil.readInt(sprite.data, 7 + (i << 2));
            }
        }
        sprite.images = new Image[array.length];
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    public void setImages(final Image[] images) {
        this.images = images;
    }

    public Image[] getImages() {
        return this.images;
    }

    /**
     * A cached table gets fresh ids via restoreFrames, and with n2 equal to 7 the ids are then
     * copied from the cached group sprite or, when none is cached, rebound from the gp record;
     * uncached ids go through loadById. An exception after the sprite exists marks it failed with
     * no data.
     */
    public static Sprite getSprite(final int spriteId, final int n, final int n2) {
        Sprite sprite = null;
        if (Sprite.dataCache == null) {
            Sprite.dataCache = new Hashtable(2);
            Sprite.nodeCache = new Hashtable(2);
        }
        try {
            if (Sprite.dataCache.containsKey("" + spriteId)) {
                restoreFrames(sprite = new Sprite(), spriteId);
                if (n2 == 7) {
                    final Sprite temp;
                    if ((temp = (Sprite)Sprite.spriteCache.get(spriteId)) == null) {
                        final AnimSet map = new AnimSet();
                        if (loadGroupPng(GameUtil.versionTag + "gp" + spriteId, n, map)) {
                            bindImages(sprite, (int[])map.get(3), (byte[])map.get(2));
                        }
                    }
                    else {
                        // Copies values rather than sharing the array, so setSlot on this sprite
                        // leaves the cached sprite untouched.
                        sprite.ids = new int[temp.ids.length];
                        for (int i = 0; i < sprite.ids.length; ++i) {
                            sprite.ids[i] = temp.ids[i];
                        }
                    }
                }
            }
            else {
                sprite = loadById(spriteId, n);
            }
            sprite.id = spriteId;
            return sprite;
        }
        catch (Exception e) {
            sprite.failed = true;
            sprite.data = null;
            return sprite;
        }
    }

    /**
     * Ids from 700000 to 899999 skip the packaged file unless they fall in 730000-739999; others
     * try spriteId.dat and then the fallback file from the lower five digits. Without a file, a gp
     * record yields a sprite whose images are bound, batch-loaded and cached in the three shared
     * AnimSets; an ep record is loaded without binding; otherwise the sprite is marked failed.
     */
    private static Sprite loadById(final int spriteId, final int n) {
        Sprite out = null;
        InputStream in = null;
        try {
            final int bucket = spriteId / 100000;
            if ((bucket != 7 && bucket != 8) || spriteId / 10000 == 73) {
                Sprite loadSprite = null;
                if ((in = GameUtil.openResource(Config.pathParts[3] + spriteId + ".dat")) == null) {
                    final int id = spriteId % 100000 / 100 * 10000;
                    in = GameUtil.openResource(Config.pathParts[3] + id + ".dat");
                }
                if (in != null) {
                    loadSprite = new Sprite();
                    final byte[] temp = new byte[(in.read() | in.read() << 8) + 1];
                    new DataInputStream(in).readFully(temp);
                    loadSprite.id = spriteId;
                    loadSprite.data = temp;
                    Sprite.dataCache.put("" + spriteId, temp);
                    Sprite.nodeCache.put("" + spriteId, loadSprite.index = loadSprite.buildIndex());
                    // Rereads the just-cached table to build the id list and image array.
                    restoreFrames(loadSprite, spriteId);
                    in.close();
                }
                out = loadSprite;
            }
            if (out == null) {
                final AnimSet map = new AnimSet();
                if (loadGroupPng(GameUtil.versionTag + "gp" + spriteId, n, map)) {
                    bindImages(out = loadFromBytes("" + spriteId, (byte[])map.get(0)), (int[])map.get(3), (byte[])map.get(2));
                    MessageSender.loadImageBatch((int[])map.get(3), 1, (byte[][])map.get(1), out.id, null, out);
                    Sprite.intCache.put(spriteId, (int[])map.get(3));
                    Sprite.byteCache.put(spriteId, (byte[])map.get(2));
                    Sprite.spriteCache.put(spriteId, out);
                }
                else if (loadGroupData(GameUtil.versionTag + "ep" + spriteId, n, map)) {
                    out = loadFromBytes("" + spriteId, (byte[])map.get(0));
                    MessageSender.loadImageBatch((int[])map.get(3), 0, (byte[][])map.get(1), out.id, (byte[])map.get(2), out);
                }
                else {
                    (out = new Sprite()).failed = true;
                    out.data = null;
                }
                map.clear();
            }
            out.id = spriteId;
            return out;
        }
        catch (Exception e) {
            e.printStackTrace();
            GameUtil.closeStream(in);
            if (out == null) {
                out = new Sprite();
            }
            out.failed = true;
            out.data = null;
            return out;
        }
    }

    /**
     * Points the sprite at the shared table and index for the id and gives it fresh images and ids
     * read from the table; a missing table yields empty arrays.
     */
    private static void restoreFrames(final Sprite sprite, final int spriteId) {
        sprite.data = (byte[])Sprite.dataCache.get("" + spriteId);
        sprite.index = (AnimSet)Sprite.nodeCache.get("" + spriteId);
        final int length = sprite.byteAt(0);
        sprite.images = new Image[length];
        sprite.ids = new int[length];
        for (int i = 0; i < length; ++i) {
            sprite.images[i] = null;
            sprite.ids[i] = GameUtil.readInt(sprite.data, 7 + (i << 2));
        }
    }

    /**
     * Clears all ids, then for each position j present in both arrays puts gIds[j] into the slot
     * named by spIds[j] and registers the sprite with that image's cached Glyph. Example: spIds
     * {3, 0} and gIds {500, 600} set slot 3 to 500 and slot 0 to 600. Null arrays leave the sprite
     * unchanged.
     */
    private static void bindImages(final Sprite spriteInstance, final int[] gIds, final byte[] spIds) {
        if (gIds == null || spIds == null) {
            return;
        }
        int count = spriteInstance.ids.length;
        spriteInstance.images = new Image[spriteInstance.ids.length];
        for (int i = 0; i < count; ++i) {
            spriteInstance.ids[i] = 0;
        }
        for (int j = 0; j < count; ++j) {
            if (j < gIds.length && j < spIds.length) {
                final byte k = spIds[j];
                if (k <= spriteInstance.ids.length) {
                    spriteInstance.ids[k] = gIds[j];
                    final Glyph image = (Glyph)Glyph.frameCache.get(gIds[j]);
                    if (image != null) {
                        image.layout.addElement(spriteInstance.id);
                    }
                }
            }
        }
    }

    /**
     * Reads a gp record: an int version, one skipped byte, a length-prefixed table (key 0), a
     * count of length-prefixed byte arrays (key 1), a length-prefixed slot list (key 2) and a
     * counted list of int image ids (key 3). A requested version of 0 or at least 1000000000
     * accepts any stored version. Returns true only after all four parts are read; errors are
     * printed and give false.
     */
    private static boolean loadGroupPng(final String key, int version, final AnimSet out) {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        boolean ok = false;
        try {
            final byte[] buffer = RecordStoreUtil.readStoreRecord(key);
            if (buffer == null) {
                return false;
            }
            bais = new ByteArrayInputStream(buffer);
            dis = new DataInputStream(bais);
            final int storedVersion = dis.readInt();
            // stored data older than the requested version is rejected
            if (version != 0 && version < 1000000000 && storedVersion < version) {
                return ok;
            }
            dis.readByte();
            final byte[] data = new byte[dis.readInt()];
            dis.read(data);
            out.put(0, data);
            final byte[][] gps = new byte[dis.readInt()][];
            for (int i = 0; i < gps.length; ++i) {
                gps[i] = new byte[dis.readInt()];
                dis.read(gps[i]);
            }
            out.put(1, gps);
            final byte[] spes = new byte[dis.readInt()];
            dis.read(spes);
            out.put(2, spes);
            final int[] images = new int[dis.readInt()];
            for (int j = 0; j < images.length; ++j) {
                images[j] = dis.readInt();
            }
            out.put(3, images);
            ok = true;
        }
        catch (Exception e) {
            System.out.println("load group png data error:" + e);
        }
        finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (dis != null) {
                    dis.close();
                }
            }
            catch (Exception e5) {
                e5.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * Same layout as loadGroupPng without the trailing int list, so key 3 is never filled; an
     * empty slot list skips the read.
     */
    private static boolean loadGroupData(final String key, int version, final AnimSet out) {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        boolean ok = false;
        try {
            final byte[] buffer = RecordStoreUtil.readStoreRecord(key);
            if (buffer == null) {
                return false;
            }
            bais = new ByteArrayInputStream(buffer);
            dis = new DataInputStream(bais);
            final int storedVersion = dis.readInt();
            if (version != 0 && version < 1000000000 && storedVersion < version) {
                return ok;
            }
            dis.readByte();
            final byte[] data = new byte[dis.readInt()];
            dis.read(data);
            out.put(0, data);
            final byte[][] gps = new byte[dis.readInt()][];
            for (int i = 0; i < gps.length; ++i) {
                gps[i] = new byte[dis.readInt()];
                dis.read(gps[i]);
            }
            out.put(1, gps);
            final byte[] spes = new byte[dis.readInt()];
            if (spes.length > 0) {
                dis.read(spes);
            }
            out.put(2, spes);
            ok = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (dis != null) {
                    dis.close();
                }
            }
            catch (Exception e5) {
                e5.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * Sends one packet of six values: 1407, the byte 50, n, a zero byte, 311 and a zero int, in
     * that order.
     */
    public static void setupDefaults(final int n, final int n2) {
        final int[] defaultPgs = { 1407, 311, n };
        final byte sex = 0;
        final int color = 0;
        final Variant[] nameElr = { new Variant(defaultPgs[0]), new Variant((byte)50), new Variant(defaultPgs[2]), new Variant(sex), new Variant(defaultPgs[1]), new Variant(color) };
        Messenger.getInstance();
        Messenger.sendPacket(nameElr);
    }

    /**
     * frameIndex -1 means no frame has been chosen; each sprite gets its own image cache.
     */
    public Sprite() {
        this.frameIndex = -1;
        this.imageCache = new AnimSet();
        this.cycles = 0;
        this.failed = false;
        this.hidden = false;
        this.lastTime = 0L;
    }

    static {
        // Created once per class load and shared by all sprites.
        Sprite.intCache = new AnimSet();
        Sprite.byteCache = new AnimSet();
        Sprite.spriteCache = new AnimSet();
    }

    /**
     * Set by MessageSender.loadImageBatch once this sprite's image batch has been put in the
     * image cache.
     */
    public boolean lastLoaded;
}
