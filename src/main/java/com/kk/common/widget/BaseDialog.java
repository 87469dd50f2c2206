package com.kk.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.kk.common.R;

/**
 * Base of the app's dialogs: the content is the layout of getLayoutId(), and initWindow() lets a
 * subclass size its window once the content is set.
 */
public abstract class BaseDialog extends Dialog {

    protected Context context;
    protected Handler handler = new Handler(Looper.getMainLooper());
    /** The inflated layout. */
    protected View rootView;
    /** The view with id "cancel" in the layout, if any. */
    protected View cancelButton;
    /** The view with id "mask" in the layout, if any. */
    protected View maskView;

    public BaseDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setContentView(rootView);
        cancelButton = rootView.findViewById(R.id.cancel);
        maskView = rootView.findViewById(R.id.mask);
        initWindow();
    }

    /** Window size and flags; nothing by default. */
    protected void initWindow() {
    }
}
