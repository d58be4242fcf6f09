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
        /** Per equipment id: its append level, and its two gem slots (gem level, 255 empty; code; name). */
        final Map<Integer, Integer> appends = new HashMap<>();
        final Map<Integer, Object[][]> sockets = new HashMap<>();
        /** Per equipment id: its enchant. */
        final Map<Integer, String> enchants = new HashMap<>();
        /** The item on the gem window (1521/54 or /58) and the identification scroll in use (1009/86). */
        int gemItem, scroll;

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
            case 1612: // 人物 > 装备强化 (the menu's text): the crafts' page
                if (p.num(0) != 2 || !"装备强化".equals(p.str(1))) return null;
                return List.of(new GameServer.Packet(1608, (short) 1, CRAFTS, new Layout(CRAFTS, "装备强化/确定/返回", 1, -1)
                        .label(1, 20, 40, 200, 24, "装备追加", -1, -1, -1, 2)
                        .label(2, 20, 70, 200, 24, "宝石镶嵌", -1, -1, 1, 3)
                        .label(3, 20, 100, 200, 24, "宝石摘除", -1, -1, 2, 4)
                        .label(4, 20, 130, 200, 24, "材料合成", -1, -1, 3, 5)
                        .label(5, 20, 160, 200, 24, "装备融合", -1, -1, 4, 6)
                        .label(6, 20, 190, 200, 24, "装备附魔", -1, -1, 5, 7)
                        .label(7, 20, 220, 200, 24, "装备鉴定", -1, -1, 6, -1).bytes()));
            case 1009: {
                Items.State bag = Items.state(player);
                synchronized (bag) {
                    return itemOperation(p, s, bag);
                }
            }
            case 1520: { // compose: 10 a material placed (id), 1 compose (id, needed, count, charm, bind, type), 2 cancel
                if (p.num(0) == 2) return List.of();
                if (p.num(0) != 1 && p.num(0) != 10) return null;
                Items.State bag = Items.state(player);
                synchronized (bag) {
                    Items.Item m = bag.find(bag.bag, p.num(1));
                    Object[] made = m == null ? null : COMPOSE.get(m.code);
                    if (made == null) return List.of(GameServer.Game.event(2018, "该物品无法合成"));
                    if (p.num(0) == 10) return List.of(new GameServer.Packet(1520, (byte) 10, m.id));
                    int needed = p.num(2), count = p.num(3);
                    if (count < 1 || needed < 3 || count(bag, m.code) < needed * count) return List.of(GameServer.Game.event(2018, "材料不足"));
                    take(bag, m.code, needed * count);
                    give(bag, (Integer) made[0], m.icon, count, m.level + 1, (String) made[1]);
                    return List.of(Items.items(0, bag), new GameServer.Packet(1520, (byte) 1),
                            GameServer.Game.event(2018, "合成成功：" + made[1] + "×" + count));
                }
            }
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
                    case CRAFTS * 1000 + 1: return List.of(Items.open(67)); // 装备追加
                    case CRAFTS * 1000 + 2: return List.of(new GameServer.Packet(1608, (short) 2, 17, 0)); // 宝石镶嵌
                    case CRAFTS * 1000 + 3: return List.of(new GameServer.Packet(1608, (short) 2, 17, 2932)); // 宝石摘除
                    case CRAFTS * 1000 + 4: return List.of(new GameServer.Packet(1608, (short) 2, 51, (byte) 2)); // 材料合成
                    case CRAFTS * 1000 + 5: return List.of(Items.open(58)); // 装备融合
                    case CRAFTS * 1000 + 6: { // 装备附魔: the bag's enchant stone on the equipment
                        Items.State bag = Items.state(player);
                        synchronized (bag) {
                            return List.of(enchantList(s, bag));
                        }
                    }
                    case CRAFTS * 1000 + 7: return List.of(Items.open(11)); // 装备鉴定: the bag's equipment (mode 0)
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
                if (p.num(0) != 86) {
                    Items.State bag = Items.state(player);
                    synchronized (bag) {
                        return craft(p, s, bag);
                    }
                }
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

    /** The crafts' page (window id of the server page 装备强化). */
    static final int CRAFTS = 286;

    /** Compose: a material's code to what it makes (code, name); the compose always succeeds. */
    static final Map<Integer, Object[]> COMPOSE = Map.of(
            (int) 3800000001L, new Object[] {(int) 3800000011L, "精铁"},
            (int) 3800000002L, new Object[] {(int) 3800000012L, "硬木"});

    /** The append stone (追加石) and the most append levels. */
    static final int APPEND_STONE = (int) 3800000101L, MAX_APPEND = 10;

    /** An item code's category range, the code taken unsigned (the client's Item.isInCategory). */
    static boolean in(int code, long from, long to) {
        return Integer.toUnsignedLong(code) >= from && Integer.toUnsignedLong(code) <= to;
    }

    static int count(Items.State bag, int code) {
        return bag.bag.stream().filter(i -> i.code == code).mapToInt(i -> i.quantity).sum();
    }

    /** Takes n of the code from the bag's stacks. */
    static void take(Items.State bag, int code, int n) {
        for (Items.Item i : new ArrayList<>(bag.bag)) {
            if (i.code != code || n == 0) continue;
            int t = Math.min(n, i.quantity);
            i.quantity -= t;
            n -= t;
            if (i.quantity == 0) bag.bag.remove(i);
        }
    }

    /** Adds n of the code to its stack, or a new stack in the first free slot of bag 2. */
    static void give(Items.State bag, int code, int icon, int n, int level, String name) {
        Items.Item stack = bag.bag.stream().filter(i -> i.code == code).findFirst().orElse(null);
        if (stack != null) stack.quantity += n;
        else bag.bag.add(new Items.Item(new Object[] {bag.nextId++, code, icon, n, bag.free(100), 0, level, name}));
    }

    /**
     * The item crafts of 1521: append (24 its data, 29 append, 30 its slot's picker) and gems
     * (54 / 58 the item picked for an inlay / a removal, 56 a luck charm, 55 inlay, 59 removal).
     */
    static List<GameServer.Packet> craft(GameServer.Packet p, State s, Items.State bag) {
        switch (p.num(0)) {
            case 30: return List.of(new GameServer.Packet(1521, (short) 30));
            case 24: case 29: { // the item's id (29: and the way, 1 normal, 2 special)
                Items.Item item = bag.find(bag.bag, p.num(1));
                if (item == null) item = bag.find(bag.worn, p.num(1));
                if (item == null || !item.equipment() || item.code % 10 < 5) return List.of(GameServer.Game.event(2018, "该物品无法追加"));
                int level = s.appends.getOrDefault(item.id, 0);
                if (p.num(0) == 24) return List.of(appendData(item, level, bag));
                if (level >= MAX_APPEND) return List.of(GameServer.Game.event(2018, "已追加到最高级"));
                boolean special = p.num(2) == 2;
                int stones = (level + 1) * (special ? 2 : 1), silver = (level + 1) * 100 * (special ? 2 : 1);
                if (count(bag, APPEND_STONE) < stones || bag.silver < silver) return List.of(GameServer.Game.event(2018, "材料不足，无法追加"));
                take(bag, APPEND_STONE, stones);
                bag.silver -= silver;
                boolean done = special || new Random().nextInt(1000) < appendRate(level);
                s.appends.put(item.id, done ? level + 1 : Math.max(0, level - 1));
                return List.of(Items.items(0, bag), appendData(item, s.appends.get(item.id), bag),
                        GameServer.Game.event(2018, done ? "追加成功：" + item.name + "追加" + (level + 1) + "级" : "追加失败，追加等级降低"));
            }
            case 54: case 58: { // item id, auto-buy flag
                Items.Item item = bag.find(bag.bag, p.num(1));
                if (item == null || !item.equipment()) return List.of(GameServer.Game.event(2018, "请放入装备"));
                s.gemItem = item.id;
                GameServer.Packet r = new GameServer.Packet(1521, (short) p.num(0), item.id, p.num(0) == 54 ? "银两500" : "摘除符1个", (byte) 2);
                for (Object[] slot : sockets(s, item.id)) r.fields.addAll(List.of(slot[0], slot[1], slot[2]));
                return List.of(r);
            }
            case 69: case 90: // fusion: the main equipment's id
            case 27: case 91: // and the secondary's
            case 28: case 92: { // fuse them: the secondary's append levels go to the main one, the secondary is used up
                Items.Item main = bag.find(bag.bag, p.num(1)), second = p.num(0) == 69 || p.num(0) == 90 ? null : bag.find(bag.bag, p.num(2));
                if (main == null || !main.equipment()) return List.of(GameServer.Game.event(2018, "请放入主装备"));
                int cost = main.level * FUSE_COST;
                if (p.num(0) == 69 || p.num(0) == 90) return List.of(new GameServer.Packet(1521, (short) p.num(0), "银两" + cost));
                if (second == null || second == main || second.kind != main.kind || second.level != main.level) {
                    return List.of(GameServer.Game.event(2018, "同等级同种类的装备才能融合"));
                }
                if (p.num(0) == 27 || p.num(0) == 91) {
                    return List.of(new GameServer.Packet(1521, (short) p.num(0), "银两" + cost + "，副装备追加" + s.appends.getOrDefault(second.id, 0) + "级"));
                }
                if (bag.silver < cost) return List.of(GameServer.Game.event(2018, "银两不足，无法融合"));
                bag.silver -= cost;
                bag.bag.remove(second);
                s.appends.put(main.id, Math.max(s.appends.getOrDefault(main.id, 0), s.appends.getOrDefault(second.id, 0)));
                return List.of(Items.items(0, bag), new GameServer.Packet(1521, (short) p.num(0)),
                        GameServer.Game.event(2018, "融合成功：" + main.name + "追加" + s.appends.get(main.id) + "级"));
            }
            case 56: return List.of(new GameServer.Packet(1521, (short) 56, "幸运符：成功率100%")); // the charm's id, flag
            case 55: { // byte 0, item level, gem level, charm level, 0, slot, auto-buy
                Object[][] slots = sockets(s, s.gemItem);
                int at = p.num(6);
                Items.Item gem = bag.bag.stream().filter(i -> in(i.code, 3900000000L, 3900999999L) && i.level == p.num(3)).findFirst().orElse(null);
                Items.Item charm = bag.bag.stream().filter(i -> in(i.code, 3902000200L, 3902000299L) && i.level == p.num(4)).findFirst().orElse(null);
                if (bag.find(bag.bag, s.gemItem) == null || at < 0 || at >= slots.length) return List.of(GameServer.Game.event(2018, "请放入装备"));
                if ((Integer) slots[at][0] != 255) return List.of(GameServer.Game.event(2018, "该位置已镶嵌宝石"));
                if (gem == null || charm == null || bag.silver < 500) return List.of(GameServer.Game.event(2018, "材料不足，无法镶嵌"));
                slots[at] = new Object[] {gem.level, gem.code, gem.name};
                take(bag, gem.code, 1);
                take(bag, charm.code, 1);
                bag.silver -= 500;
                return List.of(Items.items(0, bag), new GameServer.Packet(1521, (short) 55), GameServer.Game.event(2018, "镶嵌成功：" + gem.name));
            }
            case 59: { // byte 0, item level, slot, removal charm level
                Object[][] slots = sockets(s, s.gemItem);
                int at = p.num(3);
                Items.Item charm = bag.bag.stream().filter(i -> in(i.code, 3902000400L, 3902000499L) && i.level == p.num(4)).findFirst().orElse(null);
                if (bag.find(bag.bag, s.gemItem) == null || at < 0 || at >= slots.length || (Integer) slots[at][0] == 255) {
                    return List.of(GameServer.Game.event(2018, "该位置还未镶嵌宝石"));
                }
                if (charm == null) return List.of(GameServer.Game.event(2018, "缺少摘除符"));
                take(bag, charm.code, 1);
                give(bag, (Integer) slots[at][1], 400, 1, (Integer) slots[at][0], (String) slots[at][2]);
                String name = (String) slots[at][2];
                slots[at] = new Object[] {255, 0, "未镶嵌"};
                return List.of(Items.items(0, bag), new GameServer.Packet(1521, (short) 59), GameServer.Game.event(2018, "摘除成功：" + name));
            }
            default: return null;
        }
    }

    /** An equipment's two gem slots, empty at first. */
    static Object[][] sockets(State s, int id) {
        return s.sockets.computeIfAbsent(id, k -> new Object[][] {{255, 0, "未镶嵌"}, {255, 0, "未镶嵌"}});
    }

    /** The silver a fusion costs per level of the main equipment; the enchant stone and what it gives. */
    static final int FUSE_COST = 50, ENCHANT_STONE = (int) 3800000102L;
    static final String ENCHANT = "攻击+20";

    /**
     * The enchant window (1608/2 251) for the bag's enchant stone: its id, name and effect, then
     * the player's equipment (bag and worn): id, name, its enchant.
     */
    static GameServer.Packet enchantList(State s, Items.State bag) {
        Items.Item stone = bag.bag.stream().filter(i -> i.code == ENCHANT_STONE).findFirst().orElse(null);
        if (stone == null) return GameServer.Game.event(2018, "缺少附魔石");
        List<Items.Item> equipment = new ArrayList<>();
        for (List<Items.Item> list : List.of(bag.bag, bag.worn)) {
            for (Items.Item i : list) if (i.equipment()) equipment.add(i);
        }
        GameServer.Packet p = new GameServer.Packet(1608, (short) 2, 251, stone.id, stone.name, ENCHANT, (byte) equipment.size());
        for (Items.Item i : equipment) p.fields.addAll(List.of(i.id, i.name, s.enchants.getOrDefault(i.id, "无")));
        return p;
    }

    /** The normal way's rate in per mille: sure at first, less with each level. */
    static int appendRate(int level) {
        return Math.max(300, 1000 - 150 * level);
    }

    /**
     * The append data of window 67 (1521/24) as GameEngine.applyEnchantData reads it: the level,
     * the six amounts the player has (silver first), the attribute lines of this and the next
     * level, then the two ways (normal, special): id, 1 when failing lowers the level, rate per
     * mille, the level after a failure, byte 1 material (icon, name, needed, owned), six amounts
     * needed.
     */
    static GameServer.Packet appendData(Items.Item item, int level, Items.State bag) {
        GameServer.Packet p = new GameServer.Packet(1521, (short) 24, (byte) level, bag.silver, 0, 0, 0, 0, 0,
                level == 0 ? "" : "攻击+" + level * 5, "", "", "攻击+" + (level + 1) * 5, "", "", 0);
        int stones = count(bag, APPEND_STONE);
        for (int way = 1; way <= 2; way++) {
            p.fields.addAll(List.of(way, way == 1 ? 1 : 0, way == 1 ? appendRate(level) : 1000, Math.max(0, level - 1), (byte) 1,
                    APPEND_STONE, "追加石", (level + 1) * way, stones, (level + 1) * 100 * way, 0, 0, 0, 0, 0));
        }
        return p;
    }

    /**
     * The item requests of identification (86 the scroll used, 93 the item chosen) and the fate
     * panel (5 / 6 an item into / out of a fate slot, 162 the fate storage, 166, 179 a broken fate
     * item given up); the bag's own are Items'.
     */
    static List<GameServer.Packet> itemOperation(GameServer.Packet p, State s, Items.State bag) {
        switch (p.num(0)) {
            case 86: // the scroll's id
                s.scroll = p.num(1);
                return List.of(identifiable(s, bag));
            case 93: { // the chosen result's code, the item's id
                Items.Item scroll = bag.find(bag.bag, s.scroll);
                Items.Item item = bag.find(bag.bag, p.num(2));
                if (scroll == null) return List.of(GameServer.Game.event(2018, "没有鉴定符"));
                if (item == null || !item.name.endsWith(UNIDENTIFIED)) return List.of(GameServer.Game.event(2018, "该物品无需鉴定"));
                if (item.level > scroll.level || bag.silver < item.level * 100) return List.of(GameServer.Game.event(2018, "鉴定条件未满足"));
                take(bag, scroll.code, 1);
                bag.silver -= item.level * 100;
                item.name = item.name.substring(0, item.name.length() - UNIDENTIFIED.length());
                return List.of(Items.items(93, bag), identifiable(s, bag), GameServer.Game.event(2018, "鉴定成功：" + item.name));
            }
            case 5: { // id, 0, kind 51, slot: into the first free fate slot the level has opened
                Items.Item item = bag.find(bag.bag, p.num(1));
                if (item == null || !in(item.code, 1801000000L, 1888999999L)) return List.of(GameServer.Game.event(2018, "该物品无法装备"));
                int kind = 51;
                while (worn(bag, kind)) kind++;
                if (kind >= 51 + fateSlots(s)) return List.of(GameServer.Game.event(2018, "命格位已满"));
                bag.bag.remove(item);
                item.slot = -1;
                item.kind = kind;
                bag.worn.add(item);
                return List.of(Items.items(5, bag));
            }
            case 6: { // id, 0, its fate slot, slot: back to the fate storage
                Items.Item item = bag.find(bag.worn, p.num(1));
                int slot = bag.free(400);
                if (item == null) return List.of(Items.items(6, bag));
                if (slot < 0) return List.of(GameServer.Game.event(2018, "命格背包已满"));
                bag.worn.remove(item);
                item.slot = slot;
                item.kind = 0;
                bag.bag.add(item);
                return List.of(Items.items(6, bag));
            }
            case 136: { // enchant: byte 0, the equipment's id, the enchant stone's id
                Items.Item item = bag.find(bag.bag, p.num(2)), stone = bag.find(bag.bag, p.num(3));
                if (item == null) item = bag.find(bag.worn, p.num(2));
                if (stone == null || stone.code != ENCHANT_STONE) return List.of(GameServer.Game.event(2018, "缺少附魔石"));
                if (item == null || !item.equipment()) return List.of(GameServer.Game.event(2018, "该物品无法附魔"));
                take(bag, stone.code, 1);
                s.enchants.put(item.id, ENCHANT);
                GameServer.Packet done = GameServer.Game.event(2018, "附魔成功：" + item.name + ENCHANT);
                return count(bag, ENCHANT_STONE) > 0 ? List.of(Items.items(136, bag), enchantList(s, bag), done) : List.of(Items.items(136, bag), done);
            }
            case 85: // the identification skill's items: the skill (sendItemOperation's id)
                if (!s.skills.containsKey(p.num(1))) return List.of(GameServer.Game.event(2018, "尚未学会鉴定术"));
                return List.of(skillIdentifiable(p.num(1), bag));
            case 87: // identify on window 11's grid: the item, 87 the player paying silver,
            case 88: // 88 the identification skill (its code),
            case 89: { // 89 the item that identifies (its id)
                Items.Item item = bag.find(bag.bag, p.num(1)), by = op89(p, bag);
                int cost = item == null || item.level <= 10 ? 0 : (40 + item.level) * item.level;
                if (item == null || !item.name.endsWith(UNIDENTIFIED)) return List.of(GameServer.Game.event(2018, "该物品无需鉴定"));
                if (p.num(0) == 87 && bag.silver < cost) return List.of(GameServer.Game.event(2018, "银两不足"));
                if (p.num(0) == 88 && (!s.skills.containsKey(p.num(2)) || item.level > (p.num(2) - IDENTIFY_SKILL + 1) * 10)) {
                    return List.of(GameServer.Game.event(2018, "鉴定术等级不足"));
                }
                if (p.num(0) == 89 && by == null) return List.of(GameServer.Game.event(2018, "没有鉴定符"));
                if (p.num(0) == 87) bag.silver -= cost;
                if (by != null) take(bag, by.code, 1);
                item.name = item.name.substring(0, item.name.length() - UNIDENTIFIED.length());
                GameServer.Packet done = GameServer.Game.event(2018, "鉴定成功：" + item.name);
                return p.num(0) == 88 ? List.of(Items.items(88, bag), skillIdentifiable(p.num(2), bag), done) : List.of(Items.items(p.num(0), bag), done);
            }
            case 162: return List.of(Items.open(399)); // the fate storage (storage 101)
            case 166: return List.of(GameServer.Game.event(2018, "功能暂未开放"));
            case 179: { // a broken fate item (category 80) given up; the client has taken it out
                Items.Item item = bag.find(bag.bag, p.num(1));
                if (item != null) bag.bag.remove(item);
                return List.of(Items.items(179, bag));
            }
            default: return null;
        }
    }

    static final String UNIDENTIFIED = "(未鉴定)";

    /** The identification skill (鉴定术, a life skill: it is not cast; its levels 1-3 are 319521-319523). */
    static final int IDENTIFY_SKILL = 319521;

    /** The identify item named by 1009/89 (its id second), null for the other ops. */
    static Items.Item op89(GameServer.Packet p, Items.State bag) {
        Items.Item by = p.num(0) == 89 ? bag.find(bag.bag, p.num(2)) : null;
        return by != null && in(by.code, 3400000100L, 3400000499L) ? by : null;
    }

    /**
     * The items the identification skill can take (1009/85): the unidentified items up to ten
     * levels a skill level: id, code, name and two lines.
     */
    static GameServer.Packet skillIdentifiable(int skill, Items.State bag) {
        GameServer.Packet p = new GameServer.Packet(1009, (short) 85, (byte) 0);
        int n = 0;
        for (Items.Item i : bag.bag) {
            if (!i.name.endsWith(UNIDENTIFIED) || i.level > (skill - IDENTIFY_SKILL + 1) * 10) continue;
            p.fields.addAll(List.of(i.id, i.code, i.name, "未知", "未知"));
            n++;
        }
        p.fields.set(1, (byte) n);
        return p;
    }

    static boolean worn(Items.State bag, int kind) {
        return bag.worn.stream().anyMatch(i -> i.kind == kind);
    }

    /** The fate slots the level has opened: one for every ten levels from 20 (the client's countLevelTiers). */
    static int fateSlots(State s) {
        return Math.max(0, Math.min(8, (s.level - 10) / 10));
    }

    /**
     * The items the scroll can identify (1009/86): id, name, the item's level of the scroll's,
     * the silver it costs of the silver the player has.
     */
    static GameServer.Packet identifiable(State s, Items.State bag) {
        Items.Item scroll = bag.find(bag.bag, s.scroll);
        GameServer.Packet p = new GameServer.Packet(1009, (short) 86, (byte) 0);
        int n = 0;
        for (Items.Item i : bag.bag) {
            if (!i.name.endsWith(UNIDENTIFIED)) continue;
            p.fields.addAll(List.of(i.id, i.name, i.level, scroll == null ? 0 : scroll.level, i.level * 100, bag.silver));
            n++;
        }
        p.fields.set(1, (byte) n);
        return p;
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
            s.skills.put(IDENTIFY_SKILL, 1);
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
        String name = id == IDENTIFY_SKILL ? "鉴定术" : n == 1 ? "普通攻击" : n == 2 ? "重击" : n == 3 ? "疾风斩" : "破军";
        int mp = n == 1 ? 0 : 10 * n, cooldown = n == 1 ? 1000 : 3000;
        // name, id, level, icon, 0, targets, mp, type 1010 (one hit), rule 1 (enemy), usable (0; 1 the life skill), 0, 0,
        // cooldown, 0, range 2 tiles, area, width, effects 0x1000 hits and 0x2000 duration
        List<Object> r = new ArrayList<>(List.of(name, id, level, n, 0, 1, mp, (short) 1010, 1, id == IDENTIFY_SKILL ? 1 : 0, 0, 0,
                cooldown, 0, 2, 0, 0, 0x3000, 2, 1, 500));
        // shape, 0, move radius, hp cost, energy cost
        r.addAll(List.of(0, 0, 0, 0, 0));
        return r;
    }
}
