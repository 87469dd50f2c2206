// School-server stand-in (stubs/server): replaces the school's app/classroom API servers for tests.
package schoolserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain files: GET/HEAD /files/… serves the folder stubs/server/files (single byte ranges
 * honoured, for downloaders that resume), GET /service its service.html; /oss/{bucket}/{key} takes the uploads granted by
 * getOssToken (PUT or POST with header x-oss-security-token) and serves them back.
 */
final class FileRoutes {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final ServerState st;

    private FileRoutes(ServerState st) {
        this.st = st;
    }

    static void register(Router r, ServerState st) {
        FileRoutes f = new FileRoutes(st);
        r.rawPrefix("GET", "files/", f::file);
        // The service agreement (ServerConfig.ApiUrl.SERVICES) is the file service.html.
        r.rawPrefix("GET", "service", q -> bytes(q, Files.readAllBytes(st.filesDir.resolve("service.html")), type("service.html")));
        r.rawPrefix("HEAD", "files/", f::file);
        r.rawPrefix("PUT", "oss/", f::upload);
        r.rawPrefix("POST", "oss/", f::upload);
        r.rawPrefix("GET", "oss/", f::uploaded);
        r.rawPrefix("HEAD", "oss/", f::uploaded);
    }

    /** A grant (the app's OssBack) to upload one object; see the class comment for the upload call. */
    static JsonObject grantUpload(ServerState st, long userId, String fileType, String fileName) {
        String bucket = Json.str(st.settings, "ossBucket") == null ? "studyhub" : Json.str(st.settings, "ossBucket");
        String key = "upload/" + fileType + "/" + userId + "/" + ServerState.randomHex(4) + "-" + fileName;
        String token = ServerState.randomHex(16);
        long expires = st.now() + 30 * 60_000L;
        st.uploadGrants.put(token, Json.obj("bucketName", bucket, "objectKey", key, "expires", expires, "userId", userId));
        String endpoint = st.baseUrl + "oss/";
        return Json.obj("accessKeyId", "STS." + ServerState.randomHex(8), "accessKeySecret", ServerState.randomHex(16),
                "securityToken", token, "expiration", expires, "endpoint", endpoint, "bucketName", bucket,
                "objectKey", key, "url", endpoint + bucket + "/" + key);
    }

    private Object file(Req q) throws IOException {
        Path root = st.filesDir.toAbsolutePath().normalize();
        Path p = root.resolve(q.path.substring("files/".length())).normalize();
        if (!p.startsWith(root) || !Files.isRegularFile(p)) {
            return Router.Raw.text(404, "no file: /" + q.path);
        }
        return bytes(q, Files.readAllBytes(p), type(p.getFileName().toString()));
    }

    private Object upload(Req q) {
        String object = q.path.substring("oss/".length());
        // Only the security token is checked here; OSS itself also verifies each request's
        // signature, made with the access key secret from the grant, and its STS tokens stay
        // usable for further requests until they expire, whereas this stub spends the grant on one
        // upload.
        JsonObject grant = st.uploadGrants.get(String.valueOf(q.header("x-oss-security-token")));
        if (grant == null || Json.lng(grant, "expires", 0) < st.now()
                || !object.equals(Json.str(grant, "bucketName") + "/" + Json.str(grant, "objectKey"))) {
            return Router.Raw.text(403, "upload not granted: /" + q.path);
        }
        st.uploadGrants.remove(q.header("x-oss-security-token"));
        // The whole request body becomes the object, also for POST, unlike OSS, whose POST upload
        // is a multipart form that carries the file as one of its fields.
        st.uploads.put(object, q.body);
        return new Router.Raw(200, "application/json; charset=utf-8",
                Json.obj("url", st.baseUrl + q.path, "size", q.body.length).toString().getBytes());
    }

    private Object uploaded(Req q) {
        byte[] data = st.uploads.get(q.path.substring("oss/".length()));
        return data == null ? Router.Raw.text(404, "no object: /" + q.path)
                : bytes(q, data, type(q.path));
    }

    private static Router.Raw bytes(Req q, byte[] data, String type) {
        Matcher m = q.header("Range") == null ? null : RANGE.matcher(q.header("Range").trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            long from;
            long to;
            if (m.group(1).isEmpty()) {
                from = Math.max(0, data.length - Long.parseLong(m.group(2)));
                to = data.length - 1;
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
            }
            if (from >= data.length || from > to) {
                return Router.Raw.text(416, "bad range").header("Content-Range", "bytes */" + data.length);
            }
            return new Router.Raw(206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1))
                    .header("Content-Range", "bytes " + from + "-" + to + "/" + data.length)
                    .header("Accept-Ranges", "bytes");
        }
        return new Router.Raw(200, type, data).header("Accept-Ranges", "bytes");
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        }
        if (n.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        if (n.endsWith(".zip")) {
            return "application/zip";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        return n.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
    }
}
