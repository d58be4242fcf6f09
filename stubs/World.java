/*
 * Part of the STAND-IN GAME SERVER (stubs/GameServer.java), not the real game's server: its answers
 * for the map's units, combat, NPC talk, server pages, quests, loot and the world and area maps, computed from what the client sends.
 */
import java.io.*;
import java.util.*;

final class World {
    private World() {
    }

    /** A map: id, name, size in tiles, where a player arrives, and its portals (tile, trigger value, the map it leads to). */
    static final class MapInfo {
        final int id, width, height, startX, startY;
        final String name;
        final int[][] portals;

        MapInfo(int id, String name, int width, int height, int startX, int startY, int[]... portals) {
            this.id = id; this.name = name; this.width = width; this.height = height;
            this.startX = startX; this.startY = startY; this.portals = portals;
        }
    }

    /** Two maps larger than the screen (240x320, 12x16 tiles); each portal {x, y, trigger, map}. */
    static final List<MapInfo> MAPS = List.of(
            new MapInfo(1, "新手村", 30, 30, 6, 6, new int[] {27, 15, 1, 2}),
            new MapInfo(2, "野狼谷", 24, 24, 3, 12, new int[] {1, 12, 2, 1}));

    static MapInfo map(int id) {
        for (MapInfo m : MAPS) if (m.id == id) return m;
        return MAPS.get(0);
    }

    /**
     * The NPCs, one row each: id (700000-999999), name, map, tile x, tile y, the area whose NPC it
     * is (that area answers the talk, 1010 kind 0, for its id). Other areas add their rows here.
     */
    static final List<Object[]> NPCS = List.<Object[]>of(
            new Object[] {700001, "村长", 1, 9, 4, "World"},
            new Object[] {Items.SHOPKEEPER, "杂货商", 1, 4, 4, "Items"},
            new Object[] {Items.STOREKEEPER, "仓库管理员", 1, 4, 8, "Items"});

    /** This area's monsters: id (400001-699999), name, map, tile x, tile y, full HP, damage per hit. */
    static final List<int[]> MONSTERS = List.of(
            new int[] {400001, 1, 10, 10, 30, 4},
            new int[] {400002, 1, 14, 9, 30, 4},
            new int[] {400003, 2, 8, 12, 60, 12});
    static final Map<Integer, String> MONSTER_NAMES = Map.of(400001, "野兔", 400002, "野兔", 400003, "野狼");

    /** The player's full HP (attribute 10). */
    static final int PLAYER_HP = 100;

    /** Damage of one hit of the player. */
    static final int HIT = 10;

    /** Per player: the map, the tile last reported, the HP of the monsters (0 dead), the player's HP, the monsters fighting it. */
    static final class State {
        int mapId = 1, x, y;
        final Map<Integer, Integer> monsterHp = new HashMap<>();
        int hp = PLAYER_HP;
        final Set<Integer> fighting = new HashSet<>();
        final Set<Integer> shown = new HashSet<>();
        int loot;
        boolean questAccepted;
    }

    /** Monsters hit back, corpses go and monsters come back, on this timer. */
    static final java.util.concurrent.ScheduledExecutorService TIMER =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "world timer");
                t.setDaemon(true);
                return t;
            });

    static int[] monsterRow(int id) {
        for (int[] m : MONSTERS) if (m[0] == id) return m;
        return null;
    }

    static int playerId(GameServer.Game.Player player) {
        return (Integer) player.role[0];
    }

    /**
     * The player's hit list (1022 short 7, unit, target, skill, byte n, n x (id, x, y), x, y,
     * index): each monster hit loses HIT; the reply 1022 short 7, attacker, skill, byte n, n x
     * (target, damage, HP left). A monster hit starts hitting back; a monster killed leaves its
     * loot (the page 97) and stays as a corpse for 30 s, then goes and comes back.
     */
    static List<GameServer.Packet> hit(GameServer.Game.Player player, GameServer.Packet p) {
        State s = state(player);
        GameServer.Packet reply = new GameServer.Packet(1022, (short) 7, p.num(1), p.num(3), (byte) 0);
        List<GameServer.Packet> out = new ArrayList<>(List.of(reply));
        int n = 0;
        for (int i = 0; i < p.num(4); i++) {
            int id = p.num(5 + i * 3);
            int[] m = monsterRow(id);
            Integer hp;
            synchronized (s) {
                hp = s.monsterHp.get(id);
                if (m == null || hp == null || hp <= 0) continue;
                hp = Math.max(0, hp - HIT);
                s.monsterHp.put(id, hp);
            }
            reply.fields.addAll(List.of(id, HIT, hp));
            n++;
            if (hp == 0) {
                out.add(monster(m, 0)); // the corpse
                synchronized (s) {
                    s.loot = id;
                }
                out.add(lootPage());
                TIMER.schedule(() -> {
                    player.push(new GameServer.Packet(1005, id));
                    synchronized (s) {
                        s.monsterHp.put(id, m[4]);
                        s.shown.remove(id);
                    }
                    inSight(player).forEach(player::push);
                }, 30, java.util.concurrent.TimeUnit.SECONDS);
            } else {
                fight(player, m);
            }
        }
        reply.fields.set(3, (byte) n);
        return out;
    }

    /** The loot of a monster killed (window 97, 60 s to take it: fire on 拾取 sends 1608/2 97001; Back closes it). */
    static GameServer.Packet lootPage() {
        return new GameServer.Packet(1608, (short) 1, 97, new Layout(97, "战利品", 1, -1)
                .text(6, 20, 60, 200, 60, "野兔肉 x1_铜钱 x5")
                .label(1, 20, 140, 90, 20, "拾取", -1, 9)
                .label(9, 130, 140, 90, 20, "关闭", 1)
                .bytes());
    }

    /** The monster hits the player every 1.5 s while both live, the player within 3 tiles on its map. */
    static void fight(GameServer.Game.Player player, int[] m) {
        State s = state(player);
        synchronized (s) {
            if (!s.fighting.add(m[0])) return;
        }
        java.util.concurrent.ScheduledFuture<?>[] task = new java.util.concurrent.ScheduledFuture<?>[1];
        task[0] = TIMER.scheduleAtFixedRate(() -> {
            synchronized (s) {
                boolean near = s.mapId == m[1] && Math.abs(s.x - m[2]) <= 3 && Math.abs(s.y - m[3]) <= 3;
                if (s.monsterHp.getOrDefault(m[0], 0) <= 0 || s.hp <= 0 || !near) {
                    s.fighting.remove(m[0]);
                    task[0].cancel(false);
                    return;
                }
                s.hp = Math.max(0, s.hp - m[5]);
                player.push(new GameServer.Packet(1022, (short) 7, m[0], 0, (byte) 1, playerId(player), m[5], s.hp));
            }
        }, 1500, 1500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static State state(GameServer.Game.Player player) {
        return player.state(State.class, State::new);
    }

    /** A player enters the world (1081): in the village at its start, with full HP; its units. */
    static List<GameServer.Packet> entered(GameServer.Game.Player player) {
        State s = state(player);
        synchronized (s) {
            MapInfo village = map(1);
            s.mapId = village.id;
            s.x = village.startX;
            s.y = village.startY;
            s.hp = PLAYER_HP;
        }
        List<GameServer.Packet> out = new ArrayList<>(List.of(portals(map(1))));
        out.addAll(units(player));
        return out;
    }

    /** Units within this many tiles are in sight (the client drops those beyond 12). */
    static final int SIGHT = 10;

    /** The packets that show a player the units of the map entered: NPCs and living monsters in sight. */
    static List<GameServer.Packet> units(GameServer.Game.Player player) {
        synchronized (state(player)) {
            state(player).shown.clear();
        }
        return inSight(player);
    }

    /** The NPCs and living monsters that came in sight since they were last shown. */
    static List<GameServer.Packet> inSight(GameServer.Game.Player player) {
        State s = state(player);
        List<GameServer.Packet> out = new ArrayList<>();
        synchronized (s) {
            for (Object[] n : NPCS) {
                if ((Integer) n[2] == s.mapId && sight(s, (Integer) n[0], (Integer) n[3], (Integer) n[4])) out.add(npc(n));
            }
            for (int[] m : MONSTERS) {
                if (m[1] != s.mapId) continue;
                s.monsterHp.putIfAbsent(m[0], m[4]);
                if (s.monsterHp.get(m[0]) > 0 && sight(s, m[0], m[2], m[3])) out.add(monster(m, s.monsterHp.get(m[0])));
            }
        }
        return out;
    }

    /** True when the unit has just come in sight; a unit out of sight is forgotten as shown. */
    static boolean sight(State s, int id, int x, int y) {
        if (Math.max(Math.abs(s.x - x), Math.abs(s.y - y)) > SIGHT) {
            s.shown.remove(id);
            return false;
        }
        return s.shown.add(id);
    }

    /**
     * An NPC in sight: id, name, tile, then its attributes (CharacterState): 0 id, 1 and 2 its
     * position in pixels, 3 its sprite kind, 4 its action (2 talks), 5 name, 13 title (none).
     */
    static GameServer.Packet npc(Object[] n) {
        int x = (Integer) n[3], y = (Integer) n[4];
        GameServer.Packet p = new GameServer.Packet(1005, n[0], n[1], (short) x, (short) y);
        Object[] a = new Object[20];
        Arrays.fill(a, 0);
        a[0] = n[0]; a[1] = (short) (x * 20); a[2] = (short) (y * 20); a[3] = 100001; a[4] = (short) 2;
        a[5] = n[1]; a[13] = ""; a[14] = (short) 0; a[19] = (byte) 0;
        p.fields.addAll(Arrays.asList(a));
        return p;
    }

    /**
     * A monster in sight: id, name, tile, then its attributes (BattleUnit type 4): 0 id, 1 title,
     * 6 HP, 7 full HP, 13 name lift, 15 mark, 16 owner, 22 above 0 while alive (0: a corpse).
     */
    static GameServer.Packet monster(int[] m, int hp) {
        GameServer.Packet p = new GameServer.Packet(1005, m[0], MONSTER_NAMES.get(m[0]), (short) m[2], (short) m[3]);
        Object[] a = new Object[24];
        Arrays.fill(a, 0);
        a[0] = m[0]; a[1] = ""; a[6] = hp; a[7] = m[4]; a[22] = hp > 0 ? 1 : 0;
        p.fields.addAll(Arrays.asList(a));
        return p;
    }

    /**
     * The map data (the reply to the map report 1407 byte 51, map id, ...): int map id, bytes
     * tile map, bytes objects, int checksum.
     */
    static List<GameServer.Packet> mapData(GameServer.Packet p) {
        MapInfo m = map(p.num(1));
        return List.of(new GameServer.Packet(1407, m.id, objectsBlob(), gridBlob(m), checksum(m)));
    }

    /** The map's checksum: the client keeps the map under it and asks again (1407) when it differs. */
    static int checksum(MapInfo m) {
        return Arrays.hashCode(objectsBlob()) * 31 + Arrays.hashCode(gridBlob(m));
    }

    /**
     * The portals of a map, pushed on every entry (the map the client keeps does not hold them):
     * 1407 int map id, byte n, n x (byte trigger value, short tile x, short tile y).
     */
    static GameServer.Packet portals(MapInfo m) {
        GameServer.Packet data = new GameServer.Packet(1407, m.id, (byte) m.portals.length);
        for (int[] portal : m.portals) {
            data.fields.addAll(List.of((byte) portal[2], (short) portal[0], (short) portal[1]));
        }
        return data;
    }

    /** One 20x20 tile image (/m1.p), one tile type drawing it. */
    static byte[] objectsBlob() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        try {
            out.writeShort(1);
            for (int v : new int[] {1, 0, 0, 20, 20}) out.writeInt(v);
            out.writeShort(1);
            out.writeByte(0); out.writeShort(0); out.writeByte(1); out.writeByte(1);
            out.writeShort(1);
            out.writeShort(0); out.writeShort(0); out.writeShort(0); out.writeShort(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b.toByteArray();
    }

    /** A map of tile type 0 whose border cells are blocked (a set bit blocks: MapManager.isPassable). */
    static byte[] gridBlob(MapInfo m) {
        int n = m.width * m.height;
        byte[] blocked = new byte[(n + 7) / 8];
        for (int i = 0; i < n; i++) {
            int col = i % m.width, row = i / m.width;
            if (col == 0 || row == 0 || col == m.width - 1 || row == m.height - 1) blocked[i >> 3] |= 1 << (i % 8);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        try {
            out.writeShort(m.height); out.writeShort(m.width);
            out.write(new byte[n]);
            out.write(blocked);
            out.write(new byte[blocked.length]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b.toByteArray();
    }

    /**
     * Entering a map (the reply to the portal 130: int player, short x, short y, short 0, short
     * trigger): 130 as the world entry 1081 (map id, name, tile, checksum, the attributes), then
     * the new map's units.
     */
    static List<GameServer.Packet> enter(GameServer.Game.Player player, MapInfo m, int x, int y) {
        synchronized (state(player)) {
            state(player).mapId = m.id;
            state(player).x = x;
            state(player).y = y;
        }
        GameServer.Packet entered = GameServer.Game.enterWorld(player.role);
        GameServer.Packet p = new GameServer.Packet(130, m.id, m.name, (short) x, (short) y, checksum(m));
        p.fields.addAll(entered.fields.subList(5, entered.fields.size()));
        List<GameServer.Packet> out = new ArrayList<>(List.of(p, portals(m)));
        out.addAll(units(player));
        return out;
    }

    /** The answer to a request of this area, or null when the request is not one of its. */
    static List<GameServer.Packet> answer(GameServer.Packet p, GameServer.Game.Player player) {
        switch (p.code) {
            case 130: // portal: the player, its tile, 0, the trigger value
                for (int[] portal : map(state(player).mapId).portals) {
                    if (portal[2] == p.num(4)) {
                        MapInfo to = map(portal[3]);
                        // arrive beside the portal that leads back
                        for (int[] back : to.portals) {
                            if (back[3] == state(player).mapId) return enter(player, to, back[0] + (back[0] < to.width / 2 ? 2 : -2), back[1]);
                        }
                        return enter(player, to, to.startX, to.startY);
                    }
                }
                return null;
            case 1005: // the player's tile (id, direction, x, y): kept, not answered
                synchronized (state(player)) {
                    state(player).x = p.num(2);
                    state(player).y = p.num(3);
                }
                inSight(player).forEach(player::push);
                return null;
            case 1022:
                return p.num(0) == 7 ? hit(player, p) : null;
            case 2032: // an answer on the NPC's window 6: option value (byte 4), 101, text
                if (p.num(5) != 101) return null;
                GameServer.Packet close = new GameServer.Packet(2032, (short) 0, (short) 0, 0, (short) 0, (byte) 0, (byte) 6, "");
                if (p.num(4) == 2) {
                    synchronized (state(player)) {
                        state(player).questAccepted = true;
                    }
                    return List.of(close, GameServer.Game.event(2104, "接受任务：拜见村长"));
                }
                if (p.num(4) == 1) return List.of(close, GameServer.Game.event(2104, "村子建在山谷口，村外的野兔常来偷吃庄稼。"));
                return List.of(close);
            case 1612: { // quest menu: short 2, the menu text (已接任务 accepted, 可接任务 available)
                boolean accepted = "已接任务".equals(p.str(1));
                boolean taken;
                synchronized (state(player)) {
                    taken = state(player).questAccepted;
                }
                List<Object> rows = new ArrayList<>();
                // accepted: id, name, kind, two bytes, no linked targets; available: id, name, kind, byte, level
                if (accepted) rows.addAll(List.of(1, "初入江湖", "主线", (byte) 0, (byte) 0, (byte) 0));
                if (accepted && taken) rows.addAll(List.of(2, "拜见村长", "主线", (byte) 0, (byte) 0, (byte) 0));
                if (!accepted && !taken) rows.addAll(List.of(2, "拜见村长", "主线", (byte) 0, (short) 1));
                GameServer.Packet q = new GameServer.Packet(1612, (short) 2, (byte) (accepted ? 1 : 2), (byte) 1, (byte) 1, (byte) (rows.size() / (accepted ? 6 : 5)));
                q.fields.addAll(rows);
                return List.of(q);
            }
            case 1608:
                if (p.num(0) == 2 && p.num(1) == 97001) { // take the loot: the corpse goes
                    int corpse;
                    synchronized (state(player)) {
                        corpse = state(player).loot;
                        state(player).loot = 0;
                    }
                    if (corpse == 0) return List.of(GameServer.Game.event(2104, "没有可拾取的物品"));
                    return List.of(new GameServer.Packet(1005, corpse), GameServer.Game.event(2104, "获得 野兔肉 x1，铜钱 x5"));
                }
                return null;
            case 1010:
                if (p.num(0) == 0 && p.fields.size() == 5 && isOwn(p.num(1))) return talk(p.num(1));
                if (p.fields.size() == 7 && p.num(6) == 154) return List.of(); // dead, waiting for the revive choice
                if (p.fields.size() == 7 && p.num(6) == 148) { // the revive choice: 0 in the village, 1 where the player fell
                    State s = state(player);
                    synchronized (s) {
                        s.hp = PLAYER_HP;
                    }
                    MapInfo village = map(1);
                    return p.num(5) == 0 ? enter(player, village, village.startX, village.startY) : enter(player, map(s.mapId), s.x, s.y);
                }
                return null;
            default:
                return null;
        }
    }

    static boolean isOwn(int npcId) {
        for (Object[] n : NPCS) if ((Integer) n[0] == npcId) return "World".equals(n[5]);
        return false;
    }

    /**
     * The NPC's dialogue, the reply to talking (1010): one packet per line, 1010 int 0, int npc,
     * int 0, short count, byte value, byte type (1 the NPC's words, 2 an option with its value,
     * 100 the end: window 6 opens, its close control taking the value), str text.
     */
    static List<GameServer.Packet> talk(int npcId) {
        return List.of(line(npcId, 0, 1, "年轻人，村外的野兔越来越多了，你能帮帮我们吗？"),
                line(npcId, 1, 2, "听听村子的故事"),
                line(npcId, 2, 2, "接受任务"),
                line(npcId, 3, 2, "离开"),
                line(npcId, 3, 100, ""));
    }

    static GameServer.Packet line(int npcId, int value, int type, String text) {
        return new GameServer.Packet(1010, 0, npcId, 0, (short) 0, (byte) value, (byte) type, text);
    }
}
