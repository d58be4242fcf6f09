/*
 * Tests of the map-area game code, driven through a phone harness: the phone and game view start
 * once per class, and each test then captures outgoing packets into sent and gives GameWorld fresh
 * lists. A test feeds server messages in with Phone.receive, dispatches keys or calls engine
 * methods, and checks world state, open windows or the last packet. Helpers build unit records,
 * put the player on window 3, write a window layout as bytes, and build a small tile map. fields
 * turns a captured packet into text for comparison. Statics such as GameWorld.player,
 * WindowManager.cachedUiData, lastTickMillis and GameView.lastKeyCode are shared between tests, so
 * each test sets the ones it depends on.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The map area's jobs: units on the map, combat, NPC talk, server pages, quests, loot, world map. */
public class WorldTest {

    /**
     * Holds the byte arrays that captureSocketChannel collects. JUnit makes a new instance for
     * each test, so this starts empty every time, and sent.lastElement() is the newest packet of
     * the current test.
     */
    private final Vector sent = new Vector();

    /**
     * Runs once for the whole class, before any instance exists.
     */
    @BeforeClass
    public static void startPhone() throws InterruptedException {
        Phone.start();
        Phone.startGameView(); // before the socket channel is captured
    }

    @Before
    public void setUp() {
        // Registered again for every test, so the channel always writes into this instance's fresh
        // vector and not into an earlier test's.
        Phone.captureSocketChannel(sent);
        // Replacing the lists keeps units from one test out of the next; the single-unit count
        // asserted in unitsInSightJoinMoveAndLeaveTheMap relies on it.
        GameWorld.groupList = new Vector(); // the game thread makes them at start
        GameWorld.itemList = new Vector();
        GameWorld.companionList = new Vector();
        GameWorld.markedObjects = new Vector();
    }

    /** A unit in sight: id, name, tile, then attributes 0 (the id) to count - 1 as given. */
    static Object[] unit(int id, String name, int x, int y, Object[] attributes) {
        // Four fixed slots come first, then the attributes. For example, 20 attributes give a
        // 24-element record whose attribute 0 sits at index 4.
        Object[] p = new Object[4 + attributes.length];
        p[0] = id;
        p[1] = name;
        // The tile coordinates are cast to short, so they are boxed as Short rather than Integer
        // like the id.
        p[2] = (short) x;
        p[3] = (short) y;
        System.arraycopy(attributes, 0, p, 4, attributes.length);
        return p;
    }

    /** The player (id 1003, HP 100, in peace) on tile x, y of the map window 3, as entering sets them up. */
    static MainGameScreen onTheMap(int x, int y) throws IOException {
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, x, y, 0, 0, "hero", 0);
        GameWorld.player.attributes = new Vector();
        // Builds 80 attributes, all 0 except index 2 (1003) and index 10 (100). Index 49 therefore
        // starts at 0, which the PK tests later read or overwrite.
        for (int i = 0; i < 80; i++) {
            GameWorld.player.attributes.addElement(new IntItem(i == 2 ? 1003 : i == 10 ? 100 : 0)); // 2 the id, 10 HP
        }
        GameWorld.player.sprite = new Sprite();
        MainGameScreen screen = MainGameScreen.getInstance();
        Glyph.imageCache.put(57, javax.microedition.lcdui.Image.createImage(60, 64)); // the HUD bar
        // The layout for window 3 is set only for this openWnd call and cleared right after. The
        // tests pair every such setting with a clearing like this.
        WindowManager.cachedUiData = Phone.layout(3);
        WindowManager.getInstance().openWnd(3, (byte) 3, screen);
        WindowManager.cachedUiData = null;
        return screen;
    }

    /**
     * Slot 0 holds the id and every other slot holds Integer 0. For example, attributes(20,
     * 700001) gives {700001, 0, …, 0} with 19 zeros.
     */
    static Object[] attributes(int count, int id) {
        Object[] a = new Object[count];
        for (int i = 0; i < count; i++) {
            a[i] = i == 0 ? id : 0;
        }
        return a;
    }
    /**
     * The same message code 1005 serves three purposes here: a full record adds a unit, a repeated
     * id updates it, and a bare id removes it.
     */
    @Test
    public void unitsInSightJoinMoveAndLeaveTheMap() throws IOException {
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        GameWorld.player.attributes = new Vector();
        Object[] npc = attributes(20, 700001);
        npc[1] = (short) 180; // its position in pixels
        npc[2] = (short) 80;
        npc[3] = 100001; // sprite kind
        npc[4] = (short) 2; // talks
        npc[5] = "村长";
        npc[13] = "";
        Phone.receive(1005, unit(700001, "村长", 9, 4, npc));
        // The NPC is looked up with findItemById and the hare with findGroupById, so these two
        // records end up in different GameWorld lists.
        CharacterState elder = GameWorld.findItemById(700001);
        assertEquals(8, elder.type);
        assertEquals(9, elder.col);
        assertEquals(4, elder.row);
        assertEquals("村长", elder.getName());

        Object[] hare = attributes(24, 400001);
        hare[6] = 30; // HP
        hare[7] = 30;
        Phone.receive(1005, unit(400001, "野兔", 10, 10, hare));
        BattleUnit monster = GameWorld.findGroupById(400001);
        assertEquals(4, monster.type);
        assertEquals(30, monster.hp);
        assertTrue(monster.attackable);
        hare[6] = 12;
        Phone.receive(1005, unit(400001, "野兔", 11, 10, hare)); // known: it walks there, HP as sent
        // The repeat record for 400001 updates the existing unit rather than adding one. The
        // monster reference read earlier is therefore the same object, and its hp now reads 12.
        assertEquals(1, GameWorld.groupList.size());
        assertEquals(12, monster.hp);
        assertTrue(monster.controller.hasAction(8)); // walking
        Phone.receive(1005, 400001); // the id alone: out of sight
        assertNull(GameWorld.findGroupById(400001));
    }

    @Test
    public void hitsSetHpAndAMonsterWithoutHpDies() throws IOException {
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        GameWorld.player.attributes = new Vector();
        // Only 11 attributes exist (indexes 0 to 10); everything except the id at index 2 is 100.
        for (int i = 0; i < 11; i++) {
            GameWorld.player.attributes.addElement(new IntItem(i == 2 ? 1003 : 100)); // 2 the id, 10 HP
        }
        Object[] hare = attributes(24, 400001);
        hare[6] = 30;
        hare[7] = 30;
        Phone.receive(1005, unit(400001, "野兔", 7, 6, hare));
        BattleUnit monster = GameWorld.findGroupById(400001);
        Phone.receive(1022, (short) 7, 1003, 116001, (byte) 1, 400001, 10, 20); // one hit of 10
        // The unit's hp takes the last value in the message. Here 30 − 10 and the sent 20 agree,
        // but the second hit below sets hp to the sent 0.
        assertEquals(20, monster.hp);
        assertEquals(1, monster.effects.size()); // the damage floats over it
        Phone.receive(1022, (short) 7, 1003, 116001, (byte) 1, 400001, 20, 0);
        assertEquals(0, monster.hp);
        // Reaching 0 hp is what starts action 15 on the unit's controller.
        assertTrue(monster.controller.hasAction(15)); // the death sequence
    }

    @Test
    public void theDeadPlayersSoftKeyOpensTheReviveDialogAgain() throws IOException {
        MainGameScreen screen = onTheMap(6, 6);
        // The layout for window 1 stays cached until the end of the test, because both the death
        // and the soft key open that window.
        WindowManager.cachedUiData = Phone.layout(1);
        Phone.receive(1022, (short) 7, 400001, 0, (byte) 1, 1003, 100, 0); // a monster's hit kills the player
        assertNotNull(WindowManager.getInstance().findWnd(1)); // the revive choice
        WindowManager.getInstance().closeWndById(1); // as a choice made during the wait closes it
        // The tick clock and the last key are zeroed before the key is dispatched, as in every
        // test here that feeds keys through markEvent.
        WindowManager.lastTickMillis = 0;
        GameView.lastKeyCode = 0;
        screen.active = true;
        screen.markEvent(Config.keyCodes[0]); // the right soft key (the dead hint's 右键)
        WindowManager.cachedUiData = null;
        assertNotNull(WindowManager.getInstance().findWnd(1));
    }

    @Test
    public void aTimedPromptStaysOnTheMapAndItsDigitAnswersIt() throws IOException {
        MainGameScreen screen = onTheMap(6, 6);
        GameView.setNetworkFlags(true, false); // 前往's request waits for its reply
        Phone.receive(1179, (short) 2, 10, 1, "按1键确认前往村长处"); // 10 s, key 1
        paintStatusText(screen); // the map paints it
        assertFalse(GameView.isConnecting()); // the reply ends the wait: the phone takes keys again
        WindowManager.lastTickMillis = 0;
        // 49 is the MIDP key code for '1', matching the prompt's key 1. It is stored both as the
        // last key and as the dispatched key.
        GameView.lastKeyCode = 49;
        screen.active = true;
        screen.markEvent(49);
        // The expected text is code 1179 followed by a single byte field of 2.
        assertEquals("1179 2", fields((byte[]) sent.lastElement()));
    }

    @Test
    public void theMapsPortalsFillTheTriggers() throws IOException {
        MapManager.getInstance();
        Phone.receive(1407, 2, (byte) 1, (byte) 2, (short) 1, (short) 12);
        // Each trigger is a Variant[]; this one holds the message's values 2, 1 and 12 in that
        // order.
        Variant[] portal = (Variant[]) MapManager.triggers.elementAt(0);
        assertEquals(2, portal[0].getValue());
        assertEquals(1, portal[1].getValue());
        assertEquals(12, portal[2].getValue());
    }

    @Test
    public void anNpcDialogueOpensWindow6AndAnOptionIsSent() throws IOException {
        ActionPage window = talkWindow();
        // Four 1010 records arrive, but list child 6006 ends up with two entries.
        assertEquals(2, ((ChargeItem) window.getChild2(6006)).getItemCount());
        GameEngine.getInstance().applyItemEffect(1, ""); // the second option chosen
        // These are the same bytes asserted in aDigitKeyOnTheOptionsAnswersTheNpc, so choosing
        // index 1 and pressing key 2 produce one identical packet.
        assertArrayEquals(new byte[] {0x07, (byte) 0xF0, 3, 0, 0, 3, 0, 0, 4, 0, 0, 0, 0, 3, 0, 0, 2, 2, 2, 101, 6, 0, 0},
                (byte[]) sent.lastElement()); // 2032: option 2
    }

    /** Opens window 6 with the elder's words and three options, as the talk's reply does. */
    static ActionPage talkWindow() throws IOException {
        // The window is opened before any record arrives, and the records come in order 0 to 3.
        Phone.open(6);
        Phone.receive(1010, 0, 700001, 0, (short) 0, (byte) 0, (byte) 1, "年轻人");
        Phone.receive(1010, 0, 700001, 0, (short) 0, (byte) 1, (byte) 2, "听听");
        Phone.receive(1010, 0, 700001, 0, (short) 0, (byte) 2, (byte) 2, "接受任务");
        Phone.receive(1010, 0, 700001, 0, (short) 0, (byte) 3, (byte) 100, "");
        ActionPage window = (ActionPage) WindowManager.getInstance().findWnd(6);
        window.active = true;
        WindowManager.lastTickMillis = 0;
        return window;
    }

    @Test
    public void aDigitKeyOnTheOptionsAnswersTheNpc() throws IOException {
        ActionPage window = talkWindow();
        // 50 is the key code for '2'. After the answer the window is expected to close.
        GameView.lastKeyCode = 50; // key 2: the second option
        window.markEvent(50);
        assertArrayEquals(new byte[] {0x07, (byte) 0xF0, 3, 0, 0, 3, 0, 0, 4, 0, 0, 0, 0, 3, 0, 0, 2, 2, 2, 101, 6, 0, 0},
                (byte[]) sent.lastElement()); // 2032: option 2
        assertNull(WindowManager.getInstance().findWnd(6));
    }

    @Test
    public void fireOnAnNpcTalksOnce() throws IOException {
        MainGameScreen screen = onTheMap(8, 5);
        Object[] npc = attributes(20, 700001);
        npc[3] = 100001;
        npc[4] = (short) 2; // talks
        npc[5] = "村长";
        npc[13] = "";
        Phone.receive(1005, unit(700001, "村长", 9, 4, npc));
        // The hover target is set directly instead of being found by moving the cursor on the map.
        MapObject.hoverTarget = GameWorld.findItemById(700001);
        screen.onMenuClick(0, Config.keyCodes[6]);
        // Six controller updates give the action time to repeat. The count below must still be
        // exactly one talk request.
        for (int i = 0; i < 6; i++) {
            GameWorld.player.controller.update(); // action 18 acts on the NPC
        }
        int talks = 0;
        for (int i = 0; i < sent.size(); i++) {
            byte[] packet = (byte[]) sent.elementAt(i);
            // A packet's first two bytes are its code, read big-endian, so 0x03 then 0xF2 makes 3
            // × 256 + 242 = 1010.
            talks += packet[0] == 0x03 && packet[1] == (byte) 0xF2 ? 1 : 0; // 1010
        }
        assertEquals(1, talks);
    }

    @Test
    public void fireOnAPlayerInPeaceOpensItsTargetMenu() throws IOException {
        MainGameScreen screen = onTheMap(6, 6); // PK mode 49: peace
        GameWorld.player.updatePosition(6, 6);
        Phone.receive(1005, unit(1000001, "路人甲", 7, 6, attributes(30, 1000001)));
        MapObject.hoverTarget = GameWorld.findGroupById(1000001);
        WindowManager.cachedUiData = Phone.layout(28);
        WindowManager.lastTickMillis = 0;
        GameEngine.lastActionTime = 0;
        GameView.lastKeyCode = 0;
        screen.active = true;
        screen.markEvent(Config.keyCodes[6]); // fire on him (window 3's focus: the hidden main menu)
        for (int i = 0; i < 4; i++) {
            GameWorld.player.controller.update(); // action 18: his menu
            }
        WindowManager.cachedUiData = null;
        // Menu texts carry a prefix before the name, so the checks use endsWith rather than
        // equals.
        String[] names = ((ChargeItem) WindowManager.getInstance().findWnd(28).getChild2(28001)).getItemTexts();
        assertTrue(names[0].endsWith("路人甲"));
        assertTrue(names[1].endsWith("主菜单"));
    }

    @Test
    public void aStoryIsToldRecordByRecordAndItsEndIsSent() throws IOException {
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        WindowManager.cachedUiData = Phone.layout(55);
        Phone.receive(1608, (short) 2, 55, 7, (byte) 1, (byte) 1, (byte) 2, (byte) 0, "", "很久以前", (byte) 1, "村长", "野兔多了");
        WindowManager.cachedUiData = null;
        ActionPage story = (ActionPage) WindowManager.getInstance().findWnd(55);
        assertTrue(((PageView) story.getChild2(55003)).getText().startsWith("很久以前"));
        story.active = true;
        WindowManager.lastTickMillis = 0;
        story.markEvent(Config.keyCodes[6]); // the NPC's line, its name above it
        assertTrue(((PageView) story.getChild2(55003)).getText().startsWith("野兔多了"));
        // After the NPC's line, child 55001 is marked.
        assertTrue(story.getChild2(55001).isMarked());
        WindowManager.lastTickMillis = 0;
        story.markEvent(Config.keyCodes[6]); // past the last record: the end is sent
        assertNull(WindowManager.getInstance().findWnd(55));
        // The trace shows the last fire is past the final record: the window is gone and a 1608
        // packet is the last one sent.
        assertArrayEquals(new byte[] {0x06, 0x48, 3, 0, 2, 4, 0, 1, 0x21, 0x1B, 4, 0, 0, 0, 7}, (byte[]) sent.lastElement()); // 1608/2 74011 7
    }

    @Test
    public void aQuestsLinkOffersItsOptionsAndSendsTheChoice() throws IOException {
        WindowManager.cachedUiData = Phone.layout(190);
        // The link string is split on '|'. The menu built below shows the entries of its second
        // part, 查看@1_放弃@2.
        Phone.receive(1612, (short) 2, (byte) 1, (byte) 1, (byte) 1, (byte) 1, 1, "初入江湖", "主线", (byte) 0, (byte) 0, (byte) 1, "村长", 1, 9, 4,
                "-|查看@1_放弃@2|前往@3|查看@1_接受@4");
        WindowManager.cachedUiData = null;
        ActionPage quests = (ActionPage) WindowManager.getInstance().findWnd(190);
        quests.active = true;
        GameView.lastKeyCode = 0;
        WindowManager.lastTickMillis = 0;
        WindowManager.cachedUiData = Phone.layout(28);
        quests.markEvent(Config.keyCodes[6]); // fire on 初入江湖: its link's options
        WindowManager.cachedUiData = null;
        ChargeItem menu = (ChargeItem) WindowManager.getInstance().findWnd(28).getChild2(28001);
        assertEquals(" 查看", menu.getItemTexts()[0]);
        assertEquals(" 放弃", menu.getItemTexts()[1]);
        // The number after '@' is what gets sent: 放弃@2 at focus index 1 puts the 2 into the packet
        // checked below.
        menu.setFocusIndex(1); // 放弃
        quests.onEvent(1789450000, menu);
        // The double space comes from an empty string field, which fields prints as nothing
        // between its separators.
        assertEquals("1608 2 190006 1 1 -1 -1 2  0", fields((byte[]) sent.lastElement())); // kind 1, quest 1, option 2, row 0
    }

    @Test
    public void aPagedServerPageKnowsItsPageAndAsksForTheNext() throws IOException {
        // The layout bytes and the page numbers arrive in one message; page 1 of 2 becomes the
        // title "1/2".
        Phone.receive(1608, (short) 1, 190, Phone.layout(190), (byte) 1, (byte) 2); // page 1 of 2
        ActionPage page = (ActionPage) WindowManager.getInstance().findWnd(190);
        assertEquals("1/2", page.title);
        page.active = true;
        GameView.lastKeyCode = 0;
        WindowManager.lastTickMillis = 0;
        page.markEvent(Config.keyCodes[8]); // # : the next page
        assertEquals("1608 2 190004 1", fields((byte[]) sent.lastElement()));
    }

    @Test
    public void fireOnTheLootPagesTakeSendsItOnce() throws IOException {
        Phone.receive(1608, (short) 1, 97, lootLayout());
        ActionPage loot = (ActionPage) WindowManager.getInstance().findWnd(97);
        loot.active = true;
        GameView.lastKeyCode = 0;
        WindowManager.lastTickMillis = 0;
        // The count is taken just before the key, so only packets caused by this one fire are
        // measured.
        int before = sent.size();
        loot.markEvent(Config.keyCodes[6]); // fire on 拾取, the focus
        assertEquals(1, sent.size() - before);
        assertEquals("1608 2 97001 0", fields((byte[]) sent.lastElement()));
    }

    /** Window 97 for its own code (window link -1): the label 拾取 (child 1, the focus), texts 6, 8 and 9. */
    static byte[] lootLayout() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // DataOutputStream writes big-endian, so the window id is the 4-byte int 97000, followed
        // by a byte and a UTF title.
        out.writeInt(97000);
        out.writeByte(1);
        out.writeUTF("战利品");
        out.write(new byte[] {-1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, (byte) 240, 1, 64, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 0});
        out.write(new byte[] {1, 0, 0, 7, 4}); // focus child 1, two bytes, scale, four widgets
        int[] children = {1, 6, 8, 9};
        for (int i = 0; i < children.length; i++) {
            // The child ids become 97001, 97006, 97008 and 97009. The packet later expects 97001,
            // the focused first child.
            out.writeInt(97000 + children[i]);
            out.writeByte(i == 0 ? 2 : 11);
            out.writeUTF("");
            // Only one byte differs between widgets: (40 + 30 × i), giving 40, 70, 100 and 130.
            out.write(new byte[] {-1, -1, -1, -1, -1, -1, -1, -1, 0, 20, 0, (byte) (40 + 30 * i), 0, (byte) 200, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 8});
            out.writeUTF(i == 0 ? "拾取" : "");
            // The first child, the label, ends with eight bytes and the others with one.
            out.write(i == 0 ? new byte[] {0, 0, 0, 0, 0, 0, 0, 7} : new byte[] {7});
        }
        return bytes.toByteArray();
    }

    @Test
    public void theStoryOfWindow116ScrollsItsLines() throws IOException {
        Phone.open(116);
        Phone.receive(1608, (short) 2, 116, "很久以前_村外有野兔");
        assertEquals("很久以前", MenuController.getInstance().lines.elementAt(0));
        assertEquals(0, WindowManager.getInstance().findWnd(116).getItem(2).getValue()); // the offset the paint moves up
    }

    /** A 12 x 12 map of open tiles built through MapManager's loader, the player at its tile (1, 2). */
    static void smallMap() {
        // bits is 144 rounded up to whole bytes: (144 + 7) / 8 = 18. The array is 4 + 144 + 2 × 18
        // = 184 bytes.
        int cells = 144, bits = (cells + 7) / 8;
        byte[] tiles = new byte[4 + cells + 2 * bits];
        tiles[1] = 12;
        tiles[3] = 12;
        for (int i = 0; i < cells; i++) {
            // Each of the 144 cell bytes is set to 255; the two 18-byte bit sections stay zero.
            tiles[4 + i] = (byte) 255;
        }
        // Both static buffers are nulled first, because the loader's static state outlives each
        // test.
        MapManager.tileData = null;
        MapManager.objectData = null;
        MapManager.appendData(new byte[4], 3);
        MapManager.appendData(tiles, 4);
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 1, 2, 0, 0, "hero", 0);
        // The player must exist before prepareMap, which is why it is created on the line above.
        MapManager.getInstance().prepareMap(1);
        MapManager.getInstance().tileMap.scrollTo(0, 0);
    }

    @Test
    public void theAutoPathListGoesToAnEntry() throws IOException {
        smallMap();
        Phone.receive(1407, 1, (byte) 0, (byte) 1, 700001, "村长", (byte) 1, 1, (short) 5, (short) 2, (byte) 2, (byte) 0, "(5,2)");
        ActionPage list = (ActionPage) Phone.open(45);
        GridMenu rows = (GridMenu) list.getChild2(45003);
        // Row 0 takes the first two labels: a mark, then the entry's name.
        assertEquals("！", ((LabelItem) rows.items4[0]).getText()); // the elder's quest mark
        assertEquals("村长", ((LabelItem) rows.items4[1]).getText());
        list.notifySelected(45003);
        GameEngine.getInstance().confirmHunt(list); // 前往
        assertEquals("1608 2 45001 0 0", fields((byte[]) sent.lastElement())); // row 0 of all
        // The reply names tile (5, 3) while the entry lists (5, 2). The path's last node follows
        // the reply.
        Phone.receive(1608, (short) 2, 45001, (short) 5, (short) 3); // the stand-in: beside the elder
        GridNode end = (GridNode) GameEngine.path.lastElement();
        assertEquals(5, end.column);
        assertEquals(3, end.row);
    }

    @Test
    public void theWorldMapsTilesLinksAndLabelsComeFromTheServer() throws IOException {
        // Each grid is 32 × 16 = 512 cells, indexed row × 32 + column. Overlay index 264 is
        // therefore column 8, row 8, and index 270 is column 14, row 8, matching the "14 8" and "8
        // 8" sent below.
        byte[] base = new byte[32 * 16], overlay = new byte[32 * 16];
        java.util.Arrays.fill(base, (byte) 3);
        overlay[8 * 32 + 8] = 1; // the towns, cells the cursor stops on
        overlay[8 * 32 + 14] = 2;
        Phone.receive(1608, (short) 2, 210000, base, overlay);
        Phone.receive(1618, (short) 1, (byte) 2, 808, 0, 0, 0, 1408, 1408, 0, 0, 808, 0);
        ActionPage screen = new ActionPage(0, 0, 0, -1);
        SaveData.getInstance().initMap(screen); // the cursor on the first town
        setTileImage(); // the tile strip /1701.png, which the phone's loader does not reach in tests
        SaveData.getInstance().followLink(screen, Config.keyCodes[3]); // right: the linked town
        assertEquals("1608 2 210001 2 14 8", fields((byte[]) sent.lastElement())); // its label asked
        Phone.receive(1608, (short) 2, 210001, "14_8_野狼谷@24x24");
        // Moving left asks for the label at (8, 8). Moving right again finds the label for (14, 8)
        // kept, sends nothing, and so leaves the 8 8 request as the last packet.
        SaveData.getInstance().followLink(screen, Config.keyCodes[2]); // left: back to the first
        SaveData.getInstance().followLink(screen, Config.keyCodes[3]);
        assertEquals("1608 2 210001 2 8 8", fields((byte[]) sent.lastElement())); // the kept label is not asked again
    }

    @Test
    public void theAreaMapsImagesComeWithTheMapAndItsPlayersWithTheirReply() throws IOException {
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 1, 2, 0, 0, "hero", 0);
        // The marker bytes are read from the test classpath.
        byte[] marker = resource("/p6890000.p");
        byte[] index = {0, 0x5C, 0x50, (byte) 0xD0, 0, 0, 0}; // image 6050000: chunk 0, offset 0
        int cells = 144, bits = (cells + 7) / 8;
        byte[] tiles = new byte[4 + cells + 2 * bits];
        tiles[1] = 12;
        tiles[3] = 12;
        java.util.Arrays.fill(tiles, 4, 4 + cells, (byte) 255);
        MapManager.getInstance().loadMap(7, 1); // not kept: its data is dropped
        Phone.receive(1407, 7, new byte[4], tiles, 1, marker, index);
        assertEquals(40, Glyph.loadImageById(6050000).getWidth()); // drawWorldMap's marker
        assertNull(Glyph.loadImageById(46)); // the position mark, not among the map's images
        Phone.receive(1023, (short) 63, (byte) 1, 1000001, "路人甲", (byte) 0, (short) 7, (short) 6);
        // Each entry in GameWorld.players is a Variant[] with the name at index 1 and the 7 from
        // the message at index 3.
        Variant[] passerby = (Variant[]) GameWorld.players.elementAt(0);
        assertEquals("路人甲", passerby[1].toString());
        assertEquals(7, passerby[3].getValue());
    }

    @Test
    public void aPlayerMayBeAttackedOnceThePkModeIsFree() throws IOException {
        GameWorld.player = new AutoHuntPanel(1, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        GameWorld.player.attributes = new Vector();
        for (int i = 0; i < 80; i++) {
            GameWorld.player.attributes.addElement(new IntItem(i == 2 ? 1003 : i == 10 ? 100 : 0)); // 2 the id, 10 HP, 49 PK mode 0
        }
        Phone.receive(1005, unit(1000001, "路人甲", 7, 6, attributes(30, 1000001)));
        BattleUnit passerby = GameWorld.findGroupById(1000001);
        // A record with this id and 30 attributes becomes a unit of type 64.
        assertEquals(64, passerby.type);
        Phone.receive(1005, 1000001, (short) 22, 100); // his HP and full HP
        Phone.receive(1005, 1000001, (short) 23, 100);
        assertEquals(100, passerby.hp);
        // The check runs with attribute 49 still 0, before the PK-mode message arrives.
        assertTrue(!GameEngine.getInstance().canTarget(passerby)); // peace: the target menu instead
        Phone.receive(1005, 1003, (short) 49, 1); // the player's PK mode: free
        assertTrue(GameEngine.getInstance().canTarget(passerby));
        assertEquals(1, GameWorld.player.getSlot()); // selectAndAttack no longer stops for a player
    }

    @Test
    public void aFriendSkillInTheTeamModeIsCastWithNoTeam() throws IOException {
        onTheMap(6, 6);
        // Overwrites the PK mode at index 49, which onTheMap left at 0, with 3.
        GameWorld.player.attributes.setElementAt(new IntItem(3), 49); // PK mode 3
        GameWorld.targetRules.removeAllElements(); // no team
        Variant[] skill = new Variant[22];
        for (int i = 0; i < skill.length; i++) {
            skill[i] = new IntItem(i == 7 ? 1010 : i == 8 ? 101 : i == 15 ? 10 : 0); // self and friends, shape 0
        }
        // The null argument means no chosen target; the assertion checks that the caster is the
        // first of the selected targets.
        GameUtil.selectTargets(skill, GameWorld.player, null, 1010);
        assertEquals(GameWorld.player, GameUtil.targets.elementAt(0)); // on the caster
    }

    static void paintStatusText(MainGameScreen screen) {
        try {
            // drawStatusText is private and is reached by reflection, drawing into an off-screen
            // 240 × 320 image.
            java.lang.reflect.Method paint = MainGameScreen.class.getDeclaredMethod("drawStatusText", javax.microedition.lcdui.Graphics.class);
            paint.setAccessible(true);
            paint.invoke(screen, javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        } catch (ReflectiveOperationException e) {
            // ReflectiveOperationException also covers InvocationTargetException, so an exception
            // thrown inside drawStatusText fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    static void setTileImage() {
        try {
            // tileImage is a private field; a blank 940 × 20 image is set in its place.
            java.lang.reflect.Field image = SaveData.class.getDeclaredField("tileImage");
            image.setAccessible(true);
            image.set(SaveData.getInstance(), javax.microedition.lcdui.Image.createImage(940, 20));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static byte[] resource(String name) throws IOException {
        InputStream in = WorldTest.class.getResourceAsStream(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Copies one byte at a time until read returns -1 at the end of the stream.
        for (int b = in.read(); b != -1; b = in.read()) {
            bytes.write(b);
        }
        return bytes.toByteArray();
    }

    /** A sent packet as "code field field ...". */
    static String fields(byte[] packet) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
        // The first two bytes are read as an unsigned short, the packet code; for example, 0x06
        // 0x48 gives 1608.
        StringBuffer text = new StringBuffer().append(in.readUnsignedShort());
        // ByteArrayInputStream reports exactly the bytes left, so the loop stops at the packet's
        // end.
        while (in.available() > 0) {
            int tag = in.readByte();
            // A tag of 2 reads a byte, 3 a short and 4 an int; any other tag reads a UTF string,
            // and an empty one adds nothing after its space. For example, tags 3, 4, 4 with values
            // 2, 74011, 7 give "1608 2 74011 7". The cast makes the conditional's type Object, so
            // append prints whichever value was read.
            text.append(' ').append(tag == 2 ? in.readByte() : tag == 3 ? in.readShort() : tag == 4 ? in.readInt() : (Object) in.readUTF());
        }
        return text.toString();
    }
}
