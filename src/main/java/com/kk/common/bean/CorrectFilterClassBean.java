/*
 * Groups the classes of one school section under its school and section names, each class given by
 * id and name, as read-only data for the correcting filter.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The classes of one school section an assignment went to, for the correcting filter.
 */
@Keep
public class CorrectFilterClassBean {
    private String schoolName;
    private String sectionName;
    private List<ClassListBean> classList;

    public String getSchoolName() {
        return schoolName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public List<ClassListBean> getClassList() {
        return classList;
    }

    /**
     * Kept like the outer class, so the shrinker leaves this nested class's fields and their names
     * as they are.
     */
    @Keep
    public static class ClassListBean {
        private int classId;
        private String className;

        public int getClassId() {
            return classId;
        }

        public String getClassName() {
            return className;
        }
    }
}
