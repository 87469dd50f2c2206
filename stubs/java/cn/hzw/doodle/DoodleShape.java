// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodleShape;

/**
 * Stroke shapes: free hand writing.
 */
public enum DoodleShape implements IDoodleShape {
    HAND_WRITE
}
