/*
 * Runs the login screen. It supports account-and-password login, phone-and-SMS-code login, QQ and
 * WeChat login, and a ticket login when the screen is opened from a URI that carries a ticket.
 * loginMode is the shared switch: updateModeUi, updateLoginButton, handleClick and login all
 * branch on it. codeSent and isBound come from the SMS send response and decide whether a phone
 * login goes straight to the server or through the binding screen. Third-party results arrive as
 * AppEvent objects through the event bus. Each successful login opens MainActivity and finishes
 * this screen.
 */
package com.mimeren.main;

import android.content.Intent;
import android.net.Uri;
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

import com.kk.common.AppSettings;
import com.kk.common.BaseApp;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.back.CheckTokenBack;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.bean.back.SendCodeBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.MainActivity;
import com.mimeren.R;
import com.mimeren.account.BindAccountActivity;
import com.mimeren.bean.QQBack;
import com.mimeren.receiver.NetWorkStateReceiver;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import event.AppEvent;
import helper.QQLoginHelper;
import app.ui.SimpleTextWatcher;

import org.greenrobot.eventbus.Subscribe;

/**
 * Holds the login form state and the SMS countdown timer. The tracing agent hooks on the lifecycle
 * methods wrap each call to super.
 */
@NBSInstrumented
public class LoginActivity extends BaseActivity {
    /**
     * Only MODE_ACCOUNT and MODE_PHONE are reached by the tv_login_type toggle; the other two
     * values match no branch in the mode checks.
     */
    public static final int MODE_ACCOUNT = 0;
    public static final int MODE_PHONE = 1;
    public static final int MODE_RESERVED_2 = 2;
    public static final int MODE_RESERVED_3 = 3;
    /**
     * Unregistered in onDestroy only when non-null.
     */
    NetWorkStateReceiver networkReceiver;
    public NBSTraceUnit traceUnit;
    private EditText accountInput, passwordInput;
    private TextView forgetPwdView, protocolView, privacyView, loginTypeView, titleView;
    private TextView protocolPrefixView;
    private View loginButton, accountClearView, pwdShowView, pwdClearView, rootView;
    private View qqView, wechatView;
    /**
     * passwordVisible tracks the show-password toggle. codeSent becomes true once a send-code
     * request succeeds, and login requires it in phone mode.
     */
    private boolean passwordVisible, codeSent;
    private int loginMode = MODE_ACCOUNT;
    private CountDownTimer codeTimer;
    private ImageView privacyCheckView;
    /**
     * Time of the last title tap, used for double-tap detection. It is set to 0 after the debug
     * dialog opens, so a third quick tap starts a new pair instead of reopening the dialog.
     */
    private long lastClickTime;
    /**
     * Copied from bindStatus in the send-code response. When false, phone login goes to the
     * account-binding screen instead of logging in.
     */
    private boolean isBound;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before any other work so that the whole creation is measured.
        NBSTraceEngine.startTracing(this.getClass().getName());
        Uri uri = getIntent().getData();
        boolean fromWX = false;
        // A ticket parameter that is absent or empty both count as not coming from WeChat.
        if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("ticket"))) {
            fromWX = true;
        }
        if (fromWX) {
            // For a ticket launch, every activity the app tracks is finished before this screen's
            // own setup runs in super.onCreate.
            BaseApp.getInstance().finishAllActivities();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_login_activity);
        initViews();
        // Registration comes after initViews, so any event handler that runs finds the views
        // already bound.
        event.EventBusHelper.register(this);
        if (fromWX) {
            showLoading(getString(R.string.kk_login_ing));
            // sysCode may be null when the URI lacks it. On success the user goes to MainActivity
            // and this screen closes. On error a toast is shown and the form stays usable.
            com.mimeren.LoginHelper.loginByTicket(uri.getQueryParameter("ticket"), uri.getQueryParameter("sysCode"), new RequestCallback<LoginBack>() {
                @Override
                public void onSuccess(@NonNull LoginBack bean) {
                    hideLoading();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    ToastUtils.showToast(errMsg);
                    hideLoading();
                }
            });
        }
        // Closes the creation trace opened by startTracing.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick from writing to forgetPwdView after destruction.
        // Unregistering from the bus stops events from reaching a finished screen.
        super.onDestroy();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        event.EventBusHelper.unregister(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checked on window attach rather than in onCreate, so the notice dialog has an attached
        // window to show over.
        if (AppSettings.getInstance().needShowNoticeDialog()) {
            new dialog.NoticeDialog(this).show();
        }
    }

    /**
     * Binds every view. All clickable views except the agreement box share clickListener, which
     * dispatches by view id in handleClick.
     */
    private void initViews() {
        rootView = findViewById(R.id.root);
        rootView.setOnClickListener(clickListener);
        accountInput = (EditText) findViewById(R.id.edit_account);
        passwordInput = (EditText) findViewById(R.id.edit_pwd);
        forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
        forgetPwdView.setOnClickListener(clickListener);
        protocolPrefixView = (TextView) findViewById(R.id.tv_protocol_prefix);
        protocolView = (TextView) findViewById(R.id.tv_protocol);
        privacyView = (TextView) findViewById(R.id.tv_privacy);
        privacyView.setOnClickListener(clickListener);
        protocolView.setOnClickListener(clickListener);
        loginButton = findViewById(R.id.tv_login);
        loginButton.setOnClickListener(clickListener);
        accountClearView = findViewById(R.id.im_account_clear);
        accountClearView.setOnClickListener(clickListener);
        pwdShowView = findViewById(R.id.im_pwd_show);
        pwdShowView.setOnClickListener(clickListener);
        pwdClearView = findViewById(R.id.im_pwd_clear);
        pwdClearView.setOnClickListener(clickListener);
        loginTypeView = (TextView) findViewById(R.id.tv_login_type);
        qqView = findViewById(R.id.im_qq);
        wechatView = findViewById(R.id.im_wechat);
        qqView.setOnClickListener(clickListener);
        wechatView.setOnClickListener(clickListener);
        loginTypeView.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tv_login_title);
        privacyCheckView = (ImageView) findViewById(R.id.im_privacy_check);
        // The agreement box keeps its state in its own selected flag, which updateLoginButton
        // reads.
        privacyCheckView.setOnClickListener(this::togglePrivacyCheck);
        // Shows the clear icon only while the account field has text, then rechecks whether login
        // is allowed.
        accountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    accountClearView.setVisibility(View.GONE);
                } else {
                    accountClearView.setVisibility(View.VISIBLE);
                }
                updateLoginButton();
            }
        });
        // The show-password icon is managed only in account mode because the SMS code field has
        // none. The clear icon follows the text in both modes.
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    if (isAccountMode()) {
                        pwdShowView.setVisibility(View.GONE);
                    }
                    pwdClearView.setVisibility(View.GONE);
                } else {
                    if (isAccountMode()) {
                        pwdShowView.setVisibility(View.VISIBLE);
                    }
                    pwdClearView.setVisibility(View.VISIBLE);
                }
                updateLoginButton();
            }
        });
        // updateModeUi clears both fields. That triggers the watchers above, so the clear icons
        // and the login button start in their empty-form state.
        setupTitleClick();
        updateModeUi();
    }

    private void togglePrivacyCheck(View v) {
        // Flips the agreement state. It only affects the button in phone mode, where the box is
        // visible.
        v.setSelected(!v.isSelected());
        updateLoginButton();
    }

    // Event types: 6 WeChat token checked, 7 QQ authorized, 8 close this screen, 9 hide loading
    @Subscribe
    public void onEvent(AppEvent evt) {
        // Null events and unlisted types are ignored, as is a type 6 or 7 event whose data has the
        // wrong class.
        if (evt != null) {
            if (evt.type == 6) {
                if (evt.data instanceof CheckTokenBack) {
                    CheckTokenBack bean = (CheckTokenBack) evt.data;
                    // A bound WeChat account logs in directly. An unbound one opens
                    // BindAccountActivity with the token and openId, and this screen stays open
                    // without a loading indicator.
                    if (bean.isBind()) {
                        showLoading(getString(R.string.kk_login_ing));
                        com.mimeren.LoginHelper.loginByWechat("WECHAT_APP_ID_PLACEHOLDER", bean.accessToken, bean.openId, new RequestCallback<LoginBack>() {
                            @Override
                            public void onSuccess(@NonNull LoginBack bean) {
                                hideLoading();
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onError(String errCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                                hideLoading();
                            }
                        });
                    } else {
                        BindAccountActivity.startForWechat(this, "WECHAT_APP_ID_PLACEHOLDER", bean.accessToken, bean.openId);
                    }
                }
            } else if (evt.type == 7) {
                if (evt.data instanceof QQBack) {
                    QQBack bean = (QQBack) evt.data;
                    // Loading is shown before the QQ token check, and the login callbacks hide it.
                    // In the unbound branch the bind screen opens with the access token and openid
                    // from the QQ result.
                    showLoading(getString(R.string.kk_login_ing));
                    ApiClient.init().checkQQToken(bean.appId, bean.accessToken, new RequestCallback<CheckTokenBack>() {
                        @Override
                        public void onSuccess(@NonNull CheckTokenBack beanC) {
                            if (beanC != null) {
                                if (beanC.isBind()) {
                                    com.mimeren.LoginHelper.loginByQQ(bean.appId, bean.accessToken, bean.openid, new RequestCallback<LoginBack>() {
                                        @Override
                                        public void onSuccess(@NonNull LoginBack bean) {
                                            hideLoading();
                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }

                                        @Override
                                        public void onError(String errCode, String errMsg) {
                                            ToastUtils.showToast(errMsg);
                                            hideLoading();
                                        }
                                    });
                                } else {
                                    BindAccountActivity.startForQQ(LoginActivity.this, bean.appId, bean.accessToken, bean.openid);
                                }
                            }
                        }

                        @Override
                        public void onError(String errCode, String errMsg) {
                            ToastUtils.showToast(errMsg);
                            hideLoading();
                        }
                    });
                }
            } else if (evt.type == 8) {
                finish();
            } else if (evt.type == 9) {
                hideLoading();
            }
        }
    }

    /**
     * Both mode checks compare loginMode exactly, so a value other than 0 or 1 makes both return
     * false.
     */
    private boolean isAccountMode() {
        return loginMode == MODE_ACCOUNT;
    }

    private boolean isPhoneMode() {
        return loginMode == MODE_PHONE;
    }

    private void updateModeUi() {
        // Clearing first means switching modes never carries text across. For example, a password
        // typed in account mode is not submitted as an SMS code.
        accountInput.setText("");
        passwordInput.setText("");
        if (isAccountMode()) {
            titleView.setText(R.string.kk_account_login);
            loginTypeView.setText(R.string.kk_phone_login);
            forgetPwdView.setText(R.string.kk_forget_pwd);
            // Resets the label, state and colour that a phone-mode countdown may have left on this
            // shared view.
            forgetPwdView.setEnabled(true);
            forgetPwdView.setTextColor(ToastUtils.getColor(R.color.kk_333333));
            accountInput.setHint(R.string.kk_edit_account_hint);
            // Account mode caps both fields at 20 characters and masks the password.
            accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordInput.setHint(R.string.kk_edit_pwd_hint);
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            privacyCheckView.setVisibility(View.GONE);
        } else if (isPhoneMode()) {
            titleView.setText(R.string.kk_phone_login);
            loginTypeView.setText(R.string.kk_account_login);
            // In phone mode the forgot-password view becomes the send-code button.
            forgetPwdView.setText(R.string.kk_get_code);
            forgetPwdView.setTextColor(ToastUtils.getColor(R.color.kk_333333));
            accountInput.setHint(R.string.kk_input_phone_num);
            // Phone mode limits the number to 11 characters and the code to 6 digits, hides the
            // show-password icon and shows the agreement box.
            accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
            if (!ToastUtils.isPhoneNumber(accountInput.getText().toString())) {
                passwordInput.setText("");
            }
            passwordInput.setHint(R.string.kk_input_code);
            passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            pwdShowView.setVisibility(View.GONE);
            privacyCheckView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides whether the login button is enabled. Both fields must be non-empty, and phone mode
     * also needs the agreement box selected. For example, an 11-digit number and a 6-digit code
     * with the box unchecked leave the button disabled.
     */
    private void updateLoginButton() {
        String username = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            loginButton.setEnabled(false);
            return;
        }
        if (isPhoneMode() && !privacyCheckView.isSelected()) {
            loginButton.setEnabled(false);
            return;
        }
        loginButton.setEnabled(true);
    }

    /**
     * An empty callback handed to the reset-password notice dialog, so its button adds no action
     * of its own.
     */
    private static void ignoreView(View v) {
    }

    private void handleClick(View v) {
        switch (v.getId()) {
            case R.id.root:
                ToastUtils.hideKeyboard(this);
                break;
            case R.id.tv_forget_pwd:
                // Account mode only shows the reset-password notice. Phone mode sends an SMS code
                // after checking the number format.
                if (isAccountMode()) {
                    ToastUtils.showDialog(this, R.string.kk_reset_pwd_msg, R.string.kk_i_know, LoginActivity::ignoreView, 0, null);
                } else if (isPhoneMode()) {
                    String phoneNum = accountInput.getText().toString();
                    if (!ToastUtils.isPhoneNumber(phoneNum)) {
                        ToastUtils.showToast(ToastUtils.getString(R.string.kk_wrong_phone_tip));
                        return;
                    }
                    // Disabled before the request so repeated taps cannot send duplicate codes. It
                    // is re-enabled on error or when the countdown finishes.
                    forgetPwdView.setEnabled(false);
                    ApiClient.init().sendSmsCode(phoneNum, new RequestCallback<SendCodeBack>() {
                        @Override
                        public void onSuccess(@NonNull SendCodeBack bean) {
                            startCodeCountDown();
                            // A null response still starts the countdown and marks the code as
                            // sent, but leaves isBound at its previous value.
                            if (bean != null) {
                                isBound = bean.bindStatus;
                            }
                            codeSent = true;
                        }

                        @Override
                        public void onError(String errCode, String errMsg) {
                            ToastUtils.showToast(errMsg);
                            forgetPwdView.setEnabled(true);
                        }
                    });
                }
                break;
            case R.id.tv_login: {
                String username = accountInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Empty fields return silently, with no toast.
                if (TextUtils.isEmpty(username)) {
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    return;
                }
                // Account passwords must have at least 6 characters; the input filter caps them at
                // 20. Phone mode checks the number format but not the code length.
                if (isAccountMode()) {
                    if (password.length() < 6) {
                        ToastUtils.showToast(R.string.kk_pwd_leng_limit_tip);
                        return;
                    }
                } else if (isPhoneMode()) {
                    if (!ToastUtils.isPhoneNumber(username)) {
                        ToastUtils.showToast("请输入有效手机号");
                        return;
                    }
                }
                login(username, password);
                // The keyboard is hidden after the request starts, because login itself returns
                // immediately.
                ToastUtils.hideKeyboard(this);
                break;
            }
            case R.id.im_qq:
                // The QQ SDK returns its result through onActivityResult, which forwards it to the
                // same helper.
                QQLoginHelper.getInstance().login(this);
                break;
            case R.id.im_wechat:
                com.mimeren.wxapi.WechatLoginHelper.login(this);
                break;
            case R.id.tv_login_type:
                // Toggles between the two active modes and then rebuilds the form, which also
                // clears both fields.
                if (loginMode == MODE_ACCOUNT) {
                    loginMode = MODE_PHONE;
                } else if (loginMode == MODE_PHONE) {
                    loginMode = MODE_ACCOUNT;
                }
                updateModeUi();
                break;
            case R.id.tv_protocol:
                H5Activity.startByType(this, 1, null);
                break;
            case R.id.tv_privacy:
                H5Activity.start(this, getString(R.string.kk_privacy_statement), "file:///android_asset/privacy.html");
                break;
            case R.id.im_pwd_show:
                // Switching the transformation method moves the cursor, so the selection is put
                // back at the end of the text.
                if (passwordVisible) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.length());
                    passwordVisible = false;
                    pwdShowView.setSelected(false);
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                    pwdShowView.setSelected(true);
                }
                passwordInput.setSelection(passwordInput.length());
                break;
            case R.id.im_pwd_clear:
                passwordInput.setText("");
                break;
            case R.id.im_account_clear:
                accountInput.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * A field initializer runs before onCreate, so the listener is already non-null when initViews
     * attaches it.
     */
    private final View.OnClickListener clickListener = v -> handleClick(v);

    private void startCodeCountDown() {
        // Greys the send-code text while the countdown runs.
        forgetPwdView.setTextColor(ToastUtils.getColor(R.color.kk_999999));
        // Cancelling any earlier timer keeps only one countdown writing to the label.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        // Counts down 60 seconds with one-second ticks.
        codeTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks write only in phone mode, so after a switch to account mode the
                // forgot-password label is not overwritten. The remaining seconds are rounded
                // down, so 59,400 ms left shows as 59.
                if (isPhoneMode()) {
                    long seconds = millisUntilFinished / 1000;
                    forgetPwdView.setText(ToastUtils.formatString(R.string.kk_code_count_down, new Object[]{seconds}));
                }
            }

            @Override
            public void onFinish() {
                // At the end the code button is enabled again and relabelled for resending. The
                // zero-count text is replaced straight away by the resend text.
                if (isPhoneMode()) {
                    forgetPwdView.setText(ToastUtils.formatString(R.string.kk_code_count_down, new Object[]{0}));
                    forgetPwdView.setEnabled(true);
                    forgetPwdView.setText(R.string.kk_resend_code);
                }
            }
        };
        codeTimer.start();
    }

    /**
     * Runs only after handleClick has validated the input. Account mode posts the username and
     * password. Phone mode chooses between a direct phone login and a code check followed by the
     * binding screen.
     */
    private void login(String username, String password) {
        if (isAccountMode()) {
            showLoading(getString(R.string.kk_login_ing));
            com.mimeren.LoginHelper.loginByAccount(username, password, new RequestCallback<LoginBack>() {
                @Override
                public void onSuccess(LoginBack bean) {
                    hideLoading();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    ToastUtils.showToast(errMsg);
                    hideLoading();
                }
            });
        } else if (isPhoneMode()) {
            // Phone login needs a code to have been requested first; otherwise only a toast is
            // shown.
            if (codeSent) {
                if (isBound) {
                    showLoading(getString(R.string.kk_login_ing));
                    com.mimeren.LoginHelper.loginByPhone(username, password, new RequestCallback<LoginBack>() {
                        @Override
                        public void onSuccess(@NonNull LoginBack bean) {
                            hideLoading();
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onError(String errCode, String errMsg) {
                            ToastUtils.showToast(errMsg);
                            hideLoading();
                        }
                    });
                } else {
                    // For an unbound number, the code is verified first. On success the number and
                    // code are passed to BindAccountActivity, and no loading indicator is shown
                    // during this check.
                    ApiClient.init().checkSmsCode(username, password, new RequestCallback<SendCodeBack>() {
                        @Override
                        public void onSuccess(@NonNull SendCodeBack bean) {
                            if (bean != null) {
                                BindAccountActivity.startForPhone(LoginActivity.this, username, password);
                            }
                        }

                        @Override
                        public void onError(String errCode, String errMsg) {
                            ToastUtils.showToast(errMsg);
                        }
                    });
                }
            } else {
                ToastUtils.showToast("请先获取验证码");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the QQ helper, which needs them to finish QQ authorization.
        QQLoginHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void setupTitleClick() {
        // Release builds attach no title listener, so the debug dialog cannot be opened there.
        if (config.AppConfig.isRelease) {
            return;
        }
        titleView.setOnClickListener(this::onTitleClick);
    }

    // Two taps on the title within 200 ms open the debug dialog.
    private void onTitleClick(View v) {
        long currentClick = System.currentTimeMillis();
        // For example, taps at 1000 and 1150 ms differ by 150, which opens the dialog and resets
        // the time to 0. A tap at 1500 ms then differs by 1500 and is just stored.
        if (currentClick - lastClickTime < 200) {
            lastClickTime = 0;
            new dialog.DebugDialog(this).show();
        } else {
            lastClickTime = currentClick;
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Reports the key press to the tracing agent, then keeps the default handling.
        NBSActionInstrumentation.onKeyDownAction(i, this.getClass().getName());
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    protected void onRestart() {
        // Begin and end trace calls bracket super.onRestart, so only the platform restart work is
        // timed.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // The resume trace brackets super.onResume in the same way.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // Tells the agent's state monitor that this screen started, then ends the start trace
        // after super.onStart.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Reports the stop to the state monitor before the platform stop handling runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
