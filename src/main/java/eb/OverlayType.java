package eb;

import android.graphics.Color;

/**
 * Look of an overlay layer: a dimming layer or a clear one.
 */
public enum OverlayType {
    DIM(0x99000000),
    CLEAR(Color.TRANSPARENT);

    public final int color;

    OverlayType(int color) {
        this.color = color;
    }
}
