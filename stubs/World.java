/*
 * Part of the STAND-IN GAME SERVER (stubs/GameServer.java), not the real game's server: its answers
 * for the map's units, combat, NPC talk, server pages, quests, loot and the world and area maps, computed from what the client sends.
 */
import java.util.*;

final class World {
    private World() {
    }

    /** The answer to a request of this area, or null when the request is not one of its. */
    static List<GameServer.Packet> answer(GameServer.Packet p, GameServer.Game.Player player) {
        return null;
    }
}
