/*
 * Serializable room description whose int codes are read through helpers: templateId 2 means
 * isSmallClass, 3 means isPublicClass, and playTool is compared with AGORA.
 */
package com.kk.opencommon.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class RoomInfo implements Serializable {
    private static final long serialVersionUID = -1017726642584292971L;
    public int appId;
    public String channelKey;
    public int roomId;
    public String roomRemark;
    public long startTime;
    public long endTime;
    public String subject;
    /**
     * Defaults to WEBRTC, so isAgora stays false unless the payload sets playTool to 1.
     */
    public int playTool = WEBRTC;

    /**
     * The default of 3 makes an unset template count as a public class.
     */
    public int templateId = 3;

    public boolean isSmallClass() {
        return templateId == 2;
    }

    public boolean isPublicClass() {
        return templateId == 3;
    }

    public boolean isAgora() {
        return playTool == AGORA;
    }


    public static final int AGORA = 1;
    public static final int WEBRTC = 2;

    @Override
    public String toString() {
        // templateId is not included in this text.
        return "RoomInfo{" +
                "appId=" + appId +
                ", channelKey='" + channelKey + '\'' +
                ", roomId=" + roomId +
                ", roomRemark='" + roomRemark + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", subject='" + subject + '\'' +
                ", playTool=" + playTool +
                '}';
    }
}
