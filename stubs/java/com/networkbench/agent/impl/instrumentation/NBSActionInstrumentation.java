// Stand-in for the Tingyun NBS agent's NBSActionInstrumentation (com.networkbench.agent.impl.instrumentation),
// which Maven Central does not serve. It times each click / page selection between its Enter and
// Exit calls and logs it, together with key presses.
package com.networkbench.agent.impl.instrumentation;

import android.util.Log;
import android.view.View;

public class NBSActionInstrumentation {

    private static final String TAG = "NBSAction";
    private static NBSTraceUnit action;

    public static void onClickEventEnter(View view, Object listener) {
        action = new NBSTraceUnit("click " + view.getClass().getSimpleName() + "#" + view.getId()
                + " in " + listener.getClass().getName());
    }

    public static void onClickEventExit() {
        exit();
    }

    public static void onPageSelectedEnter(int position, Object listener) {
        action = new NBSTraceUnit("page " + position + " in " + listener.getClass().getName());
    }

    public static void onPageSelectedExit() {
        exit();
    }

    public static void onKeyDownAction(int keyCode, String name) {
        Log.d(TAG, "key " + keyCode + " in " + name);
    }

    private static void exit() {
        if (action != null) {
            Log.d(TAG, action.name + ": " + action.exit() + " ms");
            action = null;
        }
    }
}
