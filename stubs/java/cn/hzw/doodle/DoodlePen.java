// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodlePen;

/**
 * The library's pens. BRUSH draws strokes and TEXT places text; the others are kept by name only
 * (the app keeps a size per pen).
 */
public enum DoodlePen implements IDoodlePen {
    BRUSH,
    COPY,
    ERASER,
    TEXT,
    BITMAP,
    MOSAIC
}
