/*
 * Switches a window's status bar icons between dark and light, trying two vendor-specific
 * reflection mechanisms before the standard light-status-bar flag. getStatusBarMode applies dark
 * icons and returns a code for the mechanism that worked: 1 and 2 for the two vendor paths, 3 for
 * the API 23 system flag, 0 when none applies. Callers keep that code and pass it to
 * setStatusBarLightMode and clearStatusBarLightMode to reapply or undo the same mechanism later.
 */
package app.prefs;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kk.common.ToastUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 更改与状态栏的样式
 *
 */
public class StatusBarUtils {

    /**
     * A null Activity yields mode 0, which the other methods treat as doing nothing.
     */
    public static int getStatusBarMode(Activity activity) {
        if (activity == null) {
            return 0;
        }
        return getStatusBarMode(activity.getWindow());
    }

    public static int getStatusBarMode(Window window) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (window == null) {
            return 0;
        }
        // Order matters: each vendor method returns false when ToastUtils reports another vendor,
        // so the next path is tried, and 3 is reached only on API 23+ when neither vendor path
        // succeeded. Below KITKAT nothing is attempted.
        if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiStatusBarDarkIcon(window, true)) {
                return 1;
            } else if (setMeizuStatusBarDarkIcon(window, true)) {
                return 2;
            } else if (sdkInt >= Build.VERSION_CODES.M) {
                // LAYOUT_FULLSCREEN lets content draw under the status bar and LIGHT_STATUS_BAR
                // turns its icons dark; this replaces any other system UI visibility flags on the
                // decor view.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                return 3;
            }
        }
        return 0;
    }

    public static void setStatusBarLightMode(Activity activity, int mode) {
        if (activity == null) {
            return;
        }
        // Mode 0 or any other unknown value does nothing.
        if (mode == 1) {
            setMiuiStatusBarDarkIcon(activity.getWindow(), true);
        } else if (mode == 2) {
            setMeizuStatusBarDarkIcon(activity.getWindow(), true);
        } else if (mode == 3) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void clearStatusBarLightMode(Activity activity, int mode) {
        if (activity == null) {
            return;
        }
        if (mode == 1) {
            setMiuiStatusBarDarkIcon(activity.getWindow(), false);
        } else if (mode == 2) {
            setMeizuStatusBarDarkIcon(activity.getWindow(), false);
        } else if (mode == 3) {
            // Setting 0 clears every system UI visibility flag, including LAYOUT_FULLSCREEN, not
            // just the light-status-bar one.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (!ToastUtils.isMeizu()) {
            return false;
        }
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, so getInt(null) reads it; the flags field is read
                // from this window's own LayoutParams.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Sets or clears only that bit: with value 0b0100 and bit 0b0010, dark gives
                // 0b0110, and clearing 0b0110 gives 0b0100 again.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // setAttributes pushes the modified params back so the window applies them.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                // Any reflection failure returns false, which lets getStatusBarMode fall through
                // to the next mechanism.
                result = false;
            }
        }

        return result;
    }

    public static boolean setMiuiStatusBarDarkIcon(Window window, boolean darkmode) {
        if (!(ToastUtils.isMiui())) {
            return false;
        }
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // Reads the static dark-mode bit from the vendor LayoutParams class.
                darkModeFlag = field.getInt(layoutParams);
                // The dark call passes the flag as both arguments and the light call passes 0 with
                // the flag as the second argument, matching the inline notes on setting and
                // clearing dark text.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
            } catch (Exception e) {

                return false;
            }
            try {
                // On API 23+ the standard light-status-bar flag is set or cleared as well; a
                // failure here is ignored and true is still returned, since the vendor flag
                // already took effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (darkmode) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        window.getDecorView().setSystemUiVisibility(0);
                    }
                }
            } catch (Exception e) {

            }
            return true;
        }
        return false;
    }
}
