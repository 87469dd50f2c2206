package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * The student's open work: answer cards to commit, homework to commit and homework waiting to be
 * marked.
 */
@Keep
public class HomeworkCount {
    private int answerCardForCommit;
    private int waitForCommit;
    private int waitForMark;

    public int getAnswerCardForCommit() {
        return answerCardForCommit;
    }

    public int getWaitForCommit() {
        return waitForCommit;
    }

    public int getWaitForMark() {
        return waitForMark;
    }
}
