// Stand-in for Tencent MTA's StatService (com.tencent.stat), which Maven Central does not serve.
// Custom events are kept in memory (readable through getTrackedEvents) and logged; page views of
// the registered application's activities are logged. Nothing is sent anywhere.
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class StatService {

    private static final String TAG = "StatService";
    private static final List<TrackedEvent> trackedEvents = new ArrayList<>();

    /** One custom event as it was tracked. */
    public static class TrackedEvent {
        public final String eventId;
        public final Properties properties;

        TrackedEvent(String eventId, Properties properties) {
            this.eventId = eventId;
            this.properties = properties;
        }
    }

    public static void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "page start " + activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "page end " + activity.getClass().getName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Properties copy = new Properties();
        if (properties != null) {
            copy.putAll(properties);
        }
        synchronized (trackedEvents) {
            trackedEvents.add(new TrackedEvent(eventId, copy));
        }
        Log.d(TAG, "event " + eventId + " " + copy);
    }

    /** The custom events tracked so far, oldest first. */
    public static List<TrackedEvent> getTrackedEvents() {
        synchronized (trackedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
        }
    }
}
