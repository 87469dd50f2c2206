package com.kk.common.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * Whether the student must first register with the organisation that sells the course, and with
 * what: the organisation's name, the grades to pick from and, unless a new phone is needed, the
 * mobile already known. Serializable for the register screens' intent extras.
 */
@Keep
public class RegisterOrgInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean needRegister;
    private boolean needInputMobile;
    private String orgName;
    private String mobile;
    private long courseId;
    private List<SectionListBean> sectionList;

    public boolean isNeedRegister() {
        return needRegister;
    }

    public boolean isNeedInputMobile() {
        return needInputMobile;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public long getCourseId() {
        return courseId;
    }

    public List<SectionListBean> getSectionList() {
        return sectionList;
    }
}
