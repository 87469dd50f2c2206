/*
 * Process-wide HTTP client for the classroom API. It builds one OkHttp client and a Retrofit
 * HttpApi against the current environment's base URL, and it exposes one method per endpoint. Each
 * method builds a header map from commonParams or userParams and copies it into signParams. It
 * then adds the form and query values the endpoint sends, signs that copy with SignUtil.sign and
 * stores the result under the s key of the headers only. enqueueCall sends the request and posts
 * the outcome to the main thread as onSuccess or onError on the supplied ResultCallback, and
 * reInit rebuilds the client after EnvManager changes environment.
 */
package com.kk.opencommon.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kk.opencommon.bean.IMUser;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.NoticeListBack;
import com.kk.opencommon.bean.OssBack;
import com.kk.opencommon.bean.RoomInfo;
import com.kk.opencommon.bean.VersionBack;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import du.AppParams;
import util.AppSession;
import util.Logger;
import util.ParamListenerRegistry;
import du.SignUtil;

import app.prefs.Md5Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络
 */
@NBSInstrumented
public class RetrofitManager {
    public static final String TAG = "RetrofitManager";
    /**
     * Applied separately to connect, read and write, so each phase may take up to 10 seconds.
     */
    public static final int TIMEOUT_MS = 10000;
    //签名参数，作为直接参数添加
    public static final String algorithmKey = "a";
    public static final String versionKey = "v";
    public static final String platformKey = "p";
    public static final String timestampKey = "t";
    /**
     * Holds the signature; it is added after signParams is copied, so the signature never covers
     * itself.
     */
    public static final String signKey = "s";
    // 接口参数
    public static final String userIdKey = "userId";
    // 用户auth,登录时获取
    public static final String tokenKey = "token";
    public static final String roomIdKey = "roomId";
    public static final String userNoKey = "userNo";
    public static final String nicknameKey = "nickname";
    public static final String portraitKey = "portrait";
    public static final String webVersionKey = "webVersion";


    /**
     * Marked volatile so that the double-checked getInstance sees a fully built manager; reInit
     * also clears it.
     */
    private static volatile RetrofitManager instance;
    private HttpApi api;
    private OkHttpClient httpClient;
    /**
     * Main-thread handler that delivers every callback; it is created once and kept across reInit.
     */
    private Handler mainHandler;


    private RetrofitManager() {
        initApi();
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }

        return instance;
    }

    private void initApi() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // Every request and response line, including bodies at Level.BODY, passes through
        // logRequest, which masks token values before logging.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(msg -> {
            RetrofitManager.logRequest(msg);
        });

        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        // The builder is always an OkHttpClient.Builder, so the client comes from
        // NBSOkHttp3Instrumentation.builderInit rather than from builder.build().
        httpClient = builder instanceof OkHttpClient.Builder ? NBSOkHttp3Instrumentation.builderInit(builder) : builder.build();

        api = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(EnvManager.ServerUrl.SERVER.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(HttpApi.class);
    }

    private static void logRequest(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // token 不写入日志
            if (msg.startsWith(tokenKey + ":")) {
                msg = tokenKey + ": ***";
            }
            msg = msg.replaceAll("token=[^&]*", "token=***");
            Logger.i(TAG, "request " + msg);
        }
    }

    /**
     * Builds a fresh map on each call, since callers add keys and the sign to it; the millisecond
     * timestamp is part of every signed map.
     */
    private Map<String, String> commonParams() {
        final Map<String, String> params = new HashMap<>();
        // 算法
        params.put(algorithmKey, "1");
        // 客户端版本
        params.put(versionKey, "1");
        // 客户端类型
        params.put(platformKey, "2");
        // 时间戳
        params.put(timestampKey, System.currentTimeMillis() + "");
        return params;
    }

    /**
     * Adds the signed-in userId and token from AppSession on top of the common entries; every
     * endpoint except exchangeToken uses it.
     */
    private Map<String, String> userParams() {
        Map<String, String> params = commonParams();
        // 接口参数
        params.put(userIdKey, AppSession.getInstance().getUserId() + "");
        // 用户auth,登录时获取
        params.put(tokenKey, AppSession.getInstance().getToken());
        return params;
    }

    /**
     * 交换token
     *
     * @param roomId   房间id
     * @param userNo   banji班级id
     * @param nickname 用户名称
     * @param token    用户auth
     */
    public void exchangeToken(final String connectKey, final int roomId, final String userNo, final String nickname, final String token,
                              final ResultCallback<KCUser> callback) {
        // Starts from commonParams, so no userId or session token is sent; connectKey goes both in
        // the token header and in the token form field.
        Map<String, String> params = commonParams();
        // 接口参数
        params.put(tokenKey, connectKey);
        params.put(roomIdKey, roomId + "");
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        // 接口参数
        signParams.put(userNoKey, userNo);
        // A null or empty nickname is not signed.
        if (!TextUtils.isEmpty(nickname)) {
            signParams.put(nicknameKey, nickname);
        }
        // roomId is already in the header copy, so only userNo and nickname are added as field
        // values; the signature covers the headers plus those fields.
        params.put(signKey, SignUtil.sign(signParams));
        enqueueCall(api.exchangeToken(params, roomId, userNo, nickname, connectKey), callback);
    }

    /**
     * 获取课堂信息
     *
     * @param roomId 课堂id
     */
    public void getRoomInfo(final int roomId, final ResultCallback<RoomInfo> callback) {
        Map<String, String> params = userParams();
        // 接口参数
        params.put(roomIdKey, roomId + "");
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        // This endpoint has no body or query values, so the signature covers the header entries
        // alone.
        params.put(signKey, SignUtil.sign(signParams));
        enqueueCall(api.getRoomInfo(params), callback);
    }

    /**
     * 获取聊天室信息
     *
     * @param roomId 课堂id
     */
    public void enterChatRoom(final int roomId, final ResultCallback<IMUser> callback) {
        Map<String, String> params = userParams();
        // 接口参数
        params.put(roomIdKey, roomId + "");
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        params.put(signKey, SignUtil.sign(signParams));
        enqueueCall(api.enterChatRoom(params, roomId), callback);
    }

    /**
     * 获取用户身份
     *
     * @param roomId 课堂id
     */
    public void getUserType(final int roomId, final int queryUserId, final ResultCallback<Integer> callback) {
        Map<String, String> params = userParams();
        // 接口参数
        params.put(roomIdKey, roomId + "");
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        // queryUserId is signed under the same name the query parameter uses, as the same decimal
        // string that is sent.
        signParams.put("queryUserId", queryUserId + "");
        params.put(signKey, SignUtil.sign(signParams));
        enqueueCall(api.getUserType(params, queryUserId + ""), callback);
    }

    public void getPoints(final int roomId, final ResultCallback<Integer> callback) {
        Map<String, String> params = userParams();
        // 接口参数
        params.put(roomIdKey, roomId + "");
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        // pointType is fixed at 1 here and must match the 1 passed to the query below, or the
        // signed and sent values differ.
        signParams.put(HttpApi.pointTypeKey, "1");
        params.put(signKey, SignUtil.sign(signParams));
        enqueueCall(api.getPoints(params, 1), callback);
    }

    public void getVersion(final String version, final ResultCallback<VersionBack> callback) {
        Map<String, String> params = userParams();
        // Replaces the "a" entry from commonParams with the supplier's algorithm value.
        ParamListenerRegistry.request(supplier -> fillAppParam(params, supplier));
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        signParams.put(webVersionKey, version);
        params.put(signKey, SignUtil.sign(signParams));
        enqueueCall(api.getVersion(params, version), callback);
    }

    private static void fillAppParam(Map<String, String> params, AppParams.ParamSupplier supplier) {
        params.put(algorithmKey, "" + supplier.getAlgorithm());
    }

    public void addPoints(final int roomId, final int toUserId, final int count, final ResultCallback<Object> callback) {
        Map<String, String> params = userParams();
        params.put(roomIdKey, roomId + "");
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        // pointType 2, the target user and the count are signed with the same values that are sent
        // as query and form parameters.
        signParams.put(HttpApi.pointTypeKey, 2 + "");
        signParams.put(HttpApi.pointUserIdKey, toUserId + "");
        signParams.put(HttpApi.pointsKey, count + "");
        params.put(signKey, SignUtil.sign(signParams));
        enqueueCall(api.addPoints(params, toUserId, 2, count), callback);
    }

    public void getNoticeList(final int roomId, ResultCallback<NoticeListBack> callback) {
        Map<String, String> params = userParams();
        params.put(roomIdKey, roomId + "");
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        params.put(signKey, SignUtil.sign(signParams));
        enqueueCall(api.getNoticeList(params), callback);
    }

    public void replyNotice(final int roomId, final int noticeId, final ResultCallback<Object> callback) {
        Map<String, String> params = userParams();
        params.put(roomIdKey, roomId + "");
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        // When noticeId is 0 or negative, noticeId is neither signed nor given a value: null is
        // passed for the field instead.
        if (noticeId > 0) {
            signParams.put(HttpApi.noticeIdKey, noticeId + "");
        }
        params.put(signKey, SignUtil.sign(signParams));
        Call<Result<Object>> call = noticeId > 0 ? api.replyNotice(params, noticeId + "") : api.replyNotice(params, null);
        enqueueCall(call, callback);
    }


    public void addKeyPoint(final int roomId, final String url, final ResultCallback<Object> callback) {
        Map<String, String> params = userParams();
        // 接口参数
        params.put(roomIdKey, roomId + "");
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        // 接口参数
        signParams.put("fileUrl", url);
        params.put(signKey, SignUtil.sign(signParams));
        enqueueCall(api.addKeyPoint(params, url), callback);
    }

    /**
     * 获取阿里token
     *
     * @param roomId 课堂id
     */
    public void getOssToken(final int roomId, final String fileName, final ResultCallback<OssBack> callback) {
        Map<String, String> params = userParams();
        // 接口参数
        params.put(roomIdKey, roomId + "");
        Map<String, String> signParams = new HashMap<>();
        signParams.putAll(params);
        // 接口参数
        signParams.put("fileType", "4");
        signParams.put(HttpApi.fileNameKey, fileName);
        // requestType "room" and fileType "4" are fixed and appear identically in the signature
        // and in the query.
        signParams.put(HttpApi.requestTypeKey, "room");
        params.put(signKey, SignUtil.sign(signParams));
        enqueueCall(api.getOssToken(params, "room", "4", fileName), callback);
    }


    /**
     * Raw types let one helper serve every endpoint; the body is checked at run time for Result
     * instead.
     */
    private void enqueueCall(final Call call, final ResultCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) {
                if (callback != null) {
                    // Retrofit's async callbacks are moved to the main looper, so ResultCallback
                    // always runs there; with a null callback the response is only logged.
                    mainHandler.post(() -> handleResponse(response, callback));
                } else {
                    Logger.e(RetrofitManager.TAG, "weakReference.get() is null");
                }
            }

            private void handleResponse(Response response, ResultCallback callback) {
                if (response != null && response.isSuccessful()) {
                    final Object o = response.body();
                    // Only a body that deserialized to Result is interpreted; anything else
                    // reports the HTTP status code and message.
                    if (o != null && o instanceof Result) {
                        final Result body = (Result) o;
                        final String code = body.code;
                        if (!TextUtils.isEmpty(code)) {
                            final long statusCode;
                            try {

                                // This is the business code, not the HTTP status: "0" calls
                                // onSuccess with data, and "1001" calls onError("1001", errorMsg).
                                // A non-numeric code such as "abc" is caught and also reported
                                // through onError, and an empty code goes straight to onError.
                                statusCode = Long.parseLong(code);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onError(code, body.errorMsg);
                                return;
                            }
                            if (statusCode == 0) {
                                callback.onSuccess(body.data);
                            } else {
                                callback.onError(code, body.errorMsg);
                            }
                        } else {
                            callback.onError(code, body.errorMsg);
                        }
                    } else {
                        callback.onError("" + response.code(), response.message());
                    }
                } else {
                    // Handles a non-2xx status: e.g. a 500 reaches onError("500", message).
                    Logger.e(RetrofitManager.TAG, "error => " + response.code());
                    // 状态码非2xx
                    callback.onError("" + response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                if (callback != null) {
                    // Transport failures such as timeouts come here and are reported as code "-1"
                    // with the exception message; a null callback drops them without logging.
                    mainHandler.post(() -> handleFailure(callback, throwable));
                }
            }

            private void handleFailure(ResultCallback callback, Throwable e) {
                // 请求失败
                callback.onError("-1", e.getMessage());
            }
        });
    }

    /**
     * Returns the MD5 of all keys joined in the map's iteration order, followed by all values in
     * that same order, with the MD5 of token appended. For example, entries a=1 then t=5 hash the
     * string "at15". A null map yields an empty string.
     */
    public static String signParams(Map<String, String> params, String token) {
        if (params == null)
            return "";

        StringBuilder builderKeys = new StringBuilder();
        StringBuilder builderValues = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builderKeys.append(entry.getKey());
            builderValues.append(entry.getValue());
        }
        return Md5Util.md5(builderKeys.toString() + builderValues.toString()) + Md5Util.md5(token);
    }


    /**
     * Clears the singleton so the next getInstance builds a new manager, and also rebuilds this
     * object's client and api, so code still holding this instance uses the new base URL too.
     */
    public void reInit() {
        Logger.d(TAG, "reInit");
        instance = null;
        initApi();
    }

}
