package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The client's inbound side and its typed send helpers.
 *
 * A packet is a u16 code followed by tagged fields, the same layout DataWriter writes:
 * 02 s8 (ByteValue), 03 s16 (ShortValue), 04 s32 (IntItem), 06 u16 length + UTF-8 bytes
 * (BalanceMessage), and, inbound only, 07 u16 length + raw bytes (a byte[] read with
 * Messenger.getBytes). handlePacket reads one packet, puts its fields in Messenger's
 * receivedItems (index 0 is the first field after the code; pendingItems holds the same
 * fields), and hands it to the handler the program has for it.
 *
 * Rule for the codes: the reply to a request carries that request's code (a request that
 * carries a short sub-code in its first field gets it back as the reply's first field), and a
 * push carries the number its handler switches on.
 *
 * Inbound codes:
 *   1010, 2000-2101, 2104  server events (push; the code is the event type NetMessageHandler's
 *                    handleServerEvent switches on): int code, str message, str sender,
 *                    str extra, int kind, int windowId
 *   1073             server list (reply to the client info 1073): byte n, then n rows of
 *                    str name, str key, byte status 0..3, int extra -> window 10
 *   1067             login reply: str "host:port" of the game server, then byte lines, as for
 *                    1090 (socket opened, window 10 enters the server and asks 1602); or the
 *                    server list with two leading fields: byte, byte, byte n, rows as in 1073
 *   1090             server chosen: str "host:port" of the game server, as for 1067, then
 *                    byte: the server's number of lines (GameEngine.lineCount)
 *   1602, 1001       role list / role created: byte n, then n rows of 21 fields (int roleId,
 *                    int level, int profession, byte sex, short face, str name, byte,
 *                    14 ints of parts, the last read by fillRolePreview as [20]; n is 3, an
 *                    empty slot has profession 0)
 *                    -> MenuController.roles, window 10 role view
 *   1081, 130        enter a map (role entered / map trigger): int mapId, str mapName,
 *                    short tileX, short tileY, int checksum, then the player's attribute list
 *                    (attribute i is field 5 + i; attribute 1 is the short portrait, 2 the
 *                    role id, 4 the name, 6 the faction and clan digits);
 *                    shows the loading window 61 (MapManager.reset) until the map is built,
 *                    then window 3. A map not cached with that checksum is asked with 1407.
 *   1005             another unit in sight (the position the client reports with 1005): int id,
 *                    str name, short tileX, short tileY, then its attribute list (attribute 0 the
 *                    id, as the player's) -> GameWorld's units on the map
 * Map area (units on the map, combat, NPC talk):
 *   1005             a known unit walks to the tile (and takes the attribute list when one is
 *                    sent: BattleUnit.loadAttributes); a new id 700000-999999 is an NPC, a type-8
 *                    object of GameWorld.getOrCreateItem with CharacterState's attributes (0 id,
 *                    1/2 position in pixels, 3 sprite kind, 4 action: 2 talks, 5 name, 13 title);
 *                    other ids are BattleUnits typed by their id (400001-699999 monsters, which
 *                    may be attacked: 6 HP, 7 full HP, 22 above 0 while alive; players 22-24
 *                    HP, full HP, MP); int id alone: the unit left sight; int id, short
 *                    attribute, value: one attribute of the player (its PK mode 49, which
 *                    GameEngine.canTarget and selectAndAttack read) or of a unit in sight
 *   1010             reply to talking (1010 int 0, int npc, x, y, short 0), one per dialogue
 *                    line: int 0, int npc, int 0, short count, byte value, byte type (1 the
 *                    NPC's words, 2 an option and its value, 3 an answer box, 100 the end and
 *                    the close control's value), str text -> handleTeamMessage, window 6
 *                    (told from the 1010 event by the int in its second field)
 *   2032             reply to an answer on window 6 (2032 short 0, short 0, int 0, short 0, byte
 *                    option, byte 101, str text): short 0, short 0, int 0, then the dialogue
 *                    line as in 1010 (type 6 closes window 6)
 *   1022             short 7: hits (the reply to the hit list 1022/7, and a unit's attack
 *                    pushed): int attacker, int skill, byte n, n x (int target, int damage,
 *                    int HP left): the damage floats over the target, ActionController.setHp;
 *                    a target left without HP dies (onLogin's death sequence, handleDeath)
 *   1407             map data: int mapId, bytes tile map, bytes objects (Camera's layouts),
 *                    int checksum[, bytes images (.p images one after another), bytes their
 *                    index (int id, byte chunk 0, short offset each): the map's images, as
 *                    Glyph.loadImageById reads them, e.g. 6050000 and 46 of the area map]:
 *                    the map is kept in its record store under that checksum;
 *                    or, pushed on every entry after the map's entry packet (the kept map does
 *                    not hold them): int mapId, byte n, n x (byte trigger, short tileX, short
 *                    tileY): the portals, MapManager.triggers; walking within a tile of one
 *                    sends 130; then byte m, m x (int id, str name, byte kind 1 NPC, 2 monster,
 *                    3 portal, int map, short tileX, short tileY, byte mark 0 none, 1-4 the
 *                    quest marks, byte 0, str detail): the auto-path entries of window 45
 *                    (GameWorld.entries, the marks MenuController.statusTable); 前往 sends
 *                    1608/2 45001, row, kind shown
 *   1608             short 2, int 55, int value, byte, byte, byte n, n x (byte kind 0 narration,
 *                    1 the NPC's line, 2 the player's, str caption, str text): a story
 *                    (GameEngine.dialogRecords, window 55 shows them in turn; its end sends
 *                    1608/2 74011 value when both bytes are 1)
 *   1608             short 2, int 45001, 190006 or 210001, short tileX, short tileY: the
 *                    reply to 前往 (the auto-path entry, a quest's target, the world map's
 *                    寻路): the player walks to the tile (ActionController.walkToScreen)
 *   1608             short 2, int 210000, bytes base tiles, bytes overlay tiles: the world
 *                    map (SaveData, 32 tiles a row; overlay 1-9 and 46 the cells the cursor
 *                    stops on), the reply to 世界地图 before it opens window 210;
 *                    short 2, int 210001, str "x_y_text": a cell's label (the reply to
 *                    1608/2 210001 2, x, y; "@" between lines; SaveData.addLabel)
 *   1618             short 1, byte n, n x (int cell x * 100 + y, four ints: the cells up, down,
 *                    left and right of it, 0 none): the world map's links (SaveData
 *                    .linkEntries, the reply to 1618/1)
 *   1023             short 63, byte n, n x (int id, str name, byte kind, short tileX, short
 *                    tileY): the players of the area map (window 46, GameWorld.players; asked
 *                    with 1023/63 while it is open)
 *   1608             short 1, int wndId, bytes layout: a window layout for
 *                    WindowManager.cachedUiData, then the window is opened; without the bytes
 *                    the window opens from its shipped layout (a page the server opens); map
 *                    area: then byte page, byte pages of a paged page: its Screen.title
 *                    "page/pages", which its paging keys (left, right, * and #) send back as
 *                    1608/2 wndId * 1000 + 3 or + 4, page shown
 *                    short 2, int 139011 or 139012, str prompt: the binding page's dialog
 *                    (super password 1003, phone or e-mail 1009; confirm: window 139's +3)
 * Login stage:
 *   1527             byte 4, str text, byte page, byte pages: the version update text
 *                    (reply to 1527/4, on the login channel before the map) -> window 102
 *   1068             quick register: str "host:port", byte lines (as 1090), str account,
 *                    str password of the new guest account (saved as the login's account,
 *                    with no server chosen: the next 1067 carries none and gets the list)
 *   1702             short 1, byte line: the line switched to (GameEngine.serverId)
 *   1062             short 3, str url: the game community (MainGameScreen.performCommand)
 *   1032             byte, str text: item details (window 102)
 *   1127             short 41 (a spirit's or mount's detail), int id, int icon, int, int stage
 *                    icon, int, str name line, str level line, str aptitude line, str state
 *                    line, five int stats, int free points, str growth, byte view mode (0 a
 *                    spirit, 2 a mount), byte 1 when it is the player's own (fields 1-18 as
 *                    MountPanelController.applyMountState reads them) -> window 242;
 *                    short 11, 20, 43, 44 or 46, str text: a page of the detail (242013);
 *                    other subs: short, short listType, byte n, n x (int id, str text): the
 *                    texts of the rows of window 47
 *   1130             short 34 or 38 (learn panel), int mountId, [byte flag if 38], str text;
 *                    any other sub (0 the push on entering the world, the replies to summon,
 *                    ride, rest 10, release 1, rename 15): the spirits, then the mounts, each
 *                    byte capacity, byte n, n rows of 15 attributes (int id, int icon, int
 *                    owner id, str name, short level, int state: 0 resting, 1 out or ridden,
 *                    2, above 2 a countdown, int, int 1 the one with the player, int name id,
 *                    int stars * 10000, short, int, byte attack range, int, int) -> GameWorld.handlerList,
 *                    GameWorld.pList, the player's spirit and capacities, window 47
 *   1521             short 24, byte append level, six ints the player has (silver,
 *                    experience, 修为, 体力, 活力, 仙晶), three str attribute lines of this
 *                    level, three of the next, int, then the normal and the special way: int id
 *                    (sent back with 1521/29), int 1 when a failure lowers the level, int rate
 *                    per mille, int level after a failure, byte n, n x (int item code, str name,
 *                    int needed, int owned), six ints needed: the append data of the item on
 *                    window 67 (GameEngine.applyEnchantData)
 *   1612             short 2, byte page (1 accepted quests, 2 available), byte, byte,
 *                    byte n, entries: quest list (MenuBuilder.buildMenu, window 190); map area:
 *                    accepted: int id, str name, str kind, byte, byte, byte k, k x (str target,
 *                    int map, int tileX, int tileY); available: int id, str name, str kind,
 *                    byte, short level; then str the option lists of the lines' links
 *                    (Screen.hints by link kind 1 quest, 2 target, 3 available; "|" between
 *                    the lists, "_" between options, "label@value"): fire on a line and an
 *                    option sends 1608/2 190006, kind, id or map, x, y, value, "", row
 *   1006             short category (21 base, 22 battle, 25 element, 23 life), then its fields:
 *                    for 21 int level, int, str text, five int stats, int free points, int
 *                    potential; for the others str text [, str text] -> window 8 (attributes);
 *                    sub 1 (the reply to saving points) as 21; other subs do not open window 8
 *   1523             short list (3 the shortcut bar, 7 its alternate page), byte n, then n rows
 *                    of int id, int key (index into the KEYNAME list), str label, int extra,
 *                    byte kind (0 function, 1 item, 2 skill):
 *                    GameWorld.shortcuts / altShortcuts, shown on window 3's bar 3005
 *   1023             short sub, ...: team; sub 18: int new leader id (field 1); sub 2: an
 *                    applicant, field 1 then its 6-field record (fields 2-7: int id, str name,
 *                    short level, int, byte school, int; window 81); sub 3: a team
 *                    message (byte result at 4, byte type at 5, str text at 6); sub 0 (the
 *                    team, pushed at every change): byte n, n members of str name, int id,
 *                    short max hp, short hp, short career, short level, int, int, byte leader
 *                    mark, byte slot code (11 the leader, 21.. the others; window 80, the HUD);
 *                    sub 1: int id, that member left (the player: the team is gone); sub 4: an
 *                    invitation, int team id, str x3 the names shown; sub 17: byte following
 *                    the leader; sub 50: str the rows of window 82 (GameUtil.fillGridItems
 *                    cells; the second of a row holds the leader's id in its third state)
 *
 * Items (the bag, equipment, storage, shops, trade, auction):
 *   1009             short op (the item request's sub; 0 is the push on entering the world),
 *                    then the player's items: byte n, n bag item rows (GameWorld.itemEntries;
 *                    the slot picks the bag tab: 0-99 bag 1, 100-199 bag 2, 200-299 bag 3,
 *                    300-399 temporary), byte n, n equipped item rows (GameWorld.entryList, the
 *                    kind is the equipment slot), int silver (player attribute 15). An item row:
 *                    int id, int code (its category range), int icon, short quantity, short slot,
 *                    byte kind, short level, str name, int price. The open bag window shows them.
 *                    op 151 (compare): str text instead, shown on window 102 as 1032's; ops
 *                    154-159: the auction, below.
 *                    Then the storage: short size (slots, window 4 item 1), byte n, n stored item
 *                    rows (window 4 item 2, the slot is the storage cell), int stored money
 *                    (attribute 16); the open storage window shows them.
 *   2405             the player's items as in 1009 after op (reply to using an item, 2405)
 *   1007             byte op; op 0, the shop (on talking to its keeper): byte shop type
 *                    (GameMenuHandler.menuLevel), byte price mode (menuIndex, 0 silver), four ints:
 *                    the per mille of an item's price the shop pays (window 7 items 5-8:
 *                    equipment, others, the same two priced in reserve money), byte n, n goods
 *                    rows (int id, int code, int icon, str name, int price; the row's index is its
 *                    cell) -> GameEngine.items, window 7 opens on them; then, for every op (1 buy,
 *                    2 sell, 9 buy back), the player's items as in 1009.
 *   1009 (auction)   short op 154 (the auction, on 珍品竞拍), 157 / 158 (a bid taken) or 159 (the
 *                    price paid): str item name, int current price, int item code, int seconds
 *                    left, str text -> window 372: items 0 (the manual bid's title), 1 (the
 *                    price a bid sends), 3 (the code 1032/2 views), 4-6 (the countdown), PageView
 *                    8 the text
 *   1056             byte op (the trade request's op): 1 (路人甲 took the invitation, or the player
 *                    took 路人甲's with 1056/2): int partner
 *                    id, byte type (0 items, 1 spirit, 2 mount) -> the trade window 20 opens in
 *                    that mode (GameEngine.modeFlags 2, 1 or 4); 2 (路人甲's invitation, pushed):
 *                    int partner id, str text, byte type -> a confirmation on window 3 whose
 *                    keys send 1056/2 or /3 with the id and the type (MenuController2.ruleType);
 *                    9 (the partner's offer): byte n,
 *                    n item rows as in 1009, int money -> the partner's cells (GameEngine.slots
 *                    0-5) and money (20003); 10 (the trade is done): the player's items as in
 *                    1009; 4 (the trade is called off); both close the window
 *   1508             byte 1 (reply to the crystal shop's 1508/1): byte n, n categories of str
 *                    name, byte m, m goods rows (int id, int code, int icon, str name, int price
 *                    in crystals) -> window 252: its category list and the category's list of
 *                    GameEngine.getVectorPair, shown from the first category
 *
 * Growth (attributes, skills, spirits and mounts, forging and the other item crafts; the item
 * picker, window 93, is MenuController's):
 *   1104             the player's skills (push, on entering the world and when they change):
 *                    byte n, then n rows of byte k and k fields, the skill record the casting
 *                    code reads: str name, int skill id, int level, int icon, int, int targets,
 *                    int mp cost, short type (1010 one hit, 1040, 1800-1810 ...), int target
 *                    rule (1 enemy, 101/103/104/108 self and friends), int passive (0 usable),
 *                    int, int, int cooldown ms, int, int range, int area, int area width,
 *                    int effect flags (GameUtil.getStatBonus), int m, m effect values, int
 *                    shape, int, int move radius, int hp cost, int energy cost
 *                    -> GameWorld.skillEntries; GameEngine.skillRows gets name, skill id * 1000
 *                    + level, icon, name (the skill tab of window 121)
 *   1129             short 3, int level, int experience, int next level's experience: the
 *                    level-up's result -> the player's attributes 3 and 5 (level), 12, 13
 *   1608             short 2, int 12099 (the player) or 12098 (a spirit), six shorts: the
 *                    five stats and the free points (the reply to 洗点) -> window 122 opens
 *                    with them (GameEngine.baseStats and gemCosts)
 *   1608             short 2, int 272021, byte n, n rows of int item code, str name, int
 *                    level, int 1 when it can be made, byte quality: the recipes of window 375
 *                    (制炼) -> GameMenuHandler.items, the first page shown
 *   2403             byte 2 (the player) or 6 (a spirit), six shorts: the points after the
 *                    reallocation -> window 122 as for 1608
 *   1608             short 2, int 17, int mode: the gem window opens in its mode (window item
 *                    1: 2932 removal, 2937 inlay buying what is missing, 0 inlay), set up empty
 *                    (setupInlayDialog); short 2, int 51, byte type: the compose window for its
 *                    material type (item 7: 0 gems, 2 materials, 1 and 3 the same bound),
 *                    set up empty (clearRecipe)
 *   1521             short 30: the append slot's equipment picker (window 93 for window 67);
 *                    short 24 as above (the reply to 1521/24 and to the append 1521/29);
 *                    short 54 or 58 (the item picked on window 17 for an inlay / a removal),
 *                    int item id, str cost, byte n, n x (int gem level, 255 an empty slot,
 *                    int gem code, str text): the item to its cell (attachGem), its slots to the
 *                    slot list 17008, the cost to 17006; short 56, str text: the cost with the
 *                    luck charm (17006); short 55 or 59: the inlay or removal done, window 17
 *                    set up empty again
 *   1520             byte 10, int item id: the material placed on window 51
 *                    (setCurrentRecipe, setLoginHint, refreshResultPreview); byte 1: the
 *                    composing done, window 51 set up empty (clearRecipe)
 *   1521             short 69 or 90 (the fusion's main equipment), 27 or 91 (and its secondary),
 *                    str cost: window 58 shows the item in its slot and the cost (showConsumeInfo);
 *                    short 28 or 92: the fusion done, window 58 set up empty (resetSlots)
 *   1608             short 2, int 251, int material id, str material, str effect, byte n, n x
 *                    (int item id, str name, str enchant): the enchant window 251 (items 0-2;
 *                    the rows to GameEngine.itemList2 and the grid 251003; 附魔 sends 1009/136)
 *   1009             short 85 (reply to the identification skill's op 85), byte n, n x (int item
 *                    id, int code, str name, str line, str line) -> GameEngine.selectedItems,
 *                    window 11's grid in mode 1; ops 87, 88, 89 (an item identified from the
 *                    grid) and 136 (enchanted): the player's items as in 1009, window 11's grid again
 *   1009             short 86 or 142 (reply to the identify item's 1009/86 and to /142), byte n,
 *                    n x (int item id, str name, int a, int b, int c, int d: the conditions a of
 *                    b and c of d) -> GameEngine.listEntries, window 11's list (mode 3)
 *                    In every item list of 1009, worn items of kinds 51-58 (the fate slots)
 *                    go to GameWorld.entryMap (window 398's slots) instead of entryList.
 *
 * Recharge and payment (pay):
 *   1608             short 2, int wndId, byte kind, byte n, then n rows of int value, int amount,
 *                    str SMS number, str SMS text, str label: the rows of the pay window just
 *                    opened (72, 78 or 96) -> MenuController2.sharedItems; the window's grid
 *                    (72021, 96010) shows label and amount, its first cell holds the value;
 *                    kind is window 72's item 3, the others' item 0; window 78's chosen row
 *                    (item 4) starts at 0
 *   1511             byte result, str text: the card charge's result, shown
 *   1519             short sub (1 or 3), byte result, str text: the point charge's result, shown
 *
 * Social (chat, team, relations, mail, the server pages, notices, confirmations):
 *   1019             byte sub, byte tab (0 friends, 2 blacklist, 3 enemies), byte n, n rows of
 *                    int id, str name, byte online (1), short level, int friendship: the list
 *                    of window 12's tab (GameWorld.contactList, secondaryList,
 *                    MenuController.pendingList)
 *   1178             byte 0, byte n, n members of int id, str name: a sworn group
 *                    (GameWorld.bList) names its title on window 119 (sends 1178/0)
 *   1019 (byte 11), 1178 (byte 1), 1107, 1030, 1157, 1158, 1170, 1518, 1403, 1049, 1023 (short 11)
 *                    a server confirmation: the first field of the request that answers it,
 *                    the value that answer sends (an id; 1107: an id or a name), str text
 *                    [1019: str name; 1403: the slots 1403/18 sends]: a dialog on window 3
 *                    whose keys (MainGameScreen.performAction 3 + n) send the answer
 *   1179             short 2, int seconds, int key, str text: a prompt on the map; that digit
 *                    key sends 1179/2
 *   1608             short 2, int grid id, str cells: the cells of a grid of an open window
 *                    (GameUtil.fillGridItems; "_@" between cells, a cell: colour digit and
 *                    text, then "@" and its states), e.g. the rows of window 12's tab 1 (1608/2
 *                    12000), whose cells hold the player's id as third state
 *   1608             short 3, int mails, byte gift: the unread mails (MenuController.mailCount)
 *                    and a waiting gift (MainGameScreen.pendingGift): the HUD's mail icon, and
 *                    '*' asks for the gift (1608/2 280000) or the inbox (1608/2 237000)
 *   2408             short sub (2 and 6: the sowing of a plot): byte plot (1-9), byte seed,
 *                    byte quality (1-5), byte can submit, int yield, byte type (1 money, 2
 *                    experience), byte n, n pairs of byte, int (the yields by quality) ->
 *                    window 229; other subs: the farm, int seeds, int seed timer (s), byte can
 *                    upgrade, int next plot's price, byte next plot to open (1-9), 9 plots of
 *                    byte soil (0 closed, 1 yellow, 2 red), byte ripe, byte tree (1 money, 2
 *                    experience), byte quality, int growing time left (s), int, int fee to
 *                    finish it, int yield -> window 228 (GameEngine.slotData)
 *   1608             short 4, int key, str caption, str text, int count (> 0: window 220's 领取),
 *                    int, int (sent back with 1145), int viewed: a notice (MenuController.records,
 *                    also MainGameScreen.hintQueue: the map's hint box, key 9 opens window 220)
 *   1608             short 2, int 90, int id, byte kind (0-5): the NPC service just opened on window
 *                    90 (a server page): its items 0 and 1, which its confirmation sends with 1604
 *                    (sub 6, 8, 12, 18, 17, 18 by kind; kinds 0 and 1 add byte 0, kind 0 the NPC)
 *   1608             short 2, int 116, str text: the story window 116 scrolls the text ("_" between
 *                    lines) up and closes when it has passed; its keys send 1608/2 116002
 *   1608             short 2, int 9005, int value: the value of window 9's 确定 (LabelItem.buffer),
 *                    which it sends with 1009/153
 *   1608             short 2, int 128, int, int, byte n, n x (str name, short level, short career):
 *                    window 128 opens with its table (GameEngine.itemRows: the header of the two
 *                    ints and n, then the rows; populateTable); its 128004 sends 1604 while window 90
 *                    is open, else 1157/5 with the two ints (128005: 1157/4)
 *   1609, 1610, 1531 the sub of the request (achievements 1609/1, 武神坛 1610/2-3, guide 1531/0),
 *                    int window, bytes layout: a server page as 1608 sub 1 (the guide: window 74
 *                    without layout bytes)
 *   1533             byte 6 (notices), int window [, bytes layout]: a page (window 87 from its
 *                    shipped layout; the window is also its item 1, which Up in grid 87006 reads);
 *                    byte 5, str text: the notice text on window 102
 *   1527             byte 5, str text, byte page, byte pages: one notice page on window 102, which
 *                    turns the pages with 1527/5 (item 0 = 2, item 1 the page)
 *
 * Outbound helpers (all through Messenger, over the socket channel):
 *   sendItemOperation  1009: short op, int id, int target, byte kind, short slot, short slot2,
 *                      int extra
 *   send / sendRoleCommand  1007 (shop): byte op (1 buy, 2 sell, 9 ...), int npcId, int id,
 *                      short count, int shopType
 *   send(code, 3 strings)   the given code (chat 2026: text, target, sender)
 *   sendPacket         the given code (map trigger 130): int id, short x, short y, short,
 *                      short trigger
 *   sendPosition       1010: int kind, int id, int x, int y, short dir
 */
public final class Network {
    public static NetMessageHandler connection;

    public Network(NetMessageHandler handler) {
        connection = handler;
    }

    public static void handlePacket(DataInputStream stream) throws IOException {
        int code = stream.readUnsignedShort();
        Vector items = new Vector();
        while (stream.available() > 0) {
            int tag = stream.readByte();
            if (tag == 2) {
                items.addElement(new ByteValue(stream.readByte()));
            } else if (tag == 3) {
                items.addElement(new ShortValue(stream.readShort()));
            } else if (tag == 4) {
                items.addElement(new IntItem(stream.readInt()));
            } else if (tag == 6) {
                items.addElement(new BalanceMessage(HttpSender.readUtf8String(stream)));
            } else if (tag == 7) {
                byte[] data = new byte[stream.readUnsignedShort()];
                stream.readFully(data);
                items.addElement(data);
            } else {
                throw new IOException("unknown tag " + tag + " in packet " + code);
            }
        }
        Messenger msg = Messenger.getInstance();
        msg.receivedItems = items;
        msg.pendingItems = items;
        dispatch(code, msg);
    }

    private static void dispatch(int code, Messenger msg) {
        // map area: an NPC's dialogue line, the reply to talking (1010 with an int npc id second)
        // or to an answer (2032)
        if (code == 2032 || code == 1010 && msg.receivedItems.size() > 1 && msg.receivedItems.elementAt(1) instanceof IntItem) {
            MainGameScreen.getInstance().handleTeamMessage(msg);
            return;
        }
        if (code == 1010 || (code >= 2000 && code <= 2101) || code == 2104) {
            NetMessageHandler.handleServerEvent((short) code, msg.getInt(0), msg.getString(1), msg.getString(2), msg.getString(3), msg.getInt(4), msg.getInt(5));
            return;
        }
        switch (code) {
        case 1073:
            GameEngine.getInstance().sendSelectAction(msg, WindowManager.getInstance().getOrOpenWnd(10));
            return;
        case 1067:
            if (msg.receivedItems.size() > 0 && msg.receivedItems.elementAt(0) instanceof BalanceMessage) {
                connectGameServer(msg);
            } else {
                GameEngine.getInstance().sendConfirmAction(msg, WindowManager.getInstance().getOrOpenWnd(10));
                WindowManager.getInstance().closeWndById(2); // as the list asked from window 2 (1073)
            }
            return;
        case 1090:
            connectGameServer(msg);
            return;
        case 1602:
        case 1001:
            showRoles(msg);
            return;
        case 1081:
        case 130:
            enterMap(msg);
            return;
        case 1407:
            if (msg.receivedItems.elementAt(1) instanceof byte[]) {
                loadMapData(msg);
            } else {
                // the portals of the map just entered (MapManager.checkTriggers)
                MapManager.triggers.removeAllElements();
                GameUtil.copyVariantBlocks(msg.getByte(1), 3, 2, msg.receivedItems, MapManager.triggers);
                // map area: then its auto-path entries (window 45) and their quest marks
                int at = 2 + msg.getByte(1) * 3;
                GameWorld.entries = new Vector();
                GameUtil.copyVariantBlocks(msg.getByte(at), 9, at + 1, msg.receivedItems, GameWorld.entries);
                MenuController.statusTable = new ChildList();
                for (int i = 0; i < GameWorld.entries.size(); i++) {
                    Variant[] entry = (Variant[]) GameWorld.entries.elementAt(i);
                    MenuController.statusTable.put(entry[0].getValue(), entry[6]);
                }
            }
            return;
        // ---- map area: units on the map, combat, the world map's links ----
        case 1618:
            SaveData.linkEntries = new Vector();
            for (int i = 2; i < msg.receivedItems.size(); i++) {
                SaveData.linkEntries.addElement(msg.receivedItems.elementAt(i));
            }
            return;
        case 1005:
            showUnit(msg);
            return;
        case 1022:
            if (msg.getShort(0) == 7) {
                showHits(msg);
            }
            return;
        case 1608:
            GameView.setNetworkFlags(false, false);
            if (msg.getShort(0) == 1) {
                openPage(msg);
                // map area: a paged page's "page/pages", which its paging keys read (onKeyAction)
                if (msg.receivedItems.size() > 4) {
                    MenuController2.setProgressText(WindowManager.getInstance().findWnd(msg.getInt(1)), msg.getByte(3), msg.getByte(4));
                }
            } else if (msg.getShort(0) == 2 && msg.receivedItems.size() == 4 && msg.receivedItems.elementAt(2) instanceof ShortValue) {
                // map area: the reply to 前往 (45001, 190006, 210001): the player walks to the tile
                MapManager map = MapManager.getInstance();
                GameWorld.player.controller.walkToScreen(map.toViewX(msg.getShort(2) * 20), map.toViewY(msg.getShort(3) * 20));
            } else if (msg.getShort(0) == 2) {
                // the data of the page that field 1 names
                switch (msg.getInt(1)) {
                case 12099:
                case 12098:
                    showReallocation(msg, 2, msg.getInt(1) == 12099);
                    break;
                case 72:
                case 78:
                case 96:
                    showPayRows(msg);
                    break;
                case 55:
                    showStory(msg);
                    break;
                case 116:
                    // Social: the story window 116 scrolls (MenuController.lines up from the bottom
                    // of 116001: item 0 the time of the last step, item 2 the offset)
                    Screen scroll = WindowManager.getInstance().getOrOpenWnd(116);
                    Vector text = new Vector();
                    text.addElement(msg.getString(2));
                    MenuController.getInstance().lines = GameUtil.wrapText(text, -1, scroll.width - 30);
                    scroll.setItem(0, new LongValue(System.currentTimeMillis()));
                    scroll.setItem(2, new IntItem(0));
                    break;
                case 210000:
                    // map area: the world map's tiles (map-data blocks 5 and 6), before window 210 opens
                    SaveData.getInstance().baseTiles = null;
                    SaveData.getInstance().overlayTiles = null;
                    MapManager.appendData(msg.getBytes(2), 5);
                    MapManager.appendData(msg.getBytes(3), 6);
                    break;
                case 210001:
                    // map area: the label of a world map cell ("x_y_text", "@" between its lines)
                    SaveData.getInstance().addLabel(msg.getString(2));
                    break;
                case 17:
                    // Growth: the gem window in its mode (2932 removal, 2937 inlay buying what is
                    // missing, another inlay), set up empty
                    Screen inlay = WindowManager.getInstance().getOrOpenWnd(17);
                    inlay.setItem(0, new IntItem(0));
                    inlay.setItem(1, new IntItem(msg.getInt(2)));
                    GameEngine.setupInlayDialog(inlay);
                    break;
                case 51:
                    // Growth: the compose window for its material type (0 gems, 2 materials, 1 and 3
                    // the same bound), set up empty
                    Screen compose = WindowManager.getInstance().getOrOpenWnd(51);
                    compose.setItem(7, new IntItem(msg.getByte(2)));
                    GameEngine.getInstance().clearRecipe(compose);
                    break;
                case 251:
                    showEnchantList(msg);
                    break;
                case 272021:
                    // Growth: the recipes of window 375 (制炼)
                    GameEngine.getInstance().items = new Vector();
                    GameUtil.copyVariantBlocks(msg.getByte(2), 5, 3, msg.receivedItems, GameEngine.getInstance().items);
                    GameEngine.getInstance().refreshItemList(WindowManager.getInstance().getOrOpenWnd(375));
                    break;
                case 90:
                    // Social: the NPC service just opened: the id and the kind its confirmation
                    // (window 128) sends with 1604
                    Screen service = WindowManager.getInstance().findWnd(90);
                    service.setItem(0, new IntItem(msg.getInt(2)));
                    service.setItem(1, new IntItem(msg.getByte(3)));
                    break;
                case 9005:
                    // Social: the value window 9's 确定 (label 9005) sends with 1009/153
                    ((LabelItem) WindowManager.getInstance().findWnd(9).getChild2(9005)).buffer = new int[] {msg.getInt(2)};
                    break;
                case 128:
                    // Social: window 128 and its table (the header and the rows populateTable reads)
                    GameEngine engine = GameEngine.getInstance();
                    engine.itemRows = new Vector();
                    GameUtil.copyVariantBlocks(1, 3, 2, msg.receivedItems, engine.itemRows);
                    GameUtil.copyVariantBlocks(msg.getByte(4), 3, 5, msg.receivedItems, engine.itemRows);
                    engine.populateTable(WindowManager.getInstance().getOrOpenWnd(128));
                    break;
                default:
                    if (msg.getInt(1) / 1000 == 139) {
                        showBindDialog(msg.getString(2));
                        break;
                    }
                    // The cells of a grid on an open window, which shows it.
                    ActionPage page = (ActionPage) WindowManager.getInstance().findWnd(msg.getInt(1) / 1000);
                    if (page != null) {
                        GameUtil.fillGridItems(page, (GridMenu) page.getChild2(msg.getInt(1)), msg.getInt(1), msg.getString(2), -1);
                        page.activate(msg.getInt(1), false);
                    }
                    break;
                }
            } else if (msg.getShort(0) == 4) {
                // A notice for the map's hint box and window 220 (one list).
                GameMenuHandler.addRecord(GameUtil.toVariantArray(7, 1, msg.receivedItems));
                MainGameScreen.hintQueue = MenuController.records;
                MainGameScreen.getInstance().refreshHintBox();
            } else if (msg.getShort(0) == 3) {
                MenuController.getInstance().mailCount = msg.getInt(1);
                MainGameScreen.getInstance().pendingGift = msg.getByte(2) != 0;
            }
            return;
        // ---- login stage: update check, quick register, line switch, community ----
        case 1527:
            if (msg.getByte(0) == 4 || msg.getByte(0) == 5) {
                GameView.setNetworkFlags(false, false);
                GameEngine.showDetails(msg);
                Screen details = WindowManager.getInstance().findWnd(102);
                // Mode 1 (the update text): its keys page with 1527/4 and confirm sends 1504; mode 2
                // (social: the notice list, 1527/5) pages with 1527/5.
                details.setItem(0, new IntItem(msg.getByte(0) - 3));
                details.setItem(1, new IntItem(msg.getByte(2)));
                MenuController2.setProgressText(details, msg.getByte(2), msg.getByte(3));
            }
            return;
        case 1068:
            GameEngine.getInstance().account = msg.getString(2);
            GameEngine.getInstance().password = msg.getString(3);
            GameUtil.saveAccount(msg.getString(2), msg.getString(3));
            // No server chosen, as a registered account (ACCOK): the next 登录 sends 1067 without one;
            // the line is the one the guest enters on
            GameUtil.reportLogin(0, GameUtil.loadNetSetting(), GameEngine.serverId, "", "");
            connectGameServer(msg);
            return;
        case 1702:
            GameEngine.serverId = msg.getByte(1);
            return;
        case 1062:
            if (msg.getShort(0) == 3) {
                MainGameScreen.performCommand(msg.getString(1));
            }
            return;
        // ---- pay: the card and point charge results ----
        case 1511:
        case 1519:
            WindowManager.getInstance().openTipWnd("", msg.getString(msg.receivedItems.size() - 1));
            return;
        case 1032:
            GameView.setNetworkFlags(false, false);
            GameEngine.showDetails(msg);
            return;
        case 1127: {
            GameView.setNetworkFlags(false, false);
            // Growth: 41 the detail of a spirit or mount (window 242); its other pages a text
            int page = msg.getShort(0);
            ActionPage detail = (ActionPage) WindowManager.getInstance().findWnd(242);
            if (page == 41) {
                MountPanelController.applyMountState(msg);
            } else if (page == 11 || page == 20 || page == 43 || page == 44 || page == 46) {
                if (detail != null) {
                    MountPanelController.setInfoText(detail, msg.getString(1));
                }
            } else {
                MountPanelController.getInstance().loadMountList(null, msg);
            }
            return;
        }
        case 1130:
            GameView.setNetworkFlags(false, false);
            if (msg.getShort(0) == 34 || msg.getShort(0) == 38) {
                MountPanelController.updateMountStats((ActionPage) WindowManager.getInstance().findWnd(242), msg, (byte) (msg.getShort(0) == 38 ? 1 : 0));
            } else {
                loadUnits(msg);
            }
            return;
        case 1521: {
            GameView.setNetworkFlags(false, false);
            // Growth: 24 the append data (window 67), 30 its slot's equipment picker; the gem
            // window 17: 54 / 58 the item picked and its slots, 56 the cost, 55 / 59 done
            int sub = msg.getShort(0);
            if (sub == 24) {
                GameEngine.getInstance().applyEnchantData(msg);
            } else if (sub == 30) {
                MenuController.getInstance().open(1, WindowManager.getInstance().findWnd(67), true, null, true, (short) 0, 100);
            } else if (sub == 54 || sub == 58) {
                showGemSlots(msg);
            } else if (sub == 56) {
                showGemCost(msg.getString(1));
            } else if (sub == 55 || sub == 59) {
                GameEngine.setupInlayDialog(WindowManager.getInstance().findWnd(17));
            } else if (sub == 69 || sub == 90 || sub == 27 || sub == 91) {
                GameEngine.getInstance().showConsumeInfo(msg.getString(1));
            } else if (sub == 28 || sub == 92) {
                // the fusion done: window 58 set up empty in its mode
                ActionPage fusion = (ActionPage) WindowManager.getInstance().findWnd(58);
                if (fusion != null) {
                    GameEngine.resetSlots(fusion, true, fusion.getItem(4).getValue());
                }
            }
            return;
        }
        case 1520: {
            // Growth: compose (window 51): 10 the material placed, 1 the composing done
            Screen compose = WindowManager.getInstance().findWnd(51);
            GameEngine engine = GameEngine.getInstance();
            if (compose == null) {
                return;
            }
            if (msg.getByte(0) == 10) {
                engine.setCurrentRecipe(Item.findById(msg.getInt(1)));
                engine.setLoginHint(compose);
                engine.refreshResultPreview(compose);
            } else if (msg.getByte(0) == 1) {
                engine.clearRecipe(compose);
            }
            return;
        }
        case 1612: {
            GameView.setNetworkFlags(false, false);
            MenuBuilder.getInstance().buildMenu(null, msg, msg.getByte(1));
            // map area: the option lists of the quests' links (Screen.hints, by link kind)
            Object options = msg.receivedItems.lastElement();
            if (options instanceof BalanceMessage) {
                WindowManager.getInstance().findWnd(190).hints = GameUtil.splitString(((BalanceMessage) options).getText(), "|");
            }
            return;
        }
        case 1006: {
            GameView.setNetworkFlags(false, false);
            // Growth: only the categories go to window 8; sub 1 answers the points saved.
            int category = msg.getShort(0);
            if (category != 1 && category != 21 && category != 22 && category != 25 && category != 23) {
                return;
            }
            Screen window = WindowManager.getInstance().getOrOpenWnd(8);
            Variant[] entry = GameUtil.toVariantArray(msg.receivedItems.size() - 1, 1, msg.receivedItems);
            if (category == 21 || category == 1) {
                GameMenuHandler.setUnitEntry(window, entry, 0);
                GameEngine.getInstance().handleCategorySelect(window);
            } else {
                GameEngine.getInstance().updateSlot(window, entry, msg.getShort(0));
            }
            return;
        }
        case 1523: {
            GameView.setNetworkFlags(false, false);
            Vector rows = msg.getShort(0) == 3 ? GameWorld.shortcuts : GameWorld.altShortcuts;
            rows.removeAllElements();
            GameUtil.copyVariantBlocks(msg.getByte(1), 5, 2, msg.receivedItems, rows);
            MainGameScreen.getInstance().refreshListItems();
            return;
        }
        // Growth
        case 1104: {
            GameWorld.skillEntries.removeAllElements();
            Vector rows = GameEngine.getInstance().skillRows;
            rows.removeAllElements();
            int at = 1;
            for (int n = msg.getByte(0); n > 0; n--) {
                Variant[] skill = GameUtil.toVariantArray(msg.getByte(at), at + 1, msg.receivedItems);
                GameWorld.skillEntries.addElement(skill);
                rows.addElement(new Variant[] {skill[0], new IntItem(skill[1].getValue() * 1000 + skill[2].getValue()), skill[3], skill[0]});
                at += skill.length + 1;
            }
            MainGameScreen.getInstance().refreshListItems();
            return;
        }
        case 1129: {
            GameView.setNetworkFlags(false, false);
            int[] attributes = {3, 5, 12, 13};
            for (int i = 0; i < attributes.length; i++) {
                GameWorld.player.attributes.setElementAt(msg.receivedItems.elementAt(i < 2 ? 1 : i), attributes[i]);
            }
            return;
        }
        case 2403:
            GameView.setNetworkFlags(false, false);
            showReallocation(msg, 1, msg.getByte(0) == 2);
            return;
        case 1023:
            GameView.setNetworkFlags(false, false);
            if (msg.getShort(0) == 18) {
                GameEngine.getInstance().changeLeader(msg);
            } else if (msg.getShort(0) == 2) {
                GameEngine.getInstance().handleIncomingItem(msg);
            } else if (msg.getShort(0) == 3) {
                MainGameScreen.getInstance().handleTeamMessage(msg);
            } else if (msg.getShort(0) == 63) {
                // map area: the players of the area map (window 46)
                GameWorld.players.removeAllElements();
                GameUtil.copyVariantBlocks(msg.getByte(1), 5, 2, msg.receivedItems, GameWorld.players);
            } else if (msg.getShort(0) == 0) {
                showTeam(msg);
            } else if (msg.getShort(0) == 1) {
                GameEngine.getInstance().onLeaveTeam(msg.getInt(1));
            } else if (msg.getShort(0) == 11) {
                confirm(code, msg);
            } else if (msg.getShort(0) == 4) {
                // An invitation: accepting sends 1023/3 with it, refusing 1023/4.
                GameWorld.activeSlot = GameWorld.pendingRequest = (Variant) msg.receivedItems.elementAt(1);
                MainGameScreen.getInstance().showTeamInvite(new String[] {msg.getString(2), msg.getString(3), msg.getString(4)}, (byte) 0);
            } else if (msg.getShort(0) == 17) {
                AutoHuntPanel.ready = msg.getByte(1) != 0;
            } else if (msg.getShort(0) == 50) {
                ActionPage teams = (ActionPage) WindowManager.getInstance().getOrOpenWnd(82);
                // In its list mode 0 the window gathers the rows of every reply in item 5.
                if (teams.getItem(5) == null) {
                    teams.setItem(5, new BalanceMessage(""));
                }
                GameUtil.fillGridItems(teams, (GridMenu) teams.getChild2(82006), 82006, msg.getString(1), -1);
            }
            return;
        case 1019: {
            GameView.setNetworkFlags(false, false);
            if (msg.getByte(0) == 11) {
                confirm(code, msg);
                return;
            }
            // Tab 0 lists the friends, tab 2 the blacklist, tab 3 the enemies (asked for with 1019/28).
            byte tab = msg.getByte(1);
            Vector list = tab == 0 ? GameWorld.contactList : tab == 2 ? GameWorld.secondaryList : (MenuController.getInstance().pendingList = new Vector());
            list.removeAllElements();
            GameUtil.copyVariantBlocks(msg.getByte(2), 5, 3, msg.receivedItems, list);
            GameEngine.sortEntries();
            Screen relations = WindowManager.getInstance().findWnd(12);
            if (relations != null && ((ChargeItem) relations.getChild2(12001)).focusIndex == tab) {
                GameEngine.getInstance().showPage(relations, 1);
            }
            return;
        }
        // Items
        case 1009:
            GameView.setNetworkFlags(false, false);
            if (msg.getShort(0) == 151) {
                GameEngine.showDetails(msg);
                return;
            }
            if (msg.getShort(0) == 86 || msg.getShort(0) == 142) {
                showIdentifyRows(msg);
                return;
            } else if (msg.getShort(0) == 85) {
                showIdentifySkillRows(msg);
                return;
            } else if (msg.getShort(0) >= 154 && msg.getShort(0) <= 159) {
                readAuction(msg);
                return;
            }
            readStorage(msg, readItems(msg, 1));
            if (msg.getShort(0) >= 87 && msg.getShort(0) <= 89) {
                // an item identified from window 11's grid
                refreshIdentifyGrid();
            }
            return;
        case 2405:
            readItems(msg, 0);
            return;
        case 1508:
            readCrystalShop(msg);
            return;
        case 1056:
            if (msg.getByte(0) == 2) {
                // 路人甲's invitation to trade: accepting sends 1056/2, refusing 1056/3
                confirm(code, msg);
                return;
            }
            readTrade(msg);
            return;
        case 1007:
            GameView.setNetworkFlags(false, false);
            if (msg.getByte(0) == 0) {
                readShop(msg);
            } else {
                readItems(msg, 1);
            }
            return;
        // Social
        case 1178:
            if (msg.getByte(0) == 0) {
                // The sworn group (2 to 5 members: int id, str name) names its title on window 119.
                GameWorld.bList.removeAllElements();
                GameUtil.copyVariantBlocks(msg.getByte(1), 2, 2, msg.receivedItems, GameWorld.bList);
                WindowManager.getInstance().getOrOpenWnd(119);
                return;
            }
            confirm(code, msg);
            return;
        case 1107:
        case 1030:
        case 1157:
        case 1158:
        case 1170:
        case 1518:
        case 1403:
        case 1049:
            confirm(code, msg);
            return;
        case 1179:
            // A prompt shown for some seconds; its digit key sends 1179/2.
            GameView.setNetworkFlags(false, false);
            GameEngine.getInstance().pendingTextBox = new Variant[] {(Variant) msg.receivedItems.elementAt(1), (Variant) msg.receivedItems.elementAt(2),
                    (Variant) msg.receivedItems.elementAt(3), new Variant(System.currentTimeMillis())};
            return;
        case 2408:
            GameView.setNetworkFlags(false, false);
            if (msg.getShort(0) == 2 || msg.getShort(0) == 6) {
                showSowing(msg);
            } else {
                showFarm(msg);
            }
            return;
        case 1609:
        case 1610:
        case 1531:
            openPage(msg);
            return;
        case 1533:
            if (msg.getByte(0) == 5) {
                GameEngine.showDetails(msg);
            } else {
                openPage(msg);
                // its item 1, which Up in grid 87006 reads (0: to the second-to-last cell): field 1,
                // never 0, so Up goes to cell 2 (版本更新)
                WindowManager.getInstance().findWnd(msg.getInt(1)).setItem(1, (Variant) msg.receivedItems.elementAt(1));
            }
            return;
        default:
            return;
        }
    }

    /**
     * A server confirmation on window 3's dialog (MainGameScreen.showConfirmDialog): its answer
     * (MainGameScreen.performAction, dialog keys 3 + n) sends the value of field 1 where the code
     * keeps it; field 2 is the text.
     */
    private static void confirm(int code, Messenger msg) {
        Variant value = (Variant) msg.receivedItems.elementAt(1);
        int ok = 101;
        int cancel = 101;
        if (code == 1019) {
            ok = 2;
            cancel = 1;
            MainGameScreen.pendingArgs = new String[] {String.valueOf(value.getValue()), msg.getString(3)};
        } else if (code == 1178) {
            ok = 57;
            cancel = 58;
        } else if (code == 1107) {
            // An id is answered with 1107/30 or /25, a name with 1107/40 or /41.
            ok = value instanceof BalanceMessage ? 27 : 25;
            cancel = ok + 1;
        } else if (code == 1030) {
            ok = 43;
            cancel = 44;
            MainGameScreen.selectedTargetId = value.getValue();
        } else if (code == 1157) {
            ok = 29;
            GameWorld.activeUnit = GameWorld.findGroupById(value.getValue());
        } else if (code == 1158) {
            ok = 31;
        } else if (code == 1170) {
            ok = 52;
            cancel = 53;
        } else if (code == 1518) {
            ok = 41;
        } else if (code == 1403) {
            // Fields 3 on are the slots 1403/18 sends with the value.
            ok = 46;
            cancel = 47;
            MenuController.getInstance().slots = GameUtil.toVariantArray(msg.receivedItems.size() - 3, 3, msg.receivedItems);
        } else if (code == 1049) {
            ok = 36;
        } else if (code == 1056) {
            // Field 3 is the trade's type (0 items, 1 spirit, 2 mount), sent back with the answer.
            ok = 3;
            cancel = 4;
            GameWorld.activeUnit = GameWorld.findGroupById(value.getValue());
            MenuController2.getInstance().setState(msg.getByte(3));
        } else if (code == 1023) {
            // Leaving the team: 1023/9, then 1023/11 with the player's id.
            ok = 10;
        }
        GameWorld.activeSlot = value;
        MainGameScreen.getInstance().showConfirmDialog("", msg.getString(2), (byte) ok, (byte) cancel);
        if (code == 1170) {
            WindowManager.getInstance().findWnd(1).setItem(0, value);
        }
    }

    /**
     * The farm on window 228: its items (0 the seed timer, 1 the seeds, 2 upgrade allowed, 3 the
     * time, 4 the next plot's price), the next plot to open and the nine plots' values
     * (GameEngine.slotData offsets 1 to 8 of each plot's ten; 9 the time).
     */
    private static void showFarm(Messenger msg) {
        Screen farm = WindowManager.getInstance().getOrOpenWnd(228);
        GameEngine engine = GameEngine.getInstance();
        farm.setItem(0, new IntItem(msg.getInt(2)));
        farm.setItem(1, new IntItem(msg.getInt(1)));
        farm.setItem(2, new IntItem(msg.getByte(3)));
        farm.setItem(3, new LongValue(System.currentTimeMillis()));
        farm.setItem(4, new IntItem(msg.getInt(4)));
        engine.nextPlotIndex = msg.getByte(5);
        for (int i = 0; i < 9; i++) {
            for (int k = 0; k < 8; k++) {
                engine.slotData.setElementAt(msg.receivedItems.elementAt(6 + i * 8 + k), i * 10 + 1 + k);
            }
            engine.slotData.setElementAt(new LongValue(System.currentTimeMillis()), i * 10 + 9);
        }
        engine.refreshView(farm, (byte) 0, 0);
        engine.refreshView(farm, (byte) 1, 0);
    }

    /**
     * The sowing of one plot on window 229: item 0 the plot, the seed (GameEngine.rewardData 0 to 4
     * and the pairs after), the seed type.
     */
    private static void showSowing(Messenger msg) {
        Screen sowing = WindowManager.getInstance().getOrOpenWnd(229);
        GameEngine engine = GameEngine.getInstance();
        sowing.setItem(0, (Variant) msg.receivedItems.elementAt(1));
        for (int i = 0; i < 4; i++) {
            engine.rewardData.setElementAt(msg.receivedItems.elementAt(2 + i), i);
        }
        engine.rewardData.setElementAt(msg.receivedItems.elementAt(7), 4);
        for (int i = 0; i < 2 * msg.getByte(7); i++) {
            engine.rewardData.setElementAt(msg.receivedItems.elementAt(8 + i), 5 + i);
        }
        engine.refreshView(sowing, (byte) 2, msg.getByte(6));
    }

    /**
     * The team's members (GameWorld.unitList, ordered by their slot codes, the leader first); the
     * player leads an active team when bit 0x40 of its flags is set. No member: the team is gone.
     */
    private static void showTeam(Messenger msg) {
        GameWorld.unitList.removeAllElements();
        GameUtil.copyVariantBlocks(msg.getByte(1), 10, 2, msg.receivedItems, GameWorld.unitList);
        if (GameWorld.unitList.size() == 0) {
            GameEngine.getInstance().refreshTeams();
            return;
        }
        GameMenuHandler.sortTeams();
        if (GameWorld.leader[1].getValue() == GameWorld.player.getId()) {
            GameWorld.player.flags |= 0x40;
        } else {
            GameWorld.player.flags &= ~0x40;
        }
        GameMenuHandler.fillTeamList(WindowManager.getInstance().findWnd(80));
    }

    /**
     * A server page: field 1 the window, field 2 its layout, which replaces a page open in that
     * window; without the layout bytes the window opens from its shipped layout.
     */
    private static void openPage(Messenger msg) {
        GameView.setNetworkFlags(false, false);
        WindowManager.cachedUiData = msg.receivedItems.size() > 2 ? msg.getBytes(2) : null;
        if (WindowManager.cachedUiData != null) {
            WindowManager.getInstance().closeWndById(msg.getInt(1));
        }
        WindowManager.getInstance().getOrOpenWnd(msg.getInt(1));
        // The next windows read their own layouts again.
        WindowManager.cachedUiData = null;
    }

    /**
     * The player's bag and equipment lists and silver from field start on (the 1009 layout), shown
     * on the bag window when it is open; returns the index after them.
     */
    private static int readItems(Messenger msg, int start) {
        start = readItemRows(msg, start, GameWorld.itemEntries);
        start = readItemRows(msg, start, GameWorld.entryList);
        takeFateItems();
        GameWorld.player.attributes.setElementAt(new IntItem(msg.getInt(start)), 15);
        Screen bag = WindowManager.getInstance().findWnd(5);
        if (bag != null) {
            GameEngine.showCurrencyInfo(bag, 3);
            MenuController.refreshGrid(bag, 5, 5012, false, -1);
            GameEngine.getInstance().refreshSlots(bag);
        }
        Screen shop = WindowManager.getInstance().findWnd(7);
        if (shop != null) {
            MenuController.refreshGrid(shop, 4, 0, false, -1);
            GameEngine.getInstance().showItemInfo(null, shop);
        }
        Screen gift = WindowManager.getInstance().findWnd(19);
        if (gift != null) { // social: the bag of the give window
            MenuController.refreshGrid(gift, 2, 4, false, -1);
        }
        return start + 1;
    }

    /** The storage from field start on (the 1009 layout), shown on the open storage window. */
    private static void readStorage(Messenger msg, int start) {
        ActionPage storage = (ActionPage) WindowManager.getInstance().findWnd(4);
        Vector stored = new Vector();
        int size = msg.getShort(start);
        start = readItemRows(msg, start + 1, stored);
        GameWorld.player.attributes.setElementAt(new IntItem(msg.getInt(start)), 16);
        if (storage == null) {
            return;
        }
        storage.setItem(1, new IntItem(size));
        storage.setItem(2, stored);
        GameEngine.updatePageInfo(storage);
        MenuController.refreshGrid(storage, 10, 0, false, -1);
        GameEngine.showStorageInfo(storage, (PageView) storage.getChild2(8), GameUtil.formatMoneyText(GameWorld.player.readInt(16)),
                GameUtil.formatMoneyText(GameWorld.player.readInt(15)), "");
    }

    /** The auction (the 1009 ops 154-159 layout), shown on window 372. */
    private static void readAuction(Messenger msg) {
        Screen auction = WindowManager.getInstance().getOrOpenWnd(372);
        auction.setItem(0, msg.getString(1));
        auction.setItem(1, new IntItem(msg.getInt(2)));
        auction.setItem(2, new IntItem(0));
        auction.setItem(3, new IntItem(msg.getInt(3)));
        auction.setItem(4, new IntItem(msg.getInt(4)));
        auction.setItem(5, new StringBuffer());
        auction.setItem(6, new LongValue(0L));
        PageView text = (PageView) auction.getChild2(8);
        text.clearAll();
        text.setText(msg.getString(5));
    }

    /** A trade with another player (the 1056 layout) on window 20. */
    private static void readTrade(Messenger msg) {
        GameEngine engine = GameEngine.getInstance();
        int op = msg.getByte(0);
        Screen trade = WindowManager.getInstance().findWnd(20);
        if (op == 1) {
            GameWorld.activeUnit = GameWorld.findGroupById(msg.getInt(1));
            int type = msg.getByte(2);
            engine.modeFlags = type == 0 ? 2 : type == 1 ? 1 : 4;
            engine.pendingStage = 0;
            WindowManager.getInstance().getOrOpenWnd(20);
        } else if (op == 9 && trade != null) {
            Vector offer = new Vector();
            int start = readItemRows(msg, 1, offer);
            for (int i = 0; i < 6; i++) {
                engine.slots[i] = i < offer.size() ? (Item) offer.elementAt(i) : null;
            }
            engine.refreshSlots2(trade);
            PageView money = (PageView) trade.getChild2(3);
            money.clearAll();
            money.setText("*0" + GameUtil.formatMoneyText(msg.getInt(start)));
        } else if (op == 10 || op == 4) {
            engine.pendingStage = 0;
            WindowManager.getInstance().closeWndById(20);
            if (op == 10) {
                readItems(msg, 1);
            }
        }
    }

    /** The crystal shop's categories and goods (the 1508 layout), shown on window 252. */
    private static void readCrystalShop(Messenger msg) {
        Screen shop = WindowManager.getInstance().getOrOpenWnd(252);
        GameEngine engine = GameEngine.getInstance();
        String[] names = new String[msg.getByte(1)];
        int start = 2;
        for (int i = 0; i < names.length; i++) {
            names[i] = msg.getString(start);
            Vector goods = engine.getVectorPair(i + 1, 0)[0];
            goods.removeAllElements();
            int n = msg.getByte(start + 1);
            start += 2;
            for (int j = 0; j < n; j++, start += 5) {
                goods.addElement(readGoods(msg, start));
            }
        }
        ((ChargeItem) shop.getChild2(1)).setItems(names);
        engine.updateLayout(shop, 0);
        engine.fillRecentSlots(shop);
    }

    /** The shop's goods and the player's items (the 1007 layout), shown on the shop window. */
    private static void readShop(Messenger msg) {
        Screen shop = WindowManager.getInstance().getOrOpenWnd(7);
        GameMenuHandler.menuLevel = msg.getByte(1);
        GameMenuHandler.menuIndex = msg.getByte(2);
        for (int i = 0; i < 4; i++) {
            shop.setItem(5 + i, new IntItem(msg.getInt(3 + i)));
        }
        Vector goods = new Vector();
        int n = msg.getByte(7);
        int start = 8;
        for (int i = 0; i < n; i++, start += 5) {
            Item item = readGoods(msg, start);
            item.stock = (short) i;
            goods.addElement(item);
        }
        GameEngine.getInstance().items = goods;
        readItems(msg, start);
        GameEngine.getInstance().initPage(shop);
        GameEngine.getInstance().updatePaging(shop);
    }

    /** A goods row from field start on: int id, int code, int icon, str name, int price. */
    private static Item readGoods(Messenger msg, int start) {
        Item item = new Item(msg.getInt(start), msg.getInt(start + 1), 1);
        item.iconId = msg.getInt(start + 2);
        item.name = item.label = msg.getString(start + 3);
        item.price = msg.getInt(start + 4);
        return item;
    }

    /** A byte n and n item rows from field start on, in place of the list's items. */
    private static int readItemRows(Messenger msg, int start, Vector list) {
        list.removeAllElements();
        int n = msg.getByte(start++);
        for (int i = 0; i < n; i++, start += 9) {
            Item item = GameWorld.createEntry(msg.getInt(start), msg.getInt(start + 1), msg.getShort(start + 3), list);
            item.iconId = msg.getInt(start + 2);
            // The bag code reads an item's place as slot (its tab) and as stock (moves, use, drop).
            item.slot = item.stock = msg.getShort(start + 4);
            item.kind = msg.getByte(start + 5);
            item.level = msg.getShort(start + 6);
            // The windows show an item's name as name (popups) or as label (storage, shop).
            item.name = item.label = msg.getString(start + 7);
            item.price = msg.getInt(start + 8);
        }
        return start;
    }

    /**
     * Keeps the server's line count, points the socket channel at the game server ("host:port"), starts it, and enters the
     * chosen server on window 10, which asks for the role list (1602) over the socket.
     */
    private static void connectGameServer(Messenger msg) {
        GameEngine.lineCount = msg.getByte(1);
        BaseThread socket = connection.secondaryChannel;
        socket.title = "socket://" + msg.getString(0);
        // A connection still open (a line picked on window 10) is closed first, so start opens
        // the new one (StartupWatcher waits for the old one to end). That end comes on window 10,
        // where SocketClient lets the first failure pass (lastType 0, as opening window 2 or 10
        // sets it); the line menu (window 28) has set lastType to 1 since.
        NetMessageHandler.lastType = 0;
        socket.reset();
        socket.start();
        Screen window = WindowManager.getInstance().getOrOpenWnd(10);
        WindowManager.getInstance().closeWndById(2);
        // Item 0 is the server line showScreen(1) sends with 1602; the login path (1067) never
        // picked one, so it starts at 0.
        if (window.getItem(0) == null) {
            window.setItem(0, new IntItem(0));
        }
        GameEngine.getInstance().showScreen((byte) 1, window);
    }

    /**
     * Growth: window 122 (洗点) with the five stats and the free pool from field at on, for the
     * player or for the spirit chosen on window 47 (sendEquipLevel keeps its id).
     */
    private static void showReallocation(Messenger msg, int at, boolean player) {
        Screen window = WindowManager.getInstance().getOrOpenWnd(122);
        window.setItem(0, new Variant(player));
        GameEngine.sendEquipLevel(window, (byte) (player ? 0 : 1));
        GameEngine engine = GameEngine.getInstance();
        engine.baseStats = new short[6];
        engine.gemCosts = new short[6];
        for (int i = 0; i < 6; i++) {
            engine.baseStats[i] = engine.gemCosts[i] = msg.getShort(at + i);
        }
        engine.showStatSummary(window);
    }

    /**
     * The binding page's server dialog (reply to 1608/2 139011 or 139012): the super password
     * (1003) and the phone number or e-mail address (1009); its confirm is window 139's event
     * +3, which sends 1055/10 or /11.
     */
    private static void showBindDialog(String prompt) {
        Screen dialog = WindowManager.getInstance().openDialog(prompt, "", WindowManager.wndIdToKey(139) + 3, -1, true,
                WindowManager.getInstance().findWnd(139), null);
        if (dialog != null) {
            dialog.select(1009);
            dialog.getChild2(1003).disabledState = 1009;
            dialog.getChild2(1004).pressedState = 1009;
        }
    }

    /**
     * Growth: the player's spirits (GameWorld.handlerList) and mounts (GameWorld.pList), each list
     * led by its capacity and count; the spirit whose attribute 7 is 1 goes with the player, and an
     * open list (window 47) is shown again.
     */
    private static void loadUnits(Messenger msg) {
        Vector[] lists = {GameWorld.handlerList, GameWorld.pList};
        int at = 1;
        for (int list = 0; list < 2; list++) {
            if (list == 0) {
                GameWorld.player.stableCapacity = msg.getByte(at);
            } else {
                GameWorld.player.rosterCapacity = msg.getByte(at);
            }
            lists[list].removeAllElements();
            int count = msg.getByte(at + 1);
            at += 2;
            for (int n = 0; n < count; n++, at += 15) {
                HuntingUnit unit = new HuntingUnit(2, 0, 0, 0);
                for (int i = 0; i < 15; i++) {
                    unit.attributes.addElement(msg.receivedItems.elementAt(at + i));
                }
                // On the map: the placeholder body (HuntingUnit's own sprite is the reward layer)
                // and its name, attribute 3.
                ((MapObject) unit).sprite = Sprite.getSprite(1001, 0, 0);
                unit.name = unit.getLabel();
                lists[list].addElement(unit);
            }
        }
        if (GameWorld.player.huntingUnit != null) {
            GameWorld.releaseHandlerById(GameWorld.player.getId());
        }
        GameWorld.selectHandler();
        // The spirit's table, made again after a full reset as initCollections makes it:
        // element 0 the spirit out (-1: none), element 4 its hold flags.
        if (GameWorld.slotValues == null) {
            GameWorld.slotValues = new Variant[5];
        }
        Variant[] spirit = GameWorld.slotValues;
        for (int i = 0; i < spirit.length; i++) {
            if (spirit[i] == null) {
                spirit[i] = new IntItem(-1);
            }
        }
        GameWorld.resetSlots();
        if (GameWorld.player.huntingUnit != null) {
            spirit[0].setIntHook(GameWorld.player.huntingUnit.getId());
            spirit[4].setIntHook(0);
        }
        ActionPage page = (ActionPage) WindowManager.getInstance().findWnd(47);
        if (page != null) {
            MountPanelController.getInstance().refreshPanel(page.getItem(1).getValue() == 2 ? GameWorld.pList : GameWorld.handlerList, true);
        }
    }

    private static void showRoles(Messenger msg) {
        Vector roles = MenuController.getInstance().roles;
        roles.removeAllElements();
        GameUtil.copyVariantBlocks(msg.getByte(0), 21, 1, msg.receivedItems, roles);
        // Back on window 10 does not close it (the role-creation back stays on the roles), as
        // after the NEW_ROLE reply; MenuController2.update turns it on again with the map.
        WindowManager.reloadFlag = false;
        GameEngine.getInstance().showScreen((byte) 2, WindowManager.getInstance().getOrOpenWnd(10));
    }

    private static void enterMap(Messenger msg) {
        GameView.setNetworkFlags(false, false);
        int mapId = msg.getInt(0);
        String mapName = msg.getString(1);
        int tileX = msg.getShort(2);
        int tileY = msg.getShort(3);
        int checksum = msg.getInt(4);
        Vector attributes = new Vector();
        for (int i = 5; i < msg.receivedItems.size(); i++) {
            attributes.addElement(msg.receivedItems.elementAt(i));
        }
        String name = ((BalanceMessage) attributes.elementAt(4)).getText();
        AutoHuntPanel player = new AutoHuntPanel(((IntItem) attributes.elementAt(2)).value, 0, (byte) 0, tileX, tileY, 0, 0, name, 0);
        player.attributes = attributes;
        // The player's body is sprite 1001, whose animation sets GameWorld.loadDataFiles loaded.
        player.sprite = Sprite.getSprite(1001, 0, 0);
        player.updatePosition(tileX, tileY);
        GameWorld.player = player;
        // map area: the player's HP (attribute 10); it enters alive, so handleDeath's alive branch
        // ends a revive wait
        player.loadAttributes();
        player.controller.handleDeath();
        MapManager map = MapManager.getInstance();
        // map area: the units of the map left behind go, with the targets and the quick menu
        GameWorld.clearItems();
        MapObject.hoverTarget = null;
        MapObject.focusTarget = null;
        MapObject.selectedTarget = null;
        MainGameScreen.getInstance().deselect(3015);
        // the spirit out comes along with the new player
        GameWorld.selectHandler();
        map.setMapInfo(tileX, tileY, mapId, mapName);
        // The loading window 61 shows until the map is built; its tick (MenuController2.update)
        // then opens the map's window 3, the one MainGameScreen.
        MapManager.reset();
        if (map.loadMap(mapId, checksum)) {
            GameWorld.setLoaded(true);
        } else {
            map.sendUpdate();
        }
    }

    /** Builds the map from the data and keeps it in the map's record store, where loadMap reads it. */
    private static void loadMapData(Messenger msg) {
        GameView.setNetworkFlags(false, false);
        int mapId = msg.getInt(0);
        MapManager.appendData(msg.getBytes(1), 3);
        MapManager.appendData(msg.getBytes(2), 4);
        // map area: its images (one chunk of .p images) and their index (MapManager.collisionData:
        // 7-byte records of int id, byte chunk, short offset), Glyph.loadImageById's source
        byte[][] chunks = msg.receivedItems.size() > 5 ? new byte[][] {msg.getBytes(4)} : null;
        RecordStoreUtil.saveRecords(mapId, msg.getInt(3), MapManager.tileData, MapManager.objectData, chunks, msg.getBytes(5));
        MapManager map = MapManager.getInstance();
        map.prepareMap(mapId);
        map.centerCamera();
        GameWorld.setLoaded(true);
    }

    // ---- growth: gems, identification, fate ----

    /**
     * The item picked on the gem window (1521/54 for an inlay, /58 for a removal: int item id,
     * str cost, byte n, n x (int gem level, 255 an empty slot, int gem code, str text)): the item
     * goes to its cell (attachGem, by the window's mode), its slots to the slot list 17008, the
     * cost to 17006.
     */
    private static void showGemSlots(Messenger msg) {
        Screen inlay = WindowManager.getInstance().findWnd(17);
        Item item = Item.findById(msg.getInt(1));
        if (inlay == null || item == null) {
            return;
        }
        GameEngine.attachGem(inlay, item);
        showGemCost(msg.getString(2));
        GridMenu slots = (GridMenu) inlay.getChild2(17008);
        slots.clear();
        for (int i = 0, at = 4; i < msg.getByte(3); i++, at += 3) {
            LabelItem slot = new LabelItem(msg.getString(at + 2), Config.colorTable[0], 0);
            slot.itemId = msg.getInt(at);
            slot.itemCode = msg.getInt(at + 1);
            slots.setItemFromImage(slot.itemCode <= 0 ? new Glyph(5610000) : Item.loadIcon(slot.itemCode, true), i * 2);
            slots.setItem(slot, i * 2 + 1);
        }
    }

    private static void showGemCost(String text) {
        Screen inlay = WindowManager.getInstance().findWnd(17);
        if (inlay != null) {
            PageView cost = (PageView) inlay.getChild2(17006);
            cost.clearAll();
            cost.setText(text);
        }
    }

    /**
     * The items an identification may take (reply to 1009/86 and /142: byte n, n x (int id,
     * str name, int a, int b, int c, int d), the two conditions a of b and c of d):
     * GameEngine.listEntries, shown on window 11's list (mode 3).
     */
    private static void showIdentifyRows(Messenger msg) {
        readTextRows(msg, 6, GameEngine.getInstance().listEntries);
        // The list is mode 3's: handleSelect takes a row and its choice (op 93) from it.
        GameEngine.getInstance().uiMode = 3;
        Screen window = WindowManager.getInstance().findWnd(11);
        if (window != null) {
            GameEngine.getInstance().rebuildList(window);
            GameEngine.getInstance().updateLabels(window);
        }
    }

    /**
     * The items the identification skill may take (reply to op 85: byte n, n x (int item id,
     * int code, str name, str line, str line)): GameEngine.selectedItems, window 11's grid in
     * mode 1 (populateSelected).
     */
    private static void showIdentifySkillRows(Messenger msg) {
        readTextRows(msg, 5, GameEngine.getInstance().selectedItems);
        refreshIdentifyGrid();
    }

    /** The rows of an identification reply (byte n at field 1, then n rows of width fields) as texts, in place of the list's. */
    private static void readTextRows(Messenger msg, int width, Vector rows) {
        rows.removeAllElements();
        for (int i = 0, at = 2; i < msg.getByte(1); i++, at += width) {
            String[] row = new String[width];
            for (int j = 0; j < width; j++) {
                row[j] = msg.receivedItems.elementAt(at + j).toString();
            }
            rows.addElement(row);
        }
    }

    /** Window 11's grid in its mode and the detail of its selection, again. */
    private static void refreshIdentifyGrid() {
        Screen window = WindowManager.getInstance().findWnd(11);
        if (window != null) {
            GameEngine.getInstance().populateItems(11001, window);
            GameEngine.getInstance().populateSelected(11001, window);
            GameEngine.getInstance().updateDetailPanel(window);
        }
    }

    /**
     * The enchant window 251 (1608/2 251: int material id, str material, str effect, byte n, n x
     * (int item id, str name, str enchant)): items 0-2, the rows to GameEngine.itemList2 (three
     * values a row) and their names to the grid 251003.
     */
    private static void showEnchantList(Messenger msg) {
        Screen enchant = WindowManager.getInstance().getOrOpenWnd(251);
        GameEngine engine = GameEngine.getInstance();
        for (int i = 0; i < 3; i++) {
            enchant.setItem(i, (Variant) msg.receivedItems.elementAt(2 + i));
        }
        engine.itemList2 = new Vector();
        GridMenu grid = (GridMenu) enchant.getChild2(251003);
        grid.clear();
        for (int i = 0; i < msg.getByte(5); i++) {
            for (int j = 0; j < 3; j++) {
                engine.itemList2.addElement(msg.receivedItems.elementAt(6 + i * 3 + j));
            }
            grid.setItem(new LabelItem(msg.getString(7 + i * 3), Config.colorTable[0], 0), i);
        }
        engine.showMagicInfo(grid.getOrder(), (ActionPage) enchant);
    }

    /**
     * Worn items of the fate slots (kinds 51-58) are the fate panel's (GameWorld.entryMap), not
     * the equipment's; an open fate window (398) shows them and the fate storage.
     */
    private static void takeFateItems() {
        GameWorld.entryMap.removeAllElements();
        for (int i = GameWorld.entryList.size() - 1; i >= 0; i--) {
            Item item = (Item) GameWorld.entryList.elementAt(i);
            if (item.kind >= 51 && item.kind <= 58) {
                GameWorld.entryMap.insertElementAt(item, 0);
                GameWorld.entryList.removeElementAt(i);
            }
        }
        Screen fate = WindowManager.getInstance().findWnd(398);
        if (fate != null) {
            GameEngine.getInstance().refreshPanel(fate);
            MenuController.refreshGrid(fate, 6, -1, false, -1);
        }
        Screen storage = WindowManager.getInstance().findWnd(399);
        if (storage != null) {
            MenuController.refreshGrid(storage, 8, -1, false, -1);
        }
    }

    // ---- pay ----

    /**
     * The rows of the pay window the server just opened: they become MenuController2.sharedItems,
     * the window's grid shows them, and the window keeps its pay kind.
     */
    private static void showPayRows(Messenger msg) {
        int wndId = msg.getInt(1);
        Vector rows = MenuController2.sharedItems;
        rows.removeAllElements();
        GameUtil.copyVariantBlocks(msg.getByte(3), 5, 4, msg.receivedItems, rows);
        Screen page = WindowManager.getInstance().findWnd(wndId);
        if (page == null) {
            return;
        }
        page.setItem(wndId == 72 ? 3 : 0, new IntItem(msg.getByte(2)));
        if (wndId == 78) {
            page.setItem(4, new IntItem(0));
        }
        Widget grid = page.getChild2(wndId == 72 ? 72021 : 96010);
        if (!(grid instanceof GridMenu)) {
            return;
        }
        GridMenu cells = (GridMenu) grid;
        cells.clear();
        for (int i = 0; i < rows.size() && i * 2 + 1 < cells.getItemCount(); i++) {
            Variant[] row = (Variant[]) rows.elementAt(i);
            cells.setItemText(row[4].toString(), Config.colorTable[0], i * 2);
            cells.setItemText(String.valueOf(row[1].getValue()), Config.colorTable[0], i * 2 + 1);
            cells.getItem(i * 2).pressedState = row[0].getValue();
        }
    }

    // ---- map area: units on the map, combat ----

    /**
     * A unit in sight (1005): a known unit walks to the tile and takes the attribute list when one
     * is sent; a new one joins the map, an id from 700000 to 999999 as an NPC (a type-8 object of
     * GameWorld.getOrCreateItem whose sprite kind is attribute 3), any other as a BattleUnit (its
     * type from its id: 400001-699999 monsters, which may be attacked). An id alone leaves sight.
     */
    private static void showUnit(Messenger msg) {
        int id = msg.getInt(0);
        MapObject unit = GameWorld.findGroupById(id);
        if (unit == null) {
            unit = GameWorld.findItemById(id);
        }
        if (msg.receivedItems.size() == 1) {
            GameWorld.removeObjectById(id);
            GameWorld.removeItemById(id);
            return;
        }
        if (msg.receivedItems.size() == 3 && msg.receivedItems.elementAt(1) instanceof ShortValue) {
            // One attribute of the player (its PK mode 49) or of a unit in sight (a player's HP 22,
            // 23): set, and the HP loaded again.
            BattleUnit owner = unitById(id);
            if (owner != null) {
                owner.attributes.setElementAt(msg.receivedItems.elementAt(2), msg.getShort(1));
                owner.loadAttributes();
            }
            return;
        }
        int tileX = msg.getShort(2);
        int tileY = msg.getShort(3);
        Vector attributes = new Vector();
        for (int i = 4; i < msg.receivedItems.size(); i++) {
            attributes.addElement(msg.receivedItems.elementAt(i));
        }
        if (unit == null && id >= 700000 && id <= 999999) {
            CharacterState npc = GameWorld.getOrCreateItem(id, ((Variant) attributes.elementAt(3)).getValue(), 0);
            npc.name = msg.getString(1);
            npc.attributes = attributes;
            npc.resetLayout();
            MapManager.getInstance().refreshObject(npc, false);
            return;
        }
        if (unit == null) {
            BattleUnit created = new BattleUnit(tileX * 20, tileY * 20, id, msg.getString(1), 0);
            created.attributes = attributes;
            created.loadAttributes();
            created.attackable = created.type == 4;
            created.sprite = Sprite.getSprite(1001, 0, 0);
            GameWorld.addGroup(created);
            MapManager.getInstance().refreshObject(created, false);
            return;
        }
        if (attributes.size() > 0) {
            unit.attributes = attributes;
            if (unit instanceof BattleUnit) {
                ((BattleUnit) unit).loadAttributes();
            }
        }
        unit.moveTo((byte) tileX, (byte) tileY);
        MapManager.getInstance().refreshObject(unit, false);
    }

    /**
     * A story (1608 short 2, int 55): its records become GameEngine.dialogRecords, shown one by one
     * on window 55 from the first; its items 0 to 2 are the value and the two flags that its end
     * sends (1608/2 74011 value when both are 1).
     */
    private static void showStory(Messenger msg) {
        GameEngine engine = GameEngine.getInstance();
        engine.dialogRecords = new ObjectVector();
        for (int i = 0; i < msg.getByte(5); i++) {
            engine.dialogRecords.add(GameUtil.toVariantArray(3, 6 + i * 3, msg.receivedItems));
        }
        engine.processedCount = 0;
        Screen story = WindowManager.getInstance().getOrOpenWnd(55);
        for (int i = 0; i < 3; i++) {
            story.setItem(i, (Variant) msg.receivedItems.elementAt(2 + i));
        }
        engine.showRecord(story, 0);
    }

    /** The player or the unit in sight with that id, or null. */
    private static BattleUnit unitById(int id) {
        return GameWorld.player != null && id == GameWorld.player.getId() ? GameWorld.player : GameWorld.findGroupById(id);
    }

    /**
     * Hits (1022 short 7, the reply to the client's hit list and the push of a unit's attack):
     * int attacker, int skill, byte n, then n x (int target, int damage, int hp left). The damage
     * floats over the target and its HP is set; a unit left without HP dies.
     */
    private static void showHits(Messenger msg) {
        for (int i = 0; i < msg.getByte(3); i++) {
            int id = msg.getInt(4 + i * 3);
            MapObject target = unitById(id);
            if (target == null) {
                continue;
            }
            target.effects.addElement(new FloatingEffect(target.x, target.y, "-" + msg.getInt(5 + i * 3), null, 0, target, 1));
            target.controller.setHp(msg.getInt(6 + i * 3));
            if (target.hp <= 0) {
                if (target instanceof AutoHuntPanel) {
                    target.flags |= 0x8;
                    // the dead mark the map reads (getBuffFlags: the revive dialog's reopen, the hint)
                    target.attributes.setElementAt(new IntItem(((AutoHuntPanel) target).getBuffFlags() | 0x8), 33);
                } else {
                    target.onDeath();
                }
                target.controller.onLogin();
                target.controller.handleDeath();
            }
        }
    }

    /**
     * Item operation: packet 1009 with the operation as its leading short, then the arguments in
     * order.
     */
    public static void sendItemOperation(short op, int id, int target, byte kind, short slot, short slot2, int extra) {
        Messenger.getInstance();
        Messenger.sendPacket(1009, new ShortValue(op), new IntItem(id), new IntItem(target), new ByteValue(kind), new ShortValue(slot), new ShortValue(slot2), new IntItem(extra));
    }

    /**
     * Shop buy (1) and sell (2) at the NPC in npcId: packet 1007.
     */
    public static void send(byte op, int npcId, int id, short count, int shopType) {
        Messenger.getInstance();
        Messenger.sendPacket(1007, new ByteValue(op), new IntItem(npcId), new IntItem(id), new ShortValue(count), new IntItem(shopType));
    }

    /**
     * The same shop packet as send(byte, ...), used for the other shop commands.
     */
    public static void sendRoleCommand(byte op, int npcId, int id, short count, int shopType) {
        send(op, npcId, id, count, shopType);
    }

    /**
     * Three strings under the given code (chat 2026: text, target, sender).
     */
    public static void send(int code, String text, String target, String sender) {
        Messenger.getInstance();
        Messenger.sendPacket(code, new BalanceMessage(text), new BalanceMessage(target), new BalanceMessage(sender));
    }

    public static void sendPacket(short code, int id, short x, short y, short a, short b) {
        Messenger.getInstance();
        Messenger.sendPacket(code, new IntItem(id), new ShortValue(x), new ShortValue(y), new ShortValue(a), new ShortValue(b));
    }

    /**
     * An action on a map object: packet 1010, led like Messenger.sendAction by an int and the
     * object's id.
     */
    public static void sendPosition(int kind, int id, int x, int y, short dir) {
        Messenger.getInstance();
        Messenger.sendPacket(1010, new IntItem(kind), new IntItem(id), new IntItem(x), new IntItem(y), new ShortValue(dir));
    }
}
