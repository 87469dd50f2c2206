/*
 * Handles an organisation whose phone number is already known, showing the org name and the
 * formatted mobile from the RegisterOrgInfoBean extra with no input fields. The login button is
 * enabled from the start. Pressing it requires the privacy box to be ticked and then opens
 * MileRegisteInfoActivity for result with the same bean. When that screen returns with this
 * activity's request code, its result code is passed to this activity's caller and this screen
 * finishes.
 */
package com.mimeren.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.RegisterOrgInfoBean;
import com.kk.common.http.ServerConfig;
import com.kk.common.ToastUtils;
import com.mimeren.R;
import com.mimeren.main.H5Activity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.prefs.Preferences;

/**
 * 机构注册：确认已有手机号页面
 */
@NBSInstrumented
public class OrganRegisterPhoneActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * This screen's own preferences key, so the privacy choice here is remembered separately from
     * the phone-and-code registration screen.
     */
    private final String privacyKey = "org_phone_reg_privacy";
    /**
     * Request code for MileRegisteInfoActivity; only results with this value are forwarded in
     * onActivityResult.
     */
    private final int requestCode = 10;

    private static final String beanExtraKey = "bean";

    public NBSTraceUnit traceUnit;

    private TextView organTipView;
    private TextView phoneTextView;


    private ImageView privacyCheck;
    private TextView protocolView;
    private TextView privacyView;
    private TextView loginView;

    private RegisterOrgInfoBean registerInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_organ_regiter_phone);
        // initViews reads the org name and mobile from registerInfo, so the screen finishes first
        // when the extra is missing, still closing the instrumented create.
        if (!getIntent().hasExtra(beanExtraKey)) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        registerInfo = (RegisterOrgInfoBean) getIntent().getSerializableExtra(beanExtraKey);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        organTipView = (TextView) findViewById(R.id.organ_tip);
        privacyCheck = (ImageView) findViewById(R.id.im_privacy_check);
        privacyCheck.setOnClickListener(this);
        protocolView = (TextView) findViewById(R.id.tv_protocol);
        protocolView.setOnClickListener(this);
        privacyView = (TextView) findViewById(R.id.tv_privacy);
        privacyView.setOnClickListener(this);
        loginView = (TextView) findViewById(R.id.tv_login);
        loginView.setOnClickListener(this);
        // Enabled unconditionally because there is nothing to type; the only precondition, the
        // privacy box, is checked on click.
        loginView.setEnabled(true);
        privacyCheck.setSelected(Preferences.getInstance().getBoolean(privacyKey));
        phoneTextView = (TextView) findViewById(R.id.organ_phone);
        organTipView.setText(getString(R.string.kk_organ_register_phone_tip, registerInfo.getOrgName()));
        // The mobile is shown through ToastUtils.formatPhone, while the bean passed to the next
        // screen keeps the string as received.
        phoneTextView.setText(ToastUtils.formatPhone(registerInfo.getMobile()));
    }


    /**
     * context must be an Activity, since the intent is started for result through a cast.
     */
    public static void start(Context context, RegisterOrgInfoBean registerInfo, int requestCode) {
        Intent intent = new Intent(context, OrganRegisterPhoneActivity.class);
        intent.putExtra(beanExtraKey, registerInfo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compares with the field, not the shadowing parameter; the child's result code becomes
        // this screen's result, so the caller sees the outcome of the whole flow.
        if (requestCode == this.requestCode) {
            setResult(resultCode);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // The early return after the privacy toast calls onClickEventExit itself to keep the enter
        // and exit pair balanced.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.im_privacy_check:
                // Flips and persists the box; unlike the code-entry screen, there is no button
                // state to refresh here.
                v.setSelected(!v.isSelected());
                Preferences.getInstance().putBoolean(privacyKey, v.isSelected());
                break;
            case R.id.tv_login:
                if (!privacyCheck.isSelected()) {
                    ToastUtils.showToast(R.string.kk_mile_register_check_tip);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                goToRegister();
                break;
            case R.id.tv_protocol:
                H5Activity.startWithUrl(this, ServerConfig.ApiUrl.SERVICES.getUrl());
                break;
            case R.id.tv_privacy:
                H5Activity.startWithUrlAndTitle(this, getString(R.string.kk_privacy_statement), "file:///android_asset/privacy.html");
                break;
            default:

                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void goToRegister() {
        // The bean goes on unchanged, carrying the mobile it arrived with.
        MileRegisteInfoActivity.startWithOrgInfo(OrganRegisterPhoneActivity.this, registerInfo, requestCode);
    }

    /**
     * These lifecycle overrides only surround the superclass calls with instrumentation hooks.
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
