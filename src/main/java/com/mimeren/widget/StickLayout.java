package com.mimeren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout whose last child (the content) fills the height under the second-to-last child
 * (the bar). Dragging up scrolls the children above the bar out of sight until the bar sticks at
 * the top; dragging down brings them back once the content list is at its top.
 */
public class StickLayout extends LinearLayout {

    /** Tells whether the content list can still scroll up (is not at its top). */
    public interface RecyclerListener {
        boolean canScrollUp();
    }

    private RecyclerListener recyclerListener;
    private final int touchSlop;
    private int maxScroll;
    private float downX;
    private float downY;
    private float lastY;

    public StickLayout(Context context) {
        this(context, null);
    }

    public StickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRecyclerListener(RecyclerListener listener) {
        this.recyclerListener = listener;
    }

    /** True while the header is scrolled away and the bar sits at the top. */
    public boolean isSticky() {
        return maxScroll > 0 && getScrollY() >= maxScroll;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        if (count < 2) {
            maxScroll = 0;
            return;
        }
        View bar = getChildAt(count - 2);
        View content = getChildAt(count - 1);
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int contentHeight = Math.max(0, height - bar.getMeasuredHeight());
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        int header = 0;
        for (int i = 0; i < count - 2; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                header += child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            }
        }
        maxScroll = header;
        if (getScrollY() > maxScroll) {
            scrollTo(0, maxScroll);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                float dx = ev.getRawX() - downX;
                // Only mostly vertical drags; sideways ones stay with the pages.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && wantsDrag(dy)) {
                    lastY = ev.getRawY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** Up drags hide the header until sticky; down drags show it once the list is at its top. */
    private boolean wantsDrag(float dy) {
        if (dy < 0) {
            return getScrollY() < maxScroll;
        }
        boolean listCanScroll = recyclerListener != null && recyclerListener.canScrollUp();
        return getScrollY() > 0 && !listCanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                downY = lastY;
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY();
                int target = (int) (getScrollY() - (y - lastY));
                scrollTo(0, Math.max(0, Math.min(maxScroll, target)));
                lastY = y;
                return true;
            default:
                return true;
        }
    }
}
