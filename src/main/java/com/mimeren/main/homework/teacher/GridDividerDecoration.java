/*
 * Draws grid divider lines and reserves gaps between RecyclerView items laid out by a
 * GridLayoutManager or a StaggeredGridLayoutManager. A Builder collects colors, sizes and flags,
 * and build() passes it to the decoration, which reads its fields directly. getItemOffsets runs
 * for each item: it splits the vertical divider width across columns, adds a bottom gap except on
 * a hidden last row, and then applies optional outer spacing. onDraw paints a rectangle under
 * every child and one to the right of every child not in the last column, filling those reserved
 * gaps.
 */
package com.mimeren.main.homework.teacher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.Px;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

//设置 RecyclerView 网格分隔线
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint verticalPaint;
    private Paint horizontalPaint;
    private Builder builder;

    GridDividerDecoration(Builder builder) {
        applyBuilder(builder);
    }

    private void applyBuilder(Builder builder) {
        this.builder = builder;

        // Both paints are built once from the builder's resolved color ints. Builder fields left
        // unset stay 0, which is a fully transparent color and a zero size.
        verticalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        verticalPaint.setStyle(Paint.Style.FILL);
        verticalPaint.setColor(builder.verticalColor); //垂直线颜色

        horizontalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        horizontalPaint.setStyle(Paint.Style.FILL);
        horizontalPaint.setColor(builder.horizontalColor); //水平线颜色
    }

    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Rows of view type 1, the footer type used by CorrectWorkListAdapter, get no bottom
            // line unless includeEdges is set.
            if (parent.getChildViewHolder(child).getItemViewType() == 1 && !builder.includeEdges) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            // The line starts just below the child's bottom margin, inside the bottom offset that
            // getItemOffsets reserved.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + builder.horizontalHeight;

            c.drawRect(left, top, right, bottom, horizontalPaint);
        }
    }

    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // 最后一列不画竖线
            if ((parent.getChildAdapterPosition(child) + 1) % getSpanCount(parent) == 0) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getTop() - params.topMargin;
            // The vertical line is extended by horizontalHeight so that it meets the horizontal
            // line under the same child with no gap at the corner.
            final int bottom = child.getBottom() + params.bottomMargin + builder.horizontalHeight;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + builder.verticalWidth;

            c.drawRect(left, top, right, bottom, verticalPaint);
        }
    }

    private int getSpanCount(RecyclerView parent) {
        // Column count
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Any other layout manager leaves spanCount at -1.
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }

        return spanCount;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Example: with 10 items and 3 columns, the last row holds 1 item, so only position 9
            // counts as the last row.
            if (pos >= childCount - ((childCount - 1) % spanCount + 1)) return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Vertical staggered grids count as the last row only the positions at or after
                // count minus count modulo spanCount. Example: with 10 items and 3 spans this is
                // 10 - 1 = 9, so only position 9 qualifies.
                if (pos >= childCount - childCount % spanCount) return true;
            } else {
                // 如果是最后一行，则不需要绘制底部
                if ((pos + 1) % spanCount == 0) return true;
            }
        }

        return false;
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Horizontal lines are drawn before vertical ones, under the item views, because this is
        // onDraw and not onDrawOver.
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        final int spanCount = getSpanCount(parent);
        final int childCount = parent.getAdapter().getItemCount();
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int itemPosition = params.getViewLayoutPosition();

        // skipTopEdge shifts every position down by one, so the first item becomes -1 and is
        // treated as outside the grid, as with a header row.
        if (builder.skipTopEdge) {
            itemPosition = itemPosition - 1;
        }

        // With includeEdges, that skipped first item still gets a bottom gap, so a line can be
        // drawn under it.
        if (builder.includeEdges && itemPosition == -1) {
            outRect.set(0, 0, 0, builder.horizontalHeight);
        }

        if (itemPosition < 0) {
            return;
        }
        final int column = itemPosition % spanCount;
        // Column c of n gets left = w*c/n and right = w - (c+1)*w/n, where w is verticalWidth.
        // Example: w = 9 and n = 3 give (0, 6), (3, 3) and (6, 0). Each item loses 6 pixels of
        // width, and neighbouring offsets add up to the full 9.
        outRect.set(builder.verticalWidth * column / spanCount,
                0,
                builder.verticalWidth - (column + 1) * builder.verticalWidth / spanCount,
                isLastRow(parent, itemPosition, spanCount, childCount)
                        && !builder.showLastRowDivider ? 0 : builder.horizontalHeight);
        applySpacing(outRect, spanCount, itemPosition);
    }

    /**
     * Spreads an outer start and end spacing over the columns. Example: start = end = 12 and 3
     * columns give an average of 8, so the left and right adjustments are (+12, -4), (+4, +4) and
     * (-4, +12). Every item then gives up the same 8 pixels, while the outer edges get the full
     * 12. Integer division leaves any remainder unassigned.
     */
    private void applySpacing(Rect outRect, int spanCount, int itemPosition) {
        if (builder.spacingEnd != 0 || builder.spacingStart != 0) {
            int total = builder.spacingEnd + builder.spacingStart;
            int average = total / spanCount;

            outRect.left += builder.spacingStart - (itemPosition % spanCount * average);
            outRect.right += (itemPosition % spanCount + 1) * average - builder.spacingStart;
        }
    }

    /**
     * Fields are package-private so that the decoration can read them, and each setter returns
     * this for chaining.
     */
    public static class Builder {
        int verticalColor;
        int horizontalColor;

        int verticalWidth;
        int horizontalHeight;

        int spacingStart;
        int spacingEnd;

        boolean showLastRowDivider = false;
        boolean skipTopEdge = false;
        boolean includeEdges = false;

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColors(@ColorRes int color) {
            // Color resources are resolved to ARGB ints here through the builder's Context, so the
            // decoration never needs its own Context.
            verticalColor = context.getResources().getColor(color);
            horizontalColor = context.getResources().getColor(color);
            return this;
        }

        public Builder setVerticalColor(@ColorRes int color) {
            verticalColor = context.getResources().getColor(color);
            return this;
        }

        public Builder setHorizontalColor(@ColorRes int color) {
            horizontalColor = context.getResources().getColor(color);
            return this;
        }

        public Builder setDividerSize(@Px int dimen) {
            horizontalHeight = dimen;
            verticalWidth = dimen;
            return this;
        }

        public Builder setHorizontalHeight(@Px int horizontalHeight) {
            this.horizontalHeight = horizontalHeight;
            return this;
        }

        public Builder setVerticalWidth(@Px int verticalWidth) {
            this.verticalWidth = verticalWidth;
            return this;
        }

        public Builder setSpacing(@Px int spacingStart, @Px int spacingEnd) {
            this.spacingStart = spacingStart;
            this.spacingEnd = spacingEnd;
            return this;
        }


        public Builder setShowLastRowDivider(boolean showLastRowDivider) {
            this.showLastRowDivider = showLastRowDivider;
            return this;
        }

        public Builder setIncludeEdges(boolean includeEdges) {
            this.includeEdges = includeEdges;
            return this;
        }

        public Builder setSkipTopEdge(boolean skipTopEdge) {
            this.skipTopEdge = skipTopEdge;
            return this;
        }

        public GridDividerDecoration build() {
            return new GridDividerDecoration(this);
        }
    }
}
