/*
 * Reuses the phone binding flow as a skippable guide step. It reveals a next_time control and sets
 * guide tip text. It overrides exitBind, which is used by that control, the exit dialog and a
 * successful bind, so that each of these opens MainActivity and finishes.
 */
package com.mimeren.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mimeren.MainActivity;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class BindPhoneGuideActivity extends BindPhoneActivity {
    private static final String ACCOUNT_GUIDE = "account_guide";
    public NBSTraceUnit traceUnit2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // The next_time view from the inherited layout is made visible only in this subclass;
        // clicking it skips binding through exitBind.
        findViewById(R.id.next_time).setVisibility(View.VISIBLE);
        findViewById(R.id.next_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                exitBind();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView bindPhoneTip = findViewById(R.id.bind_phone_tip);
        // Sets the guide wording on the bind_phone_tip view after the parent has built the screen.
        bindPhoneTip.setText(R.string.kk_bind_phone_guide_tip);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void exitBind() {
        startActivityWithData(MainActivity.class);
        finish();
    }

    public static boolean isGuideEnabled() {
        // Always returns true.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onRestart() {
        // The overrides below repeat the agent hooks around the superclass calls, under this
        // class's name.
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
