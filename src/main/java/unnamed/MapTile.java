/*
 * Map tile records parsed from a byte array and drawn as layered image regions on a 20-pixel grid.
 * A grid cell's MapTile holds its position and a link to the record to draw. paint converts that
 * position to view coordinates, checks the map's packed per-cell bits to decide mirroring, and
 * hands off to paintTiles. Kind 0 records draw their layers directly, while kind 1 records use the
 * shared animTick to pick a tile type from Camera.tileTypes and draw that instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapTile extends MapObject {
	private static short MASK_1 = 1;
	private static short MASK_2 = 2;
	private static short MASK_4 = 4;
	private static short MASK_8 = 8;
	private static short MASK_16 = 16;
	private static short MASK_32 = 32;
	private static short MASK_64 = 64;
	private static short MASK_128 = 128;
	/**
	 * Single-bit masks for bits 0 to 7, used to test one cell's bit inside a byte of packed flags.
	 */
	public static short[] BIT_MASKS;
	private byte kind;
	private short[] tileIds;
	private short[][] offsets;
	private byte gridX;
	private byte gridY;
	private boolean visited;
	/**
	 * Shared by every tile: one row per tile id, column 0 is the image id and columns 1 to 4 are
	 * passed as the source region to Sprite.drawRegion.
	 */
	private static int[][] tileTable;
	private MapTile nextTile;
	public static int animTick;

	/**
	 * Only stores the shared lookup table; the index and flag are not kept.
	 */
	public MapTile(int index, int[][] tileTable, boolean flag) {
		MapTile.tileTable = tileTable;
	}

	/**
	 * Grid cell constructor: the pixel position is 20 times the cell, so column 4, row 2 sits at
	 * 80, 40.
	 */
	public MapTile(int col, int row, MapTile next) {
		this.col = (short) col;
		this.row = (short) row;
		this.x = this.col * 20;
		this.y = this.row * 20;
		this.nextTile = next;
	}

	/**
	 * Layout: kind byte, flags short, gridX byte, gridY byte, count short, then for each entry a
	 * tile id short plus, for kind 0 only, three offset shorts; returns the next unread position.
	 * A kind 0 record with two entries spans 7 + 2*8 = 23 bytes.
	 */
	public final int readFrom(byte[] data, int pos) {
		this.kind = data[pos];
		pos++;
		short flags = GameUtil.readShort(data, pos);
		pos += 2;
		// Tests bit 1 of the flags; each record read with it set also bumps the shared animTick.
		if ((flags & 3) >> 1 == 0) {
			this.visited = false;
		} else {
			this.visited = true;
			++animTick;
		}

		this.gridX = data[pos];
		++pos;
		this.gridY = data[pos];
		++pos;
		short count = GameUtil.readShort(data, pos);
		pos += 2;
		this.tileIds = new short[count];
		this.offsets = new short[count][3];

		for (int k = 0; k < count; ++k) {
			this.tileIds[k] = GameUtil.readShort(data, pos);
			pos += 2;
			if (this.kind == 0) {
				this.offsets[k][0] = GameUtil.readShort(data, pos);
				pos += 2;
				this.offsets[k][1] = GameUtil.readShort(data, pos);
				pos += 2;
				this.offsets[k][2] = GameUtil.readShort(data, pos);
				pos += 2;
			}
		}

		return pos;
	}

	public final boolean isVisited() {
		return visited;
	}

	public final void paint(Graphics graphics) {
		int screenX = MapManager.getInstance().toViewX(x);
		int screenY = MapManager.getInstance().toViewY(y);
		int i = 0;
		// Cell index in row-major order; bit (index % 8) of byte (index >> 3) in solidFlags
		// selects mirroring, so index 13 checks mask 32 in byte 1.
		int tileIndex = col + MapManager.getInstance().tileMap.getColumnCount() * row;
		if ((MapManager.getInstance().tileMap.solidFlags[tileIndex >> 3]
				& BIT_MASKS[tileIndex % 8]) != 0) {
			i = 2;
		}
		this.nextTile.paintTiles(graphics, screenX, screenY, i);
	}

	/**
	 * Draws this record, following kind 1 indirections in a loop until a kind 0 record has been
	 * drawn or a lookup fails; a nonzero flip mirrors every layer horizontally.
	 */
	public final void paintTiles(Graphics graphics, int baseX, int baseY,
			int flip) {

		MapTile tile = this;
		while (true) {
            if (tile.kind == 0) {
                int index = 0;
                while (true) {
                    if (index < tile.tileIds.length) {
                        int tileId = tile.tileIds[index];
                        int imageId;
                        // An image id of 0 stops the whole draw, not just this layer.
                        if ((imageId = MapTile.tileTable[tileId][0]) == 0) {
                            return;
                        }

                        Image image;
                        if ((image = GameUtil.getCachedImage(imageId)) != null) {
                            // gridX steps in half cells, so gridX 3 moves 30 pixels right, while
                            // gridY steps in whole cells.
                            int drawX = baseX + tile.gridX * 20 / 2
                                    + tile.offsets[index][0];
                            int drawY = baseY + tile.gridY * 20
                                    + tile.offsets[index][1];
                            short frame = tile.offsets[index][2];
                            if (flip != 0) {
                                // Mirroring negates the x offset and subtracts column 3 of the
                                // table row, or column 4 for transforms 4 to 7.
                                drawX = baseX
                                        + tile.gridX
                                        * 20 / 2
                                        + (frame != 5 && frame != 6
                                        && frame != 7 && frame != 4 ? -tile.offsets[index][0]
                                        - MapTile.tileTable[tileId][3]
                                        : -tile.offsets[index][0]
                                        - MapTile.tileTable[tileId][4]);
                                drawY = baseY + tile.gridY * 20
                                        + tile.offsets[index][1];
                                short originalFrame = frame;
                                // horizontally mirrored counterpart of the transform
                                short mirrored;
                                switch (frame) {
                                    case 0:
                                        mirrored = 2;
                                        break;
                                    case 1:
                                        mirrored = 3;
                                        break;
                                    case 2:
                                        mirrored = 0;
                                        break;
                                    case 3:
                                        mirrored = 1;
                                        break;
                                    case 4:
                                        mirrored = 5;
                                        break;
                                    case 5:
                                        mirrored = 4;
                                        break;
                                    case 6:
                                        mirrored = 7;
                                        break;
                                    case 7:
                                        mirrored = 6;
                                        break;
                                    default:
                                        mirrored = 0;
                                }

                                frame = mirrored;
                            }

                            Sprite.drawRegion(graphics, image,
                                    MapTile.tileTable[tileId][1],
                                    MapTile.tileTable[tileId][2],
                                    MapTile.tileTable[tileId][3],
                                    MapTile.tileTable[tileId][4], frame, drawX,
                                    drawY, 20);
                        }

                        ++index;
                        continue;
                    }
                    return;
                }
            } else {
                if (tile.kind != 1) {
                    return;
                }

                // animated tile: pick the current frame's tile and draw it instead
                short[] ids = tile.tileIds;
                int length = tile.tileIds.length;
                // Keeps the counter bounded; the chosen entry is animTick modulo the id count, so
                // with 3 ids a tick of 7 picks entry 1.
                if (MapTile.animTick > 1000) {
                    MapTile.animTick = 0;
                }

                short tileId = ids[MapTile.animTick % length];
                MapTile tileObj;
                // Nothing is drawn if that tile type has no record.
                if ((tileObj = Camera.tileTypes[tileId]) == null) {
                    return;
                }

                tile = tileObj;
            }
        }

	}

	static {
		MapTile.BIT_MASKS = new short[] { MASK_1, MASK_2, MASK_4, MASK_8,
				MASK_16, MASK_32, MASK_64, MASK_128 };
		animTick = 0;
	}
}
