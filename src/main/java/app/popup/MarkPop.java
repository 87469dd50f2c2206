/*
 * Prompt asking whether to save annotations made on courseware, shown with a preview picture. The
 * role passed to the constructor picks the tip text in initView. Save and don't-save tell
 * Callback2 and then dismiss; close only dismisses. The preview comes either from a URL through
 * ImageLoader or from a local file decoded at reduced size, and a bitmap decoded from a file is
 * recycled in onDismiss.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

import base.BasePopup;
import app.prefs.ImageLoader;
import res.R;
import util.Logger;
import util.UiUtils;

/**
 * 课件批注保存提示弹框
 */
@NBSInstrumented
public class MarkPop extends BasePopup {

    private ImageView closeButton;
    private ImageView pictureView;
    private View dontSaveView;
    private View saveView;
    private TextView markTipText;
    private Callback2 callback;
    private Role role;
    /**
     * Set only by loadImage(File); this popup owns it and recycles it on dismiss, so the preview
     * bitmap must not be used after that.
     */
    private Bitmap bitmap;

    public MarkPop(Context context, Role role) {
        super(context);
        this.role = role;
    }

    @Override
    public int getWidth() {
        return UiUtils.dp(300f);
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_imp_pop;
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    protected void initView() {
        closeButton = findView(R.id.im_close);
        pictureView = findView(R.id.im_pic);
        dontSaveView = findView(R.id.tv_dont_save);
        saveView = findView(R.id.tv_save);
        markTipText = findView(R.id.tv_mark_tip);
        // Any role other than TEACHER, including null, gets the student text.
        if (role == Role.TEACHER) {
            markTipText.setText(R.string.op_teacher_mark);
        } else {
            markTipText.setText(R.string.op_student_mark);
        }

        closeButton.setOnClickListener(view -> onCloseClick(view));
        dontSaveView.setOnClickListener(view -> onDontSaveClick(view));
        saveView.setOnClickListener(view -> onSaveClick(view));
    }

    /**
     * Close dismisses without calling either callback method.
     */
    private void onCloseClick(View view) {
        dismiss();
    }

    private void onDontSaveClick(View view) {
        if (callback != null) {
            callback.onDontSave();
        }
        dismiss();
    }

    private void onSaveClick(View view) {
        if (callback != null) {
            callback.onSave();
        }
        dismiss();
    }

    public void loadImage(String url) {
        // Does nothing if called before initView has found pictureView; the image is requested at
        // 230 by 130dp.
        if (!TextUtils.isEmpty(url) && pictureView != null) {
            ImageLoader.loadImage(context, url, UiUtils.dp(230f), UiUtils.dp(130f), pictureView);
        }
    }

    public void loadImage(File file) {
        if (file != null && file.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size above 1 makes the decoder return a smaller bitmap, which cuts the
            // memory the preview needs.
            opts.inSampleSize = 3;
            Logger.debug("MarkPop", "inSampleSize = " + opts.inSampleSize);

            // The decode returns null for a file it cannot read, and the view then keeps its
            // current image.
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(file.getPath(), opts);
            if (bitmap != null) {
                pictureView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (bitmap != null) {
            // The isRecycled check makes a second dismiss harmless, because the same bitmap field
            // is still set.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public interface Callback2 {
        void onSave();

        void onDontSave();
    }

    public enum Role {
        STUDENT,
        TEACHER
    }
}
