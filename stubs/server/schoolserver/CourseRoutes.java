// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static schoolserver.ServerState.idOf;

/**
 * Course lists: my courses (k12 and bsaas), the course market, excellent courses, and the
 * organisation info and grade/subject lists the course tab is built from.
 */
final class CourseRoutes {
    private final ServerState st;

    private CourseRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st) {
        CourseRoutes c = new CourseRoutes(st);
        r.authTwin("POST", "front/student/course/myCourseList", c::myCourses);
        r.auth("GET", "k12/front/courseCenter/excellentCourse", c::excellentCourses);
        r.auth("POST", "k12/front/student/course/courseMarket", c::courseMarket);
        r.auth("GET", "k12/front/index/getSimpleOrgInfo", c::orgInfo);
        r.auth("GET", "k12/front/courseCenter/organization/sectionSubject", c::sectionSubjects);
    }

    /** Courses the user has joined (listed in the course's _studentIds). */
    static List<JsonObject> joinedCourses(ServerState st, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.courses) {
            if (Json.contains(c, "_studentIds", idOf(user))) {
                out.add(c);
            }
        }
        return out;
    }

    /** The course as the app's Course: lesson counts, progress and next lesson worked out. */
    static JsonObject courseView(ServerState st, JsonObject course, JsonObject user) {
        JsonObject v = Json.view(course);
        List<JsonObject> lessons = ScheduleRoutes.lessonsOf(st, Json.lng(course, "id", -1));
        int finished = 0;
        JsonObject next = null;
        for (JsonObject l : lessons) {
            if (ScheduleRoutes.status(st, l) == ScheduleRoutes.FINISHED) {
                finished++;
            } else if (next == null) {
                next = l;
            }
        }
        v.addProperty("lessonCount", lessons.size());
        v.addProperty("finishLessonCount", finished);
        if (next != null) {
            v.add("nextLessonVo", ScheduleRoutes.lessonView(st, next, user));
        }
        JsonObject school = st.school(Json.lng(course, "_schoolId", -1));
        if (school != null) {
            v.addProperty("schoolName", Json.str(school, "schoolName"));
        }
        v.addProperty("isJoined", Json.contains(course, "_studentIds", idOf(user)));
        v.addProperty("sellCount", course.has("_studentIds") ? course.getAsJsonArray("_studentIds").size() : 0);
        return v;
    }

    private Object page(List<JsonObject> courses, Req q) {
        Set<String> types = Json.csv(q.str("courseTypes"));
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject c : courses) {
            if (types.isEmpty() || types.contains(Json.str(c, "courseType"))) {
                views.add(courseView(st, c, q.user));
            }
        }
        return Json.page(views, q.integer("offset", 0), q.integer("pageSize", 20));
    }

    private Object myCourses(Req q) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : joinedCourses(st, q.user)) {
            if (Json.bool(c, "_bsaas") == q.bsaas()) {
                mine.add(c);
            }
        }
        return page(mine, q);
    }

    /** Courses on sale at the user's school (not the bsaas ones). */
    private List<JsonObject> onSale(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.courses) {
            if (Json.bool(c, "_onSale") && !Json.bool(c, "_bsaas")
                    && Json.lng(c, "_schoolId", -1) == Json.lng(user, "_schoolId", -2)) {
                out.add(c);
            }
        }
        return out;
    }

    private Object excellentCourses(Req q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : onSale(q.user)) {
            if (Json.bool(c, "_excellent")) {
                out.add(c);
            }
        }
        return page(out, q);
    }

    /** Market of the user's school, of one grade (sectionId > 0) or all. */
    private Object courseMarket(Req q) {
        long sectionId = q.lng("sectionId", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : onSale(q.user)) {
            if (sectionId <= 0 || Json.lng(c, "sectionId", -1) == sectionId) {
                out.add(c);
            }
        }
        return page(out, q);
    }

    private JsonObject school(Req q) {
        JsonObject school = st.schoolOf(q.user);
        if (school == null) {
            throw st.error(ServerState.E_NOT_FOUND, "用户没有所属机构");
        }
        return school;
    }

    /** OrganizationInfo of the user's school. */
    private Object orgInfo(Req q) {
        JsonObject v = Json.view(school(q));
        v.remove("sections");
        v.remove("subjects");
        return v;
    }

    /** SectionSubjectBean: the school's grades and subjects. */
    private Object sectionSubjects(Req q) {
        JsonObject school = school(q);
        JsonArray sections = new JsonArray();
        for (JsonObject s : Json.objects(school.get("sections"))) {
            JsonObject v = Json.view(s);
            v.add("platformId", school.get("platformId"));
            sections.add(v);
        }
        JsonArray subjects = new JsonArray();
        for (JsonObject s : Json.objects(school.get("subjects"))) {
            JsonObject v = Json.view(s);
            v.add("platformId", school.get("platformId"));
            subjects.add(v);
        }
        return Json.obj("orgXdVoList", sections, "subjectsVoList", subjects);
    }
}
