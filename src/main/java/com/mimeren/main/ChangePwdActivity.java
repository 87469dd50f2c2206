/*
 * Lets a signed-in user change their password using three fields: current, new and confirmation.
 * Each field's text watcher toggles that field's clear and show icons and re-runs
 * updateSureButton, so the confirm button stays disabled until all three fields hold at least six
 * characters. Every tap goes through the shared clickListener into onViewClick, which clears a
 * field, flips its masking, opens the forgotten-password dialog, or validates and submits. A
 * successful server call in requestPasswordChange stores the new password in UserSession and
 * closes the screen. Touches on the fields and several clicks also send analytics events.
 */
package com.mimeren.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.NoSpaceTextWatcher;

import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 更改密码页面
 *
 */
@NBSInstrumented
public class ChangePwdActivity extends BaseTitleActivity {

    /**
     * Root layout. A tap on empty space reaches onViewClick, which hides the soft keyboard.
     */
    private View rootView;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    private TextView forgetPwdText;
    private View sureButton;

    /**
     * Clear icons show only while their field has text, and a tap empties that field.
     */
    private View oldClearIcon;
    private View newClearIcon;
    private View confirmClearIcon;

    /**
     * Show icons flip the masking of their field. Each icon's selected state mirrors the matching
     * visible flag, so the icon can display the current mode.
     */
    private View oldShowIcon;
    private View newShowIcon;
    private View confirmShowIcon;

    /**
     * True while the matching field shows plain text. All three start false, so the first tap on a
     * show icon unmasks its field.
     */
    private boolean oldPwdVisible;
    private boolean newPwdVisible;
    private boolean confirmPwdVisible;

    /**
     * Tracing starts before super.onCreate and the create measurement ends after the views are
     * wired, so the timing covers layout inflation and listener setup.
     */
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_change_pwd_activity);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Looks up every view, routes all clicks through the single clickListener, and attaches a
     * watcher and a touch listener to each field. clickListener is set by a field initializer, so
     * it is already non-null when onCreate calls this method.
     */
    private void initViews() {
        rootView = findViewById(R.id.root);
        rootView.setOnClickListener(clickListener);
        oldPwdEdit = findViewById(R.id.edit_old_pwd);
        newPwdEdit = findViewById(R.id.edit_new_pwd);
        confirmPwdEdit = findViewById(R.id.edit_confirm_pwd);
        forgetPwdText = findViewById(R.id.tv_forget_pwd);
        forgetPwdText.setOnClickListener(clickListener);

        sureButton = findViewById(R.id.tv_sure);
        sureButton.setOnClickListener(clickListener);
        // Starts disabled because all fields begin empty. Only updateSureButton turns it on.
        sureButton.setEnabled(false);

        oldClearIcon = findViewById(R.id.im_old_clear);
        oldClearIcon.setOnClickListener(clickListener);
        newClearIcon = findViewById(R.id.im_new_clear);
        newClearIcon.setOnClickListener(clickListener);
        confirmClearIcon = findViewById(R.id.im_confirm_clear);
        confirmClearIcon.setOnClickListener(clickListener);

        oldShowIcon = findViewById(R.id.im_old_show);
        oldShowIcon.setOnClickListener(clickListener);
        newShowIcon = findViewById(R.id.im_new_show);
        newShowIcon.setOnClickListener(clickListener);
        confirmShowIcon = findViewById(R.id.im_confirm_pwd_show);
        confirmShowIcon.setOnClickListener(clickListener);

        // Each watcher calls super first, so NoSpaceTextWatcher's own handling runs before the
        // icons and the button state are refreshed.
        oldPwdEdit.addTextChangedListener(new NoSpaceTextWatcher(oldPwdEdit) {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The clear and show icons are hidden together when the field is empty, so neither
                // can be tapped on an empty field.
                boolean isEmpty = TextUtils.isEmpty(s.toString());
                if (isEmpty) {
                    oldClearIcon.setVisibility(View.GONE);
                    oldShowIcon.setVisibility(View.GONE);
                } else {
                    oldClearIcon.setVisibility(View.VISIBLE);
                    oldShowIcon.setVisibility(View.VISIBLE);
                }
                // Re-evaluated on every edit of any field, because the button state depends on all
                // three fields.
                updateSureButton();
            }
        });
        // The touch listeners only report analytics. They return false, so the field still gets
        // the touch and takes focus.
        oldPwdEdit.setOnTouchListener(ChangePwdActivity::onOldPwdTouch);


        newPwdEdit.addTextChangedListener(new NoSpaceTextWatcher(newPwdEdit) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                boolean isEmpty = TextUtils.isEmpty(s.toString());
                if (isEmpty) {
                    newClearIcon.setVisibility(View.GONE);
                    newShowIcon.setVisibility(View.GONE);
                } else {
                    newClearIcon.setVisibility(View.VISIBLE);
                    newShowIcon.setVisibility(View.VISIBLE);
                }
                updateSureButton();
            }
        });
        newPwdEdit.setOnTouchListener(ChangePwdActivity::onNewPwdTouch);

        confirmPwdEdit.addTextChangedListener(new NoSpaceTextWatcher(confirmPwdEdit) {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                boolean isEmpty = TextUtils.isEmpty(s.toString());
                if (isEmpty) {
                    confirmClearIcon.setVisibility(View.GONE);
                    confirmShowIcon.setVisibility(View.GONE);
                } else {
                    confirmClearIcon.setVisibility(View.VISIBLE);
                    confirmShowIcon.setVisibility(View.VISIBLE);
                }
                updateSureButton();
            }
        });
        confirmPwdEdit.setOnTouchListener(ChangePwdActivity::onConfirmPwdTouch);
    }

    //region 埋点

    /**
     * 当前密码 统计
     */
    private static boolean onOldPwdTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is tracked, so one tap gives one event even though move and up events
        // also reach this listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Analytics.trackEvent("account_changepassword_oldpassword");
        }
        return false;
    }

    /**
     * 新密码 统计
     */
    private static boolean onNewPwdTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Analytics.trackEvent("account_changepassword_newpassword");
        }
        return false;
    }

    /**
     * 新密码确认 统计
     */
    private static boolean onConfirmPwdTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Analytics.trackEvent("account_changepassword_confirmnewpassword");
        }
        return false;
    }
    //endregion

    private void updateSureButton() {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        String conPwd = confirmPwdEdit.getText().toString();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(conPwd)) {
            sureButton.setEnabled(false);
        } else {
            if (oldPwd.length() < 6 || newPwd.length() < 6 || conPwd.length() < 6) {
                sureButton.setEnabled(false);
            } else {
                sureButton.setEnabled(true);
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. Ids not listed fall through with no effect.
     */
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.im_old_clear:
                // Setting empty text fires the field's watcher, which hides both icons and
                // disables confirm.
                oldPwdEdit.setText("");
                break;
            case R.id.im_old_show:
                // Switches between masked and plain display and keeps the flag and the icon's
                // selected state in step.
                if (oldPwdVisible) {
                    oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldPwdVisible = false;
                    oldShowIcon.setSelected(false);
                } else {
                    oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldPwdVisible = true;
                    oldShowIcon.setSelected(true);
                }
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                oldPwdEdit.setSelection(oldPwdEdit.length());
                break;
            case R.id.im_new_clear:
                newPwdEdit.setText("");
                break;
            case R.id.im_new_show:
                if (newPwdVisible) {
                    newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwdVisible = false;
                    newShowIcon.setSelected(false);
                } else {
                    newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwdVisible = true;
                    newShowIcon.setSelected(true);
                }
                newPwdEdit.setSelection(newPwdEdit.length());
                break;
            case R.id.im_confirm_clear:
                confirmPwdEdit.setText("");
                break;
            case R.id.im_confirm_pwd_show:
                if (confirmPwdVisible) {
                    confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPwdVisible = false;
                    confirmShowIcon.setSelected(false);
                } else {
                    confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPwdVisible = true;
                    confirmShowIcon.setSelected(true);
                }
                confirmPwdEdit.setSelection(confirmPwdEdit.length());
                break;
            case R.id.tv_forget_pwd:
                // The dialog's button handler does nothing, so the dialog only informs the user.
                ToastUtils.showDialog(ChangePwdActivity.this, R.string.kk_reset_pwd_msg, R.string.kk_i_know, ChangePwdActivity::onForgetPwdDialogConfirm, 0, null);
                Analytics.trackEvent("account_changepassword_fotgot");
                break;
            case R.id.tv_sure:
                final String oldPwd = oldPwdEdit.getText().toString();
                final String newPwd = newPwdEdit.getText().toString();
                final String confirmPwd = confirmPwdEdit.getText().toString();
                Analytics.trackEvent("account_changepassword_confirm");
                // Empty fields make it return with no message and no request.
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
                    return;
                }
                // Checks run in this order: the old password must equal the one held in
                // UserSession, isPureNumber must reject the new one, and the confirmation must
                // match. The first failing check shows its toast and stops, so nothing is sent.
                if (!TextUtils.equals(oldPwd, UserSession.getInstance().getLoginPwd())) {
                    ToastUtils.showToast(R.string.kk_old_pwd_fail);
                    return;
                }
                if (ToastUtils.isPureNumber(newPwd)) {
                    ToastUtils.showToast(R.string.kk_pwd_cant_pure_num);
                    return;
                }
                if (!TextUtils.equals(newPwd, confirmPwd)) {
                    ToastUtils.showToast(R.string.kk_pwd_not_equals);
                    return;
                }
                // Argument order is new password, then old, matching requestPasswordChange's
                // parameters.
                requestPasswordChange(newPwd, oldPwd);
                break;
            case R.id.root:
                ToastUtils.hideKeyboard(this);
                break;
        }
    }

    /**
     * Passes the new password first, then the old one, in the same order to changePasswordWithOld.
     */
    private void requestPasswordChange(final String newPwd, String oldPwd) {
        ApiClient.init().changePasswordWithOld(newPwd, oldPwd, new RequestCallback<Object>() {

            @Override
            public void onSuccess( @NonNull Object result) {
                ToastUtils.showToast(R.string.kk_fixed_success);
                // Storing the new password makes later local checks of the old password compare
                // against the value just set on the server.
                UserSession.getInstance().setLoginPwd(newPwd);
                finish();
            }

            @Override
            public void onError(String code, String message) {
                // Shows the server's message. The fields keep their text, so the user can correct
                // them and retry.
                ToastUtils.showToast(message);
            }
        });
    }

    // 忘记密码提示框的按钮，点击后无需额外处理
    private static void onForgetPwdDialogConfirm(View v) {
    }

    /**
     * One listener shared by every clickable view. It forwards each click to onViewClick.
     */
    private View.OnClickListener clickListener = v -> onViewClick(v);

    /**
     * Reports the key code to instrumentation, then hands the key to normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode , this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Trace handle kept for the instrumentation agent. Nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Each lifecycle override below places instrumentation begin and end markers around its super
     * call. onStart and onStop report to the application state monitor before calling super.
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
