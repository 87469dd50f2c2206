/*
 * Collects an account name and password and binds them to a login already begun by phone
 * verification, a WX authorization or a QQ authorization, then opens MainActivity. Each static
 * start method packs a type constant and its credentials into the intent. onCreate reads them back
 * into the fields for that type, and the bind button routes through bindAccount to the matching
 * LoginHelper call. Text watchers keep the clear and show buttons, and the bind button's enabled
 * state, in step with the two inputs. The bindSucceeded flag is set only by a success callback and
 * decides in onDestroy whether event type 9 is posted.
 */
package com.mimeren.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.RequestCallback;
import com.mimeren.MainActivity;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event.EventPoster;

import app.ui.SimpleTextWatcher;

@NBSInstrumented
public class BindAccountActivity extends BaseTitleActivity {


    /**
     * Intent keys. The app id, access token and open id keys are shared by the WX and QQ paths,
     * and the type value decides which fields they fill.
     */
    private static final String KEY_TYPE = "key_type";
    private static final String EXTRA_PHONE_NUM = "phoneNum";
    private static final String EXTRA_CODE = "code";
    private static final String KEY_APP_ID = "key_app_id";
    private static final String KEY_ACCESS_TOKEN = "key_access_token";
    private static final String KEY_OPEN_ID = "key_open_id";

    /**
     * Values stored under KEY_TYPE. A missing type reads back as 0, which matches none of them.
     */
    private static final int TYPE_PHONE = 1;
    private static final int TYPE_WX = 2;
    private static final int TYPE_QQ = 3;

    private View rootView;
    private EditText accountInput;
    private EditText pwdInput;
    private View bindButton;
    private View accountClearButton;
    private View pwdShowButton;
    private View pwdClearButton;
    private TextView bindTips;

    private int bindType;
    private String phoneNum;
    private String verifyCode;
    private String wxAppId;
    private String wxAccessToken;
    private String wxOpenId;
    private String qqAppId;
    private String qqAccessToken;
    private String qqOpenId;
    /**
     * Tracks whether the password is shown as plain text; it is toggled by the im_pwd_show click.
     */
    private boolean pwdVisible;
    /**
     * Set true only in a bind success callback, right before finish, so onDestroy skips the
     * failure event. Error callbacks leave it false.
     */
    private boolean bindSucceeded;
    public NBSTraceUnit traceUnit;
    private View.OnClickListener clickListener;

    /**
     * One listener is shared by every clickable view, and onViewClick dispatches on the view id.
     */
    public BindAccountActivity() {
        clickListener = this::onViewClick;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing begins before super.onCreate, and the matching end call is the last statement of
        // onCreate.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_bind_account_activity);
        // initViews must run before the type branch below, because that branch writes to bindTips,
        // which initViews looks up.
        initViews();
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent. In that case no credentials or tip text are set,
        // and bindAccount later does nothing.
        bindType = intent.getIntExtra(KEY_TYPE, 0);
        if (bindType == TYPE_PHONE) {
            phoneNum = intent.getStringExtra(EXTRA_PHONE_NUM);
            verifyCode = intent.getStringExtra(EXTRA_CODE);
            bindTips.setText(R.string.kk_bind_account_phone_tip);
        } else if (bindType == TYPE_WX) {
            wxAppId = intent.getStringExtra(KEY_APP_ID);
            wxAccessToken = intent.getStringExtra(KEY_ACCESS_TOKEN);
            wxOpenId = intent.getStringExtra(KEY_OPEN_ID);
            bindTips.setText(R.string.kk_bind_account_wx_tip);
        } else if (bindType == TYPE_QQ) {
            qqAppId = intent.getStringExtra(KEY_APP_ID);
            qqAccessToken = intent.getStringExtra(KEY_ACCESS_TOKEN);
            qqOpenId = intent.getStringExtra(KEY_OPEN_ID);
            bindTips.setText(R.string.kk_bind_account_qq_tip);
        }
        // Runs after initViews, which also registers onNavBackClick through setLeftClickListener.
        // This handler opens the exit dialog directly, whatever the bind type.
        setLeftClickListener(this::onBackClick);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onBackClick(View view) {
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts event type 9 whenever the activity is destroyed without a successful bind, whether
        // through the exit dialog, a back press, or leaving after a failed attempt.
        if (!bindSucceeded) {
            EventPoster.postType(9);
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        rootView.setOnClickListener(clickListener);
        accountInput = findViewById(R.id.edit_account);
        pwdInput = findViewById(R.id.edit_pwd);
        bindTips = findViewById(R.id.bind_tips);
        bindButton = findViewById(R.id.tv_bind);
        bindButton.setOnClickListener(clickListener);
        accountClearButton = findViewById(R.id.im_account_clear);
        accountClearButton.setOnClickListener(clickListener);
        pwdShowButton = findViewById(R.id.im_pwd_show);
        pwdShowButton.setOnClickListener(clickListener);
        pwdClearButton = findViewById(R.id.im_pwd_clear);
        pwdClearButton.setOnClickListener(clickListener);
        accountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The account clear button is visible only while the field has text. Tapping it
                // empties the field, and this watcher then hides it again.
                if (TextUtils.isEmpty(s.toString())) {
                    accountClearButton.setVisibility(View.GONE);
                } else {
                    accountClearButton.setVisibility(View.VISIBLE);
                }
                updateBindEnabled();
            }
        });
        pwdInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The password show and clear buttons appear and disappear together.
                if (TextUtils.isEmpty(s.toString())) {
                    pwdShowButton.setVisibility(View.GONE);
                    pwdClearButton.setVisibility(View.GONE);
                } else {
                    pwdShowButton.setVisibility(View.VISIBLE);
                    pwdClearButton.setVisibility(View.VISIBLE);
                }
                updateBindEnabled();
            }
        });
        setLeftClickListener(this::onNavBackClick);
    }

    private void onNavBackClick(View view) {
        onBackPressed();
    }

    /**
     * Enables bind only when both fields are non-empty. Length is not checked here, so a
     * 5-character password still enables the button and the click handler rejects it.
     */
    private void updateBindEnabled() {
        String account = accountInput.getText().toString();
        String pwd = pwdInput.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            bindButton.setEnabled(false);
        } else {
            bindButton.setEnabled(true);
        }
    }


    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.root: {
                ToastUtils.hideSoftInput(this);
                break;
            }
            case R.id.im_account_clear: {
                accountInput.setText("");
                break;
            }
            case R.id.im_pwd_show: {
                // Switches between PasswordTransformationMethod (masked) and
                // HideReturnsTransformationMethod (plain). The selected state of pwdShowButton
                // mirrors pwdVisible.
                if (pwdVisible) {
                    pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdInput.setSelection(pwdInput.length());
                    pwdVisible = false;
                    pwdShowButton.setSelected(false);
                } else {
                    pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdVisible = true;
                    pwdShowButton.setSelected(true);
                }
                // Puts the cursor back at the end of the text after the transformation changes.
                pwdInput.setSelection(pwdInput.length());
                break;
            }
            case R.id.im_pwd_clear: {
                pwdInput.setText("");
                break;
            }
            case R.id.tv_bind: {
                String account = accountInput.getText().toString();
                String pwd = pwdInput.getText().toString();
                // Empty fields return silently, since the button is disabled in that state. A
                // password shorter than 6 characters, for example 5, shows a toast instead.
                if (TextUtils.isEmpty(account)) {
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    return;
                }
                if (pwd.length() < 6) {
                    ToastUtils.showToast(R.string.kk_pwd_leng_limit_tip);
                    return;
                }
                // The keyboard is hidden after the request starts. The result arrives later
                // through the callbacks in bindPhone, bindWx or bindQq.
                bindAccount(account, pwd);
                ToastUtils.hideSoftInput(this);
                break;
            }
        }
    }

    /**
     * Routes to the request for the type read in onCreate. With type 0, no request is made and no
     * loading indicator appears.
     */
    private void bindAccount(String account, String pwd) {
        if (bindType == TYPE_PHONE) {
            bindPhone(account, pwd);
        } else if (bindType == TYPE_WX) {
            bindWx(account, pwd);
        } else if (bindType == TYPE_QQ) {
            bindQq(account, pwd);
        }
    }

    /**
     * Starts the phone flow. phoneNum and code are later passed unchanged to loginWithCredentials,
     * together with the typed account and password.
     */
    public static void startPhoneBind(Context context, String phoneNum, String code) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_PHONE);
        intent.putExtra(EXTRA_PHONE_NUM, phoneNum);
        intent.putExtra(EXTRA_CODE, code);
        context.startActivity(intent);
    }

    /**
     * The WX and QQ starters differ only in the type value; both reuse the same three keys.
     */
    public static void startWxBind(Context context, String appId, String accessToken, String openId) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_WX);
        intent.putExtra(KEY_APP_ID, appId);
        intent.putExtra(KEY_ACCESS_TOKEN, accessToken);
        intent.putExtra(KEY_OPEN_ID, openId);
        context.startActivity(intent);
    }

    public static void startQqBind(Context context, String appId, String accessToken, String openId) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_QQ);
        intent.putExtra(KEY_APP_ID, appId);
        intent.putExtra(KEY_ACCESS_TOKEN, accessToken);
        intent.putExtra(KEY_OPEN_ID, openId);
        context.startActivity(intent);
    }

    private void bindPhone(String account, String pwd) {
        showLoading(getString(R.string.kk_binding));
        // The fifth argument is false here; BindPhoneActivity passes its unbindOther extra in that
        // position.
        LoginHelper.loginWithCredentials(account, pwd, phoneNum, verifyCode, false, new RequestCallback<LoginBack>() {
            @Override
            public void onSuccess(@NonNull LoginBack data) {
                dismissLoading();
                // On success, MainActivity opens, event type 8 is posted, and bindSucceeded is set
                // before finish so that onDestroy does not also post type 9.
                Intent intent = new Intent(BindAccountActivity.this, MainActivity.class);
                startActivity(intent);
                EventPoster.postType(8);
                bindSucceeded = true;
                finish();
            }

            @Override
            public void onError(String e, String msg) {
                // On error, the server message is toasted and the user stays on this screen to
                // retry.
                ToastUtils.showToast(msg);
                dismissLoading();
                bindSucceeded = false;
            }
        });
    }

    private void bindWx(String account, String pwd) {
        showLoading(getString(R.string.kk_binding));
        // Uses the WX fields with loginWithAuthCode, with the same success and error handling as
        // bindPhone.
        LoginHelper.loginWithAuthCode(account, pwd, wxAppId, wxAccessToken, wxOpenId, new RequestCallback<LoginBack>() {
            @Override
            public void onSuccess(@NonNull LoginBack data) {
                dismissLoading();
                Intent intent = new Intent(BindAccountActivity.this, MainActivity.class);
                startActivity(intent);
                EventPoster.postType(8);
                bindSucceeded = true;
                finish();
            }

            @Override
            public void onError(String e, String msg) {
                ToastUtils.showToast(msg);
                dismissLoading();
                bindSucceeded = false;
            }
        });
    }

    private void bindQq(String account, String pwd) {
        showLoading(getString(R.string.kk_binding));
        // Uses the QQ fields with loginWithRemoteCode; otherwise identical to bindWx.
        LoginHelper.loginWithRemoteCode(account, pwd, qqAppId, qqAccessToken, qqOpenId, new RequestCallback<LoginBack>() {
            @Override
            public void onSuccess(@NonNull LoginBack data) {
                dismissLoading();
                Intent intent = new Intent(BindAccountActivity.this, MainActivity.class);
                startActivity(intent);
                EventPoster.postType(8);
                bindSucceeded = true;
                finish();
            }

            @Override
            public void onError(String e, String msg) {
                ToastUtils.showToast(msg);
                dismissLoading();
                bindSucceeded = false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only the phone flow asks for confirmation before leaving; the WX and QQ flows go back
        // immediately.
        if (bindType != TYPE_PHONE) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }


    private void showExitDialog() {
        // The Exit button calls onExitConfirm, while Cancel has no listener.
        ToastUtils.showDialog(this, ToastUtils.getString(R.string.kk_exit_bind_tip), "",
                ToastUtils.getString(R.string.kk_exit), this::onExitConfirm,
                ToastUtils.getString(R.string.kk_cancel), null, true, true);
    }

    private void onExitConfirm(View view) {
        // Finishing here leaves bindSucceeded false, so onDestroy posts type 9.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key event to the instrumentation agent before normal handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onRestart() {
        // The lifecycle overrides below only wrap the superclass call with agent begin and end
        // hooks.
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
