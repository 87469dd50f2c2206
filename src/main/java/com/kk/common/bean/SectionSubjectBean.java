/*
 * Pairs two lists: sections (OrgXdVoListBean) and subjects (SubjectsVoListBean). Each list and
 * each entry field is set through plain setters. Neither list is initialised, so both are null
 * until set. Several entry fields are typed Object, so their values must be type-checked before
 * any cast.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class SectionSubjectBean {

    /**
     * Null until setOrgXdVoList runs; callers must null-check it before iterating.
     */
    private List<OrgXdVoListBean> orgXdVoList;
    /**
     * Like orgXdVoList, this is null until set.
     */
    private List<SubjectsVoListBean> subjectsVoList;

    public List<OrgXdVoListBean> getOrgXdVoList() {
        return orgXdVoList;
    }

    public void setOrgXdVoList(List<OrgXdVoListBean> orgXdVoList) {
        this.orgXdVoList = orgXdVoList;
    }

    public List<SubjectsVoListBean> getSubjectsVoList() {
        return subjectsVoList;
    }

    public void setSubjectsVoList(List<SubjectsVoListBean> subjectsVoList) {
        this.subjectsVoList = subjectsVoList;
    }

    @Keep
    public static class OrgXdVoListBean {
        /**
         * id : 1
         * gmtModified : 1506497281000
         * gmtCreated : 1506497281000
         * creator : kk-login
         * platformId : 1
         * sectionName : 小学
         * orderNum : 1
         * sectionType : 1
         * partenerId : 1
         * subjectsVos : []
         * ownSection : true
         * deleted : false
         */

        private int id;
        /**
         * gmtModified and gmtCreated are longs, wide enough for 13-digit values like the sample's.
         */
        private long gmtModified;
        private long gmtCreated;
        /**
         * Typed Object, so it can hold any value type; the sample shows a string, but nothing here
         * enforces that.
         */
        private Object creator;
        private int platformId;
        private String sectionName;
        /**
         * Object here but int in SubjectsVoListBean, so the two orderNum fields cannot be compared
         * without a type check and cast.
         */
        private Object orderNum;
        private int sectionType;
        /**
         * A String here but Object in SubjectsVoListBean.
         */
        private String partenerId;
        /**
         * Held as Object; getSubjectsVos returns it uncast, so callers must check that it is a
         * list before iterating.
         */
        private Object subjectsVos;
        /**
         * Defaults to false when never set, as does deleted.
         */
        private boolean ownSection;
        private boolean deleted;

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

        public String getSectionName() {
            return sectionName;
        }

        public void setSectionName(String sectionName) {
            this.sectionName = sectionName;
        }

        /**
         * Returns an Object; check its type before using it as a number.
         */
        public Object getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(Object orderNum) {
            this.orderNum = orderNum;
        }

        public int getSectionType() {
            return sectionType;
        }

        public void setSectionType(int sectionType) {
            this.sectionType = sectionType;
        }

        public String getPartenerId() {
            return partenerId;
        }

        public void setPartenerId(String partenerId) {
            this.partenerId = partenerId;
        }

        public Object getSubjectsVos() {
            return subjectsVos;
        }

        public void setSubjectsVos(Object subjectsVos) {
            this.subjectsVos = subjectsVos;
        }

        public boolean isOwnSection() {
            return ownSection;
        }

        public void setOwnSection(boolean ownSection) {
            this.ownSection = ownSection;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }
    }

    /**
     * One subject entry. Its sample shows sectionType as null, and that field is typed Object, so
     * it can hold null or any value.
     */
    @Keep
    public static class SubjectsVoListBean {
        /**
         * id : 2
         * gmtModified : 1506497281000
         * gmtCreated : 1506497281000
         * creator : kk-login
         * platformId : 1
         * subjectName : 语文
         * orderNum : 1
         * partenerId : 2
         * isVisible : true
         * sectionType : null
         * deleted : false
         */

        private int id;
        private long gmtModified;
        private long gmtCreated;
        private Object creator;
        private int platformId;
        private String subjectName;
        /**
         * A primitive int, so a missing value reads as 0, unlike the Object orderNum of sections.
         */
        private int orderNum;
        /**
         * Neither imageUrl nor icon appears in the sample above; both stay null unless set.
         */
        private String imageUrl;
        /**
         * Object here, but String in OrgXdVoListBean.
         */
        private Object partenerId;
        /**
         * The field itself is named isVisible; its accessors are isIsVisible and setIsVisible.
         */
        private boolean isVisible;
        /**
         * May hold null, as the sample shows.
         */
        private Object sectionType;
        private String icon;
        private boolean deleted;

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

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public int getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(int orderNum) {
            this.orderNum = orderNum;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Object getPartenerId() {
            return partenerId;
        }

        public void setPartenerId(Object partenerId) {
            this.partenerId = partenerId;
        }

        /**
         * Returns false unless the flag was set to true.
         */
        public boolean isIsVisible() {
            return isVisible;
        }

        public void setIsVisible(boolean isVisible) {
            this.isVisible = isVisible;
        }

        /**
         * Returns Object, possibly null; type-check it before casting.
         */
        public Object getSectionType() {
            return sectionType;
        }

        public void setSectionType(Object sectionType) {
            this.sectionType = sectionType;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }
    }
}
