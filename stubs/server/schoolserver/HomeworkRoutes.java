// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static schoolserver.ServerState.idOf;

/**
 * Homework: the student's assignments (counts, lists by status, detail, submitting and deleting an
 * answer), answer cards (list, delete, the confirm before the first attempt) and the teacher's
 * assignments (lists by status, detail, classes, student answers by class, mark type, cancel,
 * remind, allow late, delete, and the marking of one answer).
 * <p>
 * Seed: "homework" are the assignments (bean names of Homework.ListBean; "_teacherId", "_classIds",
 * "_cancelled"), "classes" the classes with their roster ("_students": [{id, name}]),
 * "homeworkAnswers" the students' answers ("_assignmentId", "_studentId", "status" 1 submitted or
 * 2 marked, "files": [{id, url, resourceName, gmtModified, "_corrected": {url, resourceName,
 * gmtCreated}}], marks), "answerCards" the answer cards of a user ("_userId").
 * <p>
 * The teacher's status of an assignment comes from the clock: 0 before its start, 1 until its end,
 * 2 during the ten days of marking after the end, 3 after that, 4 once cancelled.
 */
final class HomeworkRoutes {
    static final long MARKING_DAYS_MS = 10 * 24 * 3600_000L;
    static final String E_ASSIGNMENT = "50005-assignment-0001";
    static final String E_REMINDED = "50005-assignment-0008";
    static final String E_DELAYED = "50005-assignment-0019";

    private final ServerState st;

    private HomeworkRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st) {
        HomeworkRoutes h = new HomeworkRoutes(st);
        r.auth("GET", "k12/front/student/answer/myAssignmentCount", h::count);
        r.auth("POST", "k12/front/student/answer/myAssignmentList", h::studentList);
        r.auth("GET", "k12/front/student/answer/myAnswerDetail", h::studentDetail);
        r.auth("POST", "k12/front/student/answer/submitAnswer", h::submitAnswer);
        r.auth("POST", "k12/front/student/answer/deleteAnswer", h::deleteAnswer);
        r.auth("GET", "k12/front/student/answer/card/list", h::cardList);
        r.auth("GET", "k12/front/student/answer/card/studentDeleteAnswer", h::deleteCard);
        r.auth("GET", "k12/question/open/answerPaper/student/answer/card/confirm", h::confirmCard);
        r.auth("GET", "k12/front/teacher/assignment/list", h::teacherList);
        r.auth("GET", "k12/front/teacher/assignment", h::teacherDetail);
        r.auth("DELETE", "k12/front/teacher/assignment", h::deleteAssignment);
        r.auth("GET", "k12/front/teacher/assignment/getClassListByAssignmentId", h::classList);
        r.auth("GET", "k12/front/teacher/assignment/student-answers", h::studentAnswers);
        r.auth("POST", "k12/front/teacher/assignment/student-answers/lonely/marker", h::mark);
        r.auth("POST", "k12/front/teacher/assignment/updateMarkType", h::updateMarkType);
        r.auth("POST", "k12/front/teacher/assignment/cancel", h::cancel);
        r.auth("POST", "k12/front/teacher/assignment/remindStudentsSubmit", h::remind);
        r.auth("POST", "k12/front/teacher/assignment/allowDelay", h::allowDelay);
    }

    // ---------------------------------------------------------------- the model

    /** The teacher's status of the assignment (see the class comment). */
    int status(JsonObject a) {
        long now = st.now();
        if (Json.bool(a, "_cancelled")) {
            return 4;
        }
        if (now < Json.lng(a, "startTime", 0)) {
            return 0;
        }
        long end = Json.lng(a, "endTime", 0);
        return now < end ? 1 : now < end + MARKING_DAYS_MS ? 2 : 3;
    }

    JsonObject assignment(long id) {
        for (JsonObject a : st.homework) {
            if (Json.lng(a, "id", -1) == id && !Json.bool(a, "_deleted")) {
                return a;
            }
        }
        throw st.error(E_ASSIGNMENT, "作业不存在或已删除");
    }

    /** Roster entries {id, name, classId, className, sectionName} of the assignment's classes. */
    List<JsonObject> roster(JsonObject a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.classes) {
            if (Json.contains(a, "_classIds", Json.lng(c, "classId", -1))) {
                for (JsonObject s : Json.objects(c.get("_students"))) {
                    out.add(Json.obj("id", Json.lng(s, "id", -1), "name", Json.str(s, "name"),
                            "classId", Json.lng(c, "classId", -1), "className", Json.str(c, "className"),
                            "sectionName", Json.str(c, "sectionName"), "schoolId", Json.lng(c, "_schoolId", -1)));
                }
            }
        }
        return out;
    }

    boolean assignedTo(JsonObject a, long studentId) {
        for (JsonObject s : roster(a)) {
            if (Json.lng(s, "id", -2) == studentId) {
                return true;
            }
        }
        return false;
    }

    JsonObject answer(JsonObject a, long studentId) {
        for (JsonObject ans : st.homeworkAnswers) {
            if (Json.lng(ans, "_assignmentId", -1) == Json.lng(a, "id", -2) && Json.lng(ans, "_studentId", -1) == studentId) {
                return ans;
            }
        }
        return null;
    }

    /** The answer's status as the app reads it: 0 not committed … 5 cancelled (HomeworkDetailBean.MyAnswerBean). */
    int answerStatus(JsonObject a, JsonObject ans) {
        int status = status(a);
        if (status == 4) {
            return 5;
        }
        if (ans == null) {
            return status == 1 || status == 2 && Json.bool(a, "allowDelay") ? 0 : 3;
        }
        int s = (int) Json.lng(ans, "status", 1);
        return s == 1 && status == 3 ? 4 : s;
    }

    /** 0 to commit, 1 to read, 2 completed, 3 closed. */
    int myStatus(JsonObject a, JsonObject ans) {
        switch (answerStatus(a, ans)) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 3;
        }
    }

    List<JsonObject> studentAssignments(long studentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.homework) {
            if (!Json.bool(a, "_deleted") && status(a) != 0 && assignedTo(a, studentId)
                    && !Json.contains(a, "_archivedBy", studentId)) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject a) -> Json.lng(a, "startTime", 0)).reversed());
        return out;
    }

    String teacherName(JsonObject a) {
        JsonObject t = st.userById(Json.lng(a, "_teacherId", -1));
        return t == null ? "" : Json.str(ServerState.vo(t), "personName");
    }

    long fileSize(String url) {
        String prefix = st.baseUrl + "files/";
        try {
            if (url != null && url.startsWith(prefix)) {
                Path p = st.filesDir.resolve(url.substring(prefix.length()));
                return Files.isRegularFile(p) ? Files.size(p) : 0;
            }
            if (url != null && url.startsWith(st.baseUrl + "oss/")) {
                byte[] data = st.uploads.get(url.substring((st.baseUrl + "oss/").length()));
                return data == null ? 0 : data.length;
            }
        } catch (java.io.IOException e) {
            return 0;
        }
        return 0;
    }

    /** A file as the app's CourseResourceBean. */
    JsonObject resource(JsonObject f) {
        String url = Json.str(f, "url");
        long time = Json.lng(f, "gmtModified", Json.lng(f, "gmtCreated", 0));
        return Json.obj("url", url, "resourceName", Json.str(f, "resourceName"), "fileSize", fileSize(url),
                "gmtCreated", Json.lng(f, "gmtCreated", time), "gmtModified", time);
    }

    JsonArray resources(JsonElement files) {
        JsonArray out = new JsonArray();
        for (JsonObject f : Json.objects(files)) {
            out.add(resource(f));
        }
        return out;
    }

    /** 0 excel … 5 image … 9 other, from the extension (as the app's getFileType). */
    static int fileType(String url) {
        String u = url == null ? "" : url.replaceAll("\\?.*", "");
        String ext = u.lastIndexOf('.') < 0 ? "" : u.substring(u.lastIndexOf('.') + 1);
        switch (ext) {
            case "xlsx": case "xls": case "xml": return 0;
            case "docx": case "doc": return 1;
            case "ppt": case "pptx": return 2;
            case "txt": return 3;
            case "pdf": return 4;
            case "jpg": case "jpeg": case "png": return 5;
            case "mp4": return 6;
            case "mp3": return 7;
            case "zip": case "rar": return 8;
            default: return 9;
        }
    }

    /** The answer's files as AnswerResourceVOSBean: the student's file and the teacher's corrected copy. */
    JsonArray answerFiles(JsonObject ans, boolean correctedOnly) {
        JsonArray out = new JsonArray();
        if (ans == null) {
            return out;
        }
        for (JsonObject f : Json.objects(ans.get("files"))) {
            JsonObject corrected = Json.child(f, "_corrected");
            if (correctedOnly && corrected == null) {
                continue;
            }
            JsonObject student = resource(f);
            student.addProperty("id", Json.lng(f, "id", 0));
            student.addProperty("type", fileType(Json.str(f, "url")));
            out.add(Json.obj("studentAnswerResourceVO", student,
                    "courseResourceVO", corrected == null ? null : resource(corrected)));
        }
        return out;
    }

    static String scoreStr(double score) {
        return new BigDecimal(String.valueOf(score)).stripTrailingZeros().toPlainString();
    }

    /** The student's answer as MyAnswerBean. */
    JsonObject myAnswer(JsonObject a, JsonObject ans) {
        JsonObject my = Json.obj("schoolAssignmentId", Json.lng(a, "id", -1), "status", answerStatus(a, ans),
                "markerResultStatus", 0, "markerResultTag", 0);
        if (ans != null) {
            my.add("studentAnswerResourceVOs", resources(ans.get("files")));
            my.add("answerResourceVOS", answerFiles(ans, true));
            if (Json.lng(ans, "status", 1) == 2) {
                my.addProperty("markerResultStatus", Json.lng(ans, "markerResultStatus", 0));
                my.addProperty("markerResultTag", Json.lng(ans, "markerResultTag", 0));
                if (ans.has("score")) {
                    my.addProperty("scoreStr", scoreStr(ans.get("score").getAsDouble()));
                }
                Json.put(my, "comment", Json.str(ans, "comment"));
            }
        } else {
            my.add("studentAnswerResourceVOs", new JsonArray());
            my.add("answerResourceVOS", new JsonArray());
        }
        return my;
    }

    /** Fields the student's list row and detail share. */
    JsonObject studentView(JsonObject a, long studentId) {
        JsonObject ans = answer(a, studentId);
        long unlock = Json.lng(a, "resourceUnlockTime", Json.lng(a, "endTime", 0));
        JsonObject v = Json.obj("id", Json.lng(a, "id", -1), "schoolId", Json.lng(a, "schoolId", 0),
                "schoolAssignmentName", Json.str(a, "schoolAssignmentName"),
                "schoolAssignmentType", Json.lng(a, "schoolAssignmentType", 1),
                "schoolAssignmentStatus", status(a), "status", status(a), "myAssignmentStatus", myStatus(a, ans),
                "subjectName", Json.str(a, "subjectName"), "subjectIconUrl", Json.str(a, "subjectIconUrl"),
                "startTime", Json.lng(a, "startTime", 0), "endTime", Json.lng(a, "endTime", 0),
                "allowDelay", Json.bool(a, "allowDelay"), "scoreSum", a.get("scoreSum"),
                "questionStatusExplain", Json.str(a, "questionStatusExplain"),
                "answerUnlock", st.now() >= unlock, "resourceUnlockTime", unlock,
                "courseResourceVO", resources(a.get("courseResourceVO")),
                "answerResourceVOs", resources(a.get("answerResourceVOs")),
                "myAnswer", myAnswer(a, ans));
        if (a.has("markType") && !a.get("markType").isJsonNull()) {
            v.addProperty("markType", Json.lng(a, "markType", 0));
        }
        JsonArray teachers = new JsonArray();
        teachers.add(teacherName(a));
        v.add("markerTeacherNames", teachers);
        return v;
    }

    // ---------------------------------------------------------------- student

    private Object count(Req q) {
        long uid = q.uid();
        int commit = 0;
        int mark = 0;
        for (JsonObject a : studentAssignments(uid)) {
            int s = myStatus(a, answer(a, uid));
            commit += s == 0 ? 1 : 0;
            mark += s == 1 ? 1 : 0;
        }
        int cards = 0;
        for (JsonObject c : cards(uid)) {
            cards += cardStatus(c) == 0 ? 1 : 0;
        }
        return Json.obj("answerCardForCommit", cards, "waitForCommit", commit, "waitForMark", mark);
    }

    /** status absent: every status; else the myAssignmentStatus asked for. */
    private Object studentList(Req q) {
        long uid = q.uid();
        String status = q.str("status");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : studentAssignments(uid)) {
            JsonObject v = studentView(a, uid);
            if (status == null || status.equals(Json.str(v, "myAssignmentStatus"))) {
                rows.add(v);
            }
        }
        return Json.page(rows, q.integer("offset", 0), q.integer("pageSize", 20));
    }

    private JsonObject ownAssignment(Req q, long id) {
        JsonObject a = assignment(id);
        if (!assignedTo(a, q.uid()) || status(a) == 0) {
            throw st.error(E_ASSIGNMENT, "作业不存在或已删除");
        }
        return a;
    }

    private Object studentDetail(Req q) {
        long uid = q.uid();
        JsonObject a = ownAssignment(q, q.needLong("assignmentId"));
        JsonObject v = studentView(a, uid);
        JsonArray classes = new JsonArray();
        for (JsonObject c : st.classes) {
            if (Json.contains(a, "_classIds", Json.lng(c, "classId", -1))) {
                classes.add(Json.str(c, "className"));
            }
        }
        v.add("relationLessonsOrClass", classes);
        JsonArray good = new JsonArray();
        for (JsonObject ans : st.homeworkAnswers) {
            if (Json.lng(ans, "_assignmentId", -1) == Json.lng(a, "id", -2) && Json.lng(ans, "status", 0) == 2
                    && Json.lng(ans, "markerResultTag", 0) == 1) {
                JsonObject u = st.userById(Json.lng(ans, "_studentId", -1));
                good.add(Json.obj("studentName", studentName(a, Json.lng(ans, "_studentId", -1)),
                        "studentPicUrl", u == null ? "" : Json.str(ServerState.vo(u), "avatar"),
                        "studentAnswerResourceVOs", resources(ans.get("files"))));
            }
        }
        v.add("goodAnswers", good);
        return v;
    }

    String studentName(JsonObject a, long studentId) {
        for (JsonObject s : roster(a)) {
            if (Json.lng(s, "id", -2) == studentId) {
                return Json.str(s, "name");
            }
        }
        return "";
    }

    /**
     * Stores the answer's files (each must be a file the server holds: an upload or a served file).
     * Allowed while the assignment takes answers: before its end, or after it when late answers are
     * allowed and nothing was handed in; a handed-in answer can be replaced until the end.
     */
    private Object submitAnswer(Req q) {
        JsonObject body = q.json() == null ? null : q.json().getAsJsonObject();
        if (body == null) {
            throw st.error(ServerState.E_PARAM, null);
        }
        long uid = q.uid();
        JsonObject a = ownAssignment(q, Json.lng(body, "schoolAssignmentId", -1));
        JsonObject ans = answer(a, uid);
        int s = answerStatus(a, ans);
        boolean open = s == 0 || s == 1 && st.now() < Json.lng(a, "endTime", 0);
        if (!open) {
            throw st.error(E_ASSIGNMENT, "作业已截止，不能提交");
        }
        List<JsonObject> files = Json.objects(body.get("studentAnswerResourceVOs"));
        if (files.isEmpty()) {
            throw st.error(ServerState.E_PARAM, "请上传作答文件");
        }
        JsonArray stored = new JsonArray();
        for (JsonObject f : files) {
            String url = Json.str(f, "url");
            if (url == null || !(url.startsWith(st.baseUrl + "files/") || url.startsWith(st.baseUrl + "oss/")) || fileSize(url) == 0) {
                throw st.error(ServerState.E_PARAM, "文件未上传：" + Json.str(f, "resourceName"));
            }
            stored.add(Json.obj("id", st.nextId(), "url", url, "resourceName", Json.str(f, "resourceName"),
                    "gmtModified", st.now()));
        }
        if (ans == null) {
            ans = Json.obj("_assignmentId", Json.lng(a, "id", -1), "_studentId", uid);
            st.homeworkAnswers.add(ans);
        }
        ans.addProperty("status", 1);
        ans.add("files", stored);
        ans.addProperty("submitTime", st.now());
        ans.addProperty("submitDelay", st.now() > Json.lng(a, "endTime", 0));
        return true;
    }

    /** Removes a completed or closed assignment from the student's lists. */
    private Object deleteAnswer(Req q) {
        long uid = q.uid();
        JsonObject a = ownAssignment(q, q.needLong("assignmentId"));
        if (myStatus(a, answer(a, uid)) < 2) {
            throw st.error(E_ASSIGNMENT, "作业未完成，不能删除");
        }
        Json.addTo(a, "_archivedBy", uid);
        return true;
    }

    // ---------------------------------------------------------------- answer cards

    List<JsonObject> cards(long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.answerCards) {
            if (Json.lng(c, "_userId", -1) == uid && !Json.bool(c, "_deleted")) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject c) -> Json.lng(c, "startTime", 0)).reversed());
        return out;
    }

    /** A card to commit whose time is over counts as closed (2). */
    int cardStatus(JsonObject c) {
        int s = (int) Json.lng(c, "questionStatus", 0);
        return s == 0 && st.now() > Json.lng(c, "endTime", Long.MAX_VALUE) ? 2 : s;
    }

    static String cardSign(String questionId, long userId, long userType) {
        return Auth.md5(questionId + ":" + userId + ":" + userType).substring(0, 16);
    }

    long userType(JsonObject user) {
        JsonObject codes = Json.child(st.settings, "userTypeCodes");
        return Json.lng(codes, Json.str(ServerState.vo(user), "userType"), 0);
    }

    /** status -1 all, 0 to commit, 1 completed, 2 closed (2 and 3). */
    private Object cardList(Req q) {
        long uid = q.uid();
        int status = q.integer("status", -1);
        long type = userType(q.user);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : cards(uid)) {
            int s = cardStatus(c);
            if (status < 0 || s == status || status == 2 && s == 3) {
                JsonObject v = Json.view(c);
                v.addProperty("questionStatus", s);
                v.addProperty("first", !Json.bool(c, "_opened"));
                v.addProperty("userId", uid);
                v.addProperty("userType", type);
                v.addProperty("sign", cardSign(Json.str(c, "questionIdStr"), uid, type));
                if (!c.has("score")) {
                    v.addProperty("score", -1);
                }
                rows.add(v);
            }
        }
        return Json.page(rows, q.integer("offset", 0), q.integer("pageSize", 20));
    }

    private Object deleteCard(Req q) {
        long relaId = q.needLong("relaId");
        for (JsonObject c : cards(q.uid())) {
            if (Json.lng(c, "relaId", -1) == relaId) {
                if (cardStatus(c) == 0) {
                    throw st.error(E_ASSIGNMENT, "答题卡未完成，不能删除");
                }
                c.addProperty("_deleted", true);
                return true;
            }
        }
        throw st.error(ServerState.E_NOT_FOUND, null);
    }

    /** The card's totals for the confirm dialog; the sign must be the one the card list gave. */
    private Object confirmCard(Req q) {
        String questionId = q.need("questionId");
        long userId = q.needLong("userId");
        long userType = q.lng("userType", -1);
        if (userId != q.uid() || !cardSign(questionId, userId, userType).equals(q.str("sign"))) {
            throw st.error(ServerState.E_SIGN, "答题卡签名错误");
        }
        for (JsonObject c : cards(userId)) {
            if (questionId.equals(Json.str(c, "questionIdStr"))) {
                c.addProperty("_opened", true);
                return Json.obj("scoreSum", c.get("scoreSum"), "questionNum", Json.lng(c, "questionNum", 0),
                        "answerTime", Json.lng(c, "answerTime", 0));
            }
        }
        throw st.error(ServerState.E_NOT_FOUND, null);
    }

    // ---------------------------------------------------------------- teacher

    private JsonObject teacherAssignment(Req q, long id) {
        JsonObject a = assignment(id);
        if (Json.lng(a, "_teacherId", -1) != q.uid()) {
            throw st.error(E_ASSIGNMENT, "作业不存在或已删除");
        }
        return a;
    }

    /** needSubmitNum, alreadySubmitNum, waitMarkerNum, alreadyMarkerNum and the four grade bands. */
    void putCounts(JsonObject v, JsonObject a) {
        int need = 0;
        int submitted = 0;
        int marked = 0;
        int[] bands = new int[5];
        for (JsonObject s : roster(a)) {
            need++;
            JsonObject ans = answer(a, Json.lng(s, "id", -1));
            if (ans != null) {
                submitted++;
                if (Json.lng(ans, "status", 1) == 2) {
                    marked++;
                    bands[(int) Math.max(0, Math.min(4, Json.lng(ans, "markerResultStatus", 0)))]++;
                }
            }
        }
        v.addProperty("needSubmitNum", need);
        v.addProperty("alreadySubmitNum", submitted);
        v.addProperty("waitMarkerNum", submitted - marked);
        v.addProperty("alreadyMarkerNum", marked);
        v.addProperty("outstandingNum", bands[1]);
        v.addProperty("goodNum", bands[2]);
        v.addProperty("passNum", bands[3]);
        v.addProperty("failedNum", bands[4]);
    }

    JsonObject teacherView(JsonObject a) {
        JsonObject v = Json.obj("id", Json.lng(a, "id", -1), "schoolId", Json.lng(a, "schoolId", 0),
                "schoolAssignmentName", Json.str(a, "schoolAssignmentName"),
                "schoolAssignmentType", Json.lng(a, "schoolAssignmentType", 1),
                "schoolAssignmentStatus", status(a), "status", status(a),
                "subjectName", Json.str(a, "subjectName"), "subjectIconUrl", Json.str(a, "subjectIconUrl"),
                "startTime", Json.lng(a, "startTime", 0), "endTime", Json.lng(a, "endTime", 0),
                "allowDelay", Json.bool(a, "allowDelay"), "scoreSum", a.get("scoreSum"));
        if (a.has("markType") && !a.get("markType").isJsonNull()) {
            v.addProperty("markType", Json.lng(a, "markType", 0));
        }
        putCounts(v, a);
        return v;
    }

    /** statusList "1,2" etc.; absent: every status. */
    private Object teacherList(Req q) {
        Set<String> statuses = Json.csv(q.str("statusList"));
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject a : st.homework) {
            if (Json.lng(a, "_teacherId", -1) == q.uid() && !Json.bool(a, "_deleted")) {
                mine.add(a);
            }
        }
        mine.sort(Comparator.comparingLong((JsonObject a) -> Json.lng(a, "startTime", 0)).reversed());
        for (JsonObject a : mine) {
            if (statuses.isEmpty() || statuses.contains(String.valueOf(status(a)))) {
                rows.add(teacherView(a));
            }
        }
        return Json.page(rows, q.integer("offset", 0), q.integer("pageSize", 20));
    }

    private Object teacherDetail(Req q) {
        JsonObject a = teacherAssignment(q, q.needLong("id"));
        JsonObject v = teacherView(a);
        long unlock = Json.lng(a, "resourceUnlockTime", Json.lng(a, "endTime", 0));
        v.addProperty("answerUnlock", st.now() >= unlock);
        v.addProperty("resourceUnlockTime", unlock);
        v.add("courseResourceVOs", resources(a.get("courseResourceVO")));
        v.add("answerResourceVOs", resources(a.get("answerResourceVOs")));
        JsonArray classes = new JsonArray();
        JsonArray names = new JsonArray();
        for (JsonObject c : st.classes) {
            if (Json.contains(a, "_classIds", Json.lng(c, "classId", -1))) {
                classes.add(Json.obj("classId", Json.lng(c, "classId", -1), "className", Json.str(c, "className")));
                names.add(Json.str(c, "className"));
            }
        }
        v.add("classInfoList", classes);
        v.add("targetNames", names);
        JsonArray markers = new JsonArray();
        markers.add(teacherName(a));
        v.add("markerUserNames", markers);
        v.add("gradeLevelMap", gradeLevels(a));
        v.addProperty("isVisible", true);
        return v;
    }

    /** The four bands, keyed by their names, with the score range (or share) each stands for. */
    JsonObject gradeLevels(JsonObject a) {
        boolean byScore = Json.lng(a, "markType", 0) == 1;
        double sum = byScore ? a.get("scoreSum").getAsDouble() : 100;
        String unit = byScore ? "" : "%";
        Map<String, double[]> bands = new LinkedHashMap<>();
        bands.put("优秀", new double[]{0.9, 1});
        bands.put("良好", new double[]{0.75, 0.9});
        bands.put("及格", new double[]{0.6, 0.75});
        bands.put("不及格", new double[]{0, 0.6});
        JsonObject out = new JsonObject();
        for (Map.Entry<String, double[]> b : bands.entrySet()) {
            out.addProperty(b.getKey(), scoreStr(b.getValue()[0] * sum) + unit + "," + scoreStr(b.getValue()[1] * sum) + unit);
        }
        return out;
    }

    /** [{schoolName, sectionName, classList: [{classId, className}]}], one entry per section. */
    private Object classList(Req q) {
        JsonObject a = teacherAssignment(q, q.needLong("id"));
        Map<String, JsonObject> sections = new LinkedHashMap<>();
        for (JsonObject c : st.classes) {
            if (Json.contains(a, "_classIds", Json.lng(c, "classId", -1))) {
                JsonObject school = st.school(Json.lng(c, "_schoolId", -1));
                String key = Json.lng(c, "_schoolId", -1) + "/" + Json.str(c, "sectionName");
                JsonObject section = sections.computeIfAbsent(key, k -> Json.obj(
                        "schoolName", school == null ? "" : Json.str(school, "schoolName"),
                        "sectionName", Json.str(c, "sectionName"), "classList", new JsonArray()));
                section.getAsJsonArray("classList").add(Json.obj("classId", Json.lng(c, "classId", -1),
                        "className", Json.str(c, "className")));
            }
        }
        return Json.array(new ArrayList<>(sections.values()));
    }

    /** answerStatus 0 not submitted, 1 to mark, 2 marked; classIdList narrows to those classes. */
    private Object studentAnswers(Req q) {
        JsonObject a = teacherAssignment(q, q.needLong("assignmentId"));
        int answerStatus = q.integer("answerStatus", 1);
        Set<String> classIds = Json.csv(q.str("classIdList"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : roster(a)) {
            if (!classIds.isEmpty() && !classIds.contains(Json.str(s, "classId"))) {
                continue;
            }
            long sid = Json.lng(s, "id", -1);
            JsonObject ans = answer(a, sid);
            int status = ans == null ? 0 : (int) Json.lng(ans, "status", 1);
            if (status != answerStatus) {
                continue;
            }
            JsonObject u = st.userById(sid);
            JsonObject row = Json.obj("schoolAssignmentId", Json.lng(a, "id", -1), "studentId", sid,
                    "studentName", Json.str(s, "name"),
                    "studentPicUrl", u == null ? "" : Json.str(ServerState.vo(u), "avatar"),
                    "schoolName", "", "sectionName", Json.str(s, "sectionName"), "className", Json.str(s, "className"),
                    "showSchool", false, "status", status, "scoreSum", a.get("scoreSum"),
                    "submitDelay", ans != null && Json.bool(ans, "submitDelay"),
                    "markerResultStatus", ans == null ? 0 : Json.lng(ans, "markerResultStatus", 0),
                    "markerResultTag", ans == null ? 0 : Json.lng(ans, "markerResultTag", 0),
                    "comment", ans == null ? null : Json.str(ans, "comment"),
                    "answerResourceVOS", answerFiles(ans, false));
            if (a.has("markType") && !a.get("markType").isJsonNull()) {
                row.addProperty("markType", Json.lng(a, "markType", 0));
            }
            if (ans != null && ans.has("score")) {
                row.add("score", ans.get("score"));
                row.addProperty("scoreStr", scoreStr(ans.get("score").getAsDouble()));
            }
            rows.add(row);
        }
        return Json.page(rows, q.integer("offset", 0), q.integer("pageSize", 20));
    }

    /**
     * Stores the marking of one answer: a score within 0..scoreSum (by score) or a level 1..4 (by
     * level), the good-answer flag, the comment, and the corrected copies of the files (each an
     * upload the server holds).
     */
    private Object mark(Req q) {
        JsonObject body = q.json() == null ? null : q.json().getAsJsonObject();
        if (body == null) {
            throw st.error(ServerState.E_PARAM, null);
        }
        JsonObject a = teacherAssignment(q, Json.lng(body, "schoolAssignmentId", -1));
        if (!a.has("markType") || a.get("markType").isJsonNull()) {
            throw st.error(E_ASSIGNMENT, "请先设置批阅方式");
        }
        if (status(a) >= 3) {
            throw st.error(E_ASSIGNMENT, "批阅时间已结束");
        }
        JsonObject ans = answer(a, Json.lng(body, "studentId", -1));
        if (ans == null) {
            throw st.error(E_ASSIGNMENT, "该学生未提交作业");
        }
        int level;
        Double score = null;
        if (Json.lng(a, "markType", 0) == 1) {
            double sum = a.get("scoreSum").getAsDouble();
            score = body.has("score") ? body.get("score").getAsDouble() : -1;
            if (score < 0 || score > sum) {
                throw st.error(ServerState.E_PARAM, "分数需在0到" + scoreStr(sum) + "之间");
            }
            double share = sum == 0 ? 0 : score / sum;
            level = share >= 0.9 ? 1 : share >= 0.75 ? 2 : share >= 0.6 ? 3 : 4;
        } else {
            level = (int) Json.lng(body, "markerResultStatus", 0);
            if (level < 1 || level > 4) {
                throw st.error(ServerState.E_PARAM, "请选择批阅等级");
            }
        }
        for (JsonObject given : Json.objects(body.get("answerResourceVOS"))) {
            JsonObject student = Json.child(given, "studentAnswerResourceVO");
            JsonObject corrected = Json.child(given, "courseResourceVO");
            String url = Json.str(corrected, "url");
            if (student == null || url == null) {
                continue;
            }
            for (JsonObject f : Json.objects(ans.get("files"))) {
                if (Json.lng(f, "id", -1) == Json.lng(student, "id", -2) && !url.equals(Json.str(f, "url"))) {
                    if (fileSize(url) == 0) {
                        throw st.error(ServerState.E_PARAM, "批注文件未上传");
                    }
                    f.add("_corrected", Json.obj("url", url, "resourceName", Json.str(f, "resourceName"),
                            "gmtCreated", st.now()));
                }
            }
        }
        ans.addProperty("status", 2);
        ans.addProperty("markerResultStatus", level);
        if (score != null) {
            ans.addProperty("score", score);
        }
        ans.addProperty("markerResultTag", Json.lng(body, "markerResultTag", 0) == 1 ? 1 : 0);
        Json.put(ans, "comment", Json.str(body, "comment"));
        ans.addProperty("markedTime", st.now());
        return true;
    }

    /** markType 0 by level, 1 by score out of scoreSum (1 to 9999, one decimal). */
    private Object updateMarkType(Req q) {
        JsonObject a = teacherAssignment(q, q.needLong("assignmentId"));
        int type = q.integer("markType", -1);
        if (type != 0 && type != 1) {
            throw st.error(ServerState.E_PARAM, "批阅方式错误");
        }
        if (a.has("markType") && !a.get("markType").isJsonNull() && hasMarks(a)) {
            throw st.error(E_ASSIGNMENT, "已有批阅结果，不能修改批阅方式");
        }
        a.addProperty("markType", type);
        if (type == 1) {
            double sum = new BigDecimal(q.need("scoreSum").trim()).doubleValue();
            if (sum < 1 || sum > 9999 || Math.round(sum * 10) != sum * 10) {
                throw st.error(ServerState.E_PARAM, "总分需在1到9999之间，最多一位小数");
            }
            a.addProperty("scoreSum", sum);
        }
        return true;
    }

    boolean hasMarks(JsonObject a) {
        for (JsonObject ans : st.homeworkAnswers) {
            if (Json.lng(ans, "_assignmentId", -1) == Json.lng(a, "id", -2) && Json.lng(ans, "status", 0) == 2) {
                return true;
            }
        }
        return false;
    }

    /** Withdraws an assignment that has not ended; its students see it closed. */
    private Object cancel(Req q) {
        JsonObject a = teacherAssignment(q, q.needLong("assignmentId"));
        if (status(a) > 1) {
            throw st.error(E_ASSIGNMENT, "作业已截止，不能撤销");
        }
        a.addProperty("_cancelled", true);
        a.addProperty("questionStatusExplain", "老师已撤销该作业");
        return true;
    }

    /** Reminds the students who have not handed in, once a day; the reminders are recorded. */
    private Object remind(Req q) {
        JsonObject a = teacherAssignment(q, q.needLong("assignmentId"));
        if (status(a) != 1) {
            throw st.error(E_ASSIGNMENT, "作业不在进行中");
        }
        String today = st.today();
        if (today.equals(Json.str(a, "_remindedOn"))) {
            throw st.error(E_REMINDED, "今天已经催交过了");
        }
        JsonArray reminded = new JsonArray();
        for (JsonObject s : roster(a)) {
            if (answer(a, Json.lng(s, "id", -1)) == null) {
                reminded.add(Json.lng(s, "id", -1));
            }
        }
        a.addProperty("_remindedOn", today);
        a.add("_reminded", reminded);
        return true;
    }

    /** Lets students hand in after the end, during the marking days. */
    private Object allowDelay(Req q) {
        JsonObject a = teacherAssignment(q, q.needLong("assignmentId"));
        if (Json.bool(a, "allowDelay")) {
            throw st.error(E_DELAYED, "已允许延交");
        }
        if (status(a) != 2) {
            throw st.error(E_ASSIGNMENT, "作业未截止，不需要延交");
        }
        a.addProperty("allowDelay", true);
        return true;
    }

    /** Deletes an ended or cancelled assignment. */
    private Object deleteAssignment(Req q) {
        JsonObject a = teacherAssignment(q, q.needLong("id"));
        if (status(a) < 3) {
            throw st.error(E_ASSIGNMENT, "作业未结束，不能删除");
        }
        a.addProperty("_deleted", true);
        return true;
    }
}
