/*
 * Fetches a URL into a file. download builds the OkHttp request, picks the file name and enqueues
 * the call. On OkHttp's callback thread, onResponse runs save, which streams the body into
 * "<name>.tmp" and then renames it to the target. Every callback method is posted through
 * mainHandler, so callers get progress, success and failure on the main thread, and a null
 * callback is allowed. One shared instance holds the client and the handler.
 */
package app.web;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kk.common.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.prefs.Md5Util;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file with OkHttp on a background thread. Progress (0-100, when the
 * length is known), success and failure are reported on the main thread. The file is written
 * under a temporary name and renamed when complete.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";

    public interface DownloadCallback {

        void onSuccess(File file);

        void onProgress(int progress);

        void onFailed();
    }

    /** One download: URL, target folder and name, and the callback. */
    public static class DownloadTask {
        public String downloadUrl;
        public String fileDir;
        public String fileName;
        public DownloadCallback listener;
    }

    /**
     * volatile, so the double-checked getInstance sees a fully built instance from any thread.
     */
    private static volatile FileDownloader instance;

    /**
     * One client for every download, so all downloads share its connection pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FileDownloader() {
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    public void download(DownloadTask task) {
        download(task.downloadUrl, task.fileDir, task.fileName, task.listener);
    }

    /**
     * @param fileName the file's name in dir; null takes the last segment of the URL's path
     */
    public void download(String url, String dir, String fileName, final DownloadCallback callback) {
        final Request request;
        try {
            // The builder throws IllegalArgumentException for a malformed or non-http(s) URL. This
            // turns it into a posted onFailed instead.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            AppLog.error(TAG, "bad url " + url);
            failed(callback);
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            // For ".../pkg/web.zip" the last segment is "web.zip". A URL ending in "/" has an
            // empty last segment, so the MD5 of the whole URL names the file.
            fileName = request.url().pathSegments().get(request.url().pathSize() - 1);
            if (TextUtils.isEmpty(fileName)) {
                fileName = Md5Util.md5(url);
            }
        }
        final File target = new File(dir, fileName);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLog.error(TAG, "download " + request.url() + ": " + e);
                failed(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, the error return included.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        AppLog.error(TAG, "download " + request.url() + ": HTTP " + response.code());
                        failed(callback);
                        return;
                    }
                    // onSuccess is posted only after save returns, which means the rename has
                    // already succeeded.
                    save(body, target, callback);
                    mainHandler.post(() -> {
                        if (callback != null) {
                            callback.onSuccess(target);
                        }
                    });
                } catch (IOException e) {
                    AppLog.error(TAG, "save " + target + ": " + e);
                    failed(callback);
                }
            }
        });
    }

    private void save(ResponseBody body, File target, final DownloadCallback callback) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Writing to a sibling ".tmp" file means a partial download never shows up under the
        // target name. A later try truncates the leftover, since FileOutputStream starts the file
        // empty.
        File part = new File(target.getPath() + ".tmp");
        // contentLength is -1 when the length is unknown. total > 0 then skips all progress
        // reports.
        long total = body.contentLength();
        long done = 0;
        int reported = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // The multiplication is done in long, so large files can't overflow; 5,000,000
                    // of 20,000,000 bytes gives 25.
                    final int progress = (int) (done * 100 / total);
                    // A post happens only when the percent changes, not once for every 8 KB
                    // buffer.
                    if (progress != reported) {
                        reported = progress;
                        mainHandler.post(() -> {
                            if (callback != null) {
                                callback.onProgress(progress);
                            }
                        });
                    }
                }
            }
        }
        // && binds tighter than ||. The step fails when an existing target can't be deleted or the
        // rename fails; either way the temp file is removed and the IOException becomes onFailed
        // in onResponse.
        if (target.exists() && !target.delete() || !part.renameTo(target)) {
            part.delete();
            throw new IOException("cannot rename " + part + " to " + target);
        }
    }

    /**
     * On the bad-URL path this also runs on the caller's thread, yet onFailed still arrives later
     * on the main thread.
     */
    private void failed(final DownloadCallback callback) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onFailed();
            }
        });
    }
}
