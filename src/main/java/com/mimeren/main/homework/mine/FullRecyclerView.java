package com.mimeren.main.homework.mine;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that measures to the full height of its rows, for lists placed inside a scroll
 * view (the homework detail screens). It does not scroll by itself; the outer view scrolls.
 */
public class FullRecyclerView extends RecyclerView {

    public FullRecyclerView(Context context) {
        this(context, null);
    }

    public FullRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(false);
    }

    /**
     * A vertical LinearLayoutManager that hands scrolling to the outer view.
     */
    public LinearLayoutManager getDefaultLinearLayoutManager() {
        return new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Any height the rows need, so every row is laid out and none is recycled off screen.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
