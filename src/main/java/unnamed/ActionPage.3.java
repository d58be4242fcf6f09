package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ActionPage
extends Screen {
    private boolean busy = false;
    private static int dragX = 0;
    private static int pendingCount = 0;
    private int lastTouchY;
    private boolean active2 = false;
    private boolean isDragged = false;
    private boolean hasDragged = false;
    private static int itemCount;
    private long lastActionTime = 0L;
    private int itemWidth = 60;
    private int bottomMargin = 25;
    private static int focusIndex;
    private int count;
    private Vector clipboard = new Vector();
    private Widget focusedEntity = null;
    private Vector items3 = new Vector();

    private void drawTooltip(Graphics g) {
        Widget child = getActiveChild();
        if (child == null) {
            return;
        }
        PageView popup = child.getEntry(child.getOrder());
        if (popup == null) {
            return;
        }
        // The tooltip appears only after the child has been idle for 1.5 seconds.
        if (System.currentTimeMillis() - child.lastEventTime > 1500L) {
            if (child instanceof Group) {
                Group group = (Group) child;
                group.refresh();
                popup.setPosition(group.posX, group.posY);
            } else if (child instanceof GridMenu) {
                GridMenu grid = (GridMenu) child;
                int index = grid.indices[0];
                Widget item = grid.items4[index];
                if (item == null) {
                    return;
                }
                int popX = item.posX + (item.width >> 1);
                // The popup is kept at least 20 pixels inside the right edge of the page.
                if (popX + popup.width + 20 >= this.posX + this.width) {
                    popX = this.posX + this.width - popup.width - 20;
                }
                popup.setPosition(popX, item.posY + (item.height >> 1) - 2);
            } else {
                popup.setPosition(child.posX + 20, child.posY + 10);
            }
            // A popup that would cross the bottom or right edge is moved back inside and then 20
            // pixels further.
            if (popup.posY + popup.height > this.posY + this.height) {
                popup.posY = (short)(popup.posY - (popup.posY + popup.height - (this.posY + this.height)) - 20);
            }
            if (popup.posX + popup.width > this.posX + this.width) {
                popup.posX = (short)(popup.posX - (popup.posX + popup.width - (this.posX + this.width)) - 20);
            }
            GameUtil.drawPatternRect(g, popup.posX - 5, popup.posY - 5, popup.width + 5, popup.height + 5, GameView.screenWidth);
            g.setColor(0xFFFFFF);
            g.drawRoundRect(popup.posX - 5, popup.posY - 5, popup.width + 5, popup.height + 5, 5, 5);
            popup.paintOverlay(g);
        }
    }

    private void drawOverlay(Graphics g, int code) {
        // Codes 2, 10, 110 and 114 also draw yellow text; every code except 109 draws the
        // full-screen backdrop over the image.
        if (code == 109 || code == 254 || code == 2 || code == 10 || code == 253 || code == 114 || code == 110) {
            GameUtil.drawImage(g, Glyph.getImage(5810000), 0, 0);
            if (code != 109) {
                GameUtil.drawBackdrop(g, 0, 0, GameView.screenWidth, GameView.screenHeight, 0, true, null);
            }
            if (code == 2 || code == 114 || code == 10 || code == 110) {
                GameUtil.drawText(g, font, lines, 0xFFFF00, this);
            }
        }
    }

    public void onPressAt(int x, int y) {
        // Input is ignored for 500 ms after the time stamp while the page is inactive, and a press
        // within 50 ms of the last window tick is swallowed once, with the tick cleared so the
        // next press goes through.
        if (!this.active && System.currentTimeMillis() - this.timeStamp < 500L) {
            return;
        }
        if (System.currentTimeMillis() - WindowManager.lastTickMillis < 50L) {
            WindowManager.lastTickMillis = 0L;
            return;
        }
        // Window groups 6 and 87 close when a press lands outside the page bounds.
        if (!GameUtil.isInRect(x, y, this.posX, this.posX + this.width, this.posY, this.posY + this.height) && (this.typeId / 1000 == 6 || this.typeId / 1000 == 87)) {
            WindowManager.getInstance().closeWndById(this.typeId / 1000);
            return;
        }
        if (this.title != null && !this.title.equals("")) {
            // The two 80 by 30 areas just left and right of the centred title, at the bottom edge
            // of the page, act as back and forward paging buttons.
            int left = (GameView.screenWidth >> 1) - (Config.font.stringWidth(this.title) >> 1);
            int top = this.posY + this.height;
            if (GameUtil.isInRect(x, y, left - 80, left, top - 30, top)) {
                this.markEvent(Config.actionCodes[2]);
                return;
            }
            int right = (GameView.screenWidth >> 1) + (Config.font.stringWidth(this.title) >> 1);
            if (GameUtil.isInRect(x, y, right, right + 80, top - 30, top)) {
                this.markEvent(Config.actionCodes[3]);
                return;
            }
        }
        // The bottom-left corner is a soft key; it is ignored when the touch ended a drag.
        if (x < this.itemWidth && y > GameView.screenHeight - this.bottomMargin && !this.hasDragged) {
            this.markEvent(Config.actionCodes[1]);
            return;
        }
        if (this.isInCornerButton(x, y)) {
            this.markEvent(Config.actionCodes[0]);
            return;
        }
        if (this.state <= 1 && this.state != -1 && x > this.posX + this.width - 32 && y < this.posY + 32 && y > this.posY) {
            this.markEvent(Config.actionCodes[0]);
            return;
        }
        if (this.getActiveChild() == null || !this.busy || this.hasDragged) {
            if (this.getActiveChild() != null && this.getActiveChild() instanceof GridMenu) {
                ((GridMenu)this.getActiveChild()).activate();
            }
            if (50 == this.typeId / 1000) {
                this.markEvent(Config.actionCodes[6]);
            }
        } else if (this.getActiveChild().enabled) {
            this.getActiveChild().onPressAt(x, y);
            this.markEvent(Config.actionCodes[6]);
        } else if (this.getActiveChild() instanceof GridMenu) {
            this.getActiveChild().onPressAt(x, y);
        }
        Screen wnd = null;
        switch (this.typeId / 1000) {
            case 46: {
                this.display.handleTap(x, y, this);
                break;
            }
            case 210: {
                // An exception thrown by the save screen's tap handler is dropped so the reset
                // below still runs.
                try {
                    SaveData.getInstance().onTap(this, x, y);
                }
                catch (Exception e) {
                    break;
                }
                break;
            }
            case 55: {
                if ((wnd = WindowManager.getInstance().findWnd(55)) == null) break;
                this.display.handleOption(this, Display.pendingOption);
                break;
            }
            case 21: {
                if (this.getChild2(21011).isMarked()) {
                    this.notifySelected(21011);
                    break;
                }
                if (this.getChild2(21013).isMarked()) {
                    this.notifySelected(21013);
                    break;
                }
                if (!this.getChild2(21012).isMarked()) break;
                this.notifySelected(21012);
                break;
            }
        }
        // Touch state is reset after every press that gets this far, so the next drag starts from
        // a clean state.
        this.busy = true;
        this.active2 = false;
        this.hasDragged = false;
        this.isDragged = false;
        // A tap outside the shared panel closes the three related windows 28, 29 and 30
        if (this.typeId / 1000 == 28 || this.typeId / 1000 == 29 || this.typeId / 1000 == 30) {
            Widget group = this.getChild2(28001);
            // The three windows close only when the 28001 widget is marked and the tap misses it.
            if (group != null && group.isMarked() && !hitTest(group, x, y, this)) {
                for (int i = 0; i < 3; ++i) {
                    WindowManager.getInstance().closeWndById(i + 28);
                }
            }
        }
    }

    public void onDragAt(int x, int y) {
        this.updateContentWidth();
        if (!this.active && System.currentTimeMillis() - this.timeStamp < 500L) {
            return;
        }
        this.count = x;
        this.lastTouchY = y;
        if (this.getActiveChild() == null) {
            return;
        }
        this.focusedEntity = null;
        // Topmost child under the touch point, skipping flagged page views
        int i = this.getChildren().list.size() - 1;
        while (i >= 0) {
            Widget child = (Widget)this.getChildren().get(i);
            if ((!(child instanceof PageView) || (child.styleFlags & 0x20) == 0 && (child.styleFlags & 0x40) == 0)
                    && hitTest(child, x, y, this)) {
                this.focusedEntity = child;
                break;
            }
            --i;
        }
        if (this.focusedEntity != null && this.focusedEntity.getTypeId() != this.getActiveChild().getTypeId() && !ActionPage.isInteractable(this.focusedEntity)) {
            // A page view whose label is an integer addresses a group by label / 10 and a
            // direction by label % 10, so label 2101 means group 210 paging with actionCodes[2];
            // any other last digit uses actionCodes[3].
            if (this.focusedEntity instanceof PageView && GameUtil.isIntText(((PageView)this.focusedEntity).label) && (this.getActiveChild().typeId == Integer.parseInt(((PageView)this.focusedEntity).label) / 10 || this.getChild2(Integer.parseInt(((PageView)this.focusedEntity).label) / 10) != null && this.getChild2(Integer.parseInt(((PageView)this.focusedEntity).label) / 10).isMarked()) && this.getChild2(Integer.parseInt(((PageView)this.focusedEntity).label) / 10) instanceof Group) {
                if (this.getActiveChild().typeId != Integer.parseInt(((PageView)this.focusedEntity).label) / 10) {
                    this.activateItem(Integer.parseInt(((PageView)this.focusedEntity).label) / 10);
                }
                short tmp = Config.actionCodes[3];
                if (Integer.parseInt(((PageView)this.focusedEntity).label) % 10 == 1) {
                    tmp = Config.actionCodes[2];
                }
                this.markEvent(tmp);
            }
            this.busy = false;
        }
        // The busy flag decides on press whether the touch goes to the active child, so it is set
        // only when the touch lands on the active child or on an interactable widget that becomes
        // active.
        if (this.focusedEntity != null && this.focusedEntity == this.getActiveChild()) {
            this.busy = true;
        } else if (this.focusedEntity != null && ActionPage.isInteractable(this.focusedEntity)) {
            if (this.getActiveChild() != null) {
                this.getActiveChild().setPinned(false);
            }
            // While item input is shown the focus is not moved, yet the previous active child has
            // already been unpinned above.
            if (Item.inputShown) {
                return;
            }
            this.setActiveChild(this.focusedEntity);
            this.getActiveChild().setPinned(true);
            this.busy = true;
        } else {
            this.busy = false;
        }
        if (this.focusedEntity != null) {
            // The child receives the point in content coordinates, with the page scroll offset
            // added to y.
            this.focusedEntity.onDragAt(x, y + this.scrollOffset);
            return;
        }
    }

    public final boolean isInCornerButton(int x, int y) {
        if (x > GameView.screenWidth - this.itemWidth && y > GameView.screenHeight - this.bottomMargin && !this.hasDragged) {
            return true;
        }
        return false;
    }

    public void onReleaseAt(int x, int y) {
        if (this.typeId / 1000 == 210) {
            SaveData.getInstance().onTouch(x, y);
            return;
        }
        if (!this.active && System.currentTimeMillis() - this.timeStamp < 500L) {
            return;
        }
        // Movement of more than 10 pixels on either axis since the last drag point counts as a
        // drag, so the following press is not forwarded to the active child.
        if (Math.abs(y - this.lastTouchY) > 10 || Math.abs(x - this.count) > 10) {
            this.busy = false;
        }
        this.isDragged = true;
        ActionPage.dragX = x;
        ActionPage.pendingCount = y;
    }

    public final void onEnter() {
        if (this.focusState != -1) {
            Messenger.reset();
            Messenger.send(1608, new ShortValue((short)2), new IntItem(this.typeId + this.focusState), new IntItem(this.getId()));
            return;
        }
        if (this.typeId / 1000 == 271) {
            NetMessageHandler.getInstance().processPending();
        }
        WindowManager.getInstance().closeWndById(this.typeId / 1000);
        this.handler.reset(0);
    }

    // Expands or collapses the sub-entries stored for the selected row of the active group
    private void toggleGroup() {
        // Only window 33003 toggles; the clipboard must hold one vector of sub-entries per row,
        // indexed by the row of the current cursor.
        if (this.getId() == 33003) {
            Group group = (Group)this.getActiveChild();
            if (group.visibleItems.contains(group.allItems.elementAt(group.cursor))) {
                int row = group.currentIndex();
                Vector nodeGroup = (Vector)this.clipboard.elementAt(row);
                // Whether the row is open is judged by its first sub-entry being in the selected
                // list, so an empty sub-entry vector throws here.
                if (!group.selectedItems.contains(nodeGroup.elementAt(0))) {
                    int index = group.cursor;
                    int addedHeight = 0;
                    int listSize = nodeGroup.size();
                    PageView source = (PageView)group.visibleItems.elementAt(group.currentIndex());
                    int startY = source.posY + source.height;
                    for (int i = 0; i < listSize; ++i) {
                        PageView item = (PageView)nodeGroup.elementAt(i);
                        item.setPosition(source.posX, startY + addedHeight);
                        addedHeight += item.height;
                        group.selectedItems.addElement(item);
                        // Sub-entries are inserted right after the cursor row in order and stacked
                        // below the source row.
                        group.allItems.insertElementAt(item, index + i + 1);
                    }
                    // Rows after the inserted block move down by the total inserted height, so
                    // opening three 20-pixel entries shifts later rows by 60.
                    for (int i = index + listSize + 1; i < group.allItems.size(); ++i) {
                        PageView temp = (PageView)group.allItems.elementAt(i);
                        temp.posY = (short)(temp.posY + addedHeight);
                    }
                    group.height += addedHeight;
                    group.lastCount = group.allItems.size();
                } else {
                    int index = group.cursor;
                    int removedHeight = 0;
                    int listSize = nodeGroup.size();
                    for (int i = 0; i < listSize; ++i) {
                        PageView item = (PageView)nodeGroup.elementAt(i);
                        group.allItems.removeElement(item);
                        group.selectedItems.removeElement(item);
                        removedHeight += item.height;
                    }
                    // Rows after the cursor move up by the removed height, undoing the shift made
                    // when the row was opened.
                    for (int i = index + 1; i < group.allItems.size(); ++i) {
                        PageView temp = (PageView)group.allItems.elementAt(i);
                        temp.posY = (short)(temp.posY - removedHeight);
                    }
                    group.height -= removedHeight;
                    group.lastCount = group.allItems.size();
                }
            }
        }
    }

    // Pages back or forward when the title holds "current/total"
    public final void onKeyAction(int key, int uiType) {
        if (this.title == null || this.title.equals("")) {
            return;
        }
        Widget child = this.getActiveChild();
        if (child == null) {
            return;
        }
        // The two paging action codes are mapped to -3 and -4 here so the rest of the method
        // handles them the same way as raw keys -3 and -4.
        if (child.getKind() == 4 && (child.styleFlags & 8) != 0 || child.getKind() == 12 && ((child.styleFlags & 0x20000) != 0 || (child.styleFlags & 4) != 0) || key == Config.actionCodes[7] || key == Config.actionCodes[8]) {
            if (key == Config.actionCodes[7]) {
                key = -3;
            } else if (key == Config.actionCodes[8]) {
                key = -4;
            }
            // The title must hold "current/total" with integers on both sides; a title without "/"
            // or with non-numeric parts makes indexOf or parseInt throw, since only null and empty
            // titles return early.
            int currentPage = Integer.parseInt(this.title.substring(0, this.title.indexOf("/")));
            int totalPages = Integer.parseInt(this.title.substring(this.title.indexOf("/") + 1));
            // Key -3 steps back one page and any other key steps forward, so from "3/5" back gives
            // 2 and forward gives 4.
            int valueToUse = key == -3 ? -1 : 1;
            int newPage = currentPage + valueToUse;
            // Only pages from 1 to totalPages are requested; stepping past either end shows a
            // one-second notice instead of sending anything.
            if (newPage > 0 && newPage <= totalPages) {
                Messenger.reset();
                // The request carries uiType * 1000 - key, so with key -3 (back) and uiType 12 the
                // id is 12003, and with key -4 (forward) it is 12004; the page sent is the current
                // one, not newPage.
                Messenger.send(1608, new ShortValue((short)2), new IntItem(uiType * 1000 - key), new IntItem(currentPage));
            } else if (newPage <= 0) {
                WindowManager.getInstance().openTimedWnd("\u5df2\u7ecf\u662f\u9996\u9875\u4e86", 1000L);
            } else {
                WindowManager.getInstance().openTimedWnd("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u9875\u4e86", 1000L);
            }
        }
    }

}
