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
                    default: return null;
                }
            case 1128: { // stat points: id, 1 (the player), five staged points
                if (p.num(1) != 1) return null;
                int sum = 0;
                for (int i = 0; i < 5; i++) sum += p.num(2 + i);
                if (sum > s.free) return List.of(GameServer.Game.event(2018, "剩余点数不足"));
                for (int i = 0; i < 5; i++) s.stats[i] += p.num(2 + i);
                s.free -= sum;
                return List.of(); // the client asks 1006/1 next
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
            case 2403: { // reallocation: 2 (the player) or 6 and a spirit id, five stats, free points
                int at = p.num(0) == 2 ? 1 : 2, sum = 0;
                for (int i = 0; i < 6; i++) sum += p.num(at + i);
                if (p.num(0) != 2) return null;
                if (sum != Arrays.stream(s.stats).sum() + s.free) return List.of(GameServer.Game.event(2018, "点数不符"));
                for (int i = 0; i < 5; i++) s.stats[i] = p.num(at + i);
                s.free = p.num(at + 5);
                return List.of(points(new GameServer.Packet(2403, (byte) 2), s.stats, s.free), base(s, 21));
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
