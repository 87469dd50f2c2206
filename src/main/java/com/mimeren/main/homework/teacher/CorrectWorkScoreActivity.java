/*
 * Lets a teacher grade one student's homework answer, either with a numeric score capped at the
 * full mark or with a level from 1 to 4. The teacher can also toggle a top-student tag, write a
 * comment, and view or annotate the attached answer files. The CorrectWorkCommitBean passed in the
 * intent is the shared state: the input widgets, the annotation editor's result and the upload
 * callbacks all write into it. On commit, each corrected answer's annotated image is uploaded
 * first. The bean is submitted only when checkUploadsAndSubmit finds every corrected answer marked
 * uploaded. The committing flag keeps the repeated checks from submitting twice.
 */
package com.mimeren.main.homework.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.kk.common.AppConfig;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.kk.common.bean.CourseFile;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.common.widget.imagebrowser.ImageBrowser;
import com.kk.common.widget.imagebrowser.ImageBrowserLoader;
import com.kk.opencommon.bean.OssBack;
import com.mimeren.R;
import com.mimeren.main.coursefile.FileCantDisplayActivity;
import com.mimeren.main.coursefile.FileDisplayActivity;
import com.mimeren.main.coursefile.FileDownloadActivity;
import com.mimeren.main.homework.mine.HomeworkFileAdapter;
import com.mimeren.main.homework.teacher.doodle.DoodleEditActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.prefs.ImageLoader;
import app.prefs.Md5Util;
import app.ui.ResUtils;
import app.ui.SimpleTextWatcher;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import adapter.ItemViewAdapter;
import adapter.ViewHolder;
import browser.OnImageClickListener;
import browser.OnImageLongClickListener;
import browser.OnPageSelectedListener;
import upload.OssUploader;

import java.io.File;
import java.util.ArrayList;

/**
 * 题目批改
 */
@NBSInstrumented
public class CorrectWorkScoreActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Intent key for the CorrectWorkCommitBean being graded; without it onCreate finishes at once.
     */
    public static final String EXTRA_DATA = "data";
    /**
     * Request code for the annotation editor; onActivityResult uses it to recognise the returned,
     * edited answer.
     */
    public static final int REQUEST_CODE_DOODLE = 10;

    /**
     * Compared with getMarkType(): 1 selects numeric scoring, 0 selects the four-level grading.
     */
    public static final int MARK_TYPE_SCORE = 1;
    public static final int MARK_TYPE_LEVEL = 0;

    /**
     * Intent key for the caller kind; a missing extra reads as 0, which makes back presses ask for
     * confirmation.
     */
    public static final String EXTRA_COMEFROM = "comefrom";

    public NBSTraceUnit traceUnit;

    /**
     * 0 means leaving must be confirmed in a dialog; any other value leaves directly.
     */
    private int comeFrom;

    /**
     * Holds every grading choice; it is mutated in place and sent as-is by checkUploadsAndSubmit.
     */
    private CorrectWorkCommitBean workBean;

    /**
     * Four level buttons whose selected state mirrors markerResultStatus 1 to 4 in the level mode.
     */
    private TextView excellentText, goodText, passText, failText;
    private View levelContainer;
    private EditText scoreEdit;
    private TextView zeroScoreButton, fullScoreButton;
    private View scoreContainer;
    private EditText commentEdit;
    /**
     * The selected state mirrors markerResultTag (1 or 0), and the icon is swapped by hand after
     * every change; it is enabled only in score mode or when the level is 1.
     */
    private ImageView xuebaCheck;
    private ImageView xuebaTip;//提示
    private TextView quickComment;//评语

    private RecyclerView fileRecyclerView;

    private WorkFileAdapter fileAdapter;

    /**
     * Set before the submit request and cleared in both callbacks, so checkUploadsAndSubmit,
     * called after every upload, sends at most one request at a time.
     */
    private boolean committing;//是否正在提交批改结果

    /**
     * Views are bound before the intent is read, so the early finish on a missing bean still has
     * valid fields. Commit starts disabled and is enabled only once the bean already carries a
     * grade or the teacher enters one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_teacher_homework_correct_score);

        bindViews();

        Intent intent = getIntent();
        workBean = intent.getParcelableExtra(EXTRA_DATA);
        if (workBean == null) {
            finish();
            return;
        }
        comeFrom = intent.getIntExtra(EXTRA_COMEFROM, 0);
        // The title argument is the class name and student name joined with no separator.
        setTitle(getString(R.string.kk_t_homework_correct_score_title, workBean.getClassName() + workBean.getStudentName()));
        setRightTextRes(R.string.kk_commit);
        setRightTextSize(16);
        setCommitEnabled(false);
        setRightTextClickListener(this);
        // The left title button goes through onBackPressed, so it gets the same exit confirmation
        // as the system back key.
        setLeftClickListener(v -> onBackClick(v));

        //隐藏键盘
        findViewById(R.id.rootscroll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // A tap on empty space in the scroll root hides the keyboard opened for the score
                // field.
                ToastUtils.hideKeyboard(CorrectWorkScoreActivity.this, scoreEdit);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Any other mark type changes neither container's visibility.
        switch (workBean.getMarkType()) {
            case MARK_TYPE_SCORE:
                //按分数打分
                scoreContainer.setVisibility(View.VISIBLE);
                levelContainer.setVisibility(View.GONE);
                xuebaCheck.setEnabled(true);
                // The hint shows the full mark, the same value the watcher below clamps to.
                scoreEdit.setHint(getString(R.string.kk_t_homework_correct_score_edithint, ToastUtils.formatScore(String.valueOf(workBean.getScoreSum()))));
                // The prefill happens before the watcher is attached, so it skips the clamping and
                // is not written back into the bean.
                if (workBean.getStatus() == 2 || workBean.getScore() > 0.0) {
                    //已经批改过, 或者 有打分数据, 显示之前的分数
                    scoreEdit.setText(ToastUtils.formatScore(String.valueOf(workBean.getScore())));
                    setCommitEnabled(true);
                }
                // Each rejected value is replaced with setText and the method returns at once. The
                // replacement fires this watcher again, and that second pass stores the corrected
                // value. With a full mark of 100, typing 150 becomes the formatted 100, and typing
                // 85.67 becomes 85.6, which is cut off, not rounded.
                scoreEdit.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        final String value = editable.toString();
                        // Clearing the field disables commit. The score in the bean keeps its last
                        // stored value.
                        if (TextUtils.isEmpty(editable)) {
                            setCommitEnabled(value.length() > 0);
                            return;
                        }
                        try {
                            // Input that cannot be parsed, such as a lone "." or "-", lands in the
                            // catch block and leaves both the bean and the commit state unchanged.
                            double scoreDouble = Double.parseDouble(value);
                            if (scoreDouble > workBean.getScoreSum()) {
                                //分数如果大于 满分, 输入框更改值为 满分
                                scoreEdit.setText(ToastUtils.formatScore(String.valueOf(workBean.getScoreSum())));
                                scoreEdit.setSelection(scoreEdit.getText().length());
                                return;
                            } else if (scoreDouble < 0) {
                                //分数如果小于0, 输入框更改值为0
                                scoreEdit.setText("0");
                                scoreEdit.setSelection(scoreEdit.getText().length());
                                return;
                            }
                            // Splitting on a literal dot gives the whole and fractional parts;
                            // only one fractional digit is kept.
                            String[] numbers = value.split("\\.");
                            if (numbers != null && numbers.length > 1) {
                                if (numbers[1].length() > 1) {
                                    //如果小数点后的位数大于1, 显示删除多余位的数字
                                    scoreEdit.setText(numbers[0] + "." + numbers[1].substring(0, 1));
                                    scoreEdit.setSelection(scoreEdit.getText().length());
                                    return;
                                }
                            }
                            // Only a value that passed all the checks reaches the bean, and it is
                            // then a non-empty string, so commit is enabled.
                            workBean.setScore(scoreDouble);
                            setCommitEnabled(value.length() > 0);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case MARK_TYPE_LEVEL:
                //按等级打分
                scoreContainer.setVisibility(View.GONE);
                levelContainer.setVisibility(View.VISIBLE);
                // Status codes 1 to 4 map to excellent, good, pass and fail; any other value
                // leaves all four unselected.
                excellentText.setSelected(workBean.getMarkerResultStatus() == 1);
                goodText.setSelected(workBean.getMarkerResultStatus() == 2);
                passText.setSelected(workBean.getMarkerResultStatus() == 3);
                failText.setSelected(workBean.getMarkerResultStatus() == 4);
                // The top-student tag may only be set together with the excellent level.
                xuebaCheck.setEnabled(workBean.getMarkerResultStatus() == 1);

                // A status already within 1 to 4 counts as an earlier grading, so it can be
                // recommitted unchanged.
                final boolean corrected = workBean.getMarkerResultStatus() >=1 && workBean.getMarkerResultStatus() <= 4;
                if (corrected) {
                    setCommitEnabled(true);
                }
                break;
        }
        //是否打勾
        if (workBean.getMarkerResultTag() == 1) {
            xuebaCheck.setSelected(true);
        } else {
            xuebaCheck.setSelected(false);
        }
        xuebaCheck.setImageResource(xuebaCheck.isSelected() ? R.drawable.kk_correct_score_xueba_check_on : R.drawable.kk_correct_score_xueba_check);

        if (!TextUtils.isEmpty(workBean.getComment())) {
            //评语
            commentEdit.setText(workBean.getComment());
        }

        // The file grid is filled after a delay, not here, so it stays empty for the first
        // moments.
        showFilesDelayed();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Method-reference target for the left title button; it only forwards to onBackPressed.
     */
    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Greys out the title's commit text and disables its clicks; colour and enabled state always
     * change together.
     */
    private void setCommitEnabled(boolean enabled) {
        setRightTextColor(ResUtils.getColor(enabled ? R.color.kk_333333 : R.color.kk_999999));
        setRightTextEnabled(enabled);
    }

    /**
     * Each call posts a new 1500 ms task that replaces the adapter's items with the bean's current
     * answer list. It is used both on first load and after an annotation edit.
     */
    private void showFilesDelayed() {
        //延迟显示文件列表
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fileAdapter.setItems(workBean.getAnswerResourceVOS());
            }
        }, 1500);
    }

    /**
     * Every view the click switch handles is registered here with the activity as listener, so
     * onClick must cover each of their ids.
     */
    private void bindViews() {
        excellentText = (TextView) findViewById(R.id.score_excellent);
        goodText = (TextView) findViewById(R.id.score_good);
        passText = (TextView) findViewById(R.id.score_pass);
        failText = (TextView) findViewById(R.id.score_fail);
        levelContainer = findViewById(R.id.lv_view);
        scoreEdit = (EditText) findViewById(R.id.score_edit);
        zeroScoreButton = (TextView) findViewById(R.id.score0_btn);
        fullScoreButton = (TextView) findViewById(R.id.score100_btn);
        scoreContainer = findViewById(R.id.score_view);
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        xuebaCheck = (ImageView) findViewById(R.id.xueba_check);
        xuebaTip = (ImageView) findViewById(R.id.xueba_tip);
        quickComment = (TextView) findViewById(R.id.quick_comment);
        fileRecyclerView = (RecyclerView) findViewById(R.id.file_recyclerview);

        excellentText.setOnClickListener(this);
        goodText.setOnClickListener(this);
        passText.setOnClickListener(this);
        failText.setOnClickListener(this);
        zeroScoreButton.setOnClickListener(this);
        fullScoreButton.setOnClickListener(this);
        // The click target is the wider row around the tag icon, so onClick matches
        // xueba_check_view, not the icon's own id.
        findViewById(R.id.xueba_check_view).setOnClickListener(this);
        xuebaTip.setOnClickListener(this);
        quickComment.setOnClickListener(this);

        fileAdapter = new WorkFileAdapter(this);
        // Three columns; GridSpacingDecoration assumes the same count.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        fileRecyclerView.setLayoutManager(layoutManager);
        fileRecyclerView.addItemDecoration(new GridSpacingDecoration());
        fileRecyclerView.setAdapter(fileAdapter);
    }

    /**
     * Gives each grid cell side insets so that the outer edges and the gaps between columns come
     * out at one spacing width each.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount = 3;
        private int spacing = ToastUtils.dp2px(15);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // For column c the left inset is spacing*(3-c)/3 and the right inset is
            // spacing*(c+1)/3. With a 45 px spacing, columns 0, 1 and 2 get 45/15, 30/30 and
            // 15/45, so every inner gap is 15+30 = 45. Rows get spacing only below them.
            int itemPosition = parent.getChildAdapterPosition(view);
            int column = itemPosition % spanCount;
            outRect.left = spacing * (spanCount - column) / spanCount;
            outRect.right = spacing * (column + 1) / spanCount;
            outRect.bottom = ToastUtils.dp2px(15);
            outRect.top = 0;
        }
    }

    /**
     * Handles the level buttons, the score shortcuts, the tag toggle, the help and comment
     * dialogs, and the commit action. Each path must reach onClickEventExit exactly once to match
     * the enter call above.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.score_excellent:
                excellentText.setSelected(true);
                goodText.setSelected(false);
                passText.setSelected(false);
                failText.setSelected(false);
                // Excellent is the only level that enables the tag; it keeps any tag value already
                // chosen.
                xuebaCheck.setEnabled(true);
                workBean.setMarkerResultStatus(1);
                setCommitEnabled(true);
                break;
            case R.id.score_good:
                excellentText.setSelected(false);
                goodText.setSelected(true);
                passText.setSelected(false);
                failText.setSelected(false);
                // Any lower level disables the tag, unselects it, refreshes its icon and writes
                // tag 0 into the bean, so a stale tag is not submitted.
                xuebaCheck.setEnabled(false);
                xuebaCheck.setSelected(false);
                xuebaCheck.setImageResource(xuebaCheck.isSelected() ? R.drawable.kk_correct_score_xueba_check_on : R.drawable.kk_correct_score_xueba_check);
                workBean.setMarkerResultStatus(2);
                workBean.setMarkerResultTag(0);
                setCommitEnabled(true);
                break;
            case R.id.score_pass:
                excellentText.setSelected(false);
                goodText.setSelected(false);
                passText.setSelected(true);
                failText.setSelected(false);
                xuebaCheck.setEnabled(false);
                xuebaCheck.setSelected(false);
                xuebaCheck.setImageResource(xuebaCheck.isSelected() ? R.drawable.kk_correct_score_xueba_check_on : R.drawable.kk_correct_score_xueba_check);
                workBean.setMarkerResultTag(0);
                workBean.setMarkerResultStatus(3);
                setCommitEnabled(true);
                break;
            case R.id.score_fail:
                excellentText.setSelected(false);
                goodText.setSelected(false);
                passText.setSelected(false);
                failText.setSelected(true);
                xuebaCheck.setEnabled(false);
                xuebaCheck.setSelected(false);
                xuebaCheck.setImageResource(xuebaCheck.isSelected() ? R.drawable.kk_correct_score_xueba_check_on : R.drawable.kk_correct_score_xueba_check);
                workBean.setMarkerResultTag(0);
                workBean.setMarkerResultStatus(4);
                setCommitEnabled(true);
                break;
            case R.id.score0_btn:
                // Both shortcuts only set the text. The score watcher then stores the value and
                // enables commit; they have no effect in level mode, where the score container is
                // hidden.
                scoreEdit.setText("0");
                break;
            case R.id.score100_btn:
                scoreEdit.setText(ToastUtils.formatScore(String.valueOf(workBean.getScoreSum())));
                break;
            case R.id.xueba_check_view:
                // The enabled state acts as the guard, so a disabled tag ignores taps on its row.
                if (xuebaCheck.isEnabled()) {
                    xuebaCheck.setSelected(!xuebaCheck.isSelected());
                    xuebaCheck.setImageResource(xuebaCheck.isSelected() ? R.drawable.kk_correct_score_xueba_check_on : R.drawable.kk_correct_score_xueba_check);
                    workBean.setMarkerResultTag(xuebaCheck.isSelected() ? 1 : 0);
                }
                break;
            case R.id.xueba_tip:
                //学霸提示
                ToastUtils.showDialog(this,
                        ToastUtils.getResString(R.string.kk_t_homework_correct_score_xueba_title),
                        ToastUtils.getResString(R.string.kk_t_homework_correct_score_xueba_msg),
                        ToastUtils.getResString(R.string.kk_i_know),
                        null, null, null,
                        true, true);
                break;
            case R.id.quick_comment:
                //快捷评语
                CorrectWorkScoreCommentDialog dialog = new CorrectWorkScoreCommentDialog(this);
                dialog.setListener(new CorrectWorkScoreCommentDialog.OnCommentSelectedListener() {
                    @Override
                    public void onCommentSelected(String comment) {
                        commentEdit.setText(comment);
                    }
                });
                dialog.show();
                break;
            case R.id.right_text:
                // Image answers that are neither annotated nor already have a corrected resource
                // trigger a confirmation first. Confirming commits anyway, and cancelling does
                // nothing.
                if (!fileAdapter.allAnswersCorrected()) {
                    ToastUtils.showDialog(this,
                            ToastUtils.getResString(R.string.kk_t_homework_correct_score_commit_allcorrected),
                            null,
                            ToastUtils.getResString(R.string.kk_sure),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSActionInstrumentation.onClickEventEnter(v, this);
                                    commitCorrections();
                                    NBSActionInstrumentation.onClickEventExit();
                                }
                            },
                            ToastUtils.getResString(R.string.kk_cancel),
                            null,
                            true, true);
                    // The early return skips the shared exit call at the end, so the exit is made
                    // here.
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                commitCorrections();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * With comeFrom 0 the dialog's confirm button leaves through exitWithoutConfirm; cancel keeps
     * the screen. Other callers leave straight away.
     */
    @Override
    public void onBackPressed() {
        if (comeFrom == 0) {
            ToastUtils.showDialog(CorrectWorkScoreActivity.this,
                    ToastUtils.getResString(R.string.kk_t_homework_correct_score_exit_tips),
                    ToastUtils.getResString(R.string.kk_t_homework_correct_score_exit_msg),
                    ToastUtils.getResString(R.string.kk_sure),
                    (v) -> exitWithoutConfirm(v),
                    ToastUtils.getResString(R.string.kk_cancel),
                    null,
                    true, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Calls the superclass directly so that leaving does not reopen the confirmation dialog this
     * class's onBackPressed would show.
     */
    private void exitWithoutConfirm(View v) {
        super.onBackPressed();
    }

    /**
     * Any result other than RESULT_OK, including a cancelled edit, is ignored, so data is only
     * read on success.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.verbose(tag, ">>onActivityResult," + resultCode + "," + data + " << ");
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }
        switch (requestCode) {
            case REQUEST_CODE_DOODLE:
                //涂鸭模式编辑
                CorrectWorkCommitBean commitBean = data.getParcelableExtra("answers");
                // The editor returns a bean in the same shape it was given, one answer wrapped in
                // a CorrectWorkCommitBean, so element 0 is the edited answer.
                CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean newAnswerRes = commitBean.getAnswerResourceVOS().get(0).getStudentAnswerResourceVO();
                //找到原先的
                CorrectWorkCommitBean.AnswerResourceVOSBean oldAnswer = null;

                for (CorrectWorkCommitBean.AnswerResourceVOSBean answerResourceVOSBean : workBean.getAnswerResourceVOS()) {
                    // The edited answer is matched to the original by the student resource id, and
                    // both of its resources are replaced in place. If no id matches, the result is
                    // dropped. showFilesDelayed then rebinds the list after the same delay as on first
                    // load.
                    if (answerResourceVOSBean.getStudentAnswerResourceVO().getId() == newAnswerRes.getId()) {
                        oldAnswer = answerResourceVOSBean;
                        break;
                    }
                }
                // Both the student resource, which may now carry an annotated file path, and the
                // corrected course resource are copied over, so the grid and the upload logic see
                // the edit.
                if (oldAnswer != null) {
                    oldAnswer.setStudentAnswerResourceVO(newAnswerRes);
                    oldAnswer.setCourseResourceVO(commitBean.getAnswerResourceVOS().get(0).getCourseResourceVO());
                }
                showFilesDelayed();
                break;
        }
    }

    /**
     * Grid adapter for the answer files. Thumbnails are chosen from the resource type, taps open a
     * file viewer, and image cells get an edit button that starts the annotation editor.
     */
    private class WorkFileAdapter extends ItemViewAdapter {

        /**
         * The static thumbnail size on CorrectWorkPageAdapter is computed only while it is 0, as a
         * third of the screen's short side minus 60 dp. If 60 dp is 180 px on a 1080 px side, each
         * cell is (1080-180)/3 = 300 px.
         */
        public WorkFileAdapter(Context context) {
            super(context);
            if (CorrectWorkPageAdapter.itemSize == 0) {
                CorrectWorkPageAdapter.itemSize = (AppConfig.screenShortSide - ToastUtils.dp2px(60)) / 3;
            }
        }

        /**
         * 所有图片答案都已经被批改过，才返回true
         */
        public boolean allAnswersCorrected() {
            // An empty list returns true. Non-image answers never block, since only image files
            // are expected to be graded visually.
            for (CorrectWorkCommitBean.AnswerResourceVOSBean answer : (java.util.List<CorrectWorkCommitBean.AnswerResourceVOSBean>) getItems()) {
                //只有图片类型需要一定检测是否被批过
                if (HomeworkFileAdapter.getFileType(answer.getStudentAnswerResourceVO().getUrl()) == 5
                        && answer.getCourseResourceVO() == null//没批改的话，这个是null
                        && TextUtils.isEmpty(answer.getStudentAnswerResourceVO().getCorrectedPath())) {//涂鸭的话有路径
                    return false;
                }
            }
            return true;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_correct_work_score_work_file_item;
        }

        @Override
        protected void bindItem(ViewHolder holder, Object item, int position) {
            bindAnswerItem(holder, (CorrectWorkCommitBean.AnswerResourceVOSBean) item, position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Sizes the thumbnail to the shared square cell size once per holder, not on every bind.
         */
        @NonNull
        @Override
        public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            final ViewHolder holder = super.createItemViewHolder(parent, viewType);
            ViewGroup.LayoutParams params = holder.getView(R.id.thumb).getLayoutParams();
            params.width = CorrectWorkPageAdapter.itemSize;
            params.height = CorrectWorkPageAdapter.itemSize;
            holder.getView(R.id.thumb).setLayoutParams(params);
            return holder;
        }

        /**
         * Picks the thumbnail from the student resource's type code, 0 to 9, which follow the same
         * numbering as getFileTypeCode. Other codes leave the recycled image in place.
         */
        protected void bindAnswerItem(ViewHolder holder, final CorrectWorkCommitBean.AnswerResourceVOSBean bean, int position) {
            final ImageView thumb = (ImageView) holder.getView(R.id.thumb);
            // The edit button is hidden first because holders are reused; only the image case
            // shows it again.
            holder.setVisible(R.id.edit, false);
            switch (bean.getStudentAnswerResourceVO().getType()) {
                case 0:
                    thumb.setImageResource(R.drawable.kk_excel2);
                    break;
                case 1:
                    thumb.setImageResource(R.drawable.kk_word2);
                    break;
                case 2:
                    thumb.setImageResource(R.drawable.kk_ppt2);
                    break;
                case 3:
                    thumb.setImageResource(R.drawable.kk_txt2);
                    break;
                case 4:
                    thumb.setImageResource(R.drawable.kk_pdf2);
                    break;
                case 5:
                    //图片类型
                    String url;
                    // Display priority is the local annotated file, then the corrected resource's
                    // url, then the student's original upload. openAnswerFile uses the same order.
                    if (!TextUtils.isEmpty(bean.getStudentAnswerResourceVO().getCorrectedPath())) {
                        url = bean.getStudentAnswerResourceVO().getCorrectedPath();
                    } else if (bean.getCourseResourceVO() != null && !TextUtils.isEmpty(bean.getCourseResourceVO().getUrl())) {
                        url = bean.getCourseResourceVO().getUrl();
                    } else {
                        url = bean.getStudentAnswerResourceVO().getUrl();
                    }
                    ImageLoader.loadGif(context, url, CorrectWorkPageAdapter.itemSize, CorrectWorkPageAdapter.itemSize, thumb);
                    holder.setVisible(R.id.edit, true);
                    break;
                case 6:
                    thumb.setImageResource(R.drawable.kk_video2);
                    break;
                case 7:
                    thumb.setImageResource(R.drawable.kk_voice2);
                    break;
                case 8:
                    thumb.setImageResource(R.drawable.kk_zip2);
                    break;
                case 9:
                    thumb.setImageResource(R.drawable.kk_unknow2);
                    break;
                default:
                    break;
            }
            // Listeners are set again on every bind so a reused holder always refers to the
            // current bean.
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    openAnswerFile(v, bean);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.getView(R.id.edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The single answer is wrapped in a new commit bean, the shape
                    // onActivityResult unpacks from the "answers" extra. The adapter's context is
                    // the activity passed in, which is why the Activity cast and the result
                    // callback work.
                    final CorrectWorkCommitBean answers = new CorrectWorkCommitBean();
                    answers.getAnswerResourceVOS().add(bean);
                    Intent intent = new Intent(context, DoodleEditActivity.class);
                    intent.putExtra("answers", answers);
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_DOODLE);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        /**
         * Images open in an in-app browser over all image answers. Other files open from the local
         * course folder, or are downloaded first when no local copy exists.
         */
        private void openAnswerFile(View view, final CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
            // The branch follows the extension of the original upload url, not the stored type
            // code used for thumbnails.
            final int fileTypeCode = getFileTypeCode(bean.getStudentAnswerResourceVO().getUrl());
            if (fileTypeCode == 5) {
                //打开图片
                final ArrayList<String> images = new ArrayList<>();
                // The start position is 0 unless the tapped answer's display url is an image and
                // is found in the list. With items [document, image A, image B], tapping B gives
                // the list [A, B] and a start position of 1.
                int index = 0;
                for (Object item : items) {
                    CorrectWorkCommitBean.AnswerResourceVOSBean answer = (CorrectWorkCommitBean.AnswerResourceVOSBean) item;
                    String url;
                    if (!TextUtils.isEmpty(answer.getStudentAnswerResourceVO().getCorrectedPath())) {
                        url = answer.getStudentAnswerResourceVO().getCorrectedPath();
                    } else if (answer.getCourseResourceVO() != null
                            && !TextUtils.isEmpty(answer.getCourseResourceVO().getUrl())) {
                        url = answer.getCourseResourceVO().getUrl();
                    } else {
                        url = answer.getStudentAnswerResourceVO().getUrl();
                    }
                    // Only display urls whose extension maps to an image are added, so non-image
                    // answers never shift the positions.
                    if (getFileTypeCode(url) == 5) {
                        images.add(url);
                        if (answer == bean || answer.equals(bean)) {
                            index = images.indexOf(url);
                        }
                    }
                }
                ImageBrowser.with(context).setImageList(images)
                        .setStartPosition(index)
                        .setShowIndicator(true)
                        .setLoadingLayout(R.layout.kk_circle_progress_layout)
                        .setImageLoader(new ImageBrowserLoader() {
                            @Override
                            public void load(Context context, String url, ImageView imageView, final View placeholder, final LoadCallback callback) {
                                // Loading as a bitmap is what lets the raw listener cast the
                                // resource to Bitmap in onResourceReady.
                                com.bumptech.glide.Glide.with(context)
                                        .asBitmap()
                                        .load(url)
                                        .listener(new RequestListener() {
                                            @Override
                                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                                return onBitmapReady((Bitmap) resource, model, target, dataSource, isFirstResource);
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                                // Both callbacks hide the placeholder and report to
                                                // the browser. They return false so Glide still sets
                                                // or clears the target image itself.
                                                if (placeholder != null) {
                                                    placeholder.setVisibility(View.GONE);
                                                }
                                                if (callback != null) {
                                                    callback.onFailed();
                                                }
                                                return false;
                                            }

                                            public boolean onBitmapReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                if (placeholder != null) {
                                                    placeholder.setVisibility(View.GONE);
                                                }
                                                if (callback != null) {
                                                    callback.onSuccess();
                                                }
                                                // Each shown bitmap is cached once as a full-quality
                                                // JPEG in the course folder. The file is named from
                                                // the first 16 hex characters of the url's MD5; an
                                                // existing file is not overwritten.
                                                if (resource != null) {
                                                    //如果cache中没有的话，就保存起来
                                                    final String fileName = AppConfig.courseDir + Md5Util.md5Lower16(url) + ".jpg";
                                                    File file = new File(fileName);
                                                    if (!file.exists()) {
                                                        ToastUtils.saveBitmap(resource, AppConfig.courseDir + Md5Util.md5Lower16(url) + ".jpg", Bitmap.CompressFormat.JPEG, 100);
                                                    }
                                                }
                                                return false;
                                            }
                                        })
                                        .into(imageView);
                            }
                        })
                        .setOnLongClickListener(new OnImageLongClickListener() {
                            // Long press, click and page change are left without app behaviour;
                            // the page listener only runs the tracing calls.
                            @Override
                            public void onLongClick(Activity activity, ImageView imageView, int position, String url) {
                            }
                        })
                        .setOnClickListener(new OnImageClickListener() {
                            @Override
                            public void onClick(Activity activity, ImageView imageView, int position, String url) {

                            }
                        })
                        .setOnPageSelectedListener(new OnPageSelectedListener() {
                            @Override
                            public void onPageSelected(int position) {
                                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                                NBSActionInstrumentation.onPageSelectedExit();
                            }
                        })
                        .setShowTopBar(false)
                        .show(view);
            } else if (!TextUtils.isEmpty(bean.getStudentAnswerResourceVO().getUrl())) {
                // The local name is derived from the url, so the existence check and the download
                // agree on one path in the course folder.
                String saveName = FileDownloadActivity.getFileNameFromUrl(bean.getStudentAnswerResourceVO().getUrl());
                File file = new File(AppConfig.courseDir, saveName);
                if (!file.exists()) {
                    // 下载
                    FileDownloadActivity.start(context, toCourseFile(bean.getStudentAnswerResourceVO()));
                } else {
                    // Office, text and PDF files open in the document viewer; video, audio,
                    // archives and unknown types go to the screen for files that cannot be
                    // displayed.
                    if (isDocumentFile(bean.getStudentAnswerResourceVO())) {
                        FileDisplayActivity.start(context, file.getPath(), bean.getStudentAnswerResourceVO().getResourceName());
                    } else {
                        FileCantDisplayActivity.start(context, toCourseFile(bean.getStudentAnswerResourceVO()), file.getPath());
                    }
                }
            }
        }

        /**
         * True for codes 0 to 4 only, the office, text and PDF group of getFileTypeCode.
         */
        public boolean isDocumentFile(CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean bean) {
            int typeCode = getFileTypeCode(bean.getUrl());

            //是否是文档类型
            if (typeCode == 3 || typeCode == 4 || typeCode == 2 || typeCode == 1 || typeCode == 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Maps a file extension to the type codes 0 to 9; anything unlisted is 9. The comparison
         * is exact and case-sensitive, so "JPG" gives 9, while "xml" is grouped with the
         * spreadsheet code 0.
         */
        public int getFileTypeCode(String fullName) {
            String fileType = ToastUtils.getFileExtension(fullName);
            if (fileType.equals("xlsx") || fileType.equals("xls") || fileType.equals("xml")) {
                return 0;
            } else if (fileType.equals("docx") || fileType.equals("doc")) {
                return 1;
            } else if (fileType.equals("ppt") || fileType.equals("pptx")) {
                return 2;
            } else if (fileType.equals("txt")) {
                return 3;
            } else if (fileType.equals("pdf")) {
                return 4;
            } else if (fileType.equals("jpg") || fileType.equals("jpeg") || fileType.equals("png")) {
                return 5;
            } else if (fileType.equals("mp4")) {
                return 6;
            } else if (fileType.equals("mp3")) {
                return 7;
            } else if (fileType.equals("zip") || fileType.equals("rar")) {
                return 8;
            } else {
                return 9;
            }
        }

        /**
         * Builds the download description from the student's upload: its size, display name and
         * url.
         */
        private CourseFile toCourseFile(CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean bean) {
            CourseFile courseFile = new CourseFile();
            courseFile.fileSize = bean.getFileSize();
            courseFile.fileName = bean.getResourceName();
            courseFile.fileUrl = bean.getUrl();
            return courseFile;
        }
    }

    /**
     * Every answer is handed to uploadAnswerFile first. The final check covers the case where none
     * of them triggered a submit, such as when no answer is corrected.
     */
    private void commitCorrections() {
        // The loading dialog is closed by checkUploadsAndSubmit whenever an answer failed to upload,
        // and again when the submit finishes.
        showLoadingCancelable(getString(R.string.kk_advice_committing), true, false);

        //分别上传每个批改文件
        for (CorrectWorkCommitBean.AnswerResourceVOSBean answer : workBean.getAnswerResourceVOS()) {
            uploadAnswerFile(answer);
        }

        //检查所有批改文件的上传情况
        checkUploadsAndSubmit();

    }

    /**
     * Sets uploadTag to 1 (ready) or 2 (failed) on each corrected answer and then re-runs the
     * submit check. Answers not flagged as corrected are skipped and never block.
     */
    private void uploadAnswerFile(final CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
        if (bean == null) {
            return;
        }

        if (!bean.getStudentAnswerResourceVO().isCorrected()) {
            return;
        }

        // Annotated images must be uploaded; their local file is sent through an upload token and
        // uploadCorrectedFile.
        if (!TextUtils.isEmpty(bean.getStudentAnswerResourceVO().getCorrectedPath())) {
            //有涂鸭之后的，需要上传
            File answerFile = new File(bean.getStudentAnswerResourceVO().getCorrectedPath());
            // A missing local file is marked failed at once, which closes the loading dialog and
            // stops the submit.
            if (!answerFile.exists()) {
                AppLog.debug("qqq", "file not exist");
                //文件不存在，先失败
                bean.getStudentAnswerResourceVO().setUploadTag(2);

                checkUploadsAndSubmit();
            } else {
                // The token is requested for the file's own name; on failure the answer is marked
                // 2, the message is shown and the check closes the loading dialog.
                ApiClient.init().getUploadToken(answerFile.getName(), new RequestCallback<OssBack>() {
                    @Override
                    public void onSuccess(@NonNull OssBack data) {
                        uploadCorrectedFile(data, answerFile, bean);
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        bean.getStudentAnswerResourceVO().setUploadTag(2);
                        ToastUtils.showToast(message);
                        checkUploadsAndSubmit();
                    }
                });
            }
        } else if (bean.getCourseResourceVO() != null && !TextUtils.isEmpty(bean.getCourseResourceVO().getUrl())) {
            //批改的文件，已经上传啦
            bean.getStudentAnswerResourceVO().setUploadTag(1);
            // A corrected resource that already has a url counts as uploaded; no network call is
            // made.
            checkUploadsAndSubmit();
        } else {
            //其他的类型，文档之类的
            bean.getStudentAnswerResourceVO().setUploadTag(1);
            checkUploadsAndSubmit();
        }
    }

    /**
     * Uploads one annotated file. On success the answer's corrected course resource is created
     * when absent and pointed at the returned path and the file's size.
     */
    private void uploadCorrectedFile(OssBack oss, final File file, final CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
        OssUploader.upload(oss, file, new OssUploader.UploadCallback() {
            @Override
            public void onProgress(long total, long uploaded) {
            }

            @Override
            public void onSuccess(String filePath) {
                AppLog.debug("upload2", "upload success => " + filePath);
                //上传成功
                bean.getStudentAnswerResourceVO().setUploadTag(1);
                // An answer annotated for the first time has no course resource yet, so one is
                // created to carry the uploaded url.
                if (bean.getCourseResourceVO() == null) {
                    bean.setCourseResourceVO(new CorrectWorkCommitBean.AnswerResourceVOSBean.CourseResourceVOBean());
                }
                bean.getCourseResourceVO().setUrl(filePath);
                bean.getCourseResourceVO().setFileSize(file.length());

                checkUploadsAndSubmit();
            }

            @Override
            public void onFailure(String message) {
                // A failed upload marks the answer 2 and shows the message; the check then stops
                // the submit and closes the loading dialog.
                bean.getStudentAnswerResourceVO().setUploadTag(2);
                ToastUtils.showToast(message);
                checkUploadsAndSubmit();
            }
        });
    }

    /**
     * 通过所有的 批改确认 uploadTag=1， 同意提交
     */
    private void checkUploadsAndSubmit() {
        // Only answers marked isCorrected are checked. Any of them whose uploadTag is not 1
        // (failed with 2, or not set yet) blocks the submit; a failed one also closes the loading dialog. If no
        // answer is corrected, the first check submits at once.
        boolean allPathUploaded = true;
        //检查所有批改的上传情况
        for (CorrectWorkCommitBean.AnswerResourceVOSBean item : workBean.getAnswerResourceVOS()) {
            //只有已经批改过，才需要检测是否上传啦
            if (item.getStudentAnswerResourceVO().isCorrected()) {
                if (item.getStudentAnswerResourceVO().getUploadTag() != 1) {
                    allPathUploaded = false;
                    if (item.getStudentAnswerResourceVO().getUploadTag() == 2) {
                        dismissLoading();
                    }
                    break;
                }
            }
        }
        // Logs whether every corrected answer was uploaded and whether a submit request is already
        // in flight.
        AppLog.verbose(tag, "checkUploadState suc:" + allPathUploaded + ",reqing:" + committing);
        // Example with two corrected answers that have no annotation: the first sets tag 1 and
        // checks, but the second is still unset, so nothing is sent. The second sets tag 1 and
        // submits, and the last check in commitCorrections finds committing true and skips.
        if (allPathUploaded && !committing) {
            committing = true;
            // Status 2 is the value onCreate treats as already graded when the screen is opened
            // again.
            workBean.setStatus(2);
            workBean.setComment(commentEdit.getText().toString());
            ApiClient.init().commitCorrectWork(workBean, new RequestCallback<Object>() {
                @Override
                public void onSuccess(@NonNull Object data) {
                    committing = false;
                    dismissLoading();
                    ToastUtils.showToast(R.string.kk_t_homework_correct_score_commit_suc);
                    ToastUtils.hideKeyboard(CorrectWorkScoreActivity.this, commentEdit);
                    ToastUtils.hideKeyboard(CorrectWorkScoreActivity.this, scoreEdit);
                    // An empty RESULT_OK intent tells the caller the grading was saved before this
                    // screen closes.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }

                @Override
                public void onError(String errorCode, String message) {
                    // Clearing the flag on error lets the teacher press commit again, which
                    // re-runs the uploads and the check.
                    committing = false;
                    dismissLoading();
                    ToastUtils.showToast(message);
                }
            });
        }
    }

    /**
     * Records the key press for tracing, then keeps the default key handling, so back still
     * reaches onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides only wrap the superclass calls with tracing start and end markers.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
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
