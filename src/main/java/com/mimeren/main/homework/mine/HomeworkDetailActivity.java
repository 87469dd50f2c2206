/*
 * Shows one student homework assignment in detail and lets the student open the commit screen for
 * it. onCreate finds the views and attaches adapters in initViews, reads the assignment id from
 * the launching intent, then calls loadDetail, whose request callback hands the returned bean to
 * bindDetail. bindDetail fills the status header, assignment info, file lists, my-answer section,
 * correction result and good-answers list, and keeps the bean in detail for onClick. A commit
 * launched from onClick comes back through onActivityResult, which marks this screen's result OK
 * and reloads. Lifecycle overrides wrap the super calls with NBS instrumentation hooks.
 */
package com.mimeren.main.homework.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.HomeworkDetailBean;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import app.ui.DateUtils;
import app.ui.ResUtils;

@NBSInstrumented
public class HomeworkDetailActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Intent extra key read in onCreate; if the extra is absent, getIntExtra yields 0 and that id
     * is still sent to the detail request.
     */
    public static final String EXTRA_ASSIGNMENT_ID = "assignmentId";
    private int assignmentId;

    /**
     * Request code passed to MyHomeworkCommitActivity; onActivityResult reacts to no other code.
     */
    public static final int REQUEST_COMMIT = 10;

    public NBSTraceUnit nbsTraceUnit;

    private ImageView statusIcon;
    private TextView statusLabel;
    private LinearLayout statusBg;
    private TextView correctResultText;
    private ViewGroup correctResultView;
    private FullRecyclerView correctRecycler;
    private HomeworkFileAdapter correctAdapter;
    private View correctNoDataView;
    private TextView correctCommentText;

    private TextView myAnswerRecommitText;
    private ImageView myAnswerArrow;
    private LinearLayout myAnswerToCommitView;
    private TextView myAnswerToCommitText;
    private LinearLayout myAnswerUncommitView;

    private TextView workNameText;
    private TextView categoryText;
    private TextView typeText;
    private TextView classText;
    private TextView classNameText;
    private TextView timeText;
    private TextView teacherText;
    private TextView statusText;
    private TextView readTimeText;
    private FullRecyclerView workFileRecycler;
    private CourseResourceAdapter workFileAdapter;
    private FullRecyclerView workAnswerRecycler;
    private AnswerResourceAdapter workAnswerAdapter;
    private FullRecyclerView myAnswerRecycler;
    private CourseResourceAdapter myAnswerAdapter;
    private View myAnswerRecyclerParent;
    private FullRecyclerView xuebaRecycler;
    private GoodAnswersAdapter xuebaAdapter;
    private LinearLayout xuebaNoDataView;
    private TextView xuebaTipText;

    /**
     * Last bean given to bindDetail. It stays null until the first request succeeds, and onClick's
     * commit branch reads it.
     */
    private HomeworkDetailBean detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setTitle(R.string.kk_my_homework_detail);
        // The layout must be set before initViews, because initViews looks up every view in it.
        setContentView(R.layout.kk_my_homework_detail);
        // Views and adapters must exist before loadDetail, since its success callback writes
        // straight into them.
        initViews();

        assignmentId = getIntent().getIntExtra(EXTRA_ASSIGNMENT_ID, 0);
        loadDetail();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Looks up each view and wires the three clickable views to onClick. Each FullRecyclerView
     * gets its default linear layout manager and an adapter that is stored in a field, so
     * bindDetail can feed data in later.
     */
    private void initViews() {
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusLabel = (TextView) findViewById(R.id.status_txt);
        statusBg = (LinearLayout) findViewById(R.id.status_bg);

        correctResultText = (TextView) findViewById(R.id.correct_res);
        correctResultView = (ViewGroup) findViewById(R.id.correct_res_view);
        correctRecycler = (FullRecyclerView) findViewById(R.id.corrected_recycler);
        correctCommentText = (TextView) findViewById(R.id.correct_comment);
        correctNoDataView = findViewById(R.id.correct_no_data);

        myAnswerRecommitText = (TextView) findViewById(R.id.my_answer_recommit);
        myAnswerArrow = (ImageView) findViewById(R.id.my_answer_arrow);
        xuebaRecycler = (FullRecyclerView) findViewById(R.id.xueba_recycler);

        workNameText = (TextView) findViewById(R.id.workinfo_name);
        categoryText = (TextView) findViewById(R.id.workinfo_category);
        typeText = (TextView) findViewById(R.id.workinfo_type);
        classText = (TextView) findViewById(R.id.workinfo_class);
        classNameText = (TextView) findViewById(R.id.workinfo_class_str);
        timeText = (TextView) findViewById(R.id.workinfo_time);
        teacherText = (TextView) findViewById(R.id.workinfo_teacher);
        statusText = (TextView) findViewById(R.id.workinfo_status);
        readTimeText = (TextView) findViewById(R.id.workinfo_read_time);
        workFileRecycler = (FullRecyclerView) findViewById(R.id.workfile_recycler);
        workAnswerRecycler = (FullRecyclerView) findViewById(R.id.workanswer_recycler);
        myAnswerRecycler = (FullRecyclerView) findViewById(R.id.myanswer_recycler);
        myAnswerToCommitView = (LinearLayout) findViewById(R.id.my_answer_to_commit_view);
        myAnswerToCommitText = (TextView) findViewById(R.id.my_answer_to_commit_view_txt);
        myAnswerUncommitView = (LinearLayout) findViewById(R.id.my_answer_uncommit);
        myAnswerRecommitText.setOnClickListener(this);
        myAnswerToCommitView.setOnClickListener(this);
        myAnswerArrow.setOnClickListener(this);

        // The correction list, the assignment files, the reference answers, my answers and the
        // good answers each get their own adapter instance, even where two of them share the
        // CourseResourceAdapter type.
        correctRecycler.setLayoutManager(correctRecycler.getDefaultLinearLayoutManager());
        correctRecycler.setAdapter(correctAdapter = new HomeworkFileAdapter(this));

        workFileRecycler.setLayoutManager(workFileRecycler.getDefaultLinearLayoutManager());
        workFileRecycler.setAdapter(workFileAdapter = new CourseResourceAdapter(this));
        workAnswerRecycler.setLayoutManager(workAnswerRecycler.getDefaultLinearLayoutManager());
        workAnswerRecycler.setAdapter(workAnswerAdapter = new AnswerResourceAdapter(this));
        myAnswerRecycler.setLayoutManager(myAnswerRecycler.getDefaultLinearLayoutManager());
        myAnswerRecycler.setAdapter(myAnswerAdapter = new CourseResourceAdapter(this));
        xuebaRecycler.setLayoutManager(xuebaRecycler.getDefaultLinearLayoutManager());
        xuebaRecycler.setAdapter(xuebaAdapter = new GoodAnswersAdapter(this));
        xuebaNoDataView = (LinearLayout) findViewById(R.id.xueba_no_data);
        xuebaTipText = (TextView) findViewById(R.id.xueba_answer_tip);
        myAnswerRecyclerParent = findViewById(R.id.myanswer_recycler_parent);

        // Assignment files are listed without a per-item time.
        workFileAdapter.setTimeVisible(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored whatever the request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_COMMIT) {
            // Passes the commit on to whichever screen opened this one, then refetches so the new
            // answer state is shown.
            setResult(RESULT_OK);
            loadDetail();
        }
    }

    /**
     * Asynchronous fetch by assignmentId. On success the whole page is rebound. On error only the
     * server message is toasted, and the views keep whatever they showed before.
     */
    private void loadDetail() {
        ApiClient.init().getHomeworkDetail(assignmentId, new RequestCallback<HomeworkDetailBean>() {
            @Override
            public void onSuccess(@NonNull HomeworkDetailBean bean) {
                bindDetail(bean);
            }

            @Override
            public void onError(String errorCode, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * Maps a bean onto the page. getMyAnswer() is dereferenced without a check throughout, so the
     * bean must carry a my-answer object; getGoodAnswers() and the student answer list must be
     * non-null too.
     */
    private void bindDetail(HomeworkDetailBean bean) {
        detail = bean;
        int mainStatus = bean.getMyAssignmentStatus();
        // Main status 3 is treated as closed. In that case the header text comes from the answer's
        // sub-status; otherwise it comes from the main status.
        boolean isClosed = mainStatus == 3;
        int subStatus = bean.getMyAnswer().getStatus();
        if (isClosed) {
            // Closed header: the closed string, plus a parenthesised suffix chosen by sub-status.
            // Example: sub-status 4 gives closed + "(" + kk_my_homework_unread + ")". Sub-statuses
            // 0 and 3 share the to_uncommit suffix, while 2 and unknown values get no suffix.
            switch (subStatus) {
                case 0: {
                    statusLabel.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_to_uncommit) + ")");
                    break;
                }
                case 1: {
                    statusLabel.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_to_read) + ")");
                    break;
                }
                case 2: {
                    statusLabel.setText(getString(R.string.kk_my_homework_closed));
                    break;
                }
                case 3: {
                    statusLabel.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_to_uncommit) + ")");
                    break;
                }
                case 4: {
                    statusLabel.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_unread) + ")");
                    break;
                }
                case 5: {
                    statusLabel.setText(getString(R.string.kk_my_homework_closed) + "(" + getString(R.string.kk_my_homework_cancel) + ")");
                    break;
                }
                default: {
                    statusLabel.setText(getString(R.string.kk_my_homework_closed));
                    break;
                }
            }
        } else {
            // Open header by main status: 0 to commit, 1 to read, 2 completed. Any other value,
            // negatives included, falls to not started.
            switch (mainStatus) {
                case 0: {
                    statusLabel.setText(getString(R.string.kk_my_homework_to_commit));
                    break;
                }
                case 1: {
                    statusLabel.setText(getString(R.string.kk_my_homework_to_read));
                    break;
                }
                case 2: {
                    statusLabel.setText(getString(R.string.kk_my_homework_completed));
                    break;
                }
                default: {
                    statusLabel.setText(getString(R.string.kk_my_homework_to_unstart));
                    break;
                }
            }
        }
        // Icon and background are looked up by resource name with the main status appended.
        // Example: status 2 gives kk_my_homework_detail_status_2 and kk_homework_status_bg2.
        // Values outside 0..3, such as 7, fall back to the _0 and bg0 resources.
        if (mainStatus >= 0 && mainStatus <= 3) {
            statusIcon.setImageResource(ResUtils.getDrawableId("kk_my_homework_detail_status_" + mainStatus));
            statusBg.setBackgroundResource(ResUtils.getColorId("kk_homework_status_bg" + mainStatus));
        } else {
            statusIcon.setImageResource(ResUtils.getDrawableId("kk_my_homework_detail_status_" + 0));
            statusBg.setBackgroundResource(ResUtils.getColorId("kk_homework_status_bg" + 0));
        }

        // The assignment-file list shows its last item only when reference answers exist; a null
        // list counts as empty.
        workFileAdapter.setLastItemVisible(bean.getAnswerResourceVOs() != null && bean.getAnswerResourceVOs().size() > 0);
        workFileAdapter.setData(bean.getCourseResourceVO());
        workAnswerAdapter.setUnlocked(bean.isAnswerUnlock());
        workAnswerAdapter.setLockTime(bean.getResourceUnlockTime());
        workAnswerAdapter.setData(bean.getAnswerResourceVOs());
        correctAdapter.setData(bean.getMyAnswer().getAnswerResourceVOS());
        // Decided after setData, so the adapter count reflects the new list.
        correctNoDataView.setVisibility(correctAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        // The comment is formatted into a string resource, then hidden when it is null or empty,
        // because TextUtils.isEmpty treats both alike.
        correctCommentText.setText(getString(R.string.kk_my_homework_correct_comment, bean.getMyAnswer().getComment()));
        correctCommentText.setVisibility(TextUtils.isEmpty(bean.getMyAnswer().getComment()) ? View.GONE : View.VISIBLE);
        // The answer sub-status drives the my-answer section. With 0, the commit button is shown.
        // With 2, the result and an expand arrow are shown, with the list collapsed. With 1 or 4,
        // the answer list is shown. With 3, the not-committed placeholder is shown. With 5, either
        // the list or the placeholder is shown, depending on whether answers exist. Other values
        // leave the visibilities unchanged.
        switch (subStatus) {
            case 0: {
                correctResultText.setVisibility(View.GONE);
                myAnswerRecycler.setVisibility(View.GONE);
                myAnswerUncommitView.setVisibility(View.GONE);
                myAnswerToCommitView.setVisibility(View.VISIBLE);
                // The button reads as a late commit when the bean allows delay.
                myAnswerToCommitText.setText(bean.isAllowDelay()?R.string.kk_my_homework_delay_commit:R.string.kk_my_homework_comit);
                myAnswerRecommitText.setVisibility(View.GONE);
                myAnswerArrow.setVisibility(View.GONE);
                break;
            }
            case 2: {
                correctResultText.setVisibility(View.VISIBLE);
                myAnswerArrow.setVisibility(View.VISIBLE);
                myAnswerRecommitText.setVisibility(View.GONE);
                myAnswerRecycler.setVisibility(View.GONE);
                myAnswerUncommitView.setVisibility(View.GONE);
                myAnswerToCommitView.setVisibility(View.GONE);
                if (bean.getMarkType() != null) {
                    // Mark type 1 shows the score string followed by the score unit. Any other
                    // type shows a grade string chosen by name from markerResultStatus, capped at
                    // 4 and written back into the bean. Example: status 6 becomes 4, giving
                    // kk_my_homework_answer_res_4.
                    if (bean.getMarkType().intValue() == 1) { //打分
                        correctResultText.setText(bean.getMyAnswer().getScoreStr() + ResUtils.getString(R.string.kk_t_homework_score_fen));
                    } else { //打评
                        bean.getMyAnswer().setMarkerResultStatus(Math.min(bean.getMyAnswer().getMarkerResultStatus(), 4));
                        correctResultText.setText(ResUtils.getStringByName("kk_my_homework_answer_res_" + bean.getMyAnswer().getMarkerResultStatus()));
                    }
                    // Adds the xueba marker only when the result tag is 1; otherwise it appends an
                    // empty string.
                    correctResultText.append(bean.getMyAnswer() != null
                            && bean.getMyAnswer().getMarkerResultTag() == 1 ?
                            ResUtils.getString(R.string.kk_my_homework_answer_xueba_dot) : "");
                }
                break;
            }
            case 1:
            case 4: {
                correctResultText.setVisibility(View.GONE);
                myAnswerArrow.setVisibility(View.GONE);
                myAnswerRecycler.setVisibility(View.VISIBLE);
                myAnswerUncommitView.setVisibility(View.GONE);
                myAnswerToCommitView.setVisibility(View.GONE);
                // Recommit is offered only for sub-status 1 and only while the end time, compared
                // against System.currentTimeMillis, is still in the future; sub-status 4 never
                // shows it.
                myAnswerRecommitText.setVisibility(subStatus == 1 && bean.getEndTime() > System.currentTimeMillis() ? View.VISIBLE : View.GONE);
                break;
            }
            case 3: {
                correctResultText.setVisibility(View.GONE);
                myAnswerArrow.setVisibility(View.GONE);
                myAnswerRecycler.setVisibility(View.GONE);
                myAnswerRecommitText.setVisibility(View.GONE);
                myAnswerUncommitView.setVisibility(View.VISIBLE);
                myAnswerToCommitView.setVisibility(View.GONE);
                break;
            }
            case 5: {
                // Whether any answer files were submitted decides between the answer list and the
                // not-committed placeholder.
                boolean answered = bean.getMyAnswer().getStudentAnswerResourceVOs().size() > 0;
                myAnswerArrow.setVisibility(View.GONE);
                myAnswerRecycler.setVisibility(answered ? View.VISIBLE : View.GONE);
                myAnswerUncommitView.setVisibility(answered ? View.GONE : View.VISIBLE);
                myAnswerToCommitView.setVisibility(View.GONE);
                myAnswerRecommitText.setVisibility(View.GONE);
                // Unlike case 2, a null mark type here hides the result text instead of leaving it
                // as it was.
                if (bean.getMarkType() != null) {
                    correctResultText.setVisibility(View.VISIBLE);
                    if (bean.getMarkType().intValue() == 1) { //打分
                        correctResultText.setText(bean.getMyAnswer().getScoreStr() + ResUtils.getString(R.string.kk_t_homework_score_fen));
                    } else { //打评
                        bean.getMyAnswer().setMarkerResultStatus(Math.min(bean.getMyAnswer().getMarkerResultStatus(), 4));
                        correctResultText.setText(ResUtils.getStringByName("kk_my_homework_answer_res_" + bean.getMyAnswer().getMarkerResultStatus()));
                    }
                    correctResultText.append(bean.getMyAnswer() != null
                            && bean.getMyAnswer().getMarkerResultTag() == 1 ?
                            ResUtils.getString(R.string.kk_my_homework_answer_xueba_dot) : "");
                } else {
                    correctResultText.setVisibility(View.GONE);
                }
                break;
            }
        }
        // The whole correction area is hidden only while the main status is 0.
        correctResultView.setVisibility(mainStatus == 0 ? View.GONE : View.VISIBLE);
        // Answer data is loaded on every bind whatever the list's visibility, so the arrow toggle
        // in onClick can reveal it later.
        myAnswerAdapter.setData(bean.getMyAnswer().getStudentAnswerResourceVOs());
        xuebaAdapter.setData(bean.getGoodAnswers());
        xuebaNoDataView.setVisibility(bean.getGoodAnswers().size() > 0 ? View.GONE : View.VISIBLE);
        // The tip appears only when there are no good answers, the assignment is not closed and
        // the main status is not 2. Example: main status 1 with an empty list shows the tip.
        boolean hideXuebaTip = bean.getGoodAnswers().size() > 0 || isClosed || mainStatus == 2;
        xuebaTipText.setVisibility(hideXuebaTip ? View.GONE : View.VISIBLE);
        if(!hideXuebaTip){
            SpannableString spannableString = new SpannableString(getString(R.string.kk_my_homework_answer_xueba_tip));
            // Characters 2 up to 9 of the tip are coloured. SpannableString.setSpan throws if the
            // string is shorter than 9 characters.
            spannableString.setSpan(new ForegroundColorSpan(ToastUtils.getColor(R.color.kk_FF6C0A)), 2, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            xuebaTipText.setText(spannableString);
        }

        // School-level status: 0 or below means not started, 1 or 2 in progress, 3 ended, and 4
        // copies the header text. That copy is why this runs after the header switch. Anything
        // above 4 is also shown as not started.
        int totalStatus = bean.getSchoolAssignmentStatus();
        if(totalStatus <= 0) statusText.setText(R.string.kk_my_homework_to_unstart);
        else if(totalStatus == 1 || totalStatus == 2) statusText.setText(R.string.kk_my_homework_to_doing);
        else if(totalStatus == 3) statusText.setText(R.string.kk_my_homework_end);
        else if(totalStatus == 4) statusText.setText(statusLabel.getText());
        else statusText.setText(R.string.kk_my_homework_to_unstart);

        workNameText.setText(bean.getSchoolAssignmentName());
        categoryText.setText(bean.getSubjectName());
        // The type label is chosen by name. Example: type 2 resolves kk_my_homework_type2.
        typeText.setText(ResUtils.getStringByName("kk_my_homework_type"+bean.getSchoolAssignmentType()));
        teacherText.setText(HomeworkListAdapter.joinNames(bean.getMarkerTeacherNames()));
        timeText.setText(DateUtils.formatHomeworkCommitTime(bean.getStartTime(), bean.getEndTime()));
        // The read window ends ten days after the commit deadline: 3600 × 24 × 10 × 1000 =
        // 864,000,000 ms added to the end time.
        readTimeText.setText(DateUtils.formatHomeworkCommitTime(bean.getStartTime(), bean.getEndTime() + 3600L * 24 * 10 * 1000));
        classText.setText(HomeworkListAdapter.joinNames(bean.getRelationLessonsOrClass()));
    }

    /**
     * Both the arrow toggle and the two commit entries are handled here, between NBS enter and
     * exit hooks.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.my_answer_arrow: {
                // isShown is false whenever the recycler or any ancestor is hidden. So after a
                // collapse, which hides the parent, the next tap expands, showing the parent and
                // the list and swapping the arrow image.
                if (myAnswerRecycler.isShown()) {
                    myAnswerRecyclerParent.setVisibility(View.GONE);
                    myAnswerRecycler.setVisibility(View.GONE);
                    myAnswerArrow.setImageResource(R.drawable.kk_homework_detail_myanswer_arr1);
                } else {
                    myAnswerArrow.setImageResource(R.drawable.kk_homework_detail_myanswer_arr2);
                    myAnswerRecyclerParent.setVisibility(View.VISIBLE);
                    myAnswerRecycler.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.my_answer_recommit:
            case R.id.my_answer_to_commit_view: {
                // The answer resources are copied into a new list, so the commit screen gets its
                // own list rather than the bean's.
                ArrayList resources = new ArrayList<>(detail.getMyAnswer().getStudentAnswerResourceVOs());
                // Passes on the header texts as already rendered and the assignment id taken from
                // my-answer, not the assignmentId field. REQUEST_COMMIT routes the result back to
                // onActivityResult.
                MyHomeworkCommitActivity.start(this,
                        workNameText.getText(),
                        timeText.getText(),
                        teacherText.getText(),
                        detail.getMyAnswer().getSchoolAssignmentId(),
                        resources,
                        REQUEST_COMMIT);
                break;
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to NBS, then keeps the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override below brackets its super call with NBS hooks. onStop only
        // records the stop before calling super.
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
