/*
 * Progress report for one resource, serialized from its private fields: the constructor sets id
 * and progress, setters update progress and total time, and total time stays 0 until
 * setResourceTotalTime is called.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class VideoReport {
    private long resourceId;
    private long resourceProgress;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private long resourceTotalTime;
    private transient int watchTimeS;//该参数不写到服务器

    public VideoReport(long resourceId, long resourceProgress) {
        this.resourceId = resourceId;
        this.resourceProgress = resourceProgress;
    }

    public void setResourceProgress(long resourceProgress) {
        this.resourceProgress = resourceProgress;
    }

    public void setResourceTotalTime(long resourceTotalTime) {
        this.resourceTotalTime = resourceTotalTime;
    }

    public int getWatchTimeS() {
        return watchTimeS;
    }

    public void setWatchTimeS(int watchTimeS) {
        this.watchTimeS = watchTimeS;
    }
}
