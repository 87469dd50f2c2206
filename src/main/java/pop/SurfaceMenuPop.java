/*
 * Menu dialog that acts on the RTC engine. Each of its three buttons dismisses it. The microphone
 * button's label follows the engine's mute state, read when the views are built and again before
 * each showAt, and the actions do nothing when the engine is null.
 */
package pop;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import dialog.BaseDialog;
import dialog.DialogHost;
import res.R;
import rtc.engine.EngineApi;

/**
 * The menu of the user's own video on stage: close or open the microphone, switch the camera.
 */
public class SurfaceMenuPop extends BaseDialog {
    private final EngineApi engine;
    private TextView micButton;

    public SurfaceMenuPop(DialogHost host, Activity activity, EngineApi engine) {
        super(host, activity);
        this.engine = engine;
        // Runs only after engine is assigned, because showMicState reads it; with a null engine
        // the label reads close-mic.
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_surface_menu;
    }

    @Override
    protected void initView() {
        micButton = findView(R.id.btn_mic);
        micButton.setOnClickListener(v -> toggleMic());
        findView(R.id.btn_switch).setOnClickListener(v -> switchCamera());
        findView(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        showMicState();
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private void showMicState() {
        micButton.setText(engine != null && engine.isLocalAudioMuted() ? R.string.op_open_mic : R.string.op_close_mic);
    }

    private void toggleMic() {
        if (engine != null) {
            // Flips whatever state the engine holds now, so the next showAt labels the button the
            // other way.
            engine.setLocalAudioMuted(!engine.isLocalAudioMuted());
        }
        dismiss();
    }

    private void switchCamera() {
        if (engine != null) {
            engine.switchCamera();
        }
        dismiss();
    }

    public void showAt(int gravity) {
        // Reads the mute state again, since it may have changed since the dialog was built.
        showMicState();
        show(gravity);
    }
}
