/*
 * Shows a scrollable list of rich-text entries, each a Vector of ActionInfo items built by
 * GameUtil.parseRichText and kept in pages, with each entry's first item standing for the entry's
 * height. The methods that add text call recalcHeights afterwards, so contentHeight tracks the sum
 * of those heights. paintPage stacks the entries top to bottom, offset by the host's scroll and by
 * scrollOffset3, and adds panels, frames, a pager or a scroll bar according to bits in styleFlags.
 * A selection is the pair selectedIndex (entry) and selectedLine (trigger key within it), set by
 * keys or touch drags and resolved into selectedLink by updateSelectedLink. Unless paused through
 * the flinging flag, onTick keeps moving the view toward the end of the content.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PageView extends Widget {

    /**
     * Index into pages of the selected entry.
     */
    public int selectedIndex = 0;

    /**
     * Matched against ActionInfo.triggerKey to pick an item of the selected entry; paintPage
     * resets it to 0 when it exceeds the entry's last index.
     */
    int selectedLine = 0;

    /**
     * Sum of the first-item heights of all entries, raised by getTotalHeight to at least one font
     * line.
     */
    private int contentHeight;

    /**
     * Trimmed to maxPages in prependText and emptied by clearAll.
     */
    private Vector history;

    /**
     * One element per entry, each a Vector of ActionInfo.
     */
    public Vector pages = new Vector(1);

    public int maxPages;

    /**
     * Vertical content scroll in pixels; 0 shows the top, more negative values show later content,
     * and clampScroll keeps it at or below 0.
     */
    public int scrollOffset3;

    private String pageIndicator;

    /**
     * One-based page shown by the pager in paged mode, moved by keys in markEvent.
     */
    private int currentPage = 1;

    public ActionInfo selectedLink = null;

    public String title = "";

    private int titleWidth = 0;

    int viewWidth;

    /**
     * While true, onTick holds the automatic scroll until 3000 ms after flingStartTime have
     * passed.
     */
    private boolean flinging = false;

    private long flingStartTime = 0L;

    /**
     * Y of the last drag, compared in onReleaseAt to choose the scroll direction.
     */
    private int lastTouchY;

    public PageView(int x, int y, int maxPages, int typeId, int direction) {
        super(x, y, typeId);
        this.history = new Vector(1);
        this.maxPages = maxPages;
        // The first argument also becomes the wrap width used by appendText and prependText.
        this.viewWidth = x;
        // Widget's own layout runs first; kind is set next, and then this class's layout clamps
        // posX and measures the content.
        super.layout();
        this.kind = 11;
        this.layout();
    }

    public final void layout() {
        // Keeps a left margin of at least 4 pixels.
        if (this.posX < 4) {
            this.posX = 4;
        }
        this.recalcHeights();
    }

    public final boolean isInteractive() {
        // Style bit 128 turns on touch-release scrolling and makes paintPage draw a scroll bar
        // instead of a pager.
        if ((this.styleFlags & 128) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void clearAll() {
        this.history.removeAllElements();
        this.pages.removeAllElements();
    }

    public final void appendText(String text, boolean timestamp) {
        // The wrap width keeps a 4-pixel margin, and 8 pixels more when style bit 2 draws a
        // rounded panel.
        int width = this.viewWidth - 4;
        if ((2 & this.styleFlags) != 0) {
            width -= 8;
        }
        if (width > 0 && text != null && text.length() > 0) {
            int measuredWidth;
            // With timestamp set, text too wide for the view is wrapped at its full small-font
            // width plus 4, which widens the wrap width instead of narrowing it.
            if ((measuredWidth = Config.smallFont.stringWidth(text)) > this.width - 2 && timestamp) {
                width = measuredWidth + 4;
            }
            Vector vector = null;
            // A parse failure is swallowed and adds no entry.
            try {
                vector = GameUtil.parseRichText(text, width, this.font);
            } catch (Exception e) {
            }
            if (vector != null) {
                this.pages.addElement(vector);
                this.recalcHeights();
            }
        }
    }

    public final void newPage() {
        // A zero width keeps the current width, so only the height changes, growing to the content
        // height.
        this.setSize(0, this.contentHeight);
    }

    public final void prependText(String text) {
        int lineWidth = this.viewWidth - 4;
        if ((2 & this.styleFlags) != 0) {
            lineWidth -= 8;
        }
        if (lineWidth > 0) {
            if (text != null && text.length() > 0) {
                try {
                    Vector vector = GameUtil.parseRichText(text, lineWidth, this.font);
                    // New text goes in front of the existing entries.
                    this.pages.insertElementAt(vector, 0);
                } catch (Exception e) {
                }
                // Both vectors are cut from index 0 until at most maxPages remain; this runs even
                // when parsing failed.
                if (this.history.size() > this.maxPages) {
                    while (this.history.size() - this.maxPages > 0) {
                        this.history.removeElementAt(0);
                    }
                }
                if (this.pages.size() > this.maxPages) {
                    while (this.pages.size() - this.maxPages > 0) {
                        this.pages.removeElementAt(0);
                    }
                }
                this.recalcHeights();
            }
        }
    }

    public final void addText(String text) {
        this.appendText(text, false);
    }

    public final String getText() {
        // Texts are joined with no separator between items or entries, and items with null text
        // are skipped.
        String result = "";
        int pageCount = this.pages.size();
        for (int i = 0; i < pageCount; i++) {
            Vector linesVector = (Vector) this.pages.elementAt(i);
            for (int j2 = 0; j2 < linesVector.size(); j2++) {

                ActionInfo item;
                if ((item = (ActionInfo) linesVector.elementAt(j2)).text != null) {
                    result = result + item.text;
                }
            }
        }
        return result;
    }

    public final int getPageHeight() {
        if (this.pages.size() <= 0) {
            return 0;
        }
        // Result is the largest right edge (x + width) among each entry's last item, e.g. edges 50
        // and 80 give 80; any last item taller than a font line plus 8 returns the full width at
        // once.
        int maxHeight = 0;
        for (int j = 0; j < this.pages.size(); j++) {

            ActionInfo lastItem;
            {
                Vector pageVector;
                lastItem = (ActionInfo) (pageVector = (Vector) this.pages.elementAt(j)).elementAt(
                        pageVector.size() - 1);
            }
            if (lastItem.height > this.font.getHeight() + 8) {
                return this.width;
            }
            if (lastItem.x + lastItem.width > maxHeight) {
                maxHeight = lastItem.x + lastItem.width;
            }
        }
        return maxHeight;
    }

    public final void onUpdate() {
        ActionPage wnd;
        // typeId divided by 1000 selects the owning window, e.g. 12003 gives 12; if that window is
        // not an ActionPage the cast throws ClassCastException.
        if ((wnd = (ActionPage) WindowManager.getInstance().findWnd(this.typeId / 1000)) != null) {
            this.lookupString(WindowManager
                    .getInstance().findWnd(this.typeId / 1000).title);
        }
    }

    public final int getTotalHeight() {
        // Guarantees room for one line even when empty: with a 12-pixel font, a contentHeight of 0
        // becomes 14, while 12 is left unchanged.
        if (this.contentHeight < this.font.getHeight()) {
            this.contentHeight = this.font.getHeight() + 2;
        }
        return this.contentHeight;
    }

    public final void recalcHeights() {
        // Recounts every entry, resets width to viewWidth, then applies the one-line minimum
        // through getTotalHeight.
        this.contentHeight = this.heightBefore(this.pages.size());
        this.width = this.viewWidth;
        this.getTotalHeight();
    }

    public final int getLineEnd(int lineIndex) {
        if (this.pages.size() == 0) {
            return 0;
        }
        ActionInfo item;
        Vector pageVector;
        item = (ActionInfo) (pageVector = (Vector) this.pages.elementAt(0)).elementAt(pageVector.size()
                - 1);
        // Result is the right edge of the first entry's last item, whatever the argument.
        return item != null && pageVector != null ? item.x + item.width : 0;
    }

    public final int getStateId(int keyCode) {
        int state = -1;
        // Key slots 2 to 5 map to the normal, focus, pressed and disabled states; a state of -1
        // counts as unset, and the key then yields -1.
        if (keyCode == Config.keyCodes[2] && this.normalState != -1) {
            state = this.normalState;
        } else if (keyCode == Config.keyCodes[3] && this.focusState != -1) {
            state = this.focusState;
        } else if (keyCode == Config.keyCodes[4] && this.pressedState != -1) {
            state = this.pressedState;
        } else if (keyCode == Config.keyCodes[5] && this.disabledState != -1) {
            state = this.disabledState;
        }
        return state;
    }

    public final void onBoundsChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {

    }

    public final void updateSelectedLink() {
        if (this.pages.size() == 0) {
            this.selectedLink = null;
            return;
        }
        if (this.height < this.contentHeight) {
            for (int i = 0; i < this.pages.size(); i++) {
                Vector pageVector = (Vector) this.pages.elementAt(i);
                pageVector.elementAt(0);
                if (i == this.selectedIndex) {
                    break;
                }
            }
        }
        PageView pageView = this;
        ActionInfo result;
        // The link is the first item of the selected entry whose triggerKey equals selectedLine;
        // an out-of-range index or no match gives null.
        if (this.pages != null && this.pages.size() > this.selectedIndex) {
            Vector vector = (Vector) this.pages.elementAt(this.selectedIndex);
            int j = 0;
            do {
                if (j >= vector.size()) {
                    result = null;
                    break;
                }
                ActionInfo item = (ActionInfo) vector.elementAt(j);
                if (item.triggerKey == pageView.selectedLine) {
                    result = item;
                    break;
                }
                j++;
            } while (true);
        } else {
            result = null;
        }
        this.selectedLink = result;
    }

    public final void paintOverlay(Graphics g) {
        // Nothing is drawn until some content has been measured.
        if (this.contentHeight == 0) {
            return;
        }
        this.paintPage(g, 0, 0);
    }

    public final void setTitle(String title) {
        this.title = title;
        // paintPage centres the title using this cached width.
        this.titleWidth = this.font.stringWidth(this.title);
    }

    public final void paintPage(Graphics g, int x, int y) {
        int scrollOffset4;
        // scrollOffset4 is the host scroll minus this view's scroll, and the local scrollOffset3
        // is posY moved by it: posY 100, host scroll 30 and own scroll -40 give 100 - 70 = 30.
        int scrollOffset = this.getScrollOffset(this.host);
        int scrollOffset2 = this.posX;
        int scrollOffset3 = this.posY - (scrollOffset4 = (scrollOffset - this.scrollOffset3));
        // Style bits 2 and 64 draw a rounded panel and move the entries 3 pixels down; the 8-pixel
        // horizontal shift only affects the bit-256 outline.
        if ((2 & this.styleFlags) != 0 || (64 & this.styleFlags) != 0) {
            GameUtil.drawRoundPanel(g, this.posX - 2 + x,
                    scrollOffset3 - 2 + y - this.scrollOffset3, this.width + 4, this.height + 4, false, false);
            scrollOffset2 += 8;
            scrollOffset3 += 3;
        }
        if ((256 & this.styleFlags) != 0) {
            g.setColor(Config.colorTable[10]);
            g.drawRect(scrollOffset2 - 2, scrollOffset3, this.width, this.height);
        }
        // Bit 8 draws a plain frame that follows the host scroll only while bit 128 is clear.
        if ((8 & this.styleFlags) != 0) {
            GameUtil.drawWindowFrame(g, this.posX - 2 + x, scrollOffset3 + y
                    - ((this.styleFlags & 128) == 0 ? scrollOffset4 : 0) - this.scrollOffset3,
                    this.width, this.height + 5, -1, true, null);
        }
        // Bit 8192 draws a frame that carries the title.
        if ((8192 & this.styleFlags) != 0) {
            GameUtil.drawWindowFrame(g, this.posX - 2 + x, scrollOffset3 - 2 + y, this.width, this.height,
                    -1, true, this.title);
        }
        if (this.pages != null) {
            int lineY = 0;
            int lineHeight = 0;
            // Bit 16 is paged mode: it fills a background when pinned and clips drawing to the
            // view, so entries outside it stay hidden.
            if ((this.styleFlags & 16) != 0 && this.isPinned()) {
                g.setColor(6849386);
                g.fillRect(this.posX - 2, (scrollOffset3 - this.scrollOffset3) + 2,
                        this.width - 4, this.height - 2);
            }
            if ((this.styleFlags & 16) != 0) {
                g.setClip(this.posX, (this.posY - scrollOffset4) - this.scrollOffset3, this.width,
                        this.height + 2);
            }
            for (int index = 0; index < this.pages.size(); index++) {
                Vector lineVector = (Vector) this.pages.elementAt(index);
                // Only a pinned view shows a selection, and only on the selected entry.
                boolean isSelected = (this.isPinned() && index == this.selectedIndex);
                if (isSelected && index == this.selectedIndex) {
                    g.setColor(6849386);
                    // A selectedLine past the last item falls back to 0 before it is used as an
                    // index.
                    if (this.selectedLine > lineVector.size() - 1) {
                        this.selectedLine = 0;
                    }
                    ActionInfo selectedItem = (ActionInfo) lineVector.elementAt(this.selectedLine);
                    // The highlight bar is left out in paged mode and under style bit 1.
                    if ((this.styleFlags & 16) == 0 && (this.styleFlags & 1) == 0) {
                        g.fillRect(this.posX - 2, scrollOffset3 + lineY + 1, this.width,
                                selectedItem.height);
                    }
                }
                for (int i2 = 0; i2 < lineVector.size(); i2++) {
                    ActionInfo item = (ActionInfo) lineVector.elementAt(i2);
                    if (!isSelected) {
                        item.scrollOffset = 0;
                    }
                    lineHeight = item.height;
                    item.draw(g, this.posX + x, scrollOffset3 + y, lineY, this.selectedLine,
                            this.isPinned(), isSelected, this.width);
                    // The matching item's follow-on item is drawn as well, given the small-font
                    // width of the matching item's text.
                    if (item.triggerKey == this.selectedLine && item.next != null) {
                        item.next.draw(g, this.posX + x, scrollOffset3 + y, lineY,
                                item.next.triggerKey, this.isPinned(), isSelected,
                                Config.smallFont.stringWidth(item.text));
                    }
                }
                // The next entry starts below this one by the height of this entry's last item.
                lineY += lineHeight;
            }
        }
        if ((this.styleFlags & 16) != 0 && (this.styleFlags & 128) == 0) {
            int pageCount;
            // Page count is contentHeight over height rounded up: 250 over 100 gives 3, shown as
            // "1/3" on the first page.
            if (this.contentHeight % this.height == 0) {
                pageCount = this.contentHeight / this.height;
            } else {
                pageCount = this.contentHeight / this.height + 1;
            }
            this.pageIndicator = this.currentPage + "/" + pageCount;
            g.setClip(this.posX, this.posY, this.width, this.height + 20);
            g.setColor(2964016);
            g.drawLine(this.posX, this.posY + this.height + 1 - scrollOffset4 - this.scrollOffset3,
                    this.posX + this.width,
                    this.posY + this.height + 1 - scrollOffset4 - this.scrollOffset3);
            int indicatorX = this.posX + (this.width >> 1) - 15;
            int indicatorY = (this.posY + this.height) - scrollOffset4 - this.scrollOffset3;
            GameUtil.drawOutlinedText(g, this.pageIndicator, indicatorX, indicatorY, 16777215, 1);
            int arrowY = indicatorY + (GameWorld.cjkWidth + 2);
            int arrowX = indicatorX + 4;
            // The left arrow uses colour slot 6 only when an earlier page exists and slot 10
            // otherwise; the right arrow does the same for a later page.
            if (this.currentPage > 1) {
                g.setColor(Config.colorTable[6]);
            } else {
                g.setColor(Config.colorTable[10]);
            }
            g.fillTriangle(arrowX - 12, arrowY - 11, arrowX - 6, arrowY - 17, arrowX - 6, arrowY - 5);
            if (this.currentPage < pageCount) {
                g.setColor(Config.colorTable[6]);
            } else {
                g.setColor(Config.colorTable[10]);
            }
            g.fillTriangle(arrowX + GameWorld.cjkWidth + 2, arrowY - 17, arrowX + GameWorld.cjkWidth + 2,
                    arrowY - 5, arrowX + GameWorld.cjkWidth + 8, arrowY - 11);
        } else if ((this.styleFlags & 128) != 0) {
            // The bar position scales the scroll by height over contentHeight: scroll -50, height
            // 100 and content 400 give 5000 / 400 = 12.
            GameUtil.drawScrollBar(g, this.posX + this.width + x,
                    scrollOffset3 + y - this.scrollOffset3,
                    -this.scrollOffset3 * this.height / this.contentHeight, this.height,
                    this.contentHeight);
        }
        // Bit 32 centres the title over the view and underlines it.
        if ((this.styleFlags & 32) != 0) {
            GameUtil.drawOutlinedText(g, this.title,
                    x + (this.width - this.titleWidth >> 1) + this.posX,
                    (this.posY + 1) - scrollOffset4 + y, 16776960, 1);
            g.setColor(2964016);
            g.drawLine(this.posX + 5 + x, this.posY + Config.smallFont.getHeight() - scrollOffset4 - 2 + y,
                    this.posX + this.width - 10 + x,
                    this.posY + Config.smallFont.getHeight() - scrollOffset4 - 2 + y);
        }
    }

    public final void setText(String text) {
        if (text != null && text.length() > 0) {
            // Pieces are split on underscores; empty pieces and pieces equal to "*0" are skipped,
            // and each other piece becomes its own entry.
            String[] lines = GameUtil.splitString(text, "_");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].length() > 0 && !lines[i].equals("*0")) {
                    this.appendText(lines[i], false);
                    // Outside paged mode the view's height grows to fit the content after each
                    // piece.
                    if ((this.styleFlags & 16) == 0) {
                        this.newPage();
                    }
                }
            }
        }
    }

    private int heightBefore(int count) {
        // Sums the first-item heights of entries 0 to count-1, stopping at the end of pages:
        // entries 20, 30 and 25 high give 50 for count 2 and 75 for any count of 3 or more.
        if (count == 0 || this.pages.size() == 0) {
            return 0;
        }
        int height = 0;
        for (int index = 0; index < count && index < this.pages.size(); index++) {
            ActionInfo item;
            {
                Vector pageVector;
                item = (ActionInfo) (pageVector = (Vector) this.pages.elementAt(index)).elementAt(
                        0);
            }
            if (item != null) {
                height += item.height;
            }
        }
        return height;
    }

    public final short getLineY(int lineIndex) {
        int offset = 0;
        // An index of 0 or below means the top of the content; the sum is cut to a short.
        if (lineIndex > 0) {
            offset = (short) this.heightBefore(lineIndex);
        }
        return (short) (this.posY + this.scrollOffset3 + offset);
    }

    public final int getScrollLimit() {
        // Example: entries above the selection totalling 60, host scroll 10 and scrollOffset3 -20
        // give 60 - 10 + 20 = 70.
        return this.heightBefore(this.selectedIndex) - this.getScrollOffset(this.host)
                - this.scrollOffset3;
    }

    public final int getPageCount() {
        return this.pages.size();
    }

    public final int getOrder() {
        return this.selectedIndex;
    }

    /**
     * Removes the entry at index 0, if there is one, and remeasures.
     */
    public final void removeFirstPage(int n) {
        if (0 < this.pages.size()) {
            this.pages.removeElementAt(0);
            this.recalcHeights();
        }
    }

    public final void trimPages(int heightLimit) {
        // Removes front entries until the content fits heightLimit font lines, always keeping one:
        // with a 12-pixel font and a limit of 5, content taller than 60 pixels is trimmed.
        while (heightLimit * this.font.getHeight() < this.getTotalHeight() && this.pages != null
                && this.pages.size() > 1) {
            this.pages.removeElementAt(0);
            this.recalcHeights();
        }
    }

    public final void onPressAt(int x, int y) {
        // Clearing the pause lets onTick resume its automatic scroll on the next tick.
        this.flinging = false;
    }

    public final void onDragAt(int x, int y) {
        int touchY = y;
        int touchX = x;
        PageView page = this;
        int lineTop = 0;
        int lineBottom = 0;
        int pageCount = page.pages.size();
        Vector pageVector = null;
        // lineBottom grows by each entry's height, so the test box runs from the content top to
        // the bottom of entry i, and the first hit is the entry under the touch while lineTop
        // holds that entry's top; entries 20 and 30 high at posY 100 with no scroll and a touch at
        // y 135 miss 100..120, then hit 100..150 as entry 1 with lineTop 20.
        for (int i = 0; i < pageCount; ++i) {
            {
                Vector pageVector2;
                ActionInfo firstItem = (ActionInfo) (pageVector2 =
                        (Vector) page.pages.elementAt(i)).elementAt(0);
                int left = page.posX;
                int top = page.posY + page.scrollOffset3;
                lineBottom += firstItem.height;
                if (GameUtil.isInRect(touchX, touchY, left, left + page.width, top, top + lineBottom)) {
                    page.selectedIndex = i;
                    pageVector = pageVector2;
                    break;
                }
                lineTop += firstItem.height;
            }
        }
        if (pageVector != null) {
            int itemCount = pageVector.size();
            // Items are placed relative to their entry's top; only items whose triggerKey is not
            // -1 can be chosen, and a later hit overrides an earlier one.
            for (int i = 0; i < itemCount; ++i) {
                {
                    ActionInfo item = (ActionInfo) pageVector.elementAt(i);
                    int itemX = page.posX + item.x;
                    int itemY = page.posY + item.y + lineTop + page.scrollOffset3;
                    int itemHeight = item.height;
                    int itemWidth = item.width;
                    if (item.triggerKey != -1
                            && GameUtil.isInRect(touchX, touchY, itemX, itemX + itemWidth, itemY, itemY + itemHeight)) {
                        page.selectedLine = item.triggerKey;
                    }
                }
            }
        }
        this.lastTouchY = y;
        this.updateSelectedLink();
    }

    public final void onReleaseAt(int x, int y) {
        if (!this.isInteractive()) {
            return;
        }
        // Movement since the last drag only picks the direction; the scroll always moves 10
        // pixels, toward the top when the finger moved down.
        int delta = y - this.lastTouchY;
        if (delta > 0) {
            this.scrollOffset3 += 10;
        } else {
            this.scrollOffset3 -= 10;
        }
        this.clampScroll();
        this.lastTouchY = y;
        // The automatic scroll pauses for 3000 ms after each release.
        this.flinging = true;
        this.flingStartTime = System.currentTimeMillis();
    }

    /**
     * Scrolls so that the given line ends at the bottom of the view; a line equal to the line count
     * scrolls to the end. The first argument is the horizontal position, which a PageView keeps.
     */
    public final void scrollTo(int x, int line) {
        this.scrollOffset3 = -(this.heightBefore(line) - this.height);
        this.clampScroll();
    }

    private void clampScroll() {
        // Snaps back when the visible span reaches past the content's end, then caps at 0; the
        // order matters when content is shorter than the view: content 80 in a 100-pixel view
        // first yields +20, which the second test resets to 0.
        if (this.contentHeight < this.height - this.scrollOffset3) {
            this.scrollOffset3 = -(this.contentHeight - this.height);
        }
        if (this.scrollOffset3 > 0) {
            this.scrollOffset3 = 0;
        }
    }

    public final void onTick(int frame, boolean active) {
        if (this.flinging) {
            if (System.currentTimeMillis() - this.flingStartTime > 3000) {
                this.flinging = false;
            }
        } else {
            // Each unpaused tick moves the content 2 pixels further toward its end, and
            // clampScroll stops it there.
            this.scrollOffset3 -= 2;
            this.clampScroll();
        }
    }

    public final void markEvent(int keyCode) {
        int pageCount;
        // With nothing selected yet, the link is resolved before the key is handled.
        if (this.selectedLine == 0 && this.selectedIndex == 0) {
            this.updateSelectedLink();
        }
        // Key slots 6 and 1 report event 2 to the host.
        if (keyCode == Config.keyCodes[6] || keyCode == Config.keyCodes[1]) {
            if (this.host != null) {
                this.host.onEvent(2, this);
            }
        } else if (keyCode == Config.keyCodes[2] && this.currentPage > 1) {
            --this.currentPage;
            if (this.currentPage <= 0) {
                this.currentPage = 1;
            }
        } else if (keyCode == Config.keyCodes[3]) {
            // Same rounded-up page count as in paintPage; the page does not advance when all
            // content fits on one page.
            if (this.contentHeight % this.height == 0) {
                pageCount = this.contentHeight / this.height;
            } else {
                pageCount = this.contentHeight / this.height + 1;
            }
            if (pageCount > 1) {
                ++this.currentPage;
                if (this.currentPage > pageCount) {
                    this.currentPage = pageCount;
                }
            }
        }
        // Outside paged mode the key also moves the selection; in paged mode a key code of 0 lifts
        // the scroll pause.
        if ((this.styleFlags & 16) == 0) {
            this.moveSelection(keyCode);
        } else if (keyCode == 0) {
            this.flinging = false;
        }
    }

    public final void moveSelection(int keyCode) {
        // Key slot 2 steps back through the selected entry's items, by two when selectedLine is
        // above 1 and canMoveLine accepts the neighbour, otherwise by one, never below 0.
        if (keyCode == Config.keyCodes[2] && this.pages.size() > this.selectedIndex) {
            if (this.selectedLine - 1 > 0 && this.canMoveLine(this.selectedIndex, -1)) {
                this.selectedLine -= 2;
                this.updateSelectedLink();
            } else if (this.selectedLine > 0) {
                --this.selectedLine;
                this.updateSelectedLink();
            }
        } else if (keyCode == Config.keyCodes[3] && this.pages.size() > this.selectedIndex) {
            // The trigger key of the last item whose hasValue is true bounds the forward steps.
            int lastSelectable = 0;
            {
                Vector lineVector = (Vector) this.pages
                        .elementAt(this.selectedIndex);
                int count = lineVector.size();
                for (int i = 0; i < count; ++i) {
                    {
                        ActionInfo item = (ActionInfo) lineVector.elementAt(i);
                        if (item.hasValue()) {
                            lastSelectable = item.triggerKey;
                        }
                    }
                }
            }
            if (this.selectedLine + 1 < lastSelectable && this.canMoveLine(this.selectedIndex, 1)) {
                this.selectedLine += 2;
                this.updateSelectedLink();
            } else if (this.selectedLine < lastSelectable) {
                ++this.selectedLine;
                this.updateSelectedLink();
            }
        } else if (keyCode == Config.keyCodes[5]) {
            // Key slot 5 scrolls 20 pixels down when content exceeds the view and the position
            // tested here comes within 20 pixels of the view's bottom, then clamps any over-scroll
            // past the content end.
            if (this.contentHeight > this.height
                    && this.getLineY(this.selectedIndex) + this.heightBefore(this.selectedIndex + 1)
                    + 20 > this.posY + this.height) {
                this.scrollOffset3 -= 20;
            }
            if (this.contentHeight > this.height && this.contentHeight < this.height
                    - this.scrollOffset3) {
                this.scrollOffset3 = -(this.contentHeight - this.height);
            }
            this.flinging = true;
            this.flingStartTime = System.currentTimeMillis();
            // Positions are read after the scroll change; the selection moves to the first item of
            // the next entry once that entry's top is at least 20 pixels above the view's bottom.
            short nextLineY = this.getLineY(this.selectedIndex + 1);
            if (this.pages.size() > 1 && this.selectedIndex < this.pages.size() - 1
                    && nextLineY <= this.posY + this.height - 20) {
                this.selectedLine = 0;
                ++this.selectedIndex;
                this.updateSelectedLink();
            }
        } else if (keyCode == Config.keyCodes[4]) {
            // Key slot 4 scrolls 20 pixels up when the selected entry's top is less than 10 pixels
            // below the view's top.
            if (this.getLineY(this.selectedIndex) - this.posY - 10 < 0) {
                this.scrollOffset3 += 20;
            }
            short prevLineY = this.getLineY(this.selectedIndex - 1);
            int prevIndex = this.selectedIndex - 1;
            ActionInfo prevItem;
            // Height of the previous entry's first item, or 0 when there is none; the selection
            // moves up once that entry's bottom lies more than 5 pixels below the view's top.
            short prevHeight = (short) ((prevIndex < 0 || this.pages.size() <= prevIndex) ? 0
                    : (prevItem = (ActionInfo) (((Vector) this.pages.elementAt(prevIndex))
                    .elementAt(0))) != null ? prevItem.height : 0);
            if (this.pages.size() > 1 && this.selectedIndex > 0 && prevLineY + prevHeight > this.posY + 5) {
                this.selectedLine = 0;
                --this.selectedIndex;
                this.updateSelectedLink();
            }
            if (this.scrollOffset3 > 0) {
                this.scrollOffset3 = 0;
            }
            this.flinging = true;
            this.flingStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Finds the item carrying selectedLine and compares it with its neighbour at offset lineIndex:
     * tag, startTime, endTime and hint must match, with -1 or an empty hint on the current item
     * matching anything; false when selectedLine + 1 is not below the item count or no item
     * qualifies.
     */
    private boolean canMoveLine(int pageIndex, int lineIndex) {
        Vector pageVector = (Vector) this.pages.elementAt(pageIndex);
        short s1 = (short) pageVector.size();
        if (this.selectedLine + 1 < s1) {
            for (int i3 = 0; i3 < s1; ++i3) {
                ActionInfo item;
                {
                    item = (ActionInfo) pageVector.elementAt(i3);
                    if (item.triggerKey == this.selectedLine) {
                        ActionInfo item2 = (ActionInfo) pageVector.elementAt(i3 + lineIndex);
                        boolean sameKind = item.tag == -1 || item.tag == item2.tag;
                        if (sameKind && (item.startTime == -1L || item.startTime == item2.startTime)
                                && (item.endTime == -1L || item.endTime == item2.endTime)
                                && ("".equals(item.hint) || item.hint.equals(item2.hint))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public final boolean isAtLastPage() {
        // Landing on the last entry also clears the selected link and line; paged mode always
        // counts as being on the last page.
        if (this.selectedIndex == this.pages.size() - 1) {
            this.selectedLink = null;
            this.selectedLine = 0;
            return true;
        } else if ((this.styleFlags & 16) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final int getPadding() {
        if (this.pages.size() <= this.selectedIndex) {
            // With no selected entry, the view's own top is returned.
            return this.posY;
        }
        int padding = 0;
        int offset = this.heightBefore(this.selectedIndex);
        {
            ActionInfo firstItem = (ActionInfo) ((Vector) this.pages
                    .elementAt(this.selectedIndex)).elementAt(0);
            int itemHeight = firstItem.height;
            GameView.getInstance();
            // itemHeight is negated when key slot 4 holds code 0.
            if (0 == Config.keyCodes[4]) {
                itemHeight = -itemHeight;
            }
            int top = 0;
            int scroll = this.getScrollOffset(this.host);
            if (firstItem != null) {
                // Example: posY 50, entries above totalling 40, item height 20, item y 0 and host
                // scroll 10 give 100.
                top = this.posY + offset + itemHeight + firstItem.y - scroll;
            }
            padding = top;
        }
        return padding;
    }

    public final boolean isShown() {
        // Goes through isAtLastPage, so it clears the selection when the last entry is selected.
        return this.isAtLastPage();
    }

    public final void setSize(int width, int height) {
        // Zero keeps that dimension; a new width also becomes the wrap width for later text, and
        // both values are cut to short.
        if (width != 0) {
            this.viewWidth = (short) width;
            this.width = (short) width;
        }
        if (height != 0) {
            this.height = (short) height;
        }
    }

    public final int getHeight2() {
        // Height of the selected entry's first item, or the view's height when the index is out of
        // range.
        if (this.pages.size() <= this.selectedIndex) {
            return this.height;
        }
        ActionInfo firstItem;
        {
            Vector lineVector = (Vector) this.pages.elementAt(this.selectedIndex);
            firstItem = (ActionInfo) lineVector.elementAt(0);
        }
        return firstItem.height;
    }

}
