package com.galmeto.engine;

import com.galmeto.engine.kkapi.IRtcEngineEventHandler;

/**
 * The KkMessagerFactory class is responsible for creating messaging objects
 * with specific parameters.
 */
class KkMessagerFactory {
    public static IKkMessenger createMessager(String messengerUrl,
            IKkMessageObserver messageObserver,
            IRtcEngineEventHandler sink) {
        if (messengerUrl.indexOf("ws") == 0) {
            return new KkWebsocketMessenger(messengerUrl, messageObserver,
                    sink);
        } else {
            return new KkRestMessenger(messengerUrl, messageObserver);
        }
    }
}
