/*
 * Shows a teacher's view of one homework and launches marking it. onCreate reads the homework id,
 * then loadDetail fetches a TeacherHomeworkDetail through ApiClient. bindDetail fills a three-step
 * status track, the course and answer resource lists, the submission and marking counts, a
 * grade-distribution pie chart and the info rows. It also keeps the result in homeworkDetail,
 * which onReadWork needs before it can start CorrectWorkActivity. A REQUEST_CODE_REFRESH result
 * with RESULT_OK sets this activity's own result to OK and fetches the detail again.
 */
package com.mimeren.main.homework.teacher;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.TeacherHomeworkDetail;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.mimeren.main.homework.mine.AnswerResourceAdapter;
import com.mimeren.main.homework.mine.CourseResourceAdapter;
import com.mimeren.main.homework.mine.FullRecyclerView;
import com.mimeren.main.homework.mine.HomeworkListAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.ui.DateUtils;
import app.ui.ResUtils;
import com.github.mikephil.charting.renderer.PieChartRenderer;

import java.util.ArrayList;
import java.util.Map;

/**
 * 作业详情
 */
@NBSInstrumented
public class TeacherHomeworkDetailActivity extends BaseTitleActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    public static final String EXTRA_ID = "id";
    /**
     * onActivityResult matches this request code; only with RESULT_OK does it pass OK back to this
     * activity's caller and reload.
     */
    public static final int REQUEST_CODE_REFRESH = 10;

    /**
     * Read as an int from EXTRA_ID, with 0 when the extra is missing, and sent to the request
     * unchanged.
     */
    private int homeworkId;
    /**
     * Stays null until the first successful load, and onReadWork does nothing while it is null.
     */
    private TeacherHomeworkDetail homeworkDetail;

    private View statusCancelView;
    private View statusProgressView;
    private ImageView status1Icon, status2Icon, status3Icon;
    private TextView status1Text, status2Text, status3Text;
    private FullRecyclerView workFileRecycler;
    private CourseResourceAdapter workFileAdapter;
    private FullRecyclerView workAnswerRecycler;
    private AnswerResourceAdapter workAnswerAdapter;
    private TextView dataToRead, dataReaded, dataNeedCommit, dataCommitted, dataUncommit;
    private View scoreNoData;
    private PieChart pieChart;
    private ProgressBar commitProgress;

    private TextView workinfoName, workinfoCategory, workinfoType, workinfoClass, workinfoClassStr, workinfoTime, workinfoTeacher, workinfoStatus, workinfoReadTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TeacherHomeworkDetailActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);
        setTitle(R.string.kk_my_homework_detail);
        setContentView(R.layout.kk_teacher_homework_detail);

        // Must precede loadDetail, because the callback's bindDetail writes into the views found
        // here.
        initViews();

        homeworkId = getIntent().getIntExtra(EXTRA_ID, 0);
        loadDetail();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        statusCancelView = findViewById(R.id.status_cancel_view);
        statusProgressView = findViewById(R.id.status_progress_view);
        status1Icon = (ImageView) findViewById(R.id.status_1_icon);
        status2Icon = (ImageView) findViewById(R.id.status_2_icon);
        status3Icon = (ImageView) findViewById(R.id.status_3_icon);
        status1Text = (TextView) findViewById(R.id.status_1_text);
        status2Text = (TextView) findViewById(R.id.status_2_text);
        status3Text = (TextView) findViewById(R.id.status_3_text);

        workFileRecycler = (FullRecyclerView) findViewById(R.id.workfile_recycler);
        workAnswerRecycler = (FullRecyclerView) findViewById(R.id.workanswer_recycler);
        // Both lists use the recycler's own default linear layout manager before their adapters
        // are attached.
        workFileRecycler.setLayoutManager(workFileRecycler.getDefaultLinearLayoutManager());
        workFileRecycler.setAdapter(workFileAdapter = new CourseResourceAdapter(this));
        workAnswerRecycler.setLayoutManager(workAnswerRecycler.getDefaultLinearLayoutManager());
        workAnswerRecycler.setAdapter(workAnswerAdapter = new AnswerResourceAdapter(this));

        dataToRead = (TextView) findViewById(R.id.data_toread);
        dataReaded = (TextView) findViewById(R.id.data_readed);
        commitProgress = (ProgressBar) findViewById(R.id.commit_progress);
        dataNeedCommit = (TextView) findViewById(R.id.data_need_commit);
        dataCommitted = (TextView) findViewById(R.id.data_commited);
        dataUncommit = (TextView) findViewById(R.id.data_uncommit);
        scoreNoData = findViewById(R.id.score_no_data);
        pieChart = (PieChart) findViewById(R.id.pie_chart);

        workinfoName = (TextView) findViewById(R.id.workinfo_name);
        workinfoCategory = (TextView) findViewById(R.id.workinfo_category);
        workinfoType = (TextView) findViewById(R.id.workinfo_type);
        workinfoClass = (TextView) findViewById(R.id.workinfo_class);
        workinfoClassStr = (TextView) findViewById(R.id.workinfo_class_str);
        workinfoTime = (TextView) findViewById(R.id.workinfo_time);
        workinfoTeacher = (TextView) findViewById(R.id.workinfo_teacher);
        workinfoStatus = (TextView) findViewById(R.id.workinfo_status);
        workinfoReadTime = (TextView) findViewById(R.id.workinfo_read_time);

        // Hides the time on course-resource items.
        workFileAdapter.setTimeVisible(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_REFRESH:
                // The OK result is set before the reload, so the caller sees it even if the new
                // request fails.
                setResult(RESULT_OK);
                loadDetail();
                break;
        }
    }

    private void loadDetail() {
        // On success the whole screen is rebound from the result. On error only a toast is shown,
        // and any earlier binding stays on screen.
        ApiClient.init().getTeacherHomeworkDetail(homeworkId, new RequestCallback<TeacherHomeworkDetail>() {
            @Override
            public void onSuccess(@NonNull TeacherHomeworkDetail result) {
                bindDetail(result);
            }

            @Override
            public void onError(String path, String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }

    private void bindDetail(TeacherHomeworkDetail result) {
        homeworkDetail = result;
        // Status 4 shows the cancel view in place of the track. Step 1 is done above 0, current at
        // 0 and pending below 0. Step 2 is done above 2, current at 1 or 2 and pending below 1.
        // Step 3 is current at 3, pending below 3 and done above 3 (only statuses from 5 up reach
        // this, since 4 skips the block). For example, status 2 gives step 1 done, step 2 current
        // with highlighted text, and step 3 pending.
        int status = result.getStatus();
        statusCancelView.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
        statusProgressView.setVisibility(status == 4 ? View.GONE : View.VISIBLE);
        if (status != 4) {
            status1Icon.setImageResource(status > 0 ? R.drawable.kk_homework_detail_status_done : status < 0 ? R.drawable.kk_homework_detail_status_undo : R.drawable.kk_homework_detail_status_doing);
            status1Text.setTextColor(ResUtils.getColor(status == 0 ? R.color.kk_2FABFF : R.color.kk_202D3F));
            status2Icon.setImageResource(status > 2 ? R.drawable.kk_homework_detail_status_done : status < 1 ? R.drawable.kk_homework_detail_status_undo : R.drawable.kk_homework_detail_status_doing);
            status2Text.setTextColor(ResUtils.getColor(status == 1 || status == 2 ? R.color.kk_2FABFF : R.color.kk_202D3F));
            status3Icon.setImageResource(status > 3 ? R.drawable.kk_homework_detail_status_done : status >= 3 ? R.drawable.kk_homework_detail_status_doing : R.drawable.kk_homework_detail_status_undo);
            status3Text.setTextColor(ResUtils.getColor(status == 3 ? R.color.kk_2FABFF : R.color.kk_202D3F));
        }

        // The course list's last item is shown only when the answer list is non-null and
        // non-empty.
        workFileAdapter.setLastItemVisible(result.getAnswerResourceVOs() != null && result.getAnswerResourceVOs().size() > 0);
        workFileAdapter.setData(result.getCourseResourceVOs());
        // The answer list gets the unlock flag, clickability and unlock time along with its data.
        workAnswerAdapter.setUnlocked(result.isAnswerUnlock());
        workAnswerAdapter.setClickable(true);
        workAnswerAdapter.setLockTime(result.getResourceUnlockTime());
        workAnswerAdapter.setData(result.getAnswerResourceVOs());

        // Zero counts show "-" only when force is true; a nonzero count is always shown. For
        // example, with a wait count of 0, status 0 shows "-" and status 2 shows "0".
        boolean force = status == 0 || status == 4; // 待开始或已关闭显示-
        dataToRead.setText(result.getWaitMarkerNum() > 0 || !force ? String.valueOf(result.getWaitMarkerNum()) : "-");
        dataReaded.setText(result.getAlreadyMarkerNum() > 0 || !force ? String.valueOf(result.getAlreadyMarkerNum()) : "-");
        dataNeedCommit.setText(result.getNeedSubmitNum() > 0 || !force ? String.valueOf(result.getNeedSubmitNum()) : "-");
        dataCommitted.setText(result.getAlreadySubmitNum() > 0 || !force ? String.valueOf(result.getAlreadySubmitNum()) : "-");
        // Computed as need minus submitted. A result of 0 or below is printed as a number unless
        // force is true, when it becomes "-".
        int uncommit = result.getNeedSubmitNum() - result.getAlreadySubmitNum();
        dataUncommit.setText(uncommit > 0 || !force ? String.valueOf(uncommit) : "-");
        // Percentage marked, using integer division. For example, 3 marked and 5 waiting gives 300
        // / 8 = 37. A zero total gives 0 instead of dividing by zero.
        commitProgress.setProgress(result.getAlreadyMarkerNum() + result.getWaitMarkerNum() == 0 ? 0 :
                result.getAlreadyMarkerNum() * 100 / (result.getAlreadyMarkerNum() + result.getWaitMarkerNum()));
        // When all four grade counts are zero, the no-data view replaces the chart and no chart
        // setup is done.
        if (result.getOutstandingNum() == 0 && result.getGoodNum() == 0 && result.getPassNum() == 0 && result.getFailedNum() == 0) {
            scoreNoData.setVisibility(View.VISIBLE);
            pieChart.setVisibility(View.GONE);
        } else {
            scoreNoData.setVisibility(View.GONE);
            pieChart.setVisibility(View.VISIBLE);
            pieChart.setRotationEnabled(false);
            // The chart shows each slice as a percentage of the total, and the text is formatted
            // by PieValueFormatter.
            pieChart.setUsePercentValues(true);
            pieChart.setHighlightPerTapEnabled(false);
            pieChart.getDescription().setEnabled(false);

            pieChart.setDrawEntryLabels(true);
            ((PieChartRenderer) pieChart.getRenderer()).getPaintEntryLabels().setColor(ResUtils.getColor(R.color.kk_76808E));
            ((PieChartRenderer) pieChart.getRenderer()).getPaintEntryLabels().setTextSize(ToastUtils.spToPx(12f));
            pieChart.setTransparentCircleRadius(0f);
            // A slice is added only for a count above 0, in the order failed, pass, good,
            // outstanding. Its colour goes into the parallel list at the same index, so slice i is
            // drawn in colour i.
            ArrayList<PieEntry> values = new ArrayList<PieEntry>();
            ArrayList<Integer> color = new ArrayList<Integer>();
            Map<?, ?> scoreMap = result.getGradeLevelMap();
            // Each label is the localized grade name plus the range from gradeLevelMap, looked up
            // with that same localized name as the key. The first three ranges end with ")" and
            // the outstanding one ends with "]".
            if (result.getFailedNum() > 0) {
                String label = ResUtils.getString(R.string.kk_t_homework_score_failpass);
                label += "[" + scoreMap.get(label) + ")";
                values.add(new PieEntry(result.getFailedNum(), label));
                color.add(ResUtils.getColor(R.color.kk_d6f5ff));
            }
            if (result.getPassNum() > 0) {
                String label = ResUtils.getString(R.string.kk_t_homework_score_pass);
                label += "[" + scoreMap.get(label) + ")";
                values.add(new PieEntry(result.getPassNum(), label));
                color.add(ResUtils.getColor(R.color.kk_8cdcff));
            }
            if (result.getGoodNum() > 0) {
                String label = ResUtils.getString(R.string.kk_t_homework_score_good);
                label += "[" + scoreMap.get(label) + ")";
                values.add(new PieEntry(result.getGoodNum(), label));
                color.add(ResUtils.getColor(R.color.kk_2FABFF));
            }
            if (result.getOutstandingNum() > 0) {
                String label = ResUtils.getString(R.string.kk_t_homework_score_excellent);
                label += "[" + scoreMap.get(label) + "]";
                values.add(new PieEntry(result.getOutstandingNum(), label));
                color.add(ResUtils.getColor(R.color.kk_007bce));
            }
            // This label is not displayed, because the legend is disabled further down.
            final PieDataSet pieDataSet = new PieDataSet(values,
                    "Score Results");
            pieDataSet.setSliceSpace(3f);
            pieDataSet.setColors(color);
            pieDataSet.setValueLinePart1OffsetPercentage(80f);
            pieDataSet.setValueLinePart1Length(0.35f);
            pieDataSet.setValueLinePart2Length(0.7f);
            pieDataSet.setSelectionShift(5f);

            pieDataSet.setUsingSliceColorAsValueLineColor(false);
            pieChart.animateY(700, com.github.mikephil.charting.animation.Easing.EaseInOutQuad);
            pieChart.setDrawCenterText(false);
            pieChart.setExtraOffsets(5f, 20f, 5f, 20f);
            pieDataSet.setValueLineColor(ResUtils.getColor(R.color.kk_007bce));
            // Values and entry labels are drawn outside the slices, joined by lines whose segment
            // lengths and offset are set above.
            pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            pieChart.getLegend().setEnabled(false);

            final PieData data = new PieData(pieDataSet);
            data.setValueFormatter(new PieValueFormatter());
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.BLACK);
            data.setDrawValues(true);
            pieChart.setData(data);
            // Requests a redraw after the new data is set; the animation was started before the
            // data arrived.
            pieChart.postInvalidate();
        }

        // Status 0 or below, 1 and 2, 3, and 4 each set their own text and colour. A status above
        // 4 matches no case and leaves the previous text unchanged.
        if (status <= 0) {
            workinfoStatus.setText(R.string.kk_my_homework_to_unstart);
            workinfoStatus.setTextColor(ResUtils.getColor(R.color.kk_FF6C0A));
        } else {
            switch (status) {
                case 1:
                case 2:
                    workinfoStatus.setText(R.string.kk_my_homework_to_doing);
                    workinfoStatus.setTextColor(ResUtils.getColor(R.color.kk_2FABFF));
                    break;
                case 3:
                    workinfoStatus.setText(R.string.kk_my_homework_end);
                    workinfoStatus.setTextColor(ResUtils.getColor(R.color.kk_FF1919));
                    break;
                case 4:
                    workinfoStatus.setText(ResUtils.getString(R.string.kk_t_homework_status_close));
                    workinfoStatus.setTextColor(ResUtils.getColor(R.color.kk_FF1919));
                    break;
            }
        }
        workinfoName.setText(result.getSchoolAssignmentName());
        workinfoCategory.setText(result.getSubjectName());
        // The type is capped at 3 and written back into the result, so the resource lookup and the
        // isClassWork test both use the capped value. For example, type 5 looks up
        // "kk_my_homework_type3".
        result.setSchoolAssignmentType(Math.min(result.getSchoolAssignmentType(), 3));
        workinfoType.setText(ResUtils.getStringByName("kk_my_homework_type" + result.getSchoolAssignmentType()));
        workinfoTeacher.setText(HomeworkListAdapter.joinNames(result.getMarkerUserNames()));
        workinfoTime.setText(DateUtils.formatHomeworkCommitTime(result.getStartTime(), result.getEndTime()));
        // The marking period ends 10 days after the homework end: 10 * 24 * 3600000 = 864000000
        // ms.
        workinfoReadTime.setText(DateUtils.formatHomeworkCommitTime(result.getStartTime(), result.getEndTime() + 10 * 24 * 3600000L));
        // Type 1 uses the class label with target classes; every other type uses the other label
        // with classes.
        boolean isClassWork = result.getSchoolAssignmentType() == 1;
        workinfoClassStr.setText(isClassWork ? R.string.kk_my_homework_class : R.string.kk_my_homework_banji);
        workinfoClass.setText(isClassWork ? result.getTargetClasses() : result.getClasses());
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view,this);
        switch (view.getId()) {
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Takes a View so it can serve as a click handler. The ids are cast to long because
     * CorrectWorkActivity reads them with getLongExtra. No EXTRA_IDX is sent, so the pager opens
     * on its first page.
     */
    public void onReadWork(View view) {
        if (homeworkDetail == null) {
            return;
        }
        Intent intent = new Intent(this, CorrectWorkActivity.class);
        intent.putExtra(CorrectWorkActivity.EXTRA_ASSIGNMENT_ID, (long) homeworkDetail.getId());
        intent.putExtra(CorrectWorkActivity.EXTRA_SCHOOL_ID, (long) homeworkDetail.getSchoolId());
        intent.putExtra(CorrectWorkActivity.EXTRA_ENDTIME, homeworkDetail.getEndTime());
        intent.putExtra(CorrectWorkActivity.EXTRA_WORK_STATUS, homeworkDetail.getStatus());
        intent.putExtra(CorrectWorkActivity.EXTRA_SCORE_SUM, homeworkDetail.getScoreSum());
        intent.putExtra(CorrectWorkActivity.EXTRA_ALLOW_DELAY, homeworkDetail.isAllowDelay());
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,TeacherHomeworkDetailActivity.this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TeacherHomeworkDetailActivity.this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TeacherHomeworkDetailActivity.this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TeacherHomeworkDetailActivity.this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The stop is reported to the state monitor before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(TeacherHomeworkDetailActivity.this.getClass().getName());
        super.onStop();
    }
}
