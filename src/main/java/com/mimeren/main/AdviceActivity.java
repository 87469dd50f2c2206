/*
 * Runs a feedback form: up to 200 characters of text, an optional single image, an optional
 * contact string and one of three categories. The submit button is enabled only while there is
 * text or an image, as recomputed by updateSubmitState. Submitting opens a loading dialog. Without
 * an image, submitAdvice sends the text directly. With an image, the file name is used to get an
 * upload token, OssUploader sends the file, and the returned value is submitted as the image. The
 * come_way extra read in onCreate travels unchanged into every submission.
 */
package com.mimeren.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.opencommon.bean.OssBack;
import com.luck.picture.lib.entity.LocalMedia;
import com.mimeren.R;
import com.mimeren.widget.EmojiInputFilter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.prefs.ImageLoader;
import app.ui.ImagePicker;
import app.ui.SimpleTextWatcher;

import upload.OssUploader;

import java.io.File;
import java.util.List;

@NBSInstrumented
public class AdviceActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Intent key for the entry-point value; start puts it and onCreate reads it, defaulting to 0.
     */
    public static final String EXTRA_COME_WAY = "come_way";
    /**
     * Sent as-is with every submission.
     */
    private int comeWay;
    private TextView textNumView;
    private EditText contentEdit;
    private EditText contactEdit;
    private ImageView addImageView;
    private ImageView deleteImageView;
    private ImagePicker mediaPicker;
    /**
     * Local path of the chosen image. The empty string means no image, and both updateSubmitState
     * and submit test for it.
     */
    private String imagePath = "";
    /**
     * Category rows. Row 1 starts selected, onClick keeps exactly one selected, and submitAdvice
     * maps the selection to type 1, 2 or 3.
     */
    private LinearLayout type1View, type2View, type3View;
    private ImageView type1Icon, type2Icon, type3Icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_advice_activity);
        comeWay = getIntent().getIntExtra(EXTRA_COME_WAY, 0);
        hideBottomLine();
        setRightTextSize(16);
        setRightTextRes(R.string.kk_commit);
        setRightTextColor(this.getResources().getColor(R.color.kk_999999));
        // Submit starts disabled and grey. updateSubmitState enables it once there is content or an image.
        setRightTextEnabled(false);
        setRightTextClickListener(this::onSubmitClick);
        textNumView = findViewById(R.id.text_num);
        contactEdit = findViewById(R.id.contact_edit);

        contentEdit = findViewById(R.id.edit);
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // updateSubmitState only recomputes the submit state here. It does not rebuild views.
                updateSubmitState();
                // Example: 37 typed characters show "37/200".
                textNumView.setText(s.length() + "/200");
                // The LengthFilter stops input at 200, so the counter takes the kk_FD5633 colour
                // only when the limit is reached exactly.
                if (s.length() >= 200) {
                    textNumView.setTextColor(AdviceActivity.this.getResources().getColor(R.color.kk_FD5633));
                } else {
                    textNumView.setTextColor(AdviceActivity.this.getResources().getColor(R.color.kk_999999));
                }
            }
        });
        // Filters run in array order, so the 200-character cap applies to text that has already
        // passed the emoji filter.
        contentEdit.setFilters(new InputFilter[]{new EmojiInputFilter(), new InputFilter.LengthFilter(200)});

        addImageView = findViewById(R.id.img_add);
        deleteImageView = findViewById(R.id.img_del);
        addImageView.setOnClickListener(this::onAddImageClick);
        deleteImageView.setOnClickListener(this::onDeleteImageClick);
        mediaPicker = new ImagePicker(this);
        // Crop is off, so the picked file is uploaded as chosen.
        mediaPicker.setCropEnabled(false);
        mediaPicker.setPickCallback(new ImagePicker.PickCallback() {
            @Override
            public void onResult(List<LocalMedia> medias) {
                // Only the first picked item is used; a null or empty list changes nothing.
                if (medias != null && medias.size() > 0) {
                    LocalMedia media = medias.get(0);
                    showSelectedImage(media);
                }
            }

            @Override
            public void onNoResult() {
                // nop
            }

            @Override
            public void onStatus(int stateCode) {
                // nop
            }
        });

        type1Icon = findViewById(R.id.type1_icon);
        type1View = findViewById(R.id.type_view1);
        type2Icon = findViewById(R.id.type2_icon);
        type2View = findViewById(R.id.type_view2);
        type3Icon = findViewById(R.id.type3_icon);
        type3View = findViewById(R.id.type_view3);

        // Category 1 is preselected, so there is always a selection for submitAdvice to map.
        type1View.setSelected(true);
        type1View.setOnClickListener(this);
        type2View.setOnClickListener(this);
        type3View.setOnClickListener(this);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onSubmitClick(View v) {
        submit();
    }

    private void onAddImageClick(View v) {
        pickImage();
    }

    /**
     * Removes the chosen image. The empty string is the "no image" value that updateSubmitState and submit
     * check.
     */
    private void onDeleteImageClick(View v) {
        addImageView.setImageResource(R.drawable.kk_advice_img_add);
        deleteImageView.setVisibility(View.GONE);
        imagePath = "";
        updateSubmitState();
    }

    /**
     * Launch helper; the given type becomes comeWay on the new screen.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, AdviceActivity.class);
        intent.putExtra(EXTRA_COME_WAY, type);
        context.startActivity(intent);
    }

    private void updateSubmitState() {
        // Example: no text but an image enables submit; clearing both disables it again and
        // switches the label to kk_999999.
        boolean submitEnabled = contentEdit.getText().length() > 0 || !TextUtils.isEmpty(imagePath);
        setRightTextEnabled(submitEnabled);
        setRightTextColor(getResources().getColor(submitEnabled ? R.color.kk_333333 : R.color.kk_999999));
    }

    @Override
    protected void onKeyboardShown() {
        textNumView.setVisibility(View.VISIBLE);
        // The counter is refreshed here too, because the text watcher updates it only when the
        // text changes.
        textNumView.setText(contentEdit.getText().length() + "/200");
        if (contentEdit.getText().length() >= 200) {
            textNumView.setTextColor(getResources().getColor(R.color.kk_FD5633));
        } else {
            textNumView.setTextColor(getResources().getColor(R.color.kk_999999));
        }
    }

    @Override
    protected void onKeyboardHidden() {
        contentEdit.clearFocus();
        // INVISIBLE rather than GONE keeps the counter's space in the layout, so the form does not
        // shift.
        textNumView.setVisibility(View.INVISIBLE);
    }

    private void pickImage() {
        mediaPicker.openPicker();
    }

    private void showSelectedImage(LocalMedia media) {
        // Replaces any earlier choice; the add button shows the preview and the delete button
        // appears.
        imagePath = media.getPath();
        ImageLoader.loadPoster(this, imagePath, addImageView);
        deleteImageView.setVisibility(View.VISIBLE);
        updateSubmitState();
    }

    private void submit() {
        ToastUtils.hideKeyboard(this);
        // The loading dialog stays up until a success, error or missing-file path dismisses it.
        showLoadingCancelable(getString(R.string.kk_advice_committing), true, false);
        if (TextUtils.isEmpty(imagePath)) {
            // Without an image, the empty imagePath is passed on and submitAdvice turns it into
            // null.
            submitAdvice(contentEdit.getText().toString(), imagePath, contactEdit.getText().toString());
        } else {
            uploadImage(imagePath);
        }
    }

    private void uploadImage(String path) {
        // submit calls this only with a non-empty path.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        // A path that no longer points to a file ends the submission with the upload-fail toast.
        if (!file.exists()) {
            AppLog.debug("qqq", "file not exist");
            ToastUtils.showToast(R.string.kk_upload_fail);
            dismissLoading();
            return;
        }

        final String fileName = file.getName();
        // The token is requested for the file's name; its OssBack result configures the actual
        // upload.
        ApiClient.init().getUploadToken(fileName,
                new RequestCallback<OssBack>() {
                    @Override
                    public void onSuccess(@NonNull OssBack result) {
                        uploadImageFile(result, file);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        ToastUtils.showToast(R.string.kk_upload_fail);
                        dismissLoading();
                    }
                });
    }

    private void uploadImageFile(final OssBack config, final File file) {
        OssUploader.upload(config, file, new OssUploader.UploadCallback() {
            @Override
            public void onSuccess(String result) {
                AppLog.debug(tag, "upload success => " + result);
                // An empty result only dismisses the loading dialog; no feedback is sent.
                if (TextUtils.isEmpty(result)) {
                    dismissLoading();
                    return;
                }

                // The uploader's result string replaces the local path as the feedback's image
                // value.
                submitAdvice(contentEdit.getText().toString(), result, contactEdit.getText().toString());
                if (mediaPicker != null) {
                    // The picker cache is cleared only after a successful upload has been handed
                    // to submitAdvice.
                    mediaPicker.clearCache();
                }
            }

            @Override
            public void onFailure(String msg) {
                // runOnUiThread moves the toast and the dialog dismissal onto the UI thread.
                runOnUiThread(this::showUploadFailed);
            }

            private void showUploadFailed() {
                ToastUtils.showToast(R.string.kk_upload_fail);
                dismissLoading();
            }

            @Override
            public void onProgress(long progress, long total) {
            }
        });
    }

    private void submitAdvice(final String content, final String img, final String contact) {
        // Empty content or image become null, while contact is sent exactly as typed, even when
        // empty.
        final String contentValue = TextUtils.isEmpty(content) ? null : content;
        final String imgValue = TextUtils.isEmpty(img) ? null : img;
        // Type 1 is the fallback when neither row 2 nor row 3 is selected.
        int type = 1;
        if (type2View.isSelected()) {
            type = 2;
        } else if (type3View.isSelected()) {
            type = 3;
        }

        ApiClient.init().submitFeedback(contentValue, imgValue, contact, type, comeWay,
                new RequestCallback<Object>() {
                    @Override
                    public void onSuccess(@NonNull Object result) {
                        ToastUtils.showToast(R.string.kk_advice_commit_success);
                        dismissLoading();
                        // Only success closes the screen; on error the form keeps its input for
                        // another try.
                        finish();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        ToastUtils.showToast(msg);
                        dismissLoading();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the picker deliver its result to the PickCallback set in onCreate.
        mediaPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Each case selects its own row and clears the other two, so exactly one category stays
        // selected.
        switch (view.getId()) {
            case R.id.type_view1:
                type1View.setSelected(true);
                type2View.setSelected(false);
                type3View.setSelected(false);
                break;
            case R.id.type_view2:
                type1View.setSelected(false);
                type2View.setSelected(true);
                type3View.setSelected(false);
                break;
            case R.id.type_view3:
                type1View.setSelected(false);
                type2View.setSelected(false);
                type3View.setSelected(true);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to the tracing library before the normal handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit _nbs_trace;
@Override
    protected void onRestart() {
        // Restart, resume, start and stop each call the tracing library's begin/end or state
        // methods around the super call.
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
