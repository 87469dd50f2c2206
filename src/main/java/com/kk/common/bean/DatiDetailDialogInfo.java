package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * What the confirm dialog shows before an answer card is first opened: total score, number of
 * questions and minutes to answer.
 */
@Keep
public class DatiDetailDialogInfo {
    private double scoreSum;
    private int questionNum;
    private int answerTime;

    public double getScoreSum() {
        return scoreSum;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public int getAnswerTime() {
        return answerTime;
    }
}
