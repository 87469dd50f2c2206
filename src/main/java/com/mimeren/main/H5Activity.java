/*
 * Hosts a WebView page whose address comes from the intent, or from a fixed address when the type
 * is help or DNS detect. onCreate wires WebViewHelper so the toolbar title follows the page title,
 * registers JsDownloadBridge as the script object AndroidJS, sets a custom user agent and loads
 * the page. The static start methods differ only in which extras they put in the intent. Back
 * steps through web history unless directBack is set, and onDestroy releases the helper.
 */
package com.mimeren.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.tencent.smtt.sdk.WebView;

import app.web.FileDownloader;
import app.prefs.Md5Util;

import util.UiUtils;
import util.WebViewHelper;

import java.io.File;
import java.util.HashMap;

/**
 * 使用webview打开h5页面
 */
@NBSInstrumented
public class H5Activity extends BaseTitleActivity {
    private static final String TAG = "H5Activity";
    /**
     * Values for KEY_TYPE. Any other value, including the default 0, loads the KEY_URL extra as
     * given.
     */
    public static final int TYPE_HELP = 3;
    public static final int TYPE_DNS_DETECT = 4;
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_URL = "key_url";
    public static final String KEY_DIRECT_BACK = "directBack";
    public static final String PRIVACY_URL = "file:///android_asset/privacy.html";
    public static final String KEY_TITLE = "key_title";
    private static final String HELP_URL = "http://help.example/#/";
    private static final String DNS_DETECT_URL = "http://cdn.dns-detect.alicdn.com";
    /**
     * Wraps the WebView for loading, back navigation, page callbacks and teardown.
     */
    private WebViewHelper webViewHelper;

    /**
     * 返回键是否直接关闭页面，而不先在网页内回退
     */
    private boolean directBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_protocol_activity);
        WebView webView = findViewById(R.id.webview);
        webViewHelper = new WebViewHelper(this, webView);
        // The listener keeps the toolbar title in sync with the page as it loads.
        webViewHelper.setWebViewListener(new WebViewHelper.WebViewListener() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                AppLog.verbose(TAG, "onReceivedTitle " + title);
                // Uses the WebView's current title rather than the callback argument. If the page
                // has no title, the title from the intent stays.
                if (!TextUtils.isEmpty(view.getTitle())) {
                    setTitle(view.getTitle());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppLog.verbose(TAG, "onPageFinished " + view.getTitle());
                if (!TextUtils.isEmpty(view.getTitle())) {
                    setTitle(view.getTitle());
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
        Intent data = getIntent();
        // When an extra is absent the defaults apply: type 0, directBack false, and a null title
        // and URL.
        int type = data.getIntExtra(KEY_TYPE, 0);
        directBack = data.getBooleanExtra(KEY_DIRECT_BACK, false);
        String title = data.getStringExtra(KEY_TITLE);
        String loadUrl = data.getStringExtra(KEY_URL);
        // A known type replaces any URL from the intent. Only help also replaces the title, using
        // a string resource.
        switch (type) {
            case TYPE_DNS_DETECT:
                loadUrl = DNS_DETECT_URL;
                break;
            case TYPE_HELP:
                loadUrl = HELP_URL;
                title = ToastUtils.getString(R.string.kk_help_center);
                break;
        }
        AppLog.debug(TAG, "loadUrl:" + loadUrl);
        AppLog.debug(TAG, "title:" + title);
        setTitle(title);
        // Page script can call AndroidJS.onDownloadFile. Only methods marked @JavascriptInterface
        // are reachable from script.
        webView.addJavascriptInterface(new JsDownloadBridge(), "AndroidJS");
        // The same user-agent value goes into the settings and is also sent as an explicit header
        // with this first load.
        webView.getSettings().setUserAgentString("kkclient-android");
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("user-agent", "kkclient-android");
        webViewHelper.loadUrl(loadUrl, extraHeaders);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Type-based launch. The activity uses the fixed address for help and DNS detect and ignores
     * KEY_URL for those types.
     */
    public static void startWithTypeAndTitle(Context ctx, int type, String title) {
        Intent intent = new Intent(ctx, H5Activity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_TITLE, title);
        ctx.startActivity(intent);
    }

    public static void startWithUrl(Context ctx, String url) {
        Intent intent = new Intent(ctx, H5Activity.class);
        intent.putExtra(KEY_URL, url);
        ctx.startActivity(intent);
    }

    /**
     * ctx must be an Activity, because it is cast in order to start for a result. A plain Context
     * throws ClassCastException here.
     */
    public static void startForResult(Context ctx, String url, int requestCode) {
        Intent intent = new Intent(ctx, H5Activity.class);
        intent.putExtra(KEY_URL, url);
        ((Activity) ctx).startActivityForResult(intent, requestCode);
    }

    public static void startForResultDirectBack(Context ctx, String url, int requestCode, boolean directBack) {
        Intent intent = new Intent(ctx, H5Activity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_DIRECT_BACK, directBack);
        ((Activity) ctx).startActivityForResult(intent, requestCode);
    }

    public static void startWithUrlAndTitle(Context ctx, String title, String url) {
        Intent intent = new Intent(ctx, H5Activity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        ctx.startActivity(intent);
    }

    /**
     * Passes a null title, so only help gets a title from resources. Other types show page titles
     * as the pages load.
     */
    public static void startWithType(Context ctx, int type) {
        startWithTypeAndTitle(ctx, type, null);
    }

    /**
     * goBack is consulted only when directBack is false. When goBack returns false, the activity
     * closes normally.
     */
    @Override
    public void onBackPressed() {
        if (directBack || !webViewHelper.goBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Releases the WebView through its helper after the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webViewHelper != null) {
            webViewHelper.destroy();
        }
    }

    /**
     * Object exposed to page script. Android calls its script-facing methods on a background
     * thread, not the UI thread.
     */
    private class JsDownloadBridge {

        public final int bridgeVersion = 1;

        /**
         * @param fileType 1 代表图片
         * @param url      文件地址
         */
        @JavascriptInterface
        public void onDownloadFile(int fileType, final String url) {
            AppLog.verbose(TAG, "onDownloadFile:" + fileType + "," + url);
            // An empty or missing URL is ignored.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Only type 1, an image, is handled. Other types return without any feedback.
            if (fileType == 1) {
                // The target is a folder named by UiUtils.getAppDirName inside the public Pictures
                // directory. mkdirs creates any missing parents, and its result is not checked.
                String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + UiUtils.getAppDirName()).toString();
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file name is the MD5 of the URL plus ".jpg", so one URL always maps to the
                // same file name.
                FileDownloader.getInstance().download(url, savePath, Md5Util.md5(url) + ".jpg", new FileDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess(File file) {
                        // Only success gives feedback. Progress and failure are ignored.
                        ToastUtils.showToast(R.string.kk_has_save_gallery);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
        }

    }

    /**
     * Reports the key code to instrumentation before normal key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode , this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Trace handle for the instrumentation agent. Nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Each lifecycle override below places instrumentation markers around its super call. onStart
     * and onStop report to the application state monitor first.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns( this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns( this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
