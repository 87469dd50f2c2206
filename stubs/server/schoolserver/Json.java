// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * JSON helpers. Entities are kept as JsonObjects whose field names are the app's bean field names;
 * fields whose name starts with "_" are the server's own (passwords, owners, flags) and are left
 * out of every reply by {@link #view}.
 */
final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** obj("a", 1, "b", "x") → {"a":1,"b":"x"}; null values are left out. */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String key, Object value) {
        if (value == null) {
            o.remove(key);
        } else if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else if (value instanceof String) {
            o.addProperty(key, (String) value);
        } else {
            o.add(key, GSON.toJsonTree(value));
        }
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long lng(JsonObject o, String key, long def) {
        String s = str(o, key);
        if (s == null) {
            return def;
        }
        try {
            return new java.math.BigDecimal(s).longValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsBoolean();
    }

    static JsonObject child(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    out.add(e.getAsJsonObject());
                }
            }
        }
        return out;
    }

    /** True when the array field holds the given number or string. */
    static boolean contains(JsonObject o, String key, Object value) {
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) {
            return false;
        }
        for (JsonElement e : o.getAsJsonArray(key)) {
            if (e.isJsonPrimitive() && e.getAsString().equals(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    static void addTo(JsonObject o, String key, Object value) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        if (!contains(o, key, value)) {
            o.getAsJsonArray(key).add(value instanceof Number ? new JsonPrimitive((Number) value)
                    : new JsonPrimitive(String.valueOf(value)));
        }
    }

    /** A deep copy without the server's own "_" fields. */
    static JsonElement view(JsonElement e) {
        if (e == null) {
            return null;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (!en.getKey().startsWith("_")) {
                    out.add(en.getKey(), view(en.getValue()));
                }
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(view(x));
            }
            return out;
        }
        return e;
    }

    static JsonObject view(JsonObject o) {
        return o == null ? null : view((JsonElement) o).getAsJsonObject();
    }

    static JsonArray array(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /**
     * One page of already built items as the app's ListBack: {"list":[...],"total":N}. offset is
     * an item offset (the app's lists ask with offset/pageSize); pageSize <= 0 means all.
     */
    static JsonObject page(List<? extends JsonElement> items, int offset, int pageSize) {
        int from = Math.max(0, Math.min(offset, items.size()));
        int to = pageSize <= 0 ? items.size() : Math.min(items.size(), from + pageSize);
        JsonObject back = new JsonObject();
        back.add("list", array(items.subList(from, to)));
        back.addProperty("total", items.size());
        return back;
    }

    /** "1,2, 3" → {"1","2","3"}; null or blank → empty set (no filter). */
    static Set<String> csv(String s) {
        Set<String> out = new LinkedHashSet<>();
        if (s != null) {
            for (String part : s.split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim());
                }
            }
        }
        return out;
    }
}
