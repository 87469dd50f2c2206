/*
 * Hashes a string with MD5 and formats the 16-byte digest as 32 lowercase hex characters, with
 * variants for upper case and for the middle 16 characters; each variant returns null when md5
 * does.
 */
package app.prefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5散列
 *
 */
public class Md5Util {

    public static String md5(String str) {
        MessageDigest md5 = null;
        String dateStr = null;

        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            byte[] byteArray = str.getBytes();
            byte[] md5Bytes = md5.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                // Masking with 0xff turns the signed byte into 0 to 255: byte -1 becomes 255,
                // written "ff", and byte 5 becomes 5, padded below to "05", so every byte yields
                // exactly two digits.
                int val = ((int) md5Bytes[i]) & 0xff;
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            dateStr = hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    public static String md5Upper(String str) {
        String md5 = md5(str);
        return md5 != null ? md5.toUpperCase() : md5;
    }

    public static String md5Upper16(String str) {
        String md5 = md5(str);
        // Keeps characters 8 through 23 of the 32-character hex string, which are digest bytes 4
        // through 11.
        return md5 != null ? md5.toUpperCase().substring(8, 24) : md5;
    }

    public static String md5Lower16(String str) {
        String md5 = md5(str);
        return md5 != null ? md5.substring(8, 24) : md5;
    }
}
