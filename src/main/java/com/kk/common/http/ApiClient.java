/*
 * Turns each screen request into one signed server call. Every public method builds fresh headers
 * from the current UserSession, picks an ApiService endpoint and passes the call, with the
 * caller's callback, to the inherited enqueueCall. Because the session is read on each call, a
 * login, a logout or a switch to a Bsaas account takes effect at the next request without
 * rebuilding the client. Apart from uploadVideoReports, which turns a map into a list, the methods
 * only choose endpoints and reorder or fix arguments. Results and errors reach the callback. The
 * single instance comes from init(), and prepare() loads the error-code table on it.
 */
package com.kk.common.http;

import com.google.gson.JsonObject;
import com.kk.common.ReportDetail;
import com.kk.common.UserSession;
import com.kk.common.bean.AuditionResult;
import com.kk.common.bean.CanBuyInfo;
import com.kk.common.bean.CorrectFilterClassBean;
import com.kk.common.bean.CorrectWorkBean;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.kk.common.bean.Course;
import com.kk.common.bean.CourseFile;
import com.kk.common.bean.DatiCard;
import com.kk.common.bean.DatiDetailDialogInfo;
import com.kk.common.bean.Homework;
import com.kk.common.bean.HomeworkCount;
import com.kk.common.bean.HomeworkDetailBean;
import com.kk.common.bean.Lesson;
import com.kk.common.bean.MessageAlert;
import com.kk.common.bean.MessageInfo;
import com.kk.common.bean.MessageUnreadCount;
import com.kk.common.bean.MileRegister;
import com.kk.common.bean.MileRegisterBean;
import com.kk.common.bean.MyHomeworkCommitBean;
import com.kk.common.bean.NotifyConfig;
import com.kk.common.bean.OrderDetail;
import com.kk.common.bean.OrganizationInfo;
import com.kk.common.bean.PayInfo;
import com.kk.common.bean.QuestionnaireBean;
import com.kk.common.bean.RegisterOrgInfoBean;
import com.kk.common.bean.Report;
import com.kk.common.bean.SectionSubjectBean;
import com.kk.common.bean.TeacherCourseGrade;
import com.kk.common.bean.TeacherCourseSubject;
import com.kk.common.bean.TeacherHomeworkDetail;
import com.kk.common.bean.VideoInfo;
import com.kk.common.bean.VideoReport;
import com.kk.common.bean.back.AccountInfoBack;
import com.kk.common.bean.back.CenterDetailBack;
import com.kk.common.bean.back.CheckTokenBack;
import com.kk.common.bean.back.JoinListBack;
import com.kk.common.bean.back.ListBack;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.bean.back.LoginTicketlist;
import com.kk.common.bean.back.OrderBack;
import com.kk.common.bean.back.OrderDetailBack;
import com.kk.common.bean.back.OrderStatusBack;
import com.kk.common.bean.back.SendCodeBack;
import com.kk.common.bean.back.TicketBack;
import com.kk.common.bean.back.UpdateBack;
import com.kk.opencommon.bean.OssBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app API as the screens call it. Each method builds the signed header map, picks the
 * ApiService endpoint (the bsaas/ twin for Bsaas users where one exists) and hands the call to
 * enqueueCall, which answers on the main thread.
 */
public class ApiClient extends RetrofitManager {
    /**
     * smsType sent with the login/register code and with its check, so both name the same code.
     */
    public static final String SMS_TYPE_LOGIN = "1";
    /**
     * smsType of the code sent to bind a phone to the signed-in account.
     */
    public static final String SMS_TYPE_BIND = "2";
    /**
     * Order of the message and alert lists: 1 = newest first.
     */
    public static final int SORT_NEWEST_FIRST = 1;
    /**
     * Refund statuses of OrderDetail (refunding, refunded, refund closed) that make up the refund
     * list.
     */
    public static final String REFUND_STATUS_ALL = OrderDetail.TYPE_REFUNDING + ","
            + OrderDetail.TYPE_REFUND_FINISH + "," + OrderDetail.TYPE_REFUND_CLOSED;

    /**
     * volatile so that the unlocked first check in init() never sees a reference to a
     * half-constructed client.
     */
    private static volatile ApiClient instance;

    /**
     * Private, so init() is the only way to obtain a client.
     */
    private ApiClient() {
        super();
    }

    /**
     * Double-checked locking. The first test skips the lock once the client exists. The second
     * test, inside the lock, stops two threads that both saw null from each building one.
     */
    public static ApiClient init() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the client (on first use) and loads the server's error-code table.
     */
    public void prepare() {
        // Call this on the instance returned by init(). loadCodeMap is inherited from
        // RetrofitManager.
        loadCodeMap();
    }

    /**
     * a, v, p, t, userId and token, then s = buildSign over those six in the map's order.
     * Retrofit sends the headers in the same order, so the server can sign them again.
     */
    private Map<String, String> headers() {
        UserSession session = UserSession.getInstance();
        // A null token becomes "", so neither the token header nor the sign ever carries a null
        // value.
        String token = session.getLoginToken() == null ? "" : session.getLoginToken();
        Map<String, String> headers = buildCommonParams();
        headers.put(KEY_USER_ID, String.valueOf(session.getUserId()));
        headers.put(KEY_TOKEN, token);
        // The sign is computed after userId and token are in the map and before s is added, so it
        // covers all six values but not itself. Moving the put of KEY_SIGN earlier would change
        // what is signed.
        String sign = buildSign(headers, token);
        headers.put(KEY_SIGN, sign);
        return headers;
    }

    private static boolean isBsaas() {
        // Read on each call rather than cached, so the endpoint choice follows whichever account
        // is currently signed in.
        return UserSession.getInstance().isBsaas();
    }

    ////////////////////////// start, settings //////////////////////////

    public void getQuestionnaires(RequestCallback<ListBack<QuestionnaireBean>> callback) {
        // The user id also goes as a request argument, taken from the same session as the header.
        enqueueCall(api.getQuestionnaireList(headers(), UserSession.getInstance().getUserId()), callback);
    }

    public void checkUpdate(int versionCode, boolean isGray, RequestCallback<UpdateBack> callback) {
        // versionCode and isGray are passed straight through. UpdateBack.needUpdate reports the
        // result.
        enqueueCall(api.getAppVersion(headers(), versionCode, isGray), callback);
    }

    public void getConfigMap(RequestCallback<HashMap<String, String>> callback) {
        // Hits the same error-code endpoint but hands the caller the raw String map.
        enqueueCall(api.getErrorCodeList(headers()), callback);
    }

    /**
     * Debug hook behind the About icon: asks the server for a common error, which enqueueCall
     * turns into its app-wide dialog.
     */
    public void testCommonError(RequestCallback<Object> callback) {
        // The fixed argument 1 selects the error the server returns.
        enqueueCall(api.testCommonError(headers(), 1), callback);
    }

    ////////////////////////// account //////////////////////////

    public void sendSmsCode(String phone, RequestCallback<SendCodeBack> callback) {
        // Uses the same phone and smsType as checkSmsCode. A code sent here can only be checked by
        // passing the same phone there.
        enqueueCall(api.sendSmsCode(headers(), phone, SMS_TYPE_LOGIN), callback);
    }

    public void checkSmsCode(String phone, String code, RequestCallback<SendCodeBack> callback) {
        // SendCodeBack.bindStatus tells the caller whether the phone already belongs to an
        // account.
        enqueueCall(api.checkVerifyCode(headers(), phone, code, SMS_TYPE_LOGIN), callback);
    }

    /**
     * Sends the code that binds a phone to the signed-in account.
     */
    public void sendBindSmsCode(String phone, RequestCallback<Object> callback) {
        // SMS_TYPE_BIND keeps this code apart from a login code sent to the same phone.
        enqueueCall(api.sendBindSmsCode(headers(), phone, SMS_TYPE_BIND), callback);
    }

    public void loginByPassword(String username, String password, RequestCallback<LoginBack> callback) {
        enqueueCall(api.loginByUsername(headers(), username, password), callback);
    }

    public void getWechatAccessToken(String appId, String code, RequestCallback<CheckTokenBack> callback) {
        // Exchanges the WeChat authorization code for a CheckTokenBack. Its accessToken and openId
        // feed getLoginTicketByWechat or the bind calls, and isBind tells which one applies.
        enqueueCall(api.getWechatAccessToken(headers(), appId, code), callback);
    }

    public void loginByTicket(String ticket, RequestCallback<LoginBack> callback) {
        // Last step of the ticket logins: a loginTicket from LoginTicketlist, MileRegister or
        // MileRegisterBean is exchanged here for a LoginBack.
        enqueueCall(api.loginByTicket(headers(), ticket), callback);
    }

    public void loginByPhoneTicket(String phone, String code, RequestCallback<LoginTicketlist> callback) {
        // A phone and its SMS code can lead to several accounts, so the answer is a list the user
        // picks from before loginByTicket.
        enqueueCall(api.getLoginTicketByPhone(headers(), phone, code), callback);
    }

    /**
     * WeChat: the login tickets of the accounts bound to this openId.
     */
    public void getLoginTicketByWechat(String openId, String appId, String accessToken, RequestCallback<LoginTicketlist> callback) {
        // The endpoint takes accessToken before appId, in a different order from this method's own
        // parameters.
        enqueueCall(api.getLoginTicketByWechat(headers(), openId, accessToken, appId), callback);
    }

    /**
     * QQ: the login tickets of the accounts bound to this openId.
     */
    public void getLoginTicketByQq(String openId, String appId, String accessToken, RequestCallback<LoginTicketlist> callback) {
        // Unlike the WeChat call above, this endpoint takes appId before accessToken. Keep each
        // order as it is when editing either one.
        enqueueCall(api.getLoginTicketByQq(headers(), openId, appId, accessToken), callback);
    }

    /**
     * The older direct WeChat login.
     */
    public void loginByOpenIdDeprecated(String openId, String appId, String accessToken, RequestCallback<LoginBack> callback) {
        // Endpoint argument order is openId, accessToken, appId, the same as
        // getLoginTicketByWechat.
        enqueueCall(api.loginByWechat(headers(), openId, accessToken, appId), callback);
    }

    /**
     * Binds a phone (checked by its SMS code) to the account username/password and logs in.
     */
    public void bindPhoneWithAccount(String username, String password, String phone, String code, boolean unbindOther,
                                 RequestCallback<LoginBack> callback) {
        // unbindOther is passed through unchanged.
        enqueueCall(api.bindPhoneWithAccount(headers(), username, password, phone, code, unbindOther), callback);
    }

    /**
     * Binds a WeChat identity to the account username/password and logs in.
     */
    public void bindWechatWithAccount(String username, String password, String openId, String appId, String accessToken,
                                          RequestCallback<LoginBack> callback) {
        // Same openId, accessToken, appId order as the other WeChat calls.
        enqueueCall(api.bindWechatWithAccount(headers(), username, password, openId, accessToken, appId), callback);
    }

    /**
     * Binds a QQ identity to the account username/password and logs in.
     */
    public void bindQqWithAccount(String username, String password, String openId, String appId, String accessToken,
                                      RequestCallback<LoginBack> callback) {
        // The bind endpoint takes accessToken before appId, unlike getLoginTicketByQq.
        enqueueCall(api.bindQqWithAccount(headers(), username, password, openId, accessToken, appId), callback);
    }

    public void checkQQToken(String appId, String accessToken, RequestCallback<CheckTokenBack> callback) {
        // Answers a CheckTokenBack whose isBind chooses between a ticket login and binding to an
        // account.
        enqueueCall(api.checkQqBind(headers(), appId, accessToken), callback);
    }

    /**
     * Answers the eduyun appId (a String) that the eduyun ticket login and pages need.
     */
    public void getEduYunAppId(RequestCallback<Object> callback) {
        enqueueCall(api.getEduYunAppId(headers()), callback);
    }

    public void loginWithTicketApp(String ticket, String appId, String sysCode, RequestCallback<LoginBack> callback) {
        // Reorders the arguments: the endpoint wants appId, then ticket, then sysCode.
        enqueueCall(api.getTokenByEduyunTicket(headers(), appId, ticket, sysCode), callback);
    }

    public void loginByToken(String token, RequestCallback<LoginBack> callback) {
        // Takes a token rather than a ticket and answers a LoginBack directly.
        enqueueCall(api.loginByCmccToken(headers(), token), callback);
    }

    public void submitMileRegister(long sectionId, String phone, long platformId, String personName,
                                   RequestCallback<MileRegisterBean> callback) {
        // Creates a new account from what verifyMileRegisterCode returned for an unknown phone.
        // unRegisterPhone and unRegisterPlatFormId fill phone and platformId, and the chosen
        // SectionListBean id fills sectionId. The answer's loginTicket then goes to loginByTicket.
        enqueueCall(api.registerByPhoneNum(headers(), sectionId, phone, platformId, personName), callback);
    }

    /**
     * Registers the student with the course's organisation before buying or auditing.
     */
    public void submitMileRegister(String courseId, String mobile, long sectionId, String personName,
                                   RequestCallback<Boolean> callback) {
        // Overload resolution tells this from the one above by parameter types: a String courseId,
        // then mobile, and a Boolean callback. Passing a long first would call the
        // account-register version instead.
        enqueueCall(api.registerStudentCourse(headers(), courseId, mobile, sectionId, personName), callback);
    }

    public void verifyMileRegisterCode(String phone, String code, RequestCallback<MileRegister> callback) {
        // A MileRegister carrying a loginTicket means the phone is known. Otherwise its register
        // fields feed the four-argument submitMileRegister above.
        enqueueCall(api.loginOrRegisterByMilePhoneNum(headers(), phone, code), callback);
    }

    public void checkMileCode(String phone, String code, RequestCallback<Boolean> callback) {
        // Answers only a Boolean; no ticket is returned.
        enqueueCall(api.checkBuyCourseVerifyCode(headers(), phone, code), callback);
    }

    public void getSectionSubjects(RequestCallback<SectionSubjectBean> callback) {
        enqueueCall(api.getSectionSubjects(headers()), callback);
    }

    /**
     * Logs the session out on the server.
     */
    public void logout(RequestCallback<Object> callback) {
        enqueueCall(api.logout(headers()), callback);
    }

    /**
     * The third-party accounts (WeChat, QQ, phone) bound to the signed-in user.
     */
    public void getAccountInfo(RequestCallback<AccountInfoBack> callback) {
        // The user id is sent as text, read from the session at call time.
        enqueueCall(api.getThirdAccountList(headers(), String.valueOf(UserSession.getInstance().getUserId())), callback);
    }

    /**
     * Unbinds the third-party account of the platform ("0" WeChat, "2" QQ).
     */
    public void unbindThirdAccount(String platform, RequestCallback<AccountInfoBack> callback) {
        // The answer is the account list after unbinding, so the caller can refresh without
        // another getAccountInfo.
        enqueueCall(api.unbindThirdAccount(headers(), platform), callback);
    }

    /**
     * Deletes the account; the password confirms it.
     */
    public void disableAccount(String password, RequestCallback<Object> callback) {
        enqueueCall(api.disableAccount(headers(), password), callback);
    }

    public void changePasswordWithOld(String newPassword, String oldPassword, RequestCallback<Object> callback) {
        // New password first, then the old one, in the same order the endpoint takes them.
        enqueueCall(api.updatePassword(headers(), newPassword, oldPassword), callback);
    }

    public void changePassword(String newPassword, RequestCallback<Object> callback) {
        // Sends no old password; it goes to the first-login endpoint.
        enqueueCall(api.updatePasswordForFirstLogin(headers(), newPassword), callback);
    }

    public void getNotifyConfigs(RequestCallback<List<NotifyConfig>> callback) {
        enqueueCall(api.getNotifyConfig(headers()), callback);
    }

    public void setNotifyConfig(String messageType, boolean notifyStatus, RequestCallback<List<NotifyConfig>> callback) {
        // Answers the whole config list after the change, the same type getNotifyConfigs returns.
        enqueueCall(api.modifyNotifyConfig(headers(), messageType, notifyStatus), callback);
    }

    public void getUploadToken(String fileName, RequestCallback<OssBack> callback) {
        // The first endpoint argument is always null here; only fileName varies.
        enqueueCall(api.getOssToken(headers(), null, fileName), callback);
    }

    public void updateAvatar(String avatarUrl, RequestCallback<Object> callback) {
        enqueueCall(api.updateAvatar(headers(), avatarUrl), callback);
    }

    public void submitFeedback(String content, String picUrl, String contact, int questionType, int comeWay,
                               RequestCallback<Object> callback) {
        // The argument after comeWay is always null. The device UUID comes from the session, not
        // from the caller.
        enqueueCall(api.submitFeedback(headers(), content, picUrl, contact, questionType, comeWay, null,
                UserSession.getInstance().getDeviceUuid()), callback);
    }

    ////////////////////////// courses, schedule, messages //////////////////////////

    public void getMyCourses(int offset, int pageSize, RequestCallback<ListBack<Course>> callback) {
        // Only this list switches on Bsaas; the trailing argument is null on both endpoints.
        if (isBsaas()) {
            enqueueCall(api.getBsaasMyCourseList(headers(), offset, pageSize, null), callback);
        } else {
            enqueueCall(api.getMyCourseList(headers(), offset, pageSize, null), callback);
        }
    }

    public void getCoursesBySection(int offset, int pageSize, int sectionId, RequestCallback<ListBack<Course>> callback) {
        // Has no Bsaas twin; the second-to-last argument is always null.
        enqueueCall(api.getCourseMarket(headers(), offset, pageSize, null, sectionId), callback);
    }

    public void getCoursePage(int offset, int pageSize, RequestCallback<ListBack<Course>> callback) {
        // The excellent-course list, the tab that OrganizationInfo.showExcellentCourseTab turns
        // on.
        enqueueCall(api.getExcellentCourses(headers(), offset, pageSize), callback);
    }

    public void getOrganizationInfo(RequestCallback<OrganizationInfo> callback) {
        enqueueCall(api.getSimpleOrgInfo(headers()), callback);
    }

    public void getTeacherCourseGrades(RequestCallback<ArrayList<TeacherCourseGrade>> callback) {
        enqueueCall(api.getTeacherSectionList(headers()), callback);
    }

    public void getTeacherCourseSubjects(long sectionId, RequestCallback<ArrayList<TeacherCourseSubject>> callback) {
        enqueueCall(api.getTeacherSubjectList(headers(), sectionId), callback);
    }

    /**
     * Lessons between start and end. Teachers filter by role (0 = all roles), lesson statuses,
     * sections and subjects; students by lesson statuses only.
     */
    public void getLessons(long start, long end, int roleType, String lessonStatusList, String sectionIds,
                           String subjectIdList, RequestCallback<ListBack<Lesson>> callback) {
        // Read once so every branch below works from the same answer even if the session changes
        // mid-call.
        boolean bsaas = isBsaas();
        // Students ignore roleType, sectionIds and subjectIdList; only the date range and
        // lessonStatusList are sent, plus a null.
        if (!UserSession.getInstance().isTeacher()) {
            if (bsaas) {
                enqueueCall(api.getBsaasStudentLessonList(headers(), start, end, lessonStatusList, null), callback);
            } else {
                enqueueCall(api.getStudentLessonList(headers(), start, end, lessonStatusList, null), callback);
            }
        } else if (roleType == 0) {
            if (bsaas) {
                enqueueCall(api.getBsaasTeacherLessonListAllRoles(headers(), start, end, lessonStatusList, sectionIds, subjectIdList), callback);
            } else {
                enqueueCall(api.getTeacherLessonListAllRoles(headers(), start, end, lessonStatusList, sectionIds, subjectIdList), callback);
            }
        } else {
            if (bsaas) {
                enqueueCall(api.getBsaasTeacherLessonList(headers(), start, end, roleType, lessonStatusList, sectionIds, subjectIdList), callback);
            } else {
                enqueueCall(api.getTeacherLessonList(headers(), start, end, roleType, lessonStatusList, sectionIds, subjectIdList), callback);
            }
        }
    }

    /**
     * Lesson counts per day ("yyyy-MM-dd" keys) between start and end.
     */
    public void getStatistics(long start, long end, RequestCallback<JsonObject> callback) {
        boolean bsaas = isBsaas();
        // The same four-way split as getLessons, except that this method tests isTeacher directly
        // and has no role branch.
        if (UserSession.getInstance().isTeacher()) {
            if (bsaas) {
                enqueueCall(api.getBsaasTeacherDailyLessonCount(headers(), start, end), callback);
            } else {
                enqueueCall(api.getTeacherDailyLessonCount(headers(), start, end), callback);
            }
        } else {
            if (bsaas) {
                enqueueCall(api.getBsaasStudentDailyLessonCount(headers(), start, end), callback);
            } else {
                enqueueCall(api.getStudentDailyLessonCount(headers(), start, end), callback);
            }
        }
    }

    public void getUnreadMessageCount(RequestCallback<MessageUnreadCount> callback) {
        // The null argument is fixed. MessageUnreadCount.common feeds the tab badge and alert
        // feeds the dialogs fetched by getMessageAlerts.
        enqueueCall(api.getUnreadMessageCount(headers(), null), callback);
    }

    public void getMessageAlerts(RequestCallback<List<MessageAlert>> callback) {
        // Fixed to SORT_NEWEST_FIRST, the same order getMessages uses.
        enqueueCall(api.getUnreadAlerts(headers(), SORT_NEWEST_FIRST), callback);
    }

    public void markMessagesRead(RequestCallback<Object> callback) {
        enqueueCall(api.markAllNotifyRead(headers()), callback);
    }

    public void clearMessages(RequestCallback<Object> callback) {
        enqueueCall(api.deleteAllNotifications(headers()), callback);
    }

    public void getMessages(int offset, int pageSize, RequestCallback<ListBack<MessageInfo>> callback) {
        // Newest first; the last argument is always null.
        enqueueCall(api.getMessageNotifyList(headers(), offset, pageSize, SORT_NEWEST_FIRST, null), callback);
    }

    public void createLoginTicket(String targetPlatform, RequestCallback<TicketBack> callback) {
        // The TicketBack's ticket is what replaces "${ticket}" in a web page URL for
        // targetPlatform.
        enqueueCall(api.createLoginTicket(headers(), targetPlatform), callback);
    }

    public void getJoinList(int lessonId, RequestCallback<JoinListBack> callback) {
        enqueueCall(api.getLessonJoinPeople(headers(), lessonId), callback);
    }

    ////////////////////////// reports //////////////////////////

    public void getReportDetail(long lessonId, RequestCallback<ReportDetail> callback) {
        enqueueCall(api.getLessonReportDetail(headers(), lessonId), callback);
    }

    public void getReports(int offset, int pageSize, RequestCallback<ListBack<Report>> callback) {
        enqueueCall(api.getLessonReports(headers(), offset, pageSize), callback);
    }

    public void getLessonStatus(long lessonId, RequestCallback<Integer> callback) {
        // The answer is a bare Integer status, not a full report.
        enqueueCall(api.getLessonReportStatus(headers(), lessonId), callback);
    }

    ////////////////////////// course detail, buying, orders //////////////////////////

    public void getCanBuyInfo(long courseId, RequestCallback<CanBuyInfo> callback) {
        // Has no Bsaas twin and is called with the same courseId as getCourseDetail.
        enqueueCall(api.canBuyCourse(headers(), courseId), callback);
    }

    /**
     * itemStopBuyTimeCompatible tells the server this client reads itemStopBuyTime.
     */
    public void getCourseDetail(long courseId, RequestCallback<CenterDetailBack> callback) {
        if (isBsaas()) {
            // The Bsaas twin receives the same "true" text, so both read itemStopBuyTime.
            enqueueCall(api.getBsaasCourseDetailMarketInit(headers(), courseId, "true"), callback);
        } else {
            enqueueCall(api.getCourseDetailMarketInit(headers(), courseId, "true"), callback);
        }
    }

    public void getRegisterOrgInfo(int courseId, RequestCallback<RegisterOrgInfoBean> callback) {
        // Takes an int courseId, unlike the long that the other course calls use.
        enqueueCall(api.registerOrgInfo(headers(), courseId), callback);
    }

    public void joinAuditionCourse(long courseId, RequestCallback<AuditionResult> callback) {
        enqueueCall(api.joinAuditionCourse(headers(), courseId), callback);
    }

    public void createOrder(long courseId, RequestCallback<OrderBack> callback) {
        // OrderBack.needPay false means the course was free. Otherwise its payOrderId is the value
        // getPayInfo takes.
        enqueueCall(api.buyCourse(headers(), courseId), callback);
    }

    public void getOrderList(int offset, int pageSize, RequestCallback<ListBack<OrderDetail>> callback) {
        // The same endpoint as getRefundOrders, with no status filter (null), so every order is
        // listed.
        enqueueCall(api.getMyOrderList(headers(), null, offset, pageSize, null), callback);
    }

    public void getRefundOrders(int offset, int pageSize, RequestCallback<ListBack<OrderDetail>> callback) {
        // Filters by REFUND_STATUS_ALL, the three OrderDetail refund statuses joined with commas,
        // so only refund orders come back.
        enqueueCall(api.getMyOrderList(headers(), null, offset, pageSize, REFUND_STATUS_ALL), callback);
    }

    public void getOrderDetail(long orderId, RequestCallback<OrderDetailBack> callback) {
        // The answer carries the server's clock beside the order, so a countdown does not depend
        // on the device clock.
        enqueueCall(api.getMyOrderDetail(headers(), orderId), callback);
    }

    public void cancelOrder(long orderId, RequestCallback<Object> callback) {
        enqueueCall(api.closeOrder(headers(), orderId), callback);
    }

    public void getOrderStatus(long itemOrderId, RequestCallback<OrderStatusBack> callback) {
        // Status 1 in OrderStatusBack means paid. Any other value means ask again later.
        enqueueCall(api.queryItemOrderStatus(headers(), itemOrderId), callback);
    }

    public void getPayInfo(long payOrderId, RequestCallback<PayInfo> callback) {
        enqueueCall(api.getOnlinePayInfo(headers(), payOrderId), callback);
    }

    ////////////////////////// homework //////////////////////////

    public void getHomeworkCount(RequestCallback<HomeworkCount> callback) {
        // Counts for the student's badges: answer cards, homework to commit and homework waiting
        // to be marked.
        enqueueCall(api.getMyAssignmentCount(headers()), callback);
    }

    /**
     * Student homework; a negative category means every status.
     */
    public void getHomeworkList(int category, int offset, int pageSize, RequestCallback<Homework> callback) {
        // Any negative value means every status. For example, -1 goes to getMyAssignmentList,
        // while 0 goes to getMyAssignmentListByStatus with status 0.
        if (category < 0) {
            enqueueCall(api.getMyAssignmentList(headers(), offset, pageSize), callback);
        } else {
            enqueueCall(api.getMyAssignmentListByStatus(headers(), offset, pageSize, category), callback);
        }
    }

    /**
     * Teacher assignments; a null status list means every status.
     */
    public void getHomeworkList(String statusList, int offset, int pageSize, RequestCallback<Homework> callback) {
        // statusList is passed unchanged, so its format is whatever the endpoint accepts.
        enqueueCall(api.getTeacherAssignmentListByStatus(headers(), statusList, offset, pageSize), callback);
    }

    /**
     * Removes the student's own answer record of the assignment.
     */
    public void deleteMyAnswer(int schoolAssignmentId, RequestCallback<Object> callback) {
        enqueueCall(api.deleteMyAnswer(headers(), schoolAssignmentId), callback);
    }

    public void getDatiCards(int status, int offset, int pageSize, RequestCallback<ListBack<DatiCard>> callback) {
        // The last two endpoint arguments are always null.
        enqueueCall(api.getAnswerCardList(headers(), status, offset, pageSize, null, null), callback);
    }

    public void deleteCardAnswer(long relaId, RequestCallback<Object> callback) {
        enqueueCall(api.deleteCardAnswer(headers(), relaId), callback);
    }

    public void getDatiDetail(String questionId, int userId, int userType, String sign,
                              RequestCallback<DatiDetailDialogInfo> callback) {
        // The endpoint takes userType before userId, the reverse of this method's parameters.
        enqueueCall(api.confirmAnswerCard(headers(), questionId, userType, userId, sign), callback);
    }

    public void submitHomeworkAnswer(MyHomeworkCommitBean bean, RequestCallback<Object> callback) {
        enqueueCall(api.submitHomeworkAnswer(headers(), bean), callback);
    }

    public void getHomeworkDetail(int assignmentId, RequestCallback<HomeworkDetailBean> callback) {
        enqueueCall(api.getMyHomeworkDetail(headers(), assignmentId), callback);
    }

    public void deleteAssignment(int assignmentId, RequestCallback<Object> callback) {
        enqueueCall(api.deleteAssignment(headers(), assignmentId), callback);
    }

    public void cancelAssignment(int assignmentId, RequestCallback<Object> callback) {
        enqueueCall(api.cancelAssignment(headers(), assignmentId), callback);
    }

    public void urgeAssignment(int assignmentId, RequestCallback<Object> callback) {
        enqueueCall(api.remindStudentsSubmit(headers(), assignmentId), callback);
    }

    public void delayAssignment(int assignmentId, RequestCallback<Object> callback) {
        enqueueCall(api.allowAssignmentDelay(headers(), assignmentId), callback);
    }

    public void getTeacherHomeworkDetail(int assignmentId, RequestCallback<TeacherHomeworkDetail> callback) {
        enqueueCall(api.getTeacherHomeworkDetail(headers(), assignmentId), callback);
    }

    /**
     * Sets how the assignment is marked: markType "0" by level, "1" by score out of scoreSum.
     */
    public void updateMarkType(int assignmentId, String markType, double scoreSum, RequestCallback<Object> callback) {
        // The assignment id is sent as text. scoreSum only matters when markType is "1".
        enqueueCall(api.updateMarkType(headers(), String.valueOf(assignmentId), markType, scoreSum), callback);
    }

    public void getCorrectWorkList(long assignmentId, long schoolId, int answerStatus, String classIdList, int offset,
                                   int pageSize, RequestCallback<ListBack<CorrectWorkBean>> callback) {
        // Reorders the arguments for the endpoint: offset and pageSize first, then answerStatus,
        // assignmentId, schoolId and classIdList.
        enqueueCall(api.getStudentAnswersByClass(headers(), offset, pageSize, answerStatus, assignmentId, schoolId, classIdList), callback);
    }

    public void getCorrectFilterClasses(long assignmentId, RequestCallback<List<CorrectFilterClassBean>> callback) {
        enqueueCall(api.getClassListByAssignment(headers(), assignmentId), callback);
    }

    public void commitCorrectWork(CorrectWorkCommitBean bean, RequestCallback<Object> callback) {
        // The bean is sent as a whole; its answer-file type is also what
        // MyAnswerBean.getAnswerResourceVOS returns.
        enqueueCall(api.submitMarkerResult(headers(), bean), callback);
    }

    ////////////////////////// course files //////////////////////////

    public void getCourseFiles(int offset, int pageSize, RequestCallback<ListBack<CourseFile>> callback) {
        // Delegates with a null query, so the Bsaas switch for the course-file list lives only in
        // searchCourseFiles.
        searchCourseFiles(null, offset, pageSize, callback);
    }

    public void getLessonFiles(int lessonId, int offset, int pageSize, RequestCallback<ListBack<CourseFile>> callback) {
        if (isBsaas()) {
            // Files of one lesson; lessonId is the endpoint's last argument on both twins.
            enqueueCall(api.getBsaasCourseMaterials(headers(), offset, pageSize, lessonId), callback);
        } else {
            enqueueCall(api.getCourseMaterials(headers(), offset, pageSize, lessonId), callback);
        }
    }

    /**
     * The user's course files whose name matches the query; a null query lists them all.
     */
    public void searchCourseFiles(String query, int offset, int pageSize, RequestCallback<ListBack<CourseFile>> callback) {
        if (isBsaas()) {
            enqueueCall(api.getBsaasCourseMaterialList(headers(), offset, pageSize, query), callback);
        } else {
            enqueueCall(api.getCourseMaterialList(headers(), offset, pageSize, query), callback);
        }
    }

    ////////////////////////// replay //////////////////////////

    /**
     * The lesson's replay videos with their mark points.
     */
    public void getVideoList(long lessonId, RequestCallback<List<VideoInfo>> callback) {
        if (isBsaas()) {
            // Both twins receive the same fixed true flag.
            enqueueCall(api.getBsaasLessonPlaybacks(headers(), lessonId, true), callback);
        } else {
            enqueueCall(api.getLessonPlaybacks(headers(), lessonId, true), callback);
        }
    }

    public void getVideoUrl(long lessonId, String videoId, RequestCallback<String> callback) {
        // The answer is a plain String, asked for per videoId within the lesson.
        enqueueCall(api.getPlayVoucher(headers(), lessonId, videoId), callback);
    }

    /**
     * Starts a watch record of the video; the answer is the watchId that reportWatchTime sends.
     */
    public void startWatch(long resourceId, String serialNumber, RequestCallback<Object> callback) {
        // The watchId in the answer must be kept by the caller, since reportWatchTime needs it.
        if (isBsaas()) {
            enqueueCall(api.startBsaasWatch(headers(), resourceId, serialNumber), callback);
        } else {
            enqueueCall(api.startWatch(headers(), resourceId, serialNumber), callback);
        }
    }

    public void reportWatchTime(long watchId, int watchTime, RequestCallback<Object> callback) {
        // Use the same Bsaas choice as the startWatch that produced watchId. The session is read
        // again here, so an account switch between the two calls would send this to the other
        // endpoint.
        if (isBsaas()) {
            enqueueCall(api.reportBsaasWatchTime(headers(), watchId, watchTime), callback);
        } else {
            enqueueCall(api.reportWatchTime(headers(), watchId, watchTime), callback);
        }
    }

    public void uploadVideoReports(Map<Long, VideoReport> reports, RequestCallback<Object> callback) {
        // Copies only the map's values, so the Long keys are not sent and the list follows the
        // map's iteration order. An empty map sends an empty list. The copy is made once, before
        // the endpoint is chosen.
        List<VideoReport> list = new ArrayList<>(reports.values());
        if (isBsaas()) {
            enqueueCall(api.updateBsaasMaterialProgress(headers(), list), callback);
        } else {
            enqueueCall(api.updateMaterialProgress(headers(), list), callback);
        }
    }
}
