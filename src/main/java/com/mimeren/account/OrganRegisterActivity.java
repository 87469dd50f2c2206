/*
 * Lets the user enter a phone number and an SMS code for the organisation carried in the
 * RegisterOrgInfoBean extra. Text watchers on both fields toggle their clear buttons and keep the
 * login button enabled only while both fields are non-empty. The get-code button sends the SMS and
 * starts a 60-second countdown that blocks resending. On login, the privacy box and the phone
 * format are checked and the code is verified with the server. On success the phone is stored in
 * the bean and MileRegisteInfoActivity is opened for result; that result is then passed back to
 * this activity's caller and this screen finishes.
 */
package com.mimeren.account;

import android.app.Activity;
import android.content.Context;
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
import com.kk.common.bean.RegisterOrgInfoBean;
import com.kk.common.bean.back.SendCodeBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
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

import app.ui.SpacingTextWatcher;
import app.ui.SimpleTextWatcher;

/**
 * 机构注册：手机号验证码验证页面
 */
@NBSInstrumented
public class OrganRegisterActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Preferences key that remembers the privacy checkbox state between visits; it is separate
     * from the key used by OrganRegisterPhoneActivity.
     */
    private final String privacyKey = "org_reg_privacy";
    /**
     * Request code used when opening MileRegisteInfoActivity; onActivityResult only reacts to
     * results carrying this value.
     */
    private final int requestCode = 10;

    private static final String beanExtraKey = "bean";

    public NBSTraceUnit traceUnit;

    private EditText phoneEdit;

    private TextView organTipView;

    private ImageView accountClearButton;

    private EditText codeEdit;

    private TextView getCodeView;

    private ImageView codeClearButton;

    private ImageView privacyCheck;

    private TextView protocolView;

    private TextView privacyView;

    private TextView loginView;

    /**
     * Non-null only while a resend countdown is running; cleared in onFinish and onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * Organisation data from the launching intent; it is given the verified phone number before
     * being passed on.
     */
    private RegisterOrgInfoBean registerInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_organ_regiter);
        // initViews reads the org name from registerInfo, so without the extra the screen finishes
        // before building views. The instrumentation end call still runs on this path, so begin
        // and end stay paired.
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
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        organTipView = (TextView) findViewById(R.id.organ_tip);
        accountClearButton = (ImageView) findViewById(R.id.im_account_clear);
        accountClearButton.setOnClickListener(this);
        codeEdit = (EditText) findViewById(R.id.edit_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        getCodeView.setOnClickListener(this);
        codeClearButton = (ImageView) findViewById(R.id.im_code_clear);
        codeClearButton.setOnClickListener(this);
        privacyCheck = (ImageView) findViewById(R.id.im_privacy_check);
        privacyCheck.setOnClickListener(this);
        protocolView = (TextView) findViewById(R.id.tv_protocol);
        protocolView.setOnClickListener(this);
        privacyView = (TextView) findViewById(R.id.tv_privacy);
        privacyView.setOnClickListener(this);
        loginView = (TextView) findViewById(R.id.tv_login);
        loginView.setOnClickListener(this);

        // Restores the choice last stored under privacyKey.
        privacyCheck.setSelected(Preferences.getInstance().getBoolean(privacyKey));

        // Both watchers refresh the login button on every edit, so clearing a field with its clear
        // button disables login again.
        phoneEdit.addTextChangedListener(new SpacingTextWatcher(phoneEdit) {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                accountClearButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                updateLoginButton();
            }
        });
        codeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                codeClearButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                updateLoginButton();
            }
        });
        organTipView.setText(getString(R.string.kk_organ_register_tip, registerInfo.getOrgName()));
    }

    /**
     * context must be an Activity, because the intent is started for result through a cast; any
     * other Context throws ClassCastException.
     */
    public static void start(Context context, RegisterOrgInfoBean registerInfo, int requestCode) {
        Intent intent = new Intent(context, OrganRegisterActivity.class);
        intent.putExtra(beanExtraKey, registerInfo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    /**
     * The parameter requestCode shadows the field, so the comparison uses this.requestCode to
     * handle only the registration screen's result. That result is copied to this activity's own
     * result before finishing, so the registration chain unwinds to the original caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Only checks that both fields are non-empty; the privacy box and the phone format are checked
     * later in onClick, so an enabled button does not mean login will proceed.
     */
    private void updateLoginButton() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            loginView.setEnabled(false);
        } else {
            loginView.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating getCodeView after the activity is gone.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    @Override
    public void onClick(View v) {
        // Every early return inside the switch calls onClickEventExit first, keeping it paired
        // with this enter call.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.im_account_clear:
                phoneEdit.setText("");
                break;
            case R.id.im_code_clear:
                codeEdit.setText("");
                break;
            case R.id.im_privacy_check:
                // Toggles the box and persists the new state at once, so it survives leaving the
                // screen.
                v.setSelected(!v.isSelected());
                Preferences.getInstance().putBoolean(privacyKey, v.isSelected());
                updateLoginButton();
                break;
            case R.id.tv_get_code:
                // Spaces are removed from the typed text before the number is sent.
                String phone = phoneEdit.getText().toString().replaceAll(" ", "");
                requestVerifyCode(phone);
                break;
            case R.id.tv_login:
                // Privacy is checked first, then the phone format; either failure shows a toast
                // and stops before the soft keyboard is hidden or any request is made.
                if (!privacyCheck.isSelected()) {
                    ToastUtils.showToast(R.string.kk_mile_register_check_tip);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                phone = phoneEdit.getText().toString().replaceAll(" ", "");
                String code = codeEdit.getText().toString();
                if (!ToastUtils.isPhoneNumber(phone)) {
                    ToastUtils.showToast(R.string.kk_wrong_phone_tip);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                ToastUtils.hideSoftInput(OrganRegisterActivity.this);
                login(phone, code);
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


    private void requestVerifyCode(final String phone) {
        // Disabled at once so repeated taps don't send several SMS requests; it is re-enabled on
        // error here or when the countdown finishes.
        getCodeView.setEnabled(false);
        ApiClient.init().sendSmsCode(phone, new RequestCallback<SendCodeBack>() {
            @Override
            public void onSuccess(@NonNull SendCodeBack back) {
                ToastUtils.showToast(R.string.kk_bind_phone_code_sended);
                startCountDown();
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
                getCodeView.setEnabled(true);
            }
        });
    }


    private void login(final String phone, final String code) {
        // The loading dialog is dismissed on an error or a false result; on a true result it stays
        // up while the next screen opens.
        showLoadingCancelable(getString(R.string.kk_login_ing), true, false);
        ApiClient.init().checkMileCode(phone, code, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(@NonNull Boolean back) {
                // A false result only closes the loading dialog, with no toast.
                if (back) {
                    registerInfo.setMobile(phone);
                    MileRegisteInfoActivity.startWithOrgInfo(OrganRegisterActivity.this, registerInfo, requestCode);
                } else {
                    dismissLoading();
                }
            }

            @Override
            public void onError(String code, String message) {
                dismissLoading();
                ToastUtils.showToast(message);
            }
        });
    }

    private void startCountDown() {
        // Runs 60 000 ms in total with 1 000 ms ticks. Each tick shows whole seconds left by
        // integer division, so 59 400 ms shows 59. onFinish re-enables the button with the resend
        // text.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                getCodeView.setText(ToastUtils.getString(R.string.kk_code_count_down, second));
            }

            @Override
            public void onFinish() {
                getCodeView.setEnabled(true);
                getCodeView.setText(R.string.kk_resend_code);
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    /**
     * The lifecycle overrides from here on only wrap the superclass calls with instrumentation
     * begin and end hooks and change no behaviour.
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
