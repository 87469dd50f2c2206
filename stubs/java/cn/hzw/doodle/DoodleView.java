// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;
import cn.hzw.doodle.core.IDoodleShape;
import cn.hzw.doodle.core.IDoodleTouchDetector;

/**
 * Shows an image fitted to the view with the doodle items over it. Doodle coordinates are the
 * image's pixels: a point of the view maps to the image through the centre scale (image fitted and
 * centred) times the user's zoom, plus the translations. Touches go to the touch detector set with
 * setDefaultTouchDetector. save() draws the items onto a copy of the image and hands it to the
 * listener.
 */
@SuppressLint("ViewConstructor")
public class DoodleView extends FrameLayout implements IDoodle {

    public static final float MIN_SCALE = 0.25f;
    public static final float MAX_SCALE = 5f;

    private final Bitmap mBitmap;
    private final IDoodleListener mListener;
    /**
     * Kept only for isOptimizeDrawing. onDraw here draws every item on each pass whatever the
     * flag. The Doodle library, with the flag set, draws finished items onto a cached doodle
     * bitmap instead of redrawing them each time.
     */
    private final boolean mOptimizeDrawing;
    private final List<IDoodleItem> mItems = new ArrayList<>();
    private final Paint mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private IDoodlePen mPen = DoodlePen.BRUSH;
    private IDoodleShape mShape = DoodleShape.HAND_WRITE;
    private float mSize;
    private IDoodleColor mColor = new DoodleColor(Color.RED);
    private float mZoomerScale;
    private boolean mIsDrawableOutside;
    private float mMinScale = MIN_SCALE;
    private float mMaxScale = MAX_SCALE;
    private boolean mIsEditMode;
    private IDoodleTouchDetector mTouchDetector;

    private float mCenterScale = 1;
    private int mCenterWidth;
    private int mCenterHeight;
    private float mCentreTranX;
    private float mCentreTranY;
    private float mScale = 1;
    private float mTransX;
    private float mTransY;
    private float mUnitSize = 1;
    private boolean mReady;

    public DoodleView(Context context, Bitmap bitmap, boolean optimizeDrawing, IDoodleListener listener) {
        super(context);
        setWillNotDraw(false);
        mBitmap = bitmap;
        mOptimizeDrawing = optimizeDrawing;
        mListener = listener;
        mSelectionPaint.setStyle(Paint.Style.STROKE);
        mSelectionPaint.setColor(0x88ffffff);
        mSelectionPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        // Fields are set directly: subclasses override the setters.
        float density = context.getResources().getDisplayMetrics().density;
        mSize = 6 * density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        mCenterScale = Math.min(w / bw, h / bh);
        mCenterWidth = (int) (bw * mCenterScale);
        mCenterHeight = (int) (bh * mCenterScale);
        mCentreTranX = (w - mCenterWidth) / 2f;
        mCentreTranY = (h - mCenterHeight) / 2f;
        mUnitSize = getResources().getDisplayMetrics().density / mCenterScale;
        if (!mReady) {
            mReady = true;
            if (mListener != null) {
                mListener.onReady(this);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = canvas.save();
        canvas.translate(getAllTranX(), getAllTranY());
        float scale = getAllScale();
        canvas.scale(scale, scale);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        if (!mIsDrawableOutside) {
            canvas.clipRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        for (IDoodleItem item : mItems) {
            item.draw(canvas);
            if (mIsEditMode && item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).isSelected()) {
                Rect bounds = ((IDoodleSelectableItem) item).getBounds();
                float pad = 4 * mUnitSize;
                mSelectionPaint.setStrokeWidth(mUnitSize);
                canvas.drawRect(item.getLocation().x + bounds.left - pad, item.getLocation().y + bounds.top - pad,
                        item.getLocation().x + bounds.right + pad, item.getLocation().y + bounds.bottom + pad,
                        mSelectionPaint);
            }
        }
        canvas.restoreToCount(count);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchDetector != null) {
            return mTouchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setDefaultTouchDetector(IDoodleTouchDetector touchDetector) {
        mTouchDetector = touchDetector;
    }

    public IDoodleTouchDetector getDefaultTouchDetector() {
        return mTouchDetector;
    }

    /** View x to doodle x. */
    public final float toX(float touchX) {
        return (touchX - getAllTranX()) / getAllScale();
    }

    /** View y to doodle y. */
    public final float toY(float touchY) {
        return (touchY - getAllTranY()) / getAllScale();
    }

    public float getAllScale() {
        return mCenterScale * mScale;
    }

    public float getAllTranX() {
        return mCentreTranX + mTransX;
    }

    public float getAllTranY() {
        return mCentreTranY + mTransY;
    }

    /** Width of the fitted image in the view, before the user's zoom. */
    public int getCenterWidth() {
        return mCenterWidth;
    }

    public int getCenterHeight() {
        return mCenterHeight;
    }

    public float getCenterScale() {
        return mCenterScale;
    }

    /** Left offset of the fitted image in the view. */
    public float getCentreTranX() {
        return mCentreTranX;
    }

    /** Top offset of the fitted image in the view. */
    public float getCentreTranY() {
        return mCentreTranY;
    }

    /**
     * Zooms to scale (kept within the min and max scale), keeping the view point (pivotX, pivotY)
     * over the same image point.
     */
    public void setDoodleScale(float scale, float pivotX, float pivotY) {
        scale = Math.max(mMinScale, Math.min(mMaxScale, scale));
        float x = toX(pivotX);
        float y = toY(pivotY);
        mScale = scale;
        mTransX = pivotX - mCentreTranX - x * getAllScale();
        mTransY = pivotY - mCentreTranY - y * getAllScale();
        invalidate();
    }

    public float getDoodleScale() {
        return mScale;
    }

    public void setEditMode(boolean editMode) {
        mIsEditMode = editMode;
        invalidate();
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    public boolean isOptimizeDrawing() {
        return mOptimizeDrawing;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public float getUnitSize() {
        return mUnitSize;
    }

    @Override
    public void setPen(IDoodlePen pen) {
        mPen = pen;
        invalidate();
    }

    @Override
    public IDoodlePen getPen() {
        return mPen;
    }

    @Override
    public void setShape(IDoodleShape shape) {
        mShape = shape;
        invalidate();
    }

    @Override
    public IDoodleShape getShape() {
        return mShape;
    }

    @Override
    public void setSize(float paintSize) {
        mSize = paintSize;
        invalidate();
    }

    @Override
    public float getSize() {
        return mSize;
    }

    @Override
    public void setColor(IDoodleColor color) {
        mColor = color;
        invalidate();
    }

    @Override
    public IDoodleColor getColor() {
        return mColor;
    }

    @Override
    public void setDoodleMinScale(float minScale) {
        mMinScale = minScale;
        setDoodleScale(mScale, 0, 0);
    }

    @Override
    public void setDoodleMaxScale(float maxScale) {
        mMaxScale = maxScale;
        setDoodleScale(mScale, 0, 0);
    }

    @Override
    public void addItem(IDoodleItem doodleItem) {
        if (doodleItem == null || mItems.contains(doodleItem)) {
            return;
        }
        mItems.add(doodleItem);
        doodleItem.onAdd();
        refresh();
    }

    @Override
    public void removeItem(IDoodleItem doodleItem) {
        if (mItems.remove(doodleItem)) {
            doodleItem.onRemove();
            refresh();
        }
    }

    @Override
    public List<IDoodleItem> getAllItem() {
        return new ArrayList<>(mItems);
    }

    @Override
    public void setZoomerScale(float scale) {
        // Only stores the scale, and this stub never draws a magnifier. The Doodle library's view,
        // with a scale above zero, shows an enlarged view around the touch point while the user
        // draws.
        mZoomerScale = scale;
    }

    public float getZoomerScale() {
        return mZoomerScale;
    }

    @Override
    public void setIsDrawableOutside(boolean isDrawableOutside) {
        mIsDrawableOutside = isDrawableOutside;
        invalidate();
    }

    @Override
    public boolean isDrawableOutside() {
        return mIsDrawableOutside;
    }

    @Override
    public void save() {
        Bitmap saved = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(saved);
        for (IDoodleItem item : mItems) {
            item.draw(canvas);
        }
        if (mListener != null) {
            mListener.onSaved(this, saved, new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    @Override
    public void clear() {
        for (IDoodleItem item : new ArrayList<>(mItems)) {
            mItems.remove(item);
            item.onRemove();
        }
        refresh();
    }

    @Override
    public boolean undo() {
        if (mItems.isEmpty()) {
            return false;
        }
        removeItem(mItems.get(mItems.size() - 1));
        return true;
    }

    @Override
    public void refresh() {
        invalidate();
    }
}
