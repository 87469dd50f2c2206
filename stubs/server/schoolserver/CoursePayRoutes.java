// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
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
 * Course detail, buying and paying, orders and study reports: the course-centre detail (k12 and
 * bsaas), can-buy, audition join, registration at another organisation, buy course (an unpaid
 * order), the online pay page, order status, my orders (and refunds), order detail and close,
 * lesson reports with their detail and status, and the pay gateway both pay channels call.
 * <p>
 * Its seed lives under the top-level key "coursePay": more schools, courses, lessons and orders
 * (added to the shared lists), the study-report records ("reports", one per lesson and student)
 * and "settings". Orders follow the app's codes: itemOrderStatus 0 unpaid, 1 paid, -1 closed,
 * 2 refunded; a refund record ("_refund") has refundStatus -1 refunding, 0 refunded, 2 closed.
 * Nothing here pays an order: only SchoolServer.payOrder (a gateway's notice) does.
 */
final class CoursePayRoutes {
    /** Order states (OrderDetail.itemOrderStatus). */
    static final int UNPAID = 0;
    static final int PAID = 1;
    static final int CLOSED = -1;
    static final int REFUNDED = 2;
    /** The gateway's answer codes (TagCode). */
    static final String GATEWAY_OK = "00000000";
    static final String GATEWAY_BAD_PARAMS = "10000400";
    static final String GATEWAY_BAD_APP = "10000403";
    static final String GATEWAY_NO_ORDER = "10000404";
    static final String GATEWAY_NOT_PAYABLE = "10000409";

    private final ServerState st;
    private JsonObject settings = new JsonObject();
    /** Study-report records: {lessonId, _userId, attend: [[in, out]…], focus, cards: [1 right | 2 wrong | 3 empty…]}. */
    private final List<JsonObject> reports = new ArrayList<>();

    private CoursePayRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st) {
        CoursePayRoutes c = new CoursePayRoutes(st);
        c.load(Json.child(st.seed, "coursePay"));
        r.authTwin("GET", "front/student/course/courseDetailMarketPageInit", c::courseDetail);
        r.auth("POST", "k12/front/student/course/canBuyFrontCourse", c::canBuy);
        r.auth("POST", "k12/front/student/course/auditionCourseJoin", c::joinAudition);
        r.auth("POST", "k12/front/buycourse/registerOrgInfo", c::registerOrgInfo);
        r.auth("POST", "k12/front/student/course/buyCourse", c::buyCourse);
        r.auth("POST", "k12/front/student/course/onlinePayPageInit", c::payPage);
        r.auth("GET", "k12/front/student/course/queryItemOrderStatus", c::orderStatus);
        r.auth("POST", "k12/front/user/order/myOrderList", c::myOrders);
        r.auth("GET", "k12/front/user/order/myOrderDetailPageInit", c::orderDetail);
        r.auth("POST", "k12/front/user/order/closeOrder", c::closeOrder);
        r.auth("POST", "k12/front/lesson/report", c::lessonReports);
        r.auth("GET", "k12/front/student/lesson/report/detail", c::reportDetail);
        r.auth("GET", "k12/lesson/report/status", c::reportStatus);
        // The pay gateway (payGatewayUrl for Alipay, ServerConfig.ApiUrl.PAY_WECHAT for WeChat).
        r.rawPrefix("GET", "api8/s0", c::gateway);
        r.rawPrefix("GET", "api8b/s0", c::gateway);
    }

    private void load(JsonObject seed) {
        if (seed == null) {
            return;
        }
        if (seed.has("settings")) {
            settings = seed.getAsJsonObject("settings");
        }
        st.schools.addAll(Json.objects(seed.get("schools")));
        st.courses.addAll(Json.objects(seed.get("courses")));
        st.lessons.addAll(Json.objects(seed.get("lessons")));
        st.orders.addAll(Json.objects(seed.get("orders")));
        reports.addAll(Json.objects(seed.get("reports")));
    }

    // ---------------------------------------------------------------- courses

    private JsonObject course(long id) {
        JsonObject c = ScheduleRoutes.course(st, id);
        if (c == null) {
            throw st.error(ServerState.E_NOT_FOUND, "课程不存在");
        }
        return c;
    }

    /** The school that runs the course: "_orgSchoolId" when another organisation runs it, else the selling school. */
    static JsonObject orgOf(ServerState st, JsonObject course) {
        return st.school(Json.lng(course, "_orgSchoolId", Json.lng(course, "_schoolId", -1)));
    }

    private static boolean joined(JsonObject course, long uid) {
        return Json.contains(course, "_studentIds", uid);
    }

    private static boolean auditionJoined(JsonObject course, long uid) {
        return Json.contains(course, "_auditionUserIds", uid);
    }

    /** Why the course cannot be sold now, or null when it can. */
    private String noSellReason(JsonObject course) {
        if (Json.bool(course, "_deleted")) {
            return "课程已删除";
        }
        if (!Json.bool(course, "_onSale")) {
            return "该课程暂未开放报名";
        }
        long stop = Json.lng(course, "itemStopBuyTime", 0);
        if (stop > 0 && stop < st.now()) {
            return "报名已截止";
        }
        if (soldOut(course)) {
            return "课程已售罄";
        }
        return null;
    }

    private static boolean soldOut(JsonObject course) {
        long max = Json.lng(course, "_maxStudents", 0);
        return max > 0 && course.has("_studentIds") && course.getAsJsonArray("_studentIds").size() >= max;
    }

    /** Names of the course's grade at the school selling it. */
    private List<String> sectionNames(JsonObject course) {
        JsonObject school = st.school(Json.lng(course, "_schoolId", -1));
        List<String> out = new ArrayList<>();
        for (JsonObject s : Json.objects(school == null ? null : school.get("sections"))) {
            if (Json.lng(s, "id", -1) == Json.lng(course, "sectionId", -2)) {
                out.add(Json.str(s, "sectionName"));
            }
        }
        return out;
    }

    /** A catalogue row (the app's Course as a lesson): the lesson's flags for this user. */
    private JsonObject lessonRow(JsonObject lesson, JsonObject course, JsonObject user) {
        JsonObject l = ScheduleRoutes.lessonView(st, lesson, user);
        long uid = idOf(user);
        JsonObject row = Json.obj("lessonId", l.get("lessonId"), "lessonName", l.get("lessonName"),
                "orderNum", l.get("lessonOrderNum"), "startTime", l.get("lessonStartTime"),
                "teacherName", l.get("teacherName"), "status", l.get("lessonStatus"),
                "courseType", Json.lng(course, "courseType", 0), "replayType", l.get("replayType"),
                "roomId", l.get("roomId"), "studentRoomCode", l.get("studentRoomCode"),
                "classreportUrl", l.get("classreportUrl"), "isAudition", l.get("isAudition"),
                "userId", l.get("userId"), "nickName", l.get("nickName"), "portrait", l.get("portrait"),
                "lessonStudyStatus", Json.contains(lesson, "_joinedUserIds", uid) ? 2 : 0);
        boolean member = joined(course, uid) || auditionJoined(course, uid);
        for (String flag : new String[]{"canJoinClass", "canSeeData", "canSeeVideo", "canSeeFile"}) {
            row.addProperty(flag, member && Json.bool(l, flag));
        }
        return row;
    }

    /** CenterDetailBack: the course as CourseDetail (catalogue grouped by subject) and the next lesson. */
    private Object courseDetail(Req q) {
        JsonObject course = course(q.needLong("courseId"));
        if (Json.bool(course, "_bsaas") != q.bsaas()) {
            throw st.error(ServerState.E_NOT_FOUND, "课程不存在");
        }
        long uid = q.uid();
        JsonObject v = CourseRoutes.courseView(st, course, q.user);
        JsonObject next = v.has("nextLessonVo") ? v.remove("nextLessonVo").getAsJsonObject() : null;
        JsonObject org = orgOf(st, course);
        v.addProperty("platformId", Json.lng(org, "platformId", 0));
        v.addProperty("schoolName", Json.str(org, "schoolName"));
        String reason = noSellReason(course);
        v.addProperty("canSellFront", reason == null);
        v.addProperty("itemCanSellFront", reason == null);
        v.addProperty("noSellFrontReason", reason);
        v.addProperty("deleted", Json.bool(course, "_deleted"));
        v.addProperty("soldOut", soldOut(course));
        v.addProperty("isAuditionJoin", auditionJoined(course, uid));
        JsonArray sections = new JsonArray();
        for (String name : sectionNames(course)) {
            sections.add(name);
        }
        v.add("sectionNameList", sections);
        List<JsonObject> lessons = ScheduleRoutes.lessonsOf(st, Json.lng(course, "id", -1));
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject l : lessons) {
            String subject = Json.str(l, "subjectName") != null ? Json.str(l, "subjectName") : Json.str(course, "subjectName");
            groups.computeIfAbsent(subject, k -> new JsonArray()).add(lessonRow(l, course, q.user));
        }
        JsonArray groupList = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            groupList.add(Json.obj("groupName", g.getKey(), "subjectName", g.getKey(),
                    "lessonCount", g.getValue().size(), "lessonList", g.getValue()));
        }
        v.add("lessonGroupList", groupList);
        if (!lessons.isEmpty()) {
            v.addProperty("startTime", Json.lng(lessons.get(0), "lessonStartTime", 0));
            v.addProperty("endTime", Json.lng(lessons.get(lessons.size() - 1), "lessonEndTime", 0));
        }
        boolean member = joined(course, uid) || auditionJoined(course, uid);
        return Json.obj("courseVo", v, "nextLessonVo", member ? next : null);
    }

    /** CanBuyInfo: false with the order's id while an unpaid order of the course is open. */
    private Object canBuy(Req q) {
        JsonObject course = course(q.needLong("courseId"));
        JsonObject open = openOrder(q.uid(), Json.lng(course, "id", -1));
        if (open != null) {
            return Json.obj("canBuy", false, "existOrderId", Json.lng(open, "orderId", 0));
        }
        return Json.obj("canBuy", !joined(course, q.uid()) && noSellReason(course) == null, "existOrderId", 0);
    }

    /** AuditionResult: joins the user to an audition course, or says why not. */
    private Object joinAudition(Req q) {
        JsonObject course = course(q.needLong("courseId"));
        long uid = q.uid();
        if (!Json.bool(course, "isAudition")) {
            return Json.obj("joinResult", false, "checkMsg", "该课程不支持试听");
        }
        if (joined(course, uid)) {
            return Json.obj("joinResult", false, "checkMsg", "你已报名该课程，无需试听");
        }
        JsonObject org = orgOf(st, course);
        if (Json.lng(org, "id", -1) != Json.lng(q.user, "_schoolId", -2) && !registeredAt(q.user, org)) {
            return Json.obj("joinResult", false, "checkMsg", "请先完成机构注册");
        }
        Json.addTo(course, "_auditionUserIds", uid);
        return Json.obj("joinResult", true);
    }

    /** Registrations at other organisations are kept in the user's "_orgRegistrations" (see OrgRegisterRoutes). */
    private static boolean registeredAt(JsonObject user, JsonObject org) {
        return OrgRegisterRoutes.registeredWith(user, Json.lng(org, "id", -1));
    }

    /** RegisterOrgInfoBean: whether the user must register at the organisation running the course. */
    private Object registerOrgInfo(Req q) {
        JsonObject course = course(q.needLong("courseId"));
        JsonObject org = orgOf(st, course);
        boolean own = Json.lng(org, "id", -1) == Json.lng(q.user, "_schoolId", -2);
        String mobile = Json.str(vo(q.user), "mobile");
        JsonArray sections = new JsonArray();
        for (JsonObject s : Json.objects(org == null ? null : org.get("sections"))) {
            sections.add(Json.obj("id", s.get("id"), "name", s.get("sectionName")));
        }
        return Json.obj("needRegister", !own && !registeredAt(q.user, org),
                "needInputMobile", mobile == null || mobile.isEmpty(),
                "orgName", Json.str(org, "platformName"), "mobile", mobile,
                "courseId", Json.lng(course, "id", 0), "sectionList", sections);
    }

    // ---------------------------------------------------------------- orders

    /** Unpaid orders past their gmtAutoClosed close on any look at the orders. */
    private void closeExpired() {
        long now = st.now();
        for (JsonObject o : st.orders) {
            long limit = Json.lng(o, "gmtAutoClosed", 0);
            if (Json.lng(o, "itemOrderStatus", -9) == UNPAID && limit > 0 && limit <= now) {
                o.addProperty("itemOrderStatus", CLOSED);
            }
        }
    }

    private List<JsonObject> ordersOf(long uid) {
        closeExpired();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.orders) {
            if (Json.lng(o, "_userId", -1) == uid) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject o) -> Json.lng(o, "gmtOrderCreated", 0)).reversed());
        return out;
    }

    private JsonObject openOrder(long uid, long courseId) {
        for (JsonObject o : ordersOf(uid)) {
            if (Json.lng(o, "courseId", -1) == courseId && Json.lng(o, "itemOrderStatus", -9) == UNPAID) {
                return o;
            }
        }
        return null;
    }

    private JsonObject order(Req q, String key, String idField) {
        long id = q.needLong(key);
        for (JsonObject o : ordersOf(q.uid())) {
            if (Json.lng(o, idField, -1) == id) {
                return o;
            }
        }
        throw st.error(ServerState.E_NOT_FOUND, "订单不存在");
    }

    /** OrderBack: a new unpaid order for the course (a free course is joined at once). */
    private Object buyCourse(Req q) {
        JsonObject course = course(q.needLong("courseId"));
        long uid = q.uid();
        long courseId = Json.lng(course, "id", -1);
        if (joined(course, uid)) {
            throw st.error(ServerState.E_PARAM, "你已报名该课程");
        }
        if (openOrder(uid, courseId) != null) {
            throw st.error(ServerState.E_PARAM, "该课程有未支付的订单，请先处理");
        }
        String reason = noSellReason(course);
        if (reason != null) {
            throw st.error(ServerState.E_PARAM, reason);
        }
        JsonObject org = orgOf(st, course);
        if (Json.lng(org, "id", -1) != Json.lng(q.user, "_schoolId", -2) && !registeredAt(q.user, org)) {
            throw st.error(ServerState.E_PARAM, "请先完成机构注册");
        }
        long now = st.now();
        long price = Json.lng(course, "itemPriceNow", 0);
        long orderId = st.nextId();
        JsonObject o = Json.obj("orderId", orderId, "payOrderId", st.nextId(),
                "itemOrderSerial", "SO" + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + orderId,
                "_userId", uid, "courseId", courseId, "courseName", Json.str(course, "courseName"),
                "courseType", Json.lng(course, "courseType", 0),
                "courseLessonCount", ScheduleRoutes.lessonsOf(st, courseId).size(),
                "courseSubjectNumber", Json.lng(course, "courseSubjectNumber", 1),
                "courseIsCombine", Json.bool(course, "isCombine"), "itemCovers", Json.str(course, "itemCovers"),
                "schoolName", Json.str(org, "schoolName"), "priceOne", price, "priceTotal", price,
                "payAmount", price, "gmtOrderCreated", now);
        if (price > 0) {
            o.addProperty("itemOrderStatus", UNPAID);
            o.addProperty("gmtAutoClosed", now + Json.lng(settings, "orderCloseMinutes", 120) * 60_000L);
        } else {
            o.addProperty("itemOrderStatus", PAID);
            o.addProperty("payTime", now);
            Json.addTo(course, "_studentIds", uid);
        }
        st.orders.add(o);
        // A free order has nothing to pay: the app shows it (PaySuccess's check order) by this id.
        return Json.obj("needPay", price > 0, "payOrderId", Json.lng(o, price > 0 ? "payOrderId" : "orderId", 0));
    }

    /** PayInfo of the order behind payOrderId, with the gateway to pay it at. */
    private Object payPage(Req q) {
        JsonObject o = order(q, "payOrderId", "payOrderId");
        int status = (int) Json.lng(o, "itemOrderStatus", -9);
        long limit = Json.lng(o, "gmtAutoClosed", 0);
        return Json.obj("amout", Json.lng(o, "payAmount", 0), "itemOrderId", Json.lng(o, "orderId", 0),
                "itemOrderSerial", Json.str(o, "itemOrderSerial"), "itemOrderStatus", status,
                "itemOrderAutoClosed", limit > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(limit)) : null,
                "needPay", status == UNPAID, "openWeixin", Json.bool(settings, "openWeixin"),
                "paySubject", Json.str(o, "courseName"), "payTaskId", Json.lng(o, "payOrderId", 0),
                "userId", q.uid(), "alipayOpenId", Json.str(settings, "alipayOpenId"),
                "weixinOpenId", Json.str(settings, "weixinOpenId"), "payGatewayUrl", st.baseUrl + "api8/s0");
    }

    /** OrderStatusBack of the order (itemOrderId is the order's id). */
    private Object orderStatus(Req q) {
        JsonObject o = order(q, "itemOrderId", "orderId");
        return Json.obj("status", Json.lng(o, "itemOrderStatus", -9), "orderId", Json.lng(o, "orderId", 0));
    }

    /** The order as the app's OrderDetail; a refund record adds its refund fields. */
    private static JsonObject orderView(JsonObject o, boolean asRefund) {
        JsonObject v = Json.view(o);
        JsonObject refund = Json.child(o, "_refund");
        if (asRefund && refund != null) {
            for (Map.Entry<String, JsonElement> e : refund.entrySet()) {
                v.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return v;
    }

    /** ListBack of the user's orders, newest first; refundStatusList lists refund records of those states instead. */
    private Object myOrders(Req q) {
        Set<String> statuses = Json.csv(q.str("orderStatus"));
        Set<String> refundStatuses = Json.csv(q.str("refundStatusList"));
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject o : ordersOf(q.uid())) {
            JsonObject refund = Json.child(o, "_refund");
            if (!refundStatuses.isEmpty() && (refund == null || !refundStatuses.contains(Json.str(refund, "refundStatus")))) {
                continue;
            }
            if (!statuses.isEmpty() && !statuses.contains(Json.str(o, "itemOrderStatus"))) {
                continue;
            }
            JsonObject v = orderView(o, !refundStatuses.isEmpty());
            if (refundStatuses.isEmpty() && Json.lng(o, "itemOrderStatus", -9) == REFUNDED) {
                // The order list has no refunded state: a refunded order's deal is closed.
                v.addProperty("itemOrderStatus", CLOSED);
            }
            views.add(v);
        }
        return Json.page(views, q.integer("offset", 0), q.integer("pageSize", 20));
    }

    /** OrderDetailBack: the order (with its refund, if any) and the server's clock (for the countdown to gmtAutoClosed). */
    private Object orderDetail(Req q) {
        JsonObject o = order(q, "orderId", "orderId");
        return Json.obj("orderInfo", orderView(o, true), "systemDate", st.now());
    }

    /** Closes an unpaid order. */
    private Object closeOrder(Req q) {
        JsonObject o = order(q, "orderId", "orderId");
        if (Json.lng(o, "itemOrderStatus", -9) != UNPAID) {
            throw st.error(ServerState.E_PARAM, "订单状态已变更，无法取消");
        }
        o.addProperty("itemOrderStatus", CLOSED);
        o.addProperty("_closedAt", st.now());
        return true;
    }

    // ---------------------------------------------------------------- the pay gateway

    /**
     * GET …/s0?params={FuncTag, payMoney, platform, a, c, openAppId, cpOrderId, userId, paymentMode
     * (2 Alipay, 22 WeChat)}: for an unpaid order of that user and amount, the channel's request
     * data (Alipay signData, WeChat PayReq fields) with TagCode "00000000"; otherwise another
     * TagCode. It never pays: payment is the channel's and a test's own call's business.
     */
    private Object gateway(Req q) {
        JsonObject p;
        try {
            p = new JsonParser().parse(q.need("params")).getAsJsonObject();
        } catch (RuntimeException e) {
            return gatewayAnswer(Json.obj("TagCode", GATEWAY_BAD_PARAMS, "msg", "参数错误"));
        }
        long mode = Json.lng(p, "paymentMode", -1);
        String appKey = mode == 2 ? "alipayOpenId" : mode == 22 ? "weixinOpenId" : null;
        if (!"10005901".equals(Json.str(p, "FuncTag")) || appKey == null) {
            return gatewayAnswer(Json.obj("TagCode", GATEWAY_BAD_PARAMS, "msg", "参数错误"));
        }
        if (!String.valueOf(Json.str(settings, appKey)).equals(Json.str(p, "openAppId"))) {
            return gatewayAnswer(Json.obj("TagCode", GATEWAY_BAD_APP, "msg", "应用未授权"));
        }
        closeExpired();
        JsonObject order = null;
        for (JsonObject o : st.orders) {
            if (Json.lng(o, "payOrderId", -1) == Json.lng(p, "cpOrderId", -2)
                    && Json.lng(o, "_userId", -1) == Json.lng(p, "userId", -2)) {
                order = o;
            }
        }
        if (order == null) {
            return gatewayAnswer(Json.obj("TagCode", GATEWAY_NO_ORDER, "msg", "订单不存在"));
        }
        if (Json.lng(order, "itemOrderStatus", -9) != UNPAID || Json.lng(order, "payAmount", -1) != Json.lng(p, "payMoney", -2)) {
            return gatewayAnswer(Json.obj("TagCode", GATEWAY_NOT_PAYABLE, "msg", "订单不可支付"));
        }
        String serial = Json.str(order, "itemOrderSerial");
        String nonce = ServerState.randomHex(8);
        JsonObject out = Json.obj("TagCode", GATEWAY_OK, "orderId", serial);
        if (mode == 2) {
            String data = "app_id=" + Json.str(p, "openAppId") + "&out_trade_no=" + serial
                    + "&total_amount=" + Json.lng(order, "payAmount", 0) + "&nonce=" + nonce;
            // The sign here is a bare MD5 of the parameter string, with no key and no sign_type.
            // Alipay's app pay differs: its order string is signed with the merchant's RSA private
            // key, so the Alipay SDK could not verify this signData.
            out.addProperty("signData", data + "&sign=" + Auth.md5(data));
        } else {
            long timestamp = st.now() / 1000;
            // The prepay id is built here from random hex, with no call to WeChat. With WeChat
            // Pay, a prepay id is issued by WeChat's unified-order API.
            String prepayId = "wx" + ServerState.randomHex(12);
            out.addProperty("appid", Json.str(p, "openAppId"));
            out.addProperty("partnerid", Json.str(settings, "weixinPartnerId"));
            out.addProperty("prepayid", prepayId);
            out.addProperty("package", "Sign=WXPay");
            out.addProperty("noncestr", nonce);
            out.addProperty("timestamp", timestamp);
            // This sign is the MD5 of prepayId, nonce and timestamp joined together. WeChat Pay's
            // app-pay sign differs: it is an MD5 (or HMAC-SHA256) over all the PayReq key=value
            // pairs, sorted by key and followed by the merchant's API key, then upper-cased.
            out.addProperty("sign", Auth.md5(prepayId + nonce + timestamp));
            out.addProperty("callback", st.baseUrl + "api8/s0/notify");
        }
        Json.addTo(order, "_payRequests", mode == 2 ? "alipay" : "wechat");
        return gatewayAnswer(out);
    }

    private static Router.Raw gatewayAnswer(JsonObject body) {
        return new Router.Raw(200, "application/json; charset=utf-8",
                Json.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- study reports

    private JsonObject lesson(long lessonId) {
        for (JsonObject l : st.lessons) {
            if (Json.lng(l, "lessonId", -1) == lessonId) {
                return l;
            }
        }
        throw st.error(ServerState.E_NOT_FOUND, "课节不存在");
    }

    private List<JsonObject> reportsOf(long lessonId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : reports) {
            if (Json.lng(r, "lessonId", -1) == lessonId) {
                out.add(r);
            }
        }
        return out;
    }

    /** The app's Report row of a lesson. */
    private JsonObject reportRow(JsonObject lesson, JsonObject user) {
        JsonObject course = ScheduleRoutes.course(st, Json.lng(lesson, "courseId", -1));
        String url = Json.str(lesson, "classreportUrl");
        if (url == null) {
            url = st.baseUrl + "files/reports/report.html?lessonId=" + Json.lng(lesson, "lessonId", 0) + "&ticket=${ticket}";
        }
        return Json.obj("lessonId", Json.lng(lesson, "lessonId", 0), "lessonName", Json.str(lesson, "lessonName"),
                "lessonOrderNum", Json.lng(lesson, "lessonOrderNum", 0),
                "lessonStartTime", Json.lng(lesson, "lessonStartTime", 0), "lessonEndTime", Json.lng(lesson, "lessonEndTime", 0),
                "courseName", Json.str(course, "courseName"),
                "subjectName", Json.str(lesson, "subjectName") != null ? Json.str(lesson, "subjectName") : Json.str(course, "subjectName"),
                "teacherName", Json.str(lesson, "teacherName") != null ? Json.str(lesson, "teacherName") : Json.str(course, "teacherName"),
                "isAudition", auditionJoined(course, idOf(user)), "classreportUrl", url);
    }

    /**
     * ListBack of Report, newest first: a student's lessons that have a report of theirs; a
     * teacher's finished lessons (ready or not, see reportStatus).
     */
    private Object lessonReports(Req q) {
        List<JsonObject> lessons = new ArrayList<>();
        if (st.isTeacher(q.user)) {
            for (JsonObject l : st.lessons) {
                JsonObject course = ScheduleRoutes.course(st, Json.lng(l, "courseId", -1));
                if (course != null && !Json.bool(course, "_bsaas") && taught(l, course, q.uid())
                        && ScheduleRoutes.status(st, l) == ScheduleRoutes.FINISHED) {
                    lessons.add(l);
                }
            }
        } else {
            for (JsonObject r : reports) {
                if (Json.lng(r, "_userId", -1) == q.uid()) {
                    lessons.add(lesson(Json.lng(r, "lessonId", -1)));
                }
            }
        }
        lessons.sort(Comparator.comparingLong((JsonObject l) -> Json.lng(l, "lessonStartTime", 0)).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : lessons) {
            rows.add(reportRow(l, q.user));
        }
        return Json.page(rows, q.integer("offset", 0), q.integer("pageSize", 20));
    }

    private static boolean taught(JsonObject lesson, JsonObject course, long uid) {
        return Json.lng(lesson, "_teacherId", Json.lng(course, "_teacherId", -1)) == uid
                || Json.contains(lesson, "_assistantIds", uid);
    }

    /** 0 the lesson has not ended, 1 its report is being made (no student's report yet), 2 ready. */
    private Object reportStatus(Req q) {
        JsonObject lesson = lesson(q.needLong("lessonId"));
        if (ScheduleRoutes.status(st, lesson) != ScheduleRoutes.FINISHED) {
            return 0;
        }
        return reportsOf(Json.lng(lesson, "lessonId", -1)).isEmpty() ? 1 : 2;
    }

    /** Figures of one report record: minutes online, the timeline, focus and the answers. */
    private static final class Figures {
        final List<JsonObject> timeline = new ArrayList<>();
        long onlineMillis;
        long firstIn = Long.MAX_VALUE;
        long lastOut;
        float focus;
        final int[] answers = new int[4];

        Figures(JsonObject record, long start, long end) {
            long at = start;
            for (JsonElement e : record.has("attend") ? record.getAsJsonArray("attend") : new JsonArray()) {
                long in = Math.max(start, e.getAsJsonArray().get(0).getAsLong());
                long out = Math.min(end, e.getAsJsonArray().get(1).getAsLong());
                if (out <= in) {
                    continue;
                }
                if (in > at) {
                    timeline.add(Json.obj("onlineStatus", 1, "inTime", at, "outTime", in));
                }
                timeline.add(Json.obj("onlineStatus", 2, "inTime", in, "outTime", out));
                onlineMillis += out - in;
                firstIn = Math.min(firstIn, in);
                lastOut = Math.max(lastOut, out);
                at = out;
            }
            if (at < end) {
                timeline.add(Json.obj("onlineStatus", 1, "inTime", at, "outTime", end));
            }
            focus = (float) Json.lng(record, "focusPercent", 0) / 100f;
            for (JsonElement c : record.has("cards") ? record.getAsJsonArray("cards") : new JsonArray()) {
                int status = c.getAsInt();
                if (status >= 1 && status <= 3) {
                    answers[status]++;
                }
            }
        }

        int questions() {
            return answers[1] + answers[2] + answers[3];
        }

        float correctRate() {
            return questions() == 0 ? 0f : (float) answers[1] / questions();
        }
    }

    /** ReportDetail of the signed-in student in a lesson, worked out from their record and the class's. */
    private Object reportDetail(Req q) {
        JsonObject lesson = lesson(q.needLong("lessonId"));
        long lessonId = Json.lng(lesson, "lessonId", -1);
        JsonObject mine = null;
        for (JsonObject r : reportsOf(lessonId)) {
            if (Json.lng(r, "_userId", -1) == q.uid()) {
                mine = r;
            }
        }
        if (mine == null) {
            throw st.error(ServerState.E_NOT_FOUND, "本节课暂无你的学习报告");
        }
        long start = Json.lng(lesson, "lessonStartTime", 0);
        long end = Json.lng(lesson, "lessonEndTime", 0);
        long length = Math.max(1, end - start);
        Figures me = new Figures(mine, start, end);
        float classFocus = 0f;
        float classOnline = 0f;
        float classCorrect = 0f;
        List<JsonObject> all = reportsOf(lessonId);
        for (JsonObject r : all) {
            Figures f = new Figures(r, start, end);
            classFocus += f.focus / all.size();
            classOnline += (float) f.onlineMillis / length / all.size();
            classCorrect += f.correctRate() / all.size();
        }
        JsonObject row = reportRow(lesson, q.user);
        JsonObject course = ScheduleRoutes.course(st, Json.lng(lesson, "courseId", -1));
        JsonObject school = st.school(Json.lng(course, "_schoolId", -1));
        JsonArray sections = new JsonArray();
        for (String name : sectionNames(course)) {
            sections.add(Json.obj("sectionName", name));
        }
        JsonArray cards = new JsonArray();
        for (JsonElement c : mine.has("cards") ? mine.getAsJsonArray("cards") : new JsonArray()) {
            cards.add(Json.obj("status", c.getAsInt()));
        }
        JsonArray ring = new JsonArray();
        for (int status = 1; status <= 3 && me.questions() > 0; status++) {
            ring.add(Json.obj("ratio", (float) me.answers[status] / me.questions(), "amount", me.answers[status]));
        }
        long grace = 60_000L;
        return Json.obj("platformName", Json.str(school, "platformName"), "schoolName", Json.str(school, "schoolName"),
                "courseName", row.get("courseName"), "lessonName", row.get("lessonName"),
                "lessonOrderNum", row.get("lessonOrderNum"), "subjectName", row.get("subjectName"),
                "teacherName", row.get("teacherName"), "isAudition", row.get("isAudition"),
                "lessonStartTime", start, "lessonEndTime", end, "sectionList", sections,
                "lessonInCourses", Json.array(List.of(Json.obj("courseName", row.get("courseName"),
                        "inCourseOrder", row.get("lessonOrderNum")))),
                "isLate", me.firstIn == Long.MAX_VALUE || me.firstIn > start + grace,
                "isEarlyOut", me.lastOut < end - grace,
                "onlineDuration", me.onlineMillis / 60_000L, "courseDuration", length / 60_000L,
                "studentInoutList", Json.array(me.timeline),
                "conscientiousDegree", me.focus, "classConscientiousDegree", classFocus,
                "onlineRate", (float) me.onlineMillis / length, "classOnlineRate", classOnline,
                "questionCorrectRate", me.correctRate(), "classQuestionCorrectRate", classCorrect,
                "studentQuestionCard", cards, "questionRing", ring);
    }
}
