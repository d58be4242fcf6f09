package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Module singleton for the login and recharge flags, the tooltip popup drawn above the windows,
 * the timed queues of the main screen, the paging titles, and the handlers of windows 10, 72, 78,
 * 92, 96, 109, 110 and 120. GameView's constructor wires it with GameEngine (mainScreen) and
 * MenuController (teamManager); Screen holds it as settings, GameMenuHandler as dispatcher.
 *
 * The callers name some members differently, file by file; the member here is the one they mean:
 * scrollLines = chatLines; setProgressText = setupRechargeItems = setProgress; showItemPopup =
 * show; setPopupMode = setGroup; get() = getInstance(); handle(int,Screen) is the window-open
 * hook, clear(int) the window-close hook.
 */
public final class MenuController2 {

    private static MenuController2 instance;

    public static boolean loginInProgress = false;

    public static boolean rechargeRequested = false;

    /**
     * Row counter shared by all timed queues while the main screen draws them; 0 between frames.
     */
    public static int lastMode = 0;

    /**
     * Rows a dialog offers and the chosen one is read from (window 57).
     */
    public static Vector pendingEntries = null;

    public static Object sharedOwner = null;

    public static String cacheKey = null;

    public static String cacheMsg = null;

    public GameEngine mainScreen;

    public MenuController teamManager;

    /**
     * Trade rule type sent with request 1056: 0, 1 or 2.
     */
    public byte ruleType = 0;

    /**
     * Chat lines shown by the chat windows, at most MainGameScreen.chatLineLimit.
     */
    public Vector scrollLines = new Vector();

    /**
     * Text that arrived while a map was loading; shown once the map is in.
     */
    public String textBubble = null;

    /**
     * Timed queues: [0] queue id, [1] duration in seconds, [2] text, [3] start time (LongValue).
     */
    public Vector activeQueues = null;

    /**
     * Notice shown for a few seconds over the main screen: its title and values.
     */
    public String lastTitle = null;

    public int[] levelValues = null;

    /**
     * Frame of the popup: its position and size.
     */
    public Widget popupPanel = new LabelItem("", 0, 0);

    /**
     * Ids at i and names at i + 2.
     */
    public Variant[] slots = null;

    public Vector lines = null;

    /**
     * 0 when no popup is shown, otherwise the key of the window it belongs to.
     */
    private int popupMode = 0;

    private String[] popupLines = null;

    private int popupIndex = 0;

    private long countdownEnd = 0L;

    private int chosenEntry = 0;

    public static MenuController2 getInstance() {
        if (instance == null) {
            instance = new MenuController2();
        }
        return instance;
    }

    // ---- login ----

    /**
     * True when no account has been saved yet on this phone.
     */
    public final boolean isFirstLogin() {
        return GameUtil.loadSelectedAccount("PET_OL_Login_Acount", 1, 0) == null;
    }

    // ---- popup ----

    public final void setPopupMode(int mode) {
        this.popupMode = mode;
        if (mode == 0) {
            this.popupLines = null;
            this.popupIndex = 0;
        }
    }

    public final void setIndex(int index) {
        this.popupIndex = index;
    }

    public final void onMenuClosed(int mode) {
        setPopupMode(mode);
    }

    public final void showPopupLines(int x, int y, String[] text) {
        Font font = Config.smallFont;
        int width = 0;
        for (int i = 0; i < text.length; i++) {
            int w = font.stringWidth(text[i]);
            if (w > width) {
                width = w;
            }
        }
        this.popupLines = text;
        this.popupIndex = 0;
        this.popupPanel.width = width + 8;
        this.popupPanel.height = text.length * font.getHeight() + 6;
        positionPopup(x, y, 0);
    }

    /**
     * Name, level and description of the item, as popup lines.
     */
    public final void showItemPopup(int x, int y, Item item, int mode) {
        if (item == null) {
            setPopupMode(0);
            return;
        }
        Vector text = new Vector();
        text.addElement(item.name == null ? item.label : item.name);
        if (item.level > 0) {
            text.addElement("Lv " + item.level);
        }
        if (item.description != null) {
            text.addElement(item.description);
        }
        Vector wrapped = GameUtil.wrapText(text, -1, GameView.screenWidth * 2 / 3);
        String[] lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
        showPopupLines(x, y, lines);
    }

    /**
     * Places the popup at x, y, kept inside the screen.
     */
    public final void positionPopup(int x, int y, int anchor) {
        if (x + this.popupPanel.width > GameView.screenWidth) {
            x = GameView.screenWidth - this.popupPanel.width;
        }
        if (y + this.popupPanel.height > GameView.screenHeight) {
            y = y - this.popupPanel.height - 20;
        }
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        this.popupPanel.posX = (short) x;
        this.popupPanel.posY = (short) y;
    }

    /**
     * Draws the popup when it belongs to window wndType (or always, with force).
     */
    public final void paintPopup(Graphics g, int wndType, boolean force) {
        if (this.popupLines == null || this.popupMode == 0) {
            return;
        }
        if (!force && this.popupMode != wndType / 1000 + 1000 && this.popupMode != wndType + 1000) {
            return;
        }
        Font font = Config.smallFont;
        int x = this.popupPanel.posX;
        int y = this.popupPanel.posY;
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.setColor(0);
        g.fillRect(x, y, this.popupPanel.width, this.popupPanel.height);
        g.setColor(Config.colorTable[3]);
        g.drawRect(x, y, this.popupPanel.width - 1, this.popupPanel.height - 1);
        g.setFont(font);
        g.setColor(Config.colorTable[0]);
        for (int i = this.popupIndex; i < this.popupLines.length; i++) {
            g.drawString(this.popupLines[i], x + 4, y + 3 + (i - this.popupIndex) * font.getHeight(), 0);
        }
    }

    /**
     * Popups of windows (modes from 1000) are drawn here over every window.
     */
    public final void paint(Graphics g) {
        if (this.popupMode > 1000 && this.popupMode != 1210) {
            paintPopup(g, 0, true);
        }
    }

    // ---- timed queues, countdown and pending text ----

    public final void removeQueue(int queueId) {
        if (this.activeQueues == null) {
            return;
        }
        for (int i = 0; i < this.activeQueues.size(); i++) {
            if (((Variant[]) this.activeQueues.elementAt(i))[0].getValue() == queueId) {
                this.activeQueues.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Drops the queues whose time is up.
     */
    private static void expireQueues() {
        Vector queues = getInstance().activeQueues;
        if (queues == null) {
            return;
        }
        for (int i = queues.size() - 1; i >= 0; i--) {
            Variant[] entry = (Variant[]) queues.elementAt(i);
            long start = ((LongValue) entry[3]).value;
            if (System.currentTimeMillis() - start >= (long) entry[1].getValue() * 1000L) {
                queues.removeElementAt(i);
            }
        }
    }

    /**
     * A key taken by a child moves the queues on: the ones whose time is up are dropped.
     */
    public static void advanceQueues(Widget active) {
        expireQueues();
    }

    public static void advanceQueuesOnAction(int action) {
        expireQueues();
    }

    public final void resetCountdown() {
        this.countdownEnd = 0L;
        this.textBubble = null;
    }

    /**
     * Draws the notice (lastTitle and levelValues) for 3 s from the first frame it is seen, then
     * drops it.
     */
    public final void paintCountdown(Graphics g) {
        if (this.lastTitle == null) {
            return;
        }
        if (this.countdownEnd == 0L) {
            this.countdownEnd = System.currentTimeMillis() + 3000L;
        }
        if (System.currentTimeMillis() > this.countdownEnd) {
            this.lastTitle = null;
            this.levelValues = null;
            this.countdownEnd = 0L;
            return;
        }
        StringBuffer text = new StringBuffer(this.lastTitle);
        if (this.levelValues != null) {
            for (int i = 0; i < this.levelValues.length; i++) {
                text.append(' ').append(this.levelValues[i]);
            }
        }
        String line = text.toString();
        g.setColor(Config.colorTable[6]);
        g.drawString(line, GameView.screenWidth - Config.smallFont.stringWidth(line) >> 1, GameView.screenHeight / 3, 0);
    }

    /**
     * Shows the text kept while a map was loading, once the map is in.
     */
    public final void checkPendingPrompt() {
        if (this.textBubble != null && GameView.loadProgress >= 100) {
            showTextInput(this.textBubble);
            this.textBubble = null;
        }
    }

    public static void showTextInput(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        WindowManager.getInstance().openTipWnd("", text);
    }

    // ---- paging titles ----

    /**
     * Sets the page title to "current/total", which the paging code reads back.
     */
    public static void setProgressText(Screen page, int current, int total) {
        page.title = current + "/" + total;
    }

    public static void initSelection(Screen page, int current, int total) {
        setProgressText(page, current, total);
    }

    // ---- window open and close hooks ----

    public final void setState(int state) {
        this.ruleType = (byte) state;
    }

    /**
     * Called when a window opens: a popup left by another window is dropped. The windows are set
     * up by their pages, so this returns false.
     */
    public final boolean handle(int index, Screen page) {
        if (this.popupMode != 0 && this.popupMode != index + 1000) {
            setPopupMode(0);
        }
        return false;
    }

    /**
     * Called when a window closes; drops its popup and what was kept for it.
     */
    public final void clear(int index) {
        if (this.popupMode == index + 1000) {
            setPopupMode(0);
        }
        if (index == 57) {
            pendingEntries = null;
        } else if (index == 72) {
            rechargeRequested = false;
        }
    }

    // ---- window handlers ----

    private static void moveCursor(Screen page, int gridId, int step) {
        Widget w = page.getChild2(gridId);
        if (!(w instanceof GridMenu)) {
            return;
        }
        GridMenu grid = (GridMenu) w;
        int cursor = grid.indices[0] + step;
        if (cursor >= 0 && cursor < grid.getItemCount()) {
            grid.setCursor(cursor);
        }
    }

    private static int cursorOf(Screen page, int gridId) {
        Widget w = page.getChild2(gridId);
        return w instanceof GridMenu ? ((GridMenu) w).indices[0] : 0;
    }

    /**
     * Values of the rows of window 10's creation panel (grid 10007: profession, sex, race,
     * talent), kept in the page's items 0-3 that the create request (1001) reads.
     */
    private static final int[] CHOICES = {6, 2, 2, 2};

    /**
     * Window 10: on the server list (mode 1) a confirm key logs in to the chosen server (1090).
     * On the roles, fire on the name field asks for the name, the left soft key on the
     * filled-in name field creates a role in the chosen
     * slot (1001), fire on a taken slot enters the world with it (the event of the slot
     * dialog's confirm), and the left soft key on the slots opens their option menu (the lines,
     * delete, enter: GameEngine.handleMenuAction). Left and right on the creation panel change
     * the value of its row.
     */
    public final void handleKey(Screen page, int key) {
        Widget active = page.getActiveChild();
        if (page.mode == 1 && (key == Config.keyCodes[6] || key == Config.keyCodes[1])) {
            this.mainScreen.sendSelectedPet(page);
            NetMessageHandler.getInstance().primaryChannel.start();
        } else if (key == Config.keyCodes[6] && active != null && active.typeId == 10006) {
            // fire on the name field asks for the role's name, as the login fields do
            InputBox.showInput(Config.otherStrings[375], 10, 0, ((TextCell) active).getText().toString(), page);
        } else if (key == Config.keyCodes[1] && active != null && active.typeId == 10006
                && ((TextCell) active).getText().length() > 0) {
            this.mainScreen.sendPetAttributes(page);
        } else if (key == Config.keyCodes[6] && active != null && active.typeId == 10024) {
            Variant[] role = (Variant[]) this.teamManager.roles.elementAt(((GridMenu) active).getOrder());
            if (role[2].getValue() != 0) {
                page.onEvent(WindowManager.wndIdToKey(10) + 3, active);
            }
        } else if (key == Config.keyCodes[1] && active != null && active.typeId == 10024) {
            String[] options = new String[Math.max(0, GameEngine.lineCount) + 2];
            for (int i = 0; i < options.length - 2; i++) {
                options[i] = GameUtil.splitString(Widget.lookupString("sz1"), ",")[i] + "\u7ebf";
            }
            options[options.length - 2] = Config.otherStrings[621];
            options[options.length - 1] = Config.otherStrings[622];
            NetMessageHandler.showOptionMenu(-1, -1, 1, 60, 0, options, page);
        } else if ((key == Config.keyCodes[2] || key == Config.keyCodes[3]) && active != null && active.typeId == 10007
                && ((GridMenu) active).getOrder() / 3 < CHOICES.length) {
            int row = ((GridMenu) active).getOrder() / 3;
            page.setItem(row, new IntItem((page.getItem(row).getValue() + (key == Config.keyCodes[2] ? -1 : 1) + CHOICES[row]) % CHOICES[row]));
            String[] names = GameUtil.splitString(Widget.replace("player_attr", "str4", "data1"), ",");
            int[] shown = {page.getItem(0).getValue() + 3, page.getItem(1).getValue(), page.getItem(2).getValue() + 14,
                    16 + (page.getItem(0).getValue() << 1) + page.getItem(3).getValue()};
            for (int i = 0; i < 4; i++) {
                ((LabelItem) ((GridMenu) active).getItem(i * 3 + 1)).setText(names[shown[i]]);
            }
        }
    }

    /**
     * Window 10: preview of the selected role; while the chosen slot is empty, the creation
     * panel (10002-10005, 10007) and the name field (10006) show in the place of the role's
     * details (10026).
     */
    public final void refresh(Screen page) {
        this.mainScreen.fillRolePreview(page);
        showCreationPanel(page);
    }

    public static void showCreationPanel(Screen page) {
        GridMenu slots = (GridMenu) page.getChild2(10024);
        Vector roles = MenuController.getInstance().roles;
        if (!slots.isMarked() || roles == null || roles.size() <= slots.getOrder() % 3) {
            return;
        }
        boolean creating = ((Variant[]) roles.elementAt(slots.getOrder() % 3))[2].getValue() == 0;
        for (int id = 10002; id <= 10007; id++) {
            if (creating) {
                page.select(id);
            } else {
                page.deselect(id);
            }
        }
        if (creating) {
            page.deselect(10026);
        } else {
            page.select(10026);
        }
        // Down from the slots and up from the name field reach the panel or the details shown.
        slots.disabledState = creating ? 10007 : 10026;
        page.getChild2(10006).pressedState = creating ? 10007 : 10026;
    }

    /**
     * Window 72 (recharge): up and down move over the amounts.
     */
    public final void scroll(Screen page, int step) {
        moveCursor(page, 72021, step);
    }

    public final void confirm(Screen page) {
        confirmRecharge(page);
    }

    /**
     * Asks to confirm the chosen recharge (the focused row of 72021); the dialog's confirm key
     * (offset 7 of window 72) sends request 1519.
     */
    public final void confirmRecharge(Screen page) {
        Widget name = Screen.getChildAt(page, 72021, 1000);
        if (!(name instanceof LabelItem)) {
            return;
        }
        rechargeRequested = true;
        String row = ((LabelItem) name).getText() + " " + ((LabelItem) Screen.getChildAt(page, 72021, 1001)).getText();
        WindowManager.getInstance().openDialog(row, "", WindowManager.wndIdToKey(72) + 7, -1, false, page, null);
    }

    /**
     * Window 78 (pay): fire on a text cell (78013 card, 78015 password) asks for its text; fire on
     * 78018 (pay) or 78004 (WAP) asks to confirm the chosen row; the
     * dialog's confirm key is offset 2 of window 78 (the card charge 1511, or the WAP page), or
     * offset 3 for the SMS pay kind 7 on 78018 (the row's SMS).
     */
    public final void open(Screen page) {
        int focused = page.getId();
        if (page.getActiveChild() instanceof TextCell) { // the card number or password: the text box, as on other pages
            TextCell cell = (TextCell) page.getActiveChild();
            InputBox.showInput("\u8bf7\u8f93\u5165", cell.settings[0], TextCell.mapConstraint(cell.settings[1]), cell.getText().toString(), page);
            return;
        }
        Variant[] row = getSlotsAt((Vector) null, page.getItem(4) == null ? -1 : page.getItem(4).getValue());
        if ((focused != 78018 && focused != 78004) || row == null) {
            return;
        }
        int offset = focused == 78018 && page.getItem(0).getValue() == 7 ? 3 : 2;
        WindowManager.getInstance().openDialog(row[4].toString(), "", WindowManager.wndIdToKey(78) + offset, -1, false, page, null);
    }

    /**
     * Window 78: the row picked in the option menu of 78001 becomes the chosen row (item 4).
     */
    public final void handleMountOk(Screen page) {
        page.setItem(4, new IntItem(NetMessageHandler.getSelectedIndex(10)));
    }

    /**
     * Window 78: 78001 offers the pay rows (their labels) in an option menu.
     */
    public final void openMountList(Screen page) {
        String[] labels = new String[sharedItems.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((Variant[]) sharedItems.elementAt(i))[4].toString();
        }
        NetMessageHandler.showOptionMenu(page.getChild2(78001).posX, GameView.screenHeight >> 1, 1, 0, 0, labels, page);
    }

    /**
     * Window 78: back (78002) from a pay kind (item 0) goes to kind 0, whose back closes the
     * window.
     */
    public final void refreshMount(Screen page, int mode) {
        page.setItem(0, new IntItem(mode));
    }

    /**
     * Window 92 (notice board).
     */
    public final void confirmOption(Screen page) {
        handleBoardOk(page);
    }

    public final void moveOption(Screen page, int step) {
        moveCursor(page, 92004, step);
    }

    public final void handleBoardOk(Screen page) {
        MenuController.sendCommand(page, cursorOf(page, 92004));
    }

    public final void openBoard(Screen page) {
        MenuController.sendCommand(page, 0);
    }

    /**
     * Window 96 (recharge slots): a key moves the choice to the focused entry.
     */
    public final void select(Screen page) {
        this.chosenEntry = page.getId();
    }

    /**
     * Window 96: confirm on the slot grid asks to confirm the chosen row; the dialog's confirm key
     * (offset 1 of window 96) sends request 1519/3.
     */
    public final void apply(Screen page) {
        GridMenu grid = (GridMenu) page.getChild2(96010);
        Variant[] row = getSlotsAt((Vector) null, grid.getOrder() / grid.getColumnCount());
        if (this.chosenEntry == 96010 && row != null) {
            WindowManager.getInstance().openDialog(row[4].toString(), "", WindowManager.wndIdToKey(96) + 1, -1, false, page, null);
        }
    }

    public final void openSupport(Screen page) {
        MainGameScreen.performCommand(GameWorld.supportUrl);
    }

    /**
     * Window 109 (main menu): the first entry goes on to the login window; the others are handled
     * by the page as its own commands.
     */
    public final void handleConfirm(ActionPage page) {
        int entry = page.getId() % 1000;
        if (entry == 1) {
            WindowManager.getInstance().closeWndById(109);
            WindowManager.getInstance().getOrOpenWnd(2);
            return;
        }
        page.onEvent(WindowManager.wndIdToKey(109) + entry, page.getActiveChild());
    }

    /**
     * Window 110: confirm is the page's visit command (offset 2).
     */
    public static void handleConfirmAction(ActionPage page) {
        page.onEvent(WindowManager.wndIdToKey(110) + 2, page.getActiveChild());
    }

    /**
     * Window 120 (the shortcut list): the chosen row opens window 121 to assign that shortcut,
     * with the list shown (item 0) and the row's key (field 1 of its shortcut).
     */
    public final void confirmSetting(Screen page) {
        GridMenu grid = (GridMenu) page.getChild2(120005);
        int row = grid.indices[0] / grid.columnWidths.length;
        Vector list = page.getItem(0).getValue() == 3 ? GameWorld.shortcuts : GameWorld.altShortcuts;
        if (row < list.size()) {
            GameEngine.getInstance().openShortcutWindow(page, page.getItem(0).getValue(), ((Variant[]) list.elementAt(row))[1].getValue());
        }
    }

    /**
     * Shows the text typed into item 2 as the page title.
     */
    public static void reload(Screen page) {
        if (page.getItem(2) != null) {
            page.title = page.getItem(2).toString();
        }
    }

    public static void applyValue(Screen page, byte value) {
        Messenger.getInstance();
        Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(page.typeId + value), new BalanceMessage(page.getItem(2) == null ? "" : page.getItem(2).toString()));
    }

    public final void openShop() {
        Messenger.getInstance();
        Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(233030), new IntItem(1));
    }

    // ---- recharge and update helpers of the action pages (windows 10, 17, 72, 78, 96, 102, 109) ----

    /**
     * Pay entries of the recharge windows, one Variant[] per row; window 78 sends fields 2 and 3
     * of the chosen row (number and message) by SMS.
     */
    public static Vector sharedItems = new Vector();

    /**
     * Asks the server for the version update, the same request as the "版本更新" menu entry. Before
     * the map (start menu, server list) the game socket is not open: the request goes on the
     * login channel.
     */
    public static void checkAutoUpdate() {
        if (WindowManager.getInstance().findWnd(3) != null) {
            Messenger.getInstance();
            Messenger.sendPacket(1527, new ByteValue((byte) 4), new IntItem(311), new ByteValue((byte) 1));
            return;
        }
        GameEngine.getInstance().startConnection(false, (String) null);
        DataWriter writer = new DataWriter();
        writer.writeShort(1527);
        writer.writeByteValue(4);
        writer.writeIntValue(311);
        writer.writeByteValue(1);
        NetMessageHandler.getInstance().dispatchPrimary(writer.bytes.toByteArray());
        NetMessageHandler.getInstance().primaryChannel.start();
    }

    /**
     * After an item of the picker (window 93) was used: no item stays selected and the picker's
     * grid cursor goes to index.
     */
    public static void resetSelection(int index) {
        MenuController.selectedItem = null;
        Screen bag = WindowManager.getInstance().findWnd(93);
        if (bag != null && bag.getActiveChild() instanceof GridMenu) {
            ((GridMenu) bag.getActiveChild()).setCursor(index);
        }
    }

    /**
     * Recharge type byte for a pay kind, as window 78 maps it: kind 3 is type 2, kind 6 is type 3,
     * any other kind type 1.
     */
    public static byte rechargeTypeOf(int kind) {
        if (kind == 3) {
            return 2;
        }
        if (kind == 6) {
            return 3;
        }
        return 1;
    }

    /**
     * Amount of the pay row chosen in the page (item 4 indexes sharedItems, field 1 is the amount),
     * or 0 when there is none.
     */
    public static int parseRechargeAmount(ActionPage page) {
        Variant[] row = getSlotsAt((Vector) null, page.getItem(4) == null ? -1 : page.getItem(4).getValue());
        if (row == null || row.length < 2 || row[1] == null) {
            return 0;
        }
        return row[1].getValue();
    }

    /**
     * Sets the progress text of a text cell of the page: 0 clears it, any other value shows it.
     */
    public static void setProgressText(ActionPage page, Widget cell, int value) {
        if (cell instanceof TextCell) {
            ((TextCell) cell).setText(value == 0 ? "" : String.valueOf(value));
        }
    }

    /**
     * Row index of the list (sharedItems when list is null), or null when the index is outside it.
     */
    public static Variant[] getSlotsAt(Vector list, int index) {
        if (list == null) {
            list = sharedItems;
        }
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return (Variant[]) list.elementAt(index);
    }

    /**
     * Window 61 (map loading, opened by MapManager.reset) calls this once a frame from its tick:
     * once the map is built (GameWorld.loaded), the bar shows 100, the loading window closes
     * and the map's window 3 (MainGameScreen) opens.
     */
    public final void update(Screen page) {
        if (!GameWorld.loaded) {
            return;
        }
        GameView.getInstance().updateLoadProgress(100);
        // Window 61 closes only while window 3 is open (WindowManager.closeWndById).
        if (WindowManager.getInstance().findWnd(3) == null) {
            WindowManager.getInstance().openWnd(3, (byte) 3, MainGameScreen.getInstance());
        }
        WindowManager.getInstance().closeWndById(61);
        // The map is up: Back closes a window without a back control again (a close of window 61
        // before window 3 existed, as a new role's login makes, turned that off).
        WindowManager.reloadFlag = true;
        MainGameScreen.getInstance().updateTitle();
    }

    /**
     * Window 10 calls this while painting, when the name field 10006 is shown. Stand-in: the first
     * commit holds no body for it, so it draws nothing over the widgets.
     */
    public final void drawUi(Graphics g, Screen page) {
    }
}
