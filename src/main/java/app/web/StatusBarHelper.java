/*
 * Turns the status bar icons dark, or back to light, by trying vendor window flags reached through
 * reflection and then falling back to the system light-status-bar visibility flag. getDarkModeFlag
 * tries each route in turn and returns a code for the first one that worked. Callers keep that
 * code and pass it to applyDarkMode or clearDarkMode later, so the same route is reused without
 * probing again. The two reflective setters return false when the device check fails or reflection
 * throws, and that false is what lets the probe move on to the next route.
 */
package app.web;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.core.CommonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Switches the status bar to dark icons on MIUI, Flyme or Android 6.0+.
 */

public class StatusBarHelper {
    /**
     * A null activity yields 0, the same code as "nothing applied", so a later applyDarkMode or
     * clearDarkMode with it does nothing.
     */
    public static int getDarkModeFlag(Activity activity) {
        if (activity == null) {
            return 0;
        }
        return getDarkModeFlag(activity.getWindow());
    }

    // Returns 1 for MIUI, 2 for Flyme, 3 for the system flag, 0 if nothing was applied.
    public static int getDarkModeFlag(Window window) {
        if (window == null) {
            return 0;
        }
        // Below API 19 no route is tried at all, so the result is 0.
        if (Build.VERSION.SDK_INT >= 19) {
            if (setMiuiDarkIcon(window, true)) {
                return 1;
            } else if (setMeizuDarkIcon(window, true)) {
                return 2;
            } else if (Build.VERSION.SDK_INT >= 23) {
                // Route 3 also sets LAYOUT_FULLSCREEN so content draws under the status bar;
                // setSystemUiVisibility replaces every visibility flag previously set on the decor
                // view.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                return 3;
            }
        }
        return 0;
    }

    /**
     * type must be a code returned by getDarkModeFlag; 0 or any other value leaves the window
     * untouched.
     */
    public static void applyDarkMode(Activity activity, int type) {
        if (activity == null) {
            return;
        }
        if (type == 1) {
            setMiuiDarkIcon(activity.getWindow(), true);
        } else if (type == 2) {
            setMeizuDarkIcon(activity.getWindow(), true);
        } else if (type == 3) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static void clearDarkMode(Activity activity, int type) {
        if (activity == null) {
            return;
        }
        if (type == 1) {
            setMiuiDarkIcon(activity.getWindow(), false);
        } else if (type == 2) {
            setMeizuDarkIcon(activity.getWindow(), false);
        } else if (type == 3) {
            // Writing 0 drops every visibility flag, including the fullscreen layout flag set
            // together with the light-status-bar bit.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * Returns true only when the device check passes, the window is non-null and every reflective
     * step completes; any exception leaves flag false.
     */
    public static boolean setMeizuDarkIcon(Window window, boolean darkIcon) {
        if (!CommonUtils.isMeizu()) {
            return false;
        }
        boolean flag = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field MEIZU_FLAG_DARK_STATUS_BAR_ICON = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                MEIZU_FLAG_DARK_STATUS_BAR_ICON.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit is a static field, so it is read with a null receiver, while the flag
                // word is read from this window's params; with value 5 and bit 2, setting gives 7
                // and clearing gives 5.
                int bit = MEIZU_FLAG_DARK_STATUS_BAR_ICON.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkIcon) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The modified params must be handed back with setAttributes before the window
                // applies them.
                window.setAttributes(lp);
                flag = true;
            } catch (Exception e) {
            }
        }
        return flag;
    }

    /**
     * Works in two stages: the reflective setExtraFlags call decides success, and its failure
     * returns false; the API 23+ visibility update that follows swallows its own errors and still
     * returns true.
     */
    public static boolean setMiuiDarkIcon(Window window, boolean darkIcon) {
        if (!CommonUtils.isMiui()) return false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // getInt on a static field ignores the object passed in.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkIcon) {
                    // setExtraFlags takes a value and a mask: passing the flag as both sets the
                    // bit, passing 0 with the flag as mask clears it.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
                return false;
            }
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (darkIcon) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every visibility flag, not
                        // just the light-status-bar bit.
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }
}
