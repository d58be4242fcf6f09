package unnamed;

import java.util.Vector;

/**
 * Module singleton for the chat and message lists, the role list of window 10, the item picker
 * (window 93) and the item grids other windows fill from the player's items, and the small menus
 * and window handlers the pages hand over to it. GameView's constructor wires it with GameEngine
 * (engine) and MenuController2 (menuHost); Screen holds it as resources, GameMenuHandler as
 * actionDispatcher.
 *
 * Windows whose replies come from the server send request 1608 with subcode 2, the focused
 * child's id and a value, as the pages themselves do (sendCommand).
 *
 * The callers name some members differently, file by file; the member here is the one they mean:
 * pickItem = selectItem; refreshGrid = open(page,int,int,boolean,int) = openScene =
 * showSelection = reloadGrid = refreshSelection(5 args) = refreshSlots(5 args); refreshItems =
 * reloadItems; open(7/8 args) = send = dispatch = openWindow = openPicker = showItemMenu =
 * openOptionWindow; openChat = startNamed = showPanel = dispatch(String,Screen,int) =
 * sendAuction; roles = rows = secondaryList = entries (the Vector in window 10); chatItems =
 * messageList; stepValue = active; setStep = refreshSlots(int); pendingList = petList;
 * getSelectedItem = getItem = getCurrentApplicant; getUnreadCount = getValue; pickMode =
 * battleMode; state = battleState; getSlot = getPageId; setupMenu = populateGrid;
 * showMenu(page,int,int,Object) = open(page,int,int,Object); handleAction(int,Screen) is the
 * window-open hook, clear(int) the window-close hook; openPanel/setHint fill window 22.
 */
public final class MenuController {

    private static MenuController instance;

    public GameEngine engine;

    public MenuController2 menuHost;

    /**
     * Time of the last map load; updateFlushFlag measures from it.
     */
    public long lastTime = 0L;

    /**
     * Frames counted since the last map load.
     */
    public int count = 0;

    /**
     * While set, the next key or pointer event on the main screen ends the help overlay.
     */
    public boolean canEdit = false;

    public int mailCount = 0;

    /**
     * Chat lines, oldest first.
     */
    public Vector chatItems = new Vector();

    /**
     * Private messages not read yet, each a String[] {sender, text}.
     */
    public Vector unreadMessages = new Vector();

    /**
     * Private messages already shown, each a String[] {sender, text}.
     */
    public Vector readMessages = new Vector();

    /**
     * Chat channel shown in the chat windows (1 is the first one).
     */
    public int stepValue = 1;

    /**
     * The three role records of window 10: [0] role id, [1] level, [2] profession (0 = empty
     * slot), [3] sex, [4] face, [5] name, [6] flag.
     */
    public Vector roles = new Vector();

    public Vector entryList;

    /**
     * Pending pay notice: [0] text, [1] number, [2] amount; sent as an SMS 5 s after entryTime.
     */
    public Variant[] entries;

    public long entryTime = 0L;

    /**
     * Values of the trade offer that the main screen sends with request 1403.
     */
    public Variant[] slots;

    /**
     * Counts of the shop groups of window 87, one per group.
     */
    public int[] counts = new int[8];

    public int maxCount = 0;

    public int savedState = 0;

    public Item pendingItem;

    /**
     * Items listed in the open picker, in grid order.
     */
    public Vector pool;

    /**
     * Index in pool of the first item the grid shows.
     */
    private int poolStart = 0;

    public Vector pendingList;

    /**
     * Lines of the read messages, wrapped to the page width, for the scrolling text.
     */
    public Vector lines = null;

    /**
     * Mode of the chat window 21: 0 public chat (text in 21001), 1 or 5 a private chat, where
     * 21001 holds the addressee and 21010 the text.
     */
    public static int state = 0;

    /**
     * Tab of window 10: 1 role list, 2 role creation.
     */
    public int tab = 1;

    public static int pickMode = 0;

    /**
     * Item stock counts by item id (Variant values).
     */
    public static ChildList itemMap = new ChildList();

    public static ChildList statusTable = null;

    public static Variant[] defaultValues;

    public static Variant[] costValues;

    public static String[] slotLabels;

    /**
     * The option menu opened by showMenu, dropped when any window closes.
     */
    public static Screen pendingMenu = null;

    /**
     * Item taken by the last pick.
     */
    public static Item selectedItem = null;

    /**
     * Screen that opened the picker.
     */
    public static Screen pickOwner = null;

    /**
     * The choices fire offers on an item of the picker (null: fire takes it).
     */
    public static String[] pickLabels = null;

    public static MenuController getInstance() {
        if (instance == null) {
            instance = new MenuController();
        }
        return instance;
    }

    public static void init() {
        defaultValues = new Variant[]{new ShortValue(900), new IntItem(0), new IntItem(0), new IntItem(0), new ShortValue(900), new IntItem(0), new IntItem(0), new IntItem(0), new ShortValue(900), new IntItem(0), new IntItem(0), new IntItem(0), new ShortValue(900), new IntItem(0), new IntItem(0), new IntItem(0)};
        costValues = new Variant[12];
        slotLabels = new String[12];
        for (int i = 0; i < 12; i++) {
            costValues[i] = new IntItem(0);
            slotLabels[i] = "";
        }
    }

    /**
     * Drops everything that belongs to the session that ended.
     */
    public final void reset() {
        this.chatItems.removeAllElements();
        this.unreadMessages.removeAllElements();
        this.readMessages.removeAllElements();
        this.roles.removeAllElements();
        this.mailCount = 0;
        this.slots = null;
        this.entries = null;
        this.entryTime = 0L;
        this.pendingItem = null;
        this.pool = null;
        this.pendingList = null;
        this.entryList = null;
        this.canEdit = false;
        this.stepValue = 1;
        this.tab = 1;
        state = 0;
        itemMap = new ChildList();
        statusTable = null;
        selectedItem = null;
        pickOwner = null;
        pendingMenu = null;
    }

    // ---- server requests ----

    /**
     * Sends the window command 1608/2 with the focused child's id and a value.
     */
    public static void sendCommand(Screen page, int value) {
        Messenger.getInstance();
        Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(page.getId()), new IntItem(value));
    }

    /**
     * Id of the team leader, the unit that follow requests (1023) name.
     */
    public static int getSlot() {
        return GameMenuHandler.getLeaderId();
    }

    // ---- chat and messages ----

    /**
     * Stores a server chat event (2000 to 2026). An event with an addressee in extra is a private
     * message and waits in the unread list; every event also becomes a chat line.
     */
    public final void addEvent(String sender, int channel, String message, short type, String extra) {
        String line = buildText(sender, message);
        this.chatItems.addElement(line);
        Screen chatWindow = WindowManager.getInstance().findWnd(21);
        if (extra != null && extra.length() > 0) {
            // A private chat open with the sender reads the message at once.
            boolean open = chatWindow != null && isPrivate() && chatWindow.getItem(1) != null && sender.equals(chatWindow.getItem(1).toString());
            (open ? this.readMessages : this.unreadMessages).addElement(new String[]{sender, message});
        }
        // Every line also shows on the map's chat panel.
        MainGameScreen.getInstance().showChatMessage(line, false);
        Screen chat = WindowManager.getInstance().findWnd(16);
        if (chat != null && chat.getChild2(16) instanceof PageView) {
            ((PageView) chat.getChild2(16)).appendText(line, false);
        }
        if (chatWindow != null) {
            handleAction(21, chatWindow);
        }
    }

    public final int getUnreadCount() {
        return this.unreadMessages.size();
    }

    /**
     * Joins a speaker and a text into one chat line; an empty speaker leaves the text alone.
     */
    public final String buildText(String sender, Object text) {
        String body = text == null ? "" : text.toString();
        if (sender == null || sender.length() == 0) {
            return body;
        }
        return sender + "：" + body;
    }

    /**
     * Chat step (channel) shown by the chat windows; the chat window 16 shows the lines again.
     */
    public final void setStep(int step) {
        this.stepValue = step;
        Screen chat = WindowManager.getInstance().findWnd(16);
        if (chat != null) {
            showList(16, 1, this.chatItems, chat);
        }
    }

    /**
     * Puts the lines, one page each, into page view childId of the page; the view keeps at least
     * pageCount pages, and the newest line is the one shown.
     */
    public static void showList(int childId, int pageCount, Vector lines, Screen page) {
        if (page == null || lines == null) {
            return;
        }
        Widget w = page.getChild2(childId);
        if (!(w instanceof PageView)) {
            return;
        }
        PageView view = (PageView) w;
        view.maxPages = pageCount > lines.size() ? pageCount : lines.size();
        view.clearAll();
        for (int i = 0; i < lines.size(); i++) {
            view.appendText((String) lines.elementAt(i), false);
        }
        view.selectedIndex = view.getPageCount() > 0 ? view.getPageCount() - 1 : 0;
    }

    public final void showChatList(int childId, Vector lines, Screen page) {
        showList(childId, ((PageView) page.getChild2(childId)).getPageCount() + 1, lines, page);
    }

    /**
     * Window 21 (private chat) or 22 (message list): shows the messages in list childId; -1 takes
     * the list of the page's own window.
     */
    public static void refreshList(int childId, Screen page) {
        MenuController mc = getInstance();
        if (childId == -1) {
            childId = page.typeId + 3;
        }
        Vector lines = new Vector();
        for (int i = 0; i < mc.readMessages.size(); i++) {
            String[] m = (String[]) mc.readMessages.elementAt(i);
            lines.addElement(mc.buildText(m[0], m[1]));
        }
        showList(childId, 1, lines, page);
    }

    /**
     * Window 22: moves the unread private messages to the read list and shows them.
     */
    public final void openPanel(Screen page, String title) {
        for (int i = 0; i < this.unreadMessages.size(); i++) {
            this.readMessages.addElement(this.unreadMessages.elementAt(i));
        }
        this.unreadMessages.removeAllElements();
        refreshList(22003, page);
    }

    public final void setHint(String hint, Screen page) {
        page.title = hint;
    }

    /**
     * Private chat in window 21 with the named player.
     */
    public final void openChat(String name, Screen page, int mode) {
        if (page == null) {
            page = WindowManager.getInstance().getOrOpenWnd(21);
        }
        state = mode;
        Widget w = page.getChild2(21001);
        if (w instanceof TextCell) {
            ((TextCell) w).setText(name);
        }
        page.setItem(1, new BalanceMessage(name));
        // Private modes type the text in 21010, which the layout hides until then.
        if (isPrivate()) {
            page.activate(21010, true);
        }
        refreshList(21003, page);
    }

    /**
     * Battlefield maps: asks the server for the battlefield information of the current map (page
     * -1 is the first), which comes back as a window.
     */
    public final void showBattleInfo(Object info, int page) {
        Messenger.getInstance();
        Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(MapManager.getInstance().mapId), new IntItem(page));
    }

    public final void markRefreshDone() {
        this.lastTime = System.currentTimeMillis();
        this.count = 0;
    }

    /**
     * Counts the frames since the map was loaded.
     */
    public final void updateFlushFlag() {
        this.count++;
    }

    // ---- windows 10, 21, 22 ----

    /**
     * Sets the page's window up again from this module's data (window-open hook).
     */
    public static void refresh(Screen page) {
        if (page == null) {
            return;
        }
        getInstance().handleAction(page.typeId / 1000, page);
    }

    public static void refreshSelection(Screen page) {
        refresh(page);
    }

    /**
     * Window 10 tabs: 1 role list, 2 role creation.
     */
    public final void switchTab(byte tab) {
        Screen page = WindowManager.getInstance().findWnd(10);
        if (page == null) {
            return;
        }
        this.tab = tab;
        if (tab == 1) {
            page.notifySelected(10024);
        } else {
            page.notifySelected(10006);
        }
    }

    /**
     * NEW_ROLE: the account has no role yet, so window 10 opens on role creation.
     */
    public static void applyRegister(Screen page) {
        WindowManager.getInstance().getOrOpenWnd(10);
        getInstance().switchTab((byte) 2);
        GameView.setNetworkFlags(false, false);
    }

    // ---- item picker (window 17) and item grids ----

    /**
     * Items of the player kept in the storage containerType (all when negative) and, when filter
     * is not negative, in that category. Storage types below 100 are bits (1 bag, 2, 4, 8 ...),
     * so 3 takes the first two; an item's storage follows from its slot number. The whole of one
     * bag (1, 2, 4 or 8) is listed by slot: element n is the item in the bag's slot n, or null, as
     * the grid's cursor is the slot the bag requests send.
     */
    public static Vector listItems(Screen page, int containerType, int filter) {
        Vector list = new Vector();
        if (GameWorld.itemEntries == null) {
            return list;
        }
        boolean bySlot = filter < 0 && (containerType == 1 || containerType == 2 || containerType == 4 || containerType == 8);
        for (int i = 0; i < GameWorld.itemEntries.size(); i++) {
            Item item = (Item) GameWorld.itemEntries.elementAt(i);
            int storage = GameEngine.getTypeByRange(item.slot);
            if (containerType >= 0 && storage != containerType
                    && (containerType >= 100 || storage >= 100 || (storage & containerType) == 0)) {
                continue;
            }
            if (filter >= 0 && !Item.isInCategory(filter, item.code)) {
                continue;
            }
            if (bySlot) {
                int cell = item.slot - GameEngine.typeToBase(storage);
                if (list.size() <= cell) {
                    list.setSize(cell + 1);
                }
                list.setElementAt(item, cell);
            } else {
                list.addElement(item);
            }
        }
        return list;
    }

    /**
     * The item under the cursor of grid gridId; its name shows on the page's text detailId, when
     * that is one (window 19: 4). keep stores it as the selected item; remove takes it out of the
     * list. An empty cell of a by-slot list gives null and an empty text.
     */
    public static Item pickItem(Screen page, Vector list, int gridId, int detailId, boolean keep, boolean remove) {
        if (page == null || list == null) {
            return null;
        }
        Widget w = page.getChild2(gridId);
        if (!(w instanceof GridMenu)) {
            return null;
        }
        int index = ((GridMenu) w).indices[0];
        if (index < 0 || index >= list.size()) {
            return null;
        }
        Item item = (Item) list.elementAt(index);
        if (keep) {
            selectedItem = item;
        }
        if (remove) {
            list.removeElementAt(index);
        }
        Widget detail = detailId > 0 ? page.getChild2(detailId) : null;
        if (detail instanceof PageView) {
            ((PageView) detail).clearAll();
            ((PageView) detail).setText(item == null ? null : item.name == null ? item.label : item.name);
        }
        return item;
    }

    public static Item lookupItem(Screen page, Vector list, int gridId, int detailId, boolean keep, boolean remove) {
        return pickItem(page, list, gridId, detailId, keep, remove);
    }

    /**
     * The item the picker's cursor is on, or the one the last pick kept.
     */
    public final Item getSelectedItem() {
        Screen bag = WindowManager.getInstance().findWnd(93);
        if (bag != null && pickOwner != null && this.pool != null) {
            GridMenu grid = (GridMenu) bag.getChild2(93005);
            int index = grid.indices[0] + this.poolStart;
            if (grid.indices[0] >= 0 && index < this.pool.size()) {
                selectedItem = (Item) this.pool.elementAt(index);
            }
        }
        return selectedItem;
    }

    /**
     * Fills grid gridId with the icons of the listed items, from start on.
     */
    public static void fillGrid(GridMenu grid, Vector list, int start) {
        grid.clear();
        if (list == null) {
            return;
        }
        int n = 0;
        for (int i = start > 0 ? start : 0; i < list.size(); i++) {
            Item item = (Item) list.elementAt(i);
            if (item != null) {
                LabelItem cell = new LabelItem("", Config.colorTable[0], 0);
                cell.setEventAndIcon(item);
                grid.setItem(cell, n);
                // A stack shows its count, as the storage page's cells do.
                if (item.isAvailable()) {
                    grid.setFlag(n, item.quantity);
                }
            }
            n++;
        }
    }

    /**
     * Fills grid gridId of the page with the player's items of the storage the page has chosen
     * (the bag by default) that pass the filter (all when negative); detailId, when it names a
     * page view of the page, shows the first item's text; marked moves the focus to the grid.
     */
    public static void refreshGrid(Screen page, int gridId, int detailId, boolean marked, int filter) {
        fillItems(page, gridId, GameEngine.getStorageType(page), marked, filter);
        if (detailId > 0 && getInstance().pool != null && getInstance().pool.size() > 0) {
            lookupItem(page, getInstance().pool, gridId, detailId, false, false);
        }
    }

    private static void fillItems(Screen page, int gridId, int containerType, boolean marked, int filter) {
        Widget w = page.getChild2(gridId);
        if (!(w instanceof GridMenu)) {
            return;
        }
        getInstance().pool = listItems(page, containerType, filter);
        fillGrid((GridMenu) w, getInstance().pool, 0);
        getInstance().poolStart = 0;
        if (marked) {
            page.notifySelected(gridId);
        }
    }

    public static void open(Screen page, int kind, int gridId, int detailId, boolean marked, boolean remove) {
        refreshGrid(page, gridId, detailId, marked, -1);
    }

    /**
     * Refills grid gridId with the items of containerType, or of the storage the page has chosen
     * when it is negative.
     */
    public static void refreshItems(Screen page, int gridId, boolean marked, byte containerType, int filter) {
        fillItems(page, gridId, containerType < 0 ? GameEngine.getStorageType(page) : containerType, marked, filter);
    }

    /**
     * Opens the item picker, window 93, for the owner screen: its grid lists the items of the
     * bags in kind (a bag bit or a mask of them, as GameEngine.getTypeByRange gives) that pass the
     * filter (a category below 1000); start skips the first ones. labels, when given, are the
     * choices fire offers on an item (the first takes it, returnPick).
     */
    public final void open(int kind, Screen owner, boolean marked, String[] labels, boolean wait, short start, int filter) {
        Screen bag = WindowManager.getInstance().getOrOpenWnd(93);
        pickOwner = owner;
        pickLabels = labels;
        // The picker's own items are the bag's: item 0 is not the server page's remove flag.
        bag.setItem(0, new BoolItem(false));
        this.pool = listItems(bag, kind, filter > 0 && filter < 1000 ? filter : -1);
        GridMenu grid = (GridMenu) bag.getChild2(93005);
        fillGrid(grid, this.pool, start);
        this.poolStart = start > 0 ? start : 0;
        if (marked) {
            bag.notifySelected(93005);
        }
        updateDetail(bag);
    }

    /**
     * The item picked on window 93 goes to the window that opened the picker: the append window
     * 67 and the fusion window 58 take it as their slot's item, any other owner as the pick
     * event (1930000000) it reads with getSelectedItem; the picker closes.
     */
    public final void returnPick(Screen page) {
        Screen owner = pickOwner;
        Item item = getSelectedItem();
        if (item == null || owner == null) {
            return;
        }
        if (owner.typeId == 67000) {
            GameEngine.addItemToSlot(item);
        } else if (owner.typeId == 58000) {
            GameEngine.onItemSelected(item);
        } else {
            WindowManager.getInstance().closeWndById(93);
            owner.onEvent(1930000000, page);
        }
    }

    public final void open(int kind, Screen owner, boolean marked, String[] labels, boolean wait, short start, int filter, int columns) {
        open(kind, owner, marked, labels, wait, start, filter);
    }

    /**
     * True when the item is the pending one (the item of the automatic reply, which the trade
     * window warns about before taking it); with confirmed set, that setting is emptied.
     */
    public static boolean checkItem(Item item, boolean confirmed) {
        boolean pending = item != null && item == getInstance().pendingItem;
        if (pending && confirmed) {
            getInstance().pendingItem = null;
        }
        return pending;
    }

    public final int countPending(Screen page) {
        return this.pendingItem == null ? 0 : 1;
    }

    /**
     * Shows the pending item in the given cell of the page.
     */
    public final void attachItem(Screen page, Widget container, int count) {
        if (count <= 0 || this.pendingItem == null || !(container instanceof LabelItem)) {
            return;
        }
        ((LabelItem) container).setEventAndIcon(this.pendingItem);
    }

    /**
     * Turns a paged item grid to the given page: grid gridId shows the listed items from that
     * page on, and the title "current/total" gets the new page.
     */
    public final void applyMove(Screen page, int current, int position, int gridId) {
        Widget w = page.getChild2(gridId);
        if (!(w instanceof GridMenu) || this.pool == null || page.title == null) {
            return;
        }
        GridMenu grid = (GridMenu) w;
        int start = (position - 1) * grid.items4.length;
        fillGrid(grid, this.pool, start);
        this.poolStart = start > 0 ? start : 0;
        int total = Integer.parseInt(page.title.substring(page.title.indexOf("/") + 1));
        MenuController2.setProgressText(page, position, total);
    }

    // ---- menus ----

    /**
     * Fills a vertical menu with the labels, resets its focus and sets whether it shows; a shown
     * list (window 6's options) takes the digit keys for its rows (mode 1: ActionPage
     * .handleItemAction, numbered as window 6's own key case numbers them).
     */
    public static void setupMenu(ChargeItem menu, Object owner, boolean marked, String[] labels) {
        if (menu == null) {
            return;
        }
        // Without labels the menu keeps the entries its layout gave it.
        if (labels != null) {
            menu.setItems(labels);
        }
        menu.setFocusIndex(0);
        menu.setMarked(marked);
        menu.mode = (byte) (marked ? 1 : 0);
    }

    /**
     * Sets up a window this module fills (the message list 22, the chat windows).
     */
    public static void showMenu(Screen page) {
        refresh(page);
    }

    /**
     * Option menu of the page: the given labels, or the page's commands.
     */
    public static void showMenu(Screen page, int childId, int x, String[] labels) {
        if (labels == null) {
            labels = page.commands;
        }
        if (labels == null) {
            return;
        }
        NetMessageHandler.showOptionMenu(x, -1, 1, 34, 0, labels, page);
        pendingMenu = page;
    }

    /**
     * Window 23 (system settings) as it opens: its choices show the current settings.
     */
    public static void openMenu(Screen page, int mode) {
        ((ChargeItem) page.getChild2(23001)).setFocusIndex(MainGameScreen.chatLineLimit);
        ((ChargeItem) page.getChild2(23002)).setFocusIndex(MainGameScreen.teamVisible ? 0 : 1);
        ((ChargeItem) page.getChild2(23003)).setFocusIndex(MainGameScreen.statusVisible ? 0 : 1);
    }

    /**
     * Window 80 (team members) as it opens: drops a pending option menu and lists the members.
     */
    public static void closeMenu(Screen page) {
        pendingMenu = null;
        GameMenuHandler.fillTeamList(page);
    }

    public static void resetScroll(Screen page) {
        Widget w = page.getActiveChild();
        if (w instanceof GridMenu) {
            ((GridMenu) w).setCursor(0);
        }
    }

    public static void prepareScreen(Screen page) {
        page.title = null;
        getInstance().pool = null;
        selectedItem = null;
    }

    // ---- window handlers ----

    public static void showGroupD(Screen page) {
        WindowManager.getInstance().closeWndById(page.typeId / 1000);
    }

    /**
     * Window 87: back from a group to the group list.
     */
    public static void showGroupF(Screen page) {
        page.cursor = getInstance().savedState;
    }

    public static void handleConfirm(Screen page) {
        sendCommand(page, getInstance().pendingItem == null ? 0 : getInstance().pendingItem.id);
    }

    public final void handleInput(int key, Screen page) {
        handleKey(page, key);
    }

    public static void handleMotionSet(HuntingUnit mount) {
        Screen page = WindowManager.getInstance().findWnd(112);
        if (page != null) {
            page.setItem(1, new IntItem(mount.getId()));
        }
        WindowManager.getInstance().closeWndById(47);
    }

    /**
     * Window 80 and others: the grid cursor moves with the keys and confirm sends the choice.
     */
    public final void handleKey(Screen page, int key) {
        if (key == Config.keyCodes[6] || key == Config.keyCodes[1]) {
            Widget w = page.getActiveChild();
            sendCommand(page, w instanceof GridMenu ? ((GridMenu) w).indices[0] : 0);
        } else if (key == Config.keyCodes[0]) {
            WindowManager.getInstance().closeWndById(page.typeId / 1000);
        }
    }

    public final void openBag(Screen page) {
        open(1, page, true, null, true, (short) 0, -1);
    }

    public final void openDetail(Screen page) {
        Item item = getSelectedItem();
        if (item != null) {
            WindowManager.getInstance().openTipWnd(item.name, item.description);
        }
    }

    /** Chat modes 1 and 5 talk to one player. */
    private static boolean isPrivate() {
        return state == 1 || state == 5;
    }

    /**
     * Window 21: sends the typed text as chat 2026, to the addressee in 21001 when the window is
     * in a private mode; with no text yet it opens the text box.
     */
    public final void openSummon(Screen page) {
        boolean direct = isPrivate();
        TextCell input = (TextCell) page.getChild2(direct ? 21010 : 21001);
        if (input == null) {
            return;
        }
        String text = input.getText().toString();
        if (text.length() == 0) {
            // An empty line first takes the text from the phone's text box.
            InputBox.showInput(Config.otherStrings[373], input.getMaxSize(), TextCell.mapConstraint(input.settings[1]), "", page);
            return;
        }
        String to = "";
        if (direct && page.getChild2(21001) != null) {
            to = ((TextCell) page.getChild2(21001)).getText().toString();
        }
        String me = GameWorld.player == null ? "" : GameWorld.player.getTitle();
        Network.send(2026, text, to, me);
        this.chatItems.addElement(buildText(me, text));
        if (direct) {
            this.readMessages.addElement(new String[]{me, text});
        }
        input.setText("");
        handleAction(21, page);
    }

    public final void sellItem(Screen page) {
        if (pickOwner != null) {
            // A choice of the picker's menu: the first takes the item, the other shows it.
            if (pickLabels[0].equals(NetMessageHandler.getSelectedText(10))) {
                returnPick(page);
            } else {
                openDetail(page);
            }
            return;
        }
        Item item = getSelectedItem();
        if (page == null || item == null) {
            return;
        }
        Messenger.getInstance();
        Messenger.sendPacket(1608, new ShortValue((short) 2), new IntItem(page.getId()), new IntItem(item.id));
    }

    public final void closePanel(Screen page) {
        WindowManager.getInstance().closeWndById(page.typeId / 1000);
    }

    public final void closeList(Screen page) {
        WindowManager.getInstance().closeWndById(page.typeId / 1000);
    }

    public final void confirmSelect(Screen page) {
        Widget w = page.getActiveChild();
        int index = w instanceof GridMenu ? ((GridMenu) w).indices[0] : 0;
        if (index >= 0 && index < this.readMessages.size()) {
            String[] m = (String[]) this.readMessages.elementAt(index);
            openChat(m[0], WindowManager.getInstance().getOrOpenWnd(21), 1);
        }
    }

    public final void confirmDetail(Screen page) {
        if (pickOwner == null) {
            sellItem(page);
        } else if (pickLabels == null) {
            returnPick(page);
        } else {
            showMenu(page, page.getId(), -1, pickLabels);
        }
    }

    public final void confirmAmount(Screen page) {
        sendCommand(page, page.getItem(2) == null ? 0 : page.getItem(2).getValue());
    }

    public final void confirmPickup(Screen page) {
        sendCommand(page, 0);
    }

    public final void updateList(Screen page) {
        refreshList(-1, page);
    }

    public final void updateDetail(Screen page) {
        lookupItem(page, this.pool, page.getId(), page.typeId + 4, false, false);
    }

    /**
     * Window 23: the choices become the settings; Back saves them.
     */
    public final void applySettings(Screen page) {
        MainGameScreen.chatLineLimit = ((ChargeItem) page.getChild2(23001)).focusIndex;
        MainGameScreen.teamVisible = ((ChargeItem) page.getChild2(23002)).focusIndex == 0;
        MainGameScreen.statusVisible = ((ChargeItem) page.getChild2(23003)).focusIndex == 0;
    }

    public final void linkPages(Screen page, Screen target) {
        page.setItem(1, target);
    }

    public final void refreshPick(Screen page) {
        getSelectedItem();
    }

    public final void finishPick(Screen page) {
        Item item = getSelectedItem();
        if (item != null && pickOwner != null) {
            pickOwner.setItem(2, item);
        }
        WindowManager.getInstance().closeWndById(page.typeId / 1000);
    }

    /**
     * Window 278 (automatic battle settings): the player's auto-battle choices fill its controls.
     */
    public final void showSettings(Screen page) {
        GameWorld.player.fillMenu((ActionPage) page);
    }

    /**
     * Window 21 keys: confirm sends the typed text, key 8 shows the chat step again.
     */
    public final void onListKey(int key, Screen page) {
        if (key == Config.keyCodes[6]) {
            openSummon(page);
        } else if (key == Config.keyCodes[8]) {
            setStep(this.stepValue);
        }
    }

    /**
     * Window 22 keys: confirm opens the chat with the chosen sender, back closes the list.
     */
    public final void onDetailKey(int key, Screen page) {
        if (key == Config.keyCodes[6] || key == Config.keyCodes[1]) {
            confirmSelect(page);
        } else if (key == Config.keyCodes[0]) {
            closeList(page);
            return;
        }
        updateList(page);
    }

    public final void prepareLines(Screen page) {
        if (this.lines != null) {
            return;
        }
        Vector text = new Vector();
        for (int i = 0; i < this.readMessages.size(); i++) {
            String[] m = (String[]) this.readMessages.elementAt(i);
            text.addElement(buildText(m[0], m[1]));
        }
        this.lines = GameUtil.wrapText(text, -1, page.width - 30);
    }

    /**
     * The text has scrolled off: the lines are dropped and the window closes.
     */
    public final void flushLines(Screen page) {
        this.lines = null;
        WindowManager.getInstance().closeWndById(page.typeId / 1000);
    }

    // ---- window open and close hooks ----

    /**
     * Called when a window opens; returns true when this module set the window up.
     */
    public final boolean handleAction(int index, Screen page) {
        switch (index) {
            case 16:
                showList(16, 1, this.chatItems, page);
                return true;
            case 21:
                // Private modes list the messages read; the others the chat lines.
                if (isPrivate()) {
                    refreshList(21003, page);
                } else {
                    showList(21003, 1, this.chatItems, page);
                }
                return true;
            case 22:
                openPanel(page, "");
                return true;
            case 10:
                MenuController2.showCreationPanel(page);
                return false;
            default:
                return false;
        }
    }

    /**
     * Called when a window closes; drops what the module kept for it.
     */
    public final void clear(int index) {
        if (index == 93) {
            this.pool = null;
            pickOwner = null;
        } else if (index == 21 || index == 22) {
            state = 0;
        }
    }

    /**
     * Notice records (GameMenuHandler's record list): at most five Variant[] rows, [0] key, [1]
     * caption, [2] text, [3] count, [4] and [5] request values, [6] viewed flag (1 = viewed). Null
     * when there are none.
     */
    public static Vector records;

    /** Cleared when the input window 1 closes. */
    public static boolean active;

    /** Session object of the input window 1; dropped when that window closes. */
    public Object session;

    /**
     * Colour code put after "*" in front of the player's own chat lines (window 3 input); 0 is
     * the default text colour.
     */
    public static String channelTag = "0";

    /** The chat line to send: the prefix, unless the body already starts with it, then the body. */
    public static String compose(String prefix, String body) {
        if (prefix == null || prefix.length() == 0 || body.startsWith(prefix)) {
            return body;
        }
        return prefix + body;
    }

    /** Chat text goes out as typed. */
    public static String encode(String text) {
        return text;
    }
}
