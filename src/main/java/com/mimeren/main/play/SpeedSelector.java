/*
 * Shows a horizontal row of five playback speeds that starts hidden, and reports the speed the
 * user taps to OnSpeedListener. The inner adapter remembers the chosen speed and its highlighted
 * view, so the highlight moves on each tap and survives rebinding. toggleVisibility and hide only
 * switch the row between VISIBLE and GONE.
 */
package com.mimeren.main.play;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mimeren.R;
import com.kk.opencommon.widget.SpaceItemDecoration;

import util.UiUtils;
import adapter.ItemViewAdapter;
import adapter.ViewHolder;

import java.util.Arrays;

public class SpeedSelector {
    public interface OnSpeedListener {
        void onSpeed(float speed);

    }

    private View rootView;
    private RecyclerView recyclerView;
    private Activity activity;
    private OnSpeedListener speedListener;

    public SpeedSelector(Activity activity, View parent) {
        this.activity = activity;
        rootView = parent.findViewById(R.id.speed_root);
        rootView.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.speed_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the speeds are laid out side by
        // side.
        layoutManager.setOrientation(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(UiUtils.dpToPx(20), 0));
        recyclerView.setAdapter(new SpeedAdapter(activity));
    }

    public void toggleVisibility() {
        if (rootView.getVisibility() == View.GONE) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void setSpeedListener(OnSpeedListener speedListener) {
        this.speedListener = speedListener;
    }

    private class SpeedAdapter extends ItemViewAdapter<Float> {
        /**
         * Starts at 1.0, so the normal speed is highlighted before any tap.
         */
        private float selectedSpeed = 1.0f;
        private View selectedView;

        public SpeedAdapter(Context context) {
            super(context);
            setItems(Arrays.asList(0.75f, 1.0f, 1.25f, 1.5f, 2.0f));
        }

        @Override
        protected void bindItem(ViewHolder holder, Float data, int position) {
            TextView textView = (TextView) holder.findView(R.id.tv_speed);
            if (textView != null) {
                // Labels come from Float's string form; for example 1.25f shows as "1.25X" and
                // 2.0f as "2.0X".
                textView.setText(data + "X");
                textView.setOnClickListener(view -> onSpeedSelected(position, data, view));
                // The Float unboxes, so this is a numeric comparison; the matching view is
                // remembered so a later tap can clear its highlight.
                if (data == selectedSpeed) {
                    textView.setSelected(true);
                    selectedView = textView;
                } else {
                    textView.setSelected(false);
                }
            }
        }

        private void onSpeedSelected(int position, Float data, View view) {
            // Tapping the speed that is already highlighted does nothing, so the listener never
            // hears about an unchanged speed.
            if (view == selectedView) {
                return;
            }
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            view.setSelected(true);
            selectedView = view;
            if (speedListener != null) {
                speedListener.onSpeed(items.get(position));
            }
            // Storing the speed lets a later rebind, for example after scrolling, highlight the
            // newly chosen item.
            selectedSpeed = data;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_speed_item;
        }
    }
}
