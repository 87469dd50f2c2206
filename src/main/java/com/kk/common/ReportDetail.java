package com.kk.common;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * A student's report of one lesson: the lesson, attendance, focus and online rates against the
 * class, and the answer-card results. Rates are fractions 0..1. Serializable for the report
 * screen's intent extra.
 */
@Keep
public class ReportDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public String platformName;
    public String schoolName;
    public String courseName;
    public String lessonName;
    public int lessonOrderNum;
    public String subjectName;
    public String teacherName;
    public boolean isAudition;
    /**
     * Epoch milliseconds.
     */
    public long lessonStartTime;
    public long lessonEndTime;
    public List<Section> sectionList;
    public List<InClass> lessonInCourses;

    public boolean isLate;
    public boolean isEarlyOut;
    /**
     * Minutes the student was online, and the lesson's length in minutes.
     */
    public int onlineDuration;
    public int courseDuration;
    public List<InOut> studentInoutList;

    public float conscientiousDegree;
    public float classConscientiousDegree;
    public float onlineRate;
    public float classOnlineRate;
    public float questionCorrectRate;
    public float classQuestionCorrectRate;
    public List<QuestionCard> studentQuestionCard;
    /**
     * Answer shares in fixed order: correct, wrong, not answered.
     */
    public List<Ring> questionRing;

    @Keep
    public static class Section implements Serializable {
        private static final long serialVersionUID = 1L;
        public String sectionName;
    }

    /**
     * A course the lesson belongs to, and which of its lessons this one is.
     */
    @Keep
    public static class InClass implements Serializable {
        private static final long serialVersionUID = 1L;
        public String courseName;
        public int inCourseOrder;
    }

    /**
     * A stretch of the lesson (epoch ms): onlineStatus 1 not in class, 2 in class, 3 no data.
     */
    @Keep
    public static class InOut implements Serializable {
        private static final long serialVersionUID = 1L;
        public int onlineStatus;
        public long inTime;
        public long outTime;
    }

    /**
     * One question of the answer card: status 1 right, 2 wrong, 3 not answered.
     */
    @Keep
    public static class QuestionCard implements Serializable {
        private static final long serialVersionUID = 1L;
        public int status;
    }

    @Keep
    public static class Ring implements Serializable {
        private static final long serialVersionUID = 1L;
        public float ratio;
        public int amount;
    }
}
