package browser;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Long press on an image of the image browser.
 */
public interface OnImageLongClickListener {
    void onLongClick(Activity activity, ImageView imageView, int position, String url);
}
