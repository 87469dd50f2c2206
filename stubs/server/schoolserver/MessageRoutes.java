// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/** Notification messages, alerts and notification settings of the signed-in user. */
final class MessageRoutes {
    private final ServerState st;

    private MessageRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st) {
        MessageRoutes m = new MessageRoutes(st);
        r.auth("GET", "k12/front/message/notify/unread/count", m::unreadCount);
        r.auth("GET", "k12/front/message/notify/unread/alert", m::unreadAlerts);
        r.auth("GET", "k12/front/message/notify/list", m::list);
        r.auth("POST", "k12/front/message/notify/mark/all", q -> m.markAll(q, "_read"));
        r.auth("POST", "k12/front/message/notify/del/all", q -> m.markAll(q, "_deleted"));
        r.auth("GET", "k12/front/message/notify/config", q -> Json.view(Json.array(m.config(q.user))));
        r.auth("GET", "k12/front/message/notify/config/modify", m::modifyConfig);
    }

    /** The user's messages not deleted, of the msgTypes asked for (all when none). */
    private List<JsonObject> mine(Req q) {
        Set<String> types = Json.csv(q.str("msgTypes"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : st.messages) {
            if (Json.lng(m, "_userId", -1) == q.uid() && !Json.bool(m, "_deleted")
                    && (types.isEmpty() || types.contains(Json.str(m, "msgType")))) {
                out.add(m);
            }
        }
        return out;
    }

    private List<JsonObject> unreadAlertsOf(long userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.alerts) {
            if (Json.lng(a, "_userId", -1) == userId && !Json.bool(a, "_read")) {
                out.add(a);
            }
        }
        return out;
    }

    private Object unreadCount(Req q) {
        int unread = 0;
        for (JsonObject m : mine(q)) {
            unread += Json.bool(m, "_read") ? 0 : 1;
        }
        return Json.obj("common", unread, "alert", unreadAlertsOf(q.uid()).size());
    }

    /** Unread alerts (sort=1 newest first, else oldest first); once delivered they count as read. */
    private Object unreadAlerts(Req q) {
        List<JsonObject> alerts = unreadAlertsOf(q.uid());
        Comparator<JsonObject> byId = Comparator.comparingLong(a -> Json.lng(a, "id", 0));
        alerts.sort(q.integer("sort", 0) == 1 ? byId.reversed() : byId);
        JsonArray out = new JsonArray();
        for (JsonObject a : alerts) {
            a.addProperty("_read", true);
            out.add(Json.view(a));
        }
        return out;
    }

    /** One page (offset/pageSize) of messages by sendTime: sort=1 newest first, else oldest first. */
    private Object list(Req q) {
        List<JsonObject> messages = mine(q);
        Comparator<JsonObject> bySendTime = Comparator.comparingLong(m -> Json.lng(m, "sendTime", 0));
        messages.sort(q.integer("sort", 0) == 1 ? bySendTime.reversed() : bySendTime);
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject m : messages) {
            JsonObject v = Json.view(m);
            v.addProperty("read", Json.bool(m, "_read"));
            views.add(v);
        }
        return Json.page(views, q.integer("offset", 0), q.integer("pageSize", 20));
    }

    private Object markAll(Req q, String flag) {
        int changed = 0;
        for (JsonObject m : mine(q)) {
            if (!Json.bool(m, flag)) {
                m.addProperty(flag, true);
                m.addProperty(flag + "At", st.now());
                changed++;
            }
        }
        return changed;
    }

    /** The user's notification settings, copied from the seeded template on first use. */
    private List<JsonObject> config(JsonObject user) {
        if (!user.has("_notifyConfig")) {
            user.add("_notifyConfig", Json.array(st.copies(st.notifyConfigTemplate)));
        }
        return Json.objects(user.get("_notifyConfig"));
    }

    private Object modifyConfig(Req q) {
        String type = q.need("messageType");
        boolean on = Boolean.parseBoolean(q.need("notifyStatus"));
        List<JsonObject> config = config(q.user);
        JsonObject item = null;
        for (JsonObject c : config) {
            if (type.equals(Json.str(c, "messageType"))) {
                item = c;
            }
        }
        if (item == null) {
            throw st.error(ServerState.E_PARAM, "未知的消息类型 " + type);
        }
        item.addProperty("notifyStatus", on);
        return Json.view(Json.array(config));
    }
}
