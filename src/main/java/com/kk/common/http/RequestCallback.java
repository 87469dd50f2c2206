/*
 * Result hook: onSuccess gets the value, onError a string code and message.
 */
package com.kk.common.http;

import android.support.annotation.NonNull;

public interface RequestCallback<T> {
    void onSuccess(@NonNull T object);

    void onError(String errCode, String errMsg);
}
