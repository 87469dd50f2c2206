package overlay;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import base.BasePopup;

/**
 * Shows classroom popups over an activity: one layer per activity, laid over its content view,
 * holding the popups shown (newest on top). A tap on the layer outside the top popup closes it
 * when the popup allows; back closes it when it is cancelable (see onBackPressed).
 */
public class OverlayView extends FrameLayout {
    private static final WeakHashMap<Activity, OverlayView> INSTANCES = new WeakHashMap<>();
    private static final int DIM_COLOR = 0x66000000;

    private final Activity activity;
    private final List<BasePopup> popups = new ArrayList<>();

    private OverlayView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOnClickListener(v -> onOutsideClick());
    }

    public static OverlayView of(Activity activity) {
        OverlayView view = INSTANCES.get(activity);
        if (view == null) {
            view = new OverlayView(activity);
            INSTANCES.put(activity, view);
        }
        return view;
    }

    /**
     * Shows the popup placed by gravity (e.g. Gravity.BOTTOM) within the activity.
     */
    public void show(BasePopup popup, int gravity) {
        LayoutParams params = new LayoutParams(popup.getWidth(), popup.getHeight(), gravity);
        add(popup, params);
    }

    /**
     * Shows the popup next to anchor: below it, or above it when there is no room below.
     */
    public void show(BasePopup popup, View anchor) {
        attach();
        View view = popup.getView(this);
        int[] anchorPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        int[] ownPos = new int[2];
        getLocationInWindow(ownPos);
        int x = anchorPos[0] - ownPos[0];
        int y = anchorPos[1] - ownPos[1];
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        LayoutParams params = new LayoutParams(popup.getWidth(), popup.getHeight(), Gravity.TOP | Gravity.LEFT);
        params.leftMargin = Math.max(0, x + anchor.getWidth() - view.getMeasuredWidth());
        int below = y + anchor.getHeight();
        params.topMargin = getHeight() > 0 && below + view.getMeasuredHeight() > getHeight()
                ? Math.max(0, y - view.getMeasuredHeight()) : below;
        add(popup, params);
    }

    private void add(BasePopup popup, LayoutParams params) {
        if (popup.isShowing()) {
            return;
        }
        attach();
        View view = popup.getView(this);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setClickable(true);
        addView(view, params);
        popups.add(popup);
        updateBackground();
        if (popup.isAnimated()) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(200).start();
        }
        popup.attached(this::remove);
    }

    private void attach() {
        if (getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            ViewGroup parent = content != null ? content : (ViewGroup) activity.getWindow().getDecorView();
            parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        bringToFront();
    }

    private void remove(BasePopup popup) {
        if (!popups.remove(popup)) {
            popup.notifyDismissed();
            return;
        }
        View view = popup.getView(this);
        removeView(view);
        updateBackground();
        if (popups.isEmpty() && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        popup.notifyDismissed();
    }

    private void updateBackground() {
        BasePopup top = getTopPopup();
        // Popups that close on an outside tap leave the room visible but catch the tap; the others
        // dim it.
        setBackgroundColor(top == null || top.isCancelOnTouchOutside() ? Color.TRANSPARENT : DIM_COLOR);
    }

    private void onOutsideClick() {
        BasePopup top = getTopPopup();
        if (top != null && top.isCancelOnTouchOutside()) {
            top.dismiss();
        }
    }

    public BasePopup getTopPopup() {
        return popups.isEmpty() ? null : popups.get(popups.size() - 1);
    }

    public boolean isShowing() {
        return !popups.isEmpty();
    }

    /**
     * Closes the top popup if it is cancelable; true when back was used (a popup is showing).
     */
    public boolean onBackPressed() {
        BasePopup top = getTopPopup();
        if (top == null) {
            return false;
        }
        if (top.isCancelable()) {
            top.dismiss();
        }
        return true;
    }

    /**
     * Closes every popup and forgets the activity (call when it is destroyed).
     */
    public void release() {
        for (BasePopup popup : new ArrayList<>(popups)) {
            popup.dismiss();
        }
        INSTANCES.remove(activity);
    }
}
