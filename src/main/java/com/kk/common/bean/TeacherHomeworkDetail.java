/*
 * Holds the teacher-side detail of one homework assignment: ids, type, name, time range, marker
 * and target ids, submission and marking counts, grade-level map, resources, classes and marker
 * names. Most fields are plain values with a getter and setter. The list fields start as empty
 * lists and gradeLevelMap as an empty LinkedHashMap, while targetNames starts null. Two helpers,
 * getClasses and getTargetClasses, join class names from classInfoList and from targetNames into
 * one string separated by the U+3001 ideographic comma.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 备注:
 * 1.作业存在之后不能做任何处理
 * 2.不能编辑/删除学生/老师/出题内容
 */
@Keep
public class TeacherHomeworkDetail {

    /**
     * allowDelay : true
     * id : 1
     * gmtModified : 1506497281000
     * gmtCreated : 1506497281000
     * creator : kk-edu-course
     * platformId : 1
     * schoolId : 1
     * subjectId : 1
     * schoolAssignmentType : 1
     * schoolAssignmentName : 课堂作业
     * markerUserIds : 1,2
     * setQuestionUserId : 1
     * status : 2
     *
     * 因为这个里面还有定时任务,
     * 所以开始时间与结束时间的含义是 = 可以布置作业的时间范围.(原先是作业的起始时间)
     * eg: 11.23 为 作业的开始时间
     *     12.1  为 作业的结束时间
     *
     * startTime : 1506497281000
     * endTime : 1506497281000
     *
     * 这里不能确认传过来的是作业已经批完的数量.
     * needSubmitNum : 20
     * alreadySubmitNum : 20
     * waitMarkerNum : 5
     * alreadyMarkerNum : 15
     *
     * targetIds : 1/2
     * isVisible : true
     * answerResourceVOs : []
     * resourceUnlockTime : 1506497281000
     * hasResolveAnswer : true
     * answerFileType : 1
     * isExpedite : false
     * markType : 1
     * scoreSum : 100.0
     * subjectName : 语文
     * subjectIconUrl : 1
     * subjectCover : 1
     * courseDates : null
     * sectionId : 1
     * sectionName : 语文
     * courseId : null
     * answerUnlock : false
     * gradeLevelMap : {"1":"1年级","2":"2年级"}
     * deleted : false
     * courseResourceVOs : []
     * classInfoList : [{"classId":1,"className":"15-1"}]
     * markerUserNames : []
     */

    private boolean allowDelay;
    /**
     * id is an int here, while courseId is held as Object.
     */
    private int id;
    private long gmtModified;
    private long gmtCreated;
    /**
     * Object, like courseDates and courseId, so callers must type-check before casting.
     */
    private Object creator;
    private int platformId;
    private int schoolId;
    private int subjectId;
    private int schoolAssignmentType;  //作业类型(1课堂作业2课后作业3课内作业)
    private String schoolAssignmentName;
    /**
     * startTime and endTime are longs; nothing here checks that the start comes before the end.
     */
    private long startTime;
    private long endTime;
    /**
     * Held as one string, as in the sample's "1,2"; this class never splits it into ids.
     */
    private String markerUserIds;
    private int setQuestionUserId;
    /**
     * The four counts are stored as given; nothing here checks how they relate or derives one from
     * another.
     */
    private int needSubmitNum;
    private int alreadySubmitNum;
    private int waitMarkerNum;
    private int alreadyMarkerNum;
    /**
     * One string, as in the sample's "1/2", and it is not split here.
     */
    private String targetIds;
    private boolean isVisible;
    /**
     * Initialised to an empty list, so a fresh object can be iterated at once;
     * setAnswerResourceVOs may still replace it with null.
     */
    private List<HomeworkDetailBean.AnswerResourceVOsBean> answerResourceVOs = new ArrayList<>();
    private long resourceUnlockTime;
    private boolean hasResolveAnswer;
    private int answerFileType;
    private boolean isExpedite;
    private int markType;
    /**
     * A double, matching the sample's 100.0.
     */
    private double scoreSum;
    /**
     * outstandingNum, goodNum, passNum and failedNum are not in the sample; each defaults to 0
     * until set.
     */
    private int outstandingNum;
    private int goodNum;
    private int passNum;
    private int failedNum;
    private String subjectName;
    private String subjectIconUrl;
    private String subjectCover;
    /**
     * Object, and the sample shows null.
     */
    private Object courseDates;
    private int sectionId;
    private String sectionName;
    private Object courseId;
    private boolean answerUnlock;
    private boolean deleted;
    private int status; //作业状态(1未发布2已发布3已截止 )
    /**
     * LinkedHashMap keeps entries in insertion order, so iteration follows the order in which keys
     * were put in. There is no setter, and getGradeLevelMap hands out this same map.
     */
    private Map<String, String> gradeLevelMap = new LinkedHashMap<>();  // 第几学段
    private List<CourseResourceBean> courseResourceVOs = new ArrayList<>(); //作业资源
    private List<ClassInfoListBean> classInfoList = new ArrayList<>(); //发布到的班级列表
    private List<String> markerUserNames = new ArrayList<>(); //批阅人姓名列表

    /**
     * Unlike the lists above, this is not initialised, so it is null until setTargetNames runs;
     * getTargetClasses treats null like an empty list.
     */
    private List<String> targetNames; //作业发布到的班级列表

    public boolean isAllowDelay() {
        return allowDelay;
    }

    public void setAllowDelay(boolean allowDelay) {
        this.allowDelay = allowDelay;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public long getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtCreated(long gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public Object getCreator() {
        return creator;
    }

    public void setCreator(Object creator) {
        this.creator = creator;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getSchoolAssignmentType() {
        return schoolAssignmentType;
    }


    public void setSchoolAssignmentType(int schoolAssignmentType) {
        this.schoolAssignmentType = schoolAssignmentType;
    }

    public String getSchoolAssignmentName() {
        return schoolAssignmentName;
    }

    public void setSchoolAssignmentName(String schoolAssignmentName) {
        this.schoolAssignmentName = schoolAssignmentName;
    }

    public String getMarkerUserIds() {
        return markerUserIds;
    }

    public void setMarkerUserIds(String markerUserIds) {
        this.markerUserIds = markerUserIds;
    }

    public int getSetQuestionUserId() {
        return setQuestionUserId;
    }

    public void setSetQuestionUserId(int setQuestionUserId) {
        this.setQuestionUserId = setQuestionUserId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getNeedSubmitNum() {
        return needSubmitNum;
    }

    public void setNeedSubmitNum(int needSubmitNum) {
        this.needSubmitNum = needSubmitNum;
    }

    public int getAlreadySubmitNum() {
        return alreadySubmitNum;
    }

    public void setAlreadySubmitNum(int alreadySubmitNum) {
        this.alreadySubmitNum = alreadySubmitNum;
    }

    public int getWaitMarkerNum() {
        return waitMarkerNum;
    }

    public void setWaitMarkerNum(int waitMarkerNum) {
        this.waitMarkerNum = waitMarkerNum;
    }

    public int getAlreadyMarkerNum() {
        return alreadyMarkerNum;
    }

    public void setAlreadyMarkerNum(int alreadyMarkerNum) {
        this.alreadyMarkerNum = alreadyMarkerNum;
    }

    public String getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(String targetIds) {
        this.targetIds = targetIds;
    }

    public boolean isIsVisible() {
        return isVisible;
    }

    /**
     * Writes the isVisible field; only the parameter name differs.
     */
    public void setIsVisible(boolean visible) {
        isVisible = visible;
    }

    public List<HomeworkDetailBean.AnswerResourceVOsBean> getAnswerResourceVOs() {
        return answerResourceVOs;
    }

    public void setAnswerResourceVOs(List<HomeworkDetailBean.AnswerResourceVOsBean> answerResourceVOs) {
        this.answerResourceVOs = answerResourceVOs;
    }

    public long getResourceUnlockTime() {
        return resourceUnlockTime;
    }

    public void setResourceUnlockTime(long resourceUnlockTime) {
        this.resourceUnlockTime = resourceUnlockTime;
    }

    public boolean isHasResolveAnswer() {
        return hasResolveAnswer;
    }

    public void setHasResolveAnswer(boolean hasResolveAnswer) {
        this.hasResolveAnswer = hasResolveAnswer;
    }

    public int getAnswerFileType() {
        return answerFileType;
    }

    public void setAnswerFileType(int answerFileType) {
        this.answerFileType = answerFileType;
    }

    public boolean isIsExpedite() {
        return isExpedite;
    }

    public void setIsExpedite(boolean expedite) {
        isExpedite = expedite;
    }

    public int getMarkType() {
        return markType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public double getScoreSum() {
        return scoreSum;
    }

    public void setScoreSum(double scoreSum) {
        this.scoreSum = scoreSum;
    }

    public int getOutstandingNum() {
        return outstandingNum;
    }

    public void setOutstandingNum(int outstandingNum) {
        this.outstandingNum = outstandingNum;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public int getPassNum() {
        return passNum;
    }

    public void setPassNum(int passNum) {
        this.passNum = passNum;
    }

    public int getFailedNum() {
        return failedNum;
    }

    public void setFailedNum(int failedNum) {
        this.failedNum = failedNum;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectIconUrl() {
        return subjectIconUrl;
    }

    public void setSubjectIconUrl(String subjectIconUrl) {
        this.subjectIconUrl = subjectIconUrl;
    }

    public String getSubjectCover() {
        return subjectCover;
    }

    public void setSubjectCover(String subjectCover) {
        this.subjectCover = subjectCover;
    }

    public Object getCourseDates() {
        return courseDates;
    }

    public void setCourseDates(Object courseDates) {
        this.courseDates = courseDates;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public Object getCourseId() {
        return courseId;
    }

    public void setCourseId(Object courseId) {
        this.courseId = courseId;
    }

    public boolean isAnswerUnlock() {
        return answerUnlock;
    }

    public void setAnswerUnlock(boolean answerUnlock) {
        this.answerUnlock = answerUnlock;
    }

    /**
     * Returns the map itself, not a copy, so changes made by the caller show up in this object.
     */
    public Map<String, String> getGradeLevelMap() {
        return gradeLevelMap;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public List<CourseResourceBean> getCourseResourceVOs() {
        return courseResourceVOs;
    }

    public void setCourseResourceVOs(List<CourseResourceBean> courseResourceVOs) {
        this.courseResourceVOs = courseResourceVOs;
    }

    public List<ClassInfoListBean> getClassInfoList() {
        return classInfoList;
    }

    /**
     * Accepts null; getClasses then returns "".
     */
    public void setClassInfoList(List<ClassInfoListBean> classInfoList) {
        this.classInfoList = classInfoList;
    }

    /**
     * Joins every class name in classInfoList, putting U+3001 between them; a null or empty list
     * gives "". Example: names "15-1" and "15-2" give "15-1、15-2".
     */
    public String getClasses() {
        if (classInfoList == null || classInfoList.size() == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (ClassInfoListBean bean : classInfoList) {
            // An empty builder marks the first name, so that name gets no separator. If the first
            // name is "", the builder stays empty and the next name is also written without one:
            // "" then "15-2" gives "15-2".
            if (stringBuilder.length() == 0) {
                // Reads the nested class's private field directly, which the enclosing class is
                // allowed to do. A null list element throws NullPointerException here, and a null
                // className is written as the text "null".
                stringBuilder.append(bean.className);
            } else {
                stringBuilder.append( "\u3001" + bean.className);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Uses the same joining rule as getClasses, but over targetNames, a separate list. The two
     * results can differ, since nothing here keeps classInfoList and targetNames in step.
     */
    public String getTargetClasses() {
        if (targetNames == null || targetNames.size() == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String bean : targetNames) {
            // Same first-item test as in getClasses, so an empty first name also swallows the next
            // separator; a null entry is written as "null".
            if (stringBuilder.length() == 0) {
                stringBuilder.append(bean);
            } else {
                stringBuilder.append( "\u3001" + bean);
            }
        }
        return stringBuilder.toString();
    }

    public List<String> getTargetNames() {
        return targetNames;
    }

    public void setTargetNames(List<String> targetNames) {
        this.targetNames = targetNames;
    }

    public List<String> getMarkerUserNames() {
        return markerUserNames;
    }

    /**
     * Accepts null, which replaces the default empty list.
     */
    public void setMarkerUserNames(List<String> markerUserNames) {
        this.markerUserNames = markerUserNames;
    }

    /**
     * One class the homework is published to, with a class id and name as in the sample;
     * getClasses reads its className.
     */
    @Keep
    public static class ClassInfoListBean {
        /**
         * classId : 1
         * className : 15-1
         */

        private int classId;
        /**
         * May be null; getClasses then writes "null" in its place.
         */
        private String className;

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }
    }
}
