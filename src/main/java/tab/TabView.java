package tab;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the pad room's side panel (chat, online users, raised hands). Its view is made once,
 * when the tab is made, so the tab takes calls before the pager shows it.
 */
public abstract class TabView {
    protected final Activity activity;
    protected final View view;

    protected TabView(Activity activity, int layoutId) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(layoutId, null, false);
    }

    /**
     * The tab's view, detached from an earlier pager container.
     */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public void destroy() {
    }
}
