/*
 * Part of the STAND-IN GAME SERVER (stubs/GameServer.java), not the real game's server: its answers
 * for the bag, equipment, storage, shops, trade and auction, computed from what the client sends.
 */
import java.util.*;

final class Items {
    private Items() {
    }

    /**
     * The items a player starts with, one row each: id, code, icon, quantity, slot, kind, level,
     * name. The code's range is the item's category (0-99999999 a piece of equipment, 37xxxxxxxx a
     * usable item, 38xxxxxxxx a material); the slot picks the bag (0-99 bag 1, 100-199 bag 2,
     * 200-299 bag 3), -1 an item worn; the kind is the equipment slot (1 weapon, 2 helmet).
     */
    static final List<Object[]> START = List.of(
            new Object[] {1, 10001, 0, 1, 0, 1, 1, "青铜剑"},
            new Object[] {2, (int) 3700000001L, 100, 5, 1, 0, 2, "止血草"},
            new Object[] {3, (int) 3800000001L, 200, 20, 200, 0, 2, "铁矿石"},
            new Object[] {4, (int) 3800000002L, 200, 8, 100, 0, 2, "木材"},
            new Object[] {5, 10002, 0, 1, -1, 2, 1, "布帽"},
            new Object[] {6, 10007, 0, 1, 2, 1, 10, "精铁剑"},
            new Object[] {7, 10009, 0, 1, 3, 8, 5, "玉戒(未鉴定)"},
            new Object[] {8, (int) 3400000101L, 300, 2, 4, 0, 10, "鉴定符"},
            new Object[] {9, (int) 3900000001L, 400, 3, 101, 0, 3, "红宝石"},
            new Object[] {10, (int) 3902000201L, 400, 2, 102, 0, 1, "幸运符"},
            new Object[] {11, (int) 3902000401L, 400, 2, 103, 0, 1, "摘除符"},
            new Object[] {12, (int) 3800000101L, 200, 10, 104, 0, 1, "追加石"},
            new Object[] {13, 1801000001, 500, 1, 400, 0, 1, "天机命格"},
            new Object[] {14, 1801000002, 500, 1, 401, 0, 1, "破军命格"},
            new Object[] {15, 1800000001, 500, 1, 500, 0, 1, "残破命格"},
            new Object[] {16, 10007, 0, 1, 5, 1, 10, "精铁剑"},
            new Object[] {17, (int) 3800000102L, 200, 3, 105, 0, 1, "附魔石"},
            new Object[] {18, 10029, 0, 1, 6, 9, 8, "玉佩(未鉴定)"});

    /** The shopkeeper and the storage keeper (their rows are in World.NPCS). */
    static final int SHOPKEEPER = 700101, STOREKEEPER = 700102;

    /** The shop's goods: code, icon, kind, level, name, price of one. */
    static final List<Object[]> GOODS = List.of(
            new Object[] {(int) 3700000001L, 100, 0, 2, "止血草", 20},
            new Object[] {10003, 0, 1, 2, "铁剑", 200},
            new Object[] {10004, 0, 2, 2, "皮帽", 120});
    /** The crystal shop: categories, each with its goods (code, icon, name, price in crystals). */
    static final List<Object[]> CRYSTAL_GOODS = List.of(
            new Object[] {"药品", List.<Object[]>of(new Object[] {(int) 3700000002L, 100, "大还丹", 5})},
            new Object[] {"装备", List.<Object[]>of(new Object[] {10005, 0, "玄铁剑", 50}, new Object[] {10006, 0, "玄铁盔", 40})});
    /** The other shops' names (1608/2 233030 with 1-4) and what each sells, for points. */
    static final List<String> POINT_SHOPS = List.of("积分商店", "功德商店", "战功商店", "通宝商店");
    static final List<String> POINT_GOODS = List.of("回城符 10", "经验丹 30");
    /** The other player the stand-in plays in a trade (Social's 路人甲), and what it offers. */
    static final int PASSERBY = 1000001;
    static final Object[] PASSERBY_OFFER = {(int) 3800000003L, 200, 0, 2, "玉石"};
    static final int PASSERBY_MONEY = 50;
    /** The auction: the item (code, name), its starting price, one bid's step, the buyout price, its length. */
    static final int AUCTION_CODE = 10007, AUCTION_PRICE = 100, AUCTION_STEP = 10, AUCTION_BUYOUT = 5000, AUCTION_SECONDS = 3600;
    static final String AUCTION_NAME = "龙纹剑";
    /** What the shop pays, per mille of an item's price (equipment, others; window 7 items 5-8). */
    static final int RATE = 500;
    /** Slots of the storage at first and at most; an expansion (1009/40) adds a row of 8 for silver. */
    static final int STORAGE_SIZE = 32, STORAGE_MAX = 64, EXPAND_COST = 1000;

    /** One item of a player. */
    static final class Item {
        int id, code, icon, quantity, slot, kind, level;
        String name;

        Item(Object[] row) {
            id = (Integer) row[0]; code = (Integer) row[1]; icon = (Integer) row[2];
            quantity = (Integer) row[3]; slot = (Integer) row[4]; kind = (Integer) row[5];
            level = (Integer) row[6]; name = (String) row[7];
        }

        Item copy(int newId, int newQuantity, int newSlot) {
            return new Item(new Object[] {newId, code, icon, newQuantity, newSlot, kind, level, name});
        }

        /** Equipment is the code range 0-99999999 (category 0 of the client's ranges). */
        boolean equipment() {
            return code >= 0 && code <= 99999999;
        }

        /** A stack the client splits and sells whole (Item.isAvailable). */
        boolean stack() {
            return Integer.toUnsignedLong(code) > 2499999999L && level > 1 && quantity > 1;
        }

        /** The price of one: 100 a level for equipment, 10 a level for the rest. */
        int price() {
            return level * (equipment() ? 100 : 10);
        }

        /** The row as the client reads it (Network: an item row). */
        List<Object> fields() {
            return List.of(id, code, icon, (short) quantity, (short) slot, (byte) kind, (short) level, name, price());
        }

        String details() {
            return name + "_等级 " + level + "_数量 " + quantity + "_售价 " + price();
        }
    }

    /** A player's items and money. */
    static final class State {
        final List<Item> bag = new ArrayList<>();
        final List<Item> worn = new ArrayList<>();
        final List<Item> stored = new ArrayList<>();
        int silver = 1000, storedMoney, storageSize = STORAGE_SIZE;
        /** Trades on (1056/31 switches); 路人甲 invites the player when they are switched on again. */
        boolean tradeOn = true;
        int nextId = 100;
        /** A trade: the player's offered item ids and money, and whether one is open. */
        List<Integer> offer = new ArrayList<>();
        int offerMoney;
        boolean trading;
        /** The auction: its price, the player's bid held, the time it ends. */
        int auctionPrice = AUCTION_PRICE, bid;
        long auctionEnd = System.currentTimeMillis() + AUCTION_SECONDS * 1000L;

        State() {
            for (Object[] row : START) {
                Item item = new Item(row);
                (item.slot < 0 ? worn : bag).add(item);
            }
        }

        Item find(List<Item> list, int id) {
            for (Item item : list) if (item.id == id) return item;
            return null;
        }

        Item at(int slot) {
            for (Item item : bag) if (item.slot == slot) return item;
            return null;
        }

        /** The first empty slot of the bag starting at base (its first 32 slots), -1 when full. */
        int free(int base) {
            for (int slot = base; slot < base + 32; slot++) if (at(slot) == null) return slot;
            return -1;
        }

        int freeStored() {
            for (int slot = 0; slot < storageSize; slot++) {
                final int cell = slot;
                if (stored.stream().noneMatch(item -> item.slot == cell)) return slot;
            }
            return -1;
        }
    }

    static State state(GameServer.Game.Player player) {
        return player.state(State.class, State::new);
    }

    /** What a player is sent on entering the world: the bag, the equipment and the silver. */
    static List<GameServer.Packet> enterWorld(GameServer.Game.Player player) {
        return List.of(items(0, state(player)));
    }

    /** 1009 with the request's sub, then the bag, the worn items, the silver and the storage. */
    static GameServer.Packet items(int op, State s) {
        GameServer.Packet p = new GameServer.Packet(1009, (short) op);
        addItems(p, s);
        p.fields.add((short) s.storageSize);
        p.fields.add((byte) s.stored.size());
        for (Item item : s.stored) p.fields.addAll(item.fields());
        p.fields.add(s.storedMoney);
        return p;
    }

    /** 1007 with the shop's op; op 0 carries the goods. */
    static GameServer.Packet shop(int op, State s) {
        GameServer.Packet p = new GameServer.Packet(1007, (byte) op);
        if (op == 0) {
            p.fields.addAll(List.of((byte) 0, (byte) 0, RATE, RATE, RATE, RATE, (byte) GOODS.size()));
            for (int i = 0; i < GOODS.size(); i++) {
                Object[] g = GOODS.get(i);
                p.fields.addAll(List.of(i + 1, g[0], g[1], g[4], g[5]));
            }
        }
        addItems(p, s);
        return p;
    }

    /** The name and price of goods of a shop, the crystal shop or the auction, by code. */
    static String goodsDetails(int code) {
        for (Object[] g : GOODS) if ((Integer) g[0] == code) return g[4] + "_等级 " + g[3] + "_价格 " + g[5] + " 银两";
        for (Object[] category : CRYSTAL_GOODS) {
            @SuppressWarnings("unchecked") List<Object[]> goods = (List<Object[]>) category[1];
            for (Object[] g : goods) if ((Integer) g[0] == code) return g[2] + "_价格 " + g[3] + " 仙晶";
        }
        return code == AUCTION_CODE ? AUCTION_NAME + "_一口价 " + AUCTION_BUYOUT + " 银两" : null;
    }

    /** The page of another shop (window 233): the player's points (none) and the goods, each a label. */
    static GameServer.Packet pointShop(int n) {
        String name = POINT_SHOPS.get(Math.max(1, Math.min(4, n)) - 1);
        Layout page = new Layout(233, name + "/兑换/返回", 1, -1).text(9, 10, 30, 220, 20, "您的积分: 0");
        for (int i = 0; i < POINT_GOODS.size(); i++) {
            page.label(i + 1, 10, 60 + 24 * i, 220, 20, POINT_GOODS.get(i) + "积分", -1, -1, i == 0 ? -1 : i, i + 1 == POINT_GOODS.size() ? -1 : i + 2);
        }
        return new GameServer.Packet(1608, (short) 1, 233, page.bytes());
    }

    /** Window wnd opened from its shipped layout (a server page without layout bytes). */
    static GameServer.Packet open(int wnd) {
        return new GameServer.Packet(1608, (short) 1, wnd);
    }

    static void addItems(GameServer.Packet p, State s) {
        for (List<Item> list : List.of(s.bag, s.worn)) {
            p.fields.add((byte) list.size());
            for (Item item : list) p.fields.addAll(item.fields());
        }
        p.fields.add(s.silver);
    }

    /** A message the client shows in a window (server event 2018). */
    static GameServer.Packet message(String text) {
        return GameServer.Game.event(2018, text);
    }

    /** The answer to a request of this area, or null when the request is not one of its. */
    static List<GameServer.Packet> answer(GameServer.Packet p, GameServer.Game.Player player) {
        if (player == null) return null;
        State s = state(player);
        synchronized (s) {
            switch (p.code) {
                case 1009: // fate slots: Growth
                    if (p.num(0) == 109) return feed(p, s, player);
                    return (p.num(0) == 5 || p.num(0) == 6) && p.num(3) >= 51 ? null : itemOperation(p, s);
                case 1010: { // talk to a map object: int kind 0, int id, int x, int y, short
                    if (p.num(0) != 0 || p.fields.size() != 5) return null;
                    int npc = p.num(1);
                    if (npc == SHOPKEEPER) return List.of(open(7), shop(0, s));
                    if (npc == STOREKEEPER) return List.of(open(4), items(0, s));
                    return null;
                }
                case 1007: return shopOperation(p, s);
                case 1056: return trade(p, s, player);
                case 1508: { // the crystal shop: byte 1 its goods; byte 3, byte 1, code, count: buy
                    if (p.num(0) == 1) {
                        GameServer.Packet r = new GameServer.Packet(1508, (byte) 1, (byte) CRYSTAL_GOODS.size());
                        int id = 1;
                        for (Object[] category : CRYSTAL_GOODS) {
                            @SuppressWarnings("unchecked") List<Object[]> goods = (List<Object[]>) category[1];
                            r.fields.addAll(List.of(category[0], (byte) goods.size()));
                            for (Object[] g : goods) r.fields.addAll(List.of(id++, g[0], g[1], g[2], g[3]));
                        }
                        return List.of(r);
                    }
                    if (p.num(0) == 3) return List.of(message("仙晶不足，无法购买")); // the player has no crystals
                    return null;
                }
                case 1608: { // server pages: short 2, control id [, value]
                    if (p.num(0) != 2) return null;
                    int control = p.num(1);
                    if (control == 233030) return List.of(pointShop(p.fields.size() > 2 ? p.num(2) : 1));
                    if (control > 233000 && control <= 233000 + POINT_GOODS.size()) return List.of(message("积分不足，无法兑换"));
                    if (control == 395000) return List.of(message("竞价每次加价" + AUCTION_STEP + "银两，倒计时结束时出价最高者得到物品，未得者退还出价"));
                    // 234030 (领取仙晶) is the pay area's page of the ways to pay (Pay.java)
                    if (control == 234031) return List.of(message("仙晶不足，无法兑换银两"));
                    return null;
                }
                case 2405: { // use an item on a target: byte 0, item id, target id
                    Item item = s.find(s.bag, p.num(1));
                    if (item == null) return List.of(message("物品不存在"));
                    if (--item.quantity <= 0) s.bag.remove(item);
                    GameServer.Packet r = new GameServer.Packet(2405);
                    addItems(r, s);
                    return List.of(r);
                }
                case 1032: { // details: byte 1 and an item id, or byte 2 and the code of goods
                    Item item = null;
                    for (List<Item> list : List.of(s.bag, s.worn, s.stored)) {
                        if (item == null) item = s.find(list, p.num(1));
                    }
                    String text = item != null ? item.details() : p.num(0) == 2 ? goodsDetails(p.num(1)) : null;
                    return text == null ? null : List.of(new GameServer.Packet(1032, (byte) p.num(0), text));
                }
                default: return null;
            }
        }
    }

    /** 1009: short op, then the op's fields (Network.sendItemOperation: id, target, kind, slot, slot2, extra). */
    static List<GameServer.Packet> itemOperation(GameServer.Packet p, State s) {
        int op = p.num(0);
        switch (op) {
            case 3: { // drop: id, count
                Item item = s.find(s.bag, p.num(1));
                if (item != null && (item.quantity -= Math.max(1, p.num(2))) <= 0) s.bag.remove(item);
                return List.of(items(op, s));
            }
            case 5: { // equip: id; an item worn in the same place goes to the bag slot it leaves
                Item item = s.find(s.bag, p.num(1));
                if (item == null || !item.equipment()) return List.of(message("无法装备"));
                for (Item worn : new ArrayList<>(s.worn)) {
                    if (worn.kind == item.kind) {
                        s.worn.remove(worn);
                        worn.slot = item.slot;
                        s.bag.add(worn);
                    }
                }
                s.bag.remove(item);
                item.slot = -1;
                s.worn.add(item);
                return List.of(items(op, s));
            }
            case 6: { // unequip: id; to the first free slot of bag 1
                Item item = s.find(s.worn, p.num(1));
                int slot = s.free(0);
                if (item == null) return List.of(items(op, s));
                if (slot < 0) return List.of(message("背包已满"));
                s.worn.remove(item);
                item.slot = slot;
                s.bag.add(item);
                return List.of(items(op, s));
            }
            case 28: { // move: id, the item in the target slot (0 none), kind, target slot, old slot
                Item item = s.find(s.bag, p.num(1));
                Item other = s.at(p.num(4));
                Item eaten = s.find(s.bag, p.num(2));
                if (item != null && item.slot >= 400 && item.slot < 500 && eaten != null && eaten != item) {
                    // 吞噬 on the fate bag (window 398): the item chosen first eats the one picked, and grows by its level
                    s.bag.remove(eaten);
                    item.level += eaten.level;
                    return List.of(items(op, s), message(item.name + "吞噬了" + eaten.name + "，等级升至" + item.level));
                }
                if (item == null) { // in the storage
                    item = s.find(s.stored, p.num(1));
                    other = s.find(s.stored, p.num(2));
                }
                if (item != null) {
                    if (other != null && other != item) other.slot = item.slot;
                    item.slot = p.num(4);
                }
                return List.of(items(op, s));
            }
            case 29: { // put in the storage: npc, id
                Item item = s.find(s.bag, p.num(2));
                int cell = s.freeStored();
                if (item == null || cell < 0) return List.of(items(op, s), message("仓库已满"));
                s.bag.remove(item);
                item.slot = cell;
                s.stored.add(item);
                return List.of(items(op, s));
            }
            case 30: { // take from the storage: npc, id; to the first free slot of bag 1
                Item item = s.find(s.stored, p.num(2));
                int slot = s.free(0);
                if (item == null || slot < 0) return List.of(items(op, s), message("背包已满"));
                s.stored.remove(item);
                item.slot = slot;
                s.bag.add(item);
                return List.of(items(op, s));
            }
            case 10: // deposit money: npc, amount
            case 11: { // withdraw money: npc, amount
                int amount = p.num(2);
                int from = op == 10 ? s.silver : s.storedMoney;
                if (amount <= 0 || amount > from) return List.of(items(op, s), message(op == 10 ? "银两不足" : "仓库中没有这么多钱"));
                s.silver += op == 10 ? -amount : amount;
                s.storedMoney += op == 10 ? amount : -amount;
                return List.of(items(op, s));
            }
            case 135: { // split: id, byte count, target slot: a new stack of count there
                Item item = s.find(s.bag, p.num(1));
                int count = p.num(2);
                if (item == null || count <= 0 || count >= item.quantity || s.at(p.num(3)) != null) {
                    return List.of(message("无法拆分"));
                }
                item.quantity -= count;
                s.bag.add(item.copy(s.nextId++, count, p.num(3)));
                return List.of(items(op, s));
            }
            case 56: { // sort: byte bag (1, 2, 3 the third, 4 temporary): by code, from its first slot
                int base = (p.num(1) - 1) * 100;
                List<Item> sorted = new ArrayList<>();
                for (Item item : s.bag) if (item.slot >= base && item.slot < base + 100) sorted.add(item);
                sorted.sort(Comparator.comparingLong(item -> Integer.toUnsignedLong(item.code)));
                for (int i = 0; i < sorted.size(); i++) sorted.get(i).slot = base + i;
                return List.of(items(op, s));
            }
            case 59: { // sell where one stands: id
                Item item = s.find(s.bag, p.num(1));
                if (item != null) {
                    s.bag.remove(item);
                    s.silver += item.price() * item.quantity;
                }
                return List.of(items(op, s));
            }
            case 40: // expand the storage (the storage keeper's id): a row of 8 for silver
                if (s.storageSize >= STORAGE_MAX) return List.of(message("仓库已扩充到最大"));
                if (s.silver < EXPAND_COST) return List.of(message("银两不足，扩充需要" + EXPAND_COST + "银两"));
                s.silver -= EXPAND_COST;
                s.storageSize += 8;
                return List.of(items(op, s), message("仓库扩充为" + s.storageSize + "格"));
            case 144: { // split in the storage: id, byte count, target cell: a new stack of count there
                Item item = s.find(s.stored, p.num(1));
                int count = p.num(2), cell = p.num(3);
                if (item == null || count <= 0 || count >= item.quantity || cell < 0 || cell >= s.storageSize
                        || s.stored.stream().anyMatch(i -> i.slot == cell)) {
                    return List.of(items(op, s), message("无法拆分"));
                }
                item.quantity -= count;
                s.stored.add(item.copy(s.nextId++, count, cell));
                return List.of(items(op, s));
            }
            case 150: { // sort the storage: by code, from its first cell
                s.stored.sort(Comparator.comparingLong(item -> Integer.toUnsignedLong(item.code)));
                for (int i = 0; i < s.stored.size(); i++) s.stored.get(i).slot = i;
                return List.of(items(op, s));
            }
            case 61: // expand a bag: byte bag; it takes crystals, and the player has none
                return List.of(message("仙晶不足，无法扩充"));
            case 154: // the auction
                return List.of(auction(op, s, s.bid > 0 ? "您的出价: " + s.bid : "暂无出价"));
            case 155: // leaving the auction window
                return List.of();
            case 157: // bid the next step: byte 0, int the price shown
            case 158: { // bid a sum: byte 0, int the price shown, int the sum typed
                int sum = op == 157 ? s.auctionPrice + AUCTION_STEP : p.num(3);
                if (sum <= s.auctionPrice) return List.of(message("出价须高于当前价格"));
                if (sum - s.bid > s.silver) return List.of(message("银两不足"));
                s.silver -= sum - s.bid; // the bid is held
                s.bid = s.auctionPrice = sum;
                return List.of(auction(op, s, "出价成功，您是最高出价者: " + sum));
            }
            case 159: { // buy at the fixed price: byte 0, int the price shown
                int slot = s.free(0);
                if (AUCTION_BUYOUT - s.bid > s.silver) return List.of(message("银两不足，无法一口价购买"));
                if (slot < 0) return List.of(message("背包已满"));
                s.silver -= AUCTION_BUYOUT - s.bid;
                s.bid = 0;
                s.bag.add(new Item(new Object[] {s.nextId++, AUCTION_CODE, 0, 1, slot, 1, 1, AUCTION_NAME}));
                return List.of(auction(op, s, "已购得"), items(0, s), message("已购得" + AUCTION_NAME));
            }
            case 151: { // compare: id; the item beside the one worn in its place
                Item item = s.find(s.bag, p.num(1));
                if (item == null) return List.of(message("物品不存在"));
                Item worn = null;
                for (Item w : s.worn) if (w.kind == item.kind) worn = w;
                String text = item.details() + "__" + (worn == null ? "未装备同类物品" : "已装备: " + worn.details());
                return List.of(new GameServer.Packet(1009, (short) op, text));
            }
            default:
                return null;
        }
    }

    /** 喂食 (1009/109: item id, spirit or mount id, from window 47): the unit eats one of the item. */
    static List<GameServer.Packet> feed(GameServer.Packet p, State s, GameServer.Game.Player player) {
        Item item = s.find(s.bag, p.num(1));
        Growth.Unit unit = Growth.state(player).unit(p.num(2));
        if (item == null || unit == null) return List.of(message("无法喂食"));
        if (--item.quantity <= 0) s.bag.remove(item);
        return List.of(items(109, s), message(unit.name + "吃下了" + item.name));
    }

    /** The auction's state (Network: 1009 ops 154-159). */
    static GameServer.Packet auction(int op, State s, String news) {
        int seconds = (int) Math.max(0, (s.auctionEnd - System.currentTimeMillis()) / 1000);
        String text = AUCTION_NAME + "_当前价格: " + s.auctionPrice + " 银两_一口价: " + AUCTION_BUYOUT + " 银两_" + news;
        return new GameServer.Packet(1009, (short) op, AUCTION_NAME, s.auctionPrice, AUCTION_CODE, seconds, text);
    }

    /**
     * 1056, a trade with 路人甲, whom the stand-in plays: byte op, then 1 (invite) int id, byte type;
     * 6 int money; 9 six item ids; 8 int spirit or mount id; 32, 10 (confirm), 4 (cancel) int id;
     * 2 / 3 (路人甲's invitation taken / refused) int id, byte type; 31 trades off or on.
     */
    static List<GameServer.Packet> trade(GameServer.Packet p, State s, GameServer.Game.Player player) {
        int op = p.num(0);
        switch (op) {
            case 31: // the switch; switched on, 路人甲 invites the player to trade items a moment later
                s.tradeOn = !s.tradeOn;
                if (s.tradeOn) {
                    new Timer(true).schedule(new TimerTask() {
                        public void run() {
                            player.push(new GameServer.Packet(1056, (byte) 2, PASSERBY, "路人甲请求与你进行物品交易", (byte) 0));
                        }
                    }, 3000L);
                }
                return List.of(message(s.tradeOn ? "已开启交易" : "已关闭交易，他人无法向你发起交易"));
            case 3:
                return List.of(message("你拒绝了路人甲的交易请求"));
            case 1: // 路人甲 takes the invitation at once
            case 2: // the player takes 路人甲's: the trade opens the same way
                if (p.num(1) != PASSERBY) return List.of(message("对方不在附近"));
                s.trading = true;
                s.offer.clear();
                s.offerMoney = 0;
                return List.of(new GameServer.Packet(1056, (byte) 1, PASSERBY, (byte) p.num(2)));
            case 6: // the player's money
                s.offerMoney = Math.max(0, Math.min(p.num(1), s.silver));
                return List.of();
            case 8: // a spirit or a mount: 路人甲 has nothing to give for it
            case 9: { // the player's items, locked: 路人甲 locks its offer in answer
                s.offer.clear();
                for (int i = 1; op == 9 && i < p.fields.size(); i++) {
                    if (p.num(i) != 0 && s.find(s.bag, p.num(i)) != null) s.offer.add(p.num(i));
                }
                GameServer.Packet r = new GameServer.Packet(1056, (byte) 9, (byte) 1);
                r.fields.addAll(new Item(new Object[] {0, PASSERBY_OFFER[0], PASSERBY_OFFER[1], 1, 0,
                        PASSERBY_OFFER[2], PASSERBY_OFFER[3], PASSERBY_OFFER[4]}).fields());
                r.fields.add(PASSERBY_MONEY);
                return List.of(r);
            }
            case 32: // the player unlocks
                s.offer.clear();
                return List.of();
            case 10: { // the player confirms; 路人甲 has: the goods change hands
                if (!s.trading) return List.of(message("交易已取消"));
                s.trading = false;
                for (int id : s.offer) s.bag.remove(s.find(s.bag, id));
                int slot = s.free(0); // full only when the player gives nothing
                if (slot < 0) return List.of(new GameServer.Packet(1056, (byte) 4), message("背包已满，交易取消"));
                s.bag.add(new Item(new Object[] {s.nextId++, PASSERBY_OFFER[0], PASSERBY_OFFER[1], 1, slot,
                        PASSERBY_OFFER[2], PASSERBY_OFFER[3], PASSERBY_OFFER[4]}));
                s.silver += PASSERBY_MONEY - s.offerMoney;
                GameServer.Packet r = new GameServer.Packet(1056, (byte) 10);
                addItems(r, s);
                return List.of(r, message("交易成功"));
            }
            case 4: // the player calls it off
                s.trading = false;
                return List.of(new GameServer.Packet(1056, (byte) 4));
            default:
                return null;
        }
    }

    /** 1007 (the shop): byte op (1 buy, 2 sell), int npc, int code or item id, short count, int shop type. */
    static List<GameServer.Packet> shopOperation(GameServer.Packet p, State s) {
        int op = p.num(0);
        if (op == 1) {
            Object[] g = GOODS.stream().filter(row -> (Integer) row[0] == p.num(2)).findFirst().orElse(null);
            int count = p.num(3);
            if (g == null || count < 1 || count > 999) return List.of(shop(op, s), message("无法购买"));
            int cost = (Integer) g[5] * count;
            if (cost > s.silver) return List.of(shop(op, s), message("银两不足，无法购买"));
            Item bought = new Item(new Object[] {s.nextId++, g[0], g[1], count, -1, g[2], g[3], g[4]});
            int pieces = bought.equipment() ? count : 1;
            if (pieces > 32 - s.bag.stream().filter(item -> item.slot < 100).count()) return List.of(shop(op, s), message("背包已满"));
            s.silver -= cost;
            for (int i = 0; i < pieces; i++) {
                Item item = bought.copy(i == 0 ? bought.id : s.nextId++, bought.equipment() ? 1 : count, s.free(0));
                s.bag.add(item);
            }
            return List.of(shop(op, s));
        }
        if (op == 2) { // the client has added the income to its silver: the same sum as its own
            Item item = s.find(s.bag, p.num(2));
            if (item == null) return List.of(shop(op, s));
            int income = Math.max(0, item.price() * item.quantity / 2 / (item.stack() ? 1 : item.level));
            if ((item.quantity -= Math.max(1, p.num(3))) <= 0) s.bag.remove(item);
            s.silver += income;
            return List.of(shop(op, s));
        }
        return null;
    }
}
