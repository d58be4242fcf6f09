/*
 * Drives several game UI screens. It pages a shared item list into grid menus and keeps a list of
 * recently used items. It also lays out a paged text list and redraws a nine-plot panel and a
 * reward panel from flat Vectors of boxed values. It steps through a list of dialog records and
 * sends network packets for item effects. Methods share the items, recentItems, slotData,
 * rewardData, recordList and pendingAction fields. They reach screen children by fixed ids.
 * initPanels must run before refreshView for the same panel, because refreshView reads slotData
 * and rewardData at fixed offsets that initPanels sizes and fills.
 */
package unnamed;

import java.util.Vector;

public final class GameEngine extends MenuBase
{
    /**
     * Maps the focused cell of grid child 1 to an index in items, using the 1-based page kept in
     * screen item 0. For example, page 2 with cell 5 gives 5 + 36 = 41. It returns null when items
     * is null, when the grid is absent, or when that index is past the end.
     */
    private Item findPlotAt(final Screen screen) {
        if (this.items == null) {
            return null;
        }
        final int size = this.items.size();
        final int intValue = screen.getItem(0).getValue();
        if (screen.getChild2(1) != null) {
            // 36 plots per page
            final int n = ((GridMenu)screen.getChild2(1)).indices[0] + (intValue - 1) * 36;
            if (n < size) {
                return (Item)this.items.elementAt(n);
            }
            return null;
        }
        return null;
    }
    
    /**
     * Cells of grid child 4 are filled newest first by fillRecentSlots, so cell k holds
     * recentItems[size - k - 1]. Here that index is b - 1, where b = size - k. With 5 entries,
     * cell 0 gives index 4. A cell at or past the list size gives null. The byte cast only holds
     * for lists under 128 entries.
     */
    private Item getRecentItem(final Screen screen) {
        final GridMenu list;
        if ((list = ((GridMenu)screen.getChild2(4))) != null && this.recentItems != null) {
            final byte b;
            if ((b = (byte)(this.recentItems.size() - list.indices[0])) > 0) {
                return (Item)this.recentItems.elementAt(b - 1);
            }
        }
        return null;
    }
    
    /**
     * Stacks the bottom children, then rebuilds one page of the text list in child 2 for the
     * category kept in label 7's buffer. An n of 0 resets to page 1. Any other n is added to the
     * stored page number.
     */
    public final void updateLayout(final Screen screen, final int n) {
        // Child 4 sits 23 pixels above the bottom of the screen height, and each later child is
        // placed above those already placed, so all heights must be final before this runs.
        screen.getChild2(4).setPosition(0, GameView.F_MaxH - 23 - screen.getChild2(4).height);
        screen.getChild2(3).setPosition(0, GameView.F_MaxH - 23 - screen.getChild2(3).height - screen.getChild2(4).height);
        // Children 6, 5 and 7 share the row above child 3. Each is bottom-aligned at the same
        // offset with a 2-pixel gap, so they overlap rather than stack.
        screen.getChild2(6).setPosition(0, GameView.F_MaxH - 23 - screen.getChild2(3).height - screen.getChild2(4).height - screen.getChild2(6).height - 2);
        screen.getChild2(5).setPosition(0, GameView.F_MaxH - 23 - screen.getChild2(3).height - screen.getChild2(4).height - screen.getChild2(5).height - 2);
        screen.getChild2(7).setPosition(0, GameView.F_MaxH - 23 - screen.getChild2(3).height - screen.getChild2(4).height - screen.getChild2(7).height - 2);
        final ChargeItem list = (ChargeItem)screen.getChild2(1);
        final LabelItem labelItem = (LabelItem)screen.getChild2(7);
        // buffer holds: current page, page count, rows per page, category
        final byte b = (labelItem.buffer == null || labelItem.buffer.length <= 0) ? 0 : ((byte)labelItem.buffer[3]);
        final Vector[] vectorPair;
        // When no pair or no first vector comes back, nothing is changed, including items.
        if ((vectorPair = this.getVectorPair(b + 1, 0)) != null && vectorPair[0] != null) {
            this.items = vectorPair[0];
            this.secondaryItems = vectorPair[1];
            final ChargeItem list2;
            (list2 = (ChargeItem)screen.getChild2(2)).height = (short)(screen.getChild2(5).posY - list.posY - list.height);
            list2.setCellSize(100, 23);
            // Entries per page are rows of 23 pixels times 3. For example, a height of 115 gives 5
            // rows and 15 entries.
            final byte n2 = (byte)(list2.height / 23 * 3);
            final short n3 = (short)vectorPair[0].size();
            byte n4;
            byte n5;
            byte n6;
            // Stepping keeps the stored page count. Pages before the last are full, and the last
            // gets the remainder. With 40 items at 15 per page, page 3 holds 40 % 15 = 10.
            if (n != 0 && labelItem.buffer != null && labelItem.buffer.length > 0) {
                n5 = (byte)(labelItem.buffer[0] + n);
                n4 = (byte)labelItem.buffer[1];
                if (n5 < n4) {
                    n6 = n2;
                }
                else {
                    n6 = (byte)((n3 % n2 == 0) ? n2 : (n3 % n2));
                }
            }
            else {
                // On a reset, a list shorter than one page is a single page holding every item.
                // Otherwise 40 items at 15 per page give 2 full pages plus a remainder, so 3
                // pages, with page 1 full.
                n5 = 1;
                if (n2 > n3) {
                    n4 = 1;
                    n6 = (byte)n3;
                }
                else {
                    final byte b2 = (byte)(n3 / n2);
                    n4 = (n3 % n2 == 0) ? b2 : (byte)(b2 + 1);
                    n6 = n2;
                }
            }
            // Index of the first item on the current page. For example, page 3 at 15 per page
            // starts at 30.
            final short n7 = (short)(n2 * (n5 - 1));
            // Stored for the next call, which reads the page, page count and category back from
            // these slots.
            labelItem.buffer = new int[] { n5, n4, n2, b };
            labelItem.setText(new StringBuffer().append(n5).append("/").append(n4).toString());
            final String[] array = new String[n6];
            for (int i = 0; i < n6; ++i) {
                final Item item = (Item)this.items.elementAt(i + n7);
                // Each line puts the item's iconId in a "#(id,0)" tag ahead of its label.
                array[i] = new StringBuffer().append("#(").append(item.iconId).append(",0)").append(item.label).toString();
            }
            // Focus goes back to the first line so it never points past the end of a shorter page.
            list2.focusIndex = 0;
            list2.setItems(array);
            final PageView pageView;
            (pageView = (PageView)screen.getChild2(3)).clearAll();
            // Shows the value of player state entry 17 after a fixed prefix. fillRecentSlots
            // writes the same text.
            pageView.setText(new StringBuffer().append("*9\u6301\u6709\u4ed9\u6676\uff1a*0").append(((IntItem)GameWorld.playerState.entries.elementAt(17)).value).toString());
            screen.onTransition(2, false, (byte)0);
            return;
        }
    }
    
    /**
     * Fills grid child 4 with at most indices[1] recent items. With 7 recent items and 5 cells,
     * indices 6 down to 2 are shown. recentItems must not be null here.
     */
    public final void fillRecentSlots(final Screen screen) {
        final GridMenu list;
        if ((list = ((GridMenu)screen.getChild2(4))) == null) {
            return;
        }
        list.clear();
        final short size = (short)this.recentItems.size();
        final byte b = (byte)((size > list.indices[1]) ? list.indices[1] : size);
        // newest entries first
        for (byte b2 = 0; b2 < b; ++b2) {
            final Item item = (Item)this.recentItems.elementAt(size - b2 - 1);
            final LabelItem labelItem;
            (labelItem = new LabelItem("", 0, 0)).setEvent(item);
            list.setItem(labelItem, b2);
            // A quantity badge is shown only for items whose isAvailable returns true.
            if (item.isAvailable()) {
                list.setBadge(b2, item.quantity);
            }
        }
        final PageView pageView;
        (pageView = (PageView)screen.getChild2(3)).clearAll();
        pageView.setText(new StringBuffer().append("*9\u6301\u6709\u4ed9\u6676\uff1a*0").append(((IntItem)GameWorld.playerState.entries.elementAt(17)).value).toString());
    }
    
    /**
     * Looks up id n in GameWorld.itemPool. If found, any entry with that id is dropped from
     * recentItems and the pool's item is appended. This keeps ids unique and the newest entry
     * last. Ids not in the pool leave the list unchanged.
     */
    public final void moveToRecent(final int n) {
        final int size = GameWorld.itemPool.size();
        final byte b = (byte)this.recentItems.size();
        for (int n2 = 0; n2 < size; ++n2) {
            final Item item = (Item)GameWorld.itemPool.elementAt(n2);
            if (n == item.id) {
                // The bound b is read before removal, and the loop breaks right after one removal,
                // so no index past the shrunken list is read.
                for (int i = 0; i < b; ++i) {
                    if (((Item)this.recentItems.elementAt(i)).id == n) {
                        this.recentItems.removeElementAt(i);
                        break;
                    }
                }
                this.recentItems.addElement(item);
                return;
            }
        }
    }
    
    /**
     * Removes only the first item with id n. Returning at once avoids reading past the shrunken
     * vector. A null vector is ignored.
     */
    private static void removeById(final Vector vector, final int n) {
        if (vector == null) {
            return;
        }
        for (int size = vector.size(), i = 0; i < size; ++i) {
            final Item item;
            if ((item = (Item)vector.elementAt(i)).id == n) {
                vector.removeElementAt(i);
                return;
            }
        }
    }
    
    /**
     * A b of 0 builds the nine-plot panel and its slotData. A b of 1 sizes and zeroes rewardData.
     * Other values do nothing.
     */
    public final void initPanels(final Screen screen, final byte b) {
        if (b == 0) {
            if (this.slotData == null) {
                this.slotData = new Vector();
            }
            // 9 plots, 10 values each
            this.slotData.setSize(90);
            final GridMenu list;
            (list = (GridMenu)screen.getChild2(228001)).setFlag(8192, true);
            for (int i = 0; i < 9; ++i) {
                int n = i * 10;
                final LabelItem labelItem = new LabelItem("", 0, 0);
                final Glyph glyph = new Glyph(7212828);
                // The offsets refreshView reads are: 1 for the soil kind, 2 and 3 for state bytes,
                // 4 for a name index base, 5 for a flag int and 8 for the harvest amount. Offset 0
                // holds the plot's own index.
                this.slotData.setElementAt(new ByteValue((byte)i), n++);
                this.slotData.setElementAt(new ByteValue((byte)0), n++);
                this.slotData.setElementAt(new ByteValue((byte)0), n++);
                this.slotData.setElementAt(new ByteValue((byte)0), n++);
                this.slotData.setElementAt(new ByteValue((byte)0), n++);
                this.slotData.setElementAt(new IntItem(0), n++);
                this.slotData.setElementAt(new IntItem(0), n++);
                this.slotData.setElementAt(new IntItem(0), n++);
                this.slotData.setElementAt(new IntItem(0), n++);
                this.slotData.setElementAt(new LongValue(0L), n);
                labelItem.setOverlay(glyph);
                list.setItem(labelItem, i);
            }
            ((GridMenu)screen.getChild2(2)).setItem(new LabelItem("", UiRes.colorTable[5], 0), 0);
            final Glyph glyph2 = new Glyph(7201616);
            final LabelItem labelItem2;
            (labelItem2 = new LabelItem("", 0, 0)).setOverlay(glyph2);
            ((GridMenu)screen.getChild2(3)).setItem(labelItem2, 0);
            ((LabelItem)screen.getChild2(4)).setText("\u8d2d\u4e70");
            ((LabelItem)screen.getChild2(5)).setText("\u5347\u7ea7\u571f\u5730");
            screen.onTransition(1, false, (byte)0);
            return;
        }
        if (b == 1) {
            if (this.rewardData == null) {
                this.rewardData = new Vector();
            }
            // Layout read by refreshView: bytes at 0 to 2, a packed amount at 3, an entry count at
            // 4, then five byte/int pairs from 5. For example, entry 2 uses 9 and 10.
            this.rewardData.setSize(15);
            for (int i = 0; i < 4; ++i) {
                if (i != 3) {
                    this.rewardData.setElementAt(new ByteValue((byte)0), i);
                }
                else {
                    this.rewardData.setElementAt(new IntItem(0), 3);
                }
            }
            this.rewardData.setElementAt(new ByteValue((byte)0), 4);
            for (int i = 0; i < 5; ++i) {
                // The shift doubles i, so the pairs sit at 5/6, 7/8 and so on up to 13/14, which
                // fills all 15 slots.
                final int n5 = i << 1;
                this.rewardData.setElementAt(new ByteValue((byte)0), n5 + 5);
                this.rewardData.setElementAt(new IntItem(0), n5 + 6);
            }
        }
    }
    
    /**
     * A b of 0 updates the purchase panel from screen items. A b of 1 redraws the nine plot cells
     * from slotData. A b of 2 or 7 redraws the reward panel from rewardData.
     */
    public final void refreshView(final Screen screen, final byte b, final int n) {
        if (b == 0) {
            final int value = screen.getItem(2).getValue();
            final int value2 = screen.getItem(1).getValue();
            ((GridMenu)screen.getChild2(1)).setFlag(8192, false);
            // Child 5 is selected only when screen item 2 is positive, and deselected otherwise.
            if (value <= 0) {
                screen.deselect(5);
            }
            else {
                screen.select(5);
            }
            ((LabelItem)((GridMenu)screen.getChild2(2)).cells[0]).setText(new StringBuffer().append("X").append(value2).toString());
            return;
        }
        if (b == 1) {
            for (int n11 = 0; n11 < 9; ++n11) {
                final LabelItem labelItem = (LabelItem)((GridMenu)screen.getChild2(1)).cells[n11];
                Glyph icon = labelItem.getIcon();
                final int n12 = n11 * 10;
                final byte value9 = ((ByteValue)this.slotData.elementAt(n12 + 1)).value;
                final byte value10 = ((ByteValue)this.slotData.elementAt(n12 + 2)).value;
                final byte value11 = ((ByteValue)this.slotData.elementAt(n12 + 3)).value;
                final int value13;
                // A nonzero int at offset 5 sets the soil overlay and makes sure the cell has an
                // icon. The local icon is then non-null, so the state branches below are skipped.
                // When the int is zero, only the local is cleared, not the label's icon, so those
                // branches always run.
                if ((value13 = ((IntItem)this.slotData.elementAt(n12 + 5)).value) != 0) {
                    if (value9 == 1) {
                        labelItem.hint = "\u666e\u901a\u7684\u9ec4\u571f\u5730";
                        labelItem.setOverlay(new Glyph(7222828));
                    }
                    else if (value9 == 2) {
                        labelItem.hint = "\u666e\u901a\u7684\u7ea2\u571f\u5730";
                        labelItem.setOverlay(new Glyph(7202828));
                    }
                    if (icon == null) {
                        labelItem.setIcon(new Glyph(7251616));
                        icon = labelItem.getIcon();
                    }
                }
                else {
                    icon = null;
                }
                if (icon == null) {
                    // With every state value zero, the overlay follows the soil kind. Kind 0 marks
                    // a plot that is not yet opened.
                    if (value13 == 0 && value11 == 0 && value10 == 0) {
                        if (value9 == 1) {
                            labelItem.hint = "\u666e\u901a\u7684\u9ec4\u571f\u5730";
                            labelItem.setOverlay(new Glyph(7222828));
                        }
                        else if (value9 == 2) {
                            labelItem.hint = "\u666e\u901a\u7684\u7ea2\u571f\u5730";
                            labelItem.setOverlay(new Glyph(7202828));
                        }
                        else if (value9 == 0) {
                            // only the next plot to open shows its price
                            if (this.nextPlotIndex - 1 == n11) {
                                // The price comes from screen item 4, which must be an IntItem.
                                final int value14 = ((IntItem)screen.getItem(4)).value;
                                labelItem.hint = new StringBuffer().append("\u5f85\u5f00\u53d1_\u82b1\u8d39").append(value14).append("\u4ed9\u6676\u5f00\u53d1\u8be5\u7247\u571f\u5730").toString();
                            }
                            else {
                                labelItem.hint = null;
                            }
                            labelItem.setOverlay(new Glyph(7212828));
                        }
                    }
                    else if (value11 == 1 && value13 == 0) {
                        // The name index is offset 4 plus 145 into UiRes.buttonStrings. The amount
                        // at offset 8 is split as 1234567 → 67 and 45, then (1234567 - 45 - 67) /
                        // 10000 = 123.
                        final int n13 = ((ByteValue)this.slotData.elementAt(n11 * 10 + 4)).value + 145;
                        final int value15 = ((IntItem)this.slotData.elementAt(n11 * 10 + 8)).value;
                        final int n14 = value15 % 100;
                        final int n15 = value15 % 10000 / 100;
                        final int n16 = (value15 - n15 - n14) / 10000;
                        labelItem.hint = new StringBuffer().append(UiRes.buttonStrings[n13]).append("\u6447\u94b1\u6811_\u6536\u83b7:").append(n16).append("\u91d1").append(n15).append("\u94f6").append(n14).append("\u94dc").toString();
                        labelItem.setOverlay(new Glyph(753602));
                    }
                    else if (value11 == 2 && value13 == 0) {
                        final int n53 = ((ByteValue)this.slotData.elementAt(n11 * 10 + 4)).value + 145;
                        final int value16 = ((IntItem)this.slotData.elementAt(n11 * 10 + 8)).value;
                        labelItem.hint = new StringBuffer().append(UiRes.buttonStrings[n53]).append("\u6447\u94b1\u6811_\u6536\u83b7:").append(value16).append("\u7ecf\u9a8c").toString();
                        labelItem.setOverlay(new Glyph(753602));
                    }
                }
            }
            return;
        }
        if (b == 2 || b == 7) {
            int n2 = n;
            if (b == 7) {
                n2 = ((GridMenu)screen.getChild2(11)).mode;
            }
            final byte value3 = ((ByteValue)this.rewardData.elementAt(1)).value;
            final byte value4;
            // Child 8 is selected only when rewardData[2] is positive.
            if ((value4 = ((ByteValue)this.rewardData.elementAt(2)).value) <= 0) {
                screen.deselect(8);
            }
            else {
                screen.select(8);
            }
            ((GridMenu)screen.getChild2(11)).mode = n2;
            ((PageView)screen.getChild2(12)).clearAll();
            if (n2 == 1) {
                ((PageView)screen.getChild2(12)).setText("\u91d1\u94b1\u7c7b\u578b");
            }
            else {
                ((PageView)screen.getChild2(12)).setText("\u7ecf\u9a8c\u7c7b\u578b");
            }
            // money is packed as gold * 10000 + silver * 100 + copper
            final int value5 = ((IntItem)this.rewardData.elementAt(3)).value;
            final int n3 = value5 % 100;
            final int n4 = value5 % 10000 / 100;
            final int n5 = (value5 - n4 - n3) / 10000;
            // Cursors on grids 1 to 5 are hidden, then shown only on grid value3. So value3 must
            // be a grid id from 1 to 5, and it also indexes buttonStrings at +145.
            for (int i = 1; i < 6; ++i) {
                ((GridMenu)screen.getChild2(i)).cursorVisible = false;
            }
            ((PageView)screen.getChild2(6)).clearAll();
            ((PageView)screen.getChild2(6)).setText(new StringBuffer().append("\u79cd\u5b50\u54c1\u79cd:").append(UiRes.buttonStrings[value3 + 145]).toString());
            ((PageView)screen.getChild2(9)).clearAll();
            if (n2 == 1) {
                ((PageView)screen.getChild2(9)).setText(new StringBuffer().append("\u83b7\u5f97\u50a8\u5907\u91d1:").append(n5).append("\u91d1").append(n4).append("\u94f6").append(n3).append("\u94dc").toString());
            }
            else {
                ((PageView)screen.getChild2(9)).setText(new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c:").append(value5).toString());
            }
            ((GridMenu)screen.getChild2(value3)).cursorVisible = true;
            // Loops over the count held at rewardData[4]. Entry j labels grid j + 1 with the name
            // at 146 + j, so the selected entry matches 145 + value3. That entry shows the total
            // at index 3 instead of its own pair value.
            final byte value6 = ((ByteValue)this.rewardData.elementAt(4)).value;
            for (int j = 0; j < value6; ++j) {
                final int n6 = j << 1;
                this.rewardData.elementAt(n6 + 5);
                final int value8 = ((IntItem)this.rewardData.elementAt(n6 + 6)).value;
                final LabelItem labelItem = (LabelItem)((GridMenu)screen.getChild2(j + 1)).cells[0];
                final int n7 = value8 % 100;
                final int n8 = value8 % 10000 / 100;
                final int n9 = (value8 - n8 - n7) / 10000;
                final int n10 = j + 146;
                if (n2 == 1) {
                    if (j + 1 == value3) {
                        labelItem.hint = new StringBuffer().append(UiRes.buttonStrings[n10]).append("\u79cd\u5b50_\u6536\u83b7:").append(n5).append("\u91d1").append(n4).append("\u94f6").append(n3).append("\u94dc").toString();
                    }
                    else {
                        labelItem.hint = new StringBuffer().append(UiRes.buttonStrings[n10]).append("\u79cd\u5b50_\u6536\u83b7:").append(n9).append("\u91d1").append(n8).append("\u94f6").append(n7).append("\u94dc").toString();
                    }
                }
                else if (j + 1 == value3) {
                    labelItem.hint = new StringBuffer().append(UiRes.buttonStrings[n10]).append("\u83b7\u5f97\u7ecf\u9a8c:").append(value5).toString();
                }
                else {
                    labelItem.hint = new StringBuffer().append(UiRes.buttonStrings[n10]).append("\u83b7\u5f97\u7ecf\u9a8c:").append(value8).toString();
                }
            }
        }
    }
    
    /**
     * Clears grid 1 and counts pages of 36, with at least 1 page: 0 items gives 1 page, 36 gives
     * 1, and 37 gives 2. It then shows one item's info and refills the grid. A pendingAction of 98
     * selects page mode; anything else selects stock-slot mode.
     */
    public final void updatePaging(final Screen screen) {
        final byte type = screen.getType();
        final GridMenu list;
        (list = (GridMenu)screen.getChild2(1)).clear();
        if (this.items == null) {
            return;
        }
        final int size = this.items.size();
        int pages;
        if (size % 36 == 0) {
            pages = (size == 0) ? 1 : (size / 36);
        }
        else {
            pages = size / 36 + 1;
        }
        if (size > 18) {
            screen.getChild2(3).isMarked();
        }
        else {
            screen.getChild2(3);
        }
        list.indices[0] = 0;
        // Types 3 and 31 skip the info panel. Otherwise the first item is shown when its stock is
        // 0, or else the last item when its stock is 0. In page mode, the item under the focused
        // cell is shown, and that cell was just reset to 0.
        if (type != 3 && type != 31 && this.items.size() > 0) {
            final Item item = (Item)this.items.elementAt(0);
            if (this.pendingAction != 98) {
                if (item.stock == 0) {
                    this.showItemInfo(item, screen);
                }
                else {
                    final Item item2;
                    if ((item2 = (Item)this.items.elementAt(this.items.size() - 1)).stock == 0) {
                        this.showItemInfo(item2, screen);
                    }
                }
            }
            else {
                this.showItemInfo(this.findPlotAt(screen), screen);
            }
        }
        screen.deselect(30);
        if (this.pendingAction == 98) {
            // The stored page is clamped so that it still exists after the list shrinks. Items 0
            // and 1 then hold the page and the count that findPlotAt reads.
            int intValue = screen.getItem(0).getValue();
            if (intValue > pages) {
                intValue = pages;
            }
            screen.setItem(0, new Variant(intValue));
            screen.setItem(1, new Variant(pages));
            screen.select(30);
            ((PageView)screen.getChild2(30)).clearAll();
            final PageView pageView = (PageView)screen.getChild2(30);
            pageView.appendText(new StringBuffer().append(intValue).append("/").append(pages).toString(), false);
            this.populatePlots(list, (byte)1, size, intValue);
        }
        else {
            this.populatePlots(list, (byte)0, size, 0);
        }
        // An empty list passes null so the info panel is cleared.
        if (size == 0) {
            this.showItemInfo(null, screen);
        }
    }
    
    /**
     * Shows record n of recordList in a dialog. Each record holds a kind at [0], a caption at [1]
     * and body text at [2]. An n above the count is ignored. An n equal to the count ends the
     * sequence.
     */
    public final void handleAction(final Screen screen, final int n) {
        final int size = this.recordList.count();
        if (n <= size) {
            final Variant[] array = (Variant[])this.recordList.get(n);
            ((PageView)screen.getChild2(3)).clearAll();
            if (n >= size) {
                final Variant item;
                final int value = (item = screen.getItem(0)).getValue();
                final byte b = (byte)screen.getItem(1).getValue();
                final byte b2 = (byte)screen.getItem(2).getValue();
                this.recordList = null;
                this.processedCount = 0;
                WindowManager.getInstance().closeWndById(55);
                // The closing packet goes out only when screen items 1 and 2 both equal 1. It
                // carries the value of item 0.
                if (b == 1 && b2 == 1) {
                    NetSender.getInstance();
                    NetSender.sendPacket(1608, new ShortValue((short)2), new IntItem(74011), new IntItem(value));
                }
                return;
            }
            // Kind 0 hides both grids and sets a hover sprite. Kind 1 shows grid 1 with the
            // record's caption. Kind 2 shows grid 2 with the player name and resizes the text
            // view. Other kinds only clear the text and count the record.
            if (array[0].getValue() == 0) {
                screen.deselect(1);
                screen.deselect(2);
                MainGameScreen.getInstance().hoverSprite = new Glyph(6890000);
                ((GridMenu)screen.getChild2(1)).color = 5500300;
                screen.onTransition(1, false, (byte)0);
                ((PageView)screen.getChild2(3)).setText(new StringBuffer().append(array[2].toString()).append("_(\u6309\u4efb\u610f\u952e\u53ef\u7ee7\u7eed)").toString());
            }
            else if (array[0].getValue() == 1) {
                screen.deselect(2);
                MainGameScreen.getInstance().hoverSprite = null;
                screen.activate(1, true);
                screen.deselect(2);
                ((GridMenu)screen.getChild2(1)).setItemText(array[1].toString(), UiRes.colorTable[0], 0);
                ((GridMenu)screen.getChild2(1)).color = 5500301;
                screen.onTransition(1, false, (byte)0);
                ((PageView)screen.getChild2(3)).setText(new StringBuffer().append(array[2].toString()).append("_(\u6309\u53d6\u6d88\u5173\u95ed)").toString());
            }
            else if (array[0].getValue() == 2) {
                screen.deselect(1);
                MainGameScreen.getInstance().hoverSprite = null;
                screen.activate(2, true);
                screen.deselect(1);
                ((GridMenu)screen.getChild2(2)).setItemText(GameWorld.playerState.getName(), UiRes.colorTable[0], 0);
                ((GridMenu)screen.getChild2(2)).color = 5500301;
                ((PageView)screen.getChild2(3)).height = (short)(screen.height - ((GridMenu)screen.getChild2(1)).height + 10);
                screen.onTransition(2, false, (byte)0);
                ((PageView)screen.getChild2(3)).setText(new StringBuffer().append(array[2].toString()).append("_(\u6309\u53d6\u6d88\u5173\u95ed)").toString());
            }
            ++this.processedCount;
        }
    }
    
    /**
     * Mode 0 places each item at its stock value, within a 36-cell window starting at 9 *
     * pageIndex. With pageIndex 2 the window covers stock 18 to 53, so stock 20 goes to cell 2. At
     * most 36 items are placed. Mode 1 places items in order for the 1-based page n2.
     */
    private void populatePlots(final GridMenu list, final byte b, final int n, final int n2) {
        int n3 = 0;
        if (b == 0) {
            for (int i = 0; i < n; ++i) {
                final Item item;
                if ((item = (Item)this.items.elementAt(i)).stock >= 9 * this.pageIndex && n3 < 36 && item.stock < 9 * (this.pageIndex + 4)) {
                    final LabelItem labelItem;
                    (labelItem = new LabelItem("", 0, 0)).setEvent(item);
                    list.setItem(labelItem, item.stock - 9 * this.pageIndex);
                    ++n3;
                }
            }
            return;
        }
        if (b == 1) {
            int n4;
            int n5;
            // Page n2 starts at (n2 - 1) * 36. For example, page 3 starts at 72.
            if (n2 == 1) {
                n5 = (n4 = 0);
            }
            else {
                n5 = (n4 = (n2 - 1) * 36);
            }
            int n6;
            // When the items from the start form an exact positive multiple of 36, the end is one
            // page on. Otherwise the end is the list end. For example, 80 items on page 3 places
            // 72 to 79.
            if ((n - n4) % 36 == 0 && n - n4 > 0) {
                n6 = n4 + 36;
            }
            else {
                n6 = n;
            }
            while (n4 < n6) {
                final Item item = (Item)this.items.elementAt(n4);
                final LabelItem labelItem2;
                (labelItem2 = new LabelItem("", 0, 0)).setEvent(item);
                // Cells are numbered from the page start, so item 72 on page 3 goes to cell 0.
                list.setItem(labelItem2, n4 - n5);
                ++n4;
            }
        }
    }
    
    /**
     * Each record adds three strings, so logEntries grows in triples of two numbers and a text,
     * and readers must step by 3.
     */
    public final void addRecord(final int n, final int n2, final String s) {
        this.logEntries.addElement(Integer.toString(n));
        this.logEntries.addElement(Integer.toString(n2));
        this.logEntries.addElement(s);
    }
    
    /**
     * optionIds holds numeric strings. An index out of range gives 0 and sends nothing. A positive
     * id is sent as a byte in packet 2032 together with s, after the network flags are set. A
     * non-numeric entry makes parseInt throw.
     */
    public final void applyItemEffect(final int n, final String s) {
        int int1 = 0;
        if (this.optionIds.size() > n) {
            int1 = Integer.parseInt((String)this.optionIds.elementAt(n));
        }
        if (int1 > 0) {
            GameView.setNetworkFlags(true, false);
            NetSender.getInstance();
            NetSender.sendPacket(2032, new ShortValue((short)0), new ShortValue((short)0), new IntItem(0), new ShortValue((short)0), new ByteValue((byte)int1), new ByteValue((byte)101), new BalanceMessage(s));
        }
        // Window 6 closes whenever optionIds is non-empty, even when no packet was sent.
        if (this.optionIds.size() > 0) {
            WindowManager.getInstance().closeWndById(6);
        }
    }
}
