/*
 * Defines the event keys sent to StatService and the helpers that send them. trackEvent and the
 * one-argument logEvent both go through trackEventForCurrentUser. That method attaches the session
 * user id, device model, OS release and app version name as Properties, then hands them to
 * trackCustomEvent. trackCustomEvent is the only call into StatService, and it always passes
 * BaseApp.getInstance() as the context. trackEventWithUserId builds the same properties for a
 * caller-given id, while logEvent(key, value) sends just a "value" property.
 */
package com.mimeren;

import com.kk.common.BaseApp;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.tencent.stat.StatService;

import java.util.Properties;

/**
 * Holds only static members: string keys and static send helpers, with no state of its own.
 */
public class Analytics {

    /**
     * Schedule tab keys; callers pass them as eventKey to trackEvent or logEvent, and the string
     * itself is what StatService records.
     */
    public static final String TAB_SCHEDULE                   = "tab_schedule";
    public static final String SCHEDULE_SLIDE_CALENDAR        = "schedule_slidecalender";
    public static final String SCHEDULE_TODAY                 = "schedule_taday";
    public static final String SCHEDULE_WEEK                  = "schedule_week";
    public static final String SCHEDULE_MONTH                 = "schedule_month";
    public static final String SCHEDULE_REFRESH               = "schedule_refresh";
    public static final String SCHEDULE_ENTER_CLASS           = "schedule_enterclass";
    public static final String SCHEDULE_REPORT                = "schedule_report";
    public static final String SCHEDULE_FILE                  = "schedule_file";
    public static final String SCHEDULE_RECORD                = "schedule_record";

    // 我的预约课
    public static final String TAB_COURSE                     = "tab_course";
    /**
     * Course list and my-course keys; several are grouped by a shared prefix such as "course_" or
     * "mycourse_".
     */
    public static final String MY_COURSE                      = "mycourse";
    public static final String COURSE                         = "course";
    public static final String COURSE_REFRESH                 = "course_refresh";
    public static final String COURSE_CLICK                   = "course_click";
    public static final String MY_COURSE_REFRESH              = "mycourse_refresh";
    public static final String MY_COURSE_CLICK                = "mycourse_click";
    public static final String COURSE_DETAILS                 = "course_details";
    public static final String COURSE_ARRANGEMENT             = "course_arrangement";
    public static final String COURSE_SIGN_UP                 = "course_signup";
    public static final String COURSE_SUBMIT_ORDER            = "course_submitorder";
    //学习安排(课程安排
    public static final String COURSE_ARRANGEMENT_REPORT      = "course_arrangement_report";
    public static final String COURSE_ARRANGEMENT_ENTER_CLASS = "course_arrangement_enterclass";
    public static final String COURSE_ARRANGEMENT_FILE        = "course_arrangement_file";
    public static final String COURSE_ARRANGEMENT_RECORD      = "course_arrangment_record";

    public static final String TAB_MY                         = "tab_my";
    public static final String ME_USER_INFO                   = "me_userinfo";
    public static final String ME_FILE                        = "me_file";
    public static final String ME_REPORT                      = "me_report";
    public static final String ME_SETTING                     = "me_setting";
    public static final String ME_ORDER                       = "me_order";
    public static final String USER_UPDATE_AVATAR             = "user_updateavtar";

    //订单相关页面
    public static final String ORDER_REFUND                   = "order_refund";

    //订单查看页
    public static final String ORDER_CHECK                    = "order_check";//查看
    public static final String ORDER_CHECK_COPY               = "order_check_copy";//复制订单号
    public static final String ORDER_CHECK_CANCEL             = "order_check_cancel";//取消订单
    public static final String ORDER_CHECK_CONFIRM_PAY        = "order_check_confirmpay";//确认支付

    // 成绩单统计
    public static final String REPORT_CLICK                   = "report_click";

    // 通用文件搜索列表页统计
    public static final String FILE_SEARCH                    = "file_search";
    public static final String FILE_CLICK                    = "file_click";

    //我的-设置
    public static final String SETTING_ACCOUNT_SECURITY   = "setting_accontsecurity";
    public static final String SETTING_ABOUT              = "setting_about";
    public static final String SETTING_LOGOUT             = "setting_logout"; //退出

    //账号-修改密码相关统计
    public static final String ACCOUNT_CHANGE_PASSWORD               = "account_changepassword";
    public static final String ACCOUNT_CHANGE_PASSWORD_OLD               = "account_changepassword_oldpassword";
    public static final String ACCOUNT_CHANGE_PASSWORD_NEW               = "account_changepassword_newpassword";
    public static final String ACCOUNT_CHANGE_PASSWORD_CONFIRM_NEW               = "account_changepassword_confirmnewpassword";
    public static final String ACCOUNT_CHANGE_PASSWORD_CONFIRM               = "account_changepassword_confirm";
    public static final String ACCOUNT_CHANGE_PASSWORD_FORGOT               = "account_changepassword_fotgot";

    //客服
    public static final String SETTING_ABOUT_SERVICE     = "setting_about_sevice";

    // 进入课堂成功与失败
    public static final String ENTER_CLASS_FAIL     = "enterclass_fail";
    public static final String ENTER_CLASS_SUCCESS  = "enterclass_success";

    // 登录成功与失败
    public static final String LOGIN_FAIL           = "login_fail";
    public static final String LOGIN_SUCCESS        = "login_success";



    /***************************************** 全埋点以外的统计 ******************************************/
    public static final String CHECK_BUG_APP_NULL    = "check_bug_app_null";
    /**
     * Property names used by App when it builds its own Properties. The helpers below write the
     * same names as literals, so renaming one of these constants does not change what the helpers
     * send.
     */
    public static final String USER_ID               = "userId";
    public static final String MODEL                 = "model";
    public static final String SYSTEM                = "system";
    public static final String VERSION_NAME          = "versionName";
    public static final String MESSAGE               = "message";


    /**
     * Same as trackEventForCurrentUser; it exists as the short entry point for plain events.
     */
    public static void trackEvent(String eventKey) {
        trackEventForCurrentUser(eventKey);
    }
    /**
     * Does not catch exceptions itself, so a failure inside StatService reaches the caller unless
     * it came through one of the catching helpers.
     */
    public static void trackCustomEvent(String eventKey, Properties properties) {
        StatService.trackCustomKVEvent(BaseApp.getInstance(), eventKey, properties);
    }

    /**
     * Same four properties as trackEventForCurrentUser, but the id is taken from the argument
     * instead of UserSession.
     */
    public static void trackEventWithUserId(String eventKey, String userId){
        try {
            Properties props = new Properties();
            // Properties is a Hashtable, so a null userId throws NullPointerException here; the
            // catch below then drops the event.
            props.put("userId", userId);
            props.put("model", android.os.Build.MODEL);
            props.put("system", android.os.Build.VERSION.RELEASE);
            props.put("versionName", ToastUtils.getVersionName());
            trackCustomEvent(eventKey, props);
        } catch (Exception e) {
            // A failure while building or sending is only printed, so the event is lost without
            // reaching the caller.
            e.printStackTrace();
        }
    }

    /**
     * The classroom's event names: the event, for the current user.
     */
    public static void logEvent(String eventKey) {
        // Adds no properties itself; the current user's device properties come from
        // trackEventForCurrentUser.
        trackEvent(eventKey);
    }

    /**
     * An event with one value (kept under "value").
     */
    public static void logEvent(String eventKey, String value) {
        Properties props = new Properties();
        // Null is mapped to the empty string because Hashtable-backed Properties reject null
        // values. A null value is therefore sent as "".
        props.put("value", value == null ? "" : value);
        trackCustomEvent(eventKey, props);
    }

    /**
     * Reads the user id at call time, so events sent after a session change carry the new id.
     */
    public static void trackEventForCurrentUser(String eventKey) {
        try {
            Properties props = new Properties();
            // String concatenation never yields null, so this put cannot fail on a missing id; it
            // stores the id's text form instead.
            props.put("userId", ("" + UserSession.getInstance().getUserId()));
            props.put("model", android.os.Build.MODEL);
            props.put("system", android.os.Build.VERSION.RELEASE);
            props.put("versionName", ToastUtils.getVersionName());
            trackCustomEvent(eventKey, props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
