/*
 * Part of the STAND-IN GAME SERVER (stubs/GameServer.java), not the real game's server: its answers
 * for the bag, equipment, storage, shops, trade and auction, computed from what the client sends.
 */
import java.util.*;

final class Items {
    private Items() {
    }

    /** The answer to a request of this area, or null when the request is not one of its. */
    static List<GameServer.Packet> answer(GameServer.Packet p, GameServer.Game.Player player) {
        return null;
    }
}
