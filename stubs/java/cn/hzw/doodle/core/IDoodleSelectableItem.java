// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle.core;

import android.graphics.Rect;

/**
 * An item that can be selected and moved (a text).
 */
public interface IDoodleSelectableItem extends IDoodleItem {

    void setSelected(boolean isSelected);

    boolean isSelected();

    /** The item's rectangle relative to its location. */
    Rect getBounds();

    /** Whether the doodle point (x, y) is on the item. */
    boolean contains(float x, float y);
}
