/*
 * Abstract base for fragments. It inflates the layout from getLayoutId once, calls initView, and
 * keeps the root view so later onCreateView calls reuse it instead of inflating again. Create,
 * create-view, start, resume and pause are each wrapped in calls to the performance agent's
 * tracing API. These mark begin and end points keyed by the runtime class name. getContext prefers
 * the context captured in onAttach over the one the framework returns.
 */
package com.kk.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kk.common.AppLog;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected final String tag = getClass().getSimpleName();
    protected Context attachedContext;

    /**
     * Returns the context saved in onAttach once it has run, otherwise the framework's value. The
     * saved field is never cleared, so after detach it still returns the old context.
     */
    @Nullable
    @Override
    public Context getContext() {
        if (attachedContext == null) {
            return super.getContext();
        } else {
            return attachedContext;
        }
    }

    @Override
    public void onAttach(Context context) {
        AppLog.verbose(tag, "onAttach");
        super.onAttach(context);
        attachedContext = context;
    }

        @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the framework's own create work is measured too.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        AppLog.verbose(tag, "onCreate");
            NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.kk.common.base.BaseFragment", container);
        AppLog.verbose(tag, "onCreateView");
        // On view recreation, such as returning from the back stack, the cached root may still sit
        // in its old parent. It must be detached, because adding a view that already has a parent
        // throws IllegalStateException. initView is not run again, so listeners set there persist.
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
            // The end marker is sent on both return paths so every begin call is matched.
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.kk.common.base.BaseFragment");
            return rootView;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.kk.common.base.BaseFragment");
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        AppLog.verbose(tag, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * Valid only after onCreateView has set rootView; earlier calls throw NullPointerException.
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller.
     */
    protected final <T extends View> T findView(int resId) {
        return rootView.findViewById(resId);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.kk.common.base.BaseFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.kk.common.base.BaseFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    public NBSTraceUnit traceUnit;

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.kk.common.base.BaseFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.kk.common.base.BaseFragment");
    }
}
