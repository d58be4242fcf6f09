package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Used both as a tile definition parsed from data and as a placed cell that draws through its base
 * definition.
 */
public final class Tile extends MapObject // MapTile
{
    private static final byte TERRAIN = 0;
    private static final byte FOREGROUND = 1;

    private static short BIT_1 = 1;
    private static short BIT_2 = 2;
    private static short BIT_4 = 4;
    private static short BIT_8 = 8;
    private static short BIT_16 = 16;
    private static short BIT_32 = 32;
    private static short BIT_64 = 64;
    private static short BIT_128 = 128;

    /**
     * Entry i equals 1 << i, for testing bit i of one byte of the map's flag array.
     */
    public static short[] bitMasks = {
        BIT_1,
        BIT_2,
        BIT_4,
        BIT_8,
        BIT_16,
        BIT_32,
        BIT_64,
        BIT_128
    };

    private byte kind;

    private short frames[];
    private short offsets[][];

    public byte widthTiles;
    public byte heightTiles;
    private boolean animated;

    private static int[][] tileTable;

    private Tile base;

    public static int animCounter = 0;

    /**
     * Stores the table in a static field, so every Tile reads the same table.
     */
    public Tile(int extVersion, int[][] tileTable, boolean flag) {
        Tile.tileTable = tileTable;
    }

    // Constructor: create a tile at (col, row), referencing base tile
    public Tile(int col, int row, Tile base) {
        // col and row pass through a byte cast, so they must stay within 0..127. At 20 px per
        // cell, col 3 gives x 60.
        this.col = (byte) col;
        this.row = (byte) row;

        // Compute pixel position
        x = this.col * 20;
        y = this.row * 20;

        this.base = base; // Tile definition that draws this cell
    }

    // Parse a tile from a byte buffer
    // Returns the updated offset after reading
    public final int parse(byte[] buffer, int offset) {
        kind = buffer[offset];
        offset += 1;

        short attrs = ByteUtils.readShort(buffer, offset);
        offset += 2;

        // Tests bit 1 of attrs; bit 0 is ignored. Each animated tile parsed also adds 1 to the
        // shared animCounter.
        if (((attrs & 3) >> 1) == 0) {
            animated = false;
        } else {
            animated = true;
            animCounter++;
        }

        widthTiles = buffer[offset];
        offset += 1;

        heightTiles = buffer[offset];
        offset += 1;

        short frameCount = ByteUtils.readShort(buffer, offset);
        offset += 2;

        frames = new short[frameCount];
        offsets = new short[frameCount][3];

        for (int i = 0; i < frameCount; i++) {
            frames[i] = ByteUtils.readShort(buffer, offset);
            offset += 2;

            if (kind == TERRAIN) {
                offsets[i][0] = ByteUtils.readShort(buffer, offset);
                offset += 2;

                offsets[i][1] = ByteUtils.readShort(buffer, offset);
                offset += 2;

                offsets[i][2] = ByteUtils.readShort(buffer, offset);
                offset += 2;
            }
        }

        return offset;
    }

    // Returns true if this tile is animated
    public final boolean isAnimated() {
        return animated;
    }

    @Override
    public final void draw(Graphics g) {
        // Convert world coordinates to screen coordinates
        int drawX = MapRenderer.getInstance().toScreenX(this.x);
        int drawY = MapRenderer.getInstance().toScreenY(this.y);

        int flag = 0;
        // The cell's bit is bit tileIndex % 8 of byte tileIndex >> 3; tileIndex 19 gives byte 2,
        // mask 8.
        int tileIndex = col + MapRenderer.getInstance().map.getColumns() * row;

        // A set bit in the map's flag array draws the tile mirrored
        if ((MapRenderer.getInstance().map.flagBits[tileIndex >> 3] & bitMasks[tileIndex % 8]) != 0) {
            flag = 2;
        }

        // Draw the tile
        base.drawAt(g, drawX, drawY, flag);
    }

    // Draw a tile at specific screen coordinates
    public final void drawAt(Graphics g, int x, int y, int offsetFlag) {
        Tile tile = this;

        // Follow animated tiles to the tile of the current frame
        while (tile.kind == FOREGROUND) {
            short[] frames = tile.frames;
            int len = frames.length;

            // Handle animation: reset counter if too high
            if (animCounter > 1000) {
                animCounter = 0;
            }

            int index = animCounter % len; // Loop through frames
            Tile nextTile = TileMap.tileTypes[frames[index]]; // Get next animation frame

            if (nextTile == null) {
                return;
            }
            tile = nextTile;
        }

        if (tile.kind != TERRAIN) {
            return;
        }

        // Draw each frame in the tile (could be animated or composite)
        for (int i = 0; i < tile.frames.length; i++) {
            short id = tile.frames[i];

            // Each tile references an index into tileTable
            // tileTable[id][0] = image resource ID
            int imageId = tileTable[id][0];

            // Stop if no image
            if (imageId == 0) {
                return;
            }

            Image img = ByteUtils.getImage(imageId);

            if (img != null) {
                // Draw image with offset
                int drawX = x + (tile.widthTiles * 20) / 2 + tile.offsets[i][0];
                int drawY = y + tile.heightTiles * 20 + tile.offsets[i][1];
                short transform = tile.offsets[i][2]; // rotation/flip type

                // Handle mirrored draw
                if (offsetFlag != 0) {
                    drawX = x + (tile.widthTiles * 20) / 2;

                    short sx = tile.offsets[i][0];
                    int sw = tileTable[id][3];
                    int sh = tileTable[id][4];

                    // Adjust X based on mirrored flip type
                    if (transform == 5 || transform == 6 || transform == 7 || transform == 4) {
                        drawX += -sx - sh;
                    } else {
                        drawX += -sx - sw;
                    }

                    drawY = y + tile.heightTiles * 20 + tile.offsets[i][1];

                    // Transform mapping table for mirrored rotations
                    short newTransform = 0;
                    // Swaps the pairs 0/2, 1/3, 4/5 and 6/7, so applying it twice returns the
                    // original transform.
                    switch (transform) {
                        case 0: newTransform = 2; break;
                        case 1: newTransform = 3; break;
                        case 2: newTransform = 0; break;
                        case 3: newTransform = 1; break;
                        case 4: newTransform = 5; break;
                        case 5: newTransform = 4; break;
                        case 6: newTransform = 7; break;
                        case 7: newTransform = 6; break;
                    }
                    transform = newTransform;
                }

                // Draw using transformed sub-region
                ImageUtils.drawRegion(
                        g,
                        img,
                        tileTable[id][1], // src x
                        tileTable[id][2], // src y
                        tileTable[id][3], // src width
                        tileTable[id][4], // src height
                        transform,
                        drawX,
                        drawY,
                        0
                );
            }
        }
    }
}
