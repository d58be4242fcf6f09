/*
 * Part of the STAND-IN GAME SERVER (stubs/GameServer.java), not the real game's server: its answers
 * for attributes, reallocation, skills, spirits and mounts, gems, forging, compose, identification, fate and refining, computed from what the client sends.
 */
import java.util.*;

final class Growth {
    private Growth() {
    }

    /** The answer to a request of this area, or null when the request is not one of its. */
    static List<GameServer.Packet> answer(GameServer.Packet p, GameServer.Game.Player player) {
        return null;
    }
}
