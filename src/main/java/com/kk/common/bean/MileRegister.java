package com.kk.common.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * Answer to logging in or registering by phone and SMS code. A known phone gets a loginTicket. An
 * unknown one gets the phone and platform to register with and the grades to pick from.
 */
@Keep
public class MileRegister implements Serializable {
    private static final long serialVersionUID = 1L;

    private String loginTicket;
    private String unRegisterPhone;
    private long unRegisterPlatFormId;
    private List<SectionListBean> sectionList;

    public String getLoginTicket() {
        return loginTicket;
    }

    public String getUnRegisterPhone() {
        return unRegisterPhone;
    }

    public long getUnRegisterPlatFormId() {
        return unRegisterPlatFormId;
    }

    public List<SectionListBean> getSectionList() {
        return sectionList;
    }
}
