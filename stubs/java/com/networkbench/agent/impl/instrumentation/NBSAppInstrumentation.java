// Stand-in for the Tingyun NBS agent's NBSAppInstrumentation (com.networkbench.agent.impl.instrumentation),
// which Maven Central does not serve. Each *BeginIns opens a span, each *EndIns closes the open one.
package com.networkbench.agent.impl.instrumentation;

import android.content.Context;

/**
 * Each BeginIns call opens a span in NBSTraceEngine and each EndIns call closes whichever span is
 * open, so EndIns calls with no matching Begin here close an earlier span.
 */
public class NBSAppInstrumentation {

    public static void attachBaseContextBeginIns(Context base) {
        NBSTraceEngine.startTracing("Application#attachBaseContext");
    }

    public static void attachBaseContextEndIns() {
        NBSTraceEngine.exitTracing("attachBaseContext");
    }

    public static void applicationCreateBeginIns() {
        NBSTraceEngine.startTracing("Application#onCreate");
    }

    public static void applicationCreateEndIns() {
        NBSTraceEngine.exitTracing("onCreate");
    }

    public static void activityCreateEndIns() {
        NBSTraceEngine.exitTracing("onCreate");
    }

    public static void activityRestartBeginIns(String name) {
        NBSTraceEngine.startTracing(name);
    }

    public static void activityRestartEndIns() {
        NBSTraceEngine.exitTracing("onRestart");
    }

    public static void activityStartEndIns() {
        NBSTraceEngine.exitTracing("onStart");
    }

    public static void activityResumeBeginIns(String name) {
        NBSTraceEngine.startTracing(name);
    }

    public static void activityResumeEndIns() {
        NBSTraceEngine.exitTracing("onResume");
    }
}
