/*
 * Holds a room's app and room ids, channel key, remark, subject and start and end times as public
 * fields.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * "appId": 111111,
 * "roomId": 1111016,
 * "roomRemark": "测试数据",
 * "subject": "语文",
 * "startTime": 1512952771000
 */
@Keep
public class RoomInfo {
    public int appId;
    public String channelKey;
    public int roomId;
    public String roomRemark;
    public String subject;
    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        // Prints every field except endTime, quoting the string ones.
        return "RoomInfo{" +
                "appId=" + appId +
                ", channelKey='" + channelKey + '\'' +
                ", roomId=" + roomId +
                ", roomRemark='" + roomRemark + '\'' +
                ", subject='" + subject + '\'' +
                ", startTime=" + startTime +
                '}';
    }
}
