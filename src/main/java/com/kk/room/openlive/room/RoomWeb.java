/*
 * Bridges a native live-room screen and a whiteboard page running in a WebView, in both
 * directions. Outgoing, each RoomCommands method builds a javascript: call on window.WBSDK and
 * hands it to callWebApi, wrapping text arguments with surroundSingleMark. Incoming, the inner
 * WebCall object, registered as AndroidJS, receives JSON envelopes holding a key and a value,
 * parses the value according to the key, and forwards the result to the RoomWebCallback given to
 * setWebCallback. getUserInfo stores a callback that a later userInfo message answers, and WebCall
 * keeps mLastQt and isSelfMutedByTeacher across messages. setWebCallback has to come before any
 * page messages, because onMessage drops everything while mCallback is null.
 */
package com.kk.room.openlive.room;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.Notice;
import com.kk.opencommon.bean.RoomStatus;
import com.kk.ronglib.rongyun.AskMessage;
import com.kk.room.openlive.bean.Star;
import com.kk.room.openlive.bean.UserInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppSession;
import base.BaseWebView;
import util.Logger;
import callback.BooleanCallback;

@NBSInstrumented
public class RoomWeb extends BaseWebView implements RoomCommands {
    public static final String TAG = "RoomWeb";
    /**
     * The SDK level is read once, at construction, and callWebApi uses it to choose between
     * loadUrl and evaluateJavascript.
     */
    final int version = Build.VERSION.SDK_INT;
    /**
     * This is the single receiver for every parsed page message; while it is null,
     * WebCall.onMessage ignores all input, including userInfo replies.
     */
    public RoomWebCallback mCallback;
    /**
     * Holds only one pending request: a second getUserInfo before the page answers replaces the
     * first, and any userInfo message, solicited or not, goes to whichever callback is stored at
     * that moment.
     */
    private BooleanCallback<KCUser> mUserInfoCallback;

    public RoomWeb(Context context, WebView webView) {
        super(context, webView);
        // The page reaches native code as window.AndroidJS.onMessage(text); only methods marked
        // @JavascriptInterface on WebCall are callable from the page.
        mWebView.addJavascriptInterface(new WebCall(), "AndroidJS");
    }

    /**
     * The int is concatenated in signed decimal, so an opaque ARGB colour such as 0xFFFF0000
     * reaches the page as -65536.
     */
    @Override
    public void setToolColor(int color) {
        String api = "javascript:window.WBSDK.setToolColor(" + color + ")";
        callWebApi(api);
    }

    @Override
    public void setPensize(int size) {
        String api = "javascript:window.WBSDK.setPensize(" + size + ")";
        callWebApi(api);
    }

    /**
     * A null userInfo sends nothing. Otherwise Gson serialises it and the JSON is passed as a
     * quoted JS string, so the page receives text to parse, not an object literal.
     */
    @Override
    public void enterRoom(UserInfo userInfo) {
        if (null != userInfo) {
            Gson json = new Gson();
            String api = "javascript:window.WBSDK.enterRoom(" + surroundSingleMark(json.toJson(userInfo)) + ")";
            callWebApi(api);
        }
    }

    @Override
    public void handUp(int stuId, boolean up) {
        // up is sent as 1 or 0.
        String api = "javascript:window.WBSDK.handUp(" + stuId + "," + (up ? 1 : 0) + ")";
        callWebApi(api);
    }

    /**
     * The answer travels as a single-quoted JS string, so quotes, backslashes and line breaks in
     * it are escaped by surroundSingleMark first.
     */
    @Override
    public void postAnswer(String answer) {
        String api = "javascript:window.WBSDK.postAnwser(" + surroundSingleMark(answer) + ")";
        callWebApi(api);
    }

    @Override
    public void postRollcall() {
        String api = "javascript:window.WBSDK.postRollcall()";
        callWebApi(api);
    }

    /**
     * The payload is sent as JSON text. sid uses the same key that the incoming zipPath message is
     * read with, so this reply can be matched to that request.
     */
    @Override
    public void setUnZipUrl(String sid, String zipPath, int percent, String errorMessage) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(WebCall.KEY_SID, sid);
            if (!TextUtils.isEmpty(zipPath)) {
                obj.put("url", "file://" + zipPath);
            }
            // percent is sent only when it is positive.
            if (percent > 0) {
                obj.put("percent", percent);
            }
            // With org.json on Android, putting a null value removes the key, so a null
            // errorMessage produces no error field.
            obj.put("error", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the exception is only printed and whatever fields were added before it
        // are still sent.
        String api = "javascript:window.WBSDK.setUnZipUrl(" + surroundSingleMark(obj.toString()) + ")";
        callWebApi(api);
    }

    @Override
    public void postUnderstand(int isUnderstand) {
        String api = "javascript:window.WBSDK.postUnderstand(" + isUnderstand + ")";
        callWebApi(api);
    }

    @Override
    public void sendFlowerToTeacher(int stuId) {
        String api = "javascript:window.WBSDK.sendFlowerToTeacher(" + stuId + ")";
        callWebApi(api);
    }

    @Override
    public void againQuestion(String questionId) {
        String api = "javascript:window.WBSDK.sendAgainQuestionMessage(" + surroundSingleMark(questionId) + ")";
        callWebApi(api);
    }

    @Override
    public void askQuestion(String questionJson) {
        String api = "javascript:window.WBSDK.sendQuestionChatMessage(" + surroundSingleMark(questionJson) + ")";
        callWebApi(api);
    }

    /**
     * Answers the page's get_appState request: requestUuid should be the uuid that onGetAppState
     * delivered, so the page can pair this reply with its query.
     */
    @Override
    public void sendAppStatus(String requestUuid, boolean appStatus, String path) {
        JSONObject obj = new JSONObject();
        try {
            // app_state is frontstage when appStatus is true and backstage otherwise;
            // capture_img_path is added only for a non-empty path.
            obj.put(WebCall.KEY_UUID, requestUuid);
            if (appStatus) {
                obj.put("app_state", "frontstage");
            } else {
                obj.put("app_state", "backstage");
            }
            if (!TextUtils.isEmpty(path)) {
                obj.put("capture_img_path", path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String api = "javascript:window.WBSDK.sendAppState(" + surroundSingleMark(obj.toString()) + ")";
        callWebApi(api);
    }

    @Override
    public void reConnectWs() {
        String api = "javascript:window.WBSDK.reConnectWs()";
        callWebApi(api);
    }


    /**
     * After this runs, userInfo messages are still parsed but no longer delivered to anyone.
     */
    public void releaseUserInfoCallback() {
        mUserInfoCallback = null;
    }

    /**
     * The callback is stored before the script is sent, so a reply that arrives quickly still
     * finds it.
     */
    @Override
    public void getUserInfo(int userId, BooleanCallback<KCUser> callback) {
        mUserInfoCallback = callback;
        String api = "javascript:window.WBSDK.getUserInfo(" + userId + ")";
        callWebApi(api);
    }

    /**
     * The empty check never rejects a string built by this class; it only guards direct calls with
     * blank input.
     */
    private void callWebApi(String api) {
        Logger.debug(TAG, "callWebApi api => " + api + ", isPageFinished = " + isPageFinished);
        if (!TextUtils.isEmpty(api)) {
            // evaluateJavascript exists from KITKAT (API 19) on; older devices run the same
            // javascript: URL through loadUrl instead.
            if (version < Build.VERSION_CODES.KITKAT) {
                mWebView.loadUrl(api);
            } else {
                // The value callback is empty, so whatever the WBSDK function returns is
                // discarded; replies come back only through AndroidJS.onMessage.
                mWebView.evaluateJavascript(api, value -> {
                    // 返回API执行结果.
                });
            }
        }
    }

    // 转义后放入 JS 单引号字符串
    private String surroundSingleMark(String msg) {
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. For example, it's becomes it\'s, and a\b becomes a\\b. A null msg
        // leaves escaped null, which concatenation then renders as the text null inside the
        // quotes.
        String escaped = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // The result is always a single-quoted JS string literal, ready to drop into a call's
        // argument list.
        return "\'" + escaped + "\'";
    }

    /**
     * The base teardown runs first, then the pending user-info callback is dropped so a late reply
     * cannot reach it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseUserInfoCallback();
    }

    /**
     * Must be called before the page starts sending messages, because onMessage discards
     * everything while this is null.
     */
    public void setWebCallback(RoomWebCallback callback) {
        mCallback = callback;
    }

    /**
     * Every method here is called from WebCall.onMessage, which Android runs on the WebView's
     * background JavaBridge thread and not on the main thread, so implementations that touch views
     * need to switch threads themselves.
     */
    public interface RoomWebCallback {
        void onWebMessage(String msg);

        void onUserList(List<KCUser> userList);

        void onRoomStatus(RoomStatus status);

        void onUserEnter(KCUser user);

        void onUserLeave(int stuId);

        void onLesson(int status);

        void onStageChanged(int stageId, int status);

        void onHandClear();

        /**
         * @param status 1-发布,0-收回
         */
        void onQuestion(int status, int optionNum, List<Integer> answers, int qt);

        /**
         * unDoNum is the integer taken directly from the envelope's value field.
         */
        void onQuestionResponse(int unDoNum);

        /**
         * status and duration come from the value object; a missing field arrives as 0.
         */
        void onRollcall(int status, int duration);

        /**
         * @param status 1-上课 0-下课
         * @param stuId  -1： 全体可以私聊 stuid :对个人私聊 0:全体禁止私聊 userID:对个人禁止私聊
         */
        void onChat(int status, int stuId);

        /**
         * Used for addFlower messages; isFlower is already set to true on the star.
         */
        void onStar(Star star);

        /**
         * Used for star messages, with the Gson-parsed value passed as it is.
         */
        void onStarAwarded(Star star);

        /**
         * Built from the toList array; if that array is missing, this is not called.
         */
        void onStarList(List<KCUser> userList);

        /**
         * The user carries only userId, nickname and a star count in total, copied from starNum.
         */
        void onHandUp(KCUser kcUser);

        void onHandDown(KCUser kcUser);

        /**
         * 讲解的课件类型   0:文件课件 1:媒体课件
         */
        void onFileType(boolean isMedia);

        /**
         * Takes no data; the reEnter key alone triggers it.
         */
        void onReEnter();

        /**
         * needConvert is the needUnzip field and is true when that field is absent.
         */
        void onZipPath(String sid, String zipPath, boolean needConvert);

        /**
         * Called only for status values 0 (false) and 1 (true); any other value is ignored.
         */
        void onFileLoadStatus(boolean isSuccess);

        /**
         * Receives 1 while connecting, -1 when connecting fails and 2 when connecting succeeds.
         */
        void onConnectState(int status);

        /**
         * For an all-users message, userId has already been swapped for the session user's id and
         * isAllMuted is true.
         */
        void onAudioMute(int userId, boolean needEnableAudio, boolean isMutedByTeacher, boolean isAllMuted);

        /**
         * Both lists are sorted in ascending order, or null when their arrays are missing, and qt
         * is the value remembered from the last question message.
         */
        void onAnswerLists(int releaseNum, List<Integer> answerlist, int playing, List<Integer> myAnswerlist, long duration, int qt);

        /**
         * Receives only the userId of each user in the micList value.
         */
        void onMicList(List<Integer> micList);

        void onKicked();

        /**
         * nickname is an empty string when missing, and toUserId is 0.
         */
        void onBroadKicked(String nickname, int toUserId);

        void onAllMuted(boolean allMuted);

        /**
         * 自定义消息
         */
        void onCustomMessage(String msg);

        void onUnderstand(int status, int duration);

        /**
         * Never called with an empty list: a missing or empty askingLists list skips the call.
         */
        void onAskingList(List<AskMessage> askList);

        void onAskingQuestion(AskMessage askingQuestion);

        /**
         * Both the askingAgain and the exitRoom messages feed this method.
         */
        void onAskAgain(int userId, String content);

        void onWebNotSupport(String msg);

        void onWebWarning(String msg);

        void onExitRoom();

        void onMonitorRemind();

        /**
         * uuid identifies the page's request; pass it back through sendAppStatus.
         */
        void onGetAppState(String uuid);

        /**
         * userId is 0 when the liveUp value has none.
         */
        void onLiveUp(int userId);

        void onLiveDown(int userId);

        /**
         * Never called with an empty list.
         */
        void onDownList(List<Integer> downList);

        void onNoticeMessage(Notice message);

        void onEmphasisPicture(String url);

        /**
         * Called only when the message names the session user, or when the session user appears in
         * the pen list.
         */
        void onPenEnabled(boolean enabled);

        void onAllAudioMuted(boolean isAllMuted);

        /**
         * isMic is true when type is 1; action is passed on unchanged.
         */
        void onHandResponse(boolean isMic, int action);

        /**
         * Can receive an empty list; only a null parse result is skipped.
         */
        void onHandList(List<KCUser> handList);

        /**
         * Never called with an empty list.
         */
        void onMicDisableList(List<Integer> micDisableList);
    }

    /**
     * Receiver object exposed to the page; its constants are the envelope keys and the JSON field
     * names used inside values.
     */
    @NBSInstrumented
    private class WebCall {
        /**
         * KEY_SID and KEY_UUID are also read by the outer class when it builds the setUnZipUrl and
         * sendAppState payloads, so renaming them changes both directions.
         */
        public static final String KEY_ACTION = "action";

        public static final String KEY_TYPE = "type";
        public static final String KEY_LIST = "list";
        public static final String KEY_STAR = "star";
        public static final String KEY_USER_ID = "userId";
        /**
         * Question-type field. It is read only from question messages and then remembered in
         * mLastQt.
         */
        public static final String KEY_QT = "qt";
        public static final String KEY_TO_USERID = "toUserId";
        public static final String KEY_IMG_PIC = "img_path";

        public static final String KEY_WEB_ERROR_MSG = "webErrorMsg";
        public static final String KEY_EMPHASIS_PICTURE = "emphasisPicture";

        /**
         * user
         */
        public static final String KEY_NICK_NAME = "nickname";

        /**
         * 文件上课、加载状态
         */
        public static final String KEY_FILE_TYPE = "fileType";
        public static final String KEY_FILE_LOAD_STATUS = "fileLoadStatus";
        public static final String KEY_ZIP_PATH = "zipPath";

        public static final String KEY_USER_LIST = "userList";
        public static final String KEY_USER_ENTER = "userEnter";
        public static final String KEY_USER_LEAVE = "userLeave";
        public static final String KEY_REENTER = "reEnter";
        public static final String KEY_LESSON = "lesson";
        public static final String KEY_STAGE = "stage";

        /**
         * 答题器
         */
        public static final String KEY_QUESTION = "question";
        public static final String KEY_OPTION_NUM = "optionNum";
        public static final String KEY_QUESTION_RESPONES = "questionRespones";

        /**
         * 点名
         */
        public static final String KEY_ROLLCALL = "rollcall";
        public static final String KEY_DURATION = "duration";

        /**
         * 举手
         */
        public static final String KEY_HAND_UP = "handUp";
        public static final String KEY_HAND_DOWN = "handDown";

        /**
         * 连接状态、重连提示
         */
        public static final String KEY_WS_CONNECTING = "connecting";
        public static final String KEY_WS_CONNECTING_FAILED = "connectingFailed";
        public static final String KEY_WS_CONNECTING_SUCCESS = "connectingSuccess";

        /**
         * 对私聊
         */
        public static final String KEY_CHAT = "chat";

        public static final String KEY_USER_INFO = "userInfo";

        /**
         * 点赞
         */
        public static final String KEY_ADD_FLOWER = "addFlower";
        public static final String KEY_STAR_LIST = "starList";

        public static final String KEY_STATUS = "status";

        public static final String KEY_AUDIO_MUTED_ALL = "audioMuteAll";
        public static final String KEY_MUTE_AUDIO = "audioMute";
        public static final String KEY_MUTED = "muted";

        public static final String KEY_ROOM_STATUS = "roomStats";
        public static final String KEY_HAND_CLEAR = "handClear";

        /**
         * The spelling must match the page's key exactly, because matching uses String.equals.
         */
        public static final String KEY_ANSWER_LIST = "anwserLists";
        public static final String KEY_MUTED_MIC_LIST = "micList";
        public static final String KEY_KICKED = "kicked";
        public static final String KEY_BROAD_KICKED = "broadKicked";
        public static final String KEY_WEB_NOT_SUPPORT = "webNotSupport";
        public static final String KEY_WEB_WARNING = "webWarning";
        public static final String KEY_WEB_EXIT_ROOM = "exitRoom";

        public static final String KEY_ASK_LIST = "askingLists";
        public static final String KEY_ASK_AGAIN = "askingAgain";
        public static final String KEY_ASKING_QUESTION = "askingQuestion";
        public static final String KEY_UNDERSTAND = "understand";

        public static final String KEY_MONITOR_REMIND = "monitor_remind";

        /**
         * 查询应用是前台还是后台
         */
        public static final String KEY_GET_APPSTATE = "get_appState";
        public static final String KEY_UUID = "uuid";

        public static final String KEY_LIVE_UP = "liveUp";

        public static final String KEY_LIVE_DOWN = "liveDown";

        /**
         * 下麦
         */
        public static final String KEY_DOWN_LIST = "downlist";

        /**
         * sid
         */
        public static final String KEY_SID = "sid";

        /**
         * 公告
         */
        public static final String KEY_NOTICE_MESSAGE = "noticeMessage";

        public static final String KEY_ENABLE_PEN = "enablePen";
        public static final String KEY_DISABLE_PEN = "disablePen";

        /**
         * The list under this key is compared with the session user's id to grant the pen.
         */
        public static final String KEY_LIST_PEN = "listPenOpser";

        /**
         * handResponse values carry toUserId, type and action; only those addressed to the session
         * user reach the callback.
         */
        public static final String KEY_HAND_RESPONSE = "handResponse";
        public static final String KEY_HAND_LIST = "handList";
        public static final String KEY_MIC_DISABLE_LIST = "micDisableList";

        /**
         * One Gson instance is reused for every message this object parses.
         */
        private Gson gson = new Gson();
        /**
         * Starts at 1 and changes only when a question message carries a qt field. It then shapes
         * every later answer-list message: while it is 3, those messages are dropped.
         */
        private int mLastQt = 1;

        /**
         * 是否被老师闭麦了
         */
        private boolean isSelfMutedByTeacher;

        /**
         * Each call handles one envelope such as {"key":"lesson","value":{"status":1}}. Keys that
         * match no branch are ignored without a log entry.
         */
        @JavascriptInterface
        public void onMessage(String msg) {
            Logger.debug(TAG, "message -> " + msg);
            // An empty or null message, or a message that arrives before setWebCallback, is
            // dropped after it has been logged.
            if (!TextUtils.isEmpty(msg)) {
                if (mCallback != null) {
                    try {
                        JSONObject json = new JSONObject(msg);
                        // optString returns an empty string for a missing key, and since no
                        // constant is empty, such a message falls through every branch.
                        String key = json.optString("key");
                        // optString coerces a nested object or number to its text, so value can be
                        // sent either as a JSON string or as an inline object; most branches parse
                        // it again with new JSONObject(value).
                        String value = json.optString("value");
                        if (KEY_USER_LIST.equals(key)) {
                            Type listType = new TypeToken<List<KCUser>>() {
                            }.getType();
                            // When the value is an empty string, Gson yields null and that null is
                            // passed to onUserList unchanged.
                            List<KCUser> list = gson.fromJson(value, listType);
                            mCallback.onUserList(list);
                        } else if (KEY_ROOM_STATUS.equals(key)) { //房间状态
                            RoomStatus status = gson.fromJson(value, RoomStatus.class);
                            mCallback.onRoomStatus(status);
                        } else if (KEY_USER_ENTER.equals(key)) {
                            KCUser user = gson.fromJson(value, KCUser.class);
                            mCallback.onUserEnter(user);
                        } else if (KEY_USER_LEAVE.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            int stuId = object.optInt(KEY_USER_ID);
                            mCallback.onUserLeave(stuId);
                        } else if (KEY_LESSON.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            mCallback.onLesson(object.optInt("status"));
                        } else if (KEY_STAGE.equals(key)) {
                            JSONObject obj = new JSONObject(value);
                            // Despite its parameter name, onStageChanged receives the userId field
                            // as stageId.
                            int userId = obj.optInt(KEY_USER_ID);
                            int status = obj.optInt(KEY_STATUS);
                            mCallback.onStageChanged(userId, status);
                            // When the session user leaves the stage (status 0), the remembered
                            // teacher-mute flag is reset, so a later all-users mute is no longer
                            // blocked for this user.
                            if (status == 0 && userId == AppSession.getInstance().getUserId()) {
                                //下台
                                isSelfMutedByTeacher = false;
                            }
                        } else if (KEY_HAND_CLEAR.equals(key)) {
                            mCallback.onHandClear();
                        } else if (KEY_QUESTION.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            int status = object.optInt(KEY_STATUS);
                            int optionNum = object.optInt(KEY_OPTION_NUM);
                            // Falls back to the previous mLastQt when qt is absent, so the
                            // question type persists across messages until the page sends a new
                            // one.
                            mLastQt = object.optInt(KEY_QT, mLastQt);
                            // Stays null unless status is 1. With status 1 and no answers array,
                            // the callback receives an empty list.
                            List<Integer> answers = null;
                            if (status == 1) {
                                //需要返回答案
                                answers = new ArrayList<>();
                                JSONArray array = object.optJSONArray("answers");
                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        answers.add(array.optInt(i));
                                    }
                                }
                            }
                            mCallback.onQuestion(status, optionNum, answers, mLastQt);
                        } else if (KEY_QUESTION_RESPONES.equals(key)) {
                            //收到x个答案
                            int unDoNum = json.optInt("value");
                            // This branch and the fileType and fileLoadStatus branches read the
                            // envelope's value as an int; a non-numeric value gives 0.
                            mCallback.onQuestionResponse(unDoNum);
                        } else if (KEY_ROLLCALL.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            int status = object.optInt(KEY_STATUS);
                            int duration = object.optInt(KEY_DURATION);
                            //点名发布或收回/结束
                            mCallback.onRollcall(status, duration);
                        } else if (KEY_CHAT.equals(key)) {
                            //1课堂开始,0课堂结束
                            JSONObject object = new JSONObject(value);
                            int status = object.optInt(KEY_STATUS);
                            // A missing toUserId becomes -1 rather than 0, which keeps it apart
                            // from an explicit 0.
                            int toUserId = object.optInt(KEY_TO_USERID, -1);
                            mCallback.onChat(status, toUserId);
                        } else if (KEY_STAR.equals(key)) {
                            Star star = gson.fromJson(value, Star.class);
                            mCallback.onStarAwarded(star);
                        } else if (KEY_STAR_LIST.equals(key)) {
                            //老师获得的点赞列表
                            JSONObject object = new JSONObject(value);
                            // Without a toList array, onStarList is not called at all.
                            JSONArray list = object.optJSONArray("toList");
                            if (list != null) {
                                List<KCUser> userList = new ArrayList<>();
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject obj = list.optJSONObject(i);
                                    KCUser user = gson.fromJson(obj.toString(), KCUser.class);
                                    userList.add(user);
                                }
                                mCallback.onStarList(userList);
                            }
                        } else if (KEY_HAND_UP.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            // The user is built by hand instead of with Gson because the page
                            // sends starNum, which is copied into total.
                            KCUser user = new KCUser();
                            user.userId = object.optInt(KEY_USER_ID);
                            user.nickname = object.optString(KEY_NICK_NAME);
                            user.total = object.optInt("starNum");
                            mCallback.onHandUp(user);
                        } else if (KEY_HAND_DOWN.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            KCUser user = new KCUser();
                            user.userId = object.optInt(KEY_USER_ID);
                            user.nickname = object.optString(KEY_NICK_NAME);
                            user.total = object.optInt("starNum");
                            mCallback.onHandDown(user);
                        } else if (KEY_FILE_TYPE.equals(key)) {
                            //收到讲解的课件类型
                            int type = json.optInt("value");
                            // Only 0 and 1 are mapped, to document and media courseware
                            // respectively; any other type produces no callback.
                            if (type == 0) {
                                mCallback.onFileType(false);
                            } else if (type == 1) {
                                mCallback.onFileType(true);
                            }
                        } else if (KEY_REENTER.equals(key)) {
                            mCallback.onReEnter();
                        } else if (KEY_ZIP_PATH.equals(key)) {
                            JSONObject obj = new JSONObject(value);
                            String sid = obj.optString(KEY_SID);
                            String zipPath = obj.optString("zipPath");
                            // A missing needUnzip counts as true.
                            boolean needConvert = obj.optBoolean("needUnzip", true);
                            mCallback.onZipPath(sid, zipPath, needConvert);
                        } else if (KEY_FILE_LOAD_STATUS.equals(key)) {
                            //收到文件加载状态
                            int status = json.optInt("value");
                            if (status == 0) {
                                Logger.debug(TAG, "加载文件失败");
                                mCallback.onFileLoadStatus(false);
                            } else if (status == 1) {
                                Logger.debug(TAG, "加载文键成功");
                                mCallback.onFileLoadStatus(true);
                            }
                        } else if (KEY_WS_CONNECTING.equals(key)) {
                            //连接中
                            mCallback.onConnectState(1);
                        } else if (KEY_WS_CONNECTING_FAILED.equals(key)) {
                            //连接失败
                            mCallback.onConnectState(-1);
                        } else if (KEY_WS_CONNECTING_SUCCESS.equals(key)) {
                            //连接成功
                            mCallback.onConnectState(2);
                        } else if (KEY_MUTE_AUDIO.equals(key)) {
                            //userId,0:全体
                            JSONObject obj = new JSONObject(value);
                            // A missing userId defaults to 0, which this branch treats as a
                            // message for all users.
                            int userId = obj.optInt(KEY_USER_ID, 0);
                            boolean isAllMuted = userId == 0;
                            // isUnMuted is the inverse of the muted field, and a missing muted
                            // field counts as false, so isUnMuted is then true.
                            boolean isUnMuted = !obj.optBoolean(KEY_MUTED);
                            // onAllMuted always fires before the filtering below, with true only
                            // when userId is 0 and muted is false.
                            if (isAllMuted && isUnMuted) {
                                mCallback.onAllMuted(true);
                            } else {
                                mCallback.onAllMuted(false);
                            }
                            // Worked case: after a per-user message for the session user with
                            // muted false, isSelfMutedByTeacher is true; a later all-users message
                            // with muted true then returns here, so onAudioMute is not called for
                            // it.
                            if (isSelfMutedByTeacher && isAllMuted && !isUnMuted) {
                                Logger.e(TAG, "不打开麦克风！");
                                return;
                            }

                            // Only messages addressed to the session user update the flag, which
                            // it copies from isUnMuted; a stage-leave message also resets it to
                            // false.
                            if (userId == AppSession.getInstance().getUserId()) {
                                isSelfMutedByTeacher = isUnMuted;
                            }
                            // An all-users message is reported to the callback as if it named the
                            // session user.
                            if (isAllMuted) {
                                userId = AppSession.getInstance().getUserId();
                            }

                            // Positional mapping: the third argument (isMutedByTeacher) is true
                            // for a per-user message, and the fourth (isAllMuted) is true for an
                            // all-users message.
                            mCallback.onAudioMute(userId, isUnMuted, !isAllMuted, isAllMuted);
                        } else if (KEY_ANSWER_LIST.equals(key)) {
                            // While the last question type is 3, answer-list messages are dropped
                            // before their value is parsed.
                            if (mLastQt == 3) {
                                return;
                            }
                            JSONObject object = new JSONObject(value);
                            int total = object.optInt("total");
                            // answer becomes the release list and answers the session user's list;
                            // each list is sorted on its own, so the order in the source arrays is
                            // lost.
                            JSONArray releaseArray = object.optJSONArray("answer");
                            List<Integer> releaseList = null;
                            if (releaseArray != null) {
                                releaseList = new ArrayList<>();
                                for (int i = 0; i < releaseArray.length(); i++) {
                                    releaseList.add(releaseArray.optInt(i));
                                }
                                Collections.sort(releaseList);
                            }
                            // position is forwarded as the playing argument of onAnswerLists.
                            int position = object.optInt("position");
                            long duration = object.optLong("duration");
                            JSONArray answerArray = object.optJSONArray("answers");
                            List<Integer> answerList = null;
                            if (answerArray != null) {
                                answerList = new ArrayList<>();
                                for (int j = 0; j < answerArray.length(); j++) {
                                    answerList.add(answerArray.optInt(j));
                                }
                                Collections.sort(answerList);
                            }
                            mCallback.onAnswerLists(total, releaseList, position, answerList, duration, mLastQt);
                        } else if (KEY_USER_INFO.equals(key)) {
                            // The user is parsed even when nobody is waiting; the stored callback
                            // is not cleared after it is invoked, so a later userInfo message
                            // reaches it again.
                            KCUser user = gson.fromJson(value, KCUser.class);
                            if (mUserInfoCallback != null) {
                                mUserInfoCallback.invoke(user);
                            }
                        } else if (KEY_MUTED_MIC_LIST.equals(key)) {
                            // The value is parsed as full user objects, but only their ids are
                            // passed on; a null parse result skips the callback.
                            Type listType = new TypeToken<List<KCUser>>() {
                            }.getType();
                            List<KCUser> userList = gson.fromJson(value, listType);
                            if (userList != null) {
                                List<Integer> list = new ArrayList<>();
                                for (KCUser user : userList) {
                                    list.add(user.userId);
                                }
                                mCallback.onMicList(list);
                            }
                        } else if (KEY_KICKED.equals(key)) {
                            mCallback.onKicked();
                        } else if (KEY_BROAD_KICKED.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            String nickname = object.optString(KEY_NICK_NAME);
                            int toUserId = object.optInt(KEY_TO_USERID);
                            mCallback.onBroadKicked(nickname, toUserId);
                        } else if (KEY_WEB_ERROR_MSG.equals(key)) {
                            //js异常信息
                            Logger.debug(TAG, "webErrorMsg=>" + value);
                        } else if (KEY_UNDERSTAND.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            int status = object.optInt(KEY_STATUS);
                            int duration = object.optInt(KEY_DURATION);
                            mCallback.onUnderstand(status, duration);
                        } else if (KEY_ADD_FLOWER.equals(key)) {
                            // The parsed star is marked as a flower before it is delivered, which
                            // keeps it apart from star-key awards that go to onStarAwarded.
                            Star star = gson.fromJson(value, Star.class);
                            star.isFlower = true;
                            mCallback.onStar(star);
                        } else if (KEY_ASK_LIST.equals(key)) {
                            JSONObject obj = new JSONObject(value);
                            JSONArray array = obj.optJSONArray(KEY_LIST);
                            // An empty or missing list produces no callback, so the previous list
                            // stays as it is on screen.
                            if (array != null && array.length() > 0) {
                                List<AskMessage> askList = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    AskMessage message = gson.fromJson(object.toString(), AskMessage.class);
                                    askList.add(message);
                                }
                                // 回调通知UI刷新
                                mCallback.onAskingList(askList);
                            }
                        } else if (KEY_ASKING_QUESTION.equals(key)) {
                            AskMessage askMessage = gson.fromJson(value, AskMessage.class);
                            mCallback.onAskingQuestion(askMessage);
                        } else if (KEY_ASK_AGAIN.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            // onAskAgain receives the user id and the sid text.
                            String sid = object.optString(KEY_SID);
                            // userId defaults to 0 and sid to an empty string when they are
                            // missing.
                            int userId = object.optInt(KEY_USER_ID);
                            mCallback.onAskAgain(userId, sid);
                        } else if (KEY_WEB_NOT_SUPPORT.equals(key)) {
                            mCallback.onWebNotSupport(value);
                        } else if (KEY_WEB_WARNING.equals(key)) {
                            mCallback.onWebWarning(value);
                        } else if (KEY_WEB_EXIT_ROOM.equals(key)) {
                            // onExitRoom fires before the value is parsed, so it still runs when
                            // the parse below throws.
                            mCallback.onExitRoom();
                            JSONObject object = new JSONObject(value);
                            String sid = object.optString(KEY_SID);
                            int userId = object.optInt(KEY_USER_ID);
                            mCallback.onAskAgain(userId, sid);
                        } else if (KEY_MONITOR_REMIND.equals(key)) {
                            mCallback.onMonitorRemind();
                        } else if (KEY_GET_APPSTATE.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            String uuid = object.optString(KEY_UUID);
                            // The uuid should come back through sendAppStatus so the page can
                            // match the answer to this request.
                            mCallback.onGetAppState(uuid);
                        } else if (KEY_LIVE_UP.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            int userId = object.optInt(KEY_USER_ID);
                            mCallback.onLiveUp(userId);
                        } else if (KEY_LIVE_DOWN.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            int userId = object.optInt(KEY_USER_ID);
                            mCallback.onLiveDown(userId);
                        } else if (KEY_DOWN_LIST.equals(key)) {
                            JSONObject obj = new JSONObject(value);
                            JSONArray array = obj.optJSONArray(KEY_LIST);
                            // Same rule as the asking list: the callback is skipped for an empty
                            // or missing list.
                            if (array != null && array.length() > 0) {
                                List<Integer> downList = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    int userId = array.optInt(i);
                                    downList.add(userId);
                                }
                                // 回调通知UI刷新
                                mCallback.onDownList(downList);
                            }
                        } else if (KEY_NOTICE_MESSAGE.equals(key)) {
                            Notice notice = gson.fromJson(value, Notice.class);
                            // The null check covers an empty value, for which Gson returns null.
                            if (notice != null) {
                                mCallback.onNoticeMessage(notice);
                            }
                        } else if (KEY_EMPHASIS_PICTURE.equals(key)) {
                            //重点强调的图片
                            if (!TextUtils.isEmpty(value)) {
                                mCallback.onEmphasisPicture(value);
                            }
                        } else if (KEY_AUDIO_MUTED_ALL.equals(key)) {
                            //全体闭麦
                            JSONObject object = new JSONObject(value);
                            boolean allMuted = !object.optBoolean(KEY_MUTED);
                            mCallback.onAllAudioMuted(allMuted);
                        } else if (KEY_ENABLE_PEN.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            // The pen messages read toUserId, not userId, and act only when it
                            // equals the session user's id.
                            int userId = object.optInt(KEY_TO_USERID);
                            //给自己使用画笔
                            if (userId == AppSession.getInstance().getUserId()) {
                                mCallback.onPenEnabled(true);
                            }
                        } else if (KEY_DISABLE_PEN.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            int userId = object.optInt(KEY_TO_USERID);
                            //禁用自己的画笔.
                            if (userId == AppSession.getInstance().getUserId()) {
                                mCallback.onPenEnabled(false);
                            }
                        } else if (KEY_LIST_PEN.equals(key)) {
                            JSONObject object = new JSONObject(value);
                            // Only a match grants the pen; absence from the list does not revoke
                            // it.
                            JSONArray array = object.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    if (array.optInt(i) == AppSession.getInstance().getUserId()) {
                                        //画笔使用权限
                                        mCallback.onPenEnabled(true);
                                        // Stops at the first match, so duplicate ids in the list
                                        // still trigger a single callback.
                                        break;
                                    }
                                }
                            }
                        } else if (KEY_HAND_RESPONSE.equals(key)) {
                            //action 回复观点编号  type 1:麦克风 action：0拒绝，1接受，2超时，3不在线
                            JSONObject object = new JSONObject(value);
                            int toUserId = object.optInt(KEY_TO_USERID);
                            int type = object.optInt(KEY_TYPE);
                            int action = object.optInt(KEY_ACTION);
                            // Responses for other users are ignored, as are responses with no
                            // toUserId, which reads as 0.
                            if (toUserId == AppSession.getInstance().getUserId()) {
                                mCallback.onHandResponse(type == 1, action);
                            }
                        } else if (KEY_HAND_LIST.equals(key)) {
                            Type listType = new TypeToken<List<KCUser>>() {
                            }.getType();
                            List<KCUser> userList = gson.fromJson(value, listType);
                            // Only a null parse result is filtered out; an empty array is still
                            // delivered.
                            if (userList != null) {
                                mCallback.onHandList(userList);
                            }
                        } else if (KEY_MIC_DISABLE_LIST.equals(key)) {
                            JSONObject obj = new JSONObject(value);
                            JSONArray array = obj.optJSONArray(KEY_LIST);
                            // An empty or missing list is not delivered.
                            if (array != null && array.length() > 0) {
                                List<Integer> list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    list.add(array.optInt(i));
                                }
                                // 回调通知UI刷新
                                mCallback.onMicDisableList(list);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed envelope or value ends handling for this message only; the
                        // callback is not told, and the next message is handled normally.
                        e.printStackTrace();
                        Logger.e(TAG, e.getMessage());
                    }
                }
            }
        }
    }
}
