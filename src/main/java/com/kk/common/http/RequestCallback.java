package com.kk.common.http;

import android.support.annotation.af_2;

public interface RequestCallback<T> {
    void onSuccess(@af_2 T object);

    /**
     * errCode is a String because it can be non-numeric, such as "not expect result".
     */
    void onError(String errCode, String errMsg);
}
