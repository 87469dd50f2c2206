// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle.core;

import java.util.List;

/**
 * A doodle over an image: the pen settings for new items and the items drawn so far. Coordinates are
 * the image's pixels.
 */
public interface IDoodle {

    /** One dp in doodle coordinates at the fitted (centre) scale. */
    float getUnitSize();

    void setPen(IDoodlePen pen);

    IDoodlePen getPen();

    void setShape(IDoodleShape shape);

    IDoodleShape getShape();

    void setSize(float paintSize);

    float getSize();

    void setColor(IDoodleColor color);

    IDoodleColor getColor();

    void setDoodleMinScale(float minScale);

    void setDoodleMaxScale(float maxScale);

    void addItem(IDoodleItem doodleItem);

    void removeItem(IDoodleItem doodleItem);

    /** The items in drawing order, bottom first (a copy). */
    List<IDoodleItem> getAllItem();

    void setZoomerScale(float scale);

    void setIsDrawableOutside(boolean isDrawableOutside);

    boolean isDrawableOutside();

    /** Draws the items onto a copy of the image and hands it to IDoodleListener.onSaved. */
    void save();

    void clear();

    /** Removes the top item; false when there is none. */
    boolean undo();

    void refresh();
}
