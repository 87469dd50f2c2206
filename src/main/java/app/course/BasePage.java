/*
 * Provides the base for pages that a host drives through PageLifecycle calls, each page keeping
 * its own root view inside a container the host supplies. onCreateView inflates the subclass
 * layout once and adds it to the container. onStart and onDestroyView then only show or hide that
 * view and track visibility in a shared flag. A single loading dialog is kept per page and
 * cancelled on pause. Several helpers cast the context to Activity or AppCompatActivity, so pages
 * using them must be built with such a context.
 */
package app.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kk.common.ToastUtils;
import com.kk.common.widget.LoadingDialog;
import com.mimeren.R;

public abstract class BasePage implements PageLifecycle {
    /**
     * Simple name of the concrete subclass, for example "MyCoursePage", so log lines name the real
     * page.
     */
    protected String tag = getClass().getSimpleName();
    protected LoadingDialog loadingDialog;
    protected View rootView;
    protected LayoutInflater inflater;
    protected Context context;
    protected boolean visible;

    public BasePage(Context context) {
        this.context = context;
    }

    protected abstract int getLayoutId();

    /**
     * Only valid after onCreateView has set rootView. The generic return lets callers assign to
     * any View subtype without a cast.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        // rootView survives onDestroyView, which only hides it, so a repeated onCreateView neither
        // inflates again nor adds a second copy to the container.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(rootView, params);
        }
    }


    @Override
    public void onStart() {
        visible = true;
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        visible = false;
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Reports the visible flag, which is true between onStart and onDestroyView.
     */
    @Override
    public boolean onBackPressed() {
        return visible;
    }

    protected void startPage(Intent intent) {
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    protected void startPageForResult(Intent intent, int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    protected void startClassForResult(Class cls, int requestCode) {
        ((Activity) context).startActivityForResult(new Intent(context, cls), requestCode);
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        dismissLoading();
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    }


    protected void showLoading(String message) {
        // Each call closes any earlier dialog and creates a new one.
        dismissLoading();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    protected void showDefaultLoading() {
        showLoading(ToastUtils.getString(R.string.kk_loading));
    }

    /**
     * Cancels only a dialog still on screen; the field keeps the old instance until showLoading
     * replaces it.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    protected Resources getResourcesCompat() {
        return context.getResources();
    }

    /**
     * Requires the page to be built with an AppCompatActivity as its context.
     */
    protected android.support.v4.app.FragmentManager getFragmentManagerCompat() {
        return ((AppCompatActivity) context).getSupportFragmentManager();
    }

    protected String getStringRes(int resId) {
        return context.getString(resId);
    }

}
