package com.kk.opencommon.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 课堂状态
 */
@Keep
public class RoomStatus {
    // 聊天
    public boolean chat = true;
    // 私聊
    public boolean selfChat = true;
    // 摄像头 麦克风
    public boolean mic = true;
    // 课堂状态:
    // 1-授课中,
    // 2-上课倒计时,点名进行中,
    // 3-答题中,
    // 4-直播已结束,
    // 5-下课倒计时,
    // 7-停课中,
    // 8-课程已下课
    public int status;
    // 课堂状态无变化时返回当前状态时长, 秒s
    public int duration;
    // 点名信息
    public RollCall rollcall;
    // 问题信息
    public Question question;

    /**
     * Nested classes need their own Keep, because the one on RoomStatus does not cover them. Gson
     * matches these fields by name.
     */
    @Keep
    public class Question {
        // 35:自定义; 36:单选; 37:多选
        public int qt;
        public int optionNum;
        // 答案数据
        public List<Integer> answers;
    }


    @Keep
    public class RollCall {
        // 秒s
        public int length;
        // 秒s
        public int duration;
    }
}
