/*
 * Builds a full-screen image pager inside a dialog whose views are all made in code. The setters
 * only fill fields, and show() reads them to build the view tree and the pager adapter. Each page
 * is a FrameLayout tagged with its position and holds an ImageView with a fixed id, which is how
 * saveCurrentImage finds the image on screen. The dialog and pager fields are set by show() and
 * shared with the adapter, the gesture handlers and the buttons.
 */
package com.kk.common.widget.imagebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.mimeren.R;

import java.util.ArrayList;

import browser.OnImageClickListener;
import browser.OnImageLongClickListener;
import browser.OnPageSelectedListener;

/**
 * Full-screen image viewer over a list of image URLs. Built with {@link #with(Context)} and the
 * setters, then opened by {@link #show(View)}: a swipeable pager, one page per URL, each loaded by
 * the caller's {@link ImageBrowserLoader} under the loading layout; an "n/m" indicator; a tap calls
 * the click listener and closes the viewer.
 */
public class ImageBrowser {

    private final Context context;
    /**
     * This is never null, because setImageList replaces null with an empty list, so show() can
     * call isEmpty() directly.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private int startPosition;
    private boolean showIndicator;
    private int loadingLayout;
    private ImageBrowserLoader loader;
    private OnImageClickListener clickListener;
    private OnImageLongClickListener longClickListener;
    private OnPageSelectedListener pageSelectedListener;
    private boolean fullScreen;
    private boolean showTopBar;
    private boolean showSave;
    private boolean dragToDismiss;

    /**
     * show() makes a new dialog each time it runs. The close button and the tap and fling handlers
     * dismiss whatever dialog this field holds when they fire.
     */
    private Dialog dialog;
    /**
     * show() sets this, and saveCurrentImage reads its current item to locate the page on screen.
     */
    private ViewPager pager;

    private ImageBrowser(Context context) {
        this.context = context;
    }

    public static ImageBrowser with(Context context) {
        return new ImageBrowser(context);
    }

    public ImageBrowser setImageList(ArrayList<String> urls) {
        this.urls = urls == null ? new ArrayList<String>() : urls;
        return this;
    }

    public ImageBrowser setStartPosition(int position) {
        this.startPosition = position;
        return this;
    }

    public ImageBrowser setShowIndicator(boolean show) {
        this.showIndicator = show;
        return this;
    }

    /**
     * Layout shown over each image while it loads; 0 for none.
     */
    public ImageBrowser setLoadingLayout(int layoutId) {
        this.loadingLayout = layoutId;
        return this;
    }

    public ImageBrowser setImageLoader(ImageBrowserLoader loader) {
        this.loader = loader;
        return this;
    }

    public ImageBrowser setOnClickListener(OnImageClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public ImageBrowser setOnLongClickListener(OnImageLongClickListener listener) {
        this.longClickListener = listener;
        return this;
    }

    public ImageBrowser setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.pageSelectedListener = listener;
        return this;
    }

    /**
     * Hides the status bar while the viewer is open.
     */
    public ImageBrowser setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    /**
     * A bar at the top with a close button.
     */
    public ImageBrowser setShowTopBar(boolean show) {
        this.showTopBar = show;
        return this;
    }

    /**
     * A save button that puts the shown image into the gallery.
     */
    public ImageBrowser setShowSave(boolean show) {
        this.showSave = show;
        return this;
    }

    /**
     * Closes the viewer on a downward fling.
     */
    public ImageBrowser setDragToDismiss(boolean drag) {
        this.dragToDismiss = drag;
        return this;
    }

    /**
     * Opens the viewer. An empty list opens nothing.
     */
    public void show(View anchor) {
        if (urls.isEmpty()) {
            return;
        }
        // Clamps the start index into the list. With 3 URLs, a start of 7 becomes min(7, 2) = 2
        // and the indicator reads 3/3, while -1 becomes 0. The list is non-empty here, so size() -
        // 1 is at least 0.
        int start = Math.max(0, Math.min(startPosition, urls.size() - 1));
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        pager = new ViewPager(context);
        pager.setAdapter(new ImagePagerAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        final TextView indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = ToastUtils.dp2px(30);
        root.addView(indicator, indicatorParams);
        // The indicator shows only when it was asked for and there is more than one image, so a
        // single image never gets a 1/1 label.
        indicator.setVisibility(showIndicator && urls.size() > 1 ? View.VISIBLE : View.GONE);
        // Set before any page change, so the first text matches the clamped start. For example,
        // start 0 of 5 reads 1/5.
        indicator.setText((start + 1) + "/" + urls.size());

        if (showTopBar) {
            TextView close = new TextView(context);
            close.setText("×");
            close.setTextColor(Color.WHITE);
            close.setTextSize(24);
            int padding = ToastUtils.dp2px(12);
            close.setPadding(padding, padding, padding, padding);
            close.setOnClickListener(v -> dialog.dismiss());
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        if (showSave) {
            TextView save = new TextView(context);
            save.setText(R.string.kk_image_browser_save);
            save.setTextColor(Color.WHITE);
            int padding = ToastUtils.dp2px(12);
            save.setPadding(padding, padding, padding, padding);
            // Saves whichever page is current at the time of the tap, not the page that was shown
            // when the viewer was built.
            save.setOnClickListener(v -> saveCurrentImage());
            root.addView(save, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        // Keeps the indicator in step with swipes, using the same 1-based n/m form as the first
        // text, and passes the 0-based position on to the caller's listener.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + urls.size());
                if (pageSelectedListener != null) {
                    pageSelectedListener.onPageSelected(position);
                }
            }
        });
        // Passing false jumps to the start page without a scroll animation.
        pager.setCurrentItem(start, false);

        dialog.setContentView(root);
        // The flag is added while the dialog is not yet shown.
        if (fullScreen && dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.show();
    }

    private void saveCurrentImage() {
        // Pages carry their boxed Integer position as their tag, so the boxed current item matches
        // it. Only pages the pager currently holds can be found this way.
        View page = pager.findViewWithTag(pager.getCurrentItem());
        ImageView imageView = page == null ? null : (ImageView) page.findViewById(R.id.image_browser_image);
        // This is null when the page or the image view is not found. A drawable that is not a
        // BitmapDrawable, for example while an image is still loading, leads to nothing being
        // saved.
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        String uri = null;
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // insertImage returns the new entry's URI, or null when the insert fails. The title
            // includes the current time in milliseconds.
            uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    "IMG_" + System.currentTimeMillis(), null);
        }
        // The user gets a toast either way: "saved" when a URI came back, and "failed" for a
        // missing drawable, a non-bitmap drawable or a failed insert.
        ToastUtils.showToast(uri != null ? R.string.kk_image_browser_saved : R.string.kk_image_browser_save_failed);
    }

    /**
     * Listeners get the Activity only when the browser was built with one. Any other Context, such
     * as an application context, gives them null.
     */
    private Activity activity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so comparing by identity is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final String url = urls.get(position);
            FrameLayout page = new FrameLayout(context);
            // This tag lets saveCurrentImage find the page by its position.
            page.setTag(position);
            final ImageView imageView = new ImageView(context);
            imageView.setId(R.id.image_browser_image);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            View loadingView = null;
            if (loadingLayout != 0) {
                // Inflated against the page so that the layout's root attributes resolve, but not
                // attached. The next lines add it centred at wrap-content size, replacing its own
                // layout params.
                loadingView = LayoutInflater.from(context).inflate(loadingLayout, page, false);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                page.addView(loadingView, params);
            }
            final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming the down event lets the detector see the rest of the gesture.
                    // Returning false here would leave taps, long presses and flings unrecognised.
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // This fires only once the double-tap timeout has ruled out a second tap. The
                    // listener runs before the dismiss, so it still gets the live image view, and
                    // the Activity may be null.
                    if (clickListener != null) {
                        clickListener.onClick(activity(), imageView, position, url);
                    }
                    // Every confirmed single tap closes the viewer, whether or not a listener is
                    // set.
                    dialog.dismiss();
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (longClickListener != null) {
                        longClickListener.onLongClick(activity(), imageView, position, url);
                    }
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // A mostly vertical downward fling closes the viewer when drag-to-dismiss is on.
                    if (dragToDismiss && velocityY > 0 && Math.abs(velocityY) > Math.abs(velocityX)) {
                        // For example, velocityY 1200 with velocityX 300 reaches this line.
                        // velocityY 1200 with velocityX -1500, or any upward fling, does not.
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // The detector's result tells the view whether the touch was consumed.
            imageView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
            // Without a loader, no image is requested and any loading overlay stays on the page.
            if (loader != null) {
                // A final copy for the callback, because loadingView is assigned in two places.
                final View shownLoading = loadingView;
                loader.load(context, url, imageView, loadingView, new ImageBrowserLoader.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        // Both outcomes only hide the overlay. A failed load leaves the ImageView
                        // as the loader left it.
                        if (shownLoading != null) {
                            shownLoading.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (shownLoading != null) {
                            shownLoading.setVisibility(View.GONE);
                        }
                    }
                });
            }
            // The page is added to the container before it is returned as its own key.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page that instantiateItem added, since the key object is that page.
            container.removeView((View) object);
        }
    }
}
