package com.kk.opencommon.http;

import android.support.annotation.Keep;

/**
 * Envelope of every classroom API reply: code "0" with data, or another code with errorMsg.
 */
@Keep
public class Result<T> {
    public String code;
    public T data;
    public String errorMsg;
}
