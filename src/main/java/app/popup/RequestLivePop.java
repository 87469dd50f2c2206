/*
 * Full-width, 300dp-tall popup for a video request that the user cannot cancel. initView finds the
 * microphone, switch, hands-free and cancel buttons and the surface container, but only the switch
 * button gets a click handler. The size and cancel rules come from the BasePopup overrides.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kk.opencommon.util.camera.CameraSurfaceView;

import base.BasePopup;
import res.R;
import util.UiUtils;

/**
 * 请求视频对话框
 */
public class RequestLivePop extends BasePopup {

    public static final String TAG = "RequestLivePop";
    private View switchButton;
    private View micButton;
    private View handFreeButton;
    private View cancelButton;
    private CameraSurfaceView cameraView;
    private RelativeLayout surfaceParent;

    public RequestLivePop(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_request_live_pop;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return UiUtils.dp(300f);
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    protected void initView() {
        micButton = findView(R.id.btn_mic);
        switchButton = findView(R.id.btn_switch);
        handFreeButton = findView(R.id.btn_hand_free);
        cancelButton = findView(R.id.btn_cancel);
        switchButton.setOnClickListener(view -> onSwitchClick(view));
        surfaceParent = findView(R.id.surface_parent);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    private static void onSwitchClick(View view) {
    }
}
