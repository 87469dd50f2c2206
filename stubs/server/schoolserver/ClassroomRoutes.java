// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonObject;

/**
 * Classroom API (envelope {"code":"0","data":…}). So far: the web bundle version check; the
 * api/classroom/… endpoints are added with the room work.
 */
final class ClassroomRoutes {
    private final ServerState st;

    private ClassroomRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st) {
        ClassroomRoutes c = new ClassroomRoutes(st);
        r.classroom("GET", "public/common/version", c::version);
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
