/*
 * Loads local drawables, remote images and GIFs into ImageViews with Glide, applying center-crop
 * and, depending on the method, a fixed decode size and a default or error drawable. Each loader
 * first checks the context through isContextDestroyed and does nothing for a finishing or
 * destroyed Activity. An empty URL shows a default drawable instead of starting a request.
 * loadPosterResized also rewrites the size token inside the URL before loading.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.kk.common.R;

import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    /**
     * Size token expected inside poster URLs; loadPosterResized replaces it with a caller-given
     * token such as SIZE_427_244.
     */
    public static final String SIZE_750_380 = "750-380";
    public static final String SIZE_427_244 = "427-244";
    public static final String SIZE_260_150 = "260-150";

    public static void loadResourceImage(Context c, @DrawableRes int res, ImageView iv) {
        if (isContextDestroyed(c)) {
            return;
        }
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        Glide.with(c).load(Integer.valueOf(res)).apply(options).into(iv);
    }

    public static void loadImage(Context c, String imageUrl, int imgWidthPx, int imgHeightPx, ImageView iv) {
        if (isContextDestroyed(c)) {
            return;
        }
        int reloadImgId = R.drawable.kk_head_default;
        if (TextUtils.isEmpty(imageUrl)) {
            // Clears any pending request on the view first, so a late result from an earlier URL
            // cannot overwrite the default avatar set next.
            Glide.with(c).clear(iv);
            iv.setImageResource(reloadImgId);
            return;
        }

        RequestOptions options = new RequestOptions();
        // override with one argument decodes to a square of imgHeightPx on each side; on a failed
        // load the default avatar is shown.
        options.centerCrop()
                .override(imgHeightPx)
                .error(reloadImgId);

        Glide.with(c).load(imageUrl).apply(options).into(iv);
    }

    public static void loadPosterSized(Context c, String imageUrl, int imgWidthPx, int imgHeightPx, ImageView iv) {
        // Returns quietly for a null view or a finishing or destroyed Activity.
        if (iv == null || isContextDestroyed(c)) {
            return;
        }
        if (TextUtils.isEmpty(imageUrl)) {
            iv.setImageResource(R.drawable.kk_poster_default);
            return;
        }

        RequestOptions options = new RequestOptions();
        options.centerCrop()
                .override(imgWidthPx, imgHeightPx);
        // Decoded at exactly imgWidthPx by imgHeightPx, then center-cropped, with no error
        // drawable.
        Glide.with(c).load(imageUrl).apply(options).into(iv);
    }

    public static void loadPoster(Context c, String imageUrl, ImageView iv) {
        if (iv == null || isContextDestroyed(c)) {
            return;
        }
        int defaultImgId = R.drawable.kk_poster_default;
        if (TextUtils.isEmpty(imageUrl)) {
            iv.setImageResource(defaultImgId);
            return;
        }

        RequestOptions options = new RequestOptions();
        // No override here, so Glide sizes the image from the ImageView's laid-out dimensions.
        options.centerCrop()
                .error(defaultImgId);
        Glide.with(c).load(imageUrl).apply(options).into(iv);
    }

    public static void loadPosterWithDefault(Context c, String imageUrl, int imgWidthPx, int imgHeightPx, ImageView iv) {
        if (iv == null || isContextDestroyed(c)) {
            return;
        }

        int defaultImgId = R.drawable.kk_poster_default;
        if (TextUtils.isEmpty(imageUrl)) {
            iv.setImageResource(defaultImgId);
            return;
        }

        RequestOptions options = new RequestOptions();
        options.centerCrop()
                .override(imgWidthPx, imgHeightPx)
                .error(defaultImgId);
        Glide.with(c).load(imageUrl).apply(options).into(iv);
    }


    /**
     * 图片地址里的规格默认是750-380，
     * 传入targetSize时将imgUrl里头的图片规格说明替换成targetSize
     */
    public static void loadPosterResized(Context c, String imageUrl, int imgWidthPx, int imgHeightPx, ImageView iv, String targetSize) {
        if (iv == null || isContextDestroyed(c)) {
            return;
        }
        if (TextUtils.isEmpty(imageUrl)) {
            iv.setImageResource(R.drawable.kk_poster_default);
            return;
        }

        if (!TextUtils.isEmpty(targetSize)) {
            // String.replace swaps every occurrence, and a URL without the token loads unchanged.
            // For example, a URL containing 750-380 with targetSize SIZE_260_150 loads the same
            // URL with 260-150 in its place.
            imageUrl = imageUrl.replace(SIZE_750_380, targetSize);
        }

        RequestOptions options = new RequestOptions();
        options.centerCrop()
                .override(imgWidthPx, imgHeightPx)
                .error(R.drawable.kk_poster_default);
        Glide.with(c).load(imageUrl).apply(options).into(iv);
    }

    public static void loadGif(Context context, String imageUrl, int imgWidthPx, int imgHeightPx, ImageView iv) {
        if (iv == null || isContextDestroyed(context)) {
            return;
        }

        if (TextUtils.isEmpty(imageUrl)) {
            // An empty URL leaves the view untouched, with no default drawable.
            return;
        }
        RequestOptions options = new RequestOptions();
        options.centerCrop()
                .override(imgWidthPx, imgHeightPx);
        Glide.with(context)
                .asGif()
                .load(imageUrl)
                .apply(options)
                .into(iv);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so below that only isFinishing is
        // checked; a null Activity also counts as destroyed.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public static boolean isContextDestroyed(Context context) {
        // Non-Activity contexts, such as the application context, are never treated as destroyed.
        if (context instanceof Activity) {
            return isActivityDestroyed((Activity) context);
        }
        return false;
    }
}
