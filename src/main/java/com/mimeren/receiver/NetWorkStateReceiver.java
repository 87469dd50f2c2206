/*
 * On every broadcast it receives, logs the network type from ToastUtils.getNetworkType and posts
 * event type 4 through EventPoster.
 */
package com.mimeren.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;

import app.event.EventPoster;

public class NetWorkStateReceiver extends BroadcastReceiver {
    public static final String TAG = "NetWorkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String stateStr = ToastUtils.getNetworkType(context);
        AppLog.debug(TAG, "state => "+stateStr);
        EventPoster.postType(4);
    }
}
