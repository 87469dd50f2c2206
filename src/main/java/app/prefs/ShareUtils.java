/*
 * Launches Android share choosers for text, a single file, or one or more images, optionally aimed
 * at a specific installed app by package and activity. The per-app methods first check the package
 * through isAppInstalled and show a toast if it is absent. All image sharing then goes through
 * shareInternal, which validates input, relaxes the StrictMode VM policy so file URIs can be sent,
 * and builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent wrapped in a chooser. Errors are
 * reported as toasts rather than thrown.
 */
package app.prefs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.kk.common.R;
import com.kk.common.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    public static void shareText(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Replaces the process-wide VM policy with one built from a fresh builder, the same step
        // relaxFileUriPolicy performs.
        if (Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        // No FLAG_ACTIVITY_NEW_TASK is set here, so the context must be able to start an activity
        // without a new task, such as an Activity.
        context.startActivity(Intent.createChooser(intent, ToastUtils.getString(R.string.op_share_app)));
    }

    /**
     * 让app的公开文件传输和文件查看，不受vm policy的影响
     */
    private static void relaxFileUriPolicy() {
        // Guarded at API 18, the level where detectFileUriExposure appears; the policy set here
        // replaces any earlier VM policy for the whole process.
        if (Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    public static void shareFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        relaxFileUriPolicy();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK is set on both the inner intent and the chooser, so starting from a
        // non-Activity context does not throw.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        intent.setType("*/*");
        Intent chooser = Intent.createChooser(intent, ToastUtils.getString(R.string.op_share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void shareImage(Context context, String filePath) {
        shareInternal(context, filePath, null, null, null);
    }

    public static void shareImages(Context context, List<String> filePaths) {
        shareInternal(context, null, filePaths, null, null);
    }

    /**
     * Shows the not-installed toast and returns when the target package is missing; otherwise
     * shares to the named activity inside it. The other target-specific methods below follow the
     * same pattern with their own package, activity and toast.
     */
    public static void shareImageToWeChat(Context context, String filePath) {
        if (!isAppInstalled(context, "com.tencent.mm")) {
            ToastUtils.showToast(R.string.kk_payment_wx_not_installed);
            return;
        }
        shareInternal(context, filePath, null, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }

    public static void shareImagesToWeChat(Context context, List<String> filePaths) {
        if (!isAppInstalled(context, "com.tencent.mm")) {
            ToastUtils.showToast(R.string.kk_payment_wx_not_installed);
            return;
        }
        shareInternal(context, null, filePaths, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }

    public static void shareToWeChatTimeline(Context context, String filePath) {
        if (!isAppInstalled(context, "com.tencent.mm")) {
            ToastUtils.showToast(R.string.kk_payment_wx_not_installed);
            return;
        }
        shareInternal(context, filePath, null, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    public static void shareImagesToWeChatTimeline(Context context, List<String> filePaths) {
        if (!isAppInstalled(context, "com.tencent.mm")) {
            ToastUtils.showToast(R.string.kk_payment_wx_not_installed);
            return;
        }
        shareInternal(context, null, filePaths, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    public static void shareImageToQq(Context context, String filePath) {
        if (!isAppInstalled(context, "com.tencent.mobileqq")) {
            ToastUtils.showToast(R.string.kk_payment_qq_not_installed);
            return;
        }
        shareInternal(context, filePath, null, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    public static void shareImagesToQq(Context context, List<String> filePaths) {
        if (!isAppInstalled(context, "com.tencent.mobileqq")) {
            ToastUtils.showToast(R.string.kk_payment_qq_not_installed);
            return;
        }
        shareInternal(context, null, filePaths, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    public static void shareToQzone(Context context, String filePath) {
        if (!isAppInstalled(context, "com.qzone")) {
            ToastUtils.showToast(R.string.kk_payment_qzone_not_installed);
            return;
        }
        shareInternal(context, filePath, null, "com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
    }

    public static void shareImagesToQzone(Context context, List<String> filePaths) {
        if (!isAppInstalled(context, "com.qzone")) {
            ToastUtils.showToast(R.string.kk_payment_qzone_not_installed);
            return;
        }
        shareInternal(context, null, filePaths, "com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
    }

    /**
     * For this package shareInternal sets only the package, not the component, so the activity
     * name passed here is not used and the system picks an activity within the package.
     */
    public static void shareToWeibo(Context context, String filePath) {
        if (!isAppInstalled(context, "com.sina.weibo")) {
            ToastUtils.showToast(R.string.kk_payment_sina_not_installed);
            return;
        }
        shareInternal(context, filePath, null, "com.sina.weibo", "com.sina.weibo.EditActivity");
    }

    public static void shareImagesToWeibo(Context context, List<String> filePaths) {
        if (!isAppInstalled(context, "com.sina.weibo")) {
            ToastUtils.showToast(R.string.kk_payment_sina_not_installed);
            return;
        }
        shareInternal(context, null, filePaths, "com.sina.weibo", "com.sina.weibo.EditActivity");
    }

    /**
     * Scans every installed package's info for an exact name match and returns false when the list
     * is null.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageName.equals(packageInfos.get(i).packageName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * @param context 上下文
     * @param imgPath 本地图片的path
     * @param pkg     app包名
     * @param cls     目标cls名
     */
    private static void shareInternal(Context context, String imgPath, List<String> filePaths, String pkg, String cls) {
        // imgPath takes precedence when both are given; when both are null the not-found toast is
        // shown and nothing is launched.
        if (imgPath == null && filePaths == null) {
            ToastUtils.showToast(R.string.kk_share_file_not_found);
            return;
        }
        relaxFileUriPolicy();
        try {
            if (imgPath != null) {
                // Only the single path is checked on disk: it must exist and be a regular file,
                // not a directory.
                if (!fileExists(imgPath)) {
                    ToastUtils.showToast(R.string.kk_share_file_not_found_and_check);
                    return;
                }
                Intent intent = new Intent();
                if (pkg != null && cls != null) {
                    // For this package only the package is set, letting the system choose the
                    // receiving activity; for all others the exact component is targeted.
                    if (pkg.equals("com.sina.weibo")) {
                        intent.setPackage(pkg);
                    } else {
                        ComponentName comp = new ComponentName(pkg, cls);
                        intent.setComponent(comp);
                    }
                }
                intent.setAction(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
                intent.setType("image/*");
                // Even with a component set, the intent is wrapped in a chooser; NEW_TASK on both
                // intents allows starting from a non-Activity context.
                Intent chooser = Intent.createChooser(intent, ToastUtils.getString(R.string.op_share));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            } else {
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                for (int i = 0; i < filePaths.size(); i++) {
                    // Each entry is parsed as a URI string rather than wrapped with Uri.fromFile,
                    // and none of these paths is checked for existence.
                    imageUris.add(Uri.parse(filePaths.get(i)));
                }
                Intent intent = new Intent();
                if (pkg != null && cls != null) {
                    if (pkg.equals("com.sina.weibo")) {
                        intent.setPackage(pkg);
                    } else {
                        ComponentName comp = new ComponentName(pkg, cls);
                        intent.setComponent(comp);
                    }
                }
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("image/*");
                Intent chooser = Intent.createChooser(intent, ToastUtils.getString(R.string.op_share));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        } catch (Exception e) {
            // Any exception while building or starting the intent becomes the generic error toast.
            ToastUtils.showToast(R.string.kk_share_error_unknow);
        }
    }

    /**
     * Empty paths, missing paths and directories all return false.
     */
    private static boolean fileExists(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return file.isFile();
            }
        }
        return false;
    }
}
