package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** Character growth: skills and the shortcut bar, attributes, spirits and mounts, the item crafts. */
public class GrowthJobsTest {

    /** What the socket channel was handed, one array per packet. */
    private final Vector sent = new Vector();

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    @Before
    public void captureSocketChannel() {
        Phone.captureSocketChannel(sent);
        // The string tables are resources the tests cannot read; the texts the windows show are blank.
        Config.buttonStrings = blank(200);
        Config.textStrings = blank(300);
        Config.otherStrings = blank(600);
        Config.roleAttrs = blank(20);
    }

    private static String[] blank(int n) {
        String[] texts = new String[n];
        java.util.Arrays.fill(texts, "");
        return texts;
    }

    private static void receive(ByteArrayOutputStream packet) throws IOException {
        Network.handlePacket(new DataInputStream(new ByteArrayInputStream(packet.toByteArray())));
    }

    /** A field as the stand-in writes it: tag, then the value. */
    private static void field(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Byte) {
            out.write(2);
            out.writeByte((Byte) value);
        } else if (value instanceof Short) {
            out.write(3);
            out.writeShort((Short) value);
        } else if (value instanceof Integer) {
            out.write(4);
            out.writeInt((Integer) value);
        } else {
            out.write(6);
            out.writeUTF(value.toString());
        }
    }

    private static ByteArrayOutputStream packet(int code, Object[] fields) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(packet);
        out.writeShort(code);
        for (int i = 0; i < fields.length; i++) {
            field(out, fields[i]);
        }
        return packet;
    }

    /** The basic attack of school 2 as the stand-in sends it (1104, one skill). */
    private static final Object[] SKILLS = {(byte) 1, (byte) 26, "普通攻击", 112001, 1, 1, 0, 1, 0, (short) 1010, 1, 0, 0, 0,
        1000, 0, 2, 0, 0, 0x3000, 2, 1, 500, 0, 0, 0, 0, 0};

    @Test
    public void theSkillListFillsTheSkillTableAndTheSkillTabOfTheShortcutWindow() throws IOException {
        receive(packet(1104, SKILLS));
        assertEquals(1, GameWorld.skillEntries.size());
        Variant[] skill = (Variant[]) GameWorld.skillEntries.elementAt(0);
        assertEquals(112001, skill[1].getValue());
        assertEquals(1, GameUtil.getStatBonus(skill, (short) 512)); // one hit

        Screen assign = Phone.open(121);
        ((ChargeItem) assign.getChild2(121007)).setFocusIndex(0);
        GameEngine.getInstance().buildItemList(assign);
        Object[] row = (Object[]) GameEngine.getInstance().displayRows.elementAt(0);
        assertEquals("普通攻击", row[1].toString());
        assertEquals(112001001, ((IntItem) row[2]).value); // the shortcut id: skill id * 1000 + level
    }

    @Test
    public void eachEffectFlagTakesOneValueInBitOrderBeforeTheHitsAndDuration() {
        enterWorld();
        Variant[] skill = new Variant[22];
        for (int i = 0; i < skill.length; i++) {
            skill[i] = new IntItem(0);
        }
        skill[17] = new IntItem(0x1100); // an effect (0x100), then the hits (0x1000)
        skill[20] = new IntItem(3);
        skill[21] = new IntItem(9); // the shape, past the values
        assertEquals(3, GameUtil.getStatBonus(skill, (short) 512));
        GameUtil.updateSkillTargets(GameWorld.player, skill, false, new Vector()); // no target: on the caster
        assertEquals(3, GameWorld.player.controller.baseDamage);
        skill[17] = new IntItem(0x2800); // 0x800, then the duration (0x2000)
        skill[19] = new IntItem(500);
        assertEquals(3, GameUtil.getStatBonus(skill, (short) 1024));
    }

    /** The player as the stand-in enters the world: level 30 (attributes 3 and 5), school 2, experience 1500 of 1200. */
    private static void enterWorld() {
        GameWorld.player = new AutoHuntPanel(1003, 0, (byte) 0, 6, 6, 0, 0, "hero", 0);
        Vector attributes = new Vector();
        for (int i = 0; i < 80; i++) {
            attributes.addElement(new IntItem(i == 2 ? 1003 : i == 3 || i == 5 ? 30 : i == 6 ? 22 : i == 12 ? 1500 : i == 13 ? 1200 : 0));
        }
        GameWorld.player.attributes = attributes;
    }

    @Test
    public void pointsAddedAndSavedAreSentAndTheReplyToSub1IsTheNewBase() throws IOException {
        enterWorld();
        Screen attributes = Phone.open(8);
        Vector entries = new Vector();
        attributes.setItem(3, entries); // the category entries (window script 801)
        attributes.setItem(0, new ByteValue((byte) 0)); // the player's points, not a spirit's
        Variant[] base = {new IntItem(30), new IntItem(0), new BalanceMessage("初出茅庐"), new IntItem(5), new IntItem(5), new IntItem(5),
            new IntItem(5), new IntItem(5), new IntItem(10), new IntItem(3)};
        GameMenuHandler.setUnitEntry(attributes, base, 0);
        GameMenuHandler.setUnitEntry(attributes, new Variant[] {new BalanceMessage("金 0")}, 2);
        GameEngine.getInstance().pendingPoints[0] = 1; // staged with "+" (its redraw reads a string table the tests cannot)
        GameEngine.getInstance().pendingPoints[1] = 1;
        attributes.setActiveChild(attributes.getChild2(8012));
        GameEngine.getInstance().handleUpgradeCommand(attributes); // 保存点数
        assertArrayEquals(new byte[] {0x04, 0x68, 4, 0, 0, 0x03, (byte) 0xEB, 3, 0, 1, 3, 0, 1, 3, 0, 1, 3, 0, 0, 3, 0, 0, 3, 0, 0},
            (byte[]) sent.elementAt(0)); // 1128: id, 1 (the player), the five points
        assertArrayEquals(new byte[] {0x03, (byte) 0xEE, 3, 0, 1}, (byte[]) sent.elementAt(1)); // 1006/1

        ((ChargeItem) attributes.getChild2(8001)).setFocusIndex(2); // 元素: the reply is shown without the string table
        receive(packet(1006, new Object[] {(short) 1, 30, 0, "初出茅庐", 6, 5, 5, 5, 5, 9, 3}));
        assertEquals(6, GameMenuHandler.getUnitEntry(attributes, 0)[3].getValue());
        assertEquals(9, GameMenuHandler.getUnitEntry(attributes, 0)[8].getValue());
    }

    @Test
    public void theLevelUpReplyRaisesTheLevelAndOnlyTheCategoriesOpenTheAttributes() throws IOException {
        enterWorld();
        WindowManager.getInstance().closeWndById(8);
        receive(packet(1129, new Object[] {(short) 3, 31, 300, 1300}));
        assertEquals(31, GameWorld.player.getLevel());
        assertEquals(31, GameWorld.player.readInt(5));
        assertEquals(300, GameWorld.player.expValue());
        assertEquals(false, GameWorld.player.isMaxLevel());

        receive(packet(1006, new Object[] {(short) 31, (byte) 0, 1})); // the spirit box's 扩充 is not a category
        assertEquals(null, WindowManager.getInstance().findWnd(8));
    }

    @Test
    public void theReallocationReplyOpensWindow122AndTheChangeIsSent() throws IOException {
        enterWorld();
        Screen reallocation = Phone.open(122);
        for (int i = 2; i <= 6; i++) {
            reallocation.setItem(i, new IntItem(0)); // spirit id, cost per point, changed, cost cap, cost (window items 12201)
        }
        receive(packet(1608, new Object[] {(short) 2, 12099, (short) 5, (short) 5, (short) 5, (short) 5, (short) 5, (short) 10}));
        reallocation.setActiveChild(reallocation.getChild2(122010));
        ((ChargeItem) reallocation.getChild2(122010)).setFocusIndex(0); // "+" on the first stat
        GameEngine.getInstance().allocateStat(reallocation, (byte) 0, 0);
        assertEquals("6", ((LabelItem) ((GridMenu) reallocation.getChild2(122008)).items4[1]).getText());
        GameEngine.getInstance().sendStats(reallocation);
        assertArrayEquals(new byte[] {0x09, 0x63, 2, 2, 3, 0, 6, 3, 0, 5, 3, 0, 5, 3, 0, 5, 3, 0, 5, 3, 0, 9},
            (byte[]) sent.elementAt(0)); // 2403: the player, five stats, free points
    }

    @Test
    public void aLearnedSkillOnTheBarIsCastFromItsDigit() throws IOException {
        enterWorld();
        Object[] learned = SKILLS.clone();
        learned[3] = 112003; // 疾风斩, learned on the teacher's page
        learned[2] = "疾风斩";
        receive(packet(1104, learned));
        Object[] bar = {(short) 3, (byte) 1, 112003001, 6, "疾风斩", 0, (byte) 2}; // key 7: the skill (kind 2)
        receive(packet(1523, bar));

        BattleUnit monster = new BattleUnit(140, 120, 2000001, "野猪", 100);
        monster.type = 4; // a monster, which target rule 0 allows
        monster.attributes = new Vector();
        for (int i = 0; i < 30; i++) {
            monster.attributes.addElement(new IntItem(i == 0 ? 2000001 : 100));
        }
        MapObject.hoverTarget = monster;
        GameWorld.player.sprite = Sprite.getSprite(1001, 0, 0); // the body Network gives the player
        GameEngine.getInstance().selectByKey(null, 0);
        assertEquals(learned[3], GameWorld.player.controller.skillArgs[1].getValue());
    }

    @Test
    public void aSkillCastWithNoTargetPicksTheMonsterInSight() throws IOException {
        enterWorld();
        receive(packet(1104, SKILLS)); // the basic attack: target rule 1 (an enemy)
        Object[] bar = {(short) 3, (byte) 1, 112001001, 6, "普通攻击", 0, (byte) 2};
        receive(packet(1523, bar));

        BattleUnit monster = new BattleUnit(140, 120, 2000001, "野猪", 100);
        monster.type = 4;
        monster.attributes = new Vector();
        for (int i = 0; i < 30; i++) {
            monster.attributes.addElement(new IntItem(i == 0 ? 2000001 : i == 6 || i == 7 ? 100 : 0)); // 6 and 7 its HP
        }
        monster.updatePosition(GameWorld.player.x / 20 + 1, GameWorld.player.y / 20); // next to the player
        GameWorld.groupList = new Vector();
        GameWorld.groupList.addElement(monster);
        MapManager.getInstance().drawables.addElement(monster); // in sight
        MapObject.hoverTarget = null; // no target chosen: the cast picks one
        MapObject.selectedTarget = null;
        GameWorld.player.sprite = Sprite.getSprite(1001, 0, 0);
        GameEngine.lastActionTime = 0; // no cast just before
        GameEngine.getInstance().selectByKey(null, 0);
        assertNotNull(GameWorld.player.controller.skillArgs);
        assertEquals(112001, GameWorld.player.controller.skillArgs[1].getValue());
        assertEquals(monster, MapObject.selectedTarget);
    }

    @Test
    public void aRoleWithoutFactionOrClanShowsNoFactionName() {
        enterWorld();
        GameWorld.player.attributes.setElementAt(new IntItem(20), 6); // school 2, no clan digit
        assertEquals("神武门", GameWorld.player.getFactionName(true));
        assertEquals("", GameWorld.player.getFactionName(false));
        GameWorld.player.attributes.setElementAt(new IntItem(0), 6); // no faction at all
        assertEquals("", GameWorld.player.getFactionName(true));
    }

    /** A spirit's 15 attributes as the stand-in sends them: id, icon, owner, name, level, state, 0, with the player, ... */
    private static Object[] spirit(int id, String name, int state) {
        return new Object[] {id, 0, 1003, name, (short) 10, state, 0, state, 0, 30000, (short) 0, 0, (byte) 2, 0, 0};
    }

    @Test
    public void theSpiritsArriveAndTheOneOutGoesWithThePlayerAndShowsItsDetail() throws IOException {
        enterWorld();
        GameWorld.initCollections(); // the game thread makes the lists at start
        GameWorld.slotValues = null; // and the spirit's table, dropped by a full reset (返回登录)
        java.util.List fields = new java.util.ArrayList(java.util.Arrays.asList(new Object[] {(short) 10, (byte) 4, (byte) 2}));
        fields.addAll(java.util.Arrays.asList(spirit(3000001, "小青", 1)));
        fields.addAll(java.util.Arrays.asList(spirit(3000002, "火灵", 0)));
        fields.addAll(java.util.Arrays.asList(new Object[] {(byte) 2, (byte) 0}));
        receive(packet(1130, fields.toArray())); // the answer to summoning 小青 (1130/10)
        assertEquals(2, GameWorld.handlerList.size());
        assertEquals(0, GameWorld.pList.size());
        assertEquals(2, GameWorld.player.stableCapacity - GameWorld.handlerList.size()); // the list's 剩余容量
        assertEquals("小青", GameWorld.player.huntingUnit.getLabel());
        assertEquals(3000001, GameWorld.slotValues[0].getValue()); // the HUD shows its bars
        assertEquals(0, GameWorld.player.huntingUnit.getAbilityFlags()); // it follows and pursues
        MapManager.getInstance().refreshObjects();
        assertTrue(MapManager.getInstance().drawables.contains(GameWorld.player.huntingUnit)); // on the map
        assertEquals("小青", GameWorld.player.huntingUnit.name); // its name drawn
        assertNotNull(((MapObject) GameWorld.player.huntingUnit).sprite); // its body, read by an attack

        Phone.open(242);
        receive(packet(1127, new Object[] {(short) 41, 3000001, 0, 0, 0, 0, "名称：小青", "等级：10", "星级：3星", "状态：出战",
            3, 3, 3, 3, 3, 4, "30", (byte) 0, (byte) 1}));
        Screen detail = WindowManager.getInstance().findWnd(242);
        assertEquals(3000001, detail.getItem(2).getValue());
        assertEquals("名称：小青", ((PageView) detail.getChild2(242015)).getText());
    }

    @Test
    public void theRecipesOfRefiningFillWindow375() throws IOException {
        enterWorld();
        Screen refining = Phone.open(375);
        receive(packet(1608, new Object[] {(short) 2, 272021, (byte) 2, 10003, "铁剑", 2, 1, (byte) 1, 10005, "玄铁剑", 10, 0, (byte) 1}));
        GridMenu recipes = (GridMenu) refining.getChild2(375003);
        assertEquals(10003, ((LabelItem) recipes.items4[0]).itemId);
        assertEquals(1, ((LabelItem) recipes.items4[0]).canMake);
        assertEquals(0, ((LabelItem) recipes.items4[1]).canMake); // 玄铁剑 cannot be made
        assertEquals("1/1", ((PageView) refining.getChild2(375007)).getText()); // one page (the colour mark is not text)
    }
}
