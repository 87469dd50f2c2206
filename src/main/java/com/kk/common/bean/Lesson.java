package com.kk.common.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * One lesson of the schedule (and a course's next lesson): when it runs, who teaches it, what the
 * user may do with it, and the room to join. Lessons are equal when their lessonId is.
 */
@Keep
public class Lesson implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * replayType values: the replay is an MP4 video, a signalling (whiteboard) replay page, or a
     * list of videos shown in a popup.
     */
    public static final int REPLAY_MP4 = 1;
    public static final int REPLAY_SIGNAL = 2;
    public static final int REPLAY_PHP = 3;

    public int lessonId;
    public String lessonName;
    public int lessonOrderNum;
    /**
     * Epoch milliseconds.
     */
    public long lessonStartTime;
    public long lessonEndTime;
    /**
     * Type of the course the lesson belongs to: 0 live, 1 recorded.
     */
    public int lessonCourseType;
    public int lessonStatus;
    public String subjectName;
    public String teacherName;
    public String schoolName;
    public boolean isLocalSchoolCourse;
    public boolean isAudition;
    public boolean canJoinClass;
    public boolean canSeeData;
    public boolean canSeeVideo;
    private boolean canSeeFile;
    public int replayType;
    /**
     * Teachers only: the lesson's attendance page can be opened.
     */
    public boolean attendanceStatus;
    public String attendanceUrl;
    public String classreportUrl;

    /**
     * The classroom: room id (numeric text), the student's room code used as the join token, and
     * the user as the room shows them.
     */
    public String roomId;
    public String studentRoomCode;
    public long userId;
    public String nickName;
    public String portrait;

    public boolean canSeeFile() {
        return canSeeFile;
    }

    public boolean isMp4Replay() {
        return replayType == REPLAY_MP4;
    }

    public boolean isSignalReplay() {
        return replayType == REPLAY_SIGNAL;
    }

    public boolean isPhpReplay() {
        return replayType == REPLAY_PHP;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return lessonId == ((Lesson) o).lessonId;
    }

    @Override
    public int hashCode() {
        return lessonId;
    }
}
