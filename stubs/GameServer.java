/*
 * STAND-IN GAME SERVER (not the real game's servers, which are not rebuilt).
 *
 * A plain stand-in that lets the client's code run on this machine. It listens on localhost only:
 *   - an HTTP port (default 5916) for the login stage: the client's POST envelope
 *     (u16 length, i32 session, i32 sequence, u8 count, count x {u16 2+n, packet}) and the reply
 *     in the same envelope with a non-zero session; the billing platform's paths
 *     (/bizcontrol/..., /CshdOnlineGame/...) answer unpaid;
 *   - a TCP port (default 5917) for the game: the client writes "B1", then frames of
 *     u16 length (counting itself) + packet each way.
 * A packet is a u16 code, then tagged fields: 02 byte, 03 short, 04 int, 06 u16 length + UTF-8,
 * and from the server 07 u16 length + bytes.
 * Every packet received is logged (code and fields); requests it has no answer for are logged and
 * left unanswered. The answers are computed from what the client sent.
 *
 * The answers of each job area are in a file of their own beside this one (Items, Growth, World,
 * Social, Pay); a request that the way into the world below does not answer goes to each area in
 * turn, and the first that answers it keeps it. Layout writes the server pages' window layouts.
 *
 * Run: javac -d target/stubs stubs/*.java && java -cp target/stubs GameServer [httpPort [tcpPort]]
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class GameServer {

    static int httpPort = 5916, tcpPort = 5917;

    public static void main(String[] args) throws Exception {
        if (args.length > 0) httpPort = Integer.parseInt(args[0]);
        if (args.length > 1) tcpPort = Integer.parseInt(args[1]);
        InetAddress lo = InetAddress.getLoopbackAddress();
        ServerSocket http = new ServerSocket(httpPort, 50, lo);
        ServerSocket tcp = new ServerSocket(tcpPort, 50, lo);
        log("stand-in game server: http " + httpPort + ", game " + tcpPort);
        Thread t = new Thread(() -> accept(tcp, false));
        t.setDaemon(true);
        t.start();
        accept(http, true);
    }

    static void accept(ServerSocket server, boolean http) {
        while (true) {
            try {
                Socket s = server.accept();
                new Thread(() -> {
                    try {
                        if (http) serveHttp(s); else serveGame(s);
                    } catch (IOException e) {
                        log("connection closed: " + e);
                    }
                }).start();
            } catch (IOException e) {
                log("accept failed: " + e);
                return;
            }
        }
    }

    static synchronized void log(String s) {
        System.out.println(s);
        System.out.flush();
    }

    // ---- packets --------------------------------------------------------------------------

    /** One packet: its code and its fields (Byte, Short, Integer or String). */
    static final class Packet {
        final int code;
        final List<Object> fields = new ArrayList<>();

        Packet(int code, Object... fields) {
            this.code = code;
            this.fields.addAll(Arrays.asList(fields));
        }

        static Packet read(byte[] body) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            Packet p = new Packet(in.readUnsignedShort());
            while (in.available() > 0) {
                int tag = in.readByte();
                switch (tag) {
                    case 2: p.fields.add(in.readByte()); break;
                    case 3: p.fields.add(in.readShort()); break;
                    case 4: p.fields.add(in.readInt()); break;
                    case 6: {
                        byte[] b = new byte[in.readUnsignedShort()];
                        in.readFully(b);
                        p.fields.add(new String(b, StandardCharsets.UTF_8));
                        break;
                    }
                    default: throw new IOException("unknown field tag " + tag + " in packet " + p.code);
                }
            }
            return p;
        }

        byte[] bytes() {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            try {
                out.writeShort(code);
                for (Object f : fields) {
                    if (f instanceof Byte) { out.writeByte(2); out.writeByte((Byte) f); }
                    else if (f instanceof Short) { out.writeByte(3); out.writeShort((Short) f); }
                    else if (f instanceof Integer) { out.writeByte(4); out.writeInt((Integer) f); }
                    else if (f instanceof byte[]) {
                        byte[] a = (byte[]) f;
                        out.writeByte(7); out.writeShort(a.length); out.write(a);
                    } else {
                        byte[] s = f.toString().getBytes(StandardCharsets.UTF_8);
                        out.writeByte(6); out.writeShort(s.length); out.write(s);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return b.toByteArray();
        }

        String str(int i) { return (String) fields.get(i); }
        int num(int i) { return ((Number) fields.get(i)).intValue(); }

        public String toString() { return code + " " + fields; }
    }

    // ---- HTTP (login stage and billing) ---------------------------------------------------

    static int nextSession = 1;

    static void serveHttp(Socket s) throws IOException {
        s.setSoTimeout(30000);
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        OutputStream out = s.getOutputStream();
        String request = readLine(in);
        if (request == null) { s.close(); return; }
        int length = 0;
        for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
            if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
        }
        String[] parts = request.split(" ");
        String path = parts.length > 1 ? parts[1] : "/";
        byte[] body = new byte[length];
        in.readFully(body);
        byte[] reply;
        String type = "application/octet-stream";
        if (path.startsWith("/bizcontrol/") || path.startsWith("/CshdOnlineGame/")) {
            log("billing " + parts[0] + " " + path + " -> unpaid");
            reply = Billing.answer(path).getBytes(StandardCharsets.UTF_8);
            type = "text/xml";
        } else {
            reply = envelope(body);
        }
        String head = "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + reply.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply);
        out.flush();
        s.close();
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != -1; ) {
            if (c == '\n') return b.toString();
            if (c != '\r') b.append((char) c);
        }
        return b.length() > 0 ? b.toString() : null;
    }

    /** Reads the client's POST envelope, answers each packet, and wraps the answers alike. */
    static byte[] envelope(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        in.readUnsignedShort();
        int session = in.readInt();
        int seq = in.readInt();
        if (session == 0) session = nextSession++;
        List<Packet> replies = new ArrayList<>();
        int count = in.available() > 0 ? in.readUnsignedByte() : 0;
        for (int i = 0; i < count && in.available() >= 2; i++) {
            byte[] p = new byte[in.readUnsignedShort() - 2];
            in.readFully(p);
            Packet packet = Packet.read(p);
            log("http recv " + packet);
            replies.addAll(Game.answer(packet, null));
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream pout = new DataOutputStream(payload);
        pout.writeByte(replies.size());
        for (Packet r : replies) {
            byte[] b = r.bytes();
            pout.writeShort(b.length + 2);
            pout.write(b);
            log("http send " + r);
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(all);
        out.writeShort(8 + payload.size());
        out.writeInt(session);
        out.writeInt(seq == 0 ? 1 : seq);
        out.write(payload.toByteArray());
        return all.toByteArray();
    }

    // ---- game socket ------------------------------------------------------------------------

    static void serveGame(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        byte[] hello = new byte[2];
        in.readFully(hello);
        log("game connection: " + new String(hello, StandardCharsets.ISO_8859_1));
        Game.Player player = new Game.Player();
        player.out = out;
        // The game connection carries no account: it is the one that logged in last (1067, 1090, 1068).
        player.account = Game.lastAccount;
        player.server = Game.lastServer;
        while (true) {
            int length = in.readUnsignedShort();
            byte[] body = new byte[length - 2];
            in.readFully(body);
            Packet packet = Packet.read(body);
            log("game recv " + packet);
            for (Packet r : Game.answer(packet, player)) {
                player.push(r);
            }
        }
    }

    // ---- billing platform -------------------------------------------------------------------

    /** The billing platform's stand-in: it always answers unpaid; no purchase passes. */
    static final class Billing {
        static String answer(String path) {
            if (path.startsWith("/bizcontrol/")) {
                // The session reply's first line is the result: anything but 1 is no session.
                return "result=0\nmsg=no session\n";
            }
            if (path.startsWith("/CshdOnlineGame/getDate")) {
                return "<date>" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "</date>";
            }
            // Queries find a zero balance and no records; charging is refused.
            return "<Resp><hRet>1</hRet><msgType>Refused</msgType><point>0</point></Resp>";
        }
    }

    // ---- the game's answers -------------------------------------------------------------------

    /** The client's way into the world, answered from what it sent (codes as Network reads them). */
    static final class Game {
        static final int MAP_ID = 1;
        /** Roles by account and server ("account@key"); three slots each, an empty slot has profession 0. */
        static final Map<String, Object[][]> roles = new HashMap<>();
        /** Passwords by account: registered (1055/4), made at a first log-in or by quick register. */
        static final Map<String, String> accounts = new HashMap<>();
        /** The phone number or e-mail address bound to an account (1055/10, /11). */
        static final Map<String, String> bindings = new HashMap<>();
        /** Each role's state of the job areas, kept while the stand-in runs as the roles are (by the role's row). */
        static final Map<Object[], Map<Class<?>, Object>> states = new HashMap<>();
        /** The account and server of the last log-in, which the next game connection takes. */
        static volatile String lastAccount = "", lastServer = "1";

        static final class Player {
            String account = "", server = "1";
            /** The line (0 一线, 1 二线 ...) the player is on. */
            int line;
            Object[] role;
            DataOutputStream out;
            /** Each job area's own state for this connection, by the area's state class (World's: the map walked). */
            final Map<Class<?>, Object> state = new HashMap<>();

            /** This player's state of one area, made at its first use: its role's once a role entered. */
            <T> T state(Class<T> kind, java.util.function.Supplier<T> make) {
                return role == null ? connection(kind, make) : Game.state(role, kind, make);
            }

            /** This connection's state of one area, made at its first use. */
            <T> T connection(Class<T> kind, java.util.function.Supplier<T> make) {
                synchronized (state) {
                    return kind.cast(state.computeIfAbsent(kind, k -> make.get()));
                }
            }

            /** Sends a packet to this player's client now (a push, or an answer given later). */
            void push(Packet r) {
                if (out == null) return;
                byte[] b = r.bytes();
                try {
                    synchronized (out) {
                        out.writeShort(b.length + 2);
                        out.write(b);
                        out.flush();
                    }
                    log("game send " + r);
                } catch (IOException e) {
                    log("push failed: " + e);
                }
            }
        }

        /** A role's state of one area, made at its first use. */
        static <T> T state(Object[] role, Class<T> kind, java.util.function.Supplier<T> make) {
            Map<Class<?>, Object> kept;
            synchronized (states) {
                kept = states.computeIfAbsent(role, r -> new HashMap<>());
            }
            synchronized (kept) {
                return kind.cast(kept.computeIfAbsent(kind, k -> make.get()));
            }
        }

        /** A job area's answers: null when the request is not one of the area's. */
        interface Area {
            List<Packet> answer(Packet p, Player player);
        }

        static final List<Area> AREAS = List.of(Items::answer, Growth::answer, World::answer, Social::answer, Pay::answer);

        /** The number of lines (一线, 二线 ...) of the one server. */
        static final int LINES = 2;

        static String gameAddress() {
            return "127.0.0.1:" + tcpPort;
        }

        static Packet event(int type, String message) {
            return new Packet(type, 0, message, "SYSTEM", "", 0, 0);
        }

        static List<Packet> answer(Packet p, Player player) {
            switch (p.code) {
                case 1067: // login: account, password, server key, version, client id, network
                case 1090: // server chosen: account, password, server key, ...
                    if (p.str(0).isEmpty() || p.str(1).isEmpty()) {
                        return List.of(event(2101, "账号或密码不能为空"));
                    }
                    String known = accounts.putIfAbsent(p.str(0), p.str(1));
                    if (known != null && !known.equals(p.str(1))) return List.of(event(2101, "登录失败，密码错误"));
                    Packet list = loginList();
                    if (p.str(2).isEmpty()) { // no server chosen yet (a registered or guest account): the list to pick from
                        return List.of(list);
                    }
                    lastAccount = p.str(0);
                    lastServer = p.str(2);
                    // the log-in with the saved server (1067) gets the list too, before the game server: window 10
                    // keeps its rows, which a line picked there sends 1090 with
                    Packet entry = new Packet(p.code, gameAddress(), (byte) LINES);
                    return p.code == 1067 ? List.of(list, entry) : List.of(entry);
                case 1068: { // quick register: version, client id, network, distribution id, device id
                    // a guest account for the device, with a guest role (named 游客..., as the client tells guests)
                    // at most 8 characters: the guest upgrade's field for it (114006) takes no more
                    String account = "yk" + Math.abs(p.num(4) % 1000000), password = String.valueOf(100000 + Math.abs(p.num(4) % 900000));
                    accounts.put(account, password);
                    lastAccount = account;
                    lastServer = "1";
                    Object[][] slots = roles.computeIfAbsent(account + "@1", k -> new Object[3][]);
                    // a 战士 (the profession code as role creation writes it: race 1, profession 1, talent 1)
                    if (slots[0] == null) slots[0] = role(1000 + 3 * roles.size(), "游客" + Math.abs(p.num(4) % 10000), 100111, 11);
                    // the server list first, as the log-in sends it: window 10 keeps its rows for a line picked there
                    return List.of(loginList(), new Packet(1068, gameAddress(), (byte) LINES, account, password));
                }
                case 1073: // client info: the server list, one of the two busy (status 2)
                    return List.of(serverList());
                case 1055: { // account: 4 register, 3 guest upgrade, 7 binding state, 10/11 bind phone/e-mail
                    List<Packet> r = account(p, player);
                    if (r != null) return r;
                    break;
                }
                case 1527: // version check: byte 4, version, page
                    if (p.num(0) != 4) break;
                    return List.of(new Packet(1527, (byte) 4, "当前版本" + p.num(1) + "已是最新版本，无需更新。", (byte) 1, (byte) 1));
                case 1702: // switch line: short 1, byte line; the player enters the map again there
                    player.line = p.num(1);
                    List<Packet> line = new ArrayList<>(List.of(new Packet(1702, (short) 1, (byte) player.line)));
                    if (player.role != null) line.addAll(answer(new Packet(1081, player.role[0]), player));
                    return line;
                case 1062: // short 3: the game community
                    if (p.num(0) != 3) break;
                    return List.of(new Packet(1062, (short) 3, "http://127.0.0.1:" + httpPort + "/community"));
                case 1602: { // role list; an account without roles is sent to role creation
                    boolean none = Arrays.stream(slots(player)).allMatch(Objects::isNull);
                    return none ? List.of(roleList(player), event(2101, "NEW_ROLE")) : List.of(roleList(player));
                }
                case 1001: { // create role: name, pet code, byte, byte, version, attr code, attr name, slot
                    Object[][] slots = slots(player);
                    int slot = Math.max(0, Math.min(2, p.num(7)));
                    slots[slot] = role(1000 + slot + 3 * roles.size(), p.str(0), p.num(1), p.num(2));
                    return List.of(roleList(player));
                }
                case 1081: // enter the world with a role [, byte 1]; byte 2 leaves it (the client counts down to
                    // log-in and closes the connection; its 取消 sends nothing, so the role stays until then)
                    if (p.fields.size() > 1 && p.num(1) == 2) {
                        log("role " + p.num(0) + " leaves the world");
                        return List.of();
                    }
                    for (Object[] r : slots(player)) {
                        if (r != null && ((Integer) r[0]) == p.num(0)) player.role = r;
                    }
                    if (player.role == null) return List.of();
                    List<Packet> entered = new ArrayList<>(List.of(enterWorld(player.role), Growth.shortcuts(player, 3), Growth.shortcuts(player, 7)));
                    entered.addAll(Items.enterWorld(player));
                    entered.addAll(Growth.enterWorld(player));
                    entered.addAll(World.entered(player));
                    Social.State social = Social.state(player);
                    entered.add(Social.mailCount(social)); // the unread mails: the mail key's count
                    // the friends and the blacklist (the enemies are asked for), and the team, kept since the last entry
                    for (int tab : new int[] {0, 2}) if (!social.relations.get(tab).isEmpty()) entered.add(Social.list(tab, social));
                    if (!social.team.isEmpty()) entered.add(Social.team(social, player));
                    return entered;
                case 1407: // map report: byte 51, map id, byte, version, stored checksum
                    return World.mapData(p);
                case 1608: // the binding page's two entries: the server's dialog for the password and the contact
                    if (p.num(0) == 2 && (p.num(1) == 139011 || p.num(1) == 139012)) {
                        return List.of(new Packet(1608, (short) 2, p.num(1),
                                p.num(1) == 139011 ? "请输入超级密码和手机号码" : "请输入超级密码和邮箱地址"));
                    }
                    break;
                default:
                    break;
            }
            for (Area area : AREAS) {
                List<Packet> r = area.answer(p, player);
                if (r != null) return r;
            }
            return List.of(); // logged by the caller, left unanswered (1005 positions too)
        }

        /** Register (4, on the login channel), guest upgrade (3), binding (7, 10, 11); null for other subs. */
        static List<Packet> account(Packet p, Player player) {
            switch (p.num(0)) {
                case 4: // account, password, confirmation, "", distribution id, device id, network
                case 3: { // account, password, confirmation, the guest's account
                    String account = p.str(1);
                    if (accounts.containsKey(account)) return List.of(event(2101, "注册失败，账号" + account + "已存在"));
                    if (!p.str(2).equals(p.str(3))) return List.of(event(2101, "注册失败，两次输入的密码不一致"));
                    if (p.num(0) == 3) {
                        if (player == null || !p.str(4).equals(player.account)) return List.of(event(2101, "注册失败，原账号不正确"));
                        accounts.remove(player.account);
                        Object[][] slots = roles.remove(player.account + "@" + player.server);
                        if (slots != null) roles.put(account + "@" + player.server, slots);
                        player.account = account;
                    }
                    accounts.put(account, p.str(2));
                    return List.of(event(2101, "ACCOK"));
                }
                case 7: {
                    String bound = player == null ? null : bindings.get(player.account);
                    return List.of(event(2018, bound == null ? "您的账号尚未绑定手机或邮箱" : "您的账号已绑定" + bound));
                }
                case 10:
                case 11: // contact, super password
                    if (player == null) break;
                    bindings.put(player.account, p.str(1));
                    return List.of(event(2018, (p.num(0) == 10 ? "手机" : "邮箱") + p.str(1) + "绑定成功"));
                default:
                    break;
            }
            return null;
        }

        /** The server list as the log-in answers with it (1067 byte 0, byte 0, the rows): window 10's rows. */
        static Packet loginList() {
            Packet list = new Packet(1067, (byte) 0, (byte) 0);
            list.fields.addAll(serverList().fields);
            return list;
        }

        static Packet serverList() {
            return new Packet(1073, (byte) 2, "本地服务器", "1", (byte) 1, 0, "二号服务器", "2", (byte) 2, 0);
        }

        static Object[][] slots(Player player) {
            String key = player == null ? "" : player.account + "@" + player.server;
            return roles.computeIfAbsent(key, k -> new Object[3][]);
        }

        static Object[] role(int id, String name, int profession, int sex) {
            Object[] r = new Object[21];
            // sex is the creation byte (school + 1) * 10 + (sex + 1); the face keeps it as school and skin
            r[0] = id; r[1] = 1; r[2] = Math.max(1, profession); r[3] = (byte) Math.max(0, Math.min(1, sex % 10 - 1)); r[4] = (short) sex;
            r[5] = name; r[6] = (byte) 0;
            for (int i = 7; i < 21; i++) r[i] = 0;
            return r;
        }

        static Packet roleList(Player player) {
            Packet list = new Packet(1602, (byte) 3);
            for (Object[] r : slots(player)) {
                if (r == null) {
                    r = role(0, "", 0, 0);
                    r[2] = 0;
                } else {
                    r[1] = state(r, Growth.State.class, Growth.State::new).level; // its kept level, as entering sends it
                }
                list.fields.addAll(Arrays.asList(r));
            }
            return list;
        }

        /** Map id, name, tile position, checksum, then the player's attributes (1 portrait, 2 id, 3 and 5 level, 4 name, 6 faction and clan digits, 12 and 13 experience). */
        static Packet enterWorld(Object[] role) {
            World.MapInfo map = World.map(MAP_ID);
            Packet p = new Packet(1081, map.id, map.name, (short) map.startX, (short) map.startY, World.checksum(map));
            Object[] attributes = new Object[80];
            Arrays.fill(attributes, 0);
            Growth.State growth = state(role, Growth.State.class, Growth.State::new);
            attributes[1] = role[4];
            attributes[2] = role[0];
            attributes[3] = growth.level; // the level as getLevel reads it (window 8, fate slots)
            attributes[4] = role[5];
            attributes[5] = growth.level; // level
            attributes[6] = role[4];
            attributes[9] = (short) 0; // the bags' sizes, one digit each
            attributes[10] = World.PLAYER_HP; // HP (full HP when the player enters)
            attributes[12] = growth.exp; // experience in this level
            attributes[13] = growth.next; // experience the next level needs
            attributes[21] = (byte) (((String) role[5]).startsWith("游客") ? 0 : 1); // member (a guest is not)
            attributes[41] = ((String) role[5]).startsWith("游客") ? 1 : 0; // guest
            attributes[46] = (byte) 1; // family status: a member of a family (the 世家 menu)
            p.fields.addAll(Arrays.asList(attributes));
            return p;
        }


    }
}
