package app.prefs;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cr.n_2;
import cr.o_2;

/**
 * Target whose callbacks all do nothing; subclasses supply only the result handling.
 */
public abstract class EmptyTarget<R> implements o_2<R> {

    @Override
    @Nullable
    public cq.c_2 getRequest() {
        // Always null, since setRequest keeps nothing.
        return null;
    }

    @Override
    public void setRequest(@Nullable cq.c_2 request) {

    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {

    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {

    }

    @Override
    public void getSize(@NonNull n_2 cb) {
        // Reports Integer.MIN_VALUE for width and height rather than measuring a view.
        cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void removeCallback(@NonNull n_2 cb) {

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
