package app.core;

import android.os.Build;

import util.UiUtils;

import java.io.File;

/**
 * Device, resource and file helpers of the classroom web layer.
 */
public class CommonUtils {

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMiui() {
        return UiUtils.getMiuiVersion() >= 0;
    }

    public static String getString(int resId) {
        return UiUtils.getString(resId);
    }

    /**
     * Deletes the folder at path with everything in it (or the file, when path is one).
     */
    public static void deleteDir(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
