// School-server stand-in (stubs/server): replaces the KK RTC media gateway (websocket signalling) and its UDP probe for tests.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The media gateway the KK engine talks to, on 127.0.0.1: a UDP probe on the school server's port
 * number answers "reqServer" with this gateway's websocket address; the websocket speaks the
 * engine's messages — sessions ("Kk": create/destroy) and the room's "type" messages (join,
 * publish_jsep, configure, unpublish, subscribe, subscribe_jsep, unsubscribe, keepalive, leave).
 * Rooms hold their members and the streams they publish; every change of a room's streams sends
 * each other member the room's publishers. No media: offers and answers are SDP text naming tracks.
 *
 * <pre>
 * RtcGateway gw = RtcGateway.of(server);
 * RtcGateway.Member m = gw.join("700602", "10099");   // another user in the room
 * m.publish(1); m.leave();
 * gw.members("700602"); gw.streams("700602"); gw.log();
 * </pre>
 */
public final class RtcGateway {
    private static final Map<Integer, RtcGateway> BY_PORT = new ConcurrentHashMap<>();
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket ws;
    private final DatagramSocket probe;
    /** roomId → userId → member. */
    private final Map<String, Map<String, Member>> rooms = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    private long nextSession = 1000;

    /** One user in a room: its connection (null for a member a test added) and its streams. */
    public final class Member {
        final String roomId;
        final String userId;
        final Connection conn;
        /** streamId → stream entry {streamName, streamId}. */
        final Map<Integer, JsonObject> streams = new LinkedHashMap<>();
        /** streamId → {audio, video} from configure. */
        final Map<Integer, JsonObject> config = new LinkedHashMap<>();
        final List<String> subscribed = new ArrayList<>();

        Member(String roomId, String userId, Connection conn) {
            this.roomId = roomId;
            this.userId = userId;
            this.conn = conn;
        }

        /** Publishes a stream as a client would (the room's other members hear of it). */
        public void publish(int streamId) {
            synchronized (RtcGateway.this) {
                streams.put(streamId, Json.obj("streamName", userId + "_" + streamId, "streamId", streamId));
                broadcastPublishers(roomId);
            }
        }

        public void unpublish(int streamId) {
            synchronized (RtcGateway.this) {
                streams.remove(streamId);
                broadcastPublishers(roomId);
            }
        }

        public void leave() {
            synchronized (RtcGateway.this) {
                removeMember(this);
            }
        }

        void send(JsonObject msg) {
            if (conn != null) {
                conn.send(msg);
            }
        }
    }

    private RtcGateway(int probePort) throws IOException {
        ws = new ServerSocket();
        ws.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        probe = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), probePort));
        daemon("rtc-gateway", this::acceptLoop);
        daemon("rtc-probe", this::probeLoop);
    }

    /** Starts the gateway whose probe answers on the school server's port number. */
    static RtcGateway start(int probePort) {
        try {
            RtcGateway gw = new RtcGateway(probePort);
            BY_PORT.put(probePort, gw);
            System.out.println("[rtc-gateway] probe udp 127.0.0.1:" + probePort + ", ws 127.0.0.1:" + gw.ws.getLocalPort());
            return gw;
        } catch (IOException e) {
            System.out.println("[rtc-gateway] not started: " + e);
            return null;
        }
    }

    /** The gateway beside the school server. */
    public static RtcGateway of(SchoolServer server) {
        return BY_PORT.get(server.port());
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- what tests read and do

    /** Adds a member to the room as a test's other user would join. */
    public synchronized Member join(String roomId, String userId) {
        Member m = new Member(roomId, userId, null);
        addMember(m);
        return m;
    }

    /** User ids in the room. */
    public synchronized List<String> members(String roomId) {
        return new ArrayList<>(rooms.getOrDefault(roomId, new LinkedHashMap<>()).keySet());
    }

    /** Stream names published in the room. */
    public synchronized List<String> streams(String roomId) {
        List<String> out = new ArrayList<>();
        for (Member m : rooms.getOrDefault(roomId, new LinkedHashMap<>()).values()) {
            for (JsonObject s : m.streams.values()) {
                out.add(s.get("streamName").getAsString());
            }
        }
        return out;
    }

    /** The {audio, video} a member last configured for its stream, or null. */
    public synchronized JsonObject config(String roomId, String userId, int streamId) {
        Member m = rooms.getOrDefault(roomId, new LinkedHashMap<>()).get(userId);
        return m == null ? null : m.config.get(streamId);
    }

    /** Streams a member subscribed to. */
    public synchronized List<String> subscriptions(String roomId, String userId) {
        Member m = rooms.getOrDefault(roomId, new LinkedHashMap<>()).get(userId);
        return m == null ? new ArrayList<>() : new ArrayList<>(m.subscribed);
    }

    /** "userId type" of every room message received, oldest first. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    // ---------------------------------------------------------------- rooms

    private void addMember(Member m) {
        rooms.computeIfAbsent(m.roomId, k -> new LinkedHashMap<>()).put(m.userId, m);
    }

    private void removeMember(Member m) {
        Map<String, Member> room = rooms.get(m.roomId);
        if (room != null && room.get(m.userId) == m) {
            room.remove(m.userId);
            broadcastPublishers(m.roomId);
        }
    }

    /** The room's publishers as the member sees them: every other member with streams. */
    private JsonObject publishersFor(Member to) {
        JsonArray arr = new JsonArray();
        for (Member m : rooms.getOrDefault(to.roomId, new LinkedHashMap<>()).values()) {
            if (m != to && !m.streams.isEmpty()) {
                JsonArray infos = new JsonArray();
                m.streams.values().forEach(infos::add);
                arr.add(Json.obj("userId", m.userId, "streamInfos", infos));
            }
        }
        return Json.obj("type", "publishers", "publishers", arr);
    }

    private void broadcastPublishers(String roomId) {
        for (Member m : new ArrayList<>(rooms.getOrDefault(roomId, new LinkedHashMap<>()).values())) {
            m.send(publishersFor(m));
        }
    }

    private JsonObject findStream(String roomId, String streamName) {
        for (Member m : rooms.getOrDefault(roomId, new LinkedHashMap<>()).values()) {
            for (JsonObject s : m.streams.values()) {
                if (s.get("streamName").getAsString().equals(streamName)) {
                    return s;
                }
            }
        }
        return null;
    }

    private static String sdp(String type, String stream) {
        return "v=0\r\no=- 0 2 IN IP4 127.0.0.1\r\ns=" + type + "\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=msid:" + stream + " janusa0\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=msid:" + stream + " janusv0\r\n";
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** One message from a connection; answers go back on it. */
    private synchronized void onMessage(Connection c, JsonObject msg) {
        String kk = str(msg, "Kk");
        String transaction = str(msg, "transaction");
        if ("create".equals(kk)) {
            c.sessionId = nextSession++;
            c.send(Json.obj("Kk", "success", "transaction", transaction, "data", Json.obj("id", c.sessionId)));
            return;
        }
        if ("destroy".equals(kk)) {
            if (c.member != null) {
                removeMember(c.member);
                c.member = null;
            }
            c.send(Json.obj("Kk", "success", "transaction", transaction));
            return;
        }
        String type = str(msg, "type");
        if (type == null) {
            c.send(Json.obj("Kk", "error", "transaction", transaction, "error", Json.obj("reason", "unknown request")));
            return;
        }
        if (c.sessionId == 0) {
            c.send(Json.obj("Kk", "error", "transaction", transaction, "error", Json.obj("reason", "no session")));
            return;
        }
        String roomId = str(msg, "roomId");
        String userId = str(msg, "userId");
        log.add(userId + " " + type);
        if ("join".equals(type)) {
            Member m = new Member(roomId, userId, c);
            c.member = m;
            addMember(m);
            c.send(Json.obj("type", "join", "roomId", roomId, "userId", userId));
            c.send(publishersFor(m));
            return;
        }
        Member m = c.member;
        if (m == null) {
            c.send(Json.obj("Kk", "error", "transaction", transaction, "error", Json.obj("reason", "not in a room")));
            return;
        }
        switch (type) {
            case "publish_jsep": {
                int streamId = msg.get("streamId").getAsInt();
                m.streams.put(streamId, Json.obj("streamName", m.userId + "_" + streamId, "streamId", streamId));
                c.send(Json.obj("type", "publish_jsep", "streamId", streamId,
                        "jsep", Json.obj("type", "answer", "sdp", sdp("answer", m.userId + "_" + streamId))));
                broadcastPublishers(m.roomId);
                break;
            }
            case "configure": {
                int streamId = msg.get("streamId").getAsInt();
                m.config.put(streamId, msg.getAsJsonObject("params"));
                c.send(Json.obj("type", "configure", "streamId", streamId));
                break;
            }
            case "unpublish": {
                m.streams.remove(msg.get("streamId").getAsInt());
                c.send(Json.obj("type", "unpublish"));
                broadcastPublishers(m.roomId);
                break;
            }
            case "subscribe": {
                String name = str(msg, "streamName");
                if (findStream(m.roomId, name) == null) {
                    c.send(Json.obj("type", "retry_subscribe", "streamName", name));
                } else {
                    c.send(Json.obj("type", "subscribe_jsep", "streamName", name, "transactionId", str(msg, "transactionId"),
                            "jsep", Json.obj("type", "offer", "sdp", sdp("offer", name))));
                }
                break;
            }
            case "subscribe_jsep":
                m.subscribed.add(str(msg, "streamName"));
                c.send(Json.obj("type", "subscribe", "streamName", str(msg, "streamName")));
                break;
            case "unsubscribe":
                m.subscribed.remove(str(msg, "streamName"));
                c.send(Json.obj("type", "unsubscribe", "streamName", str(msg, "streamName")));
                break;
            case "keepalive":
                c.send(Json.obj("type", "keepalive"));
                break;
            case "leave":
                removeMember(m);
                c.member = null;
                c.send(Json.obj("type", "leave"));
                break;
            default:
                c.send(Json.obj("Kk", "error", "transaction", transaction, "error", Json.obj("reason", "unknown type " + type)));
        }
    }

    private synchronized void onClosed(Connection c) {
        if (c.member != null) {
            removeMember(c.member);
            c.member = null;
        }
    }

    // ---------------------------------------------------------------- UDP probe

    private void probeLoop() {
        byte[] buf = new byte[10240];
        while (!probe.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                probe.receive(in);
                JsonObject req = new JsonParser().parse(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (!"reqServer".equals(str(req, "cmd"))) {
                    continue;
                }
                String server = Json.obj("serverAddr", "127.0.0.1:" + ws.getLocalPort()).toString();
                byte[] out = Json.obj("cmd", "rspServer", "pid", str(req, "pid"), "seq", req.get("seq"),
                        "sendTime", req.get("sendTime"), "signalServer", server).toString().getBytes(StandardCharsets.UTF_8);
                probe.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (Exception e) {
                if (probe.isClosed()) {
                    return;
                }
            }
        }
    }

    // ---------------------------------------------------------------- websocket

    private void acceptLoop() {
        while (!ws.isClosed()) {
            try {
                Socket s = ws.accept();
                daemon("rtc-gateway-conn", () -> new Connection(s).run());
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One websocket connection (RFC 6455 text frames). */
    private final class Connection {
        final Socket socket;
        OutputStream out;
        long sessionId;
        Member member;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                InputStream in = new BufferedInputStream(s.getInputStream());
                out = s.getOutputStream();
                String key = null;
                // The handshake reads only Sec-WebSocket-Key and never looks at the request line,
                // the Upgrade, Connection or Sec-WebSocket-Version headers; RFC 6455 has the
                // server refuse an opening handshake that lacks them.
                for (String line; !(line = readLine(in)).isEmpty(); ) {
                    if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                        key = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                if (key == null) {
                    out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    return;
                }
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
                synchronized (this) {
                    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                            + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                while (true) {
                    int b0 = in.read();
                    int b1 = in.read();
                    if (b0 < 0 || b1 < 0) {
                        break;
                    }
                    // The FIN bit is ignored and each text frame is parsed as a whole message on
                    // its own, while continuation frames (opcode 0) and binary frames (opcode 2)
                    // are read and dropped; RFC 6455 has the receiver join a fragmented message's
                    // frames until one with FIN set.
                    int opcode = b0 & 0x0f;
                    long len = b1 & 0x7f;
                    if (len == 126) {
                        len = (in.read() << 8) | in.read();
                    } else if (len == 127) {
                        len = 0;
                        for (int i = 0; i < 8; i++) {
                            len = (len << 8) | in.read();
                        }
                    }
                    byte[] mask = new byte[4];
                    // Unmasked client frames are accepted here, since the all-zero mask leaves the
                    // payload as it is; RFC 6455 has the server close the connection when a client
                    // frame is not masked.
                    if ((b1 & 0x80) != 0) {
                        readFully(in, mask);
                    }
                    byte[] payload = new byte[(int) len];
                    readFully(in, payload);
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                    if (opcode == 8) {
                        frame(8, payload);
                        break;
                    } else if (opcode == 9) {
                        frame(10, payload);
                    } else if (opcode == 1) {
                        // The payload is decoded as UTF-8 without checking it, so bad bytes become
                        // replacement characters; RFC 6455 has the endpoint fail the connection on
                        // a text frame that is not valid UTF-8.
                        onMessage(this, new JsonParser().parse(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject());
                    }
                }
            } catch (Exception e) {
                // connection gone
            } finally {
                onClosed(this);
            }
        }

        void send(JsonObject msg) {
            try {
                frame(1, msg.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // connection gone
            }
        }

        synchronized void frame(int opcode, byte[] payload) throws IOException {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) {
                    out.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                }
            }
            out.write(payload);
            out.flush();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static void readFully(InputStream in, byte[] buf) throws IOException {
        for (int off = 0; off < buf.length; ) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) {
                throw new IOException("closed");
            }
            off += n;
        }
    }
}
