package com.kk.common.http;

import android.support.annotation.Keep;

/**
 * Envelope of every app API reply: {"success":true,"object":{...}} or
 * {"success":false,"errorCode":"...","msg":"..."}. RetrofitManager.enqueueCall hands object to
 * onSuccess and errorCode with the message to onError.
 */
@Keep
public class Result<T> {
    public boolean success;
    public T object;
    public String errorCode;
    public String msg;
}
