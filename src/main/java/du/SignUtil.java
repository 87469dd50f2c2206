package du;

import app.prefs.Md5Util;

import java.util.Map;

/**
 * Request signature of the classroom API, the same as the app API's: md5 of all keys then all
 * values in the map's iteration order, followed by md5 of the map's "token" value.
 */
public class SignUtil {

    public static final String TOKEN_KEY = "token";

    public static String sign(Map<String, String> params) {
        StringBuilder keys = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            keys.append(entry.getKey());
            values.append(entry.getValue());
        }
        String token = params.get(TOKEN_KEY);
        return Md5Util.md5(keys.toString() + values.toString()) + Md5Util.md5(token == null ? "" : token);
    }
}
