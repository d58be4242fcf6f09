package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// global game state, vector pools, sprite caches, initialization

public final class GameWorld {

    /**
     * Filled by initCollections with 24 separate loads of one sprite resource, element i showing
     * frame i.
     */
    public static Sprite[] spriteFrames;
    // player character state
    public static AutoHuntPanel player;
    public static BattleUnit activeUnit;
    public static Vector itemEntries;
    public static Vector entryList;
    public static Vector entryMap;
    public static AnimSet animStore;
    /**
     * Id index over Items made by createEntry; getEntryById reads only this index, and a full
     * resetAll clears it.
     */
    private static AnimSet itemIndex = new AnimSet();
    public static Vector itemList;      // CharacterState objects
    public static Vector groupList;     // BattleUnit objects (groups)
    public static Vector selectedObjects = new Vector();
    public static Vector cachedGroups = new Vector();
    public static Vector cachedEntries = new Vector();
    public static AnimSet valueMap = new AnimSet();
    public static Vector markedObjects;
    public static Vector companionList;
    public static Vector pendingList;
    public static Vector extraList;
    public static Vector objectList;
    public static Vector commandQueue;
    public static Vector handlerList;   // HuntingUnit objects
    public static Vector eventList;
    public static Vector slotList;
    public static Vector slotGroups;
    public static ChildList childStore = new ChildList();
    public static Vector statusList;
    public static Vector taskList;
    public static Vector unitList;
    public static Vector recipients;
    public static Variant[] slotValues;
    public static Image icon;
    public static String emptyText = "";
    public static Vector windowList;
    public static Vector messageList;
    public static boolean flagReady = true;
    public static Vector spareList;
    public static Variant activeSlot;
    public static Vector sceneList;
    public static Vector actorList;
    public static Variant[] backupSlots;
    public static Vector bufferList;
    public static Vector chatList;
    /**
     * Computed when the class initializes, so Config.smallFont must already exist before
     * GameWorld is first touched.
     */
    public static int cjkWidth = Config.smallFont.stringWidth("\u56fd");
    public static Vector detailList;
    public static Sprite headerRecord;
    public static int counter = 0;

    // byte buffers for the preloaded data files
    public static byte[] dataA;
    public static byte[] dataB;
    public static byte[] dataC;
    public static byte[] dataD;
    public static byte[] dataE;
    public static byte[] dataF;
    public static byte[] dataG;
    public static byte[] dataH;

    public static AnimSet storeA = new AnimSet();
    public static AnimSet storeB = new AnimSet();
    public static AnimSet storeC = new AnimSet();

    public static Sprite recordA;
    public static Sprite recordB;
    public static Sprite recordC;
    public static Sprite recordD;
    public static Vector effectList;
    public static AnimSet listCache;
    /**
     * Ids already requested by requestList. An id stays recorded across resetAll, so each id is
     * requested at most once.
     */
    private static IntVector idTracker;

    static {
        new AnimSet();
        new AnimSet();
        new AnimSet();
        new AnimSet();
        new AnimSet();
        recordA = null;
        recordB = null;
        recordC = null;
        recordD = null;
        new AnimSet();
        effectList = new Vector();
        new AnimSet();
        listCache = new AnimSet();
        idTracker = new IntVector();
        new IntVector();
    }

    // initialize all global collections
    public static void initCollections() {
        eventList = new Vector();
        entryList = new Vector(2);
        entryMap = new Vector(2);
        animStore = new AnimSet();
        itemEntries = new Vector(2);
        itemList = new Vector(2);
        groupList = new Vector(2);
        markedObjects = new Vector(2);
        new Vector(2);
        pendingList = new Vector(2);
        extraList = new Vector(2);
        slotList = new Vector(7);
        companionList = new Vector();
        bufferList = new Vector();
        chatList = new Vector();
        new Vector(2);
        objectList = new Vector(2);
        commandQueue = new Vector(2);
        handlerList = new Vector();
        statusList = new Vector(2);
        taskList = new Vector(2);
        unitList = new Vector(2);
        recipients = new Vector(2);
        slotValues = new Variant[5];
        windowList = new Vector();
        messageList = new Vector();
        headerRecord = Sprite.loadSprite("6930000", Config.pathParts[3], 0);
        headerRecord.setFrame(0);
        sceneList = new Vector();
        actorList = new Vector();
        spriteFrames = new Sprite[24];
        // Each element is its own sprite object, so setting frame i on one does not change the
        // others.
        for (int i = 0; i < 24; i++) {
            spriteFrames[i] = Sprite.loadSprite("5530000", Config.pathParts[3], 0);
            spriteFrames[i].setFrame(i);
        }
    }

    // reset game state; full reset also clears player, lists and caches
    public static void resetAll(boolean fullReset) {
        RecordStoreUtil.clearCachedFiles(false);
        GameEngine.getInstance().enabled = false;
        if (fullReset) {
            counter = 0;
            Network.connection.reset();
            MenuController2.getInstance().lastTitle = null;
            MenuController2.getInstance().levelValues = null;
            MenuController2.getInstance();
            MenuController2.getInstance();
            MenuController2.getInstance();
            MenuController2.getInstance();
            MenuController2.getInstance();
            MenuController.getInstance().lastTime = 0L;
            MenuController.getInstance().count = 0;
            MenuController2.getInstance();
            MainGameScreen.bottomBarVisible = true;
            messageList = null;
            messageList = new Vector(1);
            GameEngine.savedState = null;
            player = null;
            entryList = null;
            entryMap = null;
            // Cleared before the reference is dropped, so any other holder of the old set sees it
            // empty.
            animStore.clear();
            animStore = null;
            entryList = new Vector(2);
            entryMap = new Vector(2);
            animStore = new AnimSet();
            pendingList = null;
            pendingList = new Vector(2);
            chatList = null;
            chatList = new Vector(2);
            // Emptied in place rather than replaced, so references held elsewhere stay valid and
            // see the empty list.
            bufferList.removeAllElements();
            itemEntries = null;
            itemEntries = new Vector(2);
            itemIndex.clear();
            backupSlots = null;
            AutoHuntPanel.paused = false;
            AutoHuntPanel.ready = false;
            Config.autoInviteOn = false;
            Config.rejectOn = false;
            MenuController.getInstance().reset();
            slotList.removeAllElements();
            handlerList.removeAllElements();
            eventList.removeAllElements();
            statusList.removeAllElements();
            taskList.removeAllElements();
            MainGameScreen.clanFlags = 0;
            activeSlot = null;
            unitList.removeAllElements();
            slotValues = null;
            GameEngine.getInstance().selectedUnit = null;
            NetMessageHandler.getInstance().setFlag(-1, true);
            flagReady = true;
            sceneList.removeAllElements();
            actorList.removeAllElements();
            MenuController2.getInstance().resetCountdown();
            Glyph.imageCache.clear();
            // keep the three frames 760702-760704 across the cache reset
            Vector kept = new Vector();
            // The cache is cleared only when 760702 is cached; otherwise frameCache keeps all its
            // entries. The three values are put back under their own keys.
            if (Glyph.frameCache.get(760702) != null) {
                kept.addElement(Glyph.frameCache.get(760702));
                kept.addElement(Glyph.frameCache.get(760703));
                kept.addElement(Glyph.frameCache.get(760704));
                Glyph.frameCache.clear();
                Glyph.frameCache.put(760702, kept.elementAt(0));
                Glyph.frameCache.put(760703, kept.elementAt(1));
                Glyph.frameCache.put(760704, kept.elementAt(2));
            }
            GameUtil.imageCache.clear();
        }
        // Runs on both reset modes. These lists are replaced rather than emptied, so code still
        // holding an old vector keeps its old contents.
        activeUnit = null;
        itemList = null;
        itemList = new Vector(2);
        groupList = null;
        groupList = new Vector(2);
        markedObjects = null;
        markedObjects = new Vector(2);
        companionList = null;
        companionList = new Vector(2);
        objectList = null;
        objectList = new Vector(2);
        commandQueue = null;
        commandQueue = new Vector(2);
        commandQueue.removeAllElements();
        NetMessageHandler.getInstance().setFlag(1, false);
        NetMessageHandler.getInstance().setFlag(128, true);
        recipients = null;
        MapManager.getInstance().monsters = null;
        recipients = new Vector(2);
        new Vector(2);
        MapManager.getInstance().drawables = null;
        MapManager.getInstance().drawables = new Vector(5);
        windowList = new Vector(5);
        Glyph.preloadImages();
        Sprite.dataCache.clear();
        Sprite.intCache.clear();
        Sprite.byteCache.clear();
        Sprite.spriteCache.clear();
        GameEngine.getInstance().resetLoading();
    }

    // remove the item with the given id from a vector
    public static void removeEntryFromVector(int id, Vector entries) {
        if (entries != null) {
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                Item entry = (Item) entries.elementAt(i);
                if (entry.id == id) {
                    entries.removeElementAt(i);
                    break;
                }
            }
        }
    }

    // search for item in vector by id
    public static Item findEntryInVector(int id, Vector entries) {
        // Returns the first match, or null when the vector is null or holds no such id.
        if (entries != null) {
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                Item entry = (Item) entries.elementAt(i);
                if (entry.id == id) {
                    return entry;
                }
            }
        }
        return null;
    }

    // search for item by code (long comparison)
    public static Item findEntryByLong(long code, Vector entries) {
        // Same as findEntryInVector, but matches the long code field instead of id.
        if (entries != null) {
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                Item entry = (Item) entries.elementAt(i);
                if (entry.code == code) {
                    return entry;
                }
            }
        }
        return null;
    }

    // add item to vector if not already present by id
    public static void addUniqueEntry(Item item) {
        // Duplicates by id are dropped: the entry already stored is kept and the new one
        // discarded. itemEntries must exist, so initCollections has to have run.
        Item existing = null;
        for (int i = 0; i < itemEntries.size(); i++) {
            if (((Item) itemEntries.elementAt(i)).id == item.id) {
                existing = (Item) itemEntries.elementAt(i);
                break;
            }
        }
        if (existing == null) {
            itemEntries.addElement(item);
        }
    }

    // remove item by id from vector, update flags
    public static void removeEntryById(int id) {
        int size = itemEntries.size();
        // Set when the removed entry's stock has bit 8; only then is flagReady recomputed below.
        // The popup mode is reset only when something was removed.
        boolean hadFlag = false;
        for (int i = 0; i < size; i++) {
            Item entry = (Item) itemEntries.elementAt(i);
            if (entry.id == id) {
                if (GameEngine.hasBit(entry.stock, 8)) {
                    hadFlag = true;
                }
                itemEntries.removeElementAt(i);
                MenuController2.getInstance().setPopupMode(0);
                break;
            }
        }
        // ready again once no remaining entry carries bit 8
        if (!flagReady && hadFlag) {
            int remaining = itemEntries.size();
            if (remaining == 0) {
                flagReady = true;
            }
            // The loop stops at the first remaining entry with bit 8, so with entries left flagReady
            // turns true only if it reaches the last index. With three entries and none flagged, i runs 0, 1, 2
            // and sets it at 2; if entry 1 is flagged, it stops at 1.
            for (int i = 0; i < remaining
                    && !GameEngine.hasBit(((Item) itemEntries.elementAt(i)).stock, 8); i++) {
                if (i == remaining - 1) {
                    flagReady = true;
                }
            }
        }
    }

    // get item by id from map
    public static Item getEntryById(int id) {
        return (Item) itemIndex.get(id);
    }

    // find character state by id
    public static CharacterState findItemById(int id) {
        // Matches on getId() and scans from the end, so with duplicate values the latest added
        // state wins.
        for (int i = itemList.size() - 1; i >= 0; i--) {
            CharacterState state = (CharacterState) itemList.elementAt(i);
            if (state.getId() == id) {
                return state;
            }
        }
        return null;
    }

    // get or create character state
    public static CharacterState getOrCreateItem(int id, int kind, int extra) {
        CharacterState state = findItemById(id);
        if (state == null) {
            state = new CharacterState(kind);
            // The request is skipped when kind/100 is 7529 and recordB is already loaded, or when
            // kind/100000 is 1 or 2. Example: 752901/100 = 7529; 150000/100000 = 1. The state
            // joins itemList either way.
            if ((kind / 100 != 7529 || recordB == null)
                    && (kind / 100000 != 1)
                    && (kind / 100000 != 2)) {
                MessageSender.getInstance().enqueueRequest(kind, extra, state);
            }
            itemList.addElement(state);
        }
        return state;
    }

    // remove character state and clean up associated entities
    public static void removeItemById(int id) {
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            CharacterState state = (CharacterState) itemList.elementAt(i);
            if (state.getId() == id) {
                // Clears the shared target first, so it is not left pointing at a state being
                // removed.
                if (MapObject.selectedTarget != null && MapObject.selectedTarget.getId() == id) {
                    MapObject.selectedTarget = null;
                }
                itemList.removeElementAt(i);
                int companionCount = companionList.size();
                // Only the first companion with the same value is removed. The outer loop returns
                // right after its own removal, so its stale size is never used again.
                for (int j = 0; j < companionCount; j++) {
                    CharacterState companion = (CharacterState) companionList.elementAt(j);
                    if (companion.getId() == id) {
                        companionList.removeElementAt(j);
                        MapManager.getInstance().refreshObject(companion, true);
                        break;
                    }
                }
                MapManager.getInstance().refreshObject(state, true);
                return;
            }
        }
    }

    // clear all items from the registry
    public static void clearItems() {
        itemList.removeAllElements();
        groupList.removeAllElements();
        MapManager.getInstance().drawables.removeAllElements();
        MapManager.getInstance().visibleObjects.removeAllElements();
        selectedObjects.removeAllElements();
    }

    // find group by id
    public static BattleUnit findGroupById(int id) {
        // Non-BattleUnit elements are skipped here, but removeObjectById casts each element to
        // MapObject and releaseHandlerById to BattleUnit, so groupList must hold only BattleUnits.
        for (int i = 0; i < groupList.size(); i++) {
            Object element = groupList.elementAt(i);
            if (element instanceof BattleUnit) {
                BattleUnit unit = (BattleUnit) element;
                if (unit.getId() == id) {
                    return unit;
                }
            }
        }
        return null;
    }

    // get or create group
    public static BattleUnit getOrCreateGroup(int id, String name, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7) {
        BattleUnit unit = findGroupById(id);
        if (unit == null) {
            unit = new BattleUnit(arg4, arg5, id, name, arg7);
            groupList.addElement(unit);
            // Added objects are refreshed with false and removed ones with true throughout this
            // class.
            MapManager.getInstance().refreshObject(unit, false);
        }
        return unit;
    }

    // add group to registry
    public static void addGroup(BattleUnit unit) {
        int id = unit.getId();
        // Unlike getOrCreateGroup, this adds without refreshing MapManager.
        if (findGroupById(id) == null) {
            groupList.addElement(unit);
        }
    }

    // check if an object with the id is in the selected list
    public static boolean isSelected(int id) {
        int size = selectedObjects.size();
        for (int i = 0; i < size; i++) {
            MapObject object = (MapObject) selectedObjects.elementAt(i);
            if (object.getId() == id) {
                return true;
            }
        }
        return false;
    }

    // remove object by id from the group list and the selection lists
    public static void removeObjectById(int id) {
        int size = groupList.size();
        for (int i = 0; i < size; i++) {
            MapObject object = (MapObject) groupList.elementAt(i);
            if (object.getId() == id) {
                groupList.removeElementAt(i);
                selectedObjects.removeElement(object);
                markedObjects.removeElement(object);
                MapManager.getInstance().refreshObject(object, true);
                break;
            }
        }
    }

    // get the hunting unit attached to the object with the id
    public static HuntingUnit getHandlerById(int id) {
        // Id 0 means no object. player must be set; it is null until assigned and again after a
        // full reset.
        if (id == 0) {
            return null;
        }
        if (id == player.getId()) {
            return player.huntingUnit;
        }
        int size = groupList.size();
        for (int i = 0; i < size; i++) {
            MapObject object = (MapObject) groupList.elementAt(i);
            if (object.getId() == id) {
                return object.huntingUnit;
            }
        }
        return null;
    }

    // detach the hunting unit from the object with the id
    public static void releaseHandlerById(int id) {
        if (id == 0) {
            return;
        }
        if (id == player.getId()) {
            // MapManager is refreshed with the unit before the link is cleared, so it still
            // receives the outgoing hunting unit.
            MapManager.getInstance().refreshObject(player.huntingUnit, true);
            player.huntingUnit = null;
            return;
        }
        int size = groupList.size();
        for (int i = 0; i < size; i++) {
            BattleUnit unit = (BattleUnit) groupList.elementAt(i);
            if (unit.getId() == id) {
                MapManager.getInstance().refreshObject(unit.huntingUnit, true);
                unit.huntingUnit = null;
                break;
            }
        }
    }

    // attach the first handler with attribute 7 set to the player
    public static void selectHandler() {
        // Attaches only the first handler whose attribute 7 is 1; if none matches,
        // player.huntingUnit is left unchanged. player must be set.
        int size = handlerList.size();
        for (int i = 0; i < size; i++) {
            HuntingUnit handler = (HuntingUnit) handlerList.elementAt(i);
            if (handler.readInt(7) == 1) {
                handler.attachTo(player.facing, player.x,
                        player.y, player);
                player.huntingUnit = handler;
                MapManager.getInstance().refreshObject(handler, false);
                break;
            }
        }
    }

    // reset all slot values to -1
    public static void resetSlots() {
        // A null array is a no-op, but every element must be set: initCollections creates the
        // array with five null elements.
        if (slotValues == null) {
            return;
        }
        int length = slotValues.length;
        for (int i = 0; i < length; i++) {
            slotValues[i].setIntHook(-1);
        }
    }

    // create entry in vector pool
    public static Item createEntry(int arg0, int id, int arg2, Vector entries) {
        // Also indexes the entry by id, which is the only way getEntryById can find it.
        Item entry = new Item(arg0, id, arg2);
        entries.addElement(entry);
        itemIndex.put(id, entry);
        return entry;
    }

    // load data from resource files
    public static void loadDataFiles() {
        Sprite sprite = Sprite.getSprite(1001, 0, 0);
        // This order fixes the switch cases below: index 0, file 1001, fills dataA and storeA,
        // through index 7, file 1035, for dataH.
        String[] names = new String[]{"1001", "1011", "1021", "1031", "1032", "1033", "1034", "1035"};
        try {
            for (int i = 0; i < names.length; i++) {
                InputStream stream = GameUtil.openResource(Config.pathParts[3] + names[i] + ".dat");
                // two-byte little-endian length, plus one
                int length = stream.read();
                // Example: first bytes 0x34 then 0x12 give 0x1234 = 4660, so a 4661-byte buffer.
                length |= stream.read() << 8;
                byte[] data = new byte[length + 1];
                new DataInputStream(stream).readFully(data);
                // One sprite object is reused for every file; only the indexes of the first three
                // files are kept, in storeA to storeC.
                switch (i) {
                    case 0:
                        dataA = data;
                        sprite.data = dataA;
                        storeA = sprite.buildIndex();
                        break;
                    case 1:
                        dataB = data;
                        sprite.data = dataB;
                        storeB = sprite.buildIndex();
                        break;
                    case 2:
                        dataC = data;
                        sprite.data = dataC;
                        storeC = sprite.buildIndex();
                        break;
                    case 3:
                        dataD = data;
                        sprite.data = dataD;
                        sprite.buildIndex();
                        break;
                    case 4:
                        dataE = data;
                        sprite.data = dataE;
                        sprite.buildIndex();
                        break;
                    case 5:
                        dataF = data;
                        sprite.data = dataF;
                        sprite.buildIndex();
                        break;
                    case 6:
                        dataG = data;
                        sprite.data = dataG;
                        sprite.buildIndex();
                        break;
                    case 7:
                        dataH = data;
                        sprite.data = dataH;
                        sprite.buildIndex();
                        break;
                }
                stream.close();
            }
            // Reached only if all eight files load. After an IOException these records and
            // slotGroups stay unset, and containsSlotGroup then has no vector to scan.
            recordA = Sprite.getSprite(100, 0, 0);
            recordC = Sprite.getSprite(200, 0, 0);
            recordD = Sprite.getSprite(1001, 0, 0);
            slotGroups = new Vector();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // check if a specific slot group exists
    public static boolean containsSlotGroup(Variant[] slots) {
        // Compares array identity, not contents, so an equal copy does not match.
        for (int i = 0; i < slotGroups.size(); i++) {
            if (slotGroups.elementAt(i) == slots) {
                return true;
            }
        }
        return false;
    }

    // get the cached unit for a template id, creating it from the template table
    public static BattleUnit getTemplateUnit(int templateId) {
        int size = cachedGroups.size();
        for (int i = 0; i < size; i++) {
            BattleUnit unit = (BattleUnit) cachedGroups.elementAt(i);
            if (unit.templateId == templateId) {
                return unit;
            }
        }
        // Unknown template ids return null and nothing is cached.
        AnimSet record = (AnimSet) BattleUnit.templates.get(templateId);
        if (record == null) {
            return null;
        }
        int kind = ((IntItem) record.get(2)).value;
        int extra = ((IntItem) record.get(14)).value;
        BattleUnit unit = new BattleUnit(kind);
        unit.name = ((BalanceMessage) record.get(1)).getText();
        MessageSender.getInstance().enqueueRequest(kind, extra, unit);
        // The cache is matched on field 16, so a later call hits only when that field equals the
        // id the template is stored under. Otherwise a new unit and request are made on each call.
        unit.templateId = ((IntItem) record.get(16)).value;
        cachedGroups.addElement(unit);
        return unit;
    }

    // hand a loaded sprite to every cached unit of the given kind
    public static BattleUnit assignSprite(int kind, Sprite sprite) {
        // Kind 7529 only stores the sprite in recordB, which lets getOrCreateItem skip requests
        // for kinds whose value divided by 100 is 7529. Always returns null.
        if (kind == 7529) {
            recordB = sprite;
            return null;
        }
        int size = cachedGroups.size();
        for (int i = 0; i < size; i++) {
            BattleUnit unit = (BattleUnit) cachedGroups.elementAt(i);
            AnimSet record = (AnimSet) BattleUnit.templates.get(unit.templateId);
            int unitKind = record != null ? ((IntItem) record.get(2)).value : 0;
            if (unit != null && record != null && unitKind == kind) {
                unit.sprite = sprite;
                unit.applySprite();
            }
        }
        return null;
    }

    // get a cached list, requesting it once from the server when missing
    public static Vector requestList(int id) {
        Vector list = (Vector) listCache.get(id);
        // The first call for a missing id returns null and sends one request. Callers must ask
        // again later, once the list is in listCache.
        if (list == null && idTracker.indexOf(id) == -1) {
            Messenger.getInstance();
            Messenger.sendPacket(1103, new ShortValue((short) 27), new IntItem(id));
            idTracker.addElement(id);
        }
        return list;
    }

    // ask whether to switch to the simplified mode when the game lags
    public static void showSimplifyPrompt() {
        // Shown only while slowMotionEnabled; the two buttons use keys 72 and 73 above
        // wndIdToKey(3).
        if (MainGameScreen.slowMotionEnabled) {
            WindowManager.getInstance()
                    .openDialog(
                            "\u73b0\u5728\u6e38\u620f\u6bd4\u8f83\u5361\u662f\u5426\u5207\u6362\u5230\u7cbe\u7b80\u6a21\u5f0f\u63d0\u9ad8\u6548\u7387?",
                            "",
                            WindowManager.wndIdToKey(3) + 72,
                            WindowManager.wndIdToKey(3) + 73,
                            false, MainGameScreen.getInstance(), null);
        }
    }

    /** Players asking to join the team: Variant[] rows, emptied when the team is cleared. */
    public static Vector applicants = new Vector();

    /** The unitList row (Variant[]) of the team leader, or null when there is no team. */
    public static Variant[] leader;

    /** Team records shown in grid 81013, at most six Variant[] rows: the applicants. */
    public static Vector teamRecords = applicants;

    /** A request field kept for the next 1023/4 team request; null once it has been sent. */
    public static Variant pendingRequest;

    /** Recipe rows (Variant[]: [0] id, [1] name, [2] category, ...) listed by the composition screen. */
    public static Vector entries;

    /** Relation list rows (Variant[]) of window 12: tab 0 (friends) and tab 2. */
    public static Vector contactList = new Vector();
    public static Vector secondaryList = new Vector();

    /** Entries whose count picks the title prefix of the naming dialog (2 to 5 entries). */
    public static Vector bList = new Vector();

    /** Shortcut rows (Variant[]: [0] id, [3] window id, [4] % 10 kind) of the two shortcut bars. */
    public static Vector shortcuts = new Vector();
    public static Vector altShortcuts = new Vector();

    /** The player's skill rows (Variant[]: [1] skill id, [7] target rule, [12] cooldown ms). */
    public static Vector skillEntries = new Vector();

    /** The player's carried mounts and guards (HuntingUnit objects), beside handlerList. */
    public static Vector pList = new Vector();

    /** True when the player's skill filter lets the skill (id in field 1) be used. */
    public static boolean canUseSkill(Variant[] skill) {
        return player.skillFilter == null || player.skillFilter.indexOf(skill[1].getValue()) != -1;
    }

    /** Units taken off the map while the player's status effect runs; cleared when it ends. */
    public static Vector removedUnits = new Vector();

    /**
     * Players shown on the area map (window 46), one Variant[] each: [1] name (a text value),
     * [2] kind (1 pink, 0 and 2 one colour, 3 another, 4 drawn with the map marker image), [3] x
     * and [4] y in map units.
     */
    public static Vector players = new Vector();

    /**
     * World mode; while it is not 0 the chat window (21) renews its item-0 time stamp at most every
     * 300 ms.
     */
    public static int mode = 0;

    /**
     * The customer-support page the start menu (109 + 4), window 110 and the in-game menu open
     * with platformRequest; the game's own site serves it.
     */
    public static String supportUrl = "http://wap.game.example";

    /**
     * Marked targets of the current skill rule, one Variant[] each with the unit id in [1];
     * GameUtil.selectTargets (target mode 3) keeps only map objects whose id is listed here.
     */
    public static Vector targetRules = new Vector();

    /** False from a map reset (MapManager.reset) until the world is set up again. */
    public static boolean loaded;

    public static void setLoaded(boolean value) {
        loaded = value;
    }

    /**
     * Guide rows that ActionPage.drawOverlays paints over the windows: each a Vector of Variant[]
     * steps ([0] type, [1] marker, [2] child id, [3]/[4] position, [5] cell), with the index of the
     * current step at size - 4 and the invert flag (a BoolItem) at size - 2. Null when there are none.
     */
    public static Vector rows;
}
