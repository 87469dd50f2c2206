// Stand-in for RongCloud IMLib (io.rong.imlib.IRongCallback, not on Maven Central).
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {
    interface ISendMessageCallback {
        /** The message was stored locally (status SENDING). */
        void onAttached(Message message);

        /** The server took the message (status SENT). */
        void onSuccess(Message message);

        /** The message was refused (status FAILED). */
        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
