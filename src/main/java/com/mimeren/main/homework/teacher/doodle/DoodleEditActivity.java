/*
 * Reuses the doodle screen to edit an already corrected answer and return it to the caller instead
 * of going on to scoring. Page setup, tools and chrome handling come from DoodleActivity. The
 * right-hand text is replaced with a clear action and the next button with a save-and-return
 * action. Back presses skip the parent's confirm dialog and page stepping, so back leaves
 * directly.
 */
package com.mimeren.main.homework.teacher.doodle;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.kk.common.ToastUtils;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class DoodleEditActivity extends DoodleActivity {

    public NBSTraceUnit editTraceUnit;

    @Override
    protected void initViews() {
        // Only the first title is blank; the parent's page listener still writes the position text
        // after a page change.
        titleText.setText("");
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();
        // Replaces the parent's listener on this view, so the right_txt case in the parent's
        // onClick is no longer reached.
        rightText.setText(R.string.kk_t_homework_correct_doodle_clear);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ToastUtils.showConfirmDialog(DoodleEditActivity.this, getString(R.string.kk_t_homework_correct_doodle_clear_tips),
                        null, ToastUtils.getResString(R.string.kk_sure), (view -> {
                            clearDoodle(view);
                        }), ToastUtils.getResString(R.string.kk_cancel), null, true, true);
                NBSActionInstrumentation.onClickEventExit();
            }

            // Only the first answer resource is reset. Its corrected path is dropped and, if a
            // course resource exists, that resource's url is set to the student answer url. The
            // adapter then reloads from the changed bean.
            private void clearDoodle(View view) {
                //1.修改answersBean
                CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean studentAnswerResourceVO = answers.getAnswerResourceVOS().get(0).getStudentAnswerResourceVO();
                studentAnswerResourceVO.setCorrectedPath(null);
                if (answers.getAnswerResourceVOS().get(0).getCourseResourceVO() != null)
                    answers.getAnswerResourceVOS().get(0).getCourseResourceVO().setUrl(studentAnswerResourceVO.getUrl());
                //2.刷新页面
                pagerAdapter.refreshData(answers);
            }
        });
        // Replaces the listener set in super.setUpViews. Finishing returns RESULT_OK with the bean
        // under EXTRA_ANSWERS.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Pages are saved before the bean goes into the result intent.
                pagerAdapter.savePages();
                Intent intent = new Intent();
                intent.putExtra(EXTRA_ANSWERS, answers);
                setResult(RESULT_OK, intent);
                DoodleEditActivity.this.finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // The parent onCreate starts its own trace and calls setUpViews and initViews, which
        // dispatch to the overrides here.
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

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

    /**
     * Returning false sends every back press, the back view's click included, to the default
     * handling. The parent's confirm dialog and page stepping are skipped, and no result is set on
     * this path.
     */
    @Override
    protected boolean handleBack() {
        return false;
    }
}
