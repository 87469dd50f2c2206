/*
 * Holds one reply page of assignments. Both getHomeworkList overloads in ApiClient answer with
 * this type, so the student list and the teacher list share one row type. Each ListBean row
 * carries the assignment's schedule, its marking setup and its submit counts. Rows reuse
 * HomeworkDetailBean's answer-file and my-answer types, so a row and the detail page read the
 * student's answer the same way. Nearly every field is read-only; setSchoolAssignmentType,
 * setMarkType and setScoreSum are the only ways to change a row after it is built.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of assignments, for the student's homework tabs and the teacher's assignment tabs.
 */
@Keep
public class Homework {
    /**
     * Rows of this page only. It has no initial value, so it stays null when nothing fills it.
     */
    private List<ListBean> list;
    private int total;

    public List<ListBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    /**
     * An assignment row. Teachers read status (0 not started, 1-2 in progress, 3 ended,
     * 4 cancelled) and the submit/mark counts; students read myAssignmentStatus and myAnswer, as in
     * HomeworkDetailBean.
     */
    @Keep
    public static class ListBean {
        /**
         * The int that ApiClient's assignment calls take as assignmentId, such as
         * getHomeworkDetail, cancelAssignment and updateMarkType.
         */
        private int id;
        /**
         * Goes with the assignment id into ApiClient.getCorrectWorkList, which takes it as its
         * schoolId argument.
         */
        private long schoolId;
        private String schoolAssignmentName;
        private int schoolAssignmentType;
        private int schoolAssignmentStatus;
        /**
         * Teacher-side status on the scale given in the class comment. myAssignmentStatus is the
         * student's own status and follows HomeworkDetailBean's scale, so the two are not
         * interchangeable.
         */
        private int status;
        private int myAssignmentStatus;
        private String subjectIconUrl;
        /**
         * Epoch milliseconds.
         */
        private long startTime;
        private long endTime;
        private boolean allowDelay;
        /**
         * null until the teacher picks how to mark: 0 by level, 1 by score out of scoreSum.
         */
        private Integer markType;
        /**
         * Full score, meaningful only when markType is 1. ApiClient.updateMarkType sends it
         * together with the mark type.
         */
        private double scoreSum;
        private int needSubmitNum;
        private int alreadySubmitNum;
        private int waitMarkerNum;
        private int alreadyMarkerNum;
        private String questionStatusExplain;
        /**
         * Has no initial value, so it is null when absent, unlike the two resource lists below.
         */
        private List<String> markerTeacherNames;
        /**
         * Starts as an empty list, so a row whose data never sets it still yields an empty list
         * rather than null.
         */
        private List<CourseResourceBean> courseResourceVO = new ArrayList<>();
        private List<HomeworkDetailBean.AnswerResourceVOsBean> answerResourceVOs = new ArrayList<>();
        private boolean answerUnlock;
        private long resourceUnlockTime;
        /**
         * The student's own answer. It has no initial value, so it is null unless one is set; its
         * status scale is described on MyAnswerBean.
         */
        private HomeworkDetailBean.MyAnswerBean myAnswer;

        public int getId() {
            return id;
        }

        public long getSchoolId() {
            return schoolId;
        }

        public String getSchoolAssignmentName() {
            return schoolAssignmentName;
        }

        public int getSchoolAssignmentType() {
            return schoolAssignmentType;
        }

        public void setSchoolAssignmentType(int schoolAssignmentType) {
            this.schoolAssignmentType = schoolAssignmentType;
        }

        public int getSchoolAssignmentStatus() {
            return schoolAssignmentStatus;
        }

        public int getStatus() {
            return status;
        }

        public int getMyAssignmentStatus() {
            return myAssignmentStatus;
        }

        public String getSubjectIconUrl() {
            return subjectIconUrl;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public boolean isAllowDelay() {
            return allowDelay;
        }

        /**
         * Returns the boxed value so callers can tell "not set" (null) from "by level" (0).
         * Unboxing it into an int while it is null throws a NullPointerException.
         */
        public Integer getMarkType() {
            return markType;
        }

        /**
         * Changes the row's mark type in place. For example, setMarkType(1) with setScoreSum(100)
         * makes the row read as marked by score out of 100.
         */
        public void setMarkType(Integer markType) {
            this.markType = markType;
        }

        public double getScoreSum() {
            return scoreSum;
        }

        public void setScoreSum(double scoreSum) {
            this.scoreSum = scoreSum;
        }

        public int getNeedSubmitNum() {
            return needSubmitNum;
        }

        public int getAlreadySubmitNum() {
            return alreadySubmitNum;
        }

        public int getWaitMarkerNum() {
            return waitMarkerNum;
        }

        public int getAlreadyMarkerNum() {
            return alreadyMarkerNum;
        }

        public String getQuestionStatusExplain() {
            return questionStatusExplain;
        }

        public List<String> getMarkerTeacherNames() {
            return markerTeacherNames;
        }

        public List<CourseResourceBean> getCourseResourceVO() {
            return courseResourceVO;
        }

        public List<HomeworkDetailBean.AnswerResourceVOsBean> getAnswerResourceVOs() {
            return answerResourceVOs;
        }

        public boolean isAnswerUnlock() {
            return answerUnlock;
        }

        public long getResourceUnlockTime() {
            return resourceUnlockTime;
        }

        public HomeworkDetailBean.MyAnswerBean getMyAnswer() {
            return myAnswer;
        }
    }
}
