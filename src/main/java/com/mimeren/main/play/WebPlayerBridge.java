/*
 * Connects a player web page to native code. Native calls go out as JavaScript run on
 * window.WBSDK; the page sends JSON messages back through an object registered as AndroidJS, and a
 * message whose key is isShowPlayBackNav is passed on as a boolean to the PlayNavigationListener.
 * onDestroy clears the listener, so later messages are dropped.
 */
package com.mimeren.main.play;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import base.BaseWebView;
import util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPlayerBridge extends BaseWebView {
    public static final String TAG = "RoomWeb";
    final int sdkVersion = Build.VERSION.SDK_INT;
    private PlayNavigationListener listener;

    public WebPlayerBridge(Context ctx, WebView webView) {
        super(ctx, webView);

        // The page sees this object as window.AndroidJS; only its @JavascriptInterface methods can
        // be called.
        mWebView.addJavascriptInterface(new JsBridge(), "AndroidJS");
    }

    public void setPlayBackDirection(boolean forward) {
        // E.g. forward true produces javascript:window.WBSDK.setPlayBackDirection(true).
        String api = "javascript:window.WBSDK.setPlayBackDirection(" + forward+")";
        callWebApi(api);
    }

    private void callWebApi(String api) {
        Logger.debug(TAG, "callWebApi api => " + api+", isPageFinished = "+isPageFinished);

        if (!TextUtils.isEmpty(api)) {
            // evaluateJavascript needs API 19
            if (sdkVersion < 19) {
                // loadUrl with a javascript: URL runs the script but returns no result.
                mWebView.loadUrl(api);
            } else {
                mWebView.evaluateJavascript(api, result -> onJsResult(result));
            }
        }
    }

    private String quote(String p) {
        return "'" + p + "'";
    }

    @NBSInstrumented
    private class JsBridge {
        private Gson gson = new Gson();
        private boolean navShown;
        private int state = 1;
        public static final String KEY_NAV = "isShowPlayBackNav";
        public static final String KEY_VALUE = "value";

        /**
         * WebView calls this on its own background thread, not the UI thread, so the listener runs
         * on that thread too.
         */
        @JavascriptInterface
        public void onMessage(String params) {
            Logger.debug(TAG, "message -> "+params);

            if (TextUtils.isEmpty(params))
                return;

            // Read once into a local so onDestroy clearing the field can't null it between the
            // check and the call.
            PlayNavigationListener current = listener;
            if (current == null)
                return;

            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(params);
                String key = jsonObject.optString("key");

                if (KEY_NAV.equals(key)) {
                    // optBoolean gives false when value is missing or not a boolean.
                    boolean b = jsonObject.optBoolean("value");
                    current.onShowPlayNavigation(b);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    public interface PlayNavigationListener {
        void onShowPlayNavigation(boolean b);
    }

    public void setListener(PlayNavigationListener listener) {
        this.listener = listener;
    }

    private static void onJsResult(String p) {
    }
}
