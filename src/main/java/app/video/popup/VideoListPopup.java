/*
 * Dialog that lists one course's videos in a vertical RecyclerView. Showing it builds the views,
 * then asks ApiClient for the course's video list; a success fills the adapter and an error toasts
 * the message. setCourseId must be called before show, because the request reads courseId during
 * initView. The dialog is 375 dp wide, fills its parent's height and closes on an outside touch.
 */
package app.video.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.kk.common.ToastUtils;
import com.kk.common.bean.VideoInfo;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;

import dialog.BaseDialog;
import dialog.DialogHost;

import app.report.VideoListAdapter;

import java.util.List;

public class VideoListPopup extends BaseDialog {

    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private int courseId;

    public VideoListPopup(DialogHost host, Context context) {
        super(host, context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_php_video_pop;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recycler_view);
        adapter = new VideoListAdapter(context, recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        loadVideos();
    }

    @Override
    public int getWidth() {
        return ToastUtils.dpToPx(375.0F);
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean isCancelOnTouchOutside() {
        return true;
    }

    @Override
    public void onDismiss() {

    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    @Override
    public void show(int count) {
        // Runs on every show, so each opening creates a new adapter and sends a fresh request
        // before the dialog appears.
        initView();
        super.show(count);
    }


    private void loadVideos() {
        ApiClient.init().getVideoList(courseId, new RequestCallback<List<VideoInfo>>() {
            @Override
            public void onSuccess(@NonNull List<VideoInfo> videoInfos) {
                // A null or empty result leaves the adapter as it was.
                if (videoInfos != null && videoInfos.size() > 0) {
                    adapter.setItems(videoInfos);
                }
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }
}
