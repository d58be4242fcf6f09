package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ActionPage extends Screen {
    private ChildList children3;

    private static int cachedCountA = 0;
    private static int cachedCountB = 0;
    private static int cachedWidth = 0;
    private static int cachedHeight = 0;

    private Widget focusedEntity = null;
    private Vector items3 = new Vector();

    public int cursorX = 0;
    public int cursorY = 0;
    private int hoverOffset = 0;
    private long lastBlinkTime = 0;

    private boolean applyConsumable(Widget item) {
        EditBox editBox;
        // Only an EditBox with flag 0x1000 counts here. normalState is checked before focusState,
        // and each picks a different icon for the ChargeItem it points at. Returns false when
        // neither state is set.
        if (item instanceof EditBox
                && ((editBox = (EditBox) item).styleFlags & 0x1000) != 0) {
            if (editBox.normalState > 0) {
                notifySelected(editBox.normalState);
                ChargeItem consumable = ((ChargeItem) getChild2(editBox.normalState));
                consumable.markEvent(Resources.icons[2]);
            } else if (editBox.focusState > 0) {
                notifySelected(editBox.focusState);
                ChargeItem consumable = ((ChargeItem) getChild2(editBox.focusState));
                consumable.markEvent(Resources.icons[3]);
            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public final Widget getChild2(int itemId) {
        // Ids below 1000 are local ones and get this page's thousands block added. For example, on
        // page 57000, id 4 becomes 57004.
        if (itemId < 1000) {
            itemId = (typeId / 1000) * 1000 + itemId;
        }
        return (Widget) children3.get(itemId);
    }

    /**
     * Registers the item in children3 once, keeping the first item stored for a given id. A marked
     * item is also put into the visible children and hosted by this page.
     */
    public final void onChildRemoved(Widget item) {
        if (children3.get(item.getTypeId()) == null) {
            children3.put(item.typeId, item);
        }

        if (item.isMarked()) {
            getChildren().put(item.typeId, item);
            item.host = this;
        }
    }

    public final void select(int itemId) {
        activate(itemId, false);
    }

    public final void activate(int itemId, boolean flag) {
        Widget item;
        if ((item = getChild2(itemId)) != null) {
            item.setMarked(true);
            markSelected(item, flag);
        }
    }

    public final void markSelected(Widget item, boolean flag) {
        // Only items already registered in children3 can be selected. An item that is not visible
        // yet is registered again through onChildRemoved before it is marked.
        if (children3.get(item.getTypeId()) != null) {
            if (getChildren().get(item.typeId) == null) {
                onChildRemoved(item);
            }

            item.setMarked(true);
            if (flag) {
                notifySelected(item.getTypeId());
            }
        }
    }

    public final void onTransition(int itemId, boolean flag, byte direction) {
        if (itemId < 1000) {
            itemId = (typeId / 1000) * 1000 + itemId;
        }
        Widget item;
        if ((item = (Widget) children3.get(itemId)) == null) {
            return;
        }
        int limit = children3.entries.count();
        // Walks the chain of items starting at itemId, at most entries+1 steps, so a cycle in
        // nextRef links cannot loop forever. Each nextRef packs two values: nextRef / 100 is the
        // id of the following item and nextRef % 100 is the gap placed below the current one. For
        // example, 371005 links to item 3710 with a gap of 5.
        for (int i = 0; i <= limit; ++i) {
            int nextIdx = item.nextRef;
            if (nextIdx == -1) {
                return;
            }
            Widget nextItem = (Widget) children3.get(nextIdx / 100);

            // Direction 1 activates and direction 2 deselects every item along the chain. Any
            // other value re-lays the chain out vertically, and also clears each item when flag is
            // set.
            if (direction != 1 && direction != 2) {
                layout: {
                    // An EditBox of kind 11 that has one of the flags 0x20, 0x02 or 0x40 stretches
                    // down to the bottom of its anchor item. A font line is added when the anchor
                    // has flag 0x10.
                    if (item.kind == 11
                            && ((item.styleFlags & 0x20) != 0
                                    || (item.styleFlags & 0x02) != 0
                                    || (item.styleFlags & 0x40) != 0)) {
                        int id = item.anchorId;
                        if (getChild2(id) == null) {
                            break layout;
                        }
                        int pos = getChild2(id).height;
                        int realW = (getChild2(id).styleFlags & 0x10) != 0 ? Resources.defaultFont
                                .getHeight(): 0;
                        ((EditBox) item).setSize(0, (getChild2(id).posY
                                                + pos)
                                                - item.posY
                                                + realW);

                        // With flag 0x40, a box whose anchor ends above the 25-pixel bottom strip
                        // grows further, down to that strip.
                        if ((item.styleFlags & 0x40) != 0
                                && getChild2(id).posY
                                        + pos
                                        + 3 < GameView.screenHeight - 25) {
                            ((EditBox) item)
                                    .setSize(
                                            0,
                                            (GameView.screenHeight - 25)
                                                    - ((EditBox) item).posY);
                        }
                    }

                    if (flag) {
                        if (item.kind == 11) {
                            ((EditBox) item).clearAll();
                        } else if (item.kind == 2) {
                            ((LabelItem) item).setText("");
                        } else if (item.kind == 4) {
                            ((ChargeItem) item).clearAll();
                        } else if (item.kind == 12) {
                            ((GridMenu) item).clear();
                        }
                    }

                    if (nextItem == null) {
                        // leaves the loop, not only this block
                        break;
                    }

                    // An unmarked item, or a zero gap, places the next item at this item's top
                    // instead of below it, so the next item takes its slot.
                    if (item.isMarked() && nextIdx % 100 != 0) {
                        nextItem.setPosition2(0, item.posY + item.height
                                + nextIdx % 100);
                    } else {
                        nextItem.setPosition2(0, item.posY);
                    }
                }
                item = nextItem;
            } else {
                if (direction == 1) {
                    activate(item.typeId, false);
                }
                if (direction == 2) {
                    deselect(item.typeId);
                }
                if (nextItem == null) {
                    return;
                }
                item = nextItem;
            }
        }

        // Uses the page's own nextRef, not the chain's, to find the item that bounds the scroll
        // range. The last 8 pixels of that item are excluded.
        Widget top = (Widget) children3.get(nextRef / 100);
        if (top == null) {
            return;
        }

        scrollLimit = contentBottom = top.posY + top.height - 8;
        // Content shorter than the screen still gets a scroll limit of screen height minus 16.
        if (scrollLimit < GameView.screenHeight) {
            scrollLimit = GameView.screenHeight - 16;
        }
    }

    public final void deselect(int itemId) {
        // Unlike getChild2, this adds the whole typeId, not typeId rounded down to a thousand.
        // Both give the same result only when typeId % 1000 is 0.
        if (itemId < 1000) {
            itemId += typeId;
        }
        Widget item;
        if ((item = getChild2(itemId)) != null) {
            if (item.isMarked()) {
                item.setMarked(false);
                item.onActivate();
            }

            getChildren().remove(itemId);
        }
    }

    /**
     * Hands data entries out in order to the marked text cells, sorted by id. It works in groups
     * of five, and j restarts at 0 for each group. j also indexes fieldValues, so a cell with no
     * fieldValues[j] uses up no data entry.
     */
    public final void applyTextUpdates(String[] data) {
        Vector sortedItems = sortIds(collectSelectableEntities());

        while (sortedItems.size() > 0) {
            int length = sortedItems.size();
            if (length > 5) {
                length = 5;
            }

            int j = 0;
            for (int i = 0; i < length; ++i) {
                int id = ((Variant) sortedItems.elementAt(i)).getValue();
                TextCell item = (TextCell) getChild2(id);
                if (item.fieldValues != null
                        && item.fieldValues[j] != null) {
                    if (item.inputConstraints[1] == 2) {
                        try {
                            Long.parseLong(data[j].trim());
                        } catch (Exception e) {
                            // A non-number for a cell with numeric constraint still uses up its
                            // data entry, so later cells stay aligned with data.
                            ++j;
                            WindowManager.getInstance().openTimedWnd(
                                    "格式不正确，请重新输入", 0L);
                            continue;
                        }
                    }

                    item.setText(data[j]);
                    ++j;
                }
            }

            int k = 0;
            while (k < length) {
                // Drops the group that was just handled. This ends the loop, because every pass
                // removes between 1 and 5 elements.
                sortedItems.removeElementAt(0);
                ++k;
            }
        }
    }

    /**
     * Returns false and shows a message when textVal fails the check picked by eventId. Ids 0, 3
     * and any unknown id always pass. For ids 4 and 65536 an empty string passes without the
     * plain-text check.
     */
    public final boolean matches(String textVal, int eventId) {
        boolean matched = true;
        switch (eventId) {
            case 0:
                break;

            case 1:
                matched = GameUtil.isEmail(textVal);
                break;

            case 2:
                matched = GameUtil.isNumber(textVal);
                break;

            case 4:
            case 65536:
                if (textVal.length() > 0) {
                    matched = GameUtil.isPlainText(textVal.trim());
                }
                break;

            default:
                break;
        }

        if (!matched) {
            WindowManager
                    .getInstance()
                    .openMsgWnd(
                            "",
                            Resources.strings[562],
                            1,
                            (GameView.screenHeight >> 1) - 40,
                            1000L);
        } else {
            // A kind-7 child with flag 0x10 gets textVal wrapped into lines. Any other kind-7
            // child has its text set directly.
            if (getActiveChild() != null
                    && getActiveChild().getKind() == 7) {
                if ((((Widget) getActiveChild()).styleFlags & 0x10) != 0) {
                    TextCell label_m = (TextCell) getActiveChild();
                    String s = textVal;
                    TextCell me = label_m;

                    Vector v = me.lines;
                    v.removeAllElements();
                    if ((s == null) || ("".equals(s))) ;
                    else {
                        int len = s.length();
                        int tmp_beg = 0, tmp_end = 0;
                        int tmp_width = me.width;
                        // Leaves one wide character's width as margin, so a line never reaches the
                        // cell edge.
                        tmp_width -= me.font.stringWidth("国");
                        // Grows the substring one character at a time. When it no longer fits, the
                        // part so far becomes a line and a new line starts at the character that
                        // overflowed. Null or empty text leaves no lines.
                        while (tmp_end <= len) {
                            String vt = s.substring(tmp_beg, tmp_end);
                            if (me.font.stringWidth(vt) <= tmp_width) {
                                if (tmp_end == len) {
                                    v.addElement(vt);
                                    break;
                                }
                                tmp_end++;
                            } else {
                                v.addElement(vt);
                                tmp_beg = tmp_end;
                                tmp_end++;
                            }
                        }
                    }
                } else {
                    TextCell label = (TextCell) getActiveChild();

                    if (label.inputConstraints[1] == 2) {
                        try {
                            Long.parseLong(textVal.trim());
                        } catch (Exception e) {
                            WindowManager.getInstance().openTimedWnd(
                                    "格式不正确，请重新输入", 0L);
                            // Returns true even though the text was rejected, so the page-specific
                            // handling below is skipped.
                            return matched;
                        }
                    }
                    ((TextCell) getActiveChild()).setText(textVal);
                }

            }

            switch (typeId / 1000) {
                case 3:
                    StringBuffer nbuf = null;
                    StringBuffer wordBuf;
                    String wnd_def_string = "";
                    // Normal chat text is prefixed with "*" and the channel tag. Text starting
                    // with "/" is sent with no prefix.
                    if (!((textVal.equals(""))
                            || (textVal.substring(0, 1).equals("/")))) {
                        GameUtil.append(nbuf = GameUtil.append((StringBuffer) null, "*"),
                                ChatHelper.channelTag);
                        wnd_def_string = nbuf.toString();
                    }

                    wordBuf = GameUtil.append(nbuf, textVal);
                    Network.send(2026, ChatHelper.compose(wnd_def_string,
                            ChatHelper.encode(wordBuf.toString())), "",
                            GameWorld.hero.getName());
                    break;

                case 122:
                    Variant item = getItem(0);
                    if (item.booleanValue) {
                        // Integer.parseInt throws on text that is not a number. textVal has only
                        // passed the eventId check, and that may be no check at all.
                        ActionDispatcher.submitValue((Screen) this, (byte) 0, Integer
                                .parseInt(textVal));
                    } else {
                        ActionDispatcher.submitValue((Screen) this, (byte) 1, Integer
                                .parseInt(textVal));
                    }
                    break;

                case 53:
                    if (getItem(0).getValue() == 1) {
                        tryTriggerAction(2, new TextAttribute(
                                textVal));
                        MenuController2.reload(this);

                        MenuController2.applyValue(this,
                                ((ByteValue) getItem(0)).value);
                    }
                    break;

                case 57:
                    if (getItem(0).getValue() == 100) {
                        LabelItem baby = (LabelItem) Screen.getChildAt(
                                this, 57004, 1002);
                        baby.setText(textVal);
                    }
                    break;

                default:
                    break;
            }
        }

        return matched;
    }

    public final void setLabels(String text0, String text1, String text2) {
        // Always replaces all three labels. A null or empty argument leaves its slot null, and the
        // first label is wrapped in 【】.
        labels = new String[3];
        if (text0 != null && !text0.equals("")) {
            labels[0] = new StringBuffer().append("【").append(text0).append("】")
                    .toString();
        }

        if (text1 != null && !text1.equals("")) {
            labels[1] = text1;
        }

        if (text2 != null && !text2.equals("")) {
            labels[2] = text2;
        }
    }

    public final int getId() {
        if (getActiveChild() != null) {
            return getActiveChild().typeId;
        }
        return -1;
    }

    public final byte getType() {
        if (getActiveChild() != null) {
            // Local id of the active child within this page's thousands block, or -1 when no child
            // is active.
            return (byte) (this.getActiveChild().typeId % 1000);
        }
        return -1;
    }

    public final void notifySelected(int itemId) {
        Widget item = getChild2(itemId);
        setActiveChild(item);
    }

    public final void setStates(int normalState, int focusState) {
        this.normalState = normalState;
        this.focusState = focusState;
    }

    /**
     * Closes the page. It opens the window stored in focusIndex if there is one, tears down every
     * registered child, then empties the registry and the caches.
     */
    public final void onActivate() {
        if (focusIndex != 0) {
            WindowManager.getInstance().openWnd(focusIndex,
                    (byte) 3, null);
        }
        ActionDispatcher.closePage(typeId / 1000);

        setCountdown(0);
        focusIndex = 0;

        super.onActivate();
        int limit = children3.entries.count();
        for (int i = 0; i < limit; ++i) {
            Widget item = (Widget) children3.valueAt(i);
            item.onActivate();
        }

        children3.entries.clear();
        items2 = null;
        pending = null;
        labelsOwner = null;
        Glyph.clearCache();
    }

    private void drawWorldMap(Graphics g) {
        int type = typeId / 1000;
        switch (type) {
            case 46:
                Graphics graphics2 = g;
                ActionPage page_1 = this;
                int w = GameView.screenWidth - 10;
                int h = GameView.screenHeight - 80;
                Vector vec = GameWorld.players;
                // rw and rh scale map units to screen pixels, multiplied by 20. For players,
                // coordinates are multiplied by 20 before dividing, but markers and points are
                // divided directly, so the two use different unit scales. A map narrower than w/20
                // gives rw 0 and a division by zero.
                int rw = 20 * MapManager.getInstance().currentMap.getWidth() / w;
                int rh = 20 * MapManager.getInstance().currentMap.getHeight() / h;
                page_1.items3.size();
                int countPlayer = vec.size();

                MapManager.getInstance().drawMap(graphics2, w, h, 0, 40);

                // Without this image nothing past the base map is drawn: players, markers, points
                // and the coordinate label are all skipped.
                Image scene_e = Glyph.loadImage(6050000);
                if (scene_e == null) {
                    return;
                }

                for (int i = 0; i < countPlayer; ++i) {
                    Image bm = null;
                    int col = Resources.colors[9];

                    Variant[] obj = (Variant[]) vec.elementAt(i);
                    int kind = obj[2].getValue();
                    int x = obj[3].getValue() * 20 / rw;
                    int y = obj[4].getValue() * 20 / rh + 40;
                    int th = 0;

                    String s;
                    // Players with no name are not drawn. Only kind 4 uses the image; the other
                    // kinds draw a 3×3 dot.
                    if ((s = ((TextAttribute) obj[1]).getText()) != null) {
                        if (kind == 1) {
                            col = 0xFF59A3;
                        } else if (kind == 2 || kind == 0) {
                            col = Resources.colors[4];
                        } else if (kind == 3) {
                            col = Resources.colors[6];
                        } else if (kind == 4) {
                            col = Resources.colors[2];
                            bm = scene_e;
                        }
                        if (bm != null) {
                            th = bm.getHeight();
                            graphics2.drawImage(bm,
                                    x - (bm.getWidth() >> 1),
                                    y - th,
                                    0);
                        } else {
                            graphics2.setColor(col);
                            graphics2.fillRect(x, y, 3, 3);
                        }

                        GameUtil.drawShadowTextDefault(graphics2, s, x - (page_1.font
                                        .stringWidth(s) >> 1), y
                                        - th
                                        - 15, col, 0);
                    }
                }

                GameEngine.getInstance().refreshMarkers();
                Vector vec2 = GameEngine.getInstance().markers;

                for (int i = 0; i < vec2.size(); i++) {
                    MapObject gm = (MapObject) GameEngine.getInstance().markers.elementAt(i);
                    int x = gm.mapX;
                    int y = gm.mapY;
                    x = x / rw;
                    y = y / rh + 40;
                    if (gm instanceof AutoHuntPanel) {
                        String nn = gm.getName();
                        graphics2.setColor(Resources.colors[2]);
                        graphics2.fillRect(x, y, 8, 8);
                        GameUtil.drawShadowTextDefault(graphics2,
                        		nn,
                                x
                                        - (page_1.font
                                                .stringWidth(nn) >> 1),
                                y - 18, Resources.colors[2], 0);
                    } else {
                        graphics2.drawImage(scene_e, x
                                - (scene_e.getWidth() >> 1), y
                                - scene_e.getHeight(), 0);
                    }
                }

                Vector vec3 = GameEngine.getInstance().points;
                for (int i = 0; i < vec3.size(); i++) {
                    Variant[] obs = (Variant[]) vec3.elementAt(i);
                    int x = obs[1].getValue();
                    int y = obs[2].getValue();
                    x = x / rw;
                    y = y / rh + 40;
                    graphics2.setColor(Resources.colors[3]);
                    graphics2.fillRect(x, y, 5, 5);
                   GameUtil.drawShadowTextDefault(graphics2, obs[0].toString(),
                    		x
                                    - (page_1.font.stringWidth(obs[0]
                                                    .toString()) >> 1), y - 20,
                                    Resources.colors[3], 0);
                }

                if (cursorX > 0 && cursorY > 0) {
                    // bob the marker once per second
                    if (System.currentTimeMillis() - lastBlinkTime > 1000L) {
                        hoverOffset = 3;
                        lastBlinkTime = System.currentTimeMillis();
                    } else {
                        hoverOffset = 0;
                    }
                    Image playPos;
                    // If the image is missing, the coordinate text below is skipped too.
                    if ((playPos = Glyph.loadImage(46)) == null) {
                        break;
                    }
                    int playX = 15;
                    int playY = playPos.getHeight();
                    GameUtil.drawSpriteFrame(graphics2, playPos, 0, 0,
                            playX, playY, 0, cursorX - 5,
                            cursorY - 30 + hoverOffset);
                }

                graphics2.setColor(Resources.colors[9]);
                // The hero position is shown in the same /20 units.
                String rolePos = "人物坐标("
                		+ GameWorld.hero.mapX
                        / 20 + ","
                        + GameWorld.hero.mapY
                        / 20 + ")";

                graphics2.drawString(rolePos, posX + width
                        - Resources.defaultFont.stringWidth(rolePos)
                        - 10, posY + 30, 0);
                break;
            default:
                return;
        }
    }

    public void onTick(int deltaTick) {
        int ptn_h = typeId / 1000;
        switch (ptn_h) {
            case 46:
                // Page block 46 requests a refresh on every tick and resets window 3's active
                // field.
                ActionDispatcher.sendRequest(99);
                ((MainGameScreen) WindowManager.getInstance().findWnd(3)).active = 0;
                break;

            default:
                break;
        }
    }

    public final Vector collectSelectableEntities() {
        Vector vec = new Vector();
        int limit = children3.entries.count();
        for (int i = 0; i < limit; i++) {
            Widget item = (Widget) children3.valueAt(i);
            if (item != null && item.isMarked()
                    && item.getKind() == 7) {
                Variant tmp = new Variant(item.getTypeId());
                vec.addElement(tmp);
            }
        }

        return vec;
    }

    /**
     * Returns a new Vector of the ids in ascending order, using insertion sort, so duplicates are
     * kept. The XOR swap needs j and j-1 to be different slots, which the j > 0 check makes sure
     * of.
     */
    public static Vector sortIds(Vector vec) {
        if (vec == null) {
            return null;
        }
        Vector v = new Vector();

        int len = vec.size();
        int[] arrId = new int[len];
        for (int i = 0; i < len; i++) {
            Variant tmp = (Variant) vec.elementAt(i);
            arrId[i] = tmp.getValue();
        }

        for (int i = 0; i < len; i++) {
            int j = i;
            while (j > 0 && arrId[j] < arrId[j - 1]) {
                // xor swap
                arrId[j] ^= arrId[j - 1];
                arrId[j - 1] ^= arrId[j];
                arrId[j] ^= arrId[j - 1];
                j--;
            }
        }

        for (int i = 0; i < arrId.length; i++) {
            v.addElement(new Variant(arrId[i]));
        }
        return v;
    }

    private static void layoutSoundDialog(ActionPage instance) {
        if (instance.posX != 0) {
            instance.posX = 0;
        }
        if (instance.width != GameView.screenWidth) {
            instance.width = GameView.screenWidth;
        }
        if (instance.height != GameView.screenHeight) {
            instance.height = GameView.screenHeight;
        }

        int btnH = 20;
        int btnY = GameView.screenHeight - btnH;

        int h = btnH;
        int y = btnY + (h - Resources.defaultFont.getHeight()) / 2 + 1;
        int closeX = GameView.screenWidth - 17 - 36;

        // Child 371003 is the only one checked. If it exists, 371001 and 371002 are assumed to
        // exist too.
        if (instance.getChild2(371003) == null) {
            return;
        }
        // The shift binds after the subtraction, so this centres the prompt text horizontally.
        instance.getChild2(371003).setPosition2(
                GameView.screenWidth
                        - Resources.defaultFont
                                .stringWidth("是否开启游戏音乐") >> 1, 0);

        instance.getChild2(371001).posX = 0;
        instance.getChild2(371001).setPosition2(0, y);

        instance.getChild2(371002).setPosition2(closeX, y);
    }

    public final void rebuildPlayerPanel() {
        // Values are taken from the clock: n is 0..5, part is 0..1 and product is 0..1. The two
        // clock reads can land at different times.
        int n = (int)(System.currentTimeMillis() % 6);

        int part = (int)(System.currentTimeMillis() % 2);
        int product = (int)(System.currentTimeMillis()/100 % 2);

        tryTriggerAction(0, new IntItem(n));
        // These index into strs: n+3 is 3..8, part is 0..1, product+14 is 14..15 and 16+2n is
        // 16..26. So the attribute list must have at least 27 entries.
        int[] nums = new int[]{n + 3, part, product + 14, 16 + (n <<1)};

        for (int i = 2; i < 6; ++i) {
            ((LabelItem) getChild2(10000 + i)).color = Resources.colors[8];
        }

        String attr = Widget.replace("player_attr", "str4", "data1");
        String[] strs = GameUtil.split(attr, ",");
        // Each row fills three grid cells: icon at i*3, text at i*3+1 and faded icon at i*3+2.
        for (int i = 0; i < 4; ++i) {
            LabelItem color = new LabelItem("" ,0,0);
            LabelItem s = new LabelItem("",0,0);
            LabelItem d = new LabelItem("",0,0);
            s.setIcon(new Glyph(44));
            d.setIcon(new Glyph(44));
            d.setAlpha(2);

            color.setText(strs[nums[i]]);
            color.color = Resources.colors[4];

             ((GridMenu) getChild2(10007)).setItem(color, i * 3 + 1);
             ((GridMenu) getChild2(10007)).setItem(s, i * 3);
             ((GridMenu) getChild2(10007)).setItem(d, i * 3 + 2);
        }
        tryTriggerAction(2, new IntItem(product));
        tryTriggerAction(3, new IntItem(0));
        tryTriggerAction(1, new IntItem(part));

        ((LabelItem) getChild2(10022)).setOverlay(new Glyph(49));
        ((LabelItem) getChild2(10023)).setOverlay(new Glyph(49));

        PanelHelper.refresh(this);
    }

   
}
