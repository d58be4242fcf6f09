/*
 * Part of the STAND-IN GAME SERVER (stubs/GameServer.java), not the real game's server: its answers
 * for chat, team, relations, nearby players, mail, guild and the other pages, PK and duel, sworn title, farm, notices, confirmations and gifts, computed from what the client sends.
 *
 * The other player 路人甲 stands one tile east of a new arrival and answers as a player would: a
 * private line gets a reply, an invitation to a team, a friend request, a duel or a sworn title is
 * accepted, a mail is answered by mail.
 */
import java.util.*;

final class Social {
    private Social() {
    }

    static final int PASSERBY = 1000001;
    static final String PASSERBY_NAME = "路人甲";
    /** The NPC 副本使者 (its row is in World.NPCS): its services are window 90. */
    static final int ENVOY = 700201;
    /** The envoy's services (window 90's labels 51 on): name and the kind that picks 1604's sub (6, 8, 12, 18, 17). */
    static final String[] SERVICES = {"组队副本", "世家副本", "帮派副本", "师徒副本", "结拜副本"};
    /** The envoy's reward on window 9 (its 确定 sends 1009/153 with it). */
    static final int REWARD = 901;

    /** One player's social state. */
    static final class State {
        /** Mails in the inbox: sender, text; unread ones count for the mail icon. */
        final List<String[]> mails = new ArrayList<>();
        int unread;
        /** A gift waits under the mail icon (活跃礼包's 领取) until 领取礼包 takes it. */
        boolean gift;
        /** The text fields of the page last uploaded (1608/9), in order. */
        final List<String> uploaded = new ArrayList<>();
        /** The team's member ids, the leader first; empty: no team. */
        final List<Integer> team = new ArrayList<>();
        /** The player looked for a team to join (1023/50): 路人甲 leads the team formed next. */
        boolean joining;
        /** The farm: per plot soil, ripe, tree, quality, seconds left, yield; seeds, next plot, seed quality. */
        final int[][] plots = {{1, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, new int[6], new int[6], new int[6], new int[6], new int[6], new int[6]};
        int seeds = 3, nextPlot = 4, quality = 1;
        /** Friends, blacklist and enemies: ids by tab (0, 2, 3). */
        final Map<Integer, List<Integer>> relations = new HashMap<>(Map.of(0, new ArrayList<>(), 2, new ArrayList<>(), 3, new ArrayList<>(List.of(PASSERBY))));
    }

    static State state(GameServer.Game.Player player) {
        return player.state(State.class, State::new);
    }

    static String name(GameServer.Game.Player player) {
        return player == null || player.role == null ? "" : (String) player.role[5];
    }

    /**
     * 路人甲 in sight (1005): id, name, tile, then its attributes as the client reads another
     * player's: 0 the id, 4 the level, 10 the name, 12 the school (tens) and look, 14 a status
     * byte (0 no status label), 21 a flag byte.
     */
    static GameServer.Packet passerby() {
        World.MapInfo village = World.map(GameServer.Game.MAP_ID); // one tile east of where a player arrives
        GameServer.Packet p = new GameServer.Packet(1005, PASSERBY, PASSERBY_NAME, (short) (village.startX + 1), (short) village.startY);
        Object[] attributes = new Object[30];
        Arrays.fill(attributes, 0);
        attributes[0] = PASSERBY;
        attributes[4] = 28;
        attributes[10] = PASSERBY_NAME;
        attributes[12] = 21;
        attributes[14] = (byte) 0;
        attributes[21] = (byte) 0;
        p.fields.addAll(Arrays.asList(attributes));
        return p;
    }

    /** A server event the client shows (NetMessageHandler.handleServerEvent): type, text, sender, addressee. */
    static GameServer.Packet event(int type, String text, String sender, String to) {
        return new GameServer.Packet(type, 0, text, sender, to, 0, 0);
    }

    /** A message box (event 2018). */
    static GameServer.Packet notice(String text) {
        return GameServer.Game.event(2018, text);
    }

    /** The answer to a request of this area, or null when the request is not one of its. */
    static List<GameServer.Packet> answer(GameServer.Packet p, GameServer.Game.Player player) {
        switch (p.code) {
            case 2026: // chat: text, addressee ("" for all), speaker
                return chat(p.str(0), p.str(1), p.str(2), player);
            case 1608:
                if (p.num(0) == 9) { // the page's text fields: short 9, byte batch, byte n, n texts
                    State s = state(player);
                    if (p.num(1) == 0) s.uploaded.clear();
                    for (int i = 3; i < p.fields.size(); i++) s.uploaded.add(p.str(i));
                    return List.of();
                }
                return p.num(0) == 2 ? Pages.answer(p, player) : null;
            case 1609: // achievements of a player: short 1, int id
                return List.of(Pages.page(1609, (short) 1, 609, "成就", Pages.playerName(p.num(1), player) + "的成就：_初出茅庐 (已达成)_小有名气 (未达成)", "领取奖励"));
            case 1023:
                return team(p, player);
            case 1612: // the team menu's 离开队伍 (the menu's text): the leave confirmation (its OK sends 1023/9, 1023/11); 玩法任务's 每日活动: its page, as 1608/2 190000
                if ("每日活动".equals(p.str(1))) return Pages.answer(new GameServer.Packet(1608, (short) 2, 190000), player);
                return "离开队伍".equals(p.str(1)) ? List.of(confirm(1023, (short) 11, player.role[0], "确定离开队伍吗？")) : null;
            case 2408:
                return farm(p, player);
            case 1533: // 6 the notices (window 87 and its two grids), 5 the notice text
                if (p.num(0) == 5) {
                    return List.of(new GameServer.Packet(1533, (byte) 5, "*9系统公告_*0本服为本地测试服，欢迎体验。"));
                }
                return List.of(new GameServer.Packet(1533, (byte) 6, 87),
                        new GameServer.Packet(1608, (short) 2, 87008, "0活动_@0巡逻_@0答题_@0采集_@0活动公告_@0活动奖励"),
                        new GameServer.Packet(1608, (short) 2, 87006, "0新手_@0指引_@0版本更新_@0 _@0 _@0 _@0系统公告_@0公告列表"));
            case 1527: // 5 a page of the notice list (byte page); 4 is the version update's
                if (p.num(0) != 5) return null;
                int page = Math.max(1, Math.min(3, p.num(1)));
                String[] notices = {"周末双倍经验活动开启", "新手村开放农场", "组队副本奖励提升"};
                return List.of(new GameServer.Packet(1527, (byte) 5, "*9公告" + page + "/3_*0" + notices[page - 1], (byte) page, (byte) 3));
            case 1531: // 0 the guide (window 74)
                return List.of(new GameServer.Packet(1531, (byte) 0, 74));
            case 1504: // the flow statistics report: 0, client id, version
                return List.of(notice("统计数据已上报"));
            case 1107: // 29 a duel with a player (int id); 30 start it, 25 call it off; 44 set a member's rights (member, values)
                if (p.num(0) == 44) return List.of(notice("仓库权限已更改"));
                if (p.num(0) == 29) {
                    return List.of(notice(Pages.playerName(p.num(1), player) + "接受了切磋"),
                            confirm(1107, (short) 30, p.num(1), "是否开始与" + Pages.playerName(p.num(1), player) + "切磋？"));
                }
                return p.num(0) == 30 ? List.of(notice("切磋开始！认输请选 战斗>切磋>认输"))
                        : p.num(0) == 25 ? List.of(notice("切磋取消")) : List.of(notice("暂无此功能"));
            case 1178: // 0 propose a sworn title (prefix, count word, suffix); 1 answer (1 yes, 0 no, group)
                if (p.num(0) == 0) {
                    String title = p.str(1) + p.str(2) + p.str(3);
                    return List.of(notice("结拜称号「" + title + "」已提交"),
                            confirm(1178, (byte) 1, (byte) 1, PASSERBY_NAME + "提议结拜称号「" + title + "」，是否同意？"));
                }
                return List.of(notice(p.num(1) == 1 ? "结拜成功" : "你拒绝了结拜"));
            case 1157: // 3 let 路人甲 follow (player id, follower id)
                return List.of(notice(PASSERBY_NAME + "开始跟随你"),
                        confirm(1158, (byte) 6, PASSERBY, PASSERBY_NAME + "停止了跟随"));
            case 1158: // 6 acknowledged; 2 stop following (player id, target id)
                return List.of(notice(p.num(0) == 6 ? "跟随已结束" : "你停止了跟随"));
            case 1030: // 3 go to the enemy, 4 stay (target id)
                return List.of(notice(p.num(0) == 3 ? "正在前往仇人所在处" : "你放弃了追踪"));
            case 1170: // 0 enter the instance (0, instance, 1 yes / 0 no); 6 reset the instances
                if (p.num(0) == 6) return List.of(notice("副本已重置"));
                // entering plays the instance's story (window 116 scrolls its text, which can be skipped)
                return p.num(2) == 1 ? List.of(notice("进入新手副本"), new GameServer.Packet(1608, (short) 1, 116),
                        new GameServer.Packet(1608, (short) 2, 116, "新手副本_山谷深处住着一群野狼，_常在夜里下山偷袭村子。_村长请你进谷，_把狼群赶回深山。"))
                        : List.of(notice("你放弃了进入副本"));
            case 1518: // 1 take the daily reward
                return List.of(notice("获得每日活动奖励：经验+100"));
            case 1009: // 81 an item given to the NPC talked to (npc, item id, count): it leaves the bag; 153 the reward taken (its id)
                if (p.num(0) == 153) return List.of(notice(p.num(1) == REWARD ? "领取了副本奖励：经验+500" : "没有这个奖励"));
                if (p.num(0) != 81) return null;
                Items.State bag = Items.state(player);
                synchronized (bag) {
                    Items.Item item = bag.find(bag.bag, p.num(2));
                    if (item == null) return List.of(notice("物品不存在"));
                    if ((item.quantity -= Math.max(1, p.num(3))) <= 0) bag.bag.remove(item);
                    return List.of(Items.items(81, bag), notice((p.num(1) == ENVOY ? "副本使者" : "对方") + "收下了" + item.name));
                }
            case 1604: // the envoy's service confirmed on window 128: sub (6, 8, 12, 18, 17), [byte 0,] service id [, npc]
                int kind = Arrays.asList(6, 8, 12, 18, 17).indexOf(p.num(0));
                return List.of(notice(kind < 0 ? "暂无此功能" : "进入" + SERVICES[kind] + "（服务 " + p.num(p.fields.size() > 2 ? 2 : 1) + "）"));
            case 1049: // 1 join the event (0; 1 the time ran out)
                return List.of(notice(p.num(1) == 0 ? "你参加了活动" : "活动已开始"));
            case 1103: // spirits: 35/33 activate the one picked on window 600, 36 activate or 34 train on 601
                return List.of(notice(p.num(0) == 34 ? "战灵培养成功" : p.num(0) == 33 ? "激活列表已更新" : "战灵激活成功"));
            case 1037: // 8 a notice was read (its key)
                return List.of();
            case 1145: // the notice's reward (0, count, values)
                return List.of(notice("奖励已领取"));
            case 1179: // 2 the prompt's key was pressed
                return List.of(notice("正在前往新手村村长处"));
            case 1403: // 18 put an item on the personal shop's shelf
                return p.num(0) == 18 ? List.of(notice("物品已上架")) : null;
            case 1019:
                return relations(p, player);
            case 1010: // an action on an object; 152 is the PK mode: int, id, 0, 0, 0, mode, 152
                if (p.num(0) == 0 && p.fields.size() == 5 && p.num(1) == ENVOY) { // talking to 副本使者: its services
                    String[] labels = Arrays.copyOf(SERVICES, SERVICES.length + 2);
                    labels[SERVICES.length] = "上交物品"; // window 19
                    labels[SERVICES.length + 1] = "副本奖励"; // window 9
                    Layout l = new Layout(90, "副本使者/确定/返回", 51, -1).text(1, 10, 30, 220, 20, "选择要进入的副本：");
                    for (int i = 0; i < labels.length; i++) {
                        l.label(51 + i, 20, 60 + i * 26, 200, 22, labels[i], -1, -1, i == 0 ? -1 : 50 + i, i == labels.length - 1 ? -1 : 52 + i);
                    }
                    return List.of(new GameServer.Packet(1608, (short) 1, 90, l.bytes()), service(0));
                }
                if (p.fields.size() == 7 && p.num(6) == 152) {
                    String[] modes = {"和平", "自由", "捕杀", "组队", "帮派", "", "阵营", "世家"};
                    int mode = p.num(5);
                    return List.of(new GameServer.Packet(1010, mode, "已切换为" + (mode < modes.length ? modes[mode] : "") + "模式", "SYSTEM", "", 0, 0));
                }
                return null;
            case 1006: // 37 follow a player (int id), 39 give up the duel
                if (p.num(0) == 37) {
                    return List.of(notice("你开始跟随" + Pages.playerName(p.num(1), player)),
                            confirm(1157, (byte) 3, PASSERBY, PASSERBY_NAME + "请求跟随你，是否同意？"));
                }
                if (p.num(0) == 39) {
                    return List.of(notice("你认输了，切磋结束"));
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * A line for all is heard by 路人甲, who greets back on the channel; a private line to 路人甲
     * is answered privately (event 2026 with the addressee).
     */
    static List<GameServer.Packet> chat(String text, String to, String from, GameServer.Game.Player player) {
        if (to.isEmpty()) {
            return List.of(event(2025, "[世界]" + from + "：" + text, from, ""),
                    event(2026, "你好，" + from + "！", PASSERBY_NAME, ""));
        }
        if (to.equals(PASSERBY_NAME)) {
            return List.of(event(2026, "收到：" + text, PASSERBY_NAME, from));
        }
        return List.of(notice(to + "不在线"));
    }

    /**
     * Team requests (1023 short sub, ...): 0 create (the player leads; 路人甲 applies), 6 or 2
     * invite a player or ask to join the team found with 50, 7 accept an applicant, 8 refuse, 3
     * accept an invitation, 4 refuse it, 15 auto-join on (路人甲 invites), 17/18 follow the
     * leader or stop, 1 leave, 50 the teams to join; a change pushes the team (1023 sub 0).
     */
    static List<GameServer.Packet> team(GameServer.Packet p, GameServer.Game.Player player) {
        State s = state(player);
        int me = (Integer) player.role[0];
        switch (p.num(0)) {
            case 0:
                s.team.clear();
                s.team.add(me);
                return List.of(team(s, player), new GameServer.Packet(1023, (short) 2, me, PASSERBY, PASSERBY_NAME, (short) 28, 0, (byte) 2, 0));
            case 6:
            case 2:
            case 41:
            case 7:
            case 3:
                if (s.team.isEmpty()) {
                    s.team.addAll(p.num(0) == 3 || s.joining ? List.of(PASSERBY, me) : List.of(me, PASSERBY));
                } else if (!s.team.contains(PASSERBY)) {
                    s.team.add(PASSERBY);
                }
                return List.of(notice(PASSERBY_NAME + (p.num(0) == 7 ? "加入了队伍" : p.num(0) == 3 ? "：欢迎入队" : "同意组队")), team(s, player));
            case 8:
            case 4:
                return List.of(notice("你拒绝了" + PASSERBY_NAME));
            case 9:
            case 52: // looking for a team (every 30 s while auto-join is on)
                return List.of();
            case 15:
                return List.of(new GameServer.Packet(1023, (short) 4, PASSERBY, PASSERBY_NAME, "等级28", "新手副本"));
            case 16:
                return List.of();
            case 17:
            case 18:
                return List.of(new GameServer.Packet(1023, (short) 17, (byte) (p.num(0) == 17 ? 1 : 0)));
            case 1:
            case 11:
                s.team.clear();
                return List.of(new GameServer.Packet(1023, (short) 1, me), notice("你离开了队伍"));
            case 50:
                s.joining = true;
                return List.of(new GameServer.Packet(1023, (short) 50, "01_@0" + PASSERBY_NAME + "的队伍@0@0@" + PASSERBY + "_@01/5"));
            default:
                return List.of(notice("组队：暂无此功能"));
        }
    }

    /** Window 90's service (1608 short 2, int 90, int service id, byte kind): what its confirmation sends with 1604. */
    static GameServer.Packet service(int kind) {
        return new GameServer.Packet(1608, (short) 2, 90, 301 + kind, (byte) kind);
    }

    /**
     * A service picked on window 90: its kind, then window 128's table (1608 short 2, int 128, int,
     * int, byte n, n rows of str name, short level, short career): the team, or the player alone.
     */
    static List<GameServer.Packet> services(int kind, GameServer.Game.Player player) {
        State s = state(player);
        List<Integer> members = s.team.isEmpty() ? List.of((Integer) player.role[0]) : s.team;
        GameServer.Packet table = new GameServer.Packet(1608, (short) 2, 128, 301 + kind, (Integer) player.role[0], (byte) members.size());
        for (int id : members) {
            table.fields.addAll(List.of(Pages.playerName(id, player), level(id, player), career(id, player)));
        }
        return List.of(service(kind), table);
    }

    /** A member's level: 路人甲's 28, the player's kept one. */
    static short level(int id, GameServer.Game.Player player) {
        return (short) (id == PASSERBY ? 28 : Growth.state(player).level);
    }

    /** A member's career as the tables show it (player_attr 3 + career): 路人甲 a 法师, the player's the profession of its role's code. */
    static short career(int id, GameServer.Game.Player player) {
        return (short) (id == PASSERBY ? 1 : (Integer) player.role[2] / 100 % 100 - 1);
    }

    /** The team push (1023 sub 0): the members, the leader with slot code 11, the others 21 on. */
    static GameServer.Packet team(State s, GameServer.Game.Player player) {
        GameServer.Packet p = new GameServer.Packet(1023, (short) 0, (byte) s.team.size());
        for (int i = 0; i < s.team.size(); i++) {
            boolean passerby = s.team.get(i) == PASSERBY;
            p.fields.addAll(List.of(passerby ? PASSERBY_NAME : name(player), s.team.get(i), (short) 100, (short) (passerby ? 80 : 100),
                    career(s.team.get(i), player), level(s.team.get(i), player), 0, 0, (byte) (i == 0 ? 2 : 1), (byte) (i == 0 ? 11 : 20 + i)));
        }
        return p;
    }

    /**
     * Relations (1019 byte sub, ...): 10 add a friend (int id, name; 路人甲 agrees), 14 delete a
     * friend (路人甲 asks to be friends again), 11/20 accept or refuse that request, 29 blacklist,
     * 30 off the blacklist, 28 the enemies, 18 forget an enemy, 42 an enemy's place. A change
     * sends the tab's list (1019 sub, tab, rows).
     */
    static List<GameServer.Packet> relations(GameServer.Packet p, GameServer.Game.Player player) {
        State s = state(player);
        int sub = p.num(0);
        int id = p.fields.size() > 1 ? p.num(1) : 0;
        List<Integer> friends = s.relations.get(0), black = s.relations.get(2), enemies = s.relations.get(3);
        switch (sub) {
            case 10:
            case 11:
                if (id != PASSERBY) return List.of(notice("对方不在线"));
                black.remove((Integer) id);
                if (!friends.contains(id)) friends.add(id);
                return List.of(notice(PASSERBY_NAME + "已成为你的好友"), list(0, s));
            case 14:
                friends.remove((Integer) id);
                return List.of(list(0, s), confirm(1019, (byte) 11, PASSERBY, PASSERBY_NAME + "请求加你为好友", PASSERBY_NAME));
            case 20:
                return List.of(notice("你拒绝了" + PASSERBY_NAME + "的好友请求"));
            case 29:
                friends.remove((Integer) id);
                if (!black.contains(id)) black.add(id);
                return List.of(list(0, s), list(2, s));
            case 30:
                black.remove((Integer) id);
                return List.of(list(2, s));
            case 28:
                return List.of(list(3, s));
            case 18:
                enemies.remove((Integer) id);
                return List.of(list(3, s));
            case 42:
                return List.of(notice(PASSERBY_NAME + "在新手村(7,6)"),
                        confirm(1030, (byte) 3, id, "是否前往仇人" + PASSERBY_NAME + "所在处？"));
            default:
                return null;
        }
    }

    /** One tab's list: 1019 28, tab, n, then per row id, name, online, level, friendship. */
    static GameServer.Packet list(int tab, State s) {
        List<Integer> ids = s.relations.get(tab);
        GameServer.Packet p = new GameServer.Packet(1019, (byte) 28, (byte) tab, (byte) ids.size());
        for (int id : ids) {
            p.fields.addAll(List.of(id, PASSERBY_NAME, (byte) 1, (short) 28, tab == 3 ? 3 : 10));
        }
        return p;
    }

    /**
     * A server confirmation (MainGameScreen.showConfirmDialog): the code and first field of the
     * request that answers it, the value that answer sends, the text, then any more values.
     */
    static GameServer.Packet confirm(int code, Object sub, Object value, String text, Object... more) {
        GameServer.Packet p = new GameServer.Packet(code, sub, value, text);
        p.fields.addAll(Arrays.asList(more));
        return p;
    }

    /** How long a tree grows (s) and the fee to finish it at once. */
    static final int GROWING = 20, FEE = 10;

    /**
     * The farm (2408 short sub, ...): 2 sow plot n (byte n, byte tree kind: 0 from the farm, 1 or 2
     * the seed type chosen on window 229), 6 refresh the seed (0, n, seed, 0) or take the best (1),
     * 8 plant it (n, type), 5 finish a growing tree (0, n), 9 harvest (n), 3 open the next plot,
     * 10 buy a seed, 4 upgrade the soil. The farm itself opens from the page 玩法推荐.
     */
    static List<GameServer.Packet> farm(GameServer.Packet p, GameServer.Game.Player player) {
        State s = state(player);
        int sub = p.num(0);
        switch (sub) {
            case 2:
                return List.of(sowing(2, p.num(1), p.num(2) == 0 ? 1 : p.num(2), s));
            case 6:
                s.quality = p.num(4) == 1 ? 5 : s.quality % 5 + 1;
                return List.of(sowing(6, p.num(2), p.num(3) == 2 ? 2 : 1, s)); // the seed sent back: its type
            case 8: {
                if (s.seeds == 0) return List.of(notice("没有种子了"));
                int[] plot = s.plots[p.num(1) - 1];
                plot[1] = 0; plot[2] = p.num(2) == 2 ? 2 : 1; plot[3] = s.quality; plot[4] = GROWING;
                plot[5] = plot[2] == 1 ? 10000 * s.quality : 100 * s.quality;
                s.seeds--;
                GameServer.Packet later = farm(8, s);
                new Timer(true).schedule(new TimerTask() {
                    public void run() {
                        plot[4] = 0;
                        plot[1] = 1;
                        player.push(farm(8, s));
                        player.push(new GameServer.Packet(1608, (short) 4, 1, "农场", "摇钱树成熟了，快去收获吧", 0, 0, 0, 0));
                    }
                }, GROWING * 1000L);
                return List.of(notice("播种成功，" + GROWING + "秒后成熟"), later);
            }
            case 5: {
                int[] plot = s.plots[p.num(2) - 1];
                plot[4] = 0;
                plot[1] = 1;
                return List.of(notice("花费" + FEE + "仙晶，摇钱树已成熟"), farm(5, s));
            }
            case 9: {
                int[] plot = s.plots[p.num(1) - 1];
                String got = plot[2] == 1 ? "储备金" + plot[5] / 10000 + "金" : "经验" + plot[5];
                plot[1] = plot[2] = plot[3] = plot[5] = 0;
                return List.of(notice("收获：" + got), farm(9, s));
            }
            case 3:
                if (s.nextPlot > 9) return List.of(notice("土地已全部开发"));
                s.plots[s.nextPlot - 1][0] = 1;
                s.nextPlot++;
                return List.of(notice("开发了一片新土地"), farm(3, s));
            case 10:
                s.seeds++;
                return List.of(notice("购买了一颗种子"), farm(10, s));
            case 4:
                for (int[] plot : s.plots) if (plot[0] == 1) plot[0] = 2;
                return List.of(notice("土地升级为红土地"), farm(4, s));
            default:
                return List.of(farm(sub, s));
        }
    }

    /** The farm (2408 sub, ...): seeds, seed timer, can upgrade, price, next plot, the nine plots. */
    static GameServer.Packet farm(int sub, State s) {
        GameServer.Packet p = new GameServer.Packet(2408, (short) sub, s.seeds, 0, (byte) 1, 50, (byte) s.nextPlot);
        for (int[] plot : s.plots) {
            p.fields.addAll(List.of((byte) plot[0], (byte) plot[1], (byte) plot[2], (byte) plot[3], plot[4], 0, plot[4] > 0 ? FEE : 0, plot[5]));
        }
        return p;
    }

    /** The sowing of plot n (2408 sub, ...): seed (its type, which 刷新 sends back), quality, can submit, yield, type, the yields by quality. */
    static GameServer.Packet sowing(int sub, int n, int type, State s) {
        GameServer.Packet p = new GameServer.Packet(2408, (short) sub, (byte) n, (byte) type, (byte) s.quality, (byte) 1,
                type == 1 ? 10000 * s.quality : 100 * s.quality, (byte) type, (byte) 5);
        for (int q = 1; q <= 5; q++) p.fields.addAll(List.of((byte) q, type == 1 ? 10000 * q : 100 * q));
        return p;
    }

    /** Mail from 路人甲 and the mail icon's count (1608 short 3, int unread mails, byte gift). */
    static GameServer.Packet mailCount(State s) {
        return new GameServer.Packet(1608, (short) 3, s.unread, (byte) 0);
    }

    /**
     * The server pages of this area (1608/2 P, P = window * 1000 + control): an entry request opens
     * its window's page, built by Layout: a text and action labels (children 51 on), which send
     * 1608/2 with their id when fired and are answered with a message or the next page.
     */
    static final class Pages {
        /** Window: heading, text, then "label=answer" pairs. */
        static final Map<Integer, String[]> PAGES = new HashMap<>();

        static void def(int window, String heading, String text, String... actions) {
            String[] page = new String[actions.length + 2];
            page[0] = heading;
            page[1] = text;
            System.arraycopy(actions, 0, page, 2, actions.length);
            PAGES.put(window, page);
        }

        static {
            // guild (帮派)
            def(181, "帮派", "新手帮_帮主：路人甲_成员：2/50_帮派资金：1000", "帮派任务=今日帮派任务：击败10只野狼", "帮派捐献=捐献100银两，帮贡+10");
            def(52, "本帮信息", "新手帮 一级帮派_帮主：路人甲_帮派公告：欢迎新人", "帮派成员=路人甲(帮主)、你(帮众)");
            def(179, "其他帮派", "新手帮 一级 2人_江湖会 二级 18人", "申请加入=已申请加入江湖会");
            def(193, "城市信息", "新手村_占领帮派：无_税率：5%", "城市税收=本周税收：0银两");
            def(288, "帮派宣战", "选择要宣战的帮派：_江湖会", "宣战=已向江湖会宣战");
            def(293, "帮派战争", "宣战列表：_暂无宣战", "城战报名=已报名参加城战");
            def(168, "加入帮派", "申请加入对方的帮派", "确认申请=已提交入帮申请");
            // family (世家)
            def(160, "世家", "世家列表：_路氏世家 3级 12人_新人世家 1级 2人", "加入世家=已申请加入路氏世家", "创建世家=创建世家需要50级");
            def(161, "世家信息", "路氏世家 3级_家主：路人甲_繁荣度：1200", "世家公告=家族公告：每日签到");
            def(162, "世家成员", "路人甲 家主 28级_你 族人", "世家捐献=捐献100银两，族贡+10");
            def(164, "世家仓库", "世家仓库：_止血草 x20", "取出=已取出止血草 x1", "仓库权限=");
            def(172, "世家进度", "建筑进度：议事厅 3级 60%_科技进度：采集术 2级 30%", "加速=进度+5%");
            def(132, "古董捐献", "捐献古董可获得世家贡献", "捐献=已捐献古董，族贡+20");
            // mentor (师徒)
            def(183, "师父", "你的师父：无", "寻找师父=已发布拜师信息");
            def(184, "徒弟", "你的徒弟：无", "寻找徒弟=已发布收徒信息");
            def(185, "师徒", "拜师需10级以上，收徒需30级以上", "确认=已发出师徒申请");
            // ranking, status, details
            def(153, "排行榜", "等级排行：_1 路人甲 28级_2 你", "财富排行=1 路人甲 5000银两");
            def(180, "状态", "当前状态：正常_经验加成：无", "领取双倍=已领取1小时双倍经验");
            def(353, "人物详情", "门派：神武门_称号：无_声望：0", "查看称号=暂无称号");
            // PK, duel, arenas, instances, activities
            def(396, "切磋规则", "切磋不掉经验与物品，认输即结束", "我知道了=祝你切磋愉快");
            def(207, "单人竞技场", "本周排名：无_胜/负：0/0", "报名=已报名单人竞技场");
            def(65, "演武场", "演武场中可与他人自由切磋", "进入=进入演武场");
            def(113, "武道会", "报名时间：每周六 20:00_配对：暂无", "报名=已报名武道会");
            def(305, "历史战绩", "第1届 未参加", "查看排名=暂无排名");
            def(400, "世家争霸", "世家争霸战：报名中", "报名=已为世家报名");
            def(306, "武道会规则", "五人一组，胜者晋级", "我知道了=祝你好运");
            def(285, "山庄战争", "山庄：新手山庄_占领：无", "报名=已报名山庄战争");
            def(98, "副本", "新手副本：进度 0/3", "进入副本=进入新手副本");
            def(190, "每日活动", "每日活动：_巡逻 0/10_答题 0/20", "领取奖励=活动次数不足");
            def(256, "玩法推荐", "推荐玩法：_副本 新手副本_活动 巡逻_农场 摇钱树", "前往=请前往新手村村长处", "我的农场=");
            def(297, "活跃礼包", "活跃度：20_20活跃 礼包一", "领取=礼包已放入邮箱，按*键领取");
            def(88, "活动", "活动公告：_周末双倍经验", "参加=已参加活动");
            def(225, "全服组队", "全服队伍：_路人甲的队伍 1/5 新手副本", "申请入队=已向路人甲的队伍提交申请");
            def(18, "玩家信息", "", "加为好友=已发送好友申请");
            def(280, "礼包", "在线礼包：_止血草 x5", "领取礼包=已领取在线礼包");
            def(393, "个人商店", "你的商店：暂无商品", "开店=", "激活列表=", "培养列表=");
            def(609, "成就", "", "领取奖励=暂无可领取的奖励");
            def(84, "队伍", "", "离开队伍=", "结拜=");
        }

        /** The name of player id (the player or 路人甲). */
        static String playerName(int id, GameServer.Game.Player player) {
            return id == PASSERBY ? PASSERBY_NAME : name(player);
        }

        /** 1608/2 P: an action label of a page, or the page P leads to. */
        static List<GameServer.Packet> answer(GameServer.Packet p, GameServer.Game.Player player) {
            int command = p.num(1);
            int window = command / 1000, control = command % 1000;
            String[] page = PAGES.get(window);
            State s = state(player);
            if (window == 210 && control != 70 || window == 80 && control != 7 || window == 12 && control != 0 && control != 3
                    || page == null && window != 235 && window != 237 && window != 80 && window != 12 && window != 116 && window != 90 && window != 210 && command != 376009) {
                return null;
            }
            if (window == 90) { // a service of 副本使者: its confirmation (window 128); the items it takes (19); a reward (9)
                int n = control - 51;
                if (n == SERVICES.length) return List.of(new GameServer.Packet(1608, (short) 1, 19));
                if (n == SERVICES.length + 1) return List.of(new GameServer.Packet(1608, (short) 1, 9), new GameServer.Packet(1608, (short) 2, 9005, REWARD));
                return n >= 0 && n < SERVICES.length ? services(n, player) : null;
            }
            if (control >= 51 && control < 70 || window == 237 && control >= 70) {
                return action(window, control, p, player);
            }
            if (window == 235) { // write a mail: the addressee first
                return List.of(page(1608, (short) 1, 235, "写信", "选择收信人：", PASSERBY_NAME));
            }
            if (window == 237) {
                return List.of(inbox(player), mailCount(state(player)));
            }
            if (window == 116) { // the story skipped
                return List.of(notice("剧情已跳过"));
            }
            if (command == 376009) { // train from the training list
                return List.of(notice("请选择要培养的战灵"));
            }
            if (window == 12) { // 12000 the temporary friends' rows (0, page); 12003 drop one
                return List.of(control == 0 ? new GameServer.Packet(1608, (short) 2, 12008, "0" + PASSERBY_NAME + "@0@0@" + PASSERBY + "_@028@0@0@" + PASSERBY + "_@0组队@0@0@" + PASSERBY)
                        : notice("已删除临时好友"));
            }
            if (window == 80) { // a member of the team list: what to do
                return List.of(page(1608, (short) 1, 84, "队伍", "队伍成员：" + s.team.size() + "人", "离开队伍", "结拜"));
            }
            if (window == 210) { // challenge a player (int id): accepted, the duel's confirmation (1107/30) starts it
                return List.of(notice(playerName(p.num(2), player) + "接受了你的挑战"),
                        confirm(1107, (short) 30, p.num(2), "是否开始与" + playerName(p.num(2), player) + "切磋？"));
            }
            String text = page[1];
            if (window == 18 || window == 164 && control == 99 || window == 185 && control >= 90) {
                // a page about the player in field 2 (view, family invitation, mentor request)
                int id = p.fields.size() > 2 ? p.num(2) : 0;
                if (window != 18) {
                    return List.of(notice(playerName(id, player) + "同意了你的邀请"));
                }
                text = id == PASSERBY ? "路人甲_等级：28_门派：神武门_帮派：新手帮" : name(player) + "_等级：30";
            }
            return List.of(page(1608, (short) 1, window, page[0], text, labels(page)));
        }

        static String[] labels(String[] page) {
            String[] labels = new String[page.length - 2];
            for (int i = 2; i < page.length; i++) labels[i - 2] = page[i].substring(0, page[i].indexOf('='));
            return labels;
        }

        /** A fired action label: its answer, a mail sent, a mail read or deleted. */
        static List<GameServer.Packet> action(int window, int control, GameServer.Packet p, GameServer.Game.Player player) {
            State s = state(player);
            if (window == 235 && control == 51) { // the addressee chosen: the text to write
                Layout l = new Layout(235, "写信/确定/返回", 1, -1)
                        .text(0, 10, 30, 220, 20, "收信人：" + PASSERBY_NAME + "_内容：")
                        .edit(1, 10, 75, 220, 22, 60, -1, -1, -1, 60)
                        .label(60, 80, 110, 80, 22, "发送", -1, -1, 1, -1);
                return List.of(new GameServer.Packet(1608, (short) 1, 235, l.bytes()));
            }
            if (window == 235) { // send (60): the text uploaded just before (1608/9)
                String text = s.uploaded.isEmpty() ? "" : s.uploaded.get(0);
                // 路人甲 writes back at once
                s.mails.add(new String[] {PASSERBY_NAME, "回复：" + text});
                s.unread++;
                return List.of(notice("邮件已发送给" + PASSERBY_NAME), mailCount(s));
            }
            if (window == 237 && control < 70) { // read mail n
                int n = control - 51;
                if (n < 0 || n >= s.mails.size()) return List.of(notice("没有这封邮件"));
                String[] mail = s.mails.get(n);
                Layout l = new Layout(237, "邮件/确定/返回", 70 + n, -1)
                        .text(1, 10, 30, 220, 150, "发信人：" + mail[0] + "_" + mail[1])
                        .label(70 + n, 80, 200, 80, 22, "删除");
                return List.of(new GameServer.Packet(1608, (short) 1, 237, l.bytes()));
            }
            if (window == 237 && control >= 70) { // delete mail n, back to the inbox
                int n = control - 70;
                if (n >= 0 && n < s.mails.size()) s.mails.remove(n);
                return List.of(notice("邮件已删除"), inbox(player));
            }
            String[] page = PAGES.get(window);
            int i = control - 51 + 2;
            if (i >= page.length) return List.of(notice(page[0] + "：暂无此功能"));
            String answer = page[i].substring(page[i].indexOf('=') + 1);
            switch (window * 100 + control) {
                case 29751: // the gift waits under the mail icon
                    s.gift = true;
                    return List.of(notice(answer), new GameServer.Packet(1608, (short) 3, s.unread, (byte) 1));
                case 28051: { // the gift's 止血草 x5 into the bag; the mail icon has no gift then
                    if (!s.gift) return List.of(notice("没有可领取的礼包"));
                    s.gift = false;
                    Items.State bag = Items.state(player);
                    synchronized (bag) {
                        Growth.give(bag, (int) 3700000001L, 100, 5, 2, "止血草");
                        return List.of(Items.items(0, bag), notice(answer + "：止血草 x5"), mailCount(s));
                    }
                }
                case 9851:
                    return List.of(confirm(1170, (short) 0, 101, "是否进入新手副本？"));
                case 19051:
                    return List.of(confirm(1518, (byte) 1, 0, "领取每日活动奖励？"));
                case 8851:
                    return List.of(confirm(1049, (byte) 1, 0, "活动即将开始，是否参加？"));
                case 25651:
                    return List.of(new GameServer.Packet(1179, (short) 2, 10, 1, "按1键确认前往村长处"));
                case 25652:
                    return List.of(farm(1, s));
                case 39351:
                    return List.of(confirm(1403, (short) 18, 5, "确认上架止血草？", 0, 0, 0, 0, 1, (byte) 1, 100, (byte) 0, (byte) 0));
                case 16452: // the warehouse rights of a member (window 57): the member; rows of a right (its state: 1 允许, 0 不允许,
                    // -1 a daily limit), what it is, and in the third column, where the client writes both, 允许 / 不允许 or the limit
                    return List.of(new GameServer.Packet(1608, (short) 1, 57),
                            new GameServer.Packet(1608, (short) 2, 57003, "0" + PASSERBY_NAME + "@0@0@1_@0 "),
                            new GameServer.Packet(1608, (short) 2, 57004, "0取出物品@0@0@1_@0权限_@0允许_@0存入物品@0@0@1_@0权限_@0允许_@0每日取出@0@0@-1_@0上限_@05"));
                case 39352: // the activation list (window 600): cells of spirit (third state) and slot (fourth)
                    return List.of(new GameServer.Packet(1608, (short) 1, 600),
                            new GameServer.Packet(1608, (short) 2, 600002, "0小白@0@0@7@1_@0小黑@0@0@8@2_@0 _@0 _@0 _@0 _@0 _@0 "));
                case 39353: // the training list (window 601): rows of name, 激活 or 培养, level, slot
                    return List.of(new GameServer.Packet(1608, (short) 1, 601),
                            new GameServer.Packet(1608, (short) 2, 601004, "0小白_@0激活@0@0@7@1_@01级_@0 _@0小黑_@0培养@0@0@8@2_@03级_@0 "));
                case 8451: // leave the team
                    s.team.clear();
                    return List.of(new GameServer.Packet(1023, (short) 1, (Integer) player.role[0]), notice("你离开了队伍"));
                case 8452: // the team swears brotherhood: window 119 names the title
                    GameServer.Packet sworn = new GameServer.Packet(1178, (byte) 0, (byte) s.team.size());
                    for (int id : s.team) sworn.fields.addAll(List.of(id, playerName(id, player)));
                    return List.of(sworn);
                default:
                    break;
            }
            return List.of(notice(answer));
        }

        /** The inbox page: one label per mail; all mails are read now. */
        static GameServer.Packet inbox(GameServer.Game.Player player) {
            State s = state(player);
            s.unread = 0;
            StringBuilder text = new StringBuilder(s.mails.isEmpty() ? "收件箱是空的" : "收件箱：" + s.mails.size() + "封");
            Layout l = new Layout(237, "收件箱/阅读/返回", 51, -1).text(1, 10, 30, 220, 40, text.toString());
            for (int i = 0; i < s.mails.size() && i < 8; i++) {
                String[] mail = s.mails.get(i);
                l.label(51 + i, 10, 75 + i * 26, 220, 22, mail[0] + "：" + mail[1], -1, -1, i == 0 ? -1 : 50 + i, 52 + i);
            }
            return new GameServer.Packet(1608, (short) 1, 237, l.bytes());
        }

        /** A page: code and sub of the reply, the window, a text and action labels 51 on. */
        static GameServer.Packet page(int code, Object sub, int window, String heading, String text, String... labels) {
            Layout l = new Layout(window, heading + "/确定/返回", labels.length > 0 ? 51 : -1, -1).text(1, 10, 30, 220, 150, text);
            for (int i = 0; i < labels.length; i++) {
                l.label(51 + i, 20, 190 + i * 26, 200, 22, labels[i], -1, -1, i == 0 ? -1 : 50 + i, i == labels.length - 1 ? -1 : 52 + i);
            }
            return new GameServer.Packet(code, sub, window, l.bytes());
        }
    }
}
