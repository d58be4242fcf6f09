/*
 * Part of the STAND-IN GAME SERVER (stubs/GameServer.java), not the real game's server: its answers
 * for attributes, reallocation, skills, spirits and mounts, gems, forging, compose, identification, fate and refining, computed from what the client sends.
 */
import java.util.*;

final class Growth {
    private Growth() {
    }

    /** The role's level (attribute 5), experience in it (12) and the next level's need (13) on entering the world. */
    static final int LEVEL = 30, EXP = 1500, NEXT_EXP = 1200;

    /** Names of the functions the shortcut window (121) lists, by function id. */
    static final Map<Integer, String> FUNCTIONS = new HashMap<>();

    static {
        int[] ids = {5, 4, 6, 10, 3, 8, 9, 7, 14, 15, 12, 13, 16, 1, 2, 11, 17, 18, 19, 20, 21, 22, 23, 24, 25};
        String[] names = {"自动寻路", "任务", "地图", "聊天", "信件", "附近玩家", "好友", "画质", "上", "下", "左", "右", "临时背包",
            "背包", "人物", "切换目标", "和平模式", "自由模式", "捕杀模式", "组队模式", "帮派模式", "自动打怪", "阵营模式", "世家模式", "载具开关"};
        for (int i = 0; i < ids.length; i++) FUNCTIONS.put(ids[i], names[i]);
    }

    /** One player's growth: level, stats and points, the skills learned (id to level), the shortcut bars. */
    static final class State {
        int level = LEVEL, exp = EXP, next = NEXT_EXP, free = 10, potential = 3;
        final int[] stats = {5, 5, 5, 5, 5};
        final Map<Integer, Integer> skills = new LinkedHashMap<>();
        /** The spirits and the mounts. */
        final List<Unit> spirits = new ArrayList<>(), mounts = new ArrayList<>();
        int nextUnit = 3000003;
        /** The bar (list 3) and its alternate page (list 7): per key id, label, kind (0 function, 1 item, 2 skill). */
        final Map<Integer, Object[][]> bars = new HashMap<>();

        State() {
            Object[][] bar = new Object[12][], alt = new Object[12][];
            int[] ids = {2, 3, 4, 6, 7, 11};
            String[] labels = {"属性", "邮件", "活动", "地图", "频道", "目标"};
            for (int key = 0; key < 12; key++) {
                bar[key] = key < ids.length ? new Object[] {ids[key], labels[key], 0} : new Object[] {0, "", 0};
                alt[key] = new Object[] {0, "", 0};
            }
            bars.put(3, bar);
            bars.put(7, alt);
            spirits.add(new Unit(3000001, "小青", 10, 3));
            spirits.add(new Unit(3000002, "火灵", 8, 2));
            mounts.add(new Unit(3100001, "白马", 1, 1));
        }

        Unit unit(int id) {
            for (Unit u : spirits) if (u.id == id) return u;
            for (Unit u : mounts) if (u.id == id) return u;
            return null;
        }
    }

    /** A spirit or a mount: state 0 resting, 1 out (or ridden); five stats and free points. */
    static final class Unit {
        final int id;
        String name;
        int level, stars, state, free = 4;
        final int[] stats = {3, 3, 3, 3, 3};

        Unit(int id, String name, int level, int stars) {
            this.id = id; this.name = name; this.level = level; this.stars = stars;
        }

        /** Its 15 attributes as the client's HuntingUnit reads them (Network's header, 1130). */
        List<Object> row(int owner) {
            return List.of(id, 0, owner, name, (short) level, state, 0, state == 1 ? 1 : 0, 0, stars * 10000, (short) 0, 0, (byte) 2, 0, 0);
        }

        /** The detail (1127/41) as applyMountState reads it. */
        GameServer.Packet detail(boolean mount) {
            GameServer.Packet p = new GameServer.Packet(1127, (short) 41, id, 0, 0, 0, 0, "名称：" + name, "等级：" + level,
                    "星级：" + stars + "星", "状态：" + (state == 1 ? (mount ? "骑乘" : "出战") : "待命"));
            for (int v : stats) p.fields.add(v);
            p.fields.addAll(List.of(free, String.valueOf(stars * 10), (byte) (mount ? 2 : 0), (byte) 1));
            return p;
        }
    }

    static State state(GameServer.Game.Player player) {
        return player.state(State.class, State::new);
    }

    /** The answer to a request of this area, or null when the request is not one of its. */
    static List<GameServer.Packet> answer(GameServer.Packet p, GameServer.Game.Player player) {
        State s = state(player);
        switch (p.code) {
            case 1006: // attributes of one category: 21 base (1 after saving points), 22 battle, 25 element, 23 life
                switch (p.num(0)) {
                    case 1: case 21: return List.of(base(s, p.num(0)));
                    case 22: return List.of(new GameServer.Packet(1006, (short) 22, "攻击 " + s.stats[0] * 2 + "  防御 " + s.stats[2] * 2,
                            "命中 " + s.stats[1] + "  闪避 " + s.stats[3]));
                    case 25: return List.of(new GameServer.Packet(1006, (short) 25, "金 0  木 0  水 0  火 0  土 0"));
                    case 23: return List.of(new GameServer.Packet(1006, (short) 23, "采集 1级  制造 1级"));
                    case 31: return List.of(GameServer.Game.event(2018, "扩充战灵栏需要元宝")); // the spirit list's 扩充
                    default: return null;
                }
            case 1128: { // stat points: id, 1 (the player) or 2 (a spirit or mount), five staged points
                Unit u = p.num(1) == 2 ? s.unit(p.num(0)) : null;
                int[] stats = u != null ? u.stats : s.stats;
                int sum = 0, free = u != null ? u.free : s.free;
                for (int i = 0; i < 5; i++) sum += p.num(2 + i);
                if (sum > free) return List.of(GameServer.Game.event(2018, "剩余点数不足"));
                for (int i = 0; i < 5; i++) stats[i] += p.num(2 + i);
                if (u != null) u.free -= sum; else s.free -= sum;
                return List.of(); // the client asks 1006/1 (the player) or 1127/41 (a spirit) next
            }
            case 1127: { // a spirit's or mount's detail (41) or one of its pages
                Unit u = s.unit(p.num(1));
                if (u == null) return List.of(GameServer.Game.event(2018, "找不到该战灵"));
                if (p.num(0) == 41) return List.of(u.detail(s.mounts.contains(u)));
                return List.of(new GameServer.Packet(1127, (short) p.num(0), u.name + "：资质" + u.stars * 10 + "，成长" + u.level));
            }
            case 1130: { // 10 out (1 or 3) or rest (0), 1 release, 15 rename
                int sub = p.num(0);
                Unit u = s.unit(p.num(sub == 1 ? 2 : 1));
                if (u == null || (sub != 1 && sub != 10 && sub != 15)) return null;
                boolean mount = s.mounts.contains(u);
                if (sub == 10) {
                    for (Unit other : mount ? s.mounts : s.spirits) other.state = 0;
                    u.state = p.num(2) == 0 ? 0 : 1;
                } else if (sub == 1) {
                    (mount ? s.mounts : s.spirits).remove(u);
                } else {
                    u.name = p.str(2);
                }
                return List.of(units(player, sub));
            }
            case 1129: // level up
                if (p.num(0) != 3) return null;
                if (s.exp < s.next) return List.of(GameServer.Game.event(2018, "经验不足，无法升级"));
                s.exp -= s.next;
                s.level++;
                s.next += 100;
                s.free += 5;
                return List.of(new GameServer.Packet(1129, (short) 3, s.level, s.exp, s.next), base(s, 21));
            case 1608: // server pages: 2, the control fired, its arguments
                if (p.num(0) != 2) return null;
                switch (p.num(1)) {
                    case 12099: return List.of(points(new GameServer.Packet(1608, (short) 2, 12099), s.stats, s.free));
                    case 12098: { // a spirit's reallocation: window code, spirit id
                        Unit u = s.unit(p.num(3));
                        return u == null ? List.of() : List.of(points(new GameServer.Packet(1608, (short) 2, 12098), u.stats, u.free));
                    }
                    case 272021: { // 制炼: the recipes (item code, name, level, can be made, quality)
                        GameServer.Packet r = new GameServer.Packet(1608, (short) 2, 272021, (byte) RECIPES.size());
                        for (Object[] recipe : RECIPES) r.fields.addAll(List.of(recipe[0], recipe[1], recipe[2], recipe[3], (byte) 1));
                        return List.of(r);
                    }
                    case 129000: return List.of(new GameServer.Packet(1608, (short) 1, 129, new Layout(129, "战灵契约/确定/返回", 2, -1)
                            .text(1, 10, 30, 220, 60, "与一只新的战灵签订契约，它将跟随你左右。")
                            .label(2, 20, 100, 200, 24, "签订契约").bytes()));
                    case 129002: { // sign: a new spirit
                        if (s.spirits.size() >= STABLE) return List.of(GameServer.Game.event(2018, "战灵已满"));
                        s.spirits.add(new Unit(s.nextUnit++, "灵狐", 1, 1));
                        return List.of(units(player, 0), GameServer.Game.event(2018, "契约成功，获得战灵灵狐"));
                    }
                    case 189099: return List.of(new GameServer.Packet(1608, (short) 1, 189, skillPage(player)));
                    case 189002: case 189003: { // learn the school's skill 3 or 4
                        int id = school(player) * 1000 + p.num(1) % 1000 + 1, need = p.num(1) == 189002 ? 30 : 40;
                        if (s.skills.containsKey(id)) return List.of(GameServer.Game.event(2018, "已经学会了该法术"));
                        if (s.level < need) return List.of(GameServer.Game.event(2018, "需要" + need + "级才能学习"));
                        s.skills.put(id, 1);
                        return List.of(skills(player), GameServer.Game.event(2018, "学会了" + skill(id, 1).get(0)));
                    }
                    default: return null;
                }
            case 1521: { // 86: make the recipe of an item code from the bag's materials
                if (p.num(0) != 86) return null;
                Object[] recipe = RECIPES.stream().filter(r -> (Integer) r[0] == p.num(1)).findFirst().orElse(null);
                if (recipe == null || (Integer) recipe[3] == 0) return List.of(GameServer.Game.event(2018, "无法制造"));
                Items.State bag = Items.state(player);
                Object[][] needs = (Object[][]) recipe[4];
                for (Object[] need : needs) {
                    Items.Item m = bag.bag.stream().filter(i -> i.code == (Integer) need[0]).findFirst().orElse(null);
                    if (m == null || m.quantity < (Integer) need[1]) return List.of(GameServer.Game.event(2018, "材料不足"));
                }
                for (Object[] need : needs) {
                    Items.Item m = bag.bag.stream().filter(i -> i.code == (Integer) need[0]).findFirst().get();
                    m.quantity -= (Integer) need[1];
                    if (m.quantity == 0) bag.bag.remove(m);
                }
                bag.bag.add(new Items.Item(new Object[] {bag.nextId++, recipe[0], 0, 1, bag.free(0), 1, recipe[2], recipe[1]}));
                return List.of(Items.items(0, bag), GameServer.Game.event(2018, "制造成功：" + recipe[1]));
            }
            case 2403: { // reallocation: 2 (the player) or 6 and a spirit id, five stats, free points
                int at = p.num(0) == 2 ? 1 : 2, sum = 0;
                Unit u = at == 2 ? s.unit(p.num(1)) : null;
                if (at == 2 && u == null) return null;
                int[] stats = u != null ? u.stats : s.stats;
                for (int i = 0; i < 6; i++) sum += p.num(at + i);
                if (sum != Arrays.stream(stats).sum() + (u != null ? u.free : s.free)) return List.of(GameServer.Game.event(2018, "点数不符"));
                for (int i = 0; i < 5; i++) stats[i] = p.num(at + i);
                if (u != null) u.free = p.num(at + 5); else s.free = p.num(at + 5);
                GameServer.Packet done = points(new GameServer.Packet(2403, (byte) p.num(0)), stats, u != null ? u.free : s.free);
                return u != null ? List.of(done) : List.of(done, base(s, 21));
            }
            case 1523: { // assign a key: list, id, key, 10 + kind (list 3) or 20 + kind (list 7)
                Object[][] bar = s.bars.get(p.num(0));
                int key = p.num(2), kind = p.num(3) % 10, id = p.num(1);
                if (bar == null || key < 0 || key >= 12) return null;
                String label = kind == 2 ? (String) skill(id / 1000, 1).get(0) : kind == 0 ? FUNCTIONS.getOrDefault(id, "") : "";
                bar[key] = new Object[] {id, label, kind};
                return List.of(shortcuts(player, p.num(0)));
            }
            default:
                return null;
        }
    }

    /** The base category (1006/21, or /1 after saving): level, 0, title, five stats, free points, potential. */
    static GameServer.Packet base(State s, int sub) {
        GameServer.Packet p = new GameServer.Packet(1006, (short) sub, s.level, 0, "初出茅庐");
        for (int v : s.stats) p.fields.add(v);
        p.fields.addAll(List.of(s.free, s.potential));
        return p;
    }

    /** The recipes of 制炼: item code, name, level, 1 when it can be made, the materials (code, count). */
    static final List<Object[]> RECIPES = List.of(
            new Object[] {10003, "铁剑", 2, 1, new Object[][] {{(int) 3800000001L, 5}, {(int) 3800000002L, 2}}},
            new Object[] {10005, "玄铁剑", 10, 0, new Object[][] {}});

    /** How many spirits and mounts a player may keep. */
    static final int STABLE = 4, ROSTER = 2;

    /** What a player is sent on entering the world: the skills, the spirits and mounts. */
    static List<GameServer.Packet> enterWorld(GameServer.Game.Player player) {
        return List.of(skills(player), units(player, 0));
    }

    /** The spirits and mounts (1130 with the request's sub; 0 the push on entering the world). */
    static GameServer.Packet units(GameServer.Game.Player player, int sub) {
        State s = state(player);
        int owner = (Integer) player.role[0];
        GameServer.Packet p = new GameServer.Packet(1130, (short) sub, (byte) STABLE, (byte) s.spirits.size());
        for (Unit u : s.spirits) p.fields.addAll(u.row(owner));
        p.fields.addAll(List.of((byte) ROSTER, (byte) s.mounts.size()));
        for (Unit u : s.mounts) p.fields.addAll(u.row(owner));
        return p;
    }

    /** Five stats and the free points appended as shorts (window 122's values). */
    static GameServer.Packet points(GameServer.Packet p, int[] stats, int free) {
        for (int v : stats) p.fields.add((short) v);
        p.fields.add((short) free);
        return p;
    }

    /**
     * The shortcut bar (list 3) and its alternate page (list 7): twelve rows (keys 1-9, *, #, 0)
     * of id, key (index into the key names), label, extra, kind. The bar starts with client
     * functions (kind 0): 2 attributes, 3 mail, 4 daily activities, 6 area map, 7 chat filter,
     * 11 next target; the rest is empty.
     */
    static GameServer.Packet shortcuts(GameServer.Game.Player player, int list) {
        Object[][] bar = state(player).bars.get(list);
        GameServer.Packet p = new GameServer.Packet(1523, (short) list, (byte) 12);
        for (int key = 0; key < 12; key++) {
            p.fields.addAll(List.of(bar[key][0], key, bar[key][1], 0, (byte) (int) (Integer) bar[key][2]));
        }
        return p;
    }

    /** The school of the role: 110 + the school digit of attribute 6 (111 ... 116). */
    static int school(GameServer.Game.Player player) {
        return 110 + ((Number) player.role[4]).intValue() / 10;
    }

    /** The skill teacher's page (window 189): the school's two skills to learn; firing one sends 1608/2 189002 or 189003. */
    static byte[] skillPage(GameServer.Game.Player player) {
        Layout page = new Layout(189, "法术/学习/返回", 2, -1).text(1, 10, 30, 220, 40, "选择要学习的法术：");
        for (int i = 0; i < 2; i++) {
            int id = school(player) * 1000 + 3 + i;
            page.label(2 + i, 20, 80 + 30 * i, 200, 24, skill(id, 1).get(0) + "（" + (30 + 10 * i) + "级）", -1, -1, i == 0 ? -1 : 2, i == 0 ? 3 : -1);
        }
        return page.bytes();
    }

    /**
     * The player's skills (1104), sent on entering the world: the basic attack of the role's
     * school (school digit of attribute 6: 111001 ... 116001) and a strong strike.
     */
    static GameServer.Packet skills(GameServer.Game.Player player) {
        State s = state(player);
        int school = school(player);
        if (s.skills.isEmpty()) {
            s.skills.put(school * 1000 + 1, 1);
            s.skills.put(school * 1000 + 2, 1);
        }
        GameServer.Packet p = new GameServer.Packet(1104, (byte) s.skills.size());
        for (Map.Entry<Integer, Integer> e : s.skills.entrySet()) {
            List<Object> r = skill(e.getKey(), e.getValue());
            p.fields.add((byte) r.size());
            p.fields.addAll(r);
        }
        return p;
    }

    /** One skill record in the order the client's casting code reads it (Network's header, 1104). */
    static List<Object> skill(int id, int level) {
        int n = id % 1000;
        String name = n == 1 ? "普通攻击" : n == 2 ? "重击" : n == 3 ? "疾风斩" : "破军";
        int mp = n == 1 ? 0 : 10 * n, cooldown = n == 1 ? 1000 : 3000;
        // name, id, level, icon, 0, targets, mp, type 1010 (one hit), rule 1 (enemy), usable, 0, 0,
        // cooldown, 0, range 2 tiles, area, width, effects 0x1000 hits and 0x2000 duration
        List<Object> r = new ArrayList<>(List.of(name, id, level, n, 0, 1, mp, (short) 1010, 1, 0, 0, 0,
                cooldown, 0, 2, 0, 0, 0x3000, 2, 1, 500));
        // shape, 0, move radius, hp cost, energy cost
        r.addAll(List.of(0, 0, 0, 0, 0));
        return r;
    }
}
