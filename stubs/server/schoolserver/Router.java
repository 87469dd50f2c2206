// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes requests by method + path to the handlers the area classes register. App API routes get
 * the sign check (and the token check when authenticated) and the Result envelope; classroom
 * routes get the classroom envelope; raw routes answer themselves. Anything else → HTTP 404.
 */
final class Router implements HttpHandler {

    /** A handler's reply: a JsonElement / bean / null (wrapped in the envelope) or a {@link Raw}. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A complete HTTP answer, sent as is. */
    static final class Raw {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        Raw header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        static Raw text(int status, String text) {
            return new Raw(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private enum Kind { PUBLIC, AUTH, CLASSROOM, RAW }

    private static final class Route {
        final Kind kind;
        final Handler handler;

        Route(Kind kind, Handler handler) {
            this.kind = kind;
            this.handler = handler;
        }
    }

    private final ServerState state;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<String[]> prefixes = new ArrayList<>();
    private final Map<String, Route> prefixRoutes = new HashMap<>();

    Router(ServerState state) {
        this.state = state;
    }

    /** App API route that needs no sign-in (sign header still checked). */
    void pub(String method, String path, Handler h) {
        add(method, path, Kind.PUBLIC, h);
    }

    /** App API route that needs a valid token. */
    void auth(String method, String path, Handler h) {
        add(method, path, Kind.AUTH, h);
    }

    /** Authenticated route served under both "k12/" and "bsaas/" + tail; Req.bsaas() tells which. */
    void authTwin(String method, String tail, Handler h) {
        auth(method, "k12/" + tail, h);
        auth(method, "bsaas/" + tail, h);
    }

    /** Classroom API route ({"code":"0","data":…}), sign checked; handlers call Req.requireUser() when they need the user. */
    void classroom(String method, String path, Handler h) {
        add(method, path, Kind.CLASSROOM, h);
    }

    /** Route for every path under a prefix, answering with a {@link Raw}. */
    void rawPrefix(String method, String prefix, Handler h) {
        prefixes.add(new String[]{method, prefix});
        prefixRoutes.put(method + " " + prefix, new Route(Kind.RAW, h));
    }

    private void add(String method, String path, Kind kind, Handler h) {
        if (routes.put(method + " " + normalize(path), new Route(kind, h)) != null) {
            throw new IllegalStateException("route twice: " + method + " " + path);
        }
    }

    static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        return p.startsWith("/") ? p.substring(1) : p;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = normalize(URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8));
            String method = ex.getRequestMethod().toUpperCase();
            Route route = routes.get(method + " " + path);
            if (route == null) {
                for (String[] p : prefixes) {
                    if (p[0].equals(method) && path.startsWith(p[1])) {
                        route = prefixRoutes.get(p[0] + " " + p[1]);
                        break;
                    }
                }
            }
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            Raw answer;
            if (route == null) {
                answer = Raw.text(404, "no route: " + method + " /" + path);
            } else {
                Req req = new Req(state, method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
                synchronized (state) {
                    state.log(method + " " + path);
                    answer = dispatch(route, req);
                }
            }
            send(ex, answer);
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            send(ex, Raw.text(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private Raw dispatch(Route route, Req req) {
        try {
            if (route.kind == Kind.PUBLIC || route.kind == Kind.AUTH) {
                Auth.checkSign(req, state);
                if (route.kind == Kind.AUTH) {
                    req.user = Auth.checkToken(req, state);
                }
            } else if (route.kind == Kind.CLASSROOM) {
                Auth.checkClassroomSign(req, state);
            }
            Object out = route.handler.handle(req);
            if (out instanceof Raw) {
                return (Raw) out;
            }
            JsonElement data = out == null ? null
                    : out instanceof JsonElement ? (JsonElement) out : Json.GSON.toJsonTree(out);
            JsonObject env = route.kind == Kind.CLASSROOM
                    ? Json.obj("code", "0", "data", data)
                    : Json.obj("success", true, "object", data);
            return json(env);
        } catch (ApiError e) {
            JsonObject env = route.kind == Kind.CLASSROOM
                    ? Json.obj("code", e.code, "errorMsg", e.msg)
                    : Json.obj("success", false, "errorCode", e.code, "msg", e.msg);
            return json(env);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Raw json(JsonElement e) {
        return new Raw(200, "application/json; charset=utf-8", Json.GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, Raw answer) throws IOException {
        ex.getResponseHeaders().set("Content-Type", answer.contentType);
        answer.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(answer.body.length));
        }
        ex.sendResponseHeaders(answer.status, head || answer.body.length == 0 ? -1 : answer.body.length);
        if (!head && answer.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer.body);
            }
        }
    }
}
