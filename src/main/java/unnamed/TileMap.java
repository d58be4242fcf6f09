/*
 * Keeps a tile grid and draws it into an off-screen image two tiles larger than the rounded view,
 * used as a ring: map column c sits at buffer x (c*20) mod bufWidth, and rows wrap the same way.
 * The constructor parses tile types, then the grid and its bit arrays, then sizes the buffer and
 * paints the top-left area. setScroll clamps the scroll, trims the animated-tile list to a window
 * around the player, and repaints only the columns or rows entering the buffer through
 * redrawColumn and redrawRow, which wrap at the buffer edge. drawTile paints static tiles and
 * collects animated ones into sprites instead.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    public int bufWidth; // 缓冲区宽度
    public int bufHeight; // 缓冲区高度
    public int bufCols; // 可见列数
    public int bufRows; // 可见行数
    public int viewWidth; // 视图宽度
    public int viewHeight; // 视图高度
    /**
     * Two tiles of slack (40 px for 20-pixel tiles) added to each buffer dimension; setScroll
     * repaints only once the scroll runs more than this past pixelOffsetX or pixelOffsetY.
     */
    private int margin;
    public int tileSize; // 瓦片尺寸
    Image buffer; // 缓冲区图像
    private Graphics bufferGraphics; // 缓冲区绘图上下文

    /**
     * Largest scroll that keeps the view inside the map; negative when the map is smaller than the
     * rounded view.
     */
    private int maxScrollX;
    private int maxScrollY;
    public int scrollX; // 当前滚动X
    public int scrollY; // 当前滚动Y
    /**
     * Map pixel position of the first column and row held in the buffer; setScroll moves them one
     * tile at a time until the scroll lies between pixelOffset and pixelOffset + margin, unless
     * the map edge stops it.
     */
    private int pixelOffsetX, pixelOffsetY;
    private byte[][] tileIndices; // 地图瓦片索引
    /**
     * One row of five ints per entry, passed whole to each Tile.
     */
    private int[][] tileInfo;

    /**
     * Each is a bit array with one bit per map cell, row by row; a set occupancy bit makes
     * drawTile use color type 2.
     */
    public byte[] occupancy;
    public byte[] flags;
    private int mapRows; // 地图总行数
    private int mapCols; // 地图总列数
    /**
     * Static, so every TileMap shares it and the last map constructed replaces the types of
     * earlier ones.
     */
    public static Tile[] tileTypes; // 瓦片类型数组
    public byte[][] layerData; // 图层数据
    public Vector sprites = new Vector(); // 活动精灵列表
    /**
     * Scratch list setScroll uses to rebuild sprites.
     */
    private Vector visibleSprites = new Vector(); // 可见精灵列表

    /**
     * 构造地图并加载瓦片集
     * 
     * @param viewW       视图宽度
     * @param viewH       视图高度
     * @param tileCount   未使用
     * @param tileData    瓦片类型数据
     * @param mapData     地图数据
     * @param useFallback 传给瓦片加载的标志
     */
    public TileMap(int viewW, int viewH, int tileCount, byte[] tileData, byte[] mapData, boolean useFallback) {
        // Order matters: loadMapData reads the tileInfo filled here, and initBuffer needs mapRows
        // and mapCols for the scroll limits and the first paint.
        loadTileTypes(tileData, useFallback);
        loadMapData(mapData, useFallback);
        initBuffer(viewW, viewH, 20);
        scrollY = 0;
        scrollX = 0;
    }

    // 初始化缓冲区
    private void initBuffer(int viewW, int viewH, int tileSz) {
        // Rounds each view size up to a multiple of 20, e.g. 176 becomes 180 while 240 stays 240.
        int w = viewW;
        if (w % 20 != 0) {
            w = viewW / 20 * 20 + 20;
        } else {
            w = viewW / 20 * 20;
        }
        viewWidth = w;
        int h = viewH;
        if (h % 20 != 0) {
            h = viewH / 20 * 20 + 20;
        } else {
            h = viewH / 20 * 20;
        }
        viewHeight = h;
        tileSize = tileSz;
        margin = tileSz << 1;
        // Smallest multiple of tileSz not below viewWidth, plus the margin: 180 with tileSz 20
        // gives 220, so bufCols is 11.
        for (bufWidth = 0; bufWidth < viewWidth; bufWidth += tileSz) {
            // 计算缓冲区宽度
        }
        bufWidth += margin;
        for (bufHeight = 0; bufHeight < viewHeight; bufHeight += tileSz) {
            // 计算缓冲区高度
        }
        bufHeight += margin;
        bufCols = bufWidth / tileSz;
        bufRows = bufHeight / tileSz;
        buffer = Image.createImage(bufWidth, bufHeight);
        bufferGraphics = buffer.getGraphics();

        // 初始化滚动边界
        maxScrollX = mapCols * tileSz - viewWidth;
        maxScrollY = mapRows * tileSz - viewHeight;

        // 绘制初始瓦片层
        int startX = 0;
        int startY = 0;
        // The first paint assumes scroll (0,0) and draws each tile at its own map pixel position,
        // over bufCols+6 by bufRows+6 tiles capped at the map size.
        startX = Math.max(startX, 0);
        int endX = Math.min(startX + bufCols + 6, mapCols);
        startY = Math.max(startY, 0);
        int endY = Math.min(startY + bufRows + 6, mapRows);
        for (int y = startY; y < endY; y++) {
            for (int x = startX; x < endX; x++) {
                int tileIdx = getTileIndex(y, x);
                if (tileIdx != 0xFF) {
                    drawTile(bufferGraphics, tileIdx, x, y, x * 20, y * 20);
                }
            }
        }
    }

    // 设置滚动位置
    public final void setScroll(int x, int y) {
        scrollX = x;
        scrollY = y;
        // Clamps to zero and then to the maximum; the upper clamp runs last, so it wins when the
        // maximum is negative.
        if (scrollX < 0)
            scrollX = 0;
        if (scrollY < 0)
            scrollY = 0;
        if (scrollX > maxScrollX)
            scrollX = maxScrollX;
        if (scrollY > maxScrollY)
            scrollY = maxScrollY;
        int newScrollX = scrollX;
        int newScrollY = scrollY;
        int animOffset = 0;
        {
            // Builds a tile window around the player-centred camera: five columns left and six
            // rows up of it, reaching bufCols+5 and bufRows+6 tiles on, clamped to the map. Player
            // x 500 on a 240-wide screen gives 380/20 = 19, so columns 14 to 30 with bufCols 11.
            int playerCenterX = (GameWorld.player.x - (GameScreen.screenWidth >> 1));
            if (playerCenterX > maxScrollX)
                playerCenterX = maxScrollX;
            int playerCenterY = (GameWorld.player.y - (GameScreen.screenHeight >> 1));
            if (playerCenterY > maxScrollY)
                playerCenterY = maxScrollY;

            int camTileX = playerCenterX / 20;
            int camTileY = playerCenterY / 20;
            camTileX -= 5;
            camTileY -= 6;
            if (camTileX < 0)
                camTileX = 0;
            if (camTileY < 0)
                camTileY = 0;

            int visTileCols = camTileX + bufCols + 5;
            int visTileRows = camTileY + bufRows + 6;
            if (visTileCols > mapCols)
                visTileCols = mapCols;
            if (visTileRows > mapRows)
                visTileRows = mapRows;

            // 更新精灵可见性
            visibleSprites.removeAllElements();
            // Keeps only animated-tile entries inside that window (bounds inclusive), rebuilding
            // sprites in place, so drawTile can register those cells again when they are
            // repainted.
            for (int i = 0; i < sprites.size(); i++) {
                Tile s = (Tile) sprites.elementAt(i);
                if (s.col >= camTileX && s.row >= camTileY && s.col <= visTileCols && s.row <= visTileRows) {
                    visibleSprites.addElement(s);
                }
            }
            sprites.removeAllElements();
            for (int i = 0; i < visibleSprites.size(); i++) {
                sprites.addElement(visibleSprites.elementAt(i));
            }
        }

        // 水平滚动
        for (; newScrollX > pixelOffsetX + margin; pixelOffsetX += tileSize) {
            // The column entering on the right is the one just past the buffer's far edge, drawn
            // into the slot of the column leaving on the left; from pixelOffsetX 0 with bufWidth
            // 220 that is column 11 at buffer x 0.
            int firstCol = (pixelOffsetX + bufWidth) / tileSize;
            if (firstCol >= mapCols)
                break;
            int rows = getRowsToFill();
            redrawColumn(firstCol, getFirstRow(), rows, getSubOffsetX(), getSubOffsetY());
        }
        // Scrolling left steps back first, then repaints the new first column in its slot.
        while (newScrollX < pixelOffsetX) {
            pixelOffsetX -= tileSize;
            int firstCol = getFirstColumn();
            int rows = getRowsToFill();
            redrawColumn(firstCol, getFirstRow(), rows, getSubOffsetX(), getSubOffsetY());
        }

        // 垂直滚动
        while (newScrollY > pixelOffsetY + margin) {
            // A row past the map end does not advance pixelOffsetY, so the animOffset count ends
            // the loop after 41 passes.
            int firstRow = (pixelOffsetY + bufHeight) / tileSize;
            if (firstRow < mapRows) {
                redrawRow(getFirstColumn(), firstRow, getColsToFill(), getSubOffsetX(), getSubOffsetY());
                pixelOffsetY += tileSize;
            }
            animOffset += 1;
            if (animOffset > 40)
                break;
        }
        while (newScrollY < pixelOffsetY) {
            // Same as scrolling left: step back, then repaint the new top row.
            pixelOffsetY -= tileSize;
            redrawRow(getFirstColumn(), getFirstRow(), getColsToFill(), getSubOffsetX(), getSubOffsetY());
        }
    }

    // 绘制裁剪图像
    void drawClippedImage(Graphics g, Image img, int srcX, int srcY, int imgW, int imgH, int dstX, int dstY) {
        // Returns early for a zero or negative size and caps the drawn size at the rounded view
        // size.
        if (imgW <= 0 || imgH <= 0)
            return;
        if (imgW > viewWidth)
            imgW = viewWidth;
        if (imgH > viewHeight)
            imgH = viewHeight;
        ByteUtils.drawImageRegion(img, g, dstX, dstY, imgW, imgH, srcX, srcY);
    }

    // 重绘列
    private void redrawColumn(int tileX, int tileY, int rows, int offsetX, int offsetY) {
        int mapY;
        // Clears a one-tile-wide strip from the target slot down viewHeight+40 pixels, which is
        // bufHeight for 20-pixel tiles; bufTileOffset shifts map pixels so tile (tileX, tileY)
        // lands at (offsetX, offsetY).
        ByteUtils.setClip(bufferGraphics, offsetX, offsetY, 20, viewHeight + 40);
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(offsetX, offsetY, 20, viewHeight + 40);
        int bufTileOffsetX = offsetX - tileX * 20;
        int bufTileOffsetY = offsetY - tileY * 20;

        // Scans up to four tiles beyond the strip so tiles with spanX or spanY that start outside
        // it still paint their overlapping part; the test below keeps tiles whose span reaches
        // tileX and that start at most one column right of it.
        int startX = Math.max(tileX - 4, 0);
        int endX = Math.min(tileX + 3, mapCols);
        int startY = Math.max(tileY - 4, 0);
        int endY = Math.min(tileY + rows + 4, mapRows);
        for (mapY = startY; mapY < endY; mapY++) {
            for (int currentTileX = startX; currentTileX < endX; currentTileX++) {
                int tileIdx = getTileIndex(mapY, currentTileX);
                if (tileIdx == 0xFF)
                    continue;
                Tile tile = tileTypes[tileIdx];
                int bufX = currentTileX * 20;
                int bufY = mapY * 20;
                if (tile.spanX + currentTileX >= tileX && currentTileX - 1 <= tileX && tile.spanY + mapY >= tileY
                        && mapY - 1 <= tileY + rows) {
                    drawTile(bufferGraphics, tileIdx, currentTileX, mapY, bufX + bufTileOffsetX, bufY + bufTileOffsetY);
                }
            }
        }

        // The strip wrapped past the buffer bottom, so the other bufRows-rows rows go at the top,
        // with row tileY+rows at y 0. With bufHeight 260 and pixelOffsetY 100, rows is 8 and 5
        // rows fill the top 100 pixels.
        if (rows < bufRows) {
            int remainingHeight = (bufRows - rows) * 20;
            ByteUtils.setClip(bufferGraphics, offsetX, 0, 20, remainingHeight);
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(offsetX, 0, 20, remainingHeight);
            bufTileOffsetY = 0 - (tileY + rows) * 20;

            startX = Math.max(tileX - 4, 0);
            endX = Math.min(tileX + 3, mapCols);
            startY = Math.max(tileY - 4, 0);
            endY = Math.min(tileY + bufRows + 4, mapRows);
            for (mapY = startY; mapY < endY; mapY++) {
                for (int currentTileX = startX; currentTileX < endX; currentTileX++) {
                    int tileIdx = getTileIndex(mapY, currentTileX);
                    if (tileIdx == 0xFF)
                        continue;
                    Tile tile = tileTypes[tileIdx];
                    int bufX = currentTileX * 20;
                    int bufY = mapY * 20;
                    if (tile.spanX + currentTileX >= tileX && currentTileX - 1 <= tileX) {
                        drawTile(bufferGraphics, tileIdx, currentTileX, mapY, bufX + bufTileOffsetX,
                                bufY + bufTileOffsetY);
                    }
                }
            }
        }
    }

    // 重绘行
    private void redrawRow(int tileX, int tileY, int cols, int offsetX, int offsetY) {
        int mapX;
        // Mirror of redrawColumn for a one-tile-high strip; it scans three columns either side and
        // four rows above, with no span test, relying on the clip.
        ByteUtils.setClip(bufferGraphics, offsetX, offsetY, viewWidth + 40, 20);
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(offsetX, offsetY, viewWidth + 40, 20);
        int bufTileOffsetX = offsetX - tileX * 20;
        int bufTileOffsetY = offsetY - tileY * 20;

        int startX = Math.max(tileX - 3, 0);
        int endX = Math.min(tileX + cols + 3, mapCols);
        int startY = Math.max(tileY - 4, 0);
        int endY = Math.min(tileY + 3, mapRows);
        for (int y = startY; y < endY; y++) {
            for (mapX = startX; mapX < endX; mapX++) {
                int tileIdx = getTileIndex(y, mapX);
                if (tileIdx == 0xFF)
                    continue;
                int bufX = mapX * 20;
                int bufY = y * 20;
                drawTile(bufferGraphics, tileIdx, mapX, y, bufX + bufTileOffsetX, bufY + bufTileOffsetY);
            }
        }

        // Columns running past the buffer's right edge wrap to x 0, with column tileX+cols there.
        if (cols < bufCols) {
            int remainingWidth = (bufCols - cols) * 20;
            ByteUtils.setClip(bufferGraphics, 0, offsetY, remainingWidth, 20);
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, offsetY, remainingWidth, 20);
            bufTileOffsetX = 0 - (tileX + cols) * 20;

            startX = Math.max(tileX - 3, 0);
            endX = Math.min(tileX + bufCols + 3, mapCols);
            startY = Math.max(tileY - 4, 0);
            endY = Math.min(tileY + 3, mapRows);
            for (int y = startY; y < endY; y++) {
                for (mapX = startX; mapX < endX; mapX++) {
                    int tileIdx = getTileIndex(y, mapX);
                    if (tileIdx == 0xFF)
                        continue;
                    int bufX = mapX * 20;
                    int bufY = y * 20;
                    drawTile(bufferGraphics, tileIdx, mapX, y, bufX + bufTileOffsetX, bufY + bufTileOffsetY);
                }
            }
        }
    }

    // 获取瓦片列索引
    private int getFirstColumn() {
        return pixelOffsetX / tileSize;
    }

    // 获取瓦片行索引
    private int getFirstRow() {
        return pixelOffsetY / tileSize;
    }

    // 获取子图X偏移
    private int getSubOffsetX() {
        // Buffer x of that column's slot in the ring: pixelOffsetX 240 with bufWidth 220 gives 20.
        return pixelOffsetX % bufWidth;
    }

    // 获取子图Y偏移
    private int getSubOffsetY() {
        return pixelOffsetY % bufHeight;
    }

    // 获取需填充的行数
    private int getRowsToFill() {
        // Rows from the slot to the buffer bottom; redrawColumn wraps the rest to the top.
        return (bufHeight - pixelOffsetY % bufHeight) / tileSize;
    }

    // 获取需填充的列数
    private int getColsToFill() {
        return (bufWidth - pixelOffsetX % bufWidth) / tileSize;
    }

    // 获取地图像素宽度
    public final int getMapWidthPx() {
        return mapCols * tileSize;
    }

    // 获取地图像素高度
    public final int getMapHeightPx() {
        return mapRows * tileSize;
    }

    // 加载瓦片类型
    private void loadTileTypes(byte[] data, boolean applyColorFix) {
        // Layout: short count, count records of five ints, short typeCount, then each Tile parses
        // its own bytes and returns where the next one begins.
        int offset = 0;
        ByteReader reader = new ByteReader(data);
        byte[] buffer = reader.getData();
        short count = ByteUtils.readShort(buffer, offset);
        offset += 2;
        tileInfo = new int[count][5];
        for (int i = 0; i < count; i++) {
            tileInfo[i][0] = ByteUtils.readInt(buffer, offset);
            offset += 4;
            tileInfo[i][1] = ByteUtils.readInt(buffer, offset);
            offset += 4;
            tileInfo[i][2] = ByteUtils.readInt(buffer, offset);
            offset += 4;
            tileInfo[i][3] = ByteUtils.readInt(buffer, offset);
            offset += 4;
            tileInfo[i][4] = ByteUtils.readInt(buffer, offset);
            offset += 4;
        }
        short typeCount = ByteUtils.readShort(buffer, offset);
        offset += 2;
        tileTypes = new Tile[typeCount];
        for (int i = 0; i < tileTypes.length; i++) {
            tileTypes[i] = new Tile(i, tileInfo, applyColorFix);
            offset = tileTypes[i].parse(buffer, offset);
            // Reports i*100/typeCount, but only while the screen's progress is at most 98.
            if (GameScreen.loadProgress <= 98) {
                int progress = i * 100 / typeCount;
                if (i == 0)
                    progress = 0;
                GameScreen.getInstance().setLoadProgress(progress);
            }
        }
    }

    // 加载地图数据
    private void loadMapData(byte[] data, boolean applyColorFix) {
        int offset = 0;
        ByteReader reader = new ByteReader(data);
        byte[] buffer = reader.getData();
        // Layout: short rows, short cols, rows*cols tile bytes row by row, then flags and
        // occupancy as bit arrays of (cells+7)/8 bytes each, so 130 cells take 17 bytes.
        mapRows = ByteUtils.readShort(buffer, offset);
        offset += 2;
        mapCols = ByteUtils.readShort(buffer, offset);
        offset += 2;
        tileIndices = new byte[mapRows][mapCols];
        for (int y = 0; y < mapRows; y++) {
            for (int x = 0; x < mapCols; x++) {
                tileIndices[y][x] = buffer[offset++];
            }
        }
        flags = new byte[(mapCols * mapRows + 7) / 8];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = buffer[offset++];
        }
        occupancy = new byte[(mapCols * mapRows + 7) / 8];
        for (int i = 0; i < occupancy.length; i++) {
            occupancy[i] = buffer[offset++];
        }
        // An optional trailing block holds a short count and that many three-byte entries;
        // layerData stays null when it is absent or its count cannot be read.
        if (offset < buffer.length) {
            short layerCount = 0;
            boolean canReadLayer = true;
            try {
                layerCount = ByteUtils.readShort(buffer, offset);
                offset += 2;
            } catch (Exception e) {
                canReadLayer = false;
                System.out.println(e.getMessage());
            }

            if (canReadLayer) {
                layerData = new byte[layerCount][3];
                for (int i = 0; i < layerCount; i++) {
                    for (int j = 0; j < 3; j++) {
                        layerData[i][j] = buffer[offset++];
                    }
                }
            }
        }

        // Needs tileInfo from loadTileTypes, so this loader must run second.
        for (int i = 0; i < tileInfo.length; i++) {
            ByteUtils.checkTileInfo(tileInfo[i][0], applyColorFix);
        }
    }

    // 绘制瓦片；动画瓦片只登记到精灵列表，返回false
    private boolean drawTile(Graphics g, int tileIdx, int mapX, int mapY, int bufX, int bufY) {
        Tile tile = tileTypes[tileIdx];
        if (tile == null) {
            System.out.println(new StringBuffer().append("tile index:").append(tileIdx).append(" is null!").toString());
            return false;
        }
        // Animated tiles are not painted into the buffer; one positioned copy per map cell goes
        // into sprites, with cells already listed by col and row skipped.
        if (tile.isAnimated()) {
            boolean canAnimate = true;
            for (int j = 0; j < sprites.size(); j++) {
                Tile spriteTile = (Tile) sprites.elementAt(j);
                if (spriteTile.col == mapX && spriteTile.row == mapY) {
                    canAnimate = false;
                    break;
                }
            }
            if (canAnimate) {
                Tile animTile = new Tile(mapX, mapY, tile);
                sprites.addElement(animTile);
            }
            return false;
        }
        boolean occupied = false;
        // Row-major bit index: cell (3,2) on a 10-column map is bit 23, in byte 2 with mask index
        // 7.
        int occIdx = mapX + mapCols * mapY;
        if ((occupancy[occIdx >> 3] & Tile.bitMasks[occIdx % 8]) != 0) {
            occupied = true;
        }
        int colorType = 0;
        if (occupied)
            colorType = 2;
        tile.drawAt(g, bufX, bufY, colorType);
        return true;
    }

    // 获取地图行数
    public final int getMapRows() {
        return mapRows;
    }

    // 获取地图列数
    public final int getMapCols() {
        return mapCols;
    }

    // 获取瓦片索引
    private int getTileIndex(int row, int col) {
        // Masks the signed byte to 0..255, so a stored -1 reads as the 0xFF that callers skip.
        return tileIndices[row][col] & 0xFF;
    }
}
