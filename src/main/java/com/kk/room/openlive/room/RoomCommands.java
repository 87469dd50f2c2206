package com.kk.room.openlive.room;

import com.kk.opencommon.bean.KCUser;
import com.kk.room.openlive.bean.UserInfo;

import callback.BooleanCallback;

/**
 * 直播间逻辑控制
 */
public interface RoomCommands {

    /**
     * 重连websocket
     */
    void reConnectWs();

    /**
     * 获取用户信息
     */
    void getUserInfo(int userId, BooleanCallback<KCUser> callback);

    /**
     * Takes the pdf id, the source url, a download percentage and an error message; all are
     * passed through as given.
     */
    void setUnZipUrl(String pdfId, String url, int percent, String errorMessage);

    /**
     * 设置画笔颜色
     */
    void setToolColor(int color);

    /**
     * Pen width counterpart of setToolColor.
     */
    void setPensize(int pensize);

    /**
     * 授权 拒绝举手
     */
    void handUp(int userId, boolean up);

    /**
     * 提问问题
     */
    void askQuestion(String question);

    /**
     * 重新提问
     */
    void againQuestion(String question);

    /**
     * 提交答案
     */
    void postAnswer(String answer);

    /**
     * 赠送鲜花
     */
    void sendFlowerToTeacher(int type);

    /**
     * 听懂不听懂
     */
    void postUnderstand(int type);

    void postRollcall();

    /**
     * 上报app状态
     */
    void sendAppStatus(String startOrStop, boolean isBackground, String roomId);

    /**
     * 进入直播间
     */
    void enterRoom(UserInfo userInfo);

}
