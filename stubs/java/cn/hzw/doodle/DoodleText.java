// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;

/**
 * A line of text; its size is the text size in doodle coordinates and its location the top-left
 * corner.
 */
public class DoodleText extends DoodleSelectableItemBase {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText;

    public DoodleText(IDoodle doodle, String text, float size, IDoodleColor color, float x, float y) {
        super(doodle, x, y);
        setPen(DoodlePen.TEXT);
        mText = text;
        setSize(size);
        setColor(color);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
        refresh();
    }

    @Override
    public void resetBounds(Rect rect) {
        if (TextUtils.isEmpty(mText)) {
            rect.setEmpty();
            return;
        }
        mPaint.setTextSize(getSize());
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        rect.set(0, 0, (int) Math.ceil(mPaint.measureText(mText)), (int) Math.ceil(metrics.descent - metrics.ascent));
    }

    @Override
    protected void doDraw(Canvas canvas) {
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        getColor().config(this, mPaint);
        mPaint.setTextSize(getSize());
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(mText, 0, -mPaint.getFontMetrics().ascent, mPaint);
    }
}
