/*
 * Part of the STAND-IN GAME SERVER (stubs/GameServer.java), not the real game's server: its answers
 * for recharge and payment, always unpaid, computed from what the client sends.
 *
 * The main menu's 商城 > 领取仙晶 (1608/2 234030) gets a server page (window 234) with one label
 * per way to pay; each label (1608/2 234001-234005) opens its pay window from the shipped layout
 * (1608 short 1, window) and sends its rows (1608 short 2, window, kind, n, rows). Every charge is
 * refused: no purchase passes and the balance stays 0.
 */
import java.util.*;

final class Pay {
    private Pay() {
    }

    /** The server page of the ways to pay. */
    static final int PAGE = 234;

    /** The page's labels: text, the window it opens, the window's pay kind. */
    static final Object[][] WAYS = {
        {"点数充值", 72, 1}, {"充值档位", 96, 1}, {"充值卡充值", 78, 0}, {"短信充值", 78, 7}, {"官网充值", 110, 0},
    };

    /** The answer to a request of this area, or null when the request is not one of its. */
    static List<GameServer.Packet> answer(GameServer.Packet p, GameServer.Game.Player player) {
        if (p.code == 1608 && p.num(0) == 2 && p.fields.size() > 1) {
            int control = p.num(1);
            if (control == PAGE * 1000 + 30) {
                return List.of(new GameServer.Packet(1608, (short) 1, PAGE, page()));
            }
            int way = control - PAGE * 1000 - 1;
            if (control / 1000 == PAGE && way >= 0 && way < WAYS.length) {
                return open((Integer) WAYS[way][1], (Integer) WAYS[way][2]);
            }
            return null;
        }
        if (p.code == 1511) { // card charge: pay type, amount, card number, password
            return List.of(new GameServer.Packet(1511, (byte) 0, "充值卡未能充值：未付费，余额 0"));
        }
        if (p.code == 1519) { // point charge: sub 1 (type, amount) or 3 (type, slot)
            return List.of(new GameServer.Packet(1519, (short) p.num(0), (byte) 0, "点数不足，未能充值：未付费，余额 0"));
        }
        return null;
    }

    static byte[] page() {
        Layout page = new Layout(PAGE, "充值/选择/返回", 1, -1);
        for (int i = 0; i < WAYS.length; i++) {
            page.label(i + 1, 70, 60 + 30 * i, 100, 24, (String) WAYS[i][0], -1, -1, i == 0 ? -1 : i, i + 2 > WAYS.length ? -1 : i + 2);
        }
        return page.bytes();
    }

    /** Opens the window; a pay window (72, 78, 96) also gets its rows and pay kind. */
    static List<GameServer.Packet> open(int window, int kind) {
        GameServer.Packet show = new GameServer.Packet(1608, (short) 1, window);
        if (window == 110) {
            return List.of(show);
        }
        // each row: value sent, amount, SMS number, SMS text, label
        Object[][] rows = window == 72 ? new Object[][] {{100, 100, "", "", "仙晶"}, {500, 500, "", "", "仙晶"}}
                : window == 96 ? new Object[][] {{1, 10, "", "", "十元档"}, {2, 30, "", "", "三十元档"}}
                : kind == 7 ? new Object[][] {{1, 2, "10650000", "CZ2", "短信充值2元"}, {2, 5, "10650000", "CZ5", "短信充值5元"}}
                : new Object[][] {{1, 30, "", "", "充值卡30元"}, {2, 50, "", "", "充值卡50元"}};
        GameServer.Packet fill = new GameServer.Packet(1608, (short) 2, window, (byte) kind, (byte) rows.length);
        for (Object[] row : rows) {
            fill.fields.addAll(Arrays.asList(row));
        }
        return List.of(show, fill);
    }
}
