/*
 * Runs a two-step phone binding for the logged-in user. The first panel takes a phone number and
 * requests an SMS code; the second takes that code and submits it with the session's stored login
 * name and password. submitPhone saves the number in the phone field, which both resends and the
 * final bind reuse. A 60-second CountDownTimer throttles resends and is cancelled in onDestroy.
 * Back presses and the title back button open an exit confirmation whose confirm path calls
 * exitBind, the hook BindPhoneGuideActivity overrides.
 */
package com.mimeren.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.common.AppConfig;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event.EventPoster;

import app.prefs.AnimatorUtils;

import app.ui.SimpleTextWatcher;
import app.ui.SpacingTextWatcher;

@NBSInstrumented
public class BindPhoneActivity extends BaseTitleActivity {
    /**
     * Boolean intent extra. It is forwarded to loginWithCredentials as its fifth argument, and it
     * defaults to false when absent.
     */
    public static final String UNBIND_OTHER = "unbindOther";

    private View rootView;
    private EditText phoneInput;
    private EditText pwdInput;
    private View nextButton;
    private View accountClearButton;
    private View pwdClearButton;
    private TextView getCodeButton;
    private View commitButton;
    private ViewGroup phoneLayout;
    private ViewGroup codeLayout;
    private TextView phoneNumText;
    /**
     * Kept so that a running countdown can be replaced by a new one or cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * The space-free number accepted on the first step. It is null until submitPhone runs, and it
     * is reused by the resend button and by bindPhone.
     */
    private String phone;

    private boolean unbindOther;
    public NBSTraceUnit traceUnit;
    private View.OnClickListener clickListener;

    public BindPhoneActivity() {
        clickListener = this::onViewClick;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_bind_phone_activity);
        unbindOther = getIntent().getBooleanExtra(UNBIND_OTHER, false);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from writing to views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        rootView.setOnClickListener(clickListener);
        phoneInput = findViewById(R.id.edit_phone);
        pwdInput = findViewById(R.id.edit_pwd);
        nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(clickListener);
        accountClearButton = findViewById(R.id.im_account_clear);
        accountClearButton.setOnClickListener(clickListener);
        pwdClearButton = findViewById(R.id.im_pwd_clear);
        pwdClearButton.setOnClickListener(clickListener);
        phoneInput.addTextChangedListener(new SpacingTextWatcher(phoneInput) {
            @Override
            public void afterTextChanged(Editable s) {
                // Toggles the clear button and rechecks the Next button after each change.
                if (TextUtils.isEmpty(s.toString())) {
                    accountClearButton.setVisibility(View.GONE);
                } else {
                    accountClearButton.setVisibility(View.VISIBLE);
                }
                updateNextEnabled();
            }
        });
        pwdInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    pwdClearButton.setVisibility(View.GONE);
                } else {
                    pwdClearButton.setVisibility(View.VISIBLE);
                }
                // This field feeds the commit step; commitButton is enabled at 6 characters or
                // more.
                updateCommitEnabled();
            }
        });
        getCodeButton = findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(clickListener);
        phoneNumText = findViewById(R.id.tv_phone_num);
        commitButton = findViewById(R.id.tv_commit);
        commitButton.setOnClickListener(clickListener);
        phoneLayout = findViewById(R.id.linear_phone);
        codeLayout = findViewById(R.id.linear_code);
        setLeftClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Counts the raw field text, including any characters the spacing watcher inserts, so at least
     * 13 characters are required. For example, 12 keeps Next disabled.
     */
    private void updateNextEnabled() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() < 13) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    private void updateCommitEnabled() {
        String pwd = pwdInput.getText().toString();
        // Commit needs at least 6 characters; for example, 5 keeps it disabled.
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.root: {
                ToastUtils.hideSoftInput(this);
                break;
            }
            case R.id.im_account_clear: {
                phoneInput.setText("");
                break;
            }
            case R.id.im_pwd_clear: {
                pwdInput.setText("");
                break;
            }

            case R.id.tv_next: {
                // Spaces are stripped before validation, so the stored number carries none of the
                // display spacing.
                String phone = phoneInput.getText().toString().replaceAll(" ", "");
                if (TextUtils.isEmpty(phone)) {
                    return;
                }
                if (!ToastUtils.isPhoneNumber(phone)) {
                    ToastUtils.showToast(ToastUtils.getString(R.string.kk_wrong_phone_tip));
                    return;
                }
                submitPhone(phone);
                ToastUtils.hideSoftInput(this);
                break;
            }
            case R.id.tv_get_code: {
                // Resends to the number saved by submitPhone. Before the first submit, that field
                // is null.
                requestCode(phone);
                break;
            }
            case R.id.tv_commit: {
                String pwd = pwdInput.getText().toString();
                // Only emptiness is checked here; the 6-character minimum is enforced by
                // updateCommitEnabled. The entered text is passed to bindPhone as the code.
                if (TextUtils.isEmpty(pwd)) {
                    return;
                }
                bindPhone(pwd);
                break;
            }
        }
    }

    /**
     * Saves the number and shows it on the code panel before requesting the code.
     */
    private void submitPhone(String phone) {
        this.phone = phone;
        phoneNumText.setText(phone);
        requestCode(phone);
    }

    private void requestCode(String phone) {
        // The button is disabled while the request is in flight. It is re-enabled on an error or a
        // null response; otherwise startCountDown keeps it disabled.
        getCodeButton.setEnabled(false);
        ApiClient.init().sendBindSmsCode(phone, new RequestCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object data) {
                // Only a non-null response moves on: the countdown starts, and the phone panel is
                // swapped for the code panel, animated with opposite translations across
                // screenShortSide.
                if (data != null) {
                    startCountDown();
                    phoneLayout.setVisibility(View.GONE);
                    codeLayout.setVisibility(View.VISIBLE);
                    AnimatorUtils.animateTranslationX(phoneLayout, 200, 0,
                            -AppConfig.screenShortSide).start();
                    AnimatorUtils.animateTranslationX(codeLayout, 200,
                            AppConfig.screenShortSide, 0).start();
                } else {
                    getCodeButton.setEnabled(true);
                }
            }

            @Override
            public void onError(String e, String msg) {
                getCodeButton.setEnabled(true);
                // Two error codes get a dialog whose action clears the phone field so another
                // number can be typed. Any other error shows the server message.
                if ("50005-third-0304".equals(e)) {
                    ToastUtils.showDialog(BindPhoneActivity.this,
                            R.string.kk_bind_cant_cur,
                            R.string.kk_bind_change_phone,
                            this::onCurrentBindClick,
                            R.string.kk_i_know, null);
                } else if ("50005-third-0305".equals(e)) {
                    ToastUtils.showDialog(BindPhoneActivity.this,
                            R.string.kk_bind_cant_max,
                            R.string.kk_bind_change_phone,
                            this::onMaxBindClick,
                            R.string.kk_i_know, null);
                } else {
                    ToastUtils.showToast(msg);
                }
            }

            private void onCurrentBindClick(View view) {
                phoneInput.setText("");
            }

            private void onMaxBindClick(View view) {
                phoneInput.setText("");
            }
        });
    }

    private void startCountDown() {
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(ToastUtils.getColor(R.color.kk_999999));
        // Cancels any earlier timer, so repeated requests never leave two countdowns writing to
        // the button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 60000 ms in total, ticking every 1000 ms. Integer division gives whole seconds; for
        // example, 59400 ms remaining shows 59.
        countDownTimer = new CountDownTimer(60000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long time = millisUntilFinished / 1000;
                getCodeButton.setText(ToastUtils.formatString(R.string.kk_code_count_down, time));
                getCodeButton.setTextColor(ToastUtils.getColor(R.color.kk_999999));
            }

            @Override
            public void onFinish() {
                // The zero-count text is immediately replaced by the resend label, and the button
                // is re-enabled with a different color.
                getCodeButton.setText(ToastUtils.formatString(R.string.kk_code_count_down, 0));
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.kk_resend_code);
                getCodeButton.setTextColor(ToastUtils.getColor(R.color.kk_2FABFF));
            }
        };
        countDownTimer.start();
    }


    /**
     * Combines the session's login name and password with the saved phone, the given code and the
     * unbindOther flag.
     */
    public void bindPhone(String code) {
        showDefaultLoading();
        LoginHelper.loginWithCredentials(UserSession.getInstance().getLoginName(),
                UserSession.getInstance().getLoginPwd(), phone, code, unbindOther, new RequestCallback<LoginBack>() {
                    @Override
                    public void onSuccess(@NonNull LoginBack data) {
                        // On success, posts event type 5, shows a toast and leaves through
                        // exitBind. On error, the user stays to retry.
                        EventPoster.postType(5);
                        dismissLoading();
                        ToastUtils.showToast(R.string.kk_bind_success);
                        exitBind();
                    }

                    @Override
                    public void onError(String e, String msg) {
                        dismissLoading();
                        ToastUtils.showToast(msg);
                    }
                });
    }

    /**
     * Calls the superclass back handling directly, skipping this class's confirmation dialog.
     * Subclasses override it to leave differently.
     */
    protected void exitBind() {
        super.onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // Back always asks for confirmation, and only the Exit button reaches exitBind.
        ToastUtils.showDialog(this, ToastUtils.getString(R.string.kk_exit_bind_tip), "",
                ToastUtils.getString(R.string.kk_exit), this::onExitConfirm,
                ToastUtils.getString(R.string.kk_cancel), null, true, true);
    }

    private void onExitConfirm(View view) {
        exitBind();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Forwards key events to the instrumentation agent first.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onRestart() {
        // The lifecycle hooks below wrap the superclass calls with agent begin and end markers.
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
