/*
 * Shows one-time help overlays from a ViewStub, each guarded by its own Preferences flag so it
 * appears only once. showNewerGuide runs a five-step walkthrough, view1 to view5, wired by
 * bindGuideSteps. showTextGuide shows only the view_txt hint. Both share rootView, which is
 * inflated on first use and reused after that.
 */
package com.mimeren.main.homework.teacher.doodle;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import app.prefs.Preferences;
import com.mimeren.R;

public class NewerGuide {
    private final String key = "doodleNewer";
    private final String keyText = "doodleNewer_text";
    private ViewStub viewStub;

    public NewerGuide(ViewStub viewStub) {
        this.viewStub = viewStub;
    }

    public void showNewerGuide() {
        if (Preferences.getInstance().getBoolean(key)) {
            return;
        }
        // The flag is written before the overlay is shown, so the guide counts as seen even if the
        // user leaves at once.
        Preferences.getInstance().putBoolean(key, true);
        // A ViewStub can be inflated only once, so the inflated view is kept and reused by the
        // other guide.
        if (rootView == null) {
            rootView = (ViewGroup) this.viewStub.inflate();
        }
        rootView.setVisibility(View.VISIBLE);
        // The empty listener consumes taps so they do not reach the screen under the overlay.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截事件
            }
        });

        bindGuideSteps();
    }


    public void showTextGuide() {
        if (Preferences.getInstance().getBoolean(keyText)) {
            return;
        }
        Preferences.getInstance().putBoolean(keyText, true);
        if (rootView == null) {
            rootView = (ViewGroup) this.viewStub.inflate();
        }

        // In the text guide, a tap anywhere on the overlay closes it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截事件
                rootView.setVisibility(View.GONE);
            }
        });

        rootView.setVisibility(View.VISIBLE);
        // The overlay is shared, so the first walkthrough step is hidden to leave only the text
        // hint.
        findGuideView(R.id.view1).setVisibility(View.GONE);
        findGuideView(R.id.view_txt).setVisibility(View.VISIBLE);

    }

    /**
     * Each step's button hides its own view and shows the next one. new5_ok closes the overlay,
     * and new1_break skips the whole guide from step one.
     */
    private void bindGuideSteps() {
        //引导step1
        findGuideView(R.id.view1).setVisibility(View.VISIBLE);
        findGuideView(R.id.new1_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前步骤显隐
                findGuideView(R.id.view1).setVisibility(View.GONE);
                //下一步骤步骤显隐
                findGuideView(R.id.view2).setVisibility(View.VISIBLE);
            }
        });

        findGuideView(R.id.new1_break).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏整体步骤
                rootView.setVisibility(View.GONE);
            }
        });

        //2
        findGuideView(R.id.new2_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前步骤显隐
                findGuideView(R.id.view2).setVisibility(View.GONE);
                //下一步骤步骤显隐
                findGuideView(R.id.view3).setVisibility(View.VISIBLE);

            }
        });

        //3
        findGuideView(R.id.new3_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前步骤显隐
                findGuideView(R.id.view3).setVisibility(View.GONE);
                //下一步骤步骤显隐
                findGuideView(R.id.view4).setVisibility(View.VISIBLE);
            }
        });

        //4
        findGuideView(R.id.new4_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前步骤显隐
                findGuideView(R.id.view4).setVisibility(View.GONE);
                //下一步骤步骤显隐
                findGuideView(R.id.view5).setVisibility(View.VISIBLE);
            }
        });

        //5
        findGuideView(R.id.new5_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findGuideView(R.id.view5).setVisibility(View.GONE);
                //隐藏整体步骤
                rootView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Null until a guide is first shown.
     */
    private ViewGroup rootView;

    /**
     * Returns null before inflation. The cast to T is unchecked, so the caller must ask for the
     * real view type.
     */
    protected final <T extends View> T findGuideView(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }
}
