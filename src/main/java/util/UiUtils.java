package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.kk.common.UserSession;

import sdkcore.SdkApp;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen, resource and system helpers of the classroom SDK. Resources come from the SDK's
 * application context (SdkApp); dp conversions use the system display metrics, so they also work
 * in static initialisers.
 */
public class UiUtils {

    private static final String USER_AGENT = "kkclient-android";
    private static final String MIUI_VERSION_CODE = "ro.miui.ui.version.code";

    private static final int FULL_SCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    // ---- sizes

    /**
     * dp to whole pixels, rounded; dp, dp2px and dpToPx are the same conversion.
     */
    public static int dp(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dp(dp);
    }

    public static int dpToPx(float dp) {
        return dp(dp);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public static boolean isPad() {
        int size = Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet() {
        return isPad();
    }

    // ---- resources and text

    public static String getString(int resId, Object... args) {
        Context context = SdkApp.getContext();
        return args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }

    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static int getColor(int colorId) {
        return ContextCompat.getColor(SdkApp.getContext(), colorId);
    }

    /**
     * Keeps the first maxLength characters and adds "..." when the text is longer; for example
     * ("Alexander", 5) gives "Alexa...". truncate is the same.
     */
    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }

    public static String truncate(String text, int maxLength) {
        return ellipsize(text, maxLength);
    }

    /**
     * A duration in seconds as "mm:ss", or "HH:mm:ss" from one hour on; 65 gives "01:05".
     */
    public static String formatTime(long seconds) {
        return formatTime(seconds, false);
    }

    /**
     * With isTimestamp, time is epoch milliseconds and the local clock time "HH:mm" is returned;
     * otherwise time is a duration in seconds, as in formatTime(long).
     */
    public static String formatTime(long time, boolean isTimestamp) {
        if (isTimestamp) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        }
        long hours = time / 3600;
        long minutes = time % 3600 / 60;
        long secs = time % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static void showToast(int resId) {
        Toast.makeText(SdkApp.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text) {
        Toast.makeText(SdkApp.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    // ---- system UI

    /**
     * Hides the status and navigation bars; they come back for a moment on a swipe from the edge.
     * enterFullScreen and hideNavigation do the same.
     */
    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN_FLAGS);
    }

    public static void enterFullScreen(Activity activity) {
        hideSystemUi(activity);
    }

    public static void hideNavigation(Activity activity) {
        hideSystemUi(activity);
    }

    /**
     * Shows the status and navigation bars again. exitFullScreen and showNavigation do the same.
     */
    public static void showSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void exitFullScreen(Activity activity) {
        showSystemUi(activity);
    }

    public static void showNavigation(Activity activity) {
        showSystemUi(activity);
    }

    /**
     * Lets the window draw under a display cutout (API 28+), so full screen uses the whole panel.
     */
    public static void prepareFullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ---- system

    public static int getSdkLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The MIUI version code (system property ro.miui.ui.version.code), or -1 on other systems.
     */
    public static int getMiuiVersion() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            String code = (String) get.invoke(null, MIUI_VERSION_CODE, "");
            return code == null || code.isEmpty() ? -1 : Integer.parseInt(code.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Name of the process this code runs in, or null when the system does not list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) SdkApp.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Name of the app's folder on shared storage ("studyhub"), the last part of AppConfig.rootDir.
     */
    public static String getAppDirName() {
        return new File(com.kk.common.AppConfig.rootDir).getName();
    }

    public static String getUserAgentSuffix() {
        return USER_AGENT;
    }

    /**
     * Whether the signed-in account is a teacher.
     */
    public static boolean isTeacher() {
        return UserSession.getInstance().isTeacher();
    }

    /**
     * Starts an activity from the application context, in a new task.
     */
    public static void startActivity(Class<?> activityClass) {
        Context context = SdkApp.getContext();
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
