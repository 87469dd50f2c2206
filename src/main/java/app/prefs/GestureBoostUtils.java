/*
 * Uses reflection to null the context held by the system GestureBoostManager singleton, only on
 * devices that ToastUtils reports as supporting it. disableGestureBoost runs that step, and any
 * failure along the way, from a missing class or field to an access error, is printed and
 * otherwise ignored.
 */
package app.prefs;

import android.content.Context;

import com.kk.common.ToastUtils;

import java.lang.reflect.Field;

/**
 * 通过反射清除系统GestureBoostManager持有的Context
 */
public class GestureBoostUtils {

    public static void disableGestureBoost(Context c) {
        clearGestureBoostContext();
    }

    private static void clearGestureBoostContext() {
        if (ToastUtils.supportsGestureBoost()) {
            try {
                Class<?> boostClazz = Class.forName("android.gestureboost.GestureBoostManager");
                Field f = boostClazz.getDeclaredField("sGestureBoostManager");
                f.setAccessible(true);
                // The field is static, so the object argument to get is ignored and the singleton
                // instance comes back.
                Object obj = f.get(boostClazz);
                Field context = boostClazz.getDeclaredField("mContext");
                context.setAccessible(true);
                Object ctx = context.get(obj);
                // Writes only when a context is present; an already-null field is left as it is.
                if (ctx != null) {
                    context.set(obj, null);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
