package browser;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Tap on an image of the image browser. The browser closes after the call.
 */
public interface OnImageClickListener {
    void onClick(Activity activity, ImageView imageView, int position, String url);
}
