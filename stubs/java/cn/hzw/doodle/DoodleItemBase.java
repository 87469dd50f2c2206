// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodleItemListener;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleShape;

/**
 * Common state of an item: pen, shape, size, colour and location; draw() moves the canvas to the
 * location and calls doDraw.
 */
public abstract class DoodleItemBase implements IDoodleItem {

    private final IDoodle mDoodle;
    private final PointF mLocation = new PointF();
    private IDoodlePen mPen;
    private IDoodleShape mShape;
    private float mSize;
    private IDoodleColor mColor;
    private boolean mHasAdded;
    private final List<IDoodleItemListener> mItemListeners = new ArrayList<>();

    public DoodleItemBase(IDoodle doodle) {
        mDoodle = doodle;
    }

    @Override
    public IDoodle getDoodle() {
        return mDoodle;
    }

    @Override
    public IDoodlePen getPen() {
        return mPen;
    }

    @Override
    public void setPen(IDoodlePen pen) {
        mPen = pen;
        refresh();
    }

    @Override
    public IDoodleShape getShape() {
        return mShape;
    }

    @Override
    public void setShape(IDoodleShape shape) {
        mShape = shape;
        refresh();
    }

    @Override
    public float getSize() {
        return mSize;
    }

    @Override
    public void setSize(float size) {
        mSize = size;
        onPropertyChanged(IDoodleItemListener.PROPERTY_SIZE);
        refresh();
    }

    @Override
    public IDoodleColor getColor() {
        return mColor;
    }

    @Override
    public void setColor(IDoodleColor color) {
        mColor = color;
        onPropertyChanged(IDoodleItemListener.PROPERTY_COLOR);
        refresh();
    }

    @Override
    public void setLocation(float x, float y) {
        mLocation.set(x, y);
        onPropertyChanged(IDoodleItemListener.PROPERTY_LOCATION);
        refresh();
    }

    @Override
    public PointF getLocation() {
        return mLocation;
    }

    @Override
    public void draw(Canvas canvas) {
        // This stub only moves the canvas to the location before doDraw, whereas the Doodle
        // library's draw also rotates and scales the canvas by the item's rotation and scale
        // around its pivot.
        int count = canvas.save();
        canvas.translate(mLocation.x, mLocation.y);
        doDraw(canvas);
        canvas.restoreToCount(count);
    }

    /** Draws the item with its location at the origin. */
    protected abstract void doDraw(Canvas canvas);

    @Override
    public void addItemListener(IDoodleItemListener listener) {
        if (listener != null && !mItemListeners.contains(listener)) {
            mItemListeners.add(listener);
        }
    }

    @Override
    public void removeItemListener(IDoodleItemListener listener) {
        mItemListeners.remove(listener);
    }

    protected void onPropertyChanged(int property) {
        for (IDoodleItemListener listener : new ArrayList<>(mItemListeners)) {
            listener.onPropertyChanged(property);
        }
    }

    @Override
    public void onAdd() {
        mHasAdded = true;
    }

    @Override
    public void onRemove() {
        mHasAdded = false;
    }

    @Override
    public void refresh() {
        if (mHasAdded && mDoodle != null) {
            mDoodle.refresh();
        }
    }
}
