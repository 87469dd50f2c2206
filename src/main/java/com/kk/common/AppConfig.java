/*
 * Keeps device and storage settings in static fields that the whole process shares. The folder
 * paths under external storage are fixed when the class loads. initialize() creates those folders,
 * then fills in density, screen sides, status bar height and device info from the application's
 * resources and default display. It calls BaseApp.getInstance(), so it must run after the
 * application instance is set.
 */
package com.kk.common;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.mimeren.BuildConfig;

import java.io.File;

public class AppConfig {

    public static int screenLongSide;

    public static int screenRealLongSide;

    public static int screenShortSide;

    public static float density;

    public static int statusBarHeight;

    public static String deviceInfo;

    /**
     * UserSession reads this once, when it first loads, to choose server mode 2 instead of 0 when
     * no mode is stored. It must therefore be set before the first UserSession.getInstance() call.
     */
    public static boolean testServer;

    /**
     * Release builds close the debug entries (server switch, common-error test); only a build with
     * ENABLE_DEBUG_MODE opens them. Not a constant, so a tester's run can open them in this build.
     */
    public static boolean restrictedMode = !BuildConfig.ENABLE_DEBUG_MODE;

    public static final String CODE_TWO = "2";

    public static final String STATUS_ZERO = "0";
    public static final String STATUS_ONE = "1";
    public static final String STATUS_TWO = "2";

    public static final String KEY_ROOM_ID = "key_room_id";
    public static final String KEY_TARGET_ID = "key_target_id";
    public static final String KEY_CONVERSATION_NAME = "key_conversation_name";
    public static final String KEY_CHATROOM_TITLE = "key_chatroom_title";
    public static final String KEY_COURSE_DETAIL = "key_course_detail";
    public static final String KEY_ORDER_ID = "key_order_id";
    public static final String KEY_PAY_ORDER_ID = "key_pay_order_id";
    public static final String KEY_IS_FROM_COURSE_CENTER = "key_is_from_course_center";


    public static final String rootDir = Environment.getExternalStorageDirectory()
            .toString() + "/studyhub/";
    public static final String updateDir = rootDir + "update/";
    public static final String courseDir = rootDir + "course/";
    public static final String correctDir = courseDir + "correct/";

    public static void initialize() {
        createDirectories();
        DisplayMetrics dm = BaseApp.getInstance().getResources().getDisplayMetrics();
        density = dm.density;
        // Orders the two sides whatever the orientation: 1080x1920 and 1920x1080 both give short
        // 1080 and long 1920. A square display takes the else branch and gets two equal sides.
        if (dm.widthPixels > dm.heightPixels) {
            screenShortSide = dm.heightPixels;
            screenLongSide = dm.widthPixels;
        } else {
            screenShortSide = dm.widthPixels;
            screenLongSide = dm.heightPixels;
        }
        statusBarHeight = ToastUtils.getStatusBarHeight(BaseApp.getInstance());
        deviceInfo = ToastUtils.getDeviceInfo();
        WindowManager windowManager = (WindowManager) BaseApp.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        // getRealSize exists only from API 17, so older devices fall back to getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        if (point.y > point.x) {
            screenRealLongSide = point.y;
        } else {
            screenRealLongSide = point.x;
        }
    }

    /**
     * mkdirs creates any missing parents and returns false when the folder already exists or
     * cannot be made. The result is ignored, so a failure only shows up later, when files are
     * written there.
     */
    private static void createDirectories() {
        new File(rootDir).mkdirs();
        new File(updateDir).mkdirs();
        new File(courseDir).mkdirs();
        new File(correctDir).mkdirs();
    }
}
