// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle.core;

/**
 * The kind of pen an item is drawn with (brush, text, ...).
 */
public interface IDoodlePen {
}
