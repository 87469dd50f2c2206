// Stand-in for Getui's PushManager (com.igexin.sdk), which Maven Central does not serve. It records
// the push service and intent service classes it is given; nothing is started and no server is called.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushServiceClass;
    private Class<?> intentServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushService) {
        pushServiceClass = pushService;
        Log.i(TAG, "initialized with " + pushService.getName());
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
        intentServiceClass = intentService;
        Log.i(TAG, "intent service " + intentService.getName());
    }

    public Class<?> getPushServiceClass() {
        return pushServiceClass;
    }

    public Class<?> getIntentServiceClass() {
        return intentServiceClass;
    }
}
