/*
 * Lets a student build and send the answer file list for one assignment. answers is the one list
 * that the adapter shows, the picker appends to and submit sends. Entries made from already
 * submitted CourseResourceBeans are marked uploaded; picked LocalMedia entries are not. Commit
 * sets committing, disables the button and runs uploadNext, which uploads one file at a time
 * (getUploadToken, then OssUploader.upload) and calls itself again after each success until no
 * entry is left to upload, then calls submit. Every failure ends in onCommitFailed, which enables
 * the button again; entries already uploaded stay marked, so a retry uploads only the rest.
 */
package com.mimeren.main.homework.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CourseResourceBean;
import com.kk.common.bean.MyHomeworkCommitBean;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.opencommon.bean.OssBack;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.mimeren.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapter.ItemViewAdapter;
import adapter.ViewHolder;
import app.ui.ImagePicker;
import upload.OssUploader;

/**
 * 提交作业：the student's answer files for one assignment. Files already submitted are listed
 * first; picked images are added below them. Commit uploads every new file (upload token, then
 * OSS), then submits the whole list with submitHomeworkAnswer and returns RESULT_OK.
 */
public class MyHomeworkCommitActivity extends BaseTitleActivity {

    /**
     * Intent keys written by start and read back in onCreate.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TIME = "time";
    private static final String EXTRA_TEACHERS = "teachers";
    private static final String EXTRA_ASSIGNMENT_ID = "schoolAssignmentId";
    private static final String EXTRA_ANSWERS = "answers";
    /**
     * The cap counts already submitted files as well as picked ones.
     */
    private static final int MAX_FILES = 9;

    private int schoolAssignmentId;
    private final List<MyHomeworkCommitBean.CommitAnswer> answers = new ArrayList<>();
    private AnswerAdapter adapter;
    private ImagePicker picker;
    private TextView commitView;
    /**
     * Set from the start of a commit until its success or failure; it blocks a second commit and
     * row deletes while uploads run.
     */
    private boolean committing;

    /**
     * Opens the screen for a result; context must be an Activity. answers are the files already
     * submitted (may be empty).
     */
    public static void start(Context context, CharSequence title, CharSequence time, CharSequence teachers,
                             int schoolAssignmentId, ArrayList<CourseResourceBean> answers, int requestCode) {
        // The cast needs an Activity so the result reaches the caller through
        // startActivityForResult with requestCode.
        Intent intent = new Intent(context, MyHomeworkCommitActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TIME, time);
        intent.putExtra(EXTRA_TEACHERS, teachers);
        intent.putExtra(EXTRA_ASSIGNMENT_ID, schoolAssignmentId);
        // A null list is read back as null, and onCreate then starts with no submitted files.
        intent.putParcelableArrayListExtra(EXTRA_ANSWERS, answers);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_my_homework_commit);
        setTitle(R.string.kk_my_homework_commit_title);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing.
        schoolAssignmentId = intent.getIntExtra(EXTRA_ASSIGNMENT_ID, 0);
        ((TextView) findViewById(R.id.commit_name)).setText(intent.getCharSequenceExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.commit_time)).setText(intent.getCharSequenceExtra(EXTRA_TIME));
        ((TextView) findViewById(R.id.commit_teachers)).setText(getString(R.string.kk_my_homework_commit_teachers,
                intent.getCharSequenceExtra(EXTRA_TEACHERS)));

        ArrayList<CourseResourceBean> submitted = intent.getParcelableArrayListExtra(EXTRA_ANSWERS);
        if (submitted != null) {
            for (CourseResourceBean bean : submitted) {
                // These entries already have their server resource, so uploadNext skips them and
                // never needs their LocalMedia.
                MyHomeworkCommitBean.CommitAnswer answer = new MyHomeworkCommitBean.CommitAnswer(bean);
                // Already on the server: nothing to upload.
                answer.setUploadFinished(true);
                answers.add(answer);
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.commit_files);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AnswerAdapter(this);
        recyclerView.setAdapter(adapter);
        // setItems is called again after each change to answers (pick, delete) to refresh the
        // rows.
        adapter.setItems(answers);

        picker = new ImagePicker(this);
        picker.setCropEnabled(false);
        // Several images in one pick, with no crop step.
        picker.setSelectionMode(PictureConfig.MULTIPLE);
        picker.setPickCallback(new ImagePicker.PickCallback() {
            @Override
            public void onStatus(int status) {
            }

            @Override
            public void onResult(List<LocalMedia> list) {
                for (LocalMedia media : list) {
                    // Example: with 7 files listed and 4 picked, the first 2 are added and the
                    // other 2 are dropped, so the list stays at MAX_FILES.
                    if (answers.size() < MAX_FILES) {
                        answers.add(new MyHomeworkCommitBean.CommitAnswer(media));
                    }
                }
                adapter.setItems(answers);
            }

            @Override
            public void onNoResult() {
            }
        });
        findViewById(R.id.commit_add).setOnClickListener(v -> pickImages());

        commitView = (TextView) findViewById(R.id.commit_submit);
        commitView.setOnClickListener(v -> commit());
    }

    private void pickImages() {
        if (answers.size() >= MAX_FILES) {
            ToastUtils.showToast(getString(R.string.kk_my_homework_commit_max, MAX_FILES));
            return;
        }
        // Example: with 6 files listed, the picker allows 3 more.
        picker.setMaxSelectNum(MAX_FILES - answers.size());
        picker.openPicker();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on so the picker can deliver the pick to onResult.
        picker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With no file nothing is sent.
     */
    private void commit() {
        if (committing) {
            return;
        }
        if (answers.isEmpty()) {
            ToastUtils.showToast(R.string.kk_my_homework_commit_empty);
            return;
        }
        committing = true;
        // The button stays disabled until the activity finishes after a successful submit, or
        // onCommitFailed runs.
        commitView.setEnabled(false);
        showLoading(getString(R.string.kk_advice_committing));
        uploadNext();
    }

    /**
     * Uploads the files one after another; when none is left the answer is submitted.
     */
    private void uploadNext() {
        // Each call scans from the start for the first entry not yet uploaded. The return after
        // starting its upload keeps one request in flight at a time, and the success callback
        // calls uploadNext again for the next entry.
        for (final MyHomeworkCommitBean.CommitAnswer answer : answers) {
            if (answer.isUploadFinished()) {
                continue;
            }
            // Only picked entries get here, since submitted ones were marked uploaded in onCreate.
            final File file = new File(answer.getLocalMedia().getPath());
            ApiClient.init().getUploadToken(file.getName(), new RequestCallback<OssBack>() {
                @Override
                public void onSuccess(@NonNull OssBack oss) {
                    OssUploader.upload(oss, file, new OssUploader.UploadCallback() {
                        @Override
                        public void onSuccess(String url) {
                            // The uploaded URL is stored on the entry so submit sends it, and
                            // marking it finished makes the next scan skip it.
                            answer.setUrl(url);
                            answer.setUploadFinished(true);
                            uploadNext();
                        }

                        @Override
                        public void onFailure(String error) {
                            // An upload failure shows a fixed message, and the chain stops until
                            // commit is pressed again.
                            onCommitFailed(getString(R.string.kk_my_homework_commit_upload_fail));
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize) {
                        }
                    });
                }

                @Override
                public void onError(String code, String message) {
                    // A token error shows the server's message, if any.
                    onCommitFailed(message);
                }
            });
            return;
        }
        // Reached only when no entry is left to upload, including on the first call when every
        // file was submitted earlier.
        submit();
    }

    private void submit() {
        MyHomeworkCommitBean bean = new MyHomeworkCommitBean();
        bean.setSchoolAssignmentId(schoolAssignmentId);
        // A copy of the list is sent, old and new files together, under this assignment id.
        bean.setStudentAnswerResourceVOs(new ArrayList<>(answers));
        ApiClient.init().submitHomeworkAnswer(bean, new RequestCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object data) {
                dismissLoading();
                committing = false;
                ToastUtils.showToast(R.string.kk_my_homework_commit_suc);
                // The caller receives RESULT_OK for its requestCode.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String code, String message) {
                onCommitFailed(message);
            }
        });
    }

    /**
     * Clears the commit state so commit can be pressed again; an empty message shows no toast.
     */
    private void onCommitFailed(String message) {
        dismissLoading();
        committing = false;
        commitView.setEnabled(true);
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(message);
        }
    }

    /**
     * One row per answer file: icon, name and a delete button (not while committing).
     */
    private class AnswerAdapter extends ItemViewAdapter<MyHomeworkCommitBean.CommitAnswer> {

        AnswerAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_my_homework_commit_item;
        }

        @Override
        protected void bindItem(ViewHolder holder, final MyHomeworkCommitBean.CommitAnswer item, int position) {
            String name = item.getResourceName();
            // Uploaded or submitted entries get their icon from the URL, picked ones from the
            // name.
            holder.setImageResource(R.id.file_icon, CourseResourceAdapter.getFileIcon(
                    item.getUrl() != null ? item.getUrl() : name));
            holder.setText(R.id.file_name, name);
            holder.setOnClickListener(R.id.file_delete, v -> {
                // Deletes are ignored while committing, so the list uploadNext walks does not
                // change during the chain.
                if (!committing) {
                    answers.remove(item);
                    setItems(answers);
                }
            });
        }
    }
}
