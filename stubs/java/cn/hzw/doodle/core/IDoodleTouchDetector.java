// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle.core;

import android.view.MotionEvent;

/**
 * Turns the doodle view's touches into doodle actions.
 */
public interface IDoodleTouchDetector {
    boolean onTouchEvent(MotionEvent event);
}
