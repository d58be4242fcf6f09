/*
 * Drives a stat and category menu screen held in a GameState, keeping one MenuEntry[] per category
 * in the Vector stored as data slot 3 and redrawing labels, text boxes and gauges from it.
 * handleCategorySelect reads the category from component 8001. If that category is not cached it
 * sends a request; otherwise it redraws. The reply is stored through updateSlot, which then
 * redraws. The pendingPoints array is shared state: handleAdjustPoints moves points between it and
 * the remaining pool, refreshPanel shows it, and handleUpgradeCommand sends it and clears it. Each
 * outgoing message is preceded by Messenger.begin().
 */
package unnamed;

import java.util.Vector;

public abstract class GameMenuHandler {
    public static byte mode = 0;
    public String title;
    /**
     * Five staged stat increases, indexed by the Attribute index of component 8010 or 8014, shown
     * by refreshPanel as "(+n)" and reset to zero whenever command 8012 is handled.
     */
    public short[] pendingPoints = new short[5];
    public Vector dataList = null;
    public int selectedIndex2 = -1;
    public Vector careerList;
    public Vector entries;
    public Vector extraList;
    public static Vector sharedList = null;
    private int columnCount = 1;
    public Vector buttons2;
    public Vector childList = new Vector();

    /**
     * Registers ten id/type pairs with the dispatcher of label 10022. slot picks one of the six
     * rows in stats, so it must be 0 to 5. Of header, only the third value is used; for
     * groupOffset 0 and idBase 3 that value is 700501 + 6 = 700507.
     */
    public static void fillStatPanel(final GameState source, int slot, final int groupOffset, final int idBase) {
        final int[] header = {700401, groupOffset + 700101, groupOffset + 700501 + idBase * 2, groupOffset + 700201, 700301};
        final int[][] stats = {{701008, 701114, 700709, 701210, 700805, 701317, 701401, 700908, 70151114}, {701006, 701112, 700704, 701203, 700806, 701309, 701401, 700907, 70153114}, {701006, 701112, 700723, 701209, 700822, 701315, 701401, 700914, 70170815}, {701004, 701107, 700726, 701205, 700824, 701314, 701401, 700911, 70160513}, {701007, 701116, 700707, 701211, 700804, 701313, 701401, 700910, 70190917}, {701005, 701106, 700706, 701208, 700803, 701315, 701408, 700907, 70180616}};
        // For slot 0 the last stat 70151114 becomes the value 701511 here, while 70151114 % 100 =
        // 14 becomes its type below.
        final int[] values = {header[2], stats[slot][0], stats[slot][1], stats[slot][2], stats[slot][3], stats[slot][4], stats[slot][5], stats[slot][6], stats[slot][7], stats[slot][8] / 100};
        // The last entry packs two numbers: the value in the upper digits, its type in the last two
        final byte[] types = {1, 8, 9, 3, 4, 5, 10, 7, 2, (byte) (stats[slot][8] % 100)};
        // values and types both hold ten items, so index i pairs each id with its type.
        for (int i = 0; i < values.length; ++i) {
            ((Label) source.getComponent(10022)).getDispatcher().register(values[i], types[i]);
        }
    }

    public final void applyCategory(final GameState gameState) {
        parseCategory(gameState);
    }

    /**
     * Dispatches on commandId. 8012 saves the staged points; 8050, 8020, 8022, 8023 and 8024 send
     * fixed requests; 8013 asks before levelling; 8025 opens a pop-up menu.
     */
    public final void handleUpgradeCommand(final GameState gameState) {
        if (gameState.commandId() == 8012) {
            parseCategory(gameState);
            // Staged points are applied and sent only when the ByteField in entry 0 is 0, which
            // also needs unit entry 0 to be cached. Otherwise they are just cleared.
            if (((ByteField) gameState.getEntry(0)).value == 0) {
                final MenuEntry[] menuEntry = getUnitEntry(gameState, 0);
                for (int i = 0; i < 5; ++i) {
                    // Entries 3 to 7 of unit entry 0 hold the five base stats. Adding the staged
                    // points makes the cached values match what is being saved.
                    menuEntry[i + 3].setValue(menuEntry[i + 3].getValue() + this.pendingPoints[i]);
                }
                Messenger.begin();
                // Sends the player id, the short 1 and the five staged counters, in pendingPoints
                // order.
                Messenger.send(1128, new IdParam(GameData.data.playerId()), new Param((short) 1), new Param(this.pendingPoints[0]), new Param(this.pendingPoints[1]), new Param(this.pendingPoints[2]), new Param(this.pendingPoints[3]), new Param(this.pendingPoints[4]));
                Messenger.begin();
                Messenger.send(1006, new Param((short) 1));
            }
            // Runs in both modes, so a later 8012 never resends points that were already saved or
            // dropped.
            for (int i = 0; i < 5; ++i) {
                this.pendingPoints[i] = 0;
            }
        } else if (gameState.commandId() == 8050) {
            Messenger.begin();
            Messenger.send(1608, new Param((short) 2), new IdParam(118050), new IdParam(5031));
        } else if (gameState.commandId() == 8013) {
            // At max level a message is shown for 2000 ms instead of the confirmation dialog.
            if (GameData.data.isMaxLevel()) {
                GameUiManager.instance().showMessage("\u60a8\u5df2\u7ecf\u6ee1\u7ea7\uff0c\u65e0\u6cd5\u518d\u5347\u7ea7\u3002", 2000L);
            } else {
                GameUiManager.instance().showConfirm("\u9601\u4e0b\u786e\u5b9a\u8981\u5347\u7ea7\u5417\uff1f", "", GameUiManager.getUiValue(8) + 4, GameUiManager.getUiValue(8) + 101, false, gameState, null);
            }
        } else if (gameState.commandId() == 8020) {
            Messenger.begin();
            Messenger.send(1608, new Param((short) 2), new IdParam(189099));
        } else {
            // The remaining commands act on the item held in the first child of container 8021. If
            // that container or child is missing, nothing is sent.
            final Container container = (Container) gameState.getComponent(8021);
            if (container != null && container.children[0] != null) {
                final int npcId = ((ItemSlot) container.children[0]).id;
                final int kind = container.children[0].kind;
                final NpcEntity npcEntity = Registry.findNpc(npcId);
                if (gameState.commandId() == 8022) {
                    Messenger.begin();
                    Messenger.send(1608, new Param((short) 2), new IdParam(280019), new IdParam(npcId));
                } else if (gameState.commandId() == 8023) {
                    Messenger.begin();
                    Messenger.send(1127, new Param((short) 11), new IdParam(npcId));
                } else if (gameState.commandId() == 8024) {
                    Messenger.begin();
                    Messenger.send(1608, new Param((short) 2), new IdParam(280022), new IdParam(npcId));
                } else if (gameState.commandId() == 8025) {
                    // Four fixed menu labels. The first is swapped when flag 7 of the entity is 1,
                    // and kind 2 replaces the whole list with two labels.
                    String[] items = {"\u89c2\u770b", "\u6539\u540d", "\u5957\u88c5", "\u653e\u751f"};
                    if (npcEntity.getFlag(7) == 1) {
                        items[0] = "\u9690\u85cf";
                    }
                    if (kind == 2) {
                        items = new String[]{"\u6539\u540d", "\u653e\u751f"};
                    }
                    final ItemSlot itemSlot = (ItemSlot) gameState.getComponent(8025);
                    DialogHelper.reset();
                    // The menu is anchored 10 px left of slot 8025, with its y shifted by the
                    // screen's offsetY.
                    DialogHelper.openMenu(itemSlot.x - 10, itemSlot.y - gameState.offsetY, 1, 36, 0, items, gameState);
                }
            }
        }
    }

    /**
     * Compares the chosen dialog text (index 10) with three fixed strings. The first sends 1103/17
     * with the amount from text box 8036, the second sends 1103/17 with 0, and the third sends
     * 1103/18 with the amount. n stays 0 when the text box holds no value, and any other text
     * sends nothing.
     */
    public static void handleDisplayToggle(final GameState gameState) {
        DialogHelper.reset();
        final String text = DialogHelper.getText(10);
        final TextBox textBox = (TextBox) gameState.getComponent(8036);
        long n = 0L;
        if (textBox.value != null) {
            n = textBox.value.amount;
        }
        if ("\u663e\u793a".equals(text)) {
            Messenger.begin();
            Messenger.send(1103, new Param((short) 17), new LongParam(n));
        } else if ("\u9690\u85cf".equals(text)) {
            Messenger.begin();
            Messenger.send(1103, new Param((short) 17), new LongParam(0L));
        } else if ("\u67e5\u770b".equals(text)) {
            Messenger.begin();
            Messenger.send(1103, new Param((short) 18), new LongParam(n));
        }
    }

    /**
     * kind comes from Registry.indexOf when status screen 47 is open. Otherwise it comes from the
     * label selected in the current Container, and it stays 0 when the current component is not a
     * Container.
     */
    public static void handleUnitCommand(final GameState source) {
        final StatusScreen statusScreen = (StatusScreen) GameUiManager.instance().getScreen(47);
        int kind = 0;
        if (statusScreen == null) {
            if (source.getCurrent() instanceof Container) {
                final Container container = (Container) source.getCurrent();
                final Label label = (Label) container.children[container.itemIndices[0]];
                // With no selected label, a message is shown and nothing else runs.
                if (label == null) {
                    GameUiManager.instance().showMessage("\u5f53\u524d\u65e0\u6cd5\u5bf9\u6218\u7075\u8fdb\u884c\u64cd\u4f5c", 0L);
                    return;
                }
                kind = label.kind;
            }
        } else {
            Registry.load();
            kind = Registry.indexOf(statusScreen);
        }
        DialogHelper.reset();
        final String text = DialogHelper.getText(10);
        final Object data = source.getData(3);
        Vector vector = null;
        if (data instanceof Vector) {
            vector = (Vector) data;
        }
        if (text.equals(StringTable.labels[108])) {
            GameUiManager.instance().showConfirm(StringTable.texts[151], "", GameUiManager.getUiValue(242) + 2, -1, true, source, null, 0, 8);
        } else if (text.equals(StringTable.labels[109])) {
            // Builds the confirmation question from texts[148], the entity name and a closing
            // fixed character.
            final StringBuffer append = StringUtil.append(null, StringTable.texts[148]);
            Registry.load();
            StringUtil.append(append, Registry.findNpc(kind).getName());
            StringUtil.append(append, "\uff1f");
            GameUiManager.instance().showConfirm(append.toString(), "", GameUiManager.getUiValue(242) + 1, -1, false, source, null);
        } else {
            if (text.equals(StringTable.labels[2])) {
                // An empty cache stops here without sending anything.
                if (vector != null && vector.size() == 0) {
                    return;
                }
                // Entry 4 being enabled selects action 35, otherwise 39.
                final int action = source.getEntry(4).enabled ? 35 : 39;
                Messenger.begin();
                // Each cached row covers three displayed items, so the row is the selected item
                // index / 3; item 7 maps to row 2. The first MenuEntry of that row is sent.
                Messenger.send(1130, new Param((short) action), ((MenuEntry[]) vector.elementAt(((Container) source.getComponent(source.getActiveIndex())).itemIndices[0] / 3))[0]);
                return;
            }
            // Only the two fixed auto-release strings go on to the code below.
            if (!text.equals("\u5f00\u542f\u81ea\u52a8\u91ca\u653e") && !text.equals("\u5173\u95ed\u81ea\u52a8\u91ca\u653e")) {
                return;
            }
            source.getData(6);
            if (vector != null && vector.size() == 0) {
                return;
            }
            // The first entry's value divided by 1000 gives the id sent; 12345 becomes 12.
            final int intValue = ((MenuEntry[]) vector.elementAt(((Container) source.getComponent(source.getActiveIndex())).itemIndices[0] / 3))[0].getValue() / 1000;
            int intValue2 = 0;
            // The second fixed string sends flag 2, the first sends 0.
            if (text.equals("\u5173\u95ed\u81ea\u52a8\u91ca\u653e")) {
                intValue2 = 2;
            }
            Messenger.begin();
            Messenger.send(1103, new Param((short) 29), new IdParam(kind), new IdParam(intValue), new ByteField((byte) intValue2));
        }
    }

    /**
     * 8010 moves one point from the pool into the stat chosen by Attribute 8010; 8014 moves one
     * back from the stat chosen by Attribute 8014. In mode 0 the pool is entry 8 of unit entry 0,
     * and nothing happens if it is missing or negative. Example: pool 3, index 2 gives
     * pendingPoints[2] 0 to 1 and pool 2.
     */
    public final void handleAdjustPoints(final GameState gameState) {
        boolean b = true;
        final MenuEntry[] menuEntry = getUnitEntry(gameState, 0);
        if (((ByteField) gameState.getEntry(0)).value == 0 && (menuEntry == null || menuEntry[8] == null || menuEntry[8].getValue() < 0)) {
            b = false;
        }
        if (b && (gameState.commandId() == 8010 || gameState.commandId() == 8014)) {
            short value = 0;
            // Outside mode 0 the pool starts at 0, so 8010 never adds a point there, while 8014
            // can still take one back.
            if (((ByteField) gameState.getEntry(0)).value == 0) {
                value = (short) menuEntry[8].getValue();
            }
            if (gameState.commandId() == 8010) {
                final int index = ((Attribute) gameState.getComponent(8010)).index;
                // Keeps the pool from going below zero.
                if (value > 0) {
                    final short[] pendingPoints = this.pendingPoints;
                    final int n = index;
                    ++pendingPoints[n];
                    --value;
                }
            } else {
                final int index2 = ((Attribute) gameState.getComponent(8014)).index;
                // Keeps a staged counter from going below zero.
                if (this.pendingPoints[index2] > 0) {
                    final short[] pendingPoints2 = this.pendingPoints;
                    final int n2 = index2;
                    --pendingPoints2[n2];
                    ++value;
                }
            }
            if (((ByteField) gameState.getEntry(0)).value == 0) {
                // The changed pool is written back only in mode 0, where it came from.
                menuEntry[8].setValue((int) value);
            }
            this.refreshPanel(gameState);
        }
    }

    /**
     * Sets Config keyCode to n when n equals codes[6] or codes[1], else to n2 when n2 does. n is
     * checked first. Returns false and leaves keyCode unchanged when neither matches.
     */
    public static boolean applyKeyBinding(final int n, final int n2) {
        if (n == StringTable.codes[6] || n == StringTable.codes[1]) {
            Config.getInstance().keyCode = (short) n;
        } else {
            if (n2 != StringTable.codes[6] && n2 != StringTable.codes[1]) {
                return false;
            }
            Config.getInstance().keyCode = (short) n2;
        }
        return true;
    }

    /**
     * Returns element n of the data-slot-3 Vector, or null when the Vector is null or has fewer
     * than n + 1 elements. Padding slots also come back as null.
     */
    public static MenuEntry[] getUnitEntry(final GameState gameState, final int n) {
        final Vector vector;
        if ((vector = (Vector) gameState.getData(3)) != null && vector.size() >= n + 1) {
            return (MenuEntry[]) vector.elementAt(n);
        }
        return null;
    }

    /**
     * Stores o at index n, growing the Vector as needed. With size 1 and n 3, null is added at 1
     * and 2 and o at 3. The Vector in data slot 3 must already exist.
     */
    public static void setUnitEntry(final GameState gameState, final Object o, final int n) {
        final Vector vector = (Vector) gameState.getData(3);
        if (vector.size() == 0 && n == 0) {
            vector.addElement(o);
        } else if (vector.size() < n + 1) {
            // Pad with empty slots up to the requested index
            for (int i = vector.size(); i < n; ++i) {
                vector.addElement(null);
            }
            vector.addElement(o);
        } else {
            // An existing slot, including a null pad, is overwritten.
            vector.setElementAt(o, n);
        }
    }

    /**
     * Rebuilds the five stat rows. Container 8008 gets name labels and container 8009 gets values.
     * array stays zero, so each value is the base stat (mode 0 only) followed by any staged
     * amount; base 12 with 3 staged shows "12(+3)". Text box 8011 shows entries 8 and 9. gameState
     * must be a StatusScreen.
     */
    public final void refreshPanel(final GameState gameState) {
        final int value = gameState.getEntry(0).getValue();
        final MenuEntry[] menuEntry = getUnitEntry(gameState, 0);
        if (menuEntry == null) {
            return;
        }
        final short[] array = new short[6];
        final short[] array2 = new short[5];
        if (value == 0) {
            for (int i = 0; i < 6; ++i) {
                array[i] = 0;
                if (i < 5) {
                    array2[i] = (short) menuEntry[i + 3].getValue();
                }
            }
        }
        final Container container = (Container) gameState.getComponent(8008);
        final Container container2 = (Container) gameState.getComponent(8009);
        // The split list must have at least 12 items, because names are read from indexes 7 to 11.
        final String[] split = StringUtil.split(ItemSlot.getString("OftenUsedStr", "str3", "data1"), ",");
        for (int j = 0; j < 5; ++j) {
            final Label label = new Label(split[j + 7], 35, 0, 0, 0);
            container.setChild(label, j);
            label.color = StringTable.colors[9];
            StringBuffer stringBuffer = StringUtil.append(null, Integer.toString(array[j] + array2[j]));
            if (this.pendingPoints[j] != 0) {
                stringBuffer = StringUtil.append(stringBuffer, "(+" + Integer.toString(this.pendingPoints[j]) + ")");
            }
            container2.setChild(new Label(stringBuffer.toString(), StringTable.colors[3], 0), j);
        }
        ((TextBox) gameState.getComponent(8011)).clear();
        ((TextBox) gameState.getComponent(8011)).setText("*9\u5269\u4f59:*3" + menuEntry[8].getValue() + " *9\u6f5c\u80fd\u70b9:*3" + menuEntry[9].getValue());
        ((Label) gameState.getComponent(8012)).setText("\u4fdd\u5b58\u70b9\u6570");
        ((StatusScreen) gameState).refresh();
    }

    /**
     * Maps reply codes 22, 25 and 23 to categories 1, 2 and 3, the reverse of the request codes in
     * handleCategorySelect. It then caches o and redraws that category. Any other code, including
     * 21, is ignored.
     */
    public final void updateSlot(final GameState gameState, final Object o, final int n) {
        int setupCategoryMenus = -1;
        if (n == 22) {
            setupCategoryMenus = 1;
        } else if (n == 25) {
            setupCategoryMenus = 2;
        } else if (n == 23) {
            setupCategoryMenus = 3;
        }
        if (setupCategoryMenus > 0) {
            setUnitEntry(gameState, o, setupCategoryMenus);
            setupCategoryMenus(gameState, setupCategoryMenus);
            this.showStatDetail(gameState, setupCategoryMenus);
        }
    }

    /**
     * Maps the text of Attribute 8001 to a category from 0 to 3. It returns -1 for a null state, a
     * missing component or any other text.
     */
    private static int parseCategory(final GameState gameState) {
        if (gameState == null) {
            return -1;
        }
        int n = -1;
        final Attribute attribute;
        if ((attribute = (Attribute) gameState.getComponent(8001)) != null) {
            final String value = attribute.getValue();
            if ("\u57fa\u7840".equals(value)) {
                n = 0;
            } else if ("\u6218\u6597".equals(value)) {
                n = 1;
            } else if ("\u5143\u7d20".equals(value)) {
                n = 2;
            } else if ("\u751f\u6d3b".equals(value)) {
                n = 3;
            }
        }
        return n;
    }

    /**
     * Resets scrolling and rewires the kinds, ids and flags of components 8001, 8002, 8012 and
     * 8035 for the category. Category 0 uses flag 2 and the others use 64. Any other n only resets
     * scrolling and clears the 8002 flag.
     */
    public static void setupCategoryMenus(final GameState gameState, final int n) {
        gameState.scrollOffset = 0;
        if (n == 0) {
            ((ItemSlot) gameState.getComponent(8001)).kind = 8013;
            ((ItemSlot) gameState.getComponent(8002)).kind = 8005;
            ((ItemSlot) gameState.getComponent(8012)).id = 8010;
            StringUtil.setText(gameState, 2001, "");
            ((ItemSlot) gameState.getComponent(8002)).flags = 2;
        } else if (n == 1) {
            ((ItemSlot) gameState.getComponent(8001)).kind = 8035;
            ((ItemSlot) gameState.getComponent(8035)).id = 8001;
            ((ItemSlot) gameState.getComponent(8002)).kind = 8036;
            StringUtil.setText(gameState, 2002, "");
            ((ItemSlot) gameState.getComponent(8002)).flags = 64;
        } else if (n == 2 || n == 3) {
            ((ItemSlot) gameState.getComponent(8001)).kind = 8035;
            ((ItemSlot) gameState.getComponent(8035)).id = 8001;
            ((ItemSlot) gameState.getComponent(8002)).kind = 8035;
            StringUtil.setText(gameState, 2003, "");
            ((ItemSlot) gameState.getComponent(8002)).flags = 64;
        }
        gameState.setFlag(8002, false, (byte) 0);
    }

    /**
     * Returns without drawing unless entry n is cached, non-empty and has a non-null last element.
     * For categories 1 to 3 the text starts with the player name and two formatted stats. Then
     * comes entry 0, and for category 1 entry 1 after "_".
     */
    public final void showStatDetail(final GameState gameState, final int n) {
        if (gameState == null) {
            return;
        }
        final MenuEntry[] menuEntry;
        if ((menuEntry = getUnitEntry(gameState, n)) == null || menuEntry.length <= 0) {
            return;
        }
        if (menuEntry != null && menuEntry[menuEntry.length - 1] == null) {
            return;
        }
        final TextBox textBox = (TextBox) gameState.getComponent(8035);
        textBox.clear();
        StringBuffer stringBuffer = StringUtil.append(null, "");
        if (n == 1 || n == 2 || n == 3) {
            stringBuffer = StringUtil.append(stringBuffer, "*0" + GameData.data.getName() + " " + " " + GameData.data.formatStat(true) + " " + GameData.data.formatStat(false) + "_");
        }
        StringBuffer append = StringUtil.append(stringBuffer, menuEntry[0].toString());
        if (n == 1 && menuEntry.length > 1) {
            append = StringUtil.append(append, "_" + menuEntry[1].toString());
        }
        textBox.setText(append.toString());
        // The box is placed 10 px below its own height.
        textBox.setPosition(0, textBox.height() + 10);
        gameState.setFlag(8035, false, (byte) 0);
        // Box 8036 is emptied only when the category has more than one entry.
        if (menuEntry.length > 1) {
            final TextBox textBox2 = (TextBox) gameState.getComponent(8036);
            textBox2.clear();
            final StringBuffer append2 = StringUtil.append(null, "");
            textBox2.setText(append2.toString());
            gameState.setFlag(8036, false, (byte) 0);
        }
        gameState.setFlag(8002, false, (byte) 0);
        ((StatusScreen) gameState).refresh();
    }

    /**
     * Draws category 0: a name header, the range of label 8015, a gauge from entry 0, a bonus
     * colour, the level percentage, experience and the text of entry 2. It then refreshes the
     * point panel. The header and label range are drawn even when entry 0 is not cached.
     */
    public final void refreshSummary(final GameState gameState) {
        if (gameState == null) {
            return;
        }
        ((Label) gameState.getComponent(8033)).setText(GameData.data.getName() + " " + GameData.data.formatStat(true) + " " + GameData.data.formatStat(false));
        final Label label = (Label) gameState.getComponent(8015);
        label.setRange(GameData.data.getStat(3), 0, 1, 0);
        final MenuEntry[] menuEntry;
        if ((menuEntry = getUnitEntry(gameState, 0)) == null) {
            return;
        }
        final Gauge gauge = new Gauge(30, 8, 5, 0, 0);
        gauge.setValue(menuEntry[0].getValue());
        ((Label) gameState.getElement(8045)).gauge = gauge;
        final Container container = (Container) gameState.getComponent(8043);
        new Label("", 0, 0);
        final Label label3 = new Label("", 0, 0);
        if (GameData.data.getBonus() > 0) {
            // Bonus 2 gives the colour value 6770000 + 20000 = 6790000.
            label3.setColor(new ColorValue(6770000 + GameData.data.getBonus() * 10000));
        }
        container.setChild(label3, 0);
        final long calculate = ExpCalc.calculate(GameData.data.expValue());
        // When nextExp is 0 the level label is left unchanged. Otherwise the percentage uses
        // integer division, so 450 of 1200 shows 37%.
        if (GameData.data.nextExp() != 0) {
            ((Label) gameState.getComponent(8041)).setText(GameData.data.getLevel() + "\u7ea7(" + calculate * 100L / ExpCalc.calculate(GameData.data.nextExp()) + "%" + ")");
        }
        ((Label) gameState.getComponent(8040)).setText("\u7ecf\u9a8c:" + calculate);
        final TextBox textBox = (TextBox) gameState.getComponent(8005);
        textBox.clear();
        textBox.setText(menuEntry[2].toString());
        textBox.setPosition(0, textBox.height());
        // Moves the description below label 8015 when it would be shorter than that label.
        if (textBox.height < label.height) {
            textBox.setPosition(0, label.height + 5);
        }
        gameState.setFlag(8005, false, (byte) 0);
        gameState.setFlag(8002, false, (byte) 0);
        this.refreshPanel(gameState);
    }

    /**
     * Uses the cached entry for the current category when present. Otherwise it requests one with
     * code 21, 22, 25 or 23, whose reply comes back through updateSlot.
     */
    public final void handleCategorySelect(final GameState gameState) {
        final int parseCategory;
        final MenuEntry[] menuEntry;
        if ((menuEntry = getUnitEntry(gameState, (parseCategory = parseCategory(gameState)))) == null || menuEntry.length <= 0) {
            // No data cached for this category yet: request it
            int n = 0;
            if (parseCategory == 0) {
                n = 21;
            } else if (parseCategory == 1) {
                n = 22;
            } else if (parseCategory == 2) {
                n = 25;
            } else if (parseCategory == 3) {
                n = 23;
            }
            if (n > 0) {
                // Config flags are set before the request is sent.
                Config.setFlags(true, false);
                final Param param = new Param((short) n);
                Messenger.begin();
                Messenger.send(1006, param);
            }
        } else {
            setupCategoryMenus(gameState, parseCategory);
            // Category 0 gets the summary view and categories 1 to 3 get the detail view.
            if (parseCategory == 0) {
                this.refreshSummary(gameState);
            } else if (parseCategory > 0) {
                this.showStatDetail(gameState, parseCategory);
            }
        }
    }

    /**
     * Returns the text of component 1003.
     */
    public static String getNameParam(final GameState gameState) {
        return ((TextSource) gameState.getComponent(1003)).getText().toString();
    }

    // Combines the three numeric fields into one number: first * 10000 + second * 100 + third
    public static int readPackedVersion(final GameState gameState) {
        int n = 0;
        // Needs component 2, and components 4 and 6 must also exist. An empty field adds 0, and
        // non-numeric text throws NumberFormatException. "1", "2", "3" gives 10203. A middle or
        // last field of 100 or more overlaps the next field up.
        if (gameState != null && gameState.getComponent(2) != null) {
            final String string = ((TextSource) gameState.getComponent(2)).getText().toString();
            final String string2 = ((TextSource) gameState.getComponent(4)).getText().toString();
            final String string3 = ((TextSource) gameState.getComponent(6)).getText().toString();
            if (!"".equals(string)) {
                n = 10000 * Integer.parseInt(string);
            }
            if (!"".equals(string2)) {
                n += 100 * Integer.parseInt(string2);
            }
            if (!"".equals(string3)) {
                n += Integer.parseInt(string3);
            }
        }
        return n;
    }

    /**
     * Returns the text of component 1009.
     */
    public static String getTitleParam(final GameState gameState) {
        return ((TextSource) gameState.getComponent(1009)).getText().toString();
    }

}
