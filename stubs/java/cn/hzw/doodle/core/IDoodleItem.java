// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle.core;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * One thing drawn on a doodle (a stroke, a text).
 */
public interface IDoodleItem {

    IDoodle getDoodle();

    IDoodlePen getPen();

    void setPen(IDoodlePen pen);

    IDoodleShape getShape();

    void setShape(IDoodleShape shape);

    float getSize();

    void setSize(float size);

    IDoodleColor getColor();

    void setColor(IDoodleColor color);

    /** Draws the item in doodle coordinates. */
    void draw(Canvas canvas);

    void setLocation(float x, float y);

    /** Top-left corner in doodle coordinates. */
    PointF getLocation();

    void addItemListener(IDoodleItemListener listener);

    void removeItemListener(IDoodleItemListener listener);

    /** Called when the item is added to its doodle. */
    void onAdd();

    /** Called when the item is removed from its doodle. */
    void onRemove();

    /** Redraws the doodle the item is in. */
    void refresh();
}
