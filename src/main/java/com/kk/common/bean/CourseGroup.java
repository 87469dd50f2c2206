package com.kk.common.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * A chapter of a course's catalogue with its lessons. The catalogue sets id to the group's index.
 */
@Keep
public class CourseGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String groupName;
    public String subjectName;
    public int lessonCount;
    public List<Course> lessonList;
}
