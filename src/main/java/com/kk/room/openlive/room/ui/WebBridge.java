package com.kk.room.openlive.room.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.kk.opencommon.http.ResultCallback;
import com.kk.opencommon.http.RetrofitManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.popup.MarkPop;
import callback.BooleanCallback;
import overlay.OverlayView;
import res.R;
import util.Logger;
import util.UiUtils;

/**
 * The room side of the whiteboard WebView: how it takes gestures, control and visibility, the
 * picture of it the page asks for (app state), and the emphasised pictures the page shows, which
 * the user may keep as key points of the lesson.
 */
public class WebBridge {
    private static final String TAG = "WebBridge";

    /**
     * Tells whether a screen share covers the page.
     */
    public interface ScreenShareChecker {
        boolean isScreenSharing();
    }

    private final Activity activity;
    private final int roomId;
    private final WebView webView;
    private ScreenShareChecker screenShareChecker;
    private ToolbarCallbacks.ToolbarListener toolbarListener;
    private boolean landscape;

    public WebBridge(Activity activity, int roomId, ViewGroup rootView, WebView webView) {
        this.activity = activity;
        this.roomId = roomId;
        this.webView = webView;
    }

    public void setScreenShareChecker(ScreenShareChecker checker) {
        this.screenShareChecker = checker;
    }

    public void setToolbarListener(ToolbarCallbacks.ToolbarListener listener) {
        this.toolbarListener = listener;
    }

    /**
     * Locked, the page can't be zoomed.
     */
    public void setGestureLocked(boolean locked) {
        webView.getSettings().setSupportZoom(!locked);
    }

    /**
     * Enabled, the page takes focus and input (and shows its tool bar); disabled, it only shows.
     */
    public void setControlEnabled(boolean enabled) {
        webView.setFocusable(enabled);
        webView.setFocusableInTouchMode(enabled);
        if (toolbarListener != null) {
            if (enabled) {
                toolbarListener.onToolbarShown();
            } else {
                toolbarListener.onToolbarHidden();
            }
        }
    }

    /**
     * Shows or hides the page; under a screen share it stays hidden.
     */
    public void setVisible(boolean visible) {
        boolean sharing = screenShareChecker != null && screenShareChecker.isScreenSharing();
        webView.setVisibility(visible && !sharing ? View.VISIBLE : View.INVISIBLE);
    }

    public void toLandscape() {
        landscape = true;
        webView.requestLayout();
    }

    public void toPortrait() {
        landscape = false;
        webView.requestLayout();
    }

    /**
     * Draws the page into a PNG in the cache folder and answers its path, or null when the page has
     * no size yet; the file is written off the main thread and the answer comes from there.
     */
    public void requestAppState(BooleanCallback<String> callback) {
        int width = webView.getWidth();
        int height = webView.getHeight();
        if (width <= 0 || height <= 0) {
            callback.invoke(null);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        File file = new File(activity.getCacheDir(), "room_" + roomId + "_state.png");
        new Thread(() -> {
            String path = null;
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                path = file.getPath();
            } catch (IOException e) {
                Logger.e(TAG, "app state picture: " + e.getMessage());
            }
            bitmap.recycle();
            callback.invoke(path);
        }, "room-app-state").start();
    }

    /**
     * Shows the page's emphasised picture; "save" keeps it as a key point of the lesson.
     */
    public void showEmphasis(String url) {
        if (activity.isFinishing()) {
            return;
        }
        MarkPop markPop = new MarkPop(activity, MarkPop.Role.STUDENT);
        markPop.setCallback(new MarkPop.Callback2() {
            @Override
            public void onSave() {
                RetrofitManager.getInstance().addKeyPoint(roomId, url, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        UiUtils.showToast(R.string.op_mark_saved);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        UiUtils.showToast(msg);
                    }
                });
            }

            @Override
            public void onDontSave() {
            }
        });
        OverlayView.of(activity).show(markPop, landscape ? Gravity.CENTER : Gravity.BOTTOM);
        markPop.loadImage(url);
    }
}
