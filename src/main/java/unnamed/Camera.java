/*
 * Keeps an off-screen image a few tiles larger than the view and paints a byte tile map into it,
 * so scrolling repaints only the newly exposed column or row strips. The constructor decodes
 * object records and tile types, then the map, then sizes and first paints the buffer; the order
 * matters because loading the map reads objectData, and painting needs tileTypes and the map size.
 * scrollTo clamps the scroll position, trims objects to a window around the player, then moves
 * offsetX and offsetY a tile at a time, writing each new strip at its wrapped buffer position.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera
{
  public int bufferWidth;
  public int bufferHeight;
  public int viewTileCols;
  public int viewTileRows;
  public int alignedWidth;
  public int alignedHeight;
  /**
   * Extra pixels around the aligned view, two tiles; the buffer is only scrolled once the target
   * passes offset plus this margin.
   */
  private int margin;
  public int tileSize;
  Image buffer;
  private Graphics bufferGraphics;
  private int maxScrollX;
  private int maxScrollY;
  public int scrollX;
  public int scrollY;
  /**
   * Map pixel position of the buffer's first column; it only changes in tileSize steps from 0, so
   * it stays a multiple of tileSize.
   */
  private int offsetX;
  private int offsetY;
  /**
   * Tile type index per cell as [row][column]; read back as 0–255 by getTileIndex, with 255
   * meaning no tile.
   */
  private byte[][] tiles;
  private int[][] objectData;
  /**
   * One bit per cell at index col + mapColumns * row; a set bit makes drawTile paint the cell with
   * mode 2.
   */
  public byte[] solidFlags;
  public byte[] seenFlags;
  private int mapRows;
  private int mapColumns;
  public static MapTile[] tileTypes;
  public byte[][] extraData;
  /**
   * Per-cell MapTile instances made by drawTile for isVisited tile types, trimmed by scrollTo to
   * the area around the player.
   */
  public Vector objects = new Vector();
  private Vector visibleObjects = new Vector();

  public Camera(int width, int height, int size, byte[] resource, byte[] mapData, boolean isResIndexState)
  {
	loadObjects(resource,isResIndexState);

    loadTileMap(mapData,isResIndexState);

    initBuffer(width, height, 20);

    scrollY = scrollX = 0;
  }

  /**
   * Rounds the view up to 20-pixel steps, adds the margin, creates the buffer and paints the
   * top-left of the map at map pixel positions, since offsets start at 0. Example: width 176 gives
   * alignedWidth 180, margin 40, bufferWidth 220 and viewTileCols 11; height 208 gives
   * alignedHeight 220, bufferHeight 260 and viewTileRows 13.
   */
  private void initBuffer(int width, int height, int cellSize)
  {
    int i = width / 20 * 20;
    if (width % 20 != 0)
      i += 20;
    alignedWidth = i;
    int j = height / 20 * 20;
    if (height % 20 != 0)
      j += 20;
    alignedHeight = j;
    tileSize = cellSize;
    margin = (cellSize << 1);
    // The empty loops leave i and j at the aligned size rounded up to a multiple of cellSize.
    for (i = 0; i < alignedWidth; i += cellSize)
      ;
    bufferWidth = (margin + i);
    for (j = 0; j < alignedHeight; j += cellSize)
      ;
    bufferHeight = (margin + j);
    viewTileCols = (bufferWidth / cellSize);
    viewTileRows = (bufferHeight / cellSize);
    buffer = Image.createImage(bufferWidth, bufferHeight);
    bufferGraphics = buffer.getGraphics();
    int k = 6;
    int l = 5;
    int startCol = 0;
    int startRow = 0;
    int rangeX = getPixelWidth() - alignedWidth;
    int rangeY = getPixelHeight() - alignedHeight;
    maxScrollX = rangeX;
    maxScrollY = rangeY;
    // The first paint covers columns 0 to viewTileCols + 6 and rows 0 to viewTileRows + 6, both
    // capped by the map size.
    int minCol = Math.max(startCol - k, 0);
    int maxCol = Math.min(startCol + viewTileCols + k, mapColumns);
    int minRow = Math.max(startRow - l, 0);
    int maxRow = Math.min(startRow + viewTileRows + k, mapRows);
    int tileDrawn = 0;

    for (int row = minRow; row < maxRow; row++) {

	for (int col = minCol; col < maxCol; col++)
	{
	    if ((tileDrawn = getTileIndex(row, col)) != 255) {
		drawTile(bufferGraphics, tileDrawn, col, row, col * tileSize, row * tileSize);
	    }
	}
    }
  }

  /**
   * Clamps the request to 0..maxScroll, rebuilds objects around the player, then brings the buffer
   * to the clamped position; columns are handled before rows, each in both directions.
   */
  public final void scrollTo(int x, int y) {
    scrollX = x;
    scrollY = y;
    if (scrollX < 0)
      scrollX = 0;
    if (scrollY < 0)
      scrollY = 0;
    if (scrollX > maxScrollX)
      scrollX = maxScrollX;
    if (scrollY > maxScrollY)
      scrollY = maxScrollY;
    int targetY = scrollY;
    int targetX = scrollX;
    // The object window is centred on the player, not the scroll position. Example: player x 500
    // on a 176-pixel screen gives viewX 412, minCol 15 and, with viewTileCols 11, maxCol 31;
    // bounds are inclusive.
    int viewX = GameWorld.player.x - (GameView.screenWidth >> 1);
    if (viewX > maxScrollX) {
	viewX = maxScrollX;
    }
    int viewY = GameWorld.player.y - (GameView.screenHeight >> 1);
    if (viewY > maxScrollY) {
	viewY = maxScrollY;
    }
    int minCol = viewX / tileSize -5;
    int minRow = viewY / tileSize -6;
    if (minCol < 0) {
	minCol = 0;
    }
    if (minRow < 0) {
	minRow = 0;
    }
    int maxCol = minCol + viewTileCols + 5;
    int maxRow = minRow + viewTileRows + 6;
    if (maxCol > mapColumns) {
	maxCol = mapColumns;
    }
    if (maxRow > mapRows) {
	maxRow = mapRows;
    }
    // keep only the objects that lie around the current view
    visibleObjects.removeAllElements();
    for (int i = 0; i < objects.size(); i++) {
	MapTile mt = (MapTile)objects.elementAt(i);
	if ((mt.col >= minCol) && (mt.row >= minRow) && (mt.col <= maxCol) && (mt.row <= maxRow)){
	    visibleObjects.addElement(mt);
	}
    }
    // Refills the same Vector rather than replacing it, so code holding the public objects field
    // sees the trimmed list.
    objects.removeAllElements();
    for (int i = 0; i < visibleObjects.size(); i++) {
	objects.addElement(visibleObjects.elementAt(i));
    }

    // Scrolling right: each pass paints the map column just past the buffer's right edge into the
    // slot of the leftmost column, then moves offsetX one tile. It stops at the map's last column.
    while (targetX > offsetX + margin) {
	int nextCol;
	if ((nextCol = (offsetX + bufferWidth) / tileSize) >= mapColumns) {
	    break;
	}
	redrawColumn(nextCol, firstRow(), rowsRemaining(), columnOffset(), rowOffset());
	offsetX += tileSize;
    }
    // Scrolling left: offsetX moves first so firstColumn names the newly exposed column, painted
    // into its own slot.
    while (targetX < offsetX) {
	offsetX -= tileSize;
	redrawColumn(firstColumn(), firstRow(), rowsRemaining(), columnOffset(), rowOffset());
    }
    // The downward loop does not break when the next row is past the map, so offsetY stops
    // changing; the guard ends it after 41 passes.
    int guard = 0;
    while (targetY > offsetY + margin) {
	int nextRow;
	if ((nextRow = (offsetY + bufferHeight) / tileSize) < mapRows) {
	      redrawRow(firstColumn(), nextRow, columnsRemaining(), columnOffset(), rowOffset());
	      offsetY += tileSize;
	}
	if (++guard > 40)
	    break;
    }
    while (targetY < offsetY) {
	offsetY -= tileSize;
	redrawRow(firstColumn(), firstRow(), columnsRemaining(), columnOffset(), rowOffset());
    }
  }

  /**
   * Nothing is drawn when width or height is zero or negative; otherwise the size is capped at the
   * aligned view size.
   */
  void drawBufferRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int x, int y)
  {
    if (width > 0 && height > 0) {
      if (width > alignedWidth)
        width = alignedWidth;
      if (height > alignedHeight)
        height = alignedHeight;
      GameUtil.drawImageClipped(image, graphics, x, y, width, height, srcX, srcY);
      return;
    }
  }

  /**
   * Paints map column col into the strip at buffer x, y, from map row row across rows cells before
   * the buffer's bottom edge; the strip is cleared to black first and the clip keeps painting
   * inside it.
   */
  private void redrawColumn(int col, int row, int rows, int x, int y)
  {
    GameUtil.setClipRect(bufferGraphics, x, y, tileSize, alignedHeight + 2 * margin);
    int b=tileSize;
    bufferGraphics.setColor(0);
    bufferGraphics.fillRect(x, y, b, alignedHeight + 2 * margin);
    // These shifts make map cell (col, row) land exactly at buffer x, y.
    int i = x - col * tileSize;
    int j = y - row * tileSize;
    int k = 6;
    int l = 5;
    // Tiles six columns either side and five rows beyond the span are drawn too; only their parts
    // inside the clip reach the buffer, and any isVisited cells among them are registered in
    // objects.
    int minCol = Math.max(col - k, 0);
    int maxCol = Math.min(col + k, mapColumns);
    int minRow = Math.max(row - l, 0);
    int maxRow = Math.min(row + rows + l, mapRows);
    for (int tileRow = minRow; tileRow < maxRow; tileRow++)
      for (int tileCol = minCol; tileCol < maxCol; tileCol++) {
        int tile;
        if ((tile = getTileIndex(tileRow, tileCol)) != 255)
          drawTile(bufferGraphics, tile, tileCol, tileRow, tileCol * tileSize + i, tileRow * tileSize + j);
      }
    // When the column runs off the buffer's bottom, the rest wraps to the top with map row row +
    // rows at y 0. Example: bufferHeight 260, offsetY 300 gives rowOffset 40 and rowsRemaining 11;
    // with viewTileRows 13 the wrapped part is 40 pixels high.
    if (rows < viewTileRows) {
      int fillHeight = (viewTileRows - rows) * tileSize;
      GameUtil.setClipRect(bufferGraphics, x, 0, tileSize, fillHeight);
      bufferGraphics.setColor(0);
      bufferGraphics.fillRect(x, 0, tileSize, fillHeight);
      j = 0 - (row + rows) * tileSize;
      minCol = Math.max(col - k, 0);
      maxCol = Math.min(col + k, mapColumns);
      minRow = Math.max(row - l, 0);
      maxRow = Math.min(row + viewTileRows + l, mapRows);
      for (int tileRow = minRow; tileRow < maxRow; tileRow++)
        for (int tileCol = minCol; tileCol < maxCol; tileCol++) {
          int tile;
          if ((tile = getTileIndex(tileRow, tileCol)) != 255)
            drawTile(bufferGraphics, tile, tileCol, tileRow, tileCol * tileSize + i, tileRow * tileSize + j);
        }
    }
  }

  /**
   * Same as redrawColumn with the axes swapped: paints map row row from column col across cols
   * cells, wrapping the remainder to buffer x 0.
   */
  private void redrawRow(int col, int row, int cols, int x, int y)
  {
    GameUtil.setClipRect(bufferGraphics, x, y, alignedWidth + 2 * margin, tileSize);
    int b=tileSize;
    bufferGraphics.setColor(0);
    bufferGraphics.fillRect(x, y, alignedWidth + 2 * margin, b);
    int i = x - col * tileSize;
    int j = y - row * tileSize;
    int k = 6;
    int l = 5;
    int minCol = Math.max(col - k, 0);
    int maxCol = Math.min(col + cols + k, mapColumns);
    int minRow = Math.max(row - l, 0);
    int maxRow = Math.min(row + l, mapRows);
    for (int tileRow = minRow; tileRow < maxRow; tileRow++)
      for (int tileCol = minCol; tileCol < maxCol; tileCol++) {
        int tile;
        if ((tile = getTileIndex(tileRow, tileCol)) != 255)
          drawTile(bufferGraphics, tile, tileCol, tileRow, tileCol * tileSize + i, tileRow * tileSize + j);
      }
    if (cols < viewTileCols) {
      int fillWidth = (viewTileCols - cols) * tileSize;
      GameUtil.setClipRect(bufferGraphics, 0, y, fillWidth, tileSize);
      bufferGraphics.setColor(0);
      bufferGraphics.fillRect(0, y, fillWidth, tileSize);
      i = 0 - (col + cols) * tileSize;
      minCol = Math.max(col - k, 0);
      maxCol = Math.min(col + viewTileCols + k, mapColumns);
      minRow = Math.max(row - l, 0);
      maxRow = Math.min(row + l, mapRows);
      for (int tileRow = minRow; tileRow < maxRow; tileRow++)
        for (int tileCol = minCol; tileCol < maxCol; tileCol++) {
          int tile;
          if ((tile = getTileIndex(tileRow, tileCol)) != 255)
            drawTile(bufferGraphics, tile, tileCol, tileRow, tileCol * tileSize + i, tileRow * tileSize + j);
        }
    }
  }

  private int firstColumn() {
    return offsetX / tileSize;
  }

  private int firstRow() {
    return offsetY / tileSize;
  }

  /**
   * Taking the position modulo the buffer width makes the buffer wrap, so a new column overwrites
   * the slot of the one scrolled out.
   */
  private int columnOffset() {
    return offsetX % bufferWidth;
  }

  private int rowOffset() {
    return offsetY % bufferHeight;
  }

  /**
   * Whole tiles between the row at offsetY and the buffer's bottom edge; the rest of a strip
   * wraps.
   */
  private int rowsRemaining() {
    return (bufferHeight - offsetY % bufferHeight) / tileSize;
  }

  private int columnsRemaining() {
    return (bufferWidth - offsetX % bufferWidth) / tileSize;
  }

  public final int getPixelWidth() {
    return mapColumns * tileSize;
  }

  public final int getPixelHeight() {
    return mapRows * tileSize;
  }

  /**
   * Decoded layout: a short count, records of five ints (20 bytes each), then a short count of
   * tile types, each read by MapTile.readFrom, which returns the offset after its bytes.
   * objectData is filled first because every MapTile receives it.
   */
  private void loadObjects(byte[] data, boolean useIndex)
  {
    Decoder decoder;
    byte[] bytes = (decoder = new Decoder(data)).decode();
    int i = 0;
    short s = GameUtil.readShort(bytes, i);
    i += 2;
    objectData = new int[s][5];
    for (int j = 0; j < s; j++) {
      objectData[j][0] = GameUtil.readInt(bytes, i);
      i += 4;
      objectData[j][1] = GameUtil.readInt(bytes, i);
      i += 4;
      objectData[j][2] = GameUtil.readInt(bytes, i);
      i += 4;
      objectData[j][3] = GameUtil.readInt(bytes, i);
      i += 4;
      objectData[j][4] = GameUtil.readInt(bytes, i);
      i += 4;
    }
    short s1 = GameUtil.readShort(bytes, i);
    i += 2;
    tileTypes = new MapTile[s1];
    for (int k = 0; k < tileTypes.length; k++) {
      tileTypes[k] = new MapTile(k, objectData, useIndex);
      i = tileTypes[k].readFrom(bytes, i);
      // Progress is k * 100 / count, climbing from 0 toward 100, and updates stop once the shared
      // progress passes 98.
      if (GameView.loadProgress <= 98) {
	int val=0;
	val=k*100/s1;
	if(k==0)  val=0;
        GameView.getInstance().updateLoadProgress(val);
      }
    }
  }

  /**
   * Decoded layout: short rows, short columns, rows × columns tile bytes row by row, the two bit
   * arrays, then optional extra records. Ends by loading an image for the first field of every
   * object record.
   */
  private void loadTileMap(byte[] data, boolean useIndex)
  {
    byte[] bytes = new Decoder(data).decode();
    int i = 0;
    short s1 = GameUtil.readShort(bytes, i);
    mapRows = s1;
    i += 2;
    int j = s1;
    s1 = GameUtil.readShort(bytes, i);
    mapColumns = s1;
    i += 2;
    tiles = new byte[j][s1];
    for (int k = 0; k < j;k++) {
      for (int l = 0; l < s1; l++) {
	tiles[k][l] = bytes[i];
        i++;
      }
    }
    // Each bit array uses one bit per cell rounded up to whole bytes: 30 rows by 40 columns give
    // 1200 cells and 150 bytes.
    seenFlags = new byte[(j * s1 + 7) / 8];
    // 恢复探索数据和可行走数据
    for (int k = 0; k < seenFlags.length; k++) {
      seenFlags[k] = bytes[i];
        i++;
    }
    solidFlags = new byte[(j * s1 + 7) / 8];
    for (int k = 0; k < solidFlags.length; k++) {
      solidFlags[k] = bytes[i];
        i++;
    }
    // optional trailing records of three bytes each
    if (i < bytes.length) {
      short s2 = 0;
      boolean bool = true;
      // If the count cannot be read, the error is printed and extraData stays as it was.
      try {
        s2 = GameUtil.readShort(bytes, i);
        i += 2;
      }
      catch (Exception e)
      {
        bool = false;
	System.out.println(e.getMessage());
      }
      if (bool) {
        extraData = new byte[s2][3];
        for (int k = 0; k < s2; k++) {
          for (int l = 0; l < 3; l++) {
	    extraData[k][l] = bytes[i];
            i++;
          }
        }
      }
    }
    for (int k = 0; k < objectData.length; k++)
      GameUtil.loadGameImage(objectData[k][0], useIndex);
  }

  /**
   * Returns true only when the cell was painted. For isVisited types it paints nothing and adds a
   * MapTile for the cell unless objects already holds one with that column and row, so repeated
   * redraws add no duplicates.
   */
  private boolean drawTile(Graphics graphics, int index, int col, int row, int x, int y)
  {
    MapTile tt1 = tileTypes[index];
    boolean bool = false;
    if (tt1 == null) {
      System.out.println("tile index:" + index + " is null!");
      return bool;
    }
    // such tiles are not drawn into the buffer but kept once per cell in objects
    if (tt1.isVisited()) {
      boolean add = true;
      for (int i = 0; i < objects.size(); i++) {
        MapTile mt = (MapTile)objects.elementAt(i);
        if ((mt.col == col) && (mt.row == row)) {
	  add=false;
	  break;
        }
      }
      if (add) {
	MapTile t = new MapTile(col, row, tt1);
	objects.addElement(t);
      }
      return bool;
    }
    int j = 0;
    // For column 3, row 2 on a 40-column map the bit index is 83, read from byte 10 with mask 3.
    int k = col + mapColumns * row;
    if ((solidFlags[k >> 3] & MapTile.BIT_MASKS[k % 8]) != 0)
      j = 2;
    tt1.paintTiles(graphics, x, y, j);
    bool = true;
    return bool;
  }

  public final int getRowCount() {
    return mapRows;
  }

  public final int getColumnCount() {
    return mapColumns;
  }

  /**
   * Masking turns the signed stored byte into 0–255, so indices above 127 work; callers treat 255
   * as an empty cell.
   */
  private int getTileIndex(int row, int col) {
    return tiles[row][col] & 0xFF;
  }
}
