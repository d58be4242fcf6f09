/*
 * Lays out child widgets in a grid of fixed column widths and per-row heights, tracks a cursor
 * cell, and paints the cells, cursor, digits, badges and a scroll bar. Setup runs through
 * setLayout, or through load, which reads the grid from a stream and then calls setLayout; both
 * size the item, digit and value arrays to columns × rows. After that, setItem fills cells, and
 * resize or collectItems reshape the grid. The cursor is held in indices[0] and the cell count in
 * indices[1]; markEvent, onDragAt and setCursor move the cursor, while the inherited index field
 * holds the grid's own vertical scroll, which onReleaseAt and markEvent change and getItemY and
 * paintOverlay add in. Painting and touch hit-testing both take cell positions from getItemX and
 * getItemY, so those methods must stay consistent with the arrays set by setLayout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 网格菜单控件.
 * 以N行M列网格的形式显示多个菜单项.每个菜单项有显示位置.
 *
 * @see LabelItem
 */
public final class GridMenu extends Widget {
    /**
     * 第n位置1时,第n列的子项宽度设为列宽-4
     */
    private int flagBits = 0;
    /**
     * 列宽
     */
    public int[] columnWidths;
    /**
     * 行高
     */
    public int[] rowHeights;
    /**
     * 格中的组件
     */
    public Widget[] items4;
    /**
     * index[0]:光标位置;index[1]:子项的总数;index[2]:背景上方的额外边距
     */
    public int[] indices;
    /**
     * 每项右下角显示的数字,大于0时显示
     */
    private byte[] itemFlags;
    /**
     * 每项的图标标记:/100为1或%100为3时在格子右上角显示图标
     */
    private int[] itemValues;
    /**
     * Width set by the constructor and by setLayout, taken either from the given total size or
     * from the sum of columnWidths.
     */
    private int baseWidth;
    /**
     * Height set by the constructor and by setLayout, taken either from the given total size or
     * from the sum of rowHeights.
     */
    private int baseHeight;
    /**
     * Start time of the red/white cursor blink cycle in paintOverlay; it is reset once more than
     * 500 ms have passed.
     */
    private long lastBlinkTime;
    /**
     * 背景填充颜色
     */
    public int cursorColor = 0x396D88;
    /**
     * 被标记的项,光标移动和触摸时跳过
     */
    private boolean[] selected;
    /**
     * 光标是否闪烁显示
     */
    public boolean cursorVisible = false;
    /**
     * Separate timer used only by drawBlink, so the outline colour cycles independently of
     * lastBlinkTime.
     */
    private long lastBlinkTimeAlt;
    public int[] extraWidths = null;
    public int[] extraHeights = null;
    /**
     * 最近一次触摸到的被标记项的序号
     */
    public int lastSelectedIndex = 0;
    /**
     * 最近一次触摸屏上拖动执行的y,用来判断是向上还是向下
     */
    private int lastPointerY;

    /**
     * 初始化
     *
     * @param width   组件宽度
     * @param height  组件高度
     * @param unusedX 未使用
     * @param unusedY 未使用
     */
    public GridMenu(final int width, final int height, final int unusedX, final int unusedY) {
        // Cursor and top margin start at 0, but the cell count indices[1] stays 0 and items4 stays
        // null until setLayout or resize allocates the grid. clear, setItem and the setters
        // therefore need one of those calls first.
        super(width, height, 0);
        indices = new int[3];
        indices[0] = 0;
        indices[2] = 0;
        this.width = width;
        this.baseWidth = width;
        this.height = height;
        this.baseHeight = height;
    }

    /**
     * 清除所有item及其标记
     */
    public final void clear() {
        // Walks the whole allocated array rather than only indices[1], nulling each cell and
        // zeroing its digit; itemValues and the selected marks are left as they are.
        for (int index = 0, e = this.items4.length; index < e; index++) {
            this.items4[index] = null;
            this.setFlag(index, 0);
        }
    }

    /**
     * 对itemValues[index]进行赋值
     *
     * @param index
     * @param value
     */
    public final void setValue(final int index, final int value) {
        // The bound check uses itemFlags, which allocate always creates with the same length as
        // itemValues; indexes past the end are silently ignored, and negative ones are not
        // checked.
        if (index < this.itemFlags.length) {
            this.itemValues[index] = value;
        }
    }

    /**
     * 对itemFlags[index]进行赋值
     *
     * @param index
     * @param flag
     */
    public final void setFlag(final int index, final int flag) {
        // The value is cast to byte, so anything above 127 wraps to a negative number, and
        // paintOverlay draws only positive digits.
        if (index < this.itemFlags.length) {
            this.itemFlags[index] = (byte) flag;
        }
    }

    /**
     * (重新)配置itemFlags,itemValues,items4三个项目
     *
     * @param n item数量
     */
    private void allocate(final int n) {
        // Replaces all three per-cell arrays together, so existing items, digits and icon values
        // are lost; collectItems copies what it needs before resize reaches this point.
        this.items4 = (Widget[]) null;
        this.items4 = new Widget[n];
        this.itemFlags = new byte[n];
        this.itemValues = new int[n];
    }

    /**
     * 设置图像项(ImageItem)
     *
     * @param glyph 图像
     * @param index 内容实际加载位置(下标).
     */
    public final void setItemFromImage(final Glyph glyph, final int index) {
        LabelItem imageItem;
        (imageItem = new LabelItem("", 0, 0)).setIcon(glyph);
        this.setItem(imageItem, index);
    }

    /**
     * 设置字符串项(StringItem)
     *
     * @param string   字符串内容
     * @param index    内容实际加载位置
     */
    public final void setItemText(final String string, final int textSize, final int index) {
        // Goes through setItem so the new label receives the column width and style flags of the
        // target cell.
        this.setItem(new LabelItem(string, textSize, 0), index);
    }

    /**
     * 加载一个item并进行布局
     *
     * @param item      待加载的项
     * @param viewIndex 加载位置(下标)
     */
    public final void setItem(final Widget item, final int viewIndex) {
        // Out-of-range indexes are ignored. A null item clears the cell and skips the sizing and
        // flag steps.
        if (viewIndex >= this.itemFlags.length) {
            return;
        }
        if (item != null) {
            // Cells are numbered row by row, so the column is the index modulo the column count;
            // with 3 columns, index 7 is column 1 and top ends as 2.
            int col = viewIndex % columnWidths.length;
            int top = 1;//该列在flagBits中对应的位
            for (int i = 0; i < col; i++) {
                top = top << 1;
            }
            // Items in columns whose bit was set through addFlags are sized 4 pixels narrower than
            // the column, with height argument 0.
            if ((flagBits & top) != 0) {
                item.setSize(columnWidths[col] - 4, 0);
            }

            // The grid's style bits choose one item flag setting, checked in this order: 0x01
            // beats 0x80 (which applies only for type 3015), and 0x80 beats 0x0400; if none
            // applies, flag 0x0800 is cleared.
            if ((this.styleFlags & 0x01) != 0) {
                item.setFlag(0x0400, true);
            } else if ((this.styleFlags & (0x80)) != 0 && typeId == 3015) {
                item.setFlag(0x8800, true);
            } else if ((styleFlags & 0x0400) != 0) {
                item.setFlag(0x0800, true);
            } else {
                item.setFlag(0x0800, false);
            }
        }
        // Storing an item resets the cell's digit to 0, so setFlag must come after setItem if the
        // digit is to be kept.
        this.items4[viewIndex] = item;
        this.itemFlags[viewIndex] = (byte) 0;
    }

    /**
     * 获得组件.
     *
     * @param index 待获得的组件的序号
     * @return 组件
     */
    public final Widget getItem(final int index) {

        // No bounds check: an index outside the allocated grid throws.
        return this.items4[index];
    }

    /**
     * 重新设置子组件数量.
     * 列宽不变,所有行高设为原第一行的行高.
     * @param total item数量
     */
    public final void resize(int total) {
        // Rounds the requested count up to whole rows. With 3 columns, 7 becomes 10, giving 3 rows
        // and 9 cells; an exact multiple such as 6 stays at 2 rows.
        int columns = this.columnWidths.length;
        int rowHeight = this.rowHeights[0];
        if (total % columns > 0) {
            total += columns;
        }

        int[] rows = new int[total / columns];
        int n = rows.length;
        // Unless style 0x40 (the mode that draws a scroll bar) is set, the component height is
        // fitted to all rows; with 0x40 the visible height stays and the rest scrolls.
        if ((styleFlags & (0x40)) == 0) {
            this.height = n * rowHeight;
        }
        for (int i = 0; i < n; i++) {
            rows[i] = rowHeight;
        }
        this.rowHeights = rows;

        // The count and the arrays are reset together, and allocate drops every existing item, so
        // callers must put the items back afterwards.
        int count = this.indices[1] = n * columns;
        this.allocate(count);
    }

    /**
     * To change the GridMenu height.
     */
    public final void updateHeight() {
        // Assumes uniform rows: height becomes the row count times the first row's height, while
        // computeTotalHeight sums each row exactly.
        if(rowHeights == null ||rowHeights.length==0)
            return;
        this.height = this.rowHeights.length * this.rowHeights[0];
    }

    /**
     * 布局组件
     */
    public final void layout() {
        super.layout();
    }

    public final void setPinned(final boolean b) {
        super.setPinned(b);
    }

    public final void onPaintChild(Graphics g, Widget child, int itemIndex, int extra) {
        // Plays engine animation 1 just right of the given cell. getItemX with icon set gives the
        // cell's right edge plus 4, and 10 more pixels are added on both axes.
        GameEngine.getInstance().drawAnimation(g, this.getItemX(itemIndex, false, true) + 10, this.getItemY(itemIndex, false) + 10, 1);
    }

    /**
     * 对GridMenu各个处于各种状态的子项进行绘图.
     */
    public final void paintOverlay(Graphics g) {
        // Nothing is drawn until setLayout or load has provided both size arrays.
        if (columnWidths != null && rowHeights != null) {
            // Because offset is the host scroll minus the grid's own index, which is 0 or
            // negative, drawY shifts the rows up by the grid's scroll as well.
            int offset = getScrollOffset(host) - index;//如果具有自动滚动 绘图时需要添加偏移
            int drawY = posY - offset;//绘图时纵向实际位置
            // Style 0x80 draws a frame 3 pixels outside the grid on each side; type 3015 gets no
            // frame.
            if ((styleFlags & (0x80)) != 0 && typeId != 3015) {
                GameUtil.drawWindowFrame(g, posX - 3, drawY - 2, width + 6, height + 5, 0, true, null);
            }
            // Style 32 fills each cell with the secondary colour and leaves a 1-pixel gap on the
            // right. Every step advances by the first column width and the first row height.
            if ((styleFlags & 32) != 0) {
                g.setColor(Config.colorSecondary);
                int pixelY = drawY;//绘图时行定位
                int rowCount = rowHeights.length;
                int columnCount = columnWidths.length;

                for (int rowHeight = 0; rowHeight < rowCount; rowHeight++) {
                    int pixelX = posX;//绘图时列定位
                    for (int columnWidth = 0; columnWidth < columnCount; columnWidth++) {
                        g.fillRect(pixelX, pixelY, columnWidths[columnWidth] - 1, rowHeights[rowHeight]);
                        pixelX += columnWidths[0];
                    }
                    pixelY += rowHeights[0];
                }
            }
            // Style 0x8000 paints the grid white; the same bit turns off the plain grid lines
            // below and switches on a solid fill for the cursor cell.
            if ((styleFlags & 32768) != 0) {
                g.setColor(16777215);
                GameUtil.fillRectSimple(g, posX, drawY, width, height);
            }

            // Style 512 fills a band in cursorColor that runs from indices[2]+3 pixels above the
            // top to 3 pixels below the bottom, shifted by the scroll index.
            if ((styleFlags & 512) != 0) {
                g.setColor(cursorColor);
                g.fillRect(posX, drawY - indices[2] - 3 - index, width, height + indices[2] + 6);
            }

            // When isShown holds, style 4 adds the blink outline and a full-width frame on the
            // cursor row, and style 8 frames the cursor cell; otherwise only the blink outline is
            // drawn.
            if (isShown()) {
                if ((styleFlags & 4) != 0) {
                    drawBlink(g);
                    if (rowHeights.length > 0) {
                        GameUtil.drawFrameBorder(g, posX + 1, getItemY(indices[0], false), width, rowHeights[indices[0] / columnWidths.length], Config.colorText, 16777215, 16777215);
                    }
                }

                if ((styleFlags & (8)) != 0) {
                    GameUtil.drawFrameBorder(g, getItemX(indices[0], false, false), getItemY(indices[0], false), columnWidths[indices[0] % columnWidths.length], rowHeights[indices[0] / columnWidths.length], Config.colorText, 16777215, 16777215);
                }
            } else {
                drawBlink(g);
            }

            // Style 0x4000 adds one centred sprite per cell through drawGrid.
            if ((styleFlags & 16384) != 0) {
                drawGrid(g, posX, posY - offset, columnWidths.length, rowHeights.length);
            }

            if ((styleFlags & 256) == 0 && (styleFlags & 32768) == 0 && (styleFlags & 0x80) == 0 && (styleFlags & 1) == 0) {
                g.setColor(Config.colorBorder);
                g.drawLine(posX, posY - offset, posX + width, posY - offset);
                g.drawLine(posX, posY - offset, posX, posY - offset + height);

                int linePx;//绘图时网格线的累计偏移
                for (int lineN = linePx = 0; lineN < rowHeights.length; ++lineN) {
                    g.drawLine(posX, posY - offset + linePx + rowHeights[lineN], posX + width, posY - offset + linePx + rowHeights[lineN]);
                    linePx += rowHeights[lineN];
                }

                linePx = 0;

                for (int lineN = 0; lineN < columnWidths.length; ++lineN) {
                    g.drawLine(posX + linePx + columnWidths[lineN], posY - offset, posX + linePx + columnWidths[lineN], posY - offset + height);
                    linePx += columnWidths[lineN];
                }
            }

            // For grids without styles 4, 8, 4096 and 1, and not of type 3015, the colour blinks:
            // red for the first 250 ms after lastBlinkTime, white from 250 to 500 ms, and after
            // 500 ms the timer restarts with no colour set in that frame.
            if ((styleFlags & 4) == 0 && (styleFlags & 8) == 0 && (styleFlags & 4096) == 0 && (styleFlags & 1) == 0 && typeId != 3015) {
                if (indices[0] >= 0 && isShown()) {
                    int currentColumn = indices[0] % columnWidths.length;
                    int currentRow = indices[0] / columnWidths.length;
                    if (System.currentTimeMillis() - lastBlinkTime < 250L) {
                        g.setColor(255, 0, 0);
                    } else if (System.currentTimeMillis() - lastBlinkTime > 500L) {
                        lastBlinkTime = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - lastBlinkTime < 500L && System.currentTimeMillis() - lastBlinkTime > 250L) {
                        g.setColor(255, 255, 255);
                    }

                    // With style 0x8000 the cursor cell is filled solid before the items are
                    // painted, so the items appear on top of the fill.
                    if ((styleFlags & (32768)) != 0) {
                        g.setColor(5598042);
                        GameUtil.fillRectSimple(g, getItemX(indices[0], false, false), getItemY(indices[0], false), columnWidths[currentColumn], rowHeights[currentRow]);
                    }
                }
            }

            int type = typeId;
            if (items4 != null) {
                int count = items4.length;
                int columns = columnWidths.length;
                // Only the first indices[1] cells are drawn, even when items4 is longer.
                if (count > indices[1]) {
                    count = indices[1];
                }

                int scroll = getScrollOffset(host);

                Widget item;
                // Each pass positions one cell's item, hands it layout data through its slots
                // array, paints it, and then draws the cell's digit, value icon and badges. cellY
                // holds the item's centred y and rawCellY the cell's top.
                for (int itemIndex = 0; itemIndex < count; itemIndex++) {
                    byte digitOffset = 0;
                    int column = itemIndex % columns;
                    int row = itemIndex / columns;
                    item = items4[itemIndex];
                    int cellY = getItemY(itemIndex, false);
                    int cellX = getItemX(itemIndex, false, false);
                    int digitX = cellX - 7;
                    int rawCellY = cellY;//居中前的格子y
                    if (item != null) {
                        // Outside type 3015 and style 1, items keep their own size and are
                        // centred: a 30-pixel item in a 40-pixel column moves right by
                        // (40-30+1)>>1 = 5. Style 8192 and page views stay left-aligned, and an
                        // item of height 0 has its top placed at the row's middle.
                        if (type != 3015 && (styleFlags & 1) == 0) {
                            if ((this.styleFlags & 1024) != 0) {
                                item.width = this.columnWidths[column];
                            }

                            if ((this.styleFlags & 8192) == 0 && !(item instanceof PageView)) {
                                cellX += this.columnWidths[column] - item.width + 1 >> 1;
                            }

                            if (item.height != 0 && item.height < this.rowHeights[row]) {
                                cellY += this.rowHeights[row] - item.height >> 1;
                            }

                            if (item.height == 0) {
                                cellY += this.rowHeights[row] >> 1;
                            }
                        } else {
                            // Type 3015 and style 1 instead stretch each item to fill its whole
                            // cell.
                            item.width = this.columnWidths[column];
                            item.height = this.rowHeights[row];
                        }

                        // Coordinates are stored as short, so values beyond the short range wrap.
                        item.posX = (short) cellX;
                        item.posY = (short) cellY;
                        // Items in the cursor row receive the row top in slots[2], and slots[8]
                        // marks the cursor item with 1 and the other items with -1. Items in other
                        // rows, and all items when the cursor is hidden, have slots 2, 7 and 8
                        // cleared.
                        if (this.isShown()) {
                            if (itemIndex / columns == this.indices[0] / columns) {
                                item.slots[2] = rawCellY;
                                if (itemIndex == this.indices[0]) {
                                    item.slots[8] = 1;
                                } else {
                                    item.slots[8] = -1;
                                }
                            } else {
                                item.slots[8] = -1;
                                item.slots[2] = -1;
                                item.slots[7] = 0;
                            }
                        } else {
                            item.slots[8] = -1;
                            item.slots[2] = -1;
                            item.slots[7] = 0;
                        }

                        // Slots 0, 1, 3 and 4 always receive the cell width, the cell height, the
                        // grid's on-screen top and the grid's height.
                        item.slots[0] = this.columnWidths[column];
                        item.slots[1] = this.rowHeights[row];
                        item.slots[3] = this.posY - scroll;
                        item.slots[4] = this.height;
                        // Cells run from top to bottom, so the first item starting below the
                        // screen ends the whole loop, and items lying fully above the screen are
                        // skipped. Neither case gets its digit, icon or badge; empty cells never
                        // take these exits.
                        if (cellY > GameView.screenHeight) {
                            break;
                        }

                        if (cellY + item.height < 0) {
                            continue;
                        }
                        item.paintOverlay(g);
                        // A label item can raise the digit by its yOffset.
                        if (item instanceof LabelItem) {
                            digitOffset = (byte) ((LabelItem) item).yOffset;
                        }
                    }

                    // A positive digit is drawn at the cell's bottom-right corner, and two-digit
                    // values start 5 pixels further left. With cellX 100 and a 30-pixel column, a
                    // single digit sits at x 123 and the value 12 at 118.
                    if (this.itemFlags[itemIndex] > 0) {
                        if (this.itemFlags[itemIndex] >= 10) {
                            digitX -= 5;
                        }
                        GameUtil.drawDamageNumber(g, digitX + this.columnWidths[column], rawCellY + this.rowHeights[row] - digitOffset, this.itemFlags[itemIndex]);
                    }

                    // A hundreds part of 1 selects image 58; failing that, a last-two-digit part
                    // of 3 selects 59. So 105 gives 58, and both 203 and 3 give 59. The icon sits
                    // 4 pixels in from the cell's right edge, at the item's y.
                    if (this.itemValues[itemIndex] > 0 && item != null) {
                        int imageCode = 0;
                        if (this.itemValues[itemIndex] / 100 == 1) {
                            imageCode = 58;
                        } else if (this.itemValues[itemIndex] % 100 == 3) {
                            imageCode = 59;
                        }

                        if (imageCode != 0) {
                            GameUtil.drawImage(g, Glyph.getOrLoadImage(imageCode), cellX + this.columnWidths[column] - Glyph.getOrLoadImage(imageCode).getWidth() - 4, cellY);
                        }
                    }

                    this.drawBadges(item, g, column, row, cellX, cellY);
                }

                // A second pass plays animation 1 beside every visible item after all cells are
                // painted, so the animations are not covered by later cells.
                for (int itemIndex = 0; itemIndex < count; itemIndex++) {
                    item = this.items4[itemIndex];
                    if (item != null && item.visible) {
                        GameEngine.getInstance().drawAnimation(g, item.posX + item.width, item.posY + 25, 1);
                    }
                }

            }

            // Under the same style conditions as the blink colour, the cursor rectangle is drawn
            // after the items so they do not hide it.
            if ((styleFlags & (4)) == 0 && (styleFlags & (8)) == 0 && (styleFlags & 0x1000) == 0 && (styleFlags & 1) == 0 && typeId != 3015) {
                drawCursorRect(g);
            }

            // The thumb position scales the grid scroll: height 100, total 300 and index -60 give
            // 60*100/300 = 20. The total assumes every row has the first row's height.
            if (rowHeights.length > 0) {
                int totalHeight = rowHeights.length * rowHeights[0];
                if ((styleFlags & (0x40)) != 0) {
                    GameUtil.drawScrollBar(g, posX + width, posY, -index * height / totalHeight, height, totalHeight);
                }
            }

        }
    }

    /**
     * 绘制cell区域闪烁
     *
     * @param g
     */
    private void drawBlink(Graphics g) {
        // Does nothing unless cursorVisible is set. The colour is table entry 1 for 250 ms, entry
        // 2 for the next 250 ms, and entry 3 in the frame where the timer restarts; the outline is
        // drawn only under style 0x100.
        if (cursorVisible) {
            int color = Config.colorTable[3];
            int currentColumn = indices[0] % columnWidths.length;
            int currentRow = indices[0] / columnWidths.length;
            if (System.currentTimeMillis() - lastBlinkTimeAlt < 250L) {
                color = Config.colorTable[1];
            } else if (System.currentTimeMillis() - lastBlinkTimeAlt > 500L) {
                lastBlinkTimeAlt = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastBlinkTimeAlt < 500L && System.currentTimeMillis() - lastBlinkTimeAlt > 250L) {
                color = Config.colorTable[2];
            }

            if ((styleFlags & 0x100) != 0) {
                GameUtil.drawRectOutline(g, getItemX(indices[0], false, false), getItemY(indices[0], false), columnWidths[currentColumn], rowHeights[currentRow], color);
            }

        }
    }

    /**
     * 绘制cell区域方框
     *
     * @param g
     */
    private void drawCursorRect(Graphics g) {
        // Requires a non-negative cursor inside items4 and isShown to hold.
        if (indices[0] >= 0 && isShown()) {
            int currentColumn = indices[0] % columnWidths.length;
            int currentRow = indices[0] / columnWidths.length;
            int currentCellYBeforecentered = getItemY(indices[0], false);
            int currentCellX = getItemX(indices[0], false, false);
            Widget item = items4[indices[0]];
            // Style 2048 outlines just the item: its size plus 2, centred in the cell. A 30×20
            // item in a 40×30 cell gets a 32×22 box shifted 4 right and 4 down.
            if ((styleFlags & 2048) != 0 && item != null) {
                // With no item at the cursor, the whole cell rectangle is drawn instead.
                int width = items4[indices[0]].width + 2;
                int itemHeight = items4[indices[0]].height + 2;
                int xOffset = columnWidths[currentColumn] - width >> 1;
                int yOffset = rowHeights[currentRow] - itemHeight >> 1;
                int heightWithPadding = itemHeight + 2;
                if (item != null) {
                    heightWithPadding = item.height + 2;
                }

                g.drawRect(currentCellX + xOffset, currentCellYBeforecentered + yOffset, width, heightWithPadding);
            } else {
                // The box starts 1 pixel outside the cell, and drawRect spans width+1 pixels, so a
                // 40-pixel column gives an outline 42 pixels wide.
                g.drawRect(currentCellX - 1, currentCellYBeforecentered - 1, columnWidths[currentColumn] + 1, rowHeights[currentRow] + 1);
            }

        }
    }

    /**
     * 绘制网格线
     *
     * @param g
     * @param posX
     * @param posY
     * @param cols  列数
     * @param rows  行数
     */
    private void drawGrid(Graphics g, int posX, int posY, int cols, int rows) {
        // Draws one sprite frame centred in each cell, using half the image width as the frame
        // width. With a 40-pixel column and an image 20 pixels wide, the 10-pixel frame starts
        // (40-10)>>1 = 15 pixels in; rows are centred on the full image height.
        g.setColor(Config.colorBorder);
        int y = posY;

        try {
            Image image = Glyph.getOrLoadImage(8);

            for (int drawY = 0; drawY < rows; ++drawY) {
                int drawX = posX;
                for (int drawX2 = 0; drawX2 < cols; ++drawX2) {
                    int linePos = columnWidths[drawX2] - (image.getWidth() >> 1) >> 1;
                    int lineAdjust = rowHeights[drawY] - image.getHeight() >> 1;
                    GameUtil.drawSpriteFrame(g, image, drawX + linePos, y + lineAdjust, 0, image.getWidth() >> 1, 0);
                    drawX += columnWidths[drawX2];
                }

                y += rowHeights[drawY];
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * 判断当前容器是否有更多内容.
     * @return true if height is less than the total height of the group.
     */
    public final boolean isInteractive() {
        // Compares the summed row heights with the visible height; true means the content extends
        // below the view, which is what lets onReleaseAt scroll.
        int itemsHeight = 0;//计算全部item显示高度
        for (int i = 0; i < rowHeights.length; i++) {
            itemsHeight += rowHeights[i];
        }
        if (height < itemsHeight)
            return true;
        else
            return false;
    }

    /**
     * 绘制状态徽章.
     *
     * @param item     当前位置对应的item
     * @param g
     * @param cellXIndex 当前位置的格子列index
     * @param cellYIndex 当前位置的格子行index
     * @param cellX    当前位置的格子的实际x
     * @param cellY   当前位置的格子的实际y
     */
    private void drawBadges(final Widget item, Graphics g, final int cellXIndex, final int cellYIndex, int cellX, int cellY) {
        // Badges appear only when the last owner's type id divided by 1000 is 399 and the item is
        // a label.
        if (getLastOwner() == null) {
            return;
        }
        switch (getLastOwner().typeId / 1000) {
            case 399: {
                if (item instanceof LabelItem) {
                    Item en;
                    if ((en = ((LabelItem) item).getEvent()) != null) {
                        // The event's category chooses one top-right image: category 80 is checked
                        // first, then 81.
                        if (Item.isInCategory(80, en.code)) {
                            GameUtil.drawImage(g, Glyph.getOrLoadImage(7130000), cellX + columnWidths[cellXIndex] - Glyph.getOrLoadImage(7130000).getWidth() - 4, cellY);
                        } else if (Item.isInCategory(81, en.code)) {
                            GameUtil.drawImage(g, Glyph.getOrLoadImage(7150000), cellX + columnWidths[cellXIndex] - Glyph.getOrLoadImage(7150000).getWidth() - 4, cellY);
                        }
                    }
                    Glyph im;
                    // Overlays with ids from 7200000 to 7290000 add a state badge. disabledState 1
                    // draws a top-right image and returns; otherwise normalState 1 draws an image
                    // in the bottom-left corner.
                    if ((im = ((LabelItem) item).getOverlay()) != null
                            && im.getId() >= 7200000 && im.getId() <= 7290000) {
                        if (item.disabledState == 1) {
                            GameUtil.drawImage(g, Glyph.getOrLoadImage(7120000), cellX + columnWidths[cellXIndex] - Glyph.getOrLoadImage(7120000).getWidth() - 4, cellY);
                            return;
                        }
                        if (item.normalState == 1) {
                            GameUtil.drawImage(g, Glyph.getOrLoadImage(7140000), cellX, cellY + rowHeights[cellYIndex] - Glyph.getOrLoadImage(7140000).getHeight() - 4);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the height of a row.
     *
     * @param rowIndex The row index to change.
     * @param height   The new height.
     */
    public final void setRowHeight(final int rowIndex, final int height) {
        // Out-of-range rows and negative heights are ignored, but height is recomputed as the full
        // sum in every case.
        if (rowIndex < this.rowHeights.length && height >= 0) {
            this.rowHeights[rowIndex] = height;
        }

        this.height = 0;

        for (int i = 0; i < this.rowHeights.length; i++) {
            this.height += this.rowHeights[i];
        }
    }

    /**
     * 计算总item显示高度
     */
    public final int computeTotalHeight() {
        // Unlike updateHeight, this sums every row, so mixed heights give the exact total; the
        // result also overwrites height.
        this.height = 0;
        for (int i = 0; i < this.rowHeights.length; i++) {
            this.height += this.rowHeights[i];
        }
        return this.height;
    }

    /**
     * 取得项目实际y坐标.
     * 遍历此前各行的行高进行叠加.
     *
     * @param index    指定项目.
     * @param centered 是否为格中心.
     * @return 坐标y.
     */
    public final int getItemY(final int index, final boolean centered) {
        // Starts at the grid's on-screen top: posY minus the host scroll plus the grid's own
        // index, which is 0 or negative once scrolled.
        int itemYCoord = this.posY - getScrollOffset(host) + this.index;

        int currentRow;
        // Adds each earlier row. With rows {20,30,25} and 2 columns, index 5 is row 2 and lands 50
        // below the top; centered adds 25/2 = 12 more.
        if ((currentRow = index / this.columnWidths.length) < this.columnWidths.length * this.rowHeights.length) {
            for (int i = 0; i < currentRow; i++) {
                itemYCoord += this.rowHeights[i];
            }
        }
        if (centered) {
            itemYCoord += this.rowHeights[currentRow] / 2;
        }

        return itemYCoord;
    }

    /**
     * 取得项目实际x坐标.
     *
     * @param index    指定项目.
     * @param centered 是否为格中心.
     * @param icon     是否取格子右侧再加4的位置.
     */
    public final int getItemX(final int index, final boolean centered, final boolean icon) {
        // No scroll applies horizontally. With columns {40,60}, index 3 is column 1 at posX+40;
        // centered adds 30 and icon adds 64, so both together give posX+134.
        int x = this.posX;
        int column;
        if ((column = index % this.columnWidths.length) < this.columnWidths.length * this.rowHeights.length) {
            for (int i = 0; i < column; ++i) {
                x += this.columnWidths[i];
            }
        }

        if (centered) {
            x += this.columnWidths[column] / 2;
        }

        if (icon) {
            x += this.columnWidths[column] + 4;
        }

        return x;
    }

    /**
     * 判断能否移动.
     * @param cursor 方向.
     * @return boolean 能否向该方向移动.
     */
    public final boolean canMove(final int cursor) {
        // Key codes 4, 5, 2 and 3 are up, down, left and right, as the markers show. Down is
        // refused on the last row and up on the first row. Left is refused in the first column or
        // under style 131072, and right in the last column or under style 131072 or 4. Any other
        // code returns true.
        int currentRow = this.indices[0] / this.columnWidths.length;
        if (currentRow >= this.rowHeights.length - 1 && cursor == Config.keyCodes[5]) {//'下'
            return false;
        } else if (currentRow <= 0 && cursor == Config.keyCodes[4]) {//'上'
            return false;
        } else if (((this.styleFlags & 131072) != 0 || this.indices[0] % this.columnWidths.length <= 0) && (cursor == Config.keyCodes[2])) {//'左'
            return false;
        } else {
            return ((this.styleFlags & 131072) == 0 && (this.styleFlags & (4)) == 0 && this.indices[0] % this.columnWidths.length < this.columnWidths.length - 1) || (cursor != Config.keyCodes[3]);//'右'
        }
    }

    /**
     * 获得当前光标位置.
     * @return 光标位置.
     */
    public final int getOrder() {
        return this.indices[0];
    }

    /**
     * 行数
     * @return 行数.
     */
    public final int getRowCount() {
        return this.rowHeights.length;
    }

    /**
     * 设置光标位置.
     * @param cursor 指定的光标位置
     */
    public final void setCursor(final int cursor) {
        // No range check: a value past the allocated cells makes activate fail.
        this.indices[0] = cursor;
    }

    /**
     * 组件中item的总数.
     * @return 总数
     */
    public final int getItemCount() {
        return this.indices[1];
    }

    /**
     * 列数量.
     * @return 列数量
     */
    public final int getColumnCount() {
        return this.columnWidths.length;
    }

    /**
     * 取得某列的宽.
     * @param columnIndex 待获取的列索引
     * @return 指定的列的宽
     */
    public final int getColumnWidth(final int columnIndex) {
        // An out-of-range column returns 0 instead of throwing; getRowHeight does the same for
        // rows.
        return columnIndex >= 0 && columnIndex < this.columnWidths.length ? this.columnWidths[columnIndex] : 0;
    }

    /**
     * 取得某行高.
     * @param rowIndex 行索引
     * @return 行高.
     */
    public final int getRowHeight(final int rowIndex) {
        return rowIndex >= 0 && rowIndex < this.rowHeights.length ? this.rowHeights[rowIndex] : 0;
    }

    /**
     * 数据加载布局.
     *
     * @param columnWidths 列宽数组
     * @param rowHeights   行高数组
     * @param totalSize    总宽高{宽,高};为null时由列宽和行高求和.
     */
    public final void setLayout(final int[] columnWidths, final int[] rowHeights, final int[] totalSize) {
        // A null array keeps the current one, so either dimension can be changed alone, but both
        // arrays must exist by the end.
        if (columnWidths != null) {
            this.columnWidths = columnWidths;
        }

        if (rowHeights != null) {
            this.rowHeights = rowHeights;
        }

        // Without totalSize, only the base size is taken from the sums and the current width and
        // height stay; with totalSize, both the base size and the current size are replaced.
        if (totalSize == null) {
            int sum = 0;

            for (int i = 0; i < this.columnWidths.length; ++i) {
                sum += this.columnWidths[i];
            }

            this.baseWidth = sum;
            sum = 0;

            for (int j = 0; j < this.rowHeights.length; ++j) {
                sum += this.rowHeights[j];
            }

            this.baseHeight = sum;
        } else {
            this.baseWidth = totalSize[0];
            this.baseHeight = totalSize[1];
            this.width = totalSize[0];
            this.height = totalSize[1];
        }

        // The cell count always becomes columns × rows, and allocate empties every cell, so items
        // must be set after the layout.
        this.indices[1] = this.columnWidths.length * this.rowHeights.length;
        this.allocate(this.indices[1]);
    }

    /**
     * 从数据流加载GridMenu.
     *
     * @param res     传给Widget.readFrom的参数.
     * @param resPath 传给Widget.readFrom的参数.
     * @param in      数据输入流.
     * @return GridMenu.
     * @throws IOException 输入输出.
     */
    public static Widget load(int res, byte resPath, DataInputStream in) throws IOException {
        // The grid starts at 10×10; its real size comes from setLayout below.
        GridMenu gridMenu = new GridMenu(10, 10, 0, -1);
        // The reads must follow the stream's field order: one string that is skipped, the common
        // widget fields, column widths, row heights, cursor bytes, layout mode and, only under the
        // white list, a text.
        in.readUTF();
        Widget.readFrom(gridMenu, res, resPath, in);
        int columnLength = 0;
        int[] lengths = new int[columnLength = in.readByte()];
        int width = 0;
        int[] size = new int[2];
        for (int i = 0; i < columnLength; ++i) {
            // Column widths are read as shorts and row heights as bytes, and each is passed
            // through unsignedByte; both sums feed the size passed to setLayout.
            lengths[i] = GameUtil.unsignedByte(in.readShort());
            width += lengths[i];
        }

        int rowLength;
        int[] rows = new int[rowLength = in.readByte()];
        int rowHeight = 0;
        for (int i = 0; i < rowLength; ++i) {
            rows[i] = GameUtil.unsignedByte(in.readByte());
            rowHeight += rows[i];
        }

        // A byte list follows. Only its first entry is used, as the starting cursor; the rest are
        // read just to advance the stream.
        int hideStsLen = in.readByte();
        int[] hideStatus = null;
        if (hideStsLen > 0) {
            hideStatus = new int[hideStsLen];
        }

        for (int i = 0; i < hideStsLen; ++i) {
            hideStatus[i] = in.readByte();
        }

        // 第一个值作为初始光标位置
        if (hideStatus != null && hideStatus.length > 0) {
            gridMenu.indices[0] = hideStatus[0];
        }

        // Passing the summed size makes setLayout set the current width and height as well.
        size[0] = width;
        size[1] = rowHeight;
        gridMenu.setLayout(lengths, rows, size);
        gridMenu.layoutMode = in.readByte();
        if (GameUtil.isInWhiteList()) {
            gridMenu.text = in.readUTF();
        }
        gridMenu.layout();
        return gridMenu;
    }

    /**
     * 向当前组件添加标志.
     * 以参数flag或(|=)本地flagBits.
     *
     * @param flag 要加入的位
     * @param ain  未使用
     */
    public final void addFlags(final int flag, final boolean ain) {
        // Bit n makes setItem shrink items placed in column n from now on; 5 (binary 101) affects
        // columns 0 and 2. Items already placed are not resized.
        this.flagBits |= flag;
    }

    /**
     * Add and laying out a text input to the grid.
     * @param centerInput The grid to add to.
     * @param top Row whose height is set to the input's height.
     * @param cursor Item index of the input.
     * @param text Text.
     * @param leftCorner First PageView constructor argument.
     * @param rightCorner Unused.
     * @return text edit.
     */
    public static PageView addInputItem(GridMenu centerInput, int top, int cursor, String text, int leftCorner, int rightCorner) {
        PageView pageView;
        (pageView = new PageView(leftCorner, 20, 100, 0, 0)).setText(text);
        int nullPoint = 70;
        if (pageView.getTotalHeight() > nullPoint) {
            nullPoint = pageView.getTotalHeight();
        }
        pageView.setSize(0, nullPoint);
        int height = pageView.height;
        if (top < centerInput.rowHeights.length && height >= 0) {
            centerInput.rowHeights[top] = height;
        }
        centerInput.setItem(pageView, cursor);
        return pageView;
    }

    /**
     * 删除光标所在行.
     * 把其余的项目重新加载进去;只剩一行时清空并取消选择.
     *
     * @param list       包含该GridMenu的界面.
     * @param childIndex GridMenu在界面中的序号.
     * @param cursor     要删除的行中的位置,小于0时取当前光标.
     * @param str        以"_@"分隔的各项字符串,可为null.
     * @return 剩余各项的字符串,各以"_@"结尾;删除整体时返回空字符串.
     */
    public static String collectItems(Screen list, int childIndex, int cursor, String str) {
        // The child at childIndex must be a GridMenu, or the cast throws.
        GridMenu gridMenu = (GridMenu) list.getChild2(childIndex);
        if (cursor < 0) {
            cursor = gridMenu.indices[0];
        }
        int columns = gridMenu.columnWidths.length;
        int rowIndex = cursor / columns;
        int itemLen;
        int remaining;
        // When only one row or less exists, deleting it empties the grid, deselects it on the
        // screen and returns an empty string.
        if ((remaining = (itemLen = gridMenu.indices[1]) - columns) <= 0) {
            gridMenu.clear();
            list.deselect(childIndex);
            return "";
        }
        String[] contents = null;
        if (str != null && !str.equals("")) {
            // contents is indexed by original cell number, so str must hold at least one part per
            // cell.
            contents = GameUtil.splitString(str, "_@");
        }
        Widget[] widgets = new Widget[remaining];
        byte[] fgs = new byte[remaining];
        StringBuffer strBuffer = GameUtil.appendText((StringBuffer) null, "");
        int contentPos = 0;
        // With 3 columns, 9 cells and cursor 4, row 1 is deleted: cells 0-2 and 6-8 become cells
        // 0-5, and their parts are joined, each followed by "_@".
        for (int i = 0; i < itemLen; i++) {//遍历项目
            if (i / columns != rowIndex) {//不在被删除的行,加载回去
                widgets[contentPos] = gridMenu.items4[i];
                fgs[contentPos] = i < gridMenu.itemFlags.length ? gridMenu.itemFlags[i] : (byte) -1;
                if (contents != null) {
                    GameUtil.appendText(strBuffer, contents[i]);
                    GameUtil.appendText(strBuffer, "_@");
                }
                contentPos++;
            }
        }
        // resize reallocates and drops every cell, which is why the items and digits were copied
        // first; itemValues are not carried over.
        gridMenu.resize(remaining);
        // A cursor past the new end moves to the same column in the new last row; with 3 columns
        // and 6 cells left, cursor 8 becomes 5.
        if (gridMenu.indices[0] >= remaining) {
            gridMenu.indices[0] = remaining - columns + gridMenu.indices[0] % columns;
        }
        // setItem clears each cell's digit, so setFlag has to follow it to restore the saved
        // digit.
        for (int i = 0; i < remaining; ++i) {
            gridMenu.setItem(widgets[i], i);
            gridMenu.setFlag(i, fgs[i]);
        }
        return strBuffer.toString();
    }

    /**
     * 触摸反应
     * Activates the item under the cursor.
     *
     * @param x Across the container row.
     * @param y Along the container column.
     */
    public final void onPressAt(int x, int y) {
        // Acts on the current cursor cell, which onDragAt has already moved to the touched cell.
        activate();
    }

    /**
     * 触摸整块
     * Moves the cursor to the touched cell.
     *
     * @param x x = -1 OR adjusted y = -1 means not change the grid.
     * @param y y on screen.
     */
    public final void onDragAt(int x, int y) {
        // An x of -1, or a scroll-adjusted y of -1, leaves the cursor alone but still records
        // lastPointerY.
        int localY = y - getScrollOffset(host);
        if (x != -1 && localY != -1) {
            lastSelectedIndex = 0;

            for (int i = 0; i < indices[1]; i++) {
                int j = i % columnWidths.length;
                int row = i / columnWidths.length;
                int cellY = getItemY(i, false);
                int cellX = getItemX(i, false, false);
                int right = cellX + columnWidths[j];
                int bottom = cellY + rowHeights[row];
                // Cells are tested in order, and the first unmarked hit wins; a hit on a marked
                // cell only records lastSelectedIndex.
                if (GameUtil.isInRect(x, localY, cellX, right, cellY, bottom)) {
                    if (selected != null && selected[i]) {
                        lastSelectedIndex = i;
                        continue;
                    }

                    // Style 4 moves the cursor to the touched row but keeps its column: with 3
                    // columns, cursor 4 and a touch on cell 8, the cursor becomes 7. Landing on
                    // cell 0 with several rows restores the scroll saved in slots[6].
                    if ((styleFlags & (4)) != 0) {
                        indices[0] = i / columnWidths.length * columnWidths.length + indices[0] % columnWidths.length;//更新序号
                        if (indices[0] == 0 && rowHeights.length > 1) {
                            setScrollOffset(host, slots[6]);
                        }
                        break;
                    }

                    // Under style 0x4000, enabled becomes true only when the touched cell was
                    // already the cursor, so a second tap on the same cell sets it.
                    if ((styleFlags & (0x4000)) != 0) {
                        enabled = indices[0] == i;
                    }

                    indices[0] = i;
                    break;
                }
            }
        }
        // onReleaseAt scrolls by the difference from this stored y.
        this.lastPointerY = y;
    }

    /**
     * 释放
     *
     * @param x Across the container.
     * @param y Along the container.
     */
    public final void onReleaseAt(int x, int y) {
        if (!isInteractive()) {//item多与显示高度
            return;
        }
        // Dragging down raises index. index is kept between -(rows × first row height - height)
        // and 0, so with 10 rows of 20 and height 100 it stays between -100 and 0.
        index = index + (y - lastPointerY);//更新实际y轴绘制位置

        if (rowHeights[0] * rowHeights.length - height < -index) {//若下滚到底
            index = -(rowHeights[0] * rowHeights.length - height);
        }

        if (index > 0) {// 限制上滚范围
            index = 0;
        }
        // Moving the reference point means a later call measures only from this y.
        lastPointerY = y;
    }

    /**
     * 当前选项操作执行.
     * 发起动作请求
     */
    public final void activate() {
        Widget item;
        // Requires the cursor to be within items4. A label with a non-zero itemId opens that
        // item's detail view; otherwise a non-empty hint opens a one-line popup beside the cell;
        // anything else sets popup mode 0.
        if ((item = this.items4[this.indices[0]]) != null && item instanceof LabelItem) {
            if (((LabelItem) item).itemId != 0) {
                Item target = Item.findById(((LabelItem) item).itemId);
                GameEngine.getInstance().showDetail(typeId, getLastOwner(), target);
                return;
            }
            if (((LabelItem) item).hint != null && !"".equals(((LabelItem) item).hint)) {
                int offset = 0;
                // For owners whose type id divided by 1000 is 399, the popup moves down by the
                // grid's height.
                if (getLastOwner().typeId / 1000 == 399) {
                    offset = height;
                }
                MenuController2 menu = MenuController2.getInstance();
                getLastOwner();
                int itemX = this.getItemX(this.indices[0], false, true);
                menu.showPopupLines(itemX, this.getItemY(this.indices[0], false) + offset, new String[]{((LabelItem) item).hint});
                // The popup mode is the owner's type id divided by 1000, plus 1000; a 399005 owner
                // gives 1399.
                MenuController2.getInstance().setPopupMode(getLastOwner().typeId / 1000 + 1000);
                return;
            }
            MenuController2.getInstance().setPopupMode(0);
            return;
        }
        MenuController2.getInstance().setPopupMode(0);
    }

    /**
     * 按键处理.
     * 按方向键移动光标(跳过被标记的项),执行当前项并调整滚动位置.
     *
     * @param keyCode 按键.
     */
    public final void markEvent(int keyCode) {
        GridMenu contactList = this;

        int step;
        boolean tempFlags;
        // Left and right step through cells in reading order and are ignored under style 131072 or
        // 4. Without marks, left wraps from cell 0 to the last cell.
        if (keyCode == Config.keyCodes[2] && (contactList.styleFlags & 131072) == 0 && (contactList.styleFlags & 4) == 0) {
            step = 1;
            if (contactList.selected == null) {
                if (contactList.indices[0] > 0) {
                    --contactList.indices[0];
                } else {
                    contactList.indices[0] = contactList.indices[1] - 1;
                }
            } else {
                // With marks, the cursor jumps over a run of marked cells: from 5, with 4 and 3
                // marked, it moves to 2. If every cell to the left is marked, it stays put.
                int next;
                while (tempFlags = (next = contactList.indices[0] - step) >= 0 && contactList.selected[next]) {
                    ++step;
                }

                if (next >= 0) {
                    contactList.indices[0] -= step;
                }
            }
        } else if (keyCode == Config.keyCodes[3] && (contactList.styleFlags & 131072) == 0 && (contactList.styleFlags & 4) == 0) {
            // Without marks, right wraps from the last cell to 0.
            step = 1;
            if (contactList.selected == null) {
                if (contactList.indices[0] < contactList.indices[1] - 1) {
                    ++contactList.indices[0];
                } else {
                    contactList.indices[0] = 0;
                }
            } else {
                // With marks, right moves to the first unmarked cell to the right within the cell
                // count, and otherwise stays; it never wraps.
                int next;
                while ((tempFlags = (next = contactList.indices[0] + step) < contactList.selected.length && contactList.selected[next]) && next < contactList.indices[1]) {
                    ++step;
                }

                if (tempFlags || next != contactList.indices[1] - 1) {
                    if (next < contactList.indices[1] - 1) {
                        contactList.indices[0] += step;
                    }
                } else {
                    contactList.indices[0] = contactList.indices[1] - 1;
                }
            }
        } else if (keyCode == Config.keyCodes[4]) {
            // Without marks, up moves one row. On the top row, style 0x40 moves cursor 0 to the
            // first cell of the last row and sets index from (rows+1) × first row height minus
            // height. Style 4 wraps to the same column of the last row when slots[5] holds a saved
            // scroll or the grid fits on screen, restoring that scroll.
            step = 1;
            if (contactList.selected == null) {
                if (contactList.indices[0] - contactList.columnWidths.length >= 0) {
                    contactList.indices[0] -= contactList.columnWidths.length;
                } else if ((contactList.styleFlags & (0x40)) != 0 && contactList.indices[0] == 0) {
                    if (contactList.rowHeights.length > 1) {
                        contactList.indices[0] += contactList.columnWidths.length * (contactList.rowHeights.length - 1);
                        contactList.index = -((contactList.rowHeights.length + 1) * contactList.rowHeights[0] - contactList.height);
                    }
                } else if ((contactList.styleFlags & (4)) != 0 && (contactList.slots[5] != 0 || contactList.posY + contactList.height + getScrollOffset(contactList.host) <= GameView.screenHeight)) {
                    contactList.indices[0] += contactList.columnWidths.length * (contactList.rowHeights.length - 1);
                    setScrollOffset(contactList.host, contactList.slots[5]);
                }
            } else {
                // With marks, up moves by whole rows until it reaches an unmarked cell in the same
                // column, and stays if none is left above.
                int next;
                while (tempFlags = (next = contactList.indices[0] - contactList.columnWidths.length * step) >= 0 && contactList.selected[next]) {
                    ++step;
                }

                if (next >= 0) {
                    contactList.indices[0] -= contactList.columnWidths.length * step;
                }
            }
        } else if (keyCode == Config.keyCodes[5]) {
            step = 1;
            if (contactList.selected == null) {
                // Without marks, down moves one row. Under style 4, reaching the last row saves
                // the host scroll in slots[5] for a later upward wrap, and pressing down on the
                // last row wraps to the top row and restores slots[6].
                if (contactList.indices[0] + contactList.columnWidths.length < contactList.indices[1]) {
                    contactList.indices[0] += contactList.columnWidths.length;
                    if ((contactList.styleFlags & (4)) != 0 && contactList.indices[0] == contactList.indices[1] - contactList.columnWidths.length) {
                        contactList.slots[5] = getScrollOffset(contactList.host);
                    }
                } else if ((contactList.styleFlags & (4)) != 0) {
                    contactList.indices[0] -= contactList.columnWidths.length * (contactList.rowHeights.length - 1);
                    if (contactList.rowHeights.length > 1) {
                        setScrollOffset(contactList.host, contactList.slots[6]);
                    }
                }
            } else {
                // With marks, down skips marked cells in the same column and moves only if the
                // landing cell lies inside both the mark array and the cell count.
                int next;
                while (tempFlags = (next = contactList.columnWidths.length * step + contactList.indices[0]) < contactList.selected.length && contactList.selected[next]) {
                    ++step;
                }

                if (next < contactList.selected.length && (next = contactList.indices[0] + contactList.columnWidths.length * step) < contactList.indices[1]) {
                    contactList.indices[0] = next;
                }
            }
        }

        // The cursor cell is activated after every key, including keys that moved nothing.
        contactList.activate();
        // When the rows, measured at the first row's height, overflow the view, the grid scroll
        // follows the cursor one row at a time. With rows of 20, height 60 and the cursor on row
        // 3, the bottom at 80 with index 0 exceeds 60, so index becomes -20.
        if (rowHeights[0] * rowHeights.length > height) {
            int rowHeight = rowHeights[0];
            if (keyCode == Config.keyCodes[4]) {
                if (index < 0) {
                    if (-index < rowHeight) {
                        index = 0;
                    } else {
                        index += rowHeight;
                    }
                }
            } else if (keyCode == Config.keyCodes[5]) {
                if (indices[0] > 0 && sumRowsUpTo(indices[0]) + index > height) {
                    index -= rowHeight;
                }
            } else if (keyCode == Config.keyCodes[2]) {
                // A left wrap to the last cell scrolls by the full overflow, and a right wrap to 0
                // returns to the top.
                if (indices[0] == indices[1] - 1) {
                    index = index - (rowHeights[0] * rowHeights.length - height);
                }
            } else if (keyCode == Config.keyCodes[3] && indices[0] == 0) {
                index = 0;
            }
        }

        // Key codes 6 and 1 report event 5 to the host, after the cursor handling above.
        if ((keyCode == Config.keyCodes[6] || keyCode == Config.keyCodes[1]) && host != null) {
            host.onEvent(5, contactList);
        }
    }

    /**
     * 求从第一行到指定项目所在行(含)的行高之和.
     *
     * @param itemIndex 项目序号.
     * @return 该行下边线相对网格顶部的距离.
     */
    private int sumRowsUpTo(int itemIndex) {
        // Includes the item's own row: with rows {20,30,25} and 2 columns, item 3 is in row 1 and
        // gives 50.
        int sum = 0;
        int rowIndex = itemIndex / this.columnWidths.length;
        for (int rowN = 0; rowN <= rowIndex; ++rowN) {
            sum += this.rowHeights[rowN];
        }
        return sum;
    }

    /**
     * 当前光标所在行的下边线在屏幕上的y.
     *
     * @return 坐标y.
     */
    public final int getPadding() {
        return getItemYFor(this.indices[0]);
    }

    /**
     * 指定项目所在行的下边线在屏幕上的y.
     *
     * @param rowIndex 项目序号.
     * @return 绘制坐标位置.
     */
    public final int getItemYFor(int rowIndex) {
        // Uses the same base as getItemY but measures to the row's bottom edge; the parameter is
        // an item index, not a row index.
        int offsetY = sumRowsUpTo(rowIndex);
        int offsetYFromParent = getScrollOffset(host);
        return this.posY + offsetY - offsetYFromParent + this.index;
    }

    /**
     * Judge the cursor show status.
     *
     * @return result of canMove(0).
     */
    public final boolean isShown() {
        // The result is canMove with key code 0, so it depends on the cursor position only where 0
        // equals one of the direction codes in Config.keyCodes.
        GameView.getInstance();
        return canMove(0);
    }

    /**
     * 改变背景填充颜色.
     *
     * @param color 新的颜色代码
     */
    public final void setColor(final int color) {
        this.cursorColor = color;
    }

    /**
     * 指定一个item标记为selected.
     * @param index 指定的Item.
     */
    public final void markSelected(final int index) {
        // The mark array is created at the cell count when missing or too short, and recreating it
        // drops earlier marks; indexes past its end are ignored.
        if (selected == null || selected.length < indices[1]) {
            selected = new boolean[indices[1]];
        }
        if (index < selected.length) {
            selected[index] = true;
        }
    }

    /**
     * 当前光标所在行的行高;只有一行时返回组件高度.
     * @return 高度.
     */
    public final int getHeight2() {
        if (this.rowHeights.length == 1) {
            return this.height;
        } else {
            // The row comes from the cursor index, so a cursor past the last row throws.
            int row = this.indices[0] / this.columnWidths.length;
            return this.rowHeights[row];
        }
    }


}
