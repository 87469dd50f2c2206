/*
 * Small menu opened by the bottom toolbar's more button, offering pen use, camera switching and
 * camera on/off. Each item forwards to Callback2 and then dismisses. The host pushes state in
 * through setCameraOn and setPaintSelected, which restyle the items once the views exist, and
 * through setBottomMarginEnabled, which initView reads once while setting up the layout.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BasePopup;
import res.R;
import util.UiUtils;

/**
 * 底部工具菜单的 更多 按钮
 */
public class MenuMorePop extends BasePopup {

    public static final String TAG = "MenuMorePop";
    private TextView usePaintText;
    private TextView switchCameraText;
    private TextView closeCameraText;
    private Callback2 callback;
    /**
     * Kept so onCloseCameraClick can pass the current camera state back; the callback decides what
     * to do with it.
     */
    private boolean cameraOn;
    private boolean bottomMarginEnabled;
    private View contentView;

    public MenuMorePop(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_menu_pop_layout;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public int getWidth() {
        return UiUtils.dp(134f);
    }

    @Override
    public int getHeight() {
        return UiUtils.dp(134f);
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    protected void initView() {
        contentView = findView(R.id.content);
        usePaintText = findView(R.id.tv_use_paint);
        switchCameraText = findView(R.id.tv_switch_camera);
        closeCameraText = findView(R.id.tv_close_camera);

        usePaintText.setOnClickListener(view -> onUsePaintClick(view));
        switchCameraText.setOnClickListener(view -> onSwitchCameraClick(view));
        closeCameraText.setOnClickListener(view -> onCloseCameraClick(view));

        // Takes effect only if setBottomMarginEnabled ran before initView; the cast needs the
        // content view's layout params to be margin params.
        if (bottomMarginEnabled) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            layoutParams.bottomMargin = UiUtils.dp(50);
            contentView.setLayoutParams(layoutParams);
        }
    }

    private void onUsePaintClick(View view) {
        if (callback != null) {
            // Always passes true, because the menu does not track whether the pen is already in
            // use.
            callback.onUsePaint(true);
        }
        dismiss();
    }

    private void onSwitchCameraClick(View view) {
        if (callback != null) {
            callback.onSwitchCamera();
        }
        dismiss();
    }

    private void onCloseCameraClick(View view) {
        if (callback != null) {
            callback.onCloseCamera(cameraOn);
        }
        dismiss();
    }

    public void setBottomMarginEnabled(boolean bottomMarginEnabled) {
        this.bottomMarginEnabled = bottomMarginEnabled;
    }

    /**
     * Stores the flag even before the views exist, but the text and enabled state change only if
     * initView has run; earlier calls are not applied later.
     */
    public void setCameraOn(boolean cameraOn) {
        this.cameraOn = cameraOn;
        if (closeCameraText != null) {
            if (cameraOn) {
                closeCameraText.setText("打开摄像头");
            } else {
                closeCameraText.setText("关闭摄像头");
            }
        }

        // While cameraOn is true the switch item is greyed out and disabled, so
        // onSwitchCameraClick cannot fire.
        if (switchCameraText != null) {
            if (cameraOn) {
                switchCameraText.setTextColor(UiUtils.getColor(R.color.kk_text_gray));
                switchCameraText.setEnabled(false);
            } else {
                switchCameraText.setTextColor(UiUtils.getColor(R.color.kk_333333_2fabff));
                switchCameraText.setEnabled(true);
            }
        }
    }

    /**
     * Swaps both the text colour and the left drawable; before initView it does nothing, since no
     * state is stored.
     */
    public void setPaintSelected(boolean selected) {
        if (usePaintText != null) {
            if (selected) {
                usePaintText.setTextColor(UiUtils.getColor(R.color.kk_333333_2fabff));
                usePaintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.op_menu_paint_selector, 0, 0, 0);
            } else {
                usePaintText.setTextColor(UiUtils.getColor(R.color.kk_text_gray));
                usePaintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.op_menu_paint_d, 0, 0, 0);
            }
        }
    }


    public interface Callback2 {
        void onUsePaint(boolean use);

        void onSwitchCamera();

        void onCloseCamera(boolean cameraOn);
    }
}
