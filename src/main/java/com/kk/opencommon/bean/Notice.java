package com.kk.opencommon.bean;

import android.support.annotation.Keep;

/**
 * A classroom notice: its title and the H5 page showing it.
 */
@Keep
public class Notice {
    public String subject;
    public String urlH5;
}
