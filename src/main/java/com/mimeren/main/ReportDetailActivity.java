/*
 * Shows one lesson's study report, read from a serialized ReportDetail passed in the intent.
 * onCreate binds every view field through the init helpers and then hands the report to
 * showReport. showReport either fills the info, performance, attendance, answer-card, pie-chart,
 * focus and online sections or, when the report is null, switches to the no-report layout. Steps
 * that depend on measured sizes or on custom views being ready are queued with post or
 * postDelayed, so they run on the main thread after onCreate has returned.
 */
package com.mimeren.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.report.AnswerCardAdapter;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.kk.common.ReportDetail;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.mimeren.R;
import com.mimeren.widget.OnLineScaleView;
import com.mimeren.widget.StudyProgressView;

import util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 废弃
 */
@Deprecated
public class ReportDetailActivity extends BaseTitleActivity {

    /**
     * Read once in onCreate and never reassigned; a null value is what makes showReport fall back
     * to the empty layout.
     */
    private ReportDetail reportDetail;
    private TextView tvOrg;
    private TextView tvSchool;
    private TextView tvLessonAudition;
    private TextView tvCourseName;
    private TextView tvSubject;
    private TextView tvGrade;
    private TextView tvTime;
    private TextView tvTeacher;
    private TextView tvPerformInfo;

    /**
     * contentView and linearNoCourse are toggled as a pair by showEmpty and showContent, so
     * exactly one of them is visible after showReport.
     */
    private View contentView;
    private View linearNoCourse;
    private TextView tvQuestionNum;
    //正确率饼状图
    private PieChart pieChart;
    //本人正确率
    private TextView tvCorrectRate;
    //本人错误率
    private TextView tvWrongRate;
    //本人正确数量
    private TextView tvCorrectNum;
    //本人错误数量
    private TextView tvWrongNum;
    //本人未做率
    private TextView tvEmptyRate;
    //本人正确率
    private TextView tvMyRight;
    //全班正确率
    private TextView tvClassRight;
    //本人未做数量
    private TextView tvEmptyNum;
    //答题卡列表
    private RecyclerView answerRecycler;
    private AnswerCardAdapter answerAdapter;
    //答题卡列表展开按钮
    private ImageView imArrow;
    /**
     * Hidden together with linearAnswerContent when the report has no question card, so the whole
     * answer section disappears.
     */
    private View tvAnswerTitle;
    private View linearAnswerContent;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvMyOnlineTime;
    private TextView tvClassTime;
    //赋值最大占比的view
    private View maxRateView;
    //本人在线率
    private TextView tvMyOnlineRate;
    //全班在线率
    private TextView tvClassOnlineRate;
    //在线率进度条
    private StudyProgressView onlineProgress;
    //本人专注度
    private TextView tvMyFocusRate;
    //全班专注度
    private TextView tvClassFocusRate;
    private StudyProgressView focusProgress;

    private ImageView imFace;
    private TextView tvFaceText;
    /**
     * Receives the online and offline segments built from the report's in/out list, but only
     * inside a posted Runnable.
     */
    private OnLineScaleView onLineScaleView;
    private TextView tvEnterInTime;
    private ImageView imEnterFace;
    private LinearLayout linearEnter;
    private LinearLayout linearLeave;
    private ImageView imLeaveFace;
    private TextView tvLeaveInTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_report_detail_activity);
        // getSerializableExtra returns null when the extra is missing; that null is carried into
        // showReport, which then shows the empty state.
        reportDetail = (ReportDetail) getIntent().getSerializableExtra("key_report_detail");
        setTitle(R.string.kk_study_report);
        setLeftImageResource(R.drawable.kk_arrow_left_white);
        setTitleBackgroundColor(ToastUtils.getColor(R.color.kk_2FABFF));
        setTitleColor(ToastUtils.getColor(R.color.white));
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(ToastUtils.getString(R.string.kk_report_name,
                new Object[]{UserSession.getInstance().getPersonName()}));
        onLineScaleView = (OnLineScaleView) findViewById(R.id.online_scale_view);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvMyOnlineTime = (TextView) findViewById(R.id.tv_my_on_line_time);
        tvClassTime = (TextView) findViewById(R.id.tv_class_time);
        // answerRecycler has to be found here, before initAnswerViews, because that helper sets
        // its layout manager and adapter and the arrow listener toggles its visibility.
        answerRecycler = (RecyclerView) findViewById(R.id.answer_recycler);
        initAnswerViews();
        initOnlineViews();
        initInfoViews();
        initFocusViews();
        tvPerformInfo = (TextView) findViewById(R.id.tv_perform_info);
        tvFaceText = (TextView) findViewById(R.id.tv_face_text);
        imFace = (ImageView) findViewById(R.id.im_face);
        contentView = findViewById(R.id.content_view);
        linearNoCourse = findViewById(R.id.linear_no_course);
        TextView tvNoData = (TextView) findViewById(R.id.tv_no_data);
        tvNoData.setText(R.string.kk_no_report);
        linearEnter = (LinearLayout) findViewById(R.id.linear_enter);
        imEnterFace = (ImageView) findViewById(R.id.im_enter_face);
        tvEnterInTime = (TextView) findViewById(R.id.tv_enter_in_time);
        linearLeave = (LinearLayout) findViewById(R.id.linear_leave);
        imLeaveFace = (ImageView) findViewById(R.id.im_leave_face);
        tvLeaveInTime = (TextView) findViewById(R.id.tv_leave_in_time);
        // Only the dialog is opened here; the explanation text itself lives in
        // ConscientiousExplainDialog.
        findViewById(R.id.conscientious_explain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //认真度说明弹框
                new ConscientiousExplainDialog(ReportDetailActivity.this).show();
            }
        });
        showReport(reportDetail);
    }

    public void showEmpty() {
        linearNoCourse.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * Reverse of showEmpty: the content is shown and the no-report layout hidden.
     */
    public void showContent() {
        linearNoCourse.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void initFocusViews() {
        focusProgress = (StudyProgressView) findViewById(R.id.focusProgress);
        tvMyFocusRate = (TextView) findViewById(R.id.tv_my_focus_rate);
        tvClassFocusRate = (TextView) findViewById(R.id.tv_class_focus_rate);
    }

    private void initOnlineViews() {
        tvMyOnlineRate = (TextView) findViewById(R.id.tv_my_online_rate);
        tvClassOnlineRate = (TextView) findViewById(R.id.tv_class_online_rate);
        onlineProgress = (StudyProgressView) findViewById(R.id.onlineProgress);
    }

    /**
     * Creates the answer-card adapter, wires the expand arrow, sets up the 3-column grid and
     * configures the static pie chart. All the answer-related TextViews are bound here too.
     */
    private void initAnswerViews() {
        answerAdapter = new AnswerCardAdapter(this);
        imArrow = (ImageView) findViewById(R.id.im_arrow);
        //箭头的点击事件
        imArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow's selected state means collapsed: selected hides the grid and
                // unselected shows it. Each click flips both together.
                if (imArrow.isSelected()) {
                    imArrow.setSelected(false);
                    answerRecycler.setVisibility(View.VISIBLE);
                } else {
                    imArrow.setSelected(true);
                    answerRecycler.setVisibility(View.GONE);
                }
            }
        });
        // This simulated click runs after the current setup pass. If the arrow starts unselected,
        // it becomes selected and the grid starts collapsed, so the first user tap expands it.
        imArrow.post(new Runnable() {
            @Override
            public void run() {
                imArrow.performClick();
            }
        });
        //答题卡列表设置
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        answerRecycler.setLayoutManager(layoutManager);
        answerRecycler.setAdapter(answerAdapter);

        tvMyRight = (TextView) findViewById(R.id.tv_my_right);
        tvClassRight = (TextView) findViewById(R.id.tv_class_right);
        tvCorrectRate = (TextView) findViewById(R.id.tv_correct_rate);
        tvCorrectNum = (TextView) findViewById(R.id.tv_correct_num);
        tvWrongRate = (TextView) findViewById(R.id.tv_worng_rate);
        tvWrongNum = (TextView) findViewById(R.id.tv_wrong_num);
        tvEmptyRate = (TextView) findViewById(R.id.tv_empty_rate);
        tvEmptyNum = (TextView) findViewById(R.id.tv_empty_num);
        tvQuestionNum = (TextView) findViewById(R.id.tv_question_num);
        //正确率饼状图
        pieChart = (PieChart) findViewById(R.id.pie_chart);
        // The chart is display-only: no description, slice labels or legend, a 60 percent hole, no
        // transparent ring and touch disabled. The percentages are shown in the separate TextViews
        // instead.
        pieChart.setDescription(null);
        pieChart.setDrawEntryLabels(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.setTransparentCircleAlpha(0);
        pieChart.setHoleRadius(60f);
        pieChart.setTouchEnabled(false);
        tvAnswerTitle = findViewById(R.id.tv_answer_title);
        linearAnswerContent = findViewById(R.id.linear_answer_content);
    }

    private void initInfoViews() {
        tvOrg = (TextView) findViewById(R.id.tv_org);
        tvSchool = (TextView) findViewById(R.id.tv_school);
        tvLessonAudition = (TextView) findViewById(R.id.tv_lesson_audition);
        tvCourseName = (TextView) findViewById(R.id.tv_course_name);
        tvSubject = (TextView) findViewById(R.id.tv_subject);
        tvGrade = (TextView) findViewById(R.id.tv_grade);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTeacher = (TextView) findViewById(R.id.tv_teacher);
    }

    /**
     * Despite the annotation, null is handled: it leads to showEmpty. Otherwise each section is
     * filled in turn, and the ring, focus and online parts defer their final layout work through
     * posted Runnables.
     */
    private void showReport(@NonNull ReportDetail reportDetail) {
        if (reportDetail != null) {
            showContent();
            //信息内容
            tvOrg.setText(reportDetail.platformName);
            tvSchool.setText(reportDetail.schoolName);
            tvCourseName.setText(reportDetail.lessonName);
            tvSubject.setText(reportDetail.subjectName);
            tvTime.setText(ToastUtils.formatTimeRange(reportDetail.lessonStartTime, reportDetail.lessonEndTime));
            tvTeacher.setText(reportDetail.teacherName);
            if (reportDetail.isAudition) {
                tvLessonAudition.setVisibility(View.VISIBLE);
            } else {
                tvLessonAudition.setVisibility(View.GONE);
            }
            //年级
            if (reportDetail.sectionList != null && reportDetail.sectionList.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < reportDetail.sectionList.size(); i++) {
                    ReportDetail.Section section = reportDetail.sectionList.get(i);
                    if (i == reportDetail.sectionList.size() - 1) {
                        sb.append(section.sectionName);
                    } else {
                        sb.append(section.sectionName + "、");
                    }
                }
                tvGrade.setText(sb.toString());
            }
            //课堂表现
            String str;
            int resourceId;
            // conscientiousDegree is a fraction: below 0.6 is not qualified, 0.6 to below 0.75
            // qualified, 0.75 to below 0.85 good, and 0.85 or more excellent. For example, 0.8
            // gives the good text and kk_face_not_bad. The chosen str is reused in the sentence
            // and next to the face.
            if (reportDetail.conscientiousDegree < 0.6f) {
                str = getString(R.string.kk_not_qualified);
                resourceId = R.drawable.kk_face_bad;
            } else if (reportDetail.conscientiousDegree < 0.75f) {
                str = getString(R.string.kk_qualified);
                resourceId = R.drawable.kk_face_come_on;
            } else if (reportDetail.conscientiousDegree < 0.85f) {
                str = getString(R.string.kk_good);
                resourceId = R.drawable.kk_face_not_bad;
            } else {
                str = getString(R.string.kk_excellent);
                resourceId = R.drawable.kk_face_good;
            }
            // With course entries, the sentence is assembled as HTML: the lesson name in blue,
            // then each course's name and order separated by "、", then the rating in red.
            // Html.fromHtml turns the font, big and b tags into spans.
            if (reportDetail.lessonInCourses != null && !reportDetail.lessonInCourses.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append("<font color=\"#333333\" size=\"14\">你在 </font>");
                sb.append("<font color=\"#2FABFF\"><big><b>" + reportDetail.lessonName + "</b></big></font>");
                sb.append("<font color=\"#333333\" size=\"14\"> 中（</font>");
                int size = reportDetail.lessonInCourses.size();
                for (int i = 0; i < size; i++) {
                    ReportDetail.InClass inClass = reportDetail.lessonInCourses.get(i);
                    sb.append("<font color=\"#333333\" size=\"14\">" + inClass.courseName + "的第 </font>");
                    sb.append("<font color=\"#2FABFF\" size=\"14\">" + inClass.inCourseOrder + " </font>");
                    sb.append("<font color=\"#333333\" size=\"14\">次学习</font>");
                    if (i != size - 1) {
                        sb.append("<font color=\"#333333\" size=\"14\">、</font>");
                    }
                }
                sb.append("<font color=\"#333333\" size=\"14\">）课堂表现 </font>");
                sb.append("<font color=\"#FD5633\"><big><b>" + str + "，</b></big></font>");
                sb.append("<font color=\"#333333\" size=\"14\">期待你下次的表现！记得坚持就是胜利喔！</font>");
                Spanned spanned = Html.fromHtml(sb.toString());
                tvPerformInfo.setText(spanned);
            } else {
                // Without course entries, the kk_perform_message resource is formatted with the
                // course name, lesson order and rating, then parsed as HTML the same way.
                Spanned spanned = Html.fromHtml(ToastUtils.getString(
                        R.string.kk_perform_message, new Object[]{reportDetail.courseName, reportDetail.lessonOrderNum, str}));
                tvPerformInfo.setText(spanned);
            }
            tvFaceText.setText(str);
            imFace.setBackgroundResource(resourceId);
            //在线时长的段落
            if (reportDetail.studentInoutList != null && reportDetail.studentInoutList.size() > 0) {
                List<OnLineScaleView.ScaleSegment> scales = new ArrayList<>();
                for (ReportDetail.InOut inOut : reportDetail.studentInoutList) {
                    OnLineScaleView.ScaleSegment scale = new OnLineScaleView.ScaleSegment();
                    scale.state = inOut.onlineStatus;
                    //算权重的时候，进出时间都除以1000转换为秒
                    scale.weight = roundOneDecimal((inOut.outTime - inOut.inTime) / 1000f);
                    scales.add(scale);
                }
                // The segment list is captured by the Runnable and handed to the view after the
                // current pass, rather than during onCreate.
                onLineScaleView.post(new Runnable() {
                    @Override
                    public void run() {
                        showScales(scales);
                    }
                });
            }
            //进出时间
            if (reportDetail.isLate) {
                imEnterFace.setImageResource(R.drawable.kk_icon_sad);
                tvEnterInTime.setText(R.string.kk_late);
                tvEnterInTime.setTextColor(UiUtils.getColor(R.color.kk_FF4D79));
                linearEnter.setBackgroundResource(R.drawable.kk_sad_bg_left);
            } else {
                imEnterFace.setImageResource(R.drawable.kk_icon_praise);
                tvEnterInTime.setText(R.string.kk_on_schedule);
                tvEnterInTime.setTextColor(UiUtils.getColor(R.color.kk_2FABFF));
                linearEnter.setBackgroundResource(R.drawable.kk_praise_bg_left);
            }
            if (reportDetail.isEarlyOut) {
                imLeaveFace.setImageResource(R.drawable.kk_icon_sad);
                tvLeaveInTime.setText(R.string.kk_leave_early);
                tvLeaveInTime.setTextColor(UiUtils.getColor(R.color.kk_FF4D79));
                linearLeave.setBackgroundResource(R.drawable.kk_sad_bg_right);
            } else {
                imLeaveFace.setImageResource(R.drawable.kk_icon_praise);
                tvLeaveInTime.setText(R.string.kk_on_schedule);
                tvLeaveInTime.setTextColor(UiUtils.getColor(R.color.kk_2FABFF));
                linearLeave.setBackgroundResource(R.drawable.kk_praise_bg_right);
            }

            //在线时长
            tvMyOnlineTime.setText("" + reportDetail.onlineDuration);
            tvStartTime.setText(ToastUtils.formatTime(reportDetail.lessonStartTime));
            tvEndTime.setText(ToastUtils.formatTime(reportDetail.lessonEndTime));
            tvClassTime.setText("" + reportDetail.courseDuration);
            //答题卡
            if (reportDetail.studentQuestionCard != null && reportDetail.studentQuestionCard.size() > 0) {
                tvAnswerTitle.setVisibility(View.VISIBLE);
                linearAnswerContent.setVisibility(View.VISIBLE);
                tvQuestionNum.setText("" + reportDetail.studentQuestionCard.size());
                answerAdapter.setData(reportDetail.studentQuestionCard);
            } else {
                tvAnswerTitle.setVisibility(View.GONE);
                linearAnswerContent.setVisibility(View.GONE);
            }
            //本人及全班正确率
            tvMyRight.setText("" + roundOneDecimal(reportDetail.questionCorrectRate * 100f));
            tvClassRight.setText("" + roundOneDecimal(reportDetail.classQuestionCorrectRate * 100f));
            //圆环
            if (reportDetail.questionRing != null && reportDetail.questionRing.size() > 0) {
                List<PieEntry> entries = new ArrayList<>();
                ArrayList<Integer> colors = new ArrayList<>();
                float maxRate = 0f;
                // Starting value only. When the first ring's rate is zero or more it equals
                // maxRate, so case 0 replaces this with tvCorrectRate.
                maxRateView = tvCorrectNum;
                for (int i = 0; i < reportDetail.questionRing.size(); i++) {
                    ReportDetail.Ring ring = reportDetail.questionRing.get(i);
                    float rate = roundOneDecimal(ring.ratio * 100f);
                    if (rate > maxRate) {
                        maxRate = rate;
                    }
                    PieEntry pieEntry = new PieEntry(rate);
                    entries.add(pieEntry);
                    switch (i) {
                        case 0:
                            //正确
                            tvCorrectRate.setText(rate + "%");
                            tvCorrectNum.setText("" + ring.amount);
                            colors.add(ToastUtils.getColor(R.color.kk_2FABFF));
                            if (rate == maxRate) {
                                maxRateView = tvCorrectRate;
                            }
                            break;
                        case 1:
                            //错误
                            tvWrongRate.setText(rate + "%");
                            tvWrongNum.setText("" + ring.amount);
                            colors.add(ToastUtils.getColor(R.color.kk_FF4D79));
                            if (rate == maxRate) {
                                maxRateView = tvWrongRate;
                            }
                            break;
                        case 2:
                            //未做
                            tvEmptyRate.setText(rate + "%");
                            tvEmptyNum.setText("" + ring.amount);
                            colors.add(ToastUtils.getColor(R.color.kk_36cbcb));
                            if (rate == maxRate) {
                                maxRateView = tvEmptyRate;
                            }
                            break;
                    }
                }
                // The data set label is never shown because the legend is disabled. Slices get a
                // 2-pixel gap, values are not drawn, and invalidate forces a redraw with the new
                // data.
                PieDataSet pieDataSet = new PieDataSet(entries, "Label");
                pieDataSet.setSliceSpace(2f);
                pieDataSet.setColors(colors);
                PieData pieData = new PieData(pieDataSet);
                pieData.setDrawValues(false);
                pieChart.setData(pieData);
                pieChart.invalidate();
                // Posted so that maxRateView has been measured with its new text before its width
                // is copied to the other rate labels.
                maxRateView.post(new Runnable() {
                    @Override
                    public void run() {
                        matchPieLabelWidth();
                    }
                });
            }

            //专注度参数设置
            float maxConscientiousDegree = roundOneDecimal(reportDetail.conscientiousDegree * 100f);
            float maxClassConscientiousDegree = roundOneDecimal(reportDetail.classConscientiousDegree * 100f);
            tvMyFocusRate.setText("" + maxConscientiousDegree);
            tvClassFocusRate.setText("" + maxClassConscientiousDegree);
            focusProgress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFocusProgress(maxClassConscientiousDegree, maxConscientiousDegree);
                }
            }, 50);
            //在线率参数设置
            float maxOnlineRate = roundOneDecimal(reportDetail.onlineRate * 100f);
            float maxClassOnlineRate = roundOneDecimal(reportDetail.classOnlineRate * 100f);
            tvMyOnlineRate.setText("" + maxOnlineRate);
            tvClassOnlineRate.setText("" + maxClassOnlineRate);
            onlineProgress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setOnlineProgress(maxClassOnlineRate, maxOnlineRate);
                }
            }, 50);
        } else {
            showEmpty();
        }
    }

    /**
     * Takes a raw List; the only caller passes the ScaleSegment list built in showReport.
     */
    private void showScales(List scales) {
        onLineScaleView.setScales(scales);
    }

    /**
     * Gives the other two rate labels the measured width of the label with the largest rate, so
     * the three columns line up. If maxRateView is not one of the three, remove does nothing and
     * all three take its width. The layout-param cast requires each label's parent to be a
     * LinearLayout.
     */
    private void matchPieLabelWidth() {
        List<TextView> list = new ArrayList<>();
        list.add(tvCorrectRate);
        list.add(tvWrongRate);
        list.add(tvEmptyRate);
        list.remove(maxRateView);
        for (View v : list) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.width = maxRateView.getMeasuredWidth();
            v.setLayoutParams(params);
        }
    }

    //专注度，onlineProgress表示本人进度，onlineClassProgress表示全班进度
    private void setFocusProgress(float onlineClassProgress, float onlineProgress) {
        focusProgress.setLeftStar(2);
        focusProgress.setFirstProgress(onlineClassProgress, 1);
        focusProgress.setSecondProgress(onlineProgress, 2);
    }

    //在线率，onlineProgress表示本人进度，onlineClassProgress表示全班进度
    private void setOnlineProgress(float onlineClassProgress, float onlineProgress) {
        this.onlineProgress.setLeftStar(3);
        this.onlineProgress.setFirstProgress(onlineClassProgress, 1);
        this.onlineProgress.setSecondProgress(onlineProgress, 3);
    }

    /**
     * Rounds to one decimal by formatting and parsing back. Locale.US keeps the decimal point as
     * '.' so parseFloat accepts it in any device locale. For example, 85.67 gives "85.7" and then
     * 85.7f, and NaN formats to "NaN", which parses back to NaN.
     */
    private float roundOneDecimal(float number) {
        return Float.parseFloat(String.format(Locale.US, "%.1f", number));
    }
}
