package app.core;

import android.content.Context;

import sdkcore.SdkApp;

/**
 * The application context for classroom code outside activities.
 */
public class AppContext {

    public static Context get() {
        return SdkApp.getContext();
    }
}
