/*
 * Lets the signed-in user close their account after entering a password. A text watcher on the
 * password field shows the show-password and clear buttons, and enables commit, only while the
 * field has text. Commit opens a confirm dialog whose positive button sends the trimmed password
 * through requestWriteOff. The request callbacks decide what follows: success, and one error code,
 * end at the login screen; two other codes show the server message; any other error shows a fixed
 * failure text.
 */
package com.mimeren.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.ui.SimpleTextWatcher;

/**
 * 账户注销
 */
@NBSInstrumented
public class WrittenOffActivity extends BaseTitleActivity {

    /**
     * Starts false, so the first tap on the show-password button switches the field to plain text.
     */
    private boolean passwordVisible;
    private EditText passwordInput;
    private ImageView showPasswordButton;
    private ImageView clearButton;
    private TextView commitButton;
    private TextView accountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setTitle(R.string.kk_written_off);
        setContentView(R.layout.kk_activity_writtenoff);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    public NBSTraceUnit _nbs_trace;

    private void initViews() {
        passwordInput = ((EditText) findViewById(R.id.pwd));
        showPasswordButton = ((ImageView) findViewById(R.id.pwd_show));
        clearButton = ((ImageView) findViewById(R.id.pwd_clear));
        commitButton = ((TextView) findViewById(R.id.commit));
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including the clear button's setText(""), so clearing also
                // hides both buttons and disables commit.
                boolean empty = TextUtils.isEmpty(s.toString());
                if (empty) {
                    showPasswordButton.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                } else {
                    showPasswordButton.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                }
                commitButton.setEnabled(!empty);
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                showConfirmDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        accountText = (TextView) findViewById(R.id.acc_str);
        // The login name is read from UserSession once, when the screen is built.
        accountText.setText(getString(R.string.kk_written_off_account, UserSession.getInstance().getLoginName()));


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                passwordInput.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // PasswordTransformationMethod masks the characters and
                // HideReturnsTransformationMethod shows them; the flag and the button's selected
                // state change together.
                if (passwordVisible) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                    showPasswordButton.setSelected(false);
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                    showPasswordButton.setSelected(true);
                }
                // Puts the cursor back at the end after the swap, e.g. at position 6 for a
                // 6-character password.
                passwordInput.setSelection(passwordInput.length());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void showConfirmDialog() {
        // An empty string is passed as the second text argument, and only the positive button has
        // a handler.
        ToastUtils.showConfirmDialog(this, ToastUtils.getStringRes(R.string.kk_written_off_dialog_msg), "",
                ToastUtils.getStringRes(R.string.kk_written_off_dialog_sure), this::onWriteOffConfirm, ToastUtils.getStringRes(R.string.kk_cancel), null, true, true);
    }

    private void onWriteOffConfirm(View v) {

        // Trimming means text made only of spaces is sent as an empty string, because the watcher
        // checks for emptiness before any trimming.
        requestWriteOff(passwordInput.getText().toString().trim());
    }

    //注销

    private void requestWriteOff(String password) {
        // Both callbacks dismiss this indicator before showing a toast or dialog.
        showLoading("");
        ApiClient.init().disableAccount(password, new RequestCallback<Object>() {

            @Override
            public void onSuccess(@NonNull Object data) {
                ToastUtils.showToast(R.string.kk_written_off_success);
                dismissLoading();
                // finish only schedules the close, so this activity can still be used as the
                // context for exitToLogin on the next line.
                finish();
                ToastUtils.exitToLogin(WrittenOffActivity.this);
            }

            @Override
            public void onError(String errorCode, String message) {
                dismissLoading();
                // This error code gets a dialog whose kk_i_know button ends at the login screen,
                // the same as success; the other button has an empty label and no handler.
                if("50005-auth-0102".equals(errorCode)) {
                    ToastUtils.showConfirmDialog(WrittenOffActivity.this, getString(R.string.kk_written_off_has), getString(R.string.kk_i_know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            finish();
                            ToastUtils.exitToLogin(WrittenOffActivity.this);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    }, "", null);

                }
                else if("50005-super-0105".equals(errorCode)||"50005-super-0104".equals(errorCode)){
                    // These two codes show the server's message as it is; every other error shows
                    // the fixed kk_written_off_failed text and drops the message.
                    ToastUtils.showToast(message);
                }else {
                    ToastUtils.showToast(R.string.kk_written_off_failed);
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are reported first, and the result of super is returned unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Begin and end instrumentation calls bracket super.onRestart; onResume follows the same
        // pattern.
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
        // onStart and onStop report to NBSApplicationStateMonitor before calling super.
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
