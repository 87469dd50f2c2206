/*
 * Collects a display name and a grade section to finish a registration started on another screen,
 * then returns RESULT_OK to the caller. Callers open it for a result through one of two static
 * starters, each putting either a MileRegister or a RegisterOrgInfoBean into the intent, and
 * onCreate copies whichever is present into a field. That field decides both which section list
 * the grade picker shows and which request the submit button sends: a register-and-login through
 * LoginHelper, or an org registration through ApiClient. The submit button turns on only once the
 * name has at least two characters and a section has been picked.
 */
package com.mimeren.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.MileRegister;
import com.kk.common.bean.RegisterOrgInfoBean;
import com.kk.common.bean.SectionListBean;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.common.ToastUtils;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.ui.ResUtils;
import app.ui.SimpleTextWatcher;

/**
 * 米粒注册信息填写界面
 */
@NBSInstrumented
public class MileRegisteInfoActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Intent extra keys: each starter writes one of them and onCreate checks both, so the extra
     * that is present selects the register flow or the org flow.
     */
    private static final String registerInfoKey = "registerInfo";
    private static final String registerOrgInfoKey = "registerOrgInfo";

    public NBSTraceUnit traceUnit;

    /**
     * Section chosen in the picker. It stays null until the first selection, and both the button
     * state and the submit methods depend on it, since they read its id.
     */
    private SectionListBean section;
    /**
     * Built on the first tap of the grade row and reused afterwards, so its section list is fixed
     * from register or orgInfo as they are at that moment.
     */
    private GradeFilterDialog sectionPicker;
    private EditText nameInput;
    private TextView gradeView, loginButton;

    /**
     * If both are set, register wins in onClick because it is checked first.
     */
    private MileRegister register;
    private RegisterOrgInfoBean orgInfo;

    /**
     * Casts context to Activity, so it must be an Activity or the cast throws ClassCastException.
     * The result comes back to that activity's onActivityResult with requestCode.
     */
    public static void startWithRegister(Context context, MileRegister register, int requestCode) {
        Intent intent = new Intent(context, MileRegisteInfoActivity.class);
        intent.putExtra(registerInfoKey, register);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Same contract as startWithRegister, but carries org info, so the submit step calls
     * submitMileRegister instead of registerAndLogin.
     */
    public static void startWithOrgInfo(Context context, RegisterOrgInfoBean orgInfo, int requestCode) {
        Intent intent = new Intent(context, MileRegisteInfoActivity.class);
        intent.putExtra(registerOrgInfoKey, orgInfo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_mile_regite_info);
        // The watcher installed here calls updateLoginButton on every edit. While section is still
        // null, every edit leaves the button disabled until a grade is chosen.
        initViews();

        Intent intent = getIntent();
        // Each extra is read only if present, so a missing one leaves its field null and does not
        // overwrite the other.
        if (intent.hasExtra(registerInfoKey)) {
            this.register = (MileRegister) getIntent().getSerializableExtra(registerInfoKey);
        }
        if (intent.hasExtra(registerOrgInfoKey)) {
            this.orgInfo = (RegisterOrgInfoBean) getIntent().getSerializableExtra(registerOrgInfoKey);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        nameInput = findViewById(R.id.edit_name);
        gradeView = findViewById(R.id.grade);
        findViewById(R.id.grade_view).setOnClickListener(this);
        loginButton = findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);

        nameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });
    }

    /**
     * Example: the name "Li" (2 chars) with a section picked enables the button, while "L" or no
     * section disables it. It is called from both the name watcher and setSection, so either input
     * can flip the state.
     */
    private void updateLoginButton() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name) || name.length() < 2 || section == null) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    /**
     * The lambda calls the superclass method directly, because calling onBackPressed here would
     * only show the dialog again.
     */
    @Override
    public void onBackPressed() {
        // 确认弹窗：只有点击取消按钮才真正返回
        ToastUtils.showConfirmDialog(this, R.string.kk_registe_info_back_tip, R.string.kk_sure, null, R.string.kk_course_belong_other_cancel, view -> MileRegisteInfoActivity.super.onBackPressed());
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Every way out of this method calls onClickEventExit to pair with the enter call above,
        // including the early return.
        switch (v.getId()) {
            case R.id.grade_view:
                // When neither extra was supplied, the picker is built with a null list.
                if (sectionPicker == null) {
                    if (register != null) {
                        sectionPicker = new GradeFilterDialog(this, register.getSectionList());
                    } else if (orgInfo != null) {
                        sectionPicker = new GradeFilterDialog(this, orgInfo.getSectionList());
                    } else {
                        sectionPicker = new GradeFilterDialog(this, null);
                    }
                    // Selections come back through setSection, which stores the section and
                    // refreshes the button.
                    sectionPicker.setOnGradeSelectedListener(this::setSection);
                }
                sectionPicker.show();
                break;
            case R.id.login_btn:
                // The keyboard is hidden before the section check, so a tap dismisses it even when
                // nothing is submitted.
                ToastUtils.hideSoftInput(this);
                // Both submit methods dereference section.getId(), so they must not run without a
                // selection.
                if (section == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // If neither source is set, nothing is sent and the screen stays open.
                if (register != null) {
                    bindRegisterAccount(register);
                } else if (orgInfo != null) {
                    submitOrgRegister(orgInfo);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Recolors the grade label to the regular text color once a section name is shown, then
     * re-evaluates the button.
     */
    private void setSection(SectionListBean section) {
        this.section = section;
        gradeView.setText(section.getName());
        gradeView.setTextColor(ResUtils.getColor(R.color.kk_333333));
        updateLoginButton();
    }

    /**
     * Combines the typed name and chosen section with the phone and platform id from the verified
     * register data, then registers and logs in with one call. Success returns RESULT_OK so the
     * launching screen can continue, and failure keeps this screen open and shows the server
     * message.
     */
    private void bindRegisterAccount(MileRegister register) {
        String name = nameInput.getText().toString();
        String phone = register.getUnRegisterPhone();
        long sectionId = section.getId();
        long platformId = register.getUnRegisterPlatFormId();

        // The loading dialog is dismissed in both callbacks below, so it covers the whole request.
        showLoadingCancelable(getString(R.string.kk_login_ing), true, false);
        LoginHelper.registerAndLogin(sectionId, phone, platformId, name, new RequestCallback<LoginBack>() {
            @Override
            public void onSuccess(@NonNull LoginBack data) {
                dismissLoading();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String code, String msg) {
                dismissLoading();
                ToastUtils.showToast(msg);
            }
        });
    }

    /**
     * Sends the course id as a string plus the mobile number from orgInfo. The name is read at
     * submit time, so it reflects the latest edit. Success and failure are handled the same way as
     * in bindRegisterAccount.
     */
    private void submitOrgRegister(RegisterOrgInfoBean orgInfo) {
        showLoadingCancelable(getString(R.string.kk_login_ing), true, false);
        ApiClient.init().submitMileRegister(String.valueOf(orgInfo.getCourseId()),
                orgInfo.getMobile(), section.getId(), nameInput.getText().toString(), new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(@NonNull Boolean data) {
                        dismissLoading();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        dismissLoading();
                        ToastUtils.showToast(msg);
                    }
                });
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
