/*
 * Wraps one Retrofit ApiService, built on the shared OkHttp client with the base URL from
 * ServerConfig, and turns its responses into RequestCallback calls. enqueueCall checks
 * connectivity, enqueues a call, then on the main Looper unwraps a Result: success passes
 * result.object on, and failure picks a message through codeMap (filled by loadCodeMap) and
 * reports it or, for certain codes, opens a dialog on the top BaseActivity instead. fetchUrl is a
 * bare OkHttp GET, buildSign hashes parameters with a token, and reInit rebuilds the service after
 * a server change.
 */
package com.kk.common.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.kk.common.AppLog;
import com.kk.common.BaseApp;
import com.kk.common.R;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import app.prefs.Md5Util;

@SuppressWarnings("WeakerAccess")
public class RetrofitManager {
    protected ApiService api;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile RetrofitManager instance;
    public static final String TAG = "RetrofitManager";
    public static final int DEFAULT_TIMEOUT = 20 * 1000;

    public static final String KEY_APP = "a";
    public static final String KEY_VERSION = "v";
    public static final String KEY_PLATFORM = "p";
    public static final String KEY_TIME = "t";
    public static final String KEY_SIGN = "s";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_ROOM_ID = "roomId";
    public static final String KEY_USER_NO = "userNo";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_PORTRAIT = "portrait";

    /**
     * Error code to display text; empty until loadCodeMap succeeds, and emptied again by every
     * init.
     */
    private HashMap<String, String> codeMap;
    private Handler mainHandler;

    protected RetrofitManager() {
        init();
    }

    /**
     * Lazily creates the shared instance; after reInit clears it, the next call builds a new one.
     */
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

    /**
     * Reads ApiUrl.SERVER.getUrl at build time, so the base URL follows the current server mode
     * only when init runs again; codeMap is also replaced with an empty map here.
     */
    private void init() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        OkHttpClient httpClient = HttpClientProvider.getInstance().getClient();


        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(ServerConfig.ApiUrl.SERVER.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(ApiService.class);
        codeMap = new HashMap<>();
    }

    /**
     * Fetches the code table through ApiClient.init(); on error the previous table stays and only
     * a warning is logged.
     */
    public void loadCodeMap() {
        ApiClient.init().getConfigMap(new RequestCallback<HashMap<String, String>>() {
            @Override
            public void onSuccess(@NonNull HashMap<String, String> map) {
                if (map != null) {
                    codeMap.clear();
                    codeMap.putAll(map);
                    // Empties the received map once copied; codeMap keeps its own entries.
                    map.clear();
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                AppLog.warn(TAG, "no codeMap!!!");
            }
        });
    }

    /**
     * New map per call, e.g. {a=1, v=1, p=2, t=<current epoch millis>}.
     */
    protected Map<String, String> buildCommonParams() {
        Map<String, String> common = new HashMap<>();
        common.put(KEY_APP, "1");
        common.put(KEY_VERSION, "1");
        common.put(KEY_PLATFORM, "2");
        common.put(KEY_TIME, "" + System.currentTimeMillis());
        return common;
    }

    /**
     * Plain GET of an absolute URL returning the body text; an empty URL returns without calling
     * the callback, and callbacks run on OkHttp's worker thread rather than mainHandler.
     */
    public void fetchUrl(final String requestUrl, final RequestCallback<String> callback) {
        if (TextUtils.isEmpty(requestUrl)) {
            return;
        }
        AppLog.debug(TAG, "requestUrl=>" + requestUrl);
        Request request = new Request.Builder().url(requestUrl).build();
        Call call = HttpClientProvider.getInstance().getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError("-1", "");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it.
                    String text = response.body().string();
                    if (callback != null) {
                        callback.onSuccess(text);
                    }
                } else {
                    // The status code becomes the error code as text, e.g. 404 gives "404".
                    response.close();
                    if (callback != null) {
                        callback.onError(response.code() + "", response.message());
                    }
                }
            }
        });
    }

    /**
     * Delivers every outcome of a call whose body should be a Result on the main thread; with no
     * network it reports -2 at once on the calling thread and never enqueues.
     */
    @SuppressWarnings("unchecked")
    protected void enqueueCall(final retrofit2.Call call, final RequestCallback callback) {
        if (!ToastUtils.isNetworkAvailable()) {
            if (callback != null) {
                callback.onError("-2", ToastUtils.getString(R.string.kk_net_broken));
            }
            return;
        }
        //noinspection unchecked
        call.enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(retrofit2.Call call, final retrofit2.Response response) {
                if (callback != null) {
                    mainHandler.post(handleResponse(response, callback));
                }
            }

            private Runnable handleResponse(final retrofit2.Response response, final RequestCallback callback) {
                return () -> {
                    // Non-2xx status: the status code becomes the error code, with the generic tip
                    // as message.
                    if (response == null || !response.isSuccessful()) {
                        AppLog.verbose(TAG, "error => " + response.code());
                        callback.onError("" + response.code(), ToastUtils.getString(R.string.kk_http_error_tip));
                        return;
                    }
                    Object body = response.body();
                    AppLog.verbose(TAG, String.valueOf(body));
                    // Any other body type is reported as "not expect result", so only Result
                    // bodies reach onSuccess.
                    if (body == null || !(body instanceof Result)) {
                        callback.onError("not expect result", ToastUtils.getString(R.string.kk_http_error_tip));
                        return;
                    }
                    Result result = (Result) body;
                    if (result.success) {
                        callback.onSuccess(result.object);
                    } else {
                        // Message order: codeMap entry, then the server's msg, then the generic
                        // tip; e.g. an unmapped code with empty msg shows the tip.
                        String msg = codeMap.get(result.errorCode);
                        if (TextUtils.isEmpty(msg)) {
                            msg = result.msg;
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = ToastUtils.getString(R.string.kk_http_error_tip);
                        }
                        //当token过期时弹出重新登录框
                        if ("40000007".equals(result.errorCode) || "40000008".equals(result.errorCode) || "50005-auth-0101".equals(result.errorCode)) {
                            // For the three listed codes the re-login dialog is shown and the
                            // callback gets neither onSuccess nor onError.
                            mainHandler.post(() -> showTokenInvalid());
                        } else if ("50003-common-0301".equals(result.errorCode)) {
                            // The upgrade dialog shows result.msg; here too the callback receives
                            // nothing.
                            mainHandler.post(() -> showUpgradeDialog(result));
                        } else {
                            callback.onError(result.errorCode, msg);
                        }
                    }
                };
            }

            // Acts only when the top activity is a BaseActivity; otherwise nothing is shown.
            private void showTokenInvalid() {
                Activity topActivity = BaseApp.getInstance().getTopActivity();
                if (topActivity != null && topActivity instanceof BaseActivity) {
                    ((BaseActivity) topActivity).showTokenInvalidDialog();
                }
            }

            private void showUpgradeDialog(Result result) {
                Activity topActivity = BaseApp.getInstance().getTopActivity();
                if (topActivity != null && topActivity instanceof BaseActivity) {
                    ((BaseActivity) topActivity).showApiUpgradeDialog(result.msg);
                }
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                if (callback != null) {
                    t.printStackTrace();
                    mainHandler.post(notifyError(callback));
                }
            }

            private Runnable notifyError(final RequestCallback callback) {
                return () -> callback.onError("-1", ToastUtils.getString(R.string.kk_http_error_tip));
            }
        });
    }

    /**
     * Appends all keys in the map's iteration order, then all values in that same order, MD5s the
     * joined text and appends the token's MD5; e.g. {a=1, t=5} iterated a then t hashes "at15". A
     * null map gives an empty string, and non-String keys or values fail the casts.
     */
    protected static String buildSign(Map paramsMap, String token) {
        if (paramsMap == null) {
            return "";
        }
        StringBuilder key = new StringBuilder();
        StringBuilder value = new StringBuilder();
        for (Object entry : paramsMap.entrySet()) {
            key.append((String) ((Map.Entry) entry).getKey());
            value.append((String) ((Map.Entry) entry).getValue());
        }
        String keyMD5 = Md5Util.md5(key.toString() + value.toString());
        String tokenMD5 = Md5Util.md5(token);
        return keyMD5 + tokenMD5;
    }

    /**
     * Rebuilds this object's api and codeMap for the current mode but clears the static instance,
     * so getInstance later returns a different object.
     */
    public void reInit() {
        AppLog.debug(TAG, "reInit");
        instance = null;
        init();
    }
}
