package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dialog shown inside a DialogHost's area. The layout is inflated in the constructor, so a
 * subclass can look up its views (initView) right after super(); show(gravity) places it.
 */
public abstract class BaseDialog {
    protected final DialogHost host;
    protected final Context context;
    private final View rootView;

    public BaseDialog(DialogHost host, Context context) {
        this.host = host;
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), new FrameLayout(context), false);
        host.register(this);
    }

    protected abstract int getLayoutId();

    /**
     * Looks up and binds the views; subclasses call it when they are ready.
     */
    protected void initView() {
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * Shows the dialog placed by gravity within the host's area.
     */
    public void show(int gravity) {
        host.show(this, gravity);
    }

    public void dismiss() {
        host.dismiss(this);
    }

    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public boolean isCancelable() {
        return true;
    }

    public boolean isCancelOnTouchOutside() {
        return true;
    }

    /**
     * Called once the dialog is on screen.
     */
    protected void onShown() {
    }

    /**
     * Called once the dialog is removed.
     */
    public void onDismiss() {
    }

    /**
     * Called when the host is released; subclasses free web views etc.
     */
    public void onDestroy() {
    }
}
