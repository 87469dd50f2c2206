// Stand-in for the Doodle library (1993hzw/Doodle, cn.hzw.doodle), which Maven Central does not serve
// (JitPack only): only the members the app calls.
package cn.hzw.doodle.core;

/**
 * The shape a pen stroke takes (hand writing, ...).
 */
public interface IDoodleShape {
}
