/*
 * Base fragment that inflates its layout once and keeps the same root view when its view is
 * recreated; subclasses supply getLayoutId and loadData, and loadData runs only after the first
 * inflation. onCreateView sets viewRestored before onActivityCreated reads it, and that flag is
 * what skips the reload when a cached rootView is returned. Each lifecycle override brackets the
 * framework call with NBSFragmentSession or NBSTraceEngine calls keyed by the runtime class name.
 */
package com.kk.opencommon.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    private boolean viewRestored;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.kk.opencommon.base.BaseFragment",container );
        // Must be computed before the inflate below: true means rootView survived from an earlier
        // onCreateView of this same instance.
        viewRestored = rootView != null;

        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.kk.opencommon.base.BaseFragment");
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (viewRestored) {
            return;
        }
        // Runs only when the view was just inflated; a reused rootView skips it.
        loadData();
    }

    protected abstract int getLayoutId();

    protected abstract void loadData();

    /**
     * Valid only once onCreateView has set rootView; before that rootView is null and this call
     * throws NullPointerException. The return type is inferred from the assignment target.
     */
    protected final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }



    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.kk.opencommon.base.BaseFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.kk.opencommon.base.BaseFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    public NBSTraceUnit traceUnit;

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.kk.opencommon.base.BaseFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.kk.opencommon.base.BaseFragment");
    }
}
