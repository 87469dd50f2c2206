package com.kk.common.bean.back;

import android.support.annotation.Keep;

import com.kk.common.bean.CourseDetail;
import com.kk.common.bean.Lesson;

/**
 * Course detail page data: the course and, when one is coming, its next lesson.
 */
@Keep
public class CenterDetailBack {
    public CourseDetail courseVo;
    public Lesson nextLessonVo;
}
