/*
 * Shows the signed-in account's binding state for phone, WeChat and QQ, and lets the user change
 * the password, change or add a phone, bind or unbind WeChat and QQ, and open
 * WrittenOffAgreementActivity. onCreate wires the views and calls loadAccountInfo, whose result
 * goes to updateBindStatus; that method stores accountInfo and sets each third-party row's
 * selected state. The click handlers then read that state to choose between an unbind dialog, a
 * warning about a linked user, or a fresh login. Third-party login results arrive as bus events in
 * onEvent, and a successful unbind reloads the account info. Registration on the event bus lasts
 * from onCreate to onDestroy.
 */
package com.mimeren.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.back.AccountInfoBack;
import com.kk.common.bean.back.CheckTokenBack;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.mimeren.account.BindPhoneActivity;
import com.mimeren.account.LoginHelper;
import com.mimeren.bean.QQBack;
import com.mimeren.wxapi.WxLoginHelper;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event.CustomEvent;
import app.event.EventPoster;
import app.ui.QqLoginHelper;

import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class AccountSafeActivity extends BaseTitleActivity {
    /**
     * Shows the formatted bound phone number; only the branch of updateBindStatus that also sets
     * phoneNumber makes it visible, so its click handler has a number to format.
     */
    private TextView phoneNumText;
    /**
     * Shown instead of the phone number when no phone is bound; tapping it opens the phone binding
     * screen without the unbindOther extra.
     */
    private TextView unbindPhoneView;
    /**
     * Its selected state is the WeChat "bound" flag: updateBindStatus and a successful WeChat
     * login in onEvent set it, and the WeChat click handler reads it.
     */
    private View wechatView;
    private TextView wechatBindText;
    /**
     * Its selected state is the QQ "bound" flag. It is kept the same way as wechatView and read by
     * bindQq.
     */
    private View qqView;
    private TextView qqBindText;
    /**
     * Raw phone value taken from accountInfo.phone.unionid; null until a load finds a bound phone.
     */
    private String phoneNumber;
    /**
     * Last successful account info response. It is null until the first load succeeds, which is
     * why both duplicate-account branches in the click handlers check it for null.
     */
    private AccountInfoBack accountInfo;

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the bus stops delivering events to a
        // destroyed screen.
        super.onDestroy();
        EventPoster.unregister(this);
    }

    @Subscribe
    public void onEvent(CustomEvent event) {
        if (event != null) {
            // 5: reload account info, 6: WeChat auth result, 7: QQ auth result
            if (event.type == 5) {
                loadAccountInfo();
            } else if (event.type == 6) {
                // The type check guards the cast; a type 6 event with any other payload is
                // ignored.
                if (event.payload instanceof CheckTokenBack) {
                    CheckTokenBack checkTokenBack = (CheckTokenBack) event.payload;
                    // Binds WeChat by logging in again with the stored session login name and
                    // password plus the WeChat access token and openId, using the fixed WeChat app
                    // id string.
                    LoginHelper.loginWithAuthCode(UserSession.getInstance().getLoginName(),
                            UserSession.getInstance().getLoginPwd(),
                            "YOUR_WECHAT_APP_ID",
                            checkTokenBack.accessToken,
                            checkTokenBack.openId, new RequestCallback<LoginBack>() {
                                @Override
                                public void onSuccess(@NonNull LoginBack result) {
                                    if (result != null) {
                                        // On success only the WeChat row is updated in place;
                                        // accountInfo is not reloaded, so its wechat fields keep
                                        // the values from the last load.
                                        wechatView.setSelected(true);
                                        wechatBindText.setText(R.string.kk_has_bind);
                                        wechatBindText.setTextColor(ToastUtils.getColor(R.color.kk_999999));
                                    }
                                }

                                @Override
                                public void onError(String code, String msg) {
                                    // On failure the row stays unbound and the server message is
                                    // shown.
                                    ToastUtils.showToast(msg);
                                }
                            });
                }
            } else if (event.type == 7) {
                if (event.payload instanceof QQBack) {
                    QQBack checkTokenBack = (QQBack) event.payload;
                    // Works like the WeChat case, except that the app id comes from the QQBack
                    // payload instead of a fixed string.
                    LoginHelper.loginWithRemoteCode(UserSession.getInstance().getLoginName(),
                            UserSession.getInstance().getLoginPwd(),
                            checkTokenBack.appId,
                            checkTokenBack.accessToken,
                            checkTokenBack.openid, new RequestCallback<LoginBack>() {
                                @Override
                                public void onSuccess(@NonNull LoginBack result) {
                                    if (result != null) {
                                        // Same in-place update as the WeChat branch, applied to
                                        // the QQ row.
                                        qqView.setSelected(true);
                                        qqBindText.setText(R.string.kk_has_bind);
                                        qqBindText.setTextColor(ToastUtils.getColor(R.color.kk_999999));
                                    }
                                }

                                @Override
                                public void onError(String code, String msg) {
                                    ToastUtils.showToast(msg);
                                }
                            });
                }
            }
        }
    }

    public static final String TAG = "AccountSafeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns at the end of this method
        // closes it, so the whole creation lies inside the trace.
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        // Registered before loadAccountInfo, so a type 5 event can trigger a reload as soon as the
        // screen exists.
        EventPoster.register(this);
        setContentView(R.layout.kk_acoount_safe_activity);
        setTitle(R.string.kk_account_and_safe);
        findViewById(R.id.linear_pwd).setOnClickListener(this::openChangePwd);
        phoneNumText = findViewById(R.id.tv_phone_num);
        // Tapping the shown number offers to change it. The unbind entry is shown only when there
        // is no phone, and it goes straight to binding.
        phoneNumText.setOnClickListener(this::showChangePhoneDialog);
        unbindPhoneView = findViewById(R.id.tv_unbind);
        unbindPhoneView.setOnClickListener(this::startBindPhone);
        wechatView = findViewById(R.id.tv_wechat);
        wechatBindText = findViewById(R.id.tv_wechat_bind);
        // An anonymous class is used so its confirm callbacks can be private methods, referenced
        // as this::unbindWechat and this::bindWechat.
        wechatBindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // There are three cases, checked in order. If WeChat is already bound, confirm an
                // unbind. If the account info names another user for this WeChat (relativeUserName
                // and relativePersonName both non-empty), warn and log in on confirm. Otherwise
                // start the WeChat login at once.
                if (wechatView.isSelected()) {
                    String tip = ToastUtils.getString(R.string.kk_unbind_wechat_tip);
                    String confirm = ToastUtils.getString(R.string.kk_dismiss_bind);
                    String cancel = ToastUtils.getString(R.string.kk_cancel);
                    ToastUtils.showConfirmDialog(AccountSafeActivity.this, tip, "", confirm, this::unbindWechat, cancel, null, true, true);
                } else if (accountInfo != null && accountInfo.wechat != null && !TextUtils.isEmpty(accountInfo.wechat.relativeUserName)
                        && !TextUtils.isEmpty(accountInfo.wechat.relativePersonName)) {
                    // Example: relativeUserName "13812345678" and relativePersonName "Sam" put
                    // "13*****8(Sam)" into the tip.
                    String tip = ToastUtils.formatString(R.string.kk_bind_dup_wx_tip, new Object[]{maskPhoneNumber(accountInfo.wechat.relativeUserName) + "(" + accountInfo.wechat.relativePersonName + ")"});
                    String confirm = ToastUtils.getString(R.string.kk_go_bind);
                    String cancel = ToastUtils.getString(R.string.kk_cancel);
                    ToastUtils.showConfirmDialog(AccountSafeActivity.this, tip, "", confirm, this::bindWechat, cancel, null, true, true);
                } else {
                    // The login result does not return here; it comes back as a type 6 event that
                    // onEvent handles.
                    WxLoginHelper.launchLogin(AccountSafeActivity.this);
                }
                NBSActionInstrumentation.onClickEventExit();
            }

            private void unbindWechat(View v) {
                // "0" is the WeChat account type
                unbindAccount("0");
            }

            private void bindWechat(View v) {
                WxLoginHelper.launchLogin(AccountSafeActivity.this);
            }
        });
        qqView = findViewById(R.id.tv_qq);
        qqBindText = findViewById(R.id.tv_qq_bind);
        qqBindText.setOnClickListener(this::bindQq);
        findViewById(R.id.written_off).setOnClickListener(this::onWrittenOffClick);
        // Runs after every view is found, because both of its callbacks write to the bind views.
        loadAccountInfo();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void openChangePwd(View v) {
        ToastUtils.navigateTo(this, ChangePwdActivity.class);
        Analytics.trackEvent("account_changepassword");
    }

    private void showChangePhoneDialog(View view) {
        String tip = ToastUtils.getString(R.string.kk_change_phone_tip);
        // phoneNumber is the raw unionid from the last load; formatPhone turns it into the same
        // display form that phoneNumText uses.
        String content = ToastUtils.formatString(R.string.kk_current_phone_and_clear, new Object[]{ToastUtils.formatPhone(phoneNumber)});
        String confirm = ToastUtils.getString(R.string.kk_change);
        String cancel = ToastUtils.getString(R.string.kk_cancel);
        ToastUtils.showConfirmDialog(this, tip, content, confirm, this::startBindPhoneUnbindOther, cancel, null, true, true);
    }

    private void startBindPhoneUnbindOther(View view) {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        // Set only on the change-number path; startBindPhone opens the same screen without this
        // extra.
        intent.putExtra("unbindOther", true);
        this.startActivity(intent);
    }

    private void startBindPhone(View view) {
        startActivity(new Intent(this, BindPhoneActivity.class));
    }

    private void bindQq(View view) {
        // Same three-way choice as the WeChat handler: if bound, confirm an unbind; if linked to
        // another user, warn and then log in; otherwise log in directly.
        if (qqView.isSelected()) {
            String qqTip = ToastUtils.getString(R.string.kk_unbind_qq_tip);
            String qqConfirm = ToastUtils.getString(R.string.kk_dismiss_bind);
            String qqCancel = ToastUtils.getString(R.string.kk_cancel);
            ToastUtils.showConfirmDialog(AccountSafeActivity.this, qqTip, "", qqConfirm, this::unbindQqClick,
                    qqCancel, null, true, true);
        } else if (accountInfo != null && accountInfo.qq != null && !TextUtils.isEmpty(accountInfo.qq.relativeUserName)
                && !TextUtils.isEmpty(accountInfo.qq.relativePersonName)) {
            String tip = ToastUtils.formatString(R.string.kk_bind_dup_qq_tip, new Object[]{maskPhoneNumber(accountInfo.qq.relativeUserName) + "(" + accountInfo.qq.relativePersonName + ")"});
            String confirm = ToastUtils.getString(R.string.kk_go_bind);
            String cancel = ToastUtils.getString(R.string.kk_cancel);
            ToastUtils.showConfirmDialog(AccountSafeActivity.this, tip, "", confirm, this::bindQqClick,
                    cancel, null, true, true);
        } else {
            // QqLoginHelper gets the login activity's result through the onActivityResult
            // forwarding below; the auth result is then handled as a type 7 event in onEvent.
            QqLoginHelper.getInstance().login(this);
        }
    }

    private void unbindQqClick(View view) {
        // "2" is the QQ account type
        unbindAccount("2");
    }

    private void bindQqClick(View view) {
        QqLoginHelper.getInstance().login(this);
    }

    private void onWrittenOffClick(View view) {
        ToastUtils.navigateTo(this, WrittenOffAgreementActivity.class);
    }

    private String maskPhoneNumber(String phone) {
        // Null, empty or values of up to 3 characters are returned unchanged, because the mask
        // needs the first two characters and a separate last one.
        if (TextUtils.isEmpty(phone) || phone.length() <= 3) {
            return phone;
        }

        // Keeps the first two characters and the last one, with exactly five stars between them
        // whatever the length: "13812345678" becomes "13*****8" and "abcd" becomes "ab*****d".
        return phone.substring(0, 2) + "*****" + phone.substring(phone.length() - 1, phone.length());
    }

    private void loadAccountInfo() {
        ApiClient.init().getAccountInfo(new RequestCallback<AccountInfoBack>() {
            @Override
            public void onSuccess(@NonNull AccountInfoBack result) {
                updateBindStatus(result);
            }

            @Override
            public void onError(String code, String msg) {
                // After a failed load the bind texts are hidden, so their handlers cannot be
                // reached until a later load succeeds and updateBindStatus shows the WeChat and QQ
                // texts again.
                ToastUtils.showToast(msg);
                unbindPhoneView.setVisibility(View.GONE);
                qqBindText.setVisibility(View.GONE);
                wechatBindText.setVisibility(View.GONE);
            }
        });
    }

    private void updateBindStatus(@NonNull AccountInfoBack result) {
        // Stored before the views are updated, because the click handlers read accountInfo for the
        // linked-user warning.
        accountInfo = result;
        if (accountInfo != null) {
            // A phone counts as bound when phone.unionid is non-empty; that value is kept as
            // phoneNumber and also shown formatted.
            if (accountInfo.phone != null && !TextUtils.isEmpty(accountInfo.phone.unionid)) {
                phoneNumber = accountInfo.phone.unionid;
                phoneNumText.setVisibility(View.VISIBLE);
                phoneNumText.setText(ToastUtils.formatPhone(accountInfo.phone.unionid));
                unbindPhoneView.setVisibility(View.GONE);
            } else {
                phoneNumText.setVisibility(View.GONE);
                unbindPhoneView.setVisibility(View.VISIBLE);
            }

            // Shown unconditionally to undo the hiding done by a failed load.
            wechatBindText.setVisibility(View.VISIBLE);
            qqBindText.setVisibility(View.VISIBLE);
            // WeChat counts as bound when its unionid is non-empty. The selected flag set here is
            // what the click handler tests, and the text and colour follow it: kk_has_bind with
            // kk_999999 when bound, kk_unbind with kk_2FABFF when not.
            if (accountInfo.wechat != null && !TextUtils.isEmpty(accountInfo.wechat.unionid)) {
                wechatView.setSelected(true);
                wechatBindText.setText(R.string.kk_has_bind);
                wechatBindText.setTextColor(ToastUtils.getColor(R.color.kk_999999));
            } else {
                wechatView.setSelected(false);
                wechatBindText.setText(R.string.kk_unbind);
                wechatBindText.setTextColor(ToastUtils.getColor(R.color.kk_2FABFF));
            }

            // Same rule as for WeChat, applied to the QQ row.
            if (accountInfo.qq != null && !TextUtils.isEmpty(accountInfo.qq.unionid)) {
                qqView.setSelected(true);
                qqBindText.setText(R.string.kk_has_bind);
                qqBindText.setTextColor(ToastUtils.getColor(R.color.kk_999999));
            } else {
                qqView.setSelected(false);
                qqBindText.setText(R.string.kk_unbind);
                qqBindText.setTextColor(ToastUtils.getColor(R.color.kk_2FABFF));
            }
        }
    }

    private void unbindAccount(String type) {
        // The type picks which third-party link is removed; callers pass "0" for WeChat and "2"
        // for QQ.
        ApiClient.init().unbindThirdAccount(type, new RequestCallback<AccountInfoBack>() {
            @Override
            public void onSuccess(@NonNull AccountInfoBack result) {
                // Reloading instead of editing the row lets updateBindStatus clear the selected
                // flag and also refresh accountInfo from the server.
                loadAccountInfo();
                ToastUtils.showToast(R.string.kk_unbind_success);
            }

            @Override
            public void onError(String code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets QqLoginHelper receive the result of the login activity it started from
        // this screen.
        QqLoginHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to the tracing library before the normal handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit _nbs_trace;
@Override
    protected void onRestart() {
        // Restart, resume, start and stop each call the tracing library's begin/end or state
        // methods around the super call.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
        
    }
@Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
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
