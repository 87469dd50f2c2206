/*
 * upload builds an OSS header signature from the date, content type, security token and resource,
 * then puts it on a PUT request whose body is a FileBody. It enqueues that request on the shared
 * HttpClientProvider client. FileBody streams the file in 8 KB chunks and posts progress after
 * each one, while the enqueue callback posts the outcome. Every callback goes through the MAIN
 * handler, because okhttp calls back on its own threads.
 */
package upload;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.kk.common.http.HttpClientProvider;
import com.kk.opencommon.bean.OssBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Uploads one file to OSS with the temporary grant from getUploadToken: a PUT of the file to
 * {endpoint}{bucketName}/{objectKey}, signed with the grant's key and carrying its security token.
 * The callback hears on the main thread: progress while the file is written, then the grant's url
 * on success or the reason on failure.
 */
public class OssUploader {

    private static final String HEADER_SECURITY_TOKEN = "x-oss-security-token";
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface UploadCallback {
        void onSuccess(String url);

        void onFailure(String error);

        void onProgress(long currentSize, long totalSize);
    }

    public static void upload(final OssBack ossBack, final File file, final UploadCallback callback) {
        // A slash is added only when it is missing, so the endpoints "e" and "e/" both become "e/"
        // before the resource is appended.
        String endpoint = ossBack.endpoint.endsWith("/") ? ossBack.endpoint : ossBack.endpoint + "/";
        String resource = ossBack.bucketName + "/" + ossBack.objectKey;
        // The same content type goes into the signed string and into the body's MediaType. If the
        // two differed, the server would compute a different signature.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        String contentType = type == null ? "application/octet-stream" : type;
        // An RFC 1123 date in GMT with the US locale keeps weekday and month names in English on
        // any device. The one string is used both in the Date header and in the signature.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        // The canonical string is the verb, an empty Content-MD5 line, the content type, the date,
        // the x-oss- header as name:value, and then "/bucket/key".
        String toSign = "PUT\n\n" + contentType + "\n" + date + "\n"
                + HEADER_SECURITY_TOKEN + ":" + ossBack.securityToken + "\n/" + resource;

        Request request;
        try {
            request = new Request.Builder()
                    .url(endpoint + resource)
                    .header("Date", date)
                    .header(HEADER_SECURITY_TOKEN, ossBack.securityToken)
                    .header("Authorization", "OSS " + ossBack.accessKeyId + ":" + sign(ossBack.accessKeySecret, toSign))
                    .put(new FileBody(file, MediaType.parse(contentType), callback))
                    .build();
        } catch (Exception e) {
            // Any exception while signing or building the request reaches the caller as onFailure,
            // and nothing is sent.
            MAIN.post(() -> callback.onFailure(e.getMessage()));
            return;
        }
        HttpClientProvider.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onFailure(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The code and message are read before close, which releases the response without
                // reading its body. A 2xx answers ossBack.url rather than anything from the
                // response. Other codes report "code message", for example "403 Forbidden".
                final int code = response.code();
                final String message = response.message();
                response.close();
                if (code >= 200 && code < 300) {
                    MAIN.post(() -> callback.onSuccess(ossBack.url));
                } else {
                    MAIN.post(() -> callback.onFailure(code + " " + message));
                }
            }
        });
    }

    /**
     * OSS header signature: Base64 of HMAC-SHA1 over the request's canonical string.
     */
    private static String sign(String secret, String data) throws Exception {
        // The key is the secret's UTF-8 bytes. NO_WRAP keeps the Base64 on one line, as a header
        // value needs.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
        return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * The file as the request body, reporting how much of it has been written.
     */
    private static class FileBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final UploadCallback callback;

        FileBody(File file, MediaType type, UploadCallback callback) {
            this.file = file;
            this.type = type;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            // This length should match the bytes writeTo sends, since okhttp announces it as
            // Content-Length.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = file.length();
            long written = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            try (InputStream in = new FileInputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, read);
                    written += read;
                    // The copy is needed because the lambda captures only effectively final
                    // values. There is one post per read, so a 1048576-byte file makes at least
                    // 128 progress posts, and the last one equals total.
                    final long current = written;
                    MAIN.post(() -> callback.onProgress(current, total));
                }
            }
        }
    }
}
