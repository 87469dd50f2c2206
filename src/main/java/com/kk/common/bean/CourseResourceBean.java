package com.kk.common.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * A file of a homework: an assignment file, a student's answer file, or a reference answer
 * (answerResource) that stays locked until resourceUnlockTime unless answerUnlock is set.
 * Parcelable, since file lists travel to the file screens as intent extras.
 */
@Keep
public class CourseResourceBean implements Parcelable {
    private String url;
    private String resourceName;
    private long fileSize;
    /**
     * Epoch milliseconds.
     */
    private long gmtCreated;
    private long gmtModified;
    /**
     * Set on the client to the name of the assignment the file belongs to.
     */
    private String lessonName;
    private boolean answerResource;
    private boolean answerUnlock;
    private long resourceUnlockTime;

    public CourseResourceBean() {
    }

    /**
     * A reference answer of an assignment, with the assignment's unlock state.
     */
    public CourseResourceBean(HomeworkDetailBean.AnswerResourceVOsBean answer, boolean answerUnlock, long resourceUnlockTime) {
        this.url = answer.getUrl();
        this.resourceName = answer.getResourceName();
        this.fileSize = answer.getFileSize();
        this.gmtCreated = answer.getGmtCreated();
        this.gmtModified = answer.getGmtModified();
        this.answerResource = true;
        this.answerUnlock = answerUnlock;
        this.resourceUnlockTime = resourceUnlockTime;
    }

    protected CourseResourceBean(Parcel in) {
        url = in.readString();
        resourceName = in.readString();
        fileSize = in.readLong();
        gmtCreated = in.readLong();
        gmtModified = in.readLong();
        lessonName = in.readString();
        answerResource = in.readByte() != 0;
        answerUnlock = in.readByte() != 0;
        resourceUnlockTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(resourceName);
        dest.writeLong(fileSize);
        dest.writeLong(gmtCreated);
        dest.writeLong(gmtModified);
        dest.writeString(lessonName);
        dest.writeByte((byte) (answerResource ? 1 : 0));
        dest.writeByte((byte) (answerUnlock ? 1 : 0));
        dest.writeLong(resourceUnlockTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseResourceBean> CREATOR = new Creator<CourseResourceBean>() {
        @Override
        public CourseResourceBean createFromParcel(Parcel in) {
            return new CourseResourceBean(in);
        }

        @Override
        public CourseResourceBean[] newArray(int size) {
            return new CourseResourceBean[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getResourceName() {
        return resourceName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getGmtCreated() {
        return gmtCreated;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public boolean isAnswerResource() {
        return answerResource;
    }

    public boolean isAnswerUnlock() {
        return answerUnlock;
    }

    public long getResourceUnlockTime() {
        return resourceUnlockTime;
    }
}
