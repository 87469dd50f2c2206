// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle;

import android.graphics.Paint;

import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodleItem;

/**
 * A plain colour.
 */
public class DoodleColor implements IDoodleColor {

    private int mColor;

    public DoodleColor(int color) {
        mColor = color;
    }

    @Override
    public void config(IDoodleItem item, Paint paint) {
        paint.setColor(mColor);
        paint.setShader(null);
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public IDoodleColor copy() {
        return new DoodleColor(mColor);
    }
}
