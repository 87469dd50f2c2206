/*
 * Spaces RecyclerView items by filling each item's offset rect according to its adapter position
 * and the layout manager, and can paint that spacing. Grid layouts split the horizontal gap evenly
 * between columns. Vertical linear lists space their rows, and any other manager spaces items on
 * both axes. includeEdge adds space on the outer sides as well. When a non-zero colour is given,
 * onDraw fills a rectangle that extends each visible child by the gaps.
 */
package com.kk.opencommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps between the items of a RecyclerView: horizontal space between columns, vertical space
 * between rows, optionally also at the outer edges, painted with a colour when one is set.
 * Made either directly with (horizontal, vertical) pixels or through the Builder.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;
    private final boolean includeEdge;
    private final Paint paint;

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
        this(horizontalSpace, verticalSpace, false, 0);
    }

    private SpaceItemDecoration(int horizontalSpace, int verticalSpace, boolean includeEdge, int color) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.includeEdge = includeEdge;
        // A colour of 0, which is also fully transparent, means no paint, so onDraw skips drawing.
        if (color != 0) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
        } else {
            paint = null;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items that are being removed or have no adapter position get no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) manager).getSpanCount();
            // Assumes every item takes one span; position 5 in 3 columns is column 2.
            int column = position % spanCount;
            if (includeEdge) {
                // With edges, 3 columns and a 30 px gap give left/right shares of 30/10, 20/20 and
                // 10/30. Every cell loses 40 px, and every gap, the outer ones included, is 30 px.
                outRect.left = horizontalSpace - column * horizontalSpace / spanCount;
                outRect.right = (column + 1) * horizontalSpace / spanCount;
                // Only the first row gets top space while every row gets bottom space, so rows are
                // separated by exactly one gap.
                if (position < spanCount) {
                    outRect.top = verticalSpace;
                }
                outRect.bottom = verticalSpace;
            } else {
                // Without edges, 3 columns and a 30 px gap give 0/20, 10/10 and 20/0, so inner
                // gaps stay 30 px and the outer edges get none.
                outRect.left = column * horizontalSpace / spanCount;
                outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
                // Rows after the first get top space, which leaves one gap between rows and none
                // at the top or bottom.
                if (position >= spanCount) {
                    outRect.top = verticalSpace;
                }
            }
            return;
        }
        // A linear list: the gap goes before every item but the first (and around all with edges).
        boolean first = position == 0;
        // GridLayoutManager extends LinearLayoutManager, which is why the grid case has to be
        // handled before this check.
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.VERTICAL) {
            if (includeEdge) {
                outRect.left = horizontalSpace;
                outRect.right = horizontalSpace;
            }
            if (includeEdge || !first) {
                outRect.top = verticalSpace;
            }
            // state.getItemCount() counts all adapter items, so only the very last item gets the
            // bottom edge.
            if (includeEdge && position == state.getItemCount() - 1) {
                outRect.bottom = verticalSpace;
            }
            return;
        }
        // Horizontal linear lists and other managers land here. Both left and top are set, so a
        // horizontal list also gets vertical space above every item after the first.
        if (includeEdge || !first) {
            outRect.left = horizontalSpace;
            outRect.top = verticalSpace;
        }
        if (includeEdge && position == state.getItemCount() - 1) {
            outRect.right = horizontalSpace;
            outRect.bottom = verticalSpace;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        // Each rectangle reaches one full gap past every side of its child, so neighbouring
        // rectangles overlap in the gaps. The colour shows only where the offsets left room,
        // because item decorations draw beneath the children.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft() - horizontalSpace, child.getTop() - verticalSpace,
                    child.getRight() + horizontalSpace, child.getBottom() + verticalSpace, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int horizontalSpace;
        private int verticalSpace;
        private int colorRes;
        private boolean includeEdge;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHorizontalSpace(int px) {
            horizontalSpace = px;
            return this;
        }

        public Builder setVerticalSpace(int px) {
            verticalSpace = px;
            return this;
        }

        /**
         * A colour resource; transparent paints nothing visible.
         */
        public Builder setColor(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public Builder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public SpaceItemDecoration build() {
            // A resource id of 0 stays 0 and so means no painting; any other id is resolved to a
            // colour once, at build time.
            int color = colorRes == 0 ? 0 : ContextCompat.getColor(context, colorRes);
            return new SpaceItemDecoration(horizontalSpace, verticalSpace, includeEdge, color);
        }
    }
}
