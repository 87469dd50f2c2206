package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * 有报告的课程列表
 * <p>
 * "courseName":"牛课语文测试课通比赛具体步骤"
 * "isAudition": 0                           是否是试听课
 * "isShowDate": false                      课程是否有显示的时间
 * "lessonEndTime": 114                     结束时间
 * "lessonId": 002018040900000005        课程id
 * "lessonName": "牛课语文测试课通比赛具体步骤"
 * "lessonOrderNum": 5
 * "lessonStartTime": 324                     开始时间
 * "subjectIconUrl": "http::"
 * "subjectName": "语文"
 * "teacherName": "xxx"
 */
@Keep
public class Report {
    public String classreportUrl;
    public String courseName;
    public boolean isAudition;
    public boolean isShowDate;
    public long lessonEndTime;
    /**
     * As a long, an id written with leading zeros, like the sample 002018040900000005, loses them.
     */
    public long lessonId;
    public String lessonName;
    public int lessonOrderNum;
    public long lessonStartTime;
    public String subjectIconUrl;
    public String subjectName;
    public String teacherName;
}
