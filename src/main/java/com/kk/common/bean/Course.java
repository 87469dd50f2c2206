package com.kk.common.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * A course row of the course lists, and a lesson row of a course's catalogue (lessonList of
 * CourseGroup), which fills the lesson fields below.
 */
@Keep
public class Course implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String courseName;
    public String itemCovers;
    public boolean isAudition;
    public boolean isCombine;
    /**
     * 0 live, 1 recorded.
     */
    public int courseType;
    public int lessonCount;
    public int finishLessonCount;
    /**
     * Recorded courses: lessons studied out of totalNum.
     */
    public int alreadyStudyNum;
    public int totalNum;
    public String schoolName;
    public Lesson nextLessonVo;
    public String lastStudyLessonName;
    public int lastStudyLessonId;
    public boolean videoEncrypt;

    // Lesson row of the catalogue.
    public int lessonId;
    public String lessonName;
    public int orderNum;
    /**
     * Epoch milliseconds.
     */
    public long startTime;
    public String teacherName;
    public int status;
    /**
     * Recorded lessons: 0, 1 or 2, shown as kk_course_status_0..2.
     */
    public int lessonStudyStatus;
    public String classreportUrl;
    public boolean canSeeData;
    public boolean canSeeVideo;
    public boolean canJoinClass;
    private boolean canSeeFile;
    /**
     * One of Lesson.REPLAY_MP4, REPLAY_SIGNAL, REPLAY_PHP.
     */
    public int replayType;

    // The classroom, as for Lesson.
    public String roomId;
    public String studentRoomCode;
    public long userId;
    public String nickName;
    public String portrait;

    public boolean canSeeFile() {
        return canSeeFile;
    }

    public boolean isMp4Replay() {
        return replayType == Lesson.REPLAY_MP4;
    }

    public boolean isSignalReplay() {
        return replayType == Lesson.REPLAY_SIGNAL;
    }

    public boolean isPhpReplay() {
        return replayType == Lesson.REPLAY_PHP;
    }
}
