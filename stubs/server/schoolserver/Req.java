// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One parsed request: path, query and form parameters, JSON body, headers, signed-in user. */
final class Req {
    final String method;
    /** Path without the leading "/", repeated slashes collapsed: "k12/common/sms/send". */
    final String path;
    final Map<String, String> query;
    final Map<String, String> form;
    final Headers headers;
    final byte[] body;
    private final ServerState state;
    /** The signed-in user, set by the router on authenticated routes (or by {@link #requireUser}). */
    JsonObject user;
    String token;

    Req(ServerState state, String method, String path, String rawQuery, Headers headers, byte[] body) {
        this.state = state;
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        this.query = parse(rawQuery);
        String type = headers.getFirst("Content-Type");
        this.form = type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")
                ? parse(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return out;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.putIfAbsent(k, v);
        }
        return out;
    }

    /** True for the "bsaas/" twin of an endpoint. */
    boolean bsaas() {
        return path.startsWith("bsaas/");
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    /** A form field, else a query parameter; null when absent or empty. */
    String str(String name) {
        String v = form.containsKey(name) ? form.get(name) : query.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    /** Like {@link #str} but refuses the request when the value is missing. */
    String need(String name) {
        String v = str(name);
        if (v == null) {
            throw state.error(ServerState.E_PARAM, "缺少参数 " + name);
        }
        return v;
    }

    long lng(String name, long def) {
        String v = str(name);
        if (v == null) {
            return def;
        }
        try {
            return new java.math.BigDecimal(v.trim()).longValue();
        } catch (NumberFormatException e) {
            throw state.error(ServerState.E_PARAM, "参数 " + name + " 不是数字");
        }
    }

    long needLong(String name) {
        need(name);
        return lng(name, 0);
    }

    int integer(String name, int def) {
        return (int) lng(name, def);
    }

    boolean bool(String name, boolean def) {
        String v = str(name);
        return v == null ? def : Boolean.parseBoolean(v.trim());
    }

    JsonElement json() {
        String text = new String(body, StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? null : new JsonParser().parse(text);
    }

    /**
     * The signed-in user for calls that also work logged in without credentials (the bind
     * calls): checks the token like an authenticated route does.
     */
    JsonObject requireUser() {
        if (user == null) {
            user = Auth.checkToken(this, state);
        }
        return user;
    }

    long uid() {
        return Json.lng(Json.child(user, "userVo"), "id", -1);
    }
}
