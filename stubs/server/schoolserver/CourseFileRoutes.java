// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static schoolserver.ServerState.idOf;

/**
 * Course materials (seed "files", the app's CourseFile names; downloads are served at /files/…):
 * the user's materials with a name search, one lesson's materials, and the learning progress
 * reports, under both k12/ and bsaas/ (each sees the courses of its own platform).
 */
final class CourseFileRoutes {
    private final ServerState st;

    private CourseFileRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st) {
        CourseFileRoutes f = new CourseFileRoutes(st);
        r.authTwin("POST", "front/course/materials/list", f::list);
        r.authTwin("GET", "front/course/materials/detail", f::lessonFiles);
    }

    /** Courses whose files the user sees: joined ones (student) or taught ones (teacher), of the path's platform. */
    private boolean sees(Req q, long courseId) {
        for (JsonObject c : st.courses) {
            if (Json.lng(c, "id", -1) == courseId && Json.bool(c, "_bsaas") == q.bsaas()) {
                return Json.contains(c, "_studentIds", q.uid()) || Json.lng(c, "_teacherId", -1) == q.uid();
            }
        }
        return false;
    }

    private List<JsonObject> visible(Req q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : st.files) {
            if (sees(q, Json.lng(f, "courseId", -1))) {
                out.add(f);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject f) -> Json.lng(f, "uploadDate", 0)).reversed());
        return out;
    }

    /** The user's materials, newest first; query keeps those whose file or lesson name holds it. */
    private Object list(Req q) {
        String query = q.str("query");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : visible(q)) {
            String name = String.valueOf(Json.str(f, "fileName"));
            String lesson = String.valueOf(Json.str(f, "lessonName"));
            if (query == null || name.contains(query) || lesson.contains(query)) {
                rows.add(Json.view(f));
            }
        }
        return Json.page(rows, q.integer("offset", 0), q.integer("pageSize", 20));
    }

    private Object lessonFiles(Req q) {
        long lessonId = q.needLong("lessonId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : visible(q)) {
            if (Json.lng(f, "lessonId", -1) == lessonId) {
                rows.add(Json.view(f));
            }
        }
        return Json.page(rows, q.integer("offset", 0), q.integer("pageSize", 20));
    }
}
