/*
 * Caches one inflated view per instance. The first createView call inflates the subclass layout
 * and runs onViewCreated. Later calls detach the cached root from any previous parent and return
 * it again, so it can be re-added elsewhere. findView looks children up in that root, so it works
 * only after createView has run.
 */
package app.course;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kk.common.AppLog;

public abstract class BaseContentView {
    protected final String tagName;
    protected Context context;

    public BaseContentView(Context context) {
        this.tagName = getClass().getSimpleName();
        this.context = context;
    }

    @Nullable
    public Context getContext() {
        return context;
    }

    @Nullable
    public View createView(@Nullable ViewGroup parent) {
        AppLog.verbose(tagName, "onCreateView");
        if (rootView != null) {
            ViewGroup vp = (ViewGroup) rootView.getParent();
            if (vp != null) {
                vp.removeView(rootView);
            }
            return rootView;
        }
        // attachToRoot is false, so the caller adds the view; parent only supplies layout params.
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        onViewCreated();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void onViewCreated();

    protected View rootView;

    @SuppressWarnings("unchecked")
    protected final <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

}
