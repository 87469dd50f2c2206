/*
 * Carries one student's submission through the teacher's marking screens and back as the marking.
 * The screens read its names and files, and change status, mark type, score, result status, tag
 * and comment through the setters before the object goes back. Each answer file pairs the
 * student's upload with the teacher's corrected copy, and the student's side also keeps the local
 * doodle state. Every level implements Parcelable by hand, so each class writes its fields in one
 * fixed order and its Parcel constructor must read them back in exactly that order.
 */
package com.kk.common.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * One student's answer to an assignment as the teacher marks it, and the body of the marking
 * sent back. Marking by level (markType 0) sets markerResultStatus 1 excellent .. 4 fail; by score
 * (markType 1) sets score out of scoreSum. markerResultTag 1 marks a good answer; status 2 =
 * marked. Parcelable, since it travels between the correcting screens.
 */
@Keep
public class CorrectWorkCommitBean implements Parcelable {
    /**
     * The assignment.
     */
    private int schoolAssignmentId;
    /**
     * Whose answer this is; sent back with the marking.
     */
    private long studentId;
    private String studentName;
    private String studentPicUrl;
    private String schoolName;
    private String sectionName;
    private String className;
    /**
     * The school is shown when the assignment went to several schools.
     */
    private boolean showSchool;
    private boolean submitDelay;
    private int status;
    /**
     * Boxed so that "no mark type yet" stays apart from 0, which means marking by level; the
     * parcel code writes a presence byte before it for the same reason.
     */
    private Integer markType;
    private double scoreSum;
    private double score;
    /**
     * Has no setter here, so setScore leaves this text as it was.
     */
    private String scoreStr;
    private int markerResultStatus;
    private int markerResultTag;
    private String comment;
    /**
     * Starts as an empty list for beans made by the no-arg constructor; a parcelled copy holds
     * whatever list was written, null included.
     */
    private List<AnswerResourceVOSBean> answerResourceVOS = new ArrayList<>();

    public CorrectWorkCommitBean() {
    }

    /**
     * Rebuilds the bean field by field in the order writeToParcel used. CorrectWorkBean reaches
     * this constructor through super(in), so a field added here must also be added to
     * writeToParcel at the same place, or every later read shifts and returns wrong values.
     */
    protected CorrectWorkCommitBean(Parcel in) {
        schoolAssignmentId = in.readInt();
        studentId = in.readLong();
        studentName = in.readString();
        studentPicUrl = in.readString();
        schoolName = in.readString();
        sectionName = in.readString();
        className = in.readString();
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        showSchool = in.readByte() != 0;
        submitDelay = in.readByte() != 0;
        status = in.readInt();
        // The flag byte says whether an int follows: for markType 1 the stream holds byte 1 then
        // int 1, for null only byte 0, which reads back as null.
        markType = in.readByte() != 0 ? in.readInt() : null;
        scoreSum = in.readDouble();
        score = in.readDouble();
        scoreStr = in.readString();
        markerResultStatus = in.readInt();
        markerResultTag = in.readInt();
        comment = in.readString();
        // Rebuilds each file through the nested CREATOR; a list written as null comes back null
        // rather than empty.
        answerResourceVOS = in.createTypedArrayList(AnswerResourceVOSBean.CREATOR);
    }

    /**
     * The field order here is the parcel format; reordering it without changing the constructor
     * breaks every copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(schoolAssignmentId);
        dest.writeLong(studentId);
        dest.writeString(studentName);
        dest.writeString(studentPicUrl);
        dest.writeString(schoolName);
        dest.writeString(sectionName);
        dest.writeString(className);
        dest.writeByte((byte) (showSchool ? 1 : 0));
        dest.writeByte((byte) (submitDelay ? 1 : 0));
        dest.writeInt(status);
        // Writes the presence byte first so the reader knows whether to consume an int; writing
        // markType directly would unbox a null and throw.
        dest.writeByte((byte) (markType != null ? 1 : 0));
        if (markType != null) {
            dest.writeInt(markType);
        }
        dest.writeDouble(scoreSum);
        dest.writeDouble(score);
        dest.writeString(scoreStr);
        dest.writeInt(markerResultStatus);
        dest.writeInt(markerResultTag);
        dest.writeString(comment);
        // Calls each element's own writeToParcel, pairing with createTypedArrayList in the
        // constructor.
        dest.writeTypedList(answerResourceVOS);
    }

    @Override
    public int describeContents() {
        // 0, since no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this public static field to rebuild the bean from a parcel or make typed
     * arrays of it; CorrectWorkBean declares its own so its copies keep the subclass type.
     */
    public static final Creator<CorrectWorkCommitBean> CREATOR = new Creator<CorrectWorkCommitBean>() {
        @Override
        public CorrectWorkCommitBean createFromParcel(Parcel in) {
            return new CorrectWorkCommitBean(in);
        }

        @Override
        public CorrectWorkCommitBean[] newArray(int size) {
            return new CorrectWorkCommitBean[size];
        }
    };

    public int getSchoolAssignmentId() {
        return schoolAssignmentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentPicUrl() {
        return studentPicUrl;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getClassName() {
        return className;
    }

    public boolean isShowSchool() {
        return showSchool;
    }

    public boolean isSubmitDelay() {
        return submitDelay;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getMarkType() {
        return markType;
    }

    public void setMarkType(Integer markType) {
        this.markType = markType;
    }

    public double getScoreSum() {
        return scoreSum;
    }

    public void setScoreSum(double scoreSum) {
        this.scoreSum = scoreSum;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getScoreStr() {
        return scoreStr;
    }

    public int getMarkerResultStatus() {
        return markerResultStatus;
    }

    /**
     * Belongs to level marking (markType 0), as score belongs to score marking; nothing here
     * checks the pair, so the caller keeps markType, markerResultStatus and score consistent.
     */
    public void setMarkerResultStatus(int markerResultStatus) {
        this.markerResultStatus = markerResultStatus;
    }

    public int getMarkerResultTag() {
        return markerResultTag;
    }

    public void setMarkerResultTag(int markerResultTag) {
        this.markerResultTag = markerResultTag;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the field itself, so a caller that changes an item, such as giving it a corrected
     * copy, changes this bean directly.
     */
    public List<AnswerResourceVOSBean> getAnswerResourceVOS() {
        return answerResourceVOS;
    }

    /**
     * One answer file: the student's original and, once marked, the teacher's corrected copy.
     */
    @Keep
    public static class AnswerResourceVOSBean implements Parcelable {
        private StudentAnswerResourceVOBean studentAnswerResourceVO;
        private CourseResourceVOBean courseResourceVO;

        public AnswerResourceVOSBean() {
        }

        /**
         * readParcelable reads the class name that writeParcelable stored and loads it through the
         * given class loader; a field written as null comes back null, which is how an uncorrected
         * answer keeps a null corrected copy.
         */
        protected AnswerResourceVOSBean(Parcel in) {
            studentAnswerResourceVO = in.readParcelable(StudentAnswerResourceVOBean.class.getClassLoader());
            courseResourceVO = in.readParcelable(CourseResourceVOBean.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Student file first, corrected copy second; the constructor reads them in this order.
            dest.writeParcelable(studentAnswerResourceVO, flags);
            dest.writeParcelable(courseResourceVO, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * createTypedArrayList in the outer constructor uses this field to rebuild each list item,
         * so it must stay public, static and named CREATOR.
         */
        public static final Creator<AnswerResourceVOSBean> CREATOR = new Creator<AnswerResourceVOSBean>() {
            @Override
            public AnswerResourceVOSBean createFromParcel(Parcel in) {
                return new AnswerResourceVOSBean(in);
            }

            @Override
            public AnswerResourceVOSBean[] newArray(int size) {
                return new AnswerResourceVOSBean[size];
            }
        };

        public StudentAnswerResourceVOBean getStudentAnswerResourceVO() {
            return studentAnswerResourceVO;
        }

        public void setStudentAnswerResourceVO(StudentAnswerResourceVOBean studentAnswerResourceVO) {
            this.studentAnswerResourceVO = studentAnswerResourceVO;
        }

        /**
         * The corrected file; null while the answer is not corrected.
         */
        public CourseResourceVOBean getCourseResourceVO() {
            return courseResourceVO;
        }

        public void setCourseResourceVO(CourseResourceVOBean courseResourceVO) {
            this.courseResourceVO = courseResourceVO;
        }

        /**
         * The file the student handed in. type is the file kind 0..9 (excel, word, ppt, txt,
         * pdf, image, video, audio, archive, other). correctedPath, corrected and uploadTag are
         * the teacher's local doodle and its upload state (1 uploaded, 2 failed); they are not
         * sent.
         */
        @Keep
        public static class StudentAnswerResourceVOBean implements Parcelable {
            private long id;
            private int type;
            private String url;
            private String resourceName;
            private long fileSize;
            private long gmtModified;
            /**
             * transient only affects reflection-based serialization; writeToParcel writes these
             * three explicitly, so the doodle path and upload state survive the trip between
             * screens.
             */
            private transient String correctedPath;
            private transient boolean corrected;
            private transient int uploadTag;

            public StudentAnswerResourceVOBean() {
            }

            protected StudentAnswerResourceVOBean(Parcel in) {
                id = in.readLong();
                type = in.readInt();
                url = in.readString();
                resourceName = in.readString();
                fileSize = in.readLong();
                gmtModified = in.readLong();
                // The local fields come last, matching their place at the end of writeToParcel.
                correctedPath = in.readString();
                corrected = in.readByte() != 0;
                uploadTag = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(id);
                dest.writeInt(type);
                dest.writeString(url);
                dest.writeString(resourceName);
                dest.writeLong(fileSize);
                dest.writeLong(gmtModified);
                dest.writeString(correctedPath);
                dest.writeByte((byte) (corrected ? 1 : 0));
                dest.writeInt(uploadTag);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * readParcelable in AnswerResourceVOSBean finds this field through the stored class
             * name to rebuild the student's file.
             */
            public static final Creator<StudentAnswerResourceVOBean> CREATOR = new Creator<StudentAnswerResourceVOBean>() {
                @Override
                public StudentAnswerResourceVOBean createFromParcel(Parcel in) {
                    return new StudentAnswerResourceVOBean(in);
                }

                @Override
                public StudentAnswerResourceVOBean[] newArray(int size) {
                    return new StudentAnswerResourceVOBean[size];
                }
            };

            public long getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public String getResourceName() {
                return resourceName;
            }

            public long getFileSize() {
                return fileSize;
            }

            public long getGmtModified() {
                return gmtModified;
            }

            public String getCorrectedPath() {
                return correctedPath;
            }

            public void setCorrectedPath(String correctedPath) {
                this.correctedPath = correctedPath;
            }

            public boolean isCorrected() {
                return corrected;
            }

            public void setCorrected(boolean corrected) {
                this.corrected = corrected;
            }

            public int getUploadTag() {
                return uploadTag;
            }

            /**
             * A new bean starts at 0, outside the two listed values.
             */
            public void setUploadTag(int uploadTag) {
                this.uploadTag = uploadTag;
            }
        }

        /**
         * The teacher's corrected copy of the answer file.
         */
        @Keep
        public static class CourseResourceVOBean implements Parcelable {
            private String url;
            private String resourceName;
            private long fileSize;
            private long gmtCreated;

            public CourseResourceVOBean() {
            }

            /**
             * Reads url, name, size and creation time, the order writeToParcel writes them.
             */
            protected CourseResourceVOBean(Parcel in) {
                url = in.readString();
                resourceName = in.readString();
                fileSize = in.readLong();
                gmtCreated = in.readLong();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(url);
                dest.writeString(resourceName);
                dest.writeLong(fileSize);
                dest.writeLong(gmtCreated);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<CourseResourceVOBean> CREATOR = new Creator<CourseResourceVOBean>() {
                @Override
                public CourseResourceVOBean createFromParcel(Parcel in) {
                    return new CourseResourceVOBean(in);
                }

                @Override
                public CourseResourceVOBean[] newArray(int size) {
                    return new CourseResourceVOBean[size];
                }
            };

            public String getUrl() {
                return url;
            }

            /**
             * Only url and fileSize can be changed after construction; resourceName and gmtCreated
             * keep whatever was parsed or parcelled.
             */
            public void setUrl(String url) {
                this.url = url;
            }

            public String getResourceName() {
                return resourceName;
            }

            public long getFileSize() {
                return fileSize;
            }

            public void setFileSize(long fileSize) {
                this.fileSize = fileSize;
            }

            public long getGmtCreated() {
                return gmtCreated;
            }
        }
    }
}
