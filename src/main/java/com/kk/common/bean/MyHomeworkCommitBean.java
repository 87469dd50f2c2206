/*
 * Builds a homework submission: an assignment id plus a list of answer entries, each describing
 * one file. An entry is made either from an existing course resource, copying its size, URL and
 * name, or from a locally picked media item, whose name and size are read from its path while the
 * URL stays null until setUrl is called. After construction, uploadFinished and url are the only
 * entry fields that can change.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import com.kk.common.ToastUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Keep
public class MyHomeworkCommitBean {

    private long schoolAssignmentId;
    /**
     * Starts as an empty list, so a fresh bean can be added to at once; the setter can still
     * replace it with null.
     */
    private List<CommitAnswer> studentAnswerResourceVOs = new ArrayList<>();

    public long getSchoolAssignmentId() {
        return schoolAssignmentId;
    }

    public void setSchoolAssignmentId(long schoolAssignmentId) {
        this.schoolAssignmentId = schoolAssignmentId;
    }

    public List<CommitAnswer> getStudentAnswerResourceVOs() {
        return studentAnswerResourceVOs;
    }

    public void setStudentAnswerResourceVOs(List<CommitAnswer> studentAnswerResourceVOs) {
        this.studentAnswerResourceVOs = studentAnswerResourceVOs;
    }

    @Keep
    public static class CommitAnswer {
        private long fileSize;
        private String url;
        private String resourceName;
        private LocalMedia localMedia;
        private boolean uploadFinished;

        public CommitAnswer() {
        }

        public CommitAnswer(CourseResourceBean courseResourceBean) {
            if (courseResourceBean == null) {
                // A null resource leaves fileSize at 0 and url and resourceName null.
                return;
            }
            fileSize = courseResourceBean.getFileSize();
            url = courseResourceBean.getUrl();
            resourceName = courseResourceBean.getResourceName();
        }

        public CommitAnswer(LocalMedia localMedia) {
            this.localMedia = localMedia;
            // localMedia must be non-null, since its path is read here; the name and size come
            // from ToastUtils helpers applied to that path.
            resourceName = ToastUtils.getFileName(localMedia.getPath());
            fileSize = ToastUtils.getFileSize(new File(localMedia.getPath()));
        }

        public String getResourceName() {
            return resourceName;
        }

        public LocalMedia getLocalMedia() {
            return localMedia;
        }

        public boolean isUploadFinished() {
            return uploadFinished;
        }

        public void setUploadFinished(boolean uploadFinished) {
            this.uploadFinished = uploadFinished;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CommitAnswer commitAnswer = (CommitAnswer) o;
            // localMedia is left out of equality, so two entries for same-named, same-sized files
            // with equal url and flag compare equal.
            return fileSize == commitAnswer.fileSize &&
                    uploadFinished == commitAnswer.uploadFinished &&
                    Objects.equals(url, commitAnswer.url) &&
                    Objects.equals(resourceName, commitAnswer.resourceName);
        }

        @Override
        public int hashCode() {
            // url and uploadFinished feed the hash and can be changed, so an entry must not be
            // modified while it sits in a hash set or serves as a map key.
            return Objects.hash(fileSize, url, resourceName, uploadFinished);
        }
    }

}
