package app.core;

import com.kk.common.AppConfig;

import java.io.File;

/**
 * Folders of the classroom on shared storage, under the app's root folder
 * (/sdcard/studyhub/): the downloaded web package and camera pictures.
 */
public class StoragePaths {

    public static final String WEB_DIR = AppConfig.rootDir + "web/";
    public static final String IMAGE_DIR = AppConfig.rootDir + "image/";

    public static void makeDirs() {
        new File(WEB_DIR).mkdirs();
        new File(IMAGE_DIR).mkdirs();
    }
}
