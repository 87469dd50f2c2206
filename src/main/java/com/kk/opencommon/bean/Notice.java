package com.kk.opencommon.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A classroom notice: its id, its title and the H5 page showing it.
 */
@Keep
public class Notice {
    @SerializedName(value = "id", alternate = {"noticeId"})
    public int id;
    public String subject;
    public String urlH5;
}
