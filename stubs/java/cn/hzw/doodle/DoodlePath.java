// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import cn.hzw.doodle.core.IDoodle;

/**
 * A pen stroke along a path, in doodle coordinates.
 */
public class DoodlePath extends DoodleItemBase {

    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoodlePath(IDoodle doodle) {
        super(doodle);
    }

    /**
     * A stroke along path with the doodle's current pen, shape, size and colour.
     */
    public static DoodlePath toPath(IDoodle doodle, Path path) {
        DoodlePath item = new DoodlePath(doodle);
        item.setPen(doodle.getPen());
        item.setShape(doodle.getShape());
        item.setSize(doodle.getSize());
        item.setColor(doodle.getColor().copy());
        item.updatePath(path);
        return item;
    }

    public void updatePath(Path path) {
        mPath.set(path);
        refresh();
    }

    @Override
    protected void doDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getSize());
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        getColor().config(this, mPaint);
        canvas.drawPath(mPath, mPaint);
    }
}
