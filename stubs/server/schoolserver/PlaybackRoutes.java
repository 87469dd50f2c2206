// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lesson replays (k12 and bsaas twins): the playbacks of a lesson with their mark points, the
 * Aliyun play voucher of a video, watch records (start watch → watchId, minutes reported on it)
 * and the recorded-course progress the player uploads. The videos come from the seed's
 * "playbacks" key; a video's "_duration" (seconds) is what the voucher carries and what counts as
 * watched (90 % of it reached).
 *
 * <p>Tests read what the app sent through {@link #of(SchoolServer)}: {@link #watches()} and
 * {@link #progressUploads()}.
 */
public final class PlaybackRoutes {
    private static final Map<String, PlaybackRoutes> BY_SERVER = new ConcurrentHashMap<>();

    private final ServerState st;
    /** lessonId → videos as seeded. */
    private final Map<Long, List<JsonObject>> videos = new ConcurrentHashMap<>();
    /** {watchId, userId, resourceId, serialNumber, startedAt, watchTime, reports:[minutes…]}. */
    private final List<JsonObject> watches = new ArrayList<>();
    /** One entry per upload: {userId, reports:[{resourceId, resourceProgress, resourceTotalTime}…]}. */
    private final List<JsonObject> uploads = new ArrayList<>();
    /** "userId/resourceId" → the last progress reported. */
    private final Map<String, JsonObject> progress = new ConcurrentHashMap<>();

    private PlaybackRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st, Path seedFile) {
        PlaybackRoutes p = new PlaybackRoutes(st);
        p.load(seedFile);
        BY_SERVER.put(st.baseUrl, p);
        r.authTwin("GET", "admin/courseResource/getPlaybacks", p::playbacks);
        r.auth("GET", "k12/common/aliyun/vod/getPlayVoucher", p::playVoucher);
        r.authTwin("GET", "admin/recordCourse/start/watch", p::startWatch);
        r.authTwin("GET", "admin/recordCourse/pull/watchTime", p::watchTime);
        r.authTwin("POST", "front/course/materials/updateProgress", p::updateProgress);
    }

    /** The replay records of a running server. */
    public static PlaybackRoutes of(SchoolServer server) {
        return BY_SERVER.get(server.url());
    }

    private void load(Path seedFile) {
        try {
            JsonElement root = new JsonParser().parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
            root = Seed.resolve(root, st.baseUrl);
            for (JsonObject lesson : Json.objects(root.getAsJsonObject().get("playbacks"))) {
                List<JsonObject> list = Json.objects(lesson.get("videos"));
                for (JsonObject v : list) {
                    String url = Json.str(v, "url");
                    if (url != null && url.startsWith(st.baseUrl + "files/")) {
                        Path file = st.filesDir.resolve(url.substring((st.baseUrl + "files/").length()).replaceAll("\\?.*", ""));
                        if (Files.isRegularFile(file)) {
                            v.addProperty("fileSize", Files.size(file));
                        }
                    }
                }
                videos.put(Json.lng(lesson, "lessonId", -1), list);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- records for tests

    /** Watch records, oldest first (copies). */
    public List<JsonObject> watches() {
        synchronized (st) {
            return st.copies(watches);
        }
    }

    /** Forgets the watch records and progress (a test's fresh start). */
    public void clear() {
        synchronized (st) {
            watches.clear();
            uploads.clear();
            progress.clear();
        }
    }

    /** Progress uploads, oldest first (copies). */
    public List<JsonObject> progressUploads() {
        synchronized (st) {
            return st.copies(uploads);
        }
    }

    // ---------------------------------------------------------------- access

    private JsonObject lesson(long lessonId) {
        for (JsonObject l : st.lessons) {
            if (Json.lng(l, "lessonId", -1) == lessonId) {
                return l;
            }
        }
        return null;
    }

    /** The lesson when the user studies (or teaches) its course on this platform; else refused. */
    private JsonObject allowedLesson(Req q, long lessonId) {
        JsonObject lesson = lesson(lessonId);
        JsonObject course = lesson == null ? null : ScheduleRoutes.course(st, Json.lng(lesson, "courseId", -1));
        if (course == null || Json.bool(course, "_bsaas") != q.bsaas()) {
            throw st.error(ServerState.E_NOT_FOUND, "课节不存在");
        }
        long uid = q.uid();
        boolean teaches = Json.lng(lesson, "_teacherId", Json.lng(course, "_teacherId", -1)) == uid
                || Json.contains(lesson, "_assistantIds", uid);
        if (!teaches && !Json.contains(course, "_studentIds", uid)) {
            throw st.error(ServerState.E_NOT_FOUND, "未加入该课程，无法观看回放");
        }
        return lesson;
    }

    /** The video with this id among the lessons the user may watch; else refused. */
    private JsonObject allowedVideo(Req q, long resourceId) {
        for (Map.Entry<Long, List<JsonObject>> e : videos.entrySet()) {
            for (JsonObject v : e.getValue()) {
                if (Json.lng(v, "id", -1) == resourceId) {
                    allowedLesson(q, e.getKey());
                    return v;
                }
            }
        }
        throw st.error(ServerState.E_NOT_FOUND, "回放视频不存在");
    }

    // ---------------------------------------------------------------- handlers

    /** VideoInfo list of a finished lesson: the user's progress and watched flag; mark points on request. */
    private Object playbacks(Req q) {
        JsonObject lesson = allowedLesson(q, q.needLong("lessonId"));
        boolean marks = q.bool("showKeyBlackboardFlag", false);
        JsonArray out = new JsonArray();
        if (ScheduleRoutes.status(st, lesson) != ScheduleRoutes.FINISHED) {
            return out;
        }
        for (JsonObject v : videos.getOrDefault(Json.lng(lesson, "lessonId", -1), List.of())) {
            JsonObject view = Json.view(v);
            JsonObject done = progress.get(q.uid() + "/" + Json.lng(v, "id", -1));
            long seconds = done == null ? 0 : Json.lng(done, "resourceProgress", 0);
            long duration = Json.lng(v, "_duration", 0);
            view.addProperty("resourceProgress", seconds);
            view.addProperty("hasWatch", duration > 0 && seconds * 10 >= duration * 9);
            if (!marks) {
                view.remove("keyBlackboard");
            }
            out.add(view);
        }
        return out;
    }

    /** The Aliyun play auth of a lesson's video: Base64 JSON with VideoMeta (Duration in seconds). */
    private Object playVoucher(Req q) {
        JsonObject lesson = allowedLesson(q, q.needLong("lessonId"));
        String videoId = q.need("videoId");
        for (JsonObject v : videos.getOrDefault(Json.lng(lesson, "lessonId", -1), List.of())) {
            if (videoId.equals(Json.str(v, "videoId"))) {
                JsonObject meta = Json.obj("VideoId", videoId, "Title", Json.str(v, "resourceName"),
                        "Duration", Json.lng(v, "_duration", 0), "CoverURL", Json.str(v, "facadePictureUrl"),
                        "Status", "Normal");
                JsonObject auth = Json.obj("VideoMeta", meta, "PlayDomain", st.baseUrl,
                        "AccessKeyId", "STS." + ServerState.randomHex(8), "AccessKeySecret", ServerState.randomHex(16),
                        "SecurityToken", ServerState.randomHex(16), "Region", "cn-shanghai",
                        "AuthInfo", Json.obj("ExpireTime", st.now() + 30 * 60_000L, "UserId", q.uid()).toString());
                return Json.GSON.toJsonTree(Base64.getEncoder().encodeToString(auth.toString().getBytes(StandardCharsets.UTF_8)));
            }
        }
        throw st.error(ServerState.E_NOT_FOUND, "回放视频不存在");
    }

    /** Opens a watch record of a video; the answer is its watchId. */
    private Object startWatch(Req q) {
        JsonObject video = allowedVideo(q, q.needLong("resourseId"));
        String serial = q.str("serialNumber");
        if (serial != null && !serial.equals(Json.str(video, "serialNumber"))) {
            throw st.error(ServerState.E_PARAM, "系列编号不符");
        }
        long watchId = st.nextId();
        watches.add(Json.obj("watchId", watchId, "userId", q.uid(), "resourceId", Json.lng(video, "id", -1),
                "serialNumber", serial, "startedAt", st.now(), "watchTime", 0, "reports", new JsonArray()));
        return Json.GSON.toJsonTree(watchId);
    }

    /** The minutes watched so far on one of the user's watch records. */
    private Object watchTime(Req q) {
        long watchId = q.needLong("watchId");
        int minutes = q.integer("watchTime", -1);
        if (minutes < 0) {
            throw st.error(ServerState.E_PARAM, "观看时长无效");
        }
        for (JsonObject w : watches) {
            if (Json.lng(w, "watchId", -1) == watchId && Json.lng(w, "userId", -2) == q.uid()) {
                w.addProperty("watchTime", minutes);
                w.getAsJsonArray("reports").add(minutes);
                return null;
            }
        }
        throw st.error(ServerState.E_NOT_FOUND, "观看记录不存在");
    }

    /** Progress (seconds) and length of the videos the user played, kept per user and video. */
    private Object updateProgress(Req q) {
        JsonElement body = q.json();
        if (body == null || !body.isJsonArray()) {
            throw st.error(ServerState.E_PARAM, "缺少进度");
        }
        List<JsonObject> reports = Json.objects(body);
        for (JsonObject r : reports) {
            allowedVideo(q, Json.lng(r, "resourceId", -1));
        }
        JsonArray kept = new JsonArray();
        for (JsonObject r : reports) {
            JsonObject p = Json.obj("resourceId", Json.lng(r, "resourceId", -1),
                    "resourceProgress", Math.max(0, Json.lng(r, "resourceProgress", 0)),
                    "resourceTotalTime", Json.lng(r, "resourceTotalTime", 0));
            progress.put(q.uid() + "/" + Json.lng(p, "resourceId", -1), p);
            kept.add(p);
        }
        uploads.add(Json.obj("userId", q.uid(), "reports", kept, "at", st.now()));
        return null;
    }
}
