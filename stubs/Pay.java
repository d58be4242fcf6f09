/*
 * Part of the STAND-IN GAME SERVER (stubs/GameServer.java), not the real game's server: its answers
 * for recharge and payment, always unpaid, computed from what the client sends.
 */
import java.util.*;

final class Pay {
    private Pay() {
    }

    /** The answer to a request of this area, or null when the request is not one of its. */
    static List<GameServer.Packet> answer(GameServer.Packet p, GameServer.Game.Player player) {
        return null;
    }
}
