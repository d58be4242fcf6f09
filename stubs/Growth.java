/*
 * Part of the STAND-IN GAME SERVER (stubs/GameServer.java), not the real game's server: its answers
 * for attributes, reallocation, skills, spirits and mounts, gems, forging, compose, identification, fate and refining, computed from what the client sends.
 */
import java.util.*;

final class Growth {
    private Growth() {
    }

    /** One player's growth: the skills learned (id to level). */
    static final class State {
        final Map<Integer, Integer> skills = new LinkedHashMap<>();
    }

    static State state(GameServer.Game.Player player) {
        return player.state(State.class, State::new);
    }

    /** The answer to a request of this area, or null when the request is not one of its. */
    static List<GameServer.Packet> answer(GameServer.Packet p, GameServer.Game.Player player) {
        return null;
    }

    /**
     * The player's skills (1104), sent on entering the world: the basic attack of the role's
     * school (school digit of attribute 6: 111001 ... 116001) and a strong strike.
     */
    static GameServer.Packet skills(GameServer.Game.Player player) {
        State s = state(player);
        int school = 110 + ((Number) player.role[4]).intValue() / 10;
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
        String name = n == 1 ? "普通攻击" : n == 2 ? "重击" : "疾风斩";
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
