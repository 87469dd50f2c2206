// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the stand-in server knows, in memory: the seeded entities (JsonObjects named like the
 * app's beans, "_" fields private to the server), sessions, tickets, SMS codes, third-party
 * grants, uploads and the records of what clients did. All access runs under the router's lock on
 * this object.
 */
final class ServerState {
    static final String E_PARAM = "40000002";
    static final String E_NOT_FOUND = "40000004";
    static final String E_SIGN = "40000005";
    static final String E_TOKEN = "40000007";
    static final String E_UPGRADE = "50003-common-0301";
    static final String E_LOGIN = "50005-auth-0001";
    static final String E_DISABLED = "50005-auth-0002";
    static final String E_OLD_PWD = "50005-auth-0003";
    static final String E_NEW_PWD = "50005-auth-0004";
    static final String E_TICKET = "50005-auth-0005";
    static final String E_APP_ID = "50005-auth-0006";
    static final String E_CMCC = "50005-auth-0007";
    static final String E_REGISTERED = "50005-auth-0008";
    static final String E_PWD_WRONG = "50005-auth-0009";
    static final String E_SMS_CODE = "50005-sms-0001";
    static final String E_PHONE = "50005-sms-0002";
    static final String E_PHONE_UNVERIFIED = "50005-sms-0003";
    static final String E_THIRD_AUTH = "50005-third-0301";
    static final String E_THIRD_UNBOUND = "50005-third-0302";
    static final String E_BIND_CUR = "50005-third-0304";
    static final String E_BIND_MAX = "50005-third-0305";
    static final String E_HAS_PHONE = "50005-third-0306";

    private static final SecureRandom RANDOM = new SecureRandom();

    final String baseUrl;
    final Path filesDir;
    /** Seed "settings": eduyunAppId, maxAccountsPerPhone, registerPlatformId, smsCodeMinutes, … */
    JsonObject settings = new JsonObject();
    /** The whole seed file (resolved), for the areas that keep their data under their own top-level keys. */
    JsonObject seed = new JsonObject();
    final Map<String, String> errorCodes = new LinkedHashMap<>();
    JsonObject appVersion = new JsonObject();
    final List<JsonObject> schools = new ArrayList<>();
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> courses = new ArrayList<>();
    final List<JsonObject> lessons = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> alerts = new ArrayList<>();
    final List<JsonObject> notifyConfigTemplate = new ArrayList<>();
    final List<JsonObject> questionnaires = new ArrayList<>();
    final List<JsonObject> homework = new ArrayList<>();
    /** Classes with their rosters, the students' homework answers and answer cards (HomeworkRoutes). */
    final List<JsonObject> classes = new ArrayList<>();
    final List<JsonObject> homeworkAnswers = new ArrayList<>();
    final List<JsonObject> answerCards = new ArrayList<>();
    final List<JsonObject> files = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    /** Seed "classrooms": per roomId the room's template, play tool, chat room and notices. */
    final List<JsonObject> classrooms = new ArrayList<>();
    /** classroom token → {userId, roomId, identity} (from api/classroom/exchangetoken). */
    final Map<String, JsonObject> classroomSessions = new HashMap<>();
    /** What classroom users did, by kind ("noticeReply", "points", "keyPoint"), oldest first. */
    final Map<String, List<JsonObject>> classroomRecords = new HashMap<>();

    /** token → user id. */
    final Map<String, Long> sessions = new HashMap<>();
    /** one-shot login ticket → {userId, expires, purpose}. */
    final Map<String, JsonObject> tickets = new HashMap<>();
    /** phone → last code sent {code, smsType, sentAt}. */
    final Map<String, JsonObject> smsCodes = new HashMap<>();
    /** phone → time until which a checked code lets it register. */
    final Map<String, Long> verifiedPhones = new HashMap<>();
    /** third-party grants: "wechat-code:"+code, "wechat:"+accessToken, "qq:"+accessToken → openId. */
    final Map<String, String> thirdGrants = new HashMap<>();
    /** third-party identities: "wechat:"+openId / "qq:"+openId → {openId, unionid, nickName, portraitUrl}. */
    final Map<String, JsonObject> thirdIds = new HashMap<>();
    /** CMCC one-key tokens → user id. */
    final Map<String, Long> cmccTokens = new HashMap<>();
    /** upload security token → {bucketName, objectKey, expires, userId}. */
    final Map<String, JsonObject> uploadGrants = new HashMap<>();
    /** "bucket/objectKey" → bytes uploaded. */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** feedback submitted, each {userId, feedbackContent, …, time}. */
    final List<JsonObject> feedback = new ArrayList<>();
    /** classroom entries by token exchange, each {roomId, token, userId, nickname, time}. */
    final List<JsonObject> roomEntries = new ArrayList<>();
    /** "METHOD path" of every routed request, in order. */
    final List<String> requestLog = new ArrayList<>();
    private long nextId = 900000;

    ServerState(String baseUrl, Path filesDir) {
        this.baseUrl = baseUrl;
        this.filesDir = filesDir;
    }

    ApiError error(String code, String msg) {
        return new ApiError(code, msg != null ? msg : errorCodes.getOrDefault(code, "请求失败（" + code + "）"));
    }

    void log(String line) {
        requestLog.add(line);
    }

    long now() {
        return wallClock();
    }

    /**
     * Real wall-clock time through java.time, so that a Robolectric sandbox (which redirects
     * System.currentTimeMillis() calls of the classes it loads to its own clock) does not shift the
     * server's lesson times away from the Calendar dates the app asks for.
     */
    static long wallClock() {
        return java.time.Clock.systemUTC().millis();
    }

    String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(now()));
    }

    synchronized long nextId() {
        return ++nextId;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    int setting(String key, int def) {
        return (int) Json.lng(settings, key, def);
    }

    // ---------------------------------------------------------------- users

    static JsonObject vo(JsonObject user) {
        return Json.child(user, "userVo");
    }

    static long idOf(JsonObject user) {
        return Json.lng(vo(user), "id", -1);
    }

    JsonObject userById(long id) {
        for (JsonObject u : users) {
            if (idOf(u) == id) {
                return u;
            }
        }
        return null;
    }

    JsonObject userByName(String username) {
        for (JsonObject u : users) {
            if (username != null && username.equals(Json.str(vo(u), "username"))) {
                return u;
            }
        }
        return null;
    }

    /** Active (not written-off) users whose bound mobile is phone. */
    List<JsonObject> usersByPhone(String phone) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users) {
            if (!Json.bool(u, "_disabled") && phone != null && phone.equals(Json.str(vo(u), "mobile"))) {
                out.add(u);
            }
        }
        return out;
    }

    JsonObject school(long id) {
        for (JsonObject s : schools) {
            if (Json.lng(s, "id", -1) == id) {
                return s;
            }
        }
        return null;
    }

    JsonObject schoolOf(JsonObject user) {
        return school(Json.lng(user, "_schoolId", -1));
    }

    boolean isTeacher(JsonObject user) {
        return "TEACHER".equals(Json.str(vo(user), "userType"));
    }

    boolean isBsaas(JsonObject user) {
        return Json.lng(vo(user), "platformType", 0) == 10;
    }

    // ---------------------------------------------------------------- sessions and tickets

    String newSession(JsonObject user) {
        String token = randomHex(16);
        sessions.put(token, idOf(user));
        return token;
    }

    JsonObject sessionUser(String token) {
        Long id = sessions.get(token);
        JsonObject user = id == null ? null : userById(id);
        return user == null || Json.bool(user, "_disabled") ? null : user;
    }

    void endSessions(long userId) {
        sessions.values().removeIf(id -> id == userId);
    }

    String newTicket(JsonObject user, String purpose) {
        String ticket = "TK" + randomHex(12);
        tickets.put(ticket, Json.obj("userId", idOf(user), "purpose", purpose,
                "expires", now() + 10 * 60_000L));
        return ticket;
    }

    /** The user a ticket was made for; the ticket is used up. Refused when unknown or expired. */
    JsonObject useTicket(String ticket) {
        JsonObject t = ticket == null ? null : tickets.remove(ticket);
        JsonObject user = t == null || Json.lng(t, "expires", 0) < now() ? null : userById(Json.lng(t, "userId", -1));
        if (user == null) {
            throw error(E_TICKET, null);
        }
        return user;
    }

    // ---------------------------------------------------------------- SMS

    /** "138 1234 5678" → "13812345678"; refuses anything but a mainland mobile number. */
    String phone(String raw) {
        String p = raw == null ? "" : raw.replaceAll("[\\s-]", "");
        if (!p.matches("1\\d{10}")) {
            throw error(E_PHONE, null);
        }
        return p;
    }

    /** Makes a 6-digit code for the phone, keeps it as the phone's last code and prints it. */
    String sendSms(String phone, String smsType) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        smsCodes.put(phone, Json.obj("code", code, "smsType", smsType, "sentAt", now()));
        System.out.println("[school-server] SMS to " + phone + " (type " + smsType + "): code " + code);
        return code;
    }

    /** Refuses unless code is the phone's last code and still fresh; a code stays usable until replaced or expired. */
    void checkSms(String phone, String code) {
        JsonObject sent = smsCodes.get(phone);
        long ttl = setting("smsCodeMinutes", 10) * 60_000L;
        if (sent == null || code == null || !code.trim().equals(Json.str(sent, "code"))
                || Json.lng(sent, "sentAt", 0) + ttl < now()) {
            throw error(E_SMS_CODE, null);
        }
        verifiedPhones.put(phone, now() + ttl);
    }

    String lastSmsCode(String phone) {
        JsonObject sent = smsCodes.get(phone);
        return sent == null ? null : Json.str(sent, "code");
    }

    // ---------------------------------------------------------------- views for tests

    List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
        }
        return Collections.unmodifiableList(out);
    }
}
