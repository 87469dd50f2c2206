/*
 * Application subclass that publishes itself as a static singleton and sets up app config and
 * logging at startup. It also keeps an ordered list of activities that callers register and
 * remove.
 */
package com.kk.common;

import android.app.Activity;
import android.app.Application;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.util.ArrayList;
import java.util.List;

public class BaseApp extends Application {

    protected static BaseApp instance;
    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before AppConfig.initialize(), which calls getInstance() and would
        // otherwise get null.
        instance = this;
        AppConfig.initialize();

        PrettyFormatStrategy logConfig = PrettyFormatStrategy.newBuilder().showThreadInfo(false)
                .methodCount(0)
                .methodOffset(17)
                .tag("Studyhub").build();
        Logger.addLogAdapter(new AndroidLogAdapter(logConfig));
    }

    public static BaseApp getInstance() {
        return instance;
    }

    /**
     * @description activity管理器
     */
    public void addActivity(Activity activity) {
        // Null and already-listed activities are ignored, so each activity appears once, in the
        // order it was first added.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
        }
    }

    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Returns the most recently added activity still in the list, or null when the list is empty.
     */
    public Activity getTopActivity() {
        if (activities.size() > 0) {
            return activities.get(activities.size() - 1);
        }
        return null;
    }
}
