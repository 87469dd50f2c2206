package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * An answer card (online quiz) handed to the student. questionStatus: 0 to commit, 1 completed,
 * 2 and 3 closed (3 with a detail page). A negative score means no result yet. first is true
 * until the student opened the card once. questionIdStr, userId, userType and sign fill the
 * DATI_DETAIL and DATI_COMMIT page URLs.
 */
@Keep
public class DatiCard {
    private long relaId;
    private String questionIdStr;
    private String questionTitle;
    /**
     * Looked up as kk_my_homework_dati_type_N; 7 is timed by minute of one day.
     */
    private int questionType;
    private int questionStatus;
    private String questionStatusExplain;
    private String subjectIconUrl;
    private double scoreSum;
    private double score;
    private int questionNum;
    /**
     * Minutes to answer.
     */
    private int answerTime;
    /**
     * Epoch milliseconds.
     */
    private long startTime;
    private long endTime;
    private boolean first;
    private int userId;
    private int userType;
    private String sign;

    public long getRelaId() {
        return relaId;
    }

    public String getQuestionIdStr() {
        return questionIdStr;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public int getQuestionType() {
        return questionType;
    }

    public int getQuestionStatus() {
        return questionStatus;
    }

    public String getQuestionStatusExplain() {
        return questionStatusExplain;
    }

    public String getSubjectIconUrl() {
        return subjectIconUrl;
    }

    public double getScoreSum() {
        return scoreSum;
    }

    public double getScore() {
        return score;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public int getAnswerTime() {
        return answerTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isFirst() {
        return first;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getSign() {
        return sign;
    }
}
