// Stand-in for the Tingyun NBS agent's NBSFragmentSession (com.networkbench.agent.impl.instrumentation),
// which Maven Central does not serve. Fragment lifecycle steps open and close spans like the
// activity ones; the session itself only remembers the fragment last started and whether it is paused.
package com.networkbench.agent.impl.instrumentation;

import android.view.ViewGroup;

public class NBSFragmentSession {

    private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

    private String currentFragment;
    private boolean paused;

    public static NBSFragmentSession getInstance() {
        return INSTANCE;
    }

    public static void fragmentOnCreateEnd(String name) {
        NBSTraceEngine.exitTracing("onCreate");
    }

    public static void fragmentOnCreateViewBegin(String name, String base, ViewGroup container) {
        NBSTraceEngine.startTracingInFragment(name);
    }

    public static void fragmentOnCreateViewEnd(String name, String base) {
        NBSTraceEngine.exitTracing("onCreateView");
    }

    public static void fragmentStartEnd(String name, String base) {
        NBSTraceEngine.exitTracing("onStart");
    }

    public static void fragmentSessionResumeBegin(String name, String base) {
        NBSTraceEngine.startTracingInFragment(name);
        INSTANCE.paused = false;
    }

    public static void fragmentSessionResumeEnd(String name, String base) {
        NBSTraceEngine.exitTracing("onResume");
    }

    public void fragmentSessionStarted(String name, String base) {
        currentFragment = name;
        NBSTraceEngine.startTracingInFragment(name);
    }

    public void fragmentSessionPause(String name, boolean visible) {
        if (name.equals(currentFragment)) {
            paused = true;
        }
    }
}
