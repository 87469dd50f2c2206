/*
 * Declares the app's HTTP calls as a Retrofit interface, together with the string keys those calls
 * put on the wire. Retrofit turns each annotated method into a request in four steps: the verb
 * annotation gives the method and a relative path starting with k12/ or bsaas/; @HeaderMap adds
 * headers the caller builds; @Query, @Field or @Body fill the URL query, a form body or a
 * converted body; and the typed response comes back inside a Call. A method's wire format
 * therefore depends on both its own annotations and the values of the shared constants. A returned
 * Call can be executed or enqueued once; running the same request again needs clone().
 */
package com.kk.common.http;

import com.google.gson.JsonObject;
import com.kk.common.ReportDetail;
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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every method takes the caller-built header map as its first argument, so headers are chosen per
 * call by the caller. Only three methods add a header of their own, a fixed JSON Content-Type. The
 * Retrofit instance resolves each relative path against its base URL, and that base URL must end
 * with a slash so that "k12/..." is appended after it rather than replacing its last segment.
 */
public interface ApiService {
    String MOBILE = "mobile";
    /**
     * LESSON_ID appears both as a query key (playbacks, reports, play voucher) and as a query key
     * for materials. Since Retrofit converts an int or a long with its decimal string, either Java
     * type reaches the server as the same text.
     */
    String LESSON_ID = "lessonId";
    String VIDEO_ID = "videoId";
    /**
     * QUERY is sent as a form field by both material-list calls, the k12 one and the bsaas one. A
     * null String argument is left out of the form by Retrofit rather than sent as an empty value.
     */
    String QUERY = "query";
    String STATUS = "status";
    /**
     * STATUS and STATUS_LIST are different wire names. getMyAssignmentListByStatus sends a single
     * int under "status", while getTeacherAssignmentListByStatus sends one pre-joined String under
     * "statusList".
     */
    String STATUS_LIST = "statusList";
    String ANSWER_STATUS = "answerStatus";
    String ASSIGNMENT_ID = "assignmentId";
    String MARK_TYPE = "markType";
    String SCORE_SUM = "scoreSum";
    String SCHOOL_ID = "schoolId";
    String CLASS_ID_LIST = "classIdList";
    /**
     * ID_KEY sends "id". getTeacherHomeworkDetail, getClassListByAssignment and deleteAssignment
     * put an assignment id under it, while the other assignment calls use ASSIGNMENT_ID
     * ("assignmentId"), so the two keys cannot be swapped between these methods.
     */
    String ID_KEY = "id";
    /**
     * Unlike its neighbours, this constant holds a value rather than a parameter name.
     */
    String PLATFORM_ANDROID = "Android";
    String MARKER_RESULT_STATUS = "markerResultStatus";
    String MARKER_RESULT_TAG = "markerResultTag";
    String SCORE = "score";
    /**
     * The two resource-list keys differ in letter case at the end ("answerResourceVOS" against
     * "studentAnswerResourceVOs"). Wire keys are matched exactly, so each must be used where its
     * own spelling is expected.
     */
    String ANSWER_RESOURCE_VOS = "answerResourceVOS";
    String SCHOOL_ASSIGNMENT_ID = "schoolAssignmentId";
    String STUDENT_ANSWER_RESOURCE_VOS = "studentAnswerResourceVOs";
    /**
     * PHONE_NUM ("phoneNum") and PHONE ("phone") are separate keys. The SMS, binding and ticket
     * calls use PHONE_NUM, registerByPhoneNum uses PHONE, and registerStudentCourse uses MOBILE.
     */
    String PHONE_NUM = "phoneNum";
    String PHONE = "phone";
    String PLATFORM_ID = "platformId";
    String PERSON_NAME = "personName";
    String VERIFY_CODE = "verifyCode";
    /**
     * UNBIND_OTHER carries a boolean. Retrofit sends it as the text "true" or "false" in the
     * phone-binding forms.
     */
    String UNBIND_OTHER = "unbindOther";
    String SMS_TYPE = "smsType";
    String APP_ID = "appId";
    String ACCESS_TOKEN = "accessToken";
    String OPEN_ID = "openId";
    String CODE = "code";
    String OPEN_PLATFORM = "openPlatform";
    String SORT = "sort";
    String MESSAGE_TYPE = "messageType";
    String NOTIFY_STATUS = "notifyStatus";
    String FEEDBACK_CONTENT = "feedbackContent";
    String FEEDBACK_PIC_URL = "feedbackPicUrl";
    String CONTACT_WAY = "contactWay";
    String QUESTION_TYPE = "questionType";
    String COME_WAY = "comeWay";

    /**
     * ORDER_STATUS, REFUND_STATUS_LIST and ORDER_BY_TYPE are all sent as Strings to the
     * myOrderList path. Any list they stand for has to be joined into one string before the call,
     * because Retrofit sends a String argument as one value.
     */
    String ORDER_STATUS = "orderStatus";
    String REFUND_STATUS_LIST = "refundStatusList";
    String ORDER_BY_TYPE = "orderByType";
    /**
     * PAY_ORDER_ID and ITEM_ORDER_ID are distinct from ORDER_ID. getOnlinePayInfo sends its
     * orderId argument under "payOrderId", and queryItemOrderStatus sends its argument under
     * "itemOrderId".
     */
    String PAY_ORDER_ID = "payOrderId";
    String ITEM_ORDER_ID = "itemOrderId";
    String FILE_TYPE = "fileType";
    String FILE_NAME = "fileName";
    String AVATAR = "avatar";
    String NEW_PASSWORD = "newPassword";
    String OLD_PASSWORD = "oldPassword";
    /**
     * VERSION_CODE and IS_GRAY are query keys for the version check. For example,
     * getAppVersion(headers, 120, false) appends "?versionCode=120&isGray=false" to the path.
     */
    String VERSION_CODE = "versionCode";
    String IS_GRAY = "isGray";

    /**
     * COURSE_ID and COURSE_ID_PARAM hold the same text, "courseId", so either produces the same
     * request. The methods in this interface use COURSE_ID.
     */
    String COURSE_ID = "courseId";
    /**
     * Both prefixes end with a slash and have none in front. For example, K12_PREFIX +
     * "front/index/getSimpleOrgInfo" gives "k12/front/index/getSimpleOrgInfo", which is resolved
     * under the base URL's path; a leading slash would make Retrofit resolve it from the host root
     * instead.
     */
    String K12_PREFIX = "k12/";
    String BSAAS_PREFIX = "bsaas/";
    String COURSE_ID_PARAM = "courseId";
    /**
     * OFFSET and PAGE_SIZE are query keys on GET calls and form fields on POST calls. For example,
     * getExcellentCourses(headers, 0, 20) requests ".../excellentCourse?offset=0&pageSize=20",
     * with the query order following the parameter order.
     */
    String OFFSET = "offset";
    String PAGE_SIZE = "pageSize";
    /**
     * QUESTION_TYPES and MSG_TYPES take a single String argument. A caller holding several types
     * must join them into one string first, because Retrofit adds one query value per String
     * argument.
     */
    String QUESTION_TYPES = "questionTypes";
    String MSG_TYPES = "msgTypes";

    /**
     * These keys carry login credentials as form fields. They are reused by the three
     * account-binding calls that send a username and password alongside a third-party open id or a
     * phone code.
     */
    String USERNAME = "username";
    String PASSWORD = "password";
    String USER_ID = "userId";
    String TICKET = "ticket";
    String SYS_CODE = "sysCode";

    /**
     * COURSE_TYPES is a String form field on the course-list and course-market calls.
     */
    String COURSE_TYPES = "courseTypes";
    String TOKEN = "token";
    String SECTION_ID = "sectionId";
    String START_TIME = "startTime";
    String LESSON_ROLE_TYPE = "lessonRoleType";
    /**
     * SECTION_IDS is plural. The lessonList methods fill it from a parameter named sectionId, so
     * whatever string is passed there arrives under "sectionIds".
     */
    String SECTION_IDS = "sectionIds";
    String SUBJECT_ID_LIST = "subjectIdList";
    String END_TIME = "endTime";
    String LESSON_STATUS_LIST = "lessonStatusList";
    String JOIN_STATUS_LIST = "joinStatusList";
    String ORDER_ID = "orderId";

    /**
     * BLANK_CODE and DEVICE_CODE are sent only with submitFeedback, as the last two form fields.
     */
    String BLANK_CODE = "blankCode";
    String DEVICE_CODE = "deviceCode";
    String RESOURCE_ID = "resourceId";
    /**
     * RESOURSE_ID sends "resourseId", a different key from RESOURCE_ID ("resourceId"). startWatch
     * and startBsaasWatch use RESOURSE_ID, so swapping one constant for the other would change
     * what those requests send.
     */
    String RESOURSE_ID = "resourseId";
    String SERIAL_NUMBER = "serialNumber";
    /**
     * WATCH_ID and WATCH_TIME are query keys on the watch-time report calls, where the id is a
     * long and the time an int.
     */
    String WATCH_ID = "watchId";
    String WATCH_TIME = "watchTime";
    String RESOURCE_PROGRESS = "resourceProgress";
    String RELA_ID = "relaId";
    String QUESTION_ID = "questionId";
    String USER_TYPE = "userType";
    /**
     * SIGN is sent with confirmAnswerCard next to questionId, userType and userId, as one more
     * query value.
     */
    String SIGN = "sign";
    String TYPE = "type";
    /**
     * SCORE_TYPE is a String query on the answer-card list.
     */
    String SCORE_TYPE = "scoreType";

    /**
     * TARGET_PLATFORM is the one form field of createLoginTicket.
     */
    String TARGET_PLATFORM = "targetPlatform";
    /**
     * This flag is sent from a Java boolean, so the query value is "true" or "false".
     */
    String SHOW_KEY_BLACKBOARD_FLAG = "showKeyBlackboardFlag";

    /**
     * ME_ENTRANCE_PATH holds a relative path fragment rather than a parameter name. It carries no
     * k12/ or bsaas/ prefix of its own.
     */
    String ME_ENTRANCE_PATH = "meShow/entrance";

    String PARAMETER = "parameter";

    // 第三方账号列表接口的参数名
    String THIRD_ACCOUNT_PARAM = "d";

    /**
     * 获取好课推荐列表
     */
    @GET(K12_PREFIX + "front/courseCenter/excellentCourse")
    Call<Result<ListBack<Course>>> getExcellentCourses(
            @HeaderMap Map<String, String> headers,
            @Query(OFFSET) int offset,
            @Query(PAGE_SIZE) int pageSize);

    /**
     * Sends the phone number and the code under the same two keys used by the other SMS checks.
     * The result is read as a MileRegister.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/phoneNum/loginOrRegister")
    Call<Result<MileRegister>> loginOrRegisterByMilePhoneNum(@HeaderMap Map<String, String> headers,
                                                             @Field(PHONE_NUM) String phoneNum,
                                                             @Field(VERIFY_CODE) String verifyCode);

    /**
     * Sends the phone under "phone" rather than "phoneNum". The long section and platform ids go
     * out as decimal text.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/phoneNum/registerByPhoneNum")
    Call<Result<MileRegisterBean>> registerByPhoneNum(
            @HeaderMap Map<String, String> headers,
            @Field(SECTION_ID) long sectionId,
            @Field(PHONE) String phone,
            @Field(PLATFORM_ID) long platformId,
            @Field(PERSON_NAME) String personName);

    /**
     * 获取课程回放
     */
    @GET(K12_PREFIX + "admin/courseResource/getPlaybacks")
    Call<Result<List<VideoInfo>>> getLessonPlaybacks(@HeaderMap Map<String, String> headers,
                                                     @Query(LESSON_ID) long lessonId,
                                                     @Query(SHOW_KEY_BLACKBOARD_FLAG) boolean showBlackboardFlag);


    /**
     * 获取年级列表
     */
    @GET(K12_PREFIX + "front/teacher/course/sectionList")
    Call<Result<ArrayList<TeacherCourseGrade>>> getTeacherSectionList(
            @HeaderMap Map<String, String> headers);

    /**
     * 获取科目列表
     */
    @GET(K12_PREFIX + "front/teacher/course/subjectList")
    Call<Result<ArrayList<TeacherCourseSubject>>> getTeacherSubjectList(
            @HeaderMap Map<String, String> headers,
            @Query(SECTION_ID) long sectionId);

    /**
     * A GET whose five parameters all become query values. String arguments that are null are
     * dropped from the URL by Retrofit, so questionTypes or scoreType can be left out that way.
     */
    @GET(K12_PREFIX + "front/student/answer/card/list")
    Call<Result<ListBack<DatiCard>>> getAnswerCardList(@HeaderMap Map<String, String> headers,
                                                       @Query(STATUS) int status,
                                                       @Query(OFFSET) int offset,
                                                       @Query(PAGE_SIZE) int pageSize,
                                                       @Query(QUESTION_TYPES) String questionTypes,
                                                       @Query(SCORE_TYPE) String scoreType);

    /**
     * The paging values travel in the form body here, not in the URL, because this is a form POST.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/student/course/myCourseList")
    Call<Result<ListBack<Course>>> getMyCourseList(
            @HeaderMap Map<String, String> headers,
            @Field(OFFSET) int offset,
            @Field(PAGE_SIZE) int pageSize,
            @Field(COURSE_TYPES) String courseTypes
    );

    /**
     * Same form layout as getMyCourseList plus a section id. The section id is an int here, while
     * other methods send section ids as long; both become the same decimal text.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/student/course/courseMarket")
    Call<Result<ListBack<Course>>> getCourseMarket(
            @HeaderMap Map<String, String> headers,
            @Field(OFFSET) int offset,
            @Field(PAGE_SIZE) int pageSize,
            @Field(COURSE_TYPES) String courseTypes,
            @Field(SECTION_ID) int sectionId
    );

    /**
     * Shares its path with getTeacherAssignmentListByStatus. This variant sends no statusList
     * query at all.
     */
    @GET(K12_PREFIX + "front/teacher/assignment/list")
    Call<Result<Homework>> getTeacherAssignmentList(@HeaderMap Map<String, String> headers,
                                                    @Query(OFFSET) int offset,
                                                    @Query(PAGE_SIZE) int pageSize);

    /**
     * The parameter named assignmentId is sent under the key "id", not "assignmentId".
     */
    @GET(K12_PREFIX + "front/teacher/assignment")
    Call<Result<TeacherHomeworkDetail>> getTeacherHomeworkDetail(@HeaderMap Map<String, String> headers,
                                                                 @Query(ID_KEY) long assignmentId);

    /**
     * Like getTeacherHomeworkDetail, this call sends the assignment under "id".
     */
    @GET(K12_PREFIX + "front/teacher/assignment/getClassListByAssignmentId")
    Call<Result<List<CorrectFilterClassBean>>> getClassListByAssignment(@HeaderMap Map<String, String> headers,
                                                                        @Query(ID_KEY) long assignmentId);

    /**
     * Shares its path with getMyAssignmentListByStatus. This variant omits the status field
     * entirely rather than sending a default value.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/student/answer/myAssignmentList")
    Call<Result<Homework>> getMyAssignmentList(@HeaderMap Map<String, String> headers,
                                               @Field(OFFSET) int offset,
                                               @Field(PAGE_SIZE) int pageSize);

    /**
     * Adds an int status field after the paging fields.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/student/answer/myAssignmentList")
    Call<Result<Homework>> getMyAssignmentListByStatus(@HeaderMap Map<String, String> headers,
                                                       @Field(OFFSET) int offset,
                                                       @Field(PAGE_SIZE) int pageSize,
                                                       @Field(STATUS) int status);

    /**
     * Unlike the teacher detail call, this student call sends the assignment under "assignmentId".
     */
    @GET(K12_PREFIX + "front/student/answer/myAnswerDetail")
    Call<Result<HomeworkDetailBean>> getMyHomeworkDetail(@HeaderMap Map<String, String> headers,
                                                         @Query(ASSIGNMENT_ID) long assignmentId);

    /**
     * A form POST that searches materials by a query string; the k12 prefix is paired with a bsaas
     * twin further down.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/course/materials/list")
    Call<Result<ListBack<CourseFile>>> getCourseMaterialList(@HeaderMap Map<String, String> headers,
                                                             @Field(OFFSET) int offset,
                                                             @Field(PAGE_SIZE) int pageSize,
                                                             @Field(QUERY) String query);

    /**
     * A GET of one lesson's materials. The lessonId is an int here, whereas the playback and
     * report calls take a long.
     */
    @GET(K12_PREFIX + "front/course/materials/detail")
    Call<Result<ListBack<CourseFile>>> getCourseMaterials(@HeaderMap Map<String, String> headers,
                                                          @Query(OFFSET) int offset,
                                                          @Query(PAGE_SIZE) int pageSize,
                                                          @Query(LESSON_ID) int lessonId);

    /**
     * The argument named pageNum is sent under the offset key, and schoolId and assignmentId are
     * both sent as longs.
     */
    @GET(K12_PREFIX + "front/teacher/assignment/student-answers")
    Call<Result<ListBack<CorrectWorkBean>>> getStudentAnswers(@HeaderMap Map<String, String> headers,
                                                              @Query(OFFSET) int pageNum,
                                                              @Query(PAGE_SIZE) int pageSize,
                                                              @Query(ANSWER_STATUS) int answerStatus,
                                                              @Query(ASSIGNMENT_ID) long assignmentId,
                                                              @Query(SCHOOL_ID) long schoolId);

    /**
     * Same request as getStudentAnswers plus classIdList, a single String that the caller joins
     * beforehand.
     */
    @GET(K12_PREFIX + "front/teacher/assignment/student-answers")
    Call<Result<ListBack<CorrectWorkBean>>> getStudentAnswersByClass(@HeaderMap Map<String, String> headers,
                                                                     @Query(OFFSET) int pageNum,
                                                                     @Query(PAGE_SIZE) int pageSize,
                                                                     @Query(ANSWER_STATUS) int answerStatus,
                                                                     @Query(ASSIGNMENT_ID) long assignmentId,
                                                                     @Query(SCHOOL_ID) long schoolId,
                                                                     @Query(CLASS_ID_LIST) String classIdList);

    @POST(K12_PREFIX + "front/teacher/assignment/student-answers/lonely/marker")
    Call<Result<Object>> submitMarkerResult(@HeaderMap Map<String, String> headers,
                                            @Body CorrectWorkCommitBean body);

    /**
     * startTime and endTime are longs sent as decimal text, and the two status lists are single
     * pre-joined Strings.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/student/course/searchStudentLessonList")
    Call<Result<ListBack<Lesson>>> getStudentLessonList(@HeaderMap Map<String, String> headers,
                                                        @Field(START_TIME) long startTime,
                                                        @Field(END_TIME) long endTime,
                                                        @Field(LESSON_STATUS_LIST) String lessonStatusList,
                                                        @Field(JOIN_STATUS_LIST) String joinStatusList);

    /**
     * Returns a Gson JsonObject tree rather than a typed bean, so readers look up members by name.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/student/course/searchStudentDailyLessonCount")
    Call<Result<JsonObject>> getStudentDailyLessonCount(@HeaderMap Map<String, String> headers,
                                                        @Field(START_TIME) long startTime,
                                                        @Field(END_TIME) long endTime);

    /**
     * Sends roleType under lessonRoleType. getTeacherLessonListAllRoles hits the same path without
     * that field.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/teacher/course/lessonList")
    Call<Result<ListBack<Lesson>>> getTeacherLessonList(@HeaderMap Map<String, String> headers,
                                                        @Field(START_TIME) long startTime,
                                                        @Field(END_TIME) long endTime,
                                                        @Field(LESSON_ROLE_TYPE) int roleType,
                                                        @Field(LESSON_STATUS_LIST) String lessonStatusList,
                                                        @Field(SECTION_IDS) String sectionId,
                                                        @Field(SUBJECT_ID_LIST) String subjectIdList);

    /**
     * The teacher counterpart of the student daily count; the result is again an untyped
     * JsonObject.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/teacher/course/dailyLessonCount")
    Call<Result<JsonObject>> getTeacherDailyLessonCount(@HeaderMap Map<String, String> headers,
                                                        @Field(START_TIME) long startTime,
                                                        @Field(END_TIME) long endTime);

    /**
     * One query key is the inline literal "itemStopBuyTimeCompatible" rather than a constant. The
     * bsaas twin repeats the literal, so renaming it means editing both methods.
     */
    @GET(K12_PREFIX + "front/student/course/courseDetailMarketPageInit")
    Call<Result<CenterDetailBack>> getCourseDetailMarketInit(@HeaderMap Map<String, String> headers,
                                                             @Query(COURSE_ID) long courseId,
                                                             @Query("itemStopBuyTimeCompatible") String itemStopBuyTimeCompatible);

    /**
     * Built on BSAAS_PREFIX; no k12 counterpart of this path is declared here.
     */
    @GET(BSAAS_PREFIX + "front/student/course/lessonJoinPeople")
    Call<Result<JoinListBack>> getLessonJoinPeople(@HeaderMap Map<String, String> headers,
                                                   @Query(LESSON_ID) int lessonId);

    /**
     * The orderId argument goes out under "payOrderId".
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/student/course/onlinePayPageInit")
    Call<Result<PayInfo>> getOnlinePayInfo(@HeaderMap Map<String, String> headers,
                                           @Field(PAY_ORDER_ID) long orderId);

    /**
     * A GET that queries by "itemOrderId".
     */
    @GET(K12_PREFIX + "front/student/course/queryItemOrderStatus")
    Call<Result<OrderStatusBack>> queryItemOrderStatus(@HeaderMap Map<String, String> headers,
                                                       @Query(ITEM_ORDER_ID) long itemOrderId);

    /**
     * Shares its path with getMyOrderListByType, which adds orderByType as one more String field.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/user/order/myOrderList")
    Call<Result<ListBack<OrderDetail>>> getMyOrderList(@HeaderMap Map<String, String> headers,
                                                       @Field(ORDER_STATUS) String orderStatus,
                                                       @Field(OFFSET) int offset,
                                                       @Field(PAGE_SIZE) int pageSize,
                                                       @Field(REFUND_STATUS_LIST) String refundStatusList);

    @FormUrlEncoded
    @POST(K12_PREFIX + "front/user/order/myOrderList")
    Call<Result<ListBack<OrderDetail>>> getMyOrderListByType(@HeaderMap Map<String, String> headers,
                                                             @Field(ORDER_STATUS) String orderStatus,
                                                             @Field(OFFSET) int offset,
                                                             @Field(PAGE_SIZE) int pageSize,
                                                             @Field(REFUND_STATUS_LIST) String refundStatusList,
                                                             @Field(ORDER_BY_TYPE) String orderByType);

    /**
     * The order id is a long query value under "orderId".
     */
    @GET(K12_PREFIX + "front/user/order/myOrderDetailPageInit")
    Call<Result<OrderDetailBack>> getMyOrderDetail(@HeaderMap Map<String, String> headers,
                                                   @Query(ORDER_ID) long orderId);

    /**
     * Closes an order by sending the same "orderId" key as a form field.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/user/order/closeOrder")
    Call<Result<Object>> closeOrder(@HeaderMap Map<String, String> headers,
                                    @Field(ORDER_ID) long orderId);

    /**
     * msgTypes is a single String query value.
     */
    @GET(K12_PREFIX + "front/message/notify/unread/count")
    Call<Result<MessageUnreadCount>> getUnreadMessageCount(@HeaderMap Map<String, String> headers,
                                                           @Query(MSG_TYPES) String msgTypes);

    /**
     * sort is an int query value.
     */
    @GET(K12_PREFIX + "front/message/notify/unread/alert")
    Call<Result<List<MessageAlert>>> getUnreadAlerts(@HeaderMap Map<String, String> headers,
                                                     @Query(SORT) int sort);

    /**
     * The argument named pageNum is sent under the pageSize key, and msgTypes is one pre-joined
     * String.
     */
    @GET(K12_PREFIX + "front/message/notify/list")
    Call<Result<ListBack<MessageInfo>>> getMessageNotifyList(@HeaderMap Map<String, String> headers,
                                                             @Query(OFFSET) int offset,
                                                             @Query(PAGE_SIZE) int pageNum,
                                                             @Query(SORT) int sort,
                                                             @Query(MSG_TYPES) String msgTypes);

    /**
     * A POST with no fields and no body annotation. Retrofit sends an empty request body for it.
     */
    @POST(K12_PREFIX + "front/message/notify/mark/all")
    Call<Result<Object>> markAllNotifyRead(@HeaderMap Map<String, String> headers);

    /**
     * Like markAllNotifyRead, this call has no parameters beyond headers and sends an empty body.
     */
    @POST(K12_PREFIX + "front/message/notify/del/all")
    Call<Result<Object>> deleteAllNotifications(@HeaderMap Map<String, String> headers);

    /**
     * The course id is an int here but a String in registerStudentCourse and a long in the
     * purchase calls; all three are sent as text under "courseId".
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/buycourse/registerOrgInfo")
    Call<Result<RegisterOrgInfoBean>> registerOrgInfo(@HeaderMap Map<String, String> headers,
                                                      @Field(COURSE_ID) int courseId);

    /**
     * Uses MOBILE ("mobile") for the phone, unlike the other phone-bearing calls.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/buycourse/registerStudent")
    Call<Result<Boolean>> registerStudentCourse(@HeaderMap Map<String, String> headers,
                                                @Field(COURSE_ID) String courseId,
                                                @Field(MOBILE) String mobile,
                                                @Field(SECTION_ID) long sectionId,
                                                @Field(PERSON_NAME) String personName);

    /**
     * Sends the long course id as a form field.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/student/course/canBuyFrontCourse")
    Call<Result<CanBuyInfo>> canBuyCourse(@HeaderMap Map<String, String> headers,
                                          @Field(COURSE_ID) long courseId);

    /**
     * Same keys as the SMS login calls, under the buycourse path.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/buycourse/checkVerifyCode")
    Call<Result<Boolean>> checkBuyCourseVerifyCode(@HeaderMap Map<String, String> headers,
                                                   @Field(PHONE_NUM) String phoneNum,
                                                   @Field(VERIFY_CODE) String verifyCode);

    /**
     * Sends only the course id.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/student/course/auditionCourseJoin")
    Call<Result<AuditionResult>> joinAuditionCourse(@HeaderMap Map<String, String> headers,
                                                   @Field(COURSE_ID) long courseId);

    /**
     * The result is read as an OrderBack.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/student/course/buyCourse")
    Call<Result<OrderBack>> buyCourse(@HeaderMap Map<String, String> headers,
                                      @Field(COURSE_ID) long courseId
    );


    /**
     * Seven form fields. questionType and comeWay are ints, and feedbackPicUrl is a single String,
     * so several picture links must be combined by the caller.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/feedback/submitFeedbackMore")
    Call<Result<Object>> submitFeedback(@HeaderMap Map<String, String> headers,
                                        @Field(FEEDBACK_CONTENT) String feedbackContent,
                                        @Field(FEEDBACK_PIC_URL) String feedbackPicUrl,
                                        @Field(CONTACT_WAY) String contactWay,
                                        @Field(QUESTION_TYPE) int questionType,
                                        @Field(COME_WAY) int comeWay,
                                        @Field(BLANK_CODE) String blankCode,
                                        @Field(DEVICE_CODE) String deviceCode
    );

    /**
     * Takes the target platform as its only field and returns a TicketBack.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/user/login/createTicket")
    Call<Result<TicketBack>> createLoginTicket(@HeaderMap Map<String, String> headers,
                                               @Field(TARGET_PLATFORM) String targetPlatform
    );

    /**
     * The path is written as a literal instead of K12_PREFIX + "...", so changing the prefix
     * constant would not move this call.
     */
    @FormUrlEncoded
    @POST("k12/common/login/v2/loginByTicket")
    Call<Result<LoginBack>> loginByTicket(@HeaderMap Map<String, String> headers,
                                      @Field(TICKET) String ticket
    );

    /**
     * Unbinds by openPlatform, a String form field.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/user/home/third/account/unbind")
    Call<Result<AccountInfoBack>> unbindThirdAccount(@HeaderMap Map<String, String> headers,
                                                     @Field(OPEN_PLATFORM) String openPlatform);

    /**
     * Sends its single field under THIRD_ACCOUNT_PARAM.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/login/v2/thirdAccount/list")
    Call<Result<AccountInfoBack>> getThirdAccountList(
            @HeaderMap Map<String, String> headers,
            @Field(THIRD_ACCOUNT_PARAM) String param);

    /**
     * Reads the notify configuration as a list.
     */
    @GET(K12_PREFIX + "front/message/notify/config")
    Call<Result<List<NotifyConfig>>> getNotifyConfig(@HeaderMap Map<String, String> headers);

    /**
     * A GET that carries the change as query values. isChecked is sent as notifyStatus with the
     * value "true" or "false".
     */
    @GET(K12_PREFIX + "front/message/notify/config/modify")
    Call<Result<List<NotifyConfig>>> modifyNotifyConfig(@HeaderMap Map<String, String> headers,
                                                        @Query(MESSAGE_TYPE) String messageType,
                                                        @Query(NOTIFY_STATUS) boolean isChecked);

    /**
     * The answer bean is sent as the converted request body.
     */
    @POST(K12_PREFIX + "front/student/answer/submitAnswer")
    Call<Result<Object>> submitHomeworkAnswer(@HeaderMap Map<String, String> headers,
                                              @Body MyHomeworkCommitBean homeworkCommitBean);

    /**
     * Here the assignment id is a String rather than a long. scoreSum is a double that Retrofit
     * turns into text with String.valueOf, so 100 arrives as "100.0".
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/teacher/assignment/updateMarkType")
    Call<Result<Object>> updateMarkType(@HeaderMap Map<String, String> headers,
                                        @Field(ASSIGNMENT_ID) String assignmentId,
                                        @Field(MARK_TYPE) String markType,
                                        @Field(SCORE_SUM) double scoreSum);

    /**
     * 账号密码登录
     */
    @FormUrlEncoded
    @POST("k12/common/login/v2/front/loginByUsername")
    Call<Result<LoginBack>> loginByUsername(
            @HeaderMap Map<String, String> mHttpHeaders,
            @Field(USERNAME) String username,
            @Field(PASSWORD) String password
    );

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/wechat/login")
    Call<Result<LoginBack>> loginByWechat(
            @HeaderMap Map<String, String> mHttpHeaders,
            @Field(OPEN_ID) String openId,
            @Field(ACCESS_TOKEN) String accessToken,
            @Field(APP_ID) String appId
    );

    /**
     * 通过教育云ticket登录
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/user/login/loginByEduYunTicket")
    Call<Result<LoginBack>> getTokenByEduyunTicket(
            @HeaderMap Map<String, String> mHttpHeaders,
            @Field(APP_ID) String appId,
            @Field(TICKET) String loginTicket,
            @Field(SYS_CODE) String sysCode

    );


    /**
     * A nested interface grouping three wire keys. Its fields are implicitly public static final,
     * just like those of the outer interface.
     */
    interface DeviceLoginKeys {
        String USER_CODE_KEY = "userCode";
        String USER_PWD_KEY = "userPwd";
        String PDA_SN_KEY = "pdaSN";
    }

    /**
     * A GET with headers only.
     */
    @GET(K12_PREFIX + "front/index/getSimpleOrgInfo")
    Call<Result<OrganizationInfo>> getSimpleOrgInfo(@HeaderMap Map<String, String> headers);

    /**
     * cancelAssignment, remindStudentsSubmit and allowAssignmentDelay each send one long under
     * "assignmentId" as a form field.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/teacher/assignment/cancel")
    Call<Result<Object>> cancelAssignment(@HeaderMap Map<String, String> headers,
                                          @Field(ASSIGNMENT_ID) long assignmentId);

    @FormUrlEncoded
    @POST(K12_PREFIX + "front/teacher/assignment/remindStudentsSubmit")
    Call<Result<Object>> remindStudentsSubmit(@HeaderMap Map<String, String> headers,
                                              @Field(ASSIGNMENT_ID) long assignmentId);

    @FormUrlEncoded
    @POST(K12_PREFIX + "front/teacher/assignment/allowDelay")
    Call<Result<Object>> allowAssignmentDelay(@HeaderMap Map<String, String> headers,
                                              @Field(ASSIGNMENT_ID) long assignmentId);

    /**
     * A DELETE that carries the id as a query under "id", since this method sends no body.
     */
    @DELETE(K12_PREFIX + "front/teacher/assignment")
    Call<Result<Object>> deleteAssignment(@HeaderMap Map<String, String> headers,
                                          @Query(ID_KEY) long assignmentId);

    /**
     * Removes an answer with a GET, keyed by the long relaId.
     */
    @GET(K12_PREFIX + "front/student/answer/card/studentDeleteAnswer")
    Call<Result<Object>> deleteCardAnswer(@HeaderMap Map<String, String> headers,
                                          @Query(RELA_ID) long relaId);

    /**
     * Its path sits under question/open inside the k12 prefix. The four values, including sign,
     * are sent as query parameters.
     */
    @GET(K12_PREFIX + "question/open/answerPaper/student/answer/card/confirm")
    Call<Result<DatiDetailDialogInfo>> confirmAnswerCard(@HeaderMap Map<String, String> headers,
                                                         @Query(QUESTION_ID) String questionId,
                                                         @Query(USER_TYPE) int userType,
                                                         @Query(USER_ID) long userId,
                                                         @Query(SIGN) String sign);

    /**
     * Fields are written in parameter order, new password before old; the server reads them by
     * name.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/user/home/updatePassword")
    Call<Result<Object>> updatePassword(@HeaderMap Map<String, String> headers,
                                        @Field(NEW_PASSWORD) String newPassword,
                                        @Field(OLD_PASSWORD) String oldPassword);

    /**
     * The fixed JSON Content-Type goes with the empty body Retrofit sends for this parameterless
     * POST. The raw Result type gives no type argument for the payload.
     */
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST(K12_PREFIX + "front/user/login/logout")
    Call<Result> logout(@HeaderMap Map<String, String> headers);

    /**
     * versionCode is an int and isGray a boolean, both sent as query values.
     */
    @GET(K12_PREFIX + "app/version/anriod/appVersion")
    Call<Result<UpdateBack>> getAppVersion(@HeaderMap Map<String, String> headers,
                                           @Query(VERSION_CODE) int versionCode,
                                           @Query(IS_GRAY) boolean isGray);

    /**
     * Sends an int type as a query value.
     */
    @GET(K12_PREFIX + "test/commonerror")
    Call<Result<Object>> testCommonError(@HeaderMap Map<String, String> headers, @Query(TYPE) int type);

    @FormUrlEncoded
    @POST(K12_PREFIX + "jxopenapi/cmcc/refreshOrder")
    Call<Result<Object>> refreshCmccOrder(@HeaderMap Map<String, String> headers);

    /**
     * A GET report of watch time on the k12 path; reportBsaasWatchTime is its bsaas twin.
     */
    @GET(K12_PREFIX + "admin/recordCourse/pull/watchTime")
    Call<Result<Object>> reportWatchTime(@HeaderMap Map<String, String> headers,
                                         @Query(WATCH_ID) long watchId,
                                         @Query(WATCH_TIME) int watchTime);

    // 不带 lessonRoleType 的教师课程列表
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/teacher/course/lessonList")
    Call<Result<ListBack<Lesson>>> getTeacherLessonListAllRoles(@HeaderMap Map<String, String> headers,
                                                                @Field(START_TIME) long startTime,
                                                                @Field(END_TIME) long endTime,
                                                                @Field(LESSON_STATUS_LIST) String lessonStatusList,
                                                                @Field(SECTION_IDS) String sectionId,
                                                                @Field(SUBJECT_ID_LIST) String subjectIdList);

    /**
     * Adds statusList, a single String, before the paging values on the same path as
     * getTeacherAssignmentList.
     */
    @GET(K12_PREFIX + "front/teacher/assignment/list")
    Call<Result<Homework>> getTeacherAssignmentListByStatus(@HeaderMap Map<String, String> headers,
                                                            @Query(STATUS_LIST) String statusList,
                                                            @Query(OFFSET) int offset,
                                                            @Query(PAGE_SIZE) int pageSize);

    /**
     * Shares its path with bindWechat, which sends the same open id, token and app id without
     * username and password.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/wechat/v2/front/bind")
    Call<Result<LoginBack>> bindWechatWithAccount(@HeaderMap Map<String, String> headers,
                                                  @Field(USERNAME) String username,
                                                  @Field(PASSWORD) String password,
                                                  @Field(OPEN_ID) String openId,
                                                  @Field(ACCESS_TOKEN) String accessToken,
                                                  @Field(APP_ID) String appId);

    /**
     * Shares its path with bindPhone, which drops the username and password fields.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/sms/v2/front/phoneNum/bind")
    Call<Result<LoginBack>> bindPhoneWithAccount(@HeaderMap Map<String, String> headers,
                                                 @Field(USERNAME) String username,
                                                 @Field(PASSWORD) String password,
                                                 @Field(PHONE_NUM) String phoneNum,
                                                 @Field(VERIFY_CODE) String verifyCode,
                                                 @Field(UNBIND_OTHER) boolean unbindOther);

    /**
     * The phone-only binding, sent to the same path as bindPhoneWithAccount.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/sms/v2/front/phoneNum/bind")
    Call<Result<LoginBack>> bindPhone(@HeaderMap Map<String, String> headers,
                                      @Field(PHONE_NUM) String phoneNum,
                                      @Field(VERIFY_CODE) String verifyCode,
                                      @Field(UNBIND_OTHER) boolean unbindOther);

    /**
     * The whole list is sent as one JSON body under the fixed Content-Type.
     */
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST(K12_PREFIX + "front/course/materials/updateProgress")
    Call<Result<Object>> updateMaterialProgress(@HeaderMap Map<String, String> headers,
                                                @Body List<VideoReport> reports);

    /**
     * Paging values are sent as form fields.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/lesson/report")
    Call<Result<ListBack<Report>>> getLessonReports(@HeaderMap Map<String, String> headers,
                                                    @Field(OFFSET) int offset,
                                                    @Field(PAGE_SIZE) int pageSize);

    /**
     * The bsaas twin of getCourseMaterials, with the same suffix and parameters.
     */
    @GET(BSAAS_PREFIX + "front/course/materials/detail")
    Call<Result<ListBack<CourseFile>>> getBsaasCourseMaterials(@HeaderMap Map<String, String> headers,
                                                               @Query(OFFSET) int offset,
                                                               @Query(PAGE_SIZE) int pageSize,
                                                               @Query(LESSON_ID) int lessonId);

    /**
     * The bsaas twin of getMyCourseList.
     */
    @FormUrlEncoded
    @POST(BSAAS_PREFIX + "front/student/course/myCourseList")
    Call<Result<ListBack<Course>>> getBsaasMyCourseList(@HeaderMap Map<String, String> headers,
                                                        @Field(OFFSET) int offset,
                                                        @Field(PAGE_SIZE) int pageSize,
                                                        @Field(COURSE_TYPES) String courseTypes);

    /**
     * The bsaas twin of reportWatchTime.
     */
    @GET(BSAAS_PREFIX + "admin/recordCourse/pull/watchTime")
    Call<Result<Object>> reportBsaasWatchTime(@HeaderMap Map<String, String> headers,
                                              @Query(WATCH_ID) long watchId,
                                              @Query(WATCH_TIME) int watchTime);

    /**
     * The bsaas twin of getStudentDailyLessonCount.
     */
    @FormUrlEncoded
    @POST(BSAAS_PREFIX + "front/student/course/searchStudentDailyLessonCount")
    Call<Result<JsonObject>> getBsaasStudentDailyLessonCount(@HeaderMap Map<String, String> headers,
                                                             @Field(START_TIME) long startTime,
                                                             @Field(END_TIME) long endTime);

    /**
     * The bsaas twin of getTeacherLessonList, including the lessonRoleType field.
     */
    @FormUrlEncoded
    @POST(BSAAS_PREFIX + "front/teacher/course/lessonList")
    Call<Result<ListBack<Lesson>>> getBsaasTeacherLessonList(@HeaderMap Map<String, String> headers,
                                                             @Field(START_TIME) long startTime,
                                                             @Field(END_TIME) long endTime,
                                                             @Field(LESSON_ROLE_TYPE) int roleType,
                                                             @Field(LESSON_STATUS_LIST) String lessonStatusList,
                                                             @Field(SECTION_IDS) String sectionId,
                                                             @Field(SUBJECT_ID_LIST) String subjectIdList);

    /**
     * The bsaas twin of getStudentLessonList.
     */
    @FormUrlEncoded
    @POST(BSAAS_PREFIX + "front/student/course/searchStudentLessonList")
    Call<Result<ListBack<Lesson>>> getBsaasStudentLessonList(@HeaderMap Map<String, String> headers,
                                                             @Field(START_TIME) long startTime,
                                                             @Field(END_TIME) long endTime,
                                                             @Field(LESSON_STATUS_LIST) String lessonStatusList,
                                                             @Field(JOIN_STATUS_LIST) String joinStatusList);

    // 不带 lessonRoleType 的教师课程列表
    @FormUrlEncoded
    @POST(BSAAS_PREFIX + "front/teacher/course/lessonList")
    Call<Result<ListBack<Lesson>>> getBsaasTeacherLessonListAllRoles(@HeaderMap Map<String, String> headers,
                                                                     @Field(START_TIME) long startTime,
                                                                     @Field(END_TIME) long endTime,
                                                                     @Field(LESSON_STATUS_LIST) String lessonStatusList,
                                                                     @Field(SECTION_IDS) String sectionId,
                                                                     @Field(SUBJECT_ID_LIST) String subjectIdList);

    /**
     * The bsaas twin of getCourseDetailMarketInit, with the same inline query key.
     */
    @GET(BSAAS_PREFIX + "front/student/course/courseDetailMarketPageInit")
    Call<Result<CenterDetailBack>> getBsaasCourseDetailMarketInit(@HeaderMap Map<String, String> headers,
                                                                  @Query(COURSE_ID) long courseId,
                                                                  @Query("itemStopBuyTimeCompatible") String itemStopBuyTimeCompatible);

    /**
     * The bsaas twin of getLessonPlaybacks.
     */
    @GET(BSAAS_PREFIX + "admin/courseResource/getPlaybacks")
    Call<Result<List<VideoInfo>>> getBsaasLessonPlaybacks(@HeaderMap Map<String, String> headers,
                                                          @Query(LESSON_ID) long lessonId,
                                                          @Query(SHOW_KEY_BLACKBOARD_FLAG) boolean showBlackboardFlag);

    /**
     * Sends a single token field to a path under jxopenapi.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "jxopenapi/cmcc/loginByToken")
    Call<Result<LoginBack>> loginByCmccToken(@HeaderMap Map<String, String> headers,
                                             @Field(TOKEN) String token);

    /**
     * fileType and fileName are sent as query values, and the result type comes from the
     * opencommon package.
     */
    @GET(K12_PREFIX + "common/aliyun/ossToken")
    Call<Result<OssBack>> getOssToken(@HeaderMap Map<String, String> headers,
                                      @Query(FILE_TYPE) String fileType,
                                      @Query(FILE_NAME) String fileName);

    /**
     * Checks a code for a given smsType. sendSmsCode and sendBindSmsCode use the same phoneNum and
     * smsType keys.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/sms/check/verifyCode")
    Call<Result<SendCodeBack>> checkVerifyCode(@HeaderMap Map<String, String> headers,
                                               @Field(PHONE_NUM) String phoneNum,
                                               @Field(VERIFY_CODE) String verifyCode,
                                               @Field(SMS_TYPE) String smsType);

    /**
     * Shares its path with bindQq, which leaves out username and password.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/qq/v2/front/bind")
    Call<Result<LoginBack>> bindQqWithAccount(@HeaderMap Map<String, String> headers,
                                              @Field(USERNAME) String username,
                                              @Field(PASSWORD) String password,
                                              @Field(OPEN_ID) String openId,
                                              @Field(ACCESS_TOKEN) String accessToken,
                                              @Field(APP_ID) String appId);

    /**
     * The bsaas twin of updateMaterialProgress, with the same fixed JSON Content-Type.
     */
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST(BSAAS_PREFIX + "front/course/materials/updateProgress")
    Call<Result<Object>> updateBsaasMaterialProgress(@HeaderMap Map<String, String> headers,
                                                     @Body List<VideoReport> reports);

    /**
     * The payload is typed only as Object.
     */
    @GET(K12_PREFIX + "front/user/login/eduyun/appId")
    Call<Result<Object>> getEduYunAppId(@HeaderMap Map<String, String> headers);

    /**
     * The resource id goes out under "resourseId", next to a String serialNumber.
     */
    @GET(K12_PREFIX + "admin/recordCourse/start/watch")
    Call<Result<Object>> startWatch(@HeaderMap Map<String, String> headers,
                                    @Query(RESOURSE_ID) long resourceId,
                                    @Query(SERIAL_NUMBER) String serialNumber);

    /**
     * Sends the avatar as one String field.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/user/home/updatePortait")
    Call<Result<Object>> updateAvatar(@HeaderMap Map<String, String> headers,
                                      @Field(AVATAR) String avatar);

    /**
     * The bsaas twin of getCourseMaterialList.
     */
    @FormUrlEncoded
    @POST(BSAAS_PREFIX + "front/course/materials/list")
    Call<Result<ListBack<CourseFile>>> getBsaasCourseMaterialList(@HeaderMap Map<String, String> headers,
                                                                  @Field(OFFSET) int offset,
                                                                  @Field(PAGE_SIZE) int pageSize,
                                                                  @Field(QUERY) String query);

    /**
     * The bsaas twin of getTeacherDailyLessonCount.
     */
    @FormUrlEncoded
    @POST(BSAAS_PREFIX + "front/teacher/course/dailyLessonCount")
    Call<Result<JsonObject>> getBsaasTeacherDailyLessonCount(@HeaderMap Map<String, String> headers,
                                                             @Field(START_TIME) long startTime,
                                                             @Field(END_TIME) long endTime);

    /**
     * The bsaas twin of startWatch, with the same "resourseId" key.
     */
    @GET(BSAAS_PREFIX + "admin/recordCourse/start/watch")
    Call<Result<Object>> startBsaasWatch(@HeaderMap Map<String, String> headers,
                                         @Query(RESOURSE_ID) long resourceId,
                                         @Query(SERIAL_NUMBER) String serialNumber);

    /**
     * Sends only the new password, unlike updatePassword, which also sends the old one.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/user/home/updatePasswordForFirstLogin")
    Call<Result<Object>> updatePasswordForFirstLogin(@HeaderMap Map<String, String> headers,
                                                     @Field(NEW_PASSWORD) String newPassword);

    /**
     * Sends the phone and smsType as form fields.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/sms/send")
    Call<Result<SendCodeBack>> sendSmsCode(@HeaderMap Map<String, String> headers,
                                           @Field(PHONE_NUM) String phoneNum,
                                           @Field(SMS_TYPE) String smsType);

    /**
     * Three form fields; getLoginTicketByQq sends the same keys in a different order, which does
     * not matter because the server reads fields by name.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/login/v2/front/getLoginTicketByWechat")
    Call<Result<LoginTicketlist>> getLoginTicketByWechat(@HeaderMap Map<String, String> headers,
                                                         @Field(OPEN_ID) String openId,
                                                         @Field(ACCESS_TOKEN) String accessToken,
                                                         @Field(APP_ID) String appId);

    /**
     * The payload is read as a String-to-String map.
     */
    @GET(K12_PREFIX + "errorcode/list/get")
    Call<Result<HashMap<String, String>>> getErrorCodeList(@HeaderMap Map<String, String> headers);

    /**
     * The payload is a plain String.
     */
    @GET(K12_PREFIX + "common/aliyun/vod/getPlayVoucher")
    Call<Result<String>> getPlayVoucher(@HeaderMap Map<String, String> headers,
                                        @Query(LESSON_ID) long lessonId,
                                        @Query(VIDEO_ID) String videoId);

    /**
     * Sends the phone as its single field.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/phoneNum/check")
    Call<Result<SendCodeBack>> checkPhoneNum(@HeaderMap Map<String, String> headers,
                                             @Field(PHONE_NUM) String phoneNum);

    /**
     * Same keys as sendSmsCode under a different path, and the payload is typed as Object.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/sms/v2/smsSendForLoginedBind")
    Call<Result<Object>> sendBindSmsCode(@HeaderMap Map<String, String> headers,
                                         @Field(PHONE_NUM) String phoneNum,
                                         @Field(SMS_TYPE) String smsType);

    /**
     * Binds using only the open id, token and app id.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/wechat/v2/front/bind")
    Call<Result<LoginBack>> bindWechat(@HeaderMap Map<String, String> headers,
                                       @Field(OPEN_ID) String openId,
                                       @Field(ACCESS_TOKEN) String accessToken,
                                       @Field(APP_ID) String appId);

    /**
     * A GET with headers only, returning a HomeworkCount.
     */
    @GET(K12_PREFIX + "front/student/answer/myAssignmentCount")
    Call<Result<HomeworkCount>> getMyAssignmentCount(@HeaderMap Map<String, String> headers);

    /**
     * Sends the phone and code, and returns a LoginTicketlist.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/login/v2/front/getLoginTicketByPhone")
    Call<Result<LoginTicketlist>> getLoginTicketByPhone(@HeaderMap Map<String, String> headers,
                                                        @Field(PHONE_NUM) String phoneNum,
                                                        @Field(VERIFY_CODE) String verifyCode);

    /**
     * Lists appId before accessToken, the reverse of the wechat ticket call; only the key names
     * matter on the wire.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/login/v2/front/getLoginTicketByQQ")
    Call<Result<LoginTicketlist>> getLoginTicketByQq(@HeaderMap Map<String, String> headers,
                                                     @Field(OPEN_ID) String openId,
                                                     @Field(APP_ID) String appId,
                                                     @Field(ACCESS_TOKEN) String accessToken);

    /**
     * Sends an appId and a code, and returns a CheckTokenBack.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/wechat/accessToken")
    Call<Result<CheckTokenBack>> getWechatAccessToken(@HeaderMap Map<String, String> headers,
                                                      @Field(APP_ID) String appId,
                                                      @Field(CODE) String code);

    /**
     * The qq login path sits under common/, while the wechat login path sits under front/.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/qq/login")
    Call<Result<LoginBack>> loginByQq(@HeaderMap Map<String, String> headers,
                                      @Field(OPEN_ID) String openId,
                                      @Field(ACCESS_TOKEN) String accessToken,
                                      @Field(APP_ID) String appId);

    /**
     * Reads a report detail by a long lesson id.
     */
    @GET(K12_PREFIX + "front/student/lesson/report/detail")
    Call<Result<ReportDetail>> getLessonReportDetail(@HeaderMap Map<String, String> headers,
                                                     @Query(LESSON_ID) long lessonId);

    /**
     * Sends the app id and access token.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/qq/bindCheck")
    Call<Result<CheckTokenBack>> checkQqBind(@HeaderMap Map<String, String> headers,
                                             @Field(APP_ID) String appId,
                                             @Field(ACCESS_TOKEN) String accessToken);

    /**
     * The token-only qq binding, sent to the same path as bindQqWithAccount.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "common/qq/v2/front/bind")
    Call<Result<LoginBack>> bindQq(@HeaderMap Map<String, String> headers,
                                   @Field(OPEN_ID) String openId,
                                   @Field(ACCESS_TOKEN) String accessToken,
                                   @Field(APP_ID) String appId);

    /**
     * The payload is a boxed Integer.
     */
    @GET(K12_PREFIX + "lesson/report/status")
    Call<Result<Integer>> getLessonReportStatus(@HeaderMap Map<String, String> headers,
                                                @Query(LESSON_ID) long lessonId);

    /**
     * Sends the password as the one form field.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/user/home/disableAccount")
    Call<Result<Object>> disableAccount(@HeaderMap Map<String, String> headers,
                                        @Field(PASSWORD) String password);

    /**
     * A GET with headers only.
     */
    @GET(K12_PREFIX + "front/courseCenter/organization/sectionSubject")
    Call<Result<SectionSubjectBean>> getSectionSubjects(@HeaderMap Map<String, String> headers);

    /**
     * Deletes by assignment with a form POST, whereas deleteCardAnswer uses a GET with relaId.
     */
    @FormUrlEncoded
    @POST(K12_PREFIX + "front/student/answer/deleteAnswer")
    Call<Result<Object>> deleteMyAnswer(@HeaderMap Map<String, String> headers,
                                        @Field(ASSIGNMENT_ID) long assignmentId);

    /**
     * Sends the long user id as a query value.
     */
    @GET(K12_PREFIX + "common/question/qestionnaireListByUserId")
    Call<Result<ListBack<QuestionnaireBean>>> getQuestionnaireList(@HeaderMap Map<String, String> headers,
                                                                   @Query(USER_ID) long userId);

}
