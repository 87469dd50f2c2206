/*
 * Stacks its children in one row or one column, depending on the horizontal flag, and scrolls that
 * content by touch. onLayout positions the children and records the far edge of the content in
 * rightBorder or bottomBorder. At the start of each gesture, prepareDrag turns that edge into the
 * maximum scroll offset. onInterceptTouchEvent takes over a gesture once the finger moves past the
 * touch slop, onTouchEvent drags the content clamped to [0, max], and on release a Scroller fling
 * is advanced frame by frame in computeScroll. Both touch methods share lastX and lastY, so the
 * first drag step continues from the last intercepted point.
 */
package com.kk.opencommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import util.Logger;

/**
 * 可手指滑动(惯性滑动)的过程动画和布局大小
 */
public class CustomViewGroup extends ViewGroup {
    private static final String TAG = "CustomViewGroup";
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * System touch slop in pixels; movement shorter than this from the down point leaves the
     * gesture with the children.
     */
    private int touchSlop;                      // 最小距离

    /**
     * Set in onLayout and read by prepareDrag and onTouchEvent; it keeps its last value when there
     * are no children or the other orientation is laid out.
     */
    private int rightBorder;                    // 内容右边界
    private int bottomBorder;                   // 内容底部边界
    /**
     * rightBorder minus the view width, computed at each ACTION_DOWN; it is negative when the
     * content is narrower than the view.
     */
    private int maxScrollX;                     //可以向左滑动的最大值
    private int maxScrollY;                     //可以向上滑动的最大值

    // 手指按下的坐标
    private float downX;
    private float downY;

    // 上次滑动位置
    private float lastX = 0f;
    /**
     * Last pointer position seen by either touch method; MOVE deltas are taken against it.
     */
    private float lastY = 0f;

    // true 表示水平滑动, 反之垂直滑动
    private boolean horizontal = true;

    // true 表示 拦截事件, 反之向下传递
    boolean intercepted = false;

    public CustomViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context); // 平缓滑动,需要配合scroller.abortAnimation()使用
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returning MarginLayoutParams lets children declared in XML carry margins, which
        // onMeasure and onLayout read through a cast.
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * 是否在横向滑动，可在不同状态进行滑动方式切换
     * Returns true when the user is scrolling horizontally, otherwise false.
     *
     * @return
     */
    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * 垂直滑动
     */
    public void switchToVertical() {
        // requestLayout repositions the children for the new direction, and scrollTo(0, 0) drops
        // any offset left from the old one.
        horizontal = false;
        requestLayout();
        scrollTo(0, 0);             // 参数为绝对位置，若要相对位置滑动，使用scrollBy()
    }

    /**
     * 水平滑动
     */
    public void switchToHorizontal() {
        horizontal = true;
        requestLayout();
        scrollTo(0, 0);
    }

    //获取当前view在当前viewGroup中的下标
    public int indexOfView(View v) {
        // Compares with equals and returns -1 for null or for a view that is not a child.
        if (null != v) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).equals(v)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //先测定每个孩子的大小
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // measureChildren must run before each child's measured size is read below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        int childWidth = 0;
        int childHeight = 0;

        // Each pass overwrites childWidth and childHeight, so only the last child's size plus
        // margins remains; with no children both stay 0.
        for (int i = 0; i < childCount; i++) {
            //拿到孩子
            View child = getChildAt(i);
            //因为Layout要来设置每个孩子的左上右下
            //getChildMeasuredWidth()值不准,需要在onMeasure方法里面调用measureChildren(widthMeasureSpec, heightMeasureSpec)之后重新获取
            int measuredWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();
            // 拿到child的margin大小
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            childWidth = measuredWidth + lp.leftMargin + lp.rightMargin;
            childHeight = measuredHeight + lp.topMargin + lp.bottomMargin;
        }

        //摆放好所有的孩子，设置自己的测量值
        if (horizontal) {
            //水平: 非精确模式时宽度取最后一个孩子的宽度
            setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : childWidth, sizeHeight);
        } else {
            //垂直: 非精确模式时高度取最后一个孩子的高度
            setMeasuredDimension(sizeWidth, modeHeight == MeasureSpec.EXACTLY ? sizeHeight : childHeight);
        }
    }

    //这个方法是真正出现效果的
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //布局每个孩子
        int childCount = getChildCount();

        // curWidth and curHeight are the running start offsets of the next child. Example,
        // horizontal, two children 100 wide with leftMargin 10: the first spans 10..110 and
        // curWidth becomes 110; the second spans 120..220, and because it is last, cr grows by 10,
        // so rightBorder is 230.
        int curWidth = 0;
        int curHeight = 0;
        for (int i = 0; i < childCount; i++) {
            //拿到孩子
            View child = getChildAt(i);
            //因为Layout要来设置每个孩子的左上右下
            //getChildMeasuredWidth()孩子多大的宽和高
            int measuredWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();
            // 拿到child的margin大小
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (horizontal) {
                //水平、左右
                int cl = curWidth + lp.leftMargin;//childLeft
                int ct = lp.topMargin;//childTop，不考虑Gravity属性
                int cr = cl + measuredWidth;
                int cb = ct + measuredHeight;
                child.layout(cl, ct, cr, cb);
                // 由于放入了一个margin大小的距离，所以构成最后一个子View右边界的寬 = 该view寬度 + margin的寬度
                if (i == childCount - 1){
                    cr += lp.leftMargin;
                }

                // Only leftMargin is added to the running offset; rightMargin takes no part in
                // positioning.
                curWidth += measuredWidth + lp.leftMargin;//current_left + childWidth + leftMargin
                rightBorder = cr;//最后一个子view的右边界
            } else {
                //垂直、上下
                int cl = lp.leftMargin;//childLeft
                int ct = curHeight + lp.topMargin;//childTop
                int cr = lp.leftMargin + measuredWidth;
                int cb = ct + measuredHeight;
                child.layout(cl, ct, cr, cb);

                curHeight += measuredHeight + lp.topMargin;//current_top + childHeight + topMargin
                // bottomBorder is the last child's bottom edge with no margin added after it,
                // unlike rightBorder.
                bottomBorder = cb;//最后一个子view的下边界
            }
        }
    }

    /**
     * 移除指定index处的view
     *
     * @param index 删除指定的子View.
     */
    @Override
    public void removeViewAt(int index) {
        // getChildAt returns null for an index out of range, and in that case the scroll is left
        // unchanged.
        View view = getChildAt(index);
        adjustScrollAfterRemoval(view);
        super.removeViewAt(index);
        Logger.log(TAG, "removeViewAt 拉拉");
    }

    /**
     * 滑动调整。移除view后同时调整滑动距离
     *
     * @param view 被移除的view.
     */
    private void adjustScrollAfterRemoval(View view) {
        if (null != view) {
            // Shifts the offset back by the removed view's measured size, without its margins,
            // clamped at 0. Example: scrollX 150 and a removed child 200 wide give -50, so the
            // result is scrollTo(0, 0).
            if (horizontal && getScrollX() > 0) {//水平滑动
                int newScrollX = getScrollX() - view.getMeasuredWidth();
                if (newScrollX < 0) {
                    newScrollX = 0;
                }
                scrollTo(newScrollX, 0);
            } else if (getScrollY() > 0) {// else branch 垂直滑动
                int newScrollY = getScrollY() - view.getMeasuredHeight();
                if (newScrollY < 0) {
                    newScrollY = 0;
                }
                scrollTo(0, newScrollY);
            }
        }
    }

    /**
     * 移除指定的view
     *
     * @param view The view to be removed.
     */
    @Override
    public void removeView(View view) {
        adjustScrollAfterRemoval(view);
        super.removeView(view);
    }

    // 事件拦截,拦截子View的事件,由父控件决定是否拦截,再由onTouchEvent决定滑动完全
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true from here sends the rest of the gesture to onTouchEvent instead of the
        // children.
        float curX = event.getX();
        float curY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // 一个新的拖动
                intercepted = false;
                // A new down aborts any running fling and recomputes the scroll limits from the
                // current borders.
                prepareDrag();
                downX = curX;
                downY = curY;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Measured from the down point, not the last event, so slow drags still cross
                // touchSlop. Once true, intercepted stays true until ACTION_UP in onTouchEvent
                // or the next ACTION_DOWN clears it.
                float dX = downX - curX;
                float dY = downY - curY;
                if (Math.abs(dX) >= touchSlop || Math.abs(dY) >= touchSlop) {
                    intercepted = true;
                }

                break;
            }
        }
        // Updated on every intercepted event, so the first MOVE in onTouchEvent measures its delta
        // from here.
        lastX = curX;
        lastY = curY;
        Logger.log(TAG, "isIntercept => " + intercepted);
        return intercepted;
    }

    private void prepareDrag() {
        // Example: rightBorder 230 and width 200 give maxScrollX 30.
        maxScrollX = rightBorder - getWidth();
        maxScrollY = bottomBorder - getHeight();

        // 中断可能存在的fling动作
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the content fits inside the view, the event is not consumed, so nothing scrolls and
        // no tracker is created.
        if (horizontal) {
            if (rightBorder < getWidth()) {
                Logger.log(TAG, "rightBoder = " + rightBorder + ", wide = " + getWidth());
                return false;
            }
        } else {
            if (bottomBorder < getHeight()) {
                Logger.log(TAG, "topBorder = " + bottomBorder + ", height = " + getHeight());
                return false;
            }
        }

        // The tracker is obtained on the first consumed event and recycled at ACTION_UP, so each
        // gesture gets a new one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        float curX = event.getX();
        float curY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                prepareDrag();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                if (horizontal) {
                    // dX is positive when the finger moves right, which must decrease scrollX.
                    // Example: scrollX 20, maxScrollX 30 and a finger moving 15 px left (dX -15)
                    // give 20 + 15 = 35, which reaches the limit, so the offset is set to 30.
                    float dX = curX - lastX;
                    if (getScrollX() - dX < 0) {
                        // 左边超出了，直接置为最左端
                        scrollTo(0, 0);
                    } else if (getScrollX() - dX >= maxScrollX) {
                        // 右边超出了，直接置为最右端
                        scrollTo(maxScrollX, 0);
                    } else {
                        scrollBy(-(int) dX, 0);

                    }
                } else {
                    // Same clamping on the y axis, against 0 and maxScrollY.
                    float dY = curY - lastY;
                    if (getScrollY() - dY < 0) {
                        // 上边超出了,直接置为最上端
                        scrollTo(0, 0);
                    } else if (getScrollY() - dY >= maxScrollY) {
                        // 下边超出了,直接置为最下端
                        scrollTo(0, maxScrollY);
                    } else {
                        scrollBy(0, -(int) dY);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                intercepted = false;
                lastX = 0f;
                lastY = 0f;

                // 500代表每500毫秒多少像素
                velocityTracker.computeCurrentVelocity(500);
                int xVelocity = (int) velocityTracker.getXVelocity();
                int yVelocity = (int) velocityTracker.getYVelocity();
                Logger.log(TAG, "xVelocity = " + xVelocity);
                // Velocities are negated for the fling because the scroll offset moves opposite to
                // the finger, and the fling is bounded to 0..maxScrollX or 0..maxScrollY.
                if (horizontal) {
                    //xVelocity>0时,手指从左到右滑动
                    scroller.fling(getScrollX(), 0, -xVelocity, 0, 0, maxScrollX, 0, 0);
                    // invalidate schedules a draw, which calls computeScroll to start stepping the
                    // fling.
                    invalidate();
                } else {
                    scroller.fling(0, getScrollY(), 0, -yVelocity, 0, 0, 0, maxScrollY);
                    invalidate();
                }

                velocityTracker.recycle();
                velocityTracker = null;
                break;
            }
        }
        lastX = curX;
        lastY = curY;
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the fling ends or is aborted, which stops the
        // postInvalidate loop; each step scrolls to the Scroller's current position.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
