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
        static final int MAP_ID = 1, MAP_SIZE = 12;
        /** Roles by account; three slots each, an empty slot has profession 0. */
        static final Map<String, Object[][]> roles = new HashMap<>();

        static final class Player {
            String account = "";
            Object[] role;
            DataOutputStream out;
            /** Each job area's own state for this player, by the area's state class. */
            final Map<Class<?>, Object> state = new HashMap<>();

            /** This player's state of one area, made at its first use. */
            <T> T state(Class<T> kind, java.util.function.Supplier<T> make) {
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
                    return List.of(new Packet(p.code, gameAddress(), (byte) LINES));
                case 1068: // quick register: version, client id, network, ids
                    return List.of(event(2101, "NEW_ROLE"));
                case 1073: // client info: the server list
                    return List.of(new Packet(1073, (byte) 1, "本地服务器", "1", (byte) 1, 0));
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
                case 1081: // enter the world with a role
                    for (Object[] r : slots(player)) {
                        if (r != null && ((Integer) r[0]) == p.num(0)) player.role = r;
                    }
                    if (player.role == null) return List.of();
                    List<Packet> entered = new ArrayList<>(List.of(enterWorld(player.role), Growth.shortcuts(player, 3), Growth.shortcuts(player, 7), passerby()));
                    entered.addAll(Items.enterWorld(player));
                    entered.add(Growth.skills(player));
                    entered.addAll(World.entered(player));
                    return entered;
                case 1612: { // quest menu: short 2, the menu text (已接任务 accepted, 可接任务 available)
                    boolean accepted = "已接任务".equals(p.str(1));
                    Packet q = new Packet(1612, (short) 2, (byte) (accepted ? 1 : 2), (byte) 1, (byte) 1, (byte) 1);
                    // accepted: id, name, kind, two bytes, no linked targets; available: id, name, kind, byte, level
                    q.fields.addAll(accepted ? List.of(1, "初入江湖", "主线", (byte) 0, (byte) 0, (byte) 0)
                            : List.of(2, "拜见村长", "主线", (byte) 0, (short) 1));
                    return List.of(q);
                }
                case 1407: // map report: byte 51, map id, byte, version, stored checksum
                    return World.mapData(p);
                default:
                    for (Area area : AREAS) {
                        List<Packet> r = area.answer(p, player);
                        if (r != null) return r;
                    }
                    return List.of(); // logged by the caller, left unanswered (1005 positions too)
            }
        }

        static Object[][] slots(Player player) {
            return roles.computeIfAbsent(player == null ? "" : player.account, k -> new Object[3][]);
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
                }
                list.fields.addAll(Arrays.asList(r));
            }
            return list;
        }

        /** Map id, name, tile position, checksum, then the player's attributes (1 portrait, 2 id, 3 and 5 level, 4 name, 6 faction and clan digits, 12 and 13 experience). */
        static Packet enterWorld(Object[] role) {
            World.MapInfo map = World.map(MAP_ID);
            Packet p = new Packet(1081, map.id, map.name, (short) map.startX, (short) map.startY, 1);
            Object[] attributes = new Object[80];
            Arrays.fill(attributes, 0);
            attributes[1] = role[4];
            attributes[2] = role[0];
            attributes[3] = Growth.LEVEL; // the level as getLevel reads it (window 8, fate slots)
            attributes[4] = role[5];
            attributes[5] = Growth.LEVEL; // level
            attributes[6] = role[4];
            attributes[9] = (short) 0; // the bags' sizes, one digit each
            attributes[10] = World.PLAYER_HP; // HP (full HP when the player enters)
            attributes[12] = Growth.EXP; // experience in this level
            attributes[13] = Growth.NEXT_EXP; // experience the next level needs
            attributes[21] = (byte) 0;
            p.fields.addAll(Arrays.asList(attributes));
            return p;
        }

        /** Another player, one tile east of the new arrival: id, name, tile, then its attributes (0 the id). */
        static Packet passerby() {
            int id = 1000001;
            Packet p = new Packet(1005, id, "路人甲", (short) (MAP_SIZE / 2 + 1), (short) (MAP_SIZE / 2));
            for (int i = 0; i < 30; i++) {
                p.fields.add(i == 0 ? id : (Object) 0);
            }
            return p;
        }

    }
}
