package com.kk.common.bean;

import android.os.Parcel;
import android.support.annotation.Keep;

/**
 * A row of the teacher's correcting lists: one student's answer. It is the CorrectWorkCommitBean
 * the correcting screens receive and send back.
 */
@Keep
public class CorrectWorkBean extends CorrectWorkCommitBean {

    public CorrectWorkBean() {
    }

    protected CorrectWorkBean(Parcel in) {
        super(in);
    }

    public static final Creator<CorrectWorkBean> CREATOR = new Creator<CorrectWorkBean>() {
        @Override
        public CorrectWorkBean createFromParcel(Parcel in) {
            return new CorrectWorkBean(in);
        }

        @Override
        public CorrectWorkBean[] newArray(int size) {
            return new CorrectWorkBean[size];
        }
    };
}
