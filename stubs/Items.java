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
     * usable item, 4xxxxxxxx a material); the slot picks the bag (0-99 bag 1, 100-199 bag 2,
     * 200-299 bag 3), -1 an item worn; the kind is the equipment slot (1 weapon, 2 helmet).
     */
    static final List<Object[]> START = List.of(
            new Object[] {1, 10001, 0, 1, 0, 1, 1, "青铜剑"},
            new Object[] {2, (int) 3700000001L, 100, 5, 1, 0, 2, "止血草"},
            new Object[] {3, 400000001, 200, 20, 200, 0, 2, "铁矿石"},
            new Object[] {4, 400000002, 200, 8, 100, 0, 2, "木材"},
            new Object[] {5, 10002, 0, 1, -1, 2, 1, "布帽"});

    /** One item of a player. */
    static final class Item {
        int id, code, icon, quantity, slot, kind, level;
        String name;

        Item(Object[] row) {
            id = (Integer) row[0]; code = (Integer) row[1]; icon = (Integer) row[2];
            quantity = (Integer) row[3]; slot = (Integer) row[4]; kind = (Integer) row[5];
            level = (Integer) row[6]; name = (String) row[7];
        }

        /** The row as the client reads it (Network: an item row). */
        List<Object> fields() {
            return List.of(id, code, icon, (short) quantity, (short) slot, (byte) kind, (short) level, name);
        }
    }

    /** A player's items and money. */
    static final class State {
        final List<Item> bag = new ArrayList<>();
        final List<Item> worn = new ArrayList<>();
        int silver = 1000;

        State() {
            for (Object[] row : START) {
                Item item = new Item(row);
                (item.slot < 0 ? worn : bag).add(item);
            }
        }
    }

    static State state(GameServer.Game.Player player) {
        return player.state(State.class, State::new);
    }

    /** What a player is sent on entering the world: the bag, the equipment and the silver. */
    static List<GameServer.Packet> enterWorld(GameServer.Game.Player player) {
        return List.of(items(0, state(player)));
    }

    /** 1009 with the request's sub, then the bag, the worn items and the silver. */
    static GameServer.Packet items(int op, State s) {
        GameServer.Packet p = new GameServer.Packet(1009, (short) op);
        for (List<Item> list : List.of(s.bag, s.worn)) {
            p.fields.add((byte) list.size());
            for (Item item : list) p.fields.addAll(item.fields());
        }
        p.fields.add(s.silver);
        return p;
    }

    /** The answer to a request of this area, or null when the request is not one of its. */
    static List<GameServer.Packet> answer(GameServer.Packet p, GameServer.Game.Player player) {
        return null;
    }
}
