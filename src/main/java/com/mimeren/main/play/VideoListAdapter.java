/*
 * Binds VideoInfo rows and keeps one selected row, tracked by both its adapter position and its
 * ViewHolder; the position starts at 0. A tap goes to onItemClick, which moves the highlight and
 * passes the row's VideoInfo to the select listener. playNext reuses that path when the next row
 * is on screen. Otherwise it advances the position itself and lets bindItem highlight the row once
 * it is bound. setHorizontal restyles the rows already on screen, and bindItem gives rows bound
 * later the same style.
 */
package com.mimeren.main.play;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.kk.common.bean.VideoInfo;
import com.mimeren.R;

import callback.VideoCallback;
import adapter.ItemViewAdapter;
import adapter.ViewHolder;

/**
 * 视频列表Adapter
 */
public class VideoListAdapter extends ItemViewAdapter<VideoInfo> {
    private VideoCallback selectListener;
    private RecyclerView recyclerView;
    private ViewHolder selectedHolder;
    /**
     * Index into items. It stays 0 until a row is tapped, so the first video counts as current
     * from the start.
     */
    private int selectedPosition;
    private int playMode;
    private boolean horizontal;

    public VideoListAdapter(Context context, RecyclerView recyclerView, int playMode) {
        super(context);
        this.recyclerView = recyclerView;
        this.playMode = playMode;
    }

    public void setSelectListener(VideoCallback<VideoInfo> selectListener) {
        this.selectListener = selectListener;
    }

    private View.OnClickListener itemClickListener = view -> onItemClick(view);

    private void onItemClick(View view) {
        // bindItem stores the holder under R.id.id_data and the VideoInfo as the plain tag of the
        // same row view, so both can be read here.
        ViewHolder holder = (ViewHolder) view.getTag(R.id.id_data);
        // Both checks are needed: a recycled holder can be the stored one while showing another
        // position, and a tap on it must still select.
        if (holder == selectedHolder && holder.getAdapterPosition() == selectedPosition) {
            return;
        }
        holder.itemView.setSelected(true);
        if (selectedHolder != null) {
            selectedHolder.itemView.setSelected(false);
        }
        selectedPosition = holder.getAdapterPosition();
        selectedHolder = holder;
        Object item = view.getTag();
        if (item instanceof VideoInfo && selectListener != null) {
            selectListener.invoke(item);
        }
    }

    public VideoInfo getCurrentVideo() {
        // For an empty list the default position 0 fails this test, so null is returned instead of
        // an index error.
        if (selectedPosition < items.size()) {
            return items.get(selectedPosition);
        }
        return null;
    }

    public VideoInfo getNextVideo() {
        if (selectedPosition + 1 < items.size()) {
            return items.get(selectedPosition + 1);
        }
        return null;
    }

    public void playNext() {
        // On the last row, for example position 4 of 5 items, 5 < 5 fails and nothing happens.
        if (selectedPosition + 1 < items.size()) {
            // Clicking the view runs the normal selection and notification path. If no child
            // exists at that index, the selection moves and the list scrolls to it.
            View view = recyclerView.getLayoutManager().findViewByPosition(selectedPosition + 1);
            if (view != null) {
                view.performClick();
            } else {
                // When that row is laid out after the scroll, bindItem highlights it because its
                // position now equals selectedPosition.
                selectedPosition++;
                if (selectedHolder != null) {
                    selectedHolder.itemView.setSelected(false);
                    selectedHolder = null;
                }
                recyclerView.scrollToPosition(selectedPosition);
                if (selectListener != null) {
                    selectListener.invoke(items.get(selectedPosition));
                }
            }
        }
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            View line = child.findViewById(R.id.im_line);
            TextView textView = child.findViewById(R.id.tv_video_name);
            if (horizontal) {
                line.setVisibility(View.GONE);
                textView.setTextColor(context.getResources().getColorStateList(R.color.kk_video_play_color_hori));
            } else {
                // In vertical mode, every row except the last shows its divider line.
                line.setVisibility(recyclerView.getChildAdapterPosition(child) == items.size() - 1
                        ? View.GONE : View.VISIBLE);
                textView.setTextColor(context.getResources().getColorStateList(R.color.kk_video_play_color));
            }
        }
    }

    @Override
    protected void bindItem(ViewHolder holder, VideoInfo data, int position) {
        holder.setText(R.id.tv_video_name, data.name);
        holder.itemView.setTag(data);
        holder.itemView.setOnClickListener(itemClickListener);
        holder.itemView.setTag(R.id.id_data, holder);
        //playMode为1时，显示视频观看状态
        holder.setVisible(R.id.course_status, playMode == 1
                && data.hasWatch);
        //默认选中第一个
        if (position == selectedPosition) {
            // The row at the stored position is selected; position 0 is the default.
            selectedHolder = holder;
            holder.itemView.setSelected(true);
            selectedPosition = position;
        } else {
            holder.itemView.setSelected(false);
            // A recycled holder that held the selection now shows a different video, so its
            // reference is dropped; otherwise a later deselection would clear the wrong row.
            if (holder == selectedHolder) {
                selectedHolder = null;
            }
        }
        //视频列表的线条
        View line = holder.findView(R.id.im_line);
        if (horizontal) {
            line.setVisibility(View.GONE);
        } else {
            if (position == items.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_video_item;
    }

}
