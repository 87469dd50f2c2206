package com.kk.room.openlive.bean;

import android.support.annotation.Keep;

/**
 * Who enters the classroom page (WBSDK.enterRoom): sent to the page as JSON.
 */
@Keep
public class UserInfo {
    public int roomId;
    public int userId;
    public String nickname;
    public String portrait;
    /**
     * Classroom role: 2 student, 3 listener (see RoomJoinUtil).
     */
    public int role;
    public String token;
    public String platform = "android";
}
