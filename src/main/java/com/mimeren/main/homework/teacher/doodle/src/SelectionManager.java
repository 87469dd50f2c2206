package com.mimeren.main.homework.teacher.doodle.src;

import android.graphics.Path;

import java.util.List;

import cn.hzw.doodle.DoodlePath;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodleSelectableItem;
import cn.hzw.doodle.core.IDoodle;

/**
 * The gestures of the correction canvas, as the {@link DoodleTouchDetector} reports them in view
 * coordinates:
 * <ul>
 * <li>With the pen armed ({@link PenListener#isEditMode()}), the brush pen and no item selected, a
 * drag draws a stroke.</li>
 * <li>Touching a text selects it and dragging moves it; a tap elsewhere drops the selection; a
 * double tap asks to edit it; two fingers resize the selected text when scaling is enabled.</li>
 * <li>Two fingers elsewhere zoom the image.</li>
 * </ul>
 */
public class SelectionManager {

    /**
     * Selection events of the canvas.
     */
    public interface SelectionListener {
        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        void onSelectedItemMoved(IDoodleSelectableItem selectableItem);

        void onSelectedItemMoveStart(IDoodleSelectableItem selectableItem);

        void onSelectedItemMoveEnd(IDoodleSelectableItem selectableItem);

        void onSelectedItemTransformed(IDoodleSelectableItem selectableItem);

        void onSelectedItemDoubleClick(IDoodleSelectableItem selectableItem);
    }

    /**
     * Pen events of the canvas. isEditMode tells whether the pen tool is armed, that is whether a
     * drag may draw.
     */
    public interface PenListener {
        void onPenStart();

        void onPenEnd();

        void onSingleTap();

        boolean isEditMode();
    }

    private final DoodleView doodleView;
    private final SelectionListener selectionListener;
    private PenListener penListener;
    private boolean scaleEnabled = true;

    private IDoodleSelectableItem selectedItem;
    /** The item under the finger at touch down, if any. */
    private IDoodleSelectableItem touchedItem;
    private boolean dragging;
    private float dragStartX, dragStartY;
    private float itemStartX, itemStartY;
    private DoodlePath currentStroke;
    private Path strokePath;
    private float lastX, lastY;
    private boolean scalingItem;

    public SelectionManager(DoodleView doodleView, SelectionListener listener) {
        this.doodleView = doodleView;
        this.selectionListener = listener;
    }

    public void setPenListener(PenListener penListener) {
        this.penListener = penListener;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public IDoodleSelectableItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Selects item (null drops the selection). The new item is in place before the old one hears
     * it was deselected, so a switch between items never looks like an empty selection.
     */
    public void setSelectedItem(IDoodleSelectableItem item) {
        IDoodleSelectableItem old = selectedItem;
        if (old == item) {
            return;
        }
        selectedItem = item;
        if (old != null) {
            old.setSelected(false);
            if (selectionListener != null) {
                selectionListener.onSelectedItem(doodleView, old, false);
            }
        }
        if (item != null) {
            item.setSelected(true);
            if (selectionListener != null) {
                selectionListener.onSelectedItem(doodleView, item, true);
            }
        }
        doodleView.refresh();
    }

    /**
     * Forgets the gesture in progress (a half-drawn stroke stays as drawn).
     */
    public void reset() {
        touchedItem = null;
        dragging = false;
        scalingItem = false;
        currentStroke = null;
        strokePath = null;
    }

    private boolean canDraw() {
        return !doodleView.isEditMode() && selectedItem == null
                && doodleView.getPen() == DoodlePen.BRUSH
                && (penListener == null || penListener.isEditMode());
    }

    /**
     * The top-most selectable item at the doodle point, or null.
     */
    private IDoodleSelectableItem findItem(float x, float y) {
        List<IDoodleItem> items = doodleView.getAllItem();
        for (int i = items.size() - 1; i >= 0; i--) {
            IDoodleItem item = items.get(i);
            if (item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).contains(x, y)) {
                return (IDoodleSelectableItem) item;
            }
        }
        return null;
    }

    void onDown(float viewX, float viewY) {
        float x = doodleView.toX(viewX);
        float y = doodleView.toY(viewY);
        touchedItem = findItem(x, y);
        if (touchedItem != null) {
            setSelectedItem(touchedItem);
        }
    }

    void onScrollBegin(float viewX, float viewY) {
        float x = doodleView.toX(viewX);
        float y = doodleView.toY(viewY);
        if (touchedItem != null && touchedItem == selectedItem) {
            dragging = true;
            dragStartX = x;
            dragStartY = y;
            itemStartX = selectedItem.getLocation().x;
            itemStartY = selectedItem.getLocation().y;
            if (selectionListener != null) {
                selectionListener.onSelectedItemMoveStart(selectedItem);
            }
        } else if (canDraw()) {
            strokePath = new Path();
            strokePath.moveTo(x, y);
            lastX = x;
            lastY = y;
            currentStroke = DoodlePath.toPath(doodleView, strokePath);
            doodleView.addItem(currentStroke);
            if (penListener != null) {
                penListener.onPenStart();
            }
        }
    }

    void onScroll(float viewX, float viewY) {
        float x = doodleView.toX(viewX);
        float y = doodleView.toY(viewY);
        if (dragging && selectedItem != null) {
            selectedItem.setLocation(itemStartX + x - dragStartX, itemStartY + y - dragStartY);
            if (selectionListener != null) {
                selectionListener.onSelectedItemMoved(selectedItem);
            }
        } else if (currentStroke != null) {
            // Smooths the stroke through the midpoints of the touch samples.
            strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
            currentStroke.updatePath(strokePath);
        }
    }

    void onScrollEnd(float viewX, float viewY) {
        if (dragging) {
            dragging = false;
            if (selectedItem != null && selectionListener != null) {
                selectionListener.onSelectedItemMoveEnd(selectedItem);
            }
        } else if (currentStroke != null) {
            strokePath.lineTo(doodleView.toX(viewX), doodleView.toY(viewY));
            currentStroke.updatePath(strokePath);
            currentStroke = null;
            strokePath = null;
            if (penListener != null) {
                penListener.onPenEnd();
            }
        }
        touchedItem = null;
    }

    void onSingleTap(float viewX, float viewY) {
        if (touchedItem == null && selectedItem != null) {
            setSelectedItem(null);
        }
        touchedItem = null;
        if (penListener != null) {
            penListener.onSingleTap();
        }
    }

    void onDoubleTap(float viewX, float viewY) {
        IDoodleSelectableItem item = findItem(doodleView.toX(viewX), doodleView.toY(viewY));
        if (item != null && selectionListener != null) {
            selectionListener.onSelectedItemDoubleClick(item);
        }
    }

    /**
     * A second finger ends a stroke just started (it was the first finger of a pinch) and a drag.
     */
    void onScaleBegin() {
        if (currentStroke != null) {
            doodleView.removeItem(currentStroke);
            currentStroke = null;
            strokePath = null;
            if (penListener != null) {
                penListener.onPenEnd();
            }
        }
        if (dragging && selectedItem != null && selectionListener != null) {
            selectionListener.onSelectedItemMoveEnd(selectedItem);
        }
        dragging = false;
        scalingItem = scaleEnabled && selectedItem != null;
    }

    void onScale(float factor, float focusX, float focusY) {
        if (scalingItem && selectedItem != null) {
            selectedItem.setSize(selectedItem.getSize() * factor);
            if (selectionListener != null) {
                selectionListener.onSelectedItemTransformed(selectedItem);
            }
        } else if (selectedItem == null) {
            doodleView.setDoodleScale(doodleView.getDoodleScale() * factor, focusX, focusY);
        }
    }

    void onScaleEnd() {
        scalingItem = false;
    }
}
