// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle;

import android.graphics.Color;

/**
 * Settings for a doodle session.
 */
public class DoodleParams {

    /** The image to doodle on. */
    public String mImagePath;
    /** Where the doodled image is saved; a directory when mSavePathIsDir. */
    public String mSavePath;
    public boolean mSavePathIsDir;
    /** Whether strokes may go beyond the image. */
    public boolean mIsDrawableOutside;
    /** Magnifier scale; 0 or less for none. */
    public float mZoomerScale = 2.5f;
    /** Initial pen size in pixels, used when mPaintUnitSize is not set. */
    public float mPaintPixelSize = -1;
    /** Initial pen size in units (IDoodle.getUnitSize). */
    public float mPaintUnitSize = -1;
    public float mMinScale = DoodleView.MIN_SCALE;
    public float mMaxScale = DoodleView.MAX_SCALE;
    public int mPaintColor = Color.RED;
    /** Whether a selected item can be resized with two fingers. */
    public boolean mSupportScaleItem = true;
    public boolean mOptimizeDrawing = true;
}
