package com.kk.common.push;

import android.app.IntentService;
import android.content.Intent;

import com.kk.common.AppLog;

/**
 * 个推消息接收服务: the service given to PushManager.registerPushIntentService. Each push
 * delivered to it is handled off the main thread and logged with its payload.
 */
public class GeTuiIntentService extends IntentService {

    private static final String TAG = "GeTuiIntentService";

    public GeTuiIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        byte[] payload = intent.getByteArrayExtra("payload");
        AppLog.info(TAG, "push " + intent.getAction() + " => "
                + (payload == null ? "no payload" : new String(payload)));
    }
}
