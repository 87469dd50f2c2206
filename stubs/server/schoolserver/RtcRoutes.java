// School-server stand-in (stubs/server): replaces the school's RTC stats collector for tests.
package schoolserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The live classroom's media side: the stats collector (POST rtc/crystal, each report kept as the
 * classroom record "rtcStats") and the media gateway with its probe ({@link RtcGateway}), started
 * beside the server.
 */
final class RtcRoutes {
    static void register(Router r, ServerState st) {
        r.rawPrefix("POST", "rtc/crystal", q -> {
            JsonObject report = new JsonParser().parse(new String(q.body, StandardCharsets.UTF_8)).getAsJsonObject();
            st.classroomRecords.computeIfAbsent("rtcStats", k -> new ArrayList<>()).add(report);
            return Router.Raw.text(200, "ok");
        });
        RtcGateway.start(URI.create(st.baseUrl).getPort());
    }
}
