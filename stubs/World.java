/*
 * Part of the STAND-IN GAME SERVER (stubs/GameServer.java), not the real game's server: its answers
 * for the map's units, combat, NPC talk, server pages, quests, loot and the world and area maps, computed from what the client sends.
 */
import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.zip.Deflater;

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
            new Object[] {Items.STOREKEEPER, "仓库管理员", 1, 4, 8, "Items"},
            new Object[] {Social.ENVOY, "副本使者", 1, 8, 8, "Social"});

    /** This area's monsters: id (400001-699999), name, map, tile x, tile y, full HP, damage per hit. */
    static final List<int[]> MONSTERS = List.of(
            new int[] {400001, 1, 10, 10, 30, 4},
            new int[] {400002, 1, 14, 9, 30, 4},
            new int[] {400003, 2, 8, 12, 60, 12});
    static final Map<Integer, String> MONSTER_NAMES = Map.of(400001, "野兔", 400002, "野兔", 400003, "野狼");

    /** A monster's loot (the page 97's text): 野兔肉's code and the copper. */
    static final int LOOT_CODE = (int) 3800000004L, LOOT_COPPER = 5;

    /** The player's full HP (attribute 10). */
    static final int PLAYER_HP = 100;

    /** Damage of one hit of the player. */
    static final int HIT = 10;

    /** 路人甲 (Social's other player) and his HP, which combat gives him (his attributes 22 and 23). */
    static final int PASSERBY = 1000001, PASSERBY_HP = 100;

    /** Per player: the map, the tile last reported, the HP of the monsters (0 dead), the player's HP, the monsters fighting it. */
    static final class State {
        int mapId = 1, x, y;
        final Map<Integer, Integer> monsterHp = new HashMap<>();
        int hp = PLAYER_HP;
        final Set<Integer> fighting = new HashSet<>();
        final Set<Integer> shown = new HashSet<>();
        int loot;
        /** The quests accepted (1 from the start) and the one last shown on the quest page. */
        final Set<Integer> quests = new TreeSet<>(Set.of(1));
        /** The HP of 路人甲 (the other player, Social's) in this player's fights. */
        int passerbyHp = PASSERBY_HP;
        int viewed;
    }

    /**
     * The quests: id, name, kind, level, target (its name, map, tile), and the pages of the quest
     * page (window 191), one list of lines each.
     */
    record Quest(int id, String name, String kind, int level, String target, int map, int x, int y, String[][] pages) {
    }

    static final List<Quest> QUESTS = List.of(
            new Quest(1, "初入江湖", "主线", 1, "村长", 1, 9, 4, new String[][] {
                    {"主线：初入江湖", "熟悉新手村，与村长交谈。", "目标：村长 (9,4)"}, {"奖励：", "经验 100", "铜钱 10"}}),
            new Quest(2, "拜见村长", "主线", 1, "村长", 1, 9, 4, new String[][] {
                    {"主线：拜见村长", "村长有事相托。", "目标：村长 (9,4)"}, {"奖励：", "经验 200", "野兔肉 x2"}}));

    /**
     * What a quest line's link offers (the hints of window 190 by link kind: 1 an accepted quest,
     * 2 its target, 3 an available quest): "label@value", the value coming back in 1608/2 190006.
     */
    static final String QUEST_OPTIONS = "-|查看@1_放弃@2|前往@3|查看@1_接受@4";

    static Quest quest(int id) {
        for (Quest q : QUESTS) if (q.id() == id) return q;
        return QUESTS.get(0);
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
     * (target, damage, HP left); only a monster of the player's map is hit. A monster hit starts
     * hitting back; a monster killed leaves its loot (the page 97) and stays as a corpse for 30 s,
     * then goes and comes back.
     */
    static List<GameServer.Packet> hit(GameServer.Game.Player player, GameServer.Packet p) {
        State s = state(player);
        GameServer.Packet reply = new GameServer.Packet(1022, (short) 7, p.num(1), p.num(3), (byte) 0);
        List<GameServer.Packet> out = new ArrayList<>(List.of(reply));
        int n = 0;
        for (int i = 0; i < p.num(4); i++) {
            int id = p.num(5 + i * 3);
            if (id == PASSERBY) { // 路人甲, attacked in a PK mode: loses HIT (at 0 he falls)
                int left;
                synchronized (s) {
                    left = s.passerbyHp = Math.max(0, s.passerbyHp - HIT);
                }
                reply.fields.addAll(List.of(id, HIT, left));
                n++;
                continue;
            }
            int[] m = monsterRow(id);
            Integer hp;
            synchronized (s) {
                hp = s.monsterHp.get(id);
                if (m == null || m[1] != s.mapId || hp == null || hp <= 0) continue;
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
                        if (s.loot == id) s.loot = 0; // its loot goes with the corpse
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

    /**
     * The loot of a monster killed (window 97, drawn and driven by its own code: it counts down on
     * text 8 and closes after 60 s; fire on 拾取 sends 1608/2 97001).
     */
    static GameServer.Packet lootPage() {
        return new GameServer.Packet(1608, (short) 1, 97, new Layout(97, "战利品", 1, -1, -1)
                .text(8, 20, 30, 200, 30, "")
                .text(6, 20, 60, 200, 60, "野兔肉 x1_铜钱 x5")
                .label(1, 20, 140, 90, 20, "拾取")
                .text(9, 130, 140, 90, 20, "")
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
        return player.connection(State.class, State::new);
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
            s.passerbyHp = PASSERBY_HP;
        }
        List<GameServer.Packet> out = new ArrayList<>(List.of(portals(map(1))));
        out.addAll(units(player));
        return out;
    }

    /** Units within this many tiles are in sight (the client drops those beyond 12). */
    static final int SIGHT = 10;

    /** The packets that show a player the units of the map entered: NPCs, living monsters and 路人甲 in sight. */
    static List<GameServer.Packet> units(GameServer.Game.Player player) {
        synchronized (state(player)) {
            state(player).shown.clear();
        }
        return inSight(player);
    }

    /** The NPCs, living monsters and 路人甲 (in the village) that came in sight since they were last shown. */
    static List<GameServer.Packet> inSight(GameServer.Game.Player player) {
        State s = state(player);
        List<GameServer.Packet> out = new ArrayList<>();
        synchronized (s) {
            MapInfo village = map(GameServer.Game.MAP_ID);
            if (s.mapId == village.id && sight(s, PASSERBY, village.startX + 1, village.startY)) {
                // his HP and full HP (a player's attributes 22 and 23), so that he may be fought in PK
                out.addAll(List.of(Social.passerby(), new GameServer.Packet(1005, PASSERBY, (short) 22, s.passerbyHp),
                        new GameServer.Packet(1005, PASSERBY, (short) 23, PASSERBY_HP)));
            }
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
        return List.of(new GameServer.Packet(1407, m.id, objectsBlob(), gridBlob(m), checksum(m), imagesBlob(), imageIndex()));
    }

    /** The map's checksum: the client keeps the map under it and asks again (1407) when it differs. */
    static int checksum(MapInfo m) {
        return (Arrays.hashCode(objectsBlob()) * 31 + Arrays.hashCode(gridBlob(m))) * 31 + Arrays.hashCode(imagesBlob());
    }

    /** The map's images (the area map's marker 6050000 and position cursor 46), blank, one after another. */
    static final int[][] IMAGES = {{6050000, 10, 10, 0x7E0}, {46, 15, 20, 0x7800}};

    static byte[] imagesBlob() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int[] image : IMAGES) b.writeBytes(image(image[1], image[2], image[3]));
        return b.toByteArray();
    }

    /** The images' index: int id, byte chunk 0, short offset in the chunk. */
    static byte[] imageIndex() {
        ByteBuffer index = ByteBuffer.allocate(7 * IMAGES.length);
        int offset = 0;
        for (int[] image : IMAGES) {
            index.putInt(image[0]).put((byte) 0).putShort((short) offset);
            offset += image(image[1], image[2], image[3]).length;
        }
        return index.array();
    }

    /**
     * A one-colour image in the client's .p form (Glyph.buildImageData): a 25-byte header (size,
     * depth, transparent index, the CRCs of the PNG chunks the client rebuilds, palette and data
     * lengths, colour type, palette and alpha flags), the RGB565 palette, IDAT and its CRC.
     */
    static byte[] image(int width, int height, int rgb565) {
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[(width + 1) * height]);
        deflater.finish();
        byte[] buf = new byte[1024];
        byte[] idat = Arrays.copyOf(buf, deflater.deflate(buf));
        byte[] ihdr = ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 3, 0, 0, 0}).array();
        byte[] rgb = {(byte) ((rgb565 >> 11) * 255 / 31), (byte) ((rgb565 >> 5 & 0x3F) * 255 / 63), (byte) ((rgb565 & 0x1F) * 255 / 31)};
        ByteBuffer out = ByteBuffer.allocate(25 + 2 + idat.length + 4);
        out.putShort((short) width).putShort((short) height).put((byte) 8).put((byte) -1);
        out.putInt(crc("PLTE", rgb)).putInt(0).putInt(crc("IHDR", ihdr)).putShort((short) 2).putShort((short) (2 + idat.length + 4));
        out.put((byte) 3).put((byte) 1).put((byte) 0);
        out.putShort((short) rgb565).put(idat).putInt(crc("IDAT", idat));
        return out.array();
    }

    static int crc(String type, byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        crc.update(data);
        return (int) crc.getValue();
    }

    /**
     * The world map (window 210): 32 x 16 cells of land (tile value 3), the towns (overlay 1, 2:
     * cells the cursor stops on) at their cells; each town is a map: {map, cell x, cell y}.
     */
    static final int[][] TOWNS = {{1, 8, 8}, {2, 14, 8}};

    /** 世界地图 (1608/2 210000): the tiles (1608 short 2, int 210000, bytes base, bytes overlay), then window 210. */
    static List<GameServer.Packet> worldMap() {
        byte[] base = new byte[32 * 16], overlay = new byte[32 * 16];
        Arrays.fill(base, (byte) 3);
        for (int[] t : TOWNS) overlay[t[2] * 32 + t[1]] = (byte) t[0];
        return List.of(new GameServer.Packet(1608, (short) 2, 210000, base, overlay),
                new GameServer.Packet(1608, (short) 1, 210, new Layout(210, "世界地图/确定/返回", -1, -1, -1).bytes()));
    }

    /** The world map's links (1618 short 1, byte n, n x (cell, up, down, left, right)): the towns side by side. */
    static GameServer.Packet worldLinks() {
        GameServer.Packet links = new GameServer.Packet(1618, (short) 1, (byte) TOWNS.length);
        for (int i = 0; i < TOWNS.length; i++) {
            int left = i > 0 ? TOWNS[i - 1][1] * 100 + TOWNS[i - 1][2] : 0;
            int right = i < TOWNS.length - 1 ? TOWNS[i + 1][1] * 100 + TOWNS[i + 1][2] : 0;
            links.fields.addAll(List.of(TOWNS[i][1] * 100 + TOWNS[i][2], 0, 0, left, right));
        }
        return links;
    }

    /**
     * A world map cell chosen (1608/2 210001, mode, x, y): mode 2 asks its label, 1 传送 enters its
     * town, 0 寻路 walks to the portal toward it (or tells that the player is there).
     */
    static List<GameServer.Packet> worldCell(GameServer.Game.Player player, GameServer.Packet p) {
        int[] town = null;
        for (int[] t : TOWNS) if (t[1] == p.num(3) && t[2] == p.num(4)) town = t;
        if (town == null) return List.of();
        MapInfo m = map(town[0]);
        if (p.num(2) == 2) {
            return List.of(new GameServer.Packet(1608, (short) 2, 210001, town[1] + "_" + town[2] + "_" + m.name + "@" + m.width + "x" + m.height));
        }
        if (p.num(2) == 1) return enter(player, m, m.startX, m.startY);
        for (int[] portal : map(state(player).mapId).portals) {
            if (portal[3] == m.id) return List.of(new GameServer.Packet(1608, (short) 2, 210001, (short) portal[0], (short) portal[1]));
        }
        return List.of(GameServer.Game.event(2104, "你就在" + m.name));
    }

    /** The area map (1608/1 46, window 46, drawn by its own code) and its players (1023/63: id, name, kind, tile). */
    static GameServer.Packet areaMap() {
        return new GameServer.Packet(1608, (short) 1, 46, new Layout(46, "区域地图/确定/返回", -1, -1, -1).bytes());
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
        List<Object[]> entries = entries(m);
        data.fields.add((byte) entries.size());
        for (Object[] e : entries) {
            data.fields.addAll(List.of(e[0], e[1], (byte) (int) (Integer) e[2], m.id, (short) (int) (Integer) e[3], (short) (int) (Integer) e[4],
                    (byte) ((Integer) e[0] == 700001 ? 2 : 0), (byte) 0, "(" + e[3] + "," + e[4] + ")"));
        }
        return data;
    }

    /**
     * The auto-path entries of a map (window 45, after its portals in the 1407 push): id, name,
     * kind (1 NPC, 2 monster, 3 portal), tile; the NPCs of every area, the monsters and the
     * portals. The elder carries the quest mark 2 (！).
     */
    static List<Object[]> entries(MapInfo m) {
        List<Object[]> out = new ArrayList<>();
        for (Object[] n : NPCS) if ((Integer) n[2] == m.id) out.add(new Object[] {n[0], n[1], 1, n[3], n[4]});
        for (int[] mo : MONSTERS) if (mo[1] == m.id) out.add(new Object[] {mo[0], MONSTER_NAMES.get(mo[0]), 2, mo[2], mo[3]});
        for (int[] p : m.portals) out.add(new Object[] {p[2], "传送点·" + map(p[3]).name, 3, p[0], p[1]});
        return out;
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

    /** A map of tile type 0 whose border cells are blocked (a set bit blocks: MapManager.isBlocked). */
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
                        state(player).quests.add(2);
                    }
                    return List.of(close, GameServer.Game.event(2104, "接受任务：拜见村长"));
                }
                if (p.num(4) == 1) return List.of(close, story());
                return List.of(close);
            case 1612: // quest menu: short 2, the menu text (已接任务 accepted, 可接任务 available)
                if (!"已接任务".equals(p.str(1)) && !"可接任务".equals(p.str(1))) return null; // another menu's text
                return List.of(questList(player, "已接任务".equals(p.str(1))));
            case 1618: // the world map's links
                return p.num(0) == 1 ? List.of(worldLinks()) : null;
            case 1023: // 63 the players of the area map: 路人甲 beside the village's start
                return p.num(0) == 63 && state(player).mapId == 1
                        ? List.of(new GameServer.Packet(1023, (short) 63, (byte) 1, 1000001, "路人甲", (byte) 0, (short) 7, (short) 6))
                        : p.num(0) == 63 ? List.of(new GameServer.Packet(1023, (short) 63, (byte) 0)) : null;
            case 1608:
                if (p.num(0) == 1 && p.num(1) == 46) return List.of(areaMap());
                if (p.num(0) == 2 && p.num(1) == 210000) return worldMap();
                if (p.num(0) == 2 && p.num(1) == 210001) return worldCell(player, p);
                if (p.num(0) == 2 && p.num(1) == 45001) { // 前往 an auto-path entry: row among the kind shown (0 all)
                    List<Object[]> shown = new ArrayList<>();
                    for (Object[] e : entries(map(state(player).mapId))) if (p.num(3) == 0 || (Integer) e[2] == p.num(3)) shown.add(e);
                    if (p.num(2) < 0 || p.num(2) >= shown.size()) return List.of();
                    Object[] e = shown.get(p.num(2));
                    // beside it: a unit stands on its tile, a portal fires within a tile
                    return List.of(new GameServer.Packet(1608, (short) 2, 45001, (short) (int) (Integer) e[3], (short) ((Integer) e[4] + ((Integer) e[2] == 3 ? 0 : 1))));
                }
                if (p.num(0) == 2 && p.num(1) == 190006) return questAction(player, p);
                if (p.num(0) == 2 && (p.num(1) == 191003 || p.num(1) == 191004)) { // the quest page turned
                    return List.of(questPage(quest(state(player).viewed), p.num(2) + (p.num(1) == 191003 ? -1 : 1)));
                }
                if (p.num(0) == 2 && p.num(1) == 74011) { // the story told to its end (its value)
                    return List.of(GameServer.Game.event(2104, "你听完了村子的故事"));
                }
                if (p.num(0) == 2 && p.num(1) == 97001) { // take the loot: the corpse goes
                    int corpse;
                    synchronized (state(player)) {
                        corpse = state(player).loot;
                        state(player).loot = 0;
                    }
                    if (corpse == 0) return List.of(GameServer.Game.event(2104, "没有可拾取的物品"));
                    Items.State bag = Items.state(player);
                    synchronized (bag) { // the meat into the bag, the copper into the money
                        Growth.give(bag, LOOT_CODE, 200, 1, 1, "野兔肉");
                        bag.silver += LOOT_COPPER;
                        return List.of(new GameServer.Packet(1005, corpse), Items.items(0, bag), GameServer.Game.event(2104, "获得 野兔肉 x1，铜钱 x5"));
                    }
                }
                return null;
            case 1010:
                if (p.num(0) == 0 && p.fields.size() == 5 && isOwn(p.num(1))) return talk(p.num(1));
                if (p.fields.size() == 7 && p.num(6) == 154) return List.of(); // dead, waiting for the revive choice
                if (p.fields.size() == 7 && p.num(6) == 152) { // the PK mode (field 5): the player's attribute 49; Social tells it
                    player.push(new GameServer.Packet(1005, playerId(player), (short) 49, p.num(5)));
                    return null;
                }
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

    /**
     * The quest list (1612 short 2, byte page: 1 accepted, 2 available, byte 1, byte 1, byte n):
     * accepted rows of id, name, kind, byte, byte, byte 1 and the target (name, map, tile);
     * available rows of id, name, kind, byte, short level; then the options of the links.
     */
    static GameServer.Packet questList(GameServer.Game.Player player, boolean accepted) {
        List<Object> rows = new ArrayList<>();
        int n = 0;
        synchronized (state(player)) {
            for (Quest q : QUESTS) {
                if (state(player).quests.contains(q.id()) != accepted) continue;
                n++;
                rows.addAll(List.of(q.id(), q.name(), q.kind(), (byte) 0));
                rows.addAll(accepted ? List.of((byte) 0, (byte) 1, q.target(), q.map(), q.x(), q.y()) : List.of((short) q.level()));
            }
        }
        GameServer.Packet list = new GameServer.Packet(1612, (short) 2, (byte) (accepted ? 1 : 2), (byte) 1, (byte) 1, (byte) n);
        list.fields.addAll(rows);
        list.fields.add(QUEST_OPTIONS);
        return list;
    }

    /**
     * An option of a quest line (1608/2 190006, link kind, id or map, x, y, option value, text,
     * row): 查看 the quest page, 放弃 and 接受 change the list, 前往 walks to beside the target.
     */
    static List<GameServer.Packet> questAction(GameServer.Game.Player player, GameServer.Packet p) {
        State s = state(player);
        int kind = p.num(2), option = p.num(6);
        if (option == 1) {
            synchronized (s) {
                s.viewed = p.num(3);
            }
            return List.of(questPage(quest(p.num(3)), 1));
        }
        if (option == 3) {
            if (p.num(3) != s.mapId) return List.of(GameServer.Game.event(2104, "请先前往" + map(p.num(3)).name));
            return List.of(new GameServer.Packet(1608, (short) 2, 190006, (short) p.num(4), (short) (p.num(5) + 1)));
        }
        synchronized (s) {
            if (option == 2) s.quests.remove(p.num(3));
            if (option == 4) s.quests.add(p.num(3));
        }
        return List.of(GameServer.Game.event(2104, (option == 2 ? "放弃任务：" : "接受任务：") + quest(p.num(3)).name()), questList(player, kind == 1));
    }

    /**
     * Page n of a quest's page (window 191, a server page of one list): 1608 short 1, int 191,
     * bytes layout, byte page, byte pages; its paging keys send 1608/2 191003 or 191004, page.
     */
    static GameServer.Packet questPage(Quest q, int page) {
        page = Math.max(1, Math.min(q.pages().length, page));
        byte[] layout = new Layout(191, q.name() + "/确定/返回", 6, -1)
                .list(6, 10, 30, 220, 200, 20, q.pages()[page - 1]).bytes();
        return new GameServer.Packet(1608, (short) 1, 191, layout, (byte) page, (byte) q.pages().length);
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

    /**
     * The elder's story (window 55), pushed after 听听村子的故事: 1608 short 2, int 55, int value,
     * byte 1, byte 1 (its end sends 1608/2 74011 value), byte n, n x (byte kind 0 narration,
     * 1 the NPC's line, 2 the player's, str caption, str text).
     */
    static GameServer.Packet story() {
        return new GameServer.Packet(1608, (short) 2, 55, 1, (byte) 1, (byte) 1, (byte) 3,
                (byte) 0, "", "很久以前，新手村建在山谷口，村外是一片草地。",
                (byte) 1, "村长", "近来野兔越来越多，常来偷吃庄稼。",
                (byte) 2, "", "我去村外看看。");
    }

    static GameServer.Packet line(int npcId, int value, int type, String text) {
        return new GameServer.Packet(1010, 0, npcId, 0, (short) 0, (byte) value, (byte) type, text);
    }
}
