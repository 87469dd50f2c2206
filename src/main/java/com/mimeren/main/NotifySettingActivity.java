/*
 * Notification settings screen that shows whether system notifications are allowed and binds five
 * switches to per-type settings from the server. Each onResume reloads the list and
 * bindNotifyConfigs matches entries to switches by order number, storing each entry in its
 * switch's tag. A switch change is compared with the tagged entry, and only a real difference
 * sends setNotifyConfig with the flipped status. The server's reply is rebound to every switch.
 * The accept row opens the system notification settings, and the reload on resume picks up any
 * change made there.
 */
package com.mimeren.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.NotifyConfig;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import app.ui.NotifyUtils;

@NBSInstrumented
public class NotifySettingActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    public NBSTraceUnit traceUnit;
    /**
     * Shows the open or closed text for the system-wide notification permission; refreshed on each
     * resume.
     */
    private TextView notifyOpenText;
    private LinearLayout acceptLayout;
    /**
     * SwitchButton fields are matched to server entries by order number 1 to 5 in
     * bindNotifyConfigs.
     */
    private SwitchButton studyNotifySwitch;
    private SwitchButton classNotifySwitch;
    private SwitchButton homeworkNotifySwitch;
    private SwitchButton fileNotifySwitch;
    private SwitchButton systemNotifySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        hideBottomLine();
        // setTitle runs before setContentView here; both come from the title base class.
        setTitle(R.string.kk_setting_notify_set);
        setContentView(R.layout.kk_setting_notify_set_activity);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        notifyOpenText = findViewById(R.id.notify_open);
        acceptLayout = findViewById(R.id.linear_accept);
        studyNotifySwitch = findViewById(R.id.teacher_notify_study_switch);
        classNotifySwitch = findViewById(R.id.teacher_notify_class_switch);
        homeworkNotifySwitch = findViewById(R.id.teacher_notify_work_switch);
        fileNotifySwitch = findViewById(R.id.teacher_notify_file_switch);
        systemNotifySwitch = findViewById(R.id.system_notify_switch);

        // Tapping the row leaves the app for system settings; returning triggers onResume, which
        // refreshes the text and the switches.
        acceptLayout.setOnClickListener(this::onAcceptClick);
        studyNotifySwitch.setOnCheckedChangeListener(this);
        classNotifySwitch.setOnCheckedChangeListener(this);
        homeworkNotifySwitch.setOnCheckedChangeListener(this);
        fileNotifySwitch.setOnCheckedChangeListener(this);
        systemNotifySwitch.setOnCheckedChangeListener(this);
    }

    private void onAcceptClick(View v) {
        NotifyUtils.openNotificationSettings(this);
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Checked on every resume, so the text reflects a change made in system settings while the
        // screen was hidden.
        boolean enabled = NotifyUtils.isNotificationEnabled(this);
        notifyOpenText.setText(enabled ? R.string.kk_setting_notify_accept_open : R.string.kk_setting_notify_accept_clsoe);
        // The reload runs on every resume, not only on the first one, so switch states follow the
        // server after each return.
        loadNotifyConfigs();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppLog.verbose("onCheckedChanged", isChecked + "," + buttonView.getTag());
        // A switch with no NotifyConfig tag, for example before the first load finishes, ignores
        // changes.
        if (buttonView.getTag() == null || !(buttonView.getTag() instanceof NotifyConfig)) {
            return;
        }
        NotifyConfig config = (NotifyConfig) buttonView.getTag();
        // Equal states mean the new value already matches the stored entry, as when
        // bindNotifyConfigs sets it, so no request is sent and no update loop starts.
        if (config.isNotifyStatus() == isChecked) {
            return;
        }
        toggleNotifyStatus(buttonView, config);
    }

    private void toggleNotifyStatus(View buttonView, NotifyConfig config) {
        // Flips the stored status instead of reading the switch; reaching here means they differ,
        // so the value sent equals the new checked state.
        boolean notifyStatus = !config.isNotifyStatus();
        ApiClient.init().setNotifyConfig(config.getMessageType(), notifyStatus, new RequestCallback<List<NotifyConfig>>() {
            @Override
            public void onSuccess(@NonNull List<NotifyConfig> data) {
                // The reply is the full list, so every switch is rebound, not just the one that
                // changed.
                bindNotifyConfigs(data);
            }

            @Override
            public void onError(String code, String message) {
                // On failure only a toast appears; the tag keeps the old entry.
                ToastUtils.showToast(message);
            }
        });
    }

    private void loadNotifyConfigs() {
        ApiClient.init().getNotifyConfigs(new RequestCallback<List<NotifyConfig>>() {
            @Override
            public void onSuccess(@NonNull List<NotifyConfig> data) {
                bindNotifyConfigs(data);
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    private void bindNotifyConfigs(List<NotifyConfig> data) {
        // A null list leaves all switches as they were.
        if (data == null) {
            return;
        }
        // Read once per bind and applied to every matched switch, so all are disabled while system
        // notifications are off.
        boolean enabled = NotifyUtils.isNotificationEnabled(this);
        for (NotifyConfig notifyConfig : data) {
            // Entries with an order number outside 1 to 5 match no case and are ignored.
            switch (notifyConfig.getOrderNum()) {
                case 1:
                    // The tag is set before setChecked so the change callback finds an entry whose
                    // status already equals the new state and returns early.
                    studyNotifySwitch.setTag(notifyConfig);
                    studyNotifySwitch.setEnabled(enabled);
                    studyNotifySwitch.setChecked(notifyConfig.isNotifyStatus());
                    break;
                case 2:
                    classNotifySwitch.setTag(notifyConfig);
                    classNotifySwitch.setEnabled(enabled);
                    classNotifySwitch.setChecked(notifyConfig.isNotifyStatus());
                    break;
                case 3:
                    homeworkNotifySwitch.setChecked(notifyConfig.isNotifyStatus());
                    homeworkNotifySwitch.setEnabled(enabled);
                    homeworkNotifySwitch.setTag(notifyConfig);
                    break;
                case 4:
                    fileNotifySwitch.setTag(notifyConfig);
                    fileNotifySwitch.setEnabled(enabled);
                    fileNotifySwitch.setChecked(notifyConfig.isNotifyStatus());
                    break;
                case 5:
                    systemNotifySwitch.setTag(notifyConfig);
                    systemNotifySwitch.setEnabled(enabled);
                    systemNotifySwitch.setChecked(notifyConfig.isNotifyStatus());
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The remaining overrides only add tracing calls around the superclass lifecycle and key
        // handling.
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
