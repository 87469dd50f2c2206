/*
 * Keeps a ViewPager in step with a row of equal-width TextView tabs, one per adapter page, and a
 * drawn underline. setViewPager builds the tabs and registers this view as the pager's page-change
 * listener. onPageScrolled stores the position and scroll fraction, which onDraw turns into the
 * underline's x, and onPageSelected also recolours the tabs. Tapping a tab asks the pager to
 * switch pages, and the pager then drives these callbacks.
 */
package com.kk.opencommon.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab titles over a ViewPager with a sliding underline: one title per page (from the adapter's
 * page titles, replaceable with setTabTitle), a tap selects the page, and the underline follows
 * the scroll.
 */
public class PageSlideIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int position;
    private float offset;

    public PageSlideIndicator(Context context) {
        this(context, null);
    }

    public PageSlideIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default, so without this the underline would never
        // appear.
        setWillNotDraw(false);
        linePaint.setColor(Color.parseColor("#2FABFF"));
    }

    public void setViewPager(ViewPager pager) {
        // Unregisters from any previous pager so that two pagers don't both drive the indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Tabs are rebuilt from scratch on each call, so titles set earlier with setTabTitle are
        // replaced by the adapter's titles.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter no tabs are made, and onDraw then draws nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
            // Width 0 with weight 1 gives every tab an equal share, which onDraw relies on when it
            // divides the width by the child count.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Syncs with the page the pager already shows, since no selection callback fires for it.
        position = pager.getCurrentItem();
        updateSelection();
    }

    public void setTabTitle(int index, CharSequence title) {
        if (index >= 0 && index < getChildCount()) {
            ((TextView) getChildAt(index)).setText(title);
        }
    }

    public CharSequence getTabTitle(int index) {
        return ((TextView) getChildAt(index)).getText();
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.parseColor("#2FABFF") : Color.parseColor("#333333"));
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the left page of the pair on screen and the fraction scrolled toward
        // the next one, so position plus offset acts as a continuous page index.
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        offset = 0;
        updateSelection();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) getChildCount();
        // The underline is half a tab wide and centred on the tab. With 4 tabs in 400 px and a
        // scroll of 1.5 pages, left = 1.5 * 100 + 25 = 175, and the line ends at 225.
        float left = (position + offset) * tabWidth + tabWidth / 4;
        // The line is 2 dp thick and drawn along the bottom edge.
        float lineHeight = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth / 2, getHeight(), linePaint);
    }
}
