// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

/**
 * Hears the doodle view.
 */
public interface IDoodleListener {

    /**
     * The doodled image from IDoodle.save(): the original with every item drawn on it. callback
     * may be run once the bitmap is stored, to go on doodling.
     */
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    /**
     * The view has been measured; size, colour, pen and shape can be set now.
     */
    void onReady(IDoodle doodle);
}
