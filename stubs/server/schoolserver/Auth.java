// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The two checks on app API calls (k12/…, bsaas/…): the sign header "s" on every call, and the
 * token on calls that need a signed-in user.
 */
final class Auth {
    /**
     * Header params covered by the sign, in the order ApiClient.headers() puts them into its
     * HashMap (insertion order only matters for keys sharing a bucket, but it is kept the same).
     */
    static final String[] SIGNED_HEADERS = {"a", "v", "p", "t", "userId", "token"};

    private Auth() {
    }

    /**
     * THE sign rule (same algorithm as RetrofitManager.buildSign over ApiClient.headers()): put
     * the header params a, v, p, t, userId, token (those the request carries) into a
     * java.util.HashMap, iterate it in its own order joining all keys, then all values;
     * s = md5(keys + values) + md5(token), token "" when absent.
     * Example: {a=1, v=1} → md5("av11") + md5(token).
     */
    static String expectedSign(Map<String, String> headerValues, String token) {
        Map<String, String> params = new HashMap<>();
        for (String key : SIGNED_HEADERS) {
            if (headerValues.get(key) != null) {
                params.put(key, headerValues.get(key));
            }
        }
        StringBuilder keys = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            keys.append(e.getKey());
            values.append(e.getValue());
        }
        return md5(keys.toString() + values) + md5(token == null ? "" : token);
    }

    /** Refuses the request (errorCode 40000005) when "s" is missing or differs from expectedSign. */
    static void checkSign(Req r, ServerState st) {
        Map<String, String> values = new HashMap<>();
        for (String key : SIGNED_HEADERS) {
            values.put(key, r.header(key));
        }
        String s = r.header("s");
        if (s == null || !s.equalsIgnoreCase(expectedSign(values, r.header("token")))) {
            throw st.error(ServerState.E_SIGN, null);
        }
    }

    /** Header params the classroom client signs along with its query and form values. */
    static final String[] CLASSROOM_HEADERS = {"a", "v", "p", "t", "userId", "token", "roomId"};

    /**
     * The classroom API's sign (du.SignUtil.sign): a java.util.HashMap filled with the header
     * params (a, v, p, t, userId, token, roomId — those sent), then every query and form value;
     * s = md5(keys + values) + md5(token). Refused with code 40000005 when "s" differs.
     */
    static void checkClassroomSign(Req r, ServerState st) {
        Map<String, String> params = new HashMap<>();
        for (String key : CLASSROOM_HEADERS) {
            if (r.header(key) != null) {
                params.put(key, r.header(key));
            }
        }
        params.putAll(r.query);
        params.putAll(r.form);
        StringBuilder keys = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            keys.append(e.getKey());
            values.append(e.getValue());
        }
        String token = params.get("token");
        String expected = md5(keys.toString() + values) + md5(token == null ? "" : token);
        if (!expected.equalsIgnoreCase(String.valueOf(r.header("s")))) {
            throw st.error(ServerState.E_SIGN, null);
        }
    }

    /**
     * The signed-in user: header "token" must be a live session and header "userId" (when sent)
     * must be that session's user; otherwise errorCode 40000007.
     */
    static JsonObject checkToken(Req r, ServerState st) {
        String token = r.header("token");
        JsonObject user = token == null ? null : st.sessionUser(token);
        if (user == null) {
            throw st.error(ServerState.E_TOKEN, null);
        }
        String userId = r.header("userId");
        long id = Json.lng(Json.child(user, "userVo"), "id", -1);
        if (userId != null && !userId.trim().equals(String.valueOf(id))) {
            throw st.error(ServerState.E_TOKEN, null);
        }
        r.token = token;
        return user;
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
