/*
 * Base type for on-screen UI elements: it holds position, size, four state ids, style bits and a
 * list of children, and it paints a framed, scrollable box whose children are clipped to the
 * visible area. readFrom fills a widget from a binary stream and then calls setSize, which runs
 * layout to scale size and position from a 240 by 320 design size to the current screen.
 * setActiveChild moves the pinned mark from the old active child to the new one and hands GridMenu
 * children the host's scroll offset. Static helpers wrap text and color lookups, screen size and
 * access to the window stack.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
    /**
     * Bit 0x1 is the marked bit and bit 0x2 the pinned bit; they are read and written through
     * isMarked/setMarked and isPinned/setPinned.
     */
    public byte flags;
    public int typeId;
    public byte kind;
    /**
     * The four state ids stay -1 until readFrom loads a value, and getStateId returns -1 for a key
     * code that matches none of them.
     */
    public int normalState;
    public int focusState;
    public int pressedState;
    public int disabledState;
    /**
     * Bit set changed through setFlag; readFrom also ORs in the absolute link id and the 0x40000
     * bit.
     */
    public int styleFlags;
    public Font font;
    /**
     * Positions are shorts, so readFrom and setPosition keep only the low 16 bits of what they are
     * given.
     */
    public short posX;
    public short posY;
    public int width;
    public int height;
    public int color;
    public int param;
    public short linkId;
    public Packet host;
    /**
     * Sized to 342 entries in the static block, so lookupCode only accepts codes whose quotient by
     * 1000 is below 342.
     */
    private static int[] codeTable;
    public int[] slots;
    public NumberDisplay theme;
    private ChildList children;
    public Widget activeChild;
    /**
     * Frame style chosen by readFrom: -1 means no frame, and 2 and 3 change the view height and
     * scroll bar in paint.
     */
    public byte state;
    public int index;
    public String[] lines;
    public int scrollRange;
    public int scrollOffset;
    /**
     * -1 matches no case in layout, so no scale factors are computed; 9 and 10 draw an extra panel
     * in paint.
     */
    public int layoutMode;
    public String text;
    /**
     * Percent growth factors set by computeWidthScale and computeHeightScale and applied in
     * layout; the base pair scales position instead of size.
     */
    private int widthScale;
    private int heightScale;
    private int baseWidthScale;
    private int baseHeightScale;
    private boolean hasScrollBar;
    private Vector drawables;
    private FloatingEffect drawable;
    public Vector items;
    public boolean visible;
    public boolean enabled;
    private AnimSet registry;
    public long lastEventTime;
    /**
     * Reference screen size that the scale percentages are measured against.
     */
    private int designWidth;
    private int designHeight;

    public Widget(final int width, final int height, final int styleFlags) {
        this.normalState = -1;
        this.focusState = -1;
        this.pressedState = -1;
        this.disabledState = -1;
        this.font = Config.smallFont;
        this.slots = new int[9];
        this.theme = null;
        this.state = 0;
        this.index = 0;
        this.scrollOffset = 0;
        this.layoutMode = -1;
        this.text = "";
        this.widthScale = 0;
        this.heightScale = 0;
        this.baseWidthScale = 0;
        this.baseHeightScale = 0;
        this.hasScrollBar = false;
        this.enabled = true;
        this.lastEventTime = 0L;
        this.designWidth = 240;
        this.designHeight = 320;
        // The short casts keep only the low 16 bits of each dimension.
        this.width = (short)width;
        this.height = (short)height;
        this.styleFlags = styleFlags;
        this.children = new ChildList(1);
    }

    public final int getTypeId() {
        return this.typeId;
    }

    /**
     * Does nothing for null or empty text; otherwise builds a PageView 120 wide and stores it in
     * the registry under key, which getEntry reads back.
     */
    public final void setText(String text, final int x, int pixelHeight, final int key) {
        if (text == null || "".equals(text)) {
            return;
        }
        if (this.registry == null) {
            this.registry = new AnimSet();
        }
        this.registry.fetch(key);
        // Lines are separated by underscores, and each piece is appended to the page as its own
        // text.
        final String[] splitString = GameUtil.splitString(text, "_");
        // With three lines and a 14-pixel font, 3 * 14 = 42 exceeds 10, so the height becomes 42 +
        // 10 = 52 and any height the caller passed is ignored.
        if (splitString.length * GameUtil.getFontHeight(this.font) > 10) {
            pixelHeight = splitString.length * GameUtil.getFontHeight(this.font) + 10;
        }
        final PageView textImg = new PageView(120, pixelHeight, 100, 0, 0);
        for (int i = 0; i < splitString.length; ++i) {
            text = splitString[i];
            textImg.appendText(text, false);
        }
        this.registry.put(key, textImg);
        textImg.newPage();
    }

    public final PageView getEntry(final int key) {
        if (this.registry == null) {
            return null;
        }
        return (PageView)this.registry.get(key);
    }

    /**
     * Scales from the current width, height and position, so every call grows them again by the
     * same percentage; setSize runs this after each resize.
     */
    public void layout() {
        this.font = Config.smallFont;
        // Odd modes other than 1 pass true to one of the scale methods, so position also scales
        // along that axis; unknown modes leave every factor at its last value.
        switch (this.layoutMode) {
            case 0: {
                return;
            }
            case 1: {
                this.computeHeightScale(false);
                break;
            }
            case 2: {
                this.computeWidthScale(false);
                break;
            }
            case 3: {
                this.computeHeightScale(true);
                break;
            }
            case 4: {
                this.computeHeightScale(true);
                this.computeWidthScale(false);
                break;
            }
            case 5: {
                this.computeWidthScale(true);
                break;
            }
            case 6: {
                this.computeWidthScale(true);
                this.computeHeightScale(false);
                break;
            }
            case 7: {
                this.computeWidthScale(true);
                this.computeHeightScale(true);
                break;
            }
            case 8: {
                this.computeWidthScale(false);
                this.computeHeightScale(false);
                break;
            }
        }
        if (this.heightScale != 0) {
            // Example: height 40 with a heightScale of 50 gives 40 + 20 = 60, and the result is
            // never smaller than one font line.
            this.height += this.height * this.heightScale / 100;
            this.height = ((this.height < this.font.getHeight()) ? this.font.getHeight() : this.height);
        }
        if (this.widthScale != 0) {
            this.width += this.width * this.widthScale / 100;
        }
        if (this.baseHeightScale != 0) {
            // A negative percentage can push the position below zero, so it is clamped at 0.
            this.posY += (short)(this.posY * this.baseHeightScale / 100);
            this.posY = ((this.posY < 0) ? 0 : this.posY);
        }
        if (this.baseWidthScale != 0) {
            this.posX += (short)(this.posX * this.baseWidthScale / 100);
            this.posX = ((this.posX < 0) ? 0 : this.posX);
        }
    }

    private void computeWidthScale(final boolean scalePosition) {
        int designWidth;
        if ((designWidth = this.designWidth) == 0) {
            designWidth = 1;
        }
        // Integer percent change from the design size: a 480-wide screen gives (480 - 240) * 100 /
        // 240 = 100, which doubles the width in layout. A zero design width is replaced by 1 to
        // avoid division by zero.
        this.widthScale = (GameView.screenWidth - designWidth) * 100 / designWidth;
        if (scalePosition) {
            this.baseWidthScale = this.widthScale;
        }
    }

    private void computeHeightScale(final boolean scalePosition) {
        int designHeight;
        if ((designHeight = this.designHeight) == 0) {
            designHeight = 1;
        }
        this.heightScale = (GameView.screenHeight - designHeight) * 100 / designHeight;
        if (scalePosition) {
            this.baseHeightScale = this.heightScale;
        }
    }

    public final byte getKind() {
        return this.kind;
    }

    /**
     * A zero argument keeps the current dimension, and layout then rescales both dimensions.
     */
    public void setSize(final int newWidth, final int newHeight) {
        if (newWidth != 0) {
            this.width = (short)newWidth;
        }
        if (newHeight != 0) {
            this.height = (short)newHeight;
        }
        this.layout();
    }

    public int getStateId(final int code) {
        int stateId = -1;
        // Slots 2 to 5 of Config.keyCodes select the normal, focus, pressed and disabled ids in
        // that order.
        if (code == Config.keyCodes[2]) {
            stateId = this.normalState;
        }
        else if (code == Config.keyCodes[3]) {
            stateId = this.focusState;
        }
        else if (code == Config.keyCodes[4]) {
            stateId = this.pressedState;
        }
        else if (code == Config.keyCodes[5]) {
            stateId = this.disabledState;
        }
        return stateId;
    }

    public void setFlag(int flag, final boolean on) {
        if (on) {
            this.styleFlags |= flag;
        }
        else {
            // Clearing keeps every other bit: flag 0x4 on styleFlags 0x6 leaves 0x2.
            flag = (~flag & this.styleFlags);
            this.styleFlags = flag;
        }
    }

    public void setPosition(final int x, final int y) {
        // Zero means keep the current coordinate, so this method cannot move a widget to 0.
        if (x != 0) {
            this.posX = (short)x;
        }
        if (y != 0) {
            this.posY = (short)y;
        }
    }

    public final FloatingEffect getDrawable() {
        return this.drawable;
    }

    public final void setDrawable(final FloatingEffect drawable) {
        this.drawable = drawable;
        (this.drawables = new Vector()).addElement(drawable);
    }

    public final void drawDrawables(final Graphics graphics) {
        if (this.drawables == null || this.drawables.size() <= 0) {
            return;
        }
        for (int i = 0; i < this.drawables.size(); ++i) {
            final Object elementAt;
            if ((elementAt = this.drawables.elementAt(i)) != null && elementAt instanceof FloatingEffect) {
                // The clip is reset to the whole screen before each drawable paints, so an earlier
                // clip cannot cut it off.
                graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                ((FloatingEffect)elementAt).paint(graphics);
            }
            else {
                // Null entries and objects that are not FloatingEffect are dropped from the list
                // during the walk.
                this.drawables.removeElementAt(i);
            }
        }
    }

    public void paintOverlay(final Graphics graphics) {
    }

    public void onBoundsChanged(final int x, final int y, final int w, final int h) {
    }

    public final boolean isMarked() {
        return (this.flags & 0x1) != 0x0;
    }

    public final void setMarked(final boolean marked) {
        if (marked) {
            this.flags |= 0x1;
        }
        else {
            // The mask 0xFFFFFFFE clears bit 0x1 and keeps the rest.
            this.flags &= 0xFFFFFFFE;
        }
    }

    public void setPinned(final boolean pinned) {
        if (pinned) {
            this.flags |= 0x2;
            // Pinning also sets style bit 0x40000; unpinning clears only the 0x2 bit in flags and
            // leaves that style bit set.
            this.styleFlags |= 0x40000;
        }
        else {
            this.flags &= 0xFFFFFFFD;
        }
    }

    public final boolean isPinned() {
        return (this.flags & 0x2) != 0x0;
    }

    public void onActivate() {
    }

    public final void setHost(final Packet host) {
        this.host = host;
    }

    public void onUpdate() {
    }

    // The code's top digits select the frame style; the rest is the type id.
    public static void readFrom(final Widget activeChild, final int code, final byte kind, final DataInputStream dataInputStream) throws IOException {
        // Example: code 912345678 gives 9, so state 2 with a scroll bar, and the remainder
        // 12345678 is the type id. Digits with no case leave state and scroll bar unchanged.
        switch (code / 100000000) {
            case 0: {
                activeChild.state = -1;
                break;
            }
            case 10: {
                activeChild.state = 1;
                activeChild.hasScrollBar = false;
                break;
            }
            case 9: {
                activeChild.state = 2;
                activeChild.hasScrollBar = true;
                break;
            }
            case 7: {
                activeChild.state = 0;
                activeChild.hasScrollBar = true;
                break;
            }
            case 4: {
                activeChild.state = 3;
                activeChild.hasScrollBar = true;
                break;
            }
            case 5: {
                // Style 5 also turns on style bit 4096.
                activeChild.setFlag(4096, true);
                activeChild.state = 0;
                activeChild.hasScrollBar = false;
                break;
            }
        }
        if (activeChild instanceof ChargeItem || activeChild instanceof PageView) {
            activeChild.styleFlags = 0;
        }
        final int typeId;
        // Base rounds the type id down to a multiple of 1000: 12345678 gives 12345000, so a stored
        // normal offset of 3 becomes state id 12345003.
        final int base = (typeId = code % 100000000) / 1000 * 1000;
        final short normal;
        // The stream holds four state shorts, then x, y, width and height as shorts, color and
        // param as ints, the link id as a short and an options byte; an offset of -1 leaves that
        // state at -1.
        if ((normal = dataInputStream.readShort()) != -1) {
            activeChild.normalState = base + normal;
        }
        final short focus;
        if ((focus = dataInputStream.readShort()) != -1) {
            activeChild.focusState = base + focus;
        }
        final short pressed;
        if ((pressed = dataInputStream.readShort()) != -1) {
            activeChild.pressedState = base + pressed;
        }
        final short disabled;
        if ((disabled = dataInputStream.readShort()) != -1) {
            activeChild.disabledState = base + disabled;
        }
        final short x = dataInputStream.readShort();
        final short y = dataInputStream.readShort();
        final short w = dataInputStream.readShort();
        final short h = dataInputStream.readShort();
        final int color = dataInputStream.readInt();
        activeChild.param = dataInputStream.readInt();
        activeChild.linkId = dataInputStream.readShort();
        if (activeChild.linkId != -1) {
            // A link id other than -1 is ORed into styleFlags as its absolute value.
            activeChild.setFlag(Math.abs(activeChild.linkId), true);
        }
        final byte options = dataInputStream.readByte();
        activeChild.kind = kind;
        activeChild.typeId = typeId;
        activeChild.posX = x;
        activeChild.posY = y;
        activeChild.color = color;
        if (activeChild instanceof LabelItem) {
            // A LabelItem with no state ids gets one fixed color; one with any state id gets
            // another and style bit 262144 (0x40000).
            if (activeChild.normalState == -1 && activeChild.focusState == -1 && activeChild.pressedState == -1 && activeChild.disabledState == -1) {
                activeChild.color = 16777215;
            }
            else {
                activeChild.color = 16316576;
                activeChild.setFlag(262144, true);
            }
        }
        // Runs after posX and posY are set, so layout can scale the position read from the stream.
        activeChild.setSize(w, h);
        if ((options & 0x8) != 0x0) {
            activeChild.setMarked(true);
        }
        if ((options & 0x4) != 0x0) {
            // Options bit 0x4 sets the same 0x40000 style bit that pinning sets.
            activeChild.setFlag(262144, true);
        }
    }

    public static int lookupCode(final int code) {
        return Widget.codeTable[code / 1000] % 10000;
    }

    /**
     * Maps 1 to 2 and 2 to 3; every other value gives 0.
     */
    public static int mapStateCode(final int value) {
        if (value == 1) {
            return 2;
        }
        if (value == 2) {
            return 3;
        }
        return 0;
    }

    public static boolean isOffScreen(final int y, final int h) {
        // Only the vertical span is tested: true when the box starts below the screen or ends
        // above its top.
        return y > GameView.screenHeight || y + h < 0;
    }

    public final void paint(final Graphics graphics) {
        final short left = this.posX;
        int top = this.posY;
        final int boxWidth = this.width;
        int viewHeight = this.height;
        int range = this.scrollRange;
        int barInset = 0;
        final byte state;
        // Any frame style draws the pattern box, and every style but 3 moves the content area 30
        // pixels down for the header.
        if ((state = this.state) != -1) {
            GameUtil.drawPatternRect(graphics, left, top, boxWidth, viewHeight, state);
            if (this.layoutMode == 9 || this.layoutMode == 10) {
                GameUtil.drawPanel(graphics, this.posX + 2, this.posY + 30, this.width - 6, GameView.screenHeight - 55, false, false);
                if (this.layoutMode == 10) {
                    graphics.setColor(206, 211, 189);
                    graphics.drawLine(this.posX + 2 + 30, this.posY + 60, this.posX + this.width - 6 - 30, this.posY + 60);
                }
            }
            if (state != 3) {
                top += 30;
            }
        }
        if (state != 3) {
            // Style 2 takes 35 pixels off the view height and sets a 30-pixel bar inset; other
            // framed styles except 3 take 55 off. Both subtract 30 from the scroll range.
            if (state == 2) {
                viewHeight -= 35;
                range -= 30;
                barInset = 30;
            }
            else if (state != -1) {
                viewHeight -= 55;
                range -= 30;
            }
        }
        final int clipTop = top;
        int bottomPad = -5;
        byte clipOffsetY = -3;
        int extraWidth = 0;
        if (state == 3) {
            bottomPad = 5;
            clipOffsetY = 3;
            extraWidth = -15;
        }
        for (int size = this.children.store.size(), i = 0; i < size; ++i) {
            final Widget widget;
            if ((widget = (Widget)this.children.valueAt(i)) != null) {
                // Child positions are in content coordinates, so the scroll offset converts them
                // to screen rows.
                int childTop = widget.posY - this.scrollOffset;
                int childHeight = widget.height + 1;
                final short childX = widget.posX;
                int overflow = 0;
                // only children that intersect the visible area are drawn
                if (childTop + childHeight >= clipTop && childTop <= clipTop + viewHeight) {
                    // A child that starts above the view is drawn from the view top, and its
                    // height is cut to the view height when it would reach past the bottom.
                    if (childTop < clipTop) {
                        childTop = clipTop;
                        if (clipTop + childHeight > clipTop + viewHeight) {
                            childHeight = viewHeight;
                        }
                    }
                    else {
                        overflow = 0;
                        // For a child that runs past the bottom, overflow is the excess: top 250
                        // and height 100 in a view spanning 30 to 300 gives 350 - 300 = 50.
                        if (childTop > clipTop && childTop + childHeight > clipTop + viewHeight) {
                            overflow = childTop + childHeight - (clipTop + viewHeight);
                        }
                    }
                    int clipHeight = childHeight - overflow - bottomPad;
                    if (!(widget instanceof ActionPage) && state == 3) {
                        // These values are not reset per child, so once a non-ActionPage child is
                        // seen in style 3, later children in the same pass use them too.
                        bottomPad = 3;
                        clipOffsetY = -1;
                    }
                    if (widget instanceof PageView && (widget.styleFlags & 0x2000) != 0x0) {
                        // A PageView with style bit 0x2000 gets 30 more pixels above it to draw
                        // into.
                        childTop -= 30;
                        clipHeight += 30;
                    }
                    int leftPad = 0;
                    if (widget.typeId == 10022 || widget.typeId == 10023 || widget.typeId == 10024 || widget.typeId == 5001 || widget.typeId == 8015 || widget.typeId == 21015 || widget.typeId == 21016) {
                        leftPad = 9;
                        if (widget.typeId == 10024) {
                            // The offset change carries over to later children in the same pass.
                            clipOffsetY -= 25;
                        }
                    }
                    if ((0x2000 & widget.styleFlags) != 0x0 || (0x40 & widget.styleFlags) != 0x0) {
                        leftPad = 20;
                    }
                    if (widget.typeId != 10024) {
                        // A type 10024 child gets no clip of its own and paints with whatever clip
                        // is current.
                        graphics.setClip(childX - 1 - leftPad, childTop + clipOffsetY, this.width + extraWidth + 10, clipHeight + 4);
                    }
                    widget.paintOverlay(graphics);
                    // The full-screen clip is restored after each child so the next one starts
                    // clean.
                    graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                }
            }
        }
        // The scroll bar is skipped for MainGameScreen, for widgets without a scroll bar and when
        // there is nothing to scroll.
        if (!(this instanceof MainGameScreen) && range != 0 && this.hasScrollBar && this.scrollRange > 0) {
            if (range <= viewHeight && this.hasScrollBar) {
                // A range that fits in the view is raised to one pixel more than the view height.
                range = viewHeight + 1;
            }
            // Thumb position is scrollOffset times the usable track over scrollRange: offset 50,
            // height 300, no inset and range 600 give 50 * 270 / 600 = 22.
            GameUtil.drawScrollBar(graphics, left + this.width - 6, top + 3, this.scrollOffset * (this.height - barInset - 30) / this.scrollRange, viewHeight - 5, range);
        }
        if (state != -1) {
            graphics.setClip(this.posX, this.posY, this.width, this.height);
            // The frame is drawn after the children, inside the widget's own bounds, and uses the
            // header lines and font.
            GameUtil.drawDialogFrame(graphics, this.posX, this.posY, this.width, this.height + 5, this.lines, this.font, state);
            graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        }
    }

    public void onPaintChild(final Graphics graphics, final Widget widget, final int x, final int y) {
    }

    public static int getScreenWidth() {
        return GameView.screenWidth;
    }

    public static int getScreenHeight() {
        return GameView.screenHeight;
    }

    public void onPressAt(final int x, final int y) {
    }

    public void onDragAt(final int x, final int y) {
    }

    public void onReleaseAt(final int x, final int y) {
    }

    public void markEvent(final int key) {
        if (this.registry != null) {
            // The time stamp is only recorded once setText has created the registry.
            this.lastEventTime = System.currentTimeMillis();
        }
    }

    public void onTick(final int value) {
    }

    public boolean isInteractive() {
        return false;
    }

    public static boolean hitTest(final Widget widget, final int x, final int y, final ActionPage actionPage) {
        final short posX = widget.posX;
        // The right edge is pulled in 3 pixels, and both vertical edges are shifted by the page's
        // scroll offset to match what paint draws.
        final int right = widget.posX + widget.width - 3;
        final int top = widget.posY - actionPage.scrollOffset;
        final int bottom = widget.posY + widget.height - actionPage.scrollOffset;
        int hitRight = right;
        if ((widget.styleFlags & 0x40) != 0x0) {
            hitRight = right;
            // A GridMenu with style bit 0x40 gets 30 extra pixels of hit area on the right.
            if (widget instanceof GridMenu) {
                hitRight = right + 30;
            }
        }
        return GameUtil.isInRect(x, y, posX, hitRight, top, bottom);
    }

    public final Widget getChild(final int position) {
        if (this.children.store.size() == 0) {
            return null;
        }
        // Returns null for an empty list; otherwise lookup by position is left to ChildList.
        return (Widget)this.children.get(position);
    }

    public void forwardEvent(final int event) {
        if (this.activeChild != null) {
            // Events go down the chain of active children until one has no active child.
            this.activeChild.forwardEvent(event);
        }
    }

    public final Widget getActiveChild() {
        return this.activeChild;
    }

    public final void setActiveChild(final Widget activeChild) {
        if (this.activeChild != null) {
            // The old child is unpinned before the field changes, so at most the current active
            // child carries the pinned bit.
            this.activeChild.setPinned(false);
        }
        this.activeChild = activeChild;
        // A GridMenu with style bit 0x4 and more than one row stores the host page's scroll offset
        // in slot 6 when its first index is 0 and in slot 5 otherwise.
        if (activeChild instanceof GridMenu && (((GridMenu)activeChild).styleFlags & 0x4) != 0x0 && ((GridMenu)activeChild).rowHeights.length > 1) {
            if (((GridMenu)activeChild).indices[0] == 0) {
                activeChild.slots[6] = getScrollOffset(this.host);
            }
            else {
                activeChild.slots[5] = getScrollOffset(this.host);
            }
        }
        if (activeChild instanceof GridMenu) {
            ((GridMenu)activeChild).activate();
        }
        if (this.activeChild != null) {
            this.activeChild.setPinned(true);
        }
    }

    public final ChildList getChildren() {
        return this.children;
    }

    public static String lookupString(final String key) {
        return GameUtil.getDataText("str", key);
    }

    public static String lookup(final String key, final String table) {
        return GameUtil.getDataText(table, key);
    }

    public static String[] lookupList(final String key, final String table) {
        // The table entry is split on commas into its parts.
        return GameUtil.splitString(GameUtil.getDataText(table, key), ",");
    }

    public static String replace(final String text, final String target, final String replacement) {
        return GameUtil.getText(target, text, replacement);
    }

    public static int getColor(final int id) {
        final String loadTextData;
        // The entry key is "col" followed by the id; a missing or empty entry gives 0, and text
        // that is not a decimal integer makes parseInt throw NumberFormatException.
        if ((loadTextData = GameUtil.getDataText("color", new StringBuffer().append("col").append(id).toString())) != null && loadTextData.length() != 0) {
            return Integer.parseInt(loadTextData);
        }
        return 0;
    }

    public int getPadding() {
        return 0;
    }

    public int getHeight2() {
        return this.height;
    }

    public boolean isShown() {
        return true;
    }

    public static boolean isCurrentState(final int slot) {
        // The length check comes first so an out-of-range slot returns false without indexing the
        // array.
        return Config.keyCodes.length > slot && Config.keyCodes[slot] == GameView.getInstance().currentKey;
    }

    public static int getScrollOffset(final Packet packet) {
        // Any host that is not an ActionPage, null included, has offset 0 here and is ignored by
        // setScrollOffset.
        if (packet instanceof ActionPage) {
            return ((ActionPage)packet).scrollOffset;
        }
        return 0;
    }

    public static void setScrollOffset(final Packet packet, final int scrollOffset) {
        if (packet instanceof ActionPage) {
            ((ActionPage)packet).scrollOffset = scrollOffset;
        }
    }

    public final ActionPage getOwner() {
        // The cast throws ClassCastException when the host is not an ActionPage.
        return (ActionPage)this.host;
    }

    public static ActionPage getLastOwner() {
        if (WindowManager.getInstance().wndStack.size() == 0) {
            return null;
        }
        // Returns the top of the window stack, cast to ActionPage, or null when the stack is
        // empty.
        return (ActionPage)WindowManager.getInstance().wndStack.elementAt(WindowManager.getInstance().wndStack.size() - 1);
    }

    public final String getLabel(final int position) {
        return "";
    }

    public int getOrder() {
        return 0;
    }

    static {
        // Runs once when the class loads, before any lookupCode call; every entry starts at 0.
        Widget.codeTable = new int[342];
    }
}
