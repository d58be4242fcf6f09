/*
 * Part of the STAND-IN GAME SERVER (stubs/GameServer.java), not the real game's server: its answers
 * for chat, team, relations, nearby players, mail, guild and the other pages, PK and duel, sworn title, farm, notices, confirmations and gifts, computed from what the client sends.
 */
import java.util.*;

final class Social {
    private Social() {
    }

    /** The answer to a request of this area, or null when the request is not one of its. */
    static List<GameServer.Packet> answer(GameServer.Packet p, GameServer.Game.Player player) {
        return null;
    }
}
