// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static schoolserver.ServerState.idOf;
import static schoolserver.ServerState.vo;

/**
 * The schedule: lessons of a time span for students (their courses) and teachers (their roles),
 * day counts for the calendar dots, the teacher filter's grades and subjects, lesson members.
 * Lesson status is worked out from the clock: 1 not started, 2 in class, 3 finished.
 */
final class ScheduleRoutes {
    static final int NOT_STARTED = 1;
    static final int IN_CLASS = 2;
    static final int FINISHED = 3;
    private final ServerState st;

    private ScheduleRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st) {
        ScheduleRoutes s = new ScheduleRoutes(st);
        r.authTwin("POST", "front/student/course/searchStudentLessonList", q -> s.lessonPage(s.studentLessons(q), q));
        r.authTwin("POST", "front/student/course/searchStudentDailyLessonCount", q -> s.dayCounts(s.studentLessons(q)));
        r.authTwin("POST", "front/teacher/course/lessonList", q -> s.lessonPage(s.teacherLessons(q, true), q));
        r.authTwin("POST", "front/teacher/course/dailyLessonCount", q -> s.dayCounts(s.teacherLessons(q, false)));
        r.auth("GET", "k12/front/teacher/course/sectionList", s::teacherSections);
        r.auth("GET", "k12/front/teacher/course/subjectList", s::teacherSubjects);
        r.auth("GET", "bsaas/front/student/course/lessonJoinPeople", s::joinPeople);
    }

    // ---------------------------------------------------------------- shared with CourseRoutes

    static JsonObject course(ServerState st, long courseId) {
        for (JsonObject c : st.courses) {
            if (Json.lng(c, "id", -1) == courseId) {
                return c;
            }
        }
        return null;
    }

    static List<JsonObject> lessonsOf(ServerState st, long courseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : st.lessons) {
            if (Json.lng(l, "courseId", -1) == courseId) {
                out.add(l);
            }
        }
        out.sort(Comparator.comparingLong(l -> Json.lng(l, "lessonStartTime", 0)));
        return out;
    }

    static int status(ServerState st, JsonObject lesson) {
        long now = st.now();
        if (now < Json.lng(lesson, "lessonStartTime", 0)) {
            return NOT_STARTED;
        }
        return now <= Json.lng(lesson, "lessonEndTime", 0) ? IN_CLASS : FINISHED;
    }

    /** The lesson as the app's Lesson, with status, join/see flags and names worked out. */
    static JsonObject lessonView(ServerState st, JsonObject lesson, JsonObject user) {
        JsonObject course = course(st, Json.lng(lesson, "courseId", -1));
        JsonObject v = Json.view(lesson);
        int status = status(st, lesson);
        long start = Json.lng(lesson, "lessonStartTime", 0);
        v.addProperty("lessonStatus", status);
        v.addProperty("canJoinClass", status == IN_CLASS || (status == NOT_STARTED
                && start - st.now() <= st.setting("joinBeforeMinutes", 30) * 60_000L));
        v.addProperty("canSeeVideo", status == FINISHED && Json.bool(lesson, "_hasPlayback"));
        v.addProperty("canSeeData", status == FINISHED && Json.bool(lesson, "_hasReport"));
        v.addProperty("joinStatus", Json.contains(lesson, "_joinedUserIds", idOf(user)) ? 1 : 0);
        boolean files = false;
        for (JsonObject f : st.files) {
            files |= Json.lng(f, "lessonId", -1) == Json.lng(lesson, "lessonId", -2);
        }
        v.addProperty("canSeeFile", files);
        // Who enters the lesson's room (RoomJoinUtil.joinLessonRoom): the asking user.
        JsonObject me = vo(user);
        v.addProperty("userId", idOf(user));
        v.addProperty("nickName", Json.str(me, "nickName") != null ? Json.str(me, "nickName") : Json.str(me, "personName"));
        v.addProperty("portrait", Json.str(me, "avatar"));
        if (course != null) {
            copyIfAbsent(v, course, "courseName", "subjectName", "teacherName", "courseType");
            v.addProperty("lessonCourseType", Json.lng(course, "courseType", 0));
            JsonObject school = st.school(Json.lng(course, "_schoolId", -1));
            v.addProperty("schoolName", school == null ? null : Json.str(school, "schoolName"));
            v.addProperty("isLocalSchoolCourse", Json.lng(course, "_schoolId", -1) == Json.lng(user, "_schoolId", -2));
            if (!v.has("isAudition")) {
                v.addProperty("isAudition", Json.contains(course, "_auditionUserIds", idOf(user)));
            }
        }
        return v;
    }

    private static void copyIfAbsent(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) {
            if (!to.has(k) && from.has(k)) {
                to.add(k, from.get(k).deepCopy());
            }
        }
    }

    // ---------------------------------------------------------------- lesson lists

    private boolean inSpan(JsonObject lesson, Req q) {
        long start = Json.lng(lesson, "lessonStartTime", 0);
        return start >= q.lng("startTime", Long.MIN_VALUE) && start <= q.lng("endTime", Long.MAX_VALUE);
    }

    private boolean statusWanted(JsonObject lesson, Req q) {
        Set<String> statuses = Json.csv(q.str("lessonStatusList"));
        return statuses.isEmpty() || statuses.contains(String.valueOf(status(st, lesson)));
    }

    /** Lessons in [startTime, endTime] of the courses the student joined (k12 or bsaas ones per path). */
    private List<JsonObject> studentLessons(Req q) {
        Set<String> joins = Json.csv(q.str("joinStatusList"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : CourseRoutes.joinedCourses(st, q.user)) {
            if (Json.bool(c, "_bsaas") != q.bsaas()) {
                continue;
            }
            for (JsonObject l : lessonsOf(st, Json.lng(c, "id", -1))) {
                String join = Json.contains(l, "_joinedUserIds", q.uid()) ? "1" : "0";
                if (inSpan(l, q) && statusWanted(l, q) && (joins.isEmpty() || joins.contains(join))) {
                    out.add(l);
                }
            }
        }
        return out;
    }

    /** The teacher's role in a lesson: 1 teaching, 2 assisting, 3 attending; 0 none. */
    private int role(JsonObject lesson, long uid) {
        JsonObject course = course(st, Json.lng(lesson, "courseId", -1));
        long teacher = Json.lng(lesson, "_teacherId", Json.lng(course, "_teacherId", -1));
        if (teacher == uid) {
            return 1;
        }
        if (Json.contains(lesson, "_assistantIds", uid)) {
            return 2;
        }
        return Json.contains(lesson, "_auditorIds", uid) ? 3 : 0;
    }

    /** Lessons the teacher has a role in; with filters: lessonRoleType (>0), status, sectionIds, subjectIdList. */
    private List<JsonObject> teacherLessons(Req q, boolean filtered) {
        int wantedRole = filtered ? q.integer("lessonRoleType", 0) : 0;
        Set<String> sections = filtered ? Json.csv(q.str("sectionIds")) : Set.of();
        Set<String> subjects = filtered ? Json.csv(q.str("subjectIdList")) : Set.of();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : st.lessons) {
            JsonObject course = course(st, Json.lng(l, "courseId", -1));
            int role = role(l, q.uid());
            if (role == 0 || course == null || Json.bool(course, "_bsaas") != q.bsaas() || !inSpan(l, q)
                    || (wantedRole > 0 && role != wantedRole) || (filtered && !statusWanted(l, q))
                    || (!sections.isEmpty() && !sections.contains(Json.str(course, "sectionId")))
                    || (!subjects.isEmpty() && !subjects.contains(Json.str(course, "subjectId")))) {
                continue;
            }
            out.add(l);
        }
        out.sort(Comparator.comparingLong(l -> Json.lng(l, "lessonStartTime", 0)));
        return out;
    }

    private Object lessonPage(List<JsonObject> lessons, Req q) {
        lessons.sort(Comparator.comparingLong(l -> Json.lng(l, "lessonStartTime", 0)));
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject l : lessons) {
            views.add(lessonView(st, l, q.user));
        }
        return Json.page(views, 0, 0);
    }

    /** {"yyyy-MM-dd": number of lessons} for the days that have lessons. */
    private Object dayCounts(List<JsonObject> lessons) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject l : lessons) {
            counts.merge(day.format(new Date(Json.lng(l, "lessonStartTime", 0))), 1, Integer::sum);
        }
        JsonObject out = new JsonObject();
        counts.forEach(out::addProperty);
        return out;
    }

    // ---------------------------------------------------------------- teacher filter

    private List<JsonObject> taughtCourses(Req q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.courses) {
            boolean mine = Json.lng(c, "_teacherId", -1) == q.uid();
            for (JsonObject l : lessonsOf(st, Json.lng(c, "id", -1))) {
                mine |= role(l, q.uid()) > 0;
            }
            if (mine) {
                out.add(c);
            }
        }
        return out;
    }

    /** TeacherCourseGrade list: the grades of the teacher's courses. */
    private Object teacherSections(Req q) {
        JsonObject school = st.schoolOf(q.user);
        Map<Long, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject c : taughtCourses(q)) {
            long id = Json.lng(c, "sectionId", -1);
            for (JsonObject s : Json.objects(school == null ? null : school.get("sections"))) {
                if (Json.lng(s, "id", -2) == id) {
                    out.put(id, Json.obj("id", id, "sectionName", Json.str(s, "sectionName")));
                }
            }
        }
        return Json.array(out.values());
    }

    /** TeacherCourseSubject list: the subjects of the teacher's courses in one grade. */
    private Object teacherSubjects(Req q) {
        long sectionId = q.needLong("sectionId");
        Map<Long, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject c : taughtCourses(q)) {
            if (Json.lng(c, "sectionId", -1) == sectionId) {
                long id = Json.lng(c, "subjectId", -1);
                out.put(id, Json.obj("id", id, "subjectName", Json.str(c, "subjectName")));
            }
        }
        return Json.array(out.values());
    }

    /** JoinListBack: the lesson's teacher (identity 2), assistants (4) and the course's students (1). */
    private Object joinPeople(Req q) {
        long lessonId = q.needLong("lessonId");
        JsonObject lesson = null;
        for (JsonObject l : st.lessons) {
            if (Json.lng(l, "lessonId", -1) == lessonId) {
                lesson = l;
            }
        }
        JsonObject course = lesson == null ? null : course(st, Json.lng(lesson, "courseId", -1));
        if (course == null) {
            throw st.error(ServerState.E_NOT_FOUND, "课节不存在");
        }
        JsonArray people = new JsonArray();
        addPerson(people, st.userById(Json.lng(lesson, "_teacherId", Json.lng(course, "_teacherId", -1))), 2);
        for (JsonObject u : st.users) {
            if (Json.contains(lesson, "_assistantIds", idOf(u))) {
                addPerson(people, u, 4);
            }
        }
        for (JsonObject u : st.users) {
            if (Json.contains(course, "_studentIds", idOf(u))) {
                addPerson(people, u, 1);
            }
        }
        return Json.obj("userList", people);
    }

    private static void addPerson(JsonArray people, JsonObject user, int identity) {
        if (user != null) {
            JsonObject v = vo(user);
            String nick = Json.str(v, "nickName");
            people.add(Json.obj("userId", Json.lng(v, "id", 0), "nickname", nick != null ? nick : Json.str(v, "personName"),
                    "portrait", Json.str(v, "avatar"), "identity", identity));
        }
    }
}
