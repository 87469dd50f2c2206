// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle;

import android.graphics.Rect;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/**
 * An item with a bounding rectangle that can be selected and hit-tested.
 */
public abstract class DoodleSelectableItemBase extends DoodleItemBase implements IDoodleSelectableItem {

    private final Rect mRect = new Rect();
    private boolean mIsSelected;

    public DoodleSelectableItemBase(IDoodle doodle, float x, float y) {
        super(doodle);
        setLocation(x, y);
    }

    /** Sets rect to the item's extent relative to its location. */
    public abstract void resetBounds(Rect rect);

    @Override
    public Rect getBounds() {
        resetBounds(mRect);
        return mRect;
    }

    @Override
    public boolean contains(float x, float y) {
        Rect rect = getBounds();
        return rect.contains((int) (x - getLocation().x), (int) (y - getLocation().y));
    }

    @Override
    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
        refresh();
    }

    @Override
    public boolean isSelected() {
        return mIsSelected;
    }
}
