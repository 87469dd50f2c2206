package com.kk.room.openlive.room.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

import app.popup.ColorSelectPop;
import overlay.OverlayView;
import rtc.engine.EngineApi;

/**
 * The local user's microphone on the stage and the pen of the whiteboard. When the page puts
 * the user on stage (updateMic) the listener hears the stage page selected, and while on stage
 * the engine's microphone follows setMicEnabled (off during a screen share). enablePaint opens the
 * pen colour and size picker, whose choices go to the page.
 */
public class MicController {

    /**
     * Told when the local user's stage page is taken (on stage) or left.
     */
    public interface Listener {
        void onPageSelected(int uid);

        void onPageDeselected(int uid);
    }

    private final BaseRoomView roomView;
    private Listener listener;
    private boolean onStage;
    private boolean micEnabled = true;
    private boolean landscape;
    private ColorSelectPop paintPop;

    public MicController(Activity activity, ViewGroup rootView, BaseRoomView roomView) {
        this.roomView = roomView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The page's stage change for the local user: 1 on stage, 0 off.
     */
    public void updateMic(int uid, int status) {
        if (status == 1 && !onStage) {
            onStage = true;
            micEnabled = true;
            if (listener != null) {
                listener.onPageSelected(uid);
            }
        } else if (status == 0 && onStage) {
            onStage = false;
            if (listener != null) {
                listener.onPageDeselected(uid);
            }
        }
    }

    /**
     * Opens (true) or closes the microphone; it reaches the engine only while on stage.
     */
    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
        EngineApi engine = roomView.roomSession.getMediaEngine();
        if (onStage && engine != null) {
            engine.setLocalAudioMuted(!enabled);
        }
    }

    /**
     * Whether the page shows media courseware (true) or a document; media can't be drawn on, so
     * the pen picker closes.
     */
    public void setVideoVisible(boolean visible) {
        if (visible) {
            reset();
        }
    }

    public void toLandscape() {
        landscape = true;
    }

    public void toPortrait() {
        landscape = false;
    }

    /**
     * Opens the pen picker over the given screen; a colour or size chosen there is set on the
     * page's pen.
     */
    public void enablePaint(Activity activity) {
        if (paintPop != null && paintPop.isShowing()) {
            return;
        }
        paintPop = new ColorSelectPop(activity);
        paintPop.setListener(new ColorSelectPop.ColorSelectListener() {
            @Override
            public void onColorSelected(int color, String hex) {
                roomView.roomSession.getRoomWeb().setToolColor(color);
            }

            @Override
            public void onColorSelected(int size) {
                roomView.roomSession.getRoomWeb().setPensize(size);
            }
        });
        OverlayView.of(activity).show(paintPop, landscape ? Gravity.BOTTOM | Gravity.RIGHT : Gravity.BOTTOM);
    }

    /**
     * Closes the pen picker.
     */
    public void reset() {
        if (paintPop != null) {
            paintPop.dismiss();
            paintPop = null;
        }
    }

    public void dispose() {
        reset();
        listener = null;
    }
}
