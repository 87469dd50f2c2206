/*
 * Decides which copy of the bundled web page to load, either the one packaged in assets or a newer
 * one unpacked on external storage, and reports its file URL to a listener. loadVersionInfo
 * compares the "curver" fields of the two version.json files part by part. checkWebVersion then
 * asks the server whether that version needs an update; when it does, it downloads and unzips a
 * new package into the web directory, and otherwise it keeps the current choice. Every completed
 * check reports through the static listener's onWebPathReady, so results arriving after
 * clearListener are dropped. getWebPath appends a query chosen by the current environment.
 */
package app.web;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.core.AppContext;
import app.core.CommonUtils;
import app.core.LogUtil;
import app.core.StoragePaths;

import com.kk.opencommon.bean.VersionBack;
import com.kk.opencommon.http.EnvManager;
import com.kk.opencommon.http.ResultCallback;
import com.kk.opencommon.http.RetrofitManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

@NBSInstrumented
public class WebVersionManager {
    public static final String FLAG_ON = "1"; // 从sdcard 加载
    public static final String FLAG_OFF = "0"; // 从asset 加载
    private static String sdcardVersionPath = StoragePaths.WEB_DIR + "version.json";
    private static final String SDCARD_WEB_URL = "file://" + StoragePaths.WEB_DIR + "mobile.html";
    private static final String ASSET_WEB_URL = "file:///android_asset/public/mobile.html";
    private static final String DEV_MODE_QUERY = "?mode=development&client=android"; // 开发模式uri
    private static final String QA_MODE_QUERY = "?mode=qa&client=android"; // 测试模式uri
    private static final String TAG = "WebVersionManager";

    /**
     * Shared across calls: a later checkWebVersion replaces it, and clearListener drops it so
     * callbacks from a pending check no longer reach a released host.
     */
    private static WebVersionListener listener;

    public interface WebVersionListener {
        void onProgress(int progress);
        void onWebPathReady(@NonNull String webPath);
        void onError(String code, String msg);
    }

    /**
     * fromSdcard holds FLAG_ON or FLAG_OFF as a string, not a boolean.
     */
    public static class VersionInfo {
        public String version;
        public String buildIndex;
        public String fromSdcard;
    }

    /**
     * Never throws: any failure is logged and the values reached so far are returned, so an
     * unreadable asset file gives an empty version, FLAG_OFF and an empty buildIndex.
     */
    public static VersionInfo loadVersionInfo() {
        // default version index is asset
        String version = "";
        String buildIndex = "";
        String fromSdcardFlag = FLAG_OFF;
        JSONObject assetJson = null, sdcardJson = null;
        BufferedReader assetReader = null, sdcardReader = null;
        try {
            Context context = AppContext.get();
            InputStream inputStream = context.getAssets().open("public/version.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            assetReader = new BufferedReader(inputStreamReader);
            StringBuilder assetText = new StringBuilder();
            String line;
            // readLine strips line breaks, so the lines are joined with nothing between them,
            // which the JSON parser accepts.
            while ((line = assetReader.readLine()) != null) {
                assetText.append(line);
            }
            assetJson = NBSJSONObjectInstrumentation.init(assetText.toString());
            version = assetJson.optString("curver");
            LogUtil.d(TAG, "asset version => " + version);
            String sdcardVersionFile = sdcardVersionPath;
            File sdcardFile = new File(sdcardVersionFile);
            if (sdcardFile.exists()) {
                FileReader sdcardFileReader = new FileReader(sdcardFile);
                sdcardReader = new BufferedReader(sdcardFileReader);
                StringBuilder sdcardText = new StringBuilder();
                String sdcardLine;
                while ((sdcardLine = sdcardReader.readLine()) != null) {
                    sdcardText.append(sdcardLine);
                }
                sdcardJson = NBSJSONObjectInstrumentation.init(sdcardText.toString());
                String sdcardVersion = sdcardJson.optString("curver");
                LogUtil.d(TAG, "sd卡 version => " + sdcardVersion);
                // Comparison happens only when both versions are non-empty and differ as strings;
                // otherwise the asset side is used, though an empty asset version still leaves
                // version empty.
                if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(sdcardVersion) && !version.equals(sdcardVersion)) {
                    String[] assetArr = version.split("\\.");
                    String[] sdArr = sdcardVersion.split("\\.");
                    try {
                        // Parts compare numerically, missing parts counting as 0: asset "1.2.9"
                        // against "1.3" picks the storage copy at part 1, "1.10" against "1.9"
                        // deletes the storage directory, and "1.2" against "1.2.0" finishes
                        // without a break and keeps the asset copy.
                        for (int i = 0; i < Math.max(assetArr.length, sdArr.length); i++) {
                            int assetPart = i < assetArr.length ? Integer.parseInt(assetArr[i]) : 0;
                            int sdcardPart = i < sdArr.length ? Integer.parseInt(sdArr[i]) : 0;
                            if (assetPart != sdcardPart) {
                                if (sdcardPart > assetPart) {
                                    version = sdcardVersion;
                                    fromSdcardFlag = FLAG_ON;
                                } else {
                                    fromSdcardFlag = FLAG_OFF;
                                    CommonUtils.deleteDir(StoragePaths.WEB_DIR);
                                    LogUtil.d(TAG, "删除sdcard旧web");
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // A non-numeric part such as "1.a" lands here before any assignment,
                        // leaving the asset version and FLAG_OFF.
                        e.printStackTrace();
                    }
                }
                LogUtil.d(TAG, "最终 version => " + version);
            }
            // buildIndex is taken from the same file the chosen version came from.
            if (FLAG_OFF.equals(fromSdcardFlag)) {
                buildIndex = assetJson.optString("build_index");
            } else if (sdcardJson != null) {
                buildIndex = sdcardJson.optString("build_index");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getVersion Failed !!");
        } finally {
            // Both readers are closed even when parsing fails, and closing each also closes the
            // stream beneath it.
            if (assetReader != null) {
                try {
                    assetReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (sdcardReader != null) {
                try {
                    sdcardReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.fromSdcard = fromSdcardFlag;
        versionInfo.version = version;
        versionInfo.buildIndex = buildIndex;
        return versionInfo;
    }

    public static void checkWebVersion(WebVersionListener webVersionListener) {
        listener = webVersionListener;
        VersionInfo info = loadVersionInfo();
        String version = info.version;
        final boolean fromSdcard = FLAG_ON.equals(info.fromSdcard);
        LogUtil.d(TAG, "checkWebVersion => " + version);
        // With no version to send, the server check is skipped and the current choice is reported
        // at once.
        if (TextUtils.isEmpty(version)) {
            notifyWebPath(fromSdcard);
            return;
        }
        RetrofitManager.getInstance().getVersion(version, new ResultCallback<VersionBack>() {
            @Override
            public void onSuccess(VersionBack versionBack) {
                if (versionBack != null && versionBack.web != null) {
                    // A download starts only when the server says an update is needed and supplies
                    // a URL; every other answer, including an error, reports the current choice.
                    if (versionBack.web.needUpdate() && !TextUtils.isEmpty(versionBack.web.url)) {
                        downloadWeb(versionBack.web.url, fromSdcard);
                    } else {
                        notifyWebPath(fromSdcard);
                    }
                } else {
                    notifyWebPath(fromSdcard);
                }
            }

            @Override
            public void onError(String code, String msg) {
                LogUtil.e(TAG, "checkWebVersion fail => " + msg);
                notifyWebPath(fromSdcard);
            }
        });
    }

    private static String getWebPath(boolean fromSdcard) {
        String path = ASSET_WEB_URL;
        LogUtil.d(TAG, "getWebPath isLoadSdcard => " + fromSdcard);
        if (fromSdcard) {
            if (new File(StoragePaths.WEB_DIR + "mobile.html").exists()) {
                path = SDCARD_WEB_URL;
                LogUtil.d(TAG, "加载sd 里的web");
            } else {
                LogUtil.d(TAG, "加载asset 里的web");
            }
        } else {
            LogUtil.d(TAG, "加载asset 里的web");
        }
        if (EnvManager.isDevelopment()) {
            path += DEV_MODE_QUERY;
        } else if (EnvManager.isQa() || EnvManager.isExternal()) {
            path += QA_MODE_QUERY;
        } else {
            path += "?client=android";
        }
        return path;
    }

    private static void downloadWeb(String url, final boolean fromSdcard) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtil.d(TAG, "download web => " + url);
        FileDownloader.getInstance().download(url, StoragePaths.WEB_DIR, null, new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                LogUtil.d(TAG, "下载成功=>" + file);
                if (file != null && file.exists()) {
                    // The archive is unpacked next to itself inside WEB_DIR and then deleted.
                    ZipUtils.unzip(file.getPath(), file.getParent());
                    file.delete();
                }
                LogUtil.d(TAG, "进新的web 包");
                if (listener != null) {
                    // Reports the storage path even if unpacking produced no mobile.html, in which
                    // case getWebPath falls back to the asset URL.
                    listener.onWebPathReady(getWebPath(true));
                } else {
                    LogUtil.e(TAG, "sListener 已释放");
                }
            }

            @Override
            public void onProgress(int progress) {
                LogUtil.d(TAG, "progress => " + progress);
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onFailed() {
                LogUtil.e(TAG, "onDownloadFailed");
                // A failed download keeps the choice made before it.
                notifyWebPath(fromSdcard);
            }
        });
    }

    private static void notifyWebPath(boolean fromSdcard) {
        LogUtil.d(TAG, "enter room isFromSdcard => " + fromSdcard);
        if (listener != null) {
            listener.onWebPathReady(getWebPath(fromSdcard));
        }
    }

    public static void clearListener() {
        listener = null;
    }
}
