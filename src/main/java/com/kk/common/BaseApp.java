package com.kk.common;

import android.app.Activity;
import android.app.Application;

import fe.a_2;
import fe.j_2;
import fe.l_2;

import java.util.ArrayList;
import java.util.List;

public class BaseApp extends Application {

    protected static BaseApp instance;
    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.initialize();

        l_2 logConfig = l_2.a().a(false)
                .a(0)
                .b(17)
                .a("Studyhub").a();
        j_2.a(new a_2(logConfig));
    }

    public static BaseApp getInstance() {
        return instance;
    }

    /**
     * @description activity管理器
     */
    public void addActivity(Activity activity) {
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

    public Activity getTopActivity() {
        if (activities.size() > 0) {
            return activities.get(activities.size() - 1);
        }
        return null;
    }
}
