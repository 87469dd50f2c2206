package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * A questionnaire published to the user. id with publishCount marks one publication, so a
 * republished questionnaire shows again. The rest fills the QUESTIONNAIRE page URL.
 */
@Keep
public class QuestionnaireBean {
    private long id;
    private int publishCount;
    private String questionIdStr;
    private String questionTitle;
    private long userId;
    private int userType;
    private String sign;
    private String nickName;

    public long getId() {
        return id;
    }

    public int getPublishCount() {
        return publishCount;
    }

    public String getQuestionIdStr() {
        return questionIdStr;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public long getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getSign() {
        return sign;
    }

    public String getNickName() {
        return nickName;
    }
}
