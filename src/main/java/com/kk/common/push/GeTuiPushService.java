package com.kk.common.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.kk.common.AppLog;

/**
 * 个推推送服务: the service given to PushManager.initialize. It keeps running once started and
 * offers no binding.
 */
public class GeTuiPushService extends Service {

    private static final String TAG = "GeTuiPushService";

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug(TAG, "onStartCommand => " + intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
