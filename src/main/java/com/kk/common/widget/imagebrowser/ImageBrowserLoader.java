package com.kk.common.widget.imagebrowser;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads one image of the image browser into its ImageView. loadingView (may be null) is shown over
 * the image until the loader hides it; the callback reports the outcome to the browser.
 */
public interface ImageBrowserLoader {

    void load(Context context, String url, ImageView imageView, View loadingView, LoadCallback callback);

    interface LoadCallback {
        void onSuccess();

        void onFailed();
    }
}
