package com.kk.common.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 讲课状态
 * status 2    课堂状态（0 未上课 1 上课中 2 已下课）
 * chat false             是否开启聊天功能
 * duration 3600000        上课时长（毫秒）
 * <p>
 * question               提问相关数据
 * type [1]                   1 单选、2 多选、3 判断
 * answers [1,2,3,4]          多选选项 1 A、2 B、3 C、4 D、5 ABCD   单 1 2 3 4  多选 5  判断 1 2
 * <p>
 * rollcall                 点名相关数据
 * total 27                 总的人数
 * arrived 2                点名时时返回 已到数
 */
@Keep
public class RoomStatus {

    public int status;
    /**
     * Chat stays enabled when the response has no chat key, as long as the object is built through
     * this class's constructor.
     */
    public boolean chat = true;
    /**
     * Milliseconds in an int. The sample 3600000 is one hour, and the int limit is about 24.8
     * days.
     */
    public int duration;

    public Question question;
    public Rollcall rollcall;

    /**
     * Question and Rollcall are non-static, so each instance holds a reference to its RoomStatus.
     */
    public class Question {
        public int type;
        public List<Integer> answers;
    }

    public class Rollcall {
        public int total;
        public int arrived;
    }
}
