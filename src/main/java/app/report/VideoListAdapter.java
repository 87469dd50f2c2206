/*
 * Lists videos by name and opens a replay screen for the tapped one, remembering its index.
 * getCurrentVideo and getNextVideo read around that index. playNext moves forward by clicking the
 * next row's view in the RecyclerView given to the constructor, so the normal tap path records the
 * new index and starts playback.
 */
package app.report;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.kk.common.ToastUtils;
import com.kk.common.bean.VideoInfo;
import com.mimeren.R;
import com.mimeren.main.play.SignalReplayActivity;

import callback.VideoCallback;
import adapter.ItemViewAdapter;
import adapter.ViewHolder;

public class VideoListAdapter extends ItemViewAdapter<VideoInfo> {
    private RecyclerView recyclerView;
    /**
     * Starts at 0 before any tap; each tap sets it from items.indexOf of the tapped video.
     */
    private int currentIndex;

    public VideoListAdapter(Context context, RecyclerView video_list) {
        super(context);
        this.recyclerView = video_list;
    }

    private VideoCallback callback;

    public void setCallback(VideoCallback<VideoInfo> callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_video_item;
    }

    private ViewHolder holder;
    private View.OnClickListener clickListener = v -> {
        onItemClick(v);
    };

    /**
     * The index is recorded even when the url is empty and only a toast shows.
     */
    private void onItemClick(View v) {
        {
            Object tag = v.getTag();
            if (tag instanceof VideoInfo) {
                VideoInfo video = (VideoInfo) tag;
                currentIndex = items.indexOf(video);
                if (TextUtils.isEmpty(video.url)) {
                    ToastUtils.showToast(R.string.kk_play_url_empty);
                } else {
                    SignalReplayActivity.startUrl(context, video.url);
                }
            }
        }
    }

    /**
     * Returns null when currentIndex is not below items.size(), for example after the list
     * shrinks.
     */
    public VideoInfo getCurrentVideo() {
        if (currentIndex < items.size()) {
            return items.get(currentIndex);
        }
        return null;
    }

    /**
     * With 3 items and currentIndex 2, next is 3 and the result is null.
     */
    public VideoInfo getNextVideo() {
        int next = currentIndex + 1;
        if (next < items.size()) {
            return items.get(next);
        }
        return null;
    }

    /**
     * Advances only through the next row's click, so that row must be laid out; at the last item
     * nothing happens.
     */
    public void playNext() {
        {
            int next = currentIndex + 1;
            if (next < items.size()) {
                // Looks up the row by adapter position; a row that is not laid out gives null and
                // nothing happens.
                RecyclerView.ViewHolder nextHolder = recyclerView.findViewHolderForAdapterPosition(next);
                View nextChild = nextHolder != null ? nextHolder.itemView : null;
                if (nextChild != null) {
                    nextChild.performClick();
                }
            }
        }
    }

    @Override
    protected void bindItem(ViewHolder holder,VideoInfo info, int position) {
        holder.setText(R.id.tv_video_name, info.name);
        final View itemView = holder.itemView;
        itemView.setTag(info);
        itemView.setOnClickListener(clickListener);
        // Also stores the holder under R.id.id_data on the row view, alongside the plain VideoInfo
        // tag that onItemClick reads.
        itemView.setTag(R.id.id_data, holder);
    }
}
