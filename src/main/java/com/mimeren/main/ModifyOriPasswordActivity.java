/*
 * Screen for setting a new password entered twice, with show/hide and clear icons for each field.
 * Text watchers keep the icons and the confirm button in step with the input; the button is
 * enabled only when both fields have at least six characters. Pressing confirm runs submitChange,
 * which checks the input locally before changePassword sends it. On success the new password is
 * saved in UserSession, the session is flagged as modified and the screen closes. The next button
 * closes without changing anything.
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

import app.ui.NoSpaceTextWatcher;

@NBSInstrumented
public class ModifyOriPasswordActivity extends BaseTitleActivity implements View.OnClickListener {

    public NBSTraceUnit traceUnit;
    /**
     * First entry field; compared with pwd2Input for equality before submitting.
     */
    private EditText pwd1Input;
    /**
     * Second entry field; its text is the one sent to the server and checked for being all digits.
     */
    private EditText pwd2Input;
    private ImageView pwd1ToggleIcon;
    private ImageView pwd2ToggleIcon;
    private ImageView pwd1ClearIcon;
    private ImageView pwd2ClearIcon;
    private TextView confirmButton;
    private TextView nextButton;
    /**
     * Tracks whether pwd1Input currently shows plain text; flipped on each toggle click and
     * mirrored in the icon's selected state.
     */
    private boolean pwd1Visible;
    /**
     * Same role as pwd1Visible, for pwd2Input.
     */
    private boolean pwd2Visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_modify_ori_pwd);
        // hideBottomLine comes from the title base class and is called once setContentView has
        // run.
        hideBottomLine();
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        pwd1Input = findViewById(R.id.pwd1);
        pwd1ToggleIcon = findViewById(R.id.pwd1_show);
        pwd1ClearIcon = findViewById(R.id.pwd1_clear);
        pwd2Input = findViewById(R.id.pwd2);
        pwd2ToggleIcon = findViewById(R.id.pwd2_show);
        pwd2ClearIcon = findViewById(R.id.pwd2_clear);
        confirmButton = findViewById(R.id.confirm);
        nextButton = findViewById(R.id.next);
        // One onClick handles all six clickable views, dispatched by view id.
        confirmButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        pwd2ToggleIcon.setOnClickListener(this);
        pwd1ToggleIcon.setOnClickListener(this);
        pwd1ClearIcon.setOnClickListener(this);
        pwd2ClearIcon.setOnClickListener(this);
        // The watcher subclass calls super first so the base watcher's handling runs before the
        // icons are updated.
        pwd1Input.addTextChangedListener(new NoSpaceTextWatcher(pwd1Input) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // An empty field hides both its icons, so the toggle and clear icons only appear
                // while there is text.
                if (TextUtils.isEmpty(s.toString())) {
                    pwd1ToggleIcon.setVisibility(View.GONE);
                    pwd1ClearIcon.setVisibility(View.GONE);
                } else {
                    pwd1ClearIcon.setVisibility(View.VISIBLE);
                    pwd1ToggleIcon.setVisibility(View.VISIBLE);
                }
                // Both watchers re-evaluate the button from both fields, so editing either one can
                // enable or disable it.
                updateConfirmButton();
            }
        });
        pwd2Input.addTextChangedListener(new NoSpaceTextWatcher(pwd2Input) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (TextUtils.isEmpty(s.toString())) {
                    pwd2ClearIcon.setVisibility(View.GONE);
                    pwd2ToggleIcon.setVisibility(View.GONE);
                } else {
                    pwd2ClearIcon.setVisibility(View.VISIBLE);
                    pwd2ToggleIcon.setVisibility(View.VISIBLE);
                }
                updateConfirmButton();
            }
        });
    }

    private void updateConfirmButton() {
        String pwd1 = pwd1Input.getText().toString();
        String pwd2 = pwd2Input.getText().toString();
        // Length is counted in chars: "abc123" and "abc12" leave the button disabled because the
        // second has only 5; "abc123" twice enables it.
        confirmButton.setEnabled(!TextUtils.isEmpty(pwd1)
                && pwd1.length() >= 6
                && !TextUtils.isEmpty(pwd2)
                && pwd2.length() >= 6);
    }

    private void submitChange() {
        String pwd1 = pwd1Input.getText().toString();
        String pwd2 = pwd2Input.getText().toString();
        // Guards a call that comes from a click, even though the enabled state should already rule
        // out empty input.
        if(TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
            return;
        }
        // Only pwd2 is tested, but equality is checked next, so an all-digit pwd1 with a different
        // pwd2 fails on the mismatch instead; for example "123456" in both fields is rejected
        // here.
        if (ToastUtils.isPureNumber(pwd2)) {
            ToastUtils.showToast(R.string.kk_pwd_cant_pure_num);
            return;
        }
        // Checked after the digit rule, so "abc123" versus "abc124" shows the not-equal message
        // and nothing is sent.
        if (!TextUtils.equals(pwd2, pwd1)) {
            ToastUtils.showToast(R.string.kk_pwd_not_equals);
            return;
        }
        // pwd2 is sent; at this point it equals pwd1.
        changePassword(pwd2);
    }

    private void changePassword(final String password) {
        // The password is captured as final so onSuccess can store exactly the value that was
        // sent.
        ApiClient.init().changePassword(password, new RequestCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object data) {
                ToastUtils.showToast(R.string.kk_fixed_success);
                // The session is only updated after the server accepts the change; on error
                // nothing local is changed and the screen stays open.
                UserSession.getInstance().setLoginPwd(password);
                UserSession.getInstance().setPassModified(true);
                finish();
            }

            @Override
            public void onError(String code, String message) {
                // Shows the server's message as is; the code is ignored.
                ToastUtils.showToast(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.confirm:
                submitChange();
                break;
            case R.id.next:
                finish();
                break;
            case R.id.pwd1_show:
                // Switches between masked and plain display and keeps the icon's selected state
                // equal to the flag.
                if (pwd1Visible) {
                    pwd1Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd1Visible = false;
                    pwd1ToggleIcon.setSelected(false);
                } else {
                    pwd1Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwd1Visible = true;
                    pwd1ToggleIcon.setSelected(true);
                }
                // Moves the cursor to the end after the transformation changes, so typing
                // continues after the existing text.
                pwd1Input.setSelection(pwd1Input.length());
                break;
            case R.id.pwd2_show:
                if (pwd2Visible) {
                    pwd2Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd2Visible = false;
                    pwd2ToggleIcon.setSelected(false);
                } else {
                    pwd2Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwd2Visible = true;
                    pwd2ToggleIcon.setSelected(true);
                }
                pwd2Input.setSelection(pwd2Input.length());
                break;
            case R.id.pwd1_clear:
                // Clearing sets the text to empty, which fires the watcher, hides this field's
                // icons and disables the confirm button.
                pwd1Input.setText("");
                break;
            case R.id.pwd2_clear:
                pwd2Input.setText("");
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The lifecycle and key overrides below only add tracing calls around the superclass
        // behaviour.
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
