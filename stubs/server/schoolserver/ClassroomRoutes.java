// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import static schoolserver.ServerState.vo;

/**
 * Classroom API (envelope {"code":"0","data":…}): the web bundle version check, and the room
 * calls of a classroom user. The lesson's (or course's) roomId with its studentRoomCode is the
 * room token; exchangetoken turns it, for a member of the course, into a classroom user whose
 * token the other calls carry (headers userId, token, roomId). Rooms take their template, play
 * tool, chat room and notices from the seed's "classrooms"; their subject and times from the
 * lesson.
 */
final class ClassroomRoutes {
    static final String E_ROOM_TOKEN = "50010-room-0001";
    static final String E_NOT_MEMBER = "50010-room-0002";
    static final int STUDENT = 1;
    static final int TEACHER = 2;

    private final ServerState st;

    private ClassroomRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st) {
        ClassroomRoutes c = new ClassroomRoutes(st);
        r.classroom("GET", "public/common/version", c::version);
        r.classroom("POST", "api/classroom/exchangetoken", c::exchangeToken);
        r.classroom("GET", "api/classroom/roominfo", c::roomInfo);
        r.classroom("GET", "api/classroom/usertype", c::userType);
        r.classroom("POST", "api/classroom/chatroom", c::chatRoom);
        r.classroom("GET", "api/classroom/notice/query", c::notices);
        r.classroom("POST", "api/classroom/notice/reply", c::replyNotice);
        r.classroom("GET", "api/classroom/points", c::points);
        r.classroom("POST", "api/classroom/points/add", c::addPoints);
        r.classroom("POST", "api/classroom/keypoint/add", c::addKeyPoint);
        r.classroom("GET", "api/common/oss/token", c::ossToken);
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

    // ---------------------------------------------------------------- rooms and members

    /** The lesson, else the course, whose roomId is roomId. */
    private JsonObject roomOwner(String roomId) {
        for (JsonObject l : st.lessons) {
            if (roomId.equals(Json.str(l, "roomId"))) {
                return l;
            }
        }
        for (JsonObject c : st.courses) {
            if (roomId.equals(Json.str(c, "roomId"))) {
                return c;
            }
        }
        return null;
    }

    private JsonObject courseOf(JsonObject owner) {
        return owner.has("courseId") ? ScheduleRoutes.course(st, Json.lng(owner, "courseId", -1)) : owner;
    }

    /** The seed's classroom entry of the room ({} when it has none). */
    private JsonObject classroom(String roomId) {
        for (JsonObject c : st.classrooms) {
            if (roomId.equals(Json.str(c, "roomId"))) {
                return c;
            }
        }
        return new JsonObject();
    }

    /** The user's identity in the room's course: 2 the teacher, 1 a student, 0 none. */
    private int identity(JsonObject course, long userId) {
        if (course == null) {
            return 0;
        }
        if (Json.lng(course, "_teacherId", -1) == userId) {
            return TEACHER;
        }
        return Json.contains(course, "_studentIds", userId) ? STUDENT : 0;
    }

    /** The classroom session of the headers token/userId, for the roomId header; else E_TOKEN. */
    private JsonObject session(Req q) {
        JsonObject s = q.header("token") == null ? null : st.classroomSessions.get(q.header("token"));
        if (s == null || !String.valueOf(Json.lng(s, "userId", -1)).equals(q.header("userId"))
                || !Json.str(s, "roomId").equals(q.header("roomId"))) {
            throw st.error(ServerState.E_TOKEN, null);
        }
        return s;
    }

    private void record(String kind, JsonObject entry) {
        entry.addProperty("time", st.now());
        st.classroomRecords.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
    }

    // ---------------------------------------------------------------- routes

    /**
     * KCUser of the member userNo for the room token (header and field "token" = the room's
     * studentRoomCode); a new classroom token each time.
     */
    private Object exchangeToken(Req q) {
        String roomId = q.need("roomId");
        JsonObject owner = roomOwner(roomId);
        if (owner == null || !q.need("token").equals(Json.str(owner, "studentRoomCode"))) {
            throw st.error(E_ROOM_TOKEN, "教室口令无效");
        }
        long userId = q.needLong("userNo");
        JsonObject user = st.userById(userId);
        int identity = identity(courseOf(owner), userId);
        if (user == null || identity == 0) {
            throw st.error(E_NOT_MEMBER, "你不在本课程中，无法进入教室");
        }
        String token = "CR" + ServerState.randomHex(12);
        st.classroomSessions.put(token, Json.obj("userId", userId, "roomId", roomId, "identity", identity));
        String nickname = q.str("nickname") != null ? q.str("nickname") : Json.str(vo(user), "personName");
        st.roomEntries.add(Json.obj("roomId", roomId, "token", q.need("token"), "userId", userId,
                "nickname", nickname, "time", st.now()));
        return Json.obj("userId", userId, "token", token, "nickname", nickname, "identity", identity,
                "portrait", Json.str(vo(user), "avatar"), "webrtcUserId", userId);
    }

    /** RoomInfo: subject and times from the lesson (or course), the rest from the classroom seed. */
    private Object roomInfo(Req q) {
        JsonObject s = session(q);
        String roomId = Json.str(s, "roomId");
        JsonObject owner = roomOwner(roomId);
        JsonObject room = classroom(roomId);
        JsonObject info = Json.obj("roomId", Long.parseLong(roomId),
                "subject", Json.str(owner, owner.has("lessonName") ? "lessonName" : "courseName"),
                "startTime", Json.lng(owner, "lessonStartTime", 0), "endTime", Json.lng(owner, "lessonEndTime", 0),
                "templateId", Json.lng(room, "templateId", 3), "playTool", Json.lng(room, "playTool", 2),
                "appId", Json.lng(room, "appId", 0), "channelKey", Json.str(room, "channelKey"),
                "roomRemark", Json.str(room, "roomRemark"));
        return info;
    }

    /** The identity (1 student, 2 teacher) of queryUserId in the room; not found for others. */
    private Object userType(Req q) {
        JsonObject s = session(q);
        long queryUserId = q.needLong("queryUserId");
        int identity = identity(courseOf(roomOwner(Json.str(s, "roomId"))), queryUserId);
        if (identity == 0) {
            throw st.error(ServerState.E_NOT_FOUND, "用户不在教室中");
        }
        return identity;
    }

    /** IMUser: the chat user (the classroom user), its IM token "<userId>@…" and the chat room. */
    private Object chatRoom(Req q) {
        JsonObject s = session(q);
        String roomId = q.need("roomId");
        if (!roomId.equals(Json.str(s, "roomId"))) {
            throw st.error(ServerState.E_PARAM, "roomId 与教室不符");
        }
        String chatRoomId = Json.str(classroom(roomId), "chatRoomId");
        String imUid = String.valueOf(Json.lng(s, "userId", -1));
        return Json.obj("imUid", imUid, "token", imUid + "@" + ServerState.randomHex(8),
                "chatRoomId", chatRoomId != null ? chatRoomId : "chat-" + roomId);
    }

    /** NoticeListBack of the room's notices. */
    private Object notices(Req q) {
        JsonObject s = session(q);
        JsonArray list = new JsonArray();
        for (JsonObject n : Json.objects(classroom(Json.str(s, "roomId")).get("notices"))) {
            list.add(Json.view(n));
        }
        return Json.obj("list", list);
    }

    /** Records that the user read the notice noticeId of the room; unknown notices are refused. */
    private Object replyNotice(Req q) {
        JsonObject s = session(q);
        long noticeId = q.needLong("noticeId");
        boolean known = false;
        for (JsonObject n : Json.objects(classroom(Json.str(s, "roomId")).get("notices"))) {
            known |= Json.lng(n, "id", -1) == noticeId;
        }
        if (!known) {
            throw st.error(ServerState.E_NOT_FOUND, "公告不存在");
        }
        record("noticeReply", Json.obj("roomId", Json.str(s, "roomId"), "userId", Json.lng(s, "userId", -1),
                "noticeId", noticeId));
        return null;
    }

    /** The points of type pointType the user received in the room. */
    private Object points(Req q) {
        JsonObject s = session(q);
        int type = q.integer("pointType", 1);
        long total = 0;
        for (JsonObject p : st.classroomRecords.getOrDefault("points", new ArrayList<>())) {
            if (Json.str(p, "roomId").equals(Json.str(s, "roomId")) && Json.lng(p, "pointUserId", -1) == Json.lng(s, "userId", -2)
                    && Json.lng(p, "pointType", -1) == type) {
                total += Json.lng(p, "points", 0);
            }
        }
        return total;
    }

    /** Gives points of pointType to pointUserId, a member of the room. */
    private Object addPoints(Req q) {
        JsonObject s = session(q);
        long to = q.needLong("pointUserId");
        int points = q.integer("points", 1);
        if (identity(courseOf(roomOwner(Json.str(s, "roomId"))), to) == 0 || points <= 0) {
            throw st.error(ServerState.E_PARAM, "无法给该用户加分");
        }
        record("points", Json.obj("roomId", Json.str(s, "roomId"), "fromUserId", Json.lng(s, "userId", -1),
                "pointUserId", to, "pointType", q.integer("pointType", 2), "points", points));
        return null;
    }

    /** Keeps the picture fileUrl as a key point of the user's lesson. */
    private Object addKeyPoint(Req q) {
        JsonObject s = session(q);
        record("keyPoint", Json.obj("roomId", Json.str(s, "roomId"), "userId", Json.lng(s, "userId", -1),
                "fileUrl", q.need("fileUrl")));
        return null;
    }

    /** OssBack: a grant to upload one room file (see FileRoutes.grantUpload). */
    private Object ossToken(Req q) {
        JsonObject s = session(q);
        String fileName = q.need("fileName").replaceAll("[^A-Za-z0-9._-]", "_");
        return FileRoutes.grantUpload(st, Json.lng(s, "userId", -1), q.str("fileType") == null ? "4" : q.str("fileType"), fileName);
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
