package com.mimeren.main.homework.teacher.doodle.src;

import android.graphics.Canvas;

import cn.hzw.doodle.DoodleText;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;

/**
 * A text on the correction image. While it is dragged over the delete area it is marked pending
 * delete and drawn half transparent; dropped there, it is removed.
 */
public class DoodleTextItem extends DoodleText {

    private boolean pendingDelete;

    public DoodleTextItem(IDoodle doodle, String text, float size, IDoodleColor color, float x, float y) {
        super(doodle, text, size, color, x, y);
    }

    public boolean isPendingDelete() {
        return pendingDelete;
    }

    public void setPendingDelete(boolean pendingDelete) {
        if (this.pendingDelete != pendingDelete) {
            this.pendingDelete = pendingDelete;
            refresh();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!pendingDelete) {
            super.draw(canvas);
            return;
        }
        int count = canvas.saveLayerAlpha(null, 0x80);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
