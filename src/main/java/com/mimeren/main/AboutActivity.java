/*
 * Shows the about screen: the app and web-bundle versions, the service agreement link, and report
 * and evaluate entries that appear only on the production domain. Report and evaluate first fetch
 * an app id from the server, then open H5Activity with a URL built from it and the user id. Hidden
 * tap sequences on the login title and the web-version text open a startup dialog or a web-core
 * check page; both use the shared lastClickTime field. The lifecycle overrides wrap the superclass
 * calls with tracing hooks.
 */
package com.mimeren.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.common.http.ServerConfig;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.kk.common.AppConfig;
import ey.StartupDialog;
import app.web.WebVersionManager;

@NBSInstrumented
public class AboutActivity extends BaseTitleActivity {
    public NBSTraceUnit traceUnit;
    /**
     * Time of the previous tap for both hidden gestures; 0 means no sequence is pending.
     * onLoginTitleClick and onWebVersionClick share it, so a tap on one can count toward the
     * other.
     */
    private long lastClickTime;
    /**
     * Number of consecutive quick taps on the web-version text, starting from 0.
     */
    private int clickCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured;
        // activityCreateEndIns closes it at the end.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_about);
        setTitle(R.string.kk_about);
        TextView tv_current_version = (TextView) findViewById(R.id.tv_current_version);
        TextView tv_web_version = (TextView) findViewById(R.id.tv_web_version);
        View tv_login_title = findViewById(R.id.tv_login_title);
        tv_current_version.setText(ToastUtils.formatString(R.string.kk_current_version, "2.1.0"));
        // Web 版本号
        WebVersionManager.VersionInfo info = WebVersionManager.loadVersionInfo();
        if (info != null) {
            // Appends buildIndex when it is present: version 3.4 with buildIndex 12 shows as
            // 3.4.12, and an empty buildIndex shows just 3.4. With no saved info, the text stays
            // as laid out.
            tv_web_version.setText(ToastUtils.formatString(R.string.op_web_version, TextUtils.isEmpty(info.buildIndex) ? info.version : info.version + "." + info.buildIndex));
        }
        findViewById(R.id.tv_protocol).setOnClickListener(v -> openServiceAgreement(v));
        // The report and evaluate entries show only for the production domain. Elsewhere they are
        // GONE but still get listeners.
        boolean domain = UserSession.getInstance().isProductionDomain();
        View report = findViewById(R.id.report);
        report.setVisibility(domain ? View.VISIBLE : View.GONE);
        report.setOnClickListener(v -> onReportClick(v));
        View evaluate = findViewById(R.id.evaluate);
        evaluate.setVisibility(domain ? View.VISIBLE : View.GONE);
        evaluate.setOnClickListener(v -> onEvaluateClick(v));
        tv_login_title.setOnClickListener(v -> onLoginTitleClick(v));
        tv_web_version.setOnClickListener(v -> onWebVersionClick(v));
        findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // In restricted mode the tap does nothing. The exit hook still runs before
                // returning, so the enter and exit calls stay paired.
                if (AppConfig.restrictedMode) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Fires testCommonError; both outcomes are ignored here.
                ApiClient.init().testCommonError(new RequestCallback<Object>() {

                    @Override
                    public void onSuccess(@NonNull Object result) {

                    }

                    @Override
                    public void onError(String code, String msg) {

                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void openServiceAgreement(View v) {
        H5Activity.startWithUrl(this, ServerConfig.ApiUrl.SERVICES.getUrl());
        Analytics.trackEvent("setting_about_sevice");
    }

    private void onReportClick(View v) {
        showLoading("");
        // The loading indicator is dismissed on both outcomes; on error nothing else happens.
        ApiClient.init().getEduYunAppId(new RequestCallback<Object>() {

            @Override
            public void onSuccess(@NonNull Object result) {
                dismissLoading();
                // The report URL template is filled with the fetched app id, cast to String, and
                // then the user id.
                H5Activity.startWithUrl(AboutActivity.this, String.format(ServerConfig.ApiUrl.ABOUT_REPORT.getUrl(), (String) result, String.valueOf(UserSession.getInstance().getUserId())));
            }

            @Override
            public void onError(String code, String msg) {
                dismissLoading();
            }
        });
    }

    private void onEvaluateClick(View v) {
        showLoading("");
        ApiClient.init().getEduYunAppId(new RequestCallback<Object>() {

            @Override
            public void onSuccess(@NonNull Object result) {
                dismissLoading();
                // Same as the report flow, but with the evaluate template.
                H5Activity.startWithUrl(AboutActivity.this, String.format(ServerConfig.ApiUrl.ABOUT_EVALUATE.getUrl(), (String) result, String.valueOf(UserSession.getInstance().getUserId())));
            }

            @Override
            public void onError(String code, String msg) {
                dismissLoading();
            }
        });
    }

    // 快速连点两次时弹出对话框
    private void onLoginTitleClick(View v) {
        // Two taps less than 200 ms apart open StartupDialog. Resetting lastClickTime to 0 stops a
        // third quick tap from opening it again. Taps are ignored in restricted mode.
        if (!AppConfig.restrictedMode) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - this.lastClickTime < 200) {
                this.lastClickTime = 0;
                new StartupDialog(this).show();
            } else {
                this.lastClickTime = currentTimeMillis;
            }
        }
    }

    // 快速连点五次时打开 Web 内核检测页
    private void onWebVersionClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        // A slow tap (200 ms or more since the last one) or a count above 5 restarts the sequence.
        // Trace from rest: tap 1 only sets lastClickTime; taps 2 to 6, each within 200 ms of the
        // previous, raise clickCount from 1 to 5, and tap 6 opens the check page.
        if (currentTimeMillis - this.lastClickTime >= 200 || this.clickCount > 5) {
            this.clickCount = 0;
            this.lastClickTime = 0;
        } else {
            int newClickCount = this.clickCount + 1;
            this.clickCount = newClickCount;
            if (newClickCount == 5) {
                this.clickCount = 0;
                // The next line overwrites this 0, so a quick tap right after the page opens
                // starts a new count at 1.
                this.lastClickTime = 0;
                H5Activity.startWithTypeAndTitle(this, 4, ToastUtils.getString(R.string.kk_web_core_check));
            }
        }
        // Every tap, resets included, records its time as the reference for the next tap.
        this.lastClickTime = currentTimeMillis;
    }

    /**
     * The overrides below call tracing hooks around the superclass call: begin or notify hooks run
     * before super, and end hooks run after it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
