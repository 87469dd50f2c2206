package util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Settings and screen figures of the classroom SDK. The host app sets the build switches before
 * TokenCache.initWithMode; TokenCache.init fills the screen figures from the display at start-up.
 */
public class AppConfig {

    /**
     * Build switches set by the host app.
     */
    public static boolean debugMode;
    public static boolean logEnabled;
    public static boolean publishBuild;

    /**
     * Copy of debugMode, set in TokenCache.initWithMode.
     */
    public static boolean isDebug;

    /**
     * Display size in pixels as reported at start-up, and its short and long sides.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int screenShortSide;
    public static int screenLongSide;

    public static int statusBarHeight;

    public static void initialize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenShortSide = Math.min(dm.widthPixels, dm.heightPixels);
        screenLongSide = Math.max(dm.widthPixels, dm.heightPixels);
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
