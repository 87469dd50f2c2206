package com.kk.common.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * A course as its detail page, the confirm-order page and the order card show it: description,
 * price, sale and audition state, progress and the catalogue. Serializable for the confirm-order
 * intent extra.
 */
@Keep
public class CourseDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String courseName;
    public String courseDesc;
    public String itemCovers;
    public boolean isCombine;
    /**
     * 0 live, 1 recorded.
     */
    public int courseType;
    public int lessonCount;
    public int courseSubjectNumber;
    /**
     * Price in cents.
     */
    public long itemPriceNow;
    public String schoolName;
    public int platformId;
    public List<String> sectionNameList;
    public int sellCount;
    /**
     * Course dates and the last moment it can be bought, in epoch ms; itemStopBuyTime 0 = none.
     */
    public long startTime;
    public long endTime;
    public long itemStopBuyTime;

    public boolean isJoined;
    public boolean canSellFront;
    public boolean itemCanSellFront;
    public String noSellFrontReason;
    private boolean deleted;
    private boolean soldOut;
    public boolean isAudition;
    public boolean isAuditionJoin;

    public int finishLessonCount;
    public int alreadyStudyNum;
    public int totalNum;
    public int lastStudyLessonId;
    public String lastStudyLessonName;
    public boolean videoEncrypt;

    public List<CourseGroup> lessonGroupList;

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSoldOut() {
        return soldOut;
    }
}
