/*
 * Shows a row, column or grid of text cells, each a PageView kept in items5 and placed by dividing
 * the widget size by the cell size. Keys passed to markEvent, plus pointer presses and drags
 * turned into those keys, move focusIndex with wraparound. Scrolling works by shifting the items'
 * posX or posY in place, while scrollOffset4 counts how many cells have been shifted. paintOverlay
 * then draws only the items that land inside the widget after the host's scroll offset. load reads
 * the cell size before the item strings, so setItems positions the items with it, and activation
 * keys report to host.onEvent(0).
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChargeItem extends Widget {

    public int focusIndex;                // 当前选中的项索引
    public int itemCount;                 // 文本项数量
    /**
     * Number of groups of columns items, rounded up; setItems computes it.
     */
    private int pageCount;
    public int cellWidth;                 // 每个文本项的宽度
    public int cellHeight;               // 每个文本项的高度
    private int columns;               // 当前项列数
    Vector items5;                 // 文本项列表
    Vector selectedItems;         // 选中项列表
    Vector itemCache;
    public int rows;               // 可见行数，等于 height / cellHeight
    public int columnsPerRow;                 // 每行列数，等于 width / cellWidth
    private int gridFlag;                 // 是否需要依行扩展
    public PageView focusedItem;               // 当前焦点项
	private int scrollOffset4 = 0;               // 分类滚动时控制元素滚动的偏移量
    /**
     * moveNext sets this to -1, or to the index it wrapped to; updateScrollState compares it with
     * focusIndex to detect a wrap and re-lay the grid from the top.
     */
    private int wrapIndex;					// 循环时的索引
    /**
     * Index recorded when an item with a pressedState other than -1 is activated; paintOverlay
     * outlines this item when style bit 0x4 is set.
     */
    private int lastSelected = -1;
    public byte mode = 0;
	public byte[] data;

    /**
     * The parameters are not read. Cells start at 20x20 and the widget at 10x10, so layout() gives
     * columnsPerRow and rows of 0 until the size and cell size change and layout() runs again.
     */
    public ChargeItem(int cellWidth, int cellHeight, int i, int colSpan, int rowSpan, int maxRows) {
        super(10, 10, 0);
        rows = 0;           // 可见行数
        columnsPerRow = 0;                 // 每行列数
        gridFlag = 0;                 // 是否需要依行扩展
        focusedItem = null;               // 当前焦点项
		scrollOffset4 = 0;               // 分类滚动时控制元素滚动的偏移量
        lastSelected = -1;
        mode = 0;
        itemCount = 0;
        this.cellHeight = 20;
        this.columns = 1;
        this.width = 10;
        this.height = 10;
        this.items5 = null;
        this.selectedItems = null;
        this.itemCache = null;
        this.dragAccum = 0;
        this.dragging = false;
        this.pageCount = 0;
        this.canActivate = true;
        this.cellWidth = 20;
        this.cellHeight = 20;
        layout();
    }

    /**
     * Style 0x40 reserves 12 pixels. When a cell is taller than the widget, the height runs from
     * the widget top to the bottom of the last item. Otherwise it is the row count rounded up,
     * times cellHeight: for example, 5 items with columns 2 give 3 * cellHeight.
     */
    public final int getContentHeight() {
        if ((styleFlags & 64) != 0) {
            return height - 12;
        } else if (items5.size() > 0 && cellHeight > height) {
            return ((PageView) items5.elementAt(items5.size() - 1)).posY - posY + cellHeight;
        } else if (items5.size() % columns == 0) {
            return items5.size() / columns * cellHeight;
        } else {
            return (items5.size() / columns + 1) * cellHeight;
        }
    }

    /**
     * Each string has the form text^a^b^c^d. Up to four numbers after the text fill pressedState,
     * disabledState, normalState and focusState in that order; fields after the fourth are
     * ignored, and a field that is not a number throws NumberFormatException. For example,
     * "Buy^1^2^3^4" sets the four states to 1, 2, 3 and 4.
     */
    public final void setItems(String[] strs) {
        if (strs == null) {
            return;
        }
        // Creates the vectors on the first call and recomputes columnsPerRow and rows, which the
        // grid placement below relies on.
        layout();
        items5.removeAllElements();
        selectedItems.removeAllElements();
        for (int i = 0; i < strs.length; i++) {
            String[] str = GameUtil.splitString(strs[i], "^");
            PageView pv = new PageView(cellWidth, cellHeight, 1, 0, -1);
            int index = 0;
            if (str.length > 1) {
                for (int j = 1; j < str.length; j++) {
                    if (index == 0) {
                        pv.pressedState = (int) Long.parseLong(str[j]);
                    }
                    if (index == 1) {
                        pv.disabledState = (int) Long.parseLong(str[j]);
                    }
                    if (index == 2) {
                        pv.normalState = (int) Long.parseLong(str[j]);
                    }
                    if (index == 3) {
                        pv.focusState = (int) Long.parseLong(str[j]);
                    }
                    index++;
                }
            }
            boolean justified = false;
            // Justify only when a cell holds at most one font line; for example, cellHeight 20
            // with font height 12 gives 1.
            if (cellHeight / font.getHeight() <= 1) {
                justified = true;
            }
            pv.appendText(str[0], justified);
            // 根据行列布局设置位置
            if (width / cellWidth > 0 && height / cellHeight == 1) {
                pv.setPosition(posX + (i * cellWidth) + 1, posY + 1);
            } else if (height / cellHeight > 0 && width / cellWidth == 1) {
                pv.setPosition(posX + 1, posY + (i * cellHeight) + 1);
                // gridFlag 1 enables vertical row scrolling in updateScrollState for multi-column
                // layouts.
                gridFlag = 1;
            } else if (height / cellHeight > 1 && width / cellWidth > 1) {
                pv.setPosition(posX + (i % columnsPerRow * cellWidth) + 1, posY + (i / columnsPerRow * cellHeight) + 1);
                gridFlag = 1;
            }
            pv.setFlag(1, true);
            items5.addElement(pv);
            selectedItems.addElement(pv);
            itemCount = items5.size();
        }
        this.itemCount = items5.size();
        if (columns != 0) {
            // Rounded-up division; for example, 7 items with columns 3 give 3.
            pageCount = itemCount / columns;
            if (itemCount % columns != 0) {
                pageCount++;
            }
            if (columnsPerRow == 1 && rows > 1) {
                if (itemCount * cellHeight > height) {
                    // A single column that overflows is widened by the same 15 pixels that
                    // onPressAt treats as its scroll strip.
                    width += 15;
                }
            }
        }
        // Item positions were laid out unscrolled above, so the scroll count and focus restart at
        // the first item.
        scrollOffset4 = 0;
        focusIndex = 0;
        updateFocusItem();
    }

    /**
     * Integer division: a widget smaller than one cell gets 0 rows or 0 columns. For example,
     * width 100 with cellWidth 30 gives 3 columns. The vectors are created only while items5 is
     * null.
     */
    public final void layout() {
        if (items5 == null) {
            items5 = new Vector(1);
            selectedItems = new Vector(1);
            itemCache = new Vector(1);
        }
        columnsPerRow = width / cellWidth;
        rows = height / cellHeight;
    }

    /**
     * The deltas must be taken before super.setPosition updates posX and posY. Items then move by
     * the same amount and keep their offsets inside the widget. A target y of 0 or -1 leaves the
     * items' vertical positions unchanged.
     */
    public final void setPosition(int posX, int posY) {
        int deltaX = posX - this.posX;
        int deltaY = posY - this.posY;
        if (posY == 0 || posY == -1) {
            deltaY = 0;
        }
        if (posX == 0 || posY == -1) {
            deltaX = 0;
        }
        super.setPosition(posX, posY);
        for (int i = 0; i < this.items5.size(); i++) {
            final PageView element = (PageView) this.items5.elementAt(i);
            element.posY += deltaY;
            element.posX += deltaX;
        }
    }
    
    public final void setPinned(final boolean b) {
        super.setPinned(b);
    }

    /**
     * Empties only items5; selectedItems, itemCount and focusIndex keep their values.
     */
    public final void clearItems() {
        if (this.items5 != null) {
            this.items5.removeAllElements();
        }
    }

    /**
     * Uses the cached focusedItem when there is one; otherwise it looks up focusIndex, which
     * throws when the list is empty.
     */
    public final int getFocusX() {
        final PageView pageView = (focusedItem != null) ? focusedItem : ((PageView) items5.elementAt(focusIndex));
        return pageView.posX;
    }

    /**
     * The focused item's on-screen y, taken from getPadding.
     */
    public final int getFocusY() {
        return getPadding();
    }

    public final int getStateId(int id) {
        return -1;
    }

    /**
     * Returns null for an index at or past the end; a negative index throws from Vector.
     */
    public final PageView getItem(final int index) {
        if (items5.size() <= index) {
            return null;
        }
        return (PageView) items5.elementAt(index);
    }

    /**
     * markEvent acts on 0 only if 0 is one of the activation key codes; otherwise this call has no
     * effect.
     */
    public final void onBoundsChanged(final int n, final int n2, final int n3, final int n4) {
        markEvent(0);
    }

    /**
     * In a grid, moves down one row, and past the end subtracts the size and records the wrap. For
     * example, with 9 items and 3 per row, focus 7 becomes 10 and then 1, and wrapIndex becomes 1.
     * In a single row, moves to the next item and wraps to 0.
     */
    private void moveNext() {
        if (rows > 1) {
            focusIndex += columnsPerRow;
            wrapIndex = -1;
            if (focusIndex > items5.size() - 1) {
                focusIndex -= items5.size();
                wrapIndex = focusIndex;
            }
        } else {
            focusIndex++;
            if (focusIndex > items5.size() - 1) {
                focusIndex = 0;
            }
        }
        updateFocusItem();
    }

    /**
     * In a grid, moves up one row and wraps by adding the size. For example, with 9 items and 3
     * per row, focus 1 becomes -2 and then 7. In a single row, moves back and wraps to the last
     * item. An empty list clamps the focus to 0.
     */
    private void movePrevious() {
        if (rows > 1) {
            focusIndex -= columnsPerRow;
            if (focusIndex < 0) {
                focusIndex = items5.size() + focusIndex;
                if (focusIndex < 0) {
                    focusIndex = 0;
                }
                wrapIndex = focusIndex;
            }
        } else {
            focusIndex--;
            if (focusIndex < 0) {
                focusIndex = items5.size() - 1;
                if (focusIndex < 0) {
                    focusIndex = 0;
                }
            }
        }
        updateFocusItem();
    }

    /**
     * Horizontal strip. Once the focus passes the visible columns, all items slide left one cell
     * unless the last item is already visible; b uses the offset from before this step. For
     * example, with 5 items and 3 visible, moving focus from 2 to 3 gives b = 0 + 3 > 4, which is
     * false, so the offset becomes 1. On a wrap past the end, the slide is undone by adding
     * scrollOffset4 cells back to each posX.
     */
    private void scrollForward() {
        focusIndex++;
        final boolean b = scrollOffset4 + columnsPerRow > items5.size() - 1; // 是否位于右端
        if (focusIndex >= columnsPerRow && focusIndex < items5.size() && rows == 1) {
            if (!b) {
                ++scrollOffset4;
                this.shiftHorizontal(cellWidth);
            }
        }
        if (this.focusIndex > items5.size() - 1) {
            this.focusIndex -= items5.size();
            if (this.scrollOffset4 >= 0) {
                for (int i = 0; i < this.itemCount; i++) {
                    final PageView element = (PageView) this.items5.elementAt(i);
                    element.posX += this.scrollOffset4 * this.cellWidth;
                }
                this.scrollOffset4 = 0;
            }
        }
        updateFocusItem();
    }

    /**
     * Moves focus left, and slides items right one cell while the strip is scrolled (a negative
     * shift adds to posX). On a wrap to the last item, a single row slides so that the last
     * columnsPerRow items show: with 5 items and 3 visible, the shift is 2 cells and scrollOffset4
     * becomes 2. When fewer items exist than columns, positions stay unchanged.
     */
    private void scrollBackward() {
        focusIndex--;
        if (scrollOffset4 > 0 && rows == 1) {
            shiftHorizontal(-cellWidth);
            scrollOffset4--;
        }
        if (focusIndex < 0) {
            focusIndex = items5.size() - 1;
            if (rows == 1) {
                if (items5.size() - columnsPerRow >= 0) {
                    for (int i = 0; i < itemCount; i++) {
                        final PageView element = (PageView) items5.elementAt(i);
                        element.posX -= ((items5.size() - columnsPerRow) * cellWidth);
                    }
                    scrollOffset4 = items5.size() - columnsPerRow;
                }
            }
        }
        updateFocusItem();
    }

    /**
     * Runs after the focus has moved and keeps it in view by shifting items one row at a time. In
     * a multi-column grid with gridFlag set, keyCodes[4] scrolls up while scrolled, and
     * keyCodes[5] scrolls down once the focus row reaches rows. For example, with rows 2 and 3
     * columns, focus 6 is in row 2, so the grid scrolls one row. A downward wrap re-lays the grid
     * from the top instead.
     */
    private void updateScrollState(final int n) {
        if (columnsPerRow > 1) {
            if (n == Config.keyCodes[4]) {
                if (scrollOffset4 > 0 && gridFlag == 1) {
                    --scrollOffset4;
                    this.shiftVertical(-cellHeight);
                }
            } else if (n == Config.keyCodes[5]) {
                if (focusIndex / columnsPerRow >= rows && gridFlag == 1) {
                    ++scrollOffset4;
                    this.shiftVertical(cellHeight);
                } else if (wrapIndex == focusIndex && gridFlag == 1) {
                    scrollOffset4 = 0;
                    // Vertical inset that centres one font line in a cell; subtraction binds
                    // before the shift, so cellHeight 20 with font 12 gives 4 + 1 = 5.
                    final int n2 = (cellHeight - font.getHeight() >> 1) + 1;
                    for (int i = 0; i < itemCount; ++i) {
                        ((PageView) items5.elementAt(i)).setPosition(posX + (i % columnsPerRow * cellWidth) + 1, posY + (i / columnsPerRow * cellHeight) + n2);
                    }
                }
            }
        } else if (n == Config.keyCodes[4]) {
            if (scrollOffset4 > 0) {
                --scrollOffset4;
                this.shiftVertical(-cellHeight);
            }
            // When the focus has wrapped to the last item past the visible rows, scroll so the
            // last rows items show. For example, 10 items with 4 rows give scrollOffset4 = 6 and a
            // shift of 6 cells.
            if (this.focusIndex >= this.rows && this.focusIndex == this.itemCount - 1) {
                this.shiftVertical(cellHeight * (this.scrollOffset4 = this.itemCount - this.rows));
            }
        } else if (n == Config.keyCodes[5]) {
            if (focusIndex >= rows && focusIndex < itemCount) {
                ++scrollOffset4;
                shiftVertical(cellHeight);
            } else if (focusIndex == 0) {
                scrollOffset4 = 0;
                final int n3 = (cellHeight - font.getHeight() >> 1) + 1;
                for (int j = 0; j < itemCount; ++j) {
                    ((PageView) items5.elementAt(j)).setPosition(0, posY + (cellHeight * j) + n3);
                }
            }
        }
    }

    /**
     * Subtracts n from each posY, so a positive n moves the content up. It loops over itemCount,
     * which must not exceed items5.size().
     */
    private void shiftVertical(final int n) {
        for (int i = 0; i < itemCount; ++i) {
            final PageView element = (PageView) this.items5.elementAt(i);
            element.posY -= n;
        }
    }

    private void shiftHorizontal(final int n) {
        for (int i = 0; i < itemCount; ++i) {
            final PageView element = (PageView) items5.elementAt(i);
            element.posX -= n;
        }
    }

    /**
     * Caches the item at focusIndex, or null when the list is empty; an out-of-range index throws
     * from Vector.
     */
    private void updateFocusItem() {
        if ((focusedItem = ((items5.size() == 0) ? null : ((PageView) items5.elementAt(focusIndex)))) == null) {
            return;
        }
    }
    
    /**
     * Draws each item shifted by the host's scroll offset. It skips items above the top (allowing
     * half a font line), below the bottom, whose centre is past the right edge, or that start left
     * of the left edge, which hides items that scrolling has moved out. Decoration follows the
     * first style bit set, in the order 0x2, 0x1000, 0x200, 0x100, 0x40, 0x2000.
     */
    public final void paintOverlay(final Graphics graphics) {
        final int scrollOffset = this.getScrollOffset(this.host);
        int n = this.posY - scrollOffset;
        if ((this.styleFlags & 0x20) != 0x0) {
            GameUtil.drawWindowFrame(graphics, this.posX - 3, n - 1, this.width + 4, this.height + 2, 0, false, null);
        }
        int n2 = 0;
        // Text offset for items taller than the small font. For example, height 20 with font 12
        // gives n2 = -4 + 1 = -3, so paintPage receives -scrollOffset + 3.
        if (this.items5 != null && this.items5.size() > 0 && GameUtil.getFontHeight(Config.smallFont) < ((PageView) this.items5.elementAt(0)).height) {
            n2 -= ((PageView) this.items5.elementAt(0)).height - GameUtil.getFontHeight(Config.smallFont) >> 1;
            ++n2;
        }
        final int size = this.items5.size();
        for (int i = 0; i < size; ++i) {
            final PageView pageView = (PageView) this.items5.elementAt(i);
            n = pageView.posY - scrollOffset;
            final boolean b = pageView.posY < this.posY - (font.getHeight() >> 1);
            final boolean b2 = pageView.posY > this.posY + this.height - 2;
            final boolean b3 = pageView.posX + (pageView.width >> 1) > this.posX + this.width;
            final boolean b4 = pageView.posX < this.posX;
            if (!b) {
                if (!b2) {
                    if (!b3) {
                        if (!b4) {
                            int pageHeight = 0;
                            // With 0x800, the first paintPage argument is half the gap between
                            // cellWidth and the page's getPageHeight().
                            if ((styleFlags & 0x800) != 0x0) {
                                pageHeight = ((cellWidth - pageView.getPageHeight()) >> 1);
                            }
                            int n3 = 11781054;
                            if ((styleFlags & 0x2) != 0x0) {
                                graphics.setColor(Config.colorText);
                                graphics.drawRect(pageView.posX, n - 2, cellWidth, cellHeight - 2);
                            } else if ((styleFlags & 0x1000) != 0x0) {
                                // Style 0x1000: items in selectedItems are filled, in a different
                                // colour when focused while the widget is pinned; because setItems
                                // adds every item there, the focused-only fill below reaches only
                                // items added some other way.
                                if (i == this.focusIndex && this.isPinned()) {
                                    n3 = 11781004;
                                }
                                if (this.selectedItems.contains(pageView)) {
                                    GameUtil.fillColorRect(graphics, pageView.posX + 1, n + 1, pageView.width - 5, pageView.height - 1, 0, n3);
                                } else if (i == this.focusIndex && this.isPinned()) {
                                    GameUtil.fillColorRect(graphics, pageView.posX + 1, n + 2, pageView.width - 5, pageView.height - 2, 0, 11780974);
                                }
                            } else if ((styleFlags & 0x200) != 0x0) {
                                // Style 0x200: the focused item, while pinned, gets a background
                                // as wide as its first line plus 5, capped at the item width; each
                                // item's pinned flag is set to match.
                                if (i == this.focusIndex && this.isPinned()) {
                                    int width = pageView.getLineEnd(0) + 5;
                                    if (width > pageView.width) {
                                        width = pageView.width;
                                    }
                                    pageView.setPinned(true);
                                    GameUtil.fillColorRect(graphics, pageView.posX, n, width, pageView.height, 0, Config.colorBackground);
                                } else {
                                    pageView.setPinned(false);
                                }
                            } else if ((styleFlags & 0x100) != 0x0) {
                                if (i == this.focusIndex && this.isPinned()) {
                                    GameUtil.drawWindowFrame(graphics, pageView.posX - 1, n - 2, pageView.width - 2, pageView.height, 11781054, false, null);
                                } else {
                                    GameUtil.drawWindowFrame(graphics, pageView.posX - 1, n - 2, pageView.width - 2, pageView.height, 2964016, false, null);
                                }
                            } else if ((styleFlags & 0x40) != 0x0) {
                                boolean b5 = false;
                                if (i == this.focusIndex) {
                                    b5 = true;
                                }
                                GameUtil.drawPanel(graphics, pageView.posX, n, pageView.width, Config.smallFont.getHeight() + 1, b5, b5 && this.isPinned());
                            } else if ((styleFlags & 0x2000) != 0x0) {
                                GameUtil.drawRoundPanel(graphics, pageView.posX - 1, this.posY - scrollOffset, this.cellWidth, this.cellHeight, i == this.focusIndex && this.isPinned(), i == this.focusIndex && this.isPinned());
                                this.drawScrollArrows(graphics, size);
                                this.drawScrollArrows(graphics, size);
                            }
                            if ((styleFlags & 0x4) != 0x0 && i == this.lastSelected) {
                                final int n4 = pageView.getLineEnd(0) + 4;
                                graphics.setColor(Config.colorBackground);
                                graphics.drawRect(pageView.posX - 2, n + 1, n4, pageView.height - 1);
                            }
                            if ((styleFlags & 0x200) != 0x0) {
                                // With 0x200, drawing is clipped to the item while it lies above
                                // the last owner's bottom and the owner starts above this widget;
                                // the clip is then reset to the last owner's bounds.
                                if (pageView.posY - scrollOffset + pageView.height < this.getLastOwner().posY + this.getLastOwner().height && this.getOwner().posY < this.posY - scrollOffset) {
                                    graphics.setClip(pageView.posX, pageView.posY - scrollOffset, pageView.width - 3, pageView.height + 2);
                                }
                                pageView.paintPage(graphics, pageHeight, -scrollOffset - n2);
                            } else {
                                pageView.paintPage(graphics, pageHeight, -scrollOffset - n2);
                            }
                            if ((styleFlags & 0x200) != 0x0 && this.getOwner().posY < this.posY - scrollOffset) {
                                graphics.setClip(this.getLastOwner().posX, this.getLastOwner().posY, this.getLastOwner().width, this.getLastOwner().height);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws engine animation 1 just right of item n (posX + cellWidth) at the vertical middle of
     * its cell, adjusted for the host's scroll offset; n past the end draws nothing.
     */
    public final void onPaintChild(final Graphics graphics, final Widget associatedWidget, final int n, final int n2) {
        if (this.items5.size() > 0) {
            if (n <= this.items5.size() - 1) {
                final int y = ((PageView) this.items5.elementAt(n)).posY - this.getScrollOffset(this.host);
                GameEngine.getInstance().drawAnimation(graphics, ((PageView) this.items5.elementAt(n)).posX + this.cellWidth, y + this.cellHeight / 2, 1);
            }
        }
    }

    /**
     * True only with style 0x200 without 0x1, when the items overflow: height 60 with 4 items of
     * 20 gives 58 < 78. onReleaseAt scrolls by drag only in this case.
     */
    public final boolean isInteractive() {
        if ((styleFlags & 0x200) != 0x0 && itemCount > 0 && (styleFlags & 0x1) == 0x0 && height - 2 < itemCount * cellHeight - 2) {
            return true;
        }
        return false;
    }

    /**
     * Drawn only when more items exist than visible columns. The left triangle takes the first
     * colour while focus is above 0, and the right triangle takes it until focus reaches the last
     * item; both take the second colour otherwise.
     */
    private void drawScrollArrows(final Graphics g, int count) {
        if (count > columnsPerRow) {
            int scrollOffset = this.getScrollOffset(this.host);
            short left = this.posX;
            int right = this.posX + this.width - 2;
            int n3 = this.posY + (this.height >> 1) - 8 - scrollOffset;
            if (focusIndex > 0) {
                g.setColor(16776960);
            } else {
                g.setColor(2964016);
            }
            g.fillTriangle(left, n3, left - 8, n3 + 8, left, n3 + 16);
            if (focusIndex >= count - 1) {
                g.setColor(2964016);
            } else {
                g.setColor(16776960);
            }
            g.fillTriangle(right, n3, right + 8, n3 + 8, right, n3 + 16);
        }
    }

    /**
     * Replaces the text of item n without justification; an index past the end throws from Vector.
     */
    public final void setItemText(final String str, final int n) {
        PageView pageView;
        if (items5 == null || items5.size() == 0 || (pageView = (PageView) items5.elementAt(n)) == null) {
            return;
        }
        pageView.clearAll();
        pageView.appendText(str, false);
    }

    public final String getFocusedText() {
        PageView pageView;
        // Returns an empty string when there are no items; otherwise the focused text with
        // surrounding whitespace trimmed.
        if (this.items5 == null || this.items5.size() == 0 || (pageView = (PageView) this.items5.elementAt(this.focusIndex)) == null) {
            return "";
        }
        return pageView.getText().trim();
    }

    public final int getOrder() {
        return this.focusIndex;
    }

    /**
     * Position of the focused item in selectedItems, or -1 if it is absent; after setItems it
     * equals focusIndex because both vectors are filled in the same order.
     */
    public final int getSelectedIndex() {
        return this.selectedItems.indexOf(this.items5.elementAt(this.focusIndex));
    }

    public final PageView getFocusedItem() {
        if (this.items5 == null || this.items5.size() == 0) {
            return null;
        }
        return (PageView) this.items5.elementAt(this.focusIndex);
    }

    /**
     * Indexes at or past the end are ignored; focusedItem is not refreshed, so getFocusX keeps
     * using the old item until a move calls updateFocusItem.
     */
    public final void setFocusIndex(final int n) {
        if (n < this.items5.size()) {
            this.focusIndex = n;
        }
    }

    /**
     * The height becomes n cells; rows is recomputed here only with style 0x1, and otherwise it
     * keeps its value until layout() runs.
     */
    public final void scrollToRow(final int n) {
        this.setSize(0, n * this.cellHeight);
        if ((this.styleFlags & 0x1) != 0x0) {
            this.rows = this.height / this.cellHeight;
        }
    }    

    /**
     * Does not recompute rows or columnsPerRow; load calls setItems and layout() afterwards.
     */
    public final void setCellSize(final int width, final int height) {
        this.cellWidth = width;
        this.cellHeight = height;
    }
    
    /**
     * Stream order: a discarded string, the base fields, a byte, the item string, a count and that
     * many unsigned bytes (the first two are the cell width and height, so the count must be at
     * least 2), an int, the layout byte, then text only when GameUtil.isInWhiteList(). Items are
     * split on "_", and each item on "^" in setItems; an empty string or the literal null adds no
     * items.
     */
    public static Widget load(final int n, final byte b, final DataInputStream dataInputStream) throws IOException {
        final ChargeItem chargeItem = new ChargeItem(20, 20, 10, 10, 0, -1);
        dataInputStream.readUTF();
        Widget.readFrom(chargeItem, n, b, dataInputStream);
        dataInputStream.readByte();
        final String utf = dataInputStream.readUTF();
        final int[] array = new int[dataInputStream.readByte()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = GameUtil.unsignedByte(dataInputStream.readByte());
        }
        dataInputStream.readInt();
        chargeItem.setCellSize(array[0], array[1]);
        chargeItem.layoutMode = dataInputStream.readByte();
        if(GameUtil.isInWhiteList()){
            chargeItem.text = dataInputStream.readUTF();
        }
        if (utf.length() > 0 && !utf.equals("null")) {
            final String[] splitString = GameUtil.splitString(utf, "_");
            chargeItem.setItems(splitString);
        }
        chargeItem.layout();
        chargeItem.onUpdate();
        return chargeItem;
    }
    
    public final void onActivate() {
    }

    /**
     * Returns null when empty; otherwise the untrimmed texts in list order.
     */
    public final String[] getItemTexts() {
        final String[] array = new String[items5.size()];
        if (items5.size() == 0) {
            return null;
        }
        for (int i = 0; i < array.length; i++) {
            array[i] = ((PageView) items5.elementAt(i)).getText();
        }
        return array;
    }

    /**
     * Height becomes the sum of the item heights plus 5, so three 20-pixel items give 65; the
     * height is unchanged when the sum is 0, and layout() then recomputes rows.
     */
    public final void fitHeightToItems() {
        int n = 0;
        this.itemCount = this.items5.size();
        for (int i = 0; i < this.itemCount; ++i) {
            n += ((PageView) this.items5.elementAt(i)).height;
        }
        if (n != 0) {
            this.height = n + 5;
        }
        this.layout();
    }

    public final int getItemCount() {
        return this.itemCount;
    }

    /**
     * The shift loops and scroll resets iterate itemCount, so a value above items5.size() makes
     * them throw.
     */
    public final void setCount(final int count) {
        this.itemCount = count;
    }
    
    /**
     * Holds the y of the last drag or release, so onReleaseAt can measure the movement since then.
     */
    private int lastY;
    /**
     * Sum of vertical release movement; it carries over across releases until it reaches 10 pixels
     * in either direction.
     */
    private int dragAccum = 0;
    private boolean dragging = false;
    /**
     * Cleared by a press on the scroll strip; the next activation in markEvent skips the per-item
     * child update and sets it back to true.
     */
    private boolean canActivate = true;

    /**
     * With style 0x200 and overflowing items, a press in the rightmost 15 pixels acts as
     * keyCodes[4] in the upper half and keyCodes[5] in the lower half. Other presses do nothing
     * here.
     */
    public final void onPressAt(int posX, int posY) {
        if ((styleFlags & 0x200) != 0x0 && itemCount * cellHeight > height) {
            // 点击右侧滚动区域时按上下半区翻动
            if (posX > (this.posX + this.width) - 15) {
                if (posY < this.posY + (this.height >> 1)) {
                    markEvent(Config.keyCodes[4]);
                } else {
                    markEvent(Config.keyCodes[5]);
                }
                canActivate = false;
                return;
            }
        }
    }
    
    /**
     * Focuses the item under the point; the last item also catches points below it down to the
     * widget bottom. Either coordinate at -1 skips the hit test, but y is still recorded.
     */
    public final void onDragAt(final int x, final int y) {
        if (x != -1 && y != -1) {
            final int size = this.items5.size();
            for (int i = 0; i < size; ++i) {
                final PageView pageView = (PageView) this.items5.elementAt(i);
                final int posX = pageView.posX;
                if (GameUtil.isInRect(x, y, posX, posX + pageView.width, pageView.posY, pageView.posY + pageView.height)) {
                    this.focusIndex = i;
                    this.updateFocusItem();
                    break;
                }
                if (i == size - 1 && GameUtil.isInRect(x, y, posX, posX + pageView.width, pageView.posY, this.posY + this.height)) {
                    this.focusIndex = size - 1;
                    this.updateFocusItem();
                    break;
                }
            }
        }
        this.dragging = true;
        this.lastY = y;
    }

    /**
     * For example, with lastY 100 and a release at 112, the change is +12, which reaches 10, so
     * focus moves next and the list scrolls as for keyCodes[5]. lastY then stores the release y,
     * so later calls measure only new movement.
     */
    public final void onReleaseAt(final int n, final int n2) {
        if (this.isInteractive()) {
            this.lastY = n2 - this.lastY;
            this.dragAccum += this.lastY;
            if (Math.abs(this.dragAccum) >= 10) {
                if (this.dragAccum > 0) {
                    this.moveNext();
                    this.updateScrollState(Config.keyCodes[5]);
                } else {
                    this.movePrevious();
                    this.updateScrollState(Config.keyCodes[4]);
                }
                this.dragAccum = 0;
                this.dragging = false;
            }
            this.lastY = n2;
        }
    }
    
    /**
     * Activation keys (keyCodes[6] or [1]) on an item whose pressedState is not -1 pass
     * normalState and focusState to the child whose id is the item's disabledState, record
     * lastSelected and fire event 0. Otherwise event 0 fires when the focused label is non-empty
     * or the key is keyCodes[6]. Other nonzero keys move the focus, fire event 1 (or 2 and 3 for
     * keyCodes[2] and [3] under style 0x8), then run updateScrollState.
     */
    public final void markEvent(final int n) {
        if (n == Config.keyCodes[6] || n == Config.keyCodes[1]) {
            if (this.host != null && this.canActivate && this.items5.size() > 0) {
                final PageView pageView = (PageView) this.items5.elementAt(this.focusIndex);
                if (pageView.pressedState != -1) {
                    final Widget child = getChild(pageView.disabledState);
                    if (child instanceof LabelItem) {
                        ((LabelItem) child).buffer = new int[]{0, pageView.normalState, pageView.focusState};
                    } else if (child instanceof GridMenu) {
                        ((GridMenu) child).normalState = pageView.normalState;
                        ((GridMenu) child).focusState = pageView.focusState;
                    }
                    this.lastSelected = this.focusIndex;
                    this.host.onEvent(0, this);
                    return;
                }
            }
            this.canActivate = true;
            if ((this.getLabel(this.focusIndex).length() > 0 || n == Config.keyCodes[6]) && this.host != null) {
                this.host.onEvent(0, this);
            }
        } else if (n != 0) {
            if (n == Config.keyCodes[5]) {
                if (rows > 1) {
                    moveNext();
                } else {
                    // In a single row with style 0x40, these keys return before any move or scroll
                    // update.
                    if ((styleFlags & 0x40) != 0x0) {
                        return;
                    }
                    scrollForward();
                }
                if (host != null) {
                    host.onEvent(1, this);
                }
            } else if (n == Config.keyCodes[4] && (styleFlags & 0x2000) == 0x0) {
                if (rows > 1) {
                    movePrevious();
                } else {
                    if ((styleFlags & 0x40) != 0x0) {
                        return;
                    }
                    scrollBackward();
                }
                if (host != null) {
                    host.onEvent(1, this);
                }
            } else if (n == Config.keyCodes[2]) {
                // Horizontal scrolling applies to a single row holding at least columnsPerRow
                // items, or to any multi-column layout; otherwise a row move happens unless style
                // 0x8 is set.
                if ((rows == 1 && items5.size() >= columnsPerRow) || columnsPerRow > 1) {
                    scrollBackward();
                } else if ((styleFlags & 0x8) == 0x0) {
                    movePrevious();
                }
                if (host != null) {
                    if ((styleFlags & 0x8) != 0x0) {
                        host.onEvent(2, this);
                    } else {
                        host.onEvent(1, this);
                    }
                }
            } else if (n == Config.keyCodes[3]) {
                if ((rows == 1 && items5.size() >= columnsPerRow) || columnsPerRow > 1) {
                    scrollForward();
                } else if ((styleFlags & 0x8) == 0x0) {
                    moveNext();
                }
                if (host != null) {
                    if ((styleFlags & 0x8) != 0x0) {
                        host.onEvent(3, this);
                    } else {
                        host.onEvent(1, this);
                    }
                }
            }
            this.updateScrollState(n);
        }
    }

    /**
     * True on the last row of a grid, on the last item, or whenever there is a single row.
     */
    public final boolean isAtEnd() {
        if ((this.rows > 1 && this.columnsPerRow > 1 && this.focusIndex + this.columnsPerRow >= this.itemCount) || this.itemCount - 1 == this.focusIndex || this.rows == 1) {
            return true;
        }
        return false;
    }

    public final boolean isShown() {
        return this.isAtEnd();
    }

    /**
     * The focused item's y minus the host's scroll offset, or the widget's posY when the list is
     * empty.
     */
    public final int getPadding() {
        if (this.items5.size() == 0) {
            return this.posY;
        }
        final PageView pageView = (PageView) this.items5.elementAt(this.focusIndex);
        int y = 0;
        final int scrollOffset = this.getScrollOffset(this.host);
        if (pageView != null) {
            y = pageView.posY - scrollOffset;
        }
        return y;
    }

    /**
     * Height of the focused item, or the widget height when the list is empty.
     */
    public final int getHeight2() {
        if (this.items5.size() == 0) {
            return this.height;
        }
        return ((PageView) this.items5.elementAt(this.focusIndex)).height;
    }

    /** Toggle state of a check control: nonzero when checked. */
    public int checked;

    /** Index of the icon the control shows (GameMenuHandler sets 4 when checked, 3 when not). */
    public int iconIndex;
}
