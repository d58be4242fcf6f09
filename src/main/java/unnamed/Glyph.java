/*
 * Produces and caches images for map and role graphics, rebuilding PNG bytes from a compact packed
 * form and wrapping them in drawable instances. A packed record is a 25-byte header followed by
 * palette and pixel bytes. buildImageData and loadRole split a record, encodePng assembles header,
 * optional palette and transparency chunks, data and trailer, and Image.createImage decodes the
 * result. The static imageCache is keyed by id and shared by all instances, and getOrLoadImage
 * fills it on demand. Instances hold an id plus a clip index and draw either one frame of a
 * horizontal strip or the whole image.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Glyph {

	private int id;
	/**
	 * Frame index within the strip; -1 means none, and draw turns any negative value into 0.
	 */
	private short clip;
	public Image image = null;
	/**
	 * Width of one frame in pixels, taken from the id's digits by computeWidth, or the full image
	 * width when those digits are zero.
	 */
	private int frameWidth;
    // bit 2 set: the image is a strip of frames drawn one clip at a time
    private byte mode;
	public IntVector layout = new IntVector();
	/**
	 * Id-to-image cache shared by all instances and the static loaders; the Image constructor,
	 * getOrLoadImage and loadImageInternal all store into it.
	 */
	public static AnimSet imageCache = new AnimSet();
    /**
     * Contents of images.o, loaded on the first uncached loadRole call and then kept.
     */
    private static byte[] imageData;
	public static AnimSet frameCache = new AnimSet();
    private static final byte[] PNG_SIGNATURE = { -119, 80, 78, 71, 13, 10, 26,
			10 };
	private static Vector pendingImages = null;
	/**
	 * Appended after the data chunk to close every encoded PNG.
	 */
	private static final byte[] PNG_TRAILER = { 0, 0, 0, 0, 73, 69, 78, 68, -82,
			66, 96, -126 };
	public Glyph() {
	}

	/**
	 * Registers the image in imageCache under the id, so later lookups by that id hit the cache.
	 * mode stays 0, so draw shows the whole image.
	 */
	public Glyph(Image image, int id) {
		this.id = id;
		this.image = image;
		imageCache.put(this.id, this.image);
		System.currentTimeMillis();
	}

    /**
     * Strip mode: computeWidth sets both frameWidth and image. A missing image, or a clip at or
     * past the frame count, falls back to frame 0. Example: width 180 with frame width 45 holds 4
     * frames, so clip 4 becomes 0.
     */
    public Glyph(int id,int clip)
    {
        mode = 2;
        this.id = id;
        frameWidth = computeWidth();
        if(image == null || image.getWidth() / frameWidth <= clip) {
            this.clip = (short)0;
        } else {
            this.clip = (short)clip;
        }
    }

    /**
     * Mode 1 leaves the strip bit clear, so draw shows the whole image.
     */
    public Glyph(int id)
    {
        mode = 1;
        this.id = id;
        clip = -1;
        frameWidth = computeWidth();
    }

    public final int getId() {
        return id;
    }

    public final int getClip() {
        return clip;
    }

    /**
     * Changes id and clip without touching mode or frameWidth, so a strip keeps the previous frame
     * width.
     */
    public final void setIdAndClip(int id, int clip) {
        this.id = id;
        this.clip = (short)clip;
    }

    /**
     * Switches to strip mode and takes the frame width from the id's digits. When those are zero
     * it falls back to the image width, which needs image to be loaded already.
     */
    public final void setClip(int clip) {
        this.clip = (short)clip;
        mode = 2;
        frameWidth = getFrameIndex(id);
        if (frameWidth == 0) {
            frameWidth = image.getWidth();
        }
    }

    /**
     * Fetches through the cache on each call; a missing image draws nothing, and exceptions are
     * printed rather than passed on.
     */
    public final void draw(Graphics g, int x, int y, int dir) {
        try {
            Image img;
            if((img = getOrLoadImage(id)) == null) {
                return;
            }
            if((mode & 2) != 0) {
                if(clip < 0) {
                    clip = 0;
                }
                GameUtil.drawSpriteFrame(g, img, x, y, clip, frameWidth, dir);
            } else {
                GameUtil.drawRegionSafe(g, img, 0, 0, img.getWidth(), img.getHeight(), dir, x, y);
            }
            return;
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        return;
    }

    /**
     * Strip mode reports one frame's width and the other modes report the full image width; the
     * result is 0 when the image cannot be loaded.
     */
    public final int getWidth() {
        Image img;
        if((img = getOrLoadImage(id)) == null) {
            return 0;
        }
        if((mode & 2) != 0) {
            return computeWidth();
        } else {
            return img.getWidth();
        }
    }

    /**
     * Also stores the loaded image in the image field, which the strip constructor reads right
     * after.
     */
    public final int computeWidth() {
        if((image = getOrLoadImage(id)) == null)
            return 0;
        int i;
        if((i = getFrameIndex(id)) == 0)
            return image.getWidth();
        else
            return i;
    }

    /**
     * Returns only an already cached image. On a miss it asks ImageLoader for the image and
     * returns null, so callers must ask again later.
     */
    public static Image getImage(int index, int frameIndex) {
		Image img;
		if ((img = (Image) imageCache.get(index)) == null) {
			img = null;
			ImageLoader.getInstance().requestImage(index);
		}
		if (img == null)
			return null;
		else
			return img;
	}

    public final int getHeight() {
        Image img;
        if((img = getOrLoadImage(id)) == null) {
            return 0;
        } else {
            return img.getHeight();
        }
    }

    /**
     * Returns (id % 10000) / 100, so 1234567 gives 4567 / 100 = 45. It is used as a frame width,
     * where 0 means the whole image.
     */
    private static int getFrameIndex(int id) {
        int index;
        return (index = id % 10000) / 100;
    }

	// 25-byte header: width, height, bit depth, transparent index, chunk
	// CRCs, palette length, data length, colour type, palette and alpha flags
	private static byte[] buildImageData(byte rawData[], short offset) {
		byte[] buf = new byte[25];
		System.arraycopy(rawData, offset, buf, 0, buf.length);
		// Bytes 20-21 give the combined palette and pixel length, read unsigned so a stored -1
		// means 65535.
		short imageSize = GameUtil.readShort(buf, 20);
		int i = unsignedShort(imageSize);
		byte[] out = new byte[unsignedShort(i)];
		System.arraycopy(rawData, offset + buf.length, out, 0, out.length);
		short width = GameUtil.readShort(buf, 0);
		short height = GameUtil.readShort(buf, 2);
		byte depth = buf[4];
		byte transIndex = buf[5];
		int PlateCheckSum = GameUtil.readInt(buf, 6);
		int AphaCheckSum = GameUtil.readInt(buf, 10);
		int HeaderCheckSum = GameUtil.readInt(buf, 14);
		short HuoRong = GameUtil.readShort(buf, 18);
		byte colorType = buf[22];
		boolean usePalette = true;
		if (buf[23] == 0) {
			usePalette = false;
		}
		boolean useAlpha = true;
		if (buf[24] == 0) {
			useAlpha = false;
		}
		// Bytes 18-19 give the palette byte length; the rest of the block is pixel data that
		// encodePng wraps as the data chunk.
		byte[] paletteData = new byte[HuoRong];
		System.arraycopy(out, 0, paletteData, 0, paletteData.length);
		byte[] pixelData = new byte[i - HuoRong];
		System.arraycopy(out, paletteData.length, pixelData, 0, pixelData.length);
		byte[] PNGimageData = encodePng(width, height, depth, transIndex,
				colorType, usePalette, useAlpha, HeaderCheckSum, PlateCheckSum,
				AphaCheckSum, paletteData, pixelData);
		return PNGimageData;
	}

	/**
	 * Scans 7-byte records, each a 4-byte id, a 1-byte chunk index and a 2-byte offset. It returns
	 * {chunk, offset} for the first match, or null; both values are read signed.
	 */
	private static short[] findEntry(int cid, byte[] table) {
		for (int sequ = 0; sequ < table.length; sequ += 7) {
			int sysID = GameUtil.readInt(table, sequ);
			if (sysID == cid) {
				short ret[] = new short[2];
				ret[0] = table[sequ + 4];
				ret[1] = GameUtil.readShort(table, sequ + 5);
				return ret;
			}
		}
		return null;
	}

	/**
	 * Reads the whole resource prefix + id + ".p" and decodes it as one packed record at offset 0.
	 * A missing resource or a failed decode gives null, while I/O errors pass through unchecked
	 * via rethrow.
	 */
	public static Image loadImage(int id, String prefix) {
		Image image = null;
		byte[] data = null;
		InputStream source = null;
		try {
			if ((source = GameUtil.openResource(prefix + id + ".p")) == null) {
				return null;
			} else {
				data = new byte[source.available()];
				new DataInputStream(source).readFully(data);
				source.close();
			}
			if ((image = decodeImage(id, data)) == null) {
				return null;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
		return image;
	}

	/**
	 * The collisionData record picks the chunk (clipPos[0]) and the offset within it (clipPos[1]).
	 * An id with no record, or no image there, falls back to the file named by id / 10000.
	 */
	public static Image loadImageById(int cid) {
		short[] clipPos = findEntry(cid, MapManager.collisionData);
		byte[] PNGimageData = null;
		if (clipPos == null || (PNGimageData = buildImageData(MapManager.chunks[clipPos[0]],
				clipPos[1])) == null) {
			String imgPath = Config.pathParts[7] + "m";
			return loadImage(cid / 10000, imgPath);
		} else {
			return Image.createImage(PNGimageData, 0, PNGimageData.length);
		}
	}

	/**
	 * Finds the id in the given index and decodes the record at that offset in rgImageData. Any
	 * failure, including an id with no entry, prints a message and returns null.
	 */
	public static Glyph createRoleImage(int id, byte[] rgImageData, byte rgImageIndex[]) {
		Image image;
		try {
			short rgIndex[] = findEntry(id, rgImageIndex);
			byte[] b = buildImageData(rgImageData, rgIndex[1]);
			image = Image.createImage(b, 0, b.length);
		} catch (Exception e) {
			System.out.println("create role image error id:" + id);
			e.printStackTrace();
			return null;
		}
		return new Glyph(image, id);
	}

	/**
	 * Decodes data as one record at offset 0; the constructor then caches the image under id.
	 */
	public static Glyph createSingleImage(int id, byte[] data) {
		try {
			Image image = decodeImage(id, data);
			if (image == null)
				return null;
			return new Glyph(image, id);
		} catch (Exception e) {
			System.out.println("create single image error:" + e + " id:" + id);
		}
		return null;
	}

	/**
	 * Failures print a message and yield null instead of throwing.
	 */
	private static Image decodeImage(int id, byte[] data) {
		Image image = null;
		try {
			byte[] PNGimageData = buildImageData(data, (short) 0);
			image = Image.createImage(PNGimageData, 0, PNGimageData.length);
			if (image == null)
				System.out.println("create image error id:" + id);
		} catch (Exception e) {
			System.out.println("create single image error:" + e + " id:" + id);
			return null;
		}
		return image;
	}

	/**
	 * A cached image returns at once. Otherwise the id's 7-byte record in collisionData gives an
	 * offset into staticData, where a packed record is parsed the same way as in buildImageData.
	 * An id with no record gives null, and parse errors print and give null.
	 */
	public static Glyph loadRole(int id, boolean flag) {
		Image cached = (Image) Glyph.imageCache.get(id);
		if (cached != null) {
			System.currentTimeMillis();
			return new Glyph(cached, id);
		}
		String filename = "images.o";
		if (imageData == null) {
			imageData = GameUtil.loadResource(filename, false, 2);
		}
		byte[] collisionData = MapManager.collisionData;
		int sequ = 0;
		for (; sequ < collisionData.length; sequ += 7) {
			int sysID = GameUtil.readInt(collisionData, sequ);
			if (sysID == id) {
				break;
			}
		}
		if (sequ >= collisionData.length) {
			return null;
		}
		try {
			byte[] srcData = new byte[25];
			byte[] staticData = MapManager.staticData;
			// The offset comes from bytes 5-6 of the matched record.
			short rgIndex = GameUtil.readShort(collisionData, sequ + 5);
			System.arraycopy(staticData, rgIndex, srcData, 0,
					srcData.length);
			short value = GameUtil.readShort(srcData, 20);
			int count = unsignedShort(value);
			byte data[] = new byte[unsignedShort(count)];
			System.arraycopy(staticData, rgIndex + srcData.length,
					data, 0, data.length);
			short width = GameUtil.readShort(srcData, 0);
			short height = GameUtil.readShort(srcData, 2);
			byte depth = srcData[4];
			byte transIndex = srcData[5];
			int PlateCheckSum = GameUtil.readInt(srcData, 6);
			int AphaCheckSum = GameUtil.readInt(srcData, 10);
			int HeaderCheckSum = GameUtil.readInt(srcData, 14);
			short HuoRong = GameUtil.readShort(srcData, 18);
			short imageSize = GameUtil.readShort(srcData, 20);
			byte colorType = srcData[22];
			boolean usePalette = true;
			if (srcData[23] == 0) {
				usePalette = false;
			}
			boolean useAlpha = true;
			if (srcData[24] == 0) {
				useAlpha = false;
			}
			byte[] paletteData = new byte[HuoRong];
			System.arraycopy(data, 0, paletteData, 0, paletteData.length);
			int DataOffs = paletteData.length;
			byte[] pixelData = new byte[count - DataOffs];
			System.arraycopy(data, DataOffs, pixelData, 0, pixelData.length);
			byte[] PNGimageData = encodePng(width, height, depth, transIndex,
					colorType, usePalette, useAlpha, HeaderCheckSum, PlateCheckSum,
					AphaCheckSum, paletteData, pixelData);
			Image image = Image.createImage(PNGimageData, 0, PNGimageData.length);
			return new Glyph(image, id);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("png:" + collisionData[sequ + 4]);
			return null;
		}
	}

	/**
	 * Maps a negative short back into 0..65535, so -2 becomes 65534; non-negative values pass
	 * through unchanged.
	 */
	private static int unsignedShort(int value) {
		if (value < 0) {
			value += 65536;
		}
		return value;
	}

	/**
	 * Assembles the signature and header chunk, then the palette chunk if UsePalette, then the
	 * transparency chunk if UseAlpha is set and transAlphaIdx is not -1. The data chunk and
	 * trailer follow. Check values come from the record and are written as given, not computed
	 * here.
	 */
	private static byte[] encodePng(int width, int height, byte depth,
			int transAlphaIdx, byte color, boolean UsePalette,
			boolean UseAlpha, int HeaderCheckValue, int PlateCheckValue,
			int AlphaCheckValue, byte[] paletteData, byte pngData[]) {
		byte[] tmp = null;
		int offset = 0;
		int totalSize = PNG_SIGNATURE.length;
		tmp = new byte[25];
		// The header chunk is 25 bytes: length 13, type, width, height, depth, colour type, three
		// zero bytes for compression, filter and interlace, and the check value.
		GameUtil.writeInt(tmp, 0, 13);
		// "IHDR"
		GameUtil.writeInt(tmp, 4, 1229472850);
		GameUtil.writeInt(tmp, 8, width);
		GameUtil.writeInt(tmp, 12, height);
		tmp[16] = depth;
		tmp[17] = color;
		tmp[18] = 0;
		tmp[19] = 0;
		tmp[20] = 0;
		GameUtil.writeInt(tmp, 21, HeaderCheckValue);
		byte[] IHDRChunk = tmp;
		totalSize += IHDRChunk.length;
		byte[] PLTEChunk = null;
		if (UsePalette) {
			offset = 0;
			// Each 2-byte entry becomes 3 RGB bytes, plus 12 bytes for length, type and check
			// value; 32 palette bytes give 16 entries and a 60-byte chunk.
			tmp = new byte[paletteData.length / 2 * 3 + 8 + 4];
			GameUtil.writeInt(tmp, offset, tmp.length - 12);
			offset += 4;
			// "PLTE"
			GameUtil.writeInt(tmp, offset, 1347179589);
			offset += 4;
			// palette entries are stored as RGB565
			for (int i = 0; i < paletteData.length / 2; i++) {
				// Channels are widened to 0..255: red 31 becomes 255, and green 32 becomes 32 *
				// 255 / 63 = 129.
				int pixels = GameUtil.readShort(paletteData, i << 1) & 0xffff;
				int r = pixels >> 11;
				int g = pixels >> 5 & 0x3f;
				int b = pixels & 0x1f;

				r = r * 255 / 31;
				g = g * 255 / 63;
				b = b * 255 / 31;
				tmp[offset] = (byte) r;
				offset++;
				tmp[offset] = (byte) g;
				offset++;
				tmp[offset] = (byte) b;
				offset++;
			}
			GameUtil.writeInt(tmp, tmp.length - 4, PlateCheckValue);
			PLTEChunk = tmp;
			totalSize += PLTEChunk.length;
		}
		byte tRNSChunk[] = null;
		if (UseAlpha) {
			// The entry count is recovered from the palette chunk, so UseAlpha requires
			// UsePalette.
			int paletteSize = (PLTEChunk.length - 4 - 8) / 3;
			if (transAlphaIdx != -1) {
				offset = 0;
				tmp = new byte[paletteSize + 8 + 4];
				GameUtil.writeInt(tmp, offset, tmp.length - 12);
				offset += 4;
				// "tRNS"
				GameUtil.writeInt(tmp, offset, 1951551059);
				offset += 4;
				// Entries before the transparent index get 255 and that index gets 0; the loop
				// stops there, so any later bytes keep their initial 0.
				for (int i = 0; i < paletteSize; i++) {
					tmp[offset] = -1;
					if (transAlphaIdx != -1 && transAlphaIdx == i) {
						tmp[offset] = 0;
						break;
					}
					offset++;
				}
				GameUtil.writeInt(tmp, tmp.length - 4, AlphaCheckValue);
				tRNSChunk = tmp;
				totalSize += tRNSChunk.length;
			}
		}
		byte[] IDATChunk = null;
		offset = 0;
		// pngData already ends with the chunk CRC
		tmp = new byte[pngData.length - 4 + 8 + 4];
		GameUtil.writeInt(tmp, offset, tmp.length - 12);
		offset += 4;
		// "IDAT"
		GameUtil.writeInt(tmp, offset, 1229209940);
		offset += 4;
		System.arraycopy(pngData, 0, tmp, offset, pngData.length);
		IDATChunk = tmp;
		totalSize += IDATChunk.length;
		totalSize += PNG_TRAILER.length;
		byte[] out = new byte[totalSize];
		offset = 0;
		System.arraycopy(PNG_SIGNATURE, 0, out, offset, PNG_SIGNATURE.length);
		offset += PNG_SIGNATURE.length;
		System.arraycopy(IHDRChunk, 0, out, offset, IHDRChunk.length);
		offset += IHDRChunk.length;
		if (UsePalette) {
			System.arraycopy(PLTEChunk, 0, out, offset, PLTEChunk.length);
			offset += PLTEChunk.length;
		}
		if (UseAlpha && tRNSChunk != null) {
			System.arraycopy(tRNSChunk, 0, out, offset, tRNSChunk.length);
			offset += tRNSChunk.length;
		}
		System.arraycopy(IDATChunk, 0, out, offset, IDATChunk.length);
		offset += IDATChunk.length;
		System.arraycopy(PNG_TRAILER, 0, out, offset, PNG_TRAILER.length);
		offset += PNG_TRAILER.length;
		return out;
	}

	public static void removeFromCache(int cid) {
		imageCache.remove(cid);
	}

	public static void clearPending() {
		pendingImages = null;
	}

	public static void clearAll() {
	}

	/**
	 * Id 0 means no image and returns null without a lookup. Misses go through loadImageInternal;
	 * failed loads are not cached, so the next call tries again.
	 */
	public static Image getOrLoadImage(int id) {
		Image image;
		if (id == 0)
			return null;
		if ((image = (Image) imageCache.get(id)) != null) {
			return image;
		}
		if ((image = loadImageInternal(id)) == null) {
			return null;
		} else {
			imageCache.put(id, image);
			return image;
		}

	}

	private static Image loadImageInternal(int id) {
		Image image = null;
		try {
			// Id 5810000 and ids 740101..749999 try a .dt resource first. The .p file under path
			// part 8 is the fallback for those ids and the only source for all others.
			if (id == 5810000 || id >= 740101 && id <= 749999) {
				image = loadDataImage(id);
			}
			if (image == null) {
				String path = Config.pathParts[8] + "p";
				image = loadImage(id, path);
			}
			if (image == null) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		imageCache.put(id, image);
		return image;
	}

	/**
	 * Decodes a ready-made image resource directly; errors give null, and the stream is closed in
	 * every case.
	 */
	private static Image loadDataImage(int id) {
		Image image = null;
		InputStream in = null;
		try {
			in = GameUtil.openResource(Config.pathParts[6] + id + ".dt");
			if ((image = Image.createImage(in)) != null) {
				return image;
			}
		} catch (Exception e) {
			return null;
		} finally {
			GameUtil.closeStream(in);
		}
		return null;
	}

	/**
	 * Evicts rather than loads. It clears 1000000, 8000000 and 3020000 plus 0..49 steps of 10000,
	 * and 2010000 plus 0..9 steps except 2030000. It also clears the sprite caches for the first
	 * 1000 names in RecordStoreUtil.pendingNames.
	 */
	public static void preloadImages() {
		for (int i = 0; i < 1000; i++) {
			if (i < 50) {
				int key = 1000000 + i * 10000;
				removeImage(key);
				key = 8000000 + i * 10000;
				removeImage(key);
				key = 3020000 + i * 10000;
				removeImage(key);
			}
			if (i < 10 && i != 2) {
				int key = 2010000 + i * 10000;
				removeImage(key);
			}
			if (RecordStoreUtil.pendingNames.size() > i) {
				String name = (String) RecordStoreUtil.pendingNames
						.elementAt(i);
				Sprite.nodeCache.remove(name);
				Sprite.dataCache.remove(name);
			}
		}
	}

	/**
	 * Clears the id from imageCache and, keyed by its decimal string, from both Sprite caches.
	 */
	private static void removeImage(int id) {
		imageCache.remove(id);
		Sprite.nodeCache.remove(Integer.toString(id));
		Sprite.dataCache.remove(Integer.toString(id));
	}

	// lets checked I/O exceptions pass through without a throws clause
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
