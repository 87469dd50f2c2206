/*
 * Full-screen viewer for one image URL. start launches it with the URL and a Configuration
 * orientation. onCreate locks the screen to that orientation, going full screen in landscape, then
 * Glide downloads the image as a file, which is decoded and sized to fit the screen. A save button
 * copies that file to the gallery under a name derived from the URL, and destroying the activity
 * posts event type 11. The lifecycle overrides bracket the base calls with NBS instrumentation
 * calls.
 */
package com.mimeren.main.play;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.kk.common.AppConfig;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseActivity;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.bumptech.glide.request.transition.Transition;
import app.event.EventPoster;
import app.prefs.EmptyTarget;
import app.prefs.Md5Util;
import util.UiUtils;

import java.io.File;
import java.io.FileInputStream;

@NBSInstrumented
public class PointPicDisplayActivity extends BaseActivity {
    private static final String KEY_URL = "key_url";
    private static final String KEY_ORIENTATION = "key_orientation";

    public NBSTraceUnit traceUnit;
    private ImageView imageView;
    /**
     * The downloaded file used by the save button; it stays null until Glide delivers the image.
     */
    private File picFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_point_display);
        imageView = findViewById(R.id.im_pic);
        findViewById(R.id.im_close).setOnClickListener(this::onCloseClick);

        Intent intent = getIntent();
        // A missing extra defaults to portrait. The Configuration constant is mapped to the
        // matching ActivityInfo constant, so any value other than ORIENTATION_LANDSCAPE locks
        // portrait.
        int orientation = intent.getIntExtra(KEY_ORIENTATION, Configuration.ORIENTATION_PORTRAIT);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        setRequestedOrientation(orientation);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //进入全屏
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                int version = UiUtils.getMiuiVersion();
                if (version >= 16) {
                    UiUtils.enterFullScreen(this);
                }
            }

        }

        String url = intent.getStringExtra(KEY_URL);
        AppLog.debug(tag, "url => " + url);
        if (!TextUtils.isEmpty(url)) {
            // asFile makes Glide return the downloaded file instead of a decoded image, so the
            // same file can be both shown and saved.
            Glide.with(this)
                    .asFile()
                    .load(url)
                    .into(new EmptyTarget() {
                        @Override
                        public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                            showImage((File) resource, transition);
                        }

                        public void showImage(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            if (resource != null && resource.exists()) {
                                picFile = resource;
                                try (FileInputStream stream = new FileInputStream(resource)) {
                                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(stream);
                                    float width = bitmap.getWidth();
                                    float height = bitmap.getHeight();
                                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                    // Sizing uses the current resource configuration, not the
                                    // requested orientation. Width and height are floats so the
                                    // aspect ratio keeps its fraction. In portrait the width fills
                                    // the short side: a short side of 1080 and an 800x600 image
                                    // give a height of 810.
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        layoutParams.width = AppConfig.screenShortSide;
                                        layoutParams.height = (int) (AppConfig.screenShortSide * height / width);
                                    } else {
                                        // In landscape the height fills the short side and the
                                        // width follows the ratio. If that exceeds the long side,
                                        // both are rescaled: with 1080 and 2340 and a 3000x1000
                                        // image, the width of 3240 is clamped to 2340 and the
                                        // height becomes 780.
                                        layoutParams.height = AppConfig.screenShortSide;
                                        layoutParams.width = (int) (AppConfig.screenShortSide * width / height);
                                        if (layoutParams.width > AppConfig.screenRealLongSide) {
                                            layoutParams.width = AppConfig.screenRealLongSide;
                                            layoutParams.height = (int) (layoutParams.width * height / width);
                                        }
                                    }
                                    imageView.setImageBitmap(bitmap);
                                    imageView.setLayoutParams(layoutParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            // The save button gets a listener only when a URL was given.
            View view = findViewById(R.id.im_save);
            view.setOnClickListener(v -> {
                onSaveClick(view, url, v);
            });
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onSaveClick(View view, String url, View v) {
        // The button stays disabled until the save callback runs, so taps cannot start overlapping
        // saves.
        view.setEnabled(false);
        // Hashing the URL gives a stable name, so saving the same URL twice produces the same file
        // name.
        String fileName = Md5Util.md5Lower16(url) + ".jpg";
        ToastUtils.saveToGallery(picFile, fileName, result -> onSaveResult(view, result));
    }

    private static void onSaveResult(View view, Boolean result) {
        // The toast appears only on success; the button is re-enabled either way.
        if (result) {
            ToastUtils.showToast(R.string.kk_has_save_gallery);
        }
        view.setEnabled(true);
    }

    public static void start(Context context, int orientation, String url) {
        // An empty or null URL launches nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, PointPicDisplayActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_ORIENTATION, orientation);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Event type 11 is posted after the base teardown on each destroy.
        EventPoster.postType(11);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each NBS begin call comes before the base call and the end call after it, so the
        // measured span covers the base lifecycle work.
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
