// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads stubs/server/seed.json into a fresh {@link ServerState}. Two kinds of string values are
 * resolved while loading: "{base}" becomes the server's base URL, a day spec "@+1d 10:00" /
 * "@-2d" / "@0d 08:30" becomes epoch milliseconds (local time, days counted from today), and
 * "@now+15m" / "@now-30m" becomes now plus or minus that many minutes.
 */
final class Seed {
    private static final Pattern DAY = Pattern.compile("@([+-]?\\d+)d(?: (\\d{1,2}):(\\d{2}))?");
    private static final Pattern NOW = Pattern.compile("@now([+-]\\d+)m");

    private Seed() {
    }

    /**
     * The folder holding seed.json and files/: system property "schoolserver.dir", else the first
     * stubs/server found walking up from the working directory or from where these classes live.
     */
    static Path defaultDir() {
        String prop = System.getProperty("schoolserver.dir");
        if (prop != null) {
            return Paths.get(prop);
        }
        Path found = search(Paths.get("").toAbsolutePath());
        if (found == null) {
            try {
                found = search(Paths.get(Seed.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            } catch (Exception ignored) {
                // no code source: fall through
            }
        }
        if (found == null) {
            throw new IllegalStateException("stubs/server/seed.json not found; set -Dschoolserver.dir");
        }
        return found;
    }

    private static Path search(Path from) {
        for (Path p = from; p != null; p = p.getParent()) {
            if (Files.isRegularFile(p.resolve("stubs/server/seed.json"))) {
                return p.resolve("stubs/server");
            }
            if (Files.isRegularFile(p.resolve("seed.json")) && Files.isDirectory(p.resolve("schoolserver"))) {
                return p;
            }
        }
        return null;
    }

    static ServerState load(Path seedFile, String baseUrl, Path filesDir) throws IOException {
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8))
                .getAsJsonObject();
        root = resolve(root, baseUrl).getAsJsonObject();
        ServerState st = new ServerState(baseUrl, filesDir);
        st.seed = root;
        if (root.has("settings")) {
            st.settings = root.getAsJsonObject("settings");
        }
        if (root.has("appVersion")) {
            st.appVersion = root.getAsJsonObject("appVersion");
        }
        if (root.has("errorCodes")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("errorCodes").entrySet()) {
                st.errorCodes.put(e.getKey(), e.getValue().getAsString());
            }
        }
        st.schools.addAll(Json.objects(root.get("schools")));
        st.users.addAll(Json.objects(root.get("users")));
        st.users.addAll(Json.objects(root.get("accountUsers")));
        st.courses.addAll(Json.objects(root.get("courses")));
        st.lessons.addAll(Json.objects(root.get("lessons")));
        st.messages.addAll(Json.objects(root.get("messages")));
        st.alerts.addAll(Json.objects(root.get("alerts")));
        st.notifyConfigTemplate.addAll(Json.objects(root.get("notifyConfig")));
        st.questionnaires.addAll(Json.objects(root.get("questionnaires")));
        st.homework.addAll(Json.objects(root.get("homework")));
        st.classes.addAll(Json.objects(root.get("classes")));
        st.homeworkAnswers.addAll(Json.objects(root.get("homeworkAnswers")));
        st.answerCards.addAll(Json.objects(root.get("answerCards")));
        st.files.addAll(Json.objects(root.get("files")));
        for (JsonObject f : st.files) {
            String url = Json.str(f, "fileUrl") != null ? Json.str(f, "fileUrl") : Json.str(f, "url");
            if (url != null && url.startsWith(baseUrl + "files/")) {
                Path p = filesDir.resolve(url.substring((baseUrl + "files/").length()).replaceAll("\\?.*", ""));
                if (Files.isRegularFile(p)) {
                    f.addProperty("fileSize", Files.size(p));
                }
            }
        }
        st.orders.addAll(Json.objects(root.get("orders")));
        st.classrooms.addAll(Json.objects(root.get("classrooms")));
        for (JsonObject id : Json.objects(root.get("thirdIds"))) {
            st.thirdIds.put(Json.str(id, "_platform") + ":" + Json.str(id, "openId"), id);
        }
        return st;
    }

    static JsonElement resolve(JsonElement e, String baseUrl) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                out.add(en.getKey(), resolve(en.getValue(), baseUrl));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(resolve(x, baseUrl));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            Matcher m = DAY.matcher(s);
            if (m.matches()) {
                return new JsonPrimitive(dayTime(Integer.parseInt(m.group(1)),
                        m.group(2) == null ? 0 : Integer.parseInt(m.group(2)),
                        m.group(3) == null ? 0 : Integer.parseInt(m.group(3))));
            }
            Matcher now = NOW.matcher(s);
            if (now.matches()) {
                return new JsonPrimitive(ServerState.wallClock() + Long.parseLong(now.group(1)) * 60_000L);
            }
            return new JsonPrimitive(s.replace("{base}", baseUrl));
        }
        return e;
    }

    static long dayTime(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ServerState.wallClock());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }
}
