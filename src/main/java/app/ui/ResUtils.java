/*
 * Reads resources from the App singleton's Resources, either by id or by looking a name up with
 * getIdentifier in the app's own package, and converts drawables to bitmaps and JPEG streams. The
 * name lookups return 0 when no such resource exists; the string helpers check for that and fall
 * back to an empty string, a given string resource or given text.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;

import com.mimeren.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ResUtils {


   /**
    * Filled on the first call to getAppName; an empty result is cached too, since only null
    * triggers the lookup.
    */
   private static String cachedAppName;

    public static String getAppName() {
        if (cachedAppName == null)
            cachedAppName = getStringByName("app_name");
        return cachedAppName;
    }

    public static int getLayoutId(String layoutName) {
        return App.getInstance().getResources()
                .getIdentifier(layoutName, "layout", App.getInstance().getPackageName());
    }

    public static int getStringId(String stringName) {
        return App.getInstance().getResources()
                .getIdentifier(stringName, "string", App.getInstance().getPackageName());
    }

    public static String getString(int id) {
        return App.getInstance().getResources().getString(id);
    }

    public static String[] getStringArray(@ArrayRes int id) {
        return App.getInstance().getResources().getStringArray(id);
    }

    public static String getStringByName(String stringName) {
        int id = getStringId(stringName);
        String value = "";
        if (id > 0)
            value = App.getInstance().getResources().getString(id);
        return value;
    }

    /**
     * Falls back to the string with resource id when the name is not found, so the fallback must
     * be a valid string id.
     */
    public static String getStringOrDefault(String stringName, @StringRes int id) {
        int resId = getStringId(stringName);
        String value = "";
        if (resId > 0) {
            value = App.getInstance().getResources().getString(resId);
        } else {
            value = getString(id);
        }
        return value;
    }

    public static String getStringOrDefaultText(String stringName, String defaultText) {
        int resId = getStringId(stringName);
        String value = defaultText;
        if (resId > 0)
            value = App.getInstance().getResources().getString(resId);
        return value;
    }

    /**
     * formatParams fill the string's format placeholders in order, as with String.format.
     */
    public static String getFormattedString(int id, Object... formatParams) {
        return App.getInstance().getResources().getString(id, formatParams);
    }

    public static int getDrawableId(String stringName) {
        return App.getInstance().getResources()
                .getIdentifier(stringName, "drawable", App.getInstance().getPackageName());
    }

    public static Drawable getDrawableByName(String stringName) {
        int id = getDrawableId(stringName);
        // If the name is unknown the id is 0, and Resources.getDrawable throws NotFoundException
        // for it.
        return App.getInstance().getResources().getDrawable(id);
    }

    public static Drawable getDrawable(int id) {
        return App.getInstance().getResources().getDrawable(id);
    }

    public static int getStyleId(String styleName) {
        return App.getInstance().getResources()
                .getIdentifier(styleName, "style", App.getInstance().getPackageName());
    }

    public static int getViewId(String viewName) {
        return App.getInstance().getResources()
                .getIdentifier(viewName, "id", App.getInstance().getPackageName());
    }
    public static int getColorId(String colorName) {
        return App.getInstance().getResources()
                .getIdentifier(colorName, "color", App.getInstance().getPackageName());
    }

    public static int getArrayId(String arrayName) {
        return App.getInstance().getResources()
                .getIdentifier(arrayName, "array", App.getInstance().getPackageName());
    }


    public static int getColor(int id) {
        return App.getInstance().getResources().getColor(id);
    }


    public static InputStream toStream(Drawable drawable) {
        // Draws the drawable to a bitmap first, then encodes that bitmap as JPEG.
        return toStream(toBitmap(drawable));
    }

    public static InputStream getDrawableStream(int resId) {
        Drawable drawable = App.getInstance().getResources().getDrawable(resId);
        return toStream(drawable);
    }

    public static InputStream toStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 keeps the most detail but has no alpha channel, so transparent areas
        // do not survive.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size; drawables without one report -1, which
        // createBitmap rejects. Opaque drawables use RGB_565 at two bytes per pixel instead of
        // four.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the whole bitmap, or the drawable draws into whatever bounds it had
        // before, often an empty rectangle.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
