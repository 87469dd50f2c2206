// Stand-in for the Tingyun NBS agent's NBSAppAgent (com.networkbench.agent.impl), which Maven Central
// does not serve. It keeps the settings it is given and marks the agent started; it sends nothing.
package com.networkbench.agent.impl;

import android.content.Context;
import android.util.Log;

public class NBSAppAgent {

    private static final String TAG = "NBSAppAgent";
    private static NBSAppAgent agent;

    private final String licenseKey;
    private boolean locationServiceEnabled;
    private boolean crashReportEnabled;
    private boolean started;

    private NBSAppAgent(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        agent = new NBSAppAgent(licenseKey);
        return agent;
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        locationServiceEnabled = enabled;
        return this;
    }

    public NBSAppAgent withCrashReportEnabled(boolean enabled) {
        crashReportEnabled = enabled;
        return this;
    }

    public void start(Context context) {
        started = true;
        Log.i(TAG, "started for " + context.getPackageName() + " (location " + locationServiceEnabled
                + ", crash report " + crashReportEnabled + ")");
    }
}
