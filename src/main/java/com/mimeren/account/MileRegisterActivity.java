/*
 * Runs phone-plus-SMS-code verification as the first step of registration. The user types a phone
 * number, requests a code (which starts a 60-second resend countdown) and must tick a privacy box,
 * whose state is kept in Preferences, before submit enables. Verification returns a MileRegister.
 * If it carries a login ticket, the user is logged in straight away. Otherwise
 * MileRegisteInfoActivity is opened for a result to collect name and grade. Both success paths
 * post event type 8, open MainActivity and finish this screen.
 */
package com.mimeren.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.MileRegister;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.bean.back.SendCodeBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.common.http.ServerConfig;
import com.kk.common.ToastUtils;
import com.mimeren.MainActivity;
import com.mimeren.R;
import com.mimeren.main.H5Activity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event.EventPoster;

import app.prefs.Preferences;

import app.ui.SpacingTextWatcher;
import app.ui.SimpleTextWatcher;

/**
 * 米粒注册界面
 */
@NBSInstrumented
public class MileRegisterActivity extends BaseTitleActivity implements View.OnClickListener {

    public NBSTraceUnit traceUnit;

    /**
     * Preferences key that remembers the privacy checkbox across visits. It is read in initViews
     * and written on every toggle.
     */
    private final String privacyKey = "reg_privacy";
    /**
     * Request code for the info screen. onActivityResult matches on it to know that the info step
     * is what returned.
     */
    private final int requestCode = 10;

    private EditText phoneInput, codeInput;
    private TextView getCodeButton;
    private ImageView clearPhoneButton, clearCodeButton, privacyCheck;
    private TextView protocolText, privacyText, loginButton;

    /**
     * Non-null only while a countdown is running. onFinish and onDestroy both clear it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_mile_regiter);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        phoneInput = findViewById(R.id.edit_phone);
        clearPhoneButton = findViewById(R.id.im_account_clear);
        clearPhoneButton.setOnClickListener(this);
        codeInput = findViewById(R.id.edit_code);
        getCodeButton = findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(this);
        clearCodeButton = findViewById(R.id.im_code_clear);
        clearCodeButton.setOnClickListener(this);
        privacyCheck = findViewById(R.id.im_privacy_check);
        privacyCheck.setOnClickListener(this);
        protocolText = findViewById(R.id.tv_protocol);
        protocolText.setOnClickListener(this);
        privacyText = findViewById(R.id.tv_privacy);
        privacyText.setOnClickListener(this);
        loginButton = findViewById(R.id.tv_login);
        loginButton.setOnClickListener(this);

        // Restores the saved checkbox state before the watchers are attached. The button state is
        // not recomputed here, only after the next edit or toggle.
        privacyCheck.setSelected(Preferences.getInstance().getBoolean(privacyKey));

        // The phone text may contain spaces; onClick strips them with replaceAll before the number
        // is used.
        phoneInput.addTextChangedListener(new SpacingTextWatcher(phoneInput) {
            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                // The clear icon shows only while there is text to clear.
                clearPhoneButton.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
                updateLoginButton();
            }
        });
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                clearCodeButton.setVisibility(TextUtils.isEmpty(code) ? View.GONE : View.VISIBLE);
                updateLoginButton();
            }
        });
    }

    /**
     * Needs a non-empty phone, a non-empty code and a ticked privacy box. Format is checked only
     * on submit: for example, "138" with code "1" and the box ticked enables the button, and the
     * number is then tested by isPhoneNumber in onClick.
     */
    private void updateLoginButton() {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || !privacyCheck.isSelected()) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the info screen opened with this requestCode completes the flow. Any
        // other result leaves the user on this screen.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            EventPoster.postType(8);
            startActivityWithData(MainActivity.class);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick calls that would update the button after the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.im_account_clear:
                phoneInput.setText("");
                break;
            case R.id.im_code_clear:
                codeInput.setText("");
                break;
            case R.id.im_privacy_check:
                // The toggle flips the selection first, then persists the new value and recomputes
                // the button.
                v.setSelected(!v.isSelected());
                Preferences.getInstance().putBoolean(privacyKey, v.isSelected());
                updateLoginButton();
                break;
            case R.id.tv_get_code:
                // Spaces are removed before sending. No format check runs on this path, so the
                // server's answer decides.
                String phone = phoneInput.getText().toString().replaceAll(" ", "");
                sendCode(phone);
                break;
            case R.id.tv_protocol:
                H5Activity.startWithUrl(this, ServerConfig.ApiUrl.SERVICES.getUrl());
                break;
            case R.id.tv_privacy:
                H5Activity.startWithUrlAndTitle(this, getString(R.string.kk_privacy_statement), "file:///android_asset/privacy.html");
                break;
            case R.id.tv_login:
                // Early returns still call onClickEventExit, so each enter has a matching exit.
                if (!privacyCheck.isSelected()) {
                    ToastUtils.showToast(R.string.kk_mile_register_check_tip);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // Reuses the phone local declared in the tv_get_code case, since all cases of a
                // Java switch share one scope.
                phone = phoneInput.getText().toString().replaceAll(" ", "");
                String code = codeInput.getText().toString();
                if (!ToastUtils.isPhoneNumber(phone)) {
                    ToastUtils.showToast(R.string.kk_wrong_phone_tip);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                ToastUtils.hideSoftInput(this);
                login(phone, code);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The button is disabled at once to stop repeat requests while waiting. It is re-enabled on
     * error, and on success only when the countdown finishes.
     */
    private void sendCode(String phone) {
        getCodeButton.setEnabled(false);
        ApiClient.init().sendSmsCode(phone, new RequestCallback<SendCodeBack>() {
            @Override
            public void onSuccess(@NonNull SendCodeBack data) {
                ToastUtils.showToast(R.string.kk_bind_phone_code_sended);
                startCountDown();
            }

            @Override
            public void onError(String code, String msg) {
                ToastUtils.showToast(msg);
                getCodeButton.setEnabled(true);
            }
        });
    }

    /**
     * Two stages: verifyMileRegisterCode returns the register data. A non-empty login ticket leads
     * to loginByTicket to finish sign-in. Otherwise the data is handed to the info screen to
     * complete registration.
     */
    private void login(String phone, String code) {
        showLoadingCancelable(getString(R.string.kk_login_ing), true, false);
        ApiClient.init().verifyMileRegisterCode(phone, code, new RequestCallback<MileRegister>() {
            @Override
            public void onSuccess(@NonNull MileRegister data) {
                if (data == null) {
                    return;
                }
                if (!TextUtils.isEmpty(data.getLoginTicket())) {
                    // The loading dialog stays up across this nested request and is dismissed in
                    // its callbacks instead.
                    LoginHelper.loginByTicket(data.getLoginTicket(), new RequestCallback<LoginBack>() {
                        @Override
                        public void onSuccess(@NonNull LoginBack data) {
                            dismissLoading();

                            EventPoster.postType(8);
                            startActivityWithData(MainActivity.class);
                            finish();
                        }

                        @Override
                        public void onError(String code, String msg) {
                            ToastUtils.showToast(msg);
                            dismissLoading();
                        }
                    });
                } else {
                    dismissLoading();
                    // The result returns to onActivityResult with requestCode 10, which then
                    // navigates the same way as the ticket path.
                    MileRegisteInfoActivity.startWithRegister(MileRegisterActivity.this, data, requestCode);
                }
            }

            @Override
            public void onError(String code, String msg) {
                dismissLoading();

                ToastUtils.showToast(msg);
            }
        });
    }

    private void startCountDown() {
        // Sixty seconds with one-second ticks. For example, 45300 ms remaining shows 45, because
        // integer division truncates.
        countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                getCodeButton.setText(ToastUtils.formatString(R.string.kk_code_count_down, new Object[]{second}));
            }

            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.kk_resend_code);
                // Cleared so that the field once again means no countdown is running.
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    /**
     * This and the lifecycle overrides below only wrap the superclass call with monitoring hooks
     * and add no screen behavior.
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
