/*
 * Login screen with two modes: account plus password, and phone number plus SMS code. It also
 * starts third-party logins and acts on their results when CustomEvent posts arrive on the event
 * bus. The value in loginMode drives updateModeUi, which clears both fields and swaps hints,
 * filters and input types. The text watchers and updateLoginEnabled keep the clear icons and the
 * login button in step with the field contents. Phone login needs a code first: a successful
 * send-code response sets codeSent and bindStatus, which doLogin reads to choose between logging
 * in directly and verifying the code for a bind screen. Every successful login dismisses the
 * loading dialog, opens MainActivity and finishes this activity.
 */
package com.mimeren.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.BaseApp;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.back.CheckTokenBack;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.bean.back.SendCodeBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.common.http.ServerConfig;
import com.mimeren.MainActivity;
import com.mimeren.R;
import com.mimeren.bean.QQBack;
import com.mimeren.main.H5Activity;
import com.mimeren.receiver.NetWorkStateReceiver;
import com.mimeren.widget.SpaceInputFilter;
import com.mimeren.wxapi.WxLoginHelper;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.greenrobot.eventbus.Subscribe;

import com.kk.common.AppConfig;
import ey.StartupDialog;
import app.event.CustomEvent;
import app.event.EventPoster;
import app.prefs.Preferences;
import app.ui.QqLoginHelper;
import app.ui.SimpleTextWatcher;
import app.ui.SpacingTextWatcher;

@NBSInstrumented
public class LoginActivity extends BaseTitleActivity {
    private TextView titleText;
    private EditText accountEdit, passwordEdit;
    private TextView forgetPwdText, protocolPrefixText, protocolText, privacyText, loginTypeText;
    private View loginButton, clearAccountView, showPwdView, clearPwdView;
    private View qqView, wechatView;
    /**
     * Non-null only while the 60-second resend countdown runs. onFinish and onDestroy set it back
     * to null, and the account watcher treats null as permission to enable the get-code text
     * again.
     */
    private CountDownTimer countDownTimer;
    private InputFilter spaceFilter;
    /**
     * Whether the password is currently shown as plain text. It is reset to false whenever account
     * mode is set up.
     */
    private boolean pwdVisible;
    /**
     * Preferences key under which the privacy checkbox state is kept across launches. It is read
     * in initViews and written on each toggle.
     */
    private final String privacyCheckedKey = "privacy_checked";
    private ImageView privacyCheckView;
    /**
     * codeSent becomes true after a send-code request succeeds and gates phone login. bindStatus
     * copies the server flag from that response and decides whether doLogin logs in directly or
     * verifies the code and opens the bind screen.
     */
    private boolean codeSent, bindStatus;

    /**
     * 登录模式： 0 - 账号登录； 1 - 手机号登录
     */
    private int loginMode = 0;

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Time of the last unmatched title tap in milliseconds. Zero means no tap is pending, so the
     * next tap always counts as a first tap.
     */
    private long lastClickTime;
    private View rootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before anything else, so the whole of creation, including any early
        // finishAll, falls inside the trace that is ended at the bottom of this method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        Intent intent = getIntent();
        boolean loginFromIntent = LoginHelper.hasLoginParams(intent);
        // When the intent carries login parameters, other activities are finished before
        // super.onCreate runs, and an automatic login starts once the views exist.
        if (loginFromIntent) {
            BaseApp.getInstance().finishAll();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_login_activity);
        hideTitleBar();
        initViews();
        EventPoster.register(this);
        if (loginFromIntent) {
            // The loading dialog stays up until one of the callbacks dismisses it. On success the
            // user goes straight to MainActivity; on error a toast shows and the screen stays open
            // for manual login.
            showLoadingCancelable(getString(R.string.kk_login_ing), true, false);
            LoginHelper.loginFromIntent(intent, new RequestCallback<LoginBack>() {
                @Override
                public void onSuccess(@NonNull LoginBack back) {
                    dismissLoading();
                    startActivityWithData(MainActivity.class);
                    finish();
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    ToastUtils.showToast(errMsg);
                    dismissLoading();
                }
            });
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown stops its ticks from touching the views. Unregistering from the
        // event bus stops later login events from reaching a finished activity.
        super.onDestroy();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        dismissLoading();
        EventPoster.unregister(this);
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        rootView.setOnClickListener(clickListener);
        accountEdit = findViewById(R.id.edit_account);
        passwordEdit = findViewById(R.id.edit_pwd);
        forgetPwdText = findViewById(R.id.tv_forget_pwd);
        forgetPwdText.setOnClickListener(clickListener);
        protocolPrefixText = findViewById(R.id.tv_protocol_prefix);
        protocolText = findViewById(R.id.tv_protocol);
        privacyText = findViewById(R.id.tv_privacy);
        privacyText.setOnClickListener(clickListener);
        protocolText.setOnClickListener(clickListener);
        loginButton = findViewById(R.id.tv_login);
        loginButton.setOnClickListener(clickListener);
        clearAccountView = findViewById(R.id.im_account_clear);
        clearAccountView.setOnClickListener(clickListener);
        showPwdView = findViewById(R.id.im_pwd_show);
        showPwdView.setOnClickListener(clickListener);
        clearPwdView = findViewById(R.id.im_pwd_clear);
        clearPwdView.setOnClickListener(clickListener);
        loginTypeText = findViewById(R.id.tv_login_type);
        qqView = findViewById(R.id.im_qq);
        wechatView = findViewById(R.id.im_wechat);
        qqView.setOnClickListener(clickListener);
        wechatView.setOnClickListener(clickListener);
        loginTypeText.setOnClickListener(clickListener);
        findViewById(R.id.register).setOnClickListener(clickListener);

        titleText = findViewById(R.id.tv_login_title);
        privacyCheckView = findViewById(R.id.im_privacy_check);
        // The privacy box has its own handler instead of clickListener because a toggle must also
        // save the state and recheck the login button.
        privacyCheckView.setOnClickListener(this::onPrivacyCheckToggled);
        // The watcher's spacing behaviour runs only in phone mode. In account mode its
        // onTextChanged is skipped, so account names stay exactly as typed.
        accountEdit.addTextChangedListener(new SpacingTextWatcher(accountEdit) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isPhoneMode()) {
                    super.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped before the checks, so a number typed with spacing is tested
                // on its digits alone.
                String text = s.toString().replaceAll(" ", "");
                if (TextUtils.isEmpty(text)) {
                    clearAccountView.setVisibility(View.GONE);
                } else {
                    clearAccountView.setVisibility(View.VISIBLE);
                }
                if (isPhoneMode()) {
                    // The get-code text is enabled only when no countdown is running and the
                    // stripped text passes isPhoneNumber. Typing during a countdown therefore
                    // cannot re-enable resending.
                    forgetPwdText.setEnabled(countDownTimer == null && ToastUtils.isPhoneNumber(text));
                }
                updateLoginEnabled();
            }
        });
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // In account mode both the show-password icon and the clear icon follow whether
                // the field is empty. In phone mode the show icon stays hidden and only the clear
                // icon changes.
                if (TextUtils.isEmpty(s.toString())) {
                    if (isAccountMode()) {
                        showPwdView.setVisibility(View.GONE);
                    }
                    clearPwdView.setVisibility(View.GONE);
                } else {
                    if (isAccountMode()) {
                        showPwdView.setVisibility(View.VISIBLE);
                    }
                    clearPwdView.setVisibility(View.VISIBLE);
                }
                updateLoginEnabled();
            }
        });
        // One shared filter instance. It must exist before updateModeUi runs, because every filter
        // array built there puts it in slot 1.
        spaceFilter = new SpaceInputFilter();
        setupTitleClick();
        updateModeUi();
        // The saved checkbox state is restored last. The login button is still disabled at this
        // point because updateModeUi has just emptied both fields.
        privacyCheckView.setSelected(Preferences.getInstance().getBoolean(privacyCheckedKey));
    }

    private void onPrivacyCheckToggled(View view) {
        // The view's selected state is the checkbox value itself. It is flipped and saved, then
        // the login button is rechecked because phone login depends on it.
        view.setSelected(!view.isSelected());
        Preferences.getInstance().putBoolean(privacyCheckedKey, view.isSelected());
        updateLoginEnabled();
    }

    @Subscribe
    public void onEvent(CustomEvent event) {
        // Null events are ignored. Type values other than 6 to 9 have no effect, and a payload of
        // the wrong class for its type is also ignored.
        if (event == null) {
            return;
        }
        if (event.type == 6) {
            if (event.payload instanceof CheckTokenBack) {
                CheckTokenBack back = (CheckTokenBack) event.payload;
                // A bound token logs straight in with loginWithTicketList. An unbound one passes
                // the access token and open id to BindAccountActivity instead, and this screen is
                // not finished.
                if (back.isBind()) {
                    showLoadingCancelable(getString(R.string.kk_login_ing), true, false);
                    LoginHelper.loginWithTicketList(this, "YOUR_WECHAT_APP_ID",
                            back.accessToken, back.openId, new RequestCallback<LoginBack>() {
                                @Override
                                public void onSuccess(@NonNull LoginBack back) {
                                    dismissLoading();
                                    startActivityWithData(MainActivity.class);
                                    finish();
                                }

                                @Override
                                public void onError(String errCode, String errMsg) {
                                    ToastUtils.showToast(errMsg);
                                    dismissLoading();
                                }
                            });

                } else {
                    BindAccountActivity.startWxBind(this, "YOUR_WECHAT_APP_ID", back.accessToken, back.openId);
                }
            }
        } else if (event.type == 7) {
            if (event.payload instanceof QQBack) {
                QQBack qqBack = (QQBack) event.payload;
                showLoadingCancelable(getString(R.string.kk_login_ing), true, false);
                // The QQBack fields are passed through as app id, access token and open id.
                // Loading and success handling are the same as on the other login paths.
                LoginHelper.loginByPhoneAndCode(this, qqBack.appId, qqBack.accessToken, qqBack.openid,
                        new RequestCallback<LoginBack>() {
                            @Override
                            public void onSuccess(@NonNull LoginBack back) {
                                dismissLoading();
                                startActivityWithData(MainActivity.class);
                                finish();
                            }

                            @Override
                            public void onError(String errCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                                dismissLoading();
                            }
                        });
            }
        } else if (event.type == 8) {
            // Type 8 only closes this screen and type 9 only dismisses any loading dialog; neither
            // starts a login.
            finish();
        } else if (event.type == 9) {
            dismissLoading();
        }
    }

    /**
     * loginMode starts at 0 and the mode switch only swaps it between 0 and 1, so exactly one of
     * these two checks holds at a time.
     */
    private boolean isAccountMode() {
        return loginMode == 0;
    }

    private boolean isPhoneMode() {
        return loginMode == 1;
    }

    /**
     * Clearing both fields first fires the watchers, which disables the login button and hides the
     * clear icons before the new hints and limits apply.
     */
    private void updateModeUi() {
        accountEdit.setText("");
        passwordEdit.setText("");
        if (isAccountMode()) {
            titleText.setText(R.string.kk_account_login);
            loginTypeText.setText(R.string.kk_phone_login);
            forgetPwdText.setText(R.string.kk_forget_pwd);
            forgetPwdText.setEnabled(true);
            accountEdit.setHint(R.string.kk_edit_account_hint);
            // Account mode caps both fields at 20 characters and blocks spaces through
            // spaceFilter. The password field gets the text-password input type, so it starts
            // masked.
            InputFilter[] accountEditFilters = new InputFilter[2];
            accountEditFilters[0] = new InputFilter.LengthFilter(20);
            accountEditFilters[1] = spaceFilter;
            accountEdit.setFilters(accountEditFilters);
            accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);

            passwordEdit.setHint(R.string.kk_edit_pwd_hint);
            InputFilter[] pwdFilters = new InputFilter[2];
            pwdFilters[0] = new InputFilter.LengthFilter(20);
            pwdFilters[1] = spaceFilter;
            passwordEdit.setFilters(pwdFilters);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The checkbox is hidden here because updateLoginEnabled ignores it in account mode.
            privacyCheckView.setVisibility(View.GONE);

            // The masked state restarts every time account mode is entered, matching the password
            // input type set above.
            pwdVisible = false;
            showPwdView.setSelected(false);
        } else if (isPhoneMode()) {
            titleText.setText(R.string.kk_phone_login);
            loginTypeText.setText(R.string.kk_account_login);
            forgetPwdText.setText(R.string.kk_get_code);
            // The get-code text starts disabled because the account field was just emptied. The
            // account watcher enables it once a valid number is typed and no countdown is running.
            forgetPwdText.setEnabled(false);
            accountEdit.setHint(R.string.kk_input_phone_num);
            InputFilter[] accountFilters = new InputFilter[2];
            // The phone field allows 13 characters. Validation strips spaces, so any spaces in the
            // field count toward this cap but not toward the number. The code field allows at most
            // 6 characters.
            accountFilters[0] = new InputFilter.LengthFilter(13);
            accountFilters[1] = spaceFilter;
            accountEdit.setFilters(accountFilters);
            accountEdit.setInputType(InputType.TYPE_CLASS_PHONE);

            passwordEdit.setHint(R.string.kk_input_code);
            passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] codeFilters = new InputFilter[2];
            codeFilters[0] = new InputFilter.LengthFilter(6);
            codeFilters[1] = spaceFilter;
            passwordEdit.setFilters(codeFilters);
            showPwdView.setVisibility(View.GONE);
            privacyCheckView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fields are checked as typed, spaces included, so any non-empty text counts; the login click
     * then strips spaces and validates. In phone mode the privacy box must also be selected. For
     * example, a filled number and code with the box unchecked leaves the button disabled.
     */
    private void updateLoginEnabled() {
        String account = accountEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(isAccountMode() || privacyCheckView.isSelected());
        }
    }

    /**
     * One listener serves most clickable views and dispatches on the view id.
     */
    private View.OnClickListener clickListener = view -> {
        int id = view.getId();
        if (id == R.id.im_account_clear) {
            accountEdit.setText("");
        } else if (id == R.id.im_pwd_clear) {
            passwordEdit.setText("");
        } else if (id == R.id.im_pwd_show) {
            // Swapping the transformation method masks or reveals the text without changing the
            // input type. In both branches the cursor is then placed at the end of the text.
            if (pwdVisible) {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.length());
                pwdVisible = false;
                showPwdView.setSelected(false);
            } else {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwdVisible = true;
                showPwdView.setSelected(true);
            }
            passwordEdit.setSelection(passwordEdit.length());
        } else if (id == R.id.tv_forget_pwd) {
            // Account mode offers no self-service reset here. It shows an information dialog whose
            // button handler, onEmptyClick, does nothing.
            if (isAccountMode()) {
                ToastUtils.showDialog(this, R.string.kk_reset_pwd_msg,
                        R.string.kk_i_know, LoginActivity::onEmptyClick, 0, null);
            } else if (isPhoneMode()) {
                // In phone mode this text acts as the get-code button. It is disabled before the
                // request so repeated taps cannot send twice, and it is enabled again only on
                // error or when the countdown finishes.
                String phone = accountEdit.getText().toString().replaceAll(" ", "");
                if (!ToastUtils.isPhoneNumber(phone)) {
                    ToastUtils.showToast(ToastUtils.getString(R.string.kk_wrong_phone_tip));
                    return;
                }
                forgetPwdText.setEnabled(false);
                ApiClient.init().sendSmsCode(phone, new RequestCallback<SendCodeBack>() {
                    @Override
                    public void onSuccess(@NonNull SendCodeBack back) {
                        ToastUtils.showToast(R.string.kk_bind_phone_code_sended);
                        startCountDown();
                        // If the response body is null, bindStatus keeps its previous value, but
                        // codeSent is still set.
                        if (back != null) {
                            bindStatus = back.bindStatus;
                        }
                        codeSent = true;
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        ToastUtils.showToast(errMsg);
                        forgetPwdText.setEnabled(true);
                    }
                });
            }
        } else if (id == R.id.tv_login) {
            // The account has its spaces removed, while the password is taken exactly as typed.
            // Account passwords shorter than 6 characters and invalid phone numbers are rejected
            // with a toast before any request is sent.
            String account = accountEdit.getText().toString().replaceAll(" ", "");
            String pwd = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                return;
            }
            if (isAccountMode() && pwd.length() < 6) {
                ToastUtils.showToast(R.string.kk_pwd_leng_limit_tip);
                return;
            }
            if (isPhoneMode() && !ToastUtils.isPhoneNumber(account)) {
                ToastUtils.showToast(R.string.kk_wrong_phone_tip);
                return;
            }
            doLogin(account, pwd);
            ToastUtils.hideKeyboard(this);
        } else if (id == R.id.tv_login_type) {
            // Swaps between the two modes and rebuilds the form, which also wipes whatever was
            // typed.
            if (loginMode == 0) {
                loginMode = 1;
            } else if (loginMode == 1) {
                loginMode = 0;
            }
            updateModeUi();
        } else if (id == R.id.root) {
            ToastUtils.hideKeyboard(this);
        } else if (id == R.id.tv_privacy) {
            // The privacy statement is a bundled asset page, while the service terms come from the
            // URL configured in ServerConfig.
            H5Activity.startWithUrlAndTitle(this, getString(R.string.kk_privacy_statement), "file:///android_asset/privacy.html");
        } else if (id == R.id.tv_protocol) {
            H5Activity.startWithUrl(this, ServerConfig.ApiUrl.SERVICES.getUrl());
        } else if (id == R.id.register) {
            startActivityWithData(MileRegisterActivity.class);
        } else if (id == R.id.im_qq) {
            // Each helper runs its own flow. This screen acts on the outcome only when a matching
            // CustomEvent reaches onEvent.
            QqLoginHelper.getInstance().login(this);
        } else if (id == R.id.im_wechat) {
            WxLoginHelper.launchLogin(this);
        }
    };

    private void startCountDown() {
        // Counts down 60 seconds in 1-second ticks. The label shows millisUntilFinished / 1000
        // truncated, so a tick at 59,990 ms reads 59. Text is updated only in phone mode, because
        // in account mode the same view is the forgot-password link.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPhoneMode()) {
                    long second = millisUntilFinished / 1000;
                    forgetPwdText.setText(ToastUtils.formatString(R.string.kk_code_count_down, second));
                }
            }

            @Override
            public void onFinish() {
                if (isPhoneMode()) {
                    forgetPwdText.setEnabled(true);
                    forgetPwdText.setText(R.string.kk_resend_code);
                }
                // Setting the field to null marks the countdown as over, which lets the account
                // watcher enable the get-code text again for a valid number.
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    private void doLogin(String account, String pwd) {
        if (isAccountMode()) {
            showLoadingCancelable(getString(R.string.kk_login_ing), true, false);
            LoginHelper.loginWithAccount(this, account, pwd, new RequestCallback<LoginBack>() {
                @Override
                public void onSuccess(LoginBack back) {
                    dismissLoading();
                    startActivityWithData(MainActivity.class);
                    finish();
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    ToastUtils.showToast(errMsg);
                    dismissLoading();
                }
            });
        } else if (isPhoneMode()) {
            // Phone login requires a code request that succeeded on this screen. Otherwise the
            // user is only prompted to get one.
            if (!codeSent) {
                ToastUtils.showToast(R.string.kk_login_get_code);
                return;
            }
            // If the send-code response marked the number as bound, the user logs in with the
            // code. Otherwise the code is verified first; on success with a body, the number and
            // code go to BindAccountActivity and this screen stays open. No loading dialog is
            // shown on the verification path.
            if (bindStatus) {
                showLoadingCancelable(getString(R.string.kk_login_ing), true, false);
                LoginHelper.loginByPhone(this, account, pwd, new RequestCallback<LoginBack>() {
                    @Override
                    public void onSuccess(@NonNull LoginBack back) {
                        dismissLoading();
                        startActivityWithData(MainActivity.class);
                        finish();
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        ToastUtils.showToast(errMsg);
                        dismissLoading();
                    }
                });
            } else {
                ApiClient.init().checkSmsCode(account, pwd, new RequestCallback<SendCodeBack>() {
                    @Override
                    public void onSuccess(@NonNull SendCodeBack back) {
                        if (back != null) {
                            BindAccountActivity.startPhoneBind(LoginActivity.this, account, pwd);
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        ToastUtils.showToast(errMsg);
                    }
                });
            }
        }
    }

    private void setupTitleClick() {
        // In restricted mode the title gets no click listener, so StartupDialog cannot be opened
        // from this screen.
        if (AppConfig.restrictedMode) {
            return;
        }
        titleText.setOnClickListener(this::onTitleClick);
    }

    // Two taps on the title within 200 ms open the dialog.
    private void onTitleClick(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        // For example, taps at 1,000 ms and 1,150 ms differ by 150, which is under 200, so the
        // dialog opens. Resetting lastClickTime to 0 makes a third quick tap start a new pair
        // instead of reopening the dialog.
        if (currentTimeMillis - lastClickTime < 200) {
            lastClickTime = 0;
            new StartupDialog(this).show();
        } else {
            lastClickTime = currentTimeMillis;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to QqLoginHelper after the base handling, whatever the
        // request code.
        QqLoginHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Intentionally empty; it serves as the dialog button handler where no action is needed.
     */
    private static void onEmptyClick(View v) {
    }

    public NBSTraceUnit _nbs_trace;

    /**
     * Reports each key press to the tracing agent, then defers to the default handling so back and
     * other keys behave as usual.
     */
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
        NBSActionInstrumentation.onKeyDownAction(paramInt, getClass().getName());
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    /**
     * Restart, resume and start each wrap the superclass call between begin and end tracing calls.
     * Stop only reports the state change before calling the superclass.
     */
    protected void onRestart()
    {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    protected void onResume()
    {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    protected void onStart()
    {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    protected void onStop()
    {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Package-visible receiver. onDestroy unregisters it only if it has been set.
     */
    NetWorkStateReceiver networkReceiver;
}
