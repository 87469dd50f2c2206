package com.kk.common.bean.back;

import android.support.annotation.Keep;

/**
 * App version check: needUpdate says whether a newer package exists, described by updateInfo.
 */
@Keep
public class UpdateBack {
    public boolean needUpdate;
    public UpdateInfo updateInfo;
}
