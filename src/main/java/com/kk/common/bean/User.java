/*
 * Profile of an account as public fields named after server JSON keys, with nested teacher and
 * student records; LoginBack carries it as userVo, and @Keep keeps the names intact through code
 * shrinking so they still match.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class User {
    //userVo 的userId
    public long id;
    public String avatar;
    public String avatarThumb;
    public String birthday;
    public String loginToken;
    public String mobile;
    public String nickName;
    public String personName;
    public String userType;
    public String address;
    public TeacherVo teacherVo;
    public StudentVo studentVo;

    public int joinedCount;
    public boolean passModified;
    public String username;
    /**
     * 平台类型
     */
    public int platformType;

    /**
     * Prints address, id and the avatar, birthday, token, mobile and name strings only; the nested
     * records, counts, flags and type fields are left out.
     */
    @Override
    public String toString() {
        return "User{" +
                "address='" + address + '\'' +
                ", id=" + id +
                ", avatar='" + avatar + '\'' +
                ", avatarThumb='" + avatarThumb + '\'' +
                ", birthday='" + birthday + '\'' +
                ", loginToken='" + loginToken + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickName='" + nickName + '\'' +
                ", personName='" + personName + '\'' +
                '}';
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing User.
     */
    @Keep
    public class TeacherVo {
        public String schoolName;
        public String teachInfo;
    }

    @Keep
    public class StudentVo {
        public int platformId;
        public int studySectionId;
        public String schoolName;
        public String sectionName;
        public String className;
        public int schoolId;
    }
}
