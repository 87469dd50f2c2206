/*
 * Unpacks a zip file into a folder by reading its entries in order through ZipInputStream, making
 * folders as needed. Any IOException is logged and gives false, and files written before the
 * failure stay where they are.
 */
package app.web;

import com.kk.common.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public class ZipUtils {

    private static final String TAG = "ZipUtils";

    /**
     * Extracts every entry of the zip file into dir, keeping the entries' folders. Entries whose
     * path would lead outside dir are skipped. True when the whole archive was read.
     */
    public static boolean unzip(String zipPath, String dir) {
        File root = new File(dir);
        root.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator keeps a sibling such as "/data/webX" from passing the prefix
            // test for "/data/web".
            String rootPath = root.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                // The canonical path resolves "..", so an entry "../x.js" ends up outside root and
                // is skipped.
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file's parent folder is made here because a file entry can come before its
                // folder's entry, or without one.
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // zip.read returns -1 at the end of the current entry, not of the archive, so
                    // this loop copies one entry; an existing file of that name is overwritten.
                    while ((n = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            AppLog.error(TAG, "unzip " + zipPath + ": " + e);
            return false;
        }
    }
}
