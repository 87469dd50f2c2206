/*
 * Static helpers shared by the whole app; most reach the application context through BaseApp
 * instead of taking one. UI work from other threads goes through one main-looper Handler:
 * background toasts and the gallery-save callback are posted there. Many public methods are
 * aliases that forward to one implementation, such as dp2px, dip2px and dipToPx to dpToPx, and
 * every dialog overload to showTitledDialog, so behaviour changes belong in the target. Cache
 * sizing and cache clearing walk the same folder list from cacheDirs, and canProceed keeps one
 * click time for the whole process.
 */
package com.kk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Common helpers of the app: toasts, resources, sizes, formatting, prompt dialogs, network state,
 * device and package info, keyboard, files and logout.
 */
public class ToastUtils {

    /**
     * Tag for the AppLog errors written by saveBitmap and copyFile.
     */
    private static final String TAG = "ToastUtils";

    /** Clicks closer together than this are refused by canProceed. */
    private static final long CLICK_INTERVAL = 500;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One time shared by every caller, so a click anywhere throttles clicks everywhere. It starts
     * at 0, so the first call passes once the device has been up for half a second.
     */
    private static long lastClickTime;

    /**
     * Helpers without a Context parameter rely on BaseApp.getInstance() having a live instance
     * when they run.
     */
    private static Context app() {
        return BaseApp.getInstance();
    }

    // ------------------------------------------------------------------ toasts

    /**
     * Shows a short toast; from another thread it is posted to the main thread.
     */
    public static void showToast(final CharSequence text) {
        // Null or empty text shows nothing, in both the main-thread and the posted path.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Toast.makeText needs a Looper on the calling thread, which background threads usually
        // lack, so such calls are posted to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app(), text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> Toast.makeText(app(), text, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(int resId) {
        // The string is resolved on the calling thread; a resource holding an empty string shows
        // no toast.
        showToast(getString(resId));
    }

    public static void show(int resId) {
        showToast(resId);
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    // ------------------------------------------------------------------ resources

    public static String getString(int resId) {
        // An unknown id throws Resources.NotFoundException.
        return app().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        // The args fill the resource's format placeholders as String.format would.
        return app().getString(resId, args);
    }

    public static String getResString(int resId) {
        return getString(resId);
    }

    public static String getStringRes(int resId) {
        return getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(app(), colorRes);
    }

    // ------------------------------------------------------------------ sizes

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to nearest. At density 2.75, 10dp is 27.5, becomes
        // 28.0 and casts to 28, where a plain cast would give 27.
        return (int) (dp * app().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int spToPx(float sp) {
        // Scales by density and the user's font scale, then rounds the same way as dpToPx.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                app().getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(float sp) {
        return spToPx(sp);
    }

    public static int getStatusBarHeight(Context context) {
        // The framework dimen is looked up by name; an identifier of 0 means not found, and 0 is
        // returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // ------------------------------------------------------------------ formatting

    /**
     * A date and time, "yyyy-MM-dd HH:mm", from milliseconds since 1970.
     */
    public static String formatTime(long timeMillis) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. The
        // device's time zone and locale apply.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * A play position or length in milliseconds as "mm:ss", or "H:mm:ss" from one hour on.
     */
    public static String formatTime(float millis) {
        // Fractions of a second are dropped. For example, 3725400 ms is 3725 s, giving "1:02:05";
        // 754000 ms gives "12:34".
        long seconds = (long) (millis / 1000);
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A lesson's day and times, "MM-dd HH:mm-HH:mm".
     */
    public static String formatTimeRange(long startMillis, long endMillis) {
        SimpleDateFormat day = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Only the end's time is printed, so an end on another day still shows just its hours and
        // minutes.
        return day.format(new Date(startMillis)) + "-" + time.format(new Date(endMillis));
    }

    /**
     * Time left in milliseconds as "mm:ss", or "H:mm:ss" from one hour on.
     */
    public static String formatCountdown(Long millis) {
        // A null value counts as zero and gives "00:00".
        return formatTime((float) (millis == null ? 0 : millis));
    }

    /**
     * A price in cents as yuan with two decimals, e.g. 2000 gives "¥20.00".
     */
    public static String formatPrice(double cents) {
        // Locale.US keeps "." as the decimal separator. For example, 1999 gives "¥19.99".
        return String.format(Locale.US, "¥%.2f", cents / 100);
    }

    /**
     * A score without trailing zeros: "12.0" gives "12", "8.50" gives "8.5".
     */
    public static String formatScore(String score) {
        if (TextUtils.isEmpty(score)) {
            // Null or empty counts as zero.
            return "0";
        }
        try {
            // toPlainString avoids exponent form. "100" strips to 1E+2 but prints "100", and
            // "0.00" gives "0".
            return new BigDecimal(score).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "A", is returned as it is.
            return score;
        }
    }

    /**
     * The text, or "" for null.
     */
    public static String formatText(String text) {
        return text == null ? "" : text;
    }

    /**
     * A phone number with its middle four digits hidden: "13812345678" gives "138****5678".
     */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            // Null or shorter input is returned unmasked.
            return phone;
        }
        // Everything from index 7 on is kept, so a 12-character input shows its last five
        // characters.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * A byte count as B, KB, MB or GB.
     */
    public static String formatFileSize(long bytes) {
        // Thresholds use powers of 1024. For example, 1536 gives "1.5KB" and 1023 gives "1023B";
        // GB values get two decimals.
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024f * 1024 * 1024));
    }

    // ------------------------------------------------------------------ checks

    /** Eleven digits starting with 1. */
    public static boolean isPhoneNumber(String text) {
        // matches needs the whole string to fit, so "+86" prefixes, spaces or dashes fail.
        return text != null && text.matches("1\\d{10}");
    }

    public static boolean isPureNumber(String text) {
        // Null or empty gives false; "\d" in Java regex means ASCII 0-9 only.
        return !TextUtils.isEmpty(text) && text.matches("\\d+");
    }

    /**
     * True for an accepted click: at least CLICK_INTERVAL after the last accepted one.
     */
    public static boolean canProceed() {
        // elapsedRealtime is monotonic, so changes to the wall clock cannot block or release
        // clicks.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) {
            // A refused call leaves lastClickTime alone, so spacing is measured from the last
            // accepted click. Calls at 0, 300 and 600 ms give accept, refuse, accept.
            return false;
        }
        lastClickTime = now;
        return true;
    }

    // ------------------------------------------------------------------ network

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager yields null, which every caller treats as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // A network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        // Other transports, such as ethernet or VPN, are neither Wi-Fi here nor mobile below.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "WIFI", "MOBILE", another connected type's name, or "NONE".
     */
    public static String getNetworkType(Context context) {
        // Unlike the other network checks, this one uses the given context, not the application.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // Any other connected transport, such as ethernet, is reported by its platform type name.
        return info.getTypeName();
    }

    // ------------------------------------------------------------------ device and package

    private static PackageInfo packageInfo() {
        try {
            // The app's own package is looked up. On NameNotFoundException, null is returned and
            // the callers fall back to "" or 0.
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static int getAppVersion() {
        return getVersionCode();
    }

    /** Maker, model and Android version, e.g. "Xiaomi MI 8 Android 9". */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static boolean isMiui() {
        // Decided by the manufacturer string alone, ignoring case; the installed system is not
        // checked.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Huawei systems hold a GestureBoostManager. */
    public static boolean supportsGestureBoost() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // ------------------------------------------------------------------ keyboard

    public static void hideKeyboard(Context context) {
        // A context that is not an Activity has no window to read, so nothing happens.
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus == null) {
                // With nothing focused, the decor view still supplies the window token the hide
                // call needs.
                focus = ((Activity) context).getWindow().getDecorView();
            }
            hideKeyboard(context, focus);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing input service means nothing happens.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context) {
        hideKeyboard(context);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput acts on the focused view.
        view.requestFocus();
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ------------------------------------------------------------------ screens

    public static void startActivity(Context context, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // Starting an activity from a non-Activity context without NEW_TASK makes the platform
        // throw.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void navigateTo(Context context, Class<? extends Activity> activityClass) {
        startActivity(context, activityClass);
    }

    /**
     * Ends the session: clears the signed-in user, closes every screen and opens the login screen.
     */
    public static void logout(Activity activity) {
        // The session is cleared before screens close and login opens, so nothing started during
        // the switch sees the old user.
        UserSession.getInstance().clearSession();
        BaseApp.getInstance().finishAll();
        Intent intent = new Intent(activity, com.mimeren.account.LoginActivity.class);
        // CLEAR_TASK with NEW_TASK makes login the only screen in its task, so back cannot return
        // to the signed-out screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void exitToLogin(Activity activity) {
        logout(activity);
    }

    // ------------------------------------------------------------------ dialogs

    /**
     * Shows an alert with a title (when showTitle), a message, and an OK and a cancel button; a
     * null or empty text leaves that part out. A button calls its listener with the button view
     * and closes the dialog.
     */
    public static Dialog showTitledDialog(Context context, CharSequence title, CharSequence message,
                                          CharSequence okText, final View.OnClickListener okListener,
                                          CharSequence cancelText, final View.OnClickListener cancelListener,
                                          boolean cancelable, boolean canceledOnTouchOutside, boolean showTitle) {
        // Buttons are added with null listeners and rebound after show(), because getButton has
        // nothing to return before the dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (showTitle && !TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(okText)) {
            builder.setPositiveButton(okText, null);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, null);
        }
        // This flag covers the back key only; touch outside is set separately below.
        builder.setCancelable(cancelable);
        final AlertDialog dialog = builder.create();
        // Passing true for touch outside also makes the dialog cancelable, even if cancelable was
        // false.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        bindButton(dialog, AlertDialog.BUTTON_POSITIVE, okListener);
        bindButton(dialog, AlertDialog.BUTTON_NEGATIVE, cancelListener);
        return dialog;
    }

    private static void bindButton(final AlertDialog dialog, int which, final View.OnClickListener listener) {
        Button button = dialog.getButton(which);
        // With no such button there is nothing to bind, and that press keeps the dialog's default
        // behaviour.
        if (button == null) {
            return;
        }
        button.setOnClickListener(v -> {
            // The dialog closes before the listener runs, and the listener gets the Button itself
            // as its view.
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public static Dialog showDialog(Context context, CharSequence title, CharSequence message,
                                    CharSequence okText, View.OnClickListener okListener,
                                    CharSequence cancelText, View.OnClickListener cancelListener,
                                    boolean cancelable, boolean canceledOnTouchOutside) {
        // The titled variant: the title shows when it is non-empty.
        return showTitledDialog(context, title, message, okText, okListener, cancelText, cancelListener,
                cancelable, canceledOnTouchOutside, true);
    }

    /** A message with OK and cancel; cancelable. */
    public static Dialog showDialog(Context context, CharSequence message,
                                    CharSequence okText, View.OnClickListener okListener,
                                    CharSequence cancelText, View.OnClickListener cancelListener) {
        // No title, and both back and touch outside dismiss the dialog.
        return showTitledDialog(context, null, message, okText, okListener, cancelText, cancelListener,
                true, true, false);
    }

    /** String resources; 0 leaves the button out. */
    public static Dialog showDialog(Context context, int messageRes, int okRes, View.OnClickListener okListener,
                                    int cancelRes, View.OnClickListener cancelListener,
                                    boolean cancelable, boolean canceledOnTouchOutside) {
        // Each resource id goes through text(), so an id of 0 becomes null and that part is left
        // out.
        return showTitledDialog(context, null, text(messageRes), text(okRes), okListener,
                text(cancelRes), cancelListener, cancelable, canceledOnTouchOutside, false);
    }

    public static Dialog showDialog(Context context, int messageRes, int okRes, View.OnClickListener okListener,
                                    int cancelRes, View.OnClickListener cancelListener) {
        return showDialog(context, messageRes, okRes, okListener, cancelRes, cancelListener, true, true);
    }

    private static String text(int resId) {
        // 0 is the "no resource" marker; any other id must exist, or getString throws.
        return resId == 0 ? null : getString(resId);
    }

    public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                           CharSequence okText, View.OnClickListener okListener,
                                           CharSequence cancelText, View.OnClickListener cancelListener,
                                           boolean cancelable, boolean canceledOnTouchOutside) {
        return showDialog(context, title, message, okText, okListener, cancelText, cancelListener,
                cancelable, canceledOnTouchOutside);
    }

    public static Dialog showConfirmDialog(Context context, CharSequence message,
                                           CharSequence okText, View.OnClickListener okListener,
                                           CharSequence cancelText, View.OnClickListener cancelListener) {
        return showDialog(context, message, okText, okListener, cancelText, cancelListener);
    }

    public static Dialog showConfirmDialog(Context context, int messageRes, int okRes, View.OnClickListener okListener,
                                           int cancelRes, View.OnClickListener cancelListener) {
        return showDialog(context, messageRes, okRes, okListener, cancelRes, cancelListener);
    }

    // ------------------------------------------------------------------ files

    /** A content URI for the file through the app's FileProvider "<package>.fileprovider". */
    public static Uri getFileUri(Context context, File file) {
        // The authority must match a FileProvider declared for this package; otherwise
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The last path segment. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        // Only '/' separates segments. "a/b/c.png" gives "c.png", and a path ending in '/' gives
        // "".
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    public static long getFileSize(File file) {
        // Null, a folder or a missing file gives 0.
        return file != null && file.isFile() ? file.length() : 0;
    }

    /** The lower-case extension of a file name or URL without its query, or "". */
    public static String getFileExtension(String name) {
        if (name == null) {
            return "";
        }
        // The query is cut first, so a '?' cannot end up in the extension.
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = getFileName(name);
        // The dot is looked for only in the last segment, so "dir/photo.JPG?v=2" gives "jpg" and
        // "a.b/file" gives "".
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    /**
     * Writes the bitmap to path (parent folders made); true on success.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // If the folders cannot be made, opening the stream throws FileNotFoundException,
            // which is caught and gives false.
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // compress's own result is returned; PNG ignores quality.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            AppLog.error(TAG, "saveBitmap " + path + ": " + e);
            return false;
        }
    }

    /**
     * Copies the file into the public Pictures folder as fileName on a background thread, lets the
     * media scanner know, and reports success on the main thread.
     */
    public static void saveToGallery(final File file, final String fileName, final ValueCallback<Boolean> callback) {
        // Copying runs off the main thread; the callback is the only way to learn the result.
        new Thread(() -> {
            boolean ok = false;
            if (file != null && file.isFile()) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                // An existing file with the same name is overwritten.
                File target = new File(dir, fileName);
                ok = copyFile(file, target);
                if (ok) {
                    // The scan request makes gallery apps list the new file.
                    app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
                }
            }
            final boolean result = ok;
            // The result goes back on the main thread. It is false when the source is missing or
            // not a file, or when the copy fails; a null callback is allowed.
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onReceiveValue(result);
                }
            });
        }, "save-gallery").start();
    }

    private static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            AppLog.error(TAG, "copy " + from + " -> " + to + ": " + e);
            return false;
        }
    }

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    // ------------------------------------------------------------------ cache

    private static File[] cacheDirs() {
        // getExternalCacheDir can be null without external storage; both users of this list allow
        // a null entry.
        return new File[]{app().getCacheDir(), app().getExternalCacheDir(), new File(AppConfig.courseDir)};
    }

    /** Size of the app's caches and downloaded course files, e.g. "3.2MB". */
    public static String getCacheSizeText() {
        long size = 0;
        for (File dir : cacheDirs()) {
            size += sizeOf(dir);
        }
        return formatFileSize(size);
    }

    /** Deletes the files the caches hold, keeping the folders. */
    public static void clearAppCache() {
        for (File dir : cacheDirs()) {
            // A null folder, or one that cannot be listed, is skipped. Only the contents go, never
            // the three folders themselves.
            File[] children = dir == null ? null : dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file counts its length; a folder sums its contents recursively, and a missing entry
        // counts 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // A folder is emptied but not removed, so subfolders stay, empty. Only entries that cannot
        // be listed, that is files, are deleted.
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        } else {
            file.delete();
        }
    }
}
