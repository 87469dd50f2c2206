/*
 * Turns the titles array into a row of TextViews inside this horizontal scroll view and keeps them
 * in step with a ViewPager. setViewPager registers this view as the pager's page listener and
 * builds the titles. Taps go back to the pager through setCurrentItem, and the pager's callbacks
 * update currentTab and currentOffset. Those two fields drive both updateTabStyles (colour and
 * weight) and onDraw (where the indicator line sits). Style setters store a value and then restyle
 * or redraw, but setTabWidth rebuilds the views, since the width lives in their layout params.
 */
package com.mimeren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles bound to a ViewPager: tapping a title selects its page, the selected title
 * takes the selected colour, and a line under it follows the pager while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /** setTextBold modes: never bold, bold while selected, always bold. */
    public static final int TEXT_BOLD_NONE = 0;
    public static final int TEXT_BOLD_WHEN_SELECT = 1;
    public static final int TEXT_BOLD_BOTH = 2;

    /** Receives the touches that reach the tab row itself rather than a title. */
    public interface TouchOutSideListener {
        void onTouchOutSide(MotionEvent event);
    }

    /**
     * The only child of the scroll view: child i is the title of page i, and every child is a
     * TextView, which the cast in updateTabStyles relies on.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private String[] titles;
    /**
     * The tab the indicator starts from; during a drag it is the page left of the finger, so it
     * can differ from the pager's current item until onPageSelected.
     */
    private int currentTab;
    /**
     * Fraction from 0 to 1 of the way from currentTab toward the next tab.
     */
    private float currentOffset;

    private int textSelectColor = 0xFF333333;
    private int textUnselectColor = 0xFF76808E;
    private float textSizePx;
    private int textBold = TEXT_BOLD_NONE;
    /**
     * Values of 0 or less make each title wrap its text; see buildTabs.
     */
    private int tabWidthPx;
    private int tabPaddingPx;
    private int indicatorHeightPx;
    private int indicatorWidthPx;
    private TouchOutSideListener touchOutSideListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this line the indicator would never be
        // painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        // Wrapping the width lets the row grow wider than the screen so it can scroll;
        // fill-viewport stretches it when the titles are narrower.
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textSizePx = sp(14);
        tabPaddingPx = dp(15);
        indicatorHeightPx = dp(3);
        indicatorWidthPx = dp(16);
        indicatorPaint.setColor(0xFF2FABFF);
    }

    /**
     * Binds the pager and makes one title per entry of titles; titles must match the pager's page
     * count.
     */
    public void setViewPager(ViewPager viewPager, String[] titles) {
        this.viewPager = viewPager;
        this.titles = titles;
        // Removing first means a second setViewPager call with the same pager doesn't register
        // this listener twice, which would run every callback twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        currentTab = viewPager.getCurrentItem();
        currentOffset = 0;
        buildTabs();
    }

    /**
     * Rebuilds every title from titles, so titles must be set before this runs; text size and
     * padding are applied only here.
     */
    private void buildTabs() {
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            title.setPadding(tabPaddingPx, 0, tabPaddingPx, 0);
            // A final per-iteration copy, so each click lambda keeps its own index.
            final int position = i;
            title.setOnClickListener(v -> onTabClick(position));
            LinearLayout.LayoutParams params = tabWidthPx > 0
                    ? new LinearLayout.LayoutParams(tabWidthPx, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            tabsContainer.addView(title, params);
        }
        // New views carry default colours, so the selection style is applied once all of them
        // exist.
        updateTabStyles();
    }

    private void onTabClick(int position) {
        // A tap on the tab that is already showing doesn't call setCurrentItem again.
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    /** The title view of tab index, or null when there is no such tab. */
    public TextView getTitleView(int index) {
        // getChildAt gives null for an index outside the row, which the instanceof check turns
        // into a null result.
        View child = tabsContainer.getChildAt(index);
        return child instanceof TextView ? (TextView) child : null;
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    public void setTextSelectColor(int color) {
        this.textSelectColor = color;
        updateTabStyles();
    }

    public void setTextUnselectColor(int color) {
        this.textUnselectColor = color;
        updateTabStyles();
    }

    /** One of TEXT_BOLD_NONE, TEXT_BOLD_WHEN_SELECT and TEXT_BOLD_BOTH. */
    public void setTextBold(int textBold) {
        this.textBold = textBold;
        updateTabStyles();
    }

    /** Fixed width of every tab in pixels; 0 sizes each tab to its title. */
    public void setTabWidth(int widthPx) {
        this.tabWidthPx = widthPx;
        // Before setViewPager there are no titles, so the width is only stored and used by the
        // first build.
        if (titles != null) {
            buildTabs();
        }
    }

    /** Height of the line under the selected tab, in dp; 0 hides it. */
    public void setIndicatorHeight(float heightDp) {
        // For example, 3 dp at density 2 gives (int)(6 + 0.5) = 6 px.
        this.indicatorHeightPx = dp(heightDp);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTouchOutSideListener(TouchOutSideListener listener) {
        this.touchOutSideListener = listener;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView title = (TextView) tabsContainer.getChildAt(i);
            // Colours follow currentTab only when this runs, so during a drag they stay put and
            // change on onPageSelected.
            boolean selected = i == currentTab;
            title.setTextColor(selected ? textSelectColor : textUnselectColor);
            // BOTH makes every title bold, WHEN_SELECT only the selected one, and any other value
            // leaves all titles normal.
            boolean bold = textBold == TEXT_BOLD_BOTH || (textBold == TEXT_BOLD_WHEN_SELECT && selected);
            title.setTypeface(Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The listener sees the event first but can't consume it; the scroll view still handles it
        // below.
        if (touchOutSideListener != null) {
            touchOutSideListener.onTouchOutSide(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Dragging from page 2 halfway toward page 3 gives position 2 and offset 0.5, so the
        // indicator sits midway between those two tabs.
        currentTab = position;
        currentOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        // Clearing the offset makes the indicator land exactly on the selected tab.
        currentOffset = 0;
        updateTabStyles();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the selected tab. For example, view width 1080 and a tab at left 900 with
            // width 200 gives 900 - 880 / 2 = 460; tabs near the start clamp to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        // No tab at currentTab (no titles yet) or a zero height draws nothing.
        if (tab == null || indicatorHeightPx <= 0) {
            return;
        }
        float center = tab.getLeft() + tab.getWidth() / 2f;
        View next = tabsContainer.getChildAt(currentTab + 1);
        // Interpolates between centres: a centre of 100, a next centre of 300 and an offset of
        // 0.25 give 150. The last tab has no next, so it stays on its own centre.
        if (next != null && currentOffset > 0) {
            float nextCenter = next.getLeft() + next.getWidth() / 2f;
            center += (nextCenter - center) * currentOffset;
        }
        // The line rests on the bottom padding edge and rises indicatorHeightPx, with a fixed
        // width of indicatorWidthPx centred on the tab.
        int bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(center - indicatorWidthPx / 2f, bottom - indicatorHeightPx,
                center + indicatorWidthPx / 2f, bottom, indicatorPaint);
    }

    private int dp(float value) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics());
    }
}
