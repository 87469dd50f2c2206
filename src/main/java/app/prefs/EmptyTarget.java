/*
 * Glide Target base that ignores every lifecycle and loading callback and keeps no request, so
 * subclasses only supply onResourceReady to receive the loaded resource.
 */
package app.prefs;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public abstract class EmptyTarget<R> implements Target<R> {

    /**
     * Because no request is stored, Glide finds no earlier request on this target to clear or
     * reuse.
     */
    @Override
    @Nullable
    public Request getRequest() {
        return null;
    }

    @Override
    public void setRequest(@Nullable Request request) {

    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {

    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {

    }

    @Override
    public void getSize(@NonNull SizeReadyCallback cb) {
        // Reports Integer.MIN_VALUE for both sides, which equals Glide's Target.SIZE_ORIGINAL, so
        // the resource loads at its source dimensions; answering at once means the load never
        // waits for a layout.
        cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {

    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
