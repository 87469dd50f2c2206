// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonObject;

/**
 * Classroom API (envelope {"code":"0","data":…}). So far: the web bundle version check and the
 * token exchange that opens the way into a room; the other api/classroom/… endpoints are added
 * with the room work.
 */
final class ClassroomRoutes {
    private final ServerState st;

    private ClassroomRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st) {
        ClassroomRoutes c = new ClassroomRoutes(st);
        r.classroom("GET", "public/common/version", c::version);
        r.classroom("POST", "api/classroom/exchangetoken", c::exchangeToken);
    }

    /**
     * KCUser of the classroom: the token must be the studentRoomCode of a lesson or course held in
     * that room, userNo a user; the entry is recorded (SchoolServer.roomEntries).
     */
    private Object exchangeToken(Req q) {
        String token = q.need("token");
        String roomId = q.need("roomId");
        boolean room = false;
        for (JsonObject l : st.lessons) {
            room |= token.equals(Json.str(l, "studentRoomCode")) && roomId.equals(Json.str(l, "roomId"));
        }
        for (JsonObject c : st.courses) {
            room |= token.equals(Json.str(c, "studentRoomCode")) && roomId.equals(Json.str(c, "roomId"));
        }
        JsonObject user = st.userById(q.lng("userNo", -1));
        if (!room || user == null) {
            throw st.error(ServerState.E_PARAM, "课堂口令无效");
        }
        String nickname = q.str("nickname") != null ? q.str("nickname") : Json.str(ServerState.vo(user), "nickName");
        st.roomEntries.add(Json.obj("roomId", roomId, "token", token, "userId", ServerState.idOf(user),
                "nickname", nickname, "time", st.now()));
        return Json.obj("userId", ServerState.idOf(user), "nickname", nickname, "token", st.newSession(user),
                "identity", 1);
    }

    /** VersionBack: the seeded web bundle, needUpdate when its version is above webVersion. */
    private Object version(Req q) {
        String client = q.need("webVersion");
        JsonObject web = Json.child(st.settings, "webVersion");
        if (web == null) {
            throw st.error(ServerState.E_NOT_FOUND, "no web version");
        }
        JsonObject out = Json.view(web);
        out.addProperty("needUpdate", compare(Json.str(web, "version"), client) > 0);
        return Json.obj("web", out);
    }

    /** Compares dotted versions number by number: "1.10.0" > "1.9". */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : 0;
            long q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static long parse(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
