// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle.core;

import android.graphics.Paint;

/**
 * The colour an item is painted with.
 */
public interface IDoodleColor {

    /** Sets the paint up to draw the item in this colour. */
    void config(IDoodleItem doodleItem, Paint paint);

    IDoodleColor copy();
}
