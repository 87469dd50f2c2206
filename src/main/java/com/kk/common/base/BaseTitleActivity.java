/*
 * Activity base that places every screen inside a title-bar layout. onCreate sets the window
 * content to getTitleLayoutId and looks up the bar's views. setContentView is then redirected so
 * subclass layouts are inflated into the content frame below the bar. Because that lookup happens
 * in onCreate, subclasses must call super.onCreate before setContentView or any title setter, or
 * the view fields are still null. It also hides the keyboard on a touch of the root and watches
 * global layout to report keyboard show and hide changes to overridable hooks.
 */
package com.kk.common.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.AppLog;
import com.kk.common.R;
import com.kk.common.ToastUtils;

public abstract class BaseTitleActivity extends BaseActivity {
    private TextView titleView;
    private ImageView leftButton;
    private ImageView rightImage;
    private View titleBackground;
    protected FrameLayout contentLayout;
    private View bottomLine;
    private TextView rightText;
    private TextView secondTitleView;
    private View titleBar;
    /**
     * Starts false and flips only on a change, so each hook fires once per transition rather than
     * on every layout pass.
     */
    private boolean keyboardVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the window directly because the overridden setContentView needs
        // contentLayout, which does not exist yet.
        setWindowContentView(getTitleLayoutId());
        initViews();
        // The divider under the bar is hidden by default; showBottomLine brings it back.
        hideBottomLine();
    }

    private void initViews() {
        titleBar = findViewById(R.id.hl_title_bar);
        titleBackground = findViewById(R.id.title_bg);
        leftButton = findViewById(R.id.left_btn);
        titleView = findViewById(R.id.title);
        secondTitleView = findViewById(R.id.second_title);

        rightImage = findViewById(R.id.right_image);
        // The right image stays hidden until showRightImage or setRightImageClickListener is
        // called.
        rightImage.setVisibility(View.GONE);
        contentLayout = findViewById(R.id.content_layout);
        bottomLine = findViewById(R.id.im_bottom_line);
        rightText = findViewById(R.id.right_text);
        // The default left button goes back; setLeftClickListener replaces this listener.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftButtonClick(v);
            }
        });

        // Any layout returned by getTitleLayoutId must contain all of these ids. A missing one
        // leaves its field null, and calls like this setVisibility or the ones below then throw.
        final View activityRoot = findViewById(R.id.activity_root);
        // Posted on the shared handler, so onDestroy removes it if the activity closes within the
        // 500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activityRoot.requestFocus();
            }
        }, 500);

        activityRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ToastUtils.hideKeyboard(BaseTitleActivity.this);
                // Returning false leaves the touch unconsumed, so the root's own handling still
                // runs after the keyboard is hidden.
                return false;
            }
        });

        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                // Example: a 1920 px root with a visible frame ending at 1100 gives 820, above 640
                // (one third), so the keyboard counts as shown. A frame ending at 1800 gives 120,
                // for instance from a navigation bar, and counts as hidden.
                int heightDiff = screenHeight - (r.bottom);

                // change this as per your need
                boolean visible = heightDiff > screenHeight / 3;

                if (keyboardVisible != visible) {
                    if (visible) {
                        onKeyboardShown();
                    } else {
                        onKeyboardHidden();
                    }
                    keyboardVisible = visible;
                }
            }
        });
    }

    /**
     * Empty hooks called from the layout listener on each keyboard transition; subclasses override
     * them.
     */
    protected void onKeyboardShown() {

    }

    protected void onKeyboardHidden() {

    }

    private void onLeftButtonClick(View view) {
        onBackPressed();
    }

    protected void startFocusLogging() {
        // The runnable re-posts itself every second with no stop condition; only onDestroy's
        // handler clear ends it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.verbose("BaseTitleActivity", "getCurrentFocus:" + getCurrentFocus());
                handler.postDelayed(this, 1000);
            }
        });
    }

    //If you want to change the layout then override this method
    protected int getTitleLayoutId() {
        return R.layout.kk_base_title_activity;
    }

    private void setWindowContentView(int layoutId) {
        getWindow().setContentView(layoutId);
    }

    @Override
    public void setContentView(int layoutId) {
        // Clearing first makes repeated calls replace the subclass layout instead of stacking
        // layouts in the frame.
        contentLayout.removeAllViews();
        // attachToRoot is true, so the inflated views are added straight into the content frame.
        LayoutInflater.from(this).inflate(layoutId, contentLayout, true);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setTitleClickListener(View.OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setSecondTitleRes(int title) {
        secondTitleView.setVisibility(View.VISIBLE);
        secondTitleView.setText(title);
    }

    public void setSecondTitle(CharSequence title) {
        secondTitleView.setVisibility(View.VISIBLE);
        secondTitleView.setText(title);
    }

    @Override
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleSize(int sp) {
        // TextView.setTextSize with one argument uses sp units; setTitleTextSize below does
        // exactly the same.
        titleView.setTextSize(sp);
    }

    public void setTitleTextSize(int sp) {
        titleView.setTextSize(sp);
    }

    protected ImageView showRightImage(int drawableId) {
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(drawableId);
        return rightImage;
    }

    /**
     * Also makes the image visible but leaves its drawable unchanged, so set one with
     * showRightImage.
     */
    protected ImageView setRightImageClickListener(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
        rightImage.setVisibility(View.VISIBLE);
        return rightImage;
    }

    protected void setLeftImageResource(int drawableId) {
        leftButton.setImageResource(drawableId);
    }

    protected void setTitleBackgroundColor(int color) {
        titleBackground.setBackgroundColor(color);
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    protected void hideBottomLine() {
        bottomLine.setVisibility(View.GONE);
    }

    protected void showBottomLine() {
        bottomLine.setVisibility(View.VISIBLE);
    }

    /**
     * This and the following right-text setters each make the text visible, so styling it alone is
     * enough to show it.
     */
    protected void setRightTextRes(int resId) {
        rightText.setText(resId);
        rightText.setVisibility(View.VISIBLE);
    }


    protected void setRightTextEnabled(boolean enabled) {
        rightText.setEnabled(enabled);
        rightText.setVisibility(View.VISIBLE);
    }

    protected void setRightText(String rightStr) {
        rightText.setText(rightStr);
        rightText.setVisibility(View.VISIBLE);
    }

    protected void setRightTextSize(int fontSize) {
        rightText.setTextSize(fontSize);
        rightText.setVisibility(View.VISIBLE);
    }

    protected void setRightTextColor(@ColorInt int color) {
        rightText.setTextColor(color);
        rightText.setVisibility(View.VISIBLE);
    }

    protected void setRightTextClickListener(View.OnClickListener onClickListener) {
        // Unlike the setters above, this leaves the right text's visibility as it is.
        rightText.setOnClickListener(onClickListener);
    }

    protected void setLeftClickListener(View.OnClickListener onClickListener) {
        // Replaces the default listener set in initViews, so Back is no longer triggered unless
        // the new listener does it.
        leftButton.setOnClickListener(onClickListener);
    }

}
