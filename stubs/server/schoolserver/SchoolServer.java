// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the school's servers, for tests: serves the app API (k12/…, bsaas/…), the
 * classroom API (api/classroom/…, public/common/version) and the files the app downloads on
 * 127.0.0.1, from in-memory state seeded from stubs/server/seed.json.
 *
 * <pre>
 * SchoolServer server = SchoolServer.start();   // free port
 * server.url();                                 // "http://127.0.0.1:PORT/"
 * server.lastSmsCode("13800000001");
 * server.stop();
 * </pre>
 * Each area registers its endpoints from its own *Routes class (see {@link #start(Path, int)}).
 */
public final class SchoolServer {
    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerState state;
    /** Requests being answered right now. */
    private final AtomicInteger answering;

    private SchoolServer(HttpServer http, ExecutorService executor, ServerState state, AtomicInteger answering) {
        this.http = http;
        this.executor = executor;
        this.state = state;
        this.answering = answering;
    }

    /** Starts on a free port with the default seed (stubs/server/seed.json). */
    public static SchoolServer start() {
        return start(0);
    }

    /** Starts on the given port (0 = a free one) with the default seed. */
    public static SchoolServer start(int port) {
        Path dir = Seed.defaultDir();
        return start(dir.resolve("seed.json"), port);
    }

    /** Starts with another seed file; served files come from files/ beside it. */
    public static SchoolServer start(Path seedFile, int port) {
        HttpServer http = null;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            Path dir = seedFile.toAbsolutePath().getParent();
            ServerState state = Seed.load(seedFile, url, dir.resolve("files"));
            Router router = new Router(state);
            AccountRoutes.register(router, state);
            MiscRoutes.register(router, state);
            MessageRoutes.register(router, state);
            ScheduleRoutes.register(router, state);
            CourseRoutes.register(router, state);
            ClassroomRoutes.register(router, state);
            FileRoutes.register(router, state);
            CoursePayRoutes.register(router, state);
            OrgRegisterRoutes.register(router, state);
            PlaybackRoutes.register(router, state, seedFile);
            HomeworkRoutes.register(router, state);
            CourseFileRoutes.register(router, state);
            RtcRoutes.register(router, state);
            AtomicInteger answering = new AtomicInteger();
            http.createContext("/", exchange -> {
                answering.incrementAndGet();
                try {
                    router.handle(exchange);
                } finally {
                    answering.decrementAndGet();
                }
            });
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "school-server");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(executor);
            http.start();
            System.out.println("[school-server] listening on " + url);
            return new SchoolServer(http, executor, state, answering);
        } catch (IOException e) {
            if (http != null) {
                http.stop(0);
            }
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL with a trailing slash: "http://127.0.0.1:PORT/". */
    public String url() {
        return state.baseUrl;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Number of requests the server is answering right now (a test waits for them to come back). */
    public int answering() {
        return answering.get();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to the phone (spaces ignored), or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.lastSmsCode(phone.replaceAll("[\\s-]", ""));
        }
    }

    /**
     * Pays an order, as a payment gateway's notice would: the order is found by its serial
     * (itemOrderSerial) or id and becomes paid (itemOrderStatus 1), by the channel that last asked
     * the gateway for it (payWayDetailCn), and its buyer becomes a student of the course. Returns
     * false when there is no such unpaid order.
     */
    public boolean payOrder(String orderNo) {
        synchronized (state) {
            for (JsonObject o : state.orders) {
                boolean match = orderNo.equals(Json.str(o, "itemOrderSerial")) || orderNo.equals(Json.str(o, "orderId"));
                if (match && Json.lng(o, "itemOrderStatus", -9) == 0) {
                    o.addProperty("itemOrderStatus", 1);
                    o.addProperty("payTime", state.now());
                    JsonArray channels = o.has("_payRequests") ? o.getAsJsonArray("_payRequests") : new JsonArray();
                    if (channels.size() > 0) {
                        boolean alipay = "alipay".equals(channels.get(channels.size() - 1).getAsString());
                        o.addProperty("payWayDetailCn", alipay ? "支付宝" : "微信支付");
                    }
                    Json.addTo(ScheduleRoutes.course(state, Json.lng(o, "courseId", -1)), "_studentIds", Json.lng(o, "_userId", -1));
                    return true;
                }
            }
            return false;
        }
    }

    // ---------------------------------------------------------------- a test's own sign-ins

    /** A session token for the account, as a password login would give (for a test's own setup). */
    public String issueToken(String username) {
        synchronized (state) {
            return state.newSession(user0(username));
        }
    }

    /** A one-shot login ticket (for deep links ?ticket=… and loginByTicket). */
    public String issueLoginTicket(String username) {
        synchronized (state) {
            return state.newTicket(user0(username), "test");
        }
    }

    /** A one-shot CMCC token for the account (deep link ?token=…&oem=…). */
    public String issueCmccToken(String username) {
        synchronized (state) {
            String token = "CM" + ServerState.randomHex(12);
            state.cmccTokens.put(token, ServerState.idOf(user0(username)));
            return token;
        }
    }

    /** A WeChat authorisation code for openId, as the WeChat app would hand the client. */
    public String issueWechatCode(String openId) {
        synchronized (state) {
            String code = "WX" + ServerState.randomHex(8);
            state.thirdGrants.put("wechat-code:" + code, openId);
            return code;
        }
    }

    /** A QQ access token for openId, as the QQ SDK would hand the client. */
    public String issueQqAccessToken(String openId) {
        synchronized (state) {
            String token = "QQ" + ServerState.randomHex(12);
            state.thirdGrants.put("qq:" + token, openId);
            return token;
        }
    }

    private JsonObject user0(String username) {
        JsonObject u = state.userByName(username);
        if (u == null) {
            throw new IllegalArgumentException("no user " + username);
        }
        return u;
    }

    // ---------------------------------------------------------------- recorded state (copies)

    /** The account with its server fields ("_password", "_disabled", "_wechat", …), or null. */
    public JsonObject user(String username) {
        synchronized (state) {
            JsonObject u = state.userByName(username);
            return u == null ? null : u.deepCopy();
        }
    }

    public List<JsonObject> users() {
        synchronized (state) {
            return state.copies(state.users);
        }
    }

    /** Messages of the account, with their "_read" / "_deleted" records. */
    public List<JsonObject> messages(String username) {
        synchronized (state) {
            long id = ServerState.idOf(user0(username));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : state.messages) {
                if (Json.lng(m, "_userId", -1) == id) {
                    out.add(m.deepCopy());
                }
            }
            return out;
        }
    }

    public List<JsonObject> feedback() {
        synchronized (state) {
            return state.copies(state.feedback);
        }
    }

    /** Assignments with their server fields ("_cancelled", "_deleted", "_archivedBy", "_reminded", …). */
    public List<JsonObject> homework() {
        synchronized (state) {
            return state.copies(state.homework);
        }
    }

    /** The students' homework answers: "_assignmentId", "_studentId", status, files, marks. */
    public List<JsonObject> homeworkAnswers() {
        synchronized (state) {
            return state.copies(state.homeworkAnswers);
        }
    }

    /** Answer cards with their "_userId" / "_deleted" / "_opened" records. */
    public List<JsonObject> answerCards() {
        synchronized (state) {
            return state.copies(state.answerCards);
        }
    }

    public List<JsonObject> orders() {
        synchronized (state) {
            return state.copies(state.orders);
        }
    }

    /** Classroom entries (token exchanges), each {roomId, token, userId, nickname, time}, oldest first. */
    public List<JsonObject> roomEntries() {
        synchronized (state) {
            return state.copies(state.roomEntries);
        }
    }

    /** Bytes uploaded under "bucket/objectKey", or null. */
    public byte[] upload(String bucketAndKey) {
        synchronized (state) {
            return state.uploads.get(bucketAndKey);
        }
    }

    /** What classroom users did of a kind ("noticeReply", "points", "keyPoint"), oldest first. */
    public List<JsonObject> classroomRecords(String kind) {
        synchronized (state) {
            return state.copies(state.classroomRecords.getOrDefault(kind, new ArrayList<>()));
        }
    }

    /** "METHOD path" of every request routed so far, oldest first. */
    public List<String> requests() {
        synchronized (state) {
            return new ArrayList<>(state.requestLog);
        }
    }

    /** Number of live sessions of the account. */
    public int sessionCount(String username) {
        synchronized (state) {
            long id = ServerState.idOf(user0(username));
            return (int) state.sessions.values().stream().filter(v -> v == id).count();
        }
    }

    /** Replaces the published app version (what the update check compares against). */
    public void setAppVersion(int versionCode, String versionName, int minVersionCode) {
        synchronized (state) {
            state.appVersion.addProperty("versionCode", versionCode);
            state.appVersion.addProperty("versionName", versionName);
            state.appVersion.addProperty("minVersionCode", minVersionCode);
        }
    }
}
