/*
 * Serializable user model read from JSON by Gson. Its SerializedName alternates let the same
 * fields be filled from differently named keys such as personName, userType or avatar. The role
 * helpers compare identity with the role constants, and isSelf compares userId with the signed-in
 * id from AppSession.
 */
package com.kk.opencommon.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import util.AppSession;

import java.io.Serializable;
import java.util.Objects;

@Keep
public class KCUser implements Serializable {
    private static final long serialVersionUID = 107343769689763667L;
    public static final int STUDENT = 1;
    public static final int TEACHER = 2;
    public static final int AUDITOR = 3;
    public static final int ASSISTANT = 4;
    public int userId;
    public String token;
    @SerializedName(value = "nickname", alternate = {"personName"})
    public String nickname;
    @SerializedName(value = "identity", alternate = {"type", "userType"})
    public int identity = 1;
    @SerializedName(value = "portrait", alternate = {"avatar"})
    public String portrait;
    // 学生红花数量
    @SerializedName(value = "total", alternate = "starNum")
    public int total;
    // 自己的互动时间
    public int count;
    // 对方id，教师查看学生的count，用toUserId确认是哪个学生
    public int toUserId;
    // 用户在webrtc里id
    public int webrtcUserId;

    public boolean isTeacher() {
        return identity == TEACHER;
    }

    public boolean isAssist() {
        return identity == ASSISTANT;
    }

    public boolean isStudent() {
        return identity == STUDENT;
    }

    public boolean isSelf() {
        return userId == AppSession.getInstance().getUserId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KCUser user = (KCUser) o;
        return userId == user.userId &&
                identity == user.identity &&
                Objects.equals(nickname, user.nickname);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal users hash alike; e.g.
        // userId 5, a null nickname and identity 2 give (5*31+0)*31+2 = 4807.
        return (userId * 31 + (nickname != null ? nickname.hashCode() : 0)) * 31 + identity;
    }
}
