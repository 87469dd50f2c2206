package com.kk.opencommon.http;

/**
 * Answer of a classroom API call, delivered on the main thread.
 */
public interface ResultCallback<T> {
    void onSuccess(T data);

    /**
     * code is the server's code, the HTTP status, or "-1" when the request failed.
     */
    void onError(String code, String msg);
}
