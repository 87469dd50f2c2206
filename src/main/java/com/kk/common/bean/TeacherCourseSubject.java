package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 *{
 *	"id": 1,
 * 	"partenerId": "string",
 * 	"platformId": "string",
 * 	"subjectId": 0,
 * 	"subjectName": "string",
 * 	"subjectCover": "string",
 * 	"subjectIconUrl": "string",
 * }
 */
@Keep
public class TeacherCourseSubject {
    /**
     * Only id and subjectName are bound. The other keys in the sample are ignored on read.
     */
    public int id;
    public String subjectName;
}
