// Stand-in for the Tingyun NBS agent's NBSApplicationStateMonitor
// (com.networkbench.agent.impl.background), which Maven Central does not serve. It counts the
// started activities and logs when the app goes to the background or comes back.
package com.networkbench.agent.impl.background;

import android.util.Log;

public class NBSApplicationStateMonitor {

    private static final String TAG = "NBSStateMonitor";
    private static final NBSApplicationStateMonitor INSTANCE = new NBSApplicationStateMonitor();

    private int startedActivities;

    public static NBSApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted(String name) {
        if (startedActivities++ == 0) {
            Log.d(TAG, "foreground with " + name);
        }
    }

    public void activityStopped(String name) {
        if (startedActivities > 0 && --startedActivities == 0) {
            Log.d(TAG, "background after " + name);
        }
    }
}
