/*
 * Four quarter-turn rotations of the preview; fromInt turns the degree value used at camera setup
 * into one of them.
 */
package com.galmeto.engine.previewEngine.filter;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** 0, 90, 180 or 270 degrees. */
    public static Rotation fromInt(int rotation) {
        // 0 and 360 both give NORMAL. Any other value, such as -90 or 450, is not reduced modulo
        // 360 and throws IllegalStateException.
        switch (rotation) {
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            case 0:
            case 360:
                return NORMAL;
            default:
                throw new IllegalStateException(rotation + " is an unknown rotation.");
        }
    }
}
