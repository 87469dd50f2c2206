package com.mimeren.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kk.common.AppConfig;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * Shows a local document (office, txt, pdf) in Tencent X5's file reader (TbsReaderView). The
 * reader is made on the first displayFile call; a file the X5 core can't open is reported to the
 * callback as false.
 */
public class SuperFileView2 extends FrameLayout {

    private static final String TAG = "SuperFileView2";

    private TbsReaderView readerView;

    public interface DisplayCallback {
        void onResult(boolean success);
    }

    public SuperFileView2(Context context) {
        this(context, null);
    }

    public SuperFileView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperFileView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void displayFile(File file, DisplayCallback callback) {
        boolean opened = false;
        try {
            if (readerView == null) {
                readerView = new TbsReaderView(getContext(), (actionType, args, result) ->
                        AppLog.verbose(TAG, "reader action " + actionType));
                addView(readerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            String ext = ToastUtils.getFileExtension(file.getName());
            // preOpen tells whether the X5 core has a reader plugin for this extension.
            if (readerView.preOpen(ext, false)) {
                File tempDir = new File(AppConfig.courseDir, "TbsReaderTemp");
                tempDir.mkdirs();
                Bundle bundle = new Bundle();
                bundle.putString(TbsReaderView.KEY_FILE_PATH, file.getPath());
                bundle.putString(TbsReaderView.KEY_TEMP_PATH, tempDir.getPath());
                readerView.openFile(bundle);
                opened = true;
            }
        } catch (Throwable e) {
            // The reader needs the X5 core; without it (no core downloaded yet) the file can't
            // be shown here.
            AppLog.verbose(TAG, "displayFile failed: " + e);
        }
        if (callback != null) {
            callback.onResult(opened);
        }
    }

    /**
     * Closes the reader; call when the page goes away.
     */
    public void release() {
        if (readerView != null) {
            try {
                readerView.onStop();
            } catch (RuntimeException e) {
                // A reader whose file never opened (no X5 core) has nothing to stop.
                AppLog.verbose(TAG, "release: " + e);
            }
        }
    }
}
