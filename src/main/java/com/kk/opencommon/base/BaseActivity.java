/*
 * Keeps a stack of overlays shown over the activity: showOverlay creates and shows one, appends
 * it, and registers removeOverlay so that an overlay dismissed on its own leaves the list.
 * dismissTopOverlay works on the most recently shown entry. onDestroy hands the activity to
 * ActivityCleaner.release after the framework teardown.
 */
package com.kk.opencommon.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.web.ActivityCleaner;

import eb.OverlayType;
import eb.OverlayView;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    private List<OverlayView> overlays;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCleaner.release(this);
    }

    public OverlayView showOverlay(OverlayType type, int touchType, View decorView) {
        // Created on first show, so overlays is null until then; removeOverlay is registered only
        // after this point, so it never sees null.
        if (overlays == null) {
            overlays = new ArrayList<>();
        }
        OverlayView overlay = OverlayView.with(this)
                .setOnDismissListener(this::removeOverlay)
                .show(type, touchType, decorView);
        overlays.add(overlay);
        return overlay;
    }

    private void removeOverlay(OverlayView overlay) {
        overlays.remove(overlay);
    }

    public OverlayView showOverlay(OverlayType type, int touchType) {
        return showOverlay(type, touchType, null);
    }

    public boolean dismissTopOverlay() {
        if (overlays != null && overlays.size() > 0) {
            // 拿到最上层的蒙层
            final OverlayView topOverlay = overlays.get(overlays.size() - 1);
            // The overlay is removed only when dismiss reports true; otherwise it stays on top and
            // false is returned.
            if (topOverlay.dismiss()) {
                overlays.remove(topOverlay);
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
