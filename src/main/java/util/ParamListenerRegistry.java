package util;

import android.content.Context;

import du.AppParams;
import room.TokenCache;
import sdkcore.AppCallback;
import sdkcore.SdkApp;

/**
 * Hands the host app's hooks (the AppCallback given to TokenCache.initWithMode) to classroom code
 * that asks for them.
 */
public class ParamListenerRegistry {

    /**
     * Receives the SDK's action and runs it with an activity of its own.
     */
    public interface ActivityActionReceiver {
        void onAction(ActivityConsumer action);
    }

    public interface ParamSupplierConsumer {
        void accept(AppParams.ParamSupplier supplier);
    }

    public static Context getContext() {
        return SdkApp.getContext();
    }

    /**
     * Gives the receiver the "open the host's advice screen" action; the receiver runs it with its
     * activity. Nothing happens before TokenCache.initWithMode.
     */
    public static void registerConsumer(ActivityActionReceiver receiver) {
        AppCallback callback = TokenCache.getCallback();
        if (callback != null) {
            receiver.onAction(activity -> callback.openAdvice(activity));
        }
    }

    /**
     * Passes the host's ParamSupplier to the consumer; nothing happens when the host gives none.
     */
    public static void request(ParamSupplierConsumer consumer) {
        AppCallback callback = TokenCache.getCallback();
        AppParams.ParamSupplier supplier = callback == null ? null : callback.getParamSupplier();
        if (supplier != null) {
            consumer.accept(supplier);
        }
    }
}
