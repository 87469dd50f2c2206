package com.mimeren.main.homework.mine;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * MagicIndicator tab title whose colour blends between the normal and selected colours and whose
 * text grows while its page comes in: full size when selected, MIN_SCALE of it otherwise.
 */
public class ScaleTab extends ColorTransitionPagerTitleView {

    private static final float MIN_SCALE = 0.9f;

    public ScaleTab(Context context) {
        super(context);
        setTextSize(15);
        setScaleX(MIN_SCALE);
        setScaleY(MIN_SCALE);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScaleX(MIN_SCALE);
        setScaleY(MIN_SCALE);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        float scale = 1f + (MIN_SCALE - 1f) * leavePercent;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        float scale = MIN_SCALE + (1f - MIN_SCALE) * enterPercent;
        setScaleX(scale);
        setScaleY(scale);
    }
}
