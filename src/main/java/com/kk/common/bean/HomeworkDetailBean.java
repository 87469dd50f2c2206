package com.kk.common.bean;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * One assignment as the student sees it: the assignment and its files, the reference answers,
 * the student's own answer with the teacher's marking, and the answers marked as good.
 * <p>
 * myAssignmentStatus: 0 to commit, 1 to read, 2 completed, 3 closed. markType: null not set,
 * 0 by level, 1 by score.
 */
@Keep
public class HomeworkDetailBean {
    private String schoolAssignmentName;
    /**
     * 1 class work, 2 after-class work, 3 in-class work (kk_my_homework_type1..3).
     */
    private int schoolAssignmentType;
    private int schoolAssignmentStatus;
    private int myAssignmentStatus;
    private String subjectName;
    /**
     * Epoch milliseconds.
     */
    private long startTime;
    private long endTime;
    private boolean allowDelay;
    private Integer markType;
    private List<String> markerTeacherNames;
    private List<String> relationLessonsOrClass;
    private List<CourseResourceBean> courseResourceVO;
    private List<AnswerResourceVOsBean> answerResourceVOs;
    private boolean answerUnlock;
    private long resourceUnlockTime;
    private MyAnswerBean myAnswer;
    private List<GoodAnswersBean> goodAnswers = new ArrayList<>();

    public String getSchoolAssignmentName() {
        return schoolAssignmentName;
    }

    public int getSchoolAssignmentType() {
        return schoolAssignmentType;
    }

    public int getSchoolAssignmentStatus() {
        return schoolAssignmentStatus;
    }

    public int getMyAssignmentStatus() {
        return myAssignmentStatus;
    }

    public String getSubjectName() {
        return subjectName;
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

    public Integer getMarkType() {
        return markType;
    }

    public List<String> getMarkerTeacherNames() {
        return markerTeacherNames;
    }

    public List<String> getRelationLessonsOrClass() {
        return relationLessonsOrClass;
    }

    public List<CourseResourceBean> getCourseResourceVO() {
        return courseResourceVO;
    }

    public List<AnswerResourceVOsBean> getAnswerResourceVOs() {
        return answerResourceVOs;
    }

    public boolean isAnswerUnlock() {
        return answerUnlock;
    }

    public long getResourceUnlockTime() {
        return resourceUnlockTime;
    }

    public MyAnswerBean getMyAnswer() {
        return myAnswer;
    }

    public List<GoodAnswersBean> getGoodAnswers() {
        return goodAnswers;
    }

    /**
     * A reference answer file of the assignment.
     */
    @Keep
    public static class AnswerResourceVOsBean {
        private String url;
        private String resourceName;
        private long fileSize;
        private long gmtCreated;
        private long gmtModified;

        public String getUrl() {
            return url;
        }

        public String getResourceName() {
            return resourceName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public long getGmtCreated() {
            return gmtCreated;
        }

        public long getGmtModified() {
            return gmtModified;
        }
    }

    /**
     * The student's answer. status: 0 not committed, 1 committed (to read), 2 marked, 3 not
     * committed in time, 4 unread at close, 5 cancelled. Marking by level fills
     * markerResultStatus (1 excellent .. 4 fail), by score scoreStr; markerResultTag 1 = good
     * answer. answerResourceVOS are the teacher's corrected files.
     */
    @Keep
    public static class MyAnswerBean {
        private int schoolAssignmentId;
        private int status;
        private int markerResultStatus;
        private int markerResultTag;
        private String scoreStr;
        private String comment;
        private List<CourseResourceBean> studentAnswerResourceVOs = new ArrayList<>();
        private List<CorrectWorkCommitBean.AnswerResourceVOSBean> answerResourceVOS = new ArrayList<>();

        public int getSchoolAssignmentId() {
            return schoolAssignmentId;
        }

        public int getStatus() {
            return status;
        }

        public int getMarkerResultStatus() {
            return markerResultStatus;
        }

        public void setMarkerResultStatus(int markerResultStatus) {
            this.markerResultStatus = markerResultStatus;
        }

        public int getMarkerResultTag() {
            return markerResultTag;
        }

        public String getScoreStr() {
            return scoreStr;
        }

        public String getComment() {
            return comment;
        }

        public List<CourseResourceBean> getStudentAnswerResourceVOs() {
            return studentAnswerResourceVOs;
        }

        public List<CorrectWorkCommitBean.AnswerResourceVOSBean> getAnswerResourceVOS() {
            return answerResourceVOS;
        }
    }

    /**
     * A classmate's answer the teacher marked as good.
     */
    @Keep
    public static class GoodAnswersBean {
        private String studentName;
        private String studentPicUrl;
        private List<CourseResourceBean> studentAnswerResourceVOs;

        public String getStudentName() {
            return studentName;
        }

        public String getStudentPicUrl() {
            return studentPicUrl;
        }

        public List<CourseResourceBean> getStudentAnswerResourceVOs() {
            return studentAnswerResourceVOs;
        }
    }
}
