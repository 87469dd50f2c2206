package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * The user's organisation as the course tab needs it: whether it offers the excellent-course tab.
 */
@Keep
public class OrganizationInfo {
    private boolean showExcellentCourseTab;

    public boolean isShowExcellentCourseTab() {
        return showExcellentCourseTab;
    }
}
