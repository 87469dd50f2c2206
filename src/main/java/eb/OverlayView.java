package eb;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A full-size layer laid over an activity's window (or over a given container). touchType says
 * what touches on the layer do: TOUCH_BLOCK swallows them, TOUCH_DISMISS closes the layer on a
 * tap, TOUCH_THROUGH lets them reach the views below.
 */
public class OverlayView extends FrameLayout {

    public static final int TOUCH_BLOCK = 0;
    public static final int TOUCH_DISMISS = 1;
    public static final int TOUCH_THROUGH = 2;

    public interface OnDismissListener {
        void onDismiss(OverlayView overlay);
    }

    private final Activity activity;
    private OnDismissListener dismissListener;
    private int touchType;

    private OverlayView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public static OverlayView with(Activity activity) {
        return new OverlayView(activity);
    }

    public OverlayView setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    /**
     * Adds the layer on top of container, or of the window's decor view when container is null.
     */
    public OverlayView show(OverlayType type, int touchType, View container) {
        this.touchType = touchType;
        setBackgroundColor(type.color);
        ViewGroup parent = (ViewGroup) (container != null ? container : activity.getWindow().getDecorView());
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /**
     * Removes the layer and tells the listener. Returns false when the layer is not showing.
     */
    public boolean dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return false;
        }
        parent.removeView(this);
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchType == TOUCH_THROUGH) {
            return false;
        }
        if (touchType == TOUCH_DISMISS && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }
}
