package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 *{
 *	"id": 1,
 * 	"partenerId": "string",
 * 	"platformId": "string",
 * 	"sectionId": 0,
 * 	"sectionName": "string",
 * 	"sectionType": 0
 * }
 */
@Keep
public class TeacherCourseGrade {
    /**
     * Only id and sectionName are bound. The other keys in the sample are ignored on read.
     */
    public int id;
    public String sectionName;
}
