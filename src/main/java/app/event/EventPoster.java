/*
 * Static wrapper over the default EventBus instance. Objects register on it to receive events, and
 * the post helpers build a CustomEvent from a type and optional payload and hand it to that same
 * bus, so posting and subscribing share one process-wide bus.
 */
package app.event;

import org.greenrobot.eventbus.EventBus;

public class EventPoster {
    public static void register(Object object) {
        EventBus.getDefault().register(object);
    }

    public static void unregister(Object object) {
        EventBus.getDefault().unregister(object);
    }

    public static void post(Object object) {
        EventBus.getDefault().post(object);
    }

    /**
     * 发送自定义EVENT
     */
    public static void postEvent(CustomEvent o) {
        EventPoster.post(o);
    }

    /**
     * 发送指定类型的EVENT，没有实际数据，EVENT方面区分不同业务及动作，用来减少subscriber的方法传入
     */
    public static void postType(int type) {
        // Uses the one-argument constructor, so the payload stays null and the code stays 0.
        EventPoster.postEvent(new CustomEvent(type));
    }

    /**
     * 发送EVENT，EVENT中加入数据用来携带数据传递给subscriber
     */
    public static <T> void postTypedPayload(int type, T payload) {
        EventPoster.postEvent(new CustomEvent<T>(payload, type));
    }
}
