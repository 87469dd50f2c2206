package dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows BaseDialogs inside one screen area: the given root view when it is a FrameLayout-like
 * container, else the activity's content. A dim layer under the dialog closes it on a tap when
 * the dialog allows. isFocused() tells whether a dialog is showing.
 */
public class DialogHost {
    private static final int DIM_COLOR = 0x66000000;
    private final View root;
    private final Activity activity;
    private final List<BaseDialog> showing = new ArrayList<>();
    private final List<BaseDialog> created = new ArrayList<>();
    private FrameLayout layer;

    public DialogHost(View root, Activity activity) {
        this.root = root;
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    void register(BaseDialog dialog) {
        created.add(dialog);
    }

    void show(BaseDialog dialog, int gravity) {
        if (showing.contains(dialog)) {
            return;
        }
        FrameLayout layer = getLayer();
        View view = dialog.getRootView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setClickable(true);
        layer.addView(view, new FrameLayout.LayoutParams(dialog.getWidth(), dialog.getHeight(), gravity));
        showing.add(dialog);
        dialog.onShown();
    }

    void dismiss(BaseDialog dialog) {
        if (!showing.remove(dialog)) {
            return;
        }
        if (layer != null) {
            layer.removeView(dialog.getRootView());
            if (showing.isEmpty() && layer.getParent() instanceof ViewGroup) {
                ((ViewGroup) layer.getParent()).removeView(layer);
            }
        }
        dialog.onDismiss();
    }

    private FrameLayout getLayer() {
        if (layer == null) {
            layer = new FrameLayout(activity);
            layer.setBackgroundColor(DIM_COLOR);
            layer.setOnClickListener(v -> {
                BaseDialog top = getTop();
                if (top != null && top.isCancelOnTouchOutside()) {
                    top.dismiss();
                }
            });
        }
        if (layer.getParent() == null) {
            ViewGroup parent = root instanceof FrameLayout || root instanceof android.widget.RelativeLayout
                    ? (ViewGroup) root : (ViewGroup) activity.findViewById(android.R.id.content);
            parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        layer.bringToFront();
        return layer;
    }

    private BaseDialog getTop() {
        return showing.isEmpty() ? null : showing.get(showing.size() - 1);
    }

    /**
     * True while a dialog of this host is showing.
     */
    public boolean isFocused() {
        return !showing.isEmpty();
    }

    /**
     * Back closes the top dialog when it is cancelable; true when a dialog was showing.
     */
    public boolean onBackPressed() {
        BaseDialog top = getTop();
        if (top == null) {
            return false;
        }
        if (top.isCancelable()) {
            top.dismiss();
        }
        return true;
    }

    /**
     * Closes the dialogs and lets each release what it holds (onDestroy).
     */
    public void release() {
        for (BaseDialog dialog : new ArrayList<>(showing)) {
            dismiss(dialog);
        }
        for (BaseDialog dialog : created) {
            dialog.onDestroy();
        }
        created.clear();
    }
}
