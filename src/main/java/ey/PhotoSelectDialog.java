/*
 * Shows a two-choice dialog, camera or album, and reports the choice to a PhotoSelectListener.
 * After a choice the dialog cancels itself.
 */
package ey;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.kk.common.widget.BaseDialog;
import com.mimeren.R;

public class PhotoSelectDialog extends BaseDialog {

    private View cameraView;
    private View albumView;

    public PhotoSelectDialog(@NonNull Context context) {
        super(context);
    }

    public void showWithListener(PhotoSelectListener listener) {
        // show() comes first because cameraView and albumView are assigned in onCreate, which runs
        // on the first show().
        show();
        // With a null listener the rows get no click handlers, and the dialog can only be
        // dismissed.
        if (null != listener) {
            cameraView.setOnClickListener(v -> onCameraClick(listener, v));
            albumView.setOnClickListener(v -> onAlbumClick(listener, v));
        }
    }

    /**
     * The listener is notified before cancel(), so it runs while the dialog is still showing.
     */
    private void onCameraClick(PhotoSelectListener listener, View v) {
        listener.onCameraSelected();
        cancel();
    }

    private void onAlbumClick(PhotoSelectListener listener, View v) {
        listener.onAlbumSelected();
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraView = findViewById(R.id.tv_camera);
        albumView = findViewById(R.id.tv_album);
    }

    public interface PhotoSelectListener {

        void onCameraSelected();

        void onAlbumSelected();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_photo_select_dialog;
    }
}
