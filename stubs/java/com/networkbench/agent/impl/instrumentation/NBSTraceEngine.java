// Stand-in for the Tingyun NBS agent's NBSTraceEngine (com.networkbench.agent.impl.instrumentation),
// which Maven Central does not serve. It opens a span per traced method and logs its length when
// the matching *EndIns call closes it; nothing is sent anywhere.
package com.networkbench.agent.impl.instrumentation;

import android.util.Log;

public class NBSTraceEngine {

    private static final String TAG = "NBSTraceEngine";
    private static NBSTraceUnit current;

    public static void startTracing(String name) {
        current = new NBSTraceUnit(name);
    }

    public static void startTracingInFragment(String name) {
        current = new NBSTraceUnit(name);
    }

    /** Closes the open span, if any, and logs how long it took. */
    static void exitTracing(String step) {
        if (current == null) {
            return;
        }
        Log.d(TAG, current.name + " " + step + ": " + current.exit() + " ms");
        current = null;
    }
}
