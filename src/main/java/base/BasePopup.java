package base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A classroom popup: a layout shown over the room by overlay.OverlayView. The views are inflated
 * and initView() runs on the first show, so setters called before showing are seen by initView.
 * Subclasses tune size, outside-touch, back-key and animation through the getters below.
 */
public abstract class BasePopup {

    public interface DismissListener {
        void onDismiss();
    }

    protected final Context context;
    protected View rootView;
    private boolean showing;
    private DismissListener dismissListener;
    private Dismisser dismisser;

    /**
     * Removes a shown popup from whatever shows it; set by the shower.
     */
    public interface Dismisser {
        void dismiss(BasePopup popup);
    }

    public BasePopup(Context context) {
        this.context = context;
    }

    protected abstract int getLayoutId();

    /**
     * Looks up views and binds them; runs once, on the first show.
     */
    protected void initView() {
    }

    /**
     * The popup's view, inflated (and initView run) on the first call.
     */
    public View getView(ViewGroup parent) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(getLayoutId(),
                    parent == null ? new FrameLayout(context) : parent, false);
            initView();
        }
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public boolean isAnimated() {
        return true;
    }

    /**
     * True when a tap outside the popup closes it.
     */
    public boolean isCancelOnTouchOutside() {
        return true;
    }

    /**
     * True when the back key closes the popup.
     */
    public boolean isCancelable() {
        return true;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Called by the shower once the view is attached.
     */
    public void onShow() {
    }

    /**
     * Called once the view is removed; subclasses stop their timers here.
     */
    public void onDismiss() {
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        if (dismisser != null) {
            dismisser.dismiss(this);
        } else {
            notifyDismissed();
        }
    }

    /**
     * Shower side: marks the popup shown and remembers how to remove it.
     */
    public void attached(Dismisser dismisser) {
        this.dismisser = dismisser;
        showing = true;
        onShow();
    }

    /**
     * Shower side: the view was removed.
     */
    public void notifyDismissed() {
        if (!showing) {
            return;
        }
        showing = false;
        dismisser = null;
        onDismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
