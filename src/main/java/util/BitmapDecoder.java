package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes image files for display.
 */
public class BitmapDecoder {

    /**
     * Decodes the file at path, halving its size until it fits the screen (either orientation);
     * returns null when the file cannot be decoded. A 4000x3000 photo on a 1080x1920 screen is
     * decoded at 1000x750.
     */
    public static Bitmap decode(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int maxLong = Math.max(dm.widthPixels, dm.heightPixels);
        int maxShort = Math.min(dm.widthPixels, dm.heightPixels);
        int imageLong = Math.max(options.outWidth, options.outHeight);
        int imageShort = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (imageLong / sampleSize > maxLong || imageShort / sampleSize > maxShort) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
